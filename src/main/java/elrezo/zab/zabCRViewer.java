package elrezo.zab;

import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.document.OpenReportOptions;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs the Crystal reports the report servlets and jobs open: the report file under
 * zabConf.reportPath, the program's database, the parameters, and the export or print.
 */
public class zabCRViewer
{
	public static void changeDataSource(ReportClientDocument clientDoc) throws ReportSDKException
	{
		changeDataSource(clientDoc, null, null, zabConf.jdbcUserId, zabConf.jdbcPassword, zabConf.jdbcURL, zabConf.jdbcDriver, zabConf.JNDIName);
	}

	// reportName and tableName null: every report and table (the stand-in has no subreports or tables)
	public static void changeDataSource(ReportClientDocument clientDoc, String reportName, String tableName, String userId, String password, String url, String driver, String jndiName) throws ReportSDKException
	{
		// the callers open a bare name; the reports are kept under zabConf.reportPath
		File report = new File(clientDoc.getReportName());
		if (!report.isAbsolute())
			report = new File(zabConf.reportPath, clientDoc.getReportName());
		if (!report.isFile())
			throw new ReportSDKException("Report not found: " + report);
		clientDoc.open(report.getPath(), OpenReportOptions._openAsReadOnly);
		clientDoc.setDataSource(url);
		clientDoc.logon(userId, password);
	}

	public static void logonDataSource(ReportClientDocument clientDoc) throws ReportSDKException
	{
		clientDoc.logon(zabConf.jdbcUserId, zabConf.jdbcPassword);
	}

	// subreport: "" is the main report, the only one the callers name
	public static void addDiscreteParameterValue(ReportClientDocument clientDoc, String subreport, String name, Object value) throws ReportSDKException
	{
		clientDoc.setParameterValue(name, value);
	}

	public static void exportPDF(ReportClientDocument clientDoc, HttpServletResponse res, String title, boolean attachment) throws ReportSDKExceptionBase, IOException
	{
		export(clientDoc, res, title, attachment, "pdf", "application/pdf");
	}

	public static void exportRTF(ReportClientDocument clientDoc, HttpServletResponse res, String title, boolean attachment) throws ReportSDKExceptionBase, IOException
	{
		export(clientDoc, res, title, attachment, "rtf", "application/rtf");
	}

	// the stand-in's document has no layout, so the editable RTF and the data-only Excel are the plain ones
	public static void exportRTFEditable(ReportClientDocument clientDoc, HttpServletResponse res, String title, boolean attachment) throws ReportSDKExceptionBase, IOException
	{
		export(clientDoc, res, title, attachment, "rtf", "application/rtf");
	}

	public static void exportExcel(ReportClientDocument clientDoc, HttpServletResponse res, String title, boolean attachment) throws ReportSDKExceptionBase, IOException
	{
		export(clientDoc, res, title, attachment, "xls", "application/vnd.ms-excel");
	}

	public static void exportExcelDataOnly(ReportClientDocument clientDoc, HttpServletResponse res, String title, boolean attachment) throws ReportSDKExceptionBase, IOException
	{
		export(clientDoc, res, title, attachment, "xls", "application/vnd.ms-excel");
	}

	public static void exportCSV(ReportClientDocument clientDoc, HttpServletResponse res, String title, boolean attachment) throws ReportSDKExceptionBase, IOException
	{
		export(clientDoc, res, title, attachment, "csv", "text/csv; charset=UTF-8");
	}

	public static void exportText(ReportClientDocument clientDoc, HttpServletResponse res, String title, boolean attachment) throws ReportSDKExceptionBase, IOException
	{
		export(clientDoc, res, title, attachment, "txt", "text/plain; charset=UTF-8");
	}

	// writes <folder>/<fileName>.pdf; res is left alone
	public static void exportPDFDirectFile(ReportClientDocument clientDoc, HttpServletResponse res, String fileName, String folder, boolean attachment) throws ReportSDKExceptionBase, IOException
	{
		byte[] data = clientDoc.export("pdf");
		try (OutputStream out = new FileOutputStream(new File(folder, fileName(clientDoc, fileName) + ".pdf")))
		{
			out.write(data);
		}
	}

	// printerName: a print service's name, or a share \\host\printer matched by its last part
	public static void printToServer(ReportClientDocument clientDoc, String printerName) throws ReportSDKException
	{
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		String shortName = printerName.substring(printerName.lastIndexOf('\\') + 1);
		for (String name : new String[] { printerName, shortName })
		{
			for (PrintService service : services)
			{
				if (service.getName().equalsIgnoreCase(name))
				{
					clientDoc.print(service);
					return;
				}
			}
		}
		throw new ReportSDKException("Printer not found: " + printerName);
	}

	// the export ends the response: the stream is closed, so a page printed after it is dropped
	private static void export(ReportClientDocument clientDoc, HttpServletResponse res, String title, boolean attachment, String extension, String contentType) throws ReportSDKExceptionBase, IOException
	{
		if (res == null)
			throw new ReportSDKException("No response to export " + clientDoc.getReportName() + " to");
		byte[] data = clientDoc.export(extension);
		res.setContentType(contentType);
		res.setHeader("Content-Disposition", (attachment ? "attachment" : "inline") + "; filename=\"" + fileName(clientDoc, title) + "." + extension + "\"");
		res.setContentLength(data.length);
		OutputStream out = res.getOutputStream();
		out.write(data);
		out.close();
	}

	// the title as a file name, else the report's name without .rpt
	private static String fileName(ReportClientDocument clientDoc, String title)
	{
		if (title == null || title.trim().length() == 0)
			title = new File(String.valueOf(clientDoc.getReportName())).getName().replaceFirst("(?i)\\.rpt$", "");
		return title.trim().replaceAll("[^\\w .-]", "_");
	}
}
