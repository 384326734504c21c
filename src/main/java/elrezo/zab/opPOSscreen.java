/*
 * Builds, as one HTML string, the point-of-sale form that posts back to the servlet named in
 * zabInfo. specialPage reads three session attributes and writes them into the inline JavaScript
 * handler calls on the invoice, item and quantity inputs, so the browser scripts receive them.
 * Customer ID lookup is wired through a getHelppos call with fixed arguments. A detail area and a
 * totals panel are emitted empty. No database call is made here, so the output depends only on the
 * servlet name and those attributes.
 */
package elrezo.zab;

import java.sql.Date;
import java.util.Hashtable;

/**
 * Renders the point-of-sale entry screen as HTML. specialPage keeps the session's values in its
 * own locals; the static fields below are not written by it.
 */
public class opPOSscreen
{

/**
 * DQUOTE wraps attribute values in double quotes, which leaves single quotes free for the string
 * arguments inside the inline JavaScript handlers.
 */
static final char DQUOTE = '"'; static final String SEPvalue = "\u00FF";

static String semester = "";
static String semestername = "";
static String userid = "";
public static String message = "";

// *=============STUDENT VARIABLES ====================

static int totalcount = 0; static String id = ""; static Date schdate = new Date(System.currentTimeMillis());
/**
 * These static initialisers run once, when the class loads, so posdata is a single zabInfo held by
 * the class rather than one per call.
 */
static String sql = ""; static zabInfo posdata = new zabInfo(); static String[] result = null; static String[] datarow = null; static String[] sa = null;

static double totalfees = 0, tutionfees = 0;
static Hashtable totFees = new Hashtable();
static double firstinst = 0, secinst = 0, thirdinst = 0;
static String fname = "", mname = "", lname = "", department = "";
static String cgpa = "";
static String addsemester = "";

// *=============STUDENT VARIABLES END ====================

public static String specialPage (zabInfo zabinfo) 
{ 
	// s collects the whole page, and each statement below appends to it in turn, so the order of
	// the appends is the order of the markup.
	String s = "";    String sql = ""; 
	
	String serial1 = ""; String  person1 ="" ;
	String room1 ="" ;String  floor1 = "";
	String  wing1 = ""; String   sup1 ="";
	String type1 = ""; String   manufacturer1 = "";
	String ipadd1 = ""; String 	macadd1 = "";

    String[] donecourses = null; String[] notdone = null; String[] prereq = null; String[] validcourse = new String[1000];
	int count = 0;

	// getAttribute returns null for an absent attribute, and string concatenation then writes the
	// text null into the handler calls below instead of failing here. These locals shadow the
	// static id and userid fields.
	String id = (String)(zabinfo.ses.getAttribute("id")); 
	String userid = (String)(zabinfo.ses.getAttribute("email")); 
	String wh = (String)(zabinfo.ses.getAttribute("wh")); 

	// The form posts to zabinfo.servlet, and the browser cancels the submit when submitIt returns
	// false.
	s +=  "<FORM onSubmit="+DQUOTE+"return submitIt(this)"+DQUOTE+" ACTION="+DQUOTE+zabinfo.servlet+DQUOTE+" METHOD=POST name="+DQUOTE+"opposscreen"+DQUOTE+" id="+DQUOTE+"opposscreen"+DQUOTE+">\n";
	s +=  "  <INPUT class=p NAME=screen TYPE=hidden VALUE="+DQUOTE+"*opposscreen"+DQUOTE+">\n";
	s +=  "<TABLE  BORDER=0 cellpadding=2 cellspacing=2 valign=top WIDTH=100%>\n";
	s +=  "<TR>\n";
	s +=  "<TD align=center valign=center bgcolor=#e2efba colspan=5>\n";
	s +=  "<SPAN STYLE="+DQUOTE+"FONT-FAMILY: Arial,Verdana, sans-serif; FONT-WEIGHT:BOLD; FONT-SIZE: 1.8em;"+DQUOTE+">Point Of Sale</SPAN>\n";
	s +=  "</TD></TR>";
	s +=  "<TR>";
	s +=  "<TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<TABLE border=0 cellpadding=0 cellspacing=0 valign=top>";
	s +=  "<TR><TD align=left valign=top bgcolor=#e2efba><SPAN class=caption>Invoice Number</SPAN>";
	s +=  "</TD></TR>";
	s +=  "<TR><TD align=left valign=center bgcolor=#e2efba>";
	// When the invoice field loses focus, getpostrnno receives the field id and the three session
	// values as single-quoted strings. For example, with id 7, email u1 and wh W1 the call is
	// getpostrnno('xdornum','7','u1','W1').
	s +=  "<INPUT onblur="+DQUOTE+"getpostrnno('xdornum','"+id+"','"+userid+"','"+wh+"')"+DQUOTE+" class=textbox  id="+DQUOTE+""+"xdornum"+DQUOTE+" NAME="+DQUOTE+""+"xdornum"+DQUOTE+" TYPE=TEXT SIZE=30 MAXLENGTH=50 TITLE="+DQUOTE+""+DQUOTE+" VALUE="+DQUOTE+""+DQUOTE+">";
	s +=  "</TD></TR></TABLE>";
	s +=  "</TD>";
	s +=  "<TD align=left valign=center bgcolor=#e2efba width=12%>\n";
	s +=  "<TABLE border=0 cellpadding=0 cellspacing=0 valign=top>\n";
	s +=  "<TR><TD align=left valign=top bgcolor=#e2efba><SPAN class=caption>Item Code</SPAN>\n";
	s +=  "</TD></TR>\n";
	s +=  "<TR><TD align=left valign=center bgcolor=#e2efba>\n";
	// The item input's opening tag is left open here and is closed after the onkeyup attribute on
	// the next line. getkey receives the element itself through this, not its value.
	s +=  "<INPUT class=textbox id="+DQUOTE+""+"xitem"+DQUOTE+" NAME="+DQUOTE+""+"xitem"+DQUOTE+" TYPE=TEXT SIZE=50 MAXLENGTH=50 TITLE="+DQUOTE+""+DQUOTE+" VALUE="+DQUOTE+""+DQUOTE+"";
	s +=  " onkeyup="+DQUOTE+"getkey(this,'"+userid+"')"+DQUOTE+">\n";
	s +=  "</TD></TR></TABLE>\n";
	// This empty, absolutely positioned container is named search plus the field id, the same
	// pattern as searchxcus for the customer field. This method puts nothing in it.
	s +=  "<DIV class=searchdiv id="+DQUOTE+"searchxitem"+DQUOTE+" style="+DQUOTE+"position:absolute"+DQUOTE+"></DIV>\n";
	s +=  "</TD>\n";
	s +=  "<TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<TABLE border=0 cellpadding=0 cellspacing=0 valign=top>";
	s +=  "<TR><TD align=left valign=top bgcolor=#e2efba><SPAN class=caption>Quantity Ordered</A></SPAN>";
	s +=  "</TD></TR>";
	s +=  "<TR><TD align=left valign=center bgcolor=#e2efba>";
	// Quantity starts at 1.00 and uses the same getkey handler as the item code field.
	s +=  "<INPUT onkeyup="+DQUOTE+"getkey(this,'"+userid+"')"+DQUOTE+" class=textbox  id="+DQUOTE+""+"xqtyord"+DQUOTE+" NAME="+DQUOTE+""+"xqtyord"+DQUOTE+" TYPE=TEXT SIZE=10 MAXLENGTH=20 TITLE="+DQUOTE+"qty"+DQUOTE+" VALUE="+DQUOTE+"1.00"+DQUOTE+" >";
	s +=  "</TD></TR></TABLE>";
	s +=  "</TD>";
	s +=  "<TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<TABLE border=0 cellpadding=0 cellspacing=0 valign=top>";
	s +=  "<TR><TD align=left valign=top bgcolor=#e2efba><SPAN class=caption>Customer ID</SPAN>";
	s +=  "</TD></TR>";
	s +=  "<TR><TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<INPUT  class=textbox  id="+DQUOTE+""+"xcus"+DQUOTE+" NAME="+DQUOTE+""+"xcus"+DQUOTE+"";
	// The getHelppos call is built piece by piece over the following lines and receives eleven
	// arguments. The comma-separated field list stays a single argument because it sits inside
	// single quotes.
	s +=  " TYPE=TEXT SIZE=20 MAXLENGTH=50 TITLE="+DQUOTE+""+DQUOTE+" VALUE="+DQUOTE+""+DQUOTE+" onkeyup="+DQUOTE+"getHelppos"+'(';
	s +=  "'"+"nolink"+"'"+',';
	s +=  "'"+"nolink"+"'"+',';
	// xcus is written without quotes, so the browser evaluates it as a script name, not as the
	// string 'xcus' that follows it.
	s +=  "xcus"+',';
	s +=  "'"+"xcus"+"'"+',';
	s +=  "'"+"cacus"+"'"+',';
	s +=  "'"+"xcus,xorg,xmadd,xsp"+"'"+',';
	s +=  "'"+"xcus"+"'"+',';
	// No quote marks appear in this filter text, so it cannot close the surrounding single-quoted
	// argument or the double-quoted attribute.
	s +=  "'"+"left(xcus,2)=quote02quote and xstatuscus=quoteOpenquote"+"'"+',';
	s +=  100010+",";
	s +=  10+",";
	s +=  "'"+"xorg"+"'"+')';
	// DQUOTE here ends the onkeyup attribute, and > ends the input tag.
	s +=  DQUOTE+";  >";
	s +=  "</TD></TR>";
	s +=  "</TABLE>\n";
	s +=  "<DIV class=searchdiv id="+DQUOTE+"searchxcus"+DQUOTE+" style="+DQUOTE+"position:absolute"+DQUOTE+"></DIV>";
	s +=  "</TD>";
	s +=  "<TD align=left valign=center bgcolor=#e2efba><TABLE border=0 cellpadding=0 cellspacing=0 valign=top>";
	s +=  "<TR><TD align=left valign=top bgcolor=#e2efba><SPAN class=caption>Customer Name</A></SPAN>  </TD></TR>";
	s +=   "</TD></TR>\n";
	s +=  "</TABLE>\n";
	s +=  "</TD></TR>\n";
	s +=  "<TR>";
	s +=  "<TD align=left valign=center bgcolor=#e2efba colspan=5>";
	s +=  "<TABLE border=0 cellpadding=0 cellspacing=0 valign=top>";
	s +=  "<TR><TD align=left valign=top bgcolor=#e2efba><SPAN class=caption>Item Description</SPAN>";
	s +=  "</TD></TR>";
	s +=  "<TR><TD align=left valign=center bgcolor=#e2efba>";
	// Description has SIZE but no MAXLENGTH, so unlike every other text input on the form the
	// browser sets no limit on its length.
	s +=  "<INPUT class=textbox  id="+DQUOTE+""+"xdesc"+DQUOTE+" NAME="+DQUOTE+""+"xdesc"+DQUOTE+" TYPE=TEXT SIZE=300 TITLE="+DQUOTE+""+DQUOTE+" VALUE="+DQUOTE+""+DQUOTE+">"; 
	s +=  "</TD></TR></TABLE>";
	s +=  "</TD></TR>";
	s +=  "<TR><TD colspan=5>\n";
	s +=  "<TABLE border=10 cellpadding=0 cellspacing=0 valign=top width=100%>";
	s +=  "<TR><TD width=75%  valign=top>\n";
	s +=  "<TABLE border=10 cellpadding=0 cellspacing=0 valign=top width=100%>";
	s +=  "<TR><TD>";
	// opdodetail is emitted empty in the 75% column, and nothing in this method fills it.
	s +=  "<DIV class=searchdiv id="+DQUOTE+"opdodetail"+DQUOTE+" style="+DQUOTE+"position:relative"+DQUOTE+"></DIV>\n";
	s +=  "</TD></TR>";
	s +=  "</TABLE>\n";
	s +=  "</TD>";
	// The 25% column holds the totals panel: amount and VAT, then both discounts, then net amount
	// alone on the last row.
	s +=  "<TD width=25% align=top valign=top>";
	s +=  "<TABLE border=10 cellpadding=0 cellspacing=0 valign=top width=100%>";
	s +=  "<TR><TD align=middle valign=top bgcolor=#e2efba colspan=2><SPAN class=caption>Particulars</SPAN>";
	s +=  "</TD></TR>";
	s +=  "<TR>";
	s +=  "<TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<TABLE border=0 cellpadding=0 cellspacing=0 valign=top>";
	s +=  "<TR><TD align=left valign=top bgcolor=#e2efba><SPAN class=caption>Total Amount</SPAN>";
	s +=  "</TD></TR>";
	s +=  "<TR><TD align=left valign=center bgcolor=#e2efba>";
	// Every totals field starts blank, because no amount, VAT, discount or net value is computed
	// on the server here.
	s +=  "<INPUT class=textbox  id="+DQUOTE+""+"xtotamt"+DQUOTE+" NAME="+DQUOTE+""+"xtotamt"+DQUOTE+" TYPE=TEXT SIZE=30 MAXLENGTH=50 TITLE="+DQUOTE+""+DQUOTE+" VALUE="+DQUOTE+""+DQUOTE+">";
	s +=  "</TD></TR></TABLE>";
	s +=  "</TD>";
	s +=  "<TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<TABLE border=0 cellpadding=0 cellspacing=0 valign=top>";
	s +=  "<TR><TD align=left valign=top bgcolor=#e2efba><SPAN class=caption>Total VAT</SPAN>";
	s +=  "</TD></TR>";
	s +=  "<TR><TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<INPUT class=textbox  id="+DQUOTE+""+"xtotvat"+DQUOTE+" NAME="+DQUOTE+""+"xtotvat"+DQUOTE+" TYPE=TEXT SIZE=30 MAXLENGTH=50 TITLE="+DQUOTE+""+DQUOTE+" VALUE="+DQUOTE+""+DQUOTE+">";
	s +=  "</TD></TR></TABLE>";
	s +=  "</TD>";
	s +=  "</TR>";
	s +=  "<TR>";
	s +=  "<TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<TABLE border=0 cellpadding=0 cellspacing=0 valign=top>";
	s +=  "<TR><TD align=left valign=top bgcolor=#e2efba><SPAN class=caption>Discount %</SPAN>";
	s +=  "</TD></TR>";
	s +=  "<TR><TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<INPUT class=textbox  id="+DQUOTE+""+"xdisc"+DQUOTE+" NAME="+DQUOTE+""+"xdisc"+DQUOTE+" TYPE=TEXT SIZE=10 MAXLENGTH=50 TITLE="+DQUOTE+""+DQUOTE+" VALUE="+DQUOTE+""+DQUOTE+">";
	s +=  "</TD></TR></TABLE>";
	s +=  "</TD>";
	s +=  "<TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<TABLE border=0 cellpadding=0 cellspacing=0 valign=top>";
	s +=  "<TR><TD align=left valign=top bgcolor=#e2efba><SPAN class=caption>Discount Fixed</SPAN>";
	s +=  "</TD></TR>";
	s +=  "<TR><TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<INPUT class=textbox  id="+DQUOTE+""+"xdiscf"+DQUOTE+" NAME="+DQUOTE+""+"xdiscf"+DQUOTE+" TYPE=TEXT SIZE=10 MAXLENGTH=50 TITLE="+DQUOTE+""+DQUOTE+" VALUE="+DQUOTE+""+DQUOTE+">";
	s +=  "</TD></TR></TABLE>";
	s +=  "</TD>";
	s +=  "</TR>";
	s +=  "<TR>";
	s +=  "<TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<TABLE border=0 cellpadding=0 cellspacing=0 valign=top>";
	s +=  "<TR><TD align=left valign=top bgcolor=#e2efba><SPAN class=caption>Net Amount</SPAN>";
	s +=  "</TD></TR>";
	s +=  "<TR><TD align=left valign=center bgcolor=#e2efba>";
	s +=  "<INPUT class=textbox  id="+DQUOTE+""+"xnetamt"+DQUOTE+" NAME="+DQUOTE+""+"xnetamt"+DQUOTE+" TYPE=TEXT SIZE=30 MAXLENGTH=50 TITLE="+DQUOTE+""+DQUOTE+" VALUE="+DQUOTE+""+DQUOTE+">";
	s +=  "</TD></TR></TABLE>";
	s +=  "</TD>";
	s +=  "</TR>";
	s +=  "</TABLE>\n";
	s +=  "<TD></TR>";
	s +=  "</TABLE>\n";
	s +=  "</TD></TR>\n";
	s +=  "</TABLE>\n";

	s +=  "</FORM>";

	return s;

} // end of specialPage

} // end of class
