/*
 * Runs the medical receivables jobs from their screens in a business of its own, made by
 * OpBusiness, and checks the tables with b.val. The class setup inserts customers, a supplier,
 * their group-to-account maps in artogl and aptogl, a period offset of 6, and the numbering that
 * links AR and AP prefixes to GL voucher prefixes. The tests cover voucher checks and base
 * amounts, receipt allocation over open invoices, single and batch transfers to the GL, and the
 * patient bill run with an advance allocated to a bill line.
 */
package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The armedical jobs run from their screens. */
public class ArmedicalTest {
	static OpBusiness b;
	static ZabServer.Client c;

	@BeforeClass
	public static void up() throws Exception {
		// Every test goes through b.c, b.sql and b.val, so all of them act on this business rather
		// than on the default one.
		b = new OpBusiness("AR Medical");
		c = b.c;
		// Group AMG posts to M100 and M400, and AMSG to M200 and M500; of these, only M400 is
		// entered in acmst. INM- vouchers map to JM-- GL vouchers, and both DO-- and PO-- map to
		// JN--.
		b.sql("insert into acmst(zid,xacc,xdesc,xacctype) values(?,'M400','Sales','Income')",
			"insert into cacus(zid,xcus,xorg,xgcus) values(?,'AMC1','Cust M','AMG'),(?,'AMC2','Cust N','AMG')",
			"insert into casup(zid,xsup,xorg,xgsup) values(?,'AMS1','Supp M','AMSG')",
			"insert into artogl(zid,xgcus,xaccar,xaccsales) values(?,'AMG','M100','M400')",
			"insert into aptogl(zid,xgsup,xaccap,xaccpur) values(?,'AMSG','M200','M500')",
			"insert into acdef(zid,xyear,xper,xoffset) values(?,2024,3,6)",
			"insert into xtrn(zid,xtypetrn,xtrn,xnum,xinc,zactive,xaction) values(?,'AR Transactions','INM-',0,1,'1','Debit Customer'),"
				+ "(?,'AR Transactions','MRM-',0,1,'1','Credit Customer')",
			"insert into xtrnp(zid,xtypetrn,xtrn,xtyperel,xrel) values(?,'AR Transactions','INM-','GL Voucher','JM--'),"
				+ "(?,'AR Transactions','DO--','GL Voucher','JN--'),(?,'AP Transactions','PO--','GL Voucher','JN--')");
	}

	@Test
	public void voucherChecksAndBaseAmounts() throws Exception {
		// An unknown customer code is refused.
		String s = c.screen("armedvoucher", "command", "Add", "xvoucher", "INM-000001", "xcus", "XX");
		assertTrue(s, s.contains("Wrong Customer"));
		c.screen("armedvoucher", "command", "Add", "xvoucher", "INM-000001", "xcus", "AMC1", "xyear", "2024", "xper", "3", "xexch", "80", "xprime", "10");
		// Base is 10 × 80 = 800, and the base balance follows it. xyearper joins year and period
		// as 2024 × 100 + 3.
		assertEquals("800.00:1:10.00:800.00:202403", b.val("select xbase||':'||xsign||':'||xbalprime||':'||xbalbase||':'||xyearper from arhed where zid=? and xvoucher='INM-000001'"));
		s = c.screen("armeddetail", "command", "Add", "xvoucher", "INM-000001", "xrow", "10", "xacc", "M999", "xprime", "10");
		assertTrue(s, s.contains("Wrong Account Code"));
		// The detail line carries the opposite sign and 800 in base, and the header is now
		// Balanced.
		c.screen("armeddetail", "command", "Add", "xvoucher", "INM-000001", "xrow", "10", "xacc", "M400", "xprime", "10");
		assertEquals("800.00:-1:Balanced", b.val("select artrn.xbase||':'||artrn.xsign||':'||xstatusjv from artrn join arhed using(zid,xvoucher) where zid=? and xvoucher='INM-000001'"));
		// Each prime amount is multiplied by the exchange rate 2: 50 gives 100, discount 3 gives
		// 6, charges 1 give 2. The receipt takes sign -1.
		c.screen("armedvoucher", "command", "Add", "xvoucher", "MRM-000001", "xcus", "AMC1", "xexch", "2", "xprime", "50", "xdiscprime", "3", "xchgsprime", "1");
		assertEquals("100.00:-1:6.00:2.00", b.val("select xbase||':'||xsign||':'||xdiscbase||':'||xchgsbase from arhed where zid=? and xvoucher='MRM-000001'"));
	}

	@Test
	public void receiptPaysOpenInvoicesInTurn() throws Exception {
		// These are three open invoices of AMC2 in date order. INM-000013 was billed 50 but has
		// only 20 open after an earlier allocation of 30 from MRM-000010.
		b.sql("insert into arhed(zid,xvoucher,xcus,xdate,xsign,xprime,xbalprime) values(?,'INM-000011','AMC2','2024-03-01',1,100,100),"
				+ "(?,'INM-000012','AMC2','2024-03-02',1,80,80),(?,'INM-000013','AMC2','2024-03-03',1,50,20)",
			"insert into aralc(zid,xvoucher,xrow,xinvnum,xamount) values(?,'MRM-000010',10,'INM-000013',30)");
		// The receipt of 150 is spread over the open invoices in turn: 100 clears INM-000011, the
		// remaining 50 goes to INM-000012, leaving it 30, and nothing reaches INM-000013.
		c.screen("armedreceipt", "command", "Add", "xvoucher", "MRM-000011", "xcus", "AMC2", "xdate", "05-03-2024", "xexch", "1", "xprime", "150");
		assertEquals("INM-000011:100.00:100.00,INM-000012:80.00:50.00", b.val("select string_agg(xinvnum||':'||xbalance||':'||xamount, ',' order by xinvnum)"
			+ " from aralc where zid=? and xvoucher='MRM-000011'"));
		// an invoice allocated before keeps its balance
		assertEquals("INM-000011:0.00,INM-000012:30.00,INM-000013:20.00,MRM-000011:0.00", b.val("select string_agg(xvoucher||':'||xbalprime, ',' order by xvoucher)"
			+ " from arhed where zid=? and xcus='AMC2'"));
	}

	@Test
	public void singleVoucherToGl() throws Exception {
		b.sql("insert into arhed(zid,xvoucher,xcus,xdate,xcur,xexch,xref,xsign,xprime,xbase,xstatusjv) values(?,'DO--M00001','AMC1','2024-03-05','BDT',1,'R1',1,120,120,'Open')",
			"insert into aphed(zid,xvoucher,xsup,xdate,xcur,xexch,xref,xsign,xprime,xbase,xstatusjv) values(?,'PO--M00001','AMS1','2024-08-05','BDT',1,'R2',-1,70,70,'Open')");
		// The DO-- voucher posts through artogl, with the customer group giving M100 as debit and
		// M400 as credit. The message names the GL voucher found by xdocnum.
		String s = c.screen("armedvoucher", "command", "Transfer", "xvoucher", "DO--M00001", "xstype", "");
		String gl = b.val("select xvoucher from acheader where zid=? and xdocnum='DO--M00001'");
		assertTrue(s, s.contains("Voucher No :" + gl + " Created"));
		// The AP voucher, sign -1, debits purchases M500 and credits payables M200 from aptogl.
		c.screen("armedaphed", "command", "Transfer", "xvoucher", "PO--M00001", "xstype", "");
		// Periods follow month plus offset 6. The March voucher lands in period 9 of the year
		// before; the August one lands in period 14 − 12 = 2 of its own year.
		assertEquals("DO--M00001:2023:9:M100:120.00,DO--M00001:2023:9:M400:-120.00,PO--M00001:2024:2:M500:70.00,PO--M00001:2024:2:M200:-70.00",
			b.val("select string_agg(xdocnum||':'||d.xyear||':'||d.xper||':'||xacc||':'||xprime, ',' order by xdocnum,xrow) from acdetail d"
				+ " join acheader h using(zid,xvoucher) where zid=? and xdocnum like '%-M00001'"));
		// A single-voucher transfer marks both headers Transfered.
		assertEquals("Transfered:Transfered", b.val("select max(a.xstatusjv)||':'||max(p.xstatusjv) from arhed a, aphed p where a.zid=? and a.xvoucher='DO--M00001' and p.xvoucher='PO--M00001'"));
		// a later batch over the same range leaves the voucher transferred once
		b.sql("insert into artoac(zid,xvoucher,xstype,xaccdr,xacccr) values(?,'DO--','','M100','M400') on conflict do nothing");
		// The voucher, now Transfered, is not picked up: the batch reports an empty range, and the
		// count below shows one GL header only.
		String s2 = c.screen("armedtransfer", "command", "ARBatch", "xfvoucher", "DO--M00001", "xtvoucher", "DO--M00001", "xdate", "01-03-2024", "xdatedue", "31-03-2024");
		assertTrue(s2, s2.contains("Record Not Found Check The Range"));
		assertEquals("1", b.val("select count(*) from acheader where zid=? and xdocnum='DO--M00001'"));
	}

	@Test
	public void voucherRangeToGl() throws Exception {
		// The batch matches artoac by voucher prefix and xstype, so the Cash row gives M100 and
		// M400 for INM-000021 of type Cash.
		b.sql("insert into artoac(zid,xvoucher,xstype,xaccdr,xacccr) values(?,'INM-','Cash','M100','M400')",
			"insert into arhed(zid,xvoucher,xcus,xdate,xcur,xexch,xref,xsign,xprime,xbase,xstype,xstatusjv) values(?,'INM-000021','AMC1','2024-03-07','BDT',1,'',1,80,80,'Cash','Open')");
		String[] range = {"command", "ARBatch", "xfvoucher", "INM-000021", "xtvoucher", "INM-000029", "xdate", "01-03-2024", "xdatedue", "31-03-2024"};
		c.screen("armedtransfer", range);
		// The GL voucher takes its JM-- prefix from xtrnp, with 80 debited and 80 credited.
		assertEquals("JM--:M100:80.00,JM--:M400:-80.00", b.val("select string_agg(left(xvoucher,4)||':'||xacc||':'||xprime, ',' order by xrow) from acdetail"
			+ " where zid=? and xvoucher=(select xvoucher from acheader where xdocnum='INM-000021')"));
		// A batch transfer leaves the voucher Confirmed, whereas the single transfer above leaves
		// it Transfered.
		assertEquals("Confirmed", b.val("select xstatusjv from arhed where zid=? and xvoucher='INM-000021'"));
		// The same range run again finds nothing, so the voucher reaches the GL once.
		String s = c.screen("armedtransfer", range);
		assertTrue(s, s.contains("Record Not Found Check The Range"));
		b.sql("insert into aptoac(zid,xvoucher,xtypeobj,xaccdr,xacccr) values(?,'PO--','Goods','M500','M200')",
			"insert into aphed(zid,xvoucher,xsup,xdate,xcur,xexch,xref,xsign,xprime,xbase,xtypeobj,xstatusjv) values(?,'PO--M00021','AMS1','2024-03-07','BDT',1,'',-1,70,70,'Goods','Open')");
		// The AP batch matches aptoac by prefix and xtypeobj in the same way.
		c.screen("armedtransfer", "command", "APBatch", "xfvoucher", "PO--M00021", "xtvoucher", "PO--M00029", "xdate", "01-03-2024", "xdatedue", "31-03-2024");
		assertEquals("M500:70.00,M200:-70.00:Confirmed", b.val("select string_agg(d.xacc||':'||d.xprime, ',' order by xrow)||':'||max(p.xstatusjv) from acdetail d, aphed p"
			+ " where d.zid=? and p.xvoucher='PO--M00021' and d.xvoucher=(select xvoucher from acheader where xdocnum='PO--M00021')"));
	}

	@Test
	public void billRunThenBillAllocation() throws Exception {
		// The inpatient voucher is in Trial Run with two lines, LAB 100 and BED 200. The advance
		// has sign -1 and amount 50.
		b.sql("insert into mmpatientepisode(zid,xpatient,xepisodeno,xcase,xstatus) values(?,'PTM1',1,'CASE1','Open')",
			"insert into arhed(zid,xvoucher,xcus,xorg,xpatient,xepisodeno,xsign,xprime,xstatusbill) values(?,'IPM-000001','AMC1','Cust M','PTM1',1,1,300,'Trial Run'),"
				+ "(?,'ADM-000001','AMC1','Cust M','PTM1',1,-1,50,'')",
			"insert into artrn(zid,xvoucher,xrow,xgitem,xepisodeno,xprime) values(?,'IPM-000001',10,'LAB',1,100),(?,'IPM-000001',20,'BED',1,200)");
		// Only the LAB group gets a VAT rate, 10%.
		c.screen("xcodes", "command", "Add", "xtype", "Item Group", "xcode", "LAB", "xvatrate", "10");
		// The Final Run adds VAT per item group: LAB becomes 100 + 10 = 110 and BED stays 200. The
		// bill's prime is therefore 310, its VAT 10 and xtotamt 300. The advance becomes a bill of
		// its own with prefix ADV- and sign -1.
		String s = c.screen("armedbillrun", "command", "Run", "xpatient", "PTM1", "xdate", "10-03-2024", "xtype", "Final Run");
		String bill = b.val("select xbillno from arbillhed where zid=? and xsign=1 and xpatient='PTM1'");
		assertTrue(s, s.contains("Bill No :" + bill + " Created"));
		// Year and period here come from the run month with no offset, unlike the GL transfers,
		// and xcase comes from the patient episode.
		assertEquals("Bill:1:AMC1:Cust M:310.00:10.00:300.00:2024:3:CASE1,ADV-:-1:AMC1:Cust M:50.00:0.00:0.00:2024:3:CASE1", b.val("select string_agg(left(xbillno,4)||':'||xsign||':'||xcus||':'||xorg||':'"
			+ "||xprime||':'||xvatamt||':'||xtotamt||':'||xyear||':'||xper||':'||xcase, ',' order by xsign desc) from arbillhed where zid=? and xpatient='PTM1'"));
		assertEquals("BED:200.00:0.00,LAB:110.00:10.00", b.val("select string_agg(xgitem||':'||xprime||':'||xvatamt, ',' order by xgitem) from arbilltrn where zid=? and xbillno='" + bill + "'"));
		// The voucher's status has moved from Trial Run to Final Run.
		assertEquals("Final Run", b.val("select xstatusbill from arhed where zid=? and xvoucher='IPM-000001'"));
		// the advance allocated to the bill's LAB line, no more than the advance
		String adv = b.val("select xbillno from arbillhed where zid=? and xsign=-1 and xpatient='PTM1'");
		// An amount of 0 against a line balance of 110 stores 50, the advance's whole amount.
		c.screen("armedbillalc", "command", "Add", "xbillno", adv, "xinvnum", bill, "xgitem", "LAB", "xamount", "0", "xbalance", "110");
		assertEquals("50.00", b.val("select xamount from arbillalc where zid=? and xbillno='" + adv + "'"));
	}
}
