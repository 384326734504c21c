/*
 * Exercises the inventory jobs of two modules through their screens, each against its own
 * OpBusiness: med for the hospital screens and ph for the pharmacy ones. Setup gives both a period
 * offset, items, opening stock per warehouse, the voucher prefix each inventory transaction type
 * posts to, and GL debit and credit accounts per transaction, warehouse and item group. The tests
 * cover transfer-order stock checks, set explosion and confirmation, stock takes that book count
 * differences, inventory-to-GL transfer, and weighted average cost.
 */
package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The immedical and impharma jobs run from their screens, each module in a business of its own. */
public class ImTest {
	/**
	 * Each holds its business and the client c used for its screens; setup fills both once for all
	 * tests.
	 */
	static OpBusiness med, ph;

	@BeforeClass
	public static void up() throws Exception {
		med = new OpBusiness("Hospital");
		// The med items issue in box and stock in pc with xcfiss 10, which the transfer test
		// relies on; opening stock is 5 of I1 and I2 at Main Store and 8 of I3 at W2. STRE and
		// STIS post to JV-- vouchers and RC-- to IM--, and imtogli gives each of these, per
		// warehouse and item group, a debit account (xacc) and a credit account (xacccr).
		med.sql("insert into acdef(zid,xoffset) values(?,6)",
			"insert into caitem(zid,xitem,xdesc,xgitem,xunit,xunitiss,xunitstk,xcfiss) values(?,'I1','Saline','G1','pc','box','pc',10),"
				+ "(?,'I2','Gauze','G1','pc','box','pc',10),(?,'I3','Tape','G2','pc','box','pc',10),(?,'I4','Swab','G1','pc','box','pc',10)",
			"insert into imtrn(zid,ximtrnnum,xdate,xitem,xwh,xqty,xsign,xval,xstatusjv) values(?,'OB--1','2024-01-01','I1','Main Store',5,1,0,''),"
				+ "(?,'OB--2','2024-01-01','I2','Main Store',5,1,0,''),(?,'OB--3','2024-01-01','I3','W2',8,1,0,'')",
			"insert into xtrnp(zid,xtypetrn,xtrn,xtyperel,xrel) values(?,'Inventory Transaction','STRE','GL Voucher','JV--'),"
				+ "(?,'Inventory Transaction','STIS','GL Voucher','JV--'),(?,'Inventory Transaction','RC--','GL Voucher','IM--')",
			"insert into imtogli(zid,ximtrnnum,xwh,xgitem,xacc,xacccr) values(?,'STRE','W9','G1','INV','GAIN'),(?,'STIS','W2','G2','LOSS','INV'),"
				+ "(?,'RC--','W3','G1','INV','GRNI'),(?,'RC--','W3','G2','INV2','GRNI')");
		ph = new OpBusiness("Pharmacy");
		ph.sql("insert into acdef(zid,xoffset) values(?,6)");
		// Pharmacy items carry a cost in caitem instead of unit conversions; P4's cost is 0, and
		// the opening stock of P3 is at S1, not at Main.
		ph.sql("insert into caitem(zid,xitem,xdesc,xgitem,xunit,xcost) values(?,'P1','Syrup','G1','btl',7),(?,'P2','Pill','G1','pc',1),(?,'P3','Cream','G2','tube',4),(?,'P4','Gel','G1','tube',0)",
			"insert into imtrn(zid,ximtrnnum,xdate,xitem,xwh,xqty,xsign,xval,xstatusjv) values(?,'OB--1','2024-01-01','P1','Main',5,1,0,''),"
				+ "(?,'OB--2','2024-01-01','P2','Main',5,1,0,''),(?,'OB--3','2024-01-01','P3','S1',8,1,0,'')",
			"insert into xtrnp(zid,xtypetrn,xtrn,xtyperel,xrel) values(?,'Inventory Transaction','STRE','GL Voucher','JV--'),"
				+ "(?,'Inventory Transaction','STIS','GL Voucher','JV--'),(?,'Inventory Transaction','RC--','GL Voucher','IM--')",
			"insert into imtogli(zid,ximtrnnum,xwh,xgitem,xacc,xacccr) values(?,'STRE','S1','G1','INV','GAIN'),(?,'STIS','S1','G2','LOSS','INV'),"
				+ "(?,'RC--','S2','G1','INV','GRNI')");
	}

	@Test
	public void transferOrderLineCheckAndConfirm() throws Exception {
		med.sql("insert into imtorheader(zid,xtornum,xdate,xfwh,xtwh,xstatustor) values(?,'TO--1','2024-02-01','Main Store','W2','Open'),(?,'TO-O''1','2024-02-01','Main Store','W2','Open')");
		// 6 exceeds the 5 of I1 at Main Store, so the line is refused.
		String s = med.c.screen("immedtodt", "command", "Add", "xtornum", "TO--1", "xrow", "10", "xitem", "I1", "xqty", "6", "xrate", "3", "xlineamt", "18");
		assertTrue(s.contains("Cannot Proceed - Available Stock:5.0"));
		// 2 passes, and the line is stored in the issue unit box.
		med.c.screen("immedtodt", "command", "Add", "xtornum", "TO--1", "xrow", "10", "xitem", "I1", "xqty", "2", "xrate", "3", "xlineamt", "6");
		assertEquals("2.00|box", med.val("select xqty||'|'||xunit from imtordetail where zid=? and xtornum='TO--1'"));
		// A transfer number holding an apostrophe must be saved like any other.
		med.c.screen("immedtodt", "command", "Add", "xtornum", "TO-O'1", "xrow", "10", "xitem", "I1", "xqty", "1", "xrate", "3", "xlineamt", "3");
		assertEquals("1.00|box", med.val("select xqty||'|'||xunit from imtordetail where zid=? and xtornum='TO-O''1'"));
		med.c.screen("immedto", "command", "Confirm", "xtornum", "TO--1", "xstatustor", "Open", "xfwh", "Main Store", "xtwh", "W2");
		// Confirm writes an issue of 2 box from Main Store and a receipt at W2 in the stock unit:
		// 2 × xcfiss 10 = 20 pc.
		assertEquals("IT--000001 Main Store 2.00 -1 box Issue,RT--000001 W2 20.00 1 pc Receipt", med.val("select string_agg(ximtrnnum||' '||xwh||' '||xqty||' '||xsign||' '"
			+ "||xunit||' '||xaction,',' order by ximtrnnum) from imtrn where zid=? and xdocnum='TO--1'"));
		// The completion date is expected to be the order's own date.
		assertEquals("Confirmed|2024-02-01", med.val("select xstatustor||'|'||xdatecom from imtorheader where zid=? and xtornum='TO--1'"));
		// Confirming an order a second time must be refused.
		s = med.c.screen("immedto", "command", "Confirm", "xtornum", "TO--1", "xstatustor", "Confirmed", "xfwh", "Main Store", "xtwh", "W2");
		assertTrue(s.contains("Cannot Proceed - TO Already Confirmed"));
	}

	@Test
	public void explodeAnItemSet() throws Exception {
		med.sql("insert into imtorheader(zid,xtornum,xdate,xfwh,xtwh,xstatustor) values(?,'TO--2','2024-02-02','Main Store','W2','Open')",
			"insert into casetdetail(zid,xcode,xitem,xrate) values(?,'KIT','K1',3),(?,'KIT','K2',4)",
			"insert into caitem(zid,xitem,xdesc,xunit) values(?,'K1','Saline','pc'),(?,'K2','Gauze','pc')",
			"insert into imtrn(zid,ximtrnnum,xitem,xwh,xqty,xsign) values(?,'OB--K1','K1','Main Store',5,1),(?,'OB--K2','K2','Main Store',5,1)");
		// Each set line needs stock for the requested quantity; 9 of K1 exceeds its stock of 5.
		String s = med.c.screen("immedto", "command", "Explode", "xtornum", "TO--2", "xfwh", "Main Store", "xcode", "KIT", "xqty", "9");
		assertTrue(s.contains("Cannot Proceed - Available Stock For Item :K1 Is 5.0"));
		med.c.screen("immedto", "command", "Explode", "xtornum", "TO--2", "xfwh", "Main Store", "xcode", "KIT", "xqty", "2");
		assertEquals("10 K1 pc 2.00 6.00 Saline,20 K2 pc 2.00 8.00 Gauze", med.val("select string_agg(xrow||' '||xitem||' '||xunit||' '||xqty||' '||xlineamt||' '||xdesc,','"
			+ " order by xrow) from imtordetail where zid=? and xtornum='TO--2'"));
	}

	@Test
	public void stockTakeBooksTheDifferenceAndPostsIt() throws Exception {
		med.sql("insert into caitemwvgbal(zid,xitem,xbalance,xcost) values(?,'I2',10,2),(?,'I3',8,5)",
			"insert into imtag(zid,xtagnum,xdate,xwh,xstatustag) values(?,'TAG1','2024-04-15','W2','New')",
			"insert into imtdet(zid,xtagnum,xrow,xitem,xwh,xqty,xstatustag) values(?,'TAG1',1,'I3','W2',6,'New'),(?,'TAG1',2,'I2','W9',1,'New'),(?,'TAG1',3,'I4','W9',5,'New')");
		// Worked through: I3 at W2 had 8 and counts 6, so 2 are issued at average cost 5, a value
		// of 10; I2 at W9 had none and counts 1, received at cost 2; I4 counts 5 at W9 with value
		// 0.
		med.c.screen("immedtag", "command", "Confirm", "xtagnum", "TAG1", "xdate", "15-04-2024");
		// I4 has no stock at W9 and no cost, though I3 before it had both
		assertEquals("STIS00000001 I3 2.00 -1 10.00 Issue,STRE00000001 I2 1.00 1 2.00 Receipt,STRE00000002 I4 5.00 1 0.00 Receipt", med.val("select string_agg(ximtrnnum||' '||xitem||' '||xqty||' '||xsign"
			+ "||' '||xval||' '||xaction,',' order by ximtrnnum) from imtrn where zid=? and xdocnum='Stock Take'"));
		// The average balances move by the differences, I2 10 + 1 = 11 and I3 8 - 2 = 6, with
		// costs unchanged.
		assertEquals("I2 11.00 2.000000,I3 6.00 5.000000", med.val("select string_agg(xitem||' '||xbalance||' '||xcost,',' order by xitem) from caitemwvgbal where zid=? and xitem in ('I2','I3')"));
		// STRE at W9 for group G1 debits INV and credits GAIN by 2; STIS at W2 for G2 debits LOSS
		// and credits INV by 10; I4's zero value adds no expected row.
		assertEquals("GAIN -2.00,INV -10.00,INV 2.00,LOSS 10.00", med.val("select string_agg(xacc||' '||xprime,',' order by xacc,xprime) from acdetail where zid=? and xlong='Transfer From Stock Take'"));
		// The header and every detail line end Completed, with the completion date taken from the
		// confirm date.
		assertEquals("Completed|2024-04-15|Completed", med.val("select xstatustag||'|'||xdatecom||'|'||(select min(xstatustag) from imtdet d where d.zid=t.zid) from imtag t where zid=?"));
		// TAG2's count of 6 matches I3's stock at W2 after TAG1, yet the tag is still expected to
		// complete.
		med.sql("insert into imtag(zid,xtagnum,xstatustag) values(?,'TAG2','New')", "insert into imtdet(zid,xtagnum,xrow,xitem,xwh,xqty,xstatustag) values(?,'TAG2',1,'I3','W2',6,'New')");
		med.c.screen("immedtag", "command", "Confirm", "xtagnum", "TAG2", "xdate", "16-04-2024");
		assertEquals("Completed", med.val("select xstatustag from imtag where zid=? and xtagnum='TAG2'"));
		// With no tag number given and no tag left New, confirm reports that there is nothing to
		// do.
		assertTrue(med.c.screen("immedtag", "command", "Confirm", "xdate", "16-04-2024").contains("No New Stock Take Entry"));
	}

	@Test
	public void inventoryToGlByItemGroup() throws Exception {
		// Three receipts at W3: I1 and I2 of group G1 worth 30 and 12, and I3 of G2 worth 5.
		med.sql("insert into imtrn(zid,ximtrnnum,xdate,xitem,xwh,xqty,xsign,xval,xstatusjv) values(?,'RC--1','2024-03-05','I1','W3',1,1,30,''),"
			+ "(?,'RC--2','2024-03-06','I2','W3',1,1,12,''),(?,'RC--3','2024-03-07','I3','W3',1,1,5,'')");
		med.c.screen("immedgl", "command", "Transfer", "xdate", "01-03-2024", "xdatecom", "31-03-2024");
		// Lines are summed per item group: G1 gives INV 42 and GRNI -42 (30 + 12), and G2 gives
		// INV2 5 and GRNI -5.
		assertEquals("GRNI -42.00,GRNI -5.00,INV 42.00,INV2 5.00", med.val("select string_agg(xacc||' '||xprime,',' order by xacc,xprime) from acdetail d, acheader h where d.zid=? and h.zid=d.zid and h.xvoucher=d.xvoucher and h.xlong like 'Transfer From Inventory%'"));
		// The expected count is the three March receipts, now marked Confirmed.
		assertEquals("3", med.val("select count(*) from imtrn where zid=? and xstatusjv='Confirmed' and xdocnum is null"));
		// A range with no open rows yields this message.
		assertTrue(med.c.screen("immedgl", "command", "Transfer", "xdate", "01-03-2025", "xdatecom", "31-03-2025").contains("No New Transactions are Available"));
	}

	@Test
	public void weightedAverageCostReceiptAndIssue() throws Exception {
		med.c.screen("immedgl", "command", "Receipt", "xitem", "W1", "xqty", "10", "xrate", "2");
		med.c.screen("immedgl", "command", "Receipt", "xitem", "W1", "xqty", "10", "xrate", "4");
		// Average after the two receipts: (10 × 2 + 10 × 4) / 20 = 3.
		assertEquals("20.00 3.000000", med.val("select xbalance||' '||xcost from caitemwvgbal where zid=? and xitem='W1'"));
		med.c.screen("immedgl", "command", "Issue", "xitem", "W1", "xqty", "5", "xrate", "3");
		// An issue lowers the balance to 15 but leaves the average cost at 3.
		assertEquals("15.00 3.000000", med.val("select xbalance||' '||xcost from caitemwvgbal where zid=? and xitem='W1'"));
	}

	@Test
	public void pharmacyTransferOrderCheckExplodeAndConfirm() throws Exception {
		ph.sql("insert into imtorheader(zid,xtornum,xdate,xfwh,xtwh,xstatustor) values(?,'TO--P','2024-02-01','Main','Ward','Open')",
			"insert into casetdetail(zid,xcode,xitem,xrate) values(?,'Mum''s Kit','P1',3),(?,'Mum''s Kit','P2',4)");
		// The pharmacy line checks xqtyord against the 5 of P1 at Main.
		String s = ph.c.screen("impharmatodt", "command", "Add", "xtornum", "TO--P", "xfwh", "Main", "xrow", "5", "xitem", "P1", "xqtyord", "6");
		assertTrue(s.contains("Cannot Proceed - Available Stock:5.0"));
		// The set code holds an apostrophe; its lines are priced at the set rates, 2 × 3 = 6 and 2
		// × 4 = 8.
		ph.c.screen("impharmato", "command", "Explode", "xtornum", "TO--P", "xfwh", "Main", "xcode", "Mum's Kit", "xqty", "2");
		assertEquals("P1 3.000000 6.00,P2 4.000000 8.00", ph.val("select string_agg(xitem||' '||xrate||' '||xlineamt,',' order by xitem) from imtordetail where zid=? and xtornum='TO--P'"));
		ph.c.screen("impharmato", "command", "Confirm", "xtornum", "TO--P", "xstatustor", "Open", "xfwh", "Main", "xtwh", "Ward");
		// Each item leaves Main with sign -1 and reaches Ward with sign 1, 2 units each.
		assertEquals("P1Main -2.00,P1Ward 2.00,P2Main -2.00,P2Ward 2.00", ph.val("select string_agg(xitem||xwh||' '||xqty*xsign,',' order by xitem,xsign)"
			+ " from imtrn where zid=? and xdocnum='TO--P'"));
		assertEquals("Confirmed", ph.val("select xstatustor from imtorheader where zid=? and xtornum='TO--P'"));
	}

	@Test
	public void pharmacyStockTakeCostsAtAverageOrItemCost() throws Exception {
		ph.sql("insert into caitemwvgbal(zid,xitem,xbalance,xcost) values(?,'P3',8,5)", "insert into imtag(zid,xtagnum,xstatustag) values(?,'TAGP','New')",
			"insert into imtdet(zid,xtagnum,xrow,xitem,xwh,xqty,xstatustag) values(?,'TAGP',1,'P3','S1',5,'New'),(?,'TAGP',2,'P1','S1',2,'New'),(?,'TAGP',3,'P4','S1',2,'New')");
		// P3 at S1 had 8 and counts 5, an issue of 3 at average cost 5, a value of 15; P1 has no
		// stock at S1 and no average row, and its receipt of 2 is valued 14, matching caitem cost
		// 7; P4's cost of 0 gives 0.
		ph.c.screen("impharmatag", "command", "Confirm", "xtagnum", "TAGP", "xdate", "15-04-2024");
		assertEquals("P1 2.00 14.00,P3 -3.00 15.00,P4 2.00 0.00", ph.val("select string_agg(xitem||' '||xqty*xsign||' '||xval,',' order by xitem) from imtrn where zid=? and xdocnum='Stock Take'"));
		// New average rows appear for P1 and P4 at their item costs.
		assertEquals("P1 2.00 7.000000,P3 5.00 5.000000,P4 2.00 0.000000", ph.val("select string_agg(xitem||' '||xbalance||' '||xcost,',' order by xitem) from caitemwvgbal where zid=? and xitem like 'P%'"));
		// STRE at S1 for G1 credits GAIN 14 against INV, and STIS at S1 for G2 debits LOSS 15
		// against INV.
		assertEquals("GAIN -14.00,INV -15.00,INV 14.00,LOSS 15.00", ph.val("select string_agg(xacc||' '||xprime,',' order by xacc,xprime) from acdetail where zid=?"
			+ " and xvoucher like 'JV--%'"));
	}

	@Test
	public void pharmacyInventoryToGlAndAverageCost() throws Exception {
		ph.sql("insert into imtrn(zid,ximtrnnum,xdate,xitem,xwh,xqty,xsign,xval,xstatusjv) values(?,'RC--1','2024-03-05','P1','S2',1,1,30,''),(?,'RC--2','2024-03-06','P2','S2',1,1,12,'')");
		// Both RC-- receipts at S2 are group G1, so a single pair of lines of 30 + 12 = 42 posts
		// to an IM-- voucher.
		ph.c.screen("impharmagl", "command", "Transfer", "xdate", "01-03-2024", "xdatecom", "31-03-2024");
		assertEquals("GRNI -42.00,INV 42.00", ph.val("select string_agg(xacc||' '||xprime,',' order by xacc) from acdetail where zid=? and xvoucher like 'IM--%'"));
		assertEquals("Confirmed", ph.val("select min(xstatusjv) from imtrn where zid=? and ximtrnnum like 'RC--%'"));
		ph.c.screen("impharmagl", "command", "Receipt", "xitem", "W1", "xqty", "10", "xrate", "2");
		ph.c.screen("impharmagl", "command", "Receipt", "xitem", "W1", "xqty", "10", "xrate", "4");
		ph.c.screen("impharmagl", "command", "Issue", "xitem", "W1", "xqty", "5", "xrate", "3");
		// The same receipts and issue as in the hospital test give the same balance of 15 at an
		// average of 3.
		assertEquals("15.00 3.000000", ph.val("select xbalance||' '||xcost from caitemwvgbal where zid=? and xitem='W1'"));
	}
}
