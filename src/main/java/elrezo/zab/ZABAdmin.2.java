/*
 * Serves a web page for database administration. Each request writes a page header with its
 * scripts and an option form. If an option is posted with the matching password, the request runs
 * one action: execute SQL, upgrade tables, remove a business's rows, create or drop tables, or
 * change the in-memory password or row limit. The servlet fields pwd, maxRecords, org and email
 * are shared by every request to the instance. Table order comes from getOrderedList, which sorts
 * the .def resource files by their dependencies; cleaning walks that order backwards. Request
 * handling ends through endIt, which closes the HTML, closes the writer and returns the pooled
 * connection.
 */
package elrezo.zab;

import java.io.BufferedReader;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This program is used to perform Data Base Administration.
 * 
 */
public class ZABAdmin extends HttpServlet {

	/**
	 * Set by checkBusiness and loadBusiness; as instance fields they are shared between concurrent
	 * requests, which is why those two methods are synchronized.
	 */
	String org = null;
	String email = null;
	/**
	 * maxRecords limits the rows executeSQL prints; the Original copies keep the startup values so
	 * the change messages can report what a restart restores.
	 */
	int maxRecords = 0;
	int maxRecordsOriginal = 0;
	String pwdOriginal="";  
	String pwd="";
	/**
	 * The last entry of options and the default option; when it is chosen, doPost shows only the
	 * form and stops.
	 */
	final String SELECTone = "[Select-Option]";
	final String ENTERparams = "[Enter Parameters Here]";
	final String NOparams = "[No Parameters Needed for this Option.]";
	final String PARAMS="Parameters";
	/**
	 * Action codes are positions in options and prompts: doPost finds the action by the option's
	 * index in options, so these values and the array order must stay aligned.
	 */
	final int NOaction=-1;
	final int EXECUTE=0;
	final int ALTERtable=1;
	final int CLEANbusiness=2;
	final int CREATEDROP=3;
	final int PASSWORD=4;
	final int MAXRECORDS=5;
	final int UPLOAD=6;
	final int DOWNLOAD=7;
	/**
	 * Each text is shown in the select box, posted back as the option value, matched in doPost,
	 * and copied into the script array dbaOptions.
	 */
	final String [] options = {
					"Execute SQL Satements",   
					"Alter Tables",
					"Clean Business Data",
                    "Create/Drop Tables",
                    "Change Password",
                    "Change Maximum Records",
                    "Upload File",
                    "Download File",
					SELECTone };
	/**
	 * Parallel to options by index; an empty prompt makes the page script disable the parameters
	 * box and fill it with NOparams.
	 */
	final String [] prompts = {
					"SQL Satement",   
					"",
					"List of Business IDs",
                    "List of Tables", 
                    "New Password", 
                    "Max Records", 
                    "Remote File Path" ,
                    "Remote File Path",
	                PARAMS};
	/**
	 * Read by dbaChangeScreen by selected index; a true entry enables the local file input.
	 */
	final boolean [] filepath ={
					false,  
					false,
					false,
                    false, 
                    false, 
                    false,
                    false,
                    false,
                    false,
                    false,
                    true,
                    true,
	                false};
	
	//Where the connection pool resources are
    JDBCpool pool = null; 
    /**
     * Name passed to zabInfo.GetPool when the pool is requested.
     */
    final String thisName="ZABAdmin";
    String trail = null;
    /**
     * @see javax.servlet.Servlet#init(javax.servlet.ServletConfig)
     */
    public void init(ServletConfig config) throws ServletException {
		super.init(config);
		zabInfo.LoadGlobal();
		//Get the connection pool reference
		pool = zabInfo.GetPool(this, thisName);
		// If the init parameter is absent, pwd is null, and no posted password can equal it, so
		// every action is refused.
		pwd=config.getInitParameter("pwd"); 
		pwdOriginal = pwd;
		maxRecords=zabTools.getInt(config.getInitParameter("maxrecords"));
		maxRecordsOriginal = maxRecords;
    }
    /**
     * @see javax.servlet.http.HttpServlet#doGet(HttpServletRequest request,
     *      HttpServletResponse response)
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException {
    	// GET requests are handled exactly like POST.
    	doPost(request,response);
    }
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

		// The content type is set before the output stream is obtained and written, so the header
		// takes effect.
		response.setContentType("text/html");
	
		//Tell the browser we are sending HTML...
		//This must be called before the first word is written to the PrintWriter
	
		PrintWriter out=new PrintWriter(response.getOutputStream());

        // The zabInfo object carries the writer, connection, session customPath and request to the
        // helper classes for this one request.
        zabInfo zabinfo= new zabInfo();
		zabinfo.out = out;
		String sql="";
		String p = null;
		String value = null;
		zabTableDef table = null;
		//Get the session
		HttpSession session = request.getSession(true);  
		String [] customPath = (String []) session.getAttribute("customPath");
		zabinfo.customPath = customPath;
		zabinfo.saveRequest(request);

		Connection con = null;
		try {
			// When pool is null this call throws, and the catch reports it; endIt checks pool
			// before releasing.
			con=pool.getConnection();
		} catch (Exception e) {
			e.printStackTrace(out);
			if (pool == null) out.println("<p class=err>Null Connection Pool.</p>");
			out.println("<p>" + e.getMessage() + "</p>");
			endIt(zabinfo);
			return;			
		}
		zabinfo.con = con;

		// The header and form are written before any check, so the form appears above every error
		// message and result.
		out.println(getHeader());
		out.println(initScreen(zabinfo));
	
		String option=zabinfo.getParameter("option");
		if (option==null)  option = SELECTone;
        if (option.equals(SELECTone)){
             endIt(zabinfo);
        	return;
        }
		
		// Appending "" turns a missing parameter into the text "null", so the comparison never
		// meets a null string.
		String password = zabinfo.getParameter("pwd")+"";
		if (!password.equals(pwd)){
			out.println("<span class=err>Cannot Proceed -- Wrong Password </span></center>");
			endIt(zabinfo);
        	return;
			
		}

		String parameters = zabinfo.getParameter("parameters");
		if (parameters == null) parameters = "";
		// The placeholder text that initScreen puts in the textarea counts as no parameters.
		if (parameters.equals(ENTERparams)) parameters = "";

		int action = NOaction;
		// SELECTone was already handled above, so a match here is one of the first eight entries,
		// index 0 to 7.
		for (int i=0;i<options.length;i++){
		   if (option.equals(options[i])){
		   	   action = i;
		   	   break;
		   }
		}
		if (action == NOaction){
			out.println("<span class=err>Cannot Proceed -- Unsupported Option</span></center>");
			endIt(zabinfo);
        	return;
			
		}
        

		String s = "<p class=b1>Working on: <span class=info>" +
			option+ "</span></center><p><hr><p>";
		out.println(s);
		
		String [] sa = null;
		// The finally block makes endIt run however the chosen action ends, including on a runtime
		// exception.
		try {
		switch (action) {
		   case EXECUTE:
		   	  executeSQL(zabinfo,parameters);
			  break;
		   case ALTERtable:
		   	  initAll(zabinfo,action);
			  break;
		   case CLEANbusiness:
		   	  // Expects a comma-separated list of business ids; empty parameters are rejected even
		   	  // when parse returns an array.
		   	  sa = zabTools.parse(parameters, ",");
              if (sa == null || parameters.equals("")){
			     out.println("<span align=center class=err>Cannot Proceed -- Insufficient Parameters</span>");
			  }else{
			  	 initBusiness(zabinfo,action,sa);	  
			  }
			  break;
		   case CREATEDROP:
		   	  // A leading '-' on an entry means drop; any other entry is created. For example,
		   	  // "-zold,znew" removes zold and creates znew.
		   	  sa = zabTools.parse(parameters, ",");
              if (sa == null){
			     out.println("<span align=center class=err>Cannot Proceed -- Insufficient Parameters</span>");
			  }else{
			  	for(int i=0;i<sa.length;i++){
			  		if (sa[i].charAt(0) == '-'){
			  			sa[i] = sa[i].substring(1);
						out.println("Deleting: "+sa[i] + "<br>");
				  		table = new zabTableDef(sa[i],zabConf.fieldsTable,zabinfo);
				  		table.Remove(zabinfo);
			  		}else{
						out.println("Creating: "+sa[i] + "<br>");
				  		table = new zabTableDef(sa[i],zabConf.fieldsTable,zabinfo);
				  		table.Create(zabinfo);
			  		}
			  	}
			  }
			  break;
		   case PASSWORD:
		   	  if (parameters.equals("")){
			     out.println("<span align=center class=err>Cannot Proceed -- Insufficient Parameters</span>");
			     break;
		   	  }
		   	  // The new password applies to all later requests on this servlet instance until init
		   	  // runs again.
		   	  pwd = parameters;
		   	  out.println("<span class=bl>Password Changed to </span><span class=info>"+pwd+"</span>");
              out.println("<span class=bl>. The password will revert back to it's default value <span class=info>"+
              		pwdOriginal+"</span><span class=bl>, if you restart the web server. </span>");
              out.println("<span class=info>To permanently change the default, contact Customer Support.</span>");
			  break;
		   case MAXRECORDS:
		   	  // Like the password, the new limit is instance-wide and lasts until init resets it
		   	  // from the config.
		   	  maxRecords = zabTools.getInt(parameters);
			  out.println("<span class=bl>Maximum Number of Records to Display is changed to </span><span class=info>"+
			  			   maxRecords+"</span>");
              out.println("<span class=bl>. This number will revert back to it's default value <span class=info>"+
              		maxRecordsOriginal+"</span><span class=bl>, if you restart the web server. </span>");
              out.println("<span class=info>To permanently change the default, contact Customer Support.</span>");
			  break;
		   default:
   			  out.println("<span class=err>Cannot Proceed -- Unsupported Option</span></center>");
		}
		} finally {
		endIt(zabinfo);
		}
	}
	/**
	 * Closes the body and writer, which ends the response, then returns the request's connection
	 * to the pool.
	 */
	public void endIt(zabInfo zabinfo){
			zabinfo.out.println("</body></html>");
			zabinfo.out.close();
			
			if (pool != null) pool.releaseConnection(zabinfo.con);
	}
	/**
	 * Lists the .def files in resourcePath and builds a TableEntry, with its dependencies, for
	 * each one. Entries with no remaining dependencies are moved into the result pass by pass. The
	 * result begins with "**functions**" and follows dependency order. It returns null when the
	 * resource directory is missing.
	 */
	public Vector getOrderedList(zabInfo zabinfo){
		File resDir = new File(zabConf.resourcePath);
		if (!resDir.isDirectory()){
			zabinfo.out.println("<font color=\"white\">Resource Directory "+zabConf.resourcePath+" not Found -- Aborting!</font><br>");
		 	return null;
		}

		String [] tables = resDir.list(new FilenameFilter() { 
				public boolean accept(File d, String name) { 
					return name.endsWith(".def"); 
				} 
		});
		Vector orderedList =  null;
		if (tables != null){
			orderedList = new Vector(tables.length);
			// Putting this name first means it is handled first in forward walks and last in
			// cleanBusiness's backward walk.
			orderedList.add("**functions**");
			int index = -1;
			TableEntry te = null;
			zabTableDef t = null;
			Hashtable tableList = new Hashtable();
			for (int i=0;i<tables.length;i++){
				// The table name is the file name up to its first dot; for example, "zusers.def"
				// gives "zusers".
				t = new zabTableDef(tables[i].substring(0, tables[i].indexOf('.')),zabinfo);
				te = new TableEntry(t,zabinfo.out);
				tableList.put(te.name,te);
	        }
		    zabinfo.print(3,"<font color=\"darkblue\">Created Table Entries for "+tableList.size() + " tables</font> ");
		    Enumeration en = null;
		    Enumeration ee = null;
			int pass = 0;
			// Repeatedly take the tables whose dependencies are all resolved, for at most 11 passes
		    while(!tableList.isEmpty()){  
		    	pass++;
			    zabinfo.print(4,"<br><font color=\"white\">Pass "+pass + "</font><br> ");
			    en = tableList.elements();
			    while (en.hasMoreElements()){
			    	te = (TableEntry)en.nextElement();
				    if (te.dep.isEmpty()){
					    zabinfo.print(4,"<font color=\"darkblue\">" + te.name +"</font> ");
                        index++;
					    orderedList.add(te.name);
		    		    System.err.println(te.name + " " + te.dep);
					    zabinfo.print(4,"<font color=\"darkblue\">" + index +"</font> ");
					    // Dependencies on this table are removed before it leaves the map, so its
					    // dependents can be taken in a later pass.
					    removeDep(tableList,te.name);
					    tableList.remove(te.name);
					}
			    }
			    zabinfo.print(4,"<br><font color=\"green\">Tables Not yet Created "+tableList.size() + "</font><br> ");
			    
			    ee = tableList.elements();
			    while (ee.hasMoreElements()){
			    	te = (TableEntry)ee.nextElement();
			    	zabinfo.print(4,"<font color=\"green\">"+te.name +" </font> ");
			    }
			    // After the eleventh pass the loop stops, and any entries still waiting on
			    // dependencies are left out of the returned list.
			    if (pass>10){
			    	break;
			    }
		    }
		}
		return orderedList;
	}
	/**
	 * Only ALTERtable does work here: each listed name, "**functions**" included, is upgraded in
	 * dependency order.
	 */
	public void initAll(zabInfo zabinfo,int action){
		zabTableDef table= null;
		Vector orderedList =  getOrderedList(zabinfo); 
		if (orderedList != null){
		    if (action == ALTERtable){		    
				zabinfo.print(3,"<br><font color=\"white\">Tables to be upgraded "+orderedList.size() + "</font><br> ");
				for (int i=0;i<orderedList.size();i++){
					table = new zabTableDef(orderedList.elementAt(i)+"",zabConf.fieldsTable,zabinfo);
					table.Upgrade(zabinfo);
				}
		    }
		}	
	}
	/**
	 * The ordered list is built once and reused for every id in sa.
	 */
	public void initBusiness(zabInfo zabinfo,int action,String [] sa){
		long id=0;
		Vector orderedList =  getOrderedList(zabinfo); 
		if (orderedList != null){
            for(int index=0;index<sa.length;index++){
				id=zabTools.getLong(sa[index]);
				if (action == CLEANbusiness){
					cleanBusiness(id,orderedList,zabinfo);
				}
            }
		}	
	}

	/**
	 * Removes name from every entry's dependency set, so tables that waited only on name become
	 * free.
	 */
	public void removeDep(Hashtable tableList, String name){

		Enumeration en = tableList.elements();
		TableEntry te = null;
		while(en.hasMoreElements()){
			te = (TableEntry) en.nextElement();
			if (te.dep.contains(name))
				te.dep.remove(name);
		}
	}

	/**
	 * @see javax.servlet.Servlet#getServletInfo()
	 */
	public String getServletInfo() {
	   return "elrezo.zab.ZABAdmin Information";
	}
	/**
	 * Ampersands are replaced first so the entities added afterwards are not escaped again; for
	 * example, "<a&b>" becomes "&lt;a&amp;b&gt;".
	 */
	private static String htmlEscape(String v){
		if (v == null) return null;
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	/**
	 * Looks up the business row and stores its email and org in the shared fields; it returns
	 * false and prints a message when no row exists.
	 */
	public synchronized boolean checkBusiness(long id, zabInfo zabinfo){
		zabinfo.consolidate = true;
		String [] sa = zabinfo.getSqlRow("select zemail,zorg from zbusiness where zid = "+id);
		if (sa==null){
		    zabinfo.print(1,"<br><font color=\"white\">Business Id "+id+" Not Found</font><br> ");
		    return false; 
        }
        email = sa[0];
        org = sa[1];
        return true; 
	}
	/**
	 * Walks the list from the end to the start, the reverse of dependency order, so dependent
	 * tables are cleaned before the tables they rely on. The printed count subtracts one for the
	 * "**functions**" entry.
	 */
	public void cleanBusiness(long id, Vector orderedList, zabInfo zabinfo){
		if (!checkBusiness(id, zabinfo)) return;
		zabTableDef table = null;
		zabinfo.print(3,"<br><font color=\"white\">Tables to be cleaned "+
		(orderedList.size()-1) + "</font><br> ");
		for (int i=orderedList.size()-1;i>=0;i--){
			table = new zabTableDef(orderedList.elementAt(i)+"",zabConf.fieldsTable,zabinfo);
			table.RemoveBusiness(id, zabinfo);
		}
		zabinfo.print(3,"<span class=info>Cleaned data for Business id=</span><span class=info>"+id+"</span><br>");
	}
	/**
	 * Writes every table's rows for the business, in dependency order, to resourcePath plus "x"
	 * plus id plus ".data"; for id 42 that is the file x42.data. The first line starts with "//",
	 * the mark that loadBusiness skips.
	 */
	public void saveBusiness(long id, Vector orderedList, zabInfo zabinfo){
		if (!checkBusiness(id, zabinfo)) return;
		zabTableDef table = null;
		zabinfo.print(3,"<br><font color=\"white\">Tables to be saved "+
		(orderedList.size()-1) + "</font><br> ");

       	String cp="";
       	DataOutput temp=null;
       	cp = zabConf.resourcePath+"x"+id+".data";
  		try{
  			temp =  new DataOutputStream(new FileOutputStream(cp));
  		}catch (FileNotFoundException e){
  			zabinfo.print(1,"<span class=err>Cannot Open the Save File "+cp+" -- Nothing Saved.</span><br>");
  			return;
  		}
  		try {
   			temp.writeBytes("//Saving data for Business id="+id+" on "+cp+"\n");
			zabinfo.print(3,"<span class=info>Saving data for Business id=</span><span class=info>"+
			id+"</span><span class=info> on file</span><span class=info> "+cp+"</span><br>");
			for (int i=0;i<orderedList.size();i++){
				table = new zabTableDef(orderedList.elementAt(i)+"",zabConf.fieldsTable,zabinfo);
				table.SaveBusiness(id, zabinfo, temp);
			}
			if (temp != null) 	((DataOutputStream) temp).close();
		}catch (IOException e ){
			zabinfo.print(1,"<span class=err>Saving Failed on file "+cp+": "+htmlEscape(e.getMessage())+"</span><br>");
		}finally{
			try{((DataOutputStream) temp).close();}catch(IOException e){}
		}
	}
	/**
	 * Refuses to load when the business already exists. Otherwise it reads the saved file for that
	 * id and finds the email in its zbusiness section. That email must belong to an existing
	 * zusers row; only then is each table loaded from the file in dependency order.
	 */
	public synchronized void loadBusiness(long id, Vector orderedList, zabInfo zabinfo){
		if (checkBusiness(id, zabinfo)){
			zabinfo.print(1,"<br>Business <font color=\"white\">"+org+ " with <font color=\"white\">Id "+
			id+"</font> Exists - Clean Before Loading.<br> ");
			return;	
		}
		zabTableDef table = null;
		String cp="";
		BufferedReader temp=null;
		String s=null;
		boolean started = false;
		boolean first = true;
		String [] sa = null;
		int index = -1;
		cp = zabConf.resourcePath+"x"+id+".data";
		try{
			temp = new BufferedReader(new FileReader(cp));
		}catch (FileNotFoundException e){
		    zabinfo.print(1,"<span class=info><br>Cannot Find the Saved Data File <font color=\"white\">"+
			cp+"</font> -- Nothing to Load!.<br></span> ");
			return;
		}
		try{
			while ((s = temp.readLine()) != null) {	
				if (s.startsWith("//")) continue;
				// Lines before the "data zbusiness" header are skipped; the header itself only
				// switches scanning on.
				if (!started){
					if (s.startsWith("data zbusiness")){
						started = true;
					}
				    continue;	
				}
			    if (s.startsWith("end data")){
			    	break;
			    }
			    sa = zabTools.parse(s,"\t|");
			    if (first){
			    	// The first line after the header holds the column names
			    	for (int i=0;i<sa.length;i++){
			    		if (sa[i].equalsIgnoreCase("ZEMAIL")) index = i;
			    	}
			    	first = false;
			    	continue;
			    }
			    // Each data row overwrites email, so with several rows the last one's ZEMAIL value
			    // is used.
			    if (index >= 0) email = sa[index];
			}
			if (temp!=null) temp.close();
		 }catch (Exception e ){
			try{temp.close();}catch(IOException x){}
			zabinfo.print(1,"<span class=err><br>Cannot Read the Saved Data File "+cp+": "+
			htmlEscape(e.getMessage())+" -- Nothing Loaded.</span><br>");
			return;
		 }
		 if (temp!=null) try{temp.close();}catch(IOException e ){}
		 zabinfo.consolidate = true;
		// Single quotes are doubled for the SQL literal; for example, o'neil becomes o''neil.
		String safeEmail = email == null ? null : email.replace("'", "''");
		String [] sx = zabinfo.getSqlRow("select zemail from zusers where zemail = '"+safeEmail+"'");
		if (sx == null){
		    zabinfo.print(1,"<span class=info><br>Administrative User <font color=\"white\">"+
			email+"</font> Not Found -- Create Administrative User Before Loading.</span><br> ");
		    return;
	    }else{
		    zabinfo.print(3,"<span class=info><br>Administrative User <font color=\"white\">"+
			email+"</font> Found.</span><br> ");
	    }
			zabinfo.print(3,"<span class=info>Loading data for Business id=</span><span class=info>"+
			id+"</span><span class=info> from file</span><span class=info> "+cp+"</span><br>");
			for (int i=0;i<orderedList.size();i++){
				table = new zabTableDef(orderedList.elementAt(i)+"",zabConf.fieldsTable,zabinfo);
				table.LoadBusiness(id, zabinfo, cp);
			}
	}
	/**
	 * Builds the form that posts back to zabadmin, keeping the submitted option selected and the
	 * parameters and local file values filled in. Those values are HTML-escaped.
	 */
	public String initScreen(zabInfo zabinfo){
		boolean uploading = false;

		String option=zabinfo.getParameter("option");
		if (option==null)  option = SELECTone; 
			
		String parameters=zabinfo.getParameter("parameters");
		if (parameters==null)  parameters = ENTERparams; 
			
		String localfile=zabinfo.getParameter("localfile");
		zabinfo.getParameter("remotefile");
		String embed = "onsubmit=\"submitIt(this)\"";

	    String s = "";
			s+="<center>\n";
		s+="<FORM ACTION=\"zabadmin\" "+embed+" METHOD=POST name=\"init\">\n";
		  s+="<input class=p name=page type=hidden value=\"*init\">\n";

		  s+="<table border=1 width=100% cellpadding= \"\" cellspacing=\"4\" height=30 >";
				s+="<tr>"+zabConf.tdl3+"<span class=caption>Option</span></td>"+zabConf.tdl3;
					
			    	s+="<table width=100% valign=top><tr><td>\n";
			    s+="<Select onchange=\"dbaChangeScreen(this)\" class=p NAME=\"option\"";
				   s+=" SIZE=1";
				   s+=" value=\""+htmlEscape(option)+"\"";
			    s+=">\n";
			        String x = "";
			        boolean selected = false;
			        // Marks the entry equal to the current option as Selected, so the choice
			        // survives the round trip.
			        for (int i=0;i<options.length;i++){
			        	if (options[i].equals(option)) { x = " Selected "; selected = true;}
			        	else x = "";
			        	s+="<option class=combobox "+x+"value=\""+options[i]+"\">"+options[i];
			        }
			   s+="</select>\n";
			   s+="</td>"+zabConf.tdl3;
				// The password field is always written empty, so it must be typed again on every
				// submission.
				s+=" <span class=caption valign=top>Password</span> <INPUT  class=p NAME=pwd TYPE=PASSWORD VALUE=\"\">\n";
			   s+="</td><td align=right>\n";
				s+="<INPUT  class=p1 NAME=command TYPE=SUBMIT VALUE=\"Start\">\n";
			   s+="</td></tr></table>\n";
			s+="</td></tr>\n";
			s+="<tr>"+zabConf.tdl3+"<span class=caption><a name=prompt >"+PARAMS+"</a></span></td>"+zabConf.tdl3;
				s+="<TEXTAREA class=p NAME=parameters Rows=5 Cols=80>";
				s+=htmlEscape(parameters);
				s+="</textarea>\n";
			s+="</td></tr>\n";
			s+="<tr>"+zabConf.tdl3+"<span class=caption>Local File</span></td>"+zabConf.tdl3;
				s+="<INPUT class=p type=file NAME=localfile style=\"width: 100%\" value=\"";
				s+=htmlEscape(localfile);
				s+="\">";
			s+="</td></tr>\n";
		  s+="</table>\n";
		s+="</form>\n";

		return s;
	}
	/**
	 * Input starting with "select", in any letter case, runs as a query and is printed as a table.
	 * Anything else runs through executeUpdate, and the affected row count is reported. Leading
	 * spaces are not trimmed, so " select ..." takes the update path.
	 */
	public void executeSQL(zabInfo zabinfo,String s){
    	if (s == null || s.equals("")) {
           zabinfo.print(0,"<p class=err>Execution Failed.<br>");
           return;
        }
        boolean result = true;
        Connection con = zabinfo.con;
		Statement stmt = null;
		ResultSet rs;
		int records=0;
		//Is this a type of query?
		if (s.toLowerCase().startsWith("select")) {
			try {
				stmt = con.createStatement();
				rs = stmt.executeQuery(s);
				//Get Metadata
				ResultSetMetaData rsmd = rs.getMetaData();

				
				int number = rsmd.getColumnCount();
				//head
			    zabinfo.out.println("<center>"+zabConf.table);
			    zabinfo.out.println("<tr>");
			    
				for (int j = 0; j < number; j++) {
					String x = rsmd.getColumnName(j+1)+"";
				    zabinfo.out.println(zabConf.thl);
					zabinfo.out.println(x);
					zabinfo.out.println("</td>");
				}
			    zabinfo.out.println("</tr>");
				//body
				while (rs.next()) {
					// The counter rises before the test, so with maxRecords 100 the 101st row
					// stops the loop. The summary lines below are then skipped, because records
					// exceeds maxRecords.
					records++;
    				if (records>maxRecords) {
    				   zabinfo.out.println("</table></center><p class=err>Too many rows. "+
    				   "<span class=info>Only "+maxRecords+" rows fetched and the rest ignored. "+
    				   "To see more records use the <font color=red>"+options[MAXRECORDS]+"</font> option.</span><br>");
    				   break;
					}
				    zabinfo.out.println("<tr class=p>");
					for (int j = 0; j < number; j++) {
					    // Alternate the cell style between even and odd rows
					    if (records%2==0) zabinfo.out.println(zabConf.tclx);
				        else zabinfo.out.println(zabConf.tcl);
						String x = htmlEscape(rs.getObject(j+1)+"");
					    zabinfo.out.println(x);
					    zabinfo.out.println("</td>");
					}
				    zabinfo.out.println("</tr>");
				}
				if (records==0) zabinfo.out.println("</table></center><p class=info>No <span class=info>rows found.</span><br>");
				else if (records==1) zabinfo.out.println("</table></center><p class=info>One <span class=info>row found.</span><br>");
				else if (records<=maxRecords) zabinfo.out.println("</table></center><p class=info>"+records+" <span class=info>rows found.</span><br>");
				stmt.close();
			} catch (SQLException esql) {
				result = false;
				zabinfo.out.println("<p class=info>The Statement:<br>"+s+"<br>The Error Message:<br>"+esql.getMessage()+"<br>");
			} finally {
				try {
					if (stmt != null)
					    stmt.close();
				} catch (SQLException esql) {
					zabinfo.out.println("<p class=info>The Statement:<br>"+s+"<br>The Error Message:<br>"+esql.getMessage()+"<br>");
				}
			}
			
		}else{
			//Not a type query command
			try {
				stmt = con.createStatement();
				// For an update, records holds the count of affected rows rather than the number
				// of fetched rows.
				records = stmt.executeUpdate(s);
				System.err.println(s);
				if (records==0) zabinfo.out.println("<p class=info>No <span class=info>rows affected.</span><br>");
				else if (records==1) zabinfo.out.println("<p class=info>One <span class=info>row affected.</span><br>");
				else zabinfo.out.println("<p class=info>"+records+" <span class=info>rows affected.</span><br>");
			} catch (SQLException esql) {
				result = false;
				zabinfo.out.println("<p class=info>The Statement:<br>"+s+"<br>The Error Message:<br>"+esql.getMessage()+"<br>");
			} finally {
				try {
					if (stmt != null)
						stmt.close();
				} catch (SQLException esql) {
					zabinfo.out.println("<p class=info>The Statement:<br>"+s+"<br>The Error Message:<br>"+esql.getMessage()+"<br>");
				}
			}
		}
		// result is false only after an SQLException from creating or running the statement.
		if (!result) {
		    zabinfo.out.println("<p class=err>Execution Failed.<br>");
		}
	}
	/**
	 * Writes the page script. Its arrays are built from options, prompts and filepath.
	 * dbaChangeScreen turns the parameters box and local file input on or off by the selected
	 * index. When document.all exists it also sets the prompt label's text; otherwise it puts the
	 * prompt text into the box.
	 */
	public String getScripts(){
		String s = "";
		s +="<script language=\"JavaScript1.2\">\n";
			s+= "var dbaOptions = new Array;\n";
			for (int i=0;i<options.length;i++)
				s+= "dbaOptions["+i+"]=\""+options[i]+"\";\n";
			s+= "var dbaPrompts = new Array;\n";
			for (int i=0;i<options.length;i++)
				s+= "dbaPrompts["+i+"]=\""+prompts[i]+"\";\n";
			s+= "var dbaFilePath = new Array;\n";
			for (int i=0;i<filepath.length;i++)
				s+= "dbaFilePath["+i+"]="+filepath[i]+";\n";
			s+="var dbaNoParams = \""+NOparams+"\";\n";
			s+="function dbaChangeScreen(b){\n";
			s+="	var i = b.selectedIndex; \n";
			s+="	if (i >= 0){\n";
			s+="		if (dbaFilePath[i] == false){\n";
			s+="			 document.init.localfile.disabled = true;\n";
			s+="		}else{\n";
			s+="			 document.init.localfile.disabled = false;\n";
			s+="			 if (i==10) document.init.enctype = \"multipart/form-data\";\n";
			s+="		}\n";
					s+="		if (document.all){\n";
				    s+="			document.all.prompt.innerText = dbaPrompts[i];\n";
				    s+="		  if (dbaPrompts[i] == \"\"){\n";
				    s+="			  document.init.parameters.disabled = true;\n";
				    s+="			  document.init.parameters.value = dbaNoParams;\n";
				    s+="		  }else{\n";
				    s+="			  document.init.parameters.disabled = false;\n";
				    s+="			  document.init.parameters.value = \"\";\n";
				    s+="			  document.init.parameters.focus();\n";
				    s+="		  }\n";
					s+="		}else{\n";
				    s+="		  if (dbaPrompts[i] == \"\"){\n";
				    s+="			  document.init.parameters.disabled = true;\n";
				    s+="			  document.init.parameters.value = dbaNoParams;\n";
				    s+="		  }else{\n";
                    s+="			  document.init.parameters.disabled = false;\n";
                    s+="			  document.init.parameters.value = dbaPrompts[i];\n";
				    s+="			  document.init.parameters.focus();\n";
				    s+="		  }\n";
					s+="		}\n";
		    s+="	}\n"; //option range check
	        s+="}\n";

			s+="function submitIt(f){\n";
            s+="			 if (f.option.value == dbaOptions[10]) this.enctype = \"multipart/form-data\";\n";
	        s+="}\n";
   	  	s+="</script>\n";
		return s;
	}
	/**
	 * Writes the head with its no-cache metadata, stylesheet and overlib script, then opens the
	 * body with the navigation strips and appends getScripts. The body is left open for initScreen
	 * and the results, and endIt closes it.
	 */
	String getHeader(){
		//Must generate correct header fields
		String s = "";
	    s+=("<html>\n");
	    	s+=("<head><title>ZAB DataBase Administration</title>\n");
	      s+=("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=iso-8859-1\">\n");
	      s+=("<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\n");
	      s+=("<META HTTP-EQUIV=\"expires\" CONTENT=\"0\">\n");
	      s+=("<LINK REL=\"STYLESHEET\" TYPE=\"text/css\" HREF=\"logIn.css\" TITLE=\"ELREZO\">\n");
	      s+=("<SCRIPT LANGUAGE=\"JavaScript1.2\" SRC=\"overlib.js\"></SCRIPT>\n");
	      String product = "&nbsp;&nbsp;&nbsp;<span class=p2>ZAB ERP </span>";
	      String softname="<span class=p2>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
		  softname+="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;DataBase Administration</span>";
	    s+=("</head>");
	    s+=("<body  class=bgcolor leftmargin=0 rightmargin=0 link=#333399 topmargin=0 marginwidth=\"0\" marginheight=\"0\">");
	    s+=("<div id=\"overDiv\"");
	    s+=(" style=\"POSITION: absolute; VISIBILITY: hidden; Z-INDEX: 1000\"></div>");
	    s+=("<div id=topstrip></div>");
	    s+=("<div id=nav>"+product+"&nbsp;&nbsp;&nbsp;"+softname+"</div>");
	    s+=("<div id=botstrip><span style=\"position:relative;left:160\"></span></div>");
	    s+=getScripts();
	    return s;
	}

}
