package elrezo.zab;

import java.sql.Date;
import java.sql.Timestamp;

public class pdsheraton implements zabInterface {

	public zabInfo zabinfo=null;
	public zabFields field=null;
	public zabForm form=null;
	String s="", sql="";
	String[] result=null;
	String[][] resultrow=null;
	String[] datarow=null;
	String[] sa=null;
	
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
			sa[1]="set pdbonusballog.xyear="+year; 
			sa[2]="set pdbonusballog.xper="+per; 
			sa[3]="set pdbonusballog.xstatus=\"Confirmed\"";
			sa[4]="set pdbonusballog.zauserid="+'"'+zabinfo.ses.getAttribute("email")+'"'; 
			sa[5]="set pdbonusballog.ztime="+'"'+new Timestamp(System.currentTimeMillis())+'"'; 
			sa[6]="insert pdbonusballog";
		
		}
		sql="delete from pdbonusbal where xyear="+year+" and xempcategory='"+empcategory+"' and xper="+per+" and xtype='Bonus'"; s=zabinfo.executeSql(sql);
		sql="select xstaff from pdmst where xempcategory='"+empcategory+"' and xstatus='Open' order by xstaff"; result=zabinfo.getSqlValues(sql);
		if (result==null) return "";
		for (int i=0; i<result.length; i++) {
			row=0;
			staff=result[i];
			sql="select xposition from pdmst where xstaff='"+staff+"'";  datarow=zabinfo.getSqlRow(sql); if (datarow!=null) position=datarow[0];
			sql="select sum(xamount) from pdsalarydetail where xstaff='"+staff+"' and xtype='Basic'"; datarow=zabinfo.getSqlValues(sql); basic=zabTools.getDouble(datarow[0]);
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
					percent=zabTools.getDouble(datarow[0]); qty=zabTools.getDouble(datarow[1]);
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
			sql=sql+" and xempcategory='"+empcategory+"' and xyear="+year+" and xper="+per;
			sql=sql+" group by xtype";
			resultrow=zabinfo.getSqlRows(sql);
			if (resultrow!=null) {
				for (int j=0; j<resultrow.length; j++) {
					amount=zabTools.getDouble(resultrow[j][1]);
					sql="select xpercent,xqty from pdtrnview where xstaff=''";
					sql=sql+" and xempcategory='"+empcategory+"' and xyear="+year+" and xper="+per+" and xtype='"+resultrow[j][0]+"'";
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
					sql="select xamount from pdtrnview where xtype='Bonus' and xstaff='"+staff+"' and xyear="+year+" and xper="+per;
					datarow=zabinfo.getSqlRow(sql);
					if (datarow!=null) amount=zabTools.getDouble(datarow[0]);
					sql="select xrow from pdbonusbal where xyear="+year+" and xper="+per+" and xstaff='"+staff+"' order by xrow desc";
					datarow=zabinfo.getSqlRow(sql);
					if (datarow!=null) row=zabTools.getInt(datarow[0]);
					row=row+1;
					sql="select xstaff from pdbonusbal where xstaff='"+staff+"' and xyear="+year+" and xper="+per+" and xtype='Bonus'";
					datarow=zabinfo.getSqlRow(sql);
					if (datarow!=null) continue;
					insertIntoBonusBal(year, per,staff,row,resultrow[j][0],Math.round(amount),"",taxyear, taxper,position,empcategory);
					
				}
			} 
			
			
		}
			
		return "";
	}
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
	public String SSProcess(String param) {
		System.out.println("start ="+System.currentTimeMillis()); String s="",sql="";
		String[] result=null, datarow=null, absent=null,bonus=null,ot=null;
		String[] gradeData=null;
		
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
		if (status.equals("Confirmed")) return "";
		if (lastper==0) {
			lastyear=year-1; lastper=12;
		}
		sql="delete from pdbal where xyear= "+year+" and xper= "+per; zabinfo.executeSql(sql);
		//process salary for the staff range that is not closed
		sql="select xstaff from pdmst where xstaff >= '"+fstaff+"' and xstaff <= '"+tstaff+"' and xempstatus<>'Closed'";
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

			if (endtime >= fromTime && jointime <= toTime) {
				if (jointime <= fromTime && endtime >= toTime) {
					workDays=toDay-fromDay;
				} else if (jointime <= fromTime && endtime <= toTime) {
					workDays=endDay-fromDay;
				} else if (jointime >= fromTime && endtime <= toTime) {
					workDays=endDay-joinDay;
				} else if (jointime >= fromTime && endtime>=toTime) {
					workDays=toDay-joinDay;
				}
				workDays=workDays+1;
				lateDays=monthDays-workDays;

				sql="select sum(xday) from pdabsentdetail where xstaff = '"+result[i]+"' and xyear = "+year;
				sql=sql+" and xper = "+per+" and xpaidleave = 'No'";
				absent=zabinfo.getSqlValues(sql); other=zabTools.getInt(absent[0]);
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
				absamt=zabTools.getDouble(Math.round(gross/monthDays*absentDays)+"");
				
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
	
	
}
