package elrezo.zab;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class gltrnmedical implements zabInterface{
    /**
     * Session and database context stored by setData; its con field is the JDBC connection used by
     * getRows and executeUpdate, and handlers call its get on each comma-separated item of their
     * argument before using it.
     */
    public zabInfo zabinfo = null;
    /**
     * Passed to zabDisplay.process together with every command array built here.
     */
    public zabFields field = null;
    /**
     * Current form; zabDisplay.getField reads its values from form.objects, so every handler that
     * reads a form field needs setForm called before getResult.
     */
    public zabForm form = null;
    /**
     * Session attribute "id", stored by setData. It is placed into SQL text, passed to getTrn and
     * bound as the parameter of the mmpatient query, so it stays null until setData runs.
     */
    public String id = null;
    /**
     * Command buffer used by InsertGLDetail, which replaces it on every call; ConfirmBalTransfer
     * and several other handlers declare a local sa that hides this field.
     */
    public String[] sa = null;
    /**
     * Wraps text values in the set commands given to zabDisplay.process; numeric values are
     * written without it.
     */
    final static char DQUOTE = '"';

	/**
	 * Must run before getResult, because id is read from the session only here.
	 */
	public void setData(zabInfo zabinfo){
		this.zabinfo = zabinfo;
		this.id =(String)zabinfo.ses.getAttribute("id");
	}
	public void setForm(zabForm form){
		this.form = form;
        }
	public void setField(zabFields field){
		this.field = field;
        }
	/**
	 * Chooses a handler from arg.c0, then arg.c1 and arg.c2, and hands it arg1.arg and
	 * arg1.command, which come from an Argument built on the same text with '{' and '}' given to
	 * its constructor.
	 */
	public String getResult(String param){
		Argument arg = new Argument(param);	
		Argument arg1= new Argument(param,'{','}');	
                switch(arg.c0){
                case 'a': 
                        switch(arg.c1){
                        case 'p':  
                                return apValidate(arg1.arg,arg1.command);   
                        case 'r':  
                                return arValidate(arg1.arg,arg1.command);   
                        default:
                                // When arg.c1 is neither 'p' nor 'r', arg.c2 picks the GL
                                // handlers: 'v' validation, 'y' year end, 'p' posting and 'u'
                                // unposting.
                                switch(arg.c2){
                                case 'v':  
                                        return acValidate(arg1.arg,arg1.command);   
	                        case 'y':  
	                        	return acYearEnd(arg1.arg);   
	                        case 'p':  
	                        	return acPost(arg1.arg);   
	                        case 'u':  
	                        	return acUnPost(arg1.arg);   
        	                }
                        }
                // unmatched account commands fall through to the balance transfer
                case 'c':
                        return ConfirmBalTransfer(arg1.arg);
                case 't':  
                        return Transfer(arg1.arg,arg1.command);
                case 'p':  
                        return paymentUpdate(arg1.arg);
                case 'd':
                	return dayPost(arg1.arg);
	        }
        // Reached only when arg.c0 is none of a, c, t, p or d, because every case above returns.
        return "";
        }

	/**
	 * Index 13 of the command chooses the transfer: 'a' the grouped batch transfer, 'i' the
	 * variant that reads control accounts from customer-group properties. Any other character
	 * returns "" with nothing done, and a command shorter than 14 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String Transfer(String parameter,String command){
		switch(command.charAt(13)){
		case 'a':
			return TransferToGLBatch(parameter);
		case 'i':
			return TransferToGLBill(parameter);
		}
		return "";
		}

	/**
	 * Index 10 of the command separates after hooks ('a') from before hooks ('b'); arValidate and
	 * apValidate make the same split.
	 */
	public String acValidate(String parameter,String command){
		String s ="";
		switch(command.charAt(10)){
		case 'a':
			return acValidateAfter(parameter,command);
		case 'b':
			return acValidateBefore(parameter,command);
		}
		return s;
		}
	
	/**
	 * Index 15 picks detail ('d') or header ('h'); the before branch reads index 16 instead.
	 */
	public String acValidateAfter(String parameter,String command){
		String s ="";
		switch(command.charAt(15)){
		case 'd':
			return acValidateAfterDetail(parameter);
		case 'h':
			return acValidateAfterHeader(parameter);
		}
		return s;
		}

	/**
	 * Reads index 16, one past the index used by acValidateAfter, with 'd' and 'h' again choosing
	 * detail or header.
	 */
	public String acValidateBefore(String parameter,String command){
		String s ="";
		switch(command.charAt(16)){
		case 'd':
		return acValidateBeforeDetail(parameter);
		case 'h':
		return acValidateBeforeHeader(parameter);
		}
		return s;
		}

	/**
	 * Same index-10 split as acValidate, routing to the AR hooks.
	 */
	public String arValidate(String param,String command){
		switch(command.charAt(10)){
		case 'a':
			return arValidateAfter(param,command);
		case 'b':
		return arValidateBefore(param,command);
		}
		return "";
		}

	/**
	 * Index 16 chooses the allocation, detail or header check; each returns "" or an "**error="
	 * message.
	 */
	public String arValidateBefore(String param,String command){
		switch(command.charAt(16)){
		case 'a':
		        return arValidateBeforeAllocate(param);
		case 'd':
		        return arValidateBeforeDetail(param);
		case 'h':
		        return arValidateBeforeHead(param);
		}
		return "";
		}

	/**
	 * Index 15 chooses which AR after-hook recomputes allocation, detail or header amounts.
	 */
	public String arValidateAfter(String param,String command){
		switch(command.charAt(15)){
		case 'a':
		        return arValidateAfterAllocate(param);
		case 'd':
		        return arValidateAfterDetail(param);
		case 'h':
		        return arValidateAfterHead(param);
		}
		return "";
		}
		
	/**
	 * Accepts or rejects a GL header by its year and period alone; the result is whatever
	 * validatePer returns.
	 */
	public String acValidateBeforeHeader(String parameter){
		String s ="";
		if(s.startsWith("**error="))
			return s;	
		s = validatePer(parameter);
		return s;
		}
	/**
	 * Accepts every GL detail row; the work on details happens in the after hook.
	 */
	public String acValidateBeforeDetail(String parameter){
		String s ="";
		return s;
		}

	/**
	 * Recomputes the voucher's balance status and then rewrites every row's base amount. Both
	 * steps read the voucher named by the first comma item, and the method always returns "", so
	 * it never rejects.
	 */
	public String acValidateAfterDetail(String parameter){
		String s ="";
		checkAcBal(parameter); 
		calcBaseAcAll(parameter); 
		return s;
		}
	/**
	 * Re-derives every detail base amount after the header is saved, using the header's current
	 * rate. getRows returns null when the voucher has no detail rows, and then nothing is updated.
	 */
	public String acValidateAfterHeader(String parameter){
		String s ="";
		String[] sa = zabTools.parse(parameter,",");
		String voucher = zabinfo.get(sa[0]);
		String[][] result = getRows(zabinfo.fillZid("select xrow from acdetail where xvoucher = ?"), voucher);
		if(result != null)
		calcBaseAcAll(parameter);
		return s;
		}
		
	/**
	 * Compares the entered year and period with the defaults row in acdef and returns "" or an
	 * "**error=" message. Both sides are packed as year*100+period, so a single integer comparison
	 * orders them.
	 */
	public String validatePer(String parameter){
		String s = "";
		String[] sa = zabTools.parse(parameter,",");
		// For example year 10 and period 3 give 1003, while period 12 of year 9 gives 912, which
		// sorts below it.
		int year = 100*zabTools.getInt(zabinfo.get(sa[0]));
		int per = zabTools.getInt(zabinfo.get(sa[1]));
		int syerper = year + per;
		int dyerper = 0;

		// Reads the default year, period, rule (xaccrule) and mode (xgetper) for the session's
		// zid; a missing row rejects every entry.
		String[] defyerper = zabinfo.getSqlRow("select xyear,xper,xaccrule,xgetper from acdef where zid =" + id);
		if (defyerper == null){
			s = "**error=Default File is Empty";
			return s;
			}
		if (defyerper != null)
			dyerper = (zabTools.getInt(defyerper[0])) * 100 + zabTools.getInt(defyerper[1]);
 
		// Checks apply only when xgetper is "1-From Date"; any other mode or rule lets the entry
		// through. "1-Current period only" needs an exact match, while "2-Current period and
		// Greater" refuses only earlier periods.
		if(defyerper[3].equalsIgnoreCase("1-From Date")){
			if (defyerper[2].equalsIgnoreCase("1-Current period only")){
				if (syerper !=dyerper)
					s= "**error=Enter Transaction for current period only";                        
				}else if (defyerper[2].equalsIgnoreCase("2-Current period and Greater")){
	                                // With defaults packed as 1003, an entry of 1002 is refused
	                                // and 1004 is accepted.
	                                if(syerper<dyerper)
                                          	s= "**error=Wrong Period";     
					}
				}
                        return s;
		}


	/**
	 * Checks that the form's xacc exists in acmst; getRows returns null on no match, which becomes
	 * the error text.
	 */
	public String errorDetailAccac(){
		String acc = "";
		String sql = "";
		acc = zabDisplay.getField("xacc",form.objects).value;
		sql = "select xacc from acmst where xacc = ?";
		sql = zabinfo.fillZid(sql);
		String[][] rows = getRows(sql, acc);
		if (rows == null){
			return "**error=Wrong Account Code";       
			}
		return "";
		}

	/**
	 * Sets acheader.xstatusjv for the voucher to "Balanced" when its detail xprime values sum to
	 * zero and to "Out of Balance" otherwise.
	 */
	public void checkAcBal(String parameter){
		String s = "";
		String[] sa = zabTools.parse(parameter,",");
		String voucher = zabinfo.get(sa[0]);
		String status = "";
		String sql = "select sum(xprime) from acdetail";
		sql = sql + " where xvoucher = '"+voucher+"'";
                String[] result = zabinfo.getSqlValues(sql);
                // Lines of 100 and -100 sum to 0 and mark the voucher Balanced; 100 and -99.99 do
                // not. The test is an exact double comparison.
                if (zabTools.getDouble(result[0]) != 0)
                	status = "Out of Balance";
		else
                	status = "Balanced";
                s = "update acheader set xstatusjv = '" +status+"'";
                s = s+ " where zid = " + id+ " and xvoucher = '"+voucher+"'";
                zabinfo.executeSql(s);
		}
		
	/**
	 * Updates xbase of one detail row from the row number, prime amount and rate named by the
	 * second to fourth comma items.
	 */
	public void calcBaseAc(String parameter){
		String s = "";
		String[] sa = zabTools.parse(parameter,",");
		String voucher = zabinfo.get(sa[0]);
		int row = zabTools.getInt(zabinfo.get(sa[1]));
		double prime = zabTools.getDouble(zabinfo.get(sa[2]));
		double exch = zabTools.getDouble(zabinfo.get(sa[3]));
		// For prime 200 and rate 1.5 the row's xbase becomes 300.
		double base = zabTools.getDouble(""+prime*exch);
		s = "update acdetail set xbase =" + base + " where zid =" + id;
		s = s +" and xvoucher = '" +voucher+"'"+" and xrow ="+row;
		zabinfo.executeSql(s);	   
		}

	/**
	 * Recomputes xbase for every detail row of the voucher as xprime times the header's xexch,
	 * using BigDecimal so the product is exact decimal arithmetic.
	 */
	public void calcBaseAcAll(String parameter){
		String s = "";
		String[] sa = zabTools.parse(parameter,",");
		String voucher = zabinfo.get(sa[0]);
		// The lookup result is turned into text and then into a BigDecimal; the rate is read once
		// and shared by all rows.
		BigDecimal exch = zabTools.getBigDecimal(""+zabinfo.getLookupValue("acheader.xexch(xvoucher = '"+voucher+"')"));
		String[] primeval = null;
		BigDecimal prime = new BigDecimal(0);
                BigDecimal base = new BigDecimal(0);
		int year =0;
		int per = 0;
		String[] datarow = zabinfo.getSqlValues("select xrow from acdetail where xvoucher ='" +voucher+"'");
		if(datarow != null){
                	for(int i=0;i<datarow.length;i++){
		        // Each row's prime amount is fetched by its own query, one round trip per detail
		        // row.
		        primeval = zabinfo.getSqlRow("select xprime from acdetail where xvoucher ='" +voucher+"'"+" and xrow ="+datarow[i]);
                        prime = zabTools.getBigDecimal(primeval[0]);
                        // BigDecimal.multiply adds the operands' scales, so 12.50 times 1.2 stores
                        // 15.000 rather than a rounded value.
                        base = prime.multiply(exch);
                        s = "update acdetail set xbase =" + base + " where xvoucher = '" +voucher+"'" +" and xrow ="+ datarow[i];
			zabinfo.executeSql(s);
                	// The form is redrawn after each row update, not once at the end.
                	zabDisplay.takeAction(zabinfo,form,"Show");
	                }
        	        return;
	            }
		}

	/**
	 * Closes the year named by sa[0] by rebuilding the next year's opening rows (period 0) in
	 * acbal. Each line whose account type is neither Income nor Expenditure is carried forward,
	 * and one extra line posts the year's income and expenditure total to the acdef xaccpl
	 * account.
	 */
	public String acYearEnd(String Parameter){
		String s = "";
		String[] sa = zabTools.parse(Parameter,",");
		int endyear = zabTools.getInt(zabinfo.get(sa[0]));
                int newyear = endyear + 1;
		String sql = "";
		String[] checkbal = null;
		String[] createbal = null;
		String[] result = null;
                String check = "0";
                BigDecimal incprime = new BigDecimal("0");
		// xoffset sets the month of the opening date below; acdef is read here without a zid
		// filter.
		sql = "select xoffset from acdef";
		result = zabinfo.getSqlRow(sql);
		int offset = zabTools.getInt(result[0]);
		// Deleting first makes a rerun replace the opening rows instead of duplicating them; the
		// delete happens even when nothing is carried forward.
		sql = "delete from acbal where xyear = "+newyear+" and xper =0";
                zabinfo.executeSql(sql);
		sql = "select xaccpl from acdef";
		checkbal = zabinfo.getSqlRow(sql);
		String accpl = checkbal[0];

                // Income, expenditure and the balance already on the xaccpl account are added into
                // one figure; income -500, expenditure 300 and an xaccpl balance of 50 give -150.
                // A null sum counts as zero.
                sql = "select sum(xprime) from acbalview where xyear ="+endyear+" and xacctype = 'Expenditure'";
                checkbal = zabinfo.getSqlValues(sql);
                BigDecimal expprime = zabTools.getBigDecimal("0");

                if (checkbal[0] != null)
                        expprime = zabTools.getBigDecimal(checkbal[0]);
                sql = "select sum(xprime) from acbalview where xyear = "+endyear+" and xacctype = 'Income'";
                checkbal = zabinfo.getSqlValues(sql);
                if (checkbal[0] != null)
                        incprime = zabTools.getBigDecimal(checkbal[0]);
                expprime = incprime.add(expprime); 
	
                sql = "select sum(xprime) from acbalview where xyear="+endyear+" and xacc='"+accpl+"'";
                checkbal = zabinfo.getSqlValues(sql);
                if (checkbal[0] != null)
			expprime = expprime.add(zabTools.getBigDecimal(checkbal[0]));

		// Each carried line keeps xcur, xdiv, xsec, xproj, xsub and both amounts of its acbalview
		// row.
		sql = "select xacc,xcur,xdiv,xsec,xproj,xprime,xbase,xsub from acbalview where xyear =";
		sql = sql+endyear+" and xacctype <> 'Expenditure' and xacctype<>'Income'";
		String[][] endbal = zabinfo.getSqlRows(sql);
		// With no lines to carry the method stops here, after the delete, and inserts nothing.
		if (endbal == null)
			return "";
		// All opening rows go into a single voucher from the "OB--" series and are numbered in
		// steps of 10.
		int row = 10;
		String trnnum = zabinfo.getTrn(id,"GL Voucher","OB--",10);
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		// The opening date is day 28 of month xoffset, padded to two digits, in the new year; the
		// current-time value assigned just above is replaced.
		today = zabTools.getDate(newyear +"-"+ zabTools.padL(""+offset,2,'0')+"-28"); 
		for (int i =0 ;i<endbal.length;i++){
		createbal = new String[17];
		createbal[0] = "buffer acbal"; 	
		createbal[1] = "set acbal.xvoucher="+DQUOTE+ trnnum+DQUOTE;
		createbal[2] = "set acbal.xrow="+row;
		createbal[3] = "set acbal.xcur="+DQUOTE+ endbal[i][1]+DQUOTE;
		createbal[4] = "set acbal.xyear="+newyear;
		createbal[5] = "set acbal.xper=0";
		createbal[6] = "set acbal.xacc="+DQUOTE+ endbal[i][0]+DQUOTE;
		createbal[7] = "set acbal.xdiv="+DQUOTE+ endbal[i][2]+DQUOTE;
		createbal[8] = "set acbal.xsec="+DQUOTE+ endbal[i][3]+DQUOTE;
		createbal[9] = "set acbal.xproj="+DQUOTE+ endbal[i][4]+DQUOTE;
		createbal[10] = "set acbal.xprime="+zabTools.getBigDecimal(endbal[i][5]);
		createbal[11] = "set acbal.xbase="+zabTools.getBigDecimal(endbal[i][6]);	
		createbal[12] = "set acbal.xsub="+DQUOTE+ endbal[i][7]+DQUOTE;
		createbal[13] = "set acbal.xdate="+DQUOTE+ today+DQUOTE;
		createbal[14] = "set acbal.xlong="+DQUOTE+""+DQUOTE;
		createbal[15] = "set acbal.xref="+DQUOTE+""+DQUOTE;
		createbal[16] = "insert acbal";	
		s = zabDisplay.process(createbal,field,zabinfo,form);	
                // The xaccpl line is added only on the first pass, because check flips to "1"
                // after it; it takes xcur, xdiv, xsec, xproj and xsub from the first carried line.
                // Trace: first line row 10, xaccpl line row 20, next line row 30, then 40 and so
                // on.
                if (check.equals("0")){	
                row = row + 10;
                createbal = new String[17];
		createbal[0] = "buffer acbal"; 	
		createbal[1] = "set acbal.xvoucher="+DQUOTE+ trnnum+DQUOTE;
		createbal[2] = "set acbal.xrow="+row;
		createbal[3] = "set acbal.xcur="+DQUOTE+ endbal[i][1]+DQUOTE;
		createbal[4] = "set acbal.xyear="+newyear;
		createbal[5] = "set acbal.xper=0";
		createbal[6] = "set acbal.xacc="+DQUOTE+ accpl +DQUOTE;
		createbal[7] = "set acbal.xdiv="+DQUOTE+ endbal[i][2]+DQUOTE;
		createbal[8] = "set acbal.xsec="+DQUOTE+ endbal[i][3]+DQUOTE;
		createbal[9] = "set acbal.xproj="+DQUOTE+ endbal[i][4]+DQUOTE;
		createbal[10] = "set acbal.xprime="+expprime;
		createbal[11] = "set acbal.xbase="+expprime;
		createbal[12] = "set acbal.xsub="+DQUOTE+ endbal[i][7]+DQUOTE;
		createbal[13] = "set acbal.xdate="+DQUOTE+ today+DQUOTE;
		createbal[14] = "set acbal.xlong="+DQUOTE+""+DQUOTE;
		createbal[15] = "set acbal.xref="+DQUOTE+""+DQUOTE;
		createbal[16] = "insert acbal";	
		s = zabDisplay.process(createbal,field,zabinfo,form);	
                check ="1";
                }	    
		row = row + 10;
		}
		return "";
		}

	/**
	 * Posts every Balanced voucher of year sa[0] and period sa[1] whose number lies between sa[3]
	 * and sa[4]: each detail row is copied into acbal, and the header is then marked Posted. sa[2]
	 * is not read.
	 */
	public String acPost(String Parameter){
		String[] sa = zabTools.parse(Parameter,",");
		int year = zabTools.getInt(zabinfo.get(sa[0]));
		int per = zabTools.getInt(zabinfo.get(sa[1]));
		String s = "";
		String[] result = null;
		String[] datarow = null;
		String[] daterow = null;
		String[] detailrow = null;
		String ftrn = zabinfo.get(sa[3]);
		String ttrn = zabinfo.get(sa[4]);
		String sql = "select xvoucher from acheader where ";
		// The voucher bounds compare as text in SQL, and both ends are inclusive.
		sql =sql+" xyear = "+year+" and xper = "+per+" and xvoucher >= '"+ftrn+"'"+" and xvoucher <= '"+ttrn+"'"+" and xstatusjv = 'Balanced'";
		result = zabinfo.getSqlValues(sql);
		if(result != null){ 	   
			for(int i=0;i<result.length;i++){
			sql = "select xrow from acdetail where xvoucher='"+result[i]+"'";
			detailrow = zabinfo.getSqlValues(sql);
			// The header date is read once per voucher, and its first ten characters are parsed
			// for every copied row.
			daterow = zabinfo.getSqlRow("select xdate from acheader where xvoucher='"+result[i]+"'");	
		        if(detailrow != null){
                		for(int j=0;j<detailrow.length;j++){
       				sql = "select xacc,xdiv,xsec,xproj,xprime,xbase,xlong,xsub from acdetail where xvoucher=";
        			sql = sql + "'"+result[i]+"'" + " and xrow="+zabTools.getInt(detailrow[j]);
				datarow = zabinfo.getSqlRow(sql);
				String[] createbal = new String[17];
				createbal[0] = "buffer acbal"; 	
				createbal[1] = "set acbal.xvoucher="+DQUOTE+ result[i]+DQUOTE;
				createbal[2] = "set acbal.xrow="+zabTools.getInt(detailrow[j]);	
				createbal[3] = "set acbal.xacc="+DQUOTE+datarow[0]+DQUOTE;
				createbal[4] = "set acbal.xdiv="+DQUOTE+datarow[1]+DQUOTE;
				createbal[5] = "set acbal.xsec="+DQUOTE+datarow[2]+DQUOTE;
				createbal[6] = "set acbal.xproj="+DQUOTE+datarow[3]+DQUOTE;
				createbal[7] = "set acbal.xprime="+zabTools.getBigDecimal(datarow[4]);
				createbal[8] = "set acbal.xbase="+zabTools.getBigDecimal(datarow[5]);
				createbal[9] = "set acbal.xlong="+DQUOTE+datarow[6]+DQUOTE;
				createbal[11] = "set acbal.xdate="+DQUOTE+zabTools.getDate(daterow[0].substring(0,10))+DQUOTE;
				createbal[12] = "set acbal.xyear="+year;
				createbal[13] = "set acbal.xper="+per;
				// The currency is looked up from the header for every row.
				createbal[14] = "set acbal.xcur="+DQUOTE+zabinfo.getLookupValue("acheader.xcur(xvoucher = '"+result[i]+"')")+DQUOTE;
				createbal[15] = "set acbal.xsub="+DQUOTE+datarow[7]+DQUOTE;
				createbal[16] = "insert acbal";	
				s = zabDisplay.process(createbal,field,zabinfo,form);	
				}
			}
			// The status change happens after the copies and also for vouchers with no detail
			// rows, which become Posted with nothing added to acbal.
			s ="update acheader set xstatusjv = 'Posted' where xvoucher = '"+result[i]+"'";
			zabinfo.executeSql(s);
			}
			return "";
		}
	return "";
	}
	

	/**
	 * Posts like acPost, but it selects Balanced vouchers of year sa[0] by header date between
	 * sa[2] and sa[3] instead of by period, with the voucher range in sa[4] and sa[5].
	 */
	public String dayPost(String Parameter){
		String[] sa = zabTools.parse(Parameter,",");
		int year = zabTools.getInt(zabinfo.get(sa[0]));
		int per = zabTools.getInt(zabinfo.get(sa[1]));
		// Only the first ten characters of each date value are parsed, so any time part is
		// dropped; a shorter value throws.
		java.sql.Date fdate = zabTools.getDate(zabinfo.get(sa[2]).substring(0,10));
		java.sql.Date tdate = zabTools.getDate(zabinfo.get(sa[3]).substring(0,10));
		String s = "";
		String[] result = null;
		String[] datarow = null;
		String[] daterow = null;
		String[] detailrow = null;
		String ftrn = zabinfo.get(sa[4]);
		String ttrn = zabinfo.get(sa[5]);
		String sql = "select xvoucher from acheader where ";
		sql =sql+" xyear = "+year+" and xdate >= '"+fdate+"' and xdate <= '"+tdate+"' and xvoucher >= '"+ftrn+"' and xvoucher <= '"+ttrn+"'"+" and xstatusjv = 'Balanced'";
		result = zabinfo.getSqlValues(sql);
		if(result != null){ 	   
			for(int i=0;i<result.length;i++){
			sql = "select xrow from acdetail where xvoucher='"+result[i]+"'";
			detailrow = zabinfo.getSqlValues(sql);
			daterow = zabinfo.getSqlRow("select xdate from acheader where xvoucher='"+result[i]+"'");	
		        if(detailrow != null){
                		for(int j=0;j<detailrow.length;j++){
       				sql = "select xacc,xdiv,xsec,xproj,xprime,xbase,xlong,xsub from acdetail where xvoucher=";
        			sql = sql + "'"+result[i]+"'" + " and xrow="+zabTools.getInt(detailrow[j]);
				datarow = zabinfo.getSqlRow(sql);
				String[] createbal = new String[17];
				createbal[0] = "buffer acbal"; 	
				createbal[1] = "set acbal.xvoucher="+DQUOTE+ result[i]+DQUOTE;
				createbal[2] = "set acbal.xrow="+zabTools.getInt(detailrow[j]);	
				createbal[3] = "set acbal.xacc="+DQUOTE+datarow[0]+DQUOTE;
				createbal[4] = "set acbal.xdiv="+DQUOTE+datarow[1]+DQUOTE;
				createbal[5] = "set acbal.xsec="+DQUOTE+datarow[2]+DQUOTE;
				createbal[6] = "set acbal.xproj="+DQUOTE+datarow[3]+DQUOTE;
				createbal[7] = "set acbal.xprime="+zabTools.getBigDecimal(datarow[4]);
				createbal[8] = "set acbal.xbase="+zabTools.getBigDecimal(datarow[5]);
				createbal[9] = "set acbal.xlong="+DQUOTE+datarow[6]+DQUOTE;
				// Unlike acPost, this also copies the header's xref into each balance row.
				createbal[10] = "set acbal.xref="+DQUOTE+zabinfo.getLookupValue("acheader.xref(xvoucher = '"+result[i]+"')")+DQUOTE;
				createbal[11] = "set acbal.xdate="+DQUOTE+zabTools.getDate(daterow[0].substring(0,10))+DQUOTE;
				// Year and period come from the parameters, not from each voucher, so every row
				// posted in one call gets the same xper.
				createbal[12] = "set acbal.xyear="+year;
				createbal[13] = "set acbal.xper="+per;
				createbal[14] = "set acbal.xcur="+DQUOTE+zabinfo.getLookupValue("acheader.xcur(xvoucher = '"+result[i]+"')")+DQUOTE;
				createbal[15] = "set acbal.xsub="+DQUOTE+datarow[7]+DQUOTE;
				createbal[16] = "insert acbal";	
				s = zabDisplay.process(createbal,field,zabinfo,form);	
				}
			}
			s ="update acheader set xstatusjv = 'Posted' where xvoucher = '"+result[i]+"'";
			zabinfo.executeSql(s);
			}
			return "";
		}
	return "";
	}
	
	/**
	 * Reverses posting for a whole period. Every acbal row of year sa[0] and period sa[1] is
	 * deleted, and every acheader row of that period is set to Balanced, regardless of voucher
	 * range or earlier status.
	 */
	public String acUnPost(String Parameter){
		String s = "";
		String[] sa = zabTools.parse(Parameter,",");
		int year = zabTools.getInt(zabinfo.get(sa[0]));
		int per = zabTools.getInt(zabinfo.get(sa[1]));
		String[] balresult = null;
		String[] header = null;
                s = "delete from acbal where xyear = "+year+" and xper ="+per;
                zabinfo.executeSql(s);
                s ="update acheader set xstatusjv = 'Balanced' where xyear = "+year+" and xper ="+per;
                zabinfo.executeSql(s);
		return "";
		}

	/**
	 * Sets the form's xcomm to xprime times the percentage configured for the issuing bank, then
	 * rejects the header if allocations already exist.
	 */
	public String arValidateBeforeHead(String param){
		String s = "";
		String comm = "0";
		double amt = zabTools.getDouble(zabDisplay.getField("xprime",form.objects).value);
		String issuebank = zabDisplay.getField("xissuebank",form.objects).value;
		// The bank's xprops text is split on ';', an Argument with '=' is built from the first
		// piece, and its arg is used as the percentage; with no properties the rate stays "0" and
		// xcomm becomes 0.
		String myprop = ""+zabinfo.getLookupValue("xcodes.xprops(xtype = 'Bank' and xcode = '"+issuebank+"')");
		String[] mysa = null;
		if(!myprop.equals("")){
			mysa = zabTools.parse(myprop,";");
			Argument prop = new Argument(mysa[0],'=');
			comm = prop.arg;
		        }
		// For xprime 1000 and a rate of 2, xcomm is 1000*2/100 = 20.0.
		amt = amt * zabTools.getDouble(comm)/100;
                // The commission is written to the form before errorDetExistar runs, so it is set
                // even when the header is then refused.
                zabinfo.setFieldValue("xcomm",""+amt,form.objects);
		return errorDetExistar(param);
		}

	/**
	 * Recomputes the header's base amount, sign and open balances through arBaseHead, and always
	 * returns "".
	 */
	public String arValidateAfterHead(String param){
		String s = "";
		String sql  = "";
		String voucher = "";
		String[] result = null;
		voucher =zabDisplay.getField("xvoucher",form.objects).value;
		arBaseHead(param);
		return s;
		}

	/**
	 * A detail row is accepted only if its account code exists in acmst.
	 */
	public String arValidateBeforeDetail(String param){
		return errorDetailAccar();
		}

	/**
	 * arBaseDetail must run first, because arCheckBal reads the xsign it writes to the detail row.
	 */
	public String arValidateAfterDetail(String param){
		arBaseDetail(param);
		arCheckBal(param);
		return "";
		}

	/**
	 * The allocation amount is checked against the form's balance before saving.
	 */
	public String arValidateBeforeAllocate(String param){
		return errorAlcAmtCheckar();
		}
	
	/**
	 * Limits the saved allocation for invoice xinvnum on voucher param to the smaller of the
	 * form's xbalance and what remains of the voucher's xprime, writes it back to aralc and
	 * redraws the form.
	 */
	public String arValidateAfterAllocate(String param){
		String sql = "";
		String voucher = "";
		String[] result = null;
		String invoice = "";
		double totamt = 0.0;
		double invamt = 0.0;
		double balance = 0.0;
		double sbalance = 0.0;
		double amount = 0.0;
		double samount = 0.0;
                double exchinv = 0.0;
                double exch = 0.0;
                double balbase = 0.0;
                double balprime = 0.0;
		voucher = zabinfo.get(param);
		invoice = zabDisplay.getField("xinvnum",form.objects).value;
		samount = zabTools.getDouble(zabDisplay.getField("xamount",form.objects).value);
		sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",form.objects).value);
		exch = zabTools.getDouble(zabinfo.getLookupValue("arhed.xexch(xvoucher = '"+voucher+"')").toString());
		sql = "select xprime from arhed where xvoucher = '"+voucher+"'";
		result = zabinfo.getSqlValues(sql);	
		if(result != null)
			totamt = zabTools.getDouble(result[0]);
		sql = "select xprime from arallocation where xvoucher = '"+invoice+"'";
		result = zabinfo.getSqlValues(sql);
		if(result != null)
			invamt = zabTools.getDouble(result[0]);
                if(result == null)
			invamt = 0;
		// The sum covers all allocations of the voucher, and samount is added back so that this
		// row's own amount counts as still available.
		sql = "select sum(xamount) from aralc where xvoucher = '"+voucher+"'";
		result = zabinfo.getSqlValues(sql);
		if(result != null){
			// For xprime 500, allocations summing to 300 and samount 100, balance is 300. When the
			// sum query returns null, balance stays 0 and any non-negative amount becomes 0.
			balance = totamt - zabTools.getDouble(result[0]) + samount;
                        balprime = balance;
                        }

		// An amount of 0 means the whole invoice balance; after that, anything above the invoice
		// balance is cut down to it.
		if(samount == 0.0)
			samount = sbalance;
		if(samount > sbalance)
			samount = sbalance;
		// amount ends as the smaller of samount and balance: samount 400 with balance 300 gives
		// 300, and samount 100 gives 100.
		if(samount <=balance)
			amount = samount;
		if(samount >=balance)
			amount = balance;
                System.err.println(amount);	
		sql = "update aralc set xamount = "+amount+" where xvoucher = '"+voucher+"' and xinvnum = '"+invoice+"'";
                zabinfo.executeSql(sql);
                zabDisplay.takeAction(zabinfo,form,"Show");
		return "";
		}

	/**
	 * Returns "**error=Wrong Customer" when the form's xcus is not a cacus code.
	 */
	public String errorHeadCus(){
		String customer = "";
		String sql = "";
		String[] result = null;
		customer = zabDisplay.getField("xcus",form.objects).value;
		sql = "select xcus from cacus where xcus = '"+customer+"'";
                sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result == null){
			return "**error=Wrong Customer";       
			}
		return "";
		}

	/**
	 * Same acmst account check as errorDetailAccac, used for AR detail rows.
	 */
	public String errorDetailAccar(){
		String acc = "";
		String sql = "";
		acc = zabDisplay.getField("xacc",form.objects).value;
		sql = "select xacc from acmst where xacc = ?";
                sql = zabinfo.fillZid(sql);
		String[][] rows = getRows(sql, acc);
		if (rows == null){
			return "**error=Wrong Account Code";       
			}
		return "";
		}

	/**
	 * Rejects negative amounts and amounts above the form's xbalance; zero passes and is later
	 * widened to the whole balance by the after-hook.
	 */
	public String errorAlcAmtCheckar(){
		double sbalance = 0.0;
		double samount = 0.0;
		samount = zabTools.getDouble(zabDisplay.getField("xamount",form.objects).value);
		sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",form.objects).value);
		if(samount < 0)
				return "**error=Cannot Allow Negative Amount";
		if(samount > sbalance)
				return "**error=Greater Then Invoice Amount";   
		return "";
		}			 
		
	/**
	 * Refuses header changes once any aralc allocation references the voucher; quotes in the
	 * voucher are doubled before it is placed in the SQL text.
	 */
	public String errorDetExistar(String param){
		String sql = "";
		String voucher = "";
		String[] result = null;
		voucher = zabinfo.get(param).replace("'", "''");
		sql = "select xinvnum from aralc where xvoucher = '"+voucher+"'";
		result = zabinfo.getSqlValues(sql);
		if(result !=  null){
		        return "**error=Cannot Update Allocation Exist"; 
			}
		return "";
		}

	/**
	 * Writes the header's xbase as xprime * xexch without rounding, starts xbalprime and xbalbase
	 * at the full prime and base, and sets xsign from the voucher's transaction type.
	 */
	public String arBaseHead(String param){
		String s = "";
		String sql = "";
		double prime = 0.0;
		double discprime = 0.0;
		double chgsprime = 0.0;
		double discbase = 0.0;
		double chgsbase = 0.0;
		double exch = 0.0;
                int scale = 0;
                int sign = 0;
		int year = 0;
		int per = 0;
		int yearper = 0;
		double base = 0.0;
 		String[] result = null;
                String action = "";
		String voucher  = "";
		voucher = zabDisplay.getField("xvoucher",form.objects).value;
		// The first four characters of the voucher select its type in xtrn; a voucher shorter than
		// four characters throws StringIndexOutOfBoundsException.
		String voucherPrefix = voucher.substring(0,4).replace("'", "''");
		prime = zabTools.getDouble(zabDisplay.getField("xprime",form.objects).value);
		exch = zabTools.getDouble(zabDisplay.getField("xexch",form.objects).value);
		year = 100 * zabTools.getInt(zabDisplay.getField("xyear",form.objects).value);
		per = zabTools.getInt(zabDisplay.getField("xper",form.objects).value);
                yearper = year + per;
	        action = zabinfo.getLookupValue("xtrn.xaction(xtypetrn = 'AR Transactions' and xtrn = '"+voucherPrefix+"')").toString();
                // "Debit Customer" gives sign 1, and every other action value gives -1.
                if (action.equals("Debit Customer"))
			sign = 1;
		else
			sign = -1;
		// For prime 250 and rate 1.2 the header gets xbase, and also xbalbase, of 300.0.
		base = prime*exch;
		sql = "update arhed set xbase = "+base+", xsign = "+sign+",xbalprime = "+prime+",xbalbase = "+base+" where xvoucher = '"+voucher.replace("'", "''")+"'";
                zabinfo.executeSql(sql);
                zabDisplay.takeAction(zabinfo,form,"Show");
		return s;
		}	

	/**
	 * Sets xbase and xsign on one artrn row; the base is xprime times the header rate, rounded by
	 * zabTools.round to ardef.xscale decimals.
	 */
	public String arBaseDetail(String param){
		String s = "";
		String sql = "";
		String action = "";
		double prime = 0.0;
		double exch = 0.0;
                int scale = 0;
                int sign = 0;
		double base = 0.0;
		String[] result = null;
 		String voucher = "";
		String voucherPrefix = "";
		voucher = zabinfo.get(param);
		voucherPrefix = voucher.substring(0,4);
		int row = 0;
		row = zabTools.getInt(zabDisplay.getField("xrow",form.objects).value);
	        action = zabinfo.getLookupValue("xtrn.xaction(xtypetrn = 'AR Transactions' and xtrn = '"+voucherPrefix+"')").toString();
                // The detail sign is 1 for "Credit Customer". So a "Debit Customer" voucher has
                // header sign 1 and detail sign -1, which lets arCheckBal net equal header and
                // detail totals to zero.
                if (action.equals("Credit Customer"))
			sign = 1;
		else
			sign = -1;
		// Without an ardef row, scale stays 0.
		sql = "select xscale from ardef";
		sql  =zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
                if(result != null)
                   scale = zabTools.getInt(result[0]);
                sql = "select xprime from artrn where xvoucher = '"+voucher+"' and xrow = "+row;
		sql  =zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if(result != null)
			prime = zabTools.getDouble(result[0]);
	        sql = "select xexch from arhed where xvoucher = '"+voucher+"'";	
		sql  =zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if(result != null)
			exch = zabTools.getDouble(result[0]);
		base = zabTools.getDouble(zabTools.round(""+prime*exch,scale));
		sql = "update artrn set xbase = "+base+",xsign = "+sign+" where xvoucher = '"+voucher+"' and xrow = "+row;
                zabinfo.executeSql(sql);
                zabDisplay.takeAction(zabinfo,form,"Show");
		return s;
		}						
		
	/**
	 * Marks the AR voucher Balanced when the header total times the header sign plus the detail
	 * total times the detail sign is exactly zero, and Out of Balance otherwise.
	 */
	public String arCheckBal(String param){
		String s = "";
		String sql = "";
		String status = "";
		String voucher = "";
		double hvalue = 0.0;
		double dvalue = 0.0;
		int hsign = 0;
		int dsign = 0;	
		String[] result = null;
		voucher = zabinfo.get(param);
		sql = "select xsign from arhed where xvoucher = '"+voucher+"'";
		result = zabinfo.getSqlValues(sql);
                if(result != null)
		        hsign = zabTools.getInt(result[0]);
		// Only the first detail row's sign is read; rows written by arBaseDetail share one sign,
		// because it depends only on the voucher prefix.
		sql = "select xsign from artrn where xvoucher = '"+voucher+"'";
		result = zabinfo.getSqlValues(sql);
                if(result != null)
		        dsign = zabTools.getInt(result[0]);
	        sql = "select sum(xprime) from arhed where xvoucher = '"+voucher+"'";
		result = zabinfo.getSqlValues(sql);
                if(result == null)
                        hvalue =0.0;
                else
		        hvalue = zabTools.getDouble(result[0]) * hsign;
		sql = "select sum(xprime) from artrn where xvoucher = '"+voucher+"'";
		result = zabinfo.getSqlValues(sql);
                if(result == null)
                        dvalue =0.0;
                else
		        dvalue = zabTools.getDouble(result[0]) * dsign;
                // A header of 300 with sign 1 and details of 200 and 100 with sign -1 give 300 -
                // 300 = 0, so the voucher is Balanced. A missing sign row leaves that sign 0 and
                // zeroes that side.
                hvalue = hvalue + dvalue;
                if (hvalue == 0.0)
                        status = "Balanced";
		else
                        status = "Out of Balance";
                sql ="update arhed set xstatusjv = '"+status+"' where xvoucher = '"+voucher+"'";
		zabinfo.executeSql(sql);
                zabDisplay.takeAction(zabinfo,form,"Show");
		return s;
	        }

	/**
	 * Rewrites xbase of every artrn row of the voucher as xprime times the rate on the form,
	 * rounded to ardef.xscale; the stored header rate is not consulted.
	 */
	public String DetailUpdate(String voucher){
		String s = "";
		String sql = "";
		double exch = 0.0;
		double prime = 0.0;
		double base = 0.0;
                int scale = 0;
		String[] result = null;
                sql = "select xscale from ardef";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		scale = zabTools.getInt(result[0]);
		exch = zabTools.getDouble(zabDisplay.getField("xexch",form.objects).value);
		sql = "select xrow from artrn where xvoucher = '"+voucher+"'";
		sql = zabinfo.fillZid(sql);
		result  = zabinfo.getSqlValues(sql);
		if(result != null){
			for (int i = 0;i<result.length;i++){
				sql = "select xprime from artrn where xvoucher = '"+voucher+"' and xrow = "+result[i];
				sql = zabinfo.fillZid(sql);
				String[] datarow = null;
				datarow = zabinfo.getSqlValues(sql);
				prime = zabTools.getDouble(datarow[0]);
				base = zabTools.getDouble(zabTools.round(""+prime*exch,scale));
				sql = "update artrn set xbase = "+base+" where xvoucher = '"+voucher+"' and xrow = "+result[i];
				zabinfo.executeSql(sql);
				}
	        	return s;
			}
		return s;
		}
	
	/**
	 * Same index-10 split as acValidate, routing to the AP hooks.
	 */
	public String apValidate(String param,String command){
		switch(command.charAt(10)){
		case 'a':
			return apValidateAfter(param,command);
		case 'b':
		return apValidateBefore(param,command);
		}
		return "";
		}

	/**
	 * Index 16 chooses the allocation, detail or header check for AP vouchers.
	 */
	public String apValidateBefore(String param,String command){
		switch(command.charAt(16)){
		case 'a':
		        return apValidateBeforeAllocate(param);
		case 'd':
		        return apValidateBeforeDetail(param);
		case 'h':
		        return apValidateBeforeHead(param);
		}
		return "";
		}

	/**
	 * Index 15 chooses the AP after-hook.
	 */
	public String apValidateAfter(String param,String command){
		switch(command.charAt(15)){
		case 'a':
		        return apValidateAfterAllocate(param);
		case 'd':
		        return apValidateAfterDetail(param);
		case 'h':
		        return apValidateAfterHead(param);
		}
		return "";
		}

	/**
	 * Header changes are refused once detail or allocation rows exist; the result is
	 * errorDetExistap's.
	 */
	public String apValidateBeforeHead(String param){
		String s = "";
		if(s.startsWith("*error="))
			return s;	
		return 	errorDetExistap(param);
		}
	/**
	 * Recomputes base, sign and balances through apBaseHead, and always returns "".
	 */
	public String apValidateAfterHead(String param){
		String s = "";
		String sql = "";
		String voucher  = "";
		String[] result  = null;
		apBaseHead(param);
		return s;
		}

	/**
	 * A detail row is accepted only if its account code exists in acmst.
	 */
	public String apValidateBeforeDetail(String param){
		return errorDetailAccap();
		}

	/**
	 * apBaseDetail runs first so that apCheckBal sees the detail xsign it writes.
	 */
	public String apValidateAfterDetail(String param){
		apBaseDetail(param);
		apCheckBal(param);
		return "";
		}

	public String apValidateBeforeAllocate(String param){
		return errorAlcAmtCheckap();
		}
	
	/**
	 * Same limiting as arValidateAfterAllocate, using aphed and apalc: samount 0 means the full
	 * xbalance, more than xbalance is cut to it, and the result is the smaller of that and the
	 * voucher's xprime minus the other allocations.
	 */
	public String apValidateAfterAllocate(String param){
		String sql = "";
		String voucher = "";
		String[] result = null;
		String invoice = "";
		double totamt = 0.0;
		double invamt = 0.0;
		double balance = 0.0;
		double sbalance = 0.0;
		double amount = 0.0;
		double samount = 0.0;
		voucher = zabinfo.get(param);
		invoice = zabDisplay.getField("xinvnum",form.objects).value;
		samount = zabTools.getDouble(zabDisplay.getField("xamount",form.objects).value);
		sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",form.objects).value);
		sql = "select xprime from aphed where xvoucher = '"+voucher+"'";
		result = zabinfo.getSqlValues(sql);	
		if(result != null)
			totamt = zabTools.getDouble(result[0]);
		sql = "select xprime from apallocation where xvoucher = '"+invoice+"'";
		result = zabinfo.getSqlValues(sql);
		if(result != null)
			invamt = zabTools.getDouble(result[0]);
		sql = "select sum(xamount) from apalc where xvoucher = '"+voucher+"'";
		result = zabinfo.getSqlValues(sql);
		// balance stays 0 when the sum returns null, which sets the allocation to 0.
		if(result != null)
			balance = totamt - zabTools.getDouble(result[0]) + samount;
		if(samount == 0.0)
			samount = sbalance;
		if(samount > sbalance)
			samount = sbalance;
		if(samount <=balance)
			amount = samount;
		if(samount >=balance)
			amount = balance;
		sql = "update apalc set xamount = "+amount+" where xvoucher = '"+voucher+"' and xinvnum = '"+invoice+"'";
                zabinfo.executeSql(sql);
                zabDisplay.takeAction(zabinfo,form,"Show");
		return "";
		}

	/**
	 * Returns "**error=Wrong Supplier" when the form's xsup is not a casup code.
	 */
	public String errorHeadSup(){
		String supplier = "";
		String sql = "";
		String[] result = null;
		supplier = zabDisplay.getField("xsup",form.objects).value;
		sql = "select xsup from casup where xsup = '"+supplier+"'";
		sql = zabinfo.fillZid(sql);
		result  = zabinfo.getSqlValues(sql);
		if(result == null){
			return "**error=Wrong Supplier";
			}
		return "";
		}

	/**
	 * Same acmst account check as errorDetailAccar, used for AP detail rows.
	 */
	public String errorDetailAccap(){
		String acc = "";
		String sql = "";
		acc = zabDisplay.getField("xacc",form.objects).value;
		sql = "select xacc from acmst where xacc = ?";
                sql = zabinfo.fillZid(sql);
		String[][] rows = getRows(sql, acc);
		if (rows == null){
			return "**error=Wrong Account Code";       
			}
		return "";
		}

	/**
	 * Same rules as errorAlcAmtCheckar, applied to AP allocations.
	 */
	public String errorAlcAmtCheckap(){
		double sbalance = 0.0;
		double samount = 0.0;
		samount = zabTools.getDouble(zabDisplay.getField("xamount",form.objects).value);
		sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",form.objects).value);
		if(samount < 0)
				return "**error=Cannot Allow Negative Amount";
		if(samount > sbalance)
				return "**error=Greater Then Invoice Amount";   
		return "";
		}			 
		
	/**
	 * Checks details before allocations, so a voucher with both reports the detail error.
	 */
	public String errorDetExistap(String param){
		String sql = "";
		String voucher = "";
		String[] result = null;
		voucher = zabinfo.get(param);
		sql = "select xrow from aptrn where xvoucher = '"+voucher+"'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if(result !=  null){
		        return "**error=Cannot Update Detail Exist"; 
			}
		sql = "select xinvnum from apalc where xvoucher = '"+voucher+"'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if(result !=  null){
		        return "**error=Cannot Update Allocation Exist"; 
			}
		return "";
		}

	/**
	 * Works like arBaseHead on aphed, but the sign is 1 for "Debit Supplier" and the base is
	 * rounded before it is stored.
	 */
	public String apBaseHead(String param){
		String s = "";
		String sql = "";
		double prime = 0.0;
		double discprime = 0.0;
		double chgsprime = 0.0;
		double discbase = 0.0;
		double chgsbase = 0.0;
		double exch = 0.0;
                int scale = 0;
                int sign = 0;
		int year = 0;
		int per = 0;
		int yearper = 0;
		double base = 0.0;
 		String[] result = null;
	        String action = "";
		String voucher  = "";
		voucher = zabDisplay.getField("xvoucher",form.objects).value;
		String voucherPrefix = voucher.substring(0,4);
		prime = zabTools.getDouble(zabDisplay.getField("xprime",form.objects).value);
		exch = zabTools.getDouble(zabDisplay.getField("xexch",form.objects).value);
		year = 100 * zabTools.getInt(zabDisplay.getField("xyear",form.objects).value);
		per = zabTools.getInt(zabDisplay.getField("xper",form.objects).value);
                yearper = year + per;
		action = zabinfo.getLookupValue("xtrn.xaction(xtypetrn = 'AP Transactions' and xtrn = '"+voucherPrefix+"')").toString();
                if (action.equals("Debit Supplier")) 
			sign = 1;
		else
			sign = -1;
		base = prime*exch;
		// For prime 100 and rate 1.23456, the product 123.456 is rounded by zabTools.round to two
		// decimals and stored in both xbase and xbalbase.
		base = zabTools.getDouble(zabTools.round(""+base,2));
		sql = "update aphed set xbase = "+base+", xsign = "+sign+",xbalprime = "+prime+",xbalbase="+base+" where xvoucher = '"+voucher+"'";
                zabinfo.executeSql(sql);
                zabDisplay.takeAction(zabinfo,form,"Show");
		return s;
		}	

	/**
	 * Works like arBaseDetail on aptrn: sign 1 for "Credit Supplier" and -1 otherwise, with the
	 * base rounded to apdef.xscale decimals.
	 */
	public String apBaseDetail(String param){
		String s = "";
		String sql = "";
		String action = "";
		double prime = 0.0;
		double exch = 0.0;
                int scale = 0;
                int sign = 0;
		double base = 0.0;
		String[] result = null;
                String voucher = "";
		String voucherPrefix = "";
		voucher = zabinfo.get(param);
		voucherPrefix = voucher.substring(0,4);
		int row = 0;
		row = zabTools.getInt(zabDisplay.getField("xrow",form.objects).value);
	        action = zabinfo.getLookupValue("xtrn.xaction(xtypetrn = 'AP Transactions' and xtrn = '"+voucherPrefix+"')").toString();
                if (action.equals("Credit Supplier"))
			sign = 1;
		else
			sign = -1;
		sql = "select xscale from apdef";
                sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
                if(result != null)
		scale = zabTools.getInt(result[0]);
		sql = "select xprime from aptrn where xvoucher = '"+voucher+"' and xrow = "+row;
		sql  =zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if(result != null)
			prime = zabTools.getDouble(result[0]);
		sql = "select xexch from aphed where xvoucher = '"+voucher+"'";
		sql  =zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if(result != null)
			exch = zabTools.getDouble(result[0]);
 		base = zabTools.getDouble(zabTools.round(""+prime*exch,scale));   
		sql = "update aptrn set xbase = "+base+",xsign = "+sign+" where xvoucher = '"+voucher+"' and xrow = "+row;
                zabinfo.executeSql(sql);
                zabDisplay.takeAction(zabinfo,form,"Show");
		return s;
		}						
		
	/**
	 * Same netting as arCheckBal on aphed and aptrn; a sign left at 0 by a missing row zeroes that
	 * side.
	 */
	public String apCheckBal(String param){
		String s = "";
		String sql = "";
		String status = "";
		String voucher = "";
		double hvalue = 0.0;
		double dvalue = 0.0;
		int hsign = 0;
		int dsign = 0;	
		String[] result = null;
		voucher = zabinfo.get(param);
		sql = "select xsign from aphed where xvoucher = '"+voucher+"'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
                if(result != null)
		hsign = zabTools.getInt(result[0]);
		sql = "select xsign from aptrn where xvoucher = '"+voucher+"'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
                if(result != null)
		dsign = zabTools.getInt(result[0]);
	        sql = "select sum(xprime) from aphed where xvoucher = '"+voucher+"'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
                if(result == null)
                       hvalue =0.0;
                else
		hvalue = zabTools.getDouble(result[0]) * hsign;
		sql = "select sum(xprime) from aptrn where xvoucher = '"+voucher+"'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
                if(result == null)
                        dvalue =0.0;
                else
		        dvalue = zabTools.getDouble(result[0]) * dsign;
                hvalue = hvalue + dvalue;
                if (hvalue == 0.0)
                        status = "Balanced";
                else
                        status = "Out of Balance";
                sql ="update aphed set xstatusjv = '"+status+"' where xvoucher = '"+voucher+"'";
                zabinfo.executeSql(sql);
                zabDisplay.takeAction(zabinfo,form,"Show");
		return s;
	        }

       /**
        * Recomputes mesjob.xbalance for job param: the job amount, less income tax and VAT at
        * their stored percentages, less everything already paid in mesjobpay.
        */
       public String paymentUpdate(String param) {
               String sql = "";
               String job = "";
               double amount = 0.0;
               double itax = 0.0;
               double vat = 0.0;
               double paidamt = 0.0;
               double balance = 0.0;
               String[] value = null;
               job = zabinfo.get(param);
               sql = zabinfo.fillZid("select xamount,xincometax,xvat from mesjob where xjob = ?");
               // getRows returns null when the job does not exist, so indexing the result throws
               // NullPointerException; the job row must exist.
               value = getRows(sql, job)[0];
                amount = zabTools.getDouble(value[0]);
                // Percentages are stored as whole numbers, so 5 becomes 0.05.
                itax = zabTools.getDouble(value[1])/100;
                vat = zabTools.getDouble(value[2])/100;
               sql = zabinfo.fillZid("select xrow from mesjobpay where xjob = ?");
               // Payments are summed only when at least one payment row exists; otherwise paidamt
               // stays 0 instead of reading the NULL that SUM gives over no rows.
               if(getRows(sql, job) != null){
               		sql = zabinfo.fillZid("select sum(xamount) from mesjobpay where xjob = ?");
                	value = getRows(sql, job)[0];
                    	paidamt = zabTools.getDouble(value[0]);
              } 
              // Amount 1000, tax 5, VAT 15 and payments of 300 give 1000 - 50 - 150 - 300 = 500.
              balance = amount - amount * itax - amount * vat - paidamt;
              // The balance is written into the SQL text and only the job is bound; executeUpdate
              // logs a failing statement and returns normally.
              sql = zabinfo.fillZid("update mesjob set xbalance = "+balance+" where xjob = ?");
              executeUpdate(sql, job);
              zabDisplay.takeAction(zabinfo,form,"Show");
              return "";
           }

	/**
	 * Builds GL vouchers from arhed vouchers with xdate between the form's xdate and xdatedue and
	 * numbers between xfvoucher and xtvoucher, all dated on xdatecom. Positive-sign vouchers form
	 * one "AR--" voucher. Negative-sign vouchers with xstatusord Open form an "MR--" voucher and
	 * are marked as held by payment type. Held ones naming a bank then form a further "MR--"
	 * deposit voucher.
	 */
	public String TransferToGLBatch(String param){
		String sql = "";
		String[][] result = null;
                String[] datarow = null;
		String[] sa = zabTools.parse(param,",");
		String filename = sa[0];
		String trn = "";
		String trnnum = "";
		int sign = 0;
		String stype = "";
		String status = "";
		String group = "";
		String bank = "";
		String statustype = "";
		String accdr = "";
		String acccr = "";
		String bankacc = "";
		String commacc = "";
		String voucher = "";
                String voucher_ONE = "";
  		String postdate = zabDisplay.getField("xdatecom",form.objects).value;
		postdate = postdate.substring(0,10);
         	// Quotes in the voucher bounds are doubled because they are placed into SQL text.
         	String fvoucher = zabDisplay.getField("xfvoucher",form.objects).value.replace("'", "''");
         	String tvoucher = zabDisplay.getField("xtvoucher",form.objects).value.replace("'", "''");
                // Dates keep their first ten characters; shorter values throw.
                Date fdate = zabTools.getDate(zabDisplay.getField("xdate",form.objects).value.substring(0,10));
      		Date tdate = zabTools.getDate(zabDisplay.getField("xdatedue",form.objects).value.substring(0,10));
                String myprop = "";
                String[] mysa = null;
                String controlacc = "";
                int row = 0;
		// Only filename "arhed" does anything. The first stage totals positive-sign, unconfirmed
		// vouchers per customer group of the mmpatient row joined on zid and xpatient.
		if(filename.equals("arhed")){
                  	//credit operation
                  	sql = "select b.xgcus,sum(a.xprime) from arhed a join mmpatient b on a.zid=b.zid and a.xpatient=b.xpatient";
                  	sql =  sql + " where a.zid=? and a.xdate between '"+fdate+"'"+" and '"+tdate+"'";
                  	sql = sql + " and a.xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
               		sql = sql + " and a.xstatusjv <>'Confirmed' and a.xsign>0 group by b.xgcus";
              	        // The session id is the only bound parameter; the dates and voucher bounds
              	        // are already in the text.
              	        result = getRows(sql, id);
                  	// The "AR--" voucher is opened only when at least one group total exists.
                  	if(result != null){
                      		//header insertion
                      		trnnum = zabinfo.getTrn(id,"GL Voucher","AR--",12);
                      		InsertGLHeader(filename,trnnum,postdate);
                      		//detail Debior Control Account insertion
                      		System.err.print(result.length);
                      		for(int i=0;i<result.length;i++){
                          		group = result[i][0];
                          		System.err.print("group "+group);
                          		// A group's control account is xcodes.xacc for that Customer
                          		// Group; groups without one are skipped and use no row number.
                          		controlacc = ""+zabinfo.getLookupValue("xcodes.xacc(xtype = 'Customer Group' and xcode = '"+group+"')");
                          		System.err.print("control "+controlacc);
                          		if(!controlacc.equals("")){
                              			row++;
                              			InsertGLDetail(filename,trnnum,controlacc,zabTools.getBigDecimal(result[i][1]),row);
                          		        }     
                      		        }
                  	      }
                      	//detail Credit Account insertion  
                      	sql = "select xgcus,xacc,sum(xprime) from artoglview where xdate between '"+fdate+"'"+" and '"+tdate+"'";
                      	sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                      	sql = sql + " and xstatusjv <>'Confirmed' and xsign>0 group by xgcus,xacc";
                      	// Each account total from artoglview becomes a further row of the same
                      	// voucher, continuing the row counter after the control rows.
                      	result = zabinfo.getSqlRows(sql);
                      	if(result != null){
                          	for(int i=0;i<result.length;i++){
                              		row++;
                              		InsertGLDetail(filename,trnnum,result[i][1],zabTools.getBigDecimal(result[i][2]),row);
                          	      }
                          	}
                      	//update header
                      	sql = "update arhed set xstatusjv='Confirmed',xstatusord='Confirmed',xdocnum='"+trnnum+"' where xdate between '"+fdate+"'"+" and '"+tdate+"'";
                      	sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                      	sql = sql + " and xstatusjv <>'Confirmed' and xsign>0";
                      	// Marks the transferred vouchers Confirmed and stores the GL voucher
                      	// number in xdocnum; the filter repeats the first stage's date, voucher,
                      	// status and sign conditions.
                      	zabinfo.executeSql(sql);
               		// return operation
        		row = 0;
              		// Return stage: row numbers restart at 0 for a new "MR--" voucher built from
              		// negative-sign vouchers whose xstatusord is Open.
              		sql = "select xgcus,sum(xprime) from arhed where xdate between '"+fdate+"'"+" and '"+tdate+"'";
              		sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
              		sql = sql + " and xstatusjv <>'Confirmed' and xstatusord='Open' and xsign<0 group by xgcus";
              		result = zabinfo.getSqlRows(sql);
              		if (result != null){
                          	//header insertion
                          	trnnum = zabinfo.getTrn(id,"GL Voucher","MR--",12);
                          	InsertGLHeader(filename,trnnum,postdate);
                          	//detail debit control account in the name of returning customer
                          	for(int i=0;i<result.length;i++){
                              		row++;
                              		group = result[i][0];
                              		controlacc = ""+zabinfo.getLookupValue("xcodes.xacc(xtype = 'Customer Group' and xcode = '"+group+"')");                  
                              		// The group total is negated by prefixing "-" to its text, so
                              		// a total of 250 is written as -250 on the control account.
                              		if(!controlacc.equals(""))
                              			InsertGLDetail(filename,trnnum,controlacc,zabTools.getBigDecimal("-"+result[i][1]),row);
                              		}    
                          	}
                        //detail credit operation control account
               		sql = "select xgcus,xaction,xpaytype,sum(xprime),sum(xcomm) from arhed where xdate between '"+fdate+"'"+" and '"+tdate+"'";;
              		sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
              		sql = sql + " and xstatusjv <>'Confirmed' and xstatusord='Open' and xsign<0 group by xgcus,xaction,xpaytype";
              		// Totals here are per group, action and payment type, and each row's account
              		// comes from artogli for that action, group and payment type.
              		result = zabinfo.getSqlRows(sql);
              		if (result != null){
                          	for(int i=0;i<result.length;i++){
                              		row++;
                              		sql = "select xacc from artogli where xvoucher = '"+result[i][1]+"' and xgcus = '"+result[i][0]+"' and xpaytype='"+result[i][2]+"' and xstatusjv='Open'";
                              		datarow = zabinfo.getSqlRow(sql);
                              		if(datarow !=  null){
                      				controlacc = datarow[0];
                                      		// Card payments split the total. The xcomm sum goes to
                                      		// the account from the "Mode Of Payment" properties
                                      		// and the rest to the control account, so 1000 with 20
                                      		// commission gives lines of 20 and 980 on consecutive
                                      		// rows.
                                      		if(result[i][2].indexOf("Credit Card")>=0){
                                      			myprop = ""+zabinfo.getLookupValue("xcodes.xprops(xtype = 'Mode Of Payment' and xcode = '"+result[i][2]+"')");
                                      			if(!myprop.equals("")){
                                                                mysa = zabTools.parse(myprop,";");
                                                                Argument prop = new Argument(mysa[0],'=');
                                                                commacc = prop.arg;	
                                      				}
                                      			InsertGLDetail(filename,trnnum,commacc,zabTools.getBigDecimal(result[i][4]),row);
                                               		row++;
                                      			InsertGLDetail(filename,trnnum,controlacc,zabTools.getBigDecimal(result[i][3]).subtract(zabTools.getBigDecimal(result[i][4])),row);
                                               	} else {
                                               		InsertGLDetail(filename,trnnum,controlacc,zabTools.getBigDecimal(result[i][3]),row);
                                               		}
                      				}
                                      	}
                                //update header operation control account
                                for(int i=0;i<result.length;i++){
                                   	// Vouchers of each payment type move from Open to "Cash In
                                   	// Hand", "Cheque In Hand" or "Card In Hand"; other payment
                                   	// types stay Open. A second group row with the same type
                                   	// matches nothing more, because those vouchers are no longer
                                   	// Open.
                                   	if(result[i][2].equals("Cash")){
                                        	sql = "update arhed set xstatusord='Cash In Hand',xdocnum='"+trnnum+"' where xdate between '"+fdate+"'"+" and '"+tdate+"'";
                                        	sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                                        	sql = sql + " and xstatusjv ='Open' and xstatusord='Open' and xsign<0 and xpaytype='Cash'";
                                        	zabinfo.executeSql(sql);
                                        } else if (result[i][2].equals("Cheque")){
                                        	sql = "update arhed set xstatusord='Cheque In Hand',xdocnum='"+trnnum+"' where xdate between '"+fdate+"'"+" and '"+tdate+"'";
                                        	sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                                        	sql = sql + "  and xstatusjv ='Open' and xstatusord='Open' and xsign<0 and xpaytype='Cheque'";
                                        	zabinfo.executeSql(sql);
                                        } else if (result[i][2].equals("Credit Card")){
                                        	sql = "update arhed set xstatusord='Card In Hand',xdocnum='"+trnnum+"' where xdate between '"+fdate+"'"+" and '"+tdate+"'";
                                        	sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                                        	sql = sql + "  and xstatusjv ='Open' and xstatusord='Open' and xsign<0 and xpaytype='Credit Card'";
                                        	zabinfo.executeSql(sql);
                                            	}
                              		}                        	      
                          	}
			//deposite operation
                	BigDecimal amount = new BigDecimal(0.0);
               		// Deposit stage: vouchers whose xstatusord contains "Hand" and that name a
               		// bank go into another "MR--" voucher, including those just moved in the
               		// return stage. Row numbering continues from the return stage.
               		sql = "select xgcus,xaction,xpaytype,xbank,sum(xprime),sum(xcomm) from arhed where xdate between '"+fdate+"'"+" and '"+tdate+"'";
               		sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
               		sql = sql + " and xstatusjv <>'Confirmed' and xstatusord like '%Hand%' and xbank<>'' and xsign<0";
               		sql = sql + " group by xgcus,xaction,xpaytype,xbank";
               		result = zabinfo.getSqlRows(sql);
               		if (result != null){
                       		//header insertion
                       		trnnum = zabinfo.getTrn(id,"GL Voucher","MR--",12);
                       		InsertGLHeader(filename,trnnum,postdate);
                       		for(int i=0;i<result.length;i++){
                           			row++;
                           			sql = "select xacc from artogli";
                           			sql = sql + " where xvoucher = '"+result[i][1]+"' and xgcus = '"+result[i][0]+"' and xpaytype='"+result[i][2]+"' and xstatusjv='Open'";
                           			datarow = zabinfo.getSqlRow(sql);
                           			if(datarow !=  null){
  	                         			controlacc = datarow[0];
                      				// For a card total of 1000 with 20 commission, the control
                      				// account gets -980 and the bank account in xbank gets 980;
                      				// other payment types move the full total.
                      				if(result[i][2].indexOf("Credit Card")>=0){ 
					        	amount = zabTools.getBigDecimal(result[i][4]);
					        	amount = amount.subtract(zabTools.getBigDecimal(result[i][5]));
					        	InsertGLDetail(filename,trnnum,controlacc,zabTools.getBigDecimal("-"+amount),row);
                                       		  	row++;
                                      			InsertGLDetail(filename,trnnum,result[i][3],amount,row);
                                       		} else {	
                                       			InsertGLDetail(filename,trnnum,controlacc,zabTools.getBigDecimal("-"+result[i][4]),row);
                                       			row++;
                                       			InsertGLDetail(filename,trnnum,result[i][3],zabTools.getBigDecimal(result[i][4]),row);
                                       		}
                           		  }
                       		}
                       		// Confirms the deposited vouchers and stores the voucher number in
                       		// xbankindocnum.
                       		sql = "update arhed set xstatusjv='Confirmed',xstatusord='Confirmed',xbankindocnum='"+trnnum+"'";
                       		sql = sql + "where xdate between '"+fdate+"'"+" and '"+tdate+"'";
                       		sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                       		sql = sql + " and xstatusjv <>'Confirmed' and xstatusord like '%Hand%' and xbank<>'' and xsign<0";
                   	}
                 	zabinfo.executeSql(sql);
        	}
	return "";
}

	/**
	 * Runs the same three stages as TransferToGLBatch, with three differences. Positive-sign
	 * totals come from arhed's own xgcus, without the mmpatient join or the zid parameter. A
	 * customer group's control account is the Argument arg of the first ';'-separated entry of its
	 * xcodes xprops. Return totals are also grouped by xctype.
	 */
	public String TransferToGLBill(String param){
		String sql = "";
		String[][] result = null;
                String[] datarow = null;
		String[] sa = zabTools.parse(param,",");
		String filename = sa[0];
		String trn = "";
		String trnnum = "";
		int sign = 0;
		String stype = "";
		String status = "";
		String group = "";
		String bank = "";
		String statustype = "";
		String accdr = "";
		String acccr = "";
		String bankacc = "";
		String commacc = "";
		String voucher = "";
                String voucher_ONE = "";
  		String postdate = zabDisplay.getField("xdatecom",form.objects).value;
		postdate = postdate.substring(0,10);
         	String fvoucher = zabDisplay.getField("xfvoucher",form.objects).value.replace("'", "''");
         	String tvoucher = zabDisplay.getField("xtvoucher",form.objects).value.replace("'", "''");
                Date fdate = zabTools.getDate(zabDisplay.getField("xdate",form.objects).value.substring(0,10));
      		Date tdate = zabTools.getDate(zabDisplay.getField("xdatedue",form.objects).value.substring(0,10));
                String myprop = "";
                String[] mysa = null;
                String controlacc = "";
                int row = 0;
		if(filename.equals("arhed")){
                  	sql = "select xgcus,sum(xprime) from arhed where xdate between '"+fdate+"'"+" and '"+tdate+"'";
              		sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                      	sql = sql + " and xstatusjv <>'Confirmed' and xsign>0 group by xgcus";
                      	result = zabinfo.getSqlRows(sql);
                      	if(result != null){
                           //header insertion
                          		trnnum = zabinfo.getTrn(id,"GL Voucher","AR--",12);
                          		InsertGLHeader(filename,trnnum,postdate);
                          		//detail Debior Control Account insertion
                          		for(int i=0;i<result.length;i++){
                              			group = result[i][0];
                              			// Without properties, controlacc keeps its previous value,
                              			// which is "" for the first group, and the row is inserted
                              			// either way.
                              			myprop = ""+zabinfo.getLookupValue("xcodes.xprops(xtype = 'Customer Group' and xcode = '"+group+"')");
                              			if(!myprop.equals("")){
                                                	mysa = zabTools.parse(myprop,";");
                                                	Argument prop = new Argument(mysa[0],'=');
                                                	controlacc = prop.arg;
                              		                }     
                              			row++;
                              			InsertGLDetail(filename,trnnum,controlacc,zabTools.getBigDecimal(result[i][1]),row);
                          	              }//end i
                  	     }//end if
                        //detail Credit Account insertion  
                        sql = "select xgcus,xacc,sum(xprime) from artoglview where xdate between '"+fdate+"'"+" and '"+tdate+"'";
                        sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                        sql = sql + " and xstatusjv <>'Confirmed' and xsign>0 group by xgcus,xacc";
                        result = zabinfo.getSqlRows(sql);
                        if(result != null){
                              	for(int i=0;i<result.length;i++){
                                  	row++;
                                  	InsertGLDetail(filename,trnnum,result[i][1],zabTools.getBigDecimal(result[i][2]),row);
                              	        }//end i
                          	}//end if
                        //update header
                        sql = "update arhed set xstatusjv='Confirmed',xstatusord='Confirmed',xdocnum='"+trnnum+"' where xdate between '"+fdate+"'"+" and '"+tdate+"'";
                        sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                        sql = sql + " and xstatusjv <>'Confirmed' and xsign>0";
                        zabinfo.executeSql(sql);
            		// return operation start
              		row = 0;
               		sql = "select xgcus,sum(xprime) from arhed where xdate between '"+fdate+"'"+" and '"+tdate+"'";
              		sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
              		sql = sql + " and xstatusjv <>'Confirmed' and xstatusord='Open' and xsign<0 group by xgcus";
              		result = zabinfo.getSqlRows(sql);
              		if (result != null){
                          	//header insertion
                          	trnnum = zabinfo.getTrn(id,"GL Voucher","MR--",12);
                          	InsertGLHeader(filename,trnnum,postdate);
                          	//detail control account in the name of returning customer
                          	for(int i=0;i<result.length;i++){
                              		row++;
                              		group = result[i][0];
                              		// In the return stage a group without properties gets no
                              		// control row, but its row number is still used.
                              		myprop = ""+zabinfo.getLookupValue("xcodes.xprops(xtype = 'Customer Group' and xcode = '"+group+"')");
                                      	if(!myprop.equals("")){
                                          	mysa = zabTools.parse(myprop,";");
                                              	Argument prop = new Argument(mysa[0],'=');
                                              	controlacc = prop.arg;
                              		  	InsertGLDetail(filename,trnnum,controlacc,zabTools.getBigDecimal("-"+result[i][1]),row);
                              			} 
                                       	}//end i    
                          	}//end if
                        //detail credit operation control account
               		sql = "select xgcus,xaction,xpaytype,sum(xprime),sum(xcomm) from arhed where xdate between '"+fdate+"'"+" and '"+tdate+"'";;
              		sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
              		// Grouping also by xctype can give several rows for one group, action and
              		// payment type, and each is inserted separately.
              		sql = sql + " and xstatusjv <>'Confirmed' and xstatusord='Open' and xsign<0 group by xgcus,xaction,xctype,xpaytype";
              		result = zabinfo.getSqlRows(sql);
              		if (result != null){
                          	for(int i=0;i<result.length;i++){
                              		row++;
                              		sql = "select xacc from artogli where xvoucher = '"+result[i][1]+"' and xgcus = '"+result[i][0]+"' and xpaytype='"+result[i][2]+"' and xstatusjv='Open'";
                              		datarow = zabinfo.getSqlRow(sql);
                              		if(datarow !=  null){
                      				controlacc = datarow[0];
                                      		if(result[i][2].indexOf("Credit Card")>=0){
                                      			myprop = ""+zabinfo.getLookupValue("xcodes.xprops(xtype = 'Mode Of Payment' and xcode = '"+result[i][2]+"')");
                                                        if(!myprop.equals("")){
                                                               	mysa = zabTools.parse(myprop,";");
                                                               	Argument prop = new Argument(mysa[0],'=');
                                                               	commacc = prop.arg;	
                                              	                }
                                      			InsertGLDetail(filename,trnnum,commacc,zabTools.getBigDecimal(result[i][4]),row);
                                                        row++;
                                      			InsertGLDetail(filename,trnnum,controlacc,zabTools.getBigDecimal(result[i][3]).subtract(zabTools.getBigDecimal(result[i][4])),row);
                                               	} else {
                                               		InsertGLDetail(filename,trnnum,controlacc,zabTools.getBigDecimal(result[i][3]),row);
                                               		}
                      				}//end if
                                      	}//end i
                                //update header operation control account
                                for(int i=0;i<result.length;i++){
                                   	if(result[i][2].equals("Cash")){
                                        	sql = "update arhed set xstatusord='Cash In Hand',xdocnum='"+trnnum+"' where xdate between '"+fdate+"'"+" and '"+tdate+"'";
                                        	sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                                        	sql = sql + " and xstatusjv ='Open' and xstatusord='Open' and xsign<0 and xpaytype='Cash'";
                                        	zabinfo.executeSql(sql);
                                        } else if (result[i][2].equals("Cheque")){
                                        	sql = "update arhed set xstatusord='Cheque In Hand',xdocnum='"+trnnum+"' where xdate between '"+fdate+"'"+" and '"+tdate+"'";
                                        	sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                                        	sql = sql + "  and xstatusjv ='Open' and xstatusord='Open' and xsign<0 and xpaytype='Cheque'";
                                        	zabinfo.executeSql(sql);
                                        } else if (result[i][2].equals("Credit Card")){
                                        	sql = "update arhed set xstatusord='Card In Hand',xdocnum='"+trnnum+"' where xdate between '"+fdate+"'"+" and '"+tdate+"'";
                                        	sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                                        	sql = sql + "  and xstatusjv ='Open' and xstatusord='Open' and xsign<0 and xpaytype='Credit Card'";
                                        	zabinfo.executeSql(sql);
                                            	}  
                              		}//end i                        
                          	}//end if
        		//return operation end

			//deposite operation
                	BigDecimal amount = new BigDecimal(0.0);
               		sql = "select xgcus,xaction,xpaytype,xbank,sum(xprime),sum(xcomm) from arhed where xdate between '"+fdate+"'"+" and '"+tdate+"'";
               		sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
               		sql = sql + " and xstatusjv <>'Confirmed' and xstatusord like '%Hand%' and xbank<>'' and xsign<0";
               		sql = sql + " group by xgcus,xaction,xpaytype,xbank";
               		result = zabinfo.getSqlRows(sql);
               		if (result != null){
                       		//header insertion
                       		trnnum = zabinfo.getTrn(id,"GL Voucher","MR--",12);
                       		InsertGLHeader(filename,trnnum,postdate);
                       		for(int i=0;i<result.length;i++){
                           			row++;
                           			sql = "select xacc from artogli";
                           			sql = sql + " where xvoucher = '"+result[i][1]+"' and xgcus = '"+result[i][0]+"' and xpaytype='"+result[i][2]+"' and xstatusjv='Open'";
                           			datarow = zabinfo.getSqlRow(sql);
                           			if(datarow !=  null){
  	                         			controlacc = datarow[0];
                                     			if(result[i][2].indexOf("Credit Card")>=0){ 
							amount = zabTools.getBigDecimal(result[i][4]);
							amount = amount.subtract(zabTools.getBigDecimal(result[i][5]));
							InsertGLDetail(filename,trnnum,controlacc,zabTools.getBigDecimal("-"+amount),row);
                                                		row++;
                                                		InsertGLDetail(filename,trnnum,result[i][3],amount,row);
                                             			} else {	
                                              			InsertGLDetail(filename,trnnum,controlacc,zabTools.getBigDecimal("-"+result[i][4]),row);
                                                		row++;
                                                		InsertGLDetail(filename,trnnum,result[i][3],zabTools.getBigDecimal(result[i][4]),row);
                                                	}
                                      			}//end if
                                 }//end i
                		sql = "update arhed set xstatusjv='Confirmed',xstatusord='Confirmed',xbankindocnum='"+trnnum+"'";
                		sql = sql + "where xdate between '"+fdate+"'"+" and '"+tdate+"'";
                		sql = sql + " and xvoucher between '"+fvoucher+"'"+" and '"+tvoucher+"'";
                		sql = sql + " and xstatusjv <>'Confirmed' and xstatusord like '%Hand%' and xbank<>'' and xsign<0";
                    }//end if
        
                    	zabinfo.executeSql(sql);
                 }//end if arhed

	return "";
}
	
	/**
	 * Opens a Balanced GL header for trnnum with the fixed currency code BDT and rate 1, dated by
	 * date as yyyy-mm-dd text. For filename "arhed", year and period are shifted by acdef.xoffset;
	 * for any other filename both stay 0.
	 */
	public String InsertGLHeader(String filename,String trnnum,String date){
		String[] sa = null;
		String sql = "";
		String[] result = null;
                int per = 0;
                int year = 0;
                sql = "select xoffset from acdef";
                result = zabinfo.getSqlRow(sql);
                int offset = zabTools.getInt(result[0]);
                String ss = "";
                String modulename = "";
                String party = "";
                String partyname = "";
		if(filename.equals("arhed")){
                     modulename = "Transfer from AR";
                     per = zabTools.getInt(date.substring(5,7));
                     year =zabTools.getInt(date.substring(0,4));
                     // Periods count from the offset month. With offset 7, month 3 gives 12+3-7 =
                     // 8, period 8 of the previous year; month 7 gives period 12 of the previous
                     // year; and month 9 gives 14, which becomes period 2 of the same year.
                     per =12 + per - offset;
                     if(per <=12){
                     	 year = year-1;
                     	 }else{
                     	 per = per -12;
                     	 }
                }
		sa = new String[14];
		sa[0] = "buffer acheader";
		sa[1] = "set acheader.xvoucher="+DQUOTE+ trnnum+DQUOTE;
		sa[2] = "set acheader.xcur="+DQUOTE+ "BDT"+DQUOTE;				
		sa[3] = "set acheader.xexch="+1;
		sa[4] = "set acheader.xref="+DQUOTE+""+DQUOTE;
		sa[5] = "set acheader.xdate="+DQUOTE+zabTools.getDate(date) +DQUOTE;
		sa[6] = "set acheader.xyear="+year;
		sa[7] = "set acheader.xper="+per;
		// The header is created already Balanced, and its detail rows are added afterwards by
		// InsertGLDetail.
		sa[8] = "set acheader.xstatusjv=\"Balanced\"";
		sa[9] = "set acheader.xlong="+DQUOTE+""+modulename+DQUOTE;
		sa[10] = "set acheader.xdateref="+DQUOTE+zabTools.getDate(date) +DQUOTE;
		sa[13] = "insert acheader";
		sql = zabDisplay.process(sa,field,zabinfo,form);	
                // The process result is only written to standard error.
                System.err.println(sql);
		return "";
		}

	/**
	 * Appends row number row with account acc and amount prime to voucher trnnum. xbase equals
	 * xprime, matching the rate of 1 on the headers created here, and xlong is always empty.
	 */
	public String InsertGLDetail(String filename,String trnnum,String acc,BigDecimal prime,int row){
		String sql = "";
                String modulename = "";
		// Reuses the shared sa field, so its earlier contents are replaced on every call.
		sa = new String[12];
		sa[0] = "buffer acdetail";			
		sa[1] = "set acdetail.xvoucher="+DQUOTE+ trnnum+DQUOTE;	
		sa[2] = "set acdetail.xrow="+row;	
		sa[3] = "set acdetail.xacc="+DQUOTE+ acc+DQUOTE;	
		sa[4] = "set acdetail.xprime="+prime;	
		sa[5] = "set acdetail.xbase="+prime;	
                sa[6] = "set acdetail.xlong="+DQUOTE+ modulename+DQUOTE;
		sa[11] = "insert acdetail";
		sql = zabDisplay.process(sa,field,zabinfo,form);	
                System.err.println(sql);
		return "";
		}

	        /**
	         * Records a confirmed balance transfer. Depending on sa[5], it inserts an outgoing
	         * "TI--" voucher for the source party and an incoming voucher for the target party in
	         * arhed or aphed, each for the form's xprime and dated by its xdate. It then marks
	         * arbaltransfer voucher sa[0] Confirmed.
	         */
	        public String ConfirmBalTransfer(String param){
			String[] sa = zabTools.parse(param,",");
			String voucher = zabinfo.get(sa[0]);
			// The type is taken as the literal sixth item, not through zabinfo.get like the other
			// items; if the parsed array has fewer than six items, reading it throws.
			String type = sa[5];
			String sql = "";
			BigDecimal prime = zabTools.getBigDecimal(zabDisplay.getField("xprime",form.objects).value);			
			String date = zabDisplay.getField("xdate",form.objects).value;
			String fwh = zabinfo.get(sa[3]);
			String twh = zabinfo.get(sa[4]);

		// Customer to customer: the source arhed row gets sign 1 and status Open, the target arhed
		// row sign -1 and status OK, and both point back to the transfer through xdocnum.
		if(type.equals("custocus")){
			String fcus = zabinfo.get(sa[1]);
			String tcus = zabinfo.get(sa[2]);	
			String forg = zabDisplay.getField("xforg",form.objects).value;
			String torg = zabDisplay.getField("xtorg",form.objects).value;
			// Both numbers are drawn from the AR Transactions series, with prefixes TI-- and TR--.
			String fvoucher = zabinfo.getTrn(id,"AR Transactions","TI--",10);
			String tvoucher = zabinfo.getTrn(id,"AR Transactions","TR--",10);
			sa = new String[21];
			sa[0] = "buffer arhed";			
			sa[1] = "set arhed.xvoucher="+DQUOTE+ fvoucher+DQUOTE;	
			sa[2] = "set arhed.xcus="+DQUOTE+ fcus+DQUOTE;	
			sa[3] = "set arhed.xorg="+DQUOTE+ forg+DQUOTE;	
			sa[4] = "set arhed.xdate="+DQUOTE+ zabTools.getDate(date.substring(0,10))+DQUOTE;	
			sa[5] = "set arhed.xcur="+DQUOTE+ "BDT"+DQUOTE;		
			sa[6] = "set arhed.xexch="+1;
			// Year and period are the calendar year and month of the date text, not shifted by
			// xoffset as in InsertGLHeader.
			sa[7] = "set arhed.xyear="+zabTools.getInt(date.substring(0,4));
			sa[8] = "set arhed.xper="+zabTools.getInt(date.substring(5,7));
			sa[9] = "set arhed.xwh="+DQUOTE+ fwh+DQUOTE;
			sa[10] = "set arhed.xprime="+prime;	
			sa[11] = "set arhed.xbase="+prime;
			sa[12] = "set arhed.xbalprime="+prime;	
			sa[13] = "set arhed.xbalbase="+prime;
			sa[14] = "set arhed.xsign="+1;
			sa[15] = "set arhed.xnote="+DQUOTE+"Transfer to "+tcus+" Transfer No :"+ voucher+DQUOTE;
			sa[16] = "set arhed.xref="+DQUOTE+zabDisplay.getField("xref",form.objects).value+DQUOTE;
			sa[17] = "set arhed.xaction="+DQUOTE+"TI--"+DQUOTE;
			sa[18] = "set arhed.xdocnum="+DQUOTE+ voucher+DQUOTE;
			sa[19] = "set arhed.xstatusjv="+DQUOTE+"Open"+DQUOTE;
			sa[20] = "insert arhed";
			zabDisplay.process(sa,field,zabinfo,form);
			sa = new String[22];
			sa[0] = "buffer arhed";			
			sa[1] = "set arhed.xvoucher="+DQUOTE+ tvoucher+DQUOTE;	
			sa[2] = "set arhed.xcus="+DQUOTE+ tcus+DQUOTE;	
			sa[3] = "set arhed.xorg="+DQUOTE+ torg+DQUOTE;	
			sa[4] = "set arhed.xdate="+DQUOTE+ zabTools.getDate(date.substring(0,10))+DQUOTE;	
			sa[5] = "set arhed.xcur="+DQUOTE+ "BDT"+DQUOTE;		
			sa[6] = "set arhed.xexch="+1;
			sa[7] = "set arhed.xyear="+zabTools.getInt(date.substring(0,4));
			sa[8] = "set arhed.xper="+zabTools.getInt(date.substring(5,7));
			sa[9] = "set arhed.xwh="+DQUOTE+ twh+DQUOTE;
			sa[10] = "set arhed.xprime="+prime;	
			sa[11] = "set arhed.xbase="+prime;
			sa[12] = "set arhed.xbalprime="+prime;	
			sa[13] = "set arhed.xbalbase="+prime;
			sa[14] = "set arhed.xsign="+-1;
			sa[15] = "set arhed.xnote="+DQUOTE+"Transfer from "+fcus+" Transfer No :"+ voucher+DQUOTE;
			sa[16] = "set arhed.xref="+DQUOTE+zabDisplay.getField("xref",form.objects).value+DQUOTE;
			sa[17] = "set arhed.xaction="+DQUOTE+"TR--"+DQUOTE;
			sa[18] = "set arhed.xstatusjv="+DQUOTE+"OK"+DQUOTE;
			sa[20] = "set arhed.xdocnum="+DQUOTE+ voucher+DQUOTE;
			sa[21] = "insert arhed";
			zabDisplay.process(sa,field,zabinfo,form);
		}//custocus end
		else if (type.equals("custosup")){
			String fcus = zabinfo.get(sa[1]);
			String tsup = zabinfo.get(sa[2]);	
			String forg = zabDisplay.getField("xforg",form.objects).value;
			String torg = zabDisplay.getField("xtorg",form.objects).value;
			String fvoucher = zabinfo.getTrn(id,"AR Transactions","TI--",10);
			String tvoucher = zabinfo.getTrn(id,"AP Transactions","TR--",10);
			sa = new String[21];
			sa[0] = "buffer arhed";			
			sa[1] = "set arhed.xvoucher="+DQUOTE+ fvoucher+DQUOTE;	
			sa[2] = "set arhed.xcus="+DQUOTE+ fcus+DQUOTE;	
			sa[3] = "set arhed.xorg="+DQUOTE+ forg+DQUOTE;	
			sa[4] = "set arhed.xdate="+DQUOTE+ zabTools.getDate(date.substring(0,10))+DQUOTE;	
			sa[5] = "set arhed.xcur="+DQUOTE+ "BDT"+DQUOTE;		
			sa[6] = "set arhed.xexch="+1;
			sa[7] = "set arhed.xyear="+zabTools.getInt(date.substring(0,4));
			sa[8] = "set arhed.xper="+zabTools.getInt(date.substring(5,7));
			sa[9] = "set arhed.xwh="+DQUOTE+  fwh+DQUOTE;
			sa[10] = "set arhed.xprime="+prime;	
			sa[11] = "set arhed.xbase="+prime;
			sa[12] = "set arhed.xbalprime="+prime;	
			sa[13] = "set arhed.xbalbase="+prime;
			sa[14] = "set arhed.xsign="+ -1;
			sa[15] = "set arhed.xnote="+DQUOTE+"Transfer to Supplier "+tsup+" Transfer No :"+ voucher+DQUOTE;
			sa[16] = "set arhed.xref="+DQUOTE+zabDisplay.getField("xref",form.objects).value+DQUOTE;
			sa[17] = "set arhed.xaction="+DQUOTE+"TI--"+DQUOTE;
			sa[18] = "set arhed.xdocnum="+DQUOTE+ voucher+DQUOTE;
			sa[19] = "set arhed.xstatusjv="+DQUOTE+"Open"+DQUOTE;
			sa[20] = "insert arhed";
			zabDisplay.process(sa,field,zabinfo,form);
			sa = new String[23];
			sa[0] = "buffer aphed";			
			sa[1] = "set aphed.xvoucher="+DQUOTE+ tvoucher+DQUOTE;	
			sa[2] = "set aphed.xsup="+DQUOTE+ tsup+DQUOTE;	
			sa[3] = "set aphed.xorg="+DQUOTE+ torg+DQUOTE;	
			sa[4] = "set aphed.xdate="+DQUOTE+ zabTools.getDate(date.substring(0,10))+DQUOTE;	
			sa[5] = "set aphed.xcur="+DQUOTE+ "BDT"+DQUOTE;		
			sa[6] = "set aphed.xexch="+1;
			sa[7] = "set aphed.xyear="+zabTools.getInt(date.substring(0,4));
			sa[8] = "set aphed.xper="+zabTools.getInt(date.substring(5,7));
			sa[9] = "set aphed.xwh="+DQUOTE+"Factory"+DQUOTE;
			sa[10] = "set aphed.xprime="+prime;	
			sa[11] = "set aphed.xbase="+prime;
			sa[12] = "set aphed.xbalprime="+prime;	
			sa[13] = "set aphed.xbalbase="+prime;
			sa[14] = "set aphed.xsign="+1;
			sa[15] = "set aphed.xnote="+DQUOTE+"Transfer from Customer :"+fcus+" Transfer No :"+ voucher+DQUOTE;
			sa[16] = "set aphed.xref="+DQUOTE+zabDisplay.getField("xref",form.objects).value+DQUOTE;
			sa[17] = "set aphed.xaction="+DQUOTE+"TR--"+DQUOTE;
			sa[18] = "set aphed.xdateref="+DQUOTE+ zabTools.getDate(date.substring(0,10))+DQUOTE;
			sa[19] = "set aphed.xtype="+DQUOTE+"Cash"+DQUOTE;
			sa[20] = "set aphed.xdocnum="+DQUOTE+ voucher+DQUOTE;
			sa[21] = "set aphed.xtypeobj="+DQUOTE+ twh+DQUOTE;
			sa[22] = "insert aphed";
			sql = zabDisplay.process(sa,field,zabinfo,form);
			}//custosup end
		else if (type.equals("suptocus")){
			String fsup = zabinfo.get(sa[1]);
			String tcus = zabinfo.get(sa[2]);	
			String forg = zabDisplay.getField("xforg",form.objects).value;
			String torg = zabDisplay.getField("xtorg",form.objects).value;
			String fvoucher = zabinfo.getTrn(id,"AP Transactions","TI--",10);
			String tvoucher = zabinfo.getTrn(id,"AR Transactions","TR--",10);
			sa = new String[24];
			sa[0] = "buffer aphed";			
			sa[1] = "set aphed.xvoucher="+DQUOTE+ fvoucher+DQUOTE;	
			sa[2] = "set aphed.xsup="+DQUOTE+ fsup+DQUOTE;	
			sa[3] = "set aphed.xorg="+DQUOTE+ forg+DQUOTE;	
			sa[4] = "set aphed.xdate="+DQUOTE+ zabTools.getDate(date.substring(0,10))+DQUOTE;	
			sa[5] = "set aphed.xcur="+DQUOTE+ "BDT"+DQUOTE;		
			sa[6] = "set aphed.xexch="+1;
			sa[7] = "set aphed.xyear="+zabTools.getInt(date.substring(0,4));
			sa[8] = "set aphed.xper="+zabTools.getInt(date.substring(5,7));
			sa[9] = "set aphed.xwh="+DQUOTE+"Factory"+DQUOTE;
			sa[10] = "set aphed.xprime="+prime;	
			sa[11] = "set aphed.xbase="+prime;
			sa[12] = "set aphed.xbalprime="+prime;	
			sa[13] = "set aphed.xbalbase="+prime;
			sa[14] = "set aphed.xsign="+1;
			sa[15] = "set aphed.xnote="+DQUOTE+"Transfer To Customer :"+tcus+" Transfer No :"+ voucher+DQUOTE;
			sa[16] = "set aphed.xref="+DQUOTE+zabDisplay.getField("xref",form.objects).value+DQUOTE;
			sa[17] = "set aphed.xaction="+DQUOTE+"TI--"+DQUOTE;
			sa[18] = "set aphed.xdateref="+DQUOTE+ zabTools.getDate(date.substring(0,10))+DQUOTE;
			// Slots are filled out of order here; the array index decides where each command sits,
			// and the insert occupies the last slot.
			sa[22] = "set aphed.xstatusjv="+DQUOTE+"OK"+DQUOTE;
			sa[19] = "set aphed.xtype="+DQUOTE+"Cash"+DQUOTE;
			sa[20] = "set aphed.xdocnum="+DQUOTE+ voucher+DQUOTE;
			sa[21] = "set aphed.xtypeobj="+DQUOTE+ fwh+DQUOTE;
			sa[23] = "insert aphed";
			sql = zabDisplay.process(sa,field,zabinfo,form);
			sa = new String[20];
			sa[0] = "buffer arhed";			
			sa[1] = "set arhed.xvoucher="+DQUOTE+ tvoucher+DQUOTE;	
			sa[2] = "set arhed.xcus="+DQUOTE+ tcus+DQUOTE;	
			sa[3] = "set arhed.xorg="+DQUOTE+ torg+DQUOTE;	
			sa[4] = "set arhed.xdate="+DQUOTE+ zabTools.getDate(date.substring(0,10))+DQUOTE;	
			sa[5] = "set arhed.xcur="+DQUOTE+ "BDT"+DQUOTE;		
			sa[6] = "set arhed.xexch="+1;
			sa[7] = "set arhed.xyear="+zabTools.getInt(date.substring(0,4));
			sa[8] = "set arhed.xper="+zabTools.getInt(date.substring(5,7));
			sa[9] = "set arhed.xwh="+DQUOTE+ twh+DQUOTE;
			sa[10] = "set arhed.xprime="+prime;	
			sa[11] = "set arhed.xbase="+prime;
			sa[12] = "set arhed.xbalprime="+prime;	
			sa[13] = "set arhed.xbalbase="+prime;
			sa[14] = "set arhed.xsign="+-1;
			sa[15] = "set arhed.xnote="+DQUOTE+"Transfer From Supplier "+fsup+" Transfer No :"+ voucher+DQUOTE;
			sa[16] = "set arhed.xref="+DQUOTE+zabDisplay.getField("xref",form.objects).value+DQUOTE;
			sa[17] = "set arhed.xaction="+DQUOTE+"TR--"+DQUOTE;
			sa[18] = "set arhed.xdocnum="+DQUOTE+ voucher+DQUOTE;
			sa[19] = "insert arhed";
			zabDisplay.process(sa,field,zabinfo,form);
			}//end suptocus
		else if (type.equals("suptosup")){
			String fsup = zabinfo.get(sa[1]);
			String tsup = zabinfo.get(sa[2]);	
			String forg = zabDisplay.getField("xforg",form.objects).value;
			String torg = zabDisplay.getField("xtorg",form.objects).value;
			String fvoucher = zabinfo.getTrn(id,"AP Transactions","TI--",10);
			String tvoucher = zabinfo.getTrn(id,"AP Transactions","TR--",10);
			sa = new String[24];
			sa[0] = "buffer aphed";			
			sa[1] = "set aphed.xvoucher="+DQUOTE+ fvoucher+DQUOTE;	
			sa[2] = "set aphed.xsup="+DQUOTE+ fsup+DQUOTE;	
			sa[3] = "set aphed.xorg="+DQUOTE+ forg+DQUOTE;	
			sa[4] = "set aphed.xdate="+DQUOTE+ zabTools.getDate(date.substring(0,10))+DQUOTE;	
			sa[5] = "set aphed.xcur="+DQUOTE+ "BDT"+DQUOTE;		
			sa[6] = "set aphed.xexch="+1;
			sa[7] = "set aphed.xyear="+zabTools.getInt(date.substring(0,4));
			sa[8] = "set aphed.xper="+zabTools.getInt(date.substring(5,7));
			sa[9] = "set aphed.xwh="+DQUOTE+"Factory"+DQUOTE;
			sa[10] = "set aphed.xprime="+prime;	
			sa[11] = "set aphed.xbase="+prime;
			sa[12] = "set aphed.xbalprime="+prime;	
			sa[13] = "set aphed.xbalbase="+prime;
			sa[14] = "set aphed.xsign="+1;
			sa[15] = "set aphed.xnote="+DQUOTE+"Transfer To Supplier :"+tsup+" Transfer No :"+ voucher+DQUOTE;
			sa[16] = "set aphed.xref="+DQUOTE+zabDisplay.getField("xref",form.objects).value+DQUOTE;
			sa[17] = "set aphed.xaction="+DQUOTE+"TI--"+DQUOTE;
			sa[18] = "set aphed.xdateref="+DQUOTE+ zabTools.getDate(date.substring(0,10))+DQUOTE;
			sa[22] = "set aphed.xstatusjv="+DQUOTE+"OK"+DQUOTE;
			sa[19] = "set aphed.xtype="+DQUOTE+"Cash"+DQUOTE;
			sa[20] = "set aphed.xdocnum="+DQUOTE+ voucher+DQUOTE;
			sa[21] = "set aphed.xtypeobj="+DQUOTE+ fwh+DQUOTE;
			sa[23] = "insert aphed";
			sql = zabDisplay.process(sa,field,zabinfo,form);
			sa = new String[24];
			sa[0] = "buffer aphed";			
			sa[1] = "set aphed.xvoucher="+DQUOTE+ tvoucher+DQUOTE;	
			sa[2] = "set aphed.xsup="+DQUOTE+ tsup+DQUOTE;	
			sa[3] = "set aphed.xorg="+DQUOTE+ torg+DQUOTE;	
			sa[4] = "set aphed.xdate="+DQUOTE+ zabTools.getDate(date.substring(0,10))+DQUOTE;	
			sa[5] = "set aphed.xcur="+DQUOTE+ "BDT"+DQUOTE;		
			sa[6] = "set aphed.xexch="+1;
			sa[7] = "set aphed.xyear="+zabTools.getInt(date.substring(0,4));
			sa[8] = "set aphed.xper="+zabTools.getInt(date.substring(5,7));
			sa[9] = "set aphed.xwh="+DQUOTE+"Factory"+DQUOTE;
			sa[10] = "set aphed.xprime="+prime;	
			sa[11] = "set aphed.xbase="+prime;
			sa[12] = "set aphed.xbalprime="+prime;	
			sa[13] = "set aphed.xbalbase="+prime;
			sa[14] = "set aphed.xsign="+1;
			sa[15] = "set aphed.xnote="+DQUOTE+"Transfer From Supplier :"+fsup+" Transfer No :"+ voucher+DQUOTE;
			sa[16] = "set aphed.xref="+DQUOTE+zabDisplay.getField("xref",form.objects).value+DQUOTE;
			sa[17] = "set aphed.xaction="+DQUOTE+"TI--"+DQUOTE;
			sa[18] = "set aphed.xdateref="+DQUOTE+ zabTools.getDate(date.substring(0,10))+DQUOTE;
			sa[22] = "set aphed.xstatusjv="+DQUOTE+"OK"+DQUOTE;
			sa[19] = "set aphed.xtype="+DQUOTE+"Cash"+DQUOTE;
			sa[20] = "set aphed.xdocnum="+DQUOTE+ voucher+DQUOTE;
			sa[21] = "set aphed.xtypeobj="+DQUOTE+ twh+DQUOTE;
			sa[23] = "insert aphed";
			sql = zabDisplay.process(sa,field,zabinfo,form);
			}
		// Runs whatever the type, after any inserts above.
		sql ="update arbaltransfer set xstatusjv='Confirmed' where xvoucher = '"+voucher+"'";
                zabinfo.executeSql(sql);
                zabDisplay.takeAction(zabinfo,form,"Show");
			return "";
}//ConfirmBalTransfer ends here

	/**
	 * Runs a parameterised query and returns every row as a String array of column values, or null
	 * when nothing matches, so callers test for null rather than for length.
	 */
	private String[][] getRows(String sql, String... params) {
		Vector rows = new Vector();
		PreparedStatement stmt = null;
		try {
			stmt = zabinfo.con.prepareStatement(sql);
			// Parameters are bound as strings in order, one per ? placeholder.
			for (int i = 0; i < params.length; i++)
				stmt.setString(i + 1, params[i]);
			ResultSet rs = stmt.executeQuery();
			// The column count from the metadata sizes each row array.
			int cols = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				String[] row = new String[cols];
				for (int j = 0; j < cols; j++)
					row[j] = rs.getString(j + 1);
				rows.addElement(row);
			}
		} catch( SQLException esql ) {
			System.err.println( sql+"\n"+esql.getMessage()+"\n" );
			// Errors are logged with the SQL text and rethrown unchecked, so a failed query ends
			// the handler instead of looking like an empty result.
			throw new RuntimeException(esql.getMessage());
		}finally {
			try {
				// Closing the statement also closes its ResultSet.
				if (stmt!=null) stmt.close();
			} catch(SQLException esql) {
				System.err.println( sql+"\n"+esql.getMessage()+"\n" );
			}
		}
		if (rows.size() == 0)
			return null;
		String[][] result = new String[rows.size()][];
		rows.copyInto(result);
		return result;
	}

	/**
	 * Runs a parameterised update; unlike getRows, an SQLException is only logged, and the caller
	 * continues as if the write had succeeded.
	 */
	private void executeUpdate(String sql, String... params) {
		PreparedStatement stmt = null;
		try {
			stmt = zabinfo.con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setString(i + 1, params[i]);
			stmt.executeUpdate();
		} catch( SQLException esql ) {
			System.err.println( sql+"\n"+esql.getMessage()+"\n" );
		} finally {
			try {
				if (stmt!=null) stmt.close();
			} catch(SQLException esql) {
				System.err.println( sql+"\n"+esql.getMessage()+"\n" );
			}
		}
	}
}
