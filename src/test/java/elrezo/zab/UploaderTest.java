package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * zabuploader: the upload of a delimited file into the table its type names (caparamheader and
 * caparamdetail), and the broker views: portfolio, client ledger and the trade searches.
 */
public class UploaderTest {
	@Test
	public void uploadWritesEachLineAsARow() throws Exception {
		ZabServer.Client c = ZabServer.login();
		int zid = ZabServer.zid;
		File file = File.createTempFile("serials", ".txt");
		try (Connection db = ZabServer.db(); Statement st = db.createStatement()) {
			Files.writeString(file.toPath(), "SN-0501,first\nSN-0502,second\n");
			st.executeUpdate("insert into caitem(zid,xitem,xalias) values(" + zid + ",'IT-0500','AL')");
			st.executeUpdate("insert into caparamheader(zid,xtype,xdelimeter,xtotalcol,xtable,xtypetrn,xdesc) values(" + zid + ",'Serial',',',2,'imserialmgn','','Serial file')");
			st.executeUpdate("insert into caparamdetail(zid,xtype,xrow,xcolumn,xfield) values(" + zid + ",'Serial',1,1,'xserialnum'),(" + zid + ",'Serial',2,2,'xnote')");
			c.post("login", "screen", "zabuploader", "command", "Upload", "xtype", "Serial", "xfile", file.getPath(), "xitem", "IT-0500", "xbatch", "B1");
			ResultSet rs = st.executeQuery("select xserialnum,xnote,xitem,xbatch,xpartno,xstatusprint,xdate=current_date from imserialmgn where xitem='IT-0500' order by xserialnum");
			for (String[] r : new String[][] {{"SN-0501", "first", "ALB10001"}, {"SN-0502", "second", "ALB10002"}}) {
				assertTrue(rs.next());
				assertEquals(r[0], rs.getString(1));
				assertEquals(r[1], rs.getString(2));
				assertEquals("B1", rs.getString(4));
				assertEquals(r[2], rs.getString(5));
				assertEquals("Open", rs.getString(6));
				assertTrue(rs.getBoolean(7));
			}
		} finally {
			file.delete();
		}
	}

	@Test
	public void uploadOfAMissingFileIsRefused() throws Exception {
		String page = ZabServer.login().post("login", "screen", "zabuploader", "command", "Upload", "xtype", "Serial", "xfile", "/no/such/file.txt");
		assertTrue(page, page.contains("Cannot Proceed - File Not Found"));
	}

	@Test
	public void portfolioLedgerAndSearches() throws Exception {
		ZabServer.Client c = ZabServer.login();
		int zid = ZabServer.zid;
		try (Connection db = ZabServer.db(); Statement st = db.createStatement()) {
			st.executeUpdate("update zbusiness set xmadd='12 Motijheel, Dhaka',xphone='0255000000' where zid=" + zid);
			st.executeUpdate("insert into bmportfolio(zid,xcus,xinscode,xname,xboid,xdeposit,xwithdrawal,xledamt,xrealgain,xloanratio,xamount,xchgsprime)"
				+ " values(" + zid + ",'C-02','','Karim','1201',10000,2000,5000,0,0.5,1000,50)");
			st.executeUpdate("insert into bmportfolio(zid,xcus,xinscode,xname,xnoofshare,xcost,xqty,xclose,xbuyval,xsaleval,xsaleqty)"
				+ " values(" + zid + ",'C-02','GP','Karim',100,250,100,260,25000,0,0)");
			st.executeUpdate("insert into bmclientled(zid,xcus,xrow,xname,xboid,xopbalance,xinscode,xtype,xqty,xrate,xcommamt,xamount,xdate) values"
				+ "(" + zid + ",'C-02',1,'Karim','1201',1000,'GP','Buy',100,250,50,25050,'2026-12-01'),"
				+ "(" + zid + ",'C-02',2,'Karim','1201',1000,'','Deposit',0,0,0,-30000,'2026-12-02')");
			st.executeUpdate("delete from bmtransaction");
			st.executeUpdate("insert into bmtransaction(zid,xordernum,xcus,xinscode,xtype,xnoofshare,xrate,xhowlano,xyearperdate,xdate) values"
				+ "(" + zid + ",'ST-0001','C-02','GP','Buy',100,250,'H-1',20261201,'2026-12-01'),"
				+ "(" + zid + ",'IP-0001','C-03','BEXIMCO','IPO',50,10,'H-2',20261202,'2026-12-02'),"
				+ "(" + zid + ",'MR-0009','C-02','','Cash',0,0,'',20261201,'2026-12-01')");

			String page = c.post("login", "screen", "zabuploader", "command", "Portfolio", "xcus", "C-02", "xdate", "17-12-2026");
			assertTrue(page, page.contains("Port Folio Statement") && page.contains("12 Motijheel, Dhaka") && page.contains("Client : C-02 - Karim"));
			// 100 GP at cost 250 (25,000.00), market 260 (26,000.00), unrealized gain 1000.00
			assertTrue(page, page.contains("25,000.00") && page.contains("26,000.00") && page.contains(">1000.00<"));

			page = c.post("login", "screen", "zabuploader", "command", "Ledger", "xcus", "C-02");
			assertTrue(page, page.contains("Client Ledger Statement") && page.contains("12 Motijheel, Dhaka") && page.contains("BO ID : 1201"));
			// 1,000.00 brought forward + 25,050.00 - 30,000.00
			assertTrue(page, page.contains("26,050.00") && page.contains("-3,950.00"));
			st.executeUpdate("insert into bmclientled(zid,xcus,xrow,xname,xboid,xopbalance,xinscode,xtype,xqty,xrate,xcommamt,xamount,xdate)"
				+ " values(" + zid + ",'C-04',1,'Salam','1204',-123456,'','Deposit',0,0,0,0,'2026-12-01')");
			page = c.post("login", "screen", "zabuploader", "command", "Ledger", "xcus", "C-04");
			assertTrue(page, page.contains(">-123,456.00<"));

			page = c.post("login", "screen", "zabuploader", "command", "Daily", "xyearperdate", "20261201");
			assertTrue(page, page.contains("xordernum=ST-0001") && !page.contains("IP-0001") && !page.contains("MR-0009"));
			page = c.post("login", "screen", "zabuploader", "command", "Client", "xcus", "C-03", "xdate", "02-12-2026");
			assertTrue(page, page.contains("xordernum=IP-0001") && !page.contains("ST-0001"));
			page = c.post("login", "screen", "zabuploader", "command", "Range", "xfyearperdate", "20261201", "xtyearperdate", "20261231", "xdateto", "31-12-2026");
			assertTrue(page, page.contains("xordernum=ST-0001") && page.contains("xordernum=IP-0001"));
			ResultSet rs = st.executeQuery("select count(*) from bmtransaction where xdateto='2026-12-31'");
			rs.next();
			assertEquals(3, rs.getInt(1));
		}
	}
}
