/*
 * Renders HTML reports of clients' share transactions, holdings and ledgers, and loads delimited
 * text files into a configured table. getResult is the single entry point: it picks a method from
 * the first character of its parameter. Callers set zabinfo and the form first, because every
 * method reads inputs through zabDisplay.getField on form.objects and runs its SQL through
 * zabinfo. The search methods build a bmtransaction query from whichever form fields are filled
 * in, then fetch each matched order number again to render one linked row. Portfolio and Ledger
 * keep BigDecimal running totals per client and append a statement layout to the shared html
 * field.
 */
package elrezo.zab;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;

/**
 * One instance keeps sql, html and the scratch arrays between calls, so anything a previous call
 * left in html is still there when the next method runs.
 */
public class zabuploader implements zabInterface 
{
	/**
	 * Gives SQL access through getSqlRow, getSqlValues, getSqlRows and executeSql, and key lookups
	 * through get. It must be set through setData before any report or upload runs.
	 */
	public zabInfo zabinfo=null;
	public zabFields field=null;
	/**
	 * Source of every input value read through zabDisplay.getField. With no form set, every method
	 * except Search's dispatch fails on form.objects.
	 */
	public zabForm form=null;
	/**
	 * Session value copied by setData. Every search limits bmtransaction rows to zid equal to this
	 * value.
	 */
	public String id=null;	
	/**
	 * Character 34 is the double quote. Upload wraps each value in it inside the set commands it
	 * builds.
	 */
	static final char DQUOTE=(char)34;	
	/**
	 * Scratch arrays shared by all methods. sa holds the comma-split param, result the current
	 * query output and datarow one detail row. Each method reassigns them before reading, and some
	 * methods shadow result and datarow with locals of the same names.
	 */
	String []sa=null,result=null,datarow=null;
	/**
	 * sql holds the last statement built. html collects output: the searches overwrite it, but
	 * Portfolio, Ledger and Portfolio1 append to it, so their output follows whatever the field
	 * already held.
	 */
	String sql="",html="";
	//param is in brackets, for which there has to be command at first
	public void setData(zabInfo zabinfo){	this.zabinfo=zabinfo; id=(String)zabinfo.ses.getAttribute("id");	}
	public void setForm(zabForm form){this.form=form;}
	public void setField(zabFields field){this.field=field;}
	
	/**
	 * Dispatches on maincmd.c0. 'p' gives the portfolio, 'l' the ledger, 's' a search and 'u' the
	 * upload; any other character returns an empty string. For the first three, the braced
	 * argument arg.arg becomes the method's param, and searches also receive arg.command to choose
	 * their kind.
	 */
	public String getResult(String param) 
	{
		//command inside bracket is parameter
		Argument maincmd=new Argument(param),arg=new Argument(param,'{','}');

		switch(maincmd.c0)
		{
			case 'p': return Portfolio(arg.arg);
			case 'l': return Ledger(arg.arg);
			case 's': return Search(arg.arg,arg.command);
			case 'u': return Upload();
			default:	return "";
		}
	}
	public String Search(String param,String command)
	{
		// Index 8, the ninth character of command, picks the search: 'd' by date, 'c' by client,
		// 'r' by range, and anything else returns "". A command shorter than nine characters
		// throws StringIndexOutOfBoundsException.
		switch(command.charAt(8))
		{
			case 'd': return SearchByDate(param);
			case 'c': return SearchByClient(param);
			case 'r': return SearchByRange(param);
			default:	return "";
		}
	}
	/**
	 * Reads the named file line by line. For each line it builds a command list that buffers a row
	 * of the configured table, sets each mapped column, stamps date, item, batch, part number and
	 * status, and then inserts the row. The list is handed to zabDisplay.process. The layout comes
	 * from caparamheader and caparamdetail for the chosen type. The method returns an error
	 * message only when the file cannot be opened, and an empty string otherwise.
	 */
	public String Upload()
	{
		String value="",xstart="",xend="";
		String ordernum="",table="",typetrn="",fields="",trntype="";
		Date today=new Date(System.currentTimeMillis()),today1=new Date(System.currentTimeMillis()),today2=new Date(System.currentTimeMillis());
		int fcol=0,column=0,ord=0; 
		String typeobj="",delimeter="",partno="";
		int totalcol=0,picr=0;
		String day="",month="",typedesc="";
		// The type selects the parameter set. Filename, item and batch apply to every row written
		// from this file.
		String type=zabDisplay.getField("xtype",form.objects).value;
		String filename=zabDisplay.getField("xfile",form.objects).value;	
		String item=zabDisplay.getField("xitem",form.objects).value;	
		String batch=zabDisplay.getField("xbatch",form.objects).value;
		
		// The item's xalias from caitem is the prefix of every part number generated below.
		String alias=zabinfo.getLookupValue("caitem.xalias(xitem = '"+zabTools.unQuote(item)+"')").toString(); 
				
		sql="select xstart,xend,xdelimeter,xtotalcol,xtable,xtypetrn,xdesc from caparamheader where xtype='"+zabTools.unQuote(type)+"'";
		// If no header row exists for the type, totalcol stays 0 and table and delimeter stay
		// empty strings.
		result=zabinfo.getSqlRow(sql);
		if(result!=null)	
		{		xstart=result[0];xend=result[1];delimeter=result[2];totalcol=zabTools.getInt(result[3]);table=result[4];
				typetrn=result[5];typedesc=result[6];
		}
		
		// Slot 0, one slot per detail row (two when its field name is empty) and seven trailing
		// commands must all fit. With totalcol+9 slots, the detail rows plus blanks may not exceed
		// totalcol+1.
		String []mysa=new String[totalcol+9];//upload will require some additional fields
		ParseFile file=new ParseFile(filename,0);	
		// When startRead fails, the method stops before any row is built or any detail query runs.
		if(!file.startRead()) return "<font color=red size=5>Cannot Proceed - File Not Found</font>";		
			
		sql="select xrow from caparamdetail where xtype='"+zabTools.unQuote(type)+"'";
		// Lists the detail row numbers for the type. The loop below reads result.length directly,
		// so the type needs detail rows before any line can be processed.
		result=zabinfo.getSqlValues(sql);
		String readLine;
		try
		{
		while ((readLine = file.readNextOther( ) ) != null) 
		{
			// ord counts lines from 1 across the whole file. It feeds both ordernum and the part
			// number.
			fcol=0;ord++;
			ordernum=""+ord;
			// The part number is the alias, then the batch, then the line counter passed to padL
			// with width 4 and fill '0'.
			partno=alias+batch+zabTools.padL(ordernum,4,'0');
			sa=zabTools.parse(readLine,delimeter);
			// Slot 0 always opens the list with a buffer command on the target table.
			mysa[fcol]="buffer "+table; 
			for(int i=0,rowcount=result.length; i<rowcount; i++)
			{
				// Each detail row is fetched again by its row number. When that fetch returns
				// nothing, column, fields and typeobj keep the previous row's values.
				sql="select xcolumn,xfield,xtypeobj from caparamdetail where xtype='"+zabTools.unQuote(type)+"' and xrow="+zabTools.getInt(result[i]);
				datarow=zabinfo.getSqlRow(sql);
				if(datarow!=null) {column=zabTools.getInt(datarow[0]);fields=datarow[1];typeobj=datarow[2];}
	
					
				// An empty field name leaves an extra blank slot, and a set command for it is
				// still written in the next slot.
				if(fields.equals("")) {fcol++;mysa[fcol]="";}
				// column is 1-based: a detail column of 3 takes sa[2], the third delimited value,
				// giving for example set T.xname="ABC". A line with fewer values than column
				// throws ArrayIndexOutOfBoundsException.
				fcol++;mysa[fcol]="set "+table+"."+fields+"="+ DQUOTE+sa[column-1]+DQUOTE;
			} 
			// These seven trailing commands stamp today's date in java.sql.Date's yyyy-mm-dd form,
			// the form's item and batch, the generated part number, an empty status and a print
			// status of Open. The last command then inserts the buffered row.
			fcol++;	mysa[fcol]="set "+table+".xdate="+ DQUOTE+today+DQUOTE;	
			fcol++;	mysa[fcol]="set "+table+".xitem="+ DQUOTE+item+DQUOTE;	
			fcol++;	mysa[fcol]="set "+table+".xbatch="+ DQUOTE+batch+DQUOTE;	
			fcol++;	mysa[fcol]="set "+table+".xpartno="+ DQUOTE+partno+DQUOTE;	
			fcol++;	mysa[fcol]="set "+table+".xstatus="+ DQUOTE+""+DQUOTE;	
			fcol++;	mysa[fcol]="set "+table+".xstatusprint="+ DQUOTE+"Open"+DQUOTE;	
			fcol++;	mysa[fcol]="insert "+table; 
			// Runs this line's commands before the next line is read, so rows are inserted in file
			// order. process receives the whole array, sized once for the file.
			sql=zabDisplay.process(mysa,field,zabinfo,form);
		}
		}
		finally
		{
			// Closing in finally releases the file even when parsing or a database call throws
			// partway through.
			file.close();
		}
		return "";
	}
	/**
	 * Lists the session's transactions that match the filled form fields and the single
	 * xyearperdate value looked up through zabinfo.get(sa[0]). Each order number links to screen
	 * bmtradeeditdetaildate.
	 */
	public String SearchByDate(String param)
	{
		// param holds comma-separated keys, and only the first is used here.
		sa=zabTools.parse(param,",");
		int yearperdate=zabTools.getInt(zabinfo.get(sa[0]));
		String []result=null;
		String howlano="",ordernum1="",cus1="",inscode1="",type1="",noofshare1="",rate1="",howlano1="";
	
		String ordernum=zabDisplay.getField("xordernum",form.objects).value;
		// Text filters use LIKE with wildcards on both sides, so typing ST matches any order
		// number containing ST. Each typed value passes through unQuote before it enters the SQL.
		if(!ordernum.equals("")) ordernum1=" and xordernum like '%"+zabTools.unQuote(ordernum)+"%'";
		
		String cusID=zabDisplay.getField("xcus",form.objects).value;
		if(!cusID.equals("")) cus1=" and xcus like '%"+zabTools.unQuote(cusID)+"%'";
		
		String inscode=zabDisplay.getField("xinscode",form.objects).value;
		if(!inscode.equals("")) inscode1=" and xinscode like '%"+zabTools.unQuote(inscode)+"%'";

		String type=zabDisplay.getField("xtype",form.objects).value;
		if(!type.equals("")) type1=" and xtype like '%"+zabTools.unQuote(type)+"%'";

		double noofshare=zabTools.getDouble(zabDisplay.getField("xnoofshare",form.objects).value);
		// Numeric filters apply only to values above zero. Java formats the double, so 100 becomes
		// "and xnoofshare = 100.0" in the SQL.
		if(noofshare>0) noofshare1=" and xnoofshare = "+noofshare;

		double rate=zabTools.getDouble(zabDisplay.getField("xrate",form.objects).value);
		if(rate>0) rate1=" and xrate = "+rate;
	
		howlano=zabDisplay.getField("xhowlano",form.objects).value;
		// xhowlano is matched exactly, unlike the LIKE filters above.
		if(!howlano.equals("")) howlano1=" and xhowlano = '"+zabTools.unQuote(howlano)+"'";

		sql="select xordernum from bmtransaction"
				+" where zid = '"+this.id+"'"
				+ordernum1+cus1
				+inscode1+type1
				+noofshare1+rate1
				+howlano1;
		// Keeps only order numbers whose first two characters are ST, IP, BN or RS, within the one
		// xyearperdate value.
		sql+=" and left(xordernum,2) in('ST','IP','BN','RS') and xyearperdate="+yearperdate;
		if(sql.equals("select xordernum from bmtransaction where zid = '"+this.id+"'"))	return "<h3>Cannot Search With Blank Parameter Please Fill With Your Required Parameter</h3>";	
		// A null result means no order matched and produces the not-found message.
		result=zabinfo.getSqlValues(sql);
		if(result==null) 
		{
			return "<h3>*Cannot Find Any Match*</h3>";
		}
		if(result!=null)
		{ 
			html=zabConf.table;
			html+="<th>Order Number<th>Client Id<th>Ins Code<th>Type<th>No Of Share<th>Unit Price<th>Howla No";
			// Each matched order number is queried again for its display columns, one extra query
			// per row. The six values fill the cells after the link in select order.
			for(int i=0;i<result.length;i++)
			{
				String []datarow=null;
				sql="select xcus,xinscode,xtype,xnoofshare,xrate,xhowlano"
						+" from bmtransaction where zid = '"+this.id
						+"' and xordernum = '"+result[i]+"'";
				datarow=zabinfo.getSqlRow(sql);
				html+="<tr class=value>"+zabConf.tdl3
						+"<a href=\"login?screen=bmtradeeditdetaildate&command=Show&xordernum="+result[i]+"\"><strong>"
						+result[i]+"</strong></a></td>"
						+zabConf.tdl3+datarow[0]+"</td>"
						+zabConf.tdl3+datarow[1]+"</td>"
						+zabConf.tdl3+datarow[2]+"</td>"
						+zabConf.tdl3+datarow[3]+"</td>"
						+zabConf.tdl3+datarow[4]+"</td>"
						+zabConf.tdl3+datarow[5]+"</td></tr>";
			}	
		
			html+="</table>";
		}
	return html;
	}
	/**
	 * Uses the same form filters as SearchByDate, but over an inclusive xyearperdate range from
	 * the values looked up through sa[0] and sa[1]. Before searching, it stamps xdateto on
	 * transactions in that range with the date looked up through sa[2].
	 */
	public String SearchByRange(String param)
	{
		sa=zabTools.parse(param,",");
		int fyearperdate=zabTools.getInt(zabinfo.get(sa[0]));
		int tyearperdate=zabTools.getInt(zabinfo.get(sa[1]));
		int yearperdate=0;
		// Only the first ten characters of the looked-up value are parsed, so that value must be
		// at least ten characters long.
		Date dateto= zabTools.getDate(zabinfo.get(sa[2]).substring(0,10));
		String []result=null;
		String howlano="",ordernum1="",cus1="",inscode1="",type1="",noofshare1="",rate1="",howlano1="";
	
		// This update runs before any filtering and is restricted only by the year range, not by
		// zid or the form fields. executeSql's return lands in sql, which is rebuilt below.
		sql="update bmtransaction set xdateto='"+dateto+"' where xyearperdate between "
				+fyearperdate+" and "+tyearperdate;
		sql=zabinfo.executeSql(sql);
		
		String ordernum=zabDisplay.getField("xordernum",form.objects).value;
		if(!ordernum.equals("")) ordernum1=" and xordernum like '%"+zabTools.unQuote(ordernum)+"%'";
		
		String cusID=zabDisplay.getField("xcus",form.objects).value;
		if(!cusID.equals("")) cus1=" and xcus like '%"+zabTools.unQuote(cusID)+"%'";
		
		String inscode=zabDisplay.getField("xinscode",form.objects).value;
		if(!inscode.equals("")) inscode1=" and xinscode like '%"+zabTools.unQuote(inscode)+"%'";
		
		String type=zabDisplay.getField("xtype",form.objects).value;
		if(!type.equals("")) type1=" and xtype like '%"+zabTools.unQuote(type)+"%'";

		double noofshare=zabTools.getDouble(zabDisplay.getField("xnoofshare",form.objects).value);
		if(noofshare>0) noofshare1=" and xnoofshare = "+noofshare;
		
		double rate=zabTools.getDouble(zabDisplay.getField("xrate",form.objects).value);
		if(rate>0) rate1=" and xrate = "+rate;
	
		howlano=zabDisplay.getField("xhowlano",form.objects).value;
		if(!howlano.equals("")) howlano1=" and xhowlano = '"+zabTools.unQuote(howlano)+"'";

		sql="select xordernum from bmtransaction"
				+" where zid = '"+this.id+"'"
				+ordernum1+cus1
				+inscode1+type1
				+noofshare1+rate1
				+howlano1;
		// BETWEEN is inclusive, so bounds 3 and 5 take rows with 3, 4 and 5.
		sql+=" and left(xordernum,2) in('ST','IP','BN','RS') and xyearperdate between "+fyearperdate+" and "+tyearperdate;
		if(sql.equals("select xordernum from bmtransaction where zid = '"+this.id+"'"))	return "<h3>Cannot Search With Blank Parameter Please Fill With Your Required Parameter</h3>";	
		result=zabinfo.getSqlValues(sql);
		if(result==null) 
		{
			return "<h3>*Cannot Find Any Match*</h3>";
		}
		if(result!=null)
		{ 
			html=zabConf.table;
			html+="<th>Order Number<th>Date<th>Client Id<th>Ins Code<th>Type<th>No Of Share<th>Unit Price<th>Howla No";
			for(int i=0;i<result.length;i++)
			{
				String []datarow=null;
				// xyearperdate and xdate are selected last, at indexes 6 and 7. This lets the link
				// carry each row's own period and lets dateDisplay format the date column.
				sql="select xcus,xinscode,xtype,xnoofshare,xrate,xhowlano,xyearperdate,xdate"
						+" from bmtransaction where zid = '"+this.id
						+"' and xordernum = '"+result[i]+"'";
				datarow=zabinfo.getSqlRow(sql);
				yearperdate=zabTools.getInt(datarow[6]);
				html+="<tr class=value>"+zabConf.tdl3
						+"<a href=\"login?screen=bmtradeeditdetailftdate&command=Show&xyearperdate="+yearperdate+"&xordernum="+result[i]+"\"><strong>"
						+result[i]+"</strong></a></td>"
						+zabConf.tdl3+zabTools.dateDisplay(datarow[7],'D','-')+"</td>"
						+zabConf.tdl3+datarow[0]+"</td>"
						+zabConf.tdl3+datarow[1]+"</td>"
						+zabConf.tdl3+datarow[2]+"</td>"
						+zabConf.tdl3+datarow[3]+"</td>"
						+zabConf.tdl3+datarow[4]+"</td>"
						+zabConf.tdl3+datarow[5]+"</td></tr>";
			}	
		
			html+="</table>";
		}
	return html;
	}
	/**
	 * Lists transactions for the customer value looked up through param, filtered by the form
	 * fields and optionally by one exact date. Each order number links to screen
	 * bmtradeeditdetail.
	 */
	public String SearchByClient(String param)
	{
		
		String date=zabDisplay.getField("xdate",form.objects).value;
		// The form's xdate must hold at least ten characters, and only that prefix is kept.
		date=date.substring(0,10);
		// The customer comes from zabinfo.get(param), not from the form's xcus field.
		String cus=zabinfo.get(param);
	
		String howlano="",ordernum1="",cus1="",inscode1="",type1="",noofshare1="",rate1="",howlano1="";
		
		String ordernum=zabDisplay.getField("xordernum",form.objects).value;
		if(!ordernum.equals("")) ordernum1=" and xordernum like '%"+zabTools.unQuote(ordernum)+"%'";
		
		if(!cus.equals("")) cus1=" and xcus like '%"+zabTools.unQuote(cus)+"%'";
		
		String inscode=zabDisplay.getField("xinscode",form.objects).value;
		if(!inscode.equals("")) inscode1=" and xinscode like '%"+zabTools.unQuote(inscode)+"%'";
		
		String type=zabDisplay.getField("xtype",form.objects).value;
		if(!type.equals("")) type1=" and xtype like '%"+zabTools.unQuote(type)+"%'";

		double noofshare=zabTools.getDouble(zabDisplay.getField("xnoofshare",form.objects).value);
		if(noofshare>0) noofshare1=" and xnoofshare = "+noofshare;
		
		double rate=zabTools.getDouble(zabDisplay.getField("xrate",form.objects).value);
		if(rate>0) rate1=" and xrate = "+rate;
	
		howlano=zabDisplay.getField("xhowlano",form.objects).value;
		if(!howlano.equals("")) howlano1=" and xhowlano = '"+zabTools.unQuote(howlano)+"'";
		
		sql="select xordernum from bmtransaction where zid = '"+this.id
				+"'"+ordernum1+cus1+inscode1+type1+noofshare1+rate1+howlano1;
		
		// A date whose first four characters are 2999 means no date filter. Any other date adds an
		// exact xdate match after going through zabTools.getDate.
		if(!date.substring(0,4).equals("2999"))	sql+=" and xdate='"+zabTools.getDate(date)+"'";
		
		sql+=" and left(xordernum,2) in('ST','IP','BN','RS')";
		if(sql.equals("select xordernum from bmtransaction where zid = '"+this.id+"'"))	return "<h3>Cannot Search With Blank Parameter Please Fill With Your Required Parameter</h3>";	
		result=zabinfo.getSqlValues(sql);
		if(result==null) 
		{
			return "<h3>*Cannot Find Any Match*</h3>";
		}
		if(result!=null)
		{ 
			html=zabConf.table;
			html+="<th>Order Number<th>Date<th>Ins Code<th>Type<th>No Of Share<th>Unit Price<th>Howla No";
			for(int i=0;i<result.length;i++)
			{
				String []datarow=null;
				// xdate is selected first here because the client is fixed, so a date column takes
				// the place of the client column.
				sql="select xdate,xinscode,xtype,xnoofshare,xrate,xhowlano"
						+" from bmtransaction where zid = '"+this.id
						+"' and xordernum = '"+result[i]+"'";
				datarow=zabinfo.getSqlRow(sql);
				html+="<tr class=value>"+zabConf.tdl3
						+"<a href=\"login?screen=bmtradeeditdetail&command=Show&xordernum="+result[i]+"\"><strong>"
						+result[i]+"</strong></a></td>"
						+zabConf.tdl3+zabTools.dateDisplay(datarow[0],'D','-')+"</td>"
						+zabConf.tdl3+datarow[1]+"</td>"
						+zabConf.tdl3+datarow[2]+"</td>"
						+zabConf.tdl3+datarow[3]+"</td>"
						+zabConf.tdl3+datarow[4]+"</td>"
						+zabConf.tdl3+datarow[5]+"</td></tr>";
			}	
		
			html+="</table>";
		}
	return html;
	}
	
	/**
	 * Builds a client's portfolio statement. The header comes from zbusiness and the client's
	 * bmportfolio row. Then comes one line per held instrument with cost, market value and
	 * unrealised gain, followed by account status and summary figures. Grand totals are BigDecimal
	 * sums kept at scale 2.
	 */
	public String Portfolio(String param)
	{
		
		sa=zabTools.parse(param,",");
		String name="",boid="";
		String madd="",phone="";
		double costd=0,saleqty=0;
		BigDecimal deposit=new BigDecimal("0.00"),withdrawal=new BigDecimal("0.00");
		BigDecimal ledamt=new BigDecimal("0.00"),noofshare=new BigDecimal("0.00"),sqty=new BigDecimal("0.00");
		BigDecimal cumqty=new BigDecimal("0.00"),bal=new BigDecimal("0.00"),pp=new BigDecimal("0.00"),equity=new BigDecimal("0.00");					 
		BigDecimal loanratio=new BigDecimal("0.00"),realgain=new BigDecimal("0.00"),charges=new BigDecimal("0.00"),
								imatamt=new BigDecimal("0.00"),matamt=new BigDecimal("0.00");		
		BigDecimal mrkprice=new BigDecimal("0.00"),mrkval=new BigDecimal("0.00"),gmrkval=new BigDecimal("0.00"),
								totval=new BigDecimal("0.00"),gtotval=new BigDecimal("0.00"),urgain=new BigDecimal("0.00"),
								gurgain=new BigDecimal("0.00"),buyval=new BigDecimal("0.00"),saleval=new BigDecimal("0.00"),
								fiforgain=new BigDecimal("0.00");
										
		String cus=zabDisplay.getField("xcus",form.objects).value; 
		String date=zabDisplay.getField("xdate",form.objects).value;
		// The form's xdate must hold at least ten characters. The trimmed value is not used
		// further in this method.
		date=date.substring(0,10);		
	//get branch address
		sql="select xmadd,xphone from zbusiness";
		result=zabinfo.getSqlRow(sql);
		if(result!=null)	{	madd=result[0];phone=result[1];}
	//get portfolio header,client address
		sql="select xname,xdeposit,xwithdrawal,xledamt,xboid,xrealgain,xloanratio,xamount,xchgsprime from bmportfolio where xcus='"+zabTools.unQuote(cus)+"'";
		result=zabinfo.getSqlRow(sql);
			if(result!=null)	
			{ 	name=result[0];
				deposit=zabTools.getBigDecimal(result[1]);
				withdrawal=zabTools.getBigDecimal(result[2]);
				ledamt=zabTools.getBigDecimal(result[3]);boid=result[4];
				realgain=zabTools.getBigDecimal(result[5]);
				loanratio=zabTools.getBigDecimal(result[6]);
				// xamount is kept as imatamt and later subtracted from the ledger amount to give
				// the matured balance.
				imatamt=zabTools.getBigDecimal(result[7]);
				charges=zabTools.getBigDecimal(result[8]);
			}
		this.html+="<TABLE bgcolor=white borderColor=gray cellSpacing=0 cellPadding=0 border=0>\n";
		this.html+="<TR><TD>";
		this.html+="<TABLE cellSpacing=0 cellPadding=10 border=0  WIDTH=100%>";
		this.html+="<TR><TD colspan=2 align=center class=portlabel>Port Folio Statement</TD></TR>";
		this.html+="<TR><TD colspan=2 align=center class=port>"+madd+"</TD></TR>";
		this.html+="<TR><TD colspan=2 align=center class=port>"+phone+"</TD></TR>";
		this.html+="<TR><TD align=left class=port>Client : "+getHelp.escHtml(cus)+" - "+name+"</TD><TD align=right class=port>BO ID : "+boid+"</TD></TR>";
		this.html+="</TABLE>";
		this.html+="</TD></TR>";
		this.html+="<TR><TD>";
		this.html+="<TABLE borderColor=gray cellSpacing=2 cellPadding=3 border=1 WIDTH=100%>\n";
		this.html+="<TH class=port>Inscode</TH><TH  class=port align=right>Total Qty</TH><TH class=port>Salable Qty</TH><TH class=port>Rate</TH>"
				+"<TH class=port>Amount</TH><TH class=port>Market Price</TH><TH class=port>Market Value</TH><TH class=port>Unrealize Gain</TH>";
		
		// Only instruments with a non-empty code and a positive share count appear, in code order.
		sql="select xinscode from bmportfolio where xcus='"+zabTools.unQuote(cus)+"' and xinscode<>'' and xnoofshare>0 order by xinscode";
		result=zabinfo.getSqlValues(sql);
		if(result!=null)
		{
			for(int i=0,n=result.length;i<n;i++)
			{
				sql="select xnoofshare,xcost,xqty,xclose,xbuyval,xsaleval,xsaleqty from bmportfolio where xcus='"+zabTools.unQuote(cus)+"' and xinscode='"+result[i]+"'";
				datarow=zabinfo.getSqlRow(sql);
				
				// If an instrument's row is missing, the previous instrument's values carry over
				// into this line.
				if(datarow!=null) 
				{ 
					noofshare=zabTools.getBigDecimal(datarow[0]);//current stock
					costd=zabTools.getDouble(datarow[1]);			//cost rate
					sqty=zabTools.getBigDecimal(datarow[2]);	//salable qty
					mrkprice=zabTools.getBigDecimal(datarow[3]);//closing market price
					buyval=zabTools.getBigDecimal(datarow[4]);	//original total purchased value
					saleval=zabTools.getBigDecimal(datarow[5]);	//sold value
					saleqty=zabTools.getDouble(datarow[6]);			//sold qty
				}
				// The cost of shares still held is summed and rounded to two places in SQL. For
				// example, 100 shares at 12.50 plus 50 at 13.00 give 1900.00.
				sql="select round(sum(xcost*xnoofshare),2) from bmportfolio where xcus='"+zabTools.unQuote(cus)+"' and xinscode='"+result[i]+"'";
				datarow=zabinfo.getSqlValues(sql);
				if(datarow!=null) 
				{ 	totval=zabTools.getBigDecimal(datarow[0]);}
				
				// Total purchased value minus the cost still held leaves the cost attributed to
				// shares already sold.
				buyval=buyval.subtract(totval);
	//realized gain of equity		
				if(saleqty!=0) 
				{ 
					// Realised gain is sale value less that remaining cost. With buyval 5000.00,
					// held cost 3000.00 and saleval 2600.00, this is 2600.00 − 2000.00 = 600.00,
					// added onto the header's realgain. Instruments with no sold quantity add
					// nothing.
					fiforgain=saleval.subtract(buyval);
					realgain=realgain.add(fiforgain);
				}//if(saleqty!=0) 
				// Market value rounds HALF_UP to two places, so 3 × 10.125 = 30.375 becomes 30.38.
				// The grand-total setScale(2) calls have no rounding mode and throw
				// ArithmeticException if a value carries non-zero digits beyond two places, so
				// they rely on totval and mrkval having at most two decimals.
				mrkval=noofshare.multiply(mrkprice).setScale(2, RoundingMode.HALF_UP);		gmrkval=gmrkval.add(mrkval).setScale(2);
				gtotval=gtotval.add(totval).setScale(2);
				// Unrealised gain is market value minus held cost. For example, 1851.75 − 1900.00
				// = −48.25, added to gurgain.
				urgain=mrkval.subtract(totval).setScale(2);				gurgain=gurgain.add(urgain).setScale(2);		
				
				// matamt is computed only inside this loop, so a client with no listed holdings
				// shows a matured balance of 0.00.
				matamt=ledamt.subtract(imatamt);
					this.html+="<TR>";
						this.html+="<TD class=field>"+result[i]+"</TD>";
						// The total quantity is shown as an absolute value with no decimals.
						this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+noofshare.abs(),0)+"</TD>";
						this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+sqty,0)+"</TD>";
						this.html+="<TD class=field align=right>"+costd+"</TD>";
						this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+totval,2)+"</TD>";
						this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+mrkprice,2)+"</TD>";
						this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+mrkval,2)+"</TD>";
						this.html+="<TD class=field align=right>"+urgain+"</TD>";
					this.html+="</TR>";
			}//for i
		}//if result not null
				
				// The grand total row sits under the Amount, Market Value and Unrealize Gain
				// columns. It shows the sums built in the loop, which are 0.00 when no instrument
				// was listed.
				this.html+="<TR><TD></TD><TD></TD><TD class=field>Grand Total</TD><TD></TD><TD class=field align=right>"
							+zabTools.decimalDisplay(""+gtotval,2)+"</TD><TD></TD><TD class=field align=right>"
							+zabTools.decimalDisplay(""+gmrkval,2)
							+"</TD><TD class=field align=right>"+zabTools.decimalDisplay(""+gurgain,2)+"</TD></TR>";
			// Cash balance is deposit minus withdrawal. The plain setScale(2) throws if either
			// value has non-zero digits beyond two places.
			bal=deposit.subtract(withdrawal).setScale(2);
			// Purchase power is market value times loan ratio plus the ledger amount. For example,
			// 10000.00 × 0.50 = 5000.0000, plus −2000.00, gives 3000.0000.
			pp=gmrkval.multiply(loanratio);		pp=pp.add(ledamt);
			// Equity adds unrealised gain, realised gain and cash balance. For example, −48.25 +
			// 600.00 + 1500.00 = 2051.75.
			equity=gurgain.add(realgain);		equity=equity.add(bal);
				
		this.html+="</TABLE>";
		this.html+="</TD></TR>";
	//account status
		this.html+="<TR><TD>";
		this.html+="<TABLE borderColor=gray cellSpacing=0 cellPadding=3 border=1  WIDTH=100%>";
		this.html+="<TR><TD>";
			this.html+="<TABLE cellSpacing=0 cellPadding=0 border=0  WIDTH=100%>";
				this.html+="<TR>";
				this.html+="<TD class=port >Account Status</TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD><hr></TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					// The ledger and matured balances go through decimalDisplay with two places,
					// like most figures in this statement.
					this.html+="<TD class=port>Ledger Balance :</SPAN></TD><TD class=port align=right>"+zabTools.decimalDisplay(""+ledamt,2)+"</TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD class=port>Matured Balance :</TD><TD class=port align=right>"+zabTools.decimalDisplay(""+matamt,2)+"</TD>";
				this.html+="</TR>";
				this.html+="<TR>";
				this.html+="</TR>";
				this.html+="<TR>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD class=port>Deposit Withdrawal Status</TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD><hr></TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD class=port>Deposit :</TD><TD class=port align=right>"+zabTools.decimalDisplay(""+deposit,2)+"</TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD class=port>Withdrawal :</TD><TD class=port align=right>"+zabTools.decimalDisplay(""+withdrawal,2)+"</TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD colspan=2><hr></TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD class=port>Balance :</TD><TD class=port align=right>"+zabTools.decimalDisplay(""+bal,2)+"</TD>";
				this.html+="</TR>";
			this.html+="<TR>";
				this.html+="<TD class=port>Charges :</TD><TD class=port align=right>"+zabTools.decimalDisplay(""+charges,2)+"</TD>";
				this.html+="</TR>";
					this.html+="</TABLE>";
			this.html+="</TD>";//for account status table
			this.html+="<TD>";//for other information table
				this.html+="<TABLE cellSpacing=0 cellPadding=5 border=0  WIDTH=100%>";
					this.html+="<TR>";
						this.html+="<TD class=port>Stock Value : </TD><TD class=port align=right>"+zabTools.decimalDisplay(""+gtotval,2)+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD class=port>Market Value of Securities : </TD><TD class=port align=right>"+zabTools.decimalDisplay(""+gmrkval,2)+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD class=port>Equity : </TD><TD class=port align=right>"+zabTools.decimalDisplay(""+equity,2)+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD class=port>Loan Ratio : </TD><TD class=port align=right>"+loanratio+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD class=port>Purchase Power : </TD><TD class=port align=right>"+zabTools.decimalDisplay(""+pp,2)+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD class=port>Realize Gain/Loss :</TD><TD class=port align=right>"+zabTools.decimalDisplay(""+realgain,2)+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD class=port>Unrealize Gain/Loss :</TD><TD class=port align=right>"+zabTools.decimalDisplay(""+gurgain,2)+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD colspan=2><hr></TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						// Net gain is recomputed here as unrealised plus realised gain, without
						// the cash balance that equity includes.
						this.html+="<TD class=port>Net Gain/Loss :</TD><TD class=port align=right>"+zabTools.decimalDisplay(""+(gurgain.add(realgain)),2)+"</TD>";
					this.html+="</TR>";
				this.html+="</TABLE>";
			this.html+="</TD></TR>";//for other information table
		this.html+="</TABLE>";
		this.html+="</TD></TR>";
		this.html+="</TABLE>";
	return this.html;
	}
	
	/**
	 * Builds a client's ledger statement from bmclientled. It shows the opening balance brought
	 * forward, then every entry in date order with a running balance, then totals for commission,
	 * debits and credits.
	 */
	public String Ledger(String param)
	{
		sa=zabTools.parse(param,",");
		String name="",boid="",inscode="",type="";
		String[][] resultrow=null;
		String madd="",phone="";
		double qty=0;
		BigDecimal opbal=new BigDecimal("0.00"),totdr=new BigDecimal("0.00"),totcr=new BigDecimal("0.00");
		BigDecimal rate=new BigDecimal("0.00"),commamt=new BigDecimal("0.00"),totcom=new BigDecimal("0.00");
		BigDecimal amount=new BigDecimal("0.00"),totval=new BigDecimal("0.00");
		Date trndate=new Date(System.currentTimeMillis());							 
										
		String cus=zabDisplay.getField("xcus",form.objects).value;	
	//get branch address
		sql="select xmadd,xphone from zbusiness";
		result=zabinfo.getSqlRow(sql);
		if(result!=null)	{	madd=result[0];phone=result[1];}
	//get opening balance
		sql="select xopbalance,xname,xboid from bmclientled where xcus='"+zabTools.unQuote(cus)+"'";
		result=zabinfo.getSqlRow(sql);
		if(result!=null)	
		{ 	
			opbal=zabTools.getBigDecimal(result[0]);name=result[1];boid=result[2];
		}//if result!=null
		
		this.html+="<TABLE bgcolor=white borderColor=gray cellSpacing=0 cellPadding=0 border=0>\n";
		this.html+="<TR><TD>";
		this.html+="<TABLE cellSpacing=0 cellPadding=10 border=0  WIDTH=100%>";
		this.html+="<TR><TD colspan=2 align=center class=portlabel>Client Ledger Statement</TD></TR>";
		this.html+="<TR><TD colspan=2 align=center class=port>"+madd+"</TD></TR>";
		this.html+="<TR><TD colspan=2 align=center class=port>"+phone+"</TD></TR>";
		this.html+="<TR><TD align=left class=port>Client : "+getHelp.escHtml(cus)+" - "+name+"</TD><TD align=right class=port>BO ID : "+boid+"</TD></TR>";
		this.html+="</TABLE>";
		this.html+="</TD></TR>";
		this.html+="<TR><TD>";
		this.html+="<TABLE borderColor=gray cellSpacing=2 cellPadding=3 border=1 WIDTH=100%>\n";
		this.html+="<TH class=port>Date</TH><TH class=port align=right>Type</TH><TH class=port>Inscode</TH>";
		this.html+="<TH class=port>Qty</TH><TH class=port>Rate</TH><TH class=port>Commission</TH><TH class=port>Debit</TH>";
		this.html+="<TH class=port>Credit</TH><TH class=port>Balance</TH>";
		this.html+="<TR><TD></TD><TD></TD><TD></TD><TD></TD><TD></TD><TD></TD><TD></TD><TD class=field align=right>Balance B/F</TD>";
		this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+opbal,2)+"</TD>";
		this.html+="</TR>";
		
	//get ledger history	
		totval=opbal;
		// Every ledger row for the client is read at once, ordered by xdate, and the running
		// balance follows that order.
		sql="select xinscode,xqty,xrate,xdate,xtype,xcommamt,xamount from bmclientled where xcus='"+zabTools.unQuote(cus)+"'"
					+" order by xdate";			
		resultrow=zabinfo.getSqlRows(sql);
		if(resultrow!=null)	
		{ 	
			for(int i=0;i<resultrow.length;i++)
			{
				//columns 0->inscode,1->qty,2->rate,3->date,4->type,5->commamt,6->amount
				inscode=resultrow[i][0];
				qty=zabTools.getDouble(resultrow[i][1]);
				rate=zabTools.getBigDecimal(resultrow[i][2]);
				// Each xdate value must hold at least ten characters, because its first ten are
				// parsed and also displayed.
				trndate=zabTools.getDate(resultrow[i][3].substring(0,10));
				type=resultrow[i][4];
				commamt=zabTools.getBigDecimal(resultrow[i][5]);
				amount=zabTools.getBigDecimal(resultrow[i][6]);	
				// Each amount is added to the running balance. Opening 1000.00 with entries 500.00
				// and then −200.00 gives balances of 1500.00 and 1300.00.
				totval=totval.add(amount);
				
				totcom=totcom.add(commamt);
					this.html+="<TR>"; 
						this.html+="<TD class=field align=right>"+zabTools.dateDisplay(resultrow[i][3].substring(0,10),'D','/')+"</TD>";
						this.html+="<TD class=field align=right>"+type+"</TD>";
						this.html+="<TD class=field align=right>"+inscode+"</TD>";
						this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+qty,2)+"</TD>";
						this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+rate,2)+"</TD>";
						this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+commamt,2)+"</TD>";
						// Amounts above zero go to the debit column and totdr. Zero and negative
						// amounts go to the credit column and totcr, so in the example above totdr
						// is 500.00 and totcr is −200.00. The sign test is done on the float
						// value.
						if(amount.floatValue()>0) 
						{	
							totdr=totdr.add(amount);
							this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+amount,2)+"</TD>";
							this.html+="<TD class=field align=right>"+zabTools.decimalDisplay("0",2)+"</TD>";
						}
					else {	
							totcr=totcr.add(amount);
							this.html+="<TD class=field align=right>"+zabTools.decimalDisplay("0",2)+"</TD>";
							this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+amount,2)+"</TD>";
						}
						this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+totval,2)+"</TD>";
						this.html+="</TR>";
			}//for i
		}
				// The closing balance in this row equals the opening balance plus every amount.
				// Totals are 0.00 when the client has no entries.
				this.html+="<TR><TD></TD><TD></TD><TD class=field>Grand Total</TD><TD></TD><TD></TD><TD class=field align=right>"
							+zabTools.decimalDisplay(""+totcom,2)+"</TD>";
				this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+totdr,2)+"</TD><TD class=field align=right>"
							+zabTools.decimalDisplay(""+totcr,2)+"</TD>";
				this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+totval,2)+"</TR>";
				this.html+="</TABLE>";
		this.html+="</TD></TR>";
		this.html+="</TABLE>";
	return this.html;
	}
	
	/**
	 * Gives a simpler portfolio layout with the same header and instrument queries as Portfolio,
	 * but it keeps quantities, prices and market values as doubles. It has no SQL cost totals, no
	 * realised-gain calculation and no charges line.
	 */
	public String Portfolio1(String param)
	{
		
		sa=zabTools.parse(param,",");
		String name="",boid="";
		double sqty=0,cost=0,mrkprice=0,mrkval=0,gmrkval=0,noofshare=0;
		BigDecimal deposit=new BigDecimal("0.00"),withdrawal=new BigDecimal("0.00");
		BigDecimal  ledamt=new BigDecimal("0.00"),
								bal=new BigDecimal("0.00"),pp=new BigDecimal("0.00"),equity=new BigDecimal("0.00");					 
		BigDecimal loanratio=new BigDecimal("0.00"),realgain=new BigDecimal("0.00"),totval=new BigDecimal("0.00"),
								gtotval=new BigDecimal("0.00"),urgain=new BigDecimal("0.00"),gurgain=new BigDecimal("0.00"),
								matamt=new BigDecimal("0.00");		
										
		String cus=zabDisplay.getField("xcus",form.objects).value; 
		String date=zabDisplay.getField("xdate",form.objects).value;
		// The form's xdate must hold at least ten characters, even though the trimmed value is not
		// used afterwards.
		date=date.substring(0,10);		
	//get Portfolio header,client address
		sql="select xname,xdeposit,xwithdrawal,xledamt,xboid,xrealgain,xloanratio,xamount from bmportfolio where xcus='"+cus+"'";
		result=zabinfo.getSqlRow(sql);
			if(result!=null)	
			{ 	name=result[0];
				deposit=zabTools.getBigDecimal(result[1]);
				withdrawal=zabTools.getBigDecimal(result[2]);
				ledamt=zabTools.getBigDecimal(result[3]);boid=result[4];
				realgain=zabTools.getBigDecimal(result[5]);
				loanratio=zabTools.getBigDecimal(result[6]);
				matamt=zabTools.getBigDecimal(result[7]);
			}
		this.html+="<TABLE borderColor=gray cellSpacing=0 cellPadding=0 border=1>\n";
		this.html+="<TR><TD>";
			this.html+="<TABLE borderColor=gray cellSpacing=0 cellPadding=5 border=1 WIDTH=100%>\n";
				this.html+="<TH>Inscode</TH><TH align=right>Total Qty</TH><TH>Salable Qty</TH><TH>Rate</TH>"
					+"<TH>Amount</TH><TH>Market Price</TH><TH>Market Value</TH><TH>Unrealize Gain</TH>";
			
			sql="select xinscode from bmportfolio where xcus='"+cus+"' and xinscode<>'' and xnoofshare>0 order by xinscode";
			result=zabinfo.getSqlValues(sql);
			if(result!=null)
			{
				for(int i=0,n=result.length;i<n;i++)
				{
					sql="select xnoofshare,xcost,xqty,xclose from bmportfolio where xcus='"+cus+"' and xinscode='"+result[i]+"'";
					datarow=zabinfo.getSqlRow(sql);
					
					if(datarow!=null) 
					{ 
						noofshare=zabTools.getDouble(datarow[0]);//current stock
						cost=zabTools.getDouble(datarow[1]);			//cost rate
						sqty=zabTools.getDouble(datarow[2]);	//salable qty
						mrkprice=zabTools.getDouble(datarow[3]);//closing market price
					}
					// Market value uses double multiplication, so 3 × 10.125 gives 30.375
					// unrounded. The cell passes it to decimalDisplay with two places, while the
					// grand total prints the raw double.
					mrkval=noofshare*mrkprice;gmrkval=gmrkval+mrkval;
					// totval converts the doubles through their string forms, such as "100.0" and
					// "12.5". setScale(2) without a rounding mode throws ArithmeticException if
					// the product has non-zero digits beyond two places.
					totval=zabTools.getBigDecimal(""+noofshare).multiply(zabTools.getBigDecimal(""+cost)).setScale(2);
					gurgain=gurgain.add(urgain).setScale(2);		
					
					this.html+="<TR>";
					this.html+="<TD class=field>"+result[i]+"</TD>";
					this.html+="<TD class=field align=right>"+zabTools.decimalDisplay(""+noofshare,0)+"</TD>";
					this.html+="<TD align=right>"+sqty+"</TD>";
					this.html+="<TD align=right>"+cost+"</TD>";
					this.html+="<TD align=right>"+totval+"</TD>";
					this.html+="<TD align=right>"+zabTools.decimalDisplay(""+mrkprice,2)+"</TD>";
					this.html+="<TD align=right>"+zabTools.decimalDisplay(""+mrkval,2)+"</TD>";
					this.html+="<TD align=right>"+urgain+"</TD>";
					this.html+="</TR>";
				}//for i
			}//if result not null
					
				this.html+="<TR><TD></TD><TD></TD><TD>Grand Total</TD><TD></TD><TD align=right>"
							+zabTools.decimalDisplay(""+gtotval,2)+"</TD><TD align=right>"+gmrkval+"</TD><TD align=right>"+gurgain+"</TD></TR>";
					// Purchase power here is balance times loan ratio plus balance minus gtotval.
					// With a balance of 1000.00, a ratio of 0.50 and gtotval at 0.00, this gives
					// 500.0000 + 1000.00 = 1500.0000.
					bal=deposit.subtract(withdrawal).setScale(2);
					pp=bal.multiply(loanratio.setScale(2));
					pp=pp.add(bal.setScale(2));pp=pp.subtract(gtotval.setScale(2));
				this.html+="</TABLE>";
		this.html+="</TD></TR>";
	//account status
		this.html+="<TR><TD>";
		this.html+="<TABLE borderColor=gray cellSpacing=0 cellPadding=3 border=1  WIDTH=100%>";
		this.html+="<TR><TD>";
			this.html+="<TABLE cellSpacing=0 cellPadding=1 border=0  WIDTH=100%>";
				this.html+="<TR>";
				this.html+="<TD>Account Status</TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD><hr></TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					// Amounts in this layout are written through BigDecimal or double toString
					// rather than decimalDisplay, so their scale and format follow each value as
					// computed.
					this.html+="<TD>Ledger Balance :</TD><TD align=right>"+ledamt+"</TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD>Immatured Balance :</TD><TD align=right>"+matamt+"</TD>";
				this.html+="</TR>";
				this.html+="<TR>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD>Deposit Withdrawal Status</TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD><hr></TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD>Deposit :</TD><TD align=right>"+deposit+"</TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD>Withdrawal :</TD><TD align=right>"+withdrawal+"</TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD colspan=2><hr></TD>";
				this.html+="</TR>";
				this.html+="<TR>";
					this.html+="<TD>Balance :</TD><TD align=right>"+bal+"</TD>";
				this.html+="</TR>";
					this.html+="</TABLE>";
			this.html+="</TD>";//for account status table
			this.html+="<TD>";//for other information table
				this.html+="<TABLE cellSpacing=0 cellPadding=5 border=0  WIDTH=100%>";
					this.html+="<TR>";
						this.html+="<TD>Market Value of Securities : </TD><TD align=right>"+gmrkval+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD>Net Asset Value : </TD><TD align=right>"+gmrkval+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD>Equity : </TD><TD align=right>"+equity+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD>Loan Ratio : </TD><TD align=right>"+loanratio+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD>Purchase Power : </TD><TD align=right>"+pp+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD>Realize Gain/Loss :</TD><TD align=right>"+realgain+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD>Unrealize Gain/Loss :</TD><TD align=right>"+gurgain+"</TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD colspan=2><hr></TD>";
					this.html+="</TR>";
					this.html+="<TR>";
						this.html+="<TD>Net Gain/Loss :</TD><TD align=right>"+(gurgain.add(realgain))+"</TD>";
					this.html+="</TR>";
				this.html+="</TABLE>";
			this.html+="</TD></TR>";//for other information table
		this.html+="</TABLE>";
		this.html+="</TD></TR>";
		this.html+="</TABLE>";
	return this.html;
	}

}
