package elrezo.zab;

import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.htmlunit.WebClient;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.host.event.KeyboardEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/** The pages in a browser (HtmlUnit), with their scripts as the war serves them, in a logged-in session. */
public class BrowserTest {
	@BeforeClass
	public static void up() throws Exception {
		ZabServer.start();
	}

	/** The point of sale: the invoice number, two item lines with their totals, a customer from the suggestions. */
	@Test
	public void posScreenMakesAnInvoiceAddsLinesAndPicksACustomer() throws Exception {
		sql("insert into xtrn(zid,xtypetrn,xtrn,xnum,xinc) values(?,'Sales Number','PS',0,1)",
			"insert into caitem(zid,xitem,xdesc,xrate,xvatamt) values(?,'B001','Soap',12.5,1),(?,'B002','Rice',60,0)",
			// the page asks getHelp for the customers of business 100010
			"insert into cacus(zid,xcus,xorg,xstatuscus) values(100010,'02-501','Alpha Traders','Open'),"
				+ "(100010,'02-502','Beta Stores','Open'),(100010,'02-503','Alpha Closed','Closed'),(100010,'03-501','Alpha Other','Open')");
		try (WebClient w = ZabServer.browser()) {
			HtmlPage p = w.getPage(ZabServer.base + "zab/login?screen=*op");
			HtmlInput dornum = p.getHtmlElementById("xdornum");
			dornum.focus();
			p.getHtmlElementById("xitem").focus();
			w.waitForBackgroundJavaScript(20000);
			String number = "PS  " + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "0001";
			assertEquals(number, dornum.getValue());

			line(w, p, "B001", "2");
			line(w, p, "B002", "1");
			String lines = p.getHtmlElementById("opdodetail").asNormalizedText();
			assertTrue(lines, lines.contains("Soap\t2.0\t12.5\t2.0\t25.0") && lines.contains("Rice\t1.0\t60.0\t0.0\t60.0"));
			assertEquals("85.0", ((HtmlInput) p.getHtmlElementById("xtotamt")).getValue());
			assertEquals("2.0", ((HtmlInput) p.getHtmlElementById("xtotvat")).getValue());
			assertEquals("2.00", val("select xqtyord from opdodetail where xdornum='" + number + "' and xitem='B001'"));
			// a line picked back into the entry fields
			((HtmlElement) p.getFirstByXPath("//*[@id='opdodetail']//tr[contains(.,'Soap')]")).click();
			assertEquals("B001", ((HtmlInput) p.getHtmlElementById("xitem")).getValue());

			HtmlInput cus = p.getHtmlElementById("xcus");
			cus.type("Alpha");
			w.waitForBackgroundJavaScript(20000);
			String found = p.getHtmlElementById("searchxcus").asNormalizedText();
			assertTrue(found, found.contains("02-501") && !found.contains("02-502") && !found.contains("02-503") && !found.contains("03-501"));
			((HtmlElement) p.getFirstByXPath("//div[@id='searchxcus']//a")).click();
			assertEquals("02-501", cus.getValue());
			assertEquals("", p.getHtmlElementById("searchxcus").asNormalizedText());
		} finally {
			sql("delete from xtrn where zid=? and xtrn='PS'", "delete from caitem where zid=? and xitem like 'B00%'",
				"delete from cacus where zid=100010", "delete from opdodetail where xdornum like 'PS  %'", "delete from opdoheader where xdornum like 'PS  %'");
		}
	}

	// the item code and quantity typed, then Enter
	static void line(WebClient w, HtmlPage p, String item, String qty) throws Exception {
		HtmlInput q = p.getHtmlElementById("xqtyord");
		q.setValue(qty);
		HtmlInput i = p.getHtmlElementById("xitem");
		i.type(item);
		i.type(KeyboardEvent.DOM_VK_RETURN);
		w.waitForBackgroundJavaScript(20000);
		assertEquals("", i.getValue());
	}

	/** The lab results' Abnormal box: its state reaches the task of business 400010, which the page names. */
	@Test
	public void labResultAbnormalBoxUpdatesTheTask() throws Exception {
		sql("insert into mmpatient(zid,xpatient,xname,xsex) values(?,'PB1','Karim','Male')",
			"insert into mmlabtask(zid,xlabtaskid,xpatient,xcatitem,xdesc,xabnormal,xreceivedatetime) values(?,'LTB1','PB1','Urine','RE','0',now()),"
				+ "(400010,'LTB1','PB1','Urine','RE','0',now())");
		try (WebClient w = ZabServer.browser()) {
			HtmlPage p = w.getPage(ZabServer.base + "zab/login?screen=*zabscreenmmlabupdate&xpatient=PB1&xcatitem=Urine&xselectdate0=0&xfdate=2000-01-01&xtdate=2999-01-01");
			((HtmlElement) p.getHtmlElementById("xadnormalresltd1")).click();
			w.waitForBackgroundJavaScript(20000);
			assertEquals("1", val("select xabnormal from mmlabtask where zid=400010 and xlabtaskid='LTB1'"));
		} finally {
			sql("delete from mmlabtask where xlabtaskid='LTB1'", "delete from mmpatient where zid=? and xpatient='PB1'");
		}
	}

	/** The purchase dashboard draws its charts, the first from the orders per store. */
	@Test
	public void poDashboardDrawsItsCharts() throws Exception {
		LocalDate d = LocalDate.now();
		ZabServer.login().screen("xcodes", "command", "Add", "xtype", "Branch", "xcode", "ED1", "xlong", "East Depot", "xtypeobj", "Store");
		sql("insert into poordheader(zid,xpornum,xyear,xper,xtwh) values(?,'PO-ED1'," + d.getYear() + "," + d.getMonthValue() + ",'ED1')",
			"insert into poorddetail(zid,xpornum,xrow,xlineamt) values(?,'PO-ED1',1,250000.00)");
		try (WebClient w = ZabServer.browser()) {
			// podashboard.js, which the page also loads, is no part of the program
			w.getOptions().setThrowExceptionOnFailingStatusCode(false);
			HtmlPage p = w.getPage(ZabServer.base + "zab/login?screen=*podashboard");
			w.waitForBackgroundJavaScript(20000);
			DomElement chart = p.getElementById("pobydiv");
			String svg = chart.asXml();
			assertTrue(svg, svg.contains("<svg") && svg.contains("East Depot") && svg.contains("2.5"));
			for (String id : new String[] {"pobydiv3", "pobydiv4", "container", "containerbar", "contain"})
				assertTrue(id, p.getElementById(id).asXml().contains("<svg"));
		} finally {
			sql("delete from xcodes where zid=? and xcode='ED1'", "delete from poorddetail where zid=? and xpornum='PO-ED1'",
				"delete from poordheader where zid=? and xpornum='PO-ED1'");
		}
	}
}
