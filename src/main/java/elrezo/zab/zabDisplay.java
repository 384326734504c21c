/*
 * Turns screen definitions into HTML and applies their form commands to the database. page is the
 * entry point: for each form it copies request parameters into the fields in stored form, fills
 * defaults and evaluates calc fields. When a command is posted, formAction runs the button's
 * before events, then takeAction's SQL, then the after events. sections renders forms, lists,
 * text, scripts and events, and print wraps the body in the header, swapping the placeholder
 * markers for globals gathered while rendering. Each query and write built here filters on zid,
 * the integer of the session's id attribute, with values bound through bind.
 */
package elrezo.zab;

import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/****** zabDisplay - the screen engine ************************************
	Renders screens (forms, lists, text, scripts, events), performs the
	form commands on the form's table and runs the event scripts.
***********************************************************************/
public class zabDisplay {

	/**
	 * The field is static, so it is one value for the whole class, not per request. formAction
	 * sets it before a button's events run, and it keeps the last command afterwards.
	 */
	public static String actionflag = "";	// command whose events are running

	// the field of v with this name, the element itself; null when none
	public static zabFields getField(String name, Vector v) {
		if (v == null)
			return null;
		for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
			Object o = e.nextElement();
			// Elements that are not zabFields are skipped. The first case-insensitive name match
			// wins, so a later duplicate name in v is never returned.
			if (o instanceof zabFields && ((zabFields) o).name.equalsIgnoreCase(name))
				return (zabFields) o;
		}
		return null;
	}

	// runs script lines through zabExec, adding the statement move B=T(k1,k2)
	public static String process(String[] sa, zabFields f, zabInfo zabinfo, zabForm form) {
		// Only statements whose Argument has c0 'm' and c1 'o' are sent to move. Every other
		// statement falls through to zabExec's own handling. form is captured from the enclosing
		// parameter.
		zabExec exec = new zabExec() {
			public String zabExecStatement(String statement, zabInfo zabinfo) {
				Argument a = new Argument(statement);
				if (a.c0 == 'm' && a.c1 == 'o')
					return move(a.arg, zabinfo, form);
				return super.zabExecStatement(statement, zabinfo);
			}
		};
		return exec.getResult(sa, f, zabinfo, form);
	}

	// copies the row of T for this zid whose keys equal the current values into buffer B
	static String move(String arg, zabInfo zabinfo, zabForm form) {
		// For move B=T(k1,k2), the split at '=' leaves B in commandNoChange and T(k1,k2) in arg.
		// The second split gives the table T and the key list k1,k2.
		Argument a = new Argument(arg, '=');
		Argument t = new Argument(a.arg, '(', ')');
		// a buffer not made yet is built as "buffer B" builds it, so its columns are filled
		if (zabinfo.localval.get(a.commandNoChange) == null)
			new zabExec().zabExecStatement("buffer " + a.commandNoChange, zabinfo);
		Hashtable buffer = (Hashtable) zabinfo.localval.get(a.commandNoChange);
		Vector cols = new zabTableDef(t.commandNoChange, zabinfo).tableFields;
		Vector names = new Vector();
		String sql = "";
		for (Enumeration e = buffer.keys(); e.hasMoreElements(); ) {
			String k = (String) e.nextElement();
			// Keys starting with z are never read, so zid and the stamp values in the buffer are
			// kept. names records the selected columns in SQL order, which the copy-back relies on
			// when it maps rows[0][i] to a key.
			if (!k.toLowerCase().startsWith("z") && getField(k, cols) != null) {
				sql += "," + k;
				names.addElement(k);
			}
		}
		// With no buffer key that is also a column of T, there is nothing to copy and no query
		// runs.
		if (names.size() == 0)
			return "";
		Vector vals = new Vector();
		vals.addElement(zid(zabinfo));
		// Example: move B=orders(ono), with buffer keys qty and price, gives select qty,price from
		// orders where zid=? and ono=?. The columns appear in the buffer's enumeration order.
		sql = "select " + sql.substring(1) + " from " + t.commandNoChange + " where zid=?";
		String[] keys = zabTools.parse(t.arg, ",");
		for (int i = 0; i < keys.length; i++) {
			sql += " and " + keys[i] + "=?";
			// Each key value is the form's current value of that field, converted to the column's
			// JDBC type.
			vals.addElement(sqlValue(getField(keys[i], cols), zabinfo.get(keys[i], form.objects)));
		}
		try {
			// At most one row is read. When no row matches, the buffer keeps its values.
			String[][] rows = select(zabinfo, sql, vals, 1);
			for (int i = 0; rows.length > 0 && i < names.size(); i++)
				buffer.put(names.elementAt(i), rows[0][i]);
		} catch (SQLException e) {
			return error(e.getMessage()) + "<br>";
		}
		return "";
	}

	/****** takeAction - performs a command on the form's table ***************
		Show, Top, Previous, Next and Bottom read a row into the fields,
		Add, Update and Delete write it, Clear resets the fields.
	***************************************************************************/
	public static String takeAction(zabInfo zabinfo, zabForm form, String command) {
		// The command is matched trimmed and in lower case. A command not handled below returns ""
		// and changes nothing.
		String c = command.trim().toLowerCase();
		if (c.equals("clear")) {
			for (Enumeration e = form.objects.elements(); e.hasMoreElements(); ) {
				zabFields f = (zabFields) e.nextElement();
				// Clear needs no table. Each field gets its default expression evaluated against
				// the form, or "" when it has none.
				f.value = f.defaultValue.equals("") ? "" : zabinfo.get(f.defaultValue, form.objects);
			}
			return "";
		}
		if (form.table.equals(""))
			return "";
		zabTableDef t = new zabTableDef(form.table, zabinfo);
		Vector cols = t.tableFields;
		// The form's own primarykey, when set, overrides the one in the table definition.
		String[] keys = zabTools.parse(form.primarykey.equals("") ? t.primaryKey : form.primarykey, ",");
		// the where clause: zid, fixed fields, the form's select, then the keys
		Vector wv = new Vector();
		wv.addElement(zid(zabinfo));
		String where = " where zid=?";
		String[] fixed = zabTools.parse(form.fixed, ",");
		for (int i = 0; i < fixed.length; i++) {
			where += " and " + fixed[i] + "=?";
			wv.addElement(sqlValue(getField(fixed[i], cols), zabinfo.get(fixed[i], form.objects)));
		}
		// The form's select condition is evaluated when quoted and added to the SQL as text, so it
		// adds no bound values.
		String select = text(zabinfo, form.select);
		if (!select.equals(""))
			where += " and (" + select + ")";
		String keyList = "", keyDesc = "", keyMarks = "";
		Vector kv = new Vector();
		for (int i = 0; i < keys.length; i++) {
			// zid is already in the where clause, so it is dropped from the key lists. Example:
			// keys zid,ono,line give keyList ",ono,line", keyDesc ",ono desc,line desc" and
			// keyMarks ",?,?". substring(1) strips the leading comma later.
			if (!keys[i].equalsIgnoreCase("zid")) {
				keyList += "," + keys[i];
				keyDesc += "," + keys[i] + " desc";
				keyMarks += ",?";
				kv.addElement(sqlValue(getField(keys[i], cols), zabinfo.get(keys[i], form.objects)));
			}
		}
		// the form's fields that are columns of the table
		Vector data = new Vector();
		for (Enumeration e = form.objects.elements(); e.hasMoreElements(); ) {
			zabFields f = (zabFields) e.nextElement();
			if (!f.name.equalsIgnoreCase("zid") && getField(f.name, cols) != null)
				data.addElement(f);
		}
		// When the form has no table column, every command, reads included, does nothing.
		if (data.size() == 0)
			return "";
		String sql = "";
		try {
			if (c.equals("add")) {
				String names = "zid", marks = "?";
				Vector vals = new Vector();
				vals.addElement(zid(zabinfo));
				for (int i = 0; i < data.size(); i++) {
					zabFields f = (zabFields) data.elementAt(i);
					// Columns whose attrib contains auto are left out of the insert.
					if (getField(f.name, cols).attrib.indexOf("auto") < 0) {
						names += "," + f.name;
						marks += ",?";
						vals.addElement(sqlValue(getField(f.name, cols), f.value));
					}
				}
				// stamps has already appended the values for the creation stamp columns. Example:
				// st ",ztime,zauserid" becomes ",?,?" in the values list, matching those values in
				// order.
				String st = stamps(zabinfo, cols, "ztime,zauserid,zaip", vals, data);
				sql = "insert into " + form.table + " (" + names + st + ") values (" + marks + st.replaceAll(",[^,]+", ",?") + ")";
				return write(zabinfo, sql, vals, "zErr0001ins");
			}
			if (c.equals("update")) {
				String set = "";
				Vector vals = new Vector();
				for (int i = 0; i < data.size(); i++) {
					zabFields f = (zabFields) data.elementAt(i);
					// Key fields are not set; they identify the row in the where clause instead.
					if (!zabTools.isIn(keys, f.name) && getField(f.name, cols).attrib.indexOf("auto") < 0) {
						set += "," + f.name + "=?";
						vals.addElement(sqlValue(getField(f.name, cols), f.value));
					}
				}
				// Example: ",zutime,zuip" becomes ",zutime=?,zuip=?".
				set += stamps(zabinfo, cols, "zutime,zuuserid,zuip", vals, data).replaceAll("(,[^,]+)", "$1=?");
				// If only keys and auto columns are on the form, no update is issued.
				if (set.equals(""))
					return "";
				// Bind order follows the SQL text: set values first, then zid and the fixed
				// values, then the keys.
				vals.addAll(wv);
				vals.addAll(kv);
				sql = "update " + form.table + " set " + set.substring(1) + where + keyWhere(keys);
				return write(zabinfo, sql, vals, "zErr0002upd");
			}
			if (c.equals("delete")) {
				// A delete binds zid, the fixed values and then the keys, matching where +
				// keyWhere.
				wv.addAll(kv);
				sql = "delete from " + form.table + where + keyWhere(keys);
				return write(zabinfo, sql, wv, "zErr0003del");
			}
			// reading commands: Show by the keys, the others in key order
			if (!zabTools.isIn(zabTools.parse("show,top,bottom,next,previous", ","), c))
				return "";
			// Previous and Bottom read in descending key order, so the single row kept is the
			// nearest lower one, or the last one.
			String order = c.equals("previous") || c.equals("bottom") ? keyDesc : keyList;
			// Show, or any read when the table has no key besides zid, matches the current keys
			// exactly. Top and Bottom add no key condition and just take the first row in their
			// order.
			if (keyList.equals("") || c.equals("show")) {
				where += keyWhere(keys);
				wv.addAll(kv);
			} else if (c.equals("next") || c.equals("previous")) {
				where += " and (" + keyList.substring(1) + ")" + (c.equals("next") ? ">" : "<") + "(" + keyMarks.substring(1) + ")";
				wv.addAll(kv);
			}
			String names = "";
			for (int i = 0; i < data.size(); i++)
				names += "," + ((zabFields) data.elementAt(i)).name;
			sql = "select " + names.substring(1) + " from " + form.table + where + (order.equals("") ? "" : " order by " + order.substring(1));
			// Only the first row is kept. With no row, the fields keep their values and "" is
			// returned.
			String[][] rows = select(zabinfo, sql, wv, 1);
			if (rows.length > 0) {
				for (int i = 0; i < data.size(); i++)
					((zabFields) data.elementAt(i)).value = rows[0][i];
				// Calc fields are evaluated again from the values just read.
				calc(zabinfo, form);
			}
		} catch (SQLException e) {
			return error(e.getMessage()) + "<br>";
		}
		return "";
	}

	// " and k=?" for each key but zid
	static String keyWhere(String[] keys) {
		String s = "";
		for (int i = 0; i < keys.length; i++)
			if (!keys[i].equalsIgnoreCase("zid"))
				s += " and " + keys[i] + "=?";
		return s;
	}

	// ",c1,c2" for the stamp columns the table has and the form lacks; their values go to vals
	static String stamps(zabInfo zabinfo, Vector cols, String names, Vector vals, Vector data) {
		String[] sa = zabTools.parse(names, ",");
		String s = "";
		for (int i = 0; i < sa.length; i++) {
			// A stamp column is skipped when the form has a field of that name, because that field
			// already supplies it.
			if (getField(sa[i], cols) != null && getField(sa[i], data) == null) {
				s += "," + sa[i];
				// The name's suffix picks the value: ...time gets the current time, and ...ip gets
				// the client address, or "" without a request. Any other stamp gets the session's
				// email as text, which is "null" when it is absent.
				if (sa[i].endsWith("time"))
					vals.addElement(new Timestamp(System.currentTimeMillis()));
				else if (sa[i].endsWith("ip"))
					vals.addElement(zabinfo.req == null ? "" : zabinfo.req.getRemoteAddr());
				else
					vals.addElement(zabinfo.ses.getAttribute("email") + "");
			}
		}
		return s;
	}

	// executes an insert, update or delete; "" or the logged message
	static String write(zabInfo zabinfo, String sql, Vector vals, String code) {
		PreparedStatement ps = null;
		try {
			ps = zabinfo.con.prepareStatement(sql);
			bind(ps, vals);
			int i = ps.executeUpdate();
			// Zero affected rows is treated as a failure. For example, an update whose keys match
			// nothing is logged with Return Code = 0, and the caller gets what zabinfo.log
			// returns.
			if (i > 0)
				return "";
			return zabinfo.log(code, sql, "Return Code = " + i);
		} catch (SQLException e) {
			return zabinfo.log(code, sql, e.getMessage());
		} finally {
			try { if (ps != null) ps.close(); } catch (SQLException e) { }
		}
	}

	// the rows of a select, values as text ("" for null), at most max rows
	static String[][] select(zabInfo zabinfo, String sql, Vector vals, int max) throws SQLException {
		Vector rows = new Vector();
		// The statement is prepared outside the try, so if preparing fails there is nothing to
		// close and the SQLException reaches the caller.
		PreparedStatement ps = zabinfo.con.prepareStatement(sql);
		try {
			bind(ps, vals);
			// Under JDBC, a max of 0 sets no row limit.
			ps.setMaxRows(max);
			ResultSet rs = ps.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				String[] row = new String[n];
				for (int i = 0; i < n; i++)
					row[i] = rs.getString(i + 1) == null ? "" : rs.getString(i + 1);
				rows.addElement(row);
			}
		} finally {
			ps.close();
		}
		String[][] r = new String[rows.size()][];
		rows.copyInto(r);
		return r;
	}

	static void bind(PreparedStatement ps, Vector vals) throws SQLException {
		for (int i = 0; i < vals.size(); i++) {
			// A null value, such as an empty date or time from sqlValue, is bound with setNull.
			// Every other value goes through setObject, which leaves the conversion to the driver.
			if (vals.elementAt(i) == null)
				ps.setNull(i + 1, Types.NULL);
			else
				ps.setObject(i + 1, vals.elementAt(i));
		}
	}

	static Integer zid(zabInfo zabinfo) {
		// This value fills the zid placeholder of each statement built in this class.
		return new Integer(zabTools.getInt((String) zabinfo.ses.getAttribute("id")));
	}

	// a stored value as the JDBC object of the column's storage; null for an empty date or time
	static Object sqlValue(zabFields col, String v) {
		if (v == null)
			v = "";
		v = v.trim();
		switch (zabConf.getType(col == null ? "" : col.storage)) {
			case zabConf.typeInt:
				return new Integer(zabTools.getInt(v));
			case zabConf.typeDecimal:
			case zabConf.typeDouble:
			case zabConf.typeFloat:
				return zabTools.getBigDecimal(v);
			case zabConf.typeDate:
				// A date needs at least ten characters, and anything after the first ten, such as
				// a time part, is cut off. A shorter value binds as null.
				return v.length() < 10 ? null : zabTools.getDate(v.substring(0, 10));
			case zabConf.typeTime:
				return v.equals("") ? null : zabTools.getTime(v);
			case zabConf.typeDatetime:
			case zabConf.typeSmallDatetime:
				try {
					// A value getTimestamp cannot parse is passed through as text, except "",
					// which binds as null.
					return zabTools.getTimestamp(v);
				} catch (Exception e) {
					return v.equals("") ? null : v;
				}
			default:
				return v;
		}
	}

	// evaluates the calc fields of the form
	static void calc(zabInfo zabinfo, zabForm form) {
		for (Enumeration e = form.objects.elements(); e.hasMoreElements(); ) {
			zabFields f = (zabFields) e.nextElement();
			// Fields are evaluated in form order, and each result is written into its field before
			// the next field is evaluated.
			if (!f.calc.equals("") && !f.storage.equals(""))
				f.value = zabinfo.get(f.calc, form.objects);
		}
	}

	/****** formAction - performs the request's command on the form ***********
		The pressed button's before events run first; an **error= answer
		stops there. Then the action and the after events run.
	***************************************************************************/
	public static String formAction(zabInfo zabinfo, zabForm form) {
		String command = zabinfo.getParameter("command");
		if (command == null || command.equals(""))
			return "";
		actionflag = command;
		zabFields b = button(form, command);
		// A command that no button names, such as Show or Clear typed as a command, runs with no
		// events.
		if (b == null)
			return takeAction(zabinfo, form, command);
		String s = events(zabinfo, form, b, "before");
		// Any before event can stop the command: its **error= text is shown and takeAction does
		// not run.
		if (s.indexOf("**error=") >= 0)
			return answer(s);
		// The button's name, not the posted caption, is the command, so a caption can differ from
		// the action it performs.
		String done = takeAction(zabinfo, form, b.name);
		// After events run only when the action returned "", meaning it succeeded.
		s += done + (done.equals("") ? events(zabinfo, form, b, "after") : "");
		// a deleted record leaves the form once its after events have read it
		if (done.equals("") && b.name.equalsIgnoreCase("delete"))
			takeAction(zabinfo, form, "Clear");
		return answer(s);
	}

	// the form's button the command names; null when none
	static zabFields button(zabForm form, String command) {
		for (Enumeration e = form.objects.elements(); e.hasMoreElements(); ) {
			zabFields f = (zabFields) e.nextElement();
			// The caption is matched as well as the name because a button is rendered as a submit
			// named command whose value is its caption.
			if (isButton(f) && (command.equalsIgnoreCase(f.caption) || command.equalsIgnoreCase(f.name)))
				return f;
		}
		return null;
	}

	// script output with its **error=text shown as an error
	static String answer(String s) {
		int i = s.indexOf("**error=");
		// Example: "saved**error=No stock" gives "saved" followed by the error span holding "No
		// stock". The 8 is the length of **error=.
		return i < 0 ? s : s.substring(0, i) + error(s.substring(i + 8)) + "<br>";
	}

	static String events(zabInfo zabinfo, zabForm form, zabFields b, String type) {
		String s = "";
		for (Enumeration e = b.fieldEvents.elements(); e.hasMoreElements(); ) {
			zabEventAction ev = (zabEventAction) e.nextElement();
			// Only events of the requested type run, in the button's order, and their outputs are
			// joined.
			if (ev.isType(type))
				s += process(ev.getMethod(), b, zabinfo, form);
		}
		return s;
	}

	static boolean isButton(zabFields f) {
		// A field with no storage that is not hidden counts as a button. page skips such fields
		// when reading the request, and form renders them as submits.
		return f.storage.equals("") && f.attrib.indexOf("hidden") < 0;
	}

	/****** page - the HTML of a screen ****************************************
		Loads each form from the request and performs its command, then
		renders the sidebars and the sections.
	***************************************************************************/
	public static String page(zabInfo zabinfo, zabScreenObject p) {
		// Sidebars come before sections in all, so a sidebar form reads the request and runs its
		// command first.
		zabinfo.mypage = p;
		String message = "";
		Vector all = new Vector(p.pageSidebars);
		all.addAll(p.pageSections);
		for (Enumeration e = all.elements(); e.hasMoreElements(); ) {
			Object o = e.nextElement();
			if (o instanceof zabForm) {
				zabForm form = (zabForm) o;
				zabinfo.currentForm = form.name;
				// The form's field Vector itself is registered under the form's name, so
				// expressions see values as they change.
				zabinfo.fields.put(form.name, form.objects);
				for (Enumeration e2 = form.objects.elements(); e2.hasMoreElements(); ) {
					zabFields f = (zabFields) e2.nextElement();
					// A parameter that is present but empty still overwrites the value. Only an
					// absent parameter falls back to the default expression, and with no default
					// the field keeps its current value.
					String v = zabinfo.getParameter(f.name);
					if (isButton(f))
						continue;
					if (v != null)
						f.value = stored(zabinfo, f, v);
					else if (!f.defaultValue.equals(""))
						f.value = zabinfo.get(f.defaultValue, form.objects);
				}
				calc(zabinfo, form);
				// a posted command writes only through a button of the form; without one it may only read
				String command = zabinfo.getParameter("command");
				// The same posted command reaches every form on the page. Writing needs a button
				// of that form, while the read commands and Clear run on any form.
				if (command != null && (button(form, command) != null
					|| zabTools.isIn(zabTools.parse("show,top,previous,next,bottom,clear", ","), command.trim().toLowerCase())))
					message += formAction(zabinfo, form);
			}
		}
		String s = sections(zabinfo, p.pageSections, p.name);
		if (p.pageSidebars.size() > 0)
			s = zabConf.table100 + "<TR><TD valign=top>" + sections(zabinfo, p.pageSidebars, p.name)
				+ "</TD><TD valign=top width=100%>" + s + "</TD></TR></TABLE>\n";
		// Whatever was placed in *reportholder is appended after the page once, then cleared.
		String report = (String) zabinfo.globals.get("*reportholder");
		zabinfo.globals.put("*reportholder", "");
		return message + s + (report == null ? "" : report);
	}

	static String sections(zabInfo zabinfo, Vector v, String screen) {
		String s = "";
		for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
			Object o = e.nextElement();
			if (o instanceof zabForm)
				s += form(zabinfo, (zabForm) o, screen);
			else if (o instanceof zabScreenList)
				s += list(zabinfo, (zabScreenList) o, false);
			else if (o instanceof zabText)
				s += join(((zabText) o).getLines());
			else if (o instanceof zabScreenScript)
				s += join(((zabScreenScript) o).getLines());
			else if (o instanceof zabScreenModal)
				s += join(((zabScreenModal) o).getLines());
			else if (o instanceof zabEventAction)
				s += process(((zabEventAction) o).getMethod(), null, zabinfo, zabinfo.zabform == null ? new zabForm() : zabinfo.zabform);
		}
		return s;
	}

	static String form(zabInfo zabinfo, zabForm form, String screen) {
		String s = "<FORM name=\"" + form.name + "\" method=post action=\"" + form.returns + "\" " + form.embed + ">\n";
		s += "<INPUT class=p NAME=screen TYPE=hidden VALUE=\"" + screen + "\">\n";
		if (!form.caption.equals(""))
			s += "<H3 class=caption>" + text(zabinfo, form.caption) + "</H3>\n";
		String fields = "";
		// layout is the number of caption and input pairs per row, at least 1. k counts only the
		// fields that go into the table.
		int k = 0, layout = Math.max(form.layout, 1);
		for (Enumeration e = form.objects.elements(); e.hasMoreElements(); ) {
			zabFields f = (zabFields) e.nextElement();
			// Graphs, buttons and hidden fields are added to s, so they come before the field
			// table.
			if (!f.graphType.equals("")) {
				s += graph(zabinfo, f);
			} else if (isButton(f)) {
				s += "<INPUT class=button TYPE=submit NAME=command VALUE=\"" + html(f.caption) + "\" " + f.embed + ">\n";
			} else if (f.attrib.indexOf("hidden") >= 0) {
				s += "<INPUT NAME=\"" + f.name + "\" TYPE=hidden VALUE=\"" + html(f.value) + "\">\n";
			} else {
				// Example: with layout 2 and three table fields, <TR> opens before the first and
				// third fields, </TR> follows the second, and the check after the loop closes the
				// half-filled last row.
				if (k % layout == 0)
					fields += "<TR>";
				fields += zabConf.tdlt + "<SPAN class=caption>" + text(zabinfo, f.caption.equals("") ? f.name : f.caption)
					+ "</SPAN></TD>" + zabConf.tdlt + input(zabinfo, f) + "</TD>";
				if (++k % layout == 0)
					fields += "</TR>\n";
			}
		}
		if (k % layout != 0)
			fields += "</TR>\n";
		return s + "<TABLE border=0 cellpadding=2 cellspacing=0>\n" + fields + "</TABLE>\n</FORM>\n";
	}

	// the chart of a field with a graph type, from the rows of its graph table for this business:
	// the first column gives the categories, each next one (up to six) a series
	static String graph(zabInfo zabinfo, zabFields f) {
		// the chart library, once, in the head that print writes after the body is built
		if (global(zabinfo, "*scriptholder").indexOf("highcharts.js") < 0)
			zabinfo.globals.put("*scriptholder", global(zabinfo, "*scriptholder") + "<SCRIPT SRC=\"highcharts.js\"></SCRIPT>\n");
		Vector vals = new Vector();
		vals.addElement(zid(zabinfo));
		String cats = "";
		String[] names = new String[6], data = new String[6];
		try {
			// Only zid is bound; graphTable is part of the SQL text.
			PreparedStatement ps = zabinfo.con.prepareStatement("select * from " + f.graphTable + " where zid=?");
			try {
				bind(ps, vals);
				ResultSet rs = ps.executeQuery();
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					// For each row, k counts the non-zid columns starting at -1. The first column
					// adds a category, and the next up to six append to series 0 to 5. Example:
					// columns zid,name,sales,cost with rows (a,3,4) and (b,5,6) give categories
					// 'a','b', series 'sales' with data 3,5 and 'cost' with data 4,6.
					for (int i = 1, k = -1; i <= md.getColumnCount() && k < 6; i++) {
						if (md.getColumnName(i).equalsIgnoreCase("zid"))
							continue;
						if (k < 0)
							cats += (cats.equals("") ? "'" : ",'") + js(rs.getString(i)) + "'";
						else {
							names[k] = "'" + md.getColumnName(i) + "'";
							data[k] = (data[k] == null ? "" : data[k] + ",") + rs.getString(i);
						}
						k++;
					}
				}
			} finally {
				ps.close();
			}
		} catch (SQLException e) {
			return error(e.getMessage());
		}
		// Unused series get the name '' and empty data, so all six series slots always hold a
		// value.
		f.graphTitle = "text: '" + f.caption + "'";
		f.graphXcategory = "categories: [" + (cats.equals("") ? "''" : cats) + "]";
		f.graphSeriesName1 = names[0] == null ? "''" : names[0];
		f.graphSeriesName2 = names[1] == null ? "''" : names[1];
		f.graphSeriesName3 = names[2] == null ? "''" : names[2];
		f.graphSeriesName4 = names[3] == null ? "''" : names[3];
		f.graphSeriesName5 = names[4] == null ? "''" : names[4];
		f.graphSeriesName6 = names[5] == null ? "''" : names[5];
		f.graphseriesdata1 = "data: [" + (data[0] == null ? "" : data[0]) + "]";
		f.graphseriesdata2 = "data: [" + (data[1] == null ? "" : data[1]) + "]";
		f.graphseriesdata3 = "data: [" + (data[2] == null ? "" : data[2]) + "]";
		f.graphseriesdata4 = "data: [" + (data[3] == null ? "" : data[3]) + "]";
		f.graphseriesdata5 = "data: [" + (data[4] == null ? "" : data[4]) + "]";
		f.graphseriesdata6 = "data: [" + (data[5] == null ? "" : data[5]) + "]";
		// The type's prefix picks the chart; any other type draws stacked columns.
		String t = f.graphType.toLowerCase();
		if (t.startsWith("dual"))
			return zabGraphandDashboard.dualAxes(f);
		if (t.startsWith("combo"))
			return zabGraphandDashboard.comboMultiAxes(f);
		return zabGraphandDashboard.stackedColumn(f);
	}

	// the input tag of a field: a select when it has a pick, else a text box
	static String input(zabInfo zabinfo, zabFields f) {
		String value = display(zabinfo, f, f.value);
		// The pick is evaluated on every render. The option whose text equals the display form of
		// the value is selected.
		String[] sa = getPickArray(f, zabinfo, (String) zabinfo.ses.getAttribute("id"));
		if (sa != null) {
			String s = "<SELECT class=textbox NAME=\"" + f.name + "\" " + f.embed + ">";
			for (int i = 0; i < sa.length; i++)
				s += "<OPTION" + (value.equals(sa[i]) ? " selected" : "") + ">" + html(sa[i]) + "</OPTION>";
			return s + "</SELECT>";
		}
		// A width or length of 0 or less omits the SIZE or MAXLENGTH attribute.
		return "<INPUT class=textbox NAME=\"" + f.name + "\" TYPE=Text" + (f.width > 0 ? " SIZE=" + f.width : "")
			+ (f.length > 0 ? " MAXLENGTH=" + f.length : "") + " VALUE=\"" + html(value) + "\" " + f.embed + ">";
	}

	// a request value in stored form: ISO dates, numbers without separators
	static String stored(zabInfo zabinfo, zabFields f, String v) {
		int type = zabConf.getType(f.storage);
		// Only non-empty dates are converted, and decimal types are normalised to the field's
		// scale. Any other value is returned unchanged and untrimmed.
		if (type == zabConf.typeDate && !v.trim().equals(""))
			return zabinfo.dateInput(v);
		if (type == zabConf.typeDecimal || type == zabConf.typeDouble || type == zabConf.typeFloat)
			return zabTools.decimalInput(v.trim(), f.scale);
		return v;
	}

	// a stored value in display form
	static String display(zabInfo zabinfo, zabFields f, String v) {
		if (v == null)
			return "";
		int type = zabConf.getType(f.storage);
		if (type == zabConf.typeDate && !v.trim().equals(""))
			return zabinfo.dateDisplay(v);
		// Only typeDecimal with a positive scale is formatted; double and float values show as
		// stored.
		if (type == zabConf.typeDecimal && f.scale > 0 && !v.trim().equals(""))
			return zabTools.decimalDisplay(v, f.scale);
		return v;
	}

	/****** list - a list as an HTML table *************************************
		A link attrib (link "url" [embed text]) makes the cell a link; each
		name=? of the url takes that column's value of the row.
	***************************************************************************/
	static String list(zabInfo zabinfo, zabScreenList l, boolean help) {
		String[][] rows = null;
		try {
			rows = rows(zabinfo, l);
		} catch (SQLException e) {
			return error(e.getMessage()) + "<br>";
		}
		String s = "";
		if (!l.caption.equals(""))
			s += "<H3 class=caption>" + text(zabinfo, l.caption) + "</H3>\n";
		s += zabConf.listsectable + "\n<TR>";
		for (Enumeration e = l.objects.elements(); e.hasMoreElements(); ) {
			zabFields f = (zabFields) e.nextElement();
			s += zabConf.thl + text(zabinfo, f.caption.equals("") ? f.name : f.caption) + "</TH>";
		}
		s += "</TR>\n";
		for (int i = 0; i < rows.length; i++) {
			s += "<TR>";
			for (int j = 0; j < l.objects.size(); j++) {
				zabFields f = (zabFields) l.objects.elementAt(j);
				// rows[i][j] lines up with l.objects[j] because rows selects exactly the list's
				// objects, in that order.
				String value = html(display(zabinfo, f, rows[i][j]));
				Argument a = new Argument(f.attrib);
				// Example: attrib link "edit?ono=?" embed target=_blank gives the href
				// edit?ono=<the row's ono>, with " target=_blank" added to the A tag.
				if (a.command.equals("link") && a.arg.startsWith("\"") && a.arg.indexOf('"', 1) > 0) {
					String url = a.arg.substring(1, a.arg.indexOf('"', 1));
					String embed = a.arg.substring(a.arg.indexOf('"', 1) + 1).trim();
					if (embed.startsWith("embed"))
						embed = embed.substring(5);
					// In the help popup, colons in the embed text become commas.
					if (help)
						embed = embed.replace(':', ',');
					value = "<A href=\"" + link(zabinfo, url, l, rows[i]) + "\"" + embed + ">" + value + "</A>";
				}
				s += zabConf.tcl + value + "</TD>";
			}
			s += "</TR>\n";
		}
		return s + "</TABLE>\n";
	}

	// fills each name=? of the url from the row, or from the screen's values
	static String link(zabInfo zabinfo, String url, zabScreenList l, String[] row) {
		int i;
		while ((i = url.indexOf("=?")) > 0) {
			// The name is the text between the nearest preceding & or ? and "=?". Searching for ?
			// from i-1 keeps the ? of "=?" itself from being found.
			int j = Math.max(url.lastIndexOf('&', i), url.lastIndexOf('?', i - 1));
			String name = url.substring(j + 1, i);
			int k = l.objects.indexOf(getField(name, l.objects));
			// The value comes from the row's column of that name, or else from zabinfo.get(name).
			// It is URL-encoded, so the loop cannot find a new "=?" in it.
			String value = k >= 0 ? row[k] : zabinfo.get(name);
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (Exception e) { }
			// Keeping up to i+1 keeps the '=' and drops the '?'. Example: "edit?ono=?&line=?"
			// takes two passes.
			url = url.substring(0, i + 1) + value + url.substring(i + 2);
		}
		return url;
	}

	// select <objects> from <table> where zid=? [and fixed=?][and (select)] order by <order>
	static String[][] rows(zabInfo zabinfo, zabScreenList l) throws SQLException {
		// An empty list returns no rows and runs no query.
		if (l.objects.size() == 0)
			return new String[0][];
		Vector cols = new zabTableDef(l.table, zabinfo).tableFields;
		Vector vals = new Vector();
		vals.addElement(zid(zabinfo));
		String sql = "";
		for (Enumeration e = l.objects.elements(); e.hasMoreElements(); )
			sql += "," + ((zabFields) e.nextElement()).name;
		sql = "select " + sql.substring(1) + " from " + l.table + " where zid=?";
		String[] fixed = zabTools.parse(l.fixed, ",");
		for (int i = 0; i < fixed.length; i++) {
			sql += " and " + fixed[i] + "=?";
			vals.addElement(sqlValue(getField(fixed[i], cols), zabinfo.get(fixed[i])));
		}
		String select = text(zabinfo, l.select);
		// each ?name of the select is bound to that field's value
		Matcher m = Pattern.compile("\\?(\\w+)").matcher(select);
		while (m.find())
			vals.addElement(zabinfo.get(m.group(1)));
		if (!select.equals(""))
			sql += " and (" + select.replaceAll("\\?\\w+", "?") + ")";
		if (!l.order.equals(""))
			sql += " order by " + l.order;
		// l.rows caps the rows returned, and 0 means no cap under JDBC.
		return select(zabinfo, sql, vals, l.rows);
	}

	// the pick-list popup list
	public static String helplist(zabInfo zabinfo, zabScreenList list) {
		return list(zabinfo, list, true);
	}

	// the option values of f.pick: select ..., list name, or "a,b,c"; null when none
	public static String[] getPickArray(zabFields f, zabInfo zabinfo, String id) {
		String pick = f.pick.trim();
		Argument a = new Argument(pick);
		if (pick.equals(""))
			return null;
		if (a.command.equals("select"))
			return zabinfo.getSqlValues(pick);
		if (a.command.equals("list")) {
			try {
				// A list pick takes the first column of each row. An empty list or a failed query
				// gives null, so input draws a text box instead.
				String[][] rows = rows(zabinfo, new zabScreenList(a.arg, zabinfo));
				String[] sa = new String[rows.length];
				for (int i = 0; i < rows.length; i++)
					sa[i] = rows[i][0];
				return sa.length == 0 ? null : sa;
			} catch (SQLException e) {
				return null;
			}
		}
		// Otherwise the pick is evaluated as an expression and split on commas.
		return zabTools.parse(zabinfo.get(pick), ",");
	}

	// a text that may be a quoted expression
	static String text(zabInfo zabinfo, String s) {
		// Only text starting with a double quote is evaluated; anything else is used literally.
		return s.startsWith("\"") ? zabinfo.get(s) : s;
	}

	// a value as the text of a quoted script string
	private static String js(String s) {
		// String.valueOf turns a null column into "null". The backslash is escaped first so the
		// escapes added after it are not doubled, and < becomes \x3C so the value cannot close the
		// script tag.
		s = String.valueOf(s);
		s = zabTools.replaceString(s, "\\", "\\\\");
		s = zabTools.replaceString(s, "'", "\\'");
		s = zabTools.replaceString(s, "\"", "\\\"");
		s = zabTools.replaceString(s, "<", "\\x3C");
		s = zabTools.replaceString(s, "\r", "\\r");
		return zabTools.replaceString(s, "\n", "\\n");
	}

	static String join(String[] sa) {
		String s = "";
		for (int i = 0; i < sa.length; i++)
			s += sa[i] + "\n";
		return s;
	}

	static String html(String s) {
		// & is replaced first so the entities added after it are not escaped again.
		return zabTools.replaceString(zabTools.replaceString(zabTools.replaceString(s, "&", "&amp;"), "<", "&lt;"), "\"", "&quot;");
	}

	/****** print - writes the whole document and closes out *******************
	***************************************************************************/
	public static void print(zabInfo zabinfo, String body, String message) {
		String org = (String) zabinfo.ses.getAttribute("org");
		// The whole page is built before the markers are replaced, so values put into the holders
		// while rendering the body still reach the head and the top of the body.
		String s = getHeader(" " + (org == null ? "" : org), global(zabinfo, "*script"), global(zabinfo, "*embed"),
			global(zabinfo, "*menuTrace"), zabinfo) + menu(zabinfo) + message + body;
		// The menu marker is dropped, since menu() output is placed right after the header
		// instead.
		s = zabTools.replaceString(s, "MENUHOLDER=MENUHOLDER", "");
		s = zabTools.replaceString(s, "TOOLHOLDER=TOOLHOLDER", global(zabinfo, "*toolholder"));
		s = zabTools.replaceString(s, "FORMHOLDER=FORMHOLDER", global(zabinfo, "*formholder"));
		s = zabTools.replaceString(s, "SCRIPTHOLDER=SCRIPTHOLDER", global(zabinfo, "*scriptholder"));
		// The holders are cleared so a later print using the same globals does not repeat them.
		zabinfo.globals.put("*toolholder", "");
		zabinfo.globals.put("*formholder", "");
		zabinfo.globals.put("*scriptholder", "");
		zabinfo.out.println(s);
		// printFooter closes out, so nothing can be written after print.
		printFooter(zabinfo);
	}

	static String global(zabInfo zabinfo, String name) {
		String s = (String) zabinfo.globals.get(name);
		return s == null ? "" : s;
	}

	// the options of <menu>.menu as links
	static String menu(zabInfo zabinfo) {
		String name = zabinfo.getParameter("menu");
		// A missing menu parameter, or one starting with *, gives an empty menu div.
		if (name == null || name.startsWith("*"))
			return blankMenu(zabinfo, "", name);
		zabMenu m = new zabMenu(name, zabinfo);
		String s = "";
		for (Enumeration e = m.menuOptions.elements(); e.hasMoreElements(); ) {
			MenuOption o = (MenuOption) e.nextElement();
			s += "<A class=menu href=\"" + o.action + "\">" + o.name + "</A>\n";
		}
		return blankMenu(zabinfo, s, name);
	}

	public static String blankMenu(zabInfo zabinfo, String s, String menuName) {
		return "<DIV id=menu>" + s + "</DIV>\n";
	}

	public static String getHeader(String title, String script, String embed, String menuTrace, zabInfo zabinfo) {
		String s = "<html>\n<head><title>" + zabConf.softname + title + "</title>\n";
		s += "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n";
		s += "<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\n";
		s += "<META HTTP-EQUIV=\"expires\" CONTENT=\"0\">\n";
		s += "<LINK REL=\"STYLESHEET\" TYPE=\"text/css\" HREF=\"logIn.css\">\n";
		s += "<SCRIPT SRC=\"jquery.min.js\"></SCRIPT>\n";
		s += "<SCRIPT SRC=\"elrezo-script.js\"></SCRIPT>\n";
		// JSHolder is static, one for the whole class, and it is emptied once it has gone into a
		// header.
		s += zabInfo.JSHolder + script + "\nSCRIPTHOLDER=SCRIPTHOLDER\n</head>\n";
		zabInfo.JSHolder = "";
		s += "<body class=bgcolor leftmargin=0 rightmargin=0 topmargin=0 " + embed + ">\n";
		// These markers are what print replaces once the body is built.
		s += "MENUHOLDER=MENUHOLDER\nTOOLHOLDER=TOOLHOLDER\nFORMHOLDER=FORMHOLDER\n" + menuTrace + "\n";
		return s;
	}

	public static void printFooter(zabInfo zabinfo) {
		zabinfo.out.println("</body></html>");
		zabinfo.out.close();
	}

	// an error block on out, flushed but left open
	public static void handleError(zabInfo zabinfo, String message) {
		if (zabinfo.out == null)
			return;
		zabinfo.out.println("<p>" + error(message) + "<p>");
		zabinfo.out.flush();
	}

	public static String error(String msg) {
		return "<span class=err align=center>" + msg + "</span>";
	}

	// true when alist is empty or holds a character of access
	public static boolean matchChars(String alist, String access) {
		// Example: alist "AB" with access "xB" matches on B. A non-empty alist with an empty
		// access never matches.
		if (alist.length() == 0)
			return true;
		for (int i = 0; i < access.length(); i++)
			if (alist.indexOf(access.charAt(i)) >= 0)
				return true;
		return false;
	}

}
