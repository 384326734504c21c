/*
 * Reads and changes the business settings of the business whose id is stored in the session on
 * zabinfo. getBusiness copies one zbusiness row into a Hashtable. updateBusiness writes request
 * values back to that row and stamps the change time and the editor's email. updateModules and
 * updateModels compare the configured modules or models with their xlocals rows and with the
 * ticked request fields, then activate, deactivate or insert rows. updateModels also loads or
 * unloads model data through loadParams, and SQL errors are passed to zabDisplay.handleError
 * rather than thrown.
 */
package elrezo.zab;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

public class zabStaticScreen implements Serializable {
	
	public static Hashtable getBusiness(zabInfo zabinfo)
	{
		
		Hashtable h = new Hashtable();
		String id = (String) zabinfo.ses.getAttribute("id");
		// org and email are read only to build the not-found message.
		String org = (String) zabinfo.ses.getAttribute("org");
		String email = (String) zabinfo.ses.getAttribute("email");
		String sql = "Select * from zbusiness where zid = ? ";	
		String s = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
		  stmt = zabinfo.con.prepareStatement(sql);
		  stmt.setString(1, id);
		  rs = stmt.executeQuery();
		  // Only the first row for this zid is read; with no row, or on an SQLException, the
		  // caller gets an empty Hashtable.
		  if (rs.next())
		  {
		  	s = rs.getString("zorg");
		  	// Null columns become "" so callers can use every value without a null check; the keys
		  	// drop the column prefix, so zorg is stored as org and xadd1 as add1.
		  	if (s == null) s = "";
			h.put("org",s);
		  	s = rs.getString("xadd1");
		  	if (s == null) s = "";
			h.put("add1",s);
		  	s = rs.getString("xadd2");
		  	if (s == null) s = "";
			h.put("add2",s);
		  	s = rs.getString("xcity");
		  	if (s == null) s = "";
			h.put("city",s);
		  	s = rs.getString("xstate");
		  	if (s == null) s = "";
			h.put("state",s);
		  	s = rs.getString("xzip");
		  	if (s == null) s = "";
			h.put("zip",s);
		  	s = rs.getString("xcountry");
		  	if (s == null) s = "";
			h.put("country",s);
		  	s = rs.getString("xphone");
		  	if (s == null) s = "";
			h.put("phone",s);
		  	s = rs.getString("xfax");
		  	if (s == null) s = "";
			h.put("fax",s);
		  	s = rs.getString("xcontact");
		  	if (s == null) s = "";
			h.put("contact",s);
		  	s = rs.getString("xemail");
		  	if (s == null) s = "";
			h.put("email",s);
		  	s = rs.getString("xurl");
		  	if (s == null) s = "";
			h.put("url",s);
		  	s = rs.getString("xtimage");
		  	if (s == null) s = "";
			h.put("timage",s);
		  	s = rs.getString("xbimage");
		  	if (s == null) s = "";
			h.put("bimage",s);
		  	s = rs.getString("xcustom");
		  	if (s == null) s = "";
			h.put("custom",s);
		  } else
		  {
		  	zabDisplay.handleError(zabinfo,
				"<P>Business Id for " + org + " created by " + email + " not found");
		  }
		} catch (SQLException esql)
		{
			zabDisplay.handleError(zabinfo,
				sql + "<P>" + esql.getMessage());
		} finally
		{
			try
			{
				if (stmt != null)
				stmt.close();
			} catch (SQLException esql) { s = "<P>" + sql + "<P>" + esql.getMessage() + "<br>";}
		}
		return h;
	}


	/**
	 * Builds one parameterised UPDATE from the column list, so columns "xadd1,xcity" give "Update
	 * zbusiness set xadd1 = ?, xcity = ?, zutime = ?, zemail = ? where zid = ? ", which has
	 * col.length + 3 placeholders.
	 */
	public static void updateBusiness(zabInfo zabinfo)
	{
		String id = (String) zabinfo.ses.getAttribute("id");
		String sql = "Update zbusiness" + " set ";
		String fields = columns("business");
		String[] col = zabTools.parse(fields,",");
		// Values are parsed from the request using the same column list, so val[i] belongs to
		// col[i]; val must have at least col.length entries.
		String[] val = zabTools.req2ValuesParsed(zabinfo.req,columns("business"));
		
		for(int i = 0; i < col.length; i++)
		{
			sql = sql + col[i] + " = ?, ";
		}
		// zutime and zemail always follow the request columns, so the ", " after the last request
		// column is still valid SQL.
		sql += "zutime = ?, ";
		sql += "zemail = ? ";
		sql += "where zid = ? ";
		String org = zabinfo.req.getParameter("org");
		String email = (String) zabinfo.ses.getAttribute("email");
		PreparedStatement stmt = null ;
		try
		{
			stmt = zabinfo.con.prepareStatement(sql);
			// JDBC placeholders count from 1, and the setString calls must follow the placeholder
			// order: request columns, then time, then email, then id.
			int k = 1;
			for(int i = 0; i < col.length; i++)
			{
				stmt.setString(k++, val[i]);
			}
			// The time is stored as the string form of a Timestamp, such as "2000-01-01
			// 12:00:00.0".
			stmt.setString(k++, new Timestamp(System.currentTimeMillis()).toString());
			stmt.setString(k++, email);
			stmt.setString(k, id);
			int n = stmt.executeUpdate();
			// n is the number of rows changed; 0 means no zbusiness row has this id.
			if ( n <= 0 )
			{
				zabDisplay.handleError(zabinfo, "Return Code = " + n);
			}
			stmt.close();
			// The session org is refreshed from the request so later screens show the new name; an
			// SQLException skips this step.
			zabinfo.ses.setAttribute("org",org);
		} catch (SQLException esql)
		{
			zabDisplay.handleError(zabinfo, sql + "<P>" + esql.getMessage());
		}
		finally
		{
			try
			{
				if (stmt != null) stmt.close();
			} catch (SQLException esql)
			{
				zabDisplay.handleError(zabinfo, sql + "<P>" + esql.getMessage());
			}
		}
	}

	// Update xlocals table with business modules data
	@SuppressWarnings("unchecked")
	public static String updateModules(zabInfo zabinfo)
	{
		String id = (String) zabinfo.ses.getAttribute("id");
		Enumeration p;
		String[] sa = null;
		// The arrays below are parallel and hold one slot per configured module, indexed by i.
		int num = zabConf.modules.length;

		String[] aName = new String[num]; 
		String[] aCaption = new String[num]; 
		String[] aLong = new String[num];
		String[] aTrns = new String[num];
		String[] aCodes = new String[num];
		String[] aProps = new String[num];
		boolean[] aTicked = new boolean[num];
		boolean[] aExists = new boolean[num];
				
		for(int i = 0; i < num; i++)
		{
			// The first two values are keys that zabinfo.get turns into the caption and long text;
			// the next three are kept as they are for the xtrns, xcodes and xprops columns.
			sa = zabConf.getParam(zabConf.resourcePath + zabConf.modules[i] + ".module","mo,ca,de,tr,co,pr", " ");		
			aName[i] = zabConf.modules[i];
			aCaption[i] = ((String) zabinfo.get(sa[0]));
			aLong[i] = ((String)zabinfo.get(sa[1]));
			aTrns[i] = sa[2];
			aCodes[i] = sa[3];
			aProps[i] = sa[4];
			aTicked[i] = false;
			aExists[i] = false;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Existing rows are matched to modules by caption, case-insensitively, and each row marks
		// only the first module with that caption.
		String sql = "select xcaption from xlocals where zid = ? and xtypelocal = 'Module' ";
		String caption = "";
		try
		{
			stmt = zabinfo.con.prepareStatement(sql);
			stmt.setString(1, id);
			rs = stmt.executeQuery();
			while (rs.next())
			{
			   caption = rs.getString("xcaption");
			   for(int i = 0; i < num; i++)
			   {
				if(caption.equalsIgnoreCase(aCaption[i]))
				{
					aExists[i] = true;
					break;
				}
			   }
			}
		} catch (SQLException esql) { }
		finally
		{
			try
			{
			    if (stmt != null) stmt.close();
	   		} catch (SQLException esql) { }
		}    
	  
		// Request parameter names act as checkboxes: a name equal to a module caption ticks that
		// module, while command, screen and select are form controls and are skipped.
		p = zabinfo.req.getParameterNames();
		while (p.hasMoreElements())
		{
			caption = (String) p.nextElement();
			if (caption.equalsIgnoreCase("command") || caption.equalsIgnoreCase("screen") || caption.equalsIgnoreCase("select"))
				continue;
			for(int i = 0; i < num; i++)
			{
				if(caption.equalsIgnoreCase(aCaption[i]))
				{
					aTicked[i] = true;
					break;
				}
			}
		}
		String iprefix = "Insert into xlocals (zid, xtypelocal, zactive, xname,xcaption,xlong,xtrns,xcodes,xprops) values (";
		iprefix += "?,'Module','1','";
		String uprefix = "Update xlocals set zactive = ";

		sql = "";
		// A module with a row gets zactive '1' if ticked and ' ' if not; a ticked module without a
		// row is inserted as active; an unticked module without a row is left alone.
		for(int i = 0; i < num; i++)
		{
			if(aExists[i])
			{
				sql = uprefix;
				if(aTicked[i])
					sql += "'1' ";
				else
					sql += "' ' ";
				// Only zid is bound here; the module name is part of the SQL text, and the update
				// keys on xname, not on the caption used for matching.
				sql += "where zid = ? and xtypelocal = 'Module' and xname = '" + aName[i] + "' ";
				try
				{
					stmt = zabinfo.con.prepareStatement(sql);
					stmt.setString(1, id);
					int k = stmt.executeUpdate();
					if (k <= 0)
						zabDisplay.handleError(zabinfo, "<P>Cannot write xlocals<br>return code " + i);
		    			stmt.close();
				} catch (SQLException esql)
				{
					zabDisplay.handleError(zabinfo, "<P>" + sql + "<br>" + esql.getMessage());
				}
				finally
				{
			    		try
			    		{
						if (stmt != null) stmt.close();
			   		} catch (SQLException esql) { }
				}    
			}
			else if(aTicked[i])
			{
				try
				{
					// Only zid is bound; name, caption, long text and the three config values are
					// written as quoted literals after unQuote.
					sql = iprefix + aName[i] + "','" + zabTools.unQuote(aCaption[i]) + "','" + zabTools.unQuote(aLong[i]) 
				    		+ "','" + zabTools.unQuote(aTrns[i]) + "','" + zabTools.unQuote(aCodes[i])
				    		+ "','" + zabTools.unQuote(aProps[i]) + "')";
					stmt = zabinfo.con.prepareStatement(sql);
					stmt.setString(1, id);
					int k = stmt.executeUpdate();
					if (k <= 0)
						zabDisplay.handleError(zabinfo, "<P>Cannot write xlocals<br>return code " + i);
		    			stmt.close();
				} catch (SQLException esql)
				{
					zabDisplay.handleError(zabinfo, "<P>" + sql + "<br>" + esql.getMessage());
				}
				finally
				{
			    		try
			    		{
						if (stmt != null) stmt.close();
			   		} catch (SQLException esql) { }
				}    
		    	}
		}

		// Always returns ""; any problems have already been reported through handleError.
		return "";
	}

	// Update xlocals table with business models data
	public static String updateModels(zabInfo zabinfo)
	{
		String id = (String) zabinfo.ses.getAttribute("id");

		Enumeration p;
		String[] sa = null;

		int num = zabConf.models.length;
		String[] aName = new String[num]; 
		String[] aCaption = new String[num]; 
		String[] aLong = new String[num];
		boolean[] aTicked = new boolean[num];
		boolean[] aExists = new boolean[num];
		for(int i = 0; i < num; i++)
		{
			// Same lookup as for modules, but from the model's .param file with the extra "data"
			// argument, and only the caption and long text are kept.
			sa = zabConf.getParam(zabConf.resourcePath + zabConf.models[i] + ".param","mo,ca,de", " ", "data");		
			aName[i] = zabConf.models[i];
			aCaption[i] = ((String) zabinfo.get(sa[0]));
			aLong[i] = ((String)zabinfo.get(sa[1]));
			aTicked[i] = false;
			aExists[i] = false;
		}
		Statement stmt = null;
		ResultSet rs = null;
		// Here the id is written into the SQL text instead of being bound, and a plain Statement
		// is used.
		String sql = "select xcaption from xlocals where zid = '" + id + "' and xtypelocal = 'Model' ";
		String caption = "";
		try
		{
			stmt = zabinfo.con.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next())
			{
			   caption = rs.getString("xcaption");
			   for(int i = 0; i < num; i++)
			   {
				if(caption.equalsIgnoreCase(aCaption[i]))
				{
					aExists[i] = true;
					break;
				}
			   }
			}
		} catch (SQLException esql) { }
		finally
		{
			try
			{
			    if (stmt != null) stmt.close();
	   		} catch (SQLException esql) { }
		}    
	  
		p = zabinfo.req.getParameterNames();
		while (p.hasMoreElements())
		{
			caption = (String) p.nextElement();
			if (caption.equalsIgnoreCase("command") || caption.equalsIgnoreCase("screen") || caption.equalsIgnoreCase("select"))
				continue;
			for(int i = 0; i < num; i++)
			{
				if(caption.equalsIgnoreCase(aCaption[i]))
				{
					aTicked[i] = true;
					break;
				}
			}
		}
		// command must be present; "Unload" unloads the data of every ticked model and returns
		// before any xlocals row is changed.
		String command = null;
		command = zabinfo.getParameter("command");
		if (command.equals("Unload"))
		{
		   for(int i = 0; i < aTicked.length; i++)
		   {
			if (aTicked[i])
			    loadParams(aName[i], zabinfo, true);
		   }
		   return "";
		}
		String iprefix = "Insert into xlocals (zid, xtypelocal, zactive, xname,xcaption,xlong) values (";
		iprefix += "'" + id + "','Model','1','";
		String uprefix = "Update xlocals set zactive = ";
		sql = "";

		// Same three cases as updateModules: rows that exist are switched on or off, and ticked
		// models without a row are inserted as active.
		for(int i = 0; i < num; i++)
		{
			if(aExists[i])
			{
				sql = uprefix;
				if(aTicked[i])
					sql += "'1' ";
				else
					sql += "' ' ";
				sql += "where zid = '" + id + "' and xtypelocal = 'Model' and xname = '" + aName[i] + "' ";
				try
				{
					stmt = zabinfo.con.createStatement();
					int k = stmt.executeUpdate(sql);
					if (k <= 0)
						zabDisplay.handleError(zabinfo, "<P>Cannot write xlocals<br>return code " + i);
		    			stmt.close();
				} catch (SQLException esql)
				{
					zabDisplay.handleError(zabinfo, "<P>" + sql + "<br>" + esql.getMessage());
				}
				finally
				{
			    		try
			    		{
						if (stmt != null) stmt.close();
			   		} catch (SQLException esql) { }
				}    
			}
			else if(aTicked[i])
			{
				try
				{
					stmt = zabinfo.con.createStatement();
					sql = iprefix + aName[i] + "','" + zabTools.unQuote(aCaption[i]) + "','" + zabTools.unQuote(aLong[i]) 
				    		+ "')";
					int k = stmt.executeUpdate(sql);
					if (k <= 0)
						zabDisplay.handleError(zabinfo, "<P>Cannot write xlocals<br>return code " + i);
		    			stmt.close();
				} catch (SQLException esql)
				{
					zabDisplay.handleError(zabinfo, "<P>" + sql + "<br>" + esql.getMessage());
				}
				finally
				{
			    		try
			    		{
						if (stmt != null) stmt.close();
			   		} catch (SQLException esql) { }
				}    
			}
		}

		// aExists still holds the state from before the inserts, so data is loaded only for models
		// inserted in this call; models that are only reactivated are not reloaded.
		for(int i = 0; i < aTicked.length; i++)
		{
		   if (aTicked[i] && !aExists[i])
			loadParams(aName[i], zabinfo, false);
		}
		return "";
	}

	// load or unload a model's data and print the result
	public static void loadParams(String params,  zabInfo zabinfo, boolean unload)
	{
			// The model name selects the data set, and unload chooses between unloadData and
			// loadData, both run against this connection and business id.
			String id = (String) zabinfo.ses.getAttribute("id");
			zabFetchParam m = new zabFetchParam(params, zabinfo);
			String s = "";
			
			if(unload)
				s += m.unloadData(zabinfo.con,id,zabinfo);
			else
				s += m.loadData(zabinfo.con,id,zabinfo);
				
			// The text returned by the load or unload is printed through zabinfo.out.
			zabinfo.out.println(s);
	}//-loadParams

}
