/*
 * Builds report parameter screens and returns each as a rendered page. Each public method reads
 * date format and user values from the session, splits its argument into a report name and the
 * settings in parentheses, and writes a screen script line by line into a String array: fixed
 * hidden objects, one field block per prompt, an embed line and the closing lines. The array goes
 * to a new zabScreenObject through load, and zabDisplay.page turns it into the returned page. Each
 * method also stores the report name in zabinfo.globals under "screen". The methods differ in
 * which settings they parse, where prompt numbering starts, what the script's return line names,
 * and which embed target and date function the form submits to.
 */
package elrezo.zab;

import java.io.Serializable;

// create crystal reports

public class zabStaticScreen implements Serializable {
	/**
	 * Appended to the report name in the return lines of htmlcrystal and ucrystal. It is public,
	 * static and not final, so every call shares it and outside code can reassign it.
	 */
	public static String EXTreport = ".rpt";

	/**
	 * Escapes the five HTML-special characters in one pass, so an '&' that is already escaped
	 * becomes "&amp;amp;". A null value becomes the text "null" through String.valueOf.
	 */
	private static String encodeText(String value) {
		String s = String.valueOf(value);
		// Sized to the input. Each escape adds three to five characters and the builder grows as
		// needed, so "a<b" becomes "a&lt;b".
		StringBuilder sb = new StringBuilder(s.length());
		for ( int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Expects settings in the form shown below, with size, data types and parameter names in the
	 * first three parts. Prompts are numbered from 1 because prompt0 holds the session id.
	 */
	public static String zabcrystal(zabInfo zabinfo, String args) {
		// Concatenating with "" means df is never null. A missing or empty stored value falls back to
		// "M", so charAt(0) below always has a character.
		String df = zabinfo.ses.getAttribute("dformat") + "";
		if ( df == null || df.length() == 0 || zabinfo.ses.getAttribute("dformat") == null) df = "M";
		String ds = zabinfo.ses.getAttribute("dsep") + "";
		if ( ds == null || ds.length() == 0) ds = "-";
		String em = (String)zabinfo.ses.getAttribute("email");
		// If there is no id in the session, the cast gives null, and the concatenation below
		// writes it as default("null").
		String wh = (String)zabinfo.ses.getAttribute("id");
		
		// report_name(paramsize;datatypes;parameternames;prompt1=fld emailadd from users where id = prompt0);
		Argument argr = new Argument(args, ' ');
		// The second Argument is built from the first one's arg field and split at the
		// parentheses. Its commandNoChange becomes the report name, and its arg holds the settings
		// that are parsed next.
		argr = new Argument(argr.arg, '(', ')');
		String repname = argr.commandNoChange;
		// Parts 0 to 2 are read by index, so the settings need at least three ;-separated parts. A
		// fourth part, if present, holds the comma-separated prompt definitions. Without it, the
		// prompts are parsed from an empty string.
		String[] xxx = zabTools.parse ( argr.arg, ";" );
		String paramsx = xxx[0].trim();
		// Commas become "~" because the objects line is itself a comma-separated list. For
		// example, "string,date" is stored as "string~date", so it stays a single default value.
		String params = xxx[1].trim().replaceAll(",","~");
		String paramNames = xxx[2].trim().replaceAll(",","~");
		if ( xxx.length > 3)
			argr.arg = xxx[3].trim();
		else
			argr.arg = "";
		String[] prompts = zabTools.parse(argr.arg, ",");

		// Eight fixed lines come first and three closing lines come last. Each prompt takes two to
		// five lines, so with every prompt using all four parts the array holds (1000 - 11) / 5 =
		// 197 prompts. Slots after the last one written stay null.
		String[] scriptarr = new String[1000];
		scriptarr[0] = "screen "+repname;
		zabinfo.globals.put("screen", repname);
		scriptarr[1] = "sections form one";
		scriptarr[2] = "form one";
		// The option text sits inside a double-quoted script value. Encoding '"' as &quot; keeps
		// it from ending the quote early.
		scriptarr[3] = "caption \""+encodeText(zabinfo.getParameter("option"))+"\"";  // caption will be the report title
		scriptarr[4] = "return \"zabcrystal\"";
		scriptarr[5] = "pstyle 3";
		scriptarr[6] = "layout 2";
		String objTmp = "objects View Report, ";
		objTmp = objTmp +"dateformat attrib(hidden) storage(string) width(20) "+
		"default(\""+df.charAt(0)+"\"),";
		objTmp = objTmp + "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," ;
		objTmp = objTmp + "paramsize attrib(hidden) storage(string) width(20) default(\""+paramsx+"\"), " ;
		objTmp = objTmp + "datatypes attrib(hidden) storage(string) width(100) default(\""+params+"\"), " ;
		objTmp = objTmp + "parameternames attrib(hidden) storage(string) width(100) default(\""+paramNames+"\"), " ;
		objTmp = objTmp + "reportname attrib(hidden) storage(string) width(100) default(\""+repname +"\"), " ;
		objTmp = objTmp + "reporttitle attrib(hidden) storage(string) width(100) default(\""+encodeText(zabinfo.getParameter("option")) +"\"), " ;
		// prompt0 is the last fixed object and has no trailing comma. Each pass of the loop below
		// prepends ", promptN", so the list stays well formed for any number of prompts, including
		// none.
		objTmp = objTmp + "prompt0 attrib(hidden) storage(string) width(20) default(\""+wh+"\") " ;
		int promptNo = 0;
		// With prompts "cust=Customer,yr=Year" this adds ", prompt1, prompt2" to the objects line.
		for ( int x=0; x<prompts.length; x++) {
			promptNo = x + 1; // zero is from user
			objTmp = objTmp + ", prompt" + promptNo;
		}
		scriptarr[7] = objTmp;
		int z = 8;
		for ( int x=0; x<prompts.length; x++) {
			// The "=" parts give the inherited object, then an optional caption, default and
			// display. For example, "cust=Customer=ALL" produces field prompt1 inherits(cust),
			// caption Customer, default ALL, end field.
			String[] p = zabTools.parse(prompts[x], "=");
			promptNo = x + 1; // zero is from user
			// This number must match the one appended to the objects line, so both loops use x +
			// 1.
			scriptarr[z++] = "field prompt" + promptNo + " inherits(" + p[0] + ")";
			if ( p.length > 1 )
				scriptarr[z++] = "caption " + p[1];
			if ( p.length > 2 )
				scriptarr[z++] = "default " + p[2];
			if ( p.length > 3 )
				scriptarr[z++] = "display " + p[3];
			scriptarr[z++] = "end field";
		}

		zabInfo zi = new zabInfo();
		// A fresh zabInfo's toString() is expected to start with "elrezo.zab.zabInfo@", so cba is
		// whatever follows, e.g. "elrezo.zab.zabInfo@1b6d3586" gives "1b6d3586". The same token is
		// used as the embed target and as the getReport argument.
		String cba = zi.toString().substring("elrezo.zab.zabInfo@".length());

        // The browser submits the form only if setSpCrystalDates returns true. getReport runs
        // first, with the same token that names the embed target.
        scriptarr[z++] = "embed target=\""+cba+"\" onsubmit=\"getReport('"+cba+"');return setSpCrystalDates()\" ";
		scriptarr[z++] = "end form";
		scriptarr[z++] = "end screen";
        
        zabScreenObject zs = new zabScreenObject();
        // load must receive the finished array before page renders the screen object.
        zs.load(scriptarr, zabinfo);

        return zabDisplay.page(zabinfo, zs);		

	}

	/**
	 * Produces the same script lines as zabcrystal for the same argument, including prompt
	 * numbering from 1. Its dformat test checks only the concatenated text.
	 */
	public static String zabcrystal2(zabInfo zabinfo, String args) {
		String df = zabinfo.ses.getAttribute("dformat") + "";
		if ( df == null || df.length() == 0) df = "M";
		String ds = zabinfo.ses.getAttribute("dsep") + "";
		if ( ds == null || ds.length() == 0) ds = "-";
		String em = (String)zabinfo.ses.getAttribute("email");
		String wh = (String)zabinfo.ses.getAttribute("id");
		
		// report_name(paramsize;datatypes;parameternames;prompt1=fld emailadd from users where id = prompt0);
		Argument argr = new Argument(args, ' ');
		argr = new Argument(argr.arg, '(', ')');
		String repname = argr.commandNoChange;
		String[] xxx = zabTools.parse ( argr.arg, ";" );
		String paramsx = xxx[0].trim();
		String params = xxx[1].trim().replaceAll(",","~");
		// As in zabcrystal, "~" replaces commas so the names fit inside one default value.
		String paramNames = xxx[2].trim().replaceAll(",","~");
		if ( xxx.length > 3)
			argr.arg = xxx[3].trim();
		else
			argr.arg = "";
		String[] prompts = zabTools.parse(argr.arg, ",");

		String[] scriptarr = new String[1000];
		scriptarr[0] = "screen "+repname;
		zabinfo.globals.put("screen", repname);
		scriptarr[1] = "sections form one";
		scriptarr[2] = "form one";
		scriptarr[3] = "caption \""+encodeText(zabinfo.getParameter("option"))+"\"";  // caption will be the report title
		scriptarr[4] = "return \"zabcrystal\"";
		scriptarr[5] = "pstyle 3";
		scriptarr[6] = "layout 2";
		String objTmp = "objects View Report, ";
		objTmp = objTmp +"dateformat attrib(hidden) storage(string) width(20) "+
		"default(\""+df.charAt(0)+"\"),";
		objTmp = objTmp + "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," ;
		objTmp = objTmp + "paramsize attrib(hidden) storage(string) width(20) default(\""+paramsx+"\"), " ;
		objTmp = objTmp + "datatypes attrib(hidden) storage(string) width(100) default(\""+params+"\"), " ;
		objTmp = objTmp + "parameternames attrib(hidden) storage(string) width(100) default(\""+paramNames+"\"), " ;
		objTmp = objTmp + "reportname attrib(hidden) storage(string) width(100) default(\""+repname +"\"), " ;
		objTmp = objTmp + "reporttitle attrib(hidden) storage(string) width(100) default(\""+encodeText(zabinfo.getParameter("option")) +"\"), " ;
		objTmp = objTmp + "prompt0 attrib(hidden) storage(string) width(20) default(\""+wh+"\") " ;
		int promptNo = 0;
		for ( int x=0; x<prompts.length; x++) {
			promptNo = x + 1; // zero is from user
			objTmp = objTmp + ", prompt" + promptNo;
		}
		scriptarr[7] = objTmp;
		int z = 8;
		for ( int x=0; x<prompts.length; x++) {
			String[] p = zabTools.parse(prompts[x], "=");
			promptNo = x + 1; // zero is from user
			scriptarr[z++] = "field prompt" + promptNo + " inherits(" + p[0] + ")";
			if ( p.length > 1 )
				scriptarr[z++] = "caption " + p[1];
			if ( p.length > 2 )
				scriptarr[z++] = "default " + p[2];
			if ( p.length > 3 )
				scriptarr[z++] = "display " + p[3];
			scriptarr[z++] = "end field";
		}

		zabInfo zi = new zabInfo();
		// The embed token is taken from a fresh zabInfo's identity text in the same way as in
		// zabcrystal.
		String cba = zi.toString().substring("elrezo.zab.zabInfo@".length());

        scriptarr[z++] = "embed target=\""+cba+"\" onsubmit=\"getReport('"+cba+"');return setSpCrystalDates()\" ";
		scriptarr[z++] = "end form";
		scriptarr[z++] = "end screen";
        
        zabScreenObject zs = new zabScreenObject();
        zs.load(scriptarr, zabinfo);

        return zabDisplay.page(zabinfo, zs);		

	}

	/**
	 * No prompt comes from the session here. Every prompt, starting at prompt0, is defined in the
	 * fourth part of the settings.
	 */
	public static String zabcrystalab(zabInfo zabinfo, String args) {
		String df = zabinfo.ses.getAttribute("dformat") + "";
		if ( df == null || df.length() == 0) df = "M";
		String ds = zabinfo.ses.getAttribute("dsep") + "";
		if ( ds == null || ds.length() == 0) ds = "-";
		String em = (String)zabinfo.ses.getAttribute("email");
		String wh = (String)zabinfo.ses.getAttribute("id");
		
		// report_name(paramsize;datatypes;parameternames;prompt0=...,prompt1=...);
		Argument argr = new Argument(args, ' ');
		argr = new Argument(argr.arg, '(', ')');
		String repname = argr.commandNoChange;
		String[] xxx = zabTools.parse ( argr.arg, ";" );
		String paramsx = xxx[0].trim();
		String params = xxx[1].trim().replaceAll(",","~");
		String paramNames = xxx[2].trim().replaceAll(",","~");
		if ( xxx.length > 3)
			argr.arg = xxx[3].trim();
		else
			argr.arg = "";
		String[] prompts = zabTools.parse(argr.arg, ",");

		String[] scriptarr = new String[1000];
		scriptarr[0] = "screen "+repname;
		zabinfo.globals.put("screen", repname);
		scriptarr[1] = "sections form one";
		scriptarr[2] = "form one";
		scriptarr[3] = "caption \""+encodeText(zabinfo.getParameter("option"))+"\"";  // caption will be the report title
		scriptarr[4] = "return \"zabcrystal\"";
		scriptarr[5] = "pstyle 3";
		scriptarr[6] = "layout 2";
		String objTmp = "objects View Report, ";
		objTmp = objTmp +"dateformat attrib(hidden) storage(string) width(20) "+
		"default(\""+df.charAt(0)+"\"),";
		objTmp = objTmp + "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," ;
		objTmp = objTmp + "paramsize attrib(hidden) storage(string) width(20) default(\""+paramsx+"\"), " ;
		objTmp = objTmp + "datatypes attrib(hidden) storage(string) width(100) default(\""+params+"\"), " ;
		objTmp = objTmp + "parameternames attrib(hidden) storage(string) width(100) default(\""+paramNames+"\"), " ;
		objTmp = objTmp + "reportname attrib(hidden) storage(string) width(100) default(\""+repname +"\"), " ;
		// reporttitle is the last fixed object and ends without a comma. The names appended next
		// therefore start with ", prompt0", and with no prompts the list ends here.
		objTmp = objTmp + "reporttitle attrib(hidden) storage(string) width(100) default(\""+encodeText(zabinfo.getParameter("option")) +"\") " ;
		int promptNo = 0;
		for ( int x=0; x<prompts.length; x++) {
			promptNo = x; // all prompts come from the arguments
			objTmp = objTmp + ", prompt" + promptNo;
		}
		scriptarr[7] = objTmp;
		int z = 8;
		for ( int x=0; x<prompts.length; x++) {
			String[] p = zabTools.parse(prompts[x], "=");
			// Uses the same x as the objects loop. If the first definition is "a=Name", the result
			// is field prompt0 inherits(a) with caption Name.
			promptNo = x;
			scriptarr[z++] = "field prompt" + promptNo + " inherits(" + p[0] + ")";
			if ( p.length > 1 )
				scriptarr[z++] = "caption " + p[1];
			if ( p.length > 2 )
				scriptarr[z++] = "default " + p[2];
			if ( p.length > 3 )
				scriptarr[z++] = "display " + p[3];
			scriptarr[z++] = "end field";
		}

		zabInfo zi = new zabInfo();
		String cba = zi.toString().substring("elrezo.zab.zabInfo@".length());

        scriptarr[z++] = "embed target=\""+cba+"\" onsubmit=\"getReport('"+cba+"');return setSpCrystalDates()\" ";
		scriptarr[z++] = "end form";
		scriptarr[z++] = "end screen";
        
        zabScreenObject zs = new zabScreenObject();
        zs.load(scriptarr, zabinfo);

        return zabDisplay.page(zabinfo, zs);		

	}

	/**
	 * The parentheses hold only prompt definitions, with no size, type or name parts. prompt0 and
	 * prompt1 take session values, so argument prompts start at prompt2.
	 */
	public static String wjspcrystal(zabInfo zabinfo, String args) {
		getReportURL(zabinfo);
		
		String df = zabinfo.ses.getAttribute("dformat") + "";
		if ( df == null || df.length() == 0) df = "M";
		String ds = zabinfo.ses.getAttribute("dsep") + "";
		if ( ds == null || ds.length() == 0) ds = "-";
		String em = (String)zabinfo.ses.getAttribute("wh");
		String wh = (String)zabinfo.ses.getAttribute("id");
		
		// report_name(prompt2=fld emailadd from users where id = prompt0);
		Argument argr = new Argument(args, ' ');
		argr = new Argument(argr.arg, '(', ')');
		String repname = argr.commandNoChange;
		// The entire text in parentheses is split on commas, so each comma starts a new prompt
		// definition.
		String[] prompts = zabTools.parse(argr.arg, ",");

		String[] scriptarr = new String[1000];
		scriptarr[0] = "screen "+repname;
		zabinfo.globals.put("screen", repname);
		scriptarr[1] = "sections form one";
		scriptarr[2] = "form one";
		scriptarr[3] = "caption \""+encodeText(zabinfo.getParameter("option"))+"\"";  // caption will be the report title
		// The return target is built from the report name. For example, report "sales" gives
		// "sales.jsp".
		scriptarr[4] = "return \""+repname+".jsp\"";
		scriptarr[5] = "pstyle 3";
		scriptarr[6] = "layout 2";
		String objTmp = "objects View Report, ";
		objTmp = objTmp +"dateformat attrib(hidden) storage(string) width(20) "+
		"default(\""+df.charAt(0)+"\"),";
		objTmp = objTmp + "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," ;
		objTmp = objTmp + "prompt0 attrib(hidden) storage(string) width(20) default(\""+wh+"\"), " ;
		// prompt1 takes em, which is read from the session attribute "wh". The trailing newline
		// puts the appended ", prompt2" entries on a new line of the same script element.
		objTmp = objTmp + "prompt1 attrib(hidden) storage(string) width(20) default(\""+em+"\") \n" ;
		int promptNo = 0;
		for ( int x=0; x<prompts.length; x++) {
			// The two reserved prompts shift the numbering, so the first argument definition
			// becomes prompt2. The field loop below uses the same x + 2.
			promptNo = x + 2; // zero is from user
			objTmp = objTmp + ", prompt" + promptNo;
		}
		scriptarr[7] = objTmp;
		int z = 8;
		for ( int x=0; x<prompts.length; x++) {
			String[] p = zabTools.parse(prompts[x], "=");
			promptNo = x + 2; // zero is from user
			scriptarr[z++] = "field prompt" + promptNo + " inherits(" + p[0] + ")";
			if ( p.length > 1 )
				scriptarr[z++] = "caption " + p[1];
			if ( p.length > 2 )
				scriptarr[z++] = "default " + p[2];
			if ( p.length > 3 )
				scriptarr[z++] = "display " + p[3];
			scriptarr[z++] = "end field";
		}

		zabInfo zi = new zabInfo();
		String cba = zi.toString().substring("elrezo.zab.zabInfo@".length());

        scriptarr[z++] = "embed target=\""+cba+"\" onsubmit=\"getReport('"+cba+"');return setSpCrystalDates()\" ";
		scriptarr[z++] = "end form";
		scriptarr[z++] = "end screen";
        
        zabScreenObject zs = new zabScreenObject();
        zs.load(scriptarr, zabinfo);

        return zabDisplay.page(zabinfo, zs);		
	}

	/**
	 * Numbers prompts from 1 with prompt0 from the session, as zabcrystal does. The parentheses
	 * hold only prompt definitions, and the return line points at the report file with HTML page
	 * viewer parameters.
	 */
	public static String htmlcrystal(zabInfo zabinfo, String args) {
		getReportURL(zabinfo);
		
		String df = zabinfo.ses.getAttribute("dformat") + "";
		if ( df == null || df.length() == 0) df = "M";
		String ds = zabinfo.ses.getAttribute("dsep") + "";
		if ( ds == null || ds.length() == 0) ds = "-";
		String em = (String)zabinfo.ses.getAttribute("email");
		String wh = (String)zabinfo.ses.getAttribute("id");
		
		// report_name(prompt1=fld emailadd from users where id = prompt0);
		Argument argr = new Argument(args, ' ');
		argr = new Argument(argr.arg, '(', ')');
		String repname = argr.commandNoChange;
		String[] prompts = zabTools.parse(argr.arg, ",");

		String[] scriptarr = new String[1000];
		scriptarr[0] = "screen "+repname;
		zabinfo.globals.put("screen", repname);
		scriptarr[1] = "sections form one";
		scriptarr[2] = "form one";
		// encodeText escapes only the option text. The ACRONYM tags therefore stay markup, and the
		// title text cannot open tags of its own.
		scriptarr[3] = "caption \"<ACRONYM>"+encodeText(zabinfo.getParameter("option"))+"</ACRONYM>\"";  // caption will be the report title
		// For report "sales", this ends with
		// "sales.rpt?cmd=get_pg&viewer=html_page&vfmt=html_page&page=1&brch=&", after
		// zabConf.reportURL.
		scriptarr[4] = "return \""+zabConf.reportURL+repname+EXTreport+"?cmd=get_pg&viewer=html_page&vfmt=html_page&page=1&brch=&\"";
		scriptarr[5] = "pstyle 3";
		scriptarr[6] = "layout 2";
		String objTmp = "objects View Report, ";
		objTmp = objTmp +"dateformat attrib(hidden) storage(string) width(20) "+
		"default(\""+df.charAt(0)+"\"),";
		objTmp = objTmp + "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," ;
		objTmp = objTmp + "prompt0 attrib(hidden) storage(string) width(20) default(\""+wh+"\") " ;
		int promptNo = 0;
		for ( int x=0; x<prompts.length; x++) {
			promptNo = x + 1; // zero is from user
			objTmp = objTmp + ", prompt" + promptNo;
		}
		scriptarr[7] = objTmp;
		int z = 8;
		for ( int x=0; x<prompts.length; x++) {
			String[] p = zabTools.parse(prompts[x], "=");
			promptNo = x + 1; // zero is from user
			scriptarr[z++] = "field prompt" + promptNo + " inherits(" + p[0] + ")";
			if ( p.length > 1 )
				scriptarr[z++] = "caption " + p[1];
			if ( p.length > 2 )
				scriptarr[z++] = "default " + p[2];
			if ( p.length > 3 )
				scriptarr[z++] = "display " + p[3];
			scriptarr[z++] = "end field";
		}

		zabInfo zi = new zabInfo();
		String cba = zi.toString().substring("elrezo.zab.zabInfo@".length());

        // Here the submit is gated by setCrystalDates rather than setSpCrystalDates. The form is
        // sent only if it returns true.
        scriptarr[z++] = "embed target=\""+cba+"\" onsubmit=\"getReport('"+cba+"');return setCrystalDates()\" ";
		scriptarr[z++] = "end form";
		scriptarr[z++] = "end screen";
        
        zabScreenObject zs = new zabScreenObject();
        zs.load(scriptarr, zabinfo);

        return zabDisplay.page(zabinfo, zs);		
	}

	/**
	 * Reserves prompt0 and prompt1 for the session id and email, as wjspcrystal does. It returns
	 * reportURL plus the name and EXTreport with no query string, and embeds into a fixed target.
	 */
	public static String ucrystal(zabInfo zabinfo, String args) {
		getReportURL(zabinfo);
		
		String df = zabinfo.ses.getAttribute("dformat") + "";
		if ( df == null || df.length() == 0) df = "M";
		String ds = zabinfo.ses.getAttribute("dsep") + "";
		if ( ds == null || ds.length() == 0) ds = "-";
		String em = (String)zabinfo.ses.getAttribute("email");
		String wh = (String)zabinfo.ses.getAttribute("id");
		
		// report_name(prompt2=fld emailadd from users where id = prompt0);
		Argument argr = new Argument(args, ' ');
		argr = new Argument(argr.arg, '(', ')');
		String repname = argr.commandNoChange;
		String[] prompts = zabTools.parse(argr.arg, ",");

		String[] scriptarr = new String[1000];
		scriptarr[0] = "screen "+repname;
		zabinfo.globals.put("screen", repname);
		scriptarr[1] = "sections form one";
		scriptarr[2] = "form one";
		scriptarr[3] = "caption \""+encodeText(zabinfo.getParameter("option"))+"\"";  // caption will be the report title
		// With the default EXTreport, report "sales" gives zabConf.reportURL followed by
		// "sales.rpt".
		scriptarr[4] = "return \""+zabConf.reportURL+repname+EXTreport+"\"";
		scriptarr[5] = "pstyle 3";
		scriptarr[6] = "layout 2";
		// The button label is "Show Report", and "\n" separates the fixed objects. The list still
		// uses commas between entries.
		String objTmp = "objects Show Report, ";
		objTmp = objTmp +"dateformat attrib(hidden) storage(string) width(20) "+
		"default(\""+df.charAt(0)+"\"),\n";
		objTmp = objTmp + "promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),\n" ;
		objTmp = objTmp + "prompt0 attrib(hidden) storage(string) width(20) default(\""+wh+"\"),\n" ;
		// prompt1 has no trailing comma, so the ", promptN" entries appended below follow it
		// directly. If the session has no email, its default is written as "null".
		objTmp = objTmp + "prompt1 attrib(hidden) storage(string) width(20) default(\""+em+"\") \n" ;
		int promptNo = 0;
		for ( int x=0; x<prompts.length; x++) {
			promptNo = x + 2; // zero is from user
			objTmp = objTmp + ", prompt" + promptNo;
		}
		scriptarr[7] = objTmp;
		int z = 8;
		for ( int x=0; x<prompts.length; x++) {
			String[] p = zabTools.parse(prompts[x], "=");
			// Matches the x + 2 numbering used on the objects line, so argument prompts start at
			// prompt2.
			promptNo = x + 2; // zero is from user
			scriptarr[z++] = "field prompt" + promptNo + " inherits(" + p[0] + ")";
			if ( p.length > 1 )
				scriptarr[z++] = "caption " + p[1];
			if ( p.length > 2 )
				scriptarr[z++] = "default " + p[2];
			if ( p.length > 3 )
				scriptarr[z++] = "display " + p[3];
			scriptarr[z++] = "end field";
		}

		// No per-call token is made here. Every page from this method uses the target "Report",
		// and getReport is called without an argument.
		scriptarr[z++] = "embed target=\"Report\" onsubmit=\"getReport();return setCrystalDates()\" ";
		scriptarr[z++] = "end form";
		scriptarr[z++] = "end screen";
        
        zabScreenObject zs = new zabScreenObject();
        zs.load(scriptarr, zabinfo);

        // The page is rendered only after load has read the finished script.
        return zabDisplay.page(zabinfo, zs);		
	}

}
