/*
 * Posts the pdsheraton payroll screens through one logged-in client and checks the rows that the
 * salary, bonus, service charge, loan, overtime, leave and variance jobs write. up() seeds the
 * payroll defaults for 2024, two staff with salary structures, and transaction type codes whose
 * Addition or Deduction sets the sign stored in pdbal. Rows are read and written with ZabServer's
 * static sql and val, which bind the logged-in business's zid. State is shared across tests, so
 * each test adds staff of its own. A test that alters the defaults puts them back in a finally
 * block.
 */
package elrezo.zab;

import static elrezo.zab.ZabServer.sql;
import static elrezo.zab.ZabServer.val;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The payroll jobs of pdsheraton run from their screens, each posted with its button as a browser does. */
public class PdsheratonTest {
	/**
	 * The single client logged in once and used for every screen post.
	 */
	static ZabServer.Client c;

	@BeforeClass
	public static void up() throws Exception {
		c = ZabServer.login();
		// Effective dates in 2020 put the PF, PF loan interest, investment rebate and house rent
		// rules in force for the 2024 runs; EID-001's Basic 20800 divides evenly by 208 for the
		// overtime rate.
		sql("insert into pddef(zid,xyear,xoffset,xpfconrate,xpfeffdate,xothours,xpfloanintrate,xpfloaninteffdate,xconveyancelimit,xinvrebaterate,xinvlimitmax,"
				+ "xinveffdate,xhrentper,xhrentmax,xhrenteffdate,xmedexemption) values(?,2024,6,10,'2020-01-01',2,5,'2020-01-01',30000,5,100000,'2020-01-01',50,180000,'2020-01-01',10)",
			"insert into pdmst(zid,xstaff,xname,xempstatus,xempcategory,xstatus,xposition,xpercent,xdatejoin,xenddate) values"
				+ "(?,'EID-001','Ann','Normal','Staff','Open','P1',10,'2024-03-01','2999-01-01'),(?,'EID-002','Bob','Normal','Staff','Open','P2',10,'2020-01-01','2999-01-01')",
			"insert into pdsalarydetail(zid,xstaff,xrow,xtype,xamount) values(?,'EID-001',1,'Basic',20800),(?,'EID-001',2,'House Rent',5000),"
				+ "(?,'EID-001',3,'Provident Fund',2080),(?,'EID-002',1,'Basic',10000)");
		// xprops decides the sign stored in pdbal, +1 for Addition and -1 for Deduction; xlong
		// places each type in the salary, normal or bonus group that the runs read.
		String[][] types = {{"Basic", "Addition", "Main Componant (Salary)"}, {"House Rent", "Addition", "Main Componant (Salary)"}, {"Provident Fund", "Deduction", "Main Componant (Salary)"},
			{"Special Allowance", "Addition", "Normal"}, {"Tiffin", "Addition", "Normal"}, {"PF Loan", "Deduction", "Normal"}, {"OT Amount", "Addition", "Normal"},
			{"Bonus", "Addition", "Bonus & Other Charges"}, {"Service Charge", "Addition", "Bonus & Other Charges"}};
		for (String[] t : types)
			c.screen("xcodes", "command", "Add", "xtype", "PD Transaction Type", "xcode", t[0], "xprops", t[1], "xlong", t[2]);
	}

	@Test
	public void monthlySalaryRun() throws Exception {
		// Seeds March for EID-001: 2 days of leave without pay, a PF loan of 2 installments of
		// 1000 totalling 1500, a 10%-of-Basic Special Allowance, a Tiffin of 500 on a line with no
		// staff, and 2 overtime hours.
		sql("insert into pdabsentdetail(zid,xyear,xper,xstaff,xtypeleave,xday) values(?,2024,3,'EID-001','LWP',2)",
			"insert into pdloantrn(zid,xvoucher,xstaff,xtype,xinsamt,xinstallment,xtotamt,xdateeff,xstatus) values(?,'LN--000001','EID-001','PF Loan',1000,2,1500,'2024-01-01','Open')",
			"insert into pdtrnheader(zid,xvoucher,xyear,xper,xempcategory) values(?,'TV--000001',2024,3,'Staff')",
			"insert into pdtrndetail(zid,xvoucher,xrow,xstaff,xtype,xamount,xpercent) values(?,'TV--000001',1,'EID-001','Special Allowance',0,10),(?,'TV--000001',2,'','Tiffin',500,0)",
			"insert into pdotdetail(zid,xyearperdate,xstaff,xrow,xtype,xstatus,xothours) values(?,20240305,'EID-001',1,'Amount','Open',2)");
		// Traced from the asserted rows: Special Allowance 10% of 20800 = 2080; OT 20800/208 = 100
		// per hour x 2 hours x 2 = 400; PF 10% of 20800 - 1368 = 1943, with the 137 below 2080 as
		// its adjustment; the staff-less Tiffin line reaches EID-001.
		c.screen("pdprocess", "command", "Salary", "xyear", "2024", "xper", "3", "xempcategory", "Staff");
		// 2 days without pay deducted from Basic and PF, PF again as 10% of the Basic paid, OT at Basic/208 doubled
		assertEquals("Basic:20800.00:1368.00:1,House Rent:5000.00:0.00:1,OT Amount:400.00:0.00:1,PF Loan:1000.00:0.00:-1,"
			+ "Provident Fund:1943.00:137.00:-1,Special Allowance:2080.00:0.00:1,Tiffin:500.00:0.00:1",
			val("select string_agg(xtype||':'||xamount||':'||xadjustment||':'||xsign, ',' order by xtype) from pdbal where zid=? and xstaff='EID-001' and xyear=2024 and xper=3"));
		// The run closes February's log and the overtime it paid, while the loan stays Open with
		// its period set to 3.
		assertEquals("Closed:Open:3:Closed", val("select (select xstatus from pdballog where zid=? and xyear=2024 and xper=2)||':'||xstatus||':'||xper"
			+ "||':'||(select xstatus from pdotdetail where zid=? and xstaff='EID-001') from pdloantrn where zid=? and xvoucher='LN--000001'"));
		// the last installment takes the balance and closes the loan; a closed period cannot be run again
		c.screen("pdprocess", "command", "Salary", "xyear", "2024", "xper", "4", "xempcategory", "Staff");
		// April deducts only the 1500 - 1000 = 500 still owed and closes the loan.
		assertEquals("500.00:Closed", val("select xamount||':'||(select xstatus from pdloantrn where zid=? and xvoucher='LN--000001') from pdbal where zid=? and xyear=2024 and xper=4 and xtype='PF Loan'"));
		// Running March again is refused once it has been processed.
		String s = c.screen("pdprocess", "command", "Salary", "xyear", "2024", "xper", "3", "xempcategory", "Staff");
		assertTrue(s, s.contains("Cannot Proceed--Salary Process Confirmed For The Given Year and Period"));
	}

	@Test
	public void transactionDetailKeepsSalaryStructure() throws Exception {
		sql("insert into pdmst(zid,xstaff,xempstatus,xempcategory,xstatus,xposition) values(?,'EID-003','Normal','Officer','Open','P3')",
			"insert into pdsalarydetail(zid,xstaff,xrow,xtype,xamount) values(?,'EID-003',1,'Basic',10000),(?,'EID-003',2,'Provident Fund',1000)",
			"insert into pdtrnheader(zid,xvoucher,xdate,xyear,xper,xempcategory) values(?,'TV--000002','2024-03-05',2024,3,'Officer')");
		// Index 15 is the xpercent value, changed below to rerun the same line at another rate.
		String[] line = {"xvoucher", "TV--000002", "xrow", "1", "xempcategory", "Officer", "xstaff", "EID-003", "xposition", "P3", "xtype", "Basic", "xamount", "0", "xpercent", "10"};
		// Adding a 10% Basic line appends 10% of 10000 = 1000 to the structure and raises PF by
		// 10% of that, from 1000 to 1100.
		c.screen("pdtrndetail", cmd("Add", line));
		String structure = "select string_agg(xrow||':'||xtype||':'||xamount, ',' order by xrow) from pdsalarydetail where zid=? and xstaff='EID-003'";
		assertEquals("1:Basic:10000.00,2:Provident Fund:1100.00,3:Basic:1000.00", val(structure));
		line[15] = "20";
		// At 20% the added row becomes 2000 and PF 1200, replacing the earlier amounts.
		c.screen("pdtrndetail", cmd("Update", line));
		assertEquals("1:Basic:10000.00,2:Provident Fund:1200.00,3:Basic:2000.00", val(structure));
		// Deleting the line takes its row out and returns PF to 1000.
		c.screen("pdtrndetail", cmd("Delete", line));
		assertEquals("1:Basic:10000.00,2:Provident Fund:1000.00", val(structure));
		// an OT line is paid at Basic/208 per hour, doubled
		c.screen("pdtrndetail", "command", "Add", "xvoucher", "TV--000002", "xrow", "2", "xempcategory", "Officer", "xstaff", "EID-003", "xtype", "OT Amount", "xothours", "10");
		// 10000/208 = 48.08 per hour x 10 hours x 2 = 961.5, stored as 962.00.
		assertEquals("962.00", val("select xamount from pdtrndetail where zid=? and xvoucher='TV--000002' and xrow=2"));
	}

	/**
	 * Puts "command" and its value ahead of the field pairs, so one field array can be posted
	 * under several commands.
	 */
	static String[] cmd(String command, String[] pairs) {
		String[] sa = new String[pairs.length + 2];
		sa[0] = "command";
		sa[1] = command;
		System.arraycopy(pairs, 0, sa, 2, pairs.length);
		return sa;
	}

	@Test
	public void staffMasterPfAndTaxEstimate() throws Exception {
		// The tax slabs are keyed to the current year, since the Tax estimate looks up that year's
		// slabs.
		sql("insert into pdbonusheader(zid,xtype,xqtybonus) values(?,'Festival Bonus',2)",
			"insert into pdtaxheader(zid,xyear,xlmin) values(?,date_part('year',now()),3000)",
			"insert into pdtaxdetail(zid,xyear,xrow,xtaxslab,xtaxrate) values(?,date_part('year',now()),1,150000,0),(?,date_part('year',now()),2,300000,10)");
		String[] staff = {"xstaff", "EID-010", "xname", "Dan", "xbasic", "10000", "xhrent", "5000", "xmedical", "1000", "xconveyance", "1000"};
		c.screen("pdmst", cmd("Add", staff));
		// PF is 10% of the Basic 10000, the contribution rate from pddef.
		assertEquals("1000.00", val("select xpfamount from pdmst where zid=? and xstaff='EID-010'"));
		String s = c.screen("pdmst", cmd("Tax", staff));
		// The monthly amount is 10000 + 5000 + 1000 + 1000 = 17000, and the deduction is PF plus
		// tax, 1000 + 123.50.
		assertEquals("30360.00:17000.00:1000.00:123.50:1123.50", val("select xinvamt||':'||xamount||':'||xpfamount||':'||xtaxamt||':'||xdeduction from pdmst where zid=? and xstaff='EID-010'"));
		assertTrue(s, s.contains("123.50"));
		// before the PF effective date no PF is taken; a configured investment limit percent replaces the 20
		sql("update pddef set xpfeffdate='2999-01-01',xinvlimitper=10 where zid=?");
		// The finally block restores pddef even if the check fails, since later tests read the
		// same defaults.
		try {
			c.screen("pdmst", cmd("Tax", staff));
			assertEquals("15080.00:17000.00:0.00:187.17:187.17", val("select xinvamt||':'||xamount||':'||xpfamount||':'||xtaxamt||':'||xdeduction from pdmst where zid=? and xstaff='EID-010'"));
		} finally {
			sql("update pddef set xpfeffdate='2020-01-01',xinvlimitper=null where zid=?");
		}
	}

	@Test
	public void loanInstallments() throws Exception {
		String s = c.screen("pdloantrn", "command", "Add", "xvoucher", "LN--000002", "xdate", "05-03-2024", "xstaff", "EID-001", "xtype", "PF Loan", "xamount", "12000", "xinstallment", "11");
		// Interest 5% from pddef gives 12000 x 1.05 = 12600; 12600/11 = 1145.45 is taken as 1145,
		// leaving 12600 - 10 x 1145 = 1150 for the last installment.
		assertEquals("5.00:12600.00:1145.00:1150.00", val("select xinterest||':'||xtotamt||':'||xinsamt||':'||xlastinsamt from pdloantrn where zid=? and xvoucher='LN--000002'"));
		// The form shows the last installment with a thousands separator.
		assertTrue(s, s.contains("VALUE=\"1,150.00\""));
	}

	@Test
	public void overtimeApprovalAndStartTime() throws Exception {
		sql("insert into pdotheader(zid,xyearperdate,xstaff,xstatus) values(?,20240307,'EID-004','Open')");
		// Confirming 2.5 hours splits them into Open detail rows of at most one hour each: 1, 1
		// and 0.5.
		c.screen("pdotheader", "command", "Confirm", "xyearperdate", "20240307", "xstaff", "EID-004", "xdate", "07-03-2024", "xtype", "Hour", "xothours", "2.5");
		assertEquals("1:2024-03-07:Hour:Open:1.00,2:2024-03-07:Hour:Open:1.00,3:2024-03-07:Hour:Open:0.50", val("select string_agg(xrow||':'||xdate||':'||xtype||':'||xstatus||':'||xothours, ',' order by xrow) from pdotdetail where zid=? and xstaff='EID-004'"));
		assertEquals("Confirmed", val("select xstatus from pdotheader where zid=? and xstaff='EID-004'"));
		// the start time entered is put on the day of the OT
		c.screen("pdotdetail", "command", "Update", "xyearperdate", "20240307", "xstaff", "EID-004", "xrow", "1", "xdate", "07-03-2024", "xtype", "Hour",
			"xstatus", "Open", "xothours", "1", "xstarttime", "2024-01-01 18:00:00", "xendtime", "2024-03-07 19:00:00");
		// Only the date part of the start time is replaced; the time 18:00:00 is kept.
		assertEquals("2024-03-07 18:00:00", val("select xstarttime from pdotdetail where zid=? and xstaff='EID-004' and xrow=1"));
	}

	@Test
	public void leaveAgainstOvertimeHours() throws Exception {
		sql("insert into pdleave(zid,xtypeleave,xper,xlastday,xdaymonth) values(?,'Annual Leave',3,31,90)",
			"insert into pdotdetail(zid,xyearperdate,xstaff,xrow,xdate,xtype,xstatus,xothours) values(?,20240301,'EID-005',1,'2024-03-01','Hour','Open',1),(?,20240301,'EID-005',2,'2024-03-01','Hour','Open',1),(?,20240302,'EID-005',1,'2024-03-02','Hour','Open',1)");
		String[] leave = {"xyearperdate", "20240310", "xstaff", "EID-005", "xtypeleave", "Annual Leave", "xdate", "10-03-2024", "xdatefrom", "11-03-2024", "xdateto", "12-03-2024", "xday", "2"};
		String s = c.screen("pdleaveheader", cmd("Add", leave));
		// Adding the leave stores the header without an error, before any hour check.
		assertTrue(s, !s.contains("Error") && "Annual Leave".equals(val("select xtypeleave from pdleaveheader where zid=? and xstaff='EID-005'")));
		s = c.screen("pdleaveheader", cmd("Confirm", leave));
		// The three open overtime hours fall short of the four required, so Confirm is refused.
		assertTrue(s, s.contains("Cannot Proceed--Min Hour Required 4.0 But Have 3.0"));
		sql("insert into pdotdetail(zid,xyearperdate,xstaff,xrow,xdate,xtype,xstatus,xothours) values(?,20240302,'EID-005',2,'2024-03-02','Hour','Open',1),(?,20240302,'EID-005',3,'2024-03-02','Hour','Open',1)");
		// With five hours open, Confirm closes exactly four rows and leaves one open.
		c.screen("pdleaveheader", cmd("Confirm", leave));
		assertEquals("Closed:4,Open:1", val("select string_agg(xstatus||':'||n, ',' order by xstatus) from (select xstatus,count(*) n from pdotdetail where zid=? and xstaff='EID-005' group by xstatus) t"));
		// days up to the leave year end (day 90 = 31 March) count to the year before
		assertEquals("1:2024-03-11:2023,2:2024-03-12:2023", val("select string_agg(xrow||':'||xdate||':'||xyear, ',' order by xrow) from pdleavedetail where zid=? and xstaff='EID-005'"));
		// Index 7 is the xdate value; a new leave on 12-03-2024 clashes with the day already
		// taken.
		leave[7] = "12-03-2024";
		s = c.screen("pdleaveheader", cmd("Add", leave));
		assertTrue(s, s.contains("Cannot Proceed--Leave Already Taken on 12-03-2024"));
	}

	@Test
	public void leaveBalanceFromAbsence() throws Exception {
		// Each absence adds its days to the leave balance of its type for that staff, year and
		// period.
		c.screen("pdabsentdetail", "command", "Add", "xyear", "2024", "xper", "3", "xstaff", "EID-006", "xtypeleave", "Casual Leave", "xday", "2");
		c.screen("pdabsentdetail", "command", "Add", "xyear", "2024", "xper", "3", "xstaff", "EID-006", "xtypeleave", "Sick Leave", "xday", "1");
		assertEquals("Casual Leave:2.00,Sick Leave:1.00", val("select string_agg(xtypeleave||':'||xday, ',' order by xtypeleave) from pdleavebal where zid=? and xstaff='EID-006' and xyear=2024 and xper=3"));
	}

	@Test
	public void leaveYearEndAndCheck() throws Exception {
		c.screen("pdleave", "command", "Add", "xtypeleave", "Earned Leave", "xdaymonth", "90");
		// A year end of day 90 is stored as period 3 and last day 30.
		assertEquals("3:30", val("select xper||':'||xlastday from pdleave where zid=? and xtypeleave='Earned Leave'"));
		String s = c.screen("pdleaveheader", "command", "Check", "xyearperdate", "20240301", "xstaff", "EID-006", "xtypeleave", "Earned Leave", "xdate", "01-03-2024", "xdateto", "02-03-2024", "xday", "1");
		// Check must answer with the leave type and not with an error page.
		assertTrue(s, !s.contains("Error in Class") && s.contains("Earned Leave"));
	}

	@Test
	public void timeStamps() throws Exception {
		// java.sql.Date.toString gives yyyy-mm-dd, the form the stamp is expected to start with.
		String today = new java.sql.Date(System.currentTimeMillis()).toString();
		String s = c.screen("pdattendance", "command", "In", "xyear", "2024", "xstaff", "EID-001");
		// (?s) lets the dots match across lines, so the field can sit anywhere in the page.
		assertTrue(s, s.matches("(?s).*NAME=\"xtimein\"[^>]*VALUE=\"" + today + " .*"));
		s = c.screen("pdattendance", "command", "Out", "xyear", "2024", "xstaff", "EID-001");
		assertTrue(s, s.matches("(?s).*NAME=\"xtimeout\"[^>]*VALUE=\"" + today + " .*"));
	}

	@Test
	public void deleteOvertimePeriod() throws Exception {
		sql("insert into pdot(zid,xyearperdate,xdate,xyear,xper) values(?,20240401,'2024-04-01',2024,4),(?,20240501,'2024-05-01',2024,5)",
			"insert into pdotdetail(zid,xyearperdate,xstaff,xrow,xtype,xstatus,xothours,xyear,xper) values(?,20240401,'EID-007',1,'Hour','Open',1,2024,4)");
		// AllDelete removes April's header and its detail rows, and leaves May's period.
		c.screen("pdot", "command", "AllDelete", "xyear", "2024", "xper", "4");
		assertEquals("0:20240501", val("select (select count(*) from pdotdetail where zid=? and xstaff='EID-007')||':'||string_agg(xyearperdate||'', ',') from pdot where zid=?"));
	}

	@Test
	public void serviceChargeRun() throws Exception {
		// EID-008 is added through the screen with housing accommodation, not by SQL.
		c.screen("pdmst", "command", "Add", "xstaff", "EID-008", "xempstatus", "Normal", "xempcategory", "Service", "xstatus", "Open", "xposition", "P8", "xhaccomodation", "Yes");
		sql("insert into pdsalarydetail(zid,xstaff,xrow,xtype,xamount) values(?,'EID-008',1,'Basic',10000),(?,'EID-008',2,'Welfare Fund',200),(?,'EID-008',3,'Utility Charge',300),(?,'EID-008',4,'House Rent Deduction',400)",
			"insert into pdtrnheader(zid,xvoucher,xyear,xper,xempcategory) values(?,'TV--000003',2024,3,'Service')",
			"insert into pdtrndetail(zid,xvoucher,xrow,xstaff,xtype,xamount) values(?,'TV--000003',1,'','Service Charge',3000)");
		// Besides the 3000 charge from the staff-less line, the run copies the welfare, utility
		// and house rent deductions of the salary structure into pdbonusbal.
		c.screen("pdprocess", "command", "ServiceCharge", "xyear", "2024", "xper", "3", "xempcategory", "Service");
		assertEquals("House Rent Deduction:400.00,Service Charge:3000.00,Utility Charge:300.00,Welfare Fund:200.00",
			val("select string_agg(xtype||':'||xamount, ',' order by xtype) from pdbonusbal where zid=? and xstaff='EID-008' and xyear=2024 and xper=3"));
		// the run closes the period before it, which cannot be run again
		assertEquals("Closed", val("select xstatus from pdbonusballog where zid=? and xyear=2024 and xper=2"));
	}

	@Test
	public void festivalBonusRun() throws Exception {
		sql("insert into pdmst(zid,xstaff,xempstatus,xempcategory,xstatus,xposition) values(?,'EID-009','Normal','Waiter','Open','P9'),(?,'EID-019','Normal','Waiter','Open','P19')",
			"insert into pdsalarydetail(zid,xstaff,xrow,xtype,xamount) values(?,'EID-009',1,'Basic',10000),(?,'EID-019',1,'Basic',8000)",
			"insert into pdbal(zid,xyear,xper,xstaff,xrow,xtype,xamount) values(?,2023,12,'EID-009',1,'Basic',9000)",
			"insert into pdtrnheader(zid,xvoucher,xyear,xper,xempcategory) values(?,'TV--000004',2024,6,'Waiter')",
			"insert into pdtrndetail(zid,xvoucher,xrow,xstaff,xtype,xamount,xpercent) values(?,'TV--000004',1,'','Bonus',0,50)",
			"insert into pdbonusballog(zid,xyear,xper,xstatus) values(?,2024,5,'Confirmed')");
		// At 50%, EID-009 gets half of December 2023's Basic, 9000/2 = 4500, and EID-019, who has
		// no such row, gets half of the current 8000, 4000.
		c.screen("pdprocess", "command", "Bonus", "xyear", "2024", "xper", "6", "xempcategory", "Waiter");
		// half of last December's Basic, or of the current Basic for staff without one
		assertEquals("EID-009:4500.00,EID-019:4000.00", val("select string_agg(xstaff||':'||xamount, ',' order by xstaff) from pdbonusbal where zid=? and xtype='Bonus' and xyear=2024 and xper=6"));
		// May is logged Confirmed, so a bonus run for it is refused.
		String s = c.screen("pdprocess", "command", "Bonus", "xyear", "2024", "xper", "5", "xempcategory", "Waiter");
		assertTrue(s, s.contains("Cannot Proceed--Bonus Process Confirmed For The Given Year and Period"));
	}

	@Test
	public void salaryVarianceJoinersAndLeavers() throws Exception {
		// EID-012 joins in July 2025 and EID-013 leaves in June, each with a Basic balance in one
		// of the two periods compared.
		sql("insert into pdmst(zid,xstaff,xempstatus,xempcategory,xstatus,xposition,xdatejoin,xenddate) values(?,'EID-012','Normal','Kitchen','Open','P12','2025-07-10','2999-01-01'),"
				+ "(?,'EID-013','Normal','Kitchen','Open','P13','2020-01-01','2025-06-20')",
			"insert into pdbal(zid,xyear,xper,xstaff,xrow,xtype,xamount,xposition,xempcategory) values(?,2025,7,'EID-012',1,'Basic',10000,'P12','Kitchen'),(?,2025,6,'EID-013',1,'Basic',9000,'P13','Kitchen')",
			"insert into pdtrnheader(zid,xvoucher,xyear,xper,xempcategory) values(?,'TV--000005',2025,6,'Kitchen')",
			"insert into pdtrndetail(zid,xvoucher,xrow,xstaff,xtype,xamount) values(?,'TV--000005',1,'','Basic',500)");
		// Comparing July with June lists the joiner as Added and the leaver as Removed, and adds
		// Amount rows of 0.00 in both periods.
		c.screen("pdprocess", "command", "Variance", "xyear", "2025", "xper", "7");
		assertEquals("EID-012:2025:7:Basic:10000.00:Added:Main:Kitchen,EID-013:2025:6:Basic:9000.00:Removed:Main:Kitchen,"
			+ "EID-013:2025:6:Basic:0.00:Amount:Other:Kitchen,EID-013:2025:7:Basic:0.00:Amount:Other:Kitchen", val("select string_agg(xstaff||':'||xyear||':'||xper||':'||xtype||':'||xamount||':'||xtypetrn||':'||xcomp||':'||xempcategory, ',' order by xrow) from pdvariance where zid=?"));
	}
}
