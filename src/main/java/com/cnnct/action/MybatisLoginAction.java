/*
 * Does the same login check as LoginAction but reads through the CommonMapper bean fetched by
 * name. It loads the operator by id and compares the MD5 of the posted password with its pwd. On a
 * match it loads the granted functions before the session login.
 */
package com.cnnct.action;

import org.springframework.aop.container.Service;
import org.zt.common.MybatisBase;
import org.zt.tools.MD5;
import org.zt.tools.Tools;

import com.cnnct.entity.Sys_Operator;
import com.cnnct.manager.common.BaseDaoManagerImpl;
import com.cnnct.manager.common.CommonMapper;

/** LoginAction of the MyBatis stack: the login page (login.action) and the check of an operator's id and password (confirm.action). */
public class MybatisLoginAction extends MybatisBase {

	private Sys_Operator operatorentity;

	public String execute() {
		return "login";
	}

	public String confirm() throws Exception {
		String operId = operatorentity == null ? "" : Tools.processNull(operatorentity.getOper_Id());
		String pwd = operatorentity == null ? "" : Tools.processNull(operatorentity.getPwd());
		CommonMapper mapper = (CommonMapper) Service.getService("commonMapper");
		Sys_Operator operator = operId.equals("") ? null : mapper.getOperator(operId);
		if (operator == null || pwd.equals("") || !MD5.crypt(pwd).equals(operator.getPwd())) {
			messages = "用户名或密码错误";
			return "login";
		}
		// getOperator selects no functions, so they are set here, before login copies them into
		// the session as _Func_.
		operator.setFuncs(mapper.getFuncs(operId));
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
