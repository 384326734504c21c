/*
 * Builds report-launch screens on the fly. Each public method turns a report command string into
 * lines of a screen-definition script, loads them into a new zabScreenObject and returns the page
 * zabDisplay renders from it. Argument splits the command into the report name and a parenthesised
 * argument list, and in most variants zabTools.parse breaks that list into prompt specs that
 * become promptN fields. Every method stores the report name under "screen" in zabinfo.globals and
 * reads session attributes from zabinfo.ses. The variants differ in the return target, the hidden
 * fields sent with the form and the script run on submit.
 */
package elrezo.zab;

import java.io.Serializable;

/**
 * Holds only static members, and the methods keep no instance state.
 */
public class zabStaticScreen implements Serializable
{

    /**
     * File extension that crystal appends to the report name. It is public, static and not final,
     * so any change to it affects every later call.
     */
    public static String EXTreport = ".rpt";

    // Encodes text for display inside HTML markup
    private static String htmlText(String s)
    {
        // A null input returns null, and the callers' string concatenation then puts the text
        // "null" into the caption.
        if (s == null) return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Escapes the five HTML-significant characters in a single pass, so "a<b & 'c'"
            // becomes "a&lt;b &amp; &#39;c&#39;". Each input character is handled once, so
            // entities produced here are never escaped a second time.
            switch (c)
            {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

    // This screen uses Jasper Reports

    public static String jasper(zabInfo zabinfo, String in)
    {
        // Script lines are written in order through lino, and slots after the last line stay null.
        // There are 11 fixed lines and at most 5 per prompt spec, so up to 197 specs fit before an
        // ArrayIndexOutOfBoundsException.
        String include[] = new String[1000];
        String id, email, report;

        // Get information from the session object

        getReportURL(zabinfo);

        email   = (String) zabinfo.ses.getAttribute("email");
        id      = (String) zabinfo.ses.getAttribute("id");

        // String in will be report or report(parms)
        // Split this into the report name and parameters

        Argument at1 = new Argument(in,' ');
        Argument at2 = new Argument(at1.arg,'(',')');
        // commandNoChange supplies the report name used for the screen name, the globals entry and
        // the return target.
        report = at2.commandNoChange;
        // Each comma-separated entry becomes one prompt, so "cust=Customer,from=From=01" yields
        // two entries.
        String[] parms = zabTools.parse(at2.arg,",");

        // Input for prompts is either p1 or p1=caption
        //                          or p1=caption=default
        //                          or p1=caption=default=display

        int lino = 0;
        include[lino++] = "screen " + report;
        // Stores the report name in the shared globals map under "screen", where later code
        // holding the same zabinfo can read it.
        zabinfo.globals.put("screen", report);

        include[lino++] = "sections form one";

        include[lino++] = "form one";
        // The option request parameter is HTML-escaped before it is wrapped in ACRONYM inside the
        // quoted caption.
        include[lino++] = "caption \"<ACRONYM>" +
                          htmlText(zabinfo.getParameter("option")) +
                          "</ACRONYM>\"";

        // The form submits to reportURL followed directly by the report name. No separator or
        // extension is added here, so report "sales" gives reportURL + "sales".
        include[lino++] = "return \"" + zabConf.reportURL + report + "\"";
        include[lino++] = "pstyle 3";
        include[lino++] = "layout 2";

        // Create screen object on the fly

        // Add hidden fields for authentication purposes

        String objects = "";

        objects += "objects View Report, ";
        objects += "j_username attrib(hidden) storage(string) width(50) default(\"" + zabConf.jasperuser + "\"),";
        objects += "j_password attrib(hidden) storage(string) width(50) default(\"" + zabConf.jasperpass + "\"),";
        // The last hidden entry ends in a space, not a comma, because each prompt name below is
        // added with a leading comma.
        objects += "zid attrib(hidden) storage(string) width(20) default(\"" + id + "\") ";

         // Add prompts
        int pno = 0;

        // Adds one object name per spec, numbered from 1, so two specs append ", prompt1,
        // prompt2".
        for (int i=0 ; i<parms.length; i++)
        {
            pno = i + 1;
            objects += ", prompt" + pno;
        }

        // The finished objects line lands at index 7, after the seven fixed header lines.
        include[lino++] = objects;

        // Include the parms

        for (int i=0 ; i<parms.length; i++)
        {
            // x[0] names the field the prompt inherits from, and x[1] to x[3] are optional.
            // "cust=Customer=ALL" emits field prompt1 inherits(cust), caption Customer, default
            // ALL and end field, while a bare "cust" emits only the field and end field lines.
            String x[] = zabTools.parse(parms[i],"=");
            pno = i + 1;
            include[lino++] = "field prompt" + pno + " inherits(" + x[0] + ")";

            if (x.length > 1) include[lino++] = "caption " + x[1];

            if (x.length > 2) include[lino++] = "default " + x[2];

            if (x.length > 3) include[lino++] = "display " + x[3];

            include[lino++] = "end field";
        }

        // The hash part of a new zabInfo's toString() serves as a unique target name
        zabInfo rep_name = new zabInfo();
        // The substring skips exactly the package-qualified class name and '@'. The prefix text
        // must match the class's full name, or the result will not be the hash part alone.
        String repname = rep_name.toString().substring("elrezo.zab.zabInfo@".length());

        // The same repname serves both as the embed target and as the argument to the getReport
        // script run on submit.
        include[lino++] = "embed target=\"" + repname + "\" onsubmit=\"getReport('" + repname + "');\" ";

        include[lino++] = "end form";
        include[lino++] = "end screen";

        // The finished script and zabinfo are handed to a fresh screen object before the page is
        // built from it.
        zabScreenObject scrnobj = new zabScreenObject();
        scrnobj.load(include,zabinfo);
        return zabDisplay.page(zabinfo,scrnobj);
    }

    // This screen uses Jasper Reports

    public static String jasperold(zabInfo zabinfo, String in)
    {
        String include[] = new String[1000];
        String dateformat, dateseparator;
        String id, email, report;

        // Get information from the session object

        dateformat  = "" + zabinfo.ses.getAttribute("dformat");
        if (dateformat == null  || dateformat.length() == 0)
        {
            dateformat = "M";
        }
        dateseparator = "" + zabinfo.ses.getAttribute("dsep");
        if (dateseparator == null  || dateseparator.length() == 0)
        {
            dateseparator = "-";
        }
        email   = (String) zabinfo.ses.getAttribute("email");
        id      = (String) zabinfo.ses.getAttribute("id");

        // String in will be report or report(parms)
        // Split this into the report name and parameters

        Argument at1 = new Argument(in,' ');
        Argument at2 = new Argument(at1.arg,'(',')');
        report = at2.commandNoChange;
        zabTools.parse(at2.arg,",");

        int lino = 0;
        include[lino++] = "screen " + report;
        zabinfo.globals.put("screen", report);

        include[lino++] = "sections form one";

        include[lino++] = "form one";
        include[lino++] = "caption \"<ACRONYM>" +
                          htmlText(zabinfo.getParameter("option")) +
                          "</ACRONYM>\"";

        // An empty return target. The only action this script defines is the after event of the
        // Preview field, which names class jasper(printreport).
        include[lino++] = "return \"\"";
        include[lino++] = "pstyle 3";
        include[lino++] = "layout 2";

        // Create screen object on the fly

        String objects = "";

        // A single Preview object with no hidden fields or prompts, so this script is always 15
        // lines long.
        objects += "objects Preview, ";

        include[lino++] = objects;

        include[lino++] = "field Preview";

            // The event block sits inside the Preview field block, so end event must come before
            // end field.
            include[lino++] = "event after";

                include[lino++] = "class jasper(printreport)";

            include[lino++] = "end event";

        include[lino++] = "end field";

        include[lino++] = "end form";
        include[lino++] = "end screen";

        zabScreenObject scrnobj = new zabScreenObject();
        scrnobj.load(include,zabinfo);
        return zabDisplay.page(zabinfo,scrnobj);
    }

    // This screen uses Crystal Reports

    public static String crystal(zabInfo zabinfo, String in)
    {
        String include[] = new String[1000];
        String dateformat, dateseparator;
        String id, email;
        String report;


        getReportURL(zabinfo);

        // Get information from the session object

        Object dformat = zabinfo.ses.getAttribute("dformat");
        // A missing dformat attribute becomes the empty string, so the "M" default below applies.
        dateformat  = dformat == null ? "" : "" + dformat;
        dateseparator = "" + zabinfo.ses.getAttribute("dsep");
        email   = (String) zabinfo.ses.getAttribute("email");
        id      = (String) zabinfo.ses.getAttribute("id");

        if (dateformat == null  || dateformat.length() == 0)
        {
            dateformat = "M";
        }
        if (dateseparator == null  || dateseparator.length() == 0)
        {
            dateseparator = "-";
        }

        // String in will be report or report(parms)
        // Split this into the report name and parameters

        Argument at1 = new Argument(in,' ');
        Argument at2 = new Argument(at1.arg,'(',')');
        report = at2.commandNoChange;
        String[] parms = zabTools.parse(at2.arg,",");

        // Input for prompts is either p1 or p1=caption
        //                          or p1=caption=default
        //                          or p1=caption=default=display

        int lino = 0;
        include[lino++] = "screen " + report;
        zabinfo.globals.put("screen", report);

        include[lino++] = "sections form one";

        include[lino++] = "form one";
        include[lino++] = "caption \"<ACRONYM>" +
                          htmlText(zabinfo.getParameter("option")) +
                          "</ACRONYM>\"";

        // The return target is reportURL, the report name and EXTreport run together, so report
        // "sales" gives reportURL + "sales.rpt".
        include[lino++] = "return \"" + zabConf.reportURL + report + EXTreport + "\"";
        include[lino++] = "pstyle 3";
        include[lino++] = "layout 2";

        // Create screen object on the fly

        String objects = "";

        objects += "objects View Report, ";
        // Only the first character of the date format is sent. This relies on the non-empty
        // default set above, since charAt(0) on an empty string would throw.
        objects += "dateformat attrib(hidden) storage(string) width(20) default(\"" + dateformat.charAt(0) + "\"),";
        objects += "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),";
        // prompt0 carries the session id as a hidden value, which is why user prompts are numbered
        // from prompt1.
        objects += "prompt0 attrib(hidden) storage(string) width(20) default(\"" + id + "\") ";

        // Add prompts
        int pno = 0;

        for (int i=0 ; i<parms.length; i++)
        {
            pno = i + 1;
            objects += ", prompt" + pno;
        }

        // This objects line sits at index 7, like in jasper, with the hidden dateformat,
        // promptOnRefresh and prompt0 entries before the prompt names.
        include[lino++] = objects;

        for (int i=0 ; i<parms.length; i++)
        {
            String x[] = zabTools.parse(parms[i],"=");
            pno = i + 1;
            // Spec parts map as in jasper: name, then optional caption, default and display.
            include[lino++] = "field prompt" + pno + " inherits(" + x[0] + ")";

            if (x.length > 1) include[lino++] = "caption " + x[1];

            if (x.length > 2) include[lino++] = "default " + x[2];

            if (x.length > 3) include[lino++] = "display " + x[3];

            include[lino++] = "end field";
        }

        // The hash part of a new zabInfo's toString() serves as a unique target name
        zabInfo rep_name = new zabInfo();
        String repname = rep_name.toString().substring("elrezo.zab.zabInfo@".length());

        // onsubmit runs getReport and then returns the result of setCrystalDates(). A false result
        // from an onsubmit handler stops the browser from submitting the form.
        include[lino++] = "embed target=\"" + repname + "\" onsubmit=\"getReport('" + repname + "');return setCrystalDates()\" ";

        include[lino++] = "end form";
        include[lino++] = "end screen";

        zabScreenObject scrnobj = new zabScreenObject();

        scrnobj.load(include,zabinfo);
        return zabDisplay.page(zabinfo,scrnobj);
    }

    // This screen uses Crystal Reports for an ASPX application

   public static String aspcrystal(zabInfo zabinfo, String in)
    {
        String include[] = new String[1000];
        String dateformat, dateseparator;
        String id, email;
        int    lino;
        String urlparam = "";
        String storage = "";


        // Get information from the session object

        Object dformat = zabinfo.ses.getAttribute("dformat");
        // Same dformat handling as crystal. Here no getReportURL call comes before
        // zabConf.reportURL is read.
        dateformat  = dformat == null ? "" : "" + dformat;
        dateseparator = "" + zabinfo.ses.getAttribute("dsep");
        email   = (String) zabinfo.ses.getAttribute("email");
        id      = (String) zabinfo.ses.getAttribute("id");

        if (dateformat == null  || dateformat.length() == 0)
        {
            dateformat = "M";
        }
        if (dateseparator == null  || dateseparator.length() == 0)
        {
            dateseparator = "-";
        }

        // String in will be report(reporttype,parms)
        // Split this into the report name, report type and parameters

        String report,reporttype[];

        Argument at1 = new Argument(in,' ');
        Argument at2 = new Argument(at1.arg,'(',')');
        report      = at2.commandNoChange;
        // reporttype[0] is the first comma-separated entry, the report type, and the entries after
        // it are prompt specs.
        reporttype  = zabTools.parse(at2.arg,",");
        // Cuts the report type and its following comma off the argument. Math.min keeps the index
        // in range when the type is the only entry, so "pdf,cust=1" becomes "cust=1" and "pdf"
        // becomes an empty string.
        at2.arg     = at2.arg.substring(Math.min(reporttype[0].length()+1, at2.arg.length()));
        String[] parms = zabTools.parse(at2.arg,",");

        // Input for prompts is p1=urlvalue
        //                   or p1=urlvalue=caption
        //                   or p1=urlvalue=caption=default
        //                   or p1=urlvalue=caption=default=display

        lino = 0;
        include[lino++] = "screen " + report;
        zabinfo.globals.put("screen", report);

        include[lino++] = "sections form one";

        include[lino++] = "form one";
        // Unlike jasper and crystal, this caption has no ACRONYM wrapper.
        include[lino++] = "caption \"" + htmlText(zabinfo.getParameter("option")) + "\"";

        // Every report goes to the same aspx page, and the report to run travels in the hidden
        // urlparam field.
        include[lino++] = "return \"" + zabConf.reportURL + "zabaspcrystal.aspx\"";

        include[lino++] = "pstyle 3";
        include[lino++] = "layout 2";

        // Create screen object on the fly

        String objects = "";

        objects += "objects View Report, ";
        objects += "dateformat attrib(hidden) storage(string) width(20) default(\"" + dateformat.charAt(0) + "\"),";
        objects += "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),";
        objects += "prompt0 attrib(hidden) storage(string) width(20) default(\"" + id + "\") ";

        // The URL parameter is built from the report, option, report type
        // and the value of each prompt, separated by ';'
        urlparam = "\"" + report + ";" + zabinfo.getParameter("option") + ";" + reporttype[0] + ";" + "in;";

        // Add prompts
        int pno = 0;

        for (int i=0 ; i<parms.length; i++)
        {
            pno = i + 1;
            objects += ", prompt" + pno;
        }

        include[lino++] = objects;

        for (int i=0 ; i<parms.length; i++)
        {
            String x[] = zabTools.parse(parms[i],"=");
            // x[1] is read for every spec, so each spec needs a urlvalue after its name. Each
            // value is appended with a trailing ';'.
            urlparam += x[1] + ";";
            pno = i + 1;
            include[lino++] = "field prompt" + pno + " inherits(" + x[0] + ")";

            // Caption, default and display sit one position later than in the other variants
            // because x[1] holds the URL value.
            if (x.length > 2) include[lino++] = "caption " + x[2];
            if (x.length > 3) include[lino++] = "default " + x[3];
            if (x.length > 4) include[lino++] = "display " + x[4];

            for (int k=0; k < x.length; k++)
            {
            }

            include[lino++] = "end field";
        }

        // Drops the final ';' and closes the quote. Report "sales", option "Sales", type "pdf" and
        // specs "a=1,b=2" give "sales;Sales;pdf;in;1;2" in quotes. With no specs, the ';' after
        // "in" is the one removed.
        urlparam = urlparam.substring(0,urlparam.length()-1) + "\"";
        // include[7] is the objects line because seven header lines come before it, so the
        // urlparam hidden field is appended after the prompt names. Adding or removing a header
        // line would attach it to the wrong script line.
        include[7] = include[7] + ",urlparam attrib(hidden) storage(string) width(300) default(" + urlparam + ")";



        // The hash part of a new zabInfo's toString() serves as a unique target name
        zabInfo rep_name = new zabInfo();
        String repname = rep_name.toString().substring("elrezo.zab.zabInfo@".length());

        // Same submit pattern as crystal, but it returns the result of setSpCrystalDates()
        // instead.
        include[lino++] = "embed target=\"" + repname + "\" onsubmit=\"getReport('" + repname + "');return setSpCrystalDates()\" ";

        include[lino++] = "end form";
        include[lino++] = "end screen";

        zabScreenObject scrnobj = new zabScreenObject();
        scrnobj.load(include,zabinfo);
        return zabDisplay.page(zabinfo,scrnobj);
    }

    // This screen uses JSP Reports, similar to Crystal

    public static String jspcrystal(zabInfo zabinfo, String in)
    {
        String include[] = new String[1000];
        String report;

        // Get information from the session object

        getReportURL(zabinfo);

        Object dformat = zabinfo.ses.getAttribute("dformat");
        // A null dformat becomes the empty string, and then the "M" default applies.
        String dateformat  = dformat == null ? "" : "" + dformat;
        if(dateformat == null  || dateformat.length() == 0) dateformat = "M";

        String dateseparator = "" + zabinfo.ses.getAttribute("dsep");
        if(dateseparator == null  || dateseparator.length() == 0) dateseparator = "-";

        String email   = (String) zabinfo.ses.getAttribute("email");
        String id      = (String) zabinfo.ses.getAttribute("id");

        // String in will be report or report(parms)
        // Split this into the report name and parameters

        Argument at1 = new Argument(in,' ');
        Argument at2 = new Argument(at1.arg,'(',')');
        report = at2.commandNoChange;
        String[] parms = zabTools.parse(at2.arg,",");

        // Input for prompts is either p1 or p1=caption
        //                          or p1=caption=default
        //                          or p1=caption=default=display

        int lino = 0;
        include[lino++] = "screen " + report;
        zabinfo.globals.put("screen", report);

        include[lino++] = "sections form one";

        include[lino++] = "form one";
        include[lino++] = "caption \"" + htmlText(zabinfo.getParameter("option")) + "\"";

        // The escaped backslash yields a target such as jspreports\sales.jsp. There is no
        // reportURL prefix, even though getReportURL runs above.
        include[lino++] = "return \"jspreports\\" + report + ".jsp\"";

        include[lino++] = "pstyle 3";
        include[lino++] = "layout 2";

        // Create screen object on the fly

        String objects = "";

        objects += "objects View Report, ";
        // Only the first character of the format is sent, as in crystal.
        objects += "dateformat attrib(hidden) storage(string) width(20) default(\"" + dateformat.charAt(0) + "\"),";
        objects += "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),";
        objects += "prompt0 attrib(hidden) storage(string) width(20) default(\"" + id + "\") ";

        // Add prompts
        int pno = 0;

        for (int i=0 ; i<parms.length; i++)
        {
            pno = i + 1;
            objects += ", prompt" + pno;
        }

        include[lino++] = objects;

        for (int i=0 ; i<parms.length; i++)
        {
            // Specs map as in jasper, with caption, default and display in x[1] to x[3].
            String x[] = zabTools.parse(parms[i],"=");
            pno = i + 1;
            include[lino++] = "field prompt" + pno + " inherits(" + x[0] + ")";

            if (x.length > 1) include[lino++] = "caption " + x[1];

            if (x.length > 2) include[lino++] = "default " + x[2];

            if (x.length > 3) include[lino++] = "display " + x[3];

            include[lino++] = "end field";
        }

        // The hash part of a new zabInfo's toString() serves as a unique target name
        zabInfo rep_name = new zabInfo();
        String repname = rep_name.toString().substring("elrezo.zab.zabInfo@".length());

        // The onsubmit result from setSpCrystalDates() decides whether the form is submitted.
        include[lino++] = "embed target=\"" + repname + "\" onsubmit=\"getReport('" + repname + "');return setSpCrystalDates()\" ";

        include[lino++] = "end form";
        include[lino++] = "end screen";

        zabScreenObject scrnobj = new zabScreenObject();
        scrnobj.load(include,zabinfo);
        return zabDisplay.page(zabinfo,scrnobj);
    }

    // Very similar to jspcrystal, but differs in that all columns, data types
    // and paramsize are embedded within the screen object

    public static String testjspcrystal(zabInfo zabinfo, String in)
    {
        String include[] = new String[1000];
        String report;

        // Get information from the session object

        Object dformat = zabinfo.ses.getAttribute("dformat");
        // Without a getReportURL call, this variant never uses zabConf.reportURL.
        String dateformat  = dformat == null ? "" : "" + dformat;
        if(dateformat == null  || dateformat.length() == 0) dateformat = "M";

        String dateseparator = "" + zabinfo.ses.getAttribute("dsep");
        if(dateseparator == null  || dateseparator.length() == 0) dateseparator = "-";

        String email   = (String) zabinfo.ses.getAttribute("email");
        String id      = (String) zabinfo.ses.getAttribute("id");

        // String in will be report(paramsize;datatypes;parameternames;parms)
        // Split this into the report name and its parts

        Argument at1 = new Argument(in,' ');
        Argument at2 = new Argument(at1.arg,'(',')');
        report = at2.commandNoChange;
        // Reading sa[3] requires at least four ';'-separated parts: paramsize, data types,
        // parameter names and prompt specs.
        String[] sa = zabTools.parse(at2.arg,";");
        String paramsize = sa[0].trim();
        // Commas become '~', so "int,date" is stored as "int~date". This keeps the hidden values
        // free of the commas that separate entries in the objects line.
        String dataTypes = sa[1].trim().replaceAll(",","~");
        String parameterNames = sa[2].trim().replaceAll(",","~");
        // Only the fourth part holds the prompt specs, which are then split by comma as in the
        // other variants.
        at2.arg          = sa[3].trim();

        String[] parms = zabTools.parse(at2.arg,",");

        // Input for prompts is either p1 or p1=caption
        //                          or p1=caption=default
        //                          or p1=caption=default=display

        int lino = 0;
        include[lino++] = "screen " + report;
        zabinfo.globals.put("screen", report);

        include[lino++] = "sections form one";

        include[lino++] = "form one";
        include[lino++] = "caption \"" + htmlText(zabinfo.getParameter("option")) + "\"";

        // The return target is the fixed name reports, and the report name travels in the hidden
        // reportname field instead.
        include[lino++] = "return \"reports\"";

        include[lino++] = "pstyle 3";
        include[lino++] = "layout 2";

        // Create screen object on the fly

        String objects = "";

        objects += "objects View Report, ";
        objects += "dateformat attrib(hidden) storage(string) width(20) default(\"" + dateformat.charAt(0) + "\"),";
        objects += "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),";
        // paramsize, datatypes, parameternames and reportname are hidden fields placed before
        // prompt0, which still ends without a comma for the prompt names that follow.
        objects += "paramsize attrib(hidden) storage(string) width(20) default(\"" + paramsize + "\"), ";
        objects += "datatypes attrib(hidden) storage(string) width(100) default(\"" + dataTypes + "\"), ";
        objects += "parameternames attrib(hidden) storage(string) width(100) default(\"" + parameterNames + "\"), ";
        objects += "reportname attrib(hidden) storage(string) width(100) default(\"" + report + "\"), ";
        objects += "prompt0 attrib(hidden) storage(string) width(20) default(\"" + id + "\") ";

        // Add prompts
        int pno = 0;

        for (int i=0 ; i<parms.length; i++)
        {
            pno = i + 1;
            objects += ", prompt" + pno;
        }

        include[lino++] = objects;

        for (int i=0 ; i<parms.length; i++)
        {
            String x[] = zabTools.parse(parms[i],"=");
            pno = i + 1;
            // Numbering starts at prompt1 because prompt0 already holds the session id.
            include[lino++] = "field prompt" + pno + " inherits(" + x[0] + ")";

            if (x.length > 1) include[lino++] = "caption " + x[1];

            if (x.length > 2) include[lino++] = "default " + x[2];

            if (x.length > 3) include[lino++] = "display " + x[3];

            include[lino++] = "end field";
        }

        // The hash part of a new zabInfo's toString() serves as a unique target name
        zabInfo rep_name = new zabInfo();
        String repname = rep_name.toString().substring("elrezo.zab.zabInfo@".length());

        // Same embed and submit script as jspcrystal, with a fresh hash-based target name on each
        // call.
        include[lino++] = "embed target=\"" + repname + "\" onsubmit=\"getReport('" + repname + "');return setSpCrystalDates()\" ";

        include[lino++] = "end form";
        include[lino++] = "end screen";

        zabScreenObject scrnobj = new zabScreenObject();
        scrnobj.load(include,zabinfo);
        return zabDisplay.page(zabinfo,scrnobj);
    }
}
