/*
 * Checks that a client without a session gets the login page with its operator field, and that
 * /main.action answers 302 with a redirect to that page.
 */
package org.zt.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;
import org.zt.WebApp;

public class StartTest {

	@Test
	public void loginPageIsServedAndOtherActionsNeedALogin() throws Exception {
		WebApp.Client browser = new WebApp.Client();
		HttpResponse<byte[]> login = browser.get("/login.action");
		assertEquals(200, login.statusCode());
		assertTrue(WebApp.text(login).contains("operatorentity.oper_Id"));

		HttpResponse<byte[]> main = browser.get("/main.action");
		assertEquals(302, main.statusCode());
		assertTrue(WebApp.location(main).endsWith("/login.action"));
	}
}
