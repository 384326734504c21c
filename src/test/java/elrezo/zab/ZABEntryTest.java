package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** ZABEntry, the copy of the administration page mapped to /ZABEntry. */
public class ZABEntryTest {
	static String entry(String option, String parameters) throws Exception {
		return new ZabServer.Client().post("ZABEntry", "option", option, "pwd", ZabServer.ADMIN_PWD, "parameters", parameters);
	}

	@Test
	public void executeSqlShowsTheRowsOfASelect() throws Exception {
		ZabServer.start();
		String page = new ZabServer.Client().post("ZABEntry", "option", "Execute SQL Satements", "pwd", ZabServer.ADMIN_PWD,
			"parameters", "select zorg from zbusiness where zid=" + ZabServer.zid);
		assertTrue(page, page.contains("Test Ltd") && page.contains("One <span class=info>row found."));
	}

	@Test
	public void uploadChecksEachBusinessAgainstTheUserInItsOwnDownloadedFile() throws Exception {
		ZabServer.start();
		int kept = ZABAdminTest.savedBusiness("Entry Ltd"), refused = ZABAdminTest.savedBusiness("Stranger Ltd");
		ZabServer.sql("update zbusiness set zemail='nobody@zab' where zid=" + refused);
		String ids = kept + "," + refused;
		entry("Download File", ids);
		Path data = Paths.get(zabConf.resourcePath, "x" + kept + ".data");
		assertTrue(new String(Files.readAllBytes(data), StandardCharsets.ISO_8859_1).contains("Teller\t|SAV\t|Saved row"));
		entry("Clean Business Data", ids);
		String page = entry("Upload File", ids);
		Files.delete(data);
		Files.delete(Paths.get(zabConf.resourcePath, "x" + refused + ".data"));
		assertEquals(page, 1, ZABAdminTest.count("select count(*) from xcodes where zid=? and xcode='SAV'", kept));
		assertTrue(page, page.contains("Administrative User <font color=\"white\">nobody@zab</font> Not Found"));
		assertEquals(0, ZABAdminTest.count("select count(*) from zbusiness where zid=?", refused));
	}
}
