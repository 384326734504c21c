/*
 * Drives the receivables screens of the default test business through one logged-in client and
 * checks the rows they leave, read back with val. The class setup makes the accounts, the INA- and
 * MRA- numbering and customer ARC1 once, and all three tests build on them. The GL test also fills
 * acdef, xtrnp and the ARG group account before it transfers. The tests use distinct voucher
 * numbers, so each reads only its own rows.
 */
package elrezo.zab;

import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ar jobs run from their screens: vouchers, allocations, job balance and the transfer to GL. */
public class ArTest {
	static ZabServer.Client c;

	@BeforeClass
	public static void up() throws Exception {
		c = ZabServer.login();
		// Every ? in these inserts sits in the zid column. The voucher, detail and transfer
		// screens below look up these accounts and the two transaction codes, one debiting and one
		// crediting the customer.
		sql("insert into acmst(zid,xacc,xdesc,xacctype) values(?,'A100','Debtors','Asset'),(?,'A400','Sales','Income'),(?,'A110','Bank','Asset')",
			"insert into xtrn(zid,xtypetrn,xtrn,xnum,xinc,zactive,xaction) values(?,'AR Transactions','INA-',0,1,'1','Debit Customer'),"
				+ "(?,'AR Transactions','MRA-',0,1,'1','Credit Customer')");
		c.screen("cacus", "command", "Add", "xcus", "ARC1", "xorg", "Cust A", "xgcus", "ARG");
	}

	@Test
	public void voucherDetailAndAllocationChecks() throws Exception {
		c.screen("arvoucher", "command", "Add", "xvoucher", "INA-000001", "xcus", "ARC1", "xdate", "05-03-2024", "xexch", "80", "xprime", "10");
		// The invoice header keeps sign 1, and both balances equal the entered amount.
		assertEquals("10.00:1:10.00:10.00", val("select xbase||':'||xsign||':'||xbalprime||':'||xbalbase from arhed where zid=? and xvoucher='INA-000001'"));
		String s = c.screen("ardetail", "command", "Add", "xvoucher", "INA-000001", "xrow", "10", "xacc", "A999", "xprime", "10");
		assertTrue(s, s.contains("Wrong Account Code"));
		// A400 exists, so this line is accepted. Its base is 10 × 80 = 800, its sign -1 opposes
		// the header's 1, and the header becomes Balanced.
		c.screen("ardetail", "command", "Add", "xvoucher", "INA-000001", "xrow", "10", "xacc", "A400", "xprime", "10");
		assertEquals("800.00:-1:Balanced", val("select artrn.xbase||':'||artrn.xsign||':'||xstatusjv from artrn join arhed using(zid,xvoucher) where zid=? and xvoucher='INA-000001'"));
		// a receipt allocated to the invoice
		c.screen("arvoucher", "command", "Add", "xvoucher", "MRA-000001", "xcus", "ARC1", "xexch", "1", "xprime", "100");
		// 70 asked against a balance of 60 is refused.
		s = c.screen("arallocate", "command", "Add", "xvoucher", "MRA-000001", "xrow", "10", "xinvnum", "INA-000001", "xamount", "70", "xbalance", "60");
		assertTrue(s, s.contains("Greater Then Invoice Amount"));
		// An amount of 0 takes the whole balance, so 60.00 is stored.
		c.screen("arallocate", "command", "Add", "xvoucher", "MRA-000001", "xrow", "10", "xinvnum", "INA-000001", "xamount", "0", "xbalance", "60");
		assertEquals("60.00", val("select xamount from aralc where zid=? and xvoucher='MRA-000001'"));
		// Once an allocation points at the receipt, the receipt can no longer be updated.
		s = c.screen("arvoucher", "command", "Update", "xvoucher", "MRA-000001", "xcus", "ARC1", "xprime", "100");
		assertTrue(s, s.contains("Cannot Update Allocation Exist"));
	}

	@Test
	public void openInvoicesAndReceiptsToGl() throws Exception {
		// The upsert keeps acdef at offset 6 whatever ran before. The expected GL periods follow
		// month plus 6, so a February voucher lands in period 8 of the year before.
		sql("insert into acdef(zid,xyear,xper,xoffset) values(?,2024,3,6) on conflict (zid) do update set xoffset=6",
			"insert into xtrnp(zid,xtypetrn,xtrn,xtyperel,xrel) values(?,'AR Transactions','INA-','GL Voucher','JA--'),(?,'AR Transactions','MRA-','GL Voucher','JA--')");
		c.screen("xcodes", "command", "Add", "xtype", "Customer Group", "xcode", "ARG", "xacc", "A100");
		// an invoice and a receipt into bank A110, each with its line, then opened for the transfer
		for (String[] v : new String[][] {{"INA-000005", "05-02-2024", "120", "", "A400"}, {"MRA-000005", "06-02-2024", "50", "A110", "A100"}}) {
			// head[3] holds the command, so the same array is posted first as Add and, after the
			// line exists, again as Update with xstatusjv Open.
			String[] head = {"screen", "arvoucher", "command", "Add", "xvoucher", v[0], "xcus", "ARC1", "xdate", v[1], "xexch", "1", "xprime", v[2], "xbank", v[3], "xstatusjv", "Open"};
			c.post("login", head);
			c.screen("ardetail", "command", "Add", "xvoucher", v[0], "xrow", "10", "xacc", v[4], "xprime", v[2]);
			head[3] = "Update";
			c.post("login", head);
		}
		// The range runs from the invoice number to the receipt number, so both vouchers fall
		// inside it.
		c.screen("artransfer", "command", "Transfer", "xdatecom", "29-02-2024", "xfvoucher", "INA-000005", "xtvoucher", "MRA-000005",
			"xdate", "01-02-2024", "xdatedue", "29-02-2024");
		assertEquals("JA--000001:2023:8:Balanced", val("select arhed.xdocnum||':'||h.xyear||':'||h.xper||':'||h.xstatusjv from arhed join acheader h on h.zid=arhed.zid and arhed.xdocnum=h.xvoucher where arhed.zid=? and arhed.xvoucher='INA-000005'"));
		// For the invoice, debtors A100 from group ARG is debited against sales A400. For the
		// receipt, bank A110 is debited against A100. Each GL voucher sums to zero.
		assertEquals("JA--000001:A100:120.00,JA--000001:A400:-120.00,JA--000002:A100:-50.00,JA--000002:A110:50.00",
			val("select string_agg(xvoucher||':'||xacc||':'||xprime, ',' order by xvoucher,xrow) from acdetail where zid=? and xvoucher like 'JA--%'"));
		// A transferred receipt ends Confirmed.
		assertEquals("Confirmed", val("select xstatusjv from arhed where zid=? and xvoucher='MRA-000005'"));
	}

	@Test
	public void jobBalanceAfterPayments() throws Exception {
		sql("insert into mesjob(zid,xjob,xamount,xincometax,xvat,xbalance) values(?,'JAR',1000,5,10,0)",
			"insert into mesjobpay(zid,xjob,xrow,xamount) values(?,'JAR',10,100),(?,'JAR',20,200)");
		// The expected 550 is 1000 less 5% and 10% of it (50 and 100), less the payments 100 and
		// 200.
		c.screen("arjob", "command", "Balance", "xjob", "JAR");
		assertEquals("550.00", val("select xbalance from mesjob where zid=? and xjob='JAR'"));
	}
}
