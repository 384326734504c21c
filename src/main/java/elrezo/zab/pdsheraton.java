package elrezo.zab;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Payroll hooks called through zabInterface. Each public method returns an empty string to carry
 * on, or text to be shown to the user.
 */
public class pdsheraton implements zabInterface
{
  public zabInfo zabinfo=null;
  public zabFields field=null;
  public zabForm form=null;
  public String id= null;
   
  static final char DQUOTE = '"';
  /**
   * Scratch fields shared by every method. Each call overwrites them, so no value survives from
   * one call to the next.
   */
  String s = "";
  String sql = "";
  String[] result = null;
  String[][] resultrow = null;
  String[][] detailrow = null; 
  String[] datarow = null;
  String[] sa=null;
  public void setData(zabInfo obj)
  {
   this.zabinfo=obj;
   // The session "id" is used as zid in the pddef lookup of the provident fund rate.
   this.id=(String)zabinfo.ses.getAttribute("id");
  }

  public void setForm(zabForm obj)
  {
   this.form=obj;
  }

  public void setField(zabFields obj)
  {
   this.field=obj;
  }

  /**
   * Doubles single quotes so a value can sit inside a '...' SQL literal. Null is returned as null.
   */
  private static String sqlText(String value)
  {
   if (value == null)
    return null;
   return value.replace("'", "''");
  }

  public String getResult(String parameter)
  {
   Argument arg1 = new Argument(parameter);
   Argument arg2 = new Argument(parameter, '{', '}');
   String st = "";
   // A selector that matches no case returns an empty string.
   switch (arg1.c0) 
   {
     case 'a': st=AllDelete(arg2.arg);
     break;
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

  public String confirm(String p0, String command)
  {
    String st = "";
    // The command is read at a fixed position. A command shorter than 8 characters throws
    // StringIndexOutOfBoundsException.
    switch(command.charAt(7))
    {
     case 'l' : st=confirmLeave(p0);
     break;
     case 'o' : st=confirmOT(p0);
     break;
    }
   return st;
  }

  public String Validate(String p0, String command)
  {
    String st = "";
    // The sub-action letter is at index 8 here, index 13 in ValidateAfter and index 14 in
    // ValidateBefore.
    switch(command.charAt(8))
    {
     case 'a': st=ValidateAfter(p0, command);
     break;
     case 'b' : st=ValidateBefore(p0, command);
     break;
    }
   return st;
  }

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
   * p0 holds 8 comma-separated field names in this order: voucher, docrow, type, amount, percent,
   * qty, staff, category. Each name is resolved through zabinfo.get.
   */
  public String ValidateAfterTrnDetail(String p0)
  {
   String voucher = "", type="", staff="", maintype="", empcat="";
   int docrow=0, row = 0, sign=0;
   
   double amt=0.0,percent=0.0, qty = 0.0;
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
   sql = " select xprops,xlong from xcodes where xtype='PD Transaction Type' and xcode = '"+sqlText(type)+"'";
   datarow = zabinfo.getSqlRow(sql);
   maintype=datarow[1];
   // Any type other than "Addition" is stored with sign -1.
   if (datarow[0].equals("Addition"))
   {
    sign=1;
   } else
    sign=-1;
   
   pf=zabTools.getDouble(zabinfo.getLookupValue("pddef.xpfconrate(zid = "+id+")")+"");
   totpf=0;
   
   // Casual staff return before anything is read or written.
   if (empcat.equals("Casual"))
    return "";
   
   if (maintype.startsWith("Main Componant"))
   {
    if (!staff.equals(""))
    {
     sql = " select xamount from pdsalarydetail where xstaff = '"+sqlText(staff)+"' and xtype='"+sqlText(type)+"' and xvoucher='"+sqlText(voucher)+"' and xdocrow="+docrow;
     datarow=zabinfo.getSqlValues(sql);
     if (datarow != null)
      samt = zabTools.getDouble(datarow[0]);
     sql = " select sum(xamount) from pdsalarydetail where xstaff = '"+sqlText(staff)+"' and xtype='"+sqlText(type)+"'";
     datarow=zabinfo.getSqlValues(sql);
     if (datarow !=null)
      basic=zabTools.getDouble(datarow[0]);
     // The base leaves out this row's own amount, so the row is not counted in its own
     // calculation. For example, a sum of 12000 that includes 2000 for this row gives a base of
     // 10000, and 10% of that gives 1000.
     basic = basic-samt;
     
     // get last row
     sql ="select xrow from pdsalarydetail where xstaff='"+sqlText(staff)+"' order by xrow desc";
     // Rows are sorted descending, so the first value is the highest xrow. The new row takes that
     // value plus one.
     result=zabinfo.getSqlRow(sql);
     if (result!=null)
      row=zabTools.getInt(result[0]);
    
     if (percent>0)
     {
      amt=Math.round(basic*percent/100);
     }
    
     // Runs after the percent step, so qty wins when both are set. With a base of 10000 and qty
     // 0.5 the amount is 5000.
     if (qty>0)
     {
      amt=Math.round(basic*qty);
     }
    
     if (amt!=0)
     {
      sql="update pdsalarydetail set xtype='"+sqlText(type)+"',xamount="+amt+" where xstaff='"+sqlText(staff)+"' and xvoucher='"+sqlText(voucher)+"' and xdocrow="+docrow;
      s=zabinfo.executeSql(sql);

      // If the update finds no row to change, a new detail row is inserted through a buffer, set
      // and insert script.
      if (s.indexOf("Cannot Add Record")>=0)
      {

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
      // Provident fund is recalculated only for a Basic row, and only when the staff member
      // already has a positive PF total. It is round(total Basic * rate / 100), so 20000 at 10
      // gives 2000.
      if (zabTools.getDouble(datarow[0])>0 && type.equalsIgnoreCase("basic"))
      {
       sql = " select sum(xamount) from pdsalarydetail where xstaff = '"+sqlText(staff)+"' and xtype='Basic'";
       datarow=zabinfo.getSqlValues(sql);
       
       if (datarow !=null)
       {
        basic=zabTools.getDouble(datarow[0]);
       }
       totpf=Math.round(basic*pf/100);
       sql="update pdsalarydetail set xamount="+totpf+" where xstaff='"+sqlText(staff)+"' and xtype='Provident Fund'";
       s=zabinfo.executeSql(sql);
      }
     }
    } else // if name is emtpy loop in names 
    {
     // With no staff given, the calculation is repeated for every Normal staff member in the
     // category. If the category has none, the method returns at once.
     sql = "select xstaff from pdmst where xempstatus='Normal' and xempcategory='"+sqlText(empcat)+"'";
     datarow=zabinfo.getSqlValues(sql);
     if (datarow!=null)
     {
      for (int i=0;i<datarow.length;i++)
      {
       staff = datarow[i];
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
       
       // The row number is bumped here, so the insert below uses it as it stands.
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
     double lastday = 208;
     int year=0,month=0;
     sql = "select year(xdate),month(xdate) from pdtrnview where xvoucher='"+sqlText(voucher)+"'";
     datarow=zabinfo.getSqlRow(sql);
     year=zabTools.getInt(datarow[0]);
     month=zabTools.getInt(datarow[1]);
     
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
     // Overtime is round(hours * Basic / 208 * 2). Basic 20800 with 10 hours gives 2000.
     ot=Math.round(ot*basic*2);
     sql="update pdtrndetail set xamount="+ot+" where xvoucher='"+sqlText(voucher)+"' and xrow="+docrow;
     zabinfo.executeSql(sql);
     // Redisplays the form so the recalculated amount is shown.
     zabDisplay.takeAction(zabinfo,form,"Show");
    }
   return "";
  }
   
  /**
   * Blocks a leave entry when the staff member already has leave on the same date. Only the first
   * 10 characters of each date are compared.
   */
  public String ValidateBeforeLeaveHeader(String p0)
  {
   int row=0;
   String staff="",date="";
   sa=zabTools.parse(p0, ",");
   row=zabTools.getInt(zabinfo.get(sa[0]));
   staff=zabinfo.get(sa[1]);
   date = zabDisplay.getField("xdate",form.objects).value;
   Date today = zabTools.getDate(date.substring(0,10));
   Date fdate =null;
   
   sql = "select xdate from pdleavedetail where xstaff='"+sqlText(staff)+"'";
   result = zabinfo.getSqlValues(sql);
   for (int i=0; i<result.length;i++)
   {
     fdate = zabTools.getDate(result[i].substring(0,10));
     if ((fdate.compareTo(today))==0)
      return "<font color=red size=6>Cannot Proceed--Leave Already Taken on "+zabTools.dateDisplay(today+"",'D','-')+"</font>";
   }
   
   return "";
  }

  /**
   * Before a transaction detail row changes, this removes the salary detail rows that belong to
   * its voucher and docrow. The after-hook can then write them again.
   */
  public String ValidateBeforeTrnDetail(String p0)
  {
   String voucher="",empcat="",type="",position="",staff="",maintype="";
   int docrow = 0;
   double amt=0.0, basic=0.0, pf=0.0, pfrate=0, totpf=0.0;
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
   maintype=datarow[0];
   
   if (empcat.equals("Casual"))
    return "";
   
   // Only main-component types have salary detail rows to clear.
   if (!maintype.startsWith("Main Componant"))
    return "";
    
    {
     // An empty position means the row applies to the whole category, so every Normal staff member
     // in it is cleared.
     if (position.equals(""))
     {
      sql= "select xstaff from pdmst where xempcategory='"+sqlText(empcat)+"' and xempstatus='Normal'";
      result=zabinfo.getSqlValues(sql);
      if (result!=null)
      {
       for (int i=0;i<result.length;i++)
       {
        sql ="delete from pdsalarydetail where xstaff='"+sqlText(result[i])+"' and xtype='"+sqlText(type)+"' and xvoucher='"+sqlText(voucher)+"' and xdocrow="+docrow;
        zabinfo.executeSql(sql);
        
        // if the deleted type is basic, recalculate pf
        if (type.equalsIgnoreCase("basic"))
        {
         sql="select sum(xamount) from pdsalarydetail where xstaff = '"+sqlText(result[i])+"' and xtype='Provident Fund'";
         datarow=zabinfo.getSqlValues(sql);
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
          // PF is rebuilt from the Basic rows that are left after the delete, and only when a
          // nonzero PF total exists.
          totpf=Math.round(basic*pfrate/100);
          sql="update pdsalarydetail set xamount="+totpf+" where xstaff='"+sqlText(result[i])+"' and xtype='Provident Fund'";
          s=zabinfo.executeSql(sql);
         }
        }
       }
       return "";
      }
     }
     else
     {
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
 
  
}
