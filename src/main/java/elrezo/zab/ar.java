/*
 * Validates and posts accounts-receivable vouchers for a form-driven screen. getResult reads an
 * option string and sends it to validation hooks, to a job payment-balance recalculation, or to a
 * bulk transfer of receivable vouchers into general-ledger vouchers. The "before" checks read form
 * fields and return an "**error=..." message, or an empty string to accept. The "after" hooks
 * recompute derived columns with SQL updates, then redisplay the form through the "Show" action.
 * Methods share the fields sql, result, datarow, resultrow, sa and s as scratch storage, so each
 * call overwrites them. setData must run before any database call, and setForm before any form
 * read.
 */
package elrezo.zab;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class ar implements zabInterface {

	public zabInfo zabinfo = null;
	public zabFields field = null;
	public zabForm form = null;
	/**
	 * Session attribute "id" cached by setData; TransferToGL passes it to getTrn when numbering GL
	 * vouchers.
	 */
	public String id = null;
	/**
	 * Double-quote character wrapped around text values in the buffer/set command lines built for
	 * zabDisplay.process.
	 */
	final static char DQUOTE = 34;
	/**
	 * Holds the last value returned by executeSql or zabDisplay.process, so methods returning s
	 * hand back whatever the most recent such call left here.
	 */
	String s = "";
	String sql = "";
	String[] sa = null;
	String[] result = null;
	String[][] resultrow = null;
	String[] datarow = null;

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
	 * Doubles each single quote so the value can sit inside a single-quoted SQL literal, e.g.
	 * O'Neil becomes O''Neil; null is returned as null.
	 */
	private static String sqlQuote(String v) {
		return v == null ? null : v.replace("'", "''");
	}

	/**
	 * Builds two Argument parsers over the same text: ar supplies the switch characters, ag (with
	 * brace delimiters) supplies arg and command. 't' transfers to GL and 'p' updates a job
	 * payment; 'a' followed by 'r' validates a voucher, while 'a' with any other second character
	 * also runs paymentUpdate. Anything else yields "".
	 */
	public String getResult(String options) {
		Argument ar = new Argument(options);
		Argument ag = new Argument(options, '{', '}');
		switch (ar.c0) {
		case 't':
			return TransferToGL();
		case 'p':
			return paymentUpdate(ag.arg);
		case 'a':
			switch (ar.c1) {
			case 'r':
				return arValidate(ag.arg, ag.command);
			default:
				return paymentUpdate(ag.arg);
			}
		default:
		}
		return "";
	}

	public String Transfer(String sale, String tablename) {
		tablename.charAt(12);
		return "";
	}

	/**
	 * The character at index 10 of command picks the phase: 'b' before save, 'a' after save,
	 * anything else accepts with "". A command shorter than 11 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String arValidate(String xvoucher, String command) {

		switch (command.charAt(10)) {
		case 'b':
			return arValidateBefore(xvoucher, command);
		case 'a':
			return arValidateAfter(xvoucher, command);
		}
		return "";
	}

	/**
	 * The section is chosen from index 16 here but from index 15 in arValidateAfter: 'a'
	 * allocation, 'h' header, 'd' detail; any other character returns "".
	 */
	public String arValidateBefore(String xvoucher, String command) {
		switch (command.charAt(16)) {
		case 'a':
			return arValidateBeforeAllocate(xvoucher);
		case 'h':
			return arValidateBeforeHead(xvoucher);
		case 'd':
			return arValidateBeforeDetail(xvoucher);
		}
		return "";
	}

	public String arValidateAfter(String xvoucher, String command) {
		switch (command.charAt(15)) {
		case 'a':
			return arValidateAfterAllocate(xvoucher);
		case 'h':
			return arValidateAfterHead(xvoucher);
		case 'd':
			return arValidateAfterDetail(xvoucher);
		}
		return "";
	}

	/**
	 * A header may not be changed once any allocation row exists for the voucher.
	 */
	public String arValidateBeforeHead(String xvoucher) {
		String s = "";

		s = errorDetExistar(xvoucher);
		return s;
	}

	/**
	 * arBaseHead takes the voucher from the form field, not from the parameter, and the shared s
	 * is returned.
	 */
	public String arValidateAfterHead(String xvoucher) {
		String voucher = "";
		voucher = zabDisplay.getField("xvoucher", form.objects).value;
		arBaseHead(xvoucher);
		return s;
	}

	public String arValidateBeforeDetail(String xvoucher) {
		String s = "";
		s = errorDetailAccar();
		return s;
	}

	/**
	 * Order matters: arBaseDetail writes artrn.xsign, which arCheckBal then reads to sign the
	 * detail total.
	 */
	public String arValidateAfterDetail(String xvoucher) {
		String s = "";
		arBaseDetail(xvoucher);
		arCheckBal(xvoucher);
		return s;
	}

	public String arValidateBeforeAllocate(String xvoucher) {
		String s = "";
		s = errorAlcAmtCheckar();
		return s;
	}

	/**
	 * Caps the allocated amount after save. The remaining balance is the header xprime minus the
	 * summed allocations, with the form amount added back. The form amount is replaced by the
	 * invoice balance if it is zero or exceeds it, then limited to the remaining balance. Example:
	 * header 1000, allocations 700, form amount 200 gives balance 500; with invoice balance 150
	 * the amount becomes 150, and 150 is written.
	 */
	public String arValidateAfterAllocate(String xvoucher) {
		String voucher = "";
		String invoice = "";
		double totamt = 0;
		double invamt = 0;
		double balance = 0;
		double sbalance = 0;
		double amount = 0;
		double samount = 0;
		double exchinv = 0;
		double exch = 0;
		double balbase = 0;
		double balprime = 0;
		voucher = zabinfo.get(xvoucher);
		invoice = sqlQuote(zabDisplay.getField("xinvnum", form.objects).value);
		samount = zabTools.getDouble(zabDisplay.getField("xamount",
				form.objects).value);
		sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",
				form.objects).value);
		exchinv = 1;
		exch = 1;

		sql = "select xprime from arhed where xvoucher = '" + voucher + "'";
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			totamt = zabTools.getDouble(result[0]);
		}
		sql = "select xprime from arallocation where xvoucher = '" + invoice
				+ "'";
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			invamt = zabTools.getDouble(result[0]);
		}
		// With no arallocation row, invamt is reset to zero.
		if (result == null) {
			invamt = 0;
		}
		sql = "select sum(xamount) from aralc where xvoucher = '" + voucher
				+ "'";
		result = zabinfo.getSqlValues(sql);
		// If the sum query returns null, balance stays 0, so any non-negative amount is cut to 0.
		if (result != null) {
			balance = (totamt - zabTools.getDouble(result[0])) + samount;
			balprime = balance;
		}
		if (samount == 0) {
			samount = sbalance;
		}
		if (samount > sbalance) {
			samount = sbalance;
		}
		// When samount equals balance both branches run but assign the same value.
		if (samount <= balance) {
			amount = samount;
		}
		if (samount >= balance) {
			amount = balance;
		}

		sql = "update aralc set xamount = " + amount + " where xvoucher = '"
				+ voucher + "' and xinvnum = '" + invoice + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");
		return "";
	}

	/**
	 * Accepts the detail only if the account code exists in acmst; fillZid is applied to the query
	 * before it runs.
	 */
	public String errorDetailAccar() {
		String acc = "";
		acc = sqlQuote(zabDisplay.getField("xacc", form.objects).value);
		sql = "select xacc from acmst where xacc = '" + acc + "'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result == null) {
			return "**error=Wrong Account Code";
		}
		return "";
	}

	/**
	 * Zero and an amount exactly equal to the balance pass; only negative or larger amounts are
	 * rejected.
	 */
	public String errorAlcAmtCheckar() {
		double samount = 0;
		double sbalance = 0;
		samount = zabTools.getDouble(zabDisplay.getField("xamount",
				form.objects).value);
		sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",
				form.objects).value);
		if (samount < 0) {
			return "**error=Cannot Allow Negative Amount";
		}
		if (samount > sbalance) {
			return "**error=Greater Then Invoice Amount";
		}
		return "";
	}

	public String errorDetExistar(String xvoucher) {
		String voucher = "";

		voucher = sqlQuote(zabinfo.get(xvoucher));

		sql = "select xinvnum from aralc where xvoucher = '" + voucher + "'";
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			return "**error=Cannot Update Allocation Exist";
		}
		return "";
	}

	/**
	 * The first four characters of the form voucher are the transaction code whose xaction decides
	 * the sign. "Debit Customer" gives +1 and every other action gives -1. A voucher shorter than
	 * four characters throws. With the rate fixed at 1, base equals prime, so prime 250 writes
	 * xbase 250, xbalprime 250 and xbalbase 250.
	 */
	public String arBaseHead(String xvoucher) {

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
		String action = "";
		String voucher = "";
		voucher = zabDisplay.getField("xvoucher", form.objects).value;
		String xvoucher_ONE = sqlQuote(voucher.substring(0, (0 + 4)));

		prime = zabTools
				.getDouble(zabDisplay.getField("xprime", form.objects).value);

		exch = 1;
		action = zabinfo.getLookupValue(
				"xtrn.xaction(xtypetrn = 'AR Transactions' and xtrn = '"
						+ xvoucher_ONE + "')").toString();

		// A missing lookup value would already fail at toString above, so an action is required
		// here.
		if (action.equals("Debit Customer")) {
			sign = 1;
		} else {
			sign = -1;
		}

		if (sign == -1) {
			discprime = zabTools.getDouble(zabDisplay.getField("xdiscprime",
					form.objects).value);
			chgsprime = zabTools.getDouble(zabDisplay.getField("xchgsprime",
					form.objects).value);
		}

		base = prime * exch;
		discbase = discprime * exch;
		chgsbase = chgsprime * exch;
		sql = "update arhed set xbase = " + base + ", xsign = " + sign
				+ ",xbalprime = " + prime + ",xbalbase = " + base
				+ " where xvoucher = '" + sqlQuote(voucher) + "'";

		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");
		return s;
	}

	/**
	 * Signs the detail row opposite to the header rule: "Credit Customer" gives +1, anything else
	 * -1. The base is prime times the header rate, rounded to the ardef scale. Example: prime 100,
	 * rate 1.5, scale 2 gives 150. A missing rate row leaves exch at 0 and base at 0.
	 */
	public String arBaseDetail(String xvoucher) {
		String action = "";
		double prime = 0;
		double exch = 0;
		int scale = 0;
		int sign = 0;
		double base = 0;
		String voucher = "";
		String xvoucher_ONE = "";
		voucher = zabinfo.get(xvoucher);
		xvoucher_ONE = voucher.substring(0, (0 + 4));
		int row = 0;

		row = zabTools.getInt(zabDisplay.getField("xrow", form.objects).value);
		action = zabinfo.getLookupValue(
				"xtrn.xaction(xtypetrn = 'AR Transactions' and xtrn = '"
						+ xvoucher_ONE + "')").toString();

		if (action.equals("Credit Customer")) {
			sign = 1;
		} else {
			sign = -1;
		}
		sql = "select xscale from ardef";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			scale = zabTools.getInt(result[0]);
		}
		sql = "select xprime from artrn where xvoucher = '" + voucher
				+ "' and xrow = " + row + "";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			prime = zabTools.getDouble(result[0]);
		}
		sql = "select xexch from arhed where xvoucher = '" + voucher + "'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			exch = zabTools.getDouble(result[0]);
		}
		base = zabTools.getDouble(zabTools.round("" + (prime * exch), scale));
		sql = "update artrn set xbase = " + base + "" + ",xsign = " + sign
				+ " where xvoucher = '" + voucher + "' and xrow = " + row + "";

		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");
		return s;
	}

	/**
	 * Adds the signed header total to the signed detail total and stores "Balanced" only when the
	 * double sum is exactly zero. Example: header 500 with sign +1 and detail 500 with sign -1
	 * gives 0. The detail sign comes from the first artrn row returned, and it is applied to the
	 * whole detail sum.
	 */
	public String arCheckBal(String xvoucher) {

		String status = "";
		String voucher = "";
		double hvalue = 0;
		double dvalue = 0;
		int hsign = 0;
		int dsign = 0;

		voucher = zabinfo.get(xvoucher);

		sql = "select xsign from arhed where xvoucher = '" + voucher + "'";
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			hsign = zabTools.getInt(result[0]);
		}

		sql = "select xsign from artrn where xvoucher = '" + voucher + "'";
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			dsign = zabTools.getInt(result[0]);
		}

		sql = "select sum(xprime) from arhed where xvoucher = '" + voucher
				+ "'";
		result = zabinfo.getSqlValues(sql);
		if (result == null) {
			hvalue = 0;
		} else {
			hvalue = zabTools.getDouble(result[0]) * hsign;
		}
		sql = "select sum(xprime) from artrn where xvoucher = '" + voucher
				+ "'";
		result = zabinfo.getSqlValues(sql);
		if (result == null) {
			dvalue = 0;
		} else {
			dvalue = zabTools.getDouble(result[0]) * dsign;
		}
		hvalue = hvalue + dvalue;
		if (hvalue == 0) {
			status = "Balanced";
		} else {
			status = "Out of Balance";
		}
		sql = "update arhed set xstatusjv = '" + status + "' where xvoucher = '"
				+ voucher + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");
		return s;
	}

	/**
	 * Recalculates xbase on every detail row of the voucher, using the rate typed on the form
	 * rather than the stored header rate. It needs ardef to return a scale row, and it queries
	 * each row's xprime separately before updating it.
	 */
	public String DetailUpdate(String voucher) {
		double exch = 0;
		double prime = 0;
		double base = 0;
		int scale = 0;
		sql = "select xscale from ardef";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		scale = zabTools.getInt(result[0]);
		exch = zabTools.getDouble(zabDisplay.getField("xexch", form.objects).value);

		sql = "select xrow from artrn where xvoucher = '" + voucher + "'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			for (int i = 0; i < result.length; i++) {
				sql = "select xprime from artrn where xvoucher = '" + voucher
						+ "' and xrow = " + result[i] + "";
				datarow = zabinfo.getSqlValues(sql);
				prime = zabTools.getDouble(datarow[0]);
				base = zabTools.getDouble(zabTools.round("" + (prime * exch),
						scale));
				sql = "update artrn set xbase = " + base
						+ " where xvoucher = '" + voucher + "' and xrow = "
						+ result[i] + "";
				zabinfo.executeSql(sql);
			}
		}
		return s;
	}

	/**
	 * Accepts the supplier only if it exists in casup.
	 */
	public String errorHeadSup() {
		String supplier = "";
		supplier = zabDisplay.getField("xsup", form.objects).value;
		sql = "select xsup from casup where xsup = '" + supplier + "'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result == null) {
			return "**error=Wrong Supplier";
		}
		return "";
	}

	/**
	 * Same checks and messages as errorAlcAmtCheckar.
	 */
	public String errorAlcAmtCheckap() {
		double samount = 0;
		double sbalance = 0;
		samount = zabTools.getDouble(zabDisplay.getField("xamount",
				form.objects).value);
		sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",
				form.objects).value);
		if (samount < 0) {
			return "**error=Cannot Allow Negative Amount";
		}
		if (samount > sbalance) {
			return "**error=Greater Then Invoice Amount";
		}
		return "";
	}

	/**
	 * Net receivable is the job amount less income-tax and VAT percentages, minus payments made.
	 * Example: amount 10000, tax 5, VAT 15, paid 3000 gives 10000 - 500 - 1500 - 3000 = 5000. The
	 * mesjob row must exist, or value[0] fails. The payment sum is read only when at least one
	 * mesjobpay row exists.
	 */
	public String paymentUpdate(String job) {
		job = zabinfo.get(job);
		double itax = 0;
		double vat = 0;
		double amount = 0;
		double paidamt = 0;
		double balance = 0;
		String[] value = null;

		sql = "select xamount,xincometax,xvat from mesjob where xjob = '" + job
				+ "'";
		value = zabinfo.getSqlRow(sql);
		amount = zabTools.getDouble(value[0]);
		itax = zabTools.getDouble(value[1]) / 100;
		vat = zabTools.getDouble(value[2]) / 100;
		sql = "select xrow from mesjobpay where xjob = '" + job + "'";
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			sql = "select sum(xamount) from mesjobpay where xjob = '" + job
					+ "'";
			value = zabinfo.getSqlValues(sql);
			paidamt = zabTools.getDouble(value[0]);
		}

		balance = (amount - (amount * itax) - (amount * vat)) - paidamt;
		sql = "update mesjob set xbalance = " + balance
				+ " where xjob = '" + job + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");

		return "";
	}
	
	/**
	 * Posts receivable vouchers in the form's date and voucher ranges in two passes, one GL
	 * voucher per transaction code in each pass. The first pass groups arhedview totals by
	 * customer group against the group control account, then adds positive-sign open artoglview
	 * totals per account. The second pass handles open negative-sign rows. Each pass marks the
	 * source headers Confirmed with the GL number. A GL voucher whose detail lines do not sum to
	 * zero is flagged Out of Balance.
	 */
	public String TransferToGL() {

		String trnnum = "";
		String gcus = "";
		String trn = "";
		String[][] detailrow = null;
		String message = "";
		double vatamt = 0;
		double aitamt = 0;
		double discamt = 0;
		
		// InsertGLHeader reads the year from characters 0-3 and the month from 5-6, so this text
		// must start with a year-month-day date.
		String postdate = zabDisplay.getField("xdatecom", form.objects).value;
		postdate = postdate.substring(0, 10);
		String fvoucher = sqlQuote(zabDisplay.getField("xfvoucher", form.objects).value);
		String tvoucher = sqlQuote(zabDisplay.getField("xtvoucher", form.objects).value);
		java.sql.Date fdate = zabTools.getDate(zabDisplay.getField("xdate",
				form.objects).value.substring(0, 10));
		java.sql.Date tdate = zabTools.getDate(zabDisplay.getField("xdatedue",
				form.objects).value.substring(0, 10));
		String controlacc = "";
		int row = 0;

		sql = "select distinct xtrn from arhedview where " + "xdate between '"
				+ fdate + "' and '" + tdate + "'";

		sql += " and xvoucher between '" + fvoucher + "' and '" + tvoucher
				+ "'";

		datarow = zabinfo.getSqlValues(sql);
		// Quote doubling is reversed so the description shows the voucher bounds as typed.
		message = "Transfer from AR, From Transaction " + fvoucher.replace("''", "'") + " To "
					+ tvoucher.replace("''", "'") + " and Date from " + fdate + " To " + tdate;
		if (datarow != null) {
			for (int i = 0; i < datarow.length; i++) {
				// row restarts for each GL voucher, so its detail lines are numbered from 1.
				row = 0;
				trn = datarow[i];
				trnnum = "" + zabinfo.getLookupValue("xtrnp.xrel(xtypetrn = 'AR Transactions' and xtrn = '"
							+ trn + "' and xtyperel = 'GL Voucher')");
				// The related GL transaction code found by the lookup is passed to getTrn, whose
				// result becomes the voucher number used for the header, details and confirmation.
				trnnum = zabinfo.getTrn(id, "GL Voucher",trnnum,10);
				InsertGLHeader(trnnum, postdate, message);
				sql = "select xgcus,sum(xprime) from arhedview where " + "xdate between '"
						+ fdate + "' and '" + tdate + "'";
				sql += " and xvoucher between '" + fvoucher + "' and '" + tvoucher
						+ "' and xtrn='" + trn + "'";
				sql += " group by xgcus";
				resultrow = zabinfo.getSqlRows(sql);
				for (int j = 0; j < resultrow.length; j++) {
					 row++;
					gcus = resultrow[j][0];
					controlacc = ""+zabinfo.getLookupValue("xcodes.xacc(xtype = 'Customer Group' and xcode = '"
							+ gcus + "')");
					 InsertGLDetail(trnnum, controlacc, zabTools.getBigDecimal(resultrow[j][1]), row);
				}
			
					 sql = "select xacc,sum(xprime) from artoglview where "
					 + "xdate between '" + fdate + "' and '" + tdate + "'";
					 sql +=" and xvoucher between '" + fvoucher + "' and '" + tvoucher
					 + "' and xtrn='" + trn + "' and xstatusjv='Open' and xsign>0";
					 sql+=" group by xacc";
					 resultrow = zabinfo.getSqlRows(sql);
					 for(int j =0;resultrow!=null && j<resultrow.length;j++){
					 row++;
					 controlacc=resultrow[j][0];
					 InsertGLDetail(trnnum, resultrow[j][0], zabTools.getBigDecimal(resultrow[j][1]), row);
					 } //j
				
				sql="update arhed set xstatusjv='Confirmed'," +
				"xdocnum='"+trnnum+"' where xdate between '"+fdate+
				"' and '"+tdate+"'";
				sql+=" and xvoucher between '"+fvoucher+"' and '"+tvoucher+"'";
				sql+=" and xstatusjv ='Open' and left(xvoucher,4)='"+trn+"' and xsign>0";
				s = zabinfo.executeSql(sql);
				sql = "select sum(xprime) from acdetail where xvoucher='" + trnnum +"'";
				result = zabinfo.getSqlValues(sql);
				// Detail lines are signed amounts, so a non-zero sum means the generated voucher
				// does not balance; the header was inserted as Balanced and is downgraded here.
				if (zabTools.getDouble(result[0])!=0) {
				sql = "update acheader set xstatusjv='Out of Balance' where xvoucher='" + trnnum + "'";
				s = zabinfo.executeSql(sql);
				}
			}
		}
		// The second pass selects only open rows with negative sign, the ones the first pass's
		// confirmation update left untouched.
		row = 0;
		sql = "select distinct xtrn from artoglview where "
				+ "xdate between '" + fdate + "' and '" + tdate + "'";
		sql += " and xvoucher between '" + fvoucher + "' and '" + tvoucher
				+ "' and xsign<0 and xstatusjv='Open'";

		datarow = zabinfo.getSqlValues(sql);
		message = "Transfer from AR, From Transaction " + fvoucher.replace("''", "'") + " To "
					+ tvoucher.replace("''", "'") + " and Date from " + fdate + " To " + tdate;
		if (datarow != null) 
		{
			for (int i = 0; i < datarow.length; i++) 
			{
				row = 0;
				trn = datarow[i];
				trnnum = "" + zabinfo.getLookupValue("xtrnp.xrel(xtypetrn = 'AR Transactions' and xtrn = '"
							+ trn + "' and xtyperel = 'GL Voucher')");
				trnnum = zabinfo.getTrn(id, "GL Voucher",trnnum,10);
				InsertGLHeader(trnnum, postdate, message);
				// The group total includes VAT, AIT and discount, and is negated below by
				// prefixing "-" to the summed text.
				sql = "select xgcus," +
				"sum(xprime+xvatamt+aitamt+xdiscprime) from artoglview where " +
						"xdate between '"+fdate+"' and '"+tdate+"'";
				sql+=" and xvoucher between '"+fvoucher+"' and '"+tvoucher+"' and xtrn='"+trn+"'";
				sql+=" and xstatusjv ='Open' and xsign<0 group by xgcus";
				resultrow = zabinfo.getSqlRows(sql);
				for(int j =0;j<resultrow.length;j++){
				row++;
				gcus = resultrow[j][0];
				controlacc = ""+zabinfo.getLookupValue("xcodes.xacc(xtype = 'Customer Group' and xcode = '"+gcus+"')");
				InsertGLDetail(trnnum, controlacc, zabTools.getBigDecimal("-"+resultrow[j][1]), row);
				}
				
				// For this code the offsetting lines go per account with the same combined total.
				// Every other code posts to the bank account plus separate VAT, AIT and discount
				// lines.
				if(trn.equals("SR--")){
					sql = "select xacc,sum(xprime+xvatamt+aitamt+xdiscprime) from artoglview where " +
					"xdate between '"+fdate+"' and '"+tdate+"'";
					sql+=" and xvoucher between '"+fvoucher+"' and '"+tvoucher+"' and xtrn='"+trn+"'";
					sql+=" and xstatusjv='Open' and xsign<0";
					sql+=" group by xacc";
					resultrow = zabinfo.getSqlRows(sql);
					for(int j =0;j<resultrow.length;j++){
					  row++;
					controlacc=resultrow[j][0];
					InsertGLDetail(trnnum, resultrow[j][0], zabTools.getBigDecimal(resultrow[j][1]), row);
					} //j
			
				sql="update arhed set xstatusjv='Confirmed'," +
				"xdocnum='"+trnnum+"'";
				sql+="where xdate between '"+fdate+"' and '"+tdate+"'";
				sql+=" and xvoucher between '"+fvoucher+"' and '"+tvoucher+"'";
				sql+=" and xstatusjv ='Open' and left(xvoucher,4)='SR--'";
				zabinfo.executeSql(sql);
			} else {
				sql = "select xbank,sum(xprime),xgcus from artoglview where " +
				"xdate between '"+fdate+"' and '"+tdate+"'";
				sql+=" and xvoucher between '"+fvoucher+"' and '"+tvoucher+"' and xtrn='"+trn+"'";
				sql+=" and xstatusjv ='Open' and xsign<0 group by xbank,xgcus";
				resultrow = zabinfo.getSqlRows(sql);
				for(int j =0;j<resultrow.length;j++){
				row++;
				// An empty bank falls back to the artogli account for this transaction code and
				// customer group.
				if(resultrow[j][0].equals("")){
					controlacc = ""+zabinfo.getLookupValue("artogli.xacc(xtrn = '"+trn+"' and xgcus = '"+resultrow[j][2]+"')");
				} else {
					controlacc = resultrow[j][0];
				}
				InsertGLDetail(trnnum, controlacc, zabTools.getBigDecimal(resultrow[j][1]), row);
				}
				
				sql = "select xgcus,sum(xvatamt),sum(aitamt),sum(xdiscprime) from artoglview where " +
				"xdate between '"+fdate+"' and '"+tdate+"'";
				sql+=" and xvoucher between '"+fvoucher+"' and '"+tvoucher+"' and xtrn='"+trn+"'";
				sql+=" and xstatusjv ='Open' and xsign<0 group by xgcus";
				resultrow = zabinfo.getSqlRows(sql);
				if(resultrow!=null){
				for(int j =0;j<resultrow.length;j++){
				  gcus = resultrow[j][0];
				  vatamt = zabTools.getDouble(resultrow[j][1]);
				  aitamt = zabTools.getDouble(resultrow[j][2]);
				  discamt = zabTools.getDouble(resultrow[j][3]);
				  
				  // Each tax or discount line is added only when its group total is positive, and
				  // row advances only for lines actually inserted.
				  if(vatamt>0){
				  row++;
				  controlacc = ""+zabinfo.getLookupValue("xcodes.xaccvat(xtype = 'Customer Group' and xcode = '"+gcus+"')");
				  InsertGLDetail(trnnum, controlacc, zabTools.getBigDecimal("" + vatamt), row);
				  }
				  
				  if(aitamt>0){
				  row++;
				  controlacc = ""+zabinfo.getLookupValue("xcodes.xaccait(xtype = 'Customer Group' and xcode = '"+gcus+"')");
				  InsertGLDetail(trnnum, controlacc, zabTools.getBigDecimal("" + aitamt), row);
				  }
				  
				  if(discamt>0){
				  row++;
				  controlacc = ""+zabinfo.getLookupValue("xcodes.xaccdisc(xtype = 'Customer Group' and xcode = '"+gcus+"')");
				  InsertGLDetail(trnnum, controlacc, zabTools.getBigDecimal("" + discamt), row);
				  }				
				}//j
				} //rs
			  } //else
				// Confirms the negative-sign headers of this transaction code with the GL number,
				// then runs the same zero-sum balance check as the first pass.
				sql="update arhed set xstatusjv='Confirmed'," +
				"xdocnum='"+trnnum+"'";
				sql+="where xdate between '"+fdate+"' and '"+tdate+"'";
				sql+=" and xvoucher between '"+fvoucher+"' and '"+tvoucher+"'";
				sql+=" and xstatusjv ='Open' and left(xvoucher,4)='"+trn+"' and xsign<0";
				zabinfo.executeSql(sql);	
				sql = "select sum(xprime) from acdetail where xvoucher='" + trnnum +"'";
				result = zabinfo.getSqlValues(sql);
				if (zabTools.getDouble(result[0])!=0) {
				sql = "update acheader set xstatusjv='Out of Balance' where xvoucher='" + trnnum + "'";
				s = zabinfo.executeSql(sql);
				}
			} //i 
			return "";
		}
		return "";
	}

	/**
	 * Creates the GL header through command lines processed by zabDisplay. The header carries a
	 * currency code, rate 1, the posting date, the fiscal year and period, and an initial
	 * "Balanced" status. acdef must return its offset row.
	 */
	public void InsertGLHeader(String trnnum,String date,String message) {
		
		int per=0;
		int year=0;
		
		sql="select xoffset from acdef";
		result = zabinfo.getSqlRow(sql);
		int offset = zabTools.getInt(result[0]);
		per=zabTools.getInt(date.substring(5,7));
		year=zabTools.getInt(date.substring(0,4));
		// shift the calendar month into the fiscal period using the offset
		per=12+per-offset;
		// Example with offset 6: month 8 gives 14, so period 2 in the same year; month 3 gives 9,
		// so period 9 of the previous year. With offset 0 every month exceeds 12 and maps back to
		// itself.
		if(per<=12) { year=year-1; }else{per=per-12;}

			sa = new String[14];
			sa[0] = "buffer acheader";
			sa[1] = "set acheader.xvoucher=" + DQUOTE + trnnum + DQUOTE + "";
			sa[2] = "set acheader.xcur=" + DQUOTE + "BDT" + DQUOTE + "";
			sa[3] = "set acheader.xexch=1";
			sa[4] = "set acheader.xref=" + DQUOTE + "" + DQUOTE + "";
			sa[5] = "set acheader.xdate=" + DQUOTE + zabTools.getDate(date) + DQUOTE + "";
			sa[6] = "set acheader.xyear=" +year+ "";
			sa[7] = "set acheader.xper=" +per+ "";
			sa[8] = "set acheader.xstatusjv=" + DQUOTE + "Balanced" + DQUOTE + "";
			sa[9] = "set acheader.xlong=" + DQUOTE + message + DQUOTE + "";
			sa[10] = "set acheader.xdateref=" + DQUOTE + zabTools.getDate(date) + DQUOTE + "";
			sa[11] = "set acheader.zauserid=" +DQUOTE+ zabinfo.ses.getAttribute("email")+ DQUOTE + "";
			sa[12] = "set acheader.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) +DQUOTE+ "";
			sa[13] = "insert acheader";
			s = zabDisplay.process(sa, field, zabinfo, form);
	}

	/**
	 * Both xprime and xbase get the same amount, matching the rate of 1 set on the header; the
	 * description text is left empty.
	 */
	public void InsertGLDetail(String trnnum,String acc,BigDecimal prime,int row) {
		String modulename="";
			sa = new String[10];
			sa[0] = "buffer acdetail";
			sa[1] = "set acdetail.xvoucher="+DQUOTE + trnnum + DQUOTE + "";
			sa[2] = "set acdetail.xrow=" + row + "";
			sa[3] = "set acdetail.xacc=" + DQUOTE + acc + DQUOTE + "";
			sa[4] = "set acdetail.xprime=" +  prime + "";
			sa[5] = "set acdetail.xbase=" + prime+ "";
			sa[6] = "set acdetail.xlong=" + DQUOTE + modulename + DQUOTE + "";
			sa[7] = "set acdetail.zauserid=" +DQUOTE+ zabinfo.ses.getAttribute("email")+ DQUOTE + "";
			sa[8] = "set acdetail.ztime=" +DQUOTE +new Timestamp(System.currentTimeMillis())+DQUOTE+ "";
			sa[9] = "insert acdetail";
			s = zabDisplay.process(sa, field, zabinfo, form);
	}

}
