/*
 * Exports the rows of smstable, mobile number and message, to a timestamped Excel workbook once a
 * day. getResult routes on two command characters. c then r calls CreateExcel, which schedules
 * createFile on a java.util.Timer, and c then a calls CancelExcel, which only returns an empty
 * string. The Timer is held in a static field, so all instances share one schedule.
 */
package elrezo.zab;

import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class opsms implements zabInterface
{
/**
 * createFile reads zabinfo when the task runs, so it uses whatever setData last stored.
 */
public  zabInfo zabinfo = null; public  zabFields field  = null; public  zabForm form  = null;  public String id = null;
static final char DQUOTE = '"'; 
String[] sa = null; String[] result = null; String[] datarow = null; String[][] resultrow = null;
String sql = ""; String s = "";
private static Timer excelTimer = null;
public  void setData (zabInfo zabinfo) { this.zabinfo = zabinfo; id = (String)(zabinfo.ses.getAttribute("id")); }
 public  void setForm (zabForm form) { this.form = form; }
 public  void setField (zabFields field) { this.field = field; }
public  String getResult (String param)
{
	// c0 and c1 are the command's first two characters, and any other pair falls through to the
	// empty string.
	Argument arg = new Argument(param);  Argument largs = new Argument(param, '{','}'); switch(arg.c0) 	/* first char of main command */	{
case'c':switch(arg.c1){case'a':return CancelExcel();case'r':return CreateExcel();}break;}return "";
}
public String CancelExcel () 
{
	return "";
}
public String CreateExcel () 
{
	// The first run is today at 23:45:00 in the default time zone. Timer runs a first time that is
	// already past at once, so a call after 23:45 exports immediately and then every 86400000 ms,
	// which is one day.
	Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 45);
        calendar.set(Calendar.SECOND, 0);
        Date time = calendar.getTime();
		// Each call starts a new non-daemon Timer thread and cancels the one started before it.
		Timer timer = new Timer ();
		TimerTask task = new TimerTask () 
		{ 
			public void run ()
			{
				System.err.println("hello"); 
				createFile();
			}
		};
		  // Schedule the task
                timer.schedule(task,time, 86400000);
		synchronized (opsms.class) { if (excelTimer != null) excelTimer.cancel(); excelTimer = timer; }
	return "";
}
public void createFile() 
{
	String sql = ""; String sp = ""; String phone = "";
	Timestamp stamp = new Timestamp(System.currentTimeMillis());
	String stampString   = stamp.toString();
	// Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, and parseInt drops leading zeros, so
	// month 03 is written as 3 in the file name.
	String date  = stampString.split(" ")[0];
	String[] dateArray  = date.split("-");
	int year = Integer.parseInt(dateArray[0]);
	int per = Integer.parseInt(dateArray[1]);
	int day = Integer.parseInt(dateArray[2]);
	String hms = stampString.split(" ")[1];
	String[] hmsArray  = hms.split(":");
	int hours = Integer.parseInt(hmsArray[0]);
	int minutes = Integer.parseInt(hmsArray[1]);
	String suffix = "";
	// This converts to a 12-hour clock: 23 gives 11 PM, 12 stays 12 PM, and 0 stays 0 AM.
	if(hours > 12)
	{
		hours = hours - 12;
		suffix = "PM";
	}
	else if(hours == 12)
	{
		suffix = "PM";
	}
	else
	{
		suffix = "AM";
	}
	String lessThanTen = "";
	if(minutes < 10)
	{
		lessThanTen = "0";
	}
	
	String[][] resultrows = null;
	String mobile = ""; String messege = "";
	String filename = "";
	try 
	{
		filename = "C:/Users/Administrator/Dropbox/NOVO/Novo "+year+" "+per+" "+day+" "+hours+" "+lessThanTen+minutes+" "+suffix+".xls";
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet("Content");
		HSSFRow row = null; HSSFCell cell = null;
		row = sheet.createRow(0);
		cell = row.createCell(0);
		cell.setCellValue("MSISDN");
		cell = row.createCell(1);
		cell.setCellValue("SMS Body");
		sql = "select xmobile,xmessege from smstable";
		resultrows = zabinfo.getSqlRows(sql);
		if(resultrows != null)
		{
			for(int i=0; i < resultrows.length; i++)
			{
				mobile = resultrows[i][0];
				messege = resultrows[i][1];
				// Data starts at row 1 because row 0 holds the header, and a null result writes
				// the header only.
				row = sheet.createRow(i+1);
				cell = row.createCell(0);
				cell.setCellValue(mobile);
				cell = row.createCell(1);
				cell.setCellValue(messege);
			}
		}
		
        	FileOutputStream fileOut = new FileOutputStream(filename);
        	// The finally closes the stream even if write fails. The catch below keeps exceptions
        	// inside the task, because an uncaught one would end the Timer's thread.
        	try { workbook.write(fileOut); } finally { fileOut.close(); }
	} 
	catch ( Exception ex ) { ex.printStackTrace(); }
}
}
