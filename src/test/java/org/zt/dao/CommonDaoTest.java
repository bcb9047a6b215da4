/*
 * Runs the shared DAO bean and its numbered siblings against a live MariaDB schema that the
 * webapp's startup makes reachable. start() seeds a scratch table t4_item once; entity tests work
 * on Sys_Report rows with titles such as "t4e" and action numbers near 4000000, clearing leftovers
 * first and deleting their rows at the end. The tests cover entity writes, HQL, criteria and raw
 * SQL reads, paged results with their HTML and JSON forms, stored routines, the database clock and
 * sequences, transaction joining and rollback, and switching databases through the numbered DAOs.
 * Every test goes through the one static dao, so no test may depend on another's leftovers.
 */
package org.zt.dao;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.cnnct.entity.Sys_Err_Log;
import com.cnnct.entity.Sys_Func;
import com.cnnct.entity.Sys_Report;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.container.Controller;
import org.springframework.aop.container.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.zt.WebApp;
import org.zt.common.CommonException;

/** The Hibernate DAO beans dao..dao5 of conf/context.xml, as the started webapp holds them, on MariaDB. */
public class CommonDaoTest {

	/**
	 * Set once in start() before any test runs; every helper and test reads it.
	 */
	private static CommonDAO dao;

	/**
	 * Runs once for the whole class, so the 25 seeded rows are shared by all tests, and tests that
	 * change notes stay on rows the others don't check.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// Comes before the bean lookup, which needs the started webapp's beans.
		WebApp.port();
		dao = (CommonDAO) Service.getService("dao");
		// Rebuilds t4_item with ids 1 to 25 from a recursive CTE: name "n" plus the id, born
		// 2020-01-02, note null. Later counts, pages and names rely on exactly these rows.
		dao.doSql(new String[] { "drop table if exists t4_item",
				"create table t4_item (id int primary key, name varchar(20), born date, note varchar(20))",
				"insert into t4_item with recursive r(i) as (select 1 union all select i + 1 from r where i < 25)"
						+ " select i, concat('n', i), '2020-01-02', null from r" });
	}

	/**
	 * Builds an unsaved report; the operator date is the current time, and rp_Titile is the
	 * entity's property name as mapped.
	 */
	private static Sys_Report report(long no, String title) {
		Sys_Report report = new Sys_Report();
		report.setAction_No(no);
		report.setRp_Titile(title);
		report.setOper_Date(new Date());
		return report;
	}

	/**
	 * Deletes any rows with this title and then inserts three, numbered first, first+1 and
	 * first+2. For example, "t4a" with 4000021 gives 4000021 to 4000023. The "string" entry types
	 * the single ? parameter.
	 */
	private static Sys_Report[] reports(String title, long first) {
		dao.deleteEntityByBatch("delete from Sys_Report where rp_Titile = ?", Arrays.asList("string"), Arrays.asList(title));
		Sys_Report[] reports = { report(first, title), report(first + 1, title), report(first + 2, title) };
		assertTrue(dao.insert(Arrays.asList(reports)));
		return reports;
	}

	/**
	 * Criteria has no ordering; callers that need a row order pass an Order list.
	 */
	private static DetachedCriteria titled(String title) {
		return DetachedCriteria.forClass(Sys_Report.class).add(Restrictions.eq("rp_Titile", title));
	}

	/**
	 * Casts a result row so its Long action number can be compared with long literals.
	 */
	private static Object no(Object report) {
		return ((Sys_Report) report).getAction_No();
	}

	@Test
	public void entitiesAreWrittenLoadedQueriedAndDeleted() {
		// Clears a previous run's rows so the fixed action numbers can be inserted again.
		dao.deleteEntityByBatch("delete from Sys_Report where rp_Titile = ?", Arrays.asList("string"), Arrays.asList("t4e"));
		Sys_Report a = report(4000001L, "t4e"), b = report(4000002L, "t4e"), c = report(4000003L, "t4e");
		// Single-entity insert returns the same instance, while the List and Object[] forms return
		// a boolean.
		assertSame(a, dao.insert(a));
		assertTrue(dao.insert(Arrays.asList(b)) && dao.insert(new Object[] { c }));
		a.setFormat("pd");
		b.setFormat("xl");
		c.setFormat("do");
		assertSame(a, dao.update(a));
		assertTrue(dao.update(Arrays.asList(b)) && dao.update(new Object[] { c }));
		// Reads back by class and by fully qualified class name, and sees the formats written by
		// update.
		assertEquals("pd", ((Sys_Report) dao.getEntityById(Sys_Report.class, 4000001L)).getFormat());
		assertEquals("xl", ((Sys_Report) dao.getBySerializableId("com.cnnct.entity.Sys_Report", 4000002L)).getFormat());
		a.setFilename("a");
		b.setFilename("b");
		c.setFilename("c");
		// merge returns the persistent copy, which carries the new filename.
		assertEquals("a", ((Sys_Report) dao.merge(a)).getFilename());
		assertTrue(dao.merge(Arrays.asList(b)) && dao.merge(new Object[] { c }));
		Sys_Err_Log log = new Sys_Err_Log();
		log.setMessage("t27 merged");
		// The log has no err_no set; the merged copy carries the generated key, which the SQL then
		// reads. The row is deleted by its message.
		Long merged = ((Sys_Err_Log) dao.merge(log)).getErr_No();
		assertEquals("t27 merged", dao.findOnlyFieldBySql("select message from sys_err_log where err_no = " + merged));
		dao.doSql("delete from sys_err_log where message = 't27 merged'");
		// A one-column HQL select yields a flat list of values, here in action-number order.
		assertEquals(Arrays.asList("a", "b", "c"),
				dao.findByHql("select filename from Sys_Report where rp_Titile = 't4e' order by action_No"));
		assertEquals(3, ((List) dao.getEntityByColumn(Sys_Report.class, "rp_Titile", "t4e")).size());
		assertEquals(3, dao.findByCriteria(titled("t4e")).size());
		assertEquals(4000003L, no(dao.findByCriteria(titled("t4e"), Arrays.asList(Order.desc("action_No"))).get(0)));
		assertEquals(4000003L, no(dao.findOnlyRowByHql("from Sys_Report where rp_Titile = 't4e' order by action_No desc")));
		// Two columns are selected, and the call yields the first column of the first row: format
		// "xl".
		assertEquals("xl", dao.findOnlyFieldByHql("select format, filename from Sys_Report where action_No = 4000002"));
		// No matching row gives null instead of an exception, and getEntityById behaves the same.
		assertNull(dao.findOnlyRowByHql("from Sys_Report where action_No = -1"));
		assertNull(dao.getEntityById(Sys_Report.class, -1L));

		// Despite its name, deleteEntityByBatch runs any bulk HQL with typed parameters, here an
		// update. None of the three has a reprint flag, so all 3 change, and the count comes back
		// as a Long.
		dao.deleteEntityByBatch("update Sys_Report set format = ? where rp_Titile = ? and reprint_Flag is null",
				Arrays.asList("string", "text"), Arrays.asList("ht", "t4e"));
		assertEquals(3L, dao.findOnlyFieldByHql("select count(*) from Sys_Report where format = 'ht' and rp_Titile = 't4e'"));
		dao.delete(a);
		dao.delete(Sys_Report.class, 4000002L);
		assertNull(dao.getEntityById(Sys_Report.class, 4000001L));
		assertNull(dao.getEntityById(Sys_Report.class, 4000002L));
		assertTrue(dao.delete(Arrays.asList(c)));
		assertNull(dao.getEntityById(Sys_Report.class, 4000003L));
		// && short-circuits, so the delete runs only if the array insert returned true.
		assertTrue(dao.insert(new Object[] { a, b }) && dao.delete(new Object[] { a, b }));
		// Reinserts a and b. deleteAll with a list removes only a, which leaves 4000002 as the
		// only row.
		dao.insert(Arrays.asList(a, b));
		dao.deleteAll(Arrays.asList(a));
		assertEquals(Arrays.asList(4000002L), dao.findByHql("select action_No from Sys_Report where rp_Titile = 't4e'"));
		dao.deleteEntityByBatch("delete from Sys_Report where rp_Titile = ?", Arrays.asList("string"), Arrays.asList("t4e"));
		assertEquals(0, dao.findByCriteria(titled("t4e")).size());

		// Sys_Func has a String key, so loading and deleting by id also work for non-numeric keys.
		Sys_Func func = new Sys_Func();
		func.setFunc_Id("t4_func");
		func.setTitle("t4");
		dao.insert(func);
		assertEquals("t4", ((Sys_Func) dao.getEntityById(Sys_Func.class, "t4_func")).getTitle());
		dao.delete(Sys_Func.class, "t4_func");
		assertNull(dao.getEntityById(Sys_Func.class, "t4_func"));
		try {
			// Deleting by an id with no row must raise CommonException instead of passing
			// silently.
			dao.delete(Sys_Report.class, -1L);
			fail("deleting an entity that is not there");
		} catch (CommonException expected) {
		}
	}

	/** deleteAll(Class) and flush inside a transaction of the caller, which is then rolled back. */
	@Test
	public void deleteAllAndFlushJoinTheCallersTransaction() {
		// Three committed t4a rows that must survive the rollback below.
		reports("t4a", 4000021L);
		PlatformTransactionManager manager = (PlatformTransactionManager) Service.getService("transactionManager1");
		// The DAO's calls inside the lambda join this template's transaction, so everything they
		// do is undone together.
		new TransactionTemplate(manager).execute(status -> {
			dao.insert(report(4000029L, "t4a"));
			String count = "select count(*) from sys_report where action_no = 4000029";
			// Before flush, the insert exists only in the session, so the SQL count on the same
			// transaction sees 0; after flush it sees 1.
			assertEquals(0L, ((Object[]) dao.selectBySql(count).get(0))[0]);
			dao.flush();
			assertEquals(1L, ((Object[]) dao.selectBySql(count).get(0))[0]);
			// deleteAll(Class) empties the whole sys_report table inside the transaction, and the
			// flush makes the SQL count 0.
			dao.deleteAll(Sys_Report.class);
			dao.flush();
			assertEquals(0L, dao.findOnlyFieldBySql("select count(*) from sys_report"));
			// Marking rollback-only undoes both the insert and the table-wide delete.
			status.setRollbackOnly();
			return null;
		});
		// After rollback the three committed t4a rows are back and 4000029 was never stored.
		assertEquals(3, dao.findByCriteria(titled("t4a")).size());
		assertNull(dao.getEntityById(Sys_Report.class, 4000029L));
		dao.deleteAll(dao.findByCriteria(titled("t4a")));
	}

	@Test
	public void sqlListsRowsMapsAndUpdates() {
		// One selected column gives bare values; several columns give Object[] rows.
		assertEquals(Arrays.asList(1, 2), dao.findBySql("select id from t4_item where id < 3 order by id"));
		assertEquals("n2", ((Object[]) dao.findBySql("select id, name from t4_item where id < 3 order by id").get(1))[1]);
		// selectBySql gives Object[] rows even for a single column, as the count in the
		// transaction test shows.
		List rows = dao.selectBySql("select id, name from t4_item where id < 3 order by id");
		assertArrayEquals(new Object[] { 2, "n2" }, (Object[]) rows.get(1));
		// Ordered descending, so the first row is {25, "n25"}.
		assertArrayEquals(new Object[] { 25, "n25" }, dao.findOnlyRowBySql("select id, name from t4_item order by id desc"));
		assertEquals("n7", dao.findOnlyFieldBySql("select name from t4_item where id = 7"));
		assertNull(dao.findOnlyRowBySql("select id from t4_item where id < 0"));
		assertNull(dao.findOnlyFieldBySql("select id from t4_item where id < 0"));

		// Each row becomes a map keyed by column name. A date comes back as a yyyyMMddHHmmss
		// string ("20200102000000") and a null as "".
		List maps = dao.findBySql_Map("select id, name, born, note from t4_item where id <= 2 order by id");
		Map second = (Map) maps.get(1);
		assertEquals(2, maps.size());
		assertEquals(Arrays.asList(2, "n2", "20200102000000", ""),
				Arrays.asList(second.get("id"), second.get("name"), second.get("born"), second.get("note")));
		// The second argument caps the row count at 3; -1 returns all 25.
		List jasper = dao.findJasperReportsBySql("select id as num, name as label from t4_item order by id", 3);
		assertEquals(3, jasper.size());
		assertEquals("n3", ((Map) jasper.get(2)).get("label"));
		assertEquals(25, dao.findJasperReportsBySql("select id as num from t4_item", -1).size());

		// doSql returns the affected row count; the array form sums over its statements: 1 + 2 =
		// 3.
		assertEquals(2, dao.doSql("update t4_item set note = 'x' where id in (3, 4)"));
		assertEquals(3, dao.doSql(new String[] { "update t4_item set note = 'y' where id = 3",
				"update t4_item set note = 'y' where id in (4, 5)" }));
		assertEquals(3L, dao.findOnlyFieldBySql("select count(*) from t4_item where note = 'y'"));
		try {
			// SQL errors reach the caller as CommonException.
			dao.findBySql("select nothing from t4_item");
			fail("unknown column");
		} catch (CommonException expected) {
		}
	}

	/** The String[] form of doSql closes every statement it ran, not only the last. */
	@Test
	public void doSqlClosesEveryStatement() throws Exception {
		// Collects every Statement the proxied connection creates.
		List<Statement> made = new ArrayList<>();
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/zt", "zt", "zt")) {
			// The proxy forwards each Connection call to the real connection and records any
			// Statement returned, so their closed state can be checked afterwards.
			new DoSqlArrayWork(new String[] { "update t4_item set note = note where id = 1", "update t4_item set note = note where id = 2" })
					.execute((Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class },
							(p, m, a) -> { Object r = m.invoke(db, a); if (r instanceof Statement) made.add((Statement) r); return r; }));
			// One statement per SQL string, and each must be closed once execute returns.
			assertEquals(2, made.size());
			assertTrue(made.get(0).isClosed() && made.get(1).isClosed());
		}
	}

	/** The JDBC URL's useOldAliasMetadataBehavior: a map row is keyed by the select's aliases, a computed column's too. */
	@Test
	public void mapRowsAreKeyedByTheAliases() {
		// The computed count(*) is keyed by its alias "n" and holds a Long.
		assertEquals(Arrays.asList(Map.of("id", 3, "t", "n3", "n", 1L)),
				dao.findBySql_Map("select id id, name t, count(*) n from t4_item where id = 3 group by id, name"));
	}

	/** TransactionInterceptorExpansion: a call that fails part way leaves nothing written. */
	@Test
	public void aFailingCallRollsBackWhatItWrote() {
		try {
			// The first insert succeeds and the second fails, so the whole call must fail.
			dao.doSql(new String[] { "insert into t4_item (id, name) values (100, 'n100')", "insert into t4_nosuch values (1)" });
			fail("the second statement names no table");
		} catch (CommonException expected) {
		}
		// The row from the first insert must be gone, which shows the call rolled back as one
		// unit.
		assertNull(dao.findOnlyFieldBySql("select name from t4_item where id = 100"));
	}

	@Test
	public void sqlPagesWithCountWithoutCountAndAsJson() {
		String count = "select count(*) from t4_item", sql = "select id, name from t4_item order by id";
		// Separate count and page SQL. With page size 10 and start 10 this is page 2, rows 11 to
		// 20. "a=1" is carried into the links as the keyword.
		PaginationSupport page = dao.findPagination(count, sql, 10, 10, "a=1");
		assertEquals(25, page.getTotalCount());
		assertEquals(10, page.getItems().size());
		assertEquals(11, ((Object[]) page.getItems().get(0))[0]);
		String html = page.getHtml(Controller.servletContext);
		assertTrue(html, html.startsWith("分页显示:第2页 / 总3页| 共25条记录"));
		// With 25 rows in pages of 10, the previous link goes to start 0 and the next link to
		// start 20.
		assertTrue(html, html.contains("pageSize=10&start=0\")'>上页") && html.contains("start=20\")'>下页"));
		page.setDatatable_index(1);
		html = page.getHtml(Controller.servletContext, "id", "desc");
		assertTrue(html, html.contains("keyword=a=1\\u0026orderbykey=id\\u0026orderbyvalue=desc") && html.contains("&start2=20"));

		// Start 40 is past the end, so the page becomes the last one, start 20: 5 rows from id 21.
		page = dao.findPagination(count, sql, 10, 40, "");
		assertEquals(Arrays.asList(5, 21), Arrays.asList(page.getItems().size(), ((Object[]) page.getItems().get(0))[0]));
		page = dao.findPagination(count + " where id < 0", "select id from t4_item where id < 0", 10, 0, "");
		assertEquals(Arrays.asList(0, 0), Arrays.asList(page.getTotalCount(), page.getItems().size()));

		// With no count SQL the total comes from the page SQL. Start 5 is kept unaligned, so the
		// page begins at id 6.
		page = dao.findPagination(sql, 5, 10, "k");
		assertEquals(Arrays.asList(25, 10, 6, 5, "k"), Arrays.asList(page.getTotalCount(), page.getItems().size(),
				((Object[]) page.getItems().get(0))[0], page.getStartIndex(), page.getKeyword()));
		page = dao.findPagination(sql, 20, 10, "k");
		assertEquals(Arrays.asList(25, 5, 21), Arrays.asList(page.getTotalCount(), page.getItems().size(),
				((Object[]) page.getItems().get(0))[0]));

		// Start 20 of 25 in pages of 10 gives current page 3 of 3. pre is 10, and next stays at 20
		// because there is no later page.
		JSONObject json = dao.findPagination_JSON(count, sql, 10, 20, "a=1");
		// Collects the checked keys into an insertion-ordered map, so the string comparison
		// doesn't depend on the JSON object's key order.
		assertEquals("{pageSize=10, keyword=a=1, totalCount=25, totalPage=3, currPage=3, start=20, pre=10, next=20, end=20}",
				Arrays.asList("pageSize", "keyword", "totalCount", "totalPage", "currPage", "start", "pre", "next", "end")
						.stream().collect(java.util.stream.Collectors.toMap(k -> k, json::get, (x, y) -> x,
								java.util.LinkedHashMap::new)).toString());
		assertEquals(5, json.getJSONArray("list").size());
		assertEquals("n21", json.getJSONArray("list").getJSONObject(0).get("name"));
		assertTrue(json.getString("html"), json.getString("html").contains("共25条记录 | <a href='#' onclick='javascript:toEncodeURI(\"?a=1&&pageSize=10&start=0\");'>首页"));
		// Page size 0 puts all 25 rows on one page: 1 of 1.
		json = dao.findPagination_JSON(count, sql, 0, 0, "");
		assertEquals(Arrays.asList(1, 1, 25), Arrays.asList(json.get("totalPage"), json.get("currPage"), json.getJSONArray("list").size()));
		// Both joined columns are called name; the map keeps the second one, b's "n2", in both the
		// JSON list and the map rows.
		String join = "select a.name, b.name from t4_item a join t4_item b on b.id = a.id + 1 where a.id = 1";
		assertEquals("n2", dao.findPagination_JSON("select 1", join, 10, 0, "").getJSONArray("list").getJSONObject(0).get("name"));
		assertEquals("n2", ((Map) dao.findBySql_Map(join).get(0)).get("name"));

		// An empty result renders as page 0 of 0 pages with 0 records.
		page = dao.findPagination(count + " where id < 0", "select id from t4_item where id < 0", 10, 10, "");
		assertTrue(page.getHtml(Controller.servletContext).contains("第0页 / 总0页| 共0条记录"));
	}

	@Test
	public void criteriaAndHqlPages() {
		// Three t4c reports, numbered 4000011 to 4000013.
		reports("t4c", 4000011L);
		List desc = Arrays.asList(Order.desc("action_No"));
		// Page size 2 from start 1: the total is 3 and the page is full with 2 rows.
		PaginationSupport page = dao.findPagination(titled("t4c"), 2, 1);
		assertEquals(Arrays.asList(3, 2), Arrays.asList(page.getTotalCount(), page.getItems().size()));
		page = dao.findPagination(titled("t4c"), desc, 2, 0);
		assertEquals(4000013L, no(page.getItems().get(0)));
		// Start 2 in descending order is the last page, holding only 4000011. The keyword and
		// value pass through to the page.
		page = dao.findPagination(titled("t4c"), desc, 2, 2, "k", "v");
		assertEquals(Arrays.asList(3, 1, 4000011L, "k", "v"), Arrays.asList(page.getTotalCount(), page.getItems().size(),
				no(page.getItems().get(0)), page.getKeyword(), page.getValue()));
		// With a projection the items are bare action numbers, not entities.
		page = dao.findPagination(titled("t4c"), Projections.property("action_No"), desc, 2, 0, "k", "v");
		assertEquals(Arrays.asList(4000013L, 4000012L), page.getItems());
		assertEquals(0, dao.findPagination(titled("t4-none"), 2, 0).getTotalCount());

		// The where part and the trailing clause are passed separately. Start 2 in ascending order
		// is the third row, 4000013.
		page = dao.findPaginationByHql("from Sys_Report where rp_Titile = 't4c'", "order by action_No", 2, 2, "kw");
		assertEquals(Arrays.asList(3, 1, 4000013L, "kw"), Arrays.asList(page.getTotalCount(), page.getItems().size(),
				no(page.getItems().get(0)), page.getKeyword()));
		// Start 10 is past the end and falls back to the last page, so the first item is again
		// 4000013.
		page = dao.findPaginationByHql("from Sys_Report where rp_Titile = 't4c'", "order by action_No", 2, 10, "");
		assertEquals(4000013L, no(page.getItems().get(0)));
		// The second argument follows the where part, so it can add conditions. The total is then
		// 2, and the first row is 4000012.
		page = dao.findPaginationByHql("from Sys_Report where rp_Titile = 't4c'", "and action_No > 4000011 order by action_No", 2, 10, "");
		assertEquals(Arrays.asList(2, 4000012L), Arrays.asList(page.getTotalCount(), no(page.getItems().get(0))));
		dao.deleteAll(dao.findByCriteria(titled("t4c")));
	}

	@Test
	public void proceduresAndFunctions() {
		// Recreates the routines from scratch each run. t4_p doubles a and appends "!" to b, t4_p0
		// changes row 25, t4_f computes a*10+b and t4_f0 returns 42.
		dao.doSql(new String[] { "drop procedure if exists t4_p", "drop procedure if exists t4_p0",
				"drop function if exists t4_f", "drop function if exists t4_f0",
				"create procedure t4_p(in a int, in b varchar(10), out s int, out t varchar(20)) begin set s = a * 2; set t = concat(b, '!'); end",
				"create procedure t4_p0() update t4_item set note = 'p0' where id = 25",
				"create function t4_f(a int, b int) returns int return a * 10 + b",
				"create function t4_f0() returns int return 42" });
		// Input values and JDBC types of the outputs; 21 doubled gives 42, and "x" becomes "x!".
		List in = Arrays.asList(21, "x"), out = Arrays.asList(Types.INTEGER, Types.VARCHAR);
		assertEquals(Arrays.asList(42, "x!"), dao.execProcedure("{call t4_p(?,?,?,?)}", in, out));
		assertEquals(Arrays.asList(42, "x!"), dao.execProcedureByMethodName("t4_p", in, out));
		// With no outputs the result list is empty, but the procedure still runs, as the changed
		// note shows.
		assertEquals(0, dao.execProcedureByMethodName("t4_p0").size());
		assertEquals("p0", dao.findOnlyFieldBySql("select note from t4_item where id = 25"));
		// 2*10 + 3 = 23. For a function with no arguments, the input list can be null.
		assertEquals(Arrays.asList(23), dao.execFunction("t4_f", Arrays.asList(2, 3), Arrays.asList(Types.INTEGER)));
		assertEquals(Arrays.asList(42), dao.execFunction("t4_f0", null, Arrays.asList(Types.INTEGER)));
		try {
			dao.execProcedureByMethodName("t4_nosuch");
			fail("unknown procedure");
		} catch (CommonException expected) {
		}
	}

	@Test
	public void databaseClockAndSequence() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The database clock must be within a minute of the local one.
		assertTrue(Math.abs(dao.getDateBaseTime().getTime() - System.currentTimeMillis()) < 60000);
		Date date = dao.getDateBaseDate();
		// getDateBaseDate is today's date truncated to midnight.
		assertEquals(day.format(new Date()) + " 00:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
		assertEquals(day.format(date), dao.getDateBaseTimeStr("yyyy-MM-dd"));
		// A new sequence starts at 1, and values come back as strings.
		dao.doSql(new String[] { "drop sequence if exists t4_seq", "create sequence t4_seq" });
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(dao.getSequenceByName("t4_seq"), dao.getSequenceByName("t4_seq")));
		try {
			dao.getSequenceByName("t4_nosuch");
			fail("unknown sequence");
		} catch (CommonException expected) {
		}
	}

	/** dao2..dao5 each reach their own database and keep their own database type. */
	@Test
	public void numberedDaosUseTheirOwnDatabaseAndType() {
		// Each numbered DAO reaches its own database, zt2 to zt5, and its entity mapping and clock
		// still work there.
		for (int n = 2; n <= 5; n++) {
			BaseDao numbered = (BaseDao) Service.getService("dao" + n);
			assertEquals("zt" + n, numbered.findOnlyFieldBySql("select database()"));
			assertEquals(0L, numbered.findOnlyFieldByHql("select count(*) from Sys_Report where action_No = -1"));
			assertNotNull(numbered.getDateBaseTime());
		}
		BaseDao dao5 = (BaseDao) Service.getService("dao5");
		// The setter is static, so it changes the database type for every user of CommonDAOImpl5.
		// Under "oracle", paging still gives the last 5 of 25 rows from id 21.
		CommonDAOImpl5.setDATEBASE_CURRENTLY("oracle");
		try {
			PaginationSupport page = dao5.findPagination(
					"with recursive r(i) as (select 1 union all select i + 1 from r where i < 25) select i from r", 20, 10, "");
			assertEquals(Arrays.asList(25, 5, 21), Arrays.asList(page.getTotalCount(), page.getItems().size(),
					((Object[]) page.getItems().get(0))[0]));
			// Under "mariadb", dao5's single-row query and clock give null and its sequence gives
			// "".
			CommonDAOImpl5.setDATEBASE_CURRENTLY("mariadb");
			assertNull(dao5.findOnlyRowBySql("select 1"));
			assertNull(dao5.getDateBaseTime());
			assertEquals("", dao5.getSequenceByName("t4_seq"));
			// The shared dao is untouched by dao5's setting and still reaches zt.
			assertEquals("zt", dao.findOnlyFieldBySql("select database()"));
		} finally {
			// Resets the static type so that later tests see dao5 as "mysql" again.
			CommonDAOImpl5.setDATEBASE_CURRENTLY("mysql");
		}
	}
}
