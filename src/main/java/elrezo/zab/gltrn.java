/*
 * Carries out the database side of voucher handling for a journal ledger (acheader, acdetail,
 * acbal), customer vouchers (arhed, artrn, aralc) and supplier vouchers (aphed, aptrn, apalc).
 * getResult is the single entry point: it reads a command from its parameter and hands the
 * argument part to validation, base-amount, balance-check, posting, unposting, year-end, payment,
 * ledger-transfer or balance-transfer methods. These methods build SQL text or buffer/set/insert
 * command arrays and run them through zabinfo and zabDisplay, and mostly return "" or a message
 * starting with "**error=". setData must be called first because it caches the session id used as
 * zid, and setForm must be called before any method that reads form.objects. Status values in
 * xstatusjv link the steps: balance checks write Balanced or Out of Balance, posting picks only
 * Balanced vouchers and marks them Posted, and transfers mark source vouchers Transfered or
 * Confirmed.
 */
package elrezo.zab;

import java.math.BigDecimal;
import java.sql.Date;

public class gltrn implements zabInterface {
  /**
   * Database and session access used by nearly every method; it is set by setData, which must run
   * before any query is built.
   */
  public zabInfo zabinfo = null;
  public zabFields field = null;
  /**
   * Current screen; zabDisplay.getField reads entered values such as xvoucher, xacc and xamount
   * from form.objects, so setForm must run before the methods that read it.
   */
  public zabForm form = null;
  /**
   * Session id cached by setData. It is pasted unquoted into queries as zid = id (validatePer,
   * checkAcBal, calcBaseAc) and passed to zabinfo.getTrn whenever a new voucher number is drawn.
   */
  public String id = null;
  /**
   * Wraps text values inside the set lines of the command arrays given to zabDisplay.process;
   * numeric values are written without it.
   */
  static final char DQUOTE = '"';
  public void setData(zabInfo zabinfo) {
    this.zabinfo = zabinfo;
    // The id attribute is read from the session once, so later changes to it are not seen until
    // setData runs again.
    id = (String)zabinfo.ses.getAttribute("id");
  }

  public void setForm(zabForm form) {
    this.form = form;
  }

  public void setField(zabFields field) {
    this.field = field;
  }

  /**
   * Doubles each single quote so a value can sit inside a single-quoted SQL literal, e.g. a'b
   * becomes a''b; null passes through as null.
   */
  private static String sqlEsc(String s) {
    return s == null ? null : s.replace("'", "''");
  }

  /**
   * Routes a command to its handler: args0 supplies the selectors c0, c1 and c2, and args1
   * supplies the argument text (arg) and the command text (command) that the nested dispatchers
   * index into. An unmatched c0 returns "", while c0 'c', and any 'a' whose c1 and c2 match
   * nothing, end in ConfirmBalTransfer.
   */
  public String getResult(String param) {
    Argument args0 = new Argument(param);
    Argument args1 = new Argument(param, '{', '}');
    switch (args0.c0){
      case 'a' :
        // Every branch of this inner switch returns, so case 'a' never falls through into case
        // 'c'.
        switch (args0.c1){
          case 'p': return apValidate(args1.arg,args1.command);
          case 'r': return arValidate(args1.arg,args1.command);
          default:
            // When c1 is neither 'p' nor 'r', c2 picks the journal action: post, unpost, validate
            // or year end.
            switch (args0.c2){
              case 'p': return acPost(args1.arg);
              case 'u': return acUnPost(args1.arg);
              case 'v': return acValidate(args1.arg,args1.command);
              case 'y': return acYearEnd(args1.arg);
              default: return ConfirmBalTransfer(args1.arg);
            }
        }
      // The break leaves the switch and reaches the ConfirmBalTransfer call after it, which is the
      // same handler as the default of the c2 switch.
      case 'c' : break;
      case 'd' : return dayPost(args1.arg);
      case 'p' : return paymentUpdate(args1.arg);
      case 't' : return Transfer(args1.arg,args1.command);
      default : return "";
    }
    return ConfirmBalTransfer(args1.arg);
  }
  /**
   * Chooses single or batch ledger transfer by the character at index 12 of command. A command
   * shorter than 13 characters throws StringIndexOutOfBoundsException, and any other character
   * returns "".
   */
  public String Transfer(String parameter,String command){
    switch (command.charAt(12)){
      case 's' : return TransferToGLSingle(parameter);
      case 'b' : return TransferToGLBatch(parameter);
      default : return "";
    }
  }
  /**
   * The character at index 10 picks the before ('b') or after ('a') checks; acValidateBefore then
   * reads index 16 and acValidateAfter reads index 15 to pick header or detail.
   */
  public String acValidate(String parameter,String command){
    String msg="";
    switch(command.charAt(10)){
      case 'b' : return acValidateBefore(parameter,command);
      case 'a' : return acValidateAfter(parameter,command) ;
    default : return msg;
    }
  }
  public String acValidateAfter(String parameter,String command){
    String msg="";
    switch(command.charAt(15)){
      case 'h' : return acValidateAfterHeader(parameter);
      case 'd' : return acValidateAfterDetail(parameter);
    default : return msg;
    }
  }
  public String acValidateBefore(String parameter,String command){
    String msg="";
    switch(command.charAt(16)){
      case 'h' : return acValidateBeforeHeader(parameter);
      case 'd' : return acValidateBeforeDetail(parameter);
    default : return msg;
    }
  }
  /**
   * Uses the same index layout as acValidate: index 10 picks before or after, then index 16 or 15
   * picks head ('h'), detail ('d') or allocation ('a').
   */
  public String arValidate(String param, String command){
    switch (command.charAt(10)){
      case 'b' : return arValidateBefore(param,command);
      case 'a' : return arValidateAfter(param,command);
      default : return "";
    }
  }
  public String arValidateBefore(String param, String command){
    switch (command.charAt(16)){
      case 'h' : return arValidateBeforeHead(param);
      case 'd' : return arValidateBeforeDetail(param);
      case 'a' : return arValidateBeforeAllocate(param);
      default : return "";
    }
  }
  public String arValidateAfter(String param, String command){
    switch (command.charAt(15)){
      case 'h' : return arValidateAfterHead(param);
      case 'd' : return arValidateAfterDetail(param);
      case 'a' : return arValidateAfterAllocate(param);
      default : return "";
    }
  }
  public String acValidateBeforeHeader(String parameter){
    // msg is still empty when it is tested, so validatePer always runs, and its result ("" or a
    // **error= text) is returned.
    String msg="";
    // check period
    if (!msg.startsWith("**error="))
      msg=validatePer(parameter);
  return msg;
  }
  public String acValidateBeforeDetail(String parameter){
    String msg="";
  return msg;
  }
  public String acValidateAfterDetail(String parameter){
    // checkAcBal runs before calcBaseAcAll; the balance status depends only on xprime, so it does
    // not need the base amounts. The method returns "" whatever the outcome.
    String msg="";
    checkAcBal(parameter);
    calcBaseAcAll(parameter);
  return msg;
  }
  public String acValidateAfterHeader(String parameter){
    // Base amounts are recalculated only when the voucher named by the first comma-separated key
    // already has detail rows; a null from getSqlValues is treated as no rows.
    String msg="";
    String[] parts= zabTools.parse(parameter,",");
    String voucher = zabinfo.get(parts[0]);
    String[] result = zabinfo.getSqlValues("select xrow from acdetail where xvoucher = '"+sqlEsc(voucher)+"'");
    if (result != null)
    calcBaseAcAll(parameter);
  return msg;
  }

  /**
   * Validate period for Accounts Transaction
   **/
  public String validatePer(String parameter){
    // Compares the entered period with the current period in acdef, with both packed as
    // year*100+period, e.g. year 24 and period 3 give 2403. acdef.xaccrule applies only when
    // acdef.xgetper is "1-From Date": "1-Current period only" demands equality, "2-Current period
    // and Greater" rejects earlier periods, and any other setting passes.
    String msg = "";
    // parts[0] and parts[1] hold keys that zabinfo.get resolves to the year and the period.
    String[] parts = zabTools.parse(parameter, ",");
    int year = zabTools.getInt(zabinfo.get(parts[0]))*100;
    int per = zabTools.getInt(zabinfo.get(parts[1]));
    int syerper = year+per;
    int dyerper = 0;
    // Reads the settings row for this session's zid; if there is no row, validation stops with an
    // error.
    String[] defyerper = zabinfo.getSqlRow("select xyear,xper,xaccrule,xgetper from acdef where zid ="+id);
    if (defyerper == null) {
      msg = "**error=Default File is Empty";
      return msg;
    }
    if (defyerper != null) {
      dyerper = zabTools.getInt(defyerper[0])*100+zabTools.getInt(defyerper[1]);
    }
    // Example: with acdef at 2405 and rule 2, entering 2404 fails with Wrong Period while 2405 and
    // 2406 pass; with rule 1 only 2405 passes.
    if (defyerper[3].equalsIgnoreCase("1-From Date")) {
      if (defyerper[2].equalsIgnoreCase("1-Current period only")) {
        if (syerper != dyerper)
         msg = "**error=Enter Transaction for current period only";
      }
      else if (defyerper[2].equalsIgnoreCase("2-Current period and Greater")) {
        if (syerper < dyerper)
         msg = "**error=Wrong Period";
      }
    }
  return msg;
  }
  public String errorDetailAccac() {
    // Rejects the form's xacc when no acmst row has that code. zabinfo.fillZid rewrites the query
    // before it runs, and a null result counts as not found.
    String acc = "";
    String sql = "";
    String[] result = null;
    acc = sqlEsc(zabDisplay.getField("xacc", form.objects).value);
    sql = "select xacc from acmst where xacc = " + "'" + acc +
        "'";
    sql = zabinfo.fillZid(sql);
    result = zabinfo.getSqlValues(sql);
    if (result == null)
      return "**error=Wrong Account Code";
    return "";
  }

  public void checkAcBal(String parameter) {
    // Sets acheader.xstatusjv for the voucher from the sum of its acdetail xprime: exactly zero
    // gives Balanced and anything else gives Out of Balance, e.g. rows of 500 and -500 balance
    // while 500 and -499 do not. acPost and dayPost pick only Balanced vouchers, so this status
    // controls which vouchers can be posted.
    String msg = "";
    String[] parts = zabTools.parse(parameter,",");
    String voucher = zabinfo.get(parts[0]);
    String status = "";
    String sql = "select sum(xprime) from acdetail";
    sql += " where xvoucher = " + "'" + voucher + "'";
    String[] result = zabinfo.getSqlValues(sql);
    // The sum is converted with zabTools.getDouble and compared exactly with 0.
    if (zabTools.getDouble(result[0]) != 0) {
      status = "Out of Balance";
    } else {
      status = "Balanced";
    }
    // The update is limited to this session's zid as well as the voucher.
    msg = "update acheader set xstatusjv = " + "'" + status +
        "'" + " where zid = " + id + " and xvoucher = " +
        "'" + voucher + "'";
    zabinfo.executeSql(msg);
  }

  /*
   * Calculate base amount for one account transaction row
   * parameters : xvoucher, xrow, xprime, xexch
   * performed  : Base = Prime * xexch
   */
  public void calcBaseAc(String parameter) {
    // Computes base for one acdetail row as prime times exchange rate, e.g. prime 100 and rate 1.5
    // give 150.0. All four inputs are keys resolved through zabinfo.get, and the product passes
    // through its string form and zabTools.getDouble before it is written.
    String msg = "";
    String[] parts = zabTools.parse(parameter,",");
    String voucher = zabinfo.get(parts[0]);
    int row = zabTools.getInt(zabinfo.get(parts[1]));
    double prime = zabTools.getDouble(zabinfo.get(parts[2]));
    double exch = zabTools.getDouble(zabinfo.get(parts[3]));
    double base = zabTools.getDouble(prime*exch+"");

    msg = "update acdetail set xbase =" + base + " where zid =" + id +
        " and xvoucher = " + "'" + voucher + "'" +
        " and xrow =" + row;
    zabinfo.executeSql(msg);

  }

  /*
   * Calculate base amount for all acdetail rows of a voucher
   * parameter : xvoucher
   * performed : Base = Prime * xexch from header
   */
  public void calcBaseAcAll(String parameter) {
    // Rewrites xbase on every acdetail row of the voucher using the header's exchange rate, so a
    // changed header rate reaches all lines. Each row's prime is fetched with its own query and
    // multiplied as BigDecimal; with both values at scale 2, 200.00 times 1.25 yields 250.0000,
    // because BigDecimal.multiply adds the scales.
    String msg = "";
    String[] parts = zabTools.parse(parameter,",");
    String voucher = zabinfo.get(parts[0]);
    // The rate is read once, outside the loop, and reused for every row.
    BigDecimal exch = zabTools.getBigDecimal(zabinfo.getLookupValue("acheader.xexch" +
        "(xvoucher = " + "'" + voucher + "'" + ")") + "");// exchange rate from header
    String[] primeval = null;
    BigDecimal prime = new BigDecimal(0);
    BigDecimal base = new BigDecimal(0);
    int year = 0;
    int per = 0;
    String[] datarow = zabinfo.getSqlValues
        ("select xrow from acdetail where xvoucher ="
         + "'" + voucher + "'");
    if (datarow != null) {
      for (int i = 0; i < datarow.length; i++) {
        primeval = zabinfo.getSqlRow
            ("select xprime from acdetail where xvoucher ="
             + "'" + voucher + "'" + " and xrow =" + datarow[i]);
        // select prime value from detail
        prime = zabTools.getBigDecimal(primeval[0]);
           base = prime.multiply(exch);
           // calculate the base value
          msg =
            "update acdetail set xbase =" + base +
            " where xvoucher = " + "'" + voucher + "'" +
            " and xrow =" + datarow[i];
        // update the detail base
          zabinfo.executeSql(msg);
          // The screen is refreshed after each row's update rather than once after the loop, so a
          // voucher with n rows triggers n Show actions.
          zabDisplay.takeAction(zabinfo, form, "Show");
      }
    }
  }

  /**
   * Year End Transaction
   */
  public String acYearEnd(String Parameter) {
    // Builds opening balances (period 0) for the year after the one named by parts[0]. Income and
    // expenditure totals are folded into one amount on the acdef.xaccpl account, and every other
    // account's balance from acbalview is copied forward. All rows go under one new voucher
    // numbered with the OB-- prefix.
    String msg = "";
    String[] parts = zabTools.parse(Parameter, ",");
    int endyear = zabTools.getInt(zabinfo.get(parts[0]));
    int newyear = endyear + 1;
    String sql = "";
    String[] checkbal = null;
    String[] createbal = null;
    String[] result = null;
    String check = "0";
    BigDecimal incprime = new BigDecimal("0");
    // xoffset, zero-padded to two digits, becomes the month part of the opening-balance date
    // below.
    sql = "select xoffset from acdef";
    result = zabinfo.getSqlRow(sql);
    int offset = zabTools.getInt(result[0]);

// delete existing opening balance from account balance

    sql = "delete from acbal where xyear = " + newyear + " and xper =0";
    // Existing period-0 rows of the new year are deleted first, so running the year end again
    // replaces the opening balances instead of adding a second set.
    zabinfo.executeSql(sql);

// retrieve year profit and loss head

    sql = "select xaccpl from acdef";
    checkbal = zabinfo.getSqlRow(sql);
    String accpl = checkbal[0];

// calculate expenditure sum total of the ending year

    sql = "select sum(xprime) from acbalview where xyear =" + endyear +
        " and xacctype = 'Expenditure'";
    checkbal = zabinfo.getSqlValues(sql);
    BigDecimal expprime = zabTools.getBigDecimal("0");
    // The null check covers a sum over no matching rows, which leaves the total at 0.
    if (checkbal[0] != null)
      expprime = zabTools.getBigDecimal(checkbal[0]);

// calculate income sum total of the ending year

    sql = "select sum(xprime) from acbalview where xyear = " + endyear +
        " and xacctype = 'Income'";
    checkbal = zabinfo.getSqlValues(sql);
    if (checkbal[0] != null)
      incprime = zabTools.getBigDecimal(checkbal[0]);
    // expprime now holds income plus expenditure, and this single figure is what the profit and
    // loss account receives.
    expprime = incprime.add(expprime);

// retrieve debit and credit in sql

    sql = "select xacc,xcur,xdiv,xsec,xproj,xprime,xbase,xsub from acbalview where xyear =" +
        endyear + " and xacctype <> 'Expenditure' and xacctype<>'Income'";
    // Every account type other than Expenditure and Income is carried forward, with one row for
    // each combination the view returns.
    String[][] endbal = zabinfo.getSqlRows(sql);

// now insert data into account balance

    if (endbal != null) {
      // Row numbers step by 10, and the profit and loss row takes the slot right after the first
      // carried balance, e.g. three balances give rows 10, 20 (profit and loss), 30 and 40.
      int row = 10;
      // One voucher number covers every row inserted by this run.
      String trnnum = zabinfo.getTrn(id, "GL Voucher", "OB--", 10);
      Date today = new Date(System.currentTimeMillis());
      // Builds newyear-MM-28, where MM is the zero-padded offset, e.g. offset 7 gives month 07;
      // day 28 exists in every month. This replaces the current-date value set on the line before.
      today = zabTools.getDate(newyear + "-" + zabTools.padL(offset + "", 2, '0') + "-28"); //concat year + period offset + 28

  //set detail

      for (int i = 0; i < endbal.length; i++) {
        // Command array for zabDisplay.process: a buffer line, set lines for the columns, and a
        // closing insert line. Every array built in this class keeps that order.
        createbal = new String[17];
        createbal[0] = "buffer acbal";
        createbal[1] = "set acbal.xvoucher=" + DQUOTE + trnnum +
            DQUOTE;
        createbal[2] = "set acbal.xrow=" + row;
        createbal[3] = "set acbal.xcur=" + DQUOTE + endbal[i][1] +
            DQUOTE;
        createbal[4] = "set acbal.xyear=" + newyear;
        createbal[5] = "set acbal.xper=0";
        createbal[6] = "set acbal.xacc=" + DQUOTE + endbal[i][0] +
            DQUOTE;
        createbal[7] = "set acbal.xdiv=" + DQUOTE + endbal[i][2] +
            DQUOTE;
        createbal[8] = "set acbal.xsec=" + DQUOTE + endbal[i][3] +
            DQUOTE;
        createbal[9] = "set acbal.xproj=" + DQUOTE + endbal[i][4] +
            DQUOTE;
        // Amounts pass through zabTools.getBigDecimal and are written unquoted, unlike the text
        // columns wrapped in DQUOTE.
        createbal[10] = "set acbal.xprime=" +
            zabTools.getBigDecimal(endbal[i][5]);
        createbal[11] = "set acbal.xbase=" +
            zabTools.getBigDecimal(endbal[i][6]);
        createbal[12] = "set acbal.xsub=" + DQUOTE + endbal[i][7] +
            DQUOTE;
        createbal[13] = "set acbal.xdate=" + DQUOTE + today +
            DQUOTE;
        createbal[14] = "set acbal.xlong=" + DQUOTE + DQUOTE;
        createbal[15] = "set acbal.xref=" + DQUOTE + DQUOTE;
        createbal[16] = "insert acbal";
        msg = zabDisplay.process(createbal, field, zabinfo, form);
        // check flips to 1 after the first pass, so at most one profit and loss row is written; it
        // takes currency, division, section, project and xsub from the first carried balance.
        if (check.equals("0")) {
          row += 10;
          createbal = new String[17];
          createbal[0] = "buffer acbal";
          createbal[1] = "set acbal.xvoucher=" + DQUOTE + trnnum +
              DQUOTE;
          createbal[2] = "set acbal.xrow=" + row;
          createbal[3] = "set acbal.xcur=" + DQUOTE + endbal[i][1] +
              DQUOTE;
          createbal[4] = "set acbal.xyear=" + newyear;
          createbal[5] = "set acbal.xper=0";
          createbal[6] = "set acbal.xacc=" + DQUOTE + accpl +
              DQUOTE;
          createbal[7] = "set acbal.xdiv=" + DQUOTE + endbal[i][2] +
              DQUOTE;
          createbal[8] = "set acbal.xsec=" + DQUOTE + endbal[i][3] +
              DQUOTE;
          createbal[9] = "set acbal.xproj=" + DQUOTE + endbal[i][4] +
              DQUOTE;
          // Prime and base both get expprime, with no exchange conversion.
          createbal[10] = "set acbal.xprime=" + expprime;
          createbal[11] = "set acbal.xbase=" + expprime;
          createbal[12] = "set acbal.xsub=" + DQUOTE + endbal[i][7] +
              DQUOTE;
          createbal[13] = "set acbal.xdate=" + DQUOTE + today +
              DQUOTE;
          createbal[14] = "set acbal.xlong=" + DQUOTE + DQUOTE;
          createbal[15] = "set acbal.xref=" + DQUOTE + DQUOTE;
          createbal[16] = "insert acbal";
          msg = zabDisplay.process(createbal, field, zabinfo, form);
          check = "1";
        }
        row += 10;
      }
        // Returns "" whether or not any balance rows existed; the process results left in msg are
        // not passed back.
        return "";
    }
    return "";
  }

  /**
   * Posting For GL Voucher
   */
  public String acPost(String Parameter) {
    // Posts every Balanced voucher of the given year and period whose number lies between parts[3]
    // and parts[4] inclusive. Each acdetail row is copied into acbal, then the header is marked
    // Posted so a later run skips it. Voucher bounds compare as strings, so a range from A1 to A2
    // also takes A10.
    String[] parts = zabTools.parse(Parameter, ",");
    int year = zabTools.getInt(zabinfo.get(parts[0]));
    int per = zabTools.getInt(zabinfo.get(parts[1]));
    String sql = "";
    String msg = "";
    String[] result = null;
    String[] datarow = null;
    String[] detailrow = null;
    String ftrn = sqlEsc(zabinfo.get(parts[3]));
    String ttrn = sqlEsc(zabinfo.get(parts[4]));
    sql = "select xvoucher from acheader where ";
    // year and per are integers, so they are written without quotes.
    sql += " xyear = " + year + " and xper = " + per;
    sql += " and xvoucher >= " + "'" + ftrn + "'";
    sql += " and xvoucher <= " + "'" + ttrn + "'";
    sql += " and xstatusjv = " + "'" + "Balanced" + "'";

    result = zabinfo.getSqlValues(sql);
    if (result != null) {
      for (int i = 0; i < result.length; i++) {
        sql = "select xrow from acdetail where xvoucher=" + "'" +
            result[i] + "'";
        detailrow = zabinfo.getSqlValues(sql);
        // The header date is read once per voucher, and its first 10 characters become acbal.xdate
        // for every line, so xdate must hold at least 10 characters.
        String[] daterow = zabinfo.getSqlRow("select xdate from acheader where xvoucher="+ "'" +result[i]+ "'");
        if (detailrow != null) {
          for (int j = 0; j < detailrow.length; j++) {
            sql =
                "select xacc,xdiv,xsec,xproj,xprime,xbase,xlong,xsub from acdetail where xvoucher="
                + "'" + result[i] + "'" + " and xrow=" +
                zabTools.getInt(detailrow[j]);
            // Each row is fetched again by its xrow, which getInt turns into a number.
            datarow = zabinfo.getSqlRow(sql);
            // Select Detail Row
            String[] createbal = new String[17];
            createbal[0] = "buffer acbal";
            createbal[1] = "set acbal.xvoucher=" + DQUOTE + result[i] +
                DQUOTE;
            createbal[2] = "set acbal.xrow=" + zabTools.getInt(detailrow[j]);
            createbal[3] = "set acbal.xacc=" + DQUOTE + datarow[0] +
                DQUOTE;
            createbal[4] = "set acbal.xdiv=" + DQUOTE + datarow[1] +
                DQUOTE;
            createbal[5] = "set acbal.xsec=" + DQUOTE + datarow[2] +
                DQUOTE;
            createbal[6] = "set acbal.xproj=" + DQUOTE + datarow[3] +
                DQUOTE;
            createbal[7] = "set acbal.xprime=" +
                zabTools.getBigDecimal(datarow[4]);
            createbal[8] = "set acbal.xbase=" +
                zabTools.getBigDecimal(datarow[5]);
            createbal[9] = "set acbal.xlong=" + DQUOTE + datarow[6] +
                DQUOTE;
            // xref and xcur come from the header through lookups that run for every line, not once
            // per voucher.
            createbal[10] = "set acbal.xref=" + DQUOTE +
                zabinfo.getLookupValue("acheader.xref" +
                                       "(xvoucher = " + "'" + result[i] + "'"
                                       + ")") + DQUOTE;
            createbal[11] = "set acbal.xdate=" + DQUOTE +
                zabTools.getDate(daterow[0].substring(0,10)) + DQUOTE;
            // Year and period come from the parameters, not from the voucher, so each line lands
            // in the requested period.
            createbal[12] = "set acbal.xyear=" + year;
            createbal[13] = "set acbal.xper=" + per;
            createbal[14] = "set acbal.xcur=" + DQUOTE +
                zabinfo.getLookupValue("acheader.xcur" +
                                       "(xvoucher = " + "'" + result[i] + "'"
                                       + ")") + DQUOTE;
            createbal[15] = "set acbal.xsub=" + DQUOTE + datarow[7] +
                DQUOTE;
            createbal[16] = "insert acbal";
            msg = zabDisplay.process(createbal, field, zabinfo, form);
          } //end of detail loop

        } //end if detail array null
        // The voucher is marked Posted even when it has no detail rows; acUnPost turns Posted back
        // into Balanced.
        msg = "update acheader set xstatusjv = 'Posted' where xvoucher = "
            + "'" + result[i] + "'";
        zabinfo.executeSql(msg);
      } //end of header
      return "";
    }
    return "";
  }

  /**
   * Daily Transaction Posting
   */
  public String dayPost(String Parameter) {
    // Copies vouchers into acbal the same way acPost does, but chooses them by header date between
    // parts[2] and parts[3] within the year instead of by period; the voucher range is in parts[4]
    // and parts[5]. The acbal period is still the one in parts[1], whatever month the voucher's
    // own date falls in.
    String[] parts = zabTools.parse(Parameter, ",");
    int year = zabTools.getInt(zabinfo.get(parts[0]));
    int per = zabTools.getInt(zabinfo.get(parts[1]));
    // Both date texts are cut to their first 10 characters before parsing, so a shorter text
    // throws StringIndexOutOfBoundsException.
    Date fdate = zabTools.getDate(zabinfo.get(parts[2]).substring(0,10));
    Date tdate = zabTools.getDate(zabinfo.get(parts[3]).substring(0,10));
    String sql = "";
    String msg = "";
    String[] result = null;
    String[] datarow = null;
    String[] detailrow = null;
    String ftrn = sqlEsc(zabinfo.get(parts[4]));
    String ttrn = sqlEsc(zabinfo.get(parts[5]));

    sql = "select xvoucher from acheader where ";
    sql += " xyear = " + year;
    sql += " and xdate >= " + "'" + fdate + "'";
    sql += " and xdate <= " + "'" + tdate + "'";
    sql += " and xvoucher >= " + "'" + ftrn + "'";
    sql += " and xvoucher <= " + "'" + ttrn + "'";
    // Only Balanced vouchers qualify, so vouchers already Posted by acPost or an earlier dayPost
    // are skipped.
    sql += " and xstatusjv = " + "'" + "Balanced" + "'";

    result = zabinfo.getSqlValues(sql);
    if (result != null) {
      for (int i = 0; i < result.length; i++) {
        sql = "select xrow from acdetail where xvoucher=" + "'" +
            result[i] + "'";
        detailrow = zabinfo.getSqlValues(sql);
        String[] daterow = zabinfo.getSqlRow("select xdate from acheader where xvoucher="+ "'" +result[i]+ "'");
        if (detailrow != null) {
          for (int j = 0; j < detailrow.length; j++) {
            sql =
                "select xacc,xdiv,xsec,xproj,xprime,xbase,xlong,xsub from acdetail where xvoucher="
                + "'" + result[i] + "'" + " and xrow=" +
                zabTools.getInt(detailrow[j]);
            datarow = zabinfo.getSqlRow(sql);
            // Select Detail Row
            String[] createbal = new String[17];
            createbal[0] = "buffer acbal";
            createbal[1] = "set acbal.xvoucher=" + DQUOTE + result[i] +
                DQUOTE;
            createbal[2] = "set acbal.xrow=" + zabTools.getInt(detailrow[j]);
            createbal[3] = "set acbal.xacc=" + DQUOTE + datarow[0] +
                DQUOTE;
            createbal[4] = "set acbal.xdiv=" + DQUOTE + datarow[1] +
                DQUOTE;
            createbal[5] = "set acbal.xsec=" + DQUOTE + datarow[2] +
                DQUOTE;
            createbal[6] = "set acbal.xproj=" + DQUOTE + datarow[3] +
                DQUOTE;
            createbal[7] = "set acbal.xprime=" +
                zabTools.getBigDecimal(datarow[4]);
            createbal[8] = "set acbal.xbase=" +
                zabTools.getBigDecimal(datarow[5]);
            createbal[9] = "set acbal.xlong=" + DQUOTE + datarow[6] +
                DQUOTE;
            createbal[10] = "set acbal.xref=" + DQUOTE +
                zabinfo.getLookupValue("acheader.xref" +
                                       "(xvoucher = " + "'" + result[i] + "'"
                                       + ")") + DQUOTE;
            createbal[11] = "set acbal.xdate=" + DQUOTE +
                zabTools.getDate(daterow[0].substring(0,10)) + DQUOTE;
            createbal[12] = "set acbal.xyear=" + year;
            // per is the parameter period for every voucher in the date range.
            createbal[13] = "set acbal.xper=" + per;
            createbal[14] = "set acbal.xcur=" + DQUOTE +
                 zabinfo.getLookupValue("acheader.xcur" +
                                        "(xvoucher = " + "'" + result[i] + "'"
                                        + ")") + DQUOTE;
            createbal[15] = "set acbal.xsub=" + DQUOTE + datarow[7] +
                DQUOTE;
            createbal[16] = "insert acbal";
            msg = zabDisplay.process(createbal, field, zabinfo, form);
          } //end of detail loop

        } //end if detail array null
        msg = "update acheader set xstatusjv = 'Posted' where xvoucher = "
            + "'" + result[i] + "'";
        zabinfo.executeSql(msg);

      } //end of header

      return "";
    }
    return "";
  }

  /**
   * Un Post Posted Transaction.Deletion of posted accounts
   **/
  public String acUnPost(String Parameter){
    // Reverses posting for one year and period: it deletes all acbal rows of that period and sets
    // the Posted headers back to Balanced, so acPost or dayPost can post them again. With period 0
    // this also removes the opening balances written by acYearEnd, which use xper 0.
    String msg = "";
    String[] parts = zabTools.parse(Parameter, ",");
    int year = zabTools.getInt(zabinfo.get(parts[0]));
    int per = zabTools.getInt(zabinfo.get(parts[1]));
    String[] balresult = null;
    String[] header = null;

    msg = "delete from acbal where xyear = " + year + " and xper =" + per;
    zabinfo.executeSql(msg);

    // Headers are matched on their own xyear and xper, while the delete above matches on acbal's;
    // the two agree for vouchers posted by acPost.
    msg = "update acheader set xstatusjv = 'Balanced' where xyear = " + year + " and xper =" + per + " and xstatusjv = 'Posted'";
    zabinfo.executeSql(msg);

    return "";
  }

 /**
  * AR Transaction validation
  */
  public String arValidateBeforeHead(String param){
    String msg = "";
    // The customer check runs first; errorDetExistar runs only when it passes, so the first
    // failure's message is the one returned.
    msg = errorHeadCus();
    if (!msg.startsWith("**error="))
    msg = errorDetExistar(param);
    return msg;
  }
  public String arValidateAfterHead(String param){
    String msg = "";
    String sql = "";
    String voucher = "";
    String[] result = null;
    voucher = zabDisplay.getField("xvoucher", form.objects).value;
    // Recomputes the header base and sign fields from the form through arBaseHead and returns ""
    // regardless of the outcome.
    arBaseHead(param);
      return msg;
  }
  public String arValidateBeforeDetail(String param){
    return errorDetailAccar();
  }
  public String arValidateAfterDetail(String param){
   // arBaseDetail must run before arCheckBal, because it writes the line's xsign, which arCheckBal
   // reads to weigh the line total.
   arBaseDetail(param);
   arCheckBal(param);
   return "";
  }
  public String arValidateBeforeAllocate(String param){
    return errorAlcAmtCheckar();
  }
  /**
   * Sets the amount stored on an aralc allocation row after it is saved. The amount is capped both
   * by the invoice balance shown on the form and by what the voucher still has unallocated.
   */
  public String arValidateAfterAllocate(String param){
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
    double exchinv = 0;
    double exch = 0;
    double balbase = 0;
    double balprime = 0;
    // param is a key that zabinfo.get resolves to the paying voucher.
    voucher = zabinfo.get(param);
    int row = zabTools.getInt(zabDisplay.getField("xrow",form.objects).value);
    invoice = sqlEsc(zabDisplay.getField("xinvnum",form.objects).value);
    samount = zabTools.getDouble(zabDisplay.getField("xamount",form.objects).value);
    sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",form.objects).value);
    exchinv = zabTools.getDouble(zabinfo.getLookupValue("arhed.xexch" +
    "(xvoucher = " + "'" + invoice + "'" + ")").toString());

    exch = zabTools.getDouble(zabinfo.getLookupValue("arhed.xexch" +
            "(xvoucher = " + "'" + voucher + "'" + ")").toString());
    sql="select xprime from arhed where xvoucher = "+"'"+voucher+"'";
    result = zabinfo.getSqlValues(sql);
    // totamt is the voucher's xprime; with no arhed row it stays 0.
    if (result != null)
     totamt = zabTools.getDouble(result[0]);

    sql="select xprime from arallocation where xvoucher = "+"'"+invoice+"'";
    result = zabinfo.getSqlValues(sql);
    if (result != null)
      invamt = zabTools.getDouble(result[0]);
    if(result == null)
      invamt = 0;

   sql="select sum(xamount) from aralc where xvoucher = "+"'"+voucher+"'";
   result = zabinfo.getSqlValues(sql);
   if(result != null) {
     // This is the voucher's unallocated amount before this row: header total minus all saved
     // allocations plus the form amount, e.g. total 1000, saved allocations 700 and form amount
     // 300 give 600. If the sum query returns null, balance stays 0.
     balance = totamt-zabTools.getDouble(result[0])+samount;
     balprime = balance;
   }

    // A zero amount means take the whole invoice balance, and an amount above that balance is cut
    // down to it.
    if(samount==0)
     samount=sbalance;
    if (samount>sbalance)
      samount=sbalance;
    // amount ends as the smaller of samount and balance, and when they are equal both tests set
    // the same value. Example: balance 600, invoice balance 800 and form amount 0 give samount 800
    // and a stored amount of 600.
    if (samount<=balance)
      amount = samount;
    if (samount>=balance)
      amount = balance;
      // A saved row number identifies the row; without one (row 0) the row is found by voucher and
      // invoice number instead.
      if(row>0)
        sql="update aralc set xamount = "+amount+" where xvoucher = "+"'"+voucher+"'"+" and xrow = "+"'"+row+"'";
      else
        sql="update aralc set xamount = "+amount+" where xvoucher = "+"'"+voucher+"'"+" and xinvnum = "+"'"+invoice+"'";
    zabinfo.executeSql(sql);
    zabDisplay.takeAction(zabinfo, form, "Show");
    return "";
  }
  /**
   * Rejects the form's xcus when cacus has no such customer; fillZid rewrites the query before it
   * runs, and a null result counts as not found.
   */
  public String errorHeadCus(){
    String customer = "";
    String sql = "";
    String[] result = null;
    customer = sqlEsc(zabDisplay.getField("xcus", form.objects).value);
    sql = "select xcus from cacus where xcus = " + "'" + customer +
        "'";
    sql = zabinfo.fillZid(sql);
    result = zabinfo.getSqlValues(sql);
    if (result == null)
      return "**error=Wrong Customer";
    return "";
  }
  public String errorDetailAccar(){
    String acc = "";
    String sql = "";
    String[] result = null;
    acc = sqlEsc(zabDisplay.getField("xacc", form.objects).value);
    sql = "select xacc from acmst where xacc = " + "'" + acc +
        "'";
    sql = zabinfo.fillZid(sql);
    result = zabinfo.getSqlValues(sql);
    if (result == null)
      return "**error=Wrong Account Code";
    return "";
  }
  /**
   * Rejects negative amounts and amounts above the invoice balance on the form; zero, and an
   * amount equal to the balance, pass.
   */
  public String errorAlcAmtCheckar(){
    double sbalance = 0;
    double samount = 0;
    samount = zabTools.getDouble(zabDisplay.getField("xamount",form.objects).value);
    sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",form.objects).value);
    if (samount<0)
      return "**error=Cannot Allow Negative Amount";
    if (samount>sbalance)
      return "**error=Greater Then Invoice Amount";
    return "";
  }
  /**
   * Blocks header changes while any aralc allocation row exists for the voucher; otherwise
   * arValidateAfterHead would reset xbalprime and xbalbase to the full amounts through arBaseHead.
   */
  public String errorDetExistar(String param){
    String sql = "";
    String voucher = "";
    String[] result = null;
    voucher = sqlEsc(zabinfo.get(param));
    sql = "select xinvnum from aralc where xvoucher = "+"'"+voucher+"'";
    result = zabinfo.getSqlValues(sql);
    if (result != null)
      return "**error=Cannot Update Allocation Exist";
    return "";
  }
  /**
   * Fills the derived arhed header fields from the form. The first four characters of xvoucher
   * name a transaction type whose xtrn.xaction decides the sign. Base, discount base and charges
   * base are the prime amounts times xexch with no rounding, and the outstanding balances
   * xbalprime and xbalbase are reset to the full prime and base.
   */
  public String arBaseHead(String param){
    String msg = "";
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
    String result[] = null;
    String action = "";
    String voucher = "";
    voucher = zabDisplay.getField("xvoucher", form.objects).value;
    // A voucher shorter than four characters throws StringIndexOutOfBoundsException here.
    String xvoucher_ONE = sqlEsc(voucher.substring(0, 4));
    prime = zabTools.getDouble(zabDisplay.getField("xprime", form.objects).value);
    exch = zabTools.getDouble(zabDisplay.getField("xexch", form.objects).value);
    year = zabTools.getInt(zabDisplay.getField("xyear",form.objects).value)*100;
    per = zabTools.getInt(zabDisplay.getField("xper",form.objects).value);
    yearper = year+per;
    action = zabinfo.getLookupValue("xtrn.xaction(xtypetrn = " + "'" + "AR Transactions" + "'"+" and xtrn = " + "'" + xvoucher_ONE + "'" + ")").toString();
    // Only "Debit Customer" gives +1; every other action, including an empty lookup, gives -1.
    if (action.equals("Debit Customer"))
        sign = 1;
    else
        sign = -1;
    // Discount and charges are read only for -1 vouchers; for +1 they stay 0, and their base
    // columns are written as 0.
    if (sign == -1){
      discprime = zabTools.getDouble(zabDisplay.getField("xdiscprime", form.objects).value);
      chgsprime = zabTools.getDouble(zabDisplay.getField("xchgsprime", form.objects).value);
    }
    // Example: prime 1000 and rate 1.2 give base 1200.0, and year 24 with period 5 gives xyearper
    // 2405.
    base = prime * exch;
    discbase = discprime * exch;
    chgsbase = chgsprime * exch;
    sql = "update arhed set xbase = " + base +
          ", xsign = " + sign + "," + "xdiscbase = " + discbase +
          "," + "xchgsbase = " + chgsbase + "," + "xbalprime = " + prime + "," + "xbalbase = " + base + "," +
           "xyearper = " + yearper +" where xvoucher = " + "'" + sqlEsc(voucher) + "'";
    zabinfo.executeSql(sql);
    zabDisplay.takeAction(zabinfo, form, "Show");
    return msg;
  }
  /**
   * Computes base and sign for the artrn row named by the form's xrow. The sign rule is the
   * reverse of arBaseHead's: "Credit Customer" gives +1 and anything else -1, so a Debit Customer
   * voucher has header +1 and lines -1, and arCheckBal can add the two weighted totals to zero.
   */
  public String arBaseDetail(String param){
    String msg = "";
    String sql = "";
    String action = "";
    double prime = 0;
    double exch = 0;
    int scale = 0;
    int sign = 0;
    double base = 0;
    String result[] = null;
    String voucher = "";
    String xvoucher_ONE = "";
    voucher = zabinfo.get(param);
    xvoucher_ONE = voucher.substring(0, 4);
    int row = 0;
    row = zabTools.getInt(zabDisplay.getField("xrow", form.objects).value);
    action = zabinfo.getLookupValue("xtrn.xaction(xtypetrn = " + "'" + "AR Transactions" + "'"+" and xtrn = " + "'" + xvoucher_ONE + "'" + ")").toString();
    if (action.equals("Credit Customer"))
        sign = 1;
    else
        sign = -1;
    // ardef.xscale sets the decimal places for rounding; without an ardef row, scale stays 0.
    sql = "select xscale from ardef";
     sql = zabinfo.fillZid(sql);
     result = zabinfo.getSqlValues(sql);
     if (result != null)
       scale = zabTools.getInt(result[0]);

    sql="select xprime from artrn where xvoucher = "+"'"+voucher+"' and xrow = "+row;
    sql = zabinfo.fillZid(sql);
    result = zabinfo.getSqlValues(sql);
    if (result != null){
      prime = zabTools.getDouble(result[0]);
    }

    // The rate comes from the saved arhed row, not from the form; with no saved header row, exch
    // stays 0 and base becomes 0.
    sql="select xexch from arhed where xvoucher = "+"'"+voucher+"'";
    sql = zabinfo.fillZid(sql);
    result = zabinfo.getSqlValues(sql);
    if (result != null){
      exch = zabTools.getDouble(result[0]);
    }

    // Example: prime 12.5, rate 2 and scale 0 give 25.0.
    base= zabTools.getDouble(zabTools.round(prime*exch+"",scale)) ;
    sql = "update artrn set xbase = "+base+",xsign = "+sign+" where xvoucher = "+"'"+voucher+"'"+" and xrow = "+row;
    zabinfo.executeSql(sql);
    zabDisplay.takeAction(zabinfo, form, "Show");
    return msg;
  }
  /**
   * Sets arhed.xstatusjv: header prime times header sign, plus total line prime times line sign,
   * must be exactly 0 for Balanced. Example: a header of 1000 with sign +1 and lines totalling
   * 1000 with sign -1 give 0, so the voucher is Balanced.
   */
  public String arCheckBal(String param){
    String msg = "";
    String sql = "";
    String status = "";
    String voucher = "";
    double hvalue=0;
    double dvalue=0;
    int hsign = 0;
    int dsign = 0;
    String result[] = null;
    voucher = zabinfo.get(param);
    sql = "select xsign from arhed where xvoucher = " + "'" + voucher + "'";
      result = zabinfo.getSqlValues(sql);
      if (result != null)
          hsign = zabTools.getInt(result[0]);

      // The first artrn row's sign is used for the whole line total; arBaseDetail derives that
      // sign from the voucher prefix alone, so every line of a voucher gets the same value.
      sql = "select xsign from artrn where xvoucher = " + "'" + voucher + "'";
       result = zabinfo.getSqlValues(sql);
       if (result != null)
           dsign = zabTools.getInt(result[0]);

    sql="select sum(xprime) from arhed where xvoucher = "+"'"+voucher+"'";
       result = zabinfo.getSqlValues(sql);
       // A missing header or line sum counts as 0.
       if (result == null)
         hvalue = 0;
       else
         hvalue=zabTools.getDouble(result[0])*hsign;

    sql="select sum(xprime) from artrn where xvoucher = "+"'"+voucher+"'";
     result = zabinfo.getSqlValues(sql);
        if (result == null)
          dvalue = 0;
        else
          dvalue=zabTools.getDouble(result[0])*dsign;

       hvalue = hvalue + dvalue;

      if (hvalue == 0)
        status = "Balanced";
      else
        status = "Out of Balance";
      sql = "update arhed set xstatusjv = " + "'" + status + "'" +" where xvoucher = " + "'" + voucher + "'";
      zabinfo.executeSql(sql);
      zabDisplay.takeAction(zabinfo, form, "Show");
      return msg;
  }
  /**
   * Recomputes xbase for every artrn row of the given voucher, using the rate typed on the form
   * and the ardef scale, with one select and one update per row. Unlike arBaseDetail, it leaves
   * xsign alone and takes voucher as given, not through zabinfo.get.
   */
  public String DetailUpdate(String voucher){
    String msg = "";
    String sql = "";
    double exch = 0;
    double prime = 0;
    double base = 0;
    int scale = 0;
    String[] result = null;
    sql = "select xscale from ardef";
     sql = zabinfo.fillZid(sql);
     result = zabinfo.getSqlValues(sql);

     scale = zabTools.getInt(result[0]);

    exch=zabTools.getDouble(zabDisplay.getField("xexch", form.objects).value);
    sql = "select xrow from artrn where xvoucher = "+"'"+voucher+"'";
    sql = zabinfo.fillZid(sql);
    result = zabinfo.getSqlValues(sql);
    if (result != null){
      for(int i=0;i<result.length;i++){
         sql = "select xprime from artrn where xvoucher = "+"'"+voucher+"'"+" and xrow = "+result[i];
         sql = zabinfo.fillZid(sql);
         String[] datarow = null;
         datarow = zabinfo.getSqlValues(sql);
         prime = zabTools.getDouble(datarow[0]);
         base = zabTools.getDouble(zabTools.round(prime*exch+"",scale)) ;
         sql = "update artrn set xbase = "+base+" where xvoucher = "+"'"+voucher+"'"+" and xrow = "+result[i];
         zabinfo.executeSql(sql);
     }  //for loop detail
    } //result not null
    return msg;
  }


  /**
   * AP Transaction validation
   */
  public String apValidate(String param, String command){
    // Supplier-side dispatcher with the same index layout as arValidate: index 10 first, then
    // index 16 or 15.
    switch (command.charAt(10)){
      case 'b' : return apValidateBefore(param,command);
      case 'a' : return apValidateAfter(param,command);
      default : return "";
    }
  }
  public String apValidateBefore(String param, String command){
    switch (command.charAt(16)){
      case 'h' : return apValidateBeforeHead(param);
      case 'd' : return apValidateBeforeDetail(param);
      case 'a' : return apValidateBeforeAllocate(param);
      default : return "";
    }
  }
  public String apValidateAfter(String param, String command){
    switch (command.charAt(15)){
      case 'h' : return apValidateAfterHead(param);
      case 'd' : return apValidateAfterDetail(param);
      case 'a' : return apValidateAfterAllocate(param);
      default : return "";
    }
  }
  public String apValidateBeforeHead(String param){
    // msg is empty at the test, so errorDetExistap always runs and decides the result.
    String msg = "";
    if (!msg.startsWith("*error="))
    msg = errorDetExistap(param);
    return msg;
  }
  public String apValidateAfterHead(String param){
    String msg = "";
    String sql = "";
    String voucher = "";
    String[] result = null;
    apBaseHead(param);
    return msg;
  }
  public String apValidateBeforeDetail(String param){
    return errorDetailAccap();
  }
  public String apValidateAfterDetail(String param){
    // apBaseDetail writes the line sign that apCheckBal then reads, so the order of these two
    // calls matters.
    apBaseDetail(param);
    apCheckBal(param);
    return "";
  }
  public String apValidateBeforeAllocate(String param){
    return errorAlcAmtCheckap();
  }
  /**
   * Supplier counterpart of arValidateAfterAllocate: the stored apalc amount becomes the smaller
   * of the capped form amount and the voucher's unallocated amount. The row is always found by
   * voucher and xalcnum, the allocation number read from the form.
   */
  public String apValidateAfterAllocate(String param){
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
    voucher = zabinfo.get(param);
    invoice = sqlEsc(zabDisplay.getField("xalcnum",form.objects).value);
    samount = zabTools.getDouble(zabDisplay.getField("xamount",form.objects).value);
    sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",form.objects).value);

    sql="select xprime from aphed where xvoucher = "+"'"+voucher+"'";
    result = zabinfo.getSqlValues(sql);
    if (result != null)
     totamt = zabTools.getDouble(result[0]);

    sql="select xprime from apallocation where xvoucher = "+"'"+invoice+"'";
    result = zabinfo.getSqlValues(sql);
    if (result != null)
      invamt = zabTools.getDouble(result[0]);

   sql="select sum(xamount) from apalc where xvoucher = "+"'"+voucher+"'";
   result = zabinfo.getSqlValues(sql);
   if(result != null)
     balance = totamt-zabTools.getDouble(result[0])+samount;

    // Zero means the whole form balance, and amounts above it are reduced to it before the
    // comparison with balance.
    if(samount==0)
     samount=sbalance;
    if (samount>sbalance)
      samount=sbalance;
    if (samount<=balance)
      amount = samount;
    if (samount>=balance)
      amount = balance;

    sql="update apalc set xamount = "+amount+" where xvoucher = "+"'"+voucher+"'"+" and xalcnum = "+"'"+invoice+"'";
    zabinfo.executeSql(sql);
    zabDisplay.takeAction(zabinfo, form, "Show");
    return "";
  }
  /**
   * Rejects the form's xsup when casup has no such supplier; a null result counts as not found.
   */
  public String errorHeadSup(){
    String supplier = "";
    String sql = "";
    String[] result = null;
    supplier = sqlEsc(zabDisplay.getField("xsup", form.objects).value);
    sql = "select xsup from casup where xsup = " + "'" + supplier +  "'";
    sql = zabinfo.fillZid(sql);
    result = zabinfo.getSqlValues(sql);
    if (result == null)
      return "**error=Wrong Supplier";
    return "";
  }
  public String errorDetailAccap(){
    String acc = "";
    String sql = "";
    String[] result = null;
    acc = sqlEsc(zabDisplay.getField("xacc", form.objects).value);
    sql = "select xacc from acmst where xacc = " + "'" + acc +  "'";
    sql = zabinfo.fillZid(sql);
    result = zabinfo.getSqlValues(sql);
    if (result == null)
      return "**error=Wrong Account Code";
    return "";
  }
  /**
   * Same limits as the customer check: a negative amount fails, an amount above the form balance
   * fails, and zero or an equal amount passes.
   */
  public String errorAlcAmtCheckap(){
    double sbalance = 0;
    double samount = 0;
    samount = zabTools.getDouble(zabDisplay.getField("xamount",form.objects).value);
    sbalance = zabTools.getDouble(zabDisplay.getField("xbalance",form.objects).value);
    if (samount<0)
      return "**error=Cannot Allow Negative Amount";
    if (samount>sbalance)
      return "**error=Greater Then Invoice Amount";
    return "";
  }
  /**
   * Detail rows are checked before allocations, so a voucher with both reports the detail message.
   */
  public String errorDetExistap(String param){
    String sql = "";
    String voucher = "";
    String[] result = null;
    voucher = sqlEsc(zabinfo.get(param));
    sql = "select xrow from aptrn where xvoucher = "+"'"+voucher+"'";
    sql = zabinfo.fillZid(sql);
    result = zabinfo.getSqlValues(sql);
    if (result != null)
      return "**error=Cannot Update Detail Exist";
    sql = "select xinvnum from apalc where xvoucher = "+"'"+voucher+"'";
    sql = zabinfo.fillZid(sql);
    result = zabinfo.getSqlValues(sql);
    if (result != null)
      return "**error=Cannot Update Allocation Exist";
    return "";
  }
  /**
   * Supplier version of arBaseHead, with two differences: discount and charges are read when the
   * sign is +1 ("Debit Supplier"), and base, discount base and charges base are rounded to 2
   * places by zabTools.round. xbalprime and xbalbase are reset to the full prime and base.
   */
  public String apBaseHead(String param){
    String msg = "";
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
    String result[] = null;
    String action = "";
    String voucher = "";
    voucher = zabDisplay.getField("xvoucher", form.objects).value;
    String xvoucher_ONE = sqlEsc(voucher.substring(0, 4));
    prime = zabTools.getDouble(zabDisplay.getField("xprime", form.objects).value);
    exch = zabTools.getDouble(zabDisplay.getField("xexch", form.objects).value);
    year = zabTools.getInt(zabDisplay.getField("xyear",form.objects).value)*100;
    per = zabTools.getInt(zabDisplay.getField("xper",form.objects).value);
    yearper = year+per;
    action = zabinfo.getLookupValue("xtrn.xaction(xtypetrn = " + "'" + "AP Transactions" + "'"+" and xtrn = " + "'" + xvoucher_ONE + "'" + ")").toString();
    if (action.equals("Debit Supplier"))
        sign = 1;
    else
        sign = -1;
    if (sign == 1){
      discprime = zabTools.getDouble(zabDisplay.getField("xdiscprime", form.objects).value);
      chgsprime = zabTools.getDouble(zabDisplay.getField("xchgsprime", form.objects).value);
    }
    // Example: prime 100 and rate 1.5 give 150.0; the rounding scale here is fixed at 2 rather
    // than taken from apdef.
    base = zabTools.getDouble(zabTools.round(prime * exch+"",2));
    discbase = zabTools.getDouble(zabTools.round(discprime * exch+"",2));
    chgsbase = zabTools.getDouble(zabTools.round(chgsprime * exch+"",2));
    sql = "update aphed set xbase = " + base +
          ", xsign = " + sign + "," + "xdiscbase = " + discbase +
          "," + "xchgsbase = " + chgsbase + "," + "xbalprime = " + prime +
          "," + "xbalbase=" + base + "," + "xyearper = " + yearper +
          " where xvoucher = " + "'" + sqlEsc(voucher) + "'";
    zabinfo.executeSql(sql);
    zabDisplay.takeAction(zabinfo, form, "Show");
    return msg;
  }
  /**
   * The supplier line sign is +1 only for "Credit Supplier", the reverse of apBaseHead's rule, and
   * base is rounded to apdef.xscale (0 if apdef has no row).
   */
  public String apBaseDetail(String param){
    String msg = "";
    String sql = "";
    String action = "";
    double prime = 0;
    double exch = 0;
    int scale = 0;
    int sign = 0;
    double base = 0;
    String result[] = null;
    String voucher = "";
    String xvoucher_ONE = "";
    voucher = zabinfo.get(param);
    xvoucher_ONE = voucher.substring(0, 4);
    int row = 0;
    row = zabTools.getInt(zabDisplay.getField("xrow", form.objects).value);
    action = zabinfo.getLookupValue("xtrn.xaction(xtypetrn = " + "'" + "AP Transactions" + "'"+" and xtrn = " + "'" + xvoucher_ONE + "'" + ")").toString();
    if (action.equals("Credit Supplier"))
        sign = 1;
    else
        sign = -1;
    sql = "select xscale from apdef";
     sql = zabinfo.fillZid(sql);
     result = zabinfo.getSqlValues(sql);
     if (result != null)
       scale = zabTools.getInt(result[0]);

    sql="select xprime from aptrn where xvoucher = "+"'"+voucher+"' and xrow = "+row;
    sql = zabinfo.fillZid(sql);
    result = zabinfo.getSqlValues(sql);
    if (result != null){
      prime = zabTools.getDouble(result[0]);
    }

    // The rate comes from the saved aphed row; with none, exch stays 0 and base becomes 0.
    sql="select xexch from aphed where xvoucher = "+"'"+voucher+"'";
    sql = zabinfo.fillZid(sql);
    result = zabinfo.getSqlValues(sql);
    if (result != null){
      exch = zabTools.getDouble(result[0]);
    }

    base= zabTools.getDouble(zabTools.round(prime*exch+"",scale)) ;
    sql = "update aptrn set xbase = "+base+",xsign = "+sign+" where xvoucher = "+"'"+voucher+"'"+" and xrow = "+row;
    zabinfo.executeSql(sql);
    zabDisplay.takeAction(zabinfo, form, "Show");
    return msg;
  }
  /**
   * Supplier counterpart of arCheckBal, but every query here also goes through fillZid. The
   * weighted header and line totals must sum to exactly 0 for Balanced.
   */
  public String apCheckBal(String param){
    String msg = "";
    String sql = "";
    String status = "";
    String voucher = "";
    double hvalue=0;
    double dvalue=0;
    int hsign = 0;
    int dsign = 0;
    String result[] = null;
    voucher = zabinfo.get(param);
    sql = "select xsign from aphed where xvoucher = " + "'" + voucher + "'";
      sql = zabinfo.fillZid(sql);
      result = zabinfo.getSqlValues(sql);
      if (result != null)
          hsign = zabTools.getInt(result[0]);

      sql = "select xsign from aptrn where xvoucher = " + "'" + voucher + "'";
       sql = zabinfo.fillZid(sql);
       result = zabinfo.getSqlValues(sql);
       if (result != null)
           dsign = zabTools.getInt(result[0]);

    sql="select sum(xprime) from aphed where xvoucher = "+"'"+voucher+"'";
       sql = zabinfo.fillZid(sql);
       result = zabinfo.getSqlValues(sql);
       if (result == null)
         hvalue = 0;
       else
         hvalue=zabTools.getDouble(result[0])*hsign;

    sql="select sum(xprime) from aptrn where xvoucher = "+"'"+voucher+"'";
     sql = zabinfo.fillZid(sql);
     result = zabinfo.getSqlValues(sql);
        if (result == null)
          dvalue = 0;
        else
          dvalue=zabTools.getDouble(result[0])*dsign;

       hvalue = hvalue + dvalue;

     if(hvalue == 0)
       status = "Balanced";
     else
       status = "Out of Balance";
     sql="update aphed set xstatusjv = "+"'"+status+"'"+" where xvoucher = "+"'"+voucher+"'";
     zabinfo.executeSql(sql);
     zabDisplay.takeAction(zabinfo, form, "Show");
     return msg;
  }
  /**
   * Recomputes mesjob.xbalance as the job amount, less income tax and VAT (both stored as
   * percentages of that amount), less all mesjobpay payments. Example: amount 10000, income tax
   * 10, VAT 5 and payments of 2000 give 10000-1000-500-2000 = 6500.
   */
  public String paymentUpdate(String param){
    String sql = "";
    String job = "";
    double amount = 0;
    double itax = 0;
    double vat = 0;
    double paidamt = 0;
    double balance = 0;
    String result[] = null;
    String value[] = null;
    job = zabinfo.get(param);
    sql = "select xamount,xincometax,xvat from mesjob where xjob = " + "'" + job + "'";
     value=zabinfo.getSqlRow(sql);
    amount = zabTools.getDouble(value[0]);
    itax = zabTools.getDouble(value[1])/100;
    vat = zabTools.getDouble(value[2])/100;

    sql = "select xrow from mesjobpay where xjob = "+"'"+job+"'";
    result=zabinfo.getSqlValues(sql);
    // When the job has no payment rows the sum is not run, so paidamt stays 0.
    if(result != null){
     sql = "select sum(xamount) from mesjobpay where xjob = "+"'"+job+"'";
     value=zabinfo.getSqlValues(sql);
     paidamt = zabTools.getDouble(value[0]);
    }

    balance = amount-(amount*itax)-(amount*vat)-paidamt;
      sql = "update mesjob set xbalance = "+balance+" where xjob = "+"'"+job+"'";
      zabinfo.executeSql(sql);
      zabDisplay.takeAction(zabinfo, form, "Show");
      return "";
  }

  /**
   * AR AP to GL Transfer Method Single Transaction
   **/
  public String TransferToGLSingle(String param){
    // Turns the voucher on the form into a new GL voucher with one header and two lines, then
    // marks the source Transfered. parts[0] is the source table, arhed or aphed, and parts[1] is
    // the sign that picks the entry. Debit and credit accounts come from the party group's row in
    // artogl or aptogl, and the method returns an HTML line naming the new voucher.
    String sql = "";
    String[] result = null;
    String parts[] = zabTools.parse(param,",");
    String filename = parts[0];
    String trn = "";
    String trnnum = "";
    int sign = zabTools.getInt(parts[1]);
    String partyacc = "";
    String account = "";
    String party = "";
    String group = "";
    String bank = "";
    String bankacc = "";
    String voucher_ONE = "";
    String voucher = zabDisplay.getField("xvoucher",form.objects).value;
    String stype = zabDisplay.getField("xstype",form.objects).value;
    sql = "select xdate from "+filename+" where xvoucher='"+voucher+"'";
    result = zabinfo.getSqlRow(sql);
    // The source date is cut to its first 10 characters, so xdate must hold at least that many.
    String date = result[0].substring(0,10);
    if(filename.equals("arhed")){
     voucher_ONE = voucher.substring(0,4);
     party = zabinfo.getLookupValue("arhed.xcus"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
     group = zabinfo.getLookupValue("cacus.xgcus"+"(xcus = " + "'" + party  + "'" + ")")+"";

     // account takes xaccar and partyacc takes xaccsales; result keeps this row, so result[4]
     // (xaccret) is still available for SR-- vouchers below.
     sql = "select xaccar,xaccdisc,xaccvat,xaccsales,xaccret from artogl where xgcus = '"+group+"'";
     result = zabinfo.getSqlRow(sql);
     account = result[0];
     partyacc = result[3];
    // sign > 0 numbers the GL voucher from the DO-- relation. sign < 0 uses SR-- or MR-- according
    // to the voucher prefix and also resolves the voucher's bank to its ledger account through
    // cabank. A sign of 0 leaves trn empty and adds no lines, though InsertGLHeader is still
    // called.
    if(sign>0){
      trn = zabinfo.getLookupValue("xtrnp.xrel"+"(xtypetrn = 'AR Transactions' and xtrn = 'DO--' and xtyperel = 'GL Voucher')")+"";
    }
    else if(sign<0){
      bank = zabinfo.getLookupValue("arhed.xbank"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
      bankacc = zabinfo.getLookupValue("cabank.xacc"+"(xbank = " + "'" + bank  + "'" + ")")+"";
     if(voucher_ONE.equals("SR--"))
      trn = zabinfo.getLookupValue("xtrnp.xrel"+"(xtypetrn = 'AR Transactions' and xtrn = 'SR--' and xtyperel = 'GL Voucher')")+"";
     else
      trn = zabinfo.getLookupValue("xtrnp.xrel"+"(xtypetrn = 'AR Transactions' and xtrn = 'MR--' and xtyperel = 'GL Voucher')")+"";
    }
    trnnum=zabinfo.getTrn(id,"GL Voucher",trn,10);
    InsertGLHeader(filename,trnnum,voucher,date);
    // Entries by sign: sign > 0 debits xaccar and credits xaccsales; an SR-- voucher debits
    // xaccsales and credits xaccret; any other sign < 0 voucher debits the bank account and
    // credits xaccar.
    if(sign>0)
      InsertGLDetail(filename,trnnum,voucher,account,partyacc);
    else if(sign<0){
      if(voucher_ONE.equals("SR--"))
       InsertGLDetail(filename,trnnum,voucher,partyacc,result[4]);
      else
       InsertGLDetail(filename,trnnum,voucher,bankacc,account);
    }
  }
  else if(filename.equals("aphed")){
    party = zabinfo.getLookupValue("aphed.xsup"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
    group = zabinfo.getLookupValue("casup.xgsup"+"(xsup = " + "'" + party  + "'" + ")")+"";

    sql = "select xaccap,xaccdisc,xaccvat,xaccpur,xaccret from aptogl where xgsup = '"+group+"'";
    result = zabinfo.getSqlRow(sql);
    // account takes xaccap and partyacc takes xaccpur.
    account = result[0];
    partyacc = result[3];

    // Supplier signs run opposite to customer ones: sign < 0 uses the PO-- relation, and sign > 0
    // uses the PM-- relation and the voucher's bank account.
    if(sign<0)
      trn = zabinfo.getLookupValue("xtrnp.xrel"+"(xtypetrn = 'AP Transactions' and xtrn = 'PO--' and xtyperel = 'GL Voucher')")+"";
    else if(sign>0){
      bank=zabinfo.getLookupValue("aphed.xbank"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
      bankacc = zabinfo.getLookupValue("cabank.xacc"+"(xbank = " + "'" + bank  + "'" + ")")+"";
      trn = zabinfo.getLookupValue("xtrnp.xrel"+"(xtypetrn = 'AP Transactions' and xtrn = 'PM--' and xtyperel = 'GL Voucher')")+"";
    }
    trnnum=zabinfo.getTrn(id,"GL Voucher",trn,10);
    InsertGLHeader(filename,trnnum,voucher,date);
    // sign < 0 debits xaccpur and credits xaccap; sign > 0 debits xaccap and credits the bank
    // account.
    if(sign<0)
      InsertGLDetail(filename,trnnum,voucher,partyacc,account);
    else if(sign>0)
     InsertGLDetail(filename,trnnum,voucher,account,bankacc);
       }
    // The Transfered status keeps TransferToGLBatch from picking this voucher up again.
    sql = "update "+filename+" set xstatusjv='Transfered' where xvoucher='"+voucher+"'";
    zabinfo.executeSql(sql);

  return "<font color=white size=5>Voucher No :"+trnnum+" Created</font>";
}

/**
 * AR AP to GL Transfer Method Batch Transaction
 **/
 public String TransferToGLBatch(String param){
  // Transfers each voucher of table parts[0] whose date lies between the form's xdate and xdatedue
  // and whose number lies between xfvoucher and xtvoucher, skipping those already Confirmed or
  // Transfered. Accounts come from artoac (by voucher prefix and xstype) or aptoac (by prefix and
  // xtypeobj) instead of the party group. Each transferred voucher ends Confirmed or, for cheques,
  // Cheque In Hand.
  String sql = "";
  String result[] = null;
  String datarow[] = null;
  String parts[] = zabTools.parse(param,",");
  String filename = parts[0];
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
  String fvoucher = sqlEsc(zabDisplay.getField("xfvoucher",form.objects).value);
  String tvoucher = sqlEsc(zabDisplay.getField("xtvoucher",form.objects).value);
  Date fdate = zabTools.getDate(zabDisplay.getField("xdate",form.objects).value.substring(0,10));
  Date tdate = zabTools.getDate(zabDisplay.getField("xdatedue",form.objects).value.substring(0,10));

 sql="select xvoucher from "+filename;
 sql+=" where xdate >= "+"'"+fdate;
 sql+="' and xdate <= "+"'"+tdate;
 sql+="' and xvoucher >= "+"'"+fvoucher;
 sql+="' and xvoucher <= "+"'"+tvoucher;
 // Vouchers in Cheque In Hand status still qualify, so a later run can move them on to Confirmed.
 sql+="' and xstatusjv<>'Confirmed' and xstatusjv<>'Transfered'" ;
 datarow = zabinfo.getSqlValues(sql);

 // If no voucher qualifies, the method returns an error; otherwise it returns "" after the loop.
 if(datarow == null)
    return "**error=Record Not Found Check The Range";

 for(int i=0;i<datarow.length;i++){
  voucher=datarow[i];
   // Each voucher's own xsign and xstype drive its entry, unlike the single transfer, which takes
   // the sign from its parameter.
   sign = zabTools.getInt(zabinfo.getLookupValue(filename+".xsign"+"(xvoucher = " + "'"+voucher+"'" + ")")+"");
   stype = zabinfo.getLookupValue(filename+".xstype"+"(xvoucher = " + "'"+voucher+"'" + ")")+"";
   voucher_ONE = voucher.substring(0, 4);

  sql = "select xdate from "+filename+" where xvoucher='"+voucher+"'";
  result = zabinfo.getSqlRow(sql);
  date = result[0].substring(0,10);
 if(filename.equals("arhed")){
  sql = "select xaccdr,xacccr from artoac where xvoucher = "+"'"+voucher_ONE+"'"+" and xstype = "+"'"+stype+"'";
  result = zabinfo.getSqlRow(sql);

  // A voucher with no artoac mapping is skipped and keeps its status, so it reappears in the next
  // run.
  if(result != null){
   accdr = result[0];
   acccr = result[1];
   // The literal account value bank is replaced by the voucher's arhed.xbank, on either side.
   if(accdr.equals("bank")){
   bankacc = zabinfo.getLookupValue("arhed.xbank"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
   accdr = bankacc;
   }
    if(acccr.equals("bank")){
    bankacc = zabinfo.getLookupValue("arhed.xbank"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
    acccr = bankacc;
  }
  trn = zabinfo.getLookupValue("xtrnp.xrel"+
  "(xtypetrn = " + "'" + "AR Transactions" + "'" + " and xtrn = " + "'" + voucher_ONE + "'" +
  " and xtyperel = 'GL Voucher')")+"";
  // A voucher number is drawn for every mapped voucher before the sign decides whether anything is
  // written.
  trnnum=zabinfo.getTrn(id,"GL Voucher",trn,10);
  // Positive vouchers post the mapped debit and credit accounts and become Confirmed.
  if(sign>0){
    InsertGLHeader(filename,trnnum,voucher,date);
    InsertGLDetail(filename,trnnum,voucher,accdr,acccr);
    sql = "update "+filename+" set xstatusjv='Confirmed' where xvoucher='"+voucher+"'";
    zabinfo.executeSql(sql);
    }
    else if(sign<0){
        // Negative MR-- vouchers follow the cheque state in xstatusjv. OK posts to bankacc, then
        // becomes Cheque In Hand when that account's acmst description is Cheque In Hand, and
        // Confirmed otherwise. Cheque In Hand debits bankacc, credits the account whose
        // description contains Cheque In Hand, and becomes Confirmed; any other status is left
        // untouched.
        if(voucher_ONE.equals("MR--")){
        status = zabinfo.getLookupValue(filename+".xstatusjv"+"(xvoucher = " + "'"+voucher+"'" + ")")+"";
        if(!status.equals("Cheque Canceled")){
            if(status.equals("OK")){
             InsertGLHeader(filename,trnnum,voucher,date);
             InsertGLDetail(filename,trnnum,voucher,bankacc,acccr);
             bank = zabinfo.getLookupValue("acmst.xdesc"+"(xacc = " + "'" + bankacc  + "'" + ")")+"";
             if(bank.equalsIgnoreCase("Cheque In Hand")){
              sql = "update "+filename+" set xstatusjv='Cheque In Hand' where xvoucher='"+voucher+"'";
              }
              else{
               sql = "update "+filename+" set xstatusjv='Confirmed' where xvoucher='"+voucher+"'";
              }
             zabinfo.executeSql(sql);
            }
            else if(status.equals("Cheque In Hand")){
             acccr = zabinfo.getLookupValue("acmst.xacc"+"(xdesc like '%Cheque In Hand%')")+"";
             InsertGLHeader(filename,trnnum,voucher,date);
             InsertGLDetail(filename,trnnum,voucher,bankacc,acccr);
             sql = "update "+filename+" set xstatusjv='Confirmed' where xvoucher='"+voucher+"'";
             zabinfo.executeSql(sql);
            }
          }
          else if(status.equals("Cheque Canceled")){
             // For a cancelled cheque, the debit-side account of the DO-- Rod or SS-- Scrap
             // mapping is debited and bankacc is credited; for other xstype values, acccr keeps
             // the mapped credit account.
             if(stype.equals("Rod")){
             acccr = zabinfo.getLookupValue("artoac.xaccdr"+"(xvoucher = 'DO--' and xstype='Rod')")+"";
             }
             else if(stype.equals("Scrap")){
               acccr = zabinfo.getLookupValue("artoac.xaccdr"+"(xvoucher = 'SS--' and xstype='Scrap')")+"";
              }
             InsertGLHeader(filename,trnnum,voucher,date);
             InsertGLDetail(filename,trnnum,voucher,acccr,bankacc);
             sql = "update "+filename+" set xstatusjv='Confirmed' where xvoucher='"+voucher+"'";
             zabinfo.executeSql(sql);
            }
        }
        else {
              // Other negative vouchers post the mapped accounts, as positive ones do.
              InsertGLHeader(filename,trnnum,voucher,date);
              InsertGLDetail(filename,trnnum,voucher,accdr,acccr);
              sql = "update "+filename+" set xstatusjv='Confirmed' where xvoucher='"+voucher+"'";
              zabinfo.executeSql(sql);
        }
    }
   }
  }
  else if(filename.equals("aphed")){
  // The supplier mapping key is the voucher's xtypeobj instead of xstype.
  String typeobj = zabinfo.getLookupValue(filename+".xtypeobj"+"(xvoucher = " + "'"+voucher+"'" + ")")+"";
  sql = "select xaccdr,xacccr from aptoac where xvoucher = "+"'"+voucher_ONE+"'"+" and xtypeobj = "+"'"+typeobj+"'";
  result = zabinfo.getSqlRow(sql);
  if(result != null){
  accdr = result[0];
  acccr = result[1];
  if(accdr.equals("bank")){
  bankacc = zabinfo.getLookupValue("aphed.xbank"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
  accdr = bankacc;
  }
  if(acccr.equals("bank")){
  bankacc = zabinfo.getLookupValue("aphed.xbank"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
  acccr = bankacc;
  }
  trn = zabinfo.getLookupValue("xtrnp.xrel"+"(xtypetrn = " + "'" + "AP Transactions" + "'" + " and xtrn = " + "'" + voucher_ONE + "'" + " and xtyperel = 'GL Voucher')")+"";
  trnnum=zabinfo.getTrn(id,"GL Voucher",trn,10);
  // Here the header is inserted before the sign is tested, so a sign 0 voucher gets a header
  // without lines and is still marked Confirmed.
  InsertGLHeader(filename,trnnum,voucher,date);
  if(sign<0){
    InsertGLDetail(filename,trnnum,voucher,accdr,acccr);
  }
  else if(sign>0){
    String ref = zabinfo.getLookupValue("aphed.xref"+"(xvoucher='"+voucher+"')")+"";
    // PMLC and PMIN payments debit the voucher's xbank value directly and credit bankacc.
    if (voucher_ONE.equals("PMLC")) {
        accdr = zabinfo.getLookupValue("aphed.xbank"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
        InsertGLDetail(filename,trnnum,voucher,accdr,bankacc);
    }
    else if(voucher_ONE.equals("PMIN")){
      accdr = zabinfo.getLookupValue("aphed.xbank"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
      InsertGLDetail(filename,trnnum,voucher,accdr,bankacc);
     }
    else
       InsertGLDetail(filename,trnnum,voucher,accdr,acccr);
  }
     sql = "update "+filename+" set xstatusjv='Confirmed' where xvoucher='"+voucher+"'";
     zabinfo.executeSql(sql);
   }
  }
 }
  return "";
}

 /**
  * Inserts the acheader row of a new GL voucher, copying currency, rate and reference from the
  * source voucher and setting the status to Balanced, which acPost and dayPost require. The
  * matching two lines written by InsertGLDetail sum to zero. The ledger year and period are
  * derived from a source date shifted by acdef.xoffset.
  */
 public String InsertGLHeader(String filename,String trnnum,String voucher,String date){
   String parts[] = null;
   String sql = "";
   String result[] = null;
   int per = 0;
   int year = 0;
   int sign = zabTools.getInt(zabinfo.getLookupValue(filename+".xsign"+"(xvoucher = " + "'"+voucher+"'" + ")")+"");

  sql = "select xoffset from acdef";
  result = zabinfo.getSqlRow(sql);
  int offset = zabTools.getInt(result[0]);

  // The date argument is only a fallback, since both branches replace it with a date read from the
  // source row.
  Date today = zabTools.getDate(date);
  String dateText = "";
  String modulename = "";
  String party = "";
  String partyname = "";
  String div = "Head Office";

  if(filename.equals("arhed")){
   party = zabinfo.getLookupValue("arhed.xcus"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
   partyname = zabinfo.getLookupValue("cacus.xorg"+"(xcus = " + "'" + party  + "'" + ")")+"";

   modulename = party+"  "+partyname;

   // Customer vouchers with sign > 0 use xdate, while those with sign < 0 use xdateref when it is
   // not null.
   if(sign>0){
     sql = "select xcur,xexch,xref,xdate from "+filename+" where xvoucher = "+"'"+voucher+"'";
     result = zabinfo.getSqlRow(sql);
     dateText = result[3].substring(0,10);
     today = zabTools.getDate(dateText);
   }
  else if(sign<0){
    sql = "select  xcur,xexch, xref,xdate,xdateref from "+filename+" where xvoucher = "+"'"+voucher+"'";
    result = zabinfo.getSqlRow(sql);
    dateText = (result[4] == null ? result[3] : result[4]).substring(0,10);
    today = zabTools.getDate(dateText);
   }
    per = zabTools.getInt(dateText.substring(5,7));
    year = zabTools.getInt(dateText.substring(0,4));

   // Shifts the calendar month by xoffset into the ledger year. Month 3 with offset 7 gives 8,
   // which is at most 12, so it becomes period 8 of the previous year; month 9 gives 14, so period
   // 2 of the same year. Offset 0 leaves month and year unchanged.
   per = 12+per-offset;
    if(per<=12)
      year = year-1;
    else
      per = per-12;
  }
  else {
   party = zabinfo.getLookupValue("aphed.xsup"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
   partyname = zabinfo.getLookupValue("casup.xorg"+"(xsup = " + "'" + party  + "'" + ")")+"";
   modulename = party+"  "+partyname;

   // Division comes from the description of the new voucher's four-character prefix: Factory
   // Transactions maps to Factory, and anything else to Head Office.
   div = zabinfo.getLookupValue("xtrn.xdesc"+"(xtypetrn = "+"'"+"AP Transactions"+"'"+" and xtrn='"+trnnum.substring(0,4)+"')")+"";
   if(div.equals("Factory Transactions"))
    div= "Factory";
   else
    div= "Head Office";

   // Supplier dates run the other way from customer ones: sign < 0 uses xdate, and sign > 0 uses
   // xdateref when it is not null.
   if(sign<0){
     sql = "select xcur,xexch, xref,xdate from "+filename+" where xvoucher = "+"'"+voucher+"'";
   result = zabinfo.getSqlRow(sql);
   dateText = result[3].substring(0,10);
   today = zabTools.getDate(dateText);
   }
   else if(sign>0){
     sql = "select  xcur,xexch, xref,xdate,xdateref from "+filename+" where xvoucher = "+"'"+voucher+"'";
   result = zabinfo.getSqlRow(sql);
   dateText = (result[4] == null ? result[3] : result[4]).substring(0,10);
   today = zabTools.getDate(dateText);
  }

   per = zabTools.getInt(dateText.substring(5,7));
   year = zabTools.getInt(dateText.substring(0,4));

    per = 12+per-offset;
    if(per<=12)
      year = year-1;
    else
      per = per-12;
   }

 // Uses result from whichever branch ran; its first three columns are the source voucher's xcur,
 // xexch and xref.
 parts=new String[14];
 parts[0]="buffer acheader";
 parts[1]="set acheader.xvoucher="+DQUOTE+trnnum+DQUOTE;
 parts[2]="set acheader.xcur="+DQUOTE+result[0]+DQUOTE;
 parts[3]="set acheader.xexch="+zabTools.getDouble(result[1]);
 parts[4]="set acheader.xref="+DQUOTE+result[2]+DQUOTE;
 parts[5]="set acheader.xdate="+DQUOTE+today+DQUOTE;
 parts[6]="set acheader.xyear="+year;
 parts[7]="set acheader.xper="+per;
 parts[8]="set acheader.xstatusjv="+DQUOTE+"Balanced"+DQUOTE;
 // xlong holds the party code, two spaces, the party name, a comma and the source voucher number;
 // xdocnum holds the source voucher number.
 parts[9]="set acheader.xlong="+DQUOTE+modulename+", "+voucher+DQUOTE;
 parts[10]="set acheader.xdateref="+DQUOTE+today+DQUOTE;
 parts[11]="set acheader.xdiv="+DQUOTE+div+DQUOTE;
 parts[12]="set acheader.xdocnum="+DQUOTE+voucher+DQUOTE;
 parts[13]="insert acheader";

 sql = zabDisplay.process(parts, field, zabinfo, form);
 return "";
}

 /**
  * Writes the two lines of a GL voucher: row 10 debits accdr with the source prime and base, and
  * row 20 credits acccr with the same amounts negated, so the lines total zero, as checkAcBal
  * requires for Balanced. Example: prime 500 gives +500 on row 10 and -500 on row 20.
  */
 public String InsertGLDetail(String filename,String trnnum,String voucher,String accdr,String acccr){
   String parts[] = null;
   String sql = "";
   String result[] = null;
   String modulename = "";
   String party = "";
   String partyname = "";
   String div = "Head Office";
   int per = 0;
   int year = 0;

  sql = "select xoffset from acdef";
  result = zabinfo.getSqlRow(sql);
  int offset = zabTools.getInt(result[0]);

  Date today = new Date(System.currentTimeMillis());

  sql = "select xdate from "+filename+" where xvoucher = "+"'"+voucher+"'";
  result = zabinfo.getSqlRow(sql);
  // The period always comes from the source xdate, even when InsertGLHeader took xdateref; the
  // offset rule is the same as in InsertGLHeader.
  String dateText = result[0].substring(0,10);

  per = zabTools.getInt(dateText.substring(5,7));
  year = zabTools.getInt(dateText.substring(0,4));
   today = zabTools.getDate(dateText);

  per = 12+per-offset;

  if(per<=12)
    year = year-1;
  else
    per = per-12;

  if(filename.equals("arhed")){
   party = zabinfo.getLookupValue("arhed.xcus"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
   partyname = zabinfo.getLookupValue("cacus.xorg"+"(xcus = " + "'" + party  + "'" + ")")+"";
   modulename = party+"  "+partyname;
  }
   else{
    party = zabinfo.getLookupValue("aphed.xsup"+"(xvoucher = " + "'" + voucher  + "'" + ")")+"";
  partyname = zabinfo.getLookupValue("casup.xorg"+"(xsup = " + "'" + party  + "'" + ")")+"";
   modulename = party+"  "+partyname;

   // This uses the same division rule as InsertGLHeader, so header and lines carry the same xdiv.
   div = zabinfo.getLookupValue("xtrn.xdesc"+"(xtypetrn = "+"'"+"AP Transactions"+"'"+" and xtrn='"+trnnum.substring(0,4)+"')")+"";
   if(div.equals("Factory Transactions"))
     div= "Factory";
    else
     div= "Head Office";
    }

   sql = "select  xprime,xbase,xdate from "+filename+" where xvoucher = "+"'"+voucher+"'";
   result = zabinfo.getSqlRow(sql);

   parts=new String[12];
   parts[0]="buffer acdetail";
   parts[1]="set acdetail.xvoucher="+DQUOTE+trnnum+DQUOTE;
   parts[2]="set acdetail.xrow="+10;
   parts[3]="set acdetail.xacc="+DQUOTE+accdr+DQUOTE;
   parts[4]="set acdetail.xprime="+zabTools.getBigDecimal(result[0]);
   parts[5]="set acdetail.xbase="+zabTools.getBigDecimal(result[1]);
   parts[6]="set acdetail.xlong="+DQUOTE+modulename+", "+voucher+DQUOTE;
   parts[7]="set acdetail.xyear="+year;
   parts[8]="set acdetail.xper="+per;
   // Lines carry a fixed currency code rather than the source xcur that the header copies.
   parts[9]="set acdetail.xcur="+DQUOTE+"BDT"+DQUOTE;
   parts[10]="set acdetail.xdiv="+DQUOTE+div+DQUOTE;
   parts[11]="insert acdetail";
   sql = zabDisplay.process(parts, field, zabinfo, form);

  parts=new String[12];
  parts[0]="buffer acdetail";
  parts[1]="set acdetail.xvoucher="+DQUOTE+trnnum+DQUOTE;
  parts[2]="set acdetail.xrow="+20;
  parts[3]="set acdetail.xacc="+DQUOTE+acccr+DQUOTE;
  // Negation works by putting a minus sign in front of the stored text before parsing.
  parts[4]="set acdetail.xprime="+zabTools.getBigDecimal("-"+result[0]);
  parts[5]="set acdetail.xbase="+zabTools.getBigDecimal("-"+result[1]);
  parts[6]="set acdetail.xlong="+DQUOTE+modulename+", "+voucher+DQUOTE;
  parts[7]="set acdetail.xyear="+year;
  parts[8]="set acdetail.xper="+per;
  parts[9]="set acdetail.xcur="+DQUOTE+"BDT"+DQUOTE;
  parts[10]="set acdetail.xdiv="+DQUOTE+div+DQUOTE;
  parts[11]="insert acdetail";
  sql = zabDisplay.process(parts, field, zabinfo, form);

  return "";
  }

 /**
  * Confirm balance transfer between customers and suppliers
  * field 0 : voucher
  * field 1 : from party
  * field 2 : to party
  * field 3 : from warehouse
  * field 4 : to warehouse
  * field 5 : transfer type
  */
 public String ConfirmBalTransfer(String param) {
   // Moves the amount on the form from one party to another by inserting two vouchers: an outgoing
   // TI-- voucher for the source and an incoming TR-- voucher for the target, each numbered in the
   // AR Transactions or AP Transactions series of its table. parts[5] names the pair type
   // literally, while parts[0] to parts[4] are keys resolved through zabinfo.get. Afterwards the
   // arbaltransfer row is marked Confirmed, whatever the type.
   String[] parts = zabTools.parse(param, ",");
   String voucher = zabinfo.get(parts[0]);
   String type = parts[5];
   String sql = "";
   BigDecimal prime = zabTools.getBigDecimal(zabDisplay.getField(
       "xprime", form.objects).value);
   // The date text must hold the year in characters 0-3 and the month in characters 5-6; these
   // give xyear and xper directly, with no xoffset shift as in the GL inserts.
   String date = (
       zabDisplay.getField("xdate", form.objects).value);
   String fwh = (zabinfo.get(parts[3]));
   String twh = (zabinfo.get(parts[4]));
   // Customer to customer: the source arhed gets sign +1 and status Open, and the target arhed
   // gets sign -1 and status OK.
   if (type.equals("custocus")) {
     String fcus = (zabinfo.get(parts[1]));
     String tcus = (zabinfo.get(parts[2]));

     String forg = zabDisplay.getField("xforg", form.objects).value;
     String torg = zabDisplay.getField("xtorg", form.objects).value;

     String fvoucher = zabinfo.getTrn(id, "AR Transactions", "TI--", 10);
     String tvoucher = zabinfo.getTrn(id, "AR Transactions", "TR--", 10);
     parts = new String[21];
     parts[0] = "buffer arhed";
     parts[1] = "set arhed.xvoucher=" + DQUOTE + fvoucher + DQUOTE;
     parts[2] = "set arhed.xcus=" + DQUOTE + fcus+ DQUOTE;
     parts[3] = "set arhed.xorg=" + DQUOTE + forg + DQUOTE;
     parts[4] = "set arhed.xdate=" + DQUOTE +
         zabTools.getDate(date.substring(0, 10)) +
         DQUOTE;
     parts[5] = "set arhed.xcur=" + DQUOTE + "BDT" + DQUOTE;
     // Both vouchers use rate 1, so the base and balance columns equal prime.
     parts[6] = "set arhed.xexch=1";
     parts[7] = "set arhed.xyear=" +zabTools.getInt(date.substring(0, 4));
     parts[8] = "set arhed.xper=" +zabTools.getInt(date.substring(5, 7));
     parts[9] = "set arhed.xwh=" + DQUOTE + fwh + DQUOTE;
     parts[10] = "set arhed.xprime=" +prime;
     parts[11] = "set arhed.xbase=" +prime;
     parts[12] = "set arhed.xbalprime=" +prime;
     parts[13] = "set arhed.xbalbase=" +prime;
     parts[14] = "set arhed.xsign=1";
     parts[15] = "set arhed.xnote=" + DQUOTE + "Transfer to " + tcus +" Transfer No :" + voucher  + DQUOTE;
     parts[16] = "set arhed.xref=" + DQUOTE + zabDisplay.getField("xref",form.objects).value  + DQUOTE;
     parts[17] = "set arhed.xaction=" + DQUOTE + "TI--" +DQUOTE;
     parts[18] = "set arhed.xdocnum=" + DQUOTE + voucher +DQUOTE;
     parts[19] = "set arhed.xstatusjv=" + DQUOTE +"Open" +DQUOTE;
     parts[20] = "insert arhed";
     zabDisplay.process(parts, field, zabinfo, form);
     parts = new String[22];
     parts[0] = "buffer arhed";
     parts[1] = "set arhed.xvoucher=" + DQUOTE + tvoucher + DQUOTE;
     parts[2] = "set arhed.xcus=" + DQUOTE + tcus + DQUOTE;
     parts[3] = "set arhed.xorg=" + DQUOTE + torg + DQUOTE;
     parts[4] = "set arhed.xdate=" + DQUOTE +
         zabTools.getDate(date.substring(0, 10)) +
         DQUOTE;
     parts[5] = "set arhed.xcur=" + DQUOTE + "BDT" + DQUOTE;
     parts[6] = "set arhed.xexch=1";
     parts[7] = "set arhed.xyear=" +
         zabTools.getInt(date.substring(0, 4));
     parts[8] = "set arhed.xper=" +
         zabTools.getInt(date.substring(5, 7));
     parts[9] = "set arhed.xwh=" + DQUOTE + twh + DQUOTE;
     parts[10] = "set arhed.xprime=" +
         prime;
     parts[11] = "set arhed.xbase=" +
         prime;
     parts[12] = "set arhed.xbalprime=" +
         prime;
     parts[13] = "set arhed.xbalbase=" +
         prime;
     parts[14] = "set arhed.xsign=-1";
     parts[15] = "set arhed.xnote=" + DQUOTE + "Transfer from " + fcus +
         " Transfer No :" +voucher + DQUOTE;
     parts[16] = "set arhed.xref=" + DQUOTE + zabDisplay.getField("xref", form.objects).value + DQUOTE;
     parts[17] = "set arhed.xaction=" + DQUOTE + "TR--" + DQUOTE;
     parts[18] = "set arhed.xstatusjv=" + DQUOTE + "OK" + DQUOTE;
     parts[20] = "set arhed.xdocnum=" + DQUOTE + voucher + DQUOTE;
     parts[21] = "insert arhed";
     zabDisplay.process(parts, field, zabinfo, form);
   } else if (type.equals("custosup")) {
     String fcus = (zabinfo.get(parts[1]));
     String tsup = (zabinfo.get(parts[2]));
     String forg = zabDisplay.getField("xforg", form.objects).value;
     String torg = zabDisplay.getField("xtorg", form.objects).value;

     String fvoucher = zabinfo.getTrn(id, "AR Transactions", "TI--", 10);
     String tvoucher = zabinfo.getTrn(id, "AP Transactions", "TR--", 10);
     parts = new String[21];
     parts[0] = "buffer arhed";
     parts[1] = "set arhed.xvoucher=" + DQUOTE + fvoucher + DQUOTE;
     parts[2] = "set arhed.xcus=" + DQUOTE + fcus + DQUOTE;
     parts[3] = "set arhed.xorg=" + DQUOTE + forg + DQUOTE;
     parts[4] = "set arhed.xdate=" + DQUOTE +
         zabTools.getDate(date.substring(0, 10)) +
         DQUOTE;
     parts[5] = "set arhed.xcur=" + DQUOTE + "BDT" + DQUOTE;
     parts[6] = "set arhed.xexch=1";
     parts[7] = "set arhed.xyear=" +
         zabTools.getInt(date.substring(0, 4));
     parts[8] = "set arhed.xper=" +
         zabTools.getInt(date.substring(5, 7));
     parts[9] = "set arhed.xwh=" + DQUOTE + fwh + DQUOTE;
     parts[10] = "set arhed.xprime=" +
         prime;
     parts[11] = "set arhed.xbase=" +
         prime;
     parts[12] = "set arhed.xbalprime=" +
         prime;
     parts[13] = "set arhed.xbalbase=" +
         prime;
     parts[14] = "set arhed.xsign=-1";
     parts[15] = "set arhed.xnote=" + DQUOTE + "Transfer to Supplier " +
         tsup +" Transfer No :" + voucher  +
         DQUOTE;
     parts[16] = "set arhed.xref=" + DQUOTE +zabDisplay.getField("xref",
         form.objects).value + DQUOTE;
     parts[17] = "set arhed.xaction=" + DQUOTE + "TI--" +
         DQUOTE;
     parts[18] = "set arhed.xdocnum=" + DQUOTE + voucher +
         DQUOTE;
     parts[19] = "set arhed.xstatusjv=" + DQUOTE + "Open" +
          DQUOTE;
     parts[20] = "insert arhed";
     zabDisplay.process(parts, field, zabinfo, form);
     parts = new String[23];
     parts[0] = "buffer aphed";
     parts[1] = "set aphed.xvoucher=" + DQUOTE + tvoucher + DQUOTE;
     parts[2] = "set aphed.xsup=" + DQUOTE + tsup +
         DQUOTE;
     parts[3] = "set aphed.xorg=" + DQUOTE + torg +
         DQUOTE;
     parts[4] = "set aphed.xdate=" + DQUOTE +
         zabTools.getDate(date.substring(0, 10)) +
         DQUOTE;
     parts[5] = "set aphed.xcur=" + DQUOTE + "BDT" + DQUOTE;
     parts[6] = "set aphed.xexch=1";
     parts[7] = "set aphed.xyear=" + zabTools.getInt(date.substring(0, 4));
     parts[8] = "set aphed.xper=" + zabTools.getInt(date.substring(5, 7));
     // Supplier vouchers always get warehouse Factory, and the warehouse parameter goes into
     // xtypeobj instead.
     parts[9] = "set aphed.xwh=" + DQUOTE + "Factory" + DQUOTE;
     parts[10] = "set aphed.xprime=" +
         prime;
     parts[11] = "set aphed.xbase=" +
         prime;
     parts[12] = "set aphed.xbalprime=" +
         prime;
     parts[13] = "set aphed.xbalbase=" +
         prime;
     parts[14] = "set aphed.xsign=1";
     parts[15] = "set aphed.xnote=" + DQUOTE + "Transfer from Customer :" +fcus + " Transfer No :" + voucher  +DQUOTE;
     parts[16] = "set aphed.xref=" + DQUOTE + zabDisplay.getField("xref",form.objects).value  + DQUOTE;
     parts[17] = "set aphed.xaction=" + DQUOTE + "TR--" + DQUOTE;
     parts[18] = "set aphed.xdateref=" + DQUOTE +zabTools.getDate(date.substring(0,10)) + DQUOTE;
     parts[19] = "set aphed.xtype=" + DQUOTE + "Cash" + DQUOTE;
     parts[20] = "set aphed.xdocnum=" + DQUOTE + voucher + DQUOTE;
     parts[21] = "set aphed.xtypeobj=" + DQUOTE + twh + DQUOTE;
     parts[22] = "insert aphed";
     sql=zabDisplay.process(parts, field, zabinfo, form);
   } else if (type.equals("suptocus")) {
     String fsup = (zabinfo.get(parts[1]));
     String tcus = (zabinfo.get(parts[2]));
     String forg = zabDisplay.getField("xforg", form.objects).value;
     String torg = zabDisplay.getField("xtorg", form.objects).value;
     String fvoucher = zabinfo.getTrn(id, "AP Transactions", "TI--", 10);
     String tvoucher = zabinfo.getTrn(id, "AR Transactions", "TR--", 10);
     parts = new String[24];
     parts[0] = "buffer aphed";
     parts[1] = "set aphed.xvoucher=" + DQUOTE + fvoucher + DQUOTE;
     parts[2] = "set aphed.xsup=" + DQUOTE + fsup +DQUOTE;
     parts[3] = "set aphed.xorg=" + DQUOTE + forg +DQUOTE;
     parts[4] = "set aphed.xdate=" + DQUOTE +
         zabTools.getDate(date.substring(0, 10)) +
         DQUOTE;
     parts[5] = "set aphed.xcur=" + DQUOTE + "BDT" +
         DQUOTE;
     parts[6] = "set aphed.xexch=1";
     parts[7] = "set aphed.xyear=" +
         zabTools.getInt(date.substring(0, 4));
     parts[8] = "set aphed.xper=" +
         zabTools.getInt(date.substring(5, 7));
     parts[9] = "set aphed.xwh=" + DQUOTE + "Factory" +
         DQUOTE;
     parts[10] = "set aphed.xprime=" +
         prime;
     parts[11] = "set aphed.xbase=" +
         prime;
     parts[12] = "set aphed.xbalprime=" +
         prime;
     parts[13] = "set aphed.xbalbase=" +
         prime;
     parts[14] = "set aphed.xsign=1";
     parts[15] = "set aphed.xnote=" + DQUOTE + "Transfer To Customer :" +
         tcus +" Transfer No :" + voucher  +
         DQUOTE;
     parts[16] = "set aphed.xref=" + DQUOTE + zabDisplay.getField("xref",
         form.objects).value + DQUOTE;
     parts[17] = "set aphed.xaction=" + DQUOTE + "TI--" +
         DQUOTE;
     parts[18] = "set aphed.xdateref=" + DQUOTE +
         zabTools.getDate(date.substring(0, 10)) +
         DQUOTE;
      parts[19] = "set aphed.xstatusjv=" + DQUOTE + "OK" + DQUOTE;
     parts[20] = "set aphed.xtype=" + DQUOTE + "Cash" + DQUOTE;
     parts[21] = "set aphed.xdocnum=" + DQUOTE + voucher + DQUOTE;
     parts[22] = "set aphed.xtypeobj=" + DQUOTE + fwh + DQUOTE;
     parts[23] = "insert aphed";
     sql=zabDisplay.process(parts, field, zabinfo, form);
     parts = new String[20];
     parts[0] = "buffer arhed";
     parts[1] = "set arhed.xvoucher=" + DQUOTE + tvoucher + DQUOTE;
     parts[2] = "set arhed.xcus=" + DQUOTE + tcus + DQUOTE;
     parts[3] = "set arhed.xorg=" + DQUOTE + torg + DQUOTE;
     parts[4] = "set arhed.xdate=" + DQUOTE +
         zabTools.getDate(date.substring(0, 10)) +
         DQUOTE;
     parts[5] = "set arhed.xcur=" + DQUOTE + "BDT" + DQUOTE;
     parts[6] = "set arhed.xexch=1";
     parts[7] = "set arhed.xyear=" +
         zabTools.getInt(date.substring(0, 4));
     parts[8] = "set arhed.xper=" +
         zabTools.getInt(date.substring(5, 7));
     parts[9] = "set arhed.xwh=" + DQUOTE + twh + DQUOTE;
     parts[10] = "set arhed.xprime=" +
         prime;
     parts[11] = "set arhed.xbase=" +
         prime;
     parts[12] = "set arhed.xbalprime=" +
         prime;
     parts[13] = "set arhed.xbalbase=" +
         prime;
     parts[14] = "set arhed.xsign=-1";
     parts[15] = "set arhed.xnote=" + DQUOTE +"Transfer From Supplier " +
         fsup +
         " Transfer No :" + voucher  +
         DQUOTE;
     parts[16] = "set arhed.xref=" + DQUOTE + zabDisplay.getField("xref",
         form.objects).value + DQUOTE;
     parts[17] = "set arhed.xaction=" + DQUOTE + "TR--" + DQUOTE;
     parts[18] = "set arhed.xdocnum=" + DQUOTE + voucher + DQUOTE;
     parts[19] = "insert arhed";
     zabDisplay.process(parts, field, zabinfo, form);
   } else if (type.equals("suptosup")) {
     String fsup = (zabinfo.get(parts[1]));
     String tsup = (zabinfo.get(parts[2]));

     String forg = zabDisplay.getField("xforg", form.objects).value;
     String torg = zabDisplay.getField("xtorg", form.objects).value;

     String fvoucher = zabinfo.getTrn(id, "AP Transactions", "TI--", 10);
     String tvoucher = zabinfo.getTrn(id, "AP Transactions", "TR--", 10);
     parts = new String[24];
     parts[0] = "buffer aphed";
     parts[1] = "set aphed.xvoucher=" + DQUOTE + fvoucher + DQUOTE;
     parts[2] = "set aphed.xsup=" + DQUOTE + fsup + DQUOTE;
     parts[3] = "set aphed.xorg=" + DQUOTE + forg + DQUOTE;
     parts[4] = "set aphed.xdate=" + DQUOTE +
         zabTools.getDate(date.substring(0, 10)) +
         DQUOTE;
     parts[5] = "set aphed.xcur=" + DQUOTE + "BDT" + DQUOTE;
     parts[6] = "set aphed.xexch=1";
     parts[7] = "set aphed.xyear=" + zabTools.getInt(date.substring(0, 4));
     parts[8] = "set aphed.xper=" + zabTools.getInt(date.substring(5, 7));
     parts[9] = "set aphed.xwh=" + DQUOTE + "Factory" + DQUOTE;
     parts[10] = "set aphed.xprime=" +
         prime;
     parts[11] = "set aphed.xbase=" +
         prime;
     parts[12] = "set aphed.xbalprime=" +
         prime;
     parts[13] = "set aphed.xbalbase=" +
         prime;
     parts[14] = "set aphed.xsign=1";
     parts[15] = "set aphed.xnote=" + DQUOTE +"Transfer To Supplier :" + tsup +
         " Transfer No :" + voucher  +
         DQUOTE;
     parts[16] = "set aphed.xref=" + DQUOTE + zabDisplay.getField("xref",
         form.objects).value + DQUOTE;
     parts[17] = "set aphed.xaction=" + DQUOTE + "TI--" +
         DQUOTE;
     parts[18] = "set aphed.xdateref=" + DQUOTE +
         zabTools.getDate(date.substring(0, 10)) +
         DQUOTE;
      parts[19] = "set aphed.xstatusjv=" + DQUOTE + "OK" +
           DQUOTE;
     parts[20] = "set aphed.xtype=" + DQUOTE + "Cash" + DQUOTE;
     parts[21] = "set aphed.xdocnum=" + DQUOTE + voucher + DQUOTE;
     parts[22] = "set aphed.xtypeobj=" + DQUOTE + fwh + DQUOTE;
     parts[23] = "insert aphed";
     sql=zabDisplay.process(parts, field, zabinfo, form);
     parts = new String[24];
     parts[0] = "buffer aphed";
     parts[1] = "set aphed.xvoucher=" + DQUOTE + tvoucher + DQUOTE;
     parts[2] = "set aphed.xsup=" + DQUOTE + tsup + DQUOTE;
     parts[3] = "set aphed.xorg=" + DQUOTE + torg + DQUOTE;
     parts[4] = "set aphed.xdate=" + DQUOTE +
         zabTools.getDate(date.substring(0, 10)) +
         DQUOTE;
     parts[5] = "set aphed.xcur=" + DQUOTE + "BDT" + DQUOTE;
     parts[6] = "set aphed.xexch=1";
     parts[7] = "set aphed.xyear=" + zabTools.getInt(date.substring(0, 4));
     parts[8] = "set aphed.xper=" + zabTools.getInt(date.substring(5, 7));
     parts[9] = "set aphed.xwh=" + DQUOTE + "Factory" + DQUOTE;
     parts[10] = "set aphed.xprime=" + prime;
     parts[11] = "set aphed.xbase=" + prime;
     parts[12] = "set aphed.xbalprime=" + prime;
     parts[13] = "set aphed.xbalbase=" + prime;
     parts[14] = "set aphed.xsign=-1";
     parts[15] = "set aphed.xnote=" + DQUOTE +
         "Transfer From Supplier :" + fsup + " Transfer No :" + voucher +
         DQUOTE;
     parts[16] = "set aphed.xref=" + DQUOTE + zabDisplay.getField("xref",
         form.objects).value + DQUOTE;
     parts[17] = "set aphed.xaction=" + DQUOTE + "TR--" + DQUOTE;
     parts[18] = "set aphed.xdateref=" + DQUOTE +
         zabTools.getDate(date.substring(0, 10)) +
         DQUOTE;
      parts[19] = "set aphed.xstatusjv=" + DQUOTE + "OK" +
           DQUOTE;
     parts[20] = "set aphed.xtype=" + DQUOTE + "Cash" + DQUOTE;
     parts[21] = "set aphed.xdocnum=" + DQUOTE + voucher + DQUOTE;
     parts[22] = "set aphed.xtypeobj=" + DQUOTE + twh + DQUOTE;
     parts[23] = "insert aphed";
     sql=zabDisplay.process(parts, field, zabinfo, form);
   }
   // This runs for every type, including one that matched none of the four branches.
   sql="update arbaltransfer set xstatusjv='Confirmed' where xvoucher = '"+voucher+"'";
   zabinfo.executeSql(sql);
   zabDisplay.takeAction(zabinfo, form, "Show");
   return "";
 }
}
