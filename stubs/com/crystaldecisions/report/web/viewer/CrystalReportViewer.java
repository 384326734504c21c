// Plain stand-in for the proprietary Crystal Reports SDK (its report renderer cannot be had),
// written from the project's callers. The page it shows is the document's plain text export.
package com.crystaldecisions.report.web.viewer;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.crystaldecisions.sdk.occa.report.application.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKExceptionBase;

public class CrystalReportViewer
{
	private ReportClientDocument document = null;

	public void setReportSource(Object reportSource) throws ReportSDKExceptionBase
	{
		if (!(reportSource instanceof ReportClientDocument))
			throw new ReportSDKException("No report source");
		document = (ReportClientDocument) reportSource;
	}

	public void setPrintMode(CrPrintMode printMode)
	{
		// the stand-in's page has no print button
	}

	public void processHttpRequest(HttpServletRequest request, HttpServletResponse response, ServletContext context, Writer out) throws ReportSDKExceptionBase
	{
		if (document == null)
			throw new ReportSDKException("No report source");
		String text = new String(document.export("txt"), StandardCharsets.UTF_8);
		try
		{
			if (out == null)
			{
				response.setContentType("text/html; charset=UTF-8");
				out = response.getWriter();
			}
			out.write("<html><body><pre>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</pre></body></html>");
			out.flush();
		}
		catch (IOException e)
		{
			throw new ReportSDKException("Viewer output failed", e);
		}
	}
}
