/*
 * Starts one embedded Tomcat for the whole test run on the first call to port. It gives tests an
 * HTTP client that keeps its own cookies and sends every request to that port, plus helpers that
 * read a response body as UTF-8 and its Location header.
 */
package org.zt;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.startup.Tomcat;

/** The webapp as bin/start serves it (web.xml, Controller, Spring, Struts, MariaDB), once per test run, and a browser-like client. */
public final class WebApp {

	private static int port;

	/**
	 * Synchronized so that concurrent tests start Tomcat only once; a port of 0 means not yet
	 * started.
	 */
	public static synchronized int port() throws Exception {
		if (port == 0) {
			port = start(new Tomcat(), null).getConnector().getLocalPort();
		}
		return port;
	}

	/**
	 * Tomcat 7 on 127.0.0.1 and a free port, serving src/main/webapp as the ROOT webapp; its class loader's parent is the
	 * given one, or else this JVM's, whose project classes it then shares.
	 */
	public static Tomcat start(Tomcat tomcat, ClassLoader parent) throws Exception {
		tomcat.setBaseDir(new File("target/test-tomcat").getAbsolutePath());
		// Port 0 lets the system pick a free port, which is read back from the connector.
		tomcat.setPort(0);
		tomcat.getConnector().setAttribute("address", "127.0.0.1");
		Context context = tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
		context.setParentClassLoader(parent);
		// The pages are FreeMarker's: the JSP servlet of Tomcat's defaults goes, for Jasper is not on the class path.
		context.addLifecycleListener(event -> {
			if (Lifecycle.BEFORE_START_EVENT.equals(event.getType())) {
				// Removed before start, so the JSP servlet is never loaded.
				context.removeChild(context.findChild("jsp"));
			}
		});
		tomcat.start();
		// tomcat.start does not throw when the webapp fails to start, so its state is checked
		// here.
		if (!context.getState().isAvailable()) {
			throw new IllegalStateException("the webapp did not start");
		}
		return tomcat;
	}

	/** One browser: its own cookies, redirects not followed. */
	public static class Client {
		/**
		 * Each client keeps its own cookies and thus its own session; since redirects are not
		 * followed, tests see the 302 and its Location.
		 */
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
				.followRedirects(HttpClient.Redirect.NEVER).build();

		public HttpResponse<byte[]> get(String path) throws Exception {
			return http.send(HttpRequest.newBuilder(uri(path)).build(), HttpResponse.BodyHandlers.ofByteArray());
		}

		/** Posts the form of name, value pairs. */
		public HttpResponse<byte[]> post(String path, String... form) throws Exception {
			StringBuilder body = new StringBuilder();
			// Names are written as given and values are UTF-8 encoded, so post(p, "a", "x y")
			// sends "a=x+y"; an odd number of arguments throws.
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=')
						.append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
			}
			return http.send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofByteArray());
		}

		/** Logs in as admin, whose functions are /main.action and /system.action. */
		public Client login() throws Exception {
			// The answer is ignored; what counts is the session cookie it leaves.
			post("/confirm.action", "operatorentity.oper_Id", "admin", "operatorentity.pwd", "admin");
			return this;
		}

		private static URI uri(String path) throws Exception {
			// port() starts the webapp on first use.
			return URI.create("http://127.0.0.1:" + port() + path);
		}
	}

	public static String text(HttpResponse<byte[]> response) {
		return new String(response.body(), StandardCharsets.UTF_8);
	}

	public static String location(HttpResponse<byte[]> response) {
		// Gives "" when there is no Location header.
		return response.headers().firstValue("Location").orElse("");
	}
}
