/*
 * Sets up a business named Medical Purchase with two items in two item groups, a supplier, four
 * cost codes and xcodes properties that name the accounts of each item and supplier group. It then
 * runs the medical purchase screens end to end: requisition to order, order and shipment
 * recalculation, and GRN creation, containers, costing and confirmation. Ledger vouchers follow
 * for LC costs and LC GRNs, then batch GRN, confirmation and AP, and a GRN transfer to the ledger
 * by item and supplier group. All tests share the business b and the accounts seeded here.
 */
package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pomedical jobs run from their screens, in a business of their own. */
public class PomedicalTest {
	static OpBusiness b;

	@BeforeClass
	public static void up() throws Exception {
		b = new OpBusiness("Medical Purchase");
		b.sql("insert into acdef(zid,xoffset) values(?,6)");
		// Cost code 01 is a 10 percent margin on account LCM. INS debits PREINS and credits
		// INSPAY, while BC and CF use PRECH and CLR.
		b.sql("insert into caitem(zid,xitem,xdesc,xgitem,xunit) values(?,'M1','Saline','G1','pc'),(?,'M2','Gauze','G2','pc')",
			"insert into casup(zid,xsup,xorg,xgsup) values(?,'S1','Supplier','SG')",
			"insert into pocostmst(zid,xcostcode,xdesc,xacc,xacccr,xpercent) values(?,'01','LC Margin','LCM','',10),(?,'INS','Marine Insurance','PREINS','INSPAY',0),"
				+ "(?,'BC','Bank Charge','PRECH','',0),(?,'CF','Clearing','CLR','',0)");
		// Item groups G1 and G2 carry the debit accounts PUR1 and PUR2, and supplier group SG the
		// credit account APAC; the ledger transfers later post to these.
		for (String[] code : new String[][] {{"Item Group", "G1", "a=0;dr=PUR1"}, {"Item Group", "G2", "a=0;dr=PUR2"}, {"Supplier Group", "SG", "a=0;b=0;c=0;cr=APAC"}})
			b.c.screen("xcodes", "command", "Add", "xtype", code[0], "xcode", code[1], "xprops", code[2]);
	}

	@Test
	public void requisitionBecomesPurchaseOrder() throws Exception {
		// Two lines: 5 of M1 at 10 and 2 of M2 at 5.
		b.sql("insert into popiheader(zid,xporeqnum,xcur,xexch,xstatusord) values(?,'RQ1','USD',1,'Open')",
			"insert into popidetail(zid,xporeqnum,xrow,xitem,xdesc,xunit,xqtyord,xrate,xprime,xbase,xqtymt) values(?,'RQ1',10,'M1','Saline','pc',5,10,50,50,0),(?,'RQ1',20,'M2','Gauze','pc',2,5,10,10,0)");
		// Index 1 is the command and the last entry the status; both are swapped below to reuse
		// the request.
		String[] req = {"command", "Update", "xporeqnum", "RQ1", "xcur", "USD", "xexch", "2", "xtype", "Cash", "xsup", "S1", "xorg", "Supplier", "xagent", "AG",
			"xwh", "WH", "xprimetotamt", "60", "xbasetotamt", "120", "xstatusord", "Open"};
		b.c.screen("pomedreq", req);
		// Exchange 2 turns primes 50 and 10 into bases 100 and 20, so the header total is 120.
		assertEquals("100.00,20.00|120.00", b.val("select string_agg(xbase::text,',' order by xrow)||'|'||(select xbasetotamt from popiheader h where h.zid=d.zid)"
			+ " from popidetail d where zid=? group by zid"));
		req[1] = "CreatePo";
		// In this business the order number has eight digits after PO--.
		assertTrue(b.c.screen("pomedreq", req).contains("PO PO--00000001 Created"));
		assertEquals("Cash|S1|WH|60.00|120.00|RQ1", b.val("select xtype||'|'||xsup||'|'||xwh||'|'||xprimetotamt||'|'||xbasetotamt||'|'||xporeqnum from poordheader where zid=? and xpornum='PO--00000001'"));
		// Both requisition rows keep their numbers 10 and 20, with quantity and prime unchanged.
		assertEquals("10 M1 5.00 50.00,20 M2 2.00 10.00", b.val("select string_agg(xrow||' '||xitem||' '||xqtyord||' '||xprime,',' order by xrow) from poorddetail where zid=? and xpornum='PO--00000001'"));
		req[1] = "Update";
		req[req.length - 1] = "PO Created";
		// Once the status reads PO Created, the header update and the new line below are both
		// refused.
		assertTrue(b.c.screen("pomedreq", req).contains("Cannot update,PO exists"));
		assertTrue(b.c.screen("pomedreqdt", "command", "Add", "xporeqnum", "RQ1", "xrow", "30", "xitem", "M1").contains("Cannot Proceed,PO exists"));
	}

	@Test
	public void purchaseOrderLinesAndHeaderRecalculate() throws Exception {
		// The bonus rule for M1 gives 1 free unit against a quantity of 10.
		b.sql("insert into poordheader(zid,xpornum,xcur,xexch,xtype) values(?,'PO-L','USD',2,'Cash')", "insert into cabonus(zid,xitem,xqty,xqtybonus) values(?,'M1',10,1)");
		String[] line = {"command", "Add", "xpornum", "PO-L", "xrow", "10", "xitem", "M1", "xqtyord", "12", "xqtydel", "0", "xrate", "10"};
		b.c.screen("pomedpodt", line);
		// 12 x 10 = 120 prime and x 2 = 240 base. Twelve ordered reaches the rule's 10, so the
		// bonus is 1, and the header totals equal the single line.
		assertEquals("120.00|240.00|1.00|120.00|240.00", b.val("select xprime||'|'||xbase||'|'||xqtybonus||'|'||xprimetotamt||'|'||xbasetotamt"
			+ " from poorddetail d, poordheader h where d.zid=? and h.zid=d.zid and h.xpornum=d.xpornum and d.xpornum='PO-L'"));
		line[1] = "Update";
		line[9] = "1";
		line[11] = "2";
		// Quantity 1 with 2 delivered is refused as a mismatch.
		assertTrue(b.c.screen("pomedpodt", line).contains("Cannot Proceed,Quantity mismatch"));
		b.c.screen("pomedpo", "command", "Update", "xpornum", "PO-L", "xcur", "USD", "xexch", "3", "xtype", "Cash");
		// Exchange 3 rebases the line: 120 x 3 = 360.
		assertEquals("360.00", b.val("select xbase from poorddetail where zid=? and xpornum='PO-L'"));
	}

	@Test
	public void shipmentFromPurchaseOrder() throws Exception {
		b.sql("insert into poordheader(zid,xpornum,xcur,xexch,xtype) values(?,'PO-S','USD',2,'LC')",
			"insert into poorddetail(zid,xpornum,xrow,xitem,xqtyord,xqtydel,xrate,xprime) values(?,'PO-S',10,'M1',4,0,10,40),(?,'PO-S',20,'M2',3,3,5,15)");
		String s = b.c.screen("pomedpo", "command", "Shipment", "xpornum", "PO-S", "xporeqnum", "RQ9", "xcur", "USD", "xexch", "2", "xmlcno", "LC9", "xsup", "S1");
		assertTrue(s.contains("Shipment SHIP00000001 Created"));
		assertEquals("40.00|80.00|Open|Fully Shipped|4.00,3.00", b.val("select s.xprimetotamt||'|'||s.xbasetotamt||'|'||xshipconfirm||'|'||xstatusord||'|'"
			+ "||(select string_agg(xqtydel::text,',' order by xrow) from poorddetail d where d.zid=s.zid and d.xpornum=s.xpornum)"
			+ " from poshipment s, poordheader h where s.zid=? and h.zid=s.zid and h.xpornum=s.xpornum and xshipmentno='SHIP00000001'"));
		b.c.screen("pomedship", "command", "Update", "xshipmentno", "SHIP00000001", "xrow", "10", "xpornum", "PO-S", "xitem", "M1", "xqtyord", "4", "xqtydel", "2",
			"xrate", "10", "xdisc", "10", "xexch", "2");
		assertEquals("36.00|72.00|Partially Received|Partially Shipped", b.val("select d.xprime||'|'||s.xbasetotamt||'|'||xstatusship||'|'||xstatusord"
			+ " from poshipmentdetail d, poshipment s, poordheader h where d.zid=? and s.zid=d.zid and h.zid=d.zid and s.xshipmentno=d.xshipmentno and h.xpornum=s.xpornum"));
	}

	@Test
	public void cashGrnAndItsLineRecalculation() throws Exception {
		// A cash order in BDT at exchange 1. M1 has 10 ordered plus 1 bonus, and M2 has 5 ordered.
		b.sql("insert into poordheader(zid,xpornum,xcur,xexch,xtype,xprimetotamt,xbasetotamt,xwh) values(?,'PO-G','BDT',1,'Cash',120,120,'WH')",
			"insert into poorddetail(zid,xpornum,xrow,xitem,xdesc,xunitpur,xqtyord,xqtydel,xqtybonus,xqtygrn,xrate,xprime,xbase,xcfpur)"
				+ " values(?,'PO-G',10,'M1','Saline','box',10,0,1,0,10,100,100,1),(?,'PO-G',20,'M2','Gauze','box',5,0,0,0,4,20,20,1)");
		String s = b.c.screen("pomedpo", "command", "GRN", "xpornum", "PO-G", "xcur", "BDT", "xexch", "1", "xsup", "S1", "xwh", "WH");
		assertTrue(s.contains("GRN-00000001 Created"));
		// The GRN header starts Open, with the order's type and prime total and zauserid filled
		// in.
		assertEquals("Open|Cash|120.00|admin@zab", b.val("select xstatusgrn||'|'||xtype||'|'||xprimetotamt||'|'||zauserid from pogrnheader where zid=? and xgrnnum='GRN-00000001'"));
		// Each line takes the full ordered quantity and bonus. The batch defaults to the GRN
		// number and the expiry to 2999-01-01.
		assertEquals("10 10.00 1.00 GRN-00000001 2999-01-01,20 5.00 0.00 GRN-00000001 2999-01-01", b.val("select string_agg(xrow||' '||xqtydel||' '||xqtybonus||' '||xbatch||' '||xdateexp,','"
			+ " order by xrow) from pogrndetail where zid=? and xgrnnum='GRN-00000001'"));
		assertEquals("GRN Created|10.00 1.00", b.val("select xstatusord||'|'||(select xqtydel||' '||xqtygrn from poorddetail d where d.zid=h.zid and d.xpornum=h.xpornum and xrow=10)"
			+ " from poordheader h where zid=? and xpornum='PO-G'"));
		b.c.screen("pomedgrndt", "command", "Update", "xgrnnum", "GRN-00000001", "xrow", "10", "xpornum", "PO-G", "xitem", "M1", "xqtydel", "8", "xqtybonus", "1", "xrate", "10");
		assertEquals("80.00|Partially Received|8.00|100.00", b.val("select d.xprime||'|'||xstatusord||'|'||(select xqtydel from poorddetail o where o.zid=d.zid and o.xpornum='PO-G' and xrow=10)"
			+ "||'|'||g.xprimetotamt from pogrndetail d, pogrnheader g, poordheader h where d.zid=? and g.zid=d.zid and h.zid=d.zid and g.xgrnnum=d.xgrnnum and h.xpornum=g.xpornum and d.xrow=10"));
	}

	@Test
	public void grnContainersSetTheReceivedQuantity() throws Exception {
		// LC order PO-K has one line of 10. GRN-K, at exchange 2, has nothing received yet.
		b.sql("insert into poordheader(zid,xpornum,xtype,xstatusord) values(?,'PO-K','LC','GRN Created')", "insert into poorddetail(zid,xpornum,xrow,xitem,xqtyord) values(?,'PO-K',10,'M1',10)",
			"insert into pogrnheader(zid,xgrnnum,xpornum,xexch) values(?,'GRN-K','PO-K',2)", "insert into pogrndetail(zid,xgrnnum,xrow,xitem,xqtydel,xrate) values(?,'GRN-K',10,'M1',0,10)");
		b.c.screen("pomedgrncon", "command", "Add", "xgrnnum", "GRN-K", "xrow", "10", "xcontainer", "C1", "xpornum", "PO-K", "xpackweightnet", "3");
		b.c.screen("pomedgrncon", "command", "Add", "xgrnnum", "GRN-K", "xrow", "10", "xcontainer", "C2", "xpornum", "PO-K", "xpackweightnet", "4");
		// Two containers with net weights 3 and 4 set the GRN line to 3 + 4 = 7 received, at prime
		// 7 x 10 = 70 and base 140. The same 7 goes to the order line, and the order becomes
		// Partially Received.
		assertEquals("7.00 70.00 140.00|7.00|Partially Received", b.val("select d.xqtydel||' '||d.xprime||' '||d.xbase||'|'||o.xqtydel||'|'||xstatusord from pogrndetail d, poorddetail o, poordheader h"
			+ " where d.zid=? and o.zid=d.zid and h.zid=d.zid and d.xgrnnum='GRN-K' and o.xpornum='PO-K' and h.xpornum='PO-K'"));
	}

	@Test
	public void grnCostingAndConfirmation() throws Exception {
		// A GRN of 10 paid units plus 2 bonus at rate 10 and prime 100, with invoice cost CF 20.
		// Group G1 has margins of 10 and 20 percent.
		b.sql("insert into pogrnheader(zid,xgrnnum,xdate,xcur,xexch,xpornum,xsup,xstatusgrn,xtype,xwh,xbasetotamt) values(?,'GRN-C','2024-05-10','BDT',1,'PO-C','S1','Open','Cash','WH',100)",
			"insert into pogrndetail(zid,xgrnnum,xrow,xitem,xunitpur,xqtydel,xqtybonus,xrate,xprime,xbase,xcfpur,xbatch,xdateexp)"
				+ " values(?,'GRN-C',10,'M1','box',10,2,10,100,100,1,'B1','2026-01-01')",
			"insert into pogrninvcost(zid,xgrnnum,xrow,xcostcode,xcost) values(?,'GRN-C',1,'CF',20)",
			"insert into camargindetail(zid,xgitem,xrow,xfrom,xto,xopmargin,xipmargin) values(?,'G1',1,0,0,10,20)");
		b.c.screen("pomedgrn", "command", "Cost", "xgrnnum", "GRN-C");
		// Cost spreads CF 20 over the 10 paid units: (100 + 20) / 10 = 12.
		assertEquals("12.000000", b.val("select xrate from pogrndetail where zid=? and xgrnnum='GRN-C'"));
		b.c.screen("pomedgrn", "command", "Confirm", "xgrnnum", "GRN-C", "xdate", "10-05-2024", "xwh", "WH");
		// Confirm writes two stock rows: the 2 bonus units under a BN-- number and the 10 paid
		// units under a PO-- number.
		assertEquals("BN--00000001 2.00,PO--00000001 10.00", b.val("select string_agg(ximtrnnum||' '||xqty,',' order by ximtrnnum) from imtrn where zid=? and xdocnum='GRN-C'"));
		// The warehouse balance is 12 units at cost 12. The price row dated 2024-05-10 holds 12 x
		// 1.10 = 13.20 and 12 x 1.20 = 14.40, and the item's own margin field gets 13.20.
		assertEquals("12.00 12.000000|13.20 14.40|13.20", b.val("select w.xbalance||' '||w.xcost||'|'||p.xopmargin||' '||p.xipmargin||'|'||c.xopmargin from caitemwvgbal w, caitemprice p, caitem c"
			+ " where w.zid=? and p.zid=w.zid and c.zid=w.zid and w.xitem='M1' and p.xitem='M1' and c.xitem='M1' and p.xyearperdate=20240510"));
		assertEquals("Confirmed", b.val("select xstatusgrn from pogrnheader where zid=? and xgrnnum='GRN-C'"));
	}

	@Test
	public void lcCostsToGl() throws Exception {
		// An LC order with base 1000 and three cost rows; margin 01 starts at 0.
		b.sql("insert into poordheader(zid,xpornum,xtype,xbasetotamt,xmlcno,xopenbank,xlcissuedate,xstatusap) values(?,'PO-LC','LC',1000,'LC1','BK','2024-06-01','Open')",
			"insert into poordcost(zid,xpornum,xrow,xcostcode,xcost,xsub) values(?,'PO-LC',1,'01',0,''),(?,'PO-LC',2,'INS',30,'INSCO'),(?,'PO-LC',3,'BC',5,'')");
		b.c.screen("pomedcost", "command", "Update", "xpornum", "PO-LC", "xrow", "1", "xcostcode", "01", "xcost", "0");
		// Updating cost 01 fills it with its code's 10 percent of the order's base 1000, which is
		// 100.
		assertEquals("100.000000", b.val("select xcost from poordcost where zid=? and xpornum='PO-LC' and xrow=1"));
		String[] lc = {"command", "LCCost", "xpornum", "PO-LC", "xmlcno", "LC1", "xopenbank", "BANK1", "xlcissuedate", "01-06-2024"};
		assertTrue(b.c.screen("pomedpo", lc).contains("Voucher HPM-00000001 Created"));
		// The voucher is dated from the LC issue date and takes the LC number as its reference. It
		// debits LCM 100, PRECH 5 and PREINS 30 under INSCO. It credits INSPAY 30 under INSCO, and
		// the given bank account by 100 + 5 = 105.
		assertEquals("2024-06-01 LC1|BANK1 -105.00,INSPAY -30.00 INSCO,LCM 100.00,PRECH 5.00,PREINS 30.00 INSCO", b.val("select h.xdate||' '||h.xref||'|'||string_agg(xacc||' '||xprime"
			+ "||rtrim(' '||xsub),',' order by xacc) from acheader h, acdetail d where h.zid=? and d.zid=h.zid and d.xvoucher=h.xvoucher and h.xvoucher='HPM-00000001' group by h.xdate,h.xref"));
		assertEquals("Confirmed", b.val("select xstatusap from poordheader where zid=? and xpornum='PO-LC'"));
		// After the order's AP status turns Confirmed, a second LCCost is refused.
		assertTrue(b.c.screen("pomedpo", lc).contains("Cost Already Transfered To General Account"));
	}

	@Test
	public void lcGrnCarriesCostsToGl() throws Exception {
		// An LC order of 500, costs 01 of 50 and BC of 10 with 4 already on balance. Bank BK2 maps
		// to BANK2 and LTR2, and LCRET and PURCH are the transfer accounts.
		b.sql("insert into poordheader(zid,xpornum,xtype,xprimetotamt,xbasetotamt,xmlcno,xopenbank) values(?,'PO-LG','LC',500,500,'LC2','BK2')",
			"insert into poorddetail(zid,xpornum,xrow,xitem,xqtyord,xqtydel,xrate,xprime,xbase,xcfpur) values(?,'PO-LG',10,'M2',5,0,100,500,500,1)",
			"insert into poordcost(zid,xpornum,xrow,xcostcode,xlong,xcost,xbalance) values(?,'PO-LG',1,'01','Margin',50,0),(?,'PO-LG',2,'BC','Charge',10,4)",
			"insert into cabank(zid,xbank,xacc,xaccdr) values(?,'BK2','BANK2','LTR2')", "insert into potoac(zid,xacccr) values(?,'LCRET')",
			"insert into lctoac(zid,xacc,xacccr) values(?,'PURCH','LCRET')");
		b.c.screen("pomedpo", "command", "GRN", "xpornum", "PO-LG", "xcur", "BDT", "xexch", "1", "xsup", "S1", "xmlcno", "LC2", "xpiref", "PI2", "xwh", "WH", "xinvnum", "INV2");
		String grn = b.val("select xgrnnum from pogrnheader where zid=? and xpornum='PO-LG'");
		// The GRN gets type LC Status, an ETA of 3000-01-01 and TOR status Open.
		assertEquals("LC Status|INV2|3000-01-01|Open", b.val("select xtype||'|'||xinvnum||'|'||xdateeta||'|'||xstatustor from pogrnheader where zid=? and xpornum='PO-LG'"));
		// Each GRN cost takes what is left of the order cost, 50 - 0 = 50 and 10 - 4 = 6, and the
		// order balances then read 50 and 6.
		assertEquals("01 50.000000 50.00,BC 6.000000 6.00", b.val("select string_agg(g.xcostcode||' '||g.xcost||' '||o.xbalance,',' order by g.xrow) from pogrncost g, poordcost o"
			+ " where g.zid=? and o.zid=g.zid and o.xpornum=g.xpornum and o.xrow=g.xrow"));
		// The GRN invoice cost CF 20 feeds both vouchers below.
		b.sql("insert into pogrninvcost(zid,xgrnnum,xrow,xcostcode,xcost) values(?,'" + grn + "',1,'CF',20)");
		String[] gl = {"command", "LTR", "xgrnnum", grn, "xpornum", "PO-LG", "xref", "LTR9", "xbasetotamt", "500"};
		assertTrue(b.c.screen("pomedgrn", gl).contains("Created"));
		// The LTR voucher moves the base total 500 from LTR2 to LCRET and the margin 50 from LCM
		// to LCRET, and pays CF 20 to CLR out of BANK2.
		assertEquals("BANK2 -20.00,CLR 20.00,LCM -50.00,LCRET 50.00,LCRET 500.00,LTR2 -500.00", b.val("select string_agg(xacc||' '||xprime,',' order by xacc,xprime) from acdetail"
			+ " where zid=? and xlong='LC : LC2, LTR Ref : LTR9'"));
		gl[1] = "Purchase";
		b.c.screen("pomedgrn", gl);
		// The Purchase voucher debits PURCH 576 = 500 + 50 + 6 + 20, against LCRET 550, PRECH 6
		// and CLR 20.
		assertEquals("CLR -20.00,LCRET -550.00,PRECH -6.00,PURCH 576.00", b.val("select string_agg(xacc||' '||xprime,',' order by xacc) from acdetail where zid=? and xlong='LC:LC2, LC Ref : LTR9'"));
		// Both the JV and TOR statuses end Confirmed.
		assertEquals("Confirmed Confirmed", b.val("select xstatusjv||' '||xstatustor from pogrnheader where zid=? and xpornum='PO-LG'"));
	}

	@Test
	public void batchGrnConfirmationAndApTransfer() throws Exception {
		// M3 is in group G3. Cash order PB1 has one line of 4 at 10, and LC order PB2 has no
		// lines.
		b.sql("insert into caitem(zid,xitem,xdesc,xgitem,xunit) values(?,'M3','Mask','G3','pc')",
			"insert into poordheader(zid,xpornum,xtype,xcur,xexch,xsup,xpiref,xwh,xprimetotamt,xbasetotamt,xstatusord) values(?,'PB1','Cash','BDT',1,'S1','PI','WH',40,40,'Open'),"
				+ "(?,'PB2','LC','BDT',1,'S1','PI','WH',40,40,'Open')",
			"insert into poorddetail(zid,xpornum,xrow,xitem,xqtyord,xqtydel,xqtybonus,xqtygrn,xrate,xprime,xbase,xcfpur) values(?,'PB1',10,'M3',4,0,0,0,10,40,40,1)");
		b.c.screen("pomedbatch", "command", "GRNBatch", "xdate", "01-07-2024", "xford", "PB1", "xtord", "PB9");
		String grn = b.val("select xgrnnum from pogrnheader where zid=? and xpornum='PB1'");
		// Of the PB1 to PB9 range, only PB1 gets a GRN, and PB2 stays Open.
		assertEquals("PB1 GRN Created,PB2 Open", b.val("select string_agg(xpornum||' '||xstatusord,',' order by xpornum) from poordheader where zid=? and xpornum like 'PB%'"));
		// The confirm range runs from this GRN to itself.
		b.c.screen("pomedbatch", "command", "ConfirmBatch", "xdate", "01-07-2024", "xford", grn, "xtord", grn);
		// Confirming writes 4 units into WH dated 2024-07-01.
		assertEquals("Confirmed|4.00 WH 2024-07-01", b.val("select xstatusgrn||'|'||(select xqty||' '||xwh||' '||xdate from imtrn t where t.zid=g.zid and xdocnum=g.xgrnnum) from pogrnheader g where zid=? and xpornum='PB1'"));
		b.c.screen("pomedgrn", "command", "AP", "xgrnnum", grn);
		// AP posts supplier S1 with prime and balance 40, sign -1 and action GRN-.
		assertEquals("S1 40.00 40.00 -1 GRN- admin@zab", b.val("select xsup||' '||xprime||' '||xbalprime||' '||xsign||' '||xaction||' '||zauserid"
			+ " from aphed where zid=? and xvoucher='" + grn + "'"));
		// The GRN date is set to the batch start so that the 01-07 to 31-07 range of APBatch
		// covers it.
		b.sql("update pogrnheader set xdate='2024-07-01' where zid=? and xpornum='PB1'");
		b.c.screen("pomedbatch", "command", "APBatch", "xdate", "01-07-2024", "xdatecom", "31-07-2024", "xford", "PB1", "xtord", "PB9");
		assertEquals("Confirmed", b.val("select xstatusap from pogrnheader where zid=? and xpornum='PB1'"));
		// Run again, GRNBatch finds no order left in the range.
		assertTrue(b.c.screen("pomedbatch", "command", "GRNBatch", "xdate", "01-07-2024", "xford", "PB1", "xtord", "PB9").contains("Cannot Proceed - Order Not Available"));
	}

	@Test
	public void grnLinesToGlBySupplierAndItemGroup() throws Exception {
		// Two GRNs of supplier S1 in August. The M1 lines of 100 and 20 are in group G1, and the
		// M2 line of 50 is in group G2.
		b.sql("insert into pogrnheader(zid,xgrnnum,xdate,xsup,xstatusjv) values(?,'GRN-I1','2024-08-05','S1','Open'),(?,'GRN-I2','2024-08-06','S1','Open')",
			"insert into pogrndetail(zid,xgrnnum,xrow,xitem,xprime) values(?,'GRN-I1',10,'M1',100),(?,'GRN-I1',20,'M2',50),(?,'GRN-I2',10,'M1',20)");
		String[] tr = {"command", "ItemGroup", "xdatecom", "31-08-2024", "xdate", "01-08-2024", "xdatedue", "31-08-2024", "xford", "GRN-I", "xtord", "GRN-I9"};
		b.c.screen("pomedbatch", tr);
		// One voucher debits PUR1 with 100 + 20 = 120 and PUR2 with 50, and credits APAC once per
		// item group.
		assertEquals("APAC -120.00,APAC -50.00,PUR1 120.00,PUR2 50.00", b.val("select string_agg(xacc||' '||xprime,',' order by xacc,xprime) from acdetail where zid=? and xvoucher='AP--00000001'"));
		// The having clause returns a row only when every GRN-I header holds the same status, and
		// that status must be Confirmed.
		assertEquals("Confirmed", b.val("select max(xstatusjv) from pogrnheader where zid=? and xgrnnum like 'GRN-I%' having min(xstatusjv)=max(xstatusjv)"));
		// Run again, the transfer finds no open GRN in the range.
		assertTrue(b.c.screen("pomedbatch", tr).contains("Cannot Proceed - Order Not Available, Check Your Range"));
	}
}
