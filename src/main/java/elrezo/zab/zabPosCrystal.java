/*
 * Opens a Crystal Reports ".rpt" file named in the request, points it at the data source through
 * zabCRViewer, and sets its "zid" and "dornum" parameters from request prompts or from values
 * remembered in the session. Depending on a final prompt, it prints to the server's default
 * printer, prints to a named network printer, or does not print. GET is handled as POST. init
 * loads global settings and takes a JDBCpool before any request, and every exit from doPost
 * releases the page context.
 */
package elrezo.zab;

import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.document.OpenReportOptions;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.IOException;
import java.math.BigDecimal;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class zabPosCrystal extends HttpServlet {

    private static final JspFactory jspFactory = JspFactory.getDefaultFactory();
    String thisName = "zabposcrystal";
    JDBCpool pool = null;

    public zabPosCrystal() {
    }

    // accepts only a relative path that does not climb out of the report folder
    private static boolean isRelativeReportPath(String path) {
        // Backslashes are turned into slashes so Windows separators are checked too; "a\..\b.rpt"
        // becomes "a/../b.rpt" and is rejected at "..".
        String p = path.replace('\\', '/');
        // A leading slash or any colon, as in "C:/x.rpt", means an absolute path or drive and is
        // refused.
        if (p.startsWith("/") || p.indexOf(':') >= 0) {
            return false;
        }
        for (String segment : p.split("/")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        // super.init must run first so the servlet config is stored before the pool lookup uses
        // this servlet.
        super.init(config);
        zabInfo.LoadGlobal();
        pool = zabInfo.GetPool(this, thisName);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse responseObj)
            throws ServletException, IOException {
        doPost(request, responseObj);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse responseObj)
            throws ServletException, IOException {
        JspWriter out;
        HttpSession session = null;
        // Session enabled, 8192-byte buffer, autoflush on.
        PageContext pageContext = jspFactory.getPageContext(this, request, responseObj, null, true, 8192, true);

        pageContext.getServletContext();
        pageContext.getServletConfig();
        session = pageContext.getSession();
        out = pageContext.getOut();
        // Writes CR and LF at the start of the response.
        out.write(13);
        out.write(10);
        responseObj.setContentType("text/html");
        responseObj.setHeader("Cache-Control", "no-cache");
        Integer zid = 0;
        String dornum = "";
        new BigDecimal("0.00");
        session = request.getSession(true);
        int paramSize = zabTools.getInt(request.getParameter("paramsize"));
        // A missing reportname gives "null.rpt" through string concatenation.
        String reportName = request.getParameter("reportname") + ".rpt";
        if (!isRelativeReportPath(reportName)) {
            responseObj.sendError(HttpServletResponse.SC_BAD_REQUEST);
            jspFactory.releasePageContext(pageContext);
            return;
        }
        request.getParameter("reporttitle");
        zabTools.parse(request.getParameter("datatypes"), "~");
        zabTools.parse(request.getParameter("parameternames"), "~");
        String remoteAdd = request.getParameter("remoteAdd");
        String printerName = request.getParameter("printername");
        // the prompt after the last report parameter selects how the report is printed
        String rptViewType = request.getParameter("prompt" + paramSize);
        if(rptViewType == null){
            rptViewType = "";
        }
        ReportClientDocument reportClientDoc = null;
        try {
            if (reportClientDoc == null) {
                reportClientDoc = new ReportClientDocument();
                // Runs the report engine in-process rather than on a separate report server.
                reportClientDoc.setReportAppServer("inproc:jrc");
                reportClientDoc.open(reportName, OpenReportOptions._openAsReadOnly);
                // The data source is changed and logged on before the parameters are set.
                zabCRViewer.changeDataSource(reportClientDoc);
                zabCRViewer.logonDataSource(reportClientDoc);
                String prompt0 = request.getParameter("prompt0");
                String prompt1 = request.getParameter("prompt1");
                // missing prompts fall back to the values remembered in the session
                if(prompt0==null){
                    zid=0;
                    // The key includes the report name, so each report remembers its own values. A
                    // key that was never stored yields null.
                    zid=(Integer)session.getAttribute(reportName+"prompt0");
                }
                else{
                    // A non-numeric prompt0 throws NumberFormatException, which the catch below
                    // does not handle; the finally block still runs.
                    zid=Integer.parseInt(prompt0);
                    session.setAttribute(reportName+"prompt0",zid);
                }
                zabCRViewer.addDiscreteParameterValue(reportClientDoc,"","zid", zid);
                if(prompt1==null){
                    dornum = "";
                    dornum=(String)session.getAttribute(reportName+"prompt1");
                }
                else{
                    dornum = prompt1;
                    session.setAttribute(reportName+"prompt1",dornum);
                }
                zabCRViewer.addDiscreteParameterValue(reportClientDoc,"","dornum", dornum);
                String printerAddress = "";
                // "DP1" prints to the server's default printer, or passes the text "default
                // printer" when lookup finds none. "DP" builds a share path, so remoteAdd " host1
                // " and printer "Front" give \\host1\Front. Any other value, including an empty
                // one, prints nothing.
                switch (rptViewType) {
                    case "DP1":
                        PrintService defaultprinter = PrintServiceLookup.lookupDefaultPrintService();
                        zabCRViewer.printToServer(reportClientDoc, defaultprinter == null ? "default printer" : defaultprinter.getName());
                        break;
                    case "DP":
                        printerAddress = "\\\\" + remoteAdd.trim() + "\\"+ printerName;
                        System.err.println(printerAddress);
                        zabCRViewer.printToServer(reportClientDoc, printerAddress);
                        break;
                    default:
                        break;
                }
            }
        } catch (ReportSDKExceptionBase e) {
            out.println(e);
        } finally {
            // Closing in finally releases the document even after an error. The page context is
            // released last, after any error text has been written.
            if (reportClientDoc != null) {
                try {
                    reportClientDoc.close();
                } catch (ReportSDKExceptionBase e) {
                    out.println(e);
                }
            }
            jspFactory.releasePageContext(pageContext);
        }
    }
}
