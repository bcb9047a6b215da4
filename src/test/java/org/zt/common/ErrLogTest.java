/*
 * Runs Base's error-logging methods inside a fake request and checks that each one writes one row
 * to its own database. It then checks that CommonException takes its message from the database by
 * error code.
 */
package org.zt.common;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;
import org.junit.Test;
import org.zt.WebApp;

import com.cnnct.manager.common.BaseDaoManagerImpl;
import com.opensymphony.xwork2.ActionContext;

public class ErrLogTest {

	/** An action of the running webapp, inside a request of operator admin from 127.0.0.9. */
	private static Base action() throws Exception {
		WebApp.port();
		// The session proxy answers "admin" for oper_Id and null for everything else.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(ErrLogTest.class.getClassLoader(),
				new Class[] { HttpSession.class }, (p, m, a) -> m.getName().equals("getAttribute") && "oper_Id".equals(a[0]) ? "admin" : null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ErrLogTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getSession") ? session
						: m.getName().equals("getRemoteAddr") ? "127.0.0.9" : null);
		// A fresh ActionContext comes first, so that setRequest stores the request in this
		// thread's context.
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		ServletActionContext.setRequest(request);
		return new Base();
	}

	private static long count(Object dao, String message) throws Exception {
		// Reflection lets the five DAO objects be queried without their sharing a declared type.
		Object n = dao.getClass().getMethod("findOnlyFieldBySql", String.class).invoke(dao,
				"select count(*) from sys_err_log where oper_id='admin' and ip='127.0.0.9' and err_type='0' and message='" + message + "'");
		return ((Number) n).longValue();
	}

	@Test
	public void errorsAreLoggedIntoEachDatabase() throws Exception {
		Base action = action();
		Object[] daos = { BaseDaoManagerImpl.dao, BaseDaoManagerImpl.dao2, BaseDaoManagerImpl.dao3, BaseDaoManagerImpl.dao4, BaseDaoManagerImpl.dao5 };
		// A unique text keeps rows from earlier runs from matching.
		String text = "t3-" + System.nanoTime();
		// The stored message is the exception's toString form.
		String message = "java.lang.Exception: " + text;
		long[] before = new long[5];
		for (int i = 0; i < 5; i++) {
			before[i] = count(daos[i], message);
		}
		Exception e = new Exception(text);
		assertEquals(text, action.saveSysErrLog(e));
		assertEquals(text, action.saveSysErrLog2(e));
		assertEquals(text, action.saveSysErrLog3(e));
		assertEquals(text, action.saveSysErrLog4(e));
		assertEquals(text, action.saveSysErrLog5(e));
		for (int i = 0; i < 5; i++) {
			assertEquals("database " + (i + 1), before[i] + 1, count(daos[i], message));
		}
	}

	@Test
	public void errorCodesTakeTheirTextFromTheDatabase() throws Exception {
		WebApp.port();
		// Code 1001 takes its text from the database, which overrides a given default. Code -1 has
		// no text there, so the default is used. Wrapping keeps the code, and no arguments give
		// "".
		assertEquals("数据不存在", new CommonException(1001).getMessage());
		assertEquals("数据不存在", new CommonException(1001, "缺省").getMessage());
		assertEquals("缺省", new CommonException(-1, "缺省").getMessage());
		assertEquals(Integer.valueOf(1001), new CommonException(new CommonException(1001)).getErrorCode());
		assertEquals("", new CommonException().getMessage());
	}
}
