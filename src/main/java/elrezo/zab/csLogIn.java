/*
 * Servlet that opens a session for login. init loads the globals and takes a connection pool once.
 * Each GET or POST goes through doPost, which builds a per-request zabInfo bound to the session
 * and the output stream. For a new session it writes a page that reopens "login" in its own
 * window, borrows a connection, defaults to the login screen, stores the decoded screen, command
 * and select in globals, and renders a screen or a menu file. An existing session returns without
 * writing a body. initId fills the session attributes for a business id, and loadParams loads or
 * unloads the listed parameter models.
 */
package elrezo.zab;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Connection;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class csLogIn extends HttpServlet {
    final char MENUfiller = 253 ;

    final String SEARCH = "§" +' ' ; 
    final String thisName = "cslogin" ;
    /**
     * Static, so one value is shared by every request and instance; each doPost sets it to "1".
     */
    public static String logflag = "" ;
    /**
     * Set once in init and shared by every request, which borrows and returns connections through
     * it.
     */
    JDBCpool pool = null ;
	
    public void init(ServletConfig config) throws ServletException {
        super.init(config) ;
        zabInfo.LoadGlobal() ;
        pool = zabInfo.GetPool(this, thisName) ;
    }

	public void doGet(HttpServletRequest req, HttpServletResponse res)throws ServletException, IOException {
        doPost(req,res) ;
    }
    public void doPost(HttpServletRequest req, HttpServletResponse res)throws ServletException, IOException {
		logflag = "1" ;
        String message = "" ;
		// A licence status above 1 turns the licensee message into an info span that is passed to
		// both the error and the normal print paths.
		if ((zabConf.licensee.licStatus > 1)) {
			message = "<span class=info align=center>"+zabConf.licensee.getMessage() + "</span>" ;
		}
		String s = "" ;
        res.setContentType("text/html");
		PrintWriter out = new PrintWriter(res.getOutputStream()) ;

        zabInfo zabinfo = new zabInfo() ;

        HttpSession ses = req.getSession(true);
		zabinfo.servlet = thisName ;
        zabinfo.out = out ;
        zabinfo.ses = ses ;

		// A missing header becomes "", so the checks below need no null test; indexOf > 0 does not
		// count a match at index 0.
		String sss=req.getHeader("User-Agent") == null ? "" : req.getHeader("User-Agent");		
		if(sss.indexOf("Win") > 0)
		{
			zabinfo.globals.put("os","Windows");
			zabinfo.os = zabInfo.osWIN;
		}		
		if(sss.indexOf("MSIE") > 0)
			zabinfo.globals.put("browser","MSIE");

		// Existing sessions stop here, so everything below runs only for a session created by this
		// request.
		if (!zabinfo.ses.isNew()) {
			return; 
		}
		
		zabInfo new_win = new zabInfo() ;
		// The text after the class-name prefix of a fresh zabInfo's toString becomes the window
		// name, so each new session opens a differently named window.
		String newwin = (new_win.toString()).substring("elrezo.zab.zabInfo@".length());
		
		String bs="";
		bs += "<html>\r\n"; 
		bs += "<head>\r\n";
		bs += "<h1>bunty</h1>";
		bs += "<script language=javascript type=\"text/javascript\">\r\n"; 
		bs += "function newWin(){\r\n";
		// On page load the script opens "login" full screen in the named window, then clears its
		// own opener and closes itself.
		bs += "window.open(\"login\",\""+newwin+"\",\"fullscreen=1,toolbar=0,location=0,top=0,left=0,resizable=yes,scrollbars=1\")\r\n";
		bs += "window.opener=top\n" ;
		bs += "window.close()\n" ;
		bs += "return false\r\n" ;
		bs += "}\r\n"; 
		bs += "</script>\r\n" ;
		bs += "</head>\r\n" ;
		bs += "<body onLoad=\"newWin()\">\r\n" ;
		bs += "</body>\r\n"; 
		bs += "</html>";
		out.println(bs);
		
        // Retrieve a connection/session for database processing
		Connection con = null ;
        // If no connection is available, the error is logged, shown with any licence message, and
        // the request ends.
        try {
			con = pool.getConnection(); 
        } catch (Exception e) {
            System.err.println(e.getMessage());
            zabDisplay.handleError(zabinfo,message+"<br>"+e.getMessage()) ;
            return ;
        }
        zabinfo.con = con ;
		
		String id = req.getParameter("id");
		// Only new sessions get this far, so this branch always runs and forces the main menu and
		// a login-family screen.
		if (zabinfo.ses.isNew() || id == null || id.equals("null") || id.equals("")) {
			zabinfo.setParameter("menu","main");
			String screen = zabinfo.getParameter("screen");
			// A null screen becomes *login, and so does any value other than *select, *newuser or
			// *newbusiness; for example "orders" becomes *login and "*select" is kept.
			if (screen == null)
				zabinfo.setParameter("screen","*login");
			else if (!screen.equals("*select") &&
			!screen.equals("*newuser") &&
			!screen.equals("*newbusiness"))
				zabinfo.setParameter("screen", "*login");
		}
		
		
		String command = zabinfo.getParameter("command") ;
        String searchbutton = zabinfo.getParameter("searchbutton");
		String select = zabinfo.getParameter("select");
		String screen = zabinfo.getParameter("screen");
		
		System.err.println("command:"+command);
		
		// If decoding throws, the values not yet decoded stay raw; a failure on screen leaves
		// command and select undecoded as well.
		try {
			if (screen!=null)
				screen = URLDecoder.decode(screen) ;
			if (command!=null)
				command = URLDecoder.decode(command) ;
			if (select!=null)
				select = URLDecoder.decode(select) ;
        } catch (Exception e) { }
		
		//	If I am changing the screen, the select value is no relevant unless
		//	I know what I am doing
		
		if (screen==null || !screen.equals(zabinfo.globals.get("screen")))
			select = "";
		if (screen!=null)
			zabinfo.globals.put("screen",screen) ;
		if (command!=null)
			zabinfo.globals.put("command",command) ;
		if (select!=null)
			zabinfo.globals.put("select",select) ;
		
		// showScreen renders nothing for names starting with "*". The screen is then read back
		// from globals, and a stored null turns into the text "null".
		if (screen!=null) {
			s += showScreen(zabinfo);
			screen = "" + zabinfo.globals.get("screen");
		}
		
        // The "null" case catches the string produced when globals held no screen.
        if (screen==null ||
        screen.equals("") ||
        screen.equals("null")
        )
		{
			String menu = "" + zabinfo.globals.get("menu");
			// The file name is built from the menu value, so menu "main" reads menumain.htm; a
			// null result falls back to menumain.htm.
			ParseFile pf = new ParseFile(zabConf.resourcePath+"menu"+menu+".htm",0) ;
			String content = pf.readAll() ;
			pf.close() ;
			
			if (content!=null) {
				s+=content ;
			}
			else {
				pf = new ParseFile(zabConf.resourcePath+"menumain.htm",0) ;
				content = pf.readAll() ;
				pf.close() ;
				if (content!=null)
					s+=content ;
			}	
        }
		zabDisplay.print(zabinfo,s,message);
		// The connection goes back to the pool only after the page has been printed.
		pool.releaseConnection(con);
	}
	/**
	 * Stores the id and the business's org, custom paths, images, and active module and model
	 * names as session attributes. Each lookup is concatenated with "", so the strings are never
	 * null, and a missing value becomes the text "null".
	 */
	public void initId (String id, zabInfo zabinfo) {
		zabinfo.ses.setAttribute("id",id);
		String org = zabinfo.getLookupValue("zbusiness.zorg(zid='"+quote(id)+"')")+"";
		String custom = zabinfo.getLookupValue("zbusiness.xcustom(zid='"+quote(id)+"')")+"";
		zabinfo.ses.setAttribute("org",org);
		if (custom == null)
			custom = "";
		// Custom paths are split on commas and stored as an array only when the split returns one.
		String cp[] = zabTools.parse (custom,",");
		if (cp!=null)
			zabinfo.ses.setAttribute("customPath",cp);
		String timage = zabinfo.getLookupValue("zbusiness.xtimage(zid='"+quote(id)+"')")+"";
		String bimage = zabinfo.getLookupValue("zbusiness.xbimage(zid='"+quote(id)+"')")+"";
		if (timage == null) timage = "";
		zabinfo.ses.setAttribute("timage",timage);
		if (bimage == null) bimage = "";
		zabinfo.ses.setAttribute("bimage",bimage);
		
		String sql = "select xname from xlocals where zid='"+quote(id)+"' and xtypelocal='Module' and zactive='1'" ;
		// The names are joined with commas, so {"Sales","Stock"} becomes "Sales,Stock"; when the
		// query returns null, no attribute is set.
		String values[] = zabinfo.getSqlValues(sql);
		if (values != null)
		{
			String x = "";
			for (int i = 0 ; i < values.length; i++) {
				if (i > 0) x += ",";
				x += values[i];
			}
			zabinfo.ses.setAttribute("modules",x);
		}
		
		sql = "select xname from xlocals where zid='"+quote(id)+"' and xtypelocal='Model' and zactive='1'" ;
		values = zabinfo.getSqlValues(sql);
		if (values != null)
		{
			String x = "";
			for (int i = 0 ; i < values.length; i++) {
				if (i > 0) x += ",";
				x += values[i];
			}
			zabinfo.ses.setAttribute("models",x);
		}
	}
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''") ;
	}

	/**
	 * The screen in globals must be non-null, because startsWith is called on it; doPost calls
	 * this only after storing a non-null screen.
	 */
	public String showScreen(zabInfo zabinfo) {
        String x = "" ;
		String screen = "" ;
        zabScreenObject p = null ;

		screen  = (String) zabinfo.globals.get("screen");
		
		if (!screen.startsWith("*")) {
            p = new zabScreenObject(screen,zabinfo) ;
            x = zabDisplay.page(zabinfo,p) ;
		}
		return x ;
	}
	/**
	 * Reads a comma list of models from the request. An entry starting with "-" is unloaded under
	 * the name after the dash, and the others are loaded. Each result is appended after a "<p>" to
	 * a leading "<p>". Each entry must be non-empty, since its first character is read.
	 */
	public String loadParams (zabInfo zabinfo) {
		String models = zabinfo.getParameter("models");
		String id = (String) zabinfo.ses.getAttribute("id");
		
		String model [] = zabTools.parse(models,",");
		zabFetchParam m = null;
		String s = "<p>";
		for (int i = 0 ; i < model.length; i++){
			if (model[i].charAt(0) == '-'){
				m = new zabFetchParam(model[i].substring(1),zabinfo);
				s += "<p>"+m.unloadData(zabinfo.con,id,zabinfo);
			} else {
				m = new zabFetchParam(model[i],zabinfo);
				s += "<p>"+m.loadData(zabinfo.con,id,zabinfo);
			}
		}
		return s;
	}
}
