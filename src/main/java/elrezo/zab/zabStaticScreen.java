/*
 * Builds the HTML for a servlet's login, one-time-code, business selection, setup and
 * report-launch screens, and returns each page as a string. specialPage routes a request by the
 * prefix of the "screen" value in zabinfo.globals to one of the static builders. The report
 * builders write a line-based screen script into a String array and pass it to
 * zabScreenObject.load and then zabDisplay.page. State is shared through HTTP session attributes
 * (email, password, id, dformat, dsep, wh and others) and through static zabConf settings, one of
 * which getReportURL rewrites on each call. checkUser must run before selectBusiness, otplogin,
 * checkotp and isBusinessUser, because it stores the e-mail, password and business id that they
 * read back from the session. Setup runs addBusiness, then modules, then setModuleParams; the last
 * two save the ticked choices into xlocals before drawing the next form.
 */
package elrezo.zab;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds no instance state: every member except the constructor and jbInit is static, and each
 * screen builder takes the request context zabInfo and returns HTML.
 */
public class zabStaticScreen implements Serializable    {
/**
 * Wraps values in single quotes when SQL text is built by concatenation, as in getBusiness,
 * updateBusiness and the xlocals statements of updateModules and updateModels.
 */
static final String quote = "'";
  /**
   * The constructor only runs jbInit, which is empty; an exception from it would be printed, not
   * thrown to the caller.
   */
  public zabStaticScreen() {
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
	/**
	 * Extension appended to a report name when a report URL is formed, so report "Sales" becomes
	 * reportURL + "Sales.rpt". It is public and not final, so changing it alters every builder
	 * that appends it.
	 */
	public static String EXTreport = ".rpt";
  /**
   * Builds the desktop login form first and may then discard it. A licence status above 1 returns
   * the licence message instead, and machine identifiers that differ from the configured ones
   * return the activation form. The form posts screen "*login" and command "Log In", which
   * specialPage and login recognise on the next request.
   */
  public static  String loginScreen(zabInfo zabinfo) {
    String servlet = zabinfo.servlet;
    String s = "";
    String id = (String) zabinfo.ses.getAttribute("id");
    s += "<form onSubmit=\"return submitIt(this)\" action=\""+servlet+"\" method=post name=\"login\"  autocomplete=\"off\">";
    s += "<input name=screen type=hidden value=\"*login\">\n";
    s += "<div class=\"container-fluid\">\n";
    s += "  <div id=\"signin-form\" class=\"container\">\n";
    s += "    <div class=\"row\">\n";
    s += "      <div class=\"col-xl-6 col-lg-6 col-md-6 col-sm-6 bg_section_login\">\n";
    s += "      </div>\n";
    s += "      <div class=\"col-12 m_bg_section_login\">\n";
    s += "      </div>\n";
    s += "      <div class=\"col-xl-6 col-lg-6 col-md-6 col-sm-6 col-12 login_section\">\n";
    s += "        <div class=\"col-xl-6 col-lg-6 col-md-6 col-sm-6\">\n";
    s += "          <img class=\"logo\" src=\"images/company.png\" alt=\"\" style=\"display:inline-block; width:100%;\" />\n";
    s += "        </div>\n";
    // The company name and slogan from zabConf are inserted as stored, so any markup in those
    // settings is rendered as markup.
    s += zabConf.companyName+"\n";
    s += zabConf.companySlogan+"\n";
    s+="\t\t<div class=\"input-group\">\n";
    s+= "\t\t\t<div class=\"input-group-prepend\">\n";
    s+= "\t\t\t\t<span class=\"input-group-text form-control\"><i class=\"fa fa-user\"></i></span>\n";
    s+= "\t\t\t</div>\n";
    s += "  \t\t<input class=\"form-control mb-2\" type=\"text\" id=\"email\" placeholder=\"Enter User ID\" name=\"email\" required>\n";
    s+="\t\t</div>\n";
    s+="\t\t<div class=\"input-group\">\n";
    s+= "\t\t\t<div class=\"input-group-prepend\">\n";
    s+= "\t\t\t\t<span class=\"input-group-text form-control\"><i class=\"fa fa-lock\"></i></span>\n";
    s+= "\t\t\t</div>\n";
    s += "  \t\t<input type=\"password\" id=\"password\" class=\"form-control mb-2\" placeholder=\"Enter Password\" name=\"password\">\n";
    s+="\t\t</div>\n";
    // "Log In" is the exact command text that login and checkUser compare against; a different
    // value here would reach neither login branch.
    s += "          <button type=\"submit\" name=\"command\" class=\"btn btn-primary\" value=\"Log In\">LOGIN</button>\n";
    s += "\t\t\t<p class=\"mt-2 mb-3 text-muted\">"+zabConf.softname+"</p>\n";
    s += "\t\t\t<p class=\"mt-3 mb-3 text-muted\">Licensed To: "+zabConf.licenseto+"</p>\n";
    s += "\t\t\t<p class=\"mt-3 mb-3 \"><a href=\""+zabConf.paymenturl+"\"><span class=\"payment\">Online Payment</span></a></p>\n";
    s += "\t\t\t<p class=\"mt-5 mb-3 text-muted\"><img id=\"pwdzabpic\" src=\"images/zabsmall.png\"><span class=crtext>Powered By &copy; Acme Framework <script>document.write(new Date().getFullYear())</script>. All rights reserved.</span></p>\n";
    s += "      </div>\n";
    s += "  </div>\n";
    s += "</div>\n";
    s += "</form>\n";
    // Any licence status of 1 or below falls through to the machine-identifier check.
    if(zabConf.licensee.licStatus>1)
	return "<span class=info align=center>"+zabConf.licensee.getMessage()+"</span>";
	// activation is required when the machine identifiers differ from the configured ones
	int i=zabConf.get1().compareTo(MiscUtils.get1());
	int j=zabConf.get2().compareTo(MiscUtils.get2());
	int k=zabConf.get3().compareTo(MiscUtils.get3());
	// Worked case: when each configured identifier equals the one read from the machine, each
	// compareTo gives 0, b is 0 and the login form is returned.
	int b=i+j+k;
    if(b!=0)
    	return sendForActivation(zabinfo);
    return s;

  }
  /**
   * Compact login form for the Android layout. Unlike loginScreen it runs no licence or identifier
   * check and always returns the form. It posts the same "*login" screen and "Log In" command, so
   * the same login path handles it.
   */
  public static  String loginAndroid(zabInfo zabinfo) {
    String servlet = zabinfo.servlet;
    String s = "";
    String id = (String) zabinfo.ses.getAttribute("id");
	s+="<div id=\"frontcompic\" class=\"text-center\">\n";
	s+="\t<img src=\"images/company.png\">\n";
	s+="</div>\n";
    s += "<div id=\"signin-form\">\n";
    s += "\t<form class=\"text-center\" onSubmit=\"return submitIt(this)\" action=\""+servlet+"\" method=\"post\" name=\"login\" autocomplete=\"off\">\n";
    s += "\t\t<input name=\"screen\" type=\"hidden\" value=\"*login\">\n";
	s += "\t\t<div class=\"input-group\">\n";
    s+= "\t\t\t<div class=\"input-group-prepend\">\n";
    s+= "\t\t\t\t<span class=\"input-group-text form-control\"><i class=\"fa fa-user\"></i></span>\n";
    s+= "\t\t\t</div>\n";
	s += "  \t\t<input class=\"form-control mb-2\" type=\"text\" id=\"email\" placeholder=\"Enter User ID\" name=\"email\" required>\n";
	s+="\t\t</div>\n";
	s+="\t\t<div class=\"input-group\">\n";
    s+= "\t\t\t<div class=\"input-group-prepend\">\n";
    s+= "\t\t\t\t<span class=\"input-group-text form-control\"><i class=\"fa fa-lock\"></i></span>\n";
    s+= "\t\t\t</div>\n";
	s += "  \t\t<input type=\"password\" id=\"password\" class=\"form-control mb-2\" placeholder=\"Enter Password\" name=\"password\">\n";
	s+="\t\t</div>\n";
	s += "\t\t<button name=\"command\" class=\"btn btn-success btn-block\" type=\"submit\" value=\"Log In\"><i class=\"fas fa-sign-in-alt\"></i>Sign in</button>\n";

	s += "\t\t<p class=\"mt-2 mb-3 text-muted\">Licensed To: "+zabConf.licenseto+"</p>\n";
	s += "\t\t<p class=\"mt-2 mb-3 text-muted\">powered by Acme Framework</p>\n";
    s += "</form>\n";
    s += "</div>\n";
    return s;

  }
  /**
   * Chooses which report server URL the report screens use by comparing the start of the client
   * address with zabConf.localnet. With a 10-character localnet, only the first 10 characters of
   * the client address are compared. A match sets reportURL to reportURL2, and any other address
   * gets reportURLmain. An empty localnet leaves reportURL as it was.
   */
  public static void getReportURL(zabInfo zabinfo)	{
	String tradeip= zabinfo.req.getRemoteAddr();
	if(!zabConf.localnet.equals(""))
	{
		// A client address shorter than localnet is left whole, so it matches only if it is
		// identical to localnet.
		if (tradeip.length() >= zabConf.localnet.length())
			tradeip = tradeip.substring(0,zabConf.localnet.length());
		if(zabConf.localnet.equals(tradeip))
			zabConf.reportURL = zabConf.reportURL2;
		else
			zabConf.reportURL = zabConf.reportURLmain;
	}
  }
  /**
   * Loads a plug-in class by name and returns its result. Argument splits param such as "Tax(5)"
   * into command "Tax" and argument "5". Each package in zabConf.packages is tried in turn, so
   * with packages {"a","b"} a.Tax is tried before b.Tax. The instance gets the request data, form
   * and field only when each is non-null, and getResult then gets the bracketed argument.
   */
  public static String specialClass(String param, zabFields f, zabInfo zabinfo, zabForm form) {
		String s="";
		Argument a = new Argument(param,'(',')');
		for(int i=0;i<zabConf.packages.length; i++) {
			s =zabConf.packages[i] + "."+a.command;
			zabInterface di = null;
		 	try {
				// Needs a class with a public no-argument constructor that implements
				// zabInterface. A class that is found but does not implement it throws
				// ClassCastException, which the general catch turns into an error message.
				di = (zabInterface) Class.forName(s).newInstance();
				if(zabinfo!=null)
					di.setData(zabinfo);
				if(form!=null)
					di.setForm(form);
				if(f!=null)
					di.setField(f);
				return di.getResult(a.arg);
			}
		 	catch (ClassNotFoundException cnfe) {
				// A missing class moves on to the next package, and only a miss in the last
				// package ends the search with "Not Found". Access and instantiation failures
				// return at once without trying further packages.
				if (i == zabConf.packages.length - 1) return "Class "+ s + " Not Found";
		 	}
			catch (IllegalAccessException iae) {
				return "Class "+ s + " Cannot be Accessed";
			}
		 	catch (InstantiationException ie) {
				return "Class "+ s + " Cannot be Instantitated";
		 	} catch (Exception e) {
		 		return "Error in Class " + a.command + "<br>" + e.getMessage();
		 	}

		}
		// Reached only when zabConf.packages is empty, since every pass of the loop either returns
		// or goes on to the next package, and a miss in the last package also returns.
		return "Class " + a.command + " Could Not be Loaded";
	}

  /**
   * Returns the comma-separated column list for "users" or "business", ignoring case, and an empty
   * string for any other name. updateBusiness splits the business list into column names and pairs
   * each with the request value at the same position.
   */
  public static String columns(String name) {
    String s = "";
    if(name.equalsIgnoreCase("users")) {
      s = "xfirst, xmiddle, xlast, xsalute, xorg, xtitle, xadd1, xadd2, xcity, xstate, xzip, xcountry, xphone, xfax";
    } else if(name.equalsIgnoreCase("business")) {
      s = "zorg, xmadd, xcity, xstate, xzip, xcountry, xphone, xfax, xcontact, xemail, xurl, xdformat,xdsep,xtimage,xbimage,xcustom";
    }
    return s;
  }

  /**
   * Refills a form field from the request. An absent parameter becomes an empty value, and a
   * present one is escaped, so a double quote in it becomes &quot; inside the value attribute.
   */
  private static String formValue(zabInfo zabinfo, String name) {
    String v = zabinfo.getParameter(name);
    return v == null ? "" : escapeHtml(v);
  }

  /**
   * Renders the personal-details rows inside zabConf.table and closes that table. Each input is
   * refilled through formValue, so a redisplayed form keeps what was typed.
   */
  public static String user(zabInfo zabinfo) {
    String s = "";
    s+=  zabConf.table;
    s+= "<TR>"+zabConf.tdlt+"<SPAN class=caption>Prefix (Mr/Ms/Dr) </SPAN>";
    s+= "<INPUT class=textbox NAME=salute TYPE=TEXT SIZE=4 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "salute");
    s+= "\">";
    s+= "<TR>"+zabConf.tdlt+"<SPAN class=caption>First Name</SPAN>";
    s+= "<INPUT class=textbox NAME=first TYPE=TEXT SIZE=20 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "first");
    s+= "\">";
    s+= "<SPAN class=caption> Middle Name </SPAN><INPUT class=textbox NAME=middle TYPE=TEXT SIZE=20 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "middle");
    s+= "\">";
    s+= "<SPAN class=caption>Last Name</SPAN><INPUT class=textbox NAME=last TYPE=TEXT SIZE=30 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "last");
    s+= "\"></TD></TR>\n";
    s+= "<TR>"+zabConf.tdlt+"<SPAN class=caption>Organization</SPAN>";
    s+= "<INPUT class=textbox NAME=org TYPE=TEXT SIZE=50 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "org");
		s+= "\"></TD></TR>\n";
    s+= "<TR>"+zabConf.tdlt+"<SPAN class=caption>Title</SPAN>";
    s+= "<INPUT class=textbox NAME=title TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "title");
		s+= "\"></TD></TR>\n";
    s+= "<TR>"+zabConf.tdlt+"<SPAN class=caption>Address</SPAN>";
    s+= "<INPUT class=textbox NAME=add1 TYPE=Text SIZE=40 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "add1");
		s+= "\"></TD></TR>\n";
    s+= "<TR>"+zabConf.tdlt+"<SPAN class=caption>City</SPAN>";
    s+= "<INPUT class=textbox NAME=city TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "city");		s+= "\"></TD></TR>\n";
    s+= "<TR>"+zabConf.tdlt+"<SPAN class=caption>State</SPAN>";
    s+= "<INPUT class=textbox NAME=state TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "state");
		s+= "\"></TD></TR>\n";
    s+= "<TR>"+zabConf.tdlt+"<SPAN class=caption>Postal Code/Zip</SPAN>";
    s+= "<INPUT class=textbox NAME=zip TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "zip");
		s+= "\"></TD></TR>\n";
    s+= "<TR>"+zabConf.tdlt+"<SPAN class=caption>Country</SPAN>";
    s+= "<INPUT class=textbox NAME=country TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "country");
		s+= "\"></TD></TR>\n";
    s+= "<TR>"+zabConf.tdlt+"<SPAN class=caption>Phone</SPAN>";
    s+= "<INPUT class=textbox NAME=phone TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "phone");
		s+= "\"></TD></TR>\n";
    s+= "<TR>"+zabConf.tdlt+"<SPAN class=caption>Fax</SPAN>";
    s+= "<INPUT class=textbox NAME=fax TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
    s+= formValue(zabinfo, "fax");
		s+= "\"></TD></TR>\n";
    s+= "</TABLE>";
    return s;
  }

 	/**
 	 * Draws and processes the Model (module parameter) selection form. A command starting with
 	 * "Add" saves the choices through updateModels, clears the command and shows the "zbusiness"
 	 * screen. Any command starting with "U" (Update or Unload) saves and then redraws this form.
 	 */
 	public static String setModuleParams(zabInfo zabinfo, boolean add)  {
		String command = zabinfo.getParameter("command");
		if(command != null) {
			if(command.startsWith("Add"))  {
				updateModels(zabinfo);
				zabScreenObject p = new zabScreenObject("zbusiness", zabinfo);
				zabinfo.globals.put("screen","zbusiness");
				// Clearing command means code that reads it while the zbusiness page is drawn does
				// not see an "Add" command.
				zabinfo.setParameter("command","");
				return  zabDisplay.page(zabinfo,p);
			} else if(command.startsWith("U")) {
				updateModels(zabinfo);
			}
		}
    String servlet = zabinfo.servlet;
    String id = (String) zabinfo.ses.getAttribute("id");
    Vector vc = new Vector(); // Vector button Captions
    Vector vn = new Vector(); // Vector button Names

		Statement stmt = null;
		ResultSet rs = null;
		try {
			// Reads this business's active Model rows. vc and vn are filled in step, so index k of
			// vc (caption) and index k of vn (long text) come from the same row.
			stmt = zabinfo.con.createStatement();
      rs = stmt.executeQuery("select xcaption,xlong from xlocals where zid = "
																+ quote + id + quote
																+ " and xtypelocal = 'Model' and zactive='1'");
      while (rs.next()) {
				vc.addElement(rs.getString("xcaption"));
				vn.addElement(rs.getString("xlong"));
			}
		}
		catch(SQLException e) {}
		finally {
			try {
        if(stmt != null) stmt.close();
	      } catch(SQLException e) {}
		}
    String s = "";
    s+= "<FORM ACTION=\""+servlet+"\" METHOD=POST>";
    s+= "<INPUT class=p name=screen type=hidden value=\"*models\">";
    // escapeHtml keeps null as null, and string concatenation turns it into the text "null", so a
    // request without select carries value="null" forward.
    s+= "<INPUT class=p name=select type=hidden value=\""+escapeHtml(zabinfo.getParameter("select"))+"\">";
    s+= zabConf.table; //start the table
    s+= "<TR><TD bgcolor=#cfb997 align=center colspan=4>";
    s+= "<TABLE  width=100%><TR><TD align=left>";
    s+= "<SPAN class=sheader><ACRONYM>Add Common Parameters For Your Modules</ACRONYM></SPAN>";
		s+= "</TD><TD align=right>";
		// add chooses the first-time buttons. The edit view adds Unload, whose value starts with
		// "U", so it also reaches updateModels, which then unloads the ticked models.
		if(add)  {
			s+= "<INPUT class=button  NAME=command TYPE=SUBMIT VALUE=\"Add Params\"> ";
			s+= "<INPUT class=button  NAME=command TYPE=RESET VALUE=\"Reset\"></strong>";
		} else {
 			s+= "<INPUT class=button  NAME=command TYPE=SUBMIT VALUE=\"Update\"> ";
 			s+= "<INPUT class=button  NAME=command TYPE=SUBMIT VALUE=\"Unload\"> ";
			s+= "<INPUT class=button  NAME=command TYPE=RESET VALUE=\"Reset\"></strong>";
		}
    s+= "</TD></TR></TABLE>";
    s+= "</TD></TR>";
	  int index = -1;
	  String [] sa = null;
		for(int i=0; i<zabConf.models.length; i++) {
			String x = zabConf.models[i];
			// Asks each model's .param resource under zabConf.resourcePath for keys mo, ca and de.
			// sa[0] and sa[1] pass through zabinfo.get before use as caption and description. A
			// model whose resource yields nothing is skipped.
			sa = zabConf.getParam(zabConf.resourcePath+x+".param", "mo,ca,de",  " ", "data");
			if(sa == null || sa[0] == null)
				continue;
			String c = zabinfo.get(sa[0]);
			String n = zabinfo.get(sa[1]);
		  // Checkbox names are the captions, so the browser sends a parameter named after each
		  // ticked caption; updateModels uses those names to find the ticks.
		  index = vc.indexOf(c);
			// Two models share a row: even positions open a row and odd positions close it, so
			// models 0 and 1 fill the first row and 2 and 3 the second.
			if(i%2 == 0)
		    	s += "<TR>";
		    s += zabConf.tdcheck + "<INPUT class=p NAME="+c+" align=top TYPE=Checkbox SIZE=1 MAXLENGTH=1 ";
				// A stored caption ticks the box and replaces the resource description with the
				// stored xlong text. On a new business only the first model is pre-ticked.
				if(index >= 0) {
      		s+= " CHECKED ";
					n = (String)vn.elementAt(index);
				} else if(add && i==0) {
      		s+= " CHECKED ";
				}
		    s += "></TD>";
  		  s += zabConf.tddesc+"<strong>"+c+"</strong><br>"+n+"</TD>";
			if(i%2 != 0)
				s+= "</TR>";
		}
		s+= "</TABLE>";
		s+= "<P>";
		s+= "</FORM>";
		return s;
	}

	/**
	 * Draws and processes the Module selection form, the first step after addBusiness. A command
	 * starting with "Add" saves through updateModules and goes straight on to setModuleParams in
	 * add mode; one starting with "Upd" saves and redraws. Unlike the model form, add mode
	 * pre-ticks every module not yet stored.
	 */
	public static String modules(zabInfo zabinfo, boolean add) {
		String command = zabinfo.getParameter("command");
		if(command != null) {
			if(command.startsWith("Add"))  {
				updateModules(zabinfo);
				zabinfo.setParameter("command","");
				return setModuleParams(zabinfo, true);
			} else if(command.startsWith("Upd")) {
				updateModules(zabinfo);
			}
		}
    String servlet = zabinfo.servlet;
    String id = (String) zabinfo.ses.getAttribute("id");
    Vector vc = new Vector(); // Vector of button Captions
    Vector vn = new Vector(); // Vector of button Names
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = zabinfo.con.createStatement();
      // Same paired-vector read as setModuleParams, but for the active Module rows of the
      // session's business.
      rs = stmt.executeQuery("select xcaption,xlong from xlocals where zid = "
																+ quote + id + quote
																+ " and xtypelocal = 'Module' and zactive='1'");
      while (rs.next()) {
				vc.addElement(rs.getString("xcaption"));
				vn.addElement(rs.getString("xlong"));
			}
		}
		catch(SQLException e) {}
		finally {
			try {
        if(stmt != null) stmt.close();
	      } catch(SQLException e) {}
		}
    String s = "";
    s+= "<FORM ACTION=\""+servlet+"\" METHOD=POST>";
    s+= "<INPUT class=p name=screen type=hidden value=\"*modules\">";
    s+= "<INPUT class=p name=select type=hidden value=\""+escapeHtml(zabinfo.getParameter("select"))+"\">";
    s+= zabConf.table;
    s+= "<TR><TD bgcolor=#cfb997 align=center colspan=4>";
    s+= "<TABLE width=100%><TR><TD align=left>";
    s+= "<SPAN class=sheader><ACRONYM>Select Modules For Your Business</ACRONYM></SPAN>";

		s+= "</TD><TD align=right>";
		if(add)  {
			s+= "<INPUT class=button  NAME=command TYPE=SUBMIT VALUE=\"Add Modules\"> ";
			s+= "<INPUT class=button  NAME=command TYPE=RESET VALUE=\"Reset\"></strong>";
		} else {
 			s+= "<INPUT class=button  NAME=command TYPE=SUBMIT VALUE=\"Update\"> ";
			s+= "<INPUT class=button  NAME=command TYPE=RESET VALUE=\"Reset\"></strong>";
		}
    s+= "</TD></TR></TABLE>";
    s+= "</TD></TR>";
	  int index = -1;
	  String [] sa = null;
		for(int i=0; i<zabConf.modules.length; i++) {
			String x = zabConf.modules[i];
			// Module resources are asked for five keys (mo, ca, de, tr, co), but only the first
			// two are shown on this form.
			sa = zabConf.getParam(zabConf.resourcePath+x+".module", "mo,ca,de,tr,co", " ", "end");
			String c = zabinfo.get(sa[0]);
			String n = zabinfo.get(sa[1]);
		  index = vc.indexOf(c);
			if(i%2 == 0)
		    	s += "<TR>";
		    // The name is quoted because an unquoted HTML attribute ends at whitespace, and a
		    // caption with spaces must stay one parameter name for updateModules to match.
		    s += zabConf.tdcheck + "<INPUT class=caption NAME=\""+c+"\" align=top TYPE=Checkbox SIZE=1 MAXLENGTH=1 ";
				// A stored caption ticks the box and takes the stored long text. In add mode every
				// other module is ticked as well.
				if(vc.contains(c)) {
      		s+= " CHECKED ";
					n = (String)vn.elementAt(index);
				} else if(add) {
      		s+= " CHECKED ";
				}
		    s += "></TD>";
  		  s += zabConf.tddesc+"<strong>"+c+"</strong><br>"+n+"</TD>";
			if(i%2 != 0)
				s+= "</TR>";
		}
		s+= "</TABLE>";
		s+= "<P>";
		s+= "</FORM>";
		return s;
	}

  /**
   * Refills zabinfo.business with zid-to-name pairs for every business where an active user has
   * this e-mail and password. The map is cleared first, so businesses from an earlier login do not
   * remain. Returns an empty string on success and a paragraph with the SQL and error message on
   * failure; selectBusiness ignores the text and uses only the map.
   */
  public static String businesslist(zabInfo zabinfo, HttpServletRequest req, Connection con, String email, String password)    {
    //Load the businesses of this user from the database
    zabinfo.business.clear();
    int x2 = 0;
    String x1 = "";
    ResultSet rs=null;
    PreparedStatement stmt=null;
    int i = 0;
		int br = -1;
    String s = "";
    String sql = "select zid, zorg from zbusiness where zid in (select zid from xusers where zemail=? and xpassword=? and zactive='1')";
		try {
			stmt = con.prepareStatement(sql);
			stmt.setString(1,email);
			stmt.setString(2,password);
      rs = stmt.executeQuery();
      while (rs.next()) {
        i++;
			br++;
			// zid is read as an object and turned into an int through its text form.
			x2 = zabTools.getInt(""+rs.getObject("zid"));
			x1 = rs.getString("zorg");
			zabinfo.business.put(x2,x1);
		}
		}
		catch (SQLException esql) {
			s = "<P>"+i+sql+"<br>"+esql.getMessage()+"<br>";
		}
		finally {
			try {
        if(stmt != null) stmt.close();
      } catch (SQLException esql) {}
		}
		br++;
		// With newBusiness set, the pair is put again after the loop. x2 and x1 still hold the
		// last row read, or 0 and an empty name when no row matched.
		if(zabConf.newBusiness) {
				zabinfo.business.put(x2,x1);
		}
		return s;
  }

  /**
   * Routes a request to a screen builder by the prefix of the globals "screen" value. The tests
   * run in order with startsWith, so a longer name must be tested before any shorter prefix of it.
   * "*opdashboard" and "*opmobileorder" precede "*op", and "*businesslogout" precedes "*business".
   * A new "*op..." screen placed after "*op" would never be reached.
   */
  public static String specialPage(zabInfo zabinfo) {
		// The screen global must be set; a null value makes the first startsWith call throw
		// NullPointerException.
		String screen = (String)zabinfo.globals.get("screen");
		String command = null;
		command = zabinfo.getParameter("command");
		if(screen.startsWith("*dx")) {
			return "";
		} else if(screen.startsWith("*sendForActivation")) {
			return sendForActivation(zabinfo);
		} else if(screen.startsWith("*module")) {
			return modules(zabinfo,false)+"</TD>";
		} else if(screen.startsWith("*model")) {
			return setModuleParams(zabinfo,false)+"</TD>";
		} else if(screen.startsWith("*wcrystal")) {
			return wcrystal(zabinfo,screen);
		} else if(screen.startsWith("*bocrystal")) {
			return bocrystal(zabinfo,screen);
		} else if(screen.startsWith("*bowcrystal")) {
			return bowcrystal(zabinfo,screen);
		} else if(screen.startsWith("*acrystal")) {
			return acrystal(zabinfo,screen);
		} else if(screen.startsWith("*aspcrystal")) {
			return aspcrystal(zabinfo,screen);
		} else if(screen.startsWith("*jspcrystal")) {
			return jspcrystal(zabinfo,screen);
		} else if(screen.startsWith("*viewcrystal")) {
			return  zabcrystal(zabinfo,screen);
		} else if(screen.startsWith("*2viewcrystal")) {
			return zabcrystal2(zabinfo,screen);
		} else if(screen.startsWith("*nbviewcrystal")) {
			return zabcrystalab(zabinfo,screen);
		} else if(screen.startsWith("*wjspcrystal")) {
			return wjspcrystal(zabinfo,screen);
		} else if(screen.startsWith("*crystal")) {
			return crystal(zabinfo,screen);
		} else if(screen.startsWith("*spcrystal")) {
			return spcrystal(zabinfo,screen);
		} else if(screen.startsWith("*spwcrystal")) {
			return spwcrystal(zabinfo,screen);
		} else if(screen.startsWith("*spucrystal")) {
			return spucrystal(zabinfo,screen);
		} else if(screen.startsWith("*ucrystal")) {
			return ucrystal(zabinfo,screen);
		} else if(screen.startsWith("*htmlcrystal")) {
			return htmlcrystal(zabinfo,screen);
		} else if(screen.startsWith("*podashboard")) {
			return PODashBoard.specialPage(zabinfo);
		} else if(screen.startsWith("*opdashboard")) {
			return OPDashBoard.specialPage(zabinfo);
		} else if(screen.startsWith("*opmobileorder")) {
			return zabMobileOrder.specialPage(zabinfo);
		} else if(screen.startsWith("*op")) {
			return opPOSscreen.specialPage(zabinfo);
		} else if(screen.startsWith("*zabscreen")) {
			// Example: screen "*zabscreenOrders" passes "Orders" to zabCustomScreen.
			String zabCustomScreenName =  screen.substring("*zabscreen".length(),screen.length());
			return zabCustomScreen.specialPage(zabinfo,zabCustomScreenName);
		} else if(screen.startsWith("*sm")) {
			return SMScreens.specialPage(zabinfo);
		} else if(screen.startsWith("*login")) {
			return login(zabinfo,screen);
		} else if(screen.startsWith("*logout")) {
			return logout(zabinfo, screen);
		} else if(screen.startsWith("*businesslogout")) {
			return logout(zabinfo, screen);
		} else if(screen.startsWith("*select")) {
			// "*select" shows the business list; each of its links carries the chosen business id
			// back to the servlet.
			return selectBusiness(zabinfo);
		} else if(screen.startsWith("*newuser")) {
			return newUser(zabinfo);
		} else if(screen.startsWith("*business")) {
			return  wcrystal(zabinfo,screen);
		} else if(screen.startsWith("*jasper")) {
			return jasper(zabinfo,screen);
		} else {
			// Any screen that matches no prefix, like "*dx", produces an empty page.
			return "";
		}
	}
  /**
   * Draws the activation request form. When the form is submitted, the method writes the company
   * details and the three machine identifiers from MiscUtils to an activation file. The path
   * depends on zabinfo.os: 0 puts the file on the drive letter typed into File Location, and 4
   * appends the file name to the typed prefix as it is.
   */
  public static String sendForActivation(zabInfo zabinfo) {
		String servlet = zabinfo.servlet;
		String s = "";
		String proxyHost = "";
		String result="";
		s += "<form onSubmit=\"return submitIt(this)\" action=\""+servlet+"\" method=post name=\"login\">\n";
		s+= "<input class=p name=screen type=hidden value=\"*sendForActivation\">\n";
		s += "<TABLE border=0 cellpadding=1 cellspacing=1 height=100% width=100% align=center>\n";
		s += "\t<TR>\n\t\t<TD align=center width=30%>\n";
		s += "\t\t\t<TABLE bgcolor=#ecf5fb id=fmrighttable cellSpacing=0 cellPadding=0 height=120 width=400 border=0>\n";
		s += "\t\t\t\t<TR>\n";
		s += "\t\t\t\t\t<TD valign=top align=center>\n";
		s += "\t\t\t\t\t\t<TABLE id=fmsigntable cellSpacing=0 cellPadding=6 width=\"100%\" border=0>\n";
		s += "\t\t\t\t\t\t\t<TR>\n";
		s += "\t\t\t\t\t\t\t\t<TD colspan=2 align=center>\n";
		s += "\t\t\t\t\t\t\t\t\t<H3>Enter Your Company Information</H3>\n";
		s += "\t\t\t\t\t\t\t\t</TD>\n";
		s += "\t\t\t\t\t\t\t</TR>\n";
		s += "\t\t\t\t\t\t\t<TR>\n";
		s += "\t\t\t\t\t\t\t\t<TD align=left class=captiontd>\t\t\t\t\t\t\t\t\t<SPAN class=caption>Name Of Company</SPAN>\t\t\t\t\t\t\t\t</TD>\n";
		s += "\t\t\t\t\t\t\t\t<TD align=center>\t\t\t\t\t\t\t\t\t<INPUT id=\"companyName\" style=\"width:300px;\" type=text class=textbox size=35 name=companyName placeholder=\"Company Name\">\t\t\t\t\t\t\t\t</TD>\n";
		s += "\t\t\t\t\t\t\t</TR>\n";
		s += "\t\t\t\t\t\t\t<TR>\n";
		s += "\t\t\t\t\t\t\t\t<TD align=left class=captiontd>\t\t\t\t\t\t\t\t\t<SPAN class=caption>Address</SPAN>\t\t\t\t\t\t\t\t</TD>\n";
		s += "\t\t\t\t\t\t\t\t<TD align=center>\t\t\t\t\t\t\t\t\t<TEXTAREA Rows=4 class=textbox style=\"width:298px;\" NAME=CompanyAddress TYPE=text SIZE=35 value=\"\" placeholder=\"Address\"></textarea>\t\t\t\t\t\t\t\t</TD>\n";
		s += "\t\t\t\t\t\t\t</TR>\n";
		s += "\t\t\t\t\t\t\t<TR>\n";
		s += "\t\t\t\t\t\t\t\t<TD align=left class=captiontd>\t\t\t\t\t\t\t\t\t<SPAN class=caption>Contact No</SPAN>\t\t\t\t\t\t\t\t</TD>\n";
		s += "\t\t\t\t\t\t\t\t<TD align=center>\t\t\t\t\t\t\t\t\t<INPUT id=\"phone\" style=\"width:300px;\" type=text class=textbox size=35 name=phone placeholder=\"Contact No\">\t\t\t\t\t\t\t\t</TD>\n";
		s += "\t\t\t\t\t\t\t</TR>\n";
		s += "\t\t\t\t\t\t\t<TR>\n";
		s += "\t\t\t\t\t\t\t\t<TD align=left class=captiontd>\t\t\t\t\t\t\t\t\t<SPAN class=caption>File Location</SPAN>\t\t\t\t\t\t\t\t</TD>\n";
		// The default "d" suits os 0, where it yields the path d:\ZABActivationFile.txt.
		s += "\t\t\t\t\t\t\t\t<TD align=center>\t\t\t\t\t\t\t\t\t<INPUT id=\"filelocation\" style=\"width:300px;\" type=text class=textbox size=35 name=filelocation placeholder=\"File Location\" value=\"d\">\t\t\t\t\t\t\t\t</TD>\n";
		s += "\t\t\t\t\t\t\t</TR>\n";
		s += "\t\t\t\t\t\t\t<TR>\n";
		s += "\t\t\t\t\t\t\t\t<TD align=center colspan=2>\n";
		s += "\t\t\t\t\t\t\t\t\t<SPAN class=caption>Before Submit Read The Instruction Carefully<br>Call For Support: 12 34 5678901, 09876543210</SPAN>\t\t\t\t\t\t\t\t</TD>\n";
		s += "\t\t\t\t\t\t\t</TR>\n";
		s += "\t\t\t\t\t\t\t<tr>\n";
		s += "\t\t\t\t\t\t\t\t<td align=center colspan=2>\n";
		s += "\t\t\t\t\t\t\t\t\t<input class=frontbut name=command type=submit value=\"Submit For Activation\">\n";
		s += "\t\t\t\t\t\t\t\t</td>\n";
		s += "\t\t\t\t\t\t\t</tr>\n";
		// The form is drawn on every call; the file is written only when the request carries the
		// submit command.
		String command = zabinfo.getParameter("command");
		if(command==null)
			command="";
		if(command.equals("Submit For Activation")) {
			  String bodyText = "Company Name: "+ zabinfo.getParameter("companyName") + ",\n"+
			  "Address: "+zabinfo.getParameter("CompanyAddress") + ",\n"+
			  "Phone: "+zabinfo.getParameter("phone") + ",\n"+
				"File Location: "+zabinfo.getParameter("filelocation") + ",\n"+
				"Bios:"+MiscUtils.get1() + ",\n"+
				"Number:"+MiscUtils.get2() + ",\n"+
				"ProcessID:"+MiscUtils.get3() + ",\n"+
			  "ID: ";
				String f = "";
				// For any os value other than 0 or 4, f stays empty and opening the
				// FileOutputStream fails. The catch below prints the error and the page is still
				// returned.
				if(zabinfo.os==0)
					f = zabinfo.getParameter("filelocation")+":\\ZABActivationFile.txt";
				else if(zabinfo.os==4)
					f = zabinfo.getParameter("filelocation")+"ZABActivationFile.txt" ;
				if(result.equals("false"))
					s+= "\t\t\t\t\t\t\t<TR>\n\t\t\t\t\t\t\t\t<TD align=left colspan=2>\t\t\t\t\t\t\t\t\t<SPAN class=keytext>Having problem with internet connection.<br>Please find the file \""+f+"\" and email to activation@vendor.example</SPAN>" +
							  "\t\t\t\t\t\t\t\t</TD>\n" +
							  "\t\t\t\t\t\t\t</TR>\n";

		  s+= "\t\t\t\t\t\t</TABLE>\n";
		  s+= "\t\t\t\t\t</TD>\n";
		  s+= "\t\t\t\t</TR>\n";
		  s+= "\t\t\t</TABLE>\n";
		  s += "\t\t\t<img id=\"top\" src=\"images/bottom.png\" alt=\"\" width=400>\n";
		  s+= "\t\t</TD>\n\t</TR>\n";
		  s+= "</TABLE>\n";
		  s+= "</TD></TR></TABLE>";
		  s+= "</FORM>";

			    // the activation details are written ciphered to the given location
			    try {
				    FileOutputStream fo = new FileOutputStream(f);
				   		ByteArrayOutputStream ba = new ByteArrayOutputStream();
							ObjectOutputStream o = new ObjectOutputStream(ba);

							// The text is written as a serialized Java String and the whole byte
							// stream then goes through zabConf.cipher. Reading it back means
							// deciphering first and then using an ObjectInputStream.
							o.writeObject(bodyText);
							o.flush();
							byte [] b = ba.toByteArray();
							b = zabConf.cipher(b);
							// reset empties the buffer before the ciphered bytes replace the plain
							// ones, so only ciphered data reaches the file.
							ba.reset();
							ba.write(b);
							ba.writeTo(fo);
				    fo.close();
				   }
				   catch (Exception ex) {
						System.err.println("WriteError:"+ex.getMessage());
					}
		}
		return s;
  }
  /**
   * Creates or drops the tables named after the first space of pageName, separated by commas; the
   * space itself stays at the start of the list. A name starting with '-' is removed, and any
   * other is created through zabTableDef with zabConf.fieldsTable. Example: "init users,-old"
   * creates users and removes old. pageName must contain a space: indexOf otherwise returns -1 and
   * substring(-1) throws.
   */
  public static String initdb(zabInfo zabinfo, String pageName) {
	String s = "";
	pageName = pageName.substring(pageName.indexOf(' '));
	String [] sa = zabTools.parse(pageName,",");
	for(int i=0; i<sa.length; i++) {
		if(sa[i].charAt(0) == '-') {
			sa[i] = sa[i].substring(1);
			s+="<P><b>Deleting table: " + sa[i] + "</b><br>";
			zabTableDef table = new zabTableDef(sa[i],zabConf.fieldsTable,zabinfo);
			s += table.Remove(zabinfo);
		} else {
			s+="<P><b>Creating table: " + sa[i] + "</b><br>";
			zabTableDef table = new zabTableDef(sa[i],zabConf.fieldsTable,zabinfo);
			s += table.Create(zabinfo);
		}
	}
	return s+"<br>";
  }
  /**
   * Issues a one-time code for the user whose e-mail and password checkUser put in the session. It
   * stores the code in xusers.xotp, keeps the mobile number in the session and returns the code
   * entry page. The page posts screen "*login" with command "Log In", and login then compares the
   * typed code through checkotp.
   */
  public static String otplogin(zabInfo zabinfo)
  {
	  String s = "";
	  String sql = "";
	  String []result=null;
	  Statement stmt = null;
	  ResultSet rs = null;
	  String userid = ""+zabinfo.ses.getAttribute("email");
	  String password = (String) zabinfo.ses.getAttribute("password");
	  // lookupValue returns an empty string, never null, when there is no member row. In that case
	  // a placeholder number is used, so the masked display below still has digits to show.
	  String mobile = ""+lookupValue(zabinfo, "select xmobile from bmmemberinfo where xcus = ?", userid);
	  if(mobile==null || mobile.equals("")) mobile="01010000000";
	  Random random = new SecureRandom();
	  // nextInt(9999) gives 0 to 9998. The value is stored without leading zeros, so 42 is stored
	  // as "42" and must be typed as 42 to match. The code field's maxlength of 4 fits the largest
	  // value.
	  int otp = random.nextInt(9999);
	  sql = "update xusers set xotp = ?";
     	  sql += " where zemail = ?";
          sql += " and xpassword = ?";
	  // The update matches on e-mail and password, so every xusers row with that pair, in any
	  // business, gets the same code.
	  executeUpdate(zabinfo, sql, ""+otp, userid, ""+password);
	  zabinfo.ses.setAttribute("otpmobile", mobile);
					  s+="    <style>\r\n" +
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

					  // otp-field is the parameter name that checkotp reads, and the button value
					  // "Log In" sends the post into login's code check.
					  s +="<form onsubmit=\"return submitIt(this)\" action=\"login\" method=\"post\" name=\"login\" autocomplete=\"off\"><input name=\"screen\"\r\n" +
					  "        type=\"hidden\" value=\"*login\">\r\n" +
					  "    <div class=\"container-fluid\">\r\n" +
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
					  "                    <p>+88*********"+mobile.substring(mobile.length() - 2)+"</p>\r\n" +
					  "                    <input class=\"m-2 border h-10 w-2 text-center form-control rounded\" type=\"text\" name=\"otp-field\" id=\"otp-field\" maxlength=\"4\" />\r\n" +
					  "          \t\t\t<button id=\"submit-btn\" class=\"btn btn-success\" type=\"submit\" name=\"command\" value=\"Log In\">Submit</button>\n"+
					  "                    <button id=\"resend-btn\" class=\"btn btn-warning\">Resend OTP</button>\r\n" +
					  "                    <p class=\"mt-2 mb-3 text-muted\"></p>\r\n" +
					  "                    <h1 style=\"color:#FE5722; font-size: 25px;\">CareSuite</h1>\r\n" +
					  "                    <p></p>\r\n" +
					  "                    <p class=\"mt-3 mb-3 text-muted\">Licensed To: Example Clinic Ltd</p>\r\n" +
					  "                    <p class=\"mt-3 mb-3 \"><a href=\"\"><span class=\"payment\">Online Payment</span></a></p>\r\n" +
					  "                    <p class=\"mt-5 mb-3 text-muted\"><img id=\"pwdzabpic\" src=\"images/zabsmall.png\">"+
					  "\t\t\t\t\t\t<span class=\"crtext\">Powered By \u00c2\u00a9 Acme Framework\r\n" +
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
					  "</form>" +
					  "\t\t<script language=\"javascript\" type=\"text/javascript\">\r\n" +
					  "        window.onload = function() {" +
					  "            otpfunction();}" +
					  "    </script>" ;

	return s;
  }
  /**
   * Handles the "*login" screen; without a valid licence nothing is drawn. For "Log In", a correct
   * one-time code (when zabConf.otp is "yes") goes straight to business selection. Otherwise
   * checkUser chooses between the business list, the code page, the new-user form, or the login
   * form again with the failure message. Every "Log In" attempt, successful or not, then adds a
   * row to zlogintrail.
   */
  public static String login(zabInfo zabinfo, String pageName) {
	String s = "";
	String command = zabinfo.getParameter("command");
	if(command==null) command="";
	if(!zabConf.validLicense())
		return "";
	if(command.equals("Log In")) {
		// On the code page's submit, checkotp compares against the e-mail and password kept in the
		// session from the previous request, so checkUser is not run again.
		if(zabConf.otp.equals("yes") && checkotp(zabinfo)){
			s+= selectBusiness(zabinfo);
			return s;
		}
		else if(checkUser(zabinfo) == "true") {
			String id = ""+zabinfo.ses.getAttribute("id");
			String userid = ""+zabinfo.ses.getAttribute("email");
			// Two lookups: first the user's role, then that role's xotp flag. Only the flag value
			// "otp" sends the user to the code page.
			String role = ""+lookupValue(zabinfo, "select xrole from xusers where zemail = ?", userid);
			role = ""+lookupValue(zabinfo, "select xotp from xroles where xrole = ?", role);
			if(role == null) role="";
			// Concatenating a missing attribute gives the text "null", which is mapped back to
			// empty here.
			if(id.equals("null")) id="";
			// With no business chosen yet, the user sees the code page or the business list. With
			// a business id already set, the screen global is cleared instead.
			if(id.equals(""))
			 if(zabConf.otp.equals("yes") && checkotp(zabinfo) == false && role.equals("otp"))
				s+= otplogin(zabinfo);
			 else
				s+= selectBusiness(zabinfo);
			else
				zabinfo.globals.put("screen", "");
		} else if(checkUser(zabinfo) == "newUser") {
			s+= newUser(zabinfo);
		} else if(checkUser(zabinfo) == "newBusiness") {
			s+= addBusiness(zabinfo);
		} else {
			// A failed login removes the e-mail from the session and shows the message that
			// checkUser left in the message parameter, above a fresh login form.
			zabinfo.ses.removeAttribute("email");
			s = zabinfo.getParameter("message");
			s = "<SPAN class=info>"+s+"</SPAN><P>";
			s += loginScreen(zabinfo);

		}
		String sql = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The trail row gets zid 0, the current time as login time, zabInfo.MAXdate as logout time
		// and an empty type.
		sql = "insert into zlogintrail(zid,zsessionid,zremip,zserip,zemail,zlogintime,zlogouttime,zuseragent,xtype)";
		sql += "values(0,?,?,?,?,?,?,?,";
		sql += "''";

		sql += ")";
		try {
			stmt = zabinfo.con.prepareStatement(sql);
			stmt.setString(1, zabinfo.ses.getId());
			stmt.setString(2, zabinfo.req.getRemoteAddr());
			stmt.setString(3, zabinfo.req.getLocalAddr());
			// After a failed attempt the e-mail attribute has been removed, so the text "null" is
			// recorded.
			stmt.setString(4, ""+zabinfo.ses.getAttribute("email"));
			stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			stmt.setObject(6, zabInfo.MAXdate);
			stmt.setString(7, ""+zabinfo.userAgent);
			int b = stmt.executeUpdate();
			if(b >0) {}
			else {
				// Zero inserted rows are reported through handleError. An SQLException is dropped
				// and the page is still returned.
				zabDisplay.handleError(zabinfo,"Return Code = " + b);
			}
		}
		catch (SQLException esql) {
			esql.getMessage();
		}
		finally {
			try {
				if(stmt != null) stmt.close();
			}
			catch (SQLException esql) {
			}
		}

	} else {
		// Any other command, including none, clears the e-mail and shows the login form.
		zabinfo.ses.removeAttribute("email");
		s += loginScreen(zabinfo);
	}
		return s;
	}
	/**
	 * Returns the login form followed by the output of selectBusiness. The session keys email, id,
	 * wh and div are removed before selectBusiness runs, so its query binds a null e-mail.
	 */
	public static String logout(zabInfo zabinfo, String pageName) {
		zabinfo.globals.put("menu","main");
		String s="";
		s+= loginScreen(zabinfo);
	    zabinfo.ses.removeAttribute("email");
	    zabinfo.ses.removeAttribute("id");
	    zabinfo.ses.removeAttribute("wh");
	    zabinfo.ses.removeAttribute("div");
		s+= selectBusiness(zabinfo);
		return s;
	}


/**
 * Older form of selectBusiness. "New Business" goes to addBusiness, and the text returned by
 * businesslist is compared with "**None**" to choose between the create prompt and a fixed
 * placeholder table.
 */
public static String selectBusinessold(zabInfo zabinfo)	{
    String servlet = zabinfo.servlet;
			String command = zabinfo.getParameter("command");
			if(command==null) command="";
				if(command.equals("New Business")) {
					return addBusiness(zabinfo);
			}
		String s="";
		String email  = (String) zabinfo.ses.getAttribute("email");
		String password = (String) zabinfo.ses.getAttribute("password");
		String list=businesslist(zabinfo, zabinfo.req, zabinfo.con, email, password);
		if(list.equals("**None**")) {
			s += "<center>";
			s += "<strong>You have not defined any Business Account yet.</strong><P>";
			s+= "<FORM ACTION=\""+servlet+"\" METHOD=POST>";
			s+= "To create a new Business Account, click on this button ";
			s+="<INPUT  class=p NAME=command TYPE=SUBMIT VALUE=\"New Business\">. ";
			s+= "<INPUT class=p name=screen type=hidden value=\"*select\">";
			s+= "<INPUT class=p name=select type=hidden value=\""+zabinfo.getParameter("select")+"\">";
	    s+= "<P>";
		}
		else {
				s += "<FORM ACTION=\""+servlet+"\" METHOD=POST >";
				s += "<TABLE border=0 cellpadding=0 cellspacing=0 align=center valign=\"top\" width=40% height=100%><TR><TD valign=top align=center>";
				s += "<TR><TD valign=top align=center>demo";
				s+= "</TD></TR></TABLE>";
				s += "</TD><TD><TABLE border=0 cellpadding=0 cellspacing=0 valign=\"top\" width=100% height=100%>";
				s+= "</TD></TR></TABLE>";
				s += "</FORM>";
			}
			return s;
	}
/**
 * Lists the user's businesses as links to the servlet with ?id=<zid>, each showing
 * images/<zid>.png. It first calls businesslist to refresh zabinfo.business, then queries again
 * for a display order. Categories Power Plant, Construction, Distribution and Accounts rank 1 to
 * 4, with ties ordered by name. Any other category gets a null rank, whose place depends on how
 * the database sorts nulls.
 */
public static String selectBusiness(zabInfo zabinfo)	{
	String zorg="";
    	String bac="";
    String servlet = zabinfo.servlet;
	PreparedStatement stmt=null;
    ResultSet rs=null;
	ResultSet rs1=null;
	int record=0;
	String command = zabinfo.getParameter("command");
	if(command==null) command="";
    String s="";
	String email  = (String) zabinfo.ses.getAttribute("email");
	String password = (String) zabinfo.ses.getAttribute("password");
	businesslist(zabinfo, zabinfo.req, zabinfo.con, email, password);
	String bid = "";
	String cat = "";
	int col = 10;
    String sql = "select zid, zorg from zbusiness where zid in (select zid from xusers where zemail=? " +
		                "and xpassword=? and zactive='1') order by (case when xcat='Power Plant' then 1 " +
						"when xcat='Construction' then 2 when xcat='Distribution' then 3 when xcat='Accounts' then 4 end),zorg";
	// os 3 renders the business list as a navigation menu, otherwise as a table
	if(zabinfo.os==zabInfo.osAndroid)
		s= "<div id=\"bus-nav\" class=\"stellarnav\">\n" ;
	else {
		s = "<table  width=100% border=0 cellpadding=2 cellspacing=0 valign=\"top\">\n";
		s+= "<tr>";
			}
	try {
			stmt = zabinfo.con.prepareStatement(sql);
			stmt.setString(1,email);
			stmt.setString(2,password);
			rs1 = stmt.executeQuery();
			while (rs1.next()) {
				record++;
				bid = ""+rs1.getInt("zid");
				// The name is escaped because it goes into both the title attribute and the link
				// text.
				zorg = escapeHtml("" + rs1.getString("zorg"));
				bac = zabinfo.servlet+"?id="+bid;

				// Android items each get their own list, and continue skips the table-cell markup.
				if(zabinfo.os==zabInfo.osAndroid) {
					s+= "<ul>";
					s+= "<li><a href=\""+bac+"\" title=\""+zorg+"\"><img src=\"images/"+bid+".png\" width=\"60\" hight=\"10\" alt=\"\">"+zorg+"</a></li>\n" ;
					s+= "</ul>";
					continue;
				}
				s+= "<td valign=\"middle\">\n";
				s+= "<ul id=\"css3menu1\" class=\"topmenu\">";
				s+= "<li class=\"topmenu\"><a href=\""+bac+"\" style=\"width:350px;\" title=\""+zorg+"\"><img src=\"images/"+bid+".png\" width=\"60\" hight=\"10\" alt=\"\">"+zorg+"</a></li>\n" ;
				s+= "</ul>";
				// three businesses per table row
				if(record%3 == 0) {
					// Example: the third, sixth and ninth records end a row, so five businesses
					// fill one row of three and one row of two.
					s += "</td></tr>\n";
						s+="<tr>\n";
				} else {
					s+="</td>\n";
				}
		}
        }
        catch (SQLException esql) {
			// An SQL failure replaces everything built so far with the statement and the message;
			// the closing tags are still appended after it.
			s = "<p>" + sql + "<br>" + esql.getMessage() + "<br>";
		}
        finally {
            try {
                if(stmt != null) stmt.close();
            } catch (SQLException esql) {
            }
        }
		if(zabinfo.os==zabInfo.osAndroid)
			s+= "</div>";
		else
			s+= "</tr></table>\n";
        s += "</form>";
        return s;
   }

  /**
   * Creates a placeholder business named "New Business" for the session user, links the user to
   * it, then starts setup with modules in add mode. The new zid is found by reading back the row
   * with this e-mail and that name, taking the first match. The id, name, date format and
   * separator go into the session before the xusers row is inserted.
   */
  public static String addBusiness(zabInfo zabinfo) {
    String ret = "";
    String sql = "Insert into zbusiness (";
    sql += "zorg, ";
    sql += "ztime, zemail) values (";
    sql += "'New Business',";
    sql += "'" + new Timestamp(System.currentTimeMillis()) +"',";
    sql += "'" + zabTools.unQuote(""+zabinfo.ses.getAttribute("email")) + "')";
    String org = "New Business";
    String email = (String) zabinfo.ses.getAttribute("email");
		Statement s = null;
		ResultSet rs = null;
    try {
      s = zabinfo.con.createStatement();
      int i = s.executeUpdate(sql);
      if(i <= 0) {
        zabDisplay.handleError(zabinfo,"Return Code = "+ i);
      } else {
        sql	= "select zid,xdformat,xdsep from zbusiness where zemail=" + quote + zabTools.unQuote(email) + quote + " ";
        sql += "and zorg=" + quote + zabTools.unQuote(org) + quote + "";
        // Running s again for the xusers insert closes rs, so zid and both date settings are read
        // from it first.
        rs = s.executeQuery(sql);
        if(rs.next()) {
          String id = rs.getString("zid");
          String dateFormat = rs.getString("xdformat");
          String dateSep = rs.getString("xdsep");
          String password = (String) zabinfo.ses.getAttribute("password");
          //Store the left over parameters in the session
          if(dateFormat == null) {
            dateFormat = "";
          }
          if(dateSep == null) {
            dateSep = "-";
          }
          if(dateSep.equalsIgnoreCase("null")) {
            dateSep = "-";
          }
          zabinfo.ses.setAttribute("id",id);
          zabinfo.ses.setAttribute("org",org);
          zabinfo.ses.setAttribute("dformat",dateFormat);
          zabinfo.ses.setAttribute("dsep",dateSep);
          // The new user's access is a single space, the same value written to xaccess below.
          zabinfo.ses.setAttribute("access"," ");

          sql = "Insert into xusers (zid,zemail,ztime,xpassword,xdformat,xdsep,xaccess,zactive) ";
          sql += "values (" + quote + id + quote + ", ";
          sql += quote + zabTools.unQuote(email) + quote + ", ";
          sql += quote + new Timestamp(System.currentTimeMillis()) + quote + ", ";
          sql += quote + zabTools.unQuote(password) + quote + ", ";
          sql += quote + zabTools.unQuote(dateFormat) + quote + ", ";
          sql += quote + zabTools.unQuote(dateSep) + quote + ", ";
          sql += quote + " " + quote + ", ";
          sql += quote + "1" + quote + ")";

          int k = s.executeUpdate(sql);
          if(k <= 0) {
            zabDisplay.handleError(zabinfo,"Return Code = "+ i);
          } else {
            // Clearing command lets modules draw its form without acting on a command.
            zabinfo.setParameter("command","");
            ret += modules(zabinfo,true);
          }

        } else {
          zabDisplay.handleError(zabinfo,"<P>Business Id for " + org + " created by " + email + " not found");
        }

      }
    }
    catch (SQLException esql) {
      zabDisplay.handleError(zabinfo,sql+ "<P>" + esql.getMessage());
    }
		finally {
			try {
        if(s != null) s.close();
      } catch (SQLException esql) {
        System.err.println("<P>"+sql+ "<P>" + esql.getMessage()+"<br>");
      }
		}
    return ret;
	}

  /**
   * Report screen whose hidden prompt0 and prompt1 carry the session business id and the wh
   * attribute, so argument prompts are numbered from 2. A pageName such as "*wcrystal
   * Sales(cust=Customer=ALL)" is split at the first space, then into report name "Sales" and the
   * bracketed prompt list. The screen returns to reportURL + name + EXTreport after getReportURL
   * has chosen the server.
   */
  public static String wcrystal(zabInfo zabinfo, String pageName) {
	 getReportURL(zabinfo);
		 // Prefixing "" turns a missing attribute into the text "null", which is not empty. Only
		 // an empty stored value falls back to "M", and charAt(0) then takes the first letter of
		 // whatever text results.
		 String format =""+zabinfo.ses.getAttribute("dformat");
		 if(format==null || format.length() == 0)
		 {
		     format="M";
		 }
		 String sep =""+zabinfo.ses.getAttribute("dsep");
		 if(sep==null || sep.length() == 0)
		  {
			 sep="-";
		 }
		 String wh = (String) zabinfo.ses.getAttribute("wh");
		 String id = (String) zabinfo.ses.getAttribute("id");
	 	Argument aa = new Argument(pageName, ' ');
		aa = new Argument(aa.arg,'(',')');
		String report = aa.commandNoChange;
		String [] prompts = zabTools.parse(aa.arg,",");
		// Script lines go into a fixed array of 1000 slots. Each prompt adds at most five lines
		// (field, caption, default, display, end field) to eight header lines and three closing
		// lines, so up to 197 prompts fit.
		String [] a = new String[1000];
		a[0] = "screen " + report;
		// The screen global is switched from the "*..." route to the report name, so code that
		// reads it later in this request sees the report.
		zabinfo.globals.put("screen", report);
		a[1] = "sections form one";
		a[2] = "form one";
		a[3] = "caption \"" + escapeHtml(zabinfo.getParameter("option")) + "\"";
		a[4] = "return \"" +zabConf.reportURL + report  + EXTreport + "\"";
		a[5] = "pstyle " + 3;
		a[6] = "layout "+ 2;
		String s="objects Show Report, ";
        s += "dateformat attrib(hidden) storage(string) width(20) default(\"" + format.charAt(0) + "\"),\n" ;
        s += "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),\n" ;
     	s += "prompt0 attrib(hidden) storage(string) width(20) default(\"" + id + "\"),\n" ;
       	s += "prompt1 attrib(hidden) storage(string) width(20) default(\"" + wh + "\") \n";
       	int j=0;
		// Example: prompts "cust=Customer" and "date" add ", prompt2, prompt3" to the objects
		// line.
		for(int i=0; i<prompts.length; i++) {
			j= i+2 ;
			s+=", prompt" + j;
		}
        a[7] = s;
        int line = 8;
		// Each prompt spec is name=caption=default=display, split on '='. The name becomes the
		// inherited field, and each later part is written only when present. "cust=Customer" gives
		// "field prompt2 inherits(cust)", "caption Customer" and "end field".
		for(int i=0; i<prompts.length; i++) {
			String [] x = zabTools.parse(prompts[i],"=");
			j = i+2;
        	a[line++] = "field prompt"+ j+ " inherits("+x[0]+")";
        	if(x.length>1)
        		a[line++] = "caption "+ x[1];
        	if(x.length>2)
        		a[line++] = "default "+ x[2];
        	if(x.length>3)
        		a[line++] = "display "+ x[3];
        	a[line++] = "end field";
	  	}
		// the hash part of a new object's name serves as a unique target
		zabInfo rep_name = new zabInfo();
		String repname=rep_name.toString().substring("elrezo.zab.zabInfo@".length());
        // The same token names the embed target and is passed to getReport. The onsubmit returns
        // the value of setCrystalDates, so a false result stops the form from submitting.
        a[line++] = "embed target=\"" +repname+ "\" onsubmit=\"getReport('"+repname+"');return setCrystalDates()\" ";
        a[line++] = "end form";
        a[line++] = "end screen";
		zabScreenObject p = new zabScreenObject();
		// load receives the whole 1000-slot array; the slots after "end screen" are left null.
		p.load(a,zabinfo);
		return zabDisplay.page(zabinfo,p);
	}
  /**
   * Like wcrystal, but with no hidden business id or wh prompt, so argument prompts are numbered
   * from 0, and the caption is wrapped in ACRONYM tags. Example: "*acrystal R(a=A,b)" declares
   * prompt0 and prompt1.
   */
  public static String acrystal(zabInfo zabinfo, String pageName) {
	 getReportURL(zabinfo);
		 String format =""+zabinfo.ses.getAttribute("dformat");
		 if(format==null || format.length() == 0)
		 {
		     format="M";
		 }
		 String sep =""+zabinfo.ses.getAttribute("dsep");
		 if(sep==null || sep.length() == 0)
		  {
			 sep="-";
		 }
	 	Argument aa = new Argument(pageName, ' ');
		aa = new Argument(aa.arg,'(',')');
		String report = aa.commandNoChange;
		String [] prompts = zabTools.parse(aa.arg,",");
		String [] a = new String[1000];
		a[0] = "screen " + report;
		zabinfo.globals.put("screen", report);
		a[1] = "sections form one";
		a[2] = "form one";
		a[3] = "caption \"<ACRONYM>" + escapeHtml(zabinfo.getParameter("option")) + "</ACRONYM>\"";
		a[4] = "return \"" +zabConf.reportURL + report  + EXTreport + "\"";
		a[5] = "pstyle " + 3;
		a[6] = "layout "+ 2;
		String s="objects View Report, ";
        s += "dateformat attrib(hidden) storage(string) width(20) default(\"" + format.charAt(0) + "\")," ;
        s += "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\") " ;
       	int j=0;
		for(int i=0; i<prompts.length; i++) {
			j= i ;
			s+=", prompt" + j;
		}
        a[7] = s;
        int line = 8;
		for(int i=0; i<prompts.length; i++) {
			String [] x = zabTools.parse(prompts[i],"=");
			j = i;
        	a[line++] = "field prompt"+ j+ " inherits("+x[0]+")";
        	if(x.length>1)
        		a[line++] = "caption "+ x[1];
        	if(x.length>2)
        		a[line++] = "default "+ x[2];
        	if(x.length>3)
        		a[line++] = "display "+ x[3];
        	a[line++] = "end field";
	  	}
		zabInfo rep_name = new zabInfo();
		String repname=rep_name.toString().substring("elrezo.zab.zabInfo@".length());
        a[line++] = "embed target=\"" +repname+ "\" onsubmit=\"getReport('"+repname+"');return setCrystalDates()\" ";
        a[line++] = "end form";
        a[line++] = "end screen";
		zabScreenObject p = new zabScreenObject();
		p.load(a,zabinfo);
		return zabDisplay.page(zabinfo,p);
	}
	/**
	 * Report screen that returns to zabaspcrystal.aspx under reportURL and passes everything in
	 * one hidden urlparam field. It does not call getReportURL, so it uses whatever reportURL was
	 * last set. The first comma item of the bracket is the report type; the rest are prompts
	 * written name=value=caption=default=display, one part longer than in the other builders.
	 */
	public  static String aspcrystal(zabInfo zabinfo, String pageName) {
		 String format =""+zabinfo.ses.getAttribute("dformat");
		 if(format==null || format.length() == 0)
		 {
		     format="M";
		 }
		 String sep =""+zabinfo.ses.getAttribute("dsep");
		 if(sep==null || sep.length() == 0)
		  {
			 sep="-";
		 }
        	String email = (String) zabinfo.ses.getAttribute("email");
		 String id = (String) zabinfo.ses.getAttribute("id");
	 	Argument aa = new Argument(pageName, ' ');
		aa = new Argument(aa.arg,'(',')');
		String report = aa.commandNoChange;
        	String [] reporttype = zabTools.parse(aa.arg,",");
        	// Removes the type and its comma from the argument; Math.min covers a bracket that
        	// holds only the type. Example: "pdf" has length 3, min(4,3) is 3, and the prompt text
        	// becomes empty.
        	aa.arg=aa.arg.substring(Math.min(reporttype[0].length()+1, aa.arg.length()));
		String [] prompts = zabTools.parse(aa.arg,",");
		String [] a = new String[1000];
		String urlparam="";
		String storage="";

		a[0] = "screen " + report;
		zabinfo.globals.put("screen", report);
		a[1] = "sections form one";
		a[2] = "form one";
		a[3] = "caption \"" + escapeHtml(zabinfo.getParameter("option")) + "\"";
		a[4] = "return \"" +zabConf.reportURL + "zabaspcrystal.aspx\"";
		a[5] = "pstyle " + 3;
		a[6] = "layout "+ 2;
		String s="objects View Report, ";
        s += "dateformat attrib(hidden) storage(string) width(20) default(\"" + format.charAt(0) + "\")," ;
        s += "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," ;
     	s += "prompt0 attrib(hidden) storage(string) width(20) default(\"" + id + "\") " ;
     	// urlparam starts as report;option;type;in; and each prompt then adds its value followed
     	// by ';'.
     	urlparam= "\"" + report+";"+zabinfo.getParameter("option")+";"+reporttype[0]+";"+"in;" ;
       	int j=0;
		for(int i=0; i<prompts.length; i++) {
			j= i+1;
			s+=", prompt" + j;
		}
        	a[7] = s;
        	int line = 8;
		for(int i=0; i<prompts.length; i++) {
			String [] x = zabTools.parse(prompts[i],"=");
			j = i+1;
			// x[1] is required here: a prompt without '=' has no second part, and this line throws
			// ArrayIndexOutOfBoundsException.
			urlparam+= (x[1] + ";");
        		a[line++] = "field prompt"+ j+ " inherits("+x[0]+")";
        	if(x.length>2)
        		a[line++] = "caption "+ x[2] ;
        	if(x.length>3)
        		a[line++] = "default "+ x[3];
        	if(x.length>4)
        		a[line++] = "display "+ x[4];
			for(int b=0; b<x.length; b++) {
			}
        	a[line++] = "end field";
		}
		// drop the trailing separator and close the quoted value
		urlparam = urlparam.substring(0,urlparam.length()-1)+"\""	;
		s=a[7] ;
        	// Example: report R, option Sales, type pdf and prompts a=1,b=2 give the quoted
        	// default R;Sales;pdf;in;1;2. With no prompts, the ';' after "in" is the one removed.
        	a[7] = s+",urlparam attrib(hidden) storage(string) width(300) default("+urlparam+")";
		zabInfo rep_name = new zabInfo();
		String repname=rep_name.toString().substring("elrezo.zab.zabInfo@".length());
        a[line++] = "embed target=\"" +repname+ "\" onsubmit=\"getReport('"+repname+"');return setSpCrystalDates()\" ";
        	a[line++] = "end form";
        	a[line++] = "end screen";
		zabScreenObject p = new zabScreenObject();
		p.load(a,zabinfo);
		return zabDisplay.page(zabinfo,p);
	}
/**
 * Returns to jspreports\<report>.jsp, a relative path with a backslash separator. prompt0 carries
 * the business id, so argument prompts start at prompt1.
 */
public  static String jspcrystal(zabInfo zabinfo, String pageName) {
	 getReportURL(zabinfo);
		 String format =""+zabinfo.ses.getAttribute("dformat");
		 if(format==null || format.length() == 0)
		 {
		     format="M";
		 }
		 String sep =""+zabinfo.ses.getAttribute("dsep");
		 if(sep==null || sep.length() == 0)
		  {
			 sep="-";
		 }
        	String email = (String) zabinfo.ses.getAttribute("email");
		 String id = (String) zabinfo.ses.getAttribute("id");
	 	Argument aa = new Argument(pageName, ' ');
		aa = new Argument(aa.arg,'(',')');
		String report = aa.commandNoChange;
		String [] prompts = zabTools.parse(aa.arg,",");
		String [] a = new String[1000];
		a[0] = "screen " + report;
		zabinfo.globals.put("screen", report);
		a[1] = "sections form one";
		a[2] = "form one";
		a[3] = "caption \"" + escapeHtml(zabinfo.getParameter("option")) + "\"";
		a[4] = "return \"jspreports\\"+report+".jsp\"";
		a[5] = "pstyle " + 3;
		a[6] = "layout "+ 2;
		String s="objects View Report, ";
        s += "dateformat attrib(hidden) storage(string) width(20) default(\"" + format.charAt(0) + "\")," ;
        s += "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," ;
     	s += "prompt0 attrib(hidden) storage(string) width(20) default(\"" + id + "\") " ;
       	int j=0;
		for(int i=0; i<prompts.length; i++) {
			j= i+1;
			s+=", prompt" + j;
		}
        	a[7] = s;
        	int line = 8;
		for(int i=0; i<prompts.length; i++) {
			String [] x = zabTools.parse(prompts[i],"=");
			j = i+1;
        		a[line++] = "field prompt"+ j+ " inherits("+x[0]+")";
        	if(x.length>1)
        		a[line++] = "caption "+ x[1];
        	if(x.length>2)
        		a[line++] = "default "+ x[2];
        	if(x.length>3)
        		a[line++] = "display "+ x[3];
        	a[line++] = "end field";
		}
		zabInfo rep_name = new zabInfo();
		String repname=rep_name.toString().substring("elrezo.zab.zabInfo@".length());
        a[line++] = "embed target=\"" +repname+ "\" onsubmit=\"getReport('"+repname+"');return setSpCrystalDates()\" ";
        	a[line++] = "end form";
        	a[line++] = "end screen";
		zabScreenObject p = new zabScreenObject();
		p.load(a,zabinfo);
		return zabDisplay.page(zabinfo,p);
	}
  /**
   * Report screen for the zabcrystal target with typed parameters. The bracket holds ';'-separated
   * sections: parameter count, data types, parameter names, the prompt list, then up to three
   * options (zremip=, audit=, rptproc=). At least three sections are needed, because sa[1] and
   * sa[2] are read without a check. All of these go into hidden fields with the report name and
   * title, and prompts start at prompt1 after the hidden business id.
   */
  public static String zabcrystal(zabInfo zabinfo, String pageName)	{
		 String format =""+zabinfo.ses.getAttribute("dformat");
		 if(format==null || format.length() == 0)
		 {
		     format="M";
		 }
		 String sep =""+zabinfo.ses.getAttribute("dsep");
		 if(sep==null || sep.length() == 0)
		  {
			 sep="-";
		 }
        	String email = (String) zabinfo.ses.getAttribute("email");
		 String id = (String) zabinfo.ses.getAttribute("id");
	 	Argument aa = new Argument(pageName, ' ');
		aa = new Argument(aa.arg,'(',')');
		String report = aa.commandNoChange;
		// argument: paramsize; data types; parameter names [; prompts [; options]]
		String []sa = zabTools.parse(aa.arg,";");
		String paramsize=sa[0].trim();
		// Commas in the type and name lists become '~' in the values placed on the comma-separated
		// objects line, so "int,date" becomes "int~date".
		String dataTypes=sa[1].trim().replaceAll(",","~");
		String parameterNames=sa[2].trim().replaceAll(",","~");
		if(sa.length>3)
			aa.arg=sa[3].trim();
		else
			aa.arg="";
		String rptRemIP="";
		String reportaudit="";
		String reportSP="";
			// An option is recognised by its key text anywhere in the section, and its value is
			// everything after the first '='. zremip is looked for only in the fifth section,
			// audit in the fifth or sixth, and rptproc in the fifth to seventh. A later section
			// overrides an earlier one.
			if(sa.length>4) {
				if((sa[4]).indexOf("zremip")>=0)
					rptRemIP=sa[4].substring(sa[4].indexOf('=')+1,sa[4].length()).trim();
				if((sa[4]).indexOf("audit")>=0)
					reportaudit=sa[4].substring(sa[4].indexOf('=')+1,sa[4].length()).trim();
				if((sa[4]).indexOf("rptproc")>=0)
					reportSP=sa[4].substring(sa[4].indexOf('=')+1,sa[4].length()).trim();
			}
			if(sa.length>5) {
				if((sa[5]).indexOf("audit")>=0)
					reportaudit=sa[5].substring(sa[5].indexOf('=')+1,sa[5].length()).trim();
				if((sa[5]).indexOf("rptproc")>=0)
					reportSP=sa[5].substring(sa[5].indexOf('=')+1,sa[5].length()).trim();
			}
			if(sa.length>6) {
				if((sa[6]).indexOf("rptproc")>=0)
					reportSP=sa[6].substring(sa[6].indexOf('=')+1,sa[6].length()).trim();
			}
		String [] prompts = zabTools.parse(aa.arg,",");
		String [] a = new String[1000];
		a[0] = "screen " + report;
		zabinfo.globals.put("screen", report);
		a[1] = "sections form one";
		a[2] = "form one";
		a[3] = "caption \"" + escapeHtml(zabinfo.getParameter("option")) + "\"";
		// A zremip value replaces reportURL2 as the prefix of zabcrystal; this builder never calls
		// getReportURL.
		if(!rptRemIP.equals(""))
			a[4] = "return \""+rptRemIP+"zabcrystal\"";
		else
			a[4] = "return \""+zabConf.reportURL2+"zabcrystal\"";
		a[5] = "pstyle " + 3;
		a[6] = "layout "+ 2;
		String s="objects View Report, ";
        s += "dateformat attrib(hidden) storage(string) width(20) default(\"" + format.charAt(0) + "\")," ;
        s += "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," ;
		s += "paramsize attrib(hidden) storage(string) width(20) default(\"" + paramsize + "\"), ";
		s += "datatypes attrib(hidden) storage(string) width(100) default(\"" + dataTypes + "\"), ";
		s += "parameternames attrib(hidden) storage(string) width(100) default(\"" + parameterNames + "\"), ";
		s += "reportname attrib(hidden) storage(string) width(100) default(\"" + report + "\"), ";
		// Options that were not supplied travel as empty strings in their hidden fields.
		s += "reportaudit attrib(hidden) storage(string) width(100) default(\"" + reportaudit + "\"), ";
		s += "reporttitle attrib(hidden) storage(string) width(100) default(\"" + zabinfo.getParameter("option") + "\"), ";
		s += "reportsp attrib(hidden) storage(string) width(100) default(\"" + reportSP + "\"), ";
		s += "rptRemIP attrib(hidden) storage(string) width(100) default(\"" + rptRemIP + "\"), ";
     	s += "prompt0 attrib(hidden) storage(string) width(20) default(\"" + id + "\") " ;
       	int j=0;
		for(int i=0; i<prompts.length; i++) {
			j= i+1;
			s+=", prompt" + j;
		}
        	a[7] = s;
        	int line = 8;
		for(int i=0; i<prompts.length; i++) {
			String [] x = zabTools.parse(prompts[i],"=");
			j = i+1;
        		a[line++] = "field prompt"+ j+ " inherits("+x[0]+")";
        	if(x.length>1)
        		a[line++] = "caption "+ x[1];
        	if(x.length>2)
        		a[line++] = "default "+ x[2];
        	if(x.length>3)
        		a[line++] = "display "+ x[3];
        	a[line++] = "end field";
		}
		zabInfo rep_name = new zabInfo();
		String repname=rep_name.toString().substring("elrezo.zab.zabInfo@".length());
        // Submit calls getReport only, with no date-check function, unlike zabcrystal2 and
        // zabcrystalab.
        a[line++] = "embed target=\"" +repname+ "\" onsubmit=\"getReport('"+repname+"');\"";
        a[line++] = "end form";
        a[line++] = "end screen";
		zabScreenObject p = new zabScreenObject();
		p.load(a,zabinfo);
		return zabDisplay.page(zabinfo,p);
	}
  /**
   * Same section format as zabcrystal, but sections after the prompt list are not read. The return
   * target is the relative "zabcrystal", and no audit, procedure or remote-address fields are
   * declared.
   */
  public static String zabcrystal2(zabInfo zabinfo, String pageName)	{
		 String format =""+zabinfo.ses.getAttribute("dformat");
		 if(format==null || format.length() == 0)
		 {
		     format="M";
		 }
		 String sep =""+zabinfo.ses.getAttribute("dsep");
		 if(sep==null || sep.length() == 0)
		  {
			 sep="-";
		 }
        	String email = (String) zabinfo.ses.getAttribute("email");
		 String id = (String) zabinfo.ses.getAttribute("id");
	 	Argument aa = new Argument(pageName, ' ');
		aa = new Argument(aa.arg,'(',')');
		String report = aa.commandNoChange;
		String []sa = zabTools.parse(aa.arg,";");
		String paramsize=sa[0].trim();
		String dataTypes=sa[1].trim().replaceAll(",","~");
		String parameterNames=sa[2].trim().replaceAll(",","~");
		if(sa.length>3)
			aa.arg=sa[3].trim();
		else
			aa.arg="";
		String [] prompts = zabTools.parse(aa.arg,",");
		String [] a = new String[1000];
		a[0] = "screen " + report;
		zabinfo.globals.put("screen", report);
		a[1] = "sections form one";
		a[2] = "form one";
		a[3] = "caption \"" + escapeHtml(zabinfo.getParameter("option")) + "\"";
		a[4] = "return \"zabcrystal\"";
		a[5] = "pstyle " + 3;
		a[6] = "layout "+ 2;
		String s="objects View Report, ";
        s += "dateformat attrib(hidden) storage(string) width(20) default(\"" + format.charAt(0) + "\")," ;
        s += "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," ;
		s += "paramsize attrib(hidden) storage(string) width(20) default(\"" + paramsize + "\"), ";
		s += "datatypes attrib(hidden) storage(string) width(100) default(\"" + dataTypes + "\"), ";
		s += "parameternames attrib(hidden) storage(string) width(100) default(\"" + parameterNames + "\"), ";
    s += "reportname attrib(hidden) storage(string) width(100) default(\"" + report + "\"), ";
		s += "reporttitle attrib(hidden) storage(string) width(100) default(\"" + zabinfo.getParameter("option") + "\"), ";
     	s += "prompt0 attrib(hidden) storage(string) width(20) default(\"" + id + "\") " ;
       	int j=0;
		for(int i=0; i<prompts.length; i++) {
			j= i+1;
			s+=", prompt" + j;
		}
        	a[7] = s;
        	int line = 8;
		for(int i=0; i<prompts.length; i++) {
			String [] x = zabTools.parse(prompts[i],"=");
			j = i+1;
        		a[line++] = "field prompt"+ j+ " inherits("+x[0]+")";
        	if(x.length>1)
        		a[line++] = "caption "+ x[1];
        	if(x.length>2)
        		a[line++] = "default "+ x[2];
        	if(x.length>3)
        		a[line++] = "display "+ x[3];
        	a[line++] = "end field";
		}
		zabInfo rep_name = new zabInfo();
		String repname=rep_name.toString().substring("elrezo.zab.zabInfo@".length());
        a[line++] = "embed target=\"" +repname+ "\" onsubmit=\"getReport('"+repname+"');return setSpCrystalDates()\" ";
        a[line++] = "end form";
        a[line++] = "end screen";
		zabScreenObject p = new zabScreenObject();
		p.load(a,zabinfo);
		return zabDisplay.page(zabinfo,p);
	}
  /**
   * Same as zabcrystal2, except that there is no hidden prompt0 for the business id, so argument
   * prompts are numbered from 0.
   */
  public static String zabcrystalab(zabInfo zabinfo, String pageName)	{
		 String format =""+zabinfo.ses.getAttribute("dformat");
		 if(format==null || format.length() == 0)
		 {
		     format="M";
		 }
		 String sep =""+zabinfo.ses.getAttribute("dsep");
		 if(sep==null || sep.length() == 0)
		  {
			 sep="-";
		 }
        	String email = (String) zabinfo.ses.getAttribute("email");
		 String id = (String) zabinfo.ses.getAttribute("id");
	 	Argument aa = new Argument(pageName, ' ');
		aa = new Argument(aa.arg,'(',')');
		String report = aa.commandNoChange;
		String []sa = zabTools.parse(aa.arg,";");
		String paramsize=sa[0].trim();
		String dataTypes=sa[1].trim().replaceAll(",","~");
		String parameterNames=sa[2].trim().replaceAll(",","~");
		if(sa.length>3)
			aa.arg=sa[3].trim();
		else
			aa.arg="";
		String [] prompts = zabTools.parse(aa.arg,",");
		String [] a = new String[1000];
		a[0] = "screen " + report;
		zabinfo.globals.put("screen", report);
		a[1] = "sections form one";
		a[2] = "form one";
		a[3] = "caption \"" + escapeHtml(zabinfo.getParameter("option")) + "\"";
		a[4] = "return \"zabcrystal\"";
		a[5] = "pstyle " + 3;
		a[6] = "layout "+ 2;
		String s="objects View Report, ";
        s += "dateformat attrib(hidden) storage(string) width(20) default(\"" + format.charAt(0) + "\")," ;
        s += "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," ;
		s += "paramsize attrib(hidden) storage(string) width(20) default(\"" + paramsize + "\"), ";
		s += "datatypes attrib(hidden) storage(string) width(100) default(\"" + dataTypes + "\"), ";
		s += "parameternames attrib(hidden) storage(string) width(100) default(\"" + parameterNames + "\"), ";
		s += "reportname attrib(hidden) storage(string) width(100) default(\"" + report + "\"), ";
		s += "reporttitle attrib(hidden) storage(string) width(100) default(\"" + zabinfo.getParameter("option") + "\"), ";
       	int j=0;
		for(int i=0; i<prompts.length; i++) {
			j= i;
			s+=", prompt" + j;
		}
        	a[7] = s;
        	int line = 8;
		for(int i=0; i<prompts.length; i++) {
			String [] x = zabTools.parse(prompts[i],"=");
			j = i;
        		a[line++] = "field prompt"+ j+ " inherits("+x[0]+")";
        	if(x.length>1)
        		a[line++] = "caption "+ x[1];
        	if(x.length>2)
        		a[line++] = "default "+ x[2];
        	if(x.length>3)
        		a[line++] = "display "+ x[3];
        	a[line++] = "end field";
		}
		zabInfo rep_name = new zabInfo();
		String repname=rep_name.toString().substring("elrezo.zab.zabInfo@".length());
        a[line++] = "embed target=\"" +repname+ "\" onsubmit=\"getReport('"+repname+"');return setSpCrystalDates()\" ";
        a[line++] = "end form";
        a[line++] = "end screen";
		zabScreenObject p = new zabScreenObject();
		p.load(a,zabinfo);
		return zabDisplay.page(zabinfo,p);
	}

	/**
	 * Reads the session business's zbusiness row into a Hashtable keyed org, add1, add2, city,
	 * state, zip, country, phone, fax, contact, email, url, timage, bimage and custom. Hashtable
	 * rejects null values, so each SQL null is stored as an empty string. A missing row or an SQL
	 * error is reported through handleError, and the table comes back empty.
	 */
	public static Hashtable getBusiness(zabInfo zabinfo) {
		Hashtable h = new Hashtable();
    String id = (String) zabinfo.ses.getAttribute("id");
    String org = (String) zabinfo.ses.getAttribute("org");
    String email = (String) zabinfo.ses.getAttribute("email");
		// The id is placed between quotes as text; with no id in the session the query looks for
		// the text null.
		String sql = "Select * from zbusiness where zid = " +quote + id + quote + " ";
		String s="";
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = zabinfo.con.createStatement();
			rs = stmt.executeQuery(sql);
			if(rs.next()) {
			s = rs.getString("zorg");
			if(s == null) { s = "";	}
			h.put("org",s);
			s = rs.getString("xadd1");
			if(s == null) {s = "";}
			h.put("add1",s);
      	s = rs.getString("xadd2");
        	if(s == null) {	s = "";	}
        	h.put("add2",s);
       	s = rs.getString("xcity");
        	if(s == null) {	s = "";	}
        	h.put("city",s);
        	s = rs.getString("xstate");
        	if(s == null) {	s = "";	}
        	h.put("state",s);
        	s = rs.getString("xzip");
        	if(s == null) {	s = "";	}
        	h.put("zip",s);
        	s = rs.getString("xcountry");
        	if(s == null) {	s = "";	}
        	h.put("country",s);
        	s = rs.getString("xphone");
        	if(s == null) {	s = "";	}
        	h.put("phone",s);
          s = rs.getString("xfax");
          if(s == null) {s = "";}
          h.put("fax",s);
          s = rs.getString("xcontact");
          if(s == null) {s = "";}
          h.put("contact",s);
          s = rs.getString("xemail");
          if(s == null) {s = "";}
          h.put("email",s);
          s = rs.getString("xurl");
          if(s == null) {s = "";}
          h.put("url",s);
          s = rs.getString("xtimage");
          if(s == null) {s = "";}
          h.put("timage",s);
          s = rs.getString("xbimage");
          if(s == null) {s = "";}
          h.put("bimage",s);
          s = rs.getString("xcustom");
          if(s == null) {s = "";}
          h.put("custom",s);
        } else {
          zabDisplay.handleError(zabinfo,"<P>Business Id for " + org + " created by " + email + " not found");
        }
      }
      catch (SQLException esql) {
        zabDisplay.handleError(zabinfo,sql+ "<P>" + esql.getMessage());
      }
			finally {
        try {
          if(stmt != null) stmt.close();
        } catch (SQLException esql) {
          s=("<P>"+sql+ "<P>" + esql.getMessage()+"<br>");
        }
			}

		return h;
	}

	/**
	 * Writes the posted business fields back to the session business. Column names come from
	 * columns("business") and values from req2ValuesParsed over the same list, so the i-th value
	 * pairs with the i-th column and both arrays must have the same length. zutime and zemail are
	 * refreshed, and the session org is set from the request's org parameter.
	 */
	public static void updateBusiness(zabInfo zabinfo) {
		String id = (String) zabinfo.ses.getAttribute("id");
  	String sql = "Update zbusiness set ";
    String [] col = zabTools.parse(columns("business"),",");
    String [] val = zabTools.req2ValuesParsed(zabinfo.req,columns("business"));
  	for(int i=0; i<col.length; i++) {
      sql += col[i] + " = " + quote + val[i] + quote + ", ";
    }
    sql = sql+ "zutime = " + quote + new Timestamp(System.currentTimeMillis()) + quote + ", ";
    sql = sql+ "zemail = " + quote + zabTools.unQuote(""+zabinfo.ses.getAttribute("email")) + quote + " ";
		sql = sql+ "where zid = " + quote + id + quote + " ";
    String org = zabinfo.req.getParameter("org");
    String email = (String) zabinfo.ses.getAttribute("email");
		Statement stmt = null;
		try {
			stmt = zabinfo.con.createStatement();
			int rows = stmt.executeUpdate(sql);
			if(rows <= 0) {
        zabDisplay.handleError(zabinfo,"Return Code = " + rows);
      }
			// The session name is updated even when no row changed; zero rows are reported through
			// handleError first.
			zabinfo.ses.setAttribute("org",org);
		}
		catch (SQLException esql) {
      zabDisplay.handleError(zabinfo,sql + "<P>" + esql.getMessage());
    }
    finally {
          try {
            if(stmt != null) stmt.close();
          } catch (SQLException esql) {
            zabDisplay.handleError(zabinfo,sql + "<P>" + esql.getMessage());
          }
    }
    return;
  }
	/**
	 * Loads, or with unload true removes, the parameter data named by params for the session
	 * business through zabFetchParam. The resulting text is printed straight to zabinfo.out
	 * instead of being returned.
	 */
	public static void loadParams(String params, zabInfo zabinfo, boolean unload) {
		String id = (String) zabinfo.ses.getAttribute("id");
		String s = "";
		zabFetchParam m = new zabFetchParam(params, zabinfo);
		if(unload == true) {
			s += m.unloadData(zabinfo.con, id, zabinfo);
		} else {
		  s += m.loadData(zabinfo.con, id, zabinfo);
		}
		zabinfo.out.println(s);
	}
	/**
	 * Saves the Module checkboxes into xlocals. For each configured module it reads the caption
	 * and texts from the .module resource and marks the module existing when any xlocals Module
	 * row, active or not, has that caption. It marks the module ticked when a request parameter
	 * has that caption as its name. Existing modules are switched on ('1') or off (' ') rather
	 * than deleted, and ticked new ones are inserted as active.
	 */
	public static String updateModules(zabInfo zabinfo)	{
		String id = (String) zabinfo.ses.getAttribute("id");
	  int num=zabConf.modules.length;
		String [] aName = new String[num];
		String [] aCaption = new String[num];
		String [] aLong = new String[num];
		String [] aTrns = new String[num];
		String [] aCodes = new String[num];
		String [] aProps = new String[num];
		boolean [] aTicked = new boolean[num];
		boolean [] aExists = new boolean[num];
		String [] sa = null;
		for(int i=0; i<num; i++) {
			sa = zabConf.getParam(zabConf.resourcePath+zabConf.modules[i]+".module", "mo,ca,de,tr,co,pr", " ");
			aName[i] = zabConf.modules[i];
			aCaption[i] = zabinfo.get(sa[0]);
			aLong[i] = zabinfo.get(sa[1]);
			aTrns[i] = sa[2];
			aCodes[i] = sa[3];
			aProps[i] = sa[4];
			aTicked[i] = false;
			aExists[i] = false;
		}
		Statement stmt = null;
		ResultSet rs = null;
		String caption = "";
		try {
			stmt = zabinfo.con.createStatement();
      rs = stmt.executeQuery("select xcaption from xlocals where zid = "
										            + quote + id + quote
													  + " and xtypelocal = 'Module' ");
      // Captions are compared without regard to case, and each stored row marks only the first
      // module with that caption.
      while (rs.next()) {
				caption = rs.getString("xcaption");
				for(int i=0; i<num; i++) {
					if(caption.equalsIgnoreCase(aCaption[i])) {
						aExists[i] = true;
						break;
					}
				}
			}
		}
		catch(SQLException e) {}
		finally {
			try {
        if(stmt != null) stmt.close();
	      } catch(SQLException e) {}
		}
		// Unticked checkboxes send nothing, so only ticked captions arrive as parameter names.
		// command, screen and select are the form's own fields and are skipped.
		Enumeration p = zabinfo.req.getParameterNames();  // Get all parameters from request object
		while(p.hasMoreElements()) {
			caption = (String) p.nextElement();
			if(caption.equalsIgnoreCase("command")
				|| caption.equalsIgnoreCase("screen")
				|| caption.equalsIgnoreCase("select")) {
					continue;
			}
			for(int i=0; i<num; i++) {
				if(caption.equalsIgnoreCase(aCaption[i])) {
					aTicked[i] = true;
					break;
				}
			}
		}
    // iprefix ends with an opening quote, so the module name can follow it directly.
    String iprefix = "Insert into xlocals (zid, xtypelocal, zactive, xname,xcaption,xlong,xtrns,xcodes,xprops) values (";
		iprefix += quote + id + quote +"," + quote + "Module" + quote +"," + quote + "1" + quote +",";
		iprefix += quote ;
		String uprefix = "Update xlocals set zactive = ";
    String sql = "";
    for(int i=0; i<num; i++) {
    	// Example: a stored module the user left unticked gets zactive ' '. The row is found by
    	// module name, although it was recognised by caption above.
    	if(aExists[i]) {
				sql = uprefix;
				if(aTicked[i]) {
    			sql += quote + "1" + quote + " ";
    		} else {
    			sql += quote + " " + quote + " ";
    		}
    		sql += "where zid = " + quote + id + quote + " ";
    		sql += "and xtypelocal = 'Module' ";
    		sql += "and xname = " +quote+ aName[i] + quote + " ";
				try {
					stmt = zabinfo.con.createStatement();
					int k = stmt.executeUpdate(sql);
					if(k <= 0) {
						zabDisplay.handleError(zabinfo, "<P>Cannot write xlocals<br>return code "+ i);
					}
					stmt.close();
				}
				catch(SQLException e) {
					zabDisplay.handleError(zabinfo, "<P>" + sql + "<br>"+ e.getMessage());
				}
				finally {
					try {
        		if(stmt != null) stmt.close();
	      	} catch(SQLException e) {}
    		}
    	} else if(aTicked[i]) {
				// Insert row into xlocals
				try {
					stmt = zabinfo.con.createStatement();
					// Caption and texts go through zabTools.unQuote before being placed between
					// quotes; the module name is used as read from configuration.
					sql = iprefix + aName[i] + "','" + zabTools.unQuote(aCaption[i]) + "','"
																		+ zabTools.unQuote(aLong[i]) + "','"
																		+ zabTools.unQuote(aTrns[i]) + "','"
																		+ zabTools.unQuote(aCodes[i]) + "','"
																		+ zabTools.unQuote(aProps[i]) + "')";
					int k = stmt.executeUpdate(sql);
					if(k <= 0) {
						zabDisplay.handleError(zabinfo, "<P>Cannot write xlocals<br>return code "+ i);
					}
				}
				catch(SQLException e) {
					zabDisplay.handleError(zabinfo, "<P>" + sql + "<br>"+ e.getMessage());
				}
				finally {
					try {
        		if(stmt != null) stmt.close();
	      	} catch(SQLException e) {}
    		}
    	}
    }
		return "";
	}
	/**
	 * Same save logic as updateModules for Model rows, storing only name, caption and description.
	 * It also handles "Unload": every ticked model has its parameter data removed, and xlocals is
	 * left unchanged.
	 */
	public static String updateModels(zabInfo zabinfo)	{
		String id = (String) zabinfo.ses.getAttribute("id");
	  int num=zabConf.models.length;
		String [] aName = new String[num];
		String [] aCaption = new String[num];
		String [] aLong = new String[num];
		boolean [] aTicked = new boolean[num];
		boolean [] aExists = new boolean[num];
		String [] sa = null;
		for(int i=0; i<num; i++) {
			sa = zabConf.getParam(zabConf.resourcePath+zabConf.models[i]+".param", "mo,ca,de",  " ", "data");
			aName[i] = zabConf.models[i];
			aCaption[i] = zabinfo.get(sa[0]);
			aLong[i] = zabinfo.get(sa[1]);
			aTicked[i] = false;
			aExists[i] = false;
		}
		Statement stmt = null;
		ResultSet rs = null;
		String caption = "";
		try {
			stmt = zabinfo.con.createStatement();
      rs = stmt.executeQuery("select xcaption from xlocals where zid = "
										            + quote + id + quote
													  + " and xtypelocal = 'Model' ");
      while (rs.next()) {
				caption = rs.getString("xcaption");
				for(int i=0; i<num; i++) {
					if(caption.equalsIgnoreCase(aCaption[i])) {
						aExists[i] = true;
						break;
					}
				}
			}
		}
		catch(SQLException e) {}
		finally {
			try {
        if(stmt != null) stmt.close();
	      } catch(SQLException e) {}
		}
		Enumeration p = zabinfo.req.getParameterNames();  // Get all parameters from request object
		while(p.hasMoreElements()) {
			caption = (String) p.nextElement();
			if(caption.equalsIgnoreCase("command")
				|| caption.equalsIgnoreCase("screen")
				|| caption.equalsIgnoreCase("select")) {
					continue;
			}
			for(int i=0; i<num; i++) {
				if(caption.equalsIgnoreCase(aCaption[i])) {
					aTicked[i] = true;
					break;
				}
			}
		}
		String command = null;
		command = zabinfo.getParameter("command");
		// command is not null here because setModuleParams, the only caller in this class, calls
		// this only after checking it; a null would throw.
		if(command.equals("Unload"))	{
			for(int i=0;i<aTicked.length;i++) {
				if(aTicked[i]) {
					loadParams(aName[i],zabinfo,true);
				}
			}
			return "";
		}
    // As in updateModules, the prefix ends with an opening quote for the model name.
    String iprefix = "Insert into xlocals (zid, xtypelocal, zactive, xname,xcaption,xlong) values (";
		iprefix += quote + id + quote +"," + quote + "Model" + quote +"," + quote + "1" + quote +",";
		iprefix += quote ;
		String uprefix = "Update xlocals set zactive = ";
    String sql = "";
    for(int i=0; i<num; i++) {
    	if(aExists[i]) {
				sql = uprefix;
				if(aTicked[i]) {
    			sql += quote + "1" + quote + " ";
    		} else {
    			sql += quote + " " + quote + " ";
    		}
    		sql += "where zid = " + quote + id + quote + " ";
    		sql += "and xtypelocal = 'Model' ";
    		sql += "and xname = " +quote+ aName[i] + quote + " ";
				try {
					stmt = zabinfo.con.createStatement();
					int k = stmt.executeUpdate(sql);
					if(k <= 0) {
						zabDisplay.handleError(zabinfo, "<P>Cannot write xlocals<br>return code "+ i);
					}
					stmt.close();
				}
				catch(SQLException e) {
					zabDisplay.handleError(zabinfo, "<P>" + sql + "<br>"+ e.getMessage());
				}
				finally {
					try {
        		if(stmt != null) stmt.close();
	      	} catch(SQLException e) {}
    		}
    	} else if(aTicked[i]) {
				// Insert row into xlocals
				try {
					stmt = zabinfo.con.createStatement();
					sql = iprefix + aName[i] + "','" + zabTools.unQuote(aCaption[i]) + "','"
																		+ zabTools.unQuote(aLong[i]) + "')";
					int k = stmt.executeUpdate(sql);
					if(k <= 0) {
						zabDisplay.handleError(zabinfo, "<P>Cannot write xlocals<br>return code "+ i);
					}
				}
				catch(SQLException e) {
					zabDisplay.handleError(zabinfo, "<P>" + sql + "<br>"+ e.getMessage());
				}
				finally {
					try {
        		if(stmt != null) stmt.close();
	      	} catch(SQLException e) {}
    		}
    	}
    }
		// newly ticked models get their parameter data loaded
		for(int i=0;i<aTicked.length;i++) {
			if(aTicked[i] && !aExists[i]) {
				loadParams(aName[i],zabinfo,false);
			}
		}
		return "";
	}

	/**
	 * Checks the posted e-mail and password, loads the user's settings into the session, and
	 * returns "true", "false" or "newUser". It first stores email, password (encrypted when
	 * zabConf.passwordenc is "yes") and the id parameter in the session, which later calls read
	 * back. With an id, "Log In" checks the user against that business and "Sign Up" adds the user
	 * to it. Without one, "Log In" accepts a match in any business, and "Sign Up" only checks that
	 * zusers has no such e-mail.
	 */
	public static String checkUser(zabInfo zabinfo)	{
		//Get the username and password and check if this user exists on the database
    String command = zabinfo.getParameter("command");
    if(command == null) {
    	command="";
    }
		String email = zabinfo.req.getParameter("email");
		String password = zabinfo.req.getParameter("password");
    if(zabConf.passwordenc.equalsIgnoreCase("yes") && password != null && !password.equals("")) {
      // Encrypting before the lookups means the queries compare against the stored encrypted form,
      // and the session keeps the encrypted value for later lookups such as checkotp and otplogin.
      password = zabConf.encrypt(password,zabConf.encseckey);
    }
		String zid = zabinfo.req.getParameter("id");
		// The id is rewritten as the text of zabTools.getInt, so the session and the queries carry
		// its integer form.
		if(zid != null && !zid.equals("")) zid = ""+zabTools.getInt(zid);
		zabinfo.ses.setAttribute("email",email);
		zabinfo.ses.setAttribute("password",password);
		zabinfo.ses.setAttribute("id",zid);

		ResultSet rs=null;
    	String found = "false";
		Statement stmt = null;
		PreparedStatement pstmt = null;
		String id = ""+zabinfo.ses.getAttribute("id");
		if(id.equals("null")) id="";
    if(!id.equals("")) {
      if(command.equals("Log In")) {
      	// Sets accessrole from the user's role in this business, leaving out users whose role is
      	// empty.
      	String sql = "select xaccess from xroles where xrole in (select xrole from xusers where zid = ";
		sql+= "? and zemail = ? and xpassword = ? and zactive='1') and xrole!=''";
		try {
			pstmt = zabinfo.con.prepareStatement(sql);
			pstmt.setInt(1,zabTools.getInt(id));
			pstmt.setString(2,email);
			pstmt.setString(3,password);
			rs = pstmt.executeQuery();
        		if(rs.next()) {
	              String a = rs.getString("xaccess");
            	  if(a == null) {
            		a = "";
            	  }
	          zabinfo.ses.setAttribute("accessrole",a);
	      	  zabinfo.ses.setAttribute("id",id);
	          found = "true";
        		}
        	} catch(SQLException esql) {
				zabinfo.setParameter("message", esql.getMessage());
        	} catch(Exception e) {
			zabinfo.setParameter("message", e.getMessage());
			} finally {
				try {
        			if(stmt != null) stmt.close();
        			if(pstmt != null) pstmt.close();
      			} catch(SQLException esql) {
					zabinfo.setParameter("message", esql.getMessage());
	  			}
	    	}

        sql = "select xaccess,xdformat,xdsep,xlastlogdate,xwh,xrole from xusers where zid = ";
        sql += "? and zemail = ? and xpassword = ? and zactive='1' and zemail!=''";

        try {
			pstmt = zabinfo.con.prepareStatement(sql);
			// zid and id hold the same value here, since id was read back from the attribute just
			// set from zid.
			pstmt.setInt(1,zabTools.getInt(zid));
			pstmt.setString(2,email);
			pstmt.setString(3,password);
         	rs = pstmt.executeQuery();
          	if(rs.next()) {
				String a = rs.getString("xaccess");
            	if(a == null) {
            		a = "";
            	}
		        zabinfo.ses.setAttribute("access",a);
            	a = rs.getString("xdformat");
            	if(a == null) {
            		a = "";
            	}
            	zabinfo.ses.setAttribute("dformat",a);
            	a = rs.getString("xdsep");
            	if(a == null) {
            		a = "-";
            	}
            	if(a.equalsIgnoreCase("null")) {
            		a = "-";
            	}
            	zabinfo.ses.setAttribute("dsep",a);
                a = rs.getString("xlastlogdate");
            	if(a == null) {
            		a = "";
            	}
            	// lastlogdate is a static field of zabInfo, so it holds the last value loaded by
            	// any session.
            	zabInfo.lastlogdate = a;
                a = rs.getString("xwh");
            	if(a == null) {
            		a = "";
            	}
            	zabinfo.ses.setAttribute("wh",a);
                a = rs.getString("xrole");
            	if(a == null) {
            		a = "";
            	}
            	zabinfo.ses.setAttribute("userrole",a);

                zabinfo.ses.setAttribute("id",id);
	         	found = "true";
			} else {
        		// A miss leaves an error message with the escaped e-mail for login to show.
        		zabinfo.setParameter("message", "<span class=err> There is no Account <font color=black>" + escapeHtml(email) + "</font> for the selected business that matches the entered password.</span>");
        	}
         } catch(SQLException esql) {
            zabinfo.setParameter("message", esql.getMessage());
        } catch(Exception e) {
				zabinfo.setParameter("message", e.getMessage());
         } finally {
				try {
        			if(stmt != null) stmt.close();
        			if(pstmt != null) pstmt.close();
      			} catch(SQLException esql) {
       				zabinfo.setParameter("message", esql.getMessage());
      			}

         }

      } else
      if(command.equals("Sign Up")) {
     		// A new user takes the date settings of the first zbusiness row returned, or
     		// Month-Day-Year with '-' when there is none.
     		String [] sa = zabinfo.getSqlRow("select xdformat,xdsep from zbusiness");
    		String dateFormat = "Month-Day-Year";
    		String dateSep = "-";
          if(sa != null) {
            dateFormat = sa[0];
            dateSep = sa[1];
          }
        	String sql = "";
          sql = "insert into xusers (ztime,zid,zemail,xpassword,xaccess,xdformat,xdsep,zactive) ";
          sql += "values (?,?,?,?,?,?,?,'1')";
          try {
				pstmt = zabinfo.con.prepareStatement(sql);
				pstmt.setTimestamp(1,new Timestamp(System.currentTimeMillis()));
				pstmt.setInt(2,zabTools.getInt(id));
				pstmt.setString(3,email);
				pstmt.setString(4,password);
				// New sign-ups get access "z".
				pstmt.setString(5,"z");
				pstmt.setString(6,dateFormat);
				pstmt.setString(7,dateSep);
				int i = pstmt.executeUpdate();
        		if(i <= 0) {
						// A count of zero or less is reported as an existing account, and so is
						// any SQLException below.
						zabinfo.setParameter("message", "Account <font color=red>"+email+" </font>already exists.");
          	} else {
            		zabinfo.ses.setAttribute("access","z");
            		zabinfo.ses.setAttribute("dformat",dateFormat);
            		zabinfo.ses.setAttribute("dsep",dateSep);
				  if(stmt != null) stmt.close();
            		zabinfo.ses.setAttribute("id",id);
      		    	found = "true";
          	}
  			} catch(SQLException esql) {
				zabinfo.setParameter("message", "Account <font color=red>"+email+" </font>already exists.");
			}catch(Exception e) {
				zabinfo.setParameter("message", e.getMessage());
            } finally {
				try {
        			if(stmt != null) stmt.close();
        			if(pstmt != null) pstmt.close();
      			} catch(SQLException esql) {
					zabinfo.setParameter("message", esql.getMessage());
				}
      	}
	    }
    } else {
      // Without a business id, any active account with this e-mail and password is accepted. The
      // first matching row supplies the settings, and the login date is stamped.
      if(command.equals("Log In")) {
         String sql = "select xaccess,xdformat,xdsep,xlastlogdate,xwh,xrole from xusers where ";
        sql += "zemail = ? and xpassword = ? and zactive='1'";
            	try {
				pstmt = zabinfo.con.prepareStatement(sql);
				pstmt.setString(1,email);
				pstmt.setString(2,password);
	            		rs = pstmt.executeQuery();
	            		if(rs.next()) {
					String a = rs.getString("xaccess");
	            			if(a == null) {
	            				a = "";
	            			}
			        	zabinfo.ses.setAttribute("access",a);
	            			a = rs.getString("xdformat");
	            			if(a == null) {
	            				a = "";
	            			}
	            			zabinfo.ses.setAttribute("dformat",a);
	            			a = rs.getString("xdsep");
	            			if(a == null) {
	            				a = "-";
        	    			}
	            			if(a.equalsIgnoreCase("null")) {
	            				a = "-";
        	    			}
	            			zabinfo.ses.setAttribute("dsep",a);
		                	a = rs.getString("xlastlogdate");
	            			if(a == null) {
	            				a = "";
	            			}
	            			zabInfo.lastlogdate = a;
		                	a = rs.getString("xwh");
	            			if(a == null) {
	            				a = "";
	            			}
		                	a = rs.getString("xrole");
	            			if(a == null) {
	            				a = "";
	            			}
	            			zabinfo.ses.setAttribute("userrole",a);
	            		found = "true";
	            		sql = "update xusers set xlastlogdate=? where zemail=?";
	            		// The stamp goes to every xusers row with this e-mail, whatever the
	            		// business.
	            		executeUpdate(zabinfo, sql, new Timestamp(System.currentTimeMillis()), email);
	            	} else {
	            		zabinfo.setParameter("message", "There is no Account <font color=red>"+escapeHtml(email)+" </font>that matches the entered password.");
            		}
			 } catch(SQLException esql) {
				zabinfo.setParameter("message", esql.getMessage());
        } catch(Exception e) {
				zabinfo.setParameter("message", e.getMessage());
         } finally {
				try {
        			if(stmt != null) stmt.close();
        			if(pstmt != null) pstmt.close();
      			} catch(SQLException esql) {
       				zabinfo.setParameter("message", esql.getMessage());
      			}

         }
      } else
      if(command.equals("Sign Up")) {
         // Sign Up without a business only checks zusers; no row gives "newUser", and login then
         // shows the new-user form.
         String sql = "select * from zusers where ";
        sql += "zemail = ?";
				try {
					pstmt = zabinfo.con.prepareStatement(sql);
					pstmt.setString(1,email);
	            		rs = pstmt.executeQuery();
	            		if(rs.next()) {
						zabinfo.setParameter("message", "Account <font color=red>"+email+" </font>already exists.");
	            	} else {
	            		found = "newUser";
        		    	}

        		} catch(SQLException esql) {
            		zabinfo.setParameter("message", esql.getMessage());
        		} catch(Exception e) {
				zabinfo.setParameter("message", e.getMessage());
         		} finally {
				try {
        			if(stmt != null) stmt.close();
					if(pstmt != null) pstmt.close();

      			} catch(SQLException esql) {
       				zabinfo.setParameter("message", esql.getMessage());
      			}

         }
      }
    }
    // the business id stays in the session only for a user let in to it
    if(found.equals("false")) zabinfo.ses.removeAttribute("id");
    return found;
  }
  /**
   * True only when the typed otp-field value is not empty and equals the xotp text stored for the
   * session's e-mail and password. Example: stored "4821" and typed "4821" give true; an empty
   * field gives false even when xotp is empty.
   */
  public static boolean checkotp(zabInfo zabinfo) {

	String userid = ""+zabinfo.ses.getAttribute("email");
	String password = ""+zabinfo.ses.getAttribute("password");
	String otpval = zabinfo.getParameter("otp-field");
	if(otpval==null)
		otpval="";
	String otpuser = ""+lookupValue(zabinfo, "select xotp from xusers where zemail = ? and xpassword = ?", userid, password);
	if(otpuser==null)
		otpuser="";
	if(otpval.equals(otpuser) && !otpval.equals(""))
		return true;
	else
		return false;
  }
  // the session's user, by the e-mail and password that checkUser took, is an active user of business id
  public static boolean isBusinessUser(zabInfo zabinfo, String id) {
	// No matching row and a query error both count as not a member, because lookupValue returns an
	// empty string in either case.
	return !lookupValue(zabinfo, "select zid from xusers where zid = ? and zemail = ? and xpassword = ? and zactive='1'",
		id, ""+zabinfo.ses.getAttribute("email"), ""+zabinfo.ses.getAttribute("password")).equals("");
  }
  /**
   * Draws the user-details form posting screen "*newuser". Its "Add User" button brings the
   * request back here, where addUser saves it.
   */
  public static String newUser(zabInfo zabinfo) {
    String command = zabinfo.getParameter("command");
	if(command==null) command="";
	if(command.equals("Add User"))
			return addUser(zabinfo);
	String s="";
	s+= "<FORM ACTION=\""+zabinfo.servlet+"\" METHOD=POST>";
        s+= "<INPUT class=p name=screen type=hidden value=\"*newuser\">";
	s+= "<INPUT class=p name=select type=hidden value=\""+escapeHtml(zabinfo.getParameter("select"))+"\">";
	s+= user(zabinfo);
	s+= "<P>";
	s+="<INPUT  class=button NAME=command TYPE=SUBMIT VALUE=\"Add User\"> ";
    s+="<INPUT  class=button NAME=command TYPE=RESET VALUE=\"Reset\"></strong>";
    s+= "</FORM>";
    s+="</center>";

    return s; }

  /**
   * Draws a password-only form named login. It carries no screen field, and its command is "Submit
   * Password".
   */
  public static String getPassword(zabInfo zabinfo) {
	String s="";
	s+="<center>";
	s+= "<FORM  ACTION=\""+zabinfo.servlet+"\" METHOD=POST name=\"login\">";
        s+=  zabConf.table;
    s+= "<TR>"+zabConf.tdr+"<SPAN class=lh>Password</SPAN></TD>";
    s+= zabConf.tdl+"<INPUT class=p NAME=password TYPE=PASSWORD SIZE=10 value=></TD></TR>";
    s+= "</TABLE>";
    s+= "<P>";
    s+= "<INPUT  class=p NAME=command TYPE=SUBMIT VALUE=\"Submit Password\">";
    s+= "</FORM>";
    s+="</center>";

	return s;
  }

  /**
   * Inserts a zusers row whose personal columns come from the request through zabTools.req2Values
   * over the users column list. The session e-mail, password, current time and ref follow. On
   * success it clears the command and shows the business list.
   */
  public static String addUser1(zabInfo zabinfo) {
    String ret= "";
    String sql = "Insert into zusers (";
    sql += columns("users") + ", ";
    sql += "zemail, xpassword, ztime, zref) values (";
    sql += zabTools.req2Values(zabinfo.req,columns("users"));
    sql += "'" + zabTools.unQuote(""+zabinfo.ses.getAttribute("email")) + "',";
    sql += "'" + zabTools.unQuote(""+zabinfo.ses.getAttribute("password")) + "',";
		sql += "'" + new Timestamp(System.currentTimeMillis()) +"',";
    sql += "'" + zabTools.unQuote(""+zabinfo.ses.getAttribute("ref")) + "')";
			try {
		Statement s = zabinfo.con.createStatement();
      int i = s.executeUpdate(sql);
      if(i <= 0) {
        zabDisplay.handleError(zabinfo,"Return Code = "+ i);
      } else {
        zabinfo.setParameter("command","");
        ret += selectBusiness(zabinfo);
      }
			s.close();
    }
    catch (SQLException esql) {
      zabDisplay.handleError(zabinfo,sql+ "<P>" + esql.getMessage());
    }
    return ret;

	}


  /**
   * Inserts a zusers row with the request parameters xfirst to xfax bound in column-list order,
   * then the session e-mail, password, time and ref. The 18 placeholders line up with 14 detail
   * columns and four account columns, so any new column needs a matching placeholder and bind
   * position.
   */
  public static String addUser(zabInfo zabinfo) {
    String ret= "";
    String sql = "Insert into zusers (";
    sql += "xfirst, xmiddle, xlast, xsalute, xorg, xtitle, xadd1, xadd2, xcity, xstate, xzip, xcountry, xphone, xfax, ";
    sql += "zemail, xpassword, ztime, zref) values (";
    sql += "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		PreparedStatement pstmt = null;
            try {
		pstmt = zabinfo.con.prepareStatement(sql);
		pstmt.setString(1,zabinfo.req.getParameter("xfirst"));
		pstmt.setString(2,zabinfo.req.getParameter("xmiddle"));
		pstmt.setString(3,zabinfo.req.getParameter("xlast"));
		pstmt.setString(4,zabinfo.req.getParameter("xsalute"));
		pstmt.setString(5,zabinfo.req.getParameter("xorg"));
		pstmt.setString(6,zabinfo.req.getParameter("xtitle"));
		pstmt.setString(7,zabinfo.req.getParameter("xadd1"));
		pstmt.setString(8,zabinfo.req.getParameter("xadd2"));
		pstmt.setString(9,zabinfo.req.getParameter("xcity"));
		pstmt.setString(10,zabinfo.req.getParameter("xstate"));
		pstmt.setString(11,zabinfo.req.getParameter("xzip"));
		pstmt.setString(12,zabinfo.req.getParameter("xcountry"));
		pstmt.setString(13,zabinfo.req.getParameter("xphone"));
		pstmt.setString(14,zabinfo.req.getParameter("xfax"));
		pstmt.setString(15,zabTools.unQuote(""+zabinfo.ses.getAttribute("email")));
        	pstmt.setString(16,zabTools.unQuote(""+zabinfo.ses.getAttribute("password")));
        	pstmt.setTimestamp(17,new Timestamp(System.currentTimeMillis()));
        	pstmt.setString(18,zabTools.unQuote(""+zabinfo.ses.getAttribute("ref")));
      		int i = pstmt.executeUpdate();
      		// A count of zero or less is reported through handleError, and nothing else is drawn.
      		if(i <= 0) {
        		zabDisplay.handleError(zabinfo,"Return Code = "+ i);
      		} else {
        		zabinfo.setParameter("command","");
        		ret += selectBusiness(zabinfo);
      		}
		pstmt.close();
    }
    catch (SQLException esql) {
      zabDisplay.handleError(zabinfo,sql+ "<P>" + esql.getMessage());
    }
    finally {
      try {
        if(pstmt != null) pstmt.close();
      } catch (SQLException esql) {}
    }
    return ret;
	}

  /**
   * Returns column 1 of the first row, with every parameter bound as a string in order. No row, an
   * SQL null and an SQLException all give an empty string, so callers cannot tell them apart.
   * Example: lookupValue(z, "select xrole from xusers where zemail = ?", "a") returns that user's
   * role or "".
   */
  static String lookupValue(zabInfo zabinfo, String sql, String... params) {
	PreparedStatement stmt = null;
	try {
		stmt = zabinfo.con.prepareStatement(sql);
		for(int i=0; i<params.length; i++)
			stmt.setString(i+1, params[i]);
		ResultSet rs = stmt.executeQuery();
		if(rs.next()) {
			String v = rs.getString(1);
			return v == null ? "" : v;
		}
	} catch(SQLException e) {
	} finally {
		try {
			if(stmt != null) stmt.close();
		} catch(SQLException e) {}
	}
	return "";
  }

  /**
   * Binds each parameter with setObject, so a Timestamp stays a timestamp, and returns the updated
   * row count; an SQLException gives 0.
   */
  private static int executeUpdate(zabInfo zabinfo, String sql, Object... params) {
	PreparedStatement stmt = null;
	try {
		stmt = zabinfo.con.prepareStatement(sql);
		for(int i=0; i<params.length; i++)
			stmt.setObject(i+1, params[i]);
		return stmt.executeUpdate();
	} catch(SQLException e) {
		return 0;
	} finally {
		try {
			if(stmt != null) stmt.close();
		} catch(SQLException e) {}
	}
  }

  /**
   * Empty hook called by the constructor. It declares Exception, which is why the constructor
   * wraps the call in a catch.
   */
  private void jbInit() throws Exception {}

    public static String loginScript() {
       String t=(new StringBuilder("\r\n")).append("<script language=javascript type=\"text/javascript\">\r\n").append(";").toString();
       t+="function validEmail(email){\r\n";
       t+="        invalidChars = \" /:,;\";\r\n";
       t+="        if (email == \"\"){\r\n";
       t+="          return false;\r\n";
       t+="        }\r\n";
       t+="        for (i=0; i<invalidChars.length;i++){\r\n";
       t+="          badChar = invalidChars.charAt(i);\r\n";
       t+="          if (email.indexOf(badChar,0)>-1){\r\n";
       t+="            return false;\r\n";
       t+="          }\r\n";
       t+="        }\r\n";
       t+="        atPos = email.indexOf(\"@\",1);\r\n";
       t+="        if (atPos == -1){\r\n";
       t+="          return false;\r\n";
       t+="        }\r\n";
       t+="        if (email.indexOf(\"@\",atPos+1) > -1){\r\n";
       t+="          return false;\r\n";
       t+="        }\r\n";
       t+="        periodPos = email.indexOf(\".\",atPos);\r\n";
       t+="        if (periodPos == -1){\r\n";
       t+="          return false;\r\n";
       t+="        }\r\n";
       t+="        if (periodPos+3 > email.length){\r\n";
       t+="          return false;\r\n";
       t+="        }\r\n";
       t+="        return true;\r\n";
       t+="      }\r\n";
       t+="      function windowopen(){\r\n";
       t+="      }\r\n";

       t+="</script>\r\n";
       return t;
     }

	/**
	 * Report screen for the boreportURL viewer: it returns to
	 * boreportURL?id=<report>&init=dhtml:connect. The hidden user, password and authentication
	 * type come from zabConf, and the business id and wh follow as prompt0 and prompt1, so
	 * argument prompts start at prompt2.
	 */
	public static String bowcrystal(zabInfo zabinfo, String pageName){
		getReportURL(zabinfo);
		String format=zabinfo.ses.getAttribute("dformat")+"";
		if(format==null||format.length()==0)format="M";
		String sep=zabinfo.ses.getAttribute("dsep")+"";
		if(sep==null||sep.length()==0)sep="-";
		String wh=(String)zabinfo.ses.getAttribute("wh");
		String id=(String)zabinfo.ses.getAttribute("id");
		Argument a=new Argument(pageName,' ');
        a=new Argument(a.arg,'(',')');
        String name=a.commandNoChange;
		String vec[]=null;
        vec=zabTools.parse(a.arg,",");		
		//create screen definition for crystal report
		String fields[]=new String[1000];
		fields[0]="screen "+name;
		zabinfo.globals.put("screen",name);
		fields[1]="sections form one";		
		fields[2]="form one";
		fields[3]="caption \"<ACRONYM>"+escapeHtml(zabinfo.getParameter("option"))+"</ACRONYM>\"";		
		fields[4]="return \""+zabConf.boreportURL+"?id="+name+"&init=dhtml:connect\"";	
		
		fields[5]="pstyle 3";		
		fields[6]="layout 2";		
		String s="objects View Report, ";
		s=s+"dateformat attrib(hidden) storage(string) width(20) default(\""+format.charAt(0)+"\"),";
		s=s+"promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),";				
		s=s+"apsuser attrib(hidden) storage(string) width(2) default(\""+zabConf.bouser+"\"),";
		s=s+"apspassword attrib(hidden) storage(string) width(2) default(\""+zabConf.bopass+"\"),"; 		
		s=s+"apsauthtype attrib(hidden) storage(string) width(2) default(\""+zabConf.boauthtype+"\"),";		
		s=s+"prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\"),";		
		s=s+"prompt1 attrib(hidden) storage(string) width(20) default(\""+wh+"\") ";		
		int j=0;
		int i=0;
		for(i=0;i<vec.length;i++){
			j=i+2;
			s+=", prompt"+j+"";
		}//for
		fields[7]=s;
		String temp[]=null;
		int curf=8;
		
		for(i=0;i<vec.length;i++){
			temp=zabTools.parse(vec[i],"=");
			j=i+2;
			fields[curf++]="field prompt"+j+" inherits("+temp[0]+")";	
			
			if(temp.length>1)fields[curf++]="caption "+temp[1];	
			if(temp.length>2)fields[curf++]="default "+temp[2];	
			if(temp.length>3)fields[curf++]="display "+temp[3];	
			fields[curf++]="end field";	
			
		}//for
		// the identity suffix of a fresh zabInfo serves as a unique target name
		zabInfo rep_name=new zabInfo();
		String repname = rep_name.toString().substring("elrezo.zab.zabInfo@".length());
		fields[curf++]="embed target=\""+repname+"\" onsubmit=\"getReport('"+repname+"');return setCrystalDates()\" ";
		fields[curf++]="end form";
		fields[curf++]="end screen";
		zabScreenObject p=new zabScreenObject();
		p.load(fields,zabinfo);
		return zabDisplay.page(zabinfo,p);
	}

	/**
	 * Replaces <, >, &, " and ' with entities in one pass, so the '&' of an existing entity is
	 * escaped again; null stays null. Used here for request values placed in attribute values and
	 * captions.
	 */
	private static String escapeHtml(String text){
		if(text==null)
			return null;
		StringBuilder out=new StringBuilder(text.length());
		for(char c: text.toCharArray()){
			switch(c){
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	/**
	 * Same viewer target as bowcrystal but without the wh prompt: hidden prompt0 is the business
	 * id, and argument prompts start at prompt1.
	 */
	public static String bocrystal(zabInfo zabinfo,String c_option) {
		getReportURL(zabinfo);
		String report_name,prompts[],screen_section[]=new String[1000],dformat,dsep;
		dformat=zabinfo.ses.getAttribute("dformat")+"";
		if(dformat==null || dformat.length()==0)
			dformat="M";
		dsep=zabinfo.ses.getAttribute("dsep")+"";
		if(dsep==null || dsep.length()==0)
			dsep="-";
		String id;
		id=(String)zabinfo.ses.getAttribute("id");
		Argument arg1=new Argument(c_option,' ');
		arg1=new Argument(arg1.arg,'(',')');
		report_name=arg1.commandNoChange;
		String param=arg1.arg;
		prompts=zabTools.parse(param,",");
		int screen_line=0;
		screen_section[screen_line]="screen "+report_name;
		zabinfo.globals.put("screen",report_name);
		screen_line++;
		screen_section[screen_line]="sections form one";
		screen_line++;
		screen_section[screen_line]="form one";
		screen_line++;
		screen_section[screen_line]="caption \"<ACRONYM>"+escapeHtml(zabinfo.getParameter("option"))+"</ACRONYM>\"";
		screen_line++;
		screen_section[screen_line]="return \""+zabConf.boreportURL+"?id="+report_name+"&init=dhtml:connect\"";
		screen_line++;
		screen_section[screen_line]="pstyle 3";
		screen_line++;
		screen_section[screen_line]="layout 2";
		screen_line++;
		screen_section[screen_line]="objects View Report, " +
				"dateformat attrib(hidden) storage(string) width(20) default(\""+dformat.charAt(0)+"\")," +
				"promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," +
				"apsuser attrib(hidden) storage(string) width(2) default(\""+zabConf.bouser+"\")," +
				"apspassword attrib(hidden) storage(string) width(2) default(\""+zabConf.bopass+"\")," +
				"apsauthtype attrib(hidden) storage(string) width(2) default(\""+zabConf.boauthtype+"\")," +
				"prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\") ";
		String prompt_names="";
		int i;
		for (i=0;i<prompts.length;i++){
			// prompt_names holds only the current name, and each pass appends it to the objects
			// line.
			prompt_names=", prompt"+(i+1);
			screen_section[screen_line] = screen_section[screen_line]+prompt_names;
		}
		screen_line++;
		for (i=0;i<prompts.length;i++){
			String[] cf=zabTools.parse(prompts[i],"=");
			screen_section[screen_line]="field prompt"+(i+1)+" inherits("+cf[0]+")";
			screen_line++;
			if(cf.length>1){
				screen_section[screen_line]="caption "+cf[1];
				screen_line++;
			}
			if(cf.length>2 ){
				screen_section[screen_line]="default "+cf[2];
				screen_line++;
			}
			if(cf.length>3){
				screen_section[screen_line]="display "+cf[3];
				screen_line++;
			}
			screen_section[screen_line]="end field";
			screen_line++;
		}
		// the hash part of a fresh object's toString serves as a unique target name
		zabInfo rep_name=new zabInfo();
		// Taking the prefix length from zabInfo.class.getName() keeps the cut correct if the class
		// is renamed or moved, whereas the fixed "elrezo.zab.zabInfo@" text used elsewhere would
		// not.
		String repname=rep_name.toString().substring((zabInfo.class.getName()+"@").length());
		screen_section[screen_line]="embed target=\""+repname+"\" onsubmit=\"getReport('"+repname+"');return setCrystalDates()\" ";
		screen_line++;
		screen_section[screen_line]="end form";
		screen_line++;
		screen_section[screen_line]="end screen";
		zabScreenObject scrn=new zabScreenObject();
		scrn.load(screen_section,zabinfo);
		return zabDisplay.page(zabinfo,scrn);
	}

	/**
	 * Same script as wcrystal: the business id and wh go in prompt0 and prompt1, prompts start at
	 * prompt2, and the screen returns to reportURL + name + EXTreport. The one difference is that
	 * submit calls setSpCrystalDates.
	 */
	public static String spwcrystal(zabInfo zabinfo,String c_option) {
		getReportURL(zabinfo);
		String report_name,prompts[],screen_section[]=new String[1000],dformat,dsep,wh;
		dformat=zabinfo.ses.getAttribute("dformat")+"";
		if(dformat==null || dformat.length()==0)
			dformat="M";
		dsep=zabinfo.ses.getAttribute("dsep")+"";
		if(dsep==null || dsep.length()==0)
			dsep="-";
		wh=(String) zabinfo.ses.getAttribute("wh");
		String id;
		id=(String)zabinfo.ses.getAttribute("id");
		Argument arg1=new Argument(c_option,' ');
		arg1=new Argument(arg1.arg,'(',')');
		report_name=arg1.commandNoChange;
		String param=arg1.arg;

		prompts=zabTools.parse(param,",");


		int screen_line=0;
		screen_section[screen_line]="screen "+report_name;
		zabinfo.globals.put("screen",report_name);
		screen_line++;
		screen_section[screen_line]="sections form one";
		screen_line++;
		screen_section[screen_line]="form one";
		screen_line++;
		screen_section[screen_line]="caption \""+escapeHtml(zabinfo.getParameter("option"))+"\"";
		screen_line++;
		screen_section[screen_line]="return \""+zabConf.reportURL+report_name+EXTreport+"\"";
		screen_line++;
		screen_section[screen_line]="pstyle 3";
		screen_line++;
		screen_section[screen_line]="layout 2";
		screen_line++;
		screen_section[screen_line]="objects Show Report, " +
				"dateformat attrib(hidden) storage(string) width(20) default(\""+dformat.charAt(0)+"\"),\n" +
				"promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),\n" +
				"prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\"),\n" +
				"prompt1 attrib(hidden) storage(string) width(20) default(\""+wh+"\") \n";
		int i=0;
		for (i=0;i<prompts.length;i++){
			screen_section[screen_line] = screen_section[screen_line]+", prompt"+(i+2);
		}
		screen_line++;
		for (i=0;i<prompts.length;i++){
			String[] cf=zabTools.parse(prompts[i],"=");
			screen_section[screen_line]="field prompt"+(i+2)+" inherits("+cf[0]+")";
			screen_line++;
			if(cf.length>1){
				screen_section[screen_line]="caption "+cf[1];
				screen_line++;
			}
			if(cf.length>2 ){
				screen_section[screen_line]="default "+cf[2];
				screen_line++;
			}
			if(cf.length>3){
				screen_section[screen_line]="display "+cf[3];
				screen_line++;
			}
			screen_section[screen_line]="end field";
			screen_line++;
		}
		zabInfo rep_name=new zabInfo();
		String repname=rep_name.toString().substring((zabInfo.class.getName()+"@").length());
		screen_section[screen_line]="embed target=\""+repname+"\" onsubmit=\"getReport('"+repname+"');return setSpCrystalDates()\" ";

		screen_line++;
		screen_section[screen_line]="end form";
		screen_line++;
		screen_section[screen_line]="end screen";
		zabScreenObject scrn=new zabScreenObject();
		scrn.load(screen_section,zabinfo);
		return zabDisplay.page(zabinfo,scrn);
	}	

	/**
	 * Like spwcrystal, but prompt1 carries the session e-mail instead of wh.
	 */
	public static String spucrystal(zabInfo zabinfo,String c_option) {
		getReportURL(zabinfo);
		String report_name,prompts[],screen_section[]=new String[1000],dformat,dsep,email;
		dformat=zabinfo.ses.getAttribute("dformat")+"";
		if(dformat==null || dformat.length()==0)
			dformat="M";
		dsep=zabinfo.ses.getAttribute("dsep")+"";
		if(dsep==null || dsep.length()==0)
			dsep="-";
		email=(String) zabinfo.ses.getAttribute("email");
		String id;
		id=(String)zabinfo.ses.getAttribute("id");
		Argument arg1=new Argument(c_option,' ');
		arg1=new Argument(arg1.arg,'(',')');
		report_name=arg1.commandNoChange;
		String param=arg1.arg;
		prompts=zabTools.parse(param,",");
		int screen_line=0;
		screen_section[screen_line]="screen "+report_name;
		zabinfo.globals.put("screen",report_name);
		screen_line++;
		screen_section[screen_line]="sections form one";
		screen_line++;
		screen_section[screen_line]="form one";
		screen_line++;
		screen_section[screen_line]="caption \""+escapeHtml(zabinfo.getParameter("option"))+"\"";
		screen_line++;
		screen_section[screen_line]="return \""+zabConf.reportURL+report_name+EXTreport+"\"";
		screen_line++;
		screen_section[screen_line]="pstyle 3";
		screen_line++;
		screen_section[screen_line]="layout 2";
		screen_line++;
		screen_section[screen_line]="objects Show Report, " +
				"dateformat attrib(hidden) storage(string) width(20) default(\""+dformat.charAt(0)+"\"),\n" +
				"promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),\n" +
				"prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\"),\n" +
				"prompt1 attrib(hidden) storage(string) width(20) default(\""+email+"\") \n";
		int i=0;
		for (i=0;i<prompts.length;i++){
			screen_section[screen_line] = screen_section[screen_line]+", prompt"+(i+2);
		}
		screen_line++;
		for (i=0;i<prompts.length;i++){
			String[] cf=zabTools.parse(prompts[i],"=");
			screen_section[screen_line]="field prompt"+(i+2)+" inherits("+cf[0]+")";
			screen_line++;
			if(cf.length>1){
				screen_section[screen_line]="caption "+cf[1];
				screen_line++;
			}
			if(cf.length>2 ){
				screen_section[screen_line]="default "+cf[2];
				screen_line++;
			}
			if(cf.length>3){
				screen_section[screen_line]="display "+cf[3];
				screen_line++;
			}
			screen_section[screen_line]="end field";
			screen_line++;
		}
		zabInfo rep_name=new zabInfo();
		String repname=rep_name.toString().substring((zabInfo.class.getName()+"@").length());
		screen_section[screen_line]="embed target=\""+repname+"\" onsubmit=\"getReport('"+repname+"');return setSpCrystalDates()\" ";
		screen_line++;
		screen_section[screen_line]="end form";
		screen_line++;
		screen_section[screen_line]="end screen";
		zabScreenObject scrn=new zabScreenObject();
		scrn.load(screen_section,zabinfo);
		return zabDisplay.page(zabinfo,scrn);
	}

	/**
	 * Only the business id is hidden, as prompt0, so argument prompts start at prompt1. The
	 * caption is wrapped in ACRONYM tags, and submit calls setSpCrystalDates.
	 */
	public static String spcrystal(zabInfo zabinfo,String c_option) {
		getReportURL(zabinfo);
		String report_name,prompts[],screen_section[]=new String[1000],dformat,dsep,email;
		dformat=zabinfo.ses.getAttribute("dformat")+"";
		if(dformat==null || dformat.length()==0)
			dformat="M";
		dsep=zabinfo.ses.getAttribute("dsep")+"";
		if(dsep==null || dsep.length()==0)
			dsep="-";
		email=(String) zabinfo.ses.getAttribute("email");
		String id;
		id=(String)zabinfo.ses.getAttribute("id");
		Argument arg1=new Argument(c_option,' ');
		arg1=new Argument(arg1.arg,'(',')');
		report_name=arg1.commandNoChange;
		String param=arg1.arg;
		prompts=zabTools.parse(param,",");
		int screen_line=0;
		screen_section[screen_line]="screen "+report_name;
		zabinfo.globals.put("screen",report_name);
		screen_line++;
		screen_section[screen_line]="sections form one";
		screen_line++;
		screen_section[screen_line]="form one";
		screen_line++;
		screen_section[screen_line]="caption \"<ACRONYM>"+escapeHtml(zabinfo.getParameter("option"))+"</ACRONYM>\"";
		screen_line++;
		screen_section[screen_line]="return \""+zabConf.reportURL+report_name+EXTreport+"\"";
		screen_line++;
		screen_section[screen_line]="pstyle 3";
		screen_line++;
		screen_section[screen_line]="layout 2";
		screen_line++;
		screen_section[screen_line]="objects View Report, " +
				"dateformat attrib(hidden) storage(string) width(20) default(\""+dformat.charAt(0)+"\"),"+
				"promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," +
				"prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\") ";
				
		String prompt_names="";
		int i=0;
		for (i=0;i<prompts.length;i++){
			prompt_names=", prompt"+(i+1);
			screen_section[screen_line] = screen_section[screen_line]+prompt_names;
		}
		screen_line++;
		for (i=0;i<prompts.length;i++){
			String[] cf=zabTools.parse(prompts[i],"=");
			screen_section[screen_line]="field prompt"+(i+1)+" inherits("+cf[0]+")";
			screen_line++;
			if(cf.length>1){
				screen_section[screen_line]="caption "+cf[1];
				screen_line++;
			}
			if(cf.length>2 ){
				screen_section[screen_line]="default "+cf[2];
				screen_line++;
			}
			if(cf.length>3){
				screen_section[screen_line]="display "+cf[3];
				screen_line++;
			}
			screen_section[screen_line]="end field";
			screen_line++;
		}
		zabInfo rep_name=new zabInfo();
		String repname=rep_name.toString().substring((zabInfo.class.getName()+"@").length());
		screen_section[screen_line]="embed target=\""+repname+"\" onsubmit=\"getReport('"+repname+"');return setSpCrystalDates()\" ";
		screen_line++;
		screen_section[screen_line]="end form";
		screen_line++;
		screen_section[screen_line]="end screen";
		zabScreenObject scrn=new zabScreenObject();
		scrn.load(screen_section,zabinfo);
		return zabDisplay.page(zabinfo,scrn);
	}

    // Encodes text for display inside HTML markup
    private static String htmlText(String s)
    {
        // Null stays null, which the caller's concatenation turns into the text "null"; the
        // character mapping matches escapeHtml.
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    // This screen uses Jasper Reports

    public static String jasper(zabInfo zabinfo, String in)
    {
        // Returns to reportURL + name with no EXTreport suffix. The hidden j_username and
        // j_password come from zabConf, and the business id goes in a field named zid rather than
        // prompt0. Argument prompts start at prompt1, and submit calls getReport only, with no
        // date check.
        String include[] = new String[1000];
        String id, email, report;

        // Get information from the session object

        getReportURL(zabinfo);

        email   = (String) zabinfo.ses.getAttribute("email");
        id      = (String) zabinfo.ses.getAttribute("id");

        // String in will be report or report(parms)
        // Split this into the report name and parameters

        Argument at1 = new Argument(in,' ');
        Argument at2 = new Argument(at1.arg,'(',')');
        report = at2.commandNoChange;
        String[] parms = zabTools.parse(at2.arg,",");

        // Input for prompts is either p1 or p1=caption
        //                          or p1=caption=default
        //                          or p1=caption=default=display

        int lino = 0;
        include[lino++] = "screen " + report;
        zabinfo.globals.put("screen", report);

        include[lino++] = "sections form one";

        include[lino++] = "form one";
        include[lino++] = "caption \"<ACRONYM>" +
                          htmlText(zabinfo.getParameter("option")) +
                          "</ACRONYM>\"";

        include[lino++] = "return \"" + zabConf.reportURL + report + "\"";
        include[lino++] = "pstyle 3";
        include[lino++] = "layout 2";

        // Create screen object on the fly

        // Add hidden fields for authentication purposes

        String objects = "";

        objects += "objects View Report, ";
        objects += "j_username attrib(hidden) storage(string) width(50) default(\"" + zabConf.jasperuser + "\"),";
        objects += "j_password attrib(hidden) storage(string) width(50) default(\"" + zabConf.jasperpass + "\"),";
        objects += "zid attrib(hidden) storage(string) width(20) default(\"" + id + "\") ";

         // Add prompts
        int pno = 0;

        for (int i=0 ; i<parms.length; i++)
        {
            pno = i + 1;
            objects += ", prompt" + pno;
        }

        include[lino++] = objects;

        // Include the parms

        for (int i=0 ; i<parms.length; i++)
        {
            String x[] = zabTools.parse(parms[i],"=");
            pno = i + 1;
            include[lino++] = "field prompt" + pno + " inherits(" + x[0] + ")";

            if (x.length > 1) include[lino++] = "caption " + x[1];

            if (x.length > 2) include[lino++] = "default " + x[2];

            if (x.length > 3) include[lino++] = "display " + x[3];

            include[lino++] = "end field";
        }

        // The hash part of a new zabInfo's toString() serves as a unique target name
        zabInfo rep_name = new zabInfo();
        String repname = rep_name.toString().substring("elrezo.zab.zabInfo@".length());

        include[lino++] = "embed target=\"" + repname + "\" onsubmit=\"getReport('" + repname + "');\" ";

        include[lino++] = "end form";
        include[lino++] = "end screen";

        zabScreenObject scrnobj = new zabScreenObject();
        scrnobj.load(include,zabinfo);
        return zabDisplay.page(zabinfo,scrnobj);
    }

    // This screen uses Crystal Reports

    public static String crystal(zabInfo zabinfo, String in)
    {
        String include[] = new String[1000];
        String dateformat, dateseparator;
        String id, email;
        String report;


        getReportURL(zabinfo);

        // Get information from the session object

        Object dformat = zabinfo.ses.getAttribute("dformat");
        // A missing dformat becomes an empty string here, so the hidden dateformat falls back to
        // 'M'.
        dateformat  = dformat == null ? "" : "" + dformat;
        dateseparator = "" + zabinfo.ses.getAttribute("dsep");
        email   = (String) zabinfo.ses.getAttribute("email");
        id      = (String) zabinfo.ses.getAttribute("id");

        if (dateformat == null  || dateformat.length() == 0)
        {
            dateformat = "M";
        }
        if (dateseparator == null  || dateseparator.length() == 0)
        {
            dateseparator = "-";
        }

        // String in will be report or report(parms)
        // Split this into the report name and parameters

        Argument at1 = new Argument(in,' ');
        Argument at2 = new Argument(at1.arg,'(',')');
        report = at2.commandNoChange;
        String[] parms = zabTools.parse(at2.arg,",");

        // Input for prompts is either p1 or p1=caption
        //                          or p1=caption=default
        //                          or p1=caption=default=display

        int lino = 0;
        include[lino++] = "screen " + report;
        zabinfo.globals.put("screen", report);

        include[lino++] = "sections form one";

        include[lino++] = "form one";
        include[lino++] = "caption \"<ACRONYM>" +
                          htmlText(zabinfo.getParameter("option")) +
                          "</ACRONYM>\"";

        include[lino++] = "return \"" + zabConf.reportURL + report + EXTreport + "\"";
        include[lino++] = "pstyle 3";
        include[lino++] = "layout 2";

        // Create screen object on the fly

        String objects = "";

        objects += "objects View Report, ";
        objects += "dateformat attrib(hidden) storage(string) width(20) default(\"" + dateformat.charAt(0) + "\"),";
        objects += "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),";
        // prompt0 is the business id, so the loop below numbers argument prompts from 1.
        objects += "prompt0 attrib(hidden) storage(string) width(20) default(\"" + id + "\") ";

        // Add prompts
        int pno = 0;

        for (int i=0 ; i<parms.length; i++)
        {
            pno = i + 1;
            objects += ", prompt" + pno;
        }

        include[lino++] = objects;

        for (int i=0 ; i<parms.length; i++)
        {
            String x[] = zabTools.parse(parms[i],"=");
            pno = i + 1;
            include[lino++] = "field prompt" + pno + " inherits(" + x[0] + ")";

            if (x.length > 1) include[lino++] = "caption " + x[1];

            if (x.length > 2) include[lino++] = "default " + x[2];

            if (x.length > 3) include[lino++] = "display " + x[3];

            include[lino++] = "end field";
        }

        // The hash part of a new zabInfo's toString() serves as a unique target name
        zabInfo rep_name = new zabInfo();
        String repname = rep_name.toString().substring("elrezo.zab.zabInfo@".length());

        include[lino++] = "embed target=\"" + repname + "\" onsubmit=\"getReport('" + repname + "');return setCrystalDates()\" ";

        include[lino++] = "end form";
        include[lino++] = "end screen";

        zabScreenObject scrnobj = new zabScreenObject();

        scrnobj.load(include,zabinfo);
        return zabDisplay.page(zabinfo,scrnobj);
    }

	/**
	 * Escapes the five HTML-special characters in one pass, so an '&' that is already escaped
	 * becomes "&amp;amp;". A null value becomes the text "null" through String.valueOf.
	 */
	private static String encodeText(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for ( int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the screen to "<report name>.jsp". Hidden prompt0 and prompt1 are filled from
	 * session values, so the prompts from the arguments start at prompt2.
	 */
	public static String wjspcrystal(zabInfo zabinfo, String args) {
		getReportURL(zabinfo);
		
		// A missing dformat becomes the text "null", and the hidden dateformat then takes its
		// first letter.
		String df = zabinfo.ses.getAttribute("dformat") + "";
		if ( df == null || df.length() == 0) df = "M";
		String ds = zabinfo.ses.getAttribute("dsep") + "";
		if ( ds == null || ds.length() == 0) ds = "-";
		String wh = (String)zabinfo.ses.getAttribute("wh");
		String id = (String)zabinfo.ses.getAttribute("id");
		
		// report_name(prompt2=fld emailadd from users where id = prompt0);
		Argument argr = new Argument(args, ' ');
		argr = new Argument(argr.arg, '(', ')');
		String repname = argr.commandNoChange;
		// The whole bracket content is the prompt list. There is no paramsize, datatypes or
		// parameternames section in this form.
		String[] prompts = zabTools.parse(argr.arg, ",");

		String[] scriptarr = new String[1000];
		scriptarr[0] = "screen "+repname;
		zabinfo.globals.put("screen", repname);
		scriptarr[1] = "sections form one";
		scriptarr[2] = "form one";
		scriptarr[3] = "caption \""+encodeText(zabinfo.getParameter("option"))+"\"";  // caption will be the report title
		scriptarr[4] = "return \""+repname+".jsp\"";
		scriptarr[5] = "pstyle 3";
		scriptarr[6] = "layout 2";
		String objTmp = "objects View Report, ";
		objTmp = objTmp +"dateformat attrib(hidden) storage(string) width(20) "+
		"default(\""+df.charAt(0)+"\"),";
		objTmp = objTmp + "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," ;
		objTmp = objTmp + "prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\")," ;
		objTmp = objTmp + "prompt1 attrib(hidden) storage(string) width(20) default(\""+wh+"\") \n" ;
		int promptNo = 0;
		for ( int x=0; x<prompts.length; x++) {
			// Offset 2 because prompt0 and prompt1 are already declared hidden above.
			promptNo = x + 2; // zero is from user
			objTmp = objTmp + ", prompt" + promptNo;
		}
		scriptarr[7] = objTmp;
		int z = 8;
		// Example: "cust=Customer=ALL" gives "field prompt2 inherits(cust)", "caption Customer",
		// "default ALL" and "end field".
		for ( int x=0; x<prompts.length; x++) {
			String[] p = zabTools.parse(prompts[x], "=");
			promptNo = x + 2; // zero is from user
			scriptarr[z++] = "field prompt" + promptNo + " inherits(" + p[0] + ")";
			if ( p.length > 1 )
				scriptarr[z++] = "caption " + p[1];
			if ( p.length > 2 )
				scriptarr[z++] = "default " + p[2];
			if ( p.length > 3 )
				scriptarr[z++] = "display " + p[3];
			scriptarr[z++] = "end field";
		}

		zabInfo zi = new zabInfo();
		String target = zi.toString().substring("elrezo.zab.zabInfo@".length());

        scriptarr[z++] = "embed target=\""+target+"\" onsubmit=\"getReport('"+target+"');return setSpCrystalDates()\" ";
		scriptarr[z++] = "end form";
		scriptarr[z++] = "end screen";
        
        zabScreenObject zs = new zabScreenObject();
        zs.load(scriptarr, zabinfo);

        return zabDisplay.page(zabinfo, zs);		
	}

	/**
	 * Returns straight to the report URL built from zabConf.reportURL, the report name and
	 * EXTreport, with query options for a single HTML page view.
	 */
	public static String htmlcrystal(zabInfo zabinfo, String args) {
		getReportURL(zabinfo);
		
		String df = zabinfo.ses.getAttribute("dformat") + "";
		if ( df == null || df.length() == 0) df = "M";
		String ds = zabinfo.ses.getAttribute("dsep") + "";
		if ( ds == null || ds.length() == 0) ds = "-";
		String em = (String)zabinfo.ses.getAttribute("email");
		String id = (String)zabinfo.ses.getAttribute("id");
		
		// report_name(prompt1=fld emailadd from users where id = prompt0);
		Argument argr = new Argument(args, ' ');
		argr = new Argument(argr.arg, '(', ')');
		String repname = argr.commandNoChange;
		String[] prompts = zabTools.parse(argr.arg, ",");

		String[] scriptarr = new String[1000];
		scriptarr[0] = "screen "+repname;
		zabinfo.globals.put("screen", repname);
		scriptarr[1] = "sections form one";
		scriptarr[2] = "form one";
		// The title is wrapped in ACRONYM tags inside the quoted caption. Only the option text is
		// encoded, not the tags.
		scriptarr[3] = "caption \"<ACRONYM>"+encodeText(zabinfo.getParameter("option"))+"</ACRONYM>\"";  // caption will be the report title
		// The trailing '&' leaves the query string open for further name=value pairs.
		scriptarr[4] = "return \""+zabConf.reportURL+repname+EXTreport+"?cmd=get_pg&viewer=html_page&vfmt=html_page&page=1&brch=&\"";
		scriptarr[5] = "pstyle 3";
		scriptarr[6] = "layout 2";
		String objTmp = "objects View Report, ";
		objTmp = objTmp +"dateformat attrib(hidden) storage(string) width(20) "+
		"default(\""+df.charAt(0)+"\"),";
		objTmp = objTmp + "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," ;
		// Only prompt0, the business id, is hidden here, so argument prompts are numbered from 1.
		objTmp = objTmp + "prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\") " ;
		int promptNo = 0;
		for ( int x=0; x<prompts.length; x++) {
			promptNo = x + 1; // zero is from user
			objTmp = objTmp + ", prompt" + promptNo;
		}
		scriptarr[7] = objTmp;
		int z = 8;
		for ( int x=0; x<prompts.length; x++) {
			String[] p = zabTools.parse(prompts[x], "=");
			promptNo = x + 1; // zero is from user
			scriptarr[z++] = "field prompt" + promptNo + " inherits(" + p[0] + ")";
			if ( p.length > 1 )
				scriptarr[z++] = "caption " + p[1];
			if ( p.length > 2 )
				scriptarr[z++] = "default " + p[2];
			if ( p.length > 3 )
				scriptarr[z++] = "display " + p[3];
			scriptarr[z++] = "end field";
		}

		zabInfo zi = new zabInfo();
		String target = zi.toString().substring("elrezo.zab.zabInfo@".length());

        // Uses setCrystalDates, not setSpCrystalDates as the zabcrystal forms do.
        scriptarr[z++] = "embed target=\""+target+"\" onsubmit=\"getReport('"+target+"');return setCrystalDates()\" ";
		scriptarr[z++] = "end form";
		scriptarr[z++] = "end screen";
        
        zabScreenObject zs = new zabScreenObject();
        zs.load(scriptarr, zabinfo);

        return zabDisplay.page(zabinfo, zs);		
	}

	/**
	 * Like htmlcrystal but returns to the bare report URL. Hidden prompt0 and prompt1 hold the
	 * session id and email, so argument prompts start at prompt2.
	 */
	public static String ucrystal(zabInfo zabinfo, String args) {
		getReportURL(zabinfo);
		
		String df = zabinfo.ses.getAttribute("dformat") + "";
		if ( df == null || df.length() == 0) df = "M";
		String ds = zabinfo.ses.getAttribute("dsep") + "";
		if ( ds == null || ds.length() == 0) ds = "-";
		String em = (String)zabinfo.ses.getAttribute("email");
		String id = (String)zabinfo.ses.getAttribute("id");
		
		// report_name(prompt2=fld emailadd from users where id = prompt0);
		Argument argr = new Argument(args, ' ');
		argr = new Argument(argr.arg, '(', ')');
		String repname = argr.commandNoChange;
		String[] prompts = zabTools.parse(argr.arg, ",");

		String[] scriptarr = new String[1000];
		scriptarr[0] = "screen "+repname;
		zabinfo.globals.put("screen", repname);
		scriptarr[1] = "sections form one";
		scriptarr[2] = "form one";
		scriptarr[3] = "caption \""+encodeText(zabinfo.getParameter("option"))+"\"";  // caption will be the report title
		scriptarr[4] = "return \""+zabConf.reportURL+repname+EXTreport+"\"";
		scriptarr[5] = "pstyle 3";
		scriptarr[6] = "layout 2";
		// Uses the "Show Report" objects line with a line break after each hidden field, the same
		// layout as wcrystal.
		String objTmp = "objects Show Report, ";
		objTmp = objTmp +"dateformat attrib(hidden) storage(string) width(20) "+
		"default(\""+df.charAt(0)+"\"),\n";
		objTmp = objTmp + "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),\n" ;
		objTmp = objTmp + "prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\"),\n" ;
		objTmp = objTmp + "prompt1 attrib(hidden) storage(string) width(20) default(\""+em+"\") \n" ;
		int promptNo = 0;
		for ( int x=0; x<prompts.length; x++) {
			promptNo = x + 2; // zero is from user
			objTmp = objTmp + ", prompt" + promptNo;
		}
		scriptarr[7] = objTmp;
		int z = 8;
		for ( int x=0; x<prompts.length; x++) {
			String[] p = zabTools.parse(prompts[x], "=");
			promptNo = x + 2; // zero is from user
			scriptarr[z++] = "field prompt" + promptNo + " inherits(" + p[0] + ")";
			if ( p.length > 1 )
				scriptarr[z++] = "caption " + p[1];
			if ( p.length > 2 )
				scriptarr[z++] = "default " + p[2];
			if ( p.length > 3 )
				scriptarr[z++] = "display " + p[3];
			scriptarr[z++] = "end field";
		}

		// Fixed target "Report" with no per-request token, so getReport is called without an
		// argument.
		scriptarr[z++] = "embed target=\"Report\" onsubmit=\"getReport();return setCrystalDates()\" ";
		scriptarr[z++] = "end form";
		scriptarr[z++] = "end screen";
        
        zabScreenObject zs = new zabScreenObject();
        zs.load(scriptarr, zabinfo);

        return zabDisplay.page(zabinfo, zs);		
	}
}
