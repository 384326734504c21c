/*
 * Payroll handlers for one session. getResult reads a command and dispatches on its characters to
 * a validation hook, a confirmation step or a period batch. Each handler reads field values
 * through zabinfo.get and form.objects, runs SQL through zabinfo, and inserts rows by handing
 * zabDisplay.process a script of buffer, set and insert commands. The batches build the period
 * tables in stages: processSalary fills pdbal, processBonus and processChargeService fill
 * pdbonusbal, and processVariance compares this period with the previous one into pdvariance;
 * where an update may find no row, the code checks the returned text for "Cannot Add Record" and
 * inserts instead. The fields sql, s, sa, result, datarow and resultrow are scratch shared by
 * every method, so a helper such as insertIntoBal overwrites sa and s for its caller, and setData,
 * setForm and setField must run before getResult.
 */
package elrezo.zab;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Handlers keep their working values in the instance fields below, so two handlers running at once
 * on one instance would overwrite each other's sql, sa and result. The handlers read zabinfo and
 * form.objects and pass field into zabDisplay.process, so all three setters must run before
 * getResult.
 */
public class pdsheraton implements zabInterface
{
  /**
   * Gateway for everything outside the class. get turns each token of a parameter list into the
   * value the handler works with. getSqlRow, getSqlValues, getSqlRows and executeSql run
   * statements, and getLookupValue runs the table.column(condition) lookups. ses is the session
   * that supplies id and the email stamped into every zauserid column.
   */
  public zabInfo zabinfo=null;
  /**
   * Only passed along to the zabDisplay.process calls that run insert scripts.
   */
  public zabFields field=null;
  /**
   * form.objects is where zabDisplay.getField reads screen values such as xstaff, xdate and
   * xbasic, and where InTime and OutTime store timestamps. form is also handed to process and
   * takeAction.
   */
  public zabForm form=null;
  /**
   * Session attribute "id", cached by setData. The pddef lookups embed it as zid = id to pick the
   * configuration row.
   */
  public String id= null;
   
  /**
   * Wraps text values in the set commands of insert scripts, so a staff value S1 becomes set
   * pdsalarydetail.xstaff="S1". Numeric values are written without it.
   */
  static final char DQUOTE = '"';
  /**
   * Text returned by the last executeSql or zabDisplay.process call. Methods search it for "Cannot
   * Add Record" to decide whether an update must be followed by an insert, and checkLeave returns
   * it as it stands.
   */
  String s = "";
  /**
   * Last statement built. Each handler overwrites it, so it only has meaning right after it is
   * assigned.
   */
  String sql = "";
  /**
   * Shared single-column results. Nested loops split their work across result, datarow and
   * resultrow: processSalary iterates over result while filling datarow and resultrow inside, so
   * reassigning result inside that loop would change what the staff loop walks over.
   */
  String[] result = null;
  /**
   * Shared multi-row results of getSqlRows, indexed [row][column]. Reassigned inside the loops of
   * processSalary and the variance runs.
   */
  String[][] resultrow = null;
  /**
   * Used only by processSalary, for the per-type absence totals inside the component loop.
   */
  String[][] detailrow = null; 
  /**
   * Shared scratch for single rows and single columns. Almost every query overwrites it, so a
   * value must be copied to a local before the next query runs.
   */
  String[] datarow = null;
  /**
   * Holds the parsed parameter tokens first and the insert scripts later. Handlers copy every
   * token they need into locals before building a script, because the script replaces the token
   * array.
   */
  String[] sa=null;
  /**
   * Must run first: stores the gateway and caches the session's "id" attribute, cast to String,
   * for the zid lookups.
   */
  public void setData(zabInfo obj)
  {
   this.zabinfo=obj;
   this.id=(String)zabinfo.ses.getAttribute("id");
  }

  /**
   * Supplies the form whose objects the handlers read and write.
   */
  public void setForm(zabForm obj)
  {
   this.form=obj;
  }

  /**
   * Supplies the field object that the insert scripts are processed with.
   */
  public void setField(zabFields obj)
  {
   this.field=obj;
  }

  /**
   * Doubles each apostrophe so the value can sit inside a single-quoted SQL literal: it's becomes
   * it''s. A null value stays null, and string concatenation then writes the word null into the
   * statement.
   */
  private static String sqlText(String value)
  {
   if (value == null)
    return null;
   return value.replace("'", "''");
  }

  /**
   * Entry point. Parses the same parameter twice and dispatches on arg1.c0 (and for 'c' on
   * arg1.c1) to one handler, passing the second parse's arg and, for some handlers, a command. An
   * unmatched character leaves st empty, so the call returns an empty string with nothing done.
   */
  public String getResult(String parameter)
  {
   Argument arg1 = new Argument(parameter);
   // Second parse of the same text, with '{' and '}' given to Argument. Its arg is the comma list
   // of field names that the handlers split with zabTools.parse.
   Argument arg2 = new Argument(parameter, '{', '}');
   String st = "";
   switch (arg1.c0) 
   {
     case 'a': st=AllDelete(arg2.arg);
     break;
     // A second character chooses among checkLeave, confirm and OutTime. Any other value falls to
     // OutTime, the same handler as case 'o' one level up.
     case 'c': 
           switch(arg1.c1)
           {
            case 'h' : st=checkLeave(arg2.arg);
            break;
            case 'o' :
            st=confirm(arg2.arg, arg2.command);
            break;
            default : st=OutTime(arg2.arg);
           }
     break;
     case 'i' : st=InTime(arg2.arg);
     break; 
     case 'l' : st=Leave(arg2.arg);
     break;
     case 'o': st=OutTime(arg2.arg);
     break;
     // process reads its own selector from arg2.command, while Validate below is given
     // arg1.command.
     case 'p' : st=process(arg2.arg, arg2.command );
     break;
     case 't': st = TaxCalculation();
     break;
     case 'u' : st=updateLeaveMaster(arg2.arg);
     break; 
     case 'v': st=Validate(arg2.arg, arg1.command);
     break;
   }
  return st;
  }

  /**
   * Selects by the character at index 7 of command. A command shorter than eight characters throws
   * StringIndexOutOfBoundsException, and any other character returns an empty string.
   */
  public String confirm(String p0, String command)
  {
    String st = "";
    switch(command.charAt(7))
    {
     case 'l' : st=confirmLeave(p0);
     break;
     case 'o' : st=confirmOT(p0);
     break;
    }
   return st;
  }

  /**
   * Index 8 picks after or before. The chosen method then reads index 13 or 14 of the same
   * command, so one command string carries both selections.
   */
  public String Validate(String p0, String command)
  {
    String st = "";
    switch(command.charAt(8))
    {
     case 'a': st=ValidateAfter(p0, command);
     break;
     case 'b' : st=ValidateBefore(p0, command);
     break;
    }
   return st;
  }

  /**
   * Index 7 selects the batch run: bonus, charge and service, monthly salary or variance. Each
   * batch reads year, period and usually a category from p0.
   */
  public String process(String p0, String command)
  {
    String st = "";
    switch(command.charAt(7))
    {
     case 'b' : st=processBonus(p0);
     break;
     case 'c' : st=processChargeService(p0);
     break;
     case 's' : st=processSalary(p0);
     break;
     case 'v' : st=processVariance(p0);
     break;
    }
   return st;
  }

  /**
   * Index 13 picks the hook for a loan, master, OT detail or transaction detail record.
   * ValidateAftermst takes no field list and reads the form directly.
   */
  public String ValidateAfter(String p0, String command)
  {
    String st = "";
    switch(command.charAt(13))
    {
     case 'l' : st=ValidateAfterLoan(p0); 
     break;
     case 'm' : st=ValidateAftermst(); 
     break;
     case 'o' : st=ValidateAfterOTDetail(p0); 
     break;
     case 't': st=ValidateAfterTrnDetail(p0); 
     break;
    }
   return st;
  }
  /**
   * Index 14 picks the hook for a leave header or transaction detail record. The leave hook
   * returns red HTML text when it finds a clash, and an empty string otherwise.
   */
  public String ValidateBefore(String p0, String command)
  {
    String st = "";
    switch(command.charAt(14))
    {
     case 'l': st=ValidateBeforeLeaveHeader(p0); break;
     case 't': st=ValidateBeforeTrnDetail(p0); break;
    }
   return st;
  }
  
  /**
   * Keeps pdsalarydetail in step with one transaction detail row. The xcodes entry for the type
   * gives the sign (Addition is +1, anything else -1) and the main type. Casual staff are skipped,
   * "Main Componant" types recompute the staff's amount and Provident Fund, and the type "OT
   * Amount" prices overtime into pdtrndetail. Every path returns an empty string.
   */
  public String ValidateAfterTrnDetail(String p0)
  {
   String voucher = "", type="", staff="", maintype="", empcat="";
   int docrow=0, row = 0, sign=0;
   
   double amt=0.0,percent=0.0, qty = 0.0;
   // p0 lists eight field names in fixed order: voucher, docrow, type, amount, percent, qty, staff
   // and category. Each is resolved through zabinfo.get before sa is reused below.
   sa=zabTools.parse(p0, ",");
   voucher=zabinfo.get(sa[0]);
   docrow=zabTools.getInt(zabinfo.get(sa[1]));
   type=zabinfo.get(sa[2]);
   amt=zabTools.getDouble(zabinfo.get(sa[3]));
   percent=zabTools.getDouble(zabinfo.get(sa[4]));
   qty = zabTools.getDouble(zabinfo.get(sa[5]));
   staff=zabinfo.get(sa[6]);
   empcat=zabinfo.get(sa[7]);
   
  
   
   double samt=0.0,basic=0.0,pf=0.0,totpf=0.0;
   // The type must exist in xcodes under 'PD Transaction Type'; otherwise datarow is null and
   // reading datarow[1] on the next line throws.
   sql = " select xprops,xlong from xcodes where xtype='PD Transaction Type' and xcode = '"+sqlText(type)+"'";
   datarow = zabinfo.getSqlRow(sql);
   maintype=datarow[1];
   // xprops decides the sign written with any new row. Only the exact text Addition gives +1.
   if (datarow[0].equals("Addition"))
   {
    sign=1;
   } else
    sign=-1;
   
   // PF contribution rate from pddef for this zid. A rate of 0 or less skips every Provident Fund
   // rebuild below.
   pf=zabTools.getDouble(zabinfo.getLookupValue("pddef.xpfconrate(zid = "+id+")")+"");
   totpf=0;
   
   // Casual staff return before any table is written, although the xcodes lookup above has already
   // run.
   if (empcat.equals("Casual"))
    return "";
   
   // Only types whose xlong starts with "Main Componant" (spelled as stored) drive pdsalarydetail.
   // Other types go on to the OT check.
   if (maintype.startsWith("Main Componant"))
   {
    // A named staff updates one person. An empty staff applies the same rule to every Normal staff
    // of the category in the else branch.
    if (!staff.equals(""))
    {
     // samt is the amount this voucher row already put in pdsalarydetail. Subtracting it below
     // leaves the total of every other row of the same type.
     sql = " select xamount from pdsalarydetail where xstaff = '"+sqlText(staff)+"' and xtype='"+sqlText(type)+"' and xvoucher='"+sqlText(voucher)+"' and xdocrow="+docrow;
     datarow=zabinfo.getSqlValues(sql);
     if (datarow != null)
      samt = zabTools.getDouble(datarow[0]);
     sql = " select sum(xamount) from pdsalarydetail where xstaff = '"+sqlText(staff)+"' and xtype='"+sqlText(type)+"'";
     datarow=zabinfo.getSqlValues(sql);
     if (datarow !=null)
      basic=zabTools.getDouble(datarow[0]);
     // Worked case: a type total of 6000, of which this row holds 1000, gives basic 5000. That is
     // the base for percent and qty.
     basic = basic-samt;
     
     // get last row
     sql ="select xrow from pdsalarydetail where xstaff='"+sqlText(staff)+"' order by xrow desc";
     // Ordered by xrow descending, so the first row holds the highest row number, and an insert
     // below uses row+1 to stay after it. With no rows, row stays 0 and the insert uses 1.
     result=zabinfo.getSqlRow(sql);
     if (result!=null)
      row=zabTools.getInt(result[0]);
    
     // percent and qty replace the entered amount. qty is tested second, so it wins when both are
     // set. With basic 5000, percent 10 gives 500 and qty 2 gives 10000.
     if (percent>0)
     {
      amt=Math.round(basic*percent/100);
     }
    
     if (qty>0)
     {
      amt=Math.round(basic*qty);
     }
    
     // An amount of 0, computed or entered, writes nothing and leaves any earlier pdsalarydetail
     // row as it was.
     if (amt!=0)
     {
      // Updates first, keyed by staff, voucher and docrow. The insert below runs only when the
      // returned text contains "Cannot Add Record".
      sql="update pdsalarydetail set xtype='"+sqlText(type)+"',xamount="+amt+" where xstaff='"+sqlText(staff)+"' and xvoucher='"+sqlText(voucher)+"' and xdocrow="+docrow;
      s=zabinfo.executeSql(sql);

      if (s.indexOf("Cannot Add Record")>=0)
      {

       // Insert script for zabDisplay.process: buffer the table, set each column, then insert.
       // Text values are wrapped in DQUOTE and numbers are plain. zauserid and ztime stamp the
       // session email and the current time.
       sa = new String[11];
       sa[0]="buffer pdsalarydetail";
       sa[1]="set pdsalarydetail.xstaff="+DQUOTE+staff+DQUOTE;
       sa[2]="set pdsalarydetail.xrow="+(row+1);
       sa[3]="set pdsalarydetail.xtype="+DQUOTE+type+DQUOTE;
       sa[4]="set pdsalarydetail.xamount="+amt;
       sa[5]="set pdsalarydetail.zauserid="+DQUOTE+zabinfo.ses.getAttribute("email")+DQUOTE;
       sa[6]="set pdsalarydetail.ztime="+DQUOTE+new Timestamp(System.currentTimeMillis())+DQUOTE;
       sa[7]="set pdsalarydetail.xvoucher="+DQUOTE+voucher+DQUOTE;
       sa[8]="set pdsalarydetail.xdocrow="+docrow;
       sa[9]="set pdsalarydetail.xsign="+sign;
       sa[10]="insert pdsalarydetail";
       s= zabDisplay.process(sa,field,zabinfo, form);
      }
     }
     
       //update pf
     if (pf>0)
     {
      sql="select sum(xamount) from pdsalarydetail where xstaff = '"+sqlText(staff)+"' and xtype='Provident Fund'";
      datarow=zabinfo.getSqlValues(sql);
      // datarow is read without a null check, so the sum query must return a row.
      if (zabTools.getDouble(datarow[0])>0 && type.equalsIgnoreCase("basic"))
      {
       sql = " select sum(xamount) from pdsalarydetail where xstaff = '"+sqlText(staff)+"' and xtype='Basic'";
       datarow=zabinfo.getSqlValues(sql);
       
       if (datarow !=null)
       {
        basic=zabTools.getDouble(datarow[0]);
       }
       // PF is rebuilt from the whole Basic total rather than adjusted. Basic 20000 at rate 10
       // gives 2000, written over every Provident Fund row of the staff.
       totpf=Math.round(basic*pf/100);
       sql="update pdsalarydetail set xamount="+totpf+" where xstaff='"+sqlText(staff)+"' and xtype='Provident Fund'";
       s=zabinfo.executeSql(sql);
      }
     }
    } else // if name is emtpy loop in names 
    {
     // Staff list for the empty-staff case: every Normal staff of the category. An empty list
     // returns an empty string with nothing written.
     sql = "select xstaff from pdmst where xempstatus='Normal' and xempcategory='"+sqlText(empcat)+"'";
     datarow=zabinfo.getSqlValues(sql);
     if (datarow!=null)
     {
      for (int i=0;i<datarow.length;i++)
      {
       staff = datarow[i];
       // Same per-staff steps as the single-staff branch, with samt and basic worked out for the
       // staff at index i.
       sql = " select xamount from pdsalarydetail where xstaff = '"+sqlText(staff)+"' and xtype='"+sqlText(type)+"' and xvoucher='"+sqlText(voucher)+"' and xdocrow="+docrow;
       result=zabinfo.getSqlValues(sql);
       if(result!=null)
       {
        samt = zabTools.getDouble(result[0]);
       }
       sql = " select sum(xamount) from pdsalarydetail where xstaff = '"+sqlText(staff)+"' and xtype='"+sqlText(type)+"'";
       result=zabinfo.getSqlValues(sql);
       if(result!=null)
       {
        basic=zabTools.getDouble(result[0]);
       }
       
       basic = basic-samt;
       
       sql ="select xrow from pdsalarydetail where xstaff='"+sqlText(staff)+"' order by xrow desc";
       result=zabinfo.getSqlRow(sql);
       if (result!=null)
       {
        row=zabTools.getInt(result[0]);
       }
       
       // row is advanced here, so the insert below uses row directly. That gives the same next
       // number as row+1 in the single-staff branch.
       row++;
       
       if (percent>0)
       {
        amt=Math.round(basic*percent/100);
       }
       
       if (qty>0)
       {
        amt = Math.round(basic*qty);
       }
       
       if (amt!=0)
       {
        sql="update pdsalarydetail set xtype='"+sqlText(type)+"',xamount="+amt+" where xstaff='"+sqlText(staff)+"' and xvoucher='"+sqlText(voucher)+"' and xdocrow="+docrow;
        s=zabinfo.executeSql(sql);
     
        if (s.indexOf("Cannot Add Record")>=0)
        {
         sa = new String[11];
         sa[0]="buffer pdsalarydetail";
         sa[1]="set pdsalarydetail.xstaff="+DQUOTE+staff+DQUOTE;
         sa[2]="set pdsalarydetail.xrow="+(row);
         sa[3]="set pdsalarydetail.xtype="+DQUOTE+type+DQUOTE;
         sa[4]="set pdsalarydetail.xamount="+amt;
         sa[5]="set pdsalarydetail.zauserid="+DQUOTE+zabinfo.ses.getAttribute("email")+DQUOTE;
         sa[6]="set pdsalarydetail.ztime="+DQUOTE+new Timestamp(System.currentTimeMillis())+DQUOTE;
         sa[7]="set pdsalarydetail.xvoucher="+DQUOTE+voucher+DQUOTE;
         sa[8]="set pdsalarydetail.xdocrow="+docrow;
         sa[9]="set pdsalarydetail.xsign="+sign;
         sa[10]="insert pdsalarydetail";
         s= zabDisplay.process(sa,field,zabinfo, form);
        }
       }
       
       //update pf
       if (pf>0 && type.equalsIgnoreCase("Basic"))
       {
        sql = " select sum(xamount) from pdsalarydetail where xstaff = '"+sqlText(staff)+"' and xtype='Basic'";
        result=zabinfo.getSqlValues(sql);
        if (result!=null)
        {
         basic=zabTools.getDouble(result[0]);
        }
        totpf=Math.round(basic*pf/100);
        sql="update pdsalarydetail set xamount="+totpf+" where xstaff='"+sqlText(staff)+"' and xtype='Provident Fund'";
        s=zabinfo.executeSql(sql);
       }
      }
     } else
      return "";
    }
     
   } else
    if (type.equals("OT Amount"))
    {
     double ot = 0;
     // 208 is the hourly divisor, the same one used in processSalary. The amount is hours × (Basic
     // total ÷ 208) × 2.
     double lastday = 208;
     int year=0,month=0;
     sql = "select year(xdate),month(xdate) from pdtrnview where xvoucher='"+sqlText(voucher)+"'";
     datarow=zabinfo.getSqlRow(sql);
     year=zabTools.getInt(datarow[0]);
     month=zabTools.getInt(datarow[1]);
     
     // Hours come from the transaction row matched by voucher and docrow. A missing row makes
     // datarow null, and the next line throws.
     sql ="select xothours from pdtrnview where xvoucher='"+sqlText(voucher)+"' and xrow="+docrow;
     datarow = zabinfo.getSqlRow(sql);
     ot = zabTools.getDouble(datarow[0]);
     
     sql = "select sum(xamount) from pdsalarydetail where xstaff='"+sqlText(staff)+"' and xtype='Basic'";
     datarow=zabinfo.getSqlRow(sql);
     if (datarow!=null)
     {
      basic = zabTools.getDouble(datarow[0]);
     }
     basic = basic/lastday;
     // Worked case: Basic 20800 gives 100 per hour, so 5 hours give round(5 × 100 × 2) = 1000.
     ot=Math.round(ot*basic*2);
     // Writes the amount straight into pdtrndetail for that row, then runs the form's Show action
     // so the new amount appears.
     sql="update pdtrndetail set xamount="+ot+" where xvoucher='"+sqlText(voucher)+"' and xrow="+docrow;
     zabinfo.executeSql(sql);
     zabDisplay.takeAction(zabinfo,form,"Show");
    }
   return "";
  }
   
  /**
   * Rejects a leave header whose date, the form's xdate, already appears among the staff's
   * pdleavedetail rows. A clash returns red HTML text naming the date; no clash returns an empty
   * string. Only the first ten characters (yyyy-mm-dd) of each date are compared.
   */
  public String ValidateBeforeLeaveHeader(String p0)
  {
   int row=0;
   String staff="",date="";
   // sa[0] and sa[1] name the row and staff fields. The date is taken from the form, not from p0.
   sa=zabTools.parse(p0, ",");
   row=zabTools.getInt(zabinfo.get(sa[0]));
   staff=zabinfo.get(sa[1]);
   date = zabDisplay.getField("xdate",form.objects).value;
   Date today = zabTools.getDate(date.substring(0,10));
   Date fdate =null;
   
   sql = "select xdate from pdleavedetail where xstaff='"+sqlText(staff)+"'";
   result = zabinfo.getSqlValues(sql);
   // Scans every leave date of the staff in turn, and the first equal date ends the scan. No rows
   // at all means no clash.
   for (int i=0; result!=null && i<result.length;i++)
   {
     fdate = zabTools.getDate(result[i].substring(0,10));
     if ((fdate.compareTo(today))==0)
      return "<font color=red size=6>Cannot Proceed--Leave Already Taken on "+zabTools.dateDisplay(today+"",'D','-')+"</font>";
   }
   
   return "";
  }

  /**
   * Undo step for ValidateAfterTrnDetail. Before a transaction detail row changes, it deletes the
   * pdsalarydetail rows that row created (same staff, type, voucher and docrow) and rebuilds
   * Provident Fund when the type is basic. Casual categories and non-main types are left alone.
   * Every path returns an empty string.
   */
  public String ValidateBeforeTrnDetail(String p0)
  {
   String voucher="",empcat="",type="",position="",staff="",maintype="";
   int docrow = 0;
   double amt=0.0, basic=0.0, pf=0.0, pfrate=0, totpf=0.0;
   // p0 lists seven field names: voucher, docrow, category, amount, type, position and staff.
   sa=zabTools.parse(p0, ",");
   voucher=zabinfo.get(sa[0]);
   docrow=zabTools.getInt(zabinfo.get(sa[1]));
   empcat=zabinfo.get(sa[2]);
   amt=zabTools.getDouble(zabinfo.get(sa[3]));
   type=zabinfo.get(sa[4]);
   position=zabinfo.get(sa[5]);
   staff=zabinfo.get(sa[6]);
   
   pfrate=zabTools.getDouble(zabinfo.getLookupValue("pddef.xpfconrate(zid = "+id+")")+"");
   
   sql = " select xlong from xcodes where xtype='PD Transaction Type' and xcode = '"+sqlText(type)+"'";
   datarow = zabinfo.getSqlRow(sql);
   // As in the after-hook, a type missing from xcodes leaves datarow null, and this line throws.
   maintype=datarow[0];
   
   if (empcat.equals("Casual"))
    return "";
   
   if (!maintype.startsWith("Main Componant"))
    return "";
    
    {
     // An empty position means the row applied to the whole category, so every Normal staff of
     // that category is cleaned. Otherwise only the named staff is cleaned.
     if (position.equals(""))
     {
      sql= "select xstaff from pdmst where xempcategory='"+sqlText(empcat)+"' and xempstatus='Normal'";
      result=zabinfo.getSqlValues(sql);
      if (result!=null)
      {
       for (int i=0;i<result.length;i++)
       {
        // Deletes the exact row the after-hook wrote for this staff, keeping other vouchers and
        // other rows of the same type.
        sql ="delete from pdsalarydetail where xstaff='"+sqlText(result[i])+"' and xtype='"+sqlText(type)+"' and xvoucher='"+sqlText(voucher)+"' and xdocrow="+docrow;
        zabinfo.executeSql(sql);
        
        // if the deleted type is basic, recalculate pf
        if (type.equalsIgnoreCase("basic"))
        {
         sql="select sum(xamount) from pdsalarydetail where xstaff = '"+sqlText(result[i])+"' and xtype='Provident Fund'";
         datarow=zabinfo.getSqlValues(sql);
         // PF is rebuilt only when the staff still has a non-zero Provident Fund total after the
         // delete.
         if (datarow!=null) 
          pf=zabTools.getDouble(datarow[0]);
       
         if (pf!=0)
         {
          sql = " select sum(xamount) from pdsalarydetail where xstaff = '"+sqlText(result[i])+"' and xtype='Basic'";
          datarow=zabinfo.getSqlValues(sql);
          if (datarow!=null)
          {
           basic=zabTools.getDouble(datarow[0]);
          }
          // Rebuilt from the Basic that remains after the delete: Basic 15000 at rate 10 gives
          // 1500.
          totpf=Math.round(basic*pfrate/100);
          sql="update pdsalarydetail set xamount="+totpf+" where xstaff='"+sqlText(result[i])+"' and xtype='Provident Fund'";
          s=zabinfo.executeSql(sql);
         }
        }
       }
       // Returns once every staff is processed. An empty staff list falls through to the final
       // return.
       return "";
      }
     }
     else
     {
      // Single-staff path keyed by staff, with the same delete and PF rebuild as the loop above.
      sql ="delete from pdsalarydetail where xstaff='"+sqlText(staff)+"' and xtype='"+sqlText(type)+"' and xvoucher='"+sqlText(voucher)+"' and xdocrow="+docrow;
      zabinfo.executeSql(sql);
      
      // if the deleted type is basic, recalculate pf
      if (type.equalsIgnoreCase("basic"))
      {
       sql="select sum(xamount) from pdsalarydetail where xstaff = '"+sqlText(staff)+"' and xtype='Provident Fund'";
       datarow=zabinfo.getSqlValues(sql);
       
       if (datarow!=null) 
        pf=zabTools.getDouble(datarow[0]);
       
       if (pf!=0)
       {
        sql = " select sum(xamount) from pdsalarydetail where xstaff = '"+sqlText(staff)+"' and xtype='Basic'";
        datarow=zabinfo.getSqlValues(sql);
        if (datarow!=null)
        {
         basic=zabTools.getDouble(datarow[0]);
        }
        totpf=Math.round(basic*pfrate/100);
        sql="update pdsalarydetail set xamount="+totpf+" where xstaff='"+sqlText(staff)+"' and xtype='Provident Fund'";
        s=zabinfo.executeSql(sql);
       }
      }
     }
    }
    
   return "";
  }
 
  

	/**
	 * Same apostrophe doubling as sqlText, used by the methods that follow.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

/**
 * Recomputes a staff's monthly PF amount from the master form. It reads staff and basic from
 * form.objects and the rate and effective date from pddef, then asks the database for the day
 * difference between today and that date. It writes basic × rate ÷ 100, rounded, to
 * pdmst.xpfamount and redisplays the form.
 */
public String ValidateAftermst() {
 String staff = zabDisplay.getField("xstaff",form.objects).value;
  Date today = new  Date(System.currentTimeMillis());
  Date pfeffdate = new  Date(System.currentTimeMillis());
  double pfconrate = 0,amt = 0;

  // pddef is read as a single row here, without the zid filter used by the lookups. Column 0 is
  // the rate and column 1 the effective date.
  sql = "select xpfconrate,xpfeffdate from pddef";
  result = zabinfo.getSqlRow(sql);
  pfconrate = zabTools.getDouble(result[0]);
  pfeffdate = zabTools.getDate(result[1].substring(0,10));
 double basic =      zabTools.getDouble(zabDisplay.getField("xbasic",form.objects).value);
 // java.sql.Date prints as yyyy-mm-dd, so both values become SQL date literals, and their
 // difference is a day count computed by the database.
 sql = "select date '"+today+"'-date '"+pfeffdate+"' from pddef";

 result = zabinfo.getSqlValues(sql);
 int diff = zabTools.getInt(result[0]);
 // diff is positive only after the effective date. On the effective date itself and before it, amt
 // stays 0 and the update writes 0. Basic 20000 at rate 10 gives 2000.
 if (diff > 0)
amt = basic*pfconrate/100;
 
  sql = "update pdmst set xpfamount="+Math.round(amt)+" where xstaff='"+escapeSql(staff)+"'";
this.s = zabinfo.executeSql(sql);
  // Redisplays the form so the stored amount is shown.
  zabDisplay.takeAction(zabinfo,form,"Show");
  return "";
}
/**
 * Rewrites an OT detail row's start time. Its date part comes from the row's yearperdate key, and
 * its time part comes from the entered start time.
 */
public String ValidateAfterOTDetail(String param) {
  sa = zabTools.parse(param,",");
	// yearperdate is expected as an eight-digit yyyymmdd number; a shorter value makes the
	// substrings below throw.
	int yearperdate = zabTools.getInt(zabinfo.get(sa[0]));
  String date = yearperdate+"";
  String starttime = zabinfo.get(sa[3]);
  // Rebuilds yyyy-mm-dd from the digits: the first four are the year, then two for the month and
  // two for the day.
  date = date.substring(0,4)+"-"+date.substring(4,6)+"-"+date.substring(6,8);
  String staff = zabinfo.get(sa[1]);
  int row = zabTools.getInt(zabinfo.get(sa[2]));
  Time endtime = null;
System.err.println("first "+starttime);
  // substring(11) keeps everything after the "yyyy-mm-dd " prefix of the entered start time, so
  // the input must be at least eleven characters long.
  date = date+" "+starttime.substring(11);
  // Keyed by yearperdate, staff and row, so only that one detail row changes.
  sql = "update pdotdetail set xstarttime='"+escapeSql(date)+"' where xyearperdate="+yearperdate+" and xstaff='"+escapeSql(staff)+"' and xrow="+row;
this.s = zabinfo.executeSql(sql);

  sql = "select xstarttime,xendtime from pdotdetail where xyearperdate="+yearperdate+" and xstaff='"+escapeSql(staff)+"' and xrow="+row;
	result = zabinfo.getSqlRow(sql);


 sql = "select extract(epoch from xendtime-xstarttime) from pdotdetail where xyearperdate="+yearperdate+" and xstaff='"+escapeSql(staff)+"' and xrow="+row;
result = zabinfo.getSqlValues(sql);

return "";
}
/**
 * Computes a loan's repayment plan and writes it to pdloantrn. A loan whose type starts with PF
 * picks up the pddef interest when its date is on or after the PF loan interest effective date.
 * The total is then split into equal installments, with the remainder added to the last one.
 */
public String ValidateAfterLoan(String param) {
  // Field order in param: voucher, type, loan amount, installment count and date.
  sa = zabTools.parse(param,",");
  String voucher = zabinfo.get(sa[0]);
  String type = zabinfo.get(sa[1]);
  double loanamt = zabTools.getDouble(zabinfo.get(sa[2]));
  int installment = zabTools.getInt(zabinfo.get(sa[3]));
  String date = zabinfo.get(sa[4]); 
double interest = 0,instamt = 0,totamt = loanamt,lastinst = 0;
String pfeffdate = "";
int dif = 0;
	
if (type.startsWith("PF")){
this.sql = "select xpfloanintrate,xpfloaninteffdate from pddef";
result = zabinfo.getSqlRow(this.sql);

interest= zabTools.getDouble(result[0]);
pfeffdate = result[1].substring(0,10);
//interest applies only from the pf loan interest effective date on
dif = zabTools.getDate(date.substring(0,10)).compareTo(zabTools.getDate(pfeffdate));
// Worked case: 10000 at 5 percent gives 500 interest, for a total of 10500.
if (dif >= 0){
	totamt = (loanamt * interest)/100;
	totamt = loanamt + totamt;
	}

  }
// Remainder after equal division. A total of 10000 in 3 installments gives 10000 % 3 = 1, so each
// installment is 3333 and the last is 3334. A total of 10500 in 4 installments leaves remainder 0
// and 2625 each. An installment count of 0 makes both values NaN in floating point.
lastinst = totamt%installment;

instamt = (totamt - lastinst)/installment;
// xinterest stores the configured rate for PF loans even when the date precedes the effective date
// and the total was not raised. Other types store 0.
this.sql = "update pdloantrn set xinterest="+interest+",xtotamt="+totamt;
this.sql+=",xinsamt="+instamt+",xlastinsamt="+(instamt+lastinst)
+" where xvoucher='"+escapeSql(voucher)+"'";
this.s = zabinfo.executeSql(this.sql);
// Redisplays the loan form with the computed values.
zabDisplay.takeAction(zabinfo,form,"Show");
return "";
}


/**
 * Estimates a staff's income tax from the master form and stores monthly tax, PF, investment
 * amount, salary and deduction in pdmst. The annual taxable total is built from basic, house rent,
 * medical, conveyance, festival bonus and PF, and reduced by the pddef exemptions. It is then
 * taxed slab by slab from pdtaxdetail, raised to the pdtaxheader minimum, reduced by the
 * investment rebate and divided by 12.
 */
public String TaxCalculation() {
String resultrow[] = null;
Date today = new  Date(System.currentTimeMillis());
Date pfeffdate = new  Date(System.currentTimeMillis());
Date inveffdate = new  Date(System.currentTimeMillis());
Date hrenteffdate = new  Date(System.currentTimeMillis());
double totamt=0,deduction=0,totpayable=0,hrent=0,medical=0,conveyance=0,invamt=0,bonus=0;
String staff = zabDisplay.getField("xstaff",form.objects).value;
double basic = zabTools.getDouble(zabDisplay.getField("xbasic",form.objects).value);
// Annual basic. House rent, medical and conveyance are annualised further down, after the monthly
// salary total is taken.
double totbasic =(basic) * 12;
hrent = zabTools.getDouble(zabDisplay.getField("xhrent",form.objects).value);
medical = zabTools.getDouble(zabDisplay.getField("xmedical",form.objects).value);
conveyance = zabTools.getDouble(zabDisplay.getField("xconveyance",form.objects).value);
double nightallowance = zabTools.getDouble(                               zabDisplay.getField("xnightallowance",form.objects).value);
double shoeallowance = zabTools.getDouble(                              zabDisplay.getField("xshoeallowance",form.objects).value);
invamt = 0;

// The first Festival Bonus header supplies a multiple of monthly basic: basic 10000 with xqtybonus
// 2 adds 20000. Without a header, nothing is added.
this.sql = "select xqtybonus from pdbonusheader where xtype='Festival Bonus'";
datarow = zabinfo.getSqlRow(this.sql);
if (datarow != null){
bonus = basic * zabTools.getDouble(datarow[0]);
}
// Monthly salary total, taken before the next three lines turn those allowances into annual
// figures.
double totsalary = basic+hrent+medical+conveyance;
hrent = hrent*12;
medical = medical*12;
conveyance = conveyance*12;
// Annual gross before exemptions. For example, 120000 basic + 20000 bonus + 60000 rent + 12000
// medical + 12000 conveyance = 224000.
totamt = totbasic + bonus+hrent+medical+conveyance;
this.sql = "select xpfconrate,xpfeffdate,";
this.sql+="xconveyancelimit,xinvrebaterate,xinvlimitper,xinvlimitmax,";
this.sql+="xinveffdate,xhrentper,xhrentmax,xhrenteffdate,xfreefurrate,xmedexemption";
this.sql+=" from pddef";
// One pddef row supplies all twelve settings. Indexes 0–2 and 7–11 are read next and 3–6 after the
// slab loop. The loop uses datarow and resultrow, so result still holds this row when 3–6 are
// read.
result = zabinfo.getSqlRow(this.sql);
double pfrate = zabTools.getDouble(result[0]);
pfeffdate =zabTools.getDate(result[1].substring(0,10));
// From the PF effective date onward, pfrate holds the monthly PF amount, basic × rate ÷ 100, which
// is added once to the annual total. Basic 10000 at rate 10 adds 1000. Before that date it is 0.
if (today.getTime() >= pfeffdate.getTime() ) {
pfrate = basic*pfrate/100;
totamt+=pfrate;
} else
pfrate = 0;
//conveyance tax calculation
double conveyancelimit = zabTools.getDouble(result[2]);
// The conveyance exemption is the annual conveyance, capped at the limit: 12000 against a 30000
// limit removes 12000.
if (conveyance > conveyancelimit)
deduction = conveyancelimit;
else
deduction = conveyance;
totamt -=deduction;
deduction = 0;
//house rent calculation

double hrentper = zabTools.getDouble(result[7]); 
double hrentmax = zabTools.getDouble(result[8]);
hrenteffdate =zabTools.getDate(result[9].substring(0,10));
deduction = 0; 
// The house rent exemption applies from its effective date: annual basic × hrentper ÷ 100, capped
// at hrentmax. Basic 120000 at 50 percent gives 60000 unless the cap is lower.
if (today.getTime() >= hrenteffdate.getTime() ) {
		deduction = (totbasic*hrentper)/100;
		if (deduction > hrentmax)
		 deduction = hrentmax;
}
	totamt -= deduction;
 	deduction = 0; 	
	
//medical reibate calculation
double medexcemption = zabTools.getDouble(result[11]);
// The medical exemption is a percentage of the annual medical allowance and has no effective date.
deduction = (medical*medexcemption)/100;
totamt -=deduction;
// The taxable total is kept here because the slab loop consumes totamt. The investment allowance
// below is based on this copy.
totpayable = totamt;
//Tax calculation start
int year = zabTools.getInt(today.toString().substring(0,4));
this.sql = "select xrow from pdtaxdetail where xyear="+year;
// Row numbers of this year's slabs. If there are no slabs, resultrow is null and the loop below
// throws.
resultrow = zabinfo.getSqlValues(this.sql);
double taxslab=0,taxrate=0,taxamt=0,taxpayable=0;
// Minimum tax for the year from pdtaxheader. The computed tax is raised to it after the slab loop,
// before the rebate is subtracted.
double taxmin = zabTools.getDouble(zabinfo.getLookupValue("pdtaxheader.xlmin(xyear = "+year+")")+"");

// Slabs are taxed in the order the row query returns them. Each full slab is taxed at its rate and
// removed from the remainder; the first slab larger than the remainder taxes only the remainder
// and stops the loop. A total of 400000 with slabs 150000 at 0, 100000 at 10 and 300000 at 15
// gives 0 + 10000 + 22500 = 32500.
for (int i=0;i < resultrow.length;i++) {
	this.sql = "select xtaxslab,xtaxrate from pdtaxdetail where xrow="+zabTools.getInt(resultrow[i])+" and xyear="+year;
	datarow = zabinfo.getSqlRow(this.sql);
	taxslab = zabTools.getDouble(datarow[0]);
	taxrate = zabTools.getDouble(datarow[1]);
	if(totamt > taxslab){
		taxamt = (taxslab*taxrate)/100;
		taxpayable += taxamt;
		totamt-=taxslab;
	}else{
		taxamt = (totamt*taxrate)/100;
		taxpayable += taxamt;
		break;
	}
}
//end of tax calculation
if (taxpayable < taxmin)
 taxpayable = taxmin;
// 	investment rebate Calculation start 	
invamt = 0; 
double invper = zabTools.getDouble(result[4]);
double invrebate = zabTools.getDouble(result[3]);
double invmax = zabTools.getDouble(result[5]);
inveffdate = zabTools.getDate(result[6].substring(0,10));
	deduction = 0;
	// The investment allowance is invper percent of the taxable total, or 20 percent when invper
	// is not positive. From the effective date it is capped at invmax and earns a rebate of
	// invrebate percent: 400000 × 20% = 80000, capped at 60000, then a 10 percent rebate = 6000.
	// Before the date both are 0.
	invamt = (totpayable*(invper > 0 ? invper : 20))/100;
	if (today.getTime() >= inveffdate.getTime() ) {
		if (invamt > invmax)
		  invamt = invmax;
		deduction = (invamt * invrebate)/100; 
	}
	else {
		invamt = 0;
	}
	// The rebate comes off the annual tax before the division into twelve monthly amounts, and a
	// negative result is stored as 0.
	taxpayable = taxpayable - deduction;
taxpayable = taxpayable/12;
if (taxpayable < 0)
taxpayable = 0;

// The stored deduction is monthly tax plus monthly PF.
deduction = taxpayable + pfrate; 
totpayable = (totpayable-(2 * pfrate))-deduction;


// The write uses the monthly salary total from before annualisation, together with the monthly tax
// and PF computed above.
sql = "update pdmst set xinvamt="+invamt+",xamount="+totsalary;
sql+= ",xpfamount="+pfrate+",xtaxamt="+taxpayable+",xdeduction="+deduction;
sql+=" where xstaff='"+escapeSql(staff)+"'";
zabinfo.executeSql(sql);
 zabDisplay.takeAction(zabinfo,form,"Show");

return "";
}
//Delete Ot which entered by mistake
public String OtDelete (String param){
String s = "",sql = "";
String result []= null;
String[] sa = zabTools.parse(param,",");
String fdate = zabinfo.dateInput(zabinfo.get(sa[0]));
String fstaff = zabinfo.get(sa[1]);
String tstaff = zabinfo.get(sa[2]);
// dateInput converts fdate into the form getDate accepts, and fromDate then prints as yyyy-mm-dd
// in the query.
Date fromDate = zabTools.getDate(fdate);
long fdate1 = fromDate.getTime();
int yearperdate = 0;
sql = "select xyearperdate from pdot where xdate='"+fromDate+"'";
result = zabinfo.getSqlRow(sql);
yearperdate = zabTools.getInt(result[0]);

// The range compares staff codes as text, so the bounds follow string order rather than numeric
// order.
sql = "select xstaff from pdotdetail where xstaff >= '"+escapeSql(fstaff)+"' and xstaff <= '"+escapeSql(tstaff)+"' and xyearperdate="+yearperdate;
result= zabinfo.getSqlValues1(sql);
// One delete per listed staff. A staff listed twice only repeats a delete that then finds nothing.
for(int i = 0;i<result.length;i++){
	sql = "delete from pdotdetail where xyearperdate= "+yearperdate+" and xstaff= '"+escapeSql(result[i])+"'";
	zabinfo.executeSql(sql);
	}
return "";
}
//Delete all pdot and pdotdetail when ot is entered by mistake
public String AllDelete (String param){
String s = "",sql = "";
String result []= null;
String[] sa = zabTools.parse(param,",");
// param names two fields: year and period.
int year = zabTools.getInt(zabinfo.get(sa[0]));
int per = zabTools.getInt(zabinfo.get(sa[1]));

sql = "delete from pdotdetail where xyear= "+year+" and xper= "+per;
zabinfo.executeSql(sql);
sql = "delete from pdot where xyear= "+year+" and xper= "+per;
zabinfo.executeSql(sql);
return "";
}
//Update the leave balance from the absent detail, inserting the row when the update finds none
public String Leave (String param){
	String s = "",sql = "";
	String result []= null;
	String[] sa = zabTools.parse(param,",");
	// Tokens are year, staff, leave type and period, in that order, so the period is the fourth
	// token.
	int year = zabTools.getInt(zabinfo.get(sa[0]));
	int per = zabTools.getInt(zabinfo.get(sa[3]));
	String staff = zabinfo.get(sa[1]);
	String type = zabinfo.get(sa[2]);
	
	// The sum covers every period of the year, so the balance is a year-to-date total rather than
	// the days of one period.
	sql = "select sum(xday) from pdabsentdetail where xyear= "+year+" and xstaff= '"+escapeSql(staff)+"' and xtypeleave='"+escapeSql(type)+"'";
	result= zabinfo.getSqlRow(sql);
	int leave = zabTools.getInt(result[0]);
	
	sql = "update pdleavebal set xday = "+leave+" where xyear="+year+" and xper="+per+" and xstaff = '"+escapeSql(staff)+"' and xtypeleave='"+escapeSql(type)+"'";
	s= zabinfo.executeSql(sql);
	// The update changes only an existing balance row. When the returned text contains "Cannot Add
	// Record", a new pdleavebal row is inserted with the same values.
	if(s.indexOf("Cannot Add Record") >= 0){
		String[] mysa = new String[9];
		mysa[0] = "buffer pdleavebal";
		mysa[1] = "set pdleavebal.xyear="+year;
		mysa[2] = "set pdleavebal.xper="+per;
		mysa[3] = "set pdleavebal.xstaff="+'"'+staff+'"';
		mysa[4] = "set pdleavebal.xday="+leave;
		mysa[5] = "set pdleavebal.zauserid="+'"'+zabinfo.ses.getAttribute("email")+'"';
		mysa[6] = "set pdleavebal.ztime="+'"'+new Timestamp(System.currentTimeMillis())+'"';
		mysa[7] = "set pdleavebal.xtypeleave="+'"'+type+'"';
		mysa[8] = "insert pdleavebal";

		s = zabDisplay.process(mysa,field,zabinfo,form);
	}
	return "";
	}

 
  /**
   * Builds pdbal, the per-period salary lines, for every Normal staff of one category. It refuses
   * a period that already has a pdballog entry, closes the previous period, then clears and
   * rebuilds this period's rows. Each staff gets master components with absence deductions, one
   * loan installment, per-staff and category transactions, OT pay and a rebuilt Provident Fund.
   * Because loans and OT closed in this period are reopened first, the run can be repeated until
   * the period is confirmed.
   */
  public String processSalary(String param)
  {

    double lastday = 0.0;
    // average number of days in a month (365 / 12)
    lastday = 30.416_666_666_666_668D;
    this.sa = zabTools.parse(param, ",");

    // Tokens are year, period and employee category.
    int year = zabTools.getInt(this.zabinfo.get(this.sa[0]));
    int leapyear = year % 4;
    int per = zabTools.getInt(this.zabinfo.get(this.sa[1]));
    String empcategory = this.zabinfo.get(this.sa[2]);
    int lastyear = year;
    int lastper = per - 1;

    int firstdays = 0;
    int lastdays = 0;
    int totoffdays = 0; int lwp = 0;

    // pddef's xoffset shifts the calendar period into the tax period.
    this.sql = "select xyear,xoffset from pddef";
    this.result = this.zabinfo.getSqlRow(this.sql);
    int taxyear = year;
    int offset = zabTools.getInt(this.result[1]);
    int taxper = per;
    // Worked case with offset 6: period 3 gives 9, which is at most 12, so the tax year becomes
    // year-1 with tax period 9. Period 8 gives 14, so the tax period is 2 in the same year.
    taxper = 12 + taxper - offset;
    if (taxper <= 12)
      taxyear--;
    else {
      taxper -= 12;
    }
    double percent = 0.0; double qty = 0.0; double basic = 0.0; double amount = 0.0; double insamt = 0.0; double adjustment = 0.0; double arrear = 0.0; double othours = 0.0;
    double dayssalded = 0.0;
    double pfper = 0.0;
    int row = 0;
    String voucher = "";
    String staff = "";
    String position = "";
    String type = ""; String comptype = "";

    Date toatenddate = zabTools.getDate(new StringBuilder().append("").append(year).append("-").append(per).append("-").append("01").toString());
    Date lastdate = null;
    Date datejoin = null;
    Date twodate = zabTools.getDate("2999-01-01");
    Date enddate = zabTools.getDate("2999-01-01");
    Date today = new Date(System.currentTimeMillis());
    // The round trip through yyyy-mm-dd text drops the time of day, so comparisons with date-only
    // values work on whole days.
    today = zabTools.getDate(today.toString().substring(0, 10));
    Date dateeff = new Date(System.currentTimeMillis());
    // Any pdballog row for this year and period blocks the run, whatever its status. The row for
    // the previous period is the one this run writes itself.
    this.sql = new StringBuilder().append("select xstatus from pdballog where xyear=").append(year).append(" and xper=").append(per).toString();
    this.result = this.zabinfo.getSqlRow(this.sql);
    if (this.result != null) {
      return "<font color=red size=6>Cannot Proceed--Salary Process Confirmed For The Given Year and Period</font>";

    }

    // Period 1 looks back to period 12 of the previous year.
    if (lastper == 0) {
      lastyear--;
      lastper = 12;
    }

    // Marks the previous period Closed, inserting the pdballog row when the update reports "Cannot
    // Add Record".
    this.sql = new StringBuilder().append("update pdballog set xstatus='Closed' where xyear=").append(lastyear).append(" and xper=").append(lastper).toString();
    this.s = this.zabinfo.executeSql(this.sql);
    if (this.s.indexOf("Cannot Add Record") >= 0) {
      this.sa = new String[7];
      this.sa[0] = "buffer pdballog";
      this.sa[1] = new StringBuilder().append("set pdballog.xyear=").append(lastyear).toString();
      this.sa[2] = new StringBuilder().append("set pdballog.xper=").append(lastper).toString();
      this.sa[3] = "set pdballog.xstatus=\"Closed\"";
      this.sa[4] = new StringBuilder().append("set pdballog.zauserid=\"").append(this.zabinfo.ses.getAttribute("email")).append('"').toString();
      this.sa[5] = new StringBuilder().append("set pdballog.ztime=\"").append(new Timestamp(System.currentTimeMillis())).append('"').toString();
      this.sa[6] = "insert pdballog";
      this.s = zabDisplay.process(this.sa, this.field, this.zabinfo, this.form);
    }

    // Clears this category's pdbal rows for the period, so a rerun starts from nothing. Other
    // categories keep theirs.
    this.sql = new StringBuilder().append("delete from pdbal where xyear=").append(year).append(" and xper=").append(per).append(" and xempcategory='").append(sqlText(empcategory)).append("'").toString();
    this.s = this.zabinfo.executeSql(this.sql);

    // Reopens loans that an earlier run of this same period closed. The loan step below stamps
    // this year and period when it closes a loan, so the rerun sees those loans again.
    this.sql = new StringBuilder().append("select xvoucher from pdloantrn where xstatus='Closed' and xyear=").append(year).append(" and xper=").append(per).toString();
    this.datarow = this.zabinfo.getSqlValues(this.sql);
    if (this.datarow != null) {
      for (int j = 0; j < this.datarow.length; j++) {
        this.sql = new StringBuilder().append("update pdloantrn set xstatus='Open' where xstatus='Closed' and xyear=").append(year).append(" and xper=").append(per).append(" and xvoucher='").append(this.datarow[j]).append("'").toString();
        this.s = this.zabinfo.executeSql(this.sql);
      }

    }

    // The same reset for OT detail that the OT step near the end of the staff loop closed in this
    // period.
    this.sql = new StringBuilder().append("update pdotdetail set xstatus='Open' where xstatus='Closed' and xyear=").append(year).append(" and xper=").append(per).toString();
    this.s = this.zabinfo.executeSql(this.sql);

    // Main loop, one pass per Normal staff of the category. row restarts at 0 for each staff, so
    // (year, period, staff, row) stays distinct.
    this.sql = new StringBuilder().append("select xstaff from pdmst where xempcategory='").append(sqlText(empcategory)).append("' and xempstatus='Normal'").toString();
    this.result = this.zabinfo.getSqlValues(this.sql);
    if (this.result != null) {
      for (int i = 0; i < this.result.length; i++) {
        row = 0;
        staff = this.result[i];

        // Position groups the PF rebuild at the end of the loop, and xpercent is the staff's PF
        // percentage used there.
        this.sql = new StringBuilder().append("select xposition,xpercent from pdmst where xstaff='").append(staff).append("'").toString();
        this.datarow = this.zabinfo.getSqlRow(this.sql);
        position = this.datarow[0];
        pfper = zabTools.getDouble(this.datarow[1]);

        // Master components summed per type and transaction kind, leaving out the 'Bonus & Other
        // Charges' group, which processBonus and processChargeService write to pdbonusbal.
        this.sql = new StringBuilder().append("select xtype,xtypetrn,xdatejoin,xenddate,sum(xamount) from pdmstview where xstaff='").append(staff).append("'").toString();
        this.sql += " and xlong<>'Bonus & Other Charges'";
        this.sql += " group by xtype,xtypetrn,xdatejoin,xenddate";
        this.resultrow = this.zabinfo.getSqlRows(this.sql);
        if (this.resultrow != null) {
          for (int j = 0; j < this.resultrow.length; j++)
          {
            totoffdays = 0;
            adjustment = 0.0;
            lwp = 0;

            // row advances before the skip below, so a skipped component leaves a gap in the
            // numbering.
            row += 1;

            amount = zabTools.getDouble(this.resultrow[j][4]);

            // Zero or negative master amounts are skipped.
            if (amount <= 0.0) {
              continue;
            }
            datejoin = zabTools.getDate(this.resultrow[j][2].substring(0, 10));
            enddate = zabTools.getDate(this.resultrow[j][3].substring(0, 10));

            // Absence days by type for this staff and period. The same query runs again for each
            // component.
            this.sql = new StringBuilder().append("select xtype,sum(xday) from pdabsentview where xstaff='").append(staff).append("' and xyear=").append(year).append(" and xper=").append(per).append(" group by xtype").toString();
            this.detailrow = this.zabinfo.getSqlRows(this.sql);
            if (this.detailrow != null) {
              // Suspend, Absent and LWP days are added together as unpaid days; other absence
              // types count for nothing.
              for (int k = 0; k < this.detailrow.length; k++) {
                type = this.detailrow[k][0];
                if (type.equals("Suspend")) {
                  lwp += zabTools.getInt(this.detailrow[k][1]);
                }
                if (type.equals("Absent")) {
                  lwp += zabTools.getInt(this.detailrow[k][1]);
                }
                if (type.equals("LWP")) {
                  lwp += zabTools.getInt(this.detailrow[k][1]);
                }
              }
            }
            // Only Basic, Conveyance and Provident Fund lose pay for unpaid days. Other components
            // keep their full amount.
            if ((lwp > 0) && (this.resultrow[j][0].equals("Basic"))) {
              totoffdays += lwp;
            }
            if ((lwp > 0) && (this.resultrow[j][0].equals("Conveyance"))) {
              totoffdays += lwp;
            }

            if ((lwp > 0) && (this.resultrow[j][0].equals("Provident Fund"))) {
              totoffdays += lwp;
            }

            // The deduction is the component's daily rate times the days. Basic 30000 ÷ 30.4167 =
            // 986.30 a day, and 3 days give 2958.9, rounded to 2959.
            if (totoffdays > 0) {
              adjustment = amount / lastday;
              adjustment = Math.round(adjustment * totoffdays);
            }

            // The full amount and the deduction go into separate columns. The PF rebuild at the
            // end subtracts xadjustment from xamount.
            insertIntoBal(year, per, staff, row, this.resultrow[j][0], Math.round(amount), "", Math.round(adjustment), 0.0D, 0.0D, taxyear, taxper, position, empcategory);
          }
        }

        // One loan row per staff is read from pdloanbalview in a run.
        this.sql = new StringBuilder().append("select xvoucher,xinsamt,xdateeff,xtype,xinstallment,xbalance from pdloanbalview where xstaff='").append(staff).append("'").toString();
        this.datarow = this.zabinfo.getSqlRow(this.sql);
        if (this.datarow != null) {
          row++;
          voucher = this.datarow[0];
          dateeff = zabTools.getDate(this.datarow[2].substring(0, 10));
          // An installment is taken only once the loan's effective date has arrived.
          if (dateeff.getTime() <= today.getTime()) {
            // last installment takes the remaining balance
            if (zabTools.getInt(this.datarow[4]) == 1)
              insamt = zabTools.getDouble(this.datarow[5]);
            else {
              insamt = zabTools.getDouble(this.datarow[1]);
            }
            // The loan's type becomes the pdbal type and its voucher is kept, which links the line
            // to the loan.
            insertIntoBal(year, per, staff, row, this.datarow[3], Math.round(insamt), voucher, 0.0D, 0.0D, 0.0D, taxyear, taxper, position, empcategory);
          }
        }

        // After the installment, a loan with 0 installments left is closed and stamped with this
        // period. Otherwise only the stamp is updated.
        this.sql = new StringBuilder().append("select xinstallment from pdloanbalview where xvoucher='").append(voucher).append("'").toString();
        this.datarow = this.zabinfo.getSqlRow(this.sql);
        if (this.datarow != null) {
          if (zabTools.getDouble(this.datarow[0]) == 0.0D) {
            this.sql = new StringBuilder().append("update pdloantrn set xstatus='Closed',xyear=").append(year).append(",xper=").append(per).append(" where xvoucher='").append(voucher).append("'").toString();
            this.s = this.zabinfo.executeSql(this.sql);
          }
          else
          {
            this.sql = new StringBuilder().append("update pdloantrn set xyear=").append(year).append(",xper=").append(per).append(" where xvoucher='").append(voucher).append("'").toString();
            this.s = this.zabinfo.executeSql(this.sql);
          }

        }

        // Basic total from pdsalarydetail, the base for percent, qty and day-based transactions.
        // datarow is read unchecked, so the sum query must return a row.
        this.sql = new StringBuilder().append("select sum(xamount) from pdsalarydetail where xstaff='").append(staff).append("' and xtype='Basic'").toString();
        this.datarow = this.zabinfo.getSqlValues(this.sql);
        basic = zabTools.getDouble(this.datarow[0]);

        // Per-staff transactions of the period, summed by type.
        this.sql = "select xtype,sum(xamount),sum(xadjustment),sum(xarrear),sum(xothours),xlong";
        this.sql += " from pdtrnview where xstaff='";
        this.sql = new StringBuilder().append(this.sql).append(staff).append("' and xyear=").append(year).append(" and xper=").append(per).toString();
        this.sql += " group by xtype,xlong";
        this.resultrow = this.zabinfo.getSqlRows(this.sql);
        if (this.resultrow != null) {
          for (int j = 0; j < this.resultrow.length; j++) {
            amount = zabTools.getDouble(this.resultrow[j][1]);
            comptype = this.resultrow[j][5];
            row += 1;
            // Percent, qty and days come from the first matching transaction row of the type.
            this.sql = new StringBuilder().append("select xpercent,xqty,xdayssalded from pdtrnview where xstaff='").append(staff).append("' and xyear=").append(year).append(" and xper=").append(per).append(" and xtype='").append(this.resultrow[j][0]).append("'").toString();
            this.datarow = this.zabinfo.getSqlRow(this.sql);
            percent = zabTools.getDouble(this.datarow[0]);
            qty = zabTools.getDouble(this.datarow[1]);
            dayssalded = zabTools.getDouble(this.datarow[2]);
            // Later rules win: days deducted override qty, which overrides percent. With Basic
            // 30000, percent 10 gives 3000, qty 2 gives 60000, and 2 days give round(30000 ÷
            // 30.4167 × 2) = 1973.
            if (percent > 0.0D)
              amount = Math.round(basic * percent / 100.0D);
            if (qty > 0.0D)
              amount = Math.round(basic * qty);
            if (dayssalded > 0.0D) {
              amount = Math.round(basic / lastday * dayssalded);
            }
            // Normal transactions add their amount together with adjustment, arrear and OT hours.
            // Main-component transactions enter with amount 0 and carry only those three values.
            // Other kinds of transaction are not written.
            if (comptype.equals("Normal")) {
              insertIntoBal(year, per, staff, row, this.resultrow[j][0], Math.round(amount), "", Math.round(zabTools.getDouble(this.resultrow[j][2])), Math.round(zabTools.getDouble(this.resultrow[j][3])), Math.round(zabTools.getDouble(this.resultrow[j][4])), taxyear, taxper, position, empcategory);

              // A day deduction is also copied to xdaysdedvar on the staff's positive Basic line.
              // The PF rebuild and the variance run both read that column.
              if (dayssalded > 0.0D) {
                this.sql = new StringBuilder().append("update pdbal set xdaysdedvar=").append(Math.round(amount)).append(" where xstaff='").append(staff).append("' and xyear=").append(year).append(" and xper=").append(per).toString();
                this.sql += " and xtype='Basic' and xamount>0";
                this.zabinfo.executeSql(this.sql);
              }
            }
            else if (comptype.startsWith("Main Componant")) {
              insertIntoBal(year, per, staff, row, this.resultrow[j][0], 0.0D, "", Math.round(zabTools.getDouble(this.resultrow[j][2])), Math.round(zabTools.getDouble(this.resultrow[j][3])), Math.round(zabTools.getDouble(this.resultrow[j][4])), taxyear, taxper, position, empcategory);

            }

          }

        }

        // components defined for the whole category rather than for a single staff
        this.sql = "select xtype,sum(xamount),sum(xadjustment),sum(xarrear),sum(xothours),xlong";
        // Rows stored with an empty staff apply to the whole category, and each staff in the loop
        // receives them based on its own Basic.
        this.sql += " from pdtrnview where xstaff='' and xempcategory='";
        this.sql = new StringBuilder().append(this.sql).append(sqlText(empcategory)).append("' and xyear=").append(year).append(" and xper=").append(per).toString();
        this.sql += " group by xtype,xlong";
        this.resultrow = this.zabinfo.getSqlRows(this.sql);
        if (this.resultrow != null) {
          for (int j = 0; j < this.resultrow.length; j++) {
            amount = zabTools.getDouble(this.resultrow[j][1]);
            comptype = this.resultrow[j][5];
            row += 1;
            // The same precedence of percent, qty and days as for per-staff transactions, applied
            // to this staff's Basic.
            this.sql = new StringBuilder().append("select xpercent,xqty,xdayssalded from pdtrnview where xstaff='' and xempcategory='").append(sqlText(empcategory)).append("' and xyear=").append(year).append(" and xper=").append(per).append(" and xtype='").append(this.resultrow[j][0]).append("'").toString();
            this.datarow = this.zabinfo.getSqlRow(this.sql);
            percent = zabTools.getDouble(this.datarow[0]);
            qty = zabTools.getDouble(this.datarow[1]);
            dayssalded = zabTools.getDouble(this.datarow[2]);

            if (percent > 0.0D)
              amount = Math.round(basic * percent / 100.0D);
            if (qty > 0.0D) {
              amount = Math.round(basic * qty);
            }

            if (dayssalded > 0.0D) {
              amount = Math.round(basic / lastday * dayssalded);
            }
            // Same Normal and main-component handling as in the per-staff block above.
            if (comptype.equals("Normal")) {
              insertIntoBal(year, per, staff, row, this.resultrow[j][0], Math.round(amount), "", Math.round(zabTools.getDouble(this.resultrow[j][2])), Math.round(zabTools.getDouble(this.resultrow[j][3])), Math.round(zabTools.getDouble(this.resultrow[j][4])), taxyear, taxper, position, empcategory);

              if (dayssalded > 0.0D) {
                this.sql = new StringBuilder().append("update pdbal set xdaysdedvar=").append(Math.round(amount)).append(" where xstaff='").append(staff).append("' and xyear=").append(year).append(" and xper=").append(per).toString();
                this.sql += " and xtype='Basic' and xamount>0";
                this.sql = this.zabinfo.executeSql(this.sql);
              }
            }
            else if (comptype.startsWith("Main Componant")) {
              insertIntoBal(year, per, staff, row, this.resultrow[j][0], 0.0D, "", Math.round(zabTools.getDouble(this.resultrow[j][2])), Math.round(zabTools.getDouble(this.resultrow[j][3])), Math.round(zabTools.getDouble(this.resultrow[j][4])), taxyear, taxper, position, empcategory);
            }

          }

        }

        // All OT hours of the staff in pdotamountview. Basic 20800 and 10 hours give 100 × 10 × 2
        // = 2000, and zero pay adds no line.
        this.sql = new StringBuilder().append("select sum(xothours) from pdotamountview where xstaff='").append(staff).append("'").toString();
        this.datarow = this.zabinfo.getSqlValues(this.sql);
        if (this.datarow != null) {
          row++;
          othours = zabTools.getDouble(this.datarow[0]);
          // hourly rate from 208 working hours a month, paid at double rate
          amount = basic / 208.0D;
          amount = othours * amount * 2.0D;
          if (amount > 0.0D) {
            insertIntoBal(year, per, staff, row, "OT Amount", Math.round(amount), "", 0.0D, 0.0D, Math.round(othours), taxyear, taxper, position, empcategory);
          }
        }

        // Marks the staff's open Amount OT as closed in this period. That is the state the reset
        // at the start of a rerun undoes.
        this.sql = new StringBuilder().append("update pdotdetail set xstatus='Closed',xyear=").append(year).append(",xper=").append(per).toString();
        this.sql += new StringBuilder().append(" where xstaff='").append(staff).append("' and xstatus='Open' and xtype='Amount'").toString();
        this.s = this.zabinfo.executeSql(this.sql);

        // Net Basic for the position in this period: amount − adjustment + arrear − day deduction.
        this.sql = "select sum(xamount),sum(xadjustment),sum(xarrear),sum(xdaysdedvar)";
        this.sql += " from pdbal where xposition='";
        this.sql = new StringBuilder().append(this.sql).append(position).append("' and xyear=").append(year).append(" and xper=").append(per).toString();

        this.sql += " and xtype='Basic'";
        this.datarow = this.zabinfo.getSqlRow(this.sql);
        // Worked case: 30000 − 2959 + 0 − 0 = 27041.
        double finalbasic = zabTools.getDouble(this.datarow[0]) - zabTools.getDouble(this.datarow[1]) + zabTools.getDouble(this.datarow[2]) - zabTools.getDouble(this.datarow[3]);

        double pf = 0.0D;
        // A position with a master Provident Fund amount gets its PF line rewritten from the net
        // Basic: 27041 at 10 percent gives 2704.
        this.sql = new StringBuilder().append("select sum(xamount) from pdmstview where xposition='").append(position).append("' and xtype='Provident Fund'").toString();
        this.datarow = this.zabinfo.getSqlValues(this.sql);
        if (this.datarow != null) {
          pf = zabTools.getDouble(this.datarow[0]);
        }
        if (pf > 0.0D) {
          this.sql = new StringBuilder().append("update pdbal set xamount=").append(Math.round(finalbasic * pfper / 100.0D)).append(" where xyear=").append(year).append(" and xper=").append(per).append(" and xstaff='").append(staff).append("'").toString();
          this.sql += " and xtype='Provident Fund'";
          this.s = this.zabinfo.executeSql(this.sql);
        }
      }

      // Reached after the staff loop. An empty staff list returns the same empty string further
      // down.
      return "";
    }

    return "";
  }
    

    /**
     * Rebuilds pdvariance, a comparison of this period with the previous one, from pdbal and
     * pdtrnview. Main rows list joiners as Added and leavers as Removed. Other rows list amounts,
     * category-wide amounts matched to staff by position, arrears, adjustments, day deductions and
     * percent-based amounts, each written for both periods. Before writing an amount, the method
     * looks in pdvariance for the same staff, type and period: a positive amount there makes the
     * new row carry 0; otherwise the pdbal total is used.
     */
    public String processVariancelast(String pa)
    {
        String staff     = "";
        String[] variance = null;
        String[][] typecheck = null;
        String position  = "";        
        sa             = zabTools.parse(pa,",");
        int year       = zabTools.getInt(zabinfo.get(sa[0]));
        int per        = zabTools.getInt(zabinfo.get(sa[1]));
        // Period 1 compares with period 12 of the previous year.
        int yearlast   = year;
        int perlast    = per - 1;
        if (perlast==0)
        {
            perlast    = 12;
            yearlast   = year - 1;
        }  
        // One row counter for the whole run, so xrow numbers stay distinct across every section.
        int row        = 0;
        double amount  = 0.0;
        
        
        //delete all records from variance
        sql = "delete from pdvariance";
        zabinfo.executeSql(sql);
              

        //insert employee from new recruitment to variance.
        sql = "select xstaff from pdmst where year(xdatejoin)="+year+" and month(xdatejoin)="+per;        
        sql+= " and left(xstaff,4)='EID-'";
        result = zabinfo.getSqlValues(sql);
        if (result!=null)
        {
            for (int i=0;i<result.length;i++)
            {
                // Their four main components in pdbal for this period, summed per position and
                // type.
                sql = "select xposition,xtype,sum(xamount),sum(xadjustment),sum(xarrear) from pdbal";
                sql+= " where xyear="+year+" and xper="+per;
                sql+= " and xstaff='"+result[i]+"'";
                sql+= " and xtype in('Basic','House Rent','F. Medical','Conveyance') group by xposition,xtype";
                typecheck = zabinfo.getSqlRows(sql);
                if (typecheck!=null)
                {
                    for (int j=0;j<typecheck.length;j++)
                    {
                        row++;
                        // Sixteen-command insert script. The amount, adjustment and arrear are
                        // copied from the pdbal sums.
                        sa = new String[16];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+year;
                        sa[2]  = "set pdvariance.xper="+per;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+result[i]+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        sa[6]  = "set pdvariance.xamount="+zabTools.getDouble(typecheck[j][2]);
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment="+zabTools.getDouble(typecheck[j][3]);
                        sa[10] = "set pdvariance.xarrear="+zabTools.getDouble(typecheck[j][4]);
                        sa[11] = "set pdvariance.xposition=\""+typecheck[j][0]+'"';
                        // xtypetrn Added and xcomp Main mark the row as a joiner's component. The
                        // not-in tests of later sections read xcomp to exclude these staff.
                        sa[12] = "set pdvariance.xtypetrn=\"Added\"";
                        sa[13] = "set pdvariance.xcomp=\"Main\"";
                        // The category is read from the staff's pdbal row of the same period
                        // rather than from pdmst.
                        sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+result[i]+"' and xyear="+year+" and xper="+per+")")+'"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
        
        
        //insert employee from cut off in this year and per to variance.
        sql = "select xstaff from pdmst where year(xenddate)="+year+" and month(xenddate)="+per;        
        sql+= " and left(xstaff,4)='EID-'";
        result = zabinfo.getSqlValues(sql);
        if (result!=null)
        {
            for (int i=0;i<result.length;i++)
            {
                sql = "select xposition,xtype,sum(xamount),sum(xadjustment),sum(xarrear) from pdbal";
                sql+= " where xyear="+year+" and xper="+per;
                sql+= " and xstaff='"+result[i]+"'";
                sql+= " and xtype in('Basic','House Rent','F. Medical','Conveyance') group by xposition,xtype";
                typecheck = zabinfo.getSqlRows(sql);
                if (typecheck!=null)
                {
                    for (int j=0;j<typecheck.length;j++)
                    {
                        row++;
                        sa = new String[16];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+year;
                        sa[2]  = "set pdvariance.xper="+per;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+result[i]+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        sa[6]  = "set pdvariance.xamount="+zabTools.getDouble(typecheck[j][2]);
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment="+zabTools.getDouble(typecheck[j][3]);
                        sa[10] = "set pdvariance.xarrear="+zabTools.getDouble(typecheck[j][4]);
                        sa[11] = "set pdvariance.xposition=\""+typecheck[j][0]+'"';
                        // Same row shape as for joiners, but marked Removed.
                        sa[12] = "set pdvariance.xtypetrn=\"Removed\"";
                        sa[13] = "set pdvariance.xcomp=\"Main\"";
                        sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+result[i]+"' and xyear="+year+" and xper="+per+")")+'"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
        
        
        //insert last month records of cut off staff to variance.
        if (result!=null)
        {
            for (int i=0;i<result.length;i++)
            {
                sql = "select xposition,xtype,sum(xamount),sum(xadjustment),sum(xarrear) from pdbal";
                sql+= " where xyear="+yearlast+" and xper="+perlast;
                sql+= " and xstaff='"+result[i]+"'";
                sql+= " and xtype in('Basic','House Rent','F. Medical','Conveyance') group by xposition,xtype";
                typecheck = zabinfo.getSqlRows(sql);
                if (typecheck!=null)
                {
                    for (int j=0;j<typecheck.length;j++)
                    {
                        row++;
                        sa = new String[16];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+yearlast;
                        sa[2]  = "set pdvariance.xper="+perlast;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+result[i]+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        sa[6]  = "set pdvariance.xamount="+zabTools.getDouble(typecheck[j][2]);
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment="+zabTools.getDouble(typecheck[j][3]);
                        sa[10] = "set pdvariance.xarrear="+zabTools.getDouble(typecheck[j][4]);
                        sa[11] = "set pdvariance.xposition=\""+typecheck[j][0]+'"';
                        sa[12] = "set pdvariance.xtypetrn=\"Removed\"";
                        sa[13] = "set pdvariance.xcomp=\"Main\"";
                        // For the previous-period row, the category lookup also uses the previous
                        // period.
                        sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+result[i]+"' and xyear="+yearlast+" and xper="+perlast+")")+'"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
        
        
        //insert amounts of the other staff in this month
        sql = "select xstaff,xtype,count(xstaff) from pdtrnview where ";
        sql+= "xstaff not in(select xstaff from pdvariance where xcomp='Main')";
        sql+= " and left(xstaff,4)<>'CID-'";
        sql+= " and xyear="+year+" and xper="+per;
        sql+= " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql+= " and xamount<>0 group by xstaff,xtype order by xstaff,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if (typecheck!=null)
        {
            for (int j=0;j<typecheck.length;j++)
            {
                // pdbal totals per position for that staff and type, giving one variance row per
                // position.
                sql = "select xposition,sum(xamount) from pdbal";
                sql+= " where xyear="+year+" and xper="+per;
                sql+= " and xstaff='"+typecheck[j][0]+"'";
                sql+= " and xtype='"+typecheck[j][1]+"' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if (resultrow !=null)
                {
                    for (int k=0;k<resultrow.length;k++)
                    {
                        row++;
                        sa = new String[16];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+year;
                        sa[2]  = "set pdvariance.xper="+per;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+typecheck[j][0]+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        sa[6]  = "set pdvariance.xamount="+zabTools.getDouble(resultrow[k][1]);
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        // Amount and Other mark an ordinary comparison row; adjustment and arrear
                        // are written as 0 here.
                        sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[13] = "set pdvariance.xcomp=\"Other\"";
                        sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+typecheck[j][0]+"' and xyear="+year+" and xper="+per+")")+'"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
                
        
        //insert amounts of the other staff in last month
        sql = "select xstaff,xtype,count(xstaff) from pdtrnview where ";
        sql+= "xstaff not in(select xstaff from pdvariance where xcomp='Main')";
        sql+= " and left(xstaff,4)<>'CID-'";
        sql+= " and xyear="+yearlast+" and xper="+perlast;
        sql+= " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql+= " and xamount<>0 group by xstaff,xtype order by xstaff,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if (typecheck!=null)
        {
            for (int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xamount) from pdbal";
                sql+= " where xyear="+yearlast+" and xper="+perlast;
                sql+= " and xstaff='"+typecheck[j][0]+"'";
                sql+= " and xtype='"+typecheck[j][1]+"' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if (resultrow !=null)
                {
                    for (int k=0;k<resultrow.length;k++)
                    {
                        row++;
                        sa = new String[16];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+yearlast;
                        sa[2]  = "set pdvariance.xper="+perlast;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+typecheck[j][0]+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        sa[6]  = "set pdvariance.xamount="+zabTools.getDouble(resultrow[k][1]);
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[13] = "set pdvariance.xcomp=\"Other\"";
                        sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+typecheck[j][0]+"' and xyear="+yearlast+" and xper="+perlast+")")+'"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
                
        
        //insert empcategory amounts to variance for this month
        sql = "select xempcategory,xtype,count(xstaff) from pdtrnview where ";
        sql+= "xstaff='' and xempcategory not in('Casual')";
        sql+= " and xyear="+year+" and xper="+per;
        sql+= " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql+= " and xamount<>0 group by xempcategory,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if (typecheck!=null)
        {
            for (int j=0;j<typecheck.length;j++)
            {
                // Category totals per position. The staff is found from the position through
                // pdmst.
                sql = "select xposition,sum(xamount) from pdbal";
                sql+= " where xyear="+year+" and xper="+per;
                sql+= " and xempcategory='"+typecheck[j][0]+"'";
                sql+= " and xtype='"+typecheck[j][1]+"' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if (resultrow !=null)
                {
                    for (int k=0;k<resultrow.length;k++)
                    {
                        // Position is mapped back to a staff through a pdmst lookup. When several
                        // staff share a position, the lookup decides which one is used.
                        staff = ""+zabinfo.getLookupValue("pdmst.xstaff(xposition = '"+resultrow[k][0]+"')");                    
                        row++;
                        sa = new String[16];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+year;
                        sa[2]  = "set pdvariance.xper="+per;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+staff+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';

                        // A positive amount already listed for this staff, type and period makes
                        // this row 0. Otherwise the row takes the staff's pdbal total for that
                        // type.
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+year+" and xper="+per+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+year+" and xper="+per+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[13] = "set pdvariance.xcomp=\"Other\"";
                        sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+staff+"' and xyear="+year+" and xper="+per+")")+'"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                        
                        // The matching previous-period row for the same staff, under the same
                        // zero-if-present rule. This script has seventeen commands because it also
                        // sets xdayssalded to 0.
                        row++;
                        sa = new String[17];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+yearlast;
                        sa[2]  = "set pdvariance.xper="+perlast;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+staff+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        
                        //if the staff already has an amount in variance for last month then amount = 0 or else full amount
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xdayssalded=0";
                        sa[12] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[13] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[14] = "set pdvariance.xcomp=\"Other\"";
                        // Here the category is written directly from the transaction group instead
                        // of being looked up.
                        sa[15] = "set pdvariance.xempcategory=\""+typecheck[j][0]+'"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);                        
                    }
                }
            }
        }
                
        
        //insert empcategory amounts to variance for last month
        sql = "select xempcategory,xtype,count(xstaff) from pdtrnview where ";
        sql+= "xstaff='' and xempcategory not in('Casual')";
        sql+= " and xyear="+yearlast+" and xper="+perlast;
        sql+= " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql+= " and xamount<>0 group by xempcategory,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if (typecheck!=null)
        {
            for (int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xamount) from pdbal";
                sql+= " where xyear="+yearlast+" and xper="+perlast;
                sql+= " and xempcategory='"+typecheck[j][0]+"'";
                sql+= " and xtype='"+typecheck[j][1]+"' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if (resultrow !=null)
                {
                    for (int k=0;k<resultrow.length;k++)
                    {
                        staff = ""+zabinfo.getLookupValue("pdmst.xstaff(xposition = '"+resultrow[k][0]+"')");
                        
                        row++;
                        sa = new String[16];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+yearlast;
                        sa[2]  = "set pdvariance.xper="+perlast;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+staff+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';

                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[13] = "set pdvariance.xcomp=\"Other\"";
                        sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+typecheck[j][0]+"' and xyear="+yearlast+" and xper="+perlast+")")+'"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                        
                        row++;
                        sa = new String[17];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+year;
                        sa[2]  = "set pdvariance.xper="+per;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+staff+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+year+" and xper="+per+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+year+" and xper="+per+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xdayssalded=0";
                        sa[12] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[13] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[14] = "set pdvariance.xcomp=\"Other\"";
                        sa[15] = "set pdvariance.xempcategory=\""+typecheck[j][0]+'"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);                        
                    }
                }
            }
        }
        
        
        //arrear variance in this month
        sql = "select xstaff,xtype,count(xstaff) from pdtrnview where";
        sql+= " xstaff not in(select xstaff from pdvariance where xcomp='Main')";
        sql+= " and left(xstaff,4)='EID-'";
        sql+= " and xyear="+year+" and xper="+per;
        sql+= " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql+= " and xarrear<>0 group by xstaff,xtype order by xstaff,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if (typecheck!=null)
        {
            for (int j=0;j<typecheck.length;j++)
            {
                // The arrear total per position goes into xarrear, and the amount follows the
                // zero-if-present rule.
                sql = "select xposition,sum(xarrear) from pdbal";
                sql+= " where xyear="+year+" and xper="+per;
                sql+= " and xstaff='"+typecheck[j][0]+"'";
                sql+= " and xtype='"+typecheck[j][1]+"' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if (resultrow !=null)
                {
                    for (int k=0;k<resultrow.length;k++)
                    {
                        row++;
                        sa = new String[16];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+year;
                        sa[2]  = "set pdvariance.xper="+per;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+typecheck[j][0]+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        // Base amount beside the arrear, under the zero-if-present rule.
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+year+" and xper="+per+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+year+" and xper="+per+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear="+zabTools.getDouble(resultrow[k][1]);
                        sa[11] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[13] = "set pdvariance.xcomp=\"Other\"";
                        sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+typecheck[j][0]+"' and xyear="+year+" and xper="+per+")")+'"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                        // A positive arrear also adds the previous-period row for the same staff
                        // and type, with arrear 0, so the base amounts of both periods appear.
                        if (zabTools.getDouble(resultrow[k][1])>0)
                        {
                            row++;
                            sa = new String[16];
                            sa[0]  = "buffer pdvariance";
                            sa[1]  = "set pdvariance.xyear="+yearlast;
                            sa[2]  = "set pdvariance.xper="+perlast;
                            sa[3]  = "set pdvariance.xrow="+row;
                            sa[4]  = "set pdvariance.xstaff=\""+typecheck[j][0]+'"';
                            sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                            amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"')"));
                            if (amount > 0)
                            {
                                sa[6]   = "set pdvariance.xamount=0";
                            }
                            else
                            {
                                sql     = "select sum(xamount) from pdbal where xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"'";
                                datarow = zabinfo.getSqlValues(sql);
                                sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                            }
                            sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                            sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                            sa[9]  = "set pdvariance.xadjustment=0";
                            sa[10] = "set pdvariance.xarrear=0";
                            sa[11] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                            sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                            sa[13] = "set pdvariance.xcomp=\"Other\"";
                            sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+typecheck[j][0]+"' and xyear="+yearlast+" and xper="+perlast+")")+'"';
                            sa[15] = "insert pdvariance";
                            s = zabDisplay.process(sa,field,zabinfo,form);                        
                        }
                    }
                }
            }
        }
        
        
        //arrear variance in last month
        sql = "select xstaff,xtype,count(xstaff) from pdtrnview where ";
        sql+= "xstaff not in(select xstaff from pdvariance where xcomp='Main')";
        sql+= " and left(xstaff,4)='EID-'";
        sql+= " and xyear="+yearlast+" and xper="+perlast;
        sql+= " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql+= " and xarrear<>0 group by xstaff,xtype order by xstaff,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if (typecheck!=null)
        {
            for (int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xarrear) from pdbal";
                sql+= " where xyear="+yearlast+" and xper="+perlast;
                sql+= " and xstaff='"+typecheck[j][0]+"'";
                sql+= " and xtype='"+typecheck[j][1]+"' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if (resultrow !=null)
                {
                    for (int k=0;k<resultrow.length;k++)
                    {

                        row++;
                        sa = new String[16];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+yearlast;
                        sa[2]  = "set pdvariance.xper="+perlast;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+typecheck[j][0]+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear="+zabTools.getDouble(resultrow[k][1]);
                        sa[11] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[13] = "set pdvariance.xcomp=\"Other\"";
                        sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+typecheck[j][0]+"' and xyear="+yearlast+" and xper="+perlast+")")+'"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                        if (zabTools.getDouble(resultrow[k][1])>0)
                        {
                            row++;
                            sa = new String[16];
                            sa[0]  = "buffer pdvariance";
                            sa[1]  = "set pdvariance.xyear="+year;
                            sa[2]  = "set pdvariance.xper="+per;
                            sa[3]  = "set pdvariance.xrow="+row;
                            sa[4]  = "set pdvariance.xstaff=\""+typecheck[j][0]+'"';
                            sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                            amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+year+" and xper="+per+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"')"));
                            if (amount > 0)
                            {
                                sa[6]   = "set pdvariance.xamount=0";
                            }
                            else
                            {
                                sql     = "select sum(xamount) from pdbal where xyear="+year+" and xper="+per+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"'";
                                datarow = zabinfo.getSqlValues(sql);
                                sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                            }
                            sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                            sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                            sa[9]  = "set pdvariance.xadjustment=0";
                            sa[10] = "set pdvariance.xarrear=0";
                            sa[11] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                            sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                            sa[13] = "set pdvariance.xcomp=\"Other\"";                            
                            sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+typecheck[j][0]+"' and xyear="+year+" and xper="+per+")")+'"';
                            sa[15] = "insert pdvariance";
                            s = zabDisplay.process(sa,field,zabinfo,form);
                        }
                    }
                }
            }
        }
        
        
        //adjustment variance in this month
        sql = "select xstaff,xtype,sum(xadjustment) from pdbal where";
        sql+= " xstaff not in(select xstaff from pdvariance where xcomp='Main')";
        sql+= " and left(xstaff,4)='EID-'";
        sql+= " and xyear="+year+" and xper="+per;
        sql+= " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql+= " and xadjustment<>0 group by xstaff,xtype order by xstaff,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if (typecheck!=null)
        {
            for (int j=0;j<typecheck.length;j++)
            {
                row++;
                // Position comes from the staff master, because this query groups by staff and
                // type only.
                position = ""+zabinfo.getLookupValue("pdmst.xposition(xstaff = '"+typecheck[j][0]+"')");
                sa = new String[16];
                sa[0]  = "buffer pdvariance";
                sa[1]  = "set pdvariance.xyear="+year;
                sa[2]  = "set pdvariance.xper="+per;
                sa[3]  = "set pdvariance.xrow="+row;
                sa[4]  = "set pdvariance.xstaff=\""+typecheck[j][0]+'"';
                sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';

                amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+year+" and xper="+per+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"')"));
                if (amount > 0)
                {
                    sa[6]   = "set pdvariance.xamount=0";
                }
                else
                {
                    sql     = "select sum(xamount) from pdbal where xyear="+year+" and xper="+per+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"'";
                    datarow = zabinfo.getSqlValues(sql);
                    sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                }
                sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                sa[9]  = "set pdvariance.xadjustment="+zabTools.getDouble(typecheck[j][2]);
                sa[10] = "set pdvariance.xarrear=0";
                sa[11] = "set pdvariance.xposition=\""+position+'"';
                sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                sa[13] = "set pdvariance.xcomp=\"Other\"";                        
                sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+typecheck[j][0]+"' and xyear="+year+" and xper="+per+")")+'"';
                sa[15] = "insert pdvariance";
                s = zabDisplay.process(sa,field,zabinfo,form);
                // A positive adjustment also adds the previous-period base row, with adjustment 0.
                if (zabTools.getDouble(typecheck[j][2])>0)
                {
                    row++;
                    sa = new String[16];
                    sa[0]  = "buffer pdvariance";
                    sa[1]  = "set pdvariance.xyear="+yearlast;
                    sa[2]  = "set pdvariance.xper="+perlast;
                    sa[3]  = "set pdvariance.xrow="+row;
                    sa[4]  = "set pdvariance.xstaff=\""+typecheck[j][0]+'"';
                    sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                    amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"')"));
                    if (amount > 0)
                    {
                        sa[6]   = "set pdvariance.xamount=0";
                    }
                    else
                    {
                        sql     = "select sum(xamount) from pdbal where xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"'";
                        datarow = zabinfo.getSqlValues(sql);
                        sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                    }
                    sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                    sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                    sa[9]  = "set pdvariance.xadjustment=0";
                    sa[10] = "set pdvariance.xarrear=0";
                    sa[11] = "set pdvariance.xposition=\""+position+'"';
                    sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                    sa[13] = "set pdvariance.xcomp=\"Other\"";                        
                    sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+typecheck[j][0]+"' and xyear="+yearlast+" and xper="+perlast+")")+'"';
                    sa[15] = "insert pdvariance";
                    s = zabDisplay.process(sa,field,zabinfo,form);
                }
            }
        }
        
        
        //adjustment variance in last month
        sql = "select xstaff,xtype,sum(xadjustment),sum(xamount) from pdbal where";
        sql+= " xstaff not in(select xstaff from pdvariance where xcomp='Main')";
        sql+= " and left(xstaff,4)='EID-'";
        sql+= " and xyear="+yearlast+" and xper="+perlast;
        sql+= " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql+= " and xadjustment<>0 group by xstaff,xtype order by xstaff,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if (typecheck!=null)
        {
            for (int j=0;j<typecheck.length;j++)
            {
                row++;
                position = ""+zabinfo.getLookupValue("pdmst.xposition(xstaff = '"+typecheck[j][0]+"')");
                sa = new String[16];
                sa[0]  = "buffer pdvariance";
                sa[1]  = "set pdvariance.xyear="+yearlast;
                sa[2]  = "set pdvariance.xper="+perlast;
                sa[3]  = "set pdvariance.xrow="+row;
                sa[4]  = "set pdvariance.xstaff=\""+typecheck[j][0]+'"';
                sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';

                amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"')"));
                if (amount > 0)
                {
                    sa[6]   = "set pdvariance.xamount=0";
                }
                else
                {
                    sql     = "select sum(xamount) from pdbal where xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"'";
                    datarow = zabinfo.getSqlValues(sql);
                    sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                }
                sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                sa[9]  = "set pdvariance.xadjustment="+zabTools.getDouble(typecheck[j][2]);
                sa[10] = "set pdvariance.xarrear=0";
                sa[11] = "set pdvariance.xposition=\""+position+'"';
                sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                sa[13] = "set pdvariance.xcomp=\"Other\"";
                sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+typecheck[j][0]+"' and xyear="+yearlast+" and xper="+perlast+")")+'"';
                sa[15] = "insert pdvariance";
                s = zabDisplay.process(sa,field,zabinfo,form);
                if (zabTools.getDouble(typecheck[j][2])>0)
                {
                    row++;
                    sa = new String[16];
                    sa[0]  = "buffer pdvariance";
                    sa[1]  = "set pdvariance.xyear="+year;
                    sa[2]  = "set pdvariance.xper="+per;
                    sa[3]  = "set pdvariance.xrow="+row;
                    sa[4]  = "set pdvariance.xstaff=\""+typecheck[j][0]+'"';
                    sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                    amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+year+" and xper="+per+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"')"));
                    if (amount > 0)
                    {
                        sa[6]   = "set pdvariance.xamount=0";
                    }
                    else
                    {
                        sql     = "select sum(xamount) from pdbal where xyear="+year+" and xper="+per+" and xstaff = '"+typecheck[j][0]+"' and xtype='"+typecheck[j][1]+"'";
                        datarow = zabinfo.getSqlValues(sql);
                        sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                    }
                    sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                    sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                    sa[9]  = "set pdvariance.xadjustment=0";
                    sa[10] = "set pdvariance.xarrear=0";
                    sa[11] = "set pdvariance.xposition=\""+position+'"';
                    sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                    sa[13] = "set pdvariance.xcomp=\"Other\"";
                    sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+typecheck[j][0]+"' and xyear="+year+" and xper="+per+")")+'"';
                    sa[15] = "insert pdvariance";
                    s = zabDisplay.process(sa,field,zabinfo,form);
                }
            }
        }
        
        
        //category day variance in this month        
        sql = "select xempcategory,xtype,count(xdayssalded) from pdtrnview where ";  
        sql+= " xyear="+year+" and xper="+per;
        sql+= " and xdayssalded<>0 group by xempcategory,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if (typecheck!=null)
        {
            for (int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xdaysdedvar) from pdbal";
                sql+= " where xyear="+year+" and xper="+per;
                sql+= " and xempcategory='"+typecheck[j][0]+"'";
                sql+= " and xtype='Basic' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if (resultrow !=null)
                {
                    for (int k=0;k<resultrow.length;k++)
                    {
                        staff = ""+zabinfo.getLookupValue("pdmst.xstaff(xposition = '"+resultrow[k][0]+"')");
                        row++;
                        sa = new String[17];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+year;
                        sa[2]  = "set pdvariance.xper="+per;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+staff+'"';
                        sa[5]  = "set pdvariance.xtype=\"Basic\"";
                        // Base Basic amount under the zero-if-present rule.
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+year+" and xper="+per+" and xstaff = '"+staff+"' and xtype='Basic')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+year+" and xper="+per+" and xstaff = '"+staff+"' and xtype='Basic'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7]  = "set pdvariance.xdayssalded="+zabTools.getDouble(resultrow[k][1]);                        
                        sa[8]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[9]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[10] = "set pdvariance.xadjustment=0";
                        sa[11] = "set pdvariance.xarrear=0";
                        sa[12] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[13] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[14] = "set pdvariance.xcomp=\"Other\"";
                        sa[15] = "set pdvariance.xempcategory=\""+typecheck[j][0]+'"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                                            
                        
                        // Matching previous-period Basic row, with xdayssalded set to 0.
                        row++;
                        sa = new String[17];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+yearlast;
                        sa[2]  = "set pdvariance.xper="+perlast;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+staff+'"';
                        sa[5]  = "set pdvariance.xtype=\"Basic\"";
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+staff+"' and xtype='Basic')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+staff+"' and xtype='Basic'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xdayssalded=0";
                        sa[12] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[13] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[14] = "set pdvariance.xcomp=\"Other\"";
                        sa[15] = "set pdvariance.xempcategory=\""+typecheck[j][0]+'"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
        
        
        //category day variance in last month        
        sql = "select xempcategory,xtype,count(xdayssalded) from pdtrnview where ";  
        sql+= " xyear="+yearlast+" and xper="+perlast;
        sql+= " and xdayssalded<>0 group by xempcategory,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if (typecheck!=null)
        {
            for (int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xdaysdedvar) from pdbal";
                sql+= " where xyear="+yearlast+" and xper="+perlast;
                sql+= " and xempcategory='"+typecheck[j][0]+"'";
                sql+= " and xtype='Basic' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if (resultrow !=null)
                {
                    for (int k=0;k<resultrow.length;k++)
                    {
                        staff = ""+zabinfo.getLookupValue("pdmst.xstaff(xposition = '"+resultrow[k][0]+"')");
                        row++;
                        sa = new String[17];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+yearlast;
                        sa[2]  = "set pdvariance.xper="+perlast;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+staff+'"';
                        sa[5]  = "set pdvariance.xtype=\"Basic\"";
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+staff+"' and xtype='Basic')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+staff+"' and xtype='Basic'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.xdayssalded="+zabTools.getDouble(resultrow[k][1]);
                        sa[8] = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[9] = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[10] = "set pdvariance.xadjustment=0";
                        sa[11] = "set pdvariance.xarrear=0";
                        sa[12] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[13] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[14] = "set pdvariance.xcomp=\"Other\"";
                        sa[15] = "set pdvariance.xempcategory=\""+typecheck[j][0]+'"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                        
                        row++;
                        sa = new String[17];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+year;
                        sa[2]  = "set pdvariance.xper="+per;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+staff+'"';
                        sa[5]  = "set pdvariance.xtype=\"Basic\"";
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+year+" and xper="+per+" and xstaff = '"+staff+"' and xtype='Basic')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+year+" and xper="+per+" and xstaff = '"+staff+"' and xtype='Basic'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8] = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xdayssalded=0";
                        sa[12] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[13] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[14] = "set pdvariance.xcomp=\"Other\"";
                        sa[15] = "set pdvariance.xempcategory=\""+typecheck[j][0]+'"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
        
        
        //category percent variance in this month and last month
        sql = "select xempcategory,xtype,count(xempcategory) from pdtrnview where ";
        sql+= " xyear="+year+" and xper="+per+" and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql+= " and xpercent<>0 group by xempcategory,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if (typecheck!=null)
        {
            for (int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xamount) from pdbal";
                sql+= " where xyear="+year+" and xper="+per;
                sql+= " and xempcategory='"+typecheck[j][0]+"'";
                sql+= " and xtype='"+typecheck[j][1]+"' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if (resultrow !=null)
                {
                    for (int k=0;k<resultrow.length;k++)
                    {
                        staff = ""+zabinfo.getLookupValue("pdmst.xstaff(xposition = '"+resultrow[k][0]+"')");
                        row++;
                        sa = new String[17];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+year;
                        sa[2]  = "set pdvariance.xper="+per;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+staff+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+year+" and xper="+per+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+year+" and xper="+per+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7]  = "set pdvariance.xdayssalded=0";
                        sa[8]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[9]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[10] = "set pdvariance.xadjustment=0";
                        sa[11] = "set pdvariance.xarrear=0";
                        sa[12] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[13] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[14] = "set pdvariance.xcomp=\"Other\"";
                        sa[15] = "set pdvariance.xempcategory=\""+typecheck[j][0]+'"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                        
                        row++;
                        sa = new String[17];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+yearlast;
                        sa[2]  = "set pdvariance.xper="+perlast;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+staff+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xdayssalded=0";
                        sa[12] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[13] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[14] = "set pdvariance.xcomp=\"Other\"";
                        sa[15] = "set pdvariance.xempcategory=\""+typecheck[j][0]+'"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
            // Second pass over the same categories, taking positions from the previous period's
            // pdbal, so a position present only then is included.
            for (int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xamount) from pdbal";
                sql+= " where xyear="+yearlast+" and xper="+perlast;
                sql+= " and xempcategory='"+typecheck[j][0]+"'";
                sql+= " and xtype='"+typecheck[j][1]+"' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if (resultrow !=null)
                {
                    for (int k=0;k<resultrow.length;k++)
                    {
                        row++;
                        staff = ""+zabinfo.getLookupValue("pdmst.xstaff(xposition = '"+resultrow[k][0]+"')");
                        sa = new String[17];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+yearlast;
                        sa[2]  = "set pdvariance.xper="+perlast;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+staff+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+yearlast+" and xper="+perlast+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7]  = "set pdvariance.xdayssalded=0";
                        sa[8]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[9]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[10] = "set pdvariance.xadjustment=0";
                        sa[11] = "set pdvariance.xarrear=0";
                        sa[12] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[13] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[14] = "set pdvariance.xcomp=\"Other\"";
                        sa[15] = "set pdvariance.xempcategory=\""+typecheck[j][0]+'"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                        
                        row++;
                        sa = new String[17];
                        sa[0]  = "buffer pdvariance";
                        sa[1]  = "set pdvariance.xyear="+year;
                        sa[2]  = "set pdvariance.xper="+per;
                        sa[3]  = "set pdvariance.xrow="+row;
                        sa[4]  = "set pdvariance.xstaff=\""+staff+'"';
                        sa[5]  = "set pdvariance.xtype=\""+typecheck[j][1]+'"';
                        amount = zabTools.getDouble(""+zabinfo.getLookupValue("pdvariance.xamount(xyear="+year+" and xper="+per+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"')"));
                        if (amount > 0)
                        {
                            sa[6]   = "set pdvariance.xamount=0";
                        }
                        else
                        {
                            sql     = "select sum(xamount) from pdbal where xyear="+year+" and xper="+per+" and xstaff = '"+staff+"' and xtype='"+typecheck[j][1]+"'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6]   = "set pdvariance.xamount="+zabTools.getDouble(datarow[0]);
                        }
                        sa[7]  = "set pdvariance.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
                        sa[8]  = "set pdvariance.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
                        sa[9]  = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xdayssalded=0";
                        sa[12] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[13] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[14] = "set pdvariance.xcomp=\"Other\"";
                        sa[15] = "set pdvariance.xempcategory=\""+typecheck[j][0]+'"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
        
        return "";
    }
/**
 * Variance run selected by process. It follows the same steps and row rules as
 * processVariancelast, plus one more section for staff who left in the previous period, whose
 * previous-period components are listed as Removed.
 */
public String processVariance(String array)
    {
        String staff = "";
        String[] variance = null;
        String[][] typecheck = null;
        String position = "";
        sa = zabTools.parse(array,",");
        int year = zabTools.getInt(zabinfo.get(sa[0]));
        int per = zabTools.getInt(zabinfo.get(sa[1]));
        int lastyear = year;
        int lastper = per - 1;
        // Period 1 compares with period 12 of the previous year. lastyear and lastper name the
        // comparison period.
        if(lastper == 0)
        {
            lastper = 12;
            lastyear = year - 1;
        }
        // A single counter across every section keeps xrow distinct.
        int row = 0;
        double amount = 0;
        // pdvariance is emptied first, so afterwards it holds only rows written by this run.
        sql = "delete from pdvariance";
        zabinfo.executeSql(sql);
////////new entry
        sql = "select xstaff from pdmst where year(xdatejoin)=" + year + " and month(xdatejoin)=" + per;
        sql = sql + " and left(xstaff,4)='EID-'";
        result = zabinfo.getSqlValues(sql);
        if(result != null)
        {
            for(int i=0;i<result.length;i++)
            {
                sql = "select xposition,xtype,sum(xamount),sum(xadjustment),sum(xarrear) from pdbal";
                sql = sql + " where xyear=" + year + " and xper=" + per + " and xstaff='" + result[i] + "'";
                sql = sql + " and xtype in('Basic','House Rent','F. Medical','Conveyance') group by xposition,xtype";
                typecheck = zabinfo.getSqlRows(sql);
                if(typecheck != null)
                {
                    for(int j=0;j<typecheck.length;j++)
                    {
                        row = row + 1;
                        sa = new String[16];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + year;
                        sa[2] = "set pdvariance.xper=" + per;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + result[i] + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(typecheck[j][2]);
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=" + zabTools.getDouble(typecheck[j][3]);
                        sa[10] = "set pdvariance.xarrear=" + zabTools.getDouble(typecheck[j][4]);
                        sa[11] = "set pdvariance.xposition=" + '"' + typecheck[j][0] + '"';
                        sa[12] = "set pdvariance.xtypetrn=" + '"' + "Added"  + '"';
                        sa[13] = "set pdvariance.xcomp=" + '"' + "Main"  + '"';
                        // The category is taken from the staff's own pdbal row for this period.
                        sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + result[i] + "' and xyear=" + year + " and xper=" + per + ")") + '"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
//staff leaving in this period
        sql = "select xstaff from pdmst where year(xenddate)=" + year + " and month(xenddate)=" + per;
        sql = sql + " and left(xstaff,4)='EID-'";
        result = zabinfo.getSqlValues(sql);
        if(result != null)
        {
            for(int i=0;i<result.length;i++)
            {
                sql = "select xposition,xtype,sum(xamount),sum(xadjustment),sum(xarrear) from pdbal";
                sql = sql + " where xyear=" + year + " and xper=" + per + " and xstaff='" + result[i] + "'";
                sql = sql + " and xtype in('Basic','House Rent','F. Medical','Conveyance') group by xposition,xtype";
                typecheck = zabinfo.getSqlRows(sql);
                if(typecheck != null)
                {
                    for(int j=0;j<typecheck.length;j++)
                    {
                        row = row + 1;
                        sa = new String[16];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + year;
                        sa[2] = "set pdvariance.xper=" + per;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + result[i] + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(typecheck[j][2]);
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=" + zabTools.getDouble(typecheck[j][3]);
                        sa[10] = "set pdvariance.xarrear=" + zabTools.getDouble(typecheck[j][4]);
                        sa[11] = "set pdvariance.xposition=" + '"' + typecheck[j][0] + '"';
                        sa[12] = "set pdvariance.xtypetrn=" + '"' + "Removed"  + '"';
                        sa[13] = "set pdvariance.xcomp=" + '"' + "Main"  + '"';
                        sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + result[i] + "' and xyear=" + year + " and xper=" + per + ")") + '"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
            // Second pass over the same leavers, reading the previous period's pdbal.
            for(int i=0;i<result.length;i++)
            {
                sql = "select xposition,xtype,sum(xamount),sum(xadjustment),sum(xarrear) from pdbal";
                sql = sql + " where xyear=" + lastyear + " and xper=" + lastper + " and xstaff='" + result[i] + "'";
                sql = sql + " and xtype in('Basic','House Rent','F. Medical','Conveyance') group by xposition,xtype";
                typecheck = zabinfo.getSqlRows(sql);
                if(typecheck != null)
                {
                    for(int j=0;j<typecheck.length;j++)
                    {
                        row = row + 1;
                        sa = new String[16];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + lastyear;
                        sa[2] = "set pdvariance.xper=" + lastper;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + result[i] + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(typecheck[j][2]);
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=" + zabTools.getDouble(typecheck[j][3]);
                        sa[10] = "set pdvariance.xarrear=" + zabTools.getDouble(typecheck[j][4]);
                        sa[11] = "set pdvariance.xposition=" + '"' + typecheck[j][0] + '"';
                        sa[12] = "set pdvariance.xtypetrn=" + '"' + "Removed"  + '"';
                        sa[13] = "set pdvariance.xcomp=" + '"' + "Main"  + '"';
                        sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + result[i] + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
//staff who left in the previous period
        sql = "select xstaff from pdmst where year(xenddate)=" + lastyear + " and month(xenddate)=" + lastper;
        sql = sql + " and left(xstaff,4)='EID-'";
        result = zabinfo.getSqlValues(sql);
        if(result != null)
        {
            for(int i=0;i<result.length;i++)
            {
                sql = "select xposition,xtype,sum(xamount),sum(xadjustment),sum(xarrear) from pdbal";
                sql = sql + " where xyear=" + lastyear + " and xper=" + lastper + " and xstaff='" + result[i] + "'";
                sql = sql + " and xtype in('Basic','House Rent','F. Medical','Conveyance') group by xposition,xtype";
                typecheck = zabinfo.getSqlRows(sql);
                if(typecheck != null)
                {
                    for(int j=0;j<typecheck.length;j++)
                    {
                        row = row + 1;
                        sa = new String[16];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + lastyear;
                        sa[2] = "set pdvariance.xper=" + lastper;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + result[i] + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(typecheck[j][2]);
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=" + zabTools.getDouble(typecheck[j][3]);
                        sa[10] = "set pdvariance.xarrear=" + zabTools.getDouble(typecheck[j][4]);
                        sa[11] = "set pdvariance.xposition=" + '"' + typecheck[j][0] + '"';
                        sa[12] = "set pdvariance.xtypetrn=" + '"' + "Removed"  + '"';
                        sa[13] = "set pdvariance.xcomp=" + '"' + "Main"  + '"';
                        sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + result[i] + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
        // Other staff with main-component amounts this period. The not-in test leaves out everyone
        // written as Main above, so a joiner or leaver is not listed again here.
        sql = "select xstaff,xtype,count(xstaff) from pdtrnview where ";
        sql = sql + "xstaff not in(select xstaff from pdvariance where xcomp='Main')";
        sql = sql + " and left(xstaff,4)<>'CID-'";
        sql = sql + " and xyear=" + year + " and xper=" + per + " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql = sql + " and xamount<>0 group by xstaff,xtype order by xstaff,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if(typecheck != null)
        {
            for(int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xamount) from pdbal";
                sql = sql + " where xyear=" + year + " and xper=" + per + " and xstaff='" + typecheck[j][0] + "'";
                sql = sql + " and xtype='" + typecheck[j][1] + "' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if(resultrow != null)
                {
                    for(int k=0;k<resultrow.length;k++)
                    {
                        row = row + 1;
                        sa = new String[16];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + year;
                        sa[2] = "set pdvariance.xper=" + per;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + typecheck[j][0] + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        // The row amount is the pdbal total for that staff, type and position.
                        sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(resultrow[k][1]);
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[12] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[13] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + typecheck[j][0] + "' and xyear=" + year + " and xper=" + per + ")") + '"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
        // The same section for the comparison period.
        sql = "select xstaff,xtype,count(xstaff) from pdtrnview where ";
        sql = sql + "xstaff not in(select xstaff from pdvariance where xcomp='Main')";
        sql = sql + " and left(xstaff,4)<>'CID-'";
        sql = sql + " and xyear=" + lastyear + " and xper=" + lastper + " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql = sql + " and xamount<>0 group by xstaff,xtype order by xstaff,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if(typecheck != null)
        {
            for(int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xamount) from pdbal";
                sql = sql + " where xyear=" + lastyear + " and xper=" + lastper + " and xstaff='" + typecheck[j][0] + "'";
                sql = sql + " and xtype='" + typecheck[j][1] + "' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if(resultrow != null)
                {
                    for(int k=0;k<resultrow.length;k++)
                    {
                        row = row + 1;
                        sa = new String[16];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + lastyear;
                        sa[2] = "set pdvariance.xper=" + lastper;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + typecheck[j][0] + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(resultrow[k][1]);
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[12] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[13] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + typecheck[j][0] + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
//rows without staff, matched to staff by position
        sql = "select xempcategory,xtype,count(xstaff) from pdtrnview where ";
        sql = sql + "xstaff='' and xempcategory not in('Casual')";
        sql = sql + " and xyear=" + year + " and xper=" + per + " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql = sql + " and xamount<>0 group by xempcategory,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if(typecheck != null)
        {
            for(int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xamount) from pdbal";
                sql = sql + " where xyear=" + year + " and xper=" + per + " and xempcategory='" + typecheck[j][0] + "'";
                sql = sql + " and xtype='" + typecheck[j][1] + "' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if(resultrow != null)
                {
                    for(int k=0;k<resultrow.length;k++)
                    {
                        staff = "" + zabinfo.getLookupValue("pdmst.xstaff(xposition = '" + resultrow[k][0] + "')");
                        row = row + 1;
                        sa = new String[16];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + year;
                        sa[2] = "set pdvariance.xper=" + per;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + staff + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        // Zero-if-present rule: a positive amount already listed for that staff,
                        // type and period makes this row 0. Otherwise the row takes the staff's
                        // pdbal total.
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + year + " and xper=" + per + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + year + " and xper=" + per + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[12] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[13] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + staff + "' and xyear=" + year + " and xper=" + per + ")") + '"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);

                        // Partner row for the comparison period, with xdayssalded set to 0, which
                        // is why the script has seventeen commands.
                        row = row + 1;
                        sa = new String[17];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + lastyear;
                        sa[2] = "set pdvariance.xper=" + lastper;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + staff + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xdayssalded=0";
                        sa[12] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[13] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[14] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[15] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + staff + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
        // Category-wide amounts of the comparison period, with the current-period partner row
        // written second.
        sql = "select xempcategory,xtype,count(xstaff) from pdtrnview where ";
        sql = sql + "xstaff='' and xempcategory not in('Casual')";
        sql = sql + " and xyear=" + lastyear + " and xper=" + lastper + " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql = sql + " and xamount<>0 group by xempcategory,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if(typecheck != null)
        {
            for(int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xamount) from pdbal";
                sql = sql + " where xyear=" + lastyear + " and xper=" + lastper + " and xempcategory='" + typecheck[j][0] + "'";
                sql = sql + " and xtype='" + typecheck[j][1] + "' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if(resultrow != null)
                {
                    for(int k=0;k<resultrow.length;k++)
                    {
                        staff = "" + zabinfo.getLookupValue("pdmst.xstaff(xposition = '" + resultrow[k][0] + "')");
                        row = row + 1;
                        sa = new String[16];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + lastyear;
                        sa[2] = "set pdvariance.xper=" + lastper;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + staff + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[12] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[13] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + staff + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);

                        row = row + 1;
                        sa = new String[17];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + year;
                        sa[2] = "set pdvariance.xper=" + per;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + staff + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + year + " and xper=" + per + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + year + " and xper=" + per + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xdayssalded=0";
                        sa[12] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[13] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[14] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[15] = "set pdvariance.xempcategory=" + '"' + typecheck[j][0] + '"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }
//Arrear
        sql = "select xstaff,xtype,count(xstaff) from pdtrnview where";
        sql = sql + " xstaff not in(select xstaff from pdvariance where xcomp='Main')";
        sql = sql + " and left(xstaff,4)='EID-'";
        sql = sql + " and xyear=" + year + " and xper=" + per + " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql = sql + " and xarrear<>0 group by xstaff,xtype order by xstaff,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if(typecheck != null)
        {
            for(int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xarrear) from pdbal";
                sql = sql + " where xyear=" + year + " and xper=" + per + " and xstaff='" + typecheck[j][0] + "'";
                sql = sql + " and xtype='" + typecheck[j][1] + "' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if(resultrow != null)
                {
                    for(int k=0;k<resultrow.length;k++)
                    {
                        row = row + 1;
                        sa = new String[16];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + year;
                        sa[2] = "set pdvariance.xper=" + per;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + typecheck[j][0] + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + year + " and xper=" + per + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + year + " and xper=" + per + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=" + zabTools.getDouble(resultrow[k][1]);
                        sa[11] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[12] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[13] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + typecheck[j][0] + "' and xyear=" + year + " and xper=" + per + ")") + '"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);

                        // Only a positive arrear adds the comparison-period base row; a negative
                        // one does not.
                        if(zabTools.getDouble(resultrow[k][1]) > 0)
                        {
                            row = row + 1;
                            sa = new String[16];
                            sa[0] = "buffer pdvariance";
                            sa[1] = "set pdvariance.xyear=" + lastyear;
                            sa[2] = "set pdvariance.xper=" + lastper;
                            sa[3] = "set pdvariance.xrow=" + row;
                            sa[4] = "set pdvariance.xstaff=" + '"' + typecheck[j][0] + '"';
                            sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                            amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "')"));
                            if(amount > 0)
                                sa[6] = "set pdvariance.xamount=0";
                            else
                            {
                                sql = "select sum(xamount) from pdbal where xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "'";
                                datarow = zabinfo.getSqlValues(sql);
                                sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                            }
                            sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                            sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                            sa[9] = "set pdvariance.xadjustment=0";
                            sa[10] = "set pdvariance.xarrear=0";
                            sa[11] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                            sa[12] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                            sa[13] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                            sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + typecheck[j][0] + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                            sa[15] = "insert pdvariance";
                            s = zabDisplay.process(sa,field,zabinfo,form);
                        }
                    }
                }
            }
        }
        // Arrears of the comparison period, with the current-period partner row added when
        // positive.
        sql = "select xstaff,xtype,count(xstaff) from pdtrnview where ";
        sql = sql + "xstaff not in(select xstaff from pdvariance where xcomp='Main')";
        sql = sql + " and left(xstaff,4)='EID-'";
        sql = sql + " and xyear=" + lastyear + " and xper=" + lastper + " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql = sql + " and xarrear<>0 group by xstaff,xtype order by xstaff,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if(typecheck != null)
        {
            for(int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xarrear) from pdbal";
                sql = sql + " where xyear=" + lastyear + " and xper=" + lastper + " and xstaff='" + typecheck[j][0] + "'";
                sql = sql + " and xtype='" + typecheck[j][1] + "' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if(resultrow != null)
                {
                    for(int k=0;k<resultrow.length;k++)
                    {
                        row = row + 1;
                        sa = new String[16];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + lastyear;
                        sa[2] = "set pdvariance.xper=" + lastper;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + typecheck[j][0] + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=" + zabTools.getDouble(resultrow[k][1]);
                        sa[11] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[12] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[13] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + typecheck[j][0] + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);

                        if(zabTools.getDouble(resultrow[k][1]) > 0)
                        {
                            row = row + 1;
                            sa = new String[16];
                            sa[0] = "buffer pdvariance";
                            sa[1] = "set pdvariance.xyear=" + year;
                            sa[2] = "set pdvariance.xper=" + per;
                            sa[3] = "set pdvariance.xrow=" + row;
                            sa[4] = "set pdvariance.xstaff=" + '"' + typecheck[j][0] + '"';
                            sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                            amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + year + " and xper=" + per + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "')"));
                            if(amount > 0)
                                sa[6] = "set pdvariance.xamount=0";
                            else
                            {
                                sql = "select sum(xamount) from pdbal where xyear=" + year + " and xper=" + per + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "'";
                                datarow = zabinfo.getSqlValues(sql);
                                sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                            }
                            sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                            sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                            sa[9] = "set pdvariance.xadjustment=0";
                            sa[10] = "set pdvariance.xarrear=0";
                            sa[11] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                            sa[12] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                            sa[13] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                            sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + typecheck[j][0] + "' and xyear=" + year + " and xper=" + per + ")") + '"';
                            sa[15] = "insert pdvariance";
                            s = zabDisplay.process(sa,field,zabinfo,form);
                        }
                    }
                }
            }
        }
//Adjustment
        sql = "select xstaff,xtype,sum(xadjustment) from pdbal where";
        sql = sql + " xstaff not in(select xstaff from pdvariance where xcomp='Main')";
        sql = sql + " and left(xstaff,4)='EID-'";
        sql = sql + " and xyear=" + year + " and xper=" + per + " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql = sql + " and xadjustment<>0 group by xstaff,xtype order by xstaff,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if(typecheck != null)
        {
            for(int j=0;j<typecheck.length;j++)
            {
                row = row + 1;
                position = "" + zabinfo.getLookupValue("pdmst.xposition(xstaff = '" + typecheck[j][0] + "')");
                sa = new String[16];
                sa[0] = "buffer pdvariance";
                sa[1] = "set pdvariance.xyear=" + year;
                sa[2] = "set pdvariance.xper=" + per;
                sa[3] = "set pdvariance.xrow=" + row;
                sa[4] = "set pdvariance.xstaff=" + '"' + typecheck[j][0] + '"';
                sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + year + " and xper=" + per + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "')"));
                if(amount > 0)
                    sa[6] = "set pdvariance.xamount=0";
                else
                {
                    sql = "select sum(xamount) from pdbal where xyear=" + year + " and xper=" + per + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "'";
                    datarow = zabinfo.getSqlValues(sql);
                    sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                }
                sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                sa[9] = "set pdvariance.xadjustment=" + zabTools.getDouble(typecheck[j][2]);
                sa[10] = "set pdvariance.xarrear=0";
                sa[11] = "set pdvariance.xposition=" + '"' + position + '"';
                sa[12] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                sa[13] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + typecheck[j][0] + "' and xyear=" + year + " and xper=" + per + ")") + '"';
                sa[15] = "insert pdvariance";
                s = zabDisplay.process(sa,field,zabinfo,form);

                // A positive adjustment adds the comparison-period base row, with adjustment 0.
                if(zabTools.getDouble(typecheck[j][2]) > 0)
                {
                    row = row + 1;
                    sa = new String[16];
                    sa[0] = "buffer pdvariance";
                    sa[1] = "set pdvariance.xyear=" + lastyear;
                    sa[2] = "set pdvariance.xper=" + lastper;
                    sa[3] = "set pdvariance.xrow=" + row;
                    sa[4] = "set pdvariance.xstaff=" + '"' + typecheck[j][0] + '"';
                    sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                    amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "')"));
                    if(amount > 0)
                        sa[6] = "set pdvariance.xamount=0";
                    else
                    {
                        sql = "select sum(xamount) from pdbal where xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "'";
                        datarow = zabinfo.getSqlValues(sql);
                        sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                    }
                    sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                    sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                    sa[9] = "set pdvariance.xadjustment=0";
                    sa[10] = "set pdvariance.xarrear=0";
                    sa[11] = "set pdvariance.xposition=" + '"' + position + '"';
                    sa[12] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                    sa[13] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                    sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + typecheck[j][0] + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                    sa[15] = "insert pdvariance";
                    s = zabDisplay.process(sa,field,zabinfo,form);
                }
            }
        }
//Adjustment
        sql = "select xstaff,xtype,sum(xadjustment),sum(xamount) from pdbal where";
        sql = sql + " xstaff not in(select xstaff from pdvariance where xcomp='Main')";
        sql = sql + " and left(xstaff,4)='EID-'";
        sql = sql + " and xyear=" + lastyear + " and xper=" + lastper + " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql = sql + " and xadjustment<>0 group by xstaff,xtype order by xstaff,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if(typecheck != null)
        {
            for(int j=0;j<typecheck.length;j++)
            {
                row = row + 1;
                position = "" + zabinfo.getLookupValue("pdmst.xposition(xstaff = '" + typecheck[j][0] + "')");
                sa = new String[16];
                sa[0] = "buffer pdvariance";
                sa[1] = "set pdvariance.xyear=" + lastyear;
                sa[2] = "set pdvariance.xper=" + lastper;
                sa[3] = "set pdvariance.xrow=" + row;
                sa[4] = "set pdvariance.xstaff=" + '"' + typecheck[j][0] + '"';
                sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "')"));
                if(amount > 0)
                    sa[6] = "set pdvariance.xamount=0";
                else
                {
                    sql = "select sum(xamount) from pdbal where xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "'";
                    datarow = zabinfo.getSqlValues(sql);
                    sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                }
                sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                sa[9] = "set pdvariance.xadjustment=" + zabTools.getDouble(typecheck[j][2]);
                sa[10] = "set pdvariance.xarrear=0";
                sa[11] = "set pdvariance.xposition=" + '"' + position + '"';
                sa[12] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                sa[13] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + typecheck[j][0] + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                sa[15] = "insert pdvariance";
                s = zabDisplay.process(sa,field,zabinfo,form);

                if(zabTools.getDouble(typecheck[j][2]) > 0)
                {
                    row = row + 1;
                    sa = new String[16];
                    sa[0] = "buffer pdvariance";
                    sa[1] = "set pdvariance.xyear=" + year;
                    sa[2] = "set pdvariance.xper=" + per;
                    sa[3] = "set pdvariance.xrow=" + row;
                    sa[4] = "set pdvariance.xstaff=" + '"' + typecheck[j][0] + '"';
                    sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                    amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + year + " and xper=" + per + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "')"));
                    if(amount > 0)
                        sa[6] = "set pdvariance.xamount=0";
                    else
                    {
                        sql = "select sum(xamount) from pdbal where xyear=" + year + " and xper=" + per + " and xstaff = '" + typecheck[j][0] + "' and xtype='" + typecheck[j][1] + "'";
                        datarow = zabinfo.getSqlValues(sql);
                        sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                    }
                    sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                    sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                    sa[9] = "set pdvariance.xadjustment=0";
                    sa[10] = "set pdvariance.xarrear=0";
                    sa[11] = "set pdvariance.xposition=" + '"' + position + '"';
                    sa[12] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                    sa[13] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                    sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + typecheck[j][0] + "' and xyear=" + year + " and xper=" + per + ")") + '"';
                    sa[15] = "insert pdvariance";
                    s = zabDisplay.process(sa,field,zabinfo,form);
                }
            }
        }
//Days Of Invalid Leave Deduction
        sql = "select xempcategory,xtype,count(xdayssalded) from pdtrnview where ";
        sql = sql + " xyear=" + year + " and xper=" + per;
        sql = sql + " and xdayssalded<>0 group by xempcategory,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if(typecheck != null)
        {
            for(int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xdaysdedvar) from pdbal";
                // Positions of the category come from this period's Basic lines.
                sql = sql + " where xyear=" + year + " and xper=" + per + " and xempcategory='" + typecheck[j][0] + "'";
                sql = sql + " and xtype='" + "Basic" + "' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if(resultrow != null)
                {
                    for(int k=0;k<resultrow.length;k++)
                    {
                        staff = "" + zabinfo.getLookupValue("pdmst.xstaff(xposition = '" + resultrow[k][0] + "')");
                        row = row + 1;
                        sa = new String[17];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + year;
                        sa[2] = "set pdvariance.xper=" + per;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + staff + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + "Basic" + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + year + " and xper=" + per + " and xstaff = '" + staff + "' and xtype='" + "Basic" + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + year + " and xper=" + per + " and xstaff = '" + staff + "' and xtype='" + "Basic" + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.xdayssalded=" + zabTools.getDouble(resultrow[k][1]);
                        sa[8] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[9] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[10] = "set pdvariance.xadjustment=0";
                        sa[11] = "set pdvariance.xarrear=0";
                        sa[12] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[13] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[14] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[15] = "set pdvariance.xempcategory=" + '"' + typecheck[j][0] + '"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);

                        // Partner comparison-period Basic row, with days set to 0.
                        row = row + 1;
                        sa = new String[17];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + lastyear;
                        sa[2] = "set pdvariance.xper=" + lastper;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + staff + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + "Basic" + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + staff + "' and xtype='" + "Basic" + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + staff + "' and xtype='" + "Basic" + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xdayssalded=0";
                        sa[12] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[13] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[14] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[15] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + staff + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }



//Days Of Invalid Leave Deduction
        sql = "select xempcategory,xtype,count(xdayssalded) from pdtrnview where ";
        sql = sql + " xyear=" + lastyear + " and xper=" + lastper;
        sql = sql + " and xdayssalded<>0 group by xempcategory,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if(typecheck != null)
        {
            for(int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xdaysdedvar) from pdbal";
                sql = sql + " where xyear=" + lastyear + " and xper=" + lastper + " and xempcategory='" + typecheck[j][0] + "'";
                sql = sql + " and xtype='" + "Basic" + "' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if(resultrow != null)
                {
                    for(int k=0;k<resultrow.length;k++)
                    {
                        staff = "" + zabinfo.getLookupValue("pdmst.xstaff(xposition = '" + resultrow[k][0] + "')");
                        row = row + 1;
                        sa = new String[17];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + lastyear;
                        sa[2] = "set pdvariance.xper=" + lastper;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + staff + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + "Basic" + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + staff + "' and xtype='" + "Basic" + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + staff + "' and xtype='" + "Basic" + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.xdayssalded=" + zabTools.getDouble(resultrow[k][1]);
                        sa[8] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[9] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[10] = "set pdvariance.xadjustment=0";
                        sa[11] = "set pdvariance.xarrear=0";
                        sa[12] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[13] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[14] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[15] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + staff + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);

                        row = row + 1;
                        sa = new String[17];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + year;
                        sa[2] = "set pdvariance.xper=" + per;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + staff + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + "Basic" + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + year + " and xper=" + per + " and xstaff = '" + staff + "' and xtype='" + "Basic" + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + year + " and xper=" + per + " and xstaff = '" + staff + "' and xtype='" + "Basic" + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xdayssalded=0";
                        sa[12] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[13] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[14] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[15] = "set pdvariance.xempcategory=" + '"' + typecheck[j][0] + '"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
        }


//categories with a percent set
        sql = "select xempcategory,xtype,count(xempcategory) from pdtrnview where ";
        sql = sql + " xyear=" + year + " and xper=" + per + " and xtype in('Basic','House Rent','F. Medical','Conveyance')";
        sql = sql + " and xpercent<>0 group by xempcategory,xtype";
        typecheck = zabinfo.getSqlRows(sql);
        if(typecheck != null)
        {
            for(int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xamount) from pdbal";
                sql = sql + " where xyear=" + year + " and xper=" + per + " and xempcategory='" + typecheck[j][0] + "'";
                sql = sql + " and xtype='" + typecheck[j][1] + "' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if(resultrow != null)
                {
                    for(int k=0;k<resultrow.length;k++)
                    {
                        staff = "" + zabinfo.getLookupValue("pdmst.xstaff(xposition = '" + resultrow[k][0] + "')");
                        row = row + 1;
                        sa = new String[17];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + year;
                        sa[2] = "set pdvariance.xper=" + per;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + staff + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + year + " and xper=" + per + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + year + " and xper=" + per + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.xdayssalded=0";
                        sa[8] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[9] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[10] = "set pdvariance.xadjustment=0";
                        sa[11] = "set pdvariance.xarrear=0";
                        sa[12] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[13] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[14] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[15] = "set pdvariance.xempcategory=" + '"' + typecheck[j][0] + '"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);

                        row = row + 1;
                        sa = new String[17];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + lastyear;
                        sa[2] = "set pdvariance.xper=" + lastper;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + staff + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xdayssalded=0";
                        sa[12] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[13] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[14] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[15] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + staff + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }
            // Second pass: positions from the comparison period, so a position that exists only
            // there still gets both rows.
            for(int j=0;j<typecheck.length;j++)
            {
                sql = "select xposition,sum(xamount) from pdbal";
                sql = sql + " where xyear=" + lastyear + " and xper=" + lastper + " and xempcategory='" + typecheck[j][0] + "'";
                sql = sql + " and xtype='" + typecheck[j][1] + "' group by xposition";
                resultrow = zabinfo.getSqlRows(sql);
                if(resultrow != null)
                {
                    for(int k=0;k<resultrow.length;k++)
                    {
                        row = row + 1;
                        staff = "" + zabinfo.getLookupValue("pdmst.xstaff(xposition = '" + resultrow[k][0] + "')");
                        sa = new String[17];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + lastyear;
                        sa[2] = "set pdvariance.xper=" + lastper;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + staff + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + lastyear + " and xper=" + lastper + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.xdayssalded=0";
                        sa[8] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[9] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[10] = "set pdvariance.xadjustment=0";
                        sa[11] = "set pdvariance.xarrear=0";
                        sa[12] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[13] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[14] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[15] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + staff + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);

                        row = row + 1;
                        sa = new String[17];
                        sa[0] = "buffer pdvariance";
                        sa[1] = "set pdvariance.xyear=" + year;
                        sa[2] = "set pdvariance.xper=" + per;
                        sa[3] = "set pdvariance.xrow=" + row;
                        sa[4] = "set pdvariance.xstaff=" + '"' + staff + '"';
                        sa[5] = "set pdvariance.xtype=" + '"' + typecheck[j][1] + '"';
                        amount = zabTools.getDouble("" + zabinfo.getLookupValue("pdvariance.xamount(xyear=" + year + " and xper=" + per + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "')"));
                        if(amount > 0)
                            sa[6] = "set pdvariance.xamount=0";
                        else
                        {
                            sql = "select sum(xamount) from pdbal where xyear=" + year + " and xper=" + per + " and xstaff = '" + staff + "' and xtype='" + typecheck[j][1] + "'";
                            datarow = zabinfo.getSqlValues(sql);
                            sa[6] = "set pdvariance.xamount=" + zabTools.getDouble(datarow[0]);
                        }
                        sa[7] = "set pdvariance.zauserid=" + '"' + zabinfo.ses.getAttribute("email") + '"';
                        sa[8] = "set pdvariance.ztime=" + '"' + new Timestamp(System.currentTimeMillis()) + '"';
                        sa[9] = "set pdvariance.xadjustment=0";
                        sa[10] = "set pdvariance.xarrear=0";
                        sa[11] = "set pdvariance.xdayssalded=0";
                        sa[12] = "set pdvariance.xposition=" + '"' + resultrow[k][0] + '"';
                        sa[13] = "set pdvariance.xtypetrn=" + '"' + "Amount"  + '"';
                        sa[14] = "set pdvariance.xcomp=" + '"' + "Other"  + '"';
                        sa[15] = "set pdvariance.xempcategory=" + '"' + typecheck[j][0] + '"';
                        sa[16] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                    }
                }
            }

        }

    // The result of the run is the rebuilt pdvariance table; the returned text is empty.
    return "";
    }
    /**
     * Inserts one pdbal line through the shared sa and s fields. The sign is -1 only when the
     * type's xprops in xcodes is Deduction, and +1 otherwise. Callers must be finished with sa
     * before calling, because the script replaces it.
     */
    public void insertIntoBal(int year, int per, String staff, int row, String type, double amt, String voucher, double adjustment, double arrear, double othours, int taxyear, int taxper, String position, String empcategory)
    {
        String typetrn = "" + zabinfo.getLookupValue("xcodes.xprops(xtype='PD Transaction Type' and xcode = '" + type +"')" ); int sign = 1; if( typetrn.equals("Deduction") ) sign = -1;
        sa = new String[19];
        sa[0] = "buffer pdbal";
        sa[1] = "set pdbal.xyear="+year;
        sa[2] = "set pdbal.xper="+per;
        sa[3] = "set pdbal.xrow="+row;
        sa[4] = "set pdbal.xstaff=\""+staff+'"';
        sa[5] = "set pdbal.xtype=\""+type+'"';
        sa[6] = "set pdbal.xamount="+amt;
        sa[7] = "set pdbal.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
        sa[8] = "set pdbal.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
        sa[9] = "set pdbal.xvoucher=\""+voucher+'"';
        sa[10] = "set pdbal.xadjustment="+adjustment;
        sa[11] = "set pdbal.xarrear="+arrear;
        sa[12] = "set pdbal.xothours="+othours;
        sa[13] = "set pdbal.xsign="+sign;
        // Tax year and period come from the caller's offset shift, so the line can be grouped by
        // fiscal period.
        sa[14] = "set pdbal.xtaxyear="+taxyear;
        sa[15] = "set pdbal.xtaxper="+taxper;
        sa[16] = "set pdbal.xposition=\""+position+'"';
        sa[17] = "set pdbal.xempcategory=\""+empcategory+'"';
        sa[18] = "insert pdbal";
        s = zabDisplay.process(sa, field, zabinfo, form);
    }
    /**
     * Writes the charge lines of pdbonusbal for one category and period. It stops when
     * pdbonusballog already has this period, confirms the previous period, and removes the six
     * charge types for this category and period. Then, for each Open staff, it writes the
     * category-wide charges followed by the staff's own Other addition and deduction lines.
     * Service Charge brings Welfare Fund and, for staff in housing, Utility Charge and House Rent
     * Deduction; other types come from percent or qty of Basic.
     */
    public String processChargeService(String param)
    {
        sa = zabTools.parse(param, ",");
        int year = zabTools.getInt(zabinfo.get(sa[0]));
        int per = zabTools.getInt(zabinfo.get(sa[1]));
        String empcategory = zabinfo.get(sa[2]);
        int lastyear = year; int lastper = per-1; int row = 0;
            this.sql = "select xyear,xoffset from pddef";
            result = zabinfo.getSqlRow(this.sql);
            // tax period is shifted by the fiscal offset configured in pddef
            int taxyear = year; int offset = zabTools.getInt(result[1]);
            // Worked case with offset 6: period 2 gives 8, so the tax year is year-1 and the tax
            // period is 8.
            int taxper = per; taxper = taxper +12-offset; if( taxper <=12 ) taxyear--; else taxper = taxper - 12;
        String voucher = "";
        String staff = "";
        String houseacc = "";
        String position = "";
        double basic = 0.00;
        double welfare = 0.00;
        double utility = 0.00;
        double hdeduction = 0.00;
        double amount = 0.00;
        double percent = 0.00;
        double qty = 0.00;
        java.sql.Date datejoin = null;
        zabTools.getDate("2999-01-01");
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        today = zabTools.getDate(today.toString().substring(0, 10));
     java.sql.Date todate = new java.sql.Date(System.currentTimeMillis());
     this.sql = "select xstatus from pdbonusballog where xyear="+year+" and xper="+per;
          result = zabinfo.getSqlRow(this.sql);
          // Any pdbonusballog row for this period stops the run.
          if( result != null ) return "<font color=red size=6>Cannot Proceed--Bonus Process Confirmed For The Given Year and Period</font>";
          // Period 1 looks back to period 12 of the previous year.
          if( per == 1 ) { lastyear --; lastper = 12; }
          // The previous period is set to Confirmed. When the update reports "Cannot Add Record",
          // a new row is inserted for that period.
          this.sql = "update pdbonusballog set xstatus='Confirmed' where xyear="+lastyear+" and xper="+lastper;
          s = zabinfo.executeSql(this.sql);
          if( s.indexOf("Cannot Add Record") >= 0 )
          {
           sa = new String[7];
           sa[0] = "buffer pdbonusballog";
           sa[1] = "set pdbonusballog.xyear="+lastyear;
           sa[2] = "set pdbonusballog.xper="+lastper;
           sa[3] = "set pdbonusballog.xstatus=\"Closed\"";
           sa[4] = "set pdbonusballog.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
           sa[5] = "set pdbonusballog.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
           sa[6] = "insert pdbonusballog";
           s = zabDisplay.process(sa, field, zabinfo, form);
          }
          // Only these six types are removed, so Bonus rows that processBonus wrote for the same
          // period survive a rerun.
          this.sql = "delete from pdbonusbal where xyear="+year+" and xempcategory='"+sqlText(empcategory)+"' and xper="+per+" and xtype in('Service Charge','Welfare Fund','House Rent Deduction','Utility Charge','Other (Deduction) (Service & Bonus)','Other (Addition) (Service & Bonus)')";
          s = zabinfo.executeSql(this.sql);
          // Staff are chosen by xstatus Open in pdmst, in staff order.
          this.sql = "select xstaff from pdmst where xempcategory='"+sqlText(empcategory)+"' and xstatus='Open' order by xstaff";
          result = zabinfo.getSqlValues(this.sql);
          if( result != null )
          {
              for( int i = 0 ; i < result.length ; i++ )
              {
                 // row restarts for each staff but is replaced below by the highest existing
                 // pdbonusbal row, so new lines follow any Bonus lines already present.
                 row = 0;
                 staff = result[i];
                 this.sql = "select xhaccomodation,xposition from pdmst where xstaff='"+staff+"'"; datarow = zabinfo.getSqlRow(this.sql);
                 if( datarow != null ) { houseacc = datarow[0]; position =datarow[1]; }
                  this.sql = "select sum(xamount) from pdsalarydetail where xstaff='"+staff+"' and xtype='Basic'";
                  datarow = zabinfo.getSqlValues(this.sql); basic = zabTools.getDouble(datarow[0]);
                  // Category-wide charge transactions of the period, excluding Bonus.
                  this.sql = "select xtype,sum(xamount) from pdtrnview where xlong='Bonus & Other Charges' and xtype<>'Bonus' and xstaff=''";
                  this.sql = this.sql+" and xempcategory='"+sqlText(empcategory)+"' and xyear="+year+" and xper="+per;
                  this.sql = this.sql+" group by xtype";
                  resultrow = zabinfo.getSqlRows(this.sql);
                  if( resultrow != null )
                  {
                      for( int j = 0 ; j < resultrow.length ; j++ )
                      {
                         amount = zabTools.getDouble(resultrow[j][1]);
                         row++;
                         // Service Charge drives a fixed set of lines. The staff's own Service
                         // Charge transaction, if any, overrides the category amount.
                         if( resultrow[j][0].equals("Service Charge") )
                         {
                          this.sql = "select xamount from pdtrnview where xstaff='"+staff+"' and xtype='Service Charge' and xyear="+year+" and xper="+per; datarow = zabinfo.getSqlRow(this.sql);
                          if( datarow != null ) amount = zabTools.getDouble(datarow[0]);
                          // Numbering continues after the staff's highest existing pdbonusbal row.
                          this.sql = "select xrow from pdbonusbal where xyear="+year+" and xper="+per+" and xstaff='"+staff+"' order by xrow desc"; datarow = zabinfo.getSqlRow(this.sql);
                          if( datarow != null ) { row = zabTools.getInt(datarow[0]); }
                          row++;
                          insertIntoBonusBal(year, per, staff, row, "Service Charge", Math.round(amount), "",taxyear, taxper, position, empcategory);
                          // Welfare Fund is the staff's master total, replaced by a transaction of
                          // this period when one exists.
                          this.sql = "select sum(xamount) from pdsalarydetail where xstaff='"+staff+"' and xtype='Welfare Fund'"; datarow = zabinfo.getSqlValues(this.sql);
                          if( datarow != null ) welfare = zabTools.getDouble(datarow[0]);
                          this.sql = "select xamount from pdtrnview where xstaff='"+staff+"' and xtype='Welfare Fund' and xyear="+year+" and xper="+per; datarow = zabinfo.getSqlRow(this.sql);
                          if( datarow != null ) welfare = zabTools.getDouble(datarow[0]);
                          row++; insertIntoBonusBal(year, per, staff, row, "Welfare Fund", Math.round(welfare), "",taxyear, taxper, position, empcategory);
                          // Staff whose xhaccomodation is Yes also get Utility Charge and House
                          // Rent Deduction. Each is taken the same way: the master total,
                          // overridden by this period's transaction.
                          if( houseacc.equals("Yes") )
                          {
                           this.sql = "select sum(xamount) from pdsalarydetail where xstaff='"+staff+"' and xtype='Utility Charge'"; datarow = zabinfo.getSqlValues(this.sql);
                           if( datarow != null ) utility = zabTools.getDouble(datarow[0]);
                           this.sql = "select xamount from pdtrnview where xstaff='"+staff+"' and xtype='Utility Charge' and xyear="+year+" and xper="+per; datarow = zabinfo.getSqlRow(this.sql);
                           if( datarow != null ) utility = zabTools.getDouble(datarow[0]);
                           row++;  insertIntoBonusBal(year, per, staff, row, "Utility Charge", Math.round(utility), "",taxyear, taxper, position, empcategory);

                           this.sql = "select sum(xamount) from pdsalarydetail where xstaff='"+staff+"' and xtype='House Rent Deduction'"; datarow = zabinfo.getSqlValues(this.sql);
                           if( datarow != null ) utility = zabTools.getDouble(datarow[0]);
                           this.sql = "select xamount from pdtrnview where xstaff='"+staff+"' and xtype='House Rent Deduction' and xyear="+year+" and xper="+per; datarow = zabinfo.getSqlRow(this.sql);
                           if( datarow != null ) utility = zabTools.getDouble(datarow[0]);
                           row++;  insertIntoBonusBal(year, per, staff, row, "House Rent Deduction", Math.round(utility), "",taxyear, taxper, position, empcategory);
                          }
                         }
                         else
                              {
                                  // Other charge types use percent or qty of Basic, with qty
                                  // winning when both are set, and a staff-specific transaction
                                  // amount then overrides both. Basic 20000 at 5 percent gives
                                  // 1000.
                                  this.sql = "select xpercent,xqty from pdtrnview where xlong='Bonus & Other Charges' and xstaff=''";
                                  this.sql = this.sql+" and xempcategory='"+sqlText(empcategory)+"' and xyear="+year+" and xper="+per+" and xtype='"+resultrow[j][0]+"'";
                                  datarow = zabinfo.getSqlRow(this.sql);
                                  if( datarow != null ) { percent = zabTools.getDouble(datarow[0]); qty = zabTools.getDouble(datarow[1]); }
                                  if( percent > 0 ) amount = Math.round(basic*percent/100);
                                  if( qty > 0 ) amount = Math.round(basic*qty);
                                  this.sql = "select xrow from pdbonusbal where xyear="+year+" and xper="+per+" and xstaff='"+staff+"' order by xrow desc"; datarow = zabinfo.getSqlRow(this.sql);
                                  if( datarow != null ) { row = zabTools.getInt(datarow[0]); }
                                  this.sql = "select xamount from pdtrnview where xstaff='"+staff+"' and xempcategory='"+sqlText(empcategory)+"' and xyear="+year+" and xper="+per+" and xtype='"+resultrow[j][0]+"' and xlong='Bonus & Other Charges' and xtype<>'Bonus'";
                                  datarow = zabinfo.getSqlRow(this.sql);
                                  if( datarow != null ) amount = Math.round(zabTools.getDouble(datarow[0]));
                                  row++; insertIntoBonusBal(year, per, staff, row, resultrow[j][0], Math.round(amount), "",taxyear, taxper, position, empcategory);
                              }
                      }
                  }

                  // The staff's own Other addition and deduction lines for the period are copied
                  // as summed.
                  this.sql = "select xtype,sum(xamount)";
                  this.sql = this.sql+" from pdtrnview where xstaff='"+staff+"' and xyear="+year+" and xper="+per+" and xlong='Bonus & Other Charges' and xtype IN('Other (Deduction) (Service & Bonus)','Other (Addition) (Service & Bonus)')";
                  this.sql = this.sql+" group by xtype";
                  resultrow = zabinfo.getSqlRows(this.sql);
                  if( resultrow != null )
                  {
                   for( int j = 0 ; j < resultrow.length ; j++ )
                      {
                         amount = zabTools.getDouble(resultrow[j][1]);
                         row++;
                         insertIntoBonusBal(year, per, staff, row, resultrow[j][0], Math.round(amount), "",taxyear, taxper, position, empcategory);
                      }
                  }

              }
          }
          return "";
    }

    /**
     * Apostrophe doubling used by processChargeServiceb4change.
     */
    private static String quote(String v)
    { return v==null?null:v.replace("'","''"); }
 
/**
 * Same steps as processChargeService; here staff and type values are passed through quote before
 * they are embedded.
 */
public String processChargeServiceb4change(String param)
                                {sa=zabTools.parse(param,",");
        int year=zabTools.getInt(zabinfo.get(sa[0]));
        int per=zabTools.getInt(zabinfo.get(sa[1]));
       
        String empcategory=zabinfo.get(sa[2]);
      
      int lastyear=year,lastper=per-1,row=0;

      sql="select xyear,xoffset from pddef";
result=zabinfo.getSqlRow(sql);
              // shift the period by the fiscal offset to get the tax year and period
              int       taxyear=year,offset=zabTools.getInt(result[1]),taxper=per;
           // Same tax-period shift: period + 12 − offset, wrapping into the same year when above
           // 12.
           taxper=12+taxper-offset;
           if(taxper<=12)
              --taxyear;
           else
              taxper=taxper-12; 

      

String voucher="",staff="";

       String houseacc="",position="" ;
       double basic=0,welfare=0,utility=0,hdeduction=0,amount=0,
              percent=0,qty=0;
       Date datejoin=null; 

   Date today=zabTools.getDate("2999-01-01");
            today=new Date(System.currentTimeMillis()); today=zabTools.getDate(today.toString().substring(0,10));    

             Date  startdate=new Date(System.currentTimeMillis());


            sql="select xstatus from pdbonusballog where xyear="+year +" and xper="+per;
             result=zabinfo.getSqlRow(sql);
             if(result!=null)
                   return "<font color=red size=6>Cannot Proceed--Bonus Process Confirmed For The Given Year and Period</font>"; 

    if(per==1)
    {lastyear--;lastper=12;} 
      sql="update pdbonusballog set xstatus='Confirmed' where xyear="+lastyear +" and xper="+lastper; 

      s=zabinfo.executeSql(sql);

      if(s.indexOf("Cannot Add Record")>=0)
        {sa=new String[7];
         sa[0]="buffer pdbonusballog";
         sa[1]="set pdbonusballog.xyear="+lastyear;
         sa[2]="set pdbonusballog.xper="+lastper;
         sa[1]="set pdbonusballog.xyear="+year;
         sa[2]="set pdbonusballog.xper="+per;
         sa[3]="set pdbonusballog.xstatus=\"Closed\"";
         sa[4]="set pdbonusballog.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
         sa[5]="set pdbonusballog.ztime=\""+new Timestamp(System.currentTimeMillis())+'"';
         sa[6]="insert pdbonusballog";
        
        
        }
     
         // Removes the six charge types for this category and period, as processChargeService
         // does.
         sql="delete from pdbonusbal where xyear="+year +" and xempcategory='"+quote(empcategory)+"' and xper="+per+" and xtype in('Service Charge','Welfare Fund','House Rent Deduction','Utility Charge','Other (Deduction) (Service & Bonus)','Other (Addition) (Service & Bonus)')";    
         s=zabinfo.executeSql(sql);

           sql="select xstaff from pdmst where xempcategory='"+quote(empcategory)+"' and xstatus='Open' order by xstaff"; 
         result=zabinfo.getSqlValues(sql);
         if(result!=null)
           for(int i=0;i<result.length;i++)
             {   row=0;   
                 staff=result[i];
             
     sql="select xhaccomodation,xposition from pdmst where xstaff='"+quote(staff)+"'"; 
         datarow=zabinfo.getSqlRow(sql);
         if(datarow!=null)
            {houseacc=datarow[0]; position=datarow[1];}
         
  sql="select sum(xamount) from pdsalarydetail where xstaff='"+quote(staff)+"' and xtype='Basic'";
   datarow=zabinfo.getSqlValues(sql);
   basic=zabTools.getDouble(datarow[0]);
 
   sql="select xtype,sum(xamount) from pdtrnview where xlong='Bonus & Other Charges' and xtype<>'Bonus' and xstaff=''";
   sql+=" and xempcategory='"+quote(empcategory)+"' and xyear="+year+" and xper="+per;
   sql+=" group by xtype";
   resultrow=zabinfo.getSqlRows(sql);
   if(resultrow!=null)
   {    for(int j=0;j<resultrow.length;j++)
          { amount=zabTools.getDouble(resultrow[j][1]);
            ++row;
            // Service Charge branch, with the same override order as in processChargeService.
            if(resultrow[j][0].equals("Service Charge"))
              {

   sql="select xamount from pdtrnview where xstaff='"+quote(staff)+"' and xtype='Service Charge' and xyear="+year+" and xper="+per;
       datarow=zabinfo.getSqlRow(sql);
       if(datarow!=null)
           amount=zabTools.getDouble(datarow[0]);

        sql="select xrow from pdbonusbal where xyear="+year+" and xper="+per+" and xstaff='"+quote(staff)+"' order by xrow desc";
           datarow=zabinfo.getSqlRow(sql);
		   if(datarow!=null)
		       row=zabTools.getInt(datarow[0]);
               row++;  
    insertIntoBonusBal(year, per, staff, row, "Service Charge", Math.round(amount),"", taxyear,taxper,position, empcategory);
       sql="select sum(xamount) from pdsalarydetail where xstaff='"+quote(staff)+"' and xtype='Welfare Fund'";
        datarow=zabinfo.getSqlValues(sql);
	        if(datarow!=null)
                  welfare=zabTools.getDouble(datarow[0]);

   sql="select xamount from pdtrnview where xstaff='"+quote(staff)+"' and xtype='Welfare Fund' and xyear="+year+" and xper="+per;
       datarow=zabinfo.getSqlRow(sql);
       if(datarow!=null)
           welfare=zabTools.getDouble(datarow[0]);
 
                ++row;  
                  insertIntoBonusBal(year, per, staff, row, "Welfare Fund", Math.round(welfare), "", taxyear, taxper, position, empcategory);
            if(houseacc.equals("Yes"))
              {  
              sql="select sum(xamount) from pdsalarydetail where xstaff='"+quote(staff)+"' and xtype='Utility Charge'";
               datarow=zabinfo.getSqlValues(sql);
	        if(datarow!=null)
                  utility=zabTools.getDouble(datarow[0]);

   sql="select xamount from pdtrnview where xstaff='"+quote(staff)+"' and xtype='Utility Charge' and xyear="+year+" and xper="+per;
       datarow=zabinfo.getSqlRow(sql);
       if(datarow!=null)
           utility=zabTools.getDouble(datarow[0]);
            ++row;       
               insertIntoBonusBal(year, per, staff, row, "Utility Charge", Math.round(utility), "", taxyear, taxper, position, empcategory);
               
              sql="select sum(xamount) from pdsalarydetail where xstaff='"+quote(staff)+"' and xtype='House Rent Deduction'";
               datarow=zabinfo.getSqlValues(sql);
	        if(datarow!=null)
                  utility=zabTools.getDouble(datarow[0]);

   sql="select xamount from pdtrnview where xstaff='"+quote(staff)+"' and xtype='House Rent Deduction' and xyear="+year+" and xper="+per;
       datarow=zabinfo.getSqlRow(sql);
       if(datarow!=null)
           utility=zabTools.getDouble(datarow[0]);
            ++row;       
               insertIntoBonusBal(year, per, staff, row, "House Rent Deduction", Math.round(utility), "", taxyear, taxper, position, empcategory);  
              } 
               }
            else
             {
   sql="select xpercent,xqty from pdtrnview where xlong='Bonus & Other Charges' and xstaff=''";
   sql+=" and xempcategory='"+quote(empcategory)+"' and xyear="+year+" and xper="+per+" and xtype='"+quote(resultrow[j][0])+"'";
   datarow=zabinfo.getSqlRow(sql);
   if(datarow!=null)
   {    percent=zabTools.getDouble(datarow[0]);
        qty=zabTools.getDouble(datarow[1]);
   }           
    // qty is tested after percent, so it wins when both are set.
    if(percent>0)
        amount=(Math.round(basic*percent/100));
        if(qty>0)
        amount=(Math.round(basic*qty));

      sql="select xrow from pdbonusbal where xyear="+year+" and xper="+per+" and xstaff='"+quote(staff)+"' order by xrow desc";
           datarow=zabinfo.getSqlRow(sql);
		   if(datarow!=null)
		       row=zabTools.getInt(datarow[0]);

         sql="select xamount from pdtrnview where xstaff='"+quote(staff)+"' and xempcategory='"+quote(empcategory)+"' and xyear="+year+" and xper="+per+" and xtype='"+quote(resultrow[j][0])+"' and xlong='Bonus & Other Charges' and xtype<>'Bonus'";
         datarow=zabinfo.getSqlRow(sql);
         if(datarow!=null)
           amount=Math.round(zabTools.getDouble(datarow[0]));          

          ++row;                  
         insertIntoBonusBal(year, per, staff, row, resultrow[j][0], Math.round(amount),"", taxyear,taxper,position, empcategory);
           
             }
          }
       }

   sql="select xtype,sum(xamount)";
   sql+=" from pdtrnview where xstaff='"+quote(staff)+"' and xyear="+year+" and xper="+per+" and xlong='Bonus & Other Charges' and xtype IN('Other (Deduction) (Service & Bonus)','Other (Addition) (Service & Bonus)')";
   sql+=" group by xtype";
   resultrow=zabinfo.getSqlRows(sql);
   if(resultrow!=null)
    { for(int j=0;j<resultrow.length;j++)
           { amount=zabTools.getDouble(resultrow[j][1]);
            ++row;
             insertIntoBonusBal(year, per, staff, row, resultrow[j][0], Math.round(amount), "", taxyear,taxper,position, empcategory);
           }
    }
 
 } 
return ""; 
 }

	
/**
 * Writes Bonus lines to pdbonusbal for one category and period. After the same period checks as
 * processChargeService and the removal of this period's Bonus rows, each Open staff first gets its
 * staff-specific Bonus transactions. It then gets the category-wide Bonus, unless a Bonus row
 * already exists for that staff. Percent and qty apply to the previous December's Basic from
 * pdbal, or to the current Basic when that row is missing.
 */
public String processBonus(String param) {
		sa=zabTools.parse(param,",");
		int year=zabTools.getInt(zabinfo.get(sa[0]));
		int per=zabTools.getInt(zabinfo.get(sa[1]));
		String empcategory=zabinfo.get(sa[2]);

		int lastyear=year;
		int lastper=per-1;
		int row=0;
		sql="select xyear,xoffset from pddef"; result=zabinfo.getSqlRow(sql);
		int taxyear=year, offset=zabTools.getInt(result[1]), taxper=per;
		taxper=12+taxper-offset;
		if (taxper<=12) taxyear--; else taxper=taxper-12;
		String voucher="",staff="",houseacc="",position="";
		double basic=0, welfare=0, utility=0, hdeduction=0, amount=0, percent=0, qty=0, lastbasic=0; 
		Date datejoin=null;
		Date dayz = zabTools.getDate("2999-01-01");
		Date today = new Date(System.currentTimeMillis());
		today = zabTools.getDate(today.toString().substring(0,10));
		Date dateymd = new Date(System.currentTimeMillis());
		sql="select xstatus from pdbonusballog where xyear="+year+" and xper="+per; result=zabinfo.getSqlRow(sql);
		if (result!=null) return "<font color=red size=6>Cannot Proceed--Bonus Process Confirmed For The Given Year and Period</font>";
		
		if (per==1) {
			lastyear=lastyear-1; lastper=12;
		}
		sql="update pdbonusballog set xstatus='Confirmed' where xyear="+lastyear+" and xper="+lastper; s=zabinfo.executeSql(sql);
		if (s.indexOf("Cannot Add Record")>=0) {
			sa=new String[7]; 
			sa[0]="buffer pdbonusballog"; 
			sa[1]="set pdbonusballog.xyear="+lastyear; 
			sa[2]="set pdbonusballog.xper="+lastper; 
			sa[3]="set pdbonusballog.xstatus=\"Confirmed\"";
			sa[4]="set pdbonusballog.zauserid="+'"'+zabinfo.ses.getAttribute("email")+'"'; 
			sa[5]="set pdbonusballog.ztime="+'"'+new Timestamp(System.currentTimeMillis())+'"'; 
			sa[6]="insert pdbonusballog";
			s=zabDisplay.process(sa,field,zabinfo,form);
		
		}
		// Only Bonus rows are removed, leaving the charge lines from processChargeService.
		sql="delete from pdbonusbal where xyear="+year+" and xempcategory='"+sqlText(empcategory)+"' and xper="+per+" and xtype='Bonus'"; s=zabinfo.executeSql(sql);
		sql="select xstaff from pdmst where xempcategory='"+sqlText(empcategory)+"' and xstatus='Open' order by xstaff"; result=zabinfo.getSqlValues(sql);
		// No Open staff in the category means nothing more is written.
		if (result==null) return "";
		for (int i=0; i<result.length; i++) {
			row=0;
			staff=result[i];
			sql="select xposition from pdmst where xstaff='"+staff+"'";  datarow=zabinfo.getSqlRow(sql); if (datarow!=null) position=datarow[0];
			sql="select sum(xamount) from pdsalarydetail where xstaff='"+staff+"' and xtype='Basic'"; datarow=zabinfo.getSqlValues(sql); basic=zabTools.getDouble(datarow[0]);
			// The previous year's period-12 Basic line is the bonus base; a staff with no such
			// line uses the current master Basic.
			sql="select xamount from pdbal where xyear="+(year-1)+" and xper=12 and xstaff='"+staff+"' and xtype='Basic'"; datarow=zabinfo.getSqlRow(sql);
			if (datarow==null) {
				lastbasic=basic;
			} else lastbasic=zabTools.getDouble(datarow[0]);
			//Bonus--Staff-wise
			sql="select xtype,sum(xamount) from pdtrnview where xstaff='"+staff+"'"; 
			sql=sql+" and xyear="+year+" and xper="+per+" and xtype='Bonus' group by xtype";
			resultrow=zabinfo.getSqlRows(sql);
			if (resultrow!=null) {
				for (int j=0; j<resultrow.length; j++) {
					amount=zabTools.getDouble(resultrow[j][1]);
					sql="select xpercent,xqty from pdtrnview where";
					sql=sql+" xstaff='"+staff+"' and xyear="+year+" and xper="+per+" and xtype='"+resultrow[j][0]+"'";
					datarow=zabinfo.getSqlRow(sql);
					// Read unchecked. The staff-specific group above came from the same staff,
					// period and type, so a matching row exists.
					percent=zabTools.getDouble(datarow[0]); qty=zabTools.getDouble(datarow[1]);
					// Base × percent ÷ 100, then qty overrides: a base of 20000 at 50 percent
					// gives 10000, and qty 1.5 gives 30000.
					if (percent>0) {
						amount=Math.round(lastbasic*percent/100);
					}
					if (qty>0) {
						amount=Math.round(lastbasic*qty);
					}
					sql="select xrow from pdbonusbal where xyear="+year+" and xper="+per+" and xstaff='"+staff+"' order by xrow desc";
					datarow=zabinfo.getSqlRow(sql);
					if (datarow!=null) row=zabTools.getInt(datarow[0]);
					row=row+1;
					insertIntoBonusBal(year, per,staff,row,resultrow[j][0],Math.round(amount),"",taxyear, taxper,position,empcategory);
					
				}
			} 
			//Bonus--All Staff
			sql="select xtype,sum(xamount) from pdtrnview where xtype='Bonus' and xstaff=''";
			sql=sql+" and xempcategory='"+sqlText(empcategory)+"' and xyear="+year+" and xper="+per;
			sql=sql+" group by xtype";
			resultrow=zabinfo.getSqlRows(sql);
			if (resultrow!=null) {
				for (int j=0; j<resultrow.length; j++) {
					amount=zabTools.getDouble(resultrow[j][1]);
					sql="select xpercent,xqty from pdtrnview where xstaff=''";
					sql=sql+" and xempcategory='"+sqlText(empcategory)+"' and xyear="+year+" and xper="+per+" and xtype='"+resultrow[j][0]+"'";
					datarow=zabinfo.getSqlRow(sql);
					if (datarow!=null) {
						percent=zabTools.getDouble(datarow[0]); qty=zabTools.getDouble(datarow[1]);
					}
					if (percent>0) {
						amount=Math.round(lastbasic*percent/100);
					}
					if (qty>0) {
						amount=Math.round(lastbasic*qty);
					}
					// A staff-specific Bonus transaction amount overrides the category figure.
					sql="select xamount from pdtrnview where xtype='Bonus' and xstaff='"+staff+"' and xyear="+year+" and xper="+per;
					datarow=zabinfo.getSqlRow(sql);
					if (datarow!=null) amount=zabTools.getDouble(datarow[0]);
					sql="select xrow from pdbonusbal where xyear="+year+" and xper="+per+" and xstaff='"+staff+"' order by xrow desc";
					datarow=zabinfo.getSqlRow(sql);
					if (datarow!=null) row=zabTools.getInt(datarow[0]);
					row=row+1;
					// Skips staff who already have a Bonus row for this period, such as one
					// written by the staff-specific loop above, so the category Bonus does not add
					// a second.
					sql="select xstaff from pdbonusbal where xstaff='"+staff+"' and xyear="+year+" and xper="+per+" and xtype='Bonus'";
					datarow=zabinfo.getSqlRow(sql);
					if (datarow!=null) continue;
					insertIntoBonusBal(year, per,staff,row,resultrow[j][0],Math.round(amount),"",taxyear, taxper,position,empcategory);
					
				}
			} 
			
			
		}
			
		return "";
	}
	/**
	 * Inserts one pdbonusbal line. The sign is -1 only for types whose xcodes xprops is Deduction.
	 * Like insertIntoBal, it uses the shared sa and s fields.
	 */
	public void insertIntoBonusBal(int year, int per,String staff,int row,String type,double amt, String voucher, int taxyear, int taxper, String position,String empcategory){
	String typetrn = zabinfo.getLookupValue("xcodes.xprops(xtype='PD Transaction Type' and xcode = '"+type+"')")+"";
	int sign=1;
	if (typetrn.equals("Deduction")) sign=-1;
	sa=new String[15]; 
	sa[0]="buffer pdbonusbal"; 
	sa[1]="set pdbonusbal.xyear="+year; 
	sa[2]="set pdbonusbal.xper="+per; 
	sa[3]="set pdbonusbal.xrow="+row;
	sa[4]="set pdbonusbal.xstaff="+'"'+staff+'"'; 
	sa[5]="set pdbonusbal.xtype="+'"'+type+'"'; 
	sa[6]="set pdbonusbal.xamount="+amt; 
	sa[7]="set pdbonusbal.zauserid="+'"'+zabinfo.ses.getAttribute("email")+'"'; 
	sa[8]="set pdbonusbal.ztime="+'"'+new Timestamp(System.currentTimeMillis())+'"'; 
	sa[9]="set pdbonusbal.xsign="+sign; 
	sa[10]="set pdbonusbal.xtaxyear="+taxyear; 
	sa[11]="set pdbonusbal.xtaxper="+taxper; 
	sa[12]="set pdbonusbal.xposition="+'"'+position+'"'; 
	sa[13]="set pdbonusbal.xempcategory="+'"'+empcategory+'"'; 
	sa[14]="insert pdbonusbal";
	s=zabDisplay.process(sa,field,zabinfo,form);
	}
	/**
	 * Salary for a range of staff into pdbal, from gross salary, the grade split and attendance.
	 * It skips periods whose pddef status is Confirmed and deletes the range's pdbal rows for the
	 * period. For each staff not Closed whose employment overlaps the date range, it writes days
	 * worked, days absent, the basic, medical and house rent shares of gross, an absence deduction
	 * and the period's advances.
	 */
	public String SSProcess(String param) {
		System.out.println("start ="+System.currentTimeMillis()); String s="",sql="";
		String[] result=null, datarow=null, absent=null,bonus=null,ot=null;
		String[] gradeData=null;
		
		// Tokens: year, period, from date, to date, from staff, to staff, and two yyyymmdd values
		// whose characters at indexes 6 and 7 give the first and last day numbers.
		String[] sa=zabTools.parse(param,",");
		int year=zabTools.getInt(zabinfo.get(sa[0]));
		int per=zabTools.getInt(zabinfo.get(sa[1]));
		int lastyear=year;
		int lastper=per-1;
		String fdate=zabinfo.dateInput(zabinfo.get(sa[2]));
		String tdate=zabinfo.dateInput(zabinfo.get(sa[3]));
		String fstaff=zabinfo.get(sa[4]);
		String tstaff=zabinfo.get(sa[5]);
		int fromDay=zabTools.getInt(zabinfo.get(sa[6]).substring(6,8));
		int toDay=zabTools.getInt(zabinfo.get(sa[7]).substring(6,8));
		int joinDay=0; int endDay=0;
		Date fromDate=zabTools.getDate(fdate);
		Date toDate=zabTools.getDate(tdate);
		long fromTime=fromDate.getTime();
		long toTime=toDate.getTime();
		long jointime=0; long endtime=0; long emptime=0;
		String jdate=""; String edate="";
		int monthDays=0; int absentDays=0; int workDays=0; int lateDays=0; int daysFriday=0; 
		int chkAbsent=0;
		String gradeParam="", parameters="", status="",grade="",chkbonus="";
		double gross=0;
		// Settings for this year and period: days in the month, a parameter text, the processing
		// status and working days.
		sql="select xdaymonth,xrem1,xprstatus,xdaywork from pddef where xyear= "+year+" and xper= "+per;
		result=zabinfo.getSqlRow(sql);
		monthDays=zabTools.getInt(result[0]); parameters=result[1]; status=result[2]; daysFriday=zabTools.getInt(result[3]);
	
		double basic=0,basicrate=0;
		double medical=0,medicalrate=0;
		double hrent=0,hrentrate=0;
		int othours=0,ml=0,cl=0,other=0,empothours=0,empothourslast=0;
		double otrate=0;
		double otamount=0, otamountlast=0,attnbonus=0,absamt=0;
		double lateJoin=0;
		double deduction=0, addition=0, emprate=0;
		double clamt=0, mlamt=0, otheramt=0;
		double advance=0;
		// A Confirmed period returns before anything is deleted.
		if (status.equals("Confirmed")) return "";
		if (lastper==0) {
			lastyear=year-1; lastper=12;
		}
		// The range bounds compare staff codes as text and include both ends.
		sql="delete from pdbal where xyear= "+year+" and xper= "+per+" and xstaff >= '"+sqlText(fstaff)+"' and xstaff <= '"+sqlText(tstaff)+"'"; zabinfo.executeSql(sql);
		//process salary for the staff range that is not closed
		sql="select xstaff from pdmst where xstaff >= '"+sqlText(fstaff)+"' and xstaff <= '"+sqlText(tstaff)+"' and xempstatus<>'Closed'";
		result=zabinfo.getSqlValues1(sql);
		
		for (int i=0; i<result.length; i++) {
			
			//receive staff data
			sql="select xenddate,xdatejoin,xgrade,xgrosssalary from pdmst where xstaff = '"+result[i]+"'";
			datarow=zabinfo.getSqlRow(sql);
			edate=datarow[0].substring(0,10);
			endDay=zabTools.getInt(edate.substring(8,10));
			Date endDate=zabTools.getDate(edate);
			endtime=endDate.getTime();
			jdate=datarow[1].substring(0,10);
			joinDay=zabTools.getInt(jdate.substring(8,10));
			Date joinDate= zabTools.getDate(jdate);
			jointime=joinDate.getTime();
			grade=datarow[2];
			gross=zabTools.getDouble(datarow[3]);
			
			// receive grade data
			sql="select xlong from pdgrade where xgrade= '"+grade+"'";
			gradeData=zabinfo.getSqlRow(sql);
			gradeParam=gradeData[0];
			sa=zabTools.parse(gradeParam,";");
			basicrate=zabTools.getDouble(sa[0]);
			hrentrate=zabTools.getDouble(sa[1]);
			medicalrate=zabTools.getDouble(sa[2]);

			// Only staff employed during part of the range are written; the others get no pdbal
			// row for the period.
			if (endtime >= fromTime && jointime <= toTime) {
				// The four branches cover every combination of joining before or after the start
				// and ending before or after the finish, counting from the later start to the
				// earlier end. Day numbers are subtracted directly, so the range is taken as lying
				// within one month.
				if (jointime <= fromTime && endtime >= toTime) {
					workDays=toDay-fromDay;
				} else if (jointime <= fromTime && endtime <= toTime) {
					workDays=endDay-fromDay;
				} else if (jointime >= fromTime && endtime <= toTime) {
					workDays=endDay-joinDay;
				} else if (jointime >= fromTime && endtime>=toTime) {
					workDays=toDay-joinDay;
				}
				// Inclusive count: joining on day 10 of a range ending on day 30 gives 30 − 10 + 1
				// = 21.
				workDays=workDays+1;
				lateDays=monthDays-workDays;

				sql="select sum(xday) from pdabsentdetail where xstaff = '"+result[i]+"' and xyear = "+year;
				sql=sql+" and xper = "+per+" and xpaidleave = 'No'";
				absent=zabinfo.getSqlValues(sql); other=zabTools.getInt(absent[0]);
				// Days outside employment plus unpaid absences. A 30-day month with 21 days worked
				// and 2 unpaid days gives 30 − 21 + 2 = 11 absent, leaving 19 worked.
				absentDays=monthDays-workDays+other;
				workDays=monthDays-absentDays;

				//advance
				sql="select sum(xamount) from pdadvance where xstaff = '"+result[i]+"' and xyear = "+year;
				sql=sql+" and xper = "+per;
				ot=zabinfo.getSqlValues(sql);
				
				if (ot!=null) {
					advance=zabTools.getDouble(ot[0]);
				}
				
				
				
				//salary data
				basic=zabTools.getDouble(Math.round(gross*basicrate)+"");  
				hrent=zabTools.getDouble(Math.round(gross*hrentrate)+"");
				medical=zabTools.getDouble(Math.round(gross*medicalrate)+"");
				// The absence deduction is the daily gross times absent days: 30000 ÷ 30 × 11 =
				// 11000.
				absamt=zabTools.getDouble(Math.round(gross/monthDays*absentDays)+"");
				
				// Fourteen-command insert, with the day counts and amounts above written to
				// separate columns.
				sa=new String[14]; 
				sa[0]="buffer pdbal"; 
				sa[1]="set pdbal.xyear="+year; 
				sa[2]="set pdbal.xper="+per; 
				sa[3]="set pdbal.xstaff="+'"'+result[i]+'"'; 
				sa[4]="set pdbal.xdaywork="+workDays; 
				sa[5]="set pdbal.xdaymonth="+monthDays; 
				sa[6]="set pdbal.xdayabs="+absentDays; 
				sa[7]="set pdbal.xbasic="+basic; 
				sa[8]="set pdbal.xmedical="+medical; 
				sa[9]="set pdbal.xhrent="+hrent; 
				sa[10]="set pdbal.xgrosssalary="+gross;  
				sa[11]="set pdbal.xabsentamt="+absamt;
				sa[12]="set pdbal.xdeduction="+advance; 
				sa[13]="insert pdbal"; 
				s=zabDisplay.process(sa,field,zabinfo,form);
				
			}  
		}
		
		return "";
	} 
	
	

    /**
     * Variant of the range salary run that writes pdbalbuy from pdabsentdetailbuy and
     * pdotdetailbuy. Settings come from pddef's xrem1 text. Basic is derived from gross minus
     * medical, OT is paid for this period and the previous one, and the grade's attendance bonus
     * is dropped when any day is absent.
     */
    public String BuyerProcess(String param) 
    { 
     String s = "";
     String sql = "";
     String result[] = null;
     String datarow[] = null;
     String absent[] = null;
     String bonus[] =null;
     String ot[] = null;
     String sa[] = zabTools.parse(param,",");
     int year = zabTools.getInt(zabinfo.get(sa[0]));
     int per = zabTools.getInt(zabinfo.get(sa[1]));
     int lastyear = year;
     int lastper = per - 1;
     String fdate = zabinfo.dateInput(zabinfo.get(sa[2]));
     String tdate = zabinfo.dateInput(zabinfo.get(sa[3]));
     String fstaff = zabinfo.get(sa[4]);
     String tstaff = zabinfo.get(sa[5]);
     int fromDay = zabTools.getInt( zabinfo.get(sa[6]).substring(6,8));
     int toDay = zabTools.getInt(zabinfo.get(sa[7]).substring(6,8));
     int joinDay = 0;
     int endDay = 0;
     Date fromDate = zabTools.getDate(fdate);
     Date toDate = zabTools.getDate(tdate);
     long fromTime = fromDate.getTime();
     long toTime = toDate.getTime();
     long jointime = 0;
     long endtime  = 0;
     long emptime = 0;
     String jdate = "";
     String edate = "";
     int monthDays = 0;
     int absentDays = 0;
     int workDays = 0;
     String parameters = "";
     String status = "";
     String grade = "";
     double gross = 0;
     

     sql = "select xdaymonth,xrem1,xprstatus from pddef where xyear= " + year + " and xper= " + per;
     result = zabinfo.getSqlRow(sql);
     monthDays = zabTools.getInt(result[0]);
     parameters = result[1];
     status = result[2];

     double basic = 0;
     double basicrate = 0;
     double medical = 0;
     double hrent = 0;
     int othours = 0;
     int empothours = 0;
     int  empothourslast = 0;
     double otrate = 0;
     double otamount = 0;
     double otamountlast = 0;
     double attnbonus = 0;
     double absamt = 0;

     // xrem1 holds four ;-separated values: a basic rate, the medical amount, an hours divisor and
     // an OT multiplier.
     sa = zabTools.parse(parameters,";");
     basicrate = zabTools.getDouble(sa[0]);
     medical = zabTools.getDouble(sa[1]);
     othours = zabTools.getInt(sa[2]);
     otrate =  zabTools.getDouble(sa[3]);

     if(status.equals("Confirmed"))
        return ""; 


     if(lastper == 0)
     {
       lastyear = year - 1;
       lastper = 12;
     }

     sql = "delete from pdbalbuy where xyear= " + year + " and xper= " + per + " and xstaff >= '" + sqlText(fstaff) + "' and xstaff <= '" + sqlText(tstaff) + "'";
     s = zabinfo.executeSql(sql);
     

     // Unlike SSProcess, this query does not filter out closed staff; the date overlap test
     // decides who is written.
     sql = "select xstaff from pdmst where xstaff >= '" + sqlText(fstaff) +"' and xstaff <= '" + sqlText(tstaff) + "'";
     result = zabinfo.getSqlValues1(sql);

     for(int i=0;i    < result.length;i++)
     { 
        sql = "select xenddate,xdatejoin,xgrade,xgrosssalary from pdmst where xstaff = '" + sqlText(result[i]) + "'" ;
        datarow = zabinfo.getSqlRow(sql);
        edate = datarow[0].substring(0,10);
        endDay =  zabTools.getInt(edate.substring(8,10));
        Date endDate = zabTools.getDate(edate);
        endtime = endDate.getTime();

        jdate = datarow[1].substring(0,10);
        joinDay =  zabTools.getInt(jdate.substring(8,10));
        Date joinDate = zabTools.getDate(jdate);
        jointime = joinDate.getTime();
        grade = datarow[2];
        gross = zabTools.getDouble(datarow[3]);

        sql = "select xattbonus from pdgrade where xgrade = '" + sqlText(grade) + "'" ;
        bonus = zabinfo.getSqlRow(sql);
        attnbonus = zabTools.getDouble(bonus[0]);

        // absentDays restarts for each staff. If the absence query returns null it stays 0, and
        // workDays becomes the full monthDays.
        absentDays = 0;

        if(endtime >= fromTime && jointime <= toTime)
        {
               // Same four overlap cases and inclusive count as in SSProcess.
               if(jointime <= fromTime && endtime >= toTime)
                  workDays = toDay - fromDay;
               else if(jointime <= fromTime && endtime <= toTime)
                  workDays = endDay - fromDay;
               else if(jointime >= fromTime && endtime <= toTime)
                  workDays = endDay - joinDay ;
               else if(jointime >= fromTime && endtime >= toTime)
                  workDays = toDay - joinDay ;

               workDays ++ ;

               sql = "select sum(xday) from pdabsentdetailbuy where xstaff = '" + sqlText(result[i]) + "' and xyear = "+ year;
               sql += " and xper = " + per + " and xpaidleave = 'No'";
               absent = zabinfo.getSqlValues(sql);

               if(absent != null)
                 absentDays = monthDays - workDays +  zabTools.getInt(absent[0]);

               workDays = monthDays - absentDays ;

               sql = "select sum(xothours) from pdotdetailbuy where xstaff = '" + sqlText(result[i]) + "' and xyear = "+ year;
               sql += " and xper = " + per;
               ot = zabinfo.getSqlValues(sql);

               if(ot != null)
                  empothours = zabTools.getInt( ot[0]);

                sql = "select sum(xothours) from pdotdetailbuy where xstaff = '" + sqlText(result[i]) + "' and xyear = "+ lastyear;
               sql += " and xper = " + lastper ;
               ot = zabinfo.getSqlValues(sql);

               if(ot != null)
                  empothourslast = zabTools.getInt( ot[0]);

                // Basic is (gross − medical) ÷ 1.3 and house rent is 0.3 of basic, so the two add
                // up to gross minus medical. Gross 15000 with medical 600 gives basic 11077 and
                // rent 3323, a total of 14400.
                basic = zabTools.getDouble(Math.round(((gross - medical)/1.3)) + "");
                hrent = zabTools.getDouble(Math.round(basic * 0.3) + "");
                // OT pay is basic ÷ hours divisor × multiplier × hours. Basic 11077, divisor 200,
                // multiplier 2 and 10 hours give 1108. The previous period's hours are priced the
                // same way.
                otamount = zabTools.getDouble(Math.round((basic/othours) * otrate * empothours) + "");
                otamountlast = zabTools.getDouble(Math.round((basic/othours) * otrate * empothourslast) + "");
                // The absence deduction uses gross per day of the month: 15000 ÷ 30 × 2 = 1000.
                absamt = zabTools.getDouble(Math.round((gross/monthDays) * absentDays) + "");

                // Any absence at all removes the attendance bonus.
                if(absentDays > 0)
                  attnbonus = 0;

                sa = new String[18];
		sa[0] = "buffer pdbalbuy";
                sa[1] = "set pdbalbuy.xyear=" + year ;
                sa[2] = "set pdbalbuy.xper=" + per ;
                sa[3] = "set pdbalbuy.xstaff=\"" + result[i] + '"';
                sa[4] = "set pdbalbuy.xdaywork=" + workDays;
                sa[5] = "set pdbalbuy.xdaymonth=" + monthDays;
                sa[6] = "set pdbalbuy.xdayabs=" + absentDays;
                sa[7] = "set pdbalbuy.xothours=" + empothours;
                sa[8] = "set pdbalbuy.xbasic=" + basic;
                sa[9] = "set pdbalbuy.xmedical=" + medical;
                sa[10] = "set pdbalbuy.xhrent=" + hrent;
                sa[11] = "set pdbalbuy.xgrosssalary=" + gross;
                sa[12] = "set pdbalbuy.xotamount=" + otamount;
                sa[13] = "set pdbalbuy.xattbonus=" + attnbonus;
                sa[14] = "set pdbalbuy.xabsentamt=" + absamt;
                sa[15] = "set pdbalbuy.xothourslast=" + empothourslast;
                sa[16] = "set pdbalbuy.xotamountlast=" + otamountlast;
  		sa[17] = "insert pdbalbuy"; 
                s = zabDisplay.process(sa,field,zabinfo,form);
        } 

    }
     return ""; 
    }


    /**
     * Stamps the current date and time into the form's xtimein field. Nothing is written to the
     * database here, and an empty string is returned.
     */
    public String InTime(String parameter)
    {
     String sa[] = zabTools.parse(parameter,",");
     String s = "";
     String sql = "";
     String result[] = null;
     int year = zabTools.getInt(zabinfo.get(sa[0]));
     zabinfo.setFieldValue("xtimein", new Timestamp(System.currentTimeMillis()) + "",form.objects);
     return s;
    }

    /**
     * Stamps the current date and time into the form's xtimeout field. Like InTime, it writes
     * nothing to the database.
     */
    public String OutTime(String parameter)
    {
     String sa[] = zabTools.parse(parameter,",");
     String s = "";
     String sql = "";
     String result[] = null;
     int year = zabTools.getInt(zabinfo.get(sa[0]));
     zabinfo.setFieldValue("xtimeout", new Timestamp(System.currentTimeMillis()) + "",form.objects);
     return s;
    }

     
    /**
     * Reads the leave form and asks the database for xdate plus the leave type's xdaymonth days.
     * It returns the shared s field, which holds the text left by the last SQL or process call on
     * this instance.
     */
    public String checkLeave(String param)
    {
      String sa[] = zabTools.parse(param,",");
      int year = zabTools.getInt(zabinfo.get(sa[0]));
      int emtyp = zabTools.getInt(zabinfo.get(sa[1]));
      String typeleave = zabDisplay.getField("xtypeleave", form.objects).value;
      String staff = zabDisplay.getField("xstaff", form.objects).value;
      String lastdate = year + "-12-31";
      String date = zabDisplay.getField("xdate",form.objects).value;
      String dateto = zabDisplay.getField("xdateto",form.objects).value;

      int extyear =  zabTools.getInt( zabinfo.getLookupValue("pdleave.xdaymonth(xtypeleave = '" + sqlText(typeleave) + "')")+ "");
      // The database does the date arithmetic with date 'yyyy-mm-dd' + n. The query selects from
      // pdotdetail, so it yields one value per row of that table.
      sql = "select date '" + zabTools.getDate(date.substring(0,10)) + "'+" + extyear + " from pdotdetail";
      result = zabinfo.getSqlValues(sql);
      
      return s;
    }

    /**
     * Turns a leave type's day count into the month and day where its window ends. The database
     * adds daymonth days to a fixed year-end date, and the month and day of the result are stored
     * as xper and xlastday. insertIntoLeaveDetail later uses them to book early-year leave to the
     * previous year.
     */
    public String updateLeaveMaster(String param)
    {
     sa = zabTools.parse(param,",");
     String tleave = zabinfo.get(sa[0]);
     int daymonth = zabTools.getInt(zabinfo.get(sa[1]));
     java.sql.Date today=null;

     // A day count of 0 or less leaves the leave type unchanged.
     if(daymonth > 0)
     {
       sql = "select date '2007-12-31'+" + daymonth + " from pddef";
       result = zabinfo.getSqlValues(sql);
       today = zabTools.getDate(result[0].substring(0,10));
       // Characters 5–7 and 8–10 of the yyyy-mm-dd text give the month and the day.
       sql = "update pdleave set xper=" + zabTools.getInt(today.toString().substring(5,7));
       sql += ",xlastday=" + zabTools.getInt(today.toString().substring(8,10));
       sql += " where xtypeleave='" + sqlText(tleave) + "'";
       this.s = zabinfo.executeSql(sql);
       zabDisplay.takeAction(zabinfo,form,"Show");

      }

     return ""; 
    }

    /**
     * Confirms a leave request. Unless the screen type is other, the staff's OT hours must reach
     * pddef's xothours times the leave days, and that many open OT rows are closed, oldest first.
     * It then writes one pdleavedetail row per leave day.
     */
    public String confirmLeave(String param)
    {
      sa = zabTools.parse(param,",");
      int yearperdate = zabTools.getInt(zabinfo.get(sa[0]));
      String staff = zabinfo.get(sa[1]);
      int day = zabTools.getInt(zabinfo.get(sa[2]));
       // sa[3] is used as given rather than resolved through zabinfo.get, so the caller passes the
       // word itself.
       String screentype = sa[3];
      String date = zabDisplay.getField("xdate",form.objects).value;

      // check if have enough hours

      double othours = 0;
      double minothour = 0;
      
      if(!screentype.equals("other"))
      {
        sql = "select sum(xothours) from pdotview where xstaff='" + sqlText(staff) + "'";
        result = zabinfo.getSqlValues(sql);
       
        if(result != null)
        {
          // The required hours are hours per day times days: 8 × 2 = 16, so 12 available hours
          // stop the request with a red message.
          minothour = zabTools.getDouble(zabinfo.getLookupValue("pddef.xothours(zid = " + id + ")") + "");
          minothour = minothour * day ;
          othours = zabTools.getDouble(result[0]);
        
          if(othours < minothour)
             return "<font color=red size=6>Cannot Proceed--Min Hour Required " + minothour 
                     + " But Have " + othours + "</font>"; 

          // OT rows in date and row order, so the oldest are closed first.
          sql = "select xdate,xrow,count(*) from pdotview where xstaff='" + sqlText(staff) + "'";
          sql += " group by xdate,xrow order by xdate,xrow";
          resultrow = zabinfo.getSqlRows(sql);
                  
          int i = 0;

          // One row is closed per required hour, which matches confirmOT storing at most one hour
          // per row. A fractional requirement rounds up: 7.5 closes 8 rows, because 7.5, 6.5 … 0.5
          // are all above 0. The loop also stops when the rows run out.
          while(i < resultrow.length && !(minothour <= 0))
          {
            // Closing stamps the leave form's date as xdatecom and touches only rows that are
            // still Open.
            sql = "update pdotdetail set xstatus='Closed',xdatecom='";
            sql += zabTools.getDate(date.substring(0,10));
            sql += "' where xdate='" + zabTools.getDate(resultrow[i][0].substring(0,10));
          	sql += "' and xrow = " + zabTools.getInt(resultrow[i][1]);
          	sql += " and xstaff='" + sqlText(staff) + "' and xstatus='Open'";

          	this.s = zabinfo.executeSql(sql);
          	minothour -- ;
            i ++;
         
          }
         
        }
      }
    
      String datefrom = zabDisplay.getField("xdatefrom",form.objects).value;
      String dateto = zabDisplay.getField("xdateto",form.objects).value;
      
      sql = "select xtypeleave from pdleaveheader where xyearperdate=" + yearperdate;
      sql += " and xstaff='" + sqlText(staff) + "'";
      result = zabinfo.getSqlRow(sql);
      // The leave type comes from the header. A missing header makes result null, and this line
      // throws.
      String typeleave = result[0];

      int row = 0;
        
      // One detail row per day, numbered 1 to day. The first day uses the form's xdatefrom; later
      // days ask the database for xdatefrom + i.
      for(int i=0; i < day ; i++)
      { 
          row ++;

          if(i == 0)
            insertIntoLeaveDetail(yearperdate,staff,datefrom,row,typeleave);
          else if(i == day)
            insertIntoLeaveDetail(yearperdate,staff,dateto,row,typeleave);
          else
          {
            sql = "select xdatefrom+" + i + " from pdleaveheader where xyearperdate=" + yearperdate ;
            sql += " and xstaff='" + sqlText(staff) + "'";
            result = zabinfo.getSqlValues(sql);
            insertIntoLeaveDetail(yearperdate,staff,result[0],row,typeleave);
          }
      }
      return "";
    }

    /**
     * Splits approved OT hours into pdotdetail rows of at most one hour each, all Open. It then
     * marks the staff's pdotheader Confirmed and redisplays the form.
     */
    public String confirmOT(String param) 
    { 
     // All tokens are read into locals first, because sa is replaced by the insert script inside
     // the loop.
     sa = zabTools.parse(param,",");
     int yearperdate = zabTools.getInt(zabinfo.get(sa[0]));
     String staff = zabinfo.get(sa[1]);
     String date = zabinfo.get(sa[2]);
     String type = zabinfo.get(sa[3]);
     double apphour = zabTools.getDouble(zabinfo.get(sa[4]));
     double othour=0;
     int row=0;

     // 2.5 hours give rows of 1, 1 and 0.5. Zero or negative hours give no rows, but the header is
     // still confirmed.
     while(apphour > 0)
     {
       row ++;

       if(apphour > 1)
         othour = 1;
       else
         othour = apphour;

       sa = new String[11];
       sa[0] = "buffer pdotdetail";
       sa[1] = "set pdotdetail.xyearperdate=" + yearperdate;
       sa[2] = "set pdotdetail.xstaff=\"" + staff +'"';
       sa[3] = "set pdotdetail.xrow=" + row;
       // xdate keeps only the yyyy-mm-dd part of the entered date.
       sa[4] = "set pdotdetail.xdate=\"" + zabTools.getDate(date.substring(0,10)) + '"';
       sa[5] = "set pdotdetail.xtype=\"" + type +'"';
       sa[6] = "set pdotdetail.xstatus=\"Open\"";
       sa[7] = "set pdotdetail.xothours=" + othour;
       sa[8] = "set pdotdetail.zauserid=\"" + zabinfo.ses.getAttribute("email") +'"';
       sa[9] = "set pdotdetail.ztime=\"" + new Timestamp(System.currentTimeMillis())+'"';
       sa[10] = "insert pdotdetail"; 
       this.s = zabDisplay.process(sa,field,zabinfo,form);
       apphour --;
     }

     sql = "update pdotheader set xstatus='Confirmed' where xyearperdate=" + yearperdate;
     sql += " and xstaff='" + sqlText(staff) + "'";
     this.s = zabinfo.executeSql(sql);
     zabDisplay.takeAction(zabinfo,form,"Show");

     return ""; 
    } 

    /**
     * Writes one pdleavedetail row and chooses its leave year. For paid leave types with a
     * positive xdaymonth, a date from January 1 up to the type's xper/xlastday is booked to the
     * previous year. Types starting with Leave Without or Suspend keep the date's own year.
     */
    public void insertIntoLeaveDetail(int yearperdate,String staff,String date,int row,String typeleave)
    {
       // date must be at least yyyy-mm-dd; its first ten characters give the year, month and day.
       int year = zabTools.getInt(date.substring(0,4));
       int month = zabTools.getInt(date.substring(5,7));
       int day = zabTools.getInt(date.substring(8,10));
       
        if(!(typeleave.startsWith("Leave Without") || typeleave.startsWith("Suspend")))
        {
           // The leave type must exist in pdleave; otherwise result is null and the next line
           // throws.
           sql = "select xper,xlastday,xdaymonth from pdleave where xtypeleave='" + sqlText(typeleave) + "'";
           result = zabinfo.getSqlRow(sql);
           int lper = zabTools.getInt(result[0]);
           int lday = zabTools.getInt(result[1]);
           int daymonth = zabTools.getInt(result[2]);
           // Dates become yyyymmdd numbers for the comparison. With xper 3 and xlastday 31, a day
           // in month 2 gives year·10000 + 215, which is not above year·10000 + 331, so the year
           // is lowered by one.
           String perday = year + zabTools.padL(date.substring(5,7),2,'0') + zabTools.padL(date.substring(8,10),2,'0');
           String lperday = year + zabTools.padL(result[0],2,'0') + zabTools.padL(result[1],2,'0');
           String firstday = year + "01" + "01";
           int iperday = zabTools.getInt(perday);
           int ilperday = zabTools.getInt(lperday);
           int ifperday = zabTools.getInt(firstday);

           if(daymonth > 0 && iperday <= ilperday && iperday >= ifperday)
                year --;

        }
       
       // Ten-command insert; xyear carries the possibly lowered year while xdate keeps the real
       // date.
       sa = new String[10];
       sa[0] = "buffer pdleavedetail";
       sa[1] = "set pdleavedetail.xyearperdate=" + yearperdate;
       sa[2] = "set pdleavedetail.xstaff=\"" + staff + '"';
       sa[3] = "set pdleavedetail.xrow=" + row;
       sa[4] = "set pdleavedetail.xdate=\"" + zabTools.getDate(date.substring(0,10)) + '"';
       sa[5] = "set pdleavedetail.xyear=" + year;
       sa[6] = "set pdleavedetail.zauserid=\"" + zabinfo.ses.getAttribute("email")+'"';
       sa[7] = "set pdleavedetail.ztime=\"" + new Timestamp(System.currentTimeMillis()) + '"';
       sa[8] = "set pdleavedetail.xtypeleave=\"" + typeleave +'"';
       sa[9] = "insert pdleavedetail";  
       s = zabDisplay.process(sa,field,zabinfo,form);
     }
  
}
