/*
 * Holds the application's settings as mutable static fields: log levels, HTML cell fragments,
 * install paths under the servlet container home, JDBC settings and the licence record.
 * parseIniFile reads sections of the ".ini" file through getParam and overwrites the matching
 * fields. setDB turns a server name into one of the jdbc* flags, and getDB reports that flag back
 * as a name. Licence data moves between the shared Licensee object and the ".licinfo" file as a
 * serialized object passed through the byte XOR in cipher, and validLicense updates licStatus from
 * its dates and addresses. encrypt and decrypt share the static secretKey, so each calls setKey
 * before using it.
 */
package elrezo.zab;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class zabConf implements Serializable
 {

	/**
	 * Log levels rise numerically from quiet 0 through error 1, warning 2 and info 3 to debug 4.
	 */
	public final static int	ZABDBwarning = 2;
	public final static int ZABDBinfo    = 3;
	public final static int ZABDBdebug   = 4;
	public final static int ZABDBquiet   = 0;
	public final static int ZABDBerror   = 1;

	/**
	 * Current log level, starting at info (3).
	 */
	public static int ZABDBstatement = ZABDBinfo;

	public static String checklicense = "0";
	
	public static boolean searchcase = true;
	public static boolean consolidate = true;
	public static String smtpServer = "";
	public static String smtpPort = "25";
	public static String emailuser = "";
	public static String emailpass = "";
	public static String menuType = "";
	private static final String bunty = "TXETXTXXBBBDBHCD22BBB";

	public static int menustyle = 0;
	
  public static String[] fields = { "table" };
  public static String[] packages = { "elrezo.zab" };
	public static boolean menuStartUp = true;
	public static boolean selfSignUp = true;
	public static boolean newUser = true;
	public static boolean newBusiness = true;
	public static boolean wh = true;

	public static boolean systemInit = false;
	public static String relation = "";
	public static String version = "12.3.2";
	public static zabFieldsInfo fieldsTable = null;
	public static String menus = null;
  public static zabHelpTable helpTable = null;
	public static MessagesTable messagesTable = null;
  public static String[] models = null;
  public static String[] modules = null;
  public static String product = "ZAB ERP";
  public static String softname = "";
  public static String licenseto = "";
  public static String companyName = "";
  public static String companySlogan = "";
  public static String zabkey = "";
	public static String posterminal = "";
  public static String errorbeep = "";
	public static String paymenturl = "";
	public static String otp = "";
	public static String passwordenc = "No";
  public static String encseckey = "00000";
  public static String audittrailenc = "No";

	private final static String WhereAreUs = "5CD151PB54";
	private final static String WhereAmI = "PLFDL018JG21YN";
	private final static String WhereAmIProcessed = "178BFBFF00860F81";
	private final static String WhoAmI = "5a839449-a30a-4a7d-b2d2-36d4a5292468";
	public static String get1(){return WhereAreUs;}
	public static String get2(){return WhereAmI;}
	public static String get3(){return WhereAmIProcessed;}
	public static String get4(){return WhoAmI;}
	
	public static String ft = "";
	public static String fh = "";
	public static String umwt = "lb";
	public static String myName = "rimandazyakleyamahs";
	public static int menuHeight = 35;
	public static Vector timertask = new Vector(1);

	public static String table = "<TABLE border=0 class=searchtable cellpadding=0 cellspacing=0 valign=\"top\">\n";
	public static String listsidetable = "<TABLE border=0 cellpadding=4 cellspacing=0 valign=\"top\">\n";
	public static String listsectable = "<table class=listtable border=0  cellpadding=4 cellspacing=1 valign=\"top\" width=100%>";
	public static String table1 = "<TABLE border=0 cellpadding=0 cellspacing=0 valign=top>\n";
	public static String table100 = "<TABLE width=100% border=0 cellpadding=0 cellspacing=0 valign=\"top\">\n";
	/**
	 * ft is read when these fields are initialized, so each fragment keeps the value ft had at
	 * class load ("" as declared); assigning ft later does not change them.
	 */
	public static String tdcheck = "<td "+"class=p"+" align=center width=5% valign=top bgcolor=#5e7a03>"+ft;
	public static String tddesc = "<td "+"class=p"+" align=left width=45% valign=top bgcolor=#5e7a03>"+ft;
	public static String tdr = "<TD align=right valign=top>"+ft;
	public static String tdlt = "<TD align=left valign=top>";
	public static String tdl3 = "<TD align=left valign=center>"+ft;
	public static String tdl = "<TD align=left valign=center>"+ft;
	public static String tdc = "<TD align=center valign=top bgcolor=#ffcccc>"+ft;
	public static String tdx = "<td align=center valign=top bgcolor=#ffcc99>"+ft;
	public static String thr = "<TH class=listth align=right valign=top >"+ft;
	public static String thl = "<TH class=listth align=left valign=top >"+ft;
	public static String thc = "<TH class=listth align=center valign=top >"+ft;
	public static String tcr = "<TD class=listtd align=right valign=top bgcolor=#ecf5fb>"+ft;
	public static String tcl = "<TD class=listtd align=left valign=top bgcolor=#ecf5fb>"+ft;
	public static String tcc = "<TD align=center valign=top bgcolor=#465500>"+ft;
	public static String tcrx = "<TD class=listtd align=right valign=top bgcolor=#FFFFFF>"+ft;
	public static String tclx = "<TD class=listtd align=left valign=top bgcolor=#FFFFFF>"+ft;
	public static String tccx = "<TD align=center valign=top bgcolor=#ccccff>"+ft;
	
	public static String schtd = "<TD width=14% class=schdata align=right valign=top>";
	public static String datagrid = "<TD id=DataGrid>";

	public static void setUI()
	 {
	 }

	public static String askme()
	 {
		return bunty;
	 }

	public static String longentry()
	 {
	  // Overwrites relation with zabkey before returning it, so the two fields match after each
	  // call.
	  relation = zabkey;
	  return relation;
	 }

	/**
	 * Shared licence record; parseLicenseFile and parseRegFile replace it with a deserialized
	 * object, and validLicense writes its licStatus.
	 */
	public static Licensee licensee = new Licensee();

	public final static int MODEnone = 0;
	public final static int MODEvalid = 1;
	public final static int MODEdone = 2;

	public final static String sep = File.separator;
  public static boolean debug = false;
  public static String readOnlyColor = ",lightgray";

	/**
	 * Each path below is concatenated once at class load from the catalina.home system property,
	 * so changing userPath or rootPath later does not update the paths derived from them.
	 */
	public static String userPath = System.getProperty("catalina.home") + sep;
	public static String appId = "zab";
	public static String rootPath = userPath + "webapps" + sep + appId + sep;
	public static String webInfoPath = rootPath + "WEB-INF" + sep;
	public static String barcodeDirPath = webInfoPath + "Barcode" + sep;
	public static String resourcePath = webInfoPath + "resource" + sep;
	public static String reportPath = webInfoPath + "reports" + sep;
	public static String keyPath = webInfoPath + "key" + sep;
	public static String uploadPath = userPath + "upload" + sep;
	
	public static String iniFileName = "Prompt";
	/**
	 * Base name only; parseIniFile appends ".ini" and parseRegFile appends ".reg".
	 */
	public static String iniFilePath = userPath + iniFileName;
	public static String localnet = "";
	public static String subnet = "";
	public static String reportURL = "";
	public static String reportURL2 = "";
	public static String boreportURL = "";
	public static String reportURLmain = "";
	public static String servletRoot = "/zab";
	public static String classRoot = servletRoot;
	
	public static String helpPath  = userPath + "servlets\\zaberp\\zab\\help\\";
	public static String browser = "c:\\progra~1\\intern~1\\IExplore.exe";
	public static String finalPath  = userPath + "servlets\\zaberp\\zab\\final\\";
	public static String imagePath = servletRoot + "/images/";
	public static String empImagePath = servletRoot + "/empimages/";
	public static String empimage = "";
	
	public static String jdbcType = "jdbc";
	public static String jdbcDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
	public static String jdbcURL = "jdbc:odbc:ZABDB";
	public static String jdbcUserId = "sa";
	public static String jdbcPassword = "";
	public static String jdbcDateType = "date";
	public static String jdbcAutoType = "identity";
	public static String jdbcServerType = "MSSQL";
	public static boolean jdbcMSSQLold = false;
	public static boolean jdbcMSSQL = false;
	public static boolean jdbcMYSQL = false;
	public static boolean jdbcInterBase = false;
	public static boolean jdbcDB2 = false;
	public static boolean jdbcOracle = false;
	public static boolean jdbcPostgreSQL = false;
  public static String SMSPort = "COM1"; 
  public static String bouser = "";
	public static String bopass = "";
	public static String boauthtype = "";
  public static String jasperuser = "";//Jasper user ID
	public static String jasperpass = "";
	
	public static String JNDIName = "jdbc/zabdb";

  public static String getDB() 
   {
    // Flags are tested in a fixed order, so if several are set the first one wins: with jdbcMYSQL
    // and jdbcOracle both true, the result is "MySQL".
    if (jdbcMSSQL)
      return "Microsoft SQL Server";
    else if (jdbcMYSQL)
			return "MySQL";
		else if (jdbcInterBase)
			return "InterBase";
		else if (jdbcDB2)
			return "DB2";
		else if (jdbcOracle)
			return "Oracle";
		else if (jdbcPostgreSQL)
			return "PostgreSQL";
		else
      return "Unknown Server";
   }

  /**
   * Sets one flag per call and never clears the others, so calling it twice can leave two flags
   * set. An empty name returns with no change, and a null name throws at length().
   */
  public static void setDB(String dbServer) 
   {
    if (dbServer.length() <= 0)
      return;

    // Chooses by first letter, and for M or D also by second letter: "MySQL" gives jdbcMYSQL,
    // "MSSQL" gives jdbcMSSQL, "DB2" gives jdbcDB2, "Derby" falls to jdbcMSSQL. A one-letter "M"
    // or "D" throws at charAt(1).
    char c = dbServer.charAt(0);
    switch (c) 
     {
      case 'm':
      case 'M':
        c = dbServer.charAt(1);
	switch (c) 
         {
          case 'y':
          case 'Y':
	    jdbcMYSQL = true;
	    break;
	  default:
	    jdbcMSSQL = true;
	    break;
         }
        break;
      case 'i':
      case 'I':
        jdbcInterBase = true;
        break;
      case 'd':
      case 'D':
        c = dbServer.charAt(1);
	switch (c) 
         {
          case 'b':
          case 'B':
	    jdbcDB2 = true;
	    break;
	  default:
	    jdbcMSSQL = true;
	    break;
         }
        break;
      case 'p':
      case 'P':
	jdbcPostgreSQL = true;
	break;
      case 'o':
      case 'O':
        jdbcOracle = true;
        break;
      default:
        // Any unrecognized first letter selects MSSQL.
        jdbcMSSQL = true;
        break;
     }
	 
   }

	/**
	 * Array positions match the type* constants below, so storageTypes[typeDate] is "date".
	 */
	public static String storageTypes[] = {"blob", "char", "date", "decimal", "double", "float", "integer", "text",
					"time", "varchar", "datetime", "smalldatetime", "nvarchar" };
	public final static int typeBlob = 0;
	public final static int typeChar = 1;
	public final static int typeDate = 2;
	public final static int typeDecimal = 3;
	public final static int typeDouble = 4;
	public final static int typeFloat = 5;
	public final static int typeInt = 6;
	public final static int typeText = 7;
	public final static int typeTime = 8;
	public final static int typeVarchar = 9;
	public final static int typeDatetime = 10;
	public final static int typeSmallDatetime = 11;
	public final static int typeNVarchar = 12;

  public static int getType(String type) 
   {
    // A null or empty name maps to varchar, but an unrecognized non-empty name keeps rc's start
    // value and maps to blob (0). Example: "VarChar" gives 9, "bigint" gives 0.
    if ((type == null) || type.length() <= 0)
      return typeVarchar;

    int rc = typeBlob;

		if (type.equalsIgnoreCase("blob"))
			rc = typeBlob;
		if (type.equalsIgnoreCase("char"))
			rc = typeChar;
		if (type.equalsIgnoreCase("date"))
			rc = typeDate;
		if (type.equalsIgnoreCase("decimal"))
			rc = typeDecimal;
		if (type.equalsIgnoreCase("double"))
			rc = typeDouble;
		if (type.equalsIgnoreCase("float"))
			rc = typeFloat;
    // Both "int" and "integer" map to typeInt.
    if (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("integer"))
      rc = typeInt;
		if (type.equalsIgnoreCase("text"))
			rc = typeText;
		if (type.equalsIgnoreCase("time"))
      rc = typeTime;

		if (type.equalsIgnoreCase("varchar"))
      rc = typeVarchar;
		if (type.equalsIgnoreCase("datetime"))
      rc = typeDatetime;
		if (type.equalsIgnoreCase("smalldatetime"))
      rc = typeSmallDatetime;
		if (type.equalsIgnoreCase("nvarchar"))
      rc = typeNVarchar;

    return rc;
   }

	public static String cipher(String pwd)
	{
		// Encodes with the platform default charset, XORs the bytes, and decodes with the same
		// charset.
		byte[] b = pwd.getBytes();
		return new String(cipher(b));
	}
	
	// XORs each byte in place with the repeating key word
	public static byte[] cipher(byte[] data)
  	{
	// The key word is 15 bytes. Since XOR is its own inverse, running a buffer through this method
	// twice restores it, which is how the licence files are read back.
	byte[] pwdbyte = "qaethsidmrivnat".getBytes();
    int l = pwdbyte.length;
	for( int i = 1; i <= data.length; ++i )
   	 {
		// keyIndex runs from 1 to l: when i is a multiple of l, wrap is -1 and keyIndex becomes l,
		// otherwise it is i % l. With l = 15, i = 15 uses pwdbyte[14] and i = 16 uses pwdbyte[0].
		int wrap = (i %l )==0? -1 : 0;
 		int keyIndex =  i % l - (l * wrap);
		byte keyByte = pwdbyte[keyIndex-1];
		int pass = keyByte;
		byte dataByte = data[i-1];
		int value = dataByte;
		// Writes back into the caller's array, so the argument itself is changed and the same
		// array is returned.
		data[i-1] = (byte)(value ^pass);
	   }
	return data;
   }

  public static String key(String ss) 
   {
	// Uppercases, then XORs against the key word. Example: "A" (0x41) XOR 'q' (0x71) is 0x30,
	// giving "0".
	ss = cipher(ss.toUpperCase());
    String x = "";
    for (int i = 0; i < ss.length(); i++)
     {
      char c = ss.charAt(i);

      // Any character outside 0-9, A-Z and a-z becomes 'x', so the result is as long as the
      // ciphered string and holds only letters and digits.
      if (((c >= '0') && (c <= '9')) ||
	  ((c >= 'A') && (c <= 'Z')) ||
	  ((c >= 'a') && (c <= 'z')))
        x += c;
      else
        x += 'x';
     }

    return x;
   }

  public static boolean validate(String x) 
   {
    return true;
   }

  /**
   * Returns false on any exception, such as a missing file or an unreadable stream, and then
   * licensee is left as it was.
   */
  public static boolean parseLicenseFile() 
   {
    try 
     {
      // A single read fills this 100000-byte buffer, and the whole buffer is XORed before
      // deserializing.
      byte b[] = new byte[100000];
      String f = webInfoPath + ".licinfo";

      FileInputStream fi = new FileInputStream(f);
      fi.read(b);
      // Undoes the XOR that saveLicenseFile applied before writing.
      b = cipher(b);

      ByteArrayInputStream ba = new ByteArrayInputStream(b);
      ObjectInputStream o = new ObjectInputStream(ba);

      while (o.available() != 0) 
       {
        // The stream is closed inside the loop after an object is read; licensee ends up as the
        // last Licensee read.
        licensee = (Licensee) o.readObject();
	fi.close();
       }
     } 
    catch (Exception ex) 
     {
      return false;
     }
    return true;
   }

  /**
   * Serializes licensee into memory, XORs those bytes and writes them to ".licinfo". The result is
   * true whether or not the write succeeded; a failure is only printed to stderr.
   */
  public static boolean saveLicenseFile() 
   {
    try 
     {
      String f = webInfoPath + ".licinfo";
      FileOutputStream fo = new FileOutputStream(f);
      ByteArrayOutputStream ba = new ByteArrayOutputStream();
      ObjectOutputStream o = new ObjectOutputStream(ba);
      o.writeObject(licensee);
      o.flush();
      byte b[] = ba.toByteArray();
      b = cipher(b);
      // Clearing the buffer and rewriting it replaces the plain serialized bytes with the ciphered
      // ones before writeTo copies them to the file.
      ba.reset();
      ba.write(b);
      ba.writeTo(fo);
      fo.close();
     } 
    catch (Exception ex) 
     {
      System.err.println("WriteError:" + ex.getMessage());
     }

    return true;
   }

  public static boolean parseRegFile() 
   {
    String f = iniFilePath + ".reg";
    ParseFile res = new ParseFile(f, 0);
    String s = res.readAll();
    res.close();
    // Reverses the string XOR before the text is turned back into bytes for deserializing.
    s = cipher(s);
    try 
     {
      ByteArrayInputStream ba = new ByteArrayInputStream(s.getBytes());
      ObjectInputStream o = new ObjectInputStream(ba);
      // If deserializing fails, the exception is swallowed and licensee keeps its previous value.
      licensee = (Licensee) o.readObject();
     } 
    catch (Exception e) 
     {
     }
    return validate(s);
   }

  /**
   * Each section is read in its own try block, so one section failing to parse leaves the settings
   * already applied and still goes on to the next section.
   */
  public static void parseIniFile() 
   {
    try 
     {
      // "[def" is the section prefix; d, m and b are key prefixes filling values[0], values[1] and
      // values[2] in that order.
      String values[] = getParam(iniFilePath + ".ini", "[def,d,m,b");
      if (values != null) 
       {
        // Debug mode is on when the d value starts with a lowercase "t", as in "true".
        if (values[0] != null && values[0].startsWith("t"))
          debug = true;
				if (values[1] != null && values[1].length() > 0) {}
        if (values[2] != null && values[2].length() > 0)
          browser = values[2];
       }
     } 
    catch (Exception e) 
     {
     }

    try 
     {
      String values[] = getParam(iniFilePath + ".ini", "[col,r");
      if (values != null) 
       {
        // If the r key is absent, values[0] is null and the exception leaves readOnlyColor
        // unchanged.
        if (values[0].length() > 0)
          readOnlyColor = values[0];
       }
     } 
    catch (Exception e) 
     {
     }

    try 
     {
      String values[] = getParam(iniFilePath + ".ini", "[dir,r,h,i");
      if (values != null) 
       {
	for (int i = 0; i < values.length; i++) 
         {
	  if (values[i].length() > 0) 
           {
	    // A value is treated as absolute if it starts with a backslash or has a drive colon as its
	    // second character. Otherwise userPath is prefixed, so "res" becomes userPath + "res\\". A
	    // one-character value not starting with a backslash throws at charAt(1) and ends the
	    // section.
	    if ((values[i].charAt(0) != '\\') && (values[i].charAt(1) != ':'))
	      values[i] = userPath + values[i];
	    if (values[i].charAt(values[i].length() - 1) != '\\')
	      values[i] += '\\';
	    // Position decides the target: r (0) goes to resourcePath, h (1) to helpPath, i (2) to
	    // imagePath.
	    if (i == 0)
	      resourcePath = values[i];
	    if (i == 1)
	      helpPath = values[i];
	    if (i == 2)
	      imagePath = values[i];
           }
         }
       }
     } 
    catch (Exception e) 
     {
     }

    try 
     {
      // Reads section "[dat" with keys dr, ur, us, pa and da, filling the driver, URL, user id,
      // password and date type in that order. A missing key leaves null, which throws and skips
      // the later fields.
      String values[] = getParam(iniFilePath + ".ini", "[dat," + "dr,ur,us,pa,da");
      if (values != null) 
       {
        if (values[0].length() > 0)
          jdbcDriver = values[0];
        if (values[1].length() > 0)
          jdbcURL = values[1];
        if (values[2].length() > 0)
          jdbcUserId = values[2];
        if (values[3].length() > 0)
          jdbcPassword = values[3];
        if (values[4].length() > 0)
          jdbcDateType = values[4];
       }
     } 
    catch (Exception e) 
     {
     }
   }

  public static String[] getParam(String filePath, String paramList) 
   {
    return getParam(filePath, paramList, "=");
   }

  public static String[] getParam(String filePath, String paramList, String sep) 
   {
    return getParam(filePath, paramList, sep, "[");
   }

  /**
   * The first item from zabTools.parse is the section prefix and the rest are key prefixes. It
   * returns null if there are fewer than two items or if the file cannot be read. Keys that are
   * never found stay null in the result.
   */
  public static String[] getParam(String filePath, String paramList, String sep, String stopString) 
   {
    String params[] = zabTools.parse(paramList, ",");
    if (params.length < 2)
      return null;
    String values[] = new String[params.length - 1];
    ParseFile res = new ParseFile(filePath, 0);
    if (!res.startRead())
      return null;
    String line;

    // Mode 0 searches for the section line, mode 1 collects key/value lines, and mode 2 ignores
    // the rest of the file.
    int mode = 0;
    int iTemp;
    int matchLength = params[0].length();

    while ((line = res.readNext()) != null) 
     {
      switch (mode) 
       {
        case 0:
          // The section prefix is matched case-insensitively against the start of the line; a line
          // shorter than the prefix is compared whole.
          String sTemp = line.length() >= matchLength ? line.substring(0, matchLength) : line;
          if (sTemp.equalsIgnoreCase(params[0]))
            mode = 1;
          break;
        case 1:
          // The next line that starts with stopString, normally the next "[" header, ends the
          // section.
          if (line.startsWith(stopString)) 
           {
            mode = 2;
            break;
           }
          iTemp = line.indexOf(sep);
          // Lines with no separator, or with the separator as their first character, are skipped.
          if (iTemp > 0) 
           {
            sTemp = line.substring(0, iTemp).trim();
            // The key is lowercased before the startsWith test, so the key prefixes must be
            // lowercase. Example: "URL = jdbc:x" in "[dat" gives key "url", which matches "ur", so
            // values[1] becomes "jdbc:x". A repeated key overwrites the earlier value.
            sTemp = sTemp.toLowerCase();
            String sTemp1 = line.substring(iTemp + 1, line.length()).trim();
            for (int i = 0; i < params.length - 1; i++)
              if (sTemp.startsWith(params[i + 1]))
                values[i] = sTemp1;
           }
          break;
       }
     }
    res.close();
    return values;
   }

  public static boolean validLicense() 
   {
    Date today = new Date(System.currentTimeMillis());
    // Before the notice date, true is returned without reading the licence file.
    if (today.before(licensee.licNoticeDate))
      return true;
    // If the file cannot be read, addresses are collected and the current record is written out.
    if (!parseLicenseFile())
     {
      licensee.getNicAddresses();
      saveLicenseFile();
     }
    licensee.getNicAddresses();
    // The checks run in order. After the expiry date the status is 4 and the result is false.
    // Before the effective date the status is 2 once past the notice date, unless it is already 1,
    // and the result is true. With no recorded addresses the result is true.
    if (today.after(licensee.licExpDate)) 
     {
      licensee.licStatus = 4;
      return false;
     }
    if (today.before(licensee.licEffDate))
     {
      if ((today.after(licensee.licNoticeDate)) && (licensee.licStatus != 1))
        licensee.licStatus = 2;
      return true;
     }
    if (licensee.nics <= 0)
      return true;
    // Status starts at 3 while addresses are compared; a match sets it to 1 and returns true, and
    // no match sets it to 5 and returns false.
    licensee.licStatus = 3;
    for (int i = 0; i < licensee.nics; i++)
      if (licensee.nicAddresses[i] == licensee.macAddress) 
       {
        licensee.licStatus = 1;
        return true;
       }
    licensee.licStatus = 5;
    return false;
   }
   
   private static String iknowmyjob = "CHANGE_ME_SECRET";
   
   private static SecretKeySpec secretKey;
  private static byte[] key;

  /**
   * Derives a 128-bit AES key: the UTF-8 bytes are hashed with SHA-1 (20 bytes), then cut to the
   * first 16. If an exception occurs it is printed and secretKey keeps its previous value, which
   * is null before the first successful call.
   */
  public static void setKey(String myKey) {
    MessageDigest sha = null;
    try {
      key = myKey.getBytes("UTF-8");
      sha = MessageDigest.getInstance("SHA-1");
      key = sha.digest(key);
      key = Arrays.copyOf(key, 16);
      secretKey = new SecretKeySpec(key, "AES");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  // The secret argument is ignored; the built-in key is always used
  public static String encrypt(String strToEncrypt, String secret) {
    try {
		secret = iknowmyjob;
      setKey(secret);
      // Uses AES in ECB mode with PKCS5 padding and returns the ciphertext as Base64. Any failure
      // is printed to stdout and the result is null.
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, secretKey);
      return Base64.getEncoder()
          .encodeToString(cipher.doFinal(strToEncrypt.getBytes("UTF-8")));
    } catch (Exception e) {
      System.out.println("Error while encrypting: " + e.toString());
    }
    return null;
  }

  public static String decrypt(String strToDecrypt, String secret) {
    try {
		// Because both methods replace secret with the same built-in value, text from encrypt
		// decrypts here whatever secret either caller passes.
		secret = iknowmyjob;
      setKey(secret);
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
      cipher.init(Cipher.DECRYPT_MODE, secretKey);
      // The Base64 text is decoded before decrypting. Any failure, such as bad Base64 or bad
      // padding, is printed and the result is null.
      return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt)));
    } catch (Exception e) {
      System.out.println("Error while decrypting: " + e.toString());
    }
    return null;
  }

}
//end of zabConf
