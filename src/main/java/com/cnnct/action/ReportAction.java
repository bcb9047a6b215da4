/*
 * Reprints a stored report: Struts sets actionNo from the request, and execute hands it and
 * data_source to Base's reportMain_base.
 */
package com.cnnct.action;

import org.zt.common.Base;

/** A report kept in table sys_report, printed again by its number: report.action?actionNo=n[&data_source=2..5]. */
public class ReportAction extends Base {

	private Long actionNo;

	public String execute() {
		return reportMain_base(actionNo, "", getRequest().getParameter("data_source"));
	}

	public void setActionNo(Long actionNo) {
		this.actionNo = actionNo;
	}
}
