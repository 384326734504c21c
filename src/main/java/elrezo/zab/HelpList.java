/*
 * Serves a help-list page for both GET and POST. It tags the request as Windows, MSIE or Palm from
 * the User-Agent header and sends new non-Palm sessions to the site root. It then borrows a pooled
 * connection and resolves the user id from the request or the session. It restores the per-session
 * globals map, decodes paging and selection parameters, and builds either a pick list
 * (showHelpList) or model load results (loadModels). Finally it wraps that output in header and
 * menu markup, fills the holder markers and saves the globals back to the session.
 */
package elrezo.zab;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HelpList extends HttpServlet {
	final char MENUfiller = '\u00fd';
	final String SEARCH = "§ ";
	/**
	 * Shared by every request this servlet handles; assigned once in init.
	 */
	JDBCpool pool = null;
	final String thisName = "helplist";


	public void init( ServletConfig config ) throws ServletException {
		super.init( config );
		zabInfo.LoadGlobal();
		// The pool is looked up under thisName, so GetPool runs only after LoadGlobal.
		pool = zabInfo.GetPool( this, thisName );
	}
	public void doGet( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, IOException {
		doPost( req, res );
	}
	public void doPost( HttpServletRequest req, HttpServletResponse res )
	throws ServletException, IOException {
		String s = "";
		res.setContentType("text/html");
		PrintWriter out = new PrintWriter( res.getOutputStream() );
		HttpSession ses = req.getSession( true );
		zabInfo zabinfo = new zabInfo();
		zabinfo.out = out;
		zabinfo.ses = ses;
		String sss = req.getHeader("User-Agent");
		if( sss == null ) sss = "";
		if( sss.indexOf("Win") > 0 ) {
			zabinfo.globals.put("os","Windows");
			zabinfo.os = zabInfo.osWIN;
		}
		if( sss.indexOf("MSIE") > 0 )
			zabinfo.globals.put("browser","MSIE");
		if( sss.indexOf("Elaine") > 0 ) {
			zabinfo.globals.put("os","Palm");
			zabinfo.os = zabInfo.osPALM;
		}
		if( sss.indexOf("Elaine") > 0 )
			zabinfo.globals.put("browser","Clippings");
		// Palm clients skip the new-session check and may continue with a fresh session; other new
		// sessions are redirected and nothing else runs.
		if( zabinfo.os != zabInfo.osPALM ) {
			if( ses.isNew() ) {
				res.encodeRedirectURL("/login");
				try {
					res.sendRedirect( req.getScheme( )+ "://" +
					req.getServerName( ) + "/" );
					out.close();
				}
				catch( IOException eio ) {
					zabDisplay.handleError( zabinfo,
					eio.getMessage( ) );
				}
				return;
			}
		}
		// From here on, every exit path must hand con back with releaseConnection.
		Connection con = null;
		try { con = pool.getConnection(); }
		catch( Exception e ) {
			zabInfo.Print( 1, e.getMessage() );
			zabDisplay.handleError( zabinfo, e.getMessage() );
			return;
		}
		zabinfo.con = con;
		String id = req.getParameter("id");
		Enumeration e1 = req.getParameterNames();
		String all = "";
		while( e1.hasMoreElements() ) {
			String sx = (String)e1.nextElement();
			all += sx;
		}
		// A request id is used only if isBusinessUser accepts it; otherwise the id already in the
		// session is used, and with neither the request ends with an error.
		if( id == null || !zabStaticScreen.isBusinessUser( zabinfo, id ) ) {
			id = (String)zabinfo.ses.getAttribute("id");
			String ss = "";
			if( id == null ) {
				zabDisplay.handleError( zabinfo, "Unauthorized Entry<p>" + ss );
				pool.releaseConnection( con );
				return;
			}
		}
		else {
			zabinfo.ses.setAttribute("id",id);
			// Single quotes are doubled before the id is placed inside the quoted lookup
			// expression.
			String org = "" + zabinfo.getLookupValue( "zbusiness.zorg(zid='"+id.replace("'","''")+"')" );
			zabinfo.ses.setAttribute("org", org );
		}
		if( zabinfo.os == zabInfo.osPALM ) zabinfo.globals.put("id",id);
		zabinfo.req=req;
		zabinfo.res=res;
		// Globals and customPath stored by an earlier request replace the fresh ones, so state
		// carries across requests until it is saved again at the end.
		Hashtable h =(Hashtable)zabinfo.ses.getAttribute("globals");
		String[] cp = (String[])zabinfo.ses.getAttribute("customPath");
		if( h != null ) zabinfo.globals = h;
		if( cp != null ) zabinfo.customPath = cp;
		zabinfo.saveRequest(req);
		zabinfo.setParameter("menu","*none*");
		String command = zabinfo.getParameter("command");
		String searchbutton = zabinfo.getParameter("searchbutton");
		// A non-empty searchbutton value overrides command and is written back as the command
		// parameter.
		if( searchbutton != null && searchbutton.length() > 0 ) {
			command = searchbutton;
			zabinfo.setParameter("command",command);
		}
		String select = zabinfo.getParameter("select");
		String page = zabinfo.getParameter("page");
		String helplist = zabinfo.getParameter("helplist");
		try {
			if( page != null ) page = URLDecoder.decode(page);
			if( helplist != null ) helplist = URLDecoder.decode(helplist);
			if( command != null ) command = URLDecoder.decode(command);
			if( select != null ) select = URLDecoder.decode(select);
		} catch( Exception e ) { }
		// The selection survives only while the page stays the same: if globals hold page "orders"
		// and the request sends "items", select becomes "".
		if( page == null || ! page.equals( zabinfo.globals.get("page") ) )
				select = "";
		if( page != null ) zabinfo.globals.put("page",page);
		if( command != null ) zabinfo.globals.put("command",command);
		if( select != null ) zabinfo.globals.put("select",select);
		try {
			if( helplist != null ) s += showHelpList( zabinfo );
			String models = zabinfo.getParameter("models");
			if( models != null ) s += loadModels( zabinfo );
		} catch( RuntimeException e ) {
			pool.releaseConnection( con );
			throw e;
		}
		String script = (String)zabinfo.globals.get("*script");
		String embed = (String)zabinfo.globals.get("*embed");
		String menuTrace = (String)zabinfo.globals.get("*menuTrace");
		if( script == null ) script = "";
		if( embed == null ) embed = "";
		if( menuTrace == null ) menuTrace = "";
		s = zabDisplay.getHeader(" "+zabinfo.ses.getAttribute("org"),script,embed,
				menuTrace,zabinfo) +
			zabDisplay.blankMenu( zabinfo, "", "*none*") + s;
		// Removes the menu marker that the blank menu leaves in the markup.
		s = s.replaceAll("MENUHOLDER=MENUHOLDER","");
		String toolholder = (String)zabinfo.globals.get("*toolholder");
		String formholder = (String)zabinfo.globals.get("*formholder");
		String scriptholder = (String)zabinfo.globals.get("*scriptholder");
		if( toolholder == null ) toolholder = "";
		if( formholder == null ) formholder = "";
		if( scriptholder == null ) scriptholder = "";
		s = zabTools.replaceString( s, "TOOLHOLDER=TOOLHOLDER", toolholder  );
		s = zabTools.replaceString( s, "FORMHOLDER=FORMHOLDER", formholder  );
		s = zabTools.replaceString( s, "SCRIPTHOLDER=SCRIPTHOLDER", scriptholder  );
		out.println( s );

		// The holders are cleared after printing because globals are stored in the session and
		// would otherwise reappear on the next page.
		zabinfo.globals.put("*toolholder","");
		zabinfo.globals.put("*formholder","");
		zabinfo.globals.put("*scriptholder","");
		
		zabDisplay.printFooter( zabinfo );
		pool.releaseConnection(con);
		zabinfo.ses.setAttribute("globals",zabinfo.globals);
		zabinfo.ses.setAttribute("customPath",zabinfo.customPath);
	}
	
	/**
	 * Reads page, field and pick from the helplist parameter, where pieces are separated by
	 * "_VALUE_" and each has a "key=" prefix; a later piece with the same key wins. The result is
	 * an HTML list or a "Not Found" message.
	 */
	public String showHelpList( zabInfo zabinfo ) {
		String x = "";
		String page = "";
		zabScreenObject p = null;
		String listName = "";
		String helplist = (String)zabinfo.params.get("helplist");
		String[] sa = zabTools.parse( helplist, "_VALUE_" );
		String field = "", pick = "";
		for( int i = 0; i < sa.length; i++ ) {
			if( sa[i].startsWith("page=") ) page = sa[i].substring(5);
			else if( sa[i].startsWith("field=") ) field = sa[i].substring(6);
			else if( sa[i].startsWith("pick=") ) pick = sa[i].substring(5);
		}
		zabinfo.setParameter("page",page);
		zabinfo.setParameter("field",field);
		zabinfo.setParameter("pick",pick);
		String value = (String)zabinfo.params.get("value");
		zabInfo.Print( 4, "HelpList:page="+page+"*field="+field+"*value="+value+"*pick="+pick );
		// A pick starting with a double quote is replaced by what zabinfo.get returns for it.
		if( pick != null && pick.length() > 0 && pick.charAt(0) == '\"' ) pick = zabinfo.get(pick);
		Argument a = new Argument(pick);
		zabScreenList list = null;
		// The clauses are cut off from the end: order by, then where, then from. Offsets are found
		// in the lowercase copy and text is taken from pick to keep its case. For "select
		// code,name from cust order by name" this gives sa[3]="order name", sa[5]="table cust ",
		// and the object text "code,name ". sa[1] stays null.
		if( a.command.startsWith("select") ) {
			// build a list definition from the "select ... from ... where ... order by ..." statement
			sa = new String[8];
			sa[0] = "list zabpicklist";
			sa[2] = "rows 15";
			String lpick = pick.toLowerCase();
			int i = lpick.indexOf("order by");
			if( i >= 0 ) {
				sa[3] = "order "+pick.substring(i+9);
				lpick = lpick.substring(0,i);
			}
			else sa[3] = "";
			i = lpick.indexOf("where");
			if( i >= 0 ) {
				sa[4] = "select "+pick.substring(i+6,lpick.length());
				lpick = lpick.substring(0,i);
			}
			else sa[4] = "";
			i = lpick.indexOf("from");
			if( i >= 0 ) {
				sa[5] = "table "+pick.substring(i+5,lpick.length());
				lpick = lpick.substring(0,i);
			}
			else sa[5] = "";
			// Offset 7 skips "select " and leaves only the column list.
			String objlist = pick.substring(7,lpick.length());
			String[] obj = zabTools.parse(objlist,",");
			if( obj != null ) {
				objlist = "objects ";
				for( int j = 0; j < obj.length; j++ ) {
					// Only the first column gets the updateParent click link, and it becomes the
					// sort key when no order by was given.
					if( j == 0 ) {
						objlist += obj[j];
						objlist += " attrib(link \"abc\" embed onclick=\"return updateParent(this:'"+obj[j]+"')\")";
						if( sa[3].equals("") ) sa[3] = "order "+obj[j];
					}
					else objlist += ","+obj[j];
				}
			}
			// With a single column, the table's own listColumns are appended so the list shows
			// more than one value.
			if( obj != null && obj.length == 1 ) {
				Argument b = new Argument( sa[5] );
				zabTableDef t = new zabTableDef(b.arg,zabinfo);
				if( t.listColumns.length() > 0 ) {
					objlist += ","+t.listColumns;
				}
			}
			sa[6] = objlist;
			sa[7] = "end list";
			list = new zabScreenList();
			list.zabinfo = zabinfo;
			list.load(sa);
		}
		else {
			listName = a.arg;
			// Falls back to the whole pick text when Argument yields no name.
			if( listName.length() <= 0 ) listName = pick;
			zabInfo.Print( 4, "listName="+listName );
			list = new zabScreenList(listName,zabinfo);
		}
		// A list with no objects or no table counts as not found.
		if( list.objects.isEmpty() || list.table.equals("") ) 
				x = "<center><h3>List "+list.name+" Not Found</h3></center>";
		else  x = zabDisplay.helplist( zabinfo, list );
		return x;
	}
	
	/**
	 * Takes a comma-separated model list and loads each model, or unloads it when the name starts
	 * with '-', using the session id and the request's connection. Each result is appended with a
	 * "<p>" prefix.
	 */
	public String loadModels( zabInfo zabinfo ) {
		String models = zabinfo.getParameter("models");
		String id = (String)zabinfo.ses.getAttribute("id");
		String[] model = zabTools.parse( models, "," );
		zabFetchParam m = null;
		String s = "<p>";
		for( int i=0; i < model.length; i++ ) {
			// a leading '-' unloads the model instead of loading it
			if( model[i].charAt(0) == '-' ) {
				m = new zabFetchParam( model[i].substring(1), zabinfo );
				s += "<p>"+m.unloadData( zabinfo.con, id, zabinfo );
			}
			else {
				m = new zabFetchParam( model[i], zabinfo );
				s += "<p>"+m.loadData( zabinfo.con, id, zabinfo );
			}
		}
		return s;
	}
}
