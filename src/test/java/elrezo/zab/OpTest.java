/*
 * Runs the sales jobs through the op, oppharma and optechnics screens of one shared business, then
 * checks the rows each command writes. Setup gives items I1 and I2 a group that maps delivery
 * orders to SAL and returns to RET. It adds the customer group's accounts through the xcodes
 * screen and puts 10 of I1 in warehouse WS. Most tests loop over the modules, suffixing document
 * numbers with the module name so the runs stay apart. After the loop they check what a single
 * module does differently.
 */
package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The op, oppharma and optechnics jobs run from their screens; each test runs for each class. */
public class OpTest {
	/**
	 * Screen name prefixes, each joined to a suffix such as dodt, do, crn or crndt.
	 */
	static final String[] MODS = {"op", "oppharma", "optechnics"};
	static OpBusiness b;

	@BeforeClass
	public static void up() throws Exception {
		b = new OpBusiness("Sales");
		b.sql("insert into caitem(zid,xitem,xdesc,xgitem,xcatitem,xunit) values(?,'I1','One','G1','','pc'),(?,'I2','Two','G1','','pc')",
			"insert into cacus(zid,xcus,xorg,xgcus) values(?,'CU','Customer','CG')",
			"insert into optoari(zid,xgitem,xcatitem,xgcus,xtype,xacc) values(?,'G1','','CG','Delivery Order','SAL'),(?,'G1','','CG','Sales Return','RET')",
			"insert into imtrn(zid,ximtrnnum,xitem,xwh,xqty,xsign) values(?,'RC--1','I1','WS',10,1)");
		// Customer group CG gets its receivable, VAT, discount and AIT accounts through the
		// screen's own Add.
		b.c.screen("xcodes", "command", "Add", "xtype", "Customer Group", "xcode", "CG", "xacc", "AR", "xaccvat", "VAT", "xaccdisc", "DSC", "xaccait", "AIT");
	}

	/** A DO in W1 with lines I1 2 at 5 and I2 1 at 7, 10% VAT. */
	static void deliveryOrder(String dornum) throws Exception {
		// The header total 17 is the two lines' 2 × 5 + 1 × 7.
		b.sql("insert into opdoheader(zid,xdornum,xdate,xdatecom,xdatedue,xcus,xwh,xcur,xexch,xtotamt,xvatrate,xait,xdisc,xdiscf,xstatusord,xstatusar)"
				+ " values(?,'" + dornum + "','2024-05-31','2024-05-31','2024-06-30','CU','W1','BDT',1,17,10,0,0,0,'Open','Open')",
			"insert into opdodetail(zid,xdornum,xrow,xitem,xunit,xqtyord,xrate,xlineamt) values(?,'" + dornum + "',10,'I1','pc',2,5,10),(?,'"
				+ dornum + "',20,'I2','pc',1,7,7)");
	}

	@Test
	public void doLinesCheckStockAndTotal() throws Exception {
		for (String m : MODS) {
			String d = "DO--" + m + "A";
			// Each module gets its own order in WS, the warehouse holding the 10 of I1, with 10%
			// VAT and 2% AIT.
			b.sql("insert into opdoheader(zid,xdornum,xwh,xvatrate,xait) values(?,'" + d + "','WS',10,2)");
			b.c.screen(m + "dodt", "command", "Add", "xdornum", d, "xrow", "10", "xitem", "I1", "xqtyord", "3", "xrate", "5");
			assertEquals("15.00", b.val("select xlineamt from opdodetail where xdornum='" + d + "'"));
			// Adding the line recomputes the header: total 3 × 5 = 15, VAT 10% = 1.50, AIT 2% =
			// 0.30.
			assertEquals("15.00|1.50|0.30", b.val("select xtotamt||'|'||xvatamt||'|'||aitamt from opdoheader where xdornum='" + d + "'"));
			// 11 exceeds the 10 on hand in WS, so the line is refused and no row 20 is saved.
			String s = b.c.screen(m + "dodt", "command", "Add", "xdornum", d, "xrow", "20", "xitem", "I1", "xqtyord", "11", "xrate", "5");
			assertTrue(s.contains("Cannot Proceed - Available Stock is:10.0"));
			assertNull(b.val("select xrow from opdodetail where xdornum='" + d + "' and xrow=20"));
			// an edit counts the line's own quantity as available, except in optechnics
			s = b.c.screen(m + "dodt", "command", "Update", "xdornum", d, "xrow", "10", "xitem", "I1", "xqtyord", "12", "xrate", "5");
			// op and oppharma accept 12 and total 12 × 5 = 60; optechnics refuses it and keeps 15.
			String total = m.equals("optechnics") ? "15.00" : "60.00";
			assertEquals(m.equals("optechnics"), s.contains("Available Stock is:10.0"));
			assertEquals(total + "|" + total, b.val("select xlineamt||'|'||xtotamt from opdodetail, opdoheader where opdoheader.xdornum=opdodetail.xdornum and opdodetail.xdornum='" + d + "'"));
		}
		// oppharma counts the bonus quantity against the stock too
		String s = b.c.screen("oppharmadodt", "command", "Add", "xdornum", "DO--oppharmaA", "xrow", "30", "xitem", "I1", "xqtyord", "5", "xqtybonus", "6", "xrate", "5");
		assertTrue(s.contains("Cannot Proceed - Available Stock is:10.0"));
	}

	@Test
	public void confirmIssuesTheLinesFromStock() throws Exception {
		for (String m : MODS) {
			String d = "DO--" + m + "C";
			deliveryOrder(d);
			b.c.screen(m + "do", "command", "Confirm", "xdornum", d, "xdate", "31-05-2024", "xwh", "W1", "xstatusord", "Open");
			// Confirming issues both lines, 2 + 1 = 3 units out under prefix OP--, and marks the
			// order Confirmed.
			assertEquals("2|-3.00|OP--|Confirmed", b.val("select count(*)||'|'||sum(xqty*imtrn.xsign)||'|'||min(xtrn)||'|'||min(xstatusord) from imtrn, opdoheader"
				+ " where xdocnum=xdornum and xdornum='" + d + "'"));
			// Posting the saved status Confirmed makes the second confirm stop.
			String s = b.c.screen(m + "do", "command", "Confirm", "xdornum", d, "xdate", "31-05-2024", "xwh", "W1", "xstatusord", "Confirmed");
			assertTrue(s.contains("Cannot Proceed - Order Already Confirmed"));
		}
	}

	@Test
	public void transferPostsTheDoToAr() throws Exception {
		for (String m : MODS) {
			String d = "DO--" + m + "T";
			deliveryOrder(d);
			b.c.screen(m + "do", "command", "Transfer", "xdornum", d, "xdatecom", "31-05-2024", "xwh", "W1", "xsp", "S1");
			// The receivable is the total plus 10% VAT, 17 + 1.70 = 18.70, dated on the DO date,
			// and the DO's receivable status becomes Confirmed.
			assertEquals("2024-05-31|CU|18.70|1|Confirmed", b.val("select arhed.xdate||'|'||xcus||'|'||xprime||'|'||xsign||'|'||"
				+ "(select xstatusar from opdoheader where xdornum=arhed.xvoucher) from arhed where xvoucher='" + d + "'"));
			// Revenue goes to SAL, the account mapped for item group G1 and customer group CG, and
			// both lines carry negative amounts.
			assertEquals("SAL -17.00,VAT -1.70", b.val("select string_agg(xacc||' '||xprime,',' order by xrow) from artrn where xvoucher='" + d + "'"));
		}
		// For optechnics the due date is checked to be the DO's own.
		assertEquals("2024-06-30", b.val("select xdatedue from arhed where xvoucher='DO--optechnicsT'"));
	}

	@Test
	public void returnNoteTakesTheDoAndPostsBack() throws Exception {
		for (String m : MODS) {
			String d = "DO--" + m + "R", r = "SR--" + m;
			deliveryOrder(d);
			// A note on an order number with no DO is refused.
			String s = b.c.screen(m + "crn", "command", "Add", "xcrnnum", r, "xdate", "31-05-2024", "xordernum", "DO--none");
			assertTrue(s.contains("Cannot Proceed - Wrong Order No"));
			b.c.screen(m + "crn", "command", "Add", "xcrnnum", r, "xdate", "31-05-2024", "xordernum", d, "xstatuscrn", "Open", "xstatusar", "Open");
			// The note takes its customer and warehouse from the DO.
			assertEquals("CU|W1", b.val("select xcus||'|'||xwh from opcrnheader where xcrnnum='" + r + "'"));
			b.c.screen(m + "crndt", "command", "Add", "xcrnnum", r, "xrow", "10", "xitem", "I1", "xqtyord", "1", "xrate", "5");
			assertEquals("5.00|5.00", b.val("select xlineamt||'|'||xtotamt from opcrndetail, opcrnheader where opcrnheader.xcrnnum=opcrndetail.xcrnnum and opcrndetail.xcrnnum='" + r + "'"));
			b.c.screen(m + "crn", "command", "Confirm", "xcrnnum", r, "xdate", "31-05-2024", "xwh", "W1", "xstatuscrn", "Open");
			// Confirming the return brings 1 unit back under prefix SR--.
			assertEquals("1.00|SR--|Confirmed", b.val("select sum(xqty*imtrn.xsign)||'|'||min(xtrn)||'|'||min(xstatuscrn) from imtrn, opcrnheader where xdocnum=xcrnnum and xcrnnum='" + r + "'"));
			b.c.screen(m + "crn", "command", "Transfer", "xcrnnum", r, "xdate", "31-05-2024", "xwh", "W1");
			// The return posts 5 with sign -1 against RET, the returns account mapped for the item
			// and customer groups.
			assertEquals("5.00|-1|RET 5.00", b.val("select arhed.xprime||'|'||arhed.xsign||'|'||xacc||' '||artrn.xprime from arhed, artrn where artrn.xvoucher=arhed.xvoucher and arhed.xvoucher='" + r + "'"));
		}
		// The DO has 2 of I1 and the note already returns 1, so 3 more is refused; this check is
		// run only for optechnics.
		String s = b.c.screen("optechnicscrndt", "command", "Add", "xcrnnum", "SR--optechnics", "xrow", "20", "xitem", "I1", "xqtyord", "3", "xrate", "5");
		assertTrue(s.contains("Cannot Proceed - Quantity is Greater Than Order Quantity"));
	}

	@Test
	public void fullReturnCopiesTheOrder() throws Exception {
		// A sales order with the same two lines as a DO, totalling 17.
		b.sql("insert into opordheader(zid,xordernum,xtotamt) values(?,'SO--F',17)",
			"insert into oporddetail(zid,xordernum,xrow,xitem,xunit,xqtyord,xrate,xlineamt) values(?,'SO--F',10,'I1','pc',2,5,10),(?,'SO--F',20,'I2','pc',1,7,7)");
		for (String m : MODS) {
			String r = "SR--" + m + "F";
			b.sql("insert into opcrnheader(zid,xcrnnum,xordernum) values(?,'" + r + "','SO--F')");
			// Return copies all the order's lines into the note: 2 lines summing 17, matching the
			// note's total.
			b.c.screen(m + "crn", "command", "Return", "xcrnnum", r, "xordernum", "SO--F");
			assertEquals("2|17.00|17.00", b.val("select count(*)||'|'||sum(xlineamt)||'|'||min(xtotamt) from opcrndetail, opcrnheader where opcrnheader.xcrnnum=opcrndetail.xcrnnum and opcrndetail.xcrnnum='" + r + "'"));
		}
	}

	@Test
	public void fullReturnOfANoteOnADoCopiesTheDo() throws Exception {
		for (String m : MODS) {
			String d = "DO--" + m + "X", r = "SR--" + m + "X";
			deliveryOrder(d);
			b.c.screen(m + "crn", "command", "Add", "xcrnnum", r, "xdate", "31-05-2024", "xordernum", d, "xstatuscrn", "Open", "xstatusar", "Open");
			// Here the note's order number is a DO, so Return copies the DO's lines.
			b.c.screen(m + "crn", "command", "Return", "xcrnnum", r, "xordernum", d);
			assertEquals("2|17.00|17.00", b.val("select count(*)||'|'||sum(xlineamt)||'|'||min(xtotamt) from opcrndetail, opcrnheader where opcrnheader.xcrnnum=opcrndetail.xcrnnum and opcrndetail.xcrnnum='" + r + "'"));
		}
	}

	@Test
	public void computeAllocatesThePeriodsProducts() throws Exception {
		// Period 2024-5 produces 10 of I1 and 4 of I2; only op and oppharma are run.
		b.sql("insert into opproduct(zid,xyear,xper,xitem,xdesc,xunit,xqtyprd) values(?,2024,5,'I1','One','pc',10),(?,2024,5,'I2','Two','pc',4)");
		for (String m : new String[] {"op", "oppharma"}) {
			b.c.screen(m + "compute", "command", "Compute", "xyear", "2024", "xper", "5", "xwh", "W1", "xsp", m, "xpercent", "0.5");
			// Allocation is each product quantity times the percent, 10 × 0.5 = 5 and 4 × 0.5 = 2,
			// filed under the sales person sent as xsp.
			assertEquals("10 I1 5.00,20 I2 2.00", b.val("select string_agg(xrow||' '||xitem||' '||xqtyalc,',' order by xrow) from opallocation where xsp='" + m + "'"));
			// Period 6 has no product rows.
			String s = b.c.screen(m + "compute", "command", "Compute", "xyear", "2024", "xper", "6", "xwh", "W1", "xsp", m, "xpercent", "0.5");
			assertTrue(s.contains("Cannot Proceed - Product File is Empty For This Period"));
		}
	}

	@Test
	public void optechnicsCreatesADoFromTheOrder() throws Exception {
		b.sql("insert into opordheader(zid,xordernum,xcus,xwh,xcur,xexch,xtotamt,xstatusord) values(?,'SO--T','CU','W1','BDT',1,17,'Open')",
			"insert into oporddetail(zid,xordernum,xrow,xitem,xunit,xqtyord,xqtydel,xrate,xlineamt) values(?,'SO--T',10,'I1','pc',2,0,5,10)");
		// The DO command makes a DO from the open order SO--T, which has nothing delivered yet.
		String s = b.c.screen("optechnicsord", "command", "DO", "xordernum", "SO--T");
		String d = b.val("select xdornum from opdoheader where zid=? and xordernum='SO--T'");
		assertTrue(s.contains("DO Number " + d + " Created"));
		java.time.LocalDate now = java.time.LocalDate.now();
		// The DO is dated in the current year and month, and the order's status becomes DO
		// Created.
		assertEquals("CU|" + now.getYear() + "|" + now.getMonthValue() + "|DO Created", b.val("select opdoheader.xcus||'|'||xyear||'|'||xper||'|'||opordheader.xstatusord"
			+ " from opdoheader, opordheader where opdoheader.zid=? and opordheader.zid=opdoheader.zid and opordheader.xordernum=opdoheader.xordernum and xdornum='" + d + "'"));
		// The DO line takes the order's 2, and the order line records 2 delivered.
		assertEquals("I1|2.00|2.00", b.val("select d.xitem||'|'||d.xqtyord||'|'||o.xqtydel from opdodetail d, oporddetail o where d.zid=? and o.zid=d.zid and o.xordernum=d.xordernum and xdornum='" + d + "'"));
	}
}
