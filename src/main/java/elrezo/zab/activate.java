/*
 * Serves an activation page through a servlet. The servlet container calls init once to load
 * global settings and obtain the shared connection pool, and GET requests are handled by doPost.
 * For each request, doPost builds a fresh zabInfo and borrows a connection. It then calls initId
 * to load business settings for a fixed id into the session and restores the session's saved
 * globals and customPath. Next it records the screen, command and selection, renders the form that
 * getScreen defines line by line, and returns the connection. Finally it writes the globals back
 * to the session for the next request.
 */
package elrezo.zab;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Connection;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class activate extends HttpServlet
{
  public activate() { 
    try
    { jbInit(); }
       catch(Exception e) {  
         e.printStackTrace(); 
       }
  }

  final String thisName = "activate"; 
  /**
   * Shared by every request this servlet instance handles; it is null until init runs, so doPost
   * depends on init having been called first.
   */
  JDBCpool pool = null;
  
  public void init(ServletConfig conf) throws ServletException 
  { 
    super.init(conf);
    // Global settings are loaded before the pool is requested, in case obtaining the pool depends
    // on them.
    zabInfo.LoadGlobal();
    pool = zabInfo.GetPool(this,"activate");
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  { 
   doPost(req, res); 
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res )throws ServletException, IOException 
  {
    String s =  "";
    res.setContentType( "text/html" );
    // The writer is handed to zabInfo below, and zabDisplay.print writes the page through it.
    PrintWriter out = new PrintWriter(res.getOutputStream());

    zabInfo zabinfo = new zabInfo();
    HttpSession ses = req.getSession(true);
    zabinfo.servlet = "activate";
    zabinfo.out=out;
    zabinfo.ses = ses;
    String sss = req.getHeader("User-Agent");
    if (sss != null && sss.indexOf("Win") > 0){ zabinfo.globals.put("os","Windows"); zabinfo.os=0;}
    if (sss != null && sss.indexOf("MSIE") > 0) zabinfo.globals.put("browser","MSIE");

    Connection con;
    try{
    con = pool.getConnection(); }
    catch (Exception e) {
      // If no connection can be obtained, the request ends without output and the session globals
      // are left unchanged.
      return;
    }
    zabinfo.con =  con;
    try {

    String id = "100010";
    initId(id,zabinfo);
    // These entries, like the os and browser entries above, go into the fresh globals table, which
    // is replaced at the next steps whenever the session already holds a saved one, so they
    // persist only on a session's first request.
    if(zabinfo.os==2) zabinfo.globals.put("id",id);

    zabinfo.req = req;
    zabinfo.res = res;

    Hashtable h = (Hashtable)zabinfo.ses.getAttribute("globals");
    String cp[] = (String[])zabinfo.ses.getAttribute("customPath");
    if(h!=null) zabinfo.globals = h;
    if(cp!=null) zabinfo.customPath = cp;

    zabinfo.saveRequest(req);
    zabinfo.setParameter("menu","act");
    String screen = "activate"; String report="";

    zabinfo.setParameter("screen",screen);
    String command = zabinfo.getParameter("command");
    String searchbutton = zabinfo.getParameter("searchbutton");
    // A non-empty search button value overrides the command parameter and is written back, so
    // later readers of command see the button's value.
    if(searchbutton!=null&&searchbutton.length()>0){
      command=searchbutton;
      zabinfo.setParameter("command",command);
    }
    String select = zabinfo.getParameter("select");

    try{
    // Decoding uses the platform default charset. If one decode throws, the values already decoded
    // keep their decoded form and the rest stay as received.
    if(screen!=null) screen = URLDecoder.decode(screen);
    if(command!=null) command = URLDecoder.decode(command);
    if(select!=null)  select = URLDecoder.decode(select);

    }catch(Exception e){
    }

    // Because screen is always "activate" here, the selection is cleared only when the stored
    // globals hold no screen or a different one, for example on a session's first visit to this
    // page.
    if(screen==null||!screen.equals(zabinfo.globals.get("screen"))) select = "";
    if(screen!=null) zabinfo.globals.put("screen",screen);
    if(command!=null) zabinfo.globals.put("command",command);
    if(select!=null) zabinfo.globals.put("select",select);

    if(screen!=null){
    s+= showScreen(zabinfo);
    screen = ""+zabinfo.globals.get("screen");
    }

    String message = "";

    zabDisplay.print(zabinfo, s, message);

    // The connection is returned to the pool also when the page fails. The globals are saved after
    // the page is printed, so they are available on the next request.
    } finally {
    pool.releaseConnection(con);
    }
    // This line runs after the finally block, so an exception thrown while building or printing
    // the page skips saving the globals, although the connection is still released.
    zabinfo.ses.setAttribute("globals",zabinfo.globals);
  }

  /**
   * Caches per-business settings in the session under the keys id, org, customPath, timage,
   * bimage, modules and models, for use by later page rendering.
   */
  public void initId(String id, zabInfo zabinfo)
  {
    zabinfo.ses.setAttribute("id",id);
    // Prefixing with "" turns whatever the lookup returns into a String, so a null result becomes
    // the text "null".
    String org = ""+zabinfo.getLookupValue("zbusiness.zorg(zid='"+id+"')");
    String custom = ""+zabinfo.getLookupValue("zbusiness.xcustom(zid='"+id+"')");
    zabinfo.ses.setAttribute("org",org);
    if(custom==null) custom="";
    // The custom setting is a comma-separated list; its parts become the customPath array that
    // doPost restores into zabInfo.
    String[] cp = zabTools.parse(custom,",");
    if(cp!=null) zabinfo.ses.setAttribute("customPath",cp);
    String timage = ""+zabinfo.getLookupValue("zbusiness.xtimage(zid='"+id+"')");
    String bimage = ""+zabinfo.getLookupValue("zbusiness.xbimage(zid='"+id+"')");
    if(timage==null) timage="";
    zabinfo.ses.setAttribute("timage",timage);
    if(bimage==null) bimage="";
    zabinfo.ses.setAttribute("bimage",bimage);

    // Active Module names for the id are joined with commas, so a result of {"a","b"} is stored as
    // "a,b". If the query returns null, any earlier session value stays in place.
    String sql = "select xname from xlocals where zid='"+id+"' and xtypelocal='Module' and zactive='1'";
    String[] values = zabinfo.getSqlValues(sql);
    if(values!=null){
      String x = "";
      for(int xi=0; xi<values.length; xi++) {
        if(xi>0) x+=",";
        x+=values[xi];
      }
      zabinfo.ses.setAttribute("modules",x);
    }
    // The same joining is done for active Model names, stored under "models".
    sql = "select xname from xlocals where zid='"+id+"' and xtypelocal='Model' and zactive='1'";
    values = zabinfo.getSqlValues(sql);
    if(values!=null){
      String x = "";
      for(int xi=0; xi<values.length; xi++) {
        if(xi>0) x+=",";
        x+=values[xi];
      }
      zabinfo.ses.setAttribute("models",x);
    }
   
  }

  public String showScreen(zabInfo zabinfo)
  {
    String x = "";
    String screen = "activate";
    zabScreenObject p=null;
    x = getScreen(zabinfo);
    
    
    return x;
  }
  
  public String getScreen(zabInfo zabinfo)
  {
    // The array size must equal the number of definition lines, 103 numbered 0 to 102. Empty
    // strings are blank lines that keep the indexes aligned.
    String lines[] = new String[103];
    lines[0] = "screen activate";
    lines[1] = "sections form one,jscript myscript";
    lines[2] = "form one";
    lines[3] = "caption \"Activate\"";
    lines[4] = "return \"activate\"";
    lines[5] = "pstyle 3";
    lines[6] = "layout 1";
    lines[7] = "objects Clear,Activate,Resend Key,xcus,xpassword,xactnum width(25),xorg width(50),xemail,xphone ";
    lines[8] = "field xcus";
    lines[9] = "pick ";
    lines[10] = "width 20";
    lines[11] = "end field";
    // The before event on the Activate button rejects an empty activation number or email.
    // Otherwise it runs zabKeyGenerator's activate with the listed field values.
    lines[12] = "field Activate";
    lines[13] = "event before";
    lines[14] = "if xactnum .eq. \"\"";
    lines[15] = "error \"Please Provide The Activation Number\"";
    lines[16] = "else if xemail .eq. \"\"";
    lines[17] = "error \"Please Provide A Valid Email Address\"";
    lines[18] = "else";
    lines[19] = "class zabKeyGenerator(activate{xactnum,xcus,xorg,xemail,xphone,xpassword})";
    lines[20] = "end if";
    lines[21] = "end event";
    lines[22] = "end field"; 
    // Resend runs zabKeyGenerator's resend with only the number, customer and password, and does
    // no checks first.
    lines[23] = "field Resend"; 
    lines[24] = "event before";
    lines[25] = ""; 
    lines[26] = "";
    lines[27] = ""; 
    lines[28] = "";
    lines[29] = "";
    lines[30] = "class zabKeyGenerator(resend{xactnum,xcus,xpassword})";
    lines[31] = "";
    lines[32] = "end event";
    lines[33] = "end field"; 
    lines[34] = "field xemail"; 
    lines[35] = "embed onblur=\"checkemail(this)\""; 
    lines[36] = "end field"; 
    lines[37] = "";
    lines[38] = "";
    lines[39] = "";
    lines[40] = "field xcus";
    lines[41] = "embed onblur=\"hidefield(this)\"";
    lines[42] = "end field";
    lines[43] = "embed onsubmit=\"submitit(this)\"";
    lines[44] = "end form";
    lines[45] = "end screen";
    lines[46] = "jscript myscript";
    lines[47] = "<script language=javascript type=\"text/javascript\">";
    lines[48] = "function validEmail(email){";
    lines[49] = "invalidChars = \" /:,;\"";
    lines[50] = "if (email == \"\"){";
    lines[51] = "return false";
    lines[52] = "}";
    lines[53] = "for (i=0; i<invalidChars.length;i++){";
    lines[54] = "badChar = invalidChars.charAt(i)";
    lines[55] = "if (email.indexOf(badChar,0)>-1){";
    lines[56] = "return false";
    lines[57] = "}";
    lines[58] = "}";
    // The search starts at index 1, so an '@' in the first position is not counted and the address
    // is rejected.
    lines[59] = "atPos = email.indexOf(\"@\",1)";
    lines[60] = "if (atPos == -1){";
    lines[61] = "return false";
    lines[62] = "}";
    lines[63] = "if (email.indexOf(\"@\",atPos+1) > -1){";
    lines[64] = "return false";
    lines[65] = "}";
    lines[66] = "periodPos = email.indexOf(\".\",atPos)";
    lines[67] = "if (periodPos == -1){";
    lines[68] = "return false";
    lines[69] = "}";
    lines[70] = "if (periodPos+3 > email.length){";
    lines[71] = "return false";
    lines[72] = "}";
    lines[73] = "return true";
    lines[74] = "}";
    lines[75] = "function checkemail(login){";
    lines[76] = "if (!validEmail(login.value)){";
    lines[77] = "alert(\"Invalid email address\")";
    lines[78] = "login.focus()";
    lines[79] = "login.select()";
    lines[80] = "return false";
    lines[81] = "}";
    lines[82] = "return true";
    lines[83] = "}";
    // Entering a customer value disables and clears email, organisation and phone. Clearing the
    // customer value enables them again.
    lines[84] = "function hidefield(cus){";
    lines[85] = "if (cus.value!=''){";
    lines[86] = "document.one.xemail.disabled=true";
    lines[87] = "document.one.xemail.value=\"\"";
    lines[88] = "document.one.xorg.disabled=true";
    lines[89] = "document.one.xorg.value=\"\"";
    lines[90] = "document.one.xphone.disabled=true";
    lines[91] = "document.one.xphone.value=\"\"";
    lines[92] = "}else{";
    lines[93] = "document.one.xemail.disabled=false";
    lines[94] = "document.one.xorg.disabled=false";
    lines[95] = "document.one.xphone.disabled=false";
    lines[96] = "}";
    lines[97] = "return false";
    lines[98] = "}";
    lines[99] = "";
    lines[100] = "";
    lines[101] = "</script>";
    lines[102] = "end jscript";
        
    // The screen object parses the definition lines, and zabDisplay.page turns the parsed object
    // into the HTML string that showScreen returns.
    zabScreenObject p = new zabScreenObject(); 
    p.load(lines,zabinfo);
    return zabDisplay.page(zabinfo,p);
  }

  /**
   * Builds the same validEmail function as the jscript section, with statement semicolons and CRLF
   * line ends, but without checkemail or hidefield.
   */
  public static String loginScript()
  {
    String s = "\r\n";
    s += "<script language=javascript type=\"text/javascript\">\r\n;";
    s += "function validEmail(email){\r\n";
    s += "        invalidChars = \" /:,;\";\r\n";
    s += "        if (email == \"\"){\r\n";
    s += "          return false;\r\n";
    s += "        }\r\n";
    s += "        for (i=0; i<invalidChars.length;i++){\r\n";
    s += "          badChar = invalidChars.charAt(i);\r\n";
    s += "          if (email.indexOf(badChar,0)>-1){\r\n";
    s += "            return false;\r\n";
    s += "          }\r\n";
    s += "        }\r\n";
    s += "        atPos = email.indexOf(\"@\",1);\r\n";
    s += "        if (atPos == -1){\r\n";
    s += "          return false;\r\n";
    s += "        }\r\n";
    s += "        if (email.indexOf(\"@\",atPos+1) > -1){\r\n";
    s += "          return false;\r\n";
    s += "        }\r\n";
    s += "        periodPos = email.indexOf(\".\",atPos);\r\n";
    s += "        if (periodPos == -1){\r\n";
    s += "          return false;\r\n";
    s += "        }\r\n";
    s += "        if (periodPos+3 > email.length){\r\n";
    s += "          return false;\r\n";
    s += "        }\r\n";
    s += "        return true;\r\n";
    s += "      }\r\n";
    s += "</script>\r\n";

    return s;
  }

  /**
   * Returns an empty string whatever the arguments.
   */
  public String setScreen(zabInfo zabinfo, String name)
  {
    String x = "";

    return x;
  }

  /**
   * Loads or unloads data for each comma-separated model in the models parameter, using the
   * session's id and the request's connection. Each result is appended to the HTML after its own
   * paragraph tag.
   */
  public String loadParams(zabInfo zabinfo)
  {
    String models = zabinfo.getParameter("models");
    String id = (String)zabinfo.ses.getAttribute("id");
    String model[] = zabTools.parse(models,",");
    zabFetchParam m=null;
    String s = "<p>";
    for(int i=0; i<model.length; i++){
      // a leading '-' marks a model to unload instead of load
      if(model[i].charAt(0)=='-') {
        m = new zabFetchParam(model[i].substring(1),zabinfo);
        s+="<p>"+m.unloadData(zabinfo.con,id,zabinfo);
      }
      else {
        m = new zabFetchParam(model[i],zabinfo);
        s+="<p>"+m.loadData(zabinfo.con,id,zabinfo);
      }
    }
    return s;
  }

  private void jbInit() throws Exception {
  }
 }
