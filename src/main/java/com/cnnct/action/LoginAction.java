/*
 * Checks a login form against sys_operator through Base's Hibernate dao. The posted id loads the
 * stored operator, and the MD5 of the posted password must equal its pwd. A match records the
 * login in the session and opens the main page.
 */
package com.cnnct.action;

import org.zt.common.Base;
import org.zt.tools.MD5;
import org.zt.tools.Tools;

import com.cnnct.entity.Sys_Operator;
import com.cnnct.manager.common.BaseDaoManagerImpl;

/** The login page (login.action) and the check of an operator's id and password (confirm.action). */
public class LoginAction extends Base {

	private Sys_Operator operatorentity;

	public String execute() {
		return "login";
	}

	public String confirm() throws Exception {
		String operId = operatorentity == null ? "" : Tools.processNull(operatorentity.getOper_Id());
		String pwd = operatorentity == null ? "" : Tools.processNull(operatorentity.getPwd());
		Sys_Operator operator = operId.equals("") ? null : (Sys_Operator) dao.getEntityById(Sys_Operator.class, operId);
		// An empty id skips the lookup, and then one message covers an unknown id, an empty
		// password and a wrong one alike.
		if (operator == null || pwd.equals("") || !MD5.crypt(pwd).equals(operator.getPwd())) {
			messages = "用户名或密码错误";
			return "login";
		}
		BaseDaoManagerImpl.login(getSession(), operator);
		return "main";
	}

	public Sys_Operator getOperatorentity() {
		return operatorentity;
	}

	public void setOperatorentity(Sys_Operator operatorentity) {
		this.operatorentity = operatorentity;
	}
}
