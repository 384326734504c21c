/*
 * Builds the HTML for a set of custom screens, chosen by screen name, and for the lab result
 * editor also writes back the results a user posts. specialPage first checks the request's
 * command. "Save" reads the numbered result fields, updates each matching lab task, re-renders the
 * editor and returns. Any other command, or none, falls through to a chain of screen-name checks:
 * the first match builds and returns its page, and an unmatched name yields an empty string. The
 * editor numbers its textareas result1, result2 and so on in query order, and Save reads them back
 * by the same numbering from the same query, so both must select the same task ids in the same
 * order.
 */
package elrezo.zab;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Random;

/**
 * Everything except the form field and setForm is static, so specialPage is called on the class
 * and needs no instance.
 */
public class zabCustomScreen {

    /**
     * Concatenated around attribute values in the abnormal-flag checkbox markup, which avoids
     * writing escaped quotes inside the long Java strings there.
     */
    final static char DQUOTE = '\"';
    final static String SEPvalue = "\u00ff";
    static String semester = "";
    static String semestername = "";
    static String studentid = "";
    public static String message = "";
    static int totalcount = 0;
    static String id = "";
    /**
     * Set once when the class loads, to the load time as a java.sql.Date; nothing in this class
     * refreshes it per request.
     */
    static Date schdate= new java.sql.Date(System.currentTimeMillis());
    static String sql="";
    static String sql2="";
    static String sql3="";
    static String sql4="";
    static String sql5="";
    static zabInfo smdata = new zabInfo();
    static String[] result = null;
    static String[] datarow = null;
    static String[] sa = null;
    static double totalfees = 0.0;
    static double tutionfees = 0.0;
    static double firstinst = 0.0;
    static double secinst = 0.0;
    static double thirdinst = 0.0;

    /**
     * Set through setForm; the static specialPage never reads it.
     */
    public zabForm form = null;
    static String check = "1";
    static String fname = "";
    static String mname = "";
    static String lname = "";
    static String department = "";
    static String cgpa = "";
    static String addsemester = "";

    static int records2 = 0;
    static Connection con = null;
    static Statement stmt = null;

    public void setForm(zabForm f) {
        this.form = f;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    static String sqlQuote(String value) {
        // A null value becomes the bare text null, so inside quotes it reads 'null'. The lab
        // queries compare against 'null' to tell that the date-mode parameter was not posted at
        // all.
        return value == null ? "null" : value.replace("'", "''");
    }

    // Builds the HTML of the custom screens; the "Save" command first stores the entered lab results
    public static String specialPage(zabInfo zabinfo, String screenName) {
        // These locals shadow the static fields of the same names, so each call works on its own
        // id, result and query strings rather than on state shared across requests.
        String[] result = null;
        String s = "";
        // The session attribute "id" is used as the zid filter in the lab, appointment and
        // radiology queries below; it is concatenated without sqlQuote.
        String id = (String) zabinfo.ses.getAttribute("id");
        String sql = "", sql2 = "", sql3 = "", sql4 = "", sql5 = "";
        Connection con = null;
        Statement stmt = null;
        // A fresh pool object is made on every call, but only the Save branch initializes it and
        // takes a connection from it.
        JDBCpool pool = null;
        pool = new JDBCpool();
        // Only the exact text "Save" takes the write path. A null or other command leaves s empty
        // and drops through to the screen-name dispatch below.
        String command = zabinfo.getParameter("command");
        if (command == null) {
            s += "";

        } else if (command.equals("Save") ) {
            // The clock is read once, so every task updated by one Save gets the same xresulttime
            // text, formatted as hours, minutes and seconds, for example 14:05:09.
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH:mm:ss");
            LocalTime localTime = LocalTime.now();

            String[] xpatient1 = null;
            int records3 = 0;
            int records2 = 0;

            // These values come back from the editor form rendered below or by the mmlabupdate
            // screen. There they sit in readonly inputs, a one-option select and the hidden
            // xselectdate0 field.
            String xpatient = zabinfo.getParameter("xpatient");

            String xcatitem = zabinfo.req.getParameter("xcatitem");
            String xfdate = zabinfo.req.getParameter("xfdate");
            String xtdate = zabinfo.req.getParameter("xtdate");
            // Concatenating with "" turns a missing email attribute into the text "null" instead
            // of a null reference. That text is then written into xresultid.
            String email = zabinfo.ses.getAttribute("email") + "";
            String xselectdate0 = zabinfo.getParameter("xselectdate0");
            // The date filter depends on xselectdate0. If it was not posted, sqlQuote gives null,
            // 'null'='null' holds and every task for the patient and category matches. If it is
            // "0", only tasks received between xfdate and xtdate match. Any other value matches no
            // row.
            sql = "select xlabtaskid from mmlabtaseditkview where zid = '"+id+"' and xpatient='"+sqlQuote(xpatient)+"' and xcatitem = '"+sqlQuote(xcatitem)+"'"+
            " and ((cast(xreceivedatetime as date) between '"+sqlQuote(xfdate)+"' and '"+sqlQuote(xtdate)+"' and '"+sqlQuote(xselectdate0)+"'='0') or "+"'"+sqlQuote(xselectdate0)+"'='null') ";
            result = zabinfo.getSqlValues(sql);

                // Header data for the page: name and sex from the patient view, age from the lab
                // task row getSqlRow returns, and the episode type of the patient's Open episode,
                // if there is one.
                sql3 = "select xname,xsex from mmpatientview where xpatient='" + sqlQuote(xpatient) + "'";
                xpatient1 = zabinfo.getSqlRow(sql3);
                sql4 = "select xage,xepisodetype from mmlabtask where xpatient='" + sqlQuote(xpatient) + "'";
                String[] xpatient2 = zabinfo.getSqlRow(sql4);
                sql5 = "select coalesce(xepisodetype,'') as xepisodetype from mmpatientepisode where zid='"+id+"' and xpatient='"+sqlQuote(xpatient)+"'"+
                    " and xstatus='Open'";
                String[] xepisodetype = zabinfo.getSqlValues(sql5);

            try {
                // A pool of size one; if initialization throws, the call returns an empty page
                // before any result is written.
                pool.initializePool(1);
            } catch (Exception poole) {
                return "";
            }
            try {
                con = pool.getConnection();
            } catch (Exception q) {
            }
            try {
                // The statement and pooled connection opened here are released on every exit from
                // this try. The updates themselves go through zabinfo.executeSql.
                stmt = con.createStatement();
                // With no matching task ids there is nothing to save, but the page below is still
                // rendered with its not-found message.
                if(result == null)
                {
                    s += "";
                }else
                {
                // records2 runs 1, 2, 3 in step with j, so result[0] pairs with the field result1,
                // result[1] with result2, and so on. This matches the order in which records3
                // numbered the textareas when the page was built from the same query.
                for (int j = 0; j < result.length; j++) {
                    records2++;
                    String xresult = zabinfo.req.getParameter("result"+records2);
                        // Each resultN field for N up to the row count must be posted. An empty
                        // one leaves that task untouched rather than clearing its stored result.
                        if(xresult.equals(""))
                        {
                            s += "";

                        }else
                        {
                        // Marks both the lab and sample status as Resulted and stamps the result
                        // date with the database's getdate(), the saving user's email and the
                        // shared time text. Only the task whose id came from the matching query
                        // row is updated.
                        sql = "update mmlabtask set xresult='"+sqlQuote(xresult)+"',xstatuslab='Resulted',xstatussample='Resulted',xresultdate=getdate(),"+
                        "xresultid='"+email+"',xresulttime='"+dtf.format(localTime)+"' where xlabtaskid='"+result[j]+"'";
                        zabinfo.executeSql(sql);
                        }
                }
                }
                // Normal-path cleanup: close the statement, then hand the connection back to the
                // pool.
                try{
                    if ( stmt != null) stmt.close();
                    if (con != null) pool.releaseConnection(con);
                }catch( SQLException q){}
            } catch (SQLException esql)
            {
                try{
                    // Clearing result here has no lasting effect on the page, because the ids are
                    // fetched again right after this block.
                    result = null;
                    if ( stmt != null) stmt.close();
                    if (con != null) pool.releaseConnection(con);
                }catch( SQLException q){}
            } catch (Throwable t)
            {
                try{
                    if ( stmt != null) stmt.close();
                    if (con != null) pool.releaseConnection(con);
                }catch( SQLException q){}
                // The connection is released before rethrowing, so a failure still returns it to
                // the pool and then propagates to the caller.
                throw t;
            }


            // The same query as before the updates, run again for the page. The per-row detail
            // query below then reloads each task, so the textareas show the values just saved.
            sql = "select xlabtaskid from mmlabtaseditkview where zid = '"+id+"' and xpatient='"+sqlQuote(xpatient)+"' and xcatitem = '"+sqlQuote(xcatitem)+"'"+
                    " and ((cast(xreceivedatetime as date) between '"+sqlQuote(xfdate)+"' and '"+sqlQuote(xtdate)+"' and '"+sqlQuote(xselectdate0)+"'='0') or "+"'"+sqlQuote(xselectdate0)+"'='null')";
            result = zabinfo.getSqlValues(sql);

                // The same style block as the mmlabupdate screen. It styles the table with id
                // lab-result and the orange input-field class used in the header strip.
                s += "<style>\r\n" +
"#lab-result {\r\n" +
"  font-family: Arial, Helvetica, sans-serif;\r\n" +
"  border-collapse: collapse;\r\n" +
"  width: 100%;\r\n" +
"}\r\n" +
"\r\n" +
"#lab-result td, #customers th {\r\n" +
"  border: 1px solid #ddd;\r\n" +
"  padding: 8px;\r\n" +
"}\r\n" +
"\r\n" +
"#lab-result tr:nth-child(even){background-color: #f2f2f2;}\r\n" +
"\r\n" +
"#lab-result tr:hover {background-color: #ddd;}\r\n" +
"\r\n" +
"#lab-result th {\r\n" +
"  padding-top: 12px;\r\n" +
"  padding-bottom: 12px;\r\n" +
"  text-align: left;\r\n" +
"  background-color: #FD5A22;\r\n" +
"  color: white;\r\n" +
"}" +
".input-field {"+
"\t\tbackground: #fd5a22;\r\n" +
"     border: none;\r\n" +
"     color: #ffff;" +
"}"+
"</style>";
                // The Back link returns to the result list with patient, category and both dates
                // HTML-escaped; xselectdate0 is not carried over.
                s += "<a class=\"btn btn-primary\" type=\"button\" href=\"login?screen=mmlabresultdatatable&command=Show&xpatient="+getHelp.escHtml(xpatient)+"&xcatitem="+getHelp.escHtml(xcatitem)+"&xfdate="+getHelp.escHtml(xfdate)+"&xtdate="+getHelp.escHtml(xtdate)+"\""+
                " style=\"text-decoration: none;position: fixed;left: 100px;top: 100px;\" onclick=\"myFunction()\">Back</a>";
                s += "<div class=\"container-fluid\" style=\"margin-top: 5%;\">";
                s += "<FORM autocomplete=\"off\" onSubmit=\"return submitIt(this)\" ACTION=\"" + zabinfo.servlet + "\" METHOD=POST name=\"login\" style=\"font-size: 13px;\">";
                // The hidden screen value routes the next POST back to the lab result update
                // screen, and the submit button below supplies command=Save, so a resubmit lands
                // in this branch again.
                s += "<INPUT class=p NAME=screen TYPE=hidden VALUE=\"*zabscreenlabresultupdate\">";
                // Carrying the date mode in a hidden field makes the next Save run the same id
                // query and see the same rows in the same order as this page.
                s += "<INPUT class=p NAME=xselectdate0 TYPE=hidden VALUE=\""+getHelp.escHtml(xselectdate0)+"\">";

                s += "<div class=\"container\" style=\"background: #fd5a22;padding: 20px;color: #ffff;border-radius: 60px 5px 60px 5px;margin-bottom: 1%;\">";
                s += "<label class=\"font-weight-bold ml-5\">Patient ID :</label> <input class=\"input-field\" name=xpatient value=\""+getHelp.escHtml(xpatient)+"\" readonly style=\"width: 80px;\">";
                // xpatient1 holds name at index 0 (escaped) and sex at index 1; xpatient2[0] is
                // the age from the lab task row.
                s += "<label class=\"font-weight-bold ml-5\">Name :</label> <label>"+getHelp.escHtml(xpatient1[0])+"</label>";
                s += "<label class=\"font-weight-bold ml-5\">Age :</label> <label>"+xpatient2[0]+"</label>";
                s += "<label class=\"font-weight-bold ml-5\">Gender :</label> <label>"+xpatient1[1]+"</label>";

                s += "<label class=\"font-weight-bold ml-5\">Service Place :</label> <label>";
                // When the Open-episode lookup gives null, the service place falls back to OPD;
                // otherwise the first open episode's type is shown.
                if (xepisodetype==null)
                {
                s += "OPD";
                }
                else{
                s += xepisodetype[0];
                }
                s += "</label><br>";

                s += "<label class=\"ml-5\">Lab Test Category</label>";
                // A select with a single option, so the posted xcatitem is always the category
                // currently shown.
                s += "<select class=\"form-select input-field font-weight-bold\" id=\"xcatitem\" name=\"xcatitem\" readonly style=\"margin-left: 10px;width: 20%;\">\r\n";
                s += "<option class=\"input-field font-weight-bold\" id=\"xcatitem\" name=\"xcatitem\"  value='" + getHelp.escHtml(xcatitem) + "'>" + getHelp.escHtml(xcatitem) + "</option>\r\n";
                s += "</select>";


                s += "<label class=\"font-weight-bold ml-5\">From Date: </label> <input class=\"input-field \" name=xfdate value=\""+getHelp.escHtml(xfdate)+"\" readonly style=\"width: 80px;\">";
                s += "<label class=\"font-weight-bold ml-5\">To Date: </label> <input class=\"input-field\" name=xtdate value=\""+getHelp.escHtml(xtdate)+"\" readonly>";

                s += "</div>";


                // A null id list shows a message in place of the table; the closing table tag and
                // Save button are still appended after it.
                if (result != null)
                {
                    s += "<table id=\"lab-result\">";

                    s += "<thead>";
                    s += "<tr>";
                    s += "<th >Task ID</th>";
                    s += "<th >Sample ID</th>";
                    s += "<th >Specimen</th>";
                    s += "<th >Category</th>";
                    s += "<th >Test</th>";
                    s += "<th >Item Name</th>";
                    s += "<th >Result</th>";
                    s += "<th >Abnormal</th>";
                    s += "<th style=\" text-align: center;\">UOM</th>";
                    s += "<th >Ref Value:</th>";
                    s += "<th >Collection DateTime</th>";
                    s += "<th >Received Date Time</th>";
                    s += "</tr>";
                    s += "</thead>";

                    // One detail query per task id; records3 restarts at 1 for this page and
                    // numbers the rows in result order.
                    for (int i = 0; i < result.length; i++) {
                        records3++;
                        String[] datarow = null;
                        sql = "select xlabtaskid,xsampleid,xspecimen,xcatitem,xdesc,xalias,xresult,xabnormal,xunitsel,xrefval,xcolldatetime,xreceivedatetime,xstatuslab\r\n" +
                        " from mmlabtaseditkview where zid='"+id+"' and xlabtaskid='" + result[i]+ "'";
                        datarow = zabinfo.getSqlRow(sql);

                        s += "<tr style='border-bottom: 1px solid #dddddd;'>";
                        s += "<TD>" + datarow[0] + "</TD>";
                        s += "<TD>" + datarow[1] + "</TD>";
                        s += "<TD>" + datarow[2] + "</TD>";
                        s += "<TD>" + datarow[3] + "</TD>";
                        s += "<TD>" + datarow[4] + "</TD>";
                        s += "<TD>" + datarow[5] + "</TD>";
                        // The textarea for the third row gets id 3 and name result3, which is the
                        // name the Save loop reads for result[2]. Its initial text is the stored
                        // xresult.
                        s += "<TD><textarea id=" + records3 + " name=result" + records3 + " >" + datarow[6] + "</textarea></TD>";

                        // A stored xabnormal of "1" renders the checkbox checked; any other value
                        // renders it unchecked. Both pass clickedcheck the row's element id, the
                        // current flag value, the table mmlabtask, the key column xlabtaskid and
                        // the cell id "xabnormal;" plus the task id.
                        if (datarow[7].equals("1")) {
                        s += "<td id=" + DQUOTE + "xabnormal;" + datarow[0] + DQUOTE + " class=" + DQUOTE + "xadnormaldtcheckbox" + DQUOTE + " name=" + DQUOTE + "xadnormalresltd" + DQUOTE + ">" +
                        "<input id=" + DQUOTE + "xadnormalresltd" + records3 + DQUOTE + " onclick=" + DQUOTE + "clickedcheck('xadnormalresltd" + records3 + "'," + "'" + datarow[7] + "'" + ",'','labuser@mail.example','',400010,'mmlabtask','xlabtaskid','xabnormal;" + datarow[0] + "'" +
                        ",'checkbox')" + DQUOTE + " class=" + DQUOTE + "dtcheckbox" + DQUOTE + " name=" + DQUOTE + "xabnormal" + records3 + DQUOTE + " checked=" + DQUOTE + DQUOTE + " type=" + DQUOTE + "checkbox" + DQUOTE + "></td>";
                        } else {
                        s += "<td id=" + DQUOTE + "xabnormal;" + datarow[0] + DQUOTE + " class=" + DQUOTE + "xadnormaldtcheckbox" + DQUOTE + " name=" + DQUOTE + "xadnormalresltd" + DQUOTE + ">" +
                        "<input id=" + DQUOTE + "xadnormalresltd" + records3 + DQUOTE + " onclick=" + DQUOTE + "clickedcheck('xadnormalresltd" + records3 + "'," + "'" + datarow[7] + "'" + ",'','labuser@mail.example','',400010,'mmlabtask','xlabtaskid','xabnormal;" + datarow[0] + "'" +
                        ",'checkbox')" + DQUOTE + " class=" + DQUOTE + "dtcheckbox" + DQUOTE + " name=" + DQUOTE + "xabnormal" + records3 + DQUOTE + " type=" + DQUOTE + "checkbox" + DQUOTE + "></td>";
                        }

                        // Columns 8 to 11 are unit, reference value, collection time and received
                        // time, shown without escaping.
                        s += "<TD>" + datarow[8] + "</TD>";
                        s += "<TD>" + datarow[9] + "</TD>";
                        s += "<TD>" + datarow[10] + "</TD>";
                        s += "<TD>" + datarow[11] + "</TD>";

                        s += "</tr>";
                    }

                }
                else
                {
                    s += "<h2 style=\"color: green;font-size: 30px;\">Please Select Another Patient ID or Catagory or From Date or To Date Properly</h2>";

                }
                s += "</TABLE>\n<br><br>";
                // The submit button is named command with value Save, which is what sends the next
                // request into the write branch at the top.
                s += "<INPUT id=\"save\"  class=\"btn btn-success\" style=\"position: fixed;top: 100px;right: 100px;\" NAME=\"command\" TYPE=SUBMIT VALUE=\"Save\" > ";

                s += "</FORM></div></div>";
                return s;

        } else {

            s+= "";

        }


        // The session id is re-read at each screen group; the value is the same attribute as at
        // the top of the method.
        id = (String) zabinfo.ses.getAttribute("id");
        // A color input plus a changeColor function that copies the chosen color into the
        // background of the element with id container.
        if (screenName.equals("colorpicker")) {

                s+= "<div class='container' id ='container' >";
            s+= "<div align=center >";
            s+= "<label for='zcolorpicker' class='form-label'>Color picker</label>";
            s+= "<input type='color' class='form-control form-control-color' id='zcolorpicker'  title='Choose your color'>";

            s+= "</div>";
            s+= "<script>";
            s+= "function changeColor() { document.getElementById('container').style.backgroundColor = document.getElementById('zcolorpicker').value;} ";
            s+= "</script>";
            s+= "</div>";

            return s;

        }
        id = (String) zabinfo.ses.getAttribute("id");
        String email2 = (String) zabinfo.ses.getAttribute("email");
        // Looks up the user's position in xusers by session email; appending "" turns a null
        // lookup into the text "null". This runs for every screen that reaches this point, not
        // only those that use it.
        String position = zabinfo.getLookupValue("xusers.xposition(zemail = '" + sqlQuote(email2) + "')") + "";


        // Every request that reaches this point writes the session id and email to standard
        // output.
        System.out.println(id);
        System.out.println(email2);


        // OTP screen: stores a new code for the user and shows the masked mobile number
        if (screenName.equals("otpscreen")) {

            // The mobile number is taken from the pdmst row whose xposition equals the user's
            // position. result[0] is used below, so at least one row is expected.
            sql = "select xmobile from pdmst where xposition='"+ position +"'";
            result = zabinfo.getSqlValues(sql);

            // nextInt(9999) yields 0 through 9998, so the code has at most four digits.
            Random random = new SecureRandom();
            int otp  = random.nextInt(9999);


            // The code is stored as plain decimal text with no zero padding, so a draw of 42 is
            // saved as '42', not '0042'.
            sql2 = "update xusers set xotp='"+ otp +"' where zemail='"+ sqlQuote(email2) +"'";
            zabinfo.executeSql(sql2);
            // The number used for this code is kept in the session for later steps of the login
            // flow.
            zabinfo.ses.setAttribute("otpmobile", result[0]);


            s+= "    <style>\r\n" +
                    "        #submit-btn {\r\n" +
                    "            border-radius: 20px;\r\n" +
                    "            margin-top: 5px;\r\n" +
                    "            font-size: 12px;\r\n" +
                    "            background-color: #FE5722;\r\n" +
                    "            border: 1px solid #FE5722;\r\n" +
                    "            padding: 7px 40px;\r\n" +
                    "        }\r\n" +
                    "\r\n" +
                    "        #resend-btn {\r\n" +
                    "            border-radius: 20px;\r\n" +
                    "            margin-top: 5px;\r\n" +
                    "            font-size: 12px;\r\n" +
                    "            background-color: orange;\r\n" +
                    "            border: 1px solid orange;\r\n" +
                    "            padding: 7px 40px;\r\n" +
                    "        }\r\n" +
                    "        #otp-center{\r\n" +
                    "            padding: 20%;\r\n" +
                    "        }\r\n" +
                    "        #otp-field{\r\n" +
                    "            width: 200px;\r\n" +
                    "        }\r\n" +
                    "    </style>";
            // The form posts to login with screen *login. The masked line shows +88, nine
            // asterisks and the last two characters of the mobile, so a number ending in 78
            // appears as +88*********78. On load the page calls otpfunction from the included
            // script.
            s+= "<form onsubmit=\"return submitIt(this)\" action=\"login\" method=\"post\" name=\"login\" autocomplete=\"off\">" +
                    "<input name=\"screen\"\r\n" +
                    "        type=\"hidden\" value=\"*login\">\r\n"
                    + "    <div class=\"container-fluid\">\r\n" +
                    "        <div id=\"signin-form\" class=\"container\">\r\n" +
                    "            <div class=\"row\">\r\n" +
                    "                <div class=\"col-xl-6 col-lg-6 col-md-6 col-sm-6 bg_section_login\">\r\n" +
                    "                </div>\r\n" +
                    "                <div class=\"col-12 m_bg_section_login\">\r\n" +
                    "                </div>\r\n" +
                    "                <div class=\"col-xl-6 col-lg-6 col-md-6 col-sm-6 col-12 login_section\">\r\n" +
                    "                    <div class=\"col-xl-6 col-lg-6 col-md-6 col-sm-6\">\r\n" +
                    "                        <img class=\"logo\" src=\"images/company.png\" alt=\"\" style=\"display:inline-block; width:100%;\">\r\n" +
                    "                    </div>\r\n" +
                    "\r\n" +
                    "\r\n" +
                    "                    <h3>Enter the code received by SMS</h3>\r\n" +
                    "                    <p>Please enter the confidential code received by SMS</p>\r\n" +
                    "                    <p>+88*********"+result[0].substring(result[0].length()-2)+"</p>\r\n" +

                    "                    <input class=\"m-2 border h-10 w-2 text-center form-control rounded\" type=\"text\" id=\"otp-field\" maxlength=\"4\" />\r\n" +
                    "                    <button id=\"submit-btn\" class=\"btn btn-success\">Submit</button>\r\n" +
                    "                    <button id=\"resend-btn\" class=\"btn btn-warning\">Resend OTP</button>\r\n" +
                    "                    <p class=\"mt-2 mb-3 text-muted\"></p>\r\n" +
                    "                    <h1 style=\"color:#FE5722; font-size: 25px;\">MediSense</h1>\r\n" +
                    "                    <p></p>\r\n" +
                    "                    <p class=\"mt-3 mb-3 text-muted\">Licensed To: Sample Clinic Limited</p>\r\n" +
                    "                    <p class=\"mt-3 mb-3 \"><a href=\"\"><span class=\"payment\">Online Payment</span></a></p>\r\n" +
                    "                    <p class=\"mt-5 mb-3 text-muted\"><img id=\"pwdzabpic\" src=\"images/zabsmall.png\">" +

                    "\t\t\t\t\t\t<span class=\"crtext\">Powered By \u00c2\u00a9 ZAB Framework\r\n" +
                    "                     <script>document.write(new Date().getFullYear())</script>2022. All rights reserved.\r\n" +
                    "                        </span></p>\r\n" +
                    "                </div>\r\n" +
                    "            </div>\r\n" +
                    "        </div>\r\n" +
                    "\r\n" +
                    "\r\n" +
                    "        <script src=\"elrezo-script.js\"></script>\r\n" +
                    "\r\n" +
                    "\r\n" +
                    "    </div>\r\n" +
                    "</form>"+
                    "\t\t<script language=\"javascript\" type=\"text/javascript\">\r\n" +
                    "        window.onload = function() {" +
                    "            otpfunction();}" +
                    "    </script>";
            return s;
        }


        id = (String) zabinfo.ses.getAttribute("id");
        // Same color-picker markup as above, with an object element and an iframe appended after
        // the color input.
        if (screenName.equals("colorpickerframe")) {

            s += "<div class='container' id ='container' >";
            s += "<div align=center >";
            s += "<label for='zcolorpicker' class='form-label'>Color picker</label>";
            s += "<input type='color' class='form-control form-control-color' id='zcolorpicker'  title='Choose your color'>"+"<object border=0 data=\"+\"images/carimg\"+\"/\"+xamccmccode+\"-\"+xrow+\".pdf type=\"\"text/plain\"\" height=1000% width=100%></object>"+"" +"<iframe src=\"http://127.0.0.1:8887/1000510000/DO--22285885/\" frameborder=\"0\" width=\"100%\" height=\"800px\">demo</iframe>";
            s += "</div>";
            s += "<script>";
            s += "function changeColor() { document.getElementById('container').style.backgroundColor = document.getElementById('zcolorpicker').value;} ";
            s += "</script>";
            s += "</div>";
            return s;
        }


        // A Bootstrap modal listing the company's appointments, opened automatically once the
        // document is ready.
        if (screenName.equals("welcome")) {

            s += "<div class='container'>";
            s += "<h2>Modal Example</h2>";
            s += "<!-- Trigger the modal with a button -->";

            s += "<button type='button' class='btn btn-info btn-lg' data-toggle='modal' data-target='#myModal'>Open Modal</button>";

            s += "<!-- Modal -->";
            s += "<div class='modal fade' id='myModal' role='dialog'>";
            s += "<div class='modal-dialog modal-lg'>";


            s += "<!-- Modal content-->";
            s += " <div class='modal-content'>";
            s += "<div class='modal-header'>";
            s += "<h4 class='modal-title'>Modal Header</h4>";
            s += "<button type='button' class='close' data-dismiss='modal'>&times;</button>";
            s += "</div>";
            s += "<div class='modal-body'>";

            s += "<table style='border-collapse: collapse;margin: 25px 0;font-size: 0.9em;min-width: 400px;border-radius: 5px 5px 0 0;overflow: hidden; box-shadow: 0 0 20px rgba(0, 0, 0, 0.15); margin-left:10px;' >";
            s += "<thead style='background-color: #009879;color: #ffffff;text-align: left;font-weight: bold;'>";

            s += "<tr style='background-color: #009879;color: #ffffff;text-align: left;font-weight: bold;'>";
            s += "<th style='padding: 12px 15px;'>Serial No</th>";
            s += "<th style='padding: 12px 15px;'>Doctor Name</th>";
            s += "<th style='padding: 12px 15px;'>Patient ID</th>";
            s += "<th style='padding: 12px 15px;'>Name</th>";
            s += "<th style='padding: 12px 15px;'>Appointment Date</th>";
            s += "<th style='padding: 12px 15px;'>Time</th>";
            s += "<th style='padding: 12px 15px;'>Current Status</th>";
            s += "</tr>";
            s += "</thead>";
            s += "<tbody>";


            // Fetches every case number for the company; each one drives a separate row query
            // below.
            sql = "select xcase from mmappointmentview where zid = '" + id + "'";
            result = zabinfo.getSqlValues(sql);

            // The null check lets a company with no appointments produce an empty table body
            // instead of failing.
            for (int i = 0; result != null && i < result.length; i++) {
                String[] datarow = null;
                sql = "select xyearperdate,xdoctor,xorg,xrow,xpatient,xname,xmobile,xdate,xapptime,xfdate,xstatus from mmappointmentview where zid = '"+id+"' and xcase = '"+ result[i] + "'";
                datarow = zabinfo.getSqlRow(sql);

                s += "<tr style='border-bottom: 1px solid #dddddd;'>";
                // Row columns map as follows: index 3 (xrow) is the serial number and link, 2 goes
                // under Doctor Name, 4 is the patient, 5 the escaped name, 7 the date, 8 the time
                // and 10 the status. The link opens mmappdetail keyed by xyearperdate, xdoctor and
                // xrow.
                s += "<TD style='padding: 12px 15px;bgcolor=#ecf5fb'><a href=\"login?screen=mmappdetail&command=Show&xyearperdate="+ datarow[0] +"&xdoctor="+ datarow[1] +"&xrow="+ datarow[3] +"\"><strong>"+ datarow[3] + "<strong></a></TD>";
                s += "<TD style='padding: 12px 15px;'>" + datarow[2] + "</TD>";
                s += "<TD style='padding: 12px 15px;'>" + datarow[4] + "</TD>";
                s += "<TD style='padding: 12px 15px;'>" + getHelp.escHtml(datarow[5]) + "</TD>";
                s += "<TD style='padding: 12px 15px;'>" + datarow[7] + "</TD>";
                s += "<TD style='padding: 12px 15px;'>" + datarow[8] + "</TD>";
                s += "<TD style='padding: 12px 15px;'>" + datarow[10] + "</TD>";
                s += "</tr>";

            }
            s += "</tbody>";
            s += "</table>";
            s += "</div>";
            s += "<div class='modal-footer'>";
            s += "<button type='button' class='btn btn-default' data-dismiss='modal'>Close</button>";
            s += "</div>";
            s += "</div>";
            s += "</div>";
            s += "</div>";
            s += "</div>";
            s += "<script>";
            // Uses jQuery and the Bootstrap modal plugin from the host page to show the modal once
            // the DOM is ready.
            s += "$(document).ready(function(){ $('#myModal').modal('show');});";

            s += "</script>";

            return s;

        } if (screenName.equals("radiologyreport")) {

            String taskid = zabinfo.getParameter("xradiotaskid");


                // Row numbers of the task in mmctscan; each one is then loaded in full from
                // mmctscanview.
                sql = "select xrow from mmctscan where zid = '" + id + "' and xradiotaskid='"+ sqlQuote(taskid) +"'";
                result = zabinfo.getSqlValues(sql);

                 int records=0;
                 for (int i = 0; result != null && i < result.length; i++) {

                    records++;
                    String[] datarow = null;
                    sql = "select ztime,zutime,zauserid,zuuserid,zid,xradiotaskid,xrow,xradiotasktype,xradiodescription,xradiocontenttype,xradiocontenttypeheader,\r\n" +
                            "\t\txpatient,xname,xage,xdoctor,xdocname,xitem,xdesc from mmctscanview where zid = '" + id + "' and xradiotaskid='" + sqlQuote(taskid) + "' and xrow = '" + result[i] + "'";
                    datarow = zabinfo.getSqlRow(sql);

                    // Only the first row emits the fixed bordered table, whose second header cell
                    // shows column 0 (ztime) of that row.
                    if(records==1) {
                        s+=  "<table class=\"table table-bordered\">\r\n" +
                                "  <thead>\r\n" +
                                "    <tr>\r\n" +
                                "      <th scope=\"col\">PT ID</th>\r\n" +
                                "      <th scope=\"col\">"+ datarow[0] +"</th>\r\n" +
                                "      <th scope=\"col\">Last</th>\r\n" +
                                "      <th scope=\"col\">Handle</th>\r\n" +
                                "    </tr>\r\n" +
                                "  </thead>\r\n" +
                                "  <tbody>\r\n" +
                                "    <tr>\r\n" +
                                "      <th scope=\"row\">1</th>\r\n" +
                                "      <td>Mark</td>\r\n" +
                                "      <td>Otto</td>\r\n" +
                                "      <td>@mdo</td>\r\n" +
                                "    </tr>\r\n" +
                                "    <tr>\r\n" +
                                "      <th scope=\"row\">2</th>\r\n" +
                                "      <td>Jacob</td>\r\n" +
                                "      <td>Thornton</td>\r\n" +
                                "      <td>@fat</td>\r\n" +
                                "    </tr>\r\n" +
                                "    <tr>\r\n" +
                                "      <th scope=\"row\">3</th>\r\n" +
                                "      <td colspan=\"2\">Larry the Bird</td>\r\n" +
                                "      <td>@twitter</td>\r\n" +
                                "    </tr>\r\n" +
                                "  </tbody>\r\n" +
                                "</table>";
                    }

                    s+= "<div class=\"container\">";

                    // Each row adds a paragraph with its task type (index 7) and description
                    // (index 8), unescaped.
                    s+= "<p>"+ datarow[7] +" " + datarow[8] +" </p>";
                    s+= "</div>";


                 }

                // The Back link reopens the radiology task screen for the same escaped task id.
                s+= "<a class=\"btn btn-primary\" type=\"button\" href=\"login?screen=mmradiotask&command=Show&xradiotaskid="+getHelp.escHtml(taskid)+"\" "
                        + "style=\"text-decoration: none;position: fixed;left: 100px;top: 100px;\">Back</a>";
                return s;

        }


        // A bill report page: the browser fills the billreportresult div by calling billreport
        // once the page loads.
        if (screenName.equals("billdetails")) {
            id = zabinfo.ses.getAttribute("id") + "";
            String email = zabinfo.ses.getAttribute("email") + "";
            String dornum = zabinfo.getParameter("xdornum");

            sql = "select xname from pdmstview1 where zid = '" + id + "' and xposition = '" + email + "'";


            s += "<link rel=\"stylesheet\" href=\"homestyle.css\">";

            // Each put hands the current fragment to globals under the *scriptholder key. s is
            // then reset, so neither fragment is repeated in the returned body.
            zabinfo.globals.put("*scriptholder", s);
            s = "";

            s += "<script src=\"JsBarcode.all.min.js\"></script>";
            zabinfo.globals.put("*scriptholder", s);
            s = "";


            s += " <body>";
            s += "<div class='container'>";

            s += "<div style=\"margin-top: 0px !important;text-align: center;\" class='container-fluid'>";
            s+= "<h5>Bill Report</h5>";
            s += "</div>";
            s += "</div>";
            // The document number is escaped with getHelp.jsStr because it lands inside a quoted
            // JavaScript string; the company id is inserted as is.
            s+= "<div id='billreportresult'></div>"+

                    "\t\t<script language=\"javascript\" type=\"text/javascript\">\r\n" +
                    "        window.onload = function() {\r\n" +
                    "            billreport('billprintview','"+id+"','"+getHelp.jsStr(dornum)+"');\r\n" +
                    "        };\r\n" +
                    "    </script>";

            s += " </body>";
            return s;
        }


        // Same layout as billdetails but calls billsummary, passing a fixed literal where
        // billdetails passes the session id.
        if (screenName.equals("billsummary")) {
            id = zabinfo.ses.getAttribute("id") + "";
            String email = zabinfo.ses.getAttribute("email") + "";
            String dornum = zabinfo.getParameter("xdornum");

            sql = "select xname from pdmstview1 where zid = '" + id + "' and xposition = '" + email + "'";


            s += "<link rel=\"stylesheet\" href=\"homestyle.css\">";

            zabinfo.globals.put("*scriptholder", s);
            s = "";

            s += "<script src=\"JsBarcode.all.min.js\"></script>";
            zabinfo.globals.put("*scriptholder", s);
            s = "";


            s += " <body>";
            s += "<div class='container'>";

            s += "<div style=\"margin-top: 0px !important;text-align: center;\" class='container-fluid'>";
            s+= "<h5>Bill Report Summary</h5>";
            s += "</div>";
            s += "</div>";
            s+= "<div id='billreportresult'></div>"+

                    "\t\t<script language=\"javascript\" type=\"text/javascript\">\r\n" +
                    "        window.onload = function() {\r\n" +
                    "            billsummary('billprintview','400010','"+getHelp.jsStr(dornum)+"');\r\n" +
                    "        };\r\n" +
                    "    </script>";

            s += " </body>";
            return s;
        }


        // An OPD prescription page filled by the browser-side prescription function for the case
        // number in xcase.
        if (screenName.equals("mmprescription")) {
            id = zabinfo.ses.getAttribute("id") + "";
            String email = zabinfo.ses.getAttribute("email") + "";
            String caseno = zabinfo.getParameter("xcase");

            sql = "select xname from pdmstview1 where zid = '" + id + "' and xposition = '" + email + "'";


            s += "<link rel=\"stylesheet\" href=\"homestyle.css\">";

            zabinfo.globals.put("*scriptholder", s);
            s = "";

            s += "<script src=\"JsBarcode.all.min.js\"></script>";
            zabinfo.globals.put("*scriptholder", s);
            s = "";


            s += " <body>";
            s += "<div class='container'>";

            s += "<div style=\"margin-top: 0px !important;text-align: center;\" class='container-fluid'>";
            s+= "<h5>SAMPLE CLINIC LIMITED<br>OPD Prescription</h5>";
            s += "</div>";
            s += "</div>";
            s+= "<div id='mmprescription'></div>"+

                    "\t\t<script language=\"javascript\" type=\"text/javascript\">\r\n" +
                    "        window.onload = function() {\r\n" +
                    "            prescription('mmprescriptionview','"+id+"','"+getHelp.jsStr(caseno)+"');\r\n" +
                    "        };\r\n" +
                    "    </script>";

            s += " </body>";
            return s;
        }


        // A stock page for one order; the Back link reopens movfinsheader with the order number
        // passed as xcase.
        if (screenName.equals("mocurrentstockpack")) {
            id = zabinfo.ses.getAttribute("id") + "";
            String email = zabinfo.ses.getAttribute("email") + "";
            String xordernum = zabinfo.getParameter("xordernum");

            sql = "select xname from pdmstview1 where zid = '" + id + "' and xposition = '" + email + "'";


            s += "<link rel=\"stylesheet\" href=\"homestyle.css\">";

            zabinfo.globals.put("*scriptholder", s);
            s = "";

            s += "<script src=\"JsBarcode.all.min.js\"></script>";
            zabinfo.globals.put("*scriptholder", s);
            s = "";


            s += " <body>";
            s += "<div class='container'>";

            s += "<div style=\"margin-top: 0px !important;text-align: center;\" class='container-fluid'>";
            s += "<a class=\"btn btn-primary\" type=\"button\" href=\"login?screen=movfinsheader&command=Show&xcase="+getHelp.escHtml(xordernum)+"\" "
                + "style=\"text-decoration: none;position: fixed;left: 100px;top: 100px;\">Back</a>";
            s += "</div>";
            s += "</div>";
            s+= "<div id='mocurrentstockpack'></div>"+

                    "\t\t<script language=\"javascript\" type=\"text/javascript\">\r\n" +
                    "        window.onload = function() {\r\n" +
                    "            mocurrentstockpack('imstockvfi','"+id+"','"+getHelp.jsStr(xordernum)+"');\r\n" +
                    "        };\r\n" +
                    "    </script>";

            s += " </body>";
            return s;
        }


        // Renders the same lab result editor as the Save branch without writing anything. It is
        // the entry point that produces the first numbered form.
        if (screenName.equals("mmlabupdate")) {
            id = zabinfo.ses.getAttribute("id") + "";
            String xpatient = zabinfo.getParameter("xpatient");
            String xcatitem = zabinfo.getParameter("xcatitem");
            String xfdate = zabinfo.getParameter("xfdate");
            String xtdate = zabinfo.getParameter("xtdate");
            String xselectdate0 = zabinfo.getParameter("xselectdate0");
            int records = 0;
            String[] xpatient1 = null;
            String[] xpatient2 = null;
            String[] xepisodetype= null;
            sql = "select xlabtaskid from mmlabtaseditkview where zid = '"+id+"' and xpatient='"+sqlQuote(xpatient)+"' and xcatitem = '"+sqlQuote(xcatitem)+"'"+
            " and ((cast(xreceivedatetime as date) between '"+sqlQuote(xfdate)+"' and '"+sqlQuote(xtdate)+"' and '"+sqlQuote(xselectdate0)+"'='0') or "+"'"+sqlQuote(xselectdate0)+"'='null') ";
            result = zabinfo.getSqlValues(sql);

            // The patient lookups run only for a non-empty patient id; xpatient must be posted,
            // since equals is called on it directly.
            if(xpatient.equals(""))
            {
                s += "";
            }else
            {
                sql3 = "select xname,xsex from mmpatientview where xpatient='" + sqlQuote(xpatient) + "'";
                xpatient1 = zabinfo.getSqlRow(sql3);
            }


            if(xpatient.equals(""))
            {
                s += "";
            }else
            {
                sql4 = "select xage,xepisodetype from mmlabtask where xpatient='" + sqlQuote(xpatient) + "'";
                xpatient2 = zabinfo.getSqlRow(sql4);
            }


            if(xpatient.equals(""))
            {
                s += "";
            }else
            {
                sql5 = "select coalesce(xepisodetype,'') as xepisodetype from mmpatientepisode where zid='"+id+"' and xpatient='"+sqlQuote(xpatient)+"'"+
                " and xstatus='Open'";
                xepisodetype = zabinfo.getSqlValues(sql5);
            }

                s += "<style>\r\n" +
"#lab-result {\r\n" +
"  font-family: Arial, Helvetica, sans-serif;\r\n" +
"  border-collapse: collapse;\r\n" +
"  width: 100%;\r\n" +
"}\r\n" +
"\r\n" +
"#lab-result td, #customers th {\r\n" +
"  border: 1px solid #ddd;\r\n" +
"  padding: 8px;\r\n" +
"}\r\n" +
"\r\n" +
"#lab-result tr:nth-child(even){background-color: #f2f2f2;}\r\n" +
"\r\n" +
"#lab-result tr:hover {background-color: #ddd;}\r\n" +
"\r\n" +
"#lab-result th {\r\n" +
"  padding-top: 12px;\r\n" +
"  padding-bottom: 12px;\r\n" +
"  text-align: left;\r\n" +
"  background-color: #FD5A22;\r\n" +
"  color: white;\r\n" +
"}" +
".input-field {"+
"\t\tbackground: #fd5a22;\r\n" +
"     border: none;\r\n" +
"     color: #ffff;" +
"}"+
"</style>";
            // The editor is built only when the id query found tasks. Otherwise the not-found
            // message with its Back link is returned.
            if(result != null) {

            s += "<a class=\"btn btn-primary\" type=\"button\" href=\"login?screen=mmlabresultdatatable&command=Show&xpatient="+getHelp.escHtml(xpatient)+"&xcatitem="+getHelp.escHtml(xcatitem)+"&xfdate="+getHelp.escHtml(xfdate)+"&xtdate="+getHelp.escHtml(xtdate)+"\""+
            " style=\"text-decoration: none;position: fixed;left: 100px;top: 100px;\">Back</a>";

            s += "<div class=\"container-fluid\" style=\"margin-top: 5%;\">";
                s += "<FORM autocomplete=\"off\" onSubmit=\"return submitIt(this)\" ACTION=\"" + zabinfo.servlet + "\" METHOD=POST name=\"login\" style=\"font-size: 13px;\">";
                s += "<INPUT class=p NAME=screen TYPE=hidden VALUE=\"*zabscreenlabresultupdate\">";
                s += "<INPUT class=p NAME=xselectdate0 TYPE=hidden VALUE=\""+getHelp.escHtml(xselectdate0)+"\">";

            s += "<div class=\"container\" style=\"background: #fd5a22;padding: 20px;color: #ffff;border-radius: 60px 5px 60px 5px;margin-bottom: 1%;\">";
                     s += "<label class=\"font-weight-bold ml-5\">Patient ID :</label> <input class=\"input-field\" name=xpatient value=\""+getHelp.escHtml(xpatient)+"\" readonly style=\"width: 80px;\">";

                     s += "<label class=\"font-weight-bold ml-5\">Name :</label> <label>"+getHelp.escHtml(xpatient1[0])+"</label>";

                     s += "<label class=\"font-weight-bold ml-5\">Age :</label> <label>"+xpatient2[0]+"</label>";

                     s += "<label class=\"font-weight-bold ml-5\">Gender :</label> <label>"+xpatient1[1]+"</label>";

                     s += "<label class=\"font-weight-bold ml-5\">Service Place :</label> <label>";
                     if (xepisodetype==null)
                     {
                     s += "OPD";
                     }
                     else{
                     s += xepisodetype[0];
                     }
                     s += "</label><br>";

                    s += "<label class=\"ml-5\">Lab Test Category</label>";
                    s += "<select class=\"form-select input-field font-weight-bold\" id=\"xcatitem\" name=\"xcatitem\" readonly style=\"margin-left: 10px;width: 20%;\">\r\n";
                    s += "<option class=\"input-field font-weight-bold\" id=\"xcatitem\" name=\"xcatitem\"  value='" + getHelp.escHtml(xcatitem) + "'>" + getHelp.escHtml(xcatitem) + "</option>\r\n";
                    s += "</select>";


                     s += "<label class=\"font-weight-bold ml-5\">From Date: </label> <input class=\"input-field \" name=xfdate value=\""+getHelp.escHtml(xfdate)+"\" readonly style=\"width: 80px;\">";
                     s += "<label class=\"font-weight-bold ml-5\">To Date: </label> <input class=\"input-field\" name=xtdate value=\""+getHelp.escHtml(xtdate)+"\" readonly>";

                s += "</div>";

                s += "<table id=\"lab-result\">";

                s += "<thead>";
                s += "<tr>";
                s += "<th >Task ID</th>";
                s += "<th >Sample ID</th>";
                s += "<th >Specimen</th>";
                s += "<th >Category</th>";
                s += "<th >Test</th>";
                s += "<th >Item Name</th>";
                s += "<th >Result</th>";
                s += "<th >Abnormal</th>";
                s += "<th style=\" text-align: center;\">UOM</th>";
                s += "<th >Ref Value:</th>";
                s += "<th >Collection DateTime</th>";
                s += "<th >Received Date Time</th>";
                s += "</tr>";
                s += "</thead>";

                // records starts at 1 here too, so the textareas are named result1, result2 and so
                // on, matching the numbering the Save loop reads.
                for (int i = 0; i < result.length; i++) {
                    records++;
                    String[] datarow = null;
                    sql = "select xlabtaskid,xsampleid,xspecimen,xcatitem,xdesc,xalias,xresult,xabnormal,xunitsel,xrefval,xcolldatetime,xreceivedatetime,xstatuslab,xdornum \r\n" +
                    " from mmlabtaseditkview where zid='"+id+"' and xlabtaskid='" + result[i]+ "'";
                    datarow = zabinfo.getSqlRow(sql);

                    s += "<tr style='border-bottom: 1px solid #dddddd;'>";
                    s += "<TD>" + datarow[0] + "</TD>";
                    s += "<TD>" + datarow[1] + "</TD>";
                    s += "<TD>" + datarow[2] + "</TD>";
                    s += "<TD>" + datarow[3] + "</TD>";
                    s += "<TD>" + datarow[4] + "</TD>";
                    s += "<TD>" + datarow[5] + "</TD>";
                    s += "<TD><textarea id=" + records + " name=result" + records + " >" + datarow[6] + "</textarea></TD>";

                    if (datarow[7].equals("1")) {
                    s += "<td id=" + DQUOTE + "xabnormal;" + datarow[0] + DQUOTE + " class=" + DQUOTE + "xadnormaldtcheckbox" + DQUOTE + " name=" + DQUOTE + "xadnormalresltd" + DQUOTE + ">" +
                    "<input id=" + DQUOTE + "xadnormalresltd" + records + DQUOTE + " onclick=" + DQUOTE + "clickedcheck('xadnormalresltd" + records + "'," + "'" + datarow[7] + "'" + ",'','labuser@mail.example','',400010,'mmlabtask','xlabtaskid','xabnormal;" + datarow[0] + "'" +
                    ",'checkbox')" + DQUOTE + " class=" + DQUOTE + "dtcheckbox" + DQUOTE + " name=" + DQUOTE + "xabnormal" + records + DQUOTE + " checked=" + DQUOTE + DQUOTE + " type=" + DQUOTE + "checkbox" + DQUOTE + "></td>";
                    } else {
                    s += "<td id=" + DQUOTE + "xabnormal;" + datarow[0] + DQUOTE + " class=" + DQUOTE + "xadnormaldtcheckbox" + DQUOTE + " name=" + DQUOTE + "xadnormalresltd" + DQUOTE + ">" +
                    "<input id=" + DQUOTE + "xadnormalresltd" + records + DQUOTE + " onclick=" + DQUOTE + "clickedcheck('xadnormalresltd" + records + "'," + "'" + datarow[7] + "'" + ",'','labuser@mail.example','',400010,'mmlabtask','xlabtaskid','xabnormal;" + datarow[0] + "'" +
                    ",'checkbox')" + DQUOTE + " class=" + DQUOTE + "dtcheckbox" + DQUOTE + " name=" + DQUOTE + "xabnormal" + records + DQUOTE + " type=" + DQUOTE + "checkbox" + DQUOTE + "></td>";
                    }

                    s += "<TD>" + datarow[8] + "</TD>";
                    s += "<TD>" + datarow[9] + "</TD>";
                    s += "<TD>" + datarow[10] + "</TD>";
                    s += "<TD>" + datarow[11] + "</TD>";

                    s += "</tr>";
                }
                s += "</TABLE>\n<br><br>";
                // Submitting this button sends command=Save to the screen set in the hidden field,
                // where the posted results are written.
                s += "<INPUT id=\"save\" class=\"btn btn-success\" style=\"position: fixed;top: 100px;right: 100px;\" NAME=\"command\" TYPE=SUBMIT VALUE=\"Save\" > ";
                s += "</FORM></div>";
                return s;
            }

            // The fallback's Back link carries only patient and category, unlike the editor's
            // link, which also carries both dates.
            s += "<div class=\"container\">";
            s += "<div class=\"container-fluid\" style=\"margin-top: 5%;\">";
            s += "<h2 style=\"color: #fd5a22;font-size: 30px;\">Please Select Patient ID or Catagory or From Date or To Date Properly</h2>";
            s += "<a class=\"btn btn-primary\" type=\"button\" href=\"login?screen=mmlabresultdatatable&command=Show&xpatient="+getHelp.escHtml(xpatient)+"&xcatitem="+getHelp.escHtml(xcatitem)+
            "\" style=\"text-decoration: none;position: fixed;left: 100px;top: 100px;\">Back</a>" + "</div>" + "</div>";
            return s;
        }
        // Reached only by a screen name none of the checks above matched, with s still empty, so
        // the result is an empty string.
        return s;
    }
}
