/*
 * Serves a Crystal report over HTTP. It takes the report file, parameter names, types and values
 * from the request, fills them into a ReportClientDocument, then exports, shows or prints the
 * report according to a view type. First, when a count table and key are given, it reads and
 * increments a per-record counter in that table through the connection pool set up in init.
 * Parameter values are kept in the session per report and prompt index, so a later request can
 * leave them out. GET is handled exactly like POST.
 */
package elrezo.zab;

import com.crystaldecisions.report.web.viewer.CrPrintMode;
import com.crystaldecisions.report.web.viewer.CrystalReportViewer;
import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.document.OpenReportOptions;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

public class zabCrystal2 extends HttpServlet  {
    /**
     * Shared by every request, since the factory is fetched once when the class loads; doPost
     * takes a page context from it and hands it back in its finally block.
     */
    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory(); 
    String thisName="zabcrystal2";
    /**
     * Filled by init through zabInfo.GetPool and borrowed from on each request, so init must run
     * before any request that uses the counter table.
     */
    JDBCpool pool=null;
    public void init(ServletConfig config) throws javax.servlet.ServletException {
        super.init(config);
        zabInfo.LoadGlobal();
        pool = zabInfo.GetPool(this,thisName);
    }
    public void doGet(HttpServletRequest request,HttpServletResponse responseObj) throws javax.servlet.ServletException, IOException {
        doPost(request,responseObj);
    }
    public void doPost(HttpServletRequest request,HttpServletResponse responseObj) throws javax.servlet.ServletException, IOException {
        javax.servlet.http.HttpSession session = null;
        javax.servlet.jsp.PageContext _jspx_page_context = null;
        javax.servlet.jsp.JspWriter out = null;
        javax.servlet.jsp.JspWriter _jspx_out = null;
        // Requests a session, an 8192-byte output buffer and auto-flush; the context must be
        // released in the finally block at the end of doPost.
        javax.servlet.jsp.PageContext pageContext = _jspxFactory.getPageContext(this, request, responseObj,null, true,8192, true);

        _jspx_page_context = pageContext;
        javax.servlet.ServletContext application = pageContext.getServletContext();
        javax.servlet.ServletConfig config = pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
        _jspx_out = out;

//crystal layer
        out.write('\r');
        // Writes a CR LF pair into the page buffer before any report output.
        out.write('\n');

        responseObj.setContentType("text/html");
        responseObj.setHeader("Cache-Control", "no-cache");
        Integer intValue=0;
        String stringValue="";
        BigDecimal numberValue = new BigDecimal("0.00");

        // Passing true creates a session when none exists, so the prompt values can always be
        // stored and read back.
        session = request.getSession(true);
   
        int paramSize=zabTools.getInt(request.getParameter("paramsize"));
        // A missing reportname parameter becomes the text "null.rpt", because concatenating null
        // gives "null".
        String reportName =request.getParameter("reportname")+".rpt";
        String reportTitle =request.getParameter("reporttitle");
        // Read together with paramNames by prompt index, so both must hold at least paramSize
        // entries for the loop below.
        String[] paramType = zabTools.parse(request.getParameter("datatypes"),"~");
        String[] paramNames= zabTools.parse(request.getParameter("parameternames"),"~");
        String remoteAdd= request.getParameter("remoteAdd");
        String printerName=request.getParameter("printername");       

        String rptCountTable=request.getParameter("rptcounttable");
        String rptCountpKey=request.getParameter("rptcountpkey");
        String rptCountpKeyVal=request.getParameter("rptcountpkeyval");
        int rptCount=0;
        String sql="";
        if (rptCountTable==null) rptCountTable="";
        // The counter runs only when the table name and key column match the identifier patterns
        // and prompt0 is a whole number of at most nine digits. A missing prompt0 turns into the
        // text "null" and fails the test. Nine digits also keep the parseInt below within int
        // range.
        if (!rptCountTable.equals("") && rptCountTable.matches("[A-Za-z0-9_.]+") && rptCountpKey != null && rptCountpKey.matches("[A-Za-z0-9_]+") && String.valueOf(request.getParameter("prompt0")).matches("-?[0-9]{1,9}")) {
            Connection con = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            int zid= Integer.parseInt(request.getParameter("prompt0"));
            // The table and key column are pasted into the SQL text, while the key value is bound.
            // If several rows match, the loop leaves rptCount holding the last row's value, and it
            // stays 0 when none match.
            sql = "select xrptcount from "+rptCountTable+" where zid="+zid+" and "+rptCountpKey+"=?";;
            try {
                con = pool.getConnection();
                stmt = con.prepareStatement(sql);
                stmt.setString(1, String.valueOf(rptCountpKeyVal));
                rs = stmt.executeQuery();
                while (rs.next()) {
                    rptCount = rs.getInt("xrptcount");
                }
            } catch (SQLException esql) {
                System.err.println(esql.getMessage());
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            } finally {
                try {
                    if (stmt != null) stmt.close();
                    if (rs != null) rs.close();
                    if (con != null) pool.releaseConnection(con);
                } catch (SQLException e) { }
            } 
                
            // Runs even when the select above failed, with its own connection. COALESCE treats a
            // NULL counter as 0, so the first print stores 1.
            sql = "update "+rptCountTable+" set xrptcount=COALESCE(xrptcount,0)+1 where zid="+zid+" and "+rptCountpKey+"=?";
            try {
                con = pool.getConnection();
                stmt = con.prepareStatement(sql);
                stmt.setString(1, String.valueOf(rptCountpKeyVal));
                stmt.executeUpdate(); 
            } catch (SQLException esql) {
                System.err.println(esql.getMessage());
            } catch (Exception ex) {
                System.err.println(ex.getMessage());
            } finally {
                try {
                    if (stmt != null) stmt.close();
                    if (rs != null) rs.close();
                    if (con != null) pool.releaseConnection(con);
                } catch (SQLException e) { }
            }   
               
               
        }                

        // The view type sits in the prompt one past the last report parameter. For example,
        // paramsize 3 uses prompt0 to prompt2 as parameters and reads the view type from prompt3.
        String rptViewType=request.getParameter("prompt"+paramSize);
        if (rptViewType== null) rptViewType="";

        try
        {
            // Rejects names that contain "..", start with a slash or backslash, or contain a
            // colon, and answers 400 before any report is opened. The finally block still releases
            // the page context on this early return.
            if (reportName.contains("..") || reportName.startsWith("/") || reportName.startsWith("\\") || reportName.contains(":")) {
                responseObj.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            ReportClientDocument clientDoc=null;

            if (clientDoc == null)
            {
                clientDoc = new ReportClientDocument();
                // "inproc:jrc" runs the report engine inside this JVM. The report is then opened
                // read-only, so nothing is saved back to the file.
                clientDoc.setReportAppServer("inproc:jrc"); 
 		clientDoc.open(reportName, OpenReportOptions._openAsReadOnly);
                
                // The data source is switched to the configured JDBC settings and logged on before
                // any parameter is set or any output is produced.
                zabCRViewer.changeDataSource(clientDoc,
                                null,null,
                                zabConf.jdbcUserId,zabConf.jdbcPassword,
                                zabConf.jdbcURL,
                                zabConf.jdbcDriver,
                                zabConf.JNDIName
                );
                zabCRViewer.logonDataSource(clientDoc);
                //=================================================================
                // Populate the report parameters from the request,
                // falling back to the values kept in the session
                //=================================================================
                for (int i = 0; i<paramSize; i++) {
                    // Only the codes st, dt, nm and in are handled; any other type code leaves
                    // that parameter unset.
                    switch (paramType[i]){
                        case "st":	
                            // The session key joins the report file and prompt index, for example
                            // "sales.rptprompt2". A missing prompt reuses the value last stored
                            // for that report, and a present one replaces it.
                            if (request.getParameter("prompt"+i)==null) {
                                stringValue="";
                                stringValue=(String)session.getAttribute(reportName+"prompt"+i);
                            }
                            else {
                                stringValue=request.getParameter("prompt"+i);
                                session.setAttribute(reportName+"prompt"+i,stringValue);
                                
                            }

                            zabCRViewer.addDiscreteParameterValue(clientDoc,"", paramNames[i],stringValue);                                         
                        break;
                        case "dt":
                            if (request.getParameter("prompt"+i)==null) {
                                stringValue="";
                                stringValue=(String)session.getAttribute(reportName+"prompt"+i);
                            }
                            else {
                                stringValue=request.getParameter("prompt"+i);
                                session.setAttribute(reportName+"prompt"+i,stringValue);
                            }
                            try {
                                // Date.valueOf accepts only the yyyy-[m]m-[d]d form. Any other
                                // text, or null, throws, and the error is logged so the parameter
                                // is simply left unset.
                                zabCRViewer.addDiscreteParameterValue(clientDoc,"",paramNames[i],Date.valueOf(stringValue));
                            }
                            catch (Exception e){
                                System.err.println(e.getMessage());
                            }                                
                        break;	
                        case "nm":
                            if (request.getParameter("prompt"+i)==null) {
                                numberValue=zabTools.getBigDecimal("0");
                                numberValue= zabTools.getBigDecimal((String)session.getAttribute(reportName+"prompt"+i));
                            }
                            else {	
                                numberValue=zabTools.getBigDecimal(request.getParameter("prompt"+i));
                                // kept as text, it is read back as a String above
                                session.setAttribute(reportName+"prompt"+i,request.getParameter("prompt"+i));
                            }
                            zabCRViewer.addDiscreteParameterValue(clientDoc,"", paramNames[i],numberValue);
                        break;

                        case "in":
                            if (request.getParameter("prompt"+i)==null) {
                                intValue=0;
                                intValue=(Integer)session.getAttribute(reportName+"prompt"+i);
                            }
                            else {
                                intValue=Integer.parseInt(request.getParameter("prompt"+i));
                                // Stored as an Integer object, which is the type the cast in the
                                // fallback branch reads back.
                                session.setAttribute(reportName+"prompt"+i,intValue);
                            }

                            zabCRViewer.addDiscreteParameterValue(clientDoc,"", paramNames[i],intValue);
                        break;
                    } 
                }       
                //====================================================================================================================
                // Determine the output of the report based on the RptviewType
                //=======================================PROMPT.VALUE(Type) DIFINITION===============================================================
                // PDF,Excel,... --> export to the browser
                //       DP1 --> Print to default server printer
                //        DP --> Print to (specify server printer) 
                //        Viewer --> Crystal report java viewer
                //===================================================================================================================               

                switch (rptViewType) { //PRINTING REPORT....
                    case "PDF": 
                        zabCRViewer.exportPDF(clientDoc, responseObj,reportTitle,false);
                        break;
                        
                    case "RTF":
                        zabCRViewer.exportRTF(clientDoc, responseObj,reportTitle,true);        
                        break;	
                        
                    case "Excel":
                        zabCRViewer.exportExcel(clientDoc, responseObj,reportTitle,true);
                        break;
                        
                    case "ExcelDataOnly":
                        zabCRViewer.exportExcelDataOnly(clientDoc, responseObj,reportTitle,true);
                        break;	
                        
                    case "RTFEditable":
                        zabCRViewer.exportRTFEditable(clientDoc, responseObj,reportTitle,true);
                        break;
                        
                    case "PDF Attachment":
                        // Uses the second parameter name as the export title, so this view type
                        // needs at least two parameter names.
                        reportTitle=paramNames[1];                        
                        zabCRViewer.exportPDF(clientDoc, responseObj,reportTitle,true);
                        break;
                        
                    case "CSV":
                        zabCRViewer.exportCSV(clientDoc, responseObj,reportTitle,true);
                        break;	
                   
                    case "Viewer":
                        CrystalReportViewer crystalReportPageViewer = new CrystalReportViewer();
                        // One cached source per report file per session.
                        String reportSourceSessionKey = reportName + "ReportSource";
                                // Attempt to get the cached report source from the session.
                        Object reportSource = session.getAttribute (reportSourceSessionKey);

                                // If nothing was found create the report source object.
                        if (null == reportSource)
                        {
                            // Save the report source in the session.
                            reportSource = clientDoc.getReportSource();
                            // The cached source is stored only the first time. The viewer is then
                            // given the source from the document opened in this request, whatever
                            // was cached.
                            session.setAttribute(reportSourceSessionKey,reportSource);
                        }

                                // Create the report source object.
                        reportSource = clientDoc.getReportSource();

                                // Set the report source,
                        crystalReportPageViewer.setReportSource(reportSource);

                                // Set the print mode.
                        crystalReportPageViewer.setPrintMode (CrPrintMode.ACTIVEX);

                                // Process the incoming request.
                        crystalReportPageViewer.processHttpRequest (request, responseObj,application, null);
                        // The document is closed here only after the viewer has processed the
                        // request; the other branches leave it open.
                        clientDoc.close();
                        break;
                        
                    case "DP":	
                        PrintService service;
                        service = PrintServiceLookup.lookupDefaultPrintService();  
                        
                        // Builds a UNC-style path from the client host and printer name. For
                        // example, remoteAdd " pc7 " and printername "lab" give \\pc7\lab; without
                        // remoteAdd, the request's remote address is used as the host.
                        String printer="\\\\"+(remoteAdd == null ? request.getRemoteAddr() : remoteAdd.trim())+"\\"+printerName;
                        System.err.println(printer);
                        // If "default" appears anywhere in the built path, the job goes to the
                        // server's default print service. When no default service exists, the
                        // literal name "default printer" is passed instead.
                        if (printer.indexOf("default") >= 0) zabCRViewer.printToServer(clientDoc, service == null ? "default printer" : service.getName());
                        else zabCRViewer.printToServer(clientDoc, printer);
                        break;                  
                        
                    case "DP1":	
                        PrintService defaultPrinter=PrintServiceLookup.lookupDefaultPrintService();
                        zabCRViewer.printToServer(clientDoc, defaultPrinter == null ? "default printer" : defaultPrinter.getName());
                        break; 
                                       
                    default:
                        // An empty or unknown view type falls back to the same PDF export as
                        // "PDF".
                        zabCRViewer.exportPDF(clientDoc, responseObj,reportTitle,false);

                     }

            } 
        } catch (ReportSDKExceptionBase e) {
            // Only report SDK errors are caught, and they are written into the page output. Any
            // other exception leaves the method after the finally block runs.
            out.println(e);
        } finally {
            _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }
}
