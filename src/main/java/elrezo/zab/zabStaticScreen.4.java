/*
 * Renders the HTML for sign-in, sign-out, business choice and a report page, keeping the signed-in
 * user in the session attributes email, password, id, dformat and dsep. login branches on the
 * answer from checkUser to business selection, new-user, new-business or the login form, then
 * writes a zlogintrail row for that submission. logout clears the session keys and shows the login
 * form. selectBusiness lists the user's active businesses as links carrying ?id=, while
 * addBusiness inserts a placeholder business, reads its id back, links the user to it and opens
 * modules. bowcrystal turns a page argument into a text screen definition that zabScreenObject
 * loads and zabDisplay renders.
 */
package elrezo.zab;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class zabStaticScreen implements Serializable{
  /**
   * Replaces the five HTML-special characters with entities so values can sit in element text or
   * double-quoted attributes, e.g. a<b becomes a&lt;b; String.valueOf turns a null argument into
   * the text null rather than failing.
   */
  private static String htmlEscape(String text){
		String in=String.valueOf(text);
		StringBuilder out=new StringBuilder(in.length());
		for(int k=0;k<in.length();k++){
			char c=in.charAt(k);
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
  public static String login(zabInfo zabinfo,String pageName){
		String ret="";
		String command=zabinfo.getParameter("command");
		if (command==null) command="";
		// Without a valid license the method returns an empty page before any session or database
		// work.
		if (!zabConf.validLicense()) return "";
		if (command.equals("Log In")||command.equals("Sign Up")){

			
			if(checkUser(zabinfo)=="true"){
				// Concatenating with an empty string turns a missing id into the text null, which
				// the next line maps back to empty; an empty id means no business is chosen yet,
				// so the selection list is shown, otherwise the screen global is cleared.
				String idd=zabinfo.ses.getAttribute("id")+"";
				String Org_name=zabinfo.ses.getAttribute("email")+"";
				if(idd.equals("null"))idd="";
				if(idd.equals("")){
					ret+=selectBusiness(zabinfo);
				}else{
					zabinfo.globals.put("screen","");
				}
			}else if(checkUser(zabinfo)=="newUser"){
				ret+=newUser(zabinfo);
			}else if(checkUser(zabinfo)=="newBusiness"){
				ret+=addBusiness(zabinfo);
			}else{
				// Any other answer drops email from the session and shows the message request
				// parameter, escaped, above the login form.
				zabinfo.ses.removeAttribute("email");
				ret=zabinfo.getParameter("message");
				ret="<SPAN class=info>"+htmlEscape(ret)+"</SPAN><P>";
				ret+=loginScreen(zabinfo);
			}
			
			String insSql="";
			PreparedStatement s=null;
			ResultSet rs=null;						
			//record the login in zlogintrail
			insSql="insert into zlogintrail(zid,zsessionid,zremip,zserip,zemail,zlogintime,zlogouttime,zuseragent,xtype)";
			insSql+="values(0,?,?,?,?,?,?,?,'')";
			try {
				s=zabinfo.con.prepareStatement(insSql);
				s.setString(1,String.valueOf(zabinfo.ses.getId()));
				s.setString(2,String.valueOf(zabinfo.req.getRemoteAddr()));
				s.setString(3,String.valueOf(zabinfo.req.getLocalAddr()));
				s.setString(4,String.valueOf(zabinfo.ses.getAttribute("email")));
				// The login time is bound as the string form of a Timestamp, so the database
				// converts it from text.
				s.setString(5,String.valueOf(new java.sql.Timestamp(System.currentTimeMillis())));
				s.setString(6,String.valueOf(zabInfo.MAXdate));
				s.setString(7,String.valueOf(zabinfo.userAgent));
				int i=s.executeUpdate();				
				// A row count of zero or less is reported through handleError just like an SQL
				// failure.
				if (i<=0){//db error 
					zabDisplay.handleError(zabinfo,"Return Code = "+i);					
				}
			} catch (SQLException esql) {				
				zabDisplay.handleError(zabinfo,insSql+"<P>"+esql.getMessage());
      }finally{			
				try{if(s!=null)s.close();
				if(rs!=null)rs.close();
        }catch(SQLException esql) {
        }		
      }	
		}else{
			// Any other command, including none, clears email and shows a fresh login form.
			zabinfo.ses.removeAttribute("email");
			ret+=loginScreen(zabinfo);
		}
		
		
		
		return ret;
	}
	  public static String logout(zabInfo zabinfo,String pageName){
			
			// Resetting the menu global and removing email, id, wh and div leaves the session
			// without a user or business, so a later login finds no id and goes to business
			// selection.
			zabinfo.globals.put("menu","main");
			String ret="";
			
				zabinfo.ses.removeAttribute("email");
				zabinfo.ses.removeAttribute("id");
				zabinfo.ses.removeAttribute("wh");
				zabinfo.ses.removeAttribute("div");
				ret+=loginScreen(zabinfo);
			

			return ret;
	}
	
  /**
   * When businesslist returns the marker **None**, a form offers a button posting command New
   * Business, which this method hands to addBusiness; otherwise only a fixed placeholder table is
   * produced.
   */
  public static String selectBusinessold(zabInfo zabinfo){
		String servlet=zabinfo.servlet;
		String command=zabinfo.getParameter("command");
		if (command==null) command="";
		if (command.equals("New Business")) return addBusiness(zabinfo);
		String s="";
		String email=(String)zabinfo.ses.getAttribute("email");
		String password=(String)zabinfo.ses.getAttribute("password");
		String list=businesslist(zabinfo,zabinfo.req,zabinfo.con,email,password);

		if (list.equals("**None**")){			
			s+="<center>";
			s+="<strong>You have not defined any Business Account yet.</strong><P>";
			s+="<FORM ACTION=\""+servlet+"\" METHOD=POST>";
			s+="To create a new Business Account, click on this button ";
			s+="<INPUT  class=p NAME=command TYPE=SUBMIT VALUE=\"New Business\">. ";
			s+="<INPUT class=p name=screen type=hidden value=\"*select\">";
			s+="<INPUT class=p name=select type=hidden value=\""+htmlEscape(zabinfo.getParameter("select"))+"\">";
			s+="<P>";
			
		}else
		{	
			s+="<FORM ACTION=\""+servlet+"\" METHOD=POST >";
			s+="<TABLE border=0 cellpadding=0 cellspacing=0 align=center valign=\"top\" width=40% height=100%><TR><TD valign=top align=center>";
			s+="<TR><TD valign=top align=center>bunty";			
			s+="</TD></TR></TABLE>";
			s+="</TD><TD><TABLE border=0 cellpadding=0 cellspacing=0 valign=\"top\" width=100% height=100%>";
			s+="</TD></TR></TABLE>";
			s+="</FORM>";
		}
        		
		return s;				
	}
	public static String selectBusiness(zabInfo zabinfo){
		String zorg="";
		String bac="";
		String servlet=zabinfo.servlet;
		PreparedStatement s=null;
		ResultSet rs=null;		
		ResultSet rs1=null;
		int record=0;
		String command=zabinfo.getParameter("command");
		if (command==null) command="";
		String s1="";
		String email=(String)zabinfo.ses.getAttribute("email");
		String password=(String)zabinfo.ses.getAttribute("password");
		// The return value is discarded; the listing below comes from this method's own query.
		businesslist(zabinfo,zabinfo.req,zabinfo.con,email,password);
		String bid="";
		String cat="";
		int col=10;
		String sql="";
		
			
			// Only businesses where the session email and password match an active xusers row are
			// listed, ordered Power Plant, Construction, Distribution, Accounts and then by name;
			// other categories get a null sort key, whose placement depends on the database.
			sql="select zid, zorg from zbusiness where zid in (select zid from xusers where zemail=? ";
			sql+="and xpassword=? and zactive='1') order by (case when xcat='Power Plant' then 1 ";
			sql+="when xcat='Construction' then 2 when xcat='Distribution' then 3 when xcat='Accounts' then 4 end),zorg";
			
			
				s1="<TABLE style=\"position:relative;top:-15px\" width=100% border=0 cellpadding=2 cellspacing=0 valign=\"top\">\n";
				
			
				
				s1+="<TR>";
		
		 
			try {
				s=zabinfo.con.prepareStatement(sql);
				s.setString(1,String.valueOf(email));
				s.setString(2,String.valueOf(password));
				 rs1=s.executeQuery();
				 while (rs1.next()) {
					 record++;
					 
					 bid=rs1.getInt("zid")+"";
					 zorg=rs1.getString("zorg")+"";
					 
					 // Each entry links back to the servlet with the business id as the id
					 // parameter and shows images/<id>.png beside the escaped name.
					 bac=zabinfo.servlet+"?id="+bid;
					s1+="<TD valign=\"middle\">\n";
					s1+="<ul id=\"css3menu1\" class=\"topmenu\">";
					s1+="<li class=\"topmenu\"><a href=\""+bac+"\" style=\"width:350px;\" title=\""+htmlEscape(zorg)+"\"><img src=\"images/"+bid+".png\" width=\"60\" hight=\"10\" alt=\"\">"+htmlEscape(zorg)+"</a></li>\n";
					s1+="</ul>";
					// three businesses per row
					if (record % 3 == 0){	
						s1+="</TD></TR>\n";
						s1+="<TR>\n";
					}
					else
					{					
						s1+="</TD>\n";
					}	
				}
			} catch (SQLException esql) {								
				// On a query error the table built so far is replaced by the SQL text and error
				// message, and the closing tags below are still appended.
				s1="<P>"+sql+"<br>"+esql.getMessage()+"<br>";			
       }finally{			
				try{if(s!=null)s.close();
				}catch(SQLException esql) {
				}
			
			}
		
		// The closing tags are added even when no business matched, which gives an empty row.
		s1+="</TR></TABLE>\n";
		
		s1+="</FORM>";
		
       
    		
		return s1;
				
  }
	
  public static String addBusiness(zabInfo zabinfo){
		
		String ret="";		
		
			// The insert does not return the new key, so the query after it finds the business
			// again by the session email and the fixed name New Business.
			String sql="Insert into zbusiness (";
			sql+="zorg, ";
			sql+="ztime, zemail) values (";
			sql+="'New Business',";
			sql+="'"+new java.sql.Timestamp(System.currentTimeMillis())+"',";
			sql+="'"+zabTools.unQuote((String)""+zabinfo.ses.getAttribute("email"))+"')";
			
			String org="New Business";
			String email=(String)zabinfo.ses.getAttribute("email");
			Statement s=null;
			ResultSet rs=null;
			String id="";
			String dateFormat="";
			String dateSep="";
			String password="";
			try {
				s=zabinfo.con.createStatement();
				int i=s.executeUpdate(sql);
				if (i<=0){
					zabDisplay.handleError(zabinfo,"Return Code = "+i);
					
				} else {
					// Ordering by zid descending picks the most recent New Business of this user
					// when earlier ones with the same name exist.
					sql="select zid,xdformat,xdsep from zbusiness where zemail='"+zabTools.unQuote(email)+"' and zorg='"+zabTools.unQuote(org)+"' order by zid desc";
					rs=s.executeQuery(sql);
					if(rs.next()){
						id=rs.getString("zid");
						dateFormat=rs.getString("xdformat");
						dateSep=rs.getString("xdsep");
						password=(String)zabinfo.ses.getAttribute("password");
						// Missing date settings default to an empty format and a dash separator,
						// also when the column holds the text null.
						if (dateFormat == null) dateFormat="";
						if (dateSep==null) dateSep="-";
						if (dateSep.equalsIgnoreCase("null"))dateSep="-";

						// The session now points at the new business, so later requests treat it
						// as the chosen one.
						zabinfo.ses.setAttribute("id",id);
						zabinfo.ses.setAttribute("org",org);
						zabinfo.ses.setAttribute("dformat",dateFormat);
						zabinfo.ses.setAttribute("dsep",dateSep);
						zabinfo.ses.setAttribute("access"," ");
						// The user gets an active xusers row for the new business with the session
						// password and blank access, which is what the selectBusiness query later
						// matches on.
						sql="Insert into xusers (zid,zemail,ztime,xpassword,xdformat,xdsep,xaccess,zactive) ";
						sql+="values ('"+id+"', '"+zabTools.unQuote(email)+"', '"+(new java.sql.Timestamp(System.currentTimeMillis()))+"', '"+zabTools.unQuote(password)+"', '"+zabTools.unQuote(dateFormat)+"', '"+zabTools.unQuote(dateSep)+"', ' ', '1')";
						int k=s.executeUpdate(sql);
						if(k<=0){
							zabDisplay.handleError(zabinfo,"Return Code = "+k);
						} else {
							// Clearing command before modules runs means it sees no pending
							// command from this request.
							zabinfo.setParameter("command","");
							ret+=modules(zabinfo,true);
						}
					} else {
						zabDisplay.handleError(zabinfo,"<P>Business Id for "+org+" created by "+email+" not found");
					}
				}
			} catch (SQLException esql) {								
				zabDisplay.handleError(zabinfo,sql+"<P>"+esql.getMessage());
       }finally{			
				try{if(s!=null)s.close();
				}catch(SQLException esql) {
					System.err.println("<P>"+sql+"<P>"+esql.getMessage()+"<br>");
				}		
			}
		return ret;	
		
  }	
	
	public static String bowcrystal(zabInfo zabinfo, String pageName){
		getReportURL(zabinfo);
		String format=zabinfo.ses.getAttribute("dformat")+"";
		// An empty stored format becomes M and an empty separator a dash; only the first character
		// of the format is passed on to the report.
		if(format==null||format.length()==0)format="M";
		String sep=zabinfo.ses.getAttribute("dsep")+"";
		if(sep==null||sep.length()==0)sep="-";
		String email=(String)zabinfo.ses.getAttribute("wh");
		String id=(String)zabinfo.ses.getAttribute("id");
		// Argument is applied twice, first with a space and then with parentheses as delimiters;
		// commandNoChange gives the report name and the remaining argument, split on commas, gives
		// one prompt per entry.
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
		fields[3]="caption \"<ACRONYM>"+htmlEscape(zabinfo.getParameter("option"))+"</ACRONYM>\"";		
		// The form returns to the configured report URL with the report name as id.
		fields[4]="return \""+zabConf.boreportURL+"?id="+name+"&init=dhtml:connect\"";	
		
		fields[5]="pstyle 3";		
		fields[6]="layout 2";		
		// The object list holds hidden login and format fields, then prompt0 with the business id
		// and prompt1 with the wh session value, then prompt2 onward for the arguments, e.g. two
		// arguments add prompt2 and prompt3.
		String s="objects View Report, ";
		s=s+"dateformat attrib(hidden) storage(string) width(20) default(\""+format.charAt(0)+"\"),";
		s=s+"promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),";				
		s=s+"apsuser attrib(hidden) storage(string) width(2) default(\""+zabConf.bouser+"\"),";
		s=s+"apspassword attrib(hidden) storage(string) width(2) default(\""+zabConf.bopass+"\"),"; 		
		s=s+"apsauthtype attrib(hidden) storage(string) width(2) default(\""+zabConf.boauthtype+"\"),";		
		s=s+"prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\") ";		
		s=s+"prompt1 attrib(hidden) storage(string) width(20) default(\""+email+"\") ";		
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
			// Each argument reads name=caption=default=display; only the name is required and each
			// further part adds its own line, e.g. region=Region gives an inherits line, a caption
			// line and end field.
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
		// Removing the prefix elrezo.zab.zabInfo@ leaves just the hexadecimal hash digits that
		// Object.toString places after the class name.
		String repname = rep_name.toString().substring("elrezo.zab.zabInfo@".length());
		// The embed target carries that name, and the submit handler passes the same name to
		// getReport before setCrystalDates decides whether the form submits.
		fields[curf++]="embed target=\""+repname+"\" onsubmit=\"getReport('"+repname+"');return setCrystalDates()\" ";
		fields[curf++]="end form";
		fields[curf++]="end screen";
		zabScreenObject p=new zabScreenObject();
		// load turns the definition lines into a screen object, which zabDisplay.page renders into
		// the returned HTML.
		p.load(fields,zabinfo);
		return zabDisplay.page(zabinfo,p);
	}
}
