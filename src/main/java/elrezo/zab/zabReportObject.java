/*
 * Turns a screen definition into a populated report object: a caption, a style, a layout, a font,
 * embed and empty strings, and two Vectors of components (pageSections and pageSidebars) that hold
 * zabText, zabScreenList, zabForm, zabScreenScript and zabEventAction objects. Input comes from a
 * ".screen" file through load(zabInfo), from an array of lines, or from lines that makeFromTable
 * generates out of a zabTableDef when no file exists. Every line goes through parse, a state
 * machine on currentMode: in page mode single lines set properties or rebuild the component
 * Vectors, while a block-opening line buffers lines in sa until its matching "end" line. The
 * finished block is then handed to the component of the same name, so a "sections"/"sidebar" line
 * must come before the blocks that fill its components.
 */
package elrezo.zab;

import java.awt.Point;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

public class zabReportObject implements Serializable
{
    public int levelCount = 0;
    public Stack modeStack = new Stack();

    public static final char EQUAL = '=';
    public static final char DQUOTE = '"';
    public static final String TEXTend = "end";
    public static final String TEXTtext = "text";
    public static final String TEXTlist = "list";
    public static final String TEXTform = "form";
    public static final String TEXTscript = "jscript";
    public static final String TEXTevent = "event";
    public static final String TEXTmethod = "method";
    public static final String COMMA = ",";
    /**
     * Capacity of the sa buffer for one block, counting both the opening line and the end line.
     */
    public final static int LINESmax = 1000;
    public static final String EXTpage = ".screen";
    /**
     * Stored in result when load(zabInfo) cannot start reading the screen file.
     */
    public final int ERRORfileNotFound = 10;

    public int result = 0;
    /**
     * Being transient, this field is not serialized, so an instance restored by deserialization
     * holds false here rather than true.
     */
    public transient boolean firstForm = true;

    public String product = "";

    public String name = "Screen";
    public String caption = "";
    public String empty = "";
    public String style = "";
    public String layout = "";
    public String font = "Comic Sans MS";
    public String embed = "";
    public Point offset = new Point(0,0);

    public final int TYPEpage = 0;
    public final int TYPEtext = 1;
    public final int TYPElist = 2;
    public final int TYPEform = 3;
    public final int TYPEscript = 4;
    public final int TYPEevent = 5;
    /**
     * Component kind chosen for the current item of a "sections" or "sidebar" list; it is reset to
     * TYPEtext only once per list, not once per item.
     */
    public int currentType = TYPEpage;
    public final int TYPEmethod = 6;

    public final int MODEpage = 0;
    public final int MODElist = 1;
    public final int MODEfield = 2;
    public final int MODEform = 3;
    public final int MODEaction = 4;
    public final int MODEtext = 5;
    public final int MODEscript = 6;
    public final int MODEevent = 7;
    public final int MODEmethod = 8;

    /**
     * Parser state: MODEpage handles single property lines, and every other mode means parse is
     * inside a block and only buffers lines until the matching end line.
     */
    public int currentMode = MODEpage;
    /**
     * Index of the last filled slot in sa for the block being buffered; it is 0 right after the
     * opening line.
     */
    public int currentLine = 0;

    /**
     * Sidebar and section components in declaration order; the find* helpers search pageSections
     * first, then pageSidebars.
     */
    public Vector pageSidebars = new Vector();
    public Vector pageSections = new Vector();
    /**
     * Buffer for the lines of the block currently being read, reallocated with LINESmax slots at
     * each block opening; makeFromTable also uses it for the primary-key pieces before any block
     * opens.
     */
    public String[] sa;

    public zabReportObject()
    {
    }

    /**
     * Resolves the name (and any inherited screen) first, because load builds its file name from
     * name; if no "<name>.screen" file can be read, a definition is generated from the table
     * instead.
     */
    public zabReportObject (String pageName, zabInfo z)
    {
        parseName(pageName, z);
        if (load(z) == false)
            makeFromTable(pageName, z);
    }

    /**
     * Builds a two-part screen, a "list one" sidebar and a "form one" section, for the table named
     * in pageName, writes it as definition lines, and feeds those lines through load. Nothing is
     * loaded when the table has no columns or when the select field is not one of its fields.
     */
    public void makeFromTable(String pageName, zabInfo z)
    {
        // The table comes from the parenthesis split of pageName, and the field and value come
        // from an equals split of the text inside it; with no equals part selectField is empty and
        // the list and form are unfiltered.
        Argument A = new Argument(pageName, '(', ')');
        String table = A.commandNoChange;
        A = new Argument(A.arg, EQUAL);
        String selectField = A.commandNoChange;
        String selectValue = A.arg;

        zabTableDef T = new zabTableDef(table, z);
        // Returning here leaves the object with its defaults and no components, since nothing has
        // been parsed.
        if (T.columns.length() <= 0)
            return;
        if ((selectField.length() > 0) && !hasField(T, selectField))
            return;

        caption = T.caption;

        Vector fieldLines = new Vector();

        // There are exactly 22 slots: 18 fixed lines plus 4 for the hidden select field. In the
        // unfiltered case those 4 are filled with blanks, so no slot is left null.
        String[] lines = new String[22];
        int i = 0;
        lines[i++] = "screen " + pageName;
        lines[i++] = "sidebar list one";
        lines[i++] = "sections form one";

        lines[i++] = "list one";
        lines[i++] = "table " + table;
        
        // Builds the quoted filter, for example select "cust='42'", or select "" when there is no
        // select field; only this SQL text goes through sqlLiteral, while the link, caption and
        // default use the raw value.
        lines[i++] = "select \"";
        if (selectField.length() > 0)
            lines[i-1] += selectField + "='" + sqlLiteral(selectValue) + "'";
        lines[i-1] += DQUOTE;
        
        lines[i++] = "navigators search, alpha";
        
        // Splits the primary key on commas and skips zid. For example, with key "zid,cust,line"
        // and select cust=42, order becomes "cust,line" and rowID becomes "&cust=42&line=?", so
        // the select field is fixed in the link and the other key parts stay as "?".
        sa = zabTools.parse(T.primaryKey, COMMA);
        String order = "";
        String rowID = "";
        for (int k=0; k<sa.length; k++)
        {
            if (!sa[k].equalsIgnoreCase("zid"))
            {
                if (order.length() > 0)
                    order += COMMA;
                order += sa[k];

                if (sa[k].equals(selectField))
                    rowID += "&" + sa[k] + EQUAL + selectValue;
                else
                    rowID += "&" + sa[k] + "=?";
            }
        }

        lines[i++] = "order " + order;
        // Each list row links back to this same screen with command=Show plus the key pairs from
        // rowID, followed by the table's list columns when it has any.
        lines[i++] = "objects " + order + " attrib(link \"" + z.servlet + "?screen=" + pageName + "&command=" + "Show" + rowID + "\")";
        if (T.listColumns.length() > 0)
            lines[i-1] += "," + T.listColumns;

        lines[i++] = "end list";
        lines[i++] = "form one";
        lines[i++] = "table " + table;
        lines[i++] = "order " + order;
        
        lines[i++] = "select \"";
        if (selectField.length() > 0)
            lines[i-1] += selectField + "='" + sqlLiteral(selectValue) + "'";
        lines[i-1] += DQUOTE;

        lines[i++] = "return \"" + z.servlet + "\"";

        // The form offers these buttons first, then the editable fields collected below.
        String buttons = "Show,Clear,Add, Update, Delete, *next,Top, Previous, Next, Bottom";
        String attribs = "";
        String caption = "";
        if (selectField.length() > 0)
            caption = "\"<h3>" + selectValue + "</h3><p>\",";

        // Collects every non-system field into attribs as "name [attrib(...)] [display(...)], ",
        // and collects a field/pick/end-field block into fieldLines for each field that has a pick
        // value.
        Enumeration e = T.tableFields.elements();
        while (e.hasMoreElements())
        {
            zabFields F = (zabFields)e.nextElement();
            // Skips the system columns zid, ztime, zutime, zauserid, zuuserid, zaip and zuip,
            // ignoring case.
            if ((!F.name.equalsIgnoreCase("zid")) &&
                (!F.name.equalsIgnoreCase("ztime")) &&
                (!F.name.equalsIgnoreCase("zutime")) &&
                (!F.name.equalsIgnoreCase("zauserid")) &&
                (!F.name.equalsIgnoreCase("zuuserid")) &&
                (!F.name.equalsIgnoreCase("zaip")) &&
                (!F.name.equalsIgnoreCase("zuip")))
            {
                attribs += F.name;
                if (!F.attrib.equals(""))
                    attribs += " attrib(" + F.attrib + ")";
                if (!F.display.equals(""))
                    attribs += " display(" + F.display + ")";
                if (!F.pick.equals(""))
                {
                    fieldLines.addElement("field " + F.name);
                    fieldLines.addElement("pick " + F.pick);
                    fieldLines.addElement("end field");
                }

                attribs += COMMA + " ";
            }
        }

        if (selectField.length() > 0)
        {
            lines[i++] = "caption \"" + selectValue + "\"";
        }
        else
        {
            // Uses this.caption, the field copied from T.caption above, because a local variable
            // named caption shadows it in this method.
            lines[i++] = "caption " + this.caption;
        }
        lines[i++] = "pstyle 3";
        lines[i++] = "objects " + buttons + ", " + attribs;
        
        if (selectField.length() > 0)
        {
            // Hides the select field on the form and defaults it to the select value, so records
            // the form adds stay inside the filter.
            lines[i++] = "field " + selectField;
            lines[i++] = "attrib hidden";
            lines[i++] = "default \"" + selectValue + "\"";
            lines[i++] = "end field";
        }
        else
        {
            // Blanks rather than nulls: load(String[]) stops at the first null, so a null here
            // would cut off the pick fields and the final "end form" and "end screen" lines.
            lines[i++] = "";
            lines[i++] = "";
            lines[i++] = "";
            lines[i++] = "";
        }

        // Appends the pick-field lines after the 22 fixed lines and closes the form and the
        // screen. With two pick fields, for example, fieldLines holds 6 lines and ff holds 30:
        // indexes 0–21 are fixed lines, 22–27 are pick lines, 28 is "end form" and 29 is "end
        // screen".
        String[] ff = new String[lines.length + fieldLines.size() + 2];
        int j = 0;
        for (i=0; i<ff.length-2; i++)
        {
            if (i<lines.length)
                ff[i] = lines[i];
            else
            {
                ff[i] = fieldLines.elementAt(j) + "";
                j++;
            }
        }
        ff[ff.length - 2] = "end form";
        ff[ff.length - 1] = "end screen";

        load(ff, z);
    }

    public zabReportObject (String[] pageLines, zabInfo z)
    {
        load(pageLines, z);
    }

    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal; for
     * example O'Brien becomes O''Brien.
     */
    private static String sqlLiteral(String value)
    {
        return value.replace("'", "''");
    }

    /**
     * Matches the name against the table's fields, ignoring case; the first match returns true.
     */
    private boolean hasField(zabTableDef T, String field)
    {
        Enumeration e = T.tableFields.elements();
        while (e.hasMoreElements())
        {
            zabFields F = (zabFields)e.nextElement();
            if (F.name.equalsIgnoreCase(field))
                return true;
        }
        return false;
    }

    /**
     * Sets name to the text before the first '=' in pageName. An '=' at index 0 is ignored, so the
     * whole trimmed string is used. When the '<' split yields a non-empty argument, the screen
     * named by that argument is loaded and inherited, and name becomes the part before it.
     */
    public void parseName(String pageName, zabInfo z)
    {
        int x = pageName.indexOf(EQUAL);
        if (x > 0)
            name = pageName.substring(0, x).trim();
        else
            name = pageName.trim();
        
        Argument A = new Argument(name, '<');
        if (A.arg.length() > 0)
        {
            String ref = A.command;
            zabScreenObject s = new zabScreenObject(A.arg, z);
            inherit(s);
            name = ref;
        }
    }//parseName

    /**
     * Assigns references and does not copy them, so this report shares the Vectors of s; a later
     * "sections" or "sidebar" line runs removeAllElements on these same Vectors and empties them
     * in s too.
     */
    public void inherit(zabScreenObject s)
    {
        caption = s.caption;
        style = s.style;
        layout = s.layout;
        font = s.font;
        embed = s.embed;
        empty = s.empty;
        pageSections = s.pageSections;
        pageSidebars = s.pageSidebars;
    }

    /**
     * Reads "<name>.screen" line by line into parse. It returns false and sets result only when
     * reading cannot start; otherwise it returns true whatever the lines contained.
     */
    public boolean load(zabInfo z)
    {
        String fileName = name + EXTpage;
        ParseFile parser = new ParseFile(fileName, z);
        if (!parser.startRead())
        {
            result = ERRORfileNotFound;
            return false;
        }

        String line;
        try
        {
            while ((line = parser.readNext()) != null)
                parse(line, z);
        }
        finally
        {
            // The parser is closed even if parse throws partway through the file.
            parser.close();
        }
        return true;
    }

    /**
     * Parses lines in order and stops at the end of the array or at the first null entry,
     * whichever comes first.
     */
    public void load(String[] lines, zabInfo z)
    {
        int i =0;
        while ((i<lines.length) && (lines[i] != null))
        {
            parse(lines[i], z);
            i++;
        }
    }

    /**
     * Handles one definition line according to currentMode; state carries across calls, so lines
     * must arrive in file order.
     */
    public void parse(String line, zabInfo z)
    {
        // Records this report on z before each line, so z always refers to the report being
        // parsed.
        z.myreport = this;

        Argument A = new Argument(line);
        String[] saTemp = null;

        switch(currentMode)
        {
            case MODEpage:
                switch(A.c0)
                {
                    // In page mode, a line keyed 'c' sets the caption, and the remaining keys
                    // either set a property or open a block, with further characters (c1, c2)
                    // telling keys apart when they share a letter.
                    case 'c':
                        caption = A.arg;
                        break;

                    case 'e':
                        switch(A.c1)
                        {
                            case 'm':
                                switch(A.c2)
                                {
                                    case 'p':
                                        empty = A.arg;
                                        break;
                                    default:
                                        embed = A.arg;
                                        break;
                                }
                                break;
                            // Opens an event block. Each block opening allocates a fresh sa, so
                            // any lines left over from an earlier block are discarded.
                            case 'v':
                                currentMode = MODEevent;
                                sa = new String[LINESmax];
                                currentLine = 0;
                                sa[currentLine] = line;
                                break;
                            default:
                                break;
                        }
                        break;

                    // A key with 'n' in c2 sets the font; any other key starting with 'f' opens a
                    // form block.
                    case 'f':
                        switch(A.c2)
                        {
                            case 'n':
                                font = A.arg;
                                break;
                            default:
                                currentMode = MODEform;
                                sa = new String[LINESmax];
                                currentLine = 0;
                                sa[currentLine] = line;
                                break;
                        }
                        break;

                    case 'j':
                        currentMode = MODEscript;
                        sa = new String[LINESmax];
                        currentLine = 0;
                        sa[currentLine] = line;
                        break;

                    // A key with 'a' in c1 sets the layout; any other key starting with 'l' opens
                    // a list block.
                    case 'l':
                        switch(A.c1)
                        {
                            case 'a':
                                layout = A.arg;
                                break;
                            default:
                                currentMode = MODElist;
                                sa = new String[LINESmax];
                                currentLine = 0;
                                sa[currentLine] = line;
                                break;
                        }
                        break;

                    case 'm':
                        currentMode = MODEmethod;
                        sa = new String[LINESmax];
                        currentLine = 0;
                        sa[currentLine] = line;
                        break;

                    case 's':
                        switch(A.c1)
                        {
                            case 'c':
                                name = A.arg;
                                break;

                            case 'i':
                                // Replaces the whole sidebar list, so a second sidebar line
                                // discards the components created by the first.
                                pageSidebars.removeAllElements();
                                currentType = TYPEtext;
                                saTemp = zabTools.parse(A.arg, COMMA);
                                int numberOfSidebars = saTemp.length;
                                for (int i = 0; i < numberOfSidebars; i++)
                                {
                                    // An item with a space is split into a type word and a name,
                                    // and the type is chosen by the first letter of the lowercased
                                    // word. An item without a space keeps the type of the item
                                    // before it, or text if it is the first item.
                                    int j = saTemp[i].indexOf(" ");
                                    if (j >= 0)
                                    {
                                        String temp = saTemp[i].substring(0, j);
                                        temp = temp.toLowerCase();
                                        saTemp[i] = saTemp[i].substring(j + 1, saTemp[i].length());
                                        switch (temp.charAt(0))
                                        {
                                            case 'e' :
                                                currentType = TYPEevent;
                                                break;
                                            case 'f' :
                                                currentType = TYPEform;
                                                break;
                                            case 'l' :
                                                currentType = TYPElist;
                                                break;
                                            // TYPEmethod has no case in the switch below, so a
                                            // method item is created as a zabText.
                                            case 'm' :
                                                currentType = TYPEmethod;
                                                break;
                                            // Sidebars accept both 'j' and 's' for script; the
                                            // sections list further down maps only 'j' to script.
                                            case 'j' :
                                            case 's' :
                                                currentType = TYPEscript;
                                                break;
                                            default :
                                                currentType = TYPEtext;
                                                break;
                                        }

                                    }
                                    switch (currentType)
                                    {
                                        case TYPElist:
                                            pageSidebars.addElement(new zabScreenList(saTemp[i], z));
                                            break;
                                        case TYPEform:
                                            pageSidebars.addElement(new zabForm(saTemp[i], z));
                                            break;
                                        case TYPEscript:
                                            pageSidebars.addElement(new zabScreenScript(saTemp[i], z));
                                            break;
                                        case TYPEevent:
                                            pageSidebars.addElement(new zabEventAction(saTemp[i]));
                                            break;
                                        default:
                                            pageSidebars.addElement(new zabText(saTemp[i], z));
                                            break;
                                    }
                                }
                                break;

                            case 't':
                                style = A.arg;
                                break;

                            default:
                                // Reached for the other 's' keys, which the generated "sections"
                                // line uses; the whole section list is rebuilt the same way as the
                                // sidebars.
                                pageSections.removeAllElements();
                                currentType = TYPEtext;
                                saTemp = zabTools.parse(A.arg, COMMA);
                                int numberOfSections = saTemp.length;
                                for (int i = 0; i < numberOfSections; i++)
                                {
                                    int j = saTemp[i].indexOf(" ");
                                    if (j >= 0)
                                    {
                                        String temp = saTemp[i].substring(0, j);
                                        temp = temp.toLowerCase();
                                        saTemp[i] = saTemp[i].substring(j + 1, saTemp[i].length());
                                        switch (temp.charAt(0))
                                        {
                                            case 'e' :
                                                currentType = TYPEevent;
                                                break;
                                            case 'f' :
                                                currentType = TYPEform;
                                                break;
                                            // Unlike sidebars, an item typed with 's' here falls
                                            // to the default and becomes a zabText.
                                            case 'j' :
                                                currentType = TYPEscript;
                                                break;
                                            case 'l' :
                                                currentType = TYPElist;
                                                break;
                                            case 'm' :
                                                currentType = TYPEmethod;
                                                break;
                                            default :
                                                currentType = TYPEtext;
                                                break;
                                        }
                                    }
                                    switch (currentType)
                                    {
                                        case TYPElist:
                                            pageSections.addElement(new zabScreenList(saTemp[i], z));
                                            break;
                                        case TYPEform:
                                            pageSections.addElement(new zabForm(saTemp[i], z));
                                            break;
                                        case TYPEscript:
                                            pageSections.addElement(new zabScreenScript(saTemp[i], z));
                                            break;
                                        case TYPEevent:
                                            pageSections.addElement(new zabEventAction(saTemp[i]));
                                            break;
                                        default:
                                            pageSections.addElement(new zabText(saTemp[i], z));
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
                        sa[currentLine] = line;
                        break;

                    default:
                        break;
                }   // switch (A.c0)
                break;    // case MODEpage:

            case MODElist:
                if (A.command.equalsIgnoreCase(TEXTend) &&
                    A.arg.equalsIgnoreCase(TEXTlist))
                {
                    // The end line is stored as well, so the block passed on includes its opening
                    // line and its end line.
                    currentLine++;
                    sa[currentLine] = line;
                    currentMode = MODEpage;
                    // Trims the LINESmax buffer to the lines actually used. For example, an
                    // opening line, three body lines and an end line leave currentLine at 4, which
                    // gives 5 entries.
                    String[] newLines = new String[currentLine + 1];
                    for (int i = 0; i < newLines.length; i++)
                    {
                        newLines[i] = sa[i];
                    }
                    // The second Argument takes the command of the opening line's argument as the
                    // component name; in the generated definition, "list one" looks up "one".
                    A = new Argument(newLines[0]);
                    A = new Argument(A.arg);
                    zabScreenList list = findList(A.command);
                    // A block whose name matches no declared list is silently dropped.
                    if (list != null) list.listExtend(newLines);
                }
                else
                {
                    currentLine++;
                    sa[currentLine] = line;
                }
                break;    // case MODElist:

            case MODEform:
                if (A.command.equalsIgnoreCase(TEXTend) &&
                    A.arg.equalsIgnoreCase(TEXTform))
                {
                    currentLine++;
                    sa[currentLine] = line;
                    currentMode = MODEpage;
                    String[] newLines = new String[currentLine + 1];
                    for (int i = 0; i < newLines.length; i++)
                    {
                        newLines[i] = sa[i];
                    }
                    A = new Argument(newLines[0]);
                    A = new Argument(A.arg);
                    zabForm form = findForm(A.command);
                    if (form != null) form.formExtend(newLines);
                }
                else
                {
                    currentLine++;
                    sa[currentLine] = line;
                }
                break;    // case MODEform:

            case MODEtext:
                if (A.command.equalsIgnoreCase(TEXTend) &&
                    A.arg.equalsIgnoreCase(TEXTtext))
                {
                    currentLine++;
                    sa[currentLine] = line;
                    currentMode = MODEpage;
                    String[] newLines = new String[currentLine + 1];
                    for (int i = 0; i < newLines.length; i++)
                    {
                        newLines[i] = sa[i];
                    }
                    A = new Argument(newLines[0]);
                    A = new Argument(A.arg);
                    zabText text = findText(A.command);
                    if (text != null) text.textExtend(newLines);
                }
                else
                {
                    currentLine++;
                    sa[currentLine] = line;
                }
                break;    // case MODEtext:

            case MODEscript:
                if (A.command.equalsIgnoreCase(TEXTend) &&
                    A.arg.equalsIgnoreCase(TEXTscript))
                {
                    currentLine++;
                    sa[currentLine] = line;
                    currentMode = MODEpage;
                    String[] newLines = new String[currentLine + 1];
                    for (int i = 0; i < newLines.length; i++)
                    {
                        newLines[i] = sa[i];
                    }
                    A = new Argument(newLines[0]);
                    A = new Argument(A.arg);
                    zabScreenScript script = findScript(A.command);
                    if (script != null) script.scriptExtend(newLines);
                }
                else
                {
                    currentLine++;
                    sa[currentLine] = line;
                }
                break;    // case MODEscript:

            case MODEevent:
                if (A.command.equalsIgnoreCase(TEXTend) &&
                    A.arg.equalsIgnoreCase(TEXTevent))
                {
                    currentLine++;
                    sa[currentLine] = line;
                    currentMode = MODEpage;
                    String[] newLines = new String[currentLine + 1];
                    for (int i = 0; i < newLines.length; i++)
                    {
                        newLines[i] = sa[i];
                    }
                    A = new Argument(newLines[0]);
                    A = new Argument(A.arg);
                    zabEventAction event = findEvent(A.command);
                    if (event != null) event.eventExtend(newLines);
                }
                else
                {
                    currentLine++;
                    sa[currentLine] = line;
                }
                break;    // case MODEevent:

            // Method blocks are buffered but never passed to any component; the end line only
            // returns the parser to page mode and is not stored.
            case MODEmethod:
                if (A.command.equalsIgnoreCase(TEXTend) &&
                    A.arg.equalsIgnoreCase(TEXTmethod))
                {
                    currentMode = MODEpage;
                }
                else
                {
                    currentLine++;
                    sa[currentLine] = line;
                }
                break;    // case MODEmethod:
        }// switch (currentMode)
    }

    /**
     * Searches pageSections and then pageSidebars, and returns the first zabText whose name
     * matches while ignoring case, or null. The other find* methods below work the same way for
     * their own types.
     */
    private zabText findText(String name)
    {
        Enumeration e;
        Object o;
        e = pageSections.elements();
        while (e.hasMoreElements())
        {
            o = e.nextElement();
            if (o instanceof zabText)
            {
                zabText b = (zabText) o;
                if (b.name.equalsIgnoreCase(name)) return b;
            }
        }
        e = pageSidebars.elements();
        while (e.hasMoreElements())
        {
            o = e.nextElement();
            if (o instanceof zabText)
            {
                zabText b = (zabText) o;
                if (b.name.equalsIgnoreCase(name)) return b;
            }
        }
        return null;
    }

    private zabScreenList findList(String name)
    {
        Enumeration e;
        Object o;
        e = pageSections.elements();
        while (e.hasMoreElements())
        {
            o = e.nextElement();
            if (o instanceof zabScreenList)
            {
                zabScreenList b = (zabScreenList) o;
                if (b.name.equalsIgnoreCase(name)) return b;
            }
        }
        e = pageSidebars.elements();
        while (e.hasMoreElements())
        {
            o = e.nextElement();
            if (o instanceof zabScreenList)
            {
                zabScreenList b = (zabScreenList) o;
                if (b.name.equalsIgnoreCase(name)) return b;
            }
        }
        return null;
    }

    private zabForm findForm(String name)
    {
        Enumeration e;
        Object o;
        e = pageSections.elements();
        while (e.hasMoreElements())
        {
            o = e.nextElement();
            if (o instanceof zabForm)
            {
                zabForm b = (zabForm) o;
                if (b.name.equalsIgnoreCase(name)) return b;
            }
        }
        e = pageSidebars.elements();
        while (e.hasMoreElements())
        {
            o = e.nextElement();
            if (o instanceof zabForm)
            {
                zabForm b = (zabForm) o;
                if (b.name.equalsIgnoreCase(name)) return b;
            }
        }
        return null;
    }

    private zabEventAction findEvent(String name)
    {
        Enumeration e;
        Object o;
        e = pageSections.elements();
        while (e.hasMoreElements())
        {
            o = e.nextElement();
            if (o instanceof zabEventAction)
            {
                zabEventAction b = (zabEventAction) o;
                if (b.name.equalsIgnoreCase(name)) return b;
            }
        }
        e = pageSidebars.elements();
        while (e.hasMoreElements())
        {
            o = e.nextElement();
            if (o instanceof zabEventAction)
            {
                zabEventAction b = (zabEventAction) o;
                if (b.name.equalsIgnoreCase(name)) return b;
            }
        }
        return null;
    }

    private zabScreenScript findScript(String name)
    {
        Enumeration e;
        Object o;
        e = pageSections.elements();
        while (e.hasMoreElements())
        {
            o = e.nextElement();
            if (o instanceof zabScreenScript)
            {
                zabScreenScript b = (zabScreenScript) o;
                if (b.name.equalsIgnoreCase(name)) return b;
            }
        }
        e = pageSidebars.elements();
        while (e.hasMoreElements())
        {
            o = e.nextElement();
            if (o instanceof zabScreenScript)
            {
                zabScreenScript b = (zabScreenScript) o;
                if (b.name.equalsIgnoreCase(name)) return b;
            }
        }
        return null;
    }

    /**
     * Returns the live Vector, not a copy, so changes made by callers affect this report.
     */
    public Vector getpageSections()
    {
        return pageSections;
    }

    public Vector getpageSidebars()
    {
        return pageSidebars;
    }

    public String getCaption()
    {
        return "";
    }

    /**
     * Resets the parser to page mode and levelCount to 0 before parsing more lines into the
     * existing report. Any block left open by earlier input is abandoned, and a new "sections" or
     * "sidebar" line replaces the existing components.
     */
    public void pageExtend(String[] lines, zabInfo z)
    {
        currentMode = MODEpage;
        levelCount = 0;
        load(lines, z);
    }

}
