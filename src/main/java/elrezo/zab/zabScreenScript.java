package elrezo.zab;

import java.io.Serializable;
import java.util.Vector;

/**
Zab script handling.
*/

public class zabScreenScript
implements Serializable
{
  /**
  Constants
  */
  static public final int AUTOlength = -1;
  static public final String TEXTend = "end";
  static public final String CMDextend = "extend";
  static public final String EQUAL = "=";
  static public final String COMMA = ",";
  static public final String DOT = ".";
  static public final int ROWSdefault = 20;

  // Max number of lines in a field definition
  static public final int LINESmax = 500;
  static public final String EXTscript = ".jscript";
  /**
  Error codes.
  */
  final public int ERRORfileNotFound = 10;
  public int result = 0;

  public String product = "";
  public String name = "JScript";
  /**
   * Holds the kept lines. inherit shares this Vector with the source object, so later additions
   * show up in both.
   */
  public Vector lines = new Vector();
  /**
   * Only inherit sets this; getNoOfLines reads lines.size() instead.
   */
  public int numberOfLines = 0;
  public int currentLine = 0;
  public int currentMode = 0;

  /**
  Modes
  */
  // Normal mode
  final public int MODEscript = 0;

  public Vector sa = new Vector();

/**
Constructor.
Nothing is loaded in this case.
*/
  public zabScreenScript() {}

/**
Constructor.
Make script instance by name and load its lines.
*/
  public zabScreenScript(String scriptName, zabInfo zabinfo) {
    name = scriptName;
    load(zabinfo);
  }

/**
Constructor.
Make script instance by parameters and load its lines.
*/
  public zabScreenScript(String[] scriptSpec) {
    load(scriptSpec);
  }

/**
Inherit from a script object
*/
  public void inherit(zabScreenScript f)
  {
    lines = f.lines;
    numberOfLines = f.numberOfLines;
  }

/**
Find script spec and add it
@return Result. True if found (and added modifications, if any).
*/
  public boolean load(zabInfo zabinfo)
  {
    // Here, the file shall be found.
    // Start by parsing its name
    String f = name + EXTscript;
    // Do parsing
    ParseFile res = new ParseFile(f, zabinfo);
    // See if there are any specs in the file
    if (!res.startRead()) {
      // No such file
      result = ERRORfileNotFound;
      return false;
    } else {
      // Normal file handling
      String line;
      while ((line = res.readNext()) != null) {
        parse(line);		// Parse one row
      }
    }
    // ok, done
    return true;
  }

/**
Load with parameters given
@param scriptSpec Specification of script
*/
  public void load(String[] scriptSpec) {
    for (int i = 0; i < scriptSpec.length; i++) {
      parse(scriptSpec[i]);
    }
  }

/**
Parse one row.
*/
  public void parse(String line) {
    // This is a case-sensitive prefix test. Any line beginning with jscript, such as jscriptfile,
    // is dropped too, while JScript is kept. Everything else is appended as given, and nothing is
    // ever removed here.
    if (!line.startsWith("jscript") && !line.startsWith("end jscript")) {
      lines.addElement(line);
    }
  }


/*
Get name
@ return name
*/
  public String getName() {
    return name;
  }

/**
Set name
*/
  public void setName(String f) {
    name = f;
  }

/**
Get number of lines
@return Number of lines
*/
  public int getNoOfLines() {
    return lines.size();
  }

/*
Get lines
@ return Lines as a string array
*/
  public String[] getLines() {
    // Returns a new array on each call, so changing it does not alter lines.
    String[] s = new String[getNoOfLines()];
    lines.copyInto(s);
    return s;
  }

/**
Set lines.
If first row contains the "extend" command, the following
lines will be added.
@param s String array with the lines to be set.
*/
  public void setLines(String[] s) {
    // set start, if "extend"
    int size = s.length;
    String s1 = "";
    // An empty array leaves lines unchanged.
    if (size < 1) {
      // error
      return;
    } else {
      s1 = s[0];
      s1 = s1.trim();
      // if "extend", do not clear what already exists in lines
      if (!s1.equalsIgnoreCase(CMDextend)) {
        lines.removeAllElements();
        lines.addElement(s[0]);
      }
    }
    // Add new lines (if any)
    for (int i = 1; i < size; i++) {
      lines.addElement(s[i]);
    }
  }

/**
Extend existing script with the values given in the parameter.
@param saa String array that has the same content as a script file
*/
  public void scriptExtend(String[] saa) {
    // parse does not read currentMode. These lines are only appended to the existing ones.
    currentMode = MODEscript;
    load(saa);
    return;
  }
}
