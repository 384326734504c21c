package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import smsgateway.SmsGateway;

/**
 * The SMS jobs: sendsms posts the day's deposit and debit messages to the gateway (its stand-in,
 * reached through the JVM's http proxy setting), and opsms schedules the daily export of smstable.
 */
public class SmsTest {
	static SmsGateway gateway;

	@BeforeClass
	public static void startGateway() throws Exception {
		gateway = new SmsGateway(0, "zabuser", "zabpass");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + gateway.port());
	}

	@AfterClass
	public static void stopGateway() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		gateway.stop();
	}

	/** The gateway account, a member and its transactions of the given day (MR deposit, PM debit, ST trade). */
	static void rows(Connection db, String password, String day) throws Exception {
		int zid = ZabServer.zid;
		db.createStatement().executeUpdate("delete from casmsconfig");
		db.createStatement().executeUpdate("delete from bmmemberinfo");
		db.createStatement().executeUpdate("delete from bmtransaction");
		db.createStatement().executeUpdate("insert into casmsconfig(zid,xuserid,xpassword,xsender) values(" + zid + ",'zabuser','" + password + "','ZAB')");
		db.createStatement().executeUpdate("insert into bmmemberinfo(zid,xcus,xcountrycode,xmobile) values(" + zid + ",'C-01','880','1711000001')");
		PreparedStatement ps = db.prepareStatement("insert into bmtransaction(zid,xordernum,xcus,xtypeobj,xprime,xdate,xvalue) values(?,?,'C-01',?,?,?::date,'')");
		String[][] t = {{"MR-0001", "Cash", "500", day}, {"PM-0001", "Cheque", "200", day}, {"MR-0002", "Cash", "300", "2026-01-02"}, {"ST-0001", "Buy", "100", day}};
		for (String[] r : t) {
			ps.setInt(1, zid);
			ps.setString(2, r[0]);
			ps.setString(3, r[1]);
			ps.setBigDecimal(4, new java.math.BigDecimal(r[2]));
			ps.setString(5, r[3]);
			ps.executeUpdate();
		}
	}

	static String status(Connection db, String ordernum) throws Exception {
		ResultSet rs = db.createStatement().executeQuery("select xvalue from bmtransaction where xordernum='" + ordernum + "'");
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void sendsTheDaysDepositAndDebitMessages() throws Exception {
		ZabServer.Client c = ZabServer.login();
		try (Connection db = ZabServer.db()) {
			rows(db, "zabpass", "2026-12-15");
			gateway.sent.clear();
			c.post("login", "screen", "sendsms", "command", "Send", "xdate", "15-12-2026");
			assertEquals(2, gateway.sent.size());
			Map<String, String> m = gateway.sent.get(0);
			assertEquals("8801711000001", m.get("GSM"));
			assertEquals("Test Ltd", m.get("sender"));
			List<String> texts = new ArrayList<String>();
			for (Map<String, String> sms : gateway.sent)
				texts.add(sms.get("SMSText"));
			assertTrue(texts.contains("Dear Sir,Your client code C-01 has deposited Cash Tk 500.0 on 15-12-2026, Test Ltd"));
			assertTrue(texts.contains("Dear Sir,Your client code C-01 has debited Cheque Tk 200.0 on 15-12-2026, Test Ltd"));
			assertEquals("0", status(db, "MR-0001"));
			assertEquals("0", status(db, "PM-0001"));
			assertEquals("", status(db, "MR-0002"));
			assertEquals("", status(db, "ST-0001"));
			// a row that holds a status is not sent again
			c.post("login", "screen", "sendsms", "command", "Send", "xdate", "15-12-2026");
			assertEquals(2, gateway.sent.size());
		}
	}

	@Test
	public void aBusinessNameWithAnAmpersandArrivesWhole() throws Exception {
		ZabServer.Client c = ZabServer.login();
		try (Connection db = ZabServer.db()) {
			rows(db, "zabpass", "2026-12-17");
			db.createStatement().executeUpdate("update zbusiness set zorg='Rahman & Sons' where zid=" + ZabServer.zid);
			gateway.sent.clear();
			c.post("login", "screen", "sendsms", "command", "Send", "xdate", "17-12-2026");
			assertEquals(2, gateway.sent.size());
			assertEquals("Rahman & Sons", gateway.sent.get(0).get("sender"));
			assertEquals("8801711000001", gateway.sent.get(0).get("GSM"));
			assertTrue(gateway.sent.get(0).get("SMSText").endsWith("on 17-12-2026, Rahman & Sons"));
		} finally {
			try (Connection db = ZabServer.db()) {
				db.createStatement().executeUpdate("update zbusiness set zorg='Test Ltd' where zid=" + ZabServer.zid);
			}
		}
	}

	@Test
	public void aRefusedLoginIsTheStatusKept() throws Exception {
		ZabServer.Client c = ZabServer.login();
		try (Connection db = ZabServer.db()) {
			rows(db, "wrong", "2026-12-16");
			gateway.sent.clear();
			c.post("login", "screen", "sendsms", "command", "Send", "xdate", "16-12-2026");
			assertEquals(0, gateway.sent.size());
			assertEquals("1", status(db, "MR-0001"));
		}
	}

	/**
	 * CreateExcel schedules the export daily at 23:45 and a Timer runs a start already passed at
	 * once: in a time zone whose clock reads 23:50 the task writes the sheet now, into the folder the
	 * code names (under the working folder here).
	 */
	@Test
	public void theScheduledTaskWritesSmstable() throws Exception {
		ZabServer.Client c = ZabServer.login();
		File dir = new File("C:/Users/Administrator/Dropbox/NOVO");
		TimeZone zone = TimeZone.getDefault();
		try (Connection db = ZabServer.db()) {
			db.createStatement().executeUpdate("delete from smstable");
			db.createStatement().executeUpdate("insert into smstable(zid,xrow,xmobile,xmessege) values(" + ZabServer.zid + ",1,'8801711000001','Your bill is ready')");
			dir.mkdirs();
			long off = ((23 * 60 + 50) - System.currentTimeMillis() / 60000 % 1440 + 1440) % 1440;
			off = off > 720 ? off - 1440 : off;
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60)));
			c.post("login", "screen", "opsms", "command", "Schedule");
			HSSFSheet sheet = null;
			String name = "";
			for (int i = 0; sheet == null && i < 100; i++) {
				Thread.sleep(100);
				File[] f = dir.listFiles();
				if (f != null && f.length == 1)
					try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(f[0]))) {
						sheet = wb.getSheet("Content");
						name = f[0].getName();
					} catch (Exception e) { }
			}
			assertNotNull(sheet);
			assertTrue(name, name.matches("Novo \\d{4} \\d{1,2} \\d{1,2} 11 5\\d PM.xls"));
			assertEquals("MSISDN", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("SMS Body", sheet.getRow(0).getCell(1).getStringCellValue());
			assertEquals("8801711000001", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("Your bill is ready", sheet.getRow(1).getCell(1).getStringCellValue());
		} finally {
			TimeZone.setDefault(zone);
			FileUtils.deleteDirectory(new File("C:"));
		}
	}
}
