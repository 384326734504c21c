/*
 * Drives manufacturing orders and a master schedule through their commands by posting the moord,
 * msord, mppdt and mpbucketdetail screens with one logged-in client, then checks the rows each
 * command writes. A shared setup stocks two components and a bill of materials, which the explode,
 * kit and complete steps read. Each test adds its own orders under its own keys. The helpers mo
 * and lines rebuild the form from the saved order and read its lines back as compact strings,
 * which each assertion compares exactly.
 */
package elrezo.zab;

import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The mo jobs run from their screens (moord, msord, mppdt, mpbucketdetail), each with its button. */
public class MoTest {
	/**
	 * One session, logged in once in up and shared by every test's posts.
	 */
	static ZabServer.Client c;

	@BeforeClass
	public static void up() throws Exception {
		c = ZabServer.login();
		// MOBOM needs 2 MOC1 per unit and 1 MOC2 marked fixed; the opening receipts value MOC1 at
		// 20 / 10 = 2 per unit in batch B1 and MOC2 at 50 / 10 = 5, which the Complete values
		// below depend on.
		sql("insert into caitem(zid,xitem,xdesc,xlong,xwh,xsup,xrate) values(?,'MOF1','Table','','MOW','',0),(?,'MOC1','Leg','','MOW','',0),"
				+ "(?,'MOC2','Top','','MOW','',0)",
			"insert into imtrn(zid,ximtrnnum,xitem,xwh,xqty,xsign,xval,xbatch) values(?,'MOOB1','MOC1','MOW',10,1,20,'B1'),(?,'MOOB2','MOC2','MOW',10,1,50,'')",
			"insert into bmbomdetail(zid,xbomkey,xbomcomp,xqty,xassembly,xfixedqty) values(?,'MOBOM','MOC1',2,'A1',0),(?,'MOBOM','MOC2',1,'A1',1)");
	}

	/** Presses a button of the moord screen with the MO's fields as the form holds them. */
	static String mo(String mornum, String command) throws Exception {
		// Status and planned quantity come from the saved row, so each post matches what the
		// screen last stored; the bar is escaped because split takes a regular expression.
		String[] f = val("select xstatusmor||'|'||xqtyprd from moord where zid=? and xmornum='" + mornum + "'").split("\\|");
		return c.post("login", "screen", "moord", "command", command, "xmornum", mornum, "xstatusmor", f[0], "xitem", "MOF1",
			"xwh", "MOW", "xqtyprd", f[1], "xbomkey", "MOBOM", "xwhcomp", "MOW", "xsup", "MOS1");
	}

	/** The MO's status, then its lines' fields f as "row f ..." joined by commas. */
	static String lines(String mornum, String f) throws Exception {
		// coalesce turns an order with no lines into its status plus a trailing space, as the
		// 1-New check after the last Undo expects.
		return val("select xstatusmor||' '||coalesce((select string_agg(xrow||' '||" + f + ",',' order by xrow) from moodt d where d.zid=m.zid and d.xmornum=m.xmornum),'')"
			+ " from moord m where zid=? and xmornum='" + mornum + "'");
	}

	@Test
	public void explodeReleaseKitCompleteStockAndUndo() throws Exception {
		sql("insert into moord(zid,xmornum,xitem,xwh,xqtyprd,xbomkey,xwhcomp,xstatusmor) values(?,'MO1','MOF1','MOW',3,'MOBOM','MOW','1-New')",
			"insert into imstk(zid,xitem,xwh,xinhand,xwowip,xwokit) values(?,'MOF1','MOW',3,0,0),(?,'MOC1','MOW',4,0,0),(?,'MOC2','MOW',7,0,0)");
		// The reply page shows the new status as the selected option of the status list.
		assertTrue(mo("MO1", "Explode").contains("<OPTION selected>2-Exploded"));
		// Explosion multiplies each BOM quantity by the 3 ordered, so MOC1 needs 2 × 3 = 6; rows
		// are numbered 10, 20 and the supplier MOS1 comes from the posted form.
		assertEquals("2-Exploded 10 MOC1 MOW MOS1 6.00 A1 0.00,20 MOC2 MOW MOS1 3.00 A1 1.00", lines("MO1", "xitem||' '||xwh||' '||xsup||' '||xqtyreq||' '||xassembly||' '||xfixedqty"));
		mo("MO1", "Release");
		// Release sets each line's availability to 10.00, the quantity of the opening receipts.
		assertEquals("3-Released 10 10.00,20 10.00", lines("MO1", "xavail"));
		mo("MO1", "Kit");
		// Kitting reserves exactly the required quantities, 6 and 3.
		assertEquals("4-Kitted 10 6.00,20 3.00", lines("MO1", "xqtykit"));
		// the GL module's period offset, read through #prop, dates the receipt
		sql("insert into xlocals(zid,xtypelocal,xname,zactive,xprops) values(?,'Module','gl','1','offset=6') on conflict (zid,xtypelocal,xname) do update set xprops='offset=6'");
		mo("MO1", "Complete");
		// The module row is removed at once so the offset reaches no other test.
		sql("delete from xlocals where zid=? and xtypelocal='Module' and xname='gl'");
		java.time.LocalDate d = java.time.LocalDate.now();
		// The receipt's period is the month plus the offset of 6, wrapped into the year: in March
		// 3 + 6 = 9 gives period 9 of the previous year, in August 8 + 6 = 14 gives period 2 of
		// the current year.
		int per = d.getMonthValue() + 6;
		assertEquals(per > 12 ? d.getYear() + " " + (per - 12) : (d.getYear() - 1) + " " + per,
			val("select xyear||' '||xper from imtrn where zid=? and xdocnum='MO1' and left(ximtrnnum,4)='MORF'"));
		// Issues are valued at the receipts' unit costs, MOC1 6 × 2 = 12 from batch B1 and MOC2 3
		// × 5 = 15, and the finished goods receipt carries their sum 27 under its own MORF number.
		assertEquals("MOC1 -6.00 12.00 Issue B1 ,MOC2 -3.00 15.00 Issue  ,MOF1 3.00 27.00 Receipt  MORF000001", val("select string_agg(xitem||' '||xqty*xsign||' '"
			+ "||xval||' '||xaction||' '||xbatch||' '||coalesce(xrectrn,''),',' order by xitem) from imtrn where zid=? and xdocnum='MO1' and xdoctype='Manufacturing Order'"));
		assertEquals("3.00", val("select xqtycom from moord where zid=? and xmornum='MO1'"));
		mo("MO1", "Stock");
		// Stock moves the order to 5-Completed and availability drops to 10 − 6 = 4 and 10 − 3 =
		// 7.
		assertEquals("5-Completed 10 4.00,20 7.00", lines("MO1", "xavail"));
		mo("MO1", "Undo");
		// Undoing the completed order issues back the 3 finished units at 27 (MOIF) and receives
		// the components again at zero value (MORC).
		assertEquals("MOIF MOF1 -3.00 27.00 Issue,MORC MOC1 6.00 0.00 Receipt,MORC MOC2 3.00 0.00 Receipt", val("select string_agg(left(ximtrnnum,4)||' '||xitem||' '"
			+ "||xqty*xsign||' '||xval||' '||xaction,',' order by ximtrnnum) from imtrn where zid=? and xdocnum='MO1' and ximtrnnum similar to 'MOIF%|MORC%'"));
		// After that undo the finished item's 3 units sit in work in progress, and the components
		// are back at 10 on hand with 6 and 3 still kitted.
		assertEquals("MOC1 10.00 0.00 6.00,MOC2 10.00 0.00 3.00,MOF1 0.00 3.00 0.00", val("select string_agg(xitem||' '||xinhand||' '||xwowip||' '||xwokit,',' order by xitem)"
			+ " from imstk where zid=? and xitem like 'MO%'"));
		// Each further Undo steps the status back one stage; kitted quantities stay until the
		// order leaves 4-Kitted, and the return to 1-New removes the lines.
		assertEquals("4-Kitted 10 6.00,20 3.00", lines("MO1", "xqtykit"));
		mo("MO1", "Undo");
		assertEquals("3-Released 10 0.00,20 0.00", lines("MO1", "xqtykit"));
		mo("MO1", "Undo");
		assertEquals("2-Exploded 10 0.00,20 0.00", lines("MO1", "xqtykit"));
		mo("MO1", "Undo");
		assertEquals("1-New ", lines("MO1", "xqtykit"));
		// Undo on a new order changes nothing and says so, and Kit on an unexploded order is
		// refused, the status staying 1-New.
		assertTrue(mo("MO1", "Undo").contains("Nothing to undo!"));
		assertTrue(mo("MO1", "Kit").contains("<OPTION selected>1-New"));
	}

	@Test
	public void explodeTwiceAndKitWithoutStock() throws Exception {
		// An order of 30 needs 2 × 30 = 60 MOC1, which the kit check finds missing in MOW.
		sql("insert into moord(zid,xmornum,xitem,xwh,xqtyprd,xbomkey,xwhcomp,xstatusmor) values(?,'MO2','MOF1','MOW',30,'MOBOM','MOW','1-New')");
		assertTrue(mo("MO2", "Explode").contains("<OPTION selected>2-Exploded"));
		// A second Explode is refused with a message instead of adding the lines again.
		assertTrue(mo("MO2", "Explode").contains("MO MO2 already exploded!"));
		assertTrue(mo("MO2", "Kit").contains("Not enough Stock for MOC1 in Warehouse MOW"));
		// The failed kit leaves both lines unkitted.
		assertEquals("2-Exploded 10 0.00,20 0.00", lines("MO2", "xqtykit"));
		mo("MO2", "Undo"); // no demand left for the MRP run
	}

	@Test
	public void mrpRunAndRequisitions() throws Exception {
		// MOC3 is made at a standard cost of 5, its supplier buys in MOCU at exchange 2, and price
		// category MOPC gives margin 10 and commission 1; 8 are on hand, 5 arrive by purchase
		// order in 5 days and an exploded order needs 20 in 10 days, against buckets at days 7 and
		// 14.
		sql("insert into caitem(zid,xitem,xdesc,xwh,xsup,xstype,xleadf,xleadv,xleadt,xcurcost,xstdcost,xpricecat,xrate) values(?,'MOC3','Screw','MOW','MOS1','Make',2,0,1,'MOCU',5,'MOPC',0)",
			"insert into casup(zid,xsup,xorg,xgsup,xcur) values(?,'MOS1','Supplier One','MOG','MOCU')",
			"insert into xcur(zid,xcur,xexch,xexchbuy) values(?,'MOCU',2,2)", "insert into podis(zid,xpricecat,xqty,xmargin,xcomm) values(?,'MOPC',100,10,1)",
			"insert into imtrn(zid,ximtrnnum,xitem,xwh,xqty,xsign,xval,xbatch) values(?,'MOOB3','MOC3','MOW',8,1,16,'')",
			"insert into poorddetail(zid,xpornum,xrow,xitem,xqtyord,xqtygrn,xdatesch) values(?,'MOPO1',1,'MOC3',5,0,current_date+5)",
			"insert into moord(zid,xmornum,xitem,xwh,xqtyprd,xdatesch,xstatusmor) values(?,'MO3','MOF1','MOW',4,current_date+10,'2-Exploded')",
			"insert into moodt(zid,xmornum,xrow,xitem,xwh,xqtyreq,xqtykit) values(?,'MO3',10,'MOC3','MOW',20,0)",
			"insert into mppdt(zid,xplan,xbucket,xdate) values(?,'MOP',10,current_date+7),(?,'MOP',20,current_date+14)",
			// the supplier's contract price of another item leaves MOC3 at its standard cost
			"insert into poprc(zid,xsup,xitem,xproj,xdateeff,xdateexp,xcur,xprice) values(?,'MOS1','MOC9','',current_date-1,current_date+30,'MOCU',99)");
		// Plan MOX has no bucket rows, so the run stops with a message.
		assertTrue(c.post("login", "screen", "mppdt", "command", "Run", "xplan", "MOX").contains("No Bucket Defined"));
		assertFalse(c.post("login", "screen", "mppdt", "command", "Run", "xplan", "MOP").contains("Error in Class"));
		// Bucket 10 holds the purchase order's 5 on top of the 8 on hand, 13 in all; bucket 20
		// takes the demand of 20, and its shortfall 20 − 13 = 7 shows as a planned order in bucket
		// 10 and as a receipt in bucket 20.
		assertEquals("0 MOS1 0.00 0.00 0.00 0.00 0.00 0.00,10 MOS1 0.00 5.00 8.00 13.00 0.00 7.00,20 MOS1 20.00 0.00 13.00 20.00 7.00 0.00", val("select string_agg(xbucket||' '"
			+ "||xsup||' '||xdemand||' '||xsupply||' '||xavail||' '||xqtysavl||' '||coalesce(xqtysrec,0)||' '||coalesce(xqtyspo,0),',' order by xbucket) from mpmrpdetail where zid=? and xplan='MOP' and xitem='MOC3'"));
		String page = c.post("login", "screen", "mppdt", "command", "Requisition", "xplan", "MOP");
		// The new requisition is found by the supplier, name, currency and exchange rate copied
		// onto it.
		String req = val("select xporeqnum from poreq where zid=? and xsup='MOS1' and xorg='Supplier One' and xcur='MOCU' and xexch=2");
		// The reply links the new requisition number to its header screen.
		assertTrue(page.contains("<p>PO number <a href=/login?screen=poreqheader&command=Show&xporeqnum=" + req + ">" + req + "</a> CreatedFor Item (MOC3)"));
		assertEquals("MOS1 Supplier One", val("select xsup||' '||xorg from poreqsup where zid=? and xporeqnum='" + req + "'"));
		// The line orders the shortfall of 7 at standard cost 5 in the supplier's currency at
		// exchange 2, takes margin 10 and commission 1 from MOPC, and is scheduled 7 days out, the
		// first bucket's date.
		assertEquals("10 MOC3 Screw 7.00 5.000000 MOCU Standard Cost 2.000000 2.000000 5.000000 10.00 1.00 7", val("select xrow||' '||xitem||' '||xdesc||' '||xqtyord||' '"
			+ "||xrate||' '||xcurprice||' '||xpricebasis||' '||xexch||' '||xexchbuy||' '||xprice||' '||xmargin||' '||xcomm||' '||(xdatesch-current_date) from pordt where zid=? and xporeqnum='" + req + "'"));
	}

	@Test
	public void masterScheduleExplodeMrpRunAndUndo() throws Exception {
		// MOC4 is a bought item tied to customer MOCUS; the schedule's BOM needs 3 per unit under
		// group G1, and 2 are in stock.
		sql("insert into caitem(zid,xitem,xdesc,xlong,xwh,xsup,xcus,xstype,xleadf,xrate) values(?,'MOC4','Glue','Wood glue','MOW','','MOCUS','Buy',0,0)",
			"insert into bmcomp(zid,xbomkey,xbomcomp,xqty,xgass) values(?,'MOBOMS','MOC4',3,'G1')",
			"insert into imtrn(zid,ximtrnnum,xitem,xwh,xqty,xsign,xval,xbatch) values(?,'MOOB4','MOC4','MOW',2,1,4,'')",
			"insert into msord(zid,xmsordnum,xitem,xqtyprd,xbomkey,xwhcomp,xdatesch,xstatusmor) values(?,'MS1','MOF1',2,'MOBOMS','MOW',current_date+3,'1-New')",
			"insert into mpbucketdetail(zid,xplan,xbucket,xdate) values(?,'MOMS',10,current_date+7)");
		// Index 3 holds the command and index 7 the status; later steps change them in place.
		String[] f = { "screen", "msord", "command", "Explode", "xmsordnum", "MS1", "xstatusmor", "1-New", "xitem", "MOF1", "xqtyprd", "2", "xbomkey", "MOBOMS",
			"xwhcomp", "MOW", "xsup", "MOS2" };
		assertTrue(c.post("login", f).contains("<OPTION selected>2-Exploded"));
		// Explosion gives 3 × 2 = 6, copies the item's description and long text, and takes
		// supplier MOS2 from the form.
		assertEquals("2-Exploded 10 MOC4 Glue Wood glue MOW MOS2 6.00 G1", val("select xstatusmor||' '||(select string_agg(xrow||' '||xitem||' '||xdesc||' '||xlong||' '"
			+ "||xwh||' '||xsup||' '||xqtyreq||' '||xgass,',') from msodt d where d.zid=m.zid and d.xmsordnum=m.xmsordnum) from msord m where zid=? and xmsordnum='MS1'"));
		// With the status matching the saved schedule, the second Explode reaches the
		// already-exploded check.
		f[7] = "2-Exploded";
		assertTrue(c.post("login", f).contains("MO MS1 already exploded!"));
		// Today's date, in the day-month-year form the business uses, is posted as the run's date.
		String today = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
		c.post("login", "screen", "mpbucketdetail", "command", "Run", "xplan", "MOMS", "xdate", today);
		// Bucket 10 holds the schedule's demand of 6 against 2 available, leaving 6 − 2 = 4 to
		// order, keyed by the item's customer and warehouse.
		assertEquals("0 MOCUS MOW 0.00 0.00 0.00 0.00,10 MOCUS MOW 6.00 2.00 6.00 4.00", val("select string_agg(xbucket||' '||xcus||' '||xwh||' '||xdemand||' '||xavail||' '"
			+ "||xqtysavl||' '||coalesce(xqtyspo,0),',' order by xbucket) from mpmrpdetail where zid=? and xplan='MOMS' and xitem='MOC4'"));
		// Undo from 2-Exploded returns the schedule to 1-New and deletes its lines.
		f[3] = "Undo";
		assertTrue(c.post("login", f).contains("<OPTION selected>1-New"));
		assertEquals("1-New 0", val("select xstatusmor||' '||(select count(*) from msodt d where d.zid=m.zid and d.xmsordnum=m.xmsordnum) from msord m where zid=? and xmsordnum='MS1'"));
	}
}
