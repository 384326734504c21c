/*
 * Integration tests that drive the running web server through HTTP clients and check the pages,
 * database rows, files and scheduler state that the core jobs other than plain log in leave
 * behind. A class-wide setup starts the server once and keeps the business id and a temporary
 * folder in static fields. Each test then logs in or opens a fresh client, posts screens or
 * commands, and reads results back with the sql and val helpers. Several tests change static
 * configuration flags or add a second business, and they restore them in finally blocks because
 * every test shares the same server and database.
 */
package elrezo.zab;

import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;


import org.apache.catalina.Session;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import elrezo.zab.ZabServer.Client;

/** The core jobs besides log in: activation, cslogin, TMScreen, app check, session end, SimpleJob, dashboards, custom screens, models, changepass. */
public class CoreJobsTest {
	/**
	 * Business id of the started server; tests compare it with row ids and pass it as the id
	 * parameter when logging in.
	 */
	static int zid;
	/**
	 * Temporary folder that the activation request is written into.
	 */
	static File tmp;

	@BeforeClass
	public static void up() throws Exception {
		// The server has to be running before any test posts to it, and JUnit runs this method
		// once, before the first test of the class.
		ZabServer.start();
		zid = ZabServer.zid;
		tmp = Files.createTempDirectory("corejobs").toFile();
	}

	@Test
	public void activateShowsItsFormAndTheKeyMakerIsAbsent() throws Exception {
		Client c = new Client();
		// With no command, the page shows the activation form; the expected script hook identifies
		// that form.
		assertTrue(c.post("activate").contains("checkemail(this)"));
		assertTrue(c.post("activate", "command", "Activate", "xactnum", "").contains("Please Provide The Activation Number"));
		// A full activation request gets as far as loading the key generator class, which the test
		// expects to fail with a "Not Found" message.
		assertTrue(c.post("activate", "command", "Activate", "xactnum", "A-1", "xemail", "a@b.com").contains("Class elrezo.zab.zabkeygenerator Not Found"));
	}

	@Test
	public void activationRequestIsAskedForAndWritten() throws Exception {
		// LogIn's machine check: a visitor with no business gets the activation form
		assertTrue(new Client().post("login").contains("Submit For Activation"));
		// The trailing slash is needed because the folder path and the file name are joined
		// directly when the file is written.
		String page = ZabServer.login().post("login", "screen", "*sendForActivation", "command", "Submit For Activation",
			"companyName", "Test Ltd", "CompanyAddress", "Dhaka", "phone", "0171", "filelocation", tmp + "/");
		assertTrue(page.contains("Enter Your Company Information"));
		// The request is checked by its side effect: a non-empty activation file in the temp
		// folder.
		assertTrue(new File(tmp, "ZABActivationFile.txt").length() > 0);
	}

	@Test
	public void otpLoginStoresACodeAndChecksIt() throws Exception {
		Client c = ZabServer.login();
		// This is a static flag shared by every test, so the finally block restores "no" even when
		// the assertion fails.
		zabConf.otp = "yes";
		try {
			// zabStaticScreen.login refuses while validLicense() is false
			assertFalse(c.post("login", "screen", "*login", "command", "Log In", "email", ZabServer.EMAIL, "password", ZabServer.PASSWORD).contains("otpfunction"));
		} finally {
			zabConf.otp = "no";
		}
		// A member row keyed by the test user's email gives the OTP step a mobile number to send
		// to.
		sql("insert into bmmemberinfo(zid,xcus,xmobile) values(?,'" + ZabServer.EMAIL + "','01711000042')");
		// Posting any code, here "x", makes the server create and store a fresh OTP in xusers,
		// which the next line reads back.
		String page = c.post("otpsteps", "otp-field", "x");
		String otp = val("select xotp from xusers where zemail='" + ZabServer.EMAIL + "'");
		// The page must not leak the mobile number, and it must not contain the code as a quoted
		// literal that a script could read.
		assertTrue(page, page.contains("Enter the code received by SMS") && page.contains("otpfunction()") && !page.contains("01711000042") && !page.contains("'" + otp + "'"));
		// The correct code leads on to the login page of this business.
		assertTrue(c.post("otpsteps", "otp-field", otp).contains("login?id=" + zid));
	}

	@Test
	public void aWrongCodeWithEncryptedPasswordsIsRefused() throws Exception {
		String enc = zabConf.passwordenc;
		zabConf.passwordenc = "yes";
		try {
			// the code form posts no password field
			Client c = new Client();
			// A refused login answers "false" with status 200 rather than an error status.
			assertEquals("false", c.post("testlogin", "screen", "*login", "otp-field", "1", "command", "Log In").trim());
			assertEquals(200, c.status);
		} finally {
			// The previous value is restored rather than a fixed one, so the test leaves the
			// configuration as it found it.
			zabConf.passwordenc = enc;
		}
	}

	@Test
	public void aDeactivatedUserWithARoleIsRefused() throws Exception {
		// logging in with the business id
		ZabServer.login().screen("xusers", "command", "Add", "zemail", "off@zab", "xpassword", "off1", "zactive", "0", "xaccess", "A", "xrole", "Admin");
		// The direct update makes sure the flag is '0' whatever the Add screen stored.
		sql("update xusers set zactive='0' where zemail='off@zab'");
		// The deactivated user is refused even though the account has a role and full access.
		assertEquals("false", new Client().post("testlogin", "email", "off@zab", "password", "off1", "id", "" + zid, "command", "Log In").trim());
	}

	@Test
	public void customScreensShowStaffMobileAppointmentsAndRadiology() throws Exception {
		Client c = ZabServer.login();
		// a user at position P-OTP, and the staff member at that position with a mobile
		c.screen("xusers", "command", "Add", "zemail", "o'tp@zab", "xpassword", "otp1", "zactive", "1", "xaccess", "A", "xrole", "Admin", "xposition", "P-OTP");
		c.screen("pdmst", "command", "Add", "xstaff", "EID-OTP", "xname", "Otto", "xposition", "P-OTP", "xmobile", "01711000099");
		Client u = new Client();
		// A fresh client first passes testlogin and then opens login with the business id, which
		// is how a browser session gets in.
		u.post("testlogin", "email", "o'tp@zab", "password", "otp1", "id", "" + zid, "command", "Log In");
		u.post("login", "id", "" + zid);
		String page = u.post("login", "screen", "*zabscreenotpscreen");
		// The mobile is masked to the country prefix, stars and its last two digits, so
		// "01711000099" is shown as +88*********99.
		assertTrue(page, page.contains("+88*********99") && page.contains("otpfunction()") && !page.contains("01711000099")
			&& !page.contains("'" + val("select xotp from xusers where zemail='o''tp@zab'") + "'"));
		// an appointment of a registered patient with a doctor
		c.screen("casup", "command", "Add", "xsup", "DR1", "xorg", "Dr Rahman");
		c.screen("mmpatient", "command", "Add", "xpatient", "WP1", "xname", "Wasim", "xdate", "01-03-2024", "xmobile", "01711000055");
		c.screen("mmappdetail", "command", "Add", "xyearperdate", "20240305", "xdoctor", "DR1", "xrow", "7", "xpatient", "WP1", "xname", "Wasim",
			"xdate", "05-03-2024", "xapptime", "10:30", "xcase", "WC1", "xstatus", "Booked");
		page = c.post("login", "screen", "*zabscreenwelcome");
		// The appointment row links by doctor and row number, and it shows the supplier's
		// organisation as the doctor's name.
		assertTrue(page, page.contains("xdoctor=DR1&xrow=7\"><strong>7<strong>") && page.contains(">Dr Rahman</TD>") && page.contains(">Wasim</TD>") && page.contains(">Booked</TD>"));
		// a radiology report line of task RT1
		c.screen("mmctscan", "command", "Add", "xradiotaskid", "RT1", "xrow", "1", "xradiotasktype", "CT Brain", "xradiodescription", "No bleed", "xpatient", "WP1");
		// Each report line prints as the task type and description inside one paragraph.
		page = c.post("login", "screen", "*zabscreenradiologyreport", "xradiotaskid", "RT1");
		assertTrue(page, page.contains("<p>CT Brain No bleed </p>") && page.contains("xradiotaskid=RT1"));
		// An unknown task still renders the page and keeps the requested id.
		assertTrue(c.post("login", "screen", "*zabscreenradiologyreport", "xradiotaskid", "RT0").contains("xradiotaskid=RT0"));
		// a business without appointments
		sql("insert into zbusiness(zid,zorg,xcat,xdformat,xdsep) overriding system value values(400020,'Empty','Accounts','D','-')",
			"insert into xusers(zid,zemail,xpassword,zactive,xaccess,xdformat,xdsep,xrole) values(400020,'" + ZabServer.EMAIL + "','" + ZabServer.PASSWORD + "','1','A','D','-','Admin')");
		try {
			// With no appointments in that business, the welcome screen falls back to the modal
			// markup.
			assertTrue(ZabServer.login(400020).post("login", "screen", "*zabscreenwelcome").contains("Modal Header"));
		} finally {
			// The second business is removed even when the assertion fails, so later tests see
			// only the main business.
			sql("delete from xusers where zid=400020", "delete from zbusiness where zid=400020");
		}
	}

	@Test
	public void csLoginOpensTheLoginWindowForANewSessionOnly() throws Exception {
		Client c = new Client();
		// The first request of a session gets a script that opens the login window.
		assertTrue(c.post("cslogin").contains("window.open(\"login\""));
		// The same client's second request gets an empty body.
		assertEquals("", c.post("cslogin"));
	}

	@Test
	public void tmScreenShowsTheKeypad() throws Exception {
		String page = new Client().post("TMScreen");
		for (String key : "1 2 3 4 5 6 7 8 9 * 0 #".split(" "))
			assertTrue(key, page.contains("VALUE=\"" + key + "\""));
	}

	@Test
	public void appAuthenticationAnswersTheUserOrFalse() throws Exception {
		// The assertion ties this test to a server whose business id is 100000.
		assertEquals(100000, zid);
		// A successful check echoes the username and password back as JSON fields.
		String ok = new Client().post("zabAppAuthentication", "user_id", ZabServer.EMAIL, "user_pwd", ZabServer.PASSWORD);
		assertTrue(ok, ok.contains("\"username\":\"" + ZabServer.EMAIL + "\"") && ok.contains("\"password\":\"" + ZabServer.PASSWORD + "\""));
		assertEquals("false", new Client().post("zabAppAuthentication", "user_id", ZabServer.EMAIL, "user_pwd", "wrong").trim());
	}

	@Test
	public void sessionEndStampsTheLogoutTime() throws Exception {
		Client c = ZabServer.login();
		Session last = null;
		// The session created last is taken as the one belonging to the login just made; with >=,
		// a tie goes to the session found later.
		for (Session s : ZabServer.context.getManager().findSessions())
			if (last == null || s.getCreationTime() >= last.getCreationTime())
				last = s;
		// The far-future logout time marks the row as not yet stamped, so the poll below can tell
		// when the session end has run.
		sql("insert into zlogintrail(zid,zsessionid,zemail,zlogintime,zlogouttime) values(?,'" + last.getId() + "','" + ZabServer.EMAIL + "',now(),'2999-12-31')");
		// loginScreen shows only the licence notice while the licence has expired
		assertFalse(c.post("login", "screen", "*logout").contains("Enter User ID"));
		// LogIn ends the session after the page has gone out
		String out = "select zlogouttime from zlogintrail where zsessionid='" + last.getId() + "'";
		// The logout time is written after the page has been sent, so the test polls up to 50
		// times at 100 ms, about five seconds.
		for (int i = 0; i < 50 && val(out).startsWith("2999"); i++)
			Thread.sleep(100);
		// Once stamped, the logout time is expected to carry today's date.
		assertTrue(val(out).startsWith(LocalDate.now().toString()));
		// After the session has ended, the same client no longer gets the codes screen's form.
		assertFalse(c.post("login", "screen", "xcodes").contains("name=\"one\""));
	}

	@Test
	public void simpleJobIsScheduledAndWritesTheSmsTable() throws Exception {
		sql("insert into smstable(zid,xrow,xmobile,xmessege) values(?,901,'01711000001','Hello')");
		Scheduler s = StdSchedulerFactory.getDefaultScheduler();
		// A Quartz cron of seconds, minutes, hours and so on, meaning 01:05:00 every day.
		assertEquals("0 5 1 ? * *", ((CronTrigger) s.getTrigger(new TriggerKey("SimpleJob"))).getCronExpression());
		// the folder the job names; on this machine a relative one under where the program runs
		File dir = new File("C:/Users/Administrator/Dropbox/CLIENT");
		dir.mkdirs();
		try {
			// The job is fired at once instead of waiting for its schedule.
			s.triggerJob(new JobKey("SimpleJob"));
			// Waits up to 100 × 100 ms for a file to appear; the extra half second that follows
			// lets the workbook finish writing before it is opened.
			for (int i = 0; i < 100 && dir.list().length == 0; i++)
				Thread.sleep(100);
			Thread.sleep(500);
			// Only the first file in the folder is read; its "Content" sheet holds one mobile and
			// message pair per row in the first two cells.
			try (HSSFWorkbook wb = new HSSFWorkbook(Files.newInputStream(dir.listFiles()[0].toPath()))) {
				String rows = "";
				for (org.apache.poi.ss.usermodel.Row r : wb.getSheet("Content"))
					rows += r.getCell(0) + "|" + r.getCell(1) + ";";
				assertTrue(rows, rows.contains("01711000001|Hello;"));
			}
		} finally {
			org.apache.commons.io.FileUtils.deleteDirectory(new File("C:"));
		}
	}

	@Test
	public void dashboardsChartPurchaseOrdersPerStore() throws Exception {
		LocalDate d = LocalDate.now();
		Client c = ZabServer.login();
		c.screen("xcodes", "command", "Add", "xtype", "Branch", "xcode", "S1", "xlong", "Main Store", "xtypeobj", "Store");
		c.screen("xcodes", "command", "Add", "xtype", "Branch", "xcode", "S2", "xlong", "North Store", "xtypeobj", "Store");
		// The apostrophe in the store name tests escaping in the chart script.
		c.screen("xcodes", "command", "Add", "xtype", "Branch", "xcode", "S3", "xlong", "Rahim's Store", "xtypeobj", "Store");
		sql("insert into poordheader(zid,xpornum,xyear,xper,xtwh) values(?,'PO-1'," + d.getYear() + "," + d.getMonthValue() + ",'S1')",
			"insert into poorddetail(zid,xpornum,xrow,xlineamt) values(?,'PO-1',1,123456.00)");
		String po = c.post("login", "screen", "*podashboard");
		// Categories list every store code, in code order, as JavaScript strings with the
		// apostrophe escaped.
		assertTrue(po, po.contains("categories:['Main Store','North Store','Rahim\\'s Store']"));
		// The one order line of 123456.00 in store S1 is expected to chart as 1.24, while the two
		// stores without orders chart as 0.00.
		assertTrue(po.contains("data: [1.24,0.00,0.00]"));
		String op = c.post("login", "screen", "*opdashboard");
		assertTrue(op, op.contains("name=\"opdashboardscreen\"") && op.contains("categories:['Main Store','North Store','Rahim\\'s Store'],") && op.contains("data: [1.24,0.00,0.00]"));
	}

	@Test
	public void graphFieldChartsTheRowsOfItsTable() throws Exception {
		// The row with zid 0 belongs to another business, and the chart must leave it out.
		sql("create table zgraphtest(zid int, xstore varchar(20), xamount numeric(10,2), xqty int)",
			"insert into zgraphtest values(?,'Main',10.50,3),(?,'North',7.25,1),(0,'Other',99,9),(?,'Rahim''s',1,1)");
		// A screen definition written into the resource folder makes the graph field available to
		// the login screen under the name zgraphtest.
		Files.writeString(new File(zabConf.resourcePath, "zgraphtest.screen").toPath(), "screen zgraphtest\nsections form one\nform one\n"
			+ "objects sales\nfield sales\ncaption Sales\ngraphtype dualaxes\ngraphtable zgraphtest\nend field\nend form\nend screen\n");
		String page = ZabServer.login().post("login", "screen", "zgraphtest");
		assertTrue(page, page.contains("$('#sales').highcharts(") && page.contains("categories: ['Main','North','Rahim\\'s']"));
		// Amounts chart with two decimals and quantities as whole numbers, both in table order;
		// the caption becomes the chart title.
		assertTrue(page.contains("data: [10.50,7.25,1.00]") && page.contains("data: [3,1,1]") && page.contains("text: 'Sales'"));
	}

	@Test
	public void labResultUpdateShowsTheTasksAndSavesTheResults() throws Exception {
		sql("insert into mmpatient(zid,xpatient,xname,xsex) values(?,'P1','Rahim','Male')",
			"insert into mmpatientepisode(zid,xpatient,xepisodetype,xstatus) values(?,'P1','IPD','Open')",
			"insert into mmlabtask(zid,xlabtaskid,xpatient,xcatitem,xage,xdesc,xabnormal,xreceivedatetime) values(?,'LT1','P1','Blood','30','CBC','0',now())");
		Client c = ZabServer.login();
		// The date range from 2000 to 2999 takes in a task whose received time is set to now().
		String[] form = {"xpatient", "P1", "xcatitem", "Blood", "xselectdate0", "0", "xfdate", "2000-01-01", "xtdate", "2999-01-01"};
		String page = c.post("login", concat(new String[] {"screen", "*zabscreenmmlabupdate"}, form));
		// Each open task row carries a numbered result field, result1 for the first.
		assertTrue(page.contains("Rahim") && page.contains("IPD") && page.contains("<TD>CBC</TD>") && page.contains("name=result1"));
		zabCustomScreen.id = ""; // as before any other custom screen of the server, or after one of another business
		// The save post repeats the same filter fields, so the screen can find the same task
		// again.
		page = c.post("login", concat(new String[] {"screen", "*zabscreenlabresultupdate", "command", "Save", "result1", "5.4"}, form));
		assertTrue(page.contains(">5.4</textarea>"));
		// Saving a result moves the task's lab status to "Resulted".
		assertEquals("Resulted", val("select xstatuslab from mmlabtask where xlabtaskid='LT1'"));
	}

	/**
	 * Returns a new array holding a followed by b; for example, arrays of 2 and 10 elements give a
	 * 12-element array with b starting at index 2.
	 */
	static String[] concat(String[] a, String[] b) {
		String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	public void modulesAndModelsLoadAndUnload() throws Exception {
		String branch = "select xlong from xcodes where zid=? and xtype='Branch' and xcode='MAIN'";
		Client c = ZabServer.login();
		// A model name loads its rows, and the same name with a leading "-" removes them again.
		c.post("login", "models", "branch");
		assertEquals("Main Branch", val(branch));
		c.post("login", "models", "-branch");
		assertNull(val(branch));

		// Turning on the Accounts module records a gl module entry with its properties in xlocals.
		assertTrue(c.post("login", "screen", "*module", "command", "Update", "Accounts", "on").contains("MAXLENGTH=1  CHECKED"));
		assertEquals("offset=0", val("select xprops from xlocals where zid=? and xtypelocal='Module' and xname='gl'"));
		assertTrue(c.post("login", "screen", "*model", "command", "Update", "Branches", "on").contains("MAXLENGTH=1  CHECKED"));
		assertEquals("Main Branch", val(branch));
		// The Unload command removes both the model's data rows and its Model entry in xlocals.
		c.post("login", "screen", "*model", "command", "Unload", "Branches", "on");
		assertNull(val(branch));
		assertNull(val("select xname from xlocals where zid=? and xtypelocal='Model'"));
	}

	@Test
	public void changepassChecksTheOldPasswordAndStoresTheNewOne() throws Exception {
		sql("insert into xusers(zid,zemail,xpassword,zactive,xaccess,xrole) values(?,'pw@zab','old1','1','A','Admin')");
		Client c = new Client();
		c.post("testlogin", "email", "pw@zab", "password", "old1", "id", "" + zid, "command", "Log In");
		c.post("login", "id", "" + zid);
		String[] change = {"screen", "changepass", "command", "Change", "xoldpass", "bad", "xpassword", "new1", "xconpass", "new1"};
		assertTrue(c.post("login", change).contains("Old Password Is Not Correct"));
		// Index 5 holds the xoldpass value, so this retries the change with the correct old
		// password.
		change[5] = "old1";
		c.post("login", change);
		assertEquals("new1", val("select xpassword from xusers where zemail='pw@zab'"));
		// The previous password is kept in xoldpass when the new one is stored.
		assertEquals("old1", val("select xoldpass from xusers where zemail='pw@zab'"));
	}
}
