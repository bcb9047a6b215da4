/*
 * Runs plain JDBC work on the connection taken from the MyBatis SqlSession: raw queries that
 * return Object[] rows or lowercase-keyed maps, single or batched updates, two paging strategies,
 * per-dialect sequence and clock lookups, and stored procedure and function calls. Every method
 * prepares statements on getConnection(), closes its own statements and result sets, and never
 * closes the Connection itself. The single-row, sequence and date helpers all go through the
 * six-argument findPagination with page size 1, and the dialect is picked by comparing
 * datebaseType with the DATEBASE_* strings. Failures are rethrown as CommonException carrying the
 * method name and the cause's message, and large result sizes are appended to a log file.
 */
package org.zt.mybatis.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mybatis.spring.support.SqlSessionDaoSupport;
import org.zt.common.CommonException;
import org.zt.dao.CommonDaoTools;
import org.zt.dao.PaginationSupport;
import org.zt.tools.DateUtil;
import org.zt.tools.FileIO;
import org.zt.tools.TextUtil;
import org.zt.tools.Tools;

/**
 * 基础dao，基于SqlSessionDaoSupport提供通用的jdbc操作
 **/
public class BaseDaoImpl extends SqlSessionDaoSupport {
	/**oracle数据库**/
	public static String DATEBASE_ORACLE = "oracle";
	/**mysql数据库**/
	public static String DATEBASE_MYSQL = "mysql";
	/**db2数据库**/
	public static String DATEBASE_DB2 = "db2";
	/**db2的schemas**/
	public static String DATEBASE_DB2_SCHEMAS = "KGL.";

	/**大量数据最小数值**/
	public static int LARGE_DATA_SIZE = 4999;

	/**
	 * Logs only when size exceeds LARGE_DATA_SIZE, so 5000 rows are logged and 4999 are not; two
	 * lines go to zt_Optimization.log, a timestamped message and then the SQL text. Every
	 * exception is swallowed, so logging can never make a query fail.
	 */
	protected void recordLargeAmountOfDataQueries(String sql,int size){
		try{
			if(size > LARGE_DATA_SIZE){
				List clist = new ArrayList();
				clist.add(DateUtil.getNowTime()+"---"+"当前查询返回"+size+"条记录，可能存在性能问题，其执行脚本为："); 
				clist.add(sql);
				FileIO.AppendedToTheFile("zt_Optimization.log", clist);	
			}
		}catch(Exception e){
		}
	};

	/**
	 * 获得当前dao的数据库连接 
	 * @param 无
	 * @return Connection 数据库连接
	 * */
	public Connection getConnection(){
		// Callers in this class close the statements they create on this connection but never the
		// connection.
		return getSqlSession().getConnection();
	}

	/** 
	 * 使用sql语句查询数据库
	 * @param sql sql语句
	 * @return List 返回结果集合，里面包含的是Object[]
	 * */
	public List findBySql(String sql) {
		// Each row is copied into a new Object[columnCount] using the driver's raw getObject
		// values, with no type conversion, so the list holds one array per row in result order.
		List rs = new ArrayList();
		Connection conn = getConnection();
		PreparedStatement ps = null;
		ResultSet ret = null;
		try {
			ps = conn.prepareStatement(sql);
			ret = ps.executeQuery();
			ResultSetMetaData rsmd = ret.getMetaData();
			int columnCount = rsmd.getColumnCount();
			Object[] str = null;
			while (ret.next()) {
				str = new Object[columnCount];
				// JDBC column indexes start at 1 while the array starts at 0, hence the i - 1
				// shift.
				for (int i = 1; i <= columnCount; i++) {
					str[i - 1] = ret.getObject(i);
				}
				rs.add(str);
			}
			// Closing on the success path frees the cursor before logging; the finally block
			// closes again, which is harmless for already closed JDBC objects.
			ret.close();
			ps.close();
			// Logging happens only after a successful read, so failed queries are never written to
			// the log.
			recordLargeAmountOfDataQueries(sql, rs.size());
			return rs;
		} catch (Exception e) {
			// CommonException is unchecked, since the method declares no throws, so callers see it
			// as a runtime failure.
			throw new CommonException("the findBySql Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		} catch (Throwable e) {
			// Catching Throwable also turns Errors raised while reading, such as running out of
			// memory on a huge result, into CommonException.
			throw new CommonException("the findBySql Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		} finally {
			// Close failures are ignored so they cannot hide the returned list or the exception
			// already being thrown.
			try {
				if (ret != null)
					ret.close();
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
			}
		}
	}

	/** 
	 * 使用sql语句查询数据库
	 * @param sql sql语句
	 * @return List 返回结果集合，里面包含的是Object[]（此方法适用于conn.prepareStatement）
	 * */
	public List selectBySql(String sql) {
		// Same row copying as findBySql, but without the Throwable catch, so Errors propagate
		// unwrapped.
		List rs = new ArrayList();
		Connection conn = getConnection();
		PreparedStatement ps = null;
		ResultSet ret = null;
		try {
			ps = conn.prepareStatement(sql);
			ret = ps.executeQuery();
			ResultSetMetaData rsmd = ret.getMetaData();
			int columnCount = rsmd.getColumnCount();
			Object[] str = null;
			while (ret.next()) {
				str = new Object[columnCount];
				for (int i = 1; i <= columnCount; i++) {
					str[i - 1] = ret.getObject(i);
				}
				rs.add(str);
			}
			ret.close();
			ps.close();
			recordLargeAmountOfDataQueries(sql, rs.size());
			return rs;
		} catch (Exception e) {
			throw new CommonException("the selectBySql Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		} finally {
			try {
				if (ret != null)
					ret.close();
				if (ps != null)
					ps.close();
			} catch (SQLException e) {
			}
		}
	}

	/** 
	 * 查询数据库获得唯一的第一行数据
	 * @param sql sql语句
	 * @param datebaseType 数据库类型
	 * @return Object[] 返回结果
	 * */
	public Object[] findOnlyRowBySql(String sql, String datebaseType) {
		// Reuses the paging code with a count query that always yields 1 and a page of size 1
		// starting at 0, so only the first row is read. For MySQL this appends " limit 0,1"; for
		// Oracle and DB2 the full result is opened and only its first row is consumed. An
		// unrecognised datebaseType leaves rs null and returns null; a null datebaseType fails and
		// comes back as CommonException.
		try {
			List rs = null;
			// The dummy count query gives countsum 1, so offset 0 is never clamped; each dialect
			// needs its own one-row system table.
			if (datebaseType.equals(DATEBASE_ORACLE))
				rs = findPagination("select 1 from dual ", sql, 1, 0, "",datebaseType).getItems();
			else if (datebaseType.equals(DATEBASE_DB2))
				rs = findPagination("select 1 from sysibm.sysdummy1 ", sql, 1,0, "", datebaseType).getItems();
			else if (datebaseType.equals(DATEBASE_MYSQL))
				rs = findPagination("select 1 from dual ", sql, 1, 0, "",datebaseType).getItems();
			// An empty result returns null rather than an empty array.
			if (rs != null && rs.size() > 0) {
				return (Object[]) rs.get(0);
			}
			return null;
		} catch (Exception e) {
			throw new CommonException("the findOnlyRowBySql Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		}
	}

	/** 
	 * 查询数据库获得唯一的第一行第一个数据
	 * @param sql sql语句
	 * @param datebaseType 数据库类型
	 * @return object 返回结果
	 * */
	public Object findOnlyFieldBySql(String sql, String datebaseType) {
		// Returns column 0 of the first row, or null when the query returns no row or the dialect
		// is not recognised.
		try {
			Object[] rs = null;
			rs = findOnlyRowBySql(sql, datebaseType);
			if (rs != null && rs.length > 0) {
				return rs[0];
			}
			return null;
		} catch (Exception e) {
			throw new CommonException("the findOnlyFieldBySql Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		}
	}

	/** 
	 * oracle  db2  mysql获得下一sequences值
	 * @param sequencesName sequences表名
	 * @param datebaseType 数据库类型
	 * @return String  下一个sequences值
	 * */
	public String getSequenceByName(String sequencesName, String datebaseType) {
		// Returns "" when datebaseType matches none of the three dialects. A null result leads to
		// a NullPointerException, and for Oracle and DB2 a value that is not a BigDecimal leads to
		// a ClassCastException; both are rethrown as CommonException.
		String res = "";
		try {
			if (datebaseType.equals(DATEBASE_ORACLE)) {
				res = ((BigDecimal) findOnlyFieldBySql("select "+ sequencesName + ".nextval from dual",datebaseType)).toString();
			} else if (datebaseType.equals(DATEBASE_DB2)) {
				// The sequence name is prefixed with DATEBASE_DB2_SCHEMAS, so callers pass the
				// bare name, for example "SEQ_A" becomes "KGL.SEQ_A".
				res = ((BigDecimal) findOnlyFieldBySql("values nextval for "+ DATEBASE_DB2_SCHEMAS + sequencesName, datebaseType)).toString();
			} else if (datebaseType.equals(DATEBASE_MYSQL)) {
				// The MySQL branch has no cast, so any returned type is accepted and turned into
				// text with toString.
				res = findOnlyFieldBySql("select nextval(" + sequencesName + ")", datebaseType).toString();
			}
		} catch (Exception e) {
			throw new CommonException("the getSequenceByName Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		}
		return res;
	}

	/** 
	 * 获得数据库当前时间
	 * @param datebaseType 数据库类型
	 * @return Date 数据库当前时间
	 * */
	public Date getDateBaseTime(String datebaseType) {
		// The database formats its own clock as text, which DateUtil.formatDateTime turns back
		// into a Date, so the result follows the server's clock rather than the JVM's. An unknown
		// type returns null, and a null datebaseType throws NullPointerException directly because
		// this method has no try block.
		if (datebaseType.equals(DATEBASE_ORACLE)) {
			return DateUtil.formatDateTime((String) this.findOnlyFieldBySql("select to_char(sysdate,'yyyy-mm-dd HH24:mi:ss') from dual", datebaseType));
		} else if (datebaseType.equals(DATEBASE_DB2)) {
			return DateUtil.formatDateTime((String) this.findOnlyFieldBySql("select to_char(current timestamp,'yyyy-mm-dd HH24:mi:ss') from sysibm.sysdummy1", datebaseType));
		} else if (datebaseType.equals(DATEBASE_MYSQL)) {
			return DateUtil.formatDateTime((String) this.findOnlyFieldBySql("select DATE_FORMAT(now(),'%Y-%m-%d %T') from dual", datebaseType));
		}
		return null;
	}

	/** 
	 * 获得数据库当前日期
	 * @param datebaseType 数据库类型
	 * @return Date 数据库当前日期
	 * */
	public Date getDateBaseDate(String datebaseType) {
		// Like getDateBaseTime but with the date part only; the DB2 branch passes no explicit
		// pattern to to_char.
		if (datebaseType.equals(DATEBASE_ORACLE)) {
			return DateUtil.formatDate((String) this.findOnlyFieldBySql("select to_char(sysdate,'yyyy-mm-dd') from dual", datebaseType));
		} else if (datebaseType.equals(DATEBASE_DB2)) {
			return DateUtil.formatDate((String) this.findOnlyFieldBySql("select to_char(current date) from sysibm.sysdummy1", datebaseType));
		} else if (datebaseType.equals(DATEBASE_MYSQL)) {
			return DateUtil.formatDate((String) this.findOnlyFieldBySql("select DATE_FORMAT(now(),'%Y-%m-%d') from dual", datebaseType));
		}
		return null;
	}

	/**
	 * 获得数据库当前时间
	 * @param sdf 字符串转换模板 (参考:yyyy-MM-dd HH:mm:ss)
	 * @return String 数据库当前时间
	 * */
	public String getDateBaseTimeStr(String sdf,String datebaseType){
		// Reads the database time for the dialect and formats it with the caller's pattern; for
		// example, "yyyy-MM-dd" keeps only the date part.
		return DateUtil.formatDate(getDateBaseTime(datebaseType),sdf);
	}

	/** 
	 * 插入、删除、修改、SQL语句 一条
	 * @param sql sql语句
	 * @return int 影响的行数
	 * */
	public int doSql(String sql) {
		// Returns the update count from executeUpdate, which JDBC gives as 0 for statements that
		// change no rows, such as DDL.
		Connection conn = getConnection();
		int isOk = 0;
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			isOk = ps.executeUpdate();
			ps.close();
			return isOk;
		} catch (Exception e) {
			throw new CommonException("the doSql Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/** 
	 * 插入、删除、修改、SQL语句 多条
	 * @param sql sql语句数组
	 * @return int 影响的行数
	 * */
	public int doSql(String[] sql) {
		// Runs the statements in array order and returns the sum of their counts; for example,
		// updates touching 2, 0 and 5 rows return 7. Nothing here commits or rolls back, so if a
		// later statement fails, whether the earlier ones persist depends on the surrounding
		// transaction.
		Connection conn = getConnection();
		int isOk = 0;
		PreparedStatement ps = null;
		try {
			for (String temp : sql) {
				ps = conn.prepareStatement(temp);
				isOk += ps.executeUpdate();
				// Each statement is closed inside the loop, so the finally block only has to deal
				// with the statement that was last prepared.
				ps.close();
			}
			return isOk;
		} catch (Exception e) {
			// Prints the stack trace before wrapping, because the CommonException keeps only the
			// message text.
			e.printStackTrace();
			throw new CommonException("the doSql(String[] sql) Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		} catch (Throwable e) {
			throw new CommonException("the doSql(String[] sql) Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * 分页技术核心
	 * @param sqlcount sql语句（总数）
	 * @param sql sql语句
	 * @param pageSize 每页显示条数
	 * @param startIndex开始 条数
	 * @param keyword 查询参数
	 * @param datebaseType 数据库类型
	 * @return PaginationSupport 分页支持
	 * */
	public PaginationSupport findPagination(String sqlcount, String sql,int pageSize, int startIndex, String keyword,String datebaseType) {
		// Runs sqlcount first and takes column 1 of its first row as the total, then runs sql and
		// keeps one page of rows. MySQL pages in the database with LIMIT, while other dialects
		// open the full result and step past rows. A startIndex beyond the total moves to the
		// start of the last page. For example, with total 23, pageSize 10 and startIndex 40, the
		// offset becomes (2 + 1 - 1) * 10 = 20, giving rows 21 to 23. With pageSize <= 0 every row
		// is returned.
		PaginationSupport ret = new PaginationSupport(pageSize);
		Connection conn = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		int countsum = 0;
		ResultSetMetaData rsmd = null;
		int columnCount = 0;
		List rsarr = new ArrayList();
		try {
			ps = conn.prepareStatement(sqlcount);
			rs = ps.executeQuery();
			// An empty count result leaves countsum at 0.
			if (rs.next()) {
				countsum = rs.getInt(1);
			}
			// The count statement is closed before ps and rs are reused, so the finally block only
			// has to release the page query's objects.
			if (rs != null)rs.close();
			if (ps != null)ps.close();

			// 实际跳过的行数，startIndex本身保持不变
			int offset = startIndex;
			// Forcing offset 0 when the total is 0 keeps the clamp from producing (0 + 0 - 1) *
			// pageSize, a negative value, inside the LIMIT clause.
			if(datebaseType.equals(DATEBASE_MYSQL)&&pageSize>0){
				//如果是mysql数据库处理
				if(countsum == 0){
					offset = 0;
				}else{
					// offset equal to countsum is not clamped, so startIndex 20 with 20 rows gives
					// an empty page.
					if (offset > countsum) {
						offset = countsum / pageSize + (countsum % pageSize == 0 ? 0 : 1) - 1;
						offset = offset * pageSize;
					}
				}
				// The LIMIT clause is appended to the caller's text, so sql must end where a LIMIT
				// may follow.
				ps = conn.prepareStatement(sql+" limit "+offset+","+pageSize);
			}else
				ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			rsmd = rs.getMetaData();
			columnCount = rsmd.getColumnCount();
			// For non-MySQL dialects the skipping happens in Java, so the cost grows with the
			// offset; with countsum 0 the clamp yields a negative offset and the skip loop simply
			// runs zero times.
			if (pageSize > 0) {
				if(!datebaseType.equals(DATEBASE_MYSQL)){
					if (offset > countsum) {
						offset = countsum / pageSize + (countsum % pageSize == 0 ? 0 : 1) - 1;
						offset = offset * pageSize;
					}
					// The result of next() is ignored while skipping; if the rows run out, the
					// page loop below finds nothing more.
					for (int i = 0; i < offset; i++) {
						rs.next();
					}
				}
				Object[] str = null;
				// Reads at most pageSize rows and stops adding when the result is exhausted;
				// values go through CommonDaoTools.getObjectFromResultSet rather than raw
				// getObject.
				for (int i = 0; i < pageSize; i++) {
					if (rs.next()) {
						str = new Object[columnCount];
						for (int k = 0; k < columnCount; k++) {
							str[k] = CommonDaoTools.getObjectFromResultSet(rs, k + 1);
						}
						rsarr.add(str);
					}
				}
			} else {
				Object[] str = null;
				while (rs.next()) {
					str = new Object[columnCount];
					for (int k = 0; k < columnCount; k++) {
						str[k] = CommonDaoTools.getObjectFromResultSet(rs, k + 1);
					}
					rsarr.add(str);
				}
			}
			// init receives the caller's startIndex, not the clamped offset, along with the rows
			// and total.
			ret.init(rsarr, countsum, pageSize, startIndex, keyword);
			rs.close();
			ps.close();
			// The logged size is the page size, so a paged query is logged only when the page
			// itself exceeds 4999 rows or paging is off.
			if(ret.getItems()!=null)
				recordLargeAmountOfDataQueries(sql, ret.getItems().size());
		} catch (Exception e) {
			throw new CommonException("the findPagination Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		} finally {
			try {
				if (rs != null)rs.close();
				if (ps != null)ps.close();
			} catch (SQLException e) {
			}
		}
		return ret;
	}

	/**
	 * 分页技术核心使用json输出
	 * @param sqlcount sql语句（总数）
	 * @param sql sql语句
	 * @param pageSize 每页显示条数
	 * @param startIndex开始 条数
	 * @param keyword 查询参数（拼接到分页链接中）
	 * @param datebaseType 数据库类型
	 * @return JSONObject  分页技术json输出
	 * */
	public JSONObject findPagination_JSON(String sqlcount, String sql,int pageSize, int startIndex, String keyword,String datebaseType) {
		// Fetches rows the same way as findPagination but builds a JSON result: paging figures, a
		// list of row objects keyed by lowercase column label, and an HTML navigation string.
		// Nulls become empty strings, CLOBs become strings, and dates keep time-of-day only when
		// it is present.
		JSONObject ret = new JSONObject();
		ret.put("pageSize",pageSize);
		ret.put("keyword",keyword);
		Connection conn = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		int countsum = 0;
		ResultSetMetaData rsmd = null;
		int columnCount = 0;
		JSONArray rsarr = new JSONArray();
		try {
			ps = conn.prepareStatement(sqlcount);
			rs = ps.executeQuery();
			if (rs.next()) {
				countsum = rs.getInt(1);
			}
			if (rs != null)rs.close();
			if (ps != null)ps.close();
			ret.put("totalCount",countsum);
			// For example, 23 rows at pageSize 10 give 2 + 1 = 3 pages; with pageSize <= 0 all
			// rows form one page, or zero pages when there are no rows.
			ret.put("totalPage",pageSize>0?countsum/pageSize+(countsum %pageSize==0?0:1):(countsum==0?0:1));//pageSize<=0不分页，全部行为一页
			// startIndex 20 with pageSize 10 gives page 20 / 10 + 1 = 3.
			ret.put("currPage",pageSize>0?startIndex/pageSize+1:1);
			ret.put("start",startIndex);
			// With pageSize 10 and total 23: startIndex 20 gives 10; startIndex 10 gives 0,
			// because it is not greater than pageSize; startIndex 50 gives 23 - 10 = 13, because
			// 40 >= 23.
			ret.put("pre",startIndex>pageSize?startIndex-pageSize>=countsum?countsum-pageSize:startIndex-pageSize:0);
			// Stays at startIndex when no further page exists; for example, 20 + 10 >= 23 keeps
			// 20, while startIndex 10 gives 20.
			ret.put("next",startIndex+pageSize>=countsum?startIndex:startIndex+pageSize);
			// Reads totalPage back, so it must follow the put above; 3 pages at size 10 give 20,
			// and 0 pages give -pageSize.
			ret.put("end",(ret.getInteger("totalPage")-1)*pageSize);

			// 实际跳过的行数，startIndex本身保持不变
			int offset = startIndex;
			if(datebaseType.equals(DATEBASE_MYSQL)&&pageSize>0){
				//如果是mysql数据库处理
				if(countsum == 0){
					offset = 0;
				}else{
					if (offset > countsum) {
						offset = countsum / pageSize + (countsum % pageSize == 0 ? 0 : 1) - 1;
						offset = offset * pageSize;
					}
				}
				ps = conn.prepareStatement(sql+" limit "+offset+","+pageSize);
			}else
				ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			rsmd = rs.getMetaData();
			columnCount = rsmd.getColumnCount();
			if (pageSize > 0) {
				if(!datebaseType.equals(DATEBASE_MYSQL)){
					if (offset > countsum) {
						offset = countsum / pageSize + (countsum % pageSize == 0 ? 0 : 1) - 1;
						offset = offset * pageSize;
					}
					for (int i = 0; i < offset; i++) {
						rs.next();
					}
				}
				JSONObject robj = new JSONObject();
				String colName = "";
				Object colVal = null;
				for (int i = 0; i < pageSize; i++) {
					if (rs.next()) {
						robj = new JSONObject();
						for (int k = 0; k < columnCount; k++) {
							colName = rsmd.getColumnLabel(k + 1);
							colVal = rs.getObject(k + 1);
							// java.sql Date and Timestamp both extend java.util.Date. When
							// getTimestamp and getDate report the same millisecond value, the
							// column is emitted as a date; otherwise the Timestamp is kept so the
							// time of day survives.
							if (colVal instanceof Date) {
								if (rs.getTimestamp(k + 1).getTime() == rs.getDate(k + 1).getTime()) {
									colVal = rs.getDate(k + 1);
								}else
									colVal = rs.getTimestamp(k + 1);
							}else if(rsmd.getColumnType(k + 1)==Types.VARCHAR && colVal==null){
								colVal="";
							}else if(rsmd.getColumnType(k + 1)==Types.CLOB && colVal!=null){
								Clob textclob = (Clob) colVal; 
								colVal = textclob.getSubString(1, (int) textclob.length());
							}
							// Any remaining null also becomes "", so row objects never hold null
							// values.
							if(colVal==null)colVal="";
							// Keys are lowercased labels, so two columns with the same label leave
							// only the later value.
							robj.put(colName.toLowerCase(), colVal);
						}
						rsarr.add(robj);
					}
				}
			} else {
				// Unpaged branch with the same per-column conversion, applied to every row.
				JSONObject robj = new JSONObject();
				String colName = "";
				Object colVal = null;
				while (rs.next()) {
					robj = new JSONObject();
					for (int k = 0; k < columnCount; k++) {
						colName = rsmd.getColumnLabel(k + 1);
						colVal = rs.getObject(k + 1);
						if (colVal instanceof Date) {
							if (rs.getTimestamp(k + 1).getTime() == rs.getDate(k + 1).getTime()) {
								colVal = rs.getDate(k + 1);
							}else
								colVal = rs.getTimestamp(k + 1);
						}else if(rsmd.getColumnType(k + 1)==Types.VARCHAR && colVal==null){
							colVal="";
						}else if(rsmd.getColumnType(k + 1)==Types.CLOB && colVal!=null){
							Clob textclob = (Clob) colVal; 
							colVal = textclob.getSubString(1, (int) textclob.length());
						}
						if(colVal==null)colVal="";
						robj.put(colName.toLowerCase(), colVal);
					}
					rsarr.add(robj);
				}
			}
			ret.put("list", rsarr);
			// Links call a page-side toEncodeURI with "?" + Tools.encode4URL(keyword) + pageSize +
			// start. First and previous are plain text only when startIndex is 0; next and last
			// are plain text once startIndex + pageSize reaches the total, as with 20 + 10 >= 23.
			StringBuffer html=new StringBuffer("分页显示:");
			html.append("第"+Tools.processNull(ret.get("currPage"))+"页 / ");
			html.append("总"+Tools.processNull(ret.get("totalPage"))+"页");
			html.append("| 共"+countsum+"条记录");
			if(startIndex==0)
				html.append(" | 首页 ");
			else
				html.append(" | <a href='#' onclick='javascript:toEncodeURI(\"?"+Tools.encode4URL(keyword)+"&pageSize="+pageSize+"&start=0\");'>首页</a>");
			if(startIndex==0)
				html.append(" | 上页 ");
			else
				html.append(" | <a href='#' onclick='javascript:toEncodeURI(\"?"+Tools.encode4URL(keyword)+"&pageSize="+pageSize+"&start="+Tools.processNull(ret.get("pre"))+"\");'>上页</a>");
			if(startIndex+pageSize>=countsum)
				html.append(" | 下页 ");
			else
				html.append(" | <a href='#' onclick='javascript:toEncodeURI(\"?"+Tools.encode4URL(keyword)+"&pageSize="+pageSize+"&start="+Tools.processNull(ret.get("next"))+"\");'>下页</a>");
			if(startIndex+pageSize>=countsum)
				html.append(" | 尾页 ");
			else
				html.append(" | <a href='#' onclick='javascript:toEncodeURI(\"?"+Tools.encode4URL(keyword)+"&pageSize="+pageSize+"&start="+Tools.processNull(ret.get("end"))+"\");'>尾页</a>");
			ret.put("html", html.toString());
			rs.close();
			ps.close();
			// Logs by the number of rows placed in the list, as in findPagination.
			recordLargeAmountOfDataQueries(sql,rsarr.size());
		} catch (Exception e) {
			throw new CommonException("the findPagination_JSON Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		} finally {
			try {
				if (rs != null)rs.close();
				if (ps != null)ps.close();
			} catch (SQLException e) {
			}
		}
		return ret;
	}

	/**
	 * 分页技术核心
	 * @param sql sql语句
	 * @param pageSize 每页显示条数
	 * @param startIndex开始 条数
	 * @param keyword 查询参数
	 * @param datebaseType 数据库类型
	 * @return PaginationSupport 分页支持
	 * */
	public PaginationSupport findPagination(String sql, int startIndex,int pageSize, String keyword,String datebaseType) {
		// Here startIndex comes before pageSize, unlike the six-argument overload. There is no
		// count query: the total is startIndex plus the page rows plus every row still after the
		// page. For example, 45 rows with startIndex 20 and pageSize 10 give 20 + 10 + 15 = 45.
		// There is no clamping, so startIndex 60 over 45 rows reports 60 with an empty page. With
		// pageSize <= 0 nothing is skipped and the total is startIndex plus every row.
		PaginationSupport ret = new PaginationSupport(pageSize);
		Connection conn = getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
		int columnCount = 0;
		List rsarr = new ArrayList();
		try {
			// For MySQL the database skips startIndex rows; other dialects step past them in Java
			// below.
			if(datebaseType.equals(DATEBASE_MYSQL)&&pageSize>0){
				//如果是mysql数据库处理
				ps = conn.prepareStatement(sql+" limit "+startIndex+",18446744073709551615");//跳过startIndex行，读取其后全部行，以便统计剩余行数
			}else
				ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			rsmd = rs.getMetaData();
			columnCount = rsmd.getColumnCount();
			// 当前页之后剩余的行数
			int restCount = 0;
			if (pageSize > 0) {
				if(!datebaseType.equals(DATEBASE_MYSQL)){
					for (int i = 0; i < startIndex; i++) {
						rs.next();
					}
				}
				Object[] str = null;
				for (int i = 0; i < pageSize; i++) {
					if (rs.next()) {
						str = new Object[columnCount];
						for (int k = 0; k < columnCount; k++) {
							str[k] = CommonDaoTools.getObjectFromResultSet(rs, k + 1);
						}
						rsarr.add(str);
					}
				}
				// Counts the remaining rows by reading through all of them, which is what makes
				// the total possible without a count query.
				while (rs.next()) {
					restCount++;
				}
			} else {
				Object[] str = null;
				while (rs.next()) {
					str = new Object[columnCount];
					for (int k = 0; k < columnCount; k++) {
						str[k] = CommonDaoTools.getObjectFromResultSet(rs, k + 1);
					}
					rsarr.add(str);
				}
			}
			// Uses setters instead of init; pageSize was already given to the constructor.
			ret.setItems(rsarr);
			ret.setTotalCount(startIndex+ rsarr.size() + restCount); 
			ret.setStartIndex(startIndex);
			ret.setKeyword(keyword);
			rs.close();
			ps.close();
			if(ret.getItems()!=null)
				recordLargeAmountOfDataQueries(sql, ret.getItems().size());
		} catch (Exception e) {
			throw new CommonException("the findPagination Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		} finally {
			try {
				if (rs != null)rs.close();
				if (ps != null)ps.close();
			} catch (SQLException e) {
			}
		}
		return ret;
	}

	/**
	 * 查询一定行数条数据
	 * @param sql sql语句
	 * @param maxRows 最多查询出的条数（-1表示不限制）
	 * @return List  数据体
	 * */
	public List findJasperReportsBySql(String sql,int maxRows) {
		// Each row becomes a HashMap from lowercase column label to a CommonDaoTools-converted
		// value. The counter i starts at 1 and the loop breaks once i > maxRows after an add, so
		// maxRows 3 returns 3 rows, maxRows 0 still returns 1 row, and -1 returns all rows.
		// Results are not logged.
		List rs = new ArrayList();
		Connection conn = getConnection();
		PreparedStatement ps = null;
		ResultSet ret = null;
		List clist=new ArrayList();
		try {
			ps = conn.prepareStatement(sql);
			ret = ps.executeQuery();
			ResultSetMetaData rsmd = ret.getMetaData();
			int columnCount = rsmd.getColumnCount();
			int i=1;
			// Labels are read once before the row loop; duplicate labels overwrite each other in
			// the row map.
			for (int j = 1; j <= rsmd.getColumnCount(); j++) {
				clist.add(j-1,rsmd.getColumnLabel(j).toLowerCase());
			}    
			Map obj =null;
			while (ret.next()) {
				obj = new HashMap();
				for (int k = 0; k < columnCount; k++) {
					obj.put(clist.get(k),CommonDaoTools.getObjectFromResultSet(ret, k + 1));
				}
				rs.add(obj);
				i++;
				if(maxRows!=-1&&i>maxRows){
					break;
				}
			}
			ret.close();
			ps.close();
			return rs;
		} catch (Exception e) {
			throw new CommonException("the findJasperReportsBySql Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		} finally {
			try {
				if (ret != null)ret.close();
				if (ps != null)ps.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * 使用sql语句查询数据库
	 * @param sql sql语句
	 * @return List 结果集合
	 * */
	public List findBySql_Map(String sql) {
		// Rows become HashMaps keyed by lowercase label. Null VARCHARs become "", CLOBs become
		// strings, and non-null DATE columns become text in the yyyyMMddHHmmss pattern taken from
		// getTimestamp. Other nulls stay null, unlike findPagination_JSON. Results are not logged.
		List rs = new ArrayList();
		Connection conn = getConnection();
		PreparedStatement ps = null;
		ResultSet ret = null;
		try {
			ps = conn.prepareStatement(sql);
			ret = ps.executeQuery();
			ResultSetMetaData rsmd = ret.getMetaData();
			int columnCount = rsmd.getColumnCount();
			Map obj =null;
			String colName="";
			Object colVal=null;
			while (ret.next()) {
				obj = new HashMap();
				for (int k = 0; k < columnCount; k++) {
					colName = rsmd.getColumnLabel(k + 1);
					colVal = ret.getObject(k + 1);
					if(rsmd.getColumnType(k + 1)==Types.VARCHAR && colVal==null){
						colVal="";
					}else if(rsmd.getColumnType(k + 1)==Types.CLOB && colVal!=null){
						Clob textclob = (Clob) colVal; 
						colVal = textclob.getSubString(1, (int) textclob.length());
					}else if(rsmd.getColumnType(k + 1)==Types.DATE&&colVal!=null){
						Timestamp time = ret.getTimestamp(k + 1);
						colVal = DateUtil.formatDate(time, "yyyyMMddHHmmss");
					}
					obj.put(colName.toLowerCase(), colVal);
				}
				rs.add(obj);
			}
			ret.close();
			ps.close();
			return rs;
		} catch (Exception e) {
			throw new CommonException("the findBySql_Map Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		} finally {
			try {
				if (ret != null)ret.close();
				if (ps != null)ps.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * 执行存储过程
	 * @param pTypeName 调用语句
	 * @param inParam 传入参数
	 * @param outParam 传出参数类型，游标类型用-10（oracle CURSOR），游标结果以List&lt;Object[]&gt;返回
	 * @return List 返回结果集
	 * */
	public List execProcedure(String pTypeName,List inParam,List outParam) {
		// Binds inParam values to placeholders 1..n in order, then registers the outParam types at
		// the indexes that follow, so the call text must list every input placeholder before every
		// output one. The result holds one entry per outParam, in order. For example, with 2
		// inputs and outputs [Types.VARCHAR, -10], parameter 3 is read as a value and parameter 4
		// as a cursor, giving [value, List of Object[] rows].
		List objs = new ArrayList();
		Connection conn = getConnection();
		CallableStatement stmt = null;
		try {
			stmt = conn.prepareCall (pTypeName);
			int parameterIndex=1;
			if(inParam!=null)
				for (Iterator iterator = inParam.iterator(); iterator.hasNext();) {
					Object object = iterator.next();
					stmt.setObject(parameterIndex++, object);
				}
			if(outParam!=null)
				for (Iterator iterator = outParam.iterator(); iterator.hasNext();) {
					// Every outParam element must be an Integer SQL type code, otherwise a
					// ClassCastException is rethrown as CommonException.
					Integer object = (Integer) iterator.next();
					stmt.registerOutParameter(parameterIndex++, object);
				}
			stmt.execute();
			if(outParam!=null){
				// Outputs start right after the inputs, so reading begins at inParam.size() + 1.
				int resultsetIndex=(inParam==null?0:inParam.size())+1;
				for (Iterator t = outParam.iterator(); t.hasNext();) {
					Integer r = (Integer) t.next();
					if(r==-10)//oracle 返回值是cuosor类型
						{
						ResultSet ret = null;
						try {
							ret = (ResultSet) stmt.getObject(resultsetIndex++);
							ResultSetMetaData rsmd = ret.getMetaData();
							int columnCount = rsmd.getColumnCount();
							ArrayList rs = new ArrayList();
							Object[] str = null;
							while (ret.next()) {
								str = new Object[columnCount];
								for (int k = 0; k < columnCount; k++) {
									str[k] = CommonDaoTools.getObjectFromResultSet(ret, k + 1);
								}
								rs.add(str);
							}
							objs.add(rs);
							ret.close();
						} catch (Exception e) {
							// A cursor that cannot be read adds an empty list instead of failing,
							// which keeps the positions of later outputs aligned.
							objs.add(new ArrayList());
						}finally {
							if (ret != null)ret.close();
						}
						}else objs.add(stmt.getObject(resultsetIndex++));
				}
			}
			stmt.close();
			return objs;
		} catch (Exception e) {
			throw new CommonException("the execProcedure Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		}finally{
			try {
				// A failure while closing is also reported as CommonException.
				if (stmt != null)stmt.close();
			} catch (Exception e) {
				throw new CommonException("the execProcedure Method in "+getClass().getName()+" occur error: "+ e.getMessage());
			} 
		}

	}

	/**
	 * 通过存储程序名称执行存储程序（无参数）
	 * @param pTypeName 存储程序名称
	 * @return List 返回结果集
	 * */
	public List execProcedureByMethodName(String pTypeName){
		// Builds "{call name()}" and passes no parameters.
		return execProcedure("{call "+pTypeName+"()}",null,null);
	}

	/**
	 * 通过存储程序名称执行存储程序
	 * @param pTypeName 存储程序名称
	 * @return List 返回结果集
	 * */
	public List execProcedureByMethodName(String pTypeName,List inParam,List outParam){
		// One placeholder is needed per input and per output; for example, 2 inputs and 1 output
		// give num 3, so one "?" is followed by TextUtil.createChars(",?", 2). With no parameters
		// at all, the empty call form is used.
		int num=0;
		if(inParam!=null)
			num=inParam.size();
		if(outParam!=null)
			num+=outParam.size();
		if(num>0){
			return execProcedure("{call "+pTypeName+"(?"+TextUtil.createChars(",?", num-1)+") }",inParam, outParam);
		}
		return execProcedure("{call "+pTypeName+"()}",inParam, outParam);
	}

	/**
	 * 执行函数
	 * @param pTypeName 函数名称
	 * @param inParam 传入参数
	 * @param outParam 传出参数（第一个必须是返回值类型）
	 * @return List 返回结果集
	 * */
	public List execFunction(String pTypeName,List inParam,List outParam) {
		// Placeholder 1 is the function's return value, typed by outParam.get(0). Inputs are bound
		// from index 2 and any further outputs follow them. The result starts with the return
		// value and then lists the extra outputs, with -10 cursors converted to lists of Object[]
		// rows as in execProcedure. outParam must be non-null and non-empty.
		List objs = new ArrayList();
		Connection conn = getConnection();
		CallableStatement stmt = null;
		try {
			//oracle { ? = call <procedure-name>[(<arg1>,<arg2>, ...)]}
			if(inParam==null&&outParam!=null&&outParam.size()==1)
				stmt = conn.prepareCall ("{? = call "+pTypeName+"}");
			else
				stmt = conn.prepareCall ("{? = call "+pTypeName+"(?"+TextUtil.createChars(",?", outParam.size()-2+(inParam==null?0:inParam.size()))+") }");

			// A null or empty outParam fails here or while the call text is built, and the failure
			// is rethrown as CommonException.
			stmt.registerOutParameter(1, (Integer)outParam.get(0));
			int parameterIndex=2;
			if(inParam!=null)
				for (Iterator iterator = inParam.iterator(); iterator.hasNext();) {
					Object object = iterator.next();
					stmt.setObject(parameterIndex++, object);
				}

			// The return type at index 0 is already registered, so the loop starts at 1.
			if(outParam!=null&&outParam.size()>0)
				for (int i = 1; i < outParam.size(); i++) {
					Integer object = (Integer) outParam.get(i);
					stmt.registerOutParameter(parameterIndex++, object);
				}
			stmt.execute();
			// After the return value is read at index 1, the index jumps past the input slots. For
			// example, with 2 inputs and outputs [NUMERIC, VARCHAR], the return value is at 1, the
			// inputs are at 2 and 3, and the index moves from 2 to 4 for the VARCHAR output.
			if(outParam!=null){//当第一个参数为返回值时，返回值始终在索引为1那里，然后跳过，
				int first=1;
				int resultsetIndex=1;
				for (Iterator t = outParam.iterator(); t.hasNext();) {
					Integer r = (Integer) t.next();
					if(r==-10)
						{//oracle 返回值是cuosor类型
						ResultSet ret = null;
						try {
							ret = (ResultSet) stmt.getObject(resultsetIndex++);
							ResultSetMetaData rsmd = ret.getMetaData();
							int columnCount = rsmd.getColumnCount();
							ArrayList rs = new ArrayList();
							Object[] str = null;
							while (ret.next()) {
								str = new Object[columnCount];
								for (int k = 0; k < columnCount; k++) {
									str[k] = CommonDaoTools.getObjectFromResultSet(ret, k + 1);
								}
								rs.add(str);
							}
							objs.add(rs);
							ret.close();
						} catch (Exception e) {
							// A cursor that cannot be read adds an empty list, so later outputs
							// keep their positions in the result.
							objs.add(new ArrayList());
						}finally {
							if (ret != null)ret.close();
						}
						}else objs.add(stmt.getObject(resultsetIndex++));
					if(first==1){
						resultsetIndex+=inParam==null?0:inParam.size();
						first=0;
					}
				}
			}
			stmt.close();
			return objs;
		} catch (Exception e) {
			throw new CommonException("the execFunction Method in "+getClass().getName()+" occur error: "+ e.getMessage());
		}finally{
			try {
				if (stmt != null)stmt.close();
			} catch (Exception e) {
				throw new CommonException("the execFunction Method in "+getClass().getName()+" occur error: "+ e.getMessage());
			} 
		}
	}
}
