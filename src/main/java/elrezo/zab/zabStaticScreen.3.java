/*
 * Builds HTML fragments for the application's special screens, each a static method that reads
 * request values and session state from a zabInfo and returns markup as a String. specialPage
 * routes a screen name to the matching builder here or in other screen classes; modules and
 * setModuleParams cover module selection, businesslist fills the user's business map at login,
 * sendForActication writes an activation request file, and initdb creates or drops tables.
 * Database work uses the connection held by zabInfo or passed in, and each method closes its own
 * statement in a finally block. Errors are mostly returned as markup or logged rather than thrown.
 */
package elrezo.zab;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class zabStaticScreen implements Serializable {

/**
 * Handles a submitted command first: an "Add" command saves the choices, clears command so the
 * next screen does not repeat it, and moves on to the parameter screen; an "Upd" command saves and
 * then falls through to redraw this form. When add is true, modules with no stored row are
 * pre-checked.
 */
public static String modules(zabInfo zabinfo, boolean add){

        String command = zabinfo.getParameter("command");
        if (command != null) {
            if (command.startsWith("Add")) {
                updateModules(zabinfo);
                zabinfo.setParameter("command", "");
                return setModuleParams(zabinfo, true);
            }
            else if (command.startsWith("Upd")) {
                updateModules(zabinfo); }
        }
        
        String servlet = zabinfo.servlet;
        // The session's id attribute scopes the query to one business; only active rows of type
        // Module are read.
        String id = (String)zabinfo.ses.getAttribute("id");
        // vc and vn are parallel lists: the caption at index k in vc has its stored long text at
        // index k in vn, so one indexOf gives both.
        Vector vc = new Vector();
        Vector vn = new Vector();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = zabinfo.con.createStatement();
            rs = stmt.executeQuery("select xcaption,xlong from xlocals where zid = '"+id+"' and xtypelocal = 'Module' and zactive=1");
            while (rs.next()) {
                vc.addElement(rs.getString("xcaption"));
                vn.addElement(rs.getString("xlong"));
            }
        } catch (SQLException e) { return "<P>"+escapeHtml(e.getMessage())+"<br>"; }
        finally {
            try {
                // Closing the statement also closes its ResultSet under JDBC rules, so rs needs no
                // close of its own.
                if (stmt != null) stmt.close();
            } catch (SQLException e) { }
        }
        String c = "";
        String n = "";
        String s = "";
        s += "<FORM ACTION=\""+servlet+"\" METHOD=POST>";
        s += "<INPUT class=p name=screen type=hidden value=\"*modules\">";
        // The current select value is echoed back in a hidden field so it survives the POST.
        s += "<INPUT class=p name=select type=hidden value=\""+escapeHtml(zabinfo.getParameter("select"))+"\">";
        s += zabConf.table;

        s += "<TR><TD bgcolor=#cfb997 align=center colspan=4>";
        s += "<TABLE width=100%><TR><TD align=left>";
        s += "<SPAN class=sheader><ACRONYM>Select Modules For Your Business</ACRONYM></SPAN>";
        s += "</TD><TD align=right>";
        if (add) {
            s += "<INPUT class=button  NAME=command TYPE=SUBMIT VALUE=\"Add Modules\"> ";
            s += "<INPUT class=button  NAME=command TYPE=RESET VALUE=\"Reset\"></strong>";
        }
        else {
            s += "<INPUT class=button  NAME=command TYPE=SUBMIT VALUE=\"Update\"> ";
            s += "<INPUT class=button  NAME=command TYPE=RESET VALUE=\"Reset\"></strong>";

        }
        s += "</TD></TR></TABLE>";
        s += "</TD></TR>";
        int index = -1;
        String x;
        String[] sa = null;
        // Each configured module name is turned into a resource file path ending in ".module"; the
        // first two values read from it are keys looked up through zabinfo.get to get the caption
        // c and the default description n.
        for (int i=0; i < zabConf.modules.length; i++) {
            x = zabConf.modules[i];
            sa = zabConf.getParam(zabConf.resourcePath+x+".module", "mo,ca,de,tr,co", " ", "end");
            c = zabinfo.get(sa[0]);
            n = zabinfo.get(sa[1]);
            // The caption, not the module file name, is the match key against stored rows, so a
            // changed caption stops a module showing as selected.
            index = vc.indexOf(c);
            // Even indexes open a table row and odd ones close it, giving two checkboxes per row;
            // for example indexes 0 and 1 share the first row.
            if (i%2==0) { s += "<TR>"; }
            s += zabConf.tdcheck+"<INPUT class=caption NAME=\""+c+"\" align=top TYPE=Checkbox SIZE=1 MAXLENGTH=1 ";
            // A stored row wins over the default: the box is checked and its saved long text
            // replaces the description from the module file.
            if (vc.contains(c)) { s += " CHECKED "; n = (String)vn.elementAt(index); }
            else if (add) { s += " CHECKED "; }
            s += "></TD>"+zabConf.tddesc+"<strong>"+c+"</strong><br>"+n+"</TD>";
            if (i%2 != 0) { s += "</TR>"; }
        }
        s += "</TABLE>";
        s += "<P>";
        s += "</FORM>";
        
   
     return s;
    }
    
    // Loads the businesses this user can log into into zabinfo.business.
    
   public static String businesslist(zabInfo zabinfo, HttpServletRequest req, Connection con, String email, String password) {

        zabinfo.business.clear();
        int x2  = 0;
        int i = 0;
        String x1 = "";
        int br = -1;
        String s = "";
        PreparedStatement stmt = null;
        // Bound parameters carry the email and password; only businesses with an active user row
        // matching both are returned.
        String sql = "select zid, zorg from zbusiness where zid in (select zid from xusers where zemail=? and xpassword=? and zactive='1')" ;
        try {
            stmt = con.prepareStatement(sql);
            stmt.setString(1, email);
            stmt.setString(2, password);

            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                i++;
                br ++;
                // Put into zabinfo.business
                x2 = zabTools.getInt(""+rs.getObject("zid"));
                x1 = rs.getString("zorg");
                zabinfo.business.put(x2, x1);
            }
        }
        catch (SQLException esql) { 
            // On failure the returned text holds the row count reached, the SQL and the driver
            // message; a successful load returns an empty string.
            s += "<P>";
            s += i+sql+"<br>"+esql.getMessage()+"<br>";
        } 
        finally {
            try {
                if (stmt != null) stmt.close();
            } catch (SQLException e) { }
        }
        
        br ++;
        // With newBusiness on, the last loaded pair is put again; if no rows were read, that is
        // key 0 with an empty name.
        if (zabConf.newBusiness) {
            zabinfo.business.put(x2, x1);
        }

    return s;
    }
    
    
/**
 * Tests run in the order written and stop at the first prefix match, so a longer name must come
 * before any shorter name it starts with: "*opdashboard" before "*op" and "*businesslogout" before
 * "*business". Also "*modules" is caught by "*module". The screen global must be a non-null
 * string, as startsWith is called on it directly. An unknown screen yields an empty page.
 */
public static String specialPage(zabInfo zabinfo) {
String screen = (String)zabinfo.globals.get("screen");
String command = null;
command = zabinfo.getParameter("command");
        if (screen.startsWith("*dx")) {
            return "";
        }  
        else if (screen.startsWith("*sendForActivation")) {
            return sendForActication(zabinfo);}
        
        else if (screen.startsWith("*module")) {
            // Both module screens leave a table cell open, so the closing TD is added here.
            return modules(zabinfo, false)+"</TD>";}

        else if (screen.startsWith("*model")) {
            return setModuleParams(zabinfo, false)+"</TD>";}
        
        else if (screen.startsWith("*wcrystal")) {
            return wcrystal(zabinfo, screen);}

        else if (screen.startsWith("*bocrystal")) {
            return bocrystal(zabinfo, screen);}

        else if (screen.startsWith("*bowcrystal")) {
            return bowcrystal(zabinfo, screen);}

        else if (screen.startsWith("*acrystal")) { 
            return acrystal(zabinfo, screen);
        }
        else if (screen.startsWith("*aspcrystal")) {
            return aspcrystal(zabinfo, screen);
        }
        else if (screen.startsWith("*jspcrystal")) {
            return jspcrystal(zabinfo, screen);
        }
        else if (screen.startsWith("*viewcrystal")) {
            return zabcrystal(zabinfo, screen);
        }
        else if (screen.startsWith("*2viewcrystal")) {
            return zabcrystal2(zabinfo, screen);
        }
        else if (screen.startsWith("*nbviewcrystal")) {
            return zabcrystalab(zabinfo, screen);
        }
        else if (screen.startsWith("*wjspcrystal")) {
            return wjspcrystal(zabinfo, screen);
        }
        else if (screen.startsWith("*crystal")) { 
            return crystal(zabinfo, screen);
        }
        else if (screen.startsWith("*spcrystal")) { 
            return spcrystal(zabinfo, screen);
        }
        else if (screen.startsWith("*spwcrystal")) { 
            return spwcrystal(zabinfo, screen);
        }
        else if (screen.startsWith("*spucrystal")) { 
            return spucrystal(zabinfo, screen);
        }
        else if (screen.startsWith("*ucrystal")) { 
            return ucrystal(zabinfo, screen);
        }
        else if (screen.startsWith("*htmlcrystal")) { 
            return htmlcrystal(zabinfo, screen);
        }
        else if (screen.startsWith("*podashbord")) { 
            return PODashBoard.specialPage(zabinfo);
        }
        else if (screen.startsWith("*opdashboard")) { 
            return OPDashBoard.specialPage(zabinfo);
        }
        else if (screen.startsWith("*op")) {
            return opPOSscreen.specialPage(zabinfo);
        }
        else if (screen.startsWith("*sm")) {
            return SMScreens.specialPage(zabinfo);
        }
        else if (screen.startsWith("*login")) {
            return login(zabinfo, screen); }
        else if (screen.startsWith("*logout")) {
            return logout(zabinfo, screen); }
        else if (screen.startsWith("*businesslogout")) {
            return logout(zabinfo, screen); }
        else if (screen.startsWith("*select")) {
            return selectBusiness(zabinfo);}
        else if (screen.startsWith("*newuser")) {
            return newUser(zabinfo);}
        else if (screen.startsWith("*business")) { 
            return wcrystal(zabinfo, screen);
        }
        else if (screen.startsWith("*jasper")) { 
            return jasper(zabinfo, screen);
        }
        else return "";
    }


    
    /**
     * Every call draws the company form; when the request also carries the submit command, the
     * activation file is written and the same form is returned again.
     */
    public static String sendForActication(zabInfo zabinfo) {

         String servlet = zabinfo.servlet;
        String s = "";
        String proxyHost = "";
        String result = "";
        s += "<FORM onSubmit=\"return submitIt(this)\" ACTION=\""+servlet+"\" METHOD=POST name=\"login\">\n";
        s += "<input class=p name=screen type=hidden value=\"*sendForActivation\">\n";
        s += "<TABLE border=0 cellpadding=1 cellspacing=1 height=100% width=100% align=center>\n";
        s += "\t<TR>\n\t\t<TD align=center width=30%>\n";
        s += "\t\t\t<TABLE bgcolor=#ecf5fb id=fmrighttable cellSpacing=0 cellPadding=0 height=120 width=400 border=0>\n";
        s += "\t\t\t\t<TR>\n";
        s += "\t\t\t\t\t<TD valign=top align=center>\n"; 
        s += "\t\t\t\t\t\t<TABLE id=fmsigntable cellSpacing=0 cellPadding=6 width=\"100%\" border=0>\n";
        s += "\t\t\t\t\t\t\t<TR>\n";
        s += "\t\t\t\t\t\t\t\t<TD colspan=2 align=center>\n";
        s += "\t\t\t\t\t\t\t\t\t<H3>Enter Your Company Information</H3>\n" ;
        s += "\t\t\t\t\t\t\t\t</TD>\n"; 
        s += "\t\t\t\t\t\t\t</TR>\n"; 								   
        s += "\t\t\t\t\t\t\t<TR>\n";
        s += "\t\t\t\t\t\t\t\t<TD align=left class=captiontd>";      
        s += "\t\t\t\t\t\t\t\t\t<SPAN class=caption>Name Of Company</SPAN>"; 
        s += "\t\t\t\t\t\t\t\t</TD>\n";
        s += "\t\t\t\t\t\t\t\t<TD align=center>";
        s += "\t\t\t\t\t\t\t\t\t<INPUT id=\"companyName\" style=\"width:300px;\" type=text class=textbox size=35 name=companyName placeholder=\"Company Name\">"; 
        s += "\t\t\t\t\t\t\t\t</TD>\n\t\t\t\t\t\t\t</TR>\n";
        s += "\t\t\t\t\t\t\t<TR>\n"; 
        s += "\t\t\t\t\t\t\t\t<TD align=left class=captiontd>";    
        s += "\t\t\t\t\t\t\t\t\t<SPAN class=caption>Address</SPAN>";
        s += "\t\t\t\t\t\t\t\t</TD>\n";      
        s += "\t\t\t\t\t\t\t\t<TD align=center>";
        s += "\t\t\t\t\t\t\t\t\t<TEXTAREA Rows=4 class=textbox style=\"width:298px;\" NAME=CompanyAddress TYPE=text SIZE=35 value=\"\" placeholder=\"Address\"></textarea>";
        s += "\t\t\t\t\t\t\t\t</TD>\n\t\t\t\t\t\t\t</TR>\n";
        s += "\t\t\t\t\t\t\t<TR>\n"; 
        s += "\t\t\t\t\t\t\t\t<TD align=left class=captiontd>";   
        s += "\t\t\t\t\t\t\t\t\t<SPAN class=caption>Contact No</SPAN>";             
        s += "\t\t\t\t\t\t\t\t</TD>\n";            
        s += "\t\t\t\t\t\t\t\t<TD align=center>";          
        s += "\t\t\t\t\t\t\t\t\t<INPUT id=\"phone\" style=\"width:300px;\" type=text class=textbox size=35 name=phone placeholder=\"Contact No\">";
        s += "\t\t\t\t\t\t\t\t</TD>\n\t\t\t\t\t\t\t</TR>\n";   
        s += "\t\t\t\t\t\t\t<TR>\n";    
        s += "\t\t\t\t\t\t\t\t<TD align=left class=captiontd>"; 
        s += "\t\t\t\t\t\t\t\t\t<SPAN class=caption>File Location</SPAN>";                
        s += "\t\t\t\t\t\t\t\t</TD>\n";
        s += "\t\t\t\t\t\t\t\t<TD align=center>";
        // The file location field defaults to "d", read as a drive letter on the os 0 path below.
        s += "\t\t\t\t\t\t\t\t\t<INPUT id=\"filelocation\" style=\"width:300px;\" type=text class=textbox size=35 name=filelocation placeholder=\"File Location\" value=\"d\">";
        s += "\t\t\t\t\t\t\t\t</TD>\n\t\t\t\t\t\t\t</TR>\n";       
        s += "\t\t\t\t\t\t\t<TR>\n";
        s += "\t\t\t\t\t\t\t\t<TD align=center colspan=2>\n";
        s += "\t\t\t\t\t\t\t\t\t<SPAN class=caption>Before Submit Read The Instruction Carefully<br>Call For Support: 00 00 0000000, 00000000000</SPAN>";
        s += "\t\t\t\t\t\t\t\t</TD>\n\t\t\t\t\t\t\t</TR>\n";
        s += "\t\t\t\t\t\t\t<TR>\n";    
        s += "\t\t\t\t\t\t\t\t<TD align=center colspan=2>\n"; 
        s += "\t\t\t\t\t\t\t\t\t<INPUT class=frontbut NAME=command TYPE=SUBMIT VALUE=\"Submit For Activation\">\n"; 
        s += "\t\t\t\t\t\t\t\t</TD>\n\t\t\t\t\t\t\t</TR>\n"; 
        String command = zabinfo.getParameter("command");
                        if (command == null) { command = ""; }            
                        // The button's VALUE text is what arrives as command, so this string must
                        // stay identical to the submit button's VALUE above.
                        if (command.equals("Submit For Activation")) {
                             // The request body joins the form values with machine values from
                             // MiscUtils as comma- and newline-separated lines.
                             String bodyText = "Company Name: "+zabinfo.getParameter("companyName")+",\n"
                                                +"Address: "+zabinfo.getParameter("CompanyAddress")+",\n"
                                                +"Phone: "+zabinfo.getParameter("phone")+",\n"
                                                +"File Location: "+zabinfo.getParameter("filelocation")+",\n"
                                                +"Bios:"+MiscUtils.getWhereAreUs() +",\n"
                                                +"Number:"+MiscUtils.getWhereAmI() +",\n"
                                                +"ProcessID:"+MiscUtils.getWhereAmIProcessed()+",\n"
                                                +"ID: "+"PRODUCT-ID-PLACEHOLDER";
                            
                                String f = "";
                                // os 0 treats filelocation as a drive letter, so "d" gives
                                // "d:\ZABActivationFile.txt"; os 4 uses it as a directory prefix
                                // directly, so it needs its own trailing separator. Any other os
                                // leaves the path empty and opening the file fails.
                                if (zabinfo.os==0) {
                                    f = zabinfo.getParameter("filelocation")+":\\ZABActivationFile.txt";
                                }
                                else if (zabinfo.os==4) {
                                    f = zabinfo.getParameter("filelocation")+"ZABActivationFile.txt"; 
                                }
                                if (result.equals("false")) {
                                s += "\t\t\t\t\t\t\t<TR>\n\t\t\t\t\t\t\t\t<TD align=left colspan=2>\t\t\t\t\t\t\t\t\t<SPAN class=keytext>Having problem with internet connection.<br>Please find the file \""+f+"\" and email to activation@mail.example</SPAN>"        
                                + "\t\t\t\t\t\t\t\t</TD>\n"                     
                                +"\t\t\t\t\t\t\t</TR>\n";  
                                }
                                // Write the serialized, ciphered activation request to the chosen file
                                try {
                                    FileOutputStream fo = new FileOutputStream(f);
                                    ByteArrayOutputStream ba = new ByteArrayOutputStream();
                                    // The String is serialized into memory first and flushed so
                                    // that every byte is in ba before ciphering.
                                    ObjectOutputStream o = new ObjectOutputStream(ba);
                                    o.writeObject(bodyText);
                                    o.flush();
                                    byte[] b = ba.toByteArray();
                                    b = zabConf.cipher(b);
                                    // The buffer is reset and refilled with the ciphered bytes, so
                                    // only those reach the file.
                                    ba.reset();
                                    ba.write(b); ba.writeTo(fo);
                                    fo.close();
                                } catch(Exception ex) { System.err.println("WriteError:"+ex.getMessage()); }
            }  
        s += "\t\t\t\t\t\t</TABLE>\n";
        s += "\t\t\t\t\t</TD>\n";
        s += "\t\t\t\t</TR>\n";
        s += "\t\t\t</TABLE>\n";
        s += "\t\t\t<img id=\"top\" src=\"images/bottom.png\" alt=\"\" width=400>\n";
        s += "\t\t</TD>\n\t</TR>\n";
        s += "</TABLE>\n";
        s += "</TD></TR></TABLE>";
        s += "</FORM>";
        return s;
    }
       
/**
 * pageName must contain a space: everything from the first space onward, space included, is split
 * on commas into table names. A name starting with '-' has that dash removed and its table
 * removed; any other name has its table created, in list order. The per-table output is
 * concatenated into one HTML report.
 */
public static String initdb(zabInfo zabinfo, String pageName) {

        String s2 = "";
        // indexOf returns -1 when there is no space, and substring(-1) then throws.
        String value = pageName.substring(pageName.indexOf(' '));
        String[] sa = zabTools.parse(value, ",");
        for (int i=0; i<sa.length; i++) {
            if (sa[i].charAt(0)=='-') {
                sa[i] = sa[i].substring(1);
                s2 += "<P><b>Deleting table: "+sa[i]+"</b><br>";
                // Both branches build the definition from the same field table so that Remove and
                // Create work from one table description.
                zabTableDef table = new zabTableDef(sa[i], zabConf.fieldsTable, zabinfo);
                s2 += table.Remove(zabinfo);
            }
            else {
                s2 += "<P><b>Creating table: "+sa[i]+"</b><br>";
                zabTableDef table = new zabTableDef(sa[i], zabConf.fieldsTable, zabinfo);
                s2 += table.Create(zabinfo);
            }
        }
        s2 += "<br>";
        return s2;
    }

    /**
     * The ampersand is replaced first so the entities added by later replacements are not escaped
     * again; a null argument becomes the text "null".
     */
    private static String escapeHtml(String v) {
        return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
    


 
}
