/*
 * Seeds sys_report in databases zt and zt2 once for the class. A logged-in client then prints
 * those reports through report.action and checks the PDF text page by page, or the HTML form.
 * pdfPages turns a PDF answer into one string per page with the external pdftotext tool. Report
 * 60001 exists in both databases, and data_source=2 picks the zt2 row with its array of prints.
 */
package org.zt.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.zt.WebApp;

/** Reports of sys_report printed through report.action by operator admin, as PDF or as the HTML form. */
public class ReportTest {

	@BeforeClass
	public static void reports() throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/zt", "zt", "zt");
				Statement st = db.createStatement()) {
			// t6_rows is emptied and refilled on every run, so report 60001 always lists exactly
			// these three rows in code order.
			st.execute("CREATE TABLE IF NOT EXISTS t6_rows (code INT PRIMARY KEY, name VARCHAR(50))");
			st.execute("DELETE FROM t6_rows");
			st.execute("INSERT INTO t6_rows VALUES (1, 'Alpha row'), (2, 'Beta row'), (3, 'Gamma row')");
			report(db, 60001, "0", "{\"title\":\"T6 rows\",\"sql\":\"select code, name from t6_rows order by code\"}");
			report(db, 60002, "0", "{\"title\":\"T6 parameters only\"}");
			report(db, 60003, "1", "{\"title\":\"T6 html\",\"code\":7}");
		}
		// zt2 holds another 60001 whose pages array gives one printed page per element.
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/zt2", "zt", "zt")) {
			report(db, 60001, "0", "{\"pages\":[{\"title\":\"T6 first print\"},{\"title\":\"T6 second print\"}]}");
		}
	}

	/**
	 * REPLACE keeps one row per report number across runs. Format '1' gets /t6/view.html as the
	 * form target and any other format gets "plain"; every report belongs to admin and returns to
	 * /main.action.
	 */
	private static void report(Connection db, long actionNo, String format, String content) throws Exception {
		try (PreparedStatement ps = db.prepareStatement("REPLACE INTO sys_report (action_no, rp_titile, content, format, filename, return_url, oper_id)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			ps.setLong(1, actionNo);
			ps.setString(2, "T6 title " + actionNo);
			ps.setString(3, content);
			ps.setString(4, format);
			ps.setString(5, format.equals("1") ? "/t6/view.html" : "plain");
			ps.setString(6, "/main.action");
			ps.setString(7, "admin");
			ps.executeUpdate();
		}
	}

	/** The text of a PDF answer, page by page (pdftotext of poppler-utils). */
	private static String[] pdfPages(HttpResponse<byte[]> response) throws Exception {
		assertEquals(200, response.statusCode());
		assertEquals("application/pdf", response.headers().firstValue("Content-Type").orElse(""));
		Process p = new ProcessBuilder("pdftotext", "-layout", "-", "-").start();
		p.getOutputStream().write(response.body());
		p.getOutputStream().close();
		String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// All output is read before waiting, and a nonzero exit fails the test, so a PDF that
		// pdftotext rejects cannot pass as empty text.
		assertEquals(0, p.waitFor());
		// pdftotext ends each page with a form feed, so index 0 is page one and index 1 is page
		// two.
		return text.split("\f");
	}

	@Test
	public void pdfReportsAreFilledFromRowsParametersOrPrintsOfAnArray() throws Exception {
		WebApp.Client browser = new WebApp.Client().login();
		String[] rows = pdfPages(browser.get("/report.action?actionNo=60001"));
		assertTrue(rows[0], rows[0].matches("(?s)\\s*T6 rows\\s+1\\s+Alpha row\\s+2\\s+Beta row\\s+3\\s+Gamma row\\s*"));

		String[] parameters = pdfPages(browser.get("/report.action?actionNo=60002"));
		assertEquals("T6 parameters only", parameters[0].trim());

		String[] prints = pdfPages(browser.get("/report.action?actionNo=60001&data_source=2"));
		assertEquals("T6 first print", prints[0].trim());
		assertEquals("T6 second print", prints[1].trim());
	}

	@Test
	public void htmlReportsGiveAFormAndAMissingNumberIsAnError() throws Exception {
		WebApp.Client browser = new WebApp.Client().login();
		String html = WebApp.text(browser.get("/report.action?actionNo=60003"));
		// The heading is the rp_titile column, "T6 title 60003"; the content's own title becomes a
		// hidden field beside code.
		assertTrue(html, html.contains("<h1>T6 title 60003</h1>"));
		assertTrue(html, html.contains("<form action=\"/t6/view.html\" method=\"post\">"));
		assertTrue(html, html.contains("<input type=\"hidden\" name=\"title\" value=\"T6 html\">"));
		assertTrue(html, html.contains("<input type=\"hidden\" name=\"code\" value=\"7\">"));
		assertTrue(html, html.contains("<a href=\"/main.action\">"));

		// A failure (here: no such report) is an error, not the PDF this session made last.
		pdfPages(browser.get("/report.action?actionNo=60002"));
		assertEquals(500, browser.get("/report.action?actionNo=69999").statusCode());
	}
}
