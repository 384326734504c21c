/*
 * Runs a purchasing workflow over SQL tables. getResult parses a command and passes it down a
 * chain of switch methods, each keyed on one fixed character position of the command text, until
 * it reaches a handler. The handlers turn requisitions into orders and orders into shipments and
 * goods receipts. They also confirm receipts into inventory transactions with a weighted average
 * cost and price margins, recompute line and header amounts after screen edits, and post payable
 * or ledger vouchers. Rows are written by filling the shared sa array with 'buffer', 'set
 * table.column=value' and 'insert' commands for zabDisplay.process, while reads and bulk updates
 * go through zabinfo's SQL helpers. setData, setForm and setField must run before getResult,
 * because handlers read the session id, form fields and field list from that state; most handlers
 * finish with zabDisplay.takeAction and "Show".
 */
package elrezo.zab;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * State kept between calls is the three references from the setters, the session id, and scratch
 * arrays that many methods reuse. Nothing is reset between getResult calls, so sa, myprop and mysa
 * hold whatever the last handler left in them.
 */
public class  pomedical implements zabInterface{

    /**
     * Null until setData runs. Every SQL read, lookup, execute and numbering call below goes
     * through it, so any handler that runs before setData throws NullPointerException.
     */
    public zabInfo zabinfo = null;
    public zabFields field = null;
    /**
     * Handlers read screen values through zabDisplay.getField(name, form.objects), such as the
     * order range, dates and LC details. The form is also passed to zabDisplay.process and
     * takeAction.
     */
    public zabForm form = null;
    /**
     * Copied from the session attribute "id" in setData. It is passed to every getTrn call and
     * bound as zid in the header total update of UpdateGrDetailAfter.
     */
    public String id = null;
    /**
     * Wraps text values inside the set commands given to zabDisplay.process; numeric values are
     * appended without it.
     */
    static final char DQUOTE = '\"';
    /**
     * Shared command buffer. The insert helpers, the GL helpers, updateWvgBal and UpdatePoCostLC
     * assign a new array here, so a caller must not expect its contents to survive a call to any
     * of them. Methods that declare their own local sa are unaffected.
     */
    String[] sa = null;
    /**
     * Scratch fields used only by TransferToACItemGroup, holding a group's property text and its
     * ';'-split parts.
     */
    String myprop = "";
    String[] mysa = null;

    /**
     * Stores the context and copies the session's "id" attribute, which every later getTrn call
     * uses, so this setter must run before any handler.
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
     * Parses the incoming argument and passes the command and its parameters
     * to the handler selected by the characters of the command name.
     */
    public String getResult(String param) {
        // The same text is parsed twice. The default parse only feeds the switch characters, while
        // the parse built with '{' and '}' supplies the arg and command that are passed down. The
        // deeper switches therefore index into argument1.command.
        Argument argument = new Argument(param);
        Argument argument1 = new Argument(param,'{','}');
        // Routing works as follows: 'c' then 'o' confirms a receipt, 'c' then 'r' creates, and any
        // other character after 'c' updates. 'u' updates, 't' transfers, and anything else returns
        // an empty string without touching data.
        switch(argument.c0){
                  case 'c':  switch(argument.c1){
                              case 'o':
                                   return ConfirmGRN(argument1.arg,argument1.command);
                              case 'r':
                                  return Create(argument1.arg,argument1.command);
                              default:
                                  return Update(argument1.arg,argument1.command);
                          }
                  case 'u':   return Update(argument1.arg,argument1.command);
                  case 't':   return Transfer(argument1.arg,argument1.command);
                  default:return "";
          }

    }

    /**
     * Returns null when zabinfo.fields holds nothing under zabinfo.currentForm; otherwise returns
     * the stored value cast to Vector.
     */
    public Vector getVector() {
        Vector v = null;
        if (zabinfo.fields.get(zabinfo.currentForm) != null) {
            v = (Vector) zabinfo.fields.get(zabinfo.currentForm);
        }
        return v;
    }
    
     public String Transfer(String param,String command){

          // Selects by the character at index 12 of the command, so the command must be at least
          // 13 characters long or charAt throws StringIndexOutOfBoundsException. Only the single
          // and batch payable routes receive the parameter; the ledger routes read everything from
          // the form.
          switch(command.charAt(12)){
                  case 's':   return(TransferToAPSingle(param));
                  case 'p':   return(TransferToACPurchase());
                  case 'c':   return(TransferToACCost());
                  case 'i':   return(TransferToACItemGroup());
                  case 'l':   return(TransferToACLTR());
                  case 'b':   return(TransferToAPBatch(param));
                  default:    return("");
          }
     } 
     
     public String Update(String parameter,String command){
         String s="";       
          // Index 6 picks the document kind. Most branches pass the command on to a deeper switch
          // at index 8, while 'c' goes straight to UpdateCost. An unmatched character returns the
          // empty string s.
          switch(command.charAt(6)){
                  case 'p':   return UpdatePo(parameter,command);
                  case 's':   return UpdateSh(parameter,command);
                  case 'g':   return UpdateGr(parameter,command);
                  case 'r':   return UpdateRe(parameter,command);
                  case 'c':   return UpdateCost(parameter);
                  default:    return s;
          }
     }
     
    public String UpdateRe(String parameter,String command){
        String s="";
        // Index 8 chooses header ('h') or detail ('d') handling of a requisition; the chosen
        // method then reads index 14.
        switch(command.charAt(8)){
                case 'h':   return UpdateReHeader(parameter,command);
                case 'd':   return UpdateReDetail(parameter,command);
                default:    return s;
        }
     }
    
     public String UpdatePo(String parameter,String command){
         String s="";       
          // Index 8 selects 'd' for detail and 'h' for header, while 'c' goes directly to
          // UpdatePoCostLC without a further switch.
          switch(command.charAt(8)){
                  case 'd':   return UpdatePoDetail(parameter,command);
                  case 'h':   return UpdatePoHeader(parameter,command);
                  case 'c':   return UpdatePoCostLC(parameter);
                  default:    return s;
          }
     }
     
    public String UpdateSh(String parameter,String command){
         String s="";       
          // Uses the same index 8 split as UpdatePo, but for shipments; the header route ends in
          // UpdateShHeader, which returns an empty string.
          switch(command.charAt(8)){
                  case 'd':   return UpdateShDetail(parameter,command);
                  case 'h':   return UpdateShHeader(parameter,command);
                  default:    return s;
          }
     }
    
     public String UpdateGr(String parameter,String command){
         String s="";       
          // Index 8 selects 'd', which reprices a receipt line, or 'c', which leads to the
          // container route; that route reads index 11 rather than 14.
          switch(command.charAt(8)){
                  case 'd':   return UpdateGrDetail(parameter,command);
                  case 'c':   return UpdateGrCon(parameter,command);
                  default:    return s;
          }
     }
     
    public String UpdateGrCon(String parameter,String command){
         String s="";       
          // Only 'a' at index 11 does any work, so the command must be at least twelve characters
          // long.
          switch(command.charAt(11)){
                  case 'a':   return UpdateGrConAfter(parameter);
                  default:    return s;
          }
     }
     
    public String UpdateReHeader(String parameter,String command){
         String s="";       
          // Index 14 picks the 'a' or 'b' hook. 'b' returns an error text when an order already
          // exists, and 'a' recomputes base amounts.
          switch(command.charAt(14)){
                  case 'a':   return UpdateReHeaderAfter(parameter);
                  case 'b':   return UpdateReHeaderBefore(parameter);
                  default:    return s;
          }
     }
    
    public String UpdateReDetail(String parameter,String command){
         String s="";       
          // Requisition detail rows have only the 'b' check; any other character at index 14
          // returns an empty string.
          switch(command.charAt(14)){
                  case 'b':   return UpdateReDetailBefore(parameter);
                  default:    return s;
          }
     }
    
     public String UpdatePoDetail(String parameter,String command){
         String s="";       
          // Index 14 selects 'a', which reprices the changed order line and the header totals, or
          // 'b', which checks the ordered quantity against the delivered quantity.
          switch(command.charAt(14)){
                  case 'a':   return UpdatePoDetailAfter(parameter);
                  case 'b':   return UpdatePoDetailBefore(parameter);
                  default:    return s;
          }
     }
     
    public String UpdateShDetail(String parameter,String command){
         String s="";       
          // 'a' reprices the shipment line and refreshes the shipment and order status; 'b'
          // returns an empty string.
          switch(command.charAt(14)){
                  case 'a':   return UpdateShDetailAfter(parameter);
                  case 'b':   return UpdateShDetailBefore(parameter);
                  default:    return s;
          }
     }
     
    public String UpdateGrDetail(String parameter,String command){
         String s="";       
          // Only 'a' is handled, and it leads to UpdateGrDetailAfter.
          switch(command.charAt(14)){
                  case 'a':   return UpdateGrDetailAfter(parameter);
                  default:    return s;
          }
     }
     
    public String UpdatePoHeader(String parameter,String command){
         String s="";       
          // Only 'a' is handled. UpdatePoHeaderAfter takes its table and column names from the
          // parameter, so this route can serve any header table.
          switch(command.charAt(14)){
                  case 'a':   return UpdatePoHeaderAfter(parameter);
                  default:    return s;
          }
 }
     
    /**
     * Returns an empty string for every input and reads neither argument.
     */
    public String UpdateShHeader(String parameter,String command){
         String s="";       
    return s;       
     }
     
    public String Create(String parameter,String command){
        String s="";
       
          // Index 6 selects 'p' for an order from a requisition, 'g' for a goods receipt (split
          // again at index 9), or 's' for a shipment from an order.
          switch(command.charAt(6)){
                  case 'p':   return CreatePo(parameter);
                  case 'g':   return CreateGRN(parameter,command);
                  case 's':   return CreateShipment(parameter);
                  default:    return s;
          }
     }
     
     public String CreateGRN(String parameter,String command){
         String s="";
       
          // Index 9 separates single from batch receipt creation. The single route takes field
          // keys; the batch route takes a table name, a key column and the form's order range.
          switch(command.charAt(9)){
                  case 's':   return CreateGRNSingle(parameter);
                  case 'b':   return CreateGRNBatch(parameter);
                  default:    return s;
          }
     }
     
     public String ConfirmGRN(String parameter,String command){
         String s="";
       
          // Index 10 separates single from batch confirmation, mirroring CreateGRN one position
          // later.
          switch(command.charAt(10)){
                  case 's':   return ConfirmGRNSingle(parameter);
                  case 'b':   return ConfirmGRNBatch(parameter);
                  default:    return s;
          }
}
    
    /**
     * Computes one unit rate for all lines of a receipt and writes it to every detail row of that
     * receipt. The rate is the invoice cost sum plus the receipt cost sum plus the header base
     * total, divided by the total delivered quantity. Example: invoice costs 200, receipt costs
     * 300 and a header base of 9500 give 10000; with 500 units delivered, every row gets xrate 20.
     */
    public String UpdateCost(String Parameter) {
        String sql = "";
        String[] datarow = null;
        String result[] = null;
        // The parameter is comma-separated, and index 0 is a key that zabinfo.get resolves to the
        // receipt number.
        String[] sa = zabTools.parse(Parameter, ",");
        String grnnum = zabinfo.get(sa[0]);
        String filename = sa[1];
        double totcost = 0;
        double cost = 0;
        double totqty = 0;
        double rate = 0;
        sql = "select sum(xcost) from pogrninvcost where xgrnnum='" + grnnum + "'";
        result = zabinfo.getSqlValues(sql);
        // A null result from the first sum leaves totcost at 0, so a receipt without invoice costs
        // adds nothing here.
        if(result!=null){
        totcost = zabTools.getDouble(result[0]);
        }
        sql = "select sum(xcost) from pogrncost where xgrnnum='" + grnnum + "'";
        result = zabinfo.getSqlValues(sql);
        if(result!=null){
        cost = zabTools.getDouble(result[0]);
        }
        totcost +=cost;
        
        sql = "select sum(xqtydel) from pogrndetail where xgrnnum='" + grnnum + "'";
        result = zabinfo.getSqlValues(sql);
        totqty = zabTools.getDouble(result[0]);
        
        sql = "select xbasetotamt from pogrnheader where xgrnnum='" + grnnum + "'";
        result = zabinfo.getSqlValues(sql);
        if(result!=null){
        cost = zabTools.getDouble(result[0]);
        }
        totcost +=cost;
        
        // This is double division, so a zero delivered quantity gives Infinity or NaN rather than
        // throwing.
        rate=totcost/totqty;
        
        sql ="update pogrndetail set xrate="+rate +" where xgrnnum='"+grnnum+"'";
        zabinfo.executeSql(sql);
        return "";
    }
    
    /**
     * Converts a requisition into an order. The header is written first, then one order line per
     * requisition line with the same row numbers, and finally the requisition is marked 'PO
     * Created'.
     */
    public String CreatePo(String Parameter) {
        String s = "";
        String sql = "";
        String[] datarow = null;
        String result[] = null;
        // Indexes 0 to 9 hold keys, each resolved through zabinfo.get. They are, in order:
        // requisition, currency, exchange rate, prime total, base total, type, and the values
        // written to xsup, xorg, xagent and xwh.
        String[] sa = zabTools.parse(Parameter, ",");
        String reqnum = zabinfo.get(sa[0]);
        String cur = zabinfo.get(sa[1]);
        double exch = zabTools.getDouble(zabinfo.get(sa[2]));
        double primetot = zabTools.getDouble(zabinfo.get(sa[3]));
        double basetot = zabTools.getDouble(zabinfo.get(sa[4]));
        String type = zabinfo.get(sa[5]);
        String sup = zabinfo.get(sa[6]);
        String org = zabinfo.get(sa[7]);
        String agent = zabinfo.get(sa[8]);
        String wh = zabinfo.get(sa[9]);
        // The new order number comes from getTrn with the 'PO--' prefix and the length argument
        // 12.
        String ponum = this.zabinfo.getTrn(this.id, "PO Number", "PO--", 12);

        Date today = new Date(System.currentTimeMillis());
        // java.sql.Date.toString gives yyyy-mm-dd, so the substring keeps the whole text.
        // Re-parsing it through zabTools.getDate yields a date with no time part.
        today = zabTools.getDate(today.toString().substring(0, 10));

        //create header
        if (type.equals("LC")) {
            sa = new String[23];
            sa[0] = "buffer poordheader";
            sa[1] = "set poordheader.xpornum=" + DQUOTE + ponum + DQUOTE;
            sa[2] = "set poordheader.xdate=" + DQUOTE + today + DQUOTE;
            sa[3] = "set poordheader.xcur=" + DQUOTE + cur + DQUOTE;
            sa[4] = "set poordheader.xexch=" + exch;
            sa[5] = "set poordheader.xporeqnum=" + DQUOTE + reqnum + DQUOTE;
            sa[6] = "set poordheader.xtype=" + DQUOTE + type + DQUOTE;
            sa[7] = "set poordheader.xprimetotamt=" + primetot;
            sa[8] = "set poordheader.xbasetotamt=" + basetot;
            sa[9] = "set poordheader.xsup=" + DQUOTE + sup + DQUOTE;
            sa[10] = "set poordheader.xorg=" + DQUOTE + org + DQUOTE;
            sa[11] = "set poordheader.xagent=" + DQUOTE + agent + DQUOTE;
            sa[12] = "set poordheader.xwh=" + DQUOTE + wh + DQUOTE;
            // .value is read straight from each getField result, so every one of these eight field
            // names must exist on the current form.
            sa[13] = "set poordheader.xpiref=" + DQUOTE + zabDisplay.getField("xref",form.objects).value + DQUOTE;
            sa[14] = "set poordheader.xcommodity=" + DQUOTE + zabDisplay.getField("xcommodity",form.objects).value + DQUOTE;
            sa[15] = "set poordheader.xshipterm=" + DQUOTE + zabDisplay.getField("xshipterm",form.objects).value + DQUOTE;
            sa[16] = "set poordheader.xshipto=" + DQUOTE + zabDisplay.getField("xshipto",form.objects).value + DQUOTE;
            sa[17] = "set poordheader.xpaymentterm=" + DQUOTE + zabDisplay.getField("xpaymentterm",form.objects).value + DQUOTE;
            sa[18] = "set poordheader.xsellerbank=" + DQUOTE + zabDisplay.getField("xsellerbank",form.objects).value + DQUOTE;
            sa[19] = "set poordheader.xbeneficiary=" + DQUOTE + zabDisplay.getField("xbeneficiary",form.objects).value + DQUOTE;
            sa[20] = "set poordheader.xportship=" + DQUOTE + zabDisplay.getField("xportship",form.objects).value + DQUOTE;
            sa[21] = "set poordheader.xlcstatus=" + DQUOTE +"LC Opened"+ DQUOTE;
            sa[22] = "insert poordheader";
            s = zabDisplay.process(sa, field, zabinfo, form);
        } else {
            sa = new String[14];
            sa[0] = "buffer poordheader";
            sa[1] = "set poordheader.xpornum=" + DQUOTE + ponum + DQUOTE;
            sa[2] = "set poordheader.xdate=" + DQUOTE + today + DQUOTE;
            sa[3] = "set poordheader.xcur=" + DQUOTE + cur + DQUOTE;
            sa[4] = "set poordheader.xexch=" + exch;
            sa[5] = "set poordheader.xporeqnum=" + DQUOTE + reqnum + DQUOTE;
            sa[6] = "set poordheader.xtype=" + DQUOTE + type + DQUOTE;
            sa[7] = "set poordheader.xprimetotamt=" + primetot;
            sa[8] = "set poordheader.xbasetotamt=" + basetot;
            sa[9] = "set poordheader.xsup=" + DQUOTE + sup + DQUOTE;
            sa[10] = "set poordheader.xorg=" + DQUOTE + org + DQUOTE;
            sa[11] = "set poordheader.xagent=" + DQUOTE + agent + DQUOTE;
            sa[12] = "set poordheader.xwh=" + DQUOTE + wh + DQUOTE;
            sa[13] = "insert poordheader";
            s = zabDisplay.process(sa, field, zabinfo, form);
        }
        // Any non-empty reply from process is returned unchanged. It stops the method before any
        // line is copied or the requisition status changes.
        if (!s.equals("")) {
            return s;
        }
       //create detail
        sql = "select xrow from popidetail where xporeqnum = '" + reqnum + "'";
        datarow = zabinfo.getSqlValues(sql);
        // A requisition with no lines produces an order with a header only, and the requisition is
        // still marked 'PO Created' below.
        if (datarow != null) {
            for (int i = 0; i < datarow.length; i++) {
                sql = "select xitem,xunit,xqtyord,xrate,xprime,xbase,xdesc,xqtymt from popidetail where ";
                sql += "xporeqnum = '" + reqnum
                        + "' and xrow = '" + datarow[i] + "'";
                // This column order is the index layout insertPOdetail reads: 0 item, 1 unit, 2
                // quantity, 3 rate, 4 prime, 5 base, 6 description, 7 xqtymt.
                result = zabinfo.getSqlRow(sql);
                insertPOdetail(ponum, zabTools.getInt(datarow[i]), result, reqnum);
            }
        }
        s = "update popiheader set xstatusord = 'PO Created' where xporeqnum ='" + reqnum + "'";
        zabinfo.executeSql(s);
        // Refreshes the form with the 'Show' action before the HTML message is returned.
        zabDisplay.takeAction(zabinfo, form, "Show");
        s = "<font color=white size=5>PO " + ponum + " Created</font>";
        return s;
    }

    /**
     * Writes one order line from a requisition row laid out as in CreatePo. Numeric columns pass
     * through zabTools.getDouble before they are written, and text columns are quoted as read.
     */
    public void insertPOdetail(String ponum, int orderrow, String[] result, String reqnum) {
        String sql = "";
        String s = "";
        double qtyord = zabTools.getDouble(result[2]);
        double rate = zabTools.getDouble(result[3]);
        double prime = zabTools.getDouble(result[4]);
        double base = zabTools.getDouble(result[5]);
        sa = new String[13];
        sa[0] = "buffer poorddetail";
        sa[1] = "set poorddetail.xpornum=" + DQUOTE + ponum + DQUOTE;
        sa[2] = "set poorddetail.xrow=" + orderrow;
        sa[3] = "set poorddetail.xitem=" + DQUOTE + result[0] + DQUOTE;
        sa[4] = "set poorddetail.xdesc=" + DQUOTE + result[6] + DQUOTE;
        sa[5] = "set poorddetail.xunit=" + DQUOTE + result[1] + DQUOTE;
        sa[6] = "set poorddetail.xqtyord=" + qtyord;
        sa[7] = "set poorddetail.xrate=" + rate;
        sa[8] = "set poorddetail.xprime=" + prime;
        sa[9] = "set poorddetail.xbase=" + base;
        sa[10] = "set poorddetail.xqtymt=" + zabTools.getDouble(result[7]);
        sa[11] = "set poorddetail.xporeqnum=" + DQUOTE + reqnum + DQUOTE;
        sa[12] = "insert poorddetail";
        s = zabDisplay.process(sa, field, zabinfo, form);
    }

    /**
     * Opens a shipment for every order line not yet fully delivered. The header is inserted first
     * with xshipconfirm 'Open'. Each line whose ordered quantity exceeds its delivered quantity
     * gets a detail row for the difference, and every line's delivered quantity is then set to its
     * ordered quantity. Totals are summed from the new detail rows, and the order is marked 'Fully
     * Shipped'.
     */
    public String CreateShipment(String Parameter){
        String s = "";
        String sql = "";
        String[] datarow = null;
        String result[] = null;
        // Ten keys are resolved through zabinfo.get, in this order: order, requisition, three
        // values written to xdiv, xsec and xproj, currency, exchange rate, the value written to
        // xmlcno, supplier and agent.
        String[] sa = zabTools.parse(Parameter, ",");
        String ponum = zabinfo.get(sa[0]);
        String reqnum = zabinfo.get(sa[1]);
        String div = zabinfo.get(sa[2]);
        String sec = zabinfo.get(sa[3]);
        String prj = zabinfo.get(sa[4]);
        String cur = zabinfo.get(sa[5]);
        double exch = zabTools.getDouble(zabinfo.get(sa[6]));
        String mlc = zabinfo.get(sa[7]);
        String sup = zabinfo.get(sa[8]);
        String agent = zabinfo.get(sa[9]);
        String shipnum = zabinfo.getTrn(id, "Shipment Number", "SHIP", 12);
        double qtyord = 0;
        double qtydel = 0;
        Date today = new Date(System.currentTimeMillis());
        today = zabTools.getDate(today.toString().substring(0, 10));
        //insert into header
        sa = new String[14];
        sa[0] = "buffer poshipment";
        sa[1] = "set poshipment.xshipmentno=" + DQUOTE + shipnum + DQUOTE;
        sa[2] = "set poshipment.xpornum=" + DQUOTE + ponum + DQUOTE;
        sa[3] = "set poshipment.xporeqnum=" + DQUOTE + reqnum + DQUOTE;
        sa[4] = "set poshipment.xdiv=" + DQUOTE + div + DQUOTE;
        sa[5] = "set poshipment.xsec=" + DQUOTE + sec + DQUOTE;
        sa[6] = "set poshipment.xproj=" + DQUOTE + prj + DQUOTE;
        sa[7] = "set poshipment.xcur=" + DQUOTE + cur + DQUOTE;
        sa[8] = "set poshipment.xexch=" + exch;
        sa[9] = "set poshipment.xmlcno=" + DQUOTE + mlc + DQUOTE;
        sa[10] = "set poshipment.xsup=" + DQUOTE + sup + DQUOTE;
        sa[11] = "set poshipment.xagent=" + DQUOTE + agent + DQUOTE;
        sa[12] = "set poshipment.xshipconfirm=" + DQUOTE + "Open" + DQUOTE;
        sa[13] = "insert poshipment";
        s = zabDisplay.process(sa, field, zabinfo, form);
        
        //create detail
        sql = "select xrow from poorddetail where xpornum = '" + ponum + "'";
        datarow = zabinfo.getSqlValues(sql);
        if (datarow != null) {
            for (int i = 0; i < datarow.length; i++) {
                // This column order matches insertShipmentDetail: 0 item, 1 warehouse, 2 quality,
                // 3 unit, 4 ordered, 5 rate, 6 prime, 7 base, 8 delivered, and 9 to 14 the
                // commodity attributes.
                sql = "select xitem,xwh,xquality,xunit,xqtyord,xrate,xprime,xbase,xqtydel,xcommodity,xgrowth,xgrade,xstaple,xmic,xorigin from poorddetail where ";
                sql += "xpornum = '" + ponum + "' and xrow = '" + datarow[i] + "'";
                result = zabinfo.getSqlRow(sql);
                if (result != null) {
                    qtyord = zabTools.getDouble(result[4]);
                    qtydel = zabTools.getDouble(result[8]);
                }
                // Only lines with a quantity outstanding get a shipment row. Example: ordered 100
                // and delivered 40 give a detail row of 60.
                if (qtyord> qtydel) {
                    insertShipmentDetail(shipnum, zabTools.getInt(datarow[i]), result, exch,ponum,reqnum,mlc);
                }
                // This update runs for every line, shipped or not, so afterwards each line reads
                // as fully delivered (100 in the example). A second shipment from the same order
                // therefore finds nothing outstanding.
                s = "update poorddetail set xqtydel = " + qtyord + " where xpornum ='" + ponum + "' and xrow = '" + datarow[i] + "'";
                zabinfo.executeSql(s);
            }
        }
        // The header prime total is the sum over the detail rows just inserted, and the base total
        // is that sum times the exchange rate. Example: 150 at a rate of 80 gives 12000.
        s = "select sum(xprime) from poshipmentdetail where xshipmentno='"+shipnum+"'";
        result = zabinfo.getSqlValues(s);
        double totprime = zabTools.getDouble(result[0]);
        double totbase = totprime*exch;
        System.out.println("prime ="+totprime);
        s="update poshipment set xprimetotamt="+totprime+",xbasetotamt="+totbase+" where xshipmentno ='"+shipnum+"'";
        zabinfo.executeSql(s);
        // The status is set to 'Fully Shipped' unconditionally, which matches the delivered
        // quantities written in the loop.
        s="update poordheader set xstatusord = 'Fully Shipped' where xpornum ='"+ponum+"'";
        zabinfo.executeSql(s);
        zabDisplay.takeAction(zabinfo, form, "Show");
        s = "<font color=white size=5>Shipment " + shipnum + " Created</font>";
        return s;
    }

    /**
     * The quantity is ordered minus delivered, prime is quantity times rate, and base is prime
     * times exch. Example: 60 at a rate of 2.5 with exch 80 writes 60, 150 and 12000. The order,
     * requisition and LC numbers are copied onto the line, so UpdateShDetailAfter can find the
     * order row by xpornum and xrow.
     */
    public void insertShipmentDetail(String shipnum, int orderrow, String[] result, double exch,String ponum,String reqnum,String mlc) {
        String sql = "";
        String s = "";
        double qtyord = zabTools.getDouble(result[4]);
        double qtydel = zabTools.getDouble(result[8]);
        double rate = zabTools.getDouble(result[5]);
        double qty = qtyord-qtydel;
        String commodity = result[9];
        String growth = result[10];
        String grade = result[11];
        String staple = result[12];
        String mic = result[13];
        String origin = result[14];
        
        sa = new String[21];
        sa[0] = "buffer poshipmentdetail";
        sa[1] = "set poshipmentdetail.xshipmentno=" + DQUOTE + shipnum + DQUOTE;
        sa[2] = "set poshipmentdetail.xrow=" + orderrow;
        sa[3] = "set poshipmentdetail.xitem=" + DQUOTE + result[0] + DQUOTE;
        sa[4] = "set poshipmentdetail.xwh=" + DQUOTE + result[1] + DQUOTE;
        sa[5] = "set poshipmentdetail.xquality=" + DQUOTE + result[2] + DQUOTE;
        sa[6] = "set poshipmentdetail.xunit=" + DQUOTE + result[3] + DQUOTE;
        sa[7] = "set poshipmentdetail.xqtyord=" + qty;
        sa[8] = "set poshipmentdetail.xrate=" + rate;
        sa[9] = "set poshipmentdetail.xprime=" + qty*rate;
        sa[10] = "set poshipmentdetail.xbase=" + qty*rate*exch;
        sa[11] = "set poshipmentdetail.xpornum=" + DQUOTE + ponum + DQUOTE;
        sa[12] = "set poshipmentdetail.xporeqnum=" + DQUOTE + reqnum + DQUOTE;
        sa[13] = "set poshipmentdetail.xmlcno=" + DQUOTE + mlc + DQUOTE;
        sa[14] = "set poshipmentdetail.xcommodity=" + DQUOTE + commodity + DQUOTE;
        sa[15] = "set poshipmentdetail.xgrowth=" + DQUOTE + growth + DQUOTE;
        sa[16] = "set poshipmentdetail.xgrade=" + DQUOTE + grade + DQUOTE;
        sa[17] = "set poshipmentdetail.xstaple=" + DQUOTE + staple + DQUOTE;
        sa[18] = "set poshipmentdetail.xmic=" + DQUOTE + mic + DQUOTE;
        sa[19] = "set poshipmentdetail.xorigin=" + DQUOTE + origin + DQUOTE;
        sa[20] = "insert poshipmentdetail";
        s = zabDisplay.process(sa, field, zabinfo, form);
    }
    
    
    /**
     * Creates receipts for a range of cash orders. The first argument names the header table and
     * the second the key column, and both are placed directly into the SQL text. The order range
     * comes from the form's xford and xtord with single quotes doubled. Only orders of type 'Cash'
     * with status 'Open' or 'Partially Received' qualify.
     */
    public String CreateGRNBatch(String param){
        String[] sa = zabTools.parse(param, ",");
        String headerfilename = sa[0];
        String trntype = sa[1];
        String sql = "";
        String result[] = null;
        String[] datarow = null;
        String date =zabDisplay.getField("xdate",form.objects).value;
        zabTools.getDate(date);
        String ford =zabDisplay.getField("xford",form.objects).value;
        String tord =zabDisplay.getField("xtord",form.objects).value;
        sql ="select "+trntype+" from "+headerfilename;
        sql +=" where "+trntype+" >='"+ford.replace("'", "''")+"' and "+trntype+" <='"+tord.replace("'", "''")+"'";
        sql +=" and xtype='Cash' and (xstatusord ='Open' or xstatusord ='Partially Received')";
        result = zabinfo.getSqlValues(sql); 
        // When no order qualifies, the method returns a red notice and changes nothing.
        if(result == null){
        return "<font color=red size=5>Cannot Proceed - Order Not Available</font>";
        }
        for(int i=0;i<result.length;i++){
        // For each order, the header is read for currency, rate, supplier, reference and
        // warehouse, at indexes 0 to 4.
        sql="select xcur,xexch,xsup,xpiref,xwh from "+headerfilename+" where "+trntype+" = '"+result[i]+"'";
        datarow = zabinfo.getSqlRow(sql);
        // Builds the batch layout CreateGRNSingle reads: 0 order, 1 currency, 2 exchange rate, 3
        // supplier, 4 and 5 empty, 6 reference, 7 'Batch', 8 warehouse. The consecutive commas
        // supply the two empty fields, so zabTools.parse must keep empty fields for 'Batch' to
        // land at index 7.
        param = result[i]+","+datarow[0]+","+datarow[1]+","+datarow[2]+","+","+","+datarow[3]+","+"Batch"+","+datarow[4];
        // The message returned by CreateGRNSingle is not kept. CreateGRNSingle already writes 'GRN
        // Created' to poordheader, and this update writes the same status through the given table
        // and key column.
        CreateGRNSingle(param);
        sql="update "+headerfilename+" set xstatusord = 'GRN Created' where";
        sql +=" "+trntype+" = '"+result[i]+"'";
        zabinfo.executeSql(sql);
        }
        return "";
    }
    
    /**
     * Creates one goods receipt for an order. It writes the header, then for LC orders carries the
     * order's LC costs onto the receipt, then adds one receipt line per order line with a quantity
     * outstanding, and finally sets the order status to 'GRN Created'. Index 7 decides whether the
     * other fields are literal values ('Batch', from CreateGRNBatch) or keys resolved through
     * zabinfo.get.
     */
    public String CreateGRNSingle(String Parameter) {
        String s = "";
        String sql = "";
        String[] datarow = null;
        String result[] = null;
        String result1[] = null;
        String[] sa = zabTools.parse(Parameter, ",");
        String pornum = "";
        String cur = "";
        String sup = "";
        String piref = "";
        String wh = "";
        double exch = 0;
        String prcstype= sa[7];
        if(prcstype.equals("Batch")){
        pornum = sa[0];
        cur = sa[1];
        sup = sa[3];
        piref = sa[6];
        exch = zabTools.getDouble(sa[2]);
        wh = sa[8];
        }else{
        pornum = zabinfo.get(sa[0]);
        cur = zabinfo.get(sa[1]);
        sup = zabinfo.get(sa[3]);
        piref = zabinfo.get(sa[6]);
        exch = zabTools.getDouble(zabinfo.get(sa[2]));
        wh = zabinfo.get(sa[8]);
        }
        zabinfo.get(sa[4]);
        String mlc = zabinfo.get(sa[5]);
        // The receipt number comes from getTrn with the 'GRN-' prefix. The header totals are
        // copied from the order header, not summed from the lines created below.
        String grnnum = this.zabinfo.getTrn(this.id, "GRN Number", "GRN-", 12);
        double primetotamt = zabTools.getDouble(zabinfo.getLookupValue("poordheader.xprimetotamt(xpornum = '" + pornum + "')") + "");
        double basetotamt = zabTools.getDouble(zabinfo.getLookupValue("poordheader.xbasetotamt(xpornum = '" + pornum + "')") + "");
        Date today = new Date(System.currentTimeMillis());
        today = zabTools.getDate(today.toString().substring(0, 10));
        double qtyord = 0;
        double qtybonus = 0;
        double qtydel = 0;
        
        sql = "select xtype from poordheader where xpornum = '" + pornum + "'";
        result1 = zabinfo.getSqlRow(sql);
        // The order's stored xtype, not a parameter, picks the header layout. Type 'LC' writes the
        // longer LC header; any other type writes a short header stamped with the session email
        // and the current time.
        String type = result1[0];
        if (type.equals("LC")) {
            sa = new String[28];
            sa[0] = "buffer pogrnheader";
            sa[1] = "set pogrnheader.xgrnnum=" + DQUOTE + grnnum + DQUOTE;
            sa[2] = "set pogrnheader.xdate=" + DQUOTE + today + DQUOTE;
            sa[3] = "set pogrnheader.xcur=" + DQUOTE + cur + DQUOTE;
            sa[4] = "set pogrnheader.xexch=" + exch;
            sa[5] = "set pogrnheader.xpornum=" + DQUOTE + pornum + DQUOTE;
            sa[6] = "set pogrnheader.xsup=" + DQUOTE + sup + DQUOTE;
            sa[7] = "set pogrnheader.xstatusgrn=" + DQUOTE + "Open" + DQUOTE;
            sa[9] = "set pogrnheader.xmlcno=" + DQUOTE + mlc + DQUOTE;
            sa[10] = "set pogrnheader.xpiref=" + DQUOTE + piref + DQUOTE;
            sa[11] = "set pogrnheader.xinvnum=" + DQUOTE + zabDisplay.getField("xinvnum", form.objects).value + DQUOTE;
            sa[12] = "set pogrnheader.xtype=" + DQUOTE + "LC Status" + DQUOTE;
            sa[13] = "set pogrnheader.xwh=" + DQUOTE + wh + DQUOTE;
            sa[14] = "set pogrnheader.xprimetotamt=" + primetotamt;
            sa[15] = "set pogrnheader.xbasetotamt=" + basetotamt;
            sa[16] = "set pogrnheader.xstatusap=" + DQUOTE + "Open" + DQUOTE;
            // The five tracking dates start at the literal shown and the three certificate flags
            // at 'No'. The AP, JV and transfer statuses start at 'Open', and the transfer methods
            // test these before posting.
            sa[17] = "set pogrnheader.xinspectiondate=" + DQUOTE + "3000-01-01" + DQUOTE;
            sa[18] = "set pogrnheader.xshipdate=" + DQUOTE + "3000-01-01" + DQUOTE;
            sa[19] = "set pogrnheader.xclrstartdate=" + DQUOTE + "3000-01-01" + DQUOTE;
            sa[20] = "set pogrnheader.xclrenddate=" + DQUOTE + "3000-01-01" + DQUOTE;
            sa[21] = "set pogrnheader.xdateeta=" + DQUOTE + "3000-01-01" + DQUOTE;
            sa[22] = "set pogrnheader.xcertci=" + DQUOTE + "No" + DQUOTE;
            sa[23] = "set pogrnheader.xcertpl=" + DQUOTE + "No" + DQUOTE;
            sa[24] = "set pogrnheader.xcertco=" + DQUOTE + "No" + DQUOTE;
            sa[25] = "set pogrnheader.xstatusjv=" + DQUOTE + "Open" + DQUOTE;
            sa[26] = "set pogrnheader.xstatustor=" + DQUOTE + "Open" + DQUOTE;
            sa[27] = "insert pogrnheader";
            s = zabDisplay.process(sa, field, zabinfo, form);
            //add LC cost to grn
            sql = "select xrow from poordcost where xpornum = '" + pornum + "'";
            result = zabinfo.getSqlValues(sql);
            if (result != null) {
                for (int i = 0; i < result.length; i++) {
                    sql = "select xcostcode,xcost,xlong,xbalance from poordcost where xpornum = '" + pornum
                            + "' and xrow = " + zabTools.getInt(result[i]);
                    result1 = zabinfo.getSqlRow(sql);
                    sa = new String[8];
                    sa[0] = "buffer pogrncost";
                    sa[1] = "set pogrncost.xgrnnum=" + DQUOTE + grnnum + DQUOTE;
                    sa[2] = "set pogrncost.xrow=" + zabTools.getInt(result[i]);
                    sa[3] = "set pogrncost.xcostcode=" + DQUOTE + result1[0] + DQUOTE;
                    sa[4] = "set pogrncost.xcost=" + (zabTools.getDouble(result1[1])-zabTools.getDouble(result1[3]));
                    sa[5] = "set pogrncost.xlong=" + DQUOTE + result1[2] + DQUOTE;
                    sa[6] = "set pogrncost.xpornum=" + DQUOTE + pornum + DQUOTE;
                    sa[7] = "insert pogrncost";
                    s = zabDisplay.process(sa, field, zabinfo, form);
                    
                    sql = "select sum(xcost) from pogrncost where xpornum = '" + pornum
                            + "' and xrow = " + zabTools.getInt(result[i]);
                    result1 = zabinfo.getSqlValues(sql);
                    sql = "update poordcost set xbalance = " + zabTools.getDouble(result1[0]) + " where xpornum = '" + pornum
                            + "' and xrow = " + zabTools.getInt(result[i]);
                    zabinfo.executeSql(sql);
                }
            }
        } else {
            sa = new String[16];
            sa[0] = "buffer pogrnheader";
            sa[1] = "set pogrnheader.xgrnnum=" + DQUOTE + grnnum + DQUOTE;
            sa[2] = "set pogrnheader.xdate=" + DQUOTE + today + DQUOTE;
            sa[3] = "set pogrnheader.xcur=" + DQUOTE + cur + DQUOTE;
            sa[4] = "set pogrnheader.xexch=" + exch;
            sa[5] = "set pogrnheader.xpornum=" + DQUOTE + pornum + DQUOTE;
            sa[6] = "set pogrnheader.xsup=" + DQUOTE + sup + DQUOTE;
            sa[7] = "set pogrnheader.xstatusgrn=" + DQUOTE + "Open" + DQUOTE;
            sa[8] = "set pogrnheader.xtype=" + DQUOTE + type + DQUOTE;
            sa[9] = "set pogrnheader.xwh=" + DQUOTE + wh + DQUOTE;
            sa[10] = "set pogrnheader.xprimetotamt=" + primetotamt;
            sa[11] = "set pogrnheader.xbasetotamt=" + basetotamt;
            sa[12] = "set pogrnheader.xstatusap=" + DQUOTE + "Open" + DQUOTE;
            sa[13] = "set pogrnheader.zauserid=" + DQUOTE + this.zabinfo.ses.getAttribute("email")+"".toUpperCase() + DQUOTE;
            sa[14] = "set pogrnheader.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis())+"".toUpperCase() + DQUOTE;
            sa[15] = "insert pogrnheader";
            s = zabDisplay.process(sa, field, zabinfo, form);
        }
        
        //create detail
        sql = "select xrow from poorddetail where xpornum = '" + pornum + "'";
        datarow = zabinfo.getSqlValues(sql);
        if (datarow != null) {
            for (int i = 0; i < datarow.length; i++) {
                // This is the index layout insertGRNdetail uses: 0 item, 1 purchase unit, 2
                // ordered, 3 rate, 4 prime, 5 base, 6 delivered, 7 description, 8 bonus ordered, 9
                // bonus received, 10 xcfpur.
                sql = "select xitem,xunitpur,xqtyord,xrate,xprime,xbase,xqtydel,xdesc,xqtybonus,xqtygrn,xcfpur from poorddetail where ";
                sql += "xpornum = '" + pornum + "' and xrow = '" + datarow[i] + "'";
                result1 = zabinfo.getSqlRow(sql);
                if (result1 != null) {
                    qtyord = zabTools.getDouble(result1[2]);
                    qtybonus = zabTools.getDouble(result1[8]);
                    qtydel = zabTools.getDouble(result1[6]);
                }
                if (qtyord > qtydel) {
                    insertGRNdetail(grnnum, zabTools.getInt(datarow[i]), result1, exch, pornum,mlc,zabTools.getDouble(result1[10]));
                }
                s = "update poorddetail set xqtydel = " + qtyord +",xqtygrn="+qtybonus+" where xpornum ='" + pornum + "' and xrow = '" + datarow[i] + "'";
                zabinfo.executeSql(s);
            }
        }
        
        // The order status becomes 'GRN Created' whatever the quantities. UpdateGrDetailAfter and
        // UpdateGrConAfter later revise it from the actual received totals.
        s = "update poordheader set xstatusord = 'GRN Created' where xpornum ='" + pornum + "'";
        zabinfo.executeSql(s);
        zabDisplay.takeAction(zabinfo, form, "Show");
        s = "<font color=white size=5>" + grnnum + " Created</font>";
        return s;
    }

    /**
     * Writes one receipt line for the outstanding quantity. Example: ordered 100, delivered 30,
     * rate 4 and exch 1.5 give a quantity of 70, prime 280 and base 420. A bonus of 10 ordered
     * with 4 already received gives a bonus of 6.
     */
    public void insertGRNdetail(String grnnum, int orderrow, String[] result, double exch,String pornum,String mlc,double cfpur) {
        String sql = "";
        String s = "";
        String[] datarow = null;
        double qtyord = zabTools.getDouble(result[2]);
        double qtydel = zabTools.getDouble(result[6]);
        double rate = zabTools.getDouble(result[3]);
        double qty = qtyord - qtydel;
        double qtybonus = zabTools.getDouble(result[8])-zabTools.getDouble(result[9]);
        double totcost=0;
        sql = "select sum(xbalance) from poordcost where xpornum='"+pornum+"'";
        datarow = zabinfo.getSqlValues(sql);
        totcost = zabTools.getDouble(datarow[0]);
        sa = new String[16];
        sa[0] = "buffer pogrndetail";
        sa[1] = "set pogrndetail.xgrnnum=" + DQUOTE + grnnum + DQUOTE;
        sa[2] = "set pogrndetail.xrow=" + orderrow;
        sa[3] = "set pogrndetail.xitem=" + DQUOTE + result[0] + DQUOTE;
        sa[4] = "set pogrndetail.xunitpur=" + DQUOTE + result[1] + DQUOTE;
        sa[5] = "set pogrndetail.xqtydel=" + qty;
        sa[6] = "set pogrndetail.xqtybonus=" + qtybonus;
        sa[7] = "set pogrndetail.xrate=" + rate;
        sa[8] = "set pogrndetail.xprime=" + qty * rate;
        sa[9] = "set pogrndetail.xbase=" + qty * rate * exch;
        sa[10] = "set pogrndetail.xpornum=" + DQUOTE + pornum + DQUOTE;
        sa[11] = "set pogrndetail.xdesc=" + DQUOTE + result[7] + DQUOTE;
        sa[12] = "set pogrndetail.xcfpur=" + result[10];
        sa[13] = "set pogrndetail.xdateexp=" + DQUOTE +"2999-01-01" + DQUOTE;
        // The receipt number doubles as the batch number, and the expiry starts at the literal
        // shown. ConfirmGRNSingle copies both xbatch and xdateexp onto the inventory transaction.
        sa[14] = "set pogrndetail.xbatch=" + DQUOTE + grnnum + DQUOTE;
        sa[15] = "insert pogrndetail";
        s = zabDisplay.process(sa, field, zabinfo, form);
    }

    /**
     * Returns the error text when the status value resolved from index 1 through zabinfo.get is
     * 'PO Created', and an empty string otherwise. The stored header is not read.
     */
    public String UpdateReHeaderBefore(String parameter) {
        String s = "";
        String reqnum = "";
        String status= "";
        String[] sa = zabTools.parse(parameter, ",");
        reqnum = zabinfo.get(sa[0]);
        status = zabinfo.get(sa[1]);
        if (status.equals("PO Created")) {
            s = "**error=Cannot update,PO exists";
        }
        return s;
    }

    /**
     * Same guard as UpdateReHeaderBefore, but the status is read from popiheader for the
     * requisition key at index 0 rather than from the parameter.
     */
    public String UpdateReDetailBefore(String parameter) {
        String s = "";
        String sql = "";
        String[] result = null;
        String reqnum = "";
        String[] sa = zabTools.parse(parameter, ",");
        reqnum = zabinfo.get(sa[0]);
        
        sql = "select xstatusord from popiheader where xporeqnum = '"+reqnum+"'";
        result = zabinfo.getSqlValues(sql);
        String status = result[0];
        if (status.equals("PO Created")) {
            s = "**error=Cannot Proceed,PO exists";
        }
        return s;
    }

    /**
     * Re-derives every requisition line's base amount from its prime amount and the exchange rate
     * at index 2, then stores the sum of the line bases on the header. Example: lines of 100 and
     * 50 at a rate of 85 become 8500 and 4250, giving a header total of 12750.
     */
    public String UpdateReHeaderAfter(String parameter) {
        String s = "";
        String sql = "";
        String[] datarow = null;
        String[] result = null;
        String reqnum = "";
        String defcur = "";
        double exch = 0;
        String[] sa = zabTools.parse(parameter, ",");
        reqnum = zabinfo.get(sa[0]);
        defcur = zabinfo.get(sa[1]);
        exch = zabTools.getDouble(zabinfo.get(sa[2]));
        sql = "select xrow from popidetail where xporeqnum = '" + reqnum + "'";
        datarow = zabinfo.getSqlValues(sql);

        if (datarow != null) {
            for (int i = 0; i < datarow.length; i++) {
                sql = "select xprime from popidetail where ";
                sql += "xporeqnum = '" + reqnum + "' and xrow = '" + datarow[i] + "'";
                result = zabinfo.getSqlRow(sql);
                double base = zabTools.getDouble(zabinfo.get(result[0])) * exch;
                sql = "update popidetail set xbase = " + base + " where xporeqnum ='" + reqnum + "' and xrow = '" + datarow[i] + "'";
                zabinfo.executeSql(sql);
            }
        }

        sql = "select sum(xbase) from popidetail where ";
        sql += "xporeqnum = '" + reqnum + "'";
        result = zabinfo.getSqlRow(sql);
        // sum() over no rows comes back null, and in that case the header total is left unchanged.
        if(result[0]!=null){
        double totbase = zabTools.getDouble(zabinfo.get(result[0]));
        sql = "update popiheader set xbasetotamt = " + totbase + " where xporeqnum ='" + reqnum + "'";
        zabinfo.executeSql(sql);
        }
        return s;
    }

    /**
     * Runs after an order line change, with index 2 carrying the screen command. After 'delete',
     * only the header totals are re-summed from the remaining lines. Otherwise the line's prime
     * becomes quantity times rate and its base becomes prime times the order's exchange rate, and
     * then the header totals are re-summed. After 'add', a bonus quantity is also looked up for
     * the item.
     */
    public String UpdatePoDetailAfter(String parameter) {
        String s = "";
        String sql = "";
        String[] datarow = null;
        String[] result = null;
        double exch = 0;
        String[] sa = zabTools.parse(parameter, ",");
        String pornum = zabinfo.get(sa[0]);
        int row = zabTools.getInt(zabinfo.get(sa[1]));
        // The exchange rate is taken from the stored order header, not from the screen.
        exch = zabTools.getDouble(zabinfo.getLookupValue("poordheader.xexch(xpornum = '" + pornum + "')") + "");
        double qtyord =0;
        String item =zabDisplay.getField("xitem",form.objects).value.replace("'", "''");
        String scrcommand =sa[2];
        BigDecimal totprime = new BigDecimal(0);
        BigDecimal totbase = new BigDecimal(0);
        
        if (scrcommand.equals("delete")) {
        sql = "select sum(xprime) from poorddetail where ";
        sql += "xpornum = '" + pornum + "'";
        result = zabinfo.getSqlValues(sql);
        // When no lines are left the sum is null, so totprime stays 0 and both header totals are
        // written as 0.
        if (result != null && result[0] != null) {
            System.err.println("else" +result[0]);
        totprime =zabTools.getBigDecimal(result[0]) ;
        }else{
        System.err.println("in null" +sql);
        }
        // exch passes through its decimal text into BigDecimal, so a rate of 84.5 multiplies as
        // exactly 84.5.
        totbase = totprime.multiply(zabTools.getBigDecimal(exch+""));
        sql = "update poordheader set xprimetotamt = " + totprime + "," + "xbasetotamt=" + totbase + " where xpornum ='" + pornum + "'";
        s=zabinfo.executeSql(sql);
        }else{
        sql = "select xqtyord,xrate from poorddetail where ";
        sql += "xpornum = '" + pornum + "' and xrow = " + row;
        result = zabinfo.getSqlRow(sql);
        qtyord = zabTools.getDouble(zabinfo.get(result[0]));
        double rate = zabTools.getDouble(zabinfo.get(result[1]));
        // Example: 20 units at 7.5 with exch 80 give prime 150 and base 12000.
        double prime = qtyord * rate;
        double base = prime * exch;        
        sql = "update poorddetail set xprime = " + prime + " where xpornum ='" + pornum + "' and xrow =" + row;
        zabinfo.executeSql(sql);
        sql = "update poorddetail set xbase = " + base + " where xpornum ='" + pornum + "' and xrow =" + row;
        zabinfo.executeSql(sql);
        
        zabDisplay.takeAction(zabinfo, form, "Show");
        sql = "select sum(xprime) from poorddetail where ";
        sql += "xpornum = '" + pornum + "'";
        result = zabinfo.getSqlRow(sql);
        totprime =zabTools.getBigDecimal(result[0]) ;
        totbase = totprime.multiply(zabTools.getBigDecimal(exch+""));
        sql = "update poordheader set xprimetotamt = " + totprime + "," + "xbasetotamt=" + totbase + " where xpornum ='" + pornum + "'";
        zabinfo.executeSql(sql);
        }
        double qtybonus = 0;
                // The item's bonus thresholds are scanned in the order getSqlValues returns them.
                // Every threshold at or below the ordered quantity overwrites the line's
                // xqtybonus, so the last qualifying row wins. Example: thresholds 10 giving 1 and
                // 50 giving 6, read in that order, with 60 ordered, leave 6.
                if(scrcommand.equals("add")){
                    sql="select xqty from cabonus where xitem='"+item+"'"; 
                    result = zabinfo.getSqlValues(sql);
                    if (result != null) {
                        for (int i = 0; i < result.length; i++) {
                        qtybonus = zabTools.getDouble(result[i]);
                        if(qtyord>=qtybonus){
                    sql="select xqtybonus from cabonus where xitem='"+item+"' and xqty="+qtybonus;
                    datarow = zabinfo.getSqlRow(sql);
                    sql="update poorddetail set xqtybonus = "+zabTools.getDouble(datarow[0])+" where xpornum='"+pornum+"' and xrow="+row;
                    zabinfo.executeSql(sql);
                    zabDisplay.takeAction(zabinfo, form, "Show");
                        }
                        }
                    }
          }      
        return s;
    }
    
    /**
     * Reprices one shipment line and refreshes the shipment totals and receipt status. It then
     * rolls the shipped quantities back onto the order line and the order status.
     */
    public String UpdateShDetailAfter(String parameter) {
        String s = "";
        String sql = "";
        String[] datarow = null;
        String[] result = null;
        double exch = 0;
        String[] sa = zabTools.parse(parameter, ",");
        String shipnum = zabinfo.get(sa[0]);
        int row = zabTools.getInt(zabinfo.get(sa[1]));
        exch = zabTools.getDouble(zabinfo.get(sa[2]));
        sql = "select xqtyord,xrate,xdiscf,xdisc,xcomm,xpornum from poshipmentdetail where ";
        sql += "xshipmentno = '" + shipnum + "' and xrow = " + row;
        result = zabinfo.getSqlRow(sql);
        double qtyord = zabTools.getDouble(zabinfo.get(result[0]));
        double rate = zabTools.getDouble(zabinfo.get(result[1]));
        double fdisc = zabTools.getDouble(zabinfo.get(result[2]));
        double disc = (zabTools.getDouble(zabinfo.get(result[3])) /100) * qtyord * rate;
        double comm = (zabTools.getDouble(zabinfo.get(result[4])) /100) * qtyord * rate;
        // The percentage discount and commission apply to quantity times rate, and the fixed
        // discount is subtracted as is. Example: 100 at 10 with a 5% discount, 2% commission and a
        // fixed 30 gives 1000 - 50 - 20 - 30 = 900.
        double prime = (qtyord * rate) - disc - comm - fdisc;
        double base = prime * exch;
        String ponum = result[5] ;
        sql = "update poshipmentdetail set xprime = " + prime + " where xshipmentno ='" + shipnum + "' and xrow =" + row;
        zabinfo.executeSql(sql);
        sql = "update poshipmentdetail set xbase = " + base + " where xshipmentno ='" + shipnum + "' and xrow =" + row;
        zabinfo.executeSql(sql);
        
        //shipment
        sql = "select sum(xprime) from poshipmentdetail where ";
        sql += "xshipmentno = '" + shipnum + "'";
        result = zabinfo.getSqlRow(sql);
        double totprime =zabTools.getDouble(zabinfo.get(result[0]));
        double totbase = totprime*exch;
        sql = "update poshipment set xprimetotamt = " + totprime + "," + "xbasetotamt=" + totbase + " where xshipmentno ='" + shipnum + "'";
        zabinfo.executeSql(sql);
        sql = "select sum(xqtyord),sum(xqtydel) from poshipmentdetail where ";
        sql += "xshipmentno = '" + shipnum + "'";
        result = zabinfo.getSqlRow(sql);
        qtyord =zabTools.getDouble(result[0]);
        double qtydel =zabTools.getDouble(result[1]);
        
        // The status changes in only two cases: part delivered sets 'Partially Received', and
        // delivered equal to ordered sets 'Received'. Nothing delivered leaves the status as it
        // was.
        if(qtyord>qtydel && qtydel>0){
            sql = "update poshipment set xstatusship = 'Partially Received' where xshipmentno ='" + shipnum + "'";
            zabinfo.executeSql(sql);
        }
        if(qtyord == qtydel){
            sql = "update poshipment set xstatusship = 'Received' where xshipmentno ='" + shipnum + "'";
            zabinfo.executeSql(sql);
        }
        
        //po
        sql = "select sum(xqtyord) from poshipmentdetail where ";
        sql += "xpornum = '" + ponum + "'"+" and xrow = '" + row + "'";
        result = zabinfo.getSqlRow(sql);
        qtydel =zabTools.getDouble(zabinfo.get(result[0]));
        sql= "update poorddetail set xqtydel="+qtydel+" where xpornum ='" + ponum + "' and xrow = '" + row + "'";
        zabinfo.executeSql(sql);
        
        sql = "select sum(xqtyord) from poshipmentdetail where ";
        sql += "xpornum = '" + ponum+"'";
        result = zabinfo.getSqlRow(sql);
        qtydel =zabTools.getDouble(zabinfo.get(result[0]));
        
        sql = "select sum(xqtyord) from poorddetail where ";
        sql += "xpornum = '" + ponum + "'";
        result = zabinfo.getSqlRow(sql);
        qtyord =zabTools.getDouble(zabinfo.get(result[0]));
        // Compares totals across the whole order: shipped below ordered sets 'Partially Shipped',
        // and anything else sets 'Fully Shipped'. Example: 80 shipped of 100 ordered is partial.
        if(qtydel<qtyord){
        sql="update poordheader set xstatusord= 'Partially Shipped' where xpornum ='" + ponum + "'";
        zabinfo.executeSql(sql);
        }else{
        sql="update poordheader set xstatusord= 'Fully Shipped' where xpornum ='" + ponum + "'";
        zabinfo.executeSql(sql);
        }
        return s;
    }
    
    
    /**
     * A generic header hook. Index 0 is both the key column name and the key resolved to its
     * value, index 2 is the exchange rate key, and index 4 is the detail table. Every detail row
     * of that document gets xbase set to xprime times the rate; header totals are not touched
     * here.
     */
    public String UpdatePoHeaderAfter(String parameter) {
        String s = "";
        String sql = "";
        String[] datarow = null;
        String[] result = null;
        String trntype = "";
        String trnnum = "";
        double exch = 0;
        String[] sa = zabTools.parse(parameter, ",");
        trntype = sa[0];
        trnnum = zabinfo.get(sa[0]);
        zabinfo.get(sa[1]);
        exch = zabTools.getDouble(zabinfo.get(sa[2]));
        
        String headerfilename = sa[3];
        String detailfilename = sa[4];
        sql = "select xrow from "+detailfilename+" where "+trntype+" = '" + trnnum + "'";
        datarow = zabinfo.getSqlValues(sql);
        if (datarow != null) {
            for (int i = 0; i < datarow.length; i++) {
                sql = "select xprime from "+detailfilename+" where ";
                sql += trntype+" = '" + trnnum + "' and xrow = '" + datarow[i] + "'";
                result = zabinfo.getSqlRow(sql);
                double base = zabTools.getDouble(zabinfo.get(result[0])) * exch;
                sql ="update "+detailfilename+" set xbase = " + base + " where "+trntype+" = '" + trnnum + "' and xrow = '" + datarow[i] + "'";
                zabinfo.executeSql(sql);
            }
        }
        return s;
    }
    
    /**
     * Blocks the line change when the ordered quantity falls below what has already been
     * delivered. Example: ordered 40 with 50 delivered returns the error, while 50 and 50 passes.
     */
    public String UpdatePoDetailBefore(String parameter) {
        String s = "";
        String sql = "";
        String[] result = null;
        String reqnum = "";
        String[] sa = zabTools.parse(parameter, ",");
        reqnum = zabinfo.get(sa[0]);
        int row = zabTools.getInt(zabinfo.get(sa[1]));
        double ordqty = zabTools.getDouble(zabinfo.get(sa[2]));
        double qtydel = zabTools.getDouble(zabinfo.get(sa[3]));
        if(ordqty< qtydel){
        s="**error=Cannot Proceed,Quantity mismatch";
        }
        return s;
    }
    
    /**
     * Returns an empty string for every input, so the 'b' hook for shipment lines never blocks.
     */
    public String UpdateShDetailBefore(String parameter) {
        String s = "";
        return s;
    }    
    
    /**
     * Runs after a receipt line edit. It reprices the line, rolls the received and bonus totals
     * for that order row back onto the order line, sets the order status from that row, and
     * re-sums the receipt header.
     */
    public String UpdateGrDetailAfter(String parameter) {
        String s = "";
        String sql = "";
        String[] datarow = null;
        String[] result = null;
        String[] detailrow = null;
        String[] sa = zabTools.parse(parameter, ",");
        String pornum = zabinfo.get(sa[0]);
        int row = zabTools.getInt(zabinfo.get(sa[1]));
        String grnnum = zabinfo.get(sa[2]);
        String item =zabDisplay.getField("xitem",form.objects).value;
        double qtyord =0;
        double qtybonus =0;
        double exch = 0;
        double qtydel =0;
        
        exch = zabTools.getDouble(zabinfo.getLookupValue("pogrnheader.xexch(xgrnnum = '" + grnnum + "')") + "");

        BigDecimal prime = new BigDecimal(0);
        BigDecimal base = new BigDecimal(0);

        sql = "select xqtydel,xrate from pogrndetail where xgrnnum = '" + grnnum + "' and xrow = " + row;
        result = zabinfo.getSqlRow(sql);
        // prime is the BigDecimal product of delivered quantity and rate. base uses new
        // BigDecimal(double), which keeps the double's full binary value, so base can carry more
        // digits than exch shows.
        prime = zabTools.getBigDecimal(result[0]);
        prime = prime.multiply(zabTools.getBigDecimal(result[1]));
        base = prime.multiply(new BigDecimal(exch));

        sql = "UPDATE pogrndetail SET xprime = '" + prime + "',xbase='"+base+"'"+ " WHERE xgrnnum = '" + grnnum + "' AND xrow = '" + row + "'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo, form, "Show");
        //REVISE QTY
        sql = "select sum(xqtydel) from pogrndetail where ";
        sql += "xpornum = '" + pornum + "'"+" and xrow = '" + row + "'";
        result = zabinfo.getSqlRow(sql);
        qtydel =zabTools.getDouble(zabinfo.get(result[0]));
        
        sql = "select sum(xqtybonus) from pogrndetail where ";
        sql += "xpornum = '" + pornum + "' and xrow = " + row;
        result = zabinfo.getSqlRow(sql);
        qtybonus =zabTools.getDouble(zabinfo.get(result[0]));
        
        sql= "update poorddetail set xqtydel="+qtydel+",xqtygrn="+qtybonus+" where xpornum ='" + pornum + "' and xrow = '" + row + "'";
        zabinfo.executeSql(sql);
        
        sql = "select sum(xqtydel) from pogrndetail where ";
        sql += "xpornum = '" + pornum + "' and xrow = " + row;
        result = zabinfo.getSqlRow(sql);
        qtydel =zabTools.getDouble(zabinfo.get(result[0]));
        
        sql = "select sum(xqtyord) from poorddetail where ";
        sql += "xpornum = '" + pornum + "'"+" and xrow = '" + row + "'";
        result = zabinfo.getSqlRow(sql);
        qtyord =zabTools.getDouble(zabinfo.get(result[0]));
        // Only this row is compared. Example: 70 received of 100 sets 'Partially Received', and
        // 100 of 100 sets 'GRN Created', even when other lines are still open.
        if(qtydel<qtyord){
        sql="update poordheader set xstatusord= 'Partially Received' where xpornum ='" + pornum + "'";
        zabinfo.executeSql(sql);
        }else{
        sql="update poordheader set xstatusord= 'GRN Created' where xpornum ='" + pornum + "'";
        zabinfo.executeSql(sql);
        }
        
        // The header totals come from a correlated sum over the header's own lines, matched on zid
        // and receipt number. The id from setData is bound as zid.
        sql = "update pogrnheader set xprimetotamt=(select sum(xprime) from pogrndetail d where d.zid=pogrnheader.zid and d.xgrnnum=pogrnheader.xgrnnum),xbasetotamt=(select sum(xbase) from pogrndetail d where d.zid=pogrnheader.zid and d.xgrnnum=pogrnheader.xgrnnum) where zid = ? and xgrnnum = ?";
        executeUpdate(sql, id, grnnum);
        return s;
    }

    /**
     * Binds each parameter as a string at positions 1 upward in the order given, runs the update,
     * and always closes the statement. An SQLException is printed with the SQL text and rethrown
     * as RuntimeException; a failure while closing is only printed.
     */
    private void executeUpdate(String sql, String... params) {
        PreparedStatement stmt = null;
        try {
            stmt = zabinfo.con.prepareStatement(sql);
            for (int i = 0; i < params.length; i++)
                stmt.setString(i + 1, params[i]);
            stmt.executeUpdate();
        } catch (SQLException esql) {
            System.err.println(sql + "\n" + esql.getMessage() + "\n");
            throw new RuntimeException(esql);
        } finally {
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException esql) {
                System.err.println(sql + "\n" + esql.getMessage() + "\n");
            }
        }
    }

    /**
     * Derives received quantities from container net weights. The receipt line gets the sum for
     * this receipt and row, and the order line gets the sum across all containers of the order for
     * that row. The receipt line is then repriced and the order status set.
     */
    public String UpdateGrConAfter(String parameter) {
        String s = "";
        String sql = "";
        String[] datarow = null;
        String[] result = null;
        String[] sa = zabTools.parse(parameter, ",");
        String pornum = zabinfo.get(sa[0]);
        int row = zabTools.getInt(zabinfo.get(sa[1]));
        String grnnum = zabinfo.get(sa[2]);
        double exch = 0;
        double qtydel =0;
        
        exch = zabTools.getDouble(zabinfo.getLookupValue("pogrnheader.xexch(xgrnnum = '" + grnnum + "')") + "");
        BigDecimal prime = new BigDecimal(0);
        BigDecimal base = new BigDecimal(0);
        //REVISE QTY
        sql = "select sum(xpackweightnet) from pogrncontainer where ";
        sql += "xgrnnum = '" + grnnum + "' and xrow = '"+row+"'";
        result = zabinfo.getSqlRow(sql);
        qtydel =zabTools.getDouble(zabinfo.get(result[0]));
        sql= "update pogrndetail set xqtydel="+qtydel+" where xgrnnum ='" + grnnum + "' and xrow = '" + row + "'";
        zabinfo.executeSql(sql);
        
        sql = "select sum(xpackweightnet) from pogrncontainer where ";
        sql += "xpornum = '" + pornum + "' and xrow = '"+row+"'";
        result = zabinfo.getSqlRow(sql);
        qtydel =zabTools.getDouble(zabinfo.get(result[0]));
        sql= "update poorddetail set xqtydel="+qtydel+" where xpornum ='" + pornum + "' and xrow = '" + row + "'";
        zabinfo.executeSql(sql);
        sql = "select xqtydel,xrate from pogrndetail where xgrnnum = '" + grnnum + "' and xrow = '"+row+"'";
        result = zabinfo.getSqlRow(sql);
        // Repricing reads the quantity written just above, so it must follow that update. Example:
        // 2500 at 1.2 gives prime 3000.
        prime = zabTools.getBigDecimal(result[0]);
        prime = prime.multiply(zabTools.getBigDecimal(result[1]));
        base = prime.multiply(new BigDecimal(exch));
        sql = "update pogrndetail set xprime = '" + prime + "',xbase='"+base+"'"+ " where xgrnnum = '" + grnnum + "' and xrow = '"+row+"'";
        zabinfo.executeSql(sql);
        
        sql = "select sum(xpackweightnet) from pogrncontainer where ";
        sql += "xpornum = '" + pornum + "' and xrow = '" + row + "'";
        result = zabinfo.getSqlRow(sql);
        qtydel =zabTools.getDouble(zabinfo.get(result[0]));
        sql = "select sum(xqtyord) from poorddetail where ";
        sql += "xpornum = '" + pornum + "'"+" and xrow = '" + row + "'";
        result = zabinfo.getSqlRow(sql);
        double qtyord =zabTools.getDouble(zabinfo.get(result[0]));
        // Unlike UpdateGrDetailAfter, a fully received row here sets 'Received'.
        if(qtydel<qtyord){
        sql="update poordheader set xstatusord= 'Partially Received' where xpornum ='" + pornum + "'";
        zabinfo.executeSql(sql);
        }else{
        sql="update poordheader set xstatusord= 'Received' where xpornum ='" + pornum + "'";
        zabinfo.executeSql(sql);
        }
        return s;
    }
    
    /**
     * Confirms a range of open cash receipts. Index 0 names the header table and index 1 its key
     * column. The range comes from xford and xtord with quotes doubled, and the form's xdate is
     * passed as the confirmation date.
     */
    public String ConfirmGRNBatch(String param){
        String[] sa = zabTools.parse(param, ",");
        String headerfilename = sa[0];
        String trntype = sa[1];
        String sql = "";
        String result[] = null;
        String[] datarow = null;
        String date =zabDisplay.getField("xdate",form.objects).value;
        String ford =zabDisplay.getField("xford",form.objects).value;
        String tord =zabDisplay.getField("xtord",form.objects).value;
        sql ="select "+trntype+" from "+headerfilename;
        sql +=" where "+trntype+" >='"+ford.replace("'", "''")+"' and "+trntype+" <='"+tord.replace("'", "''")+"'";
        sql +=" and xtype='Cash' and xstatusgrn='Open'";
        result = zabinfo.getSqlValues(sql); 
        if(result == null){
        return "<font color=red size=5>Cannot Proceed - Order Not Available</font>";
        }
        for(int i=0;i<result.length;i++){
        sql="select xwh from "+headerfilename+" where "+trntype+" = '"+result[i]+"'";
        datarow = zabinfo.getSqlRow(sql);
        // Builds the batch layout for ConfirmGRNSingle: 0 receipt, 1 date, 2 warehouse, 3 'Batch'.
        // The date text must have at least ten characters, because ConfirmGRNSingle takes its
        // first ten.
        param = result[i]+","+date+","+datarow[0]+","+"Batch";
        // The returned value is not kept. ConfirmGRNSingle already marks the receipt 'Confirmed',
        // and this update repeats that status through the given table.
        ConfirmGRNSingle(param);
        sql="update "+headerfilename+" set xstatusgrn = 'Confirmed' where";
        sql +=" "+trntype+" = '"+result[i]+"'";
        zabinfo.executeSql(sql);
        }
        return "";
    }
    
    
    /**
     * Posts a receipt into stock. For each receipt line it writes one inventory receipt
     * transaction, plus a second one for any bonus quantity, then updates the item's weighted
     * average cost and price margins. It returns early with an empty string when the receipt is
     * already 'Confirmed', so repeating the call adds no second set of transactions.
     */
    public String ConfirmGRNSingle(String parameter) {
        String s = "";
        String sql = "";
        String datarow[] = null;
        String itemrow[] = null;
        String percentrow[] = null;
        String result[] = null;
        String[] sa = zabTools.parse(parameter, ",");
        String prcstype= sa[3];
        String grnnum = "";
        String gitem = "";
        String date = "";
        String wh = "";
        if(prcstype.equals("Batch")){
        grnnum = sa[0];
        date = sa[1]; 
        wh = sa[2];
        }else{
        grnnum = zabinfo.get(sa[0]);
        date = zabinfo.get(sa[1]);
        wh = zabinfo.get(sa[2]);
        }
        
        sql ="select xstatusgrn from pogrnheader where xgrnnum='"+grnnum+"'";
        result = zabinfo.getSqlRow(sql);
        if(result[0].equals("Confirmed")){
        return "";
        }
        int row =0;
        String item="";
        double qty = 0;
        String trnnum = "";
        String note = "Created From GRN";
        String cur =(zabinfo.getLookupValue("pogrnheader.xcur(xgrnnum = '"+grnnum+"')")+"");
        double exch = zabTools.getDouble((zabinfo.getLookupValue("pogrnheader.xexch(xgrnnum = '"+grnnum+"')")+""));
        double rate = 0;
        double base = 0;
        double prime = 0;
        double qtybonus = 0;
        double cfpur = 0;
        String trnbonus = "";
        sql = "select xrow from pogrndetail where xgrnnum = '"+grnnum+"'";
        result =zabinfo.getSqlValues(sql);
        if(result!=null){
        for(int i=0;i<result.length;i++){
        //get quantities from the GRN detail
        sql = "select xitem,xqtydel,xunitpur,xprime,xbase,xrate,xqtybonus,xcfpur,xbatch,xdateexp from pogrndetail where xgrnnum = '"+grnnum+"' and xrow = "+result[i];
        datarow =zabinfo.getSqlRow(sql);
        row = zabTools.getInt(result[i]);
        item = datarow[0];
        qty = zabTools.getDouble(datarow[1]);
        qtybonus = zabTools.getDouble(datarow[6]);
        cfpur = zabTools.getDouble(datarow[7]);
        //item cost
        rate = zabTools.getDouble(datarow[5]);
        // Each line takes its own number from getTrn with the 'PO--' prefix, and xtrn stores the
        // number's first four characters.
        trnnum = this.zabinfo.getTrn(this.id, "Inventory Transaction", "PO--", 12);
        Date today = zabTools.getDate(date.substring(0, 10));
        gitem = (zabinfo.getLookupValue("caitem.xgitem(xitem = '"+item+"')")+"");
        prime = zabTools.getDouble(datarow[3]);
        //inventory receipt
        sa = new String[24];
        sa[0] = "buffer imtrn";
        sa[1] = "set imtrn.ximtrnnum=" + DQUOTE + trnnum + DQUOTE;
        sa[2] = "set imtrn.xdate=" + DQUOTE + today + DQUOTE;
        sa[3] = "set imtrn.xitem=" + DQUOTE + item+"" + DQUOTE;
        sa[4] = "set imtrn.xwh=" + DQUOTE + wh + DQUOTE;
        // The stock quantity is the delivered quantity times xcfpur. Example: 10 purchase units
        // with xcfpur 12 post 120.
        sa[5] = "set imtrn.xqty=" + qty*cfpur;
        sa[6] = "set imtrn.xdocnum=" + DQUOTE + grnnum + DQUOTE;
        sa[7] = "set imtrn.xdocrow=" + row;
        sa[8] = "set imtrn.xnote=" + DQUOTE + note + DQUOTE;
        sa[9] = "set imtrn.xsign=1";
        sa[10] = "set imtrn.xval=" + prime;
        sa[11] = "set imtrn.xbase=" + zabTools.getDouble(datarow[4]);
        sa[12] = "set imtrn.xrate="+ rate;
        sa[13] = "set imtrn.xaction=" + DQUOTE +"Receipt"+ DQUOTE;
        sa[14] = "set imtrn.xunit=" + DQUOTE +datarow[2]+ DQUOTE;
        // The currency is the literal shown, with a rate of 1, for every transaction this method
        // writes.
        sa[15] = "set imtrn.xcur=" + DQUOTE +"BDT"+ DQUOTE;
        sa[16] = "set imtrn.xexch=" + 1;
        sa[17] = "set imtrn.xtrn=" + DQUOTE + trnnum.substring(0, 4) + DQUOTE;
        sa[18] = "set imtrn.xgitem=" + DQUOTE + gitem + DQUOTE;
        sa[19] = "set imtrn.zauserid=" + DQUOTE + this.zabinfo.ses.getAttribute("email")+"".toUpperCase() + DQUOTE;
        sa[20] = "set imtrn.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis())+"".toUpperCase() + DQUOTE;
        sa[21] = "set imtrn.xbatch=" + DQUOTE + datarow[8] + DQUOTE;
        sa[22] = "set imtrn.xdateexp=" + DQUOTE + datarow[9] + DQUOTE;
        sa[23] = "insert imtrn";
        s = zabDisplay.process(sa, field, zabinfo, form);
        
        // Bonus goods get their own transaction, numbered with the 'BN--' prefix. Its quantity
        // equals the bonus, and its value, base and rate columns are the same as the main
        // receipt's.
        if(qtybonus >0){
            trnbonus = this.zabinfo.getTrn(this.id, "Inventory Transaction", "BN--", 12);
            sa = new String[22];
        sa[0] = "buffer imtrn";
        sa[1] = "set imtrn.ximtrnnum=" + DQUOTE + trnbonus + DQUOTE;
        sa[2] = "set imtrn.xdate=" + DQUOTE + today + DQUOTE;
        sa[3] = "set imtrn.xitem=" + DQUOTE + item +"" + DQUOTE;
        sa[4] = "set imtrn.xwh=" + DQUOTE + wh + DQUOTE;
        sa[5] = "set imtrn.xqty=" + qtybonus;
        sa[6] = "set imtrn.xdocnum=" + DQUOTE + grnnum + DQUOTE;
        sa[7] = "set imtrn.xdocrow=" + row;
        sa[8] = "set imtrn.xnote=" + DQUOTE + note + DQUOTE;
        sa[9] = "set imtrn.xsign=1";
        sa[10] = "set imtrn.xval=" + zabTools.getDouble(datarow[3]);
        sa[11] = "set imtrn.xbase=" + zabTools.getDouble(datarow[4]);
        sa[12] = "set imtrn.xrate="+ rate;
        sa[13] = "set imtrn.xaction=" + DQUOTE +"Receipt"+ DQUOTE;
        sa[14] = "set imtrn.xunit=" + DQUOTE +datarow[2]+ DQUOTE;
        sa[15] = "set imtrn.xcur=" + DQUOTE +"BDT"+ DQUOTE;
        sa[16] = "set imtrn.xexch=" + 1;
        sa[17] = "set imtrn.xtrn=" + DQUOTE + trnbonus.substring(0, 4) + DQUOTE;
        sa[18] = "set imtrn.xgitem=" + DQUOTE + gitem + DQUOTE;
        sa[19] = "set imtrn.zauserid=" + DQUOTE + this.zabinfo.ses.getAttribute("email") + DQUOTE;
        sa[20] = "set imtrn.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
        sa[21] = "insert imtrn";
        s = zabDisplay.process(sa, field, zabinfo, form);
        }   
        //updates
        updateWvgBal(item+","+(qty+qtybonus)+","+rate);
        updateMargin(item,gitem,rate,date);
        }
        }
        //update header status
        sql ="update pogrnheader set xstatusgrn= 'Confirmed' where xgrnnum ='"+grnnum+"'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo, form, "Show");
        return ""; 
    }
    
    
    
    /**
     * Picks the item group's margin band that contains the rate and applies its two percentages to
     * the item's average cost. The results are stored on the dated price row and on the item.
     * Nothing is written when the group has no band rows.
     */
    public String updateMargin(String item, String gitem, double rate, String date) {
        String s = "";
        String sql = "";
        String[] datarow = null;
        String result[] = null;
        double opmargin = 0;
        double ipmargin = 0;
        double from = 0;
        double to = 0;
        double cost = 0;
        int year = zabTools.getInt(date.substring(0, 4));
        int per = zabTools.getInt(date.substring(5, 7));
        int day = zabTools.getInt(date.substring(8, 10));
        // Builds an integer from the year followed by the month and day, each padded to two digits
        // with '0', and uses it as the price row key. The date must be yyyy-mm-dd text at least
        // ten characters long.
        int yearperdate = zabTools.getInt(year + zabTools.padL(per + "", 2, '0') + zabTools.padL(day + "", 2, '0'));

        sql = "select xrow from camargindetail where xgitem='" + gitem + "'";
        result = zabinfo.getSqlValues(sql);
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                sql = "select xfrom,xto,xopmargin,xipmargin from camargindetail";
                sql += " where xgitem = '" + gitem + "' and xrow='" + result[i] + "'";
                datarow = zabinfo.getSqlRow(sql);
                if (datarow != null) {
                    from = zabTools.getDouble(datarow[0]);
                    to = zabTools.getDouble(datarow[1]);
                    // A band whose to value is 0 is open-ended above from; otherwise the rate must
                    // lie between from and to inclusive. Later matching rows overwrite earlier
                    // ones. Example: with bands 0 to 100 and 100 to 0, a rate of 100 matches both
                    // and takes the second.
                    if (rate >= from && to == 0) {
                        opmargin = zabTools.getDouble(datarow[2]);
                        ipmargin = zabTools.getDouble(datarow[3]);
                    } else if (rate >= from && rate <= to) {
                        opmargin = zabTools.getDouble(datarow[2]);
                        ipmargin = zabTools.getDouble(datarow[3]);
                    }
                }
            }
            //update item master and price with the weighted average cost
            sql = "select xcost from caitemwvgbal where xitem = '" + item + "'";
            datarow = zabinfo.getSqlRow(sql);
            if (datarow != null) {
                cost = zabTools.getDouble(datarow[0]);
            }
            // Turns the margins into prices by adding the percentage of cost to the cost. Example:
            // cost 20 with 10% and 5% gives 22 and 21. When no band matched, both percentages stay
            // 0 and both prices equal the cost.
            opmargin = ((cost * opmargin) / 100);
            opmargin = cost + opmargin;
            ipmargin = ((cost * ipmargin) / 100);
            ipmargin = cost + ipmargin;
            //for price table
            sql = "update caitemprice set xopmargin=" + opmargin + ",xipmargin=" + ipmargin
                    + ",xopprice=0,xipprice=0 where xitem='" + item + "' and xyearperdate=" + yearperdate;
            sql = zabinfo.executeSql(sql);
            // When the reply from executeSql contains 'Cannot Add Record', a new price row is
            // inserted for that item and day with the same values.
            if (sql.indexOf("Cannot Add Record") >= 0) {
                sa = new String[9];
                sa[0] = "buffer caitemprice";
                sa[1] = "set caitemprice.xitem=" + DQUOTE + item + DQUOTE;
                sa[2] = "set caitemprice.xyearperdate=" + yearperdate;
                sa[3] = "set caitemprice.xdate=" + DQUOTE + zabTools.getDate(date.substring(0, 10)) + DQUOTE;
                sa[4] = "set caitemprice.xopmargin=" + opmargin;
                sa[5] = "set caitemprice.xipmargin=" + ipmargin;
                sa[6] = "set caitemprice.xopprice=0";
                sa[7] = "set caitemprice.xipprice=0";
                sa[8] = "insert caitemprice";
                s = zabDisplay.process(sa, field, zabinfo, form);
            }
            //for price master
            sql = "update caitem set xopmargin=" + opmargin + ",xipmargin=" + ipmargin
                    + " where xitem='" + item + "'";
            sql = zabinfo.executeSql(sql);
        } else {
            return "";
        }
        return "";
    }

    /**
     * Keeps a running weighted average cost per item, using the shared sa field for the parsed
     * item, quantity and rate. A new item is inserted with the given quantity and rate. Otherwise
     * the new cost is balance times cost plus quantity times rate, divided by the new balance.
     * Example: 100 at 10 plus 50 at 13 gives 1650 / 150 = 11, with a balance of 150.
     */
    public String updateWvgBal(String Parameter) {
        String s = "";
        String sql = "";
        String[] datarow = null;
        String result[] = null;
        sa = zabTools.parse(Parameter, ",");
        String item = sa[0];
        double qty = zabTools.getDouble(zabinfo.get(sa[1]));
        double rate = zabTools.getDouble(zabinfo.get(sa[2]));
        double wvgbal = 0;
        double wvgcost = 0;
        double totcost = 0;
        sql = "select xitem,xbalance,xcost from caitemwvgbal where xitem = '" + item + "'";
        datarow = zabinfo.getSqlRow(sql);
        if (datarow == null) {
            sa = new String[5];
            sa[0] = "buffer caitemwvgbal";
            sa[1] = "set caitemwvgbal.xitem=" + DQUOTE + item + DQUOTE;
            sa[2] = "set caitemwvgbal.xbalance=" + qty;
            sa[3] = "set caitemwvgbal.xcost=" + rate;
            sa[4] = "insert caitemwvgbal";
            s = zabDisplay.process(sa, field, zabinfo, form);
        } else {
            wvgbal = zabTools.getDouble(datarow[1]);
            wvgcost = zabTools.getDouble(datarow[2]);
            totcost = wvgbal * wvgcost + qty * rate;
            qty = wvgbal + qty;
            rate = totcost / qty;
            s = "update caitemwvgbal set xbalance = " + qty + ",xcost = " + rate + " where xitem ='" + item + "'";
            zabinfo.executeSql(s);
        }
        return "";
    }
    
    /**
     * Selects headers within the form's date range (xdate to xdatecom, first ten characters each)
     * and order range (xford to xtord on xpornum). Only headers with AP status 'Open', a positive
     * prime total and type 'Cash' qualify. Each selected header has its AP status switched to
     * 'Confirmed', so a later run skips it; an empty selection returns an empty string.
     */
    public String TransferToAPBatch(String param){
        String[] sa = zabTools.parse(param, ",");
        String headerfilename = sa[0];
        String trntype = sa[1];
        int sign = zabTools.getInt(sa[2]);
        String sql = "";
        String result[] = null;
        String[] datarow = null;
        Date fdate = zabTools.getDate(zabDisplay.getField("xdate",form.objects).value.substring(0, 10));
        Date tdate = zabTools.getDate(zabDisplay.getField("xdatecom",form.objects).value.substring(0, 10));
        String ford =zabDisplay.getField("xford",form.objects).value;
        String tord =zabDisplay.getField("xtord",form.objects).value;
        sql ="select "+trntype+" from "+headerfilename;
        sql +=" where xdate >= '"+fdate+"' and xdate <= '"+tdate;
        sql +="' and xpornum >= '"+ford+"' and xpornum <= '"+tord;
        sql +="' and xstatusap = 'Open' and xprimetotamt>0 and xtype='Cash'";
        result = zabinfo.getSqlValues(sql);
        if(result == null){
        return "";
        }
        for(int i=0;i<result.length;i++){
        sql = "select xsup,xorg,xpiref,xcur,xexch,xprimetotamt,xwh,xtypeobj,xdate from "+ headerfilename +" where "+trntype+" = '"+result[i]+"'";
        datarow =zabinfo.getSqlRow(sql);
        sql="update "+headerfilename+" set xstatusap = 'Confirmed' where";
        sql += " "+trntype+" = '"+result[i]+"'";
        zabinfo.executeSql(sql);
        }    
        return "";
        
        
    }
    
    /**
     * Returns at once when the AP status is already 'Confirmed'. Otherwise it reads the header,
     * sets its AP status to 'Confirmed' and refreshes the form. Index 1 is both the key column and
     * the key resolved to the document number.
     */
    public String TransferToAPSingleFromPO(String param){
        String[] sa = zabTools.parse(param, ",");
        String headerfilename = sa[0];
        String trntype = sa[1];
        String trnnum = zabinfo.get(sa[1]);
        int sign = zabTools.getInt(sa[2]);
        String sql = "";
        String result[] = null;
        String[] datarow = null;
        sql ="select xstatusap from "+headerfilename+" where "+trntype+" = '"+trnnum+"'";
        result = zabinfo.getSqlRow(sql);
        if(result[0].equals("Confirmed")){
        return "";
        }
        sql = "select xinvnum,xmlcno,xdate,xsup,xorg,xbasetotamt,xref from "+ headerfilename +" where "+trntype+" = '"+trnnum+"'";
        sql +=" and xstatusap = 'Open'";
        result = zabinfo.getSqlRow(sql);
        sql="update "+headerfilename+" set xstatusap = 'Confirmed' where";
        sql += " "+trntype+" = '"+trnnum+"'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo, form, "Show");
        return "";
    }
    
    
    
    /**
     * Reads the document header by the key at index 1 into the layout insertAPHeader expects: 0
     * supplier, 1 xorg, 2 invoice number, 3 currency, 4 rate, 5 prime total, 6 date. It then posts
     * it as type 'Cash' with the sign from index 2.
     */
    public String TransferToAPSingle(String param){
        String[] sa = zabTools.parse(param, ",");
        String headerfilename = sa[0];
        String trntype = sa[1];
        String trnnum = zabinfo.get(sa[1]);
        int sign = zabTools.getInt(sa[2]);
        String sql = "";
        String result[][] = null;
        String[] datarow = null;
        double amtbal = 0;
        sql = "select xsup,xorg,xinvnum,xcur,xexch,xprimetotamt,xdate from "+ headerfilename +" where "+trntype+" = '"+trnnum+"'";
       
        datarow =zabinfo.getSqlRow(sql);
        insertAPHeader(datarow,trnnum,sign,"Cash");
        return "";
    }
    
    /**
     * Only type 'Cash' writes anything. The payable header uses the document number as the voucher
     * and takes the year and month from the date text. The prime total fills prime, base and both
     * balance columns, with rate 1, so a total of 5000 appears as 5000 in all four. xaction holds
     * the first four characters of the number.
     */
    public void insertAPHeader(String[] datarow, String ordernum, int sign,String type){
        String s = "";
        String date = datarow[6].substring(0, 10);
        int year = zabTools.getInt(date.substring(0, 4));
        int per = zabTools.getInt(date.substring(5, 7));
        if(type.equals("Cash")){
        sa = new String[24];
        sa[0] = "buffer aphed";
        sa[1] = "set aphed.xvoucher=" + DQUOTE + ordernum + DQUOTE;
        sa[2] = "set aphed.xdate=" + DQUOTE + zabTools.getDate(date) + DQUOTE;
        sa[3] = "set aphed.xsup=" + DQUOTE + datarow[0] + DQUOTE;
        sa[4] = "set aphed.xorg=" + DQUOTE + datarow[1] + DQUOTE;
        sa[5] = "set aphed.xref=" + DQUOTE + datarow[2] + DQUOTE;
        sa[6] = "set aphed.xcur=" + DQUOTE + datarow[3] + DQUOTE;
        sa[7] = "set aphed.xexch=" + 1;
        sa[8] = "set aphed.xprime=" + zabTools.getDouble(datarow[5]);
        sa[9] = "set aphed.xbase=" + zabTools.getDouble(datarow[5]);
        sa[10] = "set aphed.xbalprime=" + zabTools.getDouble(datarow[5]);
        sa[11] = "set aphed.xbalbase=" + zabTools.getDouble(datarow[5]);
        sa[12] = "set aphed.xyear=" + year;
        sa[13] = "set aphed.xper=" + per;
        sa[14] = "set aphed.xnote=" + DQUOTE + "Transfer from PO" + DQUOTE;
        sa[15] = "set aphed.xstatusjv=" + DQUOTE + "Open" + DQUOTE;
        sa[16] = "set aphed.xsign=" + sign;
        sa[17] = "set aphed.zauserid=" + DQUOTE + this.zabinfo.ses.getAttribute("email")+ DQUOTE;
        sa[18] = "set aphed.xaction=" + DQUOTE + ordernum.substring(0, 4) + DQUOTE;
        sa[19] = "set imtrn.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
        sa[20] = "insert aphed";
        s = zabDisplay.process(sa, field, zabinfo, form);
        
        }
    }
    
    /**
     * Builds one payable line for a receipt cost row. The row's cost code leads to its account in
     * pocostmst, and the row's cost fills both prime and base.
     */
    public void insertAPDetail(String grnnum,int row,String invnum){
    String sql="";
    String result[] = null;
    String[] datarow = null;
    String costcode = zabinfo.getLookupValue("pogrncost.xcostcode(xgrnnum = '"+grnnum+"' and xrow = "+row+")")+"";
    String acc = zabinfo.getLookupValue("pocostmst.xacc(xcostcode = '"+costcode+"')")+"";
    double cost = zabTools.getDouble(zabinfo.getLookupValue("pogrncost.xcost(xgrnnum = '"+grnnum+"' and xrow = "+row+")")+"");
    sa = new String[8];
    sa[0] = "buffer aptrn";
    sa[1] = "set aptrn.xvoucher=" + DQUOTE + invnum + DQUOTE;
    sa[2] = "set aptrn.xrow=" + row;
    sa[3] = "set aptrn.xacc=" + DQUOTE + acc + DQUOTE;
    sa[4] = "set aptrn.xprime=" + cost;
    sa[5] = "set aptrn.xbase="+ cost;
    sa[6] = "set aptrn.zauserid=" + DQUOTE + this.zabinfo.ses.getAttribute("email")+ DQUOTE;
    sa[7] = "insert aptrn";
    sql = zabDisplay.process(sa, field, zabinfo, form);
           
}
    
 /**
  * Fills an order cost row from its cost code's percentage only when the stored cost is not above
  * zero, so a positive entry is kept. Example: a base total of 50000 at 1.5% gives 750.
  */
 public String UpdatePoCostLC(String parameter) {
        sa = zabTools.parse(parameter, ",");
        String sql = "";
        String result[] = null;
        String pornum = zabinfo.get(sa[0]);
        int row = zabTools.getInt(zabinfo.get(sa[1]));
        String costcode = zabinfo.get(sa[2]);
        
        double cost = zabTools.getDouble(zabinfo.getLookupValue("poordcost.xcost(xpornum = '"+pornum+"' and xrow = "+row+")")+"");
        double percent = zabTools.getDouble(zabinfo.getLookupValue("pocostmst.xpercent(xcostcode = '"+costcode+"')")+"");
        double base = zabTools.getDouble(zabinfo.getLookupValue("poordheader.xbasetotamt(xpornum = '" + pornum + "')") + "");
        
        if (!(cost > 0)){
            base = (base * percent) / 100;
            sql = "update poordcost set xcost=" + base + " where ";
            sql += "xpornum = '" + pornum + "' and xrow = " + row;
            zabinfo.executeSql(sql);
            zabDisplay.takeAction(zabinfo, form, "Show");
        }
        return "";
    }
   
/**
 * Posts an order's LC costs to a ledger voucher once, guarded by the header's AP status. Each cost
 * row debits its cost code's account. Insurance rows, found by 'Insurance' in the code's
 * description, also get a matching credit to the code's xacccr account with the row's sub-account.
 * All other rows add up into one bank credit at the end.
 */
public String TransferToACCost(){
        String sql = "";
        String result[] = null;
        String[] datarow = null;
        String lcno = zabDisplay.getField("xmlcno", form.objects).value;
        String inssubacc = "";
        String prepaidacc = "";
        String acc = "";
        String trnnum = "";
        String message = "";
        String costdesc = "";
        String date = "";
        BigDecimal cost = zabTools.getBigDecimal("0");
        BigDecimal inscost = zabTools.getBigDecimal("0");
        int row = 0;    //voucher row
        String pornum = zabDisplay.getField("xpornum", form.objects).value;
        sql = "select xlcissuedate from poordheader where xpornum='"+pornum+"'";
        result = zabinfo.getSqlRow(sql);
         date = result[0].substring(0, 10);
        //transfer to account
        sql = "select xstatusap from poordheader where xpornum='"+pornum+"'";
        result = zabinfo.getSqlRow(sql);
        if(result[0].equals("Confirmed")){
        return "<font color=red size=5>Cost Already Transfered To General Account</font>";    
        }
        String bankacc = zabDisplay.getField("xopenbank", form.objects).value;
        trnnum = this.zabinfo.getTrn(this.id, "GL Voucher", "HPM-", 12);
        message = "LC : " + lcno;
        // Passing 'lccost' makes InsertGLHeader date the voucher from the form's xlcissuedate
        // instead of the date read above.
        InsertGLHeader(trnnum, lcno, message, "lccost", date);
        
       
        //get account from lc cost
        sql = "select xrow from poordcost where xpornum='"+pornum+"'";
        result = zabinfo.getSqlValues(sql);
        int index=0;
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                // Row numbers step by 10, and an insurance row uses two steps. Example: costs of
                // 500, insurance 200 and 300 give rows 10 (500), 20 (200), 30 (-200) and 40 (300),
                // plus a bank row 50 of -800, netting to zero.
                row+=10;
                sql = "select xcostcode,xcost from poordcost where xpornum = '"+pornum+"' and xrow=" + result[i];
                datarow = zabinfo.getSqlRow(sql);
                prepaidacc = zabinfo.getLookupValue("pocostmst.xacc(xcostcode = '" + datarow[0] + "')") + "";
                costdesc = zabinfo.getLookupValue("pocostmst.xdesc(xcostcode = '" + datarow[0] + "')") + "";
                acc = zabinfo.getLookupValue("pocostmst.xacccr(xcostcode = '" + datarow[0] + "')") + "";
                message = "LC : " + lcno;
                index = costdesc.indexOf("Insurance");
                if(index>=0){
                inssubacc = zabinfo.getLookupValue("poordcost.xsub(xpornum = '" + pornum + "' and xrow="+result[i]+")") + "";
                if(inssubacc.equals(null)){
                inssubacc = "";
                }
                inscost = zabTools.getBigDecimal(datarow[1]);
                //dr
                InsertGLDetail(trnnum, message, prepaidacc, inssubacc,inscost, row);
                //cr
                row+=10;
                // Credits are built by prefixing '-' to the amount's text before conversion.
                InsertGLDetail(trnnum, message, acc, inssubacc, zabTools.getBigDecimal("-"+datarow[1]), row);
                 }else{
                cost = cost.add(zabTools.getBigDecimal(datarow[1]));
                InsertGLDetail(trnnum, message, prepaidacc, "", zabTools.getBigDecimal(datarow[1]), row);
               }
            }

            message = "LC : " + lcno;
            // The bank account comes from the form's xopenbank field, and this credit row is
            // written only when cost rows exist.
            InsertGLDetail(trnnum, message, bankacc, "",  zabTools.getBigDecimal("-"+cost), row+10);
        }
        //update header
        sql = "update poordheader set xstatusap = 'Confirmed' where";
        sql += " xpornum = '" + pornum + "'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo, form, "Show");
        return "<font color=red size=5>Voucher " + trnnum + " Created</font>";
}  


/**
 * Posts once per receipt, guarded by its JV status. The voucher debits the account from potoac's
 * first row with the form's base total and with the receipt's cost code '01' amount, and debits
 * each invoice cost to its own account. It then credits the bank for the invoice costs, the code
 * '01' account for that amount, and the LC bank's xaccdr account for the base total.
 */
public String TransferToACLTR(){
        String sql = "";
        String result[] = null;
        String[] datarow = null;
        String prepaidacc = "";
        String trnnum = "";
        String message = "";
        BigDecimal cost = zabTools.getBigDecimal("0");
        int row = 10;    //voucher row
        String date = "";
        //transfer to account
        sql = "select xacccr from potoac";
        result = zabinfo.getSqlRow(sql);
        String lcretacc = result[0];
        String pornum = zabDisplay.getField("xpornum", form.objects).value;
        String grnnum = zabDisplay.getField("xgrnnum", form.objects).value;
        String ltrref = zabDisplay.getField("xref", form.objects).value;
        String lcno = zabinfo.getLookupValue("poordheader.xmlcno(xpornum = '"+pornum+"')")+"";
        //get date and status from grn header
        sql = "select xdate from pogrnheader where xgrnnum='"+grnnum+"'";
        result = zabinfo.getSqlRow(sql);
         date = result[0].substring(0, 10);
        sql = "select xstatusjv from pogrnheader where xgrnnum='"+grnnum+"'";
        result = zabinfo.getSqlRow(sql);
        if(result[0].equals("Confirmed")){
        return "";    
        }
        BigDecimal margin = zabTools.getBigDecimal(zabinfo.getLookupValue("pogrncost.xcost(xgrnnum = '"+grnnum+"' and xcostcode='01')")+"");
        BigDecimal invamt = zabTools.getBigDecimal(zabDisplay.getField("xbasetotamt",form.objects).value);
        // The order's xopenbank value is a bank code looked up twice in cabank: xaccdr gives the
        // LTR account and xacc the bank account.
        String bankacc = zabinfo.getLookupValue("poordheader.xopenbank(xpornum = '"+pornum+"')")+"";
        String ltracc = zabinfo.getLookupValue("cabank.xaccdr(xbank = '"+bankacc+"')")+"";
        bankacc = zabinfo.getLookupValue("cabank.xacc(xbank = '"+bankacc+"')")+"";
        trnnum = this.zabinfo.getTrn(this.id, "GL Voucher", "HPM-", 12);
        message ="Transfer From LC ,"+lcno+",LTR Ref "+ltrref;
        InsertGLHeader(trnnum, lcno, message, "", date);
        
        
         //insert lc amt
        prepaidacc = zabinfo.getLookupValue("pocostmst.xacc(xcostcode = '01')") + "";
        message = "LC : " + lcno+ ", LTR Ref : "+ltrref;    
        // Example: a base of 10000, code '01' of 1000 and invoice costs of 300 and 200 give rows
        // 10: 10000, 20: 1000, 30: 300, 40: 200, 50: -500, 60: -1000 and 70: -10000, which net to
        // zero.
        InsertGLDetail(trnnum, message, lcretacc, "", invamt, row); 
        row+=10;
        InsertGLDetail(trnnum, message, lcretacc, "", margin, row); 
       
        sql = "select xrow from pogrninvcost where xgrnnum='"+grnnum+"'";
        result = zabinfo.getSqlValues(sql);
        if(result!=null){
        for(int i=0;i<result.length;i++){
        row+=10;
        sql = "select xcostcode,xcost from pogrninvcost where xgrnnum = '"+grnnum+"' and xrow=" + result[i];
        datarow = zabinfo.getSqlRow(sql);
        prepaidacc = zabinfo.getLookupValue("pocostmst.xacc(xcostcode = '" + datarow[0] + "')") + "";
        cost = cost.add(zabTools.getBigDecimal(datarow[1]));
        InsertGLDetail(trnnum, message, prepaidacc, "", zabTools.getBigDecimal(datarow[1]), row);
        }
        }
        //cr
        row+=10;
        InsertGLDetail(trnnum, message, bankacc, "", zabTools.getBigDecimal("-"+cost), row);
        row+=10;
        prepaidacc = zabinfo.getLookupValue("pocostmst.xacc(xcostcode = '01')") + "";
        InsertGLDetail(trnnum, message, prepaidacc, "", zabTools.getBigDecimal("-"+margin), row);
        row+=10;
        InsertGLDetail(trnnum, message, ltracc, "", zabTools.getBigDecimal("-"+invamt), row);
        //update header
        sql = "update pogrnheader set xstatusjv = 'Confirmed' where";
        sql += " xgrnnum = '" + grnnum + "'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo, form, "Show");
        return "<font color=red size=5>Voucher " + trnnum + " Created</font>";
}  


    /**
     * Moves a receipt's costs into purchase once, guarded by xstatustor. Receipt cost rows with
     * code '01' add to the form's base total and credit the LC account with the running total.
     * Other receipt cost rows and all invoice cost rows credit their own accounts. The purchase
     * account is debited with the invoice costs, the other costs and the base total combined.
     */
    public String TransferToACPurchase(){
        String sql = "";
        String result[] = null;
        String[] datarow = null;
        String prepaidacc = "";
        String subacc = "";
        String trnnum = "";
        String message ="";
        BigDecimal cost = zabTools.getBigDecimal("0");
        BigDecimal invamt = zabTools.getBigDecimal(zabDisplay.getField("xbasetotamt",form.objects).value);
        String pornum = zabDisplay.getField("xpornum", form.objects).value;
        String grnnum = zabDisplay.getField("xgrnnum", form.objects).value;
        String lcno = zabinfo.getLookupValue("poordheader.xmlcno(xpornum = '"+pornum+"')")+"";
        String ltrref = zabDisplay.getField("xref", form.objects).value;
        int row =0;
        String date = "";
        //get grn date
        sql = "select xdate from pogrnheader where xgrnnum='"+grnnum+"'";
        result = zabinfo.getSqlRow(sql);
         date = result[0].substring(0, 10);
        //get transfer status from grn header
        sql = "select xstatustor from pogrnheader where xgrnnum='"+grnnum+"'";
        result = zabinfo.getSqlRow(sql);
        if(result[0].equals("Confirmed")){
        return "";    
        }
        //get purchase and lc accounts
        sql = "select xacc,xacccr from lctoac";
        result = zabinfo.getSqlRow(sql);
        String puracc = result[0];
        String lcretacc = result[1];
        trnnum = this.zabinfo.getTrn(this.id, "GL Voucher", "HPM-", 12);
        message ="LC:"+lcno+", LC Ref : "+ltrref;
        InsertGLHeader(trnnum, lcno, message, "", date);
        
        
        //get account from lc cost
        sql = "select xrow from pogrncost where xgrnnum='"+grnnum+"'";
        result = zabinfo.getSqlValues(sql);
        if(result!=null){
        for(int i=0;i<result.length;i++){
        row+=10;
        sql = "select xcostcode,xcost from pogrncost where xgrnnum = '"+grnnum+"' and xrow=" + result[i];
        datarow = zabinfo.getSqlRow(sql);
        prepaidacc = zabinfo.getLookupValue("pocostmst.xacc(xcostcode = '" + datarow[0] + "')") + "";
        // Example: a base of 10000, code '01' of 1000, code '02' of 150 and an invoice cost of 50
        // give rows 10: -11000, 20: -150 and 30: -50, plus a purchase debit at row 40 of 11200.
        if(datarow[0].equals("01")){
        invamt = invamt.add(zabTools.getBigDecimal(datarow[1]));
        //cr
        InsertGLDetail(trnnum, message, lcretacc, "", zabTools.getBigDecimal("-"+invamt), row);
        }else{
        cost = cost.add(zabTools.getBigDecimal(datarow[1]));
        InsertGLDetail(trnnum, message, prepaidacc, "", zabTools.getBigDecimal("-"+datarow[1]), row);
        }
        }
        }
        
        //get account from clearing
        sql = "select xrow from pogrninvcost where xgrnnum='"+grnnum+"'";
        result = zabinfo.getSqlValues(sql);
        if(result!=null){
        for(int i=0;i<result.length;i++){
        row+=10;
        sql = "select xcostcode,xcost from pogrninvcost where xgrnnum = '"+grnnum+"' and xrow=" + result[i];
        datarow = zabinfo.getSqlRow(sql);
        prepaidacc = zabinfo.getLookupValue("pocostmst.xacc(xcostcode = '" + datarow[0] + "')") + "";
        subacc = (zabinfo.getLookupValue("pogrninvcost.xsub(xgrnnum = '"+grnnum+"' and xrow=" + result[i]+")")+"");
        if(subacc.equals(null)){
        subacc = "";
        }
        cost = cost.add(zabTools.getBigDecimal(datarow[1]));
        InsertGLDetail(trnnum, message, prepaidacc, subacc, zabTools.getBigDecimal("-"+datarow[1]), row);
        }
        }
        cost = cost.add(invamt);
        //dr
        InsertGLDetail(trnnum, message, puracc, "", cost, row+10);
        //update header
        sql = "update pogrnheader set xstatustor = 'Confirmed' where";
        sql +=" xgrnnum = '"+grnnum+"'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo, form, "Show");
        return "<font color=red size=5>Voucher "+trnnum+" Created</font>";        
    }
    
    
    /**
     * Writes a ledger voucher header whose fiscal year and period are shifted by acdef's xoffset.
     * The period is 12 + month - offset; at 12 or below the year goes back by one, and above 12
     * the period drops by 12. Example with offset 6: month 8 gives 14, so period 2 of the same
     * year, while month 3 gives 9, so period 9 of the previous year. The status starts as
     * 'Balanced'.
     */
    public String InsertGLHeader(String trnnum,String lcno,String message,String trntype,String date){
        String sql = "";
        String result[] = null;
        int per = 0;
        int year = 0;
        //get offset
        sql = "select xoffset from acdef";
        result = zabinfo.getSqlRow(sql);
        int offset = zabTools.getInt(result[0]);
        Date today = zabTools.getDate(date);
        // Only 'lccost' replaces the date parameter with the form's xlcissuedate.
        if (trntype.equals("lccost")){
        today = zabTools.getDate(zabDisplay.getField("xlcissuedate", form.objects).value);
        }
        String ss = today.toString();
        ss = ss.substring(0, 10);
        per = zabTools.getInt(ss.substring(5, 7));
        year = zabTools.getInt(ss.substring(0, 4));
        today = zabTools.getDate(ss);
        per = 12 + per - offset;
        if (per <= 12) {
            year = year - 1;
        } else {
            per = per - 12;
        }
        sa = new String[13];
        sa[0] = "buffer acheader";
        sa[1] = "set acheader.xvoucher=" + DQUOTE + trnnum + DQUOTE;
        sa[2] = "set acheader.xcur=" + DQUOTE + "BDT" + DQUOTE;
        sa[3] = "set acheader.xexch=" + 1;
        sa[4] = "set acheader.xref=" + DQUOTE + lcno + DQUOTE;
        sa[5] = "set acheader.xdate=" + DQUOTE + today + DQUOTE;
        sa[6] = "set acheader.xyear=" + year;
        sa[7] = "set acheader.xper=" + per;
        sa[8] = "set acheader.xstatusjv=" + DQUOTE + "Balanced" + DQUOTE;
        sa[9] = "set acheader.xlong=" + DQUOTE + message + DQUOTE;
        sa[12] = "insert acheader";
        sql = zabDisplay.process(sa, field, zabinfo, form);
        
        return "";
    }
    
    /**
     * Writes one voucher line, where the sign of cost marks it as debit or credit and the same
     * amount goes to prime and base. The year and period are recomputed from the voucher header's
     * stored date with the same offset rule, so the header must be inserted first. A date text
     * shorter than ten characters falls back to today.
     */
    public String InsertGLDetail(String trnnum,String message,String accdr,String subacc,BigDecimal cost,int row){
        String sql = "";
        String result[] = null;
        int per = 0;
        int year = 0;
        //get offset
        sql = "select xoffset from acdef";
        result = zabinfo.getSqlRow(sql);
        int offset = zabTools.getInt(result[0]);
        Date today = new Date(System.currentTimeMillis());
        String ss = zabinfo.getLookupValue("acheader.xdate(xvoucher = '" + trnnum + "')") + "";
        if (ss.length() < 10) {
            ss = today.toString();
        }
        ss = ss.substring(0, 10);
        per = zabTools.getInt(ss.substring(5, 7));
        year = zabTools.getInt(ss.substring(0, 4));
        today = zabTools.getDate(ss);
        per = 12 + per - offset;
        if (per <= 12) {
            year = year - 1;
        } else {
            per = per - 12;
        }
        sa = new String[12];
        sa[0] = "buffer acdetail";
        sa[1] = "set acdetail.xvoucher=" + DQUOTE + trnnum + DQUOTE;
        sa[2] = "set acdetail.xrow=" + row;
        sa[3] = "set acdetail.xacc=" + DQUOTE + accdr + DQUOTE;
        sa[4] = "set acdetail.xyear=" + year;
        sa[5] = "set acdetail.xper=" + per;
        sa[6] = "set acdetail.xcur=" + DQUOTE + "BDT" + DQUOTE;
        sa[7] = "set acdetail.xprime=" + cost;
        sa[8] = "set acdetail.xbase=" + cost;
        sa[9] = "set acdetail.xlong=" + DQUOTE + message + DQUOTE;
        sa[10] = "set acdetail.xsub=" + DQUOTE + subacc + DQUOTE;
        sa[11] = "insert acdetail";
        sql = zabDisplay.process(sa, field, zabinfo, form);
        
        return "";
    }
    
    
    /**
     * Posts one voucher for all unconfirmed receipts in the form's date range (xdate to xdatedue)
     * and receipt-number range, summing prime by supplier group and item group from potoglview.
     * Each group pair debits the item group's account and credits the supplier group's account.
     * The receipt headers in the range are then marked confirmed, and the voucher header is dated
     * from the form's xdatecom.
     */
    public String TransferToACItemGroup() {
        String sql = "";
        String result[][] = null;
        String[] datarow = null;
        String accdr = "";
        String acccr = "";
        String trnnum = "";
        String message = "";
        int row = 10;

        String datecon = zabDisplay.getField("xdatecom", form.objects).value;

        Date fdate = zabTools.getDate(zabDisplay.getField("xdate", form.objects).value.substring(0, 10));
        Date tdate = zabTools.getDate(zabDisplay.getField("xdatedue", form.objects).value.substring(0, 10));
        Date today = new Date(System.currentTimeMillis());
       
        String ford = zabDisplay.getField("xford", form.objects).value;
        String tord = zabDisplay.getField("xtord", form.objects).value;
        sql = "select xgsup,xgitem,sum(xprime) from potoglview";
        sql += " where xdate >= '" + fdate + "' and xdate <= '" + tdate;
        sql += "' and xgrnnum >= '" + ford + "' and xgrnnum <= '" + tord;
        sql +="' and xstatusjv<>'Confirmed' group by xgsup,xgitem";
        
        result = zabinfo.getSqlRows(sql);
        if (result == null) {
            return "<font color=red size=10>Cannot Proceed - Order Not Available, Check Your Range</font>";
        } else if (result != null) {
            trnnum = this.zabinfo.getTrn(this.id, "GL Voucher", "AP--", 12);
            InsertGLHeader(trnnum, "", "", "", datecon);
            for (int i = 0; i < result.length; i++) {
                // Rows step by one from 10, so the first pair is 11 and 12 and the next is 13 and
                // 14.
                row++;
                accdr = "";
                acccr = "";
                // The item group's xprops text is split on ';', and the element at index 1, parsed
                // by Argument with '=', gives the debit account. For supplier groups, index 3
                // gives the credit account. An empty property text leaves the account blank.
                myprop = (zabinfo.getLookupValue("xcodes.xprops(xtype = 'Item Group' and xcode = '"+ result[i][1] + "')") + "");
                if (!myprop.equals("")) {
                    mysa = zabTools.parse(myprop, ";");
                    Argument propArg = new Argument(mysa[1], '=');
                    accdr = propArg.arg;
                }
                myprop = (zabinfo.getLookupValue("xcodes.xprops(xtype = 'Supplier Group' and xcode = '"+ result[i][0] + "')") + "");
                    if (!myprop.equals("")) {
                        mysa = zabTools.parse(myprop, ";");
                        Argument propArg = new Argument(mysa[3], '=');
                        acccr = propArg.arg;
                    }
                InsertGLDetail(trnnum, "", accdr, "", zabTools.getBigDecimal(result[i][2]), row);
                //cr 
                row++;
                InsertGLDetail(trnnum, "", acccr, "", zabTools.getBigDecimal("-"+result[i][2]), row);
                
                // Runs inside the loop with the same range filters. The grouped rows were already
                // read, so marking headers here does not change the groups being posted.
                sql = "update pogrnheader set xstatusjv='Confirmed'";
                sql += " where xdate >= '" + fdate + "' and xdate <= '" + tdate;
                sql += "' and xgrnnum >= '" + ford + "' and xgrnnum <= '" + tord;
                sql +="' and xstatusjv<>'Confirmed'";
                zabinfo.executeSql(sql);
            }

        }
        return "";
    }
    
}
