package org.zt.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppClassLoader;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MyBatis stack as ZT_STACK=mybatis bin/start serves it, beside the Hibernate webapp of this JVM: a second webapp
 * whose own class loader loads the project's classes anew and finds the conf/context.xml and struts.xml of
 * src/main/mybatis in place of those of target/classes, as the mybatis profile's build has them. Operator t8_op
 * (password t8) may use /main.action only.
 */
public class MybatisStartTest {

	private static final List<String> STACK_FILES = List.of("conf/context.xml", "struts.xml");
	private static ClassLoader loader;
	private static int port;

	private final CookieManager cookies = new CookieManager();
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NEVER).build();

	@BeforeClass
	public static void start() throws Exception {
		sql("delete from sys_oper_func where oper_id = 't8_op'", "delete from sys_err_log where oper_id = 't8_op'",
				"replace into sys_operator values ('t8_op', 't8', md5('t8'), '0001', '000101')", "insert into sys_oper_func values ('t8_op', '1')");
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		WebAppClassLoader webLoader = new WebAppClassLoader(context) {
			@Override
			public Enumeration<URL> getResources(String name) throws IOException {
				List<URL> urls = Collections.list(super.getResources(name));
				if (STACK_FILES.contains(name)) {
					urls.removeIf(url -> !url.getPath().contains("/src/main/mybatis/"));
				}
				return Collections.enumeration(urls);
			}
		};
		webLoader.addClassPath("src/main/mybatis/");
		webLoader.addClassPath("target/classes/");
		loader = webLoader;
		context.setClassLoader(webLoader);
		context.setParentLoaderPriority(false);
		context.setThrowUnavailableOnStartupException(true);
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(context);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private static long sql(String... sql) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/zt", "zt", "zt"); Statement s = c.createStatement()) {
			for (String each : sql) {
				s.execute(each);
			}
			ResultSet rs = s.getResultSet();
			return rs != null && rs.next() ? rs.getLong(1) : -1;
		}
	}

	private HttpResponse<byte[]> send(String path, String contentType, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
		if (body != null) {
			request.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body));
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	private static String text(HttpResponse<byte[]> response) {
		return new String(response.body(), StandardCharsets.UTF_8);
	}

	private static String location(HttpResponse<byte[]> response) {
		return response.headers().firstValue("Location").orElse("");
	}

	private void login(String pwd) throws Exception {
		send("/confirm.action", "application/x-www-form-urlencoded", "operatorentity.oper_Id=t8_op&operatorentity.pwd=" + pwd);
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		assertTrue(location(send("/main.action", null, null)).endsWith("/login.action"));
		assertTrue(text(send("/login.action", null, null)).contains("operatorentity.oper_Id"));
		login("wrong");
		assertTrue(location(send("/main.action", null, null)).endsWith("/login.action"));
		login("t8");
		assertEquals(200, send("/main.action", null, null).statusCode());
	}

	@Test
	public void allowedActionIsShownAndLoggedAndForbiddenOneIsRefused() throws Exception {
		login("t8");
		HttpResponse<byte[]> main = send("/main.action", null, null);
		assertEquals(200, main.statusCode());
		assertTrue(text(main), text(main).contains("<p class=\"title\">系统管理</p>"));
		Map logs = (Map) loader.loadClass("com.cnnct.manager.common.CommonManagerImpl").getField("sysActionLogHash").get(null);
		Object log = logs.get("t8_op");
		assertEquals("/main.action", log.getClass().getMethod("getFunc_Url").invoke(log));
		assertEquals("系统管理", log.getClass().getMethod("getFunc_Name").invoke(log));

		HttpResponse<byte[]> system = send("/system.action", null, null);
		assertEquals(302, system.statusCode());
		assertTrue(location(system).endsWith("/nopopedom.action"));
		assertTrue(text(send("/nopopedom.action", null, null)).contains("您没有使用此功能的权限"));
	}

	@Test
	public void excelDownloadHoldsTheFunctions() throws Exception {
		login("t8");
		HttpResponse<byte[]> excel = send("/nofunc_excel.action", null, null);
		assertTrue(excel.headers().firstValue("Content-Disposition").orElse("").endsWith("functions.xls"));
		HSSFSheet sheet = new HSSFWorkbook(new java.io.ByteArrayInputStream(excel.body())).getSheet("功能");
		StringBuilder urls = new StringBuilder();
		for (int r = 0; r <= sheet.getLastRowNum(); r++) {
			urls.append(sheet.getRow(r).getCell(2).getStringCellValue()).append(' ');
		}
		assertTrue(urls.toString(), urls.toString().contains("/main.action /system.action"));
	}

	@Test
	public void bodyThatIsNotJsonIsSavedInTheErrorLog() throws Exception {
		login("t8");
		assertEquals("{\"a\":[1,2]}", text(send("/nofunc_body.action", "text/plain", "{\"a\":[1,2]}")));
		assertTrue(text(send("/nofunc_body.action", "text/plain", "not json")).startsWith("{\"messages\":"));
		assertEquals(1, sql("select count(*) from sys_err_log where oper_id = 't8_op' and err_type = '0' and ip = '127.0.0.1' and message like '%JSONException%'"));
	}

	@Test
	public void slowRequestWritesItsErrorRow() throws Exception {
		login("t8");
		String session = cookies.getCookieStore().getCookies().get(0).toString();
		try (Socket socket = new Socket("127.0.0.1", port)) {
			OutputStream out = socket.getOutputStream();
			out.write(("POST /nofunc_body.action HTTP/1.1\r\nHost: 127.0.0.1\r\nCookie: " + session
					+ "\r\nContent-Type: text/plain\r\nContent-Length: 7\r\nConnection: close\r\n\r\n{\"a\":").getBytes(StandardCharsets.UTF_8));
			out.flush();
			Thread.sleep(3200);
			out.write("1}".getBytes(StandardCharsets.UTF_8));
			assertTrue(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).endsWith("{\"a\":1}"));
		}
		// the row is written after the answer
		String row = "select count(*) from sys_err_log where oper_id = 't8_op' and err_type = '9'"
				+ " and message like '%超过%秒%/nofunc_body.action%' and err_time > now() - interval 1 minute";
		for (int i = 0; i < 50 && sql(row) == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, sql(row));
	}
}
