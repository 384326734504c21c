/*
 * Handles form commands for order, return and DO documents: getResult picks a handler from
 * characters of the command string, and each handler reads the current form's fields and zabinfo
 * values, runs SQL against the tables named in its comma-separated content and writes the results
 * back. The main paths recompute line and header amounts, check a requested quantity against
 * imstock, build detail rows from a product file or an earlier document, confirm a document by
 * inserting one imtrn row per detail row, and post arhed and artrn rows from a document's totals.
 * New rows are built as command arrays (a buffer line, set lines, then an insert line) handed to
 * zabDisplay.process, while updates go straight through zabinfo.executeSql. setData, setForm and
 * setField must run before getResult, since handlers dereference zabinfo and form.objects. The
 * fields sa, sql, s, result, resultrow and datarow are scratch shared by most methods, so a helper
 * call overwrites whatever its caller last left there.
 */
package elrezo.zab;

import java.util.Vector;

public class oppharma implements zabInterface {
	
	public zabInfo zabinfo = null;
	public zabFields field = null;
	public zabForm form = null;
	public String id = null;
	/**
	 * Scratch shared across methods; insertIMtrn, insertCRNDetail and the other insert helpers
	 * overwrite sa and s, so a caller must not rely on their contents after calling a helper.
	 */
	String[] sa = null;
	String sql = "", s ="";
	String[] result = null;
	String[][] resultrow = null;
	String[] datarow = null;
	/**
	 * Character 34 is the double quote, used by insertIMtrn to wrap the xnote value inside its set
	 * command.
	 */
	static final char DQUOTE = 34;

	public void setData(zabInfo zabinfo) {
		this.zabinfo = zabinfo;
		// The session attribute "id" is kept for the zabinfo.getTrn calls that number new imtrn
		// and DO documents.
		this.id = (String) zabinfo.ses.getAttribute("id");
	}

	public void setForm(zabForm form) {
		this.form = form;
	}

	public void setField(zabFields field) {
		this.field = field;
	}

	public String getResult(String command) {

		// Both Argument objects parse the same command; args drives the choice of handler, and al,
		// built with '{' and '}', supplies the content (al.arg) or the whole command (al.command)
		// that the handler receives.
		Argument args = new Argument(command);


		Argument al = new Argument(command, '{', '}');

		// Under 'c' the inner switch sends n to Confirm, m to Compute, e to checkStockInhand and
		// anything else to Create, which returns an empty string; an unknown top-level letter also
		// yields an empty string.
		switch (args.c0) {
		case 'c':
			switch (args.c2) {
			case 'n':
				return Confirm(al.arg);
			case 'm':
				return Compute(al.arg);
			case 'e':
				return checkStockInhand(al.arg);
			default:
				return Create(al.command);
			}
		case 't':
			return Transfer(al.arg, al.command);
		case 'v':
			return Validate(al.arg, al.command);
		case 'f':
			return fullReturn();

		default:
			return "";
		}
	}
	/************** Elrezo Invariant Part *****************/

	public Vector getVector() {
		Vector v = null;

		// Returns null when zabinfo.fields holds nothing for the current form, so callers must
		// check before use.
		if (zabinfo.fields.get(zabinfo.currentForm) != null) {
			v = (Vector) zabinfo.fields.get(zabinfo.currentForm);
		}
		return v;
	}
	/************* Interface Method *****************/
	public String Create(String command) {
		return "";
	}

	public String Transfer(String content, String command) {
		// The dispatchers below read fixed positions of the command text, so the command must be
		// at least 13 characters long here or charAt throws StringIndexOutOfBoundsException; only
		// 's' at that position leads anywhere.
		switch (command.charAt(12)) {
		case 's':
			return TransfertoARSingle(content);
		}
		return "";
	}

	public String Validate(String content, String command) {
		// Position 8 selects the after ('a') or before ('b') family; any other letter gives an
		// empty result.
		switch (command.charAt(8)) {
		case 'a':
			return ValidateAfter(content, command);
		case 'b':
			return ValidateBefore(content, command);
		}
		return "";
	}

	public String ValidateBefore(String content, String command) {
		// Needs a command of at least 15 characters; 'h' goes to header checks and 'd' to detail
		// checks.
		switch (command.charAt(14)) {
		case 'h':
			return ValidateBeforeHeader(command);
		case 'd':
			return ValidateBeforeDetail(content, command);
		}
		return "";
	}

	public String ValidateAfter(String content, String command) {
		switch (command.charAt(13)) {

		case 'd':
			return ValidateAfterDetail(content, command);
		}
		return "";
	}

	/************* Custom Method *****************/
	public String ValidateBeforeHeader(String command) {
		// Needs at least 21 characters; only 'c' at position 20 leads to the xordernum lookup in
		// setCRNHeaderValue.
		switch (command.charAt(20)) {
		case 'c':
			return ValidateBeforeHeaderCRN();
		}
		return "";
	}

	public String ValidateBeforeDetail(String content, String command) {
		switch (command.charAt(20)) {		
						
			case 'c':
				return ValidateBeforeDetailCRN(content);					
			case 'o':
					return ValidateBeforeDetailOP(content);	
			
		}
		return "";
	}

	public String ValidateAfterDetail(String content, String command) {
		// Position 19 picks the DO, xcrnnum or op recalculation; the CRN and op paths share the
		// same steps.
		switch (command.charAt(19)) {

		case 'd':
			return ValidateAfterDetailDO(content);
			
		case 'c':
			return ValidateAfterDetailCRN(content);
			
		case 'o':
			return ValidateAfterDetailOp(content);
		}
		return "";
	}

	
	////////////////////////////////////////////////////////////////////
	
	public String ValidateBeforeHeaderCRN(){
		
		String s = "";
		
		// Passes on setCRNHeaderValue's result, an "**error=" message when the order number is not
		// found and empty otherwise.
		s = setCRNHeaderValue();
		
		return s; 
	}
	
	public String ValidateBeforeDetailOP(String content){
		String s = "";
		
		
        // s is still empty here, so the prefix test passes and the result is whatever
        // checkStockInhand returns: empty when the quantity is acceptable, an "**error=" message
        // otherwise.
        if (!s.startsWith("**error"))
            s = checkStockInhand(content);
		
		return s; 
	}
	
	public String ValidateBeforeDetailCRN(String content){
		String s = "";
		
		return s; 
	}
	
	public String ValidateAfterDetailOp(String content) {
	
		// Content is trnnum,detailfilename,headerfilename, where trnnum is a field name used both
		// as the key column and, through zabinfo.get, as the source of its value.
		sa = zabTools.parse(content, ",");
		String trnnum = sa[0];
		String detailfilename = sa[1];
		String headerfilename = sa[2];

		// The line amount must be written before totAmt sums xlineamt, or the header total would
		// miss the edited line.
		updateLineAmt(trnnum, detailfilename, headerfilename);
		totAmt(trnnum, detailfilename, headerfilename);
		
		return "";
	}
	
	public void updateLineAmt(String trnnum, String detailfilename, String headerfilename) {
		double qtyord = 0.0, rate = 0.0, lineamt = 0.0;

		// The row being edited comes from the form's xrow field, not from content.
		int row = zabTools.getInt((zabDisplay.getField("xrow",
				form.objects)).value);
		sql = "select xqtyord,xrate from " + detailfilename + " where "
				+ trnnum + " = '" + zabinfo.get(trnnum) + "' and xrow = '"
				+ row + "'";
		result = zabinfo.getSqlRow(sql);
		// With no matching row, quantity and rate stay 0 and the line amount is written as 0.
		if (result != null) {
			qtyord = zabTools.getDouble(result[0]);
			rate = zabTools.getDouble(result[1]);

		}
		// For example, 3 ordered at 12.5 gives 37.5.
		lineamt = qtyord*rate;
		sql = "update " + detailfilename + " set xlineamt = '" + lineamt
				+ "' where " + trnnum + " = '" + zabinfo.get(trnnum)
				+ "' and xrow = '" + row + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");

	}
	
	public void totAmt(String trnnum, String detailfilename,
			String headerfilename) {
		double totamt = 0d, totqty = 0.0,discf=0.0,disc=0.0;
		// Sums xlineamt over the document's lines and writes it through zabTools.round(...,2) to
		// the header, so lines of 37.5 and 62.5 give a total of 100.
		sql = "select sum(xlineamt) from " + detailfilename + " where "
				+ trnnum + " = '" + zabinfo.get(trnnum) + "'";
		result = zabinfo.getSqlValues(sql);
		totamt = zabTools.getDouble(result[0]);
		
		
		sql = "update " + headerfilename + " set xtotamt = "
				+ zabTools.round(totamt, 2) + " where " + trnnum + " = '"
				+ zabinfo.get(trnnum) + "'";

		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");
	}
	
	public String checkStockInhand(String content) {
		// Content holds the document key field, a mode word ("add" or anything else), the header
		// table, the field holding the row number and the field holding the ordered quantity; only
		// the mode and table are used literally, the rest through zabinfo.get.
		sa = zabTools.parse(content, ",");
		String ordertype = sa[0];
		String ordernum =zabinfo.get(sa[0]);
		String command = sa[1];
		String headerfilename = sa[2];
		int row =zabTools.getInt(zabinfo.get(sa[3]));
		double qtyord = zabTools.getDouble(zabinfo.get(sa[4]));
		double qtybonus =zabTools.getDouble((zabDisplay.getField("xqtybonus",
				form.objects)).value);		
		double prvqtyord = 0.0,prvqtybonus = 0.0;
		// Bonus units from the form count against stock together with the ordered quantity.
		qtyord = qtyord+qtybonus;
		double inhand = 0, quantity = 0.0;
		String s = "";
		// The warehouse comes from the header row of this document, and the item has single quotes
		// doubled so it fits inside the SQL literal.
		String wh = zabinfo.getLookupValue(headerfilename+".xwh(" + ordertype + " = '" + ordernum + "')") + "";
		String item = (zabDisplay.getField("xitem", form.objects)).value.replace("'", "''");
		sql = "select xavail from imstock where xitem = '" + item
				+ "' and xwh = '" + wh+ "'";
		System.err.println(sql);
		result = zabinfo.getSqlRow(sql);
		// An item with no imstock row for that warehouse has 0 available, so any positive quantity
		// fails.
		if (result == null) {
			inhand = 0.0;
		} else {
			inhand = zabTools.getDouble(result[0]);
			if (command.equalsIgnoreCase("add"))
			inhand = zabTools.getDouble(result[0]);
			else
			{
				// when editing, the quantities already on this line count as available
				sql="select xqtyord,xqtybonus from opdodetail where xdornum='"+ordernum+"' and xrow="+row+" and xitem='"+item+"'";
				result = zabinfo.getSqlRow(sql);
				if(result != null){
					prvqtyord =zabTools.getDouble(result[0]);
					prvqtybonus =zabTools.getDouble(result[1]);
				}
				
				// Example: 10 available plus a stored 4 + 1 on this opdodetail row gives 15, so
				// re-saving the row as 12 + 2 = 14 passes.
				inhand = inhand+prvqtyord+prvqtybonus;
			}
			
		}
		
		// An empty string means acceptance; a quantity above stock is rejected first, then a zero
		// or negative one, each with a message starting "**error=" as ValidateBeforeDetailOP
		// expects.
		if (qtyord > inhand) {
			s = "**error=Cannot Proceed - Available Stock is:" + inhand;
			return s;
		} else if (qtyord <= 0.0) {
			s = "**error=Cannot Proceed - Ordereded Quantity is:" + qtyord;
			return s;
		}
		return s;
	}
	
	public String validateBeforeHeaderDO(String content){
		
		String s = "";		
		
		return s; 
	}
	
	public String ValidateAfterDetailCRN(String content){
		// Same content layout and the same two steps, in the same order, as ValidateAfterDetailOp.
		sa = zabTools.parse(content, ",");
		String trnnum = sa[0];
		String detailfilename = sa[1];
		String headerfilename = sa[2];

		updateLineAmt(trnnum, detailfilename, headerfilename);
		totAmt(trnnum,detailfilename, headerfilename);
		return "";
	}
	
	public String Compute(String content) {
		// Local sql, result, datarow and sa shadow the shared fields, so insertDetail, which
		// rewrites the field sa, cannot disturb the item list this loop walks.
		String sql = "";
		String[] result = null;
		String[] datarow = null;
		String[] sa = zabTools.parse(content, ",");
		String headerfilename = sa[0];
		String detailfilename = sa[1];
		String productfile = sa[2];
		String wh = zabDisplay.getField("xwh", form.objects).value;
		String sp = zabDisplay.getField("xsp", form.objects).value;
		int year = zabTools.getInt( zabDisplay.getField("xyear",form.objects).value);
		int per =zabTools.getInt( zabDisplay.getField("xper", form.objects).value);		
		int row = 0;
		double percent =zabTools.getDouble( zabDisplay.getField("xpercent",form.objects).value);
		
		
		// Content is headerfilename,detailfilename,productfile, and the header name goes unused;
		// items come from the product file for the form's year and period.
		sql = "select xitem from " + productfile + " where xyear = '" + year+ "' and xper = '" + per + "'";
		result = zabinfo.getSqlValues(sql);
		// With no items for the period, the method stops with a message before any row is
		// inserted.
		if (result == null)
			return "<font color=white size=5>Cannot Proceed - Product File is Empty For This Period</font>";
		for (int i = 0; i < result.length; i++) {
			// Detail rows are numbered 10, 20, 30 and so on, in the order the items come back.
			row = row + 10;
			sql = "select xqtyprd,xunit,xdesc from " + productfile	+ " where xitem = '" + result[i] + "' and  xyear = '" + year+ "' and xper = '" + per + "'";
			datarow = zabinfo.getSqlRow(sql);
			// xqtyalc becomes percent times the product quantity, with percent used as a plain
			// factor: 0.25 and 40 give 10.
			insertDetail(detailfilename, datarow, result[i], wh, sp, year, per,	percent, row);
		}

		return "";
	}
	
	public String Confirm(String content){
		String statustype = "";
		// Content is header table, detail table and key field; the key must be xcrnnum or xdornum
		// to pick the status column xstatuscrn or xstatusord.
		sa = zabTools.parse(content, ",");
		String headerfilename = sa[0];
		String detailfilename = sa[1];
		String trntype = sa[2];
		if (trntype.equals("xcrnnum"))
			statustype = "xstatuscrn";
		else if (trntype.equals("xdornum"))
			statustype = "xstatusord";
		String wh = (zabDisplay.getField("xwh", form.objects)).value;
		String status = (zabDisplay.getField(statustype, form.objects)).value;
		String trnnum = (zabDisplay.getField(trntype, form.objects)).value;
		String date = (zabDisplay.getField("xdate", form.objects)).value;
		// Only the first 10 characters of the form's date are converted, so the date text must be
		// at least that long.
		java.sql.Date today = zabTools.getDate(date.substring(0, 10));
		// Checking the status first stops a second confirm from inserting the imtrn rows again.
		if (status.equals("Confirmed")) {
			return "<font color=white size=5>Cannot Proceed - Order Already Confirmed</font>";
		}

		sql = "select xrow from " + detailfilename + " where " + trntype
				+ " = '" + trnnum + "'";
		result = zabinfo.getSqlValues(sql);
		if (result == null) {
			return "<font color=white size=5>Cannot Proceed - No Detail Exist</font>";
		}

		// One imtrn row is inserted per detail row; insertIMtrn rewrites sa, datarow and s but not
		// result, so this loop's row list survives.
		for (int i = 0; i < result.length; i++) {
			System.err.println(result.length);
			s = insertIMtrn(trntype, trnnum, detailfilename, zabTools
					.getInt(result[i]), today, wh);
		}
		// The header is marked Confirmed only after the loop has posted each row.
		sql = "update " + headerfilename + " set " + statustype
				+ " = 'Confirmed' where";
		sql += " " + trntype + " = '" + trnnum + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");
		
		return "";
	}	
	
	public String insertIMtrn(String trntype, String trnnum,
			String detailfilename, int row, java.sql.Date date, String wh) {
		String item = "";
		double qtyord = 0.0, rate = 0.0;
		String imtrnnum = "";
		// The xtrn value is the first four characters of the document number, replaced by "OP--"
		// for xdornum; a number shorter than four characters throws here.
		String trnnum_ONE = trnnum.substring(0, 4);
		if (trntype.equals("xdornum")) {
			// The transaction number comes from zabinfo.getTrn with prefix OP-- for xdornum and
			// SR-- for xcrnnum; any other key type leaves it empty.
			imtrnnum = zabinfo.getTrn(id, "Inventory Transaction", "OP--", 10);
			trnnum_ONE = "OP--";
		} else if (trntype.equals("xcrnnum")) {
			imtrnnum = zabinfo.getTrn(id, "Inventory Transaction", "SR--", 10);
		}

		sql = "select xitem,xunit,xqtyord,xunit,xrate,xlineamt from "
				+ detailfilename + " where " + trntype + " = '" + trnnum
				+ "' and xrow = '" + row + "'";
		datarow = zabinfo.getSqlRow(sql);
		// Columns arrive as xitem, xunit, xqtyord, xunit, xrate, xlineamt, so index 2 is quantity,
		// 4 is rate and 3 a second copy of the unit.
		qtyord = zabTools.getDouble(datarow[2]);
		rate = zabTools.getDouble(datarow[4]);

		// The array lists a buffer command, one set per column and a final insert, and is passed
		// whole to zabDisplay.process.
		sa = new String[20];
		sa[0] = "buffer imtrn";
		sa[1] = "set imtrn.ximtrnnum=\"" + imtrnnum + "\"";
		sa[2] = "set imtrn.xdate=\"" + date + "\"";
		sa[3] = "set imtrn.xitem=\"" + datarow[0] + "\"";
		sa[4] = "set imtrn.xwh=\"" + wh + "\"";
		sa[5] = "set imtrn.xqty=" + qtyord;
		sa[6] = "set imtrn.xdocnum=\"" + trnnum + "\"";
		sa[7] = "set imtrn.xdocrow=\"" + row + "\"";
		// xcrnnum rows are written as Receipt with xsign 1, all others as Issue with xsign -1.
		sa[8] = "set imtrn.xaction=\""+(trntype.equals("xcrnnum")?"Receipt":"Issue")+"\"";
		sa[9] = "set imtrn.xunit=\"" + datarow[3] + "\"";
		sa[10] = "set imtrn.xrate=" + rate;
		// xval is quantity times rate; for example, 5 at 20 gives 100.
		sa[11] = "set imtrn.xval=" + (qtyord * rate);
		sa[12] = "set imtrn.xsign="+(trntype.equals("xcrnnum")?1:-1);
		sa[13] = "set imtrn.xnote=" + DQUOTE + "Transfer from Sales" + DQUOTE;
		sa[14] = "set imtrn.zauserid=\"" + zabinfo.ses.getAttribute("email")
				+ "\"";
		sa[15] = "set imtrn.xtrn=\"" + trnnum_ONE + "\"";
		sa[16] = "set imtrn.xcur=\"BDT\"";
		sa[17] = "set imtrn.xexch=" + 1;
		sa[19] = "insert imtrn";
		s = zabDisplay.process(sa, field, zabinfo, form);
		return "";
	}
	
	public String deleteWvgBal(String Parameter) {
		String s = "";
		String sql = "";
		// Parameter holds the item code itself, then the names of the fields whose values give the
		// quantity and rate to remove.
		sa = zabTools.parse(Parameter, ",");

		String item = sa[0];
		double qty = zabTools.getDouble(zabinfo.get(sa[1]));
		double rate = zabTools.getDouble(zabinfo.get(sa[2]));
		double wvgbal = 0.0, wvgcost = 0.0, totcost = 0.0;

		sql = "select xitem,xbalance,xcost from caitemwvgbal where xitem = '"+ item + "'";
		datarow = zabinfo.getSqlRow(sql);
		wvgbal = zabTools.getDouble(datarow[1]);
		wvgcost = zabTools.getDouble(datarow[2]);

		// remove the quantity from the weighted average balance and recompute the unit cost
		totcost = (wvgbal * wvgcost) - (qty * rate);
		qty = wvgbal - qty;
		// Example: 100 units at 5 (500) less 20 at 6 (120) leaves 380 over 80 units, a cost of
		// 4.75; when the balance reaches 0 the old cost is kept instead of dividing by zero.
		rate = (qty == 0) ? wvgcost : totcost / qty;

		s = "update caitemwvgbal set xbalance = " + qty + ",xcost = " + rate+ " where xitem ='" + item + "'";
		zabinfo.executeSql(s);

		return "";
	}
	
	public String setCRNHeaderValue() {
		// The order number is checked against opdoheader before anything is copied; a miss returns
		// an "**error=" message and leaves the form untouched.
		String ordernum = (zabDisplay.getField("xordernum", form.objects)).value.replace("'", "''");

		sql = "select xdornum from opdoheader where xdornum = '" + ordernum+ "'";
		result = zabinfo.getSqlRow(sql);
		if (result == null) {
			return "**error=<font color=white size=5>Cannot Proceed - Wrong Order No</font>";
		}

		sql = "select xcus,xorg,xwh,xcur,xexch,xdelivery from opdoheader where xdornum = '"
				+ ordernum + "'";
		result = zabinfo.getSqlRow(sql);
		// Six values from the found header are copied into the form in select-list order.
		zabinfo.setFieldValue("xcus", result[0], form.objects);
		zabinfo.setFieldValue("xorg", result[1], form.objects);
		zabinfo.setFieldValue("xwh", result[2], form.objects);
		zabinfo.setFieldValue("xcur", result[3], form.objects);
		zabinfo.setFieldValue("xexch", result[4], form.objects);
		zabinfo.setFieldValue("xdelivery", result[5], form.objects);

		return "";
	}
	
	public String fullReturn(){
		String crnnum = (zabDisplay.getField("xcrnnum", form.objects)).value;
		String ordernum = (zabDisplay.getField("xordernum", form.objects)).value;
		// Source tables default to oporddetail and opordheader keyed by xordernum, and switch to
		// opdodetail and opdoheader keyed by xdornum when the number exists in opdoheader.
		String t = "ord", k = "xordernum";
		if (zabinfo.getSqlRow("select xdornum from opdoheader where xdornum = '" + ordernum.replace("'", "''") + "'") != null) {
			t = "do";
			k = "xdornum";
		}

		sql = "select xrow from op" + t + "detail where " + k + " = '" + ordernum+ "'";
		result = zabinfo.getSqlValues(sql);
		if (result == null) {
			return "<font color=white size=5>Cannot Proceed - No Detail Exist</font>";
		}
		for (int i = 0; i < result.length; i++) {
			sql = "select xitem,xqtyord,xunit,xrate,xlineamt from op" + t + "detail where " + k + " = '"
					+ ordernum + "' and xrow = '" + result[i] + "'";
			datarow = zabinfo.getSqlRow(sql);
			// Each copied row keeps its source xrow number.
			insertCRNDetail(crnnum, zabTools.getInt(result[i]), datarow);
		}
		sql = "select xtotamt from op" + t + "header where " + k + " = '"+ ordernum + "'";
		result = zabinfo.getSqlRow(sql);

		// The return's header total is taken from the source header rather than summed from the
		// copied lines.
		sql = "update opcrnheader set xtotamt = '"+ zabTools.getDouble(result[0]) + "' where";
		sql += " xcrnnum = '" + crnnum + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");
		return "";
	}
	
	public void insertCRNDetail(String crnnum, int row, String[] datarow) {
		// datarow must be xitem, xqtyord, xunit, xrate, xlineamt, the order fullReturn selects;
		// numeric columns go through getDouble and are written unquoted.
		sa = new String[9];
		sa[0] = "buffer opcrndetail";
		sa[1] = "set opcrndetail.xcrnnum=\"" + crnnum + "\"";
		sa[2] = "set opcrndetail.xrow=" + row;
		sa[3] = "set opcrndetail.xitem=\"" + datarow[0] + "\"";
		sa[4] = "set opcrndetail.xqtyord=" + zabTools.getDouble(datarow[1]);
		sa[5] = "set opcrndetail.xunit=\"" + datarow[2] + "\"";
		sa[6] = "set opcrndetail.xrate=" + zabTools.getDouble(datarow[3]);
		sa[7] = "set opcrndetail.xlineamt="	+ zabTools.getDouble(datarow[4]);
		sa[8] = "insert opcrndetail";
		s = zabDisplay.process(sa, field, zabinfo, form);
	}
	
	public String TransfertoARSingle(String parameter) {
		// Parameter holds the header table, the key field (xcrnnum or xdornum, also read through
		// zabinfo.get for the document number) and the sign written to arhed.
		sa = zabTools.parse(parameter, ",");
		String headerfilename = sa[0];
		String trntype = sa[1];
		String trnnum = zabinfo.get(sa[1]);
		String ordernum = trnnum;
		String chalan = "";
		int sign = zabTools.getInt(sa[2]);
		String statustype = "";

		String date = "";
		int row = 0;
		double amt = 0.0, vatrate = 0.0, ait = 0.0, total = 0.0,totamt=0.0;
		double disc=0.0,discf=0.0;
		// The document date comes from xdate for xcrnnum and from xdatecom for xdornum.
		if (trntype.equals("xcrnnum")) {
			statustype = "xstatuscrn";
			date = (zabDisplay.getField("xdate", form.objects)).value;
		} else if (trntype.equals("xdornum")) {
			statustype = "xstatusord";
			date = (zabDisplay.getField("xdatecom", form.objects)).value;
		}
		String wh = (zabDisplay.getField("xwh", form.objects)).value;
		String sp = (zabDisplay.getField("xsp", form.objects)).value;
		sql = "select xstatusar from " + headerfilename + " where " + trntype+ " = '" + trnnum + "'";
		datarow = zabinfo.getSqlRow(sql);
		if (datarow == null)
			return "<font color=white size=5>Cannot Proceed - Document Not Found</font>";
		// A document already marked Confirmed returns an empty string with nothing posted, so
		// repeating the transfer does not duplicate arhed and artrn rows.
		if (datarow[0].equals("Confirmed"))
			return "";
		java.sql.Date today = zabTools.getDate(date.substring(0, 10));		

		sql = "select xcus,xref,xcur,xexch,xtotamt,xvatrate,xait,xdisc,xdiscf from "
				+ headerfilename + " where " + trntype+ " = '" + trnnum + "'";
		datarow = zabinfo.getSqlRow(sql);
		amt = zabTools.getDouble(datarow[4]);
		vatrate = zabTools.getDouble(datarow[5]);
		ait = zabTools.getDouble(datarow[6]);
		totamt= zabTools.getDouble(datarow[4]);
		disc = zabTools.getDouble(datarow[7]);
		discf = zabTools.getDouble(datarow[8]);
		// Discount is xdisc percent of the amount plus the flat xdiscf, while AIT and VAT are
		// percentages of the amount, each passed through zabTools.round(...,2).
		disc = (amt*disc)/100;
		disc = disc + discf;
		disc = zabTools.getDouble(zabTools.round(disc,2));
		ait = (amt*ait)/100;
		ait = zabTools.getDouble(zabTools.round(ait,2));
		vatrate = (amt*vatrate)/100;
		vatrate = zabTools.getDouble(zabTools.round(vatrate,2));
		
		// Example: amount 1000, xdisc 5, xdiscf 10, xait 2 and xvatrate 15 give discount 60, AIT
		// 20, VAT 150 and a total of 1000 - 60 + 20 + 150 = 1110.
		if(disc>0)
		totamt = totamt - disc;
		if(ait > 0)
			totamt = totamt + ait;
		if(vatrate > 0)
			totamt = totamt + vatrate; 
		totamt = zabTools.getDouble(zabTools.round(totamt,2));
		
		insertARHeader(datarow, ordernum, date, sign, totamt, wh, sp);
		String acc = "", accdisc = "", accait = "", accvat = "", accsales = "";
		// Posting accounts for VAT, discount and AIT come from the xcodes rows of the customer's
		// group, read from cacus.
		String gcus = zabinfo.getLookupValue("cacus.xgcus(xcus = '"+ datarow[0] + "')") + "";
		
		accvat = zabinfo.getLookupValue("xcodes.xaccvat(xtype = 'Customer Group' and xcode = '" + gcus + "')")+ "";
		accdisc = zabinfo.getLookupValue("xcodes.xaccdisc(xtype = 'Customer Group' and xcode = '"+ gcus + "')") + "";
		accait = zabinfo.getLookupValue("xcodes.xaccait(xtype = 'Customer Group' and xcode = '" + gcus + "')") + "";
		
		
		// Rows are numbered from 1; for xcrnnum each item group's line sum goes positive to its
		// 'Sales Return' account, VAT and AIT positive and the discount negative, each of the last
		// three only when above zero.
		if (trntype.equals("xcrnnum")) {
			sql = "select xgitem,sum(xlineamt) from optoarview where xdornum = '"+ trnnum + "'";
			sql += " group by xgitem";
			resultrow = zabinfo.getSqlRows(sql);
			for (int i = 0; i < resultrow.length; i++) {
				row = row + 1;
				accsales = zabinfo.getLookupValue("optoari.xacc(xgitem = '"+ resultrow[i][0] + "' and xgcus='" + gcus + "' and xtype='Sales Return')")+ "";
				insertARtrn(ordernum, row, accsales, zabTools.getDouble(zabTools.round(resultrow[i][1], 2)));
			}
			if (vatrate > 0) {
				row = row + 1;
				insertARtrn(ordernum, row, accvat,  vatrate);
			}
			if (disc > 0) {
				row = row + 1;
				insertARtrn(ordernum, row, accdisc, -disc);
			}
			if (ait > 0) {
				row = row + 1;
				insertARtrn(ordernum, row, accait, ait);
			}

		} else {
			// For other documents each sign is reversed: item group sums, negated by prefixing "-"
			// before rounding, go to 'Delivery Order' accounts, VAT and AIT are negative and the
			// discount positive.
			acc = zabinfo.getLookupValue("xcodes.xacc(xtype = 'Customer Group' and xcode = '" + gcus + "')") + "";
			sql = "select xgitem,sum(xlineamt) from optoarview where xdornum='" + ordernum + "'";
			sql += " group by xgitem";
			resultrow = zabinfo.getSqlRows(sql);

			for (int i = 0; i < resultrow.length; i++) {
				row = row + 1;
				accsales = zabinfo.getLookupValue("optoari.xacc(xgitem = '"	+ resultrow[i][0] + "' and xgcus='"+gcus+"' and xtype='Delivery Order')") + "";
				insertARtrn(ordernum, row, accsales,zabTools.getDouble(zabTools.round("-" + resultrow[i][1], 2)));
				
			}
			if (vatrate > 0) {
				row = row + 1;
				insertARtrn(ordernum, row, accvat, -vatrate);
			}
			if (disc > 0) {
				row = row + 1;
				insertARtrn(ordernum, row, accdisc, disc);
			}
			if (ait > 0) {
				row = row + 1;
				insertARtrn(ordernum, row, accait, -ait);
			}
		}
		// xstatusar is set last, after the AR rows exist, and it is this value the Confirmed check
		// above reads.
		sql = "update " + headerfilename + " set xstatusar = 'Confirmed' where";
		sql += " " + trntype + " = '" + trnnum + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");
		
		return "";
	}
	
	public void insertARHeader(String[] datarow, String ordernum, String date,
			int sign, double totamt, String wh, String sp) {
		String s = "";
		// The date is cut to its first 10 characters before conversion.
		date = date.substring(0, 10);
		sa = new String[21];
		sa[0] = "buffer arhed";
		sa[1] = "set arhed.xvoucher=\"" + ordernum + "\"";
		sa[2] = "set arhed.xdate=\"" + zabTools.getDate(date) + "\"";
		// datarow follows TransfertoARSingle's select: 0 xcus, 1 xref, 2 xcur, 3 xexch, 5
		// xvatrate, 6 xait; the percentages, not the computed amounts, are stored.
		sa[3] = "set arhed.xcus=\"" + datarow[0] + "\"";
		sa[5] = "set arhed.xref=\"" + datarow[1] + "\"";
		sa[6] = "set arhed.xcur=\"" + datarow[2] + "\"";
		sa[7] = "set arhed.xexch=" + zabTools.getDouble(datarow[3]);
		sa[8] = "set arhed.xprime=" + totamt;
		// Base amounts are the total times xexch, so 1110 at 1.5 gives 1665, and the balance
		// fields start equal to the amounts.
		sa[9] = "set arhed.xbase=" + (totamt * zabTools.getDouble(datarow[3]));
		sa[10] = "set arhed.xbalprime=" + totamt;
		sa[11] = "set arhed.xbalbase=" + (totamt * zabTools.getDouble(datarow[3]));
		sa[12] = "set arhed.xnote=\"Transfer from OP\"";
		sa[13] = "set arhed.xstatusjv=\"Open\"";
		sa[14] = "set arhed.xsign=" + sign;
		sa[15] = "set arhed.zauserid=\"" + zabinfo.ses.getAttribute("email")+ "\"";
		sa[16] = "set arhed.xvatrate=" + zabTools.getDouble(datarow[5]);
		sa[17] = "set arhed.xait=" + zabTools.getDouble(datarow[6]);
		sa[18] = "set arhed.xwh=\"" + wh + "\"";
		sa[19] = "set arhed.xsp=\"" + sp + "\"";
		sa[20] = "insert arhed";
		s = zabDisplay.process(sa, field, zabinfo, form);
	}
	
	public void insertARtrn(String voucher, int row, String acc, double prime) {
		sa = new String[10];
		sa[0] = "buffer artrn";
		sa[1] = "set artrn.xvoucher=\"" + voucher + "\"";
		sa[2] = "set artrn.xrow=\"" + row + "\"";
		sa[3] = "set artrn.xacc=\"" + acc + "\"";
		// Exchange is fixed at 1 and xbase equals xprime, so the passed amount fills both; each
		// row is stamped with the current time in ztime.
		sa[4] = "set artrn.xexch=" + 1;
		sa[5] = "set artrn.xprime=" + prime;
		sa[6] = "set artrn.xbase=" + prime;
		sa[7] = "set artrn.zauserid=\"" + zabinfo.ses.getAttribute("email")	+ "\"";
		sa[8] = "set artrn.ztime=\"" + new java.sql.Timestamp(System.currentTimeMillis()) + "\"";
		sa[9] = "insert artrn";
		s = zabDisplay.process(sa, field, zabinfo, form);
	}
	
	public void insertDetail(String detailfilename, String[] datarow,
			String item, String wh, String sp, int year, int per, double percent,
			int row) {
		sa = new String[12];
		// datarow is xqtyprd, xunit, xdesc from Compute's select, and the table and column names
		// are built from detailfilename.
		sa[0] = "buffer " + detailfilename;
		sa[3] = "set " + detailfilename + ".xwh=" + '"' + wh + '"';
		sa[4] = "set " + detailfilename + ".xsp=" + '"' + sp + '"';
		sa[5] = "set " + detailfilename + ".xrow=" + row;
		sa[6] = "set " + detailfilename + ".xitem=" + '"' + item + '"';
		sa[7] = "set " + detailfilename + ".xdesc=" + '"' + datarow[2] + '"';
		sa[8] = "set " + detailfilename + ".xqtyprd="+ zabTools.getDouble(datarow[0]);
		sa[9] = "set " + detailfilename + ".xqtyalc="+zabTools.round((percent * zabTools.getDouble(datarow[0])),2);
		sa[10] = "set " + detailfilename + ".xunit=" + '"' + datarow[1] + '"';
		sa[11] = "insert " + detailfilename;
		s = zabDisplay.process(sa, field, zabinfo, form);
	}
	
	public String CreateDO(){
		String ordernum = (zabDisplay.getField("xordernum", form.objects)).value;
		// A new number with prefix DO-- is drawn before the header is built, and the order is
		// marked 'DO Created' before its rows are copied.
		String dornum = zabinfo.getTrn(id, "DO Number", "DO--", 10);
		double qtyord = 0.0, qtydel = 0.0, curqtydel = 0.0, qtydoc = 0.0, doqty = 0.0;

		insertDOheader(ordernum, dornum);
		
		sql = "update opordheader set xstatusord='DO Created' where xordernum='" + ordernum + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");

		sql = "select xrow from oporddetail where xordernum = '" + ordernum	+ "'";
		datarow = zabinfo.getSqlValues(sql);
		if (datarow != null) {
			for (int i = 0; i < datarow.length; i++) {
				sql = "select xitem,xunit,xqtyord,xqtydel,xrate,xlineamt,xdesc from oporddetail where ";
				sql += "xordernum = '" + ordernum + "' and xrow = '"+ datarow[i] + "'";
				result = zabinfo.getSqlRow(sql);
				if (result != null) {
					qtyord = zabTools.getDouble(result[2]);
					qtydel = zabTools.getDouble(result[3]);
				}
				
				// Only the undelivered remainder goes on the DO: 10 ordered with 4 delivered gives
				// a line of 6, and a remainder of 0 or less adds no line.
				doqty = qtyord- qtydel;
				if (doqty > 0)
					insertDOdetail(dornum, zabTools.getInt(datarow[i]),	result, doqty, ordernum);
				// xqtydel is then set to the ordered quantity for every row, so a later CreateDO
				// on this order finds no remainder.
				zabinfo.executeSql("update oporddetail set xqtydel='"+ qtyord+ "' where xordernum='" + ordernum+ "' and xrow='" + datarow[i] + "'");
			}

		}

		return "<font color=white size=5>DO Number " + dornum+ " Created</font>";
	}
	
	public String CreateMobileDetail(){
		// Reads the opmobdoheader row for the form's xdornum, splits its xdoc on ';' and prints
		// each piece to standard error; nothing is written and the result is empty, and without a
		// header row the locals keep their defaults.
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		String cus ="",sp="",doc="";
		String dornum = (zabDisplay.getField("xdornum", form.objects)).value;
		System.err.println(dornum);
		sql = "select xdate,xcus,xsp,xdoc from opmobdoheader where xdornum='"+dornum+"'";
		datarow = zabinfo.getSqlRow(sql);
		if(datarow != null){
			today = zabTools.getDate(datarow[0].substring(0, 10));
			cus = datarow[1];
			sp = datarow[2];
			doc = datarow[3];
		}
		String[] itemqty = zabTools.parse(doc,";");
		for(int i=0;i<itemqty.length;i++){
			System.err.println(itemqty[i]);
		}
		return "";
	}
	
	public void insertDOheader(String ordernum, String dornum) {
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// Today is rebuilt from its yyyy-mm-dd string form, and year and period come from
		// characters 0-3 and 5-6 of that string.
		today = zabTools.getDate((today+"").substring(0, 10));
		int year = zabTools.getInt((today+"").substring(0,4));
		int per = zabTools.getInt((today+"").substring(5,7));
		sql = "select xcus,xref,xcur,xexch,xwh,xorg,xtotamt,xdelivery from opordheader where ";
		sql += " xordernum = '" + ordernum + "'";
		datarow = zabinfo.getSqlRow(sql);
		// When the order header is missing, no DO header is inserted, yet CreateDO still marks the
		// order and copies its rows.
		if (datarow != null) {
			sa = new String[17];
			// datarow order: 0 xcus, 1 xref, 2 xcur, 3 xexch, 4 xwh, 5 xorg, 6 xtotamt, 7
			// xdelivery; both xstatusord and xstatusar start as Open.
			sa[0] = "buffer opdoheader";
			sa[1] = "set opdoheader.xdornum=" + '"' + dornum + '"';
			sa[2] = "set opdoheader.xdate=" + '"' + today + '"';
			sa[3] = "set opdoheader.xcus=" + '"' + datarow[0] + '"';
			sa[4] = "set opdoheader.xorg=" + '"' + datarow[5] + '"';
			sa[5] = "set opdoheader.xstatusord=\"Open\"";
			sa[6] = "set opdoheader.xcur=" + '"' + datarow[2] + '"';
			sa[7] = "set opdoheader.xexch=" + zabTools.getDouble(datarow[3]);
			sa[8] = "set opdoheader.xwh=" + '"' + datarow[4] + '"';
			sa[9] = "set opdoheader.xordernum=" + '"' + ordernum + '"';
			sa[10] = "set opdoheader.xref=" + '"' + datarow[1] + '"';
			sa[11] = "set opdoheader.xtotamt="+ zabTools.getDouble(datarow[6]);
			sa[12] = "set opdoheader.xdelivery=\"" + datarow[7] + '"';
			sa[13] = "set opdoheader.xstatusar=\"Open\"";
			sa[14] = "set opdoheader.xyear="+year;
			sa[15] = "set opdoheader.xper="+per;
			sa[16] = "insert opdoheader";
			s = zabDisplay.process(sa, field, zabinfo, form);
		}
	}
	
	public void insertDOdetail(String dornum, int orderrow, String[] result,
			double doqty, String ordernum) {
		sa = new String[12];
		sa[0] = "buffer opdodetail";
		sa[1] = "set opdodetail.xdornum=" + '"' + dornum + '"';
		// The DO row reuses the order's row number, and result follows CreateDO's select: 0 xitem,
		// 1 xunit, 4 xrate, 6 xdesc.
		sa[2] = "set opdodetail.xrow=" + orderrow;
		sa[3] = "set opdodetail.xitem=\"" + result[0] + '"';
		sa[4] = "set opdodetail.xunit=\"" + result[1] + '"';
		sa[5] = "set opdodetail.xqtyord=" + doqty;
		sa[6] = "set opdodetail.xordernum=" + '"' + ordernum + '"';
		sa[7] = "set opdodetail.xrate=" + zabTools.getDouble(result[4]);
		// The line amount is the DO quantity times the order rate, so 6 at 12 gives 72.
		sa[8] = "set opdodetail.xlineamt="+ (doqty * zabTools.getDouble(result[4]));
		sa[9] = "set opdodetail.zauserid=\"" + zabinfo.ses.getAttribute("email")+ '"';
		sa[10] = "set opdodetail.xdesc=\"" + result[6] + '"';
		sa[11] = "insert opdodetail";
		s = zabDisplay.process(sa, field, zabinfo, form);
	}
	
	public String ValidateAfterDetailDO(String content) {
		sa = zabTools.parse(content, ",");
		// Content names the fields holding the DO number and row; rate and quantity come from the
		// form, and the VAT and AIT percentages from the DO header.
		String dornum = zabinfo.get(sa[0]);
		String dorrow = zabinfo.get(sa[1]);
		String status = "";
		double rate = zabTools.getDouble((zabDisplay.getField("xrate",form.objects)).value);
		double qty = zabTools.getDouble((zabDisplay.getField("xqtyord", form.objects)).value);
		double vatrate = zabTools.getDouble(zabinfo.getLookupValue(	"opdoheader.xvatrate(xdornum = '" + dornum + "')") + "");
		double ait = zabTools.getDouble(zabinfo.getLookupValue("opdoheader.xait(xdornum = '" + dornum + "')") + "");
		double totamt = 0.0;

		// The edited line is written first so that the sum below includes it.
		sql = "update opdodetail set xlineamt = " + qty * rate + " where";
		sql += " xdornum = '" + dornum + "' and xrow = '" + dorrow + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");

		sql = "select sum(xlineamt) from opdodetail where xdornum='" + dornum + "'";
		result = zabinfo.getSqlValues(sql);

		totamt = zabTools.getDouble(zabTools.round(result[0], 2));
		// Example: lines totalling 500 with 15 VAT and 3 AIT store 75 and 15 as xvatamt and
		// aitamt.
		vatrate = zabTools.getDouble(zabTools.round((totamt * vatrate) / 100, 2));
		ait = zabTools.getDouble(zabTools.round((totamt * ait) / 100, 2));
		
		sql = "update opdoheader set xtotamt = " + totamt + ",xvatamt=" + vatrate + ",aitamt=" + ait+ " where";
		sql += " xdornum = '" + dornum + "'";
		zabinfo.executeSql(sql);
		
		return "";
	}
	
	
	
}
