/*
 * Spring calls instance setters that write static fields, so dao..dao5 are reachable without
 * injection. The class also records which session each operator logged in with last. judgeLogin
 * compares a session against that record, so a second login makes the earlier session fail the
 * check.
 */
package com.cnnct.manager.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import org.zt.dao.CommonDAO;
import org.zt.dao.CommonDAO2;
import org.zt.dao.CommonDAO3;
import org.zt.dao.CommonDAO4;
import org.zt.dao.CommonDAO5;

import com.cnnct.entity.Sys_Operator;

/** The DAO beans dao..dao5 for static use, set by the container, and the record of logins. */
public class BaseDaoManagerImpl {

	public static CommonDAO dao;
	public static CommonDAO2 dao2;
	public static CommonDAO3 dao3;
	public static CommonDAO4 dao4;
	public static CommonDAO5 dao5;

	/** The session id of each operator's latest login, by oper_Id. */
	private static final Map<String, String> loginSessions = new ConcurrentHashMap<String, String>();

	/** Logs the operator in through the session: its id, itself and its functions, recorded as its latest login. */
	public static void login(HttpSession session, Sys_Operator operator) {
		session.setAttribute("oper_Id", operator.getOper_Id());
		session.setAttribute("_operator_", operator);
		session.setAttribute("_Func_", operator.getFuncs());
		// Overwrites any earlier entry for this operator. The older session keeps its attributes,
		// but judgeLogin now returns false for it.
		loginSessions.put(operator.getOper_Id(), session.getId());
	}

	/** Whether the session is its operator's latest login. */
	public static boolean judgeLogin(HttpSession session) {
		Object operId = session.getAttribute("oper_Id");
		// A session without oper_Id is never logged in. A session with one stays logged in only
		// while no later login of that operator has replaced its entry.
		return operId != null && session.getId().equals(loginSessions.get(operId));
	}

	public void setDao(CommonDAO dao) {
		BaseDaoManagerImpl.dao = dao;
	}

	public void setDao2(CommonDAO2 dao2) {
		BaseDaoManagerImpl.dao2 = dao2;
	}

	public void setDao3(CommonDAO3 dao3) {
		BaseDaoManagerImpl.dao3 = dao3;
	}

	public void setDao4(CommonDAO4 dao4) {
		BaseDaoManagerImpl.dao4 = dao4;
	}

	public void setDao5(CommonDAO5 dao5) {
		BaseDaoManagerImpl.dao5 = dao5;
	}
}
