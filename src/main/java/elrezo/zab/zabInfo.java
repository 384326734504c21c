/*
 * Holds one user's request context for a servlet application and evaluates a small expression
 * language against it. The context is the session, request, response, JDBC connection and several
 * hashtables. get splits an expression on operators, quotes and parentheses and hands each operand
 * to getValue, which resolves literals, globals(name), '#' system values through getSystemValue,
 * table.column(where) lookups, local values and screen field values. The SQL helpers build
 * statements as text, usually pass them through fillZid to restrict rows to the session's "id"
 * attribute, run them on con and store "true" or "false" in the shared result field, so each call
 * overwrites the previous outcome. Instance methods need ses, req and con assigned first; the
 * static loaders fill zabConf from the configuration files and then rebuild its field, help and
 * message tables.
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

/** Contain data associated with application */
public class zabInfo implements Serializable {
    /**
     * Client platform codes; os starts as osWIN and is the only field here that holds one of them.
     */
    public static final int osWIN=0,osMAC=1,osPALM=2,osAndroid=3,osLinux=4;
    public int os=osWIN;
    /**
     * When true, fillZid returns a statement without adding the zid condition; getNum sets it for
     * the length of one query and then restores the earlier value.
     */
    public boolean consolidate=false;
    public PrintWriter out=null; // Debug output used by print()
    public Connection con =  null;// Database Connection
    public HttpServletRequest req=null;
    public HttpServletResponse res=null;
    /**
     * Returned by the #maxdate system value in getSystemValue.
     */
    public static Date MAXdate=Date.valueOf("2999-12-31"); // Maximum Date
    public HttpSession ses=null; // Session of the Respective User
    public String userAgent = ""; //Used by Screen for PC or Hand Held
    public static String lastlogdate= "";
    public boolean offline=false;  // If Remote DB is offline
    /**
     * saveRequest replaces this character with a space in every parameter name and value before
     * storing them.
     */
    final char MENUfiller = 253; // character used to assemble menu parts
    public Hashtable business = new Hashtable(); // zid,name
    public Hashtable privilege= new Hashtable();
    public Hashtable privilegerole= new Hashtable();
    public Hashtable validclasses= new Hashtable(); // List of overridable classes per user account
    /**
     * Filled by saveRequest and setParameter and read by getParameter; getFieldValue and
     * setFieldValue fall back to it for names that are neither fields nor local values.
     */
    public Hashtable params = new Hashtable(); // Request parameters
    /**
     * Read through the globals(name) operand, by log and AuditTrail for the "screen" entry and by
     * getNewRow for its fixed columns; setValues writes it for parenthesized destinations.
     */
    public Hashtable globals = new Hashtable();// shared between screen % the module that calls it
    /**
     * Holds plain values typed by their Java class, which getLocalValue and setFieldValue keep,
     * and also named Hashtable buffers that buffer.field expressions, setValues, formBuffer and
     * insertBuffer use.
     */
    public Hashtable localval = new Hashtable();// shared between screen  during the screen execution
    /**
     * Keyed by currentForm; each entry is a Vector of field definitions that the methods pass to
     * zabDisplay.getField as the field collection.
     */
    public Hashtable fields = new Hashtable(); // Field Collection
    public zabForm zabform;
    public String currentForm = "";// Screen Name
    public String dataTableDataSet ="";// used by multiple table screen
    public String dtselect="";// used by multiple table screen
    public static final String STATUSnotdefined="Status Not Defined";
    public String servlet = "login";
    public zabScreenObject mypage = new zabScreenObject();
    public zabScreenList poslist = new zabScreenList();
    public zabScreenList pos2list = new zabScreenList();
    public zabScreenList posheaderlist = new zabScreenList();
    public zabScreenList posmulticardlist = new zabScreenList();
    public zabReportObject myreport = new zabReportObject();
    /**
     * Also read by the #res system value and written by setSystemValue, so an expression can test
     * or reset the last outcome.
     */
    public String result="";// Execution Result of (executeSQL,getSQL,executeSP,getSQLRows,getSQLRow,getSQLResult,getSQLValue)
    public String []customPath =null;
    public Hashtable listselectors = new Hashtable(); // Used by 2 Screen's Multiple Table
    public String actionflag="";// Action Flag
    static String JSHolder =""; // put JavaScript data to be sent to client
    static String posdetaillist=""; //normall cleared after use by Screen


    /**
     * Get Status of Choice specified by Index from Field
     * @param fieldName Field Name
     * @param index Index of Choice Array
     * @return Status
     */

    public String getStatus(String fieldName,int index){
        // Returns the first pick-list entry whose text starts with the index's digits, so index 2
        // with entries "1-Open","2-Closed" gives "2-Closed"; the match is by prefix, so index 1
        // also accepts an entry starting "12". With no match or no pick array the result is
        // "2-Status Not Defined".
        String s=index+"-"+STATUSnotdefined;
        String id=(String) ses.getAttribute("id");
        zabFields f = (zabFields)fields.get(fieldName);
        // A field missing from the collection is replaced by a new zabFields built from the name
        // alone, so getPickArray is never passed null.
        if (f==null)
            f= new zabFields(fieldName);
        String []sa = zabDisplay.getPickArray(f,this,id);
        if (sa != null){
            for (int i=0;i<sa.length;i++){
                if (  sa[i] != null && sa[i].startsWith(index+"") )
                    return sa[i];
            }
            return s;
        }
        return s;

    }


    /**
     *  Add rest of URL to Servlet Path
     * @param s Servlet Name
     * @return The rest of URL
     */

    public String getURL(String s){
        String temp1="";
        if ( s.indexOf("://") < 0 ){
            temp1=req.getScheme()+"://"+req.getServerName()+":"+req.getServerPort();
        }
        if (temp1.length() > 0 && s.charAt(0)!='/')
            temp1+="/";
        s=temp1+s;
        return s;
    }



    /**
     * Insert New Log Message into Databse
     * @param e Error Code
     * @param s SQL Statement
     * @param m Error Message
     * @return Error Code Message
     */

    public String log(String e, String s, String m){
        // The statement and message are cut to the length of the zstatement and zmessage field
        // definitions so the insert fits those columns; the current form's field collection is
        // used when one is registered, otherwise the global definitions.
        zabFields f=null;
        if (fields != null && s!= null){  // fit the message according to standard field sizes
            if (fields.get(currentForm) == null)
                f=zabDisplay.getField("zstatement",null);
            else
                f=zabDisplay.getField("zstatement",(Vector)fields.get(currentForm));
            if (f!=null && s.length() > f.length)
                s=s.substring(0,f.length);
        }
        if (fields != null && m!= null){ // fit the message according to standard field sizes
            if (fields.get(currentForm) == null)
                f=zabDisplay.getField("zmessage",null);
            else
                f=zabDisplay.getField("zmessage",(Vector)fields.get(currentForm));
            if (f!=null && m.length() > f.length)
                m=m.substring(0,f.length);
        }

        String ss="";
        String sql = "Insert into zlogs (ztime,zid,zscreen,zemail,zerrornum,zstatement,zmessage";
        sql+=") values (";
        // Row values are the current timestamp, the session id, the "screen" global, the session
        // email and the three arguments, each text value escaped by zabTools.unQuote and wrapped
        // in single quotes.
        sql+="'"+zabTools.unQuote(new Timestamp(System.currentTimeMillis())+"")+"',";
        // The session id is appended without quotes, so the zid column receives it as a numeric
        // literal.
        sql+=(String)ses.getAttribute("id")+",";
        sql+="'"+zabTools.unQuote(globals.get("screen")+"")+"',";
        sql+="'"+zabTools.unQuote(ses.getAttribute("email")+"")+"',";
        sql+="'"+zabTools.unQuote(e)+"',";

        sql+="'"+zabTools.unQuote(s)+"',";
        sql+="'"+zabTools.unQuote(m)+"'";
        sql+=")";

        Statement stmt = null;
        try {
            stmt = con.createStatement();
            int i = stmt.executeUpdate(sql);
            // result here describes the log insert itself, so callers that return log(...) after a
            // failure leave result as set by this insert.
            this.result="true";
// Check the return code (i) from the update.
            // If its not 1, the update didn't work.
            if (i <= 0){
                ss+="<p>"+sql+"<br>Cannot Insert Record.<br>Return Code = "+i;
                result="false";
            }

        } // end of try
        catch(SQLException esql) {
            ss+="<p>"+sql+"<br>"+esql.getMessage()+"<br>";
            result="false";
        }
        finally {
            try {
                if ( stmt != null )
                    stmt.close();    // Close the statement
            }  // end of try

            catch(SQLException esql) {
                ss+="<p>"+sql+"<p>"+esql.getMessage()+"<br>";
            }
        } // end of finally

        // Returns HTML: the message text registered for code e, evaluated through get and wrapped
        // by zabDisplay.error, followed by any insert failure details; an unregistered code yields
        // the "Undefined Message" span instead.
        Message msg = zabConf.messagesTable.getMessage(e);
        if (msg == null)
            return "<span class=err align=center>Undefined Message </span><br>"+ss;
        return zabDisplay.error(get(msg.get(null)))+"<br>"+ss;

    }


    /**
     * Write Record to Audit Trail * If enabled Write Encrypted else clear
     * @param sqlstmt SQL String
     * @param capsqlstmt After SQL Statement
     * @param prvupdatestmt Previous SQL Statement (always written empty)
     * @param command Screen Operation (Update,Insert,Delete)
     * @param form  Zab Form Screen
     */

    public void AuditTrail(String sqlstmt, String capsqlstmt, String prvupdatestmt,String command, zabForm form){
        String ss="";
        String sql="";
        // The previous-statement argument is always blanked, so the zfstatement column stores an
        // empty string, or the encryption of one.
        prvupdatestmt="";
        // With audittrailenc set to "yes", email, screen, both statements, the blank previous
        // statement and the remote address pass through zabConf.encrypt with encseckey; time, id,
        // primary key value and command are written as plain text in both branches.
        if (zabConf.audittrailenc.equals("yes")){
            sql = "Insert into zaudittrail (ztime,zid,zemail,zscreen,zstatement,zcapstatement,zfstatement,zaip,zpkey,zcommand";
            sql+=") values (";
            sql+="'"+zabTools.unQuote(new Timestamp(System.currentTimeMillis())+"")+"',";
            sql+=(String)ses.getAttribute("id")+",";
            sql+="'"+zabTools.unQuote(zabConf.encrypt(ses.getAttribute("email")+"",zabConf.encseckey))+"',";
            sql+="'"+zabTools.unQuote(zabConf.encrypt(globals.get("screen")+"",zabConf.encseckey))+"',";
            sql+="'"+zabTools.unQuote(zabConf.encrypt(sqlstmt,zabConf.encseckey))+"',";
            sql+="'"+zabTools.unQuote(zabConf.encrypt(capsqlstmt,zabConf.encseckey))+"',";
            sql+="'"+zabTools.unQuote(zabConf.encrypt(prvupdatestmt,zabConf.encseckey))+"',";
            sql+="'"+zabConf.encrypt(req.getRemoteAddr(),zabConf.encseckey)+"',";
            // The primary key value is obtained by evaluating the form's primarykey text as an
            // expression through get.
            sql+="'"+zabTools.unQuote(get(form.primarykey))+"',";
            sql+="'"+command+"'";
            sql+=")";

        }else{
            sql = "Insert into zaudittrail (ztime,zid,zemail,zscreen,zstatement,zcapstatement,zfstatement,zaip,zpkey,zcommand";
            sql+=") values (";
            sql+="'"+zabTools.unQuote(new Timestamp(System.currentTimeMillis())+"")+"',";
            sql+=(String)ses.getAttribute("id")+",";
            sql+="'"+zabTools.unQuote(ses.getAttribute("email")+"")+"',";
            sql+="'"+zabTools.unQuote(globals.get("screen")+"")+"',";
            sql+="'"+zabTools.unQuote(sqlstmt)+"',";
            sql+="'"+zabTools.unQuote(capsqlstmt)+"',";
            sql+="'"+zabTools.unQuote(prvupdatestmt)+"',";
            sql+="'"+req.getRemoteAddr()+"',";
            sql+="'"+zabTools.unQuote(get(form.primarykey))+"',";
            sql+="'"+command+"'";
            sql+=")";
        }
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            int i = stmt.executeUpdate(sql);
            this.result="true";
// Check the return code (i) from the update.
            // If its not 1, the update didn't work.
            if (i <= 0){
                result="false";
                ss+="<p>"+sql+"<br>Cannot Insert Record.<br>Return Code = "+i;
            }

        } // end of try
        catch(SQLException esql) {
            ss+="<p>"+sql+"<br>"+esql.getMessage()+"<br>";
            result="false";
            // A failed audit insert is also recorded in zlogs through log with code zErr0001ins.
            ss+=log("zErr0001ins",sql,esql.getMessage());
        }
        finally {
            try {
                if ( stmt != null )
                    stmt.close();    // Close the statement
            }  // end of try

            catch(SQLException esql) {
                ss+="<p>"+sql+"<p>"+esql.getMessage()+"<br>";
            }
        } // end of finally

    }

    /**
     * Process Date According to Local Setting
     * @param s Date
     * @return Formated Date
     */
    public String dateDisplay(String s){ // Month Day Year \
        // Concatenating with "" turns a missing session attribute into the text "null", so z and
        // sep are never null; the defaults apply only to an empty attribute. Only the first
        // character of each is passed to zabTools.dateDisplay.
        String z,sep;
        z=ses.getAttribute("dformat")+"";
        if (z==null || z.length() ==0)
            z="M";
        sep=ses.getAttribute("dsep")+"";
        if (sep==null || sep.length() ==0)
            sep="-";

        return zabTools.dateDisplay(s,z.charAt(0),sep.charAt(0));
    }

    /**
     * Process Time According to Local Setting
     * @param s Time
     * @return Formatted Time
     */
    public String timeDisplay(String s){ // Month Day Year \
        // The session settings are read but the output depends on s alone, because
        // zabTools.timeDisplay takes no format or separator arguments.
        String z,sep;
        z=ses.getAttribute("dformat")+"";
        if (z==null || z.length() ==0)
            z="M";
        sep=ses.getAttribute("dsep")+"";
        if (sep==null || sep.length() ==0)
            sep="-";

        return zabTools.timeDisplay(s);
    }

    /**
     * Process Date According to Local Setting for Screen Input Field
     * @param s Date
     * @return Formatted Date
     */
    public String dateInput(String s){ // Month Day Year \
        // Same settings rules as dateDisplay, but the value goes through zabTools.dateInput to
        // produce the text placed in a screen input field.
        String z,sep;
        z=ses.getAttribute("dformat")+"";
        if (z==null || z.length() ==0)
            z="M";
        sep=ses.getAttribute("dsep")+"";
        if (sep==null || sep.length() ==0)
            sep="-";

        return zabTools.dateInput(s,z.charAt(0),sep.charAt(0));
    }
    /**
     * Format Date According to Local Setting
     * @return Formatted Date
     */

    public String dateDisplayFormat(){ // Month Day Year \
        // The attributes are cast instead of concatenated, so a missing dformat is null and falls
        // back to 'D'. Example: dformat "Y" and dsep "/" give "YYYY/MM/DD"; any first letter other
        // than D or Y gives "MM-DD-YYYY".
        String z=(String)ses.getAttribute("dformat");
        String sep;
        if (z==null || z.length() ==0)
            z="D";
        sep=(String)ses.getAttribute("dsep");
        if (sep==null || sep.length() ==0)
            sep="-";
        switch (z.charAt(0)){
        case 'D':
            return "DD"+sep+"MM"+sep+"YYYY";
        case 'Y':
            return "YYYY"+sep+"MM"+sep+"DD";
        default:
            return "MM"+sep+"DD"+sep+"YYYY";
        }
    }


    /**
     * Process Time According to Local Setting for Screen Input Field
     * @param s Time
     * @return Fromatted Time
     */

    public String timeInput(String s){ // Month Day Year \
        // Like timeDisplay, the result depends only on s; the separator default here is ':'
        // instead of '-'.
        String z,sep;
        z=ses.getAttribute("dformat")+"";
        if (z==null || z.length() ==0)
            z="M";
        sep=ses.getAttribute("dsep")+"";
        if (sep==null || sep.length() ==0)
            sep=":";

        return zabTools.timeDisplay(s);
    }


    /**
     * Set Request Parameter; a null key or value is ignored
     * @param key Parameter Key
     * @param value Parameter Value
     */

    public void setParameter(String key, String value){
        // Also returns silently when params is null, so callers never need to check it.
        if (params==null || key == null || value == null)
            return;
        params.put(key,value);
    }

    /**
     * Get Request Parameter
     * @param key Parameter Key
     * @return Parameter Value
     */
    public String getParameter(String key){
        // A missing key returns null, which getFieldValue uses to decide to try globals next.
        if (params==null || key == null)
            return null;
        return (String)params.get(key);
    }

    /**
     * Temporarly Save Request Parameters into Hashtable
     * @param req Servlet Request
     */
    public void saveRequest(HttpServletRequest req){

        // Copies every request parameter into params after cleaning it. Multipart forms go through
        // MultipartRequest, which stores uploaded files on disk. Repeated parameters are joined
        // with commas, and each name_ONE/name_TWO pair is merged into one entry under the shared
        // base name.
        Hashtable first = new Hashtable();
        Hashtable second = new Hashtable();
        Enumeration e = null;
        String s = null;
        String value= null;
        String ss="";
        int i;
        String [] mlvalues =null;
        MultipartRequest multi=null;
        boolean multipart=false;

        // A request with no content type becomes the text "null" here, which does not start with
        // "multi", so it takes the plain parameter path.
        if ((req.getContentType()+"").startsWith("multi")){

            try {
                multipart=true;
                String id = (String)ses.getAttribute("id");
                // Uploads go to uploadPath plus "x" plus the session id, unless the request
                // attribute xfield supplies a path; a missing attribute arrives as the text
                // "null", which is why that word is compared.
                String path = zabConf.uploadPath+"x"+id;
                String remotePath= (req.getAttribute("xfield")+"");
                if (!remotePath.equalsIgnoreCase("null"))
                    path=remotePath;
                // MultipartRequest refuses uploads larger than 5*1024*1024 = 5242880 bytes.
                int maxFileSize=5*1024*1024;
                File file = new File(path);

                // If the upload directory cannot be created, multipart is cleared and the names
                // are read from the plain request instead.
                if (!file.exists() || !file.isDirectory() ){
                    if ( !file.mkdirs()  ){
                        multipart=false;
                        System.err.println("Cannot Create Directory:"+file.getPath());
                    }
                }

                // multipart is reset before parsing so that an exception from MultipartRequest
                // leaves it false and e null, making the loop below use req.getParameterNames.
                if (multipart){
                    multipart=false;
                    multi = new MultipartRequest(req,path,maxFileSize);
                    e=multi.getParameterNames();
                    multipart=true;
                }
            } catch (Exception ex) {
                System.err.println("Multipart Exception:"+ex.getMessage());
            }
        }
        if (e == null){
            e=req.getParameterNames();
        }

        while (e.hasMoreElements()) {
            s = (String)e.nextElement();

            if (multipart){
                // In multipart mode only the single value returned by
                // MultipartRequest.getParameter is kept, even for repeated names.
                value = multi.getParameter(s);
            }else{
                // Repeated values are joined with commas, so values "a","b","c" become "a,b,c"; a
                // single value is read with getParameter.
                mlvalues = req.getParameterValues(s);
                value="";
                if (mlvalues.length> 1){
                    for (i=0; i< mlvalues.length;i++){
                        value += mlvalues[i]+",";
                    }
                    value=value.substring(0,value.length()-1);

                }else{
                    value= req.getParameter(s);
                }
            }
            // The menu filler becomes a space and the HTML entity &quot; becomes a double quote,
            // in both the name and the value.
            s = s.replace(MENUfiller,' ');
            value = value.replace(MENUfiller,' ');

            s=zabTools.replaceString(s,"&quot;","\"");
            value=zabTools.replaceString(value,"&quot;","\"");


            // Every parameter is stored under its cleaned name, including the _ONE and _TWO
            // halves, before the pair handling below.
            params.put(s,value);

            // The _ONE half is padded to four characters and the _TWO half kept as sent, each
            // under the name without its suffix.
            if (s.endsWith("_ONE")){
                ss=zabTools.padR(value,4,' ');
                s =s.substring(0,s.length() - +"_ONE".length());
                first.put(s,ss);

            }else if (s.endsWith("_TWO")){
                s =s.substring(0,s.length() - +"_TWO".length());
                second.put(s,value);
            }


        }

        // Merges each pair as ONE part plus TWO part, so code_ONE "AB" and code_TWO "123" give
        // params code = "AB  123"; a _ONE with no matching _TWO appends the text "null", and a
        // lone _TWO is never merged.
        e= first.keys();

        while (e.hasMoreElements()) {
            s = (String)e.nextElement();
            ss="";
            ss+=(String)first.get(s);
            ss+=(String)second.get(s);
            params.put(s,ss);
        }

    }

    /**
     * Calculate Expoonent
     * @param s Expoonent Value
     * @return result
     */

    public String getNum(String s){
        // Evaluates s with no field collection, so getValue falls back to the current form's
        // fields.
        return getNum(s, null);
    }


    /**
     * Calculate Expoonent
     * @param s Expoonent Value
     * @param v Field Collection
     * @return result
     */

    public String getNum(String s, Vector v){

        // Tokenizes s keeping the operators and parentheses as tokens and replaces each operand
        // with its value from getValue. The database then computes the text as "select
        // <expression>". Example: "qty*price" with qty 3 and price 2.5 becomes select 3*2.5,
        // returning 7.5.
        String delims = "()+-*/%^";
        StringTokenizer st = new StringTokenizer(s, delims,true);

        String token,x="";

        while (st.hasMoreTokens()) {
            token=st.nextToken();
            if (delims.indexOf(token) >= 0)
                x =x +  token;
            else
                x =x +  getValue(token.trim(),v);
        }
        // The "numeric," prefix tells getSqlResult to type the value as a decimal, and the quotes
        // make get return the select text unchanged.
        x="numeric,\"select "+x+"\"";
        // consolidate is forced on so fillZid does not append a zid condition to this table-less
        // select; the earlier value is restored afterwards.
        boolean b=consolidate;
        consolidate=true;
        s = getSqlResult(x)+"";
        consolidate=b;

        return s;

    }


    /**
     * Process Expoonent
     * @param s Expoonent Value
     * @return result
     */
    public String get(String s){
        return get(s, null);
    }


    /**
     * Process Expoonent
     * @param s Expoonent Value
     * @param v Field Collection
     * @return result
     */

    public String get(String s, Vector v){
        // Evaluates an expression strictly left to right with no operator precedence. Each operand
        // is combined with the running value using the previous operator, so 2+3*4 is computed as
        // (2+3)*4. Quoted text is appended as a string. Parenthesized groups are evaluated
        // recursively unless they follow a name, in which case they are kept as a call such as
        // #sql(...) for getValue.
        s.trim();
        if (s == "")
            return "";
        s+='\uffff';
        String ret ="";
        double nRet=0;
        char c;
        Variant variant =new Variant();
        Variant r;
        double d=0;
        boolean num=false;
        int qCount = 0;
        int pCount = 0;
        String l="";
        char op = '+';
        boolean callBegins= false;

        for (int i=0; i<s.length();i++){
            c = s.charAt(i);
            // Inside quotes every character except '"' is collected literally, and inside
            // parentheses every character except a parenthesis is collected, so operators there
            // are not split.
            if ( c != '"' && qCount > 0 ){
                l+=c;
            }else if ( c != '('  && c != ')'  && pCount > 0 ){
                l+=c;
            }else{
                switch ( c ) {
                case '(':
                    pCount++;
                    // At depth 1, a '(' that follows a non-operator character starts a call: the
                    // parenthesis is kept in l and the whole text later goes to getValue; a '('
                    // after an operator or at the start opens a group instead.
                    if ( pCount == 1 ) {
                        if ( i > 0 && !zabTools.isOp(s.charAt(i-1) )) {
                            callBegins = true ;
                            l+=c;
                        }
                        else
                            callBegins= false ;
                    } else if ( pCount > 1 ) {
                        l+=c;
                    }
                    break;
                case ')':
                    pCount--;
                    // A ')' with no matching '(' ends evaluation with an empty result.
                    if ( pCount < 0 ) {
                        return "";
                    } else if ( pCount == 0 ) {
                        if ( callBegins ) {
                            l+=c;
                            callBegins= false;
                        } else {
                            // A closed group is replaced by its evaluated text, which then becomes
                            // the operand consumed at the next operator.
                            l = get( l,v );
                        }
                    } else {
                        l+=c;
                    }
                    break;
                case '\uffff':
                case '*':
                case '/':
                case '%':
                case '+':
                case '-':
                case '^':
                    s.startsWith("#c"); // #cos #csh
                    if ( pCount > 0 ) {
                        l+=c;
                    }

                    else {
                        // At depth 0 the collected operand is resolved, combined with the running
                        // value by the pending operator, and this character becomes the next
                        // pending operator.
                        r = getValue(l,v);
                        variant= zabTools.compute(variant,op,r);
                        op = c;
                        l="";
                    }
                    break;
                case '"':
                    // A closing quote appends the collected text directly to the running value's
                    // string form without going through compute, so "AB" followed by "CD" gives
                    // "ABCD".
                    if ( qCount > 0 ) {
                        variant.setString(variant.toString()+l);
                        l="";
                        qCount--;
                    } else {
                        qCount++;
                    }
                    break;
                default:
                    l+=c;

                }
            }
        }
        ret =variant.toString();
        return ret;
    }



    /**
     * Process Number of value
     * @param s Number of Value
     * @param v Field Collection
     * @return Variant
     */

    public Variant getValue(String s, Vector v){
        // Resolves s with an empty destination.
        return getValue(s, v, "");
    }



    /**
     * Process Number of value
     * @param s Number of Value
     * @param v Field Collection
     * @param dest Destination
     * @return Variant
     */
    public Variant getValue(String s, Vector v, String dest){

        // Checks run in a fixed order: an empty operand gives an empty Variant; a leading digit
        // makes a long, or a BigDecimal when a '.' appears; a '.' followed by a digit makes a
        // BigDecimal; then come globals(name), '#' system values, dotted lookups, local values and
        // finally screen fields. A local value whose name contains '.' is therefore never reached.
        Variant r = new Variant();
        s=s.trim();
        if (s.length() <= 0)
            return r;
        else if (s.length() > 0 && ((int)s.charAt(0) >= 48 && (int)s.charAt(0) <= 57)){
            if (s.indexOf('.') >= 0){
                r.setBigDecimal(zabTools.getBigDecimal(s));
            }else{
                r.setLong(zabTools.getLong(s));
            }
        }else if (s.length() > 1 && (int)s.charAt(0) == 46 && ((int)s.charAt(1) >= 48 && (int)s.charAt(1) <= 57)){
            r.setBigDecimal(zabTools.getBigDecimal(s));
        }else if (s.startsWith("globals(")){
            Argument b = new Argument(s,"globals(",')');
            r=getVariant(b.arg,(String)globals.get(b.arg));
        }else if (s.charAt(0) == '#')  // system value
            r=getSystemValue(s);
        else if (s.indexOf('.') >= 0) // def not local value
            r=getLookupValueKey(s, v);
        else if (localval.containsKey(s)) // local value
            r=getLocalValue(s);
        else{
            r=getFieldValue(s,v);
        }

        return r;
    }



    /**
     * Get Summary value according to Operation
     * @param table Table Name
     * @param column  Column Name
     * @param where Condition String
     * @param op Operation
     * @return Variant
     */
    public Variant getSummaryValue(String table, String column, String where,String op ){
        // The operation is chosen by substring, so "total sum" becomes sum and "ave" becomes avg;
        // any other text is evaluated as an expression and returned without running a query.
        Variant variant=new Variant();
        if (op.indexOf("sum") >= 0)
            op="sum";
        else if (op.indexOf("ave") >= 0)
            op="avg";
        else if (op.indexOf("min") >= 0)
            op="min";
        else if (op.indexOf("max") >= 0)
            op="max";
        else if (op.indexOf("cou") >= 0)
            op="count";
        else{
            variant.setString(get(op));
            return variant;
        }

        ResultSet  rs=null;
        String  sql="";
        // Example: table opord, column xqty, where "xordernum='1'" and op sum give select
        // sum(xqty) from opord where xordernum='1', which fillZid then narrows to the session's
        // zid.
        sql="select "+op+"("+column+") from "+table+" where "+where;

        sql=fillZid(sql);
        Statement  stmt = null ;

        try
        {

            stmt = con.createStatement() ;
            rs = stmt.executeQuery( sql );
            if (rs.next()){
                // The first column of the first row is returned as a string; an empty result sets
                // result to false and returns an empty string.
                variant.setString(rs.getString(1));
                result="true";
            }else{
                result="false";
                variant.setString("");
            }
            stmt.close();

        }
        catch( SQLException esql )
        {
            System.err.println("msg="+esql.getMessage());
            result="false";
        } finally { try { if ( stmt != null ) stmt.close();

        }  // end of try

        catch(SQLException ex) {}
        }
        return variant;

    }


    /**
     * Get Normal Lookup Field Value (using key)
     * @param s Table Name and Column Name
     * @param v field Collection
     * @return Variant
     */
    public Variant getLookupValueKey(String s, Vector v){
        // s has the form table.column(where): it is split at the parentheses and then at the dot,
        // and the pieces are used as table, column and condition. With no condition the dotted
        // text names a buffer in localval and a field inside it, and no query runs.
        Variant variant=new Variant();
        String  sql="";
        Argument a = new Argument(s,'(',')');
        Argument b = new Argument(a.command,'.');

        if (a.arg.length() <=0){
            String bufferName = b.commandNoChange;
            String fieldName = b.arg;
            Hashtable buffer = (Hashtable) this.localval.get(bufferName);
            if (buffer==null)
                buffer= new Hashtable();

// if buffer is not found, initialize it

            Object o = buffer.get(fieldName);
            // A missing buffer or field gives getVariant a null value, which yields the storage
            // type's default, such as 0 for numeric fields.
            variant = getVariant(fieldName, o == null ? null : o.toString());

            return variant;
        }

        // Unlike getLookupValue, the condition here is first evaluated through get, so it can
        // contain field names and quoted text that build the clause.
        sql="select "+b.arg+" from "+b.command+" where "+get(a.arg);

        sql=fillZid(sql);
        Statement  stmt = null ;
        ResultSet  rs=null;
        try
        {

            stmt = con.createStatement() ;
            rs = stmt.executeQuery( sql );
            if (rs.next()){
                // A column defined with date storage in v is read with getDate so the Variant
                // holds the date form; other columns are read as text and typed by the column's
                // field definition.
                if ( (zabDisplay.getField(b.arg,v) != null) && zabDisplay.getField(b.arg,v).storage.startsWith("date"))
                    variant = getVariant(b.arg, rs.getDate(b.arg) == null ? null : rs.getDate(b.arg).toString());
                else{
                    variant = getVariant(b.arg,rs.getString(b.arg)) ;
                }
                result="true";
            }else{
                result="false";
                // With no matching row the column's type default is returned, not an empty string.
                variant = getVariant(b.arg, null) ;
            }

        }
        catch( SQLException esql )
        {
            result="false";
        }
        finally {
            try {
                if ( stmt != null )
                    stmt.close();    // Close the statement
            }  // end of try

            catch(SQLException ex) {}
        }
        return variant;

    }



    /**
     * Get Nozid Lookup Field Value (use nozid)
     * @param s Table Name and Column Name
     * @return Variant
     */
    public Variant getLookupValuenozid(String s){
        // Same buffer and query handling as getLookupValue, except the statement skips fillZid, so
        // it reads rows of every zid.
        Variant variant=new Variant();
        String  sql="";
        Argument a = new Argument(s,'(',')');
        Argument b = new Argument(a.command,'.');
        if (a.arg.length() <=0){
            String bufferName = b.commandNoChange;
            String fieldName = b.arg;
            Hashtable buffer = (Hashtable) this.localval.get(bufferName);
            if (buffer==null)
                buffer= new Hashtable();

// if buffer is not found, initialize it

            Object o = buffer.get(fieldName);
            variant = getVariant(fieldName, o == null ? null : o.toString());
            return variant;
        }

        sql="select "+b.arg+" from "+b.command+" where "+a.arg;

        Statement  stmt = null ;
        ResultSet  rs=null;
        try
        {

            stmt = con.createStatement() ;
            rs = stmt.executeQuery( sql );
            if (rs.next()) { variant = getVariant(b.arg,rs.getString(b.arg)) ; result="true";} else {result="false";variant.setString("");}
            stmt.close();

        }
        catch( SQLException esql )
        {

            result="false";
        }
        finally {
            try {
                if ( stmt != null )
                    stmt.close();    // Close the statement
            }  // end of try

            catch(SQLException ex) {}
        }
        return variant;

    }



    /**
     *  Get Normal Lookup Field Value
     * @param s Table Name and Column Name
     * @return Variant
     */
    public Variant getLookupValue(String s){
        // The condition is used as written, without evaluation, and fillZid adds the session zid;
        // a missing row gives an empty string and sets result to false.
        Variant variant=new Variant();
        String  sql="";
        Argument a = new Argument(s,'(',')');
        Argument b = new Argument(a.command,'.');

        if (a.arg.length() <=0){
            String bufferName = b.commandNoChange;
            String fieldName = b.arg;
            Hashtable buffer = (Hashtable) this.localval.get(bufferName);
            if (buffer==null)
                buffer= new Hashtable();

// if buffer is not found, initialize it

            Object o = buffer.get(fieldName);
            variant = getVariant(fieldName, o == null ? null : o.toString());
            return variant;
        }

        sql="select "+b.arg+" from "+b.command+" where "+a.arg;

        sql=fillZid(sql);
        Statement  stmt = null ;
        ResultSet  rs=null;
        try
        {

            stmt = con.createStatement() ;
            rs = stmt.executeQuery( sql );
            if (rs.next()) { variant = getVariant(b.arg,rs.getString(b.arg)) ; result="true";} else {result="false";variant.setString("");}
            stmt.close();

        }
        catch( SQLException esql )
        {

            result="false";
        }
        finally {
            try {
                if ( stmt != null )
                    stmt.close();    // Close the statement
            }  // end of try

            catch(SQLException ex) {}
        }
        return variant;

    }


    /**
     * Get One row of Sql Statement
     * @param sql SQL Statement
     * @return String Array
     */

    public String[] getSqlRow(String sql){
        // The column count comes from splitting the text between "select " and " from" on commas,
        // so "select xa,xb from t" reads two columns; an expression containing a comma in that
        // list counts as more columns.
        Variant variant =new Variant();
        Argument a = new Argument(sql,"select ");
        a = new Argument(a.arg," from");
        String sa[]=zabTools.parse(a.commandNoChange,",");
        if (sa==null)
            return null;
        int size=sa.length;
        String[] ret=new String[size];
        // fillZid runs after the column count is taken and before execution, so the statement sent
        // to the database carries the zid condition.
        sql=fillZid(sql);
        Statement  stmt = null ;
        ResultSet  rs=null;
        try
        {

            stmt = con.createStatement() ;
            rs = stmt.executeQuery( sql );
            if (rs.next()){
                result="true";
                for (int i=0;i<size;i++){
                    ret[i] =rs.getString(i+1);
                }
            }else{
                result="false";
                // Both an empty result and a SQL error return null, and result tells the two apart
                // from success.
                ret=null;
            }
            stmt.close();

        }
        catch( SQLException esql )
        {
            System.err.println(sql+"\n"+esql.getMessage());
            result="false";
            ret=null;
        }
        finally {
            try {
                if ( stmt != null )
                    stmt.close();    // Close the statement
            }  // end of try

            catch(SQLException esql) {
                System.err.println(sql+"\n"+esql.getMessage()+"\n");
            }
        }

        return ret;

    }


    /**
     *  Replace Field Value with its Field Name
     * @param s SQL Statement
     * @return Sql String Result
     */
    public String getSql(String s){
        // Replaces each "=?" with ='value', where value is the evaluated word just before it.
        // Example: "where xcus =?" with field xcus holding C001 becomes "where xcus ='C001'". When
        // no space precedes the word, the "=?" is removed and nothing is inserted.
        String sql="";
        int index=s.indexOf("=?");
        String ss="";
        int j;
        while (index >=0){
            sql=sql + s.substring(0,index);
            ss=sql;
            ss=ss.trim();
            j=ss.lastIndexOf(' ');

            if (j >= 0){
                ss=ss.substring(j+1);
                if (fields.get(currentForm) == null)
                    sql=sql + "='"+zabTools.unQuote(get(ss,null))+"'";
                else
                    sql=sql + "='"+zabTools.unQuote(get(ss,(Vector)fields.get(currentForm)))+"'";
            }
            sql=sql + s.substring(index+2);
            s=sql;
            sql="";
            index = s.indexOf("=?");
        }
        sql=s;
        return sql;
    }



    /**
     * Get Sql Values
     * @param sql SQL Statement
     * @return String Array of Result
     */
    public String[] getSqlValues(String sql){
        // Caps the result at 1200 values.
        return getSqlValues(sql,1200);

    }


    /**
     * Get Sql Values
     * @param sql SQL Statement
     * @return String Array of Result
     */
    public String[] getSqlValues1(String sql){
        // Same call and limit as getSqlValues(sql).
        return getSqlValues(sql,1200);

    }

    /**
     * Get Sql Values
     * @param sql SQL Statement
     * @param max Maximum Sql Query Data
     * @return sql Result in Array Form
     */

    public String[] getSqlValues(String sql,int max){
        // Reads the first column of up to max rows, after filling "=?" markers through getSql and
        // adding the zid condition through fillZid, and returns an array sized to the rows found,
        // or null when none were read.
        Variant variant =new Variant();

        String []ret =new String[max];
        int i=0;

        Argument a = new Argument(sql,"select ");
        a = new Argument(a.arg);

        sql=getSql(sql);


        sql=fillZid(sql);

        Statement  stmt = null ;
        ResultSet  rs=null;


        try
        {

            stmt = con.createStatement() ;
            rs = stmt.executeQuery( sql );
            while (rs.next() &&i < max){
                ret[i]= rs.getString(1);
                i++;
            }
            stmt.close();
            if (i > 0)
                result="true";
            else
                result="false";


        }
        catch( SQLException esql )
        {
            result="false";
            System.err.println(sql+"\n"+esql.getMessage()+"\n");
        }
        finally {
            try {
                if ( stmt != null )
                    stmt.close();    // Close the statement
            }  // end of try

            catch(SQLException esql) {
                System.err.println(sql+"\n"+esql.getMessage()+"\n");
            }
        }

        if (i==0)
            return null;
        String []s =new String[i];

        for ( int j=0; j<i;j++){
            s[j]=ret[j];
        }

        return s;


    }


    /**
     * Get Sql Rows
     * @param sql SQL Statement
     * @return Sql Rows Result in Two Dimential Array
     */

    public String[][] getSqlRows(String sql){
        return getSqlRows(sql,1000);

    }


    /**
     * Get Sql Rows
     * @param sql SQL Statement
     * @param max Maximum Query Result
     * @return Sql Rows Result in Two Dimential Array
     */
    public String[][] getSqlRows(String sql,int max){
        // The column count is taken from the select list as in getSqlRow, and a max-by-columns
        // array is allocated before the query, for example 1000 by 3 for the default limit and
        // three columns.
        Argument a = new Argument(sql,"select ");
        a = new Argument(a.arg," from");
        String[]sc = zabTools.parse(a.commandNoChange,",");
        if (sc==null)
            return null;
        int size=sc.length;
        Variant variant =new Variant();

        String [][]ret =new String[max][size];

        int i=0;

        sql=getSql(sql);



        sql=fillZid(sql);

        Statement  stmt = null ;
        ResultSet  rs=null;


        try
        {

            stmt = con.createStatement() ;
            rs = stmt.executeQuery( sql );
            while (rs.next() &&i < max){
                for (int j=0;j<size;j++){
                    ret[i][j]= rs.getString(j+1);
                }
                i++;
            }
            stmt.close();
            if (i > 0)
                result="true";
            else
                result="false";


        }
        catch( SQLException esql )
        {
            result="false";
            System.err.println(sql+"\n"+esql.getMessage()+"\n");
        }
        finally {
            try {
                if ( stmt != null )
                    stmt.close();    // Close the statement
            }  // end of try

            catch(SQLException esql) {
                System.err.println(sql+"\n"+esql.getMessage()+"\n");
            }
        }

        // Zero rows, including a failed query, return null; otherwise only the filled rows are
        // copied into an exact-size array.
        if (i==0)
            return null;
        String [][]r =new String[i][size];

        for (int k=0; k<i;k++){
            for (int j=0;j<size;j++){
                r[k][j]=ret[k][j];
            }
        }


        return r;


    }
    /**
     * Get Sql Rows
     * @param sql SQL Statement
     * @return Sql Rows in Two Dimential Array Format
     */
    public String[][] getLargeSqlRows(String sql){

        // Runs the same statement twice with no row limit: the first run counts rows to size the
        // array and the second fills it, so it relies on both runs returning the same rows.
        Argument a = new Argument(sql,"select ");
        a = new Argument(a.arg," from");
        String sc[]= zabTools.parse(a.commandNoChange,",");
        if (sc==null)
            return null;
        int size=sc.length;
        Variant variant =new Variant();

        int i=0;
        sql=getSql(sql);
        sql=fillZid(sql);
        Statement  stmt = null ;
        ResultSet  rs=null;
        try
        {

            // first pass only counts the rows
            stmt = con.createStatement() ;
            rs = stmt.executeQuery( sql );
            while (rs.next()){
                i++;
            }

            stmt.close();

        }
        catch( SQLException esql )
        {
        }
        finally {
            try {
                if ( stmt != null )
                    stmt.close();    // Close the statement
            }  // end of try
            catch(SQLException esql) {
                System.err.println(sql+"\n"+esql.getMessage()+"\n");
            }
        }

        String [][]ret =new String[i][size];

        i=0;

        try
        {

            stmt = con.createStatement() ;
            rs = stmt.executeQuery( sql );
            while (rs.next()){
                for (int j=0;j<size;j++){
                    ret[i][j]= rs.getString(j+1);
                }
                i++;
            }
            stmt.close();
            if (i > 0)
                result="true";
            else
                result="false";


        }
        catch( SQLException esql )
        {
            result="false";
            System.err.println(sql+"\n"+esql.getMessage()+"\n");
        }
        finally {
            try {
                if ( stmt != null )
                    stmt.close();    // Close the statement
            }  // end of try

            catch(SQLException esql) {
                System.err.println(sql+"\n"+esql.getMessage()+"\n");
            }
        }

        if (i==0)
            return null;
        String [][]r =new String[i][size];
        for (int k=0; k<i;k++){
            for (int j=0;j<size;j++){
                r[k][j]=ret[k][j];
            }
        }


        return r;


    }


    /**
     * Process Zab System Variable
     * @param s #...()
     * @return Variant
     */
    public Variant getSystemValue(String s){
        // Resolves '#' names by branching on a.c1 and, inside some branches, on a.c2 or on
        // prefixes of a.command. Arguments written inside the parentheses are usually evaluated
        // through get before use. Names that match no branch return an empty Variant.
        Variant variant =new Variant();
        int i;
        // The session id is parsed to an int once; only the #outlet branch uses it.
        int zid=zabTools.getInt((String)ses.getAttribute("id"));
        s=s.trim();
        if (s.length()==0 )
            return variant;
        Argument a = new Argument(s,'(',')');
        String [] datarow=null;
        switch ( a.c1 ) {
        case 'd':
            // #ddis formats an evaluated date day first with '-'; #div returns the session's div
            // attribute; #department finds the user's position in xusers by email and then the
            // department name for that position in pdmst.
            if (a.command.equals("#ddis")) {
                variant.setString(zabTools.dateDisplay(get(a.arg),'D','-'));
            } else if (a.command.equals("#div")) {
                String div= (String)ses.getAttribute("div");
                variant.setString(div);
            } else if (a.command.startsWith("#department")) {
                String email = (String)ses.getAttribute("email");
                String position = getLookupValue("xusers.xposition(zemail = '"+zabTools.unQuote(email)+"')")+"";
                variant = getLookupValue("pdmst.xdeptname(xposition = '"+position+"')");
            } else if (a.command.startsWith("#deptdesc")) {
                String email = (String)ses.getAttribute("email");
                String position = getLookupValue("xusers.xposition(zemail = '"+zabTools.unQuote(email)+"')")+"";
                variant = getLookupValue("pdmst.xdeptdesc(xposition = '"+position+"')");
            } else { // #date
                // Any other 'd' name returns the first ten characters of xdatechq from
                // zabsysdateview, read with the zid condition.
                String []result=null;
                String sql= "select xdatechq from zabsysdateview";
                sql=fillZid(sql);
                result=getSqlRow(sql);
                if (result != null)
                    variant.setString(result[0].substring(0,10));
            }
            break;

        // The application id is set first and replaced by zabDisplay.actionflag when a.c2 is 'c'.
        case 'a':
            variant.setString(zabConf.appId);
            switch ( a.c2 ) {

            case 'c':
                variant.setString(zabDisplay.actionflag);
                break;
            default:
                break;

            }
            break;
        // Arguments are amount, rate column, table and key. The amount is evaluated, and the rate
        // is read from the table where the key column equals the evaluated key name. Example: 100
        // and a rate of 1.5 give 150.0; a missing row leaves the rate 0 and so returns 0.
        case 'b':// amount multiplied by a rate looked up from a table

            String []sa= zabTools.parse(a.arg,",");
            double prime=zabTools.getDouble(get(sa[0]));
            double exch=0;
            String field = sa[1];String tablename = sa[2];String key = sa[3]; String value = get(sa[3]);
            String sql = "select "+field+" from "+tablename+" where "+key+" = '"+zabTools.unQuote(value)+"'";
            datarow=getSqlRow(sql);
            if (datarow != null)
                exch=zabTools.getDouble(datarow[0]);
            variant.setDouble(prime*exch);
            break;

        // 'l' returns servletRoot; #con(tdr|tdl|table|data) returns configured values or the name
        // of the configured database type; other 'o' names return the "command" parameter; the
        // default turns a number into its character, so 65 gives "A".
        case 'c':
            switch ( a.c2 ){
            case 'l':
                variant.setString(zabConf.servletRoot);
                break;
            case 'o':
                if (a.command.startsWith("#con")){
                    if ( a.arg.startsWith("tdr")){
                        variant.setString(zabConf.tdr);
                    }else  if (a.arg.startsWith("tdl")){
                        variant.setString(zabConf.tdl);
                    }else  if (a.arg.startsWith("table")){
                        variant.setString(zabConf.table);
                    }else  if (a.arg.startsWith("data")){
                        if (zabConf.jdbcDB2)
                            variant.setString("DB2");
                        else if (zabConf.jdbcMSSQL)
                            variant.setString("MSSQL");
                        else if (zabConf.jdbcInterBase)
                            variant.setString("InterBase");
                        else if (zabConf.jdbcOracle)
                            variant.setString("Oracle");
                        else if (zabConf.jdbcMYSQL)
                            variant.setString("MYSQL");
                        else if (zabConf.jdbcPostgreSQL)
                            variant.setString("PostgreSQL");
                    }
                }else
                    variant.setString(getParameter("command"));
                break;
            default:
                char c = (char)zabTools.getInt(a.arg);
                variant.setString(c+"");
                break;
            }

            break;

        // The employee category is looked up in pdmst by the position found for the session email
        // in xusers.
        case 'e': { // employee category
            String zemail = (String)ses.getAttribute("email");
            String position = getLookupValue("xusers.xposition(zemail = '"+zabTools.unQuote(zemail)+"')").toString();
            if (position == null)
                position = "";
            variant = getLookupValue("pdmst.xempcategory(xposition = '"+position+"')");
            break;
        }

        // #f(field.prop) reads one property of a field definition chosen by the first letter of
        // prop, with "calc", "col", "css" and "default" told apart by prefix; an unknown field or
        // letter leaves the Variant empty.
        case 'f':// fields

            sa= zabTools.parse(a.arg,".");
            String fieldname=sa[0];
            String prop=sa[1];
            zabFields f=null;

            if (fields.get(currentForm) == null){
                f=zabDisplay.getField(fieldname,null);
            }else{
                f=zabDisplay.getField(fieldname,(Vector)fields.get(currentForm));
            }

            if (f == null)
                return variant;
            switch (prop.charAt(0)){


            case 'a':
                variant.setString(f.attrib);
                break;
            case 'c':
                if (prop.startsWith("calc"))
                    variant.setString(f.calc);
                else if (prop.startsWith("col"))
                    variant.setString(f.columns+"");
                else if (prop.startsWith("css"))
                    variant.setString(f.bootstrapclasse+"");
                else
                    variant.setString(f.caption);
                break;

            case 'd':
                if (prop.startsWith("default"))
                    variant.setString(f.defaultValue);
                else
                    variant.setString(f.display);
                break;
            case 'e':
                variant.setString(f.embed);
                break;
            case 'h':
                variant.setString(f.height+"");
                break;
            case 'l':
                variant.setString(f.length+"");
                break;
            case 'p':
                variant.setString(f.pick);
                break;
            case 's':
                variant.setString(f.storage);
                break;
            case 'w':
                variant.setString(f.width+"");
                break;
            }
            break;
        // #getposws matches the client IP to an active POS Terminal code in xcodes when
        // posterminal is "terminal" and otherwise returns the configured value; #getccenter does
        // the same for Cost Center codes; #getremadd returns the client IP.
        case 'g':
            if (a.command.equals("#getposws")) {
                if (zabConf.posterminal.equalsIgnoreCase("terminal")) {
                    sql = "select xcode from xcodes where xtype='POS Terminal' and zactive='1' and xipaddress = '"+req.getRemoteAddr()+"'";
                    sql=fillZid(sql);
                    datarow=getSqlValues(sql);
                    if (datarow != null)
                        variant.setString(datarow[0]);
                } else
                    variant.setString(zabConf.posterminal);
            } else if (a.command.equals("#getccenter")) {
                sql = "select xcode from xcodes where xtype='Cost Center'  and zactive='1' and xipaddress = '"+req.getRemoteAddr()+"'";
                sql=fillZid(sql);
                datarow=getSqlValues(sql);
                if (datarow != null)
                    variant.setString(datarow[0]);
            } else if (a.command.equals("#getremadd")) {
                variant.setString(req.getRemoteAddr());
            }
            break;
        // Returns the session id attribute as text.
        case 'i':
            variant.setString((String)ses.getAttribute("id"));
            break;
        // #le returns the length of the evaluated argument, so "Acme" gives 4; #lo returns the
        // client IP; any other name reads a screen list property given as list.prop, found through
        // getList.
        case 'l':// list
            if (a.command.startsWith("#le")){
                variant.setInt(zabTools.getInt(new StringBuilder().append( get(a.arg)).toString().length()+""));
            }else if (a.command.startsWith("#lo")) {
                variant.setString(req.getRemoteAddr());
            }
            else{
                sa= zabTools.parse(a.arg,".");
                String listname=sa[0];
                prop=sa[1];
                zabScreenList l = getList(listname);
                if (l == null)
                    return variant;
                switch (prop.charAt(0)){
                case 'c':
                    variant.setString(l.caption);
                    break;
                case 'f':
                    variant.setString(l.fixed);
                    break;
                case 'n':
                    variant.setString(l.navigators);
                    break;
                case 'o':
                    variant.setString(l.order);
                    break;
                case 'r':
                    variant.setString(l.rows+"");
                    break;
                case 's':
                    variant.setString(l.select);
                    break;
                case 't':
                    if (prop.startsWith("tot"))
                        variant.setString(l.tot);
                    else
                        variant.setString(l.table);
                    break;

                }
            }

            break;

        case 'm':

            if (a.command.equals("#maxdate")) {
                // #mathceil and #mathfloor parse the argument text directly without evaluating it.
                // #mod evaluates both arguments and uses floorMod, so -7 mod 3 gives 2, and a zero
                // divisor throws ArithmeticException. A #mod without exactly two arguments gives
                // "0".
                variant.setDate(MAXdate);
            } else if (a.command.equals("#mathceil")) {
                variant.setString(java.lang.Math.ceil(zabTools.getDouble(a.arg)) +"");
            } else if (a.command.equals("#mathfloor")) {
                variant.setString(java.lang.Math.floor(zabTools.getDouble(a.arg))+"");
            } else if (a.command.equals("#mod")) {
                sa= zabTools.parse(a.arg,",");
                if (sa.length ==2)
                    variant.setString((java.lang.Math.floorMod(zabTools.getLong(get(sa[0])),zabTools.getLong(get(sa[1]))))+"");
                else
                    variant.setString("0");
            }
            break;

        // #org returns the session org attribute; #outlet reads xoutlet from zbusiness for the
        // session's zid.
        case 'o':
            if (a.command.equals("#org")) {
                String org= (String)ses.getAttribute("org");
                variant.setString(org);
            } else if (a.command.equals("#outlet")) {
                String outlet= getLookupValue("zbusiness.xoutlet(zid = "+zid+")")+"";
                variant.setString(outlet);
            }

            break;

        case 'p':

            // Arguments are a date expression and a table name. The table supplies xgetper,
            // xoffset, xyear and xper in its first row, and this branch returns the fiscal period;
            // the 'y' branch below applies the same rule to return the year.
            if (a.command.startsWith("#per")) {
                sa= zabTools.parse(a.arg,",");
                String []result=null;
                int year=0;
                int per=0;
                int offset=0;
                String sdate="";
                String getperiod="";
                sdate = get(sa[0]);
                sql ="select xgetper,xoffset,xyear,xper from "+sa[1];
                sql=fillZid(sql);
                result=getSqlRow(sql);
                if (result != null){
                    getperiod= result[0];
                    // For "1-From Date", the month is read from characters 5 to 7 of a
                    // year-month-day text and shifted by the offset. Month 3 with offset 6 gives 9
                    // of the previous year; month 8 with offset 6 gives 14, which becomes 2 of the
                    // same year. An offset outside 0 to 12 counts as 0.
                    if (getperiod.equalsIgnoreCase("1-From Date")){
                        year = zabTools.getInt(sdate.substring(0,4));
                        per = zabTools.getInt(sdate.substring(5,7));
                        offset = zabTools.getInt(result[1]);
                        if (offset >12 || offset < 0)
                            offset = 0;
                        per=12+per-offset;
                        if (per <= 12)
                            year--;
                        else
                            per-=12;
                    }else{
                        year= zabTools.getInt((result[2]));
                        per= zabTools.getInt((result[3]));
                    }


                    variant.setInt(per);
                }
            } else if (a.command.equals("#prop")) {
                // #prop(table.props(where),"name"): name's value in a "name=value;..." list
                int k = a.arg.lastIndexOf(',');
                Argument l = new Argument(a.arg.substring(0,k),'(',')');
                String where = l.arg.startsWith("\"") ? get(l.arg) : l.arg;
                String name = get(a.arg.substring(k+1));
                sa= zabTools.parse(getLookupValue(l.commandNoChange+"("+where+")")+"",";");
                for (i=0; sa != null && i<sa.length; i++){
                    Argument p = new Argument(sa[i],'=');
                    if (p.command.equalsIgnoreCase(name))
                        variant.setString(p.arg);
                }
            } else if (a.command.startsWith("#ppo")) {
                // Returns the session attribute ppofmrsm as stored.
                String sp=(String)ses.getAttribute("ppofmrsm");
                variant.setString(sp);
            } else if (a.command.startsWith("#padl")) {
                // Arguments are text, length and pad character, each evaluated through get; only
                // the first character of the evaluated pad argument is used.
                sa= zabTools.parse(a.arg,",");

                if (sa != null){
                    String str = "";
                    int len = 0;
                    char c = ' ';
                    if (sa[0] != null)
                        str= get(sa[0]);
                    if (sa[1] != null)
                        len = zabTools.getInt(get(sa[1]));
                    if (sa[2] != null)
                        c= get(sa[2]).charAt(0);
                    variant.setString(zabTools.padL(str,len,c));
                }
            } else if (a.command.startsWith("#padr")) {
                sa= zabTools.parse(a.arg,",");

                if (sa != null){
                    String str = "";
                    int len = 0;
                    char c = ' ';
                    if (sa[0] != null)
                        str= get(sa[0]);
                    if (sa[1] != null)
                        len = zabTools.getInt(get(sa[1]));
                    if (sa[2] != null)
                        c= get(sa[2]).charAt(0);
                    variant.setString(zabTools.padR(str,len,c));
                }

            } else if (a.command.startsWith("#position")) {
                // #position and #project read the user's xusers row by session email; #printer
                // returns the printer name of the active POS Terminal entry in xcodes matching the
                // client IP.
                String email = (String)ses.getAttribute("email");
                variant = getLookupValue("xusers.xposition(zemail = '"+zabTools.unQuote(email)+"')");
            } else if (a.command.startsWith("#printer")) {
                String sql2 = "select xprintername from xcodes where xtype='POS Terminal' and zactive='1' and xipaddress = '"+req.getRemoteAddr()+"'";
                sql2=fillZid(sql2);
                String datarow2 [] = getSqlValues(sql2);
                if (datarow2 != null){
                    variant.setString(datarow2[0]);
                }
            } else if (a.command.startsWith("#project")) {
                String email = (String)ses.getAttribute("email");
                variant = getLookupValue("xusers.xproject(zemail = '"+zabTools.unQuote(email)+"')");
            }

            break;
        case 'r':

            // #res exposes the last SQL outcome; #roo returns rootPath; #rou rounds the evaluated
            // amount to the evaluated scale through zabTools.round; any other 'r' name returns the
            // report URL.
            if (a.command.startsWith("#res")) {// return result
                variant.setString(this.result);
            } else if (a.command.startsWith("#roo")) {
                variant.setString(zabConf.rootPath);

            } else if (a.command.startsWith("#rou")) {// ROUNd field

                variant=getSqlResult(a.arg);
                sa= zabTools.parse(a.arg,",");
                String amt=get(sa[0]);
                int scale=zabTools.getInt(get(sa[1]));
                variant.setString(zabTools.round(amt,scale));

            } else {// report URL
                String r=zabConf.reportURL;
                variant.setString(r);
            }
            break;
        case 's':
            // #sql runs the argument through getSqlResult, which accepts an optional "type,"
            // prefix.
            if (a.command.startsWith("#sql")) {// sql field
                variant=getSqlResult(a.arg);
            } else if (a.command.startsWith("#section")) {
                String email = (String)ses.getAttribute("email");
                String position = getLookupValue("xusers.xposition(zemail = '"+zabTools.unQuote(email)+"')")+"";
                variant = getLookupValue("pdmst.xsection(xposition = '"+position+"')");
            } else if (a.command.startsWith("#st")) {// Status
                // #st(field,index) evaluates both arguments and returns that field's pick-list
                // entry through getStatus, with a missing or negative index treated as 0.
                sa= zabTools.parse(a.arg,",");
                s=get(sa[0]);
                int i1 = -1;

                if (sa.length > 1)
                    i1 = zabTools.getInt(get(sa[1]));
                if (i1 < 0)
                    i1 = 0;
                variant.setString(getStatus(s,i1));
            } else if (a.command.startsWith("#spsql")) {// sql field
                // #spsql builds a stored procedure call in the form the configured database
                // expects. Arguments after the first are evaluated, escaped with unQuote and
                // single-quoted, and an empty value is sent as ' '. The call is run by executeSP,
                // which adds "call " for Oracle and MySQL.
                if (zabConf.jdbcOracle || zabConf.jdbcMYSQL){
                    sa= zabTools.parse(a.arg,",");
                    s=sa[0]+" ";
                    s+=get(sa[0]);
                    s+="(";
                    for (i=1; i<sa.length ;i++){
                        if (i==1){
                            if (get(sa[i]).equals(""))
                                s+="' '";
                            else
                                s+="'"+zabTools.unQuote(get(sa[i]))+"'";
                        }else{
                            if (get(sa[i]).equals(""))
                                s+=",' '";
                            else
                                s+=",'"+zabTools.unQuote(get(sa[i]))+"'";
                        }
                    }
                    s+=");";
                    variant.setString(executeSP(s));

                }else if (zabConf.jdbcPostgreSQL) {
                    sa= zabTools.parse(a.arg,",");
                    s="select * from "+sa[0];
                    s+=get(sa[0]);
                    s+="(";
                    for (i=1; i<sa.length ;i++){
                        if (i==1){
                            if (get(sa[i]).equals(""))
                                s+="' '";
                            else
                                s+="'"+zabTools.unQuote(get(sa[i]))+"'";
                        }else{
                            if (get(sa[i]).equals(""))
                                s+=",' '";
                            else
                                s+=",'"+zabTools.unQuote(get(sa[i]))+"'";
                        }
                    }
                    s+=");";
                    variant.setString(executeSP(s));

                }else {// DB2
                    sa= zabTools.parse(a.arg,",");
                    s=sa[0]+" ";
                    s+=get(sa[0]);
                    for (i=1; i<sa.length ;i++){
                        if (i==1){
                            s+="'"+zabTools.unQuote(get(sa[i]))+"'";
                        }else{
                            if (sa[i].indexOf("output") >=0)
                                s+=","+sa[i];
                            else
                                s+=",'"+zabTools.unQuote(get(sa[i]))+"'";
                        }
                    }

                    variant.setString(executeSP(s));
                }
            } else if (a.command.startsWith("#sesql")) {// return result
                // #sesql runs the query exactly as evaluated, without the zid condition.
                variant=getExactSqlResult(a.arg);
            } else if (a.command.equals("#sysdate")) {
                String []result=null;
                sql= "select xdatechq from zabsysdateview";
                sql=fillZid(sql);
                result=getSqlRow(sql);
                if (result != null)
                    variant.setString(result[0].substring(0,10));
            } else if (a.command.equals("#sysypd")) {
                sql ="select xyearperdate from zabsysdateview";
                sql=fillZid(sql);
                datarow=getSqlValues(sql);
                if (datarow != null)
                    variant.setString(datarow[0]);
            } else{
                // The fallback 's' name is a substring: (text,start,length), each evaluated.
                // Example: "ABCDEF",2,3 gives "CDE". A missing or negative length takes the rest
                // of the text, and text shorter than start plus length is first padded with
                // spaces.
                sa= zabTools.parse(a.arg,",");
                s = get(sa[0]);
                int i1 = -1;
                int i2 = -1;

                if (sa.length > 1)
                    i1 = zabTools.getInt(get(sa[1]));
                if (sa.length > 2)
                    i2 = zabTools.getInt(get(sa[2]));

                if (i1 < 0 )
                    i1 = 0;
                if (i2 < 0 )
                    i2 = s.length() - i1;

                if (s.length() <(i1 + i2))
                    s=zabTools.padR(s,i1 + i2,' ');
                variant.setString(s.substring(i1,i1+i2));
            }
            break;
        case 't':// zab value
            switch ( a.c2 ){
            // 'e' returns the Teller code in xcodes for the client IP; 'h' returns the request
            // scheme, server name or port, chosen by the first letter of the argument in either
            // case.
            case 'e':
                sql = "select xcode from xcodes where xtype='Teller' and zactive='1' and xipaddress = '"+req.getRemoteAddr()+"'";
                sql=fillZid(sql);
                datarow = getSqlValues(sql);
                if (datarow != null){
                    variant.setString(datarow[0]);
                }

                break;
            case 'h':
                switch (a.arg.charAt(0)){
                case 's':
                case 'S':

                    variant.setString(req.getScheme());
                    break;
                case 'n':
                case 'N':
                    variant.setString(req.getServerName());
                    break;
                case 'p':
                case 'P':

                    variant.setString(req.getServerPort()+"");
                    break;
                }

                break;
            case 'i':

                // Current server time as java.sql.Time text.
                String ts = new Time(System.currentTimeMillis()).toString();
                variant.setString(ts );
                break;
            case 'r':

                // #trim returns the evaluated argument without surrounding spaces; other 'r' names
                // issue the next transaction number through getTrn with arguments type, counter
                // and length, the length defaulting to 10.
                if (a.command.equals("#trim")) {
                    get(a.arg).trim();
                    variant.setString(get(a.arg).trim());
                } else{
                    String id=(String)ses.getAttribute("id");
                    String type=null;
                    String trn = null;
                    int trnlength =10;

                    sa= zabTools.parse(a.arg,",");
                    if (sa.length > 0)
                        type=get(sa[0]);
                    if (sa.length > 1)
                        trn = get(sa[1]);
                    if (sa.length > 2)
                        trnlength = zabTools.getInt(sa[2]);
                    variant.setString(getTrn(id,type,trn,trnlength));
                }
                break;
            default:
                break;
            }
            break;
        // 'u' returns the session email and 'w' the session wh attribute.
        case 'u':
            String email = (String)ses.getAttribute("email");
            variant.setString(email);
            break;

        case 'w':
            String wh= (String)ses.getAttribute("wh");
            variant.setString(wh);
            break;


        case 'y':
            // Same period rule as #per above, returning the year instead: month 3 with offset 6
            // yields the year before the one in the date.
            sa= zabTools.parse(a.arg,",");
            String []result=null;
            int year=0;
            int per=0;
            int offset=0;
            String sdate="";
            String getperiod="";
            sdate = get(sa[0]);
            sql ="select xgetper,xoffset,xyear,xper from "+sa[1];
            sql=fillZid(sql);
            result=getSqlRow(sql);
            if (result != null){
                getperiod= result[0];
                if (getperiod.equalsIgnoreCase("1-From Date")){
                    year = zabTools.getInt(sdate.substring(0,4));
                    per = zabTools.getInt(sdate.substring(5,7));
                    offset = zabTools.getInt(result[1]);
                    if (offset >12 || offset < 0)
                        offset = 0;
                    per=12+per-offset;
                    if (per <= 12)
                        year--;
                    else
                        per-=12;
                }else{
                    year= zabTools.getInt((result[2]));
                    per= zabTools.getInt((result[3]));
                }


                variant.setInt(year);
            }
            break;
        }// switch ( a.c1 )
        return variant;
    }


    /**
     * Replace Sql Statement with zidOperator
     * @param s Sql Statement
     * @return Sql Statement
     */

    public String fillZid(String s){

        // FilterSQL runs first. The zid condition is skipped when consolidate is set or when "zid"
        // appears anywhere in the text, in any case, including inside a longer word. Otherwise the
        // text is split before "group by" and "order by" so the condition lands in the head.
        s= FilterSQL(s);
        if (consolidate)
            return s;

        if (s.toLowerCase().indexOf("zid") >= 0)
            return s;

        String id= (String)ses.getAttribute("id");

        int i = s.toLowerCase().indexOf("group by");
        String token1="";
        String token2="";
        if (i < 0){
            token1=s;
        }else{
            token1=s.substring(0,i);
            token2=s.substring(i);
        }

        i=token1.toLowerCase().indexOf("order by");
        if (i>= 0){
            token2=token1.substring(i)+token2;
            token1=token1.substring(0,i);
        }

        String addId =" where zid = "+id+" and ";

        // The condition goes at the first "where" in the head or is appended when there is none.
        // Example with id 100: "select xname from cacus where xcus='1' order by xname" becomes
        // "select xname from cacus  where zid = 100 and  xcus='1' order by xname".
        i = token1.toLowerCase().indexOf("where");

        if (i<0){
            token1+=" where zid = "+id+" ";
        }else{
            token1=token1.substring(0,i)+addId+token1.substring(i+5);
        }

        s =token1+token2;

        return s;
    }


    /**
     * Get Sql Statment
     * @param s Sql Statement
     * @return Return Sql Resutl
     */
    public Variant getSP(String s){

        // Text before the first comma, when the comma is not at position 0, is taken as the data
        // type, so "numeric,\"select 1+1\"" is typed numeric; an expression with its own comma
        // therefore needs the prefix.
        Variant variant=new Variant();
        String dataType="varchar";
        int i = s.indexOf(',');
        if ( i > 0 ){
            dataType = s.substring(0,i);
            s = s.substring(i+1);
        }

        // The statement text is itself evaluated through get, then narrowed to the session zid
        // unless it already mentions zid.
        s = get(s);
        if (s.toLowerCase().indexOf("zid") < 0)
            s=fillZid(s);
        Statement  stmt = null ;
        ResultSet  rs=null;
        s=s.trim();

        // A statement starting with "select" returns its first column typed by dataType; anything
        // else runs as an update and returns "true" or "false" as text, with zero affected rows
        // counted as false.
        if (s.startsWith("select")){
            try
            {

                stmt = con.createStatement() ;
                rs = stmt.executeQuery( s );
                if (rs.next()){
                    String value= rs.getString(1);
                    variant = getVariant(0,dataType,value);
                    result="true";
                }else{
                    result="false";
                    variant.setString("");
                }

            }
            catch( SQLException esql )
            {

                result="false";
            } finally { try { if ( stmt != null ) stmt.close();

            }

// end of try
            catch(SQLException ex) {}
            }
        }else{
            try
            {

                stmt = con.createStatement() ;
                i=stmt.executeUpdate( s );
                result="true";
                if (i <= 0){
                    result="false";
                }

            }
            catch( SQLException esql )
            {

                result="false";
            } finally { try { if ( stmt != null ) stmt.close();

            }

// end of try
            catch(SQLException ex) {}
            }

            variant.setString(result);

        }
        return variant;
    }

    /**
     * Get Sql Statment
     * @param s Sql Statement
     * @return Return Sql Resutl
     */
    public Variant getSqlResult(String s){

        // Same parsing, evaluation and execution rules as getSP: an optional "type," prefix,
        // evaluation through get, the zid condition when absent, and a query or an update decided
        // by a leading "select".
        Variant variant=new Variant();
        String dataType="varchar";
        int i = s.indexOf(',');
        if ( i > 0 ){
            dataType = s.substring(0,i);
            s = s.substring(i+1);
        }

        s = get(s);
        if (s.toLowerCase().indexOf("zid") < 0)
            s=fillZid(s);
        Statement  stmt = null ;
        ResultSet  rs=null;
        s=s.trim();

        if (s.startsWith("select")){
            try
            {

                stmt = con.createStatement() ;
                rs = stmt.executeQuery( s );
                if (rs.next()){
                    String value= rs.getString(1);
                    variant = getVariant(0,dataType,value);
                    result="true";
                }else{
                    result="false";
                    variant.setString("");
                }
                stmt.close();

            }
            catch( SQLException esql )
            {

                result="false";
            }
            finally { try { if ( stmt != null ) stmt.close();

            }  // end of try
            catch(SQLException ex) {}
            }
        }else{
            try
            {

                stmt = con.createStatement() ;
                i=stmt.executeUpdate( s );
                result="true";
                if (i <= 0){
                    result="false";
                }

            }
            catch( SQLException esql )
            {

                result="false";
            } finally { try { if ( stmt != null ) stmt.close();

            }

// end of try
            catch(SQLException ex) {}
            }

            variant.setString(result);

        }
        return variant;
    }




    /**
     * Get Sql Statement
     * @param s Sql Statement
     * @return Sql Return
     */
    public Variant getExactSqlResult(String s){
        // Evaluates s and runs it as a query with no zid condition, returning the first column of
        // the first row as text, or an empty string with result false when nothing matches.
        Variant variant=new Variant();
        s = get(s);
        Statement  stmt = null ;
        ResultSet  rs=null;
        s=s.trim();
        try
        {

            stmt = con.createStatement() ;
            rs = stmt.executeQuery( s );
            if (rs.next()){
                String value= rs.getString(1);
                variant = getVariant(0,"varchar",value);
                result="true";
            }else{
                result="false";
                variant.setString("");
            }

        }
        catch( SQLException esql )
        {

            result="false";
        } finally { try { if ( stmt != null ) stmt.close();

        }  // end of try
        catch(SQLException ex) {}
        }

        return variant;
    }




    /**
     * Returns the Lookup Column Value Of zfield
     * @param s
     * @return
     */

    public Variant getFieldValue(String s){
        // Uses the current form's fields when one is registered.
        return getFieldValue(s, null);

    }



    /**
     * Returns the Lookup Column Value Of zfield
     * @param name Column Name
     * @param v Field Collection
     * @return
     */
    public Variant getFieldValue(String name, Vector v){

        // Without a collection the current form's fields are used. A name that is not a field
        // returns the request parameter of that name, then the globals entry, as plain text.
        if (v==null && fields.get(currentForm) != null)
            v=(Vector)fields.get(currentForm);

        Variant variant=new Variant();
        zabFields f = zabDisplay.getField(name,v);
        String value="";
        if (f==null){
            String ss = getParameter(name);
            if (ss==null)
                ss=(String)globals.get(name);
            variant.setString(ss);
            return variant;
        }
        // The field's text value is converted by its storage type: decimal to BigDecimal, int to
        // long, float, double, date and time; any other storage stays text.
        if (f.storage.equalsIgnoreCase("decimal"))
            variant.setBigDecimal(zabTools.getBigDecimal(f.value));
        else if (f.storage.equalsIgnoreCase("int"))
            variant.setLong(zabTools.getLong(f.value));
        else if (f.storage.equalsIgnoreCase("float"))
            variant.setFloat(zabTools.getFloat(f.value));
        else if (f.storage.equalsIgnoreCase("double"))
            variant.setDouble(zabTools.getDouble(f.value));
        else if (f.storage.equalsIgnoreCase("date")){
            String ss=f.value;
            String screendate="";
            // A time part after the first space is dropped, and a value whose first '-' is at
            // index 2 is read as DD-MM-YYYY and reordered to YYYY-MM-DD before conversion.
            int index= ss.indexOf(' ');
            if (index > 1)
                ss = ss.substring(0,index);
            index= ss.indexOf("-");
            if (index == 2)
                ss=ss.substring(ss.lastIndexOf("-")+1,ss.length())+"-"+ss.substring(3,5)+"-"+ss.substring(0,2);

            variant.setDate(zabTools.getDate(ss));
        }
        else if (f.storage.equalsIgnoreCase("time")){
            String ss=f.value;
            int index= ss.indexOf(' ');
            // When the first space comes after index 8, the text from that space on is kept as the
            // time part.
            if (index> 8)
                ss = ss.substring(index);
            variant.setTime(zabTools.getTime(ss));
        }
        else
            variant.setString(f.value);
        return variant;

    }

    /**
     * Returns Local Value According to Local Name
     * @param name Local Name
     * @return  Variant
     */
    public Variant getLocalValue (String name){
        // An unknown name gives integer 0, not an empty value; stored objects keep their numeric
        // type, and any other object is converted to its text form.
        Variant variant=new Variant();
        if (!localval.containsKey(name)){
            variant.setInt(0);
            return variant;
        }
        Object o= localval.get(name);

        if (o instanceof Integer)
            variant.setInt (((Integer) o).intValue() );
        else if (o instanceof Double)
            variant.setDouble ((Double) o);
        else if (o instanceof Float)
            variant.setFloat ((Float) o);
        else if (o instanceof BigDecimal)
            variant.setBigDecimal ((BigDecimal) o);
        else
            variant.setString (o+"");
        return variant;
    }




    /**
     * Initiate Local Buffer according to formBuffer command
     * @param dest 'Form Buffer' Local name
     * @param form
     * @return Error Message
     */

    public String formBuffer(String dest,zabForm form){

        // Inserts the localval buffer named dest as one row into the table of the same name; the
        // buffer must exist. Columns and values come from two separate passes over the Hashtable's
        // keys, which match only because nothing changes the buffer between them. Every value is
        // sent as a single-quoted escaped string.
        String s="";

        String sql = "Insert into "+dest+" (";
        Hashtable h =  (Hashtable)localval.get(dest);
        Enumeration e = h.keys();

        //Insert Buffer Columns.
        while (e.hasMoreElements()) {
            sql+=(String)e.nextElement()+",";
        }
        sql = sql.substring(0,sql.length()-1);
        sql+=") values (";

        //Insert Buffer Values.
        e = h.keys();
        while (e.hasMoreElements()) {
            Object o = h.get(e.nextElement());
            sql+="'"+zabTools.unQuote(o+"")+"',";
        }
        sql = sql.substring(0,sql.length()-1);
        sql+=")";

        Statement stmt = null;
        try {
            stmt = con.createStatement();
            int i = stmt.executeUpdate(sql);
            this.result="true";
            // An empty string means success; otherwise the HTML returned by log describes the
            // failure.
            if (i > 0)
                return "";
            result="false";

            return log("zErr0001ins",sql,"Return Code = "+i);
        }catch(SQLException esql) {
            result="false";
            return log("zErr0001ins",sql,esql.getMessage());

        }finally { try { if ( stmt != null ) stmt.close();

        } catch(SQLException esql) { s= log("ca1000clo",sql,esql.getMessage());
        }
        }
    }



    /**
     *  Initiate Local Buffer
     * @param dest Location of Buffer
     * @param form Zab Form
     * @return Result Code
     */
    public String insertBuffer(String dest,zabForm form){

        // Builds and runs the same insert as formBuffer from the localval buffer named dest, with
        // the same return values.
        String s="";

        String sql = "Insert into "+dest+" (";
        Hashtable h =  (Hashtable)localval.get(dest);
        Enumeration e = h.keys();

        //Insert Buffer Columns.
        while (e.hasMoreElements()) {
            sql+=(String)e.nextElement()+",";
        }
        sql = sql.substring(0,sql.length()-1);
        sql+=") values (";

        //Insert Buffer Values.
        e = h.keys();
        while (e.hasMoreElements()) {
            Object o = h.get(e.nextElement());
            sql+="'"+zabTools.unQuote(o+"")+"',";
        }
        sql = sql.substring(0,sql.length()-1);
        sql+=")";

        Statement stmt = null;
        try {
            stmt = con.createStatement();
            int i = stmt.executeUpdate(sql);
            this.result="true";
            if (i > 0)
                return "";
            result="false";

            return log("zErr0001ins",sql,"Return Code = "+i);
        }catch(SQLException esql) {
            result="false";
            return log("zErr0001ins",sql,esql.getMessage());

        }finally { try { if ( stmt != null ) stmt.close();

        } catch(SQLException esql) { s= log("ca1000clo",sql,esql.getMessage());
        }
        }
    }


    /**
     * Execute Sql Statement
     * @param sql Soql Statement
     * @param flag Description
     * @return Error Message or Sql Result
     */
    public String executeSql(String sql, String flag){

        // Runs sql as written, without the zid condition. Success returns an empty string; zero
        // affected rows or a SQL error return log's HTML under code zErr0001ins.
        String s="";

        Statement stmt = null;
        try {
            stmt = con.createStatement();
            int i = stmt.executeUpdate(sql);
            this.result="true";
            if (i <= 0){
                result="false";
                return log("zErr0001ins",sql,"Return Code = "+i);
            }
        }catch(SQLException esql) {
            result="false";
            return log("zErr0001ins",sql,esql.getMessage());

        }finally { try { if ( stmt != null ) stmt.close();

        } catch(SQLException esql) { s= log("ca1000clo",sql,esql.getMessage());
        }
        }
        return s;
    }


    /**
     * Execute Sql Statement
     * @param sql
     * @return Error Message or Sql Result
     */
    public String executeSql(String sql){


        // Adds the zid condition first. An update that matches no rows is treated as a failure and
        // logged, not only a SQL error.
        sql = fillZid(sql);

        String s="";

        Statement stmt = null;
        try {
            stmt = con.createStatement();
            int i = stmt.executeUpdate(sql);
            this.result="true";
            if (i <= 0){
                result="false";
                return log("zErr0001ins",sql,"Return Code = "+i);
            }
        }catch(SQLException esql) {
            result="false";
            return log("zErr0001ins",sql,esql.getMessage());

        }finally { try { if ( stmt != null ) stmt.close();

        } catch(SQLException esql) { s= log("ca1000clo",sql,esql.getMessage());
        }
        }
        return s;
    }




    /**
     * Execute Stored Pro.
     * @param sql   Stored procedure call
     * @return Last returned value or Error Message
     */
    public String executeSP(String sql){


        // For Oracle and MySQL "call " is prefixed. The statement runs as a query and returns the
        // first column of the last row read; no rows or a SQL error return log's HTML under
        // zErr0001ins instead.
        String []sa=null;
        String s="";

        Statement stmt = null;

        if (zabConf.jdbcOracle || zabConf.jdbcMYSQL)
            sql="call "+sql;
        ResultSet  rs=null;
        try {
            stmt = con.createStatement();
            int i = 0;
            rs = stmt.executeQuery( sql );
            while (rs.next()){
                s=rs.getString(1);

                i++;
                this.result="true";
            }
            if (i <= 0){
                result="false";
                return log("zErr0001ins",sql,"Return Code = "+i);

            }
            stmt.close();
            rs.close();

        }catch(SQLException esql) {
            result="false";
            return log("zErr0001ins",sql,esql.getMessage());

        }finally { try { if ( stmt != null ) stmt.close();

        } catch(SQLException esql) { s= log("ca1000clo",sql,esql.getMessage());
        }

        }
        return s;
    }

    /**
     * Sets Value according to set statement
     * @param set set statement
     * @param form Zab Form
     * @return
     */

    public String setValues(String set, zabForm form){

        // Applies one "dest = source" assignment. The source is evaluated against the form's
        // objects except for pstyle "2", where it is evaluated per row below. The destination
        // decides the target: '#' names go to setSystemValue, parenthesized names to globals,
        // dotted names to a localval buffer, and anything else to a field, local value or
        // parameter. The return value is always empty.
        Argument a = new Argument(set,'=');
        String dest = a.commandNoChange.trim();
        String source = a.arg.trim();
        String linesource="";
        int linerec=0;
        if (!form.pstyle.equals("2"))
            source = get(source,form.objects);

        if (dest.startsWith("#"))
            setSystemValue(dest,source,form.objects);
        else if (dest.indexOf('(') > 0){
            // With a parenthesized destination such as globals(xcus), the source is stored in
            // globals under the text inside the parentheses when a.c0 is 'g'; otherwise nothing is
            // written.
            a = new Argument(dest,'(',')');
            if (a.c0 == 'g')
                this.globals.put(a.arg,source);
        }
        else if (dest.indexOf('.') > 0){
            a = new Argument(dest,'.');
            String bufferName = a.commandNoChange;
            String fieldName = a.arg;
            // A buffer is created on first assignment and stored back into localval, so buf.xname
            // = ... makes buffer buf available to later buf.field reads and to formBuffer.
            Hashtable buffer = (Hashtable) this.localval.get(bufferName);
            if (buffer==null)
                buffer= new Hashtable();

            buffer.put(fieldName, source);
            this.localval.put(bufferName, buffer);
        }
        else{ // zfield
            if (form.pstyle.equals("2")){
                // For pstyle "2" the source is repeated for rows 0 to prow-1 with "inc" replaced
                // by the row number. For example "xqtyinc*2" on row 3 becomes xqty3*2. The
                // evaluated text is written to the field definition and to params as dest plus the
                // row number, so the field definition ends up with the last row's value.
                for (int i=0;i<form.prow;i++){
                    linesource = source.replaceAll("inc",i+"");

                    linesource = get(linesource,form.objects);

                    zabFields f = zabDisplay.getField(dest,form.objects);
                    if (f!=null)
                        f.value=linesource;
                    setParameter(dest+i,linesource);
                }

            }else{
                setFieldValue(dest,source,form.objects);
            }
        }
        return "";

    }



    /**
     * Set the Value of Lookup Column according to its value from Field
     * @param name Column name from Field
     * @param value Column value
     * @param v Field Collection
     */
    public void setFieldValue(String name, String value, Vector v){
        // A field definition takes the text as given. Otherwise an existing local value is
        // replaced with the same Java type parsed from the text, and a value that cannot be parsed
        // stores the string "0". Names unknown to both go to params.
        zabFields f = zabDisplay.getField(name,v);

        if (f==null){
            if (localval.containsKey(name)){
                Object o= localval.get(name);
                try{
                    if (o instanceof Integer)
                        localval.put(name,new Integer(value)) ;
                    else if (o instanceof Double)
                        localval.put(name,new Double(value)) ;
                    else if (o instanceof Float)
                        localval.put(name,new Float(value)) ;
                    else if (o instanceof BigDecimal)
                        localval.put(name,new BigDecimal(value)) ;
                    else
                        localval.put(name,value) ;
                }catch(Exception e) {
                    localval.put(name,"0") ;
                }
            }else
                setParameter(name,value) ;

        }else
            f.value=value;
    }


    /**
     * Set Value for system variable
     * @param name
     * @param value
     * @param v Field Collection
     */

    public void setSystemValue (String name, String value, Vector v){

        // A null value or a blank name changes nothing. #f(field.prop) and #l(list.prop) set a
        // property by the first letter of prop, and 'f' also accepts 'b' for the background
        // colour.
        if (value == null)
            return;
        name=name.trim();
        if (name.length() ==0 )
            return;

        Argument a = new Argument(name,'(',')');

        switch ( a.c1 ) {

        case 'f':// fields

            String []sa= zabTools.parse(a.arg,".");
            String fieldname=sa[0];
            String prop=sa[1];
            zabFields f=null;

            if (fields.get(currentForm) == null)
                f=zabDisplay.getField(fieldname,null);
            else
                f=zabDisplay.getField(fieldname,(Vector)fields.get(currentForm));
            if (f == null)
                return;
            switch (prop.charAt(0)){
            case 'a':
                f.attrib=value;
                break;
            case 'b':
                f.backgroundcolor=value;
                break;
            case 'c':
                if (prop.startsWith("calc"))
                    f.calc=value;
                else if (prop.startsWith("col"))
                    f.columns=zabTools.getInt(value);
                else if (prop.startsWith("css"))
                    f.bootstrapclasse=value;
                else
                    f.caption=value;
                break;
            case 'd':
                if (prop.startsWith("default"))
                    f.defaultValue=value;
                else
                    f.display=value;
                break;
            case 'e':
                f.embed=value;
                break;
            case 'h':
                f.height=zabTools.getInt(value);
                break;
            case 'l':
                f.length=zabTools.getInt(value);
                break;
            case 'p':

                f.pick=value;
                break;
            case 's':
                f.storage=value;
                break;
            case 'w':
                f.width=zabTools.getInt(value);
                break;
            }
            break;

        case 'l':// list

            sa= zabTools.parse(a.arg,".");
            String listname=sa[0];
            prop=sa[1];
            zabScreenList l = getList(listname);
            if (l == null)
                return;
            switch (prop.charAt(0)){

            case 'c':
                l.caption=value;
                break;
            case 'f':
                l.fixed=value;
                break;
            case 'n':
                l.navigators=value;
                break;
            case 'o':
                l.order=value;
                break;
            case 'r':
                l.rows=zabTools.getInt(value);
                break;
            case 's':
                l.select=value;
                break;
            case 't':
                if (prop.startsWith("tot"))
                    l.tot=value;
                else
                    l.table=value;
                break;
            }
            break;

        // 'o' changes the session's org attribute, which #org reads back.
        case 'o':// organization
            ses.setAttribute("org",value);
            break;
        case 'r':// reports
            // #res overwrites result for the following #res reads; any other 'r' name replaces
            // zabConf.reportURL, a static setting shared by every session.
            if (a.command.startsWith("#res")) // System Variable
                this.result=value;
            else
                zabConf.reportURL=value;
            break;
        default:
            break;
        }
    }

    /**
     * get the new row that is in the specified range
     * @param field Row Number
     * @param table Table Name
     * @param id ZID
     * @param fixed Fixed Criteria
     * @param start Start Value
     * @param inc Sequence Intrvel
     * @return
     */
    public int getNewRow(String field, String table, String id,String fixed,int start,int inc){
        // Returns the largest value of field among rows with this zid and the fixed columns, plus
        // inc, with start as the floor. Example: rows 10 and 20 with start 0 and inc 10 give 30,
        // and no rows give start plus inc. Each fixed column is matched against the globals entry
        // of the same name.
        String sql="select "+field+" from "+table+" ";
        sql+="where zid=";
        sql+="'"+id+"' ";
        String sa[]=null;
        String xx="";
        if (!fixed.equals("")){
            sa = zabTools.parse(fixed,",");
            for (int i=0;i<sa.length;i++){
                xx=(String)globals.get(sa[i]);
                sql+= " and "+sa[i]+" = '"+zabTools.unQuote(xx)+"'";
            }
        }
        int n = start;
        int i=0;
        Statement  stmt = null ;
        ResultSet  rs=null;


        try
        {

            stmt = con.createStatement() ;
            rs = stmt.executeQuery( sql) ;
            this.result="true";
            while (rs.next()) {
                i = rs.getInt(field);
                if (i > n )
                    n=i;


            }

        }
        catch( SQLException esql )
        {
            System.err.println("<p>"+sql+"<br>"+esql.getMessage()+"<br>");
            result="false";
        } finally { try { if ( stmt != null ) stmt.close();

        }

// end of try
        catch(SQLException ex) {}

        }

        return n+inc;

    }



    /**
     * Get Transaction Number
     * @param id ZID
     * @param type type Field
     * @param trn Counter Field
     * @param size
     * @return trn Number
     */

    public String getTrn(String id, String type, String trn, int size){
    // The class lock serializes the read, increment and update among threads in this JVM, so two
    // requests cannot take the same number from one counter row.
    synchronized (zabInfo.class) {


        String sql;
        int k;
        // Both lookups mention zid, so fillZid leaves them as written and the id argument alone
        // selects the business.
        int num=zabTools.getInt(getLookupValue("xtrn.xnum(zid='"+id+"' and xtypetrn='"+zabTools.unQuote(type)+"' and xtrn='"+zabTools.unQuote(trn)+"')")+"");
        int inc=zabTools.getInt(getLookupValue("xtrn.xinc(zid='"+id+"' and xtypetrn='"+zabTools.unQuote(type)+"' and xtrn='"+zabTools.unQuote(trn)+"')")+"");
        boolean error=false;
        num+=inc;
        sql = "update xtrn set xnum = "+num+" where zid='"+id+"' and xtypetrn='"+zabTools.unQuote(type)+"' and xtrn='"+zabTools.unQuote(trn)+"'";

        Statement stmt = null;
        try {
            stmt = con.createStatement();
            k = stmt.executeUpdate(sql);
            this.result="true";
            if (k <= 0){
                result="false";
                System.err.println("<p>"+sql+"<br>Cannot Update Record.<br>Return Code = "+k);
                error=true;
            }
        }catch(SQLException esql) {
            System.err.println("<p>"+sql+"<br>"+esql.getMessage()+"<br>");
            error=true;
            result="false";
        }finally { try { if ( stmt != null ) stmt.close();

        } catch(SQLException esql) {
        }

        }

        // When the update changes no row, a new counter row is inserted with the number increased
        // by one more and an increment of 1; if that also fails, an empty string is returned.
        if (error){
            error=false;
            num++;
            sql = "insert into xtrn (zid,zactive,xtypetrn, xtrn,xnum,xinc) values (";
            sql +="'"+id+"', '1', ";
            sql +="'"+zabTools.unQuote(type)+"', ";
            sql +="'"+zabTools.unQuote(trn)+"', ";
            sql +="'"+num+"', ";
            sql +="1)";

            stmt = null;
            try {
                stmt = con.createStatement();
                k = stmt.executeUpdate(sql);
                this.result="true";
                if (k <= 0){
                    result="false";
                    System.err.println("<p>"+sql+"<br>Cannot Insert Record.<br>Return Code = "+k);
                    error=true;
                }
            }catch(SQLException esql) {
                System.err.println("<p>"+sql+"<br>"+esql.getMessage()+"<br>");
                result="false";
                error=true;
            }finally { try { if ( stmt != null ) stmt.close();

            } catch(SQLException esql) {
            }

            }
        }
        if (error)
            return "";
        // The counter name is padded to four characters and the number padded with leading zeros
        // to size minus 4, so size 10 leaves six characters for the number.
        String s=num+"";
        s=zabTools.padL(s,size-4,'0');
        trn=zabTools.padR(trn,4,' ');
        trn=trn+s;

        return trn;
    }
    }


    /**
     * Get Warehoouse Transaction Number
     * @param id
     * @param type
     * @param wh Warehouse Code
     * @param size
     * @return
     */

    public String getwhTrn(String id, String type, String wh, int size){
    // Finds the counter name for the warehouse in xtrn, then follows getTrn's read, increment,
    // update or insert and formatting steps; the values are placed in the SQL without unQuote
    // escaping.
    synchronized (zabInfo.class) {


        String sql,trn;
        int k;
        trn=getLookupValue("xtrn.xtrn(zid='"+id+"' and xtypetrn='"+type+"' and xwh='"+wh+"')")+"";
        int num=zabTools.getInt(getLookupValue("xtrn.xnum(zid='"+id+"' and xtypetrn='"+type+"' and xtrn='"+trn+"')")+"");
        int inc=zabTools.getInt(getLookupValue("xtrn.xinc(zid='"+id+"' and xtypetrn='"+type+"' and xtrn='"+trn+"')")+"");
        boolean error=false;
        num+=inc;
        sql = "update xtrn set xnum = "+num+" where zid='"+id+"' and xtypetrn='"+type+"' and xtrn='"+trn+"'";

        Statement stmt = null;
        try {
            stmt = con.createStatement();
            k = stmt.executeUpdate(sql);
            this.result="true";
            if (k <= 0){
                result="false";
                System.err.println("<p>"+sql+"<br>Cannot Update Record.<br>Return Code = "+k);
                error=true;
            }
        }catch(SQLException esql) {
            System.err.println("<p>"+sql+"<br>"+esql.getMessage()+"<br>");
            error=true;
            result="false";
        }finally { try { if ( stmt != null ) stmt.close();

        } catch(SQLException esql) {
        }

        }

        if (error){
            error=false;
            num++;
            sql = "insert into xtrn (zid,zactive,xtypetrn, xtrn,xnum,xinc) values (";
            sql +="'"+id+"', '1', ";
            sql +="'"+type+"', ";
            sql +="'"+trn+"', ";
            sql +="'"+num+"', ";
            sql +="1)";

            stmt = null;
            try {
                stmt = con.createStatement();
                k = stmt.executeUpdate(sql);
                this.result="true";
                if (k <= 0){
                    result="false";
                    System.err.println("<p>"+sql+"<br>Cannot Insert Record.<br>Return Code = "+k);
                    error=true;
                }
            }catch(SQLException esql) {
                System.err.println("<p>"+sql+"<br>"+esql.getMessage()+"<br>");
                result="false";
                error=true;
            }finally { try { if ( stmt != null ) stmt.close();

            } catch(SQLException esql) {
            }

            }
        }
        if (error)
            return "";
        String s=num+"";
        s=zabTools.padL(s,size-4,'0');
        trn=zabTools.padR(trn,4,' ');
        trn=trn+s;

        return trn;
    }
    }






    /**
     * Create Variant with the Same fieldName
     * @param fieldName  Field Lookup name
     * @param value
     * @return Variant Contains Value
     */

    public static Variant getVariant(String fieldName,String value){
        // The storage type comes from the global field definition of that name; an unknown field
        // or one without storage yields a string Variant.
        zabFields f = zabConf.fieldsTable.getField(fieldName);
        if (f==null)
            return getVariant(0,null,value);
        if (f.storage==null)
            return getVariant(0,null,value);
        return getVariant(0,f.storage,value);
    }


    /**
     * Create Variant with the Same Data Type
     * @param dummy Unused parameter that distinguishes this overload
     * @param dataType
     * @param value
     * @return Variant Conatins Value
     */

    public static Variant getVariant(int dummy, String dataType, String value){

        // The type is matched by prefix, so "decimal(12,2)" counts as dec and "varchar(50)" as
        // text. A null value becomes "0.0" for decimal, numeric, double and float, "0" for int,
        // long, date and time, and "" for unknown types. For char, varchar, blob or a null type
        // the value is stored as given.
        Variant variant = new Variant();
        if (dataType == null || dataType ==""|| dataType.startsWith("char") || dataType.startsWith("varchar") || dataType.startsWith("blob") )
            variant.setString(value);
        else if (dataType.startsWith("dec")){
            if (value==null)
                value="0.0";
            variant.setBigDecimal(zabTools.getBigDecimal(value));
        }else if (dataType.startsWith("num")){
            if (value==null)
                value="0.0";
            variant.setBigDecimal(zabTools.getBigDecimal(value));
        }else if (dataType.startsWith("doub")){
            if (value==null)
                value="0.0";
            variant.setDouble(zabTools.getDouble(value));
        } else if (dataType.startsWith("float")){
            if (value==null)
                value="0.0";
            variant.setFloat(zabTools.getFloat(value));
        } else if (dataType.startsWith("int")){
            if (value==null)
                value="0";
            variant.setLong(zabTools.getLong(value));
        } else if (dataType.startsWith("long")){
            if (value==null)
                value="0";
            variant.setLong(zabTools.getLong(value));
        } else if (dataType.startsWith("date")){
            if (value==null)
                value="0";
            variant.setDate(zabTools.getDate(value));
        } else if (dataType.startsWith("time")){
            if (value==null)
                value="0";
            variant.setTime(zabTools.getTime(value));
        }else {
            if (value==null)
                value="";
            variant.setString(value);
        }
        return  variant;

    }


    /**
     * Search for a Screen List According to Field List Name
     * @param listname Field List Name
     * @return Screen List Object
     */


    public zabScreenList getList(String listname){
        // Searches the page sections and then the sidebars, comparing names without regard to
        // case, and returns the first screen list that matches or null.
        zabScreenObject p = this.mypage;
        Vector v = p.pageSections;
        Object o = null;
        for (int i=0;i<v.size();i++){
            o=v.elementAt(i);
            if (o instanceof zabScreenList){
                zabScreenList l = (zabScreenList)o;
                if (l.name.equalsIgnoreCase(listname))
                    return l;
            }
        }
        v = p.pageSidebars;
        if (v == null || v.isEmpty())
            return null;

        for (int i=0;i<v.size();i++){
            o=v.elementAt(i);
            if (o instanceof zabScreenList){
                zabScreenList l = (zabScreenList)o;
                if (l.name.equalsIgnoreCase(listname))
                    return l;
            }
        }
        return null;


    }


    /**
     * Load ZabConf Global Variable
     */

    public static void LoadConf(){
        // Reads the ZABParams values of zab.xml into zabConf. A throwaway zabInfo evaluates the
        // UploadPath expression, and a password of "nopass" keeps the current one. The final loop
        // reads zabConf.fields, so that list must already be set when this runs.
        String []sa=null;
        zabInfo zabinfo = new zabInfo();

        zabXMLParser xmlparser = new zabXMLParser(zabConf.webInfoPath+"zab.xml");
        xmlparser.parseXmlFile();
        zabConf.modules			= zabTools.parse(xmlparser.getValue("ZABParams","Modules") , ",") ;
        zabConf.models			= zabTools.parse(xmlparser.getValue("ZABParams","Params") ,",");
        zabConf.reportURL			= xmlparser.getValue("ZABParams","ReportURL");
        zabConf.smtpServer			= xmlparser.getValue("ZABParams","SMTPServer");
        zabConf.uploadPath			= zabinfo.get(xmlparser.getValue("ZABParams","UploadPath"))+zabConf.sep;
        // Only a value starting with "n" turns off newBusiness or wh; any other value leaves the
        // current setting.
        if (xmlparser.getValue("ZABParams","Business").toLowerCase().startsWith("n"))
            zabConf.newBusiness=false;
        if (xmlparser.getValue("ZABParams","Branch").toLowerCase().startsWith("n"))
            zabConf.wh=false;
        zabConf.classRoot			= "";
        zabConf.selfSignUp =false;
        zabConf.newUser =false;
        zabConf.jdbcServerType		= xmlparser.getValue("ZABParams" , "DBServerType");
        zabConf.jdbcDriver			= xmlparser.getValue("ZABParams" , "Driver");
        zabConf.jdbcURL			= xmlparser.getValue("ZABParams","DBURL");
        zabConf.jdbcUserId			= xmlparser.getValue("ZABParams","DBUser");
        if (!xmlparser.getValue("ZABParams" ,"DBPassword").equals("nopass"))
            zabConf.jdbcPassword		= xmlparser.getValue("ZABParams" , "DBPassword");
        zabConf.SMSPort=xmlparser.getValue("ZABParams","SMSPort");

        zabConf.fieldsTable =new zabFieldsInfo();
        for (int i=0; i<zabConf.fields.length;i++)
            zabConf.fieldsTable.load(zabConf.fields[i]);
        zabConf.helpTable =new zabHelpTable();
        zabConf.helpTable.load("zab");
        zabConf.messagesTable =new MessagesTable();
        zabConf.messagesTable.load("zab");


    }

    /**
     * Load Reset of ZAB Global Variable
     */
    public static void LoadGlobal(){

        // Each sa index follows the key list after the leading section name, so sa[5] is column,
        // sa[10] is jdbctype and sa[24] is param. Entries holding expressions are evaluated
        // through a throwaway zabInfo.
        String []sa=zabConf.getParam(zabConf.webInfoPath+"zab.sys" , "[gen,product,softname,licenseto,company,slogan,column,report1url,bran,menutype,report2url,jdbctype,dbserver,driver,dburl,dbuser,dbpass,userimage,posterminal,errorbeep,paymenturl,otp,audittrailenc,passenc,modu,param" , " ");
        zabInfo zabinfo = new zabInfo();
        if (sa== null)
            System.err.println("System File Missing");

        if (sa!= null){
            zabConf.setUI();
            // A present sa[0] only triggers a fixed product name; its own text is not used.
            if (sa[0]!= null)
                zabConf.product 		=	"ZAB ERP";
            if (sa[1]!= null)
                zabConf.softname 		=	sa[1];
            if (sa[2]!= null)
                zabConf.licenseto		=	sa[2];
            if (sa[3]!= null)
                zabConf.companyName 	=	sa[3];
            if (sa[4]!= null)
                zabConf.companySlogan=sa[4];
            zabConf.classRoot			= "";
            if (sa[5] != null)
                zabConf.fields =  zabTools.parse(sa[5],  ",") ;
            if (sa[6]!= null)
                zabConf.reportURL = zabinfo.get(sa[6]);
            zabConf.selfSignUp =false;
            zabConf.newUser =false;
            zabConf.newBusiness=false;
            if (sa[7]!= null){
                if (sa[7].toLowerCase().startsWith("n"))
                    zabConf.wh=false;
            }
            if (sa[8]!= null)
                zabConf.menuType = sa[8];
            if (sa[9]!= null)
                zabConf.reportURL2= zabinfo.get(sa[9]);
            if (sa[10]!= null)
                zabConf.jdbcType= zabinfo.get(sa[10]);
            if (sa[11]!= null)
                zabConf.setDB(zabinfo.get(sa[11]));
            if (sa[12]!= null)
                zabConf.jdbcDriver= zabinfo.get(sa[12]);
            if (sa[13]!= null)
                zabConf.jdbcURL= zabinfo.get(sa[13]);
            if (sa[14]!= null)
                zabConf.jdbcUserId= zabinfo.get(sa[14]);
            if (sa[15]!= null)
                zabConf.jdbcPassword= zabinfo.get(sa[15]);
            if (sa[16]!= null)
                zabConf.empimage=	sa[16];
            if (sa[17]!= null)
                zabConf.posterminal=sa[17];
            if (sa[18]!= null)
                zabConf.errorbeep=sa[18];
            if (sa[19]!= null)
                zabConf.paymenturl=zabinfo.get(sa[19]);
            if (sa[20]!= null)
                zabConf.otp=sa[20];
            if (sa[21]!= null)
                zabConf.audittrailenc=sa[21];
            if (sa[22]!= null)
                zabConf.passwordenc=sa[22];
            if (sa[23]!= null)
                zabConf.modules =  zabTools.parse(sa[23], ",");
            if (sa[24]!= null)
                zabConf.models =  zabTools.parse(sa[24], ",");

        }
        // The tables are rebuilt even when the system file is missing, from whatever
        // zabConf.fields already holds.
        zabConf.fieldsTable =new zabFieldsInfo();
        for (int i=0; i<zabConf.fields.length;i++)
            zabConf.fieldsTable.load(zabConf.fields[i]);
        zabConf.helpTable =new zabHelpTable();
        zabConf.helpTable.load("zab");
        zabConf.messagesTable =new MessagesTable();
        zabConf.messagesTable.load("zab");


    }

    /**
     * Load Reset of ZAB Global Variable
     */
    public static void LoadGlobalold(){

        // Same loading steps as LoadGlobal with a shorter key list, so indices differ: sa[6] is
        // the branch flag, sa[8] jdbctype and sa[16] errorbeep.
        String []sa=zabConf.getParam(zabConf.webInfoPath+"zab.sys" , "[gen,product,softname,licenseto,company,slogan,column,bran,menutype,jdbctype,dbserver,driver,dburl,dbuser,dbpass,userimage,posterminal,errorbeep" , " ");
        zabInfo zabinfo = new zabInfo();
        if (sa== null)
            System.err.println("System File Missing");

        if (sa!= null){
            zabConf.setUI();
            if (sa[0]!= null)
                zabConf.product 		=	"ZAB ERP";
            if (sa[1]!= null)
                zabConf.softname 		=	sa[1];
            if (sa[2]!= null)
                zabConf.licenseto		=	sa[2];
            if (sa[3]!= null)
                zabConf.companyName 	=	sa[3];
            if (sa[4]!= null)
                zabConf.companySlogan=sa[4];
            zabConf.classRoot			= "";
            if (sa[5] != null)
                zabConf.fields =  zabTools.parse(sa[5],  ",") ;
            zabConf.selfSignUp =false;
            zabConf.newUser =false;
            zabConf.newBusiness=false;
            if (sa[6]!= null){
                if (sa[6].toLowerCase().startsWith("n"))
                    zabConf.wh=false;
            }
            if (sa[7]!= null)
                zabConf.menuType = sa[7];

            if (sa[8]!= null)
                zabConf.jdbcType= zabinfo.get(sa[8]);
            if (sa[9]!= null)
                zabConf.setDB(zabinfo.get(sa[9]));
            if (sa[10]!= null)
                zabConf.jdbcDriver= zabinfo.get(sa[10]);
            if (sa[11]!= null)
                zabConf.jdbcURL= zabinfo.get(sa[11]);
            if (sa[12]!= null)
                zabConf.jdbcUserId= zabinfo.get(sa[12]);
            if (sa[13]!= null)
                zabConf.jdbcPassword= zabinfo.get(sa[13]);
            if (sa[14]!= null)
                zabConf.empimage=	sa[14];
            if (sa[15]!= null)
                zabConf.posterminal=sa[15];
            if (sa[16]!= null)
                zabConf.errorbeep=sa[16];

        }
        zabConf.fieldsTable =new zabFieldsInfo();
        for (int i=0; i<zabConf.fields.length;i++)
            zabConf.fieldsTable.load(zabConf.fields[i]);
        zabConf.helpTable =new zabHelpTable();
        zabConf.helpTable.load("zab");
        zabConf.messagesTable =new MessagesTable();
        zabConf.messagesTable.load("zab");


    }


    /**
     * Load Reset of ZAB Global Variable (NEW)
     */
    public static void LoadGlobalnew(){

        // Uses the longest key list: sa[4] to sa[7] hold modules, models, report URL and upload
        // path, sa[8] the field list, sa[9] to sa[12] the self sign-up, new user, new business and
        // branch flags, and sa[18] onward the database, SMS and reporting settings.
        String []sa=zabConf.getParam(zabConf.webInfoPath+"zab.sys" , "[gen,product,softname,licenseto,company,modu,param,report1,upl,column,self,user,busi,bran,smtpserver,smtpport,menutype,localnet,report2,jdbctype,dbserver,driver,dburl,dbuser,dbpass,smsport,boreport,bouser,bopass,boauthtype,jasperuser,jasperpass" , " ");
        zabInfo zabinfo = new zabInfo();
        if (sa== null)
            System.err.println("System File Missing");

        if (sa!= null){
            zabConf.setUI();
            if (sa[0]!= null)
                zabConf.product 		=	sa[0];
            if (sa[1]!= null)
                zabConf.softname 		=	sa[1];
            if (sa[2]!= null)
                zabConf.licenseto		=	sa[2];
            if (sa[3]!= null)
                zabConf.companyName 	=	sa[3];
            zabConf.modules	=  zabTools.parse(sa[4], ",");
            zabConf.models	=  zabTools.parse(sa[5], ",");
            zabConf.reportURL = zabinfo.get(sa[6]);
            zabConf.reportURLmain = zabinfo.get(sa[6]);
            zabConf.uploadPath			= zabinfo.get(sa[7])+zabConf.sep;
            zabConf.classRoot			= "";
            if (sa[8] != null)
                zabConf.fields =  zabTools.parse(sa[8],  ",") ;
            // Each flag is turned off only by a value starting with "n"; other values leave
            // zabConf's current setting.
            if (sa[9] != null){
                if (sa[9].toLowerCase().startsWith("n"))
                    zabConf.selfSignUp =false;
            }
            if (sa[10] != null){
                if (sa[10].toLowerCase().startsWith("n"))
                    zabConf.newUser =false;
            }
            if (sa[11] != null){
                if (sa[11].toLowerCase().startsWith("n"))
                    zabConf.newBusiness=false;
            }
            if (sa[12] != null){
                if (sa[12].toLowerCase().startsWith("n"))
                    zabConf.wh=false;
            }
            if (sa[13] != null){
                zabConf.smtpServer=sa[13];
            }


            if (sa[14] != null)
                zabConf.smtpPort=sa[14];

            if (sa[15] != null)
                zabConf.menuType = sa[15];
            if (sa[16] != null)
                zabConf.localnet = sa[16];
            if (sa[17] != null)
                zabConf.reportURL2= zabinfo.get(sa[17]);

            if (sa[18] != null)
                zabConf.jdbcType= zabinfo.get(sa[18]);
            if (sa[19] != null)
                zabConf.setDB(zabinfo.get(sa[19]));
            if (sa[20] != null)
                zabConf.jdbcDriver= zabinfo.get(sa[20]);
            if (sa[21] != null)
                zabConf.jdbcURL= zabinfo.get(sa[21]);
            if (sa[22] != null)
                zabConf.jdbcUserId= zabinfo.get(sa[22]);
            if (sa[23] != null)
                zabConf.jdbcPassword= zabinfo.get(sa[23]);
            if (sa[24] != null)
                zabConf.SMSPort=sa[24];
            if (sa[25] != null)
                zabConf.boreportURL = zabinfo.get(sa[25]);
            if (sa[26] != null)
                zabConf.bouser =sa[26];
            if (sa[27] != null)
                zabConf.bopass=zabinfo.get(sa[27]);
            if (sa[28] != null)
                zabConf.boauthtype=sa[28];
            if (sa[29] != null)
                zabConf.jasperuser=sa[29];
            if (sa[30] != null)
                zabConf.jasperpass=zabinfo.get(sa[30]);


        }
        zabConf.fieldsTable =new zabFieldsInfo();
        for (int i=0; i<zabConf.fields.length;i++)
            zabConf.fieldsTable.load(zabConf.fields[i]);
        zabConf.helpTable =new zabHelpTable();
        zabConf.helpTable.load("zab");
        zabConf.messagesTable =new MessagesTable();
        zabConf.messagesTable.load("zab");


    }


    /**
     * update Fields
     * @param s field list
     * @param value value
     * @return
     */
    public boolean update(String s, String value){
        // s has the form table.column(where); the value is bound as a statement parameter while
        // table, column and condition are placed in the text as written, without the zid
        // condition. It returns true only when at least one row changed, and SQL errors go to
        // zabDisplay.handleError.
        boolean result=false;
        String  sql="";
        Argument a = new Argument(s,'(',')');
        Argument b = new Argument(a.command,'.');


        String table= b.command;
        String field= b.arg;
        String where= a.arg;


        sql="update "+table+" set "+field+" = ? where "+where;
        PreparedStatement  stmt = null ;
        try
        {

            stmt = con.prepareStatement( sql ) ;
            stmt.setString( 1, value );
            int ii=stmt.executeUpdate();
            if( ii <= 0 ){
                result = false;
            }
            else{
                result = true;
            }
            stmt.close();
        }/* end try */
        catch( SQLException esql  )
        {
            zabDisplay.handleError(this,sql+"<p>"+esql.getMessage());
        }/* end of catch */
        finally {
            try {
                if ( stmt != null )
                    stmt.close();    // Close the statement
            }  // end of try

            catch(SQLException ex) {}
        }
        return result;


    }

    /**
     * Create Table if not Exist according SQL Statement
     * @param sql SQL Statement
     */

    public void initSQLTable(String sql){
        // Only during system initialisation: the word after the first "from " of the lower-cased
        // statement is taken as the table, so "select * from cacus where x=1" initialises cacus; a
        // statement starting with "from " is skipped.
        if (zabConf.systemInit){
            int index;
            sql=sql.toLowerCase();

            index=sql.indexOf("from ");
            if (index > 0){
                sql=sql.substring(index + 5);
                index=sql.indexOf((char)32);
                if (index > 0)
                    sql=sql.substring(0,index);
                initTable(sql);
            }
        }
    }


    /**
     *  Create Table if not Exist
     * @param table Table Name
     */

    public void initTable(String table){
        // Builds a table definition for the name and calls Create on it, only while
        // zabConf.systemInit is set.
        if (zabConf.systemInit){
            System.err.println("Initializing table: "+table);
            zabTableDef t = new zabTableDef(table,this);
            t.Create(this);
        }
    }

    /**
     * Get Zab Connection Pool
     * @param serv HttpServlet
     * @param thisName Servlet Name
     * @return JDBCpool
     */
    public static JDBCpool GetPool(HttpServlet serv, String thisName){
        // Returns the pool stored in the servlet context under "elrezo.zab.ConnectionPool", or
        // null when the context or attribute is missing or reading it throws, logging which case
        // occurred.
        JDBCpool pool=null;
        ServletContext context = serv.getServletContext();
        if (context != null) {
            try {
                pool = (JDBCpool)context.getAttribute("elrezo.zab.ConnectionPool");
                if (pool==null)
                    System.err.println("Null Pool - abandoning "+thisName+".");
                else
                    System.err.println("ZAB Pool Running");

            } catch (Exception e) {
                System.err.println(e.getMessage()+" - abandoning "+thisName+".");
            }
        } else {
            System.err.println("Null Context - abandoning "+thisName+".");
        }
        return pool;


    }

    /**
     * Filter SQL Statement to suit SQL Sentax
     * @param s
     * @return SQL Statement
     */
    public static String FilterSQL(String s){
        // Only with jdbcMSSQLold set: plain text replacement turns isnull into getnotnull and
        // substring into substr, and turns " like" into " ilike" unless searchcase is set. Matches
        // inside names or quoted text are replaced too.
        if (zabConf.jdbcMSSQLold){
            s=zabTools.replaceString(s,"isnull","getnotnull");
            s=zabTools.replaceString(s,"ISNULL","getnotnull");
            s=zabTools.replaceString(s,"substring","substr");
            s=zabTools.replaceString(s,"SUBSTRING","substr");
            if (!zabConf.searchcase){
                s=zabTools.replaceString(s," like"," ilike");
                s=zabTools.replaceString(s," LIKE"," ILIKE");
            }
        }
        return s;
    }


    /**
     * Print Debugging Statement
     * @param level Debug Level
     * @param s Debugging Statement
     */

    public static void Print(int level, String s){
        // Writes to standard error only when the configured ZABDBstatement level is at least
        // level.
        if (zabConf.ZABDBstatement >= level)
            System.err.println(s);
    }


    /** Print Debugging Message to PrintWriter out
     * @param level Debug Level
     * @param s Message
     */

    public void print(int level, String s){
        // Same level test as Print, but writes to out and does nothing while out is null.
        if (zabConf.ZABDBstatement >= level && out != null)
            out.println(s);
    }


}
