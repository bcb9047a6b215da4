/*
 * Compiles a report's .jrxml to .jasper on demand and returns the webapp path. Because the method
 * is static and synchronized, two requests never compile through it at once.
 */
package org.apache.struts2.reports;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;

import org.apache.struts2.ServletActionContext;

public class JasperReportsTools {

	/**
	 * The webapp path of the compiled report of a Sys_Report filename. The report's .jrxml beside it is
	 * compiled there first when the .jasper is missing or older.
	 */
	public static synchronized String JasperReportsLastLocation(String sysReportFilename) throws JRException {
		String location = "/reports/" + sysReportFilename + ".jasper";
		String jasper = ServletActionContext.getServletContext().getRealPath(location);
		String jrxml = ServletActionContext.getServletContext().getRealPath("/reports/" + sysReportFilename + ".jrxml");
		// File.lastModified is 0 for a missing file, so a missing .jasper always compiles and a
		// missing .jrxml never does. A null real path skips compiling.
		if (jasper != null && jrxml != null && new File(jrxml).lastModified() > new File(jasper).lastModified()) {
			JasperCompileManager.compileReportToFile(jrxml, jasper);
		}
		return location;
	}
}
