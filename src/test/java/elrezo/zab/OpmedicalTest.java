/*
 * Drives the opmedical screens through a client the way a user would, then reads the resulting
 * rows back with SQL and compares them as joined strings. One business is built once in up() and
 * holds all the shared seed data. That data is items I1 to I3 with stock and cost, patient P1,
 * customer C1, income accounts per item group and episode type, and codes for customer group, item
 * group and bank. Every test writes into this same business, so stock balances and vouchers left
 * by one test stay visible to the others. Each test therefore uses document numbers of its own.
 * order() writes an outpatient order straight into the tables, while enter() builds one through
 * the screens.
 */
package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The opmedical jobs run from their screens, in a business of their own (the batch transfer
 * takes every open order of the business).
 */
public class OpmedicalTest {
	/**
	 * The business shared by all tests: its c posts screens, sql runs statements whose ? marks
	 * stand where each row's zid goes, and val reads back one value or null.
	 */
	static OpBusiness b;

	/**
	 * Runs once before any test, so the seed rows and codes exist for every test.
	 */
	@BeforeClass
	public static void up() throws Exception {
		b = new OpBusiness("Clinic");
		// The optoari rows map item group G1 with customer group CG to account OPS for outpatients
		// and IPS for inpatients, which the transfers later show in artrn; I2 has only 1 in stock
		// at cost 3, so confirming one I2 empties it.
		b.sql("insert into caitem(zid,xitem,xdesc,xgitem,xcatitem,xunit) values(?,'I1','Blood','G1','','pc'),(?,'I2','Xray','G1','','pc'),(?,'I3','Pill','G1','','pc')",
			"insert into mmpatient(zid,xpatient,xname,xgcus) values(?,'P1','Pat One','CG')",
			"insert into cacus(zid,xcus,xorg,xgcus) values(?,'C1','Cust','CG')",
			"insert into optoari(zid,xgitem,xcatitem,xgcus,xtype,xacc) values(?,'G1','','CG','Outpatient','OPS'),(?,'G1','','CG','Inpatient','IPS')",
			"insert into caitemwvgbal(zid,xitem,xbalance,xcost) values(?,'I1',10,4),(?,'I2',1,3),(?,'I3',10,2)",
			"insert into imtrn(zid,ximtrnnum,xitem,xwh,xqty,xsign) values(?,'RC--1','I1','WS',10,1)");
		// Each row is type, code, VAT account, discount account, rate: CG supplies the VAT and DSC
		// accounts, G1's 10 is the VAT rate behind every VAT amount asserted below, and BK's 2
		// gives the card commission, 2% of 93.50 = 1.87.
		for (String[] code : new String[][] {{"Customer Group", "CG", "VAT", "DSC", "0"}, {"Item Group", "G1", "", "", "10"}, {"Bank", "BK", "", "", "2"}})
			b.c.screen("xcodes", "command", "Add", "xtype", code[0], "xcode", code[1], "xaccvat", code[2], "xaccdisc", code[3], "xvatrate", code[4]);
	}

	/** An outpatient order of C1/P1 in W1, 10% + 5 discount, with a line of I1: 2 at 50. */
	static void order(String d, String statusar) throws Exception {
		// xstatusar goes into the SQL unquoted, so callers pass a quoted literal such as
		// 'Confirmed' or the word null.
		b.sql("insert into opdoheader(zid,xdornum,xdate,xcus,xpatient,xcase,xepisodeno,xwh,xcur,xexch,xtotamt,xdisc,xdiscf,xstatusord,xstatusar,xstatusjv)"
				+ " values(?,'" + d + "','2024-05-31','C1','P1','CS1',2,'W1','BDT',1,100,10,5,'Open'," + statusar + ",'Unpaid')",
			"insert into opdodetail(zid,xdornum,xrow,xitem,xunit,xqtyord,xqtydel,xrate,xlineamt) values(?,'" + d + "',10,'I1','pc',2,1,50,100)");
	}

	/**
	 * The Customer command copies the patient into cacus under the patient code with its name and
	 * customer group; running it again after a rename carries the new name across.
	 */
	@Test
	public void patientBecomesCustomer() throws Exception {
		b.c.screen("opmeddo", "command", "Customer", "xpatient", "P1");
		assertEquals("Pat One|CG", b.val("select xorg||'|'||xgcus from cacus where zid=? and xcus='P1'"));
		b.sql("update mmpatient set xname='Pat Renamed' where zid=?");
		b.c.screen("opmeddo", "command", "Customer", "xpatient", "P1");
		assertEquals("Pat Renamed", b.val("select xorg from cacus where zid=? and xcus='P1'"));
	}

	@Test
	public void outpatientLinesCheckStockAndTotal() throws Exception {
		// A bare header with 10% plus a flat 5 discount and no lines, so the totals below come
		// only from lines added through the detail screen.
		b.sql("insert into opdoheader(zid,xdornum,xwh,xdisc,xdiscf) values(?,'OP--T','WS',10,5)");
		b.c.screen("opmeddodt", "command", "Add", "xdornum", "OP--T", "xrow", "10", "xitem", "I1", "xqtyord", "2", "xrate", "50", "xwh", "WS");
		assertEquals("100.00|8.50|93.50|93.50", b.val("select xtotamt||'|'||xvatamt||'|'||xnetamt||'|'||xdue from opdoheader where zid=? and xdornum='OP--T'"));
		// 11 asked against 10 in stock is refused with the available quantity in the message, and
		// the row is not added.
		String s = b.c.screen("opmeddodt", "command", "Add", "xdornum", "OP--T", "xrow", "20", "xitem", "I1", "xqtyord", "11", "xrate", "50", "xwh", "WS");
		assertTrue(s.contains("Cannot Proceed - Available Stock:10.0"));
		b.c.screen("opmeddodt", "command", "Add", "xdornum", "OP--T", "xrow", "20", "xitem", "I1", "xqtyord", "1", "xrate", "20", "xwh", "WS");
		// Row 10 becomes 3 x 50 = 150, and with row 20 at 1 x 20 the header total is 170.
		b.c.screen("opmeddodt", "command", "Update", "xdornum", "OP--T", "xrow", "10", "xitem", "I1", "xqtyord", "3", "xrate", "50", "xwh", "WS");
		assertEquals("170.00", b.val("select xtotamt from opdoheader where zid=? and xdornum='OP--T'"));
		// Refresh reloads the stored row, so the form shows the line amount 150.00 that the update
		// computed.
		s = b.c.screen("opmeddodt", "command", "Refresh", "xdornum", "OP--T", "xrow", "10", "xitem", "I1");
		assertTrue(s.contains("VALUE=\"150.00\""));
	}

	@Test
	public void headerChecksTheDiscountAndTotals() throws Exception {
		order("OP--H", "'Confirmed'");
		// A flat discount of 150 on a total of 100 is refused.
		String s = b.c.screen("opmeddo", "command", "Update", "xdornum", "OP--H", "xdate", "31-05-2024", "xtotamt", "100", "xdiscf", "150", "xstatusar", "Confirmed");
		assertTrue(s.contains("Cannot Proceed - Check Discount:150.0"));
		// This post leaves out xdiscf, so only the 20% counts: 100 - 20 = 80, VAT 8.00, net 88.00,
		// and the 5 that order() stored plays no part.
		b.c.screen("opmeddo", "command", "Update", "xdornum", "OP--H", "xdate", "31-05-2024", "xtotamt", "100", "xdisc", "20", "xstatusar", "Confirmed");
		assertEquals("100.00|8.00|88.00", b.val("select xtotamt||'|'||xvatamt||'|'||xnetamt from opdoheader where zid=? and xdornum='OP--H'"));
	}

	@Test
	public void discountAndPaymentMakeAReceipt() throws Exception {
		order("OP--P", "null");
		// Discount recomputes the header from the posted discounts alone: 100 - 15 = 85, + 8.50
		// VAT = 93.50, with due equal to net.
		b.c.screen("opmeddo", "command", "Discount", "xdornum", "OP--P", "xtotamt", "100", "xdisc", "10", "xdiscf", "5");
		assertEquals("93.50|93.50|8.50", b.val("select xnetamt||'|'||xdue||'|'||xvatamt from opdoheader where zid=? and xdornum='OP--P'"));
		// A card payment of the full due through bank BK with an authorisation number.
		b.c.screen("opmeddo", "command", "Pay", "xdornum", "OP--P", "xdate", "31-05-2024", "xpatient", "P1", "xcus", "C1", "xtotamt", "100", "xdisc", "10",
			"xdiscf", "5", "xnetamt", "93.50", "xdue", "93.50", "xpaid", "0", "xstatusjv", "Unpaid", "xpaytype", "Card", "xissuebank", "BK", "xauthorno", "77");
		// The receipt is numbered from the RC-- series, stores the paid amount with sign -1, and
		// holds a commission of 2% of 93.50 taken from BK's rate.
		assertEquals("RC--00000001|93.50|-1|77|1.87|Receipt", b.val("select xvoucher||'|'||xprime||'|'||xsign||'|'||xauthorno||'|'||xcomm||'|'||xaction"
			+ " from arhed where zid=? and xordernum='OP--P'"));
		// After payment the due falls to zero, the paid amount holds the net, and the pay type
		// field is left empty.
		assertEquals("0.00|93.50|Paid|", b.val("select xdue||'|'||xpaid||'|'||xstatusjv||'|'||xpaytype from opdoheader where zid=? and xdornum='OP--P'"));
	}

	@Test
	public void confirmAndDispenseIssueAtAverageCost() throws Exception {
		order("OP--C", "null");
		// A second line, so Confirm has to issue two items at two different average costs.
		b.sql("insert into opdodetail(zid,xdornum,xrow,xitem,xunit,xqtyord,xrate,xlineamt) values(?,'OP--C',20,'I2','pc',1,30,30)");
		// Confirm writes an imtrn issue per line at the item's average cost from caitemwvgbal and
		// lowers its balance: I1 10 - 2 = 8 at 4, and I2 1 - 1 = 0 at 3.
		b.c.screen("opmeddo", "command", "Confirm", "xdornum", "OP--C", "xdate", "31-05-2024", "xwh", "W1", "xstatusord", "Open");
		assertEquals("I1 2.00 4.000000 G1,I2 1.00 3.000000 G1", b.val("select string_agg(xitem||' '||xqty||' '||xrate||' '||xgitem,',' order by xitem) from imtrn where zid=? and xdocnum='OP--C'"));
		assertEquals("8.00 4.000000,0.00 3.000000", b.val("select string_agg(xbalance||' '||xcost,',' order by xitem) from caitemwvgbal where zid=? and xitem in ('I1','I2')"));
		// by a user whose e-mail holds an apostrophe
		b.sql("insert into xusers(zid,zemail,xpassword,zactive,xaccess,xdformat,xdsep,xwh,xrole) values(?,'o''neil@zab','pw','1','A','D','-','','Admin')");
		// A second client, apart from b.c, so the dispense is recorded under this user and not
		// under the business's own login.
		ZabServer.Client u = new ZabServer.Client();
		// The id posted is the business's zid; the plain login that follows opens that business
		// for this client.
		u.post("testlogin", "email", "o'neil@zab", "password", "pw", "id", "" + b.zid, "command", "Log In");
		u.post("login", "id", "" + b.zid);
		// Dispense moves the delivered quantity of row 10, which order() set to 1, out of stock:
		// I1 goes from 8 to 7, and the row keeps the user's e-mail with its apostrophe intact.
		u.screen("opmeddodt", "command", "Dispense", "xdornum", "OP--C", "xrow", "10", "xwh", "W1");
		assertEquals("Dispensed|o'neil@zab|7.00", b.val("select xstatusord||'|'||zphuserid||'|'||(select xbalance from caitemwvgbal w where w.zid=d.zid and w.xitem='I1')"
			+ " from opdodetail d where zid=? and xdornum='OP--C' and xrow=10"));
		// One imtrn row from Confirm and one from Dispense.
		assertEquals("2", b.val("select count(*) from imtrn where zid=? and xdocnum='OP--C' and xitem='I1'"));
	}

	/** The order d of C1/P1 as a user enters it: in USD at 80, a line of I1: 2 at 50, then 10% + 5 discount. */
	static void enter(String d) throws Exception {
		// Index 27 holds the xdisc value and index 29 the xdiscf value; both start at 0 so the Add
		// stores no discount.
		String[] head = {"command", "Add", "xdornum", d, "xdate", "31-05-2024", "xpatient", "P1", "xcus", "C1", "xcase", "CS1", "xepisodeno", "2", "xwh", "WS",
			"xcur", "USD", "xexch", "80", "xstatusar", "Open", "xstatusjv", "Unpaid", "xtotamt", "100", "xdisc", "0", "xdiscf", "0"};
		b.c.screen("opmeddo", head);
		b.c.screen("opmeddodt", "command", "Add", "xdornum", d, "xrow", "10", "xitem", "I1", "xqtyord", "2", "xrate", "50", "xwh", "WS");
		// The same array is posted again as an Update with 10% and 5, after the line exists, so
		// the totals are recomputed over the line's 100.
		head[1] = "Update";
		head[27] = "10";
		head[29] = "5";
		b.c.screen("opmeddo", head);
	}

	@Test
	public void outpatientTransferPostsToAr() throws Exception {
		enter("OP--A");
		b.c.screen("opmeddo", "command", "Transfer", "xdornum", "OP--A");
		// Prime 93.50 in USD and base 93.50 x 80 = 7480.00; the discount is 10% of 100 + 5 =
		// 15.00, and the order's status turns Confirmed.
		assertEquals("93.50|USD|7480.00|8.50|15.00|Outpatient|CG|CS1|Confirmed", b.val("select xprime||'|'||xcur||'|'||xbase||'|'||xvatamt||'|'||xdiscamt||'|'||xepisodetype||'|'||xgcus||'|'||xcase||'|'||"
			+ "(select xstatusar from opdoheader h where h.zid=a.zid and xdornum=a.xvoucher) from arhed a where zid=? and xvoucher='OP--A'"));
		// Income OPS -100 and VAT -8.50, against discount DSC +15, sum to -93.50, which balances
		// the 93.50 receivable.
		assertEquals("OPS -100.00,VAT -8.50,DSC 15.00", b.val("select string_agg(xacc||' '||xprime,',' order by xrow) from artrn where zid=? and xvoucher='OP--A'"));
		// OP--B is left Open after enter, so the Batch run below picks it up with the same
		// amounts.
		enter("OP--B");
		b.c.screen("opmeddo", "command", "Batch");
		assertEquals("93.50|7480.00|Confirmed", b.val("select arhed.xprime||'|'||arhed.xbase||'|'||opdoheader.xstatusar from arhed, opdoheader where arhed.zid=? and opdoheader.zid=arhed.zid and arhed.xvoucher=xdornum and xdornum='OP--B'"));
	}

	@Test
	public void returnNoteChecksTheDoQuantity() throws Exception {
		// An order for C1 in W1 with 2 of I3 at 50, which caps what the return note can take back.
		b.sql("insert into opdoheader(zid,xdornum,xcus,xwh,xcur,xexch) values(?,'OP--R','C1','W1','BDT',1)",
			"insert into opdodetail(zid,xdornum,xrow,xitem,xunit,xqtyord,xrate,xlineamt) values(?,'OP--R',10,'I3','pc',2,50,100)");
		// Naming the order on the note copies its customer and warehouse onto the note header.
		b.c.screen("opmedcrn", "command", "Add", "xcrnnum", "SR--M", "xdate", "31-05-2024", "xordernum", "OP--R", "xstatuscrn", "Open");
		assertEquals("C1|W1", b.val("select xcus||'|'||xwh from opcrnheader where zid=? and xcrnnum='SR--M'"));
		b.c.screen("opmedcrndt", "command", "Add", "xcrnnum", "SR--M", "xrow", "10", "xordernum", "OP--R", "xitem", "I3", "xqtyord", "1", "xrate", "50");
		// 1 x 50 = 50, VAT 10% = 5.00, net 55.00.
		assertEquals("50.00|5.00|55.00", b.val("select xtotamt||'|'||xvatamt||'|'||xnetamt from opcrnheader where zid=? and xcrnnum='SR--M'"));
		// A further 2 on top of the 1 already returned makes 3 against 2 ordered, so the excess of
		// 1 is refused.
		String s = b.c.screen("opmedcrndt", "command", "Add", "xcrnnum", "SR--M", "xrow", "20", "xordernum", "OP--R", "xitem", "I3", "xqtyord", "2", "xrate", "50");
		assertTrue(s.contains("Cannot Proceed - Quantity Exceeds By:1.0"));
		assertNull(b.val("select xrow from opcrndetail where zid=? and xcrnnum='SR--M' and xrow=20"));
		// Confirm books the return into stock: one SR-- imtrn row of signed quantity +1 raises I3
		// from 10 to 11.
		b.c.screen("opmedcrn", "command", "Confirm", "xcrnnum", "SR--M", "xdate", "31-05-2024", "xwh", "W1", "xstatuscrn", "Open");
		assertEquals("SR--|1.00|Confirmed|11.00", b.val("select xtrn||'|'||xqty*imtrn.xsign||'|'||xstatuscrn||'|'||(select xbalance from caitemwvgbal w where w.zid=imtrn.zid and w.xitem='I3') from imtrn, opcrnheader where imtrn.zid=? and opcrnheader.zid=imtrn.zid and xdocnum=xcrnnum and xcrnnum='SR--M'"));
		b.sql("insert into opordheader(zid,xordernum,xtotamt) values(?,'SO--M',100)", "insert into opcrnheader(zid,xcrnnum) values(?,'SR--MF')",
			"insert into oporddetail(zid,xordernum,xrow,xitem,xunit,xqtyord,xrate,xlineamt) values(?,'SO--M',10,'I3','pc',2,50,100)");
		// Return copies the sales order's lines into the empty note, so its total takes the
		// order's 100.
		b.c.screen("opmedcrn", "command", "Return", "xcrnnum", "SR--MF", "xordernum", "SO--M");
		assertEquals("I3 2.00|100.00", b.val("select xitem||' '||xqtyord||'|'||xtotamt from opcrndetail d, opcrnheader h where d.zid=? and h.zid=d.zid and h.xcrnnum=d.xcrnnum and h.xcrnnum='SR--MF'"));
	}

	@Test
	public void labOrdersForOutpatientAndInpatient() throws Exception {
		// I1 has a two-test panel and I2 none; IP--L gives the inpatient lab its transaction code
		// and year-period-date.
		b.sql("insert into caitemlcpanel(zid,xitem,xrow,xdesc) values(?,'I1',1,'Hb'),(?,'I1',2,'WBC')",
			"insert into opdodetail(zid,xdornum,xrow,xitem) values(?,'OP--L',10,'I1'),(?,'OP--L',20,'I2')",
			"insert into opdoheaderip(zid,xdornum,xdate,xcase,xepisodeno,xtrn,xyearperdate,xpatient) values(?,'IP--L','2024-05-31','CS1',1,'IP--',20240531,'P1')");
		b.c.screen("opmeddo", "command", "Lab", "xdornum", "OP--L", "xdate", "31-05-2024", "xpatient", "P1", "xcase", "CS1", "xepisodeno", "2");
		// One lab header per order line, named after the item and marked Incomplete.
		assertEquals("10 Blood Incomplete,20 Xray Incomplete", b.val("select string_agg(xrow||' '||xname||' '||xstatuslab,',' order by xrow) from oplabheader where zid=? and xdornum='OP--L'"));
		// Panel items get a detail row per panel row, while an item with no panel gets a single
		// row carrying its own description.
		assertEquals("10 1 Hb,10 2 WBC,20 1 Xray", b.val("select string_agg(xrow||' '||xdocrow||' '||xdesc,',' order by xrow,xdocrow) from oplabdetail where zid=? and xdornum='OP--L'"));
		// The inpatient lab header takes xtrn and xyearperdate from the inpatient order and gets
		// the two panel rows of I1.
		b.c.screen("opmedip", "command", "Lab", "xdornum", "IP--L", "xrow", "10", "xitem", "I1");
		assertEquals("Blood|IP--|20240531|2", b.val("select xname||'|'||xtrn||'|'||xyearperdate||'|'||(select count(*) from oplabdetailip d where d.zid=h.zid and d.xdornum=h.xdornum)"
			+ " from oplabheaderip h where zid=? and xdornum='IP--L'"));
	}

	@Test
	public void inpatientTransferKeepsOneVoucherUpToDate() throws Exception {
		b.sql("insert into opdoheaderip(zid,xdornum,xdate,xcus,xcur,xexch,xcase,xepisodeno,xpatient) values(?,'IP--A','2024-05-31','C1','BDT',1,'CS1',1,'P1')",
			"insert into opdodetailip(zid,xdornum,xrow,xitem,xqtydel,xrate,xlineamt,xstatusord) values(?,'IP--A',10,'I1',2,50,100,'Dispensed')");
		// First transfer: 2 x 50 = 100, + 10% VAT = 110, a voucher named after the order, at Trial
		// Run.
		b.c.screen("opmedip", "command", "Transfer", "xdornum", "IP--A", "xrow", "10", "xcase", "CS1");
		assertEquals("110.00|Trial Run|Inpatient", b.val("select xprime||'|'||xstatusbill||'|'||xepisodetype from arhed where zid=? and xvoucher='IP--A'"));
		b.sql("insert into opdodetailip(zid,xdornum,xrow,xitem,xqtydel,xrate,xlineamt,xstatusord) values(?,'IP--A',20,'I1',1,50,50,'Dispensed')");
		// The voucher is rebuilt over both lines rather than added to: 150 + 15 = 165, with only
		// two artrn rows, and every line turns Confirmed.
		b.c.screen("opmedip", "command", "Transfer", "xdornum", "IP--A", "xrow", "20", "xcase", "CS1");
		assertEquals("165.00|IPS -150.00,VAT -15.00|Confirmed Confirmed", b.val("select xprime||'|'||(select string_agg(xacc||' '||xprime,',' order by xrow) from artrn t where t.zid=a.zid and t.xvoucher=a.xvoucher)"
			+ "||'|'||(select string_agg(xstatusar,' ') from opdodetailip d where d.zid=a.zid and d.xdornum=a.xvoucher) from arhed a where zid=? and xvoucher='IP--A'"));
		// 500 asked against 10 available at WS is refused.
		String s = b.c.screen("opmedip", "command", "Add", "xdornum", "IP--A", "xrow", "30", "xitem", "I1", "xqtyord", "500", "xwh", "WS");
		assertTrue(s.contains("Cannot Proceed - Available Stock:10.0"));
	}

	@Test
	public void packageTransferChargesBeyondTheAllowance() throws Exception {
		// Package PK allows 2 of I1; the order dispensed 3 at 10 under the same case.
		b.sql("insert into caitempackage(zid,xitem,xcode,xqty) values(?,'PK','I1',2)",
			"insert into opdoheaderip(zid,xdornum,xdate,xcus,xcur,xexch,xcase,xepisodeno,xpatient) values(?,'IP--K','2024-05-31','C1','BDT',1,'CSK',1,'P1')",
			"insert into opdodetailip(zid,xdornum,xrow,xitem,xqtydel,xrate,xlineamt,xstatusord,xcase) values(?,'IP--K',10,'I1',3,10,30,'Dispensed','CSK')");
		b.c.screen("opmedip", "command", "Package", "xdornum", "IP--K", "xrow", "10", "xitem", "I1", "xgitem", "Packages", "xpackage", "PK", "xcase", "CSK");
		// The voucher's total is 10.00, one unit beyond the allowance of 2 at rate 10, and the
		// line turns Confirmed.
		assertEquals("13.00|10.00|Confirmed", b.val("select xprime||'|'||xtotamt||'|'||(select xstatusar from opdodetailip d where d.zid=a.zid and d.xdornum=a.xvoucher)"
			+ " from arhed a where zid=? and xvoucher='IP--K'"));
	}

	@Test
	public void opmedicalCreatesADoFromTheOrder() throws Exception {
		// An open sales order with nothing yet delivered, so all 2 of I1 go onto the new delivery
		// order.
		b.sql("insert into opordheader(zid,xordernum,xcus,xwh,xcur,xexch,xtotamt,xstatusord) values(?,'SO--D','C1','W1','BDT',1,100,'Open')",
			"insert into oporddetail(zid,xordernum,xrow,xitem,xunit,xqtyord,xqtydel,xrate,xlineamt) values(?,'SO--D',10,'I1','pc',2,0,50,100)");
		String s = b.c.screen("opmedord", "command", "DO", "xordernum", "SO--D");
		// The delivery order takes its year and period from today's date, so the expected values
		// are built from now.
		java.time.LocalDate now = java.time.LocalDate.now();
		assertEquals("DO--000001|" + now.getYear() + "|" + now.getMonthValue() + "|I1 2.00", b.val("select h.xdornum||'|'||xyear||'|'||xper||'|'||xitem||' '||xqtyord"
			+ " from opdoheader h, opdodetail d where h.zid=? and d.zid=h.zid and d.xdornum=h.xdornum and h.xordernum='SO--D'"));
		assertTrue(s.contains("DO Number DO--000001 Created"));
	}
}
