/*
 * Runs the broker screens of the default business through one client: XML exports with their
 * control files, receipt allocation, the trading file upload, the trade searches, and the ledger
 * and portfolio statements. Each test inserts its own rows with sql and checks the result with val
 * or with the page text the screen returns. The export test reads files the server writes to fixed
 * paths named after the export date and trade time, and deletes them at the end.
 */
package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.BeforeClass;
import org.junit.Test;

/** The broker jobs of bmbroker run from their screens: export files, allocation, upload, searches and statements. */
public class BmbrokerTest {
	static ZabServer.Client c;

	@BeforeClass
	public static void up() throws Exception {
		c = ZabServer.login();
	}

	@Test
	public void clientAndPositionFilesThenPortfolio() throws Exception {
		// Client C1 is active and has stock and transactions. C2 is suspended, and the export
		// writes it under a Suspend element.
		sql("insert into bmmemberinfo(zid,xcus,xname,xwh,xboid,xtraderid,xmadd,xphone,xbotype,xgcus,xstatuscl) values"
				+ "(?,'BMX-C1','Karim','W1','1201','T9','Dhaka','0171','','Investor','Active'),(?,'BMX-C2','Rahim','W1','1202','T9','','','','Dealer','Suspended')",
			"insert into bmstocktext(zid,xcus,xinscode,xmatqty,xprime) values(?,'BMX-C1','GP',80,5000)",
			"insert into bmtransaction(zid,xordernum,xcus,xinscode,xtype,xnoofshare,xrate,xdate) values"
				+ "(?,'ST-BMX1','BMX-C1','GP','Buy',100,250,'2026-12-01'),(?,'ST-BMX2','BMX-C1','GP','Sale',20,260,'2026-12-02')");
		// The file names carry the xdate and xtradetime given to the export, so they are known
		// before the run.
		File clients = new File("d:\\20261217-102030-clients-UEB.xml"), ctrl = new File("d:\\20261217-102030-clients-UEB-ctrl.xml");
		File positions = new File("d:\\20261217-102030-positions-UEB.xml"), pctrl = new File("d:\\20261217-102030-positions-UEB-ctrl.xml");
		try {
			c.screen("bmexport", "command", "Clients", "xdate", "17-12-2026", "xtradetime", "10:20:30");
			String xml = Files.readString(clients.toPath());
			// Cash comes from bmstocktext's prime, 5000.
			assertTrue(xml, xml.contains("<ClientCode>BMX-C1</ClientCode>\n<BOID>1201</BOID>\n<Name><![CDATA[Karim]]></Name>") && xml.contains("<AccountType>N</AccountType>")
				&& xml.contains("<Suspend>\n<ClientCode>BMX-C2</ClientCode>") && xml.contains("<ClientCode>BMX-C1</ClientCode>\n<Cash>5000.00</Cash>"));
			// %032x pads the MD5 of the XML's UTF-8 bytes to 32 lowercase hex digits, since
			// BigInteger drops leading zeros. The control file must open with that hash.
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(xml.getBytes("UTF-8"))));
			assertTrue(Files.readString(ctrl.toPath()).startsWith("<Control Hash=\"" + md5 + "\""));
			// the portfolio is rebuilt as of the date: 80 shares left, bought at 250
			c.screen("bmexport", "command", "Positions", "xdate", "17-12-2026", "xtradetime", "10:20:30");
			xml = Files.readString(positions.toPath());
			// TotalCost is 80 × 250 = 20000.
			assertTrue(xml, xml.contains("<ClientCode>BMX-C1</ClientCode>\n<SecurityCode><![CDATA[GP]]></SecurityCode>\n<Quantity>80.00</Quantity>\n<TotalCost>20000.00"));
			assertTrue(pctrl.exists());
			// One row has an empty instrument, sorts first and carries the client's name. The GP
			// row holds 80 shares at cost 250, with sale value 20 × 260 = 5200 and 20 sold.
			assertEquals(":Karim,GP:80.00:80.00:250.000000:5200.00:20.00", val("select string_agg(xinscode||':'||coalesce(xname,xnoofshare||':'||xqty||':'||xcost||':'||xsaleval||':'||xsaleqty), ','"
				+ " order by xinscode) from bmportfolio where zid=? and xcus='BMX-C1'"));
			String s = c.screen("bmstatement", "command", "Portfolio", "xcus", "BMX-C1", "xdate", "17-12-2026");
			// The statement shows the client and the 20,000.00 cost.
			assertTrue(s, s.contains("Client : BMX-C1 - Karim") && s.contains(">GP<") && s.contains("20,000.00"));
		} finally {
			// The four files are removed even when an assertion fails.
			for (File f : new File[] {clients, ctrl, positions, pctrl})
				f.delete();
		}
	}

	@Test
	public void allocationKeepsToTheReceiptBalance() throws Exception {
		sql("insert into bmtransaction(zid,xordernum,xcus,xprime) values(?,'MR--BMX1','BMX-C1',1000)",
			"insert into bmalc(zid,xordernum,xinvnum,xamount,xbalance) values(?,'MR--BMX1','BMX-INV1',700,700)");
		// The receipt of 1000 already has 700 allocated, so the new allocation of 500 is cut to
		// the 300 left, even though a balance of 600 is given.
		c.screen("bmalc", "command", "Add", "xordernum", "MR--BMX1", "xinvnum", "BMX-INV2", "xamount", "500", "xbalance", "600");
		assertEquals("300.00", val("select xamount from bmalc where zid=? and xordernum='MR--BMX1' and xinvnum='BMX-INV2'"));
	}

	@Test
	public void dailyTradingFileUpload() throws Exception {
		File file = File.createTempFile("bmx", ".txt");
		try {
			// The first fields of the two lines spell their dates differently, one with a month
			// name and one with a month number, and both must be parsed.
			Files.writeString(file.toPath(), "05-Jan-2010,BMX-C7,GP,Buy,100,250.5,H-7\n06-01-2010,BMX-C7,GP,Sale,40,260,H-8\n");
			// The header names a comma delimiter and 7 columns, and the detail maps column n to
			// field n, with the first typed as Date.
			sql("insert into bmparamheader(zid,xtype,xstart,xend,xdelimeter,xtotalcol,xtable,xtypetrn,xdesc) values(?,'Daily Trading','','',',',7,'bmtrade','Yes','DSE')",
				"insert into bmparamdetail(zid,xtype,xrow,xcolumn,xfield,xtypeobj) values(?,'Daily Trading',1,1,'xdate','Date'),(?,'Daily Trading',2,2,'xcus',''),"
					+ "(?,'Daily Trading',3,3,'xinscode',''),(?,'Daily Trading',4,4,'xtype',''),(?,'Daily Trading',5,5,'xnoofshare',''),(?,'Daily Trading',6,6,'xrate',''),(?,'Daily Trading',7,7,'xhowlano','')");
			c.screen("bmupload", "command", "Upload", "xtype", "Daily Trading", "xfile", file.getPath());
			// xordernum numbers the lines from 1, dates are stored in ISO form, and xtypeobj takes
			// the upload type.
			assertEquals("1:2010-01-05:GP:Buy:100.00:250.500000:H-7:Daily Trading,2:2010-01-06:GP:Sale:40.00:260.000000:H-8:Daily Trading",
				val("select string_agg(xordernum||':'||xdate||':'||xinscode||':'||xtype||':'||xnoofshare||':'||xrate||':'||xhowlano||':'||xtypeobj, ',' order by xordernum)"
					+ " from bmtradetemp where zid=? and xcus='BMX-C7' and xfilename='" + file.getPath() + "'"));
			// A log row whose xdesc is the file path stops the second upload of the same file.
			sql("insert into bmfileuploadlog(zid,xdesc,xdate) values(?,'" + file.getPath() + "','2010-01-06')");
			String s = c.screen("bmupload", "command", "Upload", "xtype", "Daily Trading", "xfile", file.getPath());
			assertTrue(s, s.contains("Cannot Proceed - File Already Uploaded"));
		} finally {
			file.delete();
		}
	}

	@Test
	public void tradeSearchesAndLedger() throws Exception {
		sql("insert into bmtransaction(zid,xordernum,xcus,xinscode,xtype,xnoofshare,xrate,xhowlano,xyearperdate,xdate) values"
				+ "(?,'ST-BMX5','BMX-C5','GP','Buy',100,250,'H-1',20261201,'2026-12-01'),(?,'IP-BMX5','BMX-C6','BEXIMCO','IPO',50,10,'H-2',20261202,'2026-12-02'),"
				+ "(?,'MR-BMX5','BMX-C5','','Cash',0,0,'',20261201,'2026-12-01')",
			"insert into bmclientled(zid,xcus,xrow,xname,xboid,xopbalance,xinscode,xtype,xqty,xrate,xcommamt,xamount,xdate) values"
				+ "(?,'BMX-C5',1,'Karim','1205',1000,'GP','Buy',100,250,50,25050,'2026-12-01'),(?,'BMX-C5',2,'Karim','1205',1000,'','Deposit',0,0,0,-30000,'2026-12-02')");
		// The daily search by date key and client lists the buy with its date-edit link and leaves
		// out the cash row.
		String s = c.screen("bmtradesearch", "command", "Daily", "xyearperdate", "20261201", "xcus", "BMX-C5");
		assertTrue(s, s.contains("bmtradeeditdetaildate&command=Show&xordernum=ST-BMX5") && !s.contains("MR-BMX5"));
		// The client search links the IPO row to the plain edit screen and leaves out the other
		// client's buy.
		s = c.screen("bmtradesearch", "command", "Client", "xcus", "BMX-C6", "xdate", "02-12-2026");
		assertTrue(s, s.contains("bmtradeeditdetail&command=Show&xordernum=IP-BMX5") && !s.contains("ST-BMX5"));
		// The instrument filter E keeps the IPO row and drops the GP buy.
		s = c.screen("bmtradesearch", "command", "Range", "xfyearperdate", "20261201", "xtyearperdate", "20261231", "xdateto", "31-12-2026", "xinscode", "E");
		assertTrue(s, s.contains("xordernum=IP-BMX5") && !s.contains("xordernum=ST-BMX5"));
		// The Range search also writes its end date into xdateto of the transactions in range, the
		// cash row included.
		assertEquals("2026-12-31", val("select xdateto from bmtransaction where zid=? and xordernum='MR-BMX5'"));
		// 1,000.00 brought forward + 25,050.00 - 30,000.00
		s = c.screen("bmstatement", "command", "Ledger", "xcus", "BMX-C5");
		// The running balance is 26,050.00 after the buy and -3,950.00 after the deposit. The
		// buy's 25050 is 100 × 250 plus 50 commission.
		assertTrue(s, s.contains("Client Ledger Statement") && s.contains("BO ID : 1205") && s.contains("26,050.00") && s.contains("-3,950.00"));
	}
}
