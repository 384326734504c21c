/*
 * Runs a purchase chain in a business named Jamuna Import. A requisition is priced and turned into
 * a purchase order, order lines and the header are recalculated, an order yields a shipment, and a
 * shipment yields an MRR that is confirmed into stock. Each test seeds its own documents directly
 * and drives one or two screens against the shared business b. One test builds a second business
 * so that it starts with an order number already taken.
 */
package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pojamuna chain, requisition -> PO -> shipment -> MRR, run from its screens. */
public class PojamunaTest {
	static OpBusiness b;

	@BeforeClass
	public static void up() throws Exception {
		b = new OpBusiness("Jamuna Import");
	}

	@Test
	public void requisitionBecomesPurchaseOrder() throws Exception {
		// one line: CreatePo writes no xrow, and poorddetail's key (zid,xpornum,xrow) refuses a second line at xrow 0
		b.sql("insert into popiheader(zid,xporeqnum,xstatusord) values(?,'RQJ','Open')",
			"insert into popidetail(zid,xporeqnum,xrow,xitem,xwh,xquality,xunit,xqtyord,xrate,xprime,xcommodity,xorigin) values(?,'RQJ',10,'C1','W1','A','kg',5,10,50,'Cotton','US')");
		// Name and value pairs for the screen. Index 1 is the command and the last entry the order
		// status; both are changed below to reuse the same request.
		String[] req = {"command", "Update", "xporeqnum", "RQJ", "xcur", "USD", "xexch", "2", "xtype", "LC", "xsup", "S1", "xagent", "AG", "xdiv", "D1",
			"xprimetotamt", "50", "xbasetotamt", "100", "xstatusord", "Open"};
		b.c.screen("pojamreq", req);
		// Update prices the line at prime 50 x exchange 2 = 100 base and sets the header base
		// total to 100.
		assertEquals("100.00|100.00", b.val("select string_agg(xbase::text,',' order by xrow)||'|'||(select xbasetotamt from popiheader h where h.zid=d.zid)"
			+ " from popidetail d where zid=? group by zid"));
		req[1] = "CreatePo";
		// The same fields sent with CreatePo make this business's first order, PO--000001.
		assertTrue(b.c.screen("pojamreq", req).contains("PO PO--000001 Created"));
		// The order takes division, type, supplier, agent and both totals from the request, and
		// the requisition becomes PO Created.
		assertEquals("D1|LC|S1|AG|50.00|100.00|RQJ|PO Created", b.val("select xdiv||'|'||h.xtype||'|'||h.xsup||'|'||h.xagent||'|'||h.xprimetotamt||'|'||h.xbasetotamt||'|'||h.xporeqnum||'|'||r.xstatusord"
			+ " from poordheader h, popiheader r where h.zid=? and r.zid=h.zid and r.xporeqnum=h.xporeqnum and xpornum='PO--000001'"));
		// Requisition row 10 becomes order row xporrow 10. Item, warehouse, quality, quantity 5,
		// prime 50, commodity and origin are all carried over.
		assertEquals("10 C1 W1 A 5.00 50.00 Cotton US", b.val("select string_agg(xporrow||' '||xitem||' '||xwh||' '||xquality||' '||xqtyord||' '||xprime||' '||xcommodity||' '||xorigin,','"
			+ " order by xporrow) from poorddetail where zid=? and xpornum='PO--000001'"));
		req[1] = "Update";
		// With the status now PO Created, a header update is refused, and so is a new requisition
		// line.
		req[req.length - 1] = "PO Created";
		assertTrue(b.c.screen("pojamreq", req).contains("Cannot update,PO exists"));
		assertTrue(b.c.screen("pojamreqdt", "command", "Add", "xporeqnum", "RQJ", "xrow", "30", "xitem", "C1").contains("Cannot Proceed,PO exists"));
	}

	@Test
	public void poHeaderThatCannotBeInsertedStopsThePo() throws Exception {
		// A second business that already holds PO--000001 against another requisition, the number
		// the first test's order received.
		OpBusiness f = new OpBusiness("Jamuna Import F");
		f.sql("insert into poordheader(zid,xpornum,xporeqnum) values(?,'PO--000001','OTHER')", "insert into popiheader(zid,xporeqnum,xstatusord) values(?,'RQF','Open')",
			"insert into popidetail(zid,xporeqnum,xrow,xitem,xwh,xquality,xunit,xqtyord,xrate,xprime) values(?,'RQF',10,'C1','W1','A','kg',5,10,50)");
		String s = f.c.screen("pojamreq", "command", "CreatePo", "xporeqnum", "RQF", "xcur", "USD", "xexch", "2", "xtype", "LC", "xsup", "S1", "xprimetotamt", "50", "xstatusord", "Open");
		// No order is reported as created.
		assertTrue(!s.contains("Created"));
		// The requisition stays Open and no order lines are written.
		assertEquals("Open|0", f.val("select xstatusord||'|'||(select count(*) from poorddetail d where d.zid=h.zid) from popiheader h where zid=?"));
	}

	@Test
	public void purchaseOrderLinesAndHeaderRecalculate() throws Exception {
		// The order header carries a 10 percent discount and exchange rate 2.
		b.sql("insert into poordheader(zid,xpornum,xcur,xexch,xdisc,xdiscf,xcomm) values(?,'PO-J','USD',2,10,0,0)");
		// The quantity sits at index 9 and the delivered quantity at index 11; the line's rate is
		// 5 with a 10 percent discount.
		String[] line = {"command", "Add", "xpornum", "PO-J", "xporrow", "1", "xitem", "C1", "xqtyord", "10", "xqtydel", "0", "xrate", "5", "xdisc", "10", "xexch", "2"};
		b.c.screen("pojampodt", line);
		// 10 x 5 = 50, less 10% = 45 prime, and x 2 = 90 base. The header then applies its own 10%
		// to give 40.50 and 81.
		assertEquals("45.00|90.00|40.50|81.00", b.val("select xprime||'|'||xbase||'|'||xprimetotamt||'|'||xbasetotamt"
			+ " from poorddetail d, poordheader h where d.zid=? and h.zid=d.zid and h.xpornum=d.xpornum and d.xpornum='PO-J'"));
		line[1] = "Update";
		line[9] = "1";
		line[11] = "2";
		// A quantity of 1 with 2 delivered is more than ordered, so the update is refused.
		assertTrue(b.c.screen("pojampodt", line).contains("Cannot Proceed,Quantity mismatch"));
		b.c.screen("pojampo", "command", "Update", "xpornum", "PO-J", "xcur", "USD", "xexch", "3", "xdisc", "10");
		// Exchange 3 rebases the line, 45 x 3 = 135, and the header's 10% off gives 121.50.
		assertEquals("135.00|121.50", b.val("select xbase||'|'||xbasetotamt from poorddetail d, poordheader h where d.zid=? and h.zid=d.zid and h.xpornum=d.xpornum and d.xpornum='PO-J'"));
	}

	@Test
	public void shipmentFromThePurchaseOrder() throws Exception {
		// PO-S has one line of 10 at prime 50 and exchange 2, nothing delivered.
		b.sql("insert into poordheader(zid,xpornum,xcur,xexch) values(?,'PO-S','USD',2)",
			"insert into poorddetail(zid,xpornum,xrow,xporrow,xitem,xwh,xqtyord,xqtydel,xrate,xprime,xcommodity) values(?,'PO-S',1,1,'C1','W1',10,0,5,50,'Cotton')");
		String s = b.c.screen("pojampo", "command", "Shipment", "xpornum", "PO-S", "xporeqnum", "RQS", "xcur", "USD", "xexch", "2", "xmlcno", "LC1", "xsup", "S1", "xdiv", "D1");
		assertTrue(s.contains("Shipment SHIP000001 Created"));
		// The shipment marks all 10 as delivered on the order, which becomes Fully Shipped. Totals
		// are 50 prime and 100 base, and the shipment line carries row, item, warehouse, commodity
		// and LC number LC1.
		assertEquals("50.00|100.00|Open|D1|Fully Shipped|10.00|1 C1 W1 10.00 100.00 Cotton LC1", b.val("select s.xprimetotamt||'|'||s.xbasetotamt||'|'||xshipconfirm||'|'||s.xdiv||'|'||xstatusord"
			+ "||'|'||(select xqtydel from poorddetail d where d.zid=s.zid and d.xpornum=s.xpornum)||'|'||(select xrow||' '||xitem||' '||xwh||' '||xqtyord||' '||xbase||' '||xcommodity||' '||xmlcno"
			+ " from poshipmentdetail d where d.zid=s.zid and d.xshipmentno=s.xshipmentno) from poshipment s, poordheader h where s.zid=? and h.zid=s.zid and h.xpornum=s.xpornum and xshipmentno='SHIP000001'"));
		b.c.screen("pojamshipdt", "command", "Update", "xshipmentno", "SHIP000001", "xrow", "1", "xpornum", "PO-S", "xitem", "C1", "xqtyord", "10", "xqtydel", "4",
			"xrate", "5", "xdisc", "10", "xexch", "2");
		// The line reprices to 10 x 5 = 50, less 10% = 45, giving a base total of 45 x 2 = 90. The
		// shipment becomes Partially Received after 4 of 10 arrive, and the order stays Fully
		// Shipped.
		assertEquals("45.00|90.00|Partially Received|Fully Shipped", b.val("select d.xprime||'|'||s.xbasetotamt||'|'||xstatusship||'|'||xstatusord"
			+ " from poshipmentdetail d, poshipment s, poordheader h where d.zid=? and s.zid=d.zid and h.zid=d.zid and s.xshipmentno=d.xshipmentno and h.xpornum=s.xpornum"));
	}

	@Test
	public void mrrFromTheShipmentAndItsConfirmation() throws Exception {
		// Shipment SH-G has one line of 6 at rate 5 and exchange 2.
		b.sql("insert into poshipment(zid,xshipmentno,xpornum,xexch) values(?,'SH-G','PO-G',2)",
			"insert into poshipmentdetail(zid,xshipmentno,xrow,xitem,xwh,xunit,xqtyord,xqtydel,xrate) values(?,'SH-G',1,'C1','W1','kg',6,0,5)");
		String[] ship = {"command", "GRN", "xshipmentno", "SH-G", "xpornum", "PO-G", "xcur", "USD", "xexch", "2", "xmlcno", "LC2", "xsup", "S1", "xdiv", "D1"};
		assertTrue(b.c.screen("pojamship", ship).contains("MRR MRR-000001 Created"));
		// The MRR line receives all 6, at prime 6 x 5 = 30 and base 60. The shipment line is set
		// to 6 delivered, Received and Closed.
		assertEquals("Open|D1|SH-G|1 C1 W1 6.00 30.00 60.00|6.00 Received Closed", b.val("select xstatusgrn||'|'||h.xdiv||'|'||h.xshipmentno||'|'||xrow||' '||xitem||' '||g.xwh||' '||xqtydel||' '||xprime||' '||xbase"
			+ "||'|'||(select d.xqtydel||' '||xstatusship||' '||xshipconfirm from poshipmentdetail d, poshipment s where s.zid=h.zid and d.zid=s.zid and d.xshipmentno=s.xshipmentno and s.xshipmentno=h.xshipmentno)"
			+ " from pogrnheader h, pogrndetail g where h.zid=? and g.zid=h.zid and g.xgrnnum=h.xgrnnum and h.xgrnnum='MRR-000001'"));
		b.c.screen("pojamgrndt", "command", "Update", "xgrnnum", "MRR-000001", "xrow", "1", "xshipmentno", "SH-G", "xitem", "C1", "xwh", "W1", "xunit", "kg", "xqtydel", "4");
		// Cutting the MRR line to 4 writes 4 back to the shipment line, which drops to Partially
		// Received.
		assertEquals("4.00 Partially Received", b.val("select xqtydel||' '||xstatusship from poshipmentdetail d, poshipment s where s.zid=? and d.zid=s.zid and d.xshipmentno=s.xshipmentno and s.xshipmentno='SH-G'"));
		b.c.screen("pojamgrn", "command", "Confirm", "xgrnnum", "MRR-000001", "xdate", "31-05-2024", "xdiv", "D1", "xsec", "S2");
		// Confirm marks the MRR Confirmed and writes a stock row. Its number starts RE--,
		// 31-05-2024 is stored as 2024-05-31, and it holds quantity 4 with sign 1, action Receipt,
		// the division and section given, and docrow 1.
		assertEquals("Confirmed|RE-- 2024-05-31 C1 W1 4.00 1 Receipt D1 S2 1", b.val("select xstatusgrn||'|'||left(ximtrnnum,4)||' '||t.xdate||' '||xitem||' '||t.xwh||' '||xqty||' '||xsign||' '||xaction||' '||t.xdiv||' '||t.xsec||' '||xdocrow"
			+ " from pogrnheader h, imtrn t where h.zid=? and t.zid=h.zid and t.xdoctype=h.xgrnnum and h.xgrnnum='MRR-000001'"));
	}
}
