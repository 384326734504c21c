/*
 * Seeds two staff records once for the class through the pdmst Add screen, then drives
 * pdstaffsearch with a matching query, a query that matches nothing and a blank query. It ends by
 * opening one record through pdmstquery. The client c is logged in before any test runs, and the
 * search depends on both seeded rows.
 */
package elrezo.zab;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** pduhl's staff search, posted from its screen. */
public class PduhlTest {
	static ZabServer.Client c;

	@BeforeClass
	public static void up() throws Exception {
		c = ZabServer.login();
		// Both rows share the surname Uddin but sit in different departments, so only the
		// department can tell them apart in the search below.
		for (String[] st : new String[][] {{"UHL-001", "Rahim Uddin", "Permanent", "Surgery", "N-77"}, {"UHL-002", "Karim Uddin", "Contract", "Medicine", "N-78"}})
			c.screen("pdmst", "command", "Add", "xstaff", st[0], "xname", st[1], "xstatus", "Active", "xempstatus", st[2], "xorgunit", "Clinic", "xdeptname", st[3], "xid", st[4]);
	}

	@Test
	public void searchStaff() throws Exception {
		String s = c.screen("pdstaffsearch", "command", "Search", "xname", "Uddin", "xdeptname", "Surgery");
		// Uddin matches both staff, but only UHL-001 is in Surgery, so the result must link to
		// that record and show its N-77 while leaving out UHL-002.
		assertTrue(s, s.contains("login?screen=pdmstquery&command=Show&xstaff=UHL-001") && s.contains("N-77") && !s.contains("UHL-002"));
		s = c.screen("pdstaffsearch", "command", "Search", "xname", "Nobody");
		assertTrue(s, s.contains("*Cannot Find Any Match*"));
		s = c.screen("pdstaffsearch", "command", "Search");
		// A search with no fields at all is refused with this message rather than listing every
		// staff member.
		assertTrue(s, s.contains("Cannot Search With Blank Parameter Please Fill With Your Required Parameter"));
		s = c.screen("pdmstquery", "command", "Show", "xstaff", "UHL-001");
		assertTrue(s, s.contains("Rahim Uddin"));
	}
}
