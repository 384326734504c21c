package elrezo.zab;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class pdsheraton implements zabInterface {
	public zabInfo zabinfo = null;
	public zabFields field = null;
	public zabForm form = null;
	String s = "";
	String sql = "";
	String result[] = null;
	String resultrow[][] = null;
	String datarow[] = null;
	String sa[] = null;

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

public String ValidateAftermst() {
 String staff = zabDisplay.getField("xstaff",form.objects).value;
  Date today = new  Date(System.currentTimeMillis());
  Date pfeffdate = new  Date(System.currentTimeMillis());
  double pfconrate = 0,amt = 0;

  sql = "select xpfconrate,xpfeffdate from pddef";
  result = zabinfo.getSqlRow(sql);
  pfconrate = zabTools.getDouble(result[0]);
  pfeffdate = zabTools.getDate(result[1].substring(0,10));
 double basic =      zabTools.getDouble(zabDisplay.getField("xbasic",form.objects).value);
 sql = "select datediff(day,'"+pfeffdate+"','"+today+"') from pddef";

 result = zabinfo.getSqlValues(sql);
 int diff = zabTools.getInt(result[0]);
 if (diff > 0)
amt = basic*pfconrate/100;
 
  sql = "update pdmst set xpfamount="+Math.round(amt)+" where xstaff='"+escapeSql(staff)+"'";
this.s = zabinfo.executeSql(sql);
  zabDisplay.takeAction(zabinfo,form,"Show");
  return "";
}
public String ValidateAfterOTDetail(String param) {
  sa = zabTools.parse(param,",");
	int yearperdate = zabTools.getInt(zabinfo.get(sa[0]));
  String date = yearperdate+"";
  String starttime = zabinfo.get(sa[3]);
  date = date.substring(0,4)+"-"+date.substring(5,2)+"-"+date.substring(8,2);
  String staff = zabinfo.get(sa[1]);
  int row = zabTools.getInt(zabinfo.get(sa[2]));
  Time endtime = null;
System.err.println("first "+starttime);
  date = date+" "+starttime.substring(11);
  sql = "update pdotdetail set xstarttime='"+escapeSql(date)+"' where xyearperdate="+yearperdate+" and xstaff='"+escapeSql(staff)+"' and xrow="+row;
this.s = zabinfo.executeSql(sql);

  sql = "select xstarttime,xendtime from pdotdetail where xyearperdate="+yearperdate+" and xstaff='"+escapeSql(staff)+"' and xrow="+row;
	result = zabinfo.getSqlRow(sql);


 sql = "select datediff(ss,xstarttime,xendtime) from pdotdetail where xyearperdate="+yearperdate+" and xstaff='"+escapeSql(staff)+"' and xrow="+row;
result = zabinfo.getSqlValues(sql);

return "";
}
public String ValidateAfterLoan(String param) {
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
if (dif >= 0){
	totamt = (loanamt * interest)/100;
	totamt = loanamt + totamt;
	}

  }
lastinst = totamt%installment;

instamt = (totamt - lastinst)/installment;
this.sql = "update pdloantrn set xinterest="+interest+",xtotamt="+totamt;
this.sql+=",xinsamt="+instamt+",xlastinsamt="+(instamt+lastinst)
+" where xvoucher='"+escapeSql(voucher)+"'";
this.s = zabinfo.executeSql(this.sql);
zabDisplay.takeAction(zabinfo,form,"Show");
return "";
}


public String TaxCalculation() {
String resultrow[] = null;
Date today = new  Date(System.currentTimeMillis());
Date pfeffdate = new  Date(System.currentTimeMillis());
Date inveffdate = new  Date(System.currentTimeMillis());
Date hrenteffdate = new  Date(System.currentTimeMillis());
double totamt=0,deduction=0,totpayable=0,hrent=0,medical=0,conveyance=0,invamt=0,bonus=0;
String staff = zabDisplay.getField("xstaff",form.objects).value;
double basic = zabTools.getDouble(zabDisplay.getField("xbasic",form.objects).value);
double totbasic =(basic) * 12;
hrent = zabTools.getDouble(zabDisplay.getField("xhrent",form.objects).value);
medical = zabTools.getDouble(zabDisplay.getField("xmedical",form.objects).value);
conveyance = zabTools.getDouble(zabDisplay.getField("xconveyance",form.objects).value);
double nightallowance = zabTools.getDouble(                               zabDisplay.getField("xnightallowance",form.objects).value);
double shoeallowance = zabTools.getDouble(                              zabDisplay.getField("xshoeallowance",form.objects).value);
invamt = 0;

this.sql = "select xqtybonus from pdbonusheader where xtype='Festival Bonus'";
datarow = zabinfo.getSqlRow(this.sql);
if (datarow != null){
bonus = basic * zabTools.getDouble(datarow[0]);
}
double totsalary = basic+hrent+medical+conveyance;
hrent = hrent*12;
medical = medical*12;
conveyance = conveyance*12;
totamt = totbasic + bonus+hrent+medical+conveyance;
this.sql = "select xpfconrate,xpfeffdate,";
this.sql+="xconveyancelimit,xinvrebaterate,xinvlimitper,xinvlimitmax,";
this.sql+="xinveffdate,xhrentper,xhrentmax,xhrenteffdate,xfreefurrate,xmedexemption";
this.sql+=" from pddef";
result = zabinfo.getSqlRow(this.sql);
double pfrate = zabTools.getDouble(result[0]);
pfeffdate =zabTools.getDate(result[1].substring(0,10));
if (today.getTime() >= pfeffdate.getTime() ) {
pfrate = basic*pfrate/100;
totamt+=pfrate;
}
//conveyance tax calculation
double conveyancelimit = zabTools.getDouble(result[2]);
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
if (today.getTime() >= hrenteffdate.getTime() ) {
		deduction = (totbasic*hrentper)/100;
		if (deduction > hrentmax)
		 deduction = hrentmax;
}
	totamt -= deduction;
 	deduction = 0; 	
	
//medical reibate calculation
double medexcemption = zabTools.getDouble(result[11]);
deduction = (medical*medexcemption)/100;
totamt -=deduction;
totpayable = totamt;
//Tax calculation start
int year = zabTools.getInt(today.toString().substring(0,4));
this.sql = "select xrow from pdtaxdetail where xyear="+year;
resultrow = zabinfo.getSqlValues(this.sql);
double taxslab=0,taxrate=0,taxamt=0,taxpayable=0;
double taxmin = zabTools.getDouble(zabinfo.getLookupValue("pdtaxheader.xlmin(xyear = "+year+")")+"");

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
	invamt = (totpayable*20)/100;
	if (today.getTime() >= inveffdate.getTime() ) {
		if (invamt > invmax)
		  invamt = invmax;
		deduction = (invamt * invrebate)/100; 
	}
	else {
		invamt = 0;
	}
	taxpayable = taxpayable - deduction;
taxpayable = taxpayable/12;
if (taxpayable < 0)
taxpayable = 0;

deduction = taxpayable + pfrate; 
totpayable = (totpayable-(2 * pfrate))-deduction;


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
Date fromDate = zabTools.getDate(fdate);
long fdate1 = fromDate.getTime();
int yearperdate = 0;
sql = "select xyearperdate from pdot where xdate='"+fromDate+"'";
result = zabinfo.getSqlRow(sql);
yearperdate = zabTools.getInt(result[0]);

sql = "select xstaff from pdotdetail where xstaff >= '"+escapeSql(fstaff)+"' and xstaff <= '"+escapeSql(tstaff)+"' and xyearperdate="+yearperdate;
result= zabinfo.getSqlValues1(sql);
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
int year = zabTools.getInt(zabinfo.get(sa[0]));
int per = zabTools.getInt(zabinfo.get(sa[1]));

sql = "delete from pdotdetail where xyear= "+year+" and xper= "+per;
zabinfo.executeSql(sql);
sql = "delete from pdot where xyear= "+year+" and xper= "+per;
zabinfo.executeSql(sql);
return "";
}
//Update the leave balance from the absent detail, inserting the row when the update asks for it
public String Leave (String param){
	String s = "",sql = "";
	String result []= null;
	String[] sa = zabTools.parse(param,",");
	int year = zabTools.getInt(zabinfo.get(sa[0]));
	int per = zabTools.getInt(zabinfo.get(sa[3]));
	String staff = zabinfo.get(sa[1]);
	String type = zabinfo.get(sa[2]);
	
	sql = "select sum(xday) from pdabsentdetail where xyear= "+year+" and xstaff= '"+escapeSql(staff)+"' and xtypeleave='"+escapeSql(type)+"'";
	result= zabinfo.getSqlRow(sql);
	int leave = zabTools.getInt(result[0]);
	
	sql = "update pdleavebal set xday = "+leave+" where xyear="+year+" and xper="+per+" and xstaff = '"+escapeSql(staff)+"'";
	s= zabinfo.executeSql(sql);
	if(s.indexOf("Insert") >= 0){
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
}
