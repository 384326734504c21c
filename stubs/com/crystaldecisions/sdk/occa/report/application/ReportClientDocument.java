// Plain stand-in for the proprietary Crystal Reports SDK (its report renderer cannot be had),
// written from the project's callers and zabCRViewer. It draws no report design: every export
// is a plain document of the report name, its database and the parameter values it was given.
package com.crystaldecisions.sdk.occa.report.application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

public class ReportClientDocument
{
	public static final String inprocConnectionString = "inproc:jrc";

	private String reportName = null;
	private String url = null;
	private String userId = null;
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	public void setReportAppServer(String server) throws ReportSDKException
	{
		// only the in-process engine is stood in for
		if (!inprocConnectionString.equals(server))
			throw new ReportSDKException("No report application server " + server);
	}

	/**
	 * Only the path's string form is kept: the options are ignored and no report file is read, so
	 * a missing or wrong path opens without error here, where the SDK fails on opening it.
	 */
	public void open(Object reportPath, int options) throws ReportSDKException
	{
		if (reportPath == null)
			throw new ReportSDKException("No report to open");
		reportName = reportPath.toString();
	}

	public String getReportName()
	{
		return reportName;
	}

	public void setDataSource(String url)
	{
		this.url = url;
	}

	/**
	 * The password is dropped and no database is reached, so wrong credentials never fail here;
	 * only the user name shows up in exports.
	 */
	public void logon(String userId, String password)
	{
		this.userId = userId;
	}

	public void setParameterValue(String name, Object value)
	{
		parameters.put(name, value);
	}

	public Object getReportSource() throws ReportSDKException
	{
		return this;
	}

	public void close() throws ReportSDKException
	{
		reportName = null;
	}

	// format: pdf, rtf, xls, csv or txt
	public byte[] export(String format) throws ReportSDKException
	{
		if (reportName == null)
			throw new ReportSDKException("No report open");
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] { "report", new File(reportName).getName() });
		rows.add(new String[] { "database", url });
		rows.add(new String[] { "user", userId });
		for (Map.Entry<String, Object> parameter : parameters.entrySet())
		{
			Object value = parameter.getValue();
			rows.add(new String[] { parameter.getKey(), value instanceof java.util.Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : String.valueOf(value) });
		}
		StringBuilder text = new StringBuilder();
		switch (format)
		{
		case "xls":
			return excel(rows);
		case "csv":
			for (String[] row : rows)
				text.append(csv(row[0])).append(',').append(csv(row[1])).append("\r\n");
			return text.toString().getBytes(StandardCharsets.UTF_8);
		case "txt":
			for (String[] row : rows)
				text.append(row[0]).append(": ").append(row[1]).append("\r\n");
			return text.toString().getBytes(StandardCharsets.UTF_8);
		case "rtf":
			text.append("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\f0\\fs20\n");
			for (String[] row : rows)
			{
				for (char c : (row[0] + ": " + row[1]).toCharArray())
				{
					if (c == '\\' || c == '{' || c == '}')
						text.append('\\').append(c);
					else if (c > 127)
						text.append("\\u").append((int) (short) c).append('?');
					else
						text.append(c);
				}
				text.append("\\par\n");
			}
			return text.append("}").toString().getBytes(StandardCharsets.US_ASCII);
		case "pdf":
			return pdf(rows);
		}
		throw new ReportSDKException("No export format " + format);
	}

	// hands the document to the printer as PDF, else as text
	public void print(PrintService service) throws ReportSDKException
	{
		DocFlavor[] flavors = { DocFlavor.INPUT_STREAM.PDF, DocFlavor.INPUT_STREAM.AUTOSENSE, DocFlavor.INPUT_STREAM.TEXT_PLAIN_UTF_8 };
		for (DocFlavor flavor : flavors)
		{
			if (service.isDocFlavorSupported(flavor))
			{
				byte[] data = export(flavor == DocFlavor.INPUT_STREAM.TEXT_PLAIN_UTF_8 ? "txt" : "pdf");
				try
				{
					service.createPrintJob().print(new SimpleDoc(new ByteArrayInputStream(data), flavor, null), null);
				}
				catch (PrintException e)
				{
					throw new ReportSDKException("Printing " + reportName + " on " + service.getName() + " failed", e);
				}
				return;
			}
		}
		throw new ReportSDKException(service.getName() + " prints neither PDF nor text");
	}

	private static String csv(String value)
	{
		return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
	}

	private static byte[] excel(List<String[]> rows) throws ReportSDKException
	{
		try (HSSFWorkbook book = new HSSFWorkbook())
		{
			HSSFSheet sheet = book.createSheet("Report");
			for (int i = 0; i < rows.size(); i++)
			{
				HSSFRow row = sheet.createRow(i);
				row.createCell(0).setCellValue(rows.get(i)[0]);
				row.createCell(1).setCellValue(rows.get(i)[1]);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			book.write(out);
			return out.toByteArray();
		}
		catch (IOException e)
		{
			throw new ReportSDKException("Excel export failed", e);
		}
	}

	// one page, one line a row, in Helvetica
	private static byte[] pdf(List<String[]> rows)
	{
		StringBuilder page = new StringBuilder("BT /F1 10 Tf 14 TL 50 800 Td");
		for (String[] row : rows)
			page.append(" (").append((row[0] + ": " + row[1]).replaceAll("[^\\x20-\\xff]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
		page.append(" ET");
		String[] objects = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica/Encoding/WinAnsiEncoding>>",
				"<</Length " + page.length() + ">>\nstream\n" + page + "\nendstream" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++)
		{
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
