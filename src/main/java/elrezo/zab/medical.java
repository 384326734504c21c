/*
 * Routes a command string from getResult to one of a set of hospital workflow handlers: record
 * searches that return HTML, post-save validation steps, a package confirmation, a package price
 * update and batch copy jobs. The handlers read values through zabinfo and the form's field
 * objects. They then either run SQL strings directly or build arrays of buffer, set and insert
 * script lines and pass them to zabDisplay.process to write rows. Several handlers post a
 * receivable voucher: one arhed header holding the VAT-inclusive total, plus negative artrn rows
 * for the charge and, when it is positive, the VAT. setData, setForm and setField must run before
 * the handlers, which read zabinfo, id, form and field. The scratch fields sa, result, datarow, s
 * and sql are shared by all handlers, so each call overwrites what the previous one left in them.
 */
package elrezo.zab;

import java.sql.Date;
import java.sql.Timestamp;

public class medical implements zabInterface {
    /**
     * Context stored by setData; the handlers use it for the session, argument resolution, lookups
     * and SQL execution.
     */
    public zabInfo zabinfo = null;
    public zabFields field = null;
    public zabForm form = null;
    /**
     * Company id read from the session in setData. Every search filters zid against it, and getTrn
     * receives it. Before setData runs it is null, and the concatenated queries would compare zid
     * with the text null.
     */
    public String id = null;
    /**
     * Scratch state reused by every handler. sa first holds the parsed argument list and then the
     * script lines for zabDisplay.process. result and datarow hold query output, s holds the last
     * process return or the HTML being built, and sql holds the last statement text.
     */
    String[] sa = null;
    String[] result = null;
    String[] datarow = null;
    String s = "";
    String sql = "";
    /**
     * Double-quote character placed around string values in the set lines handed to
     * zabDisplay.process; numeric values are appended without it.
     */
    static final char DQUOTE = '"';
    
    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal, for example a'b
     * becomes a''b. Null passes through as null, so the searches that call equals on the result
     * need non-null field values.
     */
    private static String sqlEsc(String v)
    {
        return v == null ? null : v.replace("'", "''");
    }
    /**
     * Replaces & first so the ampersands in the entities added afterwards are not escaped a second
     * time. String.valueOf turns null into the text null instead of failing.
     */
    private static String htmlEsc(String v)
    {
        return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    public void setData(zabInfo zabinfo)
    {
        this.zabinfo = zabinfo;
        // Must run before any handler: stores the context and reads the session's id attribute,
        // which the zid filters and getTrn calls depend on.
        this.id = (String)zabinfo.ses.getAttribute("id");
    }
    /**
     * Form whose objects list the handlers search with zabDisplay.getField; every handler that
     * reads form values needs this set first.
     */
    public void setForm(zabForm form)
    {
        this.form = form;
    }
    /**
     * Field set passed unchanged to every zabDisplay.process call.
     */
    public void setField(zabFields field)
    {
        this.field = field;
    }
    
    public String getResult(String parameters)
    
    {

        // Parses the same parameter string twice. args is used only for its c0 and c2 selectors,
        // while braced, built with '{' and '}' passed in, supplies the arg and command strings
        // handed to the handlers.
        Argument args = new Argument(parameters);
        Argument braced = new Argument(parameters, '{', '}');
        // A c0 value with no case here returns an empty string without calling any handler.
        switch(args.c0)
        {
            case 'a':
            return admissionSearch(braced.arg);
            case 'c':
            // Only 'm' and 'n' are handled here; any other c2 continues into the 'd' case below.
            switch(args.c2)
            {
                case 'm':
                return Compute(braced.arg);
                case 'n':
                return Confirm(braced.command);
            }
            // any other 'c' command falls through to the drug search
            case 'd':
            return drugSearch(braced.arg);
            case 'v':
            return Validate(braced.arg, braced.command);
            case 'u':
            return updatePackagePrice(braced.arg);
            case 'f':
            return fileUpdate();
            case 'p':
            return process();
            case 's':
            return Search(braced.command);
        }
        return "";
    }
    public String Search(String command)
    {
        // The command must be at least seven characters long, or charAt throws
        // StringIndexOutOfBoundsException. Index 6 selects appointment or patient search, and any
        // other character returns an empty string.
        switch((((command).charAt(6))))
        {
            case 'a':
            return searchAppointment();
            case 'p':
            return searchPatient();
        }
        return "";
    }
    ////VALIDATION
    public String Validate(String args, String command)
    {
        // Index 8 must be 'a' to reach ValidateAfter, which in turn reads indexes 13 and 14 of the
        // same command, so the command must be at least fourteen characters there.
        switch(command.charAt(8))
        {
            case 'a':
            return ValidateAfter(args, command);
        }
        return "";
    }
    ///CONFIRMATION
    public String Confirm(String command)
    {
        // Index 7 must be 'p' for ConfirmPackage; any other character returns an empty string and
        // writes nothing.
        switch(command.charAt(7))
        {
            case 'p':
            return ConfirmPackage();
        }
        return "";
    }
    public String ValidateAfter(String args, String command)
    
    {
        // Index 13 selects the validation step. For 'd', index 14 refines the choice, and any
        // other character at index 14 falls back to the header-appointment step.
        switch(command.charAt(13))
        {
            case 'r':
            return ValidateAfterRegistration(args);
            case 'a':
            return ValidateAfterAdmission(args);
            case 'd':
            switch(command.charAt(14))
            {
                case 'i':
                return ValidateAfterDischarge(args);
                case 'e':
                return ValidateAfterDetailApp(args);
            }
            // A 'd' command that is neither 'i' nor 'e' at index 14 reaches the same handler as
            // 'h'.
            return ValidateAfterHeaderApp(args);
            case 'h':
            return ValidateAfterHeaderApp(args);
            case 'c':
            return ValidateAfterCancelApp(args);
        }
        
            
        return "";
    }    
    /*    NOTE :    PATIENT, INPATIENT     */
    
    public String ValidateAfterDischarge(String args)
    
    {
        // Each comma-separated argument is resolved through zabinfo.get; the first becomes the
        // admission number. The admission row is closed and stamped with the session email and the
        // current time.
        sa = zabTools.parse(args, ",");
        String admno = zabinfo.get(sa[0]);
        
        sql = "update mmadmission set xstatus='Closed',zphuserid='"+zabTools.unQuote(""+zabinfo.ses.getAttribute("email"))+"'";
        sql += ",zphtime='"+new Timestamp(System.currentTimeMillis())+"'"+" where xadmissionno='" + admno + "'";
        zabinfo.executeSql(sql);
        
        // The episode is matched by xcase equal to the admission number, so both rows must share
        // that key for the episode to close with the admission.
        sql = "update mmpatientepisode set xstatus='Closed' where xcase='" + admno + "'";

        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo, form, "Show");
        return "";
    }
    
    ///                           PATIENT                               ///
    
    public String ValidateAfterRegistration(String args)
    
    {
        // The three arguments resolve to patient, date and customer group. The date string needs
        // at least ten characters: characters 0 to 3 give the voucher year and 5 to 6 the period.
        sa = zabTools.parse(args, ",");
        String patient = zabinfo.get(sa[0]);
        String date = zabinfo.get(sa[1]);
        Date today = zabTools.getDate(date.substring(0, 10));
        int year = zabTools.getInt(date.substring(0, 4));
        int per = zabTools.getInt(date.substring(5, 7));
        
        // The customer is read from the patient record, not from the arguments; only the customer
        // group comes from the argument list.
        String cus = "" + zabinfo.getLookupValue("mmpatient.xcus(xpatient='" + patient + "')");
        String status =""+ zabinfo.getLookupValue("mmpatient.xstatusar(xpatient='" + patient + "')");
        // Returns early once the patient is Confirmed. The update at the end of this method sets
        // that status, so the registration charge is posted at most once per patient.
        if(status.equals("Confirmed"))
            return "";
        String gcus = zabinfo.get(sa[2]);
        String gitem = "Registration Charges";
        // The price is the xopprice of the caitem row in group Registration Charges. The credit
        // account is the Outpatient mapping for that item group and customer group.
        double amt = zabTools.getDouble("" + zabinfo.getLookupValue("caitem.xopprice(xgitem='" + gitem + "')"));
        String acc = ""+zabinfo.getLookupValue("optoari.xacc(xgitem='"+gitem+"' and xgcus='"+gcus+"' and xtype='Outpatient')");
        double vat = zabTools.getDouble("" + zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Item Group' and xcode='" + gitem + "')"));
        double totamt = 0.00;
        double vatamt = 0.00;
        // Example: price 500 at a VAT rate of 15 gives vatamt 500*15/100 = 75 and totamt 575. The
        // header carries 575 in xprime, xbase and both balances, with xtotamt 500 and xvatamt 75.
        // The credit rows carry -500 and -75, which together offset the 575.
        vatamt = (amt * vat) / 100;
        totamt = amt + vatamt;
        String admno = zabinfo.getTrn(id, "AR Transactions", "RG--", 12);
        // This local sa hides the field, so the field keeps the parsed argument list while this
        // array and its reassignments below carry the script lines.
        String[] sa = new String[31];
        sa[0] = "buffer arhed";
        // The same voucher number is written on the header and on every artrn row below, which is
        // what ties the rows to this header.
        sa[1] = "set arhed.xvoucher=" + DQUOTE + admno + DQUOTE;
        sa[2] = "set arhed.xdate=" + DQUOTE + today + DQUOTE;
        sa[3] = "set arhed.xcus=" + DQUOTE + cus + DQUOTE;
        sa[6] = "set arhed.xcur=\"BDT\"";
        sa[7] = "set arhed.xexch=1";
        sa[8] = "set arhed.xprime="+totamt;
        sa[9] = "set arhed.xbase="+totamt;
        sa[10] = "set arhed.xbalprime=" + totamt;
        sa[11] = "set arhed.xbalbase=" + totamt;
        sa[12] = "set arhed.xyear=" + year;
        sa[13] = "set arhed.xper=" + per;
        sa[14] = "set arhed.xnote=\"Transfer from OP\"";
        sa[15] = "set arhed.xstatusjv=\"Open\"";
        sa[16] = "set arhed.xcase=\"\"";
        sa[17] = "set arhed.xsign=1";
        sa[18] = "set arhed.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
        sa[20] = "set arhed.xpatient=" + DQUOTE + patient + DQUOTE;
        sa[21] = "set arhed.xdocnum=\"\"";
        sa[22] = "set arhed.xstatusbill=\"\"";
        sa[23] = "set arhed.xauthorno=0";
        sa[24] = "set arhed.xvatrate=" + vat;
        sa[25] = "set arhed.xvatamt=" + vatamt;
        sa[26] = "set arhed.xtotamt=" + amt;
        sa[27] = "set arhed.xvisittype=\"\"";
        sa[29] = "set arhed.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
        sa[30] = "insert arhed";
        // The header is processed before the credit rows; each process call runs one complete
        // buffer/set/insert script.
        s = zabDisplay.process(sa, field, zabinfo,form);
        
        sa = new String[15];
        sa[0] = "buffer artrn";
        sa[1] = "set artrn.xvoucher=" + DQUOTE + admno + DQUOTE;
        sa[2] = "set artrn.xrow=1";
        sa[3] = "set artrn.xacc=" + DQUOTE + acc + DQUOTE;
        sa[4] = "set artrn.xexch=1";
        // Credits are stored as negatives: 0.00 - amt turns a charge of 500 into -500, written to
        // both prime and base because the exchange rate is 1.
        sa[5] = "set artrn.xprime="+(0.00 - amt); 
        sa[6] = "set artrn.xbase=" + (0.00 - amt);
        sa[7] = "set artrn.xgitem=" + DQUOTE + gitem + DQUOTE;
        sa[8] = "set artrn.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
        sa[9] = "set artrn.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
        sa[10] = "set artrn.xvatrate=" + vat;
        sa[14] = "insert artrn";
        s = zabDisplay.process(sa, field, zabinfo,form);
        
        // VAT row 2 is written only for a positive VAT amount and uses the customer group's VAT
        // account. With a zero rate the voucher has a single credit row.
        if(vatamt > 0.00)
        {
            acc = "" + zabinfo.getLookupValue("xcodes.xaccvat(xtype = 'Customer Group' and xcode = '" + gcus + "')");
            sa = new String[15];
            sa[0] = "buffer artrn";
            sa[1] = "set artrn.xvoucher=" + DQUOTE + admno + DQUOTE;
            sa[2] = "set artrn.xrow=2";
            sa[3] = "set artrn.xacc=" + DQUOTE + acc + DQUOTE;
            sa[4] = "set artrn.xexch=1";
            sa[5] = "set artrn.xprime=" + (0.00 - vatamt);
            sa[6] = "set artrn.xbase=" + (0.00 - vatamt);
            sa[7] = "set artrn.xvatrate=" + vat;
            sa[8] = "set artrn.xgitem=" + DQUOTE + gitem + DQUOTE;
            sa[9] = "set artrn.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
            sa[10] = "set artrn.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
            sa[13] = "set artrn.xvattype=\"Vat\"";
            sa[14] = "insert artrn";
            s = zabDisplay.process(sa, field, zabinfo,form);
        }
        // Written after all postings; this is the status the early return at the top of the method
        // checks.
        sql = "update mmpatient set xstatusar='Confirmed' where xpatient='"+patient+"'";
        sql = zabinfo.executeSql(sql);
        
        return "";
    }
    /*    NOTE :    APPOINTMENT DETAIL     */
    public String ValidateAfterDetailApp(String args)
    {
        // Arguments 0, 1, 2 and 4 resolve through zabinfo.get to patient, case number, date and
        // yearperdate, while argument 3 is used as given for the episode type. The method opens a
        // new episode for the patient. For an Outpatient episode whose appointment is not yet
        // confirmed, it also posts the doctor charge voucher.
        sa = zabTools.parse(args, ",");
        String patient = zabinfo.get(sa[0]);
        String caseno = zabinfo.get(sa[1]);
        String episodetype = sa[3];
        int episodeno = 0;
        int yearperdate = zabTools.getInt(zabinfo.get(sa[4]));
        String date = zabinfo.get(sa[2]);
        Date today = zabTools.getDate(date.substring(0, 10));
        int year = zabTools.getInt(date.substring(0, 4));
        int per = zabTools.getInt(date.substring(5, 7));
        
        // The descending order is what makes the first column of the returned row the latest
        // episode number; a null result means the patient has no episode yet.
        sql = "select xepisodeno from mmpatientepisode where xpatient='" + patient + "' order by xepisodeno desc";
        result = zabinfo.getSqlRow(sql);
        if(result == null)
        {
            episodeno = 1;
            sa = new String[9];
            sa[0] = "buffer mmpatientepisode";
            sa[1] = "set mmpatientepisode.xpatient=" + DQUOTE + patient + DQUOTE;
            sa[2] = "set mmpatientepisode.xepisodeno=1";
            sa[3] = "set mmpatientepisode.xyearperdate="+ yearperdate;
            sa[4] = "set mmpatientepisode.xcase=" + DQUOTE + caseno + DQUOTE;
            sa[5] = "set mmpatientepisode.xepisodetype="+ DQUOTE + episodetype + DQUOTE;
            sa[6] = "set mmpatientepisode.xdate=" +DQUOTE+ today + DQUOTE;
            sa[7] = "set mmpatientepisode.xstatus=\"Open\"";
            sa[8] = "insert mmpatientepisode";
        }
        else
        {
            // The next episode number is the latest plus one, so 3 becomes 4. Apart from this
            // number, the two branches build the same nine-line script.
            episodeno = zabTools.getInt(result[0]) + 1;
            sa = new String[9];
            sa[0] = "buffer mmpatientepisode";
            sa[1] = "set mmpatientepisode.xpatient=" + DQUOTE + patient + DQUOTE;
            sa[2] = "set mmpatientepisode.xepisodeno=" + episodeno;
            sa[3] = "set mmpatientepisode.xyearperdate="+ yearperdate;
            sa[4] = "set mmpatientepisode.xcase=" + DQUOTE + caseno + DQUOTE;
            sa[5] = "set mmpatientepisode.xepisodetype="+ DQUOTE + episodetype + DQUOTE;
            sa[6] = "set mmpatientepisode.xdate=" +DQUOTE+ today + DQUOTE;
            sa[7] = "set mmpatientepisode.xstatus=\"Open\"";
            sa[8] = "insert mmpatientepisode";
        }
        s =zabDisplay.process(sa, field, zabinfo,form);
        
        // adjust AR confirmation
        if(episodetype.equals("Outpatient"))
        {
            // The confirmation check reads xstatusar from the form's field objects rather than
            // from the table.
            String statusar = zabDisplay.getField("xstatusar", form.objects).value;
            String visittype = zabDisplay.getField("xtype", form.objects).value;
            if(!statusar.equals("Confirmed"))
            {
                // The OPAC voucher number comes from getTrn with the session company id, like the
                // RG-- number in the registration posting.
                String trnnum = zabinfo.getTrn(id, "AR Transactions", "OPAC", 12);
                String cus = ""+zabinfo.getLookupValue("mmpatient.xcus(xpatient = '" + patient + "')");
                // The charge is the form's xrate value, and the VAT rate comes from the Doctors
                // Charges item group. Example: xrate 800 at a VAT rate of 0 posts a header of 800,
                // one credit of -800 and no VAT row.
                double amt = zabTools.getDouble(zabDisplay.getField("xrate",form.objects).value);
                String gcus = ""+zabinfo.getLookupValue("mmpatient.xgcus(xpatient = '" + patient + "')");
                String gitem = "Doctors Charges";
                double vat = zabTools.getDouble("" + zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Item Group' and xcode='" + gitem + "')"));
                double totamt = 0.00;
                double vatamt = 0.00;
                vatamt = (amt * vat) / 100;
                totamt = amt + vatamt;
                sa = new String[31];
                sa[0] = "buffer arhed";
                sa[1] = "set arhed.xvoucher=" + DQUOTE + trnnum + DQUOTE;
                // Unlike the episode row, which uses the first ten characters, the header date
                // passes the whole date string to getDate.
                sa[2] = "set arhed.xdate=" + DQUOTE + zabTools.getDate(date) + DQUOTE;
                sa[3] = "set arhed.xcus=" + DQUOTE + cus + DQUOTE;
                sa[4] = "set arhed.xorg=" + DQUOTE + zabinfo.getLookupValue("cacus.xorg(xcus = '" + cus + "')") + DQUOTE;
                sa[5] = "set arhed.xref=\"\"";
                sa[6] = "set arhed.xcur=\"BDT\"";
                sa[7] = "set arhed.xexch=1";
                sa[8] = "set arhed.xprime="+totamt;
                sa[9] = "set arhed.xbase="+totamt;
                sa[10] = "set arhed.xbalprime=" + totamt;
                sa[11] = "set arhed.xbalbase=" + totamt;
                sa[12] = "set arhed.xyear=" + year;
                sa[13] = "set arhed.xper=" + per;
                sa[14] = "set arhed.xnote=\"\"";
                sa[15] = "set arhed.xstatusjv=\"Open\"";
                sa[16] = "set arhed.xcase=" + DQUOTE + caseno + DQUOTE;
                sa[17] = "set arhed.xsign=1";
                sa[18] = "set arhed.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
                // The episode number just assigned is copied to the header and to each credit row,
                // linking the charge to the new episode.
                sa[19] = "set arhed.xepisodeno=" + episodeno;
                sa[20] = "set arhed.xpatient=" + DQUOTE + patient + DQUOTE;
                sa[21] = "set arhed.xdocnum=\"\"";
                sa[22] = "set arhed.xordernum=\"\"";
                sa[23] = "set arhed.xepisodetype="+DQUOTE+episodetype+DQUOTE;
                sa[24] = "set arhed.xctype=\"\"";
                sa[25] = "set arhed.xvatrate=" + vat;
                sa[26] = "set arhed.xtotamt=" + amt;
                sa[27] = "set arhed.xvatamt=" + vatamt;
                sa[28] = "set arhed.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
                sa[29] = "set arhed.xstatusord=\"Open\"";
                sa[30] = "insert arhed";
                s = zabDisplay.process(sa, field, zabinfo,form);
        
                // The credit account is the Outpatient mapping for the Doctors Charges group and
                // the patient's customer group.
                String acc = ""+zabinfo.getLookupValue("optoari.xacc(xgitem='"+gitem+"' and xgcus='"+gcus+"' and xtype='Outpatient')");
                sa = new String[15];
                sa[0] = "buffer artrn";
                sa[1] = "set artrn.xvoucher=" + DQUOTE + trnnum + DQUOTE;
                sa[2] = "set artrn.xrow=1";
                sa[3] = "set artrn.xacc=" + DQUOTE + acc + DQUOTE;
                sa[4] = "set artrn.xexch=1";
                sa[5] = "set artrn.xprime="+(0.00 - amt); 
                sa[6] = "set artrn.xbase=" + (0.00 - amt);
                sa[7] = "set artrn.xvatrate=" + vat;
                sa[8] = "set artrn.xgitem=" + DQUOTE + gitem + DQUOTE;
                sa[9] = "set artrn.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
                sa[10] = "set artrn.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
                sa[11] = "set artrn.xcase="+DQUOTE+caseno+DQUOTE;  
                sa[12] = "set artrn.xepisodeno=" + episodeno;
                sa[13] = "set artrn.xepisodetype="+DQUOTE+episodetype+DQUOTE;
                sa[14] = "insert artrn";
                s = zabDisplay.process(sa, field, zabinfo,form);
            
                // As in registration, the VAT row is added only for a positive VAT amount and goes
                // to the customer group's VAT account.
                if(vatamt > 0.00)
                {
                    acc = "" + zabinfo.getLookupValue("xcodes.xaccvat(xtype = 'Customer Group' and xcode = '" + gcus + "')");
                    sa = new String[15];
                    sa[0] = "buffer artrn";
                    sa[1] = "set artrn.xvoucher=" + DQUOTE + trnnum + DQUOTE;
                    sa[2] = "set artrn.xrow=2";
                    sa[3] = "set artrn.xacc=" + DQUOTE + acc + DQUOTE;
                    sa[4] = "set artrn.xexch=1";
                    sa[5] = "set artrn.xprime=" + (0.00 - vatamt);
                    sa[6] = "set artrn.xbase=" + (0.00 - vatamt);
                    sa[7] = "set artrn.xvatrate=" + vat;
                    sa[8] = "set artrn.xgitem=" + DQUOTE + gitem + DQUOTE;
                    sa[9] = "set artrn.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
                    sa[10] = "set artrn.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
                    sa[11] = "set artrn.xcase="+DQUOTE+caseno+DQUOTE;  
                    sa[12] = "set artrn.xepisodeno=" + episodeno;
                    sa[13] = "set artrn.xepisodetype="+DQUOTE+episodetype+DQUOTE;
                    sa[14] = "insert artrn";
                    s = zabDisplay.process(sa, field, zabinfo,form);
                }
                // Marks every mmappdetail row with this case number Confirmed, which is the value
                // the check above reads from the form.
                sql = "update mmappdetail set xstatusar='Confirmed' where xcase='"+caseno+"'";    
                s = zabinfo.executeSql(sql);
                zabDisplay.takeAction(zabinfo, form, "Show");
            }
        }        
        return "";
    }
    /*    NOTE :    ADMISSION    */
    public String ValidateAfterAdmission(String args)
    {
        // Uses the same argument layout and episode numbering as ValidateAfterDetailApp, but
        // writes only the episode row and posts no receivable.
        sa = zabTools.parse(args, ",");
        String patient = zabinfo.get(sa[0]);
        String caseno = zabinfo.get(sa[1]);
        String episodetype = sa[3];
        int episodeno = 0;
        int yearperdate = zabTools.getInt(zabinfo.get(sa[4]));
        String date = zabinfo.get(sa[2]);
        Date today = zabTools.getDate(date.substring(0, 10));
        int year = zabTools.getInt(date.substring(0, 4));
        int per = zabTools.getInt(date.substring(5, 7));
        
        // As above, the descending order makes the returned value the latest number; a null result
        // starts the patient at episode 1.
        sql = "select xepisodeno from mmpatientepisode where xpatient='" + patient + "' order by xepisodeno desc";
        result = zabinfo.getSqlRow(sql);
        if(result == null)
        {
            episodeno = 1;
            sa = new String[9];
            sa[0] = "buffer mmpatientepisode";
            sa[1] = "set mmpatientepisode.xpatient=" + DQUOTE + patient + DQUOTE;
            sa[2] = "set mmpatientepisode.xepisodeno=1";
            sa[3] = "set mmpatientepisode.xyearperdate="+ yearperdate;
            sa[4] = "set mmpatientepisode.xcase=" + DQUOTE + caseno + DQUOTE;
            sa[5] = "set mmpatientepisode.xepisodetype="+ DQUOTE + episodetype + DQUOTE;
            sa[6] = "set mmpatientepisode.xdate=" +DQUOTE+ today + DQUOTE;
            sa[7] = "set mmpatientepisode.xstatus=\"Open\"";
            sa[8] = "insert mmpatientepisode";
        }
        else
        {
            episodeno = zabTools.getInt(result[0]) + 1;
            sa = new String[9];
            sa[0] = "buffer mmpatientepisode";
            sa[1] = "set mmpatientepisode.xpatient=" + DQUOTE + patient + DQUOTE;
            sa[2] = "set mmpatientepisode.xepisodeno=" + episodeno;
            sa[3] = "set mmpatientepisode.xyearperdate="+ yearperdate;
            sa[4] = "set mmpatientepisode.xcase=" + DQUOTE + caseno + DQUOTE;
            sa[5] = "set mmpatientepisode.xepisodetype="+ DQUOTE + episodetype + DQUOTE;
            sa[6] = "set mmpatientepisode.xdate=" +DQUOTE+ today + DQUOTE;
            sa[7] = "set mmpatientepisode.xstatus=\"Open\"";
            sa[8] = "insert mmpatientepisode";
        }
        s =zabDisplay.process(sa, field, zabinfo,form);
        
        return "";
    }
    /*    NOTE :   APPOINTMENT HEADER   */    
    public String ValidateAfterHeaderApp(String args)
    {
        // Closes every Open Outpatient episode dated before today, across all patients. Episodes
        // dated today stay open because the comparison is strict.
        sa = zabTools.parse(args, ",");
        String patient = zabinfo.get(sa[0]);
                
        // java.sql.Date.toString yields yyyy-mm-dd, so the substring keeps the whole date before
        // zabTools.getDate turns it back into a Date for the query.
        Date today = new Date(System.currentTimeMillis());
        today = zabTools.getDate(today.toString().substring(0, 10));
        sql = "update mmpatientepisode set xstatus='Closed' where xstatus='Open' and xepisodetype='Outpatient' and xdate<'"+today+"'";
        zabinfo.executeSql(sql);
        
        return "";
    }
    /*    NOTE :   CANCEL APPOINTMENT   */    
    public String ValidateAfterCancelApp(String args)
    {
        // The three arguments resolve to yearperdate, doctor and row, the keys of one mmappdetail
        // row. That row's patient, time, name, date and episode type are copied into a new
        // mmappcancel record under the same keys, with the session email as user.
        sa = zabTools.parse(args, ",");
        int yearperdate = zabTools.getInt(zabinfo.get(sa[0]));
        String doctor = zabinfo.get(sa[1]);
        int row = zabTools.getInt(zabinfo.get(sa[2]));
        
        sql = "select xpatient,xapptime,xname,xdate,xepisodetype from mmappdetail where ";
        sql = sql + "xyearperdate="+yearperdate+" and xdoctor='"+doctor+"' and xrow="+row;
        // The appointment row is expected to exist, because result is indexed directly below.
        result = zabinfo.getSqlRow(sql);
        
        sa = new String[11];
        sa[0] = "buffer mmappcancel";
        sa[1] = "set mmappcancel.xyearperdate=" + yearperdate;
        sa[2] = "set mmappcancel.xdoctor=" + DQUOTE + doctor + DQUOTE;
        sa[3] = "set mmappcancel.xrow="+row;
        sa[4] = "set mmappcancel.xpatient="+DQUOTE+result[0]+DQUOTE;
        sa[5] = "set mmappcancel.xapptime="+DQUOTE+result[1]+DQUOTE;
        sa[6] = "set mmappcancel.xname="+DQUOTE+result[2]+DQUOTE;
        // Keeps only the first ten characters of the stored date before converting it.
        sa[7] = "set mmappcancel.xdate="+DQUOTE+zabTools.getDate(result[3].substring(0,10))+DQUOTE;
        sa[8] = "set mmappcancel.xepisodetype="+DQUOTE+result[4]+DQUOTE;
        sa[9] = "set mmappcancel.zauserid=\"" + zabinfo.ses.getAttribute("email") + '"';
        sa[10] = "insert mmappcancel";
        s = zabDisplay.process(sa, field, zabinfo,form);
        return "";
    }
    
    /**
     * Adds follow-up test rows for one group test of a patient. It takes the test codes from
     * mmtestmst that match the highest-numbered non-empty xhrc field on the form, and appends one
     * mmtestfollowup row per code with the form's follow-up time.
     */
    public String Compute(String args)
    {
        sa = zabTools.parse(args, ",");
        String[] result = null;
        String patient = zabinfo.get(sa[0]);
        int row = zabTools.getInt(zabinfo.get(sa[1]));
        int gtestrow = zabTools.getInt(zabinfo.get(sa[2]));
        String shrc = "";
        String shrc2 = "";
        String shrc3 = "";
        String shrc4 = "";
        String shrc5 = "";
        String time = zabDisplay.getField("xtimefollowup", form.objects).value;
        // yearperdate is looked up from the mmgrouptest row for this patient, row and gtestrow,
        // and copied onto each new follow-up row.
        int yearperdate = zabTools.getInt(""+zabinfo.getLookupValue("mmgrouptest.xyearperdate(xpatient = '"+patient+"' and xrow = '"+row+"' and xgtestrow = '"+gtestrow+"')"));
        String hrc1 = zabDisplay.getField("xhrc1", form.objects).value;
        // Each later non-empty level replaces the clause, so only one column ever filters. With
        // xhrc1 A, xhrc3 B and the others empty, the query uses xhrc3 = 'B'. When all levels are
        // empty it filters on xhrc1 = ''.
        shrc = " where xhrc1 = '" + hrc1 + "'";
        String hrc2 = zabDisplay.getField("xhrc2", form.objects).value;
        if (!hrc2.equals(""))
            shrc = " where xhrc2 = '" + hrc2 + "'";
        String hrc3 = zabDisplay.getField("xhrc3", form.objects).value;
        if (!hrc3.equals(""))
            shrc = " where xhrc3 = '" + hrc3 + "'";
        String hrc4 = zabDisplay.getField("xhrc4", form.objects).value;
        if (!hrc4.equals(""))
            shrc = " where xhrc4 = '" + hrc4 + "'";
        String hrc5 = zabDisplay.getField("xhrc5", form.objects).value;
        if (!hrc5.equals(""))
            shrc = " where xhrc5 = '" + hrc5 + "'";
        // Reads the existing follow-up rows of this patient and row to continue their numbering.
        sql = "select xtestrow from mmtestfollowup where xpatient = '" + patient + "' and xrow = '" + row + "'";
        result = zabinfo.getSqlValues(sql);
        // Numbering continues from the last xtestrow value returned, or from 0 when there is none.
        // Each new test adds 10, so after 30 the next rows are 40, 50 and so on.
        int testrow = result == null ? 0 : zabTools.getInt(result[result.length-1]);
        sql = "select xtestcode from mmtestmst" + shrc;
        result = zabinfo.getSqlValues(sql);
        // When no test codes match, the loop writes nothing and the method still returns an empty
        // string.
        for (int i = 0; result != null && i < result.length; i++)
        {
            testrow = testrow + 10;
            sa = new String[8];
            sa[0] = "buffer mmtestfollowup";
            sa[1] = "set mmtestfollowup.xpatient=" + DQUOTE + patient + DQUOTE;
            sa[2] = "set mmtestfollowup.xrow=" + row;
            sa[3] = "set mmtestfollowup.xtestrow=" + testrow;
            sa[4] = "set mmtestfollowup.xtestcode=" + DQUOTE + result[i] + DQUOTE;
            sa[5] = "set mmtestfollowup.xyearperdate=" + yearperdate;
            sa[6] = "set mmtestfollowup.xtimefollowup=" + DQUOTE + time + DQUOTE;
            sa[7] = "insert mmtestfollowup";
            s = zabDisplay.process(sa, field, zabinfo,form);
        }
        return "";
    
    }
    
    /*    NOTE:   ADMISSION SEARCH    */
    public String admissionSearch(String filename)
    
    {
        String[] result = null;
        String scaseno = "";
        String spatient = "";
        String sname = "";

        // Lists admissions of this company whose case, patient or name contain the form's values.
        // Each match's case number links to the screen named by filename. When all three fields
        // are empty, no filter clause is added and every admission of the company is listed.
        String caseno = sqlEsc(zabDisplay.getField("xcase",form.objects).value);
        // Each filter is added only for a non-empty field and uses % on both sides, so 12 matches
        // 112 and 1203.
        if (!caseno.equals(""))
            scaseno = " and xcase like '%" + caseno + "%'";
        String patient = sqlEsc(zabDisplay.getField("xpatient",form.objects).value);
        if (!patient.equals(""))
            spatient = " and xpatient like '%" + patient + "%'";
        String name = sqlEsc(zabDisplay.getField("xname", form.objects).value);
        if (!name.equals(""))
            sname = " and xname like '%" + name + "%'";
        // Only case numbers are fetched here; each one is queried again below for its display
        // columns.
        sql = "select xcase from mmadmissionview where zid = '" +id +"'"+ scaseno + spatient + sname;
        result = zabinfo.getSqlValues(sql);
        if(result == null)
            return "<h3>*Cannot Find Any Match*</h3>";
        if(result != null)
        {
            s = "<h3>I found the following that match your entry.</h3>";
            s += zabConf.table;
            s += "<th class=lc>Room No<th class=lc>Bed No<th class=lc>Admission No<th class=lc>Patient ID<th class=lc>Name";
            for(int i = 0; i < result.length; i++)
            {
                String[] datarow = null;
                // One query per case reads room, bed, case, patient and name. datarow is indexed
                // directly, so each case found above must still be present in the view.
                sql = "select xroom,xbedno,xcase,xpatient,xname from mmadmissionview where zid = '"+id+"' and xcase = '"+result[i] + "'";
                datarow = zabinfo.getSqlRow(sql);
                s += "<tr>";
                s += zabConf.tdl + "<span class=value>" + datarow[0] + "</span></td>";
                s += zabConf.tdl  + "<span class=value>"+datarow[1] + "</span></td>";
                // The case cell links to the chosen screen with command Show and the case number
                // as its key.
                s += "<class=value>"+zabConf.tdl + "<a href=\"login?screen="+filename+"&command=Show&xcase="+result[i]+"\"><strong>"+result[i]+"</strong></a></td>";
                s += zabConf.tdl  + "<span class=value>"+datarow[3] + "</span></td>";
                s += zabConf.tdl  + "<span class=value>"+htmlEsc(datarow[4]) + "</span></td>";
                s += "</tr>";
            }
                s += "</table>"; 
            
            
        }
        return s;                        
    } 
    
    /*    NOTE :   DRUG SEARCH    */    
    
    public String drugSearch (String filename) 
    {
        String[] result = null;
        String sdrug = "";
        String sgenericname = "";
        String sdrugtype = "";
        String sroute = ""; 
        String spreparation = ""; 
        String sorg = "";

          // Searches drugs of this company on up to six fields, each a contains match on the
          // escaped form value, and returns one link per drug name to the screen named by
          // filename.
          String drug = sqlEsc(zabDisplay.getField("xdrug",form.objects).value);
        if (!drug.equals(""))
            sdrug = " and xdrug like '%" + drug + "%'";
         
          String genericname = sqlEsc(zabDisplay.getField("xgenericname",form.objects).value);
        if (!genericname.equals(""))
            sgenericname = " and xgenericname like '%" + genericname + "%'";
         
          String drugtype = sqlEsc(zabDisplay.getField("xdrugtype",form.objects).value);
        if (!drugtype.equals(""))
            sdrugtype = " and xdrugtype like '%" + drugtype + "%'";
        
          String route = sqlEsc(zabDisplay.getField("xroute",form.objects).value);
        if (!route.equals(""))
            sroute = " and xroute like '%" + route + "%'";
        
          String preparation = sqlEsc(zabDisplay.getField("xpreparation",form.objects).value);
        if (!preparation.equals(""))
            spreparation = " and xpreparation like '%" + preparation + "%'";

          String org = sqlEsc(zabDisplay.getField("xorg",form.objects).value);
        if (!org.equals(""))
            sorg = " and xorg like '%" + org + "%'";

        // Optional clauses are appended in a fixed order, and each is present only when its field
        // was non-empty.
        sql = "select xdrug from mmdrugmst where zid = '"+id+"'"+sdrug + sgenericname + sdrugtype + sroute + spreparation + sorg;
        // Matching the bare query text detects that no filter was added, because every clause
        // appends text only for a non-empty field.
        if (sql.equals("select xdrug from mmdrugmst where zid = '"+id+"'"))
            return "<h3>Cannot Search With Blank Parameter Please Fill With Your Required Parameter</h3>";
        result = zabinfo.getSqlValues(sql);
        if(result == null)
            return "<h3>*Cannot Find Any Match*</h3>";
        // Only drug names are shown; each is both the link text and the xdrug key passed to the
        // Show command.
        s = "<h3>I found the following that match your entry.</h3>" + zabConf.table + "<th class=lc>Drug";
        for(int i = 0; i < result.length; i++)
            s += "<tr class=value>" + zabConf.tdl + "<a href=\"login?screen="+filename+"&command=Show&xdrug="+result[i]+"\"><strong>"+result[i]+"</strong></a></td></tr>";
        s += "</table>";
        return (s);
    }
    /*    NOTE :   BATCH PROCESS TO INSERT DRUG LIST    */    
    
    public String process()
    {
        // Copies every drug in mmdrugmst into caitem as an item of group Pharmacy charges. For
        // each drug, a second query by name reads seventeen descriptive columns, which are written
        // to the caitem fields of the same names.
        String[] result = null;
        String[] datarow = null;
        sql = "select xdrug from mmdrugmst";
        result = zabinfo.getSqlValues(sql);
        // item is incremented before its first use, so the new item codes start at 51000001 and
        // rise by one per drug.
        int item = 51000000;
        for (int i = 0; i < result.length; i++)
        {
            item++;
            sql = "select xdosageandadmin,xgenericname,xroute,xwarning,xpreparation,";
            sql += "xpharmacology,xsideeffect,xuseinpregnancy,xcontraindication,xindication,xpharmaprecaution,";
            sql += "xdrugtype,xcomposition,xorg,xdruginteraction,xoverdosage,xotherinfo";
            sql += " from mmdrugmst where xdrug='" + result[i] + "'";
            // Each drug's details are read by its name, taken from the list fetched above.
            datarow = zabinfo.getSqlRow(sql);
            sa = new String[24];
            sa[0] = "buffer caitem";
            sa[1] = "set caitem.xitem=" + DQUOTE + item + DQUOTE;
            sa[2] = "set caitem.xdesc=" + DQUOTE + result[i] + DQUOTE;
            // The datarow indexes follow the select column order, so a change to the query column
            // list must shift these indexes to match.
            sa[3] = "set caitem.xdosageandadmin=" + DQUOTE + datarow[0] + DQUOTE;
            sa[4] = "set caitem.xgenericname=" + DQUOTE + datarow[1] + DQUOTE;
            sa[5] = "set caitem.xroute=" + DQUOTE + datarow[2] + DQUOTE;
            sa[6] = "set caitem.xwarning=" + DQUOTE + datarow[3] + DQUOTE;
            sa[7] = "set caitem.xpreparation=" + DQUOTE + datarow[4] + DQUOTE;
            sa[8] = "set caitem.xpharmacology=" + DQUOTE + datarow[5] + DQUOTE;
            sa[9] = "set caitem.xsideeffect=" + DQUOTE + datarow[6] + DQUOTE;
            sa[10] = "set caitem.xuseinpregnancy=" + DQUOTE + datarow[7] + DQUOTE;
            sa[11] = "set caitem.xcontraindication=" + DQUOTE + datarow[8] + DQUOTE;
            sa[12] = "set caitem.xindication=" + DQUOTE + datarow[9] + DQUOTE;
            sa[13] = "set caitem.xpharmaprecaution=" + DQUOTE + datarow[10] + DQUOTE;
            sa[14] = "set caitem.xdrugtype=" + DQUOTE + datarow[11] + DQUOTE;
            sa[15] = "set caitem.xcomposition=" + DQUOTE + datarow[12] + DQUOTE;
            sa[16] = "set caitem.xorg=" + DQUOTE + datarow[13] + DQUOTE;
            sa[17] = "set caitem.xdruginteraction=" + DQUOTE + datarow[14] + DQUOTE;
            sa[18] = "set caitem.xoverdosage=" + DQUOTE + datarow[15] + DQUOTE;
            sa[19] = "set caitem.xotherinfo=" + DQUOTE + datarow[16] + DQUOTE;
            // Every copied drug is placed in the same item group.
            sa[22] = "set caitem.xgitem=\"Pharmacy charges\"";
            sa[23] = "insert caitem";
            s = zabDisplay.process(sa, field, zabinfo,form); 
        }    
        return "";
        
    }
    /*    NOTE :   SEARCH PATIENT    */    
    public String searchPatient()
    
    {
        String[] result = null;
        String name1 = "";
        String sex1 = "";
        String fname1 = "";
        String mname1 = "";
        String religion1 = "";
        String bloodgroup1 = "";
        String birthplace1 = "";
        String mstat1 = "";
        String spouse1 = "";
        String occupation1 = "";
        String nationality1 =  "";    
        String passport1 =  "";    
        String madd1 =  "";    
        String padd1 =  "";    
        String phoneres1 =  "";    
        String phoneoff1 =  "";    
        String mobile1 =  ""; 
        String kin1 =  "";    
        String relation1 =  "";    
        String kinadd1 =  "";    
        String kinphoneres1 =  "";    
        String kinphoneoff1 =  "";    
        String kinmobile1 =  "";  
        
    
         // Searches patients of this company on up to twenty-three form fields. Each match's id,
         // name and mailing address are listed, and the id links to the mmpatientsearch screen.
         String name = sqlEsc(zabDisplay.getField("xname",form.objects).value);
        if (!name.equals(""))
            name1 = " and xname like '%" + name + "%'";
         String sex = sqlEsc(zabDisplay.getField("xsex",form.objects).value);
        if (!sex.equals(""))
            sex1 = " and xsex like '%" + sex + "%'";
         String fname = sqlEsc(zabDisplay.getField("xfname",form.objects).value);
        if (!fname.equals(""))
            fname1 = " and xfname like '%" + fname + "%'";
         String mname = sqlEsc(zabDisplay.getField("xmname",form.objects).value);
        if (!mname.equals(""))
            mname1 = " and xmname like '%" + mname + "%'";
         String religion = sqlEsc(zabDisplay.getField("xreligion",form.objects).value);
        if (!religion.equals(""))
            religion1 = " and xreligion like '%" + religion + "%'";
         String bloodgroup = sqlEsc(zabDisplay.getField("xbloodgroup",form.objects).value);
        // Blood group and marital status are exact matches, while every other field uses a
        // contains match.
        if (!bloodgroup.equals(""))
            bloodgroup1 = " and xbloodgroup = '" + bloodgroup + "'";
         String birthplace = sqlEsc(zabDisplay.getField("xbirthplace",form.objects).value);
        if (!birthplace.equals(""))
            birthplace1 = " and xbirthplace like '%" + birthplace + "%'";
        String mstat = sqlEsc(zabDisplay.getField("xmstat",form.objects).value);
        if (!mstat.equals(""))
            mstat1 = " and xmstat = '" + mstat + "'";
          String spouse = sqlEsc(zabDisplay.getField("xspouse",form.objects).value);
        if (!spouse.equals(""))
            spouse1 = " and xspouse like '%" + spouse + "%'";
         String occupation = sqlEsc(zabDisplay.getField("xoccupation",form.objects).value);
        if (!occupation.equals(""))
            occupation1 = " and xoccupation like '%" + occupation + "%'";
         String nationality = sqlEsc(zabDisplay.getField("xnationality",form.objects).value);
        if (!nationality.equals(""))
            nationality1 = " and xnationality like '%" + nationality + "%'";
        String passport = sqlEsc(zabDisplay.getField("xpassport",form.objects).value);
        if (!passport.equals(""))
            passport1 = " and xpassport like '%" + passport + "%'";
          String madd = sqlEsc(zabDisplay.getField("xmadd",form.objects).value);
        if (!madd.equals(""))
            madd1 = " and xmadd like '%" + madd + "%'";
         String padd = sqlEsc(zabDisplay.getField("xpadd",form.objects).value);
        if (!padd.equals(""))
            padd1 = " and xpadd like '%" + padd + "%'";
         String phoneres = sqlEsc(zabDisplay.getField("xphoneres",form.objects).value);
        if (!phoneres.equals(""))
            phoneres1 = " and xphoneres like '%" + phoneres + "%'";
        String phoneoff = sqlEsc(zabDisplay.getField("xphoneoff",form.objects).value);
        if (!phoneoff.equals(""))
            phoneoff1 = " and xphoneoff like '%" + phoneoff + "%'";
         String mobile = sqlEsc(zabDisplay.getField("xmobile",form.objects).value);
        if (!mobile.equals(""))
            mobile1 = " and xmobile like '%" + mobile + "%'";
        String kin = sqlEsc(zabDisplay.getField("xkin",form.objects).value);
        if (!kin.equals(""))
            kin1 = " and xkin like '%" + kin + "%'";
          String relation = sqlEsc(zabDisplay.getField("xrelation",form.objects).value);
        if (!relation.equals(""))
            relation1 = " and xrelation like '%" + relation + "%'";
         String kinadd = sqlEsc(zabDisplay.getField("xkinadd",form.objects).value);
        if (!kinadd.equals(""))
            kinadd1 = " and xkinadd like '%" + kinadd + "%'";
         String kinphoneres = sqlEsc(zabDisplay.getField("xkinphoneres",form.objects).value);
        if (!kinphoneres.equals(""))
            kinphoneres1 = " and xkinphoneres like '%" + kinphoneres + "%'";
        String kinphoneoff = sqlEsc(zabDisplay.getField("xkinphoneoff",form.objects).value);
        if (!kinphoneoff.equals(""))
            kinphoneoff1 = " and xkinphoneoff like '%" + kinphoneoff + "%'";
         String kinmobile = sqlEsc(zabDisplay.getField("xkinmobile",form.objects).value);
        if (!kinmobile.equals(""))
            kinmobile1 = " and xkinmobile like '%" + kinmobile + "%'";
         
        
        // The optional clauses are joined across three statements, in the same order as the fields
        // above.
        sql = "select xpatient from mmpatient where zid = '"+id+"'"+name1 + sex1 + fname1 + mname1 + religion1 + bloodgroup1;
        sql += birthplace1 + mstat1 + spouse1 + occupation1 + nationality1 + passport1 + madd1 + padd1 + phoneres1;
        sql += phoneoff1 + mobile1 + kin1 + relation1 + kinadd1 + kinphoneres1 + kinphoneoff1 + kinmobile1;  
        // Equality with the bare query means no field was filled, so the search is refused rather
        // than listing every patient.
        if (sql.equals("select xpatient from mmpatient where zid = '"+id+"'"))
            return "<h3>Cannot Search With Blank Parameter Please Fill With Your Required Parameter</h3>";
         result = zabinfo.getSqlValues(sql);
        if(result == null)
            return "<h3>*Cannot Find Any Match*</h3>";
        if(result != null)
        {
            s = "<h3>I found the following that match your entry.</h3>";
            s += zabConf.table;
            s += "<th class=lc>Patient ID<th class=lc>Name<th class=lc>Mailing Address";
            for(int i = 0; i < result.length; i++)
            {
                String[] datarow = null;
                // One query per patient id reads the display columns; name and address go through
                // htmlEsc before they are placed in the cells.
                sql = "select xname,xmadd from mmpatient where zid = '"+id+"' and xpatient = '"+result[i] + "'";
                datarow = zabinfo.getSqlRow(sql);
                s += "<tr class=value>" + zabConf.tdl + "<a href=\"login?screen=mmpatientsearch&command=Show&xpatient="+result[i]+"\"><strong>"+result[i]+"</strong></a></td>";
                s += zabConf.tdl+htmlEsc(datarow[0]) + "</td>";
                s += zabConf.tdl+htmlEsc(datarow[1]) + "</td>";
                s += "</tr>";
            }
                s += "</table>"; 
            
            
        }
        return s;                        
    } 
     /*    NOTE :   SEARCH APPOINTMENT    */    
    
    public String searchAppointment () 
    {
        String[] result = null;
        String patient1 = "";
        String doctor1 = "";

          // Finds appointment details by a contains match on patient or doctor within this
          // company. For each case it then reads the row, doctor, date, time, status and
          // yearperdate.
          String patient = sqlEsc(zabDisplay.getField("xpatient",form.objects).value);
        if (!patient.equals(""))
            patient1 = " and xpatient like '%" + patient + "%'";
         
          String doctor = sqlEsc(zabDisplay.getField("xdoctor",form.objects).value);
        if (!doctor.equals(""))
            doctor1 = " and xdoctor like '%" + doctor + "%'";
        
        // At least one of the two fields must be filled, which the comparison below enforces.
        sql = "select xcase from mmappdetail where zid = '"+id+"'"+patient1 + doctor1;
        if (sql.equals("select xcase from mmappdetail where zid = '"+id+"'"))
            return "<h3>Cannot Search With Blank Parameter Please Fill With Your Required Parameter</h3>";
        
        result = zabinfo.getSqlValues(sql);
        if(result == null)
            return "<h3>*Cannot Find Any Match*</h3>";
        if(result != null)
        {
            s = "<h3>I found the following that match your entry.</h3>";
            s += zabConf.table;
            s += "<th class=lc>Row<th class=lc>Doctor<th class=lc>App. Date<th class=lc>App. Time<th class=lc>Status";
            for(int i = 0; i < result.length; i++)
            {
                String[] datarow = null;
                sql = "select xrow,xdoctor,xdate,xapptime,xstatus,xyearperdate from mmappdetail where xcase = '"+result[i] + "'";
                datarow = zabinfo.getSqlRow(sql);
                // The link carries yearperdate, doctor and row, the three keys of an mmappdetail
                // row, while the row number is shown as the link text.
                s += "<tr class=value>" + zabConf.tdl + "<a href=\"login?screen=mmappdetail&command=Show&xyearperdate="+datarow[5]+"&xdoctor="+datarow[1]+"&xrow="+datarow[0]+"\"><strong>"+datarow[0]+"</strong></a></td>";
                s += zabConf.tdl+datarow[1] + "</td>";
                // The stored date is cut to ten characters and reformatted by dateDisplay with 'D'
                // and '-'.
                s += zabConf.tdl+zabTools.dateDisplay(datarow[2].substring(0,10),'D','-') + "</td>";
                s += zabConf.tdl+datarow[3] + "</td>";
                s += zabConf.tdl+datarow[4] + "</td>";
                s += "</tr>";
            }
                s += "</table>"; 
            
            
        }
        return s;                        
    }
    
    /*NOTE:   UPDATE PACKAGE PRICE FROM THE VALUE OF ITS COMPONENT ITEMS */
    public String updatePackagePrice(String args)
        
    {
        // Recomputes a package's price as the VAT-inclusive sum of its components. The result is
        // written to the table and column named by the second and third arguments, on the row
        // whose xitem is the package item. The package is expected to have at least one component
        // row, because result is indexed in the loop.
        String[][] resultrow = null;
        double amt = 0.00;
        double rate = 0.00;
        double qty = 0.00;
        double amtbal = 0.00;
        double vatamt = 0.00;
        double vat = 0.00;
        
        // Only the first argument resolves through zabinfo.get; the table name and column name are
        // used as given.
        sa = zabTools.parse(args,",");
        String item = zabinfo.get(sa[0]);
        String filename = sa[1];
        String fieldname = sa[2];
        String gitem = "";
        // Component rows are listed by their row number, and each one is read separately below.
        sql = "select xrow from caitempaccdetail where xitem='"+item+"'";
        result = zabinfo.getSqlValues(sql);
        for(int i = 0; i < result.length; i++)
        {
            // Each component's code and quantity are read by row. The price (xipprice) and the
            // item group then come from the component's own caitem row.
            sql = "select xcode,xqty from caitempaccdetail where xitem='"+item+"' and xrow="+zabTools.getInt(result[i]);   
            datarow = zabinfo.getSqlRow(sql);
            qty = zabTools.getDouble(datarow[1]);
            rate = zabTools.getDouble(""+zabinfo.getLookupValue("caitem.xipprice(xitem='"+datarow[0]+"')"));
            gitem = ""+zabinfo.getLookupValue("caitem.xgitem(xitem='"+datarow[0]+"')");
            vat = zabTools.getDouble(""+zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Item Group' and xcode='" + gitem + "')"));
            
            // Each component adds qty * rate plus VAT on that product. Example: 2 at 100 with 15%
            // VAT adds 230, and 1 at 50 with no VAT adds 50, for a total of 280.
            amtbal = qty * rate; 
            vatamt  = (amtbal * vat)/100.00;
            amt = amt + amtbal + vatamt;
        }
        
        // The total is written as a bare number into the named column, and the form is then shown
        // again.
        sql = "update " + filename + " set " + fieldname +"="+amt+" where xitem='"+item+"'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo, form, "Show");
        
        return "";
    }   
    
    //          CONFIRM
    public String ConfirmPackage()
    {
        // Posts the charge for the package item on the form against the patient's admission. It
        // writes one arhed header and one or two artrn credits through insertARtrn, then marks the
        // admission's order status Confirmed.
        String[][] resultrow = null;
        int row = 0;
        String gitem = "";
        String code = "";
        double qty = 0.00; 
        double rate = 0.00;
        //PACKAGE VALUES
        
        String admno = zabDisplay.getField("xadmissionno", form.objects).value;
        // The episode number comes from the episode row whose case is this admission number.
        int episodeno = zabTools.getInt(""+zabinfo.getLookupValue("mmpatientepisode.xepisodeno(xcase='"+admno+"')"));
        String patient = zabDisplay.getField("xpatient", form.objects).value;
        String cus = ""+zabinfo.getLookupValue("mmpatient.xcus(xpatient='"+patient+"')");

        String date = zabDisplay.getField("xdate", form.objects).value;
        String item = zabDisplay.getField("xitem", form.objects).value;
        // The price is the item's xipprice, and its group selects both the VAT rate and the sales
        // account below.
        rate = zabTools.getDouble(""+zabinfo.getLookupValue("caitem.xipprice(xitem='"+item+"')"));
        gitem = ""+zabinfo.getLookupValue("caitem.xgitem(xitem='"+item+"')");
        
        // The form date must be at least ten characters; year, period and day are cut from
        // positions 0 to 3, 5 to 6 and 8 to 9.
        date = date.substring(0, 10);
        int year = zabTools.getInt(date.substring(0, 4));
        int per = zabTools.getInt(date.substring(5, 7));
        int day = zabTools.getInt(date.substring(8, 10));
        // Joins the year with the month and day, each padded to two digits, so month 3 and day 7
        // contribute 0307 after the year.
        int yearperdate = zabTools.getInt(year+zabTools.padL(""+per,2,'0')+zabTools.padL(""+day,2,'0'));
        String dornum = "";
        double vat = 0.00;
        double vatamt = 0.00;
        // The customer group comes from the customer record, and it selects the VAT account and
        // the sales account mapping.
        String gcus = ""+zabinfo.getLookupValue("cacus.xgcus(xcus = '" + cus + "')");
        String salesacc = "";
        String vatacc = ""+zabinfo.getLookupValue("xcodes.xaccvat(xtype = 'Customer Group' and xcode = '"+gcus+"')");
        double amt = 0.00;
        double vatbal = 0.00;
        String s = "";
        vatbal = 0.00;
        // The voucher number is IPOC followed by the patient id and the yearperdate digits, so the
        // same patient on the same date always yields the same voucher number.
        dornum = "IPOC" + patient + yearperdate;
        vat = zabTools.getDouble(""+zabinfo.getLookupValue("xcodes.xvatrate(xtype = 'Item Group' and xcode='" + gitem + "')"));
        // VAT applies to the item price: rate 1000 at 5% gives vatamt 50 and amt 1050. The header
        // carries 1050, and xtotamt holds the 1000 before VAT.
        vatamt = (rate * vat)/100.00;
        amt = rate + vatamt;
        
        String [] insertar = new String[30];
        insertar[0] = "buffer arhed";
        insertar[1] = "set arhed.xvoucher=" + DQUOTE + dornum + DQUOTE;
        insertar[2] = "set arhed.xdate=" + DQUOTE + zabTools.getDate(date) + DQUOTE;
        insertar[3] = "set arhed.xcus=" + DQUOTE + cus + DQUOTE;
        insertar[4] = "set arhed.xorg=" + DQUOTE + zabinfo.getLookupValue("cacus.xorg(xcus = '" + cus + "')") + DQUOTE;
        insertar[6] = "set arhed.xcur=\"BDT\"";
        insertar[7] = "set arhed.xexch=1";
        insertar[8] = "set arhed.xprime="+amt;
        // Multiplying by 1.00 leaves the value unchanged; base equals prime because the exchange
        // rate is set to 1.
        insertar[9] = "set arhed.xbase="+1.00*amt;    
        insertar[10] = "set arhed.xbalprime=" + amt;
        insertar[11] = "set arhed.xbalbase=" + 1.00*amt;
        insertar[12] = "set arhed.xyear=" + year;
        insertar[13] = "set arhed.xper=" + per;
        insertar[14] = "set arhed.xnote=\"Transfer from Package\"";
        insertar[15] = "set arhed.xstatusjv=\"Open\"";
        insertar[16] = "set arhed.xcase=" + DQUOTE + admno + DQUOTE;
        insertar[17] = "set arhed.xsign=1";
        insertar[18] = "set arhed.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
        insertar[19] = "set arhed.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
        insertar[20] = "set arhed.xepisodeno=" + episodeno;
        insertar[21] = "set arhed.xpatient=" + DQUOTE + patient + DQUOTE;
        insertar[22] = "set arhed.xdocnum=" + DQUOTE + dornum + DQUOTE;
        insertar[23] = "set arhed.xstatusbill=\"\"";
        insertar[24] = "set arhed.xtotamt="+rate;
        insertar[25] = "set arhed.xvatrate="+vat;
        insertar[26] = "set arhed.xvatamt="+vatamt;
        insertar[27] = "set arhed.xauthorno=0";
        insertar[28] = "set arhed.xepisodetype=\"Inpatient\"";
        insertar[29] = "insert arhed";
        s = zabDisplay.process(insertar, field, zabinfo,form);
        
        // The sales account is the Inpatient mapping for this item group and customer group.
        salesacc = ""+zabinfo.getLookupValue("optoari.xacc(xgitem = '"+gitem+"' and xgcus='"+gcus+"' and xtype='Inpatient')");
        sql = "select xrow from artrn where xvoucher='"+dornum+"' order by xrow desc";
        datarow = zabinfo.getSqlRow(sql);
        // Row 1 credits the sales account with the negated price. Row 2, written only for positive
        // VAT, credits the VAT account with an empty item group. Both calls pass 0.00 as the VAT
        // rate.
        insertARtrn(dornum,1,salesacc,(0.00 - rate),gitem,0.00,admno,episodeno,"Inpatient"); 
                   
        if(vatamt > 0.00)
        {
           insertARtrn(dornum,2,vatacc,(0.00 - vatamt),"",0.00,admno,episodeno,"Inpatient");
        }
        // The admission is marked Confirmed only after the voucher rows are written, and the form
        // is then shown again.
        sql = "update mmadmission set xstatusord='Confirmed' where xadmissionno='"+admno+"'";
        zabinfo.executeSql(sql);
        zabDisplay.takeAction(zabinfo, form, "Show");
       
        return "";
    } 

    /**
     * Writes one inpatient order header. Its xdornum is trn, patient and yearperdate joined in
     * that order, the same key insertOrderDetail builds, so details created with the same three
     * values belong to this header.
     */
    public void insertOrderHeader(String trn, String patient, String date, String admno, int episodeno, int yearperdate, String cus)
    {
        sa = new String[15];
        sa[0] = "buffer opdoheaderip";
        sa[1] = "set opdoheaderip.xdornum=" + DQUOTE + trn + patient + yearperdate + DQUOTE;
        sa[2] = "set opdoheaderip.xdate=" + DQUOTE + zabTools.getDate(date) + DQUOTE;
        sa[3] = "set opdoheaderip.xpatient=" + DQUOTE + patient + DQUOTE;
        sa[4] = "set opdoheaderip.xcur=\"BDT\"";
        sa[5] = "set opdoheaderip.xexch=1";
        sa[6] = "set opdoheaderip.xcase=" + DQUOTE + admno + DQUOTE;
        sa[7] = "set opdoheaderip.xepisodeno=" + episodeno;
        sa[8] = "set opdoheaderip.xepisodetype=\"Inpatient\"";
        sa[9] = "set opdoheaderip.xtrn=" + DQUOTE + trn + DQUOTE;
        sa[10] = "set opdoheaderip.xyearperdate=" + yearperdate;
        sa[11] = "set opdoheaderip.xcus=" +DQUOTE+ cus+DQUOTE;
        sa[12] = "set opdoheaderip.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
        sa[13] = "set opdoheaderip.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
        sa[14] = "insert opdoheaderip";
        zabDisplay.process(sa, field, zabinfo,form);    
           
    }
    
    /**
     * Appends a line to the inpatient order keyed by trn + patient + yearperdate, with status
     * fields set from the arguments and from fixed values.
     */
    public String insertOrderDetail(String statusord, String trn, String patient, String date, String admno, int episodeno,int yearperdate,String cus,String code, double qty, String gitem)
    {
        int row = 1;
        double rate = 0.00;
        double amt = 0.00;
        String dornum = trn + patient + yearperdate;
        // The new line is numbered one past the xrow returned for the descending query, or 1 when
        // the order has no lines yet.
        sql = "select xrow from opdodetailip where xdornum='" + dornum + "' order by xrow desc";
        datarow = zabinfo.getSqlRow(sql);
        if(datarow != null)
        row = zabTools.getInt(datarow[0]) + 1;
        rate = zabTools.getDouble(""+zabinfo.getLookupValue("caitem.xipprice(xitem='"+code+"')"));
        // The line amount is the quantity times the item's xipprice, so 3 at 40 gives 120.
        amt = qty * rate;
        sa = new String[17];
        sa[0] = "buffer opdodetailip";
        sa[1] = "set opdodetailip.xdornum=" + DQUOTE + dornum + DQUOTE;
        sa[2] = "set opdodetailip.xrow=" + row;
        sa[3] = "set opdodetailip.xitem=" + DQUOTE + code + DQUOTE;
        // The ordered quantity is written quoted, delivered quantity starts at 0, and the AR
        // status is set Confirmed directly.
        sa[4] = "set opdodetailip.xqtyord=\"" + qty + '"';
        sa[5] = "set opdodetailip.xqtydel=0";
        sa[6] = "set opdodetailip.xrate="+rate;
        sa[7] = "set opdodetailip.xlineamt="+amt;
        sa[8] = "set opdodetailip.xwh=\"\"";
        sa[9] = "set opdodetailip.xstatusord="+DQUOTE+statusord+DQUOTE;
        sa[10] = "set opdodetailip.xstatusar=\"Confirmed\"";
        sa[11] = "set opdodetailip.xgitem=" + DQUOTE + gitem + DQUOTE;
        sa[12] = "set opdodetailip.xcase=" + DQUOTE + admno + DQUOTE;
        sa[13] = "set opdodetailip.xepisodeno="+episodeno;
        sa[14] = "set opdodetailip.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
        sa[15] = "set opdodetailip.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
        sa[16] = "insert opdodetailip";
        s = zabDisplay.process(sa,field,zabinfo,form);
                
        return "";
    }
    
    /**
     * Writes one artrn row for the given voucher. Callers pass credits as negative amounts.
     */
    public void insertARtrn(String voucher, int row, String acc,double prime, String gitem, double vat, String caseno, int episodeno, String episodetype)
    {
        String s = "";
        sa = new String[15];
        sa[0] = "buffer artrn";
        sa[1] = "set artrn.xvoucher=" + DQUOTE + voucher+ DQUOTE;
        // Unlike the other numeric fields in this script, the row number is written inside quotes.
        sa[2] = "set artrn.xrow=" +DQUOTE+ row+DQUOTE;
        sa[3] = "set artrn.xacc=" + DQUOTE + acc + DQUOTE;
        sa[4] = "set artrn.xexch=1";
        sa[5] = "set artrn.xprime=" + prime;
        // The same amount goes to base and prime, matching the exchange rate of 1 set above.
        sa[6] = "set artrn.xbase=" + prime;
        sa[7] = "set artrn.xgitem=" + DQUOTE + gitem + DQUOTE;
        sa[8] = "set artrn.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
        sa[9] = "set artrn.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
        sa[10] = "set artrn.xvatrate=" + vat;
        sa[11] = "set artrn.xcase=" +DQUOTE+ caseno + DQUOTE;
        sa[12] = "set artrn.xepisodeno="+episodeno;
        sa[13] = "set artrn.xepisodetype="+DQUOTE+episodetype+DQUOTE;
        sa[14] = "insert artrn";
        s = zabDisplay.process(sa, field, zabinfo,form);
    }
    
    /**
     * Creates a lab request for an item under the given dornum. It writes a header row, then one
     * or more detail rows that share that header's row number. The header status starts as
     * Incomplete, and the result fields start empty.
     */
    public String TransfertoLab(String item, String patient, String dornum, String date,String caseno,int episodeno)    
    {
        String[] presult = null;
        String[] insertfile = null;
        int row = 0;
            
            // The header row is one past the last row returned for this dornum, or 1 for the first
            // request.
            sql = "select xrow from oplabheaderip where xdornum='" + dornum + "' order by xrow desc";
            datarow = zabinfo.getSqlRow(sql);
            if (datarow == null)
                row = 1;
            else
                row = zabTools.getInt(datarow[0]) + 1;
            insertfile = new String[14];
            insertfile[0] = "buffer oplabheaderip";
            insertfile[1] = "set oplabheaderip.xdornum="+DQUOTE+dornum+DQUOTE;
            insertfile[2] = "set oplabheaderip.xrow="+row;
            insertfile[3] = "set oplabheaderip.xitem="+DQUOTE+item+DQUOTE;
            insertfile[4] = "set oplabheaderip.xname=" + DQUOTE + zabinfo.getLookupValue("caitem.xdesc(xitem='" + item + "')") + DQUOTE;
            insertfile[5] = "set oplabheaderip.xdate="+DQUOTE+zabTools.getDate(date)+DQUOTE;
            insertfile[6] = "set oplabheaderip.xpatient="+DQUOTE+patient+DQUOTE;
            insertfile[7] = "set oplabheaderip.xcollection=\"\"";
            insertfile[8] = "set oplabheaderip.xstatuslab=\"Incomplete\"";
            insertfile[9] = "set oplabheaderip.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
            insertfile[10] = "set oplabheaderip.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
            insertfile[11] = "set oplabheaderip.xcase="+DQUOTE+caseno+DQUOTE;
            insertfile[12] = "set oplabheaderip.xepisodeno="+episodeno;
            insertfile[13] = "insert oplabheaderip";
            sql = zabDisplay.process(insertfile, field, zabinfo, form);

            // When the item has panel rows, each one becomes a detail row with docrow 1, 2, 3 and
            // so on and carries that panel row's description.
            sql = "select xrow from caitemlcpanel where xitem='" + item + "'";
            presult = zabinfo.getSqlValues(sql);
            int docrow = 0;
            if (presult != null)
            {
                for (int j = 0; j < presult.length; j++)
                {
                    // docrow counts up from 1 within this request, independent of the panel's own
                    // row numbers.
                    docrow++;
                    insertfile = new String[9];
                    insertfile[0] = "buffer oplabdetailip";
                    insertfile[1] = "set oplabdetailip.xdornum="+DQUOTE+dornum+DQUOTE;
                    insertfile[2] = "set oplabdetailip.xrow="+row;
                    insertfile[3] = "set oplabdetailip.xdocrow="+docrow;
                    insertfile[4] = "set oplabdetailip.xdesc="+DQUOTE+zabinfo.getLookupValue("caitemlcpanel.xdesc(xitem='"+item+"' and xrow='"+presult[j]+"')")+DQUOTE;
                    insertfile[5] = "set oplabdetailip.xresult=\"\"";
                    insertfile[6] = "set oplabdetailip.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
                    insertfile[7] = "set oplabdetailip.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
                    insertfile[8] = "insert oplabdetailip";
                    sql = zabDisplay.process(insertfile, field, zabinfo, form);
                }
            }
            else
            {
                // Without panel rows, a single detail with docrow 1 carries the item's own
                // description.
                insertfile = new String[9];
                insertfile[0] = "buffer oplabdetailip";
                insertfile[1] = "set oplabdetailip.xdornum="+DQUOTE+dornum+DQUOTE;
                insertfile[2] = "set oplabdetailip.xrow="+row;
                insertfile[3] = "set oplabdetailip.xdocrow=1";
                insertfile[4] = "set oplabdetailip.xdesc="+DQUOTE+zabinfo.getLookupValue("caitem.xdesc(xitem = '"+item+"')")+DQUOTE;
                insertfile[5] = "set oplabdetailip.xresult=\"\"";
                insertfile[6] = "set oplabdetailip.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
                insertfile[7] = "set oplabdetailip.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
                insertfile[8] = "insert oplabdetailip";
                sql = zabDisplay.process(insertfile, field, zabinfo, form); 
            }
    return "";
    }
    
    
    /**
     * Copies each row of the app table into mmappdetail as a Booked Outpatient appointment with
     * episode 1 and the fixed doctor code 10315. The case number is OP-10315 followed by the
     * yearperdate digits and the running row number.
     */
    public String fileUpdate()
    {
        int row = 1;
        String caseno = "";
        sql = "select xpatient from app";
        result = zabinfo.getSqlValues(sql);
        // The patient list is expected to be non-empty, because result is indexed in the loop.
        for(int i = 0; i < result.length; i++)
        {
                sql = "select xdate,xtime,xvisit,xstatus from app where xpatient='"+ result[i] + "'";
                datarow = zabinfo.getSqlRow(sql);
                // The stored date needs at least ten characters. Year, month and day are then cut
                // from the yyyy-mm-dd form of the converted java.sql.Date.
                Date today = zabTools.getDate(datarow[0].substring(0,10));
                int year = zabTools.getInt(today.toString().substring(0,4));
                int per = zabTools.getInt(today.toString().substring(5,7));
                int day = zabTools.getInt(today.toString().substring(8,10));
                // The row number is appended without padding, so row 3 adds 3 and row 12 adds 12
                // after the date digits.
                caseno = "OP-10315"+year+zabTools.padL(""+per,2,'0')+zabTools.padL(""+day,2,'0')+row;
                sa = new String[16];
                sa[0] = "buffer mmappdetail";
                sa[2] = "set mmappdetail.xrow=\""+row+'"';
                sa[3] = "set mmappdetail.xyearperdate=\""+year+zabTools.padL(""+per,2,'0')+zabTools.padL(""+day,2,'0')+'"';
                sa[4] = "set mmappdetail.xdoctor=\"10315\"";
                sa[5] = "set mmappdetail.xpatient=\""+result[i]+'"';
                sa[6] = "set mmappdetail.xapptime=\"" +datarow[1]+'"';
                sa[7] = "set mmappdetail.zauserid=" + DQUOTE + zabinfo.ses.getAttribute("email") + DQUOTE;
                sa[8] = "set mmappdetail.ztime=" + DQUOTE + new Timestamp(System.currentTimeMillis()) + DQUOTE;
                sa[9] = "set mmappdetail.xdate=\""+today+'"';
                sa[10] = "set mmappdetail.xtype=\""+datarow[2]+'"';
                sa[11] = "set mmappdetail.xcase=\""+caseno+'"';
                sa[12] = "set mmappdetail.xstatusar=\"Booked\"";
                sa[13] = "set mmappdetail.xepisodeno=\"1\"";
                sa[14] = "set mmappdetail.xepisodetype=\"Outpatient\"";
                
                sa[15] = "insert mmappdetail";
                s = zabDisplay.process(sa, field, zabinfo, form);
            
            // The counter runs across all patients rather than per date, so the third patient
            // processed gets row 3 whatever its date.
            row += 1;
        }        
    return "";
    }
}
