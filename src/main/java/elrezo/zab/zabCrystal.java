/*
 * Runs one report per request. The report name, title, parameter types and parameter names come
 * from the request, or from the session when the request omits them, where session keys are
 * prefixed with the report name. When the request names a stored procedure, it is first called
 * through a select built from the prompt values, and the report is not run if that call fails.
 * Next, a run counter may be incremented in a named table. Then the report is opened read-only,
 * one discrete parameter is set per prompt, and the view type chooses an export, a server print or
 * the page viewer. An audit row is written last if the request asks for one.
 */
package elrezo.zab;

import com.crystaldecisions.report.web.viewer.CrPrintMode;
import com.crystaldecisions.report.web.viewer.CrystalReportViewer;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.document.OpenReportOptions;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class zabCrystal extends HttpServlet {
	/**
	 * A single default factory shared by all instances; it supplies the page context whose writer
	 * receives every message this servlet prints.
	 */
	private static final JspFactory jspFactory = JspFactory.getDefaultFactory();
	/**
	 * Passed to zabInfo.GetPool as this servlet's name when the pool is requested.
	 */
	String thisName = "zabcrystal";
	/**
	 * Null until init runs; every database block below borrows a connection from it and hands it
	 * back with releaseConnection in its finally block.
	 */
	JDBCpool pool = null;
	String auditurl = "";

	// The init() method for the servlet is invoked when the servlet is first
	// loaded into memory
	public void init(ServletConfig config) throws ServletException {
		// Overriding init(ServletConfig) requires this call, otherwise getServletConfig and the
		// servlet context would be unavailable to later code.
		super.init(config);
		zabInfo.LoadGlobal();
		// The pool is fetched once here and shared by all request threads.
		pool = zabInfo.GetPool(this, thisName);

	}

	// Returns the numeric prompt value as an SQL literal: "null" for a missing
	// value, an empty value as it is, and null if the value is not a number
	private static String numericLiteral(String value) {
		if (value == null)
			return "null";
		// A blank value such as "  " is returned untouched, not checked as a number, so it reaches
		// the SQL text as it is.
		if (value.trim().isEmpty())
			return value;
		try {
			// The value is trimmed because BigDecimal rejects surrounding spaces, and
			// toPlainString avoids exponent form. For example " 1e3 " becomes "1000", so only
			// digits, a sign and a point are returned.
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// Returns true if the value is a plain, optionally qualified SQL name
	private static boolean isIdentifier(String value) {
		// "calc_total" and "dbo.calc_total" match, while "calc(1)", "a;b", "1abc" and the empty
		// string do not. Names that pass are concatenated directly into SQL.
		return value != null && value.matches("[A-Za-z_][A-Za-z0-9_$]*(\\.[A-Za-z_][A-Za-z0-9_$]*)*");
	}

	// Returns true if the value can be read as an int
	private static boolean isInteger(String value) {
		try {
			// parseInt also throws NumberFormatException for null and for values beyond the int
			// range, such as "3000000000", so these return false.
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// Returns true if the path contains a ".." segment
	private static boolean hasParentSegment(String path) {
		// Both slash kinds are split on, and each segment is trimmed. So "a/../b" and "a\ .. \b"
		// return true, while "..." and "a..b" return false. The caller guards against null.
		for (String segment : path.split("[/\\\\]")) {
			if (segment.trim().equals(".."))
				return true;
		}
		return false;
	}

	// GET requests are handled the same way as POST requests
	public void doGet(HttpServletRequest request, HttpServletResponse responseObj)
			throws ServletException, IOException {
		doPost(request, responseObj);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse responseObj)
			throws ServletException, IOException {

		// initialize standard operating variables
		HttpSession session = null;
		PageContext pageContextRef = null;
		JspWriter out = null;

		JspWriter jspWriter = null;
		// The page context is created with a session and an 8 KB auto-flushing buffer.
		PageContext pageContext = jspFactory.getPageContext(this, request, responseObj, null, true, 8 * 1024, true);
		pageContextRef = pageContext;
		ServletContext application = pageContext.getServletContext();
		ServletConfig config = pageContext.getServletConfig();
		session = pageContext.getSession();
		out = pageContext.getOut();
		jspWriter = out;
		out.write(0x0d);
		out.write(0x0a);
		responseObj.setContentType("text/html");
		responseObj.setHeader("Cache-Control", "no-cache");

		// Declare common variables for reporting
		Integer intValue = 0;
		String stringValue = "";
		BigDecimal numberValue = new BigDecimal("0.00");
		String auditurl = "";

		session = request.getSession(true);
		String getreportviewtype = "";
		if (request.getParameter("getreportviewtype") != null) {
			getreportviewtype = request.getParameter("getreportviewtype");
		} else {
			getreportviewtype = "";
		}
		// get the parameter size, the report name and the parameter arrays;
		// values missing from the request are taken from the session
		// parameter array which is in the data type format,
		// parameter array which is for the parameter name

		int paramSize = zabTools.getInt(request.getParameter("paramsize"));
		String reportName = "";
		String requestedReport = request.getParameter("reportname");
		// A name containing a ".." segment, such as "../x", is refused before anything is stored
		// in the session.
		if (requestedReport != null && hasParentSegment(requestedReport)) {
			out.println("Invalid report name.");
			out.flush();
			return;
		}
		if (request.getParameter("reportname") != null) {
			// The name is stored with ".rpt" already appended. A later request without reportname,
			// such as a viewer page request, reuses it as it is.
			reportName = request.getParameter("reportname") + ".rpt";
			session.setAttribute("reportname", reportName);
		} else {
			reportName = (String) session.getAttribute("reportname");
		}

		String reportTitle = "";
		if (request.getParameter("reporttitle") != null) {
			reportTitle = request.getParameter("reporttitle");
			session.setAttribute("reporttitle", reportTitle);
		} else {
			reportTitle = (String) session.getAttribute("reporttitle");
		}
		if (reportTitle == null)
			reportTitle = "";
		// the audit setting and the stored procedure come with each request
		String reportaudit = "";
		String reportsp = "";
		// reportaudit and reportsp are not kept in the session, so a request lacking them skips
		// the audit row and the procedure call.
		if (request.getParameter("reportaudit") != null) {
			reportaudit = request.getParameter("reportaudit");
		}

		String[] paramType = null;
		if (request.getParameter("datatypes") != null) {
			paramType = zabTools.parse(request.getParameter("datatypes"), "~");
			// Types are stored under the report name, for example "sales.rptdatatypes", so each
			// report keeps its own list across requests.
			session.setAttribute(reportName + "datatypes", request.getParameter("datatypes"));
		} else {
			paramType = zabTools.parse((String) session.getAttribute(reportName + "datatypes"), "~");
		}

		String[] paramNames = null;
		if (request.getParameter("parameternames") != null) {
			paramNames = zabTools.parse(request.getParameter("parameternames"), "~");
			session.setAttribute(reportName + "parameternames", request.getParameter("parameternames"));
		} else {
			paramNames = zabTools.parse((String) session.getAttribute(reportName + "parameternames"), "~");
		}
		// check if there is a stored procedure and execute it

		String spparams = "";
		String datevalue = "";
		String rptRemIP = "";
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		if (request.getParameter("rptRemIP") != null) {
			rptRemIP = request.getParameter("rptRemIP");

		}

		if (rptRemIP == null)
			rptRemIP = "";

		if (request.getParameter("reportsp") != null) {
			reportsp = request.getParameter("reportsp");
		}
		// A missing or empty reportsp fails this check, and the whole procedure block is skipped.
		if (isIdentifier(reportsp)) {

			// assemble stored procedure call string
			String year = "";
			String per = "";
			String day = "";
			String number = "";
			boolean numbersValid = true;
			int i = 0;

			// Each prompt is encoded by its type and followed by a comma. For types "st~in~ch"
			// with prompts "O'Neil" and "12" and the box checked, the result is 'O''Neil',12,1,
			// with the trailing comma dropped below.
			for (i = 0; i < paramSize; i++) {
				if (paramType[i].equals("st")) {
					// An "st" parameter counts as a date when its name starts with "@" and
					// contains "date" further on. Its prompt must then be at least ten characters
					// in dd/mm/yyyy form, or substring throws.
					if (paramNames[i].indexOf("@") == 0 && paramNames[i].indexOf("date") > 0) {
						datevalue = request.getParameter("prompt" + i);
						year = datevalue.substring(6, 10);
						per = datevalue.substring(3, 5);
						day = datevalue.substring(0, 2);
						datevalue = year + "-" + per + "-" + day;
						spparams = spparams + "'" + datevalue.replace("'", "''") + "',";
					} else {
						// String.valueOf turns a missing prompt into the text null, which is then
						// quoted as 'null'.
						spparams = spparams + "'"
								+ String.valueOf(request.getParameter("prompt" + i)).replace("'", "''") + "',";
					}
				} else if (paramType[i].equals("in")) {
					// An invalid number only sets the flag here. The query is refused further
					// down, once all parameters have been walked.
					number = numericLiteral(request.getParameter("prompt" + i));
					if (number == null) {
						numbersValid = false;
						number = "";
					}
					spparams = spparams + number + ",";

				} else if (paramType[i].equals("nm")) {

					number = numericLiteral(request.getParameter("prompt" + i));
					if (number == null) {
						numbersValid = false;
						number = "";
					}
					spparams = spparams + number + ",";

				} else if (paramType[i].equals("dt")) {

					datevalue = request.getParameter("prompt" + i);
					year = datevalue.substring(6, 10);
					per = datevalue.substring(3, 5);
					day = datevalue.substring(0, 2);
					datevalue = year + "-" + per + "-" + day;
					spparams = spparams + "'" + datevalue.replace("'", "''") + "',";

				} else if (paramType[i].equals("ch")) {

					// A checkbox is checked when the request carries "prompt" plus the index plus
					// "0". The name is tested only for presence, and its value is ignored.
					if (request.getParameter("prompt" + i + "0") == null) {
						spparams = spparams + "0,";
					} else

					{
						spparams = spparams + "1,";
					}
				}
			}

			// drop the trailing comma, if any parameter was added
			if (spparams.length() > 0) {
				// With no parameters nothing is cut, giving for example "select f()".
				spparams = spparams.substring(0, spparams.length() - 1);
			}
			spparams = "select " + reportsp + "(" + spparams + ")";

			boolean spDone = false;
			try {
				// Throwing inside the try keeps the finally step and the spDone check on the same
				// path as a database failure.
				if (!numbersValid) {
					throw new SQLException("Invalid numeric parameter for " + reportsp);
				}
				con = pool.getConnection();
				stmt = con.createStatement();
				int rcindex = 0;
				String retval = "";

				rs = stmt.executeQuery(spparams);
				while (rs.next() == true) {
					retval = rs.getString(1);
					rcindex = rcindex + 1;
				}
				spDone = true;
			} catch (SQLException esql) {
				System.err.println(esql.getMessage());

			} catch (Exception ex) {
				System.err.println(ex.getMessage());

			} finally {
				try {

					if (stmt != null)
						stmt.close();
					if (rs != null)
						rs.close();
					// The connection is returned to the pool rather than closed, and any exception
					// raised while closing is swallowed.
					if (con != null)
						pool.releaseConnection(con);

				} catch (java.sql.SQLException ex) {
				}

			}
			// Reached only when the procedure call did not complete. The report is then never
			// opened, and no audit row is written.
			if (!spDone) {
				out.println("The report data could not be prepared.");
				out.flush();
				return;
			}
		} // end of stored procedure block

		// This IP address is needed for a secondary printer address.
		String remoteAdd = "";
		// The address is remembered per report. When neither the request nor the session has one,
		// remoteAdd is null, and the "DP" print path below would fail on trim.
		if (request.getParameter("remoteAdd") != null) {
			remoteAdd = request.getParameter("remoteAdd");
			session.setAttribute(reportName + "remoteadd", request.getParameter("remoteAdd"));
		} else {
			remoteAdd = (String) session.getAttribute(reportName + "remoteadd");
		}

		String printerName = request.getParameter("printername");
		String rptCountTable = request.getParameter("rptcounttable");
		String rptCountpKey = request.getParameter("rptcountpkey");
		String rptCountpKeyVal = request.getParameter("rptcountpkeyval");
		int rptCount = 0;
		String sql = "";

		if (rptCountTable == null)
			rptCountTable = "";

		// The counter runs only when the table and key column pass as names and prompt0 is an int.
		// The int is embedded in the SQL, while the key value is bound as a parameter.
		if (rptCountTable.equals("") == false && isIdentifier(rptCountTable) && isIdentifier(rptCountpKey)
				&& isInteger(request.getParameter("prompt0"))) {
			// count how often the report was run for the record given by the
			// table and key; the id is taken from the first prompt
			int zid = Integer.parseInt(request.getParameter("prompt0"));
			// For table "orders", column "ono" and prompt0 "7", this gives "select xrptcount from
			// orders where zid=7 and ono=?".
			sql = "select xrptcount from " + rptCountTable + " where zid=" + zid + " and " + rptCountpKey + "=?";
			try {
				con = pool.getConnection();
				PreparedStatement pstmt = con.prepareStatement(sql);
				// Assigning the prepared statement to stmt lets the shared finally block close it.
				stmt = pstmt;
				pstmt.setString(1, rptCountpKeyVal);
				rs = pstmt.executeQuery();
				// When several rows match, the last row's count is kept. When none match, rptCount
				// stays 0.
				while (rs.next() == true) {
					rptCount = rs.getInt("xrptcount");
				}
			} catch (SQLException esql) {
				System.err.println(esql.getMessage());

			} catch (Exception ex) {
				System.err.println(ex.getMessage());

			} finally {
				try {

					if (stmt != null)
						stmt.close();
					if (rs != null)
						rs.close();
					if (con != null)
						pool.releaseConnection(con);

				} catch (java.sql.SQLException ex) {
				}

			}

			// COALESCE treats a null count as 0, so null becomes 1 and 4 becomes 5. A fresh
			// connection is borrowed for the update.
			sql = "update " + rptCountTable + " set xrptcount=COALESCE(xrptcount,0)+1 where zid=" + zid + " and " + rptCountpKey + "=?";
			try {
				con = pool.getConnection();
				PreparedStatement pstmt = con.prepareStatement(sql);
				stmt = pstmt;
				pstmt.setString(1, rptCountpKeyVal);
				pstmt.executeUpdate();
			} catch (SQLException esql) {
				System.err.println(esql.getMessage());

			} catch (Exception ex) {
				System.err.println(ex.getMessage());

			} finally {
				try {

					if (stmt != null)
						stmt.close();
					if (rs != null)
						rs.close();
					if (con != null)
						pool.releaseConnection(con);

				} catch (java.sql.SQLException ex) {
				}

			}

		}

		// The view type is the prompt just after the last parameter, so a paramsize of 3 reads
		// "prompt3". A non-empty getreportviewtype overrides it.
		String rptViewType = request.getParameter("prompt" + paramSize);
		if (rptViewType == null)
			rptViewType = "";
		if (getreportviewtype.equals("") == false)
			rptViewType = getreportviewtype;

		try {
			ReportClientDocument clientDoc = null;
			if (clientDoc == null) {
				clientDoc = new ReportClientDocument();
				clientDoc.setReportAppServer("inproc:jrc");
				// The report path is the stored reportName, opened read-only.
				clientDoc.open(reportName, OpenReportOptions._openAsReadOnly);

				zabCRViewer.changeDataSource(clientDoc);
				zabCRViewer.logonDataSource(clientDoc);
				// auditurl collects "name=value;" pairs in parameter order, for example
				// "@custid=12;@fromdate=yyyy-mm-dd;".
				auditurl = "";
				for (int i = 0; i < paramSize; i++) {

					switch (paramType[i]) {

					case "in":

						// A missing prompt falls back to the value stored by an earlier request,
						// which may be null. A non-integer prompt makes parseInt throw
						// NumberFormatException, which the ReportSDKExceptionBase handler below
						// does not catch.
						if (request.getParameter("prompt" + i) == null) {
							intValue = (Integer) 0;
							intValue = (Integer) session.getAttribute(reportName + "prompt" + i);
						} else {
							intValue = Integer.parseInt(request.getParameter("prompt" + i));
							// Stored as an Integer because the fallback above casts it back to
							// Integer.
							session.setAttribute(reportName + "prompt" + i, intValue);
						}
						;
						zabCRViewer.addDiscreteParameterValue(clientDoc, "", paramNames[i], intValue);
						auditurl += paramNames[i] + "=" + intValue + ";";

						break;

					case "st": {
						if (request.getParameter("prompt" + i) == null) {
							stringValue = "";
							stringValue = (String) session.getAttribute(reportName + "prompt" + i);
						} else {
							stringValue = request.getParameter("prompt" + i);
							session.setAttribute(reportName + "prompt" + i, stringValue);
						}
						;
						if (paramNames[i].indexOf("@") == 0 && paramNames[i].indexOf("date") > 0) {
							// date parameters are converted from dd/mm/yyyy to
							// yyyy-mm-dd, which is also what gets audited
							String year = stringValue.substring(6, 10);
							String per = stringValue.substring(3, 5);
							String day = stringValue.substring(0, 2);
							stringValue = year + "-" + per + "-" + day;
						}
						zabCRViewer.addDiscreteParameterValue(clientDoc, "", paramNames[i], stringValue);
						auditurl += paramNames[i] + "=" + stringValue + ";";
						break;
					}

					case "nm":

						if (request.getParameter("prompt" + i) == null) {
							numberValue = zabTools.getBigDecimal("0");
							numberValue = zabTools.getBigDecimal((String) session.getAttribute(reportName + "prompt" + i));
						} else {
							numberValue = zabTools.getBigDecimal(request.getParameter("prompt" + i));
							// For "nm" the raw string is stored, matching the String cast on the
							// fallback read.
							session.setAttribute(reportName + "prompt" + i, request.getParameter("prompt" + i));
						}
						;
						zabCRViewer.addDiscreteParameterValue(clientDoc, "", paramNames[i], numberValue);
						auditurl += paramNames[i] + "=" + numberValue + ";";
						break;

					case "ch":
						// Checkbox state is never stored in the session, so a request without the
						// box always sends "0".
						if (request.getParameter("prompt" + i + "0") == null) {
							stringValue = "0";
						} else
						// checkboxes are passed on to the report as 0 or 1
						{
							stringValue = "1";
						}
						;
						zabCRViewer.addDiscreteParameterValue(clientDoc, "", paramNames[i], stringValue);
						auditurl += paramNames[i] + "=" + stringValue + ";";
						break;

					case "dt": {
						if (request.getParameter("prompt" + i) == null) {
							stringValue = "";
							stringValue = (String) session.getAttribute(reportName + "prompt" + i);
						} else {
							stringValue = request.getParameter("prompt" + i);
							session.setAttribute(reportName + "prompt" + i, stringValue);
						}
						;
						// convert dd/mm/yyyy to yyyy-mm-dd
						String year = stringValue.substring(6, 10);
						String per = stringValue.substring(3, 5);
						String day = stringValue.substring(0, 2);
						stringValue = year + "-" + per + "-" + day;
						// an unparsable date leaves the parameter unset
						try {
							java.sql.Date myDate = new java.sql.Date(0);
							myDate = java.sql.Date.valueOf(stringValue);

							zabCRViewer.addDiscreteParameterValue(clientDoc, "", paramNames[i], myDate);
						} catch (java.lang.Exception ex) {
							System.err.println(ex.getMessage());
						}
						auditurl += paramNames[i] + "=" + stringValue + ";";
						break;
					}

					case "spdt": {
						if (request.getParameter("prompt" + i) == null) {
							stringValue = "";
							stringValue = (String) session.getAttribute(reportName + "prompt" + i);
						} else {
							stringValue = request.getParameter("prompt" + i);
							session.setAttribute(reportName + "prompt" + i, stringValue);
						}
						;
						// convert the date to the sql yyyy-mm-dd format and
						// pass it on as a string
						String year = stringValue.substring(6, 10);
						String per = stringValue.substring(3, 5);
						String day = stringValue.substring(0, 2);
						stringValue = year + "-" + per + "-" + day;
						zabCRViewer.addDiscreteParameterValue(clientDoc, "", paramNames[i], stringValue);
						auditurl += paramNames[i] + "=" + stringValue + ";";
						break;
					}
					}
				}
				switch (rptViewType) {
				case "Excel":
					zabCRViewer.exportExcel(clientDoc, responseObj, reportTitle, true);
					break;
				case "CSV":
					zabCRViewer.exportCSV(clientDoc, responseObj, reportTitle, true);
					break;
				case "ExcelDataOnly":
					zabCRViewer.exportExcelDataOnly(clientDoc, responseObj, reportTitle, true);
					break;
				case "PDF":
					zabCRViewer.exportPDF(clientDoc, responseObj, reportTitle, false);
					break;
				case "PDF Attachment":
					// The attachment title is the second parameter name, so this view type needs
					// at least two entries in paramNames.
					reportTitle = paramNames[1];
					zabCRViewer.exportPDF(clientDoc, responseObj, reportTitle, true);
					break;
				case "Text":
					zabCRViewer.exportText(clientDoc, responseObj, reportTitle, true);
					break;
				case "RTF":
					zabCRViewer.exportRTF(clientDoc, responseObj, reportTitle, true);
					break;
				case "RTFEditable":
					zabCRViewer.exportRTFEditable(clientDoc, responseObj, reportTitle, true);
					break;
				case "DP":

					PrintService printer = PrintServiceLookup.lookupDefaultPrintService();
					// For remoteAdd "host" and printer "lab1", the path is \\host\lab1. Any path
					// containing "default" prints to the server's default print service, or to the
					// literal "default printer" when none exists.
					String printerPath = "\\\\" + remoteAdd.trim() + "\\" + printerName;
					if (printerPath.indexOf("default") >= 0) {
						zabCRViewer.printToServer(clientDoc, printer == null ? "default printer" : printer.getName());
					} else {
						zabCRViewer.printToServer(clientDoc, printerPath);
					}
					break;
				case "DP1":
					printer = PrintServiceLookup.lookupDefaultPrintService();
					// "DP1" ignores the address and printer name and always uses the server
					// default.
					zabCRViewer.printToServer(clientDoc, printer == null ? "default printer" : printer.getName());
					break;
				case "Viewer":

					// the report source is kept in the session under the
					// report name
					CrystalReportViewer crystalReportPageViewer = new CrystalReportViewer();
					String reportSourceSessionKey = reportName + "ReportSource";
					Object reportSource = session.getAttribute(reportSourceSessionKey);

					if (reportSource == null) {
						reportSource = clientDoc.getReportSource();
						session.setAttribute(reportSourceSessionKey, reportSource);
					}
					// The session copy is only stored on first use. The viewer itself always gets
					// the current document's source.
					reportSource = clientDoc.getReportSource();
					crystalReportPageViewer.setReportSource(reportSource);
					crystalReportPageViewer.setPrintMode(CrPrintMode.ACTIVEX);
					crystalReportPageViewer.processHttpRequest(request, responseObj, application, null);

					// The document is closed once the viewer has written its response.
					clientDoc.close();
					break;
				default:

					// Crystal Reports Viewer
					// the default in particular catches the empty
					// viewertype.

					// create the viewer.
					CrystalReportViewer crystalReportPageViewer1 = new CrystalReportViewer();
					// the report source is kept in the session under the
					// report name
					String reportSourceSessionKey1 = reportName + "ReportSource";
					Object reportSource1 = session.getAttribute(reportSourceSessionKey1);
					if (reportSource1 == null) {
						reportSource1 = clientDoc.getReportSource();
						session.setAttribute(reportSourceSessionKey1, reportSource1);
					}
					// the viewer always gets the report source of the
					// current document

					reportSource = clientDoc.getReportSource();
					crystalReportPageViewer1.setReportSource(reportSource);
					crystalReportPageViewer1.setPrintMode(CrPrintMode.ACTIVEX);
					// Same viewer handling as "Viewer", reached for an empty or unknown view type.
					crystalReportPageViewer1.processHttpRequest(request, responseObj, application, null);
					clientDoc.close();

				}
			}
		} catch (ReportSDKExceptionBase e) {

			// Report SDK errors are printed into the page, and execution continues to the audit
			// step.
			out.println(e);
			out.flush();
		}

		// The audit row is written even when the SDK threw above, because this check follows the
		// catch.
		if (reportaudit.equalsIgnoreCase("yes")) {
			// write the report run and its parameters to the audit trail
			sql = "Insert into zaudittrail (ztime,zid,zemail,zscreen,zstatement,zaip,zpkey,zcommand";
			sql = sql + ") values (";
			sql = sql + "'" + zabTools.unQuote("" + new Timestamp(System.currentTimeMillis())) + "',";
			// The session id is inserted unquoted, so it must be numeric. When it is missing, the
			// text null is inserted.
			sql = sql + (String) session.getAttribute("id") + ",";
			sql = sql + "'" + zabTools.unQuote("" + session.getAttribute("email")) + "',";
			sql = sql + "'" + zabTools.unQuote(reportTitle + "") + "',";
			sql = sql + "'" + zabTools.unQuote(auditurl) + "',";
			sql = sql + "'" + request.getRemoteAddr() + "',";
			// zpkey and zcommand are always stored as empty strings.
			sql = sql + "'',";
			sql = sql + "''";
			sql = sql + ")";
			con = null;
			stmt = null;
			try {
				// A failed borrow leaves con null. The next block then throws, so the error is
				// logged through the same path as an insert failure.
				con = pool.getConnection();
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
			try {
				if (con == null)
					throw new SQLException("No connection for the audit trail");
				stmt = con.createStatement();
				stmt.executeUpdate(sql);
			} catch (SQLException e) {
				System.err.println(e.getMessage());
			} finally {
				try {

					if (stmt != null)
						stmt.close();

					if (con != null)
						pool.releaseConnection(con);

				} catch (java.sql.SQLException ex) {
				}

			}

		}
	}
}
