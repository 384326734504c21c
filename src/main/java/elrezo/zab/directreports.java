/*
 * Opens report files and either prints them or exports them. getResult sends commands starting
 * with 'd' to direct, which chooses a path by the character at index 6. directPosPrint opens the
 * named .rpt, connects its data source, sets the zid and dornum parameters, and prints to a client
 * terminal's printer or to the server default. directOtherPrint reads a semicolon spec of typed
 * prompts, then exports to the response in the chosen format or prints. Report SDK errors are
 * logged and returned as a message; every other path returns the empty string.
 */
package elrezo.zab;

import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.document.OpenReportOptions;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class directreports implements zabInterface {
    public zabInfo zabinfo = null ;
    public zabFields field = null ;
    public zabForm form = null ;
    public String id = null ;
    /**
     * Holds the parsed argument of the latest call; each print method overwrites it.
     */
    String sa[] = null ;
    static final char DQUOTE = '"' ;
    public void setData(zabInfo zabinfo) {
        this.zabinfo = zabinfo ;
		id = (String) zabinfo.ses.getAttribute("id") ;
    }
    public void setForm(zabForm form) {
        this.form = form ;
    }
    public void setField(zabFields field) {
        this.field = field ;
    }
    public String getResult(String command) {
        Argument arg = new Argument(command) ;
        // Splitting on braces gives the arg and command strings that direct uses.
        Argument larg = new Argument(command,'{','}') ;
        switch (arg.c0) {
			case 'd' :
				return direct(larg.arg, larg.command) ;
            default :
                break ;
        }
        return "" ;
    }
    /**
     * Returns the field vector stored for the current form, or null when none is stored.
     */
    public Vector getVector() {
        Vector v = null ;
        if (zabinfo.fields.get(zabinfo.currentForm) != null) {
            v = (Vector) zabinfo.fields.get(zabinfo.currentForm) ;
        }
        return v ;
    }
	public String direct (String arg, String command) {
		// The command must have at least seven characters: 'p' at index 6 selects POS printing,
		// 'o' other output, and anything else returns "".
		switch (command.charAt(6)) {
			case 'p' :
				return directPosPrint (arg) ;
			case 'o' :
				return directOtherPrint (arg) ;
		}
		return "" ;
	}
    public String directPosPrint(String arg) {
		
		// Expects at least three comma entries: the report name without .rpt, a key whose value
		// becomes dornum, and the view type.
		sa = zabTools.parse(arg,",");
		ReportClientDocument clientDoc = null ;
		String reportName = sa[0]+".rpt";
		
		int prompt0 = zabTools.getInt(id);
		String prompt1 = zabinfo.get(sa[1]) ;
		String rptViewType = sa[2] ;
		
		try { 		
			
			// clientDoc was just set to null, so this block always runs.
			if(clientDoc == null) {
				
				clientDoc = new ReportClientDocument();
				
				clientDoc.setReportAppServer("inproc:jrc") ;
				
				clientDoc.open(reportName, OpenReportOptions._openAsReadOnly) ;
				
				// The data source is switched and logged on before the parameters are set and the
				// report is printed.
				zabCRViewer.changeDataSource(clientDoc) ;
				
				zabCRViewer.logonDataSource(clientDoc) ;
				
				zabCRViewer.addDiscreteParameterValue(clientDoc, "", "zid", prompt0);
				zabCRViewer.addDiscreteParameterValue(clientDoc, "", "dornum", prompt1);
				
				// Only DP and DP1 do anything; any other view type prints nothing and returns "".
				switch (rptViewType) {
					case "DP" : 
						String pprinterName = "RONGTA RP80 Printer";
						// Looks up the printer of the active POS Terminal code whose IP address
						// matches the client. The first row is used, and the fixed name is kept
						// when nothing matches.
						String getPrinterNameSql = "select xprintername from xcodes where xtype='POS Terminal' and zactive='1' and xipaddress = '" + 
														zabinfo.req.getRemoteAddr() + "'" ;
							String datarow[] = zabinfo.getSqlValues(getPrinterNameSql);
							if(datarow != null) {
								pprinterName = datarow[0] ;
							}
						// Builds a network path of two backslashes, the client address, a
						// backslash and the printer name.
						String pprinter = "\\\\" + zabinfo.req.getRemoteAddr() + "\\" + pprinterName ;
						// printer name should be network path
						System.err.println ("printer "+pprinter);
						zabCRViewer.printToServer(clientDoc, pprinter) ;
						break ;
					case "DP1" : 
					PrintService printService = javax.print.PrintServiceLookup.lookupDefaultPrintService();
						// Uses the server's default print service; when there is none, the literal
						// "default printer" is passed.
						zabCRViewer.printToServer(clientDoc, printService == null ? "default printer" : printService.getName()) ;
						break ;
				}
				
				
			} 
		} catch(ReportSDKExceptionBase ex) {
			System.err.println ("report print failed: " + ex.getMessage());
			ex.printStackTrace();
			return "Report print failed: " + ex.getMessage();
		}
		return "";
		
    }
	public String directOtherPrint(String arg) {
		// Expects seven semicolon entries: report name, prompt count, prompt types, field names,
		// value keys, save file name and view type.
		sa = zabTools.parse(arg,";");
		ReportClientDocument clientDoc = null ;
		Integer keygrp = 0 ;
		String srText = "";
		BigDecimal total = new BigDecimal("0.00");
		
		String reportName = sa[0]+".rpt";
		// The prompt count drives the loop, so the type, field and value lists must each have at
		// least that many entries.
		int parmTotal = zabTools.getInt(sa[1]);
		String[] prompt = zabTools.parse(sa[2],",");
		String[] fields = zabTools.parse(sa[3],",");
		String[] promptVal = zabTools.parse(sa[4],",");
		String rptSaveFileName = sa[5] ;
		String rptViewType = sa[6] ;
		
		try { 
			
			if(clientDoc == null) {
				clientDoc = new ReportClientDocument();
				clientDoc.setReportAppServer("inproc:jrc") ;
				clientDoc.open(reportName, OpenReportOptions._openAsReadOnly) ;
				zabCRViewer.changeDataSource(clientDoc) ;
				zabCRViewer.logonDataSource(clientDoc) ;
				
				for (int i = 0; i < parmTotal; i++) {
						// Each value is read through zabinfo.get(key) and converted: dt as a date,
						// nm as a BigDecimal, st as a string, in as an int. An unknown type code
						// sets no parameter.
						switch (prompt[i]) {
							case "dt" : zabCRViewer.addDiscreteParameterValue(clientDoc, "", fields[i], zabTools.getDate(zabinfo.get(promptVal[i])));
							break;
							case "nm" : zabCRViewer.addDiscreteParameterValue(clientDoc, "", fields[i], zabTools.getBigDecimal(zabinfo.get(promptVal[i])));
							break;
							case "st" : zabCRViewer.addDiscreteParameterValue(clientDoc, "", fields[i], zabinfo.get(promptVal[i]));
							break;
							case "in" : zabCRViewer.addDiscreteParameterValue(clientDoc, "", fields[i], zabTools.getInt(zabinfo.get(promptVal[i])));
							break;
						}
				}
				
				
				// Each export format writes to the response under the save file name; the final
				// flag is false for PDF and the default path and true for the others.
				switch(rptViewType) {
					case "Excel" : 
					zabCRViewer.exportExcel(clientDoc, zabinfo.res, rptSaveFileName, true); 
					break ; 
					case "PDF" : 
					zabCRViewer.exportPDF(clientDoc, zabinfo.res, rptSaveFileName, false); 
					break ; 
					case "RTF" : 
					zabCRViewer.exportRTF(clientDoc, zabinfo.res, rptSaveFileName, true) ; 
					break ; 
					case "RTFEditable" : 
					zabCRViewer.exportRTFEditable(clientDoc, zabinfo.res, rptSaveFileName, true) ; 
					break ; 
					case "ExcelDataOnly" : 
					zabCRViewer.exportExcelDataOnly(clientDoc, zabinfo.res, rptSaveFileName, true); 
					break ; 
					case "CSV" : 
					zabCRViewer.exportCSV(clientDoc, zabinfo.res, rptSaveFileName, true); 
					break ; 
					case "PDF Attachment" :
					// This type takes its file name from the second field name instead of the save
					// entry, so at least two field names are required.
					rptSaveFileName = fields[1] ;
					zabCRViewer.exportPDF(clientDoc, zabinfo.res, rptSaveFileName, true) ;
					break ;
					case "DP" : 
						String printerName = "RONGTA RP80 Printer";
						String getPrinterNameSql = "select xprintername from xcodes where xtype='POS Terminal' and zactive='1' and xipaddress = '" + 
														zabinfo.req.getRemoteAddr() + "'" ;
							String datarow[] = zabinfo.getSqlValues(getPrinterNameSql);
							if(datarow != null) {
								printerName = datarow[0] ;
							}
						String printer = "\\\\" + zabinfo.req.getRemoteAddr() + "\\" + printerName ;
						// printer name should be network path
						System.err.println ("printer "+printer);
						zabCRViewer.printToServer(clientDoc, printer) ;
						break ;
					case "DP1" : 
					PrintService printService = javax.print.PrintServiceLookup.lookupDefaultPrintService();
						zabCRViewer.printToServer(clientDoc, printService == null ? "default printer" : printService.getName()) ;
						break ;
						
					// Any unrecognised view type is exported as PDF, the same as "PDF".
					default : 
					zabCRViewer.exportPDF(clientDoc, zabinfo.res, rptSaveFileName, false); 
					break ;
					
				}
				
				
			} 
		} catch(ReportSDKExceptionBase ex) {
			System.err.println ("report export failed: " + ex.getMessage());
			ex.printStackTrace();
			return "Report export failed: " + ex.getMessage();
		}
		catch (IOException ex) {
			System.err.println ("report export failed: " + ex.getMessage());
			ex.printStackTrace();
			return "Report export failed: " + ex.getMessage();
		}
		return "";   
		
	}
}
