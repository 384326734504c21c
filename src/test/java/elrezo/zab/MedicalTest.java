/*
 * Drives the hospital screens of one OpBusiness: patient registration, appointments, admissions,
 * tests, drugs, patient search and package pricing. Setup gives a registration item and a package
 * item with prices, an account per item group, customer group and episode type, a customer MC1
 * with patients, and VAT rates of 5 and 10 on two item groups, with customer group CG posting VAT
 * to account VAT. Most tests add a record through a screen, then check the AR voucher and account
 * rows, the episode rows or the search page it produces.
 */
package elrezo.zab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The hospital jobs of medical run from their screens, in a business of their own. */
public class MedicalTest {
	/**
	 * Shared by every test; setup runs once, so the tests use distinct patients and doctors.
	 */
	static OpBusiness b;

	@BeforeClass
	public static void up() throws Exception {
		b = new OpBusiness("Hospital");
		// REG is priced 100 for outpatients and PK1 1000 for inpatients; optoari sends
		// Registration and Doctors Charges to REGS and DOCS for Outpatient, and Package to IPS for
		// Inpatient.
		b.sql("insert into caitem(zid,xitem,xdesc,xgitem,xopprice,xipprice) values(?,'REG','Registration','Registration Charges',100,0),(?,'PK1','Package','Package',0,1000)",
			"insert into optoari(zid,xgitem,xcatitem,xgcus,xtype,xacc) values(?,'Registration Charges','','CG','Outpatient','REGS'),(?,'Doctors Charges','','CG','Outpatient','DOCS'),(?,'Package','','CG','Inpatient','IPS')",
			"insert into cacus(zid,xcus,xorg,xgcus) values(?,'MC1','Pat One','CG')",
			"insert into mmpatient(zid,xpatient,xname,xcus,xgcus) values(?,'MP2','Pat Two','MC1','CG'),(?,'MP4','Pat Four','MC1','CG')");
		for (String[] code : new String[][] {{"Item Group", "Registration Charges", "5", ""}, {"Item Group", "Doctors Charges", "10", ""}, {"Customer Group", "CG", "0", "VAT"}})
			b.c.screen("xcodes", "command", "Add", "xtype", code[0], "xcode", code[1], "xvatrate", code[2], "xaccvat", code[3]);
	}

	@Test
	public void registrationChargesThePatient() throws Exception {
		// Adding the patient is expected to raise a registration bill at once.
		b.c.screen("mmpatient", "command", "Add", "xpatient", "MP1", "xname", "Pat One", "xdate", "05-03-2024", "xcus", "MC1", "xgcus", "CG");
		// 100 plus the 5 percent Registration Charges VAT gives 105, the same in prime, base and
		// open balance; year 2024 and period 3 follow the March date.
		assertEquals("RG--00000001 2024-03-05 MC1 105.00 105.00 105.00 5.00 100.00 2024 3 BDT", b.val("select xvoucher||' '||xdate||' '||xcus||' '||xprime||' '||xbase||' '||xbalbase||' '||xvatamt||' '||xtotamt||' '||xyear||' '||xper||' '||xcur from arhed where zid=? and xpatient='MP1'"));
		// Both rows are credits: -100 to REGS and -5 to VAT.
		assertEquals("1 REGS -100.00 -100.00,2 VAT -5.00 -5.00", b.val("select string_agg(xrow||' '||xacc||' '||xprime||' '||xbase,',' order by xrow) from artrn where zid=? and xvoucher='RG--00000001'"));
		assertEquals("Confirmed", b.val("select xstatusar from mmpatient where zid=? and xpatient='MP1'"));
	}

	@Test
	public void appointmentClosesOldEpisodesOpensOneAndBillsIt() throws Exception {
		b.sql("insert into mmpatientepisode(zid,xpatient,xepisodeno,xepisodetype,xstatus,xdate) values(?,'MP2',1,'Outpatient','Open','2024-01-01')");
		// The new appointment must close MP2's open episode 1 and open episode 2 with the case and
		// yearperdate.
		b.c.screen("mmappdetail", "command", "Add", "xyearperdate", "20240306", "xdoctor", "D1", "xrow", "1", "xpatient", "MP2", "xdate", "06-03-2024",
			"xcase", "OP-1", "xapptime", "10:00", "xrate", "500", "xstatusar", "");
		assertEquals("1 Closed  2024-01-01,2 Open OP-1 2024-03-06 20240306", b.val("select string_agg(xepisodeno||' '||xstatus||' '||coalesce(xcase,'')||' '||xdate||coalesce(' '||xyearperdate,''),',' order by xepisodeno) from mmpatientepisode where zid=? and xpatient='MP2'"));
		// 500 plus the 10 percent Doctors Charges VAT gives 550; xorg comes out as MC1's Pat One,
		// not the patient's own name.
		assertEquals("OPAC00000001 550.00 550.00 50.00 500.00 2 OP-1 Pat One", b.val("select xvoucher||' '||xprime||' '||xbase||' '||xvatamt||' '||xtotamt||' '||xepisodeno||' '||xcase||' '||xorg from arhed where zid=? and xpatient='MP2'"));
		assertEquals("1 DOCS -500.00,2 VAT -50.00", b.val("select string_agg(xrow||' '||xacc||' '||xprime,',' order by xrow) from artrn where zid=? and xvoucher='OPAC00000001'"));
		assertEquals("Confirmed", b.val("select xstatusar from mmappdetail where zid=? and xcase='OP-1'"));
	}

	@Test
	public void appointmentSearchAndCancel() throws Exception {
		b.sql("insert into mmappdetail(zid,xyearperdate,xdoctor,xrow,xpatient,xname,xdate,xapptime,xcase,xepisodetype,xstatus) values(?,20240309,'D2',4,'MP9','Pat Nine','2024-03-09','11:30','OP-9','Outpatient','Booked')");
		String s = b.c.screen("mmappdetail", "command", "Search", "xpatient", "MP9");
		// Results link to the Show command by the row's three keys and show the date as
		// dd-mm-yyyy.
		assertTrue(s.contains("login?screen=mmappdetail&command=Show&xyearperdate=20240309&xdoctor=D2&xrow=4") && s.contains("09-03-2024"));
		assertTrue(b.c.screen("mmappdetail", "command", "Search").contains("Cannot Search With Blank Parameter"));
		// Delete copies the row's patient, time, name, date and episode type to mmappcancel, then
		// removes the row.
		b.c.screen("mmappdetail", "command", "Delete", "xyearperdate", "20240309", "xdoctor", "D2", "xrow", "4");
		assertEquals("MP9 11:30 Pat Nine 2024-03-09 Outpatient", b.val("select xpatient||' '||xapptime||' '||xname||' '||xdate||' '||xepisodetype from mmappcancel where zid=? and xdoctor='D2'"));
		assertEquals("0", b.val("select count(*) from mmappdetail where zid=? and xdoctor='D2'"));
	}

	@Test
	public void oldAppointmentsImported() throws Exception {
		b.sql("insert into app(zid,xpatient,xdate,xtime,xvisit,xstatus) values(?,'MP7','2024-03-05','09:15','New','Open')");
		b.c.screen("mmappdetail", "command", "Import");
		// The imported row's case is OP- followed by the doctor code, the yearperdate and the row
		// number, and xstatusar is expected to read Booked.
		assertEquals("20240305 1 MP7 09:15 New OP-10315202403051 Booked 2024-03-05", b.val("select xyearperdate||' '||xrow||' '||xpatient||' '||xapptime||' '||xtype||' '||xcase||' '||xstatusar||' '||xdate from mmappdetail where zid=? and xdoctor='10315'"));
	}

	@Test
	public void admissionPackageDischargeAndSearch() throws Exception {
		b.c.screen("mmadmission", "command", "Add", "xadmissionno", "AD-1", "xpatient", "MP4", "xdate", "07-03-2024", "xyearperdate", "20240307", "xitem", "PK1", "xroom", "R1", "xbedno", "B1");
		// Admission opens inpatient episode 1, with the admission number as its case.
		assertEquals("1 Inpatient Open AD-1", b.val("select xepisodeno||' '||xepisodetype||' '||xstatus||' '||xcase from mmpatientepisode where zid=? and xpatient='MP4'"));
		b.c.screen("mmadmission", "command", "Package", "xadmissionno", "AD-1", "xpatient", "MP4", "xdate", "07-03-2024", "xitem", "PK1");
		// The package voucher number joins IPOC, the patient and the date; its 1000 is PK1's
		// inpatient price.
		assertEquals("1000.00 1000.00 1 AD-1 Inpatient 2024 3", b.val("select xprime||' '||xbase||' '||xepisodeno||' '||xcase||' '||xepisodetype||' '||xyear||' '||xper from arhed where zid=? and xvoucher='IPOCMP420240307'"));
		assertEquals("1 IPS -1000.00", b.val("select string_agg(xrow||' '||xacc||' '||xprime,',') from artrn where zid=? and xvoucher='IPOCMP420240307'"));
		String s = b.c.screen("mmadmissionsearch", "command", "Search", "xname", "Four");
		// Part of the name finds the admission, and the page shows the room and a link by case.
		assertTrue(s.contains("R1") && s.contains("login?screen=mmadmission&command=Show&xcase=AD-1"));
		assertTrue(b.c.screen("mmadmissionsearch", "command", "Search", "xpatient", "none").contains("*Cannot Find Any Match*"));
		// by a user whose e-mail holds an apostrophe
		b.sql("insert into xusers(zid,zemail,xpassword,zactive,xaccess,xdformat,xdsep,xwh,xrole) values(?,'o''neil@zab','pw','1','A','D','-','','Admin')");
		// A second client logs in as the user just inserted, whose apostrophe is doubled only
		// inside the SQL; the discharge must store the raw address in zphuserid.
		ZabServer.Client u = new ZabServer.Client();
		u.post("testlogin", "email", "o'neil@zab", "password", "pw", "id", "" + b.zid, "command", "Log In");
		u.post("login", "id", "" + b.zid);
		u.screen("mmadmission", "command", "Discharge", "xadmissionno", "AD-1");
		// Discharge closes the admission and its episode and confirms its order status.
		assertEquals("Closed Confirmed o'neil@zab Closed", b.val("select a.xstatus||' '||a.xstatusord||' '||a.zphuserid||' '||e.xstatus from mmadmission a, mmpatientepisode e where a.zid=? and e.zid=a.zid and e.xcase=a.xadmissionno"));
	}

	@Test
	public void followUpTestsFromTheChosenLevel() throws Exception {
		b.sql("insert into mmgrouptest(zid,xpatient,xrow,xgtestrow,xyearperdate) values(?,'MP5',1,1,20240308)",
			"insert into mmtestmst(zid,xtestcode,xhrc1,xhrc2) values(?,'T1','Blood','CBC'),(?,'T2','Blood','Sugar'),(?,'T3','Urine','')");
		// Blood with Sugar picks T2 alone, not T1 (CBC); the second call, with Urine and no second
		// level, picks T3.
		b.c.screen("mmgrouptest", "command", "Compute", "xpatient", "MP5", "xrow", "1", "xgtestrow", "1", "xtimefollowup", "2 weeks", "xhrc1", "Blood", "xhrc2", "Sugar");
		b.c.screen("mmgrouptest", "command", "Compute", "xpatient", "MP5", "xrow", "1", "xgtestrow", "1", "xtimefollowup", "1 week", "xhrc1", "Urine");
		// Rows are numbered 10 and 20 across the two calls, and each keeps its own follow-up time.
		assertEquals("10 T2 20240308 2 weeks,20 T3 20240308 1 week", b.val("select string_agg(xtestrow||' '||xtestcode||' '||xyearperdate||' '||xtimefollowup,',' order by xtestrow) from mmtestfollowup where zid=? and xpatient='MP5'"));
	}

	@Test
	public void drugSearchAndDrugsToItems() throws Exception {
		b.c.screen("mmdrugmst", "command", "Add", "xdrug", "Napa", "xgenericname", "Paracetamol", "xorg", "Beximco", "xroute", "Oral", "xwarning", "Liver");
		b.c.screen("mmdrugmst", "command", "Add", "xdrug", "Brufen", "xgenericname", "Ibuprofen", "xorg", "Abbott", "xroute", "Oral", "xwarning", "Asthma");
		String s = b.c.screen("mmdrugmst", "command", "Search", "xgenericname", "Para");
		// A search by the start of the generic name finds Napa only.
		assertTrue(s.contains("login?screen=mmdrugmst&command=Show&xdrug=Napa") && !s.contains("Brufen"));
		assertTrue(b.c.screen("mmdrugmst", "command", "Search").contains("Cannot Search With Blank Parameter"));
		// Process turns each drug into an item numbered 5100000 plus one more character, copying
		// its fields and setting the group Pharmacy charges.
		b.c.screen("mmdrugmst", "command", "Process");
		assertEquals("Brufen Ibuprofen Abbott Oral Asthma Pharmacy charges,Napa Paracetamol Beximco Oral Liver Pharmacy charges", b.val("select string_agg(xdesc||' '||xgenericname||' '||xorg||' '||xroute||' '||xwarning||' '||xgitem,',' order by xdesc) from caitem where zid=? and xitem like '5100000_'"));
	}

	@Test
	public void patientSearch() throws Exception {
		// The update sets xfname so that the search below can match on it.
		b.c.screen("mmpatient", "command", "Update", "xpatient", "MP4", "xname", "Pat Four", "xcus", "MC1", "xgcus", "CG", "xfname", "Karim");
		String s = b.c.screen("mmpatientsearch", "command", "Search", "xfname", "Kar");
		// A partial xfname finds MP4 and not MP2.
		assertTrue(s.contains("login?screen=mmpatientsearch&command=Show&xpatient=MP4") && s.contains("Pat Four") && !s.contains("MP2"));
		assertTrue(b.c.screen("mmpatientsearch", "command", "Search").contains("Cannot Search With Blank Parameter"));
	}

	@Test
	public void packagePriceFromItsItems() throws Exception {
		b.sql("insert into caitem(zid,xitem,xgitem,xipprice) values(?,'PK2','Package',0),(?,'CI1','Doctors Charges',100),(?,'CI2','Bed',50)");
		b.c.screen("caitempaccdetail", "command", "Add", "xitem", "PK2", "xrow", "1", "xcode", "CI1", "xqty", "2");
		b.c.screen("caitempaccdetail", "command", "Add", "xitem", "PK2", "xrow", "2", "xcode", "CI2", "xqty", "1");
		// 270 is 20 more than 2 × 100 + 1 × 50 = 250, and 20 is the 10 percent Doctors Charges
		// rate applied to CI1's 200.
		assertEquals("270.00", b.val("select xipprice from caitem where zid=? and xitem='PK2'"));
	}
}
