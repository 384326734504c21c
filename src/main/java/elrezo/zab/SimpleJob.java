/*
 * Quartz job that also acts as a webapp listener, scheduling itself daily at 01:05 on startup and
 * shutting the scheduler down when the webapp stops. Each run loads the global settings, builds
 * its own JDBCpool, and reads every xmobile/xmessege row from smstable. The rows go into an .xls
 * sheet named "Content" beneath a header row. The connection is released and the pool emptied,
 * then the workbook is written to a file named from the current time. The con and stmt fields hold
 * working state for a single execute call.
 */
package elrezo.zab;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

public class SimpleJob implements Job, Serializable, ServletContextListener {
	String[] sa = null;
	String[] result = null;
	String[] datarow = null;
	String[][] resultrow = null;
	String sql = "";
	Connection con = null;
	Statement stmt = null;

	/**
	 * Started with the webapp (a web.xml listener): runs this job every day at 01:05:00, the time
	 * execute sets up as d1.
	 */
	public void contextInitialized(ServletContextEvent sce) {
		try {
			// The job and the trigger share the identity "SimpleJob", so a second registration
			// raises a SchedulerException, which is only logged.
			StdSchedulerFactory.getDefaultScheduler().scheduleJob(JobBuilder.newJob(SimpleJob.class).withIdentity("SimpleJob").build(),
				TriggerBuilder.newTrigger().withIdentity("SimpleJob").withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(1, 5)).build());
			StdSchedulerFactory.getDefaultScheduler().start();
		}
		catch(SchedulerException e) {
			System.err.println(e.getMessage());
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {
		try {
			// Stops the default scheduler that every caller of getDefaultScheduler shares, and
			// ignores any error.
			StdSchedulerFactory.getDefaultScheduler().shutdown();
		}
		catch(SchedulerException e) {
		}
	}

	public void execute(JobExecutionContext jec) throws JobExecutionException {
		JDBCpool pool = null;
		zabInfo.LoadGlobal();
		// A new pool for each run; the finally block below empties it, so no connections survive
		// between runs.
		pool = new JDBCpool();
		try {
			pool.initializePool(1);
		}
		catch(Exception e) {
			System.err.println(e.getMessage());
			return ;
		}
		String cus = "";
		int num = 0;
		int inc = 0;
		int count = 0;
		Date date = new Date(System.currentTimeMillis());
		Calendar cal = Calendar.getInstance();

		cal.set(java.util.Calendar.HOUR_OF_DAY, 1);
		cal.set(java.util.Calendar.MINUTE, 5);
		cal.set(java.util.Calendar.SECOND, 0);
		java.util.Date d1 = cal.getTime();
		String sp = "";
		String msisdn = "";
		Timestamp ct = new Timestamp(System.currentTimeMillis());
		String fileName = "";
		String Y = "";
		String M = "";
		String D = "";
		String HR = "";
		String MN = "";
		ct = new Timestamp(System.currentTimeMillis());
		String cts = ct.toString(); 
		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.fffffffff", so splitting on the space
		// separates the date from the time.
		String ymd = cts.split(" ")[0];
		String[] ymda = ymd.split("-");
		Y = ymda[0];
		String m = ymda[1];
		// Parsing the month and day to int drops leading zeros: "03" becomes "3", while the year
		// stays as text.
		int month = Integer.parseInt(m);
		M = month + "";
		D = Integer.parseInt(ymda[2]) + "";
		String hms = cts.split(" ")[1];
		hms = cts.split(" ")[1];
		String[] hmsa = hms.split(":");
		HR = hmsa[0];
		int hr = Integer.parseInt(HR);
		String AMPM = "";
		// Converts the 24-hour value: 13 becomes 1 PM, 12 stays 12 PM, and 0 stays 0 AM.
		if(hr > 12) {
			hr = hr - 12;
			AMPM = "PM";
		}
		else if(hr == 12) {
			AMPM = "PM";
		}
		else {
			AMPM = "AM";
		}
		HR = hr + "";
		MN = hmsa[1];
		String mnl = "";
		int mn = Integer.parseInt(MN);
		if(mn < 10) mnl = "0";
		String[][] resultrowa = null;
		String xmobile = "";
		String xmessege = "";
		try {
			int count1 = 0;
			// Minutes use the int mn, so a run at 13:05 on month 3, day 7 gives "Client Y 3 7 1 5
			// PM.xls".
			fileName = "C:/Users/Administrator/Dropbox/CLIENT/Client " + Y + " " + M + " " + D + " " + HR + " " + mn + " " + AMPM + 
					".xls";
			System.err.println(fileName);
			HSSFWorkbook wb1 = new HSSFWorkbook();
			HSSFSheet sheet1 = wb1.createSheet("Content");
			HSSFRow row1 = null;
			HSSFCell cell1 = null;
			row1 = sheet1.createRow((short) 0);
			cell1 = row1.createCell(0);
			cell1.setCellValue("MSISDN");
			cell1 = row1.createCell(1);
			cell1.setCellValue("SMS Body");
			sql = "select xmobile,xmessege from smstable";
			ResultSet rs = null;
			try {
				con = pool.getConnection();
			}
			catch(Exception e) {
				System.err.println(e.getMessage());
				return ;
			}
			try {
				stmt = con.createStatement();
				rs = stmt.executeQuery(sql);
				while (rs.next()) {
					xmobile = rs.getString("xmobile");
					xmessege = rs.getString("xmessege");
					// count1 counts data rows, and the +1 places each one below the header in row
					// 0.
					row1 = sheet1.createRow(count1+1);
					cell1 = row1.createCell(0);
					cell1.setCellValue(xmobile);
					cell1 = row1.createCell(1);
					cell1.setCellValue(xmessege);
					count1++;

				}
			}
			catch (SQLException e) {
				System.err.println(e.getMessage());
				// Returns without writing any file, though the finally block still releases the
				// connection and empties the pool.
				return ;
			}
			finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
					// Runs on success and on failure, and a SQLException thrown here is ignored.
					pool.releaseConnection(con);
					pool.emptyPool();
				}
				catch (SQLException e) {
				}
			}
			// The file is written only after the query and the pool cleanup have finished, and any
			// I/O error falls to the outer catch.
			FileOutputStream fileOut = new FileOutputStream(fileName);
			try { wb1.write(fileOut); } finally { fileOut.close(); }
		}
		catch (Exception e) {
			// Failures are only logged, so the job never reports a JobExecutionException to the
			// scheduler.
			System.err.println(e.getMessage());
		}
	}
}
