/*
 * Exercises the in-memory message store through a Base action and MessageService's static list.
 * The first test seeds roles and role members, sends to a user and to a role, and checks two
 * things: each recipient reads a message once, and a message with a near end time disappears after
 * the cleanup timer runs. The second test points the store at "db" and compares Timer threads
 * before and after a few sends. Both tests change the service's static state, so the second
 * restores the store and the start flag in a finally block.
 */
package org.zt.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;
import org.junit.Test;
import org.zt.WebApp;
import org.zt.entity.MessageEntity;
import org.zt.message.MessageService;

import com.opensymphony.xwork2.ActionContext;

/** Messages sent by an action of the running webapp (store "memory" of message.properties) and read back once. */
public class MessageTest {

	/** An action of the running webapp, inside a request of operator admin. */
	private static Base action() throws Exception {
		// Only the call's effect matters here; the returned port is discarded.
		WebApp.port();
		// The session proxy answers getAttribute("oper_Id") with "admin" and every other call with
		// null, so the action sees operator admin.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(MessageTest.class.getClassLoader(),
				new Class[] { HttpSession.class }, (p, m, a) -> m.getName().equals("getAttribute") && "oper_Id".equals(a[0]) ? "admin" : null);
		// The request proxy answers getSession, whatever overload is called, with that session;
		// everything else gets null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(MessageTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getSession") ? session : null);
		// ServletActionContext.setRequest stores the request in the current ActionContext, so a
		// context must exist before the next line.
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		ServletActionContext.setRequest(request);
		return new Base();
	}

	private static boolean held(String content) {
		// Scans an array snapshot of the static list rather than the list itself; true as soon as
		// any held message has exactly this content, whatever its recipient.
		return Arrays.stream(MessageService.messagelist.toArray()).anyMatch(m -> ((MessageEntity) m).getContent().equals(content));
	}

	@Test
	public void messagesReachUsersAndRoleMembersOnceAndExpiredOnesAreDropped() throws Exception {
		// Role t6_r1, named "t6 role", gets members t6_a and t6_b, while t6_r2 has only t6_c, so a
		// message to "t6 role" must reach two operators and miss the third.
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/zt", "zt", "zt")) {
			for (String[] row : new String[][] { { "sys_role", "t6_r1", "t6 role" }, { "sys_role", "t6_r2", "t6 other" },
					{ "sys_oper_role", "t6_a", "t6_r1" }, { "sys_oper_role", "t6_b", "t6_r1" }, { "sys_oper_role", "t6_c", "t6_r2" } }) {
				// REPLACE is used so the setup can run again over rows left by an earlier run.
				try (PreparedStatement ps = db.prepareStatement("REPLACE INTO " + row[0] + " VALUES (?, ?)")) {
					ps.setString(1, row[1]);
					ps.setString(2, row[2]);
					ps.executeUpdate();
				}
			}
		}
		Base action = action();
		action.sendMessageToUser("t6 kept", "t6_u");
		// Ends one second from now and the cleanup runs every 5 s, so the message outlives the
		// reads below but is gone within a few periods.
		action.sendMessageToUser("t6 expires", "t6_u", new Date(System.currentTimeMillis() + 1000));
		action.sendMessageToRole("t6 to the role", "t6 role");
		// Confirms the expiring message was stored, so the wait below proves removal rather than a
		// message that never arrived.
		assertTrue(held("t6 expires"));

		// The role is addressed by its name, which resolves to t6_r1; each member gets its own
		// copy.
		assertEquals(Arrays.asList("t6 to the role"), MessageService.getMessage("t6_a"));
		assertEquals(Arrays.asList("t6 to the role"), MessageService.getMessage("t6_b"));
		// A second read by the same operator is empty because getMessage hands each message out
		// once.
		assertEquals(Collections.emptyList(), MessageService.getMessage("t6_a"));
		// t6_c belongs only to t6_r2, so sending to "t6 role" gives it nothing.
		assertEquals(Collections.emptyList(), MessageService.getMessage("t6_c"));

		// The cleanup timer runs every 5 s and drops messages whose end time the database clock has passed.
		for (int i = 0; i < 150 && held("t6 expires"); i++) {
			// Up to 150 waits of 100 ms, which is 15 s or three cleanup periods; the loop ends
			// early once the expiring message is gone.
			Thread.sleep(100);
		}
		// Only the message without an end time is left for t6_u, and reading it consumes it as
		// well.
		assertEquals(Arrays.asList("t6 kept"), MessageService.getMessage("t6_u"));
		assertEquals(Collections.emptyList(), MessageService.getMessage("t6_u"));
	}

	/** A "db" store whose setup fails (its SQL is Oracle's) leaves no Timer thread behind on each send. */
	@Test
	public void failedDbSetupLeavesNoTimerThread() throws Exception {
		WebApp.port();
		// The start flag is saved and cleared so that each send below goes through store setup
		// again.
		boolean started = MessageService.start;
		MessageService.start = false;
		MessageService.setMessagestore("db");
		try {
			// Counted before any send, so Timer threads left by other tests do not count against
			// this one.
			long before = timers();
			for (int i = 0; i < 3; i++) {
				MessageService.send(new MessageEntity());
			}
			// A Timer thread that is ending may still be listed briefly, so the count is polled
			// for up to 1 s (20 × 50 ms) before the final compare.
			for (int i = 0; i < 20 && timers() > before; i++) {
				Thread.sleep(50);
			}
			assertEquals(before, timers());
		} finally {
			// Both the store and the flag are static, and the other tests expect the memory store
			// and the flag as it was.
			MessageService.setMessagestore("memory");
			MessageService.start = started;
		}
	}

	private static long timers() {
		// java.util.Timer names unnamed threads "Timer-" plus a number, so this counts every such
		// timer in the JVM, not only MessageService's.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}
}
