package elrezo.zab;
import java.sql.Timestamp;

public class pdsheraton implements zabInterface
{
    public zabInfo zabinfo = null;
    public zabFields field = null;
    public zabForm form = null;
    String s = "";
    String sql = "";
    String[] result = null;
    String[][] resultrow = null;
    String[] datarow = null;
    String[] sa = null;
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
        if(lastper == 0)
        {
            lastper = 12;
            lastyear = year - 1;
        }
        int row = 0;
        double amount = 0;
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
                        sa[14] = "set pdvariance.xempcategory=" + '"' + zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '" + typecheck[j][0] + "' and xyear=" + lastyear + " and xper=" + lastper + ")") + '"';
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

    return "";
    }
}
