/*
 * Turns separator-delimited command strings into report work: it either runs a report engine
 * document in-process, printing it on a server-side printer or exporting it to the HTTP response
 * or a folder, or it builds HTML forms that post report parameters to a report URL. getResult
 * chooses the branch from the command's first character. direct and getReport then choose further
 * by a fixed character position in the command word. Every path reads values through the zabInfo
 * given to setData, so setData must run first. The forms built for getReport's d, j and r branches
 * are collected in zabinfo.globals under *reportholder and the call returns an empty string; the
 * other methods return their HTML or a status text directly.
 */
package elrezo.zab;

import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.document.OpenReportOptions;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.commons.io.FileUtils;

/**
 * Per-request state is held in fields: the zabInfo from setData, the session id read from it, and
 * parts, which every parsing method overwrites, so its content reflects only the most recent call.
 */
public class careportspdf implements zabInterface {
	
	
	public zabInfo  zabinfo=null;
	public zabFields field=null;
	public zabForm form = null;
	/**
	 * The session attribute id as read in setData; directPosPrint converts it into the integer zid
	 * parameter, while the form builders read the same attribute again into a local.
	 */
	public String          id = null;
	/**
	 * The pieces of the latest command argument, reassigned at the start of each parsing method;
	 * getReport and getDirectPrint reassign it a second time to the comma-split value keys.
	 */
	String     parts [] = null;
	final static char DQUOTE='"';
	/**
	 * Escapes a value for use inside a double-quoted HTML attribute; null passes through as null,
	 * so callers that concatenate the result would print the word null.
	 */
	private static String escAttr(String v) {
		if (v == null) return null;
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again: a"b becomes a&quot;b, whereas replacing & last would turn it into
		// a&amp;quot;b.
		return v.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
	/**
	 * Must be called before any other method, since they all dereference zabinfo; it also caches
	 * the session id that later becomes the first report parameter.
	 */
	public void setData(zabInfo in) {
		zabinfo=in;
		id=(String) zabinfo.ses.getAttribute("id");
	}
	public void setForm(zabForm f) {form=f;}
	public void setField(zabFields f) {
		field=f;
	}
	public String getResult(String in) {
		// Two Argument views of the same input: a0 supplies the selecting character c0, and a1,
		// built with the brace pair, supplies the command word and the argument text passed on to
		// the handlers.
		Argument a0=new Argument(in);
		Argument a1=new Argument(in,'{','}');
		switch (a0.c0)
	    {
	    case 'd':return direct(a1.arg,a1.command);
	    case 'g':return getReport(a1.arg,a1.command);
	    case 'c':return createPDF(a1.arg);
	    }
	    // Any selector other than d, g or c falls through to an empty result.
	    return "";
		
	}
	/**
	 * Returns the Vector stored in zabinfo.fields under the current form's key, or null when that
	 * key has no entry.
	 */
	public Vector getVector() {
		Vector a=null;
		if (zabinfo.fields.get(zabinfo.currentForm)!=null) {
			a=(Vector) zabinfo.fields.get(zabinfo.currentForm);
		}
		return a;
	}
	/**
	 * Branches on the seventh character of the command word (index 6): o runs directOtherPrint, p
	 * runs directPosPrint, and anything else returns empty; a word shorter than seven characters
	 * throws StringIndexOutOfBoundsException.
	 */
	public String direct(String s, String c) {
		 switch (c.charAt(6))
		    { 
		    	case 'o':return directOtherPrint(s);
		    	case 'p': return directPosPrint(s);
		    }
		 return "";
	}
	/**
	 * Branches on the fourth character (index 3): a returns ASPX form HTML, while d, j and r add a
	 * form to the shared *reportholder block; a word shorter than four characters throws.
	 */
	public String getReport(String s, String c) {
		 // Case r calls the one-argument getReport overload, not this method again, so there is no
		 // recursion.
		 switch (c.charAt(3))
		    { 
		    	case 'a':return getAspReport(s);
		    	case 'd':return getDirectPrint(s);
		    	case 'j':return getJspReport(s);
		    	case 'r':return getReport(s);
		    	
		    }
		 return "";
	}
	/**
	 * Expects three comma-separated pieces: the report name without .rpt, the zabinfo key whose
	 * value becomes the dornum parameter, and the view type DP or DP1; an unknown view type prints
	 * nothing and still returns an empty string.
	 */
	public String directPosPrint(String in) {
		parts= zabTools.parse(in,",");
		ReportClientDocument crDoc = null;
		String reportName = parts[0]+".rpt";
		// The session id is converted to an int for the zid parameter, so it must hold digits for
		// zabTools.getInt to produce a meaningful value.
		int   prompt0    = zabTools.getInt(id);
        String   prompt1    = zabinfo.get(parts[1]);
        String viewtype=parts[2];
        
        
        
        // This printer name is the fallback for the DP branch when no active terminal row matches
        // the client's address.
        String printerName = "RONGTA RP80 Printer";
	  try
	   { 
		 if (crDoc==null) {
	      // The document is opened read-only through the in-process engine before its data source
	      // is switched, logged on and given parameters, because those calls act on an open
	      // document.
	      crDoc = new ReportClientDocument();			
	      crDoc.setReportAppServer("inproc:jrc"); 
	      crDoc.open(reportName,OpenReportOptions._openAsReadOnly);
	      zabCRViewer.changeDataSource(crDoc);
		  zabCRViewer.logonDataSource(crDoc);
		  // The report must declare discrete parameters named zid and dornum; the empty first
		  // argument is passed the same way in every call in this class.
		  zabCRViewer.addDiscreteParameterValue(crDoc,"","zid",prompt0);
		  zabCRViewer.addDiscreteParameterValue(crDoc,"","dornum",prompt1);
		 }
		  
		  switch (viewtype) {
		  case  "DP1":
			  // DP1 prints on the server's default print service; when none is registered, the
			  // literal text default printer is passed as the printer name instead.
			  PrintService defaultPrinter = PrintServiceLookup.lookupDefaultPrintService();
				 zabCRViewer.printToServer(crDoc,defaultPrinter == null ? "default printer" : defaultPrinter.getName());
			  break;
		  case "DP":
		  			// Finds the printer configured for the requesting client by matching its
		  			// remote address against active POS terminal rows in xcodes.
		  			String sql="select xprintername from xcodes where xtype='POS Terminal' and zactive='1' and xipaddress = '"+zabinfo.req.getRemoteAddr()+"'";
		  			String[] get=zabinfo.getSqlValues(sql);
		 		
		  			// Only the first returned column is used; when the query yields null, the
		  			// fallback name stays.
		  			if (get!=null) {
		  		      printerName = get[0];
		  		    }
		  			// shared printer on the requesting terminal
		  			printerName = "\\\\"+zabinfo.req.getRemoteAddr()+"\\"+printerName;
					
					// The name, looked up or fallback, is first prefixed with two backslashes, the
					// client address and one backslash, so it names a printer shared by the
					// requesting machine; findPrintService resolves that to a service whose own
					// name is printed to.
					PrintService myPrintService =PrintUtility.findPrintService(printerName);
					
					zabCRViewer.printToServer(crDoc,myPrintService.getName());
					
		  			break;
		  default:break;
		  }
	     }
		catch (ReportSDKExceptionBase e)
	    {
			e.printStackTrace();
			// Report engine errors are logged to standard error and reported to the caller as this
			// fixed text; success and unknown view types both return an empty string.
			return "Printing failed";
		}
	  
	    return "" ;
		
	}
	/**
	 * Expects seven semicolon-separated pieces: report name, prompt count, comma lists of prompt
	 * types, prompt names and zabinfo value keys, output file name, and view type. For example
	 * inv;2;in,dt;docnum,fdate;xnum,xdate;inv1;PDF sets docnum from the integer of
	 * zabinfo.get(xnum), sets fdate as a date, then exports inv1 as PDF.
	 */
	public String directOtherPrint(String in) {
		parts= zabTools.parse(in,";");
		Integer prompti= 0;
		String   prompts = "";
		BigDecimal promptm = new BigDecimal ("0.00");
	
		String reportName = parts[0]+".rpt";
		
		// The loop below runs promptSize times, so each of the three comma lists needs at least
		// that many entries or indexing throws ArrayIndexOutOfBoundsException.
		int   promptSize    = zabTools.getInt(parts[1]);
		 String promptType[]    = zabTools.parse(parts[2],",");
		 String promptName[]    = zabTools.parse(parts[3],",");
		 String paramValue[]    = zabTools.parse(parts[4],",");
		 String pdfFileName=parts[5];
		
		 String viewtype=parts[6];
		
		try
		   { 
			 ReportClientDocument crDoc = null;
			 if (crDoc==null) {
				 crDoc = new ReportClientDocument();			
			      crDoc.setReportAppServer("inproc:jrc"); 
				  crDoc.open(reportName,OpenReportOptions._openAsReadOnly);
				  zabCRViewer.changeDataSource(crDoc);
				  zabCRViewer.logonDataSource(crDoc);
				  for (int i = 0; i < promptSize; i++)
				  {
				    switch(promptType[i])
				    {
				      // in converts through getInt, st passes the looked-up text unchanged, nm
				      // converts to BigDecimal and dt to a date; an unrecognised type code leaves
				      // that report parameter unset.
				      case "in":prompti = zabTools.getInt(zabinfo.get(paramValue[i]));zabCRViewer.addDiscreteParameterValue(crDoc,"",promptName[i],prompti);break;
				      case "st":prompts = zabinfo.get(paramValue[i]);zabCRViewer.addDiscreteParameterValue(crDoc,"",promptName[i],prompts);break;
				      case "nm":promptm = zabTools.getBigDecimal(zabinfo.get(paramValue[i]));zabCRViewer.addDiscreteParameterValue(crDoc,"",promptName[i],promptm);break;
				      case "dt":zabCRViewer.addDiscreteParameterValue(crDoc,"",promptName[i],zabTools.getDate(zabinfo.get(paramValue[i])));break;
				      default:break;
				    }
				   }
			 }
			  
			  // Each export writes to zabinfo.res under pdfFileName and returns an empty string;
			  // the boolean passed differs by format, with plain PDF passing false.
			  switch (viewtype) {
			  case  "Excel":zabCRViewer.exportExcel(crDoc,zabinfo.res,pdfFileName,true);return("");
			  case  "ExcelDataOnly":zabCRViewer.exportExcelDataOnly(crDoc,zabinfo.res,pdfFileName,true);return("");
			  case  "CSV":zabCRViewer.exportCSV(crDoc,zabinfo.res,pdfFileName,true);return("");
			  case  "DP1":
				  PrintService defaultPrinter = PrintServiceLookup.lookupDefaultPrintService();
					zabCRViewer.printToServer(crDoc,defaultPrinter == null ? "default printer" : defaultPrinter.getName());
			  return("");
			  case "PDF":zabCRViewer.exportPDF(crDoc,zabinfo.res,pdfFileName,false);return("");
			  // PDF Attachment ignores the supplied file name and uses the second prompt name
			  // instead, so it needs at least two prompt names, then exports with the flag set to
			  // true.
			  case "PDF Attachment":pdfFileName = promptName[1]; 
			  			zabCRViewer.exportPDF(crDoc,zabinfo.res,pdfFileName,true);return("");
			  case "RTF":zabCRViewer.exportRTF(crDoc,zabinfo.res,pdfFileName,true);return("");
			  case "RTFEditable":zabCRViewer.exportRTFEditable(crDoc,zabinfo.res,pdfFileName,true);return("");
			  // DP repeats directPosPrint's terminal lookup: printer name from xcodes by client
			  // address, the hard-coded fallback otherwise, then the shared-printer path built
			  // from the client address.
			  case "DP":	String printerName = "RONGTA RP80 Printer";
			  
			  			String sql="select xprintername from xcodes where xtype='POS Terminal' and zactive='1' and xipaddress = '"+zabinfo.req.getRemoteAddr()+"'";
			  			String[] get=zabinfo.getSqlValues(sql);
			 		
			  			if (get!=null) {
			  		      printerName = get[0];
			  		    }
			  			// shared printer on the requesting terminal
			  			printerName = "\\\\"+zabinfo.req.getRemoteAddr()+"\\"+printerName;
						
						PrintService myPrintService =PrintUtility.findPrintService(printerName);
						
						zabCRViewer.printToServer(crDoc,myPrintService.getName());
						return("");
			  // An unrecognised view type still exports a PDF to the response, then falls through
			  // to the empty return.
			  default:zabCRViewer.exportPDF(crDoc,zabinfo.res,pdfFileName,false);break;
			  }
			  
			
		   }
			catch (ReportSDKExceptionBase e)
		    {
		    	e.printStackTrace();
		    	return "Printing failed";
		    }
			catch (IOException ioe) {
				ioe.printStackTrace();
				// I/O failures from the export calls are reported with the same text as report
				// engine errors.
				return "Printing failed";
			}
		
		return "";
	}
/**
 * Same first five pieces as directOtherPrint; piece 5 is the zabinfo key of a SQL query and piece
 * 6 the key of an output folder. The report is run once per row the query returns, and each result
 * is written into the folder named after that row's value.
 */
public String createPDF(String in) {
		
		parts= zabTools.parse(in,";");
		Integer prompti= 0;
		String   prompts = "";
		BigDecimal promptm = new BigDecimal ("0.00");
	
		String reportName = parts[0]+".rpt";
		
		int   promptSize    = zabTools.getInt(parts[1]);
		 String promptType[]    = zabTools.parse(parts[2],",");
		 String promptName[]    = zabTools.parse(parts[3],",");
		 String paramValue[]    = zabTools.parse(parts[4],",");
		 String pdfFileName="";		 
		 String pdfFileName2="";
		 String querystring=zabinfo.get(parts[5]);
		 String pdffolder=zabinfo.get(parts[6]);
		 
		 String values="";
		 
		 String viewtype="";
			// The folder is emptied before any report runs; every exception, including one for a
			// missing folder, is swallowed so the export loop still starts.
			File folder = new File(pdffolder);
			try {
				FileUtils.cleanDirectory(folder);
			} catch (Exception e) {
			}
			
			// the parameter named in the query receives each result row's value
			for (int i = 0; i < paramValue.length; i++) {
				
				// The first value key found in the query text names the parameter that will take
				// each row's value, and the loop stops there; a match at index 0 is not accepted
				// because the test is k greater than zero.
				int k=querystring.indexOf(paramValue[i]);
				if (k>0) {
					pdfFileName=paramValue[i];
					break;
				}
			}
			
			 // With value keys xdate,xnum and a query containing xnum, rows D1 and D2 give two
			 // runs: xnum receives D1 then D2, xdate comes from zabinfo each time, and the files
			 // are named D1 and D2.
			 String vecstr[]=zabinfo.getSqlValues(querystring);
			 
			 if (vecstr != null) {
				for (int i2 = 0; i2 < vecstr.length; i2++) {
				
				 // The row value serves both as the substituted parameter value and as the output
				 // file name.
				 pdfFileName2=vecstr[i2];
				 try{ 
				 ReportClientDocument crDoc = null;
				 if (crDoc==null) {
					 crDoc = new ReportClientDocument();			
					 crDoc.setReportAppServer("inproc:jrc"); 
					 crDoc.open(reportName,OpenReportOptions._openAsReadOnly);
					 zabCRViewer.changeDataSource(crDoc);
					 zabCRViewer.logonDataSource(crDoc);
					 for (int i = 0; i < promptSize; i++)
					 {
					 	    // When no key occurred in the query, pdfFileName is empty, so every
					 	    // parameter is looked up in zabinfo and all runs use the same values.
					 	    if (paramValue[i].equals(pdfFileName)){
					    	  values=pdfFileName2;
					    }else{ 
				    	  values=zabinfo.get(paramValue[i]);
				    }
				    switch(promptType[i])
				    {
					 case "in":prompti = zabTools.getInt(values);zabCRViewer.addDiscreteParameterValue(crDoc,"",promptName[i],prompti);break;
					 case "st":prompts = values;zabCRViewer.addDiscreteParameterValue(crDoc,"",promptName[i],prompts);break;
					 case "nm":promptm = zabTools.getBigDecimal(values);
		    			zabCRViewer.addDiscreteParameterValue(crDoc,"",promptName[i],promptm);break;
					 case "dt":zabCRViewer.addDiscreteParameterValue(crDoc,"",promptName[i],zabTools.getDate(values));break;
				  
				     default:break;
				    }
				   }
				 }
					  
					  // viewtype is set to an empty string above and never reassigned, so each row
					  // takes the default branch and is written directly into pdffolder.
					  switch (viewtype) {
					  case  "Excel":zabCRViewer.exportExcel(crDoc,zabinfo.res,pdfFileName2,true);continue;
					  case  "ExcelDataOnly":zabCRViewer.exportExcelDataOnly(crDoc,zabinfo.res,pdfFileName2,true);continue;
					  case  "CSV":zabCRViewer.exportCSV(crDoc,zabinfo.res,pdfFileName2,true);continue;
					  case "PDF":zabCRViewer.exportPDF(crDoc,zabinfo.res,pdfFileName2,false);continue;
					  case "PDF Attachment":pdfFileName2 = promptName[1];
					  			zabCRViewer.exportPDF(crDoc,zabinfo.res,pdfFileName2,true);continue;
					  case "RTF":zabCRViewer.exportRTF(crDoc,zabinfo.res,pdfFileName2,true);continue;
					  case "RTFEditable":zabCRViewer.exportRTFEditable(crDoc,zabinfo.res,pdfFileName2,true);continue;
					  
					  default:zabCRViewer.exportPDFDirectFile(crDoc,zabinfo.res,pdfFileName2,pdffolder,false);break;
					  }
			
			} catch (ReportSDKExceptionBase e)    {
				// A failure on one row is logged and the loop moves on to the next row; the method
				// returns an empty string whether or not any file was written.
				e.printStackTrace();
			    
			    }
				catch (IOException ioe) {
					ioe.printStackTrace();
				}
				
			}
							
		}
		  return("");
		
		
}

/**
 * Expects comma-separated report name, parameter count n, n zabinfo keys and a button label. With
 * n equal to 2, a,2,k1,k2,Run puts k1 and k2 into prompt1 and prompt2, and the label is read at
 * index 4.
 */
public String getReportold(String in) {
		String offer="";
		
	  parts= zabTools.parse(in,",");
	  String report = parts[0];
	  int paramsize =zabTools.getInt(parts[1]);
	  // Arrays hold n+1 slots and are filled from index 1, because prompt0 is always the session
	  // id rather than a looked-up value.
	  String [] prompt = new String[paramsize+1];
	  String [] prompttype = new String[paramsize+1];
	  int lastnum=1;
		for (int i = 0; i < paramsize; i++) {
			prompttype[i+1] = parts[i+2];
			prompt[i+1] = zabinfo.get(parts[i+2]);
			lastnum++;

		}

	  // After the loop lastnum equals n+1, so the label comes from parts[n+2], the piece right
	  // after the last key.
	  String buttName = parts[lastnum+1];
	  String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
	  String id=(String) zabinfo.ses.getAttribute("id");
	  offer=offer+"<table>";
	  offer=offer+"<tr>";
	  
	  offer=offer+"<td>";
	    // The submit first opens or reuses the window named Report through getReport, and the form
	    // targets that window; setCrystalDates' return value decides whether the submission goes
	    // ahead.
	    offer=offer+"<FORM target=\"Report\" onsubmit=\"getReport();return setCrystalDates()\" ACTION=\""+zabConf.reportURL+report+".rpt\" METHOD=POST name=\"reportform\">";
        offer=offer+"<input type=hidden name=promptOnRefresh value=\"0\">\n";
		offer=offer+"<input type=hidden name=prompt0 value=\""+id+"\" >\n";
		for (int i = 0; i < paramsize; i++) {
			prompttype[i+1] = parts[i+2];
		    prompt[i+1] = zabinfo.get(parts[i+2]);
			lastnum++;

	    }
		for (int i =1; i < paramsize+1; i++ ) {
			// A key containing date marks a value in yyyy-mm-dd layout, rewritten as
			// Date(yyyy,mm,dd) from fixed character positions; the value needs at least 10
			// characters or substring throws.
			if (prompttype[i].indexOf("date")>=0 ) {
				prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
		    }
			offer=offer+"<input type=hidden name=prompt"+i+" value=\""+prompt[i]+"\"> \n";
	    }
	    offer=offer+"<INPUT class=fbutton name=command type=SUBMIT value=\""+buttName+"\">";
	    offer=offer+"</form>";
	    offer=offer+"<script language=\"JavaScript\">\n";	    
		offer=offer+"function getReport() {\r\n";
		offer=offer+"  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n"; 
		offer=offer+"}\r\n";
		offer=offer+"function showhelp(help){\r\n";
		offer=offer+ "OpenWindow=window.open(\"help/\"+help, \"Help\", \"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600\")\r\n";
		offer=offer+"}\r\n";
		offer=offer+"</script>\n";
	    offer=offer+"</td>";
	    offer=offer+"</tr>";
	    offer=offer+"</table>";
	    return offer;
	}
/**
 * Expects semicolon-separated report name, count n, comma lists of data types, parameter names and
 * value keys, button label, and optionally a seventh careportcount row number. Here n includes
 * prompt0, so only n-1 value keys are read: with n equal to 3, keys 0 and 1 fill prompt1 and
 * prompt2.
 */
public String getReport(String in) {
	String offer="";
	String command=zabinfo.getParameter("command");
	if (command==null)command="";
	String reportholder = (String) zabinfo.globals.get("*reportholder");
	if (reportholder==null) reportholder = "";
	
    String[] s;
    parts= zabTools.parse(in,";");
    String  pkeyval="",pkey="",table="",sql="";
    int rptcount = 0;
    // With a seventh piece, the careportcount row supplies a table and primary-key column that are
    // forwarded with the form; when the row is missing both stay empty and nothing is added.
    if (parts.length==7) { 
    	sql = "select xtable,zpkey from careportcount where xrow="+zabTools.getInt(parts[6]);
    	s = zabinfo.getSqlRow(sql);
		if (s!=null) {
			table=s[0];
			pkey=s[1];
		}
    }
    String  report=parts[0].trim();
    int     paramsize   = zabTools.getInt(parts[1]);
    // Commas in the type and name lists are replaced by tildes before they go into hidden fields.
    String  datatypes=parts[2].trim().replaceAll(",", "~");
    String  parameternames=parts[3].trim().replaceAll(",", "~");
    String  parameterstrings=parts[4].trim();
    String  buttName=parts[5].trim();
    
    // parts now holds only the value keys, which is why the loops below index them from 0.
    parts = zabTools.parse(parts[4].trim(),",");
    String [] prompt = new String[paramsize];
    String [] prompttype = new String[paramsize];
    int lastnum=1;
	for (int i = 0; i < paramsize-1; i++) {
		prompttype[i+1] = parts[i];
		prompt[i+1] = zabinfo.get(parts[i]);
		lastnum++;

	}

    
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    // Only the first form on a page opens the reportholder table; later forms are appended in
    // their own cells.
    if (reportholder.equals("")) {
    offer=offer+"<TABLE  id=\"reportholder\" class=\"reportholder\" border=0 cellpadding=0 cellspacing=2><TR><TD>\n";
    }
    offer=offer+"<FORM target=\"Report\" onsubmit=\"getReport();\" ACTION=\"zabcrystal\" METHOD=POST name=\""+report+"\">\n";
    offer=offer+"<input type=hidden name=promptOnRefresh value=\"0\">\n";
    offer=offer+"<input type=hidden name=paramsize  value=\""+paramsize+"\">\n";
    offer=offer+"<input type=hidden name=datatypes  value=\""+datatypes+"\">\n";
    offer=offer+"<input type=hidden name=parameternames  value=\""+parameternames+"\">\n";
    offer=offer+"<input type=hidden name=reportname  value=\""+report+"\">\n";
	offer=offer+"<input type=hidden name=prompt0 value=\""+id+"\" >\n";
	for (int i = 0; i < paramsize-1; i++) {
		prompttype[i+1] = parts[i];
	    prompt[i+1] = zabinfo.get(parts[i]);
		lastnum++;

    }
	for (int i =1; i < paramsize; i++ ) {
		if (prompttype[i].indexOf("date")>=0 ) {
			prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
	    }
		offer=offer+"<input type=hidden name=prompt"+i+" value=\""+escAttr(prompt[i])+"\"> \n";
		// While a count table is known, pkeyval is overwritten on every pass, so the last prompt's
		// value is the one forwarded as the key.
		if (!table.equals("")) pkeyval=prompt[i]; 
    }
    // The three count fields are emitted only when both the table and the key value are non-empty.
    if (!table.equals("") && !pkeyval.equals("")) {
    	 offer=offer+"<input type=hidden name=rptcounttable  value=\""+table+"\">\n";
    	 offer=offer+"<input type=hidden name=rptcountpkey  value=\""+pkey+"\">\n";
    	 offer=offer+"<input type=hidden name=rptcountpkeyval  value=\""+escAttr(pkeyval)+"\">\n";
    }
    
    offer=offer+"<INPUT class=fbutton name=command type=SUBMIT value=\""+buttName+"\">\n";
    offer=offer+"</form>\n";
    offer=offer+"<script language=\"JavaScript\">\n";	    
	offer=offer+"function getReport() {\r\n";
	offer=offer+"  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n"; 
	offer=offer+"}\r\n";
	offer=offer+"function showhelp(help){\r\n";
	offer=offer+ "OpenWindow=window.open(\"help/\"+help, \"Help\", \"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600\")\r\n";
	offer=offer+"}\r\n";
	offer=offer+"</script>\n";
	offer=offer+"</td></tr></table>\n";
	
	if (!reportholder.equals("")) {
		// When the command is show and a form for this report name is already in the block,
		// nothing is appended, so repeated displays add no duplicate form; the substring test also
		// matches any report whose name contains this one.
		if (command.equalsIgnoreCase("show") && reportholder.indexOf(report)>=0) return "";
		reportholder = reportholder + "<TD align=left valign=\"top\">"+offer;
    } else {
    	reportholder = offer;
    }
    // The HTML is handed on through globals rather than returned, so the caller reads
    // *reportholder later and receives an empty string here.
    zabinfo.globals.put("*reportholder", reportholder);
    return "";
}
/**
 * Parses the same spec as getReport without the count lookup, but the posted form always sends
 * paramsize 2 and viewtype DP whatever count the spec gives, and it emits no script block.
 */
public String getDirectPrint(String in) {
	String offer="";
	String command=zabinfo.getParameter("command");
	if (command==null)command="";
	String reportholder = (String) zabinfo.globals.get("*reportholder");
	if (reportholder==null) reportholder = "";
	
    parts= zabTools.parse(in,";");
    
    String  report=parts[0].trim();
    int     paramsize   = zabTools.getInt(parts[1]);
    String  datatypes=parts[2].trim().replaceAll(",", "~");
    String  parameternames=parts[3].trim().replaceAll(",", "~");
    String  parameterstrings=parts[4].trim();
    String  buttName=parts[5].trim();
    parts = zabTools.parse(parts[4].trim(),",");
    
    
    String [] prompt = new String[paramsize];
    String [] prompttype = new String[paramsize];
    int lastnum=1;
	for (int i = 0; i < paramsize-1; i++) {
		prompttype[i+1] = parts[i];
		prompt[i+1] = zabinfo.get(parts[i]);
		lastnum++;

	}

    
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    if (reportholder.equals("")) {
    offer=offer+"<TABLE  id=\"reportholder\" class=\"reportholder\" border=0 cellpadding=0 cellspacing=2><TR><TD>\n";
    }
    offer=offer+"<FORM target=\"Report\" onsubmit=\"getReport();\" ACTION=\"zabcrystal\" METHOD=POST name=\""+report+"\">\n";
    offer=offer+"<input type=hidden name=promptOnRefresh value=\"0\">\n";
    offer=offer+"<input type=hidden name=paramsize  value=\"2\">\n";
    offer=offer+"<input type=hidden name=viewtype  value=\"DP\">\n";
    offer=offer+"<input type=hidden name=datatypes  value=\""+datatypes+"\">\n";
    offer=offer+"<input type=hidden name=parameternames  value=\""+parameternames+"\">\n";
    offer=offer+"<input type=hidden name=reportname  value=\""+report+"\">\n";
	offer=offer+"<input type=hidden name=prompt0 value=\""+id+"\" >\n";
	for (int i = 0; i < paramsize-1; i++) {
		prompttype[i+1] = parts[i];
	    prompt[i+1] = zabinfo.get(parts[i]);
		lastnum++;

    }
	for (int i =1; i < paramsize; i++ ) {
		if (prompttype[i].indexOf("date")>=0 ) {
			prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
	    }
		offer=offer+"<input type=hidden name=prompt" + i + " value=\"" + escAttr(prompt[i]) + "\"> \n";
    }
	offer = offer + "<INPUT class=fbutton name=command type=SUBMIT value=\"" + buttName + "\">\n";
    offer = offer + "</form>\n";
    offer = offer + "</td></tr></table>\n";
    
    if (!reportholder.equals("")) {
		if (command.equalsIgnoreCase("show") && reportholder.indexOf(report)>=0) return "";
		reportholder = reportholder + "<TD align=left valign=\"top\">" + offer;
    } else {
    	reportholder = offer;
    }
    zabinfo.globals.put("*reportholder", reportholder);
    return "";
}
/**
 * Comma-separated spec laid out like getReportold: report name, count n, n keys, button label at
 * parts[n+2]; the form posts to the JSP of that name and joins the shared reportholder block.
 */
public String getJspReport(String in) {
	String offer="";
	String command=zabinfo.getParameter("command");
	if (command==null)command="";
	String reportholder = (String) zabinfo.globals.get("*reportholder");
	if (reportholder==null) reportholder = "";
    parts= zabTools.parse(in,",");
    
    String  report=parts[0];
    int     paramsize   = zabTools.getInt(parts[1]);
    
    String [] prompt = new String[paramsize+1];
    String [] prompttype = new String[paramsize+1];
    int lastnum=1;
	for (int i = 0; i < paramsize; i++) {
		prompttype[i+1] = parts[i+2];
		prompt[i+1] = zabinfo.get(parts[i+2]);
		lastnum++;

	}

    String  buttName=parts[lastnum+1];
    
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    if (reportholder.equals("")) {
    offer=offer+"<TABLE  id=\"reportholder\" class=\"reportholder\" border=0 cellpadding=0 cellspacing=2><TR><TD>\n";
    }
    // The action path is built with a backslash between jspreports and the report name, exactly as
    // written here.
    offer=offer+"<FORM target=\"Report\" onsubmit=\"getReport();\" ACTION=\"jspreports\\"+report+".jsp\" METHOD=POST name=\""+report+"\">\n";
    offer=offer+"<input type=hidden name=promptOnRefresh value=\"0\">\n";
	offer=offer+"<input type=hidden name=prompt0 value=\""+id+"\" >\n";
	for (int i = 0; i < paramsize; i++) {
		prompttype[i+1] = parts[i+2];
	    prompt[i+1] = zabinfo.get(parts[i+2]);
		lastnum++;

    }
	for (int i =1; i < paramsize+1; i++ ) {
		if (prompttype[i].indexOf("date")>=0 ) {
			prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
	    }
		offer=offer+"<input type=hidden name=prompt"+i+" value=\""+escAttr(prompt[i])+"\"> \n";
    }
	offer=offer+"<INPUT class=fbutton name=command type=SUBMIT value=\""+buttName+"\">\n";
    offer=offer+"</form>\n";
    offer=offer+"<script language=\"JavaScript\">\n";	    
	offer=offer+"function getReport() {\r\n";
	offer=offer+"  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n"; 
	offer=offer+"}\r\n";
	offer=offer+"function showhelp(help){\r\n";
	offer=offer+ "OpenWindow=window.open(\"help/\"+help, \"Help\", \"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600\")\r\n";
	offer=offer+"}\r\n";
	offer=offer+"</script>\n";
	offer=offer+"</td></tr></table>\n";
	
	if (!reportholder.equals("")) {
		if (command.equalsIgnoreCase("show") && reportholder.indexOf(report)>=0) return "";
		reportholder = reportholder + "<TD align=left valign=\"top\">"+offer;
    } else {
    	reportholder = offer;
    }
    zabinfo.globals.put("*reportholder", reportholder);
    return "";
}

/**
 * Same spec and hidden fields as getReportold, but posts to the ASPX page at reportURL, escapes
 * prompt values, and returns the HTML instead of storing it.
 */
public String getAspReport(String in) {
		String offer="";
		
	    
	    parts= zabTools.parse(in,",");
	    String report = parts[0];
	    int paramsize =zabTools.getInt(parts[1]);
	    String [] prompt = new String[paramsize+1];
	    String [] prompttype = new String[paramsize+1];
	    int lastnum=1;
		for (int i = 0; i < paramsize; i++) {
			prompttype[i+1] = parts[i+2];
			prompt[i+1] = zabinfo.get(parts[i+2]);
			lastnum++;

		}

	    String buttName = parts[lastnum+1];
	    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
	    String id=(String) zabinfo.ses.getAttribute("id");
	    offer=offer+"<table>";
	    offer=offer+"<tr>";
 
	    offer=offer+"<td>";
	    offer=offer+"<FORM target=\"Report\" onsubmit=\"getReport();\" ACTION=\""+zabConf.reportURL+report+".aspx\" METHOD=POST name=\"reportform\">";
		offer=offer+"<input type=hidden name=promptOnRefresh value=\"0\">\n";
		offer=offer+"<input type=hidden name=prompt0 value=\""+id+"\" >\n";
		for (int i = 0; i < paramsize; i++) {
			prompttype[i+1] = parts[i+2];
		    prompt[i+1] = zabinfo.get(parts[i+2]);
		    
			lastnum++;

	    }
		for (int i =1; i < paramsize+1; i++ ) {
			if (prompttype[i].indexOf("date")>=0 ) {
				prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
		    }
			offer=offer+"<input type=hidden name=prompt"+i+" value=\""+escAttr(prompt[i])+"\"> \n";
	    }
	    
	    offer=offer+"<INPUT class=fbutton name=command type=SUBMIT value=\""+buttName+"\">";
	    offer=offer+"</form>";
	    offer=offer+"<script language=\"JavaScript\">\n";	    
		offer=offer+"function getReport() {\r\n";
		offer=offer+"  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n"; 
		offer=offer+"}\r\n";
		offer=offer+"function showhelp(help){\r\n";
		offer=offer+ "OpenWindow=window.open(\"help/\"+help, \"Help\", \"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600\")\r\n";
		offer=offer+"}\r\n";
		offer=offer+"</script>\n";
	    offer=offer+"</td></tr></table>";
	    
	    return offer;
	}
/**
 * Hidden fields are named after the zabinfo keys themselves rather than prompt1 to promptN, and
 * the session id travels as zid; the login fields come from zabConf values.
 */
public String getJasper(String in) {
	String offer="";
	
	    
	    parts= zabTools.parse(in,",");
	    String report = parts[0];
	    int paramsize =zabTools.getInt(parts[1]);
	    String [] promptname = new String[paramsize+1];
	    String [] prompt = new String[paramsize+1];
	    String [] prompttype = new String[paramsize+1];
	    int lastnum=1;
		for (int i = 0; i < paramsize; i++) {
			prompttype[i+1] = parts[i+2];
			prompt[i+1] = zabinfo.get(parts[i+2]);
			lastnum++;

		}

	    String buttName = parts[lastnum+1];
	    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
	    String id=(String) zabinfo.ses.getAttribute("id");
 
	    offer=offer+"<FORM target=\"Report\" onsubmit=\"getReport();\" ACTION=\""+zabConf.reportURL+report+"\" METHOD=POST name=\"reportform\">";
		offer=offer+"<input type=hidden name=j_username value=\""+zabConf.jasperuser+"\">\n";
		offer=offer+"<input type=hidden name=j_password value=\""+zabConf.jasperpass+"\">\n";
		offer=offer+"<input type=hidden name=zid value=\""+id+"\" >\n";
		for (int i = 0; i < paramsize; i++) {
			prompttype[i+1] = parts[i+2];
		    prompt[i+1] = zabinfo.get(parts[i+2]);
		    promptname[i+1] = parts[i+2];
			lastnum++;
	    }
		for (int i =1; i < paramsize+1; i++ ) {
			if (prompttype[i].indexOf("date")>=0 ) {
				prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
		    }
			offer=offer+"<input type=hidden name="+promptname[i]+" value=\""+prompt[i]+"\"> \n";
	    }
		
	    
	    offer=offer+"<INPUT class=fbutton name=command type=SUBMIT value=\""+buttName+"\">";
	    offer=offer+"</form>";
	    offer=offer+"<script language=\"JavaScript\">\n";	    
		offer=offer+"function getReport() {\r\n";
		offer=offer+"  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n"; 
		offer=offer+"}\r\n";
		offer=offer+"</script>";
	    
	    return offer;
	}
/**
 * Same spec as getReportold; the form posts to boreportURL with the report as the id query
 * parameter and carries the aps user, password and auth type from zabConf.
 */
public String getboReport(String in) {
	String offer="";
	
	    
	    parts= zabTools.parse(in,",");
	    String report = parts[0];
	    int paramsize =zabTools.getInt(parts[1]);
	    String [] prompt = new String[paramsize+1];
	    String [] prompttype = new String[paramsize+1];
	    int lastnum=1;
		for (int i = 0; i < paramsize; i++) {
			prompttype[i+1] = parts[i+2];
			prompt[i+1] = zabinfo.get(parts[i+2]);
			lastnum++;

		}

	    String buttName = parts[lastnum+1];
	    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
	    String id=(String) zabinfo.ses.getAttribute("id");
 
	    offer=offer+"<FORM target=\"Report\" onsubmit=\"getReport();return setCrystalDates()\" ACTION=\""+zabConf.boreportURL+"?id="+report+"&init=dhtml:connect\" METHOD=POST name=\"reportform\">";
		offer=offer+"<input type=hidden name=promptOnRefresh value=\"0\">\n";
		offer=offer+"<input type=hidden name=apsuser value=\""+zabConf.bouser+"\">\n";
		offer=offer+"<input type=hidden name=apspassword value=\""+zabConf.bopass+"\">\n";
		offer=offer+"<input type=hidden name=apsauthtype value=\""+zabConf.boauthtype+"\">\n";
		offer=offer+"<input type=hidden name=prompt0 value=\""+id+"\" >\n";
		for (int i = 0; i < paramsize; i++) {
			prompttype[i+1] = parts[i+2];
		    prompt[i+1] = zabinfo.get(parts[i+2]);
			lastnum++;

	    }
		for (int i =1; i < paramsize+1; i++ ) {
			if (prompttype[i].indexOf("date")>=0 ) {
				prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
		    }
			offer=offer+"<input type=hidden name=prompt"+i+" value=\""+prompt[i]+"\"> \n";
	    }
		
	    
	    offer=offer+"<INPUT class=fbutton name=command type=SUBMIT value=\""+buttName+"\">";
	    offer=offer+"</form>";
	    offer=offer+"<script language=\"JavaScript\">\n";	    
		offer=offer+"function getReport() {\r\n";
		offer=offer+"  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n"; 
		offer=offer+"}\r\n";
		offer=offer+"function showhelp(help){\r\n";
		offer=offer+ "OpenWindow=window.open(\"help/\"+help, \"Help\", \"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600\")\r\n";
		offer=offer+"}\r\n";
		offer=offer+"</script>";
	    
	    return offer;
	}
/**
 * Reads the same spec as getReportold so that the button label is found at parts[n+2], but it
 * emits only prompt0 and drops the looked-up values.
 */
public String getReportnoParam(String in) {
	String offer="";
	
    
    parts= zabTools.parse(in,",");
    String report = parts[0];
    int paramsize =zabTools.getInt(parts[1]);
    String [] prompt = new String[paramsize+1];
    String [] prompttype = new String[paramsize+1];
    int lastnum=1;
	for (int i = 0; i < paramsize; i++) {
		prompttype[i+1] = parts[i+2];
		prompt[i+1] = zabinfo.get(parts[i+2]);
		lastnum++;

	}

    String buttName = parts[lastnum+1];
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    offer=offer+"<FORM target=\"Report\" onsubmit=\"getReport();return setCrystalDates()\" ACTION=\""+zabConf.reportURL+report+".rpt\" METHOD=POST name=\"reportform\">";
    offer=offer+"<input type=hidden name=promptOnRefresh value=\"0\">\n";
	offer=offer+"<input type=hidden name=prompt0 value=\""+id+"\" >\n";
	offer=offer+"<input class=fbutton name=command type=SUBMIT value=\""+buttName+"\">";
    offer=offer+"</form>";
    offer=offer+"<script language=\"JavaScript\">\n";	    
	offer=offer+"function getReport() {\r\n";
	offer=offer+"  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n"; 
	offer=offer+"}\r\n";
	offer=offer+"function showhelp(help){\r\n";
	offer=offer+ "OpenWindow=window.open(\"help/\"+help, \"Help\", \"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600\")\r\n";
	offer=offer+"}\r\n";
	offer=offer+"</script>";
	    
	    return offer;
	}
/**
 * Builds the same form as getReportold without the surrounding table markup, also posting to the
 * .rpt page at reportURL with unescaped prompt values.
 */
public String getReportb4change(String in) {
	String offer="";
	

    
    parts= zabTools.parse(in,",");
    String report = parts[0];
    int paramsize =zabTools.getInt(parts[1]);
    String [] prompt = new String[paramsize+1];
    String [] prompttype = new String[paramsize+1];
    int lastnum=1;
	for (int i = 0; i < paramsize; i++) {
		prompttype[i+1] = parts[i+2];
		prompt[i+1] = zabinfo.get(parts[i+2]);
		lastnum++;

	}

    String buttName = parts[lastnum+1];
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    offer=offer+"<FORM target=\"Report\" onsubmit=\"getReport();return setCrystalDates()\" ACTION=\""+zabConf.reportURL+report+".rpt\" METHOD=POST name=\"reportform\">";
    offer=offer+"<input type=hidden name=promptOnRefresh value=\"0\">\n";
	offer=offer+"<input type=hidden name=prompt0 value=\""+id+"\" >\n";
	for (int i = 0; i < paramsize; i++) {
		prompttype[i+1] = parts[i+2];
	    prompt[i+1] = zabinfo.get(parts[i+2]);
		lastnum++;

    }
	for (int i =1; i < paramsize+1; i++ ) {
		if (prompttype[i].indexOf("date")>=0 ) {
			prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
	    }
		offer=offer+"<input type=hidden name=prompt"+i+" value=\""+prompt[i]+"\"> \n";
    }
	
    
    offer=offer+"<input class=fbutton name=command type=SUBMIT value=\""+buttName+"\">";
    offer=offer+"</form>";
    offer=offer+"<script language=\"JavaScript\">\n";	    
	offer=offer+"function getReport() {\r\n";
	offer=offer+"  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n"; 
	offer=offer+"}\r\n";
	offer=offer+"function showhelp(help){\r\n";
	offer=offer+ "OpenWindow=window.open(\"help/\"+help, \"Help\", \"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600\")\r\n";
	offer=offer+"}\r\n";
	offer=offer+"</script>";
	    
	    return offer;
	}
}
