// Plain stand-in for the proprietary Crystal Reports SDK (its report renderer cannot be had),
// written from the project's callers, which only ask for the ActiveX print mode.
package com.crystaldecisions.report.web.viewer;

public final class CrPrintMode
{
	public static final CrPrintMode ACTIVEX = new CrPrintMode();

	private CrPrintMode()
	{
	}
}
