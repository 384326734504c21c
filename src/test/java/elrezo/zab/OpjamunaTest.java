/*
 * Carries yarn sales through the opjamuna screens, from LC lines and proforma invoice to delivery
 * order, chalan and invoice, and posts the LC to receivables. Setup links each document prefix to
 * the next in the chain, PI-- to DO--, DO-- to DC-- and DC-- to IN--, and the generated numbers
 * use these prefixes. Each command creates the next document and shifts quantities between the
 * counters of the lines before it. The tests check the new rows, those counters, and that a repeat
 * of the command is refused.
 */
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
		// Customer JC names the SALES account that the LC transfer posts to.
		b.sql("insert into caitem(zid,xitem,xdesc,xcfsel,xcfpur) values(?,'Y1','Yarn',2,5)",
			"insert into cacus(zid,xcus,xorg,xaccsales,xaccdisc) values(?,'JC','Buyer','SALES','DISC')",
			"insert into xtrnp(zid,xtypetrn,xtrn,xtyperel,xrel) values(?,'PI Number','PI--','DO Number','DO--'),(?,'DO Number','DO--','Chalan Number','DC--'),"
				+ "(?,'Chalan Number','DC--','Invoice Number','IN--')");
	}

	@Test
	public void lcLinesPriceTheProformaInvoice() throws Exception {
		// An LC-type proforma invoice at exchange rate 80.
		b.sql("insert into opordheader(zid,xordernum,xtype,xexch) values(?,'PI--L','LC',80)");
		b.c.screen("opjamlcdt", "command", "Add", "xordernum", "PI--L", "xorderrow", "1", "xitem", "Y1", "xqtyord", "10", "xrate", "5");
		assertEquals("50.00|4000.00", b.val("select xprimetotamt||'|'||xbasetotamt from opordheader where zid=? and xordernum='PI--L'"));
		// Index 1 is the command, 5 the order row, 9 the quantity and 11 the delivered quantity;
		// later steps change them in place.
		String[] line = {"command", "Add", "xordernum", "PI--L", "xorderrow", "1", "xitem", "Y1", "xqtyord", "8", "xqtydel", "0", "xrate", "5"};
		b.c.screen("opjamorddt", line);
		// The order line is priced 8 × 5 = 40.
		assertEquals("40.00", b.val("select xprime from oporddetail where zid=? and xordernum='PI--L'"));
		line[5] = "2";
		line[9] = "3";
		// Row 2 adds 3 × 5 = 15, making 55 against the LC's 50; the message shows the difference
		// 50 − 55 = -5.0.
		assertTrue(b.c.screen("opjamorddt", line).contains("Cannot Proceed - Amount Exceeds -5.0 of LC Amount"));
		line[1] = "Update";
		line[5] = "1";
		line[11] = "9";
		// Row 1 updated to 3 ordered with 9 delivered is refused because the order quantity falls
		// below the delivered one.
		assertTrue(b.c.screen("opjamorddt", line).contains("Order Quantity is Less Then DO Quantity"));
		// Neither refused step saved a row: only row 1 remains.
		assertEquals("1", b.val("select count(*) from oporddetail where zid=? and xordernum='PI--L'"));
		b.c.screen("opjamlcdt", "command", "Delete", "xordernum", "PI--L", "xorderrow", "1");
		// Deleting the LC line brings the prime total back to zero.
		assertEquals("0.00", b.val("select xprimetotamt from opordheader where zid=? and xordernum='PI--L'"));
	}

	@Test
	public void deliveryOrderFromTheProformaInvoice() throws Exception {
		// Order row 1 has 10 still to deliver; row 2's 4 are already delivered.
		b.sql("insert into opordheader(zid,xordernum,xtype,xcus,xdiv,xref) values(?,'PI--D','LC','JC','D1','R1')",
			"insert into oporddetail(zid,xordernum,xrow,xorderrow,xitem,xwh,xunit,xqtyord,xqtydel,xqtydoc) values(?,'PI--D',0,1,'Y1','W1','kg',10,0,0),(?,'PI--D',0,2,'Y1','W1','kg',4,4,0)");
		String[] pi = {"command", "DO", "xordernum", "PI--D", "xtype", "LC", "xbblcno", "BB1"};
		assertTrue(b.c.screen("opjampi", pi).contains("DO Number DO--000001 Created"));
		// The DO takes customer and division from the invoice and BB1 from the form, opens with
		// status Open, and its row 1 carries the 10 undelivered units.
		assertEquals("JC|D1|BB1|Open|1 10.00", b.val("select xcus||'|'||xdiv||'|'||h.xbblcno||'|'||xstatusdor||'|'||xdorrow||' '||xqtydel"
			+ " from opdoheader h, opdodetail d where h.zid=? and d.zid=h.zid and d.xdornum=h.xdornum and h.xordernum='PI--D'"));
		// The invoice line now counts those 10 as delivered.
		assertEquals("10.00", b.val("select xqtydel from oporddetail where zid=? and xordernum='PI--D' and xorderrow=1"));
		// Delivering the same invoice again is refused.
		assertTrue(b.c.screen("opjampi", pi).contains("Cannot Proceed-Already Delivered"));
		String[] line = {"command", "Update", "xdornum", "DO--000001", "xdorrow", "1", "xitem", "Y1", "xqtydel", "12", "xqtydoc", "0", "xordernum", "PI--D"};
		// 12 exceeds the order's 10 by 2.
		assertTrue(b.c.screen("opjamdodt", line).contains("Cannot Proceed - Quantity Exceeds -2.0 of LC Quantity"));
		line[9] = "6";
		b.c.screen("opjamdodt", line);
		// Lowering the DO line to 6 lowers the order line's delivered count to match.
		assertEquals("6.00", b.val("select xqtydel from oporddetail where zid=? and xordernum='PI--D' and xorderrow=1"));
	}

	@Test
	public void chalanConfirmAndInvoiceFromTheDo() throws Exception {
		b.sql("insert into opordheader(zid,xordernum,xtype,xcur,xexch,xbblcno) values(?,'PI--C','LC','USD',80,'BB2')",
			"insert into oporddetail(zid,xordernum,xrow,xorderrow,xitem,xqtyord,xqtydel,xrate) values(?,'PI--C',0,1,'Y1',10,10,3)",
			"insert into opdoheader(zid,xdornum,xcus,xordernum,xdiv,xstatusdor) values(?,'DO--C','JC','PI--C','D1','Open')",
			"insert into opdodetail(zid,xdornum,xrow,xdorrow,xitem,xwh,xunit,xqtydel,xqtydoc,xordernum) values(?,'DO--C',0,1,'Y1','W1','kg',10,0,'PI--C')");
		String[] dc = {"command", "Chalan", "xdornum", "DO--C", "xordernum", "PI--C", "xbblcno", "BB2"};
		assertTrue(b.c.screen("opjamdo", dc).contains("Chalan Number DC--000001 Created"));
		// The chalan takes customer and division from the DO and copies its 10 units; the DO
		// becomes Confirmed, and the order line now shows 10 documented and 0 delivered.
		assertEquals("JC|D1|Open|2 BAG |1 10.00 20.00|Confirmed|10.00|10.00 0.00", b.val("select h.xcus||'|'||xdiv||'|'||xstatusdoc||'|'||xnoofcarton||'|'||xdocrow||' '||xqtydoc||' '||xgrossweight"
			+ "||'|'||(select xstatusdor||'|'||(select xqtydoc from opdodetail o where o.zid=h.zid and o.xdornum=h.xdornum) from opdoheader o where o.zid=h.zid and o.xdornum=h.xdornum)"
			+ "||'|'||(select xqtydoc||' '||xqtydel from oporddetail o where o.zid=h.zid and o.xordernum=h.xordernum)"
			+ " from opdcheader h, opdcdetail d where h.zid=? and d.zid=h.zid and d.xdocnum=h.xdocnum and h.xdornum='DO--C'"));
		// A second chalan from the same DO is refused.
		assertTrue(b.c.screen("opjamdo", dc).contains("Cannot Proceed-Chalan Already Created"));
		String[] line = {"command", "Update", "xdocnum", "DC--000001", "xdocrow", "1", "xitem", "Y1", "xqtydoc", "11", "xwh", "W1", "xunit", "kg", "xgrossweight", "20", "xdornum", "DO--C", "xordernum", "PI--C"};
		// 11 exceeds the LC line's 10 by 1.
		assertTrue(b.c.screen("opjamdcdt", line).contains("Cannot Proceed - Quantity Exceeds -1.0 of LC Quantity"));
		line[9] = "7";
		b.c.screen("opjamdcdt", line);
		// Cutting the chalan to 7 reopens the DO, sets its documented quantity to 7 and leaves the
		// order line at 7 documented and 10 − 7 = 3 delivered.
		assertEquals("Open|7.00|7.00 3.00", b.val("select xstatusdor||'|'||d.xqtydoc||'|'||(select xqtydoc||' '||xqtydel from oporddetail o where o.zid=h.zid and o.xordernum=h.xordernum)"
			+ " from opdoheader h, opdodetail d where h.zid=? and d.zid=h.zid and d.xdornum=h.xdornum and h.xdornum='DO--C'"));
		String[] ch = {"command", "Confirm", "xdocnum", "DC--000001", "xdornum", "DO--C", "xordernum", "PI--C"};
		b.c.screen("opjamdc", ch);
		// Confirming issues 7 of Y1 from W1 with sign -1, filed with the chalan number as document
		// type and a note naming BB2 and PI--C.
		assertEquals("Confirmed|Y1 W1 7.00 -1 Issue DC--000001 1|Transfer from OP and The LC No is BB2 and PI No is PI--C", b.val("select xstatusdoc||'|'||xitem||' '||xwh||' '||xqty||' '||xsign||' '||xaction||' '||xdoctype||' '||xdocrow||'|'||xnote"
			+ " from opdcheader h, imtrn t where h.zid=? and t.zid=h.zid and t.xdoctype=h.xdocnum and h.xdocnum='DC--000001'"));
		// A second confirm is refused.
		assertTrue(b.c.screen("opjamdc", ch).contains("Cannot Proceed - Chalan Already Confirmed"));
		ch[1] = "Invoice";
		assertTrue(b.c.screen("opjamdc", ch).contains("Invoice Number IN--000001 Created"));
		// The invoice takes USD and exchange 80 from the proforma invoice: 7 × 3 = 21 prime, 21 ×
		// 80 = 1680 base, with the gross weight 20 from the chalan line.
		assertEquals("JC|USD|DO--C|21.00|1680.00|1 7.00 3.000000 21.00 1680.00 20.00", b.val("select h.xcus||'|'||xcur||'|'||xdornum||'|'||xprimetotamt||'|'||xbasetotamt||'|'"
			+ "||xinvrow||' '||xqtyord||' '||xrate||' '||xprime||' '||xbase||' '||xgrossweight from opinvheader h, opinvdetail d where h.zid=? and d.zid=h.zid and d.xinvnum=h.xinvnum and h.xdocnum='DC--000001'"));
	}

	@Test
	public void transferPostsTheLcToAr() throws Exception {
		// A proforma invoice already priced at 50, 4000 in base, whose invoice number INV-T
		// becomes the voucher.
		b.sql("insert into opordheader(zid,xordernum,xcus,xcur,xexch,xprimetotamt,xbasetotamt,xinvnum,xlcstatus,xbblcno) values(?,'PI--T','JC','USD',80,50,4000,'INV-T','Open','BB3')");
		String[] pi = {"command", "Transfer", "xordernum", "PI--T"};
		b.c.screen("opjampi", pi);
		// Transfer posts voucher INV-T for JC with the totals, type 3-Credit, the LC number BB3
		// and a note naming PI--T, puts the line on JC's SALES account and marks the LC Confirmed.
		assertEquals("JC 50.00 4000.00 1 3-Credit BB3 Open Transfer From Proforma Invoice NO PI--T|SALES 50.00 4000.00 1|LC Confirmed", b.val("select xcus||' '||h.xprime||' '||h.xbase||' '||h.xsign||' '||xtypeobj||' '||xbblcno||' '||xstatusjv||' '||xnote"
			+ "||'|'||xacc||' '||d.xprime||' '||d.xbase||' '||d.xsign||'|'||(select xlcstatus from opordheader o where o.zid=h.zid and o.xinvnum=h.xvoucher)"
			+ " from arhed h, artrn d where h.zid=? and d.zid=h.zid and d.xvoucher=h.xvoucher and h.xvoucher='INV-T'"));
		// A second transfer of the same LC is refused.
		assertTrue(b.c.screen("opjampi", pi).contains("Cannot Proceed - LC Already Transfered"));
	}
}
