package elrezo.zab;

import java.sql.Date;
import java.sql.Timestamp;

public class pdsheraton implements zabInterface
{
    public zabInfo zabinfo = null;
    public zabFields field = null;
    public zabForm form = null;
    public String id = null;
    String s = "";
    String sql = "";
    String result[] = null;
    String resultrow[][] = null;
    String datarow[] = null;
    String sa[] = null;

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

     sql = "delete from pdbalbuy where xyear= " + year + " and xper= " + per;
     s = zabinfo.executeSql(sql);
     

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

        absentDays = 0;

        if(endtime >= fromTime && jointime <= toTime)
        {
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

                basic = zabTools.getDouble(Math.round(((gross - medical)/1.3)) + "");
                hrent = zabTools.getDouble(Math.round(basic * 0.3) + "");
                otamount = zabTools.getDouble(Math.round((basic/othours) * otrate * empothours) + "");
                otamountlast = zabTools.getDouble(Math.round((basic/othours) * otrate * empothourslast) + "");
                absamt = zabTools.getDouble(Math.round((gross/monthDays) * absentDays) + "");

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

    private static String sqlText(String value)
    {
     return String.valueOf(value).replace("'", "''");
    }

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

     
    public String checkLeave(String param)
    {
      String sa[] = zabTools.parse(param,",");
      int year = (int) zabTools.getInt(zabinfo.get(sa[0]));
      int emtyp = (int) zabTools.getInt(zabinfo.get(sa[1]));
      String typeleave = zabDisplay.getField("xtypeleave", form.objects).value;
      String staff = zabDisplay.getField("xstaff", form.objects).value;
      String lastdate = year + "-12-31";
      String date = zabDisplay.getField("xdate",form.objects).value;
      String dateto = zabDisplay.getField("xdateto",form.objects).value;

      int extyear =  zabTools.getInt( zabinfo.getLookupValue("pdleave.xdaymonth(xtypeleave = '" + typeleave + "')")+ "");
      sql = "select dateadd(day," + extyear + ",'" + zabTools.getDate(date.substring(0,10)) + "') from pdotdetail";
      result = zabinfo.getSqlValues(sql);
      
      return s;
    }

    public String updateLeaveMaster(String param)
    {
     sa = zabTools.parse(param,",");
     String tleave = zabinfo.get(sa[0]);
     int daymonth = zabTools.getInt(zabinfo.get(sa[1]));
     java.sql.Date today=null;

     if(daymonth > 0)
     {
       sql = "select dateadd(day," + daymonth + ",'2007-12-31') from pddef";
       result = zabinfo.getSqlValues(sql);
       today = zabTools.getDate(result[0].substring(0,10));
       sql = "update pdleave set xper=" + zabTools.getInt(today.toString().substring(5,7));
       sql += ",xlastday=" + zabTools.getInt(today.toString().substring(8,10));
       sql += " where xtypeleave='" + sqlText(tleave) + "'";
       this.s = zabinfo.executeSql(sql);
       zabDisplay.takeAction(zabinfo,form,"Show");

      }

     return ""; 
    }

    public String confirmLeave(String param)
    {
      sa = zabTools.parse(param,",");
      int yearperdate = (int) zabTools.getInt(zabinfo.get(sa[0]));
      String staff = zabinfo.get(sa[1]);
      int day = zabTools.getInt(zabinfo.get(sa[2]));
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
          minothour = zabTools.getDouble(zabinfo.getLookupValue("pddef.xothours(zid = " + id + ")") + "");
          minothour = minothour * day ;
          othours = (double) zabTools.getDouble(result[0]);
        
          if(othours < minothour)
             return "<font color=red size=6>Cannot Proceed--Min Hour Required " + minothour 
                     + " But Have " + othours + "</font>"; 

          sql = "select xdate,xrow,count(*) from pdotview where xstaff='" + sqlText(staff) + "'";
          sql += " group by xdate,xrow order by xdate,xrow";
          resultrow = zabinfo.getSqlRows(sql);
                  
          int i = 0;

          while(i < resultrow.length && !(minothour <= 0))
          {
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
      String typeleave = result[0];

      int row = 0;
        
      for(int i=0; i < day ; i++)
      { 
          row ++;

          if(i == 0)
            insertIntoLeaveDetail(yearperdate,staff,datefrom,row,typeleave);
          else if(i == day)
            insertIntoLeaveDetail(yearperdate,staff,dateto,row,typeleave);
          else
          {
            sql = "select dateadd(day," + i + ",xdatefrom) from pdleaveheader where xyearperdate=" + yearperdate ;
            sql += " and xstaff='" + sqlText(staff) + "'";
            result = zabinfo.getSqlValues(sql);
            insertIntoLeaveDetail(yearperdate,staff,result[0],row,typeleave);
          }
      }
      return "";
    }

    public String confirmOT(String param) 
    { 
     sa = zabTools.parse(param,",");
     int yearperdate = zabTools.getInt(zabinfo.get(sa[0]));
     String staff = zabinfo.get(sa[1]);
     String date = zabinfo.get(sa[2]);
     String type = zabinfo.get(sa[3]);
     double apphour = zabTools.getDouble(zabinfo.get(sa[4]));
     double othour=0;
     int row=0;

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

    public void insertIntoLeaveDetail(int yearperdate,String staff,String date,int row,String typeleave)
    {
       int year = zabTools.getInt(date.substring(0,4));
       int month = zabTools.getInt(date.substring(5,7));
       int day = zabTools.getInt(date.substring(8,10));
       
        if(!(typeleave.startsWith("Leave Without") || typeleave.startsWith("Suspend")))
        {
           sql = "select xper,xlastday,xdaymonth from pdleave where xtypeleave='" + sqlText(typeleave) + "'";
           result = zabinfo.getSqlRow(sql);
           int lper = zabTools.getInt(result[0]);
           int lday = zabTools.getInt(result[1]);
           int daymonth = zabTools.getInt(result[2]);
           String perday = year + zabTools.padL(date.substring(5,7),2,'0') + zabTools.padL(date.substring(8,10),2,'0');
           String lperday = year + zabTools.padL(result[0],2,'0') + zabTools.padL(result[1],2,'0');
           String firstday = year + "01" + "01";
           int iperday = zabTools.getInt(perday);
           int ilperday = zabTools.getInt(lperday);
           int ifperday = zabTools.getInt(firstday);

           if(daymonth > 0 && iperday <= ilperday && iperday >= ifperday)
                year --;

        }
       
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
