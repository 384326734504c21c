/*
 * Builds a form description from a line-based specification, read from a file named after the form
 * with ".form" appended or from an array of lines, and stores each recognized setting in public
 * fields. Every line goes through parse. In form mode, parse picks a setting by the first, second
 * or third character of the line's command. In field mode, it gathers lines until an end/field
 * line and hands the block to the matching zabFields in objects. currentMode, sa and currentLine
 * carry state between parse calls, so the lines of a field block must arrive in order.
 */
package elrezo.zab;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class zabForm implements Serializable
{
public static final int AUTOlength = -1;
public static final String TEXTend="end", TEXTfield="field";
public static final String EQUAL="=", COMMA=",", DOT=".";
public static final int ROWSdefault=20;
public static final int LINESmax = 500;			// maximum number of lines for one field definition (fieldExtension)
public static final String EXTform = ".form";
/**
 * Stored in result by load when the form file cannot be opened; otherwise result stays 0.
 */
public final int ERRORfileNotFound=10;

public int result = 0;
public int prow = 0;									// primary row
public String product="";
public String name="Form", caption="", description = "", embed = "";
/**
 * objects holds the zabFields built from an objects line; buttons is only ever filled by inherit.
 */
public Vector buttons = new Vector(), objects = new Vector();
public String table = "", order = "", fixed = "", select = "", pload = "", pstyle = "", focusbutton = "Add", report="", primarykey="";
public String returns = "";
public int layout = 1;
public int numberOfObjects = 0, numberOfButtons = 0;

public int currentLine = 0, currentMode = 0;
public final int MODEform = 0, MODEfield = 1;

public zabInfo zabinfo=null;

/**
 * Holds the field block being collected, with the opening line at index 0 and currentLine pointing
 * at the last stored line.
 */
public String [] sa=null;
public String dtpaging="", dtordering="", dtinfo="", dtlengthChange="", dtsearching="", dtlengthmenu="";


public zabForm()
{
}

// extended constructor zabForm('form+extention', zabInfo)
public zabForm (String fnext, zabInfo zabinfo)
{
// parseName may first copy a parent form, and only then does load parse this form's file, so
// settings in the file override inherited ones.
this.zabinfo=zabinfo;
returns = zabinfo.servlet;
parseName (fnext,zabinfo);	
load (zabinfo);
}

// constructor from the lines of a form specification
public zabForm (String[] fnext, zabInfo zabinfo)
{
this.zabinfo=zabinfo;
returns = zabinfo.servlet;
load (fnext);
}


// take form +extension where form = form name and extension is list of properties
public void parseName (String fnext, zabInfo zabinfo)
{
this.zabinfo=zabinfo;
returns = zabinfo.servlet;
name=fnext.trim();

// searching for inherited form + extension
Argument argument = new Argument(name,'<');
if (argument.arg.length()>0)
	{
	String temp = argument.command;
	zabForm zabform = new zabForm (argument.arg, zabinfo);
	inherit(zabform);	
	name = temp;
	}
}

// inherited the given form
public void inherit (zabForm zabform)
{
// Only references are copied, so both forms share the same Vectors; clearing objects here on a
// later objects line also empties the parent's list.
buttons = zabform.buttons;
caption = zabform.caption;
embed = zabform.embed;
objects = zabform.objects;
table = zabform.table;
order = zabform.order;
fixed = zabform.fixed;
select = zabform.select;
layout = zabform.layout;
returns = zabform.returns;
numberOfButtons = zabform.numberOfButtons;
numberOfObjects = zabform.numberOfObjects;
}


public boolean load (zabInfo zabinfo)
{
// For example, name "customer" reads "customer.form".
String s, file = name + EXTform;

ParseFile res = new ParseFile (file, zabinfo);
if (!res.startRead())
	{
	result = ERRORfileNotFound;
	return false;
	}

while((s=res.readNext()) != null)
	parse(s);

return true;
}

/**
 * Does not reset currentMode, so an unfinished field block continues across calls.
 */
public void load (String [] fnext)
{
int i;

for(i = 0; i<fnext.length; i++)
	parse(fnext[i]);
}


public void parse (String s)
{
Argument argument=new Argument(s);
zabFields f = null;
String [] sTemp = null;
int i;
String ss = null;

switch (currentMode)
	{
	case MODEform:
		switch(argument.c0)
			{
			case 'b':							// for focus button
				focusbutton = argument.arg;
				break;
			case 'c':							// for 'caption=...'
				caption=argument.arg;
				break;
			case 'd':							// for 'description=...' and the dt* settings
				// Any other command starting with 'd' sets description.
				if (argument.command.equalsIgnoreCase("dtpaging")) dtpaging=argument.arg; 
				else if (argument.command.equalsIgnoreCase("dtordering")) dtordering=argument.arg;
				else if (argument.command.equalsIgnoreCase("dtinfo")) dtinfo=argument.arg;
				else if (argument.command.equalsIgnoreCase("dtlengthChange")) dtlengthChange=argument.arg;
				else if (argument.command.equalsIgnoreCase("dtsearching")) dtsearching=argument.arg;
				else if (argument.command.equalsIgnoreCase("dtlengthmenu")) dtlengthmenu=argument.arg;
				else description=argument.arg;
				break;
			case 'e':							// for 'embed=...'
				// Only commands whose second character is 'm' set embed; other 'e' commands are
				// ignored.
				switch(argument.c1)
					{
					default:
						break;
					case 'm':
						embed=argument.arg;
						break;
					}
				break;
			case 'f':							// for currentMode=FIELD
				// The third character separates "form" ('r') and "fixed" ('x'); "field", or any
				// other 'f' command, opens a field block.
				switch (argument.c2)
					{
					default:
						// insert FIELD directive as begin sequence of lines
						currentMode=MODEfield;
						sa = new String [LINESmax];
						currentLine = 0;
						sa [currentLine] = s;
						break;
					case 'r':
						// form rename: 'form=new_name' 
						name = argument.arg;
						break;
					case 'x':
						// fixed fields
						fixed = argument.arg;
						break;
					}
				break;
			case 'l':							// for window property layout
				layout = zabTools.getInt(argument.arg);
				break;
			case 'o':							// for objects i.e objects=field1,field2,field3
				// "objects" has 'b' as second character; "order" and any other 'o' command fall to
				// default.
				switch(argument.c1)
					{
					default:               // for 'order by ...'
						order=argument.arg;
						break;
					case 'b':
						sTemp = zabTools.parse(argument.arg, COMMA);
						objects.removeAllElements();
						for (i = 0; i < sTemp.length; i++)
							{
							f = new zabFields (sTemp[i], zabinfo);
							objects.addElement (f);
							}
						// The count follows the last objects line, since the list is rebuilt each
						// time.
						numberOfObjects = sTemp.length;
						break;
					}
				break;
			case 'p':
				switch(argument.c1)
					{
					default:
						break;
					case 'l':				// for pload=procedureName
						pload=argument.arg;
						break;
					case 'r':				// for primary key or prow=rowPosition
						// "prow" has 'o' as third character; "primarykey" and other "pr" commands
						// set primarykey.
						switch (argument.c2)
							{
							default:
								primarykey = argument.arg;
								break;
							case 'o':
								prow=zabTools.getInt(argument.arg);
								break;
							}
						break;
					case 's':
						pstyle=argument.arg;	// for pstyle=print style
						break;
					}
				break;
			case 'r':
				// "report" is told apart from "returns" by the third character; returns is looked
				// up through zabinfo, not taken literally.
				switch (argument.c2)
					{
					default:
						break;
					case 'p': 
						report = argument.arg;		// for report=report name attached for the form
						break;
					case 't':
						returns = zabinfo.get(argument.arg);			// for returns=attribute
						break;
					}
				break;
			case 's':							// for select=select means
				select=argument.arg;
				break;
			case 't':							// for table=table_name
				table=argument.arg;
				break;
			}
		break;
	case MODEfield:
		if (argument.command.equalsIgnoreCase(TEXTend) && argument.arg.equalsIgnoreCase(TEXTfield))
			{
			// The closing line is stored too, so the field receives its block with both opening
			// and closing lines.
			currentLine++;
			sa[currentLine] = s;
			
			currentMode = MODEform;
			String [] newSql = new String [currentLine + 1];
			
			// form a truncated copy of the field lines
			for (i=0; i < newSql.length; i++)
				newSql [i] = sa [i];
			
			// The opening line's argument is parsed again, and its command is the field name
			// looked up; without a matching field the block is dropped.
			Argument fieldArgument = new Argument(newSql[0]);
			fieldArgument = new Argument(fieldArgument.arg);
			zabFields currentField = findField(fieldArgument.command);
			if (currentField != null)
				currentField.fieldExtend (newSql);
			break;
			}// continue
		currentLine++;
		sa[currentLine] = s;
		break;
	}
}


/**
 * Forces form mode first, so lines parse as form settings even if a field block was left open.
 */
public void formExtend (String [] saa)
{
currentMode = MODEform;
load (saa);
}

/**
 * Returns the first zabFields whose name matches case-insensitively, or null.
 */
private zabFields findField (String field)
{
zabFields f;
Enumeration e = objects.elements();
Object o;

while(e.hasMoreElements())
	{
	o = e.nextElement();
	if (o instanceof zabFields 
		&& ( (f=(zabFields)o ).name.equalsIgnoreCase (field) ))
		return f;
	}
return null;
}

}
