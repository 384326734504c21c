/*
 * Drives a chain of order documents on top of database tables: an order's rows (oporddetail)
 * become DO rows (opdodetail), DO rows become chalan rows (opdcdetail), and a chalan becomes
 * invoice rows (opinvdetail) or stock issues (imtrn). getResult sends a command string through
 * nested switches to one worker method. Workers read values from the current form with
 * zabDisplay.getField, query and update tables through zabinfo, and insert records by filling the
 * shared lines array with a "buffer / set / insert" script that zabDisplay.process runs. setData,
 * setForm and setField must be called before getResult, because nearly every worker uses zabinfo,
 * form or field. Validate-before workers return a "**error=" text to block a save, or an empty
 * string to allow it. Validate-after and delete-after workers recompute stored quantities and
 * totals once a row has changed.
 */
package elrezo.zab;

import java.sql.Date;
import java.util.Vector;

public class opjamuna implements zabInterface {
	/**
	 * Set by setData. Every query, update, lookup and number allocation in this class goes through
	 * it.
	 */
	public zabInfo zabinfo = null;
	/**
	 * Used only as an argument to zabDisplay.process when an insert script runs.
	 */
	public zabFields field = null;
	/**
	 * Supplies the objects that every zabDisplay.getField call reads from. It is also passed to
	 * process and to takeAction, which refreshes the screen with "Show".
	 */
	public zabForm form = null;
	/**
	 * Session value read in setData and passed to getTrn whenever a new document or transaction
	 * number is allocated.
	 */
	public String id = null;

	/**
	 * Character 34 is the double quote. It wraps text values in the script lines so that values
	 * containing spaces stay whole.
	 */
	static final char DQUOTE = 34;

	/**
	 * Scratch script buffer. Each insert method assigns a new array to it, so it holds only the
	 * script built most recently.
	 */
	String[] lines = null;

	/**
	 * Must run before any worker that calls getTrn, because it caches the session "id" used for
	 * numbering.
	 */
	public void setData(zabInfo zabinfo) {
		this.zabinfo = zabinfo;
		id = (String) zabinfo.ses.getAttribute("id");
	}

	public void setForm(zabForm form) {
		this.form = form;
	}

	public void setField(zabFields field) {
		this.field = field;
	}

	/**
	 * Doubles every single quote so that a value can sit inside a '...' SQL literal; for example
	 * A'B becomes A''B. Null is returned unchanged. Only some of the queries below pass their
	 * values through it.
	 */
	private static String sqlQuote(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	// Dispatches on the leading command characters; the braced part carries the sub-command and its argument.
	public String getResult(String cmdString) {
		// The same text is parsed twice. The plain parse supplies the switch keys, and the parse
		// with '{' and '}' as delimiters supplies the command and argument passed to the workers.
		Argument arg = new Argument(cmdString);
		Argument cmd = new Argument(cmdString, '{', '}');
		// Any key that matches no case falls through to the empty result, so an unknown command
		// does nothing.
		switch (arg.c0) {
		case 'c':
			// Under 'c', only the key 'o' reaches Confirm, and every other value is treated as a
			// create command.
			switch (arg.c1) {
			case 'o':
				return Confirm();
			default:
				return Create(cmd.command);
			}
		case 'd':
			return Delete(cmd.arg, cmd.command);

		case 't':
			return transfer(cmd.command);
		case 'u':
			return updatePrime(cmd.arg);		
		case 'v':
			return Validate(cmd.arg, cmd.command);
		}
		return "";
	}

    /**
     * Returns the Vector stored under zabinfo.currentForm in zabinfo.fields, or null when nothing
     * is stored there.
     */
    public Vector getVector() {
	Vector v = null;

	if (zabinfo.fields.get(zabinfo.currentForm) != null)
	    v = (Vector) zabinfo.fields.get(zabinfo.currentForm);
	return v;
    }

	/**
	 * The dispatchers below test single characters at fixed offsets, so the command text must
	 * reach each offset or charAt throws. For example, the text "createchalan" has 'c' at index 6.
	 * The text "checkcreatechalan" has 'r' at index 6, so it takes the default branch, where index
	 * 11 is 'c'.
	 */
	public String Create(String docName) {
		switch (docName.charAt(6)) {
		case 'c':
			return CreateChalan();
		case 'd':
			return CreateDO();
		case 'i':
			return CreateInvoice();
		default:
			switch (docName.charAt(11)) {
			case 'c':
				return checkCreateChalan();
			case 'd':
				return checkCreateDO();
			}
		}
		return "";
	}

	/**
	 * Index 8 sits just past the eight letters of "transfer". For example, "transferopar" has 'o'
	 * at index 8.
	 */
	public String transfer(String docName) {
		switch (docName.charAt(8)) {
		case 'o':
			return transferOPAR();
		}
		return "";
	}

	/**
	 * Receives the command as str. Index 8 is the first letter after "validate", so
	 * "validateafter..." selects 'a' and "validatebefore..." selects 'b'.
	 */
	public String Validate(String arg, String str) {
		switch (str.charAt(8)) {
		case 'a':
			return ValidateAfter(arg, str);
		case 'b':
			return ValidateBefore(arg, str);
		}
		return "";
	}

	/**
	 * Index 6 is the first letter after "delete". Only 'a' is handled.
	 */
	public String Delete(String arg, String str) {
		switch (str.charAt(6)) {
		case 'a':
			return DeleteAfter(arg, str);
		}
		return "";
	}

	/**
	 * Index 14 follows the 14 letters of "validatebefore". Only 'd' continues to the detail
	 * checks.
	 */
	public String ValidateBefore(String arg, String str) {
		switch (str.charAt(14)) {
		case 'd':
			return ValidateBeforeDetail(arg, str);
		}
		return "";
	}

	/**
	 * Index 13 follows the 13 letters of "validateafter". Only 'd' continues.
	 */
	public String ValidateAfter(String arg, String str) {
		switch (str.charAt(13)) {
		case 'd':
			return ValidateAfterDetail(arg, str);
		}
		return "";
	}

	/**
	 * Index 11 follows the 11 letters of "deleteafter".
	 */
	public String DeleteAfter(String arg, String str) {
		switch (str.charAt(11)) {
		case 'd':
			return DeleteAfterDetail(arg, str);
		}
		return "";
	}

	/**
	 * Index 20 follows "validatebeforedetail", so the next letter chooses the DO, chalan or LC
	 * check.
	 */
	public String ValidateBeforeDetail(String arg, String str) {
		switch (str.charAt(20)) {
		case 'd':
			return ValidateBeforeDetailDO(arg);
		case 'c':
			return ValidateBeforeDetailChalan(arg);
		case 'l':
			return ValidateBeforeDetailLC(arg, str);
		}
		return "";
	}

	/**
	 * Index 22 follows the "lc" at indexes 20–21. For example, "validatebeforedetaillcupdate" has
	 * 'u' there and selects the update check.
	 */
	public String ValidateBeforeDetailLC(String arg, String str) {
		switch (str.charAt(22)) {
		case 'u':
			return ValidateBeforeDetailLCUpdate(arg);
		case 'a':
			return ValidateBeforeDetailLCAdd(arg);
		}
		return "";
	}

	/**
	 * Index 19 follows the 19 letters of "validateafterdetail".
	 */
	public String ValidateAfterDetail(String arg, String str) {
		switch (str.charAt(19)) {
		case 'l':
			return ValidateAfterDetailLC(arg);
		case 'd':
			return ValidateAfterDetailDO(arg);
		case 'c':
			return ValidateAfterDetailChalan(arg);
		}

		return "";
	}

	/**
	 * Index 17 follows "deleteafterdetail". Only 'l' is handled.
	 */
	public String DeleteAfterDetail(String arg, String str) {
		switch (str.charAt(17)) {
		case 'l':
			return DeleteAfterDetailLC(arg);
		}
		return "";
	}

	/**
	 * Blocks an order-row edit that would push the summed row amounts past the order header's
	 * xprimetotamt. The edited line's new amount is quantity × rate from the form.
	 */
	public String ValidateBeforeDetailLCUpdate(String arg) {
		String balflag = "";
		String opcode = sqlQuote(zabinfo.get(arg));
		String sql = "";
		String[] datarow = null;
		// The current row number is excluded from the stored sum below, so that the row's old
		// xprime is replaced rather than counted twice.
		int poitem = zabTools.getInt(zabDisplay.getField("xorderrow", form.objects).value);
		double bal = 0;
		double totaloutamt = 0;
		double outamt = 0;

		double quantity = zabTools.getDouble(zabDisplay.getField("xqtyord", form.objects).value);
		double quantitydo = zabTools.getDouble(zabDisplay.getField("xqtydel", form.objects).value);
		double rate = zabTools.getDouble(zabDisplay.getField("xrate", form.objects).value);
		double outamtorder = 0;
		outamt = quantity * rate;
		sql = "select xprimetotamt from opordheader where xordernum = '" + opcode + "'";
		datarow = zabinfo.getSqlRow(sql);
		outamtorder = zabTools.getDouble(datarow[0]);

		sql = "select sum(xprime) from oporddetail where xordernum = '" + opcode + "' and xorderrow <> '" + poitem
				+ "'";
		datarow = zabinfo.getSqlValues(sql);
		// sum() over no rows gives whatever zabTools.getDouble returns for that result, and the
		// edited row's amount is added to it.
		totaloutamt = zabTools.getDouble(datarow[0]);

		totaloutamt = totaloutamt + outamt;
		// Example: header 1000, other rows 700, form quantity 10 at rate 40. The total is 1100 and
		// bal is -100, so the amount error is returned.
		bal = outamtorder - totaloutamt;
		if (bal < 0) {

			balflag = "**error=Cannot Proceed - Amount Exceeds " + totaloutamt + " : " + bal + " of LC Amount";

		}
		// The quantity check sets its message only when no amount error is already set, so the
		// amount error takes precedence.
		if (quantity < quantitydo) {
			if (!balflag.startsWith("**error")) {
				balflag = "**error=Cannot Proceed - Order Quantity is Less Then DO Quantity";
			}
		}
		return balflag;
	}

	/**
	 * Same check as the update version, but the sum covers every stored row. The row being added
	 * is not stored yet, so it cannot be counted twice.
	 */
	public String ValidateBeforeDetailLCAdd(String arg) {
		String balflag = "";
		String opcode = sqlQuote(zabinfo.get(arg));
		String sql = "";
		String[] datarow = null;
		double bal = 0;
		double totaloutamt = 0;
		double outamt = 0;

		double quantity = zabTools.getDouble(zabDisplay.getField("xqtyord", form.objects).value);
		double quantitydo = zabTools.getDouble(zabDisplay.getField("xqtydel", form.objects).value);
		double rate = zabTools.getDouble(zabDisplay.getField("xrate", form.objects).value);
		double outamtorder = 0;
		outamt = quantity * rate;
		sql = "select xprimetotamt from opordheader where xordernum = '" + opcode + "'";
		datarow = zabinfo.getSqlRow(sql);
		outamtorder = zabTools.getDouble(datarow[0]);

		sql = "select sum(xprime) from oporddetail where xordernum = '" + opcode + "'";
		datarow = zabinfo.getSqlValues(sql);
		totaloutamt = zabTools.getDouble(datarow[0]);

		totaloutamt = totaloutamt + outamt;
		bal = outamtorder - totaloutamt;
		if (bal < 0) {

			balflag = "**error=Cannot Proceed - Amount Exceeds " + bal + " of LC Amount";

		}
		if (quantity < quantitydo) {
			if (!balflag.startsWith("**error")) {
				balflag = "**error=Cannot Proceed - Order Quantity is Less Then DO Quantity";
			}
		}
		return balflag;
	}

	/**
	 * After an LC row is saved, recomputes that row's xprime and then the header totals. Quantity
	 * and rate always come from opordlcdocdetail; when no row is found there, both stay 0 and the
	 * amount is 0.
	 */
	public String ValidateAfterDetailLC(String arg) {
		String sql = "";
		String opcode = zabinfo.get(arg);
		String type = "";
		int poitem = zabTools.getInt(zabDisplay.getField("xorderrow", form.objects).value);
		String[] datarow = null;
		double quantity = 0;
		double rate = 0;
		double amount = 0;
		double discount = 0;
		double discountf = 0;

		sql = "select xtype from opordheader where xordernum = '" + opcode + "'";
		datarow = zabinfo.getSqlRow(sql);
		type = datarow[0];

		sql = "select xqtyord,xrate from opordlcdocdetail where xordernum = '" + opcode + "' and xorderrow = '" + poitem + "'";
		datarow = zabinfo.getSqlRow(sql);
		if (datarow != null) {
			quantity = zabTools.getDouble(datarow[0]);

			rate = zabTools.getDouble(datarow[1]);
		}
		amount = quantity * rate;
		// For type "Cash", the row's percentage discount xdisc and flat discount xdiscf are taken
		// off the amount, and the net is written to oporddetail. Example: 10 × 5 = 50, xdisc 10
		// and xdiscf 2 give a discount of 5 + 2 = 7, so xprime is 43. Any other type writes the
		// gross amount to opordlcdocdetail instead.
		if (type.equals("Cash")) {
			sql = "select xdisc,xdiscf from oporddetail where xordernum = '" + opcode + "' and xorderrow = '" + poitem + "'";
		datarow = zabinfo.getSqlRow(sql);
		discount = zabTools.getDouble(datarow[0]) / 100;
		discountf = zabTools.getDouble(datarow[1]);
		discount = amount * discount;
		discount = discount + discountf;
		amount = amount - discount;
		sql = "update oporddetail set xprime = " + amount + " where xordernum = '" + opcode + "' and xorderrow = '"
				+ poitem + "'";
		zabinfo.executeSql(sql);
		
		}
		else{
		
		sql = "update opordlcdocdetail set xprime = " + amount + " where xordernum = '" + opcode + "' and xorderrow = '"
				+ poitem + "'";
		zabinfo.executeSql(sql);
		}
		// The screen is refreshed before the header is recomputed, so the header totals shown may
		// predate the updateLCheader call below.
		zabDisplay.takeAction(zabinfo, form, "Show");
		
		updateLCheader(opcode, type);

		return "";
	}
	
	/**
	 * Sets the current order row's xprime to its stored xqtyord × xrate, or to 0 when the row is
	 * not found. It then refreshes the form. Header totals are not recomputed here.
	 */
	public String updatePrime(String arg){
		String sql = "";
		String opcode = sqlQuote(zabinfo.get(arg));
		String type = "";
		int poitem = zabTools.getInt(zabDisplay.getField("xorderrow", form.objects).value);
		String[] datarow = null;
		double quantity = 0;
		double rate = 0;
		double amount = 0;
		

		sql = "select xqtyord,xrate from oporddetail where xordernum = '" + opcode + "' and xorderrow = '" + poitem + "'";
		datarow = zabinfo.getSqlRow(sql);
		if (datarow != null) {
			quantity = zabTools.getDouble(datarow[0]);

			rate = zabTools.getDouble(datarow[1]);
		}
		amount = quantity * rate;
		
		
		sql = "update oporddetail set xprime = " + amount + " where xordernum = '" + opcode + "' and xorderrow = '"
				+ poitem + "'";
		zabinfo.executeSql(sql);
		
		zabDisplay.takeAction(zabinfo, form, "Show");
		return "";	
		
	}

	/**
	 * After a row is deleted, rebuilds the header totals from the rows that remain. The deleted
	 * row no longer appears in the sums taken by updateLCheader.
	 */
	public String DeleteAfterDetailLC(String arg) {
		String sql = "";
		String opcode = zabinfo.get(arg);
		String type = "";
		String[] datarow = null;
	
		sql = "select xtype from opordheader where xordernum = '" + opcode + "'";
		datarow = zabinfo.getSqlRow(sql);
		type = datarow[0];
		
		updateLCheader(opcode, type);

		return "";
	}
	
	/**
	 * Recomputes an order header's xprimetotamt and xbasetotamt from its rows, choosing the detail
	 * table by type.
	 */
	public void updateLCheader(String opcode, String type){
		String sql = "";
		String[] datarow = null;
		double exch = 0;
		double amount = 0;
		double amountbase = 0;
		double discount = 0;
		double discountf = 0;

		// For "Cash", the header's own percentage and flat discount are applied to the sum of row
		// xprime values, which may already be net of row discounts. Example: a sum of 200 with
		// xdisc 5 and xdiscf 10 gives 200 − (10 + 10) = 180.
		if (type.equals("Cash")) {
			sql = "select sum(xprime) from oporddetail where xordernum = '" + opcode + "'";
			datarow = zabinfo.getSqlValues(sql);
			amount = zabTools.getDouble(datarow[0]);
			
			sql = "select xdisc,xdiscf from opordheader where xordernum = '" + opcode + "'";
			datarow = zabinfo.getSqlRow(sql);
			discount = zabTools.getDouble(datarow[0]) / 100;
			discountf = zabTools.getDouble(datarow[1]);
			discount = amount * discount;
			discount = discount + discountf;
			amount = amount - discount;
		}
		else{
			sql = "select sum(xprime) from opordlcdocdetail where xordernum = '" + opcode + "'";
			datarow = zabinfo.getSqlValues(sql);
			amount = zabTools.getDouble(datarow[0]);
		}	
			// The base amount is the final amount × the header's xexch. For example, 180 at an
			// exchange rate of 80 gives 14400.
			sql = "select xexch from opordheader where xordernum = '" + opcode + "'";
			datarow = zabinfo.getSqlRow(sql);
			exch = zabTools.getDouble(datarow[0]);
			amountbase = amount * exch;
			sql = "update opordheader set xprimetotamt = " + amount + ",xbasetotamt = " + amountbase + " where xordernum = '" + opcode + "'";
			zabinfo.executeSql(sql);
	}	

	/**
	 * Refuses a new DO when no order row has any remaining quantity. Remaining is xqtyord −
	 * (xqtydel + xqtydoc), and only a remaining of exactly 0 counts as done; a negative remaining
	 * does not.
	 */
	public String checkCreateDO() {
		String balflag = "";
		String sql = "";
		String[] datarow = null;
		String[] result = null;
		String opcode = sqlQuote(zabDisplay.getField("xordernum", form.objects).value);
		int flag = 0;
		double orderQty = 0;
		double doQty = 0;
		double invQty = 0;
		double quantity = 0;

		sql = "select xorderrow from oporddetail where xordernum = '" + opcode + "'";
		datarow = zabinfo.getSqlValues(sql);
		if (datarow != null) {
			for (int i = 0; i < datarow.length; i++) {
				sql = "select xqtyord,xqtydel,xqtydoc from oporddetail where ";
				sql += "xordernum = '" + opcode;
				sql += "' and xorderrow = '" + datarow[i] + "'";
				result = zabinfo.getSqlRow(sql);
				// When a row lookup returns null, the three quantities keep the previous row's
				// values, because they are not reset inside the loop.
				if (result != null) {
					orderQty = zabTools.getDouble(result[0]);
					doQty = zabTools.getDouble(result[1]);
					invQty = zabTools.getDouble(result[2]);
				}
				quantity = orderQty - (doQty + invQty);
				if (quantity == 0) {
					flag++;
				}
			}
			// The error needs every row to be done. Example: rows (10, 4, 6) and (10, 4, 0) give
			// remainings 0 and 6, so flag is 1 of 2 and creation is allowed. When the row list is
			// null, the result is empty and creation is allowed.
			if (flag == datarow.length) {
				balflag = "**error=Cannot Proceed-Already Delivered";
			}
			return balflag;
		}

		return balflag;
	}

	/**
	 * Creates one DO from the form's order. The header is written first, then one DO row for every
	 * order row with a remaining quantity above 0. The xbblcno value is copied only when the
	 * form's xtype is "LC"; otherwise it stays empty.
	 */
	public String CreateDO() {
		String sql = "";
		String[] datarow = null;
		String[] result = null;
		String bblcno = "";
		String tipp = zabDisplay.getField("xtype", form.objects).value;
		if (tipp.equals("LC")) {
			bblcno = zabDisplay.getField("xbblcno", form.objects).value;
		}
		String opcode = zabDisplay.getField("xordernum", form.objects).value;
		// The first four characters of the order number select, through the xtrnp.xrel lookup, the
		// prefix that getTrn numbers the DO with. An order number shorter than four characters
		// makes substring throw. A null lookup becomes the text "null" through string
		// concatenation.
		String opcode1 = opcode.substring(0, 4);
		String trncode = "" + zabinfo.getLookupValue("xtrnp.xrel(xtypetrn = 'PI Number' and xtrn = '" + opcode1 + "' and xtyperel = 'DO Number')");
		String tidocument = zabinfo.getTrn(id, "DO Number", trncode, 10);
		double orderQty = 0;
		double deliveryqty = 0;
		double upDeliveryqty = 0;
		double invQty = 0;
		double quantity = 0;

		insertDOheader(opcode, tidocument, bblcno);

		sql = "select xorderrow from oporddetail where xordernum = '" + sqlQuote(opcode) + "'";
		datarow = zabinfo.getSqlValues(sql);
		if (datarow != null) {
			for (int i = 0; i < datarow.length; i++) {
				sql = "select xitem,xwh,xquality,xunit,xqtyord,xqtydel,xqtydoc from oporddetail where ";
				sql += "xordernum = '" + sqlQuote(opcode);
				sql += "' and xorderrow = '" + datarow[i] + "'";
				result = zabinfo.getSqlRow(sql);
				if (result != null) {
					orderQty = zabTools.getDouble(result[4]);
					deliveryqty = zabTools.getDouble(result[5]);
					invQty = zabTools.getDouble(result[6]);
				}
				quantity = orderQty - (deliveryqty + invQty);
				// After insertion, the order row's xqtydel is set to ordered − documented, which
				// makes its remaining 0. Example: ordered 100, delivered 30, documented 20. The DO
				// line gets 50, xqtydel becomes 80, and 100 − (80 + 20) = 0, so checkCreateDO will
				// count the row as done.
				upDeliveryqty = orderQty - invQty;
				if (quantity > 0) {
					insertDOdetail(tidocument, zabTools.getInt(datarow[i]), result, quantity, opcode, bblcno, upDeliveryqty);
				}
			}
		}

		return "<font color=white size=5>DO Number " + tidocument + " Created</font>";
	}

	/**
	 * Copies customer, div, sec, proj and ref from the order header into a new DO header with
	 * status "Open" and today's date. When the order header is missing, nothing is inserted and no
	 * error is raised.
	 */
	public void insertDOheader(String opcode, String tidocument, String bblcno) {
		String sql = "";
		String balflag = "";
		String[] datarow = null;
		Date dat = new Date(System.currentTimeMillis());
		// Today's date is rebuilt from the first ten characters of its yyyy-mm-dd text through
		// zabTools.getDate.
		dat = zabTools.getDate((dat + "").substring(0, 10));

		sql = "select xcus,xdiv,xsec,xproj,xref from opordheader where ";
		sql += " xordernum = '" + sqlQuote(opcode) + "'";
		datarow = zabinfo.getSqlRow(sql);
		if (datarow != null) {
			int total = 0;
			// The array holds exactly the twelve lines written below. Adding a set line without
			// enlarging it throws ArrayIndexOutOfBoundsException.
			lines = new String[12];

			lines[total++] = "buffer opdoheader";
			lines[total++] = "set opdoheader.xdornum=" + DQUOTE + tidocument + DQUOTE;
			lines[total++] = "set opdoheader.xdate=" + DQUOTE + dat + DQUOTE;
			lines[total++] = "set opdoheader.xcus=" + DQUOTE + datarow[0] + DQUOTE;
			lines[total++] = "set opdoheader.xstatusdor=" + DQUOTE + "Open" + DQUOTE;
			lines[total++] = "set opdoheader.xdiv=" + DQUOTE + datarow[1] + DQUOTE;
			lines[total++] = "set opdoheader.xsec=" + DQUOTE + datarow[2] + DQUOTE;
			lines[total++] = "set opdoheader.xproj=" + DQUOTE + datarow[3] + DQUOTE;
			lines[total++] = "set opdoheader.xordernum=" + DQUOTE + opcode + DQUOTE;
			lines[total++] = "set opdoheader.xbblcno=" + DQUOTE + bblcno + DQUOTE;
			lines[total++] = "set opdoheader.xref=" + DQUOTE + datarow[4] + DQUOTE;
			lines[total++] = "insert opdoheader";

			// The returned status is stored but never checked, so a failed insert does not stop
			// the caller.
			balflag = zabDisplay.process(lines, this.field, this.zabinfo, this.form);
		}
	}

	/**
	 * The DO row takes the order row's number as xdorrow. updateLCdetail and updateLC rely on
	 * this, because they use a DO row number to address oporddetail.xorderrow.
	 */
	public void insertDOdetail(String tidocument, int poitem, String[] result, double quantity, String opcode, String bblcno,
			double upDeliveryqty) {
		String sql = "";
		String[] datarow = null;
		String balflag = "";

		int total = 0;
		lines = new String[11];

		lines[total++] = "buffer opdodetail";
		lines[total++] = "set opdodetail.xdornum=" + DQUOTE + tidocument + DQUOTE;
		lines[total++] = "set opdodetail.xdorrow=" + poitem;
		lines[total++] = "set opdodetail.xitem=" + DQUOTE + result[0] + DQUOTE;
		lines[total++] = "set opdodetail.xwh=" + DQUOTE + result[1] + DQUOTE;
		lines[total++] = "set opdodetail.xquality=" + DQUOTE + result[2] + DQUOTE;
		lines[total++] = "set opdodetail.xunit=" + DQUOTE + result[3] + DQUOTE;
		lines[total++] = "set opdodetail.xqtydel=" + quantity;
		lines[total++] = "set opdodetail.xordernum=" + DQUOTE + opcode + DQUOTE;
		lines[total++] = "set opdodetail.xbblcno=" + DQUOTE + bblcno + DQUOTE;
		lines[total++] = "insert opdodetail";

		balflag = zabDisplay.process(lines, this.field, this.zabinfo, this.form);
		// Runs only after the insert script. It writes the order row's new xqtydel, which CreateDO
		// computed as ordered − documented.
		sql = "update oporddetail set xqtydel = '" + upDeliveryqty + "' where";
		sql += " xordernum = '" + sqlQuote(opcode) + "' and xorderrow = '" + poitem + "'";

		zabinfo.executeSql(sql);

	}

	/**
	 * Checks a DO row edit against the order quantity. Delivered is this form's quantity plus the
	 * xqtydel of the same row number on every other DO for the same order; the current DO is
	 * excluded so that its stored value is not added twice.
	 */
	public String ValidateBeforeDetailDO(String arg) {
		String balflag = "";
		String tipcode = zabinfo.get(arg);
		String sql = "";
		String[] datarow = null;
		String opcode = "";
		int poitem = zabTools.getInt(zabDisplay.getField("xdorrow", form.objects).value);
		int itemRow = zabTools.getInt(zabDisplay.getField("xdorrow", form.objects).value);
		double orderQty = 0;
		double bal = 0;
		double deliveryqty = zabTools.getDouble(zabDisplay.getField("xqtydel", form.objects).value);

		sql = "select xordernum from opdoheader where xdornum = '" + tipcode + "'";
		datarow = zabinfo.getSqlRow(sql);
		opcode = datarow[0];

		sql = "select xqtyord from oporddetail where xordernum = '" + opcode + "' and xorderrow = '" + itemRow + "'";
		datarow = zabinfo.getSqlRow(sql);
		orderQty = zabTools.getDouble(datarow[0]);

		sql = "select sum(xqtydel) from opdodetail where xdornum in(select xdornum from opdoheader where xordernum = '" + opcode + "') and ";
		sql += "xdornum <> '" + tipcode + "' and xdorrow = '" + itemRow + "'";
		datarow = zabinfo.getSqlValues(sql);
		System.err.println(sql + ":" + datarow[0]);
		deliveryqty = deliveryqty + zabTools.getDouble(datarow[0]);

		// Example: ordered 100, other DOs 70, form 40. The total is 110 and bal is -10, so the
		// error is returned.
		bal = orderQty - deliveryqty;
		if (bal < 0) {
			balflag = "**error=Cannot Proceed - Quantity Exceeds " + bal + " of LC Quantity";
		}

		double invqty = 0;
		invqty = zabTools.getDouble(zabDisplay.getField("xqtydoc", form.objects).value);
		// The cumulative delivered total, not just this DO's quantity, is compared with the row's
		// xqtydoc. The message is set only when no quantity error exists yet.
		if (deliveryqty < invqty) {
			if (!balflag.startsWith("**error")) {
				balflag = "**error=Cannot Proceed - DO Quantity is Less Then Chalan Quantity";
			}
		}

		return balflag;
	}

	/**
	 * Checks a chalan row edit. The form's xqtydoc plus the same row number on other chalans of
	 * the same DO must not exceed that DO row's xqtydel. Example: DO row 50, other chalans 30,
	 * form 25 give bal -5, so the error is returned.
	 */
	public String ValidateBeforeDetailChalan(String arg) {
		String balflag = "";
		String tipcode = zabinfo.get(arg);
		String sql = "";
		String[] datarow = null;
		String opcode = "";
		int itemRow = zabTools.getInt(zabDisplay.getField("xdocrow", form.objects).value);
		double deliveryqty = 0;
		double bal = 0;
		double invqty = zabTools.getDouble(zabDisplay.getField("xqtydoc", form.objects).value);

		sql = "select xdornum from opdcheader where xdocnum = '" + tipcode + "'";
		datarow = zabinfo.getSqlRow(sql);
		opcode = datarow[0];

		sql = "select xqtydel from opdodetail where xdornum = '" + opcode + "' and xdorrow = '" + itemRow + "'";
		datarow = zabinfo.getSqlRow(sql);
		deliveryqty = zabTools.getDouble(datarow[0]);

		sql = "select sum(xqtydoc) from opdcdetail where xdornum = '" + opcode + "' and ";
		sql += "xdocnum <> '" + tipcode + "' and xdocrow = '" + itemRow + "'";
		datarow = zabinfo.getSqlValues(sql);
		System.err.println(sql + ":" + datarow[0]);
		invqty = invqty + zabTools.getDouble(datarow[0]);

		bal = deliveryqty - invqty;
		if (bal < 0) {
			balflag = "**error=Cannot Proceed - Quantity Exceeds " + bal + " of LC Quantity";
		}
		return balflag;
	}

	/**
	 * After a DO row is saved, the order row's xqtydel is rolled up from all DOs for that order.
	 */
	public String ValidateAfterDetailDO(String arg) {
		String balflag = "";
		String tipcode = zabinfo.get(arg);
		int itemRow = zabTools.getInt(zabDisplay.getField("xdorrow", form.objects).value);

		updateLCdetail(tipcode, itemRow);

		return "";
	}

	/**
	 * Writes to the order row the sum of xqtydel − xqtydoc over every DO row with this row number
	 * for the order, so it counts only what is not yet on a chalan. Example: DO rows (50, 20) and
	 * (30, 0) give 60.
	 */
	public void updateLCdetail(String tipcode, int itemRow) {
		String sql = "";
		String[] datarow = null;
		double deliveryqty = 0;

		sql = "select xordernum from opdoheader where xdornum = '" + tipcode + "'";
		datarow = zabinfo.getSqlRow(sql);
		String opcode = datarow[0];

		sql = "select sum(xqtydel-xqtydoc) from opdodetail where";
		sql += " xdorrow = '" + itemRow + "' and xordernum = '" + opcode + "'";
		datarow = zabinfo.getSqlValues(sql);
		deliveryqty = zabTools.getDouble(datarow[0]);

		sql = "update oporddetail set xqtydel = '" + deliveryqty + "' where";
		sql += " xordernum = '" + opcode + "' and xorderrow = '" + itemRow + "'";
		zabinfo.executeSql(sql);
	}

	/**
	 * updateDOdetail must run first, because updateLC reads the opdodetail.xqtydoc values that it
	 * refreshes.
	 */
	public String ValidateAfterDetailChalan(String arg) {
		String balflag = "";
		String tipcode = zabinfo.get(arg);
		int itemRow = zabTools.getInt(zabDisplay.getField("xdocrow", form.objects).value);

		updateDOdetail(tipcode, itemRow);
		updateLC(tipcode, itemRow);

		return "";
	}

	/**
	 * Refreshes a DO row's xqtydoc from its chalans and sets the DO header status. The status
	 * starts as "Confirmed" and becomes "Open" if this row, or any row of the DO after the update,
	 * still has xqtydel > xqtydoc.
	 */
	public void updateDOdetail(String tipcode, int itemRow) {
		String sql = "";
		String[] datarow = null;
		String balflag = "Confirmed";
		double invQty = 0;
		double deliveryQty = 0;

		sql = "select xdornum from opdcheader where xdocnum = '" + tipcode + "'";
		datarow = zabinfo.getSqlRow(sql);
		String opcode = datarow[0];

		sql = "select sum(xqtydoc) from opdcdetail where";
		sql += " xdocrow = '" + itemRow + "' and xdornum = '" + opcode + "'";
		datarow = zabinfo.getSqlValues(sql);
		invQty = zabTools.getDouble(datarow[0]);

		sql = "select sum(xqtydel) from opdodetail where";
		sql += " xdorrow = '" + itemRow + "' and xdornum = '" + opcode + "'";
		datarow = zabinfo.getSqlValues(sql);
		deliveryQty = zabTools.getDouble(datarow[0]);

		// Example: delivered 40, summed chalans 25. 40 > 25, so the status is "Open" whatever the
		// other rows hold.
		if (deliveryQty > invQty) {
			balflag = "Open";
		}

		sql = "update opdodetail set xqtydoc = '" + invQty + "' where";
		sql += " xdornum = '" + opcode + "' and xdorrow = '" + itemRow + "'";
		zabinfo.executeSql(sql);

		sql = "select count(*) from opdodetail where xdornum = '" + opcode + "' and xqtydel > xqtydoc";
		datarow = zabinfo.getSqlValues(sql);
		if (datarow != null && zabTools.getInt(datarow[0]) > 0) {
			balflag = "Open";
		}

		sql = "update opdoheader set xstatusdor = '" + balflag + "' where";
		sql += " xdornum = '" + opcode + "'";
		zabinfo.executeSql(sql);
	}

	/**
	 * Copies totals onto the order row: xqtydoc from the chalans for the order, and xqtydel as the
	 * DO quantity not yet on a chalan. Example: DO total 80 and chalans 50 give xqtydel 30 and
	 * xqtydoc 50. An ordered 100 then leaves 100 − (30 + 50) = 20 for a new DO.
	 */
	public void updateLC(String tipcode, int itemRow) {
		String sql = "";
		String[] datarow = null;
		double invQty = 0;
		double deliveryQty = 0;
		String opcode = "";

		sql = "select xdornum from opdcheader where xdocnum = '" + tipcode + "'";
		datarow = zabinfo.getSqlRow(sql);
		opcode = datarow[0];

		// The order number is taken from the chalan header, and the queries below use it.
		sql = "select xordernum from opdcheader where xdocnum = '" + tipcode + "'";
		datarow = zabinfo.getSqlRow(sql);
		String opcode1 = datarow[0];

		sql = "select sum(xqtydel-xqtydoc) from opdodetail where xordernum = '" + opcode1 + "' and xdorrow = '" + itemRow + "'";
		datarow = zabinfo.getSqlRow(sql);
		deliveryQty = zabTools.getDouble(datarow[0]);

		sql = "select sum(xqtydoc) from opdcdetail where";
		sql += " xdocrow = '" + itemRow + "' and xordernum = '" + opcode1 + "'";
		datarow = zabinfo.getSqlValues(sql);
		invQty = zabTools.getDouble(datarow[0]);

		sql = "update oporddetail set xqtydoc = '" + invQty + "',xqtydel = '" + deliveryQty + "' where";
		sql += " xordernum = '" + opcode1 + "' and xorderrow = '" + itemRow + "'";
		zabinfo.executeSql(sql);

	}

	/**
	 * Counterpart of checkCreateDO for a DO. A DO row is done when xqtydel − xqtydoc is exactly 0,
	 * and the error is returned only when every row is done.
	 */
	public String checkCreateChalan() {
		String balflag = "";
		String sql = "";
		String[] datarow = null;
		String[] result = null;
		String opcode = zabDisplay.getField("xdornum", form.objects).value;
		int flag = 0;
		double deliveryqty = 0;
		double invqty = 0;
		double quantity = 0;

		sql = "select xdorrow from opdodetail where xdornum = '" + opcode + "'";
		datarow = zabinfo.getSqlValues(sql);
		if (datarow != null) {
			for (int i = 0; i < datarow.length; i++) {
				sql = "select xqtydel,xqtydoc from opdodetail where ";
				sql += "xdornum = '" + opcode;
				sql += "' and xdorrow = '" + datarow[i] + "'";
				result = zabinfo.getSqlRow(sql);
				if (result != null) {
					deliveryqty = zabTools.getDouble(result[0]);
					invqty = zabTools.getDouble(result[1]);
				}
				quantity = deliveryqty - invqty;
				if (quantity == 0) {
					flag++;
				}
			}
			if (flag == datarow.length) {
				balflag = "**error=Cannot Proceed-Chalan Already Created";
			}
			return balflag;
		}

		return balflag;
	}

	/**
	 * Creates one chalan from the form's DO. The chalan is numbered from the DO number's first
	 * four characters through the xrel lookup. The header is inserted first, then one chalan row
	 * for every DO row with a positive remaining quantity. The total bag count is written to the
	 * chalan header.
	 */
	public String CreateChalan() {
		String sql = "";
		String[] datarow = null;
		String[] result = null;
		String[] record = null;
		String opcode = zabDisplay.getField("xordernum", form.objects).value;
		String bblcno = zabDisplay.getField("xbblcno", form.objects).value;
		String doNum = zabDisplay.getField("xdornum", form.objects).value;
		String doNum1 = doNum.substring(0, 4);
		String trncode = "" + zabinfo.getLookupValue("xtrnp.xrel(xtypetrn = 'DO Number' and xtrn = '" + doNum1 + "' and xtyperel = 'Chalan Number')");
		String ticodument = zabinfo.getTrn(id, "Chalan Number", trncode, 10);
		double deliveryqty = 0;
		double invqty = 0;
		double quantity = 0;
		double grossWeight = 0;
		double beBag = 0;
		int totalBag = 0;

		insertChalanheader(opcode, bblcno, doNum, ticodument);

		sql = "select xdorrow from opdodetail where xdornum = '" + doNum + "'";
		datarow = zabinfo.getSqlValues(sql);
		if (datarow != null) {
			for (int i = 0; i < datarow.length; i++) {
				sql = "select xitem,xwh,xquality,xunit,xqtydel,xqtydoc from opdodetail where ";
				sql += "xdornum = '" + doNum;
				sql += "' and xdorrow = '" + datarow[i] + "'";
				result = zabinfo.getSqlRow(sql);

				deliveryqty = zabTools.getDouble(result[4]);
				invqty = zabTools.getDouble(result[5]);

				quantity = deliveryqty - invqty;
				// The item's xcfsel is used as gross weight per unit and xcfpur as units per bag.
				sql = "select xcfsel,xcfpur from caitem where xitem = '" + result[0] + "'";
				record = zabinfo.getSqlRow(sql);
				grossWeight = zabTools.getDouble(record[0]);
				beBag = zabTools.getDouble(record[1]);
				// Bags are added before the quantity > 0 test, so done rows add their quotient
				// too. A zero xcfpur makes the double quotient Infinity or NaN before
				// zabTools.getInt reads its text.
				totalBag += zabTools.getInt(quantity / beBag + "");

				if (quantity > 0) {
					insertChalandetail(opcode, bblcno, doNum, ticodument, zabTools.getInt(datarow[i]), result, quantity, grossWeight);
				}
			}
		}
		// The DO is marked "Confirmed" unconditionally here. A later save of a chalan row through
		// updateDOdetail can set it back to "Open".
		sql = "update opdoheader set xstatusdor = 'Confirmed' where";
		sql += " xdornum = '" + doNum + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, this.form, "Show");

		// The count is stored as text, for example "12 BAG ".
		sql = "update opdcheader set xnoofcarton = '" + totalBag + " BAG ' where";
		sql += " xdocnum = '" + ticodument + "'";
		zabinfo.executeSql(sql);
		System.err.println(sql);

		return "<font color=white size=5>Chalan Number " + ticodument + " Created</font>";
	}

	/**
	 * Copies customer, div, sec, proj and ref from the DO header into a new "Open" chalan header
	 * dated today. When the DO header is missing, nothing is inserted and no error is raised.
	 */
	public void insertChalanheader(String opcode, String bblcno, String doNum, String ticodument) {
		String sql = "";
		String balflag = "";
		String[] datarow = null;
		Date dat = new Date(System.currentTimeMillis());
		dat = zabTools.getDate((dat + "").substring(0, 10));

		sql = "select xcus,xdiv,xsec,xproj,xref from opdoheader where ";
		sql += " xdornum = '" + doNum + "'";
		datarow = zabinfo.getSqlRow(sql);
		if (datarow != null) {
			int total = 0;
			lines = new String[13];

			lines[total++] = "buffer opdcheader";
			lines[total++] = "set opdcheader.xdocnum=" + DQUOTE + ticodument + DQUOTE;
			lines[total++] = "set opdcheader.xdate=" + DQUOTE + dat + DQUOTE;
			lines[total++] = "set opdcheader.xcus=" + DQUOTE + datarow[0] + DQUOTE;
			lines[total++] = "set opdcheader.xstatusdoc=" + DQUOTE + "Open" + DQUOTE;
			lines[total++] = "set opdcheader.xdiv=" + DQUOTE + datarow[1] + DQUOTE;
			lines[total++] = "set opdcheader.xsec=" + DQUOTE + datarow[2] + DQUOTE;
			lines[total++] = "set opdcheader.xproj=" + DQUOTE + datarow[3] + DQUOTE;
			lines[total++] = "set opdcheader.xdornum=" + DQUOTE + doNum + DQUOTE;
			lines[total++] = "set opdcheader.xordernum=" + DQUOTE + opcode + DQUOTE;
			lines[total++] = "set opdcheader.xbblcno=" + DQUOTE + bblcno + DQUOTE;
			lines[total++] = "set opdcheader.xref=" + DQUOTE + datarow[4] + DQUOTE;
			lines[total++] = "insert opdcheader";

			balflag = zabDisplay.process(lines, this.field, this.zabinfo, this.form);

		}
	}

	/**
	 * Inserts one chalan row, then marks the source DO row as fully documented by setting its
	 * xqtydoc to that row's xqtydel.
	 */
	public void insertChalandetail(String opcode, String bblcno, String doNum, String ticodument, int poitem, String[] result,
			double quantity, double grossWeight) {
		String sql = "";
		double deliveryqty = 0;
		deliveryqty = zabTools.getDouble(result[4]);
		String[] datarow = null;

		// Line gross weight is quantity × per-unit weight. For example, 20 units at 2.5 give 50.
		grossWeight = quantity * grossWeight;

		String balflag = "";
		int total = 0;
		lines = new String[13];

		lines[total++] = "buffer opdcdetail";
		lines[total++] = "set opdcdetail.xdocnum=" + DQUOTE + ticodument + DQUOTE;
		lines[total++] = "set opdcdetail.xdocrow=" + poitem;
		lines[total++] = "set opdcdetail.xitem=" + DQUOTE + result[0] + DQUOTE;
		lines[total++] = "set opdcdetail.xwh=" + DQUOTE + result[1] + DQUOTE;
		lines[total++] = "set opdcdetail.xquality=" + DQUOTE + result[2] + DQUOTE;
		lines[total++] = "set opdcdetail.xunit=" + DQUOTE + result[3] + DQUOTE;
		lines[total++] = "set opdcdetail.xqtydoc=" + quantity;
		lines[total++] = "set opdcdetail.xordernum=" + DQUOTE + opcode + DQUOTE;
		lines[total++] = "set opdcdetail.xdornum=" + DQUOTE + doNum + DQUOTE;
		lines[total++] = "set opdcdetail.xbblcno=" + DQUOTE + bblcno + DQUOTE;
		lines[total++] = "set opdcdetail.xgrossweight=" + grossWeight;
		lines[total++] = "insert opdcdetail";

		balflag = zabDisplay.process(lines, this.field, this.zabinfo, this.form);
		sql = "update opdodetail set xqtydoc = '" + deliveryqty + "' where";
		sql += " xdornum = '" + doNum + "' and xdorrow = '" + poitem + "'";
		zabinfo.executeSql(sql);

		// Runs after the insert, because updateLC sums opdcdetail for the order and must see the
		// new row.
		updateLC(ticodument, poitem);

	}

	/**
	 * Confirms a chalan once. It refuses when the chalan is already "Confirmed" or has no rows.
	 * Otherwise it issues one inventory transaction for every row, then sets the status, so a
	 * rejected call writes nothing.
	 */
	public String Confirm() {
		String sql = "";
		String balflag = "";
		String[] result = null;
		String[] datarow = null;
		String opcode = zabDisplay.getField("xdocnum", form.objects).value;
		String status = "";
		String bblcno = "";
		String opcode1 = "";

		sql = "select xstatusdoc,xbblcno,xordernum from opdcheader where xdocnum = '" + sqlQuote(opcode) + "'";
		result = zabinfo.getSqlRow(sql);
		status = result[0];
		bblcno = result[1];
		opcode1 = result[2];
		if (status.equals("Confirmed")) {
			return "<font color=white size=5>Cannot Proceed - Chalan Already Confirmed</font>";
		}

		sql = "select xdocrow from opdcdetail where xdocnum = '" + sqlQuote(opcode) + "'";
		result = zabinfo.getSqlValues(sql);
		if (result == null) {
			return "<font color=white size=5>Cannot Proceed - No Detail Exist</font>";
		}
		for (int i = 0; i < result.length; i++) {
			insertIMtrn(bblcno, opcode1, opcode, zabTools.getInt(result[i]));
		}

		sql = "update opdcheader set xstatusdoc = 'Confirmed' where";
		sql += " xdocnum = '" + sqlQuote(opcode) + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, this.form, "Show");

		return "";
	}

	/**
	 * Posts one stock issue for a chalan row. xsign -1 and action "Issue" record an outflow of
	 * that row's xqtydoc from its warehouse. Each call allocates its own "OP--" number through
	 * getTrn, and the note records the LC number and the order number.
	 */
	public void insertIMtrn(String bblcno, String opcode1, String opcode, int itemRow) {
		String sql = "";
		String balflag = "";
		String IMTRN = zabinfo.getTrn(id, "Inventory Transaction", "OP--", 10);
		double qty = 0;
		Date dat = new Date(System.currentTimeMillis());
		dat = zabTools.getDate((dat + "").substring(0, 10));
		String[] result = null;

		sql = "select xitem,xwh,xqtydoc,xunit from opdcdetail where xdocnum = '" + sqlQuote(opcode) + "' and xdocrow = '" + itemRow
				+ "'";
		result = zabinfo.getSqlRow(sql);
		qty = zabTools.getDouble(result[2]);

		int total = 0;
		lines = new String[13];

		lines[total++] = "buffer imtrn";
		lines[total++] = "set imtrn.ximtrnnum=" + DQUOTE + IMTRN + DQUOTE;
		lines[total++] = "set imtrn.xdate=" + DQUOTE + dat + DQUOTE;
		lines[total++] = "set imtrn.xitem=" + DQUOTE + result[0] + DQUOTE;
		lines[total++] = "set imtrn.xwh=" + DQUOTE + result[1] + DQUOTE;
		lines[total++] = "set imtrn.xqty=" + qty;
		lines[total++] = "set imtrn.xdoctype=" + DQUOTE + opcode + DQUOTE;
		lines[total++] = "set imtrn.xdocrow=" + DQUOTE + itemRow + DQUOTE;
		lines[total++] = "set imtrn.xaction=" + DQUOTE + "Issue" + DQUOTE;
		lines[total++] = "set imtrn.xunit=" + DQUOTE + result[3] + DQUOTE;
		lines[total++] = "set imtrn.xsign=-1";
		lines[total++] = "set imtrn.xnote=" + DQUOTE + "Transfer from OP and The LC No is " + bblcno + " and PI No is " + opcode1 + DQUOTE;

		lines[total++] = "insert imtrn";

		balflag = zabDisplay.process(lines, this.field, this.zabinfo, this.form);

	}

	/**
	 * Posts the order as a receivable. It writes one arhed voucher numbered by the order's xinvnum
	 * with full opening balances, plus one artrn line (row 10) on the customer's sales account. It
	 * then sets xlcstatus, which is the only thing the guard below checks.
	 */
	public String transferOPAR() {
		String sql = "";
		String balflag = "";
		String[] result = null;

		String opcode = zabDisplay.getField("xordernum", form.objects).value;
		sql = "select xcus,xcur,xexch,xprimetotamt,xbasetotamt,xinvnum,xlcstatus,xbblcno from opordheader where";
		sql += " xordernum = '" + opcode + "'";
		result = zabinfo.getSqlRow(sql);
		String cus = result[0];
		String cur = result[1];
		double exch = zabTools.getDouble(result[2]);
		double primetotamt = zabTools.getDouble(result[3]);
		double basetotamt = zabTools.getDouble(result[4]);
		String invNum = result[5];
		String status = result[6];
		String bblcno = result[7];
		Date dat = new Date(System.currentTimeMillis());
		dat = zabTools.getDate((dat + "").substring(0, 10));
		// Year and month come from the yyyy-mm-dd text at positions 0–4 and 5–7, so xyearper is
		// year × 100 + month; for example, month 7 gives year × 100 + 7.
		int year = zabTools.getInt(dat.toString().substring(0, 4));
		int prd = zabTools.getInt(dat.toString().substring(5, 7));

		if (status.equals("LC Confirmed")) {
			return "<font color=white size=5>Cannot Proceed - LC Already Transfered</font>";
		}

		int total = 0;
		lines = new String[20];
		lines[total++] = "buffer arhed";
		lines[total++] = "set arhed.xvoucher=" + DQUOTE + invNum + DQUOTE;
		lines[total++] = "set arhed.xcus=" + DQUOTE + cus + DQUOTE;
		lines[total++] = "set arhed.xcur=" + DQUOTE + cur + DQUOTE;
		lines[total++] = "set arhed.xdate=" + DQUOTE + dat + DQUOTE;
		// The due date equals the posting date.
		lines[total++] = "set arhed.xdatedue=" + DQUOTE + dat + DQUOTE;
		lines[total++] = "set arhed.xexch=" + exch;
		lines[total++] = "set arhed.xprime=" + primetotamt;
		lines[total++] = "set arhed.xbase=" + basetotamt;
		lines[total++] = "set arhed.xyear=" + year;
		lines[total++] = "set arhed.xper=" + prd;
		lines[total++] = "set arhed.xyearper=" + (year * 100 + prd);
		lines[total++] = "set arhed.xnote=" + DQUOTE + "Transfer From Proforma Invoice NO " + opcode + DQUOTE;
		lines[total++] = "set arhed.xstatusjv=" + DQUOTE + "Open" + DQUOTE;
		lines[total++] = "set arhed.xsign=1";
		lines[total++] = "set arhed.xtypeobj=" + DQUOTE + "3-Credit" + DQUOTE;
		lines[total++] = "set arhed.xbalprime=" + primetotamt;
		lines[total++] = "set arhed.xbalbase=" + basetotamt;
		lines[total++] = "set arhed.xbblcno=" + DQUOTE + bblcno + DQUOTE;
		lines[total++] = "insert arhed";

		balflag = zabDisplay.process(lines, this.field, this.zabinfo, this.form);

		sql = "select xaccsales,xaccdisc from cacus where xcus = '" + cus + "'";
		result = zabinfo.getSqlRow(sql);
		String accsal = result[0];
		String accdis = result[1];

		total = 0;
		lines = new String[20];
		lines[total++] = "buffer artrn";
		lines[total++] = "set artrn.xvoucher=" + DQUOTE + invNum + DQUOTE;
		lines[total++] = "set artrn.xrow=10";
		lines[total++] = "set artrn.xacc=" + DQUOTE + accsal + DQUOTE;
		lines[total++] = "set artrn.xprime=" + DQUOTE + primetotamt + DQUOTE;
		lines[total++] = "set artrn.xbase=" + DQUOTE + basetotamt + DQUOTE;
		lines[total++] = "set artrn.xsign=1";
		lines[total++] = "insert artrn";

		balflag = zabDisplay.process(lines, this.field, this.zabinfo, this.form);

		sql = "update opordheader set xlcstatus = 'LC Confirmed' where";
		sql += " xordernum = '" + opcode + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, this.form, "Show");
		return "";
	}

	/**
	 * Builds an invoice from the form's chalan. A chalan with no rows is refused before a number
	 * is allocated, so no invoice number is used up. Each row is priced at the order row's xrate
	 * for the same row number.
	 */
	public String CreateInvoice() {
		String sql = "";
		String[] datarow = null;
		String[] result = null;
		String doNum = zabDisplay.getField("xdocnum", form.objects).value;
		String opcode = zabDisplay.getField("xordernum", form.objects).value;
		sql = "select xbblcno,xcur,xexch from opordheader where xordernum = '" + opcode + "'";
		result = zabinfo.getSqlRow(sql);
		String bblcno = result[0];
		String cur = result[1];
		double quantity = 0;
		double primetotamt = 0;
		double basetotamt = 0;
		double exch = zabTools.getDouble(result[2]);
		double rate = 0;
		String doNum1 = zabDisplay.getField("xdornum", form.objects).value;
		sql = "select xdocrow from opdcdetail where xdocnum = '" + doNum + "'";
		datarow = zabinfo.getSqlValues(sql);
		if (datarow == null) {
			return "<font color=white size=5>Cannot Proceed - No Detail Exist</font>";
		}
		String invnum = doNum.substring(0, 4);
		String trncode = "" + zabinfo.getLookupValue("xtrnp.xrel(xtypetrn = 'Chalan Number' and xtrn = '" + invnum + "' and xtyperel = 'Invoice Number')");
		String tidocument = zabinfo.getTrn(id, "Invoice Number", trncode, 10);

		// The header is inserted first, without totals. Its totals are filled in by the update
		// after the loop, once every row amount has been summed.
		insertInvoiceheader(opcode, bblcno, doNum1, doNum, tidocument, cur, exch);

		for (int i = 0; i < datarow.length; i++) {
			rate = zabTools.getDouble("" + zabinfo.getLookupValue("oporddetail.xrate(xordernum = '" + opcode + "' and xorderrow = '" + datarow[i] + "')"));

			sql = "select xitem,xwh,xquality,xunit,xqtydoc,xgrossweight from opdcdetail where ";
			sql += "xdocnum = '" + doNum;
			sql += "' and xdocrow = '" + datarow[i] + "'";
			result = zabinfo.getSqlRow(sql);

			quantity = zabTools.getDouble(result[4]);

			// Example: rows 10 × 5 and 4 × 2.5 add up to 60. At an exchange rate of 80, basetotamt
			// is 4800.
			primetotamt = primetotamt + (quantity * rate);
			insertInvoicedetail(tidocument, zabTools.getInt(datarow[i]), result, quantity, rate, exch);
		}

		basetotamt = primetotamt * exch;

		sql = "update opinvheader set xprimetotamt = " + primetotamt + ",xbasetotamt = " + basetotamt;
		sql += " where xinvnum = '" + tidocument + "'";
		zabinfo.executeSql(sql);
		return "<font color=white size=5>Invoice Number " + tidocument + " Created</font>";
	}

	/**
	 * Copies customer, div, sec, proj and ref from the chalan header, together with the order's
	 * currency and exchange rate. It also links the DO, chalan and order numbers. The array size
	 * of 17 matches the lines written exactly.
	 */
	public void insertInvoiceheader(String opcode, String bblcno, String doNum1, String doNum, String tidocument, String cur, double exch) {
		String sql = "";
		String balflag = "";
		String[] datarow = null;
		Date dat = new Date(System.currentTimeMillis());
		dat = zabTools.getDate((dat + "").substring(0, 10));

		sql = "select xcus,xdiv,xsec,xproj,xref from opdcheader where ";
		sql += " xdocnum = '" + doNum + "'";
		datarow = zabinfo.getSqlRow(sql);

		int total = 0;
		lines = new String[17];

		lines[total++] = "buffer opinvheader";
		lines[total++] = "set opinvheader.xinvnum=" + DQUOTE + tidocument + DQUOTE;
		lines[total++] = "set opinvheader.xdate=" + DQUOTE + dat + DQUOTE;
		lines[total++] = "set opinvheader.xcus=" + DQUOTE + datarow[0] + DQUOTE;
		lines[total++] = "set opinvheader.xstatusinv=" + DQUOTE + "Open" + DQUOTE;
		lines[total++] = "set opinvheader.xdiv=" + DQUOTE + datarow[1] + DQUOTE;
		lines[total++] = "set opinvheader.xsec=" + DQUOTE + datarow[2] + DQUOTE;
		lines[total++] = "set opinvheader.xproj=" + DQUOTE + datarow[3] + DQUOTE;
		lines[total++] = "set opinvheader.xcur=" + DQUOTE + cur + DQUOTE;
		lines[total++] = "set opinvheader.xexch=" + exch;
		lines[total++] = "set opinvheader.xref=" + DQUOTE + datarow[4] + DQUOTE;
		lines[total++] = "set opinvheader.xdornum=" + DQUOTE + doNum1 + DQUOTE;
		lines[total++] = "set opinvheader.xdocnum=" + DQUOTE + doNum + DQUOTE;
		lines[total++] = "set opinvheader.xordernum=" + DQUOTE + opcode + DQUOTE;
		lines[total++] = "set opinvheader.xbblcno=" + DQUOTE + bblcno + DQUOTE;
		lines[total++] = "set opinvheader.xnote=" + DQUOTE + "Transfer from Chalan" + DQUOTE;
		lines[total++] = "insert opinvheader";

		balflag = zabDisplay.process(lines, this.field, this.zabinfo, this.form);

	}

	/**
	 * The row amount is quantity × rate, and its base amount is that × exch. The chalan quantity
	 * is stored as xqtyord, and the gross weight is carried over from the chalan row.
	 */
	public void insertInvoicedetail(String tidocument, int poitem, String[] result, double quantity, double rate, double exch) {
		String sql = "";
		double grossWeight = zabTools.getDouble(result[5]);
		String[] datarow = null;

		String balflag = "";
		int total = 0;
		lines = new String[13];

		lines[total++] = "buffer opinvdetail";
		lines[total++] = "set opinvdetail.xinvnum=" + DQUOTE + tidocument + DQUOTE;
		lines[total++] = "set opinvdetail.xinvrow=" + poitem;
		lines[total++] = "set opinvdetail.xitem=" + DQUOTE + result[0] + DQUOTE;
		lines[total++] = "set opinvdetail.xwh=" + DQUOTE + result[1] + DQUOTE;
		lines[total++] = "set opinvdetail.xquality=" + DQUOTE + result[2] + DQUOTE;
		lines[total++] = "set opinvdetail.xunit=" + DQUOTE + result[3] + DQUOTE;
		lines[total++] = "set opinvdetail.xqtyord=" + quantity;
		lines[total++] = "set opinvdetail.xrate=" + rate;
		lines[total++] = "set opinvdetail.xprime=" + quantity * rate;
		lines[total++] = "set opinvdetail.xbase=" + quantity * rate * exch;
		lines[total++] = "set opinvdetail.xgrossweight=" + grossWeight;
		lines[total++] = "insert opinvdetail";

		balflag = zabDisplay.process(lines, this.field, this.zabinfo, this.form);

	}
}
