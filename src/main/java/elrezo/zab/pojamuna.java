/*
 * Handles a chain of purchasing documents. It creates an order from a requisition, a shipment from
 * an order, a receipt from a shipment, and inventory receipt rows when a receipt is confirmed. The
 * host calls setData, setForm and setField first, then getResult. getResult uses characters of the
 * parameter to choose Create, ConfirmGrn or Update, and Update branches on fixed command positions
 * to reach before checks or after recalculations. Inserts go to zabDisplay.process as buffer, set
 * and insert command arrays, while reads and bulk updates are SQL strings run through zabinfo.
 */
package elrezo.zab;

import java.sql.Date;
import java.util.Vector;

/**
 * Keeps the host objects for the current request in public fields, so one instance serves calls
 * that come after its setters.
 */
public class pojamuna implements zabInterface{

/**
 * Request context set by setData. Every parameter lookup and every SQL read or write goes through
 * it, so it must be set before getResult.
 */
public zabInfo zabinfo =null;
/**
 * Passed with form and zabinfo to each zabDisplay.process insert and to no other call.
 */
public zabFields field =null;
public zabForm form=null;
/**
 * User id taken from the session attribute "id" in setData. It is passed to zabinfo.getTrn each
 * time a new document number is drawn.
 */
public String id = null ;
/**
 * Wraps text values in the set commands given to zabDisplay.process. Numeric values are written
 * without it.
 */
static final char DQUOTE='\"';
    /**
     * Command array that only insertPOdetail, insertShipmentDetail and insertGRNdetail write. The
     * Create methods and ConfirmGrn declare a local sa that shadows this field.
     */
    String[] sa = null;
    public pojamuna() {

    }

    /**
     * Must run before any method that uses zabinfo or id. Reading the attribute requires
     * zabinfo.ses to be set already.
     */
    public void setData(zabInfo zabinfo) {
      this.zabinfo=zabinfo;
      this.id=(String)zabinfo.ses.getAttribute("id");
    }

    public void setForm(zabForm form) {
      this.form=form;
    }

    public void setField(zabFields field) {
      this.field=field;
    }

    /**
     * Parses param twice: once with default settings for the dispatch characters, once with brace
     * delimiters for the argument list and command passed on. 'c' then 'r' creates, 'c' then 'o'
     * confirms a receipt, any other 'c' or a leading 'u' updates. Any other leading character
     * returns an empty string.
     */
    public String getResult(String param) {
        Argument arg = new Argument(param);
        Argument arg1=new Argument(param, '{','}');
        switch (arg.c0){
            case 'c':
                switch (arg.c1){
                    case 'r':
                        return Create(arg1.arg,arg1.command);
                    case 'o':
                        return ConfirmGrn(arg1.arg);
                    default:
                        return Update(arg1.arg,arg1.command);
                }
            case 'u':
                return Update(arg1.arg,arg1.command);
        }
        return "";
    }


    /**
     * Looks up the current form name in zabinfo.fields and returns the Vector stored there. It
     * returns null when nothing is stored, and the cast assumes the stored value is a Vector.
     */
    public Vector getVector(){
      Vector v = null;
      if ( zabinfo.fields.get(zabinfo.currentForm)!=null)
      {
         v = (Vector) zabinfo.fields.get(zabinfo.currentForm);
      }
      return v ;
    }

    /**
     * Doubles each single quote so the value fits inside a quoted SQL literal, so O'Brien becomes
     * O''Brien. Null stays null and then prints as the text null when concatenated.
     */
    private static String sqlText(String value) {
      return value == null ? null : value.replace("'", "''");
    }

    /**
     * The character at index 6 of command picks UpdateSh ('s'), UpdatePo ('p'), UpdateRe ('r') or
     * UpdateGr ('g'). Any other character returns an empty string. A command shorter than seven
     * characters makes charAt throw.
     */
    public String Update(String parameter,String command){
      String s = "" ;
      switch (command.charAt(6)){
          case 's':
              s = UpdateSh(parameter,command);
              break;
          case 'p':
              s = UpdatePo(parameter,command);
              break;
          case 'r':
              s = UpdateRe(parameter,command);
              break;
          case 'g':
              s = UpdateGr(parameter,command);
              break;
      }
      return s;
    }
    /**
     * Index 8 picks the header ('h') or detail ('d') branch. For example, 'r' at 6, 'd' at 8 and
     * 'b' at 14 ends in UpdateReDetailBefore.
     */
    public String UpdateRe(String parameter,String command){
      String s = "" ;
      switch (command.charAt(8)){
          case 'h':
              s = UpdateReHeader(parameter,command);
              break;
          case 'd':
              s = UpdateReDetail(parameter,command);
              break;
      }
      return s;
    }
    public String UpdatePo(String parameter,String command){
      String s = "" ;
      switch (command.charAt(8)){
          case 'h':
              s = UpdatePoHeader(parameter,command);
              break;
          case 'd':
              s = UpdatePoDetail(parameter,command);
              break;
      }
      return s;
    }
    public String UpdateSh(String parameter,String command){
      String s = "" ;
      switch (command.charAt(8)){
          case 'h':
              s = UpdateShHeader(parameter,command);
              break;
          case 'd':
              s = UpdateShDetail(parameter,command);
              break;
      }
      return s;
    }
    /**
     * Only a detail branch exists here. Any index 8 character other than 'd' returns an empty
     * string.
     */
    public String UpdateGr(String parameter,String command){
      String s = "" ;
      switch (command.charAt(8)){
          case 'd':
              s = UpdateGrDetail(parameter,command);
              break;
      }
      return s;
    }


    /**
     * Index 14 picks the before ('b') or after ('a') hook, so the command needs at least fifteen
     * characters.
     */
    public String UpdateReHeader(String parameter,String command){
      String s = "" ;
      switch (command.charAt(14)){
          case 'b':
              s = UpdateReHeaderBefore(parameter);
              break;
          case 'a':
              s = UpdateReHeaderAfter(parameter);
              break;
      }
      return s;
    }
    /**
     * Only a before hook is wired for requisition details, so 'a' at index 14 returns an empty
     * string.
     */
    public String UpdateReDetail(String parameter,String command){
      String s = "" ;
      switch (command.charAt(14)){
          case 'b':
              s = UpdateReDetailBefore(parameter);
              break;
      }
      return s;
    }
    public String UpdatePoDetail(String parameter,String command){
      String s = "" ;
      switch (command.charAt(14)){
          case 'b':
              s = UpdatePoDetailBefore(parameter);
              break;
          case 'a':
              s = UpdatePoDetailAfter(parameter);
              break;
      }
      return s;
    }
    public String UpdateShDetail(String parameter,String command){
      String s = "" ;
      switch (command.charAt(14)){
          case 'b':
              s = UpdateShDetailBefore(parameter);
              break;
          case 'a':
              s = UpdateShDetailAfter(parameter);
              break;
      }
      return s;
    }
    /**
     * Only an after hook is wired for receipt details.
     */
    public String UpdateGrDetail(String parameter,String command){
      String s = "" ;
      switch (command.charAt(14)){
          case 'a':
              s = UpdateGrDetailAfter(parameter);
              break;
      }
      return s;
    }
    /**
     * Only an after hook is wired for order headers.
     */
    public String UpdatePoHeader(String parameter,String command){
      String s = "" ;
      switch (command.charAt(14)){
          case 'a':
              s = UpdatePoHeaderAfter(parameter);
              break;
      }
      return s;
    }
    /**
     * Always returns an empty string without reading command, so no shipment header hook runs.
     */
    public String UpdateShHeader(String parameter,String command){
      String s = "" ;
      return s;
    }

    /**
     * Index 6 of command picks the document to create. Characters other than 'p', 's' and 'g'
     * create nothing and return an empty string.
     */
    public String Create(String parameter,String command){
      String s = "" ;
      switch (command.charAt(6)){
          case 'p':
              s = CreatePo(parameter);
              break;
          case 's':
              s = CreateShipment(parameter);
              break;
          case 'g':
              s = CreateGRN(parameter);
              break;
      }
      return s;
    }

    /**
     * Needs at least eleven comma-separated tokens. Each token is resolved through zabinfo.get in
     * the order reqnum, div, sec, prj, cur, exch, primetot, basetot, type, sup, agent.
     */
    public String CreatePo(String Parameter) {
      String s = "";
      String sql = "";
      String[] datarow=null;
      String[] result = null;
      String[] sa = zabTools.parse(Parameter,",");
      String reqnum = zabinfo.get(sa[0]);
      String div = zabinfo.get(sa[1]);
      String sec = zabinfo.get(sa[2]);
      String prj = zabinfo.get(sa[3]);
      String cur = zabinfo.get(sa[4]);
      double exch = zabTools.getDouble(zabinfo.get(sa[5]));
      double primetot = zabTools.getDouble(zabinfo.get(sa[6]));
      double basetot = zabTools.getDouble(zabinfo.get(sa[7]));
      String type = zabinfo.get(sa[8]);
      String sup = zabinfo.get(sa[9]);
      String agent = zabinfo.get(sa[10]);
      // Draws the order number before anything is written. The same number goes on the header and
      // on every detail row.
      String ponum = zabinfo.getTrn(id, "PO Number", "PO--", 10);
      // Formats the current time as yyyy-mm-dd and parses those ten characters back, which drops
      // the time of day.
      java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
      today = zabTools.getDate(today.toString().substring(0, 10));
      sa = new String[15];
      sa[0] = "buffer poordheader";
      sa[1] = "set poordheader.xpornum=" + DQUOTE + ponum + DQUOTE;
      sa[2] = "set poordheader.xdate=" + DQUOTE + today + DQUOTE;
      sa[3] = "set poordheader.xdiv=" + DQUOTE + div + DQUOTE;
      sa[4] = "set poordheader.xsec=" + DQUOTE + sec + DQUOTE;
      sa[5] = "set poordheader.xproj=" + DQUOTE + prj + DQUOTE;
      sa[6] = "set poordheader.xcur=" + DQUOTE + cur + DQUOTE;
      sa[7] = "set poordheader.xexch=" + exch;
      sa[8] = "set poordheader.xporeqnum=" + DQUOTE + reqnum + DQUOTE;
      sa[9] = "set poordheader.xtype=" + DQUOTE + type + DQUOTE;
      sa[10] = "set poordheader.xprimetotamt=" + primetot;
      sa[11] = "set poordheader.xbasetotamt=" + basetot;
      sa[12] = "set poordheader.xsup=" + DQUOTE + sup + DQUOTE;
      sa[13] = "set poordheader.xagent=" + DQUOTE + agent + DQUOTE;
      sa[14] = "insert poordheader";
      s = zabDisplay.process(sa, field, zabinfo, form);
      // A non-empty result from process returns at once. In that case no detail rows are copied
      // and the requisition status stays unchanged.
      if (!s.equals("")) {
        return s;
      }
      // Lists the requisition's rows, then reads fourteen columns per row and passes them to
      // insertPOdetail under the same row number.
      sql = "select xrow from popidetail where xporeqnum = '" + sqlText(reqnum)+"'";
     datarow=zabinfo.getSqlValues(sql);
     if (datarow!=null){
         for (int i=0;i<datarow.length;i++){
               sql = "select xitem,xwh,xquality,xunit,xqtyord,xrate,xprime,xbase,xcommodity,xgrowth,xgrade,xstaple,xmic,xorigin from popidetail where ";
               sql += "xporeqnum = '" +sqlText(reqnum)+ "' and xrow = '" +sqlText(datarow[i])+ "'";
               result = zabinfo.getSqlRow(sql);
               insertPOdetail(ponum,zabTools.getInt(datarow[i]),result,reqnum);
         }
     }
     // Marking the requisition makes UpdateReHeaderBefore and UpdateReDetailBefore refuse later
     // edits to it.
     sql = "update popiheader set xstatusord = 'PO Created' where xporeqnum ='" +
                                     sqlText(reqnum) + "'";
               zabinfo.executeSql(sql);
         // Redisplays the current form before the banner text is returned.
         zabDisplay.takeAction(zabinfo,form,"Show");
         s = "<font color=white size=5>PO "+ponum+" Created</font>";
      return s;
    }

    /**
     * result must hold CreatePo's fourteen columns in order: 0 to 3 copied as text, 4 to 7 parsed
     * as numbers, 8 to 13 as text. The process result is discarded, so a failed row does not stop
     * CreatePo's loop.
     */
    public void insertPOdetail(String ponum,int orderrow,String[] result,String reqnum){
        String sql = "" ;
        String s = "";
        double qtyord = zabTools.getDouble(result[4]);
        double rate = zabTools.getDouble(result[5]);
        double prime = zabTools.getDouble(result[6]);
        double base = zabTools.getDouble(result[7]);
        String commodity = result[8];
        String growth = result[9];
        String grade = result[10];
        String staple = result[11];
        String mic = result[12];
        String origin = result[13];
        sa = new String[19];
        sa[0] = "buffer poorddetail";
        sa[1] = "set poorddetail.xpornum=" + DQUOTE+ponum+DQUOTE;
        sa[2] = "set poorddetail.xporrow=" +orderrow;
        sa[3] = "set poorddetail.xitem=" + DQUOTE+result[0]+DQUOTE;
        sa[4] = "set poorddetail.xwh=" + DQUOTE+result[1]+DQUOTE;
        sa[5] = "set poorddetail.xquality=" + DQUOTE+result[2]+DQUOTE;
        sa[6] = "set poorddetail.xunit=" + DQUOTE+result[3]+DQUOTE;
        sa[7] = "set poorddetail.xqtyord=" +qtyord;
        sa[8] = "set poorddetail.xrate=" +rate;
        sa[9] = "set poorddetail.xprime=" +prime;
        sa[10] = "set poorddetail.xbase=" +base;
        sa[11] = "set poorddetail.xcommodity=" + DQUOTE+commodity+DQUOTE;
        sa[12] = "set poorddetail.xgrowth=" + DQUOTE+growth+DQUOTE;
        sa[13] = "set poorddetail.xgrade=" + DQUOTE+grade+DQUOTE;
        sa[14] = "set poorddetail.xstaple=" + DQUOTE+staple+DQUOTE;
        sa[15] = "set poorddetail.xmic=" + DQUOTE+mic+DQUOTE;
        sa[16] = "set poorddetail.xorigin=" + DQUOTE+origin+DQUOTE;
        sa[17] = "set poorddetail.xporeqnum=" + DQUOTE+reqnum+DQUOTE;
        sa[18] = "insert poorddetail";
        s = zabDisplay.process(sa, field, zabinfo, form);
    }

    /**
     * Copies each order line with undelivered quantity into a new shipment, then totals it and
     * marks the order. It needs at least ten tokens: ponum, reqnum, div, sec, prj, cur, exch, mlc,
     * sup, agent.
     */
    public String CreateShipment(String Parameter) {
      String s = "";
      String sql = "";
      String[] datarow=null;
      String[] result = null;
      String[] sa = zabTools.parse(Parameter,",");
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
      String shipnum = zabinfo.getTrn(id, "Shipment Number", "SHIP", 10);
      double qtyord = 0.0;
      double qtydel = 0.0;
      java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
      today = zabTools.getDate(today.toString().substring(0, 10));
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
      // New shipments start with xshipconfirm Open, and CreateGRN later sets it to Closed.
      sa[12] = "set poshipment.xshipconfirm=" + DQUOTE + "Open" + DQUOTE;
      sa[13] = "insert poshipment";
      // Unlike CreatePo, this result is not checked, and s is overwritten below.
      s = zabDisplay.process(sa, field, zabinfo, form);
      sql = "select xporrow from poorddetail where xpornum = '" +sqlText(ponum)+"'";
      datarow=zabinfo.getSqlValues(sql);
      if (datarow!=null){
          for (int i=0;i<datarow.length;i++){
               sql = "select xitem,xwh,xquality,xunit,xqtyord,xrate,xprime,xbase,xqtydel,xcommodity,xgrowth,xgrade,xstaple,xmic,xorigin from poorddetail where ";
               sql += "xpornum = '" +sqlText(ponum)+ "' and xporrow = '" +sqlText(datarow[i])+ "'";
               result = zabinfo.getSqlRow(sql);
               // qtyord and qtydel are declared outside the loop, so when result is null they keep
               // the previous row's values.
               if (result != null) {
                 qtyord = zabTools.getDouble(result[4]);
                 qtydel = zabTools.getDouble(result[8]);
               }
               // Only the insert call sits under the if, so for example 100 ordered and 40
               // delivered gives a shipment line of 60. The xqtydel update that follows runs for
               // every row.
               if (qtyord > qtydel)
                 insertShipmentDetail(shipnum, zabTools.getInt(datarow[i]), result,exch,ponum,reqnum,mlc);
                 s =
                   "update poorddetail set xqtydel = " + qtyord + " where xpornum ='" +
                   sqlText(ponum) + "' and xporrow = '" + sqlText(datarow[i]) + "'";
                 zabinfo.executeSql(s);
          }
      }
      // Sums the new shipment's line primes and converts them with the exchange rate passed in, so
      // 150 at 80 gives a base total of 12000.
      s = "select sum(xprime) from poshipmentdetail where xshipmentno='"+sqlText(shipnum)+"'";
      result = zabinfo.getSqlValues(s);
      double totprime = zabTools.getDouble(result[0]);
      double totbase=totprime*exch;
      System.out.println("prime ="+totprime);
      s =
        "update poshipment set xprimetotamt=" + totprime + ",xbasetotamt=" + totbase +
        " where xshipmentno ='" + sqlText(shipnum) + "'";
      zabinfo.executeSql(s);
      // The order status is set to Fully Shipped whatever number of lines were copied.
      s =
        "update poordheader set xstatusord = 'Fully Shipped' where xpornum ='" +
        sqlText(ponum) + "'";
      zabinfo.executeSql(s);
      zabDisplay.takeAction(zabinfo,form,"Show");
      s = "<font color=white size=5>Shipment " + shipnum + " Created</font>";
      return s;
    }

    /**
     * Writes the remaining quantity qty = xqtyord - xqtydel, with prime = qty * rate and base =
     * prime * exch. For 100 ordered, 40 delivered, rate 2.5 and exch 80 that gives 60, 150 and
     * 12000. result follows CreateShipment's fifteen-column order, with xqtydel at 8 and text
     * fields from 9.
     */
    public void insertShipmentDetail(String shipnum, int orderrow, String[] result,double exch,String ponum,String reqnum,
                                     String mlc) {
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
      sa[11] = "set poshipmentdetail.xpornum=" + DQUOTE+ponum+DQUOTE;
      sa[12] = "set poshipmentdetail.xporeqnum=" + DQUOTE+reqnum+DQUOTE;
      sa[13] = "set poshipmentdetail.xmlcno=" + DQUOTE+mlc+DQUOTE;
      sa[14] = "set poshipmentdetail.xcommodity=" + DQUOTE+commodity+DQUOTE;
      sa[15] = "set poshipmentdetail.xgrowth=" + DQUOTE+growth+DQUOTE;
      sa[16] = "set poshipmentdetail.xgrade=" + DQUOTE+grade+DQUOTE;
      sa[17] = "set poshipmentdetail.xstaple=" + DQUOTE+staple+DQUOTE;
      sa[18] = "set poshipmentdetail.xmic=" + DQUOTE+mic+DQUOTE;
      sa[19] = "set poshipmentdetail.xorigin=" + DQUOTE+origin+DQUOTE;
      sa[20] = "insert poshipmentdetail";
      s = zabDisplay.process(sa, field, zabinfo, form);
    }

    /**
     * Builds a receipt header from shipment data and copies each shipment line that still has
     * quantity to receive. It then marks the shipment Received and Closed. Token 9 is never read,
     * so at least eleven tokens are needed with mlc at 10.
     */
    public String CreateGRN(String Parameter) {
      String s = "";
      String sql = "";
      String[] datarow=null;
      String[] result = null;
      String[] sa = zabTools.parse(Parameter,",");
      String shipnum = zabinfo.get(sa[0]);
      String div = zabinfo.get(sa[1]);
      String sec = zabinfo.get(sa[2]);
      String prj = zabinfo.get(sa[3]);
      String cur = zabinfo.get(sa[4]);
      double exch = zabTools.getDouble(zabinfo.get(sa[5]));
      String sup = zabinfo.get(sa[6]);
      String agent = zabinfo.get(sa[7]);
      String ponum = zabinfo.get(sa[8]);
      String mlc= zabinfo.get(sa[10]);
      // The receipt number is drawn once and shared by the header and all its lines.
      String grnnum = zabinfo.getTrn(id, "GRN Number", "MRR-", 10);
      java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
      today = zabTools.getDate(today.toString().substring(0, 10));
      double qtyord = 0.0;
      double qtydel = 0.0;
      sa = new String[15];
      sa[0] = "buffer pogrnheader";
      sa[1] = "set pogrnheader.xgrnnum=" + DQUOTE+grnnum+DQUOTE ;
      sa[2] = "set pogrnheader.xdate=" + DQUOTE+today+DQUOTE ;
      sa[3] = "set pogrnheader.xdiv=" + DQUOTE+div+DQUOTE ;
      sa[4] = "set pogrnheader.xsec=" + DQUOTE+sec+DQUOTE ;
      sa[5] = "set pogrnheader.xproj=" + DQUOTE+prj+DQUOTE ;
      sa[6] = "set pogrnheader.xcur=" + DQUOTE+cur+DQUOTE ;
      sa[7] = "set pogrnheader.xexch=" + exch ;
      sa[8] = "set pogrnheader.xpornum=" + DQUOTE+ponum+DQUOTE ;
      sa[9] = "set pogrnheader.xsup=" + DQUOTE+sup+DQUOTE ;
      // Receipts start Open, and ConfirmGrn later moves them to Confirmed.
      sa[10] = "set pogrnheader.xstatusgrn="+DQUOTE+"Open"+DQUOTE ;
      sa[11] = "set pogrnheader.xagent=" + DQUOTE+agent+DQUOTE ;
      sa[12] = "set pogrnheader.xshipmentno=" + DQUOTE+shipnum+DQUOTE ;
      sa[13] = "set pogrnheader.xmlcno=" + DQUOTE+mlc+DQUOTE ;
      sa[14] = "insert pogrnheader";
      s = zabDisplay.process(sa, field, zabinfo, form);
      // Follows the same per-row pattern as CreateShipment: list the rows, read nine columns each,
      // insert when qtyord exceeds qtydel, then set the shipment line's xqtydel to qtyord.
      sql = "select xrow from poshipmentdetail where xshipmentno = '"+sqlText(shipnum)+"'";
      datarow=zabinfo.getSqlValues(sql);
      if (datarow!=null){
          for (int i=0;i<datarow.length;i++){
              sql = "select xitem,xwh,xquality,xunit,xqtyord,xrate,xprime,xbase,xqtydel from poshipmentdetail where ";
              sql += "xshipmentno = '" +sqlText(shipnum)+ "' and xrow = '" +sqlText(datarow[i])+ "'";
              result = zabinfo.getSqlRow(sql);
              if (result != null) {
                  qtyord = zabTools.getDouble(result[4]);
                  qtydel = zabTools.getDouble(result[8]);
              }
              if (qtyord > qtydel)
                 insertGRNdetail(grnnum, zabTools.getInt(datarow[i]), result,exch,ponum,shipnum,mlc);
                 s =
                   "update poshipmentdetail set xqtydel = " + qtyord + " where xshipmentno ='" +
                   sqlText(shipnum) + "' and xrow = '" + sqlText(datarow[i]) + "'";
                 zabinfo.executeSql(s);
          }
      }
      // Both status fields change together, whatever number of lines were copied.
      s =
        "update poshipment set xstatusship = 'Received',xshipconfirm = 'Closed' where xshipmentno ='" + sqlText(shipnum) + "'";
      zabinfo.executeSql(s);
      zabDisplay.takeAction(zabinfo,form,"Show");
      s = "<font color=white size=5>MRR "+grnnum+" Created</font>";
      return s;
    }

    /**
     * Stores the received amount in xqtydel: qty is the shipped quantity minus what was already
     * received, for example 60 - 0 = 60. At rate 2.5 and exch 80, prime is 150 and base is 12000.
     */
    public void insertGRNdetail(String grnnum, int orderrow, String[] result,double exch,String ponum,String shipnum,
                                String mlc) {
      String sql = "";
      String s = "";
      double qtyord = zabTools.getDouble(result[4]);
      double qtydel = zabTools.getDouble(result[8]);
      double rate = zabTools.getDouble(result[5]);
      double qty = qtyord-qtydel;
      sa = new String[15];
      sa[0] = "buffer pogrndetail";
      sa[1] = "set pogrndetail.xgrnnum=" + DQUOTE+grnnum+DQUOTE ;
      sa[2] = "set pogrndetail.xrow=" + orderrow ;
      sa[3] = "set pogrndetail.xitem=" + DQUOTE+result[0]+DQUOTE ;
      sa[4] = "set pogrndetail.xwh=" + DQUOTE+result[1]+DQUOTE ;
      sa[5] = "set pogrndetail.xquality=" + DQUOTE+result[2]+DQUOTE ;
      sa[6] = "set pogrndetail.xunit=" + DQUOTE+result[3]+DQUOTE ;
      sa[7] = "set pogrndetail.xqtydel=" + qty ;
      sa[8] = "set pogrndetail.xrate=" + rate ;
      sa[9] = "set pogrndetail.xprime=" + qty*rate ;
      sa[10] = "set pogrndetail.xbase=" + qty*rate*exch ;
      sa[11] = "set pogrndetail.xpornum=" + DQUOTE+ponum+DQUOTE ;
      sa[12] = "set pogrndetail.xshipmentno=" + DQUOTE+shipnum+DQUOTE ;
      sa[13] = "set pogrndetail.xmlcno=" + DQUOTE+mlc+DQUOTE ;
      sa[14] = "insert pogrndetail";
      s = zabDisplay.process(sa, field, zabinfo, form);
    }
    /**
     * Checks the status value taken from the form, not the stored one, so status must be non-null.
     * Any status other than PO Created, including empty, lets the update proceed.
     */
    public String UpdateReHeaderBefore(String parameter){
        String s = "";
        String sql = "";
        String[] result = null;
        String[] sa = zabTools.parse(parameter,",");
        String reqnum = zabinfo.get(sa[0]);
        String status = zabinfo.get(sa[1]);
        System.out.println("status ="+status);
        if (status.equals("PO Created")==true){
         s="**error=Cannot update,PO exists";
        }
        return s;
    }

    /**
     * Reads xstatusord from popiheader, so detail edits are refused once CreatePo has run. The
     * query must return at least one value.
     */
    public String UpdateReDetailBefore(String parameter){
        String s = "";
        String sql = "";
        String[] result = null;
        String[] sa = zabTools.parse(parameter,",");
        String reqnum = zabinfo.get(sa[0]);
        sql = "select xstatusord from popiheader where xporeqnum = '"+sqlText(reqnum)+"'" ;
        result = zabinfo.getSqlValues(sql);
        String status = result[0];
        if (status.equals("PO Created")==true){
         s="**error=Cannot Proceed,PO exists";
        }
        return s;
    }
    /**
     * Recomputes each requisition line's xbase as its stored xprime times the form's exchange
     * rate, then writes the sum to the header. For example, lines of 100 and 50 at 1.2 become 120
     * and 60, for a total of 180.
     */
    public String UpdateReHeaderAfter(String parameter){
        //update all the details and the header value after update
        String s = "";
        String sql = "";
        String[] datarow=null;
        String[] result = null;
        String[] sa = zabTools.parse(parameter,",");
        String reqnum = zabinfo.get(sa[0]);
        String cur = zabinfo.get(sa[1]);
        double exch = zabTools.getDouble(zabinfo.get(sa[2]));
        sql = "select xrow from popidetail where xporeqnum = '"+sqlText(reqnum)+"'" ;
        datarow=zabinfo.getSqlValues(sql);
        if (datarow!=null){
         for (int i=0;i<datarow.length;i++){
            sql = "select xprime from popidetail where ";
            sql += "xporeqnum = '"+sqlText(reqnum)+"' and xrow = '"+sqlText(datarow[i])+"'" ;
            result = zabinfo.getSqlRow(sql);
            // The stored xprime is passed through zabinfo.get before parsing, as the other after
            // hooks do with query values.
            double base = zabTools.getDouble(zabinfo.get(result[0]))*exch;
            sql="update popidetail set xbase = "+base+" where xporeqnum ='"+sqlText(reqnum)+"' and xrow = '"+sqlText(datarow[i])+"'" ;
            zabinfo.executeSql(sql);
         }
        }
        sql = "select sum(xbase) from popidetail where ";
        sql += "xporeqnum = '"+sqlText(reqnum)+"'" ;
        result = zabinfo.getSqlRow(sql);
        // A null sum skips the header update and leaves the previous total in place.
        if (result[0]!=null){
           double totbase = zabTools.getDouble(zabinfo.get(result[0]));
           sql="update popiheader set xbasetotamt = "+ totbase+" where xporeqnum ='"+sqlText(reqnum)+"'" ;
           zabinfo.executeSql(sql);
        }
        return s;
    }

    /**
     * Recalculates one order line's prime and base, then the header totals after header discounts,
     * then the order's shipping status from summed quantities. The parameter tokens are ponum, row
     * and exch.
     */
    public String UpdatePoDetailAfter(String parameter){
        String s = "";
        String sql = "";
        String[] datarow=null;
        String[] result = null;
        String[] sa = zabTools.parse(parameter,",");
        String ponum = zabinfo.get(sa[0]);
        int row = zabTools.getInt(zabinfo.get(sa[1]));
        double exch = zabTools.getDouble(zabinfo.get(sa[2]));
        sql = "select xqtyord,xrate,xdiscf,xdisc,xcomm from poorddetail where ";
        sql += "xpornum = '"+sqlText(ponum)+"' and xporrow = "+row ;
        result = zabinfo.getSqlRow(sql);
        double qtyord = zabTools.getDouble(zabinfo.get(result[0]));
        double rate = zabTools.getDouble(zabinfo.get(result[1]));
        double fdisc = zabTools.getDouble(zabinfo.get(result[2]));
        // Discount and commission are percentages of qtyord * rate, and xdiscf is a flat amount.
        // For 10 at 5 with 10%, 2% and flat 2 the line prime is 50 - 5 - 1 - 2 = 42, and the base
        // at exch 1.5 is 63.
        double disc = zabTools.getDouble(zabinfo.get(result[3])) / 100 * qtyord *
            rate;
        double comm = zabTools.getDouble(zabinfo.get(result[4])) / 100 * qtyord * rate;
        double prime=qtyord*rate-disc-comm-fdisc;
        double base=prime*exch;
        sql = "update poorddetail set xprime = " + prime +
            " where xpornum ='" +sqlText(ponum)+ "' and xporrow =" +row;
        zabinfo.executeSql(sql);
        sql = "update poorddetail set xbase = " + base +
            " where xpornum ='" +sqlText(ponum)+ "' and xporrow =" + row;
        zabinfo.executeSql(sql);
        sql = "select sum(xprime) from poorddetail where ";
        sql += "xpornum = '"+sqlText(ponum)+"'" ;
        result = zabinfo.getSqlRow(sql);
        double totprime = zabTools.getDouble(zabinfo.get(result[0]));
        //header calculation
        sql = "select xdiscf,xdisc,xcomm from poordheader where ";
        sql += "xpornum = '"+sqlText(ponum)+"'" ;
        result = zabinfo.getSqlRow(sql);
        fdisc=zabTools.getDouble(zabinfo.get(result[0]));
        // Header rules apply to the sum of line primes. For example, 420 with flat 20, 5% and 1%
        // gives 420 - 20 - 21 - 4.2 = 374.8.
        disc = zabTools.getDouble(zabinfo.get(result[1])) / 100 * totprime;
        comm = zabTools.getDouble(zabinfo.get(result[2])) / 100 * totprime;
        totprime=totprime-fdisc-disc-comm;
        double totbase=totprime*exch;
        sql = "update poordheader set xprimetotamt = "+ totprime +",xbasetotamt="+ totbase +
            " where xpornum ='"+sqlText(ponum)+"'" ;
        zabinfo.executeSql(sql);
        //status update ordered qty,delivered qty
        sql = "select sum(xqtyord),sum(xqtydel) from poorddetail where ";
        sql += "xpornum = '"+sqlText(ponum)+"'" ;
        result = zabinfo.getSqlRow(sql);
        qtyord = zabTools.getDouble(result[0]);
        double qtydel = zabTools.getDouble(result[1]);
        // Some but not all delivered gives Partially Shipped, and equal totals give Fully Shipped.
        // Nothing delivered, or more delivered than ordered, leaves the status unchanged.
        if (qtyord>qtydel&&qtydel>0){
         sql="update poordheader set xstatusord = 'Partially Shipped' where xpornum ='" +sqlText(ponum)+ "'";
         zabinfo.executeSql(sql);
        }
        if (qtyord==qtydel){
         sql="update poordheader set xstatusord = 'Fully Shipped' where xpornum ='" +sqlText(ponum) + "'";
         zabinfo.executeSql(sql);
        }
        return s;
    }

    /**
     * Recalculates one shipment line the same way as UpdatePoDetailAfter and totals the shipment
     * without header discounts. It then sets the receipt status and pushes shipped quantities back
     * to the order. The tokens are shipnum, row and exch.
     */
    public String UpdateShDetailAfter(String parameter){
        String s = "";
        String sql = "";
        String[] datarow=null;
        String[] result = null;
        String[] sa = zabTools.parse(parameter,",");
        String shipnum = zabinfo.get(sa[0]);
        int row = zabTools.getInt(zabinfo.get(sa[1]));
        double exch = zabTools.getDouble(zabinfo.get(sa[2]));
        sql = "select xqtyord,xrate,xdiscf,xdisc,xcomm,xpornum from poshipmentdetail where ";
        sql += "xshipmentno = '"+sqlText(shipnum)+"' and xrow = "+row ;
        result = zabinfo.getSqlRow(sql);
        double qtyord = zabTools.getDouble(zabinfo.get(result[0]));
        double rate = zabTools.getDouble(zabinfo.get(result[1]));
        double fdisc = zabTools.getDouble(zabinfo.get(result[2]));
        double disc = zabTools.getDouble(zabinfo.get(result[3])) / 100 * qtyord *
            rate;
        double comm = zabTools.getDouble(zabinfo.get(result[4]))/100 * qtyord * rate;
        double prime = qtyord*rate-disc-comm-fdisc;
        double base = prime*exch;
        // The order number comes from the shipment line itself, so the order updates below follow
        // that line's xpornum.
        String ponum = result[5];
        sql = "update poshipmentdetail set xprime = " + prime + " where xshipmentno ='" +
            sqlText(shipnum) +"' and xrow =" + row;
        zabinfo.executeSql(sql);
        sql = "update poshipmentdetail set xbase = " + base + " where xshipmentno ='" +
            sqlText(shipnum) +"' and xrow =" + row;
        zabinfo.executeSql(sql);
        sql = "select sum(xprime) from poshipmentdetail where ";
        sql += "xshipmentno = '"+sqlText(shipnum)+"'" ;
        result = zabinfo.getSqlRow(sql);
        double totprime = zabTools.getDouble(zabinfo.get(result[0]));
        double totbase = totprime*exch;
        sql = "update poshipment set xprimetotamt = "+ totprime +",xbasetotamt="+ totbase +
            " where xshipmentno ='"+sqlText(shipnum)+"'" ;
        zabinfo.executeSql(sql);
        //status update for shipment
        sql = "select sum(xqtyord),sum(xqtydel) from poshipmentdetail where ";
        sql += "xshipmentno = '"+sqlText(shipnum)+"'" ;
        result = zabinfo.getSqlRow(sql);
        qtyord = zabTools.getDouble(result[0]);
        double qtydel = zabTools.getDouble(result[1]);
        // Partial when part is received, Received when totals match. Nothing received, or more
        // received than shipped, leaves the status unchanged.
        if (qtyord > qtydel && qtydel >0) {
          sql =
              "update poshipment set xstatusship = 'Partially Received' where xshipmentno ='" +
              sqlText(shipnum) + "'";
          zabinfo.executeSql(sql);
        }
        if (qtyord == qtydel ) {
          sql =
              "update poshipment set xstatusship = 'Received' where xshipmentno ='" +
              sqlText(shipnum) + "'";
          zabinfo.executeSql(sql);
        }
        // The order line's xqtydel becomes the total xqtyord of that order's shipment lines with
        // the same row number. This relies on shipment rows keeping order row numbers, as
        // insertShipmentDetail does.
        sql = "select sum(xqtyord) from poshipmentdetail where ";
        sql += "xpornum = '"+sqlText(ponum)+"' and xrow = '"+row+"'" ;
        result = zabinfo.getSqlRow(sql);
        qtydel = zabTools.getDouble(zabinfo.get(result[0]));
        sql = "update poorddetail set xqtydel="+qtydel+" where xpornum ='"+sqlText(ponum)+"' and xporrow = '"+row+"'" ;
        zabinfo.executeSql(sql);
        sql = "select sum(xqtyord) from poshipmentdetail where ";
        sql += "xpornum = '"+sqlText(ponum)+"'"  ;
        result = zabinfo.getSqlRow(sql);
        qtydel = zabTools.getDouble(zabinfo.get(result[0]));
        sql = "select sum(xqtyord) from poorddetail where ";
        sql += "xpornum = '"+sqlText(ponum)+"'" ;
        result = zabinfo.getSqlRow(sql);
        qtyord = zabTools.getDouble(zabinfo.get(result[0]));
        // Shipped below ordered gives Partially Shipped. Any other case, including shipped above
        // ordered, gives Fully Shipped.
        if (qtydel<qtyord){
            sql="update poordheader set xstatusord= 'Partially Shipped' where xpornum ='"+sqlText(ponum)+"'";
            zabinfo.executeSql(sql);
        }
        else{
            sql="update poordheader set xstatusord= 'Fully Shipped' where xpornum ='"+sqlText(ponum)+"'";
            zabinfo.executeSql(sql);
        }
        return s;
    }
    /**
     * Applies the form's exchange rate to each line's stored xprime and recomputes header totals
     * with the discount rule of UpdatePoDetailAfter. Line primes themselves are not recalculated.
     */
    public String UpdatePoHeaderAfter(String parameter){
        //update all the details and the header value after update
        String s = "";
        String sql = "";
        String[] datarow=null;
        String[] result = null;
        String[] sa = zabTools.parse(parameter,",");
        String ponum = zabinfo.get(sa[0]);
        String cur = zabinfo.get(sa[1]);
        double exch = zabTools.getDouble(zabinfo.get(sa[2]));
        sql = "select xporrow from poorddetail where xpornum = '"+sqlText(ponum)+"'" ;
        datarow=zabinfo.getSqlValues(sql);
        if (datarow!=null){
         for (int i=0;i<datarow.length;i++){
            sql = "select xprime from poorddetail where ";
            sql += "xpornum = '"+sqlText(ponum)+"' and xporrow = '"+sqlText(datarow[i])+"'" ;
            result = zabinfo.getSqlRow(sql);
            double base = zabTools.getDouble(zabinfo.get(result[0]))*exch;
            sql="update poorddetail set xbase = "+base+" where xpornum ='"+sqlText(ponum)+"' and xporrow = '"+sqlText(datarow[i])+"'" ;
            zabinfo.executeSql(sql);
         }
        }
        sql = "select sum(xprime) from poorddetail where ";
        sql += "xpornum = '"+sqlText(ponum)+"'" ;
        result = zabinfo.getSqlRow(sql);
        double totprime = zabTools.getDouble(zabinfo.get(result[0]));
        sql = "select xdiscf,xdisc,xcomm from poordheader where ";
        sql += "xpornum = '"+sqlText(ponum)+"'" ;
        result = zabinfo.getSqlRow(sql);
        double fdisc=zabTools.getDouble(zabinfo.get(result[0]));
        double disc = zabTools.getDouble(zabinfo.get(result[1])) / 100 * totprime;
        double comm = zabTools.getDouble(zabinfo.get(result[2])) / 100 * totprime;
        totprime=totprime-fdisc-disc-comm;
        double totbase=totprime*exch;
        sql = "update poordheader set xprimetotamt = "+ totprime +",xbasetotamt="+ totbase +
            " where xpornum ='"+sqlText(ponum)+"'" ;
        zabinfo.executeSql(sql);
        return s;
    }

    /**
     * Compares values from the form, not the database. An ordered quantity below the delivered
     * quantity, such as 8 against 10, refuses the edit, while equal values pass.
     */
    public  String UpdatePoDetailBefore(String parameter){
       String s = "";
       String sql = "";
       String[] result = null;
       String[] sa = zabTools.parse(parameter,",");
       String ponum = zabinfo.get(sa[0]);
       int row = zabTools.getInt(zabinfo.get(sa[1]));
       double ordqty = zabTools.getDouble(zabinfo.get(sa[2]));
       double qtydel = zabTools.getDouble(zabinfo.get(sa[3]));
       if (ordqty<qtydel){
          s="**error=Cannot Proceed,Quantity mismatch";
       }
       return s;
    }

    /**
     * Always returns an empty string, so shipment detail edits are never refused.
     */
    public String UpdateShDetailBefore(String parameter){
        String s = "";

        return s;
    }

    /**
     * Sets the shipment line's xqtydel to the total received on receipt lines of the same shipment
     * and row. The shipment becomes Received once total received reaches total shipped, and
     * Partially Received before that. The tokens are shipnum and row.
     */
    public String UpdateGrDetailAfter(String parameter){
        String s = "";
        String sql = "";
        String[] datarow=null;
        String[] result = null;
        String[] sa = zabTools.parse(parameter,",");
        String shipnum = zabinfo.get(sa[0]);
        int row = zabTools.getInt(zabinfo.get(sa[1]));
        sql = "select sum(xqtydel) from pogrndetail where ";
        sql += "xshipmentno = '"+sqlText(shipnum)+"' and xrow = '"+row+"'";
        result = zabinfo.getSqlRow(sql);
        double qtydel = zabTools.getDouble(zabinfo.get(result[0]));
        sql="update poshipmentdetail set xqtydel="+qtydel+" where xshipmentno ='"+sqlText(shipnum)+"' and xrow = '"+row+"'" ;
        zabinfo.executeSql(sql);
        sql = "select sum(xqtydel) from pogrndetail where ";
        sql += "xshipmentno = '"+sqlText(shipnum)+"'" ;
        result = zabinfo.getSqlRow(sql);
        qtydel = zabTools.getDouble(zabinfo.get(result[0]));
        sql = "select sum(xqtyord) from poshipmentdetail where ";
        sql += "xshipmentno = '"+sqlText(shipnum)+"'" ;
        result = zabinfo.getSqlRow(sql);
        double qtyord = zabTools.getDouble(zabinfo.get(result[0]));
        if (qtydel<qtyord){
            sql="update poshipment set xstatusship= 'Partially Received' where xshipmentno ='"+sqlText(shipnum)+"'";
            zabinfo.executeSql(sql);
        }
        else{
            sql="update poshipment set xstatusship= 'Received' where xshipmentno ='"+sqlText(shipnum)+"'";
            zabinfo.executeSql(sql);
        }
        return s;
    }

    /**
     * Posts one inventory row per receipt line, each with its own transaction number, the line's
     * xqtydel, and grnnum and row as document reference. It then marks the receipt Confirmed. It
     * returns the last process result, or an empty string when there are no lines.
     */
    public String ConfirmGrn(String parameter) {
        String s = "";
        String sql = "";
        String[] datarow=null;
        String[] result = null;
        String[] sa = zabTools.parse(parameter,",");
        String grnnum = zabinfo.get(sa[0]);
        String date = zabinfo.get(sa[1]);
        String div = zabinfo.get(sa[2]);
        String sec = zabinfo.get(sa[3]);
        String prj = zabinfo.get(sa[4]);
        int row = 0;
        String item = "";
        String wh = "";
        double qty = 0;
        String trnnum = "";
        sql = "select xrow from pogrndetail where xgrnnum = '"+sqlText(grnnum)+"'";
        result = zabinfo.getSqlValues(sql);
        if (result!=null){
           for (int i=0;i<result.length;i++){
               // Here the row value goes into the query without quotes, unlike the row filters
               // elsewhere in this class.
               sql = "select xitem,xwh,xqtydel from pogrndetail where xgrnnum = '"+sqlText(grnnum)+"' and xrow = "+result[i] ;
               datarow = zabinfo.getSqlRow(sql);
               row = zabTools.getInt(result[i]);
               item = datarow[0];
               wh = datarow[1];
               qty = zabTools.getDouble(datarow[2]);
               trnnum = zabinfo.getTrn(id, "Inventory Transaction", "RE--", 10);
               // date must have at least ten characters, and every inventory row of this receipt
               // gets the same parsed date.
               java.sql.Date today = zabTools.getDate(date.substring(0, 10));
                sa = new String[15];
                sa[0] = "buffer imtrn";
                sa[1] = "set imtrn.ximtrnnum=" + DQUOTE + trnnum + DQUOTE;
                sa[2] = "set imtrn.xdate=" + DQUOTE + today + DQUOTE;
                sa[3] = "set imtrn.xitem=" + DQUOTE + item + DQUOTE;
                sa[4] = "set imtrn.xwh=" + DQUOTE + wh + DQUOTE;
                sa[5] = "set imtrn.xqty=" + qty;
                sa[6] = "set imtrn.xdiv=" + DQUOTE + div + DQUOTE;
                sa[7] = "set imtrn.xsec=" + DQUOTE + sec + DQUOTE;
                sa[8] = "set imtrn.xproj=" + DQUOTE + prj + DQUOTE;
                sa[9] = "set imtrn.xdoctype=" + DQUOTE + grnnum + DQUOTE;
                sa[10] = "set imtrn.xdocrow=" + row;
                sa[11] = "set imtrn.xnote=" + DQUOTE + "Created From MRR" +
                    DQUOTE;
                sa[12] = "set imtrn.xsign=" + 1;
                sa[13] = "set imtrn.xaction=" + DQUOTE + "Receipt" + DQUOTE;
                sa[14] = "insert imtrn";
                s = zabDisplay.process(sa, field, zabinfo, form);
            }
        }
        // Runs after the loop even when a process call returned a message.
        sql="update pogrnheader set xstatusgrn= 'Confirmed' where xgrnnum ='"+sqlText(grnnum)+"'" ;
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo,form,"Show");
          return s;
    }


}
