/*
 * A servlet that answers GET and POST alike by writing a fixed HTML keypad page, then borrowing a
 * pooled database connection to read request parameters through zabInfo. The pool is obtained once
 * in init, after zabInfo's global setup. Each request builds its own zabInfo holding the writer,
 * session and, later, the connection. The page is flushed before the connection is requested, so a
 * pool failure reports its error after the keypad has already been sent.
 */
package elrezo.zab;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TMScreen  extends HttpServlet {
	final char MENUfiller = 0xFD;
	final String SEARCH = "§ ";
	/**
	 * Passed to GetPool and stored as the servlet name on each request's zabInfo.
	 */
	final String thisName = "cslogin";
	/**
	 * Static, so it is shared by every request and instance; each doPost call sets it to "1".
	 */
	public static String logflag = "";

	/**
	 * Stays null until init runs.
	 */
	JDBCpool pool=null;
	 // Initialize global variables
	  public void init(ServletConfig config) throws ServletException  {
	    super.init(config);
		// Global settings are loaded before the pool is requested.
		zabInfo.LoadGlobal();
		pool = zabInfo.GetPool(this,thisName);
	  }

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, java.io.IOException {
		// GET requests are handled exactly as POST.
		doPost(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, java.io.IOException {
		logflag = "1";
		String message = "";
		String s = "";
		java.sql.Connection con = null;
		res.setContentType("text/html");

		// Return the writer for the response page
		java.io.PrintWriter out = new java.io.PrintWriter(res.getOutputStream());
		zabInfo zabinfo=new zabInfo();
		HttpSession ses = req.getSession(true);
		zabinfo.servlet=thisName;
		zabinfo.out=out;
		zabinfo.ses=ses;
		String sss=req.getHeader("User-Agent");
		if(sss==null) sss="";
		// Because the test is greater than zero, a match must come after the first character; for
		// example, "Mozilla/5.0 (Windows NT...)" matches at index 13.
		if(sss.indexOf("Win")>0) {
			zabinfo.globals.put("os","Windows");
			zabinfo.os=zabInfo.osWIN;
		}
		if(sss.indexOf("MSIE")>0) {
			zabinfo.globals.put("browser","MSIE");
		}
		// The page is one string in a table of four rows of three buttons: 1-9, then *, 0 and #.
		// All buttons share the name "command".
		String bs = "";
			bs = bs + "<HTML>\r\n";
			bs = bs + "<HEAD>\r\n";
			bs = bs + "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=iso-8859-1\">\n";
			bs = bs + "<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\n";
			bs = bs + "<META HTTP-EQUIV=\"expires\" CONTENT=\"0\">\n";
			bs = bs + "<LINK REL=\"STYLESHEET\" TYPE=\"text/css\" href=\"tmcss.css\" TITLE=\"ZAB ERP\">\n";
			bs = bs + "<SCRIPT LANGUAGE=\"JavaScript1.2\" SRC=\"tmjs.js\"></SCRIPT>\n";
			bs = bs + "</HEAD>\r\n";
			bs = bs + "<BODY >\r\n";
			bs = bs + "<TABLE>";
			bs = bs + "<TR>";
			bs = bs + "<TD>";
			bs = bs + "<INPUT class=fbutton NAME=\"command\"";
			bs = bs + " TYPE=BUTTON";
			bs = bs + " VALUE=\"1\"";
			bs = bs + "ACCESSKEY=\"1\"";
			// Only button 1 runs test() when clicked.
			bs = bs + " onClick=\"test()\">";
			bs = bs + "</TD>";
			bs = bs + "<TD>";
			bs = bs + "<INPUT class=fbutton NAME=\"command\"";
			bs = bs + " TYPE=BUTTON";
			bs = bs + " VALUE=\"2\"";
			bs = bs + "ACCESSKEY=\"2\"";
			bs = bs + ">";
			bs = bs + "</TD>";
			bs = bs + "<TD>";
			bs = bs + "<INPUT class=fbutton NAME=\"command\"";
			bs = bs + " TYPE=BUTTON";
			bs = bs + " VALUE=\"3\"";
			bs = bs + "ACCESSKEY=\"3\"";
			bs = bs + ">";
			bs = bs + "</TD>";
			bs = bs + "</TR>";
			bs = bs + "<TR>";
			bs = bs + "<TD>";
			bs = bs + "<INPUT class=fbutton NAME=\"command\"";
			bs = bs + " TYPE=BUTTON";
			bs = bs + " VALUE=\"4\"";
			bs = bs + "ACCESSKEY=\"4\"";
			bs = bs + ">";
			bs = bs + "</TD>";
			bs = bs + "<TD>";
			bs = bs + "<INPUT class=fbutton NAME=\"command\"";
			bs = bs + " TYPE=BUTTON";
			bs = bs + " VALUE=\"5\"";
			bs = bs + "ACCESSKEY=\"5\"";
			bs = bs + ">";
			bs = bs + "</TD>";
			bs = bs + "<TD>";
			bs = bs + "<INPUT class=fbutton NAME=\"command\"";
			bs = bs + " TYPE=BUTTON";
			bs = bs + " VALUE=\"6\"";
			bs = bs + "ACCESSKEY=\"6\"";
			bs = bs + ">";
			bs = bs + "</TD>";
			bs = bs + "</TR>";
			bs = bs + "<TR>";
			bs = bs + "<TD>";
			bs = bs + "<INPUT class=fbutton NAME=\"command\"";
			bs = bs + " TYPE=BUTTON";
			bs = bs + " VALUE=\"7\"";
			bs = bs + "ACCESSKEY=\"7\"";
			bs = bs + ">";
			bs = bs + "</TD>";
			bs = bs + "<TD>";
			bs = bs + "<INPUT class=fbutton NAME=\"command\"";
			bs = bs + " TYPE=BUTTON";
			bs = bs + " VALUE=\"8\"";
			bs = bs + "ACCESSKEY=\"8\"";
			bs = bs + ">";
			bs = bs + "</TD>";
			bs = bs + "<TD>";
			bs = bs + "<INPUT class=fbutton NAME=\"command\"";
			bs = bs + " TYPE=BUTTON";
			bs = bs + " VALUE=\"9\"";
			bs = bs + "ACCESSKEY=\"9\"";
			bs = bs + ">";
			bs = bs + "</TD>";
			bs = bs + "</TR>";
			bs = bs + "<TR>";
			bs = bs + "<TD>";
			bs = bs + "<INPUT class=fbutton NAME=\"command\"";
			bs = bs + " TYPE=BUTTON";
			bs = bs + " VALUE=\"*\"";
			bs = bs + "ACCESSKEY=\"*\"";
			bs = bs + ">";
			bs = bs + "</TD>";
			bs = bs + "<TD>";
			bs = bs + "<INPUT class=fbutton NAME=\"command\"";
			bs = bs + " TYPE=BUTTON";
			bs = bs + " VALUE=\"0\"";
			bs = bs + "ACCESSKEY=\"0\"";
			bs = bs + ">";
			bs = bs + "</TD>";
			bs = bs + "<TD>";
			bs = bs + "<INPUT class=fbutton NAME=\"command\"";
			bs = bs + " TYPE=BUTTON";
			bs = bs + " VALUE=\"#\"";
			bs = bs + "ACCESSKEY=\"#\"";
			bs = bs + ">";
			bs = bs + "</TD>";
			bs = bs + "</TR>";
			bs = bs + "</TABLE>";
			bs = bs + "</BODY>\r\n";
			bs = bs + "</HTML>";
			out.println(bs);
			// The page is pushed to the client before any database work, so the keypad appears
			// even if the connection later fails.
			out.flush();
			try {
				con = pool.getConnection();
			} catch(Exception e) {
				System.err.println(e.getMessage());
				zabDisplay.handleError(zabinfo, message + "<br>" + e.getMessage());
				// On pool failure the writer is closed and the method returns, so no parameters
				// are read and no release is attempted.
				out.close();
				return;	
			}
			zabinfo.con = con;
			// Parameters are read only after the connection is stored on zabinfo; of these, only
			// command is used, by logging it to standard error.
			String command = zabinfo.getParameter("command");
			String callProgram = zabinfo.getParameter("searchbutton");
			String select = zabinfo.getParameter("select");
			String screen = zabinfo.getParameter("screen");
			System.err.println("command:" + command);
			// The connection goes back to the pool before the writer is closed.
			pool.releaseConnection(con);
			out.close();
	}
}
