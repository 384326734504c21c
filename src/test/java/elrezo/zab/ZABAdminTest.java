package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the database administration page /zabadmin (ZABAdmin), as a browser posts them. */
public class ZABAdminTest {
	static final String[] FRAMEWORK = {"zbusiness", "xusers", "zusers", "xroles", "zlogintrail", "xpermits", "xprivilege",
		"xroleprivilege", "xcodes", "xtrn", "xlocals", "zaudittrail", "zlogs", "zabsysdateview"};

	@BeforeClass
	public static void start() throws Exception {
		ZabServer.start();
	}

	static String admin(String option, String parameters) throws Exception {
		return admin(option, parameters, ZabServer.ADMIN_PWD);
	}

	static String admin(String option, String parameters, String pwd) throws Exception {
		return new ZabServer.Client().post("zabadmin", "option", option, "pwd", pwd, "parameters", parameters);
	}

	static int count(String sql, Object... values) throws Exception {
		try (Connection c = ZabServer.db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	static boolean hasColumn(String table, String column) throws Exception {
		return count("select count(*) from information_schema.columns where table_name=? and column_name=?", table, column) == 1;
	}

	@Test
	public void alterTablesMakesTheFrameworkTablesAndAddsAMissingColumn() throws Exception {
		for (String t : FRAMEWORK)
			assertEquals(t, 1, count("select count(*) from information_schema.tables where table_name=?", t));
		assertEquals(100000, count("select min(zid) from zbusiness"));
		try (Connection c = ZabServer.db(); Statement st = c.createStatement()) {
			st.executeUpdate("alter table zlogs drop column zmessage");
		}
		String page = admin("Alter Tables", "");
		assertTrue(page, page.contains("Table zlogs upgraded to include column zmessage."));
		assertTrue(hasColumn("zlogs", "zmessage"));
	}

	@Test
	public void createDropTablesDropsAMinusNameAndCreatesAName() throws Exception {
		String page = admin("Create/Drop Tables", "-zlogs");
		assertTrue(page, page.contains("Table zlogs Droped."));
		assertFalse(hasColumn("zlogs", "zmessage"));
		page = admin("Create/Drop Tables", "zlogs");
		assertTrue(page, page.contains("Table zlogs Created."));
		assertTrue(hasColumn("zlogs", "zmessage"));
	}

	@Test
	public void aSmalldatetimeColumnIsMadeATimestamp() throws Exception {
		Path def = Paths.get(zabConf.resourcePath, "zsmalldt.def");
		Files.write(def, "table zsmalldt\ncolumns zid, xlastlogdate\nprimary key zid\nfind xlastlogdate\nstorage smalldatetime\nend\n".getBytes());
		try {
			assertTrue(admin("Create/Drop Tables", "zsmalldt").contains("Table zsmalldt Created."));
			assertEquals(1, count("select count(*) from information_schema.columns where table_name='zsmalldt' and data_type='timestamp without time zone'"));
		} finally {
			admin("Create/Drop Tables", "-zsmalldt");
			Files.delete(def);
		}
	}

	@Test
	public void alterTablesLeavesAColumnWithASuffixThatExists() throws Exception {
		Path def = Paths.get(zabConf.resourcePath, "zsuffix.def");
		Files.write(def, "table zsuffix\ncolumns zid, xnum default 0, xinc\nprimary key zid\n".getBytes());
		try {
			admin("Create/Drop Tables", "zsuffix");
			try (Connection c = ZabServer.db(); Statement st = c.createStatement()) {
				st.executeUpdate("alter table zsuffix drop column xinc");
			}
			String page = admin("Alter Tables", "");
			assertFalse(page, page.contains("Upgrading zsuffix to include column xnum default 0 Failed."));
			assertTrue(hasColumn("zsuffix", "xinc"));
		} finally {
			admin("Create/Drop Tables", "-zsuffix");
			Files.delete(def);
		}
	}

	@Test
	public void executeSqlShowsTheRowsOfASelect() throws Exception {
		String page = admin("Execute SQL Satements", "select zorg from zbusiness where zid=" + ZabServer.zid);
		assertTrue(page, page.contains("Test Ltd") && page.contains("One <span class=info>row found."));
	}

	@Test
	public void changeMaximumRecordsLimitsTheRowsShown() throws Exception {
		try {
			assertTrue(admin("Change Maximum Records", "2").contains("changed to </span><span class=info>2</span>"));
			String page = admin("Execute SQL Satements", "select * from generate_series(1,3)");
			assertTrue(page, page.contains("Too many rows. <span class=info>Only 2 rows fetched"));
		} finally {
			admin("Change Maximum Records", "500");
		}
	}

	@Test
	public void changePasswordTakesTheNewOneAndRefusesTheOld() throws Exception {
		try {
			assertTrue(admin("Change Password", "newpwd").contains("Password Changed to </span><span class=info>newpwd"));
			assertTrue(admin("Execute SQL Satements", "select 1").contains("Wrong Password"));
			assertTrue(admin("Execute SQL Satements", "select 1", "newpwd").contains("One <span class=info>row found."));
		} finally {
			admin("Change Password", ZabServer.ADMIN_PWD, "newpwd");
		}
	}

	@Test
	public void changePasswordRefusesAnEmptyOne() throws Exception {
		try {
			assertTrue(admin("Change Password", "").contains("Insufficient Parameters"));
			assertTrue(admin("Execute SQL Satements", "select 1", "").contains("Wrong Password"));
		} finally {
			admin("Change Password", ZabServer.ADMIN_PWD, "");
		}
	}

	@Test
	public void cleanBusinessDataDeletesTheRowsOfThatBusinessOnly() throws Exception {
		int other;
		try (Connection c = ZabServer.db(); Statement st = c.createStatement()) {
			st.executeUpdate("insert into zbusiness(zorg,xcat) values('Other Ltd','Accounts')");
			other = count("select max(zid) from zbusiness");
			PreparedStatement ps = c.prepareStatement("insert into xcodes(zid,xtype,xcode) values(?,'Teller','CLN'),(?,'Teller','CLN')");
			ps.setInt(1, other);
			ps.setInt(2, ZabServer.zid);
			ps.executeUpdate();
		}
		String page = admin("Clean Business Data", "" + other);
		assertTrue(page, page.contains("Cleaned data for Business id=</span><span class=info>" + other));
		assertEquals(0, count("select count(*) from xcodes where zid=?", other));
		assertEquals(0, count("select count(*) from zbusiness where zid=?", other));
		assertEquals(1, count("select count(*) from xcodes where zid=? and xcode='CLN'", ZabServer.zid));
	}

	@Test
	public void downloadSavesTheRowsOfABusinessAndUploadBringsThemBackAfterClean() throws Exception {
		int saved = savedBusiness("Saved Ltd");
		admin("Download File", "" + saved);
		Path data = Paths.get(zabConf.resourcePath, "x" + saved + ".data");
		String file = new String(Files.readAllBytes(data), StandardCharsets.ISO_8859_1);
		assertTrue(file, file.contains("zabinfo xcodes") && file.contains("Teller\t|SAV\t|Saved row"));
		admin("Clean Business Data", "" + saved);
		String page = admin("Upload File", "" + saved);
		Files.delete(data);
		assertEquals(page, 1, count("select count(*) from xcodes where zid=? and xcode='SAV' and xlong='Saved row'", saved));
		assertEquals(1, count("select count(*) from zbusiness where zid=? and zorg='Saved Ltd'", saved));
	}

	/** Upload File as the browser posts it, multipart: the admin page answers. */
	@Test
	public void multipartPostAnswersTheAdminPage() throws Exception {
		String body = "--XB\r\nContent-Disposition: form-data; name=\"option\"\r\n\r\nUpload File\r\n--XB--\r\n";
		HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ZabServer.base + "zab/zabadmin"))
			.header("Content-Type", "multipart/form-data; boundary=XB").POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
		assertTrue(r.body(), r.statusCode() == 200 && r.body().contains("ZAB DataBase Administration"));
	}

	/** A business of its own with one code row, its zemail a registered user. */
	static int savedBusiness(String org) throws Exception {
		try (Connection c = ZabServer.db(); Statement st = c.createStatement()) {
			st.executeUpdate("insert into zusers(zemail) select '" + ZabServer.EMAIL + "' where not exists(select 1 from zusers where zemail='" + ZabServer.EMAIL + "')");
			ResultSet rs = st.executeQuery("insert into zbusiness(zorg,xcat,zemail) values('" + org + "','Accounts','" + ZabServer.EMAIL + "') returning zid");
			rs.next();
			int zid = rs.getInt(1);
			st.executeUpdate("insert into xcodes(zid,xtype,xcode,xlong) values(" + zid + ",'Teller','SAV','Saved row')");
			return zid;
		}
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		String page = admin("Alter Tables", "", "nope");
		assertTrue(page, page.contains("Cannot Proceed -- Wrong Password"));
		assertFalse(page.contains("Working on:"));
	}

	@Test
	public void anUnknownOptionIsRefused() throws Exception {
		String page = admin("Format Disk", "");
		assertTrue(page, page.contains("Cannot Proceed -- Unsupported Option"));
		assertFalse(page.contains("Working on:"));
	}
}
