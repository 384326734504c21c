/*
 * Runs the unloading, loading, charge assessment, payment and yearly tariff-copy steps behind a
 * form. getResult picks one action from a command string. Each action reads values from the form's
 * objects through zabDisplay.getField, queries and updates tables through zabinfo, and inserts
 * records by handing zabDisplay.process an array that starts with a "buffer" line, has "set" lines
 * in between and ends with an "insert" line. The steps chain through stored values: Unload writes
 * a handling code and marks staff Occupied, Load writes handling and removal codes and frees
 * staff, AssessmentCalculation turns those codes into priced pmsassessment lines, and Payment
 * marks charges 1.1 and 2.1 Complete so later assessments leave that record's quantity out.
 * setData and setForm must run before getResult, and setField before any insert; the fields sql,
 * parts, result, datarow, resultrow, detailrow and message are shared scratch space that every
 * method overwrites.
 */
package elrezo.zab;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Each public method is a separate action. Only the collaborators and id set by the setters carry
 * over between calls; the scratch fields below hold whatever the last query put there.
 */
public class pms implements zabInterface
	{
	/**
	 * Set by setData. Every action uses it for SQL, lookups, session attributes or number
	 * generation, so an action called before setData fails as soon as it dereferences zabinfo.
	 */
	public zabInfo zabinfo							= null;
	/**
	 * Set by setField and passed unchanged to zabDisplay.process on every insert.
	 */
	public zabFields field							= null;
	/**
	 * Set by setForm. Its objects list is where every form value is read, and where
	 * AssessmentCalculation writes xtotal.
	 */
	public zabForm form								= null;					
	/**
	 * Copied from the session's "id" attribute in setData and passed to zabinfo.getTrn whenever a
	 * new number is drawn.
	 */
	public String id 								= null; 

	/**
	 * Wraps text values in the set commands, giving lines such as set pmsloadheader.xbill="B1".
	 * Numeric values such as xrow and xrate are appended without it.
	 */
	static final char DQUOTE 						= '"'; 
	/**
	 * Holds either the names parsed from a comma-separated argument or the buffer/set/insert
	 * command array being built. Each action reassigns it before use.
	 */
	String[] parts  								= null;
	String message									= ""; 
	String sql 										= "";
	/**
	 * datarow and result hold one row or one column from getSqlRow or getSqlValues. The actions
	 * treat a null answer as no matching data.
	 */
	String[] datarow								= null;
	String[] result									= null;
	/**
	 * resultrow and detailrow hold several rows from getSqlRows, indexed [row][column] in the
	 * order of the select list.
	 */
	String[][] resultrow 							= null;
	String[][] detailrow 							= null;
	
	// SET THE FIELDS DATA
	public void setData(zabInfo zabinfo )
		{
		// Must run before any action, because it supplies the zabinfo that every action uses and
		// the id used for numbering.
		this.zabinfo = zabinfo;
		// The cast throws ClassCastException when the attribute holds something other than a
		// String.
		this.id = (String) zabinfo.ses.getAttribute("id");
		}
		
	// SET THE FORM FOR IT
	public void setForm(zabForm form) 
		{ 
		this.form = form; 
		}

	public void setField(zabFields field) 
		{ 
		this.field = field; 
		}
					
	/**
	 * Parses the command twice. a supplies the selector values for the switch; a1 parses with
	 * braces as delimiters and supplies arg and command to the chosen action. Each case returns
	 * directly, so nothing falls through, and an unmatched selector returns the empty string.
	 */
	public String getResult(String command) 
		{
		Argument a = new Argument(command);
		Argument a1 = new Argument(command,'{','}');
		
   		switch (a.c0)
    		{
    		// Under 'u', 'p' runs the tariff copy and 'n' runs Unload. Any other second selector
    		// runs Payment, the same action as the top-level 'p'.
    		case 'u': switch (a.c1)
    					  {
    					  case 'p': 
    					  	return Update();    				  			
    					  case 'n': 
    					  	return Unload(a1.arg);
    					  default:
    					  	return Payment(a1.arg);
    					  }
    		case 'a': return AssessmentCalculation();
    		// Validate receives the brace-parsed command as well as its argument, because it
    		// routes on characters at fixed positions of that command.
    		case 'v': return Validate(a1.arg, a1.command);
    		case 'l': return Load();
    		case 'p': return Payment(a1.arg);
    		}
    		
    	return "";
    	}
		
	// GET THE VECTOR
	public Vector getVector()
		{
		Vector v = null;
		
		if (zabinfo.fields.get(zabinfo.currentForm) != null)
			v = (Vector) zabinfo.fields.get(zabinfo.currentForm);
		
		return v;
		}
	
	/**
	 * Routes on character index 8 of command, and only 'a' leads on. ValidateAfter then checks
	 * index 13 for 'd', and ValidateAfterDetail checks index 19 for 'l' or 'u'. A command with
	 * 'a', 'd' and 'u' at those three places therefore reaches ValidateAfterDetailUnload; any
	 * other character at a step returns the empty string. Each step needs the command to reach its
	 * index, or charAt throws StringIndexOutOfBoundsException.
	 */
	public String Validate(String arg, String command)
		{
		String message = ""; 	
	
		switch (command.charAt(8))
    		{
    		case 'a': //After
    				  return ValidateAfter(arg,command);
    		}
    		
    	return message;
    	}
	
	/**
	 * Second routing step. Index 13 must be 'd' to go on; otherwise the empty message is returned.
	 */
	public String ValidateAfter(String arg, String command)
		{
		String message = ""; 		
	
		switch (command.charAt(13))
    		{
    		case 'd': //AfterDetail
    				  return ValidateAfterDetail(arg, command);
    		}
    		
    	return message;
    	}
	
	/**
	 * Last routing step. Index 19 picks loading ('l') or unloading ('u') detail validation, and
	 * the argument string is passed through unchanged.
	 */
	public String ValidateAfterDetail(String arg, String command)
		{
		String message = ""; 		
	
		switch (command.charAt(19))
    		{
    		case 'l': //Load
    				  return ValidateAfterDetailLoad(arg);
    		case 'u': //Unload
    				  return ValidateAfterDetailUnload(arg);
    		}
    		
    	return message;
    	}
    	
    /**
     * Starts unloading the record shown on the form. It refuses when the form status is already
     * "Unload" or the record has no detail rows, derives a handling code from detail row 1, takes
     * a random free staff member, draws a "UL--" number and inserts the unload header. The record
     * and staff are marked only after that insert, so a refusal writes nothing and draws no
     * number.
     */
    public String Unload(String arg)
    	{
    	// arg is a comma-separated list of names. Only the first is used here, and it is passed to
    	// zabinfo.get before the form values are read.
    	parts = zabTools.parse(arg, ","); 
		zabinfo.get(parts[0]);	
		String igmno = zabDisplay.getField("xigmno", form.objects).value;
		String igmdate =  zabDisplay.getField("xdate", form.objects).value;
		String status = zabDisplay.getField("xstatus", form.objects).value;
					
		// Compares with the same text this method writes to pmsigmheader.xstatus further down.
		if (status.equals("Unload"))
			return "<font color=red size=6>Cannot Proceed - Unloading Already In Progress</font>";
					
		// Only the presence of detail rows matters here. A null answer from getSqlValues is taken
		// as no rows.
		sql = "select xrow from pmsigmdetail where xigmno='"+esc(igmno)+"'";
		datarow = zabinfo.getSqlValues(sql);
				
		if (datarow == null)
			return "<font color=red size=6>Cannot Proceed - There Is No Item In The Detail</font>";
				
		Date ym = new Date(System.currentTimeMillis());
			
		String cus = zabDisplay.getField("xcus", form.objects).value;
		String staff = "";
		String handling = "";
		
				
		// Only detail row 1 decides the handling code, through its item group (xgitem) and unit
		// (xunit).
		sql = "select xgitem,xunit from pmsigmdetailview where xigmno='"+esc(igmno)+"' and xrow=1";
		result = zabinfo.getSqlRow(sql);
				
		if (result != null)
			handling = result[0];
				
		// Maps the item group to the handling code stored on the unload header;
		// AssessmentCalculation later looks this code up as an xref for charge 7.1. "Banijya"
		// gives 7.1.a and "Wood" gives 7.1.c. "Fish" depends on the unit, so Fish with unit Loose
		// gives 7.1.d.2. Any other group keeps its own name, and when row 1 is missing the code
		// stays empty.
		if (handling.equals("Banijya"))
			handling = "7.1.a";
		else if (handling.equals("Wood"))
			handling = "7.1.c";
		else if (handling.equals("Fish")) 
			{
			// result cannot be null here, because handling becomes "Fish" only when row 1 was
			// found. A Fish unit other than Loose or Packet falls back to 7.1.a.
			if (result[1].equals("Loose"))
				handling = "7.1.d.2";
			else if (result[1].equals("Packet"))
				handling = "7.1.d.1";
			else 
				handling = "7.1.a";
			}		
				
		// order by random() picks one free staff member at random. Staff set to "Occupied" below
		// are left out of later picks until Load sets them back to "Free".
		sql = "select xstaff from pdmst where xstatus='Free' order by random()";
		result = zabinfo.getSqlRow(sql);
				
		// Returning here, before getTrn, means no unloading number is drawn when nobody is free.
		if (result == null)
			return "<font color=white size=10>Staff Is Not Available At The Moment</font>";	
		else
			staff = result[0];	
		
		// Drawn only after every refusal check has passed, so a failed attempt uses up no number.
		// The returned text becomes both the new xdornum and the reported result.
		String trnnum =  zabinfo.getTrn(id, "Unloading No", "UL--", 10);
		
		// INSERT UNLOAD HEADER					
		parts = new String[12];
			
		parts[0] =  "buffer pmsunloadheader";				
		parts[1] =	"set pmsunloadheader.xdornum="+ DQUOTE + trnnum + DQUOTE;				
		// java.sql.Date.toString gives yyyy-mm-dd, so substring(0,10) keeps the whole date, which
		// zabTools.getDate then converts for storage.
		parts[2] =	"set pmsunloadheader.xdate=" + DQUOTE + zabTools.getDate(ym.toString().substring(0,10)) + DQUOTE;				
		parts[3] =	"set pmsunloadheader.xigmno=" + DQUOTE + igmno + DQUOTE;				
		// New unload headers start with the bill status "Kaik"; Payment later changes xstatusbill
		// to "Paid".
		parts[5] =	"set pmsunloadheader.xstatusbill="+ DQUOTE + "Kaik" + DQUOTE;				
		parts[6] =	"set pmsunloadheader.xstaff=" + DQUOTE + staff + DQUOTE;				
		parts[8] =	"set pmsunloadheader.xhandling=" + DQUOTE + handling + DQUOTE;						
		parts[9] =	"set pmsunloadheader.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;				
		parts[10] = "set pmsunloadheader.ztime=\"" + new Timestamp(System.currentTimeMillis()) + "\"";
		parts[11] =	"insert pmsunloadheader";							
			
		message = zabDisplay.process(parts, field, zabinfo, form);	
		
		// The status updates run after the insert, and the form is redisplayed with "Show" between
		// the header update and the detail update.
		sql = "update pmsigmheader set xstatus = 'Unload' where xigmno ='"+esc(igmno)+"'";	
		zabinfo.executeSql(sql);
		
		zabDisplay.takeAction(zabinfo, form, "Show");
					
		sql = "update pmsigmdetail set xstatus = 'Unload' where xigmno ='"+esc(igmno)+"'";	
		zabinfo.executeSql(sql);		
		
		// Marks the chosen staff member busy, which keeps them out of the random pick above until
		// Load frees them by the staff value on its form.
		sql = "update pdmst set xstatus = 'Occupied' where xstaff ='"+esc(staff)+"'";	
		zabinfo.executeSql(sql);	
		
		// Replaces whatever process returned, so the caller always sees the creation text once the
		// method gets this far.
		message = "<font color=white size=6>"+trnnum+" Created</font>";
		
		return message;												
		}

	// FOR UNLOADING
	public String ValidateAfterDetailUnload(String arg)
		{
		String message = "";
		String sql = "";
		// arg names two values resolved through zabinfo.get: the unloading number first, then the
		// detail row.
		parts = zabTools.parse(arg, ","); 
		String unloadno = esc(zabinfo.get(parts[0]));	
		// The source record number is not passed in; it is read from the unload header of this
		// unloading number. Appending "" makes the lookup result a String, and a null result
		// becomes the text "null", which matches no rows.
		String igmno = esc(zabinfo.getLookupValue("pmsunloadheader.xigmno(xdornum = '"+unloadno+"')")+"");
		String status = "";
		int row = zabTools.getInt(zabinfo.get(parts[1]));	
		double qtydel = 0;
		double qty = 0;
		double nopackage = 0;
		
		// Summed over every unloading of the record, not only this one, so xqtydel on the source
		// row holds the total delivered so far for that row.
		sql = "select sum(xqtyord) from pmsunloaddetailview where ";
		sql += "xigmno = '"+igmno+"' and xrow = "+row+"";
		result = zabinfo.getSqlRow(sql);
		
		if (result != null)
			qtydel = zabTools.getDouble(result[0]);
		
		sql = "select sum(xnopackage) from pmsunloaddetailview where ";
		sql += "xigmno = '"+igmno+"' and xrow = "+row+"";
		result = zabinfo.getSqlRow(sql);
		
		if (result != null)
			nopackage = zabTools.getDouble(result[0]);
		
		// xbalance receives the sum of package counts, not a remaining quantity.
		sql = "update pmsigmdetail set xqtydel="+qtydel+",xbalance="+nopackage+" where xigmno='"+igmno+"' and xrow="+row;
		
		message = zabinfo.executeSql(sql);
				
		// The outstanding quantity is ordered minus delivered over all rows of the record. For
		// example, rows ordered at 100 and 50 with 100 and 20 delivered leave 30.
		sql = "select sum(xqtyord-xqtydel) from pmsigmdetail where xigmno='"+igmno+"'";	
		datarow = zabinfo.getSqlValues(sql);	
		qty = zabTools.getDouble(datarow[0]);
			
		// When nothing is outstanding, or more was delivered than ordered, the header is marked
		// "Unload"; any positive remainder marks it "Partially Unloaded". Exactly one of the two
		// updates runs.
		if (qty <= 0)
			message = zabinfo.executeSql("update pmsigmheader set xstatus='Unload' where xigmno='"+igmno+"'");
		
		if (qty > 0)
			{
			sql = "update pmsigmheader set xstatus='Partially Unloaded' where xigmno='"+igmno+"'";
			message = zabinfo.executeSql(sql);
			}
		
		return message;
		}
	
	/**
	 * Starts loading for the unloading record on the form. It requires a bill of entry number and
	 * a warehouse, and refuses when the bill status is "Load" or there are no unloading detail
	 * rows. It then derives handling and removal codes from detail row 1, draws an "EX--" exit
	 * number, inserts the load header, marks the unloading header "Loading" and frees the staff
	 * member named on the form.
	 */
	public String Load()
		{
		// dornum and staff are escaped because they go into SQL below. bill and warehouse are only
		// checked here and written through process.
		String dornum = esc(zabDisplay.getField("xdornum", form.objects).value);
		String bill = zabDisplay.getField("xbill", form.objects).value;
		String wh =  zabDisplay.getField("xwh", form.objects).value;
		String staff = esc(zabDisplay.getField("xstaff", form.objects).value);
		
		if (bill.equals(""))
			return "<font color=red size=6>Cannot Proceed - Bill of Entry No Is Blank</font>";
				
		if (wh.equals(""))
			return "<font color=red size=6>Cannot Proceed - Warehouse Is Blank</font>";
				
		Date ym = new Date(System.currentTimeMillis());
				
		String status = zabDisplay.getField("xstatusbill", form.objects).value;	
				
		if (status.equals("Load"))
			return "<font color=red size=6>Cannot Proceed - Loading Already In Progress</font>";
	
		// A null answer is taken as an empty detail and stops the load before any number is drawn.
		sql = "select xrow from pmsunloaddetail where xdornum='"+dornum+"'";
		datarow = zabinfo.getSqlValues(sql);
				
		if (datarow == null)
			return "<font color=red size=6>Cannot Proceed - There Is No Item In The Detail</font>";
				
		String agent = zabDisplay.getField("xcus", form.objects).value;
		String igmno = "";
		String handling = "";
		String removal = "";
				
		// Row 1 supplies the item group, the source record number and the unit. When it is
		// missing, igmno and both codes stay empty and are stored that way.
		sql = "select xgitem,xigmno,xunit from pmsunloaddetailview where xdornum='"+dornum+"' and xrow=1";
		result = zabinfo.getSqlRow(sql);
				
		if (result != null)
			{
			handling = result[0];
			igmno = result[1];
			}
			
		// Loading handling codes: "Banijya" and "Wood" both give 7.1.b. Fish depends on the unit:
		// Loose gives 7.1.d.2, Packet gives 7.1.d.1 and anything else gives 7.1.b. Other groups
		// keep their own name. AssessmentCalculation reads this value back from pmsloadheader as
		// the second xref of charge 7.1.
		if (handling.equals("Banijya"))
			handling = "7.1.b";
		else if (handling.equals("Wood"))
			handling = "7.1.b";
		else if (handling.equals("Fish")) 
			{
			if (result[2].equals("Loose"))
				handling = "7.1.d.2";
			else if (result[2].equals("Packet"))
				handling = "7.1.d.1";
			else 
				handling = "7.1.b";
			}		
		
		// Reads the same row 1 again for the removal code; only the item group and unit are
		// needed.
		sql = "select xgitem,xunit from pmsunloaddetailview where xdornum='"+dornum+"' and xrow=1";
		result = zabinfo.getSqlRow(sql);
				
		if (result != null)
			removal = result[0];
			
			// Only the assignment above is guarded by the null check. This chain runs regardless,
			// but an empty removal matches none of its branches. Removal codes feed charge 8.1:
			// Banijya and Wood give 8.1.2.a, and Fish gives 8.1.5.a when Loose, 8.1.5.b when
			// Packet and 8.1.3 otherwise.
			if (removal.equals("Banijya"))
				removal = "8.1.2.a";
			else if (removal.equals("Wood"))
				removal = "8.1.2.a";
			else if (removal.equals("Fish")) 
				{
				if (result[1].equals("Loose"))
					removal = "8.1.5.a";
				else if (result[1].equals("Packet"))
					removal =  "8.1.5.b";
				else 
					removal = "8.1.3";
				}
			

					
		// The new number becomes xexitno, the exit number that AssessmentCalculation and Payment
		// later read from the form's xexitno field.
		String trnnum =  zabinfo.getTrn(id, "Exit No", "EX--", 10);
		parts = new String[17];
			
		parts[0] = "buffer pmsloadheader";		
		parts[1] = "set pmsloadheader.xexitno="+ DQUOTE + trnnum + DQUOTE;				
		parts[2] = "set pmsloadheader.xdate=" + DQUOTE + zabTools.getDate(ym.toString().substring(0,10)) + DQUOTE;				
		parts[3] = "set pmsloadheader.xigmno=" + DQUOTE + igmno + DQUOTE;	
		parts[4] = "set pmsloadheader.xbill=" + DQUOTE + bill + DQUOTE;	
		parts[5] = "set pmsloadheader.xdornum=" + DQUOTE + dornum + DQUOTE;
		parts[6] = "set pmsloadheader.xagent=" + DQUOTE + agent + DQUOTE;
		parts[7] = "set pmsloadheader.xstatus="+ DQUOTE + "Loading" + DQUOTE;							
		parts[8] = "set pmsloadheader.xhandling=" + DQUOTE + handling + DQUOTE;
		parts[9] = "set pmsloadheader.xremoval=" + DQUOTE + removal + DQUOTE;
		parts[10] = "set pmsloadheader.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;			
		parts[11] = "set pmsloadheader.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
		// Exit records carry xsign 1, while Payment inserts its own records into the same table
		// with xsign -1. Payment's "Paid" update is limited to xsign>0.
		parts[12] = "set pmsloadheader.xsign=1";
		// xdocqty and xberthing start at 1. AssessmentCalculation overwrites both from the form,
		// then prices charge 5.1.6 by xdocqty and charge 2.1 by xberthing.
		parts[13] = "set pmsloadheader.xdocqty=1";
		parts[14] = "set pmsloadheader.xberthing=1";
		// The customer is copied from the source record's header, while xagent holds the form's
		// xcus.
		parts[15] = "set pmsloadheader.xcus=" + DQUOTE + zabinfo.getLookupValue("pmsigmheader.xcus(xigmno = '"+igmno+"')")+ DQUOTE;   
		parts[16] = "insert pmsloadheader";
		
		message = zabDisplay.process(parts, field, zabinfo, form);	
		
		// Marks the unloading header as loading once the exit record exists.
		sql = "update pmsunloadheader set xstatus = 'Loading' where xdornum ='"+dornum+"'";	
		message = zabinfo.executeSql(sql);
		
		// Releases the staff member that Unload marked "Occupied", so they can be picked at random
		// again.
		sql = "update pdmst set xstatus = 'Free' where xstaff ='"+staff+"'";	
		message = zabinfo.executeSql(sql);
		
		message = "<font color=white size=6>"+trnnum+" Created</font>";
		
		return message;												
		}
		
	// FOR LOADING
	public String ValidateAfterDetailLoad(String arg)
		{
		// arg names four values resolved through zabinfo.get, in this order: exit number, detail
		// row, unloading detail row (dorrow) and bill number.
		parts = zabTools.parse(arg, ","); 
		String exitno = esc(zabinfo.get(parts[0]));	
		int row = zabTools.getInt(zabinfo.get(parts[1]));	
		int dorrow = zabTools.getInt(zabinfo.get(parts[2]));	
		String sbill = esc(zabinfo.get(parts[3]));
		String bill = "";
		String igmno = "";
		String itemdesc = "";
		String date = "";
		String dornum = "";
		
		// The unloading number comes from the unload header whose xbill equals the bill passed in;
		// a null lookup becomes the text "null".
		dornum = (zabinfo.getLookupValue("pmsunloadheader.xdornum(xbill = '"+sbill+"')"))+"";	
		
		
		
		
		// Joins each distinct bill with its unloading date into bill. Each value except the last
		// is put in front of what was built so far, and the last is appended. For A, B, C this
		// gives "B/dB,A/dA,C/dC", where dX is the shown date; a single value gives just "A/dA".
		sql = "select distinct xbill from pmsloaddetailview where xexitno='"+exitno+"'";
		result = zabinfo.getSqlValues(sql);
		
		if (result != null)
			{
			for (int i=0;i<result.length;i++)
				{
				// Every bill listed must have an unload header with a date, since datarow[0] is
				// read directly.
				sql = "select xdate from pmsunloadheader where xbill='"+result[i]+"'";
				datarow = zabinfo.getSqlRow(sql);
				
				if (i==(result.length-1))
					bill += result[i]+"/"+zabTools.dateDisplay(datarow[0].substring(0,10),'D','-');
				else
					bill = result[i]+"/"+zabTools.dateDisplay(datarow[0].substring(0,10),'D','-') + "," + bill;
				}
			}
		else
			bill = "";
		
		// Same join for source record numbers, with the dates taken from pmsigmheader.
		sql = "select distinct xigmno from pmsloaddetailview where xexitno='"+exitno+"'";
		result = zabinfo.getSqlValues(sql);
		
		if (result != null)
			{
			for (int i=0;i<result.length;i++)
				{
				sql = "select xdate from pmsigmheader where xigmno='"+result[i]+"'";
				datarow = zabinfo.getSqlRow(sql);
				
				
				if (i==(result.length-1))
					igmno += result[i]+"/"+zabTools.dateDisplay(datarow[0].substring(0,10),'D','-');
				else
					igmno = result[i]+"/"+zabTools.dateDisplay(datarow[0].substring(0,10),'D','-') + "," + igmno;
				}
			}
		else	
			igmno = "";
		
		// Same join for item descriptions, without dates. With no rows the text stays empty.
		sql = "select distinct xdesc from pmsloaddetailview where xexitno='"+exitno+"'";
		result = zabinfo.getSqlValues(sql);
		
		if (result != null)
			{
			
			for (int i=0;i<result.length;i++)
				{
				if (i==(result.length-1))
					itemdesc += result[i];
				else
					itemdesc = result[i]+","+itemdesc;
				}
			}
		else
			itemdesc = "";
			
		// All three summaries are written in one update, placed between single quotes exactly as
		// built.
		sql = "update pmsloadheader set xbilldesc='"+bill+"',xigmdesc='"+igmno+"',xitemdesc='"+itemdesc+"'";	
		sql += " where xexitno='"+exitno+"'";
		message = zabinfo.executeSql(sql);
		
		double qtydel = 0;
		double nopackage = 0;
		
		// The totals cover every loading of this bill and unloading row, so xqtydel on the
		// unloading row is a running total.
		sql = "select sum(xqtydel) from pmsloaddetailview where ";
		sql += "xbill = '"+sbill+"' and xdorrow = "+dorrow+"";
		result = zabinfo.getSqlRow(sql);
		
		// When the sum query gives no row, the value on the form is used instead.
		if (result == null)
			qtydel = zabTools.getDouble(zabDisplay.getField("xqtydel", form.objects).value);
		else
			qtydel = zabTools.getDouble(result[0]);
		
		sql = "select sum(xnopackage) from pmsloaddetailview where ";
		sql += "xbill = '"+sbill+"' and xdorrow = "+dorrow+"";
		result = zabinfo.getSqlRow(sql);
		
		if (result == null)
			nopackage = zabTools.getDouble(zabDisplay.getField("xnopackage", form.objects).value);
		else
			nopackage = zabTools.getDouble(result[0]);
		
		// As in the unloading step, xbalance receives the sum of package counts.
		sql = "update pmsunloaddetail set xqtydel = "+qtydel+",xbalance="+nopackage+" where xdornum ='"+dornum+"'";
		sql += " and xrow = "+dorrow+"";			
		message = zabinfo.executeSql(sql);
		
		return message;
		}
		
	/**
	 * Builds the tariff for the year on the form by copying the previous year's charge headers,
	 * charge details and rate details, raising or lowering each rate by the form's percentage. If
	 * the previous year has no headers, it returns at once and changes nothing. Otherwise the
	 * target year's data is deleted first, so running it twice for the same year leaves one copy,
	 * not two.
	 */
	public String Update()
		{
		double rate = 0;
		String ref = "";
		double frate = 0;
		double percent = zabTools.getDouble(zabDisplay.getField("xpercent", form.objects).value);
		String type = zabDisplay.getField("xtype", form.objects).value;
		int year = zabTools.getInt(zabDisplay.getField("xyear", form.objects).value);
		int prevyear = year-1;
		
		sql = "select xchargecode from cachargeheader where xyear="+prevyear+"";
		result = zabinfo.getSqlValues(sql);
		
		if (result == null)
			return "";
		
		// Deletion runs in this order: rate details, then details, then headers.
		sql = "delete from cachargeratedetail where xyear="+year+"";
		message = zabinfo.executeSql(sql);
		
		sql = "delete from cachargedetail where xyear="+year+"";
		message = zabinfo.executeSql(sql);
		
		sql = "delete from cachargeheader where xyear="+year+"";
		message = zabinfo.executeSql(sql);
		
		sql = "select xchargecode from cachargeheader where xyear="+prevyear+"";
		result = zabinfo.getSqlValues(sql);
		
		// One header is inserted per previous-year charge code, keeping its xdesc and xnote and
		// stamping the current user and time.
		for (int i=0;i<result.length;i++)				
			{	
			sql = "select xdesc,xnote from cachargeheader where xchargecode='"+result[i]+"' and xyear="+prevyear+"";
			datarow = zabinfo.getSqlRow(sql);
		
			parts = new String[8];
		
			parts[0] = "buffer cachargeheader";	 		
			parts[1] = "set cachargeheader.xyear=" + DQUOTE + year + DQUOTE;			
			parts[2] = "set cachargeheader.xchargecode="  + DQUOTE + result[i] + DQUOTE;				
			parts[3] = "set cachargeheader.xdesc=" + DQUOTE + datarow[0] + DQUOTE;	
			parts[4] = "set cachargeheader.xnote=" + DQUOTE + datarow[1] + DQUOTE;					
			parts[5] = "set cachargeheader.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
			parts[6] = "set cachargeheader.ztime=\"" + new Timestamp(System.currentTimeMillis()) + "\"";
			parts[7] = "insert cachargeheader";									
		
			message = zabDisplay.process(parts, field, zabinfo, form);		
			}
			
		// Each detail row is read back by its xref within the previous year, so the copy relies on
		// xref picking out one row there. A year with no details gives an empty array, and the
		// loop is skipped.
		sql = "select xref from cachargedetail where xyear="+prevyear+"";	
		result = zabinfo.getSqlValues(sql);
		if (result == null)
			result = new String[0];
	
		for (int i=0;i<result.length;i++)				
			{	
			sql = "select xchargecode,xrow,xcode,xbasisofcharge" ;
			sql += ",xrate,xrem,xgroup,xassessment,xupper,xlower,xunit";
			sql += ",xratef,xref from cachargedetail where xref='"+result[i]+"' and xyear="+prevyear+"";
			datarow = zabinfo.getSqlRow(sql);
		
			rate = zabTools.getDouble(datarow[4]);
			
			parts = new String[18];
		
			parts[0] = "buffer cachargedetail";	 		
			parts[1] = "set cachargedetail.xyear=" + DQUOTE + year + DQUOTE;			
			parts[2] = "set cachargedetail.xchargecode="  + DQUOTE + datarow[0] + DQUOTE;				
			parts[3] = "set cachargedetail.xrow=" + zabTools.getInt(datarow[1]);	
			parts[4] = "set cachargedetail.xcode=" + DQUOTE + datarow[2] + DQUOTE;					
			parts[5] = "set cachargedetail.xbasisofcharge=" + DQUOTE + datarow[3] + DQUOTE;
			
			// Rate adjustment: "+" adds percent of the rate, "-" subtracts it, and any other type
			// copies the rate unchanged. For rate 200 and percent 10, "+" stores 220 and "-"
			// stores 180.
			if (type.equals("+"))
				{
				frate = (rate*percent)/100;
				frate = rate+frate;
				parts[6] = "set cachargedetail.xrate=" + frate;
				}
			else if (type.equals("-"))
				{
				frate = (rate*percent)/100;
				frate = rate-frate;
				parts[6] = "set cachargedetail.xrate=" + frate;
				}
			else
				parts[6] = "set cachargedetail.xrate=" + rate;
			
			parts[7] = "set cachargedetail.xrem=" + DQUOTE + datarow[5] + DQUOTE;	
			parts[8] = "set cachargedetail.xgroup=" + DQUOTE + datarow[6] + DQUOTE;	
			parts[9] = "set cachargedetail.xassessment=" + DQUOTE + datarow[7] + DQUOTE;
			parts[10] = "set cachargedetail.xupper=" + DQUOTE + datarow[8] + DQUOTE;
			parts[11] = "set cachargedetail.xlower=" + DQUOTE + datarow[9] + DQUOTE;
			parts[12]= "set cachargedetail.xunit=" + DQUOTE + datarow[10] + DQUOTE;
			// xratef is copied as text and is not adjusted by the percentage.
			parts[13] = "set cachargedetail.xratef=" + DQUOTE + datarow[11] + DQUOTE;									
			parts[14] = "set cachargedetail.xref="  + DQUOTE + result[i] + DQUOTE;	
			parts[15] = "set cachargedetail.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
			parts[16] = "set cachargedetail.ztime=\"" + new Timestamp(System.currentTimeMillis()) + "\"";
			parts[17] = "insert cachargedetail";									
		
			message = zabDisplay.process(parts, field, zabinfo, form);	
			}		
			
		// Rate details are copied the same way, with the same adjustment, and with xrow and
		// xdocrow converted to integers.
		sql = "select xref from cachargeratedetail where xyear="+prevyear+"";	
		result = zabinfo.getSqlValues(sql);
		if (result == null)
			result = new String[0];
	
		for (int i=0;i<result.length;i++)				
			{	
			sql = "select xchargecode,xrow,xdocrow,xbasisofcharge" ;
			sql += ",xrate,xratef from cachargeratedetail where xref='"+result[i]+"' and xyear="+prevyear+"";
			datarow = zabinfo.getSqlRow(sql);
		
			rate = zabTools.getDouble(datarow[4]);
			
			parts = new String[12];
		
			parts[0] = "buffer cachargeratedetail";			
			parts[1] = "set cachargeratedetail.xyear=" + DQUOTE + year + DQUOTE;		
			parts[2] = "set cachargeratedetail.xchargecode="  + DQUOTE + datarow[0] + DQUOTE;				
			parts[3] = "set cachargeratedetail.xrow=" + zabTools.getInt(datarow[1]);	
			parts[4] = "set cachargeratedetail.xdocrow=" + zabTools.getInt(datarow[2]);							
			parts[5] = "set cachargeratedetail.xbasisofcharge=" + DQUOTE + datarow[3] + DQUOTE;
			
			if (type.equals("+"))
				{
				frate = (rate*percent)/100;
				frate = rate+frate;
				parts[6] = "set cachargeratedetail.xrate=" + frate;
				}
			else if (type.equals("-"))
				{
				frate = (rate*percent)/100;
				frate = rate-frate;
				parts[6] = "set cachargeratedetail.xrate=" + frate;
				}
			else
				parts[6] = "set cachargeratedetail.xrate=" + rate;
			
			// Unlike in the details, xratef is written here as an unquoted number through
			// getDouble.
			parts[7] = "set cachargeratedetail.xratef=" + zabTools.getDouble(datarow[5]);											
			parts[8] = "set cachargeratedetail.xref="  + DQUOTE + result[i] + DQUOTE;			
			parts[9] = "set cachargeratedetail.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
			parts[10] = "set cachargeratedetail.ztime=\"" + new Timestamp(System.currentTimeMillis()) + "\"";
			parts[11] = "insert cachargeratedetail";				
					
			message = zabDisplay.process(parts, field, zabinfo, form);		
			}
		
		return "";
		}
	
	/**
	 * Raises every positive rate in the charge details and rate details by the form's percentage,
	 * in place and across all years. Zero or negative rates are left as they are. For rate 50 and
	 * percent 4, the new rate is 52.
	 */
	public String Update1()
		{
		double rate = 0;
		String ref = "";
		double frate = 0;
		double percent = zabTools.getDouble(zabDisplay.getField("xpercent", form.objects).value);
		
		sql = "select xref from cachargedetail";
		result = zabinfo.getSqlValues(sql);
		
		for (int i=0;i<result.length;i++)
			{
			ref = result[i];
			
			sql = "select xrate from cachargedetail where xref='"+ref+"'";
			datarow = zabinfo.getSqlRow(sql);
			
			rate = zabTools.getDouble(datarow[0]);
			
			if (rate > 0)
				{
				frate = (rate*percent)/100;
				frate = rate+frate;
				
				sql = "update cachargedetail set xrate="+frate+" where xref='"+ref+"'";
				// sql is overwritten with the executeSql result; the next pass of the loop
				// rebuilds it.
				sql = zabinfo.executeSql(sql);
				}
			}
			
		sql = "select xref from cachargeratedetail";
		result = zabinfo.getSqlValues(sql);
		
		for (int i=0;i<result.length;i++)
			{
			ref = result[i];
			
			sql = "select xrate from cachargeratedetail where xref='"+ref+"'";
			datarow = zabinfo.getSqlRow(sql);
			
			rate = zabTools.getDouble(datarow[0]);
			
			if (rate > 0)
				{
				frate = (rate*percent)/100;
				frate = rate+frate;
				
				sql = "update cachargeratedetail set xrate="+frate+" where xref='"+ref+"'";
				sql = zabinfo.executeSql(sql);
				// Writes the old rate and the executeSql result to standard error for each changed
				// rate detail.
				System.err.println(rate);
				System.err.println(sql);
				}
			}
							
		return "";
		}
		
	/**
	 * A variant of AssessmentCalculation that prices the charge codes without filtering the tariff
	 * by year. For each line it first runs updateAssessment, and inserts only when the returned
	 * message contains "Cannot Insert Record".
	 */
	public String AssessmentCalculation1()
		{
		String exitno = zabDisplay.getField("xexitno", form.objects).value;
		String date =  zabDisplay.getField("xdate", form.objects).value;
		
		// Clears the exit's previous lines before pricing.
		sql = "delete from pmsassessment where xexitno='"+exitno+"'";
		message = zabinfo.executeSql(sql);
		
		sql = "select xigmno,xdornum from pmsloadheader where xexitno = '"+exitno+"'";
		result = zabinfo.getSqlRow(sql);
		
		String igmno = result[0];
		String dornum = result[1];
		
		String chargecode = "";
		String period = "";
		String code = "";
		String ref = "";
		String assessment = "";
		String basis = "";
		String item = "";
		String holiday = "";
		
		sql = "select xvesseltype,xtype from pmsigmheader where xigmno='"+igmno+"'";
		result = zabinfo.getSqlRow(sql);
		
		String vesseltype = result[0];
		String doctype = result[1];
		
		double totigmqty = 0;
		double rate = 0;
		double amount = 0;
		double totamt = 0;
		double qty = zabTools.getDouble(zabDisplay.getField("xqty", form.objects).value);
		
		int row = 0;
		int index = 0;
		int day = 0;
		
		//GET TOTAL IGM QUANTITY BASED ON DISTINCT IGM FROM EXIT DETAIL
		sql = "select distinct xigmno from pmsloaddetail where xexitno='"+exitno+"'";
		result = zabinfo.getSqlValues(sql);
		
		// totigmqty adds the header quantity of each source record on this exit that has no
		// "Complete" charge row. Payment creates such rows, so a record already paid adds nothing,
		// and charges 1.1 and 2.1 are skipped when the total stays 0.
		for (int i=0;i<result.length;i++)	
			{
			sql = "select xchargecode from pmsigmchargedetail where xigmno='"+result[i]+"' and xstatus='Complete'";
			datarow = zabinfo.getSqlRow(sql);
			
			if (datarow == null)
				totigmqty += zabTools.getDouble(zabinfo.getLookupValue("pmsigmheader.xqty(xigmno = '"+result[i]+"')")+"");
			}
		
		sql = "select xchargecode from cachargeheader";
		result = zabinfo.getSqlValues(sql);
		
		for (int i=0;i<result.length;i++)
			{
			if (result[i].equals("1.1") || result[i].equals("2.1"))
				{
				if (totigmqty > 0)
					{
					if (result[i].equals("1.1"))
						{
						row++;
						sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail where xchargecode='"+result[i]+"'";
						resultrow = zabinfo.getSqlRows(sql);
						}
					
					if (result[i].equals("2.1"))
						{
						row++;
						sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail where xchargecode='"+result[i]+"'" ;
						sql += " and xgroup like '%"+vesseltype+"%'";
						resultrow = zabinfo.getSqlRows(sql);
						}
						
					// PICK THE TARIFF ROW WHOSE RANGE HOLDS THE TOTAL IGM QUANTITY
					for (int j=0;j<resultrow.length;j++)
						{
						// Both bounds are exclusive here: with lower 0 and upper 1000, a total of
						// 999 matches and 1000 does not. When several rows match, the last one
						// wins.
						if (totigmqty > zabTools.getDouble(resultrow[j][2]) && totigmqty < zabTools.getDouble(resultrow[j][3]))
							{
							basis = resultrow[j][5];
							rate = zabTools.getDouble(resultrow[j][6]);
							
							code = resultrow[j][1];
							assessment = resultrow[j][4];
							// 1.1 and 2.1 are charged at the flat rate of the matching row, not
							// per unit.
							amount = rate;
							ref = resultrow[j][7];
							}
						}
					
					totamt += rate;
					
					message = updateAssessment(exitno,row,result[i],assessment,basis,totigmqty,rate,amount,ref,"");
					// The insert is tried only when the update's message contains "Cannot Insert
					// Record"; any other message leaves the line as updated.
					index = message.indexOf("Cannot Insert Record");
								
					if (index >= 0)
						insertIntoAssessment(exitno,row,result[i],assessment,basis,totigmqty,rate,amount,ref,"");
					}
				}
			else if (result[i].equals("1.2") || result[i].equals("1.3"))
				{
						
				}
			else if (result[i].equals("3.1"))
				{
				row++;
				
				// THE RATE ROW DEPENDS ON THE DOCUMENT TYPE
				if (doctype.equals("IGM"))
					{
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail where xchargecode='"+result[i]+"' and xrow=1"; 
					}
				else if (doctype.equals("EGM"))
					{
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail where xchargecode='"+result[i]+"' and xrow=2"; 
					}
				else
					{
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail where xchargecode='"+result[i]+"' and xrow=3"; 
					}
				
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				// 3.1 is charged per unit of the form's xqty, at the rate row chosen by the
				// document type.
				amount = qty * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				message = updateAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				index = message.indexOf("Cannot Insert Record");
					
				if (index >= 0)
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				}
			else if (result[i].equals("3.2"))
				{
				
				}
			else if (result[i].equals("4.1"))
				{
				row++;
				amount = 0;
				
				// GET THE DISTINCT ITEM GROUP AND QTY DELIVERED PER GROUP
				sql = "select xgitem,sum(xqtydel) from pmsloaddetailview where xexitno = '"+exitno+"' group by xgitem";
				resultrow = zabinfo.getSqlRows(sql);
				
				for (int j=0;j<resultrow.length;j++)	
					{
					chargecode = zabinfo.getLookupValue("xcodes.xlanding(xtype='Item Group' and xcode = '"+resultrow[j][0]+"')")+"";
					
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
					sql += " where xref='"+chargecode+"'";
					datarow = zabinfo.getSqlRow(sql);
					
					rate = zabTools.getDouble(datarow[6]);
					assessment = datarow[4];
					basis = datarow[5];
					// Each item group adds its delivered quantity times the rate of the group's
					// xlanding code. Only the last group's rate and ref are stored alongside the
					// summed amount.
					amount += zabTools.getDouble(resultrow[j][1]) * rate;
					ref = datarow[7];
					}
				
				totamt += amount;
				
				message = updateAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				index = message.indexOf("Cannot Insert Record");
					
				if (index >= 0)
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				}
			else if (result[i].equals("5.1"))
				{
				row++;
				int nooftruck = 0;
				amount = 0;
				
				// GET THE DISTINCT VEHICLE TYPES AND NUMBER OF TRUCKS PER TYPE
				sql = "select xvehicletype,count(distinct lower(xtruckno)) from pmsloaddetail where xexitno='"+exitno+"' group by xvehicletype";
				resultrow = zabinfo.getSqlRows(sql);
				
				for (int j=0;j<resultrow.length;j++)	
					{
					chargecode = resultrow[j][0];
					// nooftruck accumulates across vehicle types, so after the loop period holds
					// the total; for example, 2 and 3 trucks give "5 Nos".
					nooftruck += zabTools.getInt(resultrow[j][1]);
					period = nooftruck + " Nos";
				
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
					sql += " where xref='"+chargecode+"'";
					datarow = zabinfo.getSqlRow(sql);
					
					rate = zabTools.getDouble(datarow[6]);
					assessment = datarow[4];
					basis = datarow[5];
					amount += zabTools.getDouble(resultrow[j][1]) * rate;
					ref = datarow[7];
					}
				
				totamt += amount;
				
				message = updateAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
				index = message.indexOf("Cannot Insert Record");
					
				if (index >= 0)
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
				
				row++;
				amount = 0;
				chargecode = "5.1.3";
				
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xref='"+chargecode+"'";
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				// 5.1.3 charges the total truck count at its single rate.
				amount = nooftruck * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				message = updateAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
				index = message.indexOf("Cannot Insert Record");
					
				if (index >= 0)
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
				
				row++;
				amount = 0;
				chargecode = "5.1.6";
				
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xref='"+chargecode+"'";
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				// 5.1.6 is a flat charge with period "1".
				amount = rate;
				ref = datarow[7];
				
				totamt += amount;
				
				message = updateAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"1");
				index = message.indexOf("Cannot Insert Record");
					
				if (index >= 0)
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"1");
				}
			else if (result[i].equals("6.1"))
				{
				sql = "select xdateord,xwh from pmsloaddetailview where xigmno='"+igmno+"'";
				datarow = zabinfo.getSqlRow(sql);
				
				// The warehouse is read from one detail row of the source record, and only "Shed"
				// leads to the daily charge.
				if (datarow[1].equals("Shed"))
					{
					row++;
				
					sql = "select datediff(day,'"+zabTools.getDate(datarow[0].substring(0,10))+"',xdate) from pmsloadheader where xexitno='"+exitno+"'";
					datarow = zabinfo.getSqlValues(sql);
					
					// Days are counted inclusively, so loading on the order date counts as 1 day.
					day =  zabTools.getInt(datarow[0]) + 1;
					
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
					sql += " where xchargecode='"+result[i]+"'" ;
					resultrow = zabinfo.getSqlRows(sql);
										
					// EACH TARIFF ROW COVERS THE NEXT 10 DAYS
					for (int j=0;j<resultrow.length;j++)
						{		
						if (day < 0)
							break;
								
						basis = resultrow[j][5];
							
						if (day > 1)
							period = day + " Days";
						else
							period = day + " Day";
						
						rate = zabTools.getDouble(resultrow[j][6]);
						code = resultrow[j][1];
						assessment = resultrow[j][4];
						ref = resultrow[j][7];
						// Unlike 6.2 below, each tariff row here is charged for all remaining
						// days, not a 10-day slice. For 25 days the rows get 25, 15 and 5 days;
						// then day becomes -5 and a further row stops the loop.
						amount = day * qty * rate;
						
						totamt += amount;
						
						message = updateAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
						index = message.indexOf("Cannot Insert Record");
										
						if (index >= 0)
							insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
						
						day = day - 10;
						}
					}
				}
			else if (result[i].equals("6.2"))
				{
				int calday = 0;
				
				sql = "select xdateord,xwh from pmsloaddetailview where xigmno='"+igmno+"'";
				datarow = zabinfo.getSqlRow(sql);
				
				if (datarow[1].equals("Open"))
					{

					sql = "select datediff(day,'"+zabTools.getDate(datarow[0].substring(0,10))+"',xdate) from pmsloadheader where xexitno='"+exitno+"'";
					datarow = zabinfo.getSqlValues(sql);
					
					day =  zabTools.getInt(datarow[0]) + 1;
					
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
					sql += " where xchargecode='"+result[i]+"'" ;
					resultrow = zabinfo.getSqlRows(sql);
					
					// EACH TARIFF ROW COVERS AT MOST 10 DAYS
					for (int j=0;j<resultrow.length;j++)
						{		
						// Each tariff row covers at most 10 days. 25 days give slices of 10, 10
						// and 5, and a fourth row would see day -5 and stop.
						if (day >= 10)
							calday = 10;
						else
							calday = day;
						
						
						if (day < 0)
							break;
								
						basis = resultrow[j][5];
							
						if (calday > 1)
							period = calday + " Days";
						else
							period = calday + " Day";
						
						rate = zabTools.getDouble(resultrow[j][6]);
						code = resultrow[j][1];
						assessment = resultrow[j][4];
						ref = resultrow[j][7];
						amount = calday * qty * rate;
						row++;
						
						totamt += amount;
						
						message = updateAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
						index = message.indexOf("Cannot Insert Record");
										
						if (index >= 0)
							insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
						
						day = day - 10;
						}
					}
				}
			else if (result[i].equals("7.1"))
				{
				row++;	
				amount = 0;
				
				// The two 7.1 lines use the handling codes stored by Unload and by Load as their
				// xref.
				chargecode = zabinfo.getLookupValue("pmsunloadheader.xhandling(xdornum = '"+dornum+"')")+"";
				
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xref='"+chargecode+"'";
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				amount = qty * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				message = updateAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				index = message.indexOf("Cannot Insert Record");
					
				if (index >= 0)
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
					
				row++;	
				amount = 0;
				
				chargecode = zabinfo.getLookupValue("pmsloadheader.xhandling(xdornum = '"+dornum+"')")+"";
				
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xref='"+chargecode+"'";
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				amount = qty * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				message = updateAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				index = message.indexOf("Cannot Insert Record");
					
				if (index >= 0)
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				}
			else if (result[i].equals("7.2"))
				{
				row++;	
				amount = 0;
				int docrow = 0;
						
				item = zabinfo.getLookupValue("pmsloaddetail.xitem(xexitno = '"+exitno+"' and xrow=1)")+"";						
				chargecode = zabinfo.getLookupValue("caitemcharge.xchargecode(xitem = '"+item+"' and xchargecode like '%7.2%')")+"";
				docrow = zabTools.getInt(zabinfo.getLookupValue("cachargedetail.xrow(xref = '"+chargecode+"')")+"");
				
				// HOLIDAYS USE THE SECOND RATE ROW
				sql = "select xdate from cacalender where xdate='"+zabTools.getDate(date.substring(0,10))+"' and xtype='Holiday'";
				datarow = zabinfo.getSqlRow(sql);
				
				if (datarow == null)
					rate = zabTools.getDouble(zabinfo.getLookupValue("cachargeratedetail.xrate(xchargecode='7.2' and xrow = "+docrow+" and xdocrow=1)")+"");
				else
					rate = zabTools.getDouble(zabinfo.getLookupValue("cachargeratedetail.xrate(xchargecode='7.2' and xrow = "+docrow+" and xdocrow=2)")+"");	
				
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xref='"+chargecode+"'";
				datarow = zabinfo.getSqlRow(sql);
				
				assessment = datarow[4];
				basis = datarow[5];
				amount = qty * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				message = updateAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				index = message.indexOf("Cannot Insert Record");
					
				if (index >= 0)
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				}
			else if (result[i].equals("8.1"))
				{
				row++;	
				amount = 0;
				
				chargecode = zabinfo.getLookupValue("pmsloadheader.xremoval(xdornum = '"+dornum+"')")+"";
				
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xref='"+chargecode+"'";
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				amount = qty * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				message = updateAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				index = message.indexOf("Cannot Insert Record");
					
				if (index >= 0)
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				}
			else if (result[i].equals("8.2"))
				{
				row++;	
				amount = 0;
				
				// 8.2 finds its tariff row by matching the record's cargo type against xassessment
				// rather than xref.
				chargecode = zabinfo.getLookupValue("pmsigmheader.xcargotype(xigmno = '"+igmno+"')")+"";
				
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xchargecode='8.2' and xassessment='"+chargecode+"'";
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				amount = qty * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				message = updateAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				index = message.indexOf("Cannot Insert Record");
					
				if (index >= 0)
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				}
			}

		// qty is reused to hold VAT at 15% of the total, so a total of 1000 gives 150.
		qty =  totamt * 15/100;
		
		sql = "update pmsloadheader set xtotamt="+totamt+",xvat = "+qty+" where xexitno='"+exitno+"'";
		message = zabinfo.executeSql(sql);
		
		zabDisplay.takeAction(zabinfo, form, "Show");
		
		return "";
		}

	/**
	 * Prices the exit on the form. It saves the form's document count and berthing count, deletes
	 * the exit's previous assessment lines, then walks every charge code in cachargeheader for the
	 * year of the form date. Each code inserts one or more pmsassessment lines and adds their
	 * amounts to a running total. The total and 15% VAT are stored on the load header, and the
	 * form's xtotal shows their sum. Lines are only inserted, never updated, so the delete at the
	 * start is what keeps a rerun from doubling them.
	 */
	public String AssessmentCalculation()
		{
		String exitno = esc(zabDisplay.getField("xexitno", form.objects).value);
		String date =  zabDisplay.getField("xdate", form.objects).value;
		// The tariff year is taken from the first four characters of the form date, so the date
		// must start with the year.
		int year = zabTools.getInt(date.substring(0, 4));
		
		// Stored before pricing, so the header holds the same counts that the 2.1 and 5.1.6 lines
		// use below.
		sql = "update pmsloadheader set xdocqty="+zabTools.getDouble(zabDisplay.getField("xdocqty", form.objects).value);
		sql += ",xberthing="+zabTools.getDouble(zabDisplay.getField("xberthing", form.objects).value)+"";
		sql += " where xexitno='"+exitno+"'";
		
		message = zabinfo.executeSql(sql);
		
		sql = "delete from pmsassessment where xexitno='"+exitno+"'";
		message = zabinfo.executeSql(sql);
		
		sql = "select xigmno,xdornum from pmsloadheader where xexitno = '"+exitno+"'";
		// The exit header must exist here; it supplies the source record number and the unloading
		// number used by the later lookups.
		result = zabinfo.getSqlRow(sql);
		
		String igmno = result[0];
		String dornum = result[1];
		
		String chargecode = "";
		String period = "";
		String code = "";
		String ref = "";
		String assessment = "";
		String basis = "";
		String item = "";
		String gitem = "";
		String holiday = "";
		String warehouse = "";
		
		// Vessel type filters the 2.1 tariff rows by xgroup, and document type picks the 3.1 rate
		// row.
		sql = "select xvesseltype,xdoctype from pmsigmheader where xigmno='"+igmno+"'";
		result = zabinfo.getSqlRow(sql);
		
		String vesseltype = result[0];
		String doctype = result[1];
		
		double totigmqty = 0;
		double rate = 0;
		double amount = 0;
		double totamt = 0;
		double qty = zabTools.getDouble(zabDisplay.getField("xqty", form.objects).value);
		double qtydel = 0;
		
		// VESSEL CAPACITY, MATCHED AGAINST THE TARIFF RANGES OF 1.1 AND 2.1
		double capacity = zabTools.getDouble(zabinfo.getLookupValue("pmsigmheader.xcapacity(xigmno = '"+igmno+"')")+"");
		
		int row = 0;
		int index = 0;
		int day = 0;
		int calday = 0;
		
		//GET TOTAL IGM QUANTITY BASED ON DISTINCT IGM FROM EXIT DETAIL
		sql = "select distinct xigmno from pmsloaddetail where xexitno='"+exitno+"'";
		// A null answer means there is no loading detail, and the run ends with a message.
		result = zabinfo.getSqlValues(sql);
		
		// Both refusals come after the counts were saved and the old lines deleted, so a refused
		// run leaves the exit with no assessment lines.
		if (result == null)
			return "<font color=red size=6>Cannot Proceed - Detail Not Exists</font>";
		
		for (int i=0;i<result.length;i++)	
			{
			sql = "select xchargecode from pmsigmchargedetail where xigmno='"+result[i]+"' and xstatus='Complete'";
			datarow = zabinfo.getSqlRow(sql);
			
			// Same rule as in the variant above: only source records without a "Complete" charge
			// row add their quantity.
			if (datarow == null)
				totigmqty += zabTools.getDouble(zabinfo.getLookupValue("pmsigmheader.xqty(xigmno = '"+result[i]+"')")+"");
			}
			
		sql = "select xchargecode from cachargeheader where xyear="+year+"";
		result = zabinfo.getSqlValues(sql);
		
		if (result == null)
			return "<font color=red size=6>Cannot Proceed - Tariff Not Set For The Year :"+year+"</font>";
		
		// Charge codes with no branch below, and the empty 3.2 branch, add no line.
		for (int i=0;i<result.length;i++)
			{
			if (result[i].equals("1.1") || result[i].equals("2.1"))
				{
					// Nothing is charged for 1.1 or 2.1 when totigmqty is 0, as happens once every
					// source record on the exit has a "Complete" charge row created by Payment.
					if (totigmqty > 0)
					{
					if (result[i].equals("1.1"))
						{
						row++;
						// 1.1 charges one unit at the rate of its capacity band. 2.1 uses the
						// berthing count from the form instead, so 2 berths at rate 300 give 600
						// with period "2 Berth".
						qtydel = 1;
						period = "";
						
						sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
						sql += " where xchargecode='"+result[i]+"' and xyear="+year+"" ;
						resultrow = zabinfo.getSqlRows(sql);
						}
					
					if (result[i].equals("2.1"))
						{
						row++;
						qtydel = zabTools.getDouble(zabDisplay.getField("xberthing", form.objects).value);
						period = zabTools.getInt(zabDisplay.getField("xberthing", form.objects).value) + " Berth";
						
						sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
						sql += " where xchargecode='"+result[i]+"'" ;
						sql += " and xgroup like '%"+vesseltype+"%' and xyear="+year+"";
						resultrow = zabinfo.getSqlRows(sql);
						}
						
					// Reset before the band search, so that when no band matches a zero line with
					// empty fields is inserted, rather than one carrying values from an earlier
					// charge code.
					amount = 0;
					rate = 0;
					assessment = "";
					basis = "";
					ref = "";
					for (int j=0;j<resultrow.length;j++)
						{
						// The lower bound is exclusive and the upper inclusive: with lower 500 and
						// upper 1000, capacity 1000 matches and 500 does not. If several bands
						// match, the last one read wins.
						if (capacity > zabTools.getDouble(resultrow[j][2]) && capacity <= zabTools.getDouble(resultrow[j][3]))
							{
							basis = resultrow[j][5];
							rate = zabTools.getDouble(resultrow[j][6]);
							
							code = resultrow[j][1];
							assessment = resultrow[j][4];
							amount = qtydel * rate;
							ref = resultrow[j][7];
							}
						}
					
					totamt += amount;
					
					// The line records totigmqty as its quantity, even though the amount is priced
					// from capacity.
					insertIntoAssessment(exitno,row,result[i],assessment,basis,totigmqty,rate,amount,ref,period);
					}
					
				}
			else if (result[i].equals("1.2"))
				{
				// row advances even when no manual quantity exists, so line numbers can have gaps.
				row++;
				amount = 0;
				
				// MANUALLY ENTERED QUANTITY
				sql = "select xqty from pmsloadmanualcharge where xchargecode='1.2.a'";
				datarow = zabinfo.getSqlRow(sql);
				
				if (datarow != null)
					{
					chargecode = "1.2.a";
					// period carries the manual quantity as whole-number text and also serves as
					// the multiplier: 3 at rate 150 gives 450.
					period = zabTools.getInt(datarow[0]) + "";
						
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
					sql += " where xref='"+chargecode+"'" ;
					sql += " and xyear="+year+"";
					datarow = zabinfo.getSqlRow(sql);
					
					rate = zabTools.getDouble(datarow[6]);
					assessment = datarow[4];
					basis = datarow[5];
					amount = zabTools.getDouble(period) * rate;
					ref = datarow[7];
					
					totamt += amount;
					
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
					}
				}
			else if (result[i].equals("1.3"))
				{
				row++;
				amount = 0;
				
				// MANUALLY ENTERED QUANTITY
				sql = "select xqty from pmsloadmanualcharge where xchargecode='1.3.a'";
				datarow = zabinfo.getSqlRow(sql);
				
				if (datarow != null)
					{
					chargecode = "1.3.a";
					period = zabTools.getInt(datarow[0]) + "";
						
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
					sql += " where xref='"+chargecode+"'" ;
					sql += " and xyear="+year+"";
					datarow = zabinfo.getSqlRow(sql);
					
					rate = zabTools.getDouble(datarow[6]);
					assessment = datarow[4];
					basis = datarow[5];
					amount = zabTools.getDouble(period) * rate;
					ref = datarow[7];
					
					totamt += amount;
					
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
					}
				}
			else if (result[i].equals("3.1"))
				{
				row++;
				
				// THE RATE ROW DEPENDS ON THE DOCUMENT TYPE
				if (doctype.equals("IGM"))
					{
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail" ; 
					sql += " where xchargecode='"+result[i]+"' and xrow=1 and xyear="+year+""; 
					}
				else if (doctype.equals("EGM"))
					{
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail" ; 
					sql += " where xchargecode='"+result[i]+"' and xrow=2 and xyear="+year+""; 
					}
				else
					{
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail" ; 
					sql += " where xchargecode='"+result[i]+"' and xrow=3 and xyear="+year+""; 
					}
				
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				// Priced per unit of the form's xqty.
				amount = qty * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				}
			else if (result[i].equals("3.2"))
				{
				
				}
			else if (result[i].equals("4.1"))
				{
				row++;
				amount = 0;
				
				// GET THE DISTINCT ITEM GROUP AND UNIT AND QTY DELIVERED PER GROUP
				sql = "select xgitem,xunit,sum(xqtydel) from pmsloaddetailview where xexitno = '"+exitno+"'";
				sql += " group by xgitem,xunit";
				resultrow = zabinfo.getSqlRows(sql);
				
				for (int j=0;j<resultrow.length;j++)	
					{
					chargecode = zabinfo.getLookupValue("xcodes.xlanding(xtype='Item Group' and xcode = '"+resultrow[j][0]+"')")+"";
					
					// Loose fish overrides the group's xlanding code with 4.1.e.
					if (resultrow[j][0].equals("Fish") && resultrow[j][1].equals("Loose"))
						chargecode = "4.1.e";
					
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
					sql += " where xref='"+chargecode+"' and xyear="+year+"";
					datarow = zabinfo.getSqlRow(sql);
					
					rate = zabTools.getDouble(datarow[6]);
					assessment = datarow[4];
					basis = datarow[5];
					// amount sums delivered quantity times rate over all groups, so 10 at 5 and 20
					// at 3 give 110. The line, however, stores only the last group's rate, basis
					// and ref.
					amount += zabTools.getDouble(resultrow[j][2]) * rate;
					ref = datarow[7];
					}
				
				totamt += amount;
				
				insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				}
			else if (result[i].equals("5.1"))
				{
				row++;
				int nooftruck = 0;
				amount = 0;
				
				// GET THE DISTINCT VEHICLE TYPES AND NUMBER OF TRUCKS PER TYPE
				sql = "select xvehicletype,count(distinct lower(xtruckno)) from pmsloaddetail where xexitno='"+exitno+"'";
				sql += " group by xvehicletype";
				resultrow = zabinfo.getSqlRows(sql);
				
				for (int j=0;j<resultrow.length;j++)	
					{
					chargecode = resultrow[j][0];
					// Distinct truck numbers are counted case-insensitively. nooftruck accumulates
					// across vehicle types, so period ends as the total; for example, 2 and 3
					// trucks give "5 Nos".
					nooftruck += zabTools.getInt(resultrow[j][1]);
					period = nooftruck + " Nos";
				
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
					sql += " where xref='"+chargecode+"' and xyear="+year+"";
					datarow = zabinfo.getSqlRow(sql);
					
					rate = zabTools.getDouble(datarow[6]);
					assessment = datarow[4];
					basis = datarow[5];
					// Each vehicle type is priced by its own truck count, at the rate whose xref
					// is the vehicle type.
					amount += zabTools.getDouble(resultrow[j][1]) * rate;
					ref = datarow[7];
					}
				
				totamt += amount;
				
				insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
					
				row++;
				amount = 0;
				chargecode = "5.1.3";
					
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xref='"+chargecode+"' and xyear="+year+"";
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				// 5.1.3 charges the total truck count at one rate and keeps the "N Nos" period
				// from the loop.
				amount = nooftruck * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
				
				row++;
				amount = 0;
				
				// 5.1.4 and 5.1.5 are added only when a manual quantity exists for them.
				sql = "select xqty from pmsloadmanualcharge where xchargecode='5.1.4'";
				datarow = zabinfo.getSqlRow(sql);
				
				if (datarow != null)
					{
					chargecode = "5.1.4";
					period = zabTools.getInt(datarow[0]) + "";
						
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
					sql += " where xref='"+chargecode+"' and xyear="+year+"";
					datarow = zabinfo.getSqlRow(sql);
					
					rate = zabTools.getDouble(datarow[6]);
					assessment = datarow[4];
					basis = datarow[5];
					amount = zabTools.getDouble(period) * rate;
					ref = datarow[7];
					
					totamt += amount;
					
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
					}
				
				row++;
				amount = 0;
				chargecode = "5.1.6";
				
				// 5.1.6 is priced by the document count saved on the header at the start.
				qtydel = zabTools.getDouble(zabDisplay.getField("xdocqty", form.objects).value);
				
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xref='"+chargecode+"' and xyear="+year+"";
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				amount = qtydel * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"1");
				
				row++;
				amount = 0;
				
				sql = "select xqty from pmsloadmanualcharge where xchargecode='5.1.5'";
				datarow = zabinfo.getSqlRow(sql);
				
				if (datarow != null)
					{
					chargecode = "5.1.5";
					period = zabTools.getInt(datarow[0]) + "";
						
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
					sql += " where xref='"+chargecode+"' and xyear="+year+"";
					datarow = zabinfo.getSqlRow(sql);
					
					rate = zabTools.getDouble(datarow[6]);
					assessment = datarow[4];
					basis = datarow[5];
					amount = zabTools.getDouble(period) * rate;
					ref = datarow[7];
					
					totamt += amount;
					
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,period);
					}
				}
			else if (result[i].equals("6.1"))
				{
				calday = 0;
						
				// Makes one group per source record, order date and item group among the exit's
				// Shed deliveries; each group is priced on its own.
				sql = "select xigmno,xdateord,xgitem,sum(xqtydel) from pmsloaddetailview where xexitno='"+exitno+"'";
				sql += " and xwh='Shed'";
				sql += " group by xigmno,xdateord,xgitem";
				detailrow = zabinfo.getSqlRows(sql);
				
				if (detailrow != null)
					{
					for (int k=0;k<detailrow.length;k++)
						{
						qtydel = zabTools.getDouble(detailrow[k][3]);
						gitem = detailrow[k][2];
						
						// The warehouse tariff code comes from xcodes.xwarehouse for the item
						// group and is matched as a substring of xref.
						chargecode = zabinfo.getLookupValue("xcodes.xwarehouse(xtype='Item Group' and xcode = '"+detailrow[k][2]+"')")+"";
						
						// Date subtraction gives the days from order to exit, and adding 1 counts
						// both ends, so same-day loading counts as 1 day.
						sql = "select xdate-date'"+zabTools.getDate(detailrow[k][1].substring(0,10))+"' from pmsloadheader where xexitno='"+exitno+"'";
						datarow = zabinfo.getSqlValues(sql);
						
						day =  zabTools.getInt(datarow[0]) + 1;
						
						sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail where xref like '%"+chargecode+"%'";
						sql += " and xyear="+year+"" ;
						resultrow = zabinfo.getSqlRows(sql);
											
						// EACH TARIFF ROW COVERS AT MOST 10 DAYS
						for (int j=0;j<resultrow.length;j++)
							{
							// row advances before the break check, so the pass that stops the loop
							// also uses up a row number.
							row++;
																
							if (day >= 10)
								calday = 10;
							else
								calday = day;
							
							// Stops once all days are covered: 23 days give slices of 10, 10 and
							// 3, and a fourth row sees -7.
							if (day <= 0)
								break;
									
							basis = resultrow[j][5];
												
							if (calday > 1)
								period = calday + " Days";
							else
								period = calday + " Day";
							
							rate = zabTools.getDouble(resultrow[j][6]);
							code = resultrow[j][1];
							assessment = resultrow[j][4];
							ref = resultrow[j][7];
							// Each slice is days × the group's delivered quantity × that row's
							// rate, and the line records the group's delivered quantity.
							amount = calday * qtydel * rate;
							
							totamt += amount;
							
							insertIntoAssessment(exitno,row,result[i],assessment,basis,qtydel,rate,amount,ref,period);
													
							day = day - 10;
							}
						}
					
					}
				
				}
			else if (result[i].equals("6.2"))
				{
				calday = 0;
						
				sql = "select xigmno,xdateord,xgitem,sum(xqtydel) from pmsloaddetailview where xexitno='"+exitno+"'";
				sql += " and xwh='Open'";
				sql += " group by xigmno,xdateord,xgitem";
				detailrow = zabinfo.getSqlRows(sql);
				
				if (detailrow != null)
					{
					for (int k=0;k<detailrow.length;k++)
						{
						qtydel = zabTools.getDouble(detailrow[k][3]);
						gitem = detailrow[k][2];
						
						// Open-yard deliveries use the item group's xopenyard code; the slicing
						// otherwise matches the Shed charge.
						chargecode = zabinfo.getLookupValue("xcodes.xopenyard(xtype='Item Group' and xcode = '"+detailrow[k][2]+"')")+"";
						
						sql = "select xdate-date'"+zabTools.getDate(detailrow[k][1].substring(0,10))+"' from pmsloadheader where xexitno='"+exitno+"'";
						datarow = zabinfo.getSqlValues(sql);
						
						day =  zabTools.getInt(datarow[0]) + 1;
						
						sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail where xref like '%"+chargecode+"%'";
						sql += " and xyear="+year+"" ;
						resultrow = zabinfo.getSqlRows(sql);
											
						// EACH TARIFF ROW COVERS AT MOST 10 DAYS
						for (int j=0;j<resultrow.length;j++)
							{
							row++;
																
							if (day >= 10)
								calday = 10;
							else
								calday = day;
							
							if (day <= 0)
								break;
									
							basis = resultrow[j][5];
												
							if (calday > 1)
								period = calday + " Days";
							else
								period = calday + " Day";
							
							rate = zabTools.getDouble(resultrow[j][6]);
							code = resultrow[j][1];
							assessment = resultrow[j][4];
							ref = resultrow[j][7];
							amount = calday * qtydel * rate;
							
							totamt += amount;
							
							insertIntoAssessment(exitno,row,result[i],assessment,basis,qtydel,rate,amount,ref,period);
													
							day = day - 10;
							}
						}
					
					}
				
				}
			else if (result[i].equals("7.1"))
				{
				row++;	
				amount = 0;
				
				// The first line prices the handling code stored by Unload and the second the one
				// stored by Load, both per unit of the form's xqty.
				chargecode = zabinfo.getLookupValue("pmsunloadheader.xhandling(xdornum = '"+dornum+"')")+"";
				
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xref='"+chargecode+"' and xyear="+year+"";
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				amount = qty * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
					
				row++;	
				amount = 0;
				
				chargecode = zabinfo.getLookupValue("pmsloadheader.xhandling(xdornum = '"+dornum+"')")+"";
				
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xref='"+chargecode+"' and xyear="+year+"";
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				amount = qty * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				}
			else if (result[i].equals("7.2"))
				{
				// ONE LINE PER COMPLETION DATE
				sql = "select xdatecom,sum(xqtydel) from pmsloaddetailview where xexitno='"+exitno+"'";
				sql += " group by xdatecom";
				detailrow = zabinfo.getSqlRows(sql);
						
				for (int k=0;k<detailrow.length;k++)
					{
					// date is reused for each completion date; the tariff year was already fixed
					// from the form date before this loop.
					date = detailrow[k][0].substring(0, 10);
					qtydel = zabTools.getDouble(detailrow[k][1]);
					
					row++;	
					amount = 0;
					int docrow = 0;
							
					// The item is always taken from detail row 1 of the exit, so every completion
					// date uses the same shore handling code.
					item = zabinfo.getLookupValue("pmsloaddetail.xitem(xexitno = '"+exitno+"' and xrow=1)")+"";						
					chargecode = zabinfo.getLookupValue("caitem.xshorehandling(xitem = '"+item+"')")+"";
					// docrow is the xrow of the item's tariff row and selects which 7.2 rate
					// details apply.
					docrow = zabTools.getInt(zabinfo.getLookupValue("cachargedetail.xrow(xref = '"+chargecode+"' and xyear="+year+")")+"");
					
					// HOLIDAYS USE THE SECOND RATE ROW
					sql = "select xdate from cacalender where xdate='"+zabTools.getDate(date)+"' and xtype='Holiday'";
					datarow = zabinfo.getSqlRow(sql);
							
					if (datarow == null)
						rate = zabTools.getDouble(zabinfo.getLookupValue("cachargeratedetail.xrate(xchargecode='7.2' and xrow = "+docrow+" and xdocrow=1 and xyear="+year+")")+"");
					else
						rate = zabTools.getDouble(zabinfo.getLookupValue("cachargeratedetail.xrate(xchargecode='7.2' and xrow = "+docrow+" and xdocrow=2 and xyear="+year+")")+"");	
									
					sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
					sql += " where xref='"+chargecode+"' and xyear="+year+"";
					datarow = zabinfo.getSqlRow(sql);
							
					assessment = datarow[4];
					basis = datarow[5];
					// Priced per completion date: that day's delivered quantity times that day's
					// rate.
					amount = qtydel * rate;
					ref = datarow[7];
							
					totamt += amount;
							
					insertIntoAssessment(exitno,row,result[i],assessment,basis,qtydel,rate,amount,ref,"");
					
					
					}
				}
			else if (result[i].equals("8.1"))
				{
				row++;	
				amount = 0;
				
				// Uses the removal code stored by Load.
				chargecode = zabinfo.getLookupValue("pmsloadheader.xremoval(xdornum = '"+dornum+"')")+"";
				
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xref='"+chargecode+"' and xyear="+year+"";
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				amount = qty * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				}
			else if (result[i].equals("8.2"))
				{
				row++;	
				amount = 0;
				
				// The record's cargo type is matched against xassessment rather than xref.
				chargecode = zabinfo.getLookupValue("pmsigmheader.xcargotype(xigmno = '"+igmno+"')")+"";
				
				sql = "select xrow,xcode,xlower,xupper,xassessment,xbasisofcharge,xrate,xref from cachargedetail";
				sql += " where xchargecode='8.2' and xassessment='"+chargecode+"'" ;
				sql += " and xyear="+year+"";
				datarow = zabinfo.getSqlRow(sql);
				
				rate = zabTools.getDouble(datarow[6]);
				assessment = datarow[4];
				basis = datarow[5];
				amount = qty * rate;
				ref = datarow[7];
				
				totamt += amount;
				
				insertIntoAssessment(exitno,row,result[i],assessment,basis,qty,rate,amount,ref,"");
				}
			}
			
		// qty is reused to hold VAT at 15% of the total.
		qty =  totamt * 15/100;	
		
		// The total is stored without VAT, with VAT in its own column; Payment later reads both
		// from the form and adds them.
		sql = "update pmsloadheader set xtotamt="+totamt+",xvat = "+qty+" where xexitno='"+exitno+"'";
		message = zabinfo.executeSql(sql);
		
		totamt = totamt +qty;
		
		// The form shows the total plus VAT rounded to 2 places, so a total of 1000 shows as 1150.
		zabinfo.setFieldValue("xtotal",zabTools.round(totamt+"",2),form.objects);
		zabDisplay.takeAction(zabinfo, form, "Show");
		
		return "";
		}
		
	/**
	 * Adds one pmsassessment line through zabDisplay.process. Text values are quoted with DQUOTE,
	 * while row, qty, rate and amount are written as bare numbers. The process result is kept only
	 * in the message field.
	 */
	public void insertIntoAssessment(String exitno, int row, String chargecode, String assessment,
					String basis, double qty, double rate, double amount, String ref, String period)
		{
		parts = new String[14];
		
		parts[0] = "buffer pmsassessment";				
		parts[1] = "set pmsassessment.xexitno=" + DQUOTE + exitno + DQUOTE;
		parts[2] = "set pmsassessment.xrow="+row+"";
		parts[3] = "set pmsassessment.xchargecode=" + DQUOTE + chargecode + DQUOTE;
		parts[4] = "set pmsassessment.xassessment=" + DQUOTE + assessment + DQUOTE ;	
		parts[5] = "set pmsassessment.xbasisofcharge=" +DQUOTE+ basis + DQUOTE;	
		parts[6] = "set pmsassessment.xqty="+qty+"";
		parts[7] = "set pmsassessment.xrate="+rate+"";				
		parts[8] = "set pmsassessment.xamount="+amount+"";
		parts[9] = "set pmsassessment.xref=" + DQUOTE + ref+ DQUOTE;
		parts[10]= "set pmsassessment.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;			
		parts[11] = "set pmsassessment.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
		parts[12] = "set pmsassessment.xperiod=" + DQUOTE + period + DQUOTE;
		parts[13] = "insert pmsassessment";	
						
		message = zabDisplay.process(parts, field, zabinfo, form);
		}
		
	/**
	 * Rewrites the exit's existing line that has the same xref, matching on exit number and xref
	 * rather than row. In this class only AssessmentCalculation1 calls it, and it returns the
	 * executeSql message for that caller to inspect.
	 */
	public String updateAssessment(String exitno, int row, String chargecode, String assessment,
					String basis, double qty, double rate, double amount, String ref, String period)
		{	
		sql = "update pmsassessment set xqty="+qty+",xchargecode='"+chargecode+"'";
		sql += ",xassessment='"+assessment+"'";
		sql += ",xbasisofcharge='"+basis+"',xamount="+amount+",xrate="+rate+"";
		sql += ",xref='"+ref+"',xperiod='"+period+"'";
		sql += " where xexitno='"+exitno+"' and xref='"+ref+"'";
		message = zabinfo.executeSql(sql);
		
		return message;
		}
		
	/**
	 * Doubles each single quote so a value can sit inside a SQL string literal; for example, it's
	 * becomes it''s. A null value is returned as null.
	 */
	private static String esc(String s)
		{
		return s == null ? null : s.replace("'", "''");
		}
		
	/**
	 * Records payment of the exit on the form. It inserts a new pmsloadheader record with an
	 * "MR--" number, sign -1, status "Open" and the total including VAT, points it back at the
	 * exit through xref, and marks the exit "Paid". It then marks charges 1.1 and 2.1 "Complete"
	 * when the source record has no charge rows yet, marks the unloading bill "Paid", and sets the
	 * source header to "Paid" or "Partially Assessed" according to the outstanding quantity.
	 */
	public String Payment(String arg)
		{
		// arg names two values resolved through zabinfo.get: the source record number first, then
		// the unloading number.
		parts = zabTools.parse(arg,","); 
		String igmno = zabinfo.get(parts[0]);
		String dornum = zabinfo.get(parts[1]);
		String exitno = zabDisplay.getField("xexitno", form.objects).value;
		
		Date ym = new Date(System.currentTimeMillis());
		
		String cus = zabDisplay.getField("xcus", form.objects).value;
		double totamt = zabTools.getDouble(zabDisplay.getField("xtotamt", form.objects).value);
		double vat = zabTools.getDouble(zabDisplay.getField("xvat", form.objects).value);
		double qty = 0;
		
		// Drawn with the same "Exit No" name as Load, but with the "MR--" prefix.
		String trnnum =  zabinfo.getTrn(id, "Exit No", "MR--", 10);
		parts = new String[14];
			
		parts[0] = "buffer pmsloadheader";				
		parts[1] = "set pmsloadheader.xexitno="+ DQUOTE + trnnum + DQUOTE;				
		// The Date is written as its yyyy-mm-dd text, without the zabTools.getDate step that Load
		// and Unload use.
		parts[2] = "set pmsloadheader.xdate=" + DQUOTE + new Date(System.currentTimeMillis()) + DQUOTE;			
		parts[3] = "set pmsloadheader.xigmno=" + DQUOTE + igmno + DQUOTE;
		parts[4] = "set pmsloadheader.xref=" + DQUOTE + exitno + DQUOTE;				
		parts[5] = "set pmsloadheader.xdornum="+ DQUOTE + dornum + DQUOTE;				
		parts[6] = "set pmsloadheader.xcus=" + DQUOTE + cus + DQUOTE;					
		parts[7] = "set pmsloadheader.xstatus="+ DQUOTE + "Open" + DQUOTE;
		// The amount is the total plus VAT as currently shown on the form, so 1000 and 150 give
		// 1150.
		parts[8] = "set pmsloadheader.xtotamt=" + (totamt+vat);					
		parts[10] = "set pmsloadheader.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;			
		parts[11] = "set pmsloadheader.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
		parts[12] = "set pmsloadheader.xsign=-1";
		parts[13] = "insert pmsloadheader";				
						
		message = zabDisplay.process(parts, field, zabinfo, form);						
		
		// xsign>0 limits the update to exit records.
		sql = "update pmsloadheader set xstatus='Paid' where xexitno='"+esc(exitno)+"' and xsign>0";
		message = zabinfo.executeSql(sql);		
		
		sql = "select xchargecode from pmsigmchargedetail where xigmno='"+esc(igmno)+"'";
		datarow = zabinfo.getSqlRow(sql);
				
		// Only the first payment for a source record creates these rows. Once they exist,
		// AssessmentCalculation stops adding this record's quantity to totigmqty and so skips 1.1
		// and 2.1.
		if (datarow == null)
			{
			parts = new String[8];		
 	 	
			parts[0] = "buffer pmsigmchargedetail";	 		
			parts[1] = "set pmsigmchargedetail.xigmno=" + DQUOTE + igmno + DQUOTE;			
			parts[2] = "set pmsigmchargedetail.xexitno="  + DQUOTE + exitno + DQUOTE;				
			parts[3] = "set pmsigmchargedetail.xchargecode=\"1.1\"";	
			parts[4] = "set pmsigmchargedetail.xstatus=\"Complete\"";					
			parts[5] = "set pmsigmchargedetail.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
			parts[6] = "set pmsigmchargedetail.ztime=\"" + new Timestamp(System.currentTimeMillis()) + "\"";
			parts[7] = "insert pmsigmchargedetail";									
			
			message = zabDisplay.process(parts, field, zabinfo, form);		
							
			parts = new String[8];		
 	 	
			parts[0] = "buffer pmsigmchargedetail";	 		
			parts[1] = "set pmsigmchargedetail.xigmno=" + DQUOTE + igmno + DQUOTE;			
			parts[2] = "set pmsigmchargedetail.xexitno="  + DQUOTE + exitno + DQUOTE;				
			parts[3] = "set pmsigmchargedetail.xchargecode=\"2.1\"";	
			parts[4] = "set pmsigmchargedetail.xstatus=\"Complete\"";					
			parts[5] = "set pmsigmchargedetail.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
			parts[6] = "set pmsigmchargedetail.ztime=\"" + new Timestamp(System.currentTimeMillis()) + "\"";
			parts[7] = "insert pmsigmchargedetail";									
			
			message = zabDisplay.process(parts, field, zabinfo, form);		
			}
				
		sql = "update pmsunloadheader set xstatusbill='Paid' where xdornum='"+esc(dornum)+"'";
		message = zabinfo.executeSql(sql);
				
		// Same outstanding-quantity test as the unloading step: a positive remainder gives
		// "Partially Assessed", and zero or less gives "Paid".
		sql = "select sum(xqtyord-xqtydel) from pmsigmdetail where xigmno='"+esc(igmno)+"'";	
		datarow = zabinfo.getSqlValues(sql);	
		qty = zabTools.getDouble(datarow[0]);
			
		if (qty <= 0)
			sql = "update pmsigmheader set xstatus='Paid' where xigmno='"+esc(igmno)+"'";
		
		if (qty > 0)
			sql = "update pmsigmheader set xstatus='Partially Assessed' where xigmno='"+esc(igmno)+"'";
		
		message = zabinfo.executeSql(sql);
		
		return "<font color=white size=6>"+trnnum+" Created</font>";		
		}	
	}
