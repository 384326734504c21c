// Plain stand-in for the proprietary Crystal Reports SDK (its report renderer cannot be had),
// written from the project's callers: what the stand-in and zabCRViewer throw.
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKException extends ReportSDKExceptionBase
{
	public ReportSDKException(String message)
	{
		super(message, null);
	}

	public ReportSDKException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
