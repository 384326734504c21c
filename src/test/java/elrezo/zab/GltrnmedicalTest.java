/*
 * Checks the medical AR-to-GL screens against a business prepared by GltrnTest. Setup adds a bank
 * with a commission property, a customer group with its own control account, a card payment mode
 * with an account, a customer, a patient, and AR-to-GL account rows per payment type. Each test
 * drives a screen command through the shared client, then reads the resulting GL rows back with
 * gl, which renders a voucher as acc:amount pairs. invoiceAndReceipt seeds the same 300 invoice
 * and 250 receipt for the batch and bill tests, which differ in payment type and so in the
 * accounts they post to.
 */
package elrezo.zab;

import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** What gltrnmedical does differently from gltrn: bank commission, the three-voucher AR batch, bill transfers. */
public class GltrnmedicalTest {
	@BeforeClass
	public static void up() throws Exception {
		// Must run first: it supplies the business and the client c that every screen call here
		// goes through.
		GltrnTest.up();
		for (String[] code : new String[][] {{"Bank", "CITY", "", "comm=2;"}, {"Customer Group", "OPD", "1100", "control=1150;"}, {"Mode Of Payment", "Credit Card", "", "acc=6100;"}})
			GltrnTest.c.screen("xcodes", "command", "Add", "xtype", code[0], "xcode", code[1], "xacc", code[2], "xprops", code[3]);
		GltrnTest.c.screen("cacus", "command", "Add", "xcus", "GLC9", "xorg", "Pat One", "xgcus", "OPD");
		// GLP1 is written under this zid and under the next one (?+1); the artogli rows route OPD
		// Cash receipts to 1020 and OPD Credit Card receipts to 1030.
		sql("insert into mmpatient(zid,xpatient,xgcus) values(?,'GLP1','OPD'),(?+1,'GLP1','OPD')",
			"insert into artogli(zid,xvoucher,xgcus,xpaytype,xstatusjv,xacc) values(?,'MR--','OPD','Cash','Open','1020'),(?,'MR--','OPD','Credit Card','Open','1030')");
	}

	/** The GL voucher's rows as acc:amount, in row order. */
	static String gl(String voucher) throws Exception {
		// voucher is an SQL subquery, not a literal, so callers pass a select that yields the GL
		// voucher number stored on the AR document.
		return val("select string_agg(xacc||':'||xprime, ',' order by xrow) from acdetail where zid=? and xvoucher=(" + voucher + ")");
	}

	/** An invoice of 300 on accounts 4000 and 4100, and a receipt of 250 with a commission of 3, for patient GLP1. */
	static void invoiceAndReceipt(String n, String date, String paytype) throws Exception {
		String head = "insert into arhed(zid,xvoucher,xcus,xpatient,xgcus,xdate,xsign,xprime,xcomm,xaction,xpaytype,xbank,xstatusjv,xstatusord) values";
		// Both vouchers share the suffix n, so each test's pair falls inside its own Batch or Bill
		// range; the receipt carries sign -1, bank 1010 and the given payment type.
		sql(head + "(?,'IV--" + n + "','GLC9','GLP1','OPD','" + date + "',1,300,0,'IV--','','','Open','Open')",
			head + "(?,'MR--" + n + "','GLC9','GLP1','OPD','" + date + "',-1,250,3,'MR--','" + paytype + "','1010','Open','Open')",
			"insert into artrn(zid,xvoucher,xrow,xacc,xprime) values(?,'IV--" + n + "',10,'4000',200),(?,'IV--" + n + "',20,'4100',100)");
	}

	@Test
	public void bankCommissionOnReceipt() throws Exception {
		GltrnTest.c.screen("glmedarhed", "command", "Add", "xvoucher", "MR--000901", "xprime", "1000", "xissuebank", "CITY", "xexch", "1", "xyear", "2024", "xper", "3");
		// With CITY's comm=2 property, the expected commission of 20.00 equals 2 percent of the
		// 1000 received.
		assertEquals("20.00", val("select xcomm from arhed where zid=? and xvoucher='MR--000901'"));
		sql("insert into aralc(zid,xvoucher,xrow,xinvnum,xamount) values(?,'MR--000901',10,'IV--000901',5)");
		// Once an allocation row points at the receipt, a later Update must be refused with this
		// message.
		String s = GltrnTest.c.screen("glmedarhed", "command", "Update", "xvoucher", "MR--000901", "xprime", "1000", "xissuebank", "CITY");
		assertTrue(s, s.contains("Cannot Update Allocation Exist"));
	}

	@Test
	public void batchMakesSalesReceiptAndDepositVouchers() throws Exception {
		invoiceAndReceipt("000101", "2021-03-05", "Cash");
		// another business's sale in the same range stays out of this business's voucher
		sql("insert into arhed(zid,xvoucher,xpatient,xdate,xsign,xprime,xstatusjv) values(?+1,'IV--000102','GLP1','2021-03-05',1,500,'Open')");
		// The range IV--000101 to MR--000199 spans both seeded vouchers, and the dates cover their
		// 2021-03-05 date.
		GltrnTest.c.screen("glmedtransfer", "command", "Batch", "xdatecom", "31-03-2021", "xfvoucher", "IV--000101", "xtvoucher", "MR--000199",
			"xdate", "01-03-2021", "xdatedue", "31-03-2021");
		String docs = "select %s from arhed where zid=? and xvoucher='%s'";
		assertEquals("1100:300.00,4000:-200.00,4100:-100.00", gl(String.format(docs, "xdocnum", "IV--000101")));
		// The receipt voucher moves the full 250 from control 1100 to the Cash account 1020 with
		// no commission row; the deposit voucher, found through xbankindocnum, moves it on to bank
		// 1010.
		assertEquals("1100:-250.00,1020:250.00", gl(String.format(docs, "xdocnum", "MR--000101")));
		assertEquals("1020:-250.00,1010:250.00", gl(String.format(docs, "xbankindocnum", "MR--000101")));
		assertEquals("Confirmed:Confirmed", val(String.format(docs, "xstatusjv||':'||xstatusord", "MR--000101")));
		// The GL header is expected to carry year 2020, period 9 and this narration for a March
		// 2021 sale.
		assertEquals("2020:9:Transfer from AR", val("select xyear||':'||xper||':'||xlong from acheader where zid=? and xvoucher=(" + String.format(docs, "xdocnum", "IV--000101") + ")"));
	}

	@Test
	public void billTransferTakesControlAccountFromGroupProperties() throws Exception {
		invoiceAndReceipt("000201", "2021-04-05", "Credit Card");
		GltrnTest.c.screen("glmedtransfer", "command", "Bill", "xdatecom", "30-04-2021", "xfvoucher", "IV--000201", "xtvoucher", "MR--000299",
			"xdate", "01-04-2021", "xdatedue", "30-04-2021");
		String docs = "select %s from arhed where zid=? and xvoucher='%s'";
		// 1150 comes from the group's control=1150 property, where the batch test posted to 1100,
		// the group's account code.
		assertEquals("1150:300.00,4000:-200.00,4100:-100.00", gl(String.format(docs, "xdocnum", "IV--000201")));
		// The commission of 3 goes to 6100, the Credit Card mode's acc, which leaves 250 - 3 = 247
		// on the card account 1030; only that 247 moves on to bank 1010.
		assertEquals("1150:-250.00,6100:3.00,1030:247.00", gl(String.format(docs, "xdocnum", "MR--000201")));
		assertEquals("1030:-247.00,1010:247.00", gl(String.format(docs, "xbankindocnum", "MR--000201")));
	}
}
