// Plain stand-in for the proprietary Crystal Reports SDK (its report renderer cannot be had),
// written from the project's callers, which open reports with this option or its value 524288.
package com.crystaldecisions.sdk.occa.report.document;

public class OpenReportOptions
{
	public static final int _openAsReadOnly = 524288;
}
