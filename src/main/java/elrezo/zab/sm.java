/*
 * Runs student-records actions triggered by form commands. getResult picks an action from the
 * first character of param and from further characters of the braced command: exam validation,
 * exploding the curriculum and fees for a student, or creating a student ID or a login user. The
 * explode and create-user actions build small scripts of "buffer", "set" and "insert" lines that
 * zabDisplay.process runs against the current form and fields. The exam and ID actions write with
 * direct SQL through zabinfo. setData, setForm and setField must be called first, because the
 * actions read zabinfo, form.objects or field.
 */
package elrezo.zab;

public class sm implements zabInterface{
	public zabInfo zabinfo = null;
	public zabFields field = null;
	public zabForm form = null;
	public String id = null;
	static final char DQUOTE = '"';
	/**
	 * result, datarow and sa are overwritten by every query, so a method cannot keep their
	 * contents across a call to another method here.
	 */
	String[] result = null;
	String[] datarow = null;

	String[] sa = null;
	String sql = "";

	/**
	 * This static lock is shared by all instances in the JVM, so createID's read, increment and
	 * write of smdepartment.xnum cannot interleave between two requests in this process.
	 */
	private static final Object ID_LOCK = new Object();

	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal, so ab'c becomes
	 * ab''c; null passes through as null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void setData(zabInfo zabinfo) {
		this.zabinfo = zabinfo;
		this.id = (String)zabinfo.ses.getAttribute("id");
	}

	@Override
	public void setForm(zabForm form) {
		this.form = form;

	}

	@Override
	public void setField(zabFields field) {
		this.field = field;
	}

	@Override
	public String getResult(String param) {

	 	Argument     a = new Argument    (param);
		Argument z = new Argument (param, '{', '}');

	     switch (a.c0) {
	          case 's': return smValidate (z.arg , z.command);
	          case 'e': return ExplodeCourse ();
	          case 'c': return create (z.command);
	        }
		return "";
	}

	//Parse user command & call an appropriate analysis methods.

	public String smValidate(String parameter, String command) {
		String s = "";
		// Index 10 of command decides the next step, and only 'a' leads on; a command shorter than
		// eleven characters throws StringIndexOutOfBoundsException.
		switch (command.charAt(10)) {
			case 'a': return smValidateAfter(parameter, command);
		}
		return s;
	}

	//Parse the command further & call an appropriate analysis method.

	public String smValidateAfter(String param, String command) {
		String s = "";
		// Index 15 selects the analysis: 'e' runs the after-exam update, and any other character
		// returns an empty string.
		switch (command.charAt(15)) {
			case 'e': return smValidateAfterExam(param);
		}
		return s;
	}

	public String create(String command){
		// Index 6 of the command picks 'i' for a new student ID or 'u' for a login user, and
		// anything else does nothing.
		switch (command.charAt(6)) {
		case 'i': return createID();
		case 'u': return createUser();
		}
		return "";
	}

	//get curriculum into student curriculum

	public String ExplodeCourse(){
		// The degree and department from the form select which curriculum rows are copied for the
		// student in xstudentid.
		String studentid=zabDisplay.getField("xstudentid", form.objects).value;
		String degree=zabDisplay.getField("xdegree", form.objects).value;
		String department=zabDisplay.getField("xdepartment", form.objects).value;

		sql="select xrow from smcurriculum where xdegree='" + escapeSql(degree) + "' and xdepartment='" + escapeSql(department) + "'";
		result = zabinfo.getSqlValues(sql);
		// Each xrow is read again in full, and datarow columns follow the select order, so
		// datarow[4] is xcode and datarow[6], the semester, is stored in xdesc.
		for(int i = 0; i <  result.length; i++){

			sql="select xclab,xslab,xlong,xcredit,xcode,xprereq,xsemester from smcurriculum where xrow=" + zabTools.getInt(result[i]) + " and xdegree='"
			+ escapeSql(degree) + "' and xdepartment='" + escapeSql(department) + "'";
			datarow = zabinfo.getSqlRow(sql);
			// The thirteen script lines open a buffer on smstudentcurriculum, set its fields, then
			// insert. xcoursecount always starts as "No" and zauserid is the session email. String
			// values are wrapped in DQUOTE while numbers are not.
			sa =new String[13];
			sa[0]="buffer smstudentcurriculum";
			sa[1]="set smstudentcurriculum.xstudentid="+DQUOTE+studentid+DQUOTE;
			sa[2]="set smstudentcurriculum.xrow="+zabTools.getInt(result[i]);
			sa[3]="set smstudentcurriculum.xcode="+DQUOTE+datarow[4]+DQUOTE;
			sa[4]="set smstudentcurriculum.xclab="+DQUOTE+datarow[0]+DQUOTE;
			sa[5]="set smstudentcurriculum.xslab="+DQUOTE+datarow[1]+DQUOTE;
			sa[6]="set smstudentcurriculum.xcoursecount="+DQUOTE+"No"+DQUOTE;
			sa[7]="set smstudentcurriculum.xlong="+DQUOTE+datarow[2]+DQUOTE;
			sa[8]="set smstudentcurriculum.xcredit="+zabTools.getDouble(datarow[3]);
			sa[9]="set smstudentcurriculum.xprereq="+DQUOTE+datarow[5]+DQUOTE;
			sa[10]="set smstudentcurriculum.zauserid="+DQUOTE+zabinfo.ses.getAttribute("email")+DQUOTE;
			sa[11]="set smstudentcurriculum.xdesc="+DQUOTE+datarow[6]+DQUOTE;
			sa[12]="insert smstudentcurriculum";
			zabDisplay.process(sa, field, zabinfo, form);

		}

		// Fees are copied after all courses, for the same student, degree and department.
		ExplodeFees(studentid,degree,department);

		return "";
	}

	//get fees into student fees

	public void ExplodeFees(String studentid, String degree, String department){

		sql="select xrow from smfees where xdegree='" + escapeSql(degree)  + "' and xdepartment='" + escapeSql(department) + "'";
		result = zabinfo.getSqlValues(sql);
		for(int i = 0; i <  result.length; i++){

			sql = "select xitem,xtype,xamount,xletter,xsign,xlong from smfees where xdegree='" + escapeSql(degree) + "' and xdepartment='" + escapeSql(department)
			+ "' and xrow=" + zabTools.getInt(result[i]);
			datarow = zabinfo.getSqlRow(sql);
			// This is the same buffer-set-insert script for smstudentfees, with xamount converted
			// through getDouble and xsign through getInt.
			sa =new String[11];
			sa[0]="buffer smstudentfees";
			sa[1]="set smstudentfees.xstudentid="+DQUOTE+studentid+DQUOTE;
			sa[2]="set smstudentfees.xrow="+zabTools.getInt(result[i]);
			sa[3]="set smstudentfees.xitem="+DQUOTE+datarow[0]+DQUOTE;
			sa[4]="set smstudentfees.xtype="+DQUOTE+datarow[1]+DQUOTE;
			sa[5]="set smstudentfees.xamount="+zabTools.getDouble(datarow[2]);
			sa[6]="set smstudentfees.xletter="+DQUOTE+datarow[3]+DQUOTE;
			sa[7]="set smstudentfees.xsign="+zabTools.getInt(datarow[4]);
			sa[8]="set smstudentfees.zauserid="+DQUOTE+zabinfo.ses.getAttribute("email")+DQUOTE;
			sa[9]="set smstudentfees.xlong="+DQUOTE+datarow[5]+DQUOTE;
			sa[10]="insert smstudentfees";
			zabDisplay.process(sa, field, zabinfo, form);

		}

	}

	//Update CGPA, GPA & final grade after the data are updated in exam results tab.

	public String smValidateAfterExam(String param){
		// param names four zabinfo values: the student ID, the semester, an item that is read but
		// not kept, and the curriculum row.
		sa = zabTools.parse(param,",");
		String studentid = zabinfo.get(sa[0]);
		String semester = zabinfo.get(sa[1]);
		zabinfo.get(sa[2]);
		String letter="" ;
		int row=zabTools.getInt(zabinfo.get(sa[3]));

		// The final mark is the sum of xfinalmark over every exam entry for this student and row.
		double finalmark=zabTools.getDouble(zabinfo.getSummaryValue("smstudentexams", "xfinalmark", "xstudentid = '" + escapeSql(studentid) + "' and xrow=" + row, "sum").toString());
		double lower=0.0;
		double upper=0.0;
		double gpa = 0.0;
		double credit = 0.0;
		String sql = "";
		String s = "";

		sql="select xletter from smgrade";
		result = zabinfo.getSqlValues(sql);
		// The first smgrade band whose lower and upper bounds both include the mark, edges
		// inclusive, sets xfinalgrade on the curriculum row and ends the search. For example, a
		// mark of 85 in a band of 80 to 100 gives that band's letter. With no matching band the
		// grade stays as it was.
		for(int i=0;i<result.length;i++){
			sql="select xgrade,xnumerallow,xnumeralupp from smgrade where xletter='" + escapeSql(result[i]) + "'";
			datarow = zabinfo.getSqlRow(sql);
			lower = zabTools.getDouble(datarow[1]);
			upper = zabTools.getDouble(datarow[2]);
			if (finalmark >= lower && finalmark <= upper){

				sql="update smstudentcurriculum set xfinalgrade='" + escapeSql(result[i]) + "' where xstudentid='" + escapeSql(studentid)+"'";
				sql = sql + " and xrow="+row;
				zabinfo.executeSql(sql);
				break;
			}

		}

		// Every course row with exam entries in this semester counts toward the GPA, and lower is
		// reused here as the running total of credits.
		sql="select distinct xrow from smstudentexams where xsemester='" + escapeSql(semester) + "' and xstudentid='" + escapeSql(studentid) + "'";
		result = zabinfo.getSqlValues(sql);
		lower=0;

		for(int i=0; i<result.length;i++){

			// Two lookups turn the row's letter grade into its numeric xgrade, which is then
			// weighted by the row's credit.
			letter = "" + zabinfo.getLookupValue("smstudentcurriculum.xfinalgrade" + "(xrow = " + zabTools.getInt(result[i]) + " and xstudentid='" + escapeSql(studentid) + "')");
			letter = "" + zabinfo.getLookupValue("smgrade.xgrade" + "(xletter = '" + letter + "')");
			credit = zabTools.getDouble("" + zabinfo.getLookupValue("smstudentcurriculum.xcredit" + "(xrow = " + zabTools.getInt(result[i]) + " and xstudentid='" + escapeSql(studentid) + "')"));
			gpa = gpa + (credit * zabTools.getDouble(letter));
			lower = lower +credit;
		}

		// This gives a credit-weighted average: 3 credits at 4.0 and 2 credits at 3.0 give (12 +
		// 6) / 5 = 3.6. With no exam rows this is 0.0 / 0.0, which is NaN in Java.
		gpa = gpa / lower;

		sql = "update smstudentsemester set xgpa=" + gpa + " where xstudentid='"+ escapeSql(studentid) + "' and xsemester='"+ escapeSql(semester) + "'";
		zabinfo.executeSql(sql);

		sql = "select count(distinct xsemester) from smstudentsemester where xstudentid='" + escapeSql(studentid) + "'";
		result = zabinfo.getSqlValues(sql);

		// The CGPA is the sum of xgpa over the student's semester rows divided by the count of
		// distinct semesters, so 3.6 and 3.2 over two semesters give 3.4.
		gpa = zabTools.getDouble(zabinfo.getSummaryValue("smstudentsemester", "xgpa", "xstudentid = '" + escapeSql(studentid) + "'", "sum").toString());
		gpa = gpa / zabTools.getDouble(result[0]);

		sql = "update smstudent set xcgpa=" + gpa + " where xstudentid='"+ escapeSql(studentid) + "'";
		zabinfo.executeSql(sql);
		return "";

	}

	//Create student ID.

	public String createID(){
		String sql = "";
		String degree=zabDisplay.getField("xdegree", form.objects).value;
		String department=zabDisplay.getField("xdepartment", form.objects).value;

		// The counter is read, incremented and written back inside the lock, so concurrent
		// requests in this JVM get different numbers.
		synchronized (ID_LOCK) {
		sql="select xnum,xlength from smdepartment where xdepartment='" + escapeSql(department) + "'";
		result = zabinfo.getSqlRow(sql);
		int lastnum=zabTools.getInt(result[0]);
		lastnum++;

		String semester=""+zabinfo.ses.getAttribute("semester");
		// The ID is the department, then the session semester, then the new number left-padded
		// with '0' to xlength characters. Department CSE, semester 241, xnum 41 and xlength 4 give
		// CSE2410042.
		String studentid = department + semester + zabTools.padL(""+lastnum,zabTools.getInt(result[1]),'0');

		// The new ID and semester go into the form's fields, and the counter update below marks
		// the number as used.
		zabinfo.setFieldValue("xstudentid", studentid, form.objects);
		zabinfo.setFieldValue("xsemester", semester, form.objects);

		sql="update smdepartment set xnum="+lastnum+" where xdepartment='"+escapeSql(department)+"'";
		zabinfo.executeSql(sql);
		}

		return "";

	}

	public String createUser(){
		String studentid=zabDisplay.getField("xstudentid", form.objects).value;

		// The login name and the initial password are both the student ID. The account is active,
		// has the Student role and an empty xaccess, and shows dates as day-month-year separated
		// by "-".
		sa =new String[10];
		sa[0]="buffer xusers";
		sa[1]="set xusers.zemail="+DQUOTE+studentid+DQUOTE;
		sa[2]="set xusers.xpassword="+DQUOTE+studentid+DQUOTE;
		sa[3]="set xusers.xaccess="+DQUOTE+""+DQUOTE;
		sa[4]="set xusers.xdformat="+DQUOTE+"Day-Month-Year"+DQUOTE;
		sa[5]="set xusers.xdsep="+DQUOTE+"-"+DQUOTE;
		sa[6]="set xusers.zactive="+DQUOTE+"1"+DQUOTE;
		sa[7]="set xusers.zauserid="+DQUOTE+zabinfo.ses.getAttribute("email")+DQUOTE;
		sa[8]="set xusers.xrole="+DQUOTE+"Student"+DQUOTE;
		sa[9]="insert xusers";
		zabDisplay.process(sa, field, zabinfo, form);

		return "";
	}
}
