package org.apache.struts2.reports;

public class JasperReportsTools {

	/** The webapp path of the compiled report of a Sys_Report filename. */
	public static String JasperReportsLastLocation(String sysReportFilename) {
		return "/reports/" + sysReportFilename + ".jasper";
	}
}
