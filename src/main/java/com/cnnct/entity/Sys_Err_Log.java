/*
 * A plain bean of one error log entry: its number, the operator, the message, the time, the ip and
 * the type, each with a getter and setter and no logic.
 */
package com.cnnct.entity;

import java.util.Date;

public class Sys_Err_Log {

	/**
	 * A boxed Long, so an entry not yet numbered holds null.
	 */
	private Long err_No;
	private String oper_Id;
	private String message;
	private Date err_Time;
	private String ip;
	private String err_Type;

	public Long getErr_No() {
		return err_No;
	}

	public void setErr_No(Long err_No) {
		this.err_No = err_No;
	}

	public String getOper_Id() {
		return oper_Id;
	}

	public void setOper_Id(String oper_Id) {
		this.oper_Id = oper_Id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getErr_Time() {
		return err_Time;
	}

	public void setErr_Time(Date err_Time) {
		this.err_Time = err_Time;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getErr_Type() {
		return err_Type;
	}

	public void setErr_Type(String err_Type) {
		this.err_Type = err_Type;
	}
}
