/*
 * Drives log-in and the generic screen handling through one client logged in once: licence
 * refusal, user and business selection, form commands driven by a screen file, before-event
 * checks, writes limited to form buttons, datetime input, table-defined screens, the pick list and
 * menu permits. Rows are added through screens and then checked directly with val queries.
 */
package elrezo.zab;

import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The log in steps behind the licence check, the menu and the generic screens. */
public class ScreenTest {
	static ZabServer.Client c;

	@BeforeClass
	public static void up() throws Exception {
		c = ZabServer.login();
	}

	@Test
	public void licenceRefusedShowsNoScreen() throws Exception {
		// The /refused prefix reaches a log-in whose licence check fails, so the page carries only
		// the error span and no form.
		String page = new ZabServer.Client().post("/refused/login", "screen", "*login");
		assertTrue(page.contains("<span class=err"));
		assertFalse(page.contains("<FORM"));
	}

	@Test
	public void checkUserAndBusinessSelection() throws Exception {
		ZabServer.Client w = new ZabServer.Client();
		// testlogin answers with a bare "false" body when the password is wrong.
		assertEquals("false", w.post("testlogin", "email", ZabServer.EMAIL, "password", "wrong", "id", "" + ZabServer.zid, "command", "Log In"));
		// neither the refused log in nor a bare id opens the business's screens
		assertFalse(w.post("login", "screen", "xcodes").contains("name=\"one\""));
		assertFalse(w.post("login", "id", "" + ZabServer.zid, "screen", "xcodes").contains("name=\"one\""));
		String sel = c.screen("*select");
		assertTrue(sel.contains("login?id=" + ZabServer.zid));
		String main = c.post("login", "id", "" + ZabServer.zid);
		assertTrue(main.contains("login?screen=xcodes"));
	}

	@Test
	public void formCommandsOnAScreenFile() throws Exception {
		c.screen("xcodes", "command", "Add", "xtype", "Branch", "xcode", "B1", "xlong", "First");
		c.screen("xcodes", "command", "Add", "xtype", "Branch", "xcode", "B2", "xlong", "Second");
		assertEquals("First", val("select xlong from xcodes where zid=? and xcode='B1'"));
		c.screen("xcodes", "command", "Update", "xtype", "Branch", "xcode", "B1", "xlong", "Main");
		assertEquals("Main", val("select xlong from xcodes where zid=? and xcode='B1'"));
		// Next from B1 shows B2, whose xlong is "Second", so records are stepped through in code
		// order within the type.
		String next = c.screen("xcodes", "command", "Next", "xtype", "Branch", "xcode", "B1");
		assertTrue(next.contains("Second"));
		String show = c.screen("xcodes", "command", "Show", "xtype", "Branch", "xcode", "B1");
		assertTrue(show.contains("Main"));
		c.screen("xcodes", "command", "Delete", "xtype", "Branch", "xcode", "B2");
		// val gives null when the query finds no row, which confirms the delete.
		assertEquals(null, val("select xlong from xcodes where zid=? and xcode='B2'"));
		// a modal block of the screen file fills the screen's modal section
		Files.writeString(new File(zabConf.resourcePath, "zmodaltest.screen").toPath(), "screen zmodaltest\nsections modal confirm, form one\n"
			+ "modal confirm\n<div id=confirmbox>Sure?</div>\nend modal\nform one\nobjects xcode\nend form\nend screen\n");
		// The screen file written into the resource folder declares a modal section and a form,
		// and the markup between "modal confirm" and "end modal" must appear in the rendered
		// screen as it stands.
		assertTrue(c.screen("zmodaltest").contains("<div id=confirmbox>Sure?</div>"));
	}

	@Test
	public void beforeEventErrorStopsTheAction() throws Exception {
		// The empty code triggers the before-event check, which shows its message, and no row is
		// written for this type.
		String page = c.screen("xcodes", "command", "Add", "xtype", "Screen Check", "xcode", "", "xlong", "None");
		assertTrue(page.contains("Please Provide A Code"));
		assertEquals(null, val("select xlong from xcodes where zid=? and xtype='Screen Check'"));
	}

	@Test
	public void aCommandWritesOnlyThroughAButtonOfTheForm() throws Exception {
		sql("insert into xusers(zid,zemail,xpassword,zactive) values(?,'other@zab','kept','1')");
		// changepass is posted with Update and another user's email, and that password must stay
		// "kept".
		c.screen("changepass", "command", "Update", "zemail", "other@zab", "xpassword", "changed");
		assertEquals("kept", val("select xpassword from xusers where zid=? and zemail='other@zab'"));
	}

	@Test
	public void aDatetimeTypedWithoutSecondsIsStoredNotErased() throws Exception {
		sql("insert into pdotdetail(zid,xyearperdate,xstaff,xrow,xendtime) values(?,20260102,'DT1',1,'2026-01-02 18:00:00')");
		// The time is typed without seconds and must be stored with them, here 19:30 becoming
		// 19:30:00, rather than cleared.
		c.screen("pdotdetail", "command", "Update", "xyearperdate", "20260102", "xstaff", "DT1", "xrow", "1", "xendtime", "2026-01-02 19:30");
		assertEquals("2026-01-02 19:30:00", val("select xendtime from pdotdetail where zid=? and xstaff='DT1'"));
	}

	@Test
	public void screenMadeFromTableDefinitionWithItsList() throws Exception {
		c.screen("xroles", "command", "Add", "xrole", "Clerk", "xaccess", "C");
		String page = c.screen("xroles");
		// The list on the table-defined screen links each row to Show by its key, here
		// xrole=Clerk.
		assertTrue(page.contains("login?screen=xroles&command=Show&xrole=Clerk"));
	}

	@Test
	public void pickListPopup() throws Exception {
		c.screen("xcodes", "command", "Add", "xtype", "Cost Center", "xcode", "CC1", "xlong", "Cost");
		// The helplist value packs the page, the field and the pick query, separated by _VALUE_.
		String page = c.post("helplist", "helplist", "page=xcodes_VALUE_field=xcode_VALUE_pick=select xcode,xlong from xcodes where xtype='Cost Center' order by xcode");
		assertTrue(page.contains("CC1"));
		ZabServer.Client a = new ZabServer.Client();
		a.post("helplist");
		page = a.post("helplist", "id", "" + ZabServer.zid, "helplist", "page=xcodes_VALUE_field=xcode_VALUE_pick=select xcode,xlong from xcodes where xtype='Cost Center' order by xcode");
		// A client that never logged in gets "Unauthorized Entry" even with the business id, and
		// the query's rows are not shown.
		assertTrue(page, page.contains("Unauthorized Entry") && !page.contains("CC1"));
	}

	@Test
	public void menuOptionAccessList() throws Exception {
		// Each option carries an access list in xalist: the logged-in user gets an empty page for
		// the option listing BC and the form for the one listing AB.
		sql("insert into xpermits(zid,xmenu,xoption,xalist) values(?,'m','no','BC'),(?,'m','yes','AB')");
		assertEquals("", c.screen("xcodes", "menuname", "m", "option", "no"));
		assertTrue(c.screen("xcodes", "menuname", "m", "option", "yes").contains("name=\"one\""));
	}
}
