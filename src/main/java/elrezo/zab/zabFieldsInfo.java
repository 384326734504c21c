/*
 * Keeps column descriptions as zabFields objects in a Hashtable keyed by field name. They come
 * either from a ".column" text file, whose first line names the attributes and each later line
 * describes one field, or from every row of the zfields table. exists and getField look fields up
 * by name, and size reports how many entries the last load added. Both loaders write into the same
 * table without clearing it.
 */
package elrezo.zab;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

public class zabFieldsInfo
	implements Serializable
{
	/**
	 * A repeated field name replaces the earlier entry while size is still incremented.
	 */
	private Hashtable h;
	private int size = 0;
	private int currentLine = 0;
	public static final String EXTfields = ".column";
	String [] cols = null;
	String [] values = null;

	public zabFieldsInfo()
	{
		h = new Hashtable();
	}

	/**
	 * ParseFile gets a null zabInfo here; since parse returns only empty strings, a non-empty
	 * result comes only from a missing file.
	 */
	public String load(String fileName)
	{
		String ret = "";
		String fn = fileName + EXTfields;
		ParseFile res = new ParseFile(fn, null);
		if (!res.startRead())
		{
			return "File " + fn + "Not Found";
		}
		currentLine = 0;
		String s = "";
		try
		{
			while ((s = res.readNext()) != null)
			{
				ret = ret + parse(s);
				currentLine++;
			}
		}
		finally
		{
			res.close();
		}
		return ret;
	}

	public String parse(String s)
	{
		String ret = "";
		// size restarts at each column-name line, although entries already in h remain.
		if (currentLine == 0)
			size = 0;
		// first line holds the column names, the following ones one field each
		switch (currentLine)
		{
			case 0:
				cols = zabTools.parse(s, "|");
			break;
			default:
				zabFields f = new zabFields();
				values = zabTools.parse(s, "|");
				for (int i=0; i<values.length; i++)
				{
					// Attributes are matched by prefix in this order, so "caption" hits "cap",
					// "length" hits "l", "scale" hits "sc" and "storage" hits "st"; unmatched
					// column names are ignored and values are paired with cols by position.
					if (cols[i].startsWith("a"))
						f.attrib = values[i];
					else if (cols[i].startsWith("cal"))
						f.calc = values[i];
					else if (cols[i].startsWith("cap"))
						f.caption = values[i];
					else if (cols[i].startsWith("def"))
						f.defaultValue = values[i];
					else if (cols[i].startsWith("dis"))
						f.display = values[i];
					else if (cols[i].startsWith("det"))
						f.details = values[i];
					else if (cols[i].startsWith("doc"))
						f.doc = values[i];
					else if (cols[i].startsWith("fon"))
						f.font = values[i];
					else if (cols[i].startsWith("for"))
						f.format = values[i];
					else if (cols[i].startsWith("hei"))
						f.height = zabTools.getInt(values[i]);
					else if (cols[i].startsWith("hel"))
						f.help = values[i];
					else if (cols[i].startsWith("l"))
						f.length = zabTools.getInt(values[i]);
					else if (cols[i].startsWith("n"))
						f.name = values[i];
					else if (cols[i].startsWith("p"))
						f.pick = values[i];
					else if (cols[i].startsWith("sc"))
						f.scale = zabTools.getInt(values[i]);
					else if (cols[i].startsWith("st"))
						f.storage = values[i];
					else if (cols[i].startsWith("v"))
						f.valid = values[i];
					else if (cols[i].startsWith("w"))
						f.width = zabTools.getInt(values[i]);
					else if (cols[i].startsWith("css"))
						f.width = zabTools.getInt(values[i]);
				}
				h.put(f.name, f);
				size++;
			break;
		}
		return ret;
	}

	/**
	 * Each zfields row becomes one zabFields from its z-prefixed columns; errors go to stderr and
	 * into the returned text, and the finally block closes the statement.
	 */
	public String load(Connection con)
	{
		String ret = "";
		size = 0;
		String sql = "select * from zfields";
		ResultSet rs = null;
		Statement stmt = null;
		try
		{
			stmt = con.createStatement(); 
			rs = stmt.executeQuery(sql);
			while (rs.next())
			{
				zabFields f = new zabFields();
				f.name =			rs.getString("zname");
				f.caption =			rs.getString("zcaption");
				f.storage =			rs.getString("zstorage");
				f.length =			rs.getInt("zlength");
				f.scale =			rs.getInt("zscale");
				f.display =			rs.getString("zdisplay");
				f.height =			rs.getInt("zheight");
				f.width =			rs.getInt("zwidth");
				f.format =			rs.getString("zformat");
				f.defaultValue =	rs.getString("zdefault");
				f.help =			rs.getString("zhelp");
				f.doc =				rs.getString("zdoc");
				f.details =			rs.getString("zdetails");
				f.valid =			rs.getString("zvalid");
				f.attrib =			rs.getString("zattrib");
				f.font =			rs.getString("zfont");
				f.calc =			rs.getString("zcalc");
				f.pick =			rs.getString("zpick");
				h.put(f.name, f);
				size++;
			}
		}
		catch (SQLException esql)
		{
			System.err.println(esql.getMessage());
			ret += "sqlerror" + esql.getMessage();
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
			ret += "error" + e.getMessage();
		}
		finally 
		{
			try 
			{
				if (stmt != null)
					stmt.close();
			}
			catch (SQLException e)
			{
			}
		}
		return ret;
	}

	public int size()
	{
		return size;
	}

	public boolean exists(String fName)
	{
		// True exactly when getField would return a non-null entry.
		zabFields f = (zabFields) h.get(fName);
		if (f == null)
			return false;
		else
			return true;
	}

	public zabFields getField(String fName)
	{
		zabFields f = null;
		f = (zabFields) h.get(fName);
		return f;
	}
}
