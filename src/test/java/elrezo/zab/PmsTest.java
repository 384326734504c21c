/*
 * Seeds an item, a holiday on the current date, a Free staff member and this year's charge tariff.
 * It then drives the port screens through one cycle: an IGM is unloaded, its bill of entry exits
 * by truck, and the exit is assessed against the tariff and paid. Other tests check how the IGM
 * status follows the unloaded quantity and how a tariff year is copied forward with a percentage
 * raise. The last test covers the refusals for an IGM with no lines, a repeated unload and a blank
 * bill of entry. The client c and the seeded rows are shared by all tests.
 */
package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;

import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;

/** The port jobs of pms run from their screens: unloading an IGM, the exit, its tariff assessment and its payment. */
public class PmsTest {
	static ZabServer.Client c;
	/**
	 * Today's date as dd-mm-yyyy, the form the screens take and the form the exit's bill
	 * description shows.
	 */
	static final String TODAY = String.format("%1$td-%1$tm-%1$tY", LocalDate.now());

	@BeforeClass
	public static void up() throws Exception {
		c = ZabServer.login();
		// Tariff rows are keyed by the current year, so the assessment finds them whenever the
		// test runs.
		int y = LocalDate.now().getYear();
		// The holiday on current_date is why shore handling below is charged at the docrow 2 rate
		// of 8 instead of 5. PMS-S1 starts Free so that unloading can take it.
		sql("insert into caitem(zid,xitem,xdesc,xgitem,xunit,xshorehandling) values(?,'PMS-FISH','Hilsa','Fish','Loose','7.2.a')",
			"insert into cacalender(zid,xdate,xtype) values(?,current_date,'Holiday')",
			"insert into pdmst(zid,xstaff,xname,xstatus) values(?,'PMS-S1','Rahim','Free')",
			"insert into cachargeheader(zid,xyear,xchargecode) values(?," + y + ",'1.1'),(?," + y + ",'6.1'),(?," + y + ",'7.1'),(?," + y + ",'8.1'),(?," + y + ",'5.1'),(?," + y + ",'7.2')",
			"insert into cachargedetail(zid,xyear,xchargecode,xrow,xref,xlower,xupper,xrate) values(?," + y + ",'1.1',1,'1.1.a',0,5000,1000),"
				+ "(?," + y + ",'1.1',2,'1.1.b',5000,99999,2000),(?," + y + ",'6.1',1,'6.1.a.1',0,0,2),(?," + y + ",'7.1',1,'7.1.d.2',0,0,10),(?," + y + ",'8.1',1,'8.1.5.a',0,0,3),"
				+ "(?," + y + ",'5.1',1,'Truck',0,0,50),(?," + y + ",'5.1',2,'5.1.3',0,0,20),(?," + y + ",'5.1',3,'5.1.6',0,0,15),(?," + y + ",'7.2',1,'7.2.a',0,0,0)",
			"insert into cachargeratedetail(zid,xyear,xchargecode,xrow,xdocrow,xrate) values(?," + y + ",'7.2',1,1,5),(?," + y + ",'7.2',1,2,8)");		c.screen("xcodes", "command", "Add", "xtype", "Item Group", "xcode", "Fish", "xwarehouse", "6.1.a");
	}

	@Test
	public void unloadLoadAssessAndPay() throws Exception {
		// An IGM of capacity 3000 with two lines of the same fish, 100 and 50 ordered and nothing
		// delivered yet.
		sql("insert into pmsigmheader(zid,xigmno,xdate,xcus,xstatus,xvesseltype,xdoctype,xcapacity,xqty) values(?,'PMS-IGM1','2026-01-05','PMS-C1','Open','Cargo','IGM',3000,150)",
			"insert into pmsigmdetail(zid,xigmno,xrow,xitem,xqtyord,xqtydel) values(?,'PMS-IGM1',1,'PMS-FISH',100,0),(?,'PMS-IGM1',2,'PMS-FISH',50,0)");
		// unloading starts: a free staff member, the handling tariff of the item group
		String s = c.screen("pmsigmheader", "command", "Unload", "xigmno", "PMS-IGM1", "xstatus", "Open", "xcus", "PMS-C1");
		// The unloading number is generated, so it is read back and used in the later
		// expectations.
		String ul = val("select xdornum from pmsunloadheader where zid=? and xigmno='PMS-IGM1'");
		assertTrue(s, s.contains(ul + " Created"));
		// Unloading takes the seeded Free staff member, the item group's handling code 7.1.d.2 and
		// bill status Kaik. It moves the IGM to Unload and the staff member to Occupied.
		assertEquals("PMS-S1:7.1.d.2:Kaik:Unload:Occupied", val("select xstaff||':'||xhandling||':'||xstatusbill||':'||(select xstatus from pmsigmheader where zid=? and xigmno='PMS-IGM1')"
			+ "||':'||(select xstatus from pdmst where zid=? and xstaff='PMS-S1') from pmsunloadheader where zid=? and xdornum='" + ul + "'"));
		c.screen("pmsunloaddetail", "command", "Add", "xdornum", ul, "xrow", "1", "xitem", "PMS-FISH", "xqtyord", "60", "xnopackage", "6");
		assertEquals("60.00:6.00:Partially Unloaded", val("select xqtydel||':'||xbalance||':'||(select xstatus from pmsigmheader where zid=? and xigmno='PMS-IGM1') from pmsigmdetail where zid=? and xigmno='PMS-IGM1' and xrow=1"));
		// the exit, from the bill of entry of the unloading
		sql("update pmsunloadheader set xbill='PMS-B1',xwh='Shed' where zid=? and xdornum='" + ul + "'");
		// The exit is made only after the unloading carries a bill of entry and a warehouse.
		s = c.screen("pmsunloadheader", "command", "Load", "xdornum", ul, "xbill", "PMS-B1", "xwh", "Shed", "xstaff", "PMS-S1", "xstatusbill", "Kaik", "xcus", "PMS-A1");
		// xsign 1 picks the exit row. The payment later writes a row with xsign -1 into the same
		// table.
		String ex = val("select xexitno from pmsloadheader where zid=? and xdornum='" + ul + "' and xsign=1");
		assertTrue(s, s.contains(ex + " Created"));
		// The xcus passed to the screen lands in xagent, while xcus comes from the IGM's customer
		// PMS-C1. Exit and unloading both become Loading, the removal code 8.1.5.a is set, and the
		// staff member is Free again.
		assertEquals("PMS-IGM1:PMS-C1:PMS-A1:7.1.d.2:8.1.5.a:Loading:Loading:Free", val("select xigmno||':'||xcus||':'||xagent||':'||xhandling||':'||xremoval||':'||xstatus"
			+ "||':'||(select xstatus from pmsunloadheader where zid=? and xdornum='" + ul + "')||':'||(select xstatus from pdmst where zid=? and xstaff='PMS-S1') from pmsloadheader where zid=? and xexitno='" + ex + "'"));
		c.screen("pmsloaddetail", "command", "Add", "xexitno", ex, "xrow", "1", "xbill", "PMS-B1", "xdorrow", "1", "xigmno", "PMS-IGM1", "xitem", "PMS-FISH",
			"xvehicletype", "Truck", "xtruckno", "T-1", "xqtydel", "40", "xnopackage", "4", "xdatecom", TODAY);
		// Each description joins a number and a date: the bill with today, the IGM with
		// 05-01-2026. The unloading line now holds the 40 delivered and the 4 packages as its
		// balance.
		assertEquals("PMS-B1/" + TODAY + ":PMS-IGM1/05-01-2026:Hilsa:40.00:4.00", val("select xbilldesc||':'||xigmdesc||':'||xitemdesc||':'||(select xqtydel||':'||xbalance"
			+ " from pmsunloaddetail where zid=? and xdornum='" + ul + "' and xrow=1) from pmsloadheader where zid=? and xexitno='" + ex + "'"));
		// tariff: berth by capacity 1000, storage 1 day x 40 x 2, unload and load handling 40 x 10 each, removal 40 x 3,
		// 1 truck 50 + 20 and 1 document 15, shore handling 40 x 8 on a holiday; VAT 15%
		s = c.screen("pmsloadheader", "command", "Assessment", "xexitno", ex, "xdate", TODAY, "xdocqty", "1", "xberthing", "1", "xqty", "40");
		// Capacity 3000 falls in the 0-5000 band of charge 1.1, giving 1000. The two 7.1.d.2 rows
		// are the unload and the load handling, 40 x 10 each. Shore handling is 40 x 8 = 320,
		// storage 1 x 40 x 2 = 80, and removal 40 x 3 = 120.
		assertEquals("1.1:1.1.a:1000.00,5.1:5.1.3:20.00,5.1:5.1.6:15.00,5.1:Truck:50.00,6.1:6.1.a.1:80.00,7.1:7.1.d.2:400.00,7.1:7.1.d.2:400.00,7.2:7.2.a:320.00,8.1:8.1.5.a:120.00",
			val("select string_agg(xchargecode||':'||xref||':'||xamount, ',' order by xchargecode,xref) from pmsassessment where zid=? and xexitno='" + ex + "'"));
		// 1000 + 20 + 15 + 50 + 80 + 400 + 400 + 320 + 120 = 2405, and 15% of 2405 is 360.75.
		assertEquals("2405.00:360.75", val("select xtotamt||':'||xvat from pmsloadheader where zid=? and xexitno='" + ex + "'"));
		// The page shows the total with VAT, 2405 + 360.75 = 2765.75, with a thousands separator.
		assertTrue(s, s.contains("2,765.75"));
		s = c.screen("pmsloadheader", "command", "Payment", "xexitno", ex, "xigmno", "PMS-IGM1", "xdornum", ul, "xcus", "PMS-C1", "xtotamt", "2405", "xvat", "360.75");
		// The money receipt is the xsign -1 row whose xref holds the exit number.
		String mr = val("select xexitno from pmsloadheader where zid=? and xref='" + ex + "' and xsign=-1");
		assertTrue(s, s.contains(mr + " Created"));
		assertEquals("2765.75:Open:Paid:1.1,2.1:Paid:Partially Assessed", val("select xtotamt||':'||xstatus||':'||(select xstatus from pmsloadheader where zid=? and xexitno='" + ex + "')"
			+ "||':'||(select string_agg(xchargecode, ',' order by xchargecode) from pmsigmchargedetail where zid=? and xigmno='PMS-IGM1')"
			+ "||':'||(select xstatusbill from pmsunloadheader where zid=? and xdornum='" + ul + "')||':'||(select xstatus from pmsigmheader where zid=? and xigmno='PMS-IGM1')"
			+ " from pmsloadheader where zid=? and xexitno='" + mr + "'"));
	}

	@Test
	public void fullyUnloadedIgmBackToUnload() throws Exception {
		// This IGM is already in Unload, with one 30-unit line and an unloading row inserted
		// directly.
		sql("insert into pmsigmheader(zid,xigmno,xstatus) values(?,'PMS-IGM3','Unload')",
			"insert into pmsigmdetail(zid,xigmno,xrow,xitem,xqtyord,xqtydel) values(?,'PMS-IGM3',1,'PMS-FISH',30,0)",
			"insert into pmsunloadheader(zid,xdornum,xigmno) values(?,'PMS-UL3','PMS-IGM3')");
		c.screen("pmsunloaddetail", "command", "Add", "xdornum", "PMS-UL3", "xrow", "1", "xitem", "PMS-FISH", "xqtyord", "10", "xnopackage", "1");
		// With 10 of 30 delivered, the IGM is Partially Unloaded.
		assertEquals("Partially Unloaded", val("select xstatus from pmsigmheader where zid=? and xigmno='PMS-IGM3'"));
		c.screen("pmsunloaddetail", "command", "Update", "xdornum", "PMS-UL3", "xrow", "1", "xitem", "PMS-FISH", "xqtyord", "30", "xnopackage", "3");
		// Once the updated line covers the whole 30, the IGM goes back to Unload.
		assertEquals("Unload", val("select xstatus from pmsigmheader where zid=? and xigmno='PMS-IGM3'"));
	}

	@Test
	public void tariffRolledOverToANewYear() throws Exception {
		// Year 2040 holds the tariff to be copied. Year 2041 already has an unrelated header 9.9.
		sql("insert into cachargeheader(zid,xyear,xchargecode,xdesc,xnote) values(?,2040,'7.2','Shore handling',''),(?,2041,'9.9','Old','')",
			"insert into cachargedetail(zid,xyear,xchargecode,xrow,xref,xcode,xbasisofcharge,xassessment,xgroup,xunit,xrem,xrate,xratef,xlower,xupper)"
				+ " values(?,2040,'7.2',1,'7.2.a','A','Per Ton','Shore','','Ton','',100,1,0,0)",
			"insert into cachargeratedetail(zid,xyear,xchargecode,xrow,xdocrow,xref,xbasisofcharge,xrate,xratef) values(?,2040,'7.2',1,1,'7.2.a.1','Day',200,2),(?,2040,'7.2',1,2,'7.2.a.2','Holiday',400,4)");
		c.screen("catariff", "command", "Update", "xyear", "2041", "xtype", "+", "xpercent", "10");
		// Only 7.2 is left for 2041, so the earlier 9.9 header does not survive the update.
		assertEquals("7.2:Shore handling", val("select string_agg(xchargecode||':'||xdesc, ',') from cachargeheader where zid=? and xyear=2041"));
		// 100 raised by 10 percent gives 110.
		assertEquals("7.2.a:110.000000", val("select xref||':'||xrate from cachargedetail where zid=? and xyear=2041"));
		// Rates 200 and 400 become 220 and 440, while the xratef values 2 and 4 are copied
		// unchanged.
		assertEquals("1:220.000000:2.000000,2:440.000000:4.000000", val("select string_agg(xdocrow||':'||xrate||':'||xratef, ',' order by xdocrow) from cachargeratedetail where zid=? and xyear=2041"));
	}

	@Test
	public void refusals() throws Exception {
		// An IGM header with no detail lines.
		sql("insert into pmsigmheader(zid,xigmno,xstatus) values(?,'PMS-IGM2','Open')");
		String s = c.screen("pmsigmheader", "command", "Unload", "xigmno", "PMS-IGM2", "xstatus", "Open");
		assertTrue(s, s.contains("Cannot Proceed - There Is No Item In The Detail"));
		// With status Unload, the in-progress refusal comes even though the IGM still has no
		// lines.
		s = c.screen("pmsigmheader", "command", "Unload", "xigmno", "PMS-IGM2", "xstatus", "Unload");
		assertTrue(s, s.contains("Cannot Proceed - Unloading Already In Progress"));
		// No row exists for PMS-UL9; the blank bill of entry is the condition the message names.
		s = c.screen("pmsunloadheader", "command", "Load", "xdornum", "PMS-UL9", "xbill", "", "xwh", "Shed");
		assertTrue(s, s.contains("Cannot Proceed - Bill of Entry No Is Blank"));
	}
}
