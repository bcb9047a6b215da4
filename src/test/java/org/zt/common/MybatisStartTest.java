/*
 * Starts a second Tomcat in this JVM whose webapp uses a child-first class loader over
 * src/main/mybatis and target/classes, then drives it over HTTP, by reflection and over FTP.
 * start() prepares operator t8_op in the database and builds that loader. The tests reuse the
 * loader to reach the second copy's static state, such as MessageService's list and
 * CommonManagerImpl's action log. Each test instance has its own cookie store, so a test logs in
 * first when it needs a session. Redirects are never followed, so tests can assert on 302 answers
 * and their Location.
 */
package org.zt.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.struts2.ServletActionContext;
import org.apache.catalina.startup.Tomcat;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zt.WebApp;

import com.opensymphony.xwork2.ActionContext;

/**
 * The MyBatis stack as ZT_STACK=mybatis bin/start serves it, beside the Hibernate webapp of this JVM: a second webapp
 * whose own class loader loads the project's classes anew and finds the conf/context.xml and struts.xml of
 * src/main/mybatis in place of those of target/classes, as the mybatis profile's build has them. Operator t8_op
 * (password t8) may use /main.action only.
 */
public class MybatisStartTest {

	/**
	 * Lookups by these names must return only the src/main/mybatis copies, even when the parent
	 * also finds copies in target/classes.
	 */
	private static final List<String> STACK_FILES = List.of("conf/context.xml", "struts.xml");
	/**
	 * The webapp's own loader: a project class loaded through it is that webapp's copy, whose
	 * statics are separate from those of this test's loader.
	 */
	private static ClassLoader loader;
	private static int port;

	/**
	 * JUnit builds a new instance for each test, so every test starts without a session cookie and
	 * must log in itself.
	 */
	private final CookieManager cookies = new CookieManager();
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NEVER).build();

	@BeforeClass
	public static void start() throws Exception {
		// Clears t8_op's rights and error rows from earlier runs, sets its password to md5('t8')
		// and grants function '1' only, which is why /system.action is refused later.
		sql("delete from sys_oper_func where oper_id = 't8_op'", "delete from sys_err_log where oper_id = 't8_op'",
				"replace into sys_operator values ('t8_op', 't8', md5('t8'), '0001', '000101')", "insert into sys_oper_func values ('t8_op', '1')");
		// Order matters: src/main/mybatis is searched before target/classes, so its files shadow
		// same-named ones.
		URL[] stack = { new File("src/main/mybatis/").toURI().toURL(), new File("target/classes/").toURI().toURL() };
		// Child-first: a class already loaded or found in the two folders wins, and the parent is
		// asked only when findClass fails. Project classes are therefore defined anew, while
		// library classes such as Struts and the servlet API stay shared with this test.
		loader = new URLClassLoader(stack, MybatisStartTest.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Takes the JDK's per-name lock so two threads cannot define the same class twice
				// through this loader.
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					try {
						return loaded != null ? loaded : findClass(name);
					} catch (ClassNotFoundException notOurs) {
						return super.loadClass(name, resolve);
					}
				}
			}

			@Override
			public URL getResource(String name) {
				// Own folders first, then the parent, matching the class order.
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}

			@Override
			public Enumeration<URL> getResources(String name) throws IOException {
				// Lists this loader's URLs first and then the parent's; only the two stack files
				// are filtered.
				List<URL> urls = Collections.list(findResources(name));
				urls.addAll(Collections.list(getParent().getResources(name)));
				// For the stack files every copy outside src/main/mybatis is dropped, so code that
				// reads all copies of conf/context.xml or struts.xml sees just the MyBatis ones.
				if (STACK_FILES.contains(name)) {
					urls.removeIf(url -> !url.getPath().contains("/src/main/mybatis/"));
				}
				return Collections.enumeration(urls);
			}
		};
		Tomcat tomcat = new Tomcat();
		// Gives this server an engine name distinct from that of the other webapp's Tomcat in the
		// same JVM.
		tomcat.getEngine().setName("mybatis");
		// The local port is read from the connector once it is bound.
		port = WebApp.start(tomcat, loader).getConnector().getLocalPort();
	}

	/**
	 * Runs the statements in order on one Statement. It returns the first column of the first row
	 * of the last statement's result, or -1 when the last one gives no result set or no rows; a
	 * count query gives the count, a delete gives -1.
	 */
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
		// A null body makes a GET; otherwise a POST with the given content type.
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

	/**
	 * The answer is ignored; success shows only through the session cookie the cookie manager
	 * keeps.
	 */
	private void login(String pwd) throws Exception {
		send("/confirm.action", "application/x-www-form-urlencoded", "operatorentity.oper_Id=t8_op&operatorentity.pwd=" + pwd);
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		// Without a session, /main.action redirects to the login page.
		assertTrue(location(send("/main.action", null, null)).endsWith("/login.action"));
		assertTrue(text(send("/login.action", null, null)).contains("operatorentity.oper_Id"));
		// A wrong password leaves the session unauthenticated, so main still redirects.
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
		// Reads the static map of the webapp's own CommonManagerImpl, loaded through the stack
		// loader; the copy of this test's loader is a different map. The map is keyed by operator
		// id.
		Map logs = (Map) loader.loadClass("com.cnnct.manager.common.CommonManagerImpl").getField("sysActionLogHash").get(null);
		Object log = logs.get("t8_op");
		assertEquals("/main.action", log.getClass().getMethod("getFunc_Url").invoke(log));
		assertEquals("系统管理", log.getClass().getMethod("getFunc_Name").invoke(log));

		// Function '1' is t8_op's only grant, so this other action is answered with a redirect to
		// the no-permission page.
		HttpResponse<byte[]> system = send("/system.action", null, null);
		assertEquals(302, system.statusCode());
		assertTrue(location(system).endsWith("/nopopedom.action"));
		assertTrue(text(send("/nopopedom.action", null, null)).contains("您没有使用此功能的权限"));
	}

	@Test
	public void excelDownloadsHoldTheFunctionsFromAListAWorkbookOrAFile() throws Exception {
		login("t8");
		// getHSSFFont is private and is invoked by reflection, leaving a workbook under way on
		// that instance while the downloads run; the last assert checks it was left alone.
		Object other = loader.loadClass("org.zt.common.MybatisBase").getConstructor().newInstance(); // another user's styled export, under way
		Method font = other.getClass().getDeclaredMethod("getHSSFFont");
		font.setAccessible(true);
		font.invoke(other);
		// Each pair is the kind parameter and the expected file name: an empty kind gives
		// functions.xls, "book" gives book.xls and "file" gives file.xls.
		for (String[] kind : new String[][] { { "", "functions" }, { "book", "book" }, { "file", "file" } }) {
			HttpResponse<byte[]> excel = send("/nofunc_excel.action?kind=" + kind[0], null, null);
			assertTrue(excel.headers().firstValue("Content-Disposition").orElse("").endsWith("=" + kind[1] + ".xls"));
			HSSFSheet sheet = new HSSFWorkbook(new java.io.ByteArrayInputStream(excel.body())).getSheet("功能");
			StringBuilder urls = new StringBuilder();
			// Column 2 of each row holds a URL; joining them with spaces lets one contains check
			// find /main.action directly followed by /system.action.
			for (int r = 0; r <= sheet.getLastRowNum(); r++) {
				urls.append(sheet.getRow(r).getCell(2).getStringCellValue()).append(' ');
			}
			assertTrue(kind[0] + urls, urls.toString().contains("/main.action /system.action"));
		}
		assertTrue(other.getClass().getField("workbook").get(other) != null);
	}

	@Test
	public void downloadfileStreamsTheNamedFile() throws Exception {
		login("t8");
		// The file comes from the webapp's download folder and is sent as an attachment under its
		// own name.
		HttpResponse<byte[]> file = send("/nofunc_download.action?downFileName=readme.txt", null, null);
		assertEquals("attachment;filename=\"readme.txt\"", file.headers().firstValue("Content-Disposition").orElse(""));
		assertEquals("zt download\n第二行\n", text(file));
		// A name that climbs out of the download folder is answered with 500, and the file's
		// content never reaches the answer.
		HttpResponse<byte[]> outside = send("/nofunc_download.action?downFileName=../WEB-INF/web.xml", null, null);
		assertEquals(500, outside.statusCode());
		assertTrue(!text(outside).contains("<web-app"));
	}

	@Test
	public void reportsOfSysReportArePrintedAsPdfOrHtmlForm() throws Exception {
		// Report 80001 is a PDF (format '0') whose content gives a title and a query. Report 80002
		// is an HTML form (format '1') whose fields become hidden inputs, posted to the filename,
		// with return_url as the back link.
		String report = "replace into sys_report (action_no, rp_titile, content, format, filename, return_url, oper_id) values ";
		// Inside the SQL literal '' stands for one quote, so the report's query sees 'Alpha' and
		// 'Beta' as strings.
		sql(report + "(80001, 'T8 pdf', '{\"title\":\"T8 rows\",\"sql\":\"select 1 code, ''Alpha'' name union select 2, ''Beta''\"}', '0', 'plain', '', 't8_op')",
				report + "(80002, 'T8 html', '{\"code\":8}', '1', '/t8/view.html', '/main.action', 't8_op')");
		login("t8");
		HttpResponse<byte[]> pdf = send("/nofunc_report.action?actionNo=80001", null, null);
		assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").orElse(""));
		// pdftotext reads the PDF from stdin and writes text to stdout; -layout keeps each row on
		// one line, so the regex expects the title, then 1 Alpha, then 2 Beta.
		Process p = new ProcessBuilder("pdftotext", "-layout", "-", "-").start();
		p.getOutputStream().write(pdf.body());
		p.getOutputStream().close();
		String rows = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(rows, rows.matches("(?s)\\s*T8 rows\\s+1\\s+Alpha\\s+2\\s+Beta\\s*"));
		assertEquals(500, send("/nofunc_report.action?actionNo=89999", null, null).statusCode()); // not this session's last PDF

		String html = text(send("/nofunc_report.action?actionNo=80002", null, null));
		assertTrue(html, html.contains("<h1>T8 html</h1>") && html.contains("<form action=\"/t8/view.html\" method=\"post\">")
				&& html.contains("<input type=\"hidden\" name=\"code\" value=\"8\">") && html.contains("<a href=\"/main.action\">"));
	}

	/** MybatisBase as an action of this webapp would be, inside a request of operator t8_op. */
	@Test
	public void messagesReachTheMembersOfARole() throws Exception {
		// Role t8_r, named "t8 role", gets members t8_a and t8_b.
		sql("replace into sys_role values ('t8_r', 't8 role')", "replace into sys_oper_role values ('t8_a', 't8_r'), ('t8_b', 't8_r')");
		// The stack loader's MessageService, whose static list is separate from the one of this
		// JVM's other webapp.
		Class<?> service = loader.loadClass("org.zt.message.MessageService");
		// Servlet and Struts classes come from the shared parent loader, so the proxies and the
		// ActionContext made here are the ones MybatisBase sees.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
				(o, m, a) -> m.getName().equals("getAttribute") && "oper_Id".equals(a[0]) ? "t8_op" : null);
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		ServletActionContext.setRequest((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (o, m, a) -> m.getName().equals("getSession") ? session : null));
		try {
			Object action = loader.loadClass("org.zt.common.MybatisBase").getConstructor().newInstance();
			Date end = new Date(System.currentTimeMillis() + 60000);
			// Two sends to a two-member role leave four entries, one per member and message.
			action.getClass().getMethod("sendMessageToRole", String.class, String.class).invoke(action, "t8 to the role", "t8 role");
			action.getClass().getMethod("sendMessageToRole", String.class, String.class, Date.class).invoke(action, "t8 until", "t8 role", end);
			List list = (List) service.getField("messagelist").get(null);
			// With the list holding just these four entries, index 3 is the last one added, from
			// the send with an end time; it records the sending operator.
			Object last = list.get(3);
			assertEquals("t8_op", last.getClass().getMethod("getCreateuser").invoke(last));
			assertTrue(last.getClass().getMethod("getEndtime").invoke(last) != null);
			Method get = service.getMethod("getMessage", String.class);
			// Newest first: the message sent second is listed before the first.
			assertEquals(List.of("t8 until", "t8 to the role"), get.invoke(null, "t8_a"));
			assertEquals(List.of("t8 until", "t8 to the role"), get.invoke(null, "t8_b"));

			// The cleanup timer runs every 5 s and drops the message once the database clock passes its end time.
			action.getClass().getMethod("sendMessageToUser", String.class, String.class, Date.class).invoke(action, "t8 expires", "t8_c",
					new Date(System.currentTimeMillis() + 1000));
			// The reads above removed the four role entries, leaving only "t8 expires", so an
			// empty list means the cleanup dropped it; the wait lasts at most 15 s.
			for (int i = 0; i < 150 && !list.isEmpty(); i++) {
				Thread.sleep(100);
			}
			assertEquals(List.of(), get.invoke(null, "t8_c"));
		} finally {
			// Clears the context so later tests on this thread do not see the fake request.
			ActionContext.setContext(null);
		}
	}

	/** Over 150 files go up in MybatisFtpUploadTask threads, each with a new MybatisBase of this stack. */
	@Test
	public void ftpUploadOfMoreThan150FilesRunsInThreads() throws Exception {
		File home = Files.createTempDirectory("t8_ftp").toFile();
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		// Clear text lets the password saved below be compared exactly as given.
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName("t8");
		user.setPassword("t8pw");
		user.setHomeDirectory(home.getPath());
		// ConcurrentLoginPermission(0, 0) sets no login limit, so the upload threads may be logged
		// in at the same time.
		user.setAuthorities(Arrays.asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
		userManager.save(user);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, read back from the listener after start.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(userManager);
		FtpServer server = factory.createServer();
		server.start();
		try {
			Method upload = loader.loadClass("org.zt.common.MybatisBase").getMethod("createFileToFtp", String.class, int.class, String.class, String.class, Map.class);
			int ftpPort = factory.getListener("default").getPort();
			Map<String, String> files = new HashMap<String, String>();
			// Every name is nested two folders deep, so the upload must create those folders on
			// the server.
			for (int i = 0; i < 320; i++) {
				files.put("/deep/many/f" + i + ".txt", "内容 " + i);
			}
			// A wrong password makes the upload return false; it gets a copy of the map so the
			// next call still has all 320 entries, whatever this call does with its own.
			assertEquals(false, upload.invoke(null, "127.0.0.1", ftpPort, "t8", "wrong", new HashMap<String, String>(files)));
			assertEquals(true, upload.invoke(null, "127.0.0.1", ftpPort, "t8", "t8pw", files));
			// All 320 files arrived in the nested folder.
			assertEquals(320, new File(home, "deep/many").list().length);
			// Read back as GBK, the encoding the upload wrote the content in.
			assertEquals("内容 319", new String(Files.readAllBytes(new File(home, "deep/many/f319.txt").toPath()), "GBK"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void bodyThatIsNotJsonIsSavedInTheErrorLog() throws Exception {
		login("t8");
		// Valid JSON is echoed back unchanged.
		assertEquals("{\"a\":[1,2]}", text(send("/nofunc_body.action", "text/plain", "{\"a\":[1,2]}")));
		// Text that is not JSON gets a messages answer instead of an echo.
		assertTrue(text(send("/nofunc_body.action", "text/plain", "not json")).startsWith("{\"messages\":"));
		// Exactly one row, because start() removed t8_op's older rows; err_type '0', the caller's
		// address and the exception name in the message.
		assertEquals(1, sql("select count(*) from sys_err_log where oper_id = 't8_op' and err_type = '0' and ip = '127.0.0.1' and message like '%JSONException%'"));
	}

	@Test
	public void slowRequestWritesItsErrorRow() throws Exception {
		login("t8");
		// The session cookie in name=value form, sent by hand on the raw socket below.
		String session = cookies.getCookieStore().getCookies().get(0).toString();
		// A raw socket controls when body bytes arrive. Content-Length 7 covers the five bytes
		// sent now plus "1}" sent 3.2 s later, so the server must wait for the rest of the body.
		try (Socket socket = new Socket("127.0.0.1", port)) {
			OutputStream out = socket.getOutputStream();
			out.write(("POST /nofunc_body.action HTTP/1.1\r\nHost: 127.0.0.1\r\nCookie: " + session
					+ "\r\nContent-Type: text/plain\r\nContent-Length: 7\r\nConnection: close\r\n\r\n{\"a\":").getBytes(StandardCharsets.UTF_8));
			out.flush();
			Thread.sleep(3200);
			out.write("1}".getBytes(StandardCharsets.UTF_8));
			assertTrue(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("{\"a\":1}"));
		}
		// the row is written after the answer
		String row = "select count(*) from sys_err_log where oper_id = 't8_op' and err_type = '9'"
				+ " and message like '%超过%秒%/nofunc_body.action%' and err_time > now() - interval 1 minute";
		// Polled for up to 5 s (50 × 100 ms), since the row can appear only after the answer.
		for (int i = 0; i < 50 && sql(row) == 0; i++) {
			Thread.sleep(100);
		}
		// The one-minute window on err_time keeps rows of earlier runs out of the count.
		assertEquals(1, sql(row));
	}
}
