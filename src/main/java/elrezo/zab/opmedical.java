/*
 * Runs the business logic behind a set of order screens. getResult takes a command string and
 * routes it through cascades of single-character switches to a handler. Handlers validate form
 * input, recompute totals with discount and vat, post inventory or receivable records, create DO
 * or return documents, record payments or queue lab entries. They read form.objects, query and
 * update tables through zabinfo, and build "buffer"/"set"/"insert" scripts that zabDisplay.process
 * runs. setData, setForm and setField must come first, since nearly every path dereferences
 * zabinfo, form or field. The fields sa, sql, s, result and datarow are scratch storage shared by
 * all methods, so nested calls overwrite them.
 */
package elrezo.zab;

import java.util.Vector;

/**
 * All working state lives in instance fields that each handler reads and overwrites, so the
 * outcome of a call can depend on what an earlier call left in s or sa.
 */
public class opmedical implements zabInterface
{
public zabInfo zabinfo=null;
public zabFields field=null;
public zabForm form=null;
/**
 * Session attribute "id", captured in setData; getTrn receives it when numbering new documents,
 * and ValidateAfterDetailOp parses it as an int for its zid filter.
 */
public String id=null;
/**
 * sa is rebuilt by many methods, both as parsed parameters and as insert scripts; a method must
 * copy what it needs out of sa before calling any helper that reassigns it, as
 * TransfertoARSingleOutpatient does before insertARHeader.
 */
String[] sa=null;
/**
 * Most methods shadow this with a local; TransfertoARSingleOutpatient uses the field itself for
 * the header date.
 */
String[] result=null;
String[] datarow=null;
String sql="";
/**
 * Holds the last script or statement outcome; ValidateBeforeDetailOP and ValidateBeforeDetailCRN
 * treat an "**error" prefix here as a pending failure and return it instead of checking again.
 */
String s="";
/**
 * The double-quote character (code 34), placed around values so each "set" line reads
 * field="value" for the script processor.
 */
final static char DQUOTE=34;

/**
 * Reads the session's "id" attribute immediately, so this must run after the session is populated
 * and before any call that draws a document number.
 */
public void setData(zabInfo zab) {zabinfo=zab;id=(String)zabinfo.ses.getAttribute("id");}
public void setForm(zabForm form) {this.form = form;}
public void setField(zabFields field) {this.field = field;}

public String getResult(String Parameter)
{
	// The same parameter is parsed twice: once for the selector values c0, c1 and c2, and once
	// with brace delimiters for the argument and command text handed to the handlers.
	Argument arg=new Argument(Parameter);

	Argument cmd=new Argument(Parameter,'{','}');

	switch (arg.c0)
	{
	case 'i':  return insertIntoCus(cmd.arg);
	case 'v': return Validate(cmd.arg,cmd.command);
	// Under 'c' the choice uses arg.c2, and any value other than 'e' or 'n' falls to CreateDO.
	case 'c':	switch (arg.c2)
	{
	case 'e':return checkStockInhand(cmd.arg);
	case 'n':return Confirm(cmd.arg);
	default:return CreateDO();
	}

	case 'd': return Dispense(cmd.arg);
	case 'u':return Update(cmd.command);
	case 'p':return Payment(cmd.command);
	// Under 't' the choice uses arg.c1; an unmatched value reaches the break and the method
	// returns "".
	case 't':switch (arg.c1)
	{
	case 'r':return Transfer(cmd.arg,cmd.command);
	case 'o':return totAmt(cmd.arg);
	}
	break;
	case 'f':return fullReturn();
	}
	return "";
}

/**
 * Returns the Vector stored in zabinfo.fields under the current form's key, or null when none is
 * stored; the cast throws if a different type is stored there.
 */
public Vector getVector()
{
	Vector v=null;
	if (zabinfo.fields.get(zabinfo.currentForm)!=null) v=(Vector)zabinfo.fields.get(zabinfo.currentForm);
	return v;
}

/**
 * Routing by fixed character positions means the command must be at least seven characters long; a
 * shorter string throws StringIndexOutOfBoundsException rather than returning "".
 */
public String Update(String cmd)
{
	switch (cmd.charAt(6))
	{
	case 'd':return UpdateDiscount();
	}
	return "";
}

public String Payment(String cmd)
{
	switch (cmd.charAt(7))
	{
	case 'a':return PaymentAfter();
	case 'b':return PaymentBefore();
	}
	return "";
}

/**
 * Index 10 is tested first, and index 12 is read only when index 10 is not 'l', so a lab command
 * needs just eleven characters while the receivable routes need at least thirteen.
 */
public String Transfer(String param,String cmd)
{
	switch (cmd.charAt(10))
	{
	case 'l':return TransfertoLab(param);
	}
	switch(cmd.charAt(12))
	{
	case 'b':return TransfertoARBatch(param,cmd);
	case 's':return TransfertoARSingle(param,cmd);
	}
	return "";
}

public String TransfertoARBatch(String param,String cmd)
{
	switch (cmd.charAt(17))
	{
	case 'o':return TransfertoARBatchOutpatient(param);
	}
	return "";
}

/**
 * Index 18 selects outpatient, inpatient or package posting; each target expects its own
 * comma-separated layout in param.
 */
public String TransfertoARSingle(String param,String cmd)
{
	switch(cmd.charAt(18))
	{
	case 'o':return TransfertoARSingleOutpatient(param);
	case 'i':return TransfertoARSingleInpatient(param);
	case 'p':return TransfertoARSinglePackage(param);
	}
	return "";
}

/**
 * The validation chain reads index 8, then 13 or 14, then 19 or 20, so one command string must
 * carry every selector character at the offsets the chain expects.
 */
public String Validate(String param,String cmd)
{
	switch (cmd.charAt(8))
	{
	case 'a': return ValidateAfter(param,cmd);
	case 'b': return ValidateBefore(param,cmd);
		}
	return "";
	}

public String ValidateBefore(String param,String cmd)
{
	switch (cmd.charAt(14))
	{
	case 'd':return ValidateBeforeDetail(param,cmd);
	case 'h':return ValidateBeforeHeader(param,cmd);
	}
	return "";
}

public String ValidateAfter(String param,String cmd)
{
	switch (cmd.charAt(13))
	{
	case 'd': return ValidateAfterDetail(param,cmd);
	case 'h': return ValidateAfterHeader(param,cmd);
	}
	return "";
}

public String ValidateAfterHeader(String param,String cmd)
{
	switch (cmd.charAt(19))
	{
	case 'o': return ValidateAfterHeaderOP(param);
	}
	return "";
}

public String ValidateBeforeHeader(String param,String cmd)
{
	// ValidateBeforeDetail also reads index 20, so the same position carries different letters
	// depending on whether index 14 chose header or detail.
	switch (cmd.charAt(20))
	{
	case 'o': return ValidateBeforeHeaderOP(param);
	case 'c': return ValidateBeforeHeaderCRN();
	}
	return "";
}

public String ValidateBeforeDetail(String param,String cmd)
{
	switch (cmd.charAt(20))
	{
	case 'i': return ValidateBeforeDetailIP(param);
	case 'o': return ValidateBeforeDetailOP(param);
	case 'c': return ValidateBeforeDetailCRN(param);
	case 'a': return ValidateBeforeDetailApp();
	}
	return "";
}

public String ValidateAfterDetail(String param,String cmd)
{
	switch (cmd.charAt(19))
	{
	case 'd': return ValidateAfterDetailDO(param);
	case 'o': return ValidateAfterDetailOp(param);
	case 'c': return ValidateAfterDetailCRN(param);
	}
	return "";
}

/**
 * The result is stored in s, so a wrong order number leaves an "**error" string there that the CRN
 * detail check then returns without re-checking.
 */
public String ValidateBeforeHeaderCRN()
{ 	
	s=setCRNHeaderValue();
	return s;	
}

public String ValidateBeforeDetailIP(String param)
{	
	// Only the first parameter part is used; quantity, warehouse and item all come from form
	// fields. A missing imstock row counts as zero on hand.
	sa=zabTools.parse(param,",");
	String[] result=null;
	String trntype=zabinfo.get(sa[0]);
	double qtyord = 0;
	double inhand=0;
	double quantity=0;
	String wh="";
	String item="";
	qtyord=zabTools.getDouble(zabDisplay.getField ("xqtyord",form.objects).value);
	wh=zabDisplay.getField ("xwh",form.objects ).value;
	item=zabDisplay.getField ("xitem",form.objects ).value;
	sql="select xinhand from imstock where xitem = '"+item+"' and xwh = '"+wh+"'";
	result = zabinfo.getSqlRow(sql);
	if (result==null)
	{
		inhand=0;
	}
	else
	{
		inhand = zabTools.getDouble(result[0]);
	}
	
	// The stock test comes first: qtyord 5 with inhand 3 gives "Available Stock:3.0", while qtyord
	// 0 with inhand 0 passes this test and fails the next one.
	if (qtyord>inhand) return "**error=Cannot Proceed - Available Stock:" + inhand;
    if (qtyord<=0)return "**error=Cannot Proceed - Ordereded Quantity is:"+qtyord;
    return s;
}

public String ValidateBeforeDetailOP(String param)
{
	// The stock check runs only when s does not already start with "**error"; otherwise the
	// earlier error string is returned unchanged.
	if (!s.startsWith("**error")) s=checkStockInhand(param);
	return s;
}

public String ValidateBeforeDetailCRN(String param)
{
	if (!s.startsWith("**error"))	s=checkItem( param);
	return s;
}

public String insertIntoCus(String param)
{
	// The first parameter part names the form field whose value is the patient key.
	sa=zabTools.parse( param,",");
	String[] result=null;
	final String patient=zabinfo.get(sa[0]);
	sql ="select xpatient,xname,xmadd,xpadd,xgcus from mmpatient where xpatient='"+patient+"'";
	// The patient row must exist, since its five columns are indexed directly below.
	result=zabinfo.getSqlRow(sql);
	// Nine-line script: "buffer cacus", seven "set" lines, then "insert cacus"; the patient key
	// becomes xcus and the session's "email" attribute the user stamp.
	sa=new String[9];
	sa[0] = "buffer cacus";
	sa[1] = "set cacus.xcus=" + DQUOTE + result[0] + DQUOTE;
	sa[2] = "set cacus.xorg=" + DQUOTE + result[1] + DQUOTE;
	sa[3] = "set cacus.xmadd=" + DQUOTE + result[2] + DQUOTE;
	sa[4] = "set cacus.xpadd=" + DQUOTE + result[3] + DQUOTE;
	sa[5] = "set cacus.xgcus=" + DQUOTE + result[4] + DQUOTE;
	sa[6] = "set cacus.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
	sa[7] = "set cacus.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
	sa[8] = "insert cacus";
	sql=zabDisplay.process( sa,field,zabinfo,form);
	// When process reports "Cannot Add Record", the existing cacus row for this patient is updated
	// instead, so repeat calls refresh the address and group columns; the update leaves zauserid
	// and ztime untouched.
	if(sql.indexOf("Cannot Add Record")>=0)
	{
		sql ="update cacus set xorg='"+result[1]+"',xmadd='"+result[2]+"',xpadd='"+result[3]+"',xgcus='"+result[4]+"'";
		sql+=" where xcus = '"+patient+"'";
		zabinfo.executeSql(sql);
	}
	return "";
}

public String ValidateAfterDetailDO(String param)
{
	// param is "key column,detail table,header table"; updateLineAmt stores qty times rate for the
	// form's row, then totAmt recomputes the header figures.
	String[] sa=zabTools.parse(param,",");
	final String trnnum=sa[0],detailfilename=sa[1],headerfilename=sa[2];
	updateLineAmt(trnnum,detailfilename,headerfilename);
	totAmt(trnnum,detailfilename,headerfilename);
	return "";
}

public String ValidateBeforeHeaderOP(String param)
{
	sa=zabTools.parse( param,",");
	String trntype=zabinfo.get(sa[0]);
	String headerfilename=sa[2],detailfilename=sa[1];
	double totamt=zabTools.getDouble(zabDisplay.getField ("xtotamt",form.objects).value);
	double discf=zabTools.getDouble(zabDisplay.getField ("xdiscf",form.objects).value);
	double disc=zabTools.getDouble(zabDisplay.getField ("xdisc",form.objects).value);
	// Combined discount is the percentage of the total plus the fixed amount: totamt 1000, xdisc
	// 10, xdiscf 50 give 150 and pass; totamt 100, xdisc 50, xdiscf 60 give 110, not below the
	// total, so "Check Discount:110.0" is returned. A zero combined discount always passes.
	disc=totamt*disc/100;
	disc+=discf;
	if (disc>0&&totamt<=disc) return "**error=Cannot Proceed - Check Discount:"+disc;
	return "";
}

public String ValidateBeforeDetailApp()
{
	zabDisplay.takeAction(zabinfo,form,"Show");
	return "";
}

public String ValidateAfterHeaderOP(String param)
{	
	// Same three-part param as totAmt; recomputes header figures after header edits such as a
	// discount change.
	sa=zabTools.parse( param,",");
	totAmt(sa[0],sa[1],sa[2]);
	return "";
}

public void updateLineAmt(final String trnnum,final String detailfilename,final String headerfilename)
{	
	String[] result=null;
	
	double qtyord=0.0,rate=0.0,lineamt=0.0;
	int row=0;
	// trnnum is the key column's name and zabinfo.get(trnnum) its value; the row number comes from
	// the form's xrow.
	row=zabTools.getInt(zabDisplay.getField ("xrow",form.objects ).value);
	
	sql="select xqtyord,xrate from "+detailfilename+" where "+trnnum+" = '"+zabinfo.get(trnnum)+"' and xrow = '"+row+"'";
	result = zabinfo.getSqlRow(sql);
	if (result!=null)
	{
		qtyord = zabTools.getDouble(result[0]);
		rate = zabTools.getDouble(result[1]);
	}
	
	// With no matching row, qtyord and rate stay 0 and xlineamt is written as 0; xqtyord 3 and
	// xrate 12.5 give 37.5.
	lineamt=((qtyord*rate));
	
	sql="update "+detailfilename+" set xlineamt = '"+lineamt+"' where "+trnnum+" = '"+zabinfo.get(trnnum)+"' and xrow = '"+row+"'";
	zabinfo.executeSql(sql);
	
	zabDisplay.takeAction(zabinfo,form,"Show");
}

public String totAmt(String param)
{
	sa=zabTools.parse( param,",");
	return totAmt(sa[0],sa[1],sa[2]);
}

public String totAmt(final String trnnum,final String detailfilename,final String headerfilename)
{
	String[][] result=null;
	String[] datarow=null;
	
	final String dornum=zabinfo.get(trnnum);
	double totamt=0,disc=0,discf=0,vat=0;
	double totdisc=0,discbal=0,amtbal=0,vatbal=0,bal=0;
	
	// Header discounts: xdisc is a percentage and xdiscf a fixed amount; without a header row both
	// stay 0.
	sql ="select xdisc,xdiscf from "+headerfilename+" where "+trnnum+"='"+dornum+"'";
	datarow=zabinfo.getSqlRow(sql);
    if(datarow!=null)
    { 
         disc=zabTools.getDouble(datarow[0]);
         discf=zabTools.getDouble(datarow[1]);
         totdisc=0;
     }
    
    // Line amounts are summed per xgitem so vat can be taken per group, using the xvatrate of the
    // matching "Item Group" row in xcodes.
    sql ="select xgitem,sum(xlineamt) from optoarview where xdornum='"+dornum+"'";
    sql+=" group by xgitem";
    result=zabinfo.getSqlRows(sql);
    if(result!=null)
    {
       for(int i=0;i<result.length;i++)
       {
          amtbal=zabTools.getDouble(result[i][1]);
          totamt+=amtbal;
          vat=zabTools.getDouble(zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Item Group' and xcode='"+result[i][0]+"')")+"");
          // Example: groups A 1000 at vat 5 and B 500 at vat 0, xdisc 10, xdiscf 20. A's
          // discounted amount is 1000-100-20 = 880 and its vat 44; B adds none. xdiscf is
          // subtracted inside each taxable group.
          if(vat>0)
          {
              discbal=amtbal*disc/100;
              discbal+=discf;
              amtbal-=discbal;
              vat=amtbal*vat/100;
              vatbal+=vat;
          }
        }
      }	
          // Continuing: total 1500, discount 150+20 = 170, so totdisc becomes 1500-170+44 = 1374,
          // after which the variable holds the net amount, not the discount.
          totdisc=totamt*disc/100;
          totdisc+=discf;
          totdisc=totamt-totdisc+vatbal;
    
	// Receipts are arhed rows whose xordernum is this order and whose xsign is negative; with 1000
	// received, the due written is 374. When getSqlValues returns null, bal stays 0.
	sql ="select sum(xprime) from arhed where xordernum='"+dornum+"'";
	sql+=" and xsign<0";
	datarow=zabinfo.getSqlValues(sql);
	if(datarow!=null)
	{
		bal=zabTools.getDouble(datarow[0]);
	}
	bal=totdisc-bal;
	
	// Net, due, total, vat and the unchanged discount inputs are written back together, then the
	// form is redisplayed.
	sql="update "+headerfilename+" set xnetamt="+totdisc+",xdue="+bal+",";
	sql+="xtotamt="+totamt+",xvatamt="+vatbal+",xdisc="+disc+",xdiscf="+discf;
	sql+=" where "+trnnum+"='"+dornum+"'";
	zabinfo.executeSql(sql);
	zabDisplay.takeAction(zabinfo,form,"Show");
	return "";
}

public String checkStockInhand(String param)
{
	String[] result=null;
	// param needs at least five comma parts: part 2 names the warehouse field and part 4 the
	// quantity field, both resolved through zabinfo.get, while the item comes from the form's
	// xitem.
	sa=zabTools.parse(param,",");
	final String trntype=sa[0];
	zabinfo.get(sa[0]);
	final String command=sa[1];
	final String wh=zabinfo.get(sa[2]);
	zabinfo.get(sa[3]);
	double qtyord=zabTools.getDouble(zabinfo.get(sa[4]));
	double inhand=0,quantity=0;
	
	String item="";
	item=zabDisplay.getField ("xitem",form.objects ).value;
	sql="select xinhand from imstock where xitem = '"+item+"' and xwh = '"+wh+"'";
	result = zabinfo.getSqlRow(sql);

	if (result==null)
	{
		inhand=0;
	}
	else
	{
		inhand = zabTools.getDouble(result[0]);
	}
	// Same order of tests as ValidateBeforeDetailIP: a shortage is reported before a non-positive
	// quantity, and a missing stock row counts as zero.
	if (qtyord>inhand) return "**error=Cannot Proceed - Available Stock:" + inhand;
	if (qtyord<=0)return "**error=Cannot Proceed - Ordereded Quantity is:"+qtyord;
	return "";
}

public String checkItem(String param)
{
	String[] result=null;
	sa=zabTools.parse( param,",");
	final String ordernum=zabinfo.get(sa[0]);
	zabinfo.get(sa[1]);
	final String item=zabinfo.get(sa[2]);
	double qtyord=zabTools.getDouble(zabinfo.get(sa[3]));
	// Sums xqtyord times xsign for this order and item across opcrndodetailview, so
	// opposite-signed rows offset each other.
	sql="select sum(xqtyord*xsign) from opcrndodetailview where xdornum = '"+ordernum+"' and xitem = '"+item+"'";
	result = zabinfo.getSqlRow(sql);
	
	if (result==null)
	{
		return "**error=Cannot Proceed - The Item Code Is Not Found In The Order No";
	}
	
	// The requested quantity is subtracted from that sum: sum 10 and request 12 leave -2 and
	// return the error, whose message shows the sum 10.0; a request of 10 leaves 0 and passes.
	qtyord=zabTools.getDouble(result[0])-qtyord;
	
	if(qtyord<0)return "**error=Cannot Proceed - Quantity Exceeds By:"+zabTools.getDouble(result[0]);
	return "";
}

public String ValidateAfterDetailCRN(String param)
{
	String[] sa=zabTools.parse(param,",");
	final String trnnum=sa[0],detailfilename=sa[1],headerfilename=sa[2];
	updateLineAmt(trnnum,detailfilename,headerfilename);
	totAmt(trnnum,detailfilename,headerfilename);
	return "";
}

/**
 * param is header table, detail table and key column; only xcrnnum and xdornum map to a status
 * column.
 */
public String Confirm(String param)
{	
	String statustype="";
	String[] sa=zabTools.parse(param,",");
	final String headerfilename=sa[0];
	final String detailfilename=sa[1];
	final String trntype=sa[2];
	if(trntype.equals("xcrnnum"))statustype="xstatuscrn";
	else
		if(trntype.equals("xdornum"))statustype="xstatusord";
	
	final String wh=zabDisplay.getField("xwh",form.objects).value;
	final String status=zabDisplay.getField(""+statustype+"",form.objects).value;
	final String trnnum=zabDisplay.getField(""+trntype+"",form.objects).value;
	String date=zabDisplay.getField("xdate",form.objects).value;
	java.sql.Date today=zabTools.getDate(date.substring(0,10));
	// The form date is cut to ten characters and round-tripped through java.sql.Date's string
	// form, leaving a plain date for the posted rows.
	today=zabTools.getDate((today+"").substring(0,10));
	
	// A header already "Confirmed", or one without detail rows, is refused before anything is
	// written.
	if (status.equals("Confirmed")) 
        return "<font color=white size=5>Cannot Proceed - Order Already Confirmed</font>";
	sql="select xrow from "+detailfilename+" where "+trntype+" = '"+trnnum+"'";
	final String[] detail=zabinfo.getSqlValues(sql);
	if (detail==null) 
       return "<font color=white size=5>Cannot Proceed - No Detail Exist</font>";
    // Every detail row is posted through insertIMtrn before the header status is set, so an
    // exception partway leaves the header unconfirmed; s keeps only the last row's outcome.
    for (int i=0;i<detail.length;i++)
    {
        s=insertIMtrn(trntype,trnnum,detailfilename,zabTools.getInt(detail[i]),today,wh);
    }
	
	   sql="update "+headerfilename+" set "+statustype+" = 'Confirmed' where";
	   sql+=" "+trntype+" = '"+trnnum+"'";
	   zabinfo.executeSql(sql);
	   zabDisplay.takeAction(zabinfo,form,"Show");
	return "";
}

/**
 * Issues one DO row: its xqtydel is posted as an "Issue" with sign -1 at the item's weighted cost,
 * the weighted balance is reduced, and the row is marked "Dispensed" with user and time. The
 * header, detail and caitemwvgbal rows must all exist, as each result is indexed without a null
 * check.
 */
public String Dispense(String param)
{
	String statustype="";
	String trnnum="";
	
	String[] sa=zabTools.parse(param, ",");
	
	final String headerfilename=sa[0];
	final String detailfilename=sa[1];
	String dornum=zabinfo.get(sa[2]);
	String[] result=null;
	final String wh=zabDisplay.getField("xwh",form.objects).value;
	int row=zabTools.getInt(zabDisplay.getField("xrow",form.objects).value);
	
	sql="select xdate from "+headerfilename+" where xdornum='"+dornum+"'";
	result=zabinfo.getSqlRow(sql);
	java.sql.Date today=zabTools.getDate(result[0].substring(0,10));
	
	sql="select xitem,xunit,xqtydel from "+detailfilename+" where xdornum='"+dornum+"' and xrow="+row+"";
	result=zabinfo.getSqlRow(sql);
	
	// Holds xqtydel, the third selected column, despite its name.
	final double qtyord=zabTools.getDouble(result[2]);
	final String unit=result[1];
	final String item=result[0];
	
	System.out.println("rate ="+item+" "+unit+" "+qtyord);
	
	sql="select xcost from caitemwvgbal where xitem = '"+item+"'";
	result=zabinfo.getSqlRow(sql);
	final double rate=zabTools.getDouble(result[0]);

	// A fresh number with prefix "OP--" and length 12 is drawn for each dispense; the header's
	// date, not today, dates the movement.
	trnnum=zabinfo.getTrn(id,"Inventory Transaction","OP--",12);
	System.err.println(trnnum);
	
	sa=new String[21];
	sa[0] = "buffer imtrn";
	sa[1] = "set imtrn.ximtrnnum=" + DQUOTE + trnnum + DQUOTE;
	sa[2] = "set imtrn.xdate=" + DQUOTE + today + DQUOTE;
	sa[3] = "set imtrn.xitem=" + DQUOTE + item + DQUOTE;
	sa[4] = "set imtrn.xwh=" + DQUOTE + wh + DQUOTE;
	sa[5] = "set imtrn.xqty=" + qtyord;
	sa[6] = "set imtrn.xdocnum=" + DQUOTE + dornum+ DQUOTE;
	sa[7] = "set imtrn.xdocrow=" + DQUOTE + row + DQUOTE;
	sa[8] = "set imtrn.xaction=\"Issue\"";
	sa[9] = "set imtrn.xunit=" + DQUOTE + unit + DQUOTE;
	sa[10] = "set imtrn.xrate=" + rate;
	sa[11] = "set imtrn.xval=" + qtyord*rate;
	sa[12] = "set imtrn.xsign=-1";
	sa[13] = "set imtrn.xnote=\"Transfer from IP\"";
	sa[14] = "set imtrn.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
	sa[15] = "set imtrn.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
	sa[16] = "set imtrn.xtrn=" + DQUOTE + "OP--" + DQUOTE;
	sa[17] = "set imtrn.xcur=\"BDT\"";
	sa[18] = "set imtrn.xexch=1";
	sa[19] = "set imtrn.xgitem=" + DQUOTE + zabinfo.getLookupValue ("caitem.xgitem(xitem = '"+item+"')") + DQUOTE;
	sa[20] = "insert imtrn";

	s = zabDisplay.process(sa,field,zabinfo, form);
	
	// Runs after the insert with "item,quantity,rate" so the stored balance and cost reflect this
	// issue.
	deleteWvgBal(item+","+qtyord+","+rate);	
	
	sql="update "+detailfilename+" set xstatusord = 'Dispensed'";
	// The user stamp is passed through unQuote before being embedded in the SQL literal.
	sql+=",zphuserid='"+zabTools.unQuote(""+zabinfo.ses.getAttribute("email"))+"',zphtime='"+new java.sql.Timestamp(System.currentTimeMillis())+"'";
	sql+=" where xdornum='"+dornum+"' and xrow="+row+"";
	sql=zabinfo.executeSql(sql);
	zabDisplay.takeAction(zabinfo,form,"Show");
 return "";
}

public String insertIMtrn(final String trntype,final String trnnum,final String detailfilename,final int row,final java.sql.Date date,final String wh)
{
	String item="";
	String[] result=null;
	String[] iteminv=null;
	String[] percentrow=null;
	String[] wvgrow=null;
	double qtyord=0,percent=0,cost=0,rate=0;
	
	String imtrnnum="";

	// the first four characters of the document number select the transaction prefix
	String trnnum_ONE = trnnum.substring(0,4);
	// For xdornum a number with prefix "OP--" is drawn; for xcrnnum the prefix follows the
	// document's own first four characters, "SRAD" or "SR--". Any other prefix or key leaves
	// imtrnnum empty, and trnnum must be at least four characters long.
	if(trntype.equals("xdornum"))
	{
		imtrnnum=zabinfo.getTrn(id,"Inventory Transaction","OP--",12);
		trnnum_ONE="OP--";
	}
	else if(trntype.equals("xcrnnum"))
	    {
	         if(trnnum_ONE.equals("SRAD"))
	        		imtrnnum=zabinfo.getTrn(id,"Inventory Transaction","SRAD",12);
	         else 
	        	 if(trnnum_ONE.equals("SR--"))
	        		 imtrnnum=zabinfo.getTrn(id,"Inventory Transaction","SR--",12);
	    }
	

	// Quantity is the row's xqtyord, priced at the item's current weighted cost; the caitemwvgbal
	// row must exist.
	sql="select xitem,xunit,xqtyord from "+detailfilename+" where "+trntype+" = '"+trnnum+"' and xrow = '"+row+"'";
	result = zabinfo.getSqlRow(sql);
	qtyord=zabTools.getDouble(result[2]);
	
	sql="select xcost from caitemwvgbal where xitem = '"+result[0]+"'";
	wvgrow=zabinfo.getSqlRow(sql);
	rate=zabTools.getDouble(wvgrow[0]);
	
	sa=new String[21];
	sa[0] = "buffer imtrn";
	sa[1] = "set imtrn.ximtrnnum=" + DQUOTE + imtrnnum + DQUOTE;
	sa[2] = "set imtrn.xdate=" + DQUOTE + date + DQUOTE;
	sa[3] = "set imtrn.xitem=" + DQUOTE + result[0] + DQUOTE;
	sa[4] = "set imtrn.xwh=" + DQUOTE + wh + DQUOTE;
	sa[5] = "set imtrn.xqty=" + qtyord;
	sa[6] = "set imtrn.xdocnum=" + DQUOTE + trnnum + DQUOTE;
	sa[7] = "set imtrn.xdocrow=" + DQUOTE + row + DQUOTE;
	// xcrnnum rows post as a Receipt with sign +1, all others as an Issue with sign -1.
	sa[8] = "set imtrn.xaction=\""+(trntype.equals("xcrnnum")?"Receipt":"Issue")+"\"";
	
	sa[9] = "set imtrn.xunit=" + DQUOTE + result[1] + DQUOTE;
	sa[10] = "set imtrn.xrate=" + rate;
	sa[11] = "set imtrn.xval=" + qtyord*rate;
	sa[12] = "set imtrn.xsign="+(trntype.equals("xcrnnum")?1:-1);
	sa[13] = "set imtrn.xnote=\"Transfer from Sales\"";
	sa[14] = "set imtrn.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
	sa[15] = "set imtrn.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
	sa[16] = "set imtrn.xtrn=" + DQUOTE + trnnum_ONE+ DQUOTE;

	sa[17] = "set imtrn.xcur=\"BDT\"";
	sa[18] = "set imtrn.xexch=1";
	sa[19] = "set imtrn.xgitem=" + DQUOTE + zabinfo.getLookupValue ("caitem.xgitem(xitem = '"+result[0]+"')") + DQUOTE;
	sa[20] = "insert imtrn";

	s = zabDisplay.process(sa,field,zabinfo,form);
	
	// For xcrnnum the quantity is negated, so the same routine that subtracts issued stock adds
	// returned stock back.
	deleteWvgBal(result[0]+","+(trntype.equals("xcrnnum")?-qtyord:qtyord)+","+rate);
	return "";
}

public String deleteWvgBal(String Parameter)
{
	String[] datarow=null;
	String[] result=null;
	
	String[] sa=zabTools.parse(Parameter, ",");
	final String item=sa[0];
	double qty=zabTools.getDouble(zabinfo.get(sa[1]));
	double rate=zabTools.getDouble(zabinfo.get(sa[2]));
	double wvgbal=0,wvgcost=0,totcost=0;
	
    sql="select xitem,xbalance,xcost from caitemwvgbal where xitem = '"+item+"'";
	datarow=zabinfo.getSqlRow(sql);
	wvgbal=zabTools.getDouble(datarow[1]);
	wvgcost=zabTools.getDouble(datarow[2]);
	// Weighted average: total cost = balance times cost minus qty times rate, new balance =
	// balance minus qty. Balance 100 at 10, issue 20 at 10 gives 800 over 80, cost 10; a receipt
	// passed as -20 at 12 gives 1240 over 120, cost about 10.33.
	totcost=(wvgbal*wvgcost)-(qty*rate);
	qty=wvgbal-qty;
	// When the new balance is exactly 0 the division is skipped and the passed rate becomes the
	// stored cost.
	if(qty!=0) rate=totcost/qty;
	
	// The statement is built in s, overwriting whatever the caller left there.
	s="update caitemwvgbal set xbalance = "+qty+",xcost = "+rate+" where xitem ='"+item+"'";
 	zabinfo.executeSql(s);
	return "";	
}

public String setCRNHeaderValue()
{
		String[] result=null;
		String ordernum=zabDisplay.getField("xordernum",form.objects).value;
		
		// The order number is checked against opdoheader before six of its header columns are
		// copied into the form.
		sql="select xdornum from opdoheader where xdornum = '"+ordernum+"'";
		result = zabinfo.getSqlRow(sql);
		
		if (result==null) return "**error=<font color=white size=5>Cannot Proceed - Wrong Order No</font>";
		sql="select xcus,xorg,xwh,xcur,xexch,xdelivery from opdoheader where xdornum = '"+ordernum+"'";
		result = zabinfo.getSqlRow(sql);
		zabinfo.setFieldValue("xcus",result[0],form.objects);
		zabinfo.setFieldValue("xorg",result[1],form.objects);
		zabinfo.setFieldValue("xwh",result[2],form.objects);
		zabinfo.setFieldValue("xcur",result[3],form.objects);
		zabinfo.setFieldValue("xexch",result[4],form.objects);
		zabinfo.setFieldValue("xdelivery",result[5],form.objects);
		return "";	
}
public String fullReturn()
{	
	String[] result=null;
	String[] datarow=null;
	String crnnum=zabDisplay.getField("xcrnnum",form.objects).value;
	String ordernum=zabDisplay.getField("xordernum",form.objects).value;
	// If the number exists in opdoheader the tables become opdodetail and opdoheader keyed by
	// xdornum; otherwise oporddetail and opordheader keyed by xordernum.
	String t="ord",k="xordernum";
	// Only this existence query doubles single quotes in the number; the later queries embed it as
	// entered.
	if (zabinfo.getSqlRow("select xdornum from opdoheader where xdornum = '"+ordernum.replace("'","''")+"'")!=null)
	{
		t="do";
		k="xdornum";
	}
	
	sql ="select xrow from op"+t+"detail where "+k+" = '"+ordernum+"'";
	result = zabinfo.getSqlValues(sql);
	if (result==null) return "<font color=white size=5>Cannot Proceed - No Detail Exist</font>";
	for(int i=0;i<result.length;i++)
	{
		sql ="select xitem,xqtyord,xunit,xrate,xlineamt from op"+t+"detail where "+k+" = '"+ordernum+"' and xrow = '"+result[i]+"'";
		datarow = zabinfo.getSqlRow(sql);
		// Row numbers are kept, so each returned line matches its source row; datarow arrives as
		// xitem, xqtyord, xunit, xrate, xlineamt, the order insertCRNDetail indexes.
		insertCRNDetail(crnnum,zabTools.getInt(result[i]),datarow);
	}
	
	sql ="select xtotamt from op"+t+"header where "+k+" = '"+ordernum+"'";
	result = zabinfo.getSqlRow(sql);
	// The source header must exist, since its total is read by index and copied to the return
	// header.
	sql ="update opcrnheader set xtotamt = '"+zabTools.getDouble(result[0])+"' where";
	sql+=" xcrnnum = '"+crnnum+"'";
	zabinfo.executeSql(sql);
	zabDisplay.takeAction(zabinfo,form,"Show");
	return "";
}

public void insertCRNDetail(String crnnum,int row,String[] datarow)
{		
	sa=new String[9];
	sa[0] = "buffer opcrndetail";
	sa[1] = "set opcrndetail.xcrnnum=" + DQUOTE + crnnum + DQUOTE;
	sa[2] = "set opcrndetail.xrow=" + row;
	sa[3] = "set opcrndetail.xitem=" + DQUOTE + datarow[0] + DQUOTE;
	sa[4] = "set opcrndetail.xqtyord=" + zabTools.getDouble(datarow[1]);
	sa[5] = "set opcrndetail.xunit=" + DQUOTE + datarow[2] + DQUOTE;
	sa[6] = "set opcrndetail.xrate=" + zabTools.getDouble(datarow[3]);
	sa[7] = "set opcrndetail.xlineamt=" + zabTools.getDouble(datarow[4]);
	sa[8] = "insert opcrndetail";
	s = zabDisplay.process(sa,field,zabinfo,form);
}

public String TransfertoARBatchOutpatient(String param)
{
	String[] rotate=null;

	// Every opdoheader whose xstatusar is not "Confirmed" is posted in turn.
	sql="select xdornum from opdoheader where xstatusar<>'Confirmed'";
	rotate=zabinfo.getSqlValues(sql);
	
	if(rotate==null) return "<font size=+2 color=red>No Order Found</font>";
	
	for(int i=0;i<rotate.length;i++)
	{
		// "Batch" in the fourth part makes TransfertoARSingleOutpatient use the second part as a
		// literal number with xdornum as the key; individual results are not returned.
		param="opdoheader,"+rotate[i]+",1,Batch";
		System.err.println(param);
		
		s=TransfertoARSingleOutpatient(param);
	}
	
return "";
}

/**
 * param is header table, key field (or number in batch mode), an integer part and a mode. Writes
 * one arhed header for the net amount and one artrn line per item group and category, plus vat and
 * discount lines when xstatusjv is "Unpaid", then confirms the header.
 */
public String TransfertoARSingleOutpatient(String param)
{
	sa=zabTools.parse(param, ",");
	final String headerfilename=sa[0];
	String trntype="",trnnum="";
	if(sa[3].equals("Batch"))
	{
		trntype="xdornum";
		trnnum=sa[1];
	}
	else 
	{
	trntype=sa[1];
	trnnum=zabinfo.get(sa[1]);
	}
	final String ordernum=trnnum;
	final String chalan="";
	zabTools.getInt(sa[2]);
	String[][] resultrow=null;
	
	String statustype="";
	if(trntype.equals("xcrnnum"))statustype="xstatuscrn";
	else
		if(trntype.equals("xdornum"))statustype="xstatusord";
	
	String date="",caseno="";
	int episodeno=0;
	
	// The date always comes from opdoheader, whatever headerfilename names, and lands in the
	// shared field result.
	sql="select xdate from opdoheader where xdornum = '"+trnnum+"'";
	result=zabinfo.getSqlRow(sql);
	date=result[0];
	
	sql ="select xstatusar from "+headerfilename+" where "+trntype+" = '"+trnnum+"'";
	datarow = zabinfo.getSqlRow(sql);
	// A header already "Confirmed" returns "" at once, so reposting is skipped.
	if(datarow[0].equals("Confirmed"))return "";
	
	java.sql.Date today=zabTools.getDate(date.substring(0,10));	
	
	sql="select xcus,xref,xcur,xexch,xtotamt,xcase,";
	sql+="xepisodeno,xpatient,xdisc,xdiscf from "+headerfilename+" where "+trntype+" = '"+trnnum+"'";
	datarow = zabinfo.getSqlRow(sql);
	
	double totamt=0,disc=0,discf=0;
	
	if (datarow!=null)
	 {	
	    totamt=zabTools.getDouble(datarow[4]);
		disc=zabTools.getDouble(datarow[8]);
		discf=zabTools.getDouble(datarow[9]);
		caseno=datarow[5];
		episodeno=zabTools.getInt(datarow[6]);
	 }
	
	// Example: xtotamt 1500, xdisc 10, xdiscf 20 give disc 170.
	disc=totamt*disc/100;
	disc+=discf;
	
	double vat=0,amt=0;
	String salesacc="",gcus="";

	// The customer group from cacus chooses the vat and discount accounts and, with item group and
	// category, each line's sales account in optoari.
	gcus=zabinfo.getLookupValue("cacus.xgcus(xcus = '"+datarow[0]+"')")+"";
	String vatacc = zabinfo.getLookupValue("xcodes.xaccvat(xtype = 'Customer Group' and xcode = '"+gcus+"')")+"";
	String discacc = zabinfo.getLookupValue("xcodes.xaccdisc(xtype = 'Customer Group' and xcode = '"+gcus+"')")+"";
	String statusjv = zabinfo.getLookupValue("opdoheader.xstatusjv(xdornum = '"+trnnum+"')")+"";

	int row=0;
	
	double discbal=0,amtbal=0,vatbal=0,bal=0;
	
	// First pass: per-group vat on discounted amounts, as in totAmt, to fix the header's vat total
	// before insertARHeader.
	sql="select xgitem,sum(xlineamt) from optoarview where xdornum='"+ordernum+"'";
	sql+=" group by xgitem";
	resultrow=zabinfo.getSqlRows(sql);
	
	for(int i=0;i<resultrow.length;i++)
	{
		amtbal=zabTools.getDouble(resultrow[i][1]);
		vat=zabTools.getDouble(zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Item Group' and xcode='"+resultrow[i][0]+"')")+"");
		if(vat>0)
		{
			discbal=amtbal*zabTools.getDouble(datarow[8])/100;
			discbal+=discf;
			amtbal-=discbal;
			vat=amtbal*vat/100;
			vatbal+=vat;
		}
	}
	
	// Sign 1 marks the header as a charge; insertARHeader computes its amount as totamt - disc +
	// vatbal.
	insertARHeader(datarow,ordernum,date,1,totamt,disc,vatbal,vat);
	
	sql ="select xgitem,xcatitem,sum(xlineamt) from optoarview where xdornum='"+ordernum+"'";
	sql+=" group by xgitem,xcatitem";
	resultrow=zabinfo.getSqlRows(sql);
	
	// Reset because the second pass recomputes vatbal per (xgitem, xcatitem) group for the vat
	// line.
	vatbal=0;
	
	for(int i=0;i<resultrow.length;i++)
	{
		row++;
		amtbal=zabTools.getDouble(resultrow[i][2]);
		salesacc=zabinfo.getLookupValue("optoari.xacc(xgitem = '"+resultrow[i][0]+"' and xcatitem='"+resultrow[i][1]+"' and xgcus='"+gcus+"' and xtype='Outpatient')")+"";
		vat=zabTools.getDouble(zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Item Group' and xcode='"+resultrow[i][0]+"')")+"");
		
		if(vat>0)
		{
			discbal=amtbal*zabTools.getDouble(datarow[8])/100;
			discbal+=discf;
			amtbal-=discbal;
			vat=amtbal*vat/100;
			vatbal+=vat;
		}	
		
		// Amounts are negated by prefixing "-" to the text before parsing, so "1500" posts as
		// -1500; rows are numbered from 1.
		insertARtrn(ordernum,row,salesacc,zabTools.getDouble("-"+resultrow[i][2]),resultrow[i][0],vat,caseno,episodeno,"Outpatient");
	}
	
	// With one group of 1500 at vat 5, xdisc 10 and xdiscf 20: header 1396.5, lines -1500 and vat
	// -66.5, discount +170, summing to -1396.5.
	if (vatbal>0&&statusjv.equals("Unpaid"))
	{
		row++;
		insertARtrn(ordernum,row,vatacc,0-vatbal,"",0,caseno,episodeno,"Outpatient");	
	}
	if (disc>0&&statusjv.equals("Unpaid"))
	{
		row++;
		insertARtrn(ordernum,row,discacc,disc,"",0,caseno,episodeno,"Outpatient");
	}
	
	// Confirmation comes last, so a run that stops earlier leaves xstatusar unconfirmed and the
	// batch selects the order again.
	sql ="update "+headerfilename+" set xstatusar = 'Confirmed' where";
	sql+=" "+trntype+" = '"+trnnum+"'";
	s=zabinfo.executeSql(sql);	
	zabDisplay.takeAction(zabinfo,form,"Show");
	return s;
}

/**
 * param is key field, sign, header table, detail table and line field. Amounts cover every line
 * whose xstatusord is not "Open". The arhed header keyed by the order number is updated first and
 * inserted only when the update reports "Cannot Add Record"; group lines follow the same rule.
 * Finally the given detail line is confirmed.
 */
public String TransfertoARSingleInpatient(String param)
{
	String[] sa=zabTools.parse(param, ",");
	String[] datarow=null;
	String[][] result=null;
	final String voucher="";
	String dornum=zabinfo.get( sa[0]);
	final int sign=zabTools.getInt(sa[1]);
	String date="";
	final String headerfilename=sa[2];
	final String detailfilename=sa[3];
	final int lineno=zabTools.getInt(zabinfo.get(sa[4]));
	double totamt=0,amt=0;
	double qty=zabTools.getDouble(zabinfo.getLookupValue("opdodetailip.xqtydel(xdornum = '"+dornum+"' and xrow="+lineno+")")+"");
	
	String caseno=zabDisplay.getField("xcase",form.objects).value;
	int episodeno=0;
	String packitem="";
	
	final String pack=zabinfo.getLookupValue("caitem.xgitem(xitem = '"+packitem+"')")+"";
	
	// When pack is "Packages" and the line's delivered quantity is zero, the line is confirmed
	// with no posting.
	if(pack.equals("Packages"))
	{
		packitem=zabinfo.getLookupValue("mmadmission.xitem(xadmissionno = '"+caseno+"')")+"";
		
		if(qty==0)
		{
			sql ="update opdodetailip set xstatusar='Confirmed' where xdornum='"+dornum+"' and xrow="+lineno+"";
			sql=zabinfo.executeSql(sql);
			zabDisplay.takeAction(zabinfo,form,"Show");
			return "";
		}
	}
	
	sql="select xdate from "+headerfilename+" where xdornum='"+dornum+"'";
	datarow = zabinfo.getSqlRow(sql);
	date=datarow[0];
	java.sql.Date today=zabTools.getDate(date.substring(0,10));
	
	// Package orders total xqty times xrate instead of stored line amounts, and read groups from
	// optoarippacview instead of optoaripview.
	if(pack.equals("Packages"))
	{
		sql="select sum(xqty*xrate) from opdodetailip where xdornum = '"+dornum+"' and xstatusord<>'Open'";
	}
	else
	{
		sql="select sum(xlineamt) from opdodetailip where xdornum = '"+dornum+"' and xstatusord<>'Open'";
	}
	 datarow = zabinfo.getSqlValues(sql);
	 totamt=zabTools.getDouble(datarow[0]);
	
	sql="select xcus,xcur,xexch,xcase,";
	sql+="xepisodeno,xpatient,xtrn from "+headerfilename+" where xdornum='"+dornum+"'";
	datarow=zabinfo.getSqlRow(sql);
	String patient=datarow[5],trn=datarow[6];
	caseno=datarow[3];
	episodeno=zabTools.getInt(datarow[4]);	
	
	double vat=0,vatamt=0;
	
	String gcus=zabinfo.getLookupValue("mmpatient.xgcus(xpatient = '"+patient+"')")+"";
	String salesacc="",vatacc="";
	
	vatacc = zabinfo.getLookupValue("xcodes.xaccvat(xtype = 'Customer Group' and xcode = '"+gcus+"')")+"";
		
	int row=0;
	double amtbal=0,vatbal=0;
	
	if(pack.equals("Packages"))
	{	
		sql="select xgitem,sum(xlineamt) from optoarippacview where xdornum='"+dornum+"' and xstatusord<>'Open'";
    	sql+=" group by xgitem";
	}
	else
	{
		sql="select xgitem,sum(xlineamt) from optoaripview where xdornum='"+dornum+"' and xstatusord<>'Open'";
		sql+=" group by xgitem";
	}
	
	result=zabinfo.getSqlRows(sql);
	
	for(int i=0;i<result.length;i++)
	{
		amtbal=zabTools.getDouble(result[i][1]);
		vat=zabTools.getDouble(zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Item Group' and xcode='"+result[i][0]+"')")+"");
		if(vat>0)
		{
			vatamt=amtbal*vat/100;
			vatbal+=vatamt;
		}
	  }
	
	// Here vat is taken on undiscounted amounts: one group of 800 at vat 5 gives vatbal 40 and amt
	// 840. xvatrate and xvatamt receive the values left by the last group of the loop.
	amt=totamt+vatbal;
	sql="update arhed set xprime="+amt+",xbase="+amt+",xbalprime="+amt+",xbalbase="+amt;
	sql+=",xtotamt="+totamt+",xvatrate="+vat+",xvatamt="+vatamt;
	sql+=" where xvoucher='"+dornum+"'";
	s=zabinfo.executeSql(sql);
	
	System.err.print(s);
     if(s.indexOf("Cannot Add Record")>=0)
     {
		// Year and per come from characters 0-3 and 5-6 of the header date text; the new header
		// starts with xstatusbill "Trial Run" and xstatusjv "Open".
		date=date.substring(0,10);
		int year=zabTools.getInt(date.substring(0,4));
		int per=zabTools.getInt(date.substring(5,7));
		
		String[] sar=new String[30];
		sar[0] = "buffer arhed";
		sar[1] = "set arhed.xvoucher=" + DQUOTE + dornum + DQUOTE;
		sar[2] = "set arhed.xdate=" + DQUOTE + today + DQUOTE;
		sar[3] = "set arhed.xcus=" + DQUOTE + datarow[0] + DQUOTE;
		sar[4] = "set arhed.xorg=" + DQUOTE + zabinfo.getLookupValue("cacus.xorg(xcus = '"+datarow[0]+"')") + DQUOTE;
		sar[6] = "set arhed.xcur=" + DQUOTE + datarow[1] + DQUOTE;
		sar[7] = "set arhed.xexch=" + zabTools.getDouble(datarow[2]);
		sar[8] = "set arhed.xprime=" + amt;
		sar[9] = "set arhed.xbase=" + amt*zabTools.getDouble(datarow[2]);
		sar[10] = "set arhed.xbalprime=" + amt;
		sar[11] = "set arhed.xbalbase=" + amt*zabTools.getDouble(datarow[2]);
		sar[12] = "set arhed.xyear=" + year;
		sar[13] = "set arhed.xper=" + per;
		sar[14] = "set arhed.xnote=\"Transfer from OP\"";
		sar[15] = "set arhed.xstatusjv=\"Open\"";
		sar[16] = "set arhed.xcase=" + DQUOTE + caseno + DQUOTE;
		sar[17] = "set arhed.xsign=" + sign;
		sar[18] = "set arhed.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
		sar[19] = "set arhed.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
		sar[20] = "set arhed.xepisodeno=" + episodeno;
		sar[21] = "set arhed.xpatient=" + DQUOTE + patient + DQUOTE;
		sar[22] = "set arhed.xdocnum=" + DQUOTE + dornum + DQUOTE;
		sar[23] = "set arhed.xstatusbill=\"Trial Run\"";
		sar[24] = "set arhed.xtotamt=" + totamt;
		sar[25] = "set arhed.xvatrate=" + vat;
		sar[26] = "set arhed.xvatamt=" + vatamt;
		sar[27] = "set arhed.xauthorno=" + "0";
		sar[28] = "set arhed.xepisodetype=" + DQUOTE + "Inpatient" + DQUOTE;
		sar[29] = "insert arhed";
		s = zabDisplay.process(sar,field,zabinfo,form);
	
		sql ="update "+headerfilename+" set xvoucher='"+dornum+"' where";
		sql+=" xdornum='"+dornum+"'";
		zabDisplay.takeAction(zabinfo,form,"Show");
	}
	
	if(pack.equals("Packages"))
	{
		sql="select xgitem,sum(xlineamt) from optoarippacview where xdornum='"+dornum+"' and xstatusord<>'Open'";
    	sql+=" group by xgitem";
	}
	else
	{
		sql="select xgitem,sum(xlineamt) from optoaripview where xdornum='"+dornum+"' and xstatusord<>'Open'";
		sql+=" group by xgitem";
	}
	result=zabinfo.getSqlRows(sql);
	
	for(int i=0;i<result.length;i++)
	{
		row++;
		salesacc=zabinfo.getLookupValue("optoari.xacc(xgitem = '"+result[i][0]+"' and xgcus='"+gcus+"' and xtype='Inpatient')")+"";
		
		sql="update artrn set xprime="+zabTools.getDouble("-"+result[i][1])+",";
		sql+="xbase="+zabTools.getDouble("-"+result[i][1])+"";
		sql+=" where xvoucher='"+dornum+"'";
		sql+=" and  xacc='"+salesacc+"'";
		sql+=" and xgitem='"+result[i][0]+"'";
		s=zabinfo.executeSql(sql);
		
		// When a group's line cannot be updated a new one is inserted, numbered one past the
		// voucher's highest xrow, or by the running counter when the voucher has no lines.
		if(s.indexOf("Cannot Add Record")>=0)
		{
			sql="select xrow from artrn where xvoucher='"+dornum+"' order by xrow desc";
			datarow=zabinfo.getSqlRow(sql);
			
			if(datarow==null)
			  insertARtrn(dornum,row,salesacc,zabTools.getDouble("-"+result[i][1]),result[i][0],0,caseno,episodeno,"Inpatient");
			else
			{
			   row=zabTools.getInt(datarow[0])+1;
			   insertARtrn(dornum,row,salesacc,zabTools.getDouble("-"+result[i][1]),result[i][0],0,caseno,episodeno,"Inpatient");
			}
	    }
	}
	
	// The vat line follows the same update-then-insert rule, keyed by voucher and vat account.
	if(vatbal>0)
	{
		row++;
		sql="update artrn set xprime="+(0-vatbal)+"," ;
		sql+="xbase="+(0-vatbal)+"";
		sql+=" where xvoucher='"+dornum+"'";
		sql+=" and  xacc='"+vatacc+"'";
		s=zabinfo.executeSql(sql);
		
		if(s.indexOf("Cannot Add Record")>=0)
		   insertARtrn(dornum,row,vatacc,0-vatbal,"",0,caseno,episodeno,"Inpatient");
	 }
	
	sql ="update "+detailfilename+" set xstatusar = 'Confirmed' where";
	sql+=" xdornum='"+dornum+"' and xrow="+lineno+"";
	sql=zabinfo.executeSql(sql);	
	zabDisplay.takeAction(zabinfo,form,"Show");	
      	
	return "";
}

/**
 * Like the inpatient posting, but param also names a package flag field, the package item field
 * and the case field. With the flag "Packages" only quantity delivered beyond the package
 * allowance is billed at the line's rate; otherwise all non-Open line amounts count.
 */
public String TransfertoARSinglePackage(String param)
{
	String[] sa=zabTools.parse(param, ",");
	String[] datarow=null;
	String[][] result=null;
	final String voucher="";
	String dornum=zabinfo.get( sa[0]);
	final int sign=zabTools.getInt(sa[1]);
	String date="";
	final String headerfilename=sa[2];
	final String detailfilename=sa[3];
	final int lineno=zabTools.getInt(zabinfo.get(sa[4]));
	double totamt=0,amt=0;
	final String packages=zabinfo.get(sa[5]);
	final String packitem=zabinfo.get(sa[6]);
	double packqty=0,totqty=0,qty=0,qtyord=0,diff=0;
	final String item=zabDisplay.getField("xitem",form.objects).value;
	final String caseno=zabinfo.get(sa[7]);
	int episodeno=0;
	
	sql="select xdate from "+headerfilename+" where xdornum='"+dornum+"'";
	datarow = zabinfo.getSqlRow(sql);
	date=datarow[0];
	java.sql.Date today=zabTools.getDate(date.substring(0,10));
	
	if(packages.equals("Packages"))
	{
		// The allowance is the item's quantity within the package item, from caitempaccdetailview.
		packqty=zabTools.getDouble(zabinfo.getLookupValue("caitempaccdetailview.xqty(xcode = '"+item+"' and xitem='"+packitem+"')")+"");
        
		sql="select sum(xqtydel) from opdodetailip where xitem='"+item+"' and xdornum = '"+dornum+"'";
    	datarow = zabinfo.getSqlValues(sql);
    	qtyord=zabTools.getDouble(datarow[0]);
    	
		sql="select sum(xqtydel) from opdodetailip where xitem='"+item+"' and xcase = '"+caseno+"'";
		datarow = zabinfo.getSqlValues(sql);
		totqty=zabTools.getDouble(datarow[0]);
		
		// diff is the case's delivered quantity above the allowance. Allowance 5, case total 8 and
		// this order 4 give diff 3 and qty 3; if this order delivered 2, qty is 2. diff of 0 or
		// less posts nothing and returns "".
		diff=totqty-packqty;
		
		if(diff<=0) return "";
		
		if(qtyord>=diff) 
			qty=diff; 
		else 
			if(qtyord<diff) 
				qty=qtyord;
		
		sql="select xrate from opdodetailip where xdornum = '"+dornum+"' and xitem='"+item+"'";
	    datarow = zabinfo.getSqlRow(sql);
	    totamt=zabTools.getDouble(datarow[0])*qty;
	
	}
	else
	{
		sql="select sum(xlineamt) from opdodetailip where xdornum = '"+dornum+"' and xstatusord<>'Open'";
	    datarow = zabinfo.getSqlValues(sql);
	    totamt=zabTools.getDouble(datarow[0]);
	}
		
	sql="select xcus,xcur,xexch,xcase,";
	sql+="xepisodeno,xpatient,xtrn from "+headerfilename+" where xdornum='"+dornum+"'";
	datarow=zabinfo.getSqlRow(sql);
	String patient=datarow[5],trn=datarow[6];
	episodeno=zabTools.getInt(datarow[4]);	
	
	double vat=0,vatamt=0;

	String gcus = zabinfo.getLookupValue("mmpatient.xgcus(xpatient = '"+patient+"')")+"";
	String salesacc="",vatacc="";
	
	vatacc = zabinfo.getLookupValue("xcodes.xaccvat(xtype = 'Customer Group' and xcode = '"+gcus+"')")+"";
		
	int row=0;
	double amtbal=0,vatbal=0;
		
	// Vat is still taken over all non-Open lines in optoaripview, independent of the billable
	// quantity.
	sql="select xgitem,sum(xlineamt) from optoaripview where xdornum='"+dornum+"' and xstatusord<>'Open'";
    sql+=" group by xgitem";
	result=zabinfo.getSqlRows(sql);
	for(int i=0;i<result.length;i++)
	{
	   amtbal=zabTools.getDouble(result[i][1]);
	   vat=zabTools.getDouble(zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Item Group' and xcode='"+result[i][0]+"')")+"");
	   if(vat>0)
		{
		vatamt=amtbal*vat/100;
		vatbal+=vatamt;
		}
	 }
	
	amt=totamt+vatbal;
	sql="update arhed set xprime="+amt+",xbase="+amt+",xbalprime="+amt+",xbalbase="+amt;
	sql+=",xtotamt="+totamt+",xvatrate="+vat+",xvatamt="+vatamt;
	sql+=" where xvoucher='"+dornum+"'";
	s=zabinfo.executeSql(sql);
	
	if(s.indexOf("Cannot Add Record")>=0)
	 {
		date=date.substring(0,10);
		int year=zabTools.getInt(date.substring(0,4));
		int per=zabTools.getInt(date.substring(5,7));
		
		String[] sar=new String[30];
		sar[0] = "buffer arhed";
		sar[1] = "set arhed.xvoucher=" + DQUOTE + dornum + DQUOTE;
		sar[2] = "set arhed.xdate=" + DQUOTE + today + DQUOTE;
		sar[3] = "set arhed.xcus=" + DQUOTE + datarow[0] + DQUOTE;
		sar[4] = "set arhed.xorg=" + DQUOTE + zabinfo.getLookupValue("cacus.xorg(xcus = '"+datarow[0]+"')")+ DQUOTE;
		sar[6] = "set arhed.xcur=" + DQUOTE + datarow[1] + DQUOTE;
		sar[7] = "set arhed.xexch=" + zabTools.getDouble(datarow[2]);
		sar[8] = "set arhed.xprime=" + amt;
		sar[9] = "set arhed.xbase=" + amt*zabTools.getDouble(datarow[2]);
		sar[10] = "set arhed.xbalprime=" + amt;
		sar[11] = "set arhed.xbalbase=" + amt*zabTools.getDouble(datarow[2]);
		sar[12] = "set arhed.xyear=" + year;
		sar[13] = "set arhed.xper=" + per;
		sar[14] = "set arhed.xnote=\"Transfer from OP\"";
		sar[15] = "set arhed.xstatusjv=\"Open\"";
		sar[16] = "set arhed.xcase=" + DQUOTE + datarow[3] + DQUOTE;
		sar[17] = "set arhed.xsign=" + sign;
		sar[18] = "set arhed.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
		sar[19] = "set arhed.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
		sar[20] = "set arhed.xepisodeno=" + zabTools.getInt(datarow[4]);
		sar[21] = "set arhed.xpatient=" + DQUOTE + patient + DQUOTE;
		sar[22] = "set arhed.xdocnum=" + DQUOTE + dornum + DQUOTE;
		sar[23] = "set arhed.xstatusbill=\"Trial Run\"";
		sar[24] = "set arhed.xtotamt=" + totamt;
		sar[25] = "set arhed.xvatrate=" + vat;
		sar[26] = "set arhed.xvatamt=" + vatamt;
		sar[27] = "set arhed.xauthorno=" + "0";
		sar[28] = "set arhed.xepisodetype=" + DQUOTE + "Inpatient" + DQUOTE;
		sar[29] = "insert arhed";
		s = zabDisplay.process(sar,field,zabinfo,form);
	
		sql ="update "+headerfilename+" set xvoucher='"+dornum+"' where";
		sql+=" xdornum='"+dornum+"'";
		zabDisplay.takeAction(zabinfo,form,"Show");
	}
	
	sql="select xgitem,sum(xlineamt) from optoaripview where xdornum='"+dornum+"' and xstatusord<>'Open'";
    sql+=" group by xgitem";
	
	result=zabinfo.getSqlRows(sql);
	
	for(int i=0;i<result.length;i++)
	{
		  	row++;
		    salesacc=zabinfo.getLookupValue("optoari.xacc(xgitem = '"+result[i][0]+"' and xgcus='"+gcus+"' and xtype='Inpatient')")+"";
		
		    sql="update artrn set xprime="+zabTools.getDouble("-"+result[i][1])+",";
		    sql+="xbase="+zabTools.getDouble("-"+result[i][1])+"";
		    sql+=" where xvoucher='"+dornum+"'";
		    sql+=" and  xacc='"+salesacc+"'";
       sql+=" and xgitem='"+result[i][0]+"'";
		    s=zabinfo.executeSql(sql);
		  
		    if(s.indexOf("Cannot Add Record")>=0)
		     {
		    	sql="select xrow from artrn where xvoucher='"+dornum+"' order by xrow desc";
		    	datarow=zabinfo.getSqlRow(sql);
		
		    	if(datarow==null)
		    		insertARtrn(dornum,row,salesacc,zabTools.getDouble("-"+result[i][1]),result[i][0],0,caseno,episodeno,"Inpatient");
		    	else
		    	 {
		    		row=zabTools.getInt(datarow[0])+1;
				insertARtrn(dornum,row,salesacc,zabTools.getDouble("-"+result[i][1]),result[i][0],0,caseno,episodeno,"Inpatient");
		    	}
		     }
	}
	
	if(vatbal>0)
	 {
    	row++;
	      sql="update artrn set xprime="+(0-vatbal)+"," ;
	      sql+="xbase="+(0-vatbal)+"";
	      sql+=" where xvoucher='"+dornum+"'";
	      sql+=" and  xacc='"+vatacc+"'";
	      s=zabinfo.executeSql(sql);
	
	      if(s.indexOf("Cannot Add Record")>=0)
			 insertARtrn(dornum,row,vatacc,0-vatbal,"",0,caseno,episodeno,"Inpatient");
	 }
	
    sql ="update "+detailfilename+" set xstatusar = 'Confirmed' where";
	sql+=" xdornum='"+dornum+"' and xrow="+lineno+"";
	sql=zabinfo.executeSql(sql);
	zabDisplay.takeAction(zabinfo,form,"Show");
	return "";
}

/**
 * Inserts one receivable line with exchange 1, so xbase equals xprime; the caller supplies the row
 * number and the signed amount. The process outcome is returned and also left in s.
 */
public String insertARtrn(final String voucher,final int row,final String acc,final double prime,final String gitem,final double vat,final String caseno,final int episodeno,final String episodetype)
{
	sa=new String[15];
	sa[0] = "buffer artrn";
	sa[1] = "set artrn.xvoucher=" + DQUOTE + voucher + DQUOTE;
	sa[2] = "set artrn.xrow=" + DQUOTE + row + DQUOTE;
	sa[3] = "set artrn.xacc=" + DQUOTE + acc + DQUOTE;
	sa[4] = "set artrn.xexch=1";
	sa[5] = "set artrn.xprime=" + prime;
	sa[6] = "set artrn.xbase=" + prime;
	sa[7] = "set artrn.xgitem=" + DQUOTE + gitem + DQUOTE;
	sa[8] = "set artrn.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
	sa[9] = "set artrn.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
	sa[10] = "set artrn.xvatrate=" + vat;
	sa[11] = "set artrn.xcase=" + DQUOTE + caseno + DQUOTE;
	sa[12] = "set artrn.xepisodeno="+episodeno;
	sa[13] = "set artrn.xepisodetype=" + DQUOTE + episodetype + DQUOTE;
	sa[14] = "insert artrn";
	s = zabDisplay.process(sa,field,zabinfo,form);
	return s;
}

/**
 * Recomputes net and due as totAmt does, but takes total and discounts from the form rather than
 * the header and writes opdoheader without touching xtotamt.
 */
public String UpdateDiscount()
{
	String[][] result=null;
	String[] datarow=null;
	final String dornum=zabDisplay.getField ("xdornum",form.objects).value;
	double totamt=zabTools.getDouble(zabDisplay.getField ("xtotamt",form.objects).value);
	double disc=zabTools.getDouble(zabDisplay.getField ("xdisc",form.objects).value);
	double discf=zabTools.getDouble(zabDisplay.getField ("xdiscf",form.objects).value);
	
	double paid=zabTools.getDouble(zabDisplay.getField ("xpaid",form.objects).value);
	double vat=0,totdisc=0;
	double discbal=0,amtbal=0,vatbal=0,bal=0;
	
    sql="select xgitem,sum(xlineamt) from optoarview where xdornum='"+dornum+"'";
    sql+=" group by xgitem";
    result=zabinfo.getSqlRows(sql);
    
    for(int i=0;i<result.length;i++)
    {
       amtbal=zabTools.getDouble(result[i][1]);
       vat=zabTools.getDouble(zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Item Group' and xcode='"+result[i][0]+"')")+"");
       if(vat>0)
       {
              discbal=amtbal*disc/100;
              discbal+=discf;
              amtbal-=discbal;
              vat=amtbal*vat/100;
              vatbal+=vat;
       }
    }
    
    totdisc=totamt*disc/100;
    totdisc+=discf;
    totamt=totamt-totdisc+vatbal;
    
    sql="select sum(xprime) from arhed where xordernum='"+dornum+"'";
    sql+=" and xsign<0";
 	datarow=zabinfo.getSqlValues(sql);
 	// The receipt sum must come back non-null, since it is indexed directly.
 	bal=zabTools.getDouble(datarow[0]);	
 	
 	bal=totamt-bal;
 	
    sql="update opdoheader set xnetamt="+totamt+",xdue="+bal+",";
    sql+="xvatamt="+vatbal+",xdisc="+disc+",xdiscf="+discf+"";
    sql+=" where xdornum='"+dornum+"'";
    zabinfo.executeSql(sql);
    
    zabDisplay.takeAction(zabinfo,form,"Show");
	return "";
}

/**
 * Applies one vat rate from the form to the whole discounted total: totamt 1000, xdisc 10, xdiscf
 * 50, xvatrate 5 give 850, vat 42.5, net 892.5; due is net minus receipts.
 */
public String UpdateDiscountold()
{
	String[] result=null;
	final String dornum=zabDisplay.getField ("xdornum",form.objects).value;
	double totamt=zabTools.getDouble(zabDisplay.getField ("xtotamt",form.objects).value);
	double disc=zabTools.getDouble(zabDisplay.getField ("xdisc",form.objects).value);
	double discf=zabTools.getDouble(zabDisplay.getField ("xdiscf",form.objects).value);

	double vat=zabTools.getDouble(zabDisplay.getField ("xvatrate",form.objects).value);
	double totdisc=0;
	
	totdisc=totamt*disc/100;
	totdisc+=discf;
	totamt-=totdisc;
	vat=totamt*vat/100;
	totamt+=vat;
	
	double bal=0;
	
	sql="select sum(xprime) from arhed where xordernum='"+dornum+"'";
	sql+=" and xsign<0";
	result=zabinfo.getSqlValues(sql);
	bal=zabTools.getDouble(result[0]);	
	bal=totamt-bal;
	
	sql="update opdoheader set xnetamt="+totamt+",xdue="+bal+",";
	sql+="xdisc="+disc+",xdiscf="+discf+" where xdornum='"+dornum+"'";
	zabinfo.executeSql(sql);
	zabDisplay.takeAction(zabinfo,form,"Show");	
	
	return "";
}

/**
 * Prepares opdoheader for a payment by storing the amount to be received and the card and bank
 * fields from the form.
 */
public String PaymentBefore()
{
	 String[] result=null;
	 String[] datarow=null;
	 
	 final String dornum=zabDisplay.getField ("xdornum",form.objects ).value;
	 final String paytype=zabDisplay.getField ("xpaytype",form.objects ).value;
	 final String ctype=zabDisplay.getField ("xctype",form.objects).value;
	 final String crdcardno=zabDisplay.getField ("xcrdcardno",form.objects).value;
	 final String issuebank=zabDisplay.getField ("xissuebank",form.objects).value;
	 final String authorno=zabDisplay.getField ("xauthorno",form.objects).value;
	 final String statusjv=zabDisplay.getField ("xstatusjv",form.objects).value;

	 double totamt=zabTools.getDouble(zabDisplay.getField ("xtotamt",form.objects).value);
	 double disc=zabTools.getDouble(zabDisplay.getField ("xdisc",form.objects).value);
	 double discf=zabTools.getDouble(zabDisplay.getField ("xdiscf",form.objects).value);
	 double vat=zabTools.getDouble(zabDisplay.getField ("xvatrate",form.objects ).value);
	 double netamt=zabTools.getDouble(zabDisplay.getField ("xnetamt",form.objects).value);
	 double due=zabTools.getDouble(zabDisplay.getField ("xdue",form.objects ).value);
	 double paid=zabTools.getDouble(zabDisplay.getField ("xpaid",form.objects).value);
	 
	 double bal=0;
	 
	 sql="select sum(xprime) from arhed where xordernum='"+dornum+"'";
     sql+=" and xsign<0";
	 result=zabinfo.getSqlValues(sql);
	 bal=zabTools.getDouble(result[0]);
	 
	 sql="update opdoheader set ";
	 // Zero paid defaults to the current due; under "Partially Paid" a non-zero amount is replaced
	 // by net minus receipts so far, e.g. net 1374 and receipts 1000 give 374; otherwise the
	 // entered amount stays.
	 if(paid==0)
	 	sql+="xpaid ="+due+"";
	 else
		 if(statusjv.equals("Partially Paid"))
		 	sql+="xpaid ="+(netamt-bal)+"";
		 else
			 sql+="xpaid ="+paid+"";
	 
	 sql+=",xissuebank='"+issuebank+"'";
	 sql+=",xpaytype='"+paytype+"',xctype='"+ctype+"'";
	 
	 // authorno is parsed to an integer here, while PaymentAfter stores it as quoted text.
	 sql+=",xcrdcardno='"+crdcardno+"',xauthorno="+zabTools.getInt(authorno)+"";
	 sql+=" where xdornum='"+dornum+"'";
	 zabinfo.executeSql(sql);
	 zabDisplay.takeAction(zabinfo,form,"Show");	

return "";
}

/**
 * Records a receipt as a new arhed voucher with sign -1 and xordernum set to the order, then
 * re-sums all receipts and writes the remaining balance to the order's arhed charge and to
 * opdoheader, clearing the header's payment fields for the next payment.
 */
public String PaymentAfter()
{
	 	String[] result=null;
		String[] datarow=null;
		
		String date=zabDisplay.getField ("xdate",form.objects ).value;
	    date=date.substring(0,10);
	    final String dornum=zabDisplay.getField ("xdornum",form.objects ).value;
	    final String patient=zabDisplay.getField ("xpatient",form.objects ).value;
	    final String cus=zabDisplay.getField ("xcus",form.objects ).value;
	    String ref=zabDisplay.getField ("xref",form.objects  ).value;
	    String note=zabDisplay.getField ("xnote",form.objects  ).value;
	    final String caseno=zabDisplay.getField ("xcase",form.objects ).value;
	    final String episodeno=zabDisplay.getField ("xepisodeno",form.objects ).value;
	    final String paytype=zabDisplay.getField ("xpaytype",form.objects ).value;
	    final String ctype=zabDisplay.getField ("xctype",form.objects).value;
		final String crdcardno=zabDisplay.getField ("xcrdcardno",form.objects).value;
		final String issuebank=zabDisplay.getField ("xissuebank",form.objects).value;
		final String authorno=zabDisplay.getField ("xauthorno",form.objects).value;
		final String statusjv=zabDisplay.getField ("xstatusjv",form.objects).value;
    
	    double totamt=zabTools.getDouble(zabDisplay.getField ("xtotamt",form.objects  ).value);
	    double disc=zabTools.getDouble(zabDisplay.getField ("xdisc",form.objects  ).value);
	    double discf=zabTools.getDouble(zabDisplay.getField ("xdiscf",form.objects).value);
	    double vat=zabTools.getDouble(zabDisplay.getField ("xvatrate",form.objects).value);
	    double netamt=zabTools.getDouble(zabDisplay.getField ("xnetamt",form.objects ).value);
	    double due=zabTools.getDouble(zabDisplay.getField ("xdue",form.objects ).value);
	    double paid=zabTools.getDouble(zabDisplay.getField ("xpaid",form.objects  ).value);
	    int year=zabTools.getInt(date.substring(0,4));
	    int per=zabTools.getInt(date.substring(5,7));
	    
	    double comm=0,bal=0;
	    
	    // The commission rate is the xvatrate of the xcodes row of type "Bank" for the issuing
	    // bank; paid 2000 at rate 1.5 gives xcomm 30.
	    comm=zabTools.getDouble(zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Bank' and xcode='"+issuebank+"')")+"");
	    if(paid==0)
	    	paid=due;
	    
	     comm=paid*comm/100;

      // Receipt vouchers come from the "AR Transactions" sequence, prefixed "RC--" and 12
      // characters long.
      String trnnum=zabinfo.getTrn(id,"AR Transactions","RC--",12);
      		        
	    disc=totamt*disc/100;
	    disc+=discf;
	    
	    sa=new String[35];
	    sa[0] = "buffer arhed";
	    sa[1] = "set arhed.xvoucher=" + DQUOTE + trnnum + DQUOTE;
	     sa[2] = "set arhed.xdate=" + DQUOTE + zabTools.getDate(date) + DQUOTE;
	     sa[3] = "set arhed.xcus=" + DQUOTE + cus + DQUOTE;
	     sa[4] = "set arhed.xorg=" + DQUOTE + zabinfo.getLookupValue("cacus.xorg(xcus = '"+cus+"')") + DQUOTE;
	     sa[5] = "set arhed.xref=" + DQUOTE + ref + DQUOTE;
	     sa[6] = "set arhed.xcur=\"BDT\"";
	     sa[7] = "set arhed.xexch=1";
	     sa[8] = "set arhed.xprime=" + paid;
	     sa[9] = "set arhed.xbase=" + paid;
	     sa[10] = "set arhed.xbalprime=" + paid;
	     sa[11] = "set arhed.xbalbase=" + paid;
	     sa[12] = "set arhed.xyear=" + year;
	     sa[13] = "set arhed.xper=" + per;
	     sa[14] = "set arhed.xnote=" + DQUOTE + note + DQUOTE;
	     sa[15] = "set arhed.xstatusjv=\"Open\"";
	     sa[16] = "set arhed.xcase=" + DQUOTE + caseno + DQUOTE;
	     sa[17] = "set arhed.xsign=-1";
	     sa[18] = "set arhed.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
	     sa[19] = "set arhed.xepisodeno="+ zabTools.getInt(episodeno);
	     sa[20] = "set arhed.xpatient=" + DQUOTE + patient + DQUOTE;
	     sa[21] = "set arhed.xdocnum=" + DQUOTE + "" + DQUOTE;
	     sa[22] = "set arhed.xordernum=" + DQUOTE + dornum + DQUOTE;
	     sa[23] = "set arhed.xgcus=" + DQUOTE + zabinfo.getLookupValue("mmpatient.xgcus(xpatient = '"+patient+"')")+ DQUOTE;
	     sa[24] = "set arhed.xctype="+ DQUOTE + ctype+ DQUOTE;
	     sa[25] = "set arhed.xcrdcardno="+ DQUOTE + crdcardno + DQUOTE;
	     sa[26] = "set arhed.xissuebank="+ DQUOTE + issuebank + DQUOTE;
	     sa[27] = "set arhed.xauthorno="+ DQUOTE + authorno + DQUOTE;
	     sa[28] = "set arhed.xpaytype="+ DQUOTE + paytype + DQUOTE;
	     sa[29] = "set arhed.xcomm="+ comm;
	     sa[30] = "set arhed.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
	     sa[31] = "set arhed.xaction=\"Receipt\"";
	     sa[32] = "set arhed.xstatusord=\"Open\"";
	     sa[33] = "set arhed.xstatusord=\"Outpatient\"";
	     sa[34] = "insert arhed";
	
	     s = zabDisplay.process(sa,field,zabinfo,form);
	     
	     sql="select sum(xprime) from arhed where xordernum='"+dornum+"'";
	     sql+=" and xsign<0";
		 result=zabinfo.getSqlValues(sql);
		 // The sum includes the receipt just inserted, so bal is everything received to date.
		 bal=zabTools.getDouble(result[0]);	
	    
		 sql="update arhed set xbalprime="+(netamt-bal)+",";
		 sql+="xbalbase="+(netamt-bal)+"";
		 sql+=" where xvoucher='"+dornum+"'";
		 zabinfo.executeSql(sql);
	     
		 if(statusjv.equals("Partially Received"))
		     paid=netamt-bal;
		
	     sql="update opdoheader set xdue="+(netamt-bal)+"";
	     sql+=",xpaid="+bal+"";
	     sql+=",xpaytype='',xctype='',xcrdcardno='',xauthorno='',xissuebank=''";
	     // "Paid" only when netamt equals bal exactly as doubles: net 1374 with receipts 1000 then
	     // 374 ends "Paid", while any remaining difference, even a fraction, keeps "Partially
	     // Paid".
	     if (netamt==bal)
	    	 sql+=",xstatusjv='Paid'";
	     else
	    	 sql+=",xstatusjv='Partially Paid'";	
	    
	     sql+=" where xdornum='"+dornum+"'";
	     zabinfo.executeSql(sql);
		 zabDisplay.takeAction(zabinfo,form,"Show");
	    
	    return "";
}

/**
 * datarow must follow TransfertoARSingleOutpatient's select: 0 xcus, 1 xref, 2 xcur, 3 xexch, 5
 * xcase, 6 xepisodeno, 7 xpatient. date must be text with the year in characters 0-3 and per in
 * characters 5-6.
 */
public String insertARHeader(String[] datarow,String ordernum,String date,int sign,double totamt,double disc,double vatbal,double vat)
{
	final int year,per;
	date=date.substring(0,10);
	year=zabTools.getInt(date.substring(0,4));
	per=zabTools.getInt(date.substring(5,7));
	double total=0;
		
	// Example: 1500 - 170 + 66.5 = 1396.5; base amounts multiply this by xexch, so with xexch 1
	// they equal prime.
	total=totamt-disc+vatbal;

	sa=new String[30];
	sa[0] = "buffer arhed";
	sa[1] = "set arhed.xvoucher=" + DQUOTE + ordernum + DQUOTE;
	sa[2] = "set arhed.xdate=" + DQUOTE + zabTools.getDate(date) + DQUOTE;
	sa[3] = "set arhed.xcus=" + DQUOTE + datarow[0] + DQUOTE;
	sa[5] = "set arhed.xref=" + DQUOTE + datarow[1] + DQUOTE;
	sa[6] = "set arhed.xcur=" + DQUOTE + datarow[2]+ DQUOTE;
	sa[7] = "set arhed.xexch=" + zabTools.getDouble(datarow[3]);
	sa[8] = "set arhed.xprime=" + total;
	sa[9] = "set arhed.xbase=" + total*zabTools.getDouble(datarow[3]);
	sa[10] = "set arhed.xbalprime=" + total;
	sa[11] = "set arhed.xbalbase=" + total*zabTools.getDouble(datarow[3]);
	sa[12] = "set arhed.xyear=" + year;
	sa[13] = "set arhed.xper=" + per;
	sa[15] = "set arhed.xnote=\"Transfer from OP\"";
	sa[16] = "set arhed.xstatusjv=\"Open\"";
	sa[17] = "set arhed.xcase=" + DQUOTE + datarow[5] + DQUOTE;
	sa[18] = "set arhed.xsign=" + sign;
	sa[19] = "set arhed.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
	sa[20] = "set arhed.xepisodeno=" + zabTools.getInt(datarow[6]);
	sa[21] = "set arhed.xpatient=" + DQUOTE + datarow[7] + DQUOTE;
	sa[22] = "set arhed.xdocnum=" + DQUOTE + ordernum + DQUOTE;
	sa[23] = "set arhed.xtotamt=" + totamt;
	sa[24] = "set arhed.xvatamt=" + vatbal;
	sa[25] = "set arhed.xvatrate=" + vat;
	sa[26] = "set arhed.xdiscamt=" + disc;
	sa[27] = "set arhed.xgcus=" + DQUOTE + zabinfo.getLookupValue("mmpatient.xgcus(xpatient = '"+datarow[7]+"')")+ DQUOTE;
	sa[28] = "set arhed.xepisodetype=" +  DQUOTE + "Outpatient" + DQUOTE;
	
	sa[29] = "insert arhed";

	s = zabDisplay.process(sa,field,zabinfo,form);
	return s;
}

/**
 * Inserts one row into the named table, allocating percent of the produced quantity rounded to two
 * places: 0.25 of xqtyprd 10 gives 2.5. datarow is produced quantity, unit, description.
 */
public void insertDetail(String detailfilename,String[] datarow,String item,String wh,String sp,int year,int per,double percent,int row)
{
	String[] result=null;
		
	sa=new String[12];
	sa[0] = "buffer " + detailfilename;
	sa[1] = "set "+detailfilename+".xyear=" +year;
	sa[2] = "set "+detailfilename+".xper=" + per;
	sa[3] = "set "+detailfilename+".xwh=" + '"' + wh + '"';
	sa[4] = "set "+detailfilename+".xsp=" + '"' + sp + '"';
	sa[5] = "set "+detailfilename+".xrow=" + row;
	sa[6] = "set "+detailfilename+".xitem=" + '"' + item + '"';
	sa[7] = "set "+detailfilename+".xdesc=" + '"' + datarow[2] + '"';
	sa[8] = "set "+detailfilename+".xqtyprd=" + zabTools.getDouble(datarow[0]);
	sa[9] = "set "+detailfilename+".xqtyalc=" + zabTools.round(percent*zabTools.getDouble(datarow[0]),2);
	sa[10] = "set "+detailfilename+".xunit=" + '"'+datarow[1] + '"';
	sa[11] = "insert " + detailfilename;
	
	s = zabDisplay.process(sa,field,zabinfo, form);
}


/**
 * Draws a "DO--" number of length 10, inserts the header, marks the order "DO Created", then
 * copies each row with undelivered quantity. A second run still inserts a header but finds nothing
 * outstanding.
 */
public String CreateDO()
{
	  String[] datarow=null;
	  String[] result=null;
	  String ordernum=zabDisplay.getField("xordernum",form.objects).value;
	  String dornum=zabinfo.getTrn(id,"DO Number","DO--",10);
	  double qtyord=0,qtydel=0,curqtydel=0,qtydoc=0,doqty=0;
		
	  insertDOheader(ordernum,dornum);
		

	  sql ="update opordheader set xstatusord='DO Created' where xordernum='"+ordernum+"'";
	  zabinfo.executeSql(sql);
	  zabDisplay.takeAction(zabinfo,form,"Show"); 
	  
	  sql ="select xrow from oporddetail where xordernum = '"+ordernum+"'";
	  datarow = zabinfo.getSqlValues(sql);
	  if(datarow!=null)
	  {
		  for (int i=0;i<datarow.length;i++)
		  {
		    	sql ="select xitem,xunit,xqtyord,xqtydel,xrate,xlineamt,xdesc from oporddetail where ";
		    	sql+="xordernum = '"+ordernum+"' and xrow = '"+datarow[i]+"'";
		    	result = zabinfo.getSqlRow(sql);
		    	if (result!=null)
		    	{
		    		qtyord = zabTools.getDouble(result[2]);
		    		qtydel = zabTools.getDouble(result[3]);
		    	}
		    	// Ordered 10 and delivered 4 give a DO line of 6; rows with nothing outstanding
		    	// get no line.
		    	doqty = qtyord-qtydel;
		    	if (doqty>0)
		    	{
		    		insertDOdetail(dornum,zabTools.getInt(datarow[i]),result,doqty,ordernum);
		    	}
		    	// xqtydel is set to xqtyord for every row, which is what keeps a later run from
		    	// copying the same quantity again.
		    	zabinfo.executeSql("update oporddetail set xqtydel='"+qtyord+"' where xordernum='" + ordernum+"' and xrow='"+datarow[i]+"'");
		  }
	  }
	  return "<font color=white size=5>DO Number "+dornum+" Created</font>";
}

/**
 * Dates the DO today, takes year and per from that date's text, and copies customer, currency,
 * warehouse, reference, total and delivery from the order header; a missing order header inserts
 * nothing. New DOs start with xstatusord and xstatusar "Open".
 */
public void insertDOheader(final String ordernum,final String dornum)
{
	final int year,per;
	String[] datarow=null;

	java.sql.Date today=new java.sql.Date(System.currentTimeMillis ());
	today=zabTools.getDate((today+"").substring(0,10));
	year=zabTools.getInt((today+"").substring(0,4));
	per=zabTools.getInt((today+"").substring(5,7));
	sql ="select xcus,xref,xcur,xexch,xwh,xorg,xtotamt,xdelivery from opordheader where ";
	sql+=" xordernum = '"+ordernum+"'";
	datarow = zabinfo.getSqlRow (sql);
	if (datarow!=null)
	{
		sa=new String[17];
		
		sa[0] = "buffer opdoheader";
		sa[1] = "set opdoheader.xdornum=" + DQUOTE + dornum + DQUOTE;
		sa[2] = "set opdoheader.xdate=" + DQUOTE  +today+ DQUOTE;
		sa[3] = "set opdoheader.xcus=" + DQUOTE + datarow[0] + DQUOTE;
		sa[4] = "set opdoheader.xorg=" + DQUOTE + datarow[5] + DQUOTE;
		sa[5] = "set opdoheader.xstatusord=\"Open\"";
		sa[6] = "set opdoheader.xcur=" + DQUOTE + datarow[2] + DQUOTE;
		sa[7] = "set opdoheader.xexch=" + zabTools.getDouble(datarow[3]);
		sa[8] = "set opdoheader.xwh=" + DQUOTE + datarow[4] + DQUOTE;
		sa[9] = "set opdoheader.xordernum=" + DQUOTE + ordernum + DQUOTE;
		sa[10] = "set opdoheader.xref=" + DQUOTE + datarow[1] + DQUOTE;
		sa[11] = "set opdoheader.xtotamt="+zabTools.getDouble(datarow[6]);
		sa[12] = "set opdoheader.xdelivery="+DQUOTE + datarow[7] + DQUOTE;
		sa[13] = "set opdoheader.xstatusar="+DQUOTE + "Open" + DQUOTE;
		sa[14] = "set opdoheader.xyear="+year;
		sa[15] = "set opdoheader.xper="+per;
		sa[16] = "insert opdoheader";
		
		s = zabDisplay.process(sa, field,zabinfo,form);
	}
}

/**
 * The order's row number becomes the DO row; result must be in CreateDO's select order. xqtyord is
 * the outstanding doqty, while rate and line amount are copied from the order line unchanged.
 */
public void insertDOdetail(final String dornum,final int orderrow,final String[] result,final double doqty,final String ordernum)
{
	String[] datarow=null;
	
	sa=new String[12];
	
	sa[0] = "buffer opdodetail";
	sa[1] = "set opdodetail.xdornum=" + DQUOTE + dornum + DQUOTE;
	sa[2] = "set opdodetail.xrow=" + orderrow;
	sa[3] = "set opdodetail.xitem=" + DQUOTE + result[0] + DQUOTE;
	sa[4] = "set opdodetail.xunit=" + DQUOTE + result[1] + DQUOTE;
	sa[5] = "set opdodetail.xqtyord=" + doqty;
	sa[6] = "set opdodetail.xordernum=" + DQUOTE + ordernum + DQUOTE;
	sa[7] = "set opdodetail.xrate="+zabTools.getDouble(result[4]);
	sa[8] = "set opdodetail.xlineamt="+zabTools.getDouble(result[5]);
	sa[9] = "set opdodetail.zauserid="+DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
	sa[10] = "set opdodetail.xdesc="+DQUOTE + result[6] + DQUOTE;
	sa[11] = "insert opdodetail";
	
	s = zabDisplay.process(sa, field,zabinfo,form);
}

/**
 * Stores form xqtyord times xrate as the line amount, then sets the header's xtotamt to the sum of
 * its lines; lines of 37.5 and 62.5 give 100.
 */
public String ValidateAfterDetailOp(String param)
{
	String[] datarow=null;
	String[] sa=zabTools.parse(param,",");
	final String dornum=zabinfo.get(sa[0]),dorrow=zabinfo.get(sa[1]);
	String status="";
	double rate=zabTools.getDouble(zabDisplay.getField("xrate",form.objects).value);
	double qty=zabTools.getDouble(zabDisplay.getField("xqtyord",form.objects).value);
	double qtydel=0;
	
	sql ="update opdodetail set xlineamt = "+qty*rate+" where";
	sql+=" xdornum = '"+dornum+"' and xrow = '"+dorrow+"'";
	zabinfo.executeSql(sql);
	zabDisplay.takeAction(zabinfo,form,"Show");
	
	// the header total is the sum of its lines
	try {
		// The sum is filtered by the session id as zid as well as the DO number.
		java.sql.PreparedStatement ps = zabinfo.con.prepareStatement("select sum(xlineamt) from opdodetail where zid=? and xdornum=?");
		ps.setInt(1, zabTools.getInt(id));
		ps.setString(2, dornum);
		java.sql.ResultSet rs = ps.executeQuery();
		rs.next();
		sql ="update opdoheader set xtotamt = "+rs.getBigDecimal(1)+" where";
		ps.close();
	} catch (java.sql.SQLException e) {
		return e.getMessage();
	}
	sql+=" xdornum = '"+dornum+"'";
	zabinfo.executeSql(sql);
	
	return "";
}

/**
 * With type "OP" every line of the form's DO gets an oplabheader row marked "Incomplete" plus
 * oplabdetail rows; otherwise only the form's current line of an inpatient order is queued into
 * the ip tables.
 */
public String TransfertoLab(String param)
{
		sa=zabTools.parse(param,",");
		String type=sa[1];
		String[] result=null,presult=null,datarow=null,insertfile=null;
		String item="",patient="",dornum="",date="",caseno="";
		String episodeno="";
		int row = 0;
		
		if(type.equals("OP"))
		{	 
	      patient=zabDisplay.getField("xpatient",form.objects).value;
		  dornum=zabDisplay.getField("xdornum",form.objects).value;
		  date=zabDisplay.getField("xdate",form.objects).value;
		  
		  caseno=zabDisplay.getField("xcase",form.objects).value;
		  episodeno=zabDisplay.getField("xepisodeno",form.objects).value;
		  
		  sql="select xrow from opdodetail where xdornum='"+dornum+"'";
		  result=zabinfo.getSqlValues(sql);
		  
		  // The DO must have lines, since result is iterated without a null check.
		  for(int i=0;i<result.length;i++)
		  {
			  row=zabTools.getInt(result[i]);
			  sql="select xitem from opdodetail where xdornum='"+dornum+"' and xrow="+row+"";
              datarow=zabinfo.getSqlRow(sql);
              
              insertfile=new String[14];
              insertfile[0] = "buffer oplabheader";
              insertfile[1] = "set oplabheader.xdornum=" + DQUOTE + dornum + DQUOTE;
              insertfile[2] = "set oplabheader.xrow=" + row;
              insertfile[3] = "set oplabheader.xitem=" + DQUOTE + datarow[0] + DQUOTE;
              insertfile[4] = "set oplabheader.xname=" + DQUOTE + zabinfo.getLookupValue("caitem.xdesc(xitem='"+datarow[0]+"')")+ DQUOTE;
              insertfile[5] = "set oplabheader.xdate=" + DQUOTE + zabTools.getDate(date.substring(0,10)) + DQUOTE;
              insertfile[6] = "set oplabheader.xpatient=" + DQUOTE + patient + DQUOTE;
              insertfile[7] = "set oplabheader.xcollection=\"\"";
              insertfile[8] = "set oplabheader.xstatuslab=\"Incomplete\"";
              insertfile[9] = "set oplabheader.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
              insertfile[10] = "set oplabheader.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
              insertfile[11] = "set oplabheader.xcase=" + DQUOTE + caseno + DQUOTE;
              insertfile[12] = "set oplabheader.xepisodeno=" + zabTools.getInt(episodeno) + "";
              insertfile[13] = "insert oplabheader";
             
              sql=zabDisplay.process(insertfile,field,zabinfo,form);
              
              sql="select xrow from caitemlcpanel where xitem='"+datarow[0]+"'";
              presult=zabinfo.getSqlValues(sql);
              
              int docrow=0;
              
              // Detail rows follow the item's caitemlcpanel entries, numbered by xdocrow from 1;
              // an item with no panel gets one row carrying the item's description.
              if(presult!=null)
              {
            	  for(int j=0;j<presult.length;j++)
            	  {
            		  docrow++;
            		  insertfile=new String[10];
            		  insertfile[0] = "buffer oplabdetail";
            		  insertfile[1] = "set oplabdetail.xdornum=" + DQUOTE + dornum + DQUOTE;
            		  insertfile[2] = "set oplabdetail.xrow=" + row;
            		  insertfile[3] = "set oplabdetail.xdocrow=" + docrow;
            		  insertfile[4] = "set oplabdetail.xdesc=" + DQUOTE + zabinfo.getLookupValue("caitemlcpanel.xdesc(xitem='"+datarow[0]+"' and xrow='"+presult[j]+"')")+ DQUOTE;
            		  insertfile[5] = "set oplabdetail.xresult=\"\"";
            		  insertfile[7] = "set oplabdetail.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
            		  insertfile[8] = "set oplabdetail.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
            		  insertfile[9] = "insert oplabdetail";
            		  sql=zabDisplay.process(insertfile, field,zabinfo,form);
            	  }
              }
              else
              {
            	  insertfile=new String[10];
	      		  insertfile[0] = "buffer oplabdetail";
	      		  insertfile[1] = "set oplabdetail.xdornum=" + DQUOTE + dornum + DQUOTE;
	      		  insertfile[2] = "set oplabdetail.xrow=" + row;
	      		  insertfile[3] = "set oplabdetail.xdocrow=1";
	      		  insertfile[4] = "set oplabdetail.xdesc=" + DQUOTE + zabinfo.getLookupValue("caitem.xdesc(xitem = '"+datarow[0]+"')")+ DQUOTE;
	      		  insertfile[5] = "set oplabdetail.xresult=\"\"";
	      		  insertfile[7] = "set oplabdetail.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
	      		  insertfile[8] = "set oplabdetail.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
	      		  insertfile[9] = "insert oplabdetail";
	      		  sql=zabDisplay.process(insertfile, field,zabinfo,form);
              }
		  }
		  
		  return "";
	   }

	    // On the inpatient path the first parameter part names the field holding the order number,
	    // and header values come from opdoheaderip.
	    dornum=zabinfo.get(sa[0]);
		int rrow=zabTools.getInt(zabDisplay.getField("xrow",form.objects).value);
		System.err.println(dornum+" "+rrow);
		
		sql="select xdate,xcase,xepisodeno,xtrn,xyearperdate,xpatient from opdoheaderip where xdornum='"+dornum+"'";
		datarow=zabinfo.getSqlRow(sql);
		
		date=datarow[0];	
		caseno=datarow[1];
		episodeno=datarow[2];
		final String trn=datarow[3];
		final String yearperdate=datarow[4];
		patient=datarow[5];
		
		item=zabDisplay.getField("xitem",form.objects).value;
		
		insertfile=new String[16];
        insertfile[0] = "buffer oplabheaderip";
        insertfile[1] = "set oplabheaderip.xdornum=" + DQUOTE + dornum + DQUOTE;
        insertfile[2] = "set oplabheaderip.xrow=" + rrow;
        insertfile[3] = "set oplabheaderip.xtrn=" + DQUOTE + trn + DQUOTE;
        insertfile[4] = "set oplabheaderip.xpatient=" + DQUOTE + patient + DQUOTE;
        insertfile[5] = "set oplabheaderip.xyearperdate=" + zabTools.getInt(yearperdate);
        insertfile[6] = "set oplabheaderip.xitem=" + DQUOTE + item + DQUOTE;
        insertfile[7] = "set oplabheaderip.xname=" + DQUOTE + zabinfo.getLookupValue("caitem.xdesc(xitem='"+item+"')")+ DQUOTE;
        insertfile[8] = "set oplabheaderip.xdate=" + DQUOTE + zabTools.getDate(date.substring(0,10)) + DQUOTE;
        insertfile[9] = "set oplabheaderip.xcollection=\"\"";
        insertfile[10] = "set oplabheaderip.xstatuslab=\"Incomplete\"";
        insertfile[11] = "set oplabheaderip.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
        insertfile[12] = "set oplabheaderip.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
        insertfile[13] = "set oplabheaderip.xcase=" + DQUOTE + caseno + DQUOTE;
        insertfile[14] = "set oplabheaderip.xepisodeno=" + zabTools.getInt(episodeno) + "";
        insertfile[15] = "insert oplabheaderip";
		
        sql=zabDisplay.process(insertfile,field,zabinfo,form);
        
        sql="select xrow from caitemlcpanel where xitem='"+item+"'";
        presult=zabinfo.getSqlValues(sql);
        
        int docrow=0;
        
        if(presult!=null)
        {
      	  for(int j=0;j<presult.length;j++)
      	  {
      		  docrow++;
      		  insertfile=new String[9];
      		  insertfile[0] = "buffer oplabdetailip";
      		  insertfile[1] = "set oplabdetailip.xdornum=" + DQUOTE + dornum + DQUOTE;
      		  insertfile[2] = "set oplabdetailip.xrow=" + rrow;
      		  insertfile[3] = "set oplabdetailip.xdocrow=" + docrow;
      		  insertfile[4] = "set oplabdetailip.xdesc=" + DQUOTE + zabinfo.getLookupValue("caitemlcpanel.xdesc(xitem='"+item+"' and xrow='"+presult[j]+"')")+ DQUOTE;
      		  insertfile[5] = "set oplabdetailip.xresult=\"\"";
      		  insertfile[6] = "set oplabdetailip.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
      		  insertfile[7] = "set oplabdetailip.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
      		  insertfile[8] = "insert oplabdetailip";
      		  sql=zabDisplay.process(insertfile, field,zabinfo,form);
      	  }
      	  // With panel rows the method returns here, so the single fallback detail below is
      	  // written only for items without a panel.
      	  return "";
        }
        
		insertfile=new String[9];
  		insertfile[0] = "buffer oplabdetailip";
  		insertfile[1] = "set oplabdetailip.xdornum=" + DQUOTE + dornum + DQUOTE;
  		insertfile[2] = "set oplabdetailip.xrow=" + rrow;
  		insertfile[3] = "set oplabdetailip.xdocrow=1";
  		insertfile[4] = "set oplabdetailip.xdesc=" + DQUOTE + zabinfo.getLookupValue("caitem.xdesc(xitem = '"+item+"')")+ DQUOTE;
  		insertfile[5] = "set oplabdetailip.xresult=\"\"";
  		insertfile[6] = "set oplabdetailip.zauserid=" + DQUOTE + zabinfo.ses.getAttribute ("email") + DQUOTE;
  		insertfile[7] = "set oplabdetailip.ztime=" + DQUOTE + new java.sql.Timestamp (System.currentTimeMillis ()) + DQUOTE;
  		insertfile[8] = "insert oplabdetailip";
  		sql=zabDisplay.process(insertfile, field,zabinfo,form);
  		
      	return "";
}

}
