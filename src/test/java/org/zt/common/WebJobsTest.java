/*
 * Drives the started webapp as a logged-in admin to check Base's jobs. These cover page-frame SQL
 * queries, list pages, Excel, file and image downloads, request bodies, parameter decoding, and
 * the SQL-injection and logging interceptors. Some checks run outside the webapp, on POI helpers
 * and on ExcelResult with a hand-built Struts value stack and a proxy response. Interceptor
 * settings are changed through fresh instances and emptied again in finally blocks, so no test
 * leaves the webapp filtering differently for the next.
 */
package org.zt.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ms.CreateWorkBook;
import org.apache.poi.ms.ExcelResult;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.LoggingInterceptor;
import org.apache.struts2.interceptor.SqlInjectionInterceptor;
import org.junit.Test;
import org.zt.WebApp;
import org.zt.tools.DateUtil;
import org.zt.tools.ExcelUtil;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.config.ConfigurationManager;
import com.opensymphony.xwork2.config.providers.XWorkConfigurationProvider;
import com.opensymphony.xwork2.mock.MockActionInvocation;
import com.opensymphony.xwork2.util.ValueStack;
import com.opensymphony.xwork2.util.ValueStackFactory;

import com.cnnct.entity.Sys_Func;

/** Base's jobs, the page frame, the results and the two filtering interceptors, through the started webapp. */
public class WebJobsTest {

	/**
	 * The answers of these actions are decoded as GBK, the charset their Content-Type names.
	 */
	private static final Charset GBK = Charset.forName("GBK");

	private static String gbk(HttpResponse<byte[]> response) {
		return new String(response.body(), GBK);
	}

	@Test
	public void pageFrameQueriesAnswerJsonOrJsonpAndRejectOtherStatements() throws Exception {
		WebApp.Client browser = new WebApp.Client().login();
		// data_source picks the database: "3" answers from zt3, "2" from zt2, "1" from the main
		// one; the rows come back as an array of arrays.
		HttpResponse<byte[]> rows = browser.post("/pageFramefindBySqlFromPage.action",
				"sql", "select database(), 'a' union select 'b', 'c'", "data_source", "3");
		assertEquals("[[\"zt3\",\"a\"],[\"b\",\"c\"]]", gbk(rows));
		assertEquals("application/json;charset=GBK", rows.headers().firstValue("Content-Type").get());
		assertEquals("*", rows.headers().firstValue("Access-Control-Allow-Origin").get());
		String count = "select count(*) from sys_func where func_id in ('1', '101')";
		// getOnlyFieldBySql wraps the single value as {"result": value}; the count is 2, one for
		// each listed function id.
		assertEquals("{\"result\":2}", gbk(browser.post("/pageFramegetOnlyFieldBySql.action", "sql", count, "data_source", "1")));
		// The callback loses < and >, so "cb<x>" wraps the answer as cbx(...).
		assertEquals("cbx({\"result\":2})", gbk(browser.post("/pageFramegetOnlyFieldBySql.action",
				"sql", count, "data_source", "1", "callback", "cb<x>")));
		assertEquals("cb([\"zt2\"])", gbk(browser.post("/pageFramefindBySqlFromPage.action",
				"sql", "select database()", "data_source", "2", "callback", "cb")));

		// A delete, a second statement after a select, and the unknown data_source 6 all answer
		// with the empty object.
		assertEquals("{}", gbk(browser.post("/pageFramegetOnlyFieldBySql.action", "sql", "delete from sys_func where 1 = 0", "data_source", "1")));
		assertEquals("{}", gbk(browser.post("/pageFramefindBySqlFromPage.action",
				"sql", "select 1 from dual; drop table sys_func", "data_source", "1")));
		assertEquals("{}", gbk(browser.post("/pageFramegetOnlyFieldBySql.action", "sql", count, "data_source", "6")));
		assertEquals("{}", gbk(browser.post("/pageFramefindBySqlFromPage.action",
				"sql", "select 1 from dual; insert into sys_code values ('t25', 'x', '1', 'y', 0, 1)", "data_source", "1")));
	}

	@Test
	public void sqlInjectionRedirectsWithTheCleanParametersOnlyForTheListedMethods() throws Exception {
		WebApp.Client browser = new WebApp.Client().login();
		// keyvalue decodes to A' or 1.
		String path = "/page_list.action?pageSize=2&keyvalue=A%27%20or%201";
		HttpResponse<byte[]> refused = browser.get(path);
		assertEquals(302, refused.statusCode());
		String location = WebApp.location(refused);
		// The redirect repeats the parameters with keyvalue cleaned to "a 1" (lower case, quote
		// and or removed, space as +) and appends a messages parameter.
		assertTrue(location, location.matches("http://127\\.0\\.0\\.1:\\d+/page_list\\.action\\?pageSize=2&keyvalue=a\\+1&messages=%E5%BD%93.*"));
		assertEquals(200, browser.get("/page_list.action?pageSize=2&keyvalue=A1").statusCode());
		// This value holds a quote and "or" inside words yet passes, so the check is not a plain
		// search for those characters.
		assertEquals(200, browser.get("/page_list.action?pageSize=2&keyvalue=O%27Brien%20color%20brand").statusCode());

		// The lists are set on a fresh instance yet change the running webapp's answers below, so
		// they are shared; the finally block empties them again.
		SqlInjectionInterceptor filter = new SqlInjectionInterceptor();
		try {
			// Excluding list lets page_list through unchecked.
			filter.setExcludeLikeMethods("list");
			assertEquals(200, browser.get(path).statusCode());
			filter.setExcludeLikeMethods("");
			// An include list without list leaves page_list unchecked.
			filter.setIncludeLikeMethods("excel");
			assertEquals(200, browser.get(path).statusCode());
			// Entries are comma-separated with spaces allowed; naming list makes page_list checked
			// again.
			filter.setIncludeLikeMethods("excel, list");
			assertEquals(302, browser.get(path).statusCode());
		} finally {
			filter.setIncludeLikeMethods("");
			filter.setExcludeLikeMethods("");
		}
	}

	@Test
	public void loggingInterceptorAppendsTimeUrlAndParametersToTheDaysFile() throws Exception {
		WebApp.Client browser = new WebApp.Client().login();
		// nanoTime makes the mark unique, so an entry from an earlier run cannot match.
		String mark = "Mark" + System.nanoTime();
		assertEquals(200, browser.get("/page_list.action?pageSize=2&t5=" + mark).statusCode());
		// The log is a file under target named by today's date.
		String log = new String(Files.readAllBytes(Paths.get("target", DateUtil.getNowDate())), StandardCharsets.UTF_8);
		// Parameters are logged lower-cased and in either order, with CRLF line ends and a dashed
		// separator.
		Matcher entry = Pattern.compile("请求时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d。请求路径：http://127\\.0\\.0\\.1:\\d+/page_list\\.action\r\n"
				+ "请求参数：&(pageSize=2&t5=" + mark.toLowerCase() + "|t5=" + mark.toLowerCase() + "&pageSize=2)\r\n------------\r\n").matcher(log);
		assertTrue(log, entry.find());

		LoggingInterceptor logging = new LoggingInterceptor();
		try {
			// Excluding list keeps the next request out of the log, which the second read of the
			// file confirms.
			logging.setExcludeLikeMethods("list");
			browser.get("/page_list.action?t5=" + mark + "x");
		} finally {
			logging.setExcludeLikeMethods("");
		}
		log = new String(Files.readAllBytes(Paths.get("target", DateUtil.getNowDate())), StandardCharsets.UTF_8);
		assertFalse(log.contains(mark.toLowerCase() + "x"));
	}

	@Test
	public void listPageShowsItsPagesOrderAndHeader() throws Exception {
		for (String db : new String[] { "zt", "zt3" }) {
			try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/" + db, "zt", "zt");
					Statement s = c.createStatement()) {
				// Three codes go into both zt and zt3; the third has 1 in its fifth column and
				// must not reach the page.
				s.execute("delete from sys_code where code_type = 't5_kind'");
				s.execute("insert into sys_code values ('t5_kind', '种类', '1', '甲', 0, 1), ('t5_kind', '种类', '2', '乙', 0, 2), ('t5_kind', '种类', '3', '丙', 1, 3)");
			}
		}
		// Clears the cached code script so the page is built from the rows just inserted.
		Base.page_js_syscode = null;
		WebApp.Client browser = new WebApp.Client().login();
		String page = WebApp.text(browser.get("/page_list.action?pageSize=2&orderbykey=func_id&orderbyvalue=DESC&pageSize2=1&orderbykey2=oper_id"));
		assertTrue(page, page.contains("<p class=\"title\">系统管理&gt;&gt;系统查询&gt;&gt;功能列表</p>"));
		assertTrue(page, page.contains("<p class=\"func\">501 101 501 func_query func_query</p>"));
		for (String db : new String[] { "", "3" }) {
			assertTrue(page, page.matches("(?s).*db_sys_code" + db + "\\[\\d+\\] = \\[\"t5_kind\",\"种类\",\"1\",\"甲\",\"0\",\"1\"\\];.*"));
			assertTrue(page, page.matches("(?s).*db_sys_code" + db + "\\[\\d+\\] = \\[\"t5_kind\",\"种类\",\"2\",\"乙\",\"0\",\"2\"\\];.*"));
		}
		assertFalse(page, page.contains("丙"));
		// A three-level menu 7 > 71 > 711 where only 711 has the URL: level 2 gives its ancestor
		// 71 and level 1 gives 7.
		List<Sys_Func> menu = List.of(func("7", null, "", "1"), func("71", "7", "", "2"), func("711", "71", "/t25.action", "3"));
		assertEquals("71", TopFcuntionTitleTools.getFuncId("/t25.action", menu, 2));
		assertEquals("7", TopFcuntionTitleTools.getFuncId("/t25.action", menu, 1));

		List<String> ids = cells(page, "list");
		assertEquals(2, ids.size());
		// DESC sorts the two ids of the first page from high to low.
		assertTrue(ids.toString(), ids.get(0).compareTo(ids.get(1)) > 0);
		assertTrue(page, page.contains("<p class=\"orderby\"> order by func_id DESC</p>"));
		// With pageSize 2 on the first page, the next-page link starts at 2.
		assertTrue(page, page.contains("&pageSize=2&start=2\")'>下页</a>"));
		// pageSize2=1 limits the second table to one row, admin.
		assertEquals(List.of("admin"), cells(page, "list2"));
		assertTrue(page, page.contains("<p class=\"orderby2\"> order by oper_id</p>"));
		assertTrue(page, page.contains("&pageSize2=1&start2=0\")'>首页</a>"));

		// orderbyvalue "up" is not a direction and is dropped, and orderbykey2 "oper_id)" with its
		// stray parenthesis gives no order clause at all.
		page = WebApp.text(browser.get("/page_list.action?pageSize=2&start=2&orderbykey=func_id&orderbyvalue=up&orderbykey2=oper_id)"));
		assertTrue(page, page.contains("<p class=\"orderby\"> order by func_id</p>"));
		assertTrue(page, page.contains("<p class=\"orderby2\"></p>"));
		// From start 2 the previous page starts at 0.
		assertTrue(page, page.contains("&pageSize=2&start=0\")'>上页</a>"));
	}

	@Test
	public void excelDownloadsHoldTheFunctionsForEveryKindOfWorkbook() throws Exception {
		WebApp.Client browser = new WebApp.Client().login();
		// A Base with a font already made, like another user's styled export; the last line checks
		// that the downloads added nothing to its workbook.
		Base other = new Base(); // another user's styled export, under way while these run
		other.getHSSFFont();
		HSSFSheet sheet = excel(browser, "styled", "functions").getSheetAt(0);
		assertEquals("功能", sheet.getSheetName());
		assertEquals("功能列表", sheet.getRow(0).getCell(0).getStringCellValue());
		// The title is merged across columns 0 to 2 of row 0.
		assertEquals("0:0 0:2", range(sheet, 0));
		assertEquals("名称", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("1 系统管理 /main.action", row(sheet, 2));
		HSSFWorkbook book = sheet.getWorkbook();
		// Header cells are bold, data cells normal.
		assertEquals(HSSFFont.BOLDWEIGHT_BOLD, sheet.getRow(1).getCell(2).getCellStyle().getFont(book).getBoldweight());
		assertEquals(HSSFFont.BOLDWEIGHT_NORMAL, sheet.getRow(2).getCell(0).getCellStyle().getFont(book).getBoldweight());
		assertEquals(1, book.getAllPictures().size());
		BufferedImage picture = ImageIO.read(new ByteArrayInputStream(book.getAllPictures().get(0).getData()));
		assertEquals(100, picture.getWidth());
		// The freeze pane sits below the two header rows.
		assertEquals(2, sheet.getPaneInformation().getHorizontalSplitPosition());
		assertTrue(sheet.getPaneInformation().isFreezePane());
		assertEquals(600, sheet.getRow(0).getHeight());
		assertEquals(8000, sheet.getColumnWidth(2));

		sheet = excel(browser, "book", "book").getSheetAt(0);
		assertEquals("功能", sheet.getSheetName());
		assertEquals("101 系统查询 /system.action", row(sheet, 1));
		assertEquals(HSSFCellStyle.ALIGN_CENTER, sheet.getRow(0).getCell(1).getCellStyle().getAlignment());
		int widest = 0;
		for (int i = 0; i <= sheet.getLastRowNum(); i++) {
			widest = Math.max(widest, sheet.getRow(i).getCell(1).getStringCellValue().length());
		}
		// Column 1 is sized at 500 units per character of its longest text; a longest text of 4
		// characters would give 2000.
		assertEquals(widest * 500, sheet.getColumnWidth(1));
		HSSFCell date = sheet.getRow(0).getCell(3);
		// The date cell carries a date format and holds today's date.
		assertTrue(HSSFDateUtil.isCellDateFormatted(date));
		assertEquals(DateUtil.getNowDate(), DateUtil.formatDate(date.getDateCellValue()));

		sheet = excel(browser, "file", "file").getSheetAt(0);
		assertEquals("功能", sheet.getSheetName());
		assertEquals("1 系统管理 /main.action", row(sheet, 0));
		// An empty kind downloads cardService.xls with a sheet name of its own.
		sheet = excel(browser, "", "cardService").getSheetAt(0);
		assertEquals("ChairmanZheng", sheet.getSheetName());
		assertEquals("1 系统管理 /main.action", row(sheet, 0));
		// The other workbook has just one font more than a new one, the font getHSSFFont added.
		assertEquals(1, other.workbook.getNumberOfFonts() - new HSSFWorkbook().getNumberOfFonts());
	}

	private static Sys_Func func(String id, String parent, String url, String type) {
		Sys_Func func = new Sys_Func();
		func.setFunc_Id(id);
		func.setParent_Id(parent);
		func.setUrl(url);
		func.setFunc_Type(type);
		return func;
	}

	private static HSSFWorkbook excel(WebApp.Client browser, String kind, String name) throws Exception {
		HttpResponse<byte[]> response = browser.get("/page_excel.action?kind=" + kind);
		assertEquals(200, response.statusCode());
		assertEquals("application/ms-excel", response.headers().firstValue("Content-Type").get());
		// The header is written with a capital F in Filename.
		assertEquals("attachment;Filename=" + name + ".xls", response.headers().firstValue("Content-Disposition").get());
		return new HSSFWorkbook(new ByteArrayInputStream(response.body()));
	}

	@Test
	public void workbooksOfManyRowsAndCellsAndAFileNameOfANumber() throws Exception {
		List<Object[]> rows = new ArrayList<>();
		// 32769 rows put a row at index 32768, past the signed 16-bit limit of 32767; its cell
		// holds the number as text.
		for (int i = 0; i < 32769; i++) rows.add(new Object[] { i });
		assertEquals("32768", CreateWorkBook.getWorkBook(rows).getSheetAt(0).getRow(32768).getCell(0).getStringCellValue());
		// A region spec that cannot be parsed makes getWorkBook throw.
		assertThrows(RuntimeException.class, () -> CreateWorkBook.getWorkBook(rows.subList(0, 1), "s", List.of("no region")));
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet();
		// 5000 centred cells exceed the roughly 4000 cell styles an .xls workbook can hold, so
		// this passes only if the style is reused.
		for (int i = 0; i < 5000; i++) ExcelUtil.setCellStringToAlignCenterStyle(book, sheet.createRow(i).createCell(0));
		assertEquals(HSSFCellStyle.ALIGN_CENTER, sheet.getRow(4999).getCell(0).getCellStyle().getAlignment());

		// The result's file name "Report${id}-${name}" with a number id, on a value stack of the framework.
		ConfigurationManager config = new ConfigurationManager();
		config.addContainerProvider(new XWorkConfigurationProvider());
		ValueStack stack = config.getConfiguration().getContainer().getInstance(ValueStackFactory.class).createValueStack();
		stack.set("id", 7);
		stack.set("name", "${id}"); // a value is put in as it is, not resolved again
		ActionContext.setContext(new ActionContext(new HashMap<>()));
		Map<String, String> headers = new HashMap<>();
		// Discards every byte; only the headers matter.
		ServletOutputStream out = new ServletOutputStream() {
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener listener) {}
			public void write(int b) {}
		};
		// setHeader calls are recorded in the map, getOutputStream returns the discarding stream,
		// and every other call gets null.
		ServletActionContext.setResponse((HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletResponse.class },
				(proxy, m, args) -> m.getName().equals("setHeader") ? headers.put((String) args[0], (String) args[1]) : m.getName().equals("getOutputStream") ? out : null));
		MockActionInvocation invocation = new MockActionInvocation();
		invocation.setStack(stack);
		ExcelResult result = new ExcelResult();
		result.setWorkbook(book);
		result.setFilename("Report${id}-${name}");
		try {
			result.execute(invocation);
		} finally {
			ActionContext.setContext(null);
		}
		// ${id} became 7, while the value of name stayed the literal ${id}.
		assertEquals("attachment;Filename=Report7-${id}.xls", headers.get("Content-Disposition"));
	}

	/**
	 * Joins a row's cells with single spaces, using each cell's toString, into id, name and URL
	 * for a function row.
	 */
	private static String row(HSSFSheet sheet, int row) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < sheet.getRow(row).getLastCellNum(); i++) {
			text.append(i == 0 ? "" : " ").append(sheet.getRow(row).getCell(i).toString());
		}
		return text.toString();
	}

	/**
	 * Formats merged region index as firstRow:firstColumn lastRow:lastColumn, e.g. "0:0 0:2" for
	 * the title.
	 */
	private static String range(HSSFSheet sheet, int index) {
		org.apache.poi.ss.util.CellRangeAddress range = sheet.getMergedRegion(index);
		return range.getFirstRow() + ":" + range.getFirstColumn() + " " + range.getLastRow() + ":" + range.getLastColumn();
	}

	@Test
	public void downloadfileStreamsTheNamedFileOfTheDownloadFolder() throws Exception {
		WebApp.Client browser = new WebApp.Client().login();
		HttpResponse<byte[]> file = browser.get("/page_downloadfile.action?downFileName=readme.txt");
		assertEquals(200, file.statusCode());
		assertEquals("attachment;filename=\"readme.txt\"", file.headers().firstValue("Content-Disposition").get());
		assertEquals("zt download\n第二行\n", WebApp.text(file));
		// An empty name is an error, not a file.
		HttpResponse<byte[]> none = browser.get("/page_downloadfile.action?downFileName=");
		assertEquals(500, none.statusCode());
		assertFalse(WebApp.text(none).contains("zt download"));
		HttpResponse<byte[]> outside = browser.get("/page_downloadfile.action?downFileName=../WEB-INF/web.xml");
		assertEquals(500, outside.statusCode());
		assertFalse(WebApp.text(outside).contains("<web-app"));
	}

	@Test
	public void imageComesBackAsAJpeg() throws Exception {
		// percent=30 draws a bar on a 100 × 20 image; x = 10 lies inside the bar and x = 80 beyond
		// it.
		HttpResponse<byte[]> response = new WebApp.Client().login().get("/page_image.action?percent=30");
		assertEquals(200, response.statusCode());
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body()));
		assertEquals(100, image.getWidth());
		assertEquals(20, image.getHeight());
		int bar = image.getRGB(10, 10), rest = image.getRGB(80, 10);
		// The low byte is blue and bits 16 to 23 are red: the bar is strongly blue with little
		// red, and the rest is near white.
		assertTrue(Integer.toHexString(bar), (bar & 0xff) > 200 && (bar >> 16 & 0xff) < 60);
		assertTrue(Integer.toHexString(rest), (rest & 0xffffff) > 0xf0f0f0);
	}

	@Test
	public void requestBodyIsRead() throws Exception {
		// A client of its own with a cookie store keeps the login session for the JSON post.
		HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		send(http, "/confirm.action", "application/x-www-form-urlencoded", "operatorentity.oper_Id=admin&operatorentity.pwd=admin");
		// The JSON body is echoed back in GBK with its Chinese intact.
		assertEquals("{\"name\":\"中文\",\"n\":2}", gbk(send(http, "/page_body.action", "application/json", "{\"name\":\"中文\",\"n\":2}")));
	}

	/** Tomcat 7 decodes a query string and a form as ISO-8859-1; EncodeFilter decodes their bytes again as UTF-8. */
	@Test
	public void chineseParametersArriveIntactThroughEncodeFilter() throws Exception {
		WebApp.Client browser = new WebApp.Client().login();
		// The main page echoes each parameter as [name,value], so the same check covers the query
		// string and the form body.
		assertTrue(WebApp.text(browser.get("/main.action?y=" + URLEncoder.encode("二", StandardCharsets.UTF_8))).contains("[y,二]"));
		assertTrue(WebApp.text(browser.post("/main.action", "y", "二")).contains("[y,二]"));
	}

	private static HttpResponse<byte[]> send(HttpClient http, String path, String type, String body) throws Exception {
		// Bodies go out as UTF-8 to the webapp's port.
		return http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + WebApp.port() + path)).header("Content-Type", type)
				.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/** The first cell of each row of the table of the given class. */
	private static List<String> cells(String page, String table) {
		// Non-greedy, so only the first table of that class is taken.
		Matcher body = Pattern.compile("<table class=\"" + table + "\">(.*?)</table>").matcher(page);
		assertTrue(page, body.find());
		List<String> cells = new ArrayList<String>();
		// Takes each row's first cell; a row counts only if it starts with <tr><td>.
		for (Matcher row = Pattern.compile("<tr><td>(.*?)</td>").matcher(body.group(1)); row.find();) {
			cells.add(row.group(1));
		}
		return cells;
	}
}
