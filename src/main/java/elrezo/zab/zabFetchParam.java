/*
 * Loads a model description from the file name + ".param" and uses that file's data blocks to
 * insert rows into, or delete rows from, database tables. The constructor resolves an optional
 * "name<parent" form and then calls load, which reads header lines (caption, description) until a
 * data block starts. loadData and unloadData re-read the same file line by line through parseData
 * or parseDataUnload. Those methods share state between calls in currentMode, currentLine, fields,
 * sql1, con and zid, so lines must be fed in file order. unloadData also removes this model's
 * xlocals entry at the end.
 */
package elrezo.zab;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class zabFetchParam
implements Serializable
{
	public static final char   EQUAL       =    '=';
	public static final String NOresultSet =    "No ResultSet was produced";
	public static final String COMMA       =    ",";
	public static final String DOT         =    ".";
	public static final String TEXTend        =    "end";
	public static final String TEXTdata       =    "data";
	public static final String TEXTreferences =    "references";
	public static final int    ROWSdefault = 12;
	public static final int    LINESmax    = 500;
	public static final String EXTmodel = ".param";
	/**
	 * Stored in result when load, loadData or unloadData cannot open the model file.
	 */
	public final int  ERRORfileNotFound  = 10;
	public int    result      = 0;

	public String product      = "";
	public String name         = "Model";
	public String caption      = "Model Title";
	public String description  = "";

	public final int MODEmodel           = 0;
	public final int MODEdata            = 1;
	/**
	 * MODEmodel while reading header lines, MODEdata inside a data block; parse, parseData and
	 * parseDataUnload all branch on it.
	 */
	public int currentMode     = MODEmodel;
	/**
	 * Position inside the current data block: 0 is the column-name line, every later value is a
	 * row; reset to 0 on "end data".
	 */
	public int currentLine   = 0;
	public String currentTable    = "";
	public String[] fields  = null;
	public String[] values  = null;
	public String[] sa;
	public String sql    = "";
	public String sql1   = "";
	public String zid = "";
	public Connection con = null;

	public zabFetchParam()
	{
	}

	public zabFetchParam(String n, zabInfo z)
	{
		parseName(n, z);
		load(z);
	}

	/**
	 * Text after '=' is dropped, so "Sales=x" gives the name "Sales".
	 */
	public void parseName(String s1, zabInfo z)
	{
		int i0 = s1.indexOf(EQUAL);
		if (i0 > 0)
			name = s1.substring(0, i0).trim();
		else
			name = s1.trim();
		// "name<parent" inherits caption and description from the parent model
		Argument e = new Argument(name, '<');
		if (e.arg.length() > 0)
		{
			String tObject = e.command;
			// The parent is built with the full constructor, so it reads its own file and resolves
			// its own parent in turn.
			zabFetchParam f = new zabFetchParam(e.arg, z);
			inherit(f);
			// The name is reset to the part before '<' so that the load that follows reads this
			// model's file; caption or description lines there override the inherited values.
			name = tObject;
		}
	}

	public void inherit(zabFetchParam f)
	{
		caption = f.caption;
		description = f.description;
	}

	public boolean load(zabInfo z)
	{
		String fileName = name + EXTmodel;
		ParseFile res = new ParseFile(fileName, z);
		if (!res.startRead())
		{
			result = ERRORfileNotFound;
			return false;
		}
		String s;
		// Reading stops at the first line parse rejects, which is the line after the one that
		// opened a data block.
		while ((s = res.readNext()) != null)
			if (parse(s) == false)
				break;
		res.close();
		return true;
	}

	/**
	 * Returns false only when already in MODEdata, so the "da" line itself is accepted and ends
	 * header reading on the next call; currentMode is left at MODEdata afterwards.
	 */
	public boolean parse(String s)
	{
		Argument e = new Argument(s);
		switch (currentMode)
		{
			case MODEmodel:
				switch (e.c0)
				{
					case 'c':
						caption = e.arg;
					break;
					case 'd':
						switch (e.c1)
						{
							case 'e':
								description = e.arg;
							break;
							case 'a':
								currentMode = MODEdata;
							break;
						}
					break;
				}
			break;
			case MODEdata:
				return false;
		}
		return true;
	}
	
	public String loadData(Connection con1, String zid1, zabInfo z)
	{
		// Kept in fields because parseData reads the connection and zid once per line.
		con = con1;
		zid = zid1;
		String fileName = name + EXTmodel;
		String ret = "";
		ParseFile res = new ParseFile(fileName, z);
		if (!res.startRead())
		{
			result = ERRORfileNotFound;
			return "Model "+name+" Not Found";
		}
		
		currentLine = 0;
		// Needed because the constructor's load can leave currentMode at MODEdata; without the
		// reset the first file line would be taken as column names.
		currentMode = MODEmodel;
		String s = "";
		while ((s = res.readNext()) != null)
		{
			s = parseData(s);
			if (!s.equals(""))
				ret = ret + "<p>" + s;
		}
		res.close();
		return ret;
	}

	public String unloadData(Connection con1, String zid1, zabInfo z)
	{
		con = con1;
		zid = zid1;
		String fileName = name + EXTmodel;
		String ret = "";
		ParseFile res = new ParseFile(fileName, z);
		if (!res.startRead())
		{
			result = ERRORfileNotFound;
			return "Model "+name+" Not Found";
		}
		
		currentLine = 0;
		currentMode = MODEmodel;
		String s = "";
		while ((s = res.readNext()) != null)
		{
			s = parseDataUnload(s);
			if (!s.equals(""))
				ret = ret + "<p>" + s;
		}
		res.close();
		// Runs after all row deletes; on an exception ret is replaced by the message plus the last
		// row SQL, discarding earlier collected text.
		try{
			s = "Delete from xlocals where zid = ? and xtypelocal = 'Model' and xname = ?";
			PreparedStatement stmt = con.prepareStatement(s);
			stmt.setString(1, zid);
			stmt.setString(2, name);
			stmt.executeUpdate();
			stmt.close();
		}catch (SQLException esql)
		{
			ret = "Error: "+esql.getMessage() + "<p>" + sql;
		}
		catch (Exception e)
		{
			ret = "Error: "+e.getMessage() + "<p>" + sql;
		}
		return ret;
	}

	/**
	 * Example: block "da T" with column line "a|b" gives sql1 "Insert into T (zid,ztime,a,b)
	 * values (?, '<timestamp>'"; row "1|2" then appends ",? ,? )". A row with fewer values than
	 * columns is padded with '' literals, so "1" yields ",? ,'' )". The timestamp is fixed when
	 * the column line is read, so every row of a block shares one ztime.
	 */
	public String parseData(String s)
	{
		Argument e = new Argument(s);
		switch (currentMode)
		{
			case MODEmodel:
				switch (e.c0)
				{
					case 'd':
						switch (e.c1)
						{
							case 'a':
								currentMode = MODEdata;
								currentTable = e.arg;
							break;
						}
					break;
				}
			break;
			case MODEdata:
				if (e.command.equalsIgnoreCase(TEXTend) &&
					e.arg.equalsIgnoreCase(TEXTdata))
				{
					currentMode = MODEmodel;
					currentLine = 0;
					break;
				}
				// first data line holds the column names, the following ones the rows
				switch (currentLine)
				{
					case 0:
						fields = zabTools.parse(s, "|");
						sql1 = "Insert into "+currentTable+" (zid,ztime";
						for (int i = 0; i < fields.length; i++)
							sql1 = sql1 +	 COMMA + fields[i];
						sql1 = sql1 + ") values (?, ";
						sql1 = sql1 + "'"+(new Timestamp(System.currentTimeMillis()))+"'";
					break;
					default:
						values = zabTools.parse(s, "|");
						sql = sql1;
						for (int i = 0; i < values.length; i++)
							sql = sql + COMMA + "? ";
						for (int i = 0; i < fields.length-values.length; i++)
							sql = sql + COMMA + "'' ";
						sql = sql + ")";
							
						// Parameter 1 is zid and values bind from 2 in order after unQuote; a
						// failure returns early, skipping currentLine++, which still leaves later
						// rows on the default branch.
						try	{
							PreparedStatement stmt = con.prepareStatement(sql);
							stmt.setString(1, zid);
							for (int i = 0; i < values.length; i++)
								stmt.setString(i + 2, zabTools.unQuote(values[i]));
							stmt.executeUpdate();
							stmt.close();
						}catch (SQLException esql)
						{
							return "";
						}
						catch (Exception esql)
						{
							return "";
						}
					break;
				}
				currentLine++;
			break;
		}
		return "";
	}

	/**
	 * Mirrors parseData but builds "Delete from T where zid = ? and a = ? and b = ? ", with one
	 * condition per value present in the row, matched to columns by position.
	 */
	public String parseDataUnload(String s)
	{
		Argument e = new Argument(s);
		switch (currentMode)
		{
			case MODEmodel:
				switch (e.c0)
				{
					case 'd':
						switch (e.c1)
						{
							case 'a':
								currentMode = MODEdata;
								currentTable = e.arg;
							break;
						}
					break;
				}
			break;
			case MODEdata:
				if (e.command.equalsIgnoreCase(TEXTend) &&
					e.arg.equalsIgnoreCase(TEXTdata))
				{
					currentMode = MODEmodel;
					currentLine = 0;
					break;
				}
				switch (currentLine)
				{
					case 0:
						fields = zabTools.parse(s, "|");
						sql1 = "Delete from "+currentTable+" where ";						
					break;
					default:
						values = zabTools.parse(s, "|");
						sql = sql1;
						sql = sql + "zid = ? ";
						for (int i = 0; i < values.length; i++)
						{
							sql = sql + "and "+fields[i]+" = ? ";
						}
							
						try	{
							PreparedStatement stmt = con.prepareStatement(sql);
							stmt.setString(1, zid);
							for (int i = 0; i < values.length; i++)
								stmt.setString(i + 2, zabTools.unQuote(values[i]));
							stmt.executeUpdate();
							stmt.close();
						}catch (SQLException esql)
						{
							// The error text goes back to unloadData, which collects it as a
							// paragraph.
							return "Error: "+esql.getMessage() + "<p>" + sql;
						}
						catch (Exception ex)
						{
							return "Error: "+ex.getMessage() + "<p>" + sql;
						}
					break;
				}
				currentLine++;
			break;
		}
		return "";
	}
}
