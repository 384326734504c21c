/*
 * Turns a line-based screen definition into page attributes and two ordered Vectors of section
 * objects, pageSections and pageSidebars. The constructors either read name.screen through
 * ParseFile or build the lines in makeFromTable, and both feed the same parse method one line at a
 * time. parse is a state machine on currentMode: in page mode it sets an attribute or opens a
 * block. It buffers block lines in sa until the matching "end <kind>" line, then passes them to
 * the already declared object of that name. A block therefore only takes effect after a sections
 * or sidebar line has created that object. The fields currentMode, currentLine and sa carry state
 * between calls, so lines must arrive in order through one object.
 */
package elrezo.zab;

import java.awt.Point;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/****** zabScreenObject - a screen definition ******************************
	Holds the sections and sidebars of a screen read from a .screen file
	or generated from a table definition.
***********************************************************************/
public class zabScreenObject implements Serializable {
	
	public int levelCount = 0;
	
	public Stack modeStack = new Stack();
	public static final char EQUAL = '=';
	public static final char DQUOTE = '"';
	public static final String TEXTend = "end";
	
	public static final String TEXTtext = "text";
	public static final String TEXTlist = "list";
	public static final String TEXTform = "form";
	public static final String TEXTscript = "jscript";
	public static final String TEXTmodal = "modal";
	public static final String TEXTevent = "event";
	public static final String TEXTmethod = "method";
	
	public static final String COMMA = ",";
	
	/**
	 * Capacity of the block buffer sa. Each block start allocates this many slots, so a block of
	 * more than 1800 lines, counting its header and end line, overruns the array.
	 */
	public static final int LINESmax = 1800;
	public static final String EXTpage = ".screen";
	
	// request success
	public final int ERRORfileNotFound = 10;
	/**
	 * Set to ERRORfileNotFound when load(zabInfo) cannot start reading the file, and otherwise
	 * left at 0.
	 */
	public int result = 0;
	
	/**
	 * Being transient, this field is not serialized and reads back as false on a deserialized
	 * object, not true.
	 */
	public transient boolean firstForm = true;

	public String product = "";
	public String name = "Screen";
	public String caption = "";
	public String empty = "";
	public String style = "";
	public String pstyle = "";
	public String layout = "";
	public String modeStorage = "DB";
	public String font = "Comic Sans MS";
	public String embed = "";
	
	public Point offset = new Point(0, 0);

	public final int TYPEpage = 0;
	public final int TYPEtext = 1;
	public final int TYPElist = 2;
	public final int TYPEform = 3;
	public final int TYPEscript = 4;
	public final int TYPEevent = 5;
	/**
	 * Type given to sidebar or section entries that have no type word. It carries over from the
	 * previous entry in the same list and is reset to text at the start of each list.
	 */
	public int currentType = TYPEpage;
	
	public final int TYPEmethod = 6;
	public final int TYPEmodal = 7;
	
	public final int MODEpage = 0;
	public final int MODElist = 1;
	public final int MODEfield = 2;
	public final int MODEform = 3;
	public final int MODEaction = 4;
	public final int MODEtext = 5;
	public final int MODEscript = 6;
	public final int MODEevent = 7;
	public final int MODEmethod = 8;
	public final int MODEmodal = 9;
	
	/**
	 * Which block is being collected. It persists between parse calls, and only a matching end
	 * line or pageExtend returns it to page mode.
	 */
	public int currentMode = MODEpage;
	
	public int currentLine = 0;
	
	public Vector pageSidebars = new Vector();
	public Vector pageSections = new Vector();
	
    /**
     * Shared buffer for the block in progress, with the header at index 0. makeFromTable also
     * reuses it for primary key names until parse opens the first block.
     */
    public String sa[];	// lines of the block being read
	
	
/****** zabScreenObject - constructor **************************************
	This is the default constructor.
***************************************************************************/
public zabScreenObject() {
}

/****** zabScreenObject - constructor **************************************
	This constructor takes two arguments.  The first is the screen name,
	the second is the zabinfo object of this runtime context.  The screen
	is loaded from its .screen file or, if there is none, built from a table.
***************************************************************************/
public zabScreenObject(String pageName, zabInfo zabinfo) {
	// Runs before load because load builds the file name from name, and parseName may also pull in
	// a parent screen's sections.
	parseName(pageName, zabinfo);
	// A false result means the .screen file could not be opened, so the screen is generated from a
	// table of the same name instead.
	if (!load(zabinfo)) {
		// no screen yet, so looks for a table instead
		makeFromTable(pageName, zabinfo);
	}
}

// automatically make a screen from a table
public void makeFromTable(String pageName, zabInfo zabinfo) {
	String table;
	String selectField;
	String selectValue;
	// Splits the page name with Argument, first at '(' ')' and then at '='. This gives the table,
	// the select field and the select value. Every later branch tests selectField.length(), so an
	// empty field gives an unfiltered screen.
	Argument aa = new Argument(pageName, '(', ')');
	table = aa.commandNoChange;
	aa = new Argument(aa.arg, '=');
	selectField = aa.commandNoChange;
	selectValue = aa.arg;
	zabTableDef t = new zabTableDef(table, zabinfo);
	// With no columns nothing is generated, and the screen keeps no sections.
	if (t.columns.length() <= 0) {
		return;
	}
	// Aborts when the filter names a field that is not a column of the table. As a result, only a
	// real column name is written into the select clauses below.
	if (selectField.length() > 0 && !isTableField(t, selectField)) {
		return;
	}
	caption = t.caption;
	Vector vf = new Vector();
	// Holds the fixed part of the generated definition: screen line, sidebar and sections
	// declarations, list block (3 to 9) and form block (10 to 21). Pick fields and the closing
	// lines are appended later in c.
	String a[] = new String[22];
	a[0] = "screen " + pageName;
	// The declarations must come before the blocks, because parse only extends objects that a
	// sidebar or sections line has already created.
	a[1] = "sidebar list one";
	a[2] = "sections form one";
	a[3] = "list one";
	a[4] = "table " + table;
	// Ends as select "" or, with a filter, for example select "cust='O''Brien'", since
	// quoteLiteral doubles each quote in the value.
	a[5] = "select \"";
	if (selectField.length() > 0) {
		a[5] = a[5] + selectField + "='" + quoteLiteral(selectValue) + "'";
	}
	a[5] = a[5] + '"';
	if (selectField.length() > 0) {
		a[6] = "caption \"" + selectValue + "\"";;
	} else {
		a[6] = "caption " + caption;
	}
	// sa temporarily holds the primary key names; parse replaces it when the first block opens.
	sa = zabTools.parse(t.primaryKey, ",");
	String keys = "";
	String values = "";
	// zid is left out. Example: key "zid,cust,nr" with filter cust=42 gives keys "cust,nr" and
	// values "&cust=42&nr=?", so the filtered key is fixed in the link and the others are
	// placeholders.
	for (int i = 0; i < sa.length; i++) {
		if (!sa[i].equalsIgnoreCase("zid")) {
			if (keys.length() > 0) {
				keys = keys + ",";
			}
			keys = keys + sa[i];
			if (sa[i].equals(selectField)) {
				values = values + "&" + sa[i] + "=" + selectValue;
			} else {
				values = values + "&" + sa[i] + "=?";
			}			
		}
	}
	a[7] = "order " + keys;
	// The key columns carry a link attribute to the servlet's Show command for this screen,
	// followed by any list columns of the table.
	a[8] = "objects " + keys + " attrib(link \"" + zabinfo.servlet + "?screen=" + pageName + "&command=Show" + values + "\")";
	if (t.listColumns.length() > 0) {
		a[8] = a[8] + "," + t.listColumns;
	}
	a[9] = "end list";
	a[10] = "form one";
	a[11] = "table " + table;
	a[12] = "order " + keys;
	a[13] = "select \"";
	if (selectField.length() > 0) {
		a[13] = a[13] + selectField + "='" + quoteLiteral(selectValue) + "'";
	}
	a[13] = a[13] + '"';
	a[14] = "return \"" + zabinfo.servlet + "\"";
	// Button object names, placed in the form before the data fields.
	String b = "Show,Clear,Add, Update, Delete,Top, Previous, Next, Bottom";
	String s2 = "";
	String x = "";
	if (selectField.length() > 0) {
		x = "\"<h3>" + selectValue + "</h3><p>\",";
	}
	// Builds a comma-separated field list that skips the zid, ztime, zutime, zauserid, zuuserid,
	// zaip and zuip columns, with each entry ending in ", ". Fields with a pick value also add a
	// three-line field block to vf.
	for (Enumeration e = t.tableFields.elements(); e.hasMoreElements() ;) {
		zabFields f = (zabFields) e.nextElement();
		if (!f.name.equalsIgnoreCase("zid") && 
			!f.name.equalsIgnoreCase("ztime") && 
			!f.name.equalsIgnoreCase("zutime") && 
			!f.name.equalsIgnoreCase("zauserid") && 
			!f.name.equalsIgnoreCase("zuuserid") && 
			!f.name.equalsIgnoreCase("zaip") && 
			!f.name.equalsIgnoreCase("zuip")) {
			s2 = s2 + f.name;
			if (!f.attrib.equals("")) {
				s2 = s2 + " attrib(" + f.attrib + ")";
			}
			if (!f.display.equals("")) {
				s2 = s2 + " display(" + f.display + ")";
			}
			if (!f.pick.equals("")) {
				vf.addElement("field " + f.name);
				vf.addElement("pick " + f.pick);
				vf.addElement("end field");
			}
			s2 = s2 + ", ";
		}
	}
	if (selectField.length() > 0) {
		a[15] = "caption \"" + selectValue + "\"";
	} else {
		a[15] = "caption " + caption;
	}
	a[16] = "pstyle 3";
	a[17] = "objects " + b + ", " + s2;
	// The filter field is hidden and defaulted to the filter value, so records added from this
	// screen keep it.
	if (selectField.length() > 0) {
		a[18] = "field " + selectField;
		a[19] = "attrib hidden";
		a[20] = "default \"" + selectValue + "\"";
		a[21] = "end field";
	} else {
		// The empty lines keep the array at 22 entries. They fall inside the form block, so parse
		// only buffers them as block lines.
		a[18] = "";
		a[19] = "";
		a[20] = "";
		a[21] = "";
	}
	// Gives room for a, then vf, then two closing lines. Example: two pick fields make vf 6 long,
	// so c has 30 entries: 22 to 27 from vf, 28 "end form" and 29 "end screen".
	String c[] = new String[a.length + vf.size() + 2];
	int j = 0;
	for (int i = 0; i < c.length - 2; i++) {
		if (i < a.length) {
			c[i] = a[i];
		} else {
			c[i] = "" + vf.elementAt(j);
			j++;
		}
	}
	c[c.length - 2] = "end form";
	c[c.length - 1] = "end screen";
	// In page mode the "screen ..." line sets name to its argument. "end screen" matches no case
	// under 'e' and is ignored.
	load(c, zabinfo);
}

// true if the name is a column of the table
private static boolean isTableField(zabTableDef t, String fieldName) {
	for (Enumeration e = t.tableFields.elements(); e.hasMoreElements() ;) {
		zabFields f = (zabFields) e.nextElement();
		// The match ignores case, so "CUST" accepts a column named cust.
		if (f.name.equalsIgnoreCase(fieldName)) {
			return true;
		}
	}
	return false;
}

// doubles single quotes so the value stays one SQL string literal
private static String quoteLiteral(String value) {
	// Replaces every single quote, so O'Brien becomes O''Brien.
	return value.replace("'", "''");
}

/****** zabScreenObject - constructor **************************************
	This constructor takes two arguments.  The first is a previously
	read screen definition as lines, the second is the zabinfo object
	of this runtime context.
***************************************************************************/
public zabScreenObject(String pageSpec[], zabInfo zabinfo) {
	// No file is read here; parsing stops at the first null entry.
	load(pageSpec, zabinfo);
}

/****** parseName - fix the name *******************************************
***************************************************************************/
public void parseName(String n, zabInfo zabinfo) {
	// Keeps the text before the first '=' as the name, so "orders=x" gives "orders". An '=' at
	// index 0 is not split off.
	int i = n.indexOf(EQUAL);
	if (i > 0) {
		name = n.substring(0, i).trim();
	} else {
		name = n.trim();
	}
	// inherit from a parent screen (name < parent)
	Argument a = new Argument(name, '<');
	if (a.arg.length() > 0) {
		String temp = a.command;
		zabScreenObject parent = new zabScreenObject(a.arg, zabinfo);
		inherit(parent);
		name = temp;
	}
}

/****** inherit ********************************************************
	This method copies the attributes (all values except name of the
	parent) of this page to me.
***************************************************************************/
public void inherit(zabScreenObject f) {
	// pstyle, modeStorage, product and offset are not copied.
	caption = f.caption;
	style = f.style;
	layout = f.layout;
	font = f.font;
	embed = f.embed;
	empty = f.empty;
	// Both Vectors are shared by reference with the parent. A later sections or sidebar line calls
	// removeAllElements on the shared Vector, which also empties the parent's list.
	pageSections = f.pageSections;
    pageSidebars = f.pageSidebars;
}

/****** load - reads the screen file into memory **************************
	This method loads a screen page from a .screen file.
***************************************************************************/
public boolean load(zabInfo zabinfo) {
	String s;
	// The file name is the screen name plus ".screen".
	String f = name + EXTpage;
	ParseFile res = new ParseFile(f, zabinfo);
	if (!res.startRead()) {
		result = ERRORfileNotFound;
		return false;
	}
	// Every line goes through parse in file order until readNext returns null.
	while ((s = res.readNext()) != null) {
		parse(s, zabinfo);
	}
	res.close();
	return true;
}

/****** load - reads the screen page from strings **************************
	This method parses a screen page from previously read lines,
	stopping at the first null line.
***************************************************************************/
public void load(String pageSpec[], zabInfo zabinfo) {
	// A null entry ends the read, so arrays that are only partly filled, like the sa buffer, can
	// be passed in whole.
	for (int i = 0; i < pageSpec.length; i++) {
		if (pageSpec[i] == null) {
			break;
		}
		parse(pageSpec[i], zabinfo);
	}
}

/****** parse - parses a page value ****************************************
***************************************************************************/
public void parse(String s, zabInfo zabinfo) {
	// Updated on every line, so the context points at this page while section objects are being
	// built from it.
	zabinfo.mypage = this;
	Argument a = new Argument(s);
	String saTemp[] = null;
	
	switch (currentMode) {
		case MODEpage:
			// Page mode dispatches on the command's characters c0, c1 and c2. For example, "font
			// Arial" (c2 'n') sets font, while "form one" (c2 'r') opens a form block.
			switch (a.c0) {
				case 'c':
					caption = a.arg;
					break;
				case 'f':
					switch (a.c2) {
						case 'n':
							font = a.arg;
							break;
						default:
							currentMode = MODEform;
							// Starts a block: a fresh buffer with the header line stored at index
							// 0.
							sa = new String[LINESmax];
							currentLine = 0;
							sa[currentLine] = s;
							break;
					}
					break;
				case 'j':
					currentMode = MODEscript;
					sa = new String[LINESmax];
					currentLine = 0;
					sa[currentLine] = s;
					break;
				// "empty" (c2 'p') and "embed" (any other c2) are attributes, and "event" (c1 'v')
				// opens a block. "end ..." lines (c1 'n') match no case and are dropped.
				case 'e':
					switch (a.c1) {
						case 'm':
							switch (a.c2) {
								case 'p':
									empty = a.arg;
									break;
								default:
									embed = a.arg;
									break;
							}
							break;
						case 'v':
							currentMode = MODEevent;
							sa = new String[LINESmax];
							currentLine = 0;
							sa[currentLine] = s;
							break;
					}
					break;
				// "layout" (c1 'a') is an attribute; any other l-word opens a list block.
				case 'l':
					switch (a.c1) {
						case 'a':
							layout = a.arg;
							break;
						default:
							currentMode = MODElist;
							sa = new String[LINESmax];
							currentLine = 0;
							sa[currentLine] = s;
							break;
					};
					break;
				case 'm':
					// Only the exact word modal opens a block; any other m-word, such as mode,
					// sets modeStorage.
					if (a.command.equalsIgnoreCase(TEXTmodal)) {
						currentMode = MODEmodal;
						sa = new String[LINESmax];
						currentLine = 0;
						sa[currentLine] = s;
						break;
					}
					modeStorage = a.arg;
					break;
				case 'p':
					pstyle = a.arg;
					break;
				case 's':
					// "sidebar" (c1 'i'), "screen" (c1 'c') and "style" (c1 't') are handled here.
					// Any other s-word, such as sections, replaces the section list.
					switch (a.c1) {
						case 'i':
							// Each comma-separated entry may start with a type word, whose first
							// letter picks the type. Example: "list one,two" makes one and two
							// both lists, because two has no type word and keeps the previous
							// type.
							pageSidebars.removeAllElements();
							currentType = TYPEtext;
							saTemp = zabTools.parse(a.arg, COMMA);
							int numberOfSidebars = saTemp.length;
							for (int i = 0; i < numberOfSidebars; i++) {
								int j = saTemp[i].indexOf(" ");
								// if a type is specified
								if (j >= 0) {
									String temp = saTemp[i].substring(0, j);
									temp = temp.toLowerCase();
									saTemp[i] = saTemp[i].substring(j + 1, saTemp[i].length());
									// look for what it is
									switch (temp.charAt(0)) {
										case 'l':
											currentType = TYPElist;
											break;
										case 'f':
											currentType = TYPEform;
											break;
										case 'j':
										// Sidebars accept either j or s for a script, while
										// sections accept only j, so an s type word becomes text
										// there.
										case 's':
											currentType = TYPEscript;
											break;
										case 'e':
											currentType = TYPEevent;
											break;
										case 'm':
											currentType = TYPEmodal;
											break;
										default:
											currentType = TYPEtext;
											break;
									}
								}
								// parse this section
								switch (currentType) {
									case TYPElist:
										// The object is created from the rest of the entry and
										// filled in later when a block with the same name is
										// closed.
										pageSidebars.addElement(new zabScreenList(saTemp[i], zabinfo));
										break;
									case TYPEform:
										pageSidebars.addElement(new zabForm(saTemp[i], zabinfo));
										break;
									case TYPEscript:
										pageSidebars.addElement(new zabScreenScript(saTemp[i], zabinfo));
										break;
									case TYPEevent:
										pageSidebars.addElement(new zabEventAction(saTemp[i]));
										break;
									case TYPEmodal:
										pageSidebars.addElement(new zabScreenModal(saTemp[i], zabinfo));
										break;
									default:
										pageSidebars.addElement(new zabText(saTemp[i], zabinfo));
										break;
								}
							}
							break;
						case 'c':
							name = a.arg;
							break;
						case 't':
							style = a.arg;
							break;
						default:
							// Same handling as the sidebar branch, but for pageSections.
							pageSections.removeAllElements();
							currentType = TYPEtext;
							saTemp = zabTools.parse(a.arg, COMMA);
							int numberOfSections = saTemp.length;
							for (int i = 0; i < numberOfSections; i++) {
								int j = saTemp[i].indexOf(" ");
								// if a type is specified
								if (j >= 0) {
									String temp = saTemp[i].substring(0, j);
									temp = temp.toLowerCase();
									saTemp[i] = saTemp[i].substring(j + 1, saTemp[i].length());
									// look for what it is
									switch (temp.charAt(0)) {
										case 'l':
											currentType = TYPElist;
											break;
										case 'f':
											currentType = TYPEform;
											break;
										case 'j':
											currentType = TYPEscript;
											break;
										case 'e':
											currentType = TYPEevent;
											break;
										case 'm':
											currentType = TYPEmodal;
											break;
										default:
											currentType = TYPEtext;
											break;
									}
								}
								// parse this section
								switch (currentType) {
									case TYPElist:
										pageSections.addElement(new zabScreenList(saTemp[i], zabinfo));
										break;
									case TYPEform:
										pageSections.addElement(new zabForm(saTemp[i], zabinfo));
										break;
									case TYPEscript:
										pageSections.addElement(new zabScreenScript(saTemp[i], zabinfo));
										break;
									case TYPEevent:
										pageSections.addElement(new zabEventAction(saTemp[i]));
										break;
									case TYPEmodal:
										pageSections.addElement(new zabScreenModal(saTemp[i], zabinfo));
										break;
									default:
										pageSections.addElement(new zabText(saTemp[i], zabinfo));
										break;
								}
							}
							break;
					}
					break;
				case 't':
					currentMode = MODEtext;
					sa = new String[LINESmax];
					currentLine = 0;
					sa[currentLine] = s;
					break;
				default:
					break;
			}
			break;

		case MODEtext:
			// On "end text" the closing line is stored and the buffer trimmed to currentLine + 1
			// entries. The header's argument is parsed again to get the name, so "text one" finds
			// "one". If no object of that name exists, the collected block is discarded.
			if (a.command.equalsIgnoreCase(TEXTend) && a.arg.equalsIgnoreCase(TEXTtext)) {
				currentLine++;
				sa[currentLine] = s;
				currentMode = MODEpage;
				String[] newSa = new String[currentLine + 1];
				for (int i = 0; i < newSa.length; i++) {
					newSa[i] = sa[i];
				}
				Argument b = new Argument(newSa[0]);
				b = new Argument(b.arg);
				zabText currentText = findText(b.command);
				if (currentText != null) {
					currentText.textExtend(newSa);
				}
			} else {
				currentLine++;
				sa[currentLine] = s;
			}
			break;
		case MODElist:
			// Same closing steps as the text block, for a list declared under that name.
			if (a.command.equalsIgnoreCase(TEXTend) && a.arg.equalsIgnoreCase(TEXTlist)) {
				currentLine++;
				sa[currentLine] = s;
				currentMode = MODEpage;
				String[] newSa = new String[currentLine + 1];
				for (int i = 0; i < newSa.length; i++) {
					newSa[i] = sa[i];
				}
				Argument b = new Argument(newSa[0]);
				b = new Argument(b.arg);
				zabScreenList currentList = findList(b.command);
				if (currentList != null) {
					currentList.listExtend(newSa);
				}
			} else {
				currentLine++;
				sa[currentLine] = s;
			}
			break;
		case MODEform:
			// Same closing steps, for forms.
			if (a.command.equalsIgnoreCase(TEXTend) && a.arg.equalsIgnoreCase(TEXTform)) {
				currentLine++;
				sa[currentLine] = s;
				currentMode = MODEpage;
				String[] newSa = new String[currentLine + 1];
				for (int i = 0; i < newSa.length; i++) {
					newSa[i] = sa[i];

				}
				Argument b = new Argument(newSa[0]);
				b = new Argument(b.arg);
				zabForm currentForm = findForm(b.command);
				if (currentForm != null) {
					currentForm.formExtend(newSa);
					// The last form extended is also kept in the context as zabform.
					zabinfo.zabform = currentForm;
				}
			} else {
				currentLine++;
				sa[currentLine] = s;
			}
			break;
		case MODEevent:
			// Same closing steps, for events.
			if (a.command.equalsIgnoreCase(TEXTend) && a.arg.equalsIgnoreCase(TEXTevent)) {
				currentLine++;
				sa[currentLine] = s;
				currentMode = MODEpage;
				String[] newSa = new String[currentLine + 1];
				for (int i = 0; i < newSa.length; i++) {
					newSa[i] = sa[i];
				}
				Argument b = new Argument(newSa[0]);
				b = new Argument(b.arg);
				zabEventAction currentEvent = findEvent(b.command);
				if (currentEvent != null) {
					currentEvent.eventExtend(newSa);
				}
			} else {
				currentLine++;
				sa[currentLine] = s;
			}
			break;
		case MODEscript:
			// Same closing steps, for scripts; the end word is jscript.
			if (a.command.equalsIgnoreCase(TEXTend) && a.arg.equalsIgnoreCase(TEXTscript)) {
				currentLine++;
				sa[currentLine] = s;
				currentMode = MODEpage;
				String[] newSa = new String[currentLine + 1];
				for (int i = 0; i < newSa.length; i++) {
					newSa[i] = sa[i];
				}
				Argument b = new Argument(newSa[0]);
				b = new Argument(b.arg);
				zabScreenScript currentScript = findScript(b.command);
				if (currentScript != null) {
					currentScript.scriptExtend(newSa);
				}
			} else {
				currentLine++;
				sa[currentLine] = s;
			}
			break;
		case MODEmodal:
			// Unlike the other blocks, the line is appended before the end check, which has the
			// same result.
			currentLine++;
			sa[currentLine] = s;
			if (a.command.equalsIgnoreCase(TEXTend) && a.arg.equalsIgnoreCase(TEXTmodal)) {
				currentMode = MODEpage;
				String[] newSa = new String[currentLine + 1];
				for (int i = 0; i < newSa.length; i++) {
					newSa[i] = sa[i];
				}
				Argument b = new Argument(newSa[0]);
				b = new Argument(b.arg);
				zabScreenModal currentModal = findModal(b.command);
				if (currentModal != null) {
					currentModal.modalExtend(newSa);
				}
			}
			break;
		default:
			break;
	}
}

// support methods
private zabText findText(String s) {
	// sections
	for (Enumeration e = pageSections.elements(); e.hasMoreElements(); ) {
		// Returns the first object of the type whose name matches ignoring case, searching
		// sections before sidebars. When both hold the same name, the section wins, and null means
		// the block's contents are dropped.
		Object o = e.nextElement();
		if (o instanceof zabText && 
			((zabText) o).name.equalsIgnoreCase(s)) {
			return (zabText) o;
		}
	}
	// use sidebar
	for (Enumeration e = pageSidebars.elements(); e.hasMoreElements(); ) {
		Object o = e.nextElement();
		if (o instanceof zabText && 
			((zabText) o).name.equalsIgnoreCase(s)) {
			return (zabText) o;
		}
	}
	return null;
}

/**
 * Same search as findText, for list objects.
 */
private zabScreenList findList(String s) {
	// sections
	for (Enumeration e = pageSections.elements(); e.hasMoreElements(); ) {
		Object o = e.nextElement();
		if (o instanceof zabScreenList && 
			((zabScreenList) o).name.equalsIgnoreCase(s)) {
			return (zabScreenList) o;
		}
	}
	// use sidebar
	for (Enumeration e = pageSidebars.elements(); e.hasMoreElements(); ) {
		Object o = e.nextElement();
		if (o instanceof zabScreenList && 
			((zabScreenList) o).name.equalsIgnoreCase(s)) {
			return (zabScreenList) o;
		}
	}
	return null;
}

/**
 * Same search, for forms.
 */
private zabForm findForm(String s) {
	// sections
	for (Enumeration e = pageSections.elements(); e.hasMoreElements(); ) {
		Object o = e.nextElement();
		if (o instanceof zabForm && 
			((zabForm) o).name.equalsIgnoreCase(s)) {
			return (zabForm) o;
		}
	}
	// use sidebar
	for (Enumeration e = pageSidebars.elements(); e.hasMoreElements(); ) {
		Object o = e.nextElement();
		if (o instanceof zabForm && 
			((zabForm) o).name.equalsIgnoreCase(s)) {
			return (zabForm) o;
		}
	}
	return null;
}

/**
 * Same search, for events.
 */
private zabEventAction findEvent(String s) {
	// sections
	for (Enumeration e = pageSections.elements(); e.hasMoreElements(); ) {
		Object o = e.nextElement();
		if (o instanceof zabEventAction && 
			((zabEventAction) o).name.equalsIgnoreCase(s)) {
			return (zabEventAction) o;
		}
	}
	// use sidebar
	for (Enumeration e = pageSidebars.elements(); e.hasMoreElements(); ) {
		Object o = e.nextElement();
		if (o instanceof zabEventAction && 
			((zabEventAction) o).name.equalsIgnoreCase(s)) {
			return (zabEventAction) o;
		}
	}
	return null;
}

/**
 * Same search, for scripts.
 */
private zabScreenScript findScript(String s) {
	// sections
	for (Enumeration e = pageSections.elements(); e.hasMoreElements(); ) {
		Object o = e.nextElement();
		if (o instanceof zabScreenScript && 
			((zabScreenScript) o).name.equalsIgnoreCase(s)) {
			return (zabScreenScript) o;
		}
	}
	// use sidebar
	for (Enumeration e = pageSidebars.elements(); e.hasMoreElements(); ) {
		Object o = e.nextElement();
		if (o instanceof zabScreenScript && 
			((zabScreenScript) o).name.equalsIgnoreCase(s)) {
			return (zabScreenScript) o;
		}
	}
	return null;
}

/**
 * Same search, for modals.
 */
private zabScreenModal findModal(String s) {
	// sections
	for (Enumeration e = pageSections.elements(); e.hasMoreElements(); ) {
		Object o = e.nextElement();
		if (o instanceof zabScreenModal && 
			((zabScreenModal) o).name.equalsIgnoreCase(s)) {
			return (zabScreenModal) o;
		}
	}
	// use sidebar
	for (Enumeration e = pageSidebars.elements(); e.hasMoreElements(); ) {
		Object o = e.nextElement();
		if (o instanceof zabScreenModal && 
			((zabScreenModal) o).name.equalsIgnoreCase(s)) {
			return (zabScreenModal) o;
		}
	}
	return null;
}
 
/****** getpageSections - returns the zabSections ***************************
***************************************************************************/
public Vector getpageSections() {
	// Returns the live Vector, so changes made by callers alter this page.
	return pageSections;
}

/****** getpageSidebars - returns the zabSidebars ***************************
***************************************************************************/
public Vector getpageSidebars() {
	return pageSidebars;
}

/****** getCaption - returns an empty caption *******************************
	Stub method for Zab.
***************************************************************************/
public String getCaption() {
	// Always returns an empty string, not the caption field.
	return "";
}

/****** pageExtend - extends the page with these lines **********************
***************************************************************************/
public void pageExtend(String[] sa, zabInfo zabinfo) {
	// Forcing page mode abandons any block still being collected, so the new lines are read as
	// fresh page-level lines. The parameter sa hides the field of the same name.
	currentMode = MODEpage;
	levelCount = 0;
	load(sa, zabinfo);
}

}
