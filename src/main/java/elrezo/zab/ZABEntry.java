/*
 * Renders a database administration form and, when the form is submitted, runs one chosen
 * maintenance action over a pooled JDBC connection, writing all results as HTML. doPost writes the
 * header and form first, then checks the option, password and parameters, and maps the option text
 * to its index in options to choose the action. The actions are raw SQL through executeSQL, schema
 * upgrade through initAll, per-business clean, save or load through initBusiness, table create or
 * drop, and in-memory changes to pwd and maxRecords. getOrderedList reads table definitions from
 * the resource directory and orders them by the dependencies TableEntry collects, so the business
 * and upgrade steps visit tables in that order. The fields pwd, maxRecords, email and org belong
 * to the servlet instance and so are shared by all requests, and each return in doPost goes
 * through endIt.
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

public class ZABEntry extends HttpServlet {

  /**
   * Set by checkBusiness from the zbusiness row; loadBusiness also overwrites email with the value
   * read from the data file.
   */
  String org = null;
  String email = null;
  /**
   * Row limit for SELECT output in executeSQL; the MAXRECORDS option changes it for every later
   * request until init runs again, while the Original copy is kept only to report the default.
   */
  int maxRecords = 0;
  int maxRecordsOriginal = 0;
  /**
   * Copy of the configured password, kept so the PASSWORD action can report what it reverts to.
   */
  String pwdOriginal = "";

  String pwd = ""; // the password

  /**
   * Last entry of options and the default when no option is sent; choosing it only redisplays the
   * form, because doPost returns before the password check.
   */
  final String SELECTone = "[Select-Option]";
  /**
   * Put into the parameters box when no parameters are sent; doPost treats this exact text as
   * empty input.
   */
  final String ENTERparams = "[Enter Parameters Here]"; // The display
                                                        // parameter
  final String NOparams = "[No Parameters Needed for this Option.]"; // The
                                                                    // message
                                                                    // displayed
  final String PARAMS = "Parameters";

  /**
   * Sentinel for an option text that matches no entry; the other action constants equal the index
   * of their text in options, so the lookup loop in doPost yields them directly.
   */
  final int NOaction = -1;
  // The constants of the supported options
  final int EXECUTE = 0;
  final int ALTERtable = 1;
  final int CLEANbusiness = 2;
  final int CREATEDROP = 3;
  final int PASSWORD = 4;
  final int MAXRECORDS = 5;
  final int UPLOAD = 6;
  final int DOWNLOAD = 7;

  /**
   * The order here must match the action constants and the prompts array, since doPost and
   * getScripts both work by position.
   */
  final String[] options = { "Execute SQL Satements", // 0
      "Alter Tables", // 1
      "Clean Business Data", // 2
      "Create/Drop Tables", // 3
      "Change Password", // 4
      "Change Maximum Records", // 5
      "Upload File", // 6
      "Download File", // 7
      SELECTone }; // 8

  /**
   * Parallel to options; getScripts emits prompts[i] for each option index, and an empty prompt
   * (entry 1) makes the client script disable the parameters box.
   */
  final String[] prompts = { "SQL Satement", // 0
      "", // 1
      "List of Business IDs", // 2
      "List of Tables", // 3
      "New Password", // 4
      "Max Records", // 5
      "Remote File Path", // 6
      "Remote File Path", // 7
      PARAMS }; // 8

  /**
   * Read by the client script by the select's selectedIndex; a true entry enables the localfile
   * input and a false entry disables it.
   */
  final boolean[] filepath = { false, // 0
      false, // 1
      false, // 2
      false, // 3
      false, // 4
      false, // 5
      false, // 6
      false, // 7
      false, // 8
      false, // 9
      true, // 10
      true, // 11
      false }; // 12

  /**
   * Obtained once in init and shared by all requests; doPost borrows a connection per request and
   * endIt returns it.
   */
  JDBCpool pool = null;
  // Config Parameters
  final String thisName = "ZABAdmin";

  String trail = null;

  /**
   * Loads global settings and the pool before reading init parameters; both values are stored
   * twice so runtime changes can be reported against the configured defaults.
   */
  public void init(ServletConfig servletConfig) throws ServletException {
    super.init(servletConfig);
    zabInfo.LoadGlobal();
    this.pool = zabInfo.GetPool(this, "ZABAdmin");
    pwd = servletConfig.getInitParameter("pwd");
    pwdOriginal = pwd;
    maxRecords = zabTools.getInt(servletConfig.getInitParameter("maxrecords"));
    maxRecordsOriginal = maxRecords;
  }

  /**
   * GET and POST take the same path, so the form can be shown by a plain link and acted on by a
   * submit.
   */
  public void doGet(HttpServletRequest request,
      HttpServletResponse response)
      throws ServletException, IOException {
    doPost(request, response);
  }

  /**
   * Every response starts with the form so the user can retry, then at most one action runs.
   * Validation stops early on a missing or placeholder option, a wrong password or an unknown
   * option, each time through endIt so the page is closed and the connection released.
   */
  public void doPost(HttpServletRequest request,
      HttpServletResponse response)
      throws ServletException, IOException {
    response.setContentType("text/html");
    // The writer wraps the raw output stream and is closed in endIt, which flushes the page.
    PrintWriter out = new PrintWriter(response.getOutputStream());
    zabInfo zabinfo = new zabInfo();
    zabinfo.out = out;

    String sql = "";
    String p = null;
    String value = null;
    zabTableDef table = null;

    // Keep the session's custom path and the request
    String[] customPath = (String[]) (request.getSession(true)
        .getAttribute("customPath"));
    // The session is created if absent; its customPath and the request are kept on zabinfo for
    // later parameter lookups.
    zabinfo.customPath = customPath;
    zabinfo.saveRequest(request);

    // Open Connection to DB
    Connection con = null;
    try {
      con = pool.getConnection();
    } catch (Exception e) {
      e.printStackTrace(out);
      // Checked only after the failure, so the page tells a missing pool apart from a pool that
      // could not hand out a connection.
      if (pool == null) {
        out.println("<p class=err>Null Connection Pool.</p>");
      }
      out.println("<p>" + e.getMessage() + "</p>");
      endIt(zabinfo);
      return;
    }
    zabinfo.con = con;

    // Header and form are written before any check, so even error pages keep the form.
    out.println(getHeader());
    out.println(initScreen(zabinfo));
    // The flow of the processing
    // 1. Look at the option.
    String option = zabinfo.getParameter("option");
    if (option == null) {
      option = SELECTone;
    }
    if (option.equals(SELECTone)) {
      endIt(zabinfo);
      return;
    }

    // 2. Check Password
    String password = zabinfo.getParameter("pwd") + "";
    if (!password.equals(pwd)) {
      out.println("<span class=err>Cannot Proceed -- Wrong Password "
          + "</span></center>");
      endIt(zabinfo);
      return;
    }
    // 3. Look at the parameters
    String parameters = zabinfo.getParameter("parameters");
    if (parameters == null) {
      parameters = "";
    }
    if (parameters.equals(ENTERparams)) {
      parameters = ""; // to nullify
    }

    // 4. Map the option to an action
    int action = NOaction;
    // Linear match on the exact option text; the matching index is the action value.
    for (int i = 0; i < options.length; i++) {
      if (option.equals(options[i])) {
        action = i;
        break;
      }
    }
    if (action == NOaction) {
      out.println("<span class=err>Cannot Proceed -- Unsupported Option"
          + "</span></center>");
      endIt(zabinfo);
      return;
    }

    String s = "<p class=b1>Working on: <span class=info>" + option
        + "</span></center>" + "<p><hr><p>";
    out.println(s);
    // 5. Do the job
    String[] sa = null;
    try {
    switch (action) {
      case EXECUTE:
        executeSQL(zabinfo, parameters);
        break;
      case ALTERtable:
        initAll(zabinfo, action);
        break;
      case UPLOAD:
      case DOWNLOAD:
      case CLEANbusiness:
        // An empty parameter string is rejected even if parse returns an array for it.
        sa = zabTools.parse(parameters, ",");
        if ((sa == null) || parameters.equals("")) {
          out.println("<span align=center "
              + "class=err>Cannot Proceed -- Insufficient Parameters" + "</span>");
          break;
        }
        // Locks on the servlet so only one business action runs at a time on this instance,
        // because checkBusiness writes the shared email and org fields.
        synchronized (this) {
          initBusiness(zabinfo, action, sa);
        }
        break;
      case CREATEDROP:
        sa = zabTools.parse(parameters, ",");
        if (sa == null) {
          out.println("<span align=center "
              + "class=err>Cannot Proceed -- Insufficient Parameters" + "</span>");
          break;
        }
        for (int i = 0; i < sa.length; i++) {
          // A leading '-' marks a table to drop; for example "-orders,items" removes orders and
          // creates items.
          if (sa[i].charAt(0) == '-') {
            sa[i] = sa[i].substring(1);
            out.println("Deleting: " + sa[i] + "<br>");
            table = new zabTableDef(sa[i], zabConf.fieldsTable, zabinfo);
            table.Remove(zabinfo);
          } else {
            out.println("Creating: " + sa[i] + "<br>");
            table = new zabTableDef(sa[i], zabConf.fieldsTable, zabinfo);
            table.Create(zabinfo);
          }
        }
        break;
      case PASSWORD:
        if (parameters.equals("")) {
          out.println("<span align=center "
              + "class=err>Cannot Proceed -- Insufficient Parameters" + "</span>");
          break;
        }
        // The new password replaces pwd for all later requests on this instance; init restores the
        // configured value on restart.
        pwd = parameters;
        out.println("<span class=bl>Password Changed to </span><span class=info>"
            + pwd + "</span>");
        out.println("<span class=bl>. The password will revert back to it's default "
            + "value <span class=info>" + pwdOriginal
            + "</span>"
            + "<span class=bl>, if you restart the web server. </span>");
        out.println("<span class=info>To permanently change the default, "
            + "contact Customer Support.</span>");
        break;
      case MAXRECORDS:
        maxRecords = zabTools.getInt(parameters);
        out.println("<span class=bl>Maximum Number of Records to Display is "
            + "changed to </span><span class=info>" + maxRecords
            + "</span>");
        out.println("<span class=bl>. This number will revert back to it's default "
            + "value <span class=info>" + maxRecordsOriginal
            + "</span>"
            + "<span class=bl>, if you restart the web server. </span>");
        out.println("<span class=info>To permanently change the default, "
            + "contact Customer Support.</span>");
        break;
      default:
        out.println("<span class=err>Cannot Proceed -- Unsupported Option"
            + "</span></center>");
    }
    } finally {
    // 6. Finish
    endIt(zabinfo);
    }
  }

  /**
   * Closes the page markup before closing the writer, then hands the connection back to the pool;
   * callers must not write after this.
   */
  public void endIt(zabInfo zabinfo) {
    zabinfo.out.println("</body></html>");
    zabinfo.out.close();
    pool.releaseConnection(zabinfo.con);
  }

  /**
   * Returns table names in dependency order, or null when the resource directory is missing. Each
   * table is built from a .def file and turned into a TableEntry, and entries are then moved out
   * of a Hashtable pass by pass, once nothing they depend on is still waiting. The first element
   * is the literal "**functions**", which callers pass to zabTableDef like any table name; the
   * printed counts in cleanBusiness and saveBusiness subtract one for it.
   */
  public Vector getOrderedList(zabInfo zabinfo) {
    File f = new File(zabConf.resourcePath);
    if (!f.isDirectory()) {
      zabinfo.out.println("<font color=\"white\">" + "Resource Directory "
          + zabConf.resourcePath + " not Found "
          + "-- Aborting!</font><br>");
      return null;
    }
    // Only names ending in .def are listed; list returns null on an I/O error, which leaves the
    // result null.
    String[] sa = f.list(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.endsWith(".def");
      }
    });
    Vector orderedList = null;
    if (sa != null) {
      orderedList = new Vector(sa.length);
      orderedList.add("**functions**");
      int index = -1;

      Hashtable tableList = new Hashtable();

      for (int i = 0; i < sa.length; i++) {
        // The table name is the file name up to its first dot, so "orders.def" gives "orders".
        zabTableDef t = new zabTableDef(sa[i].substring(0, sa[i]
            .indexOf('.')), zabinfo);
        TableEntry te = new TableEntry(t, zabinfo.out);
        // Keyed by the lowercased name, so a second definition whose name differs only in case
        // replaces the first.
        tableList.put(te.name, te);
      }
      zabinfo.print(zabConf.ZABDBinfo, "<font color=\"darkblue\">"
          + "Created Table Entries for " + tableList.size()
          + " tables</font> ");
      // The Hashtable has all the tables.
      // Each pass moves the tables without pending dependencies into the list
      int pass = 0;
      // Each pass appends every entry whose dependency set is empty and removes its name from the
      // sets of the remaining entries, so tables come out parents first.
      while (!tableList.isEmpty()) {
        pass++;
        zabinfo.print(zabConf.ZABDBdebug, "<br><font color=\"white\">" + "Pass "
            + pass + "</font><br> ");
        for (Enumeration en = tableList.elements(); en.hasMoreElements();) {
          TableEntry te = (TableEntry) en.nextElement();
          if (te.dep.isEmpty()) {
            zabinfo.print(zabConf.ZABDBdebug,
                "<font color=\"darkblue\">" + te.name + "</font> ");
            index++;
            orderedList.add(te.name);
            zabinfo.print(zabConf.ZABDBdebug, "<font color=\"darkblue\">" + index
                + "</font> ");
            removeDep(tableList, te.name);
            tableList.remove(te.name);
          }
        }
        zabinfo.print(zabConf.ZABDBdebug, "<br><font color=\"green\">"
            + "Tables Not yet Created " + tableList.size()
            + "</font><br> ");
        for (Enumeration ee = tableList.elements(); ee.hasMoreElements();) {
          TableEntry te = (TableEntry) ee.nextElement();
          zabinfo.print(zabConf.ZABDBdebug, "<font color=\"green\">" + te.name
              + " </font> ");
        }
        // Stops after 11 passes even if entries remain, for example when two tables depend on each
        // other or a dependency never becomes empty. Entries still left are not added to the
        // returned list.
        if (pass > 10) {
          break;
        }
      }
    }
    return orderedList;
  }

  /**
   * Only ALTERtable leads to upgrades; the tables are upgraded in dependency order so referenced
   * tables change first.
   */
  public void initAll(zabInfo zabinfo, int action) {

    Vector orderedList = getOrderedList(zabinfo);
    if ((orderedList == null) || (action != ALTERtable)) {
      return;
    }

    zabinfo.print(zabConf.ZABDBinfo, "<br><font color=\"white\">Tables to be upgraded "
        + orderedList.size() + "</font><br> ");

    for (int i = 0; i < orderedList.size(); i++) {
      zabTableDef table = new zabTableDef(orderedList.elementAt(i) + "",
          zabConf.fieldsTable, zabinfo);
      table.Upgrade(zabinfo);
    }
  }

  /**
   * The order is computed once and reused for every id in sa; each id goes through checkBusiness
   * inside the chosen step.
   */
  public void initBusiness(zabInfo zabinfo, int action, String[] sa) {

    Vector orderedList = getOrderedList(zabinfo);
    if (orderedList == null) {
      return;
    }

    for (int index = 0; index < sa.length; index++) {
      long id = zabTools.getLong(sa[index]);
      if (action == CLEANbusiness) {
        cleanBusiness(id, orderedList, zabinfo);
      }
      if (action == DOWNLOAD) {
        saveBusiness(id, orderedList, zabinfo);
      }
      if (action == UPLOAD) {
        loadBusiness(id, orderedList, zabinfo);
      }
    }
  }

  /**
   * Called after a table is placed in the order, so entries that waited only on it become ready in
   * the same or the next pass.
   */
  public void removeDep(Hashtable tableList, String name) {
    for (Enumeration en = tableList.elements(); en.hasMoreElements();) {
      TableEntry te = (TableEntry) en.nextElement();
      if (te.dep.contains(name)) {
        te.dep.remove(name);
      }
    }
  }

  public String getServletInfo() {
    return "elrezo.zab.ZABAdmin Information";
  }

  /**
   * Holds a lowercased table name and the set of lowercased names it depends on; sql marks entries
   * whose dependencies come from SQL text instead of declared foreign keys.
   */
  class TableEntry {

    public String name = "";
    public TreeSet dep = new TreeSet();
    public boolean sql = false;

    public TableEntry(zabTableDef t, PrintWriter out) {
      name = t.name.toLowerCase();
      // With no SQL text, dependencies come from the declared foreign keys; a key that references
      // its own table is skipped so the table cannot block itself.
      if (t.sql.length() <= 0) {
        Vector foreigns = t.tableForeigns;
        for (int i = 0; i < foreigns.size(); i++) {
          Argument argument = new Argument(foreigns.elementAt(i) + "",
              "references ", '.');
          if (!argument.arg.equalsIgnoreCase(t.name)) {
            dep.add(argument.arg.toLowerCase());
          }
        }
      } else {
        getDep(t.sql);
      }
    }

    /**
     * Runs two scans over the lowercased SQL text. The first adds the qualifier before each dot
     * that is followed by a letter, cut back to the last delimiter: in "select a.id, b.name" it
     * adds "a" and then "b". The second adds each comma-separated item between "from " and the
     * next "where ".
     */
    public void getDep(String s) {
      s = s.toLowerCase();
      String store = s;
      this.sql = true;
      // Collect the qualifiers of dotted names as dependencies
      while (s.length() > 0) {
        int i = s.indexOf(".");
        // Stops when there is no further dot or the dot is the first character.
        if (i <= 0) {
          s = "";
          break;
        }
        if (s.length() == (i + 1)) {
          s = "";
          break;
        }
        int j;
        char c = s.charAt(i + 1);
        // A dot followed by something other than a lowercase letter, as in "1.5", is skipped
        // without adding anything.
        if ((c >= 'a') && (c <= 'z')) {
          String arg = s.substring(0, i);
          s = s.substring(i + 1);
          i = arg.lastIndexOf(",");
          j = arg.lastIndexOf(" ");
          if (j > i) {
            i = j;
          }
          j = arg.lastIndexOf("=");
          if (j > i) {
            i = j;
          }
          j = arg.lastIndexOf("(");
          if (j > i) {
            i = j;
          }
          j = arg.lastIndexOf(")");
          if (j > i) {
            i = j;
          }
          j = arg.lastIndexOf("*");
          if (j > i) {
            i = j;
          }
          j = arg.lastIndexOf("/");
          if (j > i) {
            i = j;
          }
          j = arg.lastIndexOf("\n");
          if (j > i) {
            i = j;
          }
          j = arg.lastIndexOf("<");
          if (j > i) {
            i = j;
          }
          j = arg.lastIndexOf(">");
          if (j > i) {
            i = j;
          }
          j = arg.lastIndexOf("+");
          if (j > i) {
            i = j;
          }
          j = arg.lastIndexOf("-");
          if (j > i) {
            i = j;
          }
          // No delimiter before the dot means the whole prefix is the qualifier.
          if (i < 0) {
            i = 0;
          }
          arg = arg.substring(i + 1).trim();
          if (arg.length() > 0) {
            dep.add(arg);
          }
        } else {
          s = s.substring(i + 1);
          continue;
        }
      }

      // Now parse the string by keyword = from
      s = store;
      while (s.length() > 0) {
        int i = s.indexOf("from ");
        // Stops when no "from " occurs after the first character of the remaining text.
        if (i <= 0) {
          s = "";
          break;
        }
        s = s.substring(i + 5);
        i = s.indexOf("where ");
        String arg = "";
        if (i <= 0) {
          arg = s;
          s = "";
        } else {
          arg = s.substring(0, i);
          s = s.substring(i + 6);
        }
        // Check for group by and union and restrict
        i = arg.indexOf("group by");
        if (i > 0) {
          arg = arg.substring(0, i);
        }
        i = arg.indexOf("union");
        if (i > 0) {
          arg = arg.substring(0, i);
        }
        String[] sa = zabTools.parse(arg, ",");
        for (int j = 0; j < sa.length; j++) {
          dep.add(sa[j]);
        }
      }
    }
  }

  /**
   * Sets consolidate before the lookup and stores email and org in the shared fields; returns
   * false without output other than an error line when the id has no zbusiness row. The id is a
   * long, so it goes into the SQL as a plain number.
   */
  public boolean checkBusiness(long id, zabInfo zabinfo) {
    zabinfo.consolidate = true;
    String[] sa = zabinfo
        .getSqlRow("select zemail,zorg from zbusiness where zid = " + id);
    if (sa == null) {
      zabinfo.print(zabConf.ZABDBerror, "<br><font color=\"white\">" + "Business Id " + id
          + " Not Found" + "</font><br> ");
      return false;
    }
    email = sa[0];
    org = sa[1];
    return true;
  }

  /**
   * Tables are visited in reverse dependency order, so rows in dependent tables are removed before
   * the rows they reference. The loop runs down to index 0, so the leading "**functions**" entry
   * is visited too.
   */
  public void cleanBusiness(long id, Vector orderedList, zabInfo zabinfo) {
    if (!checkBusiness(id, zabinfo)) {
      return;
    }

    zabinfo.print(zabConf.ZABDBinfo, "<br><font color=\"white\">Tables to be cleaned "
        + (orderedList.size() - 1) + "</font><br> ");

    for (int i = (orderedList.size() - 1); i >= 0; i--) {
      zabTableDef table = new zabTableDef(orderedList.elementAt(i) + "",
          zabConf.fieldsTable, zabinfo);
      table.RemoveBusiness(id, zabinfo);
    }

    zabinfo.print(zabConf.ZABDBinfo,
        "<span class=info>Cleaned data for Business id=" + "</span>"
            + "<span class=info>" + id + "</span><br>");
  }

  /**
   * Writes every table's rows for the business into resourcePath plus "x" plus the id plus
   * ".data"; id 42 gives a file named x42.data. The first line starts with "//", which
   * loadBusiness skips when it reads the file back.
   */
  public void saveBusiness(long id, Vector orderedList, zabInfo zabinfo) {
    if (!checkBusiness(id, zabinfo)) {
      return;
    }

    zabinfo.print(zabConf.ZABDBinfo, "<br><font color=\"white\">Tables to be saved "
        + (orderedList.size() - 1) + "</font><br> ");

    String cp = "";
    DataOutput temp = null;
    cp = zabConf.resourcePath + "x" + id + ".data";
    try {
      temp = new DataOutputStream(new FileOutputStream(cp));
    } catch (FileNotFoundException e1) {
      zabinfo.print(zabConf.ZABDBerror, "<span class=err><br>Cannot Create the Data File "
          + cp + " -- Nothing Saved.</span><br>");
      return;
    }

    try {
      temp.writeBytes("//Saving data for Business id="
          + id + " on " + cp + "\n");
      zabinfo.print(zabConf.ZABDBinfo,
          "<span class=info>Saving data for Business id=" + "</span>"
              + "<span class=info>" + id + "</span>"
              + "<span class=info> on file</span>" + "<span class=info> "
              + cp + "</span><br>");

      for (int i = 0; i < orderedList.size(); i++) {
        zabTableDef table = new zabTableDef(orderedList.elementAt(i) + "",
            zabConf.fieldsTable, zabinfo);
        // Tables are written in dependency order, which is also the order loadBusiness replays
        // them in.
        table.SaveBusiness(id, zabinfo, temp);
      }

      if (temp != null) {
        ((DataOutputStream) temp).close();
      }
    } catch (IOException e) {
      zabinfo.print(zabConf.ZABDBerror, "<span class=err><br>Error Writing the Data File "
          + cp + " -- " + e.getMessage() + "</span><br>");
    } finally {
      try {
        ((DataOutputStream) temp).close();
      } catch (IOException e2) {
      }
    }
  }

  /**
   * Refuses to load over an existing business, so a business must be cleaned first. It reads the
   * saved file once to find the email in the zbusiness section, requires a matching zusers row,
   * and then lets each table load its own rows from the same file.
   */
  public void loadBusiness(long id, Vector orderedList, zabInfo zabinfo) {
    if (checkBusiness(id, zabinfo)) {
      zabinfo.print(zabConf.ZABDBerror, "<br>Business <font color=\"white\">" + org
          + " with <font " + "color=\"white\">Id " + id + "</font> Exists "
          + "- Clean Before Loading.<br> ");
      return;
    }

    String cp = "";
    BufferedReader temp = null;

    cp = zabConf.resourcePath + "x" + id + ".data";
    try {
      temp = new BufferedReader(new FileReader(cp));
    } catch (FileNotFoundException e1) {
      zabinfo.print(zabConf.ZABDBerror, "<span class=info><br>"
          + "Cannot Find the Saved Data File <font color=\"white\">" + cp
          + "</font> -- Nothing to Load!" + ".<br></span> ");
      return;
    }
    // Scan the zbusiness section for the email address
    String s = null;
    boolean started = false;
    boolean first = true;
    int index = -1;
    String[] sa = null;
    email = null;

    try {
      // Lines starting with "//" are skipped, everything before the "zabinfo zbusiness" marker is
      // skipped, and reading stops at "end zabinfo". The first row after the marker is the header,
      // split with "\t|", and the ZEMAIL column is found case-insensitively; every later row
      // overwrites email, so the last row's value is used.
      while ((s = temp.readLine()) != null) {
        if (s.startsWith("//")) {
          continue;
        }
        if (!started) {
          if (s.startsWith("zabinfo zbusiness")) {
            started = true;
          }
          continue;
        }
        if (s.startsWith("end zabinfo")) {
          break;
        }
        sa = zabTools.parse(s, "\t|");
        if (first) {
          for (int i = 0; i < sa.length; i++) {
            if (sa[i].equalsIgnoreCase("ZEMAIL")) {
              index = i;
            }
          }
          first = false;
        } else if (index >= 0) {
          email = sa[index];
        }
      }
      if (temp != null) {
        temp.close();
      }
    } catch (Exception e2) {
    }

    if (temp != null) {
      try {
        temp.close();
      } catch (IOException e3) {
      }
    }

    zabinfo.consolidate = true;
    // Single quotes are doubled for the SQL literal, so O'Neil becomes O''Neil; a null email is
    // concatenated as the text null.
    sa = zabinfo.getSqlRow("select zemail from zusers where zemail = '"
        + (email == null ? null : email.replace("'", "''")) + "'");
    if (sa == null) {
      zabinfo.print(zabConf.ZABDBerror, "<span class=info><br>"
          + "Administrative User <font color=\"white\">" + email
          + "</font> Not Found " + "-- Create Administrative User "
          + "Before Loading.</span><br> ");
      return;
    }
    zabinfo.print(zabConf.ZABDBinfo, "<span class=info><br>"
        + "Administrative User <font color=\"white\">" + email
        + "</font> Found.</span><br> ");

    // Now Process the data in the .data file:

    zabinfo.print(zabConf.ZABDBinfo,
        "<span class=info>Loading data for Business id=" + "</span>"
            + "<span class=info>" + id + "</span>"
            + "<span class=info> from file</span>" + "<span class=info> "
            + cp + "</span><br>");

    for (int i = 0; i < orderedList.size(); i++) {
      zabTableDef table = new zabTableDef(orderedList.elementAt(i) + "",
          zabConf.fieldsTable, zabinfo);
      table.LoadBusiness(id, zabinfo, cp);
    }
  }

  /**
   * Builds the form from the submitted option and parameters so the page shows the last choice
   * again; the matching option is marked Selected. Submitted values are passed through escapeHtml
   * before they go into the HTML.
   */
  public String initScreen(zabInfo zabinfo) {
    boolean uploading = false;

    String option = zabinfo.getParameter("option");
    if (option == null) {
      option = SELECTone;
    }

    String parameters = zabinfo.getParameter("parameters");
    if (parameters == null) {
      parameters = ENTERparams;
    }
    // uploading
    String localfile = zabinfo.getParameter("localfile");
    String remotefile = zabinfo.getParameter("remotefile");

    // submitIt and dbaChangeScreen are defined by the script that getHeader writes before this
    // form.
    String embed = "onsubmit=\"submitIt(this)\"";

    String s = "";
    s += "<center>\n";
    s += "<FORM ACTION=\"zabadmin\" " + embed + " METHOD=POST "
        + "name=\"init\">\n";
    s += "<input class=p name=page type=hidden value=\"*init\">\n";
    s += "<table border=1 width=100% " + "cellpadding= \"\" cellspacing=\"4\" "
        + "height=30 >";
    s += "<tr>" + zabConf.tdl3 + "<span class=caption>Option</span></td>"
        + zabConf.tdl3;

    s += "<table width=100% " + "valign=top><tr><td>\n";
    s += "<Select onchange=\"dbaChangeScreen(this)\" class=p "
        + "NAME=\"option\"";
    s += " SIZE=1";
    s += " value=\"" + escapeHtml(option) + "\"";
    s += ">\n";
    String x = "";
    boolean selected = false;
    for (int i = 0; i < options.length; i++) {
      if (options[i].equals(option)) {
        x = " Selected ";
        selected = true;
      } else {
        x = "";
      }
      s += "<option class=combobox " + x + "value=\""
          + options[i] + "\">" + options[i];
    }
    s += "</select>\n";
    s += "</td>" + zabConf.tdl3;
    s += " <span class=caption valign=top>Password</span>"
        + " <INPUT  class=p NAME=pwd TYPE=PASSWORD VALUE=\"\">\n";
    s += "</td><td align=right>\n";
    s += "<INPUT  class=p1 NAME=command " + "TYPE=SUBMIT VALUE=\"Start\">\n";
    s += "</td></tr></table>\n";
    s += "</td></tr>\n";
    s += "<tr>" + zabConf.tdl3
        + "<span class=caption><a name=prompt >" + PARAMS
        + "</a></span></td>" + zabConf.tdl3;
    s += "<TEXTAREA class=p NAME=parameters Rows=5 Cols=80>";
    s += escapeHtml(parameters);
    s += "</textarea>\n";
    s += "</td></tr>\n";
    s += "<tr>" + zabConf.tdl3
        + "<span class=caption>Local File</span></td>" + zabConf.tdl3;
    s += "<INPUT class=p type=file NAME=localfile "
        + "style=\"width: 100%\" value=" + "\"";
    s += escapeHtml(localfile);
    s += "\">";
    s += "</td></tr>\n";
    s += "</table>\n";
    s += "</form>\n";
    return s;
  }

  /**
   * The ampersand is replaced first so the entities added afterwards are not escaped twice:
   * "<a&b>" becomes "&lt;a&amp;b&gt;". Null is returned as null.
   */
  private static String escapeHtml(String v) {
    if (v == null) {
      return null;
    }
    return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  /**
   * Text starting with "select" in any case, with no leading spaces, runs as a query and is shown
   * as a table; anything else runs through executeUpdate and reports the affected count. SQL
   * errors print the statement and message, and a final "Execution Failed" line follows.
   */
  public void executeSQL(zabInfo zabinfo, String s) {
    if ((s == null) || s.equals("")) {
      zabinfo.print(zabConf.ZABDBquiet, "<p class=err>Execution Failed.<br>");
      return;
    }

    int records = 0;
    boolean result = true;
    Statement stmt = null;

    if (s.toLowerCase().startsWith("select")) {
      try {
        stmt = zabinfo.con.createStatement();
        ResultSet rs = stmt.executeQuery(s);
        ResultSetMetaData rsmd = rs.getMetaData();
        int number = rsmd.getColumnCount();
        // first the column names
        zabinfo.out.println("<center>" + zabConf.table);
        zabinfo.out.println("<tr>");
        for (int j = 0; j < number; j++) {
          String x = rsmd.getColumnName(j + 1) + "";
          zabinfo.out.println(zabConf.thl);
          zabinfo.out.println(x);
          zabinfo.out.println("</td>");
        }
        zabinfo.out.println("</tr>");
        while (rs.next()) {
          records++;
          // The row after the limit ends the output: with maxRecords 50 and 60 rows, 50 are
          // printed, the 51st triggers the message and the loop stops, and the later summary is
          // skipped because records then exceeds maxRecords.
          if (records > maxRecords) {
            zabinfo.out.println("</table></center>" + "<p class=err>"
                + "Too many rows." + " <span class=info>" + "Only "
                + maxRecords + " rows fetched and "
                + "the rest ignored. To see more "
                + "records use the <font color=red>" + "Change Maximum Records"
                + "</font> option.</span><br>");
            break;
          }
          zabinfo.out.println("<tr class=p>");
          for (int j = 0; j < number; j++) {
            // Even rows use the tclx cell style and odd rows use tcl, giving alternating row
            // colours.
            if ((records % 2) == 0) {
              zabinfo.out.println(zabConf.tclx);
            } else {
              zabinfo.out.println(zabConf.tcl);
            }
            // Appending an empty string turns a SQL NULL into the text "null".
            String x = rs.getObject(j + 1) + "";
            zabinfo.out.println(x);
            zabinfo.out.println("</td>");
          }
          zabinfo.out.println("</tr>");
        }
        if (records == 0) {
          zabinfo.out.println("</table></center>" + "<p class=info>"
              + "No <span class=info>" + "rows found." + "</span><br>");
        } else if (records == 1) {
          zabinfo.out.println("</table></center>" + "<p class=info>"
              + "One <span class=info>" + "row found." + "</span><br>");
        } else if (records <= maxRecords) {
          zabinfo.out.println("</table></center>" + "<p class=info>"
              + records + " <span class=info>" + "rows found.</span><br>");
        }
        stmt.close();
      } catch (SQLException esql) {
        result = false;
        zabinfo.out.println("<p class=info>" + "The Statement:<br>" + s
            + "<br>" + "The Error Message:<br>" + esql.getMessage() + "<br>");
      } finally {
        try {
          if (stmt != null) {
            stmt.close();
          }
        } catch (SQLException esql) {
          zabinfo.out.println("<p class=info>" + "The Statement:<br>" + s
              + "<br>" + "The Error Message:<br>" + esql.getMessage()
              + "<br>");
        }
      }
    } else {
      try {
        stmt = zabinfo.con.createStatement();
        records = stmt.executeUpdate(s);
        if (records == 0) {
          zabinfo.out.println("<p class=info>" + "No <span class=info>"
              + "rows affected." + "</span><br>");
        } else if (records == 1) {
          zabinfo.out.println("<p class=info>" + "One <span class=info>"
              + "row affected." + "</span><br>");
        } else {
          zabinfo.out.println("<p class=info>" + records + " "
              + "<span class=info>" + "rows affected." + "</span><br>");
        }
      } catch (SQLException esql) {
        result = false;
        zabinfo.out.println("<p class=info>" + "The Statement:<br>" + s
            + "<br>" + "The Error Message:<br>" + esql.getMessage() + "<br>");
      } finally {
        try {
          if (stmt != null) {
            stmt.close();
          }
        } catch (SQLException esql) {
          zabinfo.out.println("<p class=info>" + "The Statement:<br>" + s
              + "<br>" + "The Error Message:<br>" + esql.getMessage()
              + "<br>");
        }
      }
    }
    if (!result) {
      zabinfo.out.println("<p class=err>" + "Execution Failed.<br>");
    }
  }

  /**
   * Emits the options, prompts and filepath arrays as JavaScript so the client can look them up by
   * the select's selectedIndex. prompts is emitted with options.length, so the two arrays must be
   * the same length. When document.all exists, dbaChangeScreen writes the prompt into the label
   * and empties the box; otherwise it puts the prompt text into the box itself.
   */
  public String getScripts() {
    String s = "";
    s += "<script language=\"JavaScript1.2\">\n";
    s += "var dbaOptions = new Array;\n";
    for (int i = 0; i < options.length; i++) {
      s += "dbaOptions[" + i + "]=" + "\"" + options[i] + "" + "\";\n";
    }
    s += "var dbaPrompts = new Array;\n";
    for (int i = 0; i < options.length; i++) {
      s += "dbaPrompts[" + i + "]=" + "\"" + prompts[i] + "" + "\";\n";
    }
    s += "var dbaFilePath = new Array;\n";
    for (int i = 0; i < filepath.length; i++) {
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
   * Writes the page head, stylesheet, navigation strips and, last, the scripts, so the functions
   * the form calls are defined before initScreen's form appears in the page.
   */
  String getHeader() {
    String s = "";
    s += "<html>\n";
    s += "<head><title>"
        + "ZAB DataBase Administration" + "</title>\n";
    s += "<META HTTP-EQUIV=\"Content-Type\" "
        + "CONTENT=\"text/html; charset=iso-8859-1\">\n";
    s += "<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\n";
    s += "<META HTTP-EQUIV=\"expires\" CONTENT=\"0\">\n";
    s += "<LINK REL=\"STYLESHEET\" TYPE=\"text/css\" "
        + "HREF=\"logIn.css\" TITLE=\"ELREZO\">\n";
    s += "<SCRIPT LANGUAGE=\"JavaScript1.2\" SRC=\"overlib.js\"></SCRIPT>\n";
    java.lang.String product = "&nbsp;&nbsp;&nbsp;<span "
        + "class=p2>ZAB ERP </span>";
    java.lang.String softname = "<span "
        + "class=p2>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
        + "&nbsp;";
    softname += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
        + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
        + "DataBase Administration" + "</span>";
    s += "</head>";
    s += "<body  class=bgcolor leftmargin=0 rightmargin=0 link=#333399 "
        + "topmargin=0 marginwidth=\"0\" marginheight=\"0\">";
    // overdiv
    s += "<div id=\"overDiv\"";
    s += " style=\"POSITION: absolute; VISIBILITY: hidden; "
        + "Z-INDEX: 1000\"></div>";
    // strips
    s += "<div id=topstrip></div>";
    s += "<div id=nav>" + product + "&nbsp;&nbsp;&nbsp;" + softname
        + "</div>";
    s += "<div id=botstrip><span style=\"position:relative;left:160\"></span>"
        + "</div>";
    // scripts
    s += getScripts();
    return s;
  }
}
