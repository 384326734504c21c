/*
 * Handles order-processing commands for sales documents: it checks stock and return quantities,
 * recalculates line and header amounts, confirms documents into inventory transactions, creates
 * delivery orders from orders, copies a full return, and posts a document to receivables.
 * getResult is the single entry point; it dispatches on characters of the command through a chain
 * of small dispatchers down to one worker method. setData must run before any command, because the
 * workers read zabinfo and id, and setForm and setField supply the form and field that every
 * zabDisplay call uses. The workers share the instance fields sql, result, datarow, sa and s as
 * scratch space, so each call overwrites what the previous one left there. New rows are written by
 * handing zabDisplay.process a string array of "buffer", "set" and "insert" statements.
 */
package elrezo.zab;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Vector;

public class optechnics implements zabInterface
{
	public zabInfo zabinfo=null;
	public zabFields field=null;
	public zabForm form=null;
	/**
	 * Session value "id", read in setData; getTrn receives it when numbering new delivery orders
	 * and inventory transactions.
	 */
	public String id=null;
	/**
	 * Holds either the comma-split argument of the current command or the statement array for
	 * zabDisplay.process; each worker replaces it, so a nested insert call discards its caller's
	 * parsed arguments.
	 */
	String[] sa=null;
	/**
	 * Scratch buffers shared by all workers. Confirm relies on insertIMtrn touching datarow and sa
	 * but not result, because its loop keeps reading result between calls.
	 */
	String sql="";
	String s="";
	String[] result = null;
	String[][] resultrow = null;
	String[] datarow = null;
	/**
	 * Wraps string values in the generated "set" statements, for example set imtrn.xwh="W1".
	 */
	final static char DQUOTE = '\"';

 public void setData(zabInfo zabinfo1)
 {
  zabinfo=zabinfo1;
  // Every later getTrn call uses this session attribute, so setData must run before getResult.
  id=(String)zabinfo.ses.getAttribute("id");
 }

 public void setForm(zabForm form1)
 {
  form=form1;
 }

 public void setField(zabFields field1)
 {
  field=field1;
 }

 public String getResult(String Command)
 {
 String result="";
  // Two parses of the same command: arg0 supplies the characters to switch on, and the
  // brace-delimited parse supplies the arg and command handed to the workers.
  Argument arg0=new Argument(Command);
  Argument arg1=new Argument(Command,'{','}');
  char opt=arg0.c0;

  switch(opt)
  {
   case 't'://transfer to AR
   {
    result=Transfer(arg1.arg,arg1.command);
    break;
   }

   case 'v'://validate
   {
    result=Validate(arg1.arg,arg1.command);
    break;
   }

   case 'c'://confirm or checkStockinhand
   {
	   // Any second-level character other than 'n' or 'e' creates a delivery order.
	   switch (arg0.c2)
	   {
		   case 'n'://confirm
		   {
			   result=Confirm(arg1.arg);
			   break;
		   }
		   case 'e'://check stock in hand
		   {
			   result=checkStockInhand(arg1.arg);
			   break;
		   }
		   default://create DO
		   {
			   result=CreateDO();
			   break;
		   }
	   }
	   break;
   }

   case 'f'://full Return
   {
    result=fullReturn();
    break;
   }
  }
 // Stays empty when no case matches, which callers see the same as a successful command that
 // returned no message.
 return result;
 }
 
/**
 * Returns the Vector stored in zabinfo.fields under the current form's key, or null when that key
 * has no entry.
 */
public Vector getVector()
 {
  Vector v=null;
  if (zabinfo.fields.get(zabinfo.currentForm)!=null)
   v=(Vector)zabinfo.fields.get(zabinfo.currentForm);
  return v;
 }

 public String Transfer(String arg,String command)
 {
  // The whole command string reaches every dispatcher unchanged, so each level checks its own
  // fixed position; a command shorter than 13 characters throws StringIndexOutOfBoundsException
  // here.
  switch(command.charAt(12))
  {
   case 's':
   {
    return TransfertoARSingle(arg);
   }

   default:
   {
    return "";
   }
  }
 }

 public String Validate(String arg,String command)
 {
  // 'b' routes to the checks made before a save and 'a' to the recalculations made after it; any
  // other character returns "" and does nothing.
  switch(command.charAt(8))
  {
   case 'b':
   {
    return ValidateBefore(arg,command);
   }

   case 'a':
   {
    return ValidateAfter(arg,command);
   }

   default:
   {
    return "";
   }
  }

 }

 public String ValidateBefore(String arg,String command)
 {
  // Position 14 picks header or detail validation; the header and detail branches below then read
  // position 20.
  switch(command.charAt(14))
  {
   case 'h':
   {
    return ValidateBeforeHeader(command);
   }
   case 'd':
   {
    return ValidateBeforeDetail(arg,command);
   }
   default:
   {
    return "";
   }
  }
 }


 public String ValidateAfterDetail(String arg,String command)
 {
  // Position 19 picks the document kind, and each branch takes the same comma-separated arg.
  switch(command.charAt(19))
  {
   case 'o'://OP Return
   {
    return ValidateAfterDetailOp(arg);
   }

   case 'c'://Customer Return
   {
    return ValidateAfterDetailCRN(arg);
   }
   case 'd'://Delivery Order
   {
    return ValidateAfterDetailDO(arg);
   }
   default:
   {
    return "";
   }
  }
 }

 public String ValidateBeforeHeader(String command)
 {
  switch(command.charAt(20))
  {
   case 'c':
   {
    return ValidateBeforeHeaderCRN();
   }

   default:
   {
    return "";
   }
  }
 }

 public String ValidateBeforeDetail(String arg,String command)
 {
  switch(command.charAt(20))
  {
   case 'o'://OP
   {
    return ValidateBeforeDetailOP(arg);
   }

   case 'c'://CRN
   {
    return ValidateBeforeDetailCRN(arg);
   }
   default:
   {
    return "";
   }
  }
 }

 public String ValidateAfter(String arg,String command)
 {
  switch(command.charAt(13))
  {
   case 'd':
   {
    return ValidateAfterDetail(arg,command);
   }

   default:
   {
    return "";
   }
  }
 }

 public String ValidateBeforeHeaderCRN()
 {
  String result="";
  result=setCRNHeaderValue();
  return result;
 }

 public String ValidateBeforeDetailOP(String arg)
 {
   String result="";
   // result is always empty at this test, so the stock check always runs and its message is
   // returned unchanged.
   if(!result.startsWith("**error"))
   {
    result=checkStockInhand(arg);
   }

  return result;
 }

 public String ValidateBeforeDetailCRN(String arg)
 {
  String result="";

   if(!result.startsWith("**error"))
   {
    result=checkItem(arg);
   }

  return result;
 }

 /**
  * arg holds three comma-separated parts: the key field name, which is both a column name and a
  * key for zabinfo.get, then the detail table and the header table. The line amount must be
  * written before the header total, because totAmt sums xlineamt.
  */
 public String ValidateAfterDetailOp(String arg)
 {
  sa = zabTools.parse(arg,",");
 	String trnnum = sa[0];
 	String detailfilename = sa[1];
 	String headerfilename = sa[2];
 	updateLineAmt(trnnum,detailfilename,headerfilename);
 	totAmt(trnnum,detailfilename,headerfilename);
 	return "";
 }
 
 public void updateLineAmt(String trnnum,String detailfilename,String headerfilename)
{
	double qtyord = 0.00;
	double rate = 0.00;
	double lineamt = 0.00;
	// The row being edited comes from the form's xrow field, not from arg.
	int row =zabTools.getInt(zabDisplay.getField("xrow", form.objects).value);
	sql = "select xqtyord,xrate from "+detailfilename+" where "+trnnum+" = '"+zabinfo.get(trnnum)+"' and xrow = '"+row+"'";
	result = zabinfo.getSqlRow(sql);
	// When the row is missing, quantity and rate stay 0, so 0 is written as the line amount;
	// otherwise for example 3 × 12.5 gives 37.5.
	if(result != null)
	{
		qtyord = zabTools.getDouble(result[0]);
		rate = zabTools.getDouble(result[1]);
	}
	lineamt = qtyord * rate;
	sql = "update "+detailfilename+" set xlineamt = '"+lineamt+"' where "+trnnum+" = '"+zabinfo.get(trnnum)+"' and xrow = '"+row+"'";
	zabinfo.executeSql(sql);
	// Redisplays the form so the recalculated value shows.
	zabDisplay.takeAction(zabinfo,form,"Show");
}
public void totAmt(String trnnum,String detailfilename,String headerfilename)
{
	double totamt = 0.00;
	double totqty = 0.00;
	double discf = 0.00;
	double disc = 0.00;
	// Adds up every detail line of the transaction and writes the sum, rounded to 2 places,
	// unquoted into the header's xtotamt.
	sql = "select sum(xlineamt) from "+detailfilename+" where "+trnnum+" = '"+zabinfo.get(trnnum)+"'";
	result = zabinfo.getSqlValues(sql);
	totamt = zabTools.getDouble(result[0]);
	sql = "update "+headerfilename+" set xtotamt = "+zabTools.round(totamt,2)+" where "+trnnum+" = '"+zabinfo.get(trnnum)+"'";
	zabinfo.executeSql(sql);
	zabDisplay.takeAction(zabinfo,form,"Show");
}

 /**
  * arg holds five comma-separated parts: the order key field, an unread command part, the header
  * table, and names looked up in zabinfo for the detail table and the ordered quantity. It returns
  * "**error=" plus a message on failure, or "" when the quantity passes.
  */
 public String checkStockInhand(String arg)
 {
  sa = zabTools.parse(arg,",");
 	String ordertype = sa[0];
 	String ordernum = zabinfo.get(sa[0]);
 	String command = sa[1];
 	String headerfilename = sa[2];
 	String detailfilename = zabinfo.get(sa[3]);
 	double qtyord = zabTools.getDouble(zabinfo.get(sa[4]));
 	double inhand = 0.00;
 	double quantity = 0.00;
 	// getLookupValue takes "table.column(condition)"; the warehouse comes from the document
 	// header, not from the detail line.
 	String wh = ""+zabinfo.getLookupValue(headerfilename+".xwh("+ordertype+" = '"+ordernum+"')");
 	String item = sqlEscape(zabDisplay.getField("xitem",form.objects).value);
 	sql = "select xinhand from imstock where xitem = '"+item+"' and xwh = '"+wh+"'";
 	result = zabinfo.getSqlRow(sql);
 	// An item with no imstock row counts as 0 in hand, so any positive quantity then fails the
 	// first test.
 	if(result == null)
 	{
 		inhand = 0.00;
 	}
 	else
 		inhand = zabTools.getDouble(result[0]);
	// The stock test runs first: with 10 in hand, an order for 12 returns "...Available Stock
	// is:10.0"; an order for 0 passes that test and fails the second.
	if(qtyord > inhand)
 		return "**error=Cannot Proceed - Available Stock is:"+inhand;
 	else
 		if(qtyord <= 0)
			return "**error=Cannot Proceed - Ordereded Quantity is:"+qtyord;

 	return "";
 }

 public String checkItem(String arg)
 {
 	// The return's order number is looked up from its CRN header, and the item's delivered row is
 	// found in opdodetail under that number.
 	String crnnum = zabinfo.get(arg);
 	double qtyord = zabTools.getDouble(zabDisplay.getField("xqtyord",form.objects).value);
 	double amt = 0.00;
 	String ordernum = ""+zabinfo.getLookupValue("opcrnheader.xordernum(xcrnnum = '"+crnnum+"')");//DO's ID
 	String item = zabDisplay.getField("xitem",form.objects).value;

 	sql = "select xqtyord,xunit,xrate,xlineamt from opdodetail where xdornum = '"+ordernum+"' and xitem = '"+item+"'";
 	result = zabinfo.getSqlRow(sql);
 	if(result == null)
 		return "**error=Cannot Proceed - Item Not Found in Order";
 	// result[0] is the delivered quantity: returning 7 of a delivered 5 fails, and 0 or less also
 	// fails.
 	if(qtyord > zabTools.getDouble(result[0]))
 		return "**error=Cannot Proceed - Quantity is Greater Than Order Quantity";
 	else
 		if(qtyord <= 0)
 			return "**error=Cannot Proceed - Quantity is:"+qtyord;
 	amt = qtyord * zabTools.getDouble(result[2]);
 	return "";
 }

 public String ValidateAfterDetailCRN(String arg)
 {
  sa = zabTools.parse(arg,",");
 	String trnnum = sa[0];
 	String detailfilename = sa[1];
 	String headerfilename = sa[2];
 	updateLineAmt(trnnum,detailfilename,headerfilename);
 	totAmt(trnnum,detailfilename,headerfilename);
 	return "";
 }


 public String Confirm(String arg)
 {
  String statustype = "";
  sa = zabTools.parse(arg,",");
 	String headerfilename = sa[0];
 	String detailfilename = sa[1];
 	String trntype = sa[2];
  // The transaction field decides which status column is checked and set: xcrnnum uses xstatuscrn
  // and xdornum uses xstatusord.
  if(trntype.equals("xcrnnum"))
  	statustype = "xstatuscrn";
  else if(trntype.equals("xdornum"))
  	statustype = "xstatusord";
 	String wh = zabDisplay.getField("xwh",form.objects).value;
 	String status = zabDisplay.getField(""+statustype+"",form.objects).value;
 	String trnnum = zabDisplay.getField(""+trntype+"",form.objects).value;
 	String date = zabDisplay.getField("xdate",form.objects).value;
 	// The form date must have at least 10 characters; its first 10 are turned into the posting
 	// date.
 	Date today = zabTools.getDate(date.substring(0,10));
 	// These messages are HTML markup without the "**error=" prefix used by the validation methods.
 	if(status.equals("Confirmed"))
 		return 	"<font color=white size=5>Cannot Proceed - Order Already Confirmed</font>";
  sql = "select xrow from "+detailfilename+" where "+trntype+" = '"+trnnum+"'";
  result = zabinfo.getSqlValues(sql);
  if(result == null)
  	return "<font color=white size=5>Cannot Proceed - No Detail Exist</font>";
  // Writes one inventory transaction for each detail row before the header is marked Confirmed, so
  // a repeat call is stopped by the status test above.
  for(int i=0;i<result.length;i++)
  {
  		System.err.println(result.length);
			s=insertIMtrn(trntype,trnnum,detailfilename,zabTools.getInt(result[i]),today,wh);
  }// end of for
	sql = "update "+headerfilename+" set "+statustype+" = 'Confirmed' where";
 	sql += " "+trntype+" = '"+trnnum+"'";
 	zabinfo.executeSql(sql);
	zabDisplay.takeAction(zabinfo,form,"Show");
 	return "";
 }

 public String insertIMtrn(String trntype,String trnnum,String detailfilename,int row,Date date,String wh)
 {
 	String item = "";
 	double qtyord = 0.00;
 	double rate = 0.00;
 	String imtrnnum = "";
 	// Needs a document number of at least 4 characters; for a return, its first 4 characters
 	// become xtrn, while a delivery order always uses "OP--".
 	String trnnum_ONE = trnnum.substring(0,4);
 	if(trntype.equals("xdornum"))
 	{
 		// A new inventory transaction number is drawn with the "OP--" prefix for delivery orders
 		// or "SR--" for returns.
 		imtrnnum = zabinfo.getTrn(id,"Inventory Transaction","OP--",10);
 		trnnum_ONE = "OP--";
 	}// end of if
 	else if(trntype.equals("xcrnnum"))
 		imtrnnum = zabinfo.getTrn(id,"Inventory Transaction","SR--",10);

 	//getting detail value
 	sql = "select xitem,xunit,xqtyord,xunit,xrate,xlineamt from "+detailfilename+" where "+trntype+" = '"+trnnum+"' and xrow = '"+row+"'";
  	datarow = zabinfo.getSqlRow(sql);
 	qtyord  = zabTools.getDouble(datarow[2]);
 	rate  = zabTools.getDouble(datarow[4]);
 	//insert into imtrn
 	sa = new String[20];
 	sa[0] = "buffer imtrn";
 	sa[1] = "set imtrn.ximtrnnum=" + DQUOTE + imtrnnum + DQUOTE;
 	sa[2] = "set imtrn.xdate=" + DQUOTE + date + DQUOTE;
 	sa[3] = "set imtrn.xitem=" + DQUOTE + datarow[0] + DQUOTE;
 	sa[4] = "set imtrn.xwh=" + DQUOTE + wh + DQUOTE;
 	sa[5] = "set imtrn.xqty="+qtyord;
 	sa[6] = "set imtrn.xdocnum=" + DQUOTE + trnnum + DQUOTE;
 	sa[7] = "set imtrn.xdocrow=" + DQUOTE + row + DQUOTE;
 	// A return puts stock back as a Receipt with sign 1; a delivery order is an Issue with sign
 	// -1, and xval is quantity × rate, for example 5 × 20 = 100.
 	sa[8] = "set imtrn.xaction=\""+(trntype.equals("xcrnnum")?"Receipt":"Issue")+"\"";
 	sa[9] = "set imtrn.xunit=" + DQUOTE + datarow[3] + DQUOTE;
 	sa[10] = "set imtrn.xrate="+rate;
 	sa[11] = "set imtrn.xval="+(qtyord * rate);
 	sa[12] = "set imtrn.xsign="+(trntype.equals("xcrnnum")?1:-1);
 	sa[13] = "set imtrn.xnote=\"Transfer from Sales\"";
 	sa[14] = "set imtrn.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
 	sa[15] = "set imtrn.xtrn="+DQUOTE+trnnum_ONE+DQUOTE;
 	sa[16] = "set imtrn.xcur="+DQUOTE+"BDT"+DQUOTE;
 	sa[17] = "set imtrn.xexch=1";
 	sa[19] = "insert imtrn";
 	s = zabDisplay.process(sa,field,zabinfo,form);
  return "";
 }

 /**
  * Removes a quantity from an item's weighted-average balance. sa[0] is the item code itself,
  * while sa[1] and sa[2] are names looked up in zabinfo for quantity and rate.
  */
 public String deleteWvgBal(String Parameter)
 {
   String s = "";
   String sql = "";
   sa = zabTools.parse(Parameter,",");
   String item = sa[0];
   double qty = zabTools.getDouble(zabinfo.get(sa[1]));
   double rate = zabTools.getDouble(zabinfo.get(sa[2]));
   double wvgbal = 0.00;
   double wvgcost = 0.00;
   double totcost = 0.00;
   sql = "select xitem,xbalance,xcost from caitemwvgbal where xitem = '"+item+"'";
   datarow = zabinfo.getSqlRow(sql);
   wvgbal = zabTools.getDouble(datarow[1]);
   wvgcost = zabTools.getDouble(datarow[2]);
   // Example: a balance of 100 at cost 10, less 20 at rate 12, gives a value of 1000 − 240 = 760
   // over 80 units, so the new cost is 9.5.
   totcost = (wvgbal * wvgcost) - (qty * rate);
   qty = wvgbal - qty;
   // A zero remaining balance keeps the old cost instead of dividing by zero.
   rate =  qty != 0 ? totcost / qty : wvgcost;
    s = "update caitemwvgbal set xbalance = "+qty+",xcost = "+rate+" where xitem ='"+item+"'";
   zabinfo.executeSql(s);
   return "";
 }

 /**
  * Doubles each single quote so the value can sit inside a quoted SQL literal, for example a'b
  * becomes a''b; null is returned as null.
  */
 private static String sqlEscape(String v)
 {
  return v == null ? null : v.replace("'", "''");
 }

 /**
  * Checks that the form's order number is a delivery order in opdoheader, then copies that order's
  * customer, organisation, warehouse, currency, exchange rate and delivery fields into the form.
  */
 public String setCRNHeaderValue()
 {
 	String ordernum = sqlEscape(zabDisplay.getField("xordernum",form.objects).value);
 	sql = "select xdornum from opdoheader where xdornum = '"+ordernum+"'";//need doheader id
 	result=zabinfo.getSqlRow(sql);

	if(result==null)
 		return "**error="+"<font color=white size=5>Cannot Proceed - Wrong Order No</font>";
 	else
 	{
 		sql = "select xcus,xorg,xwh,xcur,xexch,xdelivery from opdoheader where xdornum = '"+ordernum+"'";
 		result=zabinfo.getSqlRow(sql);
 		zabinfo.setFieldValue("xcus",result[0],form.objects);
 		zabinfo.setFieldValue("xorg",result[1],form.objects);
 		zabinfo.setFieldValue("xwh",result[2],form.objects);
 		zabinfo.setFieldValue("xcur",result[3],form.objects);
 		zabinfo.setFieldValue("xexch",result[4],form.objects);
 		zabinfo.setFieldValue("xdelivery",result[5],form.objects);
 	}
  return "";
 }

 public String fullReturn()
 {
 	String crnnum = zabDisplay.getField("xcrnnum",form.objects).value;
 	String ordernum = zabDisplay.getField("xordernum",form.objects).value;
 	String t = "ord", k = "xordernum";
 	// The return's order number may be a delivery order or a sales order; if it is found in
 	// opdoheader, the tables become opdodetail and opdoheader keyed by xdornum, otherwise
 	// oporddetail and opordheader keyed by xordernum.
 	if(zabinfo.getSqlRow("select xdornum from opdoheader where xdornum = '"+sqlEscape(ordernum)+"'") != null)
 	{
 		t = "do";
 		k = "xdornum";
 	}

 	sql = "select xrow from op"+t+"detail where "+k+" = '"+ordernum+"'";
 	result = zabinfo.getSqlValues(sql);
 	if(result == null)
 		return "<font color=white size=5>Cannot Proceed - No Detail Exist</font>";
 	// Copies every source row into the return with the same row number, and then copies the source
 	// header total into the return header.
 	for(int i=0;i<result.length;i++){

 		sql = "select xitem,xqtyord,xunit,xrate,xlineamt from op"+t+"detail where "+k+" = '"+ordernum+"' and xrow = '"+result[i]+"'";
  	datarow = zabinfo.getSqlRow(sql);
 	insertCRNDetail(crnnum,zabTools.getInt(result[i]),datarow);
 	}

 	sql = "select xtotamt from op"+t+"header where "+k+" = '"+ordernum+"'";
 	result = zabinfo.getSqlRow(sql);
 	sql = "update opcrnheader set xtotamt = '"+zabTools.getDouble(result[0])+"' where";
 	sql += " xcrnnum = '"+crnnum+"'";
 	zabinfo.executeSql(sql);


 	zabDisplay.takeAction(zabinfo,form,"Show");
  return "";
 }

 /**
  * datarow must hold xitem, xqtyord, xunit, xrate and xlineamt in that order, as selected in
  * fullReturn.
  */
 public void insertCRNDetail(String crnnum,int row,String[] datarow)
 {

 	sa = new String[9];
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

 /**
  * arg holds the header table, the document key field and a sign for the receivables header. A
  * document whose xstatusar is already Confirmed returns "" without posting anything, so each
  * document posts once.
  */
 public String TransfertoARSingle(String arg)
 {
 	sa = zabTools.parse(arg,",");
 	String headerfilename = sa[0];
 	String trntype = sa[1];
 	String trnnum = zabinfo.get(sa[1]);
  String ordernum = trnnum;
  String chalan = "";
 	int sign =zabTools.getInt(sa[2]);
 	String statustype = "";
 	String date = "";
 	int row = 0;
 	double amt =0.00;
 	double vatrate = 0.00;
 	double ait = 0.00;
 	double total = 0.00;
	double totamt = 0.00;
	double disc = 0.00;
	double discf = 0.00;
 	if(trntype.equals("xcrnnum"))
 	{
 		statustype = "xstatuscrn";
 		// The posting date comes from xdate for returns and from xdatecom for delivery orders; it
 		// must have at least 10 characters.
 		date = zabDisplay.getField("xdate",form.objects).value;//need crnheader id
 	}
 	else if(trntype.equals("xdornum"))
 	{
 		statustype = "xstatusord";
 		date = zabDisplay.getField("xdatecom",form.objects).value;//need doheader id
 	}
 	sql = "select xstatusar from "+headerfilename+" where "+trntype+" = '"+trnnum+"'";//header id
 	datarow = zabinfo.getSqlRow(sql);
 	if(datarow == null)
 		return "<font color=white size=5>Cannot Proceed - Document Not Found</font>";
 	if(datarow[0].equals("Confirmed"))
 		return "";
 	Date today = zabTools.getDate(date.substring(0,10));
 	if(trntype.equals("xdornum"))
 	{
		// Only the delivery-order query selects xdatedue as the tenth column, and insertARHeader
		// reads it only for "DO--" numbers.
		sql = "select xcus,xref,xcur,xexch,xtotamt,xvatrate,xait,xdisc,xdiscf,xdatedue from "+headerfilename+" where "+trntype+" = '"+trnnum+"'";
 		datarow = zabinfo.getSqlRow(sql);
 	}else{
		sql = "select xcus,xref,xcur,xexch,xtotamt,xvatrate,xait,xdisc,xdiscf from "+headerfilename+" where "+trntype+" = '"+trnnum+"'";
 		datarow = zabinfo.getSqlRow(sql);}
 		amt = zabTools.getDouble(datarow[4]);
 		vatrate =  zabTools.getDouble(datarow[5]);
 		ait =  zabTools.getDouble(datarow[6]);
 		totamt = zabTools.getDouble(datarow[4]);
 		disc = zabTools.getDouble(datarow[7]);
 		discf = zabTools.getDouble(datarow[8]);
 		// The discount is a percentage of the amount plus a fixed amount. Example: amount 1000, 5%
 		// plus 10 gives 60, AIT 2% gives 20 and VAT 15% gives 150, so the total is 1000 − 60 + 20
 		// + 150 = 1110.
 		disc = amt * disc / 100;
 		disc += discf;
 		disc = zabTools.getDouble(zabTools.round(disc,2));
 		ait = amt * ait /100;
 		ait = zabTools.getDouble(zabTools.round(ait,2));
 		vatrate = amt * vatrate /100;
 		vatrate = zabTools.getDouble(zabTools.round(vatrate,2));

 		if(disc > 0){
 			totamt = totamt - disc;
 		}
 		if(ait > 0){
 			totamt = totamt + ait;
 		}
 		if(vatrate > 0){
 			totamt = totamt + vatrate;
 		}
 		totamt = zabTools.getDouble(zabTools.round(totamt,2));

 		insertARHeader(datarow,ordernum,date,sign,totamt);

 		String acc = "";
 		String accdisc =""; String accait = ""; String accvat =""; String accsales = "";

 		// The VAT, discount and AIT accounts come from the customer's group; the sales accounts
 		// are found per item group in optoari.
 		String gcus = ""+ zabinfo.getLookupValue("cacus.xgcus(xcus = '"+datarow[0]+"')");
    	accvat = ""+ zabinfo.getLookupValue("xcodes.xaccvat(xtype = 'Customer Group' and xcode = '"+gcus+"')");
 		accdisc = ""+ zabinfo.getLookupValue("xcodes.xaccdisc(xtype = 'Customer Group' and xcode = '"+gcus+"')");
 		accait = ""+ zabinfo.getLookupValue("xcodes.xaccait(xtype = 'Customer Group' and xcode = '"+gcus+"')");
 		if(trntype.equals("xcrnnum"))
 		{
 			sql = "select xgitem,sum(xlineamt) from optoarview where xdornum = '"+trnnum+"'";
 			sql += " group by xgitem";
 			resultrow = zabinfo.getSqlRows(sql);
 			// Lines are numbered from 1 in the order written. A return posts item-group sums, VAT
 			// and AIT as positive amounts and the discount as negative.
 			for(int i=0;i<resultrow.length;i++)
 			{
 				row = row + 1;
 				accsales = ""+ zabinfo.getLookupValue("optoari.xacc(xgitem = '"+resultrow[i][0]+"' and xgcus='"+gcus+"' and xtype='Sales Return')");
 				insertARtrn(ordernum,row,accsales,zabTools.getDouble(zabTools.round(resultrow[i][1],2)));
 			}
 			if(vatrate > 0){
	 			row = row + 1;
	 			insertARtrn(ordernum,row,accvat,vatrate);
	 		}
	 		if(disc > 0){
	 			row = row + 1;
	 			insertARtrn(ordernum,row,accdisc,0-disc);
	 		}
	 		if(ait > 0){
	 			row = row + 1;
	 			insertARtrn(ordernum,row,accait,ait);
	 		}
 		}else{
 			acc = ""+ zabinfo.getLookupValue("xcodes.xacc(xtype = 'Customer Group' and xcode = '"+gcus+"')");
			sql = "select xgitem,sum(xlineamt) from optoarview where xdornum='"+ordernum+"'";
 			sql += " group by xgitem";
 			resultrow = zabinfo.getSqlRows(sql);
 			for(int i=0;i<resultrow.length;i++)
 			{
 				row = row + 1;
 				accsales = ""+ zabinfo.getLookupValue("optoari.xacc(xgitem = '"+resultrow[i][0]+"' and xgcus='"+gcus+"' and xtype='Delivery Order')");
 				// The sum is negated by putting "-" in front of its text before rounding, so
 				// "250.5" becomes -250.5.
 				insertARtrn(ordernum,row,accsales,zabTools.getDouble(zabTools.round("-"+resultrow[i][1],2)));
 			}
	 		if(vatrate > 0){
	 			row = row + 1;
	 			insertARtrn(ordernum,row,accvat,0-vatrate);
	 		}
	 		if(disc > 0){
	 			row = row + 1;
	 			insertARtrn(ordernum,row,accdisc,disc);
	 		}
	 		if(ait > 0){
	 			row = row + 1;
	 			insertARtrn(ordernum,row,accait,0-ait);
	 		}
 		}


	// Marks the receivables status Confirmed only after the header and all lines are written.
	sql = "update "+headerfilename+" set xstatusar = 'Confirmed' where";
 	sql += " "+trntype+" = '"+trnnum+"'";
 	zabinfo.executeSql(sql);
	zabDisplay.takeAction(zabinfo,form,"Show");
  return "";
 }

 public void insertARHeader(String[] datarow,String ordernum,String date,int sign,double totamt)
 {
 	String s = "";
 	date = date.substring(0,10);
 	// Non-delivery vouchers get a fixed due date; "DO--" vouchers take the first 10 characters of
 	// the order's xdatedue.
 	Date datedue = zabTools.getDate("2999-01-01");
 	if(ordernum.substring(0,4).equals("DO--")){
 		datedue = zabTools.getDate(datarow[9].substring(0,10));
 	}
 	sa = new String[20];
 	sa[0] = "buffer arhed";
 	sa[1] = "set arhed.xvoucher=" + DQUOTE + ordernum + DQUOTE;
  	sa[2] = "set arhed.xdate=" + DQUOTE + zabTools.getDate(date) + DQUOTE;
 	sa[3] = "set arhed.xcus=" + DQUOTE + datarow[0] + DQUOTE;
 	sa[5] = "set arhed.xref=" + DQUOTE + datarow[1] + DQUOTE;
  	sa[6] = "set arhed.xcur=" + DQUOTE + datarow[2] + DQUOTE;
 	sa[7] = "set arhed.xexch=" + zabTools.getDouble(datarow[3])+ "";
 	sa[8] = "set arhed.xprime="+totamt+"";
 	// Base amounts are the prime total times the exchange rate in datarow[3], for example 1110 ×
 	// 1.5 = 1665, and the open balances start equal to the totals.
 	sa[9] = "set arhed.xbase="+(totamt* zabTools.getDouble(datarow[3])) +"";
 	sa[10] = "set arhed.xbalprime="+totamt+"";
 	sa[11] = "set arhed.xbalbase="+(totamt* zabTools.getDouble(datarow[3])) +"";
  	sa[12] = "set arhed.xnote=\"Transfer from OP\"";
 	sa[13] = "set arhed.xstatusjv=\"Open\"";
 	sa[14] = "set arhed.xsign="+sign+"";
 	sa[15] = "set arhed.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
 	sa[16] = "set arhed.xvatrate="+ zabTools.getDouble(datarow[5])+"";
 	sa[17] = "set arhed.xait="+ zabTools.getDouble(datarow[6])+"";
 	sa[18] = "set arhed.xdatedue=" + DQUOTE + datedue + DQUOTE;
 	sa[19] = "insert arhed";
 	s = zabDisplay.process(sa,field,zabinfo,form);
 }

 /**
  * Every line is posted at exchange rate 1, so base equals prime, and the line is stamped with the
  * current time.
  */
 public void insertARtrn(String voucher,int row,String acc,double prime)
 {
 	sa = new String[10];
 	sa[0] = "buffer artrn";
 	sa[1] = "set artrn.xvoucher=" + DQUOTE + voucher + DQUOTE;
  	sa[2] = "set artrn.xrow=" + DQUOTE + row + DQUOTE;
 	sa[3] = "set artrn.xacc=" + DQUOTE + acc + DQUOTE;
 	sa[4] = "set artrn.xexch=1";
 	sa[5] = "set artrn.xprime=" + prime+ "";
 	sa[6] = "set artrn.xbase=" + prime + "";
 	sa[7] = "set artrn.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
 	sa[8] = "set artrn.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
 	sa[9] = "insert artrn";
 	s = zabDisplay.process(sa,field,zabinfo,form);
 }

 public void insertDetail(String detailfilename,String[] datarow,String item,String wh,String sp,int year,int per,double percent,int row)
  {
 	sa = new String[12];
 	sa[0] = ("buffer "+detailfilename+"");
 	sa[3] = ("set "+detailfilename+".xwh=") + DQUOTE + wh + DQUOTE;
 	sa[4] = ("set "+detailfilename+".xsp=") + DQUOTE + sp + DQUOTE;
 	sa[5] = ("set "+detailfilename+".xrow=")+row;
 	sa[6] = ("set "+detailfilename+".xitem=") + DQUOTE + item + DQUOTE;
 	sa[7] = ("set "+detailfilename+".xdesc=") + DQUOTE + datarow[2] + DQUOTE;
 	sa[8] = ("set "+detailfilename+".xqtyprd=") + zabTools.getDouble(datarow[0])+ "";
 	// The allocated quantity is the percentage share of the produced quantity, rounded to 2
 	// places, for example 0.25 × 80 = 20. datarow holds the quantity, unit and description at
 	// indices 0, 1 and 2.
 	sa[9] = ("set "+detailfilename+".xqtyalc=") + zabTools.round((percent * zabTools.getDouble(datarow[0])),2) + "";
 	sa[10] = ("set "+detailfilename+".xunit=") + DQUOTE + datarow[1] + DQUOTE;
  	sa[11] = ("insert "+detailfilename+"");
 	s = zabDisplay.process(sa,field,zabinfo,form);
 }


 /**
  * Draws a "DO--" number, writes the delivery header, marks the order "DO Created", and then adds
  * one delivery line for each order row that still has quantity left to deliver.
  */
 public String CreateDO()
 {
 	String ordernum = zabDisplay.getField("xordernum",form.objects).value;//need orderheader ID
 	String qordernum = sqlEscape(ordernum);
 	String dornum = zabinfo.getTrn(id,"DO Number","DO--",10);
 	double qtyord = 0.00;
 	double qtydel = 0.00;
 	double curqtydel = 0.00;
 	double qtydoc = 0.00;
 	double doqty = 0.00;

 	insertDOheader(ordernum,dornum);//header
 	sql = "update opordheader set xstatusord='DO Created' where xordernum='"+qordernum+"'";
 	zabinfo.executeSql(sql);
 	zabDisplay.takeAction(zabinfo,form,"Show");

 	sql = "select xrow from oporddetail where xordernum = '"+qordernum+"'";
 	datarow = zabinfo.getSqlValues(sql);
 	if(datarow != null)
 	{
 		for(int i=0;i<datarow.length;i++)
 		{
 			sql = "select xitem,xunit,xqtyord,xqtydel,xrate,xlineamt,xdesc from oporddetail where ";
 			sql += "xordernum = '"+qordernum+"' and xrow = '"+datarow[i]+"'";
 			result = zabinfo.getSqlRow(sql);
 			if(result != null)
 			{
 				qtyord = zabTools.getDouble(result[2]);
 				qtydel = zabTools.getDouble(result[3]);
 			}
 			// Example: 10 ordered and 4 already delivered gives a delivery line of 6; a row with
 			// nothing left gets no line.
 			doqty = qtyord - qtydel;
 			if(doqty > 0)
 			{
	 			insertDOdetail(dornum,zabTools.getInt(datarow[i]),result,doqty,ordernum);//detail
 			}//end of if
 			// Runs for every row, so xqtydel becomes the full ordered quantity and a later run
 			// finds nothing left on that row.
 			zabinfo.executeSql("update oporddetail set xqtydel='"+qtyord+"' where xordernum='"+qordernum+"' and xrow='"+datarow[i]+"'");
 		}//end of for
 	}
 	return "<font color=white size=5>DO Number "+dornum+" Created</font>";
 }


 public void insertDOheader(String ordernum,String dornum)
 {
	//need orderheader ID for getting other value from header
	Date today = new Date(System.currentTimeMillis());
 	// java.sql.Date prints as yyyy-mm-dd, so characters 0–3 give the year and characters 5–6 give
 	// the period month.
 	today  = zabTools.getDate((today+"").substring(0,10));
 	int year = zabTools.getInt((today+"").substring(0,4));
 	int per = zabTools.getInt((today+"").substring(5,7));
 	sql = "select xcus,xref,xcur,xexch,xwh,xorg,xtotamt,xdelivery from opordheader where ";
 	sql += " xordernum = '"+sqlEscape(ordernum)+"'";
 	datarow = zabinfo.getSqlRow(sql);
 	// If the order header is not found, no delivery header is written, but CreateDO still marks
 	// the order and adds its lines.
 	if(datarow != null)
 	{
 		sa = new String[17];
 		sa[0] = "buffer opdoheader";
 		sa[1] = "set opdoheader.xdornum=" + DQUOTE + dornum + DQUOTE;
  		sa[2] = "set opdoheader.xdate=" + DQUOTE + today + DQUOTE;
 		sa[3] = "set opdoheader.xcus=" + DQUOTE + datarow[0] + DQUOTE;
 		sa[4] = "set opdoheader.xorg=" + DQUOTE + datarow[5] + DQUOTE;
 		sa[5] = "set opdoheader.xstatusord=\"Open\"";
  		sa[6] = "set opdoheader.xcur=" + DQUOTE + datarow[2] + DQUOTE;
 		sa[7] = "set opdoheader.xexch=" + zabTools.getDouble(datarow[3])+ "";
 		sa[8] = "set opdoheader.xwh=" + DQUOTE + datarow[4] + DQUOTE;
 		sa[9] = "set opdoheader.xordernum=" + DQUOTE + ordernum + DQUOTE;
 		sa[10] = "set opdoheader.xref=" + DQUOTE + datarow[1] + DQUOTE;
 		sa[11] = "set opdoheader.xtotamt="+zabTools.getDouble(datarow[6])+ "";
 		sa[12] = "set opdoheader.xdelivery=" + DQUOTE + datarow[7] + DQUOTE;
 		sa[13] = "set opdoheader.xstatusar=\"Open\"";
 		sa[14] = "set opdoheader.xyear="+year+ "";
 		sa[15] = "set opdoheader.xper="+per+ "";
 		sa[16] = "insert opdoheader";
 		s = zabDisplay.process(sa,field,zabinfo,form);
 	}
 }

 /**
  * result is the CreateDO row of xitem, xunit, xqtyord, xqtydel, xrate, xlineamt and xdesc. The
  * line gets the remaining quantity doqty, while xlineamt is copied unchanged from the order line.
  */
 public void insertDOdetail(String dornum,int orderrow,String[] result,double doqty,String ordernum)
 {
 	//need a datarow value
 	// integer value,string value,value of Doqty
 	sa = new String[12];
 	sa[0] = "buffer opdodetail";
 	sa[1] = "set opdodetail.xdornum=" + DQUOTE + dornum + DQUOTE;
 	sa[2] = "set opdodetail.xrow=" + orderrow + "";
 	sa[3] = "set opdodetail.xitem=" + DQUOTE + result[0] + DQUOTE;
 	sa[4] = "set opdodetail.xunit=" + DQUOTE + result[1] + DQUOTE;
 	sa[5] = "set opdodetail.xqtyord="+ doqty + "";
 	sa[6] = "set opdodetail.xordernum=" + DQUOTE + ordernum + DQUOTE;
 	sa[7] = "set opdodetail.xrate="+ zabTools.getDouble(result[4])+ "";
 	sa[8] = "set opdodetail.xlineamt="+ zabTools.getDouble(result[5])+ "";
 	sa[9] = "set opdodetail.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
 	sa[10] = "set opdodetail.xdesc=" + DQUOTE + result[6] + DQUOTE;
 	sa[11] = "insert opdodetail";
 	s = zabDisplay.process(sa,field,zabinfo,form);
 }

 /**
  * arg names the zabinfo keys for the delivery number and row. The edited line's amount is set to
  * form quantity × rate, and the header total, VAT and AIT are then recomputed from all lines.
  */
 public String ValidateAfterDetailDO(String arg)
 {
 	sa = zabTools.parse(arg,",");
 	String dornum = zabinfo.get(sa[0]);
 	String dorrow = zabinfo.get(sa[1]);
 	String status = ""; double rate = zabTools.getDouble(zabDisplay.getField("xrate",form.objects).value);
 	double qty = zabTools.getDouble(zabDisplay.getField("xqtyord",form.objects).value);
 	double vatrate = zabTools.getDouble(""+zabinfo.getLookupValue("opdoheader.xvatrate(xdornum = '"+dornum+"')")); double ait = zabTools.getDouble(""+zabinfo.getLookupValue("opdoheader.xait(xdornum = '"+dornum+"')")); double totamt = 0.00;
 	sql = "update opdodetail set xlineamt = "+qty * rate+" where";
 	sql +=" xdornum = '"+dornum+"' and xrow = '"+dorrow+"'";
 	zabinfo.executeSql(sql);
 	zabDisplay.takeAction(zabinfo,form,"Show");

 	sql = "select sum(xlineamt) from opdodetail where xdornum='"+dornum+"'";
 	result = zabinfo.getSqlValues(sql);
 	totamt = zabTools.getDouble(zabTools.round(result[0],2));
 	// The header fields xvatrate and xait hold percentages that are turned into amounts here, for
 	// example 15% of 500 is 75.
 	vatrate = zabTools.getDouble(zabTools.round(totamt*vatrate/100,2));
 	ait = zabTools.getDouble(zabTools.round(totamt*ait/100,2));
 	sql = "update opdoheader set xtotamt = "+totamt+",xvatamt="+vatrate+",aitamt="+ait+" where";
 	sql += " xdornum = '"+dornum+"'";
 	zabinfo.executeSql(sql);
 	return "";
 }
}
