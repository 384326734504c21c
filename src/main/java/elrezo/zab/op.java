/*
 * Handles the business actions behind the order, delivery-order and credit-note screens:
 * validating lines, recomputing totals, confirming documents into inventory transactions, posting
 * to receivables, and copying order lines into delivery orders or credit notes. getResult routes a
 * parameter string to one routine. The routines read screen values through zabDisplay.getField on
 * form.objects and session values through zabinfo.get. They query and update tables with SQL
 * through zabinfo, and add rows by handing an array of "buffer", "set" and "insert" script lines
 * to zabDisplay.process. setData must run before any routine, and setForm and setField before any
 * routine that reads the screen or calls process. The package-level fields sql, parts, result,
 * resultrow and datarow are scratch space that each routine overwrites.
 */
package elrezo.zab;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Vector;

public class op implements zabInterface
{
    /**
     * Supplies the session, SQL access, lookups and numbering. setData fills it, and every routine
     * relies on it being non-null.
     */
    public zabInfo zabinfo=null;
    public zabFields field=null;
    public zabForm form=null;
    /**
     * The session's "id" attribute, cached by setData. It is passed to zabinfo.getTrn whenever a
     * new document number is drawn.
     */
    public String id=null;
    /**
     * parts holds either the comma-split parameter or the script array for zabDisplay.process, so
     * its contents only hold until the next routine reassigns it.
     */
    String parts[]=null;
    String sql="";
    /**
     * Receives the text returned by zabDisplay.process after each insert. Nothing here returns it
     * to the caller.
     */
    String processResult="";
    String result[]=null;
    String resultrow[][]=null;
    String datarow[]=null;
    /**
     * Wraps string values in the "set table.column=..." script lines. Numeric values are written
     * without it.
     */
    final static char DQUOTE='"';

    /**
     * Must be the first call, because getTrn later uses the id read here and every routine
     * dereferences zabinfo.
     */
    public void setData(zabInfo zabinfo){this.zabinfo =zabinfo;id=(String)zabinfo.ses.getAttribute("id");}
    public void setForm(zabForm form){this.form=form;}
    public void setField(zabFields field){this.field=field;}

    /**
     * Dispatches on the first letter held by arg1 and, for 'c', on arg1.c2. arg2 is built with
     * brace delimiters and supplies the argument and command passed on. 't' goes to transfer, 'v'
     * to validation, 'f' to full return, and 'c' to stock check ('e'), compute ('m') or confirm
     * ('n'). Any other 'c' variant goes to Create, and an unknown leading letter returns an empty
     * string.
     */
    public String getResult(String param)
    {
        Argument arg1=new Argument(param);
        Argument arg2=new Argument(param,'{','}');
        switch(arg1.c0)
        {
        case 't':return Transfer(arg2.arg,arg2.command);
        case 'v':return Validate(arg2.arg,arg2.command);
        case 'f':return fullReturn();
        case 'c':
            switch(arg1.c2)
            {
            case 'e':return checkStockInhand(arg2.arg);
            case 'm':return Compute(arg2.arg);
            case 'n':return Confirm(arg2.arg);
            default:return  Create(arg2.command);
            }
        default:return"";
        }
    }

    /**
     * Returns the Vector registered in zabinfo.fields under the current form, or null when nothing
     * is stored there.
     */
    public Vector getVector()
    {
        Vector v=null;//field storage
        if(zabinfo.fields.get(zabinfo.currentForm)!=null)
            v=(Vector)zabinfo.fields.get(zabinfo.currentForm);
        return v;
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal, so O'Neil
     * becomes O''Neil. A null input is returned as null. Only some values pass through it: those
     * from the screen or the session are often concatenated directly.
     */
    private static String sqlEsc(String s)
    {
        return s==null?null:s.replace("'","''");
    }


    public String Create(String command)
    {

        return "";
    }

    /**
     * Chooses by the character at index 12 of command, and only 's' leads anywhere. A command
     * shorter than 13 characters throws StringIndexOutOfBoundsException.
     */
    public String Transfer(String param,String command)
    {
        switch(command.charAt(12))
        {
        case's':return TransfertoARSingle(param);
        default:return"";
        }

    }

    /**
     * The before/after choice is the character at index 8 of command. Any other character, or no
     * match, returns an empty string.
     */
    public String Validate(String param,String command)
    {
        switch(command.charAt(8))
        {
         case 'a':return ValidateAfter(param,command);
         case 'b':return ValidateBefore(param,command);
        }
        return "";

    }

    /**
     * The header/detail choice is at index 14 of command.
     */
    public String ValidateBefore(String param,String command)
    {
        switch(command.charAt(14))
        {
            case 'h':return ValidateBeforeHeader(command);
            case 'd':return ValidateBeforeDetail(param,command);
        }
        return "";
    }

    /**
     * Only a detail marker at index 13 is handled after the fact. Nothing runs after a header.
     */
    public String ValidateAfter(String param,String command)
    {
        switch(command.charAt(13))
        {
            case 'd':return ValidateAfterDetail(param,command);
        }
        return "";
    }

    /**
     * The character at index 20 selects the document kind, and only 'c' has a header check.
     */
    public String ValidateBeforeHeader(String command)
    {
        switch(command.charAt(20))
        {
         case 'c':return ValidateBeforeHeaderCRN();
        }
        return "";
    }

     /**
      * Index 20 again selects the document kind. 'c' returns nothing, while 'o' runs the stock
      * check.
      */
     public String ValidateBeforeDetail(String param,String command)
    {
        switch(command.charAt(20))
        {
         case 'c':return ValidateBeforeDetailCRN(param);
         case 'o':return ValidateBeforeDetailOP(param);
        }
        return "";
    }

    /**
     * Index 19 selects among delivery order ('d'), credit note ('c') and order ('o') line
     * recalculation.
     */
    public String ValidateAfterDetail(String param,String command)
    {
        switch(command.charAt(19))
        {
            case 'd':return ValidateAfterDetailDO(param);
            case 'c':return ValidateAfterDetailCRN(param);
            case 'o':return ValidateAfterDetailOp(param);
        }
        return "";
    }

    /**
     * Passes through the "**error=..." text from setCRNHeaderValue when the order number is
     * unknown, and otherwise an empty string.
     */
    public String ValidateBeforeHeaderCRN()
    {
        String msg="";
        msg=setCRNHeaderValue();
        return msg;
    }

    /**
     * The result is whatever checkStockInhand returns: an empty string when the line may be saved,
     * or a "**error=" message.
     */
    public String ValidateBeforeDetailOP(String param)
    {
        String msg="";
        if(!msg.startsWith("**error"))
            msg=checkStockInhand(param);
        return msg;
    }

    public String ValidateBeforeDetailCRN(String param)
    {
        String msg="";
        return msg;
    }

    /**
     * param is "key,detailtable,headertable". The key is used as a column name and also as the
     * session key for the document number. The line amount is recomputed first so that totAmt sums
     * the updated value.
     */
    public String ValidateAfterDetailOp(String param)
    {
        parts=zabTools.parse(param,",");
        String trnnum=parts[0];
        String detailfilename=parts[1];
        String headerfilename=parts[2];
        updateLineAmt(trnnum,detailfilename,headerfilename);
        totAmt(trnnum,detailfilename,headerfilename);
        return "";
    }

    /**
     * Takes the row number from the screen's xrow field, reads that row's quantity and rate, and
     * stores their product as xlineamt. For example, 3 × 12.5 writes 37.5. If the row is not
     * found, both stay 0.0 and 0.0 is written. The closing "Show" refreshes the screen with the
     * new value.
     */
    public void updateLineAmt(String trnnum,String detailfilename,String headerfilename)
    {

        double qtyord=0.0;
        double rate=0.0;
        double lineamt=0.0;
        int row=zabTools.getInt(zabDisplay.getField("xrow",form.objects).value);
        // trnnum here is a column name. Its value comes from the session via zabinfo.get(trnnum).
        sql="select xqtyord,xrate from "+detailfilename+" where "+trnnum+" = '"+zabinfo.get(trnnum)+"' and xrow = '"+row+"'";
        result=zabinfo.getSqlRow(sql);
        if(result!=null)
        {
            qtyord=zabTools.getDouble(result[0]);
            rate=zabTools.getDouble(result[1]);

        }

        lineamt=qtyord*rate;
        sql="update "+detailfilename+" set xlineamt = '"+lineamt+"' where "+trnnum+" = '"+zabinfo.get(trnnum)+"' and ";
        sql=sql+"xrow = '"+row+"'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo,form,"Show");
    }

     /**
      * Sums xlineamt over every line of the document and writes the sum, rounded by zabTools.round
      * to two places, into the header's xtotamt. It then refreshes the screen.
      */
     public void totAmt(String trnnum,String detailfilename,String headerfilename)
    {
        double totamt=0.0;
        double totqty=0.0;
        double discf=0.0;
        double disc=0.0;
        sql="select sum(xlineamt) from "+detailfilename+" where "+trnnum+" = '"+zabinfo.get(trnnum)+"'";
        result=zabinfo.getSqlValues(sql);
        totamt=zabTools.getDouble(result[0]);
        sql="update "+headerfilename+" set xtotamt = "+zabTools.round(totamt,2)+" where "+trnnum+" = '"+zabinfo.get(trnnum)+"'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo,form,"Show");
    }

     /**
      * param is "orderkey,command,headertable,rowkey,qtykey". The order key serves both as the
      * header column and as the session key for the order number. The row and quantity are read
      * from the session, and the item from the screen. The warehouse comes from the header through
      * a getLookupValue expression. Available stock is imstock.xavail for that item and warehouse.
      */
     public String checkStockInhand(String param)
    {
        parts=zabTools.parse(param,",");
        String ordertype=parts[0];
        String ordernum=zabinfo.get(parts[0]);
        String command=parts[1];
        String headerfilename=parts[2];
        int row=zabTools.getInt(zabinfo.get(parts[3]));
        double qtyord=zabTools.getDouble(zabinfo.get(parts[4]));
        double prvqtyord=0.0;
        double inhand=0.0;
        double quantity=0.0;
        // The lookup expression has the form table.column(condition), here selecting xwh from the
        // header row whose order column equals the session's order number.
        String wh=""+zabinfo.getLookupValue(headerfilename+".xwh("+ordertype+" = '" +ordernum+"')");
        String item=zabDisplay.getField("xitem",form.objects).value;
        sql="select xavail from imstock where xitem = '" +sqlEsc(item)+"' and xwh = '"+wh+"'";
        result=zabinfo.getSqlRow(sql);
        // With no stock row the available quantity is zero, and the add-back of the line's
        // previous quantity is skipped.
        if(result==null)
            inhand=0.0;
        else
        {
            inhand=zabTools.getDouble(result[0]);
            // For "add" the stock figure is used as is. For any other command, such as editing an
            // existing line, the quantity already saved on this opdodetail row is added back so
            // the line is not counted against itself. For example, xavail 5, previous 3 and new 7
            // give 8 available, and the line passes.
            if(command.equalsIgnoreCase("add"))
                inhand=zabTools.getDouble(result[0]);
            else
            {
                sql="select xqtyord from opdodetail where xdornum='"+ordernum+"' and xrow="+row+" and xitem='"+sqlEsc(item)+"'";
                result=zabinfo.getSqlRow(sql);
                if(result!=null)
                    prvqtyord=zabTools.getDouble(result[0]);
                inhand=inhand+prvqtyord;

            }
        }
        // The stock check comes first. A quantity of 0 with 0 in hand passes it, then fails the
        // second test, as does any negative quantity.
        if(qtyord>inhand)
            return "**error=Cannot Proceed - Available Stock is:"+inhand;
        if(qtyord<=0.0)
            return "**error=Cannot Proceed - Ordereded Quantity is:"+qtyord;
        return "";
    }

    public String validateBeforeHeaderDO(String param)
    {
        return"";
    }

    public String ValidateAfterDetailCRN(String param)
    {
        // Same steps as the order-line version: param is "key,detailtable,headertable", the line
        // is recomputed, then the header total.
        parts=zabTools.parse(param,",");
        String trnnum=parts[0];
        String detailfilename=parts[1];
        String headerfilename=parts[2];
        updateLineAmt(trnnum,detailfilename,headerfilename);
        totAmt(trnnum,detailfilename,headerfilename);
        return "";
    }

    /**
     * Builds detail lines from a product file for one year and period. The warehouse, salesperson,
     * year, period and percent are read from the screen. param is
     * "headertable,detailtable,productfile". For each item in the product file, its produced
     * quantity, unit and description are fetched and one detail row is inserted. If the period has
     * no items, an HTML message is returned and nothing is inserted.
     */
    public String Compute(String param)
    {

        String sql="";
        String result[]=null;
        String datarow[]=null;
        String parts[]=zabTools.parse(param,",");
        String headerfilename=parts[0];
        String detailfilename=parts[1];
        String productfile=parts[2];
        String wh=zabDisplay.getField("xwh",form.objects).value;
        String sp=zabDisplay.getField("xsp",form.objects).value;
        int year=zabTools.getInt(zabDisplay.getField("xyear",form.objects).value);
        int per=zabTools.getInt(zabDisplay.getField("xper",form.objects).value);
        int row=0;
        // percent is used as a plain multiplier in insertDetail. A value of 0.25 with 400 produced
        // allocates 100, while a value of 25 would allocate 10000.
        double percent=zabTools.getDouble(zabDisplay.getField("xpercent",form.objects).value);
        sql="select xitem from "+productfile+" where xyear = '"+year+"' and xper = '"+per+"'";
        result=zabinfo.getSqlValues(sql);
        if(result==null)
            return "<font color=white size=5>Cannot Proceed - Product File is Empty For This Period</font>";
        for(int i=0;i<result.length;i++)
        {
                // Incremented before the insert, so rows are numbered 10, 20, 30 and so on, in the
                // order getSqlValues returns the items.
                row=row+10;
                sql="select xqtyprd,xunit,xdesc from "+productfile+" where xitem = '"+result[i]+"' and ";
                sql=sql+" xyear = '"+year+"' and xper = '"+per+"'";
                datarow=zabinfo.getSqlRow(sql);
                insertDetail(detailfilename,datarow,result[i],wh,sp,year,per,percent,row);
        }

        return "";
    }

    /**
     * Confirms a credit note or delivery order into inventory. param is
     * "headertable,detailtable,key". xcrnnum selects the status column xstatuscrn and xdornum
     * selects xstatusord. Any other key leaves the status column name empty. The routine refuses
     * when the status already reads "Confirmed" or the document has no lines. Otherwise it writes
     * one inventory transaction per line and only then marks the header Confirmed and refreshes.
     */
    public String Confirm(String param)
    {

        String statustype="";
        parts=zabTools.parse(param,",");
        String headerfilename=parts[0];
        String detailfilename=parts[1];
            String trntype=parts[2];
            if(trntype.equals("xcrnnum"))
            statustype="xstatuscrn";
            else if(trntype.equals("xdornum"))
            statustype="xstatusord";

        String wh=zabDisplay.getField("xwh",form.objects).value;
        String status=zabDisplay.getField(""+statustype,form.objects).value;
        String trnnum=zabDisplay.getField(""+trntype,form.objects).value;
        String date=zabDisplay.getField("xdate",form.objects).value;
        // The screen date must have at least ten characters, because only its first ten are
        // converted to a java.sql.Date, and a shorter value throws.
        Date today=zabTools.getDate(date.substring(0,10));
        if(status.equals("Confirmed"))
            return "<font color=white size=5>Cannot Proceed - Order Already Confirmed</font>";
        sql="select xrow from "+detailfilename+" where "+trntype+" = '"+sqlEsc(trnnum)+"'";
        result=zabinfo.getSqlValues(sql);
        if(result==null)
            return "<font color=white size=5>Cannot Proceed - No Detail Exist</font>";
        for(int i=0;i<result.length;i++)
        {
            System.err.println(result.length);
            // Each call overwrites processResult, so only the last line's process output is kept.
            processResult=insertIMtrn(trntype,trnnum,detailfilename,zabTools.getInt(result[i]),today,wh);
        }
        sql="update "+headerfilename+" set "+statustype+" = 'Confirmed' where";
        sql=sql+" "+trntype+" = '"+sqlEsc(trnnum)+"'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo,form,"Show");
        return "";

    }

    /**
     * Writes one imtrn row for a single document line. Its number is drawn from getTrn under the
     * prefix "OP--" for a delivery order or "SR--" for a credit note. trnnum must have at least
     * four characters for the substring. For a credit note, xtrn keeps those first four characters
     * of the document number, while a delivery order stores "OP--".
     */
    public String insertIMtrn(String trntype,String trnnum,String detailfilename,int row,Date date,String wh)
    {
        String item="";
        double qtyord=0.0;
        double rate=0.0;
        String imtrnnum="";
        String trnnum_ONE=trnnum.substring(0,4);


        if(trntype.equals("xdornum"))
        {
            imtrnnum=zabinfo.getTrn(id,"Inventory Transaction","OP--",10);
            trnnum_ONE="OP--";
        }
        else if(trntype.equals("xcrnnum"))
        {

            imtrnnum=zabinfo.getTrn(id,"Inventory Transaction","SR--",10);

        }

        // xunit is selected twice, so datarow holds xitem, xunit, xqtyord, xunit, xrate, xlineamt:
        // the quantity is at index 2 and the rate at index 4.
        sql="select xitem,xunit,xqtyord,xunit,xrate,xlineamt from "+detailfilename+" where ";
        sql=sql+trntype+" = '"+sqlEsc(trnnum)+"' and xrow = '"+row+"'";
        datarow=zabinfo.getSqlRow(sql);
        qtyord=zabTools.getDouble(datarow[2]);
        rate=zabTools.getDouble(datarow[4]);
        parts=new String[20];
        parts[0]="buffer imtrn";
        parts[1]="set imtrn.ximtrnnum="+DQUOTE+imtrnnum+DQUOTE;
        parts[2]="set imtrn.xdate="+DQUOTE+date+DQUOTE;
        parts[3]="set imtrn.xitem="+DQUOTE+datarow[0]+DQUOTE;
        parts[4]="set imtrn.xwh="+DQUOTE+wh+DQUOTE;
        // Quantity and value are written unsigned, and the direction is carried by xaction and
        // xsign. For example, 4 × 2.5 gives an xval of 10.
        parts[5]="set imtrn.xqty="+qtyord;
        parts[6]="set imtrn.xdocnum="+DQUOTE+trnnum+DQUOTE;
        parts[7]="set imtrn.xdocrow="+DQUOTE+row+DQUOTE;
        // A credit note is recorded as a Receipt with sign +1, and anything else as an Issue with
        // sign -1.
        parts[8]="set imtrn.xaction="+DQUOTE+(trntype.equals("xcrnnum")?"Receipt":"Issue")+DQUOTE;
        parts[9]="set imtrn.xunit="+DQUOTE+datarow[3]+DQUOTE;
        parts[10]="set imtrn.xrate="+rate;
        parts[11]="set imtrn.xval="+qtyord*rate;
        parts[12]="set imtrn.xsign="+(trntype.equals("xcrnnum")?1:-1);
        parts[13]="set imtrn.xnote=\"Transfer from Sales\"";
        parts[14]="set imtrn.zauserid="+DQUOTE+zabinfo.ses.getAttribute("email")+DQUOTE;
        parts[15]="set imtrn.xtrn="+DQUOTE+trnnum_ONE+DQUOTE;
        parts[16]="set imtrn.xcur="+DQUOTE+"BDT"+DQUOTE;
        parts[17]="set imtrn.xexch=1";
        parts[19]="insert imtrn";
        processResult=zabDisplay.process(parts,field,zabinfo,form);
        return "";
    }

    /**
     * Takes a quantity at a given rate out of an item's running weighted-average balance in
     * caitemwvgbal. The item is taken from param literally, while the quantity and rate are
     * session values named by param. For example, a balance of 100 at cost 5 with 20 removed at 4
     * leaves a total cost of 420 over 80 units, so the new cost is 5.25.
     */
    public String deleteWvgBal(String Parameter)
    {
        String msg="";
        String sql="";
        parts=zabTools.parse(Parameter,",");
        String item=parts[0];
        double qty=zabTools.getDouble(zabinfo.get(parts[1]));
        double rate=zabTools.getDouble(zabinfo.get(parts[2]));
        double wvgbal=0.0;
        double wvgcost=0.0;
        double totcost=0.0;
        sql="select xitem,xbalance,xcost from caitemwvgbal where xitem = '"+item+"'";
        datarow=zabinfo.getSqlRow(sql);
        wvgbal=zabTools.getDouble(datarow[1]);
        wvgcost=zabTools.getDouble(datarow[2]);
        totcost=wvgbal*wvgcost-qty*rate;
        qty=wvgbal-qty;
        // When the balance reaches exactly zero the division is skipped and the old cost is kept.
        rate=qty!=0?totcost/qty:wvgcost;
        msg="update caitemwvgbal set xbalance = "+qty+",xcost = "+rate+" where xitem ='"+item+"'";
        zabinfo.executeSql(msg);
        return "";
    }

    /**
     * Fills the credit note header from the delivery order named on the screen. It first confirms
     * that the number exists in opdoheader, returning a "**error=" message if not. It then copies
     * the customer, organisation, warehouse, currency, exchange rate and delivery fields into the
     * screen.
     */
    public String setCRNHeaderValue()
    {
        String ordernum=zabDisplay.getField("xordernum",form.objects).value;
        sql="select xdornum from opdoheader where xdornum = '"+sqlEsc(ordernum)+"'";
        result=zabinfo.getSqlRow(sql);
        if(result==null)
            return "**error=<font color=white size=5>Cannot Proceed - Wrong Order No</font>";
        // The column order fixes the indices used below: xcus 0, xorg 1, xwh 2, xcur 3, xexch 4,
        // xdelivery 5.
        sql="select xcus,xorg,xwh,xcur,xexch,xdelivery from opdoheader where xdornum = '"+sqlEsc(ordernum)+"'";
        result=zabinfo.getSqlRow(sql);
        zabinfo.setFieldValue("xcus",result[0],form.objects);
        zabinfo.setFieldValue("xorg",result[1],form.objects);
        zabinfo.setFieldValue("xwh",result[2],form.objects);
        zabinfo.setFieldValue("xcur",result[3],form.objects);
        zabinfo.setFieldValue("xexch",result[4],form.objects);
        zabinfo.setFieldValue("xdelivery",result[5],form.objects);

        return "";
    }

    /**
     * Copies every line of the source document into the credit note on screen, keeping each source
     * row number, then copies the source header total into opcrnheader.xtotamt. The source is a
     * delivery order when the number exists in opdoheader, and an order otherwise.
     */
    public String fullReturn()
    {


        String crnnum=zabDisplay.getField("xcrnnum",form.objects).value;
        String ordernum=zabDisplay.getField("xordernum",form.objects).value;
        // t and k build the table and key names. The default builds oporddetail and opordheader
        // keyed by xordernum, while a match in opdoheader switches them to opdodetail and
        // opdoheader keyed by xdornum.
        String t="ord",k="xordernum";
        if(zabinfo.getSqlRow("select xdornum from opdoheader where xdornum = '"+sqlEsc(ordernum)+"'")!=null)
        {t="do";k="xdornum";}
        sql="select xrow from op"+t+"detail where "+k+" = '"+ordernum+"'";
        result=zabinfo.getSqlValues(sql);
        if(result==null)
            return "<font color=white size=5>Cannot Proceed - No Detail Exist</font>";
        for(int i=0;i<result.length;i++)
        {
            sql="select xitem,xqtyord,xunit,xrate,xlineamt from op"+t+"detail where "+k+" = '"+ordernum+"' and xrow = '"+result[i]+"'";
            datarow=zabinfo.getSqlRow(sql);
            insertCRNDetail(crnnum,zabTools.getInt(result[i]),datarow);
        }
        sql="select xtotamt from op"+t+"header where "+k+" = '"+ordernum+"'";
        result=zabinfo.getSqlRow(sql);
        sql="update opcrnheader set xtotamt = '"+zabTools.getDouble(result[0])+"' where";
        sql=sql+" xcrnnum = '"+crnnum+"'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo,form,"Show");

        return "";

    }

     /**
      * datarow must follow fullReturn's column order: xitem, xqtyord, xunit, xrate, xlineamt.
      * Quantity, rate and amount are converted to doubles before being written.
      */
     public void insertCRNDetail(String crnnum,int row,String datarow[])
    {
        parts=new String[9];
        parts[0]="buffer opcrndetail";
        parts[1]="set opcrndetail.xcrnnum="+DQUOTE+crnnum+DQUOTE;
        parts[2]="set opcrndetail.xrow="+row;
        parts[3]="set opcrndetail.xitem="+DQUOTE+datarow[0]+DQUOTE;
        parts[4]="set opcrndetail.xqtyord="+zabTools.getDouble(datarow[1]);
        parts[5]="set opcrndetail.xunit="+DQUOTE+datarow[2]+DQUOTE;
        parts[6]="set opcrndetail.xrate="+zabTools.getDouble(datarow[3]);
        parts[7]="set opcrndetail.xlineamt="+zabTools.getDouble(datarow[4]);
        parts[8]="insert opcrndetail";
        processResult=zabDisplay.process(parts,field,zabinfo,form);
    }

    /**
     * Posts a credit note or delivery order to receivables once. param is "headertable,key,sign".
     * The key names the session value holding the document number, and sign goes to the
     * receivables header. A document whose xstatusar is already "Confirmed" returns an empty
     * string without posting. A missing document returns an HTML message. Otherwise the routine
     * writes a header, one line per item group plus VAT, discount and tax lines, and then marks
     * xstatusar Confirmed.
     */
    public String TransfertoARSingle(String param)
    {
        parts=zabTools.parse(param,",");
        String headerfilename=parts[0];
        String trntype=parts[1];
        String trnnum=zabinfo.get(parts[1]);
        String ordernum=trnnum;
        String chalan="";
        int sign=zabTools.getInt(parts[2]);
        String statustype="";
        String date="";
        int row=0;
        double amt=0.0;
        double vatrate=0.0;
        double ait=0.0;
        double total=0.0;
        double totamt=0.0;
        double disc=0.0;
        double discf=0.0;
        if(trntype.equals("xcrnnum"))
        {
            statustype="xstatuscrn";
            // A credit note takes its posting date from xdate, while a delivery order uses
            // xdatecom. Both must hold at least ten characters for the substring below.
            date=zabDisplay.getField("xdate",form.objects).value;//transection date
        }
        else if(trntype.equals("xdornum"))
        {
            statustype="xstatusord";
             date=zabDisplay.getField("xdatecom",form.objects).value;//completation date
        }
        String wh=zabDisplay.getField("xwh",form.objects).value;
        String sp=zabDisplay.getField("xsp",form.objects).value;
        sql="select xstatusar from "+headerfilename+" where "+trntype+" = '"+trnnum+"'";
        datarow=zabinfo.getSqlRow(sql);
        if(datarow==null)
            return "<font color=white size=5>Cannot Proceed - Document Not Found</font>";
        if(datarow[0].equals("Confirmed"))
            return"";
        Date today=zabTools.getDate(date.substring(0,10));
        // datarow columns: xcus 0, xref 1, xcur 2, xexch 3, xtotamt 4, xvatrate 5, xait 6, xdisc
        // 7, xdiscf 8. insertARHeader reads the same indices.
        sql="select xcus,xref,xcur,xexch,xtotamt,xvatrate,xait,xdisc,xdiscf from ";
        sql=sql+headerfilename+" where "+trntype+" = '"+trnnum+"'";
        datarow=zabinfo.getSqlRow(sql);
        amt=zabTools.getDouble(datarow[4]);
        vatrate=zabTools.getDouble(datarow[5]);
        ait=zabTools.getDouble(datarow[6]);
        totamt=zabTools.getDouble(datarow[4]);
        disc=zabTools.getDouble(datarow[7]);
        discf=zabTools.getDouble(datarow[8]);
        // The discount is a percentage of the amount plus a flat amount. AIT and VAT are
        // percentages of the same undiscounted amount, each rounded to two places. For example, an
        // amount of 1000 with disc 5, discf 10, ait 2 and vat 15 gives 60, 20 and 150, and a total
        // of 1000 − 60 + 20 + 150 = 1110.
        disc=amt*disc/100;
        disc=disc+discf;
        disc=zabTools.getDouble(zabTools.round(disc,2));
        ait=amt*ait/100;
        ait=zabTools.getDouble(zabTools.round(ait,2));
        vatrate=amt*vatrate/100;
        vatrate=zabTools.getDouble(zabTools.round(vatrate,2));
        if(disc>0)
            totamt=totamt-disc;
        if(ait>0)
            totamt=totamt+ait;
        if(vatrate>0)
            totamt=totamt+vatrate;

        totamt=zabTools.getDouble(zabTools.round(totamt,2));
        insertARHeader(datarow,ordernum,date,sign,totamt,wh,sp);
        String acc="";
        String accdisc="";
        String accait="";
        String accvat="";
        String accsales="";
        // The customer's group selects the VAT, discount and AIT accounts from xcodes, and the
        // sales account per item group from optoari.
        String gcus=""+zabinfo.getLookupValue("cacus.xgcus(xcus = '"+datarow[0]+"')");
        accvat=""+zabinfo.getLookupValue("xcodes.xaccvat(xtype = 'Customer Group' and xcode = '"+gcus+"')");
        accdisc=""+zabinfo.getLookupValue("xcodes.xaccdisc(xtype = 'Customer Group' and xcode = '"+gcus+"')");
        accait=""+zabinfo.getLookupValue("xcodes.xaccait(xtype = 'Customer Group' and xcode = '"+gcus+"')");
        // The two branches post mirror-image signs. A credit note posts sales, VAT and AIT
        // positive and the discount negative, while a delivery order posts sales, VAT and AIT
        // negative and the discount positive. row counts up from 1 across all lines of the
        // voucher.
        if(trntype.equals("xcrnnum"))
        {
                    sql="select xgitem,sum(xlineamt) from optoarview where xdornum = '"+trnnum+"'";
                    sql=sql+" group by xgitem";
                    resultrow=zabinfo.getSqlRows(sql);
                   for(int i=0;i<resultrow.length;i++)
                   {


                    row++;
                    accsales=""+zabinfo.getLookupValue("optoari.xacc(xgitem = '"+resultrow[i][0]+"' and xgcus='"+gcus+"' and xtype='Sales Return')");

                    insertARtrn(ordernum,row,accsales,zabTools.getDouble(zabTools.round(resultrow[i][1],2)));

                   }
                   if(vatrate>0)
                    {
                        row++;
                        insertARtrn(ordernum,row,accvat,vatrate);
                    }
                    if(disc>0)
                    {
                        row++;
                        insertARtrn(ordernum,row,accdisc,0.0-disc);
                    }
                    if(ait>0)
                    {
                        row++;
                        insertARtrn(ordernum,row,accait,ait);
                    }

        }
        else
        {
                    acc=""+zabinfo.getLookupValue("xcodes.xacc(xtype = 'Customer Group' and xcode = '"+gcus+"')");
                    sql="select xgitem,sum(xlineamt) from optoarview where xdornum='"+ordernum+"'";
                    sql=sql+" group by xgitem";
                    resultrow=zabinfo.getSqlRows(sql);

                    for(int i=0;i<resultrow.length;i++)
                    {

                        row++;
                        accsales=""+zabinfo.getLookupValue("optoari.xacc(xgitem = '"+resultrow[i][0]+"' and xgcus='"+gcus+"' and xtype='Delivery Order')");
                        // Prefixing "-" to the summed text negates it before rounding, so a group
                        // total of 250.5 is posted as -250.5.
                        insertARtrn(ordernum,row,accsales,zabTools.getDouble(zabTools.round("-"+resultrow[i][1],2)));

                    }
                    if(vatrate>0)
                    {
                        row++;
                        insertARtrn(ordernum,row,accvat,0.0-vatrate);
                    }
                    if(disc>0)
                    {
                        row++;
                        insertARtrn(ordernum,row,accdisc,disc);
                    }
                    if(ait>0)
                    {
                        row++;
                        insertARtrn(ordernum,row,accait,0.0-ait);
                    }

        }
        // Marked only after every receivables row is written, so an exception part-way leaves the
        // status open.
        sql="update "+headerfilename+" set xstatusar = 'Confirmed' where";
        sql=sql+" "+trntype+" = '"+trnnum+"'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo,form,"Show");

        return "";
    }

    /**
     * Builds the arhed row for the voucher, with the document number as xvoucher. The base amounts
     * are the total times the header's exchange rate, and both outstanding balances start at the
     * full amount. For example, 1110 at rate 1.0 gives 1110 everywhere. The status starts as
     * "Open".
     */
    public void insertARHeader(String datarow[],String ordernum,String date,int sign,double totamt,String wh,String sp)
    {
        String msg="";
        date=date.substring(0,10);
        parts=new String[21];
        parts[0]="buffer arhed";
        parts[1]="set arhed.xvoucher="+DQUOTE+ordernum+DQUOTE;
        parts[2]="set arhed.xdate="+DQUOTE+zabTools.getDate(date)+DQUOTE;
        parts[3]="set arhed.xcus="+DQUOTE+datarow[0]+DQUOTE;
        parts[5]="set arhed.xref="+DQUOTE+datarow[1]+DQUOTE;
        parts[6]="set arhed.xcur="+DQUOTE+datarow[2]+DQUOTE;
        parts[7]="set arhed.xexch="+zabTools.getDouble(datarow[3]);
        parts[8]="set arhed.xprime="+totamt;
        parts[9]="set arhed.xbase="+totamt*zabTools.getDouble(datarow[3]);
        parts[10]="set arhed.xbalprime="+totamt;
        parts[11]="set arhed.xbalbase="+totamt*zabTools.getDouble(datarow[3]);
        parts[12]="set arhed.xnote="+"\"Transfer from OP\"";
        parts[13]="set arhed.xstatusjv="+DQUOTE+"Open"+DQUOTE;
        parts[14]="set arhed.xsign="+sign;
        parts[15]="set arhed.zauserid="+DQUOTE+zabinfo.ses.getAttribute("email")+DQUOTE;
        parts[16]="set arhed.xvatrate="+zabTools.getDouble(datarow[5]);
        parts[17]="set arhed.xait="+zabTools.getDouble(datarow[6]);
        parts[18]="set arhed.xwh="+DQUOTE+wh+DQUOTE;
        parts[19]="set arhed.xsp="+DQUOTE+sp+DQUOTE;
        parts[20]="insert arhed";
        msg=zabDisplay.process(parts,field,zabinfo,form);
    }

     /**
      * Writes one receivables line. The exchange rate is fixed at 1, so xbase always equals xprime
      * whatever the header currency. ztime takes the current time in Timestamp's text form.
      */
     public void insertARtrn(String voucher,int row,String acc,double prime)
    {
        parts=new String[10];
        parts[0]="buffer artrn";
        parts[1]="set artrn.xvoucher="+DQUOTE+voucher+DQUOTE;
        parts[2]="set artrn.xrow="+DQUOTE+row+DQUOTE;
        parts[3]="set artrn.xacc="+DQUOTE+acc+DQUOTE;
        parts[4]="set artrn.xexch=1";
        parts[5]="set artrn.xprime="+prime;
        parts[6]="set artrn.xbase="+prime;
        parts[7]="set artrn.zauserid="+DQUOTE+zabinfo.ses.getAttribute("email")+DQUOTE;
        parts[8]="set artrn.ztime="+DQUOTE+new Timestamp(System.currentTimeMillis())+DQUOTE;
        parts[9]="insert artrn";
        processResult=zabDisplay.process(parts,field,zabinfo,form);
    }

     /**
      * datarow must follow Compute's query: xqtyprd 0, xunit 1, xdesc 2. The allocated quantity is
      * percent times the produced quantity, rounded to two places.
      */
     public void insertDetail(String detailfilename,String datarow[],String item,String wh,String sp,int year,int per,double percent,int row)
    {
        parts=new String[12];
        parts[0]="buffer "+detailfilename;
        parts[3]="set "+detailfilename+".xwh="+DQUOTE+wh+DQUOTE;
        parts[4]="set "+detailfilename+".xsp="+DQUOTE+sp+DQUOTE;
        parts[5]="set "+detailfilename+".xrow="+row;
        parts[6]="set "+detailfilename+".xitem="+DQUOTE+item+DQUOTE;
        parts[7]="set "+detailfilename+".xdesc="+DQUOTE+datarow[2]+DQUOTE;
        parts[8]="set "+detailfilename+".xqtyprd="+zabTools.getDouble(datarow[0]);
        parts[9]="set "+detailfilename+".xqtyalc="+zabTools.round(percent*zabTools.getDouble(datarow[0]),2);
        parts[10]="set "+detailfilename+".xunit="+DQUOTE+datarow[1]+DQUOTE;
        parts[11]="insert "+detailfilename;
        processResult=zabDisplay.process(parts,field,zabinfo,form);
    }

     /**
      * Creates a delivery order from the order named on the screen. It draws a "DO--" number,
      * copies the header and marks the order "DO Created". For each order line it delivers what
      * remains, ordered minus already delivered, and then sets xqtydel to the full ordered
      * quantity. For example, 10 ordered and 4 delivered give a DO line of 6, and xqtydel becomes
      * 10. A line with nothing remaining gets no DO line.
      */
     public String CreateDO()
    {
        String ordernum=zabDisplay.getField("xordernum",form.objects).value;
        String dornum=zabinfo.getTrn(id,"DO Number","DO--",10);
        double qtyord=0.0;
        double qtydel=0.0;
        double curqtydel=0.0;
        double qtydoc=0.0;
        double doqty=0.0;
        insertDOheader(ordernum,dornum);
        sql="update opordheader set xstatusord='DO Created' where xordernum='"+sqlEsc(ordernum)+"'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo,form,"Show");
        sql="select xrow from oporddetail where xordernum = '"+sqlEsc(ordernum)+"'";
        datarow=zabinfo.getSqlValues(sql);//gets all detail rows of an order
        if(datarow!=null)
        {
            for(int i=0;i<datarow.length;i++)
            {
                    sql="select xitem,xunit,xqtyord,xqtydel,xrate,xlineamt,xdesc from oporddetail where ";
                    sql=sql+"xordernum = '"+sqlEsc(ordernum)+"' and xrow = '"+datarow[i]+"'";
                    result=zabinfo.getSqlRow(sql);//gets one detail row of an order
                    if(result!=null)
                    {
                        qtyord=zabTools.getDouble(result[2]);
                        qtydel=zabTools.getDouble(result[3]);
                    }
                    doqty=qtyord-qtydel;
                    if(doqty>0)
                    insertDOdetail(dornum,zabTools.getInt(datarow[i]),result,doqty,ordernum);
                    // Runs for every row, including those with no DO line, so a second run on the
                    // same order finds nothing left to deliver.
                    zabinfo.executeSql("update oporddetail set xqtydel='"+qtyord+"' where xordernum='"+sqlEsc(ordernum)+"' and xrow='"+datarow[i]+"'");
            }
        }

        return "<font color=white size=5>DO Number "+dornum+" Created</font>";
    }

     /**
      * Reads the date, customer, salesperson and document text of a mobile delivery order named on
      * the screen. It then splits the document text on semicolons and prints each piece to
      * standard error. It writes nothing to the database and returns an empty string.
      */
     public String CreateMobileDetail()
    {
        Date today=new Date(System.currentTimeMillis());
        String cus="";
        String sp="";
        String doc="";
        String dornum=zabDisplay.getField("xdornum", form.objects).value;
        System.err.println(dornum);
        sql="select xdate,xcus,xsp,xdoc from opmobdoheader where xdornum='"+sqlEsc(dornum)+"'";
        datarow=zabinfo.getSqlRow(sql);
        if(datarow!=null)
        {
            today=zabTools.getDate(datarow[0].substring(0,10));
            cus=datarow[1];
            sp=datarow[2];
            doc=datarow[3];
        }
        
                
                 
        String[] itemqty=zabTools.parse(doc, ";");
        for (int i=0;i<itemqty.length;i++)
        {
            System.err.println(itemqty[i]);
            
        }
        return "";
    }

    /**
     * java.sql.Date.toString gives yyyy-mm-dd, so the first ten characters are the date,
     * characters 0–3 the year and 5–6 the period. These become the new header's xyear and xper.
     */
    public void insertDOheader(String ordernum,String dornum)
    {
        Date today=new Date(System.currentTimeMillis());
        today=zabTools.getDate((today+"").substring(0,10));
        int year=zabTools.getInt((today+"").substring(0,4));
        int per=zabTools.getInt((today+"").substring(5,7));
        sql="select xcus,xref,xcur,xexch,xwh,xorg,xtotamt,xdelivery from opordheader where ";
        sql=sql+" xordernum = '"+sqlEsc(ordernum)+"'";
        // Column indices: xcus 0, xref 1, xcur 2, xexch 3, xwh 4, xorg 5, xtotamt 6, xdelivery 7.
        // If the order header is missing, no DO header is written.
        datarow=zabinfo.getSqlRow(sql);
        if(datarow!=null)
        {
            parts=new String[17];
            parts[0]="buffer opdoheader";
            parts[1]="set opdoheader.xdornum="+DQUOTE+dornum+DQUOTE;
            parts[2]="set opdoheader.xdate="+DQUOTE+today+DQUOTE;
            parts[3]="set opdoheader.xcus="+DQUOTE+datarow[0]+DQUOTE;
            parts[4]="set opdoheader.xorg="+DQUOTE+datarow[5]+DQUOTE;
            parts[5]="set opdoheader.xstatusord="+DQUOTE+"Open"+DQUOTE;
            parts[6]="set opdoheader.xcur="+DQUOTE+datarow[2]+DQUOTE;
            parts[7]="set opdoheader.xexch="+zabTools.getDouble(datarow[3]);
            parts[8]="set opdoheader.xwh="+DQUOTE+datarow[4]+DQUOTE;
            parts[9]="set opdoheader.xordernum="+DQUOTE+ordernum+DQUOTE;
            parts[10]="set opdoheader.xref="+DQUOTE+datarow[1]+DQUOTE;
            parts[11]="set opdoheader.xtotamt="+zabTools.getDouble(datarow[6]);
            parts[12]="set opdoheader.xdelivery="+DQUOTE+datarow[7]+DQUOTE;
            parts[13]="set opdoheader.xstatusar="+DQUOTE+"Open"+DQUOTE;
            parts[14]="set opdoheader.xyear="+year;
            parts[15]="set opdoheader.xper="+per;
            parts[16]="insert opdoheader";
            processResult=zabDisplay.process(parts,field,zabinfo,form);
        }
    }

     /**
      * result follows CreateDO's query: xitem 0, xunit 1, xqtyord 2, xqtydel 3, xrate 4, xlineamt
      * 5, xdesc 6. The DO line's quantity is doqty, while its xlineamt is result[5] as stored on
      * the order line.
      */
     public void insertDOdetail(String dornum,int orderrow,String result[],double doqty,String ordernum)
    {
        parts=new String[12];
        parts[0]="buffer opdodetail";
        parts[1]="set opdodetail.xdornum="+DQUOTE+dornum+DQUOTE;
        parts[2]="set opdodetail.xrow="+orderrow;
        parts[3]="set opdodetail.xitem="+DQUOTE+result[0]+DQUOTE;
        parts[4]="set opdodetail.xunit="+DQUOTE+result[1]+DQUOTE;
        parts[5]="set opdodetail.xqtyord="+doqty;
        parts[6]="set opdodetail.xordernum="+DQUOTE+ordernum+DQUOTE;
        parts[7]="set opdodetail.xrate="+zabTools.getDouble(result[4]);
        parts[8]="set opdodetail.xlineamt="+zabTools.getDouble(result[5]);
        parts[9]="set opdodetail.zauserid="+DQUOTE+zabinfo.ses.getAttribute("email")+DQUOTE;
        parts[10]="set opdodetail.xdesc="+DQUOTE+result[6]+DQUOTE;
        parts[11]="insert opdodetail";
        processResult=zabDisplay.process(parts,field,zabinfo,form);
    }

    /**
     * Recalculates a delivery order after one line changes. The line becomes screen quantity ×
     * rate, and the lines are then summed into the header. VAT and AIT amounts are derived from
     * the header's percentages. For example, a total of 500 with VAT 15 and AIT 2 stores 75 and
     * 10. vatrate and ait are reused to hold these amounts once computed.
     */
    public  String ValidateAfterDetailDO(String param)
    {
        parts=zabTools.parse(param,",");
        String dornum=zabinfo.get(parts[0]);
        String dorrow=zabinfo.get(parts[1]);
        String status="";
        double rate=zabTools.getDouble(zabDisplay.getField("xrate",form.objects).value);
        double qty=zabTools.getDouble(zabDisplay.getField("xqtyord",form.objects).value);
        double vatrate=zabTools.getDouble(zabinfo.getLookupValue("opdoheader.xvatrate(xdornum = '"+dornum+"')")+"");
        double ait=zabTools.getDouble(zabinfo.getLookupValue("opdoheader.xait(xdornum = '"+dornum+"')")+"");
        double totamt=0.0;
        sql="update opdodetail set xlineamt = "+qty*rate+" where";
        sql=sql+" xdornum = '"+dornum+"' and xrow = '"+dorrow+"'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo,form,"Show");
        sql="select sum(xlineamt) from opdodetail where xdornum='"+dornum+"'";
        result=zabinfo.getSqlValues(sql);
        totamt=zabTools.getDouble(zabTools.round(result[0],2));
        vatrate=zabTools.getDouble(zabTools.round(totamt*vatrate/100,2));
        ait=zabTools.getDouble(zabTools.round(totamt*ait/100,2));
        sql="update opdoheader set xtotamt = "+totamt+",xvatamt="+vatrate+",aitamt="+ait+" where";
        sql=sql+" xdornum = '"+dornum+"'";
        zabinfo.executeSql(sql);
        return "";
    }

}
