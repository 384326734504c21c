/*
 * Holds licence details and a status code for the running system, and gathers machine identifiers
 * by running the operating system's network or volume command and scanning its text output. The
 * constructor fixes the notice, effective and expiry dates. getNicAddresses fills nicAddresses and
 * nics on the instance, while getNicAddress and getLabel return one identifier without touching
 * any state. checkBusiness compares the database business count against licBusinesses and can move
 * licStatus to STATUSexceeds, which getMessage then reads.
 */
package elrezo.zab;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Licensee implements Serializable {
    /**
     * Stays -1 until checkBusiness stores the counted businesses here, and it is only set while
     * the status is STATUSregistered.
     */
    public long defined=-1;
    /**
     * Codes for licStatus: getMessage switches on them, and checkBusiness moves a registered
     * licence to STATUSexceeds.
     */
    public static final int   STATUSfree=0;
    public static final int   STATUSregistered=1;
    public static final int   STATUSnotice=2;
    public static final int   STATUSeffective=3;
    public static final int   STATUSexpired=4;
    public static final int   STATUSinvalid=5;
    public static final int   STATUSexceeds=6;

    public int    licStatus=STATUSfree;
    public String sysName="Runtime Engine";
    public String sysVer="2.0";
    public String sysYear="1998";
    public String sysCopyright="ZAB ERP";
    public String sysAddress="";
    public String sysPhone="";
    public String sysFax="";
    /**
     * Copies sysName when the object is built, so later changes to sysName do not reach it.
     */
    public String sysDesc=sysName;
    public String licName="Mr Tester";
    public String licOrg="Test Company, Inc.";
    public String licId="Test";
    public String licModules="Telephony, SuperBooks, SuperStock, SuperSales";
    public long   licUsers=5;
    public long   licBusinesses=0;
    public long   macAddress=-1;
    /**
     * Room for ten addresses; nics counts how many leading slots getNicAddresses has filled.
     */
    public long[] nicAddresses=new long [10];
    public int    nics=0;
    public Date   licEffDate=new Date();
    public Date   licNoticeDate=new Date();
    public Date   licRegDate=new Date();
    public Date   licExpDate=new Date();
    public String licCountry="BD";
    public String licPhone="";
    public String licFax="";
    public String licEmail="";

    public Licensee() {
	Calendar clndr=Calendar.getInstance();
	// All three dates get the same fixed instant at local midnight, while licRegDate keeps the
	// construction time; Calendar.set leaves milliseconds as they were.
	clndr.set(2025,Calendar.DECEMBER,30,0,0,0);
	licNoticeDate=clndr.getTime();
	clndr.set(2025,Calendar.DECEMBER,30,0,0,0);
	licEffDate=clndr.getTime();
	clndr.set(2025,Calendar.DECEMBER,30,0,0,0);
	licExpDate=clndr.getTime();

    }

    public static String cipher(String membership) {
	// Rotate those with even codes ahead by 18
	byte b[]=(new StringBuilder(String.valueOf(MiscUtils.getWhereAmI()))).append(MiscUtils.getWhereAmIProcessed()).toString().getBytes();
	for (int x=1;x<=b.length;x++) {
	    int num=b[x-1];
	    // Example: 66 is even and becomes 84, while 67 stays. An even byte of 110 or more wraps
	    // past 127 into a negative value when cast back, and negative even bytes shift too, since
	    // their remainder is 0.
	    if ((num % 2)==0) num+=18;
	    b[x-1]=(byte)num;
	}
	return new String(b);
    }

    public void getNicAddresses() {
	nics=0;
   	String x = "";
	Process p=null;
	BufferedReader in;
	String s="";
	Runtime me=Runtime.getRuntime();
	String os = System.getProperty("os.name", "not found");
	// Windows runs ipconfig /all, and every other system, known or not, runs ifconfig -a.
	String commandLine[]={"ipconfig","/all"};
	if (os.startsWith("Windows")) {
	    commandLine[0]="ipconfig";
	    commandLine[1]="/all";
	} else if (os.startsWith("Linux")) {
	    commandLine[0]="ifconfig";
	    commandLine[1]="-a";
	} else if (os.startsWith("Solaris")) {
	    commandLine[0]="ifconfig";
	    commandLine[1]="-a";
	} else {
	    commandLine[0]="ifconfig";
	    commandLine[1]="-a";
	}
// If the command cannot start, p stays null, s stays empty and the scan finds nothing, leaving
// nics at 0.
try {
    p=me.exec(commandLine);
}catch(java.io.IOException ioe) {
    System.err.println("ProcessError:"+ioe.getMessage());
}
	if (p!=null)
	try {
	    in=new BufferedReader(new InputStreamReader(p.getInputStream()));
	    while ((x=in.readLine())!=null) {
		// Lines are joined with no separator, so values are later cut by fixed length or at the
		// next space.
		s+=x;
	    }
	} catch (IOException ioe) {
			System.err.println("Error:" + ioe.getMessage());
	}

	int start=0;
	int index=-1;
	// Systems other than the three named reach the final break, so nothing is parsed for them.
	while ((start>=0) && (start<s.length())) {
	    x="";
	    if (os.startsWith("Windows")) {
		// The search runs on a lowered copy, and the index is reused on the original text; the
		// colon is sought after the 16-character label.
		index=s.toLowerCase().indexOf("physical address",start);
		if (index>=0) {
		    index=s.indexOf(":",index+16);
		    if (index>=0) {
			x=s.substring(index+1);
			x=x.trim();
			// Keeps 17 characters, the length of six two-digit hex groups with five separators,
			// for example 00-1A-2B-3C-4D-5E.
			x=x.substring(0,17);
			nicAddresses[nics]=zabTools.setMACtoLong(x);
			nics++;
			// Moving start past this address lets the next pass find the following adapter.
			start=index+17;
		    } else break;
		} else break;

	    } else if (os.startsWith("Linux")) {
		index=s.toLowerCase().indexOf("hwaddr",start);
		if (index>=0) {
		    // index+7 skips the six letters of hwaddr plus one separator before trimming.
		    x=s.substring(index+7);
		    x=x.trim();
		    x=x.substring(0,17);
		    nicAddresses[nics]=zabTools.setMACtoLong(x);
		    nics++;
		    start=index+18;
		} else break;

	    } else if (os.startsWith("Solaris")) {
		index=s.toLowerCase().indexOf("ether",start);
		if (index>=0) {
		    // Skips ether and two more characters; the address runs to the next space or to the
		    // end of the output.
		    x=s.substring(index+7);
		    x=x.trim();
		    int y=x.indexOf(' ');
		    if (y>=0) x=x.substring(0,y);
		    else x=x.substring(0);
		    nicAddresses[nics]=zabTools.setMACtoLong(x);
		    nics++;
		    start=index+18;
		} else break;

	    } else break;
	}
    }

    /**
     * Uses the same command and scan as getNicAddresses but returns text instead of filling the
     * array. Windows returns the first physical address as soon as it is found; elsewhere x is
     * reset at the top of every pass, so the result is whatever the final pass left.
     */
    public static String getNicAddress() {
	String s="";
   	String x = "";
	Process p=null;
	BufferedReader in;
	Runtime me=Runtime.getRuntime();
	String os = System.getProperty("os.name", "not found");
	String commandLine[]={"ipconfig","/all"};
	if (os.startsWith("Windows")) {
	    commandLine[0]="ipconfig";
	    commandLine[1]="/all";
	} else if (os.startsWith("Linux")) {
	    commandLine[0]="ifconfig";
	    commandLine[1]="-a";
	} else if (os.startsWith("Solaris")) {
	    commandLine[0]="ifconfig";
	    commandLine[1]="-a";
	} else {
	    commandLine[0]="ifconfig";
	    commandLine[1]="-a";
	}
try {
    p=me.exec(commandLine);
}catch(java.io.IOException ioe) {
    System.err.println("ProcessError:"+ioe.getMessage());
}
	if (p!=null)
	try {
	    in=new BufferedReader(new InputStreamReader(p.getInputStream()));
	    while ((x=in.readLine())!=null) {
		s+=x;
	    }
	} catch (IOException ioe) {
			System.err.println("Error:" + ioe.getMessage());
	}

	int start=0;
	int index=-1;
	while ((start>=0) && (start<s.length())) {
	    x="";
	    if (os.startsWith("Windows")) {
		index=s.toLowerCase().indexOf("physical address",start);
		if (index>=0) {
		    index=s.indexOf(":",index+16);
		    if (index>=0) {
			x=s.substring(index+1);
			x=x.trim();
			x=x.substring(0,17);
			start=index+17;
			return x;
		    } else break;
		} else break;

	    } else if (os.startsWith("Linux")) {
		index=s.toLowerCase().indexOf("hwaddr",start);
		if (index>=0) {
		    x=s.substring(index+7);
		    x=x.trim();
		    x=x.substring(0,17);
		    start=index+18;
		} else break;

	    } else if (os.startsWith("Solaris")) {
		index=s.toLowerCase().indexOf("ether",start);
		if (index>=0) {
		    x=s.substring(index+7);
		    x=x.trim();
		    int y=x.indexOf(' ');
		    if (y>=0) x=x.substring(0,y);
		    else x=x.substring(0);
		    start=index+18;
		} else break;

	    } else break;
	}
	return x;
    }

    /**
     * Returns the text after the volume serial phrase, trimmed, and stops reading at the first
     * line containing it. Gives "" if the command cannot start, and null if output ends without
     * the phrase, since x then holds readLine's final null.
     */
    public static String getLabel() {
	String s="";
   	String x = "";
	Process p=null;
	BufferedReader in;
	Runtime me=Runtime.getRuntime();
	String os = System.getProperty("os.name", "not found");
	String commandLine=new String("Label");
try {
    p=me.exec(commandLine);
}catch(java.io.IOException ioe) {
    System.err.println("ProcessError:"+ioe.getMessage());
}
	if (p!=null)
	try {
	    in=new BufferedReader(new InputStreamReader(p.getInputStream()));
	    while ((x=in.readLine())!=null) {
		s+=x;
		if (x.indexOf("Volume Serial Number is")>=0) break;
	    }
	} catch (IOException ioe) {
			System.err.println("Error:" + ioe.getMessage());
	}
	int index=-1;
	index=s.toLowerCase().indexOf("volume serial number is");
	if (index>=0) {
	    // 23 is the length of the searched phrase, so the substring starts right after it.
	    x=s.substring(index+23);
	    x=x.trim();
	}
	return x;
    }

    /**
     * Every known status gives an empty string built from the empty s; any other licStatus value
     * gives Unknown Status.
     */
    public String getMessage() {
	String s="";
	switch (licStatus) {
	    case STATUSfree:
		s=(new StringBuilder(String.valueOf(s))).toString();
		break;
	    case STATUSregistered:
		s=(new StringBuilder(String.valueOf(s))).toString();
		break;
	    case STATUSnotice:
		s=(new StringBuilder(String.valueOf(s))).toString();
		break;
	    case STATUSeffective:
		s=(new StringBuilder(String.valueOf(s))).toString();
		break;
	    case STATUSexpired:
		s=(new StringBuilder(String.valueOf(s))).toString();
		break;
	    case STATUSinvalid:
		s=(new StringBuilder(String.valueOf(s))).toString();
		break;
	    case STATUSexceeds:
		s=(new StringBuilder(String.valueOf(s))).toString();
		break;
	    default:
		s="Unknown Status";
	}
	return s;
    }

    public boolean checkBusiness(zabInfo info) {
	String s="";
	// Only a registered licence is counted; every other status returns true without a query.
	if (licStatus==STATUSregistered) {
	    boolean consolidate=info.consolidate;
	    // consolidate is forced on for the count query and put back straight after, so the
	    // caller's setting is kept.
	    info.consolidate=true;
	    Variant var=info.getSqlResult("integer,\"select count(zid) from zbusiness\"");
	    info.consolidate=consolidate;
	    defined=var.getAsInt();
	    // Example: with licBusinesses 0, a single business row exceeds it, so the status becomes
	    // STATUSexceeds and false is returned; an equal count passes.
	    if (defined > licBusinesses) {
		licStatus=STATUSexceeds;
		return false;
	    }
	}
	return true;
    }

}
