/*
 * Turns report commands from the zab page framework into one of two things: HTML forms that post
 * report prompts to a report endpoint, or reports rendered on the server through the reporting
 * SDK's ReportClientDocument. Server-rendered reports are exported to the HTTP response, written
 * to a directory, or sent to a printer. A caller hands over the request context with setData, plus
 * form and field objects, and then calls getResult, which picks a method from characters of the
 * parsed command. Most paths read zabinfo for the session id, request values, SQL lookups and the
 * response, so setData has to come first. Three form builders append their HTML to the shared
 * global "*reportholder" and return an empty string, while the other builders return their markup
 * directly. The instance field parts is overwritten by each method that parses its input, so it
 * only holds the split made by the most recent call.
 */
package elrezo.zab;

import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class careports  implements zabInterface 
{
	/**
	 * Request context stored by setData; it is the source of the session, request, response, the
	 * globals map, value lookup by key, and the SQL helpers used throughout.
	 */
	public zabInfo zabinfo=null;
	public zabFields field=null;
	public zabForm form=null;
	/**
	 * Session attribute "id" captured in setData; directPosPrint converts it to an int for the zid
	 * report parameter, while the form builders read the attribute again into a local of the same
	 * name.
	 */
	public String id=null;
	/**
	 * Shared split buffer: getReport and its siblings assign it twice, first the ";" sections and
	 * then the "," value keys, so its content after a call is that second split. Two calls on one
	 * object overwrite each other's arrays.
	 */
	String[] parts=null;
    /**
     * Used both as a switch label in htmlValue and to quote attribute values in test.
     */
    static final char DQUOTE = '\"';
	/**
	 * Constructor of the object.
	 */
	public careports() {
		super();
	}

	/**
	 * Escapes the five characters that could end or break a double-quoted HTML attribute, so
	 * prompt values can be placed inside value="...". For example, a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. String.valueOf turns a null argument into the text "null" instead of
	 * throwing, so a missing prompt is written literally as null.
	 */
	private static String htmlValue(String value)
	{
		String text=String.valueOf(value);
		// The starting capacity is only the input length; the builder grows by itself when an
		// escape adds characters.
		StringBuilder sb=new StringBuilder(text.length());
		for (int i=0;i<text.length();i++)
		{
			char c=text.charAt(i);
			switch(c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case DQUOTE: sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}



	/* (non-Javadoc)
	 * @see elrezo.zab.zabInterface#setData(elrezo.zab.zabInfo)
	 */
	public void setData(zabInfo data) {
		// Must run before getResult, since nearly every branch dereferences zabinfo; if the
		// session has no "id" attribute, id stays null.
		zabinfo=data;
		id=(String)zabinfo.ses.getAttribute("id");
	}



	/* (non-Javadoc)
	 * @see elrezo.zab.zabInterface#setForm(elrezo.zab.zabForm)
	 */
	public void setForm(zabForm aform) {
		form=aform;
	}



	/* (non-Javadoc)
	 * @see elrezo.zab.zabInterface#setField(elrezo.zab.zabFields)
	 */
	public void setField(zabFields fld) {
		field=fld;
	}


	/* (non-Javadoc)
	 * @see elrezo.zab.zabInterface#getResult(java.lang.String)
	 */
	public String getResult(String params) {
		Argument arg1;
		Argument arg2;
		// The same params string is parsed twice: arg1 supplies the dispatch character c0, and
		// arg2, built with brace delimiters, supplies the argument text and the command passed on
		// to the chosen method.
		arg1=new Argument(params);
		arg2=new Argument(params,'{','}');
		
		
		// 'g' builds a report form, 'd' prints or exports on the server, 'c' writes one file per
		// SQL result, and 't' produces the sample HTML; any other character yields an empty
		// string.
		switch(arg1.c0)
		{
		case 'g': return getReport(arg2.arg,arg2.command);
		case 'd': return direct(arg2.arg,arg2.command);
		case 'c': return createPDF(arg2.arg);
		case 't': return test();
		} 
		return "";
		
	}
    /**
     * Returns the Vector registered in zabinfo.fields under the current form key, or null when
     * none is registered; getListReport takes such a Vector as its field source.
     */
    public Vector getVector()
    {
 	   Vector v=null;
 	   if(zabinfo.fields.get(zabinfo.currentForm)!=null)
 	   {
 		   v=(Vector)zabinfo.fields.get(zabinfo.currentForm);
 	   }	
 	   return v;
    }
    public String direct(String arguments,String command)
    {
		// The command must have at least seven characters, otherwise charAt throws
		// StringIndexOutOfBoundsException; 'p' selects printing for a point-of-sale terminal, 'o'
		// the general export path, and anything else returns "".
		switch(command.charAt(6))
		{
		case 'p': return directPosPrint(arguments);
		case 'o': return directOtherPrint(arguments);
	
		} 
		return "";
    }
	public String getReport(String parameter,String command)
	{
		
		// The fourth character of the command picks the form flavour: 'r' standard form, 'd'
		// direct-print form, 'j' JSP target, 'a' ASPX target; other characters return "" and build
		// nothing.
		switch(command.charAt(3))
		{
		case 'r': return getReport(parameter);
		case 'd': return getDirectPrint(parameter);
		case 'j': return getJspReport(parameter);
		case 'a': return getAspReport(parameter);
		} 
		return "";
		
	}
	/**
	 * Expects three comma-separated items: report base name, a key resolved through zabinfo.get
	 * for the "dornum" parameter, and a view type. For example, "invoice,xdornum,DP1" opens
	 * invoice.rpt, sets zid from the session id and dornum from zabinfo.get("xdornum"), and prints
	 * on the server's default printer.
	 */
	public String directPosPrint(String param)
	{
		parts=zabTools.parse(param,",");
	    ReportClientDocument  rcd= null;
	    String reportName=parts[0]+".rpt";
		int zid=zabTools.getInt(id);
		String prompt1=zabinfo.get(parts[1]);
		String rptViewType=parts[2];
	 try
	 {
		 // rcd is a fresh local, so each call builds a new document bound to the in-process report
		 // application server.
		 if(rcd==null)
		 {
		 	rcd = new ReportClientDocument();
		 	rcd.setReportAppServer(ReportClientDocument.inprocConnectionString);
		 }

		 // The report is opened read-only, and its data source is switched and logged on before
		 // any parameter value is set, so the values land on the opened, connected report.
		 rcd.open(reportName, com.crystaldecisions.sdk.occa.report.document.OpenReportOptions._openAsReadOnly);
		 zabCRViewer.changeDataSource(rcd);
		 zabCRViewer.logonDataSource(rcd);
		

		 
		 zabCRViewer.addDiscreteParameterValue(rcd,"","zid",zid);
		 zabCRViewer.addDiscreteParameterValue(rcd,"","dornum",prompt1);
		 String psname="";
		 // Only "DP1" and "DP" trigger printing; any other view type sets the parameters and
		 // returns "" without output.
		 if (rptViewType.equals("DP1"))
		 {
			 PrintService service = PrintServiceLookup.lookupDefaultPrintService();
			 // When no default print service is registered on the server, the literal name
			 // "default printer" is handed to printToServer instead.
			 zabCRViewer.printToServer(rcd,service == null ? "default printer" : service.getName());
		 }
         else if (rptViewType.equals("DP"))
         {
   		  psname="RONGTA RP80 Printer";
			 // The fallback printer name is replaced by the first column of the active "POS
			 // Terminal" row whose xipaddress equals the client's address; with no such row, the
			 // fallback stays.
			 String sql = "select xprintername from xcodes where xtype='POS Terminal' and zactive='1' and xipaddress = '"+zabinfo.req.getRemoteAddr()+"'";
			  String[] datarow=zabinfo.getSqlValues(sql);
			  if (datarow!=null)
			  {
			     psname=datarow[0]; 
			  }
			  // shared printer on the requesting terminal
			  psname="\\\\"+zabinfo.req.getRemoteAddr()+"\\"+psname;
		  
			  // The lookup uses the UNC-style name built above; the name finally passed to
			  // printToServer is whatever the found service reports.
			  PrintService service = PrintUtility.findPrintService(psname);
		      zabCRViewer.printToServer(rcd,service.getName());
		      
         }
		 
	   } 
	   catch (ReportSDKExceptionBase e) 
	   {
		// Only SDK exceptions are turned into this message; success returns an empty string.
		return "Report print failed";
	   }
	return ""; 	
	}
	public String directOtherPrint(String param)
	{
		parts=zabTools.parse(param,";");
		String paramValueDoubleStr = "";
		Integer paramValueInt = 0;
		String paramValueStr = "";
		BigDecimal paramValueBD= new BigDecimal("0.00");
		String reportName=parts[0]+".rpt";
		int pcount=zabTools.getInt(parts[1]);
		String[] dataType=zabTools.parse(parts[2],",");
		String[] paramName=zabTools.parse(parts[3],",");
		String[] paramVal=zabTools.parse(parts[4],",");
		String pdfFileName=parts[5];
		String rptViewType=parts[6];
		
		ReportClientDocument  rcd= null;
	    try 
	    {
	        if(rcd==null)
		    {
		        rcd = new ReportClientDocument();
		        rcd.setReportAppServer(ReportClientDocument.inprocConnectionString);
		    }
	        rcd.open(reportName, com.crystaldecisions.sdk.occa.report.document.OpenReportOptions._openAsReadOnly);
	        zabCRViewer.changeDataSource(rcd);
	        zabCRViewer.logonDataSource(rcd);
	        // Each of the three comma lists needs at least pcount entries, or indexing throws.
	        // Type codes map as follows: "in" to Integer, "st" to String, "dt" to Date via
	        // zabTools.getDate, and "nm" to BigDecimal; an unknown code leaves that parameter
	        // unset without error.
	        for (int p=0;p<pcount;p++)
	        { 
	        	
 	           switch (dataType[p])
	           {
	           case "in":
	        	      paramValueInt=zabTools.getInt(zabinfo.get(paramVal[p])); 
	                  zabCRViewer.addDiscreteParameterValue(rcd,"",paramName[p],paramValueInt);
	        	   break;
	           case "st":
	        	      paramValueStr=zabinfo.get(paramVal[p]); 
	                  zabCRViewer.addDiscreteParameterValue(rcd,"",paramName[p],paramValueStr);
	        	   break;
	           case "dt":  
	        	      paramValueStr=zabinfo.get(paramVal[p]);
	        	      java.util.Date paramdate=zabTools.getDate(paramValueStr); 
	                  zabCRViewer.addDiscreteParameterValue(rcd,"",paramName[p],paramdate);
	        	   break;
	           case "nm":
	        	      paramValueDoubleStr=zabinfo.get(paramVal[p]); 
	        	      paramValueBD=zabTools.getBigDecimal(paramValueDoubleStr);
	                  zabCRViewer.addDiscreteParameterValue(rcd,"",paramName[p],paramValueBD);
	        	   break;
	           }	        	
	        }
	        	// Excel, ExcelDataOnly, RTF, CSV and RTFEditable stream to the response; DP and
	        	// DP1 print as in directPosPrint; any unmatched view type falls through to a PDF
	        	// export.
	        	if (rptViewType.equals("Excel"))
	        	{
	        		zabCRViewer.exportExcel(rcd,zabinfo.res,pdfFileName,true); 
	        	}else if(rptViewType.equals("ExcelDataOnly"))
	        	{
	        		zabCRViewer.exportExcelDataOnly(rcd,zabinfo.res,pdfFileName,true); 
	        	}else if(rptViewType.equals("RTF"))
	        	{
   	        		zabCRViewer.exportRTF(rcd,zabinfo.res,pdfFileName,true); 
	        	}else if(rptViewType.equals("CSV"))
	        	{
	        		zabCRViewer.exportCSV(rcd,zabinfo.res,pdfFileName,true); 
	        	}else if(rptViewType.equals("DP"))
	           {
        		  String psname="RONGTA RP80 Printer";
        			 // Same terminal printer lookup as in directPosPrint: a configured name for
        			 // the client's address replaces the fallback, and the result is prefixed with
        			 // \\address\ to name the share on that machine.
        			 String sql = "select xprintername from xcodes where xtype='POS Terminal' and zactive='1' and xipaddress = '"+zabinfo.req.getRemoteAddr()+"'";
        			  String[] datarow=zabinfo.getSqlValues(sql);
        			  if (datarow!=null)
        			  {
        			     psname=datarow[0]; 
        			  }
        			  psname="\\\\"+zabinfo.req.getRemoteAddr()+"\\"+psname;
	        		
	        		 PrintService service = PrintUtility.findPrintService(psname);
	        		 zabCRViewer.printToServer(rcd,service.getName());
	        	}else if(rptViewType.equals("PDF Attachment"))
				{
					// For a PDF attachment the file name is taken from the second report parameter
					// name, replacing the sixth section, so at least two names must be listed.
					pdfFileName=paramName[1];
					zabCRViewer.exportPDF(rcd,zabinfo.res,pdfFileName,true); 
				}else if(rptViewType.equals("RTFEditable"))
		        {
					zabCRViewer.exportRTFEditable(rcd,zabinfo.res,pdfFileName,true); 
				}else if(rptViewType.equals("DP1"))
	           {
	        		 PrintService service = PrintServiceLookup.lookupDefaultPrintService();
	        		 zabCRViewer.printToServer(rcd,service == null ? "default printer" : service.getName());
	        	}else
	        	{
	        		zabCRViewer.exportPDF(rcd,zabinfo.res,pdfFileName,false); 
	        	}
         } 
	    catch (ReportSDKExceptionBase rsdkbe1)
	    {
			// Both SDK and I/O failures produce the same message, and nothing has been written to
			// the response by this method at that point.
			return "Report export failed";
	    }   
	    catch (IOException e) 
        {
			return "Report export failed";
        }
	    return "";
	}
	/**
	 * Uses the same layout as directOtherPrint, except that the sixth and seventh sections are
	 * keys resolved through zabinfo.get to an SQL query and a target directory. The report is
	 * rendered once per value returned by that query, and each PDF is written into the directory
	 * under that value's name.
	 */
	public String createPDF(String param)
	{
		parts=zabTools.parse(param,";");
		String paramValueDoubleStr = "";
		Integer paramValueInt = 0;
		String paramValueStr = "";
		BigDecimal paramValueBD= new BigDecimal("0.00");
		String reportName=parts[0]+".rpt";
		int pcount=zabTools.getInt(parts[1]);
		String[] dataType=zabTools.parse(parts[2],",");
		String[] paramName=zabTools.parse(parts[3],",");
		String[] paramVal=zabTools.parse(parts[4],",");
		String pdfFileName="";
		String xsql = zabinfo.get(parts[5]);
		String filePath=zabinfo.get(parts[6]);
		String rptname="";
		String ppdfFileName="";
		String values="";
		String rptViewType="";
		// the parameter named in the query takes each returned row's value
		for (int a=0;a<paramVal.length;a++)
		{
			// Only a key found at an index above zero counts. For instance, with keys "xfrom,xcus"
			// and the query "select xcus from cacus", "xfrom" gives -1 and "xcus" is found at 7,
			// so xcus is chosen. The match is by substring, so a key also matches inside a longer
			// column name.
			int index=xsql.indexOf(paramVal[a]);
			if (index>0)
			{	
			   pdfFileName=paramVal[a];
			   break; 
			}
		}
		
		
		 // Each array element is treated as one run; a null result skips all rendering and the
		 // method returns "".
		 String[] datarow=zabinfo.getSqlValues(xsql);
		 if (datarow!=null)
		 {
		for (int a=0;a<datarow.length;a++)
		 {
	     rptname=datarow[a];
		 ppdfFileName=rptname;
		
		ReportClientDocument  rcd= null;
	    try 
	    {
	        if(rcd==null)
		    {
		        rcd = new ReportClientDocument();
		        rcd.setReportAppServer(ReportClientDocument.inprocConnectionString);
		    }
	        rcd.open(reportName, com.crystaldecisions.sdk.occa.report.document.OpenReportOptions._openAsReadOnly);
	        zabCRViewer.changeDataSource(rcd);
	        zabCRViewer.logonDataSource(rcd);
	        for (int p=0;p<pcount;p++)
	        { 
	        	// The parameter whose key was found in the query receives the current element;
	        	// every other parameter is resolved through zabinfo.get once per element.
	        	if (paramVal[p].equals(pdfFileName))
		        {
		        	values=ppdfFileName;
		        }	
		        else
		        {
		        	values=zabinfo.get(paramVal[p]); 
		        }  
	        	
	        	
	        	
 	           switch (dataType[p])
	           {
	           case "in":
	        	      paramValueInt=zabTools.getInt(values); 
	                  zabCRViewer.addDiscreteParameterValue(rcd,"",paramName[p],paramValueInt);
	        	   break;
	           case "st":
	        	      paramValueStr=values; 
	                  zabCRViewer.addDiscreteParameterValue(rcd,"",paramName[p],paramValueStr);
	        	   break;
	           case "dt":  
	        	      paramValueStr=values;
	        	      java.util.Date paramdate=zabTools.getDate(paramValueStr); 
	                  zabCRViewer.addDiscreteParameterValue(rcd,"",paramName[p],paramdate);
	        	   break;
	           case "nm":
	        	      paramValueDoubleStr=values; 
	        	      paramValueBD=zabTools.getBigDecimal(paramValueDoubleStr);
	                  zabCRViewer.addDiscreteParameterValue(rcd,"",paramName[p],paramValueBD);
	        	   break;
	           }	        	
	        }
	        
	        	// rptViewType is initialised empty and never reassigned here, so each element ends
	        	// in the direct-file PDF branch, written under filePath with the element as its
	        	// name.
	        	if (rptViewType.equals("Excel"))
	        	{
	        		zabCRViewer.exportExcel(rcd,zabinfo.res,rptname,true); 
	        	}else if(rptViewType.equals("ExcelDataOnly"))
	        	{
	        		zabCRViewer.exportExcelDataOnly(rcd,zabinfo.res,rptname,true); 
	        	}else if(rptViewType.equals("RTF"))
	        	{
   	        		zabCRViewer.exportRTF(rcd,zabinfo.res,rptname,true); 
	        	}else if(rptViewType.equals("CSV"))
	        	{
	        		zabCRViewer.exportCSV(rcd,zabinfo.res,rptname,true); 
	        	}else if(rptViewType.equals("PDF Attachment"))
				{
					rptname=paramName[1];
					zabCRViewer.exportPDF(rcd,zabinfo.res,rptname,true); 
				}else if(rptViewType.equals("RTFEditable"))
		        {
					zabCRViewer.exportRTFEditable(rcd,zabinfo.res,rptname,true); 
				}
	        	else
	        	{
	        		zabCRViewer.exportPDFDirectFile(rcd,zabinfo.res,rptname,filePath,false); 
	        	}
	        	// Closing inside the try releases the document before the next element builds its
	        	// own.
	        	rcd.close();
         } 
	    catch (ReportSDKExceptionBase rsdkbe1)
	    {
			// A failure is logged with the element's value, and the loop goes on to the next
			// element instead of aborting the batch.
			System.err.println("PDF creation failed for "+rptname+": "+rsdkbe1.getMessage());
	    }   
	    catch (IOException e) 
        {
			System.err.println("PDF creation failed for "+rptname+": "+e.getMessage());
        }
	    }
	    }
	    return "";
	}
	public String getReport(String param)
	{
		String command=zabinfo.getParameter("command");
		if (command==null) { command="";}
		String reportholder=(String)zabinfo.globals.get("*reportholder");
		if(reportholder==null) {reportholder="";}
		String s="";
		parts = zabTools.parse(param,";"); // report,paramsize,paramprompts,parameters,buttname
		String pkeyval="";
		String pkey="";
		String table="";
		
		
		String sql="";
		int rptcount=0;
		String[] result=null; 
       // With a seventh section, its integer selects a careportcount row whose table and key
       // column are later emitted as the rptcount* hidden fields; a missing row leaves both empty
       // and those fields are omitted.
       if (parts.length==7)
       {
		sql="select xtable,zpkey from careportcount where xrow="+zabTools.getInt(parts[6]);
		result=zabinfo.getSqlRow(sql);
		if (result!=null)
		{	
		   table=result[0];
		   pkey=result[1];
		}
       }
       String reportviewtype="";
		String report = parts[0].trim();
		int paramsize = zabTools.getInt(parts[1]);
		// Commas become "~" so each list travels as one hidden value.
		String dataTypes=parts[2].trim().replaceAll(",", "~");
		String parameterNames=parts[3].trim().replaceAll(",", "~");
		String[] paramNames=zabTools.parse(parts[3],",");
        String parameters=parts[4].trim();
		String buttName = parts[5].trim();
		String reportsp="";
		if (parts.length==7)
		{reportsp = parts[6].trim();}
		// A button section like "Print,Excel" splits into label and view type; without a comma the
		// view type defaults to "PDF".
		String[] but=zabTools.parse(buttName,",");
		if(but.length>1)
		{
			buttName=but[0];
			reportviewtype=but[1];
		}else
		{
			reportviewtype="PDF";
		}
		
		
		parts = zabTools.parse(parameters,",");
		String prompt[] = new String[paramsize];
		String prompttype[] = new String[paramsize];
		int lastnum=1;
		// Slots start at 1 because prompt0 is reserved for the session id written separately into
		// the form.
		for (int x=0; x<paramsize-1; x++)
		{
			prompttype[x+1] = parts[x];
			prompt[x+1]=zabinfo.get(parts[x]);
			lastnum++;
		}
		String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
		String id=(String)zabinfo.ses.getAttribute("id");
		// Only the first report of a request opens the wrapping table; later ones are appended to
		// the stored holder after a new cell tag.
		if (reportholder.equals("")) 
		{ 
			s+="\t\t\t\t\t\t<table id=\"reportholder\" border=0 cellpadding=0 cellspacing=2>\n";
	        s+="\t\t\t\t\t\t\t<tr>\n";
	        s+="\t\t\t\t\t\t\t\t<td valign=top>\n";
		}
        s+="\t\t\t\t\t\t\t\t\t<form id=\""+report+"\" target=\""+report+"\" onsubmit=\"getReport('"+report+"');\" action=\""+zabConf.reportURL+"zabcrystal\" method=post name=\""+report+"\">\n";
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=promptOnRefresh value=\"0\">\n";
        
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=paramsize  value=\""+paramsize+"\">\n";
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=datatypes  value=\""+dataTypes+"\">\n";
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=parameternames  value=\""+parameterNames+"\">\n";
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=reportname  value=\""+report+"\">\n";
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=getreportviewtype  value=\""+reportviewtype+"\">\n";
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=reportsp  value=\""+reportsp+"\">\n";
		
		
		
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=prompt0 value=\""+id+"\" >\n";
		for (int x=0; x<paramsize-1; x++)
		{
			prompttype[x+1] = parts[x];
			prompt[x+1] = zabinfo.get(parts[x]);
			lastnum++;
		}
			
		for(int x=1;x<paramsize;x++)
		{
		    // The date test looks at the value key, not the type code. A value laid out as
		    // yyyy-mm-dd becomes dd-mm-yyyy when the parameter name starts with "@", and
		    // Date(yyyy,mm,dd) otherwise. A matched value shorter than ten characters makes
		    // substring throw.
		    if(paramNames[x].indexOf("@")==0 && prompttype[x].indexOf("date")>=0)
			{
			    prompt[x]=prompt[x].substring(8,10)+"-"+prompt[x].substring(5,7)+"-"+prompt[x].substring(0,4);
			}else if(paramNames[x].indexOf("@")<0 && prompttype[x].indexOf("date")>=0)
			{
				prompt[x]="Date("+prompt[x].substring(0,4)+","+prompt[x].substring(5,7)+","+prompt[x].substring(8,10)+")";
			}
			s+="\t\t\t\t\t\t\t\t\t<input type=hidden name=prompt"+x+" value=\""+htmlValue(prompt[x])+"\"> \n";
			
			// While a counter table is set, pkeyval is overwritten on every pass, so the last
			// prompt's value is the one emitted.
			if(!table.equals(""))
			{
			  pkeyval=prompt[x];
			}
		}
		if (!table.equals("") && !pkeyval.equals(""))
		{
			 s+="\t\t\t\t\t\t\t\t\t<input type=hidden name=rptcounttable  value=\""+table+"\">\n";
		     s+="\t\t\t\t\t\t\t\t\t<input type=hidden name=rptcountpkey  value=\""+pkey+"\">\n";
		     s+="\t\t\t\t\t\t\t\t\t<input type=hidden name=rptcountpkeyval  value=\""+htmlValue(pkeyval)+"\">\n";

		}
 
        // The button submits under the name command; the request value of that name is what the
        // later "show" test reads.
        s+="\t\t\t\t\t\t\t\t\t\t<button id=\"button"+report+"\" class=\"printrptbutton\" name=command type=submit value=\""+buttName+"\">"+buttName+"</button>\n";
        s+="\t\t\t\t\t\t\t\t\t</form>\n";
        s+="\t\t\t\t\t\t\t\t</td></tr></table>\n";
        
		if(!reportholder.equals("")) 
		{
			// On a "show" request, a holder that already contains the report name as a substring
			// (so "inv" also matches "invoice") is left as it is, which keeps the same form from
			// being added twice.
			if(command.equalsIgnoreCase("show") && reportholder.indexOf(report)>=0)
			{
				return "";
			}else 
			{
				s=reportholder + "\t\t\t\t\t\t\t\t<td align=left valign=\"top\">\n" + s;
			}
		}		
		zabinfo.globals.put("*reportholder",s);
		return "";		
	}

    /**
     * Takes the same section layout as getReport but reads each prompt from the given field Vector
     * through zabDisplay.getField. It returns the form directly, without the holder table, the
     * counter row lookup's seventh-section hidden field, or the configured report URL prefix.
     */
    public String getListReport(String param,Vector v)
    {
    	String command=zabinfo.getParameter("command");
		if (command==null) { command="";}
		String reportholder=(String)zabinfo.globals.get("*reportholder");
		if(reportholder==null) {reportholder="";}
		String s="";
		parts = zabTools.parse(param,";"); // report,paramsize,paramprompts,parameters,buttname
		String pkeyval="";
		String pkey="";
		String table="";
		
		
		String sql="";
		int rptcount=0;
		String[] result=null; 
       if (parts.length==7)
       {
		sql="select xtable,zpkey from careportcount where xrow="+zabTools.getInt(parts[6]);
		result=zabinfo.getSqlRow(sql);
		if (result!=null)
		{	
		   table=result[0];
		   pkey=result[1];
		}
       }
       String reportviewtype="";
 		String report = parts[0].trim();
		int paramsize = zabTools.getInt(parts[1]);
		String dataTypes=parts[2].trim().replaceAll(",", "~");
		String parameterNames=parts[3].trim().replaceAll(",", "~");
		String[] paramNames=zabTools.parse(parts[3],",");
        String parameters=parts[4].trim();
		String buttName = parts[5].trim();
		String[] but=zabTools.parse(buttName,",");
		if(but.length>1)
		{
			buttName=but[0];
			reportviewtype=but[1];
		}else
		{
			reportviewtype="PDF";
		}
		parts = zabTools.parse(parameters,",");
		String prompt[] = new String[paramsize];
		String prompttype[] = new String[paramsize];
		int lastnum=1;
		for (int x=0; x<paramsize-1; x++)
		{
			prompttype[x+1] = parts[x];
			prompt[x+1]=zabDisplay.getField(parts[x],v).value;
			lastnum++;
		}
		String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
		String id=(String)zabinfo.ses.getAttribute("id");

		
        s+="\t\t\t\t\t\t\t\t\t<form id=\""+report+"\" target=\""+report+"\" onsubmit=\"getReport('"+report+"');\" action=\"zabcrystal\" method=post name=\""+report+"\">\n";
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=promptOnRefresh value=\"0\">\n";
        
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=paramsize  value=\""+paramsize+"\">\n";
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=datatypes  value=\""+dataTypes+"\">\n";
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=parameternames  value=\""+parameterNames+"\">\n";
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=reportname  value=\""+report+"\">\n";
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=getreportviewtype  value=\""+reportviewtype+"\">\n";
		
		
		
        s+="\t\t\t\t\t\t\t\t\t\t<input type=hidden name=prompt0 value=\""+id+"\" >\n";
		for (int x=0; x<paramsize-1; x++)
		{
			prompttype[x+1] = parts[x];
			prompt[x+1]=zabDisplay.getField(parts[x],v).value;
			lastnum++;
		}
		for(int x=1;x<paramsize;x++)
		{
		    if(paramNames[x].indexOf("@")==0 && prompttype[x].indexOf("date")>=0)
			{
			    prompt[x]=prompt[x].substring(8,10)+"-"+prompt[x].substring(5,7)+"-"+prompt[x].substring(0,4);
			}else if(paramNames[x].indexOf("@")<0 && prompttype[x].indexOf("date")>=0)
			{
				prompt[x]="Date("+prompt[x].substring(0,4)+","+prompt[x].substring(5,7)+","+prompt[x].substring(8,10)+")";
			}
			s+="\t\t\t\t\t\t\t\t\t<input type=hidden name=prompt"+x+" value=\""+htmlValue(prompt[x])+"\"> \n";
			
			if(!table.equals(""))
			{
			  pkeyval=prompt[x];
			}
		}
		if (!table.equals("") && !pkeyval.equals(""))
		{
			 s+="\t\t\t\t\t\t\t\t\t<input type=hidden name=rptcounttable  value=\""+table+"\">\n";
		     s+="\t\t\t\t\t\t\t\t\t<input type=hidden name=rptcountpkey  value=\""+pkey+"\">\n";
		     s+="\t\t\t\t\t\t\t\t\t<input type=hidden name=rptcountpkeyval  value=\""+htmlValue(pkeyval)+"\">\n";

		}
 


        s+="\t\t\t\t\t\t\t\t\t\t<button id=\"button"+report+"\" class=\"printrptbutton\" name=command type=submit value=\""+buttName+"\">"+buttName+"</button>\n";
        s+="\t\t\t\t\t\t\t\t\t</form>\n";

		return s;
    	
    }
	/**
	 * Emits a form whose hidden paramsize is fixed at "2" and view type at "DP1", whatever the
	 * parsed count is. Each date-keyed prompt uses the Date(yyyy,mm,dd) form, and there is no
	 * counter-table lookup.
	 */
	public String getDirectPrint(String param)
	{
		String command=zabinfo.getParameter("command");
		if (command==null) { command="";}
		String reportholder=(String)zabinfo.globals.get("*reportholder");
		if(reportholder==null) {reportholder="";}
		String s="";
		parts = zabTools.parse(param,";"); // report,paramsize,paramprompts,parameters,buttname
   
		String report = parts[0].trim();
		int paramsize = zabTools.getInt(parts[1]);
		String dataTypes=parts[2].trim().replaceAll(",", "~");
		String parameterNames=parts[3].trim().replaceAll(",", "~");
		String parameters=parts[4].trim();
		String buttName = parts[5].trim();
		parts = zabTools.parse(parameters,",");
		String prompt[] = new String[paramsize];
		String prompttype[] = new String[paramsize];
		int lastnum=1;
		for (int x=0; x<paramsize-1; x++)
		{
			prompttype[x+1] = parts[x];
			prompt[x+1]=zabinfo.get(parts[x]);
			lastnum++;
		}
		String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
		String id=(String)zabinfo.ses.getAttribute("id");
		if (reportholder.equals("")) 
		{ 
		    s+="<TABLE  id=\"reportholder\" class=\"reportholder\" border=0 cellpadding=0 cellspacing=2><TR><TD>\n";
		    
		}
	    s+="<FORM id=\""+report+"\" target=\"Report\" onsubmit=\"getReport();\" ACTION=\"zabcrystal\" METHOD=POST name=\""+report+"\">\n";
        s+="<input type=hidden name=promptOnRefresh value=\"0\">\n";
        s+="<input type=hidden name=paramsize  value=\"2\">\n";
        s+="<input type=hidden name=getreportviewtype  value=\"DP1\">\n";
        s+="<input type=hidden name=datatypes  value=\""+dataTypes+"\">\n";
        s+="<input type=hidden name=parameternames  value=\""+parameterNames+"\">\n";
        s+="<input type=hidden name=reportname  value=\""+report+"\">\n";
		
        s+="<input type=hidden name=prompt0 value=\""+id+"\" >\n";
		for (int x=0; x<paramsize-1; x++)
		{
			prompttype[x+1] = parts[x];
			prompt[x+1] = zabinfo.get(parts[x]);
			lastnum++;
		}
			
		for(int x=1;x<paramsize;x++)
		{
			if(prompttype[x].indexOf("date")>=0)
			{
				prompt[x]="Date("+prompt[x].substring(0,4)+","+prompt[x].substring(5,7)+","+prompt[x].substring(8,10)+")";
			}
			s+="<input type=hidden name=prompt"+x+" value=\""+htmlValue(prompt[x])+"\"> \n";
		}

        s+="<input id=\"button"+report+"\" class=fbutton name=command type=SUBMIT value=\""+buttName+"\">\n";
        s+="</form>\n";
        s+="</td></tr></table>\n";
        if(!reportholder.equals("")) 
		{
			// report already in the holder: nothing to add
			if(command.equalsIgnoreCase("show") && reportholder.indexOf(report)>=0)
			{
				return "";
			}else 
			{
				s=reportholder + "<TD align=left valign=\"top\">" + s;
			}
		}		
		zabinfo.globals.put("*reportholder",s);
		return "";		
	}	

	/**
	 * Uses a comma layout: report, n, n value keys, button label. For "stock,2,xitem,xdate,Print"
	 * the keys are parts[2] and parts[3], lastnum reaches 3 and the label is parts[4], "Print".
	 * The form posts to jspreports\<report>.jsp and carries its own getReport and showhelp script.
	 */
	public String getJspReport(String param)
	{
		String command=zabinfo.getParameter("command");
		if (command==null) { command="";}
		String reportholder=(String)zabinfo.globals.get("*reportholder");
		if(reportholder==null) {reportholder="";}
		String s="";
		parts = zabTools.parse(param,","); // param,param,param,nn
		String report = parts[0];
		int paramsize = zabTools.getInt(parts[1]);
		String prompt[] = new String[paramsize+1];
		String prompttype[] = new String[paramsize+1];
		int lastnum=1;
		for (int x=0; x<paramsize; x++)
		{
			prompttype[x+1] = parts[x+2];
			prompt[x+1] = zabinfo.get(parts[x+2]);
			lastnum++;
		}
		String buttName = parts[lastnum+1];
		String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
		String id=(String)zabinfo.ses.getAttribute("id");
		if (reportholder.equals("")) 
		{ 
		    s+="<TABLE  id=\"reportholder\" class=\"reportholder\" border=0 cellpadding=0 cellspacing=2><TR><TD>\n";
		    
		}
	    // The doubled backslash in the Java literal puts one backslash into the action path.
	    s+="<FORM id=\""+report+"\" target=\"Report\" onsubmit=\"getReport();\" ACTION=\"jspreports\\"+report+".jsp\" METHOD=POST name=\""+report+"\">\n";
        s+="<input type=hidden name=promptOnRefresh value=\"0\">\n";
		s+="<input type=hidden name=prompt0 value=\""+id+"\" >\n";
		for (int x=0; x<paramsize; x++)
		{
			prompttype[x+1] = parts[x+2];
			prompt[x+1] = zabinfo.get(parts[x+2]);
			lastnum++;
		}
			
		for(int x=1;x<paramsize+1;x++)
		{
			if(prompttype[x].indexOf("date")>=0)
			{
				prompt[x]="Date("+prompt[x].substring(0,4)+","+prompt[x].substring(5,7)+","+prompt[x].substring(8,10)+")";
			}

			s+="<input type=hidden name=prompt"+x+" value=\""+htmlValue(prompt[x])+"\"> \n";
			
		}
        s+="<input id=\"button"+report+"\" class=fbutton name=command type=SUBMIT value=\""+buttName+"\">\n";
        s+="</form>\n";
        s+="<script language=\"JavaScript\">\n";
        s+="function getReport() {\r\n  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n";
        s+="}\r\n";
        s+="function showhelp(help){\r\n";
        s+="OpenWindow=window.open(\"help/\"+help, \"Help\", \"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600\")\r\n";
        s+="}\r\n";
        s+="</script>\n";
        s+="</td></tr></table>\n";
        if(!reportholder.equals("")) 
		{
			// report already in the holder: nothing to add
			if(command.equalsIgnoreCase("show") && reportholder.indexOf(report)>=0)
			{
				return "";
			}else 
			{
				s=reportholder + "<TD align=left valign=\"top\">" + s;
			}
		}		
		zabinfo.globals.put("*reportholder",s);
		return "";		
	}	

	/**
	 * Same comma layout and label position as getJspReport, but it returns its HTML directly,
	 * posts to the configured report URL plus ".aspx", and uses the fixed form name "reportform".
	 */
	public String getAspReport(String param)
	{
		String s="";
		parts = zabTools.parse(param,","); // param,param,param,nn
		String report = parts[0]; 
		int paramsize = zabTools.getInt(parts[1]);
		String prompt[] = new String[paramsize+1];
		String prompttype[] = new String[paramsize+1];
		int lastnum=1;
		for (int x=0; x<paramsize; x++)
		{
			prompttype[x+1] = parts[x+2];
			prompt[x+1] = zabinfo.get(parts[x+2]);
			lastnum++;
		}
		String buttName = parts[lastnum+1];
		String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
		String id=(String)zabinfo.ses.getAttribute("id");
		    s+="<table><tr><td>";
		    
	    s+="<FORM id=\""+report+"\" target=\"Report\" onsubmit=\"getReport();\" ACTION=\""+zabConf.reportURL+report+".aspx\" METHOD=POST name=\"reportform\">";
        s+="<input type=hidden name=promptOnRefresh value=\"0\">\n";
		s+="<input type=hidden name=prompt0 value=\""+id+"\" >\n";
		for (int x=0; x<paramsize; x++)
		{
			prompttype[x+1] = parts[x+2];
			prompt[x+1] = zabinfo.get(parts[x+2]);
			lastnum++;
		}
			
		for(int x=1;x<paramsize+1;x++)
		{
			if(prompttype[x].indexOf("date")>=0)
			{
				prompt[x]="Date("+prompt[x].substring(0,4)+","+prompt[x].substring(5,7)+","+prompt[x].substring(8,10)+")";
			}
			s+="<input type=hidden name=prompt"+x+" value=\""+htmlValue(prompt[x])+"\"> \n";
			
		}
        s+="<input id=\"button"+report+"\" class=fbutton name=command type=SUBMIT value=\""+buttName+"\">";
        s+="</form>";
        s+="<script language=\"JavaScript\">\n";
        s+="function getReport() {\r\n  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n";
        s+="}\r\n";
        s+="function showhelp(help){\r\n";
        s+="OpenWindow=window.open(\"help/\"+help, \"Help\", \"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600\")\r\n";
        s+="}\r\n";
        s+="</script>\n";
        s+="</td></tr></table>";
        return s;
	}	

	/**
	 * Differs from the other comma-layout builders in naming each hidden field after its value key
	 * instead of promptN. It also sends the configured j_username and j_password fields, and
	 * passes the session id as zid.
	 */
	public String getJasper(String param)
	{
		String s="";
		parts = zabTools.parse(param,","); // param,param,param,nn
		String report = parts[0]; 
		int paramsize = zabTools.getInt(parts[1]);
		String promptname[] = new String[paramsize+1];
		String prompt[] = new String[paramsize+1];
		String prompttype[] = new String[paramsize+1];
		int lastnum=1;
		for (int x=0; x<paramsize; x++)
		{
			prompttype[x+1] = parts[x+2];
			prompt[x+1] = zabinfo.get(parts[x+2]);
			lastnum++;
		}
		String buttName = parts[lastnum+1];
		String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
		String id=(String)zabinfo.ses.getAttribute("id");
	    s+="<form id=\""+report+"\" target=\"Report\" onsubmit=\"getReport();\" ACTION=\""+zabConf.reportURL+report+"\" METHOD=POST name=\"reportform\">";
        s+="<input type=hidden name=j_username value=\""+zabConf.jasperuser+"\">\n";
		s+="<input type=hidden name=j_password value=\""+zabConf.jasperpass+"\">\n";
		s+="<input type=hidden name=zid value=\""+id+"\" >\n";
		for (int x=0; x<paramsize; x++)
		{
			prompttype[x+1] = parts[x+2];
			prompt[x+1] = zabinfo.get(parts[x+2]);
			promptname[x+1]=parts[x+2];
			lastnum++;
		}
		
			
		for(int x=1;x<paramsize+1;x++)
		{
			if(prompttype[x].indexOf("date")>=0)
			{
				prompt[x]="Date("+prompt[x].substring(0,4)+","+prompt[x].substring(5,7)+","+prompt[x].substring(8,10)+")";
			}
			s+="<input type=hidden name="+promptname[x]+" value=\""+htmlValue(prompt[x])+"\"> \n";
			
		}
        s+="<input id=\"button"+report+"\" class=fbutton name=command type=submit value=\""+buttName+"\">";
        s+="</form>";
        s+="<script language=\"JavaScript\">\n";
        s+="function getReport() {\r\n  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n";
        s+="}\r\n";
        s+="</script>";
       
        return s;
	}	

	
	/**
	 * Posts to the configured BO report URL with the report as the id query value. It adds the
	 * configured aps user, password and auth type, and its onsubmit also returns
	 * setCrystalDates(), which the emitted script does not define, so the hosting page has to
	 * supply it.
	 */
	public String getboReport(String param)
	{
		String s="";
		parts = zabTools.parse(param,","); // param,param,param,nn
		String report = parts[0]; 
		int paramsize = zabTools.getInt(parts[1]);
		String prompt[] = new String[paramsize+1];
		String prompttype[] = new String[paramsize+1];
		int lastnum=1;
		for (int x=0; x<paramsize; x++)
		{
			prompttype[x+1] = parts[x+2];
			prompt[x+1] = zabinfo.get(parts[x+2]);
			lastnum++;
		}
		String buttName = parts[lastnum+1];
		String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
		String id=(String)zabinfo.ses.getAttribute("id");
	    s+="<form id=\""+report+"\" target=\"Report\" onsubmit=\"getReport();return setCrystalDates()\" ACTION=\""+zabConf.boreportURL+"?id="+report+"&init=dhtml:connect\" METHOD=POST name=\"reportform\">";
	    s+="<input type=hidden name=promptOnRefresh value=\"0\">\n";
        s+="<input type=hidden name=apsuser value=\""+zabConf.bouser+"\">\n";
		s+="<input type=hidden name=apspassword value=\""+zabConf.bopass+"\">\n";
		s+="<input type=hidden name=apsauthtype value=\""+zabConf.boauthtype+"\">\n";
		s+="<input type=hidden name=prompt0 value=\""+id+"\" >\n";
		for (int x=0; x<paramsize; x++)
		{
 			prompttype[x+1] = parts[x+2];
			prompt[x+1] = zabinfo.get(parts[x+2]);
			lastnum++;
		}
			
		for(int x=1;x<paramsize+1;x++)
		{
			if(prompttype[x].indexOf("date")>=0)
			{
				prompt[x]="Date("+prompt[x].substring(0,4)+","+prompt[x].substring(5,7)+","+prompt[x].substring(8,10)+")";
			}
			s+="<input type=hidden name=prompt"+x+" value=\""+htmlValue(prompt[x])+"\"> \n";
			
		}
        s+="<input id=\"button"+report+"\" class=fbutton name=command type=SUBMIT value=\""+buttName+"\">";
        s+="</form>";
        s+="<script language=\"JavaScript\">\n";
        s+="function getReport() {\r\n  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n";
        s+="}\r\n";
        s+="function showhelp(help){\r\n";
        s+="OpenWindow=window.open(\"help/\"+help, \"Help\", \"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600\")\r\n";
        s+="}\r\n";
        s+="</script>";
        return s;
		


	}	
	
	/**
	 * Resolves prompts like its siblings, but the form carries only prompt0 and the button before
	 * posting straight to the report's .rpt URL.
	 */
	public String getReportnoParam(String param)
	{
		String s="";
		parts = zabTools.parse(param,","); // param,param,param,nn
		String report = parts[0]; 
		int paramsize = zabTools.getInt(parts[1]);
		String prompt[] = new String[paramsize+1];
		String prompttype[] = new String[paramsize+1];
		int lastnum=1;
		for (int x=0; x<paramsize; x++)
		{
			prompttype[x+1] = parts[x+2];
			prompt[x+1] = zabinfo.get(parts[x+2]);
			lastnum++;
		}
		String buttName = parts[lastnum+1];
		String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
		String id=(String)zabinfo.ses.getAttribute("id");
	    s+="<form target=\"Report\" onsubmit=\"getReport();return setCrystalDates()\" ACTION=\""+zabConf.reportURL+report+".rpt\" METHOD=POST name=\"reportform\">";
	    s+="<input type=hidden name=promptOnRefresh value=\"0\">\n";
		s+="<input type=hidden name=prompt0 value=\""+id+"\" >\n";

        s+="<input class=fbutton name=command type=SUBMIT value=\""+buttName+"\">";
        s+="</form>";
        s+="<script language=\"JavaScript\">\n";
        s+="function getReport() {\r\n  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n";
        s+="}\r\n";
        s+="function showhelp(help){\r\n";
        s+="OpenWindow=window.open(\"help/\"+help, \"Help\", \"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600\")\r\n";
        s+="}\r\n";
        s+="</script>";
        return s;
	}	

	/**
	 * Same form as getAspReport apart from posting to the .rpt URL and emitting neither a form id
	 * nor a button id.
	 */
	public String getReportb4change(String param)
	{
		String s="";
		parts = zabTools.parse(param,","); // param,param,param,nn
		String report = parts[0]; 
		int paramsize = zabTools.getInt(parts[1]);
		String prompt[] = new String[paramsize+1];
		String prompttype[] = new String[paramsize+1];
		int lastnum=1;
		for (int x=0; x<paramsize; x++)
		{
			prompttype[x+1] = parts[x+2];
			prompt[x+1] = zabinfo.get(parts[x+2]);
			lastnum++;
		}
		String buttName = parts[lastnum+1];
		String browserparam="toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600";
		String id=(String)zabinfo.ses.getAttribute("id");
	    s+="<FORM target=\"Report\" onsubmit=\"getReport();return setCrystalDates()\" ACTION=\""+zabConf.reportURL+report+".rpt\" METHOD=POST name=\"reportform\">";
	    s+="<input type=hidden name=promptOnRefresh value=\"0\">\n";
		s+="<input type=hidden name=prompt0 value=\""+id+"\" >\n";
		for (int x=0; x<paramsize; x++)
		{
			prompttype[x+1] = parts[x+2];
			prompt[x+1] = zabinfo.get(parts[x+2]);
			lastnum++;
		}
			
		for(int x=1;x<paramsize+1;x++)
		{
			if(prompttype[x].indexOf("date")>=0)
			{
				prompt[x]="Date("+prompt[x].substring(0,4)+","+prompt[x].substring(5,7)+","+prompt[x].substring(8,10)+")";
			}
			s+="<input type=hidden name=prompt"+x+" value=\""+htmlValue(prompt[x])+"\"> \n";
			
		}
        s+="<input class=fbutton name=command type=SUBMIT value=\""+buttName+"\">";
        s+="</form>";
        s+="<script language=\"JavaScript\">\n";
        s+="function getReport() {\r\n  window.open(\"\",\"Report\",'toolbar=0,location=0,resizable=yes,scrollbars=yes,width=800,top=0,height=600')\r\n";
        s+="}\r\n";
        s+="function showhelp(help){\r\n";
        s+="OpenWindow=window.open(\"help/\"+help, \"Help\", \"toolbar=0,location=0,directories=0,status=0,menubar=0,scrollbars=1,center=0,alwaysRaised=yes,resizable=yes,width=600,top=0,left=600\")\r\n";
        s+="}\r\n";
        s+="</script>";
        return s;
	}	

	

  /**
   * Lists each 'Designation' code's xcodebng value as a table row inside a form aimed at
   * pdinfof1.rpt, and writes the finished HTML to standard error as well as returning it.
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
    // A null query result is replaced by an empty array, so the loop simply adds no rows.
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
}
