/*
 * Serves one screen's scripted commands for client accounts. getResult reads a short command code
 * and routes it to a trade search, a portfolio or ledger statement, a file upload, an allocation
 * update or an XML export. Every path reads the screen's current values through form.objects and
 * runs SQL through zabinfo, so setData and setForm must run before getResult, and setField must
 * run before an upload. Searches and statements return HTML built in the field s. Uploads turn
 * each file line into a buffer/set/insert command array that zabDisplay.process runs, and
 * createXML writes a data file plus a control file carrying its MD5. The scratch fields sa,
 * result, resultrow, datarow and sql are shared by all methods, so calls on one instance overwrite
 * each other's intermediate values.
 */
package elrezo.zab;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;

public class bmbroker implements zabInterface {
	
	/**
	 * Set by setData; every query in this class and the zabinfo.get lookups in the search and
	 * allocation methods go through it.
	 */
	public zabInfo zabinfo 		= null;
	public zabFields field 		= null;
	public zabForm form			= null;	
	/**
	 * Copied from the session attribute id in setData. It scopes the searches by zid and is passed
	 * to sp_portfolioStmt in the Positions export, and it stays null until setData runs.
	 */
	public String id 			= null;
	
	/**
	 * Wraps XML attribute values in createXML.
	 */
	static final char DQUOTE		= '"';	
	
	/**
	 * Scratch state shared across methods: sa holds the last parsed token list, result and datarow
	 * the last single-row or single-column query, and resultrow and resultcusrow multi-row
	 * results.
	 */
	String [] sa     			= null;
	String [] result 			= null;
	String[][] resultrow 		= null;
	String[][] resultcusrow 	= null;
	String []datarow			= null;
	String sql					= "";
	/**
	 * HTML output buffer. The Search methods reset it to zabConf.table. Portfolio, Ledger and
	 * Portfolio1 only append, so their output follows whatever an earlier call on this instance
	 * left in it.
	 */
	String s					= "";

	/**
	 * Must run before any query: it stores the info object and copies the session id that every
	 * zid filter and the stored-function call rely on.
	 */
	public void setData(zabInfo zabinfo) {	
		this.zabinfo = zabinfo;
		this.id = (String)zabinfo.ses.getAttribute("id");
	}
	
	public void setForm (zabForm form) {		
		this.form = form;
	}
	
	public void setField (zabFields field) {		
		this.field = field;
	}
	
	/**
	 * Parses scr twice: a supplies the command letters c0 and c1, and b, parsed with brace
	 * delimiters, supplies arg and command. For example, c0 's' goes to Search, and c0 'a' with c1
	 * 'r' goes to bmValidate while any other c1 under 'a' falls into create. Unknown letters
	 * return an empty string.
	 */
	public String getResult(String scr) {
		
		Argument a = new Argument(scr);	
		Argument b = new Argument(scr,'{','}');
		
		switch(a.c0) {			
			case 's'	: return Search(b.arg, b.command);
			case 'p'	: return Portfolio(b.arg);
			case 'l'	: return Ledger(b.arg);
			case 'u'	: return Upload();
			case 'a'	:
				switch(a.c1) {		
					case 'r'	: return bmValidate(b.arg, b.command);		
					default  	: return create(b.arg, b.command);
				}
			case 'c'	: return create(b.arg, b.command);
			default  	: return "";
		}
	}
	
	/**
	 * The character at index 10 of command chooses before or after validation. command must be at
	 * least 11 characters long or charAt throws StringIndexOutOfBoundsException.
	 */
	public String bmValidate(String arg,String command) {
		
		switch(command.charAt(10)) {		
			
			case 'b'	: return bmValidateBefore(arg, command);	
			case 'a'	: return bmValidateAfter(arg, command);	
			default  	: return "";
		}
	}
	
	/**
	 * The character at index 8 picks the search: r for a stamp range, d for one stamp, c for a
	 * client. Any other character gives an empty string.
	 */
	public String Search(String arg,String command) {
		
		switch(command.charAt(8)) {		
			
			case 'r'	: return SearchByRange(arg);	
			case 'd'	: return SearchByDate(arg);	
			case 'c'	: return SearchByClient(arg);
			default  	: return "";
		}
	}
	
	/**
	 * The switch holds only a default, so every command of 17 or more characters yields an empty
	 * string here.
	 */
	public String bmValidateBefore(String arg,String command) {
		
		switch(command.charAt(16)) {			
			
			default  	: return "";
		}
	}	
	
	/**
	 * Index 15 equal to 'a' routes to the allocation update; anything else returns an empty
	 * string.
	 */
	public String bmValidateAfter(String arg,String command) {
		
		switch(command.charAt(15)) {		
			case 'a'	: return bmValidateAfterAllocate(arg);			
			default  	: return "";
		}
	}
	
	/**
	 * Index 6 equal to 'x' runs createXML with arg as the export type.
	 */
	public String create(String arg, String command) {
		
		switch(command.charAt(6)) {		
			case 'x'	: return createXML(arg);			
			default  	: return "";
		}
	}
	
	/**
	 * Builds the export named by type, either Clients or Positions; any other value writes
	 * nothing. Success also returns an empty string, and only an IOException produces the red
	 * error message.
	 */
	public String createXML(String type) {
		String xmlData = "";
		String xmlctrl = "";
		String[] totcost = null;
		
		// Both screen values must be filled. xdate is cut at its first space and split on '-', and
		// xtradetime is split on ':', so a blank or differently shaped value throws on an array
		// index or a substring.
		String datestampString = zabDisplay.getField("xdate", form.objects).value;
		String timestampString = zabDisplay.getField("xtradetime", form.objects).value;
		
		String date = datestampString.split(" ")[0];
		String dateArray[] = date.split("-");
		
		// substring(0, 4) keeps a four-digit year. per and day are taken as written, so the file
		// name carries whatever padding the screen supplied.
		String year  	= dateArray[0].substring(0, 4);
		String per 		= dateArray[1];
		String day      = dateArray[2];
	
		String hms 		= timestampString;
	
		String hmsArray[] = hms.split(":");
		
		String hours    = hmsArray[0];
		String minutes  = hmsArray[1];
		// Only two characters of the seconds are kept, dropping any fraction: a time of 09:05:07.0
		// gives 07, so the stamp reads 090507.
		String seconds  = hmsArray[2].substring(0, 2);	
						
		String filename = "";
		String filenamectrl = "";

		if (type.equals("Clients")) { 
			
			// The file name is the drive root, the date digits, a dash, the time digits and a
			// fixed suffix, such as yyyymmdd-090507-clients-UEB.xml. The control file adds -ctrl
			// before the extension.
			filename = "d:\\"+year+per+day+"-"+hours+minutes+seconds+"-clients-UEB.xml";			
			filenamectrl = "d:\\"+year+per+day+"-"+hours+minutes+seconds+"-clients-UEB-ctrl.xml";
			
			PrintWriter print_line = null;
			try {
				// Opened in append mode, so a second export stamped with the same second adds to
				// the existing file instead of replacing it, and its control hash then covers only
				// the newly added text.
				FileWriter write = new FileWriter(filename,true);
				print_line = new PrintWriter(write);
				
				xmlData = "<?xml version="+DQUOTE+"1.0"+DQUOTE+" encoding="+DQUOTE+"utf-8"+DQUOTE+"?>"+'\n';
				xmlData = xmlData + "<Clients ProcessingMode="+DQUOTE+"BatchInsertOrUpdate"+DQUOTE+" xmlns:xsd="+DQUOTE+"http://www.w3.org/2001/XMLSchema"+DQUOTE+" xsi:noNamespaceSchemaLocation="+DQUOTE+"Flextrade-BOS-Clients.xsd"+DQUOTE+" xmlns:xsi="+DQUOTE+"http://www.w3.org/2001/XMLSchema-instance"+DQUOTE+">";
				// The document opens with a DeactivateAllClients element, followed by the
				// Register, Suspend and Limits blocks in that order.
				xmlData = xmlData + "<DeactivateAllClients />";
				
				// Selects active members joined to zbusiness, ordered by client code. Columns 0 to
				// 8 are xcus, xname, xwh, xboid, xtraderid, xmadd, xphone, xbotype and xgcus, and
				// the loop below reads them by these indexes.
				sql = "select bminfo.xcus,bminfo.xname,bminfo.xwh,bminfo.xboid,bminfo.xtraderid,bminfo.xmadd,bminfo.xphone,bminfo.xbotype,bminfo.xgcus ";
				sql = sql + "from bmmemberinfo bminfo ";
				sql = sql + "join zbusiness zb ";
				sql = sql + "on bminfo.zid=zb.zid ";
				sql = sql + "where bminfo.xstatuscl='Active' ";
				sql = sql + "order by bminfo.xcus";
				resultrow = zabinfo.getLargeSqlRows(sql);
				
				if (resultrow != null)
					for (int i = 0; i < resultrow.length; i++) {
						// A blank xbotype is replaced with Individual in the row array only; that
						// column is not written to the XML.
						if (resultrow[i][7].equals(""))
							resultrow[i][7] = "Individual";
						
						xmlData = xmlData + "<Register>"+'\n';
						xmlData = xmlData + "<ClientCode>"+resultrow[i][0]+"</ClientCode>"+'\n';
						xmlData = xmlData + "<BOID>"+resultrow[i][3]+"</BOID>"+'\n';
						// Name and address are wrapped in CDATA so that characters such as & or <
						// in them are kept as text rather than read as markup.
						xmlData = xmlData + "<Name><![CDATA["+resultrow[i][1]+"]]></Name>"+'\n';
						xmlData = xmlData + "<Address><![CDATA["+resultrow[i][5]+"]]></Address>"+'\n';
						xmlData = xmlData + "<DealerID>"+resultrow[i][4]+"</DealerID>"+'\n';
						
						// AccountType comes from xgcus: Dealer gives D, Investor gives N and
						// Foreign gives F. Any other value, including blank, leaves the element
						// out of that Register block.
						if (resultrow[i][8].equals("Dealer"))
							xmlData = xmlData + "<AccountType>D</AccountType>"+'\n';
						else if (resultrow[i][8].equals("Investor"))
							xmlData = xmlData + "<AccountType>N</AccountType>"+'\n';
						else if (resultrow[i][8].equals("Foreign"))
							xmlData = xmlData + "<AccountType>F</AccountType>"+'\n';
						
						xmlData = xmlData + "<ShortSellingAllowed>No</ShortSellingAllowed>"+'\n';
						xmlData = xmlData + "</Register>"+'\n';
					}

				// Suspended members need no join. Each gets a Suspend block with buying set to
				// Suspend and selling set to NoChange.
				sql = "select bminfo.xcus,bminfo.xwh ";
				sql = sql + "from bmmemberinfo bminfo ";
				sql = sql + "where bminfo.xstatuscl='Suspended'";
				sql = sql + "order by bminfo.xcus";
				resultrow = zabinfo.getLargeSqlRows(sql);
				
				if (resultrow != null)
					for (int i = 0; i < resultrow.length; i++) {
						xmlData = xmlData + "<Suspend>"+'\n';
						xmlData = xmlData + "<ClientCode>"+resultrow[i][0]+"</ClientCode>"+'\n';
						xmlData = xmlData + "<Buy_Suspend>Suspend</Buy_Suspend>"+'\n';
						xmlData = xmlData + "<Sell_Suspend>NoChange</Sell_Suspend>"+'\n';
						xmlData = xmlData + "</Suspend>"+'\n';
					}
				
				// Writes one Limits block per bmstocktext row of an active member, so a client
				// with several stock rows appears several times, each with that row's xprime as
				// Cash.
				sql = "select bminfo.xcus,bminfo.xwh,bmstock.xprime ";
				sql = sql + "from bmstocktext bmstock ";				
				sql = sql + "join bmmemberinfo bminfo ";
				sql = sql + "on bminfo.zid=bmstock.zid ";
				sql = sql + "and bminfo.xcus=bmstock.xcus ";
				sql = sql + "where bminfo.xstatuscl='Active'";
				sql = sql + "order by bminfo.xcus";
				resultrow = zabinfo.getLargeSqlRows(sql);
				
				if (resultrow != null)
					for (int i = 0; i < resultrow.length; i++) {
						xmlData = xmlData + "<Limits>"+'\n';
						xmlData = xmlData + "<ClientCode>"+resultrow[i][0]+"</ClientCode>"+'\n';
						xmlData = xmlData + "<Cash>"+resultrow[i][2]+"</Cash>"+'\n';
						xmlData = xmlData + "</Limits>"+'\n';
					}
				xmlData = xmlData + "</Clients>";
				
				// The data string is printed and closed before the control file is opened. The
				// hash is taken over this same xmlData string, so the two files match only if
				// xmlData is not changed after printing.
				print_line.print(xmlData);
				print_line.close();
				
				write = new FileWriter(filenamectrl,true);
				print_line = new PrintWriter(write);
				
				// the control file carries the MD5 of the data file
				try {
					// If hashing throws, xmlctrl keeps its earlier value, which is empty on the
					// first export, and that value is what the control file receives.
					xmlctrl = "<Control Hash="+DQUOTE+hashString(xmlData, "MD5");
					xmlctrl = xmlctrl + DQUOTE+" xmlns:xsi="+DQUOTE+"http://www.w3.org/2001/XMLSchema-instance"+DQUOTE+" xmlns:xsd="+DQUOTE+"http://www.w3.org/2001/XMLSchema"+DQUOTE+" xsi:noNamespaceSchemaLocation="+DQUOTE+"Flextrade-BOS-Control.xsd"+DQUOTE+" Method="+DQUOTE+"MD5"+DQUOTE+" />";
				} catch (HashGenerationException ex) { }	

				print_line.printf(xmlctrl);
				print_line.close();
			} catch (IOException x) {
				// A failure opening or writing either file returns this message. A data file
				// written before the failure stays on disk.
				return "<font color=red size=5>Cannot Proceed - File Not Created</font>";
			} finally {
				// Closes the writer when an exception left it open; on the normal path it is
				// already closed and this has no further effect.
				if (print_line != null)
					print_line.close();
			}		
		}
		
		if (type.equals("Positions")) { 
			
			// Starts a fresh document string for the positions export.
			xmlData = "";
			
			filename = "d:\\"+year+per+day+"-"+hours+minutes+seconds+"-positions-UEB.xml";
			filenamectrl = "d:\\"+year+per+day+"-"+hours+minutes+seconds+"-positions-UEB-ctrl.xml";
			
			PrintWriter print_line = null;
			try {
				FileWriter write = new FileWriter(filename,true);
				print_line = new PrintWriter(write);	

				xmlData = "<?xml version="+DQUOTE+"1.0"+DQUOTE+" encoding="+DQUOTE+"utf-8"+DQUOTE+"?>"+'\n';
				xmlData = xmlData + "<Positions ProcessingMode="+DQUOTE+"BatchInsertOrUpdate"+DQUOTE+" xmlns:xsd="+DQUOTE+"http://www.w3.org/2001/XMLSchema"+DQUOTE+" xsi:noNamespaceSchemaLocation="+DQUOTE+"Flextrade-BOS-Positions.xsd"+DQUOTE+" xmlns:xsi="+DQUOTE+"http://www.w3.org/2001/XMLSchema-instance"+DQUOTE+">"+'\n';
				
				// Groups active members' stock rows by client, giving one row per client code and
				// xwh. The count(*) column is fetched but only column 0 is read.
				sql = "select bmstock.xcus,bminfo.xwh,count(*) ";
				sql = sql + "from bmstocktext bmstock ";				
				sql = sql + "join bmmemberinfo bminfo ";
				sql = sql + "on bminfo.zid=bmstock.zid ";
				sql = sql + "and bminfo.xcus=bmstock.xcus ";
				sql = sql + "where bminfo.xstatuscl='Active' ";
				sql = sql + "group by bmstock.xcus,bminfo.xwh";
				resultcusrow = zabinfo.getLargeSqlRows(sql);
			
				// The null test sits in the loop condition, so a query with no rows yields a
				// document holding only the Positions wrapper.
				for (int j = 0; resultcusrow != null && j < resultcusrow.length; j++) {	
			
					// For each client, the stored function sp_portfolioStmt runs with the session
					// id, the client code and the date part before that client's holdings and
					// costs are read.
					zabinfo.executeSP("select sp_portfolioStmt('"+id+"','"+resultcusrow[j][0]+"','"+date+"')");
					
					// Each client's entries start with a Delete block followed by one InsertOne
					// per stock row, so the document lists the client's full set of rows right
					// after its Delete.
					xmlData = xmlData + "<Delete>"+'\n';
					xmlData = xmlData + "<ClientCode>"+resultcusrow[j][0]+"</ClientCode>"+'\n';
					xmlData = xmlData + "</Delete>"+'\n';
					
					sql = "select bmstock.xinscode,bmstock.xmatqty,bmstock.xprime ";
					sql = sql + "from bmstocktext bmstock ";				
					sql = sql + "join bmmemberinfo bminfo ";
					sql = sql + "on bminfo.zid=bmstock.zid ";
					sql = sql + "and bminfo.xcus=bmstock.xcus ";
					sql = sql + "where bminfo.xstatuscl='Active'";
					sql = sql + "and bmstock.xcus='"+resultcusrow[j][0]+"'";
					sql = sql + "order by bmstock.xcus";
					resultrow = zabinfo.getLargeSqlRows(sql);
					
					if (resultrow != null)
						for (int i = 0; i < resultrow.length; i++) {
										
							// TotalCost is the bmportfolio sum of xqty*xcost for this client and
							// security: lots of 100 at 10 and 50 at 12 give 1600. getSqlValues
							// must return an array here, or totcost[0] throws.
							sql = "select sum(xqty*xcost) from bmportfolio where xcus='"+resultcusrow[j][0]+"' and xinscode = '"+resultrow[i][0]+"'";
							totcost = zabinfo.getSqlValues(sql);
							
							xmlData = xmlData + "<InsertOne>"+'\n';
							xmlData = xmlData + "<ClientCode>"+resultcusrow[j][0]+"</ClientCode>"+'\n';
							xmlData = xmlData + "<SecurityCode><![CDATA["+resultrow[i][0]+"]]></SecurityCode>"+'\n';
							xmlData = xmlData + "<Quantity>"+resultrow[i][1]+"</Quantity>"+'\n';
							xmlData = xmlData + "<TotalCost>"+zabTools.getBigDecimal(totcost[0])+"</TotalCost>"+'\n';
							xmlData = xmlData + "</InsertOne>"+'\n';
						}

				}
					xmlData = xmlData + "</Positions>";

				print_line.print(xmlData);
				print_line.close();
				
				write = new FileWriter(filenamectrl,true);
				print_line = new PrintWriter(write);

				try {
					// Uses the same control format as the Clients export, hashed over the
					// Positions string.
					xmlctrl = "<Control Hash="+DQUOTE+hashString(xmlData, "MD5");
					xmlctrl = xmlctrl + DQUOTE+" xmlns:xsi="+DQUOTE+"http://www.w3.org/2001/XMLSchema-instance"+DQUOTE+" xmlns:xsd="+DQUOTE+"http://www.w3.org/2001/XMLSchema"+DQUOTE+" xsi:noNamespaceSchemaLocation="+DQUOTE+"Flextrade-BOS-Control.xsd"+DQUOTE+" Method="+DQUOTE+"MD5"+DQUOTE+" />";
				} catch (HashGenerationException ex) { }	
				
				print_line.printf(xmlctrl);
				print_line.close();
			} catch (IOException x) {
				return "<font color=red size=5>Cannot Proceed - File Not Created</font>";
			} finally {
				if (print_line != null)
					print_line.close();
			}	
		}
		return "";
	}
	
	/**
	 * Hashes the UTF-8 bytes of message with the named algorithm and returns lowercase hex, which
	 * is 32 characters for MD5. An unknown algorithm raises HashGenerationException. UTF-8 is
	 * always available on a standard Java platform, so the encoding catch gives an empty string
	 * only in theory.
	 */
	private static String hashString(String message, String algorithm) throws HashGenerationException { 
		
		try {
			
	        MessageDigest digest = MessageDigest.getInstance(algorithm);
	        byte[] hashedBytes = digest.digest(message.getBytes("UTF-8"));
	 
	        return convertByteArrayToHexString(hashedBytes);
	    } catch (NoSuchAlgorithmException ex) {
	        throw new HashGenerationException("Could not generate hash from String", ex);
	    } catch (UnsupportedEncodingException e) { } 
	    
	    return "";
	}
	
	/**
	 * Replaces & first so that the entities added by the later replacements are not escaped again:
	 * A&B<"x"> becomes A&amp;B&lt;&quot;x&quot;&gt;. A null value throws.
	 */
	private static String escapeHtml(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Writes two hex digits per byte by adding 0x100 and dropping the leading 1. Byte -1 masks to
	 * 255, plus 256 is 511, which is 1ff and gives ff; byte 10 gives 266, which is 10a and gives
	 * 0a.
	 */
	private static String convertByteArrayToHexString(byte[] arrayBytes) {
	    StringBuffer stringBuffer = new StringBuffer();
	    for (int i = 0; i < arrayBytes.length; i++) {
	        stringBuffer.append(Integer.toString((arrayBytes[i] & 0xff) + 0x100, 16).substring(1));
	    }
	    return stringBuffer.toString();
	}		
	
	/**
	 * Recomputes how much of an order's open balance goes to the invoice picked on the screen,
	 * writes that amount to the invoice's bmalc row and redisplays the form. ordernum arrives as a
	 * name and is resolved through zabinfo.get.
	 */
	public String bmValidateAfterAllocate(String ordernum) {
		
		String invoice 		= "";
		double totamt  		= 0;
		double invamt  		= 0;
		double balance 		= 0;
		double sbalance		= 0;
		double amount  		= 0;
		double samount 		= 0;
		double balbase 		= 0;
		double balprime		= 0;
	
		ordernum 	= zabinfo.get(ordernum);		
		
		// The invoice number is quote-doubled because it is placed inside SQL string literals
		// below.
		invoice 	= zabDisplay.getField("xinvnum", form.objects).value.replace("'", "''");
		samount 	= zabTools.getDouble(zabDisplay.getField("xamount", form.objects).value);
		sbalance	= zabTools.getDouble(zabDisplay.getField("xbalance", form.objects).value);

		// totamt is the order's xprime from bmtransaction, or 0 when no row comes back.
		sql 	= "select xprime from bmtransaction ";
		sql 	= sql + "where xordernum = '"+ordernum+"'";
		result 	= zabinfo.getSqlValues(sql);

		if (result != null)
			totamt = zabTools.getDouble(result[0]);

		// The order-number prefix picks the allocation table for the invoice lookup, so ordernum
		// needs at least four characters. With neither prefix, sql still holds the bmtransaction
		// query and result is that order's xprime again.
		if (ordernum.substring(0, 4).equals("MR--")) {
			sql = "select xprime from bmmrallocation ";
			sql = sql + "where xordernum = '"+invoice+"'";
		} 
		
		if (ordernum.substring(0, 4).equals("PM--")) {
			sql = "select xprime from bmpmallocation ";
			sql = sql + "where xordernum = '"+invoice+"'";
		} 
		
		result = zabinfo.getSqlValues(sql);	

		if (result != null)
			invamt = zabTools.getDouble(result[0]);
		
		if (result == null)
			invamt = 0;
		
	//	set balance of the order

		sql 	= "select sum(xamount) from bmalc ";
		sql 	= sql + "where xordernum = '"+ordernum+"'";
		result 	= zabinfo.getSqlValues(sql);

		// The remaining balance is the order total minus everything already allocated in bmalc,
		// plus the screen's amount for this invoice: 1000 - 600 + 100 = 500. If the sum query
		// returns null, balance stays 0 and the amount written below becomes 0 for any
		// non-negative samount.
		if (result != null) {
			balance = totamt-zabTools.getDouble(result[0]);							
			balance = balance+samount;
			balprime = balance;
		}
		
		// A zero screen amount means take as much as the invoice balance allows, and the amount is
		// then capped at that balance. With sbalance 300, an entry of 0 becomes 300 and an entry
		// of 400 also becomes 300.
		if (samount == 0) 
			samount = sbalance;

		if (samount > sbalance)
			samount = sbalance;
		
		// amount ends up as the smaller of samount and balance: with balance 500, samount 300
		// gives 300 and samount 700 gives 500. When the two are equal, both tests pass and set the
		// same value.
		if (samount <= balance)
			amount = samount;
		
		if (samount >= balance)
			amount = balance;
	
	//	update selected bill with selected amount and new balance

		sql = "update bmalc ";
		// Only the row for this order and invoice changes, and amount is written in Java's double
		// text form.
		sql = sql + "set xamount = "+amount+" ";
		sql = sql + "where xordernum = '"+ordernum+"' and xinvnum = '"+invoice+"'";
		zabinfo.executeSql(sql);

		// Re-runs the Show action so the new balances appear on the screen; the method itself
		// always returns an empty string.
		zabDisplay.takeAction(zabinfo, form, "Show");
		return "";
	}	
	
	/**
	 * Imports a text file described by the bmparamheader and bmparamdetail rows for the chosen
	 * type into the table named by xtable plus temp. Each usable line becomes a command array of
	 * buffer, set and insert strings that zabDisplay.process executes.
	 */
	public String Upload() {

		String [] monthname	= {"jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec"};
		String chkdash 		= "";
		String gcheck 		= "";
		String icheck 		= "";
		String start		= "";
		String end			= "";
		String ordernum		= "";
		String table		= "";	
		String typetrn 		= "";
		String fields 		= "";
		String inscode		= "";
		String trntype		= "";
		String date			= "";
		String per			= "";
		String year			= "";
		String yearperdate	= "";
		
		double rate 			= zabTools.getDouble(zabDisplay.getField("xrate", form.objects).value);	
		BigDecimal exchgamt		= new BigDecimal(0);
		BigDecimal amount		= new BigDecimal(0);
		BigDecimal camount		= new BigDecimal(0);
		BigDecimal totamount 	= new BigDecimal(0);
		BigDecimal totexchgamt 	= new BigDecimal(0);
		BigDecimal clramt		= new BigDecimal(0);	
		Date close 				= new Date(System.currentTimeMillis());
		Date clrdate 			= new Date(System.currentTimeMillis());
		Date today 				= new Date(System.currentTimeMillis());
		
		int fcol 			= 0;
		
		String typeobj		= "";
		String delimeter 	= "";
		int totalcol 		= 0;
		int column 			= 0;
		int ord 			= 0;
		String day			= "";
		String month		= "";
		String typedesc		= "";
		
		// type is quote-doubled for SQL, and replace restores the original spelling before it is
		// stored in xtypeobj.
		String type			= zabDisplay.getField("xtype", form.objects).value.replace("'", "''");
		String filename		= zabDisplay.getField("xfile", form.objects).value;
		// logfile is the part after the last backslash, so c:\in\trade.csv gives trade.csv.
		// Without a backslash, lastIndexOf returns -1 and the whole name is kept.
		String logfile		= filename.substring(filename.lastIndexOf("\\")+1,filename.length());
		
		// A file name already recorded in bmfileuploadlog blocks only types starting with Daily
		// Trading; other types may be loaded again.
		sql = "select xdate from bmfileuploadlog where xdesc='"+logfile.replace("'", "''")+"'";
		result = zabinfo.getSqlRow(sql);

		if (result != null) {
			if (type.startsWith("Daily Trading")) {
				return "<font color=red size=5>Cannot Proceed - File Already Uploaded</font>";
			}
		}

		// Reads the header row for the type: start and end markers, delimiter, column count,
		// target table and whether an order number is generated. With no row, all of these stay
		// blank or zero, the table name becomes just temp, and every line takes the row-per-line
		// path.
		sql = "select xstart,xend,xdelimeter,xtotalcol,xtable,xtypetrn,xdesc from bmparamheader where xtype='"+type+"'";
		result = zabinfo.getSqlRow(sql);
		
		if (result != null) {
			start 		= result[0];
			end 		= result[1];
			delimeter 	= result[2];
			totalcol	= zabTools.getInt(result[3]);
			table		= result[4]+"temp";
			typetrn		= result[5];
			typedesc	= result[6];
		}
		
		String mysa[] = null;		
		
		// Sizes the array reused by the row-per-line path; typetrn Yes adds two slots to make room
		// for the generated xordernum.
		if (typetrn.equals("Yes"))
			mysa = new String[totalcol+6];
		else 
			mysa = new String[totalcol+4];
		
		// A false result from startRead is reported as a missing file before any row is processed.
		ParseFile file = new ParseFile(filename, 0);		
		
		if(!file.startRead())
			return "<font color=red size=5>Cannot Proceed - File Not Found</font>";

		// result now holds the xrow numbers of the field map, and each one is looked up again per
		// line to get its column, field name and type. At least one detail row must exist, or
		// result.length throws.
		sql = "select xrow from bmparamdetail where xtype='"+type+"'";
		result = zabinfo.getSqlValues(sql);
		
		String readLine;
		// ord counts every line read, including marker and header lines, and its text doubles as
		// the generated order number.
		while ((readLine = file.readNextOther()) != null) {
			
			fcol 	= 0;
			ord		= ord + 1;
			ordernum = ord+"";
			// Each line is split on the type's delimiter, and the line and its tokens are echoed
			// to standard error.
			sa = zabTools.parse(readLine, delimeter);	
			
			System.err.println(readLine);
			
			for (int b=0;b<sa.length;b++) {
			System.err.println("b "+b+" "+sa[b]);
			}
			
			// A blank start marker means every line is a data row mapped by column number.
			// Otherwise rows lie between the start and end markers, and only the two market price
			// types are handled.
			if (start.equals("")) {
				
				// Slots per line are: buffer; xordernum when typetrn is Yes; one type slot for
				// Daily Trading or two otherwise; one per mapped field, plus an extra empty one
				// when the field name is blank; xref for spot rows; xfilename; and insert. mysa
				// must hold that many, or ArrayIndexOutOfBoundsException is thrown.
				mysa[fcol] = "buffer "+table+"";
				
				if (typetrn.equals("Yes")) {
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xordernum="+'"'+ordernum+'"'+"";
				}
				
				if (type.startsWith("Daily Trading")) {
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xtypeobj="+'"'+type.replace("''", "'")+'"'+"";					
				}
				else {
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xtype="+'"'+typedesc+'"'+"";
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xtypeobj="+'"'+type.replace("''", "'")+'"'+"";
				}
				
				// Twelve-token Daily Trading lines skip the last two field-map rows in result
				// order and are tagged Spot Transaction below.
				int rowcount = result.length;
				
				if (type.equals("Daily Trading") && sa.length==12)
					rowcount = rowcount-2;
				
				for (int i=0;i<rowcount;i++) {
					
					sql		= "select xcolumn,xfield,xtypeobj from bmparamdetail where xtype='"+type+"' and xrow="+zabTools.getInt(result[i])+"";
					datarow	= zabinfo.getSqlRow(sql);
										
					// If a map row is missing, column, fields and typeobj keep the previous row's
					// values.
					if (datarow != null) {					
						column 	= zabTools.getInt(datarow[0]);
						fields 	= datarow[1];
						typeobj = datarow[2];					
					}
					
					// A blank field name takes an empty slot, and the set slot below is still
					// built for it.
					if (fields.equals("")) {
						fcol = fcol + 1;
						mysa[fcol] = "";
					}
					
					// A token shaped dd-mm-yyyy gives the month from characters 3 to 4 and the
					// year from 6 to 9. When characters 3 to 5 match a month name, as in 15-Mar-
					// followed by the year, the month becomes 3 and the year is read from
					// characters 7 to 10.
					if (typeobj.equals("Date")) {
						
						fcol 	= fcol + 1;
						month 	= sa[column-1].substring(3,5);	
						month 	= month.toLowerCase();
						year	= sa[column-1].substring(6,10);
							
						for (int k=0;k<monthname.length;k++) {
							if (monthname[k].equals(sa[column-1].substring(3,6).toLowerCase())) {
								month 	= (k+1)+"";
								year	= sa[column-1].substring(7,11);
								break;
							}	
						}
						
						// The day is always the first two characters. The stored value is
						// year/month/day, with the month unpadded when a name matched, so the
						// example gives a value ending in /3/15.
						day		= sa[column-1].substring(0,2);						
						mysa[fcol] = "set "+table+"."+fields+"="+'"'+year+"/"+month+"/"+day+'"'+"";
					}
					else {				
						fcol = fcol + 1;
						// column is one-based in bmparamdetail, hence column-1; a column beyond
						// the tokens on this line throws.
						mysa[fcol] = "set "+table+"."+fields+"="+'"'+sa[column-1]+'"'+"";
					}
				}
				
				if (type.equals("Daily Trading") && sa.length==12) {
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xref="+'"'+"Spot Transaction"+'"'+"";
				}
				fcol = fcol + 1;
				// xfilename records the bare file name, the same value that is checked against
				// bmfileuploadlog.
				mysa[fcol] = "set "+table+".xfilename="+'"'+logfile+'"'+"";
				fcol = fcol + 1;
				mysa[fcol] = "insert "+table+"";				
				
				// The filled array runs for this line before the next line overwrites it. Entries
				// past fcol keep values from an earlier, longer line.
				sql = zabDisplay.process(mysa, this.field, this.zabinfo,this.form);
			}		
			else {
				
				// newsa receives the non-empty tokens of a line, at most totalcol+1 of them.
				String newsa[] = new String[totalcol+1];
				int j = 0;
				
				if (type.equals("Daily Market Price")) {					
					
					// The public price header carries the trading date after a colon and a space,
					// in yyyy-mm-dd form. It fixes today and the eight-digit yearperdate for all
					// following rows.
					if (readLine.startsWith("PRICES IN PUBLIC")) {
						date 	= readLine.substring(readLine.indexOf(":")+2 , readLine.length());
						today	= zabTools.getDate(date);
						year	= date.substring(0,4);
						per		= date.substring(5,7);
						date	= date.substring(8,10);
						yearperdate = year+zabTools.padL(per,2,'0')+zabTools.padL(date,2,'0');
					}
					
					// gcheck tracks the spot section: it becomes 1 after the section title and 2
					// once its start marker is seen, while icheck is 1 inside a block. An end
					// marker inside the spot block stops the whole read; any other end marker
					// leaves icheck at 1 and skips only that line.
					if (readLine.startsWith("PRICES IN SPOT")) {
						gcheck = "1";
					}
					
					if (readLine.startsWith(start)) {
						icheck = "1";
						if (gcheck.equals("1"))
							gcheck = "2";
						continue;
					}
					
					if (icheck.equals("1")) {
						
						if (readLine.startsWith(end)) {
							
							if (gcheck.equals("2")) {
								icheck = "2";
								break;
							}
							else {
								icheck = "1";
								continue;
							}							
						}

						j = 0;								
						// Drops empty tokens so that runs of delimiters do not shift positions:
						// tokens ABC, blank, 12.5, blank, 3 become ABC, 12.5, 3.
						for (int i=0;i<sa.length;i++) {
							
							if (sa[i].equals(""))
								continue;
							else {
								newsa[j] = sa[i];
								j = j + 1;	
							}
						}	
						
						// Each row gets a fresh array, so no stale entries remain. Its slots are
						// buffer, xyearperdate, xdate, one per mapped field and insert.
						mysa = new String[totalcol+4];
						
						mysa[fcol] = "buffer "+table+"";
						
						fcol = fcol + 1;
						mysa[fcol] = "set "+table+".xyearperdate="+'"'+yearperdate+'"'+"";					
					
						fcol = fcol + 1;
						mysa[fcol] = "set "+table+".xdate="+'"'+today+'"'+"";
						
						// Here column indexes the compacted newsa, not the raw tokens.
						for (int i=0;i<result.length;i++) {
							
							sql = "select xcolumn,xfield,xtypeobj from bmparamdetail where xtype='"+type+"' and xrow="+zabTools.getInt(result[i])+"";
							datarow		= zabinfo.getSqlRow(sql);
												
							if (datarow != null) {								
								column 	= zabTools.getInt(datarow[0]);
								fields 	= datarow[1];
								typeobj = datarow[2];
							}						
							
							fcol = fcol + 1;
							mysa[fcol] = "set "+table+"."+fields+"="+'"'+newsa[column-1]+'"'+"";			
						}
		
						// Inside this branch type is Daily Market Price, so this block adds
						// nothing and price rows carry no file name.
						if (!type.equals("Daily Market Price")) {
							
							fcol = fcol + 1;
							mysa[fcol] = "set "+table+".xfilename="+'"'+logfile+'"'+"";
						}
						
						fcol = fcol + 1;
						mysa[fcol] = "insert "+table+"";						
						
						sql = zabDisplay.process(mysa, this.field, this.zabinfo,this.form);
					}	
				}				
				
				// The CSE header's words after CLOSE PRICE of supply the date: mo.commandNoChange
				// is matched case-insensitively against the month names, t.commandNoChange becomes
				// the day and t.arg the year. If no month name matches, per keeps its earlier
				// value.
				if (type.equals("Daily Market Price CSE")) {					
					
					if (readLine.startsWith("CLOSE PRICE of")) {
						Argument d = new Argument (readLine,"CLOSE PRICE of");
						Argument mo = new Argument(d.arg);
						
						for (int k=0;k<monthname.length;k++) {							
							if (monthname[k].equals(mo.commandNoChange.toLowerCase())) {
								per = (k+1)+"";
								break;
							}
						}
						
						Argument t = new Argument(mo.arg);
						date 	= t.commandNoChange;
						year	= t.arg;
						today	= zabTools.getDate(year+"-"+per+"-"+date);
						yearperdate = year+zabTools.padL(per,2,'0')+zabTools.padL(date,2,'0');
					}
					
					// The end marker is tested before the start marker and stops reading only
					// after a start marker has been passed; before that it is treated like any
					// other line.
					if (readLine.startsWith(end) && icheck.equals("1"))
							break;						
					
					if (readLine.startsWith(start)) {
						icheck = "1";
						continue;
					}
					
					if (icheck.equals("1")) {
						
						mysa = new String[totalcol+4];
						
						mysa[fcol] = "buffer "+table+"";
						
						fcol = fcol + 1;
						mysa[fcol] = "set "+table+".xyearperdate="+'"'+yearperdate+'"'+"";					
					
						fcol = fcol + 1;
						mysa[fcol] = "set "+table+".xdate="+'"'+today+'"'+"";
						
						for (int i=0;i<result.length;i++) {
							
							sql = "select xcolumn,xfield,xtypeobj from bmparamdetail where xtype='"+type+"' and xrow="+zabTools.getInt(result[i])+"";
							datarow		= zabinfo.getSqlRow(sql);
												
							if (datarow != null) {						
								column 	= zabTools.getInt(datarow[0]);
								fields 	= datarow[1];
								typeobj = datarow[2];
							}						
							
							// A blank field name here takes an empty slot and then the set slot
							// below, so it uses two slots.
							if (fields.equals("")) {
								fcol = fcol + 1;
								mysa[fcol] = "";
							}
							
							fcol = fcol + 1;
							// the position of the code column depends on the width of the first column
							if (fields.equals("xinscode")) {								
								// The code column index is 15 minus the width of the first token:
								// width 1 reads sa[14] and width 4 reads sa[11], while any other
								// width leaves the slot null. Every field other than xinscode
								// takes the last token on the line.
								if (sa[0].length()==1)
									mysa[fcol] = "set "+table+"."+fields+"="+'"'+sa[14]+'"'+"";
								else if (sa[0].length()==2)
									mysa[fcol] = "set "+table+"."+fields+"="+'"'+sa[13]+'"'+"";
								else if (sa[0].length()==3)
									mysa[fcol] = "set "+table+"."+fields+"="+'"'+sa[12]+'"'+"";
								else if (sa[0].length()==4)
									mysa[fcol] = "set "+table+"."+fields+"="+'"'+sa[11]+'"'+"";
							}
							else
								mysa[fcol] = "set "+table+"."+fields+"="+'"'+sa[sa.length-1]+'"'+"";								
						}
						
						fcol = fcol + 1;
						mysa[fcol] = "insert "+table+"";						
						
						sql = zabDisplay.process(mysa, this.field, this.zabinfo,this.form);
					}	
				}				
			}
		}

		file.close();
			
		return "";
	}	
	
	/**
	 * Follows the same header lookup and row-per-line handling as Upload, except that type goes
	 * into SQL and xtypeobj unchanged and month names are matched case-sensitively in capitalised
	 * form.
	 */
	public String Upload12062010() {

		String [] monthname 	= {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
		String startcheck 		= "";
		String gcheck 			= "";
		String icheck 			= "";
		String start			= "";
		String end				= "";
		String ordernum			= "";
		String table			= "";	
		String member 			= "";
		String typetrn 			= "";
		String fields 			= "";
		String inscode			= "";
		String trntype			= "";
		String date				= "";
		String per				= "";
		String year				= "";
		String yearperdate		= "";
		
		double rate 			= zabTools.getDouble(zabDisplay.getField("xrate", form.objects).value);	
		BigDecimal exchgamt		= new BigDecimal(0);
		BigDecimal amount		= new BigDecimal(0);
		BigDecimal camount		= new BigDecimal(0);
		BigDecimal totamount 	= new BigDecimal(0);
		BigDecimal totexchgamt 	= new BigDecimal(0);
		BigDecimal clramt		= new BigDecimal(0);	
		Date close 				= new Date(System.currentTimeMillis());
		Date clrdate 			= new Date(System.currentTimeMillis());
		Date today 				= new Date(System.currentTimeMillis());
		
		int saleamtclrdays	= 0;
		int buyshmatdays	= 0;
		int holydays		= 0;
		int fcol 			= 0;
		
		String typeobj		= "";
		String delimeter 	= "";
		int totalcol 		= 0;
		int column 			= 0;
		int ord 			= 0;
		String day			= "";
		String month		= "";
		String dyear		= "";
		String typedesc		= "";
		
		String type			= zabDisplay.getField("xtype", form.objects).value;
		String filename		= zabDisplay.getField("xfile", form.objects).value;
		String logfile		= filename.substring(filename.lastIndexOf("\\")+1,filename.length());
		
		sql = "select xdate from bmfileuploadlog where xdesc='"+logfile+"'";
		result = zabinfo.getSqlRow(sql);

		if (result != null) {
			if (type.startsWith("Daily Trading")) {
				return "<font color=red size=5>Cannot Proceed - File Already Uploaded</font>";
			}
		}

		sql = "select xstart,xend,xdelimeter,xtotalcol,xtable,xtypetrn,xdesc from bmparamheader where xtype='"+type+"'";
		result = zabinfo.getSqlRow(sql);
		
		if (result != null) {
			start 		= result[0];
			end 		= result[1];
			delimeter 	= result[2];
			totalcol	= zabTools.getInt(result[3]);
			table		= result[4]+"temp";
			typetrn		= result[5];
			typedesc	= result[6];
		}
		
		String mysa[] = null;		
		
		if (typetrn.equals("Yes"))
			mysa = new String[totalcol+6];
		else 
			mysa = new String[totalcol+4];
		
		ParseFile file = new ParseFile(filename, 0);		
		
		if(!file.startRead())
			return "<font color=red size=5>Cannot Proceed - File Not Found</font>";

		sql = "select xrow from bmparamdetail where xtype='"+type+"'";
		result = zabinfo.getSqlValues(sql);
		
		String readLine;
		while ((readLine = file.readNextOther()) != null) {
			
			fcol 	= 0;
			ord		= ord + 1;
			ordernum = ord+"";
			sa = zabTools.parse(readLine, delimeter);		
			
			if (start.equals("")) {
				
				mysa[fcol] = "buffer "+table+"";
				
				if (typetrn.equals("Yes")) {
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xordernum="+'"'+ordernum+'"'+"";
				}
				
				if (type.startsWith("Daily Trading")) {
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xtypeobj="+'"'+type+'"'+"";					
				}
				else {
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xtype="+'"'+typedesc+'"'+"";
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xtypeobj="+'"'+type+'"'+"";
				}
				
				int rowcount = result.length;
				
				if (type.equals("Daily Trading") && sa.length==12)
					rowcount = rowcount-2;
				
				for (int i=0;i<rowcount;i++) {
					
					sql		= "select xcolumn,xfield,xtypeobj from bmparamdetail where xtype='"+type+"' and xrow="+zabTools.getInt(result[i])+"";
					datarow	= zabinfo.getSqlRow(sql);
										
					if (datarow != null) {					
						column 	= zabTools.getInt(datarow[0]);
						fields 	= datarow[1];
						typeobj = datarow[2];					
					}
					
					if (fields.equals("")) {
						fcol = fcol + 1;
						mysa[fcol] = "";
					}
					
					if (typeobj.equals("Date")) {
						
						fcol 	= fcol + 1;
						month 	= sa[column-1].substring(3,5);		
						year	= sa[column-1].substring(6,10);
							
						// The capitalised names match only tokens such as 15-Mar-; a lowercase
						// month falls back to the numeric character positions.
						for (int k=0;k<monthname.length;k++) {
							if (monthname[k].equals(sa[column-1].substring(3,6))) {
								month 	= (k+1)+"";
								year	= sa[column-1].substring(7,11);
								break;
							}	
						}
						
						day		= sa[column-1].substring(0,2);						
						mysa[fcol] = "set "+table+"."+fields+"="+'"'+year+"/"+month+"/"+day+'"'+"";
					}
					else {				
						fcol = fcol + 1;
						mysa[fcol] = "set "+table+"."+fields+"="+'"'+sa[column-1]+'"'+"";
					}
				}
				
				if (type.equals("Daily Trading") && sa.length==12) {
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xref="+'"'+"Spot Transaction"+'"'+"";
				}
				fcol = fcol + 1;
				mysa[fcol] = "set "+table+".xfilename="+'"'+logfile+'"'+"";
				fcol = fcol + 1;
				mysa[fcol] = "insert "+table+"";				
				
				sql = zabDisplay.process(mysa, this.field, this.zabinfo,this.form);
			}		
			else {
				
				String newsa[] = new String[totalcol+1];
				int j = 0;
				
				if (type.equals("Daily Market Price")) {					
					
					if (readLine.startsWith("PRICES IN PUBLIC")) {
						date 	= readLine.substring(readLine.indexOf(":")+2 , readLine.length());
						today	= zabTools.getDate(date);
						year	= date.substring(0,4);
						per		= date.substring(5,7);
						date	= date.substring(8,10);
						yearperdate = year+zabTools.padL(per,2,'0')+zabTools.padL(date,2,'0');
					}
					
					if (readLine.startsWith("PRICES IN SPOT")) {
						gcheck = "1";
					}
					
					if (readLine.startsWith(start)) {
						icheck = "1";
						if (gcheck.equals("1"))
							gcheck = "2";
						continue;
					}
					
					if (icheck.equals("1")) {
						
						if (readLine.startsWith(end)) {
							
							if (gcheck.equals("2")) {
								icheck = "2";
								break;
							}
							else {
								icheck = "1";
								continue;
							}							
						}

						j = 0;								
						for (int i=0;i<sa.length;i++) {
							
							if (sa[i].equals(""))
								continue;
							else {
								newsa[j] = sa[i];
								j = j + 1;	
							}
						}	
						
						mysa = new String[totalcol+4];
						
						mysa[fcol] = "buffer "+table+"";
						
						fcol = fcol + 1;
						mysa[fcol] = "set "+table+".xyearperdate="+'"'+yearperdate+'"'+"";					
					
						fcol = fcol + 1;
						mysa[fcol] = "set "+table+".xdate="+'"'+today+'"'+"";
						
						for (int i=0;i<result.length;i++) {
							
							sql = "select xcolumn,xfield,xtypeobj from bmparamdetail where xtype='"+type+"' and xrow="+zabTools.getInt(result[i])+"";
							datarow		= zabinfo.getSqlRow(sql);
												
							if (datarow != null) {								
								column 	= zabTools.getInt(datarow[0]);
								fields 	= datarow[1];
								typeobj = datarow[2];
							}						
							
							fcol = fcol + 1;
							mysa[fcol] = "set "+table+"."+fields+"="+'"'+newsa[column-1]+'"'+"";			
						}
		
						if (!type.equals("Daily Market Price")) {
							
							fcol = fcol + 1;
							mysa[fcol] = "set "+table+".xfilename="+'"'+logfile+'"'+"";
						}
						
						fcol = fcol + 1;
						mysa[fcol] = "insert "+table+"";						
						
						sql = zabDisplay.process(mysa, this.field, this.zabinfo,this.form);
					}	
				}				
				
				if (type.equals("Daily Market Price CSE")) {					
					
					// The first line of the file holds the date in its first ten characters:
					// characters 0 to 1 are the month, 3 to 4 the day and 6 to 9 the year.
					// yearperdate becomes yyyymmdd, and today is parsed from yyyy-mm-dd.
					if (ord==1) {
						yearperdate = "";					
						date 	= readLine.substring(0,10);
						year	= date.substring(6,10);
						per		= date.substring(0,2);
						date	= date.substring(3,5);
						yearperdate = year+zabTools.padL(per,2,'0')+zabTools.padL(date,2,'0');
						date	= year+"-"+per+"-"+date;
						today	= zabTools.getDate(date);
						continue;
					}						
					else {

						if (readLine.startsWith(start)) {
							icheck = "1";
							continue;
						}
						
						if (icheck.equals("1")) {
							
							// An end marker keeps icheck at 1 and only skips the line, so reading
							// continues to the end of the file.
							if (readLine.startsWith(end)) {		
								icheck = "1";
								continue;
							}					
							
							mysa = new String[totalcol+4];
							
							mysa[fcol] = "buffer "+table+"";
							
							fcol = fcol + 1;
							mysa[fcol] = "set "+table+".xyearperdate="+'"'+yearperdate+'"'+"";					
						
							fcol = fcol + 1;
							mysa[fcol] = "set "+table+".xdate="+'"'+today+'"'+"";
							
							for (int i=0;i<result.length;i++) {
								
								sql = "select xcolumn,xfield,xtypeobj from bmparamdetail where xtype='"+type+"' and xrow="+zabTools.getInt(result[i])+"";
								datarow		= zabinfo.getSqlRow(sql);
													
								if (datarow != null) {						
									column 	= zabTools.getInt(datarow[0]);
									fields 	= datarow[1];
									typeobj = datarow[2];
								}						
								
								if (fields.equals("")) {
									fcol = fcol + 1;
									mysa[fcol] = "";
								}
				
								fcol = fcol + 1;
								// Columns index the raw tokens sa directly, not a compacted list.
								mysa[fcol] = "set "+table+"."+fields+"="+'"'+sa[column-1]+'"'+"";						
							}
							
							fcol = fcol + 1;
							mysa[fcol] = "insert "+table+"";						
							
							sql = zabDisplay.process(mysa, this.field, this.zabinfo,this.form);
						}					
					}
				}
			}
		}

		file.close();
			
		return "";
	}
	
	/**
	 * Works like Upload, but any type with a start marker runs the public and spot block logic,
	 * and the date digits are carried in ordernum and written as xyearperdate.
	 */
	public String UploadOld() {

		String [] monthname 	= {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
		String startcheck 		= "";
		String gcheck 			= "";
		String icheck 			= "";
		String start			= "";
		String end				= "";
		String ordernum			= "";
		String table			= "";	
		String member 			= "";
		String typetrn 			= "";
		String fields 			= "";
		String inscode			= "";
		String trntype			= "";
		String date				= "";
		String per				= "";
		String year				= "";
		String yearperdate		= "";
		
		double rate 			= zabTools.getDouble(zabDisplay.getField("xrate", form.objects).value);	
		BigDecimal exchgamt		= new BigDecimal(0);
		BigDecimal amount		= new BigDecimal(0);
		BigDecimal camount		= new BigDecimal(0);
		BigDecimal totamount 	= new BigDecimal(0);
		BigDecimal totexchgamt 	= new BigDecimal(0);
		BigDecimal clramt		= new BigDecimal(0);	
		Date close 				= new Date(System.currentTimeMillis());
		Date clrdate 			= new Date(System.currentTimeMillis());
		Date today 				= new Date(System.currentTimeMillis());
		
		int saleamtclrdays	= 0;
		int buyshmatdays	= 0;
		int holydays		= 0;
		int fcol 			= 0;
		
		String typeobj		= "";
		String delimeter 	= "";
		int totalcol 		= 0;
		int column 			= 0;
		int ord 			= 0;
		String day			= "";
		String month		= "";
		String dyear		= "";
		String typedesc		= "";
		
		String type			= zabDisplay.getField("xtype", form.objects).value;
		String filename		= zabDisplay.getField("xfile", form.objects).value;
		String logfile		= filename.substring(filename.lastIndexOf("\\")+1,filename.length());
		
		sql = "select xdate from bmfileuploadlog where xdesc='"+logfile+"'";
		result = zabinfo.getSqlRow(sql);

		if (result != null) {
			if (type.startsWith("Daily Trading")) {
				return "<font color=red size=5>Cannot Proceed - File Already Uploaded</font>";
			}
		}

		sql = "select xstart,xend,xdelimeter,xtotalcol,xtable,xtypetrn,xdesc from bmparamheader where xtype='"+type+"'";
		result = zabinfo.getSqlRow(sql);
		
		if (result != null) {
			start 		= result[0];
			end 		= result[1];
			delimeter 	= result[2];
			totalcol	= zabTools.getInt(result[3]);
			table		= result[4]+"temp";
			typetrn		= result[5];
			typedesc	= result[6];
		}
		
		String mysa[] = null;		
		
		if (typetrn.equals("Yes"))
			mysa = new String[totalcol+6];
		else 
			mysa = new String[totalcol+4];
		
		ParseFile file = new ParseFile(filename, 0);		
		
		if(!file.startRead())
			return "<font color=red size=5>Cannot Proceed - File Not Found</font>";

		sql = "select xrow from bmparamdetail where xtype='"+type+"'";
		result = zabinfo.getSqlValues(sql);
		
		String readLine;
		while ((readLine = file.readNextOther()) != null) {
			
			fcol 	= 0;
			ord		= ord + 1;
			ordernum = ord+"";
			sa = zabTools.parse(readLine, delimeter);		
			
			if (start.equals("")) {
				
				mysa[fcol] = "buffer "+table+"";
				
				if (typetrn.equals("Yes")) {
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xordernum="+'"'+ordernum+'"'+"";
				}
				
				if (type.startsWith("Daily Trading")) {
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xtypeobj="+'"'+type+'"'+"";					
				}
				else {
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xtype="+'"'+typedesc+'"'+"";
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xtypeobj="+'"'+type+'"'+"";
				}
				
				int rowcount = result.length;
				
				if (type.equals("Daily Trading") && sa.length==12)
					rowcount = rowcount-2;
				
				for (int i=0;i<rowcount;i++) {
					
					sql		= "select xcolumn,xfield,xtypeobj from bmparamdetail where xtype='"+type+"' and xrow="+zabTools.getInt(result[i])+"";
					datarow	= zabinfo.getSqlRow(sql);
										
					if (datarow != null) {					
						column 	= zabTools.getInt(datarow[0]);
						fields 	= datarow[1];
						typeobj = datarow[2];					
					}
					
					if (fields.equals("")) {
						fcol = fcol + 1;
						mysa[fcol] = "";
					}
					
					if (typeobj.equals("Date")) {
						
						fcol 	= fcol + 1;
						// Logs the date token's length and its characters 3 to 5 to standard error
						// before parsing them.
						System.err.print("date "+sa[column-1].length());
						System.err.print("mo 1 "+sa[column-1].substring(3,6));
						month 	= sa[column-1].substring(3,5);	
						year	= sa[column-1].substring(6,10);
							
						for (int k=0;k<monthname.length;k++) {
							if (monthname[k].equals(sa[column-1].substring(3,6))) {
								month 	= (k+1)+"";
								year	= sa[column-1].substring(7,11);
								break;
							}	
						}
						
						day		= sa[column-1].substring(0,2);						
						mysa[fcol] = "set "+table+"."+fields+"="+'"'+year+"/"+month+"/"+day+'"'+"";
					}
					else {				
						fcol = fcol + 1;
						mysa[fcol] = "set "+table+"."+fields+"="+'"'+sa[column-1]+'"'+"";
					}
				}
				
				if (type.equals("Daily Trading") && sa.length==12) {
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xref="+'"'+"Spot Transaction"+'"'+"";
				}
				fcol = fcol + 1;
				mysa[fcol] = "set "+table+".xfilename="+'"'+logfile+'"'+"";
				fcol = fcol + 1;
				mysa[fcol] = "insert "+table+"";				
				
				sql = zabDisplay.process(mysa, this.field, this.zabinfo,this.form);
			}		
			else {
				
				String newsa[] = new String[totalcol+1];
				int j = 0;
				
				// ordernum is reused here to carry the yyyymmdd stamp that each row below writes
				// to xyearperdate.
				if (type.equals("Daily Market Price") && readLine.startsWith("PRICES IN PUBLIC")) {					
					
					date 	= readLine.substring(readLine.indexOf(":")+2 , readLine.length());
					today	= zabTools.getDate(date);
					year	= date.substring(0,4);
					per		= date.substring(5,7);
					date	= date.substring(8,10);
					ordernum = year+zabTools.padL(per,2,'0')+zabTools.padL(date,2,'0');
				}
				
				if (readLine.startsWith("PRICES IN SPOT")) {
					gcheck = "1";
				}
				
				if (readLine.startsWith(start)) {
					icheck = "1";
					if (gcheck.equals("1"))
						gcheck = "2";
					continue;
				}
				
				if (icheck.equals("1")) {
					
					if (readLine.startsWith(end)) {
						
						if (gcheck.equals("2")) {
							icheck = "2";
							break;
						}
						else {
							icheck = "1";
							continue;
						}							
					}
					
				
					j = 0;								
					for (int i=0;i<sa.length;i++) {
						
						if (sa[i].equals(""))
							continue;
						else {
							newsa[j] = sa[i];
							j = j + 1;	
						}
					}	
					
					mysa = new String[totalcol+4];
					
					mysa[fcol] = "buffer "+table+"";
					
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xyearperdate="+'"'+ordernum+'"'+"";
					System.err.print("order "+ordernum);
					
					fcol = fcol + 1;
					mysa[fcol] = "set "+table+".xdate="+'"'+today+'"'+"";
					
					for (int i=0;i<result.length;i++) {
						
						sql = "select xcolumn,xfield,xtypeobj from bmparamdetail where xtype='"+type+"' and xrow="+zabTools.getInt(result[i])+"";
						datarow		= zabinfo.getSqlRow(sql);
											
						if (datarow != null) {								
							column 	= zabTools.getInt(datarow[0]);
							fields 	= datarow[1];
							typeobj = datarow[2];
						}						
						
						fcol = fcol + 1;
						mysa[fcol] = "set "+table+"."+fields+"="+'"'+newsa[column-1]+'"'+"";			
					}
	
					if (!type.equals("Daily Market Price") || !type.equals("Daily Market Price CSE")) {
						
						fcol = fcol + 1;
						mysa[fcol] = "set "+table+".xfilename="+'"'+logfile+'"'+"";
					}
					
					fcol = fcol + 1;
					mysa[fcol] = "insert "+table+"";						
					
					sql = zabDisplay.process(mysa, this.field, this.zabinfo,this.form);
				}				
			}
			
			// After each line, every slot of the current command array is printed to standard
			// error.
			for (int j=0;j<mysa.length;j++) {
				System.err.println("mysa["+j+"]="+mysa[j]);
			}
		}

		file.close();
			
		return "";
	}
	
	/**
	 * Lists ST, IP, BN and RS orders for one xyearperdate stamp that match the screen filters, as
	 * an HTML table whose order numbers link to the detail screen.
	 */
	public String SearchByDate(String scr) {

		sa = zabTools.parse(scr, ",");
		// sa[0] is a name resolved through zabinfo.get, and its value is read as an integer and
		// matched against xyearperdate.
		int yearperdate = zabTools.getInt(zabinfo.get(sa[0]));	
		String[] result = null;
		String ordernum1 = "";
		String cus1 = "";
		String inscode1 = "";
		String type1 = "";
		String noofshare1 = "";
		String rate1 = "";
		String howlano1 = "";

		String ordernum = zabDisplay.getField("xordernum", form.objects).value;
		// Text filters use LIKE with % on both sides, so they match anywhere in the column,
		// whereas howlano below must match exactly. Quotes are doubled before values are placed in
		// the literals.
		if (!ordernum.equals(""))
			ordernum1 = " and xordernum like '%"+ordernum.replace("'", "''")+"%'";
		
		String cus = zabDisplay.getField("xcus", form.objects).value;
		if (!cus.equals(""))
			cus1 = " and xcus like '%"+cus.replace("'", "''")+"%'";
		
		String inscode = zabDisplay.getField("xinscode", form.objects).value;
		if (!inscode.equals(""))
			inscode1 = " and xinscode like '%"+inscode.replace("'", "''")+"%'";
		
		String type = zabDisplay.getField("xtype", form.objects).value;
		if (!type.equals(""))
			type1 = " and xtype like '%"+type.replace("'", "''")+"%'";
		
		// Numeric filters apply only when the value is above zero, so zero cannot be searched for.
		double noofshare = zabTools.getDouble(zabDisplay.getField("xnoofshare", form.objects).value);
		if (noofshare > 0)
			noofshare1 = " and xnoofshare = "+noofshare;
		
		double rate = zabTools.getDouble(zabDisplay.getField("xrate", form.objects).value);
		if (rate > 0)
			rate1 = " and xrate = "+rate;
		
		String howlano = zabDisplay.getField("xhowlano", form.objects).value;
		if (!howlano.equals(""))
			howlano1 = " and xhowlano = '"+howlano.replace("'", "''")+"'";
		
		sql = "select xordernum from bmtransaction where zid = '"+id+"'"+ordernum1+""+cus1+""+inscode1+""+type1+""+noofshare1+""+rate1+""+howlano1+"";		
		// Only orders whose first two characters are ST, IP, BN or RS are listed.
		sql = sql + " and left(xordernum,2) in('ST','IP','BN','RS') and xyearperdate="+yearperdate+"";

		if (sql.equals("select xordernum from bmtransaction where zid = '"+id+"'"))
			return "<h3>Cannot Search With Blank Parameter Please Fill With Your Required Parameter</h3>";

		// A two-step lookup: the matching order numbers come first, then one row query per order
		// for the display columns. A null result gives the no-match message.
		result = zabinfo.getSqlValues(sql);		

		if (result == null)
			return "<h3>*Cannot Find Any Match*</h3>";	
		
		if (result != null) {			
			s = zabConf.table;		
			s = s + "<th>Order Number<th>Client Id<th>Ins Code<th>Type<th>No Of Share<th>Unit Price<th>Howla No";	
			
			for (int i=0; i<result.length; i++) {		
				String[] datarow = null;
				
				sql = "select xcus,xinscode,xtype,xnoofshare,xrate,xhowlano from bmtransaction where zid = '"+id+"' and xordernum = '"+result[i]+"'";
				datarow = zabinfo.getSqlRow(sql);
					
				s = s + "<tr class=value>";		
				s = s + ""+zabConf.tdl3+"<a href=\"login?screen=bmtradeeditdetaildate&command=Show&xordernum="+result[i]+"\"><strong>"+result[i]+"</strong></a></td>";				
					
				s = s + ""+zabConf.tdl3+""+datarow[0]+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[1]+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[2]+"</td>";
				s = s + ""+zabConf.tdl3+""+datarow[3]+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[4]+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[5]+"</td>";				
				s = s + "</tr>";
			}
			s = s + "</table>";
		}
			
		return s;
	}
	
	/**
	 * Before searching, this stamps xdateto on every bmtransaction row whose xyearperdate lies in
	 * the range, for all zid values, using the date resolved from sa[2].
	 */
	public String SearchByRange(String scr) {

		sa = zabTools.parse(scr, ",");
		int fyearperdate = zabTools.getInt(zabinfo.get(sa[0]));	
		int tyearperdate = zabTools.getInt(zabinfo.get(sa[1]));	
		int yearperdate = 0;		
		
		// Only the first ten characters of the resolved value are parsed as the date.
		Date dateto = zabTools.getDate(zabinfo.get(sa[2]).substring(0,10));
		String[] result = null;
		String ordernum1 = "";
		String cus1 = "";
		String inscode1 = "";
		String type1 = "";
		String noofshare1 = "";
		String rate1 = "";
		String howlano1 = "";

		sql = "update bmtransaction set xdateto='"+dateto+"' where xyearperdate between "+fyearperdate+" and "+tyearperdate+"";
		sql = zabinfo.executeSql(sql);
		
		String ordernum = zabDisplay.getField("xordernum", form.objects).value;
		if (!ordernum.equals(""))
			ordernum1 = " and xordernum like '%"+ordernum.replace("'", "''")+"%'";
		
		String cus = zabDisplay.getField("xcus", form.objects).value;
		if (!cus.equals(""))
			cus1 = " and xcus like '%"+cus.replace("'", "''")+"%'";
		
		String inscode = zabDisplay.getField("xinscode", form.objects).value;
		if (!inscode.equals(""))
			inscode1 = " and xinscode like '%"+inscode.replace("'", "''")+"%'";
		
		String type = zabDisplay.getField("xtype", form.objects).value;
		if (!type.equals(""))
			type1 = " and xtype like '%"+type.replace("'", "''")+"%'";
		
		double noofshare = zabTools.getDouble(zabDisplay.getField("xnoofshare", form.objects).value);
		if (noofshare > 0)
			noofshare1 = " and xnoofshare = "+noofshare;
		
		double rate = zabTools.getDouble(zabDisplay.getField("xrate", form.objects).value);
		if (rate > 0)
			rate1 = " and xrate = "+rate;
		
		String howlano = zabDisplay.getField("xhowlano", form.objects).value;
		if (!howlano.equals(""))
			howlano1 = " and xhowlano = '"+howlano.replace("'", "''")+"'";
		
		sql = "select xordernum from bmtransaction where zid = '"+id+"'"+ordernum1+""+cus1+""+inscode1+""+type1+""+noofshare1+""+rate1+""+howlano1+"";		
		sql = sql + " and left(xordernum,2) in('ST','IP','BN','RS') and xyearperdate between "+fyearperdate+" and "+tyearperdate+"";

		if (sql.equals("select xordernum from bmtransaction where zid = '"+id+"'"))
			return "<h3>Cannot Search With Blank Parameter Please Fill With Your Required Parameter</h3>";

		result = zabinfo.getSqlValues(sql);		

		if (result == null)
			return "<h3>*Cannot Find Any Match*</h3>";	
		
		if (result != null) {			
			s = zabConf.table;		
			s = s + "<th>Order Number<th>Date<th>Client Id<th>Ins Code<th>Type<th>No Of Share<th>Unit Price<th>Howla No";	
			
			for (int i=0; i<result.length; i++) {		
				String[] datarow = null;
				
				sql = "select xcus,xinscode,xtype,xnoofshare,xrate,xhowlano,xyearperdate,xdate from bmtransaction where zid = '"+id+"' and xordernum = '"+result[i]+"'";
				datarow = zabinfo.getSqlRow(sql);
				// The row's own stamp goes into the link, so the detail screen opens for that
				// period.
				yearperdate = zabTools.getInt(datarow[6]);
				
				s = s + "<tr class=value>";		
				s = s + ""+zabConf.tdl3+"<a href=\"login?screen=bmtradeeditdetailftdate&command=Show&xyearperdate="+yearperdate+"&xordernum="+result[i]+"\"><strong>"+result[i]+"</strong></a></td>";				
					
				s = s + ""+zabConf.tdl3+""+zabTools.dateDisplay(datarow[7], 'D', '-')+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[0]+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[1]+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[2]+"</td>";
				s = s + ""+zabConf.tdl3+""+datarow[3]+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[4]+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[5]+"</td>";				
				s = s + "</tr>";
			}
			s = s + "</table>";
		}
			
		return s;
	}
	
	/**
	 * Lists one client's ST, IP, BN and RS orders, filtered by the screen values and, unless the
	 * year is 2999, by the screen date.
	 */
	public String SearchByClient(String scr) {

		// xdate must carry at least ten characters; the first ten are used both for the year check
		// and as the date that is parsed.
		String date = zabDisplay.getField("xdate", form.objects).value;
		date = date.substring(0, 10);
		// The client code comes from the script argument resolved through zabinfo.get, not from
		// the form.
		String cus = zabinfo.get(scr);
		String ordernum1 = "";
		String cus1 = "";
		String inscode1 = "";
		String type1 = "";
		String noofshare1 = "";
		String rate1 = "";
		String howlano1 = "";

		String ordernum = zabDisplay.getField("xordernum", form.objects).value;
		if (!ordernum.equals(""))
			ordernum1 = " and xordernum like '%"+ordernum.replace("'", "''")+"%'";		

		if (!cus.equals(""))
			cus1 = " and xcus like '%"+cus.replace("'", "''")+"%'";		
		
		String inscode = zabDisplay.getField("xinscode", form.objects).value;
		if (!inscode.equals(""))
			inscode1 = " and xinscode like '%"+inscode.replace("'", "''")+"%'";
		
		String type = zabDisplay.getField("xtype", form.objects).value;
		if (!type.equals(""))
			type1 = " and xtype like '%"+type.replace("'", "''")+"%'";
		
		double noofshare = zabTools.getDouble(zabDisplay.getField("xnoofshare", form.objects).value);
		if (noofshare > 0)
			noofshare1 = " and xnoofshare = "+noofshare; 
		
		double rate = zabTools.getDouble(zabDisplay.getField("xrate", form.objects).value);
		if (rate > 0)
			rate1 = " and xrate = "+rate;
		
		String howlano = zabDisplay.getField("xhowlano", form.objects).value;
		if (!howlano.equals(""))
			howlano1 = " and xhowlano = '"+howlano.replace("'", "''")+"'";
		
		sql = "select xordernum from bmtransaction where zid = '"+id+"'"+ordernum1+""+cus1+""+inscode1+""+type1+""+noofshare1+""+rate1+""+howlano1+"";
		
		// A year part of 2999 turns off the date filter, so the client's orders for all dates are
		// listed.
		if (!date.substring(0, 4).equals("2999"))
			sql = sql + " and xdate='"+zabTools.getDate(date)+"'";
		
		sql = sql + " and left(xordernum,2) in('ST','IP','BN','RS')";

		if (sql.equals("select xordernum from bmtransaction where zid = '"+id+"'"))
			return "<h3>Cannot Search With Blank Parameter Please Fill With Your Required Parameter</h3>";

		result = zabinfo.getSqlValues(sql);		

		if (result == null)
			return "<h3>*Cannot Find Any Match*</h3>";	
		
		if (result != null) {			
			s = zabConf.table;		
			s = s + "<th>Order Number<th>Date<th>Ins Code<th>Type<th>No Of Share<th>Unit Price<th>Howla No";	
			
			for (int i=0; i<result.length; i++) {		
				String[] datarow = null;
				
				sql = "select xdate,xinscode,xtype,xnoofshare,xrate,xhowlano from bmtransaction where zid = '"+id+"' and xordernum = '"+result[i]+"'";
				datarow = zabinfo.getSqlRow(sql);
					
				s = s + "<tr class=value>";		
				s = s + ""+zabConf.tdl3+"<a href=\"login?screen=bmtradeeditdetail&command=Show&xordernum="+result[i]+"\"><strong>"+result[i]+"</strong></a></td>";				
					
				s = s + ""+zabConf.tdl3+""+zabTools.dateDisplay(datarow[0], 'D', '-')+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[1]+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[2]+"</td>";
				s = s + ""+zabConf.tdl3+""+datarow[3]+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[4]+"</td>";	
				s = s + ""+zabConf.tdl3+""+datarow[5]+"</td>";				
				s = s + "</tr>";
			}
			s = s + "</table>";
		}		
		
		return s;
	}
	
	/**
	 * Renders a client's portfolio statement: a row per held instrument with cost, market value
	 * and unrealised gain, then account totals for ledger, deposits, equity and purchase power.
	 */
	public String Portfolio(String scr) {

		sa = zabTools.parse(scr, ",");	
		
		String name			= "";
		String boid			= "";
		String madd			= "";
		String phone		= "";
		BigDecimal deposit 	= new BigDecimal("0.00");
		BigDecimal withdrawal = new BigDecimal("0.00");		
		BigDecimal ledamt	= new BigDecimal("0.00");
		BigDecimal noofshare	= new BigDecimal("0.00");
		BigDecimal sqty		= new BigDecimal("0.00");
		BigDecimal cost		= new BigDecimal("0.00");
		double costd		= 0;
		BigDecimal loanratio = new BigDecimal("0.00");
		BigDecimal realgain	= new BigDecimal("0.00");		
		BigDecimal mrkprice	= new BigDecimal("0.00");
		BigDecimal mrkval	= new BigDecimal("0.00");	
		BigDecimal gmrkval	= new BigDecimal("0.00");	
		BigDecimal totval	= new BigDecimal("0.00");
		BigDecimal gtotval	= new BigDecimal("0.00");
		BigDecimal urgain	= new BigDecimal("0.00");
		BigDecimal gurgain	= new BigDecimal("0.00");
		BigDecimal bal		= new BigDecimal("0.00");
		BigDecimal pp		= new BigDecimal("0.00");
		BigDecimal equity	= new BigDecimal("0.00");
		BigDecimal imatamt	= new BigDecimal("0.00");
		BigDecimal matamt	= new BigDecimal("0.00");
		BigDecimal charges	= new BigDecimal("0.00");
		BigDecimal buyval 	= new BigDecimal("0.00");	
		BigDecimal saleval	= new BigDecimal("0.00");
		double saleqty 		= 0;
		BigDecimal fiforgain = new BigDecimal("0.00");
		String cus			= zabDisplay.getField("xcus", form.objects).value;
		String dt 			= zabDisplay.getField("xdate", form.objects).value;
		dt 					= dt.substring(0, 10);
		
		// Company address and phone come from the first zbusiness row; when there is none, those
		// header lines stay blank.
		sql 	= "select xmadd,xphone from zbusiness";
		result 	= zabinfo.getSqlRow(sql);
		
		if (result != null) {
			madd		= result[0];
			phone		= result[1];
		}

		// cusval is the quote-doubled form for SQL and cus the HTML-escaped form for display, so
		// each use gets its own encoding.
		String cusval		= cus.replace("'", "''");
		cus 	= escapeHtml(cus);
		sql 	= "select xname,xdeposit,xwithdrawal,xledamt,xboid,xrealgain,xloanratio,xamount,xchgsprime from bmportfolio ";
		sql 	= sql + "where xcus='"+cusval+"'";
		result 	= zabinfo.getSqlRow(sql);

		// Account-level figures are read from the first bmportfolio row for the client, and its
		// xamount becomes imatamt.
		if (result != null) {
			name		= result[0];
			deposit		= zabTools.getBigDecimal(result[1]);
			withdrawal	= zabTools.getBigDecimal(result[2]);
			ledamt		= zabTools.getBigDecimal(result[3]);
			boid		= result[4];
			realgain	= zabTools.getBigDecimal(result[5]);
			loanratio	= zabTools.getBigDecimal(result[6]);
			imatamt		= zabTools.getBigDecimal(result[7]);
			charges		= zabTools.getBigDecimal(result[8]);
		}
		
		s = s + "<TABLE bgcolor=white borderColor=gray cellSpacing=0 cellPadding=0 border=0>\n";
		
		s = s + "<TR><TD>";		
			s = s + "<TABLE cellSpacing=0 cellPadding=10 border=0  WIDTH=100%>";
				s = s + "<TR><TD colspan=2 align=center class=portlabel>Port Folio Statement</TD></TR>";
				s = s + "<TR><TD colspan=2 align=center class=port>"+madd+"</TD></TR>";
				s = s + "<TR><TD colspan=2 align=center class=port>"+phone+"</TD></TR>";
				s = s + "<TR><TD align=left class=port>Client : "+cus+" - "+name+"</TD><TD align=right class=port>BO ID : "+boid+"</TD></TR>";				
			s = s + "</TABLE>";		
		s = s + "</TD></TR>";
		
		s = s + "<TR><TD>";		
			s = s + "<TABLE borderColor=gray cellSpacing=2 cellPadding=3 border=1 WIDTH=100%>\n";
			
				s = s + "<TH class=port>Inscode</TH><TH  class=port align=right>Total Qty</TH><TH class=port>Salable Qty</TH><TH class=port>Rate</TH><TH class=port>Amount</TH><TH class=port>Market Price</TH><TH class=port>Market Value</TH><TH class=port>Unrealize Gain</TH>";
			
				sql 	= "select xinscode from bmportfolio ";		
				sql 	= sql + "where xcus='"+cusval+"'";
				// Only instruments with a code and a positive share count are listed.
				sql 	= sql + " and xinscode<>'' and xnoofshare>0 order by xinscode";
				result 	= zabinfo.getSqlValues(sql);
				
				if (result != null) 	
					for (int i=0; i<result.length; i++) {
						
						sql = "select xnoofshare,xcost,xqty,xclose,xbuyval,xsaleval,xsaleqty from bmportfolio ";			
						sql = sql + "where xcus='"+cusval+"' and xinscode='"+result[i]+"'";
						datarow = zabinfo.getSqlRow(sql);
						
						if (datarow != null) {
							noofshare	= zabTools.getBigDecimal(datarow[0]);
							costd		= zabTools.getDouble(datarow[1]);
							sqty		= zabTools.getBigDecimal(datarow[2]);
							mrkprice	= zabTools.getBigDecimal(datarow[3]);
							buyval 		= zabTools.getBigDecimal(datarow[4]);									
							saleval		= zabTools.getBigDecimal(datarow[5]);
							saleqty 	= zabTools.getDouble(datarow[6]);
						}	
						
						// totval is the rounded cost of the holding: 100 shares at 10.00 give
						// 1000.00.
						sql = "select round(sum(xcost*xnoofshare),2) from bmportfolio ";			
						sql = sql + "where xcus='"+cusval+"' and xinscode='"+result[i]+"'";
						datarow = zabinfo.getSqlValues(sql);
						
						if (datarow != null) 													
							totval = zabTools.getBigDecimal(datarow[0]);
						
						// buyval minus the current holding cost is what was paid for the shares
						// sold, and the sale gain is added to realgain. With buyval 1500, totval
						// 1000 and saleval 700, the gain is 700 - 500 = 200.
						buyval = buyval.subtract(totval);
						
						if (saleqty != 0) {
							fiforgain = saleval.subtract(buyval);
							realgain = realgain.add(fiforgain);
						}
						
						// setScale(2) without a rounding mode throws ArithmeticException when a
						// value needs more than two decimals. For example, 100 × 12.50 gives an
						// mrkval of 1250.00 and a urgain of 1250.00 - 1000.00 = 250.00.
						mrkval = noofshare.multiply(mrkprice).setScale(2);					
						gmrkval = gmrkval.add(mrkval).setScale(2);			
						gtotval = gtotval.add(totval).setScale(2);
						urgain = mrkval.subtract(totval).setScale(2);	
						gurgain = gurgain.add(urgain).setScale(2);
						matamt = ledamt.subtract(imatamt);
						
						s = s + "<TR>";				
						s = s + "<TD class=field>"+result[i]+"</TD>";
						s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(noofshare.abs()+"", 0)+"</TD>";
						s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(sqty+"", 0)+"</TD>";							
						// The rate cell shows the raw double cost without decimal formatting.
						s = s + "<TD class=field align=right>"+costd+"</TD>";
						s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(totval+"", 2)+"</TD>";
						s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(mrkprice+"", 2)+"</TD>";
						s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(mrkval+"", 2)+"</TD>";
						s = s + "<TD class=field align=right>"+urgain+"</TD>";
						s = s + "</TR>";
					}							
				
			s = s + "<TR><TD></TD><TD></TD><TD class=field>Grand Total</TD><TD></TD><TD class=field align=right>"+zabTools.decimalDisplay(gtotval+"", 2)+"</TD><TD></TD><TD class=field align=right>"+zabTools.decimalDisplay(gmrkval+"", 2)+"</TD><TD class=field align=right>"+zabTools.decimalDisplay(gurgain+"", 2)+"</TD></TR>";			
		
				// bal is deposit minus withdrawal. Purchase power is market value × loan ratio +
				// ledger balance, so 1250 × 0.5 + 200 = 825. Equity is unrealised gain + realised
				// gain + bal.
				bal = deposit.subtract(withdrawal).setScale(2);		
				// The matured balance is the ledger amount less the xamount figure read earlier.
				matamt = ledamt.subtract(imatamt);
				pp = gmrkval.multiply(loanratio);
				pp = pp.add(ledamt);		
				equity = gurgain.add(realgain);				
				equity = equity.add(bal);
			
			s = s + "</TABLE>";
		s = s + "</TD></TR>";
		
		s = s + "<TR><TD>"; 			
			s = s + "<TABLE borderColor=gray cellSpacing=0 cellPadding=3 border=1  WIDTH=100%>";	
			s = s + "<TR><TD>"; 			
				s = s + "<TABLE cellSpacing=0 cellPadding=0 border=0  WIDTH=100%>";	
				s = s + "<TR>";
				s = s + "<TD class=port >Account Status</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD><hr></TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD class=port>Ledger Balance :</SPAN></TD><TD class=port align=right>"+zabTools.decimalDisplay(ledamt+"", 2)+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD class=port>Matured Balance :</TD><TD class=port align=right>"+zabTools.decimalDisplay(matamt+"", 2)+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				
				s = s + "</TR>";
				s = s + "<TR>";
				
				s = s + "</TR>";
			s = s + "<TR>";
				s = s + "<TD class=port>Deposit Withdrawal Status</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD><hr></TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD class=port>Deposit :</TD><TD class=port align=right>"+zabTools.decimalDisplay(deposit+"", 2)+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD class=port>Withdrawal :</TD><TD class=port align=right>"+zabTools.decimalDisplay(withdrawal+"", 2)+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD colspan=2><hr></TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD class=port>Balance :</TD><TD class=port align=right>"+zabTools.decimalDisplay(bal+"", 2)+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD class=port>Charges :</TD><TD class=port align=right>"+zabTools.decimalDisplay(charges+"", 2)+"</TD>";
				s = s + "</TR>";
				s = s + "</TABLE>";			
			s = s + "</TD>";		
			s = s + "<TD>";	
				s = s + "<TABLE cellSpacing=0 cellPadding=5 border=0  WIDTH=100%>";		
				s = s + "<TR>";
				s = s + "<TD class=port>Stock Value : </TD><TD class=port align=right>"+zabTools.decimalDisplay(gtotval+"", 2)+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD class=port>Market Value of Securities : </TD><TD class=port align=right>"+zabTools.decimalDisplay(gmrkval+"", 2)+"</TD>";
				s = s + "</TR>";			
				s = s + "<TR>";
				s = s + "<TD class=port>Equity : </TD><TD class=port align=right>"+zabTools.decimalDisplay(equity+"", 2)+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD class=port>Loan Ratio : </TD><TD class=port align=right>"+loanratio+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD class=port>Purchase Power : </TD><TD class=port align=right>"+zabTools.decimalDisplay(pp+"", 2)+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD class=port>Realize Gain/Loss :</TD><TD class=port align=right>"+zabTools.decimalDisplay(realgain+"", 2)+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD class=port>Unrealize Gain/Loss :</TD><TD class=port align=right>"+zabTools.decimalDisplay(gurgain+"", 2)+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD colspan=2><hr></TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				// Net gain is unrealised plus realised gain.
				s = s + "<TD class=port>Net Gain/Loss :</TD><TD class=port align=right>"+zabTools.decimalDisplay(gurgain.add(realgain)+"", 2)+"</TD>";
				s = s + "</TR>";
				s = s + "</TABLE>";				
			s = s + "</TD></TR>";
			s = s + "</TABLE>";		
		s = s + "</TD></TR>";
		
		s = s + "</TABLE>";
	
		return s;
	}
	
	/**
	 * Renders a client's ledger: an opening balance, one row per bmclientled entry in date order
	 * with a running balance, and totals for commission, debit, credit and the closing balance.
	 */
	public String Ledger(String scr) {

		sa = zabTools.parse(scr, ",");	
		
		String name			= "";
		String boid			= "";
		String madd			= "";
		String phone		= "";
		String inscode		= "";
		String type			= "";
		String[][] resultrow = null;
		
		Date trndate		= new Date(System.currentTimeMillis());
		BigDecimal rate		= new BigDecimal("0.00");
		BigDecimal commamt	= new BigDecimal("0.00");
		BigDecimal totcom	= new BigDecimal("0.00");
		BigDecimal amount	= new BigDecimal("0.00");
		BigDecimal opbal	= new BigDecimal("0.00");
		BigDecimal totdr	= new BigDecimal("0.00");
		BigDecimal totcr	= new BigDecimal("0.00");
		double qty	= 0;
		BigDecimal totval	= new BigDecimal("0.00");
		
		String cus 			= zabDisplay.getField("xcus", form.objects).value;	
	
		String cusval		= cus.replace("'", "''");
		cus 	= escapeHtml(cus);
		// Opening balance, name and id come from the first matching bmclientled row; the same
		// table also supplies the entries below.
		sql 	= "select xopbalance,xname,xboid from bmclientled ";
		sql 	= sql + "where xcus='"+cusval+"'";
		
		result 	= zabinfo.getSqlRow(sql);

		if (result != null) {			
			opbal		= zabTools.getBigDecimal(result[0]);
			name 		= result[1];
			boid		= result[2];			
		}
		
		s = s + "<TABLE bgcolor=white borderColor=gray cellSpacing=0 cellPadding=0 border=0>\n";
		
		s = s + "<TR><TD>";		
			s = s + "<TABLE cellSpacing=0 cellPadding=10 border=0  WIDTH=100%>";
				s = s + "<TR><TD colspan=2 align=center class=portlabel>Client Ledger Statement</TD></TR>";
				s = s + "<TR><TD colspan=2 align=center class=port>"+madd+"</TD></TR>";
				s = s + "<TR><TD colspan=2 align=center class=port>"+phone+"</TD></TR>";
				s = s + "<TR><TD align=left class=port>Client : "+cus+" - "+name+"</TD><TD align=right class=port>BO ID : "+boid+"</TD></TR>";				
			s = s + "</TABLE>";		
		s = s + "</TD></TR>";
		
		s = s + "<TR><TD>";		
			s = s + "<TABLE borderColor=gray cellSpacing=2 cellPadding=3 border=1 WIDTH=100%>\n";
			
				s = s + "<TH class=port>Date</TH><TH class=port align=right>Type</TH><TH class=port>Inscode</TH>";
				s = s + "<TH class=port>Qty</TH><TH class=port>Rate</TH><TH class=port>Commission</TH><TH class=port>Debit</TH>";
				s = s + "<TH class=port>Credit</TH><TH class=port>Balance</TH>";

				s = s + "<TR><TD></TD><TD></TD><TD></TD><TD></TD><TD></TD><TD></TD><TD></TD><TD class=field align=right>Balance B/F</TD>";			
				s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(opbal+"", 2)+"</TD>";
				s = s + "</TR>";				
					// The running balance starts at the opening balance and adds each entry's
					// signed amount in date order.
					totval = opbal;
					sql = "select xinscode,xqty,xrate,xdate,xtype,xcommamt,xamount from bmclientled ";			
					sql = sql + "where xcus='"+cusval+"' order by xdate";
					resultrow = zabinfo.getSqlRows(sql);
					
					if (resultrow != null) { 												
						for (int i=0; i<resultrow.length; i++) {	
							inscode 		= resultrow[i][0];
							qty 			= zabTools.getDouble(resultrow[i][1]);
							rate 			= zabTools.getBigDecimal(resultrow[i][2]);
							// xdate must have at least ten characters, because only the date part
							// is parsed and displayed.
							trndate			= zabTools.getDate(resultrow[i][3].substring(0, 10));
							type 			= resultrow[i][4];
							commamt			= zabTools.getBigDecimal(resultrow[i][5]);						
							amount			= zabTools.getBigDecimal(resultrow[i][6]);
							totval			= totval.add(amount);
							totcom			= totcom.add(commamt);
							
							s = s + "<TR>";				
							s = s + "<TD class=field align=right>"+zabTools.dateDisplay(resultrow[i][3].substring(0, 10), 'D', '/')+"</TD>";
							s = s + "<TD class=field align=right>"+type+"</TD>";
							s = s + "<TD class=field align=right>"+inscode+"</TD>";
							s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(qty+"", 2)+"</TD>";
							s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(rate+"", 2)+"</TD>";
							s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(commamt+"", 2)+"</TD>";
							
							// Positive amounts are debits; zero or negative ones are credits,
							// shown with their sign. An opening balance of 100 with entries +50
							// and -30 gives balances 150 and 120, a debit total of 50 and a credit
							// total of -30.
							if (amount.floatValue()>0) {
								totdr = totdr.add(amount);
								s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(amount+"", 2)+"</TD>";
								s = s + "<TD class=field align=right>"+zabTools.decimalDisplay("0", 2)+"</TD>";
							}
							else {
								totcr = totcr.add(amount);
								s = s + "<TD class=field align=right>"+zabTools.decimalDisplay("0", 2)+"</TD>";
								s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(amount+"", 2)+"</TD>";
							}
							
							s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(totval+"", 2)+"</TD>";
							s = s + "</TR>";
						}	
					}
						
				s = s + "<TR><TD></TD><TD></TD><TD class=field>Grand Total</TD><TD></TD><TD></TD><TD class=field align=right>"+zabTools.decimalDisplay(totcom+"", 2)+"</TD>";
				s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(totdr+"", 2)+"</TD><TD class=field align=right>"+zabTools.decimalDisplay(totcr+"", 2)+"</TD>";
				s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(totval+"", 2)+"</TR>";			
				
			s = s + "</TABLE>";
		s = s + "</TD></TR>";
		
		s = s + "</TABLE>";
		
		return s;
	}	
	
	/**
	 * Renders a portfolio statement like Portfolio, with market values in double and account
	 * totals read from the first bmportfolio row.
	 */
	public String Portfolio1(String scr) {

		sa = zabTools.parse(scr, ",");	
		
		String name			= "";
		String boid			= "";
		BigDecimal deposit 	= new BigDecimal("0.00");
		BigDecimal withdrawal = new BigDecimal("0.00");		
		BigDecimal ledamt	= new BigDecimal("0.00");
		
		double sqty		= 0;
		double cost		= 0;
		BigDecimal loanratio = new BigDecimal("0.00");
		BigDecimal realgain	= new BigDecimal("0.00");		
		double mrkprice	= 0;
		double mrkval	= 0;	
		double gmrkval	= 0;	
		BigDecimal totval	= new BigDecimal("0.00");
		double noofshare	= 0;
		BigDecimal gtotval	= new BigDecimal("0.00");
		BigDecimal urgain	= new BigDecimal("0.00");
		BigDecimal gurgain	= new BigDecimal("0.00");
		BigDecimal bal		= new BigDecimal("0.00");
		BigDecimal pp		= new BigDecimal("0.00");
		BigDecimal equity	= new BigDecimal("0.00");
		BigDecimal matamt	= new BigDecimal("0.00");
		
		String cus			= zabDisplay.getField("xcus", form.objects).value;
		String dt 			= zabDisplay.getField("xdate", form.objects).value;
		dt 					= dt.substring(0, 10);
	
		cus 	= cus.replace("'", "''");
		sql 	= "select xname,xdeposit,xwithdrawal,xledamt,xboid,xrealgain,xloanratio,xamount from bmportfolio ";
		sql 	= sql + "where xcus='"+cus+"'";
		result 	= zabinfo.getSqlRow(sql);

		if (result != null) {			
			name 		= result[0];
			deposit		= zabTools.getBigDecimal(result[1]);
			withdrawal	= zabTools.getBigDecimal(result[2]);
			ledamt		= zabTools.getBigDecimal(result[3]);
			boid		= result[4];
			realgain	= zabTools.getBigDecimal(result[5]);
			loanratio	= zabTools.getBigDecimal(result[6]);
			matamt		= zabTools.getBigDecimal(result[7]);
		}
		
		s = s + "<TABLE borderColor=gray cellSpacing=0 cellPadding=0 border=1>\n";
		
		s = s + "<TR><TD>";		
			s = s + "<TABLE borderColor=gray cellSpacing=0 cellPadding=5 border=1 WIDTH=100%>\n";
			
				s = s + "<TH>Inscode</TH><TH align=right>Total Qty</TH><TH>Salable Qty</TH><TH>Rate</TH><TH>Amount</TH><TH>Market Price</TH><TH>Market Value</TH><TH>Unrealize Gain</TH>";
			
				sql 	= "select xinscode from bmportfolio ";		
				sql 	= sql + "where xcus='"+cus+"'";
				sql 	= sql + " and xinscode<>'' and xnoofshare>0 order by xinscode";
				result 	= zabinfo.getSqlValues(sql);
				
				if (result != null) 	
					for (int i=0; i<result.length; i++) {
						
						sql = "select xnoofshare,xcost,xqty,xclose from bmportfolio ";			
						sql = sql + "where xcus='"+cus+"' and xinscode='"+result[i]+"'";
						datarow = zabinfo.getSqlRow(sql);
						
						if (datarow != null) {
							noofshare	= zabTools.getDouble(datarow[0]);
							cost		= zabTools.getDouble(datarow[1]);
							sqty		= zabTools.getDouble(datarow[2]);
							mrkprice	= zabTools.getDouble(datarow[3]);
						}	
						
						// Market value is computed in double, so it can show binary rounding
						// digits. The holding cost is rebuilt as a BigDecimal from the text of the
						// doubles.
						mrkval = noofshare*mrkprice;					
						gmrkval += mrkval;						
						totval = zabTools.getBigDecimal(noofshare+"").multiply(zabTools.getBigDecimal(cost+"")).setScale(2);
						gurgain = gurgain.add(urgain).setScale(2);
						
						s = s + "<TR>";				
						s = s + "<TD class=field>"+result[i]+"</TD>";
						s = s + "<TD class=field align=right>"+zabTools.decimalDisplay(noofshare+"", 0)+"</TD>";
						s = s + "<TD align=right>"+sqty+"</TD>";							
						s = s + "<TD align=right>"+cost+"</TD>";
						s = s + "<TD align=right>"+totval+"</TD>";
						s = s + "<TD align=right>"+zabTools.decimalDisplay(mrkprice+"", 2)+"</TD>";
						s = s + "<TD align=right>"+zabTools.decimalDisplay(mrkval+"", 2)+"</TD>";
						s = s + "<TD align=right>"+urgain+"</TD>";
						s = s + "</TR>";
					}							
				
			s = s + "<TR><TD></TD><TD></TD><TD>Grand Total</TD><TD></TD><TD align=right>"+zabTools.decimalDisplay(gtotval+"", 2)+"</TD><TD align=right>"+gmrkval+"</TD><TD align=right>"+gurgain+"</TD></TR>";			
		
				// Purchase power here is balance × loan ratio + balance − gtotval: with a balance
				// of 1000 and a ratio of 0.5, that is 1500 − gtotval.
				bal = deposit.subtract(withdrawal).setScale(2);		
				pp = bal.multiply(loanratio.setScale(2));
				pp = pp.add(bal.setScale(2));
				pp = pp.subtract(gtotval.setScale(2));			
			
			s = s + "</TABLE>";
		s = s + "</TD></TR>";
		
		s = s + "<TR><TD>"; 			
			s = s + "<TABLE borderColor=gray cellSpacing=0 cellPadding=3 border=1  WIDTH=100%>";	
			s = s + "<TR><TD>"; 			
				s = s + "<TABLE cellSpacing=0 cellPadding=1 border=0  WIDTH=100%>";	
				s = s + "<TR>";
				s = s + "<TD>Account Status</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD><hr></TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD>Ledger Balance :</TD><TD align=right>"+ledamt+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD>Immatured Balance :</TD><TD align=right>"+matamt+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				
				s = s + "</TR>";
				s = s + "<TR>";
				
				s = s + "</TR>";
			s = s + "<TR>";
				s = s + "<TD>Deposit Withdrawal Status</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD><hr></TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD>Deposit :</TD><TD align=right>"+deposit+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD>Withdrawal :</TD><TD align=right>"+withdrawal+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD colspan=2><hr></TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD>Balance :</TD><TD align=right>"+bal+"</TD>";
				s = s + "</TR>";
				s = s + "</TABLE>";			
			s = s + "</TD>";		
			s = s + "<TD>";	
				s = s + "<TABLE cellSpacing=0 cellPadding=5 border=0  WIDTH=100%>";		
				s = s + "<TR>";
				s = s + "<TD>Market Value of Securities : </TD><TD align=right>"+gmrkval+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD>Net Asset Value : </TD><TD align=right>"+gmrkval+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD>Equity : </TD><TD align=right>"+equity+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD>Loan Ratio : </TD><TD align=right>"+loanratio+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD>Purchase Power : </TD><TD align=right>"+pp+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD>Realize Gain/Loss :</TD><TD align=right>"+realgain+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD>Unrealize Gain/Loss :</TD><TD align=right>"+gurgain+"</TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD colspan=2><hr></TD>";
				s = s + "</TR>";
				s = s + "<TR>";
				s = s + "<TD>Net Gain/Loss :</TD><TD align=right>"+gurgain.add(realgain)+"</TD>";
				s = s + "</TR>";
				s = s + "</TABLE>";				
			s = s + "</TD></TR>";
			s = s + "</TABLE>";		
		s = s + "</TD></TR>";
		
		s = s + "</TABLE>";
	
		return s;
	}
}
