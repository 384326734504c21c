package elrezo.zab;

import java.sql.Date;
import java.sql.Timestamp;

public class pdsheraton implements zabInterface
{
  public zabInfo zabinfo = null;
  public zabFields field = null;
  public zabForm form = null;
  String s="";
  String sql="";
  String[] result = null;
  String [][] resultrow=null;
  String[][] detailrow=null;
  String[] datarow=null;
  String [] sa=null;

 
  public String processSalary(String param)
  {

    double lastday = 0.0;
    // average number of days in a month (365 / 12)
    lastday = 30.416_666_666_666_668D;
    this.sa = zabTools.parse(param, ",");

    int year = zabTools.getInt(this.zabinfo.get(this.sa[0]));
    int leapyear = year % 4;
    int per = zabTools.getInt(this.zabinfo.get(this.sa[1]));
    String empcategory = this.zabinfo.get(this.sa[2]);
    int lastyear = year;
    int lastper = per - 1;

    int firstdays = 0;
    int lastdays = 0;
    int totoffdays = 0; int lwp = 0;

    this.sql = "select xyear,xoffset from pddef";
    this.result = this.zabinfo.getSqlRow(this.sql);
    int taxyear = year;
    int offset = zabTools.getInt(this.result[1]);
    int taxper = per;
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
    today = zabTools.getDate(today.toString().substring(0, 10));
    Date dateeff = new Date(System.currentTimeMillis());
    this.sql = new StringBuilder().append("select xstatus from pdballog where xyear=").append(year).append(" and xper=").append(per).toString();
    this.result = this.zabinfo.getSqlRow(this.sql);
    if (this.result != null) {
      return "<font color=red size=6>Cannot Proceed--Salary Process Confirmed For The Given Year and Period</font>";

    }

    if (lastper == 0) {
      lastyear--;
      lastper = 12;
    }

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

    this.sql = new StringBuilder().append("delete from pdbal where xyear=").append(year).append(" and xper=").append(per).append(" and xempcategory='").append(sqlText(empcategory)).append("'").toString();
    this.s = this.zabinfo.executeSql(this.sql);

    this.sql = new StringBuilder().append("select xvoucher from pdloantrn where xstatus='Closed' and xyear=").append(year).append(" and xper=").append(per).toString();
    this.datarow = this.zabinfo.getSqlValues(this.sql);
    if (this.datarow != null) {
      for (int j = 0; j < this.datarow.length; j++) {
        this.sql = new StringBuilder().append("update pdloantrn set xstatus='Open' where xstatus='Closed' and xyear=").append(year).append(" and xper=").append(per).append(" and xvoucher='").append(this.datarow[j]).append("'").toString();
        this.s = this.zabinfo.executeSql(this.sql);
      }

    }

    this.sql = new StringBuilder().append("update pdotdetail set xstatus='Open' where xstatus='Closed' and xyear=").append(year).append(" and xper=").append(per).toString();
    this.s = this.zabinfo.executeSql(this.sql);

    this.sql = new StringBuilder().append("select xstaff from pdmst where xempcategory='").append(sqlText(empcategory)).append("' and xempstatus='Normal'").toString();
    this.result = this.zabinfo.getSqlValues(this.sql);
    if (this.result != null) {
      for (int i = 0; i < this.result.length; i++) {
        row = 0;
        staff = this.result[i];

        this.sql = new StringBuilder().append("select xposition,xpercent from pdmst where xstaff='").append(staff).append("'").toString();
        this.datarow = this.zabinfo.getSqlRow(this.sql);
        position = this.datarow[0];
        pfper = zabTools.getDouble(this.datarow[1]);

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

            row += 1;

            amount = zabTools.getDouble(this.resultrow[j][4]);

            if (amount <= 0.0) {
              continue;
            }
            datejoin = zabTools.getDate(this.resultrow[j][2].substring(0, 10));
            enddate = zabTools.getDate(this.resultrow[j][3].substring(0, 10));

            this.sql = new StringBuilder().append("select xtype,sum(xday) from pdabsentview where xstaff='").append(staff).append("' and xyear=").append(year).append(" and xper=").append(per).append(" group by xtype").toString();
            this.detailrow = this.zabinfo.getSqlRows(this.sql);
            if (this.detailrow != null) {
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
            if ((lwp > 0) && (this.resultrow[j][0].equals("Basic"))) {
              totoffdays += lwp;
            }
            if ((lwp > 0) && (this.resultrow[j][0].equals("Conveyance"))) {
              totoffdays += lwp;
            }

            if ((lwp > 0) && (this.resultrow[j][0].equals("Provident Fund"))) {
              totoffdays += lwp;
            }

            if (totoffdays > 0) {
              adjustment = amount / lastday;
              adjustment = Math.round(adjustment * totoffdays);
            }

            insertIntoBal(year, per, staff, row, this.resultrow[j][0], Math.round(amount), "", Math.round(adjustment), 0.0D, 0.0D, taxyear, taxper, position, empcategory);
          }
        }

        this.sql = new StringBuilder().append("select xvoucher,xinsamt,xdateeff,xtype,xinstallment,xbalance from pdloanbalview where xstaff='").append(staff).append("'").toString();
        this.datarow = this.zabinfo.getSqlRow(this.sql);
        if (this.datarow != null) {
          row++;
          voucher = this.datarow[0];
          dateeff = zabTools.getDate(this.datarow[2].substring(0, 10));
          if (dateeff.getTime() <= today.getTime()) {
            // last installment takes the remaining balance
            if (zabTools.getInt(this.datarow[4]) == 1)
              insamt = zabTools.getDouble(this.datarow[5]);
            else {
              insamt = zabTools.getDouble(this.datarow[1]);
            }
            insertIntoBal(year, per, staff, row, this.datarow[3], Math.round(insamt), voucher, 0.0D, 0.0D, 0.0D, taxyear, taxper, position, empcategory);
          }
        }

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

        this.sql = new StringBuilder().append("select sum(xamount) from pdsalarydetail where xstaff='").append(staff).append("' and xtype='Basic'").toString();
        this.datarow = this.zabinfo.getSqlValues(this.sql);
        basic = zabTools.getDouble(this.datarow[0]);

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
            this.sql = new StringBuilder().append("select xpercent,xqty,xdayssalded from pdtrnview where xstaff='").append(staff).append("' and xyear=").append(year).append(" and xper=").append(per).append(" and xtype='").append(this.resultrow[j][0]).append("'").toString();
            this.datarow = this.zabinfo.getSqlRow(this.sql);
            percent = zabTools.getDouble(this.datarow[0]);
            qty = zabTools.getDouble(this.datarow[1]);
            dayssalded = zabTools.getDouble(this.datarow[2]);
            if (percent > 0.0D)
              amount = Math.round(basic * percent / 100.0D);
            if (qty > 0.0D)
              amount = Math.round(basic * qty);
            if (dayssalded > 0.0D) {
              amount = Math.round(basic / lastday * dayssalded);
            }
            if (comptype.equals("Normal")) {
              insertIntoBal(year, per, staff, row, this.resultrow[j][0], Math.round(amount), "", Math.round(zabTools.getDouble(this.resultrow[j][2])), Math.round(zabTools.getDouble(this.resultrow[j][3])), Math.round(zabTools.getDouble(this.resultrow[j][4])), taxyear, taxper, position, empcategory);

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
        this.sql += " from pdtrnview where xstaff='' and xempcategory='";
        this.sql = new StringBuilder().append(this.sql).append(sqlText(empcategory)).append("' and xyear=").append(year).append(" and xper=").append(per).toString();
        this.sql += " group by xtype,xlong";
        this.resultrow = this.zabinfo.getSqlRows(this.sql);
        if (this.resultrow != null) {
          for (int j = 0; j < this.resultrow.length; j++) {
            amount = zabTools.getDouble(this.resultrow[j][1]);
            comptype = this.resultrow[j][5];
            row += 1;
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

        this.sql = new StringBuilder().append("update pdotdetail set xstatus='Closed',xyear=").append(year).append(",xper=").append(per).toString();
        this.sql += new StringBuilder().append(" where xstaff='").append(staff).append("' and xstatus='Open' and xtype='Amount'").toString();
        this.s = this.zabinfo.executeSql(this.sql);

        this.sql = "select sum(xamount),sum(xadjustment),sum(xarrear),sum(xdaysdedvar)";
        this.sql += " from pdbal where xposition='";
        this.sql = new StringBuilder().append(this.sql).append(position).append("' and xyear=").append(year).append(" and xper=").append(per).toString();

        this.sql += " and xtype='Basic'";
        this.datarow = this.zabinfo.getSqlRow(this.sql);
        double finalbasic = zabTools.getDouble(this.datarow[0]) - zabTools.getDouble(this.datarow[1]) + zabTools.getDouble(this.datarow[2]) - zabTools.getDouble(this.datarow[3]);

        double pf = 0.0D;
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

      return "";
    }

    return "";
  }

  private static String sqlText(String value)
  {
    return value == null ? null : value.replace("'", "''");
  }
}
