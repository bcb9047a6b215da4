package org.zt;

import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The webapp as bin/start serves it (web.xml, Controller, Spring, Struts, MariaDB), once per test run, and a browser-like client. */
public final class WebApp {

	private static int port;

	public static synchronized int port() throws Exception {
		if (port == 0) {
			Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			context.setParentLoaderPriority(true);
			context.setThrowUnavailableOnStartupException(true);
			server.setHandler(context);
			server.start();
			port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return port;
	}

	/** One browser: its own cookies, redirects not followed. */
	public static class Client {
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
				.followRedirects(HttpClient.Redirect.NEVER).build();

		public HttpResponse<byte[]> get(String path) throws Exception {
			return http.send(HttpRequest.newBuilder(uri(path)).build(), HttpResponse.BodyHandlers.ofByteArray());
		}

		/** Posts the form of name, value pairs. */
		public HttpResponse<byte[]> post(String path, String... form) throws Exception {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=')
						.append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
			}
			return http.send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofByteArray());
		}

		/** Logs in as admin, whose functions are /main.action and /system.action. */
		public Client login() throws Exception {
			post("/confirm.action", "operatorentity.oper_Id", "admin", "operatorentity.pwd", "admin");
			return this;
		}

		private static URI uri(String path) throws Exception {
			return URI.create("http://127.0.0.1:" + port() + path);
		}
	}

	public static String text(HttpResponse<byte[]> response) {
		return new String(response.body(), StandardCharsets.UTF_8);
	}

	public static String location(HttpResponse<byte[]> response) {
		return response.headers().firstValue("Location").orElse("");
	}
}
