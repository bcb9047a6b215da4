/*
 * Checks the HTTP helpers against local servers. HttpsClient talks to an HTTPS echo server with a
 * self-made certificate, which the JVM trusts through the trust-store system properties.
 * HttpRequestProxy is tested against the started webapp's login action and a plain echo server.
 * DataBaseAppender is checked as it posts log events as a form to its action URL. echo is the
 * shared server body, and it records each request's text. closedPort supplies a port with nothing
 * listening for the failure cases.
 */
package org.zt.tools;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.security.*;
import java.security.cert.Certificate;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.*;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.jdbc.DataBaseAppender;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.zt.WebApp;

import com.sun.net.httpserver.*;

public class HttpToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Answers every request with "method query body" (the query as sent) and keeps that text. */
	private static void echo(HttpServer server, List<String> seen) {
		server.createContext("/", ex -> {
			// getRawQuery is null when the URL has no query, which is why POSTs show as "POST
			// null".
			String text = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
					+ new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			seen.add(text);
			byte[] answer = text.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
			// The exact length is sent, so the client reads the body to its end without chunking.
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
	}

	private static int closedPort() throws Exception {
		// The socket is closed on return, so nothing listens on that loopback port afterwards.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	@Test
	public void httpsGetAndPostToATrustedServer() throws Exception {
		KeyPair keys = CertificateUtil.getKeyPair();
		// The certificate is self-signed for CN=localhost and valid from a minute ago for one day.
		Certificate cert = CertificateUtil.createMasterCert(keys.getPublic(), keys.getPrivate(), 10L, "CN=localhost",
				"CN=localhost", new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L));
		KeyStore server = KeyStore.getInstance("PKCS12");
		// The store bytes are opened with 123456, the password getKeyStoreByte uses for its
		// output.
		server.load(new ByteArrayInputStream(CertificateUtil.getKeyStoreByte(null, null, keys.getPrivate(), null,
				new Certificate[] { cert })), "123456".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(server, "123456".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Port 0 takes any free port, which is read back from getAddress below.
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		echo(https, new CopyOnWriteArrayList<>());

		// The JVM trusts this certificate for this test only.
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("t10", cert);
		File trustFile = tmp.newFile("t10_trust.p12");
		try (FileOutputStream out = new FileOutputStream(trustFile)) {
			trust.store(out, "t10pass".toCharArray());
		}
		Properties before = (Properties) System.getProperties().clone();
		// These properties are read when the JVM's default SSL context is first built, so nothing
		// may have built it before this test. The saved copy restores them in finally.
		System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "t10pass");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		try {
			// The host is localhost so it matches the certificate's CN.
			String url = "https://localhost:" + https.getAddress().getPort() + "/t10";
			assertEquals("GET id7 ", HttpsClient.sendDataByGet(url, "id7"));
			// The client percent-encodes the UTF-8 bytes of the non-ASCII text, but keeps = and &.
			assertEquals("GET a=1&b=%E5%BC%A0 ", HttpsClient.sendDataByGet(url, "a=1&b=张"));
			List<Thread> threads = new ArrayList<>();
			List<String> answers = new CopyOnWriteArrayList<>();
			for (int i = 0; i < 4; i++) {
				// Four threads each send five GETs, and all 20 answers must arrive.
				threads.add(new Thread(() -> { for (int j = 0; j < 5; j++) answers.add(HttpsClient.sendDataByGet(url, "t" + j)); }));
				threads.get(i).start();
			}
			for (Thread t : threads) t.join();
			assertEquals(20, answers.stream().filter(a -> a.startsWith("GET t")).count());
			assertEquals("POST null {\"name\":\"张三\"}", HttpsClient.sendDataByPost(url, "{\"name\":\"张三\"}"));
			// A failed HTTPS connect gives an empty string rather than an exception.
			assertEquals("", HttpsClient.sendDataByGet("https://127.0.0.1:" + closedPort() + "/t10", "id7"));
		} finally {
			https.stop(0);
			System.setProperties(before);
		}
	}

	private static Map<String, String> form(String pwd) {
		// A LinkedHashMap keeps the fields in this order.
		Map<String, String> form = new LinkedHashMap<>();
		form.put("operatorentity.oper_Id", "admin");
		form.put("operatorentity.pwd", pwd);
		return form;
	}

	@Test
	public void httpGetAndPostToTheLoginAction() throws Exception {
		String confirm = "http://127.0.0.1:" + WebApp.port() + "/confirm.action";
		String wrong = HttpRequestProxy.doPost(confirm, form("wrong"), "UTF-8");
		// A wrong password returns the login page again, with an error and the password field.
		assertTrue(wrong, wrong.contains("用户名或密码错误") && wrong.contains("operatorentity.pwd"));
		// Past the login, with the session cookie kept: the redirect ends on the first function's page.
		java.net.CookieHandler.setDefault(new java.net.CookieManager());
		try {
			String right = HttpRequestProxy.doGet(confirm + "?operatorentity.oper_Id=admin&operatorentity.pwd=admin");
			assertTrue(right, right.contains("<p class=\"title\">系统管理</p>"));
		} finally {
			java.net.CookieHandler.setDefault(null);
		}
		// doGet gives null when nothing answers.
		assertNull(HttpRequestProxy.doGet("http://127.0.0.1:" + closedPort() + "/confirm.action"));
		// A URL that does not parse, as the first call of a freshly loaded class (no connection made before).
		ClassLoader fresh = new URLClassLoader(new URL[] { HttpRequestProxy.class.getProtectionDomain().getCodeSource().getLocation() }, null);
		assertNull(Class.forName(HttpRequestProxy.class.getName(), true, fresh).getMethod("doGet", String.class).invoke(null, "no url"));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo(http, new CopyOnWriteArrayList<>());
		try {
			String got = HttpRequestProxy.doGet("http://127.0.0.1:" + http.getAddress().getPort() + "/t26?a=1&b=张");
			// doGet ends each line it reads with the system line separator.
			assertEquals("GET a=1&b=%E5%BC%A0 " + System.lineSeparator(), got);
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void logEventsArePostedToActionUrl() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> seen = new CopyOnWriteArrayList<>();
		echo(http, seen);
		DataBaseAppender appender = new DataBaseAppender();
		// With the layout "%c %m", the posted message is the logger name, a space, and the text.
		appender.setLayout(new PatternLayout("%c %m"));
		Logger log = Logger.getLogger("t10");
		log.addAppender(appender);
		try {
			appender.setActionURL("http://127.0.0.1:" + http.getAddress().getPort() + "/log");
			log.error("磁盘 full & more");
			log.warn("second");
			// The form is URL-encoded, with + for spaces and %26 for the &. seen is filled before
			// error returns, so sending is synchronous.
			assertEquals("POST null messages=t10+%E7%A3%81%E7%9B%98+full+%26+more&level=ERROR", seen.get(0));
			assertEquals("POST null messages=t10+second&level=WARN", seen.get(1));
			appender.setActionURL("http://127.0.0.1:" + closedPort() + "/log");
			log.error("lost");
			// With nothing listening, the event is dropped and the logging call throws nothing.
			assertEquals(2, seen.size());
		} finally {
			log.removeAppender(appender);
			http.stop(0);
		}
	}
}
