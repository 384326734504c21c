/*
 * Renders the semester picker for the student module's special page. A posted, non-empty semester
 * is stored in the session first. The form then lists each distinct xsemester that
 * smstudentsemester holds for the session's id, and marks the session's semester as selected.
 */
package elrezo.zab;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The student module's special page (login?screen=*sm): chooses the semester that sm's new-student
 * job reads from the session attribute "semester".
 */
public class SMScreens {

	public static String specialPage(zabInfo zabinfo) {
		String servlet = zabinfo.servlet;
		String id = (String) zabinfo.ses.getAttribute("id");
		String semester = zabinfo.getParameter("semester");
		if(semester != null && !semester.equals(""))
			zabinfo.ses.setAttribute("semester", semester);
		// Reading the value back from the session keeps the choice across requests that post no
		// semester. When none was ever set, "" + null gives the text null, so no option is
		// preselected.
		semester = "" + zabinfo.ses.getAttribute("semester");
		String s = "", error = "";
		s+= "<FORM ACTION=\""+servlet+"\" METHOD=POST>";
		s+= "<INPUT class=p name=screen type=hidden value=\"*sm\">";
		s+= zabConf.table;
		s+= "<TR><TD bgcolor=#cfb997 align=left><SPAN class=sheader>Semester</SPAN></TD></TR>";
		s+= "<TR><TD><SELECT class=textbox NAME=\"semester\">";
		PreparedStatement stmt = null;
		try {
			stmt = zabinfo.con.prepareStatement("select distinct xsemester from smstudentsemester where zid=? order by xsemester");
			stmt.setInt(1, zabTools.getInt(id));
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				String x = rs.getString("xsemester");
				s+= "<OPTION VALUE=\""+x+"\""+(x.equals(semester) ? " SELECTED" : "")+">"+x+"</OPTION>";
			}
		}
		catch (SQLException esql) {
			// A query failure still returns a whole form with an empty list. The message goes
			// after the table, inside the form.
			error = "<p>" + esql.getMessage() + "<br>";
		}
		finally {
			// Closing the statement also closes its ResultSet under JDBC. A failure to close is
			// ignored so that the page still renders.
			try {
				if(stmt != null) stmt.close();
			} catch (SQLException esql) {}
		}
		s+= "</SELECT> <INPUT class=button NAME=command TYPE=SUBMIT VALUE=\"Select\">";
		s+= "</TD></TR></TABLE>";
		s+= error + "</FORM>";
		return s;
	}
}
