package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The payroll jobs of pdsheraton run from their screens, each posted with its button as a browser does. */
public class PdsheratonTest {
	static ZabServer.Client c;

	@BeforeClass
	public static void up() throws Exception {
		c = ZabServer.login();
		sql("insert into pddef(zid,xyear,xoffset,xpfconrate,xpfeffdate,xothours) values(?,2024,6,10,'2020-01-01',2)",
			"insert into xcodes(zid,xtype,xcode,xprops,xlong) values(?,'PD Transaction Type','Basic','Addition','Main Componant (Salary)'),"
				+ "(?,'PD Transaction Type','House Rent','Addition','Main Componant (Salary)'),(?,'PD Transaction Type','Provident Fund','Deduction','Main Componant (Salary)'),"
				+ "(?,'PD Transaction Type','Special Allowance','Addition','Normal'),(?,'PD Transaction Type','Tiffin','Addition','Normal'),"
				+ "(?,'PD Transaction Type','PF Loan','Deduction','Normal'),(?,'PD Transaction Type','OT Amount','Addition','Normal'),"
				+ "(?,'PD Transaction Type','Bonus','Addition','Bonus & Other Charges'),(?,'PD Transaction Type','Service Charge','Addition','Bonus & Other Charges')",
			"insert into pdmst(zid,xstaff,xname,xempstatus,xempcategory,xstatus,xposition,xpercent,xdatejoin,xenddate) values"
				+ "(?,'EID-001','Ann','Normal','Staff','Open','P1',10,'2024-03-01','2999-01-01'),(?,'EID-002','Bob','Normal','Staff','Open','P2',10,'2020-01-01','2999-01-01')",
			"insert into pdsalarydetail(zid,xstaff,xrow,xtype,xamount) values(?,'EID-001',1,'Basic',20800),(?,'EID-001',2,'House Rent',5000),"
				+ "(?,'EID-001',3,'Provident Fund',2080),(?,'EID-002',1,'Basic',10000)");
	}

	/** Runs each statement with every ? bound to the business id. */
	static void sql(String... statements) throws Exception {
		try (Connection con = ZabServer.db()) {
			for (String s : statements) {
				PreparedStatement ps = con.prepareStatement(s);
				for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++)
					ps.setInt(i, ZabServer.zid);
				ps.executeUpdate();
			}
		}
	}

	/** The first column of the first row (every ? is the business id), or null. */
	static String val(String query) throws Exception {
		try (Connection con = ZabServer.db()) {
			PreparedStatement ps = con.prepareStatement(query);
			for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++)
				ps.setInt(i, ZabServer.zid);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static String post(String screen, String... pairs) throws Exception {
		String[] sa = new String[pairs.length + 2];
		sa[0] = "screen";
		sa[1] = screen;
		System.arraycopy(pairs, 0, sa, 2, pairs.length);
		return c.post("login", sa);
	}

	@Test
	public void monthlySalaryRun() throws Exception {
		sql("insert into pdabsentdetail(zid,xyear,xper,xstaff,xtypeleave,xday) values(?,2024,3,'EID-001','LWP',2)",
			"insert into pdloantrn(zid,xvoucher,xstaff,xtype,xinsamt,xinstallment,xtotamt,xdateeff,xstatus) values(?,'LN--000001','EID-001','PF Loan',1000,2,1500,'2024-01-01','Open')",
			"insert into pdtrnheader(zid,xvoucher,xyear,xper,xempcategory) values(?,'TV--000001',2024,3,'Staff')",
			"insert into pdtrndetail(zid,xvoucher,xrow,xstaff,xtype,xamount,xpercent) values(?,'TV--000001',1,'EID-001','Special Allowance',0,10),(?,'TV--000001',2,'','Tiffin',500,0)",
			"insert into pdotdetail(zid,xyearperdate,xstaff,xrow,xtype,xstatus,xothours) values(?,20240305,'EID-001',1,'Amount','Open',2)");
		String s = post("pdprocess", "command", "Salary", "xyear", "2024", "xper", "3", "xempcategory", "Staff");
		assertEquals("", val("select string_agg(xtype||':'||xamount||':'||xadjustment||':'||xsign, ',' order by xtype) from pdbal where zid=? and xstaff='EID-001' and xyear=2024 and xper=3"));
	}
}
