/*
 * Serves every GET and POST by building a per-request zabInfo from the session, the User-Agent
 * header and a pooled JDBC connection, then rendering a page. doPost loads the user's role and
 * direct screen privileges, restores session globals, and forces a login screen when there is no
 * business id. It builds the page from showScreen, an optional menu file and loadParams, then
 * prints it. initId runs only when the request's id passes zabStaticScreen.isBusinessUser, and
 * caches that business's lookups as session attributes; lookupValue and sqlValues run its
 * parameterized queries. The connection is released in a finally before globals go back into the
 * session.
 */
package elrezo.zab;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class zabReportServ extends HttpServlet {
  /**
   * Passed to zabInfo.GetPool and copied into zabinfo.servlet on every request.
   */
  final String thisName="login";   //servlet name
  JDBCpool pool=null;
  /**
   * Instance field, so one value is shared by every request to this servlet; it is cleared
   * whenever a request falls back to the login screens.
   */
  private String logidchk = "";
  public void init(ServletConfig config) 
      throws ServletException 
  {
    super.init(config);
    zabInfo.LoadGlobal();
    pool=zabInfo.GetPool(this,thisName);
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
  {
    // GET requests take exactly the POST path.
    doPost(req, res);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException
  {
	  // The servlet API only applies this encoding if it is set before any parameter is read.
	  req.setCharacterEncoding("UTF-8");  
    String message="";
    String page="";
    res.setCharacterEncoding( "UTF-8" );
    res.setContentType("text/html");
    PrintWriter out = new PrintWriter(res.getOutputStream());
    zabInfo zabinfo= new zabInfo();
    HttpSession ses=req.getSession(true);
    zabinfo.servlet=thisName;
    zabinfo.out=out;
    zabinfo.ses=ses;
    
    String dt=req.getHeader("User-Agent");
    zabinfo.userAgent=dt;
    if(dt==null) dt="";
    // Checks use indexOf greater than zero, so a match at position 0 is ignored, and later checks
    // overwrite earlier ones: "Mozilla/5.0 (Linux; Android 10)" first sets Ubuntu, then Android
    // wins.
    if(dt.indexOf("Win")>0) {
    	zabinfo.globals.put("os", "Windows");
    	zabinfo.os=zabInfo.osWIN;
    }
    if(dt.indexOf("Ubuntu")>0||dt.indexOf("Linux")>0) {
    	zabinfo.globals.put("os", "Ubuntu");
    	zabinfo.os=zabInfo.osLinux;
    }
    if(dt.indexOf("Android")>0) {
    	zabinfo.globals.put("os", "Android");
    	zabinfo.os=zabInfo.osAndroid;
    }
    if(dt.indexOf("MSIE")>0) zabinfo.globals.put("browser", "MSIE");
    if(dt.indexOf("Firefox")>0) zabinfo.globals.put("browser", "FIREFOX");
    Connection con;
    // If no connection is available the error is displayed and the method returns before the
    // session is touched.
    try{
      con=pool.getConnection();
    } catch (Exception exx) {
      message+="<br>"+exx.getMessage();
      zabDisplay.handleError(zabinfo,message);
      return;
    }
    zabinfo.con=con;
    try {
    String id=req.getParameter("id");
    // A request id is used only when isBusinessUser accepts it; it is normalized through
    // zabTools.getInt and initId refreshes the session, otherwise the id cached by an earlier
    // initId is used.
    if(id!=null&&!id.equals("null")&&!id.equals("")&&zabStaticScreen.isBusinessUser(zabinfo, id)) {
      id=""+zabTools.getInt(id);
      initId(id, zabinfo);    	
    } else {
      id=(String)zabinfo.ses.getAttribute("id");
    }
    zabinfo.privilege.clear();
    PreparedStatement stmt=null;
    String zscreen="";
    String scroption ="";
    String sql="";
    ResultSet rs =null;
    // role based privileges of the current user
    sql="select zscreen,xfields,xoption,xtype from xroleprivilege where zid=? and xrole in(select xrole from xusers where zid=? and zemail=?)";
    try {
      stmt=zabinfo.con.prepareStatement(sql);
      stmt.setString(1,id);
      stmt.setString(2,id);
      stmt.setString(3,(String)zabinfo.ses.getAttribute("email"));
      rs=stmt.executeQuery();
      while (rs.next()) {
        zscreen = rs.getString("zscreen") + "-" + rs.getString("xfields");
        zscreen=zscreen.toLowerCase();
        scroption=rs.getString("xoption");
        zabinfo.privilegerole.put(zscreen,scroption);
      }
    } catch(SQLException ex) {
    } finally {
         try{
           if (stmt != null)
             stmt.close();
           if (rs != null)
             rs.close();
         } catch (SQLException e){
         }
    }
    // privileges granted to the user directly
    sql="select zscreen,xfields,xoption,xtype from xprivilege where zid=? and zemail=?";
    try {
        stmt=zabinfo.con.prepareStatement(sql);
        stmt.setString(1,id);
        stmt.setString(2,(String)zabinfo.ses.getAttribute("email"));
        rs=stmt.executeQuery();
        while (rs.next()) {
          zscreen = rs.getString("zscreen") + "-" + rs.getString("xfields");
          zscreen=zscreen.toLowerCase();
          scroption=rs.getString("xoption");
          zabinfo.privilege.put(zscreen,scroption);
        }
      } catch(SQLException ex) {
      } finally {
           try{
             if (stmt != null)
               stmt.close();
             if (rs != null)
               rs.close();
           } catch (SQLException e){
           }
      }
    if(zabinfo.os==zabInfo.osPALM) zabinfo.globals.put("id", id);
    zabinfo.req=req;
    zabinfo.res=res;
    // A globals table already in the session replaces the one filled above, so os and browser
    // entries from the User-Agent persist only from a session's first request.
    Hashtable x=(Hashtable)zabinfo.ses.getAttribute("globals");
    String[] xc=(String[])zabinfo.ses.getAttribute("customPath");
    if (x!=null) zabinfo.globals=x;
    if (xc!=null) zabinfo.customPath=xc;
    zabinfo.saveRequest( req );

    // without a business id only the login related screens are allowed
    if(zabinfo.ses.isNew()||id==null||id.equals("null")||id.equals("")) {
      logidchk = "";
      zabinfo.setParameter("menu", "main");
      String screen = zabinfo.getParameter("screen");
      if (screen == null) {
        zabinfo.setParameter("screen", "*login");
      } else {
        if(screen.equals("*select")||screen.equals("*newuser")||screen.equals("*newbusiness"));
        else zabinfo.setParameter("screen", "*login");
      }
    }

    String command=zabinfo.getParameter("command");
    String osearch=zabinfo.getParameter("searchbutton");
    // A non-empty searchbutton value replaces command and is written back so later getParameter
    // calls see it.
    if(osearch!=null&&osearch.length()>0) {
      command=osearch;
      zabinfo.setParameter("command",command);
    }
    String select=zabinfo.getParameter("select");
    String screen=zabinfo.getParameter("screen");
    zabinfo.getParameter("report");
    try {
      // If one decode throws, the values after it stay undecoded.
      if (screen != null) screen = URLDecoder.decode(screen);
      if (command != null) command = URLDecoder.decode(command);
      if (select != null) select = URLDecoder.decode(select);
    } catch (Exception ex) {
    }
    // Switching screens drops the previous selection: stored "*login" and requested "*select" give
    // select "".
    if (screen == null){}
    else if (!screen.equals(zabinfo.globals.get("screen")))
      select = "";
    if (screen!=null) zabinfo.globals.put("screen", screen);   //current screen if any
    if (command!=null) zabinfo.globals.put("command", command);
    if (select!=null) zabinfo.globals.put("select", select);

  if(screen!=null){
       page += this.showScreen(zabinfo);
       // showScreen may change the stored screen; a null stored value becomes the string "null",
       // which the check below treats as no screen.
       screen=zabinfo.globals.get("screen")+"";
  }

   // Falls back to "homescreen", then appends "menu" plus the stored menu name plus ".htm" (e.g.
   // menumain.htm; a missing menu gives menunull.htm), or menumain.htm when that file reads as
   // null; Android skips the menu.
   if(screen == null || screen.equals("")||screen.equals("null") ) {
       String menu=zabinfo.globals.get("menu")+"";
       screen="homescreen";
       zabinfo.globals.put("screen",screen);
       page += this.showScreen(zabinfo);
       // append the menu page, falling back to the main menu
       if(zabinfo.os!=zabInfo.osAndroid) {
           ParseFile ps=new ParseFile(zabConf.resourcePath+"menu"+menu+".htm",0);
           String menux=ps.readAll();
           ps.close();
           if(menux!=null) {
             page+=menux;
           } else {
                ParseFile ps2 = new ParseFile(zabConf.resourcePath+"menumain.htm", 0);
                String menux2 = ps2.readAll();
                ps2.close();
                if (menux2 != null) page += menux2;
           }
       }
    }
    
    String models=zabinfo.getParameter("models");
    // Any models parameter, even empty, appends loadParams output.
    if(models!=null) {
      page+=loadParams(zabinfo);
    }
    
    zabDisplay.print(zabinfo, page, message);
    } finally {
    // The connection goes back to the pool even if rendering throws.
    pool.releaseConnection(con);
    }
    zabinfo.ses.setAttribute("globals",zabinfo.globals);
    if(zabinfo.customPath!=null) zabinfo.ses.setAttribute("customPath",zabinfo.customPath);  
    String screen=zabinfo.globals.get("screen")+"";
    // Invalidation comes after the globals were stored, so they are discarded with the session.
    if (screen.equals("*logout")) zabinfo.ses.invalidate();
  }

  /**
   * Stores id and derived attributes in the session; null lookups become "", except org, where a
   * missing row yields the string "null". If a list query fails, modules or models keeps its
   * earlier session value, while an empty result stores "".
   */
  public void initId(String id, zabInfo zabinfo) {
	    zabinfo.ses.setAttribute("id", id);
	    String email = zabinfo.ses.getAttribute("email") + "";
	    String wh = lookupValue(zabinfo.con, "select xwh from xusers where zid=? and zemail=?", id, email);
	    if(wh==null) wh="";
	    zabinfo.ses.setAttribute("wh", wh);
	    // The division is the xwh of the Branch code equal to the user's warehouse, so an empty wh
	    // finds only a Branch row with an empty code.
	    String div = lookupValue(zabinfo.con, "select xwh from xcodes where zid=? and xtype='Branch' and xcode=?", id, wh);
	    if(div==null) div="";
	    zabinfo.ses.setAttribute("div", div);
	    String org = lookupValue(zabinfo.con, "select zorg from zbusiness where zid=?", id)+"";
	    String custom = lookupValue(zabinfo.con, "select xcustom from zbusiness where zid=?", id);
	    zabinfo.ses.setAttribute("org", org);
	    String homescreen=lookupValue(zabinfo.con, "select zscreen from xusers where zid=? and zemail=? and zactive='1'", id, email);
	    if(homescreen==null) homescreen="";
	    zabinfo.ses.setAttribute("homescreen", homescreen);       
	    if(custom==null) custom="";
	    // A business's xcustom value such as "a,b" is split on commas into the customPath array.
	    String[] customPath=zabTools.parse(custom,",");
	    if(customPath!=null) zabinfo.ses.setAttribute("customPath", customPath);
	    String timage=lookupValue(zabinfo.con, "select xtimage from zbusiness where zid=?", id);
	    String bimage=lookupValue(zabinfo.con, "select xbimage from zbusiness where zid=?", id);
	    if(timage==null) timage="";
	    zabinfo.ses.setAttribute("timage", timage);
	    if(bimage==null) bimage="";
	    zabinfo.ses.setAttribute("bimage", bimage);
	    // active modules as a comma separated list
	    String sql="select xname from xlocals where zid=? and xtypelocal='Module' and zactive='1'";
	    String[] dt=sqlValues(zabinfo.con, sql, id);
	    if(dt!=null) {
	    	String modules="";
	    	for(int i=0;i<dt.length;i++) {
	    		if(i>0) modules+=",";
	    		modules+=dt[i];
	    	}
		    zabinfo.ses.setAttribute("modules", modules);
	    }
	    // active models as a comma separated list
	    sql="select xname from xlocals where zid=? and xtypelocal='Model' and zactive='1'";
	    dt=sqlValues(zabinfo.con, sql, id);
	    if(dt!=null) {	    
	    	String models="";
	    	for(int i=0;i<dt.length;i++) {
	    		if(i>0) models+=",";
	    		models+=dt[i];
	    	}
		    zabinfo.ses.setAttribute("models", models);
	    }	    
  }

  /**
   * Returns the first column of the first row, or null when the query fails or finds no rows.
   */
  private String lookupValue(Connection con, String sql, String... params) {
    String[] values = sqlValues(con, sql, params);
    if (values == null || values.length == 0) return null;
    return values[0];
  }

  /**
   * Binds each param as a string to placeholders 1..n in order and returns column 1 of every row;
   * null signals an SQLException, distinct from an empty array for no rows.
   */
  private String[] sqlValues(Connection con, String sql, String... params) {
    PreparedStatement ps = null;
    ResultSet r = null;
    try {
      ps = con.prepareStatement(sql);
      for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
      r = ps.executeQuery();
      List<String> values = new ArrayList<String>();
      while (r.next()) values.add(r.getString(1));
      return values.toArray(new String[values.size()]);
    } catch (SQLException ex) {
      return null;
    } finally {
      try {
        if (r != null) r.close();
        if (ps != null) ps.close();
      } catch (SQLException e) {
      }
    }
  }

public String showScreen(zabInfo zabinfo) {
   String page="";
   String screen="";
   zabScreenObject x=null;
  screen=(String)zabinfo.globals.get("screen");
  // Only screens starting with "*" produce content; any other name, including "homescreen", yields
  // an empty string.
  if(screen.startsWith("*")) {
     page=zabStaticScreen.specialPage(zabinfo);
  }
return page;
}   
  
  // a model prefixed with '-' is unloaded, otherwise loaded
  public String loadParams(zabInfo zabinfo) {
    String models=zabinfo.getParameter("models");
    String id = (String)zabinfo.ses.getAttribute("id");
  	String[] x=zabTools.parse(models,",");
  	zabFetchParam m=null;
   	String s="<p>";
  	// For "a,-b" the output is "<p>", then "<p>" plus a's loadData result, then "<p>" plus b's
  	// unloadData result; each entry gets its own zabFetchParam.
  	for(int i=0;i<x.length;i++) {
  		if(x[i].charAt(0)=='-') {
  	  	  	m=new zabFetchParam(x[i].substring(1),zabinfo);
  	  	  	s+="<p>"+m.unloadData(zabinfo.con, id, zabinfo);
  		} else {
	  	  	m=new zabFetchParam(x[i],zabinfo);
	  	  	s+="<p>"+m.loadData(zabinfo.con, id, zabinfo);
  		}
  	}
	return s;
  }
  
  private void jbInit() throws Exception {
  }

}
