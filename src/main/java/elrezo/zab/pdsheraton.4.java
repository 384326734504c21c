package elrezo.zab;
import java.sql.Timestamp;

public class pdsheraton implements zabInterface
{    
    public zabInfo zabinfo  = null;
    public zabFields field  = null;
    public zabForm  form    = null;
    String s      = "";
    String sql    = "";
    String[] result = null;
    String[][] resultrow = null;
    String[]   datarow   = null;
    String[] sa = null;
    

    public String processVariancelast(String pa)
    {
        String staff     = "";
        String[] variance = null;
        String[][] typecheck = null;
        String position  = "";        
        sa             = zabTools.parse(pa,",");
        int year       = zabTools.getInt(zabinfo.get(sa[0]));
        int per        = zabTools.getInt(zabinfo.get(sa[1]));
        int yearlast   = year;
        int perlast    = per - 1;
        if (perlast==0)
        {
            perlast    = 12;
            yearlast   = year - 1;
        }  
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
                        sa[12] = "set pdvariance.xtypetrn=\"Added\"";
                        sa[13] = "set pdvariance.xcomp=\"Main\"";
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
                        sa = new String[16];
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
                        sa[11] = "set pdvariance.xposition=\""+resultrow[k][0]+'"';
                        sa[12] = "set pdvariance.xtypetrn=\"Amount\"";
                        sa[13] = "set pdvariance.xcomp=\"Other\"";
                        sa[14] = "set pdvariance.xempcategory=\""+zabinfo.getLookupValue("pdbal.xempcategory(xstaff = '"+staff+"' and xyear="+year+" and xper="+per+")")+'"';
                        sa[15] = "insert pdvariance";
                        s = zabDisplay.process(sa,field,zabinfo,form);
                        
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
}
