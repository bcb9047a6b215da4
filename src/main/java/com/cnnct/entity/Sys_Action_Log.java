/*
 * A plain bean of one action log entry, with a field and a getter and setter per property and no
 * logic. CommonManagerImpl.sysActionLogHash keeps the last such entry of each operator by oper_Id.
 */
package com.cnnct.entity;

import java.util.Date;

public class Sys_Action_Log {

	/**
	 * A boxed Long, so an entry not yet numbered holds null.
	 */
	private Long action_No;
	private String org_Id;
	private String brch_Id;
	private String oper_Id;
	/**
	 * A java.util.Date, carrying the time of day as well as the date.
	 */
	private Date oper_Time;
	private String log_Type;
	private String func_Url;
	private String func_Name;
	private String message;
	private String ip;
	private String in_Out_Data;
	/**
	 * can_Roll and roll_Flag are separate strings; this bean keeps no rule between them.
	 */
	private String can_Roll;
	private String roll_Flag;
	private String other;
	private String note;

	public Long getAction_No() {
		return action_No;
	}

	public void setAction_No(Long action_No) {
		this.action_No = action_No;
	}

	public String getOrg_Id() {
		return org_Id;
	}

	public void setOrg_Id(String org_Id) {
		this.org_Id = org_Id;
	}

	public String getBrch_Id() {
		return brch_Id;
	}

	public void setBrch_Id(String brch_Id) {
		this.brch_Id = brch_Id;
	}

	public String getOper_Id() {
		return oper_Id;
	}

	public void setOper_Id(String oper_Id) {
		this.oper_Id = oper_Id;
	}

	public Date getOper_Time() {
		return oper_Time;
	}

	public void setOper_Time(Date oper_Time) {
		this.oper_Time = oper_Time;
	}

	public String getLog_Type() {
		return log_Type;
	}

	public void setLog_Type(String log_Type) {
		this.log_Type = log_Type;
	}

	public String getFunc_Url() {
		return func_Url;
	}

	public void setFunc_Url(String func_Url) {
		this.func_Url = func_Url;
	}

	public String getFunc_Name() {
		return func_Name;
	}

	public void setFunc_Name(String func_Name) {
		this.func_Name = func_Name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIn_Out_Data() {
		return in_Out_Data;
	}

	public void setIn_Out_Data(String in_Out_Data) {
		this.in_Out_Data = in_Out_Data;
	}

	public String getCan_Roll() {
		return can_Roll;
	}

	public void setCan_Roll(String can_Roll) {
		this.can_Roll = can_Roll;
	}

	public String getRoll_Flag() {
		return roll_Flag;
	}

	public void setRoll_Flag(String roll_Flag) {
		this.roll_Flag = roll_Flag;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
