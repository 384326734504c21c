package elrezo.zab;

import java.sql.Date;
import java.sql.Timestamp;

public class pdsheraton implements zabInterface
{
    public zabInfo zabinfo = null; public zabFields field = null; public zabForm form = null; String s = "", sql = ""; String[] result = null; String[][] resultrow = null; String[] datarow = null; String[] sa = null;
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
        sa[14] = "set pdbal.xtaxyear="+taxyear;
        sa[15] = "set pdbal.xtaxper="+taxper;
        sa[16] = "set pdbal.xposition=\""+position+'"';
        sa[17] = "set pdbal.xempcategory=\""+empcategory+'"';
        sa[18] = "insert pdbal";
        s = zabDisplay.process(sa, field, zabinfo, form);
    }
    private static String sqlText(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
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
          if( result != null ) return "<font color=red size=6>Cannot Proceed--Bonus Process Confirmed For The Given Year and Period</font>";
          if( per == 1 ) { lastyear --; lastper = 12; }
          this.sql = "update pdbonusballog set xstatus='Confirmed' where xyear="+lastyear+" and xper="+lastper;
          s = zabinfo.executeSql(this.sql);
          if( s.indexOf("Cannot Add Record") >= 0 )
          {
           sa = new String[7];
           sa[0] = "buffer pdbonusballog";
           sa[1] = "set pdbonusballog.xyear="+lastyear;
           sa[2] = "set pdbonusballog.xper="+lastper;
           sa[1] = "set pdbonusballog.xyear="+year;
           sa[2] = "set pdbonusballog.xper="+per;
           sa[3] = "set pdbonusballog.xstatus=\"Closed\"";
           sa[4] = "set pdbonusballog.zauserid=\""+zabinfo.ses.getAttribute("email")+'"';
           sa[5] = "set pdbonusballog.ztime=\""+(new Timestamp(System.currentTimeMillis()))+'"';
           sa[6] = "insert pdbonusballog";
          }
          this.sql = "delete from pdbonusbal where xyear="+year+" and xempcategory='"+sqlText(empcategory)+"' and xper="+per+" and xtype in('Service Charge','Welfare Fund','House Rent Deduction','Utility Charge','Other (Deduction) (Service & Bonus)','Other (Addition) (Service & Bonus)')";
          s = zabinfo.executeSql(this.sql);
          this.sql = "select xstaff from pdmst where xempcategory='"+sqlText(empcategory)+"' and xstatus='Open' order by xstaff";
          result = zabinfo.getSqlValues(this.sql);
          if( result != null )
          {
              for( int i = 0 ; i < result.length ; i++ )
              {
                 row = 0;
                 staff = result[i];
                 this.sql = "select xhaccomodation,xposition from pdmst where xstaff='"+staff+"'"; datarow = zabinfo.getSqlRow(this.sql);
                 if( datarow != null ) { houseacc = datarow[0]; position =datarow[1]; }
                  this.sql = "select sum(xamount) from pdsalarydetail where xstaff='"+staff+"' and xtype='Basic'";
                  datarow = zabinfo.getSqlValues(this.sql); basic = zabTools.getDouble(datarow[0]);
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
                         if( resultrow[j][0].equals("Service Charge") )
                         {
                          this.sql = "select xamount from pdtrnview where xstaff='"+staff+"' and xtype='Service Charge' and xyear="+year+" and xper="+per; datarow = zabinfo.getSqlRow(this.sql);
                          if( datarow != null ) amount = zabTools.getDouble(datarow[0]);
                          this.sql = "select xrow from pdbonusbal where xyear="+year+" and xper="+per+" and xstaff='"+staff+"' order by xrow desc"; datarow = zabinfo.getSqlRow(this.sql);
                          if( datarow != null ) { row = zabTools.getInt(datarow[0]); }
                          row++;
                          insertIntoBonusBal(year, per, staff, row, "Service Charge", Math.round(amount), "",taxyear, taxper, position, empcategory);
                          this.sql = "select sum(xamount) from pdsalarydetail where xstaff='"+staff+"' and xtype='Welfare Fund'"; datarow = zabinfo.getSqlValues(this.sql);
                          if( datarow != null ) welfare = zabTools.getDouble(datarow[0]);
                          this.sql = "select xamount from pdtrnview where xstaff='"+staff+"' and xtype='Welfare Fund' and xyear="+year+" and xper="+per; datarow = zabinfo.getSqlRow(this.sql);
                          if( datarow != null ) welfare = zabTools.getDouble(datarow[0]);
                          row++; insertIntoBonusBal(year, per, staff, row, "Welfare Fund", Math.round(welfare), "",taxyear, taxper, position, empcategory);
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
}
