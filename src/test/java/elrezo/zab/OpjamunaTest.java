package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The opjamuna chain, proforma invoice -> DO -> chalan -> invoice, run from its screens. */
public class OpjamunaTest {
	static OpBusiness b;

	@BeforeClass
	public static void up() throws Exception {
		b = new OpBusiness("Jamuna");
		b.sql("insert into caitem(zid,xitem,xdesc,xcfsel,xcfpur) values(?,'Y1','Yarn',2,5)",
			"insert into cacus(zid,xcus,xorg,xaccsales,xaccdisc) values(?,'JC','Buyer','SALES','DISC')",
			"insert into xtrnp(zid,xtypetrn,xtrn,xtyperel,xrel) values(?,'PI Number','PI--','DO Number','DO--'),(?,'DO Number','DO--','Chalan Number','DC--'),"
				+ "(?,'Chalan Number','DC--','Invoice Number','IN--')");
	}

	@Test
	public void lcLinesPriceTheProformaInvoice() throws Exception {
		b.sql("insert into opordheader(zid,xordernum,xtype,xexch) values(?,'PI--L','LC',80)");
		b.post("opjamlcdt", "command", "Add", "xordernum", "PI--L", "xorderrow", "1", "xitem", "Y1", "xqtyord", "10", "xrate", "5");
		assertEquals("50.00|4000.00", b.val("select xprimetotamt||'|'||xbasetotamt from opordheader where zid=? and xordernum='PI--L'"));
		String[] line = {"command", "Add", "xordernum", "PI--L", "xorderrow", "1", "xitem", "Y1", "xqtyord", "8", "xqtydel", "0", "xrate", "5"};
		b.post("opjamorddt", line);
		assertEquals("40.00", b.val("select xprime from oporddetail where zid=? and xordernum='PI--L'"));
		line[5] = "2";
		line[9] = "3";
		assertTrue(b.post("opjamorddt", line).contains("Cannot Proceed - Amount Exceeds -5.0 of LC Amount"));
		line[1] = "Update";
		line[5] = "1";
		line[11] = "9";
		assertTrue(b.post("opjamorddt", line).contains("Order Quantity is Less Then DO Quantity"));
		assertEquals("1", b.val("select count(*) from oporddetail where zid=? and xordernum='PI--L'"));
		b.post("opjamlcdt", "command", "Delete", "xordernum", "PI--L", "xorderrow", "1");
		assertEquals("0.00", b.val("select xprimetotamt from opordheader where zid=? and xordernum='PI--L'"));
	}

	@Test
	public void deliveryOrderFromTheProformaInvoice() throws Exception {
		b.sql("insert into opordheader(zid,xordernum,xtype,xcus,xdiv,xref) values(?,'PI--D','LC','JC','D1','R1')",
			"insert into oporddetail(zid,xordernum,xrow,xorderrow,xitem,xwh,xunit,xqtyord,xqtydel,xqtydoc) values(?,'PI--D',0,1,'Y1','W1','kg',10,0,0),(?,'PI--D',0,2,'Y1','W1','kg',4,4,0)");
		String[] pi = {"command", "DO", "xordernum", "PI--D", "xtype", "LC", "xbblcno", "BB1"};
		assertTrue(b.post("opjampi", pi).contains("DO Number DO--000001 Created"));
		assertEquals("JC|D1|BB1|Open|1 10.00", b.val("select xcus||'|'||xdiv||'|'||h.xbblcno||'|'||xstatusdor||'|'||xdorrow||' '||xqtydel"
			+ " from opdoheader h, opdodetail d where h.zid=? and d.zid=h.zid and d.xdornum=h.xdornum and h.xordernum='PI--D'"));
		assertEquals("10.00", b.val("select xqtydel from oporddetail where zid=? and xordernum='PI--D' and xorderrow=1"));
		assertTrue(b.post("opjampi", pi).contains("Cannot Proceed-Already Delivered"));
		String[] line = {"command", "Update", "xdornum", "DO--000001", "xdorrow", "1", "xitem", "Y1", "xqtydel", "12", "xqtydoc", "0", "xordernum", "PI--D"};
		System.out.println("MSG:" + b.post("opjamdodt", line).replaceAll("(?s)<html>.*<DIV id=menu></DIV>", "").replaceAll("(?s)<FORM.*", ""));
		assertTrue(b.post("opjamdodt", line).contains("Cannot Proceed - Quantity Exceeds -2.0 of LC Quantity"));
		line[9] = "6";
		b.post("opjamdodt", line);
		assertEquals("6.00", b.val("select xqtydel from oporddetail where zid=? and xordernum='PI--D' and xorderrow=1"));
	}
}
