/*
 * Handles sign-in and sign-up for a web application through JDBC queries on user, role and
 * business tables, keeping the results in the HTTP session. checkUser reads the email, password
 * and business id from the request and stores them in the session, then branches on the submitted
 * command and on whether a business id was given. When sign-up without a business returns
 * "newUser", newUser renders a registration form whose "Add User" submission routes to addUser.
 * addUser reads the email and password back from the session attributes that checkUser stored, so
 * checkUser must run first in the same session. Text from the user that goes into HTML messages or
 * form values passes through htmlEncode.
 */
package elrezo.zab;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Holds only static methods that take the per-request zabInfo context, which supplies the request,
 * session, connection and servlet path used throughout.
 */
public class zabStaticScreen implements Serializable {

	/**
	 * Test login and password and if they pass
	 * - set attribute "access" with privileges
	 * - read the last login date
	 * - set user date format and user role if any
	 * For "Sign Up" either the user is added to the selected business or
	 * "newUser" is returned when no business is selected.
	 */

	public static String checkUser(zabInfo zabinfo) {
		// The command comes through zabinfo.getParameter, while the credentials below are read
		// straight from the raw request.
		String command = zabinfo.getParameter("command");
		if (command == null)
			command = "";
		String email = zabinfo.req.getParameter("email");
		String password = zabinfo.req.getParameter("password");
		String zid = zabinfo.req.getParameter("id");
		// These session values are written before any check, so a failed attempt still leaves them
		// in the session; only "id" is removed again at the end.
		zabinfo.ses.setAttribute("email", email);
		zabinfo.ses.setAttribute("password", password);
		zabinfo.ses.setAttribute("id", zid);
		ResultSet rs = null;
		String strRet = "false";
		String sql;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		// Concatenating with an empty string turns a missing attribute into the text "null", which
		// is then mapped to the empty string, so an absent id takes the no-business branches.
		String id = "" + zabinfo.ses.getAttribute("id");
		if (id.equals("null"))
			id = "";
		if (!id.equals("")) {
			if (command.equals("Log In")) { // existing user operation
				// Read xaccess of the user's role from xroles (RBAC setup)
				// and keep it as "accessrole".
				sql = "select xaccess from xroles where xrole in (select xrole from xusers where zemail = ?"
						+ " and xpassword = ?" + " and zid = ? and zactive='1') and xrole<>''";
				try {
					pstmt = zabinfo.con.prepareStatement(sql);
					pstmt.setString(1, email);
					pstmt.setString(2, password);
					pstmt.setInt(3, zabTools.getInt(id));
					rs = pstmt.executeQuery();
					if (rs.next()) {
						String tmpStr = rs.getString("xaccess");
						if (tmpStr == null) {
							tmpStr = "";
						}
						zabinfo.ses.setAttribute("accessrole", tmpStr);
						zabinfo.ses.setAttribute("id", id);
						strRet = "true";
					}
				} catch (SQLException esql) {
					zabinfo.setParameter("message", esql.getMessage());
				} catch (Exception e) {
					zabinfo.setParameter("message", e.getMessage());
				} finally {
					try {
						if (stmt != null) {
							stmt.close();
						}
						if (pstmt != null)
							pstmt.close();
					} catch (SQLException esql) {
						zabinfo.setParameter("message", esql.getMessage());
					}
				}

				// ... get privileges no matter what
				sql = "select xaccess,xdformat,xdsep,xlastlogdate,xwh,xrole"
						+ " from xusers where zemail = ?" + " and xpassword = ? and zactive='1'"
						+ " and zid = ?";

				try {
					pstmt = zabinfo.con.prepareStatement(sql);
					pstmt.setString(1, email);
					pstmt.setString(2, password);
					pstmt.setInt(3, zabTools.getInt(id));
					rs = pstmt.executeQuery();

					if (rs.next()) {
						String tmpStr;
						tmpStr = rs.getString("xaccess");
						if (tmpStr == null) {
							tmpStr = "";
						}
						zabinfo.ses.setAttribute("access", tmpStr);
						tmpStr = rs.getString("xdformat");
						if (tmpStr == null)
							tmpStr = "";
						zabinfo.ses.setAttribute("dformat", tmpStr);
						// Falls back to "-" both when the column is SQL NULL and when it holds the
						// literal text "null" in any case.
						tmpStr = rs.getString("xdsep");
						if (tmpStr == null)
							tmpStr = "-";
						if (tmpStr.equalsIgnoreCase("null")) {
							tmpStr = "-";
						}
						zabinfo.ses.setAttribute("dsep", tmpStr);
						tmpStr = rs.getString("xlastlogdate");
						if (tmpStr == null)
							tmpStr = "";
						// Assigned through the class name, so lastlogdate is a static field shared
						// by every request and is not kept in the session.
						zabInfo.lastlogdate = tmpStr;

						tmpStr = rs.getString("xwh");
						if (tmpStr == null)
							tmpStr = "";
						zabinfo.ses.setAttribute("wh", tmpStr);

						tmpStr = rs.getString("xrole");
						if (tmpStr == null)
							tmpStr = "";
						zabinfo.ses.setAttribute("userrole", tmpStr);
						zabinfo.ses.setAttribute("id", id);
						strRet = "true";
					} else {
						// Only the email is escaped; the surrounding markup is fixed.
						zabinfo.setParameter("message",
								"<span class=err> There is no Account <font color=black>" + htmlEncode(email)
										+ "</font> for the selected business that "
										+ "matches the entered password.</span>");
					}
				} catch (SQLException esql) {
					zabinfo.setParameter("message", esql.getMessage());
					System.err.println(esql.getMessage());
				} catch (Exception e) {
					zabinfo.setParameter("message", e.getMessage());
					System.err.println(e.getMessage());
				} finally {
					try {
						if (stmt != null) {
							stmt.close();
						}
						if (pstmt != null)
							pstmt.close();
					} catch (SQLException esql) {
						zabinfo.setParameter("message", esql.getMessage());
					}
				}

			} // existing user
			else if (command.equals("Sign Up")) { // new user operation
				// Defaults used when the business row is not found, for example if getSqlRow
				// returns null.
				String dformat = "Month-Day-Year";
				String dsep = "-";
				String sqlFormat = "select xdformat,xdsep from zbusiness where zid = " + zabTools.getInt(id);
				String resultRows[] = zabinfo.getSqlRow(sqlFormat);
				if (resultRows != null) {
					// Takes the first two columns positionally, so the select list order
					// (xdformat, then xdsep) must stay in step with these indexes.
					dformat = (resultRows[0]);
					dsep = (resultRows[1]);
				}
				sql = "";
				sql = "insert into xusers (ztime,zid,zemail,xpassword,xaccess,xdformat,xdsep,zactive) ";
				sql += "values (?,?,?,?,?,?,?,'1')";
				try {
					pstmt = zabinfo.con.prepareStatement(sql);
					pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
					pstmt.setInt(2, zabTools.getInt(id));
					pstmt.setString(3, email);
					pstmt.setString(4, password);
					// Every new member of a business starts with access "z", which is also copied
					// into the session below.
					pstmt.setString(5, "z"); // access
					pstmt.setString(6, dformat);
					pstmt.setString(7, dsep);
					int cnt = pstmt.executeUpdate();
					// An insert that affects no rows is reported to the user as an already
					// existing account.
					if (cnt <= 0) {
						zabinfo.setParameter("message", "Account <font color=red>" + htmlEncode(email)
								+ " </font>already exists.");

					} else {
						zabinfo.ses.setAttribute("access", "z");
						zabinfo.ses.setAttribute("dformat", dformat);
						zabinfo.ses.setAttribute("dsep", dsep);
						if (stmt != null)
							stmt.close();
						zabinfo.ses.setAttribute("id", id);
						strRet = "true";
					}

				} catch (SQLException esql) {
					// Any SQLException from the insert gets the same "already exists" message, so
					// other database errors are hidden behind it.
					zabinfo.setParameter("message", "Account <font color=red>" + htmlEncode(email)
							+ " </font>already exists.");
				} catch (Exception e) {
					zabinfo.setParameter("message", e.getMessage());
				} finally {
					try {
						if (stmt != null) {
							stmt.close();
						}
						if (pstmt != null)
							pstmt.close();
					} catch (SQLException esql) {
						zabinfo.setParameter("message", esql.getMessage());
					}
				}
			} // new user
		} else if (command.equals("Log In")) { // existing user no business set
			// Without a business id the query ignores zid, so when the email and password match
			// rows in several businesses, the first row returned supplies the settings. This path
			// does not put an id into the session.
			sql = "select xaccess,xdformat,xdsep,xlastlogdate,xwh,xrole"
					+ " from xusers where zemail = ?"
					+ " and xpassword = ? and zactive='1'";
			try {

				pstmt = zabinfo.con.prepareStatement(sql);
				pstmt.setString(1, email);
				pstmt.setString(2, password);
				rs = pstmt.executeQuery();

				if (rs.next()) {
					String tmpStr;
					tmpStr = rs.getString("xaccess");
					if (tmpStr == null) {
						tmpStr = "";
					}
					zabinfo.ses.setAttribute("access", tmpStr);
					tmpStr = rs.getString("xdformat");
					if (tmpStr == null)
						tmpStr = "";
					zabinfo.ses.setAttribute("dformat", tmpStr);
					tmpStr = rs.getString("xdsep");
					if (tmpStr == null)
						tmpStr = "-";
					if (tmpStr.equalsIgnoreCase("null")) {
						tmpStr = "-";
					}
					zabinfo.ses.setAttribute("dsep", tmpStr);
					tmpStr = rs.getString("xlastlogdate");
					if (tmpStr == null)
						tmpStr = "";
					zabInfo.lastlogdate = tmpStr;
					tmpStr = rs.getString("xwh");
					if (tmpStr == null)
						tmpStr = "";
					zabinfo.ses.setAttribute("wh", tmpStr);
					tmpStr = rs.getString("xrole");
					if (tmpStr == null)
						tmpStr = "";
					zabinfo.ses.setAttribute("userrole", tmpStr);

					strRet = "true";
					// Updates every xusers row with this email, whatever its business, to the
					// current time in Timestamp text form (yyyy-mm-dd hh:mm:ss.f). Single quotes
					// in the email are doubled, so O'Neil becomes O''Neil inside the literal.
					sql = "update xusers set xlastlogdate='" + new Timestamp(System.currentTimeMillis())
							+ "' where zemail='" + email.replace("'", "''") + "'";
					zabinfo.executeSql(sql, "");

				} else {
					zabinfo.setParameter("message", "There is no Account <font color=red>" + htmlEncode(email)
							+ " </font>that matches the entered password.");
				}

			} catch (SQLException esql) {
				zabinfo.setParameter("message", esql.getMessage());
			} catch (Exception e) {
				zabinfo.setParameter("message", e.getMessage());
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
					if (pstmt != null)
						pstmt.close();
				} catch (SQLException esql) {
					zabinfo.setParameter("message", esql.getMessage());
				}
			}

		}
		// existing user no business set
		else if (command.equals("Sign Up")) { // new user no business set
			// Checks zusers instead of xusers, so an account counts as existing once it has a
			// zusers row, whatever its business membership.
			sql = "select * from zusers" + " where zemail = ?";
			try {
				pstmt = zabinfo.con.prepareStatement(sql);
				pstmt.setString(1, email);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					zabinfo.setParameter("message", "Account <font color=red>" + htmlEncode(email)
							+ " </font>already exists.");

				} else {
					// Leaves the id in the session; the caller uses this value to show the
					// registration form instead of logging in.
					strRet = "newUser";
				}

			} catch (SQLException esql) {
				zabinfo.setParameter("message", esql.getMessage());
			} catch (Exception e) {
				zabinfo.setParameter("message", e.getMessage());
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
					if (pstmt != null)
						pstmt.close();
				} catch (SQLException esql) {
					zabinfo.setParameter("message", esql.getMessage());
				}
			}

		} // new user no business set

		// the business id stays in the session only for a user let in to it
		if (strRet.equals("false"))
			zabinfo.ses.removeAttribute("id");
		return strRet;
	} // checkUser

	public static String newUser(zabInfo zabinfo) {
		// The same screen both renders the form and, on its own submission, performs the insert.
		String command = zabinfo.getParameter("command");
		if (command == null)
			command = "";
		if (command.equals("Add User"))
			return addUser(zabinfo);

		String strRet = "";
		strRet += "<FORM ACTION=\"" + zabinfo.servlet + "\" METHOD=POST>";
		// The hidden screen value routes the posted form back to this screen, where the "Add User"
		// command sends it to addUser.
		strRet += "<INPUT class=p name=screen type=hidden value=\"*newuser\">";

		String select = zabinfo.getParameter("select");
		// Echoes the incoming select value escaped, so quotes in it cannot break out of the
		// attribute.
		strRet += "<INPUT class=p name=select type=hidden value=\"" + htmlEncode(select) + "\">";
		strRet += user(zabinfo);
		strRet += "<P>";
		strRet += "<INPUT  class=button NAME=command TYPE=SUBMIT VALUE=\"Add User\"> ";
		strRet += "<INPUT  class=button NAME=command TYPE=RESET VALUE=\"Reset\"></strong>";
		strRet += "</FORM>";
		strRet += "</center>";

		return strRet;

	} // newUser

	public static String getPassword(zabInfo zabinfo) {
		// Builds a single-field form; the submit button sends the command "Submit Password" with
		// the entered password.
		String strRet = "";
		strRet += "<center>";
		strRet += "<FORM  ACTION=\"" + zabinfo.servlet
				+ "\" METHOD=POST name=\"login\">";
		// Opening table markup and cell fragments come from zabConf, so the layout follows the
		// shared configuration.
		strRet += zabConf.table;
		strRet += "<TR>" + zabConf.tdr + "<SPAN class=lh>Password</SPAN></TD>"
				+ zabConf.tdl + "<INPUT class=p NAME="
				+ "password TYPE=PASSWORD SIZE=10 value=></TD></TR>";
		strRet += "</TABLE>";
		strRet += "<P>";
		strRet += "<INPUT  class=p NAME=command TYPE=SUBMIT VALUE=\"Submit Password\">";
		strRet += "</FORM>";
		strRet += "</center>";

		return strRet;

	}

	public static String addUser1(zabInfo zabinfo) {
		String ret = "";
		String sql = "Insert into zusers (";
		// The column list and the values list both come from the "users" key, so the order of
		// columns must match the order of values produced by req2Values.
		sql += columns("users") + ", ";

		sql += "zemail, xpassword, ztime, zref) values (";
		// The returned text is followed directly by the email literal, so for the statement to
		// parse it has to end with a separator.
		sql += zabTools.req2Values(zabinfo.req, columns("users"));
		sql += "'" + zabTools.unQuote("" + zabinfo.ses.getAttribute("email")) + "',";
		sql += "'" + zabTools.unQuote("" + zabinfo.ses.getAttribute("password")) + "',";
		sql += "'" + new Timestamp(System.currentTimeMillis()) + "',";
		sql += "'" + zabTools.unQuote("" + zabinfo.ses.getAttribute("ref")) + "')";

		Statement stmt = null;
		try {
			stmt = zabinfo.con.createStatement();
			int cnt = stmt.executeUpdate(sql);
			if (cnt <= 0) {
				zabDisplay.handleError(zabinfo, "Return Code = " + cnt);
			} else {
				// Resets the command before selectBusiness builds its output, so that step does
				// not see "Add User" again.
				zabinfo.setParameter("command", "");
				ret += selectBusiness(zabinfo);
			}
			// Closing here and again in finally is harmless, because close on an already closed
			// JDBC statement does nothing.
			stmt.close();
		} catch (SQLException esql) {
			zabDisplay.handleError(zabinfo, sql + "<P>" + esql.getMessage());
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException esql) {
				zabDisplay.handleError(zabinfo, esql.getMessage());
			}
		}
		return ret;
	}

	public static String addUser(zabInfo zabinfo) {
		String ret = "";
		String sql = "Insert into zusers (";
		sql += "xfirst, xmiddle, xlast, xsalute, xorg, xtitle, ";
		sql += "xadd1, xadd2, xcity, xstate, xzip, xcountry, ";
		sql += "xphone, xfax, ";

		sql += "zemail, xpassword, ztime, zref) values (";
		// Eighteen placeholders: fourteen request fields in the order of the column list, then
		// email, password, time and ref.
		sql += "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement pstmt = null;
		try {
			pstmt = zabinfo.con.prepareStatement(sql);

			pstmt.setString(1, zabinfo.req.getParameter("xfirst"));
			pstmt.setString(2, zabinfo.req.getParameter("xmiddle"));
			pstmt.setString(3, zabinfo.req.getParameter("xlast"));
			pstmt.setString(4, zabinfo.req.getParameter("xsalute"));
			pstmt.setString(5, zabinfo.req.getParameter("xorg"));
			pstmt.setString(6, zabinfo.req.getParameter("xtitle"));

			pstmt.setString(7, zabinfo.req.getParameter("xadd1"));
			pstmt.setString(8, zabinfo.req.getParameter("xadd2"));
			pstmt.setString(9, zabinfo.req.getParameter("xcity"));
			pstmt.setString(10, zabinfo.req.getParameter("xstate"));
			pstmt.setString(11, zabinfo.req.getParameter("xzip"));
			pstmt.setString(12, zabinfo.req.getParameter("xcountry"));

			pstmt.setString(13, zabinfo.req.getParameter("xphone"));
			pstmt.setString(14, zabinfo.req.getParameter("xfax"));

			// Email and password come from the session that checkUser filled; a missing attribute
			// becomes the text "null" through the string concatenation.
			pstmt.setString(15, zabTools.unQuote("" + zabinfo.ses.getAttribute("email")));
			pstmt.setString(16, zabTools.unQuote("" + zabinfo.ses.getAttribute("password")));
			pstmt.setTimestamp(17, new Timestamp(System.currentTimeMillis()));
			// The ref attribute is read from the session, where other code is expected to have set
			// it; here it is never written.
			pstmt.setString(18, zabTools.unQuote("" + zabinfo.ses.getAttribute("ref")));

			int cnt = pstmt.executeUpdate();
			// On failure only an error is reported and the empty string is returned, so the caller
			// renders no business selection.
			if (cnt <= 0) {
				zabDisplay.handleError(zabinfo, "Return Code = " + cnt);
			} else {
				zabinfo.setParameter("command", "");
				ret += selectBusiness(zabinfo);
			}
			pstmt.close();
		} catch (SQLException esql) {
			zabDisplay.handleError(zabinfo, sql + "<P>" + esql.getMessage());
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException esql) {
				zabDisplay.handleError(zabinfo, esql.getMessage());
			}
		}
		return ret;
	}

	private static String htmlEncode(String s) {
		// String.valueOf turns null into the text "null", so a null input never throws. Example:
		// a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			// Escaping the single quote as well keeps the result safe inside single-quoted
			// attribute values too.
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void jbInit() throws Exception {

	}

}
