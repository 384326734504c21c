/*
 * Turns delimited command strings into Crystal Reports work: it prints a report straight to a
 * printer, exports it to the HTTP response or to files, or builds HTML forms whose hidden prompt
 * fields post values to a report endpoint. getResult picks the action from the parameter's first
 * character and from a character of the parsed command. setData must run first, because nearly
 * every method reads zabinfo, its request, response and session, and the session id cached in id.
 * Parameter lists arrive as delimited strings whose entries are mostly keys, resolved to values
 * through zabinfo.get. Some form builders return their HTML, while others append it to the
 * "*reportholder" entry in zabinfo.globals and return "".
 */
package elrezo.zab;

import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.IOException;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class careports implements zabInterface {
  /**
   * Request context supplied by setData; the methods below use its request, response, session,
   * globals, SQL helpers and field lookup.
   */
  public zabInfo zabinfo=null;
  public zabFields field=null;
  public zabForm form=null;
  /**
   * Session "id" attribute, cached by setData; directPosPrint turns it into the zid report
   * parameter, while the form builders read the session again for prompt0.
   */
  public String id=null;
  /**
   * Scratch array shared by all parsing methods: each call overwrites it, and getReport and
   * getDirectPrint reassign it partway through, so it only holds the latest parse.
   */
  String[] parts=null;
  /**
   * Character 34 is the double quote; adding a char to a String appends the character, so DQUOTE
   * wraps HTML attribute values.
   */
  final static char DQUOTE = 34;

  /**
   * Escapes a value for a double- or single-quoted HTML attribute. The ampersand is replaced first
   * so the entities added later are not escaped again; String.valueOf turns null into the text
   * "null" instead of throwing.
   */
  private static String escAttr(String s) {
    return String.valueOf(s).replace("&","&amp;").replace("\"","&quot;").replace("'","&#39;").replace("<","&lt;").replace(">","&gt;");
  }
  
  @Override
  public void setData(zabInfo zabinfo) {
    this.zabinfo=zabinfo;
    // Cached here so that directPosPrint can pass the session id without reaching the session
    // itself.
    id=(String) zabinfo.ses.getAttribute("id");    
  }  
  @Override
  public void setForm(zabForm form) {
    this.form=form;
  }  
  @Override
  public void setField(zabFields field) {
    this.field=field;
  }  

  @Override
  public String getResult(String param) {
    // Two views of the same text: parameter supplies the leading character c0 used to choose the
    // action, and argument splits the text at the braces into arg and command for the handler.
    Argument parameter=new Argument(param); 
    Argument argument=new Argument(param,'{','}'); 
    // 'c' exports files for each SQL result, 'd' prints directly, 'g' builds a report form and 't'
    // returns the test HTML; any other character yields "".
    switch (parameter.c0) {
      case 'c':
        return createPDF(argument.arg);
      case 'd':
        return direct(argument.arg,argument.command);
      case 'g':
         return getReport(argument.arg,argument.command);
      case 't':
          return test();
          
    } 
    return "";
  }


  /**
   * Returns the Vector stored in zabinfo.fields under the current form, or null when that form has
   * no entry.
   */
  public Vector getVector() {
   Vector v=null;
   if (zabinfo.fields.get(zabinfo.currentForm) != null) 
     v=(Vector) zabinfo.fields.get(zabinfo.currentForm);
   return v;   
  }
  /**
   * Picks a direct print mode from the seventh character of command ('p' for the fixed
   * two-parameter report, 'o' for a report with a parameter list); command must be at least seven
   * characters long or charAt throws.
   */
  public String direct(String param, String command) {
    switch (command.charAt(6)) {
      case 'p':
       return directPosPrint(param) ;
      case 'o':
       return directOtherPrint(param) ;
    } 
    return ""; 
  }
  
  /**
   * Chooses the kind of report form from the fourth character of command: 'j' JSP form, 'a' ASPX
   * form, 'r' Crystal form, 'd' direct print form; other characters return "". This overload takes
   * two arguments and is distinct from the one-argument getReport it calls.
   */
  public String getReport(String parameter, String command) {
    switch (command.charAt(3)) {
      case 'j':
       return getJspReport(parameter) ;
      case 'a':
       return getAspReport(parameter) ;     
      case 'r':
       return getReport(parameter) ;   
      case 'd':
       return getDirectPrint(parameter) ;          
    } 
    return ""; 
  }
  

  /**
   * Expects a comma list "report,fieldKey,viewType". It opens report.rpt, sets the zid parameter
   * from the session id and the dornum parameter from the field named by the second entry, then
   * prints. Only view types "DP" and "DP1" print; any other type opens the report and returns ""
   * without output. A Crystal SDK failure returns the text "Report print failed"; success returns
   * "".
   */
  public String directPosPrint(String param) {
    parts=zabTools.parse(param,","); 
    ReportClientDocument clientDoc=null;    
    String reportName=parts[0]+".rpt";
    int zid =zabTools.getInt(id); 
    // The second entry is a key, so dornum is whatever zabinfo holds under that key, not the
    // literal text.
    String dornum=zabinfo.get(parts[1]);
    String rptViewType= parts[2];

      try {
        if (clientDoc==null) {
          clientDoc=new ReportClientDocument();
          clientDoc.setReportAppServer("inproc:jrc");
          // Opened in process with the same option value used by every report method in this
          // class.
          clientDoc.open(reportName,524288);

          // The data source is switched and logged on before any parameter value is added, the
          // same order every method here keeps.
          zabCRViewer.changeDataSource(clientDoc);
          zabCRViewer.logonDataSource(clientDoc);
          zabCRViewer.addDiscreteParameterValue(clientDoc,"", "zid", zid);
          zabCRViewer.addDiscreteParameterValue(clientDoc,"", "dornum", dornum);

          // Fallback printer name, used when no active POS Terminal row matches the client
          // address.
          String printerName="RONGTA RP80 Printer";
          switch (rptViewType) {
            case "DP":
              // Looks up the printer configured for the requesting machine, matching xcodes rows
              // on the client's remote address.
              String sql="select xprintername from xcodes where xtype='POS Terminal' and zactive='1' and xipaddress = '"+zabinfo.req.getRemoteAddr()+"'";  
              String datarow[]=zabinfo.getSqlValues(sql);
              // Only the first column of the returned row is used as the printer name.
              if (datarow != null)
                printerName=datarow[0];
              // Builds a Windows share path from the client address and printer name, for example
              // client A and printer P give \\A\P, so the report prints on the client's shared
              // printer.
              String printer="\\\\"+zabinfo.req.getRemoteAddr()+"\\"+printerName;
              PrintService service = PrintUtility.findPrintService(printer);
              // findPrintService must return a service here, since its name is read without a null
              // check.
              zabCRViewer.printToServer(clientDoc, service.getName());
            break;  
            // "DP1" skips the lookup and prints on the server's default print service.
            case "DP1":
              service = PrintServiceLookup.lookupDefaultPrintService();
              zabCRViewer.printToServer(clientDoc, service.getName());
            break;  
          }
        }
      }   
      catch(ReportSDKExceptionBase rse) {
        System.err.println("Report print failed: "+rse.getMessage());
        return "Report print failed";
      }
      return ""; 
  }
  
  /**
   * Expects seven semicolon-separated entries: report name, parameter count, then comma lists of
   * types, parameter names and value keys, then the title and the view type. Parameters are added
   * in list order, then the report is printed ("DP", "DP1") or exported to the response in the
   * chosen format. Every outcome returns ""; SDK and IO failures return "Report export failed".
   */
  public String directOtherPrint(String param) {
    parts=zabTools.parse(param,";"); 
    Integer num=new Integer(0);
    int i=0;
    String stringValue=""; 
    java.math.BigDecimal nm  = new java.math.BigDecimal("0.00");
    String reportName=parts[0]+".rpt";
    // paramSize bounds the loop, so each of the three comma lists must have at least paramSize
    // entries or indexing throws.
    int paramSize =zabTools.getInt(parts[1]); 
    String paramType[] =zabTools.parse(parts[2],","); 
    String paramNames[] =zabTools.parse(parts[3],",");
    String paramValues[] =zabTools.parse(parts[4],","); 
    String reportTitle=parts[5];
    String rptViewType= parts[6];
    try {
      ReportClientDocument clientDoc=null;    
      
      if (clientDoc==null) {
        clientDoc=new ReportClientDocument();
        clientDoc.setReportAppServer("inproc:jrc");
        clientDoc.open(reportName,524288);

        zabCRViewer.changeDataSource(clientDoc);
        zabCRViewer.logonDataSource(clientDoc);
      
        // Each value is read from zabinfo by its key and converted by type: "in" to int, "nm" to
        // BigDecimal, "st" as text, "dt" to a date; an entry with any other type adds no
        // parameter.
        for (i=0;i < paramSize;i++)   {
          switch(paramType[i]) {
            case "in":
              stringValue=zabinfo.get(paramValues[i]); 
              zabCRViewer.addDiscreteParameterValue(clientDoc,"",paramNames[i],zabTools.getInt(stringValue));          
            break;
            case "nm":   
              stringValue=zabinfo.get(paramValues[i]); 
              zabCRViewer.addDiscreteParameterValue(clientDoc,"",paramNames[i],zabTools.getBigDecimal(stringValue));          
            break;
            case "st":    
              stringValue=zabinfo.get(paramValues[i]); 
              zabCRViewer.addDiscreteParameterValue(clientDoc,"",paramNames[i],stringValue);          
            break;
            case "dt":    
              stringValue=zabinfo.get(paramValues[i]); 
              zabCRViewer.addDiscreteParameterValue(clientDoc,"",paramNames[i],zabTools.getDate(stringValue));                     
            break;
          }
        }              
        
        // Same printer choice as directPosPrint; a print branch returns at once, so the export
        // switch below runs only for view types other than "DP" and "DP1".
        String printerName="RONGTA RP80 Printer";
          switch (rptViewType) {
            case "DP":
              String sql="select xprintername from xcodes where xtype='POS Terminal' and zactive='1' and xipaddress = '"+zabinfo.req.getRemoteAddr()+"'";  
              String datarow[]=zabinfo.getSqlValues(sql);
              if (datarow != null)
                printerName=datarow[0];
              String printer="\\\\"+zabinfo.req.getRemoteAddr()+"\\"+printerName;
              PrintService service = PrintUtility.findPrintService(printer);
              zabCRViewer.printToServer(clientDoc, service.getName());
              return "";
            case "DP1":
              service = PrintServiceLookup.lookupDefaultPrintService();
              zabCRViewer.printToServer(clientDoc, service.getName());  
              return "";
          }          
        
        // Unknown view types fall through to a plain PDF export; the final argument to the export
        // helpers is false only for plain PDF and the default case.
        switch (rptViewType) {
          case "PDF": 
            zabCRViewer.exportPDF(clientDoc,zabinfo.res,reportTitle,false);
            return "";
          case "PDF Attachment": 
            // For "PDF Attachment" the second parameter name becomes the title, so the names list
            // needs at least two entries.
            reportTitle=paramNames[1];
            zabCRViewer.exportPDF(clientDoc,zabinfo.res,reportTitle,true);
            return "";
          case "Excel":
                zabCRViewer.exportExcel(clientDoc,zabinfo.res,reportTitle,true);
            return "";
          case "ExcelDataOnly":
                zabCRViewer.exportExcelDataOnly(clientDoc,zabinfo.res,reportTitle,true);
            return "";
          case "RTF":   
            zabCRViewer.exportRTF(clientDoc,zabinfo.res,reportTitle,true);
            return "";
          case "RTFEditable":  // For rich text format editable for Word
            zabCRViewer.exportRTFEditable(clientDoc,zabinfo.res,reportTitle,true);
            return "";  
          case "CSV":              
            zabCRViewer.exportCSV(clientDoc,zabinfo.res,reportTitle,true);
            return "";
          default:
            zabCRViewer.exportPDF(clientDoc,zabinfo.res,reportTitle,false);
            return "";  
        }
      }   
    }   
    catch(ReportSDKExceptionBase rse) {
      System.err.println("Report export failed: "+rse.getMessage());
      return "Report export failed";
    } catch (IOException ex) {
      System.err.println("Report export failed: "+ex.getMessage());
      return "Report export failed";
    }
    return "";

  }
  
  /**
   * Exports one file per value returned by a stored SQL text. Entries: report, count, comma lists
   * of types, names and value keys, then keys under which zabinfo holds the SQL text and the
   * output path. The value key that appears in the SQL text marks the parameter to vary: for each
   * returned value, that parameter receives the value and the value also becomes the file title.
   * Failures for one value are logged and the loop moves on; the result is always "".
   */
  public String createPDF(String param) {
    parts=zabTools.parse(param,";"); 
    Integer num=new Integer(0);
    int i=0;
    String stringValue=""; 
    java.math.BigDecimal nm  = new java.math.BigDecimal("0.00");
    String reportName=parts[0]+".rpt";
    int paramSize =zabTools.getInt(parts[1]); 
    String paramType[] =zabTools.parse(parts[2],","); 
    String paramNames[] =zabTools.parse(parts[3],",");
    String paramValues[] =zabTools.parse(parts[4],","); 
    String reportTitle="";
    // Entries five and six are keys, so the SQL text and the target path come from zabinfo, not
    // from the command string.
    String sql=zabinfo.get(parts[5]);
    String filePath=zabinfo.get(parts[6]);
    String values="";
    // Stays empty, so the view-type switch below always takes its default branch and writes the
    // PDF to filePath through exportPDFDirectFile.
    String rptViewType= "";
    String pdfFileName = "";
    
    // The first value key found in the SQL text after position 0 is chosen; a match at index 0
    // does not count. Example: keys {"xcus","xinv"} with "xinv" found at index 20 select "xinv".
    for (i=0;i < paramValues.length;i++) {   
      int pos=sql.indexOf(paramValues[i]);
      if(pos > 0) {
        pdfFileName= paramValues[i];
        break;
      }
    }    
    
    // A null result means no exports at all; the method still returns "".
    String datarow[]=zabinfo.getSqlValues(sql);
    if (datarow != null) {   
      // Each element of the result drives a separate report open, parameter fill and export, using
      // the element as reportTitle.
      for (int j=0;j < datarow.length;j++) {
        reportTitle = datarow[j];
        try {
          ReportClientDocument clientDoc=null;    


          if (clientDoc==null) {
            clientDoc=new ReportClientDocument();
            clientDoc.setReportAppServer("inproc:jrc");
            clientDoc.open(reportName,524288);

            zabCRViewer.changeDataSource(clientDoc);
            zabCRViewer.logonDataSource(clientDoc);

            // The selected key takes the current result value in place of its zabinfo value.
            // Example: with "xinv" selected and results r1, r2, two files are made, titled r1 and
            // r2, and each gets xinv set to its own title while the other parameters stay the
            // same.
            for (i=0;i < paramSize;i++)   {
              if (paramValues[i].equals(pdfFileName))
                values = reportTitle;
              else
                values=zabinfo.get(paramValues[i]);
              switch(paramType[i]) {
                case "in":
                  zabCRViewer.addDiscreteParameterValue(clientDoc,"",paramNames[i],zabTools.getInt(values));          
                break;
                case "nm":    
                  zabCRViewer.addDiscreteParameterValue(clientDoc,"",paramNames[i],zabTools.getBigDecimal(values));          
                break;
                case "st":    
                  zabCRViewer.addDiscreteParameterValue(clientDoc,"",paramNames[i],values);          
                break;
                case "dt":    
                  zabCRViewer.addDiscreteParameterValue(clientDoc,"",paramNames[i],zabTools.getDate(values));                     
                break;
              }
            }

            switch (rptViewType) {
            case "PDF":          
              zabCRViewer.exportPDF(clientDoc,zabinfo.res,reportTitle,false);
              // continue here moves the outer j loop on to the next result value.
              continue;
            case "PDF Attachment":   
              reportTitle=paramNames[1];
              zabCRViewer.exportPDF(clientDoc,zabinfo.res,reportTitle,true);
              continue;    
            case "Excel": 
              zabCRViewer.exportExcel(clientDoc,zabinfo.res,reportTitle,true);
              continue;    
            case "ExcelDataOnly":
                zabCRViewer.exportExcelDataOnly(clientDoc,zabinfo.res,reportTitle,true);
            continue;  
            case "RTF": 
                zabCRViewer.exportRTF(clientDoc,zabinfo.res,reportTitle,true);
            continue;    
            case "RTFEditable":  // For rich text format editable for Word
                zabCRViewer.exportRTFEditable(clientDoc,zabinfo.res,reportTitle,true);
            continue;  
            case "CSV":
                zabCRViewer.exportCSV(clientDoc,zabinfo.res,reportTitle,true);
            continue; 
            default:        
              zabCRViewer.exportPDFDirectFile(clientDoc,zabinfo.res,reportTitle,filePath,false);
            }

          }   
        }   
        catch(ReportSDKExceptionBase rse) {
          System.err.println("PDF creation failed for "+reportTitle+": "+rse.getMessage());
          
        } catch (IOException ex) {
          System.err.println("PDF creation failed for "+reportTitle+": "+ex.getMessage());
        }       
      }
      return "";      
    }
    return "";
  }
  
  /**
   * Builds sample HTML that lists the Designation codes in a table and writes it to stderr before
   * returning it. A null query result is treated as an empty list.
   */
  public String test() {
    String html="";
    String sql="select xcodebng from xcodes where xtype='Designation'";
    String result[]=zabinfo.getSqlValues(sql); 
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    html=html+"<table>" ;
    html=html+"<tr><td>" ;
    html=html+"<FORM target="+DQUOTE+"Report"+DQUOTE+" onsubmit="+DQUOTE+"getReport();return setCrystalDates()"+DQUOTE+" ACTION="+DQUOTE+zabConf.reportURL+"pdinfof1.rpt"+DQUOTE+" METHOD=POST name="+DQUOTE+"reportform"+DQUOTE+">";
    if (result == null) result=new String[0];
    for (int i=0;i < result.length;i++) {      
      html=html+"<tr><td>"+result[i]+"</td></tr>\n";                 
    }  
    html=html+"</table>";
    
    html=html+"<script language="+DQUOTE+"JavaScript"+DQUOTE+">\n";
    html=html+"function getReport() {"+"\r\n";
     html=html+"  window.open("+DQUOTE+DQUOTE+","+DQUOTE+"Report"+DQUOTE+",'"+browserparam+"')"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"function showhelp(help){"+"\r\n";
     html=html+"OpenWindow=window.open("+DQUOTE+"help/"+DQUOTE+"+help, "+DQUOTE+"Help"+DQUOTE+", "+DQUOTE+"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600"+DQUOTE+")"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"</script>\n";
    html=html+"</td></tr></table>" ;
    System.err.println(html);
    return html;
    
  }
  
  /**
   * Comma list format: report, count n, then n field keys, then the button caption. Returns a form
   * posting to report.rpt under zabConf.reportURL with prompt0 set to the session id and
   * prompt1..promptn set to the field values.
   */
  public String getReportold(String param) {
    String html="";
    parts=zabTools.parse(param,",");    
    String report=parts[0];
    int paramsize=zabTools.getInt(parts[1]);
    String prompt[]=new String[paramsize+1];
    String prompttype[]=new String[paramsize+1];        
    int lastnum=1;    
    // After this loop lastnum equals n+1, so the caption is parts[n+2]; for n=2 the list
    // "r,2,k1,k2,Go" yields the caption "Go".
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        lastnum++;
    }
    String buttName=parts[lastnum+1];    
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    html=html+"<table>" ;
    html=html+"<tr><td>" ;
    html=html+"<FORM target="+DQUOTE+"Report"+DQUOTE+" onsubmit="+DQUOTE+"getReport();return setCrystalDates()"+DQUOTE+" ACTION="+DQUOTE+zabConf.reportURL+report+".rpt"+DQUOTE+" METHOD=POST name="+DQUOTE+"reportform"+DQUOTE+">";
    html=html+"<input type=hidden name=promptOnRefresh value="+DQUOTE+"0"+DQUOTE+">\n";
    html=html+"<input type=hidden name=prompt0 value="+DQUOTE+id+DQUOTE+" >\n";
    // This second pass reloads the same arrays; its further increments of lastnum have no later
    // reader.
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        lastnum++;
    }
    for (int i=1;i<paramsize+1;i++) {    
      // A key containing "date" marks a date value whose characters 0-3, 5-6 and 8-9 are reused,
      // so "yyyy-mm-dd" becomes "Date(yyyy,mm,dd)"; a value shorter than ten characters makes
      // substring throw.
      if (prompttype[i].indexOf("date") >= 0)
        prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
      html=html+"<input type=hidden name=prompt"+i+" value="+DQUOTE+prompt[i]+DQUOTE+"> \n";
                      
    }
    
   html=html+"<INPUT class=fbutton name=command type=SUBMIT value="+DQUOTE+buttName+DQUOTE+">";
   html=html+"</form>" ;
   html=html+"<script language="+DQUOTE+"JavaScript"+DQUOTE+">\n";
   html=html+"function getReport() {"+"\r\n";
     html=html+"  window.open("+DQUOTE+DQUOTE+","+DQUOTE+"Report"+DQUOTE+",'"+browserparam+"')"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"function showhelp(help){"+"\r\n";
     html=html+"OpenWindow=window.open("+DQUOTE+"help/"+DQUOTE+"+help, "+DQUOTE+"Help"+DQUOTE+", "+DQUOTE+"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600"+DQUOTE+")"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"</script>\n";
   html=html+"</td></tr></table>" ;
    return html;
  }
  
  /**
   * Semicolon format: report; count n; comma types; comma names; comma value keys; button caption;
   * and an optional seventh entry holding a careportcount row number. It builds a form posting to
   * "zabcrystal" that carries the names, types and values, then stores it in the shared
   * "*reportholder" global instead of returning it; the result is always "".
   */
  public String getReport(String param) {
    String command=zabinfo.getParameter("command");
    if (command == null) command="";
    // The holder keeps growing across calls that share zabinfo.globals, so several report forms
    // can collect side by side in one table.
    String reportholder=(String) zabinfo.globals.get("*reportholder");
    if (reportholder == null) reportholder="";
    String html="";
    parts=zabTools.parse(param,";");    
    String pkeyval="";
    String pkey="";
    String table="";
    String sql="";
    int rptcount=0;
    String result[]=null;
    // With exactly seven entries, the row number picks a table and key column from careportcount,
    // which the form later passes on as rptcount fields.
    if (parts.length == 7) { // a seventh part names the careportcount row
      sql="select xtable,zpkey from careportcount where xrow="+zabTools.getInt(parts[6]);
      result=zabinfo.getSqlRow(sql);
      if (result != null) {
        table=result[0];
        pkey=result[1];
      }  
    }
    
    String report=parts[0].trim();
    int paramsize=zabTools.getInt(parts[1]);
    // Commas become "~" so the lists travel as single hidden-field values.
    String dataTypes=parts[2].trim().replaceAll(",","~");
    String parameterNames=parts[3].trim().replaceAll(",","~");
    parts[4]=parts[4].trim();
    String buttName=parts[5].trim();
    
    // From here on parts holds the comma-split value keys, not the semicolon entries.
    parts=zabTools.parse(parts[4].trim(),",");
    String prompt[]=new String[paramsize];
    String prompttype[]=new String[paramsize];        
    int lastnum=1;    
    // Count n includes prompt0, so only n-1 keys are read: index i+1 takes parts[i]. With n=3 and
    // keys "xfrom,xto", prompt1 and prompt2 take the values of xfrom and xto.
    for (int i=0;i<paramsize-1;i++) {
        prompttype[i+1]=parts[i];
        prompt[i+1]=zabinfo.get(parts[i]);
        lastnum++;
    }
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    // Only the first form collected in the holder opens the outer table with id "reportholder";
    // later forms are appended as new cells.
    if (reportholder.equals("")) {
      html=html+"<table  id="+DQUOTE+"reportholder"+DQUOTE+" border=0 cellpadding=0 cellspacing=2><tr><td>\n";
    }  
    html=html+"<form target="+DQUOTE+"Report"+DQUOTE+" onsubmit="+DQUOTE+"getReport();"+DQUOTE+" action="+DQUOTE+"zabcrystal"+DQUOTE+" method=post name="+DQUOTE+report+DQUOTE+">\n";
    html=html+"<input type=hidden name=promptOnRefresh value="+DQUOTE+"0"+DQUOTE+">\n";    
    html=html+"<input type=hidden name=paramsize  value="+DQUOTE+paramsize+DQUOTE+">\n";    
    html=html+"<input type=hidden name=datatypes  value="+DQUOTE+dataTypes+DQUOTE+">\n";   
    html=html+"<input type=hidden name=parameternames  value="+DQUOTE+parameterNames+DQUOTE+">\n";   
    html=html+"<input type=hidden name=reportname  value="+DQUOTE+report+DQUOTE+">\n";    
    html=html+"<input type=hidden name=getreportviewtype  value="+DQUOTE+"PDF"+DQUOTE+">\n";    
    html=html+"<input type=hidden name=prompt0 value="+DQUOTE+id+DQUOTE+" >\n";
    for (int i=0;i<paramsize-1;i++) {
        prompttype[i+1]=parts[i];
        prompt[i+1]=zabinfo.get(parts[i]);
        lastnum++;
    }
    for (int i=1;i<paramsize;i++) {    
      if (prompttype[i].indexOf("date") >= 0)
        prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
      // Only this builder escapes prompt values with escAttr before writing them into the
      // attribute.
      html=html+"<input type=hidden name=prompt"+i+" value="+DQUOTE+escAttr(prompt[i])+DQUOTE+"> \n";
      // When a count table is set, pkeyval is reassigned on each pass, so it ends as the last
      // prompt (after any date conversion); for n=3 that is prompt2.
      if (!table.equals(""))
        pkeyval=prompt[i];                      
    }
    // Count fields are emitted only when the lookup found a table and the last prompt is not
    // empty.
    if (!table.equals("") && !pkeyval.equals("")) {
      html=html+"<input type=hidden name=rptcounttable  value="+DQUOTE+table+DQUOTE+">\n";    
      html=html+"<input type=hidden name=rptcountpkey  value="+DQUOTE+pkey+DQUOTE+">\n";    
      html=html+"<input type=hidden name=rptcountpkeyval  value="+DQUOTE+pkeyval+DQUOTE+">\n";    
    }
   html=html+"<button name=command type=submit value="+DQUOTE+buttName+DQUOTE+">"+buttName+"</button>\n";
   html=html+"</form>\n" ;
   html=html+"<script language="+DQUOTE+"JavaScript"+DQUOTE+">\n";
   html=html+"function getReport() {"+"\r\n";
     html=html+"  window.open("+DQUOTE+DQUOTE+","+DQUOTE+"Report"+DQUOTE+",'"+browserparam+"')"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"function showhelp(help){"+"\r\n";
     html=html+"OpenWindow=window.open("+DQUOTE+"help/"+DQUOTE+"+help, "+DQUOTE+"Help"+DQUOTE+", "+DQUOTE+"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600"+DQUOTE+")"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"</script>\n";
   html=html+"</td></tr></table>\n" ;
   if (!reportholder.equals("") ) {
     // For a "show" request, a report whose name already appears anywhere in the holder is not
     // added again; the match is on substrings, so a name contained in a longer report name also
     // counts.
     if (command.equalsIgnoreCase("show") && reportholder.indexOf(report) >= 0 )
       return "";
     else  
       reportholder=reportholder + "<TD align=left valign="+DQUOTE+"top"+DQUOTE+">"+html; 
   }  
   else {
     reportholder=html;
   }  
   // The updated holder is written back to globals for whatever later renders it.
   zabinfo.globals.put("*reportholder",reportholder) ;     
   return "";
  }

  /**
   * Same semicolon format and holder handling as getReport without the count lookup or script; the
   * form posts to "zabcrystal" with view type "DP" so the report is sent to a printer.
   */
  public String getDirectPrint(String param) {
    String command=zabinfo.getParameter("command");
    if (command == null) command="";
    String reportholder=(String) zabinfo.globals.get("*reportholder");
    if (reportholder == null) reportholder="";
    String html="";
    parts=zabTools.parse(param,";");       
    String report=parts[0].trim();
    int paramsize=zabTools.getInt(parts[1]);
    String dataTypes=parts[2].trim().replaceAll(",","~");
    String parameterNames=parts[3].trim().replaceAll(",","~");
    parts[4]=parts[4].trim();
    String buttName=parts[5].trim();
    
    parts=zabTools.parse(parts[4].trim(),",");
    String prompt[]=new String[paramsize];
    String prompttype[]=new String[paramsize];        
    int lastnum=1;    
    for (int i=0;i<paramsize-1;i++) {
        prompttype[i+1]=parts[i];
        prompt[i+1]=zabinfo.get(parts[i]);
        lastnum++;
    }
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    if (reportholder.equals("")) {
      html=html+"<TABLE  id="+DQUOTE+"reportholder"+DQUOTE+" class="+DQUOTE+"reportholder"+DQUOTE+" border=0 cellpadding=0 cellspacing=2><TR><TD>\n";
    }  
    html=html+"<FORM target="+DQUOTE+"Report"+DQUOTE+" onsubmit="+DQUOTE+"getReport();"+DQUOTE+" ACTION="+DQUOTE+"zabcrystal"+DQUOTE+" METHOD=POST name="+DQUOTE+report+DQUOTE+">\n";
    html=html+"<input type=hidden name=promptOnRefresh value="+DQUOTE+"0"+DQUOTE+">\n";    
    // The paramsize sent is the constant 2, whatever count was parsed, while the prompt fields
    // still follow the parsed count.
    html=html+"<input type=hidden name=paramsize  value="+DQUOTE+2+DQUOTE+">\n";   
    html=html+"<input type=hidden name=viewtype  value="+DQUOTE+"DP"+DQUOTE+">\n";   
    html=html+"<input type=hidden name=datatypes  value="+DQUOTE+dataTypes+DQUOTE+">\n";   
    html=html+"<input type=hidden name=parameternames  value="+DQUOTE+parameterNames+DQUOTE+">\n";       
    html=html+"<input type=hidden name=reportname  value="+DQUOTE+report+DQUOTE+">\n";    
    html=html+"<input type=hidden name=prompt0 value="+DQUOTE+id+DQUOTE+" >\n";
    for (int i=0;i<paramsize-1;i++) {
        prompttype[i+1]=parts[i];
        prompt[i+1]=zabinfo.get(parts[i]);
        lastnum++;
    }
    // Values are written without escAttr, unlike in getReport.
    for (int i=1;i<paramsize;i++) {    
      if (prompttype[i].indexOf("date") >= 0)
        prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
      html=html+"<input type=hidden name=prompt"+i+" value="+DQUOTE+prompt[i]+DQUOTE+"> \n";                      
    }
   html=html+"<INPUT class=fbutton name=command type=SUBMIT value="+DQUOTE+buttName+DQUOTE+">\n";
   html=html+"</form>\n" ;
   html=html+"</td></tr></table>\n" ;
   if (!reportholder.equals("") ) {
     if (command.equalsIgnoreCase("show") && reportholder.indexOf(report) >= 0 )
       return "";
     else  
       reportholder=reportholder + "<TD align=left valign="+DQUOTE+"top"+DQUOTE+">"+html; 
   }  
   else {
     reportholder=html;
   }  
   zabinfo.globals.put("*reportholder",reportholder) ;     
   return "";
  }
  
  /**
   * Comma list format as in getReportold, but the form posts to jspreports\report.jsp and is
   * collected in the "*reportholder" global with the same "show" duplicate rule as getReport; the
   * result is always "".
   */
  public String getJspReport(String param) {
    String command=zabinfo.getParameter("command");
    if (command == null) command="";
    String reportholder=(String) zabinfo.globals.get("*reportholder");
    if (reportholder == null) reportholder="";
    String html="";
    parts=zabTools.parse(param,",");    
    String report=parts[0];
    int paramsize=zabTools.getInt(parts[1]);
    String prompt[]=new String[paramsize+1];
    String prompttype[]=new String[paramsize+1];        
    int lastnum=1;    
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        lastnum++;
    }
    String buttName=parts[lastnum+1];    
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    if (reportholder.equals("")) {
      html=html+"<TABLE  id="+DQUOTE+"reportholder"+DQUOTE+" class="+DQUOTE+"reportholder"+DQUOTE+" border=0 cellpadding=0 cellspacing=2><TR><TD>\n";
    }  
    // The backslash is written literally into the action path.
    html=html+"<FORM target="+DQUOTE+"Report"+DQUOTE+" onsubmit="+DQUOTE+"getReport();"+DQUOTE+" ACTION="+DQUOTE+"jspreports\\"+report+".jsp"+DQUOTE+" METHOD=POST name="+DQUOTE+report+DQUOTE+">\n";
    html=html+"<input type=hidden name=promptOnRefresh value="+DQUOTE+"0"+DQUOTE+">\n";    
    html=html+"<input type=hidden name=prompt0 value="+DQUOTE+id+DQUOTE+" >\n";
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        lastnum++;
    }
    for (int i=1;i<paramsize+1;i++) {    
      if (prompttype[i].indexOf("date") >= 0)
        prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
      html=html+"<input type=hidden name=prompt"+i+" value="+DQUOTE+prompt[i]+DQUOTE+"> \n";                      
    }
   html=html+"<INPUT class=fbutton name=command type=SUBMIT value="+DQUOTE+buttName+DQUOTE+">\n";
   html=html+"</form>\n" ;
   html=html+"<script language="+DQUOTE+"JavaScript"+DQUOTE+">\n";
   html=html+"function getReport() {"+"\r\n";
     html=html+"  window.open("+DQUOTE+DQUOTE+","+DQUOTE+"Report"+DQUOTE+",'"+browserparam+"')"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"function showhelp(help){"+"\r\n";
     html=html+"OpenWindow=window.open("+DQUOTE+"help/"+DQUOTE+"+help, "+DQUOTE+"Help"+DQUOTE+", "+DQUOTE+"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600"+DQUOTE+")"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"</script>\n";
   html=html+"</td></tr></table>\n" ;
   if (!reportholder.equals("") ) {
     if (command.equalsIgnoreCase("show") && reportholder.indexOf(report) >= 0 )
       return "";
     else  
       reportholder=reportholder + "<TD align=left valign="+DQUOTE+"top"+DQUOTE+">"+html; 
   }  
   else {
     reportholder=html;
   }  
   zabinfo.globals.put("*reportholder",reportholder) ;     
   return "";
  }
  /**
   * Comma list format as in getReportold; returns a standalone form posting to report.aspx under
   * zabConf.reportURL, with prompt0 set to the session id.
   */
  public String getAspReport(String param) {
    String html="";
    parts=zabTools.parse(param,",");    
    String report=parts[0];
    int paramsize=zabTools.getInt(parts[1]);
    String prompt[]=new String[paramsize+1];
    String prompttype[]=new String[paramsize+1];        
    int lastnum=1;    
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        lastnum++;
    }
    String buttName=parts[lastnum+1];    
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    html=html+"<table>" ;
    html=html+"<tr><td>" ;
    html=html+"<FORM target="+DQUOTE+"Report"+DQUOTE+" onsubmit="+DQUOTE+"getReport();"+DQUOTE+" ACTION="+DQUOTE+zabConf.reportURL+report+".aspx"+DQUOTE+" METHOD=POST name="+DQUOTE+"reportform"+DQUOTE+">";
    html=html+"<input type=hidden name=promptOnRefresh value="+DQUOTE+"0"+DQUOTE+">\n";
    html=html+"<input type=hidden name=prompt0 value="+DQUOTE+id+DQUOTE+" >\n";
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        lastnum++;
    }
    for (int i=1;i<paramsize+1;i++) {    
      if (prompttype[i].indexOf("date") >= 0)
        prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
      html=html+"<input type=hidden name=prompt"+i+" value="+DQUOTE+prompt[i]+DQUOTE+"> \n";                      
    }
    
   html=html+"<INPUT class=fbutton name=command type=SUBMIT value="+DQUOTE+buttName+DQUOTE+">";
   html=html+"</form>" ;
   html=html+"<script language="+DQUOTE+"JavaScript"+DQUOTE+">\n";
   html=html+"function getReport() {"+"\r\n";
     html=html+"  window.open("+DQUOTE+DQUOTE+","+DQUOTE+"Report"+DQUOTE+",'"+browserparam+"')"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"function showhelp(help){"+"\r\n";
     html=html+"OpenWindow=window.open("+DQUOTE+"help/"+DQUOTE+"+help, "+DQUOTE+"Help"+DQUOTE+", "+DQUOTE+"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600"+DQUOTE+")"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"</script>\n";
    html=html+"</td></tr></table>" ;
    return html;
  }  
  
  /**
   * Comma list format as in getReportold; the form posts to zabConf.reportURL plus the bare report
   * name, and the hidden fields are named after the field keys themselves instead of promptN.
   */
  public String getJasper(String param) {
    String html="";
    parts=zabTools.parse(param,",");    
    String report=parts[0];
    int paramsize=zabTools.getInt(parts[1]);
    String promptname[]=new String[paramsize+1];
    String prompt[]=new String[paramsize+1];
    String prompttype[]=new String[paramsize+1];        
    int lastnum=1;    
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        lastnum++;
    }
    String buttName=parts[lastnum+1];    
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    html=html+"<FORM target="+DQUOTE+"Report"+DQUOTE+" onsubmit="+DQUOTE+"getReport();"+DQUOTE+" ACTION="+DQUOTE+zabConf.reportURL+report+DQUOTE+" METHOD=POST name="+DQUOTE+"reportform"+DQUOTE+">";
    // Login fields are filled from zabConf, and the session id is sent as zid instead of prompt0.
    html=html+"<input type=hidden name=j_username value="+DQUOTE+zabConf.jasperuser+DQUOTE+">\n";
    html=html+"<input type=hidden name=j_password value="+DQUOTE+zabConf.jasperpass+DQUOTE+">\n";
    html=html+"<input type=hidden name=zid value="+DQUOTE+id+DQUOTE+" >\n";
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        promptname[i+1]=parts[i+2];
        lastnum++;
    }
    for (int i=1;i<paramsize+1;i++) {    
      if (prompttype[i].indexOf("date") >= 0)
        prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
      // Key names are written as bare attribute values, so a key must not contain spaces or markup
      // characters.
      html=html+"<input type=hidden name="+promptname[i]+" value="+DQUOTE+prompt[i]+DQUOTE+"> \n";                      
    }
    
   html=html+"<INPUT class=fbutton name=command type=SUBMIT value="+DQUOTE+buttName+DQUOTE+">";
   html=html+"</form>" ;
   html=html+"<script language="+DQUOTE+"JavaScript"+DQUOTE+">\n";
   html=html+"function getReport() {"+"\r\n";
     html=html+"  window.open("+DQUOTE+DQUOTE+","+DQUOTE+"Report"+DQUOTE+",'"+browserparam+"')"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"</script>" ;
    return html;
  }  
 
  
  /**
   * Comma list format as in getReportold; the form posts to zabConf.boreportURL with the report id
   * and connect query in the URL, plus aps user, password and auth type fields from zabConf.
   */
  public String getboReport(String param) {
    String html="";
    parts=zabTools.parse(param,",");    
    String report=parts[0];
    int paramsize=zabTools.getInt(parts[1]);
    String prompt[]=new String[paramsize+1];
    String prompttype[]=new String[paramsize+1];        
    int lastnum=1;    
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        lastnum++;
    }
    String buttName=parts[lastnum+1];    
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    // The onsubmit handler calls setCrystalDates, which this class does not emit in its script
    // block.
    html=html+"<FORM target="+DQUOTE+"Report"+DQUOTE+" onsubmit="+DQUOTE+"getReport();return setCrystalDates()"+DQUOTE+" ACTION="+DQUOTE+zabConf.boreportURL+"?id="+report+"&init=dhtml:connect"+DQUOTE+" METHOD=POST name="+DQUOTE+"reportform"+DQUOTE+">";
    html=html+"<input type=hidden name=promptOnRefresh value="+DQUOTE+"0"+DQUOTE+">\n";
    html=html+"<input type=hidden name=apsuser value="+DQUOTE+zabConf.bouser+DQUOTE+">\n";
    html=html+"<input type=hidden name=apspassword value="+DQUOTE+zabConf.bopass+DQUOTE+">\n";
    html=html+"<input type=hidden name=apsauthtype value="+DQUOTE+zabConf.boauthtype+DQUOTE+">\n";
    html=html+"<input type=hidden name=prompt0 value="+DQUOTE+id+DQUOTE+" >\n";
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        lastnum++;
    }
    for (int i=1;i<paramsize+1;i++) {    
      if (prompttype[i].indexOf("date") >= 0)
        prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
      html=html+"<input type=hidden name=prompt"+i+" value="+DQUOTE+prompt[i]+DQUOTE+"> \n";                      
    }
    
   html=html+"<INPUT class=fbutton name=command type=SUBMIT value="+DQUOTE+buttName+DQUOTE+">";
   html=html+"</form>" ;
   html=html+"<script language="+DQUOTE+"JavaScript"+DQUOTE+">\n";
   html=html+"function getReport() {"+"\r\n";
     html=html+"  window.open("+DQUOTE+DQUOTE+","+DQUOTE+"Report"+DQUOTE+",'"+browserparam+"')"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"function showhelp(help){"+"\r\n";
     html=html+"OpenWindow=window.open("+DQUOTE+"help/"+DQUOTE+"+help, "+DQUOTE+"Help"+DQUOTE+", "+DQUOTE+"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600"+DQUOTE+")"+"\r\n";
   html=html+"}"+"\r\n";

   html=html+"</script>" ;
    return html;
  }  
  
  /**
   * Parses the same comma list as getReportold but emits only prompt0; the count still has to
   * match the number of keys because it places the caption at parts[n+2].
   */
  public String getReportnoParam(String param) {
    String html="";
    parts=zabTools.parse(param,",");    
    String report=parts[0];
    int paramsize=zabTools.getInt(parts[1]);
    String prompt[]=new String[paramsize+1];
    String prompttype[]=new String[paramsize+1];        
    int lastnum=1;    
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        lastnum++;
    }
    // With "r,0,Go" the count is 0 and the caption is parts[2], "Go".
    String buttName=parts[lastnum+1];    
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    html=html+"<FORM target="+DQUOTE+"Report"+DQUOTE+" onsubmit="+DQUOTE+"getReport();return setCrystalDates()"+DQUOTE+" ACTION="+DQUOTE+zabConf.reportURL+report+".rpt"+DQUOTE+" METHOD=POST name="+DQUOTE+"reportform"+DQUOTE+">";
    html=html+"<input type=hidden name=promptOnRefresh value="+DQUOTE+"0"+DQUOTE+">\n";
    html=html+"<input type=hidden name=prompt0 value="+DQUOTE+id+DQUOTE+" >\n";
    html=html+"<input class=fbutton name=command type=SUBMIT value="+DQUOTE+buttName+DQUOTE+">";
   html=html+"</form>" ;
   html=html+"<script language="+DQUOTE+"JavaScript"+DQUOTE+">\n";
   html=html+"function getReport() {"+"\r\n";
     html=html+"  window.open("+DQUOTE+DQUOTE+","+DQUOTE+"Report"+DQUOTE+",'"+browserparam+"')"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"function showhelp(help){"+"\r\n";
     html=html+"OpenWindow=window.open("+DQUOTE+"help/"+DQUOTE+"+help, "+DQUOTE+"Help"+DQUOTE+", "+DQUOTE+"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600"+DQUOTE+")"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"</script>" ;
    return html;
  }  

  /**
   * Same output as getReportold without the surrounding table, and with a lowercase submit input.
   */
  public String getReportb4change(String param) {
    String html="";
    parts=zabTools.parse(param,",");    
    String report=parts[0];
    int paramsize=zabTools.getInt(parts[1]);
    String prompt[]=new String[paramsize+1];
    String prompttype[]=new String[paramsize+1];        
    int lastnum=1;    
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        lastnum++;
    }
    String buttName=parts[lastnum+1];    
    String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
    String id=(String) zabinfo.ses.getAttribute("id");
    html=html+"<FORM target="+DQUOTE+"Report"+DQUOTE+" onsubmit="+DQUOTE+"getReport();return setCrystalDates()"+DQUOTE+" ACTION="+DQUOTE+zabConf.reportURL+report+".rpt"+DQUOTE+" METHOD=POST name="+DQUOTE+"reportform"+DQUOTE+">";
    html=html+"<input type=hidden name=promptOnRefresh value="+DQUOTE+"0"+DQUOTE+">\n";
    html=html+"<input type=hidden name=prompt0 value="+DQUOTE+id+DQUOTE+" >\n";
    for (int i=0;i<paramsize;i++) {
        prompttype[i+1]=parts[i+2];
        prompt[i+1]=zabinfo.get(parts[i+2]);
        lastnum++;
    }
    for (int i=1;i<paramsize+1;i++) {    
      if (prompttype[i].indexOf("date") >= 0)
        prompt[i]="Date("+prompt[i].substring(0,4)+","+prompt[i].substring(5,7)+","+prompt[i].substring(8,10)+")";
      html=html+"<input type=hidden name=prompt"+i+" value="+DQUOTE+prompt[i]+DQUOTE+"> \n";                      
    }
    
   html=html+"<input class=fbutton name=command type=SUBMIT value="+DQUOTE+buttName+DQUOTE+">";
   html=html+"</form>" ;
   html=html+"<script language="+DQUOTE+"JavaScript"+DQUOTE+">\n";
   html=html+"function getReport() {"+"\r\n";
     html=html+"  window.open("+DQUOTE+DQUOTE+","+DQUOTE+"Report"+DQUOTE+",'"+browserparam+"')"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"function showhelp(help){"+"\r\n";
     html=html+"OpenWindow=window.open("+DQUOTE+"help/"+DQUOTE+"+help, "+DQUOTE+"Help"+DQUOTE+", "+DQUOTE+"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600"+DQUOTE+")"+"\r\n";
   html=html+"}"+"\r\n";
   html=html+"</script>" ;
    return html;
  }  

}
