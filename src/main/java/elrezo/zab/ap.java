/*
 * Handles the accounts-payable screen actions of a form-driven application: it validates and
 * recalculates voucher headers, detail rows and invoice allocations, keeps a job's payment balance
 * current, and posts confirmed vouchers to the general ledger. Calls enter through getResult,
 * which routes on the requested name to a validate, payment or transfer routine; each routine
 * reads the form fields and runs SQL through zabinfo, then redisplays the form with the "Show"
 * action. setData, setForm and setField must be called first, because nearly every method
 * dereferences zabinfo and form. The package-level fields statements, sql, s, datarow, resultrow
 * and result are scratch buffers shared between TransferToGL and the two GL insert helpers, so
 * each call overwrites what the previous one left.
 */
package elrezo.zab;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

public class ap  implements zabInterface {
	/**
	 * Supplies the session (for the "id" and "email" attributes) and every SQL lookup, query and
	 * update in this class.
	 */
	public  zabInfo	    zabinfo	= null;		//need to set the details about ses
	public  zabFields	field	= null;		//field required
	public  zabForm     form    = null;
	/**
	 * Taken from the session in setData and passed to getTrn when GL voucher numbers are issued.
	 */
	public  String      id      = null;
	String[]            statements = null;
	String              sql = null;
	String              s = null;
	String[]            datarow = null;
	String[][]          resultrow = null;
	String[]            result = null;
	static final char   DQUOTE = 34;
    public static float SAMPLE_RATE = 8000;
	
	public void setData( zabInfo zab ) {
		zabinfo = zab;
		id = (String)zabinfo.ses.getAttribute( "id" ); 
	}
	
	public void setForm( zabForm form ) {
		this.form = form;
	}
	
	public void setField( zabFields field ) {
		this.field = field;
	}

	/**
	 * Doubles each single quote so the value can sit inside a single-quoted SQL literal; null
	 * passes through unchanged, and TransferToGL reverses the doubling when it builds its display
	 * message.
	 */
	private static String esc( String v ) {
		return v == null ? null : v.replace( "'", "''" );
	}

	/**
	 * The same name is parsed twice, once as-is and once with braces as delimiters; the first
	 * gives the routing characters, the second gives the argument and command passed on. A first
	 * character of 'a' followed by 'p' goes to validation, 'a' with any other second character and
	 * a first character of 'p' both go to paymentUpdate, 't' runs the GL transfer, and anything
	 * else returns an empty string.
	 */
	public String getResult( String name )
	{
		Argument table    = new Argument( name);
		Argument function = new Argument( name, '{', '}');
		
		switch(table.c0)
		{
			case 'a':
				switch(table.c1)
				{
					case 'p' :return apValidate( function.arg,function.command); 
					default :return paymentUpdate(function.arg);
				}
			case 'p' :  return paymentUpdate(function.arg);
			case 't' :  return TransferToGL();
			default  :  return "";
		}
	}
	
	/**
	 * Chooses the after or before branch from the character at index 10 of value, so value must be
	 * at least 11 characters long or charAt throws.
	 */
	public String apValidate( String param,String value)
	{
		switch(value.charAt(10))
		{
			case 'a' :return apValidateAfter(param, value);
			case 'b' :return apValidateBefore(param, value);
			default  :return "";		
		}
	}
	
	/**
	 * Reads index 16, one position later than apValidateAfter reads, to pick head, detail or
	 * allocation.
	 */
	public String apValidateBefore(String param, String value)
	{
		switch(value.charAt(16))
		{
			case 'h' :return apValidateBeforeHead(param);
			case 'd' :return apValidateBeforeDetail(param);
			case 'a' :return apValidateBeforeAllocate(param);
			default  :return "";		
		}
	}
	
	public String apValidateAfter( String param,String value)
	{
		switch(value.charAt(15))
		{
			case 'h' :return apValidateAfterHead(param);
			case 'd' :return apValidateAfterDetail(param);
			case 'a' :return apValidateAfterAllocate(param);
			default  :return "";		
		}
	}
	
	public String apValidateBeforeHead(String param)
	{
		String	ok         = "";
		// ok is always empty at this point, so errorDetExistap always runs and its message becomes
		// the result.
		if ( !ok.startsWith("*error=") ) {
		ok = errorDetExistap( param );
		}
	return ok;
	}
	
	public String apValidateAfterHead(String param)
	{
		String	    ok         = "";
		String      sql        = "";
		String      key        = "";
		String []   value =  null;
		// The error text that apBaseHead returns is discarded, so this method always returns an
		// empty string.
		apBaseHead(param);
	
		return ok;
	}
	
	public String apValidateBeforeDetail(String param)
	{
		return "";
	}
	
	public String apValidateAfterDetail(String param)
	{
		String	ok         = "";
		// Base and sign on the detail row must be stored before the balance check, because
		// apCheckBal reads xsign back from aptrn.
		apBaseDetail( param );
		apCheckBal(param);
		return ok;
	}
	
	public String apValidateBeforeAllocate(String param)
	{
		return errorAlcAmtCheckap();
	}
	
	public String apValidateAfterAllocate(String param)
	{
		String     sql         = "";
		String     key         = "";
		String []  value       = null;
		String     invoice     = "";
		double     totamt      = 0;
		double     invamt      = 0;
		double     balance     = 0;
		double     sbalance    = 0;
		double     amount      = 0;
		double     samount     = 0;
		// The voucher key comes from the request parameter, while the invoice, requested amount
		// and invoice balance come from the current form row.
		key         = zabinfo.get( param );
		invoice     = esc( zabDisplay.getField( "xinvnum" , form.objects ).value );
		samount     = zabTools.getDouble( zabDisplay.getField( "xamount" , form.objects ).value );
		sbalance    = zabTools.getDouble( zabDisplay.getField( "xbalance" , form.objects ).value );
		sql         = "select xprime from aphed where xvoucher = '" + key + "'";
		value       = zabinfo.getSqlValues( sql );
		
		if ( value != null ) {
	  	  totamt = zabTools.getDouble( value[ 0 ] );
		}
		
		sql         = "select xprime from apallocation where xvoucher = '" + invoice + "'";
		value       = zabinfo.getSqlValues( sql );
		
		if ( value != null ) {
		  invamt = zabTools.getDouble( value[ 0 ] );
		}
			
		sql     = "select sum(xamount) from apalc where xvoucher = '" + key + "'";
		value   = zabinfo.getSqlValues( sql );
			if ( value != null ) {
				  // The sum over apalc includes this row's stored amount; the form amount is then
				  // added back. If the sum query returns null, balance stays 0 and the final
				  // amount resolves to 0 for any non-negative request.
				  balance = ( totamt - zabTools.getDouble( value[ 0 ] ) ) + samount;
		}
		
		// These two steps run after balance has already been computed with the original form
		// amount. Example: header 1000, allocated sum 700, form amount 0 gives balance 300; the
		// amount is then replaced by an invoice balance of 400, exceeds 300, and 300 is stored.
		if ( samount == 0 ) {
			samount = sbalance;
		}
		
		if ( samount > sbalance ) {
			 samount = sbalance;
		}
		
		// Together these keep the smaller of the request and the remaining balance; when both are
		// equal, both branches assign the same value. Example: balance 500, request 200 within an
		// invoice balance of 300 stores 200.
		if ( samount <= balance ) {
			 amount = samount;
		}
			
		if ( samount >= balance ) {
			 amount = balance;
		}
		
		sql = "update apalc set xamount = " +amount+ " where xvoucher = '" + key + "' and xinvnum = '" +invoice+ "'" ;
	   
	    zabinfo.executeSql(sql);
		zabDisplay.takeAction( zabinfo , form , "Show");
	
		return "";
	}
	
	/**
	 * Runs before an allocation is saved: a negative amount is rejected first, then any amount
	 * above the invoice balance. The "**error=" prefix marks the returned text as an error
	 * message.
	 */
	public String errorAlcAmtCheckap()
	{
		double samount  = 0;
		double sbalance = 0;
			samount = zabTools.getDouble( zabDisplay.getField( "xamount"  , form.objects ).value );
			sbalance= zabTools.getDouble( zabDisplay.getField( "xbalance" , form.objects ).value );
			 
			if ( samount < 0 ) {
				return "**error=Cannot Allow Negative Amount";
			}
			
			 if( samount > sbalance ){
				return "**error=Greater Then Invoice Amount" ;
			 }
			
			return "" ;
	}
	
	public String errorDetExistap(String param)
	{
		String		sql		= "";
		String		key 	= "";
		String		[] value = null;
		key 					= esc( zabinfo.get( param ) );
		// fillZid is applied to every query here before it runs. The detail check comes first, so
		// when both detail rows and allocations exist, only the detail message is returned.
		sql                     = "select xrow from aptrn where xvoucher = '" + key + "'" ;
		sql                     = zabinfo.fillZid( sql );
		value					= zabinfo.getSqlValues( sql );
		
		if ( value != null ) {
     		return "**error=Cannot Update Detail Exist";
		}
		
		 sql = "select xinvnum from apalc where xvoucher = '" + key + "'" ;
		 sql     = zabinfo.fillZid( sql );
		 value=zabinfo.getSqlValues( sql );
		 
		if ( value != null ) {
			return "**error=Cannot Update Allocation Exist";
		}
		
		return "" ;	
	}
	
	public String apBaseHead(String param)
	{
		String		ok		   = "";
		String 		sql 	   = "";
		double      prime      = 0;
		double      discprime  = 0;
		double      chgsprime  = 0;
		double      discbase   = 0;
		double      chgsbase   = 0;
        double      exch       = 0;
        int         scale      = 0;
		int         sign       = 0;
		double      base       = 0;
		String []   value      = null;
		String      action     = "";
		String      voucher    = "";
		voucher = zabDisplay.getField( "xvoucher" , form.objects ).value;
		// The first four characters of the voucher are used as the transaction code for the action
		// lookup; a voucher shorter than four characters makes substring throw.
		String xvoucher = esc( voucher.substring( 0, 4 ) ); 
		prime = zabTools.getDouble( zabDisplay.getField( "xprime" , form.objects ).value );
		exch  = 1;
		action = zabinfo.getLookupValue( "xtrn.xaction(xtypetrn = 'AP Transactions' and xtrn = '" + xvoucher + "')" ).toString();
			// A header whose transaction action is "Debit Supplier" gets sign 1, and any other
			// action gets -1; apBaseDetail uses the opposite rule for its rows.
			if ( action.equals( "Debit Supplier" ) )
			{
				sign = 1;
			}
			else
			{
				sign = -1;
			}
		// The exchange rate is fixed at 1 and the base is rounded to 2 places, so base equals
		// prime to the cent. The base also seeds both balance columns.
		base = zabTools.getDouble( zabTools.round( "" +prime * exch, 2 ) );		
	    sql = "update aphed set xbase = " +base+ ", xsign = " + sign + ",xbalprime = " + prime + ",xbalbase=" +base+ " where xvoucher = '" +esc(voucher)+ "'" ;
			
		zabinfo.executeSql(sql);
		zabDisplay.takeAction( zabinfo , form , "Show");
		 return  ok ;
	}
	
	public String apBaseDetail(String param)
	{
		String		ok		   = "";
		String 		sql 	   = "";
		double      prime      = 0;
        double      exch       = 0;
        int         scale      = 0;
		int         sign       = 0;
		double      base       = 0;
		String []   value      = null;
		String      action     = "";
		String      voucher    = "";
		String 		xvoucher   = "" ;

		voucher    = zabinfo.get( param );
		xvoucher   = voucher.substring( 0, 4 );
		int row              = 0;
		// The form row number selects the single aptrn row to recalculate.
		row = zabTools.getInt(zabDisplay.getField( "xrow", form.objects ).value);
		
		action = zabinfo.getLookupValue( "xtrn.xaction(xtypetrn = 'AP Transactions' and xtrn = '" + xvoucher + "')" ).toString();
			// Mirrors apBaseHead with the opposite label: "Credit Supplier" gives 1. For a "Debit
			// Supplier" voucher the header therefore carries +1 and its rows carry -1, which lets
			// apCheckBal see them cancel.
			if ( action.equals( "Credit Supplier" ) )
			{
				sign=1;
			}
			else
			{
				sign=-1;
			}
		sql = "select xscale from apdef" ;
		sql = zabinfo.fillZid( sql );
		value 					= zabinfo.getSqlValues( sql );
			// When apdef has no row, scale stays 0 and the base is rounded to whole units.
			if ( value != null ) {
				scale = zabTools.getInt( value[ 0 ] );
		}
		
		sql = "select xprime from aptrn where xvoucher = '" + voucher + "' and xrow = " +row+ "";
		sql = zabinfo.fillZid( sql );
		value 					= zabinfo.getSqlValues( sql );
			if ( value != null ) {
			  prime = zabTools.getDouble( value[ 0 ] );
		}
		
		sql = "select xexch from aphed where xvoucher = '" + voucher + "'" ;
		sql = zabinfo.fillZid( sql );
		value 					= zabinfo.getSqlValues( sql );
			// If the header has no exchange rate row, exch stays 0 and the stored base becomes 0.
			if ( value != null ) {
				exch = zabTools.getDouble( value[ 0 ] );
		}
		// Example: prime 100, exch 1.5, scale 2 gives a base of 150.0.
		base  = zabTools.getDouble( zabTools.round( "" +prime * exch, scale ) );	
	    sql = "update aptrn set xbase = " +base+ ",xsign = " + sign +" where xvoucher = '" +voucher+ "' and xrow = " +row ;			  
		zabinfo.executeSql(sql);
		zabDisplay.takeAction( zabinfo , form , "Show");
		 return  ok ;
	}
	
	public String apCheckBal(String param)
		{
			String		ok		= "";
			String 		sql 	= "";
			String      status	= "";
			String		voucher	= "";
			double      hvalue	= 0;
			double      dvalue	= 0;
			int			hsign	= 0;
			int			dsign	= 0;
			String []	 result         = null;
			voucher = zabinfo.get(param);
			sql = "select xsign from aphed where xvoucher = '" + voucher + "'" ;
			sql = zabinfo.fillZid( sql );
			result = zabinfo.getSqlValues( sql );
			 
				if ( result != null )
				{
					hsign = zabTools.getInt( result[ 0 ] );
				}
			 
			// Only the first returned row's sign is used, so all detail rows of a voucher are
			// treated as carrying the same sign.
			sql = "select xsign from aptrn where xvoucher = '" + voucher + "'" ;
			sql = zabinfo.fillZid( sql );
			result = zabinfo.getSqlValues( sql );
				if ( result != null )
				{
					dsign = zabTools.getInt( result[ 0 ] );
				}
			sql = "select sum(xprime) from aphed where xvoucher = '" + voucher + "'" ;
			sql = zabinfo.fillZid( sql );
			result = zabinfo.getSqlValues( sql );

			if ( result == null )
			{
				hvalue= 0;
			}
			 else
			 {
				hvalue = zabTools.getDouble(result[0]) * hsign;
			 }
			 
			sql = "select sum(xprime) from aptrn where xvoucher = '" + voucher + "'" ;
			sql = zabinfo.fillZid( sql );
			result = zabinfo.getSqlValues( sql );
			
			    if ( result == null )
			 	{
					dvalue= 0;
				}
			 	else
			 	{
					dvalue = zabTools.getDouble( result[ 0 ] ) * dsign;
			 	}			
			// Signed header total plus signed detail total. Example: header 500 with sign 1 and
			// rows summing 500 with sign -1 gives 0, so the status becomes "Open"; any nonzero
			// remainder gives "Out of Balance". The comparison is an exact equality on doubles.
			hvalue = hvalue + dvalue;

				if( hvalue == 0 ) {
          			status = "Open";
				}
				else {
	        		status = "Out of Balance";
	    		}
			// The "Open" status set here is what TransferToGL later selects for posting.
			sql = "update aphed set xstatusjv = '" + status + "' where xvoucher = '" + voucher + "'"; 	
			zabinfo.executeSql(sql);
			zabDisplay.takeAction( zabinfo , form , "Show");
		
			return ok;
	}
	
	public String paymentUpdate(String param)
	{
		String      sql        = "";
		String      job        = "";
		double      amount     = 0;
		double      itax       = 0;
		double      vat        = 0;
		double      paidamt    = 0;
		double      balance    = 0;
		String []   result     = null;
		String []   value      = null;	
		job = zabinfo.get( param );
	
	sql = "select xamount,xincometax,xvat from mesjob where xjob = '" + job + "'" ;
	value = zabinfo.getSqlRow(sql);
	
	amount = zabTools.getDouble(value[ 0 ]);
	// Income tax and VAT are stored as percentages and are converted here to fractions.
	itax   = zabTools.getDouble(value[ 1 ]) / 100 ;
	vat    = zabTools.getDouble(value[ 2 ]) / 100;
	
	sql = "select xrow from mesjobpay where xjob = '" + job + "'" ;
	result     = zabinfo.getSqlValues( sql );
		// The sum is queried only when at least one payment row exists; otherwise paidamt stays 0.
		if(result != null){
		sql = "select sum(xamount) from mesjobpay where xjob = '" + job + "'" ;
	   value     = zabinfo.getSqlValues( sql );
	   paidamt   = zabTools.getDouble(value[ 0 ]);
	}
	// Example: amount 1000, income tax 10, VAT 5, paid 300 gives 1000 - 100 - 50 - 300 = 550.
	balance   = amount - ( amount * itax) - ( amount * vat) - paidamt;
	sql = "update mesjob set xbalance = "+balance+" where xjob = '" + job + "'" ;
	
	zabinfo.executeSql(sql);
	zabDisplay.takeAction( zabinfo , form , "Show");
	
	return "";
	}
	
	public String TransferToGL()
	{
		String				trnnum			= "";
		String				message			= "";
		String				gsup			= "";
		String				trn				= "";
		String          	detailrow[][]	= null;
		// Only the first ten characters of the commission date are kept, because InsertGLHeader
		// reads the year and month from fixed positions in this string.
		String				postdate		= zabDisplay.getField( "xdatecom"   ,form.objects ).value; 
        postdate							= postdate.substring(0,10);
		String				fvoucher		= esc( zabDisplay.getField( "xfvoucher"  ,form.objects ).value );
		String				tvoucher		= esc( zabDisplay.getField( "xtvoucher"  ,form.objects ).value );
		Date				fdate			= zabTools.getDate( zabDisplay.getField( "xdate"    ,form.objects ).value.substring(0, 10));
		Date				tdate			= zabTools.getDate( zabDisplay.getField( "xdatedue" ,form.objects ).value.substring(0, 10));
		String            	controlacc		= "";
		int					row				= 0;

		//Database transfer of Payable from Supplier
		sql			= "select distinct xtrn from aphedview where xdate between '" + fdate + "' and '" + tdate + "'";
		sql			+= " and xvoucher between '" + fvoucher + "' and '" + tvoucher + "'";
		datarow     = zabinfo.getSqlValues(sql);
		 
		message = "Transfer from AP, From Transaction " + fvoucher.replace( "''", "'" ) + " To " + tvoucher.replace( "''", "'" ) + " and Date from " + fdate + " To " + tdate;
		if(datarow != null){
			for( int i=0; i<datarow.length; i++){//tran wise loop
				// The row counter restarts for every GL voucher, so detail rows are numbered from
				// 1 within each.
				row		= 0;
				trn     = datarow[i];
				// The GL voucher prefix linked to this AP transaction code is looked up, and
				// getTrn turns it into a new voucher number. Each AP transaction code therefore
				// produces its own GL header.
				trnnum = "" + zabinfo.getLookupValue( "xtrnp.xrel(xtypetrn = 'AP Transactions' and xtrn = '" + trn + "' and xtyperel = 'GL Voucher')" );
			    trnnum = zabinfo.getTrn( id, "GL Voucher", trnnum, 10 );
					InsertGLHeader( trnnum, postdate, message );
				
				//First insert supplier group control accounts in to AC detail
				sql = "select xgsup,sum(xprime) from aphedview where xdate between '" + fdate + "' and '" + tdate + "'";
				sql += " and xvoucher between '" + fvoucher + "' and '" + tvoucher + "' and xtrn='" + trn + "'";
				sql += " group by xgsup";
				resultrow  = zabinfo.getSqlRows(sql);
				 
				for( int j=0; j<resultrow.length; j++) {
					row++;
					gsup = resultrow[j][0];
					controlacc =  "" + zabinfo.getLookupValue( "xcodes.xacc(xtype = 'Supplier Group' and xcode = '" + gsup + "')" );
					// The control line carries the negated group total: a "-" is prefixed to the
					// summed text before it is converted to BigDecimal.
					InsertGLDetail(trnnum, controlacc, zabTools.getBigDecimal("-" + resultrow[j][1]), row);
				}//end j loop
				
				//Insert Debit Balance in to AC Detail
				sql = "select xacc,sum(xprime) from aptoglview where xdate between '" + fdate + "' and '" + tdate + "'";
				sql += " and xvoucher between '" + fvoucher + "' and '" + tvoucher + "' and xtrn='" + trn + "' and xstatusjv='Open' and xsign<0";
				sql += " group by xacc";
				resultrow  = zabinfo.getSqlRows(sql);
				 
				// Unlike the other loops, this one tolerates a null result. It posts open
				// negative-sign entries, grouped by account, with their sums unchanged.
				for( int j=0; resultrow!=null && j<resultrow.length; j++) {
					row++;
					controlacc = resultrow[j][0];
					InsertGLDetail(trnnum, resultrow[j][0], zabTools.getBigDecimal(resultrow[j][1]), row);
				}//end j loop

				//Update HED status
				sql		= "update aphed set xstatusjv='Confirmed' where xdate between '" + fdate + "' and '" + tdate + "'";
				sql		+=" and xvoucher between '" + fvoucher + "' and '" + tvoucher + "'";
				sql		+=" and xstatusjv ='Open' and left(xvoucher,4)='" + trn + "' and xsign<0";
				s		= zabinfo.executeSql(sql);
			}//end of i loop
		}//end of null check if
		
		//Database transfer of open entries with positive sign
		row = 0;
		sql			= "select distinct xtrn from aptoglview where xdate between '" + fdate + "' and '" + tdate + "'";
		sql			+= " and xvoucher between '" + fvoucher + "' and '" + tvoucher + "' and xsign>0 and xstatusjv='Open'";
		datarow     = zabinfo.getSqlValues(sql);
		 
		message = "Transfer from AP, From Transaction " + fvoucher.replace( "''", "'" ) + " To " + tvoucher.replace( "''", "'" ) + " and Date from " + fdate + " To " + tdate;
		if(datarow != null){
			for( int i=0; i<datarow.length; i++){//tran wise loop
				row		= 0;
				trn     = datarow[i];
				trnnum = "" + zabinfo.getLookupValue( "xtrnp.xrel(xtypetrn = 'AP Transactions' and xtrn = '" + trn + "' and xtyperel = 'GL Voucher')" );
			    trnnum = zabinfo.getTrn( id, "GL Voucher", trnnum, 10 );
					InsertGLHeader( trnnum, postdate, message );
				
				//First insert of control acc in to AC detail
				sql = "select xgsup,sum(xprime) from aptoglview where xdate between '" + fdate + "' and '" + tdate + "'";
				sql += " and xvoucher between '" + fvoucher + "' and '" + tvoucher + "' and xtrn='" + trn + "'";
				sql += " and xstatusjv ='Open' and xsign>0 group by xgsup";
				resultrow  = zabinfo.getSqlRows(sql);
				 
				for( int j=0; j<resultrow.length; j++) {
					row++;
					gsup = resultrow[j][0];
					controlacc =  "" + zabinfo.getLookupValue( "xcodes.xacc(xtype = 'Supplier Group' and xcode = '" + gsup + "')" );
					InsertGLDetail(trnnum, controlacc, zabTools.getBigDecimal(resultrow[j][1]), row);
				}//end j loop
				
				//now insert of bank in to AC detail
				sql = "select xbank,sum(xprime),xgsup from aptoglview where xdate between '" + fdate + "' and '" + tdate + "'";
				sql += " and xvoucher between '" + fvoucher + "' and '" + tvoucher + "' and xtrn='" + trn + "'";
				sql += " and xstatusjv ='Open' and xsign>0 group by xbank,xgsup";
				resultrow  = zabinfo.getSqlRows(sql);
				 
				for( int j=0; j<resultrow.length; j++) {
					row++;
					// An empty bank code falls back to the account configured in aptogli for this
					// transaction code and supplier group.
					if(resultrow[j][0].equals("")){
					//if xbank is empty get acc from aptogli
				    controlacc =  "" + zabinfo.getLookupValue( "aptogli.xacc(xtrn = '" + trn + "' and xgsup = '" + resultrow[j][2] + "')" );
					}
					else{
					controlacc = resultrow[j][0];
					}
					InsertGLDetail(trnnum, controlacc, zabTools.getBigDecimal("-" + resultrow[j][1]), row);
				}//end j loop
	
				//Update HED status
				sql		= "update aphed set xstatusjv='Confirmed'";
				sql		+="where xdate between '" + fdate + "' and '" + tdate + "'";
				sql		+= " and xvoucher between '" + fvoucher + "' and '" + tvoucher + "'";
				sql		+= " and xstatusjv ='Open' and left(xvoucher,4)='" + trn + "' and xsign>0";
				zabinfo.executeSql(sql);
			}//end of i loop
		}//end null check if loop 
		
		return "";
	}
    
    /**
     * Builds and runs a buffer/set/insert command script for one GL header. The date string must
     * have its year at positions 0-3 and its month at positions 5-6.
     */
    public void InsertGLHeader(String trnnum, String date, String message)
    {
        int	  	per 	   = 0;
        int		year 	   = 0;

        sql =	"select xoffset from acdef";
        result = zabinfo.getSqlRow(sql);
        int offset = zabTools.getInt(result[0]);
        String modulename = "Transfer from AP";
        per = zabTools.getInt(date.substring(5, 7));
        year = zabTools.getInt(date.substring(0, 4)); 						
        // Shifts the calendar month by the fiscal offset from acdef. Example: month 3 with offset
        // 6 gives 9, which is 12 or less, so the period is 9 of the previous year; month 8 with
        // offset 6 gives 14, which becomes period 2 of the same year.
        per = (12 + per) - offset;
        
        if (per <= 12) {
            year--;
        } 
        else {
            per = per - 12;
        }
			
        statements =new String[ 14 ];
        statements[ 0 ]="buffer acheader";
        statements[ 1 ]="set acheader.xvoucher=\"" +trnnum+ '\"';
        // Currency, exchange rate 1 and the "Balanced" status are fixed for every header posted
        // from here.
        statements[ 2 ]="set acheader.xcur=\"BDT\"";
        statements[ 3 ]="set acheader.xexch=1";
        statements[ 4 ]="set acheader.xref=\"\"";
        statements[ 5 ]="set acheader.xdate=\"" +zabTools.getDate( date )+ '\"' ;
        statements[ 6 ]="set acheader.xyear=" +year; 
        statements[ 7 ]="set acheader.xper=" + per;
        statements[ 8 ]="set acheader.xstatusjv=\"Balanced\"";
        statements[ 9 ]="set acheader.xlong=\"" +message+ '\"';
        statements[ 10 ]="set acheader.xdateref=\"" +zabTools.getDate( date )+ '\"' ;
        statements[ 11 ]="set acheader.zauserid=\"" +zabinfo.ses.getAttribute("email")+ '\"';
        statements[ 12 ]="set acheader.ztime=\"" +new Timestamp(System.currentTimeMillis())+ '\"';
        statements[ 13 ]="insert acheader";			
        s = zabDisplay.process( statements , field , zabinfo , form );
    }

    /**
     * Writes one GL line through the same command processor; prime is copied into base, consistent
     * with the header's exchange rate of 1. The row numbers come from the caller's per-voucher
     * counter.
     */
    public void InsertGLDetail(String trnnum, String acc, BigDecimal prime, int row)
    {
       statements =new String[ 10 ];
	   statements[ 0 ]="buffer acdetail";
	   statements[ 1 ]="set acdetail.xvoucher=\"" +trnnum+ '\"';
	   statements[ 2 ]="set acdetail.xrow=" +row ;
	   statements[ 3 ]="set acdetail.xacc=\"" +acc+ '\"';
	   statements[ 4 ]="set acdetail.xprime=" +prime; 
	   statements[ 5 ]="set acdetail.xbase=" +prime;
	   statements[ 6 ]="set acdetail.xlong=\"\"";
	   statements[ 7 ]="set acdetail.zauserid=\"" +zabinfo.ses.getAttribute("email")+ '\"';
	   statements[ 8 ]="set acdetail.ztime=\"" +new Timestamp(System.currentTimeMillis())+ '\"';
	   statements[ 9 ]="insert acdetail";	
	   s = zabDisplay.process( statements , field , zabinfo , form );
    }
}
