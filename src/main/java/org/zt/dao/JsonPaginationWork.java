/*
 * Fills a fastjson object with one page of query results and the data needed to page through them.
 * A count query runs first, and the page numbers and the pre, next and end start offsets are
 * derived from its total. The data query is then paged by a LIMIT clause on MySQL, or by skipping
 * rows on the cursor for other databases. Each row becomes a JSON object keyed by lower-cased
 * label. Last, it builds an HTML pager string with links and reports the number of rows read to
 * the DAO.
 */
package org.zt.dao;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import org.hibernate.jdbc.Work;
import org.zt.common.CommonException;
import org.zt.tools.Tools;

final class JsonPaginationWork implements Work {

	private final BaseDaoImpl dao;
	private final String countSql;
	private final JSONObject result;
	private final int pageSize;
	private final int start;
	private final String dbType;
	private final String querySql;
	private final String keyword;
	private PreparedStatement statement;
	private ResultSet resultSet;
	private int totalCount;

	JsonPaginationWork(BaseDaoImpl dao, String countSql,
			JSONObject result, int pageSize, int start, String dbType,
			String querySql, String keyword) {
		this.dao = dao;
		this.countSql = countSql;
		this.result = result;
		this.pageSize = pageSize;
		this.start = start;
		this.dbType = dbType;
		this.querySql = querySql;
		this.keyword = keyword;
		this.statement = null;
		this.resultSet = null;
		this.totalCount = 0;
	}

	public final void execute(Connection connection) throws SQLException {
		try {
			statement = connection.prepareStatement(countSql);
			resultSet = statement.executeQuery();
			// Only the first column of the first row is read. If the count query returns no row,
			// totalCount stays 0.
			if (resultSet.next())
				totalCount = resultSet.getInt(1);
			if (resultSet != null)
				resultSet.close();
			if (statement != null)
				statement.close();

			result.put("totalCount", totalCount);
			// A pageSize of zero or less reads every row as one page. The page count rounds up: 25
			// rows with pageSize 10 gives 3.
			result.put("totalPage", pageSize > 0 ? (totalCount / pageSize)
					+ (totalCount % pageSize == 0 ? 0 : 1) : (totalCount == 0 ? 0 : 1));
			result.put("currPage", pageSize > 0 ? (start / pageSize) + 1 : 1);
			result.put("start", start);
			// pre steps back one page: start 30 with pageSize 10 and 100 rows gives 20. When that
			// would still be at or past the end it becomes totalCount - pageSize; start 120 gives
			// 90. Any start up to pageSize gives 0.
			result.put("pre", start > pageSize ? (start - pageSize) >= totalCount ? totalCount
					- pageSize
					: start - pageSize
					: 0);
			// next stays at start when the following page would begin at or past totalCount. For
			// example, start 20 with pageSize 10 and 25 rows gives 20, not 30.
			result.put("next",
					(start + pageSize) >= totalCount ? start : start + pageSize);
			// end is the start offset of the last page, so 3 pages of 10 give 20. With pageSize 0,
			// end is 0.
			result.put("end", (result.getInteger("totalPage") - 1) * pageSize);

			JSONArray dataArray = new JSONArray();
			if (dbType.equals(BaseDaoImpl.DATEBASE_MYSQL) && pageSize > 0) {
				// A start past totalCount snaps to the last page. With totalCount 25, pageSize 10
				// and start 40, the offset is (2 + 1 - 1) * 10 = 20. An empty table uses offset 0.
				statement = connection.prepareStatement(querySql + " limit "
						+ (totalCount == 0 ? 0 : start > totalCount ? (totalCount / pageSize + (totalCount % pageSize == 0 ? 0
								: 1) - 1)
								* pageSize
								: start) + "," + pageSize);
			} else {
				statement = connection.prepareStatement(querySql);
			}

			resultSet = statement.executeQuery();
			ResultSetMetaData metaData = resultSet.getMetaData();
			int count = metaData.getColumnCount();

			JSONObject rowData = null;
			if (pageSize > 0) {
				
				if (!dbType.equals(BaseDaoImpl.DATEBASE_MYSQL)) {
					// Other databases return the whole result, so the cursor is moved past the
					// same offset that MySQL gets from LIMIT, one next() per skipped row.
					for (int i = 0; i < (start > totalCount ? (totalCount / pageSize + (totalCount % pageSize == 0 ? 0 : 1) - 1) * pageSize : start); i++) {
						resultSet.next();
					}
				}
				
				for (int i = 0; i < pageSize; i++) {
					if (resultSet.next()) {
						rowData = new JSONObject();
						String columnName = null;
						Object value = null;
						for (int column = 0; column < count; column++) {
							columnName = metaData.getColumnLabel(column + 1);
							value = resultSet.getObject(column + 1);
							// A date value becomes java.sql.Date when its timestamp and date
							// readings give the same milliseconds. Otherwise it becomes a
							// Timestamp, so values with a time of day keep it.
							if (value instanceof Date) {
								if (resultSet.getTimestamp(column + 1)
										.getTime() == resultSet.getDate(
										column + 1).getTime()) {
									value = resultSet.getDate(column + 1);
								} else {
									value = resultSet.getTimestamp(column + 1);
								}
							} else if (metaData.getColumnType(column + 1) == Types.VARCHAR
									&& value == null) {
								value = "";
							} else if (metaData.getColumnType(column + 1) == Types.CLOB
									&& value != null) {
								Clob clob = (Clob) value;
								value = clob.getSubString(1, (int) clob
										.length());
							}

							// Every null ends up as an empty string in the JSON, whatever the
							// column type.
							if (value == null)
								value = "";
							rowData.put(columnName.toLowerCase(), value);
						}
						dataArray.add(rowData);
					}
				}
			} else {
				// With pageSize zero or less, every row is read and none is skipped.
				rowData = new JSONObject();
				String columnName = null;
				Object value = null;
				while (resultSet.next()) {
					rowData = new JSONObject();
					for (int column = 0; column < count; column++) {
						columnName = metaData.getColumnLabel(column + 1);
						value = resultSet.getObject(column + 1);
						if (value instanceof Date) {
							if (resultSet.getTimestamp(column + 1).getTime() == resultSet
									.getDate(column + 1).getTime()) {
								value = resultSet.getDate(column + 1);
							} else {
								value = resultSet.getTimestamp(column + 1);
							}
						} else if (metaData.getColumnType(column + 1) == Types.VARCHAR
								&& value == null) {
							value = "";
						} else if (metaData.getColumnType(column + 1) == Types.CLOB
								&& value != null) {
							Clob clob = (Clob) value;
							value = clob.getSubString(1, (int) clob.length());
						}

						if (value == null)
							value = "";
						rowData.put(columnName.toLowerCase(), value);
					}
					dataArray.add(rowData);
				}
			}

			result.put("list", dataArray);

			StringBuffer infoStr = new StringBuffer("分页显示:");
			infoStr.append("第"
					+ Tools.processNull(result.get("currPage"))
					+ "页 / ");
			infoStr.append("总"
					+ Tools.processNull(result.get("totalPage"))
					+ "页");
			infoStr.append("| 共" + totalCount + "条记录");
			// The first and previous entries are plain text on the first page (start 0). The next
			// and last entries become plain text once start + pageSize reaches totalCount.
			if (start == 0) {
				infoStr.append(" | 首页 ");
			} else {
				// Each link puts the URL-encoded keyword first in the query string, then pageSize
				// and the new start offset.
				infoStr
						.append(" | <a href='#' onclick='javascript:toEncodeURI(\"?"
								+ Tools.encode4URL(keyword) + "&pageSize="
								+ pageSize + "&start=0\");'>首页</a>");
			}
			if (start == 0) {
				infoStr.append(" | 上页 ");
			} else {
				infoStr
						.append(" | <a href='#' onclick='javascript:toEncodeURI(\"?"
								+ Tools.encode4URL(keyword)
								+ "&pageSize="
								+ pageSize
								+ "&start="
								+ Tools.processNull(result.get("pre"))
								+ "\");'>上页</a>");
			}
			if ((start + pageSize) >= totalCount) {
				infoStr.append(" | 下页 ");
			} else {
				infoStr
						.append(" | <a href='#' onclick='javascript:toEncodeURI(\"?"
								+ Tools.encode4URL(keyword)
								+ "&pageSize="
								+ pageSize
								+ "&start="
								+ Tools.processNull(result.get("next"))
								+ "\");'>下页</a>");
			}
			if ((start + pageSize) >= totalCount) {
				infoStr.append(" | 尾页 ");
			} else {
				infoStr
						.append(" | <a href='#' onclick='javascript:toEncodeURI(\"?"
								+ Tools.encode4URL(keyword)
								+ "&pageSize="
								+ pageSize
								+ "&start="
								+ Tools.processNull(result.get("end"))
								+ "\");'>尾页</a>");
			}

			result.put("html", infoStr.toString());

			resultSet.close();
			statement.close();

			// Only the number of rows on this page is reported, not totalCount.
			dao.recordLargeAmountOfDataQueries(querySql, dataArray.size());

		} catch (Exception e) {
			throw new CommonException(new StringBuilder(
					"the findPagination_JSON Method in ").append(
					this.getClass().getName()).append(" occur error: ").append(
					e.getMessage()).toString());
		} finally {
			// The result set and statement are closed again here for the case where an exception
			// skipped the closes above. Errors from closing are ignored.
			try {
				if (resultSet != null)
					resultSet.close();
				if (statement != null)
					statement.close();
			} catch (SQLException e) {

			}
		}
	
	}

}
