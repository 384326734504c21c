/*
 * Runs the supplier voucher, detail, allocation, transfer and job screens through one logged-in
 * client and checks the rows they leave. Setup adds the accounts, a supplier in group APG, the
 * period offset, the invoice and payment number types tied to GL voucher type JQ--, and the
 * group's account through the xcodes screen. Each test loops over the module prefixes in MODS and
 * names its vouchers and dates by prefix, so the runs for ap and caexec do not collide.
 */
package elrezo.zab;

import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ap and caexec jobs run from their screens; each test runs for each class. */
public class ApTest {
	static ZabServer.Client c;
	/**
	 * Screen names are a prefix plus a suffix, e.g. apvoucher and caexecvoucher.
	 */
	static final String[] MODS = {"ap", "caexec"};

	@BeforeClass
	public static void up() throws Exception {
		c = ZabServer.login();
		// The conflict clause overwrites an existing acdef row, so the offset is 6 whatever was
		// there before.
		sql("insert into acmst(zid,xacc,xdesc,xacctype) values(?,'P500','Purchase','Expenditure'),(?,'P200','Creditors','Liability')",
			"insert into casup(zid,xsup,xorg,xgsup) values(?,'APS1','Supp A','APG')",
			"insert into acdef(zid,xyear,xper,xoffset) values(?,2024,3,6) on conflict (zid) do update set xoffset=6",
			"insert into xtrn(zid,xtypetrn,xtrn,xnum,xinc,zactive,xaction) values(?,'AP Transactions','PIA-',0,1,'1','Credit Supplier'),"
				+ "(?,'AP Transactions','PMA-',0,1,'1','Debit Supplier')",
			"insert into xtrnp(zid,xtypetrn,xtrn,xtyperel,xrel) values(?,'AP Transactions','PIA-','GL Voucher','JQ--'),(?,'AP Transactions','PMA-','GL Voucher','JQ--')");
		// Group APG gets account P200, the account the supplier side posts to in the GL check.
		c.screen("xcodes", "command", "Add", "xtype", "Supplier Group", "xcode", "APG", "xacc", "P200");
	}

	@Test
	public void voucherDetailAndAllocationChecks() throws Exception {
		for (String m : MODS) {
			// e.g. PIA-ap1 and PMA-ap1 on the first pass.
			String v = "PIA-" + m + "1", p = "PMA-" + m + "1";
			c.screen(m + "voucher", "command", "Add", "xvoucher", v, "xsup", "APS1", "xexch", "2", "xprime", "50");
			// A new invoice header has sign -1, and both balances start at the prime amount.
			assertEquals("50.00:-1:50.00:50.00", val("select xbase||':'||xsign||':'||xbalprime||':'||xbalbase from aphed where zid=? and xvoucher='" + v + "'"));
			c.screen(m + "detail", "command", "Add", "xvoucher", v, "xrow", "10", "xacc", "P500", "xprime", "50");
			// The detail line has sign 1 and base 100.00: prime 50 at exchange 2.
			assertEquals("100.00:1:Open", val("select aptrn.xbase||':'||aptrn.xsign||':'||xstatusjv from aptrn join aphed using(zid,xvoucher) where zid=? and xvoucher='" + v + "'"));
			String s = c.screen(m + "voucher", "command", "Update", "xvoucher", v, "xsup", "APS1", "xprime", "50");
			// Once a detail row exists the header can no longer be updated.
			assertTrue(s, s.contains("Cannot Update Detail Exist"));
			// a payment allocated to the invoice
			sql("insert into aphed(zid,xvoucher,xsup,xprime,xexch,xsign) values(?,'" + p + "','APS1',100,1,1)");
			s = c.screen(m + "allocate", "command", "Add", "xvoucher", p, "xrow", "10", "xinvnum", v, "xamount", "-5", "xbalance", "60");
			assertTrue(s, s.contains("Cannot Allow Negative Amount"));
			// Amount 0 with balance 60 stores 60: the zero amount takes the balance.
			c.screen(m + "allocate", "command", "Add", "xvoucher", p, "xrow", "10", "xinvnum", v, "xamount", "0", "xbalance", "60");
			assertEquals("60.00", val("select xamount from apalc where zid=? and xvoucher='" + p + "'"));
			s = c.screen(m + "voucher", "command", "Update", "xvoucher", p, "xsup", "APS1", "xprime", "100");
			assertTrue(s, s.contains("Cannot Update Allocation Exist"));
		}
	}

	@Test
	public void openInvoicesAndPaymentsToGl() throws Exception {
		for (int i = 0; i < MODS.length; i++) {
			// d is 2024-04-05 for ap and 2024-05-05 for caexec, so each pass uses its own month.
			String m = MODS[i], d = "2024-0" + (4 + i) + "-05";
			sql("insert into aphed(zid,xvoucher,xsup,xdate,xsign,xprime,xbank,xstatusjv) values(?,'PIA-" + m + "5','APS1','" + d + "',-1,80,'','Open'),"
					+ "(?,'PMA-" + m + "5','APS1','" + d + "',1,30,'P110','Open')",
				"insert into aptrn(zid,xvoucher,xrow,xacc,xprime) values(?,'PIA-" + m + "5',10,'P500',80),(?,'PMA-" + m + "5',10,'P200',30)");
			// xdatecom is d in dd-mm-yyyy, e.g. 05-04-2024, and the voucher range PIA-…5 to PMA-…5
			// covers both seeded vouchers.
			c.screen(m + "transfer", "command", "Transfer", "xdatecom", d.substring(8) + "-0" + (4 + i) + "-2024", "xfvoucher", "PIA-" + m + "5",
				"xtvoucher", "PMA-" + m + "5", "xdate", "01-0" + (4 + i) + "-2024", "xdatedue", "28-0" + (4 + i) + "-2024");
			// The invoice's 80 is credited to P200 and debited to P500; the payment's 30 is
			// debited to P200 and credited to bank P110.
			assertEquals("P200:-80.00,P500:80.00,P200:30.00,P110:-30.00", val("select string_agg(xacc||':'||xprime, ',' order by xvoucher,xrow) from acdetail"
				+ " where zid=? and xvoucher in (select xvoucher from acheader where xlong like '%PIA-" + m + "5 To%')"));
			assertEquals("Confirmed,Confirmed", val("select string_agg(xstatusjv, ',') from aphed where zid=? and xvoucher like '%" + m + "5'"));
		}
	}

	@Test
	public void jobBalanceAndRestore() throws Exception {
		sql("insert into mesjob(zid,xjob,xamount,xincometax,xvat,xbalance) values(?,'JAP',1000,5,10,0)",
			"insert into mesjobpay(zid,xjob,xrow,xamount) values(?,'JAP',10,100)");
		for (String m : MODS) {
			// The balance is reset before each pass, so each module recomputes it from zero.
			sql("update mesjob set xbalance=0 where zid=? and xjob='JAP'");
			c.screen(m + "job", "command", "Balance", "xjob", "JAP");
			// 750 matches 1000 less 100 paid, less 5% income tax (50) and 10% VAT (100).
			assertEquals("750.00", val("select xbalance from mesjob where zid=? and xjob='JAP'"));
		}
		// the restore program d:\zabtest.exe is absent here: the screen comes back without an error
		String s = c.screen("caexecrestore", "command", "Restore");
		// The screen still comes back, without an error text.
		assertFalse(s, s.contains("Error in Class"));
		assertTrue(s, s.contains("Restore"));
	}
}
