/*
 * Returns the HTML for a form that posts to the servlet URL held in zabinfo, carrying only a
 * hidden screen field set to "*opmobileorder". The static fields are created once at class load
 * and shared by every caller; specialPage reads none of them.
 */
package elrezo.zab;

import java.sql.Date;
import java.util.Hashtable;

public class zabMobileOrder {

    static final String SEPvalue = "\u00ff";
    static final char DQUOTE = '"';
    static String semester = "";
    static String semestername = "";
    static String studentid = "";
    public static String message = "";
    static int totalcount = 0;
    static String id = "";
    /**
     * Captured once when the class loads, not per request.
     */
    static Date schdate = new Date(System.currentTimeMillis());
    static String sql = "";
    static zabInfo smdata = new zabInfo();
    static zabInfo zabinfo = new zabInfo();
    static String[] result = null;
    static String[] datarow = null;
    static String[] sa = null;
    static double totalfees = 0;
    static double tutionfees = 0;
    static Hashtable totFees = new Hashtable();
    static double firstinst = 0, secinst = 0, thirdinst = 0;
    static String fname = "";
    static String mname = "";
    static String lname = "";
    static String department = "";
    static String cgpa = "";
    static String addsemester = "";

    /**
     * Builds the markup by string concatenation. The form's onsubmit calls a submitIt function
     * that the surrounding page has to define.
     */
    public static String specialPage(zabInfo zabinfo) {
        String result = "";
        String command = zabinfo.getParameter("command");
        if (command == null)
            command = "";
        result = result + "<form onsubmit=\"return submitIt(this)\" action=\"" + zabinfo.servlet +
                "\" method=post name=\"login\">\n";
        result = result + "<input class=p name=screen type=hidden value=\"*opmobileorder\">\n";
        result = result + "</form>";
        return result;
    }

}
