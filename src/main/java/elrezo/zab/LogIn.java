/*
 * Serves the log-in and screen-dispatch page for every GET and POST. doPost works out the
 * browser's platform, gets a pooled connection, settles the business id, and loads the user's
 * screen privileges. It then rebuilds the session's globals and decides which screen to show,
 * forcing log-in or activation on a new session. It renders the page through showScreen and checks
 * menu permissions before printing. initId copies per-business settings into session attributes,
 * and loadParams loads or unloads each requested model. The session globals are written back only
 * after printing, and a *logout screen invalidates the session after that save.
 */
package elrezo.zab;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogIn extends HttpServlet
{
	public LogIn()
	{
	  try { jbInit(); } catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Key passed to zabInfo.GetPool and stored as zabinfo.servlet.
	 */
	final String thisName = "login";
	JDBCpool pool = null;

	/**
	 * Instance field, so its value carries over between requests served by the same servlet
	 * instance; blank means the next accepted id also writes the log-in trail, and it is reset to
	 * blank on a new session or missing id.
	 */
	private String logidchk = "";

	  public void init(ServletConfig config) throws ServletException
	  {
	    super.init(config);
		// load global code
		zabInfo.LoadGlobal();
	    // The pool must exist before any request, because doPost takes its connection from it.
	    pool = zabInfo.GetPool(this,thisName);
	  }
	  public void doGet(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException,IOException
	  {
	    doPost(req,res);
	  }
	  public void doPost(HttpServletRequest req, HttpServletResponse res)
	    throws ServletException,IOException
	  {
		// read request data as UTF-8
		req.setCharacterEncoding("UTF-8");
		String message = "";
	    // When licStatus is above 1, the licensee message goes in front of the page and of any
	    // connection error.
	    if ( zabConf.licensee.licStatus > 1 )
	    {
	    	message = "<span class=info align=center>" + zabConf.licensee.getMessage() + "</span>";
	    }
	    int i,j,k;
	    String s="",sss;
	    Statement stmt=null;
	    ResultSet rs = null;
	    res.setCharacterEncoding("UTF-8");
	    res.setContentType("text/html");
	    PrintWriter out = new PrintWriter(res.getOutputStream());
	    zabInfo zabinfo = new zabInfo();
	    HttpSession ses = req.getSession(true);
	    zabinfo.servlet = thisName;
	    zabinfo.out = out;
	    zabinfo.ses = ses;
	    sss = req.getHeader("User-Agent");
	    if ( sss == null ) sss = "";
	    zabinfo.userAgent = sss;
	    // The checks run in order and later matches overwrite earlier ones, so an Android agent,
	    // which also contains "Linux", ends up as Android.
	    if ( sss.indexOf("Win") > 0 )
	    {
	    	zabinfo.globals.put("os","Windows");
	    	zabinfo.os = zabInfo.osWIN;
	    }
	    if ( (sss.indexOf("Ubuntu") > 0) || (sss.indexOf("Linux") > 0) )
	    {
	    	zabinfo.globals.put("os","Ubuntu");
	    	zabinfo.os = zabInfo.osLinux;
	    }
	    if ( sss.indexOf("Android") > 0 )
	    {
	    	zabinfo.globals.put("os","Android");
	    	zabinfo.os = zabInfo.osAndroid;
	    }
	    if ( sss.indexOf("MSIE") > 0 )
	    	zabinfo.globals.put("browser","MSIE");
	    if ( sss.indexOf("Firefox") > 0 )
	    	zabinfo.globals.put("browser","FIREFOX");
		Connection con=null;

		// If no connection can be had, an error page is shown and the request ends before any
		// session or privilege work.
		try { con = pool.getConnection(); }
		catch ( Exception e) {
	    	zabDisplay.handleError(zabinfo, message + "<br>" + e.getMessage() );
	    	return;
		}
		zabinfo.con = con;

		// user's id
		String id = req.getParameter("id") + "";
		// Appending "" makes an absent parameter the text "null", never null. When it is empty or
		// not accepted by isBusinessUser, the id already in the session is used, which may itself
		// be null.
		if ( (id == null) || id.equals("null") || id.equals("") || !zabStaticScreen.isBusinessUser(zabinfo, id) )
	    	id = (String)zabinfo.ses.getAttribute("id");
		else {
	    		// A business id is normalised through getInt before it goes into the session and
	    		// trail.
	    		id = "" + zabTools.getInt(id);
	    		initId(id,zabinfo);
	    		// The trail update ties this session's row to the chosen id; SQL errors are
	    		// ignored and the flag is set either way.
	    		if ( logidchk.equals("") )
	    		{
	    			//-- add into ZLOGINTRAIL Zid
	    			String sql = "update zlogintrail set zid=?"
	    			+ " where zsessionid=?";
	    			PreparedStatement ups = null;
	    			try {
	    				ups = zabinfo.con.prepareStatement( sql );
	    				ups.setString(1, id);
	    				ups.setString(2, zabinfo.ses.getId());
	    				ups.executeUpdate();
	    			} catch (SQLException sqle) {
	    			} finally {
	    				try {
	    					if (ups != null)
	    						ups.close();
	    				}
	    				catch (SQLException ignore) { }
	    			}
	    			logidchk = "1";
	    		}
		}

		// load roleprivilege if any exists
		zabinfo.privilege.clear();
		stmt = null;
		String zscreen;
		String scroption;
		String sql;

		zscreen = "";
		scroption = "";
		sql = "";
		sql = "select zscreen,xfields,xoption,xtype"
	      		 + " from xroleprivilege"
				 + " where zid=? and xrole in"
				 + "(select xrole from xusers where zid=?"
				 +" and zemail=?)";
		// A missing email attribute becomes the text "null" here, which then matches no row.
		String loginEmail = (String)zabinfo.ses.getAttribute("email") + "";
		try {
		    PreparedStatement ps = zabinfo.con.prepareStatement (sql);
		    stmt = ps;
		    ps.setString(1, id + "");
		    ps.setString(2, id + "");
		    ps.setString(3, loginEmail);
		    rs = ps.executeQuery ();
		    while ( rs.next() )
		    {
		    	// Privilege keys are screen and field joined by "-" in lower case, so Orders and
		    	// Qty give "orders-qty", mapped to xoption.
		    	zscreen = rs.getString("zscreen") + "-" + rs.getString("xfields");
		    	zscreen = zscreen.toLowerCase();
		    	scroption = rs.getString("xoption");
		        zabinfo.privilegerole.put(zscreen, scroption);
		    }
		} catch (SQLException sqle) {
		} finally {
		      try {
		        if (stmt != null)
		        	stmt.close ();
		        if (rs != null)
		        	rs.close ();
		      }
		      catch (SQLException ignore) { }
		}// endrolepriviledgecode

		// load priviledge if any exists
		sql = "select zscreen,xfields,xoption,xtype"
	      		 + " from xprivilege"
				 + " where zid=?"
				 +" and zemail=?";
		try {
		    PreparedStatement ps = zabinfo.con.prepareStatement (sql);
		    stmt = ps;
		    ps.setString(1, id + "");
		    ps.setString(2, loginEmail);
		    rs = ps.executeQuery ();
		    while ( rs.next() )
		    {
		    	zscreen = rs.getString("zscreen") + "-" + rs.getString("xfields");
		    	zscreen = zscreen.toLowerCase();
		    	scroption = rs.getString("xoption");
		        zabinfo.privilege.put(zscreen, scroption);
		    }
		} catch (SQLException sqle) {
		} finally {
		      try {
		        if (stmt != null)
		        	stmt.close ();
		        if (rs != null)
		        	rs.close ();
		      }
		      catch (SQLException ignore) { }
		}
		//endpriviledgecode

		if ( zabinfo.os == zabInfo.osPALM )
		{
			zabinfo.globals.put("id",id);
		}
		zabinfo.req = req;
		zabinfo.res = res;
		// Globals and custom path saved by an earlier request replace this request's fresh values,
		// so the os and browser set above are kept only on a new session.
		Hashtable h = (Hashtable)zabinfo.ses.getAttribute("globals");
		String[] cp = (String[])zabinfo.ses.getAttribute("customPath");
		if ( h != null )
			zabinfo.globals = h;
		if( cp != null )
			zabinfo.customPath = cp;

		zabinfo.saveRequest(req);
		// On a new session or without an id, the menu is forced to main. Unless all three
		// MiscUtils values match one of their accepted literals (compareTo returns 0), the screen
		// becomes *sendForActivation. Otherwise it becomes *login, except for *select, *newuser
		// and *newbusiness.
		if ( zabinfo.ses.isNew() || (id==null) || id.equals("null") || id.equals("") )
		{
			logidchk = "";
			zabinfo.setParameter("menu","main");
			String screen = zabinfo.getParameter("screen");
			// activation
			i = "PGXQE018J990FS".compareTo(MiscUtils.getWhereAmI());
			if ( i != 0 )
				i = "2102-6614-4752-9683-2990-7712-36".compareTo(MiscUtils.getWhereAmI());
			j = "BFEBFBFF000806EA".compareTo(MiscUtils.getWhereAmIProcessed());
			if ( j != 0 )
				j = "0000000000000000  0000000000000000  0000000000000000  0000000000000000".compareTo(MiscUtils.getWhereAmIProcessed());
			k = "5CD7416R2M".compareTo(MiscUtils.getWhereAreUs());
			if ( k != 0 )
				k = "2102-6614-4752-9683-2990-7712-36".compareTo(MiscUtils.getWhereAreUs());
			if ( i != 0 )
				zabinfo.setParameter("screen","*sendForActivation");
			else
			if ( j != 0 )
				zabinfo.setParameter("screen","*sendForActivation");
			else
			if ( k != 0 )
				zabinfo.setParameter("screen","*sendForActivation");
			else
			if ( screen == null )
				zabinfo.setParameter("screen","*login");
			else if ( !(screen.equals("*select") || screen.equals("*newuser") || screen.equals("*newbusiness") ))
				zabinfo.setParameter("screen","*login");
		}
		String command = zabinfo.getParameter("command");
		String searchbutton = zabinfo.getParameter("searchbutton");
		// A non-empty searchbutton replaces command, both locally and as a parameter.
		if ( searchbutton != null && (searchbutton.length() > 0) )
		{
			command = searchbutton;
			zabinfo.setParameter("command",command);
		}
		// get screen parameters
		String select = zabinfo.getParameter("select");
		String screen = zabinfo.getParameter("screen");
		zabinfo.getParameter("report");
		 try {
            if ( screen != null)
                screen = URLDecoder.decode(screen);
            if ( command != null)
            	command  = URLDecoder.decode(command);
            if ( select != null)
            	select = URLDecoder.decode(select);
        } catch (Exception e) {  }
        // The select value is dropped whenever the screen differs from the one saved in globals,
        // so a selection never carries over to another screen.
        if ( (screen == null) || ( !screen.equals(zabinfo.globals.get("screen"))) )
            select = "";

		  if ( screen != null )
			  zabinfo.globals.put("screen",screen);
		  if ( command != null )
			  zabinfo.globals.put("command",command);
		  if ( select != null )
			  zabinfo.globals.put("select",select);

		  if ( screen != null )
		  {
			  // showScreen may change the screen in globals, so it is read back afterwards;
			  // appending "" turns null into "null".
			  s += showScreen(zabinfo);
			  screen = zabinfo.globals.get("screen") + "";

		  }

		  // With no screen, mainnotification is rendered, and then the menu file named from
		  // globals, for example menu main gives menumain.htm. An unreadable file falls back to
		  // menumain.htm.
		  if ( (screen == null) || screen.equals("") || screen.equals("null") )
		  {
			  String menu = zabinfo.globals.get("menu")+"";
			  // set to screen, then call showScreen to display the screen
			  screen = "mainnotification";
			  zabinfo.globals.put("screen",screen);
			  s += showScreen(zabinfo);
			  // load screenpage
			  ParseFile f = new ParseFile(zabConf.resourcePath + "menu" + menu + ".htm", 0);
			  String ss = f.readAll();
			  f.close();
			  if ( ss != null )
			  {
				  s += ss;
			  } else
			  {
				  f = new ParseFile(zabConf.resourcePath + "menumain.htm", 0);
				  ss = f.readAll();
				  f.close();
				  if ( ss != null )
					  s += ss;
			  }
		  }

		// check user's permission using option and user's logon
		String access = zabinfo.ses.getAttribute("accessrole") + "";
		// The accessrole attribute is the default, and a non-empty access attribute from the
		// session overrides it.
		if ( access.equals("null") )	access = "";
		// if logon from zusers
		String chkuseraccess = zabinfo.ses.getAttribute("access") + "";
		if ( chkuseraccess.equals("null") )	chkuseraccess = "";
		if ( !chkuseraccess.equals("") )
			access = chkuseraccess;
		String option = req.getParameter("option");
		if ( option == null ) option = "";
		String menuname = req.getParameter("menuname");
		if ( menuname == null ) menuname = "";
		sql = "xpermits.xalist(xmenu = '"
	      + zabTools.unQuote(menuname) + "' and xoption = '" + zabTools.unQuote(option) + "')";
		// The permitted list comes from xpermits for this menu and option. If matchChars rejects
		// the user's access against it, the connection is released and nothing is printed.
		String alist = zabinfo.getLookupValue(sql).toString();
		// stop without output if the user's access level is not in the permitted list
		if ( !zabDisplay.matchChars(alist, access) )
		{
			pool.releaseConnection(con);
			return;
		}
		// An option sent without a menuname is refused for any non-static screen.
		if ( !option.equals("") && menuname.equals("") && !screen.startsWith("*") )
		{
			pool.releaseConnection(con);
			return;
		}
		// check and load models or params
		String models = zabinfo.getParameter("models");
		if ( models != null )
		{
			s += loadParams( zabinfo );
		}
		zabDisplay.print(zabinfo,s,message);
		pool.releaseConnection(con);
		// Globals are saved only after printing, so every change made while rendering is kept for
		// the next request.
		zabinfo.ses.setAttribute("globals", zabinfo.globals);
		if ( zabinfo.customPath != null )
			zabinfo.ses.setAttribute("customPath", zabinfo.customPath);
		// logout
		screen = zabinfo.globals.get("screen") + "";
		if ( screen.equals("*logout") )
			zabinfo.ses.invalidate();
	  }

	  /**
	   * Fills session attributes from lookups keyed by id and email: wh and its Branch div, org,
	   * customPath, timage and bimage. It also stores active modules and models as comma-joined
	   * names.
	   */
	  public void initId(String id, zabInfo zabinfo )
	  {
		  zabinfo.ses.setAttribute("id",id);
		  String email = (String)zabinfo.ses.getAttribute("email") + "";
		  // must get valid xwh
		  String wh = zabinfo.getLookupValue("xusers.xwh(zid='" + zabTools.unQuote(id) + "' and zemail='"
			  + zabTools.unQuote(email) + "')") + "";
		  if ( wh == null )
			  wh = "";
		  zabinfo.ses.setAttribute("wh",wh);
		  String div = zabinfo.getLookupValue("xcodes.xwh(zid='" + zabTools.unQuote(id) + "'"
		  	 + " and xtype='Branch'" + " and xcode='" + zabTools.unQuote(wh) + "')") + "";
		  if ( div == null )
			  div = "";
		  zabinfo.ses.setAttribute("div", div);
		  // get zorg if configured
		  String org = zabinfo.getLookupValue("zbusiness.zorg(zid='" + zabTools.unQuote(id) + "')") + "";
		  // get zcustom if configured
		  String custom = zabinfo.getLookupValue("zbusiness.xcustom(zid='" + zabTools.unQuote(id) + "')") + "";
		  zabinfo.ses.setAttribute("org", org);
		  if ( custom == null )	custom = "";
		  // The custom value is split on commas into the custom path, which doPost picks up from
		  // the session on its next read.
		  String[] cp = zabTools.parse(custom, ",");
		  if ( cp != null )
			  zabinfo.ses.setAttribute("customPath",cp);
		  // get timage if configured
		  String timage = zabinfo.getLookupValue("zbusiness.xtimage(zid='" + zabTools.unQuote(id) + "')") + "";
		  // get bimage if configured
		  String bimage = zabinfo.getLookupValue("zbusiness.xbimage(zid='" + zabTools.unQuote(id) + "')") + "";
		  if ( timage == null ) timage = "";
		  zabinfo.ses.setAttribute("timage", timage);
		  if ( bimage == null ) bimage = "";
		  zabinfo.ses.setAttribute("bimage", bimage);

		  String sql = "select xname from xlocals where zid='" + zabTools.unQuote(id) +
		  "' and xtypelocal='Module' and zactive='1'";
		  String[] values = zabinfo.getSqlValues(sql);
		  String x;
		  if ( values != null )
		  {
			  x = "";
			  // Names are joined with commas, so ["sales","stock"] gives "sales,stock".
			  for( int i=0; i < values.length; i++ )
			  {
				  if ( i > 0 ) x += ",";
				  x += values[i];
			  }
			  zabinfo.ses.setAttribute("modules", x);
		  }

		  sql = "select xname from xlocals where zid='" + zabTools.unQuote(id) +
		  "' and xtypelocal='Model' and zactive='1'";
		  values = zabinfo.getSqlValues(sql);
		  // With no Model rows the method returns here, leaving any earlier models attribute
		  // untouched.
		  if ( values == null ) return;
		  x = "";
		  for( int i=0; i < values.length; i++ )
		  {
			  if ( i > 0 ) x += ",";
			  x += values[i];
		  }
		  zabinfo.ses.setAttribute("models", x);
	  }

	  public String showScreen(zabInfo zabinfo)
	  {
		  String x = "", screen = "";
		  zabScreenObject p = null;

		  screen = (String)zabinfo.globals.get("screen");
		  // Screens starting with "*" are built by zabStaticScreen.specialPage; any other name is
		  // loaded as a zabScreenObject and laid out by zabDisplay.page.
		  if ( screen.startsWith("*") ) // static
		  {
			  x = zabStaticScreen.specialPage(zabinfo);
		  } else
		  {
			  p = new zabScreenObject(screen, zabinfo);
			  x = zabDisplay.page(zabinfo,p);
		  }
		  return x;
	  }
	  public String getScreen(zabInfo zabinfo, String name)
	  {
		  return "";
	  }
	  public String setScreen(zabInfo zabinfo, String name)
	  {
		  return "";
	  }

	  // with "-" at beginning of model name, use it for unloadData

	  public String loadParams(zabInfo zabinfo )
	  {
		  String s = "<p>";
		  String id = (String)zabinfo.ses.getAttribute("id");
		  String models = zabinfo.getParameter("models");
		  // Each comma-separated model is loaded, or unloaded when it starts with "-", against the
		  // session id; for example "sales,-stock" loads sales and unloads stock, and each result
		  // follows a paragraph tag.
		  String[] model = zabTools.parse(models, ",");
		  zabFetchParam m = null;
		  for(int i=0; i < model.length; i++)
		  {
			  if ( model[i].charAt(0) == '-' ) // unload
			  {
				  m = new zabFetchParam(model[i].substring(1),zabinfo);
				  s += "<p>" + m.unloadData( zabinfo.con, id, zabinfo );
			  } else
			  {
				  m = new zabFetchParam(model[i],zabinfo);
				  s += "<p>" + m.loadData( zabinfo.con, id, zabinfo );
			  }
		  }
		  return s;
	  }

	  private void jbInit() throws Exception
	  {
	  }
}
