package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The log in steps behind the licence check, the menu and the generic screens. */
public class ScreenTest {
	static ZabServer.Client c;

	@BeforeClass
	public static void up() throws Exception {
		c = ZabServer.login();
	}

	static String value(String sql) throws Exception {
		try (Connection con = ZabServer.db(); ResultSet rs = con.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void licenceRefusedShowsNoScreen() throws Exception {
		String page = new ZabServer.Client().post("/refused/login", "screen", "*login");
		assertTrue(page.contains("<span class=err"));
		assertFalse(page.contains("<FORM"));
	}

	@Test
	public void checkUserAndBusinessSelection() throws Exception {
		ZabServer.Client w = new ZabServer.Client();
		assertEquals("false", w.post("testlogin", "email", ZabServer.EMAIL, "password", "wrong", "id", "" + ZabServer.zid, "command", "Log In"));
		String sel = c.post("login", "screen", "*select");
		assertTrue(sel.contains("login?id=" + ZabServer.zid));
		String main = c.post("login", "id", "" + ZabServer.zid);
		assertTrue(main.contains("login?screen=xcodes"));
	}

	@Test
	public void formCommandsOnAScreenFile() throws Exception {
		c.post("login", "screen", "xcodes", "command", "Add", "xtype", "Branch", "xcode", "B1", "xlong", "First");
		c.post("login", "screen", "xcodes", "command", "Add", "xtype", "Branch", "xcode", "B2", "xlong", "Second");
		assertEquals("First", value("select xlong from xcodes where xcode='B1' and zid=" + ZabServer.zid));
		c.post("login", "screen", "xcodes", "command", "Update", "xtype", "Branch", "xcode", "B1", "xlong", "Main");
		assertEquals("Main", value("select xlong from xcodes where xcode='B1'"));
		String next = c.post("login", "screen", "xcodes", "command", "Next", "xtype", "Branch", "xcode", "B1");
		assertTrue(next.contains("Second"));
		String show = c.post("login", "screen", "xcodes", "command", "Show", "xtype", "Branch", "xcode", "B1");
		assertTrue(show.contains("Main"));
		c.post("login", "screen", "xcodes", "command", "Delete", "xtype", "Branch", "xcode", "B2");
		assertEquals(null, value("select xlong from xcodes where xcode='B2'"));
	}

	@Test
	public void beforeEventErrorStopsTheAction() throws Exception {
		String page = c.post("login", "screen", "xcodes", "command", "Add", "xtype", "Screen Check", "xcode", "", "xlong", "None");
		assertTrue(page.contains("Please Provide A Code"));
		assertEquals(null, value("select xlong from xcodes where xtype='Screen Check'"));
	}

	@Test
	public void screenMadeFromTableDefinitionWithItsList() throws Exception {
		c.post("login", "screen", "xroles", "command", "Add", "xrole", "Clerk", "xaccess", "C");
		String page = c.post("login", "screen", "xroles");
		assertTrue(page.contains("login?screen=xroles&command=Show&xrole=Clerk"));
	}

	@Test
	public void pickListPopup() throws Exception {
		c.post("login", "screen", "xcodes", "command", "Add", "xtype", "Cost Center", "xcode", "CC1", "xlong", "Cost");
		String page = c.post("helplist", "helplist", "page=xcodes_VALUE_field=xcode_VALUE_pick=select xcode,xlong from xcodes where xtype='Cost Center' order by xcode");
		assertTrue(page.contains("CC1"));
	}

	@Test
	public void menuOptionAccessList() throws Exception {
		try (Connection con = ZabServer.db()) {
			con.createStatement().executeUpdate("insert into xpermits(zid,xmenu,xoption,xalist) values(" + ZabServer.zid + ",'m','no','BC'),(" + ZabServer.zid + ",'m','yes','AB')");
		}
		assertEquals("", c.post("login", "screen", "xcodes", "menuname", "m", "option", "no"));
		assertTrue(c.post("login", "screen", "xcodes", "menuname", "m", "option", "yes").contains("name=\"one\""));
	}

	@Test
	public void logout() throws Exception {
		ZabServer.Client o = ZabServer.login();
		assertTrue(o.post("login", "screen", "xcodes").contains("name=\"one\""));
		o.post("login", "screen", "*logout");
		assertFalse(o.post("login", "screen", "xcodes").contains("name=\"one\""));
	}
}
