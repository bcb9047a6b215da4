/*
 * Drives the running webapp through WebApp.Client and checks several behaviours: the login page,
 * per-operator function grants, and displacement of an earlier session by a new login of the same
 * operator. It also checks the action log kept per operator and the error row written for a slow
 * action.
 */
package org.apache.struts2.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;
import org.zt.WebApp;

import com.cnnct.entity.Sys_Action_Log;
import com.cnnct.manager.common.BaseDaoManagerImpl;
import com.cnnct.manager.common.CommonManagerImpl;

public class CommonInterceptorTest {

	@Test
	public void loginChecksIdAndPassword() throws Exception {
		WebApp.Client browser = new WebApp.Client();
		// A wrong password answers with the error page rather than a redirect.
		HttpResponse<byte[]> wrong = browser.post("/confirm.action", "operatorentity.oper_Id", "admin", "operatorentity.pwd", "nimda");
		assertTrue(WebApp.text(wrong).contains("用户名或密码错误"));
		// Without a logged-in session, the main page redirects.
		assertEquals(302, browser.get("/main.action").statusCode());

		HttpResponse<byte[]> good = browser.post("/confirm.action", "operatorentity.oper_Id", "admin", "operatorentity.pwd", "admin");
		assertTrue(WebApp.location(good).endsWith("/main.action"));
		HttpResponse<byte[]> main = browser.get("/main.action");
		assertEquals(200, main.statusCode());
		assertTrue(WebApp.text(main).contains("系统管理"));
	}

	@Test
	public void onlyGrantedFunctionsRun() throws Exception {
		WebApp.Client guest = new WebApp.Client();
		guest.post("/confirm.action", "operatorentity.oper_Id", "guest", "operatorentity.pwd", "guest");
		assertEquals(200, guest.get("/main.action").statusCode());
		HttpResponse<byte[]> forbidden = guest.get("/system.action");
		// guest may open main.action but not system.action, which redirects to nopopedom.action.
		assertEquals(302, forbidden.statusCode());
		assertTrue(WebApp.location(forbidden).endsWith("/nopopedom.action"));
		assertEquals(200, guest.get("/nopopedom.action").statusCode());
		assertEquals(200, guest.get("/nofunc_main.action").statusCode());
		// A fresh admin client reaches the same page, so the refusal is per operator.
		assertEquals(200, new WebApp.Client().login().get("/system.action").statusCode());
	}

	@Test
	public void aSecondLoginDisplacesTheFirst() throws Exception {
		WebApp.Client first = new WebApp.Client().login();
		assertEquals(200, first.get("/main.action").statusCode());
		WebApp.Client second = new WebApp.Client().login();
		// The first client still sends its cookie, but the second login has displaced its session.
		HttpResponse<byte[]> displaced = first.get("/main.action");
		assertEquals(302, displaced.statusCode());
		assertTrue(WebApp.location(displaced).endsWith("/login.action"));
		assertEquals(200, second.get("/main.action").statusCode());
	}

	@Test
	public void actionLogHoldsTheRequestParameters() throws Exception {
		HttpResponse<byte[]> page = new WebApp.Client().login().get("/system.action?org=0001&name=zhang");
		// Request parameters are echoed as [name,value] pairs.
		assertTrue(WebApp.text(page).contains("[org,0001]"));
		assertTrue(WebApp.text(page).contains("[name,zhang]"));
		// The latest log entry is kept under the operator id.
		Sys_Action_Log log = (Sys_Action_Log) CommonManagerImpl.sysActionLogHash.get("admin");
		assertEquals("/system.action", log.getFunc_Url());
		assertEquals("系统查询", log.getFunc_Name());
		assertEquals("000101", log.getBrch_Id());
		assertTrue(log.getIn_Out_Data().contains("[org,0001]"));
	}

	@Test
	public void aSlowActionWritesATypeNineErrorRow() throws Exception {
		WebApp.Client browser = new WebApp.Client().login();
		String countSql = "select count(*) from sys_err_log where err_type='9' and message like '%pageFramegetOnlyFieldBySql.action%'";
		// Counting first lets the test tolerate rows left by earlier runs.
		long before = ((Number) BaseDaoManagerImpl.dao.findOnlyFieldBySql(countSql)).longValue();
		// sleep(2) keeps the action running for two seconds, long enough to count as slow.
		browser.get("/pageFramegetOnlyFieldBySql.action?data_source=1&sql=select%20sleep(2)");
		// The row is written after the answer has gone out.
		long after = before;
		// Polls up to 50 times, sleeping 100 ms after each check, so it waits at most about 5 s.
		for (int i = 0; i < 50 && after == before; i++, Thread.sleep(100)) {
			after = ((Number) BaseDaoManagerImpl.dao.findOnlyFieldBySql(countSql)).longValue();
		}
		assertEquals(before + 1, after);
	}
}
