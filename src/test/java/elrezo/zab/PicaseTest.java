/*
 * Builds a separate OpBusiness named Agency and seeds two people directly in piname, plus a third
 * through the piname Add screen. The tests then check the case-detail, property, person-search,
 * staff-search, health and mental screens against those rows. Every test shares the business b and
 * its client b.c, and several of them read the rows seeded in setup.
 */
package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.BeforeClass;
import org.junit.Test;

/** The case-record jobs of picase run from their screens, in a business of their own. */
public class PicaseTest {
	static OpBusiness b;

	@BeforeClass
	public static void up() throws Exception {
		b = new OpBusiness("Agency");
		// Each ? sits in the zid column. PI1 has every particular filled in and a 1980 birth date;
		// PI2 leaves its second alias, passport, identifying mark and remarks empty.
		b.sql("insert into piname(zid,xid,xname,xalias,xalias1,xmadd,xpadd,xbirthdate,xsex,xheight,xwtunit,xcomplexion,xpassport,xsid,xrem,xrem1,xqualification,xage,xoccupation,xnationality,xsoccupation)"
			+ " values(?,'PI1','Rahim','Ray','R','Dhaka','Comilla','1980-02-01','Male',170,70,'Fair','P123','Scar','Seen','Twice','BSc','44','Trader','Bangladeshi','Teacher'),"
			+ "(?,'PI2','Karim','Kay','','Sylhet','Sylhet','1990-05-05','Male',160,60,'Dark','','','','','HSC','34','Farmer','Indian','Nurse')");
		// PI3 gets only a name, so a case line copying it shows which particulars stay empty.
		b.c.screen("piname", "command", "Add", "xid", "PI3", "xname", "Nameless");
	}

	@Test
	public void caseLineTakesThePersonsParticulars() throws Exception {
		// The case line is given only the person id. The assertion shows that name, aliases,
		// addresses, birth date and the other particulars are copied from PI1's piname row, with
		// 170 and 70 stored to two decimals.
		b.c.screen("picasedetail", "command", "Add", "xcaseno", "CASE1", "xrow", "1", "xid", "PI1");
		assertEquals("Rahim Ray R Dhaka Comilla 1980-02-01 Male 170.00 70.00 Fair P123 Scar Seen Twice", b.val("select xname||' '||xalias||' '||xalias1||' '||xmadd||' '||xpadd||' '||xbirthdate||' '||xsex"
			+ "||' '||xheight||' '||xwtunit||' '||xcomplexion||' '||xpassport||' '||xsid||' '||xrem||' '||xrem1 from picasedetail where zid=? and xcaseno='CASE1'"));
		b.c.screen("picasedetail", "command", "Add", "xcaseno", "CASE1", "xrow", "2", "xid", "PI3");
		// PI3 has no alias, so the copied alias is empty and the joined text ends at the bar.
		assertEquals("Nameless|", b.val("select xname||'|'||xalias from picasedetail where zid=? and xcaseno='CASE1' and xrow=2"));
	}

	@Test
	public void propertyQuantityValueAndCount() throws Exception {
		b.sql("insert into piproperty(zid,xid,xrow,xunit,xlong1,xlong2,xqty,xamount) values(?,'PI1',1,'pcs','Arms','Pistol',2,5000),(?,'PI1',2,'pcs','Arms','Rifle',1,8000),(?,'PI2',1,'kg','Drugs','',3,300)");
		// Arms in pcs covers PI1's two lines, giving 2 + 1 = 3. PI2's Drugs line in kg is left
		// out.
		assertTrue(b.c.screen("piproperty", "command", "Quantity", "xlong1", "Arms", "xunit", "pcs").contains("T<ACRONYM>otal</ACRONYM> : 3.00  pcs"));
		// Value adds the amounts of both Arms lines: 5000 + 8000 = 13000.
		assertTrue(b.c.screen("piproperty", "command", "Value", "xlong1", "Arms").contains(": 13000.00 Taka"));
		// A category with no rows reports a plain 0.
		assertTrue(b.c.screen("piproperty", "command", "Value", "xlong1", "Boats").contains(": 0 Taka"));
		// Of the two Arms lines, only one has the sub-type Rifle.
		assertTrue(b.c.screen("piproperty", "command", "Count", "xlong1", "Arms", "xlong2", "Rifle").contains(": 1</font>"));
	}

	@Test
	public void countAndSearchPersons() throws Exception {
		// The age is the current year minus PI1's birth year, 1980, rather than the stored 44, so
		// one match is expected in any year.
		String age = "" + (LocalDate.now().getYear() - 1980);
		assertTrue(b.c.screen("piname", "command", "Count", "xqualification", "BSc", "xage", age).contains(": 1</font>"));
		// Field and partial-value pairs, read two at a time. Each value is part of PI1's entry but
		// appears nowhere in PI2's: BS against HSC, Tra against Farmer, Bangla against Indian,
		// Teach against Nurse.
		String[] by = { "xqualification", "BS", "xoccupation", "Tra", "xnationality", "Bangla", "xsoccupation", "Teach" };
		for (int i = 0; i < by.length; i += 2) {
			// Each search passes age 40 together with one other field, and must link to PI1 alone
			// and show its Comilla address.
			String s = b.c.screen("piname", "command", "Search", "xage", "40", by[i], by[i + 1]);
			assertTrue(s.contains("login?screen=piname&command=Show&xid=PI1") && s.contains("Comilla") && !s.contains("xid=PI2"));
		}
		// No seeded person has weight unit 90, so the empty-result message appears.
		assertTrue(b.c.screen("piname", "command", "Search", "xwtunit", "90").contains("*Cannot Find Any Match*"));
		assertTrue(b.c.screen("piname", "command", "Search").contains("Cannot Search With Blank Parameter"));
	}

	@Test
	public void staffSearch() throws Exception {
		b.c.screen("pdmst", "command", "Add", "xstaff", "PS1", "xname", "Officer One", "xrank", "Inspector", "xdivname", "North", "xsecname", "Sec A", "xdeptname", "CID", "xunitname", "U1", "xareaname", "Area 9");
		b.c.screen("pdmst", "command", "Add", "xstaff", "PS2", "xname", "Officer Two", "xrank", "Constable", "xdivname", "South");
		// PS1 is an Inspector and PS2 a Constable, so the partial rank Insp finds PS1 only, with
		// its Area 9 shown in the row.
		String s = b.c.screen("pipdsearch", "command", "Search", "xrank", "Insp");
		assertTrue(s.contains("login?screen=pdmst&command=Show&xstaff=PS1") && s.contains("Area 9") && !s.contains("PS2"));
	}

	@Test
	public void healthAndMentalCounts() throws Exception {
		// Both diabetes rows differ only in description. The second statement adds a single
		// depression row for PI1.
		b.sql("insert into pihealth(zid,xid,xtypeh,xdesc) values(?,'PI1','Diabetes','Type 2'),(?,'PI2','Diabetes','Type 1')", "insert into pimental(zid,xid,xtypem,xdesc) values(?,'PI1','Depression','mild')");
		// Adding Type 2 narrows the two diabetes rows to PI1's alone.
		assertTrue(b.c.screen("pihealth", "command", "Count", "xtypeh", "Diabetes", "xdesc", "Type 2").contains(": 1</font>"));
		assertTrue(b.c.screen("pimental", "command", "Count", "xtypem", "Depression").contains(": 1</font>"));
	}
}
