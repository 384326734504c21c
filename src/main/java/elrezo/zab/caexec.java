/*
 * Runs the AP (accounts payable) form hooks and the posting of AP vouchers to GL (general ledger).
 * getResult takes a command string and sends it to one of these: voucher head, detail or
 * allocation checks, a job payment balance update, an external process launch, or the GL transfer.
 * setData must run before any handler, because it supplies the zabinfo handle behind every SQL
 * call and the session user id. setForm must also run first, because it supplies the form whose
 * fields the handlers read. Most handlers read form fields, build SQL with quoted literals, run
 * updates through zabinfo and then refresh the form with the Show action. GL rows are written as
 * set-command scripts that zabDisplay.process executes.
 */
package elrezo.zab;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

public class caexec implements zabInterface {
	/**
	 * Set by setData and used by every handler for lookups, SQL execution and session attributes,
	 * so it must be set before getResult runs.
	 */
	public zabInfo zabinfo = null;
	public zabFields field = null;
	public zabForm form = null;
	/**
	 * Session user id, passed to zabinfo.getTrn when GL voucher numbers are allocated.
	 */
	public String id = null;
	/**
	 * Instance scratch buffers shared by several methods: InsertGLHeader and InsertGLDetail
	 * overwrite sa, sql, result and s. Callers therefore rebuild sql after calling them rather
	 * than reusing it.
	 */
	String[] sa = null;
	String sql = null;
	String s = null;
	String[] datarow = null;
	String[][] resultrow = null;
	String[] result = null;
	/**
	 * Wraps string values inside the set commands that zabDisplay.process executes.
	 */
	static final char DQUOTE = '"';

	/**
	 * Parses the command once plainly (a0) and once with brace delimiters (a). It dispatches on
	 * a0.c0, and for 'a' also on a0.c1. Handlers get a.arg, and apValidate also gets a.command.
	 * Any unmatched case returns an empty string.
	 */
	@Override
	public void setData(zabInfo data) {
		zabinfo = data;
		id = (String) zabinfo.ses.getAttribute("id");
	}

	@Override
	public void setForm(zabForm data) {
		form = data;
	}

	@Override
	public void setField(zabFields data) {
		field = data;
	}

	@Override
	public String getResult(String s) {
		Argument a0 = new Argument(s);
		Argument a = new Argument(s, '{', '}');
		switch (a0.c0) {
		case 'a':
			switch (a0.c1) {
			case 'p':
				return apValidate(a.arg, a.command);
			default:
				return paymentUpdate(a.arg);
			}
		case 'p':
			return paymentUpdate(a.arg);
		case 'r':
			return restoreDatabase(a.arg);
		case 't':
			return TransferToGL();
		}

		return "";
	}

	// AP form
	public String apValidate(String arg, String command) {
		// Picks after or before by the character at index 10 of command. A command shorter than 11
		// characters makes charAt throw StringIndexOutOfBoundsException.
		switch (command.charAt(10)) {
		case 'a':
			return apValidateAfter(arg, command);
		case 'b':
			return apValidateBefore(arg, command);
		}
		return "";
	}

	public String apValidateBefore(String arg, String command) {
		// The before branch reads index 16, one position later than the after branch reads. For
		// example, a command with 'b' at index 10 and 'h' at index 16 reaches
		// apValidateBeforeHead.
		switch (command.charAt(16)) {
		case 'a':
			return apValidateBeforeAllocate(arg);
		case 'd':
			return apValidateBeforeDetail(arg);
		case 'h':
			return apValidateBeforeHead(arg);
		}
		return "";
	}

	public String apValidateAfter(String arg, String command) {
		// Reads index 15: 'a', 'd' and 'h' select allocate, detail and head. Any other character
		// returns an empty string.
		switch (command.charAt(15)) {
		case 'a':
			return apValidateAfterAllocate(arg);
		case 'd':
			return apValidateAfterDetail(arg);
		case 'h':
			return apValidateAfterHead(arg);
		}
		return "";
	}

	/**
	 * Launches an external executable and does not wait for it or read its output. An IOException
	 * is only printed to standard error, and the caller always gets an empty string.
	 */
	public String restoreDatabase(String arg) {
		Process p = null;

		String command = "d:\\zabtest.exe";
		Runtime runtime = Runtime.getRuntime();

		try {

			p = runtime.exec(command);

		} catch (IOException ioe) {
			System.err.println("ProcessError:" + ioe.getMessage());
		}

		String s = "";
		return s;
	}

	public String apValidateBeforeHead(String arg) {
		String s = "";
		// s is still empty here, so the test is always true and the head check always delegates to
		// errorDetExistap.
		if (!s.startsWith("*error=")) {
			return errorDetExistap(arg);
		}
		return s;
	}

	public String apValidateAfterHead(String arg) {
		String s = "";
		String sql = "";
		String voucher = "";
		String result[] = null;
		// set voucher header
		apBaseHead(arg);
		return s;
	}

	public String apValidateBeforeDetail(String arg) {

		return "";
	}

	public String apValidateAfterDetail(String arg) {
		// set voucher detail, head for balance
		apBaseDetail(arg);
		apCheckBal(arg);
		return "";
	}

	public String apValidateBeforeAllocate(String arg) {

		return errorAlcAmtCheckap();
	}

	public String apValidateAfterAllocate(String arg) {
		String sql = "";
		String voucher = "";
		String result[] = null;
		String invoice = "";
		double totamt = 0;
		double invamt = 0;
		double balance = 0;
		double sbalance = 0;
		double amount = 0;
		double samount = 0;
		// The voucher comes from zabinfo by argument, while invoice, amount and balance come from
		// the current allocation row on the form.
		voucher = zabinfo.get(arg);
		invoice = zabDisplay.getField("xinvnum", form.objects).value;
		samount = zabTools.getDouble(zabDisplay.getField("xamount",
				form.objects).value);
		sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",
				form.objects).value);
		// total Prime of payment, voucher in aphed
		sql = "select xprime from aphed where xvoucher = '" + escapeSql(voucher) + "'";
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			totamt = zabTools.getDouble(result[0]);
		}
		// total Prime of invoice, voucher in apallocation
		sql = "select xprime from apallocation where xvoucher = '" + escapeSql(invoice)
				+ "'";
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			invamt = zabTools.getDouble(result[0]);
		}
		// total allocated amount of apalc for this voucher
		sql = "select sum(xamount) from apalc where xvoucher = '" + escapeSql(voucher)
				+ "'";

		// The apalc sum includes this row's previous amount, so adding back samount gives what
		// this row may still take. Example: voucher prime 1000, allocations summing to 700,
		// entered 200 gives balance 1000 - 700 + 200 = 500.
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			balance = totamt - zabTools.getDouble(result[0]) + samount;
		}

		// amount allocated in one row of apalc
		if (samount == 0) {
			samount = sbalance;
		}

		if (samount > sbalance) {
			samount = sbalance;
		}

		// Together with the previous clamp, these two tests set amount to the smallest of entry,
		// invoice balance and voucher balance. Example: entry 200, invoice balance 300, voucher
		// balance 500 gives 200. Entry 600 is clamped to 300 first and then stays 300.
		if (samount <= balance) {
			amount = samount;
		}

		if (samount >= balance) {
			amount = balance;
		}

		// update apalc
		sql = "update apalc set xamount = " + amount + " "
				+ "where xvoucher = '" + escapeSql(voucher) + "' and xinvnum = '" + escapeSql(invoice)
				+ "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");
		return "";
	}

	// Validation before Allocate
	public String errorAlcAmtCheckap() {
		double sbalance = 0;
		double samount = 0;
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

	// Validation before Change Head
	public String errorDetExistap(String arg) {
		String sql = "";
		String voucher = "";
		String result[] = null;
		voucher = zabinfo.get(arg);
		sql = "select xrow from aptrn where xvoucher = '" + escapeSql(voucher) + "'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			return "**error=Cannot Update Detail Exist";
		}
		sql = "select xinvnum from apalc where xvoucher = '" + escapeSql(voucher) + "'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			return "**error=Cannot Update Allocation Exist";
		}
		return "";
	}

	// set xbase of aphed
	public String apBaseHead(String arg) {
		String s = "";
		String sql = "";
		double prime = 0;
		double discprime = 0;
		double chgsprime = 0;
		double discbase = 0;
		double chgsbase = 0;
		double exch = 0;
		int scale = 0;
		int sign = 0;
		double base = 0;
		String[] result = null;
		String action = "";
		String voucher = "";
		// input field
		voucher = zabDisplay.getField("xvoucher", form.objects).value;
		// The first four characters are the transaction code used in the xtrn lookup. A voucher
		// shorter than four characters makes substring throw.
		String xvoucher_ONE = voucher.substring(0, 4);
		prime = zabTools.getDouble(zabDisplay.getField("xprime", form.objects).value);
		// The head keeps a fixed rate of 1, so base equals prime rounded to 2 places. That matches
		// the exchange rate of 1 written by InsertGLHeader.
		exch = 1;
		// find out which action
		action = zabinfo.getLookupValue(
				"xtrn.xaction(xtypetrn = 'AP Transactions' and xtrn = '"
						+ escapeSql(xvoucher_ONE) + "')").toString();

		// Any action other than Debit Supplier, including an empty lookup result, gives sign -1.
		if (action.equals("Debit Supplier")) {
			sign = 1;
		} else {
			sign = -1;
		}

		base = zabTools.getDouble(zabTools.round(prime * exch + "", 2));

		// update aphed
		sql = "update aphed set xbase = "
				+ base
				+ ", xsign = "
				+ sign
				+ ",xbalprime = "
				+ prime
				+ ",xbalbase="
				+ base
				+ " where xvoucher = '" + escapeSql(voucher) + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");
		return s;
	}

	// set xbase of aptrn
	public String apBaseDetail(String arg) {
		String s = "";
		String sql = "";
		String action = "";
		double prime = 0;
		double exch = 0;
		int scale = 0;
		int sign = 0;
		double base = 0;
		String[] result = null;
		String voucher = "";
		String xvoucher_ONE = "";
		voucher = zabinfo.get(arg);
		// The code prefix is read from zabinfo by argument here, whereas apBaseHead reads the
		// voucher from the form field.
		xvoucher_ONE = voucher.substring(0, 4);
		int row = 0;
		row = zabTools.getInt(zabDisplay.getField("xrow", form.objects).value);
		action = zabinfo.getLookupValue(
				"xtrn.xaction(xtypetrn = 'AP Transactions' and xtrn = '"
						+ escapeSql(xvoucher_ONE) + "')").toString();

		// The test is the opposite of apBaseHead's. For a Debit Supplier voucher the head gets 1
		// and the details get -1. For a Credit Supplier voucher the head gets -1 and the details
		// get 1. Any other action gives -1 to both.
		if (action.equals("Credit Supplier")) {
			sign = 1;
		} else {
			sign = -1;
		}
		// scale
		sql = "select xscale from apdef";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		// If apdef has no row, scale stays 0 and the base is rounded to whole units.
		if (result != null) {
			scale = zabTools.getInt(result[0]);
		}
		// prime
		sql = "select xprime from aptrn where xvoucher = '" + escapeSql(voucher)
				+ "' and xrow = " + row + "";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			prime = zabTools.getDouble(result[0]);
		}
		// exch
		sql = "select xexch from aphed where xvoucher = '" + escapeSql(voucher) + "'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		// If the header row is missing, exch stays 0 and the base becomes 0.
		if (result != null) {
			exch = zabTools.getDouble(result[0]);
		}
		// Example: prime 100, exch 84.5, scale 2 gives base 8450.00.
		base = zabTools.getDouble(zabTools.round(prime * exch + "", scale));
		sql = "update aptrn set xbase = " + base + "," + "xsign = " + sign
				+ " where xvoucher = '" + escapeSql(voucher) + "' and xrow = " + row + "";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");
		return s;
	}

	// check balance of aphed by adding aptrn
	public String apCheckBal(String arg) {
		String s = "";
		String sql = "";
		String status = "";
		String voucher = "";
		double hvalue = 0;
		double dvalue = 0;
		int hsign = 0;
		int dsign = 0;
		String result[] = null;
		voucher = zabinfo.get(arg);
		sql = "select xsign from aphed where xvoucher = '" + escapeSql(voucher) + "'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			// Only the first returned xsign is used for each table. This assumes all detail rows
			// of a voucher carry one sign, as apBaseDetail sets them.
			hsign = zabTools.getInt(result[0]);
		}
		sql = "select xsign from aptrn where xvoucher = '" + escapeSql(voucher) + "'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result != null) {
			dsign = zabTools.getInt(result[0]);
		}
		sql = "select sum(xprime) from aphed where xvoucher = '" + escapeSql(voucher)
				+ "'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result == null) {
			hvalue = 0;
		} else {
			hvalue = zabTools.getDouble(result[0]) * hsign;
		}
		sql = "select sum(xprime) from aptrn where xvoucher = '" + escapeSql(voucher)
				+ "'";
		sql = zabinfo.fillZid(sql);
		result = zabinfo.getSqlValues(sql);
		if (result == null) {
			dvalue = 0;
		} else {
			dvalue = zabTools.getDouble(result[0]) * dsign;
		}
		// Opposite signs let a balanced voucher net to zero. Example: head 500 with sign -1 and
		// details summing to 500 with sign 1 give 0, so the status is Open. The comparison is
		// exact on doubles.
		hvalue += dvalue;

		if (hvalue == 0) {
			// Open is the status TransferToGL selects, so only balanced vouchers are posted.
			status = "Open";
		} else {
			status = "Out of Balance";
		}
		sql = "update aphed set xstatusjv = '" + status + "' where xvoucher = '"
				+ escapeSql(voucher) + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");
		return s;
	}

	public String paymentUpdate(String arg) {
		String sql = "";
		String job = "";
		double amount = 0;
		double itax = 0;
		double vat = 0;
		double paidamt = 0;
		double balance = 0;
		String[] result = null;
		String[] value = null;
		job = zabinfo.get(arg);
		sql = "select xamount,xincometax,xvat" + " from mesjob"
				+ " where xjob = '" + escapeSql(job) + "'";
		value = zabinfo.getSqlRow(sql);

		amount = zabTools.getDouble(value[0]);
		// Income tax and VAT are stored as percentages and are turned into fractions here.
		itax = zabTools.getDouble(value[1]) / 100;
		vat = zabTools.getDouble(value[2]) / 100;
		sql = "select xrow from mesjobpay where xjob = '" + escapeSql(job) + "'";
		result = zabinfo.getSqlValues(sql);
		// Payments are summed only when at least one mesjobpay row exists. Otherwise paidamt stays
		// 0.
		if (result != null) {
			sql = "select sum(xamount) from mesjobpay where xjob = '" + escapeSql(job)
					+ "'";
			value = zabinfo.getSqlValues(sql);
			paidamt = zabTools.getDouble(value[0]);
		}
		// Example: amount 10000, tax 5%, VAT 15%, paid 3000 gives 10000 - 500 - 1500 - 3000 =
		// 5000.
		balance = amount - (amount * itax) - (amount * vat) - (paidamt);
		sql = "update mesjob" + " set xbalance = " + balance
				+ " where xjob = '" + escapeSql(job) + "'";
		zabinfo.executeSql(sql);
		zabDisplay.takeAction(zabinfo, form, "Show");

		return "";
	}

	/**
	 * Posts the AP vouchers in the form's date and voucher ranges in two passes. The first pass
	 * covers vouchers with xsign<0 and the second covers xsign>0. Each distinct transaction code
	 * gets its own GL header and numbered detail rows. Posted headers are then marked Confirmed.
	 */
	public String TransferToGL() {
		String trnnum = "";
		String message = "";
		String gsup = "";
		String trn = "";
		String[][] detailrow = null;
		String postdate = zabDisplay.getField("xdatecom", this.form.objects).value;
		// Only the first ten characters are kept, the date part that InsertGLHeader splits into
		// year and month.
		postdate = postdate.substring(0, 10);
		String fvoucher = zabDisplay.getField("xfvoucher", this.form.objects).value;
		String tvoucher = zabDisplay.getField("xtvoucher", this.form.objects).value;
		Date fdate = zabTools.getDate(zabDisplay.getField("xdate",
				this.form.objects).value.substring(0, 10));
		Date tdate = zabTools.getDate(zabDisplay.getField("xdatedue",
				this.form.objects).value.substring(0, 10));
		String controlacc = "";

		int row = 0;
		// get distinct trn from aphed
		sql = "select distinct xtrn from aphedview where xdate between '" + fdate
				+ "' and '" + tdate + "'";
		sql = sql + " and xvoucher between '" + escapeSql(fvoucher) + "' and '" + escapeSql(tvoucher)
				+ "'";
		datarow = zabinfo.getSqlValues(sql);

		message = "Transfer from AP, From Transaction "
				+ fvoucher + " To " + tvoucher + " and Date from "
				+ fdate + " To " + tdate;
		if (datarow != null) {
			for (int i = 0; i < datarow.length; i++) {
				// Row numbers restart at 1 for each GL voucher, because each code gets its own
				// header.
				row = 0;
				trn = datarow[i];
				trnnum = "" + zabinfo.getLookupValue(
						"xtrnp.xrel(xtypetrn = 'AP Transactions'"
								+ " and xtrn = '" + escapeSql(trn)
								+ "' and xtyperel = 'GL Voucher')");
				// The voucher number prefix comes from the AP-to-GL relation for this code, and
				// getTrn uses it to allocate a number.
				trnnum = zabinfo.getTrn(id, "GL Voucher", trnnum, 10);

				InsertGLHeader(trnnum, postdate, message);

				// get distinct supplier from aphed
				sql = "select xgsup,sum(xprime) from aphedview where xdate between '"
						+ fdate + "' and '" + tdate + "'";
				sql = sql + " and xvoucher between '" + escapeSql(fvoucher) + "' and '"
						+ escapeSql(tvoucher) + "' and xtrn='" + escapeSql(trn) + "'";
				sql = sql + " group by xgsup";
				resultrow = zabinfo.getSqlRows(sql);
				// This loop has no null guard, unlike the next one, so it expects at least one
				// supplier row for each code found above.
				for (int j = 0; j < resultrow.length; j++) {
					row += 1;
					gsup = resultrow[j][0];
					controlacc = "" + zabinfo
							.getLookupValue(
									"xcodes.xacc(xtype = 'Supplier Group' and xcode = '"
											+ escapeSql(gsup) + "')");
					// Supplier group control accounts are credited by prefixing a minus sign to
					// the summed prime text.
					InsertGLDetail(trnnum, controlacc, zabTools
							.getBigDecimal("-" + resultrow[j][1]), row);
				}
				// get total from aptoglview and insert into acdetail
				sql = "select xacc,sum(xprime) from aptoglview where xdate between '"
						+ fdate + "' and '" + tdate + "'";
				sql = sql + " and xvoucher between '" + escapeSql(fvoucher) + "' and '"
						+ escapeSql(tvoucher) + "' and xtrn='" + escapeSql(trn) + "'"
						+ " and xstatusjv='Open' and xsign<0";
				sql = sql + " group by xacc";
				resultrow = zabinfo.getSqlRows(sql);
				for (int j = 0; resultrow != null && j < resultrow.length; j++) {
					row += 1;
					controlacc = resultrow[j][0];
					// The expense accounts from aptoglview are posted with the sums as they come,
					// the other side of the credit above.
					InsertGLDetail(trnnum, resultrow[j][0], zabTools
							.getBigDecimal(resultrow[j][1]), row);
				}

				// update aphed status
				sql = "update aphed set xstatusjv='Confirmed' where xdate between '"
						+ fdate + "' and '" + tdate + "'";
				sql = sql + " and xvoucher between '" + escapeSql(fvoucher) + "' and '"
						+ escapeSql(tvoucher) + "'";
				// left(xvoucher,4) ties the status change to the same four-character code used to
				// build this GL voucher.
				sql = sql + " and xstatusjv ='Open' and left(xvoucher,4)='"
						+ escapeSql(trn) + "' and xsign<0";
				s = zabinfo.executeSql(sql);
			}
		}

		// The second pass covers vouchers with positive sign that are still Open. The first pass's
		// update touched only xsign<0 rows, so it does not change this selection.
		row = 0;

		// get distinct trn from aptoglview
		sql = "select distinct xtrn from aptoglview where xdate between '" + fdate
				+ "' and '" + tdate + "'";
		sql = sql + " and xvoucher between '" + escapeSql(fvoucher) + "' and '" + escapeSql(tvoucher)
				+ "' and xsign>0 and xstatusjv='Open'";
		datarow = zabinfo.getSqlValues(sql);

		message = "Transfer from AP, From Transaction "
				+ fvoucher + " To " + tvoucher + " and Date from "
				+ fdate + " To " + tdate;
		if (datarow != null) {
			for (int i = 0; i < datarow.length; i++) {
				row = 0;
				trn = datarow[i];
				trnnum = "" + zabinfo.getLookupValue(
						"xtrnp.xrel(xtypetrn = 'AP Transactions'"
								+ " and xtrn = '" + escapeSql(trn)
								+ "' and xtyperel = 'GL Voucher')");
				trnnum = zabinfo.getTrn(id, "GL Voucher", trnnum, 10);

				InsertGLHeader(trnnum, postdate, message);

				// get distinct supplier from aptoglview
				sql = "select xgsup,sum(xprime) from aptoglview where xdate between '"
						+ fdate + "' and '" + tdate + "'";
				sql = sql + " and xvoucher between '" + escapeSql(fvoucher) + "' and '"
						+ escapeSql(tvoucher) + "' and xtrn='" + escapeSql(trn) + "'";
				sql = sql + " and xstatusjv ='Open' and xsign>0 group by xgsup";
				resultrow = zabinfo.getSqlRows(sql);
				for (int j = 0; j < resultrow.length; j++) {
					row += 1;
					gsup = resultrow[j][0];

					// get control account from static codes
					controlacc = "" + zabinfo
							.getLookupValue(
									"xcodes.xacc(xtype = 'Supplier Group' and xcode = '"
											+ escapeSql(gsup) + "')");

					// In this pass the supplier group control accounts receive positive amounts.
					InsertGLDetail(trnnum, controlacc, zabTools
							.getBigDecimal(resultrow[j][1]), row);
				}
				sql = "select xbank,sum(xprime),xgsup from aptoglview where xdate between '"
						+ fdate + "' and '" + tdate + "'";
				sql = sql + " and xvoucher between '" + escapeSql(fvoucher) + "' and '"
						+ escapeSql(tvoucher) + "' and xtrn='" + escapeSql(trn) + "'";
				sql = sql + " and xstatusjv ='Open' and xsign>0 group by xbank,xgsup";
				resultrow = zabinfo.getSqlRows(sql);
				for (int j = 0; j < resultrow.length; j++) {
					row += 1;
					// Rows with no bank fall back to the aptogli account for this code and the
					// row's supplier group.
					if (resultrow[j][0].equals("")) {
						controlacc = "" + zabinfo
								.getLookupValue(
										"aptogli.xacc(xtrn = '" + escapeSql(trn)
												+ "' and xgsup = '" + escapeSql(resultrow[j][2])
												+ "')");
					} else {
						controlacc = resultrow[j][0];
					}
					// The bank side is posted negative, the other side of the supplier lines
					// above. Rows are grouped by bank and supplier group so the fallback lookup
					// can use the group.
					InsertGLDetail(trnnum, controlacc, zabTools
							.getBigDecimal("-" + resultrow[j][1]), row);
				}
				sql = "update aphed set xstatusjv='Confirmed'";
				sql = sql + "where xdate between '" + fdate + "' and '" + tdate
						+ "'";
				sql = sql + " and xvoucher between '" + escapeSql(fvoucher) + "' and '"
						+ escapeSql(tvoucher) + "'";
				sql = sql + " and xstatusjv ='Open' and left(xvoucher,4)='"
						+ escapeSql(trn) + "' and xsign>0";
				zabinfo.executeSql(sql);
			}
			return "";
		} else {
			return "";
		}

	}

	// Insert into acheader
	public void InsertGLHeader(String trnnum, String date, String message) {
		// Derives the fiscal period from the date and the xoffset in acdef. The shared sql and
		// result fields are overwritten here.
		int per = 0;
		int year = 0;

		sql = "select xoffset from acdef";
		result = zabinfo.getSqlRow(sql);
		int offset = zabTools.getInt(result[0]);
		String modulename = "Transfer from AP";
		per = zabTools.getInt(date.substring(5, 7));
		year = zabTools.getInt(date.substring(0, 4));
		// Example with offset 6: month 3 gives 15 - 6 = 9, which is 12 or less, so the period is 9
		// and the fiscal year is the calendar year minus one. Month 8 gives 14, so the period is 2
		// in the same year. With offset 0 every month maps to itself.
		per = (12 + per) - offset;
		if (per <= 12) {
			year = year - 1;
		} else {
			per = per - 12;
		}

		// A buffer, set, insert script. Its order matters: the buffer command opens the record,
		// the set commands fill its fields and the insert command writes it.
		sa = new String[14];
		sa[0] = "buffer acheader";
		sa[1] = "set acheader.xvoucher=" + DQUOTE + trnnum + DQUOTE;
		sa[2] = "set acheader.xcur=" + DQUOTE + "BDT" + DQUOTE;
		sa[3] = "set acheader.xexch=" + 1;
		sa[4] = "set acheader.xref=" + DQUOTE + DQUOTE;
		sa[5] = "set acheader.xdate=" + DQUOTE + zabTools.getDate(date)
				+ DQUOTE;
		sa[6] = "set acheader.xyear=" + year;
		sa[7] = "set acheader.xper=" + per;
		// Headers are created already marked Balanced, and the exchange rate of 1 means base
		// equals prime.
		sa[8] = "set acheader.xstatusjv=" + DQUOTE + "Balanced" + DQUOTE;
		sa[9] = "set acheader.xlong=" + DQUOTE + message + DQUOTE;
		sa[10] = "set acheader.xdateref=" + DQUOTE + zabTools.getDate(date)
				+ DQUOTE;
		sa[11] = "set acheader.zauserid=" + DQUOTE
				+ zabinfo.ses.getAttribute("email") + DQUOTE;
		sa[12] = "set acheader.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis())
				+ DQUOTE;
		sa[13] = "insert acheader";
		s = zabDisplay.process(sa, field, zabinfo, form);
	}

	// Insert into acdetail
	public void InsertGLDetail(String trnnum, String acc, BigDecimal prime,
			int row) {
		// Same script shape as the header. xprime and xbase get the same value because the header
		// rate is fixed at 1.
		sa = new String[10];
		sa[0] = "buffer acdetail";
		sa[1] = "set acdetail.xvoucher=" + DQUOTE + trnnum + DQUOTE;
		sa[2] = "set acdetail.xrow=" + row;
		sa[3] = "set acdetail.xacc=" + DQUOTE + acc + DQUOTE;
		sa[4] = "set acdetail.xprime=" + prime;
		sa[5] = "set acdetail.xbase=" + prime;
		sa[6] = "set acdetail.xlong=" + DQUOTE + DQUOTE;
		sa[7] = "set acdetail.zauserid=" + DQUOTE
				+ zabinfo.ses.getAttribute("email") + DQUOTE;
		sa[8] = "set acdetail.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis())
				+ DQUOTE;
		sa[9] = "insert acdetail";
		s = zabDisplay.process(sa, field, zabinfo, form);
	}

	// Quote a value for use inside a SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
