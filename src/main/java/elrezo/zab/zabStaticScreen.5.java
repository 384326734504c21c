/*
 * Builds report-prompt screens as text definitions. Each public method splits its option string at
 * a space and then at parentheses into a report name and a comma-separated prompt list, then
 * writes one screen definition entry per array slot: header lines, a hidden-and-visible objects
 * list, one field block per prompt, an embed target and closing lines. The array goes to a
 * zabScreenObject, and zabDisplay.page turns that object and the request info into the returned
 * page text. The variants differ in the return target, which hidden prompts come before the user
 * prompts, whether the caption is wrapped in ACRONYM tags, and which date script runs on submit.
 * The only shared state is the static EXTreport suffix, the zabConf settings read here and the
 * "screen" entry each method writes into zabinfo.globals.
 */
package elrezo.zab;
import java.io.Serializable;

public class zabStaticScreen implements Serializable{


	/**
	 * Public and not final, so a change here alters the return line of every later screen except
	 * those from bocrystal; with report name "sales" the target becomes zabConf.reportURL +
	 * "sales.rpt".
	 */
	public static String EXTreport=".rpt";

	/**
	 * Replaces the five HTML-special characters with entities one character at a time, so text
	 * already holding "&amp;" comes out as "&amp;amp;"; for example Tom's <b> becomes Tom&#39;s
	 * &lt;b&gt;. A null argument returns null, and the callers concatenate the result straight
	 * into the caption line.
	 */
	private static String escapeHtml(String text){
		if(text==null)
			return null;
		// The length is only a starting capacity; the builder grows as entities lengthen the text.
		StringBuilder out=new StringBuilder(text.length());
		for(char c: text.toCharArray()){
			switch(c){
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	/**
	 * Builds the screen whose return line targets zabConf.boreportURL with the report name as id.
	 * Hidden fields carry the date format, the zabConf.bouser, bopass and boauthtype values, and
	 * the session id as prompt0; user prompts are numbered from prompt1.
	 */
	public static String bocrystal(zabInfo zabinfo,String c_option) {
		getReportURL(zabinfo);
		String report_name,prompts[],screen_section[]=new String[1000],dformat,dsep;
		// An absent attribute becomes "" here and so falls through to "M"; only the first
		// character is used later, which is why the value must not stay empty.
		dformat=zabinfo.ses.getAttribute("dformat")==null ? "" : zabinfo.ses.getAttribute("dformat")+"";
		if(dformat==null || dformat.length()==0)
			dformat="M";
		dsep=zabinfo.ses.getAttribute("dsep")+"";
		if(dsep==null || dsep.length()==0)
			dsep="-";
		String id;
		id=(String)zabinfo.ses.getAttribute("id");
		// The first Argument splits at a space; its arg part is split again at the parentheses,
		// giving the report name in commandNoChange and the prompt list in arg.
		Argument arg1=new Argument(c_option,' ');
		arg1=new Argument(arg1.arg,'(',')');
		report_name=arg1.commandNoChange;
		String param=arg1.arg;
		prompts=zabTools.parse(param,",");
		// screen_line always indexes the entry being written and advances once that entry is
		// complete. There are eleven fixed entries, and each prompt adds two to five, all within
		// the 1000 slots allocated above.
		int screen_line=0;
		screen_section[screen_line]="screen "+report_name;
		// Stores the report name in the shared globals map under "screen" before the page is
		// built.
		zabinfo.globals.put("screen",report_name);
		screen_line++;
		screen_section[screen_line]="sections form one";
		screen_line++;
		screen_section[screen_line]="form one";
		screen_line++;
		screen_section[screen_line]="caption \"<ACRONYM>"+escapeHtml(zabinfo.getParameter("option"))+"</ACRONYM>\"";
		screen_line++;
		// Unlike the other variants, the return target takes the report name as the id query value
		// and ends with the fixed init parameter instead of adding EXTreport.
		screen_section[screen_line]="return \""+zabConf.boreportURL+"?id="+report_name+"&init=dhtml:connect\"";
		screen_line++;
		screen_section[screen_line]="pstyle 3";
		screen_line++;
		screen_section[screen_line]="layout 2";
		screen_line++;
		// dateformat takes only the first character of dformat, so "DMY" gives default "D".
		// prompt0 holds the session id, and the entry is left open so the loop below can append
		// the user prompt names.
		screen_section[screen_line]="objects View Report, " +
				"dateformat attrib(hidden) storage(string) width(20) default(\""+dformat.charAt(0)+"\")," +
				"promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," +
				"apsuser attrib(hidden) storage(string) width(2) default(\""+zabConf.bouser+"\")," +
				"apspassword attrib(hidden) storage(string) width(2) default(\""+zabConf.bopass+"\")," +
				"apsauthtype attrib(hidden) storage(string) width(2) default(\""+zabConf.boauthtype+"\")," +
				"prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\") ";
		String prompt_names="";
		int i;
		// Each pass appends one name to the same objects entry; with two prompts it ends in ",
		// prompt1, prompt2".
		for (i=0;i<prompts.length;i++){
			prompt_names=", prompt"+(i+1);
			screen_section[screen_line] = screen_section[screen_line]+prompt_names;
		}
		screen_line++;
		// Each prompt is split on "=" into up to four parts: inherited field, caption, default and
		// display. For region=Region=EU the block is field prompt1 inherits(region), caption
		// Region, default EU, end field, and there is no display line because only three parts
		// exist.
		for (i=0;i<prompts.length;i++){
			String[] cf=zabTools.parse(prompts[i],"=");
			screen_section[screen_line]="field prompt"+(i+1)+" inherits("+cf[0]+")";
			screen_line++;
			if(cf.length>1){
				screen_section[screen_line]="caption "+cf[1];
				screen_line++;
			}
			if(cf.length>2 ){
				screen_section[screen_line]="default "+cf[2];
				screen_line++;
			}
			if(cf.length>3){
				screen_section[screen_line]="display "+cf[3];
				screen_line++;
			}
			screen_section[screen_line]="end field";
			screen_line++;
		}
		// the hash part of a fresh object's toString serves as a unique target name
		zabInfo rep_name=new zabInfo();
		String repname=rep_name.toString().substring((zabInfo.class.getName()+"@").length());
		// The same generated name is both the embed target and the getReport argument, so the
		// report loads into this embed; the submit's result is whatever setCrystalDates returns.
		screen_section[screen_line]="embed target=\""+repname+"\" onsubmit=\"getReport('"+repname+"');return setCrystalDates()\" ";
		screen_line++;
		screen_section[screen_line]="end form";
		screen_line++;
		screen_section[screen_line]="end screen";
		// The array is handed over whole; slots after "end screen" are never written.
		zabScreenObject scrn=new zabScreenObject();
		scrn.load(screen_section,zabinfo);
		return zabDisplay.page(zabinfo,scrn);
	}

	/**
	 * Builds a screen whose return line is zabConf.reportURL + report name + EXTreport. The
	 * session values id and wh fill hidden prompt0 and prompt1, so user prompts are numbered from
	 * prompt2, and the caption is not wrapped in ACRONYM tags.
	 */
	public static String wcrystal(zabInfo zabinfo,String c_option) {
		getReportURL(zabinfo);
		String report_name,prompts[],screen_section[]=new String[1000],dformat,dsep,wh;
		dformat=zabinfo.ses.getAttribute("dformat")+"";
		if(dformat==null || dformat.length()==0)
			dformat="M";
		dsep=zabinfo.ses.getAttribute("dsep")+"";
		if(dsep==null || dsep.length()==0)
			dsep="-";
		// The session value "wh" becomes the default of hidden prompt1.
		wh=(String) zabinfo.ses.getAttribute("wh");
		String id;
		id=(String)zabinfo.ses.getAttribute("id");
		Argument arg1=new Argument(c_option,' ');
		arg1=new Argument(arg1.arg,'(',')');
		report_name=arg1.commandNoChange;
		String param=arg1.arg;
		prompts=zabTools.parse(param,",");
		int screen_line=0;
		screen_section[screen_line]="screen "+report_name;
		zabinfo.globals.put("screen",report_name);
		screen_line++;
		screen_section[screen_line]="sections form one";
		screen_line++;
		screen_section[screen_line]="form one";
		screen_line++;
		screen_section[screen_line]="caption \""+escapeHtml(zabinfo.getParameter("option"))+"\"";
		screen_line++;
		screen_section[screen_line]="return \""+zabConf.reportURL+report_name+EXTreport+"\"";
		screen_line++;
		screen_section[screen_line]="pstyle 3";
		screen_line++;
		screen_section[screen_line]="layout 2";
		screen_line++;
		// The embedded newlines stay inside this one array entry; the objects list is still a
		// single slot.
		screen_section[screen_line]="objects Show Report, " +
				"dateformat attrib(hidden) storage(string) width(20) default(\""+dformat.charAt(0)+"\"),\n" +
				"promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),\n" +
				"prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\"),\n" +
				"prompt1 attrib(hidden) storage(string) width(20) default(\""+wh+"\") \n";
		int i=0;
		// Numbering starts at 2 because prompt0 and prompt1 are already taken; two user prompts
		// append ", prompt2, prompt3".
		for (i=0;i<prompts.length;i++){
			screen_section[screen_line] = screen_section[screen_line]+", prompt"+(i+2);
		}
		screen_line++;
		// Field names here must use the same i+2 offset as the objects loop above, or the field
		// blocks will not match the listed objects.
		for (i=0;i<prompts.length;i++){
			String[] cf=zabTools.parse(prompts[i],"=");
			screen_section[screen_line]="field prompt"+(i+2)+" inherits("+cf[0]+")";
			screen_line++;
			if(cf.length>1){
				screen_section[screen_line]="caption "+cf[1];
				screen_line++;
			}
			if(cf.length>2 ){
				screen_section[screen_line]="default "+cf[2];
				screen_line++;
			}
			if(cf.length>3){
				screen_section[screen_line]="display "+cf[3];
				screen_line++;
			}
			screen_section[screen_line]="end field";
			screen_line++;
		}
		// Same hash-based target name as in bocrystal, so each call gets its own embed target.
		zabInfo rep_name=new zabInfo();
		String repname=rep_name.toString().substring((zabInfo.class.getName()+"@").length());
		screen_section[screen_line]="embed target=\""+repname+"\" onsubmit=\"getReport('"+repname+"');return setCrystalDates()\" ";
		screen_line++;
		screen_section[screen_line]="end form";
		screen_line++;
		screen_section[screen_line]="end screen";
		zabScreenObject scrn=new zabScreenObject();
		scrn.load(screen_section,zabinfo);
		return zabDisplay.page(zabinfo,scrn);
	}

	/**
	 * Same layout as wcrystal, also using the session value "wh" for prompt1; only the submit
	 * handler differs, calling setSpCrystalDates.
	 */
	public static String spwcrystal(zabInfo zabinfo,String c_option) {
		getReportURL(zabinfo);
		String report_name,prompts[],screen_section[]=new String[1000],dformat,dsep,wh;
		dformat=zabinfo.ses.getAttribute("dformat")+"";
		if(dformat==null || dformat.length()==0)
			dformat="M";
		dsep=zabinfo.ses.getAttribute("dsep")+"";
		if(dsep==null || dsep.length()==0)
			dsep="-";
		wh=(String) zabinfo.ses.getAttribute("wh");
		String id;
		id=(String)zabinfo.ses.getAttribute("id");
		Argument arg1=new Argument(c_option,' ');
		arg1=new Argument(arg1.arg,'(',')');
		report_name=arg1.commandNoChange;
		String param=arg1.arg;

		prompts=zabTools.parse(param,",");


		int screen_line=0;
		screen_section[screen_line]="screen "+report_name;
		zabinfo.globals.put("screen",report_name);
		screen_line++;
		screen_section[screen_line]="sections form one";
		screen_line++;
		screen_section[screen_line]="form one";
		screen_line++;
		screen_section[screen_line]="caption \""+escapeHtml(zabinfo.getParameter("option"))+"\"";
		screen_line++;
		screen_section[screen_line]="return \""+zabConf.reportURL+report_name+EXTreport+"\"";
		screen_line++;
		screen_section[screen_line]="pstyle 3";
		screen_line++;
		screen_section[screen_line]="layout 2";
		screen_line++;
		screen_section[screen_line]="objects Show Report, " +
				"dateformat attrib(hidden) storage(string) width(20) default(\""+dformat.charAt(0)+"\"),\n" +
				"promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),\n" +
				"prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\"),\n" +
				"prompt1 attrib(hidden) storage(string) width(20) default(\""+wh+"\") \n";
		int i=0;
		for (i=0;i<prompts.length;i++){
			screen_section[screen_line] = screen_section[screen_line]+", prompt"+(i+2);
		}
		screen_line++;
		// Field blocks follow the same four-part split as in the other variants, numbered from
		// prompt2.
		for (i=0;i<prompts.length;i++){
			String[] cf=zabTools.parse(prompts[i],"=");
			screen_section[screen_line]="field prompt"+(i+2)+" inherits("+cf[0]+")";
			screen_line++;
			if(cf.length>1){
				screen_section[screen_line]="caption "+cf[1];
				screen_line++;
			}
			if(cf.length>2 ){
				screen_section[screen_line]="default "+cf[2];
				screen_line++;
			}
			if(cf.length>3){
				screen_section[screen_line]="display "+cf[3];
				screen_line++;
			}
			screen_section[screen_line]="end field";
			screen_line++;
		}
		zabInfo rep_name=new zabInfo();
		String repname=rep_name.toString().substring((zabInfo.class.getName()+"@").length());
		// The submit returns the result of setSpCrystalDates instead of setCrystalDates.
		screen_section[screen_line]="embed target=\""+repname+"\" onsubmit=\"getReport('"+repname+"');return setSpCrystalDates()\" ";

		screen_line++;
		screen_section[screen_line]="end form";
		screen_line++;
		screen_section[screen_line]="end screen";
		zabScreenObject scrn=new zabScreenObject();
		scrn.load(screen_section,zabinfo);
		return zabDisplay.page(zabinfo,scrn);
	}	
	

	/**
	 * Same as spwcrystal except that hidden prompt1 is filled from the session value "email"
	 * instead of "wh".
	 */
	public static String spucrystal(zabInfo zabinfo,String c_option) {
		getReportURL(zabinfo);
		String report_name,prompts[],screen_section[]=new String[1000],dformat,dsep,wh;
		dformat=zabinfo.ses.getAttribute("dformat")+"";
		if(dformat==null || dformat.length()==0)
			dformat="M";
		dsep=zabinfo.ses.getAttribute("dsep")+"";
		if(dsep==null || dsep.length()==0)
			dsep="-";
		// The "email" session value lands in the variable wh, so the objects entry below uses it
		// as prompt1's default.
		wh=(String) zabinfo.ses.getAttribute("email");
		String id;
		id=(String)zabinfo.ses.getAttribute("id");
		Argument arg1=new Argument(c_option,' ');
		arg1=new Argument(arg1.arg,'(',')');
		report_name=arg1.commandNoChange;
		String param=arg1.arg;
		prompts=zabTools.parse(param,",");
		int screen_line=0;
		screen_section[screen_line]="screen "+report_name;
		zabinfo.globals.put("screen",report_name);
		screen_line++;
		screen_section[screen_line]="sections form one";
		screen_line++;
		screen_section[screen_line]="form one";
		screen_line++;
		screen_section[screen_line]="caption \""+escapeHtml(zabinfo.getParameter("option"))+"\"";
		screen_line++;
		screen_section[screen_line]="return \""+zabConf.reportURL+report_name+EXTreport+"\"";
		screen_line++;
		screen_section[screen_line]="pstyle 3";
		screen_line++;
		screen_section[screen_line]="layout 2";
		screen_line++;
		// prompt0 and prompt1 are hidden and fixed; the caller's prompts follow from prompt2.
		screen_section[screen_line]="objects Show Report, " +
				"dateformat attrib(hidden) storage(string) width(20) default(\""+dformat.charAt(0)+"\"),\n" +
				"promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\"),\n" +
				"prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\"),\n" +
				"prompt1 attrib(hidden) storage(string) width(20) default(\""+wh+"\") \n";
		int i=0;
		for (i=0;i<prompts.length;i++){
			screen_section[screen_line] = screen_section[screen_line]+", prompt"+(i+2);
		}
		screen_line++;
		for (i=0;i<prompts.length;i++){
			String[] cf=zabTools.parse(prompts[i],"=");
			screen_section[screen_line]="field prompt"+(i+2)+" inherits("+cf[0]+")";
			screen_line++;
			if(cf.length>1){
				screen_section[screen_line]="caption "+cf[1];
				screen_line++;
			}
			if(cf.length>2 ){
				screen_section[screen_line]="default "+cf[2];
				screen_line++;
			}
			if(cf.length>3){
				screen_section[screen_line]="display "+cf[3];
				screen_line++;
			}
			screen_section[screen_line]="end field";
			screen_line++;
		}
		zabInfo rep_name=new zabInfo();
		String repname=rep_name.toString().substring((zabInfo.class.getName()+"@").length());
		screen_section[screen_line]="embed target=\""+repname+"\" onsubmit=\"getReport('"+repname+"');return setSpCrystalDates()\" ";
		screen_line++;
		screen_section[screen_line]="end form";
		screen_line++;
		screen_section[screen_line]="end screen";
		zabScreenObject scrn=new zabScreenObject();
		scrn.load(screen_section,zabinfo);
		return zabDisplay.page(zabinfo,scrn);
	}

	/**
	 * Builds a screen with no session id: only dateformat and promptOnRefresh are hidden, and the
	 * caller's prompts are numbered from prompt0. The caption is wrapped in ACRONYM tags, and the
	 * return line uses reportURL with EXTreport.
	 */
	public static String acrystal(zabInfo zabinfo,String c_option) {
		getReportURL(zabinfo);
		String report_name,prompts[],screen_section[]=new String[1000],dformat,dsep;
		dformat=zabinfo.ses.getAttribute("dformat")+"";
		if(dformat==null || dformat.length()==0)
			dformat="M";
		dsep=zabinfo.ses.getAttribute("dsep")+"";
		if(dsep==null || dsep.length()==0)
			dsep="-";
		Argument arg1=new Argument(c_option,' ');
		arg1=new Argument(arg1.arg,'(',')');
		report_name=arg1.commandNoChange;
		String param=arg1.arg;
		prompts=zabTools.parse(param,",");
		int screen_line=0;
		screen_section[screen_line]="screen "+report_name;
		zabinfo.globals.put("screen",report_name);
		screen_line++;
		screen_section[screen_line]="sections form one";
		screen_line++;
		screen_section[screen_line]="form one";
		screen_line++;
		screen_section[screen_line]="caption \"<ACRONYM>"+escapeHtml(zabinfo.getParameter("option"))+"</ACRONYM>\"";
		screen_line++;
		screen_section[screen_line]="return \""+zabConf.reportURL+report_name+EXTreport+"\"";
		screen_line++;
		screen_section[screen_line]="pstyle 3";
		screen_line++;
		screen_section[screen_line]="layout 2";
		screen_line++;
		// The entry ends after promptOnRefresh, so the first user prompt becomes prompt0 here
		// instead of the session id.
		screen_section[screen_line]="objects View Report, " +
				"dateformat attrib(hidden) storage(string) width(20) default(\""+dformat.charAt(0)+"\"),"+
				"promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\") " ;
		String prompt_names="";
		int i;
		// With two prompts this appends ", prompt0, prompt1", matching the field names written in
		// the next loop.
		for (i=0;i<prompts.length;i++){
			prompt_names=", prompt"+i;
			screen_section[screen_line] = screen_section[screen_line]+prompt_names;
		}
		screen_line++;
		for (i=0;i<prompts.length;i++){
			String[] cf=zabTools.parse(prompts[i],"=");
			// The index is used without offset, unlike the other variants.
			screen_section[screen_line]="field prompt"+i+" inherits("+cf[0]+")";
			screen_line++;
			if(cf.length>1){
				screen_section[screen_line]="caption "+cf[1];
				screen_line++;
			}
			if(cf.length>2 ){
				screen_section[screen_line]="default "+cf[2];
				screen_line++;
			}
			if(cf.length>3){
				screen_section[screen_line]="display "+cf[3];
				screen_line++;
			}
			screen_section[screen_line]="end field";
			screen_line++;
		}
		// The embed line uses setCrystalDates, as in bocrystal and wcrystal.
		zabInfo rep_name=new zabInfo();
		String repname=rep_name.toString().substring((zabInfo.class.getName()+"@").length());
		screen_section[screen_line]="embed target=\""+repname+"\" onsubmit=\"getReport('"+repname+"');return setCrystalDates()\" ";
		screen_line++;
		screen_section[screen_line]="end form";
		screen_line++;
		screen_section[screen_line]="end screen";
		zabScreenObject scrn=new zabScreenObject();
		scrn.load(screen_section,zabinfo);
		return zabDisplay.page(zabinfo,scrn);
	}

	/**
	 * Builds a screen with the ACRONYM caption and the reportURL/EXTreport return line. The
	 * session id fills hidden prompt0, user prompts are numbered from prompt1, and the submit
	 * handler is setSpCrystalDates.
	 */
	public static String spcrystal(zabInfo zabinfo,String c_option) {
		getReportURL(zabinfo);
		String report_name,prompts[],screen_section[]=new String[1000],dformat,dsep,wh;
		dformat=zabinfo.ses.getAttribute("dformat")+"";
		if(dformat==null || dformat.length()==0)
			dformat="M";
		dsep=zabinfo.ses.getAttribute("dsep")+"";
		if(dsep==null || dsep.length()==0)
			dsep="-";
		wh=(String) zabinfo.ses.getAttribute("email");
		String id;
		id=(String)zabinfo.ses.getAttribute("id");
		Argument arg1=new Argument(c_option,' ');
		arg1=new Argument(arg1.arg,'(',')');
		report_name=arg1.commandNoChange;
		String param=arg1.arg;
		prompts=zabTools.parse(param,",");
		int screen_line=0;
		screen_section[screen_line]="screen "+report_name;
		zabinfo.globals.put("screen",report_name);
		screen_line++;
		screen_section[screen_line]="sections form one";
		screen_line++;
		screen_section[screen_line]="form one";
		screen_line++;
		screen_section[screen_line]="caption \"<ACRONYM>"+escapeHtml(zabinfo.getParameter("option"))+"</ACRONYM>\"";
		screen_line++;
		screen_section[screen_line]="return \""+zabConf.reportURL+report_name+EXTreport+"\"";
		screen_line++;
		screen_section[screen_line]="pstyle 3";
		screen_line++;
		screen_section[screen_line]="layout 2";
		screen_line++;
		// Unlike spucrystal, only prompt0 is hidden here, so the next free prompt number is 1.
		screen_section[screen_line]="objects View Report, " +
				"dateformat attrib(hidden) storage(string) width(20) default(\""+dformat.charAt(0)+"\"),"+
				"promptOnRefresh attrib(hidden) storage(string) width(2) default(\"0\")," +
				"prompt0 attrib(hidden) storage(string) width(20) default(\""+id+"\") ";
				
		String prompt_names="";
		int i=0;
		// Two prompts append ", prompt1, prompt2" to the objects entry.
		for (i=0;i<prompts.length;i++){
			prompt_names=", prompt"+(i+1);
			screen_section[screen_line] = screen_section[screen_line]+prompt_names;
		}
		screen_line++;
		for (i=0;i<prompts.length;i++){
			String[] cf=zabTools.parse(prompts[i],"=");
			// The i+1 offset must match the objects loop above so that each field block names an
			// object that exists.
			screen_section[screen_line]="field prompt"+(i+1)+" inherits("+cf[0]+")";
			screen_line++;
			if(cf.length>1){
				screen_section[screen_line]="caption "+cf[1];
				screen_line++;
			}
			if(cf.length>2 ){
				screen_section[screen_line]="default "+cf[2];
				screen_line++;
			}
			if(cf.length>3){
				screen_section[screen_line]="display "+cf[3];
				screen_line++;
			}
			screen_section[screen_line]="end field";
			screen_line++;
		}
		zabInfo rep_name=new zabInfo();
		String repname=rep_name.toString().substring((zabInfo.class.getName()+"@").length());
		// The target name and getReport argument are the same generated string, and the submit
		// ends with the result of setSpCrystalDates.
		screen_section[screen_line]="embed target=\""+repname+"\" onsubmit=\"getReport('"+repname+"');return setSpCrystalDates()\" ";
		screen_line++;
		screen_section[screen_line]="end form";
		screen_line++;
		screen_section[screen_line]="end screen";
		// The completed definition is loaded and rendered exactly as in the other variants.
		zabScreenObject scrn=new zabScreenObject();
		scrn.load(screen_section,zabinfo);
		return zabDisplay.page(zabinfo,scrn);
	}

}
