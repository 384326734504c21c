/*
 * Runs inventory commands for a form session: getResult reads the command's leading letters and
 * sends control to transfer-order confirmation, set explosion into transfer-order rows, stock-take
 * adjustment, weighted-average balance updates, detail validation or inventory-to-ledger transfer.
 * Most writes are built as arrays of "buffer", "set", "move" and "insert" script lines and handed
 * to zabDisplay.process. Reads and a few updates go through the prepared-statement helpers at the
 * end of the class. zabinfo, form and id must be set through the setters before any command runs.
 * The zabinfo.globals map carries values such as xexch, xpornum, xsup and xrow from header
 * builders to detail builders, so headers must be built first. Ledger periods are shifted by a
 * fiscal offset in several places.
 */
package elrezo.zab;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Every command path reads zabinfo and form.objects, so setData and setForm must be called before
 * getResult; field is passed to zabDisplay.process by Explode, the weighted-balance insert and the
 * GL writers.
 */
public class immedical implements zabInterface {
	public zabInfo  zabinfo = null;		// info source
	public zabFields field = null;		// Field Class Pointer
	public zabForm form = null;			// Form Class Pointer
	/**
	 * Copied from the session attribute "id" in setData; used as the zid value in the hand-built
	 * where clauses and as the first argument to every zabinfo.getTrn call.
	 */
	public String id = null; 			// globals properties User id.
	/**
	 * Instance-level script buffer shared by tagcon, InsertGLHeader and InsertGLDetail, each of
	 * which replaces it with a new array; the other writers declare a local sa that hides this
	 * field.
	 */
	public String[] sa = null;	
	/**
	 * Character 34 is the double-quote character; tagcon wraps item codes in it when building the
	 * comma-separated parameter for updateWvgBal and deleteWvgBal.
	 */
	final static char DQUOTE=34;

	/**
	 * Must run first, because it also caches the session id that later filters and transaction
	 * numbering depend on.
	 */
	public void setData(zabInfo zabinfo1) {
		zabinfo = zabinfo1;
		id = (String)zabinfo.ses.getAttribute("id");
	}
	
	public void setForm(zabForm form1) {
		form = form1;
	}

	public void setField(zabFields field1) {
		field = field1;
	}
	
	/**
	 * Returns the command's output text, or "" for any letter not listed; the first character
	 * picks the action and, for 't', the second character picks between stock-take completion and
	 * the ledger transfer.
	 */
	public String getResult(String command) {
	Argument arg1 = new Argument(command);
	// Parsed a second time with '{' and '}' delimiters; this copy supplies the argument text
	// handed to Explode, the balance methods and Validate, plus the command string Validate
	// inspects.
	Argument arg = new Argument(command, '{','}');
		switch (arg1.c0) {
			case 'c' :
				return Confirm();
			case 'e' :
				return Explode(arg.arg);
			case 't' :
				// Every branch of this inner switch returns, so case 't' never falls through into
				// case 'd'.
				switch (arg1.c1) {
					case 'a' :return tagcon();
					case 'r' :return TransferToACItemGroup();
					default :return "";
				}
			case 'd' :
				return deleteWvgBal(arg.arg);
			case 'u' :
				return updateWvgBal(arg.arg);
			case 'v' :
				return Validate(arg.arg,arg.command);
		}
		return "";
	}

    /**
     * Returns the field Vector stored in zabinfo.fields under the current form's key, or null when
     * that form has no entry.
     */
    public Vector getVector() {
		Vector v = null;
        if (zabinfo.fields.get(zabinfo.currentForm) != null)
			v = (Vector)zabinfo.fields.get(zabinfo.currentForm);
        return v;
    }
	
	/**
	 * The validation chain checks fixed character positions 8, 14 and 20 of the command in turn;
	 * only 'b', then 'd', then 't' reaches ValidateBeforeDetailTo, and a command too short for any
	 * position read makes charAt throw StringIndexOutOfBoundsException.
	 */
	public String Validate(String arg,String command) {
		switch (command.charAt(8)) {
			case 'b' :return ValidateBefore(arg,command);
		}
		return "";
	}
	
	public String ValidateBefore(String arg,String command) {
		switch (command.charAt(14)) {
			case 'd' :return ValidateBeforeDetail(arg,command);
		}
		return "";
	}
	
	public String ValidateBeforeDetail(String arg,String command) {
		switch (command.charAt(20)) {
			case 't' :return ValidateBeforeDetailTo(arg);
		}
		return "";
	}
	
	/**
	 * Checks stock for the row being entered, then fills the form's xunit field; the unit is set
	 * even when the stock check returned an error, and that error text is the return value.
	 */
	public String ValidateBeforeDetailTo(String arg) {
	String s = "";
	String tornum = zabinfo.get(arg);
	String item = zabDisplay.getField("xitem", form.objects).value;
	String unit = "";
		// s is still empty at this point, so the stock check always runs.
		if (!s.startsWith("**error")) {
			s = checkStockInhand(arg);
		}
		
		//Set Unit
		String fwh = "" + zabinfo.getLookupValue("imtorheader.xfwh(xtornum = '"+ zabTools.unQuote(tornum) + "')");
		String twh = "" + zabinfo.getLookupValue("imtorheader.xtwh(xtornum = '"+ zabTools.unQuote(tornum) + "')");
		// A transfer out of "Main Store" takes the item's issue unit (xunitiss); any other source
		// warehouse takes its stock unit (xunitstk), matching the unit conversion Confirm applies
		// later.
		if (fwh.equals("Main Store")) {
			unit = "" + zabinfo.getLookupValue("caitem.xunitiss(xitem = '"+ zabTools.unQuote(item) + "')");
		}else {
			unit = "" + zabinfo.getLookupValue("caitem.xunitstk(xitem = '"+ zabTools.unQuote(item) + "')");
		}
		zabinfo.setFieldValue("xunit",unit,form.objects);
		
		return s;
	}
	
	/**
	 * Compares the form's xqty with the xinhand of the item in the transfer order's source
	 * warehouse. A missing imstock row counts as zero, so any positive quantity then fails.
	 * Example: qty 5 against inhand 3 returns "**error=Cannot Proceed - Available Stock:3.0"; qty
	 * 3 returns "".
	 */
	public String checkStockInhand(String arg) {
	String sql = "";
	double inhand = 0.0;
	double lineamt = 0.0;
	String[] result = null;
	String tornum = zabinfo.get(arg);
	String fwh = "" + zabinfo.getLookupValue("imtorheader.xfwh(xtornum = '"+ zabTools.unQuote(tornum) + "')");
	String item = zabDisplay.getField("xitem", form.objects).value;
	double qty = zabTools.getDouble(zabDisplay.getField("xqty", form.objects).value);
		sql = "select xinhand from imstock where xitem = ? and xwh = ?";
		result= getRow(sql, item, fwh);
		if (result == null) {
			inhand = 0.0;
		}else {
			inhand = zabTools.getDouble(result[0]);
		}
		if (qty > inhand)
			return "**error=Cannot Proceed - Available Stock:" + inhand;
	return "";
	}
	
	/**
	 * Confirms a transfer order: for each detail row it posts an issue from the source warehouse
	 * and a receipt into the target warehouse, converting quantity and unit when Main Store is
	 * involved, then stamps the header Confirmed. Returns an HTML message when the order is
	 * already confirmed or has no rows, else "".
	 */
	public String Confirm() {
	String sql = "";
	String s = "";
	String tornum = "";
	String tdiv = "";
	String fdiv = "";
	String tsec = "";
	String fsec = "";
	String tproj = "";
	String fproj = "";
	String fwh = "";
	String item = "";
	String twh = "";
	String[] result = null;
	String[] datarow = null;
	String unit = "";
	int row = 0;
	double qty = 0.0;
	double tqty = 0.0;
	double cf = 0.0;
	zabFields fo = null;
		tornum = zabDisplay.getField("xtornum",form.objects).value;
		String status = zabDisplay.getField("xstatustor",form.objects).value;
		sql = "select xdate from imtorheader where xtornum=?";
		result= getRow(sql, tornum);
		// The status comes from the form field, not from the header row just read, so it reflects
		// what the form currently shows.
		if (status.equals("Confirmed")) {
			return "<p><font size=+1 color=\"white\"><strong>Cannot Proceed - TO Already Confirmed</strong></font><p>";
		}
		// Only the first 10 characters of the header xdate are used; the resulting date stamps
		// both transactions of every row and becomes the header's xdatecom.
		Date today = zabTools.getDate(("" + result[0]).substring(0,10));
		fwh = zabDisplay.getField("xfwh",form.objects).value;
		twh = zabDisplay.getField("xtwh",form.objects).value;
		// The division, section and project fields may be absent from the form; each stays "" when
		// getField returns null.
		fo = zabDisplay.getField("xfdiv", form.objects);
		if (fo != null)
			fdiv = fo.value;
		fo = zabDisplay.getField("xfsec", form.objects);
		if (fo != null)
			fsec = fo.value;
		fo = zabDisplay.getField("xfproj", form.objects);
		if (fo != null)
			fproj = fo.value;
		fo = zabDisplay.getField("xtdiv", form.objects);
		if (fo != null)
			tdiv = fo.value;
		fo = zabDisplay.getField("xtsec", form.objects);
		if (fo != null)
			tsec = fo.value;
		fo = zabDisplay.getField("xtproj", form.objects);
		if (fo != null)
			tproj = fo.value;
		sql = "select xrow from imtordetail where xtornum = ?";
		result = getValues(sql, tornum);
		// getValues returns null for zero rows, so an order with no detail rows stops here before
		// anything is posted.
		if (result == null)
			return "<p><font size=+1 color=\"white\"><strong>Cannot Proceed - Detail not Exist</strong></font><p>";
		if (result != null) {
			for (int i = 0;i<result.length;i++) {
				row = zabTools.getInt(result[i]);
				// Each row is re-read by its xrow value; columns come back as xitem, xqty, xrate,
				// xlineamt, xunit in that order, which fixes the datarow indexes below.
				sql = "select xitem,xqty,xrate,xlineamt,xunit from imtordetail where xtornum = ?";
				sql+= " and xrow = ?";
				datarow = getRow(sql, tornum, String.valueOf(row));
				item= datarow[0];
				qty = zabTools.getDouble(datarow[1]);
				unit = datarow[4];
				// Get CF
				cf = zabTools.getDouble("" + zabinfo.getLookupValue("caitem.xcfiss(xitem = '"+ item + "')"));
				// The issue is always posted with the row's own quantity and unit, before any
				// conversion.
				s = insertIssueTrn(tornum,row,item,qty,fwh,fdiv,fsec,fproj,zabTools.getDouble(datarow[2]),zabTools.getDouble(datarow[3]),unit,today);
				// Into Main Store the quantity is divided by cf and the issue unit is used; out of
				// Main Store it is multiplied and the stock unit is used. Example with cf 12:
				// issuing 2 from Main Store gives a receipt of 24; issuing 24 into Main Store
				// gives a receipt of 2. When both warehouses are Main Store the two steps cancel.
				if (twh.equals("Main Store")) {
					qty = qty/cf;
					unit = "" + zabinfo.getLookupValue("caitem.xunitiss(xitem = '"+ item + "')");
				}
				if (fwh.equals("Main Store")) {
					qty = qty*cf;
					unit = "" + zabinfo.getLookupValue("caitem.xunitstk(xitem = '"+ item + "')");
				}
				// Receipt into the target warehouse, carrying the row's original rate and line
				// amount whatever quantity conversion was applied.
				s = insertReceiptTrn(tornum,row,item,qty,twh,tdiv,tsec,tproj,zabTools.getDouble(datarow[2]),zabTools.getDouble(datarow[3]),unit,today);
			}
		}
		// Runs only after all rows are posted; the completion date is the header's own xdate, not
		// the current date.
		sql = "update imtorheader set xdatecom = ?,";
		sql+= "xstatustor = 'Confirmed' where xtornum = ?";
		executeUpdate(sql, today.toString(), tornum);
		zabDisplay.takeAction(zabinfo, form, "Show");
	return "";
	}
	
	/**
	 * Writes one outgoing imtrn row numbered from the "IT--" series; xsign -1 marks it as an
	 * issue, currency and exchange rate are fixed, and the session email goes into zauserid.
	 * Returns "" whatever zabDisplay.process reports.
	 */
	public String insertIssueTrn(String tornum,int row,String item,double qty,String wh,String div,String sec,String proj,double rate,double amount,String unit,Date today) {
	String[] sa = null;
	String trnnum = zabinfo.getTrn(id, "Inventory Transaction", "IT--",10);
	
		sa = new String[18];
		sa[0] = "buffer imtrn";
		sa[1] = "set imtrn.ximtrnnum = \"" + trnnum + '"';
		sa[2] = "set imtrn.xitem = \"" + item + '"';
		sa[3] = "set imtrn.xdate = \"" + today + '"';
		sa[4] = "set imtrn.xwh = \"" + wh + '"';
		sa[5] = "set imtrn.xqty = \"" + qty + '"';
		sa[6] = "set imtrn.xdocnum = \"" + tornum + '"';
		sa[7] = "set imtrn.xdocrow = \"" + row + '"';
		sa[8] = "set imtrn.xaction=\"Issue\"";
		sa[9] = "set imtrn.xnote=\"**Transferred from TO **\"";
		sa[10]= "set imtrn.xsign=-1";
		sa[11]= "set imtrn.xrate = "+rate+"";
		sa[12]= "set imtrn.xval = "+amount+"";
		sa[13]= "set imtrn.xunit = \"" + unit + '"';
		sa[14]= "set imtrn.xcur = \"BDT\"";
		sa[15]= "set imtrn.xexch = 1";
		sa[16] = "set imtrn.zauserid=\"" + zabinfo.ses.getAttribute("email") + '"';	
		sa[17] = "insert imtrn";
	String s = zabDisplay.process(sa, new zabFields() , zabinfo, form);
	return "";
	}
	
	/**
	 * Counterpart of insertIssueTrn for the target warehouse, numbered from the "RT--" series with
	 * xsign 1 and action "Receipt"; it also returns "" whatever zabDisplay.process reports.
	 */
	public String insertReceiptTrn(String tornum,int row,String item,double qty,String wh,String div,String sec,String proj,double rate,double amount,String unit,Date today) {
	String[] sa = null;
	String trnnum = zabinfo.getTrn(id, "Inventory Transaction", "RT--",10);
	
		sa = new String[18];
		sa[0] = "buffer imtrn";
		sa[1] = "set imtrn.ximtrnnum = \"" + trnnum + '"';
		sa[2] = "set imtrn.xitem = \"" + item + '"';
		sa[3] = "set imtrn.xdate = \"" + today + '"';
		sa[4] = "set imtrn.xwh = \"" + wh + '"';
		sa[5] = "set imtrn.xqty = "+ qty + "";
		sa[6] = "set imtrn.xdocnum = \"" + tornum + '"';
		sa[7] = "set imtrn.xdocrow = \"" + row + '"';
		sa[8] = "set imtrn.xaction=\"Receipt\"";
		sa[9] = "set imtrn.xnote=\"**Transferred from TO **\"";
		sa[10]= "set imtrn.xsign=1";
		sa[11]= "set imtrn.xrate = "+rate+"";
		sa[12]= "set imtrn.xval = "+amount+"";
		sa[13]= "set imtrn.xunit = \"" + unit + '"';
		sa[14]= "set imtrn.xcur = \"BDT\"";
		sa[15]= "set imtrn.xexch = 1";
		sa[16] = "set imtrn.zauserid=\"" + zabinfo.ses.getAttribute("email") + '"';	
		sa[17] = "insert imtrn";
	String s = zabDisplay.process(sa, new zabFields() , zabinfo, form);
	return "";
	}
	
	/**
	 * Completes a stock take. For each item and warehouse with counts not yet Completed it posts
	 * the difference between book and counted quantity as a receipt or issue, adjusting the
	 * weighted-average balance to match. It then posts ledger vouchers for the ST-prefixed
	 * transactions and marks tags, tag details and those transactions done. Returns an HTML notice
	 * when nothing is pending, else the last zabDisplay.process output.
	 */
	public String tagcon() {
	String status = "";
	String s = "";
	String sql = "";
	String[][] result = null;
	String[] datarow = null;
	// The form date's characters 0 to 3 give the year and characters 5 to 6 the period stamped on
	// every adjustment.
	Date today = zabTools.getDate(zabDisplay.getField("xdate", form.objects).value.substring(0,10));
	int year = zabTools.getInt(today.toString().substring(0, 4));
	int per  = zabTools.getInt(today.toString().substring(5, 7));
	String accdr = "";
	String acccr = "";
	String gitem = "";
	String imtrnnum = "";
	double qty = 0.0;
	double inhand = 0.0;
	double val = 0.0;
		// One row per item and warehouse, with the counted quantities summed across all tags whose
		// status is not Completed.
		sql = "select xitem,xwh,sum(xqty) from imstocktakeview where xstatustag<>'Completed' group by xitem,xwh";
		result = zabinfo.getSqlRows(sql);
		if (result == null) {
			return "<p><font size=+2 color=\"red\"><strong>No New Stock Take Entry</strong></font><p>";
		}
		for (int i = 0; i < result.length; i++) {
			// Reset on every pass so that an item with no imstock or caitemwvgbal row is treated
			// as zero on hand and zero cost rather than reusing the previous item's values.
			inhand = val = 0.0;
			gitem = "" + zabinfo.getLookupValue("caitem.xgitem(xitem = '"+ result[i][0] + "')");
			sql = "select xinhand from imstock where xitem='" + result[i][0] + "' and xwh='" + result[i][1] + "'";
			datarow = zabinfo.getSqlRow(sql);
			if (datarow != null)
				inhand = zabTools.getDouble(datarow[0]);
			// The weighted-average unit cost is per item only, not per warehouse, and is used as
			// both rate and value basis.
			sql = "select xcost from caitemwvgbal where xitem='" + result[i][0] + "'";
			datarow = zabinfo.getSqlRow(sql);
			if (datarow != null)
				val = zabTools.getDouble(datarow[0]);
			// Book minus counted. Example: inhand 10, counted 7 gives 3, so 3 units are issued;
			// inhand 4, counted 6 gives -2, so 2 units are received. A zero difference posts
			// nothing.
			qty = inhand - zabTools.getDouble(result[i][2]);
			if (qty < 0 ) {
				qty = 0-qty;
				// Count above book: the sign is flipped and a receipt numbered from the "STRE"
				// series is written.
				imtrnnum = zabinfo.getTrn(id, "Inventory Transaction", "STRE", 12);
				//Create Receipt Transaction
				sa = new String[15];
				sa[0] = "buffer imtrn";
				sa[1] = "set imtrn.ximtrnnum=\"" + imtrnnum + '"';
				sa[2] = "set imtrn.xitem=\"" + result[i][0] + '"';
				sa[3] = "set imtrn.xwh=\"" + result[i][1] + '"';
				sa[4] = "set imtrn.xdocnum=\"Stock Take\"";
				sa[5] = "set imtrn.xdate=\"" + today + '"';
				sa[6] = "set imtrn.xper=" + per + "";
				sa[7] = "set imtrn.xyear=" + year + "";
				sa[8] = "set imtrn.xqty=" + qty + "";
				sa[9] = "set imtrn.xrate=" + val + "";
				// Value is unit cost times the adjusted quantity, e.g. 2 units at 5.5 gives 11.0.
				sa[10]= "set imtrn.xval=" + val*qty + "";
				sa[11]= "set imtrn.xnote=\"**Created by Stock Take**\"";
				sa[12]= "set imtrn.xaction=\"Receipt\"";
				sa[13]= "set imtrn.xsign=1";
				sa[14]= "insert imtrn";
				s = zabDisplay.process(sa, new zabFields(), zabinfo, form);
				// Builds "\"item\",qty,cost" so updateWvgBal can split it on commas and fold the
				// received quantity into the average.
				updateWvgBal(DQUOTE+result[i][0]+DQUOTE+","+qty+","+val);
			}else if (qty>0) {
				// Count below book: an issue numbered from the "STIS" series is written and the
				// balance is reduced through deleteWvgBal.
				imtrnnum = zabinfo.getTrn(id, "Inventory Transaction", "STIS", 12);
				//Create Issue Transaction
				sa = new String[15];
				sa[0] = "buffer imtrn";
				sa[1] = "set imtrn.ximtrnnum=\"" + imtrnnum + '"';
				sa[2] = "set imtrn.xitem=\"" + result[i][0] + '"';
				sa[3] = "set imtrn.xwh=\"" + result[i][1] + '"';
				sa[4] = "set imtrn.xdocnum=\"Stock Take\"";
				sa[5] = "set imtrn.xdate=\"" + today + '"';
				sa[6] = "set imtrn.xper=" + per + "";
				sa[7] = "set imtrn.xyear=" + year + "";
				sa[8] = "set imtrn.xqty=" + qty + "";
				sa[9] = "set imtrn.xrate=" + val + "";
				sa[10]= "set imtrn.xval=" + val*qty + "";
				sa[11]= "set imtrn.xnote=\"**Created by Stock Take**\"";
				sa[12]= "set imtrn.xaction=\"Issue\"";
				sa[13]= "set imtrn.xsign=-1";
				sa[14]= "insert imtrn";
				s = zabDisplay.process(sa, new zabFields(), zabinfo, form);
				deleteWvgBal(DQUOTE+result[i][0]+DQUOTE+","+qty+","+val);
			}
		}
		// Second phase: sums transaction values per transaction code, warehouse and item group,
		// for codes starting with "ST".
		sql = "select xtrn,xwh,xgitem,sum(xval) from imtoglview";
		sql+= " where left(xtrn,2)='ST' group by xtrn,xwh,xgitem";
		result = zabinfo.getSqlRows(sql);
		for (int i = 0; result != null && i < result.length; i++) {
			//Get Accdr and Acccr;
			sql = "select xacc,xacccr from imtogli where  ximtrnnum = '"+ result[i][0] + "' and xwh = '" + result[i][1] + "' and xgitem = '" + result[i][2] +"'";
			datarow = zabinfo.getSqlRow(sql);
			// A group with no debit and credit account mapping in imtogli gets no voucher.
			if (datarow == null)
				continue;
			accdr = datarow[0];
			acccr = datarow[1];
			// Get Mirror Vouher Number
			imtrnnum = "" + zabinfo.getLookupValue("xtrnp.xrel(xtypetrn = 'Inventory Transaction' and xtrn = '"+ result[i][0] + "' and xtyperel = 'GL Voucher')");
			imtrnnum = zabinfo.getTrn(id, "GL Voucher", imtrnnum, 12);
			InsertGLHeader(imtrnnum,"","Transfer From Stock Take",today.toString());
			InsertGLDetail(imtrnnum,"Transfer From Stock Take",accdr,"",zabTools.getBigDecimal(result[i][3]),1);
			InsertGLDetail(imtrnnum,"Transfer From Stock Take",acccr,"",zabTools.getBigDecimal("-" + result[i][3]),2);
		}
		// The closing updates run only after every adjustment and voucher is written; the tag
		// updates touch rows with status New, while the imtrn update confirms every ST-prefixed
		// transaction not yet Confirmed.
		sql = "update imtag set xstatustag = 'Completed'"+
			", xdatecom = '" + today +"' where xstatustag='New'";
		sql = zabinfo.executeSql(sql);
		sql = "update imtdet set xstatustag = 'Completed' where xstatustag='New'";
		sql = zabinfo.executeSql(sql);
		sql = "update imtrn set xstatusjv='Confirmed'";
		sql+=" where left(ximtrnnum,2)='ST' and xstatusjv<>'Confirmed'";
		sql = zabinfo.executeSql(sql);	
	return s;
	}
	
	/**
	 * Issues qty from stock by calling one of the two transaction builders repeatedly, each call
	 * posting at most what one stock row holds and returning the quantity it took. costType
	 * containing "fi" selects createIMtrnFF, which draws from the oldest open receipt; otherwise
	 * createIMtrn draws from batches.
	 */
	public double makeIMtrn(int row, double qty,String batch,String item,String wh,String costType,int year,int per,Date today) {
		if (costType.indexOf("fi") >= 0) {
			// Example: qty 8 with an open row of 5 posts 5, leaving 3 for the next pass. When a
			// builder finds no stock row it returns the full remaining qty, which drives qty to 0
			// and ends the loop. The result is what is left, 0 or below.
			while (qty > 0) {
				qty -= createIMtrnFF(row,qty,batch,item,wh,0.0,year,per,today);
				// Only the first pass honours the requested batch; later passes let the builder
				// pick any batch with a positive quantity.
				batch = null;
			}
			return qty;
		}else {
			while (qty > 0) {
				qty -= createIMtrn(row,qty,batch,item,wh,0.0,year,per,today);
				batch = null;
			}
			return qty;
		}
	}
	
	/**
	 * Builds one GL voucher from the current date for all imtogl rows of this zid, with one debit
	 * and one credit line per transaction code, warehouse and item group. It returns an HTML table
	 * of the postings and finally copies xval into xvalpost on this zid's imtrn rows.
	 */
	public String imtogl() {
		String s = "";
		String sql = "";
		Statement stmt = null;
		String where = " where zid = '" + id + "' ";
		String cyear = zabDisplay.getField("xyear", form.objects).value;
		String placc = zabDisplay.getField("xacc", form.objects).value;
		Date today = new Date(System.currentTimeMillis());
		java.sql.Date dt = new java.sql.Date(today.getTime());
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(dt);
		// Calendar.MONTH is zero-based, hence the increment below to get a 1 to 12 month.
		int per = cal.get(Calendar.MONTH);
		int year= cal.get(Calendar.YEAR);
		per++;
		int offset = 0;
		// The fiscal offset comes from the "offset" property of the gl module entry in xlocals; an
		// empty value means offset 0.
		String n = "#prop(xlocals.xprops(\"xtypelocal = 'Module' and xname = 'gl'\"),\"offset\")";
		n = "" + zabinfo.getSystemValue(n);
		if (n == null) {
			offset = 0;
		}else if (n.length() <= 0) {
			offset = 0;
		}else 
			offset = zabTools.getInt(n);
		// Shifts the calendar month into a fiscal period. Example with offset 6: month 3 gives
		// 12+3-6 = 9, so period 9 of the previous year; month 8 gives 14, so period 2 of the
		// current year. With offset 0 the month and year stay unchanged.
		per = 12+per-offset;
		if (per <= 12) {
			year--;
		}else {
			per -= 12;
		}
		//Create Header
		String voucher = zabinfo.getTrn(id, "GL Voucher","JV--",10);
		String[] sa = new String[9];
		sa[0] = "buffer glheader";
		sa[1] = "set glheader.xvoucher=\"" + voucher + '"';
		sa[2] = "set glheader.xper=" + per + "";
		sa[3] = "set glheader.xyear=" + year + "";
		sa[4] = "set glheader.xdate=\"" + today + '"';
		sa[5] = "set glheader.xref=\"IM to GL Transfer\"";
		sa[6] = "set glheader.xlong=\"**Created by IM to GL Transfer**.\"";
		sa[7] = "set glheader.xstatusjv=\"Balanced\"";
		sa[8] = "insert glheader";
		zabDisplay.process(sa, field , zabinfo, form);
		// Process Details
		String cur  = "" + zabinfo.getLookupValue("xlocals.xname(xtypelocal = 'Base Currency')");
		int jvrow = 0;
		String accdr = "";
		String acccr = "";
		String trn = "";
		String wh = "";
		String gitem = "";
		double val = 0.0;
		// All groups are read into memory and the statement closed before any detail is inserted,
		// so the later lookups and inserts never run while this result set is open.
		Vector result = new Vector();
		String[] array = null;
		s = "GL voucher "+voucher+" Created "; 
		s +=  zabConf.table;
		sql = "select xtrn,xwh,xgitem,sum(xval) from imtogl " + where+ " group by xtrn,xwh,xgitem";
		try {
			stmt = zabinfo.con.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				trn = rs.getString(1);
				wh = rs.getString(2);
				gitem = rs.getString(3);
				val = zabTools.getDouble(rs.getString(4));
				array = new String[4];
				array[0] = trn;
				array[1] = wh;
				array[2] = gitem;
				array[3] = val + "";
				result.addElement(array);
			}
			// Closed here on success and again in finally; the finally block also covers the
			// exception path.
			stmt.close();
		} catch( SQLException esql ) {
			System.err.println( sql+"\n"+esql.getMessage()+"\n" );
		}finally {
			try {
				if (stmt!=null) stmt.close();
			} catch(SQLException esql) {
				System.err.println( sql+"\n"+esql.getMessage()+"\n" );
			}
		}
		Enumeration e = result.elements();
		while (e.hasMoreElements()) {
			array = (String[]) e.nextElement();
			// Debit and credit accounts for the group come from imgli; a missing mapping turns
			// into the string "null" through the "" + concatenation rather than skipping the
			// group.
			accdr = "" + zabinfo.getLookupValue("imgli.xaccdr(ximtrn = '"+ array[0] + "' and xwh='" + array[1] + "' and xgitem = '" + array[2]+ "')");
			acccr = "" + zabinfo.getLookupValue("imgli.xacccr(ximtrn = '"+ array[0] + "' and xwh='" + array[1] + "' and xgitem = '" + array[2]+ "')");
                // Appends one row to the table opened with zabConf.table: transaction code,
                // warehouse, item group, both accounts, and the amount right-aligned.
                s +=  "<tr>" +
                        zabConf.tdl + array[0] + "</td>" +
                        zabConf.tdl + array[1] + "</td>" +
                        zabConf.tdl + array[2] + "</td>" +
                        zabConf.tdl + accdr + "</td>" +
                        zabConf.tdl + acccr + "</td>" +
                        zabConf.tdr + array[3] + "</td>" +
                        "</tr>";
			double d = zabTools.getDouble(array[3]);
			// Line numbers run 10, 20, 30, 40 and so on across the whole voucher, two per group.
			jvrow += 10;
			insertGLtrn(accdr,"",d,voucher,jvrow,cur,1.0,"","","",year,per,today);
			jvrow += 10;
			// The credit line is the negated amount, so each pair nets to zero and the header can
			// be stored as Balanced.
			double d1 = 0 - zabTools.getDouble(array[3]);
			insertGLtrn(acccr,"",d1,voucher,jvrow,cur,1.0,"","","",year,per,today);
		}
		// Marks the posted value on this zid's imtrn rows by copying xval into xvalpost.
		sql = "update imtrn set xvalpost = xval" + where;
		zabinfo.executeSql(sql);
		return s;
	}
	
	/**
	 * Writes one gldetail line; account usage and source are copied from the glmst row for this
	 * zid and account, and both stay "" when the account row or its usage is missing.
	 */
	public void insertGLtrn(String acc,String sub,double prime,String voucher,int row,String cur,double exch,String div,String sec,String proj,int year,int per,Date today) {
	String where = " where zid = '" + id + "' ";
	String sql = "select xaccusage,xaccsource from glmst"+where+" and xacc = '" + acc + "'";
	String[] dataRow = zabinfo.getSqlRow(sql);
	String accusage = "";
	String accsource = "";
		if (dataRow != null)
			if (dataRow[0] != null) { 
				accusage = dataRow[0];
				if (dataRow[1] != null)
					accsource = dataRow[1];
			}
		String[] sa = new String[18];
		sa[0] = "buffer gldetail";
		sa[1] = "set gldetail.xacc=\"" + acc + '"';
		sa[2] = "set gldetail.xsub=\"" + sub + '"';
		sa[3] = "set gldetail.xprime=" + prime + "";
		sa[4] = "set gldetail.xvoucher=\"" + voucher + '"';
		sa[5] = "set gldetail.xrow=" + row + "";
		sa[6] = "set gldetail.xcur=\"" + cur + '"';
		sa[7] = "set gldetail.xexch=" + exch + "";
		sa[8] = "set gldetail.xdiv=\"" + div + '"';
		sa[9] = "set gldetail.xsec=\"" + sec + '"';
		sa[10] = "set gldetail.xproj=\"" + proj + '"';
		sa[11] = "set gldetail.xaccusage=\"" + accusage + '"';
		sa[12] = "set gldetail.xaccsource=\"" + accsource + '"';
		sa[13] = "set gldetail.xper=" + per + "";
		sa[14] = "set gldetail.xyear=" + year + "";
		sa[15] = "set gldetail.xdate=\"" + today + '"';
		sa[16] = "set gldetail.xtypetrn=\"\"";
		sa[17] = "insert gldetail";
		zabDisplay.process(sa, new zabFields() , zabinfo, form);
	}
	
	/**
	 * Raises purchase orders for every reorder-flagged item of the form's warehouse, one order per
	 * supplier. It returns the accumulated HTML messages, or stops early with an error message at
	 * the first item without a supplier or the first header that reports a problem.
	 */
	public String pogen() {
	String s = "";
	String wh = zabDisplay.getField("xwh", form.objects).value;
	String where = " where zid = '" + id + "' ";
	// Ordering by supplier keeps each supplier's items contiguous, which is what lets the loop
	// open a new order only when the supplier value changes.
	String sql = "select xitem from imreorder" + where + " and xwh = ?" + " order by xsup";
	String[] rows = getValues(sql, wh);
	String[] dataRow = null;
	if (rows == null)
		return "";
	String sup = "";
	String pornum = "";
	double reorderqty = 0.0;
	double minqty = 0.0;
	double qty = 0.0;
	String x = "";
	int l = 0;
		for (int i = 0;i<rows.length;i++) {
			// The third column is the shortfall, reorder level minus quantity on hand.
			sql = "select xsup,xwh,xreordlvl-xinhand from imreorder" + where + " and xitem = ? and xwh = ?";
			dataRow = getRow(sql, rows[i], wh);
			// The whole run stops at the first item without a supplier; orders already created in
			// earlier passes remain in place.
			if (dataRow == null || dataRow[0] == null || dataRow[0].equals(""))
				return "<p>Supplier not specified for item " + rows[i];
			// New PO when the supplier changes
			String newSup = dataRow[0];
			if (newSup.equals(sup) == false) {
				sup	= newSup;
				x = createIMPOheader(sup);
				// createIMPOheader returns "number*messages"; text after the '*' longer than one
				// character is treated as a failure and returned with the messages gathered so
				// far.
				int k = x.indexOf('*');
				if (k < 0)
					return s + "<p>Cannot create PO for " + dataRow[i];
				pornum = x.substring(0,k);
				x    = x.substring(k+1);
				if (x.length() > 1)
					return s + x;
				s += "<p>PO number " + pornum + " on Supplier " + sup + " Created";
			}
			// These globals are read by name in the detail script, e.g. caitem(xitem) and xrow.
			zabinfo.globals.put("xitem" , rows[i]);
			// Row numbers come from the item's position in the full list, so they keep rising
			// across suppliers: with three items split two and one, the second order's only row is
			// 30.
			zabinfo.globals.put("xrow" , Integer.toString((i + 1)*10));
			qty = zabTools.getDouble(dataRow[2]);
			reorderqty  = zabTools.getDouble("" + zabinfo.getLookupValue("imstk.xreordqty(xwh = '"+ wh + "' and xitem = '" + rows[i] + "')"));
			minqty = zabTools.getDouble("" + zabinfo.getLookupValue("imstk.xminordqty(xwh = '"+ wh + "' and xitem = '" + rows[i] + "')"));
			// The shortfall is raised to the reorder quantity and then to the minimum order
			// quantity. Example: shortfall 3, reorder qty 10, minimum 12 gives 12; shortfall 15,
			// reorder qty 10, minimum 12 keeps 15.
			if (reorderqty > qty)
				qty = reorderqty;
			if (minqty > qty)
				qty = minqty;
			x = createIMPOdetail(rows[i], qty,(i+1)*10,wh,sup);
			s += x;
		}
		return s;
	}
	
	/**
	 * Draws a "PO--" number, publishes it with the supplier, currency and exchange rate in
	 * zabinfo.globals, then inserts the order header, supplier and department records through one
	 * script. The return value is the number, a '*', and the script's output.
	 */
	public String createIMPOheader(String sup) {
	String trn = "PO--";
	String pornum = zabinfo.getTrn(id, "Purchase Order", trn, 10);
		// The globals must be set before process runs, because the script lines refer to xpornum,
		// xamt, xsup and xrow by name.
		zabinfo.globals.put("xamt", "0.00");
		zabinfo.globals.put("xpornum", pornum);
		zabinfo.globals.put("xsup", sup);
		// xrow is reset to "0" here, so the department record is moved from cadep keyed by that
		// value.
		zabinfo.globals.put("xrow", "0");
	String cur = "" + zabinfo.getLookupValue("casup.xcur(xsup = '"+ sup + "')");
	// The supplier's currency rate is kept in globals as xexch, which createIMPOdetail later
	// divides by.
	double exch = zabTools.getDouble("" + zabinfo.getLookupValue("xcur.xexch(xcur = '"+ cur + "')"));
		zabinfo.globals.put("xcur" , cur);
		zabinfo.globals.put("xexch" , exch + "");
	String[] sa = new String[14];
		sa[0] = "buffer poord";
		sa[1] = "set poord.xpornum=xpornum";
		sa[2] = "move poord=casup(xsup)";
		sa[3] = "set poord.xexch=" + exch;
		sa[4] = "set poord.xappamt=xamt";
		sa[5] = "insert poord";
		sa[6] = "buffer poordsup";
		sa[7] = "move poordsup=casup(xsup)";
		sa[8] = "set poordsup.xpornum=xpornum";
		sa[9] = "insert poordsup";
		sa[10] = "buffer poorddep";
		sa[11] = "move poorddep=cadep(xrow)";
		sa[12] = "set poorddep.xpornum=xpornum";
		sa[13] = "insert poorddep";
	String s =  zabDisplay.process(sa, new zabFields(), zabinfo, form);	
		return pornum + "*" + s;
	}
	
	/**
	 * Adds one order line: the price is taken from the first of three sources that yields one,
	 * converted through the buying rate and the order's exchange rate, and written with its basis.
	 * Returns the script output, or a short "for Item" marker when the output is empty.
	 */
	public String createIMPOdetail(String item,double qty,int row, String wh,String sup) {
	String where = " where zid = '" + id + "' ";
	Date today = new Date(System.currentTimeMillis());
	String extension = "";
	String extname = "";
	String code = "";
	String cur = "";
	double rate = 0.0;
	String curprice   = "";
	double price      = 0.0;
	double exchbuy      = 1.0;
	double disc       = 0.0;
	double margin     = 0.0;
	double comm       = 0.0;
	String pricecat   = "";
	String pricebasis = "";
	// Read from globals set by the header builder, so a header must be created before its lines.
	double exch = zabTools.getDouble((String)zabinfo.globals.get("xexch"));
            // First choice: a supplier price row with project 'Any' whose effective-to-expiry
            // window contains today.
            String[] results = zabinfo.getSqlRow("select xcur, xprice from poprc" + where+
                                                       "and xitem = '"   + item + "'" +
                                                       " and xsup = '"   + sup  + "'" +
                                                       " and xproj = 'Any' and xdateeff <= '" + today +
                                                       "' and xdateexp >= '" + today + "'");
            if (results != null) {
                pricebasis = "Supplier Project Contract";
                if (results[0] != null)
                    curprice = results[0];
                if (results[1] != null)
                    price = zabTools.getDouble(results[1]);
            }
            // Second choice, only when the first found nothing: the same lookup for a row with a
            // blank project.
            if (pricebasis.equals("")) { /* then look for a supplier contract */
                    results = zabinfo.getSqlRow("select xcur, xprice from poprc" + where + "and xitem = '"   +
                                    item + "' and xsup = '"        + sup + "' and xproj = ''" +
                                    " and xdateeff <= '" + today +
                                    "' and xdateexp >= '" + today + "'");
                    if (results != null) {
                            pricebasis = "Supplier Contract";
                            if (results[0] != null) {
                                    curprice = results[0];
                            }
                            if (results[1] != null) {
                                    price = zabTools.getDouble(results[1]);
                            }
                    }
            }
            // Last choice: the item's standard cost; it counts as a basis only when above zero,
            // though its currency and price category are kept either way.
            if (pricebasis.equals("")) {
                    /*
                     * next look for a standard cost
                     */
                    results = zabinfo.getSqlRow("select xcurcost,xstdcost,xpricecat from caitem" + where + " and xitem = '"   + item + "'");
                    if (results != null) {
                            if (results[0] != null) {
                                    curprice = results[0];
                            }
                            if (results[1] != null) {
                                    price = zabTools.getDouble(results[1]);
                            }
                            if (results[2] != null) {
                                    pricecat = results[2];
                            }
                            if (price > 0.0) {
                                    pricebasis = "Standard Cost";
                            }
                    }
            }
            if (pricebasis.equals(""))
                pricebasis = "Undefined";
		// cur is never assigned in this method, so a price without a currency ends up with ""
		// here.
		if (curprice.equals(""))
			curprice = cur;
			results  = zabinfo.getSqlRow("select xexchbuy from xcur" + where + " and xcur = '"   + curprice + "'");
            if (results != null)
                if (results[0] != null)
					exchbuy = zabTools.getDouble(results[0]);
			// A missing, zero or negative buying rate falls back to 1.0 so the price is left
			// unscaled.
			if (exchbuy <= 0.0)
				exchbuy = 1.0;
			// Example: price 100 at buying rate 1.2 and order rate 1.5 gives 100 * 1.2 / 1.5 = 80.
			rate =  (price * exchbuy)/exch; 
		String[] sa = new String[18];
		sa[0] = "buffer poodt";
		sa[1] = "move poodt=caitem(xitem)";
		sa[2] = "set poodt.xpornum=xpornum";
		sa[3] = "set poodt.xrow=xrow";
		sa[4] = "set poodt.xqtyord=" + qty + "";
		sa[5] = "set poodt.xstatuspdt=\"" + zabinfo.getStatus("xstatuspdt",2) + '"';
		sa[6] = "set poodt.xcode=\"" + item + '"';
		sa[7] = "set poodt.xextension=\"" + extension + '"';
		sa[8] = "set poodt.xextname=\"" + extname + '"';
		sa[9] = "set poodt.xrate=" + rate + "";
		sa[10] = "set poodt.xcur=\"" + cur + '"';
		sa[11] = "set poodt.xwh=\"" + wh + '"';
		sa[12] = "set poodt.xpricebasis=\"" + pricebasis + '"';
		sa[13] = "set poodt.xcur=\"" + cur + '"';
		sa[14] = "set poodt.xexch=" + exch;
		sa[15] = "set poodt.xcurprice=\"" + curprice + '"';
		sa[16] = "set poodt.xexchbuy=" + exchbuy;
		sa[17] = "insert poodt";
		String s = zabDisplay.process(sa, new zabFields(), zabinfo, form);	
		// An empty script result is replaced by this marker so the caller's message still names
		// the item.
		if (s.equals(""))
			return "<p> for Item "+ " (" + item +")";
		return s;
	}
	
	/**
	 * Same walk as pogen, but each supplier group becomes a purchase requisition built by
	 * createIMreqheader and createIMreqdetail, with the same shortfall rules, row numbering and
	 * early stops.
	 */
	public String reqgen() {
	String s = "";
	String wh = zabDisplay.getField("xwh", form.objects).value;
	String where = " where zid = '" + id + "' ";
	String sql = "select xitem from imreorder" + where + " and xwh = ?" + " order by xsup";
	String[] rows = getValues(sql, wh);
	String[] dataRow = null;
	if (rows == null)
		return "";
	String sup = "";
	String pornum = "";
	double reorderqty = 0.0;
	double minqty = 0.0;
	double qty = 0.0;
	String x = "";
	int l = 0;
		for (int i = 0;i<rows.length;i++) {
			sql = "select xsup,xwh,xreordlvl-xinhand from imreorder" + where + " and xitem = ? and xwh = ?";
			dataRow = getRow(sql, rows[i], wh);
			if (dataRow == null || dataRow[0] == null || dataRow[0].equals(""))
				return "<p>Supplier not specified for item " + rows[i];
			// New requisition when the supplier changes
			String newSup = dataRow[0];
			if (newSup.equals(sup) == false) {
				sup	= newSup;
				x = createIMreqheader(sup);
				int k = x.indexOf('*');
				if (k < 0)
					return s + "<p>Cannot create PO for " + dataRow[i];
				pornum = x.substring(0,k);
				x    = x.substring(k+1);
				if (x.length() > 1)
					return s + x;
				s += "<p>Requsition number " + pornum + " on Supplier " + sup + " Created";
			}
			zabinfo.globals.put("xitem" , rows[i]);
			zabinfo.globals.put("xrow" , Integer.toString((i + 1)*10));
			qty = zabTools.getDouble(dataRow[2]);
			reorderqty  = zabTools.getDouble("" + zabinfo.getLookupValue("imstk.xreordqty(xwh = '"+ wh + "' and xitem = '" + rows[i] + "')"));
			minqty = zabTools.getDouble("" + zabinfo.getLookupValue("imstk.xminordqty(xwh = '"+ wh + "' and xitem = '" + rows[i] + "')"));
			if (reorderqty > qty)
				qty = reorderqty;
			if (minqty > qty)
				qty = minqty;
			x = createIMreqdetail(rows[i], qty,(i+1)*10,wh,sup);
			s += x;
		}
		return s;
	}
	
	/**
	 * Requisition counterpart of createIMPOheader: draws a "PORQ" number, publishes xporeqnum,
	 * xsup, xrow, xcur and xexch in globals, and inserts the requisition header, supplier and
	 * department records; it returns "number*output".
	 */
	public String createIMreqheader(String sup) {
	String trn = "PORQ";
	String poreqnum = zabinfo.getTrn(id, "Requsition", trn, 10);
		zabinfo.globals.put("xporeqnum", poreqnum);
		zabinfo.globals.put("xsup", sup);
		zabinfo.globals.put("xrow", "0");
	String cur = "" + zabinfo.getLookupValue("casup.xcur(xsup = '"+ sup + "')");
	double exch = zabTools.getDouble("" + zabinfo.getLookupValue("xcur.xexch(xcur = '"+ cur + "')"));
		zabinfo.globals.put("xcur" , cur);
		zabinfo.globals.put("xexch" , exch + "");
	String[] sa = new String[14];
		sa[0] = "buffer poreq";
		sa[1] = "set poreq.xporeqnum=xporeqnum";
		sa[2] = "move poreq=casup(xsup)";
		sa[3] = "set poreq.xexch=" + exch;
		sa[5] = "insert poreq";
		sa[6] = "buffer poreqsup";
		sa[7] = "move poreqsup=casup(xsup)";
		sa[8] = "set poreqsup.xporeqnum=xporeqnum";
		sa[9] = "insert poreqsup";
		sa[10] = "buffer poreqdep";
		sa[11] = "move poreqdep=cadep(xrow)";
		sa[12] = "set poreqdep.xporeqnum=xporeqnum";
		sa[13] = "insert poreqdep";
	String s =  zabDisplay.process(sa, new zabFields(), zabinfo, form);	
		return poreqnum + "*" + s;
	}
	
	/**
	 * Requisition line counterpart of createIMPOdetail with the same three-step price lookup and
	 * rate formula, writing to pordt and adding a fixed include code.
	 */
	public String createIMreqdetail(String item,double qty,int row,String wh,String sup) {
	String where = " where zid = '" + id + "' ";
	Date today = new Date(System.currentTimeMillis());
	String extension = "";
	String extname = "";
	String code = "";
	String cur = "";
	// Written as-is into pordt.xinclude.
	String include = "11";
	double rate = 0.0;
	String curprice   = "";
	double price      = 0.0;
	double exchbuy      = 1.0;
	double disc       = 0.0;
	double margin     = 0.0;
	double comm       = 0.0;
	String pricecat   = "";
	String pricebasis = "";
	double exch = zabTools.getDouble((String)zabinfo.globals.get("xexch"));
           String[] results = zabinfo.getSqlRow("select xcur, xprice from poprc" + where+
                                                       "and xitem = '"   + item + "'" +
                                                       " and xsup = '"   + sup  + "'" +
                                                       " and xproj = 'Any' and xdateeff <= '" + today +
                                                       "' and xdateexp >= '" + today + "'");
            if (results != null) {
                pricebasis = "Supplier Project Contract";
                if (results[0] != null)
                    curprice = results[0];
                if (results[1] != null)
                    price = zabTools.getDouble(results[1]);
            }
            if (pricebasis.equals("")) { /* then look for a supplier contract */
                    results = zabinfo.getSqlRow("select xcur, xprice from poprc" + where + "and xitem = '"   +
                                    item + "' and xsup = '"        + sup + "' and xproj = ''" +
                                    " and xdateeff <= '" + today +
                                    "' and xdateexp >= '" + today + "'");
                    if (results != null) {
                            pricebasis = "Supplier Contract";
                            if (results[0] != null) {
                                    curprice = results[0];
                            }
                            if (results[1] != null) {
                                    price = zabTools.getDouble(results[1]);
                            }
                    }
            }
            if (pricebasis.equals("")) {
                    /*
                     * next look for a standard cost
                     */
                    results = zabinfo.getSqlRow("select xcurcost,xstdcost,xpricecat from caitem" + where + " and xitem = '"   + item + "'");
                    if (results != null) {
                            if (results[0] != null) {
                                    curprice = results[0];
                            }
                            if (results[1] != null) {
                                    price = zabTools.getDouble(results[1]);
                            }
                            if (results[2] != null) {
                                    pricecat = results[2];
                            }
                            if (price > 0.0) {
                                    pricebasis = "Standard Cost";
                            }
                    }
            }
            if (pricebasis.equals(""))
                pricebasis = "Undefined";
		if (curprice.equals(""))
			curprice = cur;
			results  = zabinfo.getSqlRow("select xexchbuy from xcur" + where + " and xcur = '"   + curprice + "'");
			if (results != null)
				if (results[0] != null)
					exchbuy = zabTools.getDouble(results[0]);
			if (exchbuy <= 0.0)
				exchbuy = 1.0;
			// Same conversion as the order line: price times buying rate over the rate stored by
			// the header builder.
			rate =  (price * exchbuy)/exch; 
		String[] sa = new String[18];
		sa[0] = "buffer pordt";
		sa[1] = "move pordt=caitem(xitem)";
		sa[2] = "set pordt.xporeqnum=xporeqnum";
		sa[3] = "set pordt.xrow=xrow";
		sa[4] = "set pordt.xqtyord=" + qty + "";
		sa[5] = "set pordt.xstatuspdt=\"" + zabinfo.getStatus("xstatuspdt",2) + '"';
		sa[6] = "set pordt.xcode=\"" + item + '"';
		sa[8] = "set pordt.xinclude=\"" + include + '"';
		sa[9] = "set pordt.xrate=" + rate + "";
		sa[10] = "set pordt.xcur=\"" + cur + '"';
		sa[11] = "set pordt.xwh=\"" + wh + '"';
		sa[12] = "set pordt.xpricebasis=\"" + pricebasis + '"';
		sa[13] = "set pordt.xcur=\"" + cur + '"';
		sa[14] = "set pordt.xexch=" + exch;
		sa[15] = "set pordt.xcurprice=\"" + curprice + '"';
		sa[16] = "set pordt.xexchbuy=" + exchbuy;
		sa[17] = "insert pordt";
	String s = zabDisplay.process(sa, new zabFields(), zabinfo, form);	
		if (s.equals(""))
			return "<p> for Item "+ " (" + item +")";
		return s;
	}
	
	/**
	 * Same loop as the other makeIMtrn, except that altqty is passed on and stored on every
	 * transaction posted.
	 */
	public double makeIMtrn(int row, double qty,String batch,String item,String wh,String costType,double altqty,int year,int per,Date today) {
		if (costType.indexOf("fi") >= 0) {
			while (qty > 0) {
				qty -= createIMtrnFF(row,qty,batch,item,wh,altqty,year,per,today);
				batch = null;
			}
			return qty;
		}else {
			while (qty > 0) {
				qty -= createIMtrn(row,qty,batch,item,wh,altqty,year,per,today);
				batch = null;
			}
			return qty;
		}
	}

	/**
	 * Issues up to qty from one batch and returns the amount actually issued. With a batch name
	 * that exact batch is read; without one, the first batch with a positive quantity is used.
	 * Value is the batch's average value times the issued quantity, rounded to two places.
	 */
	public double createIMtrn(int row, double qty,String batch,String item,String wh,double altqty,int year,int per,Date today) {
	String[] dataRow = null;
	String sql = null;
	double batchqty = 0.0;
	double batchval = 0.0;
	double rate     = 0.0;
		String batchday = null;
		// A named batch that has no row gets zero quantity; qty is then clamped to 0 below, so
		// makeIMtrn subtracts nothing and retries without a batch.
		if (batch != null && batch.length() != 0) {
			sql= "select xqty,xval from imbatview where xitem = ? and xwh = ? and xbatch = ?" ;
			dataRow = getRow(sql, item, wh, batch);
			if (dataRow == null) {
				batchqty = 0.0;
				batchval = 0.0;
			}else {
				batchqty = zabTools.getDouble(dataRow[0]);
				batchval = zabTools.getDouble(dataRow[1]);
			}
		}else {
			// Without a batch name, any batch of this item and warehouse holding stock is taken,
			// and its name is kept for the transaction.
			sql= "select xqty,xbatch,xval from imbatview where xitem = ? and xwh = ? and xqty > 0" ;
			dataRow = getRow(sql, item, wh);
			if (dataRow == null) {
				batchqty = 0.0;
				batchval = 0.0;
				// Returning the full qty when no stock is left lets makeIMtrn's loop end instead
				// of spinning.
				return qty;
			}
			batchqty = zabTools.getDouble(dataRow[0]);
			batch    = dataRow[1];
			batchval = zabTools.getDouble(dataRow[2]);
		}
		// Never issues more than the batch holds.
		if (qty > batchqty)
			qty = batchqty;
		if (batchqty <= 0.0)
			return qty;
		// Example: batch of 10 worth 50 and qty 4 gives 50/10 * 4 = 20.0.
		if (batchqty > 0.0)
			rate = batchval/batchqty * qty;
		rate = zabTools.getDouble(zabTools.round(rate+"",2));
		String trn = "STIS";
		String imtrnnum = zabinfo.getTrn(id, "Inventory Transaction", trn,10);
		zabinfo.globals.put("xitem" , item);
		String[] sa = new String[16];
		sa[0] = "buffer imtrn";
		sa[1] = "move imtrn=caitem(xitem)";
		sa[2] = "set imtrn.ximtrnnum=\"" + imtrnnum + '"';
		sa[3] = "set imtrn.xdoctype=\"Stock Take\"";
		sa[5] = "set imtrn.xdate=\"" + today + '"';
		sa[6] = "set imtrn.xper=" + per + "";
		sa[7] = "set imtrn.xyear=" + year + "";
		sa[8] = "set imtrn.xqty=" + qty + "";
		sa[9] = "set imtrn.xnote=\"**Created from Stock Take**\"";
		sa[10]= "set imtrn.xaction=\"Issue\"";
		sa[11]= "set imtrn.xsign=-1";
		// Both null and the literal text "null" are stored as an empty batch.
		if (batch == null || batch.equals("null") ) batch ="";
		sa[12]= "set imtrn.xbatch=\"" + zabTools.unQuote(batch) + '"';
		sa[13]= "set imtrn.xval=" + rate + "";
		sa[14]= "set imtrn.xaltqty=" + altqty +"";
		sa[15]= "insert imtrn";
		zabDisplay.process(sa, new zabFields(), zabinfo, form);	
		return qty;
	}
	
	/**
	 * Issues up to qty from the oldest open receipt, ordered by xdate, for the item and warehouse,
	 * recording that receipt's number in xrectrn. The batch argument does not choose the row and
	 * is only copied onto the transaction.
	 */
	public double createIMtrnFF(int row, double qty,String batch,String item,String wh,double altqty,int year,int per,Date today) {
	String[] dataRow = null;
	String sql = null;
	double batchqty = 0.0;
	double batchval = 0.0;
	double rate     = 0.0;
	String rectrn = null;
			// getRow keeps only the first row, so the earliest receipt that still has stock is
			// consumed first.
			sql= "select xqty,ximtrnnum,xval from imffview where xitem = ? and xwh = ? and xqty > 0 order by xdate" ;
			dataRow = getRow(sql, item, wh);
			if (dataRow == null) {
				batchqty = 0.0;
				batchval = 0.0;
				return qty;
			}
			batchqty = zabTools.getDouble(dataRow[0]);
			rectrn   = dataRow[1];
			batchval = zabTools.getDouble(dataRow[2]);
		if (qty > batchqty)
			qty = batchqty;
		if (batchqty <= 0.0)
			return qty;
		if (batchqty > 0.0)
			rate = batchval/batchqty * qty;
		rate = zabTools.getDouble(zabTools.round(rate+"",2));
		String trn = "STIS";
		String imtrnnum = zabinfo.getTrn(id, "Inventory Transaction", trn,10);
		zabinfo.globals.put("xitem" , item);
		String[] sa = new String[16];
		sa[0] = "buffer imtrn";
		sa[1] = "move imtrn=caitem(xitem)";
		sa[2] = "set imtrn.ximtrnnum=\"" + imtrnnum + '"';
		sa[3] = "set imtrn.xdoctype=\"Stock Take\"";
		sa[4] = "set imtrn.xdate=\"" + today + '"';
		sa[5] = "set imtrn.xper=" + per + "";
		sa[6] = "set imtrn.xyear=" + year + "";
		sa[7] = "set imtrn.xqty=" + qty + "";
		sa[8] = "set imtrn.xnote=\"**Created by Stock Take**\"";
		sa[9]= "set imtrn.xaction=\"Issue\"";
		sa[10]= "set imtrn.xsign=-1";
		if (batch == null || batch.equals("null") ) batch ="";
		sa[11]= "set imtrn.xbatch=\"" + zabTools.unQuote(batch) + '"';
		sa[12]= "set imtrn.xval=" + rate + "";
		// Links the issue back to the receipt it drew from.
		sa[13]= "set imtrn.xrectrn=\"" + zabTools.unQuote(rectrn) + '"';
		sa[14]= "set imtrn.xaltqty=" + altqty +"";
		sa[15]= "insert imtrn";
		zabDisplay.process(sa, new zabFields(), zabinfo, form);
		return qty;
	}

    /**
     * Posts a customer return as a receipt for a credit-note row, with the current date and a
     * fiscal period derived from it, and returns qty unchanged.
     */
    public double createIMtrnCRN(int row, double qty,String batch,String item,String wh) {
	String[] dataRow = null;
	String sql = null;
	String crnnum = zabDisplay.getField("xcrnnum",form.objects).value;
	// The first four characters of the credit-note number select the inventory series through
	// xtrnp, so the number must have at least four characters; when the lookup yields "" the
	// "SRET" series is used.
	String crntrn = crnnum.substring(0,4);
	String trn = "" + zabinfo.getLookupValue("xtrnp.xrel(xtypetrn = 'Credit Note' and xtrn = '"+ crntrn + "' and xtyperel = 'Inventory Transaction')");
		if (trn == null || trn.equals(""))
			trn = "SRET";
		String imtrnnum = zabinfo.getTrn(id, "Inventory Transaction", trn,10);
		// Published for the opcdt(xcrnnum,xrow) move, which copies the matching credit-note line
		// onto the transaction.
		zabinfo.globals.put("xrow" , row+"");
		String[] sa = new String[19];
		sa[0] = "buffer imtrn";
		sa[1] = "move imtrn=caitem(xitem)";
		sa[2] = "move imtrn=opcrn(xcrnnum)";
		sa[3] = "move imtrn=opcdt(xcrnnum,xrow)";
		sa[4] = "set imtrn.ximtrnnum=\"" + imtrnnum + '"';
		sa[5] = "set imtrn.xdoctype=\"Credit Note\"";
		sa[6] = "set imtrn.xdocnum=\"" + crnnum + '"';
		sa[7] = "set imtrn.xdocrow=" + row + "";
		Date today = new Date(System.currentTimeMillis());
		sa[8] = "set imtrn.xdate=\"" + today + '"';
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(today);
		int per = cal.get(java.util.Calendar.MONTH);
		int year= cal.get(Calendar.YEAR);
		per++;
		int offset = 0;
		String n = "#prop(xlocals.xprops(\"xtypelocal = 'Module' and xname = 'gl'\"),\"offset\")";
		n = "" + zabinfo.getSystemValue(n);
		if (n == null) {
			offset = 0;
		}else if (n.length() <= 0) {
			offset = 0;
		}else 
			offset = zabTools.getInt(n);
		// Same month-to-period shift as imtogl, e.g. month 1 with offset 3 gives period 10 of the
		// previous year.
		per = 12+per-offset;
		if (per <= 12) {
			year--;
		}else {
			per -= 12;
		}
		sa[9] = "set imtrn.xper=" + per + "";
		sa[10] = "set imtrn.xyear=" + year + "";
		sa[11] = "set imtrn.xqty=" + qty + "";
		sa[12] = "set imtrn.xnote=\"**Transferred from OP - Returns Accepted**\"";
		String xcus = "" + zabinfo.getLookupValue("opcrn.xcus(xcrnnum = '"+crnnum +"')");
		sa[13] = "set imtrn.xcus=\"" + xcus + '"';
		sa[14] = "set imtrn.xaction=\"Receipt\"";
		sa[15] = "set imtrn.xsign=1";
		// Only null is blanked here; the value is written unquoted otherwise.
		if (batch == null) batch = "";
		sa[16] = "set imtrn.xbatch=\"" + batch + '"';
		sa[17] = "set imtrn.xdaterec=\"" + today + '"';
		sa[18] = "insert imtrn";
		zabDisplay.process(sa, new zabFields(), zabinfo, form);
		return qty;
	}

	/**
	 * Expands a set into transfer-order rows. The argument holds four comma-separated entries,
	 * each resolved through zabinfo.get: order number, set code, warehouse and set quantity. Every
	 * member must have the full set quantity on hand before any row is written.
	 */
	public String Explode(String arg) {
	String sql = "";
	String[] sa = null;
	String[] result = null;
	String[] datarow = null;
	sa = zabTools.parse(arg, ",");
	String ordernum =zabinfo.get(sa[0]);
	String setcode = zabinfo.get(sa[1]);
	String wh = zabinfo.get(sa[2]);
	double setqty = zabTools.getDouble(zabinfo.get(sa[3]));
	double inhand = 0.0;
	int row = 10;
		sql = "select xitem from casetdetail where xcode = ?";
		result = getValues(sql, setcode);
		if (result == null)
			return "";
		// First pass only checks stock, so a shortage on any member returns an error before a
		// single row is inserted.
		for (int i = 0 ; i < result.length;i++) {
			sql = "select xinhand from imstock where xitem = ? and xwh = ?";
			datarow = getRow(sql, result[i], wh);
			if (datarow == null)
				inhand = 0.0;
			else inhand = zabTools.getDouble(datarow[0]);
			// Example: set quantity 4 with member stock 3 returns "**error=Cannot Proceed -
			// Available Stock For Item :" + item + " Is 3.0".
			if (setqty > inhand)
				return "**error=Cannot Proceed - Available Stock For Item :"+ result[i] + " Is " + inhand;
		}
		// Rows are numbered 10, 20, 30 in member order; each member gets the full set quantity.
		for (int i = 0 ; i < result.length;i++) {
			sa = new String[11];
			sa[0] = "buffer imtordetail";
			sa[1] = "set imtordetail.xtornum=\"" + ordernum + '"';
			sa[2] = "set imtordetail.xrow=" + row + "";
			sa[3] = "set imtordetail.xitem=\"" + result[i] + '"';
			sa[4] = "set imtordetail.xunit=\"" + zabinfo.getLookupValue("caitem.xunit(xitem = '"+ result[i] + "')") + '"';
			sa[5] = "set imtordetail.xqty=" + setqty + "";
			sa[6] = "set imtordetail.xrate=" + zabTools.getDouble(zabinfo.getLookupValue("casetdetail.xrate(xcode = '"+ setcode + "' and xitem = '" + result[i] + "')") + "");
			// Line amount is the member's set rate times the set quantity, e.g. rate 2.5 and
			// quantity 4 gives 10.0.
			sa[7] = "set imtordetail.xlineamt=" + zabTools.getDouble(zabinfo.getLookupValue("casetdetail.xrate(xcode = '"+ setcode + "' and xitem = '" + result[i] + "')") + "")*setqty + "";
			sa[8] = "set imtordetail.zauserid=\"" + zabinfo.ses.getAttribute("email") + '"';
			sa[9] = "set imtordetail.xdesc=\"" +  zabinfo.getLookupValue("caitem.xdesc(xitem = '"+ result[i] + "')") + '"';
			sa[10] = "insert imtordetail";
			sql = zabDisplay.process(sa, field, zabinfo, form);
			row+=10;
		}
	return "";
	}
	
	/**
	 * Folds a received quantity and rate into the item's weighted-average balance. The parameter
	 * is "item,qty,rate", each entry resolved through zabinfo.get. An item without a balance row
	 * gets one holding exactly these values; it always returns "".
	 */
	public String updateWvgBal(String Parameter) {
	String s = "";
	String sql = "";
	String[] datarow = null;
	String[] result = null;
	String[] sa = zabTools.parse(Parameter, ",");
		String item = zabinfo.get(sa[0]);
		double qty = zabTools.getDouble(zabinfo.get(sa[1]));
		double rate = zabTools.getDouble(zabinfo.get(sa[2]));
		double wvgbal =0.0;
		double wvgcost = 0.0;
		double totcost = 0.0;
		sql = "select xitem,xbalance,xcost from caitemwvgbal where xitem = ?";
		datarow = getRow(sql, item);
		if (datarow == null) {
			sa = new String[5];
			sa[0] = "buffer caitemwvgbal";
			sa[1] = "set caitemwvgbal.xitem=\"" + item + '"';
			sa[2] = "set caitemwvgbal.xbalance=" + qty + "";
			sa[3] = "set caitemwvgbal.xcost=" + rate + "";
			sa[4] = "insert caitemwvgbal";
			s = zabDisplay.process(sa, field, zabinfo, form);
		}else {
			wvgbal = zabTools.getDouble(datarow[1]);
			wvgcost = zabTools.getDouble(datarow[2]);
			// Example: balance 10 at 5.0 plus 5 at 8.0 gives total cost 50 + 40 = 90 over 15
			// units, so the new average is 6.0.
			totcost = (wvgbal*wvgcost) + (qty * rate);
			qty = wvgbal + qty;
			rate = totcost/qty;
			// The new quantity and cost are embedded in the statement text and only the item is
			// bound as a parameter.
			s = "update caitemwvgbal set xbalance = "+qty+",xcost = "+rate+" where xitem =?";
			executeUpdate(s, item);
		}
	return "";
	}
	
	/**
	 * Removes an issued quantity and rate from the item's weighted-average balance; it takes the
	 * same "item,qty,rate" parameter as updateWvgBal and does nothing when the item has no balance
	 * row.
	 */
	public String deleteWvgBal(String Parameter) {
	String s = "";
	String sql = "";
	String[] datarow = null;
	String[] result = null;
	String[] sa = zabTools.parse(Parameter, ",");
		String item = zabinfo.get(sa[0]);
		double qty = zabTools.getDouble(zabinfo.get(sa[1]));
		double rate = zabTools.getDouble(zabinfo.get(sa[2]));
		double wvgbal =0.0;
		double wvgcost = 0.0;
		double totcost = 0.0;
		sql = "select xitem,xbalance,xcost from caitemwvgbal where xitem = ?";
		datarow = getRow(sql, item);
		if (datarow == null)
			return "";
		wvgbal = zabTools.getDouble(datarow[1]);
		wvgcost = zabTools.getDouble(datarow[2]);
		// Example: balance 15 at 6.0 minus 5 at 6.0 leaves 90 - 30 = 60 over 10 units, so the
		// average stays 6.0.
		totcost = (wvgbal*wvgcost) - (qty * rate);
		qty = wvgbal - qty;
		// When the balance reaches exactly zero the previous average cost is kept instead of
		// dividing by zero.
		if (qty != 0)
			rate = totcost/qty;
		else
			rate = wvgcost;
		s = "update caitemwvgbal set xbalance = "+qty+",xcost = "+rate+" where xitem =?";
		executeUpdate(s, item);
	return "";
	}
	
	/**
	 * Posts inventory values for the form's date range (xdate to xdatecom) to the ledger. Each
	 * transaction code, warehouse and item-group total with an account mapping gets its own
	 * voucher holding a debit and a credit line, after which positive-value transactions in the
	 * range are marked Confirmed.
	 */
	public String TransferToACItemGroup() {
	String sql = "";
	String[][] result = null;
	String[] datarow = null;
	String[] trnrow = null;
	String accdr = "";
	String acccr = "";
	String trnnum = "";
	String message = "";
	int row = 0;
	// Both bounds are cut to their first 10 characters; the range includes both end dates.
	Date fdate = zabTools.getDate(zabDisplay.getField("xdate",form.objects).value.substring(0,10));
	Date tdate = zabTools.getDate(zabDisplay.getField("xdatecom",form.objects).value.substring(0,10));
	Date today = new Date(System.currentTimeMillis());
		// Get Item Group with Amount Value
		sql = "select xtrn,xwh,xgitem,sum(xval) from imtoglview";
		sql+= " where xdate>='"+fdate+"' and xdate<='"+tdate+"' group by xtrn,xwh,xgitem";
		result = zabinfo.getSqlRows(sql);
		if (result == null) 
			return "<p><font size=+2 color=\"red\"><strong>No New Transactions are Available</strong></font><p>";
		for (int i = 0; i < result.length; i++) {
			row++;
			sql = "select xacc,xacccr from imtogli where  ximtrnnum = '"+result[i][0]+"' and xwh = '"+result[i][1]+"' and xgitem = '"+result[i][2]+"'";
			datarow = zabinfo.getSqlRow(sql);
			if (datarow != null) {
				accdr = datarow[0];
				acccr = datarow[1];
				// Get Mirror Vouher Number
				// Create Header
				trnnum = "" + zabinfo.getLookupValue("xtrnp.xrel(xtypetrn = 'Inventory Transaction' and xtrn = '"+ result[i][0] + "' and xtyperel = 'GL Voucher')");
				// The series comes from the GL Voucher relation of the transaction code, as in
				// tagcon.
				trnnum = zabinfo.getTrn(id, "GL Voucher", trnnum, 12);
				message = "Transfer From Inventory From "+fdate+" To "+tdate;
				InsertGLHeader(trnnum,"",message,today.toString());
				// Create DR GL Details
				InsertGLDetail(trnnum,message,accdr,"",zabTools.getBigDecimal(result[i][3]),row);
				row++;
				// Create CR GL Details
				InsertGLDetail(trnnum,message,acccr,"",zabTools.getBigDecimal("-"+result[i][3]),row);
			}
		}
		// Confirms only transactions with a positive value that are not yet Confirmed, regardless
		// of whether their group had an account mapping.
		sql = "update imtrn set xstatusjv='Confirmed'";
		sql+=" where xdate >= '"+fdate+"' and xdate <= '"+tdate+"'";
		sql+=" and xstatusjv <> 'Confirmed' and xval>0";
		zabinfo.executeSql(sql);
	return "";
	}
	
	/**
	 * Posts the same date range grouped only by item group: one "IM--" voucher per group, dated at
	 * the range end, with a debit and a credit line for the group's summed value. Positive-value
	 * transactions in the range are then confirmed.
	 */
	public String TransferToACItemGroupold() {
	String sql = "";
	String[] result = null;
	String[] datarow = null;
	String accdr = "";
	String acccr = "";
	String trnnum = "";
	String message = "";
	int row = 10;
	Date fdate = zabTools.getDate(zabDisplay.getField("xdate",form.objects).value.substring(0,10));
	Date tdate = zabTools.getDate(zabDisplay.getField("xdatecom",form.objects).value.substring(0,10));
	Date today = new Date(System.currentTimeMillis());
		// Get Item Group
		sql = "select distinct xgitem from imtoglview";
		sql+= " where xdate >= '"+fdate+"' and xdate <= '"+tdate+"'";
		result = zabinfo.getSqlValues(sql);
		if (result == null) 
			return "<font color=white size=5>Cannot Proceed - Order Not Available, Check Your Range</font>";
		// Loop Through the Item Group
		if (result != null) {
			for (int i = 0;i<result.length;i++) {
				row = 10;
				// The voucher number is drawn before the account mapping is checked, so a group
				// with no mapping still takes a number.
				trnnum = zabinfo.getTrn(id, "GL Voucher", "IM--", 10);
				sql = "select xacc,xacccr from imtogli where xgitem='"+result[i]+"'";
				datarow = zabinfo.getSqlRow(sql);
				if (datarow != null) {
					accdr = datarow[0];
					acccr = datarow[1];
					sql = "select sum(xval) from imtoglview";
					sql+= " where xdate >= '"+fdate+"' and xdate <= '"+tdate+"'";
					sql+= " and xgitem='"+result[i]+"'";
					// A single summed value; its first entry becomes the debit and, prefixed with
					// "-", the credit.
					datarow = zabinfo.getSqlValues(sql);
					// Create Header
					InsertGLHeader(trnnum,"","",tdate.toString().substring(0,10));
					// Create DR GL Details
					InsertGLDetail(trnnum,"",accdr,"",zabTools.getBigDecimal(datarow[0]),row);
					row+=10;
					// Create CR GL Details
					InsertGLDetail(trnnum,"",acccr,"",zabTools.getBigDecimal("-"+datarow[0]),row);
				}
			}
		}
		
		// Set Status Confirmed
		sql = "update imtrn set xstatusjv='Confirmed'";
		sql+=" where xdate >= '"+fdate+"' and xdate <= '"+tdate+"'";
		sql+=" and xstatusjv <> 'Confirmed' and xval>0";
		zabinfo.executeSql(sql);
	
	return "";
	}
	
	/**
	 * Writes an acheader voucher header with a fixed currency and exchange rate of 1, division
	 * "Head Office" and status Balanced, dated from the date argument and placed in the fiscal
	 * period derived from it. It always returns "".
	 */
	public String InsertGLHeader(String trnnum,String lcno,String message,String date) {
	String sql = "";
	String[] result = null;
	int per = 0;
	int year = 0;
	Date today = null;
		sql = "select xoffset from acdef";
		result = zabinfo.getSqlRow(sql);
		// The offset is the xoffset of the first acdef row; the code expects that row to exist.
		int offset = zabTools.getInt(result[0]);
		today = zabTools.getDate(date);
		String ss = today.toString();
		ss = ss.substring(0, 10);
		per = zabTools.getInt(ss.substring(5, 7));
		year = zabTools.getInt(ss.substring(0, 4));
		today = zabTools.getDate(ss);
		// Example: a date in month 2 with offset 6 gives 12+2-6 = 8, so period 8 of the previous
		// year; month 9 gives 15, so period 3 of the same year.
		per = 12+per-offset;
		if (per <= 12) {
			year--;
		}else {
			per -= 12;
		}
		// Reuses the instance field sa, replacing whatever array tagcon or an earlier GL call left
		// in it.
		sa = new String[13];
		sa[0] = "buffer acheader";
		sa[1] = "set acheader.xvoucher=\"" + trnnum + '"';
		sa[2] = "set acheader.xcur=\"BDT\"";
		sa[3] = "set acheader.xexch=1";
		sa[4] = "set acheader.xref=\"" + lcno + '"';
		sa[5] = "set acheader.xdate=\"" + today + '"';
		sa[6] = "set acheader.xyear=" + year + "";
		sa[7] = "set acheader.xper=" + per + "";
		sa[8] = "set acheader.xstatusjv=\"Balanced\"";
		sa[9] = "set acheader.xlong=\"" + message + '"';
		sa[11] = "set acheader.xdiv=\"Head Office\"";
		sa[12] = "insert acheader";
		sql = zabDisplay.process(sa, field, zabinfo, form);
	return "";
	}
	
	/**
	 * Writes one acdetail line for a voucher. Year and period are derived from the current date
	 * with the acdef offset, not from the header's date, so both can differ when the voucher is
	 * back-dated. The amount goes into both xprime and xbase.
	 */
	public String InsertGLDetail(String trnnum,String message,String accdr,String subacc,BigDecimal cost,int row) {
	String sql = "";
	String[] result = null;
	int per = 0;
	int year = 0;
	Date today = null;
		sql = "select xoffset from acdef";
		result = zabinfo.getSqlRow(sql);
		int offset = zabTools.getInt(result[0]);
		today = new Date(System.currentTimeMillis());
		String ss = today.toString();
		ss = ss.substring(0, 10);
		per = zabTools.getInt(ss.substring(5, 7));
		year = zabTools.getInt(ss.substring(0, 4));
		today = zabTools.getDate(ss);
		per = 12+per-offset;
		if (per <= 12) {
			year--;
		}else {
			per -= 12;
		}
		sa = new String[12];
		sa[0] = "buffer acdetail";
		sa[1] = "set acdetail.xvoucher=\"" + trnnum + '"';
		sa[2] = "set acdetail.xrow=" + row + "";
		sa[3] = "set acdetail.xacc=\"" + accdr + '"';
		sa[4] = "set acdetail.xyear=" + year + "";
		sa[5] = "set acdetail.xper=" + per + "";
		sa[6] = "set acdetail.xcur=\"BDT\"";
		// BigDecimal's toString is used here, so the amount is written exactly as given, including
		// the "-" sign for credit lines.
		sa[7] = "set acdetail.xprime=" + cost + "";
		sa[8] = "set acdetail.xbase=" + cost + "";
		sa[9] = "set acdetail.xlong=\"" + message + '"';
		sa[10] = "set acdetail.xsub=\"" + subacc + '"';
		sa[11] = "insert acdetail";
		sql = zabDisplay.process(sa, field, zabinfo, form);
	return "";
	}

	/**
	 * Runs a query with string parameters and returns every row as an array of column strings. It
	 * returns null when no rows came back, which callers use as their "not found" test.
	 */
	private String[][] getRows(String sql, String... params) {
		Vector rows = new Vector();
		PreparedStatement stmt = null;
		try {
			stmt = zabinfo.con.prepareStatement(zabinfo.fillZid(sql));
			// JDBC parameter indexes are 1-based, so the i-th value binds to the (i + 1)-th
			// placeholder.
			for (int i = 0; i < params.length; i++)
				stmt.setString(i + 1, params[i]);
			ResultSet rs = stmt.executeQuery();
			int cols = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				String[] row = new String[cols];
				for (int j = 0; j < cols; j++)
					row[j] = rs.getString(j + 1);
				rows.addElement(row);
			}
		} catch( SQLException esql ) {
			System.err.println( sql+"\n"+esql.getMessage()+"\n" );
		}finally {
			try {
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
	 * First row of the query, or null when it returned none; further rows are read and dropped.
	 */
	private String[] getRow(String sql, String... params) {
		String[][] rows = getRows(sql, params);
		return rows == null ? null : rows[0];
	}

	/**
	 * First column of every row, in query order, or null when there are no rows.
	 */
	private String[] getValues(String sql, String... params) {
		String[][] rows = getRows(sql, params);
		if (rows == null)
			return null;
		String[] values = new String[rows.length];
		for (int i = 0; i < rows.length; i++)
			values[i] = rows[i][0];
		return values;
	}

	/**
	 * Executes an insert, update or delete with bound string parameters; failures are printed to
	 * standard error and never reach the caller, who gets no row count.
	 */
	private void executeUpdate(String sql, String... params) {
		PreparedStatement stmt = null;
		try {
			stmt = zabinfo.con.prepareStatement(zabinfo.fillZid(sql));
			for (int i = 0; i < params.length; i++)
				stmt.setString(i + 1, params[i]);
			stmt.executeUpdate();
		} catch( SQLException esql ) {
			System.err.println( sql+"\n"+esql.getMessage()+"\n" );
		}finally {
			try {
				if (stmt!=null) stmt.close();
			} catch(SQLException esql) {
				System.err.println( sql+"\n"+esql.getMessage()+"\n" );
			}
		}
	}
}
