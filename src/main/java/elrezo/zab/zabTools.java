/*
 * Provides static helpers that turn request and form text into values and back: text replacement,
 * padding, splitting, doubling single quotes for SQL literals, lenient parsing into numbers, dates
 * and times, and display formatting with thousands separators or day-, year- or month-first dates.
 * parse is the shared splitter used by unQuote, the request helpers and dateInput. dateInput
 * normalises typed dates to yyyy-mm-dd, which getDate and dateDisplay then read back. compute
 * applies an operator character to Variant operands, and tone plays a sine wave at the shared,
 * mutable SAMPLE_RATE.
 */
package elrezo.zab;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.StringTokenizer;

public class zabTools implements java.io.Serializable  
{
   /**
    * Used as the decimal point by getInt, getLong and decimalDisplay, and as the last fallback
    * separator in dateInput.
    */
   public static final char DOT               = '.';
   /**
    * Returned by dateDisplay when the text does not parse as a date or equals zabInfo.MAXdate.
    */
   public static final String unknownDATE     = "[Unknown-Date]";
   /**
    * isOp accepts this character as an operator along with the six arithmetic symbols.
    */
   public static final char MAXVALUE          = 0xFFFF;
   public static final String BACKSLASH       = "\\";
   /**
    * Not final, so a change here affects every later call to tone, both the line format and the
    * sine step; tone writes msecs * 8 samples, so a tone lasts msecs milliseconds only at 8000
    * samples per second.
    */
   public static float SAMPLE_RATE            = 8000f;

   /**
    * Cuts target from the left on each pass, appending the text before the first match plus
    * newstring, so replacements are never rescanned: ("a.b.c", ".", "-") gives "a-b-c". sub must
    * be non-empty, because indexOf("") is 0 and target would then never shrink.
    */
   public static String replaceString(String target, String sub, String newstring)
   {
      // A null target gives null, and an empty target skips the loop and gives "".
      if (target == null) return null;

      String out = "";
      int index = -1;
      while (target.length() > 0)
      {
         index = target.indexOf(sub);
         if (index < 0)
         {
            out += target;
            target = "";
         }
         else
         {
            out += target.substring(0, index);
            out += newstring;
            target = target.substring(index + sub.length());
         }
      }

      return out;
   }

   /**
    * Exact, case-sensitive match; elements of sa must be non-null, while a null s simply matches
    * nothing.
    */
   public static boolean isIn(String[] sa, String s)
   {
      for (int i=0; i<sa.length; i++)
      {
         if (sa[i].equals(s)) return true;
      }

      return false;
   }
   
   /**
    * Trims first, pads on the right with c, then cuts to len: (" ab ", 4, '0') gives "ab00",
    * ("abcdef", 3, ' ') gives "abc", and null gives len copies of c.
    */
   public static String padR(String str, int len, char c)
   {
      String s = str;
      if (s == null) s = "";
      s = s.trim();
      for (int i=s.length(); i<len; i++)
      {
        s += c;
      }

      if (s.length() > len) s = s.substring(0, len);

      return s;
   }


   /**
    * Trims, then builds the padding as a prefix: ("7", 2, '0') gives "07".
    */
   public static String padL(String str, int len, char c)
   {
      String s = str;
      if (s == null) s = "";
      s = s.trim();
      String x = "";
      for (int i=s.length(); i<len; i++)
      {
        x += c;
      }
      s = x + s;

      // The cut keeps the left end, so an over-long value loses its rightmost characters:
      // ("12345", 3, '0') gives "123".
      if (s.length() > len) s = s.substring(0, len);

      return s;
   }
   
   /**
    * Doubles each single quote so the text can sit inside a quoted SQL literal: "it's" gives
    * "it''s", and null gives "".
    */
   public static String unQuote(String s)
   {
       if (s == null) return "";
       
       // Split without trimming so that spaces around quotes survive; the pieces are rejoined
       // below with two quotes between each pair.
       String[] sa = zabTools.parse(s, "'", false);
       String ss = "";
       for (int i=0; i<sa.length; i++)
       {
           if (i == 0)
               ss = sa[i];
           else
               ss += "''" + sa[i];
       }

       // parse stops once the remainder is empty, so a trailing quote leaves no empty last piece;
       // this line restores its doubled quote: "ab'" splits to ["ab"] and ends as "ab''".
       if (s.endsWith("'")) ss += "''";

       return ss;
   }

   /**
    * Removes one character at the first position of sep: ("a'b'c", "'") gives "ab'c".
    */
   public static String deQuote(String s, String sep)
   {
       if (s == null) return "";
       
       String ss = new String("");
       // indexOf of 0 is treated like not found, so a sep at the very start is left in place:
       // "'abc" stays "'abc".
       if (s.indexOf(sep) <= 0)
           ss = s;
       else
           ss = s.substring(0, s.indexOf(sep)) + s.substring(s.indexOf(sep)+1);
            
       return ss;
   }

   /**
    * Builds a comma-separated list of quoted parameter values in column order, each passed through
    * unQuote; a missing parameter comes back null and becomes ''. With a = O'Neil and b absent,
    * ":a,:b" gives "'O''Neil', '', ", trailing comma and space included.
    */
   public static String req2Values(javax.servlet.http.HttpServletRequest req, String columns)
   {
      // columns string is of the form => :<attr-name>,:<attr-name>,:<attr-name>,:<attr-name>, ...
      String s = "";
      String[] sa = zabTools.parse(columns, ",");
      String param = null;
      String value = null;
      for (int i=0; i<sa.length; i++)
      {
         // parse has already trimmed the piece; substring(1) drops the leading marker character,
         // so each piece must be at least one character long.
         param = sa[i].substring(1);
         value = req.getParameter(param);
         s += "'" + zabTools.unQuote(value) + "', ";
      }
      
      return s;
   }

   /**
    * Same lookup as req2Values, but returns one unquoted, quote-doubled value per column, in the
    * order of columns.
    */
   public static String[] req2ValuesParsed(javax.servlet.http.HttpServletRequest req, String columns)
   {
      // columns string is of the form => :<attr-name>,:<attr-name>,:<attr-name>,:<attr-name>, ...
      String[] sa = zabTools.parse(columns, ",");
      String[] ret = new String[sa.length];
      String param = null;
      String value = null;
      for (int i=0; i<sa.length; i++)
      {
         param = sa[i].substring(1);
         value = req.getParameter(param);
         ret[i] = zabTools.unQuote(value);
      }
      
      return ret;
   }

    /**
     * The accepted symbols match the operators that compute handles; compute treats any other
     * character as addition for numeric types.
     */
    public static boolean isOp(char c)
    {
        switch (c)
        {
            case '^':
                return true;
            case '%':
                return true;
            case '*':
                return true;
            case '/':
                return true;
            case '+':
                return true;
            case '-':
                return true;
            case MAXVALUE:
                return true;
            default:
                return false;
        }

    }

   /**
    * Relies on commons-lang NumberUtils.isNumber, which returns false for null and empty text.
    */
   public static boolean isNumeric(String value)
   {
       return org.apache.commons.lang.math.NumberUtils.isNumber(value);
   }
   
   /**
    * LocalDate.toString gives yyyy-MM-dd from the system clock in the default zone, the same shape
    * that dateInput produces and getDate reads.
    */
   public static String today()
   {
       java.time.LocalDate today = java.time.LocalDate.now();
       return today.toString();

   }

   /**
    * The month is 1 to 12 with no leading zero, so March gives "3".
    */
   public static String curMonth()
   {
       java.time.LocalDate today = java.time.LocalDate.now();
       return today.getMonthValue() + "";

   }

   public static String curYear()
   {
       java.time.LocalDate today = java.time.LocalDate.now();
       return today.getYear() + "";

   }

   /**
    * Unlike getInt, parse errors are not caught: "abc" or any value outside -128 to 127, such as
    * "200", throws NumberFormatException, and a null s throws on trim.
    */
   public static byte getByte(String s)
   {
      // get a byte attribute from the a string
      // if after trimming whitespace, the string is null, then set it to "0" and return (byte) 0
      
      s = s.trim();
      if (s.length() <= 0) s = "0";
         
      return Byte.parseByte(s);
   }

   /**
    * Truncates at the first dot rather than rounding, and parse failures give 0: "12.9" gives 12,
    * "-0.5" gives 0, and "1e3" gives 0.
    */
   public static int getInt(String s)
   {
      // get an integer attrbute from the a string
      // if after trimming whitespace, the string is null, then set it to "0" and return (int) 0
      // dont send a String with a decimal point to getInt

      if (s == null) return 0;

      s = s.trim();
      if (s.length() <= 0) s = "0";
      
      // Strip off the decimal places
      if (s.indexOf(DOT) >= 0)
      {
         s = s.substring(0, s.indexOf(DOT));
      }

      // Needed when the dot is the first character: ".75" is cut to "" and would otherwise fail to
      // parse.
      if (s.length() <= 0) s = "0";

      int l = 0;
      try
      {
          // Text that is not an int, or is outside the int range, leaves l at 0 without any error.
          l = Integer.parseInt(s);
      }
      catch (Exception e)
      {
          // do nothing
      }
      
      return l;
   }

   /**
    * Same truncation and fallback rules as getInt, but with long range; s must be non-null,
    * because trim is called before any check.
    */
   public static long getLong(String s)
   {
      // get a long attribute from the a string

      // if after trimming whitespace, the string is null, then set it to "0" and return (long) 0
      // Since the getLong truncates the decimal places, the return value will also have this decimal
      // truncated
      // if round-off is desired, include a decimal value right using the round function in zabTools.
      // The round function can be accessed as class =~> zabTools, method =~> round( sendValue, decimal places )
      
      s = s.trim();
      if (s.length() <= 0) s = "0";
      
      // Strip off the decimal places
      if (s.indexOf(DOT) >= 0)
      {
         s = s.substring(0, s.indexOf(DOT));
      }

      if (s.length() <= 0) s = "0";

      long l = 0;
      try
      {
          l = Long.parseLong(s);
      }
      catch (Exception e)
      {
          //do nothing
      }
      
      return l;
   }

   /**
    * Accepts anything the Double constructor parses, such as "1e3" or "NaN"; null, blank and
    * unparseable text all give 0.
    */
   public static double getDouble(String s)
   {
      // get an double attrbute from the a string
      // if after trimming whitespace, the string is null, then set it to "0" and return (double) 0
      
      if (s == null) return 0d;

      s = s.trim();
      if (s.length() <= 0) s = "0";
      
      double l = 0;
      try
      {
          l = new java.lang.Double(s).doubleValue();
      }
      catch (Exception e)
      {
          //do nothing
      }
      
      return l;
   }


   public static boolean getBoolean( String s)
   {
       s = s.trim();
       if (s.length() <= 0) s = "false";
       
       // The Boolean constructor yields true only for "true" in any case, so "yes" or "1" give
       // false; s must be non-null.
       return new java.lang.Boolean(s).booleanValue();
   }

   
   /**
    * Float parsing with the same fallback to 0 as getDouble, but a null s throws on trim.
    */
   public static float getFloat(String s)
   {
      // get an float attrbute from the a string
      // if after trimming whitespace, the string is null, then set it to "0" and return (float) 0
      
      s = s.trim();
      if (s.length() <= 0) s = "0";
      
      float l = 0;
      try
      {
         l = new java.lang.Float(s).floatValue();
      }
      catch (Exception e)
      {
          //do nothing
      }
      
      return l;
   }

   // NUMERIC or DECIMAL fields
   public static java.math.BigDecimal getBigDecimal(String s)
   {
      // get a BigDecimal attribute from the a string
      // if after trimming whitespace, the string is null, then set it to "0.0" and return BigDecimal 0
      
      s = s.trim();
      if (s.length() <= 0) s = "0.0";
      
      // The fallback is built from the double 0.0 and has scale 0, while empty text goes through
      // "0.0" with scale 1, so "" gives 0.0 and "abc" gives 0.
      java.math.BigDecimal l = new java.math.BigDecimal(0.0);
      try
      {
         l = new java.math.BigDecimal(s);
      }
      catch (Exception e)
      {
          //do nothing
      }
      
      return l;
   }

   /**
    * Time.valueOf needs hh:mm:ss, so text from the first dot on is dropped first: "10:15:30.250"
    * becomes "10:15:30".
    */
   public static java.sql.Time getTime(String s)
   {
      // get an java.sql.Time attrbute from the a string
      
      s = s.trim();
      if (s.length() <= 0) s = "0";
      
      int i = s.indexOf(".");
      if (i >= 0) s = s.substring(0, i);
      
      // Blank text (turned into "0") and any text Time.valueOf rejects both return this
      // epoch-millisecond time, whose shown clock time depends on the default time zone.
      java.sql.Time l = new java.sql.Time(0);
      try
      {
         l = new java.sql.Time(0);
         l = java.sql.Time.valueOf(s);
      }
      catch (Exception e)
      {
          //do nothing
      }
      
      return l;
   }

   public static java.sql.Date getDate(String s)
   {
      // get a java.sql.date attribute from the a string
      
      s = s.trim();
      if (s.length() <= 0) s = "0";
      
      // Blank text (turned into "0") and any text Date.valueOf rejects both return
      // zabInfo.MAXdate, which dateDisplay and dateInput also use as their fallback.
      java.sql.Date l = zabInfo.MAXdate;
      try
      {
         new java.sql.Date(0);

         l = java.sql.Date.valueOf( s);
      }
      catch (Exception e)
      {
          //do nothing
      }
      
      return l;
   }

   /**
    * Splits at the first dot, fits the fraction to scale with padR and puts a comma before every
    * third digit counted from the right. The fraction is cut, not rounded: ("1234567.5", 2) gives
    * "1,234,567.50" and ("1.239", 2) gives "1.23".
    */
   public static String decimalDisplay(String value, int scale)
   {
      // decimalDisplay displays a splitter on 3 digit lots

      char sep         = ',';
      char dec         = DOT;
      String s         = "";
      value            = value.trim();  
      if (value.equals("")) value = "0";

      int point        = value.indexOf(dec);
      String fraction  = "";
      String whole     = "";
      // A leading dot means there is no whole part, so ".5" is shown as "0.5…".
      if (point == 0)
      {
         whole    = "0";
         fraction = value.substring(1);
      }
      else if (point > 0)
      {
         whole    = value.substring(0, point);
         fraction = value.substring(point+1);
      }
      else
      {
         whole    = value;
      }

      // build fraction to size of scale
      fraction = zabTools.padR(fraction, scale, '0'); 

      // attach separators
      String newWhole = "";
      int j = 0;

      // Walks the whole part from its last digit; j counts digits added, and a comma goes in front
      // after each third one. The i > 1 test skips the comma that would sit between a leading
      // minus and the digits: "-123456" gives "-123,456".
      for (int i=whole.length()-1; i>=0; i--)
      {
          j++;
          newWhole = whole.charAt(i) + newWhole;
          
          // Find three digit marks above the 1000's from the start
          if ((j % 3) == 0 && (i > 1 || whole.charAt(0) != '-')) newWhole = sep + newWhole;  
      }

      // When the digit count is a multiple of three, the loop leaves a leading comma: "123456"
      // first becomes ",123,456".
      if (newWhole.charAt(0) == sep) newWhole = newWhole.substring(1);

      return (newWhole + dec + fraction);
   }

   /**
    * Removes every comma and keeps all other characters; scale is not used, and input that is
    * empty or all commas gives "0": "1,234.50" gives "1234.50".
    */
   public static String decimalInput(String value, int scale)
   {
      // decimalInput strips the splitter and returns the string ifself

      char sep         = ',';
      String s         = "";
      for (int i=0; i < value.length(); i++)
      {
         // keep everything except the separators
         if (value.charAt(i) != sep)
         {
            s += value.charAt(i);
         }
      }

      if (s.equals("")) s = "0";

      return s;
   }

   public static String dateDisplay(String value, char format, char sep)
   {
      // A blank or 'n' separator is replaced by '-'.
      if (sep == ' ') sep = '-';
      if (sep == 'n') sep = '-';
      
      // padR trims the value and cuts it to ten characters, which drops any time part; a value
      // shorter than ten characters gets trailing blanks, which Date.valueOf rejects, so only
      // zero-padded yyyy-mm-dd reaches the switch.
      String s         = zabTools.padR(value, 10, ' ');
      Date d           = zabInfo.MAXdate;
      try
      {
         d = Date.valueOf(s);
      }
      catch(Exception e) 
      {
         // Date might not be valid
         return unknownDATE;
      }

      if (d.toString().equals(zabInfo.MAXdate.toString())) return unknownDATE;

      // The substrings read the fixed yyyy-mm-dd positions: 'D' gives dd-mm-yyyy, 'Y' gives
      // yyyy-mm-dd, and any other format gives mm-dd-yyyy, each joined with sep.
      switch(format)
      {
         case 'D':
         {
            return (s.substring(8,10) + sep + s.substring(5,7) + sep + s.substring(0,4));
         }  
         case 'Y':
         {
            return (s.substring(0,4) + sep + s.substring(5,7) + sep + s.substring(8,10));
         }  
         default:
         {
            return (s.substring(5,7) + sep + s.substring(8,10) + sep + s.substring(0,4));
         }  
      }
   }


   public static String timeDisplay(String value, char format, char sep)
   {
      if (sep == ' ') sep = '-';
      if (sep == 'n') sep = '-';

      String s         = zabTools.padR(value, 10, ' ');
      String t         = "";
      // Returns the first eight characters, hh:mm:ss, or "" when the value is shorter; format and
      // sep do not change the result.
      if (value.length() >= 8)
      {
          t = value.substring(0, 8);
      }
      
      return t;
   }

   public static String timeDisplayampm(String value, char format, char sep)
   {
      if (sep == ' ') sep = '-';
      if (sep == 'n') sep = '-';
      
      String s         = zabTools.padR(value, 10, ' ');
      String t         = "";
      if (value.length() > 8)
      {
          t = value.substring(0, 8);
      }
      
      // The pattern prints the 24-hour hour together with the AM/PM marker.
      java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm:ss a");
 
      switch(format)
      {
         case 'D':
         {
             return sdf.format( zabTools.getDate(s.substring(8,10) + sep + s.substring(5,7) + sep + s.substring(0,4) + t) );
         }  
         case 'Y':
         {
             return sdf.format( zabTools.getDate(s.substring(0,4) + sep + s.substring(5,7) + sep + s.substring(8,10) + t) );
         }  
         default:
         {
             return sdf.format( zabTools.getDate(s.substring(5,7) + sep + s.substring(8,10) + sep + s.substring(0,4) + t) );
         }  
      }
   }

    public static String formatDateTime(String value, String format)
    {
        format = format.trim();
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);
        java.text.SimpleDateFormat sdft = new java.text.SimpleDateFormat(format);
 
        // value must start with yyyy-mm-dd at fixed positions; the date is rebuilt from those
        // positions and formatted with the whole pattern as a default result.
        String year = value.substring(0,4);
        String month = value.substring(5,7);
        String day = value.substring(8,10);
        String hh = "";
        String mm = ""; 
        String ss = "";
        String date = "";
        String time = "";

        date = year + "-" + month + "-" + day;
        String s = ""; 
               
        s = sdf.format( zabTools.getDate(date) );
        // For patterns longer than twelve characters that contain an hour, the pattern is split at
        // its first space into a date part and a time part, and each part formats its own value.
        if (format.length() > 12 && (format.indexOf("hh") >= 0 || format.indexOf("HH") >= 0))
        {
            sdf = new java.text.SimpleDateFormat( format.substring(0, format.indexOf(" ")).trim() );
            sdft = new java.text.SimpleDateFormat( format.substring(format.indexOf(" "), format.length()).trim() );
            // The time starts at position 11; hh is its first two characters, while mm and ss each
            // keep their leading colon, so "14:05:09" gives "14", ":05" and ":09".
            time = value.substring(11).trim();
            hh = time.substring(0, 2);
            mm = time.substring(2, 5);
            if (format.indexOf("ss") >= 0)
               ss = time.substring(5, 8);
            else
               ss = "";
            // The ".20" tail is cut off again by getTime, which drops everything from the first
            // dot.
            time = hh + mm + ss + ".20"; 
            time = time.trim();             
            s = sdf.format( zabTools.getDate(date) ) + " " + sdft.format(zabTools.getTime(time));
        }
        else if (format.length() <= 12 && format.indexOf("hh") >= 0 || format.indexOf("HH") >= 0)
        {
            time = value.substring(value.indexOf(" "), value.length()).trim();
            hh = time.substring(0, 2);
            mm = time.substring(2, 5);
            if (format.indexOf("ss") >= 0)
               ss = time.substring(5, 8);
            else
               ss = "00";
            time = hh + mm + ss + ".20"; 
            s = sdft.format(zabTools.getTime(time));
        }

      return s;
   }

    /**
     * Returns the first eight characters when the value is longer than eight and otherwise the
     * value unchanged, unlike the three-argument overload, which returns "" for short values:
     * "10:15:30.5" gives "10:15:30" and "10:15" stays "10:15".
     */
    public static String timeDisplay(String value)
   {
      char sep = ':';
      String s         = zabTools.padL(value, 10, ' ');
      String t = value;
      if (value.length() > 8)
      {
          t = value.substring(0, 8);
      }
      
       return t;
   }
   
      /**
       * Splits the trimmed value at its first space, normalises the date part with dateInput and
       * puts the rest back after one space, so "dd/mm/yy hh:mm" in format 'D' gives "yyyy-mm-dd
       * hh:mm".
       */
      public static String timeInput(String value, char format, char c)
   {
      // dateInput strips the date and time

      String s     = value.trim();
      String t      = "";
      int i   =  s.indexOf(' ');

      
      // A space at index 0 or 1 is not taken as the split point, so the whole text goes to
      // dateInput.
      if (i > 1) 
      {
         t = s.substring(i);
         t = t.trim();
         
         s = s.substring(0, i);
         s = s.trim();
      }

      // Without a split, t is empty and the result still ends in a single blank.
      s = zabTools.dateInput(s, format, c) + " " + t;
      return s;
   }
   
   /**
    * Trims the value and returns its first eight characters through timeDisplay; the text is not
    * checked as a time.
    */
   public static String timeInput(String value)
   {
      // dateInput strips the date and time

      String s     = value.trim();
      String t      = "";
      int i     = s.indexOf(' ');

      // just return the time
      // no checking is done for valid time
      s = zabTools.timeDisplay(s);
      
      return s;
   }

   public static String timeIn(String val)
   {
       val = val.trim();
       
      // Time.valueOf throws IllegalArgumentException unless the trimmed text is hh:mm:ss.
      java.sql.Time t = java.sql.Time.valueOf(val);
      java.util.Calendar cal = java.util.Calendar.getInstance();
      cal.setTime(t);

       return "10" + ":" + "12" + ":" + "13";
   }
      
      
   public static String dateInput(String value, char format, char c)
   {
      // A blank or 'n' separator is replaced by '-'.
      if (c == ' ') c = '-';
      if (c == 'n') c = '-';
      
      // zabInfo.MAXdate is the result for unreadable lengths and also supplies the day, month or
      // year that replaces any part out of range below.
      java.sql.Date now = zabInfo.MAXdate; 
      
      int d = 0; int m = 0; int y = 0;
      String sep = c + "";
      // Two-digit years below the cutoff are placed in the 2000s and the others in the 1900s: 49
      // gives 2049 and 50 gives 1950.
      int cutoff = 50;
      // Trimming, padding and trimming again keeps at most the first ten non-blank-led characters,
      // so any time part is lost.
      String s  = zabTools.padR(value, 10, ' ');
      s = s.trim(); 

      
      // If no separator set sep to "" for fall-through
      if (s.indexOf(sep) < 0)
      {
        // When the requested separator is absent, '-', '/' and '.' are tried in that order; with
        // none of them, the digits are read by position.
        if (s.indexOf('-') >= 0) sep = "-";
        else if (s.indexOf('/') >= 0) sep = "/";
        else if (s.indexOf(DOT) >= 0) sep = ".";
        else sep = "";
      }

      try
      {
         switch (format)
         {
            case 'D':
            {
               if (sep.equals(""))
               {
                  // Positional input must be six (ddmmyy) or eight (ddmmyyyy) characters; any
                  // other length returns the fallback date padded to ten characters.
                  switch (s.length())
                  {
                     case 6:
                        d = zabTools.getInt(s.substring(0,2));
                        m = zabTools.getInt(s.substring(2,4));
                        y = zabTools.getInt(s.substring(4,6));
                        break;
                     case 8:                     
                        d = zabTools.getInt(s.substring(0,2));
                        m = zabTools.getInt(s.substring(2,4));
                        y = zabTools.getInt(s.substring(4,8));
                        break;
                     default:
                        //Date might not be valid
                        //this future date will flag the error
                        return zabTools.padR(now.toString(), 10, ' ');
                  }
               }
               else
               {
                  // Missing pieces leave their part at 0, which the range checks below then
                  // replace from the fallback date.
                  String[] sa = zabTools.parse(s, sep);
                  if (sa.length > 0) d = zabTools.getInt(sa[0]);
                  if (sa.length > 1) m = zabTools.getInt(sa[1]);
                  if (sa.length > 2) y = zabTools.getInt(sa[2]);
               }
               break;
            }
            case 'Y':
            {
               if (sep.equals(""))
               {
                  // Year-first positional input reads yymmdd or yyyymmdd.
                  switch (s.length())
                  {
                     case 6:
                        y = zabTools.getInt(s.substring(0,2));
                        m = zabTools.getInt(s.substring(2,4));
                        d = zabTools.getInt(s.substring(4,6));
                        break;
                     case 8:                     
                        y = zabTools.getInt(s.substring(0,4));
                        m = zabTools.getInt(s.substring(4,6));
                        d = zabTools.getInt(s.substring(6,8));
                        break;
                     default:
                        //Date might not be valid
                        //this future date will flag the error
                        return zabTools.padR(now.toString(), 10, ' ');
                  }

               }
               else
               {
                  String[] sa = zabTools.parse(s, sep);
                  if (sa.length > 0) y = zabTools.getInt(sa[0]);
                  if (sa.length > 1) m = zabTools.getInt(sa[1]);
                  if (sa.length > 2) d = zabTools.getInt(sa[2]);
               }
               break;
            }
            default:
            {
               if (sep.equals(""))
               {
                  switch (s.length())
                  {
                     case 6:
                        m = zabTools.getInt(s.substring(0,2));
                        d = zabTools.getInt(s.substring(2,4));
                        y = zabTools.getInt(s.substring(4,6));
                        break;
                     case 8:                     
                        m = zabTools.getInt(s.substring(0,2));
                        d = zabTools.getInt(s.substring(2,4));
                        y = zabTools.getInt(s.substring(4,8));
                        break;
                     default:
                        {
                            //Date might not be valid
                            //this future date will flag the error
                            String s1 = zabTools.padR(now.toString(), 10, ' ');
                            return s1;
                        }
                  }
               }
               else
               {
                  // Month-first input, used for every format other than 'D' and 'Y', reads month,
                  // day and year in that order.
                  String[] sa = zabTools.parse(s, sep);
                  if (sa.length > 0) m = zabTools.getInt(sa[0]);
                  if (sa.length > 1) d = zabTools.getInt(sa[1]);
                  if (sa.length > 2) y = zabTools.getInt(sa[2]);
               }
               break;
            }
         }
      }
      catch (Exception e)
      {
         return now.toString();
      }

      java.util.Calendar cal = java.util.Calendar.getInstance();
      cal.setTime(now);

      // The day is checked only against 1 to 31, not against the length of the month; a month
      // outside 1 to 12 takes the fallback month, with the 0-based Calendar month plus one.
      if (d < 1 || d > 31)    d = cal.get(cal.DATE);
      if (m < 1 || m > 12)    m = cal.get(cal.MONTH) + 1;
      if (y > 4000 || y < 0)  y = cal.get(cal.YEAR);

      // two digit years: below the cutoff are 20xx, otherwise 19xx
      if (y < 1000)
         if (y < cutoff) y += 2000; else y += 1900;

      // Any year below 1000 gets a century added, so a three-digit year such as 123 becomes 2023.
      String yy = y + "";
      String mm = m + "";
      String dd = d + "";
      
      // Month and day are zero-padded to two digits, giving the yyyy-mm-dd form that getDate
      // expects.
      return yy + "-" + zabTools.padL(mm, 2, '0') + "-" + zabTools.padL(dd, 2, '0');
   }

   
   /**
    * Text up to ten characters is read as a date at local midnight; longer text goes to
    * Timestamp.valueOf, which needs yyyy-mm-dd hh:mm:ss with optional fractional seconds.
    */
   public static java.sql.Timestamp getTimestamp(String s)
   {
      // get a java.sql.Timestamp attribute from the a string
      
      s = s.trim();
      if (s.length() <= 0) s = "0";
      
      java.sql.Timestamp t = new java.sql.Timestamp(0);
      
      // Parse errors here are not caught: blank text becomes "0" and Date.valueOf throws
      // IllegalArgumentException.
      if (s.length() <= 10)
      {       
          java.sql.Date d = new java.sql.Date(0);
          
          d = java.sql.Date.valueOf(s);

          java.util.Calendar cal = java.util.Calendar.getInstance();
          
          cal.setTime(d);
          
          t.setTime(cal.getTime().getTime());
          
          return t;
      }

      java.sql.Timestamp l = java.sql.Timestamp.valueOf(s);
      return l;
   }
   
   /**
    * Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f…, which getTimestamp's longer-text branch
    * reads back.
    */
   public static String setTimestamp(java.sql.Timestamp timestamp)
   {
       return timestamp.toString();
   }

// String parser - returns an array of Strings
   static public String[] parse(String  s, String sep)
   {
     // Trims each piece by default.
     return zabTools.parse(s, sep, true);
   }

// String parser - returns an array of Strings
   static public String[] parse(String  s, String sep, boolean trim)
   {
     // Pieces are collected in a fixed buffer, so s may split into at most 1000 pieces, and sep
     // must be non-empty, or the buffer overflows with an ArrayIndexOutOfBoundsException.
     String[]   b   = new String[1000];
     int   num      = 0;
     String ns       = s;
     int  i          = 0;

     // Empty pieces between adjacent separators are kept, but a trailing separator adds no piece
     // and empty s gives a zero-length array: ("a, b,,c,", ",") gives ["a", "b", "", "c"].
     while (ns.length()>0)
     {
       i = ns.indexOf(sep);
         
       if (i!=-1)
       {
        // found separator
         b[num]    = ns.substring(0,i) ;
         ns         = ns.substring(i+(sep.length()) ) ;
       }

       else
       { // didnt find separator
         b[num]    = ns ;
         ns         = "" ;
       }

       num++;
     }

     String[] r = new String[num];

     for (i=0;i<num;i++)
       if (trim)
          r[i]= b[i].trim();
       else
          r[i]= b[i];

     return r;
   }
   
   /**
    * Scales, rounds with Math.round (halves go toward positive infinity) and scales back in binary
    * floating point, so round(1.005, 2) gives "1.0" because 1.005 * 100 is just below 100.5.
    */
   public static String round(double d, int scale)
   {
       double div = Math.pow(10, scale);
       // The result is a double's toString, so trailing zeros are not kept: round(3.0, 2) gives
       // "3.0".
       return ( Math.round(d*div) )/div + "";
   }

   /**
    * Rounds the Variant's text form with the BigDecimal rules of the String overload.
    */
   public static String round(Variant variant, int scale)
   {
      return round(variant.toString(), scale);
   }

   public static String round(String s, int scale)
   {
       // A negative scale returns the trimmed text unrounded.
       if (scale < 0) return s.trim(); 
       s = s.trim();
       if (s.equals("")) s = "0.0";
       java.math.BigDecimal d = new java.math.BigDecimal(s);
       // HALF_UP on the exact decimal text rounds halves away from zero and pads to scale: "1.005"
       // gives "1.01", "-2.5" at scale 0 gives "-3", and "3" at scale 2 gives "3.00"; non-numeric
       // text throws NumberFormatException.
       d = d.setScale(scale, java.math.BigDecimal.ROUND_HALF_UP);
       return d.toString();
       
   }

   /**
    * Changes v in place and returns it; v's type (or v1's when v is EMPTY) picks the arithmetic,
    * and v1 is first converted to that type.
    */
   public static Variant compute(Variant  v, char op, Variant  v1)
   {  
      int dataType = v.getType();
      // an empty variant takes the type of the second operand
      if (dataType == Variant.EMPTY) dataType = v1.getType();
      switch (dataType)
      {
         case Variant.INT:
            int i  = v.getInt();
            int i1 = 0;
            switch (v1.getType())
            {
               case Variant.INT:
                  i1  = v1.getInt();
                  break;
               case Variant.LONG:
                  i1  = (int) v1.getLong();
                  break;
               case Variant.FLOAT:
                  i1  = (int) v1.getFloat();
                  break;
               case Variant.DOUBLE:
                  i1  = (int) v1.getDouble();
                  break;
               case Variant.BIGDECIMAL:
                  i1  = v1.getBigDecimal().intValue();
                  break;
               default  :  // will match a string
                  // Casts and BigDecimal.intValue truncate toward zero, so 2.9 becomes 2; other
                  // types are read from their text with getInt.
                  i1  = zabTools.getInt(v1.toString());
            }
                
            switch (op)
            {
               case '^': i = (int) java.lang.Math.pow(i, i1); break; // maybe a bit tricky
               // '%' means a percentage of v: 200 % 15 gives 30, and in int arithmetic 50 % 3
               // gives 150 / 100 = 1.
               case '%': i  = (i * i1) / 100;  break; 
               case '*': i  = i * i1;  break; 
               // Dividing by zero gives 0 instead of throwing ArithmeticException; int results
               // outside the int range wrap.
               case '/': if(i1 == 0) i = 0; else i  = i / i1;  break; 
               case '+': i  = i + i1;  break; 
               case '-': i  = i - i1;  break; 
               default : i  = i + i1;  break;
            }
            v.setInt(i);
               
            break;

         case Variant.LONG:
            long l  = v.getLong();
            long l1 = 0;
            switch (v1.getType())
            {
               case Variant.INT:
                  l1  = v1.getInt();
                  break;
               case Variant.LONG:
                  l1  = v1.getLong();
                  break;
               case Variant.FLOAT:
                  l1  = (long) v1.getFloat();
                  break;
               case Variant.DOUBLE:
                  l1  = (long) v1.getDouble();
                  break;
               case Variant.BIGDECIMAL:
                  l1  = v1.getBigDecimal().longValue();
                  break;
               default  :  // will match a string
                  l1  = zabTools.getLong(v1.toString());
            }
            
            switch (op)
            {
               case '^': l = (long) java.lang.Math.pow(l, l1); break; // maybe a bit tricky
               case '%': l  = (l * l1) / 100;  break; 
               case '*': l  = l * l1;  break; 
               case '/': if(l1 == 0) l = 0L; else l  = l / l1;  break; 
               case '+': l  = l + l1;  break; 
               case '-': l  = l - l1;  break; 
               default : l  = l + l1;  break;
            }
            v.setLong(l);
            break;

         // FLOAT and DOUBLE operands are both computed in double and stored with setDouble.
         case Variant.FLOAT:
         case Variant.DOUBLE:
            double d  = v.getDouble();
            double d1 = 0;
            switch (v1.getType())
            {
               case Variant.INT:
                  d1  = v1.getInt();
                  break;
               case Variant.LONG:
                  d1  = v1.getLong();
                  break;
               case Variant.FLOAT:
                  d1  = v1.getFloat();
                  break;
               case Variant.DOUBLE:
                  d1  = v1.getDouble();
                  break;
               case Variant.BIGDECIMAL:
                  d1  = v1.getBigDecimal().doubleValue();
                  break;
               default  :  // will match a string
                  d1  = zabTools.getDouble(v1.toString());
            }
            
            switch (op)
            {
               case '^': d = java.lang.Math.pow(d, d1); break; // maybe a bit tricky
               case '%': d  = (d * d1) / 100;  break; 
               case '*': d  = d * d1;  break; 
               case '/': if(d1 == 0) d = 0; else d  = d / d1;  break; 
               case '+': d  = d + d1;  break; 
               case '-': d  = d - d1;  break; 
               default : d  = d + d1;  break;
            }
            v.setDouble(d);
            break;

         case Variant.BIGDECIMAL:
            java.math.BigDecimal n  = v.getBigDecimal();
            // A string second operand that is empty counts as 0.0; other text must be a valid
            // decimal, or the constructor throws NumberFormatException.
            java.math.BigDecimal n1 = new java.math.BigDecimal("0.0");
            switch (v1.getType())
            {
               case Variant.INT:
                  n1  = new java.math.BigDecimal(v1.getInt());
                  break;
               case Variant.LONG:
                  n1  = new java.math.BigDecimal(v1.getLong());
                  break;
               case Variant.FLOAT:
                  n1  = new java.math.BigDecimal(v1.getFloat());
                  break;
               case Variant.DOUBLE:
                  n1  = new java.math.BigDecimal(v1.getDouble());
                  break;
               case Variant.BIGDECIMAL:
                  n1  = v1.getBigDecimal();
                  break;
               default  :  // will match a string
                  String ss = v1.toString();
                  if (ss.equals("")) ss = "0.0";
                  n1  = new java.math.BigDecimal(ss);
            }
            
            switch (op)
            {
               // '^' and any unknown operator leave a BigDecimal value unchanged.
               case '^': break;
               // The quotient keeps the scale of the product and rounds half up: 10.5 % 3 gives
               // 31.5 / 100, which is 0.315 and rounds to 0.3.
               case '%': n  = (n.multiply(n1)).divide(new java.math.BigDecimal(100), BigDecimal.ROUND_HALF_UP);  break; 
               case '*': n  = n.multiply(n1) ;  break;
               case '/': if(n1.equals(new java.math.BigDecimal(0.0))) n = new java.math.BigDecimal(0.0); else n  = n.divide(n1, BigDecimal.ROUND_HALF_UP);  break; 
               case '+': n  = n.add(n1);  break; 
               case '-': n  = n.subtract(n1);  break; 
               default : break;
            }
            v.setBigDecimal(n);
            break;

         default : 
            // Types not handled above are treated as text: only '+' joins the two texts directly,
            // and every other operator is kept between them.
            switch (op)
            {
               case '^': break;
               case '%': break;
               case '*': break;
               case '/': break;
               // The early return stops the concatenation below from adding a second copy with a
               // '+' in between.
               case '+': v.setString(v.toString() + v1.toString()); return v ;  // clear variant and place string
               case '-': break;
               default : break;
            }
            // "ab" '-' "cd" gives "ab-cd".
            v.setString(v.toString() + op + v1.toString()); return v ;  // clear variant and place string
      }
      
      return v;
   }

   /**
    * Drops the separators ':', '-', '.', 'x', 'X' and space and reads what is left as hexadecimal:
    * "0A:0B" gives 0x0A0B = 2571.
    */
   public static long setMACtoLong(String s)
   { 
      // take the mac address
      // MAC address format 
      // x:x:x:x:x:x in hexadecimal
      // x: x-x x.x x x
      // x.x.x-x-x-x 
      // xxxxxx
      // x is a hex value.
      // return in decimal
      
      String delims = ":-.xX ";

      StringTokenizer st = new StringTokenizer(s, delims, false);
      
      s = "";
      while(st.hasMoreTokens())
        s += st.nextToken(); 

      // A twelve-digit, 48-bit MAC fits in a long; an empty or non-hex remainder, or a value above
      // Long.MAX_VALUE, throws NumberFormatException.
      long l = Long.valueOf(s, 16);
      return l;
   }

   /**
    * Returns "" when the lowercased input contains any listed fragment anywhere, whole word or
    * not, and returns the input unchanged otherwise; input must be non-null.
    */
   public static String valueValidation(String input)
   { 
      // zab validate value against sql injection
      // reject when found
      // string capture format: '%PAR%'
      // non string field capture format: ~%PAR%~
      
      int k = 0;
      // Matching is by substring, so "backdrop" is rejected for "drop" and "O'Brien" for the
      // quote.
      String[] checker = {"select", "delete", " from ", "drop", "create", "union", "collate", "order by", "insert", "exec", "declare", "shutdown", "wait", "delay", "exit", " or ", " and ", "having", "group by", "'"};
      for (int i=0; i<checker.length; i++){
         k = input.toLowerCase().indexOf(checker[i]);
         if (k >= 0){
             return "";
         }
      }
      return input;
   }

   /**
    * Plays two 1000 Hz tones of 100 ms and 800 ms; any exception, such as no audio line or an
    * interrupted sleep, is swallowed.
    */
   public static void errorBeep()
   { 
      try
      { 
         //Beep twice
         zabTools.tone(1000,100);
         // tone drains its line before returning, so each sleep is a 200 ms gap after the sound
         // has played.
         Thread.sleep(200);
         zabTools.tone(1000,800); 
         Thread.sleep(200);
      }
      catch (Exception e)
      {
      }
   }

   public static void tone(int hz, int msecs) throws javax.sound.sampled.LineUnavailableException
   {
      // Full volume: samples reach ±127.
      tone(hz, msecs, 1.0);
   }

   public static void tone(int hz, int msecs, double vol) throws javax.sound.sampled.LineUnavailableException
   {
      byte[] buf = new byte[1];
      // Signed 8-bit, single-channel, little-endian samples at SAMPLE_RATE.
      javax.sound.sampled.AudioFormat af =  new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 8, 1, true, false);
      javax.sound.sampled.SourceDataLine sdl = javax.sound.sampled.AudioSystem.getSourceDataLine(af);
      sdl.open(af);
      sdl.start();
      // Writes one sample per pass; at 8000 samples per second, msecs * 8 samples last msecs
      // milliseconds.
      for (int i=0; i < msecs * 8; i++)
      {
         // SAMPLE_RATE / hz is the number of samples per cycle, so at 1000 Hz every eight samples
         // cover one full sine period.
         double angle = i / (SAMPLE_RATE / hz) * 2.0 * Math.PI;
         buf[0] = (byte)(Math.sin(angle) * 127.0 * vol);
         sdl.write(buf,0,1);
      }
      // drain blocks until all written samples have played, and only then are the line stopped and
      // closed.
      sdl.drain();
      sdl.stop();
      sdl.close();
   }

}
