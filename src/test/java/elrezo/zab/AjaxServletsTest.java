/*
 * Drives the ajax, number-making and mobile-order servlets over HTTP and checks both their answers
 * and the rows they leave in the database. A class-level setup starts the server once and seeds
 * customers, items and number counters under the server's business id. Each test then calls a
 * servlet, through get for plain GETs or a logged-in client for posts, and reads the database back
 * with one. Tests share the seeded rows, and each counter whose value is asserted is read by a
 * single test, so the expected numbers do not depend on test order.
 */
package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ajax servlets of the screens (getDesc, getHelp, zabDataTableAjax), the outpatient and
 * point-of-sale numbers (getTrnno, getPOSTrnno, insertOPdodetail), the mobile order servlets
 * (getcustomer, getitem, postOrder) and the pages that call them, each through its web.xml URL.
 * getTrnno, getPOSTrnno, insertOPdodetail and postOrder write their rows under the business 100010.
 */
public class AjaxServletsTest {
	/**
	 * The date as yyyyMMdd, e.g. 20261217, computed once at class load; the expected point-of-sale
	 * and sales numbers are built from it.
	 */
	static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);

	/**
	 * Runs once before any test: starts the shared server, then seeds the rows the lookups,
	 * filters and numbering below depend on.
	 */
	@BeforeClass
	public static void rows() throws Exception {
		ZabServer.start();
		int z = ZabServer.zid;
		// Three customers share the salesperson used as the fixed filter below, one of them
		// Closed; 03-001 has another prefix and 02-005 another salesperson. The doubled quote is
		// SQL escaping and stores one apostrophe, and 02-001's name carries & and double quotes
		// for the escaping checks.
		sql("insert into cacus(zid,xcus,xorg,xmadd,xsp,xwh,xstatuscus) values(?,'02-001','Rahim & Sons \"Ltd\"','Dhaka','PPO-0388','D1','Open'),"
			+ "(?,'02-002','Karim Stores','Khulna','PPO-0388','D1','Open'),(?,'02-003','Closed Co','Sylhet','PPO-0388','D1','Closed'),"
			+ "(?,'03-001','Other Sales','Dhaka','PPO-0001','D2','Open'),(?,'02-005','O''Hara Traders','Dhaka','PPO-0002','D1','Open')", z, z, z, z, z);
		// I001's VAT of 1.5 a unit gives the 7.5 total for five units in
		// getPOSTrnnoAddsAnItemLine; I002's & feeds the XML escaping check.
		sql("insert into caitem(zid,xitem,xdesc,xrate,xvatamt) values(?,'I001','Paracetamol',10,1.5),(?,'I002','Saline & Set',20,0)", z, z);
		// COD1 starts at 5, so the next mobile order takes counter 6; the other counters start at
		// 0 and step by 1.
		sql("insert into xtrn(zid,xtypetrn,xtrn,xnum,xinc) values(?,'CO Number','COD1',5,1),(?,'OPD Number','OPD-',0,1),"
			+ "(?,'Sales Number','PS1',0,1),(?,'Sales Number','SO1',0,1)", z, z, z, z);
	}

	/**
	 * Runs one update with the values bound in order to its ? markers; the connection from
	 * ZabServer.db() is closed with the statement afterwards.
	 */
	static void sql(String sql, Object... values) throws Exception {
		try (Connection c = ZabServer.db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	/**
	 * Returns the first column of the first row as text, or null when the query gives no rows.
	 */
	static String one(String sql, Object... values) throws Exception {
		try (Connection c = ZabServer.db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** GETs the servlet path under /zab/ with the name/value pairs as its query. */
	static String get(String path, String... pairs) throws Exception {
		// Pairs are read two at a time, name then value; an odd last element is skipped, and only
		// values are URL-encoded, so get("x","a","1 2") asks for x?a=1+2.
		StringBuilder q = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			q.append(i == 0 ? "?" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		// The URL is ZabServer.base, then zab/, the path and the query, joined with no separator
		// added.
		HttpRequest r = HttpRequest.newBuilder(URI.create(ZabServer.base + "zab/" + path + q)).build();
		return HttpClient.newHttpClient().send(r, HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	public void getDescAnswersTheDescriptionOfAValue() throws Exception {
		// Looks up xorg by xcus with the salesperson as a fixed extra condition.
		assertEquals("Karim Stores", get("getDesc", "zid", "" + ZabServer.zid, "fieldid", "xcus", "xfieldval", "02-002",
			"linksql", "select xorg from cacus where xcus", "fixedfield", "xsp", "fixedval", "PPO-0388"));
		// The reverse lookup by name: the apostrophe must reach the query intact for 02-005 to be
		// found.
		assertEquals("02-005", get("getDesc", "zid", "" + ZabServer.zid, "fieldid", "xcus", "xfieldval", "O'Hara Traders",
			"linksql", "select xcus from cacus where xorg", "fixedfield", "nolink", "fixedval", ""));
	}

	@Test
	public void getDescAnswersNothingForAnUnknownValue() throws Exception {
		// An unknown value gives an empty body, not an error text.
		assertEquals("", get("getDesc", "zid", "" + ZabServer.zid, "fieldid", "xcus", "xfieldval", "09-999",
			"linksql", "select xorg from cacus", "fixedfield", "nolink", "fixedval", ""));
	}

	/** The customer search of the point-of-sale page (its getHelppos arguments), with a fixed filter. */
	@Test
	public void getHelpListsTheMatchingRowsInOrder() throws Exception {
		// The filter writes its quotes as the word quote, the same form the page's own call uses
		// in posPageRendersWithItsCalls.
		String t = ZabServer.login().post("getHelp", "zid", "" + ZabServer.zid, "rows", "10", "fieldid", "xcus", "table", "cacus",
			"xfields", "xcus,xorg,xmadd,xsp", "select", "left(xcus,2)=quote02quote and xstatuscus=quoteOpenquote",
			"fixed", "xsp", "fixedval", "PPO-0388", "xfieldval", "", "order", "xorg", "nextfieldid", "xorg",
			"caption", "Code,Name,Address,Salesperson", "linksql", "nolink");
		assertTrue(t, t.startsWith("<table id=\"searchtable\">"));
		assertTrue(t, t.contains("pickResult('02-002','xcus','searchxcus','xorg','" + ZabServer.zid + "','nolink','xsp','PPO-0388')"));
		// Rows come ordered by xorg, so Karim precedes Rahim, and the & in the name is
		// HTML-escaped.
		assertTrue(t, t.indexOf("Karim Stores") < t.indexOf("Rahim &amp; Sons"));
		// Closed Co fails the status filter; Other Sales fails both the 02 prefix and the fixed
		// salesperson.
		assertFalse(t, t.contains("Closed Co") || t.contains("Other Sales"));
	}

	/** rows caps the list: with rows 1 the first match is still shown. */
	@Test
	public void getHelpShowsAsManyRowsAsAsked() throws Exception {
		String t = ZabServer.login().post("getHelp", "zid", "" + ZabServer.zid, "rows", "1", "fieldid", "xcus", "table", "cacus", "xfields", "xcus,xorg",
			"select", "", "fixed", "xsp", "fixedval", "PPO-0388", "xfieldval", "Karim", "order", "xorg", "nextfieldid", "xorg", "caption", "Code,Name", "linksql", "nolink");
		assertTrue(t, t.contains("Karim Stores"));
		// The fixed filter is off (nolink) so 02-005, whose salesperson differs, can match; its
		// apostrophe comes back as the entity &#39;.
		t = ZabServer.login().post("getHelp", "zid", "" + ZabServer.zid, "rows", "1", "fieldid", "xcus", "table", "cacus", "xfields", "xcus,xorg",
			"select", "", "fixed", "nolink", "fixedval", "", "xfieldval", "O'Hara", "order", "xorg", "nextfieldid", "xorg", "caption", "Code,Name", "linksql", "nolink");
		assertTrue(t, t.contains("O&#39;Hara Traders"));
	}

	/** Point-of-sale numbers give their pooled connections back: the database's sessions do not grow. */
	@Test
	public void getPOSTrnnoGivesItsConnectionsBack() throws Exception {
		// A counter of its own, so these calls do not move the PS1 numbers another test asserts.
		sql("insert into xtrn(zid,xtypetrn,xtrn,xnum,xinc) values(?,'Sales Number','LK1',0,1)", ZabServer.zid);
		String[] q = {"xtype", "trnno", "size", "4", "trntype", "Sales Number", "trn", "LK", "wh", "1", "userid", "u1"};
		get("getPOSTrnno", q);
		// Counted after one call, so connections opened on first use are already in the before
		// figure.
		int before = Integer.parseInt(one("select count(*) from pg_stat_activity where datname=current_database()"));
		for (int i = 0; i < 5; i++)
			get("getPOSTrnno", q);
		int after = Integer.parseInt(one("select count(*) from pg_stat_activity where datname=current_database()"));
		// A call that kept its connection would add one session each, five in all; fewer than five
		// passes.
		assertTrue(before + " -> " + after, after < before + 5);
	}

	@Test
	public void getHelpSaysNoDataFound() throws Exception {
		String t = ZabServer.login().post("getHelp", "zid", "" + ZabServer.zid, "fieldid", "xcus", "table", "cacus", "xfields", "xcus,xorg",
			"select", "", "fixed", "nolink", "fixedval", "", "xfieldval", "Nobody", "order", "", "nextfieldid", "xorg", "caption", "Code,Name", "linksql", "");
		assertTrue(t, t.contains("No Data Found"));
	}

	@Test
	public void zabDataTableAjaxSavesAnEditedDate() throws Exception {
		sql("insert into opdoheader(zid,xdornum,xdate) values(?,'DT-0001','2026-01-01')", ZabServer.zid);
		// id is field;key, naming column xdate and row DT-0001; the value is sent as dd-mm-yyyy
		// with datatype date.
		String r = ZabServer.login().post("zabDataTableAjax", "id", "xdate;DT-0001", "value", "25-12-2026", "pkey", "xdornum",
			"zid", "" + ZabServer.zid, "table", "opdoheader", "datatype", "date", "user_id", ZabServer.EMAIL);
		// The answer echoes the value as sent, while the column stores it as 2026-12-25.
		assertEquals("25-12-2026", r.trim());
		assertEquals("2026-12-25", one("select xdate from opdoheader where xdornum='DT-0001'"));
	}

	@Test
	public void zabDataTableAjaxAnswersFalseWhenTheUpdateFails() throws Exception {
		// A column that does not exist makes the update fail, and the servlet answers the text
		// false.
		String r = ZabServer.login().post("zabDataTableAjax", "id", "xnosuchfield;DT-0001", "value", "x", "pkey", "xdornum",
			"zid", "" + ZabServer.zid, "table", "opdoheader", "user_id", ZabServer.EMAIL);
		assertEquals("false", r.trim());
	}

	/** A new outpatient order number, then the same number again while the order is open and unbilled. */
	@Test
	public void getTrnnoMakesANumberThenReusesTheOpenOne() throws Exception {
		// xdate 17-12-2026 is stored as xyearperdate 20261217; with xsize 10 the number is OPD-,
		// then year 2026 and the counter padded to fill ten digits: 2026000001.
		String[] q = {"xpatient", "P-0001", "xsofttype", "hospital", "xtypetrn", "OPD Number", "xtrn", "OPD-", "xyear", "2026",
			"xdate", "17-12-2026", "xsize", "10", "xuser", "u1", "xtype", "Outpatient", "xsign", "1"};
		assertEquals("OPD-2026000001", get("getTrnno", q).trim());
		assertEquals("1", one("select xnum from xtrn where xtrn='OPD-'"));
		assertEquals("P-0001 20261217 Open 100010", one("select xpatient||' '||xyearperdate||' '||xstatusbill||' '||zid from opdoheader where xdornum='OPD-2026000001'"));
		// An open visit for the patient; with it the second call returns the existing number and
		// the counter stays at 1.
		sql("insert into mmpatientvisit(zid,xpatient,xvisitno,xstatus) values(?,'P-0001',0,'Open')", ZabServer.zid);
		assertEquals("OPD-2026000001", get("getTrnno", q).trim());
		assertEquals("1", one("select xnum from xtrn where xtrn='OPD-'"));
	}

	@Test
	public void getTrnnoAnswersNothingWithoutAPatient() throws Exception {
		// Without a patient the answer is empty.
		assertEquals("", get("getTrnno", "xpatient", "", "xtrn", "OPD-"));
	}

	/** Two point-of-sale numbers in a row differ: the counter row read is the one bumped. */
	@Test
	public void getPOSTrnnoMakesTheNextNumber() throws Exception {
		String[] q = {"xtype", "trnno", "size", "4", "trntype", "Sales Number", "trn", "PS", "wh", "1", "userid", "u1"};
		// Counter prefix PS1, a space, today's date, then the counter padded to size 4.
		assertEquals("PS1 " + TODAY + "0001", get("getPOSTrnno", q).trim());
		assertEquals("PS1 " + TODAY + "0002", get("getPOSTrnno", q).trim());
		assertEquals("2", one("select xnum from xtrn where xtrn='PS1'"));
		// The header gets the default customer CUS-000000, status Open and the business id.
		assertEquals("CUS-000000 Open 100010", one("select xcus||' '||xstatusord||' '||zid from opdoheader where xdornum=?", "PS1 " + TODAY + "0002"));
	}

	/** An item added twice to a sale: one line, its quantities added, shown with the totals. */
	@Test
	public void getPOSTrnnoAddsAnItemLine() throws Exception {
		// xtype insertopdodetail adds a line to sale POS-LINES instead of making a number.
		String[] q = {"xtype", "insertopdodetail", "xdornum", "POS-LINES", "xitem", "I001", "xqty", "2", "userid", "u1"};
		get("getPOSTrnno", q);
		// q[7] is the quantity value, so the second call sends 3 for the same item.
		q[7] = "3";
		String t = get("getPOSTrnno", q);
		// 2 + 3 is kept as one line of 5.
		assertEquals("5.00", one("select xqtyord from opdodetail where xdornum='POS-LINES' and xitem='I001'"));
		assertTrue(t, t.contains("<TR onclick=\"pickItem('I001',5.0,'Paracetamol')\">"));
		// Total 5 × 10 = 50.0 and VAT 5 × 1.5 = 7.5, carried in hidden fields.
		assertTrue(t, t.contains("id=\"xposamtval\" TYPE=Hidden SIZE=20 MAXLENGTH=50 VALUE=\"50.0\""));
		assertTrue(t, t.contains("id=\"xposvatamt\" TYPE=Hidden SIZE=20 MAXLENGTH=50 VALUE=\"7.5\""));
	}

	@Test
	public void insertOPdodetailMakesANumberAndItsHeader() throws Exception {
		String[] q = {"size", "4", "trntype", "Sales Number", "trn", "SO", "wh", "1", "userid", "u1"};
		// Same numbering form as getPOSTrnno: prefix, space, date, counter padded to 4.
		assertEquals("SO1 " + TODAY + "0001", get("insertOPdodetail", q).trim());
		assertEquals("SO1 " + TODAY + "0002", get("insertOPdodetail", q).trim());
		assertEquals("Cash Open", one("select xpaytype||' '||xstatusord from opdoheader where xdornum=?", "SO1 " + TODAY + "0002"));
	}

	/** The salesperson's customers, with & and " taken out of the names for the XML. */
	@Test
	public void getcustomerListsTheCustomersAsXml() throws Exception {
		String x = get("getcustomer");
		// & becomes "and" and each double quote a space, so the quoted Ltd leaves two spaces
		// before it and one after.
		assertTrue(x, x.contains("<customers><customer code=\"02-001\" name=\"Rahim and Sons  Ltd \"/><customer code=\"02-002\" name=\"Karim Stores\"/>"));
		assertFalse(x, x.contains("03-001"));
	}

	@Test
	public void getitemListsTheItemsAsXml() throws Exception {
		String x = get("getitem");
		// Price is printed with six decimals, VAT with two.
		assertTrue(x, x.contains("<item code=\"I001\" name=\"Paracetamol\" price=\"10.000000\" vat=\"1.50\"/>"));
		assertTrue(x, x.contains("<item code=\"I002\" name=\"Saline and Set\""));
	}

	@Test
	public void postOrderWritesTheOrderAndItsLines() throws Exception {
		String order = "<Order><customer>02-001</customer><salesId>PPO-0388</salesId><total count=\"2\"/>"
			+ "<item><code>I001</code><quantity>2</quantity></item><item><code>I002</code><quantity>1.5</quantity></item></Order>";
		assertEquals("true", ZabServer.login().post("postOrder", "final_order", order).trim());
		// COD1, the two-digit year, then counter 6 padded to six digits, since the counter was
		// seeded at 5.
		String num = "COD1" + TODAY.substring(2, 4) + "000006";
		// D1 is the warehouse on 02-001's customer row; the order text carries none.
		assertEquals("02-001 D1 PPO-0388 Open 100010", one("select xcus||' '||xwh||' '||xsp||' '||xstatusord||' '||zid from opordheader where xordernum=?", num));
		// Lines are numbered 1 and 2 in item order, quantities stored with two decimals.
		assertEquals("1 I001 2.00,2 I002 1.50", one("select string_agg(xrow||' '||xitem||' '||xqtyord, ',' order by xrow) from oporddetail where xordernum=?", num));
		assertEquals("6", one("select xnum from xtrn where xtrn='COD1'"));
	}

	@Test
	public void postOrderAnswersFalseForAnUnknownCustomer() throws Exception {
		String order = "<Order><customer>09-999</customer><salesId>PPO-0388</salesId><total count=\"1\"/><item><code>I001</code><quantity>1</quantity></item></Order>";
		// Only the start is checked, so text after false does not matter.
		assertTrue(ZabServer.login().post("postOrder", "final_order", order).startsWith("false"));
	}

	/** The point-of-sale page, reached as a *op screen, with its calls of the number, item and customer search. */
	@Test
	public void posPageRendersWithItsCalls() throws Exception {
		String p = ZabServer.login().post("login", "screen", "*opposscreen");
		assertTrue(p, p.contains("<INPUT class=p NAME=screen TYPE=hidden VALUE=\"*opposscreen\">"));
		assertTrue(p, p.contains("getpostrnno('xdornum','" + ZabServer.zid + "','" + ZabServer.EMAIL + "',"));
		assertTrue(p, p.contains("getkey(this,'" + ZabServer.EMAIL + "')"));
		// The customer search built into the page, whose arguments
		// getHelpListsTheMatchingRowsInOrder replays.
		assertTrue(p, p.contains("getHelppos('nolink','nolink',xcus,'xcus','cacus','xcus,xorg,xmadd,xsp','xcus','left(xcus,2)=quote02quote and xstatuscus=quoteOpenquote',100010,10,'xorg')"));
	}

	@Test
	public void mobileOrderPageRenders() throws Exception {
		String p = ZabServer.login().post("login", "screen", "*opmobileorder");
		assertTrue(p, p.contains("<input class=p name=screen type=hidden value=\"*opmobileorder\">"));
	}
}
