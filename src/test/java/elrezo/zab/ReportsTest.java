/*
 * Runs the report servlets, the careports screen jobs and the generated report forms end to end
 * through one logged-in client shared by every test. The class setup registers a terminal and a
 * designation, creates empty report files, and seeds a recording procedure, a delivery order with
 * a count row, and two customers that later tests read. Printing tests point the printer folder
 * property at a fresh folder through printers(), make their requests, and read the numbered jobs
 * back with printed(). Most checks look for text that the report output echoes, such as "xcus:
 * C-01", in the returned PDF, CSV, RTF or HTML.
 */
package elrezo.zab;

import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report servlets (zabcrystal, zabcrystal2, zabposcrystal, zabReportServ), the report jobs
 * (careports, careportspdf, directreports) and the report screens, on the Crystal stand-in.
 * Printers: the machine has none; the printer stand-in (stubs/fileprinter) prints in a fresh folder
 * of each test that prints, on its printers "default" and "Receipt".
 */
public class ReportsTest {
	/**
	 * Logged in once in up() and used by every test, so state kept in its session carries from one
	 * request to the next, which zabcrystalTakesMissingPromptsFromTheSession relies on.
	 */
	static ZabServer.Client c;

	@BeforeClass
	public static void up() throws Exception {
		c = ZabServer.login();
		// The terminal uses the local address and names the Receipt printer, which the zabcrystal2
		// case in dpAndDp1PrintOnTheClientsOrTheDefaultPrinter expects when it sends no client
		// address.
		c.screen("xcodes", "command", "Add", "xtype", "POS Terminal", "xcode", "T1", "xipaddress", "127.0.0.1", "xprintername", "Receipt", "zactive", "1");
		// careports' Designations command lists this code, so its page shows "<td>Manager</td>".
		c.screen("xcodes", "command", "Add", "xtype", "Designation", "xcode", "MGR", "xcodebng", "Manager", "zactive", "1");
		// The report files only have to exist and are created empty; a report name with no file,
		// such as "nosuch", answers "Report not found".
		new File(zabConf.reportPath).mkdirs();
		new File(zabConf.reportPath, "sales.rpt").createNewFile();
		new File(zabConf.reportPath, "receipt.rpt").createNewFile();
		// rptprep inserts its arguments into rptrun, so counting rows there shows how often a
		// report procedure ran. Count row 1 links opdoheader to its key xdornum for the counter
		// tests, and customers RP-1 and RP-2 feed the query in
		// createpdfWritesOnePdfPerValueOfItsQuery.
		sql("create table rptrun(zid int, xcus varchar(20))",
			"create function rptprep(z int, cus varchar) returns int as $$ insert into rptrun values(z,cus) returning 1 $$ language sql",
			"insert into opdoheader(zid,xdornum) values(" + ZabServer.zid + ",'DO-1')",
			"insert into careportcount(zid,xrow,xtable,zpkey) values(" + ZabServer.zid + ",1,'opdoheader','xdornum')",
			"insert into cacus(zid,xcus) values(" + ZabServer.zid + ",'RP-1'),(" + ZabServer.zid + ",'RP-2')");
	}

	/** A fresh print folder for the printer stand-in, with the printers default and Receipt. */
	static File printers() throws Exception {
		// Placed under target relative to the working directory; only the Receipt subfolder is
		// made here, and printed() returns an empty list for a printer whose folder holds no
		// 1.pdf.
		File folder = Files.createTempDirectory(new File("target").toPath(), "printed").toFile();
		new File(folder, "Receipt").mkdir();
		// The property applies to the whole process, so each printing test calls this first to get
		// its own folder, with job numbering starting again at 1.
		System.setProperty("zab.printer.folder", folder.getPath());
		return folder;
	}

	/** The jobs printed on the printer, in order. */
	static List<String> printed(File folder, String printer) throws Exception {
		List<String> jobs = new ArrayList<String>();
		// Jobs are read as 1.pdf, 2.pdf and so on, and the loop stops at the first missing number.
		// ISO-8859-1 maps every byte to one char, so binary PDF content survives and contains()
		// can still find the text.
		for (int n = 1; new File(folder, printer + "/" + n + ".pdf").exists(); n++)
			jobs.add(new String(Files.readAllBytes(new File(folder, printer + "/" + n + ".pdf").toPath()), StandardCharsets.ISO_8859_1));
		return jobs;
	}

	/** Posts the sales report form (zid, customer C-01) to the servlet; the pairs given come first and win. */
	static String report(String servlet, String... pairs) throws Exception {
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
		// addAll on it would throw UnsupportedOperationException.
		List<String> p = new ArrayList<String>(Arrays.asList(pairs));
		// The defaults are appended after the caller's pairs, so a call with "reportname",
		// "nosuch" sends reportname twice with nosuch first. The two tilde-separated lists give
		// one type and one name per prompt to match paramsize 2, and no default is sent for
		// prompt2, the output type.
		p.addAll(Arrays.asList("paramsize", "2", "datatypes", "in~st", "parameternames", "zid~xcus", "reportname", "sales",
			"reporttitle", "Sales", "prompt0", "" + ZabServer.zid, "prompt1", "C-01"));
		return c.post(servlet, p.toArray(new String[0]));
	}

	@Test
	public void zabcrystalAnswersInTheViewType() throws Exception {
		// The output type can come from getreportviewtype, as here, or from prompt2, as in the
		// lines below.
		String pdf = report("zabcrystal", "getreportviewtype", "PDF");
		assertTrue(pdf.startsWith("%PDF") && pdf.contains("xcus: C-01") && pdf.contains("zid: " + ZabServer.zid));
		assertTrue(report("zabcrystal", "prompt2", "CSV").contains("\"xcus\",\"C-01\""));
		assertTrue(report("zabcrystal", "prompt2", "Text").contains("report: sales.rpt"));
		assertTrue(report("zabcrystal", "prompt2", "RTF").startsWith("{\\rtf1"));
		assertTrue(report("zabcrystal", "prompt2", "Excel").contains("C-01"));
		// An empty type falls back to an HTML page that wraps the text output in a pre element.
		assertTrue(report("zabcrystal", "prompt2", "").contains("<pre>report: sales.rpt"));
		assertTrue(report("zabcrystal", "reportname", "nosuch", "prompt2", "PDF").contains("Report not found"));
	}

	@Test
	public void zabcrystalRunsItsProcedureCounterAndAuditOnlyWhenAsked() throws Exception {
		// reportsp names the procedure, which is called with the prompts, here the business id and
		// C-01. reportaudit writes an audit row under the report title, and the three rptcount
		// fields pick the opdoheader row DO-1 whose xrptcount is raised.
		report("zabcrystal", "prompt2", "PDF", "reportsp", "rptprep", "reportaudit", "yes", "rptcounttable", "opdoheader",
			"rptcountpkey", "xdornum", "rptcountpkeyval", "DO-1");
		assertEquals("C-01", val("select xcus from rptrun where zid=" + ZabServer.zid));
		assertEquals("1", val("select xrptcount from opdoheader where xdornum='DO-1'"));
		// The audit statement is built from the parameter names paired with the prompts, giving
		// "zid=<id>;xcus=C-01;".
		assertEquals("zid=" + ZabServer.zid + ";xcus=C-01;", val("select zstatement from zaudittrail where zscreen='Sales'"));
		// the next request names no procedure and no audit: none of the first one's run again
		report("zabcrystal", "prompt2", "PDF");
		assertEquals("1", val("select count(*) from rptrun"));
		assertEquals("1", val("select count(*) from zaudittrail where zscreen='Sales'"));
	}

	@Test
	public void zabcrystalTakesMissingPromptsFromTheSession() throws Exception {
		// Kept in an array so both requests send the same eight fields for the amounts report,
		// whose second prompt is numeric.
		String[] amount = { "datatypes", "in~nm", "parameternames", "zid~xamt", "reportname", "amounts", "prompt2", "Text" };
		new File(zabConf.reportPath, "amounts.rpt").createNewFile();
		// This request gives prompt1 as 12.50, while prompt0 comes from report()'s defaults.
		report("zabcrystal", "prompt1", "12.50", amount[0], amount[1], amount[2], amount[3], amount[4], amount[5], amount[6], amount[7]);
		// This request leaves out prompt1, so the 12.50 it shows can only come from the same
		// client's session.
		String again = c.post("zabcrystal", "paramsize", "2", "prompt0", "" + ZabServer.zid, amount[0], amount[1], amount[2], amount[3], amount[4], amount[5], amount[6], amount[7]);
		assertTrue(again, again.contains("xamt: 12.50"));
	}

	@Test
	public void dpAndDp1PrintOnTheClientsOrTheDefaultPrinter() throws Exception {
		File folder = printers();
		// The client address is padded with spaces, yet the job must still reach Receipt, so the
		// address is trimmed or matched without the padding.
		report("zabcrystal", "prompt2", "DP", "remoteAdd", " 10.0.0.9 ", "printername", "Receipt");
		report("zabcrystal", "prompt2", "DP", "remoteAdd", "10.0.0.9", "printername", "default");
		report("zabcrystal", "prompt2", "DP1");
		List<String> receipt = printed(folder, "Receipt");
		assertEquals(1, receipt.size());
		assertTrue(receipt.get(0).startsWith("%PDF") && receipt.get(0).contains("xcus: C-01"));
		// The second DP request, which names default, and the DP1 request, which names no printer,
		// both land on default, giving two jobs there.
		assertEquals(2, printed(folder, "default").size());
		// zabcrystal2 without the client's address prints on the requesting terminal's printer
		report("zabcrystal2", "prompt2", "DP", "printername", "Receipt");
		// Receipt goes from one job to two, so the terminal lookup found T1's printer.
		assertEquals(2, printed(folder, "Receipt").size());
	}

	@Test
	public void zabcrystal2ExportsFromTheProgramsDatabase() throws Exception {
		// zabcrystal2 reports the database it exported from, which must be the program's own
		// zabConf.jdbcURL, and shows the date-typed prompt unchanged.
		String pdf = report("zabcrystal2", "datatypes", "in~dt", "parameternames", "zid~xdate", "prompt1", "2026-01-15");
		assertTrue(pdf.contains("database: " + zabConf.jdbcURL) && pdf.contains("xdate: 2026-01-15"));
	}

	@Test
	public void posReceiptPrintsTheDoNumberAndRefusesDotDot() throws Exception {
		File folder = printers();
		// The POS receipt report takes the DO number as its dornum parameter and prints directly
		// on the named client printer.
		c.post("zabposcrystal", "paramsize", "2", "reportname", "receipt", "datatypes", "in~st", "parameternames", "zid~dornum",
			"prompt0", "" + ZabServer.zid, "prompt1", "DO-1", "prompt2", "DP", "remoteAdd", "10.0.0.9", "printername", "Receipt");
		assertTrue(printed(folder, "Receipt").get(0).contains("dornum: DO-1"));
		// A report name that climbs out of the report folder is refused with status 400 before any
		// printing, so even DP1 leaves the default printer empty.
		c.post("zabposcrystal", "paramsize", "2", "reportname", "../receipt", "prompt0", "" + ZabServer.zid, "prompt1", "DO-1", "prompt2", "DP1");
		assertEquals(400, c.status);
		assertEquals(0, printed(folder, "default").size());
	}

	@Test
	public void reportServShowsTheReportScreensOfABusiness() throws Exception {
		// The parenthesised part of the screen spec carries the same count, types and names that
		// report() posts, followed by the prompt label xcus=Customer.
		String page = c.post("zabReportServ", "id", "" + ZabServer.zid, "screen", "*viewcrystal sales(2;in,st;zid,xcus;xcus=Customer)", "option", "Sales");
		assertTrue(page.contains("zabcrystal") && page.contains("Customer") && page.contains("VALUE=\"sales\""));
		// A fresh client has no login: a bare post first, then one that names the business id,
		// must not get a form that posts to zabcrystal.
		ZabServer.Client a = new ZabServer.Client();
		a.post("zabReportServ");
		page = a.post("zabReportServ", "id", "" + ZabServer.zid, "screen", "*viewcrystal sales(2;in,st;zid,xcus;xcus=Customer)", "option", "Sales");
		assertFalse(page, page.contains("zabcrystal"));
		// a user without a warehouse gets an empty one
		sql("update xusers set xwh=null where zid=? and zemail='" + ZabServer.EMAIL + "'");
		try {
			// *wcrystal fills prompt1 from the user's warehouse, and with xwh null it must still
			// write the hidden field, with an empty value.
			page = c.post("zabReportServ", "id", "" + ZabServer.zid, "screen", "*wcrystal sales(xcus=Customer)", "option", "Sales");
			assertTrue(page, page.contains("NAME=\"prompt1\" TYPE=hidden VALUE=\"\""));
		} finally {
			// Runs in finally so that later tests see the empty-string warehouse again even when
			// the assertion above fails.
			sql("update xusers set xwh='' where zid=? and zemail='" + ZabServer.EMAIL + "'");
		}
	}

	@Test
	public void reportScreensRenderTheirForms() throws Exception {
		// Each row gives the screen kind, the text inside its parentheses, and a marker that the
		// page must contain, such as the target file, the form action or a URL piece.
		String[][] screens = { { "*wcrystal", "xcus=Customer", "sales.rpt" }, { "*acrystal", "xcus=Customer", "sales.rpt" },
			{ "*aspcrystal", "pdf,xcus=cus=Customer", "zabaspcrystal.aspx" }, { "*jspcrystal", "xcus=Customer", "jspreports\\sales.jsp" },
			{ "*viewcrystal", "2;in,st;zid,xcus;xcus=Customer", "zabcrystal" }, { "*2viewcrystal", "2;in,st;zid,xcus;xcus=Customer", "zabcrystal" },
			{ "*nbviewcrystal", "2;in,st;zid,xcus;xcus=Customer", "zabcrystal" }, { "*bocrystal", "xcus=Customer", "?id=sales" },
			{ "*bowcrystal", "xcus=Customer", "?id=sales" }, { "*spcrystal", "xcus=Customer", "sales.rpt" },
			{ "*spwcrystal", "xcus=Customer", "sales.rpt" }, { "*spucrystal", "xcus=Customer", "sales.rpt" },
			{ "*crystal", "xcus=Customer", "sales.rpt" }, { "*jasper", "xcus=Customer", "j_username" },
			{ "*wjspcrystal", "xcus=Customer", "sales.jsp" }, { "*htmlcrystal", "xcus=Customer", "sales.rpt?cmd=get_pg" },
			{ "*ucrystal", "xcus=Customer", "sales.rpt" } };
		for (String[] s : screens) {
			// Each form must also show the prompt label Customer and the option title Sales Report
			// posted here.
			String page = c.post("login", "screen", s[0] + " sales(" + s[1] + ")", "menuname", "reports", "option", "Sales Report");
			assertTrue(s[0] + ": " + page, page.contains(s[2]) && page.contains("Customer") && page.contains("Sales Report"));
		}
	}

	@Test
	public void wFormsListPrompt1AsItsOwnField() throws Exception {
		// prompt1 (the warehouse) is a field of its own after prompt0
		for (String screen : new String[] { "*bowcrystal", "*wjspcrystal" }) {
			// For these two kinds prompt1 carries the warehouse as a hidden field after prompt0,
			// leaving the visible prompts for the labels.
			String form = c.post("login", "screen", screen + " sales(xcus=Customer)", "menuname", "reports", "option", "Sales Report");
			assertTrue(screen + ": " + form, form.contains("NAME=\"prompt1\" TYPE=hidden"));
		}
	}

	@Test
	public void aFormHasNoEmptyObjectAndAReportTypeNeedsNoPrompts() throws Exception {
		// no empty object, shown as a nameless button, before the prompts
		assertFalse(c.post("login", "screen", "*acrystal sales(xcus=Customer)", "menuname", "reports", "option", "Sales Report").contains("NAME=command VALUE=\"\""));
		// a report type with no prompts
		String page = c.post("login", "screen", "*aspcrystal sales(pdf)", "menuname", "reports", "option", "Sales Report");
		// *aspcrystal given only the type pdf and no prompt labels must still render, with status
		// 200 and its .aspx target.
		assertTrue(page, c.status == 200 && page.contains("zabaspcrystal.aspx"));
	}

	@Test
	public void careportsPutsTheReportFormsOnTheScreen() throws Exception {
		// careports builds a hidden form that posts to zabcrystal under zabConf.reportURL, with
		// PDF output, the DO number as prompt1 and opdoheader as the counter table.
		String page = c.post("login", "screen", "careports", "command", "Report", "xdornum", "DO-1");
		assertTrue(page.contains("action=\"" + zabConf.reportURL + "zabcrystal\"") && page.contains("name=getreportviewtype  value=\"PDF\""));
		assertTrue(page.contains("name=prompt1 value=\"DO-1\"") && page.contains("name=rptcounttable  value=\"opdoheader\""));
		assertTrue(c.post("login", "screen", "careports", "command", "Jsp", "xcus", "C-01").contains("ACTION=\"jspreports\\sales.jsp\""));
		assertTrue(c.post("login", "screen", "careports", "command", "Asp", "xcus", "C-01").contains("sales.aspx"));
		// Designations lists the designation codes, including the one added in up(), next to the
		// pdinfof1.rpt report.
		page = c.post("login", "screen", "careports", "command", "Designations");
		assertTrue(page.contains("<td>Manager</td>") && page.contains("pdinfof1.rpt"));
		page = c.post("login", "screen", "careports", "command", "PdfReport", "xcus", "C-01");
		assertTrue(page.contains("ACTION=\"zabcrystal\"") && page.contains("C-01"));
	}

	@Test
	public void careportsReportFormPrintsAndCounts() throws Exception {
		// DO-5 is new, so its counter starts empty and a single run must leave it at 1.
		sql("insert into opdoheader(zid,xdornum) values(" + ZabServer.zid + ",'DO-5')");
		// the form of careports(getreport{...;1}) posted as a browser does: its reportsp is the count row 1
		Matcher m = Pattern.compile("name=(\\w+) +value=\"([^\"]*)\"").matcher(c.post("login", "screen", "careports", "command", "Report", "xdornum", "DO-5"));
		List<String> form = new ArrayList<String>();
		while (m.find())
			form.addAll(Arrays.asList(m.group(1), m.group(2)));
		// The scraped pairs are posted in page order, as the browser would submit the form.
		String pdf = c.post("zabcrystal", form.toArray(new String[0]));
		assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("dornum: DO-5"));
		assertEquals("1", val("select xrptcount from opdoheader where xdornum='DO-5'"));
	}

	@Test
	public void directJobsPrintOrExport() throws Exception {
		File folder = printers();
		// Receipt prints DO-1 on the Receipt printer and PosReceipt prints DO-2 on default. DO-2
		// has no opdoheader row, and the report only echoes the number it was given.
		c.post("login", "screen", "careports", "command", "Receipt", "xdornum", "DO-1");
		c.post("login", "screen", "careports", "command", "PosReceipt", "xdornum", "DO-2");
		assertTrue(printed(folder, "Receipt").get(0).contains("dornum: DO-1"));
		assertTrue(printed(folder, "default").get(0).contains("dornum: DO-2"));
		// the Direct form, posted with its fields as a browser does, prints the customer entered
		Matcher m = Pattern.compile("name=(\\w+) +value=\"([^\"]*)\"").matcher(c.post("login", "screen", "careports", "command", "Direct", "xcus", "C-03"));
		List<String> form = new ArrayList<String>();
		while (m.find())
			form.addAll(Arrays.asList(m.group(1), m.group(2)));
		c.post("zabcrystal", form.toArray(new String[0]));
		// Index 1 because PosReceipt's job is the first file on default, so the Direct form's job
		// is the second.
		assertTrue(printed(folder, "default").get(1).contains("xcus: C-03"));
		// Export answers with CSV whose first row names the report file, and PosExport answers
		// with RTF.
		assertTrue(c.post("login", "screen", "careports", "command", "Export", "xcus", "C-01").startsWith("\"report\",\"sales.rpt\""));
		assertTrue(c.post("login", "screen", "careports", "command", "PosExport", "xcus", "C-01").startsWith("{\\rtf1"));
	}

	@Test
	public void createpdfWritesOnePdfPerValueOfItsQuery() throws Exception {
		File folder = Files.createTempDirectory("rptpdf").toFile();
		String query = "select xcus from cacus where xcus like 'RP-%' order by xcus";
		// Create runs the query and writes one PDF per row, named after the value, here RP-1.pdf
		// and RP-2.pdf.
		c.post("login", "screen", "careports", "command", "Create", "xsql", query, "xfolder", folder.getPath());
		assertTrue(new String(Files.readAllBytes(new File(folder, "RP-2.pdf").toPath()), StandardCharsets.ISO_8859_1).contains("xcus: RP-2"));
		new File(folder, "RP-1.pdf").delete();
		new File(folder, "old.txt").createNewFile();
		c.post("login", "screen", "careports", "command", "PdfCreate", "xsql", query, "xfolder", folder.getPath());
		// After PdfCreate the folder holds only the two PDFs: the deleted RP-1.pdf is written
		// again and old.txt is gone. The names are sorted because File.list gives no fixed order.
		assertEquals(Arrays.asList("RP-1.pdf", "RP-2.pdf"), Arrays.asList(folder.list()).stream().sorted().collect(java.util.stream.Collectors.toList()));
	}
}
