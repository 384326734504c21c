/*
 * Carries one request's servlet objects, session, database connection and screen state, and
 * evaluates the application's small expression language against them. get splits an expression
 * into operands and operators, getValue resolves each operand as a number, global, #code
 * (getSystemValue), table lookup, local buffer value or form field, and setValues writes results
 * back to the same places. Many SQL helpers pass their statements through fillZid, which adds the
 * session's zid filter unless consolidate is set, and most of them record their outcome as "true"
 * or "false" in result, which #res later reads. Static loaders fill zabConf from configuration
 * files and rebuild its field, help and message tables.
 */
package elrezo.zab;

import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Callers set the public fields before use: most methods need ses, and every SQL helper needs con,
 * so req, res, ses and con must be filled in for the current request first.
 */
public class zabInfo implements Serializable {
    public static final int osWIN = 0;
    public static final int osMAC = 1;
    public static final int osPALM = 2;
    public static final int osAndroid = 3;
    public static final int osLinux = 4;
    /**
     * Holds one of the os constants above and starts as osWIN.
     */
    public int os = osWIN;

    /**
     * When true, fillZid returns statements without the session zid filter; getNum switches it on
     * around its own query and then restores the earlier value.
     */
    public boolean consolidate = false;

    public PrintWriter out = null;
    public Connection con = null;
    public HttpServletRequest  req = null;
    public HttpServletResponse res = null;
    /**
     * Returned by the #maxdate code.
     */
    public static Date MAXdate = Date.valueOf("2999-12-31");
    public HttpSession ses = null;
    public String userAgent = "";
    /**
     * Static, so one value is shared by every zabInfo in the JVM rather than kept per request.
     */
    public static String lastlogdate = "";
    public boolean offline = false;
    final char MENUfiller = (char) 0xFD;         // menu filler character, replaced with blank on request

    public Hashtable business         = new Hashtable(); // List of assigned business
    public Hashtable privilege        = new Hashtable(); // List of privileged objects
    public Hashtable privilegerole    = new Hashtable(); // List of priveleged objects /role
    public Hashtable validclasses     = new Hashtable();
    /**
     * Request parameters stored by saveRequest and setParameter; getFieldValue falls back to this
     * table when a name is not a form field, before trying globals.
     */
    public Hashtable params           = new Hashtable();
    /**
     * Written by setValues through g(name) targets and read by globals(name) operands, by the
     * getFieldValue fallback, by the screen entry in log and audit rows and by getNewRow
     * qualifiers.
     */
    public Hashtable globals          = new Hashtable();
    /**
     * Holds two shapes: a nested Hashtable per buffer name for name.field targets, and plain typed
     * values (Integer, Double, Float, BigDecimal, String) read by getLocalValue and updated by
     * setFieldValue.
     */
    public Hashtable localval         = new Hashtable(); // Local values keyed by table name or global table name
    public Hashtable linefieldkeyval   = new Hashtable(); //Local list field/key/value keyed by table name line row
    public Hashtable linelocalfieldval   = new Hashtable(); //Localfields keyed by table name to get list line keys
    /**
     * Maps a form name to a Vector of field definitions; most lookups use the entry under
     * currentForm and pass a null Vector when none is registered.
     */
    public Hashtable fields           = new Hashtable();
    public zabForm zabform;

    /**
     * Key into fields that selects the active form's field list.
     */
    public String currentForm = "";

    public static final  String STATUSnotdefined = "Status Not Defined";
    /**
     * Finds the pick entry for field whose text starts with the status number, so status 2 returns
     * the first entry beginning with 2, such as 2-Approved. The match is a plain prefix, so an
     * earlier entry beginning with 20 would be returned for status 2 as well. With no match or no
     * pick array the result is the number joined to STATUSnotdefined.
     */
    public String getStatus(String field,int status) {
        String ss = status + "-" + STATUSnotdefined;
        String id = (String) ses.getAttribute("id");
        zabFields F = (zabFields) fields.get(field);
        if (F == null) {
            // When fields has no entry under the name, a fresh zabFields built from it is used so
            // getPickArray still receives an object.
            F = new zabFields(field);
        }
        String[] P = zabDisplay.getPickArray(F,this,id);
        if (P != null) {
            for (int i = 0; i < P.length; i++) {
                if (P[i] != null) {
                    if (P[i].startsWith(status + "")) {
                        return P[i];
                    }
                }
            }
            return ss;
        }
        return ss;
    }

    public String servlet = "login";                                                // Name of servlet processing current request

    public zabScreenObject mypage  = new zabScreenObject();                             // Class zabScreenObject - Application Screen Parsed XML
    public zabReportObject myreport  = new zabReportObject();                             // Class zabReportObject - Application Report Parsed XML

    public String result = "";                                                      // Status of result of the current SQL Statement
    public String[] customPath = null;
    public Hashtable listselectors = new Hashtable();
    public String actionflag = "";

    public zabInfo() {  // Constructor for zabInfo
    }
    /**
     * Makes url absolute against the current request: text without :// gets the scheme, ://,
     * server name, a colon and the port in front, plus a slash when url does not begin with one,
     * so app/x ends in :port/app/x. A url already holding :// is returned unchanged.
     */
    public String getURL(String url) {
        String X = "";
        if (url.indexOf("://") < 0) {
            X += req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort();
        }
        if (X.length() > 0 && url.charAt(0) !='/') {
            X += "/";
        }
        url = X + url;
        return url;
    }

    /**
     * Writes one zlogs row for errorno and returns HTML for the user: the message text from
     * messagesTable, expanded through get and formatted by zabDisplay.error, followed by the SQL
     * text and driver message if the insert itself failed. statement and message are first cut to
     * the lengths of the zstatement and zmessage field definitions so they fit those columns.
     */
    public String log(String errorno,String statement,String message) {
        zabFields F = null;
        if (fields != null) {
            if (statement != null) {
                // The current form's field list is searched when one is registered under
                // currentForm; otherwise getField receives a null list.
                if (fields.get(this.currentForm) == null) {
                    F = zabDisplay.getField("zstatement",null);
                } else {
                    F = zabDisplay.getField("zstatement",(Vector) fields.get(this.currentForm));
                }
                if (F != null) {
                    if (statement.length() > F.length) {
                        statement = statement.substring(0,F.length);
                    }
                }
            }
        }
        if (fields != null) {
            if (message != null) {
                if (fields.get(this.currentForm) == null) {
                    F = zabDisplay.getField("zmessage",null);
                } else {
                    F = zabDisplay.getField("zmessage",(Vector) fields.get(this.currentForm));
                }
                if (F != null) {
                    if (message.length() > F.length) {
                        message = message.substring(0,F.length);
                    }
                }
            }
        }
        String ss = "";
        String sql = "Insert into zlogs";
        sql += " (ztime"
             + ",zid"
             + ",zscreen"
             + ",zemail"
             + ",zerrornum"
             + ",zstatement"
             + ",zmessage";
        sql += ") values (";
        // Each text value goes through zabTools.unQuote before being placed between single quotes;
        // the session id is written without quotes, as a numeric literal.
        sql += "'"  + zabTools.unQuote("" + new Timestamp(System.currentTimeMillis())) + "',";
        sql += (String) ses.getAttribute("id") + ",";
        sql += "'"  + zabTools.unQuote("" + globals.get("screen")) + "',";
        sql += "'"  + zabTools.unQuote("" + ses.getAttribute("email")) + "',";
        sql += "'"  + zabTools.unQuote(errorno) + "',";
        sql += "'"  + zabTools.unQuote(statement) + "',";
        sql += "'"  + zabTools.unQuote(message)  + "'";
        sql += ")";
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            int count = stmt.executeUpdate(sql);
            // result now reflects only this insert, replacing whatever the caller's own statement
            // had set.
            result = "true";
            if (count <= 0) {
                result = "false";
                ss += "<p>" + sql + "<br>Cannot Insert Record.<br>Return Code = " + count;
            }
        }
        catch (SQLException esql) {
            ss += "<p>" + sql + "<br>" + esql.getMessage() + "<br>";
            result = "false";
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
                ss += "<p>" + sql + "<p>" + esql.getMessage() + "<br>";
            }
        }
        // An errorno absent from messagesTable still leaves the zlogs row written, but returns a
        // generic undefined-message span followed by any insert error.
        Message M = (Message) zabConf.messagesTable.getMessage(errorno);
        if (M == null) {
            return "<span class=err align=center>Undefined Message </span><br>" + ss;
        }
        String[] addparam = null;
        // The text from M.get is passed through get, so it is evaluated as an expression and may
        // refer to fields or #codes of the current request.
        String ms = get (M.get(addparam));
        ms = zabDisplay.error(ms);
        return ms + "<br>" + ss;
    }

    /**
     * Records one zaudittrail row with the time, session id and email, screen, the executed
     * statement, client address, the primary key value of the form (evaluated through get) and
     * command. A failed insert also writes a zErr0001ins row to zlogs through log; callers see the
     * outcome only through result and that log row.
     */
    public void AuditTrail(String sqlstatement,String command,zabForm the) {
        String ss = "";
        String sql = "Insert into zaudittrail (ztime,zid,zemail,zscreen,zstatement,zaip,zpkey,zcommand";
        sql += ") values (";
        sql += "'"  + zabTools.unQuote("" + new Timestamp(System.currentTimeMillis())) + "',";
        sql += (String) ses.getAttribute("id") + ",";
        sql += "'"  + zabTools.unQuote("" + ses.getAttribute("email")) + "',";
        sql += "'"  + zabTools.unQuote("" + globals.get("screen")) + "',";
        sql += "'"  + zabTools.unQuote(sqlstatement)    + "',";
        sql += "'"  + req.getRemoteAddr() + "',";
        sql += "'"  + get(the.primarykey) + "',";
        sql += "'"  + command       + "'";
        sql += ")";
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            int count = stmt.executeUpdate(sql);
            result = "true";
            if (count <= 0) {
                result = "false";
                ss += "<p>" + sql + "<br>Cannot Insert Record.<br>Return Code = " + count;
            }
        }
        catch (SQLException esql) {
            ss += "<p>" + sql + "<br>" + esql.getMessage() + "<br>";
            result = "false";
            ss += log("zErr0001ins",sql,esql.getMessage());
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
                ss += "<p>" + sql + "<p>" + esql.getMessage() + "<br>";
            }
        }
    }
    /**
     * Formats a stored date for this user: the first characters of the session attributes dformat
     * and dsep choose the field order and separator handed to zabTools.dateDisplay.
     */
    public String dateDisplay(String indate) {
        String format = "" + ses.getAttribute("dformat");
        if (format == null || format.length() == 0) {
            format = "M";
        }
        String sep = "" + ses.getAttribute("dsep");
        if (sep == null || sep.length() == 0) {
            sep = "-";
        }
        String ddate = zabTools.dateDisplay(indate,format.charAt(0),sep.charAt(0));
        return ddate;
    }
    public String timeDisplay(String intime) {
        String format = "" + ses.getAttribute("dformat");
        if (format == null || format.length() == 0) {
            format = "M";
        }
        String sep = "" + ses.getAttribute("dsep");
        if (sep == null || sep.length() == 0) {
            sep = "-";
        }
        String dtime = zabTools.timeDisplay(intime);
        return dtime;
    }
    /**
     * Converts a user-entered date back with the same session dformat and dsep characters as
     * dateDisplay, through zabTools.dateInput.
     */
    public String dateInput(String sdate) {
        String format = "" + ses.getAttribute("dformat");
        if (format == null || format.length() == 0) {
            format = "M";
        }
        String sep = "" + ses.getAttribute("dsep");
        if (sep == null || sep.length() == 0) {
            sep = "-";
        }
        String ddate = zabTools.dateInput(sdate,format.charAt(0),sep.charAt(0));
        return ddate;
    }
    /**
     * Returns a mask describing the expected date layout. A missing or empty dformat defaults to D
     * and dsep to -, so with no session settings the mask is DD-MM-YYYY; dformat Y with dsep /
     * gives YYYY/MM/DD, and any other first letter gives the month-first mask.
     */
    public String dateDisplayFormat() {
        String format = (String) ses.getAttribute("dformat");
        if (format == null || format.length() == 0) {
            format = "D";
        }
        String sep = (String) ses.getAttribute("dsep");
        if (sep == null || sep.length() == 0) {
            sep = "-";
        }
        String s;
        switch (format.charAt(0)) {
        case 'D' : s = "DD" + sep + "MM" + sep + "YYYY"; break;
        case 'Y' : s = "YYYY" + sep + "MM" + sep + "DD"; break;
        case 'M' :
        default  : s = "MM" + sep + "DD" + sep + "YYYY"; break;
        }
        return s;
    }
    public String timeInput(String stime) {
        String format = "" + ses.getAttribute("dformat");
        if (format == null || format.length() == 0) {
            format = "M";
        }
        String sep = "" + ses.getAttribute("dsep");
        if (sep == null || sep.length() == 0) {
            sep = ":";
        }
        String dtime = zabTools.timeDisplay(stime);
        return dtime;
    }

    /**
     * A null name or value is ignored, so an existing entry can never be cleared through this
     * method.
     */
    public void setParameter(String param,String value) {
        if (params != null) {
            if (param != null) {
                if (value != null) {
                    params.put(param,value);
                }
            }
        }
        return;
    }

    /**
     * Returns null for a null name or an absent entry; getFieldValue relies on that null to move
     * on to globals.
     */
    public String getParameter(String param) {
        if (params == null) return null;
        if (param == null) return null;
        return (String) params.get(param);
    }

    /**
     * Copies every request parameter into params, reading multipart bodies through
     * MultipartRequest so form fields arrive alongside uploaded files. Names and values have
     * MENUfiller turned into blanks and &quot; into a double quote. Fields sent in two parts,
     * NAME_ONE and NAME_TWO, are additionally joined under NAME after all parameters are stored.
     */
    public void saveRequest(HttpServletRequest req) {
        Hashtable first  = new Hashtable();                                                // Place holder for the first FIELD part
        Hashtable second = new Hashtable();                                                // Place holder for the second FIELD part
        Enumeration e = null;
        boolean multipart = false;
        MultipartRequest multi = null;
        // Prefixing getContentType with an empty string turns a missing content type into the text
        // null, which does not start with multi, so such requests skip this block.
        if (("" + req.getContentType()).startsWith("multi")) {
            try {
                multipart = true;
                String id = (String) ses.getAttribute("id");
                // Uploads go to a per-session folder under uploadPath unless the request carries
                // an xfield attribute naming another path; a missing attribute reads as the text
                // null and keeps the default.
                String temp = zabConf.uploadPath + "x" + id;
                String upload = "" + req.getAttribute("xfield");
                if (!upload.equalsIgnoreCase("null")) {
                    temp = upload;
                }
                // Upload size limit in bytes handed to the MultipartRequest constructor.
                int maxSize = 5242880;
                String path = temp;
                File dir = new File(temp);
                // When the folder cannot be created, multipart is cleared and the body is read as
                // an ordinary request instead.
                if (!dir.exists() || !dir.isDirectory())  {
                    if (!dir.mkdirs()) {
                        multipart = false;
                        System.err.println("Cannot Create Directory:" + dir.getPath());
                    }
                }
                if (multipart) {
                    // multipart stays false until MultipartRequest is built and its names are
                    // read, so a constructor exception leaves e null and the plain request
                    // parameters are used below.
                    multipart = false;
                    multi = new MultipartRequest(req, path,maxSize);
                    e = multi.getParameterNames();
                    multipart = true;
                }
            }
            catch(Exception ex) {
                System.err.println("Multipart Exception:" + ex.getMessage());
            }
        }
        // e is still null for non-multipart requests or after a multipart failure.
        if (e == null) {
            e = req.getParameterNames();
        }
        String s = null;
        String value = null;
        String ss = "";
        while(e.hasMoreElements()) {
            s = (String) e.nextElement();
            if (multipart) {
                value = multi.getParameter(s);
            } else {
                value = req.getParameter(s);
            }
            s = s.replace(MENUfiller,' ');     // Replace the menu filler character with blank
            value = value.replace(MENUfiller,' ');
            s = zabTools.replaceString(s,"&quot;","\"");
            value = zabTools.replaceString(value,"&quot;","\"");
            params.put(s,value);
            // For NAME_ONE the value is padded with zabTools.padR to width 4 with blanks and kept
            // under NAME; for NAME_TWO the raw value is kept under NAME.
            if (s.endsWith("_ONE")) {
                ss = zabTools.padR(value,4,' ');
                s = s.substring(0,s.length() - "_ONE".length());
                first.put(s,ss);
            }
            else if (s.endsWith("_TWO")) {
                s = s.substring(0,s.length() - "_TWO".length());
                second.put(s,value);
            }
        }
        // Joins each first part with its second: CODE_ONE AB and CODE_TWO 123 give CODE as the
        // padded AB followed by 123. A _ONE without a matching _TWO gets the text null appended,
        // since a missing Hashtable entry concatenates as null, and a _TWO without a _ONE is never
        // joined.
        e = first.keys();
        while (e.hasMoreElements()) {
            s = (String) e.nextElement();
            ss = "";
            ss += first.get(s);
            ss += second.get(s);
            params.put(s,ss);
        }
    }
    public String getNum(String gets) {
        return getNum(gets,null);
    }
    public String getNum(String gets,Vector fields) {
        String delims = "()+-*/%^";
        StringTokenizer st = new StringTokenizer(gets, delims, true);
        String sqlstatement = "";
        gets = "";
        while (st.hasMoreTokens()) {
            String token = (String) st.nextToken();
            if (delims.indexOf(token) >= 0) {
                sqlstatement += token;
            }
            else {
                sqlstatement += getValue(token.trim(),fields);
            }
        }
        // getSqlResult reads the part before the comma as the return type and passes the quoted
        // remainder through get.
        sqlstatement = "numeric,\"select " + sqlstatement + "\"";
        // consolidate is forced true so fillZid leaves the bare select without a where zid clause,
        // then restored so later statements are scoped again.
        boolean conso = consolidate;
        consolidate = true;
        gets = "" + getSqlResult(sqlstatement);
        consolidate = conso;
        return gets;
    }
    public String get(String gets) {
        return get(gets,null);
    }
    /**
     * Evaluates an expression left to right. Quoted text is appended as a string; a parenthesised
     * group is evaluated recursively unless it directly follows a non-operator character, in which
     * case the parentheses stay in the operand so getValue can treat it as a call such as
     * #sql(...). Every other operand is resolved by getValue when the next operator or the end
     * marker arrives, and combined with the running result by zabTools.compute using the operator
     * that preceded it; there is no precedence, so 2+3*4 combines 2, then +3, then *4.
     */
    public String get(String gets,Vector fields) {
        gets.trim();
        if (gets == "") {
            return "";
        }
        // A 0xFFFF character is appended as an end marker; reaching it in the operator switch
        // flushes the last operand exactly like an operator does.
        gets = gets + (char) 0xFFFF;
        String ret = "";
        double nRet = 0;
        Variant r = new Variant();
        boolean num = false;
        // q counts open quotes and p the parenthesis depth; both must be zero for an operator to
        // end an operand.
        int q = 0;
        int p = 0;
        String l = "";
        char op2 = '+';
        boolean funcParam = false;
        for (int i=0; i<gets.length(); i++) {
            char ch = gets.charAt(i);
            // Quotes inside parentheses are kept as text for the nested evaluation
            if ((ch == '"' || q > 0) && p == 0) {
                switch (ch) {
                    case '"':
                        // A closing quote appends the collected text straight to r's string,
                        // bypassing compute, so a quoted ab yields ab.
                        if (q > 0) {
                            r.setString(r.toString() + l);
                            l = "";
                            q--;
                        }
                        else {
                            q++;
                        }
                        break;
                    default:
                        l = l + ch;
                        break;
                }
            }
            else
            if (ch == '(' || ch == ')' || p > 0) {
                switch (ch) {
                    case '(':
                        p++;
                        // At depth 1 the character before ( decides the mode: at the start or
                        // after a character zabTools.isOp accepts, the group is a subexpression;
                        // after a name it is an argument list kept verbatim, as in globals(x).
                        if (p == 1) {
                            if (i == 0 || zabTools.isOp(gets.charAt(i-1))) {
                                funcParam = false;
                            }
                            else {
                                funcParam = true;
                                l = l  + ch;
                            }
                        }
                        else
                        if (p > 1) {
                            l = l + ch;
                        }
                        break;
                    case ')':
                        p--;
                        // An unmatched ) makes the whole expression evaluate to an empty string.
                        if (p < 0) {
                            return "";
                        }
                        if (p == 0 ) {
                            if (funcParam) {
                                l = l  + ch;
                                funcParam = false;
                            }
                            else {
                                // A closed subexpression is replaced by its evaluated text, which
                                // continues as the current operand; (1+2)*3 turns the group into 3
                                // before *3 is applied.
                                l = get(l,fields);
                            }
                        }
                        else {
                            l = l + ch;
                        }
                        break;
                    default:
                        l = l + ch;
                        break;
                }
            }
            else {
                switch (ch) {
                    case '+' :
                    case '-' :
                    case '*' :
                    case '/' :
                    case '%' :
                    case '^' :
                    case (char) 0xFFFF:
                        if (gets.startsWith("#c")) {
                            if (p > 0) {
                                l = l + ch;
                                break;
                            }
                        }
                        Variant r2 = getValue(l,fields);
                        r = zabTools.compute(r,op2,r2);
                        op2 = ch;
                        l = "";
                        break;
                    default:
                        l = l + ch;
                        break;
                }
            }
        }
        return r.toString();
    }
    public Variant getValue(String gets,Vector fields) {
        return getValue(gets,fields,"");
    }
    /**
     * Resolves one operand by its shape, tested in this order: a leading digit is a number
     * (BigDecimal if it contains a dot, long otherwise), a dot then a digit is a BigDecimal,
     * globals(name) reads globals, a leading # is a system code, other text with a dot is a table
     * lookup or buffer value, a localval key is a local value, and anything else is a form field,
     * parameter or global. Because # is tested before the dot, #f(name.caption) is a system code,
     * not a lookup. An empty operand gives an empty Variant.
     */
    public Variant getValue(String gets,Vector fields, String param) {           //Basic value function
        Variant r = new Variant();
        gets = gets.trim();
        if (gets.length() <= 0)  {
            return r;
        }
        if (gets.length() > 0 && (gets.charAt(0) >= '0' && gets.charAt(0) <= '9')) {
            if (gets.indexOf('.') >= 0) {
                r.setBigDecimal(zabTools.getBigDecimal(gets));
            } else {
                r.setLong(zabTools.getLong(gets));
            }
        }
        else if (gets.length() > 1 && (gets.charAt(0) == '.' && (gets.charAt(1) >= '0' && gets.charAt(1) <= '9'))) {
            r.setBigDecimal(zabTools.getBigDecimal(gets));
        }
        else if (gets.startsWith("globals(")) {
            Argument b = new Argument(gets,"globals(",')');
            // The global's string is typed through getVariant, using the field definition that has
            // the same name as the global.
            r = getVariant(b.arg,(String) globals.get(b.arg));

        }
        else if (gets.charAt(0) == '#') {
            r = getSystemValue(gets);                               // Special codes
        }
        else if (gets.indexOf('.') >= 0) {
            r = getLookupValueKey(gets);                                // Process Lookup
        }
        else if (localval.containsKey(gets)) {
            r = getLocalValue(gets);                                // Local Field value
        }
        else {
            r = getFieldValue(gets,fields);
        }
        return r;
    }
    /**
     * Runs an aggregate over table: op is matched by substring in this order, so sum, ave, min,
     * max or cou anywhere in it selects sum, avg, min, max or count. Any other op is evaluated
     * with get and returned as text without a query. The aggregate comes back as a string; no row
     * sets result false with an empty string, and an SQL error is printed and leaves the Variant
     * empty.
     */
    public Variant getSummaryValue(String table,String SelectField,String where,String op) {
        Variant r = new Variant();
        if (op.indexOf("sum") >= 0) {
            op = "sum";
        }
        else if (op.indexOf("ave") >= 0) {
            op = "avg";
        }
        else if (op.indexOf("min") >= 0) {
            op = "min";
        }
        else if (op.indexOf("max") >= 0) {
            op = "max";
        }
        else if (op.indexOf("cou") >= 0) {
            op = "count";
        }
        else {
            r.setString(get(op));
            return r;
        }
        String sql = "";
        sql = "select " + op + "(" + SelectField + ") from " + table + " where " + where;
        sql = fillZid(sql);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                r.setString(rs.getString(1));
                result = "true";
            }
            else {
                result = "false";
                r.setString("");
            }
            stmt.close();
        }
        catch (SQLException esql) {
            System.err.println("msg=" + esql.getMessage());
            result = "false";
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
            }
        }
        return r;
    }

    /**
     * Reads one column for a lookup written table.column(condition): the condition is evaluated
     * through get before it becomes the where clause, fillZid scopes it, and the first row's value
     * is typed by getVariant using the column's field definition. With no row the typed default
     * for that field is returned, such as 0.0 for decimal storage. Without a condition,
     * table.column reads column from the localval buffer stored under table.
     */
    public Variant getLookupValueKey(String gets) {
        Variant r = new Variant();
        String sql = "";
        Argument b;
        Argument c = new Argument(gets,'(',')');
        b = new Argument(c.command,'.');
        if (c.arg.length() <= 0) {                                              //This means calling local value keyed by the first field name
            String n = b.commandNoChange;                                       //Do not remove case is needed for field name
            String f = b.arg;
            Hashtable h = (Hashtable) localval.get(n);
            if (h == null) {
                h = new Hashtable();
            }
            r = getVariant(f,h.get(f) == null ? null : h.get(f).toString());
            return r;
        } else {
            // As the built statement shows, b.arg supplies the column and b.command the table.
            sql = "select " + b.arg + " from " + b.command;
            sql += " where " + get(c.arg);
        }
        sql = fillZid(sql);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                r = getVariant(b.arg,rs.getString(b.arg));
                result = "true";
            }
            else {
                result = "false";
                r = getVariant(b.arg,null);
            }
        }
        catch (SQLException esql) {
            result = "false";
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
            }
        }
        return r;
    }


    /**
     * Same lookup as getLookupValueKey except that the condition is used as written, without get,
     * and a missing row yields an empty string rather than a typed default. Callers in this class
     * build the condition text themselves, as in xusers.xposition(zemail = '...').
     */
    public Variant getLookupValue(String gets) {
        Variant r = new Variant();
        String sql = "";
        Argument b;
        Argument c = new Argument(gets,'(',')');
        b = new Argument(c.command,'.');
        if (c.arg.length() <= 0) {                                              //This means calling local value keyed by the first field name
            String n = b.commandNoChange;                                       //Do not remove case is needed for field name
             String f = b.arg;
             Hashtable h = (Hashtable) localval.get(n);
             if (h == null) {
                h = new Hashtable();
             }
             r = getVariant(f,h.get(f) == null ? null : h.get(f).toString());
             return r;
        } else {
            sql = "select " + b.arg + " from " + b.command;
            sql += " where " + c.arg;
        }
        sql = fillZid(sql);
        int wh = sql.indexOf("xwh");
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                r = getVariant(b.arg,rs.getString(b.arg));
                result = "true";
            }
            else {
                result = "false";
                r.setString("");
            }
            stmt.close();
        }
        catch (SQLException esql) {
            result = "false";
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
            }
        }
        return r;
    }

    /**
     * Returns the first row of sql as strings, one per entry listed between select and from. The
     * count comes from splitting that list on commas, so select a,b from t expects two columns and
     * a function call containing commas counts as several; if more are counted than the query
     * returns, getString fails. No row or any SQL error returns null and sets result false.
     */
    public String[] getSqlRow(String sql) {
        Variant v = new Variant();
        Argument b = new Argument(sql,"select ");
        b = new Argument(b.arg," from");
        String fields[] = zabTools.parse(b.commandNoChange,",");
        if (fields == null) {
            return null;
        }
        int c = fields.length;
        String[] ret = new String[c];
        sql = fillZid(sql);

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                result = "true";
                for (int i=0; i<c; i++) {
                    ret[i] = rs.getString(i + 1);
                }
            }
            else {
                result = "false";
                ret = null;
            }
            stmt.close();
        }
        catch (SQLException esql) {
            System.err.println(sql + "\n" + esql.getMessage() + "\n");
            result = "false";
            ret = null;
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
                System.err.println(sql + "\n" + esql.getMessage() + "\n");
            }
        }
        return ret;
    }

    /**
     * Fills an =? marker with the value of the word just before it: in where code =? the word code
     * is evaluated by get against the current form's fields and, for a value A1, the marker
     * becomes ='A1'. If the text before the marker has no blank at all, the marker is removed and
     * nothing is inserted.
     */
    public String getSql(String gets) {
        String sql = "";
        int i = gets.indexOf("=?");
        while (i >= 0) {
            sql += gets.substring(0,i);
            String s = sql;
            s = s.trim();
            int j = s.lastIndexOf(' ');
            if (j >= 0) {
                s = s.substring(j + 1);
                if (fields.get(this.currentForm) == null) {
                    sql += "='" + zabTools.unQuote(get(s,null)) + "'";
                } else {
                    sql += "='" + zabTools.unQuote(get(s,(Vector) fields.get(this.currentForm))) + "'";
                }
            }
            sql += gets.substring(i+2);
            gets = sql;
            i = gets.indexOf("=?");
        }
        sql = gets;
        return sql;
    }
    public String[] getSqlValues(String sqlstatement) {
        // Caps the result at 1000 rows.
        return getSqlValues(sqlstatement,1000);
    }
    public String[] getSqlValues1(String sqlstatement) {
        // Same as getSqlValues with the 1000-row cap.
        return getSqlValues(sqlstatement,1000);
    }
    /**
     * Collects the first column of up to amount rows after filling =? markers with getSql and
     * adding the zid filter with fillZid. The buffer is allocated at amount entries and then
     * copied into an array of the exact row count; no rows or an SQL error returns null, and
     * result is true only when a row was read.
     */
    public String[] getSqlValues(String sqlstatement,int amount) {
        Variant v = new Variant();
        int c = amount;
        String[] ret = new String[c];
        int i=0;
        Argument b = new Argument(sqlstatement,"select ");
        b = new Argument(b.arg);
        sqlstatement = getSql(sqlstatement);
        sqlstatement = fillZid(sqlstatement);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sqlstatement);
            while (rs.next()) {
                ret[i++] = rs.getString(1);
                if (i >= c) {
                    break;
                }
            }
            stmt.close();
            if (i > 0) {
                result = "true";
            }
            else {
                result = "false";
            }
        }
        catch (SQLException esql) {
            result = "false";
            System.err.println(sqlstatement + "\n" + esql.getMessage() + "\n");
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
                System.err.println(sqlstatement + "\n" + esql.getMessage() + "\n");
            }
        }
        if (i == 0) {
            return null;
        }
        String[] s = new String[i];
        for (int k=0; k<i; k++) {
            s[k] = ret[k];
        }
        return s;
    }
    public String[][] getSqlRows(String sqlstatement) {
        return getSqlRows(sqlstatement,1000);
    }
    /**
     * Like getSqlValues but returns every listed column per row, with the column count taken from
     * the select list as in getSqlRow; rows beyond amount are not read, and the result array is
     * trimmed to the rows actually read.
     */
    public String[][] getSqlRows(String sqlstatement,int amount) {
        Argument b = new Argument(sqlstatement,"select ");
        b = new Argument(b.arg," from");
        String fieldname[] = zabTools.parse(b.commandNoChange,",");
        if (fieldname == null) {
            return null;
        }
        int c = fieldname.length;
        Variant v = new Variant();
        int c1 = amount;
        String[][] ret = new String[c1][c];
        int i=0;
        sqlstatement = getSql(sqlstatement);
        sqlstatement = fillZid(sqlstatement);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sqlstatement);
            while (rs.next()) {
                int j;
                for (j=0; j<c; j++) {
                    ret[i][j] = rs.getString(j + 1);
                }
                i++;
                if (i >= c1) {
                    break;
                }
            }
            stmt.close();
            if (i > 0) {
                result = "true";
            }
            else {
                result = "false";
            }
        }
        catch (SQLException esql) {
            result = "false";
            System.err.println(sqlstatement + "\n" + esql.getMessage() + "\n");
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
                System.err.println(sqlstatement + "\n" + esql.getMessage() + "\n");
            }
        }
        if (i == 0) {
            return null;
        }
        String[][] r = new String[i][c];
        for (int k=0; k<i; k++) {
            for (int j=0; j<c; j++) {
                r[k][j] = ret[k][j];
            }
        }
        return r;
    }
    /**
     * Returns all rows with no cap by running the processed statement twice: the first pass only
     * counts rows, the second fills an array of exactly that size.
     */
    public String[][] getLargeSqlRows(String sqlstatement) {
        Argument b = new Argument(sqlstatement,"select ");
        b = new Argument(b.arg," from");
        String fieldname[] = zabTools.parse(b.commandNoChange,",");
        if (fieldname == null) {
            return null;
        }
        int c = fieldname.length;
        Variant v = new Variant();
        int c1 = 0;
        int i=0;
        sqlstatement = getSql(sqlstatement);
        sqlstatement = fillZid(sqlstatement);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sqlstatement);
            while (rs.next()) {
                c1++;
            }
            stmt.close();
        } catch (SQLException esql) {
            // Counting failed; the second pass reports the error
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
                System.err.println(sqlstatement + "\n" + esql.getMessage() + "\n");
            }
        }
        // If counting failed, c1 stays 0 and the second pass reports the error through result and
        // the error stream.
        String[][] ret = new String[c1][c];
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sqlstatement);
            while (rs.next()) {
                int j;
                for (j=0; j<c; j++) {
                    ret[i][j] = rs.getString(j + 1);
                }
                i++;
            }
            stmt.close();
            if (i > 0) {
                result = "true";
            }
            else {
                result = "false";
            }
        }
        catch (SQLException esql) {
            result = "false";
            System.err.println(sqlstatement + "\n" + esql.getMessage() + "\n");
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
                System.err.println(sqlstatement + "\n" + esql.getMessage() + "\n");
            }
        }
        if (i == 0) {
            return null;
        }
        String[][] r = new String[i][c];
        for (int k=0; k<i; k++) {
            for (int j=0; j<c; j++) {
                r[k][j] = ret[k][j];
            }
        }
        return r;
    }

    /**
     * Evaluates a #code such as #sysdate or #f(name.caption): Argument yields c.command, compared
     * below against full codes like #ddis, and c.arg, the argument text that branches evaluate
     * with get or use as written. The outer switch keys on c.c1, and some branches then on c.c2 or
     * on c.command. Many branches read session attributes, the request or the database; an
     * unmatched code returns an empty Variant.
     */
    public Variant getSystemValue(String gets) {                    //Basic value function for system values which will be in the form #xxx(...)
        Variant r = new Variant();
        gets = gets.trim();
        if (gets.length() == 0) {
            return r;
        }
        Argument b;
        Argument c = new Argument(gets,'(',')');
        b = c;
        String s1 = b.arg;
        String ret[] = null;
        switch(c.c1) {
            // The application id is set first and replaced by zabDisplay.actionflag when c.c2 is
            // 'c'.
            case 'a' : r.setString(zabConf.appId);
                       switch(c.c2) {
                        case 'c' : r.setString(zabDisplay.actionflag); break;
                       }
                       break;
            // Multiplies two numbers; the arguments are a value expression, a column, a table and
            // a key field whose current value selects the row. A value of 3 and a column holding
            // 2.5 give 7.5; a missing row leaves the second factor 0, so the result is 0.
            case 'b' : String[] array = zabTools.parse(b.arg,",");
                        double val1 = zabTools.getDouble(get(array[0]));
                        double val2 = 0;
                        String str2 = array[1];
                        String sqlstmt = "";
                        String table1 = array[2];
                        String key = array[3];
                        String value = get(array[3]);
                        sqlstmt = "select " + str2 + " from " + table1 + " where " + key + " = '" + zabTools.unQuote(value) + "'";
                        ret=getSqlRow(sqlstmt);
                        if (ret != null) {
                          val2 = zabTools.getDouble(ret[0]);
                        }
                        r.setDouble(val1 * val2);
                       break;
            case 'c' :  switch(c.c2) {
                            case 'l' : r.setString(zabConf.servletRoot);
                                      break;
                            // Under c.c2 'o', a c.command starting with #con returns
                            // configuration: tdr, tdl or table give the matching zabConf strings
                            // and data names the active database type; any other command returns
                            // the command request parameter.
                            case 'o' : if (c.command.startsWith("#con")) {
                                            if (c.arg.startsWith("tdr")) {
                                                r.setString(zabConf.tdr);
                                            }
                                            else if (c.arg.startsWith("tdl")) {
                                                r.setString(zabConf.tdl);
                                            }
                                            else if (c.arg.startsWith("table")) {
                                                r.setString(zabConf.table);
                                            }
                                            else if (c.arg.startsWith("data")) {
                                                if (zabConf.jdbcDB2) {
                                                r.setString("DB2");
                                                    }
                                                else if (zabConf.jdbcMSSQL) {
                                                    r.setString("MSSQL");
                                                    }
                                                else if (zabConf.jdbcInterBase) {
                                                    r.setString("InterBase");
                                                    }
                                                else if (zabConf.jdbcOracle) {
                                                    r.setString("Oracle");
                                                    }
                                                else if (zabConf.jdbcMYSQL) {
                                                    r.setString("MYSQL");
                                                    }
                                                else if (zabConf.jdbcPostgreSQL) {
                                                    r.setString("PostgreSQL");
                                                    }
                                            }
                                       }
                                       else {
                                            r.setString(getParameter("command"));
                                       }
                                       break;
                            // Any other c.c2 value turns c.arg into a character by its code, so an
                            // argument of 65 returns A.
                            default  : int i = zabTools.getInt(c.arg);
                                       char ch = (char) i;
                                       r.setString("" + ch);
                                       break;
                       }
                       break;
            // #ddis formats the evaluated argument day-first with - as separator; #div returns the
            // session div; #department and #deptdesc read the user's position from xusers and then
            // the department name or description for it from pdmst; any other code here returns
            // the first 10 characters of xdatechq from zabsysdateview.
            case 'd' : if (c.command.equals("#ddis")) {
                            String num = get(c.arg);
                            char sep = '-';
                            r.setString(zabTools.dateDisplay(num,'D',sep));
                       }
                        else if(c.command.equals("#div")) {
                            String div= (String) ses.getAttribute("div");
                            r.setString(div);
                       }
                        else if(c.command.startsWith("#department")){
                            String email = (String) ses.getAttribute("email");
                            // When the user has no xusers row, getLookupValue sets its Variant to
                            // an empty string, and that text is then used as the position in the
                            // pdmst lookup.
                            String position=""+ getLookupValue("xusers.xposition(zemail = '" + zabTools.unQuote(email) + "')");
                            Variant deptwork = getLookupValue("pdmst.xdeptname(xposition = '" + position + "')");
                            r = deptwork;
                        }
                        else if(c.command.startsWith("#deptdesc")){
                            String email = (String) ses.getAttribute("email");
                            String position=""+ getLookupValue("xusers.xposition(zemail = '" + zabTools.unQuote(email) + "')");
                            Variant deptwork = getLookupValue("pdmst.xdeptdesc(xposition = '" + position + "')");
                            r = deptwork;
                        }
                       else {
                            String sql = "select xdatechq from zabsysdateview";
                            sql = fillZid(sql);
                            ret = getSqlRow(sql);
                            if (ret != null) {
                                r.setString(ret[0].substring(0,10));
                            }
                       }
                       break;
            // Returns xempcategory from pdmst for the position recorded in xusers against the
            // session email.
            case 'e' : String zemail = (String) ses.getAttribute("email");
                       String position = (getLookupValue("xusers.xposition(zemail = '" + zabTools.unQuote(zemail) + "')")).toString();
                       if (position == null) {position="";}
                       Variant pdmstwork = getLookupValue("pdmst.xempcategory(xposition = '" + position + "')");
                       r = pdmstwork;
                       break;
            // #f(name.property) reads a property of a field definition; the first letter of
            // property chooses it, and for c the prefixes calc, col and css are told apart before
            // caption is used. An unknown field or letter leaves the Variant empty.
            case 'f' : array = zabTools.parse(b.arg,".");
                        String table = array[0];
                        String OP = array[1];
                        zabFields F = null;
                        if (fields.get(this.currentForm) == null) {
                            F = zabDisplay.getField(table,null);
                        } else {
                            F = zabDisplay.getField(table,(Vector) fields.get(this.currentForm));
                        }
                        if (F != null) {
                            switch(OP.charAt(0)) {
                                case 'a' : r.setString(F.attrib); break;
                                case 'c' : if (OP.startsWith("calc")) {r.setString(F.calc);}
                                           else if (OP.startsWith("col")) {r.setString(F.columns + "");}
                                           else if (OP.startsWith("css")) {r.setString(F.bootstrapclasse + "");}
                                           else r.setString(F.caption); break;
                                case 'd' : if (OP.startsWith("default")) {r.setString(F.defaultValue);}
                                           else r.setString(F.display); break;
                                case 'e' : r.setString(F.embed); break;
                                case 'h' : r.setString(F.height + ""); break;
                                case 'l' : r.setString(F.length + ""); break;
                                case 'p' : r.setString(F.pick); break;
                                case 's' : r.setString(F.storage); break;
                                case 'w' : r.setString(F.width + ""); break;
                                default  : break;
                            }
                        }
                        break;
            // #getposws returns the POS Terminal code registered for the client address when
            // posterminal is set to terminal, otherwise the configured posterminal value itself;
            // #getccenter returns the cost center code for the client address; #getremadd returns
            // that address. Only the first matching code is used.
            case 'g' : if(c.command.equals("#getposws")) {
                        String sql ;
                        if (zabConf.posterminal.equalsIgnoreCase("terminal")){
                            sql = "select xcode from xcodes where xtype='POS Terminal' and zactive='1' and xipaddress = '" + req.getRemoteAddr() + "'";
                            sql = fillZid(sql);
                            String[] posws = getSqlValues(sql);
                            if (posws != null) {
                                r.setString(posws[0]);
                            }
                        }else{
                            r.setString(zabConf.posterminal);
                        }
                       }
                       else if(c.command.equals("#getccenter")) {
                            String sql = "select xcode from xcodes where xtype='Cost Center'  and zactive='1' and xipaddress = '" + req.getRemoteAddr() + "'";
                            sql = fillZid(sql);
                            String[] ccenter = getSqlValues(sql);
                            if (ccenter != null) {
                                r.setString(ccenter[0]);
                            }
                       }
                       else if(c.command.equals("#getremadd")) {
                            r.setString(req.getRemoteAddr());
                       }
                       break;
            // Returns the session id, the same value fillZid writes into zid conditions.
            case 'i' : r.setString( (String) ses.getAttribute("id"));
                       break;
            // #le returns the length of the evaluated argument, #lo the client address, and any
            // other code here reads a property of a screen list found by getList, chosen by first
            // letter as in the field branch.
            case 'l' : if (c.command.startsWith("#le")) {
                            // With name holding ABCD, #le(name) gives 4.
                            r.setInt(zabTools.getInt(get(c.arg).toString().length()+""));
                       }
                       else if (c.command.startsWith("#lo")) {
                            r.setString(req.getRemoteAddr());
                       }
                       else {
                            array = zabTools.parse(b.arg,".");
                            table = array[0];
                            OP = array[1];
                            zabScreenList L = getList(table);
                            if (L != null) {
                                switch(OP.charAt(0)) {
                                    case 'c' : r.setString(L.caption); break;
                                    case 'f' : r.setString(L.fixed); break;
                                    case 'n' : r.setString(L.navigators); break;
                                    case 'o' : r.setString(L.order); break;
                                    case 'r' : r.setString(L.rows + ""); break;
                                    case 's' : r.setString(L.select); break;
                                    case 't' : if (OP.startsWith("tot")) {
                                                    r.setString(L.tot);
                                               }
                                               else {
                                                    r.setString(L.table);
                                               }
                                               break;
                                    default  : break;
                                }
                            }
                       }
                       break;
            // #mathceil and #mathfloor parse c.arg as written without get, so they take a literal
            // number rather than a field name. #mod evaluates both arguments and uses
            // Math.floorMod, so the result takes the divisor's sign: -7 and 3 give 2; any other
            // argument count returns 0.
            case 'm' : if (c.command.equals("#maxdate")) {
                            r.setDate(MAXdate);
                       }
                       else if (c.command.equals("#mathceil")) {
                            r.setString(Math.ceil(zabTools.getDouble(c.arg)) + "");
                       }
                       else if (c.command.equals("#mathfloor")) {
                            r.setString(Math.floor(zabTools.getDouble(c.arg)) + "");
                       }
                       else if (c.command.equals("#mod")) {
                            String[] params = zabTools.parse(c.arg,",");
                            if (params.length == 2) {
                                r.setString(Math.floorMod(zabTools.getLong(get(params[0])),zabTools.getLong(get(params[1]))) + "");
                            }
                            else {
                                r.setString("0");
                            }
                       }
                       break;
            // Returns the session org, which setSystemValue can change.
            case 'o' : r.setString( (String) ses.getAttribute("org"));
                       break;
            // Computes an accounting period for date expression array[0] from the settings row in
            // table array[1]. With xgetper 1-From Date the year and month come from characters 0-3
            // and 5-6 of the date, and the month is shifted back by xoffset (0 to 12, anything
            // else treated as 0): month 3 with offset 6 gives 12+3-6 = 9, which is 12 or less, so
            // period 9 of the previous year; offset 2 gives 13, so period 1 of the same year.
            // Otherwise xyear and xper are used as stored; only the period is returned here.
            case 'p' : if (c.command.startsWith("#per")) {
                            array = zabTools.parse(b.arg,",");
                            String[] ret1 = null;
                            int year = 0;
                            int per  = 0;
                            int offset  = 0;
                            String getperiod = "";
                            String sdate = get(array[0]);
                            String sql = "select xgetper,xoffset,xyear,xper from " + array[1];
                            sql = fillZid(sql);
                            ret1 = getSqlRow(sql);
                            if (ret1 != null) {
                                getperiod = (String) ret1[0];
                                if (getperiod.equalsIgnoreCase("1-From Date")) {
                                    year = zabTools.getInt(sdate.substring(0,4));
                                    per = zabTools.getInt(sdate.substring(5,7));
                                    offset = zabTools.getInt(ret1[1]);
                                    if (offset > 12 || offset < 0) {offset = 0;}
                                    per = 12 + per - offset;
                                    if (per <= 12) {
                                        year -= 1;
                                    }
                                    else {
                                        per -= 12;
                                    }
                                }
                                else {
                                    year = zabTools.getInt(ret1[2]);
                                    per = zabTools.getInt(ret1[3]);
                                }
                                r.setInt(per);
                            }
                       }
                       else if (c.command.startsWith("#ppo")) {
                            String sp;
                            sp = (String) ses.getAttribute("ppofmrsm");
                            r.setString(sp);
                       }
                       else if (c.command.startsWith("#padl")) {
                            array = zabTools.parse(b.arg,",");
                            if (array != null) {
                                String sget = "";
                                int    nget = 0;
                                char   cget = ' ';
                                if (array[0] != null) {
                                    sget = get(array[0]);
                                }
                                if (array[1] != null) {
                                    nget = zabTools.getInt(get(array[1]));
                                }
                                if (array[2] != null) {
                                    cget = ("" + get(array[2])).charAt(0);
                                }
                                r.setString(zabTools.padL(sget,nget,cget));
                            }
                       }
                       else if (c.command.startsWith("#padr")) {
                            array = zabTools.parse(b.arg,",");
                            if (array != null) {
                                String sget = "";
                                int    nget = 0;
                                char   cget = ' ';
                                if (array[0] != null) {
                                    sget = get(array[0]);
                                }
                                if (array[1] != null) {
                                    nget = zabTools.getInt(get(array[1]));
                                }
                                if (array[2] != null) {
                                    cget = ("" + get(array[2])).charAt(0);
                                }
                                r.setString(zabTools.padR(sget,nget,cget));
                            }
                       }
                       else if (c.command.startsWith("#position")) {
                            String email = (String) ses.getAttribute("email");
                            r = getLookupValue("xusers.xposition(zemail = '" + zabTools.unQuote(email) + "')");
                       }
                       else if (c.command.startsWith("#printer")) {
                            String sql = "select xprintername from xcodes where xtype='POS Terminal' and zactive='1' and xipaddress = '" + req.getRemoteAddr() + "'";
                            sql = fillZid(sql);
                            String[] posws = getSqlValues(sql);
                            if (posws != null) {
                                r.setString(posws[0]);
                            }
                       }
                       break;
            // #res returns the current result flag, #roo the root path, #rou(amount,scale) rounds
            // the evaluated amount to the evaluated scale with zabTools.round, and any other code
            // here returns reportURL.
            case 'r' : if (c.command.startsWith("#res")) {
                          r.setString(result);
                       }
                       else if (c.command.startsWith("#roo")) {
                          r.setString(zabConf.rootPath);
                       }
                       else if(c.command.startsWith("#rou")) {

                           // rou is first obtained from getSqlResult on the argument text; its
                           // string is then replaced by the rounded amount.
                           Variant rou = getSqlResult(c.arg);
                           array = zabTools.parse(c.arg,",");
                           String amt = get(array[0]);
                           int scle = zabTools.getInt(get(array[1]));
                           rou.setString(zabTools.round(amt, scle));
                           r = rou;
                       }
                       else {
                           String report = zabConf.reportURL;
                           r.setString(report);
                       }
                       break;
            // These tests compare prefixes, so their order matters: #sql runs a typed statement
            // through getSqlResult, #section reads the section for the user's position, #st
            // returns a status label via getStatus, #spsql calls a stored procedure, #sesql runs a
            // query as written, #sysdate and #sysypd read zabsysdateview, and anything else is a
            // substring.
            case 's' : String ss = "";
                       if (c.command.startsWith("#sql")) {
                            r = getSqlResult(c.arg);
                          }
                       else if (c.command.startsWith("#section")) {
                            String email = (String) ses.getAttribute("email");
                            position=""+ getLookupValue("xusers.xposition(zemail = '" + zabTools.unQuote(email) + "')");
                            Variant test = getLookupValue("pdmst.xsection(xposition = '" + position + "')");
                            r = test;
                          }
                       else if (c.command.startsWith("#st")) {
                            array = zabTools.parse(b.arg,",");
                            ss = get(array[0]);
                            int nget = -1;
                            if (array.length > 1) {
                                nget = zabTools.getInt(get(array[1]));
                            }
                            if (nget < 0) {
                                nget = 0;
                            }
                            String sg = getStatus(ss,nget);
                            r.setString(sg);
                       }
                       else if (c.command.startsWith("#spsql")) {
                            // Builds the call text from the first argument and the evaluated
                            // remaining arguments, each quoted, with an empty value sent as a
                            // single blank. For Oracle and MySQL executeSP adds call in front; for
                            // PostgreSQL the call is wrapped in select * from and its returned
                            // text becomes the result; for other databases the arguments follow
                            // without parentheses. Outside PostgreSQL, r stays empty.
                            if(zabConf.jdbcOracle || zabConf.jdbcMYSQL)
                            {
                                array = zabTools.parse(b.arg,",");
                                ss = array[0] + " ";
                                ss += get(array[0]);
                                ss += "(";
                                for(int i = 1 ; i < array.length ; i++)
                                {
                                    if(i == 1) //first parameter
                                    {
                                        if(get(array[i]).equals(""))
                                            ss += "'" + " '";
                                        else
                                            ss += "'" + zabTools.unQuote(get(array[i])) + "'";
                                    }
                                    else
                                    {
                                        if(get(array[i]).equals("")) {
                                            ss += ",'" + " '";
                                        }
                                        else
                                            ss += ",'" + zabTools.unQuote(get(array[i])) + "'";
                                    }
                                }
                                ss += ");" ;
                                executeSP(ss);
                            }
                            else {
                                if(zabConf.jdbcPostgreSQL)
                                {
                                    array = zabTools.parse(b.arg,",");
                                    ss = "select * from " + array[0];
                                    ss += get(array[0]);
                                    ss += "(";
                                    for(int i = 1 ; i < array.length ; i++)
                                    {
                                        if(i == 1) //first parameter
                                        {
                                            if((get(array[i]).equals("")))
                                                ss += "' '";
                                            else
                                                ss += "'" + zabTools.unQuote(get(array[i])) + "'";
                                        }
                                        else
                                        {
                                            if(get(array[i]).equals(""))
                                                ss += ",' '";
                                            else
                                                ss += ",'" + zabTools.unQuote(get(array[i])) + "'";
                                        }
                                    }
                                    ss += ");" ;
                                    r.setString(executeSP(ss));

                                }else{
                                    array = zabTools.parse(b.arg,",");
                                    ss = array[0] + " ";
                                    ss += get(array[0]);
                                    for(int i = 1 ; i < array.length ; i++)
                                    {
                                        if(i == 1) //first parameter
                                        {
                                            ss += "'" + zabTools.unQuote(get(array[i])) + "'";
                                        }
                                        else
                                        {
                                            ss += ",'" + zabTools.unQuote(get(array[i])) + "'";
                                        }
                                    }

                                    executeSP(ss);
                                }
                            }
                        }
                        else if (c.command.startsWith("#sesql")) {
                            r = getExactSqlResult(c.arg);
                          }
                       else if (c.command.equals("#sysdate")) {
                            String sql = "select xdatechq from zabsysdateview";
                            sql = fillZid(sql);
                            ret = getSqlRow(sql);
                            if (ret != null) {
                              r.setString(ret[0].substring(0,10));
                            }
                       }
                       else if (c.command.equals("#sysypd")) {
                            String sql = "select xyearperdate from zabsysdateview";
                            sql = fillZid(sql);
                            String[] sysypd = getSqlValues(sql);
                            if (sysypd != null) {
                              r.setString(sysypd[0]);
                            }
                       }
                       else {
                            // Substring, e.g. #substr(name,2,3): all three arguments are
                            // evaluated, a negative or missing start becomes 0, a missing length
                            // runs to the end, and short text is padded with blanks first. For
                            // name holding ABCDEFG, start 2 and length 3 give CDE.
                            array = zabTools.parse(b.arg,",");
                            ss = get(array[0]);
                            int nget = -1;
                            int narg = -1;
                            if (array.length > 1) {
                                nget = zabTools.getInt(get(array[1]));
                            }
                            if (array.length > 2) {
                                narg = zabTools.getInt(get(array[2]));
                            }
                            if (nget < 0) {
                                nget = 0;
                            }
                            if (narg < 0) {
                                narg = ss.length() - nget;
                            }
                            if (ss.length() < (nget + narg)) {
                                    ss = zabTools.padR(ss,nget + narg,' ');
                            }
                            ss = ss.substring(nget,nget + narg);
                            r.setString(ss);
                        }
                         break;
            // Under c.c2 'e' the teller code for the client address is returned; under 'h' the
            // scheme, server name or port chosen by the argument's first letter; under 'i' the
            // current time of day; under 'r' either #trim of the evaluated argument or the next
            // transaction number from getTrn.
            case 't' : switch(c.c2) {
                            case 'e' : String sql = "select xcode from xcodes where xtype='Teller' and zactive='1' and xipaddress = '" + req.getRemoteAddr() + "'";
                                       sql = fillZid(sql);
                                        String[] teller = getSqlValues(sql);
                                        if (teller != null ) {
                                            r.setString(teller[0]);
                                        }
                                       break;
                            case 'h' : switch(c.arg.charAt(0)) {
                                            case 's' :
                                            case 'S' : r.setString(req.getScheme());
                                                       break;
                                            case 'n' :
                                            case 'N' : r.setString(req.getServerName());
                                                       break;
                                            case 'p' :
                                            case 'P' : r.setString(req.getServerPort() + "");
                                                       break;
                                        }
                                        break;
                            case 'i' :     Time ts = new Time(System.currentTimeMillis());
                                        String s = ts.toString();
                                        r.setString(s);
                                        break;
                            case 'r' : if (c.command.equals("#trim")) {
                                            s1 = get(c.arg);
                                            s1 = s1.trim();
                                            r.setString((get(c.arg)).trim());
                                       }
                                       else {
                                            String id = (String) ses.getAttribute("id");
                                            String zabtrn = null;
                                            String trn = null;
                                            int    length = 10;
                                                    array = zabTools.parse(c.arg,",");
                                                    if (array.length > 0) {
                                                        zabtrn = get(array[0]);
                                                    }
                                                    if (array.length > 1) {
                                                        trn = get(array[1]);
                                                    }
                                                    if (array.length > 2) {
                                                        // The length argument is converted directly, without
                                                        // get; it stays 10 when omitted.
                                                        length = zabTools.getInt(array[2]);
                                                    }
                                            sql = getTrn(id,zabtrn,trn,length);
                                            r.setString(sql);
                                       }
                                       break;
                            default  : break;
                       }
                       break;
            // Returns the session email.
            case 'u' : String uemail = (String) ses.getAttribute("email");
                       r.setString(uemail);
                       break;
            // Returns the session attribute wh as stored.
            case 'w' : String wh = (String) ses.getAttribute("wh");
                       r.setString(wh);
                       break;
            // Same period calculation as #per but returns the year: month 3 with offset 6 yields
            // the previous year, with offset 2 the same year.
            case 'y' : array = zabTools.parse(b.arg,",");
                       ret = null;
                       int year = 0;
                       int per  = 0;
                       int offset  = 0;
                       String getperiod = "";
                       String sdate = get(array[0]);
                       String sql = "select xgetper,xoffset,xyear,xper from " + array[1];
                       sql = fillZid(sql);

                    ret = getSqlRow(sql);
                    if (ret != null) {
                        getperiod = (String)ret[0];
                        if (getperiod.equalsIgnoreCase("1-From Date")) {
                            year = zabTools.getInt(sdate.substring(0,4));
                            per = zabTools.getInt(sdate.substring(5,7));
                            offset = zabTools.getInt(ret[1]);
                            if (offset > 12 || offset < 0) {offset = 0;}
                            per = 12 + per - offset;
                            if (per <= 12) {
                                year -= 1;
                            }
                            else {
                                per -= 12;
                            }
                        }
                        else {
                            year = zabTools.getInt(ret[2]);
                            per = zabTools.getInt(ret[3]);
                        }
                        r.setInt(year);
                    }
                       break;
            default  : break;
        }
        return r;
    }

    /**
     * Scopes a statement to the session's zid after applying FilterSQL. It returns early when
     * consolidate is set or when zid appears anywhere in the text, in any case; otherwise a group
     * by or order by tail is split off, an existing where condition is wrapped in parentheses with
     * and zid = id appended, or where zid = id is added if there was none. For select a from t
     * where x=1 order by a with id 7 the result is select a from t where (x=1 ) and zid = 7 order
     * by a.
     */
    public String fillZid(String sql) {
        sql = FilterSQL(sql);                                                        // Convert Sysbase if necessary
        if (consolidate) {
            return sql;
        }
        if (sql.toLowerCase().indexOf("zid") >= 0) {
            return sql;
        }
        String id = (String) ses.getAttribute("id");
        int i = sql.toLowerCase().indexOf("group by");
        String prefix;
        String suffix;
        if (i < 0) {
            prefix = sql;
            suffix = "";
        }
        else {
            prefix = sql.substring(0,i);
            suffix = sql.substring(i);
        }
        i = prefix.toLowerCase().indexOf("order by");
        if (i >= 0) {
            // order by is searched only in the part before group by, and that text is placed in
            // front of the group by tail.
            suffix = prefix.substring(i) + suffix;
            prefix = prefix.substring(0,i);
        }
        i = prefix.toLowerCase().indexOf("where");
        if (i < 0) {
            prefix += " where zid = " + id + " ";
        }
        else {
            // i+6 skips where and the one character after it, which must be a single blank for the
            // parenthesis to open at the condition.
            prefix = prefix.substring(0,i+6) + "(" + prefix.substring(i+6) + ") and zid = " + id + " ";
        }
        sql = prefix + suffix;
        return sql;
    }


    /**
     * Behaves as getSqlResult does: optional type prefix, evaluation with get, fillZid unless zid
     * already appears, then a query for text starting with select or an update otherwise.
     */
    public Variant getSP(String gets) {
        Variant r = new Variant();
        String returnType = "varchar";
        int q = gets.indexOf(',');
        if (q > 0) {
            returnType = gets.substring(0,q);
            gets = gets.substring(q+1);
        }
        gets = get(gets);
        if (gets.toLowerCase().indexOf("zid") < 0) {
            gets = fillZid(gets);
        }
        Statement stmt = null;
        ResultSet rs = null;
        String res = "";
        gets = gets.trim();
        if (gets.startsWith("select")) {
            try {
                stmt = con.createStatement();
                rs = stmt.executeQuery(gets);
                if (rs.next()) {
                    res = rs.getString(1);
                    r = getVariant(0,returnType,res);
                    result = "true";
                }
                else {
                    result = "false";
                    r.setString("");
                }
            }
            catch (SQLException esql) {
                result = "false";
            }
            finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                }
                catch(SQLException esql) {
                }
            }
        }
        else {
            try {
                stmt = con.createStatement();
                q = stmt.executeUpdate(gets);
                result = "true";
                if (q <= 0) {
                    result = "false";
                }
            }
            catch (SQLException esql) {
                result = "false";
            }
            finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                }
                catch(SQLException esql) {
                }
            }
            r.setString(result);
        }
        return r;
    }

    /**
     * Runs a statement written as type,statement. A comma past the first character splits off the
     * return type, so a bare select with a comma in it needs a type prefix or its first part is
     * taken as the type. The remainder is evaluated with get, scoped by fillZid unless it contains
     * zid, and run as a query when it begins with lowercase select, returning the first column
     * typed by getVariant; any other text runs through executeUpdate and returns the text of
     * result.
     */
    public Variant getSqlResult(String gets) {
        Variant r = new Variant();
        String returnType = "varchar";
        int q = gets.indexOf(',');
        if (q > 0) {
            returnType = gets.substring(0,q);
            gets = gets.substring(q+1);
        }
        gets = get(gets);
        if (gets.toLowerCase().indexOf("zid") < 0) {
            gets = fillZid(gets);
        }
        Statement stmt = null;
        ResultSet rs = null;
        String res = "";
        gets = gets.trim();
        if (gets.startsWith("select")) {
            try {
                stmt = con.createStatement();
                rs = stmt.executeQuery(gets);
                if (rs.next()) {
                    res = rs.getString(1);
                    r = getVariant(0,returnType,res);
                    result = "true";
                }
                else {
                    result = "false";
                    r.setString("");
                }
                stmt.close();
            }
            catch (SQLException esql) {
                result = "false";
            }
            finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                }
                catch(SQLException esql) {
                }
            }
        }
        else {
            try {
                stmt = con.createStatement();
                q = stmt.executeUpdate(gets);
                result = "true";
                if (q <= 0) {
                    result = "false";
                }
            }
            catch (SQLException esql) {
                result = "false";
            }
            finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                }
                catch(SQLException esql) {
                }
            }
            r.setString(result);
        }
        return r;
    }

    /**
     * Evaluates gets with get and runs the text exactly as produced, with no type prefix,
     * FilterSQL or fillZid; the first column comes back as a string, and since executeQuery is
     * used a statement that returns no result set fails and sets result false.
     */
    public Variant getExactSqlResult(String gets)   //we do not allow for update
    {
        Variant r = new Variant();
        Statement stmt = null;
        ResultSet rs = null;
        String res = "";
        gets = get(gets);
        gets = gets.trim();
        String returnType = "varchar";              //Default return type
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(gets);
            if (rs.next()) {
                res = rs.getString(1);
                r = getVariant(0,returnType,res);
                result = "true";
            }
            else {
                result = "false";
                r.setString("");
            }
        }
        catch (SQLException esql) {
            result = "false";
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
            }
        }
        return r;
    }
    public Variant getFieldValue(String gets) {
        return getFieldValue(gets,null);
    }
    /**
     * Finds gets among the current form's fields, or the given list, and converts its stored text
     * by storage type, with string for any other type. A name that is not a field falls back to
     * params and then globals, and is a null string if in neither. A date value is cut at its
     * first blank when that blank is past position 1; a time value keeps the text from its first
     * blank when that blank is past position 8, so a date and time joined by a blank yields the
     * time part with its leading blank.
     */
    public Variant getFieldValue(String gets,Vector fields) {
        if (fields == null) {
            if (this.fields.get(this.currentForm) != null) {
                fields = (Vector) this.fields.get(this.currentForm);
            }
        }
        Variant r = new Variant();
        zabFields F = zabDisplay.getField(gets,fields);
        String T = "";
        if (F == null) {                                        // Scan for parameters then globals
            String p = getParameter(gets);
            if (p == null) {
                p = (String) globals.get(gets);
            }
            r.setString(p);
        }
        else {
            if (F.storage.equalsIgnoreCase("decimal")) {
                r.setBigDecimal(zabTools.getBigDecimal(F.value));
            }
            else if (F.storage.equalsIgnoreCase("int")) {
                r.setLong(zabTools.getLong(F.value));
            }
            else if (F.storage.equalsIgnoreCase("float")) {
                r.setFloat(zabTools.getFloat(F.value));
            }
            else if (F.storage.equalsIgnoreCase("double")) {
                r.setDouble(zabTools.getDouble(F.value));
            }
            else if (F.storage.equalsIgnoreCase("date")) {
                String t = F.value;
                int    i = t.indexOf(' ');
                if (i > 1) {
                    t = t.substring(0,i);
                }
                r.setDate(zabTools.getDate(t));
            }
            else if (F.storage.equalsIgnoreCase("time")) {
                String t = F.value;
                int    i = t.indexOf(' ');
                if (i > 8) {
                    t = t.substring(i);
                }
                r.setTime(zabTools.getTime(t));
            }
            else {
                r.setString(F.value);
            }
        }
        return r;
    }

    /**
     * Reads a top-level localval entry keeping its numeric type; a missing name gives integer 0
     * and any other object its string form.
     */
    public Variant getLocalValue(String value) {
        Variant r = new Variant();
        if (!localval.containsKey(value)) {
            r.setInt(0);
            return r;
        }
        Object o = localval.get(value);
        if (o instanceof Integer) {
            r.setInt(((Integer) o).intValue());
        }
        else if (o instanceof Double) {
            r.setDouble(((Double) o).doubleValue());
        }
        else if (o instanceof Float) {
            r.setFloat(((Float) o).floatValue());
        }
        else if (o instanceof BigDecimal) {
            r.setBigDecimal((BigDecimal) o);
        }
        else {
            r.setString(o + "");
        }
        return r;
    }
    /**
     * Inserts the localval buffer for table as one row: column names come from the buffer's keys
     * and values from the same keys enumerated again, each quoted after zabTools.unQuote. Two
     * enumerations of the same unchanged Hashtable yield the same order, which keeps columns and
     * values aligned. fillZid is not applied, so the buffer must hold any zid value itself.
     * Returns an empty string on success, or the log HTML for zErr0001ins on failure.
     */
    public String formBuffer(String table,zabForm the) {
        String ret = "";
        String s = "";
        String sql = "Insert into " + table + " (";
        Hashtable h = (Hashtable) localval.get(table);
        Enumeration e = h.keys();
        String val;

        while(e.hasMoreElements()) {
            val = (String)e.nextElement();
            sql += val + ",";
        }
        sql = sql.substring(0,sql.length()-1);
        sql += ") values (";
        e = h.keys();
        while(e.hasMoreElements()) {
            Object o = h.get(e.nextElement());
            val = o + "";
            sql += "'" + zabTools.unQuote(val) + "',";
        }
        sql = sql.substring(0,sql.length()-1);
        sql += ")";
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            int count = stmt.executeUpdate(sql);
            result = "true";
            if (count <= 0) {
                result = "false";
                String errorNumber = "zErr0001ins";         // Cannot insert
                String extraMessage =  "Return Code = " + count;
                ret = log(errorNumber,sql,extraMessage);
                return ret;
            }
        }
        catch (SQLException esql) {
            result = "false";
            String errorNumber = "zErr0001ins";         // Cannot insert
            String extraMessage = esql.getMessage();
            ret = log(errorNumber,sql,extraMessage);
            return ret;
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
                s = log("ca1000clo",sql,esql.getMessage());
            }
        }
        return ret;
    }
    /**
     * Same behaviour as formBuffer: one insert built from the localval buffer for table, returning
     * an empty string on success or the log HTML on failure.
     */
    public String insertBuffer(String table,zabForm the) {
        String ret = "";
        String s = "";
        String sql = "Insert into " + table + " (";
        Hashtable h = (Hashtable) localval.get(table);
        Enumeration e = h.keys();
        String val;

        while(e.hasMoreElements()) {
            val = (String)e.nextElement();
            sql += val + ",";
        }
        sql = sql.substring(0,sql.length()-1);
        sql += ") values (";
        e = h.keys();
        while(e.hasMoreElements()) {
            Object o = h.get(e.nextElement());
            val = o + "";
            sql += "'" + zabTools.unQuote(val) + "',";
        }
        sql = sql.substring(0,sql.length()-1);
        sql += ")";
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            int count = stmt.executeUpdate(sql);
            result = "true";
            if (count <= 0) {
                result = "false";
                String errorNumber = "zErr0001ins";         // Cannot insert
                String extraMessage =  "Return Code = " + count;
                ret = log(errorNumber,sql,extraMessage);
                return ret;
            }
        }
        catch (SQLException esql) {
            result = "false";
            String errorNumber = "zErr0001ins";         // Cannot insert
            String extraMessage = esql.getMessage();
            ret = log(errorNumber,sql,extraMessage);
            return ret;
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
                s = log("ca1000clo",sql,esql.getMessage());
            }
        }
        return ret;
    }

    /**
     * Runs sql as an update exactly as given; zero affected rows or an SQL error is logged as
     * zErr0001ins and that HTML returned, while success returns an empty string.
     */
    public String executeSql(String sql,String ID) {
        String ret = "";
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            int count = stmt.executeUpdate(sql);
            result = "true";
            if (count <= 0) {
                result = "false";
                String errorNumber = "zErr0001ins";         // Cannot insert
                String extraMessage =  "Return Code = " + count;
                ret = log(errorNumber,sql,extraMessage);
                return ret;
            }
        }
        catch (SQLException esql) {
            result = "false";
            String errorNumber = "zErr0001ins";         // Cannot insert
            String extraMessage = esql.getMessage();
            ret = log(errorNumber,sql,extraMessage);
            return ret;
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
                ret = log("ca1000clo",sql,esql.getMessage());
            }
        }
        return ret;
    }
    /**
     * Same as the two-argument form but scopes the statement with fillZid first, which adds a zid
     * condition when the text has none.
     */
    public String executeSql(String sql) {
        sql = fillZid(sql);
        String ret = "";
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            int count = stmt.executeUpdate(sql);
            result = "true";
            // A statement that changes no rows counts as a failure, so an update matching nothing
            // also returns the log message.
            if (count <= 0) {
                result = "false";
                String errorNumber = "zErr0001ins";         // Cannot insert
                String extraMessage =  "Return Code = " + count;
                ret = log(errorNumber,sql,extraMessage);
                return ret;
            }
        }
        catch (SQLException esql) {
            result = "false";
            String errorNumber = "zErr0001ins";         // Cannot insert
            String extraMessage = esql.getMessage();
            ret = log(errorNumber,sql,extraMessage);
            return ret;
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
                ret = log("ca1000clo",sql,esql.getMessage());
            }
        }
        return ret;
    }
    /**
     * Runs a stored-procedure call as a query and returns the first column of its last row; for
     * Oracle and MySQL the text is prefixed with call. No rows, or an SQL error, is logged as
     * zErr0001ins and the log HTML is returned instead of a value.
     */
    public String executeSP(String sql) {
        String sp[] = null;
        String  ret = "";
        Statement stmt = null;
        if(zabConf.jdbcOracle || zabConf.jdbcMYSQL )
        {
            sql = "call " + sql;
        }
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            int count = 0;
            rs = stmt.executeQuery(sql) ;
            while(rs.next()){
                ret = rs.getString(1);
                count++;
                result = "true";
            }
            if (count <= 0) {
                result = "false";
                String errorNumber = "zErr0001ins";         // Cannot insert
                String extraMessage =  "Return Code = " + count;
                ret = log(errorNumber,sql,extraMessage);
                return ret;
            }else
                stmt.close();
                rs.close();
        }
        catch (SQLException esql) {
            result = "false";
            String errorNumber = "zErr0001ins";         // Cannot insert
            String extraMessage = esql.getMessage();
            ret = log(errorNumber,sql,extraMessage);
            return ret;
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    if(rs != null)
                        rs.close();
                }
            }
            catch(SQLException esql) {
                ret = log("ca1000clo",sql,esql.getMessage());
            }
        }
        return ret;
    }


    /**
     * Applies one assignment written target=expression. Unless the form's pstyle is 2, the
     * expression is evaluated once with get against the form's objects. Targets starting with # go
     * to setSystemValue, g(name) to globals, name.field to the localval buffer for name, and plain
     * names to setFieldValue. For pstyle 2 each of the form's prow rows is evaluated separately,
     * as described below.
     */
    public String setValues(String params,zabForm the) {
        Argument c = new Argument(params,'=');
        String table = c.commandNoChange.trim();
        String value = c.arg.trim();
        int j=0;
        if (!the.pstyle.equals("2")) {
            value = get(value,the.objects);
        }
        if (table.startsWith("#")) {
            setSystemValue(table,value,the.objects);
        }
        else {
            //**** Process globals
            if (table.indexOf('(') > 0) {
                c = new Argument(table,'(',')');
                // Only a c.c0 of 'g' is handled; other function-style targets are ignored.
                switch (c.c0) {
                    case 'g' : globals.put(c.arg,value);
                               break;
                    default  : break;
                }
            }
            //**** Process Local Buffer fields
            else if (table.indexOf('.') > 0) {
                c = new Argument(table,'.');
                String n = c.commandNoChange;     // no case change important for field name
                String f = c.arg;
                Hashtable h = (Hashtable) localval.get(n);
                // A buffer is created on first use and stored back, so later name.field reads find
                // it.
                if (h == null) {
                    h = new Hashtable();
                }
                h.put(f,value);
                localval.put(n,h);
            }
            //**** Process main and subscreen  & list fields
            else if (the.pstyle.equals("2")) {
                String v;
                String t;
                // Every occurrence of inc in the expression, even inside a longer word, becomes
                // the row number before evaluation, and the result goes into the parameter named
                // target plus the row number, e.g. total for row 3 into total3. Each pass
                // overwrites the same field's value, so afterwards the field holds the last row's
                // result while every row survives in its numbered parameter.
                for (int j1 = 0; j1 < the.prow; j1++) {
                    v = value.replaceAll("inc","" + j1);
                    v = get(v,the.objects);
                    zabFields F = null;
                        F = zabDisplay.getField(table,the.objects);
                    if (F != null) {
                        F.value = v;
                    }
                    t = table + j1;
                    setParameter(t,v);
                }
            }
            //**** Process main and subscreen fields
            else {
                setFieldValue(table,value,the.objects);
            }
        }
        return "";
    }

    /**
     * Writes value to a form field if one is found; otherwise to an existing top-level localval
     * entry, converted to that entry's current type, with the string 0 stored when conversion
     * fails; otherwise to params. An Integer entry given 12 stays an Integer, while given 1.5 it
     * becomes the string 0.
     */
    public void setFieldValue(String table,String value,Vector objects) {
        zabFields F = zabDisplay.getField(table,objects);
        if (F == null) {
            if (localval.containsKey(table)) {
                Object o = localval.get(table);
                try {
                    if (o instanceof Integer) {
                        localval.put(table,new Integer(value));
                    }
                    else if (o instanceof Double) {
                        localval.put(table,new Double(value));
                    }
                    else if (o instanceof Float) {
                        localval.put(table,new Float(value));
                    }
                    else if (o instanceof BigDecimal) {
                        localval.put(table,new BigDecimal(value));
                    }
                    else {
                        localval.put(table,value);
                    }
                }
                catch(Exception ex) {
                    localval.put(table,"0");
                }
            }
            else {
                setParameter(table,value);
            }
        }
        else {
            F.value = value;
        }
    }

    /**
     * Assignment side of the readable #codes: case 'f' sets a field definition property and case
     * 'l' a screen-list property, chosen by first letter as when reading; case 'o' sets the
     * session org; case 'r' sets result for #res codes and otherwise zabConf.reportURL. A null
     * value or blank target is ignored.
     */
    public void setSystemValue(String table,String value,Vector objects) {
        //**** Process Special code fields #sessionvalue
        if (value == null) {
            return;
        }
        table = table.trim();
        if (table.length() == 0) {
            return;
        }
        Argument c = new Argument(table,'(',')');
        switch(c.c1) {
            case 'f':  String[] array = zabTools.parse(c.arg,".");
                        String table1 = array[0];
                        String OP = array[1];
                        zabFields F = null;
                        if (fields.get(this.currentForm) == null) {
                            F = zabDisplay.getField(table1,null);
                        } else {
                            F = zabDisplay.getField(table1,(Vector) fields.get(this.currentForm));
                        }
                        if (F != null) {
                            switch(OP.charAt(0)) {
                                case 'a' : F.attrib = value; break;
                                case 'c' : if (OP.startsWith("calc")) {F.calc = value;}
                                           else if (OP.startsWith("col")) {F.columns = zabTools.getInt(value);}
                                           else if (OP.startsWith("css")) {F.bootstrapclasse = value;}
                                           else F.caption = value; break;
                                case 'd' : if (OP.startsWith("default")) {F.defaultValue = value;}
                                           else F.display = value; break;
                                case 'e' : F.embed = value; break;
                                // Numeric properties are converted with zabTools.getInt.
                                case 'h' : F.height = zabTools.getInt(value); break;
                                case 'l' : F.length = zabTools.getInt(value); break;
                                case 'p' : F.pick = value; break;
                                case 's' : F.storage = value; break;
                                case 'w' : F.width = zabTools.getInt(value); break;
                                default  : break;
                            }
                        }
                        break;
            case 'l' : array = zabTools.parse(c.arg,".");
                        table1 = array[0];
                        OP = array[1];
                        zabScreenList L = getList(table1);
                        if (L != null) {
                            switch(OP.charAt(0)) {
                                case 'c' : L.caption = value; break;
                                case 'f' : L.fixed = value; break;
                                case 'n' : L.navigators = value; break;
                                case 'o' : L.order = value; break;
                                case 'r' : L.rows = zabTools.getInt(value); break;
                                case 's' : L.select = value; break;
                                case 't' : if (OP.startsWith("tot")) {
                                                L.tot = value;
                                           }
                                           else {
                                                L.table = value;
                                           }
                                           break;
                                default  : break;
                            }
                        }
                        break;
            case 'o' : ses.setAttribute("org",value); break;
            case 'r' : if (c.command.startsWith("#res")) {
                        result = value;
                        }
                        else {
                        // reportURL is a static zabConf setting, so the change is seen by later
                        // requests as well, not only this one.
                        zabConf.reportURL = value;
                        }
                       break;
            default  : break;
        }
        return;
    }

    /**
     * Returns the next row number for field in table: the highest stored value for zid id and any
     * listed qualifier columns, each matched against the global of the same name, but never less
     * than start, plus inc. With stored values 3 and 7, start 0 and inc 1 it returns 8; with no
     * rows or an SQL error it returns start+inc.
     */
    public int getNewRow(String field,String table,String id,String qualifier,int start,int inc) {
        String sqlstatement = "select " + field + " from " + table + " ";
        // The zid condition is written here directly rather than through fillZid.
        sqlstatement += "where zid=";
        sqlstatement += "'" + id + "' ";
        String fields[] = null;
        if (!qualifier.equals("")) {
            fields = zabTools.parse(qualifier,",");
            for (int i=0; i<fields.length; i++) {
                String xx = (String) globals.get(fields[i]);
                sqlstatement += " and " + fields[i] + " = '" + zabTools.unQuote(xx) + "'";
            }
        }
        int n = start;
        int i = 0;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.createStatement();
            rs = stmt.executeQuery(sqlstatement);
            result = "true";
            while(rs.next()) {
                i = rs.getInt(field);
                if (i > n) {
                    n = i;
                }
            }
        }
        catch (SQLException esql) {
            System.err.println("<p>" + sqlstatement + "<br>" + esql.getMessage()  + "<br>");
            result = "false";
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
            }
        }
        return n + inc;
    }

    /**
     * Issues the next transaction number from xtrn for type zabtrn and prefix trn: it reads xnum
     * and xinc, stores xnum+xinc back and formats that number. If the update fails or matches no
     * row, a new xtrn row is inserted with xnum one above the computed value and xinc 1. The
     * number is left-padded with zeros to length minus 4 and prefixed with trn padded to 4, so
     * prefix INV, number 42 and length 10 give INV, a blank, then 000042; an empty string means
     * both update and insert failed.
     */
    public String getTrn(String id,String zabtrn,String trn,int length) {
        boolean error = false;
        String sql;
        Statement stmt = null;
        String s = "";
        String qid = zabTools.unQuote("" + id);
        String qtype = zabTools.unQuote("" + zabtrn);
        String qtrn = zabTools.unQuote("" + trn);
        sql = "xtrn.xnum(zid='" + qid + "' and xtypetrn='" + qtype + "' and xtrn='" + qtrn + "')";
        // Both reads use getLookupValue, which yields an empty string when the row does not exist;
        // zabTools.getInt converts whatever text comes back.
        int n = zabTools.getInt(getLookupValue(sql).toString());
        sql = "xtrn.xinc(zid='" + qid + "' and xtypetrn='" + qtype + "' and xtrn='" + qtrn + "')";
        int i = zabTools.getInt(getLookupValue(sql).toString());
        n += i;
        sql = "update xtrn set xnum = " + n + " where zid='" + qid + "' and xtypetrn='" + qtype + "' and xtrn='" + qtrn + "'";
        try {
            stmt = con.createStatement();
            i = stmt.executeUpdate(sql);
            result = "true";
            if (i <= 0) {
                result = "false";
                System.err.println("<p>" + sql + "<br>Cannot Update Record.<br>Return Code = " + i);
                error = true;
            }
        }
        catch (SQLException esql) {
            System.err.println("<p>" + sql + "<br>" + esql.getMessage()  + "<br>");
            error = true;
            result = "false";
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
            }
        }
        if (error) {
            error = false;
            n += 1;
            sql = "insert into xtrn (zid,zactive,xtypetrn, xtrn,xnum,xinc) values (";
            sql += "'" + qid + "', '1', '" + qtype + "', '" + qtrn + "', '" + n + "', 1)";
            try {
                stmt = con.createStatement();
                i = stmt.executeUpdate(sql);
                result = "true";
                if (i <= 0) {
                    result = "false";
                    System.err.println("<p>" + sql + "<br>Cannot Insert Record.<br>Return Code = " + i);
                    error = true;
                }
            }
            catch (SQLException esql) {
                System.err.println("<p>" + sql + "<br>" + esql.getMessage()  + "<br>");
                result = "false";
                error = true;
            }
            finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                }
                catch(SQLException esql) {
                }
            }
        }
        if (error) {
            return "";
        }
        else {
            s += n;
            s = zabTools.padL(s,length - 4,'0');
            trn = zabTools.padR(trn,4,' ');
            s = trn + s;
        }
        return s;
    }

    /**
     * Like getTrn, but the prefix is looked up first: the xtrn row whose xwh equals the trn
     * argument supplies the xtrn prefix, and numbering then proceeds as in getTrn for that prefix.
     */
    public String getwhTrn(String id,String zabtrn,String trn,int length) {
        boolean error = false;
        String sql;
        Statement stmt = null;
        String s = "";
        String qid = zabTools.unQuote("" + id);
        String qtype = zabTools.unQuote("" + zabtrn);
        sql = "xtrn.xtrn(zid='" + qid + "' and xtypetrn='" + qtype + "' and xwh='" + zabTools.unQuote("" + trn) + "')";
        trn = getLookupValue(sql).toString();
        String qtrn = zabTools.unQuote("" + trn);
        sql = "xtrn.xnum(zid='" + qid + "' and xtypetrn='" + qtype + "' and xtrn='" + qtrn + "')";
        int n = zabTools.getInt(getLookupValue(sql).toString());
        sql = "xtrn.xinc(zid='" + qid + "' and xtypetrn='" + qtype + "' and xtrn='" + qtrn + "')";
        int i = zabTools.getInt(getLookupValue(sql).toString());
        n += i;
        sql = "update xtrn set xnum = " + n + " where zid='" + qid + "' and xtypetrn='" + qtype + "' and xtrn='" + qtrn + "'";
        try {
            stmt = con.createStatement();
            i = stmt.executeUpdate(sql);
            result = "true";
            if (i <= 0) {
                result = "false";
                System.err.println("<p>" + sql + "<br>Cannot Update Record.<br>Return Code = " + i);
                error = true;
            }
        }
        catch (SQLException esql) {
            System.err.println("<p>" + sql + "<br>" + esql.getMessage()  + "<br>");
            error = true;
            result = "false";
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
            }
        }
        if (error) {
            error = false;
            n += 1;
            sql = "insert into xtrn (zid,zactive,xtypetrn, xtrn,xnum,xinc) values (";
            sql += "'" + qid + "', '1', '" + qtype + "', '" + qtrn + "', '" + n + "', 1)";
            try {
                stmt = con.createStatement();
                i = stmt.executeUpdate(sql);
                result = "true";
                if (i <= 0) {
                    result = "false";
                    System.err.println("<p>" + sql + "<br>Cannot Insert Record.<br>Return Code = " + i);
                    error = true;
                }
            }
            catch (SQLException esql) {
                System.err.println("<p>" + sql + "<br>" + esql.getMessage()  + "<br>");
                result = "false";
                error = true;
            }
            finally {
                try {
                    if (stmt != null) {
                        stmt.close();
                    }
                }
                catch(SQLException esql) {
                }
            }
        }
        if (error) {
            return "";
        }
        else {
            s += n;
            s = zabTools.padL(s,length - 4,'0');
            trn = zabTools.padR(trn,4,' ');
            s = trn + s;
        }
        return s;
    }


    /**
     * Types value by the storage of the field definition named table in zabConf.fieldsTable; an
     * unknown field or a missing storage keeps it as a string.
     */
    public static Variant getVariant(String table,String value) { //Get type from Field
        zabFields F = zabConf.fieldsTable.getField(table);
        if (F == null) {
            return getVariant(0,null,value);
        }
        if (F.storage == null) {
            return getVariant(0,null,value);
        }
        return getVariant(0,F.storage,value);
    }

    /**
     * Converts a result string by a type-name prefix: char, varchar, blob or null keep the text,
     * even null; dec and num give BigDecimal, doub double, float float, int and long long, date
     * and time their own types. For numeric, date and time types a null result first becomes a
     * zero default, and an unrecognised type gives the text with null turned into an empty string.
     */
    public static Variant getVariant(int i, String returnType,String res) {
        Variant r = new Variant();
        if (returnType == null || returnType == "" || returnType.startsWith("char") || returnType.startsWith("varchar")  || returnType.startsWith("blob")) {
            r.setString(res);
        }
        else if (returnType.startsWith("dec") ) {
            if (res == null) {res = "0.0";}
            r.setBigDecimal(zabTools.getBigDecimal(res));
        }
        else if (returnType.startsWith("num")) {
            if (res == null) {res = "0.0";}
            r.setBigDecimal(zabTools.getBigDecimal(res));
        }
        else if (returnType.startsWith("doub")) {
            if (res == null) {res = "0.0";}
            r.setDouble(zabTools.getDouble(res));
        }
        else if (returnType.startsWith("float")) {
            if (res == null) {res = "0.0";}
            r.setFloat(zabTools.getFloat(res));
        }
        else if (returnType.startsWith("int")) {
            if (res == null) {res = "0";}
            r.setLong(zabTools.getLong(res));
        }
        else if (returnType.startsWith("long")) {
            if (res == null) {res = "0";}
            r.setLong(zabTools.getLong(res));
        }
        else if (returnType.startsWith("date")) {
            if (res == null) {res = "0";}
            r.setDate(zabTools.getDate(res));
        }
        else if (returnType.startsWith("time")) {
            if (res == null) {res = "0";}
            r.setTime(zabTools.getTime(res));
        }
        else {
            if (res == null) {res = "";}
            r.setString(res);
        }
        return r;
    }
    /**
     * Finds a screen list by name, ignoring case, first among mypage's sections and then among its
     * sidebars; returns null if neither holds it.
     */
    public zabScreenList getList(String L) {
        zabScreenObject p;
        Vector v;
        p  = mypage;
        v = p.pageSections;
        zabScreenList zL;
        Object o = null;
        for (int i=0; i<v.size(); i++) {
            o = (Object) v.elementAt(i);
            if (o instanceof zabScreenList) {
                zL = (zabScreenList) o;
                if (zL.name.equalsIgnoreCase(L)) {
                    return zL;
                }
            }
        }
        v = p.pageSidebars;
        if (v == null || v.isEmpty()) {
            return null;
        }
        for (int i=0; i<v.size(); i++) {
            o = (Object) v.elementAt(i);
            if (o instanceof zabScreenList) {
                zL = (zabScreenList) o;
                if (zL.name.equalsIgnoreCase(L)) {
                    return zL;
                }
            }
        }
        return null;
    }
    /**
     * Fills zabConf from the ZABParams entries of zab.xml under webInfoPath and rebuilds the
     * field, help and message tables. A temporary zabInfo evaluates UploadPath through get; it has
     * no request, session or connection, so that value may only use expressions needing none of
     * them. Business or Branch starting with n switches off newBusiness or wh, self sign-up and
     * new users are always switched off, and the database password is kept unless the entry reads
     * nopass.
     */
    public static void LoadConf() {
        String[] params;
        zabInfo z = new zabInfo();
        zabXMLParser X = new zabXMLParser(zabConf.webInfoPath + "zab.xml");
        X.parseXmlFile();
        zabConf.modules = zabTools.parse(X.getValue("ZABParams","Modules"),",");      //This will list of available modules
        zabConf.models = zabTools.parse(X.getValue("ZABParams","Params"),",");
        zabConf.reportURL = X.getValue("ZABParams","ReportURL");
        zabConf.smtpServer = X.getValue("ZABParams","SMTPServer");
        zabConf.uploadPath = z.get(X.getValue("ZABParams","UploadPath")) + zabConf.sep;
        if (X.getValue("ZABParams","Business").toLowerCase().startsWith("n")) {
            zabConf.newBusiness = false;
        }
        if (X.getValue("ZABParams","Branch").toLowerCase().startsWith("n")) {
            zabConf.wh = false;
        }
        zabConf.classRoot = "";
        zabConf.selfSignUp = false;
        zabConf.newUser = false;
        zabConf.jdbcServerType = X.getValue("ZABParams","DBServerType");
        zabConf.jdbcDriver = X.getValue("ZABParams","Driver");
        zabConf.jdbcURL = X.getValue("ZABParams","DBURL");
        zabConf.jdbcUserId = X.getValue("ZABParams","DBUser");
        if (!X.getValue("ZABParams","DBPassword").equals("nopass")) zabConf.jdbcPassword = X.getValue("ZABParams","DBPassword");
        zabConf.SMSPort = X.getValue("ZABParams","SMSPort");
        zabConf.fieldsTable = new zabFieldsInfo();                //A list Fields
        // Field definitions from every name in zabConf.fields are loaded into one table, which
        // getVariant reads.
        for (int i=0; i<zabConf.fields.length; i++) {
            zabConf.fieldsTable.load(zabConf.fields[i]);          //This will combine all fields  e.g. z{,modules}
        }
        zabConf.helpTable = new zabHelpTable();                   //Help System
        zabConf.helpTable.load("zab");
        zabConf.messagesTable = new MessagesTable();
        zabConf.messagesTable.load("zab");
    }

    /**
     * Fills zabConf from zab.sys, using the returned entries by position. Report URLs, upload
     * path, database settings and some passwords are evaluated through get on a temporary zabInfo
     * without session or connection. Yes/no entries only switch a feature off when their value
     * starts with n. The field, help and message tables are rebuilt even when the file is missing.
     */
    public static void LoadGlobal() {
        String[] param = zabConf.getParam( zabConf.webInfoPath + "zab.sys",
                                  "[gen,product,softname,licenseto,company,modu,param,report1,upl,column,self,user,busi,bran,smtpserver,smtpport,menutype,localnet,report2,jdbctype,dbserver,driver,dburl,dbuser,dbpass,smsport,boreport,bouser,bopass,boauthtype,jasperuser,jasperpass,userimage,posterminal,errorbeep",
                                  " ");
        zabInfo z = new zabInfo();
        if (param == null) {
            System.err.println("System File Missing");
        }
        if (param != null) {
            zabConf.setUI();
            if (param[0] != null) {
                zabConf.product = "ZAB ERP";                  //Always ZAB ERP
            }
            if (param[1] != null) {
                zabConf.softname =  param[1];
            }
            if (param[2] != null) {
                zabConf.licenseto =  param[2];
            }
            if (param[3] != null) {
                zabConf.companyName =  param[3];
            }
            zabConf.modules =  zabTools.parse(param[4],",");      //This will list of available modules
            zabConf.models =  zabTools.parse(param[5],",");       //ERP Parameters (numbers letters etc)
            zabConf.reportURL = z.get(param[6]);
            zabConf.reportURLmain = z.get(param[6]);
            zabConf.uploadPath = z.get(param[7]) + zabConf.sep;
            zabConf.classRoot = "";
            if (param[8] != null) {
                zabConf.fields =  zabTools.parse(param[8],",");      //Extra z params to look for fields.sys
            }
            if (param[9] != null) {
                if (param[9].toLowerCase().startsWith("n")) {
                    zabConf.selfSignUp =  false;
                }
            }
            if (param[10] != null) {
                if (param[10].toLowerCase().startsWith("n")) {
                    zabConf.newUser =  false;
                }
            }
            if (param[11] != null) {
                if (param[11].toLowerCase().startsWith("n")) {
                    zabConf.newBusiness =  false;
                }
            }
            if (param[12] != null) {
                if (param[12].toLowerCase().startsWith("n")) {
                    zabConf.wh =  false;
                }
            }
            if (param[13] != null) {
                zabConf.smtpServer =  param[13];
            }
            if (param[14] != null) {
                zabConf.smtpPort =  param[14];
            }
            if (param[15] != null) {
                zabConf.menuType =  param[15];
            }
            if (param[16] != null) {
                zabConf.localnet =  param[16];
            }
            if (param[17] != null) {
                zabConf.reportURL2 =  z.get(param[17]);
            }
            if (param[18] != null) {
                zabConf.jdbcType =  z.get(param[18]);
            }
            if (param[19] != null) {
                zabConf.setDB(z.get(param[19]));
            }
            if (param[20] != null) {
                zabConf.jdbcDriver =  z.get(param[20]);
            }
            if (param[21] != null) {
                zabConf.jdbcURL =   z.get(param[21]);
            }
            if (param[22] != null) {
                zabConf.jdbcUserId =  z.get(param[22]);
            }
            if (param[23] != null) {
                zabConf.jdbcPassword =  z.get(param[23]);
            }
            if (param[24] != null) {
                zabConf.SMSPort =  param[24];
            }
            if (param[25] != null) {
                zabConf.boreportURL =  z.get(param[25]);
            }
            if (param[26] != null) {
                zabConf.bouser =  param[26];
            }
            if (param[27] != null) {
                zabConf.bopass =  z.get(param[27]);
            }
            if (param[28] != null) {
                zabConf.boauthtype =  param[28];
            }
            if (param[29] != null) {
                zabConf.jasperuser =  param[29];
            }
            if (param[30] != null) {
                zabConf.jasperpass =  z.get(param[30]);
            }
            if (param[31] != null) {
                zabConf.empimage =  param[31];
            }
            if (param[32] != null) {
                zabConf.posterminal =  param[32];
            }
            if (param[33] != null) {
                zabConf.errorbeep =  param[33];
            }

        }
        zabConf.fieldsTable = new zabFieldsInfo();                //A list Fields
        for (int i=0; i<zabConf.fields.length; i++) {
            zabConf.fieldsTable.load(zabConf.fields[i]);             //This will combine all fields  e.g. z{,modules}
        }
        zabConf.helpTable = new zabHelpTable();                   //Help System
        zabConf.helpTable.load("zab");
        zabConf.messagesTable = new MessagesTable();
        zabConf.messagesTable.load("zab");
    }

        /**
         * Reads the same file with a key list lacking userimage, posterminal and errorbeep, so
         * only entries up to index 30 are used, and product is taken from the file rather than set
         * to the fixed name.
         */
        public static void LoadGlobalnew() {
        String[] param = zabConf.getParam(zabConf.webInfoPath + "zab.sys",
                "[gen,product,softname,licenseto,company,modu,param,report1,upl,column,self,user,busi,bran,smtpserver,smtpport,menutype,localnet,report2,jdbctype,dbserver,driver,dburl,dbuser,dbpass,smsport,boreport,bouser,bopass,boauthtype,jasperuser,jasperpass",
                " ");
        zabInfo z = new zabInfo();
        if (param == null) {
            System.err.println("System File Missing");
        }
        if (param != null) {
            zabConf.setUI();
            if (param[0] != null) {
                zabConf.product = param[0];
            }
            if (param[1] != null) {
                zabConf.softname =  param[1];
            }
            if (param[2] != null) {
                zabConf.licenseto =  param[2];
            }
            if (param[3] != null) {
                zabConf.companyName =  param[3];
            }
            zabConf.modules =  zabTools.parse(param[4],",");      //This will list of available modules
            zabConf.models =  zabTools.parse(param[5],",");       //ERP Parameters (numbers letters etc)
            zabConf.reportURL = z.get(param[6]);
            zabConf.reportURLmain = z.get(param[6]);
            zabConf.uploadPath = z.get(param[7]) + zabConf.sep;
            zabConf.classRoot = "";
            if (param[8] != null) {
                zabConf.fields =  zabTools.parse(param[8],",");      //Extra z params to look for fields.sys
            }
            if (param[9] != null) {
                if (param[9].toLowerCase().startsWith("n")) {
                    zabConf.selfSignUp =  false;
                }
            }
            if (param[10] != null) {
                if (param[10].toLowerCase().startsWith("n")) {
                    zabConf.newUser =  false;
                }
            }
            if (param[11] != null) {
                if (param[11].toLowerCase().startsWith("n")) {
                    zabConf.newBusiness =  false;
                }
            }
            if (param[12] != null) {
                if (param[12].toLowerCase().startsWith("n")) {
                    zabConf.wh =  false;
                }
            }
            if (param[13] != null) {
                zabConf.smtpServer =  param[13];
            }
            if (param[14] != null) {
                zabConf.smtpPort =  param[14];
            }
            if (param[15] != null) {
                zabConf.menuType =  param[15];
            }
            if (param[16] != null) {
                zabConf.localnet =  param[16];
            }
            if (param[17] != null) {
                zabConf.reportURL2 =  z.get(param[17]);
            }
            if (param[18] != null) {
                zabConf.jdbcType =  z.get(param[18]);
            }
            if (param[19] != null) {
                zabConf.setDB(z.get(param[19]));
            }
            if (param[20] != null) {
                zabConf.jdbcDriver =  z.get(param[20]);
            }
            if (param[21] != null) {
                zabConf.jdbcURL =   z.get(param[21]);
            }
            if (param[22] != null) {
                zabConf.jdbcUserId =  z.get(param[22]);
            }
            if (param[23] != null) {
                zabConf.jdbcPassword =  z.get(param[23]);
            }
            if (param[24] != null) {
                zabConf.SMSPort =  param[24];
            }
            if (param[25] != null) {
                zabConf.boreportURL =  z.get(param[25]);
            }
            if (param[26] != null) {
                zabConf.bouser =  param[26];
            }
            if (param[27] != null) {
                zabConf.bopass =  z.get(param[27]);
            }
            if (param[28] != null) {
                zabConf.boauthtype =  param[28];
            }
            if (param[29] != null) {
                zabConf.jasperuser =  param[29];
            }
            if (param[30] != null) {
                zabConf.jasperpass =  z.get(param[30]);
            }


        }
        zabConf.fieldsTable = new zabFieldsInfo();                //A list Fields
        for (int i=0; i<zabConf.fields.length; i++) {
            zabConf.fieldsTable.load(zabConf.fields[i]);             //This will combine all fields  e.g. z{,modules}
        }
        zabConf.helpTable = new zabHelpTable();                   //Help System
        zabConf.helpTable.load("zab");
        zabConf.messagesTable = new MessagesTable();
        zabConf.messagesTable.load("zab");
    }
    /**
     * Sets one column from a target written table.column(condition): value is bound as the
     * prepared statement's only parameter, while table, column and condition are inserted as text
     * without fillZid. Returns true when at least one row changed; an SQL error goes to
     * zabDisplay.handleError and returns false without touching result.
     */
    public boolean update(String table,String value) {
        boolean res = false;
        String sql = "";
        Argument b;
        Argument c = new Argument(table,'(',')');
        b = new Argument(c.command,'.');
        String t = b.command;
        String f = b.arg;
        String w = c.arg;
        sql = "update " + t + " set " + f + " = ? where " + w;
        PreparedStatement stmt = null;
        try {
            stmt = con.prepareStatement(sql);
            stmt.setString(1,value);
            int count = stmt.executeUpdate();
            if (count <= 0) {
                res = false;
            }
            else {
                res = true;
            }
            stmt.close();
        }
        catch (SQLException esql) {
            zabDisplay.handleError(this,sql + "<p>" + esql.getMessage());
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch(SQLException esql) {
            }
        }
        return res;
    }

    /**
     * When zabConf.systemInit is set, takes the lowercased word after the first from in str as a
     * table name and creates it with initTable, so select a from xusers where x=1 gives xusers. A
     * statement with no from, or one starting at position 0, is ignored.
     */
    public void initSQLTable(String str) {
        int i;
        if (!zabConf.systemInit) {
            return;
        }
        str = str.toLowerCase();
        i = str.indexOf("from ");
        if (i > 0) {
            str  = str.substring(i+5);
            i = str.indexOf(' ');
            if (i > 0) {
                str = str.substring(0,i);
            }
            initTable(str);
        }
    }

    /**
     * Creates table from its zabTableDef definition, and only while zabConf.systemInit is set.
     */
    public void initTable(String table) {
        if (!zabConf.systemInit) {
            return;
        }
        System.err.println("Initializing table: " + table);  // Creates a single table
        zabTableDef d = new zabTableDef(table,this);
        d.Create(this);
    }

    /**
     * Fetches the shared JDBCpool from the servlet context attribute elrezo.zab.ConnectionPool and
     * logs whether it was found; returns null when the context or attribute is missing or reading
     * it fails, with servletName used only in the log text.
     */
    public static JDBCpool GetPool(HttpServlet that,String servletName) {
        JDBCpool myPool = null;
        ServletContext sc = that.getServletContext();
        if (sc != null) {
            try {
                myPool = (JDBCpool) sc.getAttribute("elrezo.zab.ConnectionPool");
                if (myPool == null) {
                    System.err.println("Null Pool - abandoning " + servletName + ".");
                }
                else {
                    System.err.println("ZAB Pool Running");
                }
            }
            catch(Exception e) {
                System.err.println(e.getMessage() + " - abandoning " + servletName + ".");
            }
        }
        else {
            System.err.println("Null Context - abandoning " + servletName + ".");
        }
        return myPool;
    }
    /**
     * Only with the jdbcMSSQLold setting, rewrites isnull to getnotnull and substring to substr in
     * lower or upper case, and when searchcase is off turns like into ilike. The replacement is
     * textual, so matching text inside literals or longer names changes too; other settings return
     * the text unchanged.
     */
    public static String FilterSQL(String gets) {   // Filters mainly for MSSQL/Sybase
        if (zabConf.jdbcMSSQLold) {
            gets = zabTools.replaceString(gets,"isnull","getnotnull");
            gets = zabTools.replaceString(gets,"ISNULL","getnotnull");
            gets = zabTools.replaceString(gets,"substring","substr");
            gets = zabTools.replaceString(gets,"SUBSTRING","substr");
            if (!zabConf.searchcase) {
                gets = zabTools.replaceString(gets," like"," ilike");
                gets = zabTools.replaceString(gets," LIKE"," ILIKE");
            }
        }
        return gets;
    }
    /**
     * Prints s to the error stream when the configured ZABDBstatement level is at least level.
     */
    public static void Print(int level,String s) {
        if (zabConf.ZABDBstatement >= level) {
            System.err.println(s);
        }
    }
    /**
     * Instance form that writes to the response writer out instead, and only once out has been
     * set.
     */
    public void print(int level,String s) {
        if (zabConf.ZABDBstatement >= level) {
            if (out != null) {
                out.println(s);
            }
        }
    }
}
