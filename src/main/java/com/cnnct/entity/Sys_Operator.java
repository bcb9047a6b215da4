/*
 * The operator bean that both login actions load, compare and then store in the session. pwd holds
 * the stored value matched against the MD5 of the typed password, and funcs holds the granted
 * functions.
 */
package com.cnnct.entity;

import java.util.Set;

public class Sys_Operator {

	private String oper_Id;
	private String oper_Name;
	private String pwd;
	private String org_Id;
	private String brch_Id;
	/**
	 * A raw Set; MybatisLoginAction fills it with the Sys_Func rows of CommonMapper.getFuncs.
	 */
	private Set funcs;

	public String getOper_Id() {
		return oper_Id;
	}

	public void setOper_Id(String oper_Id) {
		this.oper_Id = oper_Id;
	}

	public String getOper_Name() {
		return oper_Name;
	}

	public void setOper_Name(String oper_Name) {
		this.oper_Name = oper_Name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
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

	public Set getFuncs() {
		return funcs;
	}

	public void setFuncs(Set funcs) {
		this.funcs = funcs;
	}
}
