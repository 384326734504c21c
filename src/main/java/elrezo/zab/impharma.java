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
 * Implements zabInterface; the three setters store the collaborators and getResult routes a
 * command to the methods below, most of which read form.objects, so setForm must have been called
 * before them.
 */
public class impharma implements zabInterface
{
  /**
   * Shared context from setData: the database connection (con), the HTTP session (ses), the
   * globals map used by move and set commands, and the lookup and SQL helpers.
   */
  public zabInfo   zabinfo = null;
  /**
   * Handed to zabDisplay.process by Explode, the insert branch of updateWvgBal, imtogl,
   * InsertGLHeader and InsertGLDetail; the other process calls pass a fresh zabFields instead.
   */
  public zabFields field   = null;
  /**
   * Current form; every zabDisplay.getField call reads its values from form.objects.
   */
  public zabForm   form    = null;
  /**
   * Session attribute "id", read once in setData; passed as the first argument to every getTrn
   * call and spliced into the "zid = '...'" filters.
   */
  public String    id      = null;
  /**
   * Scratch array shared across methods: checkStockInhand stores its parsed parameters here, and
   * tagcon, InsertGLHeader and InsertGLDetail overwrite it with command arrays, so no caller may
   * expect it to survive a call to any of them.
   */
  public String[]  sa      = null;
  /**
   * Closing double quote appended after each quoted value in the set commands.
   */
  final static char DQUOTE = '"';
  
  @Override
  public void setData(zabInfo zabinfo)
  {
    // Stores the context and caches the session id; a later change to the session attribute is not
    // seen until setData runs again.
    this.zabinfo = zabinfo;
    id = (String) zabinfo.ses.getAttribute("id");
  }

  @Override
  public void setForm(zabForm form)
  {
    this.form = form;
  }

  @Override
  public void setField(zabFields field)
  {
    this.field = field;
  }
  
  @Override
  public String getResult (String param)
  {
    // Both parsers read the same text; arg supplies the leading characters c0 and c1 used for
    // routing, while argcurly is built with '{' and '}' as delimiters and supplies the arg text
    // the handlers receive and the command text Validate inspects by position.
    Argument arg        = new Argument(param);
    Argument argcurly   = new Argument(param, '{', '}');
    
    // Routing by first character: c confirms, d and u lower or raise the weighted cost balance, e
    // explodes a set, v validates, and t needs a second character (a for the stock take, r for the
    // accounting transfer); anything else yields an empty string.
    switch (arg.c0)
    {
      case 'c' : return Confirm();
      case 'd' : return deleteWvgBal(argcurly.arg);
      case 'e' : return Explode(argcurly.arg);
      // Each branch of the inner switch returns, so control never falls through into case 'u'.
      case 't' : 
                 switch(arg.c1)
                 {
                   case 'a': return tagcon();
                   case 'r': return TransferToACItemGroup();
                   default : return "";
                 }
      case 'u' : return updateWvgBal(argcurly.arg);
      case 'v' : return Validate(argcurly.arg, argcurly.command);
    }
    // Reached when the first character matches no case.
    return "";
  }

  /**
   * Returns the field vector stored in zabinfo.fields for the current form, or null when the map
   * has no entry for it.
   */
  public Vector getVector()
  {
    Vector v = null;
    if (zabinfo.fields.get(zabinfo.currentForm)!=null)
    {
      v = (Vector) zabinfo.fields.get(zabinfo.currentForm);
    }
    return v;
  }

  /**
   * Validate, ValidateBefore and ValidateBeforeDetail test fixed positions of the command (indexes
   * 8, 14 and 20, the ninth, fifteenth and twenty-first characters) for 'b', 'd' and 't'; only
   * when all three match is the stock check run, otherwise "" is returned. A command shorter than
   * nine characters makes charAt throw StringIndexOutOfBoundsException.
   */
  public String Validate(String param, String command)
  {
    switch(command.charAt(8))
    {
      case 'b' : return ValidateBefore(param, command);
    }
    return "";
  }

  public String ValidateBefore(String param, String command)
  {
    // Reached only after index 8 matched, so the command is known to be at least nine characters
    // long but not yet fifteen.
    switch(command.charAt(14))
    {
      case 'd' : return ValidateBeforeDetail(param, command);
    }
    return "";
  }

  public String ValidateBeforeDetail(String param, String command)
  {
    // Last stage of the positional chain; index 20 needs a command of at least twenty-one
    // characters.
    switch(command.charAt(20))
    {
      case 't' : return ValidateBeforeDetailTo(param);
    }
    return "";
  }

  /**
   * Returns the stock check's error text, or "" when the ordered quantity fits.
   */
  public String ValidateBeforeDetailTo(String param)
  {
    String s      = "";

    s = checkStockInhand(param);

    return s;
  }

  /**
   * Compares the ordered quantity on the form (xitem, xqtyord) with imstock.xavail for that item
   * and warehouse. The result starts with "**error=" when the quantity is larger, for example
   * xavail 40 and xqtyord 50 give "**error=Cannot Proceed - Available Stock:40.0"; a quantity
   * equal to the stock passes, and a missing stock row counts as zero, so any positive quantity
   * then fails. param must hold at least two comma-separated names.
   */
  public String checkStockInhand (String param)
  {
    // The parsed names go into the shared sa field, not a local array.
    sa = zabTools.parse(param, ",");
    String wh     = "";
    String item   = "";
    String sql    = "";
    String[] result = null;
    double inhand = 0;
    double lineamt= 0;
    double qty    = 0;

    // Each entry is a name resolved through zabinfo.get; the second assignment replaces the first,
    // so the warehouse used is the value named by the second entry.
    wh     = zabinfo.get(sa[0]);
    wh     = zabinfo.get(sa[1]);

    item   = zabDisplay.getField("xitem",form.objects).value;
    qty    = zabTools.getDouble(zabDisplay.getField("xqtyord",form.objects).value);

    sql = "select xavail from imstock where xitem = ? and xwh = ?";
    // Item and warehouse are bound as parameters; queryRow returns null when no row matches.
    result = queryRow(sql, item, wh);

    if (result == null)
    {
      inhand = 0;
    }
    else
    {
      inhand = zabTools.getDouble(result[0]);
    }

    // The double is appended as Java prints it, so whole numbers show a trailing ".0".
    if (qty > inhand)
    {
      return new StringBuilder()
        .append("**error=")
        .append("Cannot Proceed - Available Stock:")
        .append(inhand)
        .toString();
    }

    return "";
  }

  /**
   * Confirms a transfer order: the header date becomes the posting date, each detail row yields an
   * issue from the source warehouse (xfwh) and a receipt into the target warehouse (xtwh) with the
   * same quantity, rate and amount, and then the header is stamped Confirmed with xdatecom and the
   * form is shown again. An order whose form status is already Confirmed, or that has no detail
   * rows, returns an HTML message and writes nothing.
   */
  public String Confirm()
  {
    String sql      = "";
    String s        = "";
    String[] result = null;
    String[] datarow= null;
    String tornum   = "";
    String twh      = "";
    String fwh      = "";
    String status   = "";
    String item     = "";
    String unit     = "";
    int row         = 0;
    double qty      = 0;
    double tqty     = 0;
    double cf       = 0;
    Date today      = null;
    
    
    tornum      = zabDisplay.getField("xtornum", form.objects).value;
    status      = zabDisplay.getField("xstatustor", form.objects).value;
    
    // The header row must exist: result[0] is read further down without a null check.
    sql = "select xdate from imtorheader where xtornum = ?";
    result = queryRow(sql, tornum);
    
    // The status test uses the value on the form, not the stored header.
    if (status.equals("Confirmed"))
    {
      return "<p><font size=+1 color=\"white\"><strong>Cannot Proceed - TO Already Confirmed</strong></font><p>";
    }
    
    // Keeps the first ten characters of the header date text, the yyyy-mm-dd part, before
    // converting it to a date.
    today = zabTools.getDate(new StringBuilder().append(result[0]).toString().substring(0, 10));
    fwh         = zabDisplay.getField("xfwh", form.objects).value;
    twh         = zabDisplay.getField("xtwh", form.objects).value;    
    
    sql = "select xrow from imtordetail where xtornum = ?";
    // queryValues returns null rather than an empty array when there are no rows, so the null test
    // below covers the empty order.
    result = queryValues(sql, tornum);
    
    if (result==null)
    {
      return "<p><font size=+1 color=\"white\"><strong>Cannot Proceed - Detail not Exist</strong></font><p>";
    }
    
    // Always true here, since the null case has already returned.
    if (result != null)
    {
      for (int i = 0; i < result.length; i++)
      {
        row     = zabTools.getInt(result[i]);

        sql = "select xitem,xqtyord,xrate,xlineamt,xunit from imtordetail where xtornum = ? and xrow = ?";
        // Columns of datarow: 0 item, 1 ordered quantity, 2 rate, 3 line amount, 4 unit.
        datarow = queryRow(sql, tornum, String.valueOf(row));
        item    = datarow[0];
        qty     = zabTools.getDouble(datarow[1]); 
        unit    = datarow[4];
        cf      = zabTools.getDouble(new StringBuilder()
          .append(zabinfo.getLookupValue(new StringBuilder()
            .append("caitem.xcfiss(xitem = '")
            .append(item)
            .append("')")
            .toString()))
          .toString());
        
        // The issue is inserted before the receipt for each row; both helpers always return "", so
        // the loop continues through every detail row whatever the outcome of each insert.
        s = insertIssueTrn(tornum, row, item, qty, fwh, 
          zabTools.getDouble(datarow[2]), 
          zabTools.getDouble(datarow[3]),
          unit, today);
        s = insertReceiptTrn(tornum, row, item, qty, twh, 
          zabTools.getDouble(datarow[2]), 
          zabTools.getDouble(datarow[3]),
          unit, today);
      }
    }
    
    // Header update in two pieces; the date is bound as its yyyy-mm-dd text and the order number
    // as the second parameter.
    sql = "update imtorheader set xdatecom = ?,";
    sql = new StringBuilder()
      .append(sql)
      .append("xstatustor = 'Confirmed' where xtornum = ?")
      .toString();
    
    updateSql(sql, String.valueOf(today), tornum);
    // Redisplays the form so the new status and completion date appear.
    zabDisplay.takeAction(zabinfo, form, "Show");
    
    return "";
  }
  
  /**
   * Writes one imtrn record for the stock leaving wh: the number comes from getTrn with prefix
   * "IT--", xsign is -1 and xaction Issue, currency is fixed to BDT at exchange 1, and the user is
   * the session's email attribute. It differs from insertReceiptTrn in the prefix, the sign, the
   * action and in xqty being written in quotes.
   */
  public String insertIssueTrn(String tornum, int row, String item, 
      double qty, String wh, 
      double rate, double amount, String unit, Date today)
  {
    String[] sa       = null;
    String imtrnnum   = "";
    
    // Transaction number for type "Inventory Transaction" with width 10, under the session id.
    imtrnnum = zabinfo.getTrn(this.id, "Inventory Transaction", "IT--", 10);
    
    // Exactly 18 slots, every one filled below; the order is the order in which zabDisplay.process
    // receives the commands.
    sa = new String[18];
    sa[0] = "buffer imtrn";
    // Quoted text values are closed with DQUOTE; the numeric rate and value further down are
    // written bare.
    sa[1] = new StringBuilder()
      .append("set imtrn.ximtrnnum = \"")
      .append(imtrnnum)
      .append(DQUOTE)
      .toString();
    sa[2] = new StringBuilder()
      .append("set imtrn.xitem = \"")
      .append(item)
      .append(DQUOTE)
      .toString();
    sa[3] = new StringBuilder()
      .append("set imtrn.xdate = \"")
      .append(today)
      .append(DQUOTE)
      .toString();
    sa[4] = new StringBuilder()
      .append("set imtrn.xwh = \"")
      .append(wh)
      .append(DQUOTE)
      .toString();
    sa[5] = new StringBuilder()
      .append("set imtrn.xqty = \"")
      .append(qty)
      .append(DQUOTE)
      .toString();
    sa[6] = new StringBuilder()
      .append("set imtrn.xdocnum = \"")
      .append(tornum)
      .append(DQUOTE)
      .toString();
    sa[7] = new StringBuilder()
      .append("set imtrn.xdocrow = \"")
      .append(row)
      .append(DQUOTE)
      .toString();
    sa[8] = "set imtrn.xaction=\"Issue\"";
    sa[9] = "set imtrn.xnote=\"**Transferred from TO **\"";
    sa[10] = "set imtrn.xsign=-1";
    sa[11] = new StringBuilder()
      .append("set imtrn.xrate = ")
      .append(rate)
      .toString();
    sa[12] = new StringBuilder()
      .append("set imtrn.xval = ")
      .append(amount)
      .toString();
    sa[13] = new StringBuilder()
      .append("set imtrn.xunit = \"")
      .append(unit)
      .append(DQUOTE)
      .toString();
    sa[14] = "set imtrn.xcur = \"BDT\"";
    sa[15] = "set imtrn.xexch = 1";
    sa[16] = new StringBuilder()
      .append("set imtrn.zauserid=\"")
      .append(zabinfo.ses.getAttribute("email"))
      .append(DQUOTE)
      .toString();
    sa[17] = "insert imtrn";

    // A fresh zabFields is passed, so the shared field set is left untouched.
    zabDisplay.process(sa, new zabFields(), zabinfo, form);

    return "";
  }
  
  /**
   * Mirror of insertIssueTrn for the stock entering wh: prefix "RT--", xsign 1, xaction Receipt.
   */
  public String insertReceiptTrn(String tornum, int row, String item, 
      double qty, String wh,
      double rate, double amount, String unit, Date today)
  {
    String[] sa       = null;
    String imtrnnum   = "";
    
    imtrnnum = zabinfo.getTrn(this.id, "Inventory Transaction", "RT--", 10);
    
    sa = new String[18];
    sa[0] = "buffer imtrn";
    sa[1] = new StringBuilder()
      .append("set imtrn.ximtrnnum = \"")
      .append(imtrnnum)
      .append(DQUOTE)
      .toString();
    sa[2] = new StringBuilder()
      .append("set imtrn.xitem = \"")
      .append(item)
      .append(DQUOTE)
      .toString();
    sa[3] = new StringBuilder()
      .append("set imtrn.xdate = \"")
      .append(today)
      .append(DQUOTE)
      .toString();
    sa[4] = new StringBuilder()
      .append("set imtrn.xwh = \"")
      .append(wh)
      .append(DQUOTE)
      .toString();
    // Quantity written without quotes here, while the issue record quotes it.
    sa[5] = new StringBuilder()
      .append("set imtrn.xqty = ")
      .append(qty)
      .toString();
    sa[6] = new StringBuilder()
      .append("set imtrn.xdocnum = \"")
      .append(tornum)
      .append(DQUOTE)
      .toString();
    sa[7] = new StringBuilder()
      .append("set imtrn.xdocrow = \"")
      .append(row)
      .append(DQUOTE)
      .toString();
    sa[8] = "set imtrn.xaction=\"Receipt\"";
    sa[9] = "set imtrn.xnote=\"**Transferred from TO **\"";
    sa[10] = "set imtrn.xsign=1";
    sa[11] = new StringBuilder()
      .append("set imtrn.xrate = ")
      .append(rate)
      .toString();
    sa[12] = new StringBuilder()
      .append("set imtrn.xval = ")
      .append(amount)
      .toString();
    sa[13] = new StringBuilder()
      .append("set imtrn.xunit = \"")
      .append(unit)
      .append(DQUOTE)
      .toString();
    sa[14] = "set imtrn.xcur = \"BDT\"";
    sa[15] = "set imtrn.xexch = 1";
    sa[16] = new StringBuilder()
      .append("set imtrn.zauserid=\"")
      .append(zabinfo.ses.getAttribute("email"))
      .append(DQUOTE)
      .toString();
    sa[17] = "insert imtrn";

    zabDisplay.process(sa, new zabFields(), zabinfo, form);

    return "";
  }
  
  /**
   * Posts a stock take. For each item and warehouse with counted rows not yet Completed, qty =
   * on-hand minus counted: a negative difference (more counted than held) becomes a receipt
   * numbered with "STRE" and raises the weighted cost balance, a positive one becomes an issue
   * numbered with "STIS" and lowers it, and zero writes nothing. Example: on hand 10, counted 12
   * gives -2, so 2 units are received at the item's cost and xval is 2 times that cost. Afterwards
   * the ST transactions are grouped into ledger vouchers and the tag, tag detail and transaction
   * statuses are closed.
   */
  public String tagcon()
  {
    String status   = "";
    String s        = "";
    String sql      = "";
    String[][] result   = null;
    String[] datarow= null;
    
    // Posting date is the first ten characters of the form's xdate; year and per are taken from
    // its text positions 0-4 and 5-7.
    Date today      = zabTools.getDate(zabDisplay.getField("xdate",form.objects).value.substring(0,10));
    int year = zabTools.getInt(today.toString().substring(0,4));
    int per = zabTools.getInt(today.toString().substring(5, 7));
    
    String accdr = "";
    String acccr = "";
    String gitem = "";
    String imtrnnum = "";
    double qty = 0.0;
    double inhand = 0.0;
    double val = 0.0;
    
    // Counted quantities are summed per item and warehouse over every stock take view row whose
    // status is not Completed.
    sql = "select xitem,xwh,sum(xqty) from imstocktakeview where xstatustag<>'Completed' group by xitem,xwh";
    result = zabinfo.getSqlRows(sql);
    
    // getSqlRows gives null when nothing qualifies; the HTML message is returned and nothing is
    // written.
    if (result==null)
    {
      return "<p><font size=+2 color=\"red\"><strong>No New Stock Take Entry</strong></font><p>";
    }
    
    
    for(int i = 0;i < result.length;i++)
    {
      // Reset per item so an item without an imstock row is treated as zero, not as the previous
      // item's stock.
      inhand = 0.0;
    
      gitem = new StringBuilder()
      .append(zabinfo.getLookupValue(new StringBuilder()
        .append("caitem.xgitem(xitem = '")
        .append(result[i][0])
        .append("')")
        .toString()))
      .toString();
      
      // Item and warehouse are spliced into the SQL text rather than bound.
      sql = new StringBuilder()
         .append("select xinhand from imstock where xitem='")
         .append(result[i][0])
         .append("' and xwh='")
         .append(result[i][1])
         .append("'")
      .toString();
      datarow = zabinfo.getSqlRow(sql);
      if(datarow != null)
      {
        inhand = zabTools.getDouble(datarow[0]);
      }
      
      
      // Cost per unit comes from the weighted balance table first, and from the item master's
      // xcost lookup only when the item has no balance row.
      sql = new StringBuilder()
         .append("select xcost from caitemwvgbal where xitem='")
         .append(result[i][0])
         .append("'")
      .toString();
      datarow = zabinfo.getSqlRow(sql);
      if(datarow == null)
      {
        val = zabTools.getDouble(new StringBuilder()
        .append(zabinfo.getLookupValue(new StringBuilder()
          .append("caitem.xcost(xitem = '")
          .append(result[i][0])
          .append("')")
          .toString()))
        .toString());
      } else {
        val = zabTools.getDouble(datarow[0]);
      }
      
      // Positive means stock was found short and must be issued; negative means extra stock was
      // found and must be received.
      qty = inhand-zabTools.getDouble(result[i][2]);
      
      if (qty<0.0)
      {
        // Makes the quantity positive for the receipt, e.g. -2 becomes 2.
        qty = 0.0-qty;
        imtrnnum = zabinfo.getTrn(this.id,"Inventory Transaction","STRE",10);
        // Rebuilds the shared sa field with 15 slots for this transaction.
        sa = new String[15];
        sa[0] = "buffer imtrn";
        sa[1] = new StringBuilder()
          .append("set imtrn.ximtrnnum=\"").append(imtrnnum).append(DQUOTE)
          .toString();
        sa[2] = new StringBuilder()
          .append("set imtrn.xitem=\"").append(result[i][0]).append(DQUOTE)
          .toString();
        sa[3] = new StringBuilder()
          .append("set imtrn.xwh=\"").append(result[i][1]).append(DQUOTE)
          .toString();
        sa[4] = "set imtrn.xdocnum=\"Stock Take\"";
        sa[5] = new StringBuilder()
          .append("set imtrn.xdate=\"").append(today).append(DQUOTE)
          .toString();
        sa[8] = new StringBuilder()
          .append("set imtrn.xqty=").append(qty)
          .toString();
        sa[9] = new StringBuilder()
          .append("set imtrn.xrate=").append(val)
          .toString();
        // Line value is cost times the absolute quantity.
        sa[10] = new StringBuilder()
          .append("set imtrn.xval=").append((val*qty))
          .toString();
        sa[11] = "set imtrn.xnote=\"**Created by Stock Take**\"";
        sa[13] = "set imtrn.xsign=1";
        sa[14] = "insert imtrn";
        // s keeps the output of the latest process call and is what tagcon returns at the end.
        s = zabDisplay.process(sa, new zabFields(), zabinfo, form);

        // The item is wrapped in double quotes and the quantity and cost appended as text, in the
        // comma-separated form updateWvgBal parses; the receipt therefore blends its quantity into
        // the weighted average.
        updateWvgBal(DQUOTE+result[i][0]+DQUOTE+","+qty+","+val);
        
      } else if (qty>0.0){
        
        // Shortage branch: same layout as the receipt, with prefix "STIS" and xsign -1.
        imtrnnum = zabinfo.getTrn(this.id,"Inventory Transaction","STIS",10);
        sa = new String[15];
        sa[0] = "buffer imtrn";
        sa[1] = new StringBuilder()
          .append("set imtrn.ximtrnnum=\"").append(imtrnnum).append(DQUOTE)
          .toString();
        sa[2] = new StringBuilder()
          .append("set imtrn.xitem=\"").append(result[i][0]).append(DQUOTE)
          .toString();
        sa[3] = new StringBuilder()
          .append("set imtrn.xwh=\"").append(result[i][1]).append(DQUOTE)
          .toString();
        sa[4] = "set imtrn.xdocnum=\"Stock Take\"";
        sa[5] = new StringBuilder()
          .append("set imtrn.xdate=\"").append(today).append(DQUOTE)
          .toString();
        sa[8] = new StringBuilder()
          .append("set imtrn.xqty=").append(qty)
          .toString();
        sa[9] = new StringBuilder()
          .append("set imtrn.xrate=").append(val)
          .toString();
        sa[10] = new StringBuilder()
          .append("set imtrn.xval=").append((val*qty))
          .toString();
        sa[11] = "set imtrn.xnote=\"**Created by Stock Take**\"";
        sa[13] = "set imtrn.xsign=-1";
        sa[14] = "insert imtrn";
        s = zabDisplay.process(sa, new zabFields(), zabinfo, form);
        
        // Takes the shortage out of the weighted balance at the current cost.
        deleteWvgBal(DQUOTE+result[i][0]+DQUOTE+","+qty+","+val);
      }
    }
    
    //Insert GL Voucher
    
    sql = "select xtrn,xwh,xgitem,sum(xval) from imtoglview";
    sql = new StringBuilder()
      .append(sql)
      .append(" where left(xtrn,2)='ST' group by xtrn,xwh,xgitem")
      .toString();
    result = zabinfo.getSqlRows(sql);
    
    // The null test sits in the loop condition, so no rows simply means no vouchers.
    for(int i = 0;result != null && i < result.length;i++)
    {
      sql = new StringBuilder()
       .append("select xacc,xacccr from imtogli where " +
              " ximtrnnum = '")
       .append(result[i][0])
       .append("' and xwh = '")
       .append(result[i][1])
       .append("' and xgitem = '")
       .append(result[i][2])
       .append("'")
       .toString();
      datarow = zabinfo.getSqlRow(sql);

      // A group with no account pair in imtogli is skipped and gets no voucher.
      if (datarow==null)
      {
        continue;
      }
      accdr     = datarow[0];
      acccr     = datarow[1];
      // The voucher prefix is the GL Voucher code related to this inventory transaction code in
      // xtrnp; getTrn then produces a number of width 10 from it, one voucher per group.
      imtrnnum = new StringBuilder()
       .append(zabinfo.getLookupValue(new StringBuilder()
        .append(
        "xtrnp.xrel(xtypetrn = 'Inventory Transaction' and xtrn = '").append(result[i][0]).append("' and xtyperel = 'GL Voucher')"
        )
        .toString()))
      .toString();
      imtrnnum = zabinfo.getTrn(this.id,"GL Voucher",imtrnnum,10);
      // Header dated with the stock take date, with an empty reference.
      InsertGLHeader(imtrnnum,"",
                     "Transfer From Stock Take",
                     today.toString()
                    );

      // Debit on row 1 with the group's value and credit on row 2 with the value negated by
      // putting a minus sign before its text, so the voucher holds a debit and an equal and
      // opposite credit.
      InsertGLDetail(imtrnnum, "Transfer From Stock Take", accdr, "", 
                     zabTools.getBigDecimal(result[i][3]), 1);
      InsertGLDetail(imtrnnum, "Transfer From Stock Take", acccr, "", 
                     zabTools.getBigDecimal("-"+result[i][3]), 2);

    }

    // Tag headers are closed with status 'New' as the filter and stamped with the stock take date.
    sql = new StringBuilder()
      .append("update imtag set xstatustag = 'Completed', xdatecom = '")
      .append(today)
      .append("' where xstatustag='New'")
      .toString();
    sql = zabinfo.executeSql(sql);

    sql = new StringBuilder()
      .append("update imtdet set xstatustag = 'Completed' where xstatustag='New'")
    .toString();
    // Detail tags with status 'New' are marked Completed so the next run no longer counts them.
    sql = zabinfo.executeSql(sql);
    
    // Every ST transaction not yet Confirmed is marked, which keeps the grouped voucher query from
    // picking them up on a later run only if imtoglview filters on that status.
    sql = "update imtrn set xstatusjv='Confirmed'";
    sql = new StringBuilder()
      .append(sql)
      .append(" where left(ximtrnnum,2)='ST' and xstatusjv<>'Confirmed'")    
      .toString();
    sql = zabinfo.executeSql(sql);
    
    return s;
  }
  
  /**
   * Issues qty by calling the per-batch helper until nothing is left: a cost type containing "fi"
   * uses createIMtrnFF (oldest receipt first), any other uses createIMtrn. Only the first call
   * gets the given batch; after it batch is null, so later calls pick any batch with stock. Each
   * call returns the quantity it posted, e.g. 15 wanted from batches of 10 and 8 posts 10 and then
   * 5. When a helper finds no stock row it returns the full requested amount, so the loop ends
   * after that call. A quantity of zero or below is returned unchanged without any call.
   */
  public double makeIMtrn (int row, double qty, String batch, String item, String wh, 
      String costType, int year, int per, Date today)
  {
    if( costType.indexOf("fi") >= 0)
    {
      while (qty > 0)
      {
        qty -= createIMtrnFF(row, qty, batch, item, wh, 0, year, per, today);
        batch = null;
      }
      return qty;
    }
    
    while (qty > 0)
    {
      qty -= createIMtrn(row, qty, batch, item, wh, 0, year, per, today);
      batch = null;
    }
    return qty;
  }


  /**
   * Builds one GL voucher for all inventory values of this zid: a glheader with prefix "JV--",
   * then for each transaction, warehouse and item group a debit and a credit gldetail line with
   * accounts from imgli, and finally sets imtrn.xvalpost to xval. The return text is a message
   * followed by zabConf.table and one HTML row per group.
   */
  public String imtogl()
  {
    String s = "";
    String sql = "";
    String where = new StringBuilder()
      .append(" where zid = '")
      .append(this.id)
      .append("' ")
      .toString();
    String cyear  = zabDisplay.getField("xyear",form.objects).value;
    String placc  = zabDisplay.getField("xacc",form.objects).value;

    // Posting date is the current time as a java.sql.Date; the second line makes another Date from
    // the same milliseconds.
    Date today = new Date(System.currentTimeMillis());
    today = new java.sql.Date(today.getTime());

    Calendar cal    = Calendar.getInstance();
    cal.setTime(today);
        
    // Calendar months start at 0, hence the +1 that follows, giving 1 to 12.
    int per         = cal.get(Calendar.MONTH);
    int year        = cal.get(Calendar.YEAR);
    per          += 1;
    int offset      = 0;
    // The offset is the "offset" property of the gl module in xlocals; an empty value counts as 0.
    String n        = "#prop(xlocals.xprops(\"xtypelocal = 'Module' and xname = 'gl'\"),\"offset\")";
    n               = new StringBuilder().append(zabinfo.getSystemValue(n)).toString();
    if (n==null)
    {
      offset      = 0;
    } else {
      if (n.length()>0)
      {
        offset      = zabTools.getInt(n);
      } else { offset = 0;}
    }
    
    // Shifts the calendar month into the fiscal period. With offset 6, month 8 gives 14, which is
    // above 12, so period 2 of the same year; month 3 gives 9, so period 9 of the previous year.
    // With offset 0 every month gives 12+m, so the period equals the month and the year is
    // unchanged.
    per             = 12+per-offset;
    
    if (per<=12)
    {
      year          = year-1;
    } else {
      per           = per-12;
    }
    
    // A single voucher number serves every group in this run.
    String voucher  = zabinfo.getTrn(id, "GL Voucher", "JV--", 10);

    String[] sa     = new String[9];
    sa[0]           = "buffer glheader";
    sa[1]           = new StringBuilder().append("set glheader.xvoucher=\"").append(voucher).append(DQUOTE).toString();
    sa[2]           = new StringBuilder().append("set glheader.xper=")    .append(per)       .toString();
    sa[3]           = new StringBuilder().append("set glheader.xyear=")   .append(year)      .toString();
    sa[4]           = new StringBuilder().append("set glheader.xdate=\"") .append(today)     .append(DQUOTE).toString();
    sa[5]           = "set glheader.xref=\"IM to GL Transfer\"";
    sa[6]           = "set glheader.xlong=\"**Created by IM to GL Transfer**.\"";
    sa[7]           = "set glheader.xstatusjv=\"Balanced\"";
    sa[8]           = "insert glheader";
    // Writes the header with the shared field set; status is set to Balanced before any line
    // exists.
    zabDisplay.process(sa, field, zabinfo, form);

    
    // Currency for every line is the local whose type is Base Currency.
    String cur = new StringBuilder().append(zabinfo.getLookupValue("xlocals.xname(xtypelocal = 'Base Currency')")).toString();
    int jvrow = 0;

    String accdr  = "";
    String acccr  = "";
    String trn    = "";
    String wh     = "";
    String gitem  = "";
    double val    = 0;
    
    // Vector result (String[]: xtrn, xwh, xgitem, sum(xval))
    
    Vector result = new Vector();
    
    s = new StringBuilder()
      .append("GL voucher ")
      .append(voucher)
      .append(" Created ").toString();
    s = new StringBuilder()
      .append(s)
      .append(zabConf.table)
      .toString();
    sql = new StringBuilder()
      .append("select xtrn,xwh,xgitem,sum(xval) from imtogl ")
      .append(where)
      .append(" group by xtrn,xwh,xgitem")
      .toString();

    // Rows are read with a plain Statement; the SQL text already carries the zid filter.
    Statement stmt = null;
    try
    {
      stmt = zabinfo.con.createStatement();
      ResultSet rs = stmt.executeQuery(sql);
      while (rs.next())
      {
        trn    = rs.getString(1);
        wh     = rs.getString(2);
        gitem  = rs.getString(3);
        // The sum goes through a double and back to text, so array[3] holds Java's double form,
        // e.g. 1250.5.
        val    = zabTools.getDouble(rs.getString(4));
        String[] array = {trn, wh, gitem, new StringBuilder().append(val).toString() };
        result.addElement(array);
      }
      // Rows are collected and the statement closed before any lookup or insert runs on the
      // connection.
      stmt.close();
    }
    catch (SQLException esql)
    {
      System.err.println(new StringBuilder()
        .append(sql)
        .append("\n")
        .append(esql.getMessage())
        .append("\n")
        .toString());

    }
    finally
    {
      try
      {
        // Closing again after the normal close in the try block is harmless for a JDBC Statement.
        if (stmt != null) { stmt.close(); }
      }
      catch (SQLException esql)
      {
        System.err.println(new StringBuilder()
          .append(sql)
          .append("\n")
          .append(esql.getMessage())
          .append("\n")
          .toString());
      }
    }
    for (Enumeration e = result.elements() ; e.hasMoreElements() ;)
    {
       String[] array = (String[]) e.nextElement();
       // Debit and credit accounts are looked up separately by transaction code, warehouse and
       // item group; an unmatched lookup leaves whatever text getLookupValue yields.
       accdr     = new StringBuilder()
         .append(zabinfo.getLookupValue(new StringBuilder()
           .append("imgli.xaccdr(ximtrn = '")
           .append(array[0])
           .append("' and xwh='")
           .append(array[1])
           .append("' and xgitem = '")
           .append(array[2])
           .append("')")
           .toString()))
         .toString();
       acccr     = new StringBuilder()
         .append(zabinfo.getLookupValue(new StringBuilder()
           .append("imgli.xacccr(ximtrn = '")
           .append(array[0])
           .append("' and xwh='")
           .append(array[1])
           .append("' and xgitem = '")
           .append(array[2])
           .append("')")
           .toString()))
         .toString();
       
       s = new StringBuilder()
         .append(s)
         .append("<tr>").append(zabConf.tdl)
         .append(array[0])
         .append("</td>").append(zabConf.tdl)
         .append(array[1])
         .append("</td>").append(zabConf.tdl)
         .append(array[2])
         .append("</td>").append(zabConf.tdl)
         .append(accdr)
         .append("</td>").append(zabConf.tdl)
         .append(acccr)
         .append("</td>").append(zabConf.tdr)
         .append(array[3])
         .append("</td></tr>")
         .toString();

       double d = zabTools.getDouble(array[3]);
       // Rows advance by 10 per line, so the first group gets rows 10 and 20, the second 30 and
       // 40.
       jvrow += 10;
       insertGLtrn(accdr, "", d, 
                   voucher, jvrow, cur, 1.0,                       // Acc, Sub, Prime, Voucher, Row, Cur, Exch
                   "", "", "", year, per, today      // Div, Sec, Proj, Year, Per, Date
                   );
       // The credit carries the same amount with the opposite sign, keeping the voucher balanced
       // line pair by line pair.
       double d1 = 0-zabTools.getDouble(array[3]);
       jvrow += 10;
       insertGLtrn(acccr, "", d1, 
                   voucher, jvrow, cur, 1.0,                       // Acc, Sub, Prime, Voucher, Row, Cur, Exch
                   "", "", "", year, per, today      // Div, Sec, Proj, Year, Per, Date
                   );
    }
    // update
    sql = new StringBuilder()
      .append("update imtrn set xvalpost = xval")
      .append(where)
      .toString();
    zabinfo.executeSql(sql);
    
    return s;
  }
  /**
   * Writes one gldetail line from the arguments plus the account's xaccusage and xaccsource from
   * glmst; both stay empty when the account has no row or its usage is null. xtypetrn is always
   * written empty.
   */
  public void insertGLtrn(String acc, String sub, 
                          double prime, String voucher, int row, String cur, double exch, 
                          String div, String sec, String proj, 
                          int year, int per, Date today)
  {
    String where      = new StringBuilder()
      .append(" where zid = '")
      .append(this.id)
      .append("' ")
      .toString();
    String sql        = new StringBuilder()
      .append("select xaccusage,xaccsource from glmst")
      .append(where)
      .append(" and xacc = '")
      .append(acc)
      .append("'")
      .toString();
    // Account is spliced into the SQL text with the zid filter.
    String[] dataRow  = zabinfo.getSqlRow(sql);
    String accusage   = "";
    String accsource  = "";
    if (dataRow != null && dataRow[0] != null)
    {
      if (dataRow[0] != null)
      {
        accusage      = dataRow[0];
      }
      if (dataRow[1] != null)
      {
        accsource     = dataRow[1];
      }
    }
    // All 18 slots are filled, the last one being the insert.
    String[] sa       = new String[18];
    sa[0]             = "buffer gldetail";
    sa[1]             = new StringBuilder().append("set gldetail.xacc=\"")       .append(acc)    .append(DQUOTE).toString();
    sa[2]             = new StringBuilder().append("set gldetail.xsub=\"")       .append(sub)    .append(DQUOTE).toString();
    sa[3]             = new StringBuilder().append("set gldetail.xprime=")       .append(prime)                .toString();
    sa[4]             = new StringBuilder().append("set gldetail.xvoucher=\"")   .append(voucher).append(DQUOTE).toString();
    sa[5]             = new StringBuilder().append("set gldetail.xrow=")         .append(row)                  .toString();
    sa[6]             = new StringBuilder().append("set gldetail.xcur=\"")       .append(cur)    .append(DQUOTE).toString();
    sa[7]             = new StringBuilder().append("set gldetail.xexch=")        .append(exch)                 .toString();
    sa[8]             = new StringBuilder().append("set gldetail.xdiv=\"")       .append(div)    .append(DQUOTE).toString();
    sa[9]             = new StringBuilder().append("set gldetail.xsec=\"")       .append(sec)    .append(DQUOTE).toString();
    sa[10]            = new StringBuilder().append("set gldetail.xproj=\"")      .append(proj)   .append(DQUOTE).toString();
    sa[11]            = new StringBuilder().append("set gldetail.xaccusage=\"")  .append(accusage).append(DQUOTE).toString();
    sa[12]            = new StringBuilder().append("set gldetail.xaccsource=\"") .append(accsource).append(DQUOTE).toString();
    sa[13]            = new StringBuilder().append("set gldetail.xper=")         .append(per)                  .toString();
    sa[14]            = new StringBuilder().append("set gldetail.xyear=")        .append(year)                 .toString();
    sa[15]            = new StringBuilder().append("set gldetail.xdate=\"")      .append(today)  .append(DQUOTE).toString();
    sa[16]            = "set gldetail.xtypetrn=\"\"";
    sa[17]            = "insert gldetail";
    zabDisplay.process(sa, new zabFields(), zabinfo, form);
    return;
  }

  /**
   * Creates purchase orders for the form's warehouse from imreorder: items are read sorted by
   * supplier so each supplier's items are consecutive, and a new PO header is made whenever the
   * supplier changes. The line quantity is the largest of reorder level minus on-hand, reorder
   * quantity and minimum order quantity: level 100 and on-hand 30 give 70, a reorder quantity of
   * 50 leaves 70, a minimum of 80 raises it to 80. It stops at the first item without a supplier
   * or the first header that fails, returning the text built so far.
   */
  public String pogen()
  {
    String s          = "";
    String wh         = zabDisplay.getField("xwh",form.objects).value;
    String where      = new StringBuilder()
      .append(" where zid = '")
      .append(this.id)
      .append("' ")
      .toString();
    // View queried for both the item list and each item's supplier, warehouse and shortfall.
    String imstk = "imreorder";
    String sql        = new StringBuilder()
       .append("select xitem from ")
       .append(imstk)
       .append(where)
       .append(" and xwh = ?")
       .append(" order by xsup")
       .toString();
    String[] rows = queryValues(sql, wh);
    String[] dataRow = null;
    if (rows == null)
    {
      return "";
    }
    String sup = "";
    String newSup = "";
    String pornum = "";
    String x = "";
    double reorderqty = 0;
    double minqty = 0;
    double qty = 0;
    int l = 0;
    for (int i = 0; i < rows.length; i ++)
    {
      sql             = new StringBuilder()
        .append("select xsup,xwh,xreordlvl-xinhand from ")
        .append(imstk)
        .append(where)
        .append(" and xitem = ? and xwh = ?")
        .toString();
      // Columns: 0 supplier, 1 warehouse, 2 reorder level minus on-hand.
      dataRow         = queryRow(sql, rows[i], wh);
      if (dataRow==null||dataRow[0] == null||dataRow[0].equals(""))
      {
        return new StringBuilder()
          .append("<p>Supplier not specified for item ")
          .append(rows[i])
          .toString();
      }
      newSup      = dataRow[0];

      if (!newSup.equals(sup))
      {
        sup = newSup;
        // create new po header
        x = createIMPOheader(sup);
        // createIMPOheader returns "number*message"; no '*' means the header text could not be
        // split.
        int k=x.indexOf('*');
        if (k<0)
        {
          return new StringBuilder()
            .append(s)
            .append("<p>Cannot create PO for ")
            .append(dataRow[i])
            .toString();
        }
        pornum = x.substring(0,k);
        x=x.substring(k+1);
        // Any process message longer than one character after the '*' is treated as a failure and
        // ends the run.
        if (x.length()>1)
        {
          return new StringBuilder()
            .append(s)
            .append(x)
            .toString();
        }
        s = new StringBuilder()
          .append(s)
          .append("<p>PO number ")
          .append(pornum)
          .append(" on Supplier ")
          .append(sup)
          .append(" Created")
          .toString();
      }
      // create new po detail
      zabinfo.globals.put("xitem",rows[i]);
      // Row numbers follow the position in the whole item list, (i+1)*10, and are not restarted
      // for a new supplier, so the first line of the second PO may be row 40.
      zabinfo.globals.put("xrow", new StringBuilder().append((i+1) * 10).toString());
      qty =  zabTools.getDouble(dataRow[2]);
      reorderqty =  zabTools.getDouble(new StringBuilder()
        .append(zabinfo.getLookupValue(new StringBuilder()
          .append("imstk.xreordqty(xwh = '")
          .append(wh)
          .append("' and xitem = '")
          .append(rows[i])
          .append("')")
          .toString()))
        .toString());
      minqty =  zabTools.getDouble(new StringBuilder()
        .append(zabinfo.getLookupValue(new StringBuilder()
          .append("imstk.xminordqty(xwh = '")
          .append(wh)
          .append("' and xitem = '")
          .append(rows[i])
          .append("')")
          .toString()))
        .toString());
      // Raising to the reorder quantity and then to the minimum order quantity keeps the larger
      // value each time.
      if (reorderqty > qty) qty = reorderqty;
      if (minqty > qty) qty   = minqty;
      x = createIMPOdetail(rows[i], qty, (i+1)*10, wh, sup);
      s = new StringBuilder()
        .append(s)
        .append(x)
        .toString();
    }
    return s;
  }

  /**
   * Opens a purchase order for one supplier: gets a number with prefix "PO--", stores xamt,
   * xpornum, xsup, xrow, xcur and xexch in zabinfo.globals, and writes poord, poordsup and
   * poorddep records from the supplier and cadep entries. createIMPOdetail reads xcur and xexch
   * from the globals afterwards, so this must run before the details of each PO.
   */
  public String createIMPOheader(String sup)
  {
    String trn        = "PO--";
    String pornum     = zabinfo.getTrn(this.id, "Purchase Order", trn, 10);
    zabinfo.globals.put("xamt","0.00");
    zabinfo.globals.put("xpornum",pornum);
    zabinfo.globals.put("xsup",sup);
    zabinfo.globals.put("xrow","0");
    // Currency is the supplier's, and the exchange rate is that currency's xexch.
    String cur        = new StringBuilder()
      .append(zabinfo.getLookupValue(new StringBuilder()
        .append("casup.xcur(xsup = '")
        .append(sup)
        .append("')")
        .toString()))
      .toString();
    double exch       = zabTools.getDouble(new StringBuilder()
      .append(zabinfo.getLookupValue(new StringBuilder()
        .append("xcur.xexch(xcur = '")
        .append(cur)
        .append("')")
        .toString()))
      .toString());
    zabinfo.globals.put("xcur",cur);
    zabinfo.globals.put("xexch",new StringBuilder().append(exch).toString());
    String[] sa       = new String[14];
    sa[0]             = "buffer poord";
    // Bare names such as xpornum and xamt after '=' refer to the globals stored above.
    sa[1]             = "set poord.xpornum=xpornum";
    sa[2]             = "move poord=casup(xsup)";
    sa[3]             = new StringBuilder().append("set poord.xexch=")           .append(exch).toString();
    sa[4]             = "set poord.xappamt=xamt";
    sa[5]             = "insert poord";
    sa[6]             = "buffer poordsup";
    sa[7]             = "move poordsup=casup(xsup)";
    sa[8]             = "set poordsup.xpornum=xpornum";
    sa[9]             = "insert poordsup";
    sa[10]            = "buffer poorddep";
    sa[11]            = "move poorddep=cadep(xrow)";
    sa[12]            = "set poorddep.xpornum=xpornum";
    sa[13]            = "insert poorddep";
    String s          = zabDisplay.process(sa, new zabFields(), zabinfo, form);
    // The '*' separator is what pogen splits on.
    return new StringBuilder()
      .append(pornum)
      .append("*")
      .append(s)
      .toString();
  }

  /**
   * Adds one PO line. The unit price is searched in order: a supplier contract for project 'Any'
   * valid today, a supplier contract with an empty project valid today, then the item master's
   * standard cost (basis Standard Cost only if above zero), otherwise basis Undefined. The price
   * currency defaults to the PO currency, its xexchbuy defaults to 1, and rate = price * xexchbuy
   * / PO exchange: price 10 with xexchbuy 110 and PO exchange 1 gives 1100. The global xexch must
   * be non-zero, since double division by zero gives Infinity or NaN.
   */
  public String createIMPOdetail(String item, double qty, int row, String wh, String sup)
  {
    String where      = new StringBuilder()
      .append(" where zid = '")
      .append(this.id)
      .append("' ")
      .toString();
    Date today = new Date(System.currentTimeMillis());
    String extension = "";
    String extname = "";
    String code = "";
    String cur  = (String) zabinfo.globals.get("xcur");
    double rate       = 0;
    String curprice   = "";
    double price = 0;
    double exchbuy = 1;
    double disc = 0;
    double margin = 0;
    double comm = 0;
    String pricecat  = "";
    String pricebasis = "";
    double exch = zabTools.getDouble((String) zabinfo.globals.get("xexch"));
    // get price for Supplier Project Contract
    String[] results  = zabinfo.getSqlRow(new StringBuilder()
      .append("select xcur, xprice from poprc")
      .append(where)
      .append("and xitem = '")
      .append(item)
      .append("' and xsup = '")
      .append(sup)
      .append("' and xproj = 'Any' and xdateeff <= '")
      .append(today)
      .append("' and xdateexp >= '")
      .append(today)
      .append("'")
      .toString());
    if (results != null)
    {
      pricebasis = "Supplier Project Contract";
      if (results[0] != null)
      {
        curprice = results[0];
      }
      if (results[1] != null)
      {
        price     = zabTools.getDouble(results[1]);
      }
    }
    if (pricebasis.equals(""))
    {
      results  = zabinfo.getSqlRow(new StringBuilder()
        .append("select xcur, xprice from poprc")
        .append(where)
        .append("and xitem = '")
        .append(item)
        .append("' and xsup = '")
        .append(sup)
        .append("' and xproj = '' and xdateeff <= '")
        .append(today)
        .append("' and xdateexp >= '")
        .append(today)
        .append("'")
        .toString());
      if (results != null)
      {
        pricebasis = "Supplier Contract";
        if (results[0] != null)
        {
          curprice = results[0];
        }
        if (results[1] != null)
        {
          price     = zabTools.getDouble(results[1]);
        }
      }
    }

    if (pricebasis.equals(""))
    {
      results  = zabinfo.getSqlRow(new StringBuilder()
        .append("select xcurcost,xstdcost,xpricecat from caitem")
        .append(where)
        .append(" and xitem = '")
        .append(item)
        .append("'")
        .toString());
      // Unlike the contract lookups, this one sets a basis only when the cost is positive, so a
      // zero cost falls through to Undefined.
      if (results != null)
      {
        if (results[0] != null)
        {
          curprice = results[0];
        }
        if (results[1] != null)
        {
          price = zabTools.getDouble(results[1]);
        }
        if (results[2] != null)
        {
          pricecat = results[2];
        }
        if (price > 0)
        {
          pricebasis = "Standard Cost";
        }
      }
    }
    if (pricebasis.equals(""))
    {
      pricebasis  = "Undefined";
    }
    if (curprice.equals(""))
    {
      curprice = cur;
    }

    results  = zabinfo.getSqlRow(new StringBuilder()
      .append("select xexchbuy from xcur")
      .append(where)
      .append(" and xcur = '")
      .append(curprice)
      .append("'")
      .toString());
    if (results != null)
    {
      if (results[0] != null)
      {
        exchbuy = zabTools.getDouble(results[0]);
      }
    }
    // A missing, zero or negative buy rate is replaced by 1 so the price is used as is.
    if (exchbuy <= 0) exchbuy = 1;
    rate  = (price * exchbuy) / exch;

    String[] sa       = new String[18];
    sa[0]             = "buffer poodt";
    // Copies item master columns first, then sets the PO number and row from the globals.
    sa[1]             = "move poodt=caitem(xitem)";
    sa[2]             = "set poodt.xpornum=xpornum";
    sa[3]             = "set poodt.xrow=xrow";
    sa[4]             = new StringBuilder().append("set poodt.xqtyord=")        .append(qty)   .toString();
    sa[5]             = new StringBuilder().append("set poodt.xstatuspdt=\"")   .append(zabinfo.getStatus("xstatuspdt", 2)).append(DQUOTE).toString();
    sa[6]             = new StringBuilder().append("set poodt.xcode=\"")        .append(item)   .append(DQUOTE).toString();
    sa[7]             = new StringBuilder().append("set poodt.xextension=\"")   .append(extension).append(DQUOTE).toString();
    sa[8]             = new StringBuilder().append("set poodt.xextname=\"")     .append(extname).append(DQUOTE).toString();
    sa[9]             = new StringBuilder().append("set poodt.xrate=")          .append(rate)  .toString();
    sa[10]            = new StringBuilder().append("set poodt.xcur=\"")         .append(cur)   .append(DQUOTE).toString();
    sa[11]            = new StringBuilder().append("set poodt.xwh=\"")          .append(wh)    .append(DQUOTE).toString();
    sa[12]            = new StringBuilder().append("set poodt.xpricebasis=\"")  .append(pricebasis).append(DQUOTE).toString();
    sa[13]            = new StringBuilder().append("set poodt.xcur=\"")         .append(cur)   .append(DQUOTE).toString();
    sa[14]            = new StringBuilder().append("set poodt.xexch=")          .append(exch)  .toString();
    sa[15]            = new StringBuilder().append("set poodt.xcurprice=\"")    .append(curprice).append(DQUOTE).toString();
    sa[16]            = new StringBuilder().append("set poodt.xexchbuy=")       .append(exchbuy) .toString();
    sa[17]            = "insert poodt";
    String s          = zabDisplay.process(sa, new zabFields(), zabinfo, form);
    // An empty process result becomes "<p> for Item  (item)", which pogen appends to its report.
    if (s.equals(""))
    {
      return new StringBuilder()
        .append("<p> for Item  (")
        .append(item)
        .append(")")
        .toString();
    }
    return s;
  }

  /**
   * Same flow as pogen but produces requisitions: the header comes from createIMreqheader and the
   * lines from createIMreqdetail, with the same supplier grouping, the same quantity rule and the
   * same stopping conditions.
   */
  public String reqgen()
  {
    String s          = "";
    String wh         = zabDisplay.getField("xwh",form.objects).value;
    String where      = new StringBuilder()
      .append(" where zid = '")
      .append(this.id)
      .append("' ")
      .toString();
    String imstk = "imreorder";
    String sql        = new StringBuilder()
       .append("select xitem from ")
       .append(imstk)
       .append(where)
       .append(" and xwh = ?")
       .append(" order by xsup")
       .toString();
    String[] rows = queryValues(sql, wh);
    String[] dataRow = null;
    if (rows == null)
    {
      return "";
    }
    String sup = "";
    String newSup = "";
    String pornum = "";
    String x = "";
    double reorderqty = 0;
    double minqty = 0;
    double qty = 0;
    int l = 0;
    for (int i = 0; i < rows.length; i ++)
    {
      sql             = new StringBuilder()
        .append("select xsup,xwh,xreordlvl-xinhand from ")
        .append(imstk)
        .append(where)
        .append(" and xitem = ? and xwh = ?")
        .toString();
      dataRow         = queryRow(sql, rows[i], wh);
      if (dataRow==null||dataRow[0] == null||dataRow[0].equals(""))
      {
        return new StringBuilder()
          .append("<p>Supplier not specified for item ")
          .append(rows[i])
          .toString();
      }
      newSup      = dataRow[0];

      if (!newSup.equals(sup))
      {
        sup = newSup;
        // create new requisition header
        x = createIMreqheader(sup);
        int k=x.indexOf('*');
        if (k<0)
        {
          return new StringBuilder()
            .append(s)
            .append("<p>Cannot create PO for ")
            .append(dataRow[i])
            .toString();
        }
        pornum = x.substring(0,k);
        x=x.substring(k+1);
        if (x.length()>1)
        {
          return new StringBuilder()
            .append(s)
            .append(x)
            .toString();
        }
        // Each new requisition is reported as a paragraph with its number and supplier.
        s = new StringBuilder()
          .append(s)
          .append("<p>Requsition number ")
          .append(pornum)
          .append(" on Supplier ")
          .append(sup)
          .append(" Created")
          .toString();
      }
      // create new requisition detail
      zabinfo.globals.put("xitem",rows[i]);
      zabinfo.globals.put("xrow", new StringBuilder().append((i+1) * 10).toString());
      qty =  zabTools.getDouble(dataRow[2]);
      reorderqty =  zabTools.getDouble(new StringBuilder()
        .append(zabinfo.getLookupValue(new StringBuilder()
          .append("imstk.xreordqty(xwh = '")
          .append(wh)
          .append("' and xitem = '")
          .append(rows[i])
          .append("')")
          .toString()))
        .toString());
      minqty =  zabTools.getDouble(new StringBuilder()
        .append(zabinfo.getLookupValue(new StringBuilder()
          .append("imstk.xminordqty(xwh = '")
          .append(wh)
          .append("' and xitem = '")
          .append(rows[i])
          .append("')")
          .toString()))
        .toString());
      if (reorderqty > qty) qty = reorderqty;
      if (minqty > qty) qty   = minqty;
      x = createIMreqdetail(rows[i], qty, (i+1)*10, wh, sup);
      s = new StringBuilder()
        .append(s)
        .append(x)
        .toString();
    }
    return s;
  }

  /**
   * Opens a requisition with prefix "PORQ" under the transaction type "Requsition", storing
   * xporeqnum, xsup, xrow, xcur and xexch in the globals before writing poreq, poreqsup and
   * poreqdep records.
   */
  public String createIMreqheader(String sup)
  {
    String trn        = "PORQ";
    String poreqnum     = zabinfo.getTrn(this.id, "Requsition", trn, 10);
    zabinfo.globals.put("xporeqnum",poreqnum);
    zabinfo.globals.put("xsup",sup);
    zabinfo.globals.put("xrow","0");
    String cur        = new StringBuilder()
      .append(zabinfo.getLookupValue(new StringBuilder()
        .append("casup.xcur(xsup = '")
        .append(sup)
        .append("')")
        .toString()))
      .toString();
    double exch       = zabTools.getDouble(new StringBuilder()
      .append(zabinfo.getLookupValue(new StringBuilder()
        .append("xcur.xexch(xcur = '")
        .append(cur)
        .append("')")
        .toString()))
      .toString());
    zabinfo.globals.put("xcur",cur);
    zabinfo.globals.put("xexch",new StringBuilder().append(exch).toString());
    String[] sa       = new String[14];
    sa[0]             = "buffer poreq";
    sa[1]             = "set poreq.xporeqnum=xporeqnum";
    sa[2]             = "move poreq=casup(xsup)";
    sa[3]             = new StringBuilder().append("set poreq.xexch=")           .append(exch).toString();
    sa[5]             = "insert poreq";
    sa[6]             = "buffer poreqsup";
    sa[7]             = "move poreqsup=casup(xsup)";
    sa[8]             = "set poreqsup.xporeqnum=xporeqnum";
    sa[9]             = "insert poreqsup";
    sa[10]            = "buffer poreqdep";
    sa[11]            = "move poreqdep=cadep(xrow)";
    sa[12]            = "set poreqdep.xporeqnum=xporeqnum";
    sa[13]            = "insert poreqdep";
    String s          = zabDisplay.process(sa, new zabFields(), zabinfo, form);
    // Same "number*message" format that reqgen splits on.
    return new StringBuilder()
      .append(poreqnum)
      .append("*")
      .append(s)
      .toString();
  }

  /**
   * Requisition counterpart of createIMPOdetail with the same price search and rate formula,
   * writing pordt with xinclude "11". Here cur starts empty instead of coming from the globals, so
   * a price without its own currency leaves curprice empty and the buy rate lookup uses an empty
   * currency.
   */
  public String createIMreqdetail(String item, double qty, int row, String wh, String sup)
  {
    String where      = new StringBuilder()
      .append(" where zid = '")
      .append(this.id)
      .append("' ")
      .toString();
    Date today = new Date(System.currentTimeMillis());
    String extension = "";
    String extname = "";
    String code = "";
    String cur  = "";
    String include    = "11";
    double rate       = 0;
    String curprice   = "";
    double price = 0;
    double exchbuy = 1;
    double disc = 0;
    double margin = 0;
    double comm = 0;
    String pricecat  = "";
    String pricebasis = "";
    double exch = zabTools.getDouble((String) zabinfo.globals.get("xexch"));
    // get price for Supplier Project Contract
    String[] results  = zabinfo.getSqlRow(new StringBuilder()
      .append("select xcur, xprice from poprc")
      .append(where)
      .append("and xitem = '")
      .append(item)
      .append("' and xsup = '")
      .append(sup)
      .append("' and xproj = 'Any' and xdateeff <= '")
      .append(today)
      .append("' and xdateexp >= '")
      .append(today)
      .append("'")
      .toString());
    if (results != null)
    {
      pricebasis = "Supplier Project Contract";
      if (results[0] != null)
      {
        curprice = results[0];
      }
      if (results[1] != null)
      {
        price     = zabTools.getDouble(results[1]);
      }
    }
    if (pricebasis.equals(""))
    {
      results  = zabinfo.getSqlRow(new StringBuilder()
        .append("select xcur, xprice from poprc")
        .append(where)
        .append("and xitem = '")
        .append(item)
        .append("' and xsup = '")
        .append(sup)
        .append("' and xproj = '' and xdateeff <= '")
        .append(today)
        .append("' and xdateexp >= '")
        .append(today)
        .append("'")
        .toString());
      if (results != null)
      {
        pricebasis = "Supplier Contract";
        if (results[0] != null)
        {
          curprice = results[0];
        }
        if (results[1] != null)
        {
          price     = zabTools.getDouble(results[1]);
        }
      }
    }

    if (pricebasis.equals(""))
    {
      results  = zabinfo.getSqlRow(new StringBuilder()
        .append("select xcurcost,xstdcost,xpricecat from caitem")
        .append(where)
        .append(" and xitem = '")
        .append(item)
        .append("'")
        .toString());
      if (results != null)
      {
        if (results[0] != null)
        {
          curprice = results[0];
        }
        if (results[1] != null)
        {
          price = zabTools.getDouble(results[1]);
        }
        if (results[2] != null)
        {
          pricecat = results[2];
        }
        if (price > 0)
        {
          pricebasis = "Standard Cost";
        }
      }
    }
    if (pricebasis.equals(""))
    {
      pricebasis  = "Undefined";
    }
    if (curprice.equals(""))
    {
      curprice = cur;
    }

    results  = zabinfo.getSqlRow(new StringBuilder()
      .append("select xexchbuy from xcur")
      .append(where)
      .append(" and xcur = '")
      .append(curprice)
      .append("'")
      .toString());
    if (results != null)
    {
      if (results[0] != null)
      {
        exchbuy = zabTools.getDouble(results[0]);
      }
    }
    if (exchbuy <= 0) exchbuy = 1;
    // rate = price * xexchbuy / exch, as in the PO line; exch must be non-zero.
    rate  = (price * exchbuy) / exch;

    String[] sa       = new String[18];
    sa[0]             = "buffer pordt";
    sa[1]             = "move pordt=caitem(xitem)";
    sa[2]             = "set pordt.xporeqnum=xporeqnum";
    sa[3]             = "set pordt.xrow=xrow";
    sa[4]             = new StringBuilder().append("set pordt.xqtyord=")        .append(qty)   .toString();
    sa[5]             = new StringBuilder().append("set pordt.xstatuspdt=\"")   .append(zabinfo.getStatus("xstatuspdt", 2)).append(DQUOTE).toString();
    sa[6]             = new StringBuilder().append("set pordt.xcode=\"")        .append(item)   .append(DQUOTE).toString();
    sa[8]             = new StringBuilder().append("set pordt.xinclude=\"")     .append(include).append(DQUOTE).toString();
    sa[9]             = new StringBuilder().append("set pordt.xrate=")          .append(rate)  .toString();
    sa[10]            = new StringBuilder().append("set pordt.xcur=\"")         .append(cur)   .append(DQUOTE).toString();
    sa[11]            = new StringBuilder().append("set pordt.xwh=\"")          .append(wh)    .append(DQUOTE).toString();
    sa[12]            = new StringBuilder().append("set pordt.xpricebasis=\"")  .append(pricebasis).append(DQUOTE).toString();
    sa[13]            = new StringBuilder().append("set pordt.xcur=\"")         .append(cur)   .append(DQUOTE).toString();
    sa[14]            = new StringBuilder().append("set pordt.xexch=")          .append(exch)  .toString();
    sa[15]            = new StringBuilder().append("set pordt.xcurprice=\"")    .append(curprice).append(DQUOTE).toString();
    sa[16]            = new StringBuilder().append("set pordt.xexchbuy=")       .append(exchbuy) .toString();
    sa[17]            = "insert pordt";
    String s          = zabDisplay.process(sa, new zabFields(), zabinfo, form);
    if (s.equals(""))
    {
      return new StringBuilder()
        .append("<p> for Item  (")
        .append(item)
        .append(")")
        .toString();
    }
    return s;
  }

  
  /**
   * Same loop as the other makeIMtrn, passing altqty through to every created transaction.
   */
  public double makeIMtrn (int row, double qty, String batch, String item, String wh, 
                         String costType,
                         double altqty, int year, int per, Date today)
  {
    if( costType.indexOf("fi") >= 0)
    {
      while (qty > 0)
      {
        qty -= createIMtrnFF(row, qty, batch, item, wh, altqty, year, per, today);
        batch = null;
      }
      return qty;
    }
    
    while (qty > 0)
    {
      qty -= createIMtrn(row, qty, batch, item, wh, altqty, year, per, today);
      batch = null;
    }
    return qty;
  }
  
  /**
   * Posts one Stock Take issue from a single batch and returns the quantity issued. Without a
   * batch it takes the first imbatview row for the item and warehouse with positive quantity; with
   * one it reads that batch, counting a missing row as zero. The quantity is capped at the batch
   * quantity, and the value is average cost times quantity rounded to 2 places: batch value 300
   * over 12 units is 25 each, so issuing 5 writes xval 125.0. When no positive batch exists the
   * requested quantity is returned with nothing written.
   */
  public double createIMtrn(int row, double qty, 
                            String batch, String item, String wh, 
                            double altqty, 
                            int year, int per, Date today)
  {
    String[] dataRow      = null;
    String sql            = null; 
    double batchqty       = 0; 
    double batchval       = 0; 
    double rate           = 0; 
    String batchday       = null;
    if (batch == null || batch.length()==0)
    {
      sql               = new StringBuilder()
        .append("select xqty,xbatch,xval from imbatview where xitem = '")
        .append(item)
        .append("' and xwh = '")
        .append(wh)
        .append("' and xqty > 0")
        .toString();
      dataRow           = zabinfo.getSqlRow(sql);
      if (dataRow == null)
      {
        batchqty = 0;
        batchval = 0;
        return qty;
      } else {
        batchqty        = zabTools.getDouble(dataRow[0]);
        batch           = dataRow[1];
        batchval        = zabTools.getDouble(dataRow[2]);
      }
    } else {
      sql               = new StringBuilder()
        .append("select xqty,xval from imbatview where xitem = '")
        .append(item)
        .append("' and xwh = '")
        .append(wh)
        .append("' and xbatch = '")
        .append(batch)
        .append("'")
        .toString();
      dataRow           = zabinfo.getSqlRow(sql);
      if (dataRow == null)
      {
        batchqty            = 0;
        batchval            = 0;
      } else {
        batchqty            = zabTools.getDouble(dataRow[0]);
        batchval            = zabTools.getDouble(dataRow[1]);
      }
    } 
    if (qty > batchqty)
    {
      qty                   = batchqty;
    }
    // With a named batch at zero the quantity has already been capped to zero, so 0 is returned
    // and makeIMtrn moves on to the next batch.
    if (batchqty <= 0)
    {
      return qty;
    }
    if (batchqty > 0)
    {
      // rate holds the line value for the issued quantity, not a unit price.
      rate                  = (batchval/batchqty) * qty;
    }
    rate                    = zabTools.getDouble(zabTools.round(new StringBuilder().append(rate).toString(), 2));
    
    String trn              = "STIS";
    String imtrnnum		= zabinfo.getTrn(this.id,"Inventory Transaction",trn, 10);
    // move imtrn=caitem(xitem) reads the item key from this global.
    zabinfo.globals.put("xitem",item);
    String[] sa             = new String[16];
    sa[0]                   = "buffer imtrn";
    sa[1]                   = "move imtrn=caitem(xitem)";
    sa[2]                   = new StringBuilder().append("set imtrn.ximtrnnum=\"").append(imtrnnum).append(DQUOTE).toString();
    sa[3]                   = new StringBuilder().append("set imtrn.xdoctype=\"Stock Take\"").toString();
    sa[5]                   = new StringBuilder().append("set imtrn.xdate=\"")        .append(today).append(DQUOTE).toString();
    sa[6]                   = new StringBuilder().append("set imtrn.xper=")       .append(per).toString();
    sa[7]                   = new StringBuilder().append("set imtrn.xyear=")      .append(year).toString();
    sa[8]                   = new StringBuilder().append("set imtrn.xqty=")       .append(qty).toString();
    sa[9]                   = "set imtrn.xnote=\"**Created from Stock Take**\"";
    sa[10]                  = "set imtrn.xaction=\"Issue\"";
    sa[11]                  = "set imtrn.xsign=-1";
    // The text "null" from a database value is treated like a missing batch.
    if (batch == null || batch.equals("null"))
    {
      batch                 = "";
    }
    sa[12]                  = new StringBuilder().append("set imtrn.xbatch=\"").append(zabTools.unQuote(batch)).append(DQUOTE).toString();    
    sa[13]                  = new StringBuilder().append("set imtrn.xval=")       .append(rate).toString();
    sa[14]                  = new StringBuilder().append("set imtrn.xaltqty=")       .append(altqty).toString();
    sa[15]                  = "insert imtrn";
    String s                = zabDisplay.process(sa, new zabFields(), zabinfo, form);    
    return qty;
  }

  /**
   * FIFO variant of createIMtrn: takes the earliest imffview row by xdate with positive quantity,
   * caps the quantity to it, values it at that row's average cost rounded to 2 places, and records
   * the source receipt's transaction number in xrectrn. With no such row it returns the requested
   * quantity without writing.
   */
  public double createIMtrnFF(int row, double qty, 
                            String batch, String item, String wh, 
                            double altqty,
                            int year, int per, Date today)
  {
    String[] dataRow      = null;
    String sql            = null; 
    double batchqty       = 0; 
    double batchval       = 0; 
    double rate           = 0; 
    String rectrn         = null;
    sql               = new StringBuilder()
      .append("select xqty,ximtrnnum,xval from imffview where xitem = '")
      .append(item)
      .append("' and xwh = '")
      .append(wh)
      .append("' and xqty > 0 order by xdate")
      .toString();
    dataRow           = zabinfo.getSqlRow(sql);
    if (dataRow == null)
    {
      batchqty = 0;
      batchval = 0;
      return qty;
    } else {
      batchqty        = zabTools.getDouble(dataRow[0]);
      rectrn          = dataRow[1];
      batchval        = zabTools.getDouble(dataRow[2]);
    }
  
    if (qty > batchqty)
    {
      qty                   = batchqty;
    }
    if (batchqty <= 0)
    {
      return qty;
    }
    if (batchqty > 0)
    {
      // Same valuation as createIMtrn: 8 units of a receipt worth 200 for 10 units gives 160.0.
      rate                  = (batchval/batchqty) * qty;
    }
    rate                    = zabTools.getDouble(zabTools.round(new StringBuilder().append(rate).toString(), 2));
    
    String trn              = "STIS";
    String imtrnnum		= zabinfo.getTrn(this.id,"Inventory Transaction",trn, 10);
    zabinfo.globals.put("xitem",item);
    String[] sa             = new String[16];
    sa[0]                   = "buffer imtrn";
    sa[1]                   = "move imtrn=caitem(xitem)";
    sa[2]                   = new StringBuilder().append("set imtrn.ximtrnnum=\"").append(imtrnnum).append(DQUOTE).toString();
    sa[3]                   = new StringBuilder().append("set imtrn.xdoctype=\"Stock Take\"").toString();
    sa[4]                   = new StringBuilder().append("set imtrn.xdate=\"")        .append(today).append(DQUOTE).toString();
    sa[5]                   = new StringBuilder().append("set imtrn.xper=")       .append(per).toString();
    sa[6]                   = new StringBuilder().append("set imtrn.xyear=")      .append(year).toString();
    sa[7]                   = new StringBuilder().append("set imtrn.xqty=")       .append(qty).toString();
    sa[8]                   = "set imtrn.xnote=\"**Created by Stock Take**\"";
    sa[9]                   = "set imtrn.xaction=\"Issue\"";
    sa[10]                  = "set imtrn.xsign=-1";
    if (batch == null || batch.equals("null"))
    {
      batch                 = "";
    }
    sa[11]                  = new StringBuilder().append("set imtrn.xbatch=\"").append(zabTools.unQuote(batch)).append(DQUOTE).toString();    
    sa[12]                  = new StringBuilder().append("set imtrn.xval=")       .append(rate).toString();
    sa[13]                  = new StringBuilder().append("set imtrn.xrectrn=\"").append(zabTools.unQuote(rectrn)).append(DQUOTE).toString();    
    sa[14]                  = new StringBuilder().append("set imtrn.xaltqty=")       .append(altqty).toString();
    sa[15]                  = "insert imtrn";
    String s                = zabDisplay.process(sa, new zabFields(), zabinfo, form);    
    return qty;
  }
  
  /**
   * Receives returned goods for a credit note: the transaction prefix is the Inventory Transaction
   * code related in xtrnp to the first four characters of the form's xcrnnum, or "SRET" when that
   * lookup is empty. The record is filled from caitem, opcrn and opcdt, dated today, placed in the
   * fiscal period with the same offset rule as imtogl, given the credit note's customer and signed
   * +1 as a Receipt. The form's credit note number must be at least four characters long, since
   * substring(0, 4) is taken.
   */
  public double createIMtrnCRN(int row, double qty, 
                               String batch, String item, String wh)
  {
    String[] dataRow      = null;
    String sql            = null;
    String crnnum         = zabDisplay.getField("xcrnnum",form.objects).value;
    String crntrn         = crnnum.substring(0, 4);
    String trn            = new StringBuilder()
      .append(zabinfo.getLookupValue(new StringBuilder()
        .append("xtrnp.xrel(xtypetrn = 'Credit Note' and xtrn = '")
        .append(crntrn)
        .append("' and xtyperel = 'Inventory Transaction')")
        .toString()))
      .toString();
    if (trn==null||trn.equals(""))
    {
      trn                 = "SRET";
    }
    String imtrnnum		= zabinfo.getTrn(this.id,"Inventory Transaction",trn, 10);
    // Only xrow is put into the globals here; it keys the opcdt move together with xcrnnum.
    zabinfo.globals.put("xrow",new StringBuilder().append(row).toString());                      
    String[] sa             = new String[19];
    sa[0]                   = "buffer imtrn";
    sa[1]                   = "move imtrn=caitem(xitem)";
    sa[2]                   = "move imtrn=opcrn(xcrnnum)";
    sa[3]                   = "move imtrn=opcdt(xcrnnum,xrow)";
    sa[4]                   = new StringBuilder().append("set imtrn.ximtrnnum=\"").append(imtrnnum).append(DQUOTE).toString();
    sa[5]                   = new StringBuilder().append("set imtrn.xdoctype=\"Credit Note\"").toString();
    sa[6]                   = new StringBuilder().append("set imtrn.xdocnum=\"").append(crnnum).append(DQUOTE).toString();
    sa[7]                   = new StringBuilder().append("set imtrn.xdocrow=").append(row).toString();
    Date today              = new Date(System.currentTimeMillis());
    sa[8]                   = new StringBuilder().append("set imtrn.xdate=\"")        .append(today).append(DQUOTE).toString();
    Calendar cal            = Calendar.getInstance();
    cal.setTime(today);
        
    int per                 = cal.get(Calendar.MONTH);
    int year                = cal.get(Calendar.YEAR);
    per                     += 1;
    int offset              = 0;
    String n                = "#prop(xlocals.xprops(\"xtypelocal = 'Module' and xname = 'gl'\"),\"offset\")";
    n                       = new StringBuilder().append(zabinfo.getSystemValue(n)).toString();
    if (n==null)
    {
      offset                = 0;
    } else {
      if (n.length()>0)
      {
        offset              = zabTools.getInt(n);
      } else { offset       = 0;}
    }
    // Fiscal period shift: with offset 6, month 8 gives period 2 of the same year and month 3
    // gives period 9 of the previous year.
    per                     = 12+per-offset;
    
    if (per<=12)
    {
      year                  = year-1;
    } else {
      per                   = per-12;
    }
    sa[9]                   = new StringBuilder().append("set imtrn.xper=")       .append(per).toString();
    sa[10]                  = new StringBuilder().append("set imtrn.xyear=")      .append(year).toString();
    sa[11]                  = new StringBuilder().append("set imtrn.xqty=")       .append(qty).toString();
    sa[12]                  = "set imtrn.xnote=\"**Transferred from OP - Returns Accepted**\"";
    // Customer comes from the credit note header; without a header it is written empty.
    String[] crnrow         = queryRow("select xcus from opcrn where xcrnnum = ?", crnnum);
    String xcus             = new StringBuilder()
      .append(crnrow == null ? "" : crnrow[0])
      .toString();
    sa[13]                  = new StringBuilder().append("set imtrn.xcus=\"")     .append(xcus).append(DQUOTE).toString();
    sa[14]                  = "set imtrn.xaction=\"Receipt\"";
    sa[15]                  = "set imtrn.xsign=1";
    if (batch == null)
    {
      batch                 = "";
    }
    sa[16]                  = new StringBuilder().append("set imtrn.xbatch=\"")   .append(batch).append(DQUOTE).toString();
    sa[17]                  = new StringBuilder().append("set imtrn.xdaterec=\"")   .append(today).append(DQUOTE).toString();
    sa[18]                  = "insert imtrn";    
    String s                = zabDisplay.process(sa, new zabFields(), zabinfo, form);
    return qty;
  }
  
  /**
   * Turns a set into transfer order lines. param names four values resolved through zabinfo.get:
   * order number, set code, warehouse and set quantity. Every component's on-hand stock is checked
   * against the set quantity before any line is written, so one short component stops the whole
   * explosion with a "**error=" message. Lines then start at row 10 and step by 10, each with the
   * set quantity, the component's set rate and a line amount of rate times quantity, e.g. rate
   * 12.5 and quantity 4 give 50.0.
   */
  public String Explode(String param)
  {
    String[] sa     = zabTools.parse(param, ",");
    String sql      = "";
    String setcode  = "";
    String[] result = null;
    String[] datarow= null;
    String ordernum = "";
    String wh       = "";
    double setqty   = 0;
    double inhand   = 0;
    int row         = 10;
    
    ordernum        = zabinfo.get(sa[0]);
    setcode         = zabinfo.get(sa[1]);
    wh              = zabinfo.get(sa[2]);
    setqty          = zabTools.getDouble(zabinfo.get(sa[3]));
    
    sql = "select xitem from casetdetail where xcode = ?";
    // A set without components returns an error and writes nothing.
    result = queryValues(sql, setcode);
    if (result == null)
    {
      return "**error=Cannot Proceed - Set Detail not Exist";
    }
    
    for(int i = 0;i < result.length;i++)
    {
      sql = "select xinhand from imstock where xitem = ? and xwh = ?";
      datarow = queryRow(sql, result[i], wh);
      if (datarow == null)
      {
        inhand = 0;
      } else {
        inhand = zabTools.getDouble(datarow[0]);
      }

      // Each component needs at least the set quantity on hand; equal stock is accepted.
      if (setqty > inhand)
      {
        return new StringBuilder()
          .append("**error=")
          .append("Cannot Proceed - Available Stock For Item :")
          .append(result[i])
          .append(" Is ")
          .append(inhand)
          .toString();
      }
    }

    for(int i = 0;i < result.length;i++)
    {
      // A new local array hides the parsed parameters, which are no longer needed.
      sa = new String[11];
      sa[0] = "buffer imtordetail";
      sa[1] = new StringBuilder()
        .append("set imtordetail.xtornum=\"")
        .append(ordernum)
        .append(DQUOTE)
        .toString();
      sa[2] = new StringBuilder()
        .append("set imtordetail.xrow=")
        .append(row)
        .toString();
      sa[3] = new StringBuilder()
        .append("set imtordetail.xitem=\"")
        .append(result[i])
        .append(DQUOTE)
        .toString();
      sa[4] = new StringBuilder()
        .append("set imtordetail.xunit=\"")
        .append(zabinfo.getLookupValue(new StringBuilder()
          .append("caitem.xunit(xitem = '")
          .append(result[i])
          .append("')")
          .toString()))
        .append(DQUOTE)
        .toString();
      sa[5] = new StringBuilder()
        .append("set imtordetail.xqtyord=")
        .append(setqty)
        .toString();
      // The lookup text uses the set code with quotes removed by zabTools.unQuote, while the
      // component query above bound it as given.
      sa[6] = new StringBuilder()
        .append("set imtordetail.xrate=")
        .append(zabTools.getDouble(new StringBuilder()
          .append(zabinfo.getLookupValue(new StringBuilder()
            .append("casetdetail.xrate(xcode = '")
            .append(zabTools.unQuote(setcode))
            .append("' and xitem = '")
            .append(result[i])
            .append("')")
            .toString()))
          .toString()))
      .toString();
      // Same rate lookup as the previous slot, multiplied by the set quantity.
      sa[7] = new StringBuilder()
        .append("set imtordetail.xlineamt=")
        .append(zabTools.getDouble(new StringBuilder()
          .append(zabinfo.getLookupValue(new StringBuilder()
            .append("casetdetail.xrate(xcode = '")
            .append(zabTools.unQuote(setcode))
            .append("' and xitem = '")
            .append(result[i])
            .append("')")
            .toString()))
          .toString())*setqty)
      .toString();
      sa[8] = new StringBuilder()
        .append("set imtordetail.zauserid=\"")
        .append(zabinfo.ses.getAttribute("email"))
        .append(DQUOTE)
        .toString();
      sa[9] = new StringBuilder()
        .append("set imtordetail.xdesc=\"")
        .append(zabinfo.getLookupValue(new StringBuilder()
          .append("caitem.xdesc(xitem = '")
          .append(result[i])
          .append("')")
          .toString()))
        .append(DQUOTE)
        .toString();
      sa[10] = "insert imtordetail";
      sql = zabDisplay.process(sa, field, zabinfo, form);
      // Row numbers restart at 10 on every call, whatever lines the order already has.
      row += 10;
    }
    
    return "";
  }
  
  /**
   * Adds a quantity at a unit cost to the item's weighted average balance. Parameter:
   * comma-separated names for item, quantity and cost, each resolved through zabinfo.get. A
   * missing row is inserted with the given quantity and cost; otherwise cost = (balance*cost +
   * qty*rate)/(balance + qty), so 10 at 5.00 plus 4 at 8.00 gives 82/14, about 5.857, with balance
   * 14. A new balance of zero makes the double division give NaN or Infinity.
   */
  public String updateWvgBal(String Parameter)
  {
    String s              = "";
    String sql            = "";
    String datarow[]      = null;
    String result[]       = null;
    String sa[]           = zabTools.parse(Parameter, ",");
    
    String item           = zabinfo.get(sa[0]);
    double qty            = zabTools.getDouble(zabinfo.get(sa[1]));
    double rate           = zabTools.getDouble(zabinfo.get(sa[2]));
    double wvgbal         = 0;
    double wvgcost        = 0;
    double totcost        = 0;
    
    sql = "select xitem,xbalance,xcost from caitemwvgbal where xitem = ?";
    datarow = queryRow(sql, item);
    if (datarow == null)
    {
      //Insert New
      sa=new String[5];
      sa[0] = "buffer caitemwvgbal";
      sa[1] = new StringBuilder().append("set caitemwvgbal.xitem=\"").append(item).append(DQUOTE).toString();
      sa[2] = new StringBuilder().append("set caitemwvgbal.xbalance=").append(qty).toString();
      sa[3] = new StringBuilder().append("set caitemwvgbal.xcost=").append(rate).toString();
      sa[4] = "insert caitemwvgbal";
      s = zabDisplay.process(sa, field, zabinfo, form);
    } else {
      wvgbal  = zabTools.getDouble(datarow[1]);
      wvgcost = zabTools.getDouble(datarow[2]);
      // Total cost of old and new stock, the numerator of the new average.
      totcost = (wvgbal * wvgcost) + (qty * rate);
      qty     = wvgbal + qty;
      rate    = totcost/qty;
      
      // Numbers are written into the SQL text; only the item is bound.
      s = new StringBuilder()
         .append("update caitemwvgbal set xbalance = ")
         .append(qty)
         .append(",xcost = ")
         .append(rate)
         .append(" where xitem = ?")
         .toString();
      updateSql(s, item);
    }
    
    return "";
  }
  
  /**
   * Removes a quantity at a unit cost from the weighted average balance, the reverse of
   * updateWvgBal: 14 at about 5.857 less 4 at 8.00 gives 50/10 = 5.00 with balance 10. An item
   * without a balance row is left alone and "" is returned.
   */
  public String deleteWvgBal(String Parameter)
  {
    String s              = "";
    String sql            = "";
    String datarow[]      = null;
    String result[]       = null;
    String sa[]           = zabTools.parse(Parameter, ",");
    
    String item           = zabinfo.get(sa[0]);
    double qty            = zabTools.getDouble(zabinfo.get(sa[1]));
    double rate           = zabTools.getDouble(zabinfo.get(sa[2]));
    double wvgbal         = 0;
    double wvgcost        = 0;
    double totcost        = 0;
    
    sql = "select xitem,xbalance,xcost from caitemwvgbal where xitem = ?";
    datarow = queryRow(sql, item);
    if (datarow == null)
    {
      return "";
    }
    
      wvgbal  = zabTools.getDouble(datarow[1]);
      wvgcost = zabTools.getDouble(datarow[2]);
      totcost = (wvgbal * wvgcost) - (qty * rate);
      qty     = wvgbal - qty;
      // When the balance reaches zero the old cost is kept, avoiding a division by zero.
      rate    = qty != 0 ? totcost/qty : wvgcost;

      s = new StringBuilder()
         .append("update caitemwvgbal set xbalance = ")
         .append(qty)
         .append(",xcost = ")
         .append(rate)
         .append(" where xitem = ?")
         .toString();
      updateSql(s, item);
    
    return "";
  }
  
  /**
   * Moves inventory values for the form's date range (xdate to xdatecom) into accounting vouchers:
   * each group of transaction code, warehouse and item group with an imtogli account pair gets its
   * own voucher, numbered from the related GL Voucher prefix with width 12 and dated today,
   * holding a debit and an opposite credit. Then positive-value transactions in the range not yet
   * Confirmed are marked Confirmed.
   */
  public String TransferToACItemGroup()
  {
    String sql        = "";
    String[][] result = null;
    String[] datarow  = null;
    String[] trnrow   = null;
    
    String accdr      = "";
    String acccr      = "";
    String trnnum     = "";
    String message    = "";
    int row           = 0;
    
    // Both range ends are the first ten characters of the form's date fields.
    Date fdate = zabTools.getDate(zabDisplay.getField("xdate",form.objects).value.substring(0,10));
    Date tdate = zabTools.getDate(zabDisplay.getField("xdatecom",form.objects).value.substring(0,10));
    Date today = new Date(System.currentTimeMillis());

    // sum of values per transaction, warehouse and accounting item group in the date range
    sql = "select xtrn,xwh,xgitem,sum(xval) from imtoglview";
    sql = new StringBuilder()
      .append(sql)
      .append(" where xdate>='").append(fdate)
      .append("' and xdate<='").append(tdate)
      .append("' group by xtrn,xwh,xgitem")
      .toString();
    result = zabinfo.getSqlRows(sql);

    if (result==null)
    {
      // Returned when the range holds no grouped values; nothing is written or marked.
      return "<p><font size=+2 color=\"red\"><strong>No New Transactions are Available</strong></font><p>";
    }

    for(int i = 0;i < result.length;i++)
    {
      // The row counter runs across all groups and is bumped even for groups without accounts:
      // group one gets rows 1 and 2, an unmatched second group uses up 3, and a third group gets 4
      // and 5.
      row++;

      sql = new StringBuilder()
       .append("select xacc,xacccr from imtogli where " +
              " ximtrnnum = '")
       .append(result[i][0])
       .append("' and xwh = '")
       .append(result[i][1])
       .append("' and xgitem = '")
       .append(result[i][2])
       .append("'")
    .toString();
      datarow = zabinfo.getSqlRow(sql);

      if (datarow!=null)
      {
        accdr     = datarow[0];
        acccr     = datarow[1];

        trnnum = new StringBuilder()
        .append(zabinfo.getLookupValue(new StringBuilder()
        .append(
        "xtrnp.xrel(xtypetrn = 'Inventory Transaction' and xtrn = '").append(result[i][0]).append("' and xtyperel = 'GL Voucher')"
        )
        .toString()))
      .toString();

        // Prefix from the xtrnp relation, number width 12.
        trnnum = zabinfo.getTrn(this.id,"GL Voucher",trnnum,12);
        message = new StringBuilder()
        .append("Transfer From Inventory From ").append(fdate).append(" To ").append(tdate)
        .toString();
        InsertGLHeader(trnnum, "", message, today.toString());
        // Debit with the group sum, then credit with a minus sign put before the same text.
        InsertGLDetail(trnnum, message, accdr, "", 
                       zabTools.getBigDecimal(result[i][3]), row);
        row++;
        InsertGLDetail(trnnum, message, acccr, "", 
                       zabTools.getBigDecimal("-"+result[i][3]), row);
      }
    }

      // The closing quote after tdate is added by the next builder together with the remaining
      // filters.
      sql = "update imtrn set xstatusjv='Confirmed'";
      sql = new StringBuilder()
      .append(sql)
      .append(" where xdate >= '").append(fdate)
      .append("' and xdate <= '").append(tdate)
      .toString();
      sql = new StringBuilder()
      .append(sql)
      .append("' and xstatusjv <> 'Confirmed' and xval>0")
      .toString();
      zabinfo.executeSql(sql);

    return "";
  }

  /**
   * Per-item-group alternative of the transfer: for each distinct item group in the date range it
   * takes a voucher numbered with prefix "IM--", looks up the accounts by item group alone, sums
   * the group's values and writes a header dated at the range end with rows 10 and 20. A voucher
   * number is requested even for groups that then have no account pair.
   */
  public String TransferToACItemGroupold(){
    String sql        = "";
    String[] result = null;
    String[] datarow  = null;

    String accdr      = "";
    String acccr      = "";
    String trnnum     = "";
    String message    = "";
    int row           = 10;

    Date fdate = zabTools.getDate(zabDisplay.getField("xdate",form.objects).value.substring(0,10));
    Date tdate = zabTools.getDate(zabDisplay.getField("xdatecom",form.objects).value.substring(0,10));
    Date today = new Date(System.currentTimeMillis());

    sql = "select distinct xgitem from imtoglview";
    sql = new StringBuilder()
      .append(sql)
      .append(" where xdate >= '").append(fdate)
      .append("' and xdate <= '").append(tdate)
      .append("'")
      .toString();
    result = zabinfo.getSqlValues(sql);

    if (result==null)
    {
      return "<font color=white size=5>Cannot Proceed - Order Not Available, Check Your Range</font>";
    }

    // Always true after the null test above.
    if (result!=null)
    {
      for(int i = 0;i < result.length;i++)
      {
        // Each group's voucher starts again at row 10.
        row = 10;

        trnnum = zabinfo.getTrn(this.id,"GL Voucher","IM--",10);

        sql = new StringBuilder()
                .append("select xacc,xacccr from imtogli where xgitem='")
                .append(result[i])
                .append("'")
                .toString();
        datarow = zabinfo.getSqlRow(sql);

        if (datarow!=null)
        {
          accdr     = datarow[0];
          acccr     = datarow[1];


          // Sum of xval for this item group over the range.
          sql = "select sum(xval) from imtoglview";
          sql = new StringBuilder()
            .append(sql)
            .append(" where xdate >= '").append(fdate)
            .append("' and xdate <= '").append(tdate)
            .append("'")
            .toString();
            
          sql = new StringBuilder()
            .append(sql)
            .append(" and xgitem='")
            .append(result[i])
            .append("'")
            .toString();
            datarow = zabinfo.getSqlValues(sql);

          // Header date is the range end, cut to its first ten characters.
          InsertGLHeader(trnnum, "", "",
                   tdate.toString().substring(0,10));
          InsertGLDetail(trnnum, "", accdr, "", zabTools.getBigDecimal(datarow[0]), row);
          row += 10;
          InsertGLDetail(trnnum, "", acccr, "", zabTools.getBigDecimal("-"+datarow[0]), row);
        }
      }
    }

      // Same final marking as TransferToACItemGroup: positive-value transactions in the range
      // become Confirmed.
      sql = "update imtrn set xstatusjv='Confirmed'";
      sql = new StringBuilder()
      .append(sql)
      .append(" where xdate >= '").append(fdate)
      .append("' and xdate <= '").append(tdate)
      .toString();
      sql = new StringBuilder()
      .append(sql)
      .append("' and xstatusjv <> 'Confirmed' and xval>0")
      .toString();
      zabinfo.executeSql(sql);

    return "";
  }

  /**
   * Writes an acheader with the voucher number, reference, date and fiscal period; the period uses
   * acdef.xoffset: 12 + month - offset, giving the previous year when the result is 12 or less and
   * subtracting 12 otherwise. For a date in month 8 and offset 6 this yields period 2 of the same
   * year. acdef must have a row, because result[0] is read without a check.
   */
  public String InsertGLHeader(String trnnum, String lcno, String message, String date)
  {
    String sql    = "";
    String[] result = null;
    int per       = 0;
    int year      = 0;

    sql = "select xoffset from acdef";
    result = zabinfo.getSqlRow(sql);
    int offset = zabTools.getInt(result[0]);
    Date today = zabTools.getDate(date);

    // Text is cut to yyyy-mm-dd before the month (positions 5-7) and year (0-4) are read.
    String ss = today.toString();
    ss = ss.substring(0, 10);
    per = zabTools.getInt(ss.substring(5, 7));
    year = zabTools.getInt(ss.substring(0, 4));
    today = zabTools.getDate(ss);

    per = 12+per-offset;

    if (per<=12)
    {
      year = year-1;
    } else {
      per = per-12;
    }

    // Overwrites the shared sa field with the header commands.
    sa = new String[13];

    sa[0] = "buffer acheader";
    sa[1] = new StringBuilder()
    .append("set acheader.xvoucher=\"").append(trnnum).append('"')
    .toString();
    sa[4] = new StringBuilder()
    .append("set acheader.xref=\"").append(lcno).append('"')
    .toString();
    sa[5] = new StringBuilder()
    .append("set acheader.xdate=\"").append(today).append('"')
    .toString();
    sa[6] = new StringBuilder()
    .append("set acheader.xyear=").append(year)
    .toString();
    sa[7] = new StringBuilder()
    .append("set acheader.xper=").append(per)
    .toString();
    // Status set to Balanced when the header is written, before any detail line exists.
    sa[8] = "set acheader.xstatusjv=\"Balanced\"";
    sa[9] = new StringBuilder()
    .append("set acheader.xlong=\"").append(message).append('"')
    .toString();
    sa[12] = "insert acheader";

    sql = zabDisplay.process(sa, field, zabinfo, form);

    return "";
  }

  /**
   * Writes one acdetail line with voucher, row, account, sub-account, amount and description; the
   * BigDecimal amount is written in its string form, and the sign decides debit (positive) or
   * credit (negative).
   */
  public String InsertGLDetail(String trnnum, String message, String accdr, 
                               String subacc, BigDecimal cost, int row)
  {

    String sql    = "";
    String[] result = null;

    // Overwrites the shared sa field with 12 slots.
    sa = new String[12];

    sa[0] = "buffer acdetail";
    sa[1] = new StringBuilder()
    .append("set acdetail.xvoucher=\"").append(trnnum).append('"')
    .toString();
    sa[2] = new StringBuilder()
    .append("set acdetail.xrow=").append(row)
    .toString();
    sa[3] = new StringBuilder()
    .append("set acdetail.xacc=\"").append(accdr).append('"')
    .toString();
    sa[7] = new StringBuilder()
    .append("set acdetail.xprime=").append(cost)
    .toString();
    sa[9] = new StringBuilder()
    .append("set acdetail.xlong=\"").append(message).append('"')
    .toString();
    sa[10] = new StringBuilder()
    .append("set acdetail.xsub=\"").append(subacc).append('"')
    .toString();
    sa[11] = "insert acdetail";

    sql = zabDisplay.process(sa, field, zabinfo, form);

    return "";
  }

  /**
   * Runs a query after zabinfo.fillZid and binds each parameter as a string in order, returning
   * only the first row with every column as text. No row, or an SQLException (logged to standard
   * error), gives null, so callers cannot tell an empty result from a failed one. Closing the
   * statement in finally also closes its ResultSet, as JDBC requires.
   */
  private String[] queryRow(String sql, String... params)
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = zabinfo.con.prepareStatement(zabinfo.fillZid(sql));
      for (int i = 0; i < params.length; i++)
      {
        stmt.setString(i + 1, params[i]);
      }
      ResultSet rs = stmt.executeQuery();
      if (!rs.next())
      {
        return null;
      }
      int n = rs.getMetaData().getColumnCount();
      String[] row = new String[n];
      for (int i = 0; i < n; i++)
      {
        row[i] = rs.getString(i + 1);
      }
      return row;
    }
    catch (SQLException esql)
    {
      System.err.println(new StringBuilder().append(sql).append("\n").append(esql.getMessage()).append("\n").toString());
      return null;
    }
    finally
    {
      try { if (stmt != null) { stmt.close(); } } catch (SQLException esql) { }
    }
  }

  /**
   * Same binding as queryRow but collects the first column of every row; an empty result or a
   * logged SQLException gives null, never an empty array.
   */
  private String[] queryValues(String sql, String... params)
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = zabinfo.con.prepareStatement(zabinfo.fillZid(sql));
      for (int i = 0; i < params.length; i++)
      {
        stmt.setString(i + 1, params[i]);
      }
      ResultSet rs = stmt.executeQuery();
      Vector v = new Vector();
      while (rs.next())
      {
        v.addElement(rs.getString(1));
      }
      if (v.isEmpty())
      {
        return null;
      }
      String[] values = new String[v.size()];
      v.copyInto(values);
      return values;
    }
    catch (SQLException esql)
    {
      System.err.println(new StringBuilder().append(sql).append("\n").append(esql.getMessage()).append("\n").toString());
      return null;
    }
    finally
    {
      try { if (stmt != null) { stmt.close(); } } catch (SQLException esql) { }
    }
  }

  /**
   * Runs an update after zabinfo.fillZid with string-bound parameters; failures are only logged to
   * standard error, so callers carry on as if it succeeded.
   */
  private void updateSql(String sql, String... params)
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = zabinfo.con.prepareStatement(zabinfo.fillZid(sql));
      for (int i = 0; i < params.length; i++)
      {
        stmt.setString(i + 1, params[i]);
      }
      stmt.executeUpdate();
    }
    catch (SQLException esql)
    {
      System.err.println(new StringBuilder().append(sql).append("\n").append(esql.getMessage()).append("\n").toString());
    }
    finally
    {
      try { if (stmt != null) { stmt.close(); } } catch (SQLException esql) { }
    }
  }
}
