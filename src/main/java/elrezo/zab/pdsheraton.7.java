package elrezo.zab;

import java.sql.Date;
import java.sql.Timestamp;

public class pdsheraton implements zabInterface {
    public zabInfo zabinfo=null;
    String s="",sql="";

    /**
     * Doubles single quotes so a value can sit inside a SQL string literal; null stays null.
     */
    private static String quote(String v)
    { return v==null?null:v.replace("'","''"); }
 
String[] result=null,sa=null,datarow=null;
/**
 * param holds three comma-separated keys that are looked up in zabinfo for year, period and
 * employee category. For each open staff in the category, this rewrites that period's
 * service-charge rows in pdbonusbal and returns "" when done.
 */
String[][] resultrow=null;public String processChargeServiceb4change(String param)
                                {sa=zabTools.parse(param,",");
        int year=zabTools.getInt(zabinfo.get(sa[0]));
        int per=zabTools.getInt(zabinfo.get(sa[1]));
       
        String empcategory=zabinfo.get(sa[2]);
      
      int lastyear=year,lastper=per-1,row=0;

      sql="select xyear,xoffset from pddef";
result=zabinfo.getSqlRow(sql);
              // shift the period by the fiscal offset to get the tax year and period
              int       taxyear=year,offset=zabTools.getInt(result[1]),taxper=per;
           // Example with offset 6: period 3 gives 9, so tax period 9 of the previous year; period
           // 8 gives 14, so tax period 2 of the same year.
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
             // Any log row for this year and period blocks the run, whatever its status.
             if(result!=null)
                   return "<font color=red size=6>Cannot Proceed--Bonus Process Confirmed For The Given Year and Period</font>"; 

    // Period 1 wraps to period 12 of the previous year.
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
     
         // Clearing these types first lets a rerun replace rows instead of duplicating them; other
         // types are kept.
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
 
   // Rows with an empty xstaff are the category-wide definitions, one per type after grouping.
   sql="select xtype,sum(xamount) from pdtrnview where xlong='Bonus & Other Charges' and xtype<>'Bonus' and xstaff=''";
   sql+=" and xempcategory='"+quote(empcategory)+"' and xyear="+year+" and xper="+per;
   sql+=" group by xtype";
   resultrow=zabinfo.getSqlRows(sql);
   if(resultrow!=null)
   {    for(int j=0;j<resultrow.length;j++)
          { amount=zabTools.getDouble(resultrow[j][1]);
            ++row;
            if(resultrow[j][0].equals("Service Charge"))
              {

   // A staff-specific entry replaces the category-wide amount.
   sql="select xamount from pdtrnview where xstaff='"+quote(staff)+"' and xtype='Service Charge' and xyear="+year+" and xper="+per;
       datarow=zabinfo.getSqlRow(sql);
       if(datarow!=null)
           amount=zabTools.getDouble(datarow[0]);

        // Numbering continues after the highest row already stored for this staff and period, so
        // new rows append.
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
            // Utility and house rent rows are written only for staff with house accommodation
            // "Yes"; each uses the pdtrnview amount over the salary-detail sum when present.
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
    // If both are positive, qty wins. Example with basic 20000: percent 10 gives 2000, qty 1.5
    // gives 30000.
    if(percent>0)
        amount=(Math.round(basic*percent/100));
        if(qty>0)
        amount=(Math.round(basic*qty));

      sql="select xrow from pdbonusbal where xyear="+year+" and xper="+per+" and xstaff='"+quote(staff)+"' order by xrow desc";
           datarow=zabinfo.getSqlRow(sql);
		   if(datarow!=null)
		       row=zabTools.getInt(datarow[0]);

         // A staff-specific amount for this type replaces the computed one.
         sql="select xamount from pdtrnview where xstaff='"+quote(staff)+"' and xempcategory='"+quote(empcategory)+"' and xyear="+year+" and xper="+per+" and xtype='"+quote(resultrow[j][0])+"' and xlong='Bonus & Other Charges' and xtype<>'Bonus'";
         datarow=zabinfo.getSqlRow(sql);
         if(datarow!=null)
           amount=Math.round(zabTools.getDouble(datarow[0]));          

          ++row;                  
         insertIntoBonusBal(year, per, staff, row, resultrow[j][0], Math.round(amount),"", taxyear,taxper,position, empcategory);
           
             }
          }
       }

   // Per-staff other additions and deductions are appended after the category types, even when the
   // category defines none.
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

}
