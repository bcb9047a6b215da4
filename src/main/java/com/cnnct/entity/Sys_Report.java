/*
 * A plain bean of one sys_report row, the stored report that ReportAction reprints by its number,
 * with getters and setters and no logic.
 */
package com.cnnct.entity;

import java.util.Date;

public class Sys_Report {

	/**
	 * A boxed Long, matching the type of ReportAction's actionNo.
	 */
	private Long action_No;
	private String rp_Titile;
	private String content;
	private String format;
	/**
	 * For filename f, JasperReportsTools compiles /reports/f.jrxml into /reports/f.jasper and
	 * returns the latter path.
	 */
	private String filename;
	private String return_Url;
	private String oper_Id;
	private Date oper_Date;
	private String reprint_Flag;

	public Long getAction_No() {
		return action_No;
	}

	public void setAction_No(Long action_No) {
		this.action_No = action_No;
	}

	public String getRp_Titile() {
		return rp_Titile;
	}

	public void setRp_Titile(String rp_Titile) {
		this.rp_Titile = rp_Titile;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getReturn_Url() {
		return return_Url;
	}

	public void setReturn_Url(String return_Url) {
		this.return_Url = return_Url;
	}

	public String getOper_Id() {
		return oper_Id;
	}

	public void setOper_Id(String oper_Id) {
		this.oper_Id = oper_Id;
	}

	public Date getOper_Date() {
		return oper_Date;
	}

	public void setOper_Date(Date oper_Date) {
		this.oper_Date = oper_Date;
	}

	public String getReprint_Flag() {
		return reprint_Flag;
	}

	public void setReprint_Flag(String reprint_Flag) {
		this.reprint_Flag = reprint_Flag;
	}
}
