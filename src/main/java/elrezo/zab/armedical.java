/*
 * Posts accounts-receivable work for a billing setup: it checks and updates AR vouchers, applies
 * receipts to open invoices, builds patient bills with VAT, and posts AR and AP vouchers to the
 * general ledger. The host first calls setData, setForm and setField to store the session, form
 * and field objects, then calls getResult with a command string. getResult routes on the command's
 * letters to a validation, bill or transfer method. Those methods read form values through
 * zabDisplay.getField, run SQL through zabinfo, and build "buffer/set/insert" command arrays for
 * zabDisplay.process. After most updates they call zabDisplay.takeAction(..., "Show") to redraw
 * the form. The fields sa, datarow and sql are shared scratch state that several methods
 * overwrite.
 */
package elrezo.zab;

import java.sql.Date;
import java.sql.Timestamp;

//ar Invoice and Receipt

public class armedical implements zabInterface
{

	//==========================================================================
	//Initialization globals
	//==========================================================================
	public zabInfo zabinfo = null;
	/**
	 * Field definitions handed in by the host; every zabDisplay.process call passes them along
	 * when it inserts buffered records.
	 */
	public zabFields field = null;
	/**
	 * Current screen form; its objects list is where every getField call reads user-entered
	 * values, so setForm must run before any validation or transfer method.
	 */
	public zabForm form = null;
	/**
	 * Session id, copied in setData; it is the first argument of every zabinfo.getTrn call that
	 * draws a new voucher or bill number.
	 */
	public String id = null;
	private String sql = "";
	private String msg = "";
	private String myprop = "";
	/**
	 * Scratch arrays shared by arValidateAfterCas and BillProcess: sa holds parsed parameters and
	 * then the process command list, and datarow holds query rows, so a nested call would
	 * overwrite them.
	 */
	private String[] mysa = null;
	private String[] sa = null;
	private String[] datarow = null;

	/**
	 * Wraps string values in "set table.field=..." process commands, for example set
	 * aralc.xvoucher="<voucher>".
	 */
	static final char DQUOTE = '"';

	//Populates Global Object
	@Override
	public void setData(zabInfo zabinfo)
	{
		// Stores the info object before reading the session, because the id attribute comes from
		// zabinfo.ses.
		this.zabinfo = zabinfo;
		// Cast to String; a session with no "id" attribute leaves id null, and getTrn then
		// receives null.
		id = (String) zabinfo.ses.getAttribute("id");
	}

	//Populates Global Form
	@Override
	public void setForm(zabForm form)
	{
		this.form = form;
	}

	//Populates Global Field
	@Override
	public void setField(zabFields field)
	{ 
		this.field = field;

	}
	//==========================================================================
	//Multipurpose entry(AJAX)
	//==========================================================================
	@Override
	public String getResult(String param)
	{
		// The command is parsed twice: the plain form supplies the routing letters c0 and c1, and
		// the braced form supplies the arg between { and } plus the full command text used by the
		// sub-dispatchers.
		Argument plain = new Argument(param);
		// Sub-dispatchers read single characters at fixed positions of braced.command, so the
		// command text must be long enough for the index each one reads.
		Argument braced = new Argument(param,'{','}');


		// The first letter chooses the family: a for validation (when the second letter is r), b
		// for the bill run and t for GL transfer; any other letter returns an empty string.
		switch(plain.c0)
		{
		case 'a':
			switch(plain.c1)
			{
			case 'r':
				//Ar Validate Input
				//ar-1-bh{119}				
				return arValidate(braced.arg,braced.command);			
			}
		case 'b':
			//ar Bill Process
			//but-gen{}
			return BillProcess(braced.arg);
		case 't':
			//Accounts Transfer
			return Transfer(braced.arg,braced.command);
		}
		
		//Unrecognised Commend
		return "";
		
	}

	//==========================================================================
	//method Accounts Transfer
	//==========================================================================

	public String Transfer(String parameter,String command)
	{

		// A 's' at index 12 selects a one-voucher transfer. Otherwise index 13 must be 'a' for a
		// batch transfer. A command shorter than 13 characters throws
		// StringIndexOutOfBoundsException from charAt.
		switch(command.charAt(12))
		{
		//transfersin      
		case 's':
		{
			return TransferToGLSingle(parameter);            
		}    
		default:
			// Reached only when index 12 is not 's'; any letter other than 'a' here falls to the
			// final empty return.
			switch(command.charAt(13))
			{    
			//transferbatch                                                
			case 'a':
			{
				return TransferToGLBatch(parameter);         
			}    
			}

		}

		return "";    
	}
		
	//==========================================================================
	//Ar Validate Input
	//==========================================================================

	public String arValidate(String param,String command)
	{
		// Index 10 separates the after and before families; the chosen method then reads a deeper
		// index of the same command string.
		switch(command.charAt(10))
		{
		//(a)fter    
		case 'a':
		{
			return arValidateAfter(param,command);         
		}    
		//(b)efore
		case 'b':
		{
			return arValidateBefore(param,command);         
		}    
		default:
			return "";         
		}    
	}    

	//==========================================================================
	//Ar Validate Input Before
	//==========================================================================

	public String arValidateBefore(String param,String command)
	{
		// The section letter sits at index 16 here and at index 15 in arValidateAfter, so a
		// before-command must be at least 17 characters long.
		switch(command.charAt(16))
		{
		//(h)ead  
		case 'h':
		{
			return arValidateBeforeHead(param);         
		}    

		//(d)etail  
		case 'd':
		{
			return arValidateBeforeDetail(param);         
		}    

		//(a)lloc  
		case 'a':
		{
			return arValidateBeforeAllocate(param);         
		}    

		default:
			return "";         
		}    
	}


	//==========================================================================
	//Ar Validate Input After
	//==========================================================================

	public String arValidateAfter(String param,String command)
	{
		// Has four targets where the before family has three: the extra 'c' runs receipt
		// allocation through arValidateAfterCas.
		switch(command.charAt(15))
		{
		//(h)ead  
		case 'h':
		{
			return arValidateAfterHead(param);         
		}    

		//(c)as  
		case 'c':
		{
			return arValidateAfterCas(param);         
		}    

		//(d)etail  
		case 'd':
		{
			return arValidateAfterDetail(param);         
		}    

		//(a)lloc  
		case 'a':
		{
			return arValidateAfterAllocate(param);         
		}    

		default:
			return "";
		}    
	}

	//--------------------------------------------------------------------
	//AR Validate Head Before
	//--------------------------------------------------------------------

	public String arValidateBeforeHead(String param)
	{

		String msg="";

		// Checks run in order: the customer must exist first, and only then is the allocation
		// check for the voucher run; the first error message is the one returned.
		msg=errorHeadCus();
		// Error results are recognised by the "**error=" prefix, which the other check methods
		// also use for failures; an empty string means the check passed.
		if(!msg.startsWith("**error="))
		{

			//message does not start with
			msg=errorDetExistar(param);        
		}

		return msg;

	}


	//--------------------------------------------------------------------
	//AR Validate Head After
	//--------------------------------------------------------------------

	public String arValidateAfterHead(String param)
	{

		String msg="";
		String sql="";
		String voucher="";
		String[] result=null;

		voucher=zabDisplay.getField("xvoucher",form.objects).value;


		// The base-amount update runs for its side effects; its returned message is dropped, and
		// this method always returns the empty local msg.
		arBaseHead(param);        
		return msg;

	}    

	//--------------------------------------------------------------------
	//Ar Validate Detail Before
	//--------------------------------------------------------------------

	public String arValidateBeforeDetail(String param)
	{
		//transaction account exists
		return errorDetailAccar();               

	}    


	//--------------------------------------------------------------------
	//Ar Validate Detail After
	//--------------------------------------------------------------------

	public String arValidateAfterDetail(String param)
	{      

		// Base values and signs must be written to artrn before the balance check, because
		// arCheckBal reads xsign and xprime back from the tables.
		arBaseDetail(param);

		//Check Transaction Balance
		arCheckBal(param);

		// Always returns success; any status from the two updates is kept only in the database
		// (arhed.xstatusjv).
		return "";
	}     

	//--------------------------------------------------------------------
	//Ar Validate Allocate Before
	//--------------------------------------------------------------------

	public String arValidateBeforeAllocate(String param)
	{
		//AMount Check With Invoice Balance
		return errorAlcAmtCheckar();               

	}    


	//--------------------------------------------------------------------
	//Ar Validate Allocate After
	//--------------------------------------------------------------------
	public String arValidateAfterAllocate(String param)
	{      



		// Recomputes one allocation row from database totals and writes the clamped amount back to
		// arbillalc. Several locals declared here are never used.
		String sql = "";	      
		String[] result = null;
		String invoice = "";
		double totamt  = 0;
		double invamt = 0;
		double balance = 0;
		double sbalance = 0;
		double amount = 0;
		double samount = 0;
		double exchinv = 0;
		double exch = 0;
		double balbase = 0;		
		double balprime = 0;

		// param names a request value that holds the bill number whose allocations are being
		// edited.
		String billno = zabinfo.get(param);


		//get invoice
		invoice = zabDisplay.getField("xinvnum", form.objects).value.replace("'", "''");        
		// The bill number, invoice and item group together pick out the one arbillalc row that the
		// final update changes.
		String gitem = zabDisplay.getField("xgitem", form.objects).value;

		//get amount 
		samount = zabTools.getDouble(zabDisplay.getField("xamount",form.objects).value);        

		//get balance of the invoice
		sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",form.objects).value);

		//get exchanges of invoice and receive ment     

		exchinv = 1;        
		// Both exchange rates are fixed at 1, so every amount here stays in prime currency.
		exch = 1;

		
		//get total amount
		sql = "select xprime from arbillhed"
				+ " where xbillno = '"			
				+ billno + "'";

		// The bill total defaults to 0 when arbillhed has no row for the bill.
		result = zabinfo.getSqlValues(sql);
		
		if (result != null) {
			
			totamt = zabTools.getDouble(result[0]);
			
		}		
		
		//get invoice amount 
		sql = "select xprime from arbillallocationview"
				+ " where xbillno = '"
				+ invoice + "'"
				+ " and xgitem='" + gitem + "'";

		// Fetches the invoice's amount from arbillallocationview for the invoice and item group.
		result = zabinfo.getSqlValues(sql);

		if (result != null) { 

			invamt = zabTools.getDouble(result[0]);
		}

		if (result==null){
			invamt = 0;			
		}
		
		
		
		//sum alcated amount
		sql = "select sum(xamount) from arbillalc"
				+ " where xbillno = '" +
				billno + "'";

		// The sum covers every allocation row of the bill, including the one being edited.
		result = zabinfo.getSqlValues(sql);

		if (result != null) {

			//balance according     
			balance = totamt - zabTools.getDouble(result[0]) + samount;     
			// The bill total minus everything allocated, plus this row's entered amount, gives the
			// room left for this row. Example: total 1000, allocated 700, entered 200 gives 500.
			// If the sum query returns null, balance stays 0.
			balprime = balance;
		}      


		// Clamping runs in order. An entered 0 is taken as the full invoice balance. The amount is
		// then capped at the invoice balance and finally at the bill's remaining room. Example:
		// entered 0, invoice balance 300, room 500 gives samount 300 and amount 300. With room 250
		// the amount would be 250.
		if(samount==0){
			samount=sbalance;			
		}
		if(samount>sbalance){
			samount=sbalance;
		}
		if(samount<=balance){
			amount = samount;
		}
		// When samount equals balance both branches assign the same value, so the result is
		// min(samount, balance).
		if(samount>=balance){
			amount = balance;
		}        


		//assign new amount
		sql = "update arbillalc set xamount = "
				+ amount  
				+ " where "
				+ "xbillno = '" + billno + "'"
				+ " and xinvnum = '"
				+ invoice + "'"
				+ " and xgitem='" + gitem + "'";


		// Overwrites only xamount; the row's other columns are left as they are.
		zabinfo.executeSql(sql);


			// Redraws the form so the clamped amount replaces what the user typed.
			zabDisplay.takeAction(zabinfo, form, "Show");


			return "";
	}     


	//==========================================================================
	//Ar Validate Error
	//==========================================================================
	//--------------------------------------------------------------------
	//Ar Validate Error Head Customer
	//--------------------------------------------------------------------
	public String errorHeadCus()
	{

		String customer= "";
		String sql="";
		String[] result=null;

		//get customer field
		customer=zabDisplay.getField("xcus",form.objects).value;

		//check existance of cus in customer record
		sql="select xcus from cacus where xcus = '" + customer.replace("'", "''") + "'";
		// fillZid adapts the statement before it runs; the customer lookup is scoped by whatever
		// fillZid adds, unlike the aralc and arbillhed queries elsewhere that skip it.
		sql=zabinfo.fillZid(sql);             

		result=zabinfo.getSqlValues(sql);

		// Any returned row counts as a match; a null result means no such customer.
		if(result==null)
		{
			//failure code
			return "**error=Wrong Customer";
		}
		else
		{
			//success code
			return "";
		}    		        
	}    

	//--------------------------------------------------------------------
	//Ar Validate Error Account
	//--------------------------------------------------------------------
	public String errorDetailAccar()
	{

		String acc = "";
		String sql="";
		String[] result=null;


		acc=zabDisplay.getField("xacc",form.objects).value;


		// Doubling single quotes lets an account code containing an apostrophe sit inside the
		// quoted SQL literal.
		sql="select xacc from acmst where xacc = '" + acc.replace("'", "''") + "'";
		// Like errorHeadCus, the account code must exist in acmst after fillZid has adapted the
		// query.
		sql=zabinfo.fillZid(sql);             

		result=zabinfo.getSqlValues(sql);

		if(result==null)
		{//failure code
			return "**error=Wrong Account Code";
		}
		else
		{    //success code

			return "";
		}    

	}    

	//--------------------------------------------------------------------
	//Ar Validate Error Before Allocate
	//--------------------------------------------------------------------
	public String errorAlcAmtCheckar()
	{

		double sbalance = 0;
		double samount = 0;

		samount = zabTools.getDouble(zabDisplay.getField("xamount",form.objects).value);		


		//get balance of the invoice
		sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",form.objects).value);

		// Order matters: negative amounts are rejected first, then amounts above the invoice
		// balance; zero passes and is later widened to the full balance by
		// arValidateAfterAllocate.
		if(samount<0)
		{
			//failure code
			return "**error=Cannot Allow Negative Amount";
		}				

		else if(samount>sbalance)
		{
			//failure code
			return "**error=Greater Then Invoice Amount";
		}
		else
		{
			//success code
			return "";
		}    		        
	}    
 

	
	//--------------------------------------------------------------------
	//Ar Validate same transaction exist
	//--------------------------------------------------------------------
	public String errorDetExistar(String param)
	{

		String sql="";

		String voucher="";		

		String[] result=null;

		// param names a request value holding the voucher number; the header may not be changed
		// once aralc has allocation rows against this voucher.
		voucher=zabinfo.get(param);

			// The query is built and run unconditionally; the odd indentation does not mark a
			// conditional block.
			sql="select xinvnum from aralc where xvoucher = '"
				+ voucher.replace("'", "''") + "'";			
		
			result=zabinfo.getSqlValues(sql);
		
			
			// Any allocation row blocks the header update; with none the method returns the empty
			// success string.
			if(result!=null)
			{
				//failure code
				return "**error=Cannot Update Allocation Exist";
			}
	
		
		return "";
	}    

	//==========================================================================
	//Ar Base Update
	//==========================================================================

	//--------------------------------------------------------------------
	//Ar Base Update Head
	//--------------------------------------------------------------------
	public String arBaseHead(String param)
	{

		String msg="";

		String sql = "";

		double prime = 0;
		double discprime = 0;
		double chgsprime = 0;
		double discbase = 0;
		double chgsbase = 0;		
		double exch = 0;
		int scale = 0;
		int sign = 0;
		int year = 0;
		int per = 0;
		int yearper = 0;
		double base = 0;

		String[]result;
		String action = "";

		String voucher = "";

		//get voucher
		voucher=zabDisplay.getField("xvoucher",form.objects).value;

		// The first four characters are the transaction code looked up in xtrn; a voucher shorter
		// than four characters throws StringIndexOutOfBoundsException here.
		String xvoucher_ONE = voucher.substring(0,4).replace("'", "''");

		//get prime from master table

		prime = zabTools.getDouble(zabDisplay.getField("xprime",form.objects).value);

		//get exchange amount of transaction

		exch = zabTools.getDouble(zabDisplay.getField("xexch",form.objects).value);

		// Year and period are packed into one number, year times 100 plus period. Example: xyear 5
		// and xper 7 give 507.
		year = zabTools.getInt(zabDisplay.getField("xyear",form.objects).value) * 100;
		per = zabTools.getInt(zabDisplay.getField("xper",form.objects).value);
		yearper = year + per;

		// The xtrn action of the voucher's transaction code decides the header sign stored in
		// arhed.xsign.
		action = zabinfo.getLookupValue("xtrn.xaction(xtypetrn = 'AR Transactions'"
				+ " and xtrn = '" + xvoucher_ONE + "')").toString();        

				// get sign        

				if(action.equals("Debit Customer")){            
					// Only the exact text "Debit Customer" gives +1; any other action, including
					// an empty lookup, gives -1.
					sign=1;
				}else{                
					sign=-1;
				}    

				//get discount & charges

				if(sign==-1){            
					// Discount and charge amounts are read only for sign -1 vouchers; for +1
					// vouchers they stay 0, so xdiscbase and xchgsbase are written as 0.
					discprime = zabTools.getDouble(zabDisplay.getField("xdiscprime",form.objects).value);
					chgsprime = zabTools.getDouble(zabDisplay.getField("xchgsprime",form.objects).value);
				}
				//set base

				base = prime * exch;                              
				// Base values are prime times the exchange rate without rounding, unlike
				// arBaseDetail, which rounds to the ardef scale. Example: prime 250, exch 2 gives
				// base 500.
				discbase = discprime * exch;
				chgsbase = chgsprime * exch;

				//update base in master table                

				sql = "update arhed set xbase = "  							
						+ base
						+ ", xsign = " + sign					 
						+ ",xdiscbase = "
						+ discbase
						+ ",xchgsbase = "
						+ chgsbase
						+ ",xbalprime = "
						+ prime
						+ ",xbalbase = "
						+ base
						+ ",xyearper = "
						+ yearper
						+ " where xvoucher = '"  
						+ voucher.replace("'", "''") + "'";

			// The same update resets the open balance (xbalprime, xbalbase) to the full amount, so
			// it overwrites any balance lowered earlier by receipt allocation.
			zabinfo.executeSql(sql);

			// Redraws the form so the computed base, sign and period show at once.
			zabDisplay.takeAction(zabinfo, form, "Show");

			return msg;

	}

	//--------------------------------------------------------------------
	//Ar Base Update Detail
	//--------------------------------------------------------------------
	public String arBaseDetail(String param){

		String msg="";

		String sql = "";

		String action = "";

		double prime = 0;
		double exch = 0;
		int scale = 0;
		int sign = 0;
		double base = 0;

		String[]result;
		String voucher = "";
		String xvoucher_ONE = "";
		// The voucher is read from request value param, not from the form as in arBaseHead.
		voucher = zabinfo.get(param);

		// This prefix is not quote-doubled before it goes into the lookup, unlike the one in
		// arBaseHead.
		xvoucher_ONE = voucher.substring(0,4);

		int row = 0;

		//get row 
		row = zabTools.getInt(zabDisplay.getField("xrow",form.objects).value);

		// Detail rows use the opposite test from the header: "Credit Customer" gives +1 and
		// everything else -1. Because of this, a header and its details for the same code get
		// opposite signs, and arCheckBal relies on that to reach zero.
		action = zabinfo.getLookupValue("xtrn.xaction(xtypetrn = 'AR Transactions'"
				+ " and xtrn = '" + xvoucher_ONE + "')").toString();        

				// get sign        

				if(action.equals("Credit Customer")){            
					sign=1;
				}else{                
					sign=-1;
				}    

				//get scale 
				sql = "select xscale from ardef";
				sql = zabinfo.fillZid(sql);
				result = zabinfo.getSqlValues(sql);

				// Without an ardef row the scale stays 0, so bases are rounded to whole units.
				if(result != null){
					scale = zabTools.getInt(result[0]);                
				}


				// Reads back the stored prime for the row named in the form's xrow field; a
				// missing row leaves prime 0, and the base written is 0.
				sql = "select xprime from artrn where xvoucher = '"
						+ voucher + "'"
						+ " and xrow = "
						+ row;

				sql = zabinfo.fillZid(sql);	
				result = zabinfo.getSqlValues(sql);

				if (result != null) {
					prime = zabTools.getDouble(result[0]);
				}


				//get exchange from arhed
				sql = "select xexch from arhed where xvoucher = '"
						+ voucher + "'";

				sql = zabinfo.fillZid(sql);	

				result = zabinfo.getSqlValues(sql);

				if (result != null) {

					// The header's exchange rate is used, so detail bases follow the rate saved by
					// arBaseHead. The base below is prime times exch, rounded to scale decimals
					// through zabTools.round on the number's text. Example: prime 10.555, exch 1,
					// scale 2 gives a base of about 10.56, depending on zabTools.round.
					exch = zabTools.getDouble(result[0]);
				}

				//set base

				base = zabTools.getDouble(zabTools.round(new StringBuilder().append(prime * exch) + "",scale));                                

				//update base in artrn table                

				sql = "update artrn set xbase = "  							
						+ base
						+ ",xsign = " + sign	
						+ " where xvoucher = '"  
						+ voucher + "'"
						+ " and xrow = "
						+ row;

			// Writes base and sign for this one row; the other rows of the voucher keep their old
			// values.
			zabinfo.executeSql(sql);

			zabDisplay.takeAction(zabinfo, form, "Show");

		return msg;

	}


	//==========================================================================
	//Check Transaction Balance
	//==========================================================================
	public String arCheckBal(String param){

		// Compares the header total with the detail total after applying each side's sign and
		// records the outcome in arhed.xstatusjv.
		String msg="";
		String sql = "";
		String status = "";

		String voucher = "";

		double hvalue = 0;
		double dvalue = 0;

		int hsign = 0;
		int dsign = 0;
		String[] result = null;

		//get voucher

		voucher = zabinfo.get(param);

		//get sign from master table
		sql = "select xsign from arhed where xvoucher = '" + voucher + "'";
		// Only the first returned value is used; a missing header leaves hsign 0, which makes the
		// header side 0.
		result = zabinfo.getSqlValues(sql);

		if(result != null){
			hsign = zabTools.getInt(result[0]);
		}

		//get sign from details table

		sql = "select xsign from artrn where xvoucher = '" + voucher + "'";
		// The detail sign is taken from the first artrn row only, so every detail row is assumed
		// to share one sign.
		result = zabinfo.getSqlValues(sql);

		if(result != null){
			dsign = zabTools.getInt(result[0]);
		}

		//get prime amount from master table
		sql = "select sum(xprime) from arhed where xvoucher = '" + voucher + "'";        
		// Summing over arhed keyed by voucher yields the header amount.
		result = zabinfo.getSqlValues(sql);

		if(result == null){
			hvalue = 0;
		}else{
			// A null result counts as 0; a sign of 0 from a missing row has the same effect.
			hvalue =  zabTools.getDouble(result[0])*hsign;            
		}

		//get prime amount from detail table
		sql = "select sum(xprime) from artrn where xvoucher = '" + voucher + "'";        
		result = zabinfo.getSqlValues(sql);

		if(result == null){
			dvalue = 0;

		}else{
			// Example: header 500 with sign +1 and details totalling 500 with sign -1 give 500 +
			// (-500) = 0.
			dvalue =  zabTools.getDouble(result[0])*dsign;                        
		}


		//sum
		hvalue = hvalue + dvalue;
		//check balance

		if(hvalue == 0){
			// Exact comparison of doubles: amounts that differ only by floating-point noise are
			// marked "Out of Balance".
			status= "Balanced";
		}else{
			status="Out of Balance";
		}

		//update master table 

		sql = "update arhed set xstatusjv = '"
				+ status + "'" 
				+ " where xvoucher = '"
				+ voucher + "'";


		// The status is written whether or not it changed, and the form is then redrawn to show
		// it.
		zabinfo.executeSql(sql);

		zabDisplay.takeAction(zabinfo, form, "Show");

		return msg;

	}


	//==========================================================================
	//Detail Base Update
	//==========================================================================
	public String DetailUpdate(String voucher)
	{

		String msg="";
		String sql = "";

		double exch = 0;
		double prime = 0;
		double base = 0;
		int scale = 0;

		String[] result = null;

		//get scale
		sql = "select xscale from ardef";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);

		// Requires an ardef row, because result[0] is read without a null check; a null result
		// throws NullPointerException.
		scale = zabTools.getInt(result[0]);

		//get exchange of transaction
		exch = zabTools.getDouble(zabDisplay.getField("xexch",form.objects).value);

		//get rows of the voucher
		sql = "select xrow from artrn where xvoucher = '" + voucher + "'";
		sql = zabinfo.fillZid(sql);
		// The voucher value goes into the SQL unquoted-escaped, so it must not contain a single
		// quote.
		result = zabinfo.getSqlValues(sql);

		if (result != null)
		{
			// Each row is re-read and updated separately, one select and one update per row.
			for (int i = 0; i < result.length; i++)
			{
				sql = "select xprime from artrn where xvoucher = '" + voucher + "'"
						+ " and xrow = " + result[i];
				sql = zabinfo.fillZid(sql);

				String[] datarow = null;
				datarow = zabinfo.getSqlValues(sql);

				// datarow is a local here and hides the class field of the same name, so this loop
				// does not disturb shared state.
				prime = zabTools.getDouble(datarow[0]);

				//set base
				base = zabTools.getDouble(zabTools.round(new StringBuilder().append(prime * exch) + "",scale));

				// Only xbase changes; xsign and the other columns stay as arBaseDetail left them.
				sql = "update artrn set xbase = " + base
						+ " where xvoucher = '" + voucher + "'"
						+ " and xrow = " + result[i];

				zabinfo.executeSql(sql);
			}

			return msg;
		}

		return msg;

	}

	
	//==========================================================================
	//Receipt Voucher
	//==========================================================================

	public String arValidateAfterCas(String param)
	{  
		String[] result = null;

		// param is comma-separated; its first token names a request value holding the receipt
		// voucher number.
		sa = zabTools.parse(param, ",");
		// The receipt voucher is the one that receives the allocation rows and, at the end, its
		// own leftover balance.
		String voucher = zabinfo.get(sa[0]);		
		
		double totpaidamt = 0;
		double paidamt = 0;
		double invamt = 0;
		String date = "";
		String invnum = "";
		Date today = new Date(System.currentTimeMillis());
		
		
		
		// mramt is the receipt amount still unallocated; it shrinks as each invoice is paid in the
		// loop below.
		double mramt = zabTools.getDouble(zabDisplay.getField("xprime",form.objects).value);
		String cus = zabDisplay.getField("xcus", form.objects).value;    		

		
		// Open invoices are arhed rows of the same customer with a positive balance and a positive
		// sign; the order of the rows, and so which invoice is paid first, is whatever the
		// database returns.
		sql = "select xvoucher from arhed where xcus='" + cus.replace("'", "''") + "' and xbalprime>0 and xsign>0"; 
			
		result = zabinfo.getSqlValues(sql);
		
		
		// With no open invoices the method returns at once, and the receipt's own balance is left
		// as arBaseHead set it.
		if (result == null)
		{			
			return "";
		}
		
		else		
		
		
		
		for (int i = 0; i < result.length; i++) {
			
			 // The loop runs as the body of the else, one pass per open invoice.
			 invnum = result[i]; 

			sql = "select xdate,xprime from arhed where xvoucher='" + invnum + "'";
			
			datarow = zabinfo.getSqlRow(sql);
			// The first ten characters of the returned date text are kept for the aralc.xdate
			// value.
			date = datarow[0].substring(0, 10);
			
			invamt = zabTools.getDouble(datarow[1]);				
			
			
			sql = "select sum(xamount) from aralc where xinvnum='" + invnum + "'";
			// Sums the allocations already recorded against this invoice; the result decides
			// whether this pass does anything.
			datarow = zabinfo.getSqlValues(sql);
		
			// Only invoices with no aralc rows yet, shown by a null sum, are allocated; invoices
			// already partly allocated are skipped whole, including the balance update.
			if (datarow[0]==null)
			{	
				
			// paidamt is the smaller of the remaining receipt and the invoice amount. Example:
			// receipt 1500 with invoices 1000 and 800 pays 1000, then 500.
			if (mramt >invamt) {				
				
				paidamt = invamt;
				
			} else if (mramt < invamt) {
				
				paidamt = mramt;
				
			} else {
				
				paidamt = invamt;
			}

			
			
			// totpaidamt is the invoice's new open balance: 0 for the first invoice in the example
			// and 300 for the second.
			totpaidamt =invamt -paidamt;
			
			
			
			// An allocation row is written only while receipt money remains; once mramt reaches 0
			// the later invoices get no row, and their balance is rewritten to the full invoice
			// amount.
			if (mramt>0)
			{
			// The command list buffers an aralc record, sets each field, then inserts it;
			// zabDisplay.process runs the commands in order, so "buffer" must come first and
			// "insert" last.
			sa = new String[10];
			sa[0] = "buffer aralc";
			sa[1] = "set aralc.xvoucher=" + DQUOTE + voucher + DQUOTE;
			sa[2] = "set aralc.xinvnum=" + DQUOTE + result[i] + DQUOTE;
			sa[3] = "set aralc.xdate=" + DQUOTE + zabTools.getDate(date) + DQUOTE;
			sa[4] = "set aralc.xdatedue=" + DQUOTE + today + DQUOTE;
			sa[5] = "set aralc.xbalance=" + invamt;
			sa[6] = "set aralc.xamount=" + paidamt;
			sa[7] = "set aralc.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
			sa[8] = "set aralc.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
			sa[9] = "insert aralc";

			// The returned text is stored in the shared sql field and not checked.
			sql = zabDisplay.process(sa, field, zabinfo, form);				
			
			
			}//end if

			
			
			// Reduces the unallocated receipt amount. In the example it goes from 1500 to 500,
			// then to 0.
			mramt = mramt - paidamt;
			
			
			
			// Sets the invoice's prime and base balances to the same figure; the exchange rate is
			// not applied.
			sql = "update arhed set xbalprime=" + totpaidamt + ",xbalbase=" + totpaidamt  
					+ " where xvoucher='" + invnum + "'";

			sql = zabinfo.executeSql(sql);			
			}
			
			} //end for		
			
			
		// Whatever was not used stays open on the receipt itself; in the example that is 0.
		sql = "update arhed set xbalprime=" + mramt + ",xbalbase=" + mramt  
				+ " where xvoucher='" + voucher.replace("'", "''") + "'";

		sql = zabinfo.executeSql(sql);

		// Redraws the form so the new balances show.
		zabDisplay.takeAction(zabinfo, form, "Show");

		
		
		return "";
	}		
	
	
	
	
	//End of Receipt Voucher
		
	
	
	//==========================================================================
	//General Ledger Transfer Single
	//==========================================================================
	public String TransferToGLSingle(String param)
	{
		String sql = "";
		String[] result = null;
		// param is "table,sign": the header table (arhed or aphed) and the voucher's sign, which
		// picks the posting pattern.
		String[] sa = zabTools.parse(param, ",");
		String filename = sa[0];
		String trn = "";
		String trnnum = "";
		// The sign comes from the caller and is not re-read from the table, unlike in
		// TransferToGLBatch.
		int sign = zabTools.getInt(sa[1]);
		String partyacc = "";
		String account = "";
		String party = "";
		String group = "";
		String bank = "";
		String bankacc = "";
		String voucher_ONE = "";
		String voucher = zabDisplay.getField("xvoucher", form.objects).value;
		String stype = zabDisplay.getField("xstype",form.objects).value;


		//get transaction date

		sql = "select xdate from " + filename + " where " + "xvoucher='"
				+ voucher + "'";
		// The voucher must exist in the table; a null row makes result[0] throw
		// NullPointerException.
		result = zabinfo.getSqlRow(sql);
		String date = result[0].substring(0, 10);



		// Handles only arhed and aphed; any other table name skips posting but still reaches the
		// status update and return.
		if (filename.equals("arhed")) {
			
			// The four-character prefix separates sales returns (SR--) from other negative-sign
			// vouchers.
			voucher_ONE = voucher.substring(0,4);

			//get customer number 
			party = zabinfo.getLookupValue(filename + ".xcus(xvoucher = '" + voucher + "')") + "";			


			//get customer group
			group = zabinfo.getLookupValue("cacus.xgcus(xcus = '" + party + "')") + "";
			
			
			//get customer account

			sql = "select xaccar,xaccdisc,xaccvat,xaccsales,xaccret from " + "artogl" + " where "
					+ "xgcus = '" + group + "'";

			// Column order matters: index 0 is xaccar, 3 is xaccsales and 4 is xaccret, and later
			// code reads them by position.
			result = zabinfo.getSqlRow(sql);

			// account holds the receivable account and partyacc the sales account for the rest of
			// the method.
			account = result[0];			
			partyacc = result[3];


			//for sales
			if (sign > 0) {

				// Positive AR vouchers take their GL transaction code from the DO-- mapping in
				// xtrnp.
				trn = zabinfo
						.getLookupValue("xtrnp.xrel(xtypetrn = 'AR Transactions' and xtrn = 'DO--'"
								+ " and xtyperel = 'GL Voucher')") + "";
			} 

			else if (sign < 0) {

				//get bank head code

				bank = zabinfo.getLookupValue(filename + ".xbank(xvoucher = '"
						+ voucher + "')") + "";

				//get bank acc code

				bankacc = zabinfo.getLookupValue("cabank.xacc(xbank = '" + bank
						+ "')") + "";

				//sales return  
				if (voucher_ONE.equals("SR--"))
				{    
					// The bank account is looked up for both negative cases but is used only for
					// the non-SR-- posting.
					trn = zabinfo
							.getLookupValue("xtrnp.xrel(xtypetrn = 'AR Transactions' and xtrn = 'SR--'"
									+ " and xtyperel = 'GL Voucher')") + "";
				} 
				//miscellaneous receipt
				else {  
					// Every negative voucher that is not SR-- uses the MR-- mapping.
					trn = zabinfo
							.getLookupValue("xtrnp.xrel(xtypetrn = 'AR Transactions' and xtrn = 'MR--'"
									+ " and xtyperel = 'GL Voucher')") + "";
				}    

			}

			//get trasaction number  
			trnnum = zabinfo.getTrn(id, "GL Voucher", trn, 10);

			//insert into acheader
			InsertGLHeader(filename, trnnum, voucher, date);
			//insert incto detail
			if (sign > 0)
			{
				//sales
				InsertGLDetail(filename, trnnum, voucher, account, partyacc);
			}
			else if (sign < 0)
			{

				// Pairs are passed as (debit, credit): sales debits receivable and credits sales,
				// a return debits sales and credits xaccret, and a receipt debits the bank and
				// credits receivable. result still holds the artogl row at this point, so
				// result[4] is xaccret.
				if (voucher_ONE.equals("SR--"))
				
				{
					//sales return    
					InsertGLDetail(filename, trnnum, voucher, partyacc, result[4]);
				} 

				else
				{
					//miscellaneous receipt	            

					InsertGLDetail(filename, trnnum, voucher, bankacc, account);

				}    
			}


		}  else if (filename.equals("aphed")) {

			//get supplier number 
			party = zabinfo.getLookupValue(filename + ".xsup(xvoucher = '" + voucher + "')") + "";

			//get supplier group
			group = zabinfo.getLookupValue("casup.xgsup(xsup = '" + party + "')") + "";

			//get supplier account

			sql = "select xaccap,xaccdisc,xaccvat,xaccpur,xaccret from " + "aptogl" + " where "
					+ "xgsup = '" + group + "'";

			// Same positional layout as artogl: index 0 is xaccap and 3 is xaccpur.
			result = zabinfo.getSqlRow(sql);

			// For AP, account holds the payable account and partyacc the purchase account.
			account = result[0];			
			partyacc = result[3];


			//for purchase
			if (sign < 0) {

				// Negative AP vouchers are purchases (PO--) and positive ones are payments (PM--),
				// the reverse of the AR sign meaning.
				trn = zabinfo
						.getLookupValue("xtrnp.xrel(xtypetrn = 'AP Transactions' and xtrn = 'PO--' "
								+ "and xtyperel = 'GL Voucher')") + "";

			} else if (sign > 0) {

				//get bank head code
				bank = zabinfo.getLookupValue(filename + ".xbank(xvoucher = '"
						+ voucher + "')") + "";

				//get bank acc code

				bankacc = zabinfo.getLookupValue("cabank.xacc(xbank = '" + bank
						+ "')") + "";
				// With a sign of 0 neither branch runs, trn stays empty, and getTrn receives an
				// empty code.
				trn = zabinfo
						.getLookupValue("xtrnp.xrel(xtypetrn = 'AP Transactions' and xtrn = 'PM--' "
								+ "and xtyperel = 'GL Voucher')") + "";
			}

			//get trasaction number  
			trnnum = zabinfo.getTrn(id, "GL Voucher", trn, 10);


			//insert into acheader
			InsertGLHeader(filename, trnnum, voucher, date);

			//insert incto detail

			if (sign < 0) {

				//purchase
				InsertGLDetail(filename, trnnum, voucher, partyacc, account);


			} else if (sign > 0) {

				// Payment debits the payable account and credits the bank account.
				InsertGLDetail(filename, trnnum, voucher, account, bankacc);

			}


		}
		
		
		
		// Marks the source voucher so the batch query later excludes it.
		sql = "update " + filename + " set xstatusjv='Transfered' where xvoucher='" + voucher + "'";			
		zabinfo.executeSql(sql);
		
		// Returns HTML for the caller to show, including the new GL voucher number; it is empty if
		// no posting branch ran.
		return "<font color=white size=5>Voucher No :" + trnnum + " Created</font>";    


	}
	
	
	
	//==========================================================================
	//General Ledger Transfer Batch
	//==========================================================================
	
	public String TransferToGLBatch(String param)
	{
		String sql = "";
		String[] result = null;
		String[] datarow = null;
		// param holds only the table name; the voucher and date ranges come from the form.
		String[] sa = zabTools.parse(param, ",");
		String filename = sa[0];
		String trn = "";
		String trnnum = "";
		int sign = 0;
		String stype = "";
		String accdr = "";
		String acccr = "";
		String status = "";
		String group = "";
		String bank = "";
		String bankacc = "";
		String voucher = "";
		String voucher_ONE = "";
		String date = "";
		
		

		
		// Vouchers are chosen by string comparison between the from and to numbers, inclusive at
		// both ends.
		String fvoucher = zabDisplay.getField("xfvoucher",form.objects).value;
		String tvoucher = zabDisplay.getField("xtvoucher",form.objects).value;
        // Only the first ten characters of each date field are parsed, so both form dates must
        // hold at least ten characters.
        Date fdate = zabTools.getDate(zabDisplay.getField("xdate",form.objects).value.substring(0,10));
        Date tdate = zabTools.getDate(zabDisplay.getField("xdatedue",form.objects).value.substring(0,10));

        
        
        
        
        		// The query combines both ranges with the status filter. Vouchers with any other
        		// status, including "Cheque In Hand", stay eligible and are picked up again by a
        		// later run.
        		sql = "select xvoucher from " + filename;
        		
        		sql = sql + " where xdate >= '"+ fdate + "' and xdate <= '" + tdate;

        		sql = sql + "' and xvoucher >= '"+ fvoucher.replace("'", "''") + "' and xvoucher <= '" + tvoucher.replace("'", "''");

        		//skip vouchers already transferred
        		sql = sql + "' and xstatusjv<>'Confirmed' and xstatusjv<>'Transfered'";

		
		// Each returned value is a voucher number to post.
		datarow = zabinfo.getSqlValues(sql);
        
		
		//check record found or not
        
        if (datarow == null)
        {        	
        	// An empty range stops the batch before anything is written.
        	return "**error=Record Not Found Check The Range";	
        }
		
      // Each voucher is posted on its own; shared locals such as bankacc keep their values from
      // earlier passes unless refreshed.
      for (int i = 0; i < datarow.length; i++) {
    	  
		voucher = datarow[i];	

		//get sign

		sign = zabTools.getInt(zabinfo.getLookupValue(filename + ".xsign(xvoucher = '" + voucher + "')") + "");
		
		//get stype
		stype = zabinfo.getLookupValue(filename + ".xstype(xvoucher = '" + voucher + "')") + "";
		
		
        // The prefix keys both the artoac/aptoac account mapping and the xtrnp GL code lookup.
        voucher_ONE = voucher.substring(0,4);

		//get transaction date
		
		sql = "select xdate from " + filename + " where " + "xvoucher='" + voucher + "'";		
		// The first ten characters of the voucher's date are passed to the header and detail
		// inserts.
		result = zabinfo.getSqlRow(sql);
		date = result[0].substring(0,10);
		
		
		
		// The table name repeats the check made in TransferToGLSingle: anything other than arhed
		// or aphed posts nothing.
		if (filename.equals("arhed")) {
					

			//get account dr	acc cr
			
			sql = "select xaccdr,xacccr from artoac where xvoucher = " + "'" + voucher_ONE + "'"  + " and xstype = " + "'" + stype + "'" ;			
			// Accounts come from artoac by transaction prefix and stype; with no matching row the
			// voucher is skipped and its status is left unchanged.
			result = zabinfo.getSqlRow(sql);
			
			// Everything below, including status changes, happens only when a mapping row exists.
			if (result != null )

			{
			accdr = result[0];
			acccr = result[1];
			
			// The literal "bank" on either side is replaced with the voucher's xbank value;
			// bankacc is refreshed only here, so MR-- postings below use the value last set here
			// or in an earlier pass.
			if (accdr.equals("bank"))
			{
			bankacc= zabinfo.getLookupValue("arhed.xbank(xvoucher = '" + voucher + "')") + "";				
			accdr = bankacc;
			}

			if (acccr.equals("bank"))
			{
			bankacc= zabinfo.getLookupValue("arhed.xbank(xvoucher = '" + voucher + "')") + "";				
			acccr = bankacc;
			}
			
			
			// The GL number is drawn from the counter before the sign and status checks, for every
			// mapped voucher.
			trn = zabinfo.getLookupValue("xtrnp.xrel(xtypetrn = 'AR Transactions' and xtrn = " + "'" + voucher_ONE + "'" + " and xtyperel = 'GL Voucher')") + "";

			
			//get trasaction number  
			trnnum = zabinfo.getTrn(id, "GL Voucher", trn, 10);

	
		
			// Positive vouchers post the mapped debit and credit accounts directly and are marked
			// "Confirmed".
			if (sign >0)
			{	
					
					InsertGLHeader(filename,trnnum,voucher,date);
					InsertGLDetail(filename,trnnum,voucher,accdr,acccr);
					
					//update status
					sql = "update " + filename + " set xstatusjv='Confirmed' where xvoucher='" + voucher + "'";
					zabinfo.executeSql(sql);

			}	
			else if (sign < 0)
			{

				// Negative MR-- receipts branch on their current xstatusjv; other negative
				// vouchers use the plain mapping.
				if (voucher_ONE.equals("MR--"))
					
				{
					//get trn status
					status= zabinfo.getLookupValue(filename + ".xstatusjv(xvoucher = '" + voucher + "')" + "") + "";
					
					// A cancelled cheque reverses the receipt: the credit side is replaced by the
					// debit account mapped for DO-- Rod or SS-- Scrap, then posted as debit that
					// account and credit the bank. Any other stype keeps the mapped credit
					// account.
					if (status.equals("Cheque Canceled"))
					{
					
					//RD return
					if (stype.equals("Rod"))
					{
					
						// The lookup reads xaccdr of the sales mapping, because a reversal debits
						// the account that the sale credited.
						acccr= zabinfo.getLookupValue("artoac.xaccdr(xvoucher = 'DO--' and xstype='Rod')" + "") + "";
						
					}
					
					//Scrap Return
					else if	(stype.equals("Scrap"))
					{						
						acccr= zabinfo.getLookupValue("artoac.xaccdr(xvoucher = 'SS--' and xstype='Scrap')" + "") + "";				
					}					
					
					// Argument order (acccr, bankacc) puts the mapped account in the debit row and
					// the bank in the credit row.
					InsertGLHeader(filename,trnnum,voucher,date);
					InsertGLDetail(filename,trnnum,voucher,acccr,bankacc);
					
					//update status
					sql = "update " + filename + " set xstatusjv='Confirmed' where xvoucher='" + voucher + "'";
					zabinfo.executeSql(sql);
					
					}	
					
					
					//cheque not canceled
					else 
						
						
					{
						
						//check status is ok
						if (status.equals("OK"))
						{
						// "OK" receipts debit the bank and credit the mapped account.
						InsertGLHeader(filename,trnnum,voucher,date);
						InsertGLDetail(filename,trnnum,voucher,bankacc,acccr);
						
						//get description of bank account
						bank = zabinfo.getLookupValue("acmst.xdesc(xacc = '" + bankacc + "')" + "") + "";				
						
						//cheque in hand keeps its own status, others are confirmed
						if (bank.equalsIgnoreCase("Cheque In Hand"))
						{					
							// A bank account whose description is "Cheque In Hand" (any case) sets
							// that status instead of "Confirmed", so the batch query includes the
							// voucher again for its second step.
							sql = "update " + filename + " set xstatusjv='Cheque In Hand' where xvoucher='" + voucher + "'";
						}
						else
						{
						sql = "update " + filename + " set xstatusjv='Confirmed' where xvoucher='" + voucher + "'";						
						}					
						zabinfo.executeSql(sql);
						}
						else if (status.equals("Cheque In Hand"))
						{
							// Second step for cheques in hand: the credit account is the acmst
							// account whose description contains "Cheque In Hand", and the bank is
							// debited; the voucher then becomes "Confirmed". Statuses other than
							// the three handled here post nothing and stay unchanged.
							acccr= zabinfo.getLookupValue("acmst.xacc(xdesc like '%Cheque In Hand%')" + "") + "";							
							InsertGLHeader(filename,trnnum,voucher,date);
							InsertGLDetail(filename,trnnum,voucher,bankacc,acccr);
						
							//update status
							sql = "update " + filename + " set xstatusjv='Confirmed' where xvoucher='" + voucher + "'";
							zabinfo.executeSql(sql);
							
							
						}
					
						
											
					}					

				}		

               //other transactions
				else
				{                    
					// Negative non-MR-- vouchers post the mapped pair as they stand.
					InsertGLHeader(filename,trnnum,voucher,date);
					InsertGLDetail(filename,trnnum,voucher,accdr,acccr);		                        						

					//Update status
					sql = "update " + filename + " set xstatusjv='Confirmed' where xvoucher='" + voucher + "'";
					zabinfo.executeSql(sql);
				}	

            }            
			
          }

		}

		else if (filename.equals("aphed")) {

			
			//get type obj
		String	typeobj = zabinfo.getLookupValue(filename + ".xtypeobj(xvoucher = '" + voucher + "')") + "";

			//get account dr	acc cr
			
			sql = "select xaccdr,xacccr from aptoac where xvoucher = " + "'"  + voucher_ONE + "'"  + " and xtypeobj = " + "'" + typeobj + "'" ;			
			// AP mapping uses the voucher's xtypeobj instead of stype; a missing row skips the
			// voucher.
			result = zabinfo.getSqlRow(sql);			
			
			// Unlike the AR branch, the header below is inserted before the sign is checked, so
			// every mapped AP voucher gets a header.
			if (result != null )

			{
			accdr = result[0];
			acccr = result[1];
			
			// As in the AR branch, bankacc changes only when a side reads "bank".
			if (accdr.equals("bank"))
			{
			bankacc= zabinfo.getLookupValue("aphed.xbank(xvoucher = '" + voucher + "')") + "";
			accdr = bankacc;
			}

			if (acccr.equals("bank"))
			{
			bankacc= zabinfo.getLookupValue("aphed.xbank(xvoucher = '" + voucher + "')") + "";
			acccr = bankacc;
			}
			
			
						
			// The AP GL code comes from the 'AP Transactions' mapping of the same prefix.
			trn = zabinfo.getLookupValue("xtrnp.xrel(xtypetrn = 'AP Transactions' and xtrn = " + "'" + voucher_ONE.toString() + "'" + " and xtyperel = 'GL Voucher')") + "";

			
			//get trasaction number  
			trnnum = zabinfo.getTrn(id, "GL Voucher", trn, 10);


			//insert into acheader
			InsertGLHeader(filename, trnnum, voucher, date);

			//insert incto detail

			if (sign < 0) {


			// Negative AP vouchers, purchases, post the mapped pair.
			InsertGLDetail(filename,trnnum,voucher,accdr,acccr);

			} 
			
			else if (sign > 0) {

						
				
				String ref = zabinfo.getLookupValue("aphed.xref(xvoucher='" + voucher + "')") +"";
									
				
				
				// PMLC and PMIN payments debit the voucher's xbank value and credit bankacc, which
				// keeps the value set above or in an earlier pass.
				if (voucher_ONE.equals("PMLC"))
				{
					
					accdr= zabinfo.getLookupValue("aphed.xbank(xvoucher = '" + voucher + "')") + "";
					InsertGLDetail(filename,trnnum,voucher,accdr,bankacc);
				
				}
				
				else if (voucher_ONE.equals("PMIN"))
				{
					
					accdr= zabinfo.getLookupValue("aphed.xbank(xvoucher = '" + voucher + "')") + "";
					InsertGLDetail(filename,trnnum,voucher,accdr,bankacc);	
				}
				
				
				else 
				{
					// Other positive AP vouchers post the mapped pair; a sign of 0 writes the
					// header only.
					InsertGLDetail(filename,trnnum,voucher,accdr,acccr);	
				}				

			}		
			
			
			// Every mapped AP voucher is marked "Confirmed", whatever branch ran.
			sql = "update " + filename + " set xstatusjv='Confirmed' where xvoucher='" + voucher + "'";											
			zabinfo.executeSql(sql);			
			
			
            }
			
								

		}
      }     
	  

		
		// The batch returns an empty string on success; progress shows only in the status columns.
		return "";    


	}

	//==========================================================================
	//General Insert Header
	//==========================================================================
	public String  InsertGLHeader(String filename,String trnnum,String voucher,String date)
	{

		String[] sa = null;
		String sql = "";
		String[] result = null;
		int per = 0;
		int year = 0;
		// The sign is re-read from the source table and picks which date column becomes the
		// posting date.
		int sign = zabTools.getInt(zabinfo.getLookupValue(filename + ".xsign(xvoucher = '" + voucher + "')") + "");  
		
		// acdef supplies the offset used to turn a calendar month into a fiscal period; a null row
		// throws on result[0].
		sql = "select xoffset from acdef";	
		result = zabinfo.getSqlRow(sql);		
		// Offsets from 0 to 11 keep the computed period between 1 and 12.
		int offset = zabTools.getInt(result[0]);
		
		Date today = zabTools.getDate(date);

		String ss = "";
		String modulename = "";
		String party = "";
		String partyname = "";
		String div = "Head Office";				

		// Any table other than arhed is handled as AP in the else branch.
		if (filename.equals("arhed")) {

			//Get Customer Code
			party = zabinfo.getLookupValue("arhed.xcus(xvoucher = '" + voucher + "')") + "";
			//get name of customer
			partyname = zabinfo.getLookupValue("cacus.xorg(xcus = '" + party + "')") + "";

			// The party code and name go into the header's description, followed by the source
			// voucher.
			modulename = party + "  " + partyname;

			// Positive AR vouchers post on their transaction date, xdate.
			if (sign > 0) {				
				
				sql = "select xcur,xexch,xref,xdate from " + filename + " where " + "xvoucher = '"
						+ voucher + "'";
				result = zabinfo.getSqlRow(sql);
				//transaction date is used as posting date
				ss = result[3].substring(0, 10);
				// result now holds the voucher row, and its xcur, xexch and xref columns fill the
				// header below.
				today = zabTools.getDate(ss);
				
			}
			
			
			else if (sign < 0) {				
				
				// Negative AR vouchers select one more column and post on the reference date,
				// xdateref, at index 4.
				sql = "select  xcur,xexch, xref,xdate,xdateref from " + filename + " where " + "xvoucher = '" + voucher + "'";
				result = zabinfo.getSqlRow(sql);

				//reference of transaction
				ss = result[4].substring(0, 10);  
				// A sign of 0 skips both branches: ss stays empty and the substring calls below
				// throw.
				today = zabTools.getDate(ss);
			}    

			// ss has the form yyyy-mm-dd, so characters 5 to 6 are the month and 0 to 3 the year.
			per = zabTools.getInt(ss.substring(5,7));
			
			
			year = zabTools.getInt(ss.substring(0,4));
			
			
			// The period shifts the month back by the offset. With offset 6, month 7 gives 13, so
			// period 1 in the same year; month 6 gives 12, so period 12 of the previous year.
			per = 12 + per - offset;
			
			// Only months past the offset stay in the calendar year; all others belong to the
			// fiscal year before.
			if (per > 12)
			{
				per = per -12;				
			}
			else
			{
				// Example with offset 0: every month gives 13 to 24, so none reach this branch and
				// the year is kept.
				year = year - 1;
			}
				

			
		} else {

			//Get Supplier Code
			party = zabinfo.getLookupValue("aphed.xsup(xvoucher = '" + voucher + "')") + "";
			//get name of supplier
			partyname = zabinfo.getLookupValue("casup.xorg(xsup = '" + party + "')") + "";

			modulename = party + "  " + partyname;


			//get division from module
			div = zabinfo.getLookupValue("xtrn.xdesc(xtypetrn = 'AP Transactions' and xtrn='" + trnnum.substring(0,4) + "')") + "";
			
			// Only an xtrn description of exactly "Factory Transactions" gives division "Factory";
			// every other value, including an empty lookup, gives "Head Office".
			if (div.equals("Factory Transactions"))
			{
				div="Factory";				
			}
			else
			{
				div="Head Office";
			}
			
			// Both AP signs post on xdate (index 3); xdateref is selected for positive vouchers
			// but not used for the date.
			if (sign < 0) {                

				sql = "select xcur,xexch, xref,xdate from " + filename + " where "
						+ "xvoucher = '" + voucher + "'";
				result = zabinfo.getSqlRow(sql);               

				// Same period shift as the AR branch, based on the AP transaction date.
				ss = result[3].substring(0, 10);
				today = zabTools.getDate(ss);

			}

			else if (sign > 0) {            

				sql = "select  xcur,xexch, xref,xdate,xdateref from " + filename + " where "
						+ "xvoucher = '" + voucher + "'";
				result = zabinfo.getSqlRow(sql);               

				ss = result[3].substring(0, 10);        
				today = zabTools.getDate(ss);

			}   


			per = zabTools.getInt(ss.substring(5,7));
			
			
			year = zabTools.getInt(ss.substring(0,4));

			// Same offset rule as for AR vouchers.
			per = 12 + per - offset;

			if (per > 12)
			{
				per = per - 12;	                
			}
			else
			{
				year = year - 1;
			}    

		}

		
		// The command list order is buffer, then the field settings, then insert; its length must
		// match the number of entries.
		sa = new String[14];

		sa[0] = "buffer acheader";
		sa[1] = "set acheader.xvoucher=" + DQUOTE + trnnum
				+ DQUOTE;

		// Currency, rate and reference come from the source voucher row read in the sign branch
		// above.
		sa[2] = "set acheader.xcur=" + DQUOTE + result[0]
				+ DQUOTE;

		sa[3] = "set acheader.xexch=" + zabTools.getDouble(result[1]);

		sa[4] = "set acheader.xref=" + DQUOTE + result[2]
				+ DQUOTE;

		// Both xdate and xdateref of the GL header get the posting date chosen above.
		sa[5] = "set acheader.xdate=" + DQUOTE + today
				+ DQUOTE;

		sa[6] = "set acheader.xyear=" + year;

		sa[7] = "set acheader.xper=" + per;

		// Headers are created as "Balanced" because InsertGLDetail always writes two rows of equal
		// and opposite amounts.
		sa[8] = "set acheader.xstatusjv=" + DQUOTE + "Balanced"
				+ DQUOTE;

		sa[9] = "set acheader.xlong=" + DQUOTE + modulename + ", " + voucher  
				+ DQUOTE;              

		sa[10] = "set acheader.xdateref=" + DQUOTE + today  
				+ DQUOTE;  

        sa[11] = "set acheader.xdiv=" + DQUOTE + div
		        + DQUOTE;
        
        
		sa[12] = "set acheader.xdocnum=" + DQUOTE + voucher
		        + DQUOTE;

		sa[13] = "insert acheader";

		// The text returned by process is not checked; the method always returns an empty string.
		sql = zabDisplay.process(sa, field, zabinfo, form);	            


		return "";
	}
	//end of method
	//==========================================================================





	//==========================================================================
	//General Insert detail
	//==========================================================================
	public String InsertGLDetail(String filename,String trnnum,String voucher, String accdr ,String acccr)
	{

		String[] sa = null;

		String sql = "";

		String[] result = null;

		String modulename = "";

		String party = "";

		String partyname = "";

		String div = "Head Office";

		int per = 0;

		int year = 0;

		//get off set 
		sql = "select xoffset from acdef";	
		result = zabinfo.getSqlRow(sql);		
		// Same fiscal offset as InsertGLHeader, read again from acdef.
		int offset = zabTools.getInt(result[0]);

		Date today = new Date(System.currentTimeMillis());
		
		//posting period is taken from the transaction date


		sql = "select xdate from " + filename + " where "
				+ "xvoucher = '" + voucher + "'";

		// The period here always comes from the voucher's xdate. For negative AR vouchers the
		// header uses xdateref, so the two can differ.
		result = zabinfo.getSqlRow(sql); 

		// The first ten characters hold yyyy-mm-dd, which the month and year substrings below rely
		// on.
		String ss = result[0].substring(0, 10);			

		per = zabTools.getInt(ss.substring(5,7));
		
		
		year = zabTools.getInt(ss.substring(0,4));

		today = zabTools.getDate(ss);

		// Same shift as in the header. Example with offset 3: month 2 gives 11, so period 11 of
		// the previous year.
		per = 12 + per - offset;

		if (per > 12)
		{
			per = per - 12;	
		}
		else
		{
			year = year - 1;
		}    


		// The description text and, for AP, the division are built the same way as in
		// InsertGLHeader.
		if (filename.equals("arhed")) {

			
			//Get Customer Code
			party = zabinfo.getLookupValue("arhed.xcus(xvoucher = '" + voucher + "')") + "";
			//get name of customer
			partyname = zabinfo.getLookupValue("cacus.xorg(xcus = '" + party + "')") + "";

			modulename = party + "  " + partyname;


		} else {


			//Get Supplier Code
			party = zabinfo.getLookupValue("aphed.xsup(xvoucher = '" + voucher + "')") + "";
			//get name of supplier
			partyname = zabinfo.getLookupValue("casup.xorg(xsup = '" + party + "')") + "";

			modulename = party + "  " + partyname;


			//get division from module

			div = zabinfo.getLookupValue("xtrn.xdesc(xtypetrn = 'AP Transactions' and xtrn='" + trnnum.substring(0,4) + "')") + "";

			// Only "Factory Transactions" maps to "Factory"; everything else is "Head Office".
			if (div.equals("Factory Transactions"))
			{
				div="Factory";				
			}
			else
			{
				div="Head Office";
			}

		}    

		 //get amount 
		 
		  sql = "select  xprime,xbase,xdate from " + filename + " where "
				  + "xvoucher = '" + voucher + "'";   


		  // The voucher's own amounts are posted, xprime and xbase at indexes 0 and 1; xdate is
		  // selected but not used here.
		  result = zabinfo.getSqlRow(sql);

		 // The first row debits accdr with the positive amounts.
		 sa = new String[12];

		 sa[0] = "buffer acdetail";

		 sa[1] = "set acdetail.xvoucher=" + DQUOTE + trnnum
				 + DQUOTE;

		 // Row numbers are fixed at 10 and 20, so each GL voucher holds exactly these two detail
		 // rows.
		 sa[2] = "set acdetail.xrow=10";    
		 
		 sa[3] = "set acdetail.xacc=" + DQUOTE + accdr  
				 + DQUOTE;  

		 // The first row's amounts are the voucher values as they are.
		 sa[4] = "set acdetail.xprime=" + zabTools.getBigDecimal(result[0]);
		 
		 sa[5] = "set acdetail.xbase=" +  zabTools.getBigDecimal(result[1]);
         
		 sa[6] = "set acdetail.xlong=" + DQUOTE + modulename + ", " + voucher 
				 + DQUOTE;             

		 sa[7] = "set acdetail.xyear=" + year;

		 sa[8] = "set acdetail.xper=" + per;

		 // The detail currency is always "BDT", whatever currency the header carries.
		 sa[9] = "set acdetail.xcur=" + DQUOTE + "BDT"
				 + DQUOTE;


		 sa[10] = "set acdetail.xdiv=" + DQUOTE + div
				 + DQUOTE; 


		 sa[11] = "insert acdetail";

		 sql = zabDisplay.process(sa, field, zabinfo, form);
		 
		 
		 
		 //second detail row
		 sa = new String[12];

		 // The second row credits acccr with the same amounts negated. Example: prime 500 gives
		 // +500 on row 10 and -500 on row 20, summing to zero.
		 sa[0] = "buffer acdetail";

		 sa[1] = "set acdetail.xvoucher=" + DQUOTE + trnnum  
				 + DQUOTE;

		 sa[2] = "set acdetail.xrow=20";

		 sa[3] = "set acdetail.xacc=" + DQUOTE + acccr  
				 + DQUOTE;

		// Negation is done by putting "-" in front of the text before conversion to BigDecimal.
		sa[4] = "set acdetail.xprime=" +     zabTools.getBigDecimal("-"+result[0]);

		sa[5] = "set acdetail.xbase="  +     zabTools.getBigDecimal("-"+result[1]);
		 		 		 
		 sa[6] = "set acdetail.xlong=" + DQUOTE + modulename + ", " + voucher 
				 + DQUOTE;             

		 sa[7] = "set acdetail.xyear=" + year;

		 sa[8] = "set acdetail.xper=" + per;

		 sa[9] = "set acdetail.xcur=" + DQUOTE + "BDT"
				 + DQUOTE;

		 sa[10] = "set acdetail.xdiv=" + DQUOTE + div
				 + DQUOTE; 

		 sa[11] = "insert acdetail";

		 // As with the first row, the result of process is not checked.
		 sql = zabDisplay.process(sa, field, zabinfo, form);

		 
		 
		 
		 
		return "";
	} 
	
	//===========================================================================
	//           Bill Process    
	//===========================================================================   

	
	//-------------------------------------------------------------------------
	// method Bill Process
	//-------------------------------------------------------------------------
	public String BillProcess(String param) {

		String[][] result = null;
		// param is "patient,date"; each token names a request value that holds the real patient id
		// and bill date.
		sa = zabTools.parse(param, ",");

		// The patient id is used in every query below to tie bills, episodes and receipts
		// together.
		String patient = zabinfo.get(sa[0]);

		// The date must hold at least ten characters; only the yyyy-mm-dd part is kept.
		String date = zabinfo.get(sa[1]).substring(0, 10);

		// Customer and organisation come from existing arhed rows of the patient; with none, the
		// lookup result is appended to "" and stored as such.
		String cus = zabinfo.getLookupValue("arhed.xcus(xpatient='" + patient + "')") + "";
		String org = zabinfo.getLookupValue("arhed.xorg(xcus='" + cus + "')") + "";		
		
		double vat = 0;
		double vatamt = 0;
		double totalvat = 0;
		double prime = 0;
		double totalprime = 0;		

		String billprint= "";

		// The form's xtype value decides at the end whether Trial Run vouchers become Final Run.
		String statusbill = zabDisplay.getField("xtype",form.objects).value;

		
		//Selecting active episode no
		this.sql = "select xepisodeno,xcase from mmpatientepisode"
				+ " where xpatient = '" + patient + "'"
				+ " and xstatus='Open'";

		// Bills attach to the patient's open episode; the episode number and case number feed
		// every following query.
		datarow = zabinfo.getSqlRow(this.sql);

		// Without an open episode nothing is written and an error is returned.
		if (datarow == null) return "**error=No Open Episode Found";
		int episodeno = zabTools.getInt(datarow[0]);
		String caseno = datarow[1];

		//-----------------------------------------------------------------------------------
		//inserting or updating  in arbillhed
		//-----------------------------------------------------------------------------------   
		String billno = "";
		double totamt = 0;

		this.sql = "select xbillno from arbillhed"
				+ " where xpatient='" + patient + "'"
				+ " and xepisodeno=" + episodeno
				+ " and xsign>0";

		// A positive-sign arbillhed row for the same patient and episode is the existing bill,
		// which is updated in place.
		datarow = zabinfo.getSqlRow(this.sql);

		// A new bill number is drawn only when no bill exists, so running again for the same
		// episode reuses the number.
		if (datarow == null)
		{
			// The "Bill" code and the 12 are passed straight to getTrn.
			billno = zabinfo.getTrn(id,"AR Transactions","Bill",12);
		}
		else
		{
			billno = datarow[0];
		}        

		// The first bill number is kept, because billno is reused for the advance record below.
		billprint = billno;

		
		
	//-----------------------------------------------------------------------
	//Adding or modefying Bill amount in transaction trn
	//-----------------------------------------------------------------------
		

		this.sql = "select xgitem,sum(xprime) from artobillview"
				+ " where xpatient='" + patient + "'";

		this.sql = this.sql + " and xepisodeno = " + episodeno + " group by xgitem";
		// Charges are totalled per item group from artobillview for the patient and episode.
		result = zabinfo.getSqlRows(this.sql);


		// each pricelist wise total bill 
		for (int i = 0; i < result.length; i++)
		{
			vatamt = 0;
			
			// prime starts as the group's charge before VAT.
			prime = zabTools.getDouble(result[i][1]);
			
			
			// totamt collects charges before VAT, written to xtotamt.
			totamt = totamt + prime;
			
			
			
			// The VAT rate is the percentage stored for the group's code in xcodes; a missing rate
			// gives 0, so no VAT.
			vat = zabTools.getDouble(zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Item Group' and xcode='" + result[i][0]+ "')") + "");			
			
			if (vat > 0)
			{
				// Example: group charge 1000 at rate 5 gives VAT 50 and a gross 1050; a group of
				// 400 at rate 0 stays 400, so totamt 1400, totalvat 50 and totalprime 1450.
				vatamt = (prime * vat) / 100;
				
				totalvat = totalvat + vatamt;
				
				prime =  prime + vatamt;
				
			}
			
			// totalprime is the gross bill amount, VAT included, which becomes xprime and the open
			// balance.
			totalprime = totalprime + prime;
			
			
			
		}
		
		//Update Master Table

		this.sql = "update arbillhed set xprime=" + totalprime + ",xbase=" + totalprime; 
				
		
		this.sql = this.sql + ",xbalprime=" + totalprime; 
				
		this.sql = this.sql + ",xbalbase=" + totalprime + ",xvatamt=" + totalvat + ",xtotamt=" + totamt;
		
		this.sql = this.sql + " where xbillno='" + billno + "'";        

		// The bill header is updated first; the response is checked to see whether a row existed.
		msg = zabinfo.executeSql(this.sql);
		
		//If Record Does Not Exist Insert newRecord
		if (msg.indexOf("Cannot Add Record") >= 0)
		{		
			
			// The code treats a response containing "Cannot Add Record" as no existing header and
			// inserts a new bill with the same totals.
			sa = new String[23];
			
			sa[0] = "buffer arbillhed";

			// The insert uses the bill number chosen above, so a later run finds this row and
			// takes the update path.
			sa[1] = "set arbillhed.xbillno=" + DQUOTE + billno + DQUOTE;

			sa[2] = "set arbillhed.xdate=" + DQUOTE + zabTools.getDate(date) + DQUOTE;

			sa[3] = "set arbillhed.xcus=" + DQUOTE + cus + DQUOTE;

			sa[4] = "set arbillhed.xorg=" + DQUOTE + org + DQUOTE;                

			sa[5] = "set arbillhed.xpatient=" + DQUOTE + patient
					+ DQUOTE;

			sa[6] = "set arbillhed.xprime=" + totalprime;

			sa[7] = "set arbillhed.xbase=" + totalprime;            

			sa[8] = "set arbillhed.xbalprime=" + totalprime;

			sa[9] = "set arbillhed.xbalbase=" + totalprime;

			sa[10] = "set arbillhed.xvatamt=" + totalvat;

			// Period here is the calendar month of the bill date; no fiscal offset is applied,
			// unlike the GL inserts.
			sa[11] = "set arbillhed.xyear=" + zabTools.getInt(date.substring(0,4));

			sa[12] = "set arbillhed.xper=" + zabTools.getInt(date.substring(5,7));

			// Bills carry sign +1, which the bill lookup above filters on.
			sa[13] = "set arbillhed.xsign=1";

			sa[14] = "set arbillhed.xstatusjv=" + DQUOTE + "Open" + DQUOTE;

			sa[15] = "set arbillhed.xcur=" + DQUOTE + "BDT" + DQUOTE;

			sa[16] = "set arbillhed.xexch=" + "1";

			sa[17] = "set arbillhed.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;

			sa[18] = "set arbillhed.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;

			sa[19] = "set arbillhed.xcase=" + DQUOTE + caseno + DQUOTE;

			sa[20] = "set arbillhed.xepisodeno=" + episodeno;


			sa[21] = "set arbillhed.xtotamt=" + totamt;

			sa[22] = "insert arbillhed";

			msg = zabDisplay.process(sa, field, zabinfo, form);
		


			
		} // end if


		//Update bill detail 

		this.sql = "select xgitem,sum(xprime) from artobillview"
				+ " where xpatient='" + patient + "'";           
		
		this.sql = this.sql + " and xepisodeno = " + episodeno + " group by xgitem";
		// The group totals are queried again, and each group's line is updated or inserted in
		// arbilltrn with the same VAT rule.
		result = zabinfo.getSqlRows(this.sql);
	


		// each pricelist wise total bill to update arbilltrn table
		
		for (int i = 0; i < result.length; i++)
		{
			vatamt = 0;
			vat = 0;
			// The VAT calculation matches the first pass, so the line amounts add up to the
			// header's xprime.
			prime = zabTools.getDouble(result[i][1]);					

			vat = zabTools.getDouble(zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Item Group' and xcode='" + result[i][0]+ "')") + "");			

			
			// vat is reset to 0 at the start of each pass, so a group without a rate stores rate 0
			// and VAT 0.
			if (vat > 0)
			{
				vatamt = (prime * vat) / 100;
				
				prime =  prime + vatamt;
				
			}
			//update debit row entry
			this.sql = "update arbilltrn set xprime=" + prime + ",xbase=" + prime;
			
			this.sql = this.sql + ",xbalprime=" + prime;
			
			this.sql = this.sql + ",xbalbase=" + prime + ",xvatamt=" + vatamt + ",xvatrate=" + vat; 
			
			
			this.sql = this.sql + " where xbillno='" + billno + "' and xgitem='" + result[i][0] + "'";        

			// Each line is keyed by bill number and item group; the same "Cannot Add Record"
			// response check decides whether to insert.
			msg = zabinfo.executeSql(this.sql);


		
			//If Record Does Not Exist Insert newRecord
			if (msg.indexOf("Cannot Add Record") >= 0)
			{	

				// New lines record VAT rate and amount along with the gross prime and balance.
				sa = new String[14];

				sa[0] = "buffer arbilltrn";

				sa[1] = "set arbilltrn.xbillno=" + DQUOTE + billno + DQUOTE;

				sa[2] = "set arbilltrn.xgitem=" + DQUOTE + result[i][0] + DQUOTE;
				
				sa[3] = "set arbilltrn.xprime=" + prime;

				sa[4] = "set arbilltrn.xbase=" + prime;            

				sa[5] = "set arbilltrn.xbalprime=" + prime;

				sa[6] = "set arbilltrn.xbalbase=" + prime;

				sa[7] = "set arbilltrn.xvatrate=" + vat;
					
				sa[8] = "set arbilltrn.xvatamt=" + vatamt;					

				sa[9] = "set arbilltrn.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;

				sa[10] = "set arbilltrn.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;

				sa[11] = "set arbilltrn.xcase=" + DQUOTE + caseno + DQUOTE;

				sa[12] = "set arbilltrn.xepisodeno=" + episodeno;


				sa[13] = "insert arbilltrn";

				msg = zabDisplay.process(sa, field, zabinfo, form);

				
			} // end if

			
			
		}


		//-----------------------------------------------------------------------------------
		//inserting or updating the advance record in arbillhed for the patient episode
		//-----------------------------------------------------------------------------------   

		this.sql = "select xbillno from arbillhed"
				+ " where xpatient='" + patient + "'"
				+ " and xepisodeno=" + episodeno 
				+ " and left(xbillno,4)='ADV-'";

		// Advance payments live in a second arbillhed row per episode whose number starts with
		// "ADV-".
		datarow = zabinfo.getSqlRow(this.sql);

		if (datarow == null)
		{
			// A new ADV- number is drawn only when the episode has no advance row yet.
			billno = zabinfo.getTrn(id,"AR Transactions","ADV-",12);
		}
		else
		{
			billno = datarow[0];
		}        

		//sum of advance receipts

		this.sql = "select sum(xprime) from arhed"
				+ " where xpatient = '" + patient + "'"
				+ " and xepisodeno = " + episodeno + " and xsign<0";

		// Advances are the patient's arhed vouchers with negative sign for this episode, summed.
		datarow = zabinfo.getSqlValues(this.sql);

		// With a null result the advance record is neither updated nor created.
		if (datarow != null){

			prime = zabTools.getDouble(datarow[0]);  

			// The extra prefix test in the WHERE keeps this update from touching the main bill
			// row.
			this.sql = "update arbillhed set xprime=" + prime 
					+ ",xbase=" + prime 
					+ ",xbalprime=" + prime 
					+ ",xbalbase=" + prime 
					+ ",xvatamt=0"
					+ " where xbillno='" + billno + "' and left(xbillno,4)='ADV-'";

			// The same response check decides whether to insert the advance row.
			msg = zabinfo.executeSql(this.sql);

			//If Record Does Not Exist Insert newRecord
			if (msg.indexOf("Cannot Add Record") >= 0)
			{	             


				// The advance row carries the summed advances, with sign -1 and no VAT.
				sa = new String[24];

				sa[0] = "buffer arbillhed";

				sa[1] = "set arbillhed.xbillno=" + DQUOTE + billno + DQUOTE;

				sa[3] = "set arbillhed.xdate=" + DQUOTE + zabTools.getDate(date) + DQUOTE;

				sa[4] = "set arbillhed.xcus=" + DQUOTE + cus + DQUOTE;

				sa[5] = "set arbillhed.xorg=" + DQUOTE + org + DQUOTE;                

				sa[6] = "set arbillhed.xpatient=" + DQUOTE + patient
						+ DQUOTE;

				sa[7] = "set arbillhed.xprime=" + prime;

				sa[8] = "set arbillhed.xbase=" + prime;

				sa[9] = "set arbillhed.xbalprime=" + prime;

				sa[10] = "set arbillhed.xbalbase=" + prime;

				sa[13] = "set arbillhed.xyear=" + zabTools.getInt(date.substring(0,4));

				sa[14] = "set arbillhed.xper=" + zabTools.getInt(date.substring(5,7));


				// Sign -1 keeps this row out of the main bill lookup, which filters on xsign>0.
				sa[15] = "set arbillhed.xsign=-1";

				sa[16] = "set arbillhed.xstatusjv=" + DQUOTE + "Open" + DQUOTE;

				sa[17] = "set arbillhed.xcur=" + DQUOTE + "BDT" + DQUOTE;

				sa[18] = "set arbillhed.xexch=" + "1";

				sa[19] = "set arbillhed.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;

				sa[20] = "set arbillhed.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;

				sa[21] = "set arbillhed.xcase=" + DQUOTE + caseno + DQUOTE;

				sa[22] = "set arbillhed.xepisodeno=" + episodeno;


				sa[23] = "insert arbillhed";

				msg = zabDisplay.process(sa, field, zabinfo, form);				
			} //end if   

		}//end if

		
// Only a "Final Run" request promotes the patient's Trial Run vouchers; it covers all of the
// patient's vouchers in that state, not only the current episode.
if (statusbill.equals("Final Run"))
{
		//mark trial run transactions of the patient as final run
		
		this.sql = "update arhed set xstatusbill='Final Run'"
				+ " where xpatient='" + patient + "'"
				+ " and xstatusbill='Trial Run'";	

		
		msg = zabinfo.executeSql(this.sql);

		
}	

		
		// Returns HTML showing the main bill number saved earlier, not the advance number.
		return "<font color=red size=6>Bill No :" + billprint + " Created</font>";

	}
		

}	
//end of class
