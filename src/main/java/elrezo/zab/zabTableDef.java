/*
 * Reads a table definition from a "<name>.def" file and turns it into SQL for one of three
 * database flavours chosen by zabConf flags, then runs create, upgrade, drop and per-business
 * export and import over the JDBC connection in zabInfo. load feeds each line to parse, a small
 * state machine that fills the column list, keys, checks, foreign keys and per-field extension
 * blocks. getSql and getSqlAlt build create-table and alter-table text from those values, and
 * Create, Upgrade and Remove run it. getSql also sets storeField and sqlMore as side effects, so
 * Create, Remove and LoadBusiness each call it before reading them. SaveBusiness writes, and
 * LoadBusiness reads, a text block: a "zabinfo <name>" line, a header row of column names, data
 * rows, and an "end zabinfo" line.
 */
package elrezo.zab;

import java.io.BufferedReader;
import java.io.DataOutput;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

 /**
  * Every method reads and writes the public fields below, so one instance carries both the parsed
  * definition and the parser's working state from call to call.
  */
 public class zabTableDef implements Serializable {
    /**
     * SaveBusiness writes this after every column name and value, the last one included, and
     * LoadBusiness splits each row on the same string.
     */
    public static final String SEPARATORfield = "\t|";
    public static final String SEPARATORend   = "¶";
    /**
     * Ends every line SaveBusiness writes; readLine in LoadBusiness strips the CRLF but leaves the
     * pilcrow on the line.
     */
    public static final String SEPARATORrecord = "¶\r\n";
    /**
     * Set only by the three-argument constructor; it stays null otherwise.
     */
    public zabFieldsInfo ft = null;
	
	/**
	 * parseName keeps only the text before the first '=' as the table name.
	 */
	public final static  char EQUAL = '=' ;
	public final static  char FBRAC = '(' ;
	public final static  char QUOTE = '\'';
	public final static String NOresultSet  = "No ResultSet was produced";
	public final static String COMMA        = ",";
	public final static String DOT          = ".";
	/**
	 * A line whose command word equals this, ignoring case, closes a foreign, check or find block
	 * in parse.
	 */
	public final static String TEXTend      = "end";
	/**
	 * getSql looks for this word, in any case, inside each foreign-key line to split the local
	 * columns from the referenced table.
	 */
	public final static String TEXTreferences = "references";
	public final static int    ROWSdefault      = 12;
	/**
	 * Capacity of the buffer for one find block: its opening line, body lines and closing end line
	 * must fit in 500 entries together.
	 */
	public final static int    LINESmax         = 500;
	/**
	 * load appends this to the table name to get the definition file, so a table named orders
	 * reads orders.def.
	 */
	public  final static String EXTtable         = ".def" ;
	/**
	 * Stored in result when ParseFile.startRead reports that the definition file cannot be read.
	 */
	public final int    ERRORfileNotFound      = 10;
	/**
	 * Holds either the load error code or the update count of the last statement run by Create,
	 * Remove, Upgrade, RemoveBusiness or LoadBusiness.
	 */
	public int			result  = 0;
	/**
	 * Set by a 'p' line whose third character is not 'i'; inherit does not copy it.
	 */
	public String       product = "";
	public String		name    = "Table";
	public String        caption = "Table Title";
	/**
	 * Comma-separated column list; getSql splits it to mark InterBase key columns NOT NULL and
	 * also writes it unchanged into the primary key clause.
	 */
	public String		primaryKey = "";
	/**
	 * Comma-separated list used like primaryKey: NOT NULL marking under InterBase, plus a unique
	 * clause whenever it is non-empty.
	 */
	public String		unique  = "";
	/**
	 * When non-empty, no SQL is generated: getSql returns this text as is, getSqlAlt returns null,
	 * and SaveBusiness and RemoveBusiness skip the table. If it contains "view" in any case,
	 * Create, Remove and Upgrade treat the object as a view.
	 */
	public String		sql     = "";
	/**
	 * Filled by getSql only when an auto field exists: three statements under InterBase, one under
	 * jdbcMSSQLold. Create runs them after the main statement, and Remove tests it for non-null.
	 */
	public String[]     sqlMore = null;
	public int			rows = 12;
	/**
	 * Set from the columns line; findField scans only this many entries of tableFields.
	 */
	public int			numberOfColumns = 0;
	/**
	 * Counts lines added since the foreign block last opened; getSql reads this many entries from
	 * the front of tableForeigns.
	 */
	public int			numberOfForeigns    = 0;
	public int			numberOfChecks  = 0;
	/**
	 * Parser states: MODEtable reads single-line properties, and each other mode collects lines
	 * until an end line.
	 */
	public final int	MODEtable       = 0;
	public final int	MODEforeign       =1;
	public final int	MODEcheck          =2;
	public final int	MODEfield          =3;
	public int			currentMode = MODEtable;
	/**
	 * Index of the last line stored in sa during a find block.
	 */
	public int			currentLine = 0;
	/**
	 * Raw comma-separated column entries; each is a name, optionally followed by a space and extra
	 * text that getSql copies after the generated type.
	 */
	public String 	columns = "";
	public String 	listColumns = "";
	/**
	 * Set by findField to the matching field, or null when no name matches.
	 */
	public zabFields currentField;
	public Vector  		tableForeigns = new Vector();
	public Vector  		tableChecks   = new Vector();
	public Vector     		tableFields   = new Vector();
	/**
	 * LoadBusiness also assigns the split fields of each data row to this field, so after a load
	 * it no longer holds a find block.
	 */
	public String[]		sa       ;

	/**
	 * Name of the auto field found by the last getSql or getSqlAlt, or empty; only getSql's
	 * generating branch resets it to empty.
	 */
	public String storeField = "";
	
	
	/**
	 * Leaves every property at its default and reads no file.
	 */
	public zabTableDef(){
	}
	
	/**
	 * The name is parsed first, which may load a parent definition; load then reads this table's
	 * own file over the inherited values.
	 */
	public zabTableDef(final String tableName, final zabInfo zabinfo) {
		parseName(tableName, zabinfo);
		load(zabinfo);
	}
	
	/**
	 * A name starting with '*' is kept whole, with no '=' or '<' handling, so it never inherits;
	 * load still reads a file named after it plus ".def".
	 */
	public zabTableDef(final String tableName, final zabFieldsInfo fieldsTable, final zabInfo zabinfo) {
		ft = fieldsTable;
		if (tableName.startsWith("*"))
			name = tableName;
		else
			parseName(tableName, zabinfo);
		load(zabinfo);
	}
	
	/**
	 * When Argument reports a parent, the parent is built with the two-argument constructor, which
	 * reads its own .def file before this object's lines are parsed.
	 */
	public void parseName(final String n, final zabInfo zabinfo) {
		// Only i > 0 counts, so a name that starts with '=' is kept whole; "orders = Orders list"
		// becomes "orders".
		int i = n.indexOf(zabTableDef.EQUAL);
		if (i > 0)
			name = n.substring(0, i).trim();
		else
			name = n.trim();
		
		// "name<parent" inherits the definition of the parent table
		Argument argument = new Argument(name, '<');
		if (argument.arg.length() > 0) {
			String temp = argument.command;
			zabTableDef tableObject = new zabTableDef(argument.arg, zabinfo);
			this.inherit(tableObject);
			// The name becomes the command part alone, dropping the parent reference.
			name = temp;
		}
	}

	/**
	 * Copies the parent's scalar properties; later lines in this object's own file overwrite them
	 * one by one, and a columns line replaces tableFields with a new vector.
	 */
	public void inherit(final zabTableDef f) {
		caption    = f.caption;
		primaryKey = f.primaryKey;
		unique     = f.unique;
		sql        = f.sql;
		rows       = f.rows;
		numberOfColumns  = f.numberOfColumns;
		numberOfForeigns = f.numberOfForeigns;
		numberOfChecks   = f.numberOfChecks;
		columns          = f.columns;
		listColumns      = f.listColumns;
		// The vectors are assigned, not copied, so this object and the parent share them, and
		// foreigns and checks added later land in the shared vectors. Product, name and sqlMore are not taken
		// over.
		tableForeigns    = f.tableForeigns;
		tableChecks      = f.tableChecks;
		tableFields      = f.tableFields;
	}
	
	// init the vectors and arrays 
	public boolean load(final zabInfo zabinfo) {
		// Returns false with result set to ERRORfileNotFound when the file cannot be read;
		// otherwise each line goes through parse in file order, because parse's mode depends on
		// earlier lines.
		String f = name + zabTableDef.EXTtable;
		ParseFile res = new ParseFile(f, zabinfo   );
	    String line;
	    if (! res.startRead()) {
			result = ERRORfileNotFound;
			return false;
	    }
	    while ((line = res.readNext()) != null)
	    	parse(line, zabinfo);
	    res.close();
	    return true;
	}
	
	
	/**
	 * In table mode the line is dispatched on Argument's c0, c1 and c2; in the block modes each
	 * line is collected until an end line. For example, a line with c0 'f' and c1 'o' switches to
	 * MODEforeign, the following lines are stored raw in tableForeigns, and "end" returns to
	 * MODEtable.
	 */
	public void parse(final String s, final zabInfo zabinfo) {
		Argument argument = new Argument(s);
		String[] saTemp;
		switch (currentMode) {
		case MODEtable :
			switch (argument.c0) {
				case 'c' :
					switch (argument.c1) {
						// Opens a check block; the counter restarts at zero but tableChecks keeps
						// any entries already in it.
						case 'h' :
							currentMode = MODEcheck;
							numberOfChecks = 0;
							break;
						case 'o' : // columns
							// Each entry's text up to its first space is the field name. Fields
							// are replaced together with the columns text, so a second columns
							// line or an inherited definition does not leave earlier ones behind.
							columns = argument.arg;
							tableFields = new Vector();
							saTemp = zabTools.parse(argument.arg,
									COMMA);
							// Splitting "id integer, name char" on commas gives numberOfColumns 2
							// and fields named id and name.
							numberOfColumns = saTemp.length;
							for (int i = 0; i < numberOfColumns; i++) {
								saTemp[i]=saTemp[i].trim();
								int j = saTemp[i].indexOf(" ");
								if (j>=0) saTemp[i] = saTemp[i].substring(0,j);
								tableFields.addElement(new zabFields(saTemp[i],  zabinfo));
							}
							break;
						// A 'c' line with any other second character sets the caption.
						default:
							caption = argument.arg;
							break;
					}
					break;
				case 'f' :
					switch (argument.c1) {
						// Opens a field-extension block; the opening line is kept at index 0
						// because its argument later names the field.
						case 'i' : // find
							currentMode = MODEfield;
							sa = new java.lang.String[LINESmax];
							currentLine=0;
							sa[currentLine] = s;
							break;
						case 'o' :
							currentMode = MODEforeign;
							numberOfForeigns = 0;
							break;
					}
					break;
				case 'l' : 
						listColumns = argument.arg;
					break;
				case 'p' :
						// When the third character is 'i', argument.arg is parsed again with
						// Argument and only that inner arg is kept as the key list; otherwise the
						// whole arg goes to product.
						switch (argument.c2) {
							case 'i' :
								Argument b = new Argument(argument.arg);
								primaryKey = b.arg;
								break;
							default:
								product    = argument.arg;
								break;
						}
						break;
				case 's':
					sql    = argument.arg;
					break;
				// Renames the table and may trigger inheritance through parseName, in which case
				// inherit overwrites properties already read above this line.
				case 't':
					parseName(argument.arg, zabinfo);
					break;
				case 'u':
					unique    = argument.arg;
					break;
				// Lines with an unknown first character are ignored, and so are 'f' lines whose
				// second character is neither 'i' nor 'o'.
				default:
						break;
			}
			break;
		case MODEforeign:
			// Only the command word is compared, so any line whose first word is "end" closes the
			// block.
			if (argument.command.equalsIgnoreCase(TEXTend))
				currentMode = MODEtable;
			else {
				numberOfForeigns++;
				// The whole raw line is stored, not just argument.arg; getSql later rewrites it
				// into a foreign key clause.
				tableForeigns.addElement(s);
			}
			break;
		case MODEcheck:
			if (argument.command.equalsIgnoreCase(TEXTend))
				currentMode = MODEtable;
			else {
				numberOfChecks++;
				tableChecks.addElement(s);
			}
			break;
		case MODEfield:
			// The end line is stored too: a find line, two body lines and end give currentLine 3
			// and a trimmed array of length 4.
			if (argument.command.equalsIgnoreCase(TEXTend)) {
				currentLine++;
				sa[currentLine] = s;

				// finished; ready to get rid of extra null lines
				currentMode = MODEtable;
				String[] newSa = new java.lang.String[currentLine + 1];
				for (int i = 0; i < newSa.length; i++) {
					newSa[i] = sa[i];
				}
				// The opening line's argument is the field name; a name not among the columns
				// leaves currentField null, and the block is dropped.
				Argument b = new Argument(newSa[0]);
				findField(b.arg);
				if (currentField != null) {
					currentField.fieldExtend(newSa);
				}
			} else {
				currentLine++;
				sa[currentLine] = s;
			}
			break;
		}
	}

	
	/**
	 *	Locate the field in the table header with the name
	 *           break out with it as a side-effect  
	 *           called only once per find-field clause
	 */
	public void findField(final String fieldName) {
		// currentField is reset to null after each mismatch, so after the loop it holds the match
		// that broke out of it, or null.
		for (int i = 0; i < numberOfColumns; i++) {
			currentField = (zabFields)(tableFields.elementAt(i));
			if (currentField.name.equalsIgnoreCase(fieldName))
				break;
			currentField = null;
		}
	}
	
	/**
	 * Returns the vector object itself, which an inheriting child may share.
	 */
	public Vector getTableFields() {
		return tableFields;
	}
	
	public String getCaption(){
		return caption;
	}
	
	/**
	 * Builds "create table name(" followed by one clause per column, then key, unique, foreign and
	 * check clauses, then ")". Each column clause ends in ", ", so the primary key clause closes
	 * the list. The flavour is chosen per column by zabConf flags: InterBase first, then
	 * PostgreSQL, else an MSSQL-style fallback.
	 */
	public String getSql() {
		// a table with its own sql property needs no generated statement
		if (sql.length() == 0) {
			
			storeField = "";	// if one is an autoincrement then we need to
								// store its name (it can be only one) and return
								// the sql for create the base ant trigger,
								// if one needed then drop code must also be generated
			
			String storeStart = "";
			String storeInc   = "";
			
			String[] pk = null;
			String[] uk = null;
			pk = zabTools.parse(primaryKey, ",");
			uk = zabTools.parse(unique, ",");	
			
			String sqlNew = "create table " + name + "(";
			// Columns are split again here instead of using tableFields; entry i is paired with
			// tableFields element i by position, which holds because both come from the same
			// columns text.
			String[] ss = zabTools.parse(columns, ",");
			for (int i = 0; i < ss.length; i++) {
				ss[i] = ss[i].trim();
				String suffix = "";
				String prefix = ss[i];
				// "qty default 0" splits into prefix "qty" and suffix " default 0", and the suffix
				// is appended after the generated type.
				int j = ss[i].indexOf(" ");
				if (j >= 0) {
					suffix = ss[i].substring(j, ss[i].length());
					prefix = ss[i].substring(0, j);
				}
				// A prefix containing "inherits" is cut before that word, and the suffix becomes
				// whatever follows the first ')' in the prefix.
				if (prefix.indexOf("inherits") >= 0) {
					suffix = prefix.substring(prefix.indexOf(")") + 1);
					prefix = prefix.substring(0, prefix.indexOf("inherits"));
				}
					
					zabFields f = null;
					f = (zabFields) tableFields.elementAt(i);
					// getType turns the field's storage into a numeric code; each flavour below
					// maps that code to its own type, and unknown codes fall to the VARCHAR or
					// character varying default.
					int dataType = zabConf.getType(f.storage);
					if (zabConf.jdbcInterBase) {
						String notNull = "";
						// InterBase only: a column named in the primary or unique key list,
						// compared ignoring case, gets NOT NULL.
						if (pk != null) {
							for (int ii = 0; ii < pk.length; ii++)
								if (pk[ii].equalsIgnoreCase(f.name))
									notNull = (" NOT NULL ");
						}
						if (uk != null) {
							for (int ii = 0; ii < uk.length; ii++)
								if (uk[ii].equalsIgnoreCase(f.name))
									notNull = (" NOT NULL ");
						}
	
						// put in just the generator, need create procedure and trigger  to fire it
						if ( f.attrib.indexOf("auto")>=0) {
							// The text is read four characters past "auto" plus one more, up to
							// any ';', as "start,increment": "auto 100,10;" gives start 100 and
							// increment 10, and empty parts default to 0 and 1.
							String attrib = f.attrib.substring(f.attrib.indexOf("auto")+5);
							if (attrib.indexOf(";")>=0 ) attrib = attrib.substring(0,attrib.indexOf(";"));
							storeField    = f.name;
							storeStart    = attrib.substring(0, attrib.indexOf(','));
							if (storeStart.equals("")) storeStart = "0";
							storeInc      = attrib.substring(attrib.indexOf(',')+1);
							if (storeInc.equals("")) storeInc   = "1";
						}
						
						switch(dataType) {
						case 0:
							sqlNew = sqlNew + prefix + " BLOB " + suffix
							+ ", ";
							break;
						case 1:
							sqlNew = sqlNew + prefix + " CHAR (" + f.length
									+ ")" + notNull + " " + suffix + ", ";
							break;
						case 2:
							sqlNew = sqlNew + prefix + " DATE " + notNull
									+ " " + suffix + ", ";
							break;
						case 3:
							// InterBase DECIMAL precision is capped at 18, and the cap is written
							// back into the zabFields object.
							if (f.length >= 18)
								f.length=18;
							sqlNew = sqlNew + prefix + " DECIMAL (" + f.length
									+ ", " + f.scale + ")" + notNull + " "
									+ suffix + ", ";
							break;
						case 6:
							sqlNew = sqlNew + prefix + " INTEGER" + notNull
									+ " " + suffix + ", ";
							break;
						case 5:
						case 4:
							sqlNew = sqlNew + prefix + " DOUBLE PRECISION"
									+ notNull + " " + suffix + ", ";
							break;
						case 7:
							sqlNew = sqlNew + prefix + " BLOB " + suffix
									+ ", ";
							break;
						case 8:
							sqlNew = sqlNew + prefix + " TIMESTAMP " + suffix
									+ ", ";
							break;
						case 12:
							sqlNew = sqlNew + prefix + " NVARCHAR (" + f.length
									+ ")" + notNull + " " + suffix + ", ";
							break;
						default:
							sqlNew = sqlNew + prefix + " VARCHAR (" + f.length
									+ ")" + notNull + " " + suffix + ", ";
						}
				
				} else if (zabConf.jdbcPostgreSQL) {
					// For an auto column the suffix is replaced entirely by the identity clause,
					// so any extra text from the columns entry is not emitted.
					if ( f.attrib.indexOf("auto")>=0) {
						String attrib = f.attrib.substring(f.attrib.indexOf("auto")+5);
						if (attrib.indexOf(";")>=0 ) attrib = attrib.substring(0,attrib.indexOf(";"));
						 // GENERATED ALWAYS AS IDENTITY (START WITH 1 INCREMENT BY 1) 
						storeField    = f.name;
						suffix        = " identity ("+attrib+") "+suffix;
						suffix        = "GENERATED ALWAYS AS IDENTITY\n";
						// An attribute of "1,1" adds "(START WITH 1 INCREMENT BY 1)".
						String[] identityval = zabTools.parse(attrib, ",");
						if (identityval != null)
							suffix += "(START WITH "+identityval[0].trim()+" INCREMENT BY "+identityval[1].trim()+")";
					}
					switch(dataType) {
					case 0:
						sqlNew = sqlNew + prefix + " BYTEA " + suffix + ", ";
					    break;
					case 7:
						sqlNew = sqlNew + prefix + " TEXT " + suffix + ", ";
					    break;
					case 1:
						sqlNew = sqlNew + prefix + " CHAR ("+f.length+") "+suffix + ", ";
						break;
					case 2:
						sqlNew = sqlNew + prefix + " DATE " + suffix + ", ";
						break;
					case 3:
						sqlNew = sqlNew + prefix + " numeric (" + f.length
						 + ", " + f.scale + ") " + suffix + ", ";
						break;
					case 6:
						sqlNew = sqlNew + prefix + " INTEGER "+suffix + ", ";
						break;
					case 5:
						sqlNew = sqlNew + prefix + " FLOAT " + suffix + ", ";
						break;
					case 4:
						sqlNew = sqlNew + prefix + " REAL " + suffix + ", ";
						break;
					case 12:
						sqlNew = sqlNew + prefix + " character varying ("+f.length+") " + suffix + ", ";
						break;
					case 11:
					case 10:
						sqlNew = sqlNew + prefix + " timestamp without time zone " + suffix + ", ";
						break;
					case 8:
						sqlNew = sqlNew + prefix + " time without time zone " + suffix + ", ";
						break;
					default:
						sqlNew = sqlNew + prefix + " character varying (" + f.length
						+ ") " + suffix + ", ";
					}
				} else {
					// The identity clause, for example " identity (1,1) ", is placed before any
					// suffix from the columns entry.
					if ( f.attrib.indexOf("auto")>=0) {
						String attrib = f.attrib.substring(f.attrib.indexOf("auto")+5);
						if (attrib.indexOf(";")>=0 ) attrib = attrib.substring(0,attrib.indexOf(";"));
						storeField    = f.name;
						suffix        = " identity ("+attrib+") "+suffix;
					}
					switch(dataType) {
					case 0:
						sqlNew = sqlNew + prefix + " IMAGE " + suffix + ", ";
					    break;
					case 7:
						sqlNew = sqlNew + prefix + " TEXT " + suffix + ", ";
					    break;
					case 1:
						sqlNew = sqlNew + prefix + " CHAR ("+f.length+") "+suffix + ", ";
						break;
					case 2:
						sqlNew = sqlNew + prefix + " DATE " + suffix + ", ";
						break;
					case 3:
						sqlNew = sqlNew + prefix + " DECIMAL (" + f.length
						 + ", " + f.scale + ") " + suffix + ", ";
						break;
					case 6:
						sqlNew = sqlNew + prefix + " INTEGER "+suffix+", ";
						break;
					case 5:
						sqlNew = sqlNew + prefix + " FLOAT " + suffix + ", ";
						break;
					case 4:
						sqlNew = sqlNew + prefix + " REAL " + suffix + ", ";
						break;
					case 12:
						sqlNew = sqlNew + prefix + " NVARCHAR ("+f.length+") " + suffix + ", ";
						break;
					case 10:
						sqlNew = sqlNew + prefix + " DATETIME " + suffix + ", ";
						break;
					case 8:
						sqlNew = sqlNew + prefix + " TIME " + suffix + ", ";
						break;
					case 11:
						sqlNew = sqlNew + prefix + " smalldatetime " + suffix + ", ";
						break;
					default: sqlNew = sqlNew + prefix + " VARCHAR (" + f.length
					+ ") " + suffix + ", ";
					}
				} // MSSQL etc
			}
			
			// Primary Key
			if (zabConf.jdbcInterBase) {
				// Estimates the key width as 4 per key column plus a size per type code; each key
				// column's zabFields is built from its name alone.
				int size = 0;
				int n=0;
				for (n=0; n < pk.length; n++) {
					size += 4;
					zabFields f = new zabFields(pk[n]);
					int dataType = zabConf.getType(f.storage);
					switch(dataType) {
					case 1:
						size += f.length;
						break;
					case 6:
						size += 4;
						break;
					case 3:
						size += 8;
						break;
					case 5:
					case 4:
						size += 8;
						break;
					case 2:
						size += 4;
						break;
					case 8:
						size += 4;
						break;
					case 10:
						size += 4;
						break;
					case 7:
					case 0:
						break;
					default:
						size += f.length;
						break;
					}
				}
				// A single INTEGER key gives size 8 and keeps the clause. Two CHAR(100) keys give
				// 4+100+4+100 = 208, which is over 200, so no primary key clause is written and
				// the trailing comma is cut so the list still closes.
				if (n <= 1 && size <= 256) {
					sqlNew += "  primary key (" + primaryKey + ") ";
				} else if (size <= 200) {
					sqlNew += "  primary key (" + primaryKey + ") ";
				} else {
					sqlNew = sqlNew.trim();
					sqlNew = sqlNew.substring(0, sqlNew.length() - 1);
				}
			} else {
				sqlNew += "  primary key (" + primaryKey + ") ";
			}
			if (unique.length() > 0) {
				sqlNew += ", unique (" + unique + ") ";
			}
			// "custid references customers.id" becomes ", foreign key (custid ) references
			// customers( id) ".
			if (numberOfForeigns > 0) {
				for (int i = 0; i < numberOfForeigns; i++) {
					String s = (String) tableForeigns.elementAt(i);
					s.toLowerCase();
					int j = s.toLowerCase().indexOf(TEXTreferences);
					// The keyword may be in any case but must not stand at the very start.
					// Otherwise the whole statement is abandoned and an empty string is returned.
					if (j <= 0)
						return "";
					// A ") " is inserted before the keyword, and then the first '.' anywhere in
					// the line becomes "( " with ") " after the rest of the line.
					s = s.substring(0, j) + ") " + s.substring(j, s.length());
					j = s.indexOf(DOT);
					if (j > 0)
						s = s.substring(0, j) + "( "
								+ s.substring(j + 1, s.length()) + ") ";
					sqlNew += ", foreign key (" + s;
				}
			}
			// Each raw check line is wrapped as ", check (line) ".
			if (numberOfChecks > 0) {
				for (int i = 0; i < numberOfChecks; i++) {
					sqlNew += ", check ("
							+ ((String) tableChecks.elementAt(i)) + ") ";
				}
			}

			sqlNew += ") ";
			// Under InterBase this makes a generator named field_GEN, sets it to the start value,
			// and adds a before-insert trigger that fills the field from GEN_ID with the stored
			// increment.
			if ((storeField.length()>0)) {
				if (zabConf.jdbcInterBase) {	
					sqlMore = new String[3] ;
					sqlMore[0] =       "Create generator "+storeField+"_GEN" ;
					sqlMore[1] =       "Set generator "  +storeField+"_GEN to "+storeStart ;
					sqlMore[2] =       "create trigger CREATE_"+storeField+" for "+name+" \n";
					sqlMore[2]+=                         " before insert \n";
					sqlMore[2]+=                         " position 0 \n";
					sqlMore[2]+=                         " as begin \n";
					sqlMore[2]+=                         " New."+storeField+
				                         " = GEN_ID ("+storeField+"_GEN, "+storeInc+"); \n";
					sqlMore[2]+=                         " end \n";
				}
				else if(zabConf.jdbcMSSQLold)
				{
					// jdbcMSSQLold gets one setval statement on a sequence named table_field_SEQ.
					sqlMore = new String[1] ;
					sqlMore[0] =       "select setval('"+name+"_"+storeField+"_SEQ',"+storeStart+")";
				}												
			}
			return sqlNew;
		} else {
			return sql;
		}
	}	
	
	
	/*
	 * Generate the create processes for each table
	*/
	public boolean Create(zabInfo zabinfo ) {
		// a name starting with * is no table; only helper functions are created for it
		String newSql = null;
		if (name.startsWith("*")) {
			
			
			// Only jdbcMSSQLold gets the getnotnull function; for other flavours nothing runs and
			// true is returned.
			if (zabConf.jdbcMSSQLold) {
				newSql = "create function getnotnull(numeric, numeric) returns numeric ";
			    newSql = newSql + " as 'select case when $1 is not null then $1 else $2 end as result' ";
			    newSql = newSql + " language 'sql';";
			}
			
			
			if (newSql != null) {
				try (Statement s = zabinfo.con.createStatement()) {
					result = s.executeUpdate(newSql);
					zabinfo.print(zabConf.ZABDBinfo, "<span class=info>Functions Created.</span><br>");
				} catch (SQLException esql) {    		
		    		zabinfo.print(zabConf.ZABDBerror, "<p>Sql="+newSql+"<br>");
		    		zabinfo.print(zabConf.ZABDBerror, esql.getMessage()+"<br>");
		        	return false;
		        } catch (Exception e) {    		
		    		zabinfo.print(zabConf.ZABDBerror, "<p>Sql="+newSql+"<br>");
		    		zabinfo.print(zabConf.ZABDBerror, e.getMessage()+"<br>");
		    		return false;
		        }
			}
			return true;
		} else {
			// getSql runs first so that sqlMore is current for the secondary statements below;
			// FilterSQL is applied only to this main statement.
			newSql = getSql();
			newSql = zabInfo.FilterSQL(newSql);
			// Any "view" in the sql property, in any case, labels the object a View in messages.
			String tv = "Table";
			if (sql.toLowerCase().indexOf("view")>=0 )
				tv = "View";
			
			
			// The whole statement is lowercased, quoted text included, and names are replaced:
			// "year(d)" becomes "date_part('year',d)" and "isnull(a,b)" becomes "coalesce(a,b)".
			if (zabConf.jdbcPostgreSQL) {
				String testSql = "";
				newSql = newSql.toLowerCase().replaceAll("getdate", "now");
				newSql = newSql.toLowerCase().replaceAll("year\\(", "date_part\\(\\'year\\',");
				newSql = newSql.toLowerCase().replaceAll("month\\(", "date_part\\(\\'month\\',");
				newSql = newSql.toLowerCase().replaceAll("day\\(", "date_part\\(\\'day\\',");
				newSql = newSql.toLowerCase().replaceAll("varchar", "character varying");
				newSql = newSql.toLowerCase().replaceAll("isnull", "coalesce");
				newSql = newSql.toLowerCase().replaceAll("\\bdatetime\\b", "timestamp");
			}
			
			// A failed main statement returns false before any sqlMore statement runs.
			try (Statement s = zabinfo.con.createStatement()) {
				result = s.executeUpdate(newSql);
				zabinfo.print(zabConf.ZABDBinfo, "<span class=info>"+tv+" "+name+" Created.</span><br>");
	        } catch (SQLException esql) {    		
	    		zabinfo.print(zabConf.ZABDBerror, "<span class=err>Cannot create "+tv+" "+name+".</span><br>");
	    		zabinfo.print(zabConf.ZABDBerror, "<p>Sql="+newSql+"<br>");
	    		zabinfo.print(zabConf.ZABDBerror, esql.getMessage()+"<br>");
	        	return false;
	        } catch (Exception e) {    		
	    		zabinfo.print(zabConf.ZABDBerror, "<span class=err>Cannot create "+tv+" "+name+".</span><br>");
	    		zabinfo.print(zabConf.ZABDBerror, "<p>Sql="+newSql+"<br>");
	    		zabinfo.print(zabConf.ZABDBerror, e.getMessage()+"<br>");
	    		return false;
	        }
			// now the secondary sql
			if (sqlMore != null) {
				for (int i=0; i<sqlMore.length; i++ ) {
				zabinfo.print(zabConf.ZABDBinfo, "<p>SqlMore["+i+"]="+sqlMore[i]+"<br>");
				try (Statement s = zabinfo.con.createStatement()) {
					result = s.executeUpdate(sqlMore[i]);
		        } catch (SQLException esql) {    		
		    		zabinfo.print(zabConf.ZABDBerror, esql.getMessage()+"<br>");
		        	return false;
		        } catch (Exception e) {    		
		    		zabinfo.print(zabConf.ZABDBerror, e.getMessage()+"<br>");
		    		return false;
		        }
				}
			}	
			return true;
		}
	}
	
	/*
	 * get the sql for individual fields from the define properties
	*/
	
	public String[] getSqlAlt(String missingList) {
		if (sql.length() == 0) {
			String[] missing = zabTools.parse(missingList, ",");
			if (missing == null)
				return null;
			String[] result = new String[missing.length];
			for (int i=0; i < missing.length; i++) {
				String sqlNew = "alter table"+" "+name+" add ";
				missing[i] = missing[i].trim();
				String suffix = "";
				String prefix = missing[i];
				int j = missing[i].indexOf(" ");
				if (j >= 0) {
					suffix = missing[i].substring(j, missing[i].length());
					prefix = missing[i].substring(0, j);
				}
				if (prefix.indexOf("inherits") >= 0) {
					suffix = prefix.substring(prefix.indexOf(")") + 1);
					prefix = prefix.substring(0, prefix.indexOf("inherits"));
				}
				zabFields f = null;
				// Fields are matched by name ignoring case, not by position as in getSql.
				for (j=0; j< tableFields.size(); j++) {
					f = (zabFields) tableFields.elementAt(j);
					if (f.name.equalsIgnoreCase(prefix.trim()))
						break;
				}			
				int dataType = zabConf.getType(f.storage);
				
				// notNull stays empty here because key membership is not checked for added
				// columns.
				if (zabConf.jdbcInterBase) {
					String notNull = "";
					if ( f.attrib.indexOf("auto")>=0) {
						String attrib = f.attrib.substring(f.attrib.indexOf("auto")+5);
						if (attrib.indexOf(";")>=0 ) attrib = attrib.substring(0,attrib.indexOf(";"));
					}
					switch(dataType) {
					case 0:
						sqlNew = sqlNew + prefix + " BLOB " + suffix
						+ ", ";
						break;
					case 1:
						sqlNew = sqlNew + prefix + " CHAR (" + f.length
								+ ")" + notNull + " " + suffix + ", ";
						break;
					case 2:
						sqlNew = sqlNew + prefix + " DATE " + notNull
								+ " " + suffix + ", ";
						break;
					case 3:
						if (f.length >= 18)
							f.length=18;
						sqlNew = sqlNew + prefix + " DECIMAL (" + f.length
								+ ", " + f.scale + ")" + notNull + " "
								+ suffix + ", ";
						break;
					case 6:
						sqlNew = sqlNew + prefix + " INTEGER" + notNull
								+ " " + suffix + ", ";
						break;
					case 5:
					case 4:
						sqlNew = sqlNew + prefix + " DOUBLE PRECISION"
								+ notNull + " " + suffix + ", ";
						break;
					case 7:
						sqlNew = sqlNew + prefix + " BLOB " + suffix
								+ ", ";
						break;
					case 8:
						sqlNew = sqlNew + prefix + " TIMESTAMP " + suffix
								+ ", ";
						break;
					default:
						sqlNew = sqlNew + prefix + " VARCHAR (" + f.length
								+ ")" + notNull + " " + suffix + ", ";
					}
				} else if (zabConf.jdbcPostgreSQL) {
					// Unlike getSql, an empty attribute after "auto" gives a bare identity clause
					// with no START WITH part.
					if ( f.attrib.indexOf("auto")>=0) {
						String attrib = f.attrib.substring(f.attrib.indexOf("auto")+5);
						if (attrib.indexOf(";")>=0 ) attrib = attrib.substring(0,attrib.indexOf(";"));
						storeField    = f.name;
						suffix        = "GENERATED ALWAYS AS IDENTITY\n";
						if (!attrib.equals("")) {
							String[] identityval = zabTools.parse(attrib, ",");
							if (identityval != null)
								suffix += "(START WITH "+identityval[0].trim()+" INCREMENT BY "+identityval[1].trim()+")";
						}
					}
					switch(dataType) {	
					case 0:
						sqlNew = sqlNew + prefix + " BYTEA " + suffix + ", ";
					    break;
					case 7:
						sqlNew = sqlNew + prefix + " TEXT " + suffix + ", ";
					    break;
					case 1:
						sqlNew = sqlNew + prefix + " CHAR ("+f.length+") "+suffix + ", ";
						break;
					case 2:
						sqlNew = sqlNew + prefix + " DATE " + suffix + ", ";
						break;
					case 3:
						sqlNew = sqlNew + prefix + " numeric (" + f.length
						 + ", " + f.scale + ") " + suffix + ", ";
						break;
					case 6:
						sqlNew = sqlNew + prefix + " INTEGER "+suffix + ", ";
						break;
					case 5:
						sqlNew = sqlNew + prefix + " FLOAT " + suffix + ", ";
						break;
					case 4:
						sqlNew = sqlNew + prefix + " REAL " + suffix + ", ";
						break;
					case 11:
					case 10:
						sqlNew = sqlNew + prefix + " timestamp without time zone " + suffix + ", ";
						break;
					case 8:
					        sqlNew = sqlNew + prefix + " time without time zone " + suffix + ", ";
					        break;
					case 12:
						sqlNew = sqlNew + prefix + " character varying ("+f.length+") " + suffix + ", ";
						break;
					default:
						sqlNew = sqlNew + prefix + " character varying (" + f.length
						+ ") " + suffix + ", ";
					}
				} else {
					if ( f.attrib.indexOf("auto")>=0) {
						String attrib = f.attrib.substring(f.attrib.indexOf("auto")+5);
						if (attrib.indexOf(";")>=0 ) attrib = attrib.substring(0,attrib.indexOf(";"));
						storeField    = f.name;
						suffix        = " identity ("+attrib+") "+suffix;
					}
					switch(dataType) {
					case 0:
						sqlNew = sqlNew + prefix + " IMAGE " + suffix + ", ";
					    break;
					case 7:
						sqlNew = sqlNew + prefix + " TEXT " + suffix + ", ";
					    break;
					case 1:
						sqlNew = sqlNew + prefix + " CHAR ("+f.length+") "+suffix + ", ";
						break;
					case 2:
						sqlNew = sqlNew + prefix + " DATE " + suffix + ", ";
						break;
					case 3:
						sqlNew = sqlNew + prefix + " DECIMAL (" + f.length
						 + ", " + f.scale + ") " + suffix + ", ";
						break;
					case 6:
						sqlNew = sqlNew + prefix + " INTEGER "+suffix+", ";
						break;
					case 5:
						sqlNew = sqlNew + prefix + " FLOAT " + suffix + ", ";
						break;
					case 4:
						sqlNew = sqlNew + prefix + " REAL " + suffix + ", ";
						break;
					case 12:
						sqlNew = sqlNew + prefix + " NVARCHAR ("+f.length+") " + suffix + ", ";
						break;
					case 10:
						sqlNew = sqlNew + prefix + " DATETIME " + suffix + ", ";
						break;
					case 8:
						sqlNew = sqlNew + prefix + " TIME " + suffix + ", ";
						break;
					case 11:
						sqlNew = sqlNew + prefix + " smalldatetime " + suffix + ", ";
						break;
					default: sqlNew = sqlNew + prefix + " VARCHAR (" + f.length
					+ ") " + suffix + ", ";
					}
				} // MSSQL etc
				// "alter table orders add qty INTEGER  default 0, " is trimmed and loses its final
				// comma, giving a standalone statement.
				sqlNew = sqlNew.trim();
				if (sqlNew.endsWith(",")) sqlNew = sqlNew.substring(0,sqlNew.length()-1);
				result[i] = sqlNew;
			}
			return result;
		} else {
			return null;
		}
	}


	/**
	 * Brings one object up to date: '*' entries need nothing, views are dropped and created again,
	 * and tables get an alter statement for each defined column the database lacks.
	 */
	public boolean Upgrade(zabInfo zabinfo ) {
		
		if (name.startsWith("*")) 
		{
			zabinfo.print(zabConf.ZABDBinfo, "<span class=p>No upgrades required for "+name+". </span><br>");
			return true;
		}
        Statement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        String missingList = "";
        int    number;
        String msg;


        // If Remove reports failure, Create is skipped and true is still returned.
        if (sql.toLowerCase().indexOf("view")>=0 ) {
        	zabinfo.print(zabConf.ZABDBinfo, "<span class=info>Redefining the view "+name+".</span><br>");
        	if (Remove(zabinfo)) 
        		return Create(zabinfo);
        	else
        		return true;
        }
        
        try {
        	stmt = zabinfo.con.createStatement();
        	// The query is run only for its metadata; a missing table makes it throw, and the
        	// catch below then tries Create.
        	rs = stmt.executeQuery("select * from "+name);
        	rsmd = rs.getMetaData();
        	number = (rsmd.getColumnCount());    		
        	// if the table already exists compare its structure to the definition
        	if (number > 0)
        	{
        		String[] existingCols = new String [number];
	        	for (int i=0; i < number; i++)
	        		existingCols[i] = rsmd.getColumnName(i+1);
	        	
	        	// Each entry's text before its first space is compared, ignoring case, with the
	        	// existing names: existing column id and columns "id,qty" give missingList ",qty".
	        	String[] sa = zabTools.parse(columns,COMMA);
	        	if (sa != null) {
					for (int i=0; i < sa.length; i++) {
						boolean r = false;
		        		for (int j=0; j < existingCols.length; j++)
						{
		        			if (sa[i].split(" ")[0].equalsIgnoreCase(existingCols[j]))
		        			{
		        				r = true;
		        				break;
		        			}
			        	}
		        		if (!r)
		        		{
		        			// The whole entry, type text included, is appended so that getSqlAlt
		        			// can split it into name and suffix again.
		        			missingList += "," + sa[i];
		        		}
		        	}
	        	}
        	}
        	
        } catch (SQLException esql) {
	    	// Any SQL error while reading metadata is taken to mean the table is missing, and
	    	// Create is tried; the metadata error is reported only if Create fails too.
	    	if (Create(zabinfo))
	    		return true;
	    	msg = "<p>Meta zabInfo for "+name+" -- "+esql.getMessage()+"<br>";
	    	zabinfo.print(zabConf.ZABDBerror, msg);
	    	zabInfo.Print(1, msg+"\n");
	    	return false;
        } finally {	        	
        	try {
        		if (stmt != null) stmt.close();
        	} catch (SQLException esql) {	        		
        		msg = "<p>Meta zabInfo for "+name+" -- "+esql.getMessage()+"<br>";
        		zabinfo.print(zabConf.ZABDBerror, msg);
        		zabInfo.Print(1, msg+"\n");
        	}	        
        }
        
        // A missingList with no leading comma means no column was missing.
        if (missingList.startsWith(","))
        	missingList = missingList.substring(1);
        else
        {	
        	zabinfo.print(zabConf.ZABDBinfo, "<span class=p>No upgrades required for "+name+". </span><br>");
        	return true;
        }
    	// missing and newSql come from the same list, so index i names the column that statement i
    	// adds; it is used only in messages.
    	String[] missing = zabTools.parse(missingList, ",");
        String[] newSql = getSqlAlt(missingList);
        
        if (newSql != null) {
	        // Statements run one by one; the first failure returns false, and the columns added
	        // before it stay.
	        for (int i=0; i < newSql.length; i++) {
	        	newSql[i] = zabInfo.FilterSQL(newSql[i]);
		        try {
		        	stmt = zabinfo.con.createStatement();	
					result = stmt.executeUpdate(newSql[i]);
					zabinfo.print(zabConf.ZABDBinfo, "<span class=info>Table "+name+" upgraded to include column "+missing[i]+".</span><br>");
		        } catch (SQLException esql) {    		
		    		zabinfo.print(zabConf.ZABDBerror, "<span class=info>Upgrading "+name+" to include column "+missing[i]+" Failed.</span><br>");
		    		zabinfo.print(zabConf.ZABDBerror, "Sql="+newSql[i]+"<br>");
		    		zabinfo.print(zabConf.ZABDBerror, esql.getMessage()+"<br>");
		        	return false;
		        } catch (Exception e) {    		
		    		zabinfo.print(zabConf.ZABDBerror, "<span class=info>Upgrading "+name+" to include column "+missing[i]+" Failed.</span><br>");
		    		zabinfo.print(zabConf.ZABDBerror, "<p>Sql="+newSql[i]+"<br>");
		    		zabinfo.print(zabConf.ZABDBerror, e.getMessage()+"<br>");
		    		return false;
		        }
		        finally{
		        	try {
		        		if (stmt != null) stmt.close();
		        	} catch (SQLException esql) {	        		
		        		msg = "<p>Sql="+newSql[i]+"<br>";
		        		msg+= esql.getMessage()+"<br>";
		        		zabinfo.print(zabConf.ZABDBerror, msg);
		        		zabInfo.Print(1, msg+"\n");
		        	}	        
		        }
	        }
        }
        return true;
	}
	
	/**
	 * Drops the table or view and, under InterBase or jdbcMSSQLold, also removes the generator or
	 * sequence made for an auto field.
	 */
	public boolean Remove(zabInfo zabinfo ){
		String newSql = null;
		if (name.startsWith("*")) 
		{
			// For a '*' entry only jdbcMSSQLold drops the getnotnull function; otherwise nothing
			// runs.
			if (zabConf.jdbcMSSQLold) {
			    newSql = "drop function getnotnull(numeric, numeric);";
			}
			
			
			if (newSql != null) {
				try (Statement s = zabinfo.con.createStatement()) {
					result = s.executeUpdate(newSql);
					zabinfo.print(zabConf.ZABDBinfo, "<span class=info>Functions Dropped.</span><br>");
		        } catch (SQLException esql) {    		
		    		zabinfo.print(zabConf.ZABDBerror, "<p>Sql="+newSql+"<br>");
		    		zabinfo.print(zabConf.ZABDBerror, esql.getMessage()+"<br>");
		        	return false;
		        } catch (Exception e) {    		
		    		zabinfo.print(zabConf.ZABDBerror, "<p>Sql="+newSql+"<br>");
		    		zabinfo.print(zabConf.ZABDBerror, e.getMessage()+"<br>");
		    		return false;
		        } 
			}
			return true;
		}
    	String tv = "Table";
		if (sql.toLowerCase().indexOf("view")>=0 )
			tv = "View";
		
    	newSql = "drop "+tv+" "+ name;
    	// A failed drop is only reported; the method goes on and can still return true.
    	try (Statement s = zabinfo.con.createStatement()) {
			result = s.executeUpdate(newSql);
			zabinfo.print(zabConf.ZABDBinfo, "<span class=info>"+tv+" "+ name+" Droped.</span><br>");
        } catch (SQLException esql) {    		
    		zabinfo.print(zabConf.ZABDBerror, "<span class=info>Cannot drop "+tv+" "+ name+".</span><br>");
    		zabinfo.print(zabConf.ZABDBerror, "<p>"+esql.getMessage()+"<br>");
        } catch (Exception e) {    		
    		zabinfo.print(zabConf.ZABDBerror, "<span class=info>Cannot drop "+tv+" "+ name+".</span><br>");
    		zabinfo.print(zabConf.ZABDBerror, "<p>"+e.getMessage()+"<br>");
        } 
    	
    	if (zabConf.jdbcInterBase) {
    		// getSql is called only to refresh storeField and sqlMore.
    		getSql();
			if (sqlMore != null) {				
				// Deletes the generator's row from the RDB$GENERATORS system table, using the
				// upper-cased name that the unquoted "Create generator" statement produced.
				String ss = "delete from RDB$GENERATORS where RDB$GENERATOR_NAME = '"+storeField.toUpperCase()+"_GEN" + "'";
				zabinfo.print(zabConf.ZABDBinfo, "<p>"+"SqlMore="+ss+"<br>");
				 try (Statement s = zabinfo.con.createStatement()) {
					result = s.executeUpdate(ss);
				 } catch (SQLException esql) {    		
				     zabinfo.print(zabConf.ZABDBerror, esql.getMessage()+"<br>");
				     return false;
				 } catch (Exception e) {    		
				     zabinfo.print(zabConf.ZABDBerror, e.getMessage()+"<br>");
				     return false;
				 }	        	
			}
    	} else if (zabConf.jdbcMSSQLold) {
    		getSql();
			if (sqlMore != null) {				
				// The sequence name is built upper-cased from the table and field names.
				String ss = "drop sequence "+name.toUpperCase()+"_"+storeField.toUpperCase()+ "_SEQ";
				zabinfo.print(zabConf.ZABDBinfo, "<p>"+"SqlMore="+ss+"<br>");
				 try (Statement s = zabinfo.con.createStatement()) {
					result = s.executeUpdate(ss);
				 } catch (SQLException esql) {    		
				     zabinfo.print(zabConf.ZABDBerror, esql.getMessage()+"<br>");
				     return false;
				 } catch (Exception e) {    		
				     zabinfo.print(zabConf.ZABDBerror, e.getMessage()+"<br>");
				     return false;
				 }	        	
			}
    	}
	 return true;
	
	}
	
	/**
	 * Errors are only reported, so the method returns true on every path.
	 */
	public boolean RemoveBusiness(final long id, final zabInfo zabinfo  ) {
	// delete the rows of the given business from this table

		String newSql = null;
		if (name.startsWith("*"))
			return true;
		if (sql.length() > 0)
			return true;
		
		// Every row whose zid equals id is deleted; '*' entries and sql-defined objects were
		// skipped above.
		newSql = "delete from "+name+" where zid = "+id;
		try (Statement s = zabinfo.con.createStatement()) {
			result = s.executeUpdate(newSql);
			zabinfo.print(zabConf.ZABDBinfo, "<span class=info>Table "+name+" cleaned.</span><br>");
        } catch (SQLException esql) {    
    		zabinfo.print(zabConf.ZABDBerror, esql.getMessage()+"<br>");
        } catch (Exception e) {    		
    		zabinfo.print(zabConf.ZABDBerror, e.getMessage()+"<br>");
        }
	    
	    return true;
	}

	/**
	 * id appears only in error messages; rows are inserted with whatever values the file holds,
	 * zid included.
	 */
	public boolean LoadBusiness(final long id, final zabInfo zabinfo, String cp) {
	// open resource associated
	// get the line for the table if start
	//  now execute the insert for each succeeding line
	//  until the end of the table
		
		Statement stmt = null;
		BufferedReader temp = null;
		
			try {
				// SaveBusiness writes one byte per char (writeBytes), so the file is read as ISO-8859-1.
				temp = new BufferedReader(new FileReader(cp, java.nio.charset.StandardCharsets.ISO_8859_1));
				String columnList = "";
				String sql        = "";
				boolean[] validColumns = null;
				boolean started = false;
				boolean first   = true;
				
			    String s = null;
			    // Lines starting with "//" are skipped everywhere, including the "// no zabinfo"
			    // marker SaveBusiness writes for an empty table.
			    while ((s = temp.readLine()) != null) {			    		    
			    	if (s.startsWith("//"))	continue;
			    	
			    	if (!started) {
		    		  	// look for the opening
			    	  	// if no start then go till end and ignore rows
			    		if (s.startsWith("zabinfo ")) {
			    			// readLine leaves the trailing pilcrow on the opening line, so the
			    			// line is cut at it before the name is compared.
			    			String[] sa = zabTools.parse(s, "¶");
						  	if (sa!=null) 
						  		s = sa[0];
			    		}
			    		// Only the block whose opening line names this table, in any case, is
			    		// read. Lines before it are ignored.
			    		if (s.equalsIgnoreCase("zabinfo "+name)) {
		    				started = true;			
		    				
		    				
		    				// Under jdbcMSSQLold with an auto field, SET IDENTITY_INSERT is
		    				// switched on here and off at the end line, so explicit values can be
		    				// written to that column; failures are only reported.
		    				if (zabConf.jdbcMSSQLold) {
		    					getSql();
		    					if (storeField.length() > 0) {
		    					String ss = "SET IDENTITY_INSERT "+name+" ON";
		    					zabinfo.print(zabConf.ZABDBinfo, "<p>"+"SqlMore="+ss+"<br>");
		    					 try {
		    						stmt = zabinfo.con.createStatement();	
		    						result = stmt.executeUpdate(ss);
		    					 } catch (SQLException esql) {    		
		    					     zabinfo.print(zabConf.ZABDBerror, esql.getMessage()+"<br>");
		    					 } catch (Exception e) {    		
		    					     zabinfo.print(zabConf.ZABDBerror, e.getMessage()+"<br>");
		    					 } finally {
		    						 try {
		    							 if (stmt != null) stmt.close();
		    						 } catch (SQLException e) {
		    						 }
		    					 }
		    				}
		    				}
		    				
		    			}
		    			
			    	} else {
			    		// look for the closing
			    		// otherwise construct the sql and execute
			    		if (s.startsWith("end zabinfo")) {
			    			
			    			if (zabConf.jdbcMSSQLold) {
				    			getSql();
		    					if (storeField.length() > 0) {
			    					String ss = "SET IDENTITY_INSERT "+name+" OFF";
			    					zabinfo.print(zabConf.ZABDBinfo, "<p>"+"SqlMore="+ss+"<br>");
			    					 try {
			    						stmt = zabinfo.con.createStatement();	
			    						result = stmt.executeUpdate(ss);
			    					 } catch (SQLException esql) {    		
			    					     zabinfo.print(zabConf.ZABDBerror, esql.getMessage()+"<br>");
			    					 } catch (Exception e) {    		
			    					     zabinfo.print(zabConf.ZABDBerror, e.getMessage()+"<br>");
			    					 } finally {
			    						 try {
			    							 if (stmt != null) stmt.close();
			    						 } catch (SQLException e) {
			    						 }
			    					 }
		    					}
		    				}

			    			// Reading stops at this table's end line, so any later blocks in the
			    			// file are not read.
			    			break;			    			
			    		} else {
			    			// The first row after the opening line is the header. Each name is
			    			// kept only if it is a defined field, and validColumns records which
			    			// positions to use in every later row. A header "zid, old, name" with
			    			// old undefined gives columnList "zid,name", and a row "5, x, Ann"
			    			// inserts "5" and "Ann".
			    			sa = zabTools.parse(s, SEPARATORfield );
							if (first) {
								validColumns = new boolean[sa.length];
								for (int i=0; i < sa.length; i++) {
									if (foundField(sa[i])) {
										validColumns[i] = true;
										columnList += ","+sa[i];
									} else
										validColumns[i] = false;
								}
								if ( columnList.startsWith(",") ) columnList = columnList.substring(1);
								first = false;
								zabinfo.print(zabConf.ZABDBinfo, "<span class=info>Loading table "+name+"</span><br>");
							} else {
								sql = "";
								Vector values = new Vector();
								for (int i=0; i < sa.length; i++) {
									if (validColumns[i]) {
										// "null" is what string concatenation makes of SQL NULL in
										// SaveBusiness, so it becomes a literal null; any other
										// value is bound as a string parameter.
										if (sa[i].equals("null"))
											sql += ",null";
										else {
											sql += ",?";
											values.addElement(sa[i]);
										}
									}
								}
								if ( sql.startsWith(",") ) 
									sql = sql.substring(1);
								// PostgreSQL gets "overriding system value", which lets saved
								// values be written into identity columns.
								sql="insert into "+name+" ("+ columnList+")"+(zabConf.jdbcPostgreSQL ? " overriding system value" : "")+" values ("+sql+")";
								try {
									PreparedStatement ps = zabinfo.con.prepareStatement(sql);
									stmt = ps;
									for (int k = 0; k < values.size(); k++)
										ps.setString(k + 1, (String) values.elementAt(k));
									ps.executeUpdate();
								} catch (SQLException esql) {    		
									zabinfo.print(zabConf.ZABDBerror, "<span class=info>Error Loading table "+name+" for Business id=</span><span class=info>"+id+"</span><br>");
									zabinfo.print(zabConf.ZABDBerror, "Statement: "+sql+"<br>Error: "+esql.getMessage()+"<br>");
							    } finally {
							    	try {
							    		if (stmt != null) stmt.close();
							    	} catch (SQLException e) {
							    		
							    	} 	    
							    }
							}
			    		}
			    	}
			    }
			} catch (FileNotFoundException e) {
			    zabinfo.print(zabConf.ZABDBerror, 
			    		"<span class=info><br>Cannot Find the Saved zabInfo File"+  
			        " <font color=\"red\">"+cp+"</font>"+" -- Nothing to Load!"+  
			        ".<br></span> ");  
			    // A missing file returns false; other exceptions are reported and also return
			    // false.
			    return false;
			} catch (Exception e) {
				zabinfo.print(zabConf.ZABDBerror, e.getMessage()+"<br>");
				return false;
			} finally {
				try {
					if (temp != null) temp.close();
				} catch (IOException e) {}
			}
	    
	    return true;
	}
	
	/**
	 * Writes this table's rows for one zid in the block format LoadBusiness reads; '*' entries,
	 * the zusers table and sql-defined objects write nothing and return true.
	 */
	public boolean SaveBusiness(final long id, final zabInfo zabinfo, final DataOutput temp ) {
	// for each "table" with the current name
	// save that select * from the table where caller
		ResultSet rs;
		String newSql = null;
		
		if (name.startsWith("*"))
			return true;
		if (name.equalsIgnoreCase("zusers"))
			return true;
		if (sql.length() > 0)
			return true;

		
		newSql = "select * from "+name+" where zid = "+id;
		Statement stmt = null;
		rs = null;
		ResultSetMetaData rsmd = null;
		int number;
		int i = 0;
		try {
			// writeBytes writes one byte per char, which is why LoadBusiness reads the file as
			// ISO-8859-1.
			temp.writeBytes("zabinfo "+name+SEPARATORrecord);	
			
			try {
				stmt = zabinfo.con.createStatement();
				rs = stmt.executeQuery(newSql);
				rsmd = rs.getMetaData();				
				number = rsmd.getColumnCount();
				
				while(rs.next()) {
					// The header row is written only before the first data row, so an empty result
					// has no header.
					String x;					
						/* write the items in the row as a line  */   	
						if (i == 0) {
							//header
						   	for (int j = 0; j < number; j++) {
								/* get column name */    					
					    	    x=""+rsmd.getColumnName(j+1);
					    	    temp.writeBytes(x);
					    	    temp.writeBytes(SEPARATORfield);
					    	}					    			    				    	
					    	temp.writeBytes(SEPARATORrecord);
						}						
   	
				    	// Each value is turned into text by concatenation, so SQL NULL is written
				    	// as "null".
				    	for (int j = 0; j < number; j++) {						
				    		/* Convert type and element to a string */   				
			        		x=""+rs.getObject(j+1);		        	
		        			temp.writeBytes(x);
		        			temp.writeBytes(SEPARATORfield);
				    	}
				    	temp.writeBytes(SEPARATORrecord);
				    	i++;				    	
				}
				
				stmt.close();
	        } catch (SQLException esql) {   		
	    		// Query errors go only to zabInfo.Print; the block is still closed below so that
	    		// LoadBusiness finds its end line.
	    		zabInfo.Print(1,newSql+"\n"+esql.getMessage()+"\n");	    		
	        } finally {	        	
	        	try {
	        		if (stmt != null) stmt.close();
	        	} catch (SQLException esql) {	        		
	        		zabInfo.Print(1,newSql+"\n"+esql.getMessage()+"\n");	    		
	        	}	        
	        }
			
			// An empty result leaves a comment line, which LoadBusiness skips.
			if (i == 0)
				temp.writeBytes("// no zabinfo "+SEPARATORrecord);
			temp.writeBytes("end zabinfo //"+name+SEPARATORrecord);
			
        } catch (Exception e) {
        	zabinfo.print(zabConf.ZABDBerror, e.getMessage());	
        }
		
	    return true;
	}

	/**
	 * Returns the column names from columns, or null when parse returns null; the third argument
	 * true is handled inside zabTools.parse.
	 */
	public String[] getColumns() {
		String[] sa = zabTools.parse(columns, ",",true);
		int j =0;
		
		if (sa!=null) {
			for (int i=0; i < sa.length; i++) {    		
		        // An entry is cut at its first space only when the space is after position 0,
		        // unlike parse, which also cuts at position 0.
		        j = sa[i].indexOf(' ');
		        if (j>0){
		        	sa[i] = sa[i].substring(0,j);
		        }
			}
			return sa;			
		} else {
			return sa;
		}
	}
	
	/**
	 * Scans the whole tableFields vector, unlike findField, which stops at numberOfColumns;
	 * LoadBusiness uses it to filter header names.
	 */
	public  boolean foundField(final String s) {		
		for (int i = 0; i < tableFields.size(); i++) {
			zabFields f = null;
			f   = (zabFields) tableFields.elementAt(i);
			if (f.name.equalsIgnoreCase(s))
				return true;
		}
		return false;
		}
}
