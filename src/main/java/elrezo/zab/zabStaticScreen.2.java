/*
 * Builds HTML and JavaScript fragments for screens coded directly instead of driven by table
 * definitions: a login page, a user address form and a module-parameter checklist. It also loads a
 * named plug-in class by reflection and returns that class's result. Most methods are static and
 * take a zabInfo carrying the request, session, parameters and database connection. Shared
 * settings come from static zabConf fields, and getReportURL writes zabConf.reportURL back, so its
 * choice is seen by every later request. setModuleParams can hand off to zabDisplay.page instead
 * of returning its own checklist.
 */
package elrezo.zab;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/*
 * Screens that are not data driven; they are built into this class.
 * The methods here are static (non-stateful).
 * They can be simple menus or complex screens, and can use the table definitions
 * or their own tables to build their screens.
 */
public class zabStaticScreen implements Serializable {
    /**
     * Any exception from jbInit is printed and swallowed, so construction itself never fails on
     * it.
     */
    public zabStaticScreen() {
	try {
	   jbInit();
	} catch(Exception ex) {
	   ex.printStackTrace();
	}
    }
    //=======================================================

    final static String quote = "'";
    /**
     * Public and non-final, so any code may change this shared extension value.
     */
    public static String EXTreport=".rpt";

    
    public static String loginScript() {
       // The text begins with a CRLF and a lone ";" placed as the first statement inside the
       // script.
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
       // The search starts at index 1, so an @ in the first position is never found here and
       // "@x.com" fails.
       t+="        atPos = email.indexOf(\"@\",1);\r\n";
       t+="        if (atPos == -1){\r\n";
       t+="          return false;\r\n";
       t+="        }\r\n";
       t+="        if (email.indexOf(\"@\",atPos+1) > -1){\r\n";
       t+="          return false;\r\n";
       t+="        }\r\n";
       // Searching from atPos means only a period after the @ counts; a period only in the local
       // part does not.
       t+="        periodPos = email.indexOf(\".\",atPos);\r\n";
       t+="        if (periodPos == -1){\r\n";
       t+="          return false;\r\n";
       t+="        }\r\n";
       // Requires at least two characters after the period.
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
     * Picks the report URL by comparing the start of the client address with zabConf.localnet;
     * when localnet is empty, reportURL is left as it was.
     */
    public static void getReportURL(zabInfo zabinfo){
        //get IP
        String tradeip = zabinfo.req.getRemoteAddr();
        if (!zabConf.localnet.equals("")) {
            // Cutting the address to localnet's length makes this a prefix test; with an
            // 8-character localnet, only the first 8 characters of the address are compared.
            if (tradeip.length() >= zabConf.localnet.length()) {
                tradeip = tradeip.substring(0,zabConf.localnet.length());
            }
            // An address shorter than localnet is not cut, cannot equal it, and so gets
            // reportURLmain.
            if (zabConf.localnet.equals(tradeip)) {
                // This is a static shared field, so the choice holds for all users until the next
                // call changes it.
                zabConf.reportURL = zabConf.reportURL2;
            } else {
                zabConf.reportURL = zabConf.reportURLmain;
            }
        }
    }


    /**
     * Builds the sign-in markup; the form posts to the servlet with the hidden screen value
     * "*login", which the receiving code uses to route the login.
     */
    public static String loginScreen(zabInfo zabinfo) {
      String servlet = zabinfo.servlet;
      String HTML = "";
      String id = (String)zabinfo.ses.getAttribute("id");
      HTML+="<div id=\"frontcompic\" class=\"text-center\">\n";
      HTML+="	<img src=\"images/company.png\">\n";
      HTML+="	<h1 class=\"h3 font-weight-normal mb-3 mt-3\">"+zabConf.companyName+"</h1>\n";
      HTML+="</div>\n";
      HTML+="<div id=\"signin-form\">\n";
      // Submission goes through a submitIt function, and autocomplete is turned off for the form.
      HTML+="	<form class=\"text-center\" onSubmit=\"return submitIt(this)\" action=\""+servlet+"\" method=\"post\" name=\"login\" autocomplete=\"off\">\n";
      HTML+="		<input name=\"screen\" type=\"hidden\" value=\"*login\">\n";
      HTML+="		<div class=\"input-group\">\n";
      HTML+="			<div class=\"input-group-prepend\">\n";
      HTML+="				<span class=\"input-group-text form-control\"><i class=\"fa fa-user\"></i></span>\n";
      HTML+="			</div>\n";
      // The user ID is sent under the name email; only this field carries required, so an empty
      // password can still be posted.
      HTML+="  		<input class=\"form-control mb-2\" type=\"text\" id=\"email\" placeholder=\"Enter User ID\" name=\"email\" required>\n";
      HTML+="		</div>\n";
      HTML+="		<div class=\"input-group\">\n";
      HTML+="			<div class=\"input-group-prepend\">\n";
      HTML+="				<span class=\"input-group-text form-control\"><i class=\"fa fa-lock\"></i></span>\n";
      HTML+="			</div>\n";
      HTML+="  		<input type=\"password\" id=\"password\" class=\"form-control mb-2\" placeholder=\"Enter Password\" name=\"password\">\n";
      HTML+="		</div>\n";
      HTML+="		<button name=\"command\" class=\"btn btn-success btn-block\" type=\"submit\" value=\"Log In\"><i class=\"fas fa-sign-in-alt\"></i>Sign in</button>\n";
      HTML+="		<p class=\"mt-2 mb-3 text-muted\">Licensed To: "+zabConf.licenseto+"</p>\n";
      HTML+="		<p class=\"mt-2 mb-3 text-muted\">&copy; Copyright Example Corp | Designed & Developed by Example Corp</p>\n";
      HTML+="</form>\n";
      HTML+="</div>\n";
      return HTML;

    }
    //============================================================================================================
    //Loads the named class from the first configured package and returns its result

    public static String specialClass(String param,zabFields f,zabInfo zabinfo,zabForm form) {
       String res="";
       // Argument splits param with '(' and ')' as delimiters; its command is taken as the simple
       // class name and its arg is passed to getResult.
       Argument a=new Argument (param, '(', ')');
       String classname="";
       zabInterface z=null;
       // A class not found in one package is looked for in the next; any other exception returns.
       for (int i=0;i<zabConf.packages.length;i++) {
	   classname=zabConf.packages[i]+"."+a.command;
	   try {
	      // The class needs a public no-argument constructor; a class that does not implement
	      // zabInterface throws ClassCastException, which the generic catch reports as an error.
	      z=(zabInterface)Class.forName(classname).newInstance();
	      // Each setter is called only for a non-null value, so a plug-in must work with any of
	      // them unset.
	      if (zabinfo!=null) z.setData(zabinfo);
	      if (form!=null) z.setForm(form);
	      if (f!=null) z.setField(f);
	      res=z.getResult(a.arg);
	      return res;
	   }
	   catch (ClassNotFoundException cnfe){if (i == zabConf.packages.length - 1) return "Class "+classname+" Not Found";}
	   catch (IllegalAccessException iae){return "Class "+classname+" Cannot be Accessed";}
	   catch (InstantiationException ie){return "Class "+classname+" Cannot be Instantitated";}
	   catch (Exception e) {return "Error in Class "+a.command+"<br>"+e.getMessage();}
       }
       // Reached only when zabConf.packages is empty, since the last loop pass always returns.
       return "Class "+a.command+" Could Not be Loaded";
    }

    /**
     * String.valueOf turns a null into the text "null", so a missing parameter is rendered as that
     * word. Each character is handled once, so "&" is never escaped twice; for example, a"b
     * becomes a&quot;b.
     */
    private static String escapeAttr(String s) {
      String v=String.valueOf(s);
      StringBuilder sb=new StringBuilder(v.length());
      for (int i=0;i<v.length();i++) {
         char ch=v.charAt(i);
         switch (ch) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(ch);
         }
      }
      return sb.toString();
    }

    /**
     * Matches the table name ignoring case; any other name, for example "orders", gives an empty
     * string.
     */
    public static String columns(String t) {
      String res="";
      if (t.equalsIgnoreCase("users")) res="xfirst, xmiddle, xlast, xsalute, xorg, xtitle, xadd1, xadd2, xcity, xstate, xzip, xcountry, xphone, xfax";
      else if (t.equalsIgnoreCase("business")) res="zorg, xmadd, xcity, xstate, xzip, xcountry, xphone, xfax, xcontact, xemail, xurl, xdformat,xdsep,xtimage,xbimage,xcustom";
      return res;
    }
    public static String user(zabInfo zabinfo) {

      // Opens with zabConf.table, and the final </TABLE> closes it; each field value is filled by
      // formValue under the form name, which is the users column name without its leading x.
      String res=zabConf.table;
      res+="<TR>"+zabConf.tdlt+"<SPAN class=caption>Prefix (Mr/Ms/Dr) </SPAN>"+
	    "<INPUT class=textbox NAME=salute TYPE=TEXT SIZE=4 MAXLENGTH=50 "+
	    "value=\"";
      res+=formValue(zabinfo, "salute");
      res+="\">";

      // First, middle and last names share one row.
      res+="<TR>"+zabConf.tdlt+"<SPAN class=caption>First Name</SPAN>"+
	    "<INPUT class=textbox NAME=first TYPE=TEXT SIZE=20 MAXLENGTH=50 "+
	    "value=\"";
      res+=formValue(zabinfo, "first");
      res+="\">";
      res+="<SPAN class=caption> Middle Name </SPAN><INPUT class=textbox NAME=middle TYPE=TEXT SIZE=20 MAXLENGTH=50 "+
	    "value=\"";
      res+=formValue(zabinfo, "middle");
      res+="\">";
      res+="<SPAN class=caption>Last Name</SPAN><INPUT class=textbox NAME=last TYPE=TEXT SIZE=30 MAXLENGTH=50 "+
	    "value=\"";
      res+=formValue(zabinfo, "last");
      res+="\"></TD></TR>\n";

      res+="<TR>"+zabConf.tdlt+"<SPAN class=caption>Organization</SPAN>"+
	    "<INPUT class=textbox NAME=org TYPE=TEXT SIZE=50 MAXLENGTH=50 value=\"";
      res+=formValue(zabinfo, "org");
      res+="\"></TD></TR>\n";
      res+="<TR>"+zabConf.tdlt+"<SPAN class=caption>Title</SPAN>"+
	    "<INPUT class=textbox NAME=title TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
      res+=formValue(zabinfo, "title");
      res+="\"></TD></TR>\n";
      res+="<TR>"+zabConf.tdlt+"<SPAN class=caption>Address</SPAN>"+
	    "<INPUT class=textbox NAME=add1 TYPE=Text SIZE=40 MAXLENGTH=50 value=\"";
      res+=formValue(zabinfo, "add1");
      res+="\"></TD></TR>\n";
      res+="<TR>"+zabConf.tdlt+"<SPAN class=caption>City</SPAN>"+
	    "<INPUT class=textbox NAME=city TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
      res+=formValue(zabinfo, "city");
      res+="\"></TD></TR>\n";
      res+="<TR>"+zabConf.tdlt+"<SPAN class=caption>State</SPAN>"+
	    "<INPUT class=textbox NAME=state TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
      res+=formValue(zabinfo, "state");
      res+="\"></TD></TR>\n";
       res+="<TR>"+zabConf.tdlt+"<SPAN class=caption>Postal Code/Zip</SPAN>"+
	    "<INPUT class=textbox NAME=zip TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
      res+=formValue(zabinfo, "zip");
      res+="\"></TD></TR>\n";
       res+="<TR>"+zabConf.tdlt+"<SPAN class=caption>Country</SPAN>"+
	    "<INPUT class=textbox NAME=country TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
      res+=formValue(zabinfo, "country");
      res+="\"></TD></TR>\n";
      res+="<TR>"+zabConf.tdlt+"<SPAN class=caption>Phone</SPAN>"+
	    "<INPUT class=textbox NAME=phone TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
      res+=formValue(zabinfo, "phone");
      res+="\"></TD></TR>\n";
       res+="<TR>"+zabConf.tdlt+"<SPAN class=caption>Fax</SPAN>"+
	    "<INPUT class=textbox NAME=fax TYPE=Text SIZE=30 MAXLENGTH=50 value=\"";
      res+=formValue(zabinfo, "fax");
      res+="\"></TD></TR>\n";
      res+="</TABLE>";
      return res;
    }

    //Shows the models as checkboxes, checking those already active in xlocals;
    //"Add" and "Upd" commands update the models first

 
    public static String setModuleParams(zabInfo zabinfo,boolean add) {
      // "Add..." saves the models and moves on to the business screen; "Upd..." saves and then
      // redraws this checklist; any other command, such as Unload, only redraws.
      String cmd=zabinfo.getParameter("command");
      if (cmd != null) {
         if (cmd.startsWith("Add")) {
            updateModels(zabinfo);
	    zabScreenObject zso=new zabScreenObject("zbusiness",zabinfo);
	    // The screen global and an emptied command make the business page open fresh, not repeat
	    // the add.
	    zabinfo.globals.put("screen","zbusiness");
	    zabinfo.setParameter("command","");
	    return zabDisplay.page(zabinfo,zso);
         }
         if (cmd.startsWith("Upd")) updateModels(zabinfo);

      }
      String servlet = zabinfo.servlet;
      // The session id selects which xlocals rows belong to this user.
      String id = (String)zabinfo.ses.getAttribute("id");
      Vector vc=new Vector();
      Vector vn=new Vector();
      PreparedStatement sm=null;
      ResultSet rs=null;
      try{
        // vc and vn are filled in step, so a caption's index in vc finds its stored description in
        // vn.
        sm=zabinfo.con.prepareStatement("select xcaption,xlong from xlocals where zid = ? and xtypelocal = 'Model' and zactive=1");
        sm.setString(1,id);
        rs=sm.executeQuery();
	while (rs.next()){
           vc.addElement(rs.getString("xcaption"));
           vn.addElement(rs.getString("xlong"));
        }
      }
      catch (SQLException s) {
      }
      finally {
        try {
          // Closing the statement also closes its result set under JDBC.
          if (sm!=null) sm.close();
        } catch (SQLException e){}
      }
      String HTML="";
      HTML+="<FORM ACTION=\""+servlet+"\" METHOD=POST>";
      HTML+="<INPUT class=p name=screen type=hidden value=\"*models\">";
      // The select parameter is carried into the next request, escaped for the attribute.
      HTML+="<INPUT class=p name=select type=hidden value=\""+escapeAttr(zabinfo.getParameter("select"))+"\">";
      HTML+=zabConf.table;
      HTML+="<TR><TD bgcolor=#cfb997 align=center colspan=4>";
      HTML+="<TABLE  width=100%><TR><TD align=left>";
      HTML += "<SPAN class=sheader><ACRONYM>Add Common Parameters For Your Modules</ACRONYM></SPAN>";
      HTML+="</TD><TD align=right>";
      // The add form gets Add Params and Reset; the edit form gets Update, Unload and Reset.
      if (add) {
         HTML+="<INPUT class=button "+
               " NAME=command TYPE=SUBMIT VALUE=\"Add Params\"> ";
         HTML+="<INPUT class=button "+
               " NAME=command TYPE=RESET VALUE=\"Reset\"></strong>";
      } else {
         HTML+="<INPUT class=button "+
               " NAME=command TYPE=SUBMIT VALUE=\"Update\"> ";
         HTML+="<INPUT class=button "+
               " NAME=command TYPE=SUBMIT VALUE=\"Unload\"> ";

         HTML+="<INPUT class=button "+
               " NAME=command TYPE=RESET VALUE=\"Reset\"></strong>";
      }
      HTML+="</TD></TR></TABLE>";
      HTML+="</TD></TR>";
      int index=-1;
      String mo[]=null;
      for (int i=0;i<zabConf.models.length;i++) {
         String x=zabConf.models[i];
	 // Each model's .param file under resourcePath gives keys whose values, looked up with
	 // zabinfo.get, become the caption c and default description n.
	 mo=zabConf.getParam(zabConf.resourcePath+x+".param","mo,ca,de"," ","data");
	 // Models with no param data are skipped, but i still advances, so row breaks follow the model
	 // index, not the count shown: i=0 opens a row and i=1 closes it.
	 if (mo!=null && mo[0]!=null) {
	    String c=zabinfo.get(mo[0]);
	    String n=zabinfo.get(mo[1]);
	    index=vc.indexOf(c);
	    if (i%2==0) HTML+="<TR>";
	    HTML+=zabConf.tdcheck+"<INPUT class=p NAME="+c+" align=top TYPE=Checkbox SIZE=1 MAXLENGTH=1 ";
	    // A caption already active in xlocals is checked and shows its stored description in place
	    // of the default.
	    if (index>=0) {
		HTML+=" CHECKED ";
		n=(String)vn.elementAt(index);
	    }
	    else if (add && i==0) {
		HTML+=" CHECKED ";
	    }
	    HTML+="></TD>";
	    HTML+=zabConf.tddesc+"<strong>"+c+"</strong><br>"+n+"</TD>";
	    if (i%2!=0) HTML+="</TR>";
	 }
      }
      HTML+="</TABLE>";
      HTML+="<P>";
      HTML+="</FORM>";
      return HTML;
   }

}
