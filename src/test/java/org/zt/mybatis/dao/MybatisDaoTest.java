/*
 * Exercises CommonDAO and its copies through the Spring context built from the MyBatis stack's
 * conf/context.xml. setUp rebuilds table t8_row with 25 rows once, and every test reads that
 * shared table. doSqlOneAndMany changes only the note column and leaves it null again, which is
 * its starting value. The tests cover row lists, single rows and fields, paging with and without a
 * count query (also under the oracle setting), paging as JSON, lists of maps, Jasper rows,
 * updates, procedures and functions, database time and sequences. The beans dao2 to dao5 each work
 * on their own database.
 */
package org.zt.mybatis.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.zt.dao.PaginationSupport;

import com.alibaba.fastjson.JSONObject;

/** The MyBatis DAO jobs through the beans dao..dao5 of the MyBatis stack's conf/context.xml, on table t8_row of 25 rows. */
public class MybatisDaoTest {

	private static final String ROWS = "select id, name from t8_row order by id";
	private static final String COUNT = "select count(*) from t8_row";
	private static FileSystemXmlApplicationContext context;
	private static CommonDAO dao;

	@BeforeClass
	public static void setUp() {
		context = new FileSystemXmlApplicationContext("file:src/main/mybatis/conf/context.xml");
		dao = (CommonDAO) context.getBean("dao");
		// There are 27 statements: the drop at 0, the create at 1, and inserts of ids 1 to 25 at
		// indexes 2 to 26.
		String[] sql = new String[27];
		sql[0] = "drop table if exists t8_row";
		sql[1] = "create table t8_row (id int primary key, name varchar(20), made date, note varchar(20))";
		for (int i = 1; i <= 25; i++) {
			sql[i + 1] = "insert into t8_row values (" + i + ", 'n" + i + "', '2024-01-02', null)";
		}
		// doSql over an array returns the summed update counts. Drop and create add nothing and
		// each insert adds one, giving 25. The update test below confirms the sum with 3 and 2
		// giving 5.
		assertEquals(25, dao.doSql(sql));
	}

	@AfterClass
	public static void tearDown() {
		context.close();
	}

	/**
	 * Rows from findBySql and its kin are Object[] in select order, so index 0 is id.
	 */
	private static Object id(Object row) {
		return ((Object[]) row)[0];
	}

	@Test
	public void sqlListsGiveEveryRowAsAnArray() {
		List rows = dao.findBySql(ROWS);
		assertEquals(25, rows.size());
		assertEquals("n25", ((Object[]) rows.get(24))[1]);
		assertEquals(rows.size(), dao.selectBySql(ROWS).size());
	}

	@Test
	public void firstRowAndFirstField() {
		// Only the first row of the result comes back: with id > 1 ordered by id, that is id 2.
		// With no rows the result is null.
		assertEquals(2, id(dao.findOnlyRowBySql("select id, name from t8_row where id > 1 order by id")));
		assertEquals("n3", dao.findOnlyFieldBySql("select name from t8_row where id = 3"));
		assertNull(dao.findOnlyRowBySql("select id from t8_row where id > 99"));
	}

	@Test
	public void pagingWithACountQuery() {
		// With a count query the numbers are page size 10 and start 10, giving ids 11 to 20.
		PaginationSupport page = dao.findPagination(COUNT, ROWS, 10, 10, "");
		assertEquals(25, page.getTotalCount());
		assertEquals(Arrays.asList(11, 20), Arrays.asList(id(page.getItems().get(0)), id(page.getItems().get(9))));
		// a start past the last row gives the last page
		page = dao.findPagination(COUNT, ROWS, 10, 40, "");
		// With start 40 and size 10, the start is past the 25 rows, so the last page from start 20
		// comes back: ids 21 to 25, five items.
		assertEquals(5, page.getItems().size());
		assertEquals(21, id(page.getItems().get(0)));
	}

	@Test
	public void pagingWithoutACountQuery() {
		// Without a count query the order is start then size: start 10 and size 5 give ids 11 to
		// 15, and the total of 25 is still found.
		PaginationSupport page = dao.findPagination(ROWS, 10, 5, "");
		assertEquals(5, page.getItems().size());
		assertEquals(11, id(page.getItems().get(0)));
		assertEquals(25, page.getTotalCount());
		page = dao.findPagination(ROWS, 20, 10, "");
		assertEquals(Arrays.asList(5, 21, 25), Arrays.asList(page.getItems().size(), id(page.getItems().get(0)), page.getTotalCount()));
		// The dialect setting is static, so it is put back to mysql in finally. The same page must
		// come out under the oracle setting.
		CommonDAOImpl.setDATEBASE_CURRENTLY("oracle");
		try {
			page = dao.findPagination(ROWS, 20, 10, "");
			assertEquals(Arrays.asList(5, 21, 25), Arrays.asList(page.getItems().size(), id(page.getItems().get(0)), page.getTotalCount()));
		} finally {
			CommonDAOImpl.setDATEBASE_CURRENTLY("mysql");
		}
	}

	@Test
	public void pagingAsJson() {
		JSONObject page = dao.findPagination_JSON(COUNT, ROWS, 10, 20, "name=n");
		// Page size 10 and start 20 give totalPage 3 (25 rows over pages of 10), currPage 3 (20 /
		// 10 + 1) and pre 10 (the start of the page before).
		assertEquals(Arrays.asList(25, 3, 3, 10), Arrays.asList(page.get("totalCount"), page.get("totalPage"), page.get("currPage"), page.get("pre")));
		List rows = page.getJSONArray("list");
		assertEquals(5, rows.size());
		assertEquals("n21", ((Map) rows.get(0)).get("name"));
		assertTrue(page.getString("html").contains("start=10"));
		// A page size of 0 puts all 25 rows on one page.
		page = dao.findPagination_JSON(COUNT, ROWS, 0, 0, "");
		assertEquals(Arrays.asList(1, 1, 25), Arrays.asList(page.get("totalPage"), page.get("currPage"), page.getJSONArray("list").size()));
		String join = "select a.name, b.name from t8_row a join t8_row b on b.id = a.id + 1 where a.id = 1";
		// Both columns are labelled name, and the map keeps the later one, b.name, which is n2.
		assertEquals("n2", ((Map) dao.findPagination_JSON("select 1", join, 10, 0, "").getJSONArray("list").get(0)).get("name"));
		assertEquals("n2", ((Map) dao.findBySql_Map(join).get(0)).get("name"));
	}

	@Test
	public void listOfMapsAndJasperRows() {
		List maps = dao.findBySql_Map("select id, name, made, note from t8_row where id <= 2 order by id");
		assertEquals(2, maps.size());
		Map first = (Map) maps.get(0);
		// Keys are the column labels. The date comes back as yyyyMMddHHmmss text, and the null
		// note comes back as an empty string.
		assertEquals(Arrays.asList(1, "n1", "20240102000000", ""), Arrays.asList(first.get("id"), first.get("name"), first.get("made"), first.get("note")));
		// The alias NO is keyed as "no", and the second argument caps the row count. With -1 below
		// there is no cap, so all 25 rows come back.
		List jasper = dao.findJasperReportsBySql("select id as NO, name from t8_row order by id", 3);
		assertEquals(3, jasper.size());
		assertEquals(3, ((Map) jasper.get(2)).get("no"));
		assertEquals(25, dao.findJasperReportsBySql(ROWS, -1).size());
	}

	@Test
	public void doSqlOneAndMany() {
		assertEquals(3, dao.doSql("update t8_row set note = 'x' where id <= 3"));
		assertEquals(5, dao.doSql(new String[] { "update t8_row set note = 'y' where id <= 2", "update t8_row set note = null where id <= 3" }));
		// count(note) comes back as a Long 0, since the last update set every changed note back to
		// null.
		assertEquals(0L, dao.findOnlyFieldBySql("select count(note) from t8_row"));
	}

	@Test
	public void proceduresAndFunctions() {
		// The drops come first so the creates succeed when the test is run again on the same
		// database.
		dao.doSql(new String[] { "drop procedure if exists t8_double", "drop function if exists t8_add",
				"create procedure t8_double(in a int, out b int) set b = a * 2",
				"create function t8_add(a int, b int) returns int return a + b" });
		// The out list gives the JDBC types of the out parameters, and each call returns their
		// values in that order.
		List out = List.of(Types.INTEGER);
		// execProcedure takes the whole call text, while execProcedureByMethodName and
		// execFunction build the call from a name: 21 * 2 = 42, 5 * 2 = 10, 3 + 4 = 7.
		assertEquals(List.of(42), dao.execProcedure("{call t8_double(?,?)}", List.of(21), out));
		assertEquals(List.of(10), dao.execProcedureByMethodName("t8_double", List.of(5), out));
		assertEquals(List.of(7), dao.execFunction("t8_add", List.of(3, 4), out));
	}

	@Test
	public void databaseTimeDateAndSequence() throws Exception {
		Date time = dao.getDateBaseTime();
		// The database clock must be within a minute of this machine's clock.
		assertTrue(Math.abs(time.getTime() - System.currentTimeMillis()) < 60000);
		Calendar date = Calendar.getInstance();
		date.setTime(dao.getDateBaseDate());
		// getDateBaseDate has no time of day, so hour, minute and second sum to 0.
		assertEquals(0, date.get(Calendar.HOUR_OF_DAY) + date.get(Calendar.MINUTE) + date.get(Calendar.SECOND));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(time), dao.getDateBaseTimeStr("yyyy-MM-dd"));
		// The sequence value arrives as text and grows from one call to the next.
		long first = Long.parseLong(dao.getSequenceByName("SEQ_ERR_NO"));
		assertTrue(Long.parseLong(dao.getSequenceByName("SEQ_ERR_NO")) > first);
	}

	@Test
	public void copiesRunOnDatabasesTwoToFive() throws Exception {
		for (int n = 2; n <= 5; n++) {
			// The type asked for is CommonDAO2 to CommonDAO5, each used through BaseDao.
			BaseDao copy = (BaseDao) context.getBean("dao" + n, Class.forName("org.zt.mybatis.dao.CommonDAO" + n));
			copy.doSql(new String[] { "drop table if exists t8_copy", "create table t8_copy (id int)", "insert into t8_copy values (1), (2)" });
			// Each copy sees its own database zt2 to zt5 and its own t8_copy, and the count comes
			// back as Long 2.
			assertEquals(Arrays.asList("zt" + n, 2L), Arrays.asList(copy.findOnlyRowBySql("select database(), count(*) from t8_copy")));
		}
	}
}
