/*
 * Loads one page of rows into a PaginationSupport without a separate count query. The query runs
 * once, and after the page's rows are read the rest of the cursor is walked only to count them.
 * The total is start plus the rows read plus the rows counted after them. On MySQL the first start
 * rows are dropped by LIMIT; elsewhere they are skipped on the cursor. The support's items, total,
 * start index and keyword are set directly, and the number of rows read is reported to the DAO.
 */
package org.zt.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.jdbc.Work;
import org.zt.common.CommonException;

final class SupportPaginationWork implements Work {

	private final BaseDaoImpl dao;
	private final String dbType;
	private final int pageSize;
	private final String sql;
	private final int start;
	private final PaginationSupport support;
	private final String keyword;
	private PreparedStatement statement;
	private ResultSet resultSet;
	private int count;
	private List rows;

	SupportPaginationWork(BaseDaoImpl dao, String dbType,
			int pageSize, String sql, int start, PaginationSupport support,
			String keyword) {
		this.dao = dao;
		this.dbType = dbType;
		this.pageSize = pageSize;
		this.sql = sql;
		this.start = start;
		this.support = support;
		this.keyword = keyword;
		this.statement = null;
		this.resultSet = null;
		this.count = 0;
		this.rows = new ArrayList();
	}

	public final void execute(Connection connection) throws SQLException {
		try {
			// MySQL skips the first start rows in SQL and reads all the rest (the largest LIMIT
			// count), so the trailing rows can be counted.
			if (dbType.equals(BaseDaoImpl.DATEBASE_MYSQL) && pageSize > 0) {
				statement = connection.prepareStatement(sql + " limit " + start
						+ ",18446744073709551615");
			} else {
				statement = connection.prepareStatement(sql);
			}

			resultSet = statement.executeQuery();
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columnCount = metaData.getColumnCount();

			Object[] rowData = null;
			if (pageSize > 0) {
				if (!dbType.equals(BaseDaoImpl.DATEBASE_MYSQL)) {
					// start is used as given and does not snap to the last page. A start past the
					// end gives an empty page and a total equal to start.
					for (int i = 0; i < start; i++) {
						resultSet.next();
					}
				}

				for (int i = 0; i < pageSize; i++) {
					if (resultSet.next()) {
						rowData = new Object[columnCount];
						for (int column = 0; column < columnCount; column++) {
							rowData[column] = CommonDaoTools.getObjectFromResultSet(
									resultSet, column + 1);
						}
						rows.add(rowData);
					}
				}

				// For example, start 20, a full page of 10 and 15 rows left give a total of 20 +
				// 10 + 15 = 45.
				while (resultSet.next()) {
					count++;
				}
			} else {
				// With pageSize zero or less, all rows are read and count stays 0, so the total is
				// start plus the rows read.
				while (resultSet.next()) {
					rowData = new Object[columnCount];
					for (int column = 0; column < columnCount; column++) {
						rowData[column] = CommonDaoTools.getObjectFromResultSet(
								resultSet, column + 1);
					}
					rows.add(rowData);
				}
			}

			support.setItems(rows);
			support.setTotalCount(start + rows.size() + count);
			support.setStartIndex(start);
			support.setKeyword(keyword);

			resultSet.close();
			statement.close();

			if (support.getItems() != null)
				dao.recordLargeAmountOfDataQueries(sql, support.getItems().size());

		} catch (Exception e) {
			throw new CommonException(new StringBuilder(
					"the findPagination Method in ").append(this.getClass()
					.getName()).append(" occur error: ")
					.append(e.getMessage()).toString());
		} finally {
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
