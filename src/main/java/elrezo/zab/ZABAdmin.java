/*
 * Serves an HTML administration page that checks a submitted password against the servlet's
 * current one and then runs one chosen database maintenance action over a pooled connection.
 * doPost writes the header and form, turns the selected option label into its position in options,
 * and either calls executeSQL, initAll or initBusiness or handles table create/drop, password and
 * row-limit changes itself. The table-wide actions first build a dependency-ordered table list
 * from the .def files in the resource directory, using getOrderedList, TableEntry and removeDep.
 * Upgrades, saves and loads walk that list forward; cleaning walks it backward. Once a connection
 * is held, the early exits, the normal end and any RuntimeException all go through endIt, which
 * closes the page and returns the connection.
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
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ZABAdmin extends HttpServlet {

	/**
	 * org and email are instance fields, so every request this servlet instance serves shares
	 * them. checkBusiness writes both, and loadBusiness overwrites email while it reads a data
	 * file.
	 */
	String org = null;
	String email = null;
	/**
	 * Row limit that executeSQL applies to query output. It is read from the maxrecords init
	 * parameter and changed in memory by the Change Maximum Records option. maxRecordsOriginal
	 * keeps the init value so the page can report what a restart restores.
	 */
	int maxRecords = 0;
	int maxRecordsOriginal = 0;
	/**
	 * pwd is what doPost compares the submitted pwd field against. The Change Password option
	 * replaces it in memory only, and pwdOriginal keeps the init value for the revert message.
	 */
	String pwdOriginal = "";
	String pwd = "";

	/**
	 * SELECTone is the last entry of options and also the default when no option is submitted, so
	 * choosing it only redraws the form. ENTERparams is the textarea placeholder, and doPost
	 * treats it as empty input.
	 */
	final String SELECTone = "[Select-Option]";
	final String ENTERparams = "[Enter Parameters Here]";
	final String NOparams = "[No Parameters Needed for this Option.]";
	final String PARAMS = "Parameters";

	/**
	 * Each action code must equal the position of its label in options, because doPost takes the
	 * action from the loop index. For example, "Upload File" sits at position 6, which is UPLOAD.
	 * NOaction (-1) means no label matched.
	 */
	final int NOaction = -1;
	final int EXECUTE = 0;
	final int ALTERtable = 1;
	final int CLEANbusiness = 2;
	final int CREATEDROP = 3;
	final int PASSWORD = 4;
	final int MAXRECORDS = 5;
	final int UPLOAD = 6;
	final int DOWNLOAD = 7;

	/**
	 * The order of this array is significant: the action codes, prompts and the generated script
	 * arrays all rely on these positions.
	 */
	final String[] options = new String[] {
			"Execute SQL Satements", 
			"Alter Tables", 
			"Clean Business Data", 
			"Create/Drop Tables",
			"Change Password",
			"Change Maximum Records",
			"Upload File",
			"Download File",
			SELECTone
			};
 
	/**
	 * Parallel to options by position. An empty prompt, as for Alter Tables, makes the page script
	 * disable the parameters box and fill it with NOparams.
	 */
	final String[] prompts = new String[] {
			"SQL Satement", 
			"", 
			"List of Business IDs", 
			"List of Tables", 
			"New Password",
			"Max Records",
			"Remote File Path",
			"Remote File Path",
			PARAMS
			};
 			
	/**
	 * The page script reads this array by the selected option's position. A true entry enables the
	 * local file input and a false one disables it.
	 */
	final boolean[] filepath = new boolean[]{false,false,false,false,false,false,false,false,false,false,true,true,false};
		
	/**
	 * The pool is obtained once in init. Each request takes one connection from it in doPost and
	 * gives it back in endIt.
	 */
	JDBCpool pool = null;
	final String thisName = "ZABAdmin"; 
	String trail = null;
    
	public ZABAdmin(){
	}
	/**
	 * Loads the global settings, gets the connection pool and reads the
	 * password and maximum records init parameters.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// The config must reach super.init before anything else relies on the servlet config. Both
		// originals are captured right after the values are read, so later in-memory changes can
		// report the value a restart brings back.
		super.init(config);
		zabInfo.LoadGlobal();
		pool = zabInfo.GetPool(this,thisName);
		pwd = config.getInitParameter("pwd");
		pwdOriginal = pwd;
		maxRecords = zabTools.getInt(config.getInitParameter("maxrecords"));
		maxRecordsOriginal = maxRecords;
	}
    
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		doPost(request,response);
	}
    
	/**
	 * Each request writes the header and form, then stops unless a real option and the right
	 * password were sent, and otherwise runs exactly one action before closing the page.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		response.setContentType("text/html");
		// All output goes through this writer via zabinfo.out. endIt closes it, and that ends the
		// response body.
		PrintWriter out =  new PrintWriter(response.getOutputStream());
		zabInfo zabinfo = new zabInfo();
		zabinfo.out = out;
		String sql = ""; String param = null; String paramValue = null; 
		zabTableDef table = null;
		HttpSession session = request.getSession(true);
		// getAttribute returns null when the session holds no customPath, so zabinfo.customPath
		// can be null.
		String[] customPath = (String[])session.getAttribute("customPath");
		zabinfo.customPath = customPath;
		zabinfo.saveRequest(request);
		Connection con = null;
		try{
			// If no connection can be had, the stack trace and message are written into the
			// response and the method returns. At that point neither the header nor the action has
			// run.
			con  = pool.getConnection();
		}catch(Exception e){
			e.printStackTrace(out);
			if (pool==null){out.println("<p class=err>Null Connection Pool.</p>");}
			out.println("<p>" + e.getMessage() + "</p>");
			endIt(zabinfo);
			return;
		}
		zabinfo.con = con;
		// Only RuntimeException is caught. It is rethrown after endIt so the page is closed and
		// the connection released before the error propagates.
		try{
		// The form is drawn before any checks, so even a rejected request shows the form again
		// with its submitted values.
		out.println(getHeader());
		out.println(initScreen(zabinfo));
		String option = zabinfo.getParameter("option");
		if (option == null){option = SELECTone;}
		if (option.equals(SELECTone)){endIt(zabinfo);return;}
		String password;
		// Prefixing with "" turns a missing password parameter into the text null, so equals never
		// runs on a null reference.
		password = "" + zabinfo.getParameter("pwd");
		if (!password.equals(pwd)){
			out.println("<span class=err>Cannot Proceed -- Wrong Password </span></center>");
			endIt(zabinfo);
			return;
		}
		String parameters = zabinfo.getParameter("parameters");
		if (parameters == null) {parameters = "";}
		if (parameters.equals(ENTERparams)){parameters = "";}
		int action = NOaction;
		// The label must match an options entry exactly. SELECTone has already returned above, so
		// a match here always names a real action or falls to the default branch.
		for (int i1=0;i1<options.length;i1++){
			if (option.equals(options[i1])){
				action = i1;
				break;
			}
		}
		if (action == NOaction){
			out.println("<span class=err>Cannot Proceed -- Unsupported Option</span></center>");			
			endIt(zabinfo);
		    return;
		}
		String workingMsg = "<p class=b1>Working on: <span class=info>";
		workingMsg += option;
		workingMsg += "</span></center><p><hr><p>";
		out.println(workingMsg);
		
		String[] items = null;
		switch(action){
		case EXECUTE:
			executeSQL(zabinfo,parameters);
			break;
		case ALTERtable:
			initAll(zabinfo,action);
			break;
		case UPLOAD:
		case DOWNLOAD:
		case CLEANbusiness:
			// For clean, download and upload, the comma-separated items are business ids. Empty
			// parameters are rejected even when parse returns an array.
			items = zabTools.parse(parameters,",");
			if (items == null || parameters.equals("")){
				out.println("<span align=center class=err>Cannot Proceed -- Insufficient Parameters</span>"); 
				break;
			}
			initBusiness(zabinfo,action,items);
				break;
		case CREATEDROP:
			items = zabTools.parse(parameters,",");
			if (items == null){
				out.println("<span align=center class=err>Cannot Proceed -- Insufficient Parameters</span>"); 
				break;
			} 
			// An item with a leading '-' drops that table and any other item creates it. For
			// example, "-orders,items" deletes orders and then creates items, in list order.
			for (int j=0;j<items.length;j++){
				if (items[j].charAt(0) == '-'){
					items[j] = items[j].substring(1);
					out.println("Deleting: " + items[j] + "<br>");
					table = new zabTableDef(items[j],zabConf.fieldsTable,zabinfo);
					table.Remove(zabinfo);
				}else{
			    	out.println("Creating: " + items[j] + "<br>");
					table = new zabTableDef(items[j],zabConf.fieldsTable,zabinfo);
					table.Create(zabinfo);
				}
			}
			break;
		case PASSWORD:
			if (parameters.equals("")){
				out.println("<span align=center class=err>Cannot Proceed -- Insufficient Parameters</span>");
				break;
			}
			// Only the in-memory field changes. The message shows pwdOriginal as the value a
			// restart restores.
			pwd = parameters;
			out.println("<span class=bl>Password Changed to </span><span class=info>" + htmlEncode(pwd) + "</span>");
			out.println("<span class=bl>. The password will revert back to it's default value <span class=info>" + htmlEncode(pwdOriginal) +"</span><span class=bl>, if you restart the web server. </span>"); 
			out.println("<span class=info>To permanently change the default, contact Customer Support.</span>"); 
			break;
		case MAXRECORDS:
			// zabTools.getInt converts the text, and executeSQL uses the new limit on its next
			// query.
			maxRecords = zabTools.getInt(parameters);
			out.println("<span class=bl>Maximum Number of Records to Display is changed to </span><span class=info>" + maxRecords + "</span>");
			out.println("<span class=bl>. This number will revert back to it's default value <span class=info>" + maxRecordsOriginal +"</span><span class=bl>, if you restart the web server. </span>"); 
			out.println("<span class=info>To permanently change the default, contact Customer Support.</span>"); 
			break;
		default:
			out.println("<span class=err>Cannot Proceed -- Unsupported Option</span></center>");
		}
		}catch(RuntimeException re){
			endIt(zabinfo);
			throw re;
		}
		endIt(zabinfo);
	}
	
	/**
	 * This must run once per request that holds a connection. It closes the body that getHeader
	 * opened, closes the writer and releases zabinfo.con back to the pool.
	 */
	public void endIt(zabInfo zabinfo){
		zabinfo.out.println("</body></html>");
		zabinfo.out.close();
		pool.releaseConnection(zabinfo.con);
	}
	
	/**
	 * Finds the order in which to process tables based on dependencies.
	 */
	public Vector getOrderedList(zabInfo zabinfo){
		// When the resource directory is missing, null is returned, and every caller stops on that
		// null.
		File resDir = new File(zabConf.resourcePath);
		if (!resDir.isDirectory()){
		    zabinfo.out.println("<font color=\"white\">Resource Directory " + zabConf.resourcePath + " not Found -- Aborting!</font><br>");
		    return null;
		}
		String[] tables = resDir.list(new FilenameFilter(){
			public boolean accept(File dir,String name){
				return(name.endsWith(".def"));
			}
		});
		Vector orderedList = null;
		if (tables != null){
			orderedList = new Vector(tables.length);
			// The list always starts with the pseudo-name **functions**, so it is processed before
			// every table going forward and after every table when cleanBusiness walks backward.
			orderedList.add("**functions**");
			int index = -1;
			Hashtable tableList = new Hashtable();
			for (int i =0; i < tables.length;i++){
				// The table name is the file name up to its first dot; for example, "orders.def"
				// gives "orders".
				zabTableDef def = new zabTableDef(tables[i].substring(0,tables[i].indexOf('.')),zabinfo);		
				TableEntry te = new TableEntry(def,zabinfo.out);
				tableList.put(te.name,te); 
			}
			zabinfo.print(zabConf.ZABDBinfo,"<font color=\"darkblue\">Created Table Entries for " + tableList.size() + " tables</font> ");
			int pass = 0;
			// Each pass appends every entry whose dependency set is empty, removes its name from
			// all other entries and drops it from the map. For example, if a depends on b and b
			// depends on nothing, b is placed first and a follows in the same or a later pass.
			// Tables with no dependency between them come out in hashtable order.
			while (!tableList.isEmpty()){
				pass++;
				zabinfo.print(zabConf.ZABDBdebug,"<br><font color=\"white\">Pass " + pass + "</font><br> ");
				Enumeration entries = tableList.elements();
				while (entries.hasMoreElements()){
					TableEntry te = (TableEntry)entries.nextElement();
					if (te.dep.isEmpty()){
						zabinfo.print(zabConf.ZABDBdebug,"<font color=\"darkblue\">" + te.name + "</font> ");
						index++;
						orderedList.add(te.name);
						System.err.println(te.name +  " " + te.dep);
						zabinfo.print(zabConf.ZABDBdebug,"<font color=\"darkblue\">" + index + "</font> ");
						removeDep(tableList,te.name);
						tableList.remove(te.name);
					}
				}
				zabinfo.print(zabConf.ZABDBdebug,"<br><font color=\"green\">Tables Not yet Created " + tableList.size() + "</font><br> ");
				Enumeration entries1 = tableList.elements();
				while (entries1.hasMoreElements()){
					TableEntry te = (TableEntry)entries1.nextElement();
					zabinfo.print(zabConf.ZABDBdebug,"<font color=\"green\">" + te.name + " </font> ");
				}
				// Passes stop after the eleventh, so any table still waiting on a dependency then
				// is left out of the returned list.
				if (pass > 10){
					break;
				}
			}
		}
		return orderedList;
	}
	
	/**
	 * Processes all the tables in the table definition folder.
	 * @param zabinfo
	 * zabInfo of the requesting servlet.
	 * @param action
	 *       Tables are only upgraded for ALTERtable.
	 */
	public void initAll(zabInfo zabinfo, int action){
		// The ordered list is built even when the action is not ALTERtable. Upgrading forward
		// means referenced tables are upgraded before the tables that depend on them. The count
		// printed includes the **functions** entry.
		Vector orderedList = getOrderedList(zabinfo);
		if (orderedList == null){return;}
		if (action != ALTERtable){return;}
		zabinfo.print(zabConf.ZABDBinfo,"<br><font color=\"white\">Tables to be upgraded " + orderedList.size() + "</font><br> ");
		int i;
		for (i = 0; i < orderedList.size();i++){
			zabTableDef table = new zabTableDef("" + orderedList.elementAt(i),zabConf.fieldsTable,zabinfo);
			table.Upgrade(zabinfo);
		}
	}

	/**
	 * Process all the Business ids given in a comma delimited list.
	 * @param zabinfo
	 * zabInfo of the requesting servlet. 
	 * @param action
	 * CLEANbusiness, DOWNLOAD (saves the rows) and UPLOAD (loads them back) are handled.
	 * @param ids
	 * List of business ids to process.
	 */
	public void initBusiness(zabInfo zabinfo, int action,String[] ids){
		// Each id is converted with zabTools.getLong, and the same ordered list is reused for
		// every id. Ids are handled one after another in the given order.
		Vector orderedList = getOrderedList(zabinfo);
		if (orderedList == null){return;}
		int i;
		for (i = 0; i < ids.length;i++){
			long id = zabTools.getLong(ids[i]);
			if (action == CLEANbusiness){cleanBusiness(id,orderedList,zabinfo);}
			if (action == DOWNLOAD){saveBusiness(id,orderedList,zabinfo);}
			if (action == UPLOAD){loadBusiness(id,orderedList,zabinfo);}
		}
	}
	/**
	 * Removing a placed table's name from every pending set is what lets a dependent entry reach
	 * an empty set in a later pass of getOrderedList.
	 */
	public void removeDep(Hashtable tableList,String name){
		Enumeration entries = tableList.elements();
		while (entries.hasMoreElements()){
			TableEntry te = (TableEntry)entries.nextElement();
			if (te.dep.contains(name)){ 
				te.dep.remove(name);
			}
		}
	}
    
	public String getServletInfo() {
		return "elrezo.zab.ZABAdmin Information";
	}

	/**
	 * String.valueOf turns null into the text null, which is then returned as is. Five characters
	 * are replaced; for example, a<b"c becomes a&lt;b&quot;c.
	 */
	private static String htmlEncode(String text){
		String value = String.valueOf(text);
		StringBuilder sb = new StringBuilder(value.length());
		for (int k = 0; k < value.length(); k++){
			char c = value.charAt(k);
			switch (c){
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
	 * Utility class to help make a list of table dependencies.
	 *
	 */
	class TableEntry{
		/**
		 * name is lowercased, and the dependency names added here are lowercased too, so removeDep
		 * matches them without regard to case.
		 */
		public String name = "";
		public TreeSet dep = new TreeSet();
		public boolean sql = false;
		/**
		 * A definition with SQL text takes its dependencies from that text through getDep.
		 * Otherwise they come from the foreign-key entries, and a table that references itself is
		 * skipped so it never waits on its own name.
		 */
		public TableEntry(zabTableDef def,PrintWriter out){
			name = def.name.toLowerCase();
			if (def.sql.length()>0){
				getDep(def.sql);
			}else{
				Vector foreigns = def.tableForeigns;
				for (int i = 0; i < foreigns.size();i++){
					Argument argument = new Argument("" + foreigns.elementAt(i),"references ",'.');
					if (!argument.arg.equalsIgnoreCase(def.name)){
						dep.add(argument.arg.toLowerCase());
					}
				}
			}
		}
		/**
		 * Dependencies are gathered in two scans of the lowercased text. The first collects each
		 * word standing just before a dot that is followed by a letter. For example, "select o.id
		 * from orders o, zab.items" yields o and zab. The second scan takes the pieces between
		 * from and where.
		 */
		public void getDep(String text){
			text = text.toLowerCase();
			String original = text;
			sql = true;
			//first pass
			while (text.length()>0){
				int i = text.indexOf(".");
				//no more joins or such
				if (i <= 0){text="";break;}
				//break if dot is the last character
				if (text.length() == i+1){text="";break;}
				//make sure the dot is followed by a lowercase character
				char c = text.charAt(i+1);
				//keep looking for 'dot' 
				if (c < 'a' || c > 'z'){
					// A dot not followed by a lowercase letter, as in a decimal like 1.5, is
					// skipped, and the search resumes after it.
					text = text.substring(i+1);
					continue;
				}
				//analyse to find the word just before a dot
				String arg = text.substring(0,i);
				text = text.substring(i+1);
				//find the token that denotes and ends the word that was found before the dot
				//as in "blah, blah, blah. my_table.yyyyyyyyyyyyyyyyyyyy"
				//first look for a comma
				i = arg.lastIndexOf(",");
				//now look for a space
				int j = arg.lastIndexOf(" ");if (j > i) {i = j;}
				//now look for special characters
				j = arg.lastIndexOf("=");if (j > i) {i = j;}
				j = arg.lastIndexOf("(");if (j > i) {i = j;}
				j = arg.lastIndexOf(")");if (j > i) {i = j;}
				j = arg.lastIndexOf("*");if (j > i) {i = j;}
				j = arg.lastIndexOf("/");if (j > i) {i = j;}
				j = arg.lastIndexOf("\n");if (j > i) {i = j;}
				j = arg.lastIndexOf("<");if (j > i) {i = j;}
				j = arg.lastIndexOf(">");if (j > i) {i = j;}
				j = arg.lastIndexOf("+");if (j > i) {i = j;}
				j = arg.lastIndexOf("-");if (j > i) {i = j;}
				// The word starts after the last separator found. With no separator, the cut at
				// i+1 with i set to 0 drops the first character of arg.
				if (i < 0){i = 0;}
				arg = arg.substring(i+1).trim();
				if (arg.length() > 0){
					dep.add(arg);
				}
			}
			text = original;
			//second pass -- look for "from"
			while (text.length()>0){
				int i = text.indexOf("from ");
				//no more references
				if (i <= 0){text="";break;}
				//remove up to from
				text = text.substring(i+5);
				//remove after where
				i = text.indexOf("where ");
				String arg;
				// Without a following where, the rest of the text is taken as the table list.
				// Otherwise scanning continues after that where, so a later from, such as one in a
				// subquery, is also read.
				if (i <= 0){
					arg = text;
					text = "";
				}
				else{
					arg = text.substring(0,i);
					text = text.substring(i+6);
				}
				//drop group by and union clauses
				i = arg.indexOf("group by");
				if (i > 0) {arg = arg.substring(0,i);}
				i = arg.indexOf("union");
				if (i > 0) {arg = arg.substring(0,i);}
				// Each comma piece is added as zabTools.parse returns it, so a piece can still
				// carry an alias, such as "orders o".
				String[] parts = zabTools.parse(arg,",");
				for (int j=0;j<parts.length;j++){
					dep.add(parts[j]);
				}
			}
		}
	}
	
	/**
	 * This is synchronized because it writes the shared email and org fields. The id is a long
	 * concatenated into the query, so only digits and a sign can appear in it. A true result means
	 * the business row exists.
	 */
	public synchronized boolean checkBusiness(long id,zabInfo zabinfo){
		zabinfo.consolidate = true;
		String[] row = zabinfo.getSqlRow("select zemail,zorg from zbusiness where zid = " + id);
		if (row == null){
			zabinfo.print(zabConf.ZABDBerror,"<br><font color=\"white\">Business Id " + id + " Not Found</font><br> ");
			return false;
		}
		email = row[0];
		org = row[1];
		return true;
	}
	/**
	 * Removes all the data associated with a Businesss id.
	 * @param id
	 * Business ID.
	 * @param orderedList
	 * List of tables.
	 */
	public void cleanBusiness(long id,Vector orderedList,zabInfo zabinfo){
		// Tables are emptied in reverse dependency order, so rows that reference other tables go
		// before the rows they reference. **functions**, at index 0, comes last. The printed count
		// leaves that pseudo-entry out.
		if (!checkBusiness(id,zabinfo)){return;}
		zabinfo.print(zabConf.ZABDBinfo,"<br><font color=\"white\">Tables to be cleaned " + (orderedList.size()-1) + "</font><br> ");
		int ii;
		for (ii = orderedList.size()-1; ii >= 0 ;ii--){
			zabTableDef table = new zabTableDef("" + orderedList.elementAt(ii),zabConf.fieldsTable,zabinfo);
			table.RemoveBusiness(id, zabinfo);
		}
		zabinfo.print(zabConf.ZABDBinfo,"<span class=info>Cleaned data for Business id=</span><span class=info>" + id + "</span><br>");
	}
	
	public void saveBusiness(long id,Vector orderedList,zabInfo zabinfo){
		if (!checkBusiness(id,zabinfo)){return;}
		int i;
		zabinfo.print(zabConf.ZABDBinfo,"<br><font color=\"white\">Tables to be saved " + (orderedList.size()-1) + "</font><br> ");
		String dataPath = "";
		DataOutput dataOut = null;
		// The path is joined without a separator, so id 42 gives resourcePath followed by
		// x42.data. loadBusiness builds the same name to find the file.
		dataPath = zabConf.resourcePath + "x" + id + ".data";
		try {
			dataOut = new DataOutputStream(new FileOutputStream(dataPath));
		} catch (FileNotFoundException e1) {
			zabinfo.print(zabConf.ZABDBerror,"<span class=err><br>Cannot Create the Data File <font color=\"white\">" + dataPath + "</font> -- Nothing Saved.<br></span> ");
			return;
		}
		try{
			// The first line starts with //, which loadBusiness skips when reading the file back.
			// writeBytes keeps only the low byte of each character.
			dataOut.writeBytes("//Saving data for Business id=" + id + " on " + dataPath + "\n");
			zabinfo.print(zabConf.ZABDBinfo,"<span class=info>Saving data for Business id=</span><span class=info>" + id + "</span><span class=info> on file</span><span class=info> " 
					+ dataPath + "</span><br>");
			// Tables are saved in forward order, and each zabTableDef writes its own rows for the
			// id into the shared stream.
			for (i = 0; i < orderedList.size() ;i++){
				zabTableDef table = new zabTableDef("" + orderedList.elementAt(i),zabConf.fieldsTable,zabinfo);
				table.SaveBusiness(id, zabinfo,dataOut);
			}
			if (dataOut != null){((DataOutputStream)dataOut).close();}
		}catch(IOException ie){
			zabinfo.print(zabConf.ZABDBerror,"<span class=err><br>Error Saving Data File " + dataPath + ": " + htmlEncode(ie.getMessage()) + "<br></span> ");
			try{((DataOutputStream)dataOut).close();}catch(IOException e){}
		}
	}
	
	/**
	 * Loading is refused when the business already exists, so a business must be cleaned before it
	 * can be reloaded. The shared email field is reset before the file is read.
	 */
	public synchronized void loadBusiness(long id,Vector orderedList,zabInfo zabinfo){
		if (checkBusiness(id,zabinfo)){
			zabinfo.print(zabConf.ZABDBerror,"<br>Business <font color=\"white\">" + org + " with <font color=\"white\">Id " + id + "</font> Exists - Clean Before Loading.<br> ");
			return;
		}
		int i;
		String dataPath = "";
		BufferedReader dataIn = null;
		dataPath = zabConf.resourcePath + "x" + id + ".data";
		try{
			dataIn = new BufferedReader(new FileReader(dataPath));
		}catch(FileNotFoundException e){
			zabinfo.print(zabConf.ZABDBerror,"<span class=info><br>Cannot Find the Saved Data File <font color=\"white\">" + dataPath + "</font> -- Nothing to Load!.<br></span> ");
			return;
		}
		String s = null;
		boolean started = false;
		boolean first = true;
		int index = -1;
		String[] row = null;
		email = null;
		try{
			// Reading skips // lines and waits for a line starting with zabinfo zbusiness. The
			// next line is a header whose ZEMAIL column index is remembered, and each later row up
			// to end zabinfo sets email, so the last row wins. Read errors are swallowed, and
			// email keeps whatever was found.
			while ((s = dataIn.readLine())  !=  null){
				if (s.startsWith("//"))continue;
				if (!started){
					if (s.startsWith("zabinfo zbusiness")){
						started = true;
					}
					continue;
				}
				if (s.startsWith("end zabinfo"))break;
				row = zabTools.parse(s,"\t|");
				if (first){
					for (int j = 0;j < row.length;j++){
						if (row[j].equalsIgnoreCase("ZEMAIL")){index = j;}
					}
					first = false;
					continue;
				}
				if (index >= 0)email = row[index];
			}
			if (dataIn != null){dataIn.close();}
		}catch(Exception ie){}
		try{dataIn.close();}catch(IOException e){}
		zabinfo.consolidate = true;
		// Single quotes in the email are doubled for the SQL literal. If no email was found,
		// String.valueOf makes the lookup search for the text null, which stops the load unless
		// such a user exists.
		row = zabinfo.getSqlRow("select zemail from zusers where zemail = '" + String.valueOf(email).replace("'", "''") + "'");
		if (row == null){
			zabinfo.print(zabConf.ZABDBerror,"<span class=info><br>Administrative User <font color=\"white\">" + email + "</font> Not Found -- Create Administrative User Before Loading.</span><br> ");
			return;
		}else{
			zabinfo.print(zabConf.ZABDBinfo,"<span class=info><br>Administrative User <font color=\"white\">" + email + "</font> Found.</span><br> ");
		}
		zabinfo.print(zabConf.ZABDBinfo,"<span class=info>Loading data for Business id=</span><span class=info>" + id + "</span><span class=info> from file</span><span class=info> " 
				+ dataPath + "</span><br>");
		// Each table reads its own section from the same data file path, in forward dependency
		// order, so referenced rows are loaded before rows that point to them.
		for (i = 0; i < orderedList.size() ;i++){
			zabTableDef table = new zabTableDef("" + orderedList.elementAt(i),zabConf.fieldsTable,zabinfo);
			table.LoadBusiness(id, zabinfo,dataPath);
		}
	}    
	
	
	/**
	 * The form is rebuilt from the submitted values: the sent option is marked selected,
	 * parameters default to the ENTERparams placeholder, and the password box is always empty. It
	 * posts back to zabadmin, and submitIt runs before each submission.
	 */
	public String initScreen(zabInfo zabinfo){
		boolean uploading = false;
		String option = zabinfo.getParameter("option");
		if (option == null){option = SELECTone;}
		String parameters = zabinfo.getParameter("parameters");
		String localfile = zabinfo.getParameter("localfile");
		if (parameters == null){parameters = ENTERparams;}
		zabinfo.getParameter("remotefile");
		String embed = "onsubmit=\"submitIt(this)\"";
        
		String s = "";
		int i;
        
		s += "<center>\n";
		s += "<FORM ACTION=\"zabadmin\" " + embed + " METHOD=POST name=\"init\">\n";
		s += "<input class=p name=page type=hidden value=\"*init\">\n";
		s += "<table border=1 width=100% cellpadding= \"\" cellspacing=\"4\" height=30 >";
		s += "<tr>";
		s += zabConf.tdl3 + "<span class=caption>Option</span></td>" + zabConf.tdl3 ;
		s += "<table width=100% valign=top><tr><td>\n";
		s += "<Select onchange=\"dbaChangeScreen(this)\" class=p NAME=\"option\"";
		s += " SIZE=1";
		s += " value=\"" + htmlEncode(option) + "\"";
		s += ">\n";
		String selectedAttr = "";
		boolean selected = false;
		
		for (i = 0; i < options.length; i++) {
			if (options[i].equals(option)){
				selectedAttr = " Selected ";
				selected = true;
			}else{
				selectedAttr = "";
			}
			s += "<option class=combobox "+selectedAttr+"value=\""+options[i]+"\">"+options[i];
		}
		s += "</select>\n";
		
		s += "</td>" + zabConf.tdl3;
		s += " <span class=caption valign=top>Password</span> <INPUT  class=p NAME=pwd TYPE=PASSWORD VALUE=\"\">\n";
        
		s += "</td><td align=right>\n";
		s += "<INPUT  class=p1 NAME=command TYPE=SUBMIT VALUE=\"Start\">\n";
        
		s += "</td></tr></table>\n";
		s += "</td></tr>\n";
        
		s += "<tr>" + zabConf.tdl3 + "<span class=caption><a name=prompt >Parameters</a></span></td>" + zabConf.tdl3;
		s += "<TEXTAREA class=p NAME=parameters Rows=5 Cols=80>";
		// Submitted text is encoded before being echoed into the textarea and file input, so
		// markup in it shows as text.
		s += htmlEncode(parameters);
		s += "</textarea>\n";
		s += "</td></tr>\n";
        
		s += "<tr>" + zabConf.tdl3 + "<span class=caption>Local File</span></td>" + zabConf.tdl3;
		s += "<INPUT class=p type=file NAME=localfile style=\"width: 100%\" value=\"";
		s += htmlEncode(localfile);
		s += "\">";
		s += "</td></tr>\n";
		s += "</table>\n";
        
		s += "</form>\n";
        
		return s;
        
	}

	/**
	 * Empty or null text is reported as a failure without touching the database. Text starting
	 * with select in any case runs as a query; anything else, including text with leading blanks,
	 * goes to executeUpdate.
	 */
	public void executeSQL(zabInfo zabinfo, String sql) {
		if (sql == null || sql.equals("")){
			zabinfo.print(zabConf.ZABDBquiet,"<p class=err>Execution Failed.<br>");
			return;
		}
		boolean result = true;
		Statement stmt =  null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
		String header;
		String cell;
		int number;
		int records = 0;
		if (sql.toLowerCase().startsWith("select")){
			try {
				stmt = zabinfo.con.createStatement();
				rs = stmt.executeQuery(sql);
				rsmd = rs.getMetaData();
				number = rsmd.getColumnCount();
				zabinfo.out.println("<center>" + zabConf.table);
				zabinfo.out.println("<tr>");
				for(int i = 0; i < number; i++){
					header = "" + rsmd.getColumnName(i+1);
					zabinfo.out.println(zabConf.thl);
					zabinfo.out.println(header);
					zabinfo.out.println("</td>");
				}
				zabinfo.out.println("</tr>");
				while (rs.next()){
					records++;
					// Rows are counted as they are read. With maxRecords at 100, rows 1 to 100 are
					// printed, and row 101 prints the too-many message and stops the loop. Because
					// records is then 101, the later summary prints nothing more.
					if (records <= maxRecords){
						zabinfo.out.println("<tr class=p>");
						for (int j = 0 ; j < number; j++){
							// Row classes alternate on the parity of the row count.
							if (records % 2 == 0){
								zabinfo.out.println(zabConf.tclx);
							}
							else{
								zabinfo.out.println(zabConf.tcl);
							}
							cell = htmlEncode("" + rs.getObject(j+1));
							zabinfo.out.println(cell);
							zabinfo.out.println("</td>");
						}
						zabinfo.out.println("</tr>");
					}else{
						zabinfo.out.println("</table></center><p class=err>Too many rows. <span class=info>Only " +  maxRecords + " rows fetched and the rest ignored. To see more records use the <font color=red>Change Maximum Records</font> option.</span><br>");
						break;
					}
				}
				if (records == 0) {
					zabinfo.out.println("</table></center><p class=info>No <span class=info>rows found.</span><br>");
				} else {
					if (records == 1) {
						zabinfo.out.println("</table></center><p class=info>One <span class=info>row found.</span><br>");
					} else if (records <= maxRecords) {
						zabinfo.out.println("</table></center><p class=info>" + records + " <span class=info>rows found.</span><br>");
					}
				}
				stmt.close();
			} catch (SQLException esql){
				result = false;
				zabinfo.out.println("<p class=info>The Statement:<br>" + sql + "<br>" +
						"The Error Message:<br>" + esql.getMessage() + "<br>");
			} finally{
				try{
					if (stmt != null) stmt.close();
				} catch (SQLException esql){
					zabinfo.out.println("<p class=info>The Statement:<br>" + sql + "<br>" +
							"The Error Message:<br>" + esql.getMessage() + "<br>");
				}
			}
		} else {
			try{
				stmt = zabinfo.con.createStatement();
				records = stmt.executeUpdate(sql);
				if (records == 0) {
					zabinfo.out.println("<p class=info>No <span class=info>rows affected.</span><br>");
				} else {
					if (records == 1) {
						zabinfo.out.println("<p class=info>One <span class=info>row affected.</span><br>");
					} else {
						zabinfo.out.println("<p class=info>" + records + " <span class=info>rows affected.</span><br>");
					}
				}
			} catch (SQLException esql) {
				result = false;
				zabinfo.out.println("<p class=info>The Statement:<br>" + sql + "<br>" +
						"The Error Message:<br>" + esql.getMessage() + "<br>");
			} finally {
				try{
					if (stmt != null) stmt.close();
				} catch (SQLException esql) {
					zabinfo.out.println("<p class=info>The Statement:<br>" + sql + "<br>" +
							"The Error Message:<br>" + esql.getMessage() + "<br>");
				}
			}
		}
		// result is cleared only by an SQLException from the statement itself, not by one from the
		// close in finally.
		if (!result){
			zabinfo.out.println("<p class=err>Execution Failed.<br>");
		}
	}
	
	/**
	 * The script arrays are written from options, prompts and filepath by position. prompts is
	 * walked with options.length, so the two arrays must stay the same length. dbaChangeScreen
	 * uses the select index to toggle the local file input and the parameters box. The prompt
	 * label is updated only where document.all exists.
	 */
	public String getScripts(){
		String s = "";
		int i;
		s += "<script language=\"JavaScript1.2\">\n";
		s += "var dbaOptions = new Array;\n";
		for (i = 0; i < options.length; i++) {
			s += "dbaOptions[" + i + "]=\"" + options[i] + "\";\n";
		}
		s += "var dbaPrompts = new Array;\n";
		for (i = 0; i < options.length; i++) {
			s += "dbaPrompts[" + i + "]=\"" + prompts[i] + "\";\n";
		}
		s += "var dbaFilePath = new Array;\n";
		for (i = 0; i < filepath.length; i++) {
			s += "dbaFilePath[" + i + "]=" + filepath[i] + ";\n";
		}
		s += "var dbaNoParams = \"" + NOparams + "\";\n";
		s += "function dbaChangeScreen(b){\n";
		s += "\tvar i = b.selectedIndex; \n";
		s += "\tif (i >= 0){\n";
		s += "\t\tif (dbaFilePath[i] == false){\n";
		s += "\t\t\t document.init.localfile.disabled = true;\n";
		s += "\t\t}else{\n";
		s += "\t\t\t document.init.localfile.disabled = false;\n";
		s += "\t\t\t if (i==10) document.init.enctype = \"multipart/form-data\";\n";
		s += "\t\t}\n";
		s += "\t\tif (document.all){\n";
		s += "\t\t\tdocument.all.prompt.innerText = dbaPrompts[i];\n";
		s += "\t\t  if (dbaPrompts[i] == \"\"){\n";
		s += "\t\t\t  document.init.parameters.disabled = true;\n";
		s += "\t\t\t  document.init.parameters.value = dbaNoParams;\n";
		s += "\t\t  }else{\n";
		s += "\t\t\t  document.init.parameters.disabled = false;\n";
		s += "\t\t\t  document.init.parameters.value = \"\";\n";
		s += "\t\t\t  document.init.parameters.focus();\n";
		s += "\t\t  }\n";
		s += "\t\t}else{\n";
		s += "\t\t  if (dbaPrompts[i] == \"\"){\n";
		s += "\t\t\t  document.init.parameters.disabled = true;\n";
		s += "\t\t\t  document.init.parameters.value = dbaNoParams;\n";
		s += "\t\t  }else{\n";
		s += "\t\t\t  document.init.parameters.disabled = false;\n";
		s += "\t\t\t  document.init.parameters.value = dbaPrompts[i];\n";
		s += "\t\t\t  document.init.parameters.focus();\n";
		s += "\t\t  }\n";
		s += "\t\t}\n";
		s += "\t}\n";
		s += "}\n";
		s += "function submitIt(f){\n";
		s += "\t\t\t if (f.option.value == dbaOptions[10]) this.enctype = \"multipart/form-data\";\n";
		s += "}\n";
		s += "</script>\n";
		return s;
	}
	/**
	 * The returned markup opens html and body and leaves them open; endIt writes the closing tags.
	 * The scripts are appended here so dbaChangeScreen and submitIt exist before the form from
	 * initScreen refers to them.
	 */
	String getHeader(){
		String s = "";
		s += "<html>\n";
		s += "<head><title>ZAB DataBase Administration</title>\n";
		s += "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=iso-8859-1\">\n";
		s += "<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\n";
		s += "<META HTTP-EQUIV=\"expires\" CONTENT=\"0\">\n";
		s += "<LINK REL=\"STYLESHEET\" TYPE=\"text/css\" HREF=\"logIn.css\" TITLE=\"ELREZO\">\n";
		s += "<SCRIPT LANGUAGE=\"JavaScript1.2\" SRC=\"overlib.js\"></SCRIPT>\n";
		String product = "&nbsp;&nbsp;&nbsp;<span class=p2>ZAB ERP </span>";
		String softname = "<span class=p2>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
		softname += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;DataBase Administration</span>";
		s += "</head>";
		s += "<body  class=bgcolor leftmargin=0 rightmargin=0 link=#333399 topmargin=0 marginwidth=\"0\" marginheight=\"0\">";
		s += "<div id=\"overDiv\"";
		s += " style=\"POSITION: absolute; VISIBILITY: hidden; Z-INDEX: 1000\"></div>";
		s += "<div id=topstrip></div>";		
		s += "<div id=nav>";
		s += product + "&nbsp;&nbsp;&nbsp;" + softname;
		s += "</div>";
		s += "<div id=botstrip><span style=\"position:relative;left:160\"></span></div>";		
		s += getScripts();
		return s;
	}
}
