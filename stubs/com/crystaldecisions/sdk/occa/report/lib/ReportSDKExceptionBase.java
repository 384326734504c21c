// Plain stand-in for the proprietary Crystal Reports SDK (its report renderer cannot be had),
// written from what the project's callers use: they catch this type around every report call.
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKExceptionBase extends Exception
{
	public ReportSDKExceptionBase(String message, Throwable cause)
	{
		super(message, cause);
	}
}
