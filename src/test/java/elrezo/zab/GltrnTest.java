/*
 * Tests of the general ledger, receivables and payables jobs, driven the way a browser drives
 * them: each test posts a screen with a command button through one shared logged-in client, then
 * checks the stored rows with SQL. The setup logs in once and seeds the accounting definition
 * (current period 2024/3, offset 6, profit-and-loss account 3000), a chart of accounts, customers,
 * a supplier and the transaction number rules. Helpers build a voucher from header and detail
 * screens and read back a status or a GL voucher's rows. Tests share the seeded data and keep to
 * distinct voucher numbers so that they do not collide.
 */
package elrezo.zab;

import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The gltrn jobs run from their screens: each posts a screen with its button, as a browser does. */
public class GltrnTest {
	/**
	 * One client, logged in once, is shared by every test and helper in the class.
	 */
	static ZabServer.Client c;

	@BeforeClass
	public static void up() throws Exception {
		// Calling the setup again reuses the client and does not repeat the inserts.
		if (c != null)
			return;
		c = ZabServer.login();
		// The upsert forces the accounting definition to period 2024/3 with the
		// current-period-only rule, whatever row already exists; the period checks below depend on
		// it.
		sql("insert into acdef(zid,xyear,xper,xaccrule,xgetper,xoffset,xaccpl) values(?,2024,3,'1-Current period only','1-From Date',6,'3000')"
				+ " on conflict (zid) do update set xyear=2024,xper=3,xaccrule='1-Current period only',xgetper='1-From Date',xoffset=6,xaccpl='3000'",
			"insert into acmst(zid,xacc,xdesc,xacctype) values(?,'1000','Cash','Asset'),(?,'1100','Debtors','Asset'),(?,'2000','Creditors','Liability'),"
				+ "(?,'3000','Profit and Loss','Equity'),(?,'4000','Sales','Income'),(?,'5000','Rent','Expenditure') on conflict do nothing",
			"insert into cacus(zid,xcus,xorg,xgcus) values(?,'GLC1','Cust One','G1'),(?,'GLC2','Cust Two','G1')",
			"insert into casup(zid,xsup,xorg,xgsup) values(?,'GLS1','Supp One','SG1')",
			"insert into ardef(zid,xscale) values(?,2) on conflict do nothing", "insert into apdef(zid,xscale) values(?,2) on conflict do nothing",
			"insert into xtrn(zid,xtypetrn,xtrn,xnum,xinc,zactive,xaction,xdesc) values(?,'AR Transactions','IN--',0,1,'1','Debit Customer',''),"
				+ "(?,'AR Transactions','MR--',0,1,'1','Credit Customer',''),(?,'AP Transactions','PI--',0,1,'1','Credit Supplier',''),"
				+ "(?,'AP Transactions','PM--',0,1,'1','Debit Supplier','')",
			"insert into xtrnp(zid,xtypetrn,xtrn,xtyperel,xrel) values(?,'AR Transactions','DO--','GL Voucher','JS--'),"
				+ "(?,'AP Transactions','PO--','GL Voucher','JP--'),(?,'AP Transactions','PI--','GL Voucher','JP--') on conflict do nothing");
	}

	/** A GL voucher of period 2024/3 entered through its screens: header, then one detail per account and amount. */
	static void voucher(String v, String date, String... accAmt) throws Exception {
		// The reference is derived from the voucher number, so JV--000010 gets R-JV--000010, which
		// the posting test expects in acbal.
		c.screen("acheader", "command", "Add", "xvoucher", v, "xdate", date, "xyear", "2024", "xper", "3", "xcur", "BDT", "xexch", "1", "xref", "R-" + v);
		for (int i = 0; i < accAmt.length; i += 2)
			c.screen("acdetail", "command", "Add", "xvoucher", v, "xrow", "" + (i + 2) * 5, "xacc", accAmt[i], "xprime", accAmt[i + 1]);
	}

	static String status(String table, String v) throws Exception {
		// Returns the voucher's xstatusjv, or null when no row exists.
		return val("select xstatusjv from " + table + " where zid=? and xvoucher='" + v + "'");
	}

	@Test
	public void periodCheckBeforeVoucherSave() throws Exception {
		// Period 4 is outside the current period 2024/3, so the save is refused and no header row
		// is created.
		String s = c.screen("acheader", "command", "Add", "xvoucher", "JV--000001", "xdate", "05-04-2024", "xyear", "2024", "xper", "4");
		assertTrue(s, s.contains("Enter Transaction for current period only"));
		assertEquals(null, status("acheader", "JV--000001"));
		c.screen("acheader", "command", "Add", "xvoucher", "JV--000001", "xdate", "05-03-2024", "xyear", "2024", "xper", "3");
		// A date entered as dd-MM-yyyy is stored as an ISO date.
		assertEquals("2024-03-05", val("select xdate from acheader where zid=? and xvoucher='JV--000001'"));
	}

	@Test
	public void detailOrHeaderSaveSetsBalanceStatusAndBase() throws Exception {
		c.screen("acheader", "command", "Add", "xvoucher", "JV--000002", "xyear", "2024", "xper", "3", "xexch", "2");
		c.screen("acdetail", "command", "Add", "xvoucher", "JV--000002", "xrow", "10", "xacc", "1000", "xprime", "100");
		// A single line of 100 leaves the voucher out of balance, and its base is 100 × exchange
		// rate 2 = 200.00.
		assertEquals("Out of Balance", status("acheader", "JV--000002"));
		assertEquals("200.00", val("select xbase from acdetail where zid=? and xvoucher='JV--000002' and xrow=10"));
		c.screen("acdetail", "command", "Add", "xvoucher", "JV--000002", "xrow", "20", "xacc", "2000", "xprime", "-100");
		assertEquals("Balanced", status("acheader", "JV--000002"));
		c.screen("acheader", "command", "Update", "xvoucher", "JV--000002", "xyear", "2024", "xper", "3", "xexch", "3", "xstatusjv", "Balanced");
		// Updating the header's rate to 3 recalculates the detail base: -100 × 3 = -300.00.
		assertEquals("-300.00", val("select xbase from acdetail where zid=? and xvoucher='JV--000002' and xrow=20"));
	}

	@Test
	public void postThenUnpostPeriod() throws Exception {
		voucher("JV--000010", "05-03-2024", "1000", "50", "4000", "-50");
		// This voucher has one line only, so it stays out of balance and is not posted.
		voucher("JV--000011", "06-03-2024", "1000", "50");
		c.screen("acpost", "command", "Post", "xyear", "2024", "xper", "3", "xfvoucher", "JV--000010", "xtvoucher", "JV--000011");
		// Only the balanced voucher reaches acbal, one row per line, carrying the header's
		// reference, date and currency.
		assertEquals("1000:50.00:R-JV--000010:2024-03-05:BDT,4000:-50.00:R-JV--000010:2024-03-05:BDT", val("select string_agg(xacc||':'||xprime||':'||xref||':'||xdate||':'||xcur, ',' order by xrow)"
			+ " from acbal where zid=? and xyear=2024 and xper=3 and xvoucher between 'JV--000010' and 'JV--000011'"));
		assertEquals("Posted", status("acheader", "JV--000010"));
		// Unposting the period deletes its acbal rows and sets each posted voucher back to
		// Balanced.
		c.screen("acpost", "command", "Unpost", "xyear", "2024", "xper", "3");
		assertEquals("0", val("select count(*) from acbal where zid=? and xyear=2024 and xper=3"));
		assertEquals("Balanced", status("acheader", "JV--000010"));
		assertEquals("Out of Balance", status("acheader", "JV--000011"));
	}

	@Test
	public void dailyPostingTakesTheScreenPeriod() throws Exception {
		voucher("JV--000020", "20-03-2024", "1000", "70", "4000", "-70");
		voucher("JV--000021", "25-03-2024", "1000", "10", "4000", "-10");
		// DayPost selects vouchers by date (19 to 21 March) within the voucher range, and it
		// writes the screen's period 5, not the vouchers' period 3.
		c.screen("acpost", "command", "DayPost", "xyear", "2024", "xper", "5", "xdate", "19-03-2024", "xdatedue", "21-03-2024",
			"xfvoucher", "JV--000020", "xtvoucher", "JV--000029");
		// Only JV--000020, dated the 20th, is posted: its two lines give a count of 2, while
		// JV--000021 on the 25th stays Balanced.
		assertEquals("JV--000020:5:2", val("select min(xvoucher)||':'||min(xper)||':'||count(*) from acbal where zid=? and xvoucher between 'JV--000020' and 'JV--000029'"));
		assertEquals("Posted", status("acheader", "JV--000020"));
		assertEquals("Balanced", status("acheader", "JV--000021"));
	}

	@Test
	public void yearEndCarriesBalancesAndProfitToNextYear() throws Exception {
		sql("insert into acbal(zid,xvoucher,xrow,xacc,xcur,xdiv,xsec,xproj,xsub,xprime,xbase,xyear,xper) values"
			+ "(?,'Y1',10,'1000','BDT','','','','',500,500,2023,1),(?,'Y1',20,'2000','BDT','','','','',-300,-300,2023,1),"
			+ "(?,'Y1',30,'4000','BDT','','','','',-400,-400,2023,1),(?,'Y1',40,'5000','BDT','','','','',200,200,2023,2)");
		c.screen("acpost", "command", "YearEnd", "xyear", "2023");
		// Balance-sheet accounts carry over (1000 at 500 and 2000 at -300), while income -400 and
		// expense 200 net to -200 on profit-and-loss account 3000, as period 0 of 2024.
		assertEquals("1000:500.00,2000:-300.00,3000:-200.00", val("select string_agg(xacc||':'||xprime, ',' order by xacc) from acbal where zid=? and xyear=2024 and xper=0"));
		// Opening balances are expected under OB-- voucher numbers dated 2024-06-28.
		assertEquals("2024-06-28:OB--", val("select min(xdate)||':'||min(left(xvoucher,4)) from acbal where zid=? and xyear=2024 and xper=0"));
	}

	@Test
	public void arVoucherChecksAndDerivedFields() throws Exception {
		String s = c.screen("glarhed", "command", "Add", "xvoucher", "IN--000901", "xcus", "XX");
		assertTrue(s, s.contains("Wrong Customer"));
		c.screen("glarhed", "command", "Add", "xvoucher", "IN--000901", "xcus", "GLC1", "xdate", "05-03-2024", "xyear", "2024", "xper", "3", "xcur", "USD", "xexch", "80", "xprime", "10");
		// Base is 10 × rate 80 = 800.00; an invoice gets sign 1, its open balance starts at the
		// full amount, and year and period are joined as 202403.
		assertEquals("800.00:1:10.00:800.00:202403", val("select xbase||':'||xsign||':'||xbalprime||':'||xbalbase||':'||xyearper from arhed where zid=? and xvoucher='IN--000901'"));
		s = c.screen("glartrn", "command", "Add", "xvoucher", "IN--000901", "xrow", "10", "xacc", "9999", "xprime", "10");
		assertTrue(s, s.contains("Wrong Account Code"));
		c.screen("glartrn", "command", "Add", "xvoucher", "IN--000901", "xrow", "10", "xacc", "4000", "xprime", "10");
		// The sales line takes the opposite sign, -1, with the same base of 800.00.
		assertEquals("800.00:-1", val("select xbase||':'||xsign from artrn where zid=? and xvoucher='IN--000901'"));
		assertEquals("Balanced", status("arhed", "IN--000901"));
		// a receipt allocated to the invoice
		sql("insert into arhed(zid,xvoucher,xcus,xprime,xexch,xsign) values(?,'MR--000801','GLC1',100,1,-1)");
		// An allocation of 70 against an open balance of 60 is refused.
		s = c.screen("glaralc", "command", "Add", "xvoucher", "MR--000801", "xrow", "10", "xinvnum", "IN--000901", "xamount", "70", "xbalance", "60");
		assertTrue(s, s.contains("Greater Then Invoice Amount"));
		c.screen("glaralc", "command", "Add", "xvoucher", "MR--000801", "xrow", "10", "xinvnum", "IN--000901", "xamount", "0", "xbalance", "60");
		// An amount of zero is filled with the open balance, 60.00.
		assertEquals("60.00", val("select xamount from aralc where zid=? and xvoucher='MR--000801'"));
		s = c.screen("glarhed", "command", "Update", "xvoucher", "MR--000801", "xcus", "GLC1");
		// A receipt header that has allocations cannot be updated.
		assertTrue(s, s.contains("Cannot Update Allocation Exist"));
	}

	@Test
	public void apVoucherChecksAndDerivedFields() throws Exception {
		c.screen("glaphed", "command", "Add", "xvoucher", "PI--000901", "xsup", "GLS1", "xyear", "2024", "xper", "3", "xexch", "2", "xprime", "50");
		// Base is 50 × 2 = 100.00; a supplier invoice takes sign -1.
		assertEquals("100.00:-1:50.00:100.00:202403", val("select xbase||':'||xsign||':'||xbalprime||':'||xbalbase||':'||xyearper from aphed where zid=? and xvoucher='PI--000901'"));
		c.screen("glaptrn", "command", "Add", "xvoucher", "PI--000901", "xrow", "10", "xacc", "5000", "xprime", "50");
		assertEquals("100.00:1", val("select xbase||':'||xsign from aptrn where zid=? and xvoucher='PI--000901'"));
		assertEquals("Balanced", status("aphed", "PI--000901"));
		String s = c.screen("glaphed", "command", "Update", "xvoucher", "PI--000901", "xsup", "GLS1");
		// A supplier invoice header with detail lines cannot be updated.
		assertTrue(s, s.contains("Cannot Update Detail Exist"));
		// a payment allocated to the invoice
		sql("insert into aphed(zid,xvoucher,xsup,xprime,xexch,xsign) values(?,'PM--000901','GLS1',100,1,1)");
		s = c.screen("glapalc", "command", "Add", "xvoucher", "PM--000901", "xrow", "10", "xalcnum", "PI--000901", "xamount", "-5", "xbalance", "60");
		// Negative allocation amounts are refused.
		assertTrue(s, s.contains("Cannot Allow Negative Amount"));
		c.screen("glapalc", "command", "Add", "xvoucher", "PM--000901", "xrow", "10", "xalcnum", "PI--000901", "xamount", "0", "xbalance", "60");
		assertEquals("60.00", val("select xamount from apalc where zid=? and xvoucher='PM--000901'"));
	}

	@Test
	public void jobBalanceAfterPayments() throws Exception {
		sql("insert into mesjob(zid,xjob,xamount,xincometax,xvat,xbalance) values(?,'J1',1000,5,10,0)",
			"insert into mesjobpay(zid,xjob,xrow,xamount) values(?,'J1',10,100),(?,'J1',20,200)");
		c.screen("glmesjob", "command", "Balance", "xjob", "J1");
		// The expected 550.00 equals 1000 less payments of 100 and 200, less 5% (50) and 10% (100)
		// of the job amount.
		assertEquals("550.00", val("select xbalance from mesjob where zid=? and xjob='J1'"));
	}

	@Test
	public void oneVoucherToGl() throws Exception {
		sql("insert into artogl(zid,xgcus,xaccar,xaccdisc,xaccvat,xaccsales,xaccret) values(?,'G1','1100','','','4000','4100')",
			"insert into arhed(zid,xvoucher,xcus,xdate,xcur,xexch,xref,xsign,xprime,xbase,xstatusjv) values(?,'DO--000901','GLC1','2024-03-05','BDT',1,'R9',1,120,120,'Open')");
		String s = c.screen("glarhed", "command", "Transfer", "xvoucher", "DO--000901");
		String v = val("select xvoucher from acheader where zid=? and xdocnum='DO--000901'");
		// The new GL voucher takes the JS-- prefix mapped to DO-- in xtrnp, and the page reports
		// its number.
		assertTrue(s, v.startsWith("JS--") && s.contains("Voucher No :" + v + " Created"));
		// With offset 6, a March 2024 date falls in year 2023, period 9 (3 + 6), and the
		// description joins the customer code, name and document.
		assertEquals("2023:9:Balanced:GLC1  Cust One, DO--000901", val("select xyear||':'||xper||':'||xstatusjv||':'||xlong from acheader where zid=? and xdocnum='DO--000901'"));
		// A sign-1 sale debits the customer group's AR account 1100 and credits sales 4000.
		assertEquals("1100:120.00,4000:-120.00", gl("DO--000901"));
		assertEquals("Transfered", status("arhed", "DO--000901"));
		sql("insert into aptogl(zid,xgsup,xaccap,xaccdisc,xaccvat,xaccpur,xaccret) values(?,'SG1','2000','','','5000','')",
			"insert into aphed(zid,xvoucher,xsup,xdate,xcur,xexch,xref,xsign,xprime,xbase,xstatusjv) values(?,'PO--000901','GLS1','2024-03-05','BDT',1,'',-1,40,40,'Open')");
		c.screen("glaphed", "command", "Transfer", "xvoucher", "PO--000901");
		// With sign -1, the purchase debits 5000 and credits the payables account 2000.
		assertEquals("5000:40.00,2000:-40.00", gl("PO--000901"));
		// a supplier payment goes to GL on its reference date
		sql("insert into xtrnp(zid,xtypetrn,xtrn,xtyperel,xrel) values(?,'AP Transactions','PM--','GL Voucher','JP--') on conflict do nothing",
			"insert into aphed(zid,xvoucher,xsup,xdate,xdateref,xcur,xexch,xref,xsign,xprime,xbase,xstatusjv) values(?,'PM--000902','GLS1','2024-03-05','2024-05-10','BDT',1,'',1,40,40,'Open')");
		c.screen("glaphed", "command", "Transfer", "xvoucher", "PM--000902");
		// The reference date 2024-05-10 sets both the voucher date and the period: month 5 + 6
		// gives 2023 period 11.
		assertEquals("2024-05-10:2023:11", val("select xdate||':'||xyear||':'||xper from acheader where zid=? and xdocnum='PM--000902'"));
		// a customer receipt without a reference date goes on its date
		sql("insert into xtrnp(zid,xtypetrn,xtrn,xtyperel,xrel) values(?,'AR Transactions','MR--','GL Voucher','JS--') on conflict do nothing",
			"insert into arhed(zid,xvoucher,xcus,xdate,xcur,xexch,xref,xsign,xprime,xbase,xstatusjv) values(?,'MR--000902','GLC1','2024-03-05','BDT',1,'',-1,30,30,'Open')");
		c.screen("glarhed", "command", "Transfer", "xvoucher", "MR--000902");
		// With no reference date, the document date of March 2024 gives 2023 period 9.
		assertEquals("2023:9", val("select xyear||':'||xper from acheader where zid=? and xdocnum='MR--000902'"));
	}

	/** The rows of the GL voucher made from document doc, as acc:amount in row order. */
	static String gl(String doc) throws Exception {
		// The inner select finds the voucher created for doc through xdocnum; amounts are listed
		// in row order.
		return val("select string_agg(xacc||':'||xprime, ',' order by xrow) from acdetail where zid=? and xvoucher=(select xvoucher from acheader where zid=? and xdocnum='" + doc + "')");
	}

	@Test
	public void rangeToGl() throws Exception {
		// Batch transfer picks the debit and credit accounts from artoac, matched on the prefix
		// and the document's xstype.
		sql("insert into artoac(zid,xvoucher,xstype,xaccdr,xacccr) values(?,'DO--','Rod','1100','4000')",
			"insert into arhed(zid,xvoucher,xcus,xdate,xcur,xexch,xref,xsign,xprime,xbase,xstype,xstatusjv) values(?,'DO--000905','GLC1','2024-03-07','BDT',1,'',1,80,80,'Rod','Open')");
		String[] range = {"command", "ARBatch", "xfvoucher", "DO--000905", "xtvoucher", "DO--000909", "xdate", "01-03-2024", "xdatedue", "31-03-2024"};
		c.screen("gltransfer", range);
		assertEquals("1100:80.00,4000:-80.00", gl("DO--000905"));
		// A batch-transferred document is marked Confirmed, unlike the Transfered status that a
		// single transfer leaves.
		assertEquals("Confirmed", status("arhed", "DO--000905"));
		String s = c.screen("gltransfer", range);
		// Repeating the same range finds nothing left to transfer and says so.
		assertTrue(s, s.contains("Record Not Found Check The Range"));
		sql("insert into aptoac(zid,xvoucher,xtypeobj,xaccdr,xacccr) values(?,'PI--','Goods','5000','2000')",
			"insert into aphed(zid,xvoucher,xsup,xdate,xcur,xexch,xref,xsign,xprime,xbase,xtypeobj,xstatusjv) values(?,'PI--000905','GLS1','2024-03-07','BDT',1,'',-1,30,30,'Goods','Open')");
		c.screen("gltransfer", "command", "APBatch", "xfvoucher", "PI--000905", "xtvoucher", "PI--000909", "xdate", "01-03-2024", "xdatedue", "31-03-2024");
		assertEquals("5000:30.00,2000:-30.00", gl("PI--000905"));
		assertEquals("Confirmed", status("aphed", "PI--000905"));
	}

	@Test
	public void balanceTransferBetweenCustomers() throws Exception {
		sql("insert into arbaltransfer(zid,xvoucher,xdate,xfparty,xtparty,xprime,xstatusjv) values(?,'BT--000001','2024-03-05','GLC1','GLC2',75,'Open')");
		c.screen("glbaltransfer", "command", "CusToCus", "xvoucher", "BT--000001", "xdate", "05-03-2024", "xfparty", "GLC1", "xforg", "Cust One",
			"xtparty", "GLC2", "xtorg", "Cust Two", "xfwh", "W1", "xtwh", "W2", "xprime", "75", "xref", "T1");
		// One transfer writes two AR headers under the same document number: the source party with
		// sign 1 and action TI--, the target with sign -1 and TR--, each with its own warehouse.
		assertEquals("GLC1:1:75.00:TI--:W1,GLC2:-1:75.00:TR--:W2", val("select string_agg(xcus||':'||xsign||':'||xprime||':'||xaction||':'||xwh, ',' order by xcus)"
			+ " from arhed where zid=? and xdocnum='BT--000001'"));
		assertEquals("Confirmed", status("arbaltransfer", "BT--000001"));
		// This row holds only the status; the screen post supplies the parties, date and amount.
		sql("insert into arbaltransfer(zid,xvoucher,xstatusjv) values(?,'BT--000002','Open')");
		c.screen("glbaltransfer", "command", "SupToSup", "xvoucher", "BT--000002", "xdate", "05-03-2024", "xfparty", "GLS1", "xtparty", "GLS2", "xprime", "25");
		assertEquals("GLS1:1:TI--,GLS2:-1:TR--", val("select string_agg(xsup||':'||xsign||':'||xaction, ',' order by xsup) from aphed where zid=? and xdocnum='BT--000002'"));
		// both supplier headers keep the reference date as well as the status OK
		assertEquals("GLS1:2024-03-05:OK,GLS2:2024-03-05:OK", val("select string_agg(xsup||':'||xdateref||':'||xstatusjv, ',' order by xsup) from aphed where zid=? and xdocnum='BT--000002'"));
	}
}
