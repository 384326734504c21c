/*
 * Opens the program's pages in an HtmlUnit browser that shares a logged-in session and checks what
 * their scripts do. The pages are the point of sale, lab results, the purchase dashboard, the
 * bill, prescription and stock pages, Back links, the pick list popup and the OTP steps. Each test
 * inserts its rows with sql or through the screens of a ZabServer client, opens the page, waits up
 * to 20 seconds for background scripts, and then reads the DOM or the database. Several tests
 * delete their rows in a finally block. outpatientOrder and filled serve the order-based pages,
 * and line types one POS line.
 */
package elrezo.zab;

import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.htmlunit.HttpMethod;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.htmlunit.html.HtmlTextArea;
import org.htmlunit.javascript.host.event.KeyboardEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import smsgateway.SmsGateway;

/** The pages in a browser (HtmlUnit), with their scripts as the war serves them, in a logged-in session. */
public class BrowserTest {
	@BeforeClass
	public static void up() throws Exception {
		// Only the server is started here; each test logs in or opens its own browser.
		ZabServer.start();
	}

	/** The point of sale: the invoice number, two item lines with their totals, a customer from the suggestions. */
	@Test
	public void posScreenMakesAnInvoiceAddsLinesAndPicksACustomer() throws Exception {
		// Sales Number PS with xnum 0 and xinc 1 makes the first invoice number end in 0001.
		sql("insert into xtrn(zid,xtypetrn,xtrn,xnum,xinc) values(?,'Sales Number','PS',0,1)",
			"insert into caitem(zid,xitem,xdesc,xrate,xvatamt) values(?,'B001','Soap',12.5,1),(?,'B002','Rice',60,0)",
			// the page asks getHelp for the customers of business 100010
			"insert into cacus(zid,xcus,xorg,xstatuscus) values(100010,'02-501','Alpha Traders','Open'),"
				+ "(100010,'02-502','Beta Stores','Open'),(100010,'02-503','Alpha Closed','Closed'),(100010,'03-501','Alpha Other','Open')");
		try (WebClient w = ZabServer.browser()) {
			HtmlPage p = w.getPage(ZabServer.base + "zab/login?screen=*op");
			HtmlInput dornum = p.getHtmlElementById("xdornum");
			// The number is read from xdornum only after focus has moved from it to xitem and the
			// scripts have run.
			dornum.focus();
			p.getHtmlElementById("xitem").focus();
			w.waitForBackgroundJavaScript(20000);
			// The expected number is PS, two spaces, today's date as yyyyMMdd, then the counter
			// 0001.
			String number = "PS  " + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "0001";
			assertEquals(number, dornum.getValue());

			line(w, p, "B001", "2");
			line(w, p, "B002", "1");
			String lines = p.getHtmlElementById("opdodetail").asNormalizedText();
			// Soap is 2 × 12.5 = 25.0 with VAT 1 per unit, so 2.0. Rice is 1 × 60 = 60.0 with no
			// VAT.
			assertTrue(lines, lines.contains("Soap\t2.0\t12.5\t2.0\t25.0") && lines.contains("Rice\t1.0\t60.0\t0.0\t60.0"));
			// Total and net are both 25 + 60 = 85.0, and the VAT of 2.0 is shown apart from them.
			assertEquals("85.0", ((HtmlInput) p.getHtmlElementById("xtotamt")).getValue());
			assertEquals("85.0", ((HtmlInput) p.getHtmlElementById("xnetamt")).getValue());
			assertEquals("2.0", ((HtmlInput) p.getHtmlElementById("xtotvat")).getValue());
			// The line was saved to opdodetail under the generated number, not only drawn on the
			// page.
			assertEquals("2.00", val("select xqtyord from opdodetail where xdornum='" + number + "' and xitem='B001'"));
			// a line picked back into the entry fields
			((HtmlElement) p.getFirstByXPath("//*[@id='opdodetail']//tr[contains(.,'Soap')]")).click();
			assertEquals("B001", ((HtmlInput) p.getHtmlElementById("xitem")).getValue());

			HtmlInput cus = p.getHtmlElementById("xcus");
			// Typing Alpha asks for suggestions. 02-501 is listed, but 02-502 (another name),
			// 02-503 (Closed) and 03-501 are not.
			cus.type("Alpha");
			w.waitForBackgroundJavaScript(20000);
			String found = p.getHtmlElementById("searchxcus").asNormalizedText();
			assertTrue(found, found.contains("02-501") && !found.contains("02-502") && !found.contains("02-503") && !found.contains("03-501"));
			((HtmlElement) p.getFirstByXPath("//div[@id='searchxcus']//a")).click();
			assertEquals("02-501", cus.getValue());
			// Picking a suggestion fills xcus and empties the list.
			assertEquals("", p.getHtmlElementById("searchxcus").asNormalizedText());
		} finally {
			sql("delete from xtrn where zid=? and xtrn='PS'", "delete from caitem where zid=? and xitem like 'B00%'",
				"delete from cacus where zid=100010", "delete from opdodetail where xdornum like 'PS  %'", "delete from opdoheader where xdornum like 'PS  %'");
		}
	}

	// the item code and quantity typed, then Enter
	static void line(WebClient w, HtmlPage p, String item, String qty) throws Exception {
		HtmlInput q = p.getHtmlElementById("xqtyord");
		// The quantity is set before Enter in xitem adds the line.
		q.setValue(qty);
		HtmlInput i = p.getHtmlElementById("xitem");
		i.type(item);
		i.type(KeyboardEvent.DOM_VK_RETURN);
		w.waitForBackgroundJavaScript(20000);
		// An emptied xitem shows the line was taken and the entry field cleared for the next one.
		assertEquals("", i.getValue());
	}

	/** The lab results' Abnormal box: its state reaches the task of business 400010, which the page names. */
	@Test
	public void labResultAbnormalBoxUpdatesTheTask() throws Exception {
		// The same task id exists in the default business and in 400010, both not abnormal, so the
		// check below tells which row the click reached.
		sql("insert into mmpatient(zid,xpatient,xname,xsex) values(?,'PB1','Karim','Male')",
			"insert into mmlabtask(zid,xlabtaskid,xpatient,xcatitem,xdesc,xabnormal,xreceivedatetime) values(?,'LTB1','PB1','Urine','RE','0',now()),"
				+ "(400010,'LTB1','PB1','Urine','RE','0',now())");
		try (WebClient w = ZabServer.browser()) {
			HtmlPage p = w.getPage(ZabServer.base + "zab/login?screen=*zabscreenmmlabupdate&xpatient=PB1&xcatitem=Urine&xselectdate0=0&xfdate=2000-01-01&xtdate=2999-01-01");
			// Clicking the first row's Abnormal box sends its new state, 1, to the task.
			p.getHtmlElementById("xadnormalresltd1").click();
			w.waitForBackgroundJavaScript(20000);
			assertEquals("1", val("select xabnormal from mmlabtask where zid=400010 and xlabtaskid='LTB1'"));
		} finally {
			// The delete names no zid, so the task rows of both businesses go.
			sql("delete from mmlabtask where xlabtaskid='LTB1'", "delete from mmpatient where zid=? and xpatient='PB1'");
		}
	}

	/** The purchase dashboard draws its charts, the first from the orders per store. */
	@Test
	public void poDashboardDrawsItsCharts() throws Exception {
		LocalDate d = LocalDate.now();
		// The Branch code with xtypeobj Store gives the store its long name, East Depot, which is
		// the label the chart shows.
		ZabServer.login().screen("xcodes", "command", "Add", "xtype", "Branch", "xcode", "ED1", "xlong", "East Depot", "xtypeobj", "Store");
		// The order falls in the current year and month, the period the dashboard charts.
		sql("insert into poordheader(zid,xpornum,xyear,xper,xtwh) values(?,'PO-ED1'," + d.getYear() + "," + d.getMonthValue() + ",'ED1')",
			"insert into poorddetail(zid,xpornum,xrow,xlineamt) values(?,'PO-ED1',1,250000.00)");
		try (WebClient w = ZabServer.browser()) {
			// podashboard.js, which the page also loads, is no part of the program
			w.getOptions().setThrowExceptionOnFailingStatusCode(false);
			HtmlPage p = w.getPage(ZabServer.base + "zab/login?screen=*podashboard");
			w.waitForBackgroundJavaScript(20000);
			DomElement chart = p.getElementById("pobydiv");
			String svg = chart.asXml();
			// The 250,000.00 order line shows as 2.5 in the chart.
			assertTrue(svg, svg.contains("<svg") && svg.contains("East Depot") && svg.contains("2.5"));
			// The other five chart containers must each hold an svg.
			for (String id : new String[] {"pobydiv3", "pobydiv4", "container", "containerbar", "contain"})
				assertTrue(id, p.getElementById(id).asXml().contains("<svg"));
		} finally {
			sql("delete from xcodes where zid=? and xcode='ED1'", "delete from poorddetail where zid=? and xpornum='PO-ED1'",
				"delete from poordheader where zid=? and xpornum='PO-ED1'");
		}
	}

	/** An outpatient order of case xcase entered on its screens: two lines, of items entered on caitem with stock in W1. */
	static void outpatientOrder(ZabServer.Client c, int zid, String dornum, String xcase) throws Exception {
		// The items are added through caitem so their generic names and dosage reach the
		// prescription page.
		c.screen("caitem", "command", "Add", "xitem", "BT1", "xdesc", "Paracetamol", "xgenericname", "Acetaminophen", "xdosageandadmin", "1 tablet thrice daily");
		c.screen("caitem", "command", "Add", "xitem", "BT2", "xdesc", "Saline", "xgenericname", "Sodium chloride", "xdosageandadmin", "500 ml once");
		// The stock rows use the zid passed in, because the caller may work in business 400010. on
		// conflict do nothing lets a second call in the same business go on.
		sql("insert into imtrn(zid,ximtrnnum,xitem,xwh,xqty,xsign) values(" + zid + ",'BT-IN1','BT1','W1',50,1),(" + zid + ",'BT-IN2','BT2','W1',50,1) on conflict do nothing");
		c.screen("opmeddo", "command", "Add", "xdornum", dornum, "xdate", "01-03-2026", "xpatient", "PB2", "xcase", xcase, "xwh", "W1");
		// The line amounts are 10 × 2 = 20 and 1 × 80 = 80.
		c.screen("opmeddodt", "command", "Add", "xdornum", dornum, "xrow", "1", "xitem", "BT1", "xqtyord", "10", "xrate", "2", "xwh", "W1");
		c.screen("opmeddodt", "command", "Add", "xdornum", dornum, "xrow", "2", "xitem", "BT2", "xqtyord", "1", "xrate", "80", "xwh", "W1");
	}

	/** The div of the screen, opened in the logged-in browser, once the page's scripts have filled it. */
	static DomElement filled(String screen, String div) throws Exception {
		// The client is closed on return, yet callers read the returned element afterwards.
		try (WebClient w = ZabServer.browser()) {
			HtmlPage p = w.getPage(ZabServer.base + "zab/login?screen=" + screen);
			w.waitForBackgroundJavaScript(20000);
			return p.getElementById(div);
		}
	}

	/** The bill pages: the DO's lines from billprintview under its number's barcode; the summary reads business 400010, which it names. */
	@Test
	public void billPagesShowTheOrderLinesUnderItsBarcode() throws Exception {
		outpatientOrder(ZabServer.login(), ZabServer.zid, "DO-B1", "CS-B1");
		DomElement bill = filled("*zabscreenbilldetails&xdornum=DO-B1", "billreportresult");
		String rows = bill.asNormalizedText();
		// Each row shows code, name, quantity, rate and amount: 10 × 2 = 20 and 1 × 80 = 80.
		assertTrue(rows, rows.contains("BT1\tParacetamol\t10.00\t2.000000\t20.00") && rows.contains("BT2\tSaline\t1.00\t80.000000\t80.00"));
		// The barcode is an svg with rect bars and the DO number as text.
		assertTrue(bill.asXml(), bill.asXml().contains("<rect") && bill.asXml().contains(">DO-B1</text>"));
		// overriding system value lets zid 400010 be set in an identity column. The user shares
		// the test login's email and password, so login(400010) can open that business.
		sql("insert into zbusiness(zid,zorg,xcat,xdformat,xdsep) overriding system value values(400010,'Clinic','Accounts','D','-')",
			"insert into xroles(zid,xrole,xaccess) values(400010,'Admin','A')",
			"insert into xusers(zid,zemail,xpassword,zactive,xaccess,xdformat,xdsep,xwh,xrole) values(400010,'" + ZabServer.EMAIL + "','" + ZabServer.PASSWORD + "','1','A','D','-','','Admin')");
		// The same order is made again in 400010 under DO-S1, with its stock inserted under the
		// zid passed in.
		outpatientOrder(ZabServer.login(400010), 400010, "DO-S1", "CS-S1");
		try {
			bill = filled("*zabscreenbillsummary&xdornum=DO-S1", "billreportresult");
			rows = bill.asNormalizedText();
			// Each summary row shows patient, date, item and line amount.
			assertTrue(rows, rows.contains("PB2\t01-03-2026\tParacetamol\t20.00") && rows.contains("PB2\t01-03-2026\tSaline\t80.00"));
			assertTrue(bill.asXml(), bill.asXml().contains("<rect") && bill.asXml().contains(">DO-S1</text>"));
		} finally {
			// Only the 400010 rows are removed; DO-B1 and its items in the default business stay.
			sql("delete from opdodetail where zid=400010", "delete from opdoheader where zid=400010", "delete from caitem where zid=400010",
				"delete from imtrn where zid=400010", "delete from xusers where zid=400010", "delete from xroles where zid=400010", "delete from zbusiness where zid=400010");
		}
	}

	/** The OPD prescription: the items of the case's outpatient orders with their generic names and dosage. */
	@Test
	public void prescriptionShowsTheCaseItems() throws Exception {
		// The case code holds an apostrophe, sent as %27, so the rows appear only if the quoted
		// value reaches the query whole.
		outpatientOrder(ZabServer.login(), ZabServer.zid, "DO-P1", "CS-P'1");
		String rows = filled("*zabscreenmmprescription&xcase=CS-P%271", "mmprescription").asNormalizedText();
		// Each row shows item name, generic name, dosage and ordered quantity.
		assertTrue(rows, rows.contains("Paracetamol\tAcetaminophen\t1 tablet thrice daily\t10.00") && rows.contains("Saline\tSodium chloride\t500 ml once\t1.00"));
	}

	/** The stock pack page: the sales order's lines, entered on oporddetail, with the stock each item has in its store. */
	@Test
	public void stockPackShowsTheOrderItemsWithTheirStock() throws Exception {
		ZabServer.Client c = ZabServer.login();
		// This order number carries an apostrophe too, sent as %27 in the page URL.
		c.screen("oporddetail", "command", "Add", "xordernum", "SO-K'1", "xrow", "1", "xitem", "SK1", "xwh", "W1", "xqtyord", "4");
		c.screen("oporddetail", "command", "Add", "xordernum", "SO-K'1", "xrow", "2", "xitem", "SK2", "xwh", "W2", "xqtyord", "6");
		// SK1 has 30 − 5 = 25 in W1. Its 9 in W2 is not counted, because its order line names W1.
		// SK2 has 7 in W2.
		sql("insert into imtrn(zid,ximtrnnum,xitem,xwh,xqty,xsign) values(?,'SK-1','SK1','W1',30,1),(?,'SK-2','SK1','W1',5,-1),(?,'SK-3','SK1','W2',9,1),(?,'SK-4','SK2','W2',7,1)");
		String rows = filled("*zabscreenmocurrentstockpack&xordernum=SO-K%271", "mocurrentstockpack").asNormalizedText();
		assertTrue(rows, rows.contains("SK1\tW1\t4.00\t25.00") && rows.contains("SK2\tW2\t6.00\t7.00"));
	}

	/** The Back links of the lab result and radiology report pages open the lab tasks and the report lines they name. */
	@Test
	public void backLinksOpenTheLabResultsAndTheRadiologyTask() throws Exception {
		ZabServer.Client c = ZabServer.login();
		c.screen("mmpatient", "command", "Add", "xpatient", "PL1", "xname", "Lina", "xsex", "Female");
		String[][] tasks = {{"LT-1", "Blood", "CBC", "2026-03-02 09:00:00"}, {"LT-2", "Blood", "ESR", "2026-03-05 10:00:00"},
			{"LT-3", "Blood", "Sugar", "2026-04-01 08:00:00"}, {"LT-4", "Urine", "RE", "2026-03-03 08:00:00"}, {"LT-5", "Men's Health", "PSA", "2026-03-04 08:00:00"}};
		for (String[] t : tasks)
			c.screen("mmlabtask", "command", "Add", "xlabtaskid", t[0], "xpatient", "PL1", "xage", "30", "xcatitem", t[1], "xdesc", t[2], "xreceivedatetime", t[3]);
		c.screen("mmctscan", "command", "Add", "xradiotaskid", "RT-B", "xrow", "1", "xradiotasktype", "CT Brain", "xradiodescription", "No bleed", "xpatient", "PL1");
		c.screen("mmctscan", "command", "Add", "xradiotaskid", "RT-B", "xrow", "2", "xradiotasktype", "CT Chest", "xradiodescription", "Clear", "xpatient", "PL1");
		try (WebClient w = ZabServer.browser()) {
			// The Blood tasks received within the page's dates are LT-1 and LT-2. LT-3 falls after
			// xtdate, and LT-4 is Urine.
			HtmlPage p = w.getPage(ZabServer.base + "zab/login?screen=*zabscreenmmlabupdate&xpatient=PL1&xcatitem=Blood&xselectdate0=0&xfdate=2026-03-01&xtdate=2026-03-31");
			// the results saved from the page go to the page's tasks, received between its dates
			((HtmlTextArea) p.getElementsByName("result1").get(0)).setText("4.5");
			// result1 belongs to the first listed task, so LT-1 becomes 4.5 and Resulted. LT-3,
			// outside the dates, keeps no result and no status.
			p = ((HtmlElement) p.getHtmlElementById("save")).click();
			assertEquals("LT-1 4.5 Resulted,LT-3  ", val("select string_agg(xlabtaskid||' '||coalesce(xresult,'')||' '||coalesce(xstatuslab,''),',' order by xlabtaskid)"
				+ " from mmlabtask where zid=? and xlabtaskid in ('LT-1','LT-3')"));
			// Back leads to the task list for the same patient, category and dates, which holds
			// only LT-1 and LT-2.
			p = ((HtmlElement) p.getFirstByXPath("//a[.='Back']")).click();
			String list = p.asNormalizedText();
			assertTrue(list, list.contains("LT-1") && list.contains("CBC") && list.contains("LT-2") && list.contains("ESR") && !list.contains("LT-3") && !list.contains("LT-4"));
			assertEquals("PL1", ((HtmlInput) p.getElementsByName("xpatient").get(0)).getValue());
			// The category with an apostrophe and a space, sent as %27 and +, comes back whole as
			// the select's first option.
			p = w.getPage(ZabServer.base + "zab/login?screen=*zabscreenmmlabupdate&xpatient=PL1&xcatitem=Men%27s+Health&xselectdate0=0&xfdate=2026-03-01&xtdate=2026-03-31");
			assertEquals("Men's Health", ((HtmlSelect) p.getElementById("xcatitem")).getOption(0).getValueAttribute());

			// The report's Back link lists both scans of RT-B with the patient's code and name.
			p = w.getPage(ZabServer.base + "zab/login?screen=*zabscreenradiologyreport&xradiotaskid=RT-B");
			p = ((HtmlElement) p.getFirstByXPath("//a[.='Back']")).click();
			list = p.asNormalizedText();
			assertTrue(list, list.contains("CT Brain\tNo bleed\tPL1\tLina") && list.contains("CT Chest\tClear\tPL1\tLina"));
		}
	}

	/** The pick list popup: a picked row's value goes into the field of the page that opened it. */
	@Test
	public void pickListPutsThePickedValueIntoTheOpenersField() throws Exception {
		ZabServer.Client c = ZabServer.login();
		c.screen("xcodes", "command", "Add", "xtype", "Cost Center", "xcode", "CC-PK1", "xlong", "Kitchen");
		c.screen("xcodes", "command", "Add", "xtype", "Cost Center", "xcode", "CC-PK2", "xlong", "Laundry");
		try (WebClient w = ZabServer.browser()) {
			HtmlPage p = w.getPage(ZabServer.base + "zab/login?screen=xcodes");
			// The helplist parameter joins page, field and pick query with _VALUE_, and the popup
			// shows the query's first column as links.
			p.executeJavaScript("window.open('helplist?helplist=' + encodeURIComponent(\"page=xcodes_VALUE_field=xcode_VALUE_pick=select xcode,xlong from xcodes where xtype='Cost Center' order by xcode\"))");
			// window.open makes the popup the current window.
			HtmlPage popup = (HtmlPage) w.getCurrentWindow().getEnclosedPage();
			((HtmlElement) popup.getFirstByXPath("//a[.='CC-PK2']")).click();
			// Clicking the code writes it into the opener's xcode field and closes the popup.
			assertEquals("CC-PK2", ((HtmlInput) p.getElementsByName("xcode").get(0)).getValue());
			assertTrue(popup.getEnclosingWindow().isClosed());
		} finally {
			sql("delete from xcodes where zid=? and xcode like 'CC-PK%'");
		}
	}

	/**
	 * The OTP pages send the code that xusers.xotp holds by SMS (the gateway's stand-in, reached through
	 * the JVM's proxy setting): the staff page to the staff member's mobile, the log in page to the
	 * member's; that code typed in logs in.
	 */
	@Test
	public void otpCodeArrivesBySmsAndLogsIn() throws Exception {
		// The user and password match the casmsconfig row added below, and port() gives the port
		// that the proxy setting points at.
		SmsGateway gateway = new SmsGateway(0, "otpuser", "otppass");
		// These properties send the plain HTTP requests made in this JVM through the gateway.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + gateway.port());
		ZabServer.Client c = ZabServer.login();
		c.screen("casmsconfig", "command", "Add", "xuserid", "otpuser", "xpassword", "otppass", "xsender", "Clinic");
		// Position P-OTPB ties the user to staff EID-OTPB, whose mobile the OTP screen texts. The
		// bmmemberinfo row keyed by the user's email holds the mobile for the log-in step.
		c.screen("xusers", "command", "Add", "zemail", "otpb@zab", "xpassword", "otp2", "zactive", "1", "xaccess", "A", "xrole", "Admin", "xposition", "P-OTPB");
		c.screen("pdmst", "command", "Add", "xstaff", "EID-OTPB", "xname", "Omar", "xposition", "P-OTPB", "xmobile", "01711000077");
		c.screen("bmmemberinfo", "command", "Add", "xcus", "otpb@zab", "xmobile", "01711000088");
		// A fresh client logs in as the new user, and browser(u) carries its session.
		ZabServer.Client u = new ZabServer.Client();
		u.post("testlogin", "email", "otpb@zab", "password", "otp2", "id", "" + ZabServer.zid, "command", "Log In");
		u.post("login", "id", "" + ZabServer.zid);
		try (WebClient w = ZabServer.browser(u)) {
			w.getPage(ZabServer.base + "zab/login?screen=*zabscreenotpscreen");
			w.waitForBackgroundJavaScript(20000);
			assertEquals(1, gateway.sent.size());
			// The GSM number is the staff mobile with 88 prepended.
			assertEquals("8801711000077", gateway.sent.get(0).get("GSM"));
			// The SMS text ends with the code stored in xusers.xotp.
			assertEquals("Your confidential code is " + val("select xotp from xusers where zemail='otpb@zab'"), gateway.sent.get(0).get("SMSText"));

			// after Log In (the steps behind the licence check): the code page, the code from the SMS typed in
			HtmlPage p = w.getPage(new WebRequest(new URL(ZabServer.base + "zab/otpsteps"), HttpMethod.POST));
			w.waitForBackgroundJavaScript(20000);
			assertEquals(2, gateway.sent.size());
			assertEquals("8801711000088", gateway.sent.get(1).get("GSM"));
			String sms = gateway.sent.get(1).get("SMSText");
			((HtmlInput) p.getElementById("otp-field")).type(sms.substring(sms.lastIndexOf(' ') + 1));
			((HtmlForm) p.getFirstByXPath("//form")).setActionAttribute("otpsteps");
			p = ((HtmlElement) p.getElementById("submit-btn")).click();
			// A page that links to login?id= for the business shows the code was accepted.
			assertTrue(p.asXml(), p.asXml().contains("login?id=" + ZabServer.zid));
		} finally {
			// The proxy settings are cleared and the gateway stopped even when an assertion fails,
			// so later requests no longer go through it.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			gateway.stop();
			sql("delete from casmsconfig", "delete from bmmemberinfo where xcus='otpb@zab'", "delete from pdmst where zid=? and xstaff='EID-OTPB'",
				"delete from xusers where zemail='otpb@zab'");
		}
	}
}
