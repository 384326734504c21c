package elrezo.zab;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
Zab list handling.
*/

public class zabScreenList
implements Serializable
{
  /**
  Constants
  */
  static public final int AUTOlength = -1;
  static public final char DQUOTE = '"';
  static public final String TEXTend = "end";
  static public final String TEXTfield = "field";
  static public final String EQUAL = "=";
  static public final String COMMA = ",";
  static public final String DOT = ".";
  static public final int ROWSdefault = 10;
  // Max number of lines in a field definition
  static public final int LINESmax = 500;
  static public final String EXTlist = ".list";
  /**
  Error codes.
  */
  final public int ERRORfileNotFound = 10;
  /**
   * Set to ERRORfileNotFound only by load(zabInfo) when the file is missing. Nothing here resets
   * it to 0.
   */
  public int result = 0;

  public String product = "";
  public String name = "List";
  public Vector objects = new Vector();
  /**
   * Fixed at 100 entries. A mask line maps the i-th comma-separated item to masks[i], so it can
   * hold at most 100 items.
   */
  public boolean[] masks = new boolean[100];
  public String caption = "";
  public String table = "";
  public String order = "";
  public String fixed = "";
  public String tot = "";
  public String head = "";
  public String select = "";
  public String searchselect = "";
  public String ajaxobjects = "";
  public String linkobjects = "";
  public String linksql = "";
  public String primarykey = "";
  public String fieldlength = "1";
  public String collapse = "Yes";
  public String moblist = "";
  public String stateSave = "";
  public int indexlinkobjects = 0;
  public int rows = ROWSdefault;
  public String rptparams = "";
  public String navigators = "";
  public int maxheight = 0;
  public int maxwidth = 0;

  public int numberOfObjects = 0;
  public int currentLine = 0;
  public int currentMode = 0;

  /**
  Modes
  */
  // Normal mode, everything but fields
  final public int MODElist = 0;
  // Field mode. A field spec is loaded
  final public int MODEfield = 1;

  /**
   * Holds the lines of the field block being read in MODEfield. Each block start replaces it with
   * a fresh LINESmax-slot array.
   */
  public String[] sa = null;
  public zabInfo zabinfo = null;

  public String dteditable = "";
  public String dtpaging = "";
  public String dtordering = "";
  public String dtinfo = "";
  public String dtlengthChange = "";
  public String dtsearching = "";
  public String dtlengthmenu = "";
  public String dtdom = "";
  public String dtbuttons = "";

  public String nmsg = "View Detail";
  
  public String listtype = "";

/**
Constructor.
List object will not be made in this case, only some fields will
*/
  public zabScreenList() { }

/**
Constructor.
Make list instance by name. Make fields (the objects) and load them.
*/
  public zabScreenList(String listName, zabInfo zabinfo) {
    this.zabinfo = zabinfo;
    // Includes are resolved before this list's own file is read, so lines in the own file override
    // inherited values.
    parseName(listName, zabinfo);
    load(zabinfo);
  }

/**
Constructor.
Make list instance by parameters. Make fields (the objects) and load them.
*/
  public zabScreenList(String[] listSpec) {
    load(listSpec);
  }

/**
Parse list name. Check for extensions and load them as needded.
Called by the constructor.
@param listName Name of list. May contain an extension, as:
listName<listName123 which means to load the listName123 specifications
and inherit them into this list.
*/
  public void parseName(String listName, zabInfo zabinfo) {
    listName.indexOf(EQUAL);
    name = listName.trim();
    // parse listname<listname for include
    Argument a = new Argument(name, '<');
    if (a.arg.length() > 0) {
      String temp = a.command;
      // The included list goes through this same constructor, so its own '<' include is resolved
      // first. The chain is therefore loaded from the innermost spec outwards.
      zabScreenList listObject = new zabScreenList(a.arg, zabinfo);
      inherit(listObject);
      // name becomes a.command here, so load then reads that spec's file.
      name = temp;
    }
  }

/**
Inherit from a list object
*/
  public void inherit(zabScreenList f) 
  {
    // objects and masks are shared by reference, not copied. A later objects or mask line in this
    // list also changes the included list. Only the fields below are taken over; head, primarykey,
    // the dt settings and the rest keep their defaults.
    objects = f.objects;
    masks = f.masks;
    caption = f.caption;
    table = f.table;
    order = f.order;
    fixed = f.fixed;
    tot = f.tot;
    select = f.select;
    rows = f.rows;
    navigators = f.navigators;
    numberOfObjects = f.numberOfObjects;
  }

/**
Find list spec and add it
@return Result. True if found (and added modifications, if any).
*/
  public boolean load(zabInfo zabinfo) 
  {
    // Here, the file shall be found.
    // Start by parsing its name
    String f = name + EXTlist;
    // Do parsing
    ParseFile res = new ParseFile(f, zabinfo);
    // See if there are any specs in the file
    if (!res.startRead()) {
      // No such file
      result = ERRORfileNotFound;
      return false;
    }
    else {
      // Normal file handling
      String line;
      // Lines go through parse in file order. For a repeated command the last line wins, and a
      // field block must come after the objects line that creates its field.
      while ((line = res.readNext()) != null) {
        parse(line);		// Parse one row
      }
    }
    return true;
  }

/**
Load with parameters given
@param listSpec Specification of list
*/
  public void load(String[] listSpec) {
    for (int i = 0; i < listSpec.length; i++) {
      if (listSpec[i] != null) parse(listSpec[i]);
    }
  }

/**
Parse one row.
By first, try to find which command this is.
If recognized, parse it. If not, ignore it.
*/
  public void parse(String s) {
    Argument a = new Argument(s);
    String ss = null;
    String[] sTemp = null;
    zabFields f = null;
    // Take actions dependent of mode
    switch (currentMode) {
      case MODElist:
        switch (a.c0) {
          case 'a':
            ajaxobjects = a.arg;
            // no break on purpose !!!
          case 'c':
            // An 'a' line falls through to here, so it is also matched against the caption and
            // collapse cases.
            switch (a.c1) {
              case 'a': caption = a.arg; break;
              case 'o': collapse = a.arg; break;
            }
            break;
          case 'd':
            if (a.command.equalsIgnoreCase("dtpaging")) {
              dtpaging = a.arg;
            }
            else if (a.command.equalsIgnoreCase("dtordering")) {
              dtordering = a.arg;
            }
            else if (a.command.equalsIgnoreCase("dtinfo")) {
              dtinfo = a.arg;
            }
            else if (a.command.equalsIgnoreCase("dtlengthChange")) {
              dtlengthChange = a.arg;
            }
            else if (a.command.equalsIgnoreCase("dtsearching")) {
              dtsearching = a.arg;
            }
            else if (a.command.equalsIgnoreCase("dtlengthmenu")) {
              dtlengthmenu = a.arg;
            }
            else if (a.command.equalsIgnoreCase("dteditable")) {
              dteditable = a.arg;
            }
            else if (a.command.equalsIgnoreCase("dtdom")) {
              dtdom = a.arg;
            }
            else if (a.command.equalsIgnoreCase("dtbuttons")) {
              dtbuttons = a.arg;
            }
            break;
          case 'f':
            switch (a.c2) {
              case 'x':
                fixed = a.arg;
                break;
              default:
                // It is a field (like field123 description)
                currentMode = MODEfield;
                // Make an array and save the line
                sa = new String[LINESmax];
                // Any 'f' line not matched above opens a field block. The line itself is kept as
                // sa[0] and supplies the field name. A block holds at most LINESmax (500) lines,
                // start and end included.
                currentLine = 0;
                sa[currentLine] = s;
                break;
              }
            break;
          case 'h':
            head = a.arg;
            break;
          case 'i':
            indexlinkobjects = zabTools.getInt(a.arg);
            break;
          case 'l':
            switch (a.c2) {
              case 'n':
                if (a.command.equalsIgnoreCase("linkobjects")) {
                  linkobjects = a.arg;
                }
                if (a.command.equalsIgnoreCase("linksql")) {
                  linksql = a.arg;
                }
                if (a.command.equalsIgnoreCase("lengthfield")) {
                  fieldlength = a.arg;
                }
                break;
              }
            break;
          case 'm':
            if (a.command.equalsIgnoreCase("maxheight")) {
              maxheight = zabTools.getInt(a.arg);
            }
            else if (a.command.equalsIgnoreCase("maxwidth")) {
              maxwidth = zabTools.getInt(a.arg);
            }
            else if (a.command.equalsIgnoreCase("moblist")) {
              moblist = a.arg;
            }
            // masks
            else {
              // Items not starting with m or M leave their mask unchanged and never reset it.
              // Example: "m,x,M" sets masks[0] and masks[2] only.
              sTemp = zabTools.parse(a.arg, COMMA);
              for (int i = 0; i < sTemp.length; i++) {
                // Set the mask to true
                if (sTemp[i].toLowerCase().startsWith("m")) {
                  masks[i] = true;
                }
              }
            }
            break;
          case 'n':
            switch (a.c1) {
              case 'm':
                 nmsg = a.arg;
              break;
              case 'a':
                navigators = a.arg;
            }
            break;
          case 'o':
            switch (a.c1) {
              case 'b':
                // Objects
                sTemp = zabTools.parse(a.arg, COMMA);
                // remove objects
                objects.removeAllElements();
                // load objects...  
                for (int i = 0; i < sTemp.length; i++) {
                  // The object list is rebuilt from scratch, so extensions already applied to the
                  // previous objects are lost. Each name in the comma list becomes one zabFields;
                  // "a,b,c" gives three objects and numberOfObjects 3.
                  f = new zabFields(sTemp[i], zabinfo);
                  objects.addElement(f);
                }
                // count
                numberOfObjects = sTemp.length;
              break;
              default:
                // Every 'o' line other than the 'b' case sets order.
                order = a.arg;
            }
            break;
          case 'p':
            primarykey = a.arg;
            break;
          case 'r':
            switch(a.c1) {
              case 'o': 
                rows = zabTools.getInt(a.arg);
                break;
              case 'p':
                rptparams = a.arg;
                break;
            }
            break;
          case 's':
            if (a.command.equalsIgnoreCase("searchselect")) {
              searchselect = zabinfo.get(a.arg);
              // Every single quote becomes the word quote and every percent sign the word percent,
              // so neither character remains. For example, 50%'s gives 50percentquotes.
              searchselect = searchselect.replaceAll("'", "quote");	// safe
              searchselect = searchselect.replaceAll("%", "percent");	// safe
            }
            else if (a.command.equalsIgnoreCase("select")) {
              select = a.arg;
            }
            // statesave
            else if (a.command.equalsIgnoreCase("statesave")) {
              stateSave = a.arg;
            }            
            break;
          case 't':
            switch (a.c1) {
              case 'o':
                tot = a.arg;
                break;
              case 'y':
                listtype = a.arg;
                break;
              default:
                // Any 't' line not matched by the 'o' or 'y' cases sets table.
                table = a.arg;
            }
            break;
        }
        break;
      // ---------------------------------------------------
      case MODEfield:
        // Check end ("end field")
        if ( a.command.equalsIgnoreCase(TEXTend) && a.arg.equalsIgnoreCase(TEXTfield) ) {
          // ok, end
          currentLine++;
          // The end line is stored too. A block of start line, three body lines and end gives
          // currentLine 4 and a five-element newSa.
          sa[currentLine] = s;
          // Return to normal mode
          currentMode = MODElist;
          // Shrink the array of lines so that unused lines go away
          String[] newSa = new String[currentLine + 1];
          for (int i = 0; i < newSa.length; i++) {
            newSa[i] = sa[i];
          }
          Argument b = new Argument(newSa[0]);
          b = new Argument(b.arg);  // move over leading "field"
          // Find the field it self
          zabFields currentField = findField(b.command);
          // If no current object has this name, the block is dropped without notice.
          if (currentField != null) {
            currentField.fieldExtend(newSa);
          }
        } else {
          // Add row to array of parameters for the field
          currentLine++;
          // A block longer than LINESmax lines runs past the end of sa and throws
          // ArrayIndexOutOfBoundsException.
          sa[currentLine] = s;
        }
        break;
    }
  }

/**
Extend existing list with the values given in the parameter.
@param saa String array that has the same content as a list file
*/
  public void listExtend(String[] saa) {
    // Resets the mode so a field block left open by earlier input cannot absorb these lines.
    currentMode = MODElist;
    load(saa);
    return;
  }

/**
Find field by name within the objects of this list.
@return Field found, or null
*/
  private zabFields findField(String s) {
    zabFields f = null;
    // Search for a field with this name in the list of fields
    Enumeration e = objects.elements();
    while (e.hasMoreElements()) {
      Object o = e.nextElement();
      if (o instanceof zabFields) {
        f = (zabFields)o;
        // Names match ignoring case. The first match wins, and entries that are not zabFields are
        // skipped.
        if (f.name.equalsIgnoreCase(s)) {
          return f;
        }
      }
    }
    return null;
  }
}
