/*
 * Runs the student management jobs from their screens in a separate business made by OpBusiness,
 * whose own client and sql and val helpers are used throughout. The ? marks in its statements
 * stand for the business id, one per inserted row. up() seeds the grade bands that the exam test
 * converts marks with: A for 80 to 100 counts 4.0, B for 60 to 79.99 counts 3.0 and C for 40 to
 * 59.99 counts 2.0.
 */
package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The student jobs of sm run from their screens, in a business of their own. */
public class SmTest {
	/**
	 * Shared by both tests, so rows added by one stay visible to the other.
	 */
	static OpBusiness b;

	@BeforeClass
	public static void up() throws Exception {
		b = new OpBusiness("College");
		b.sql("insert into smgrade(zid,xletter,xgrade,xnumerallow,xnumeralupp) values(?,'A','4.0',80,100),(?,'B','3.0',60,79.99),(?,'C','2.0',40,59.99)");
	}

	@Test
	public void newStudentGetsIdCurriculumFeesAndUser() throws Exception {
		b.sql("insert into smdepartment(zid,xdepartment,xnum,xlength) values(?,'CSE',5,4)",
			"insert into smcurriculum(zid,xdegree,xdepartment,xrow,xcode,xclab,xslab,xlong,xcredit,xprereq,xsemester) values(?,'BSc','CSE',10,'CSE101','Yes','No','Programming',3,'','1'),"
				+ "(?,'BSc','CSE',20,'CSE102','No','No','Discrete Maths',2,'CSE101','2')",
			"insert into smfees(zid,xdegree,xdepartment,xrow,xitem,xtype,xamount,xletter,xsign,xlong) values(?,'BSc','CSE',1,'TUI','Tuition',5000,'',1,'Tuition Fee'),(?,'BSc','CSE',2,'WAV','Waiver',500,'',-1,'Waiver')");
		b.c.screen("smstudentsemester", "command", "Add", "xstudentid", "CSE2410005", "xsemester", "241");
		// With CSE2410005 the highest id in semester 241, the new student is expected to get
		// CSE2410006; CSE2510001 is in 251 and does not affect it.
		b.c.screen("smstudentsemester", "command", "Add", "xstudentid", "CSE2510001", "xsemester", "251");
		// the semester chosen on *sm; the page shown again without a choice keeps it
		b.c.screen("*sm", "semester", "241", "command", "Select");
		String page = b.c.screen("*sm");
		// The choice of 241 made above is kept for the next visit, so its option stays SELECTED.
		assertTrue(page, page.contains("<OPTION VALUE=\"241\" SELECTED>241</OPTION><OPTION VALUE=\"251\">251</OPTION>"));
		b.c.screen("smstudent", "command", "Add", "xname", "Student One", "xdegree", "BSc", "xdepartment", "CSE");
		// The department counter xnum goes from 5 to 6 when the student is added.
		assertEquals("CSE2410006 Student One 241|6", b.val("select xstudentid||' '||xname||' '||xsemester||'|'||(select xnum from smdepartment d where d.zid=s.zid) from smstudent s where zid=?"));
		// The curriculum is copied per student with xcoursecount No and credits shown with two
		// decimals; the empty prerequisite leaves a double space.
		assertEquals("10 CSE101 Yes No No Programming 3.00  1,20 CSE102 No No No Discrete Maths 2.00 CSE101 2", b.val("select string_agg(xrow||' '||xcode||' '||xclab||' '||xslab||' '||xcoursecount"
			+ "||' '||xlong||' '||xcredit||' '||xprereq||' '||xdesc,',' order by xrow) from smstudentcurriculum where zid=? and xstudentid='CSE2410006'"));
		// The fees are copied with their signs, 1 for the tuition fee and -1 for the waiver.
		assertEquals("1 TUI Tuition 5000.00 1,2 WAV Waiver 500.00 -1", b.val("select string_agg(xrow||' '||xitem||' '||xtype||' '||xamount||' '||xsign,',' order by xrow) from smstudentfees where zid=? and xstudentid='CSE2410006'"));
		// A user is made whose email and password are the student id, with role Student and active
		// flag 1.
		assertEquals("CSE2410006 Student 1", b.val("select xpassword||' '||xrole||' '||zactive from xusers where zid=? and zemail='CSE2410006'"));
	}

	@Test
	public void examResultsGiveGradesGpaAndCgpaPerStudent() throws Exception {
		b.sql("insert into smstudentcurriculum(zid,xstudentid,xrow,xcredit) values(?,'S1',10,3),(?,'S1',20,2),(?,'S2',10,3),(?,'S2',20,2)",
			"insert into smstudentsemester(zid,xstudentid,xsemester) values(?,'S1','1'),(?,'S2','1')", "insert into smstudent(zid,xstudentid) values(?,'S1'),(?,'S2')");
		b.c.screen("smstudentexams", "command", "Add", "xstudentid", "S1", "xsemester", "1", "xrow", "10", "xfinalmark", "85");
		b.c.screen("smstudentexams", "command", "Add", "xstudentid", "S1", "xsemester", "1", "xrow", "20", "xfinalmark", "65");
		b.c.screen("smstudentexams", "command", "Add", "xstudentid", "S2", "xsemester", "1", "xrow", "10", "xfinalmark", "45");
		// The marks 85, 65 and 45 map to A, B and C, and S2's row 20, which has no exam, keeps no
		// grade.
		assertEquals("S1 10 A,S1 20 B,S2 10 C,S2 20 ", b.val("select string_agg(xstudentid||' '||xrow||' '||coalesce(xfinalgrade,''),',' order by xstudentid,xrow) from smstudentcurriculum where zid=? and xstudentid in ('S1','S2')"));
		// GPA is weighted by credits over graded courses only: S1 gives (4.0×3 + 3.0×2) / 5 =
		// 3.60, and S2 gives 2.0×3 / 3 = 2.00. With a single semester, CGPA equals GPA.
		assertEquals("S1 3.60 3.60,S2 2.00 2.00", b.val("select string_agg(s.xstudentid||' '||m.xgpa||' '||s.xcgpa,',' order by s.xstudentid) from smstudent s, smstudentsemester m where s.zid=? and m.zid=s.zid and m.xstudentid=s.xstudentid"));
	}
}
