package elrezo.zab;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ZABEntry, the copy of the administration page mapped to /ZABEntry. */
public class ZABEntryTest {
	@Test
	public void executeSqlShowsTheRowsOfASelect() throws Exception {
		ZabServer.start();
		String page = new ZabServer.Client().post("ZABEntry", "option", "Execute SQL Satements", "pwd", ZabServer.ADMIN_PWD,
			"parameters", "select zorg from zbusiness where zid=" + ZabServer.zid);
		assertTrue(page, page.contains("Test Ltd") && page.contains("One <span class=info>row found."));
	}
}
