/*
 * Loads one page of rows, held as Object arrays, into a PaginationSupport. The first statement
 * runs sql as a count query. The second runs pageSql, adding LIMIT offset,size on MySQL or
 * skipping rows on the cursor otherwise. Both branches use the same offset rule, in which a start
 * past totalCount snaps back to the first row of the last page. The rows, total, page size, start
 * and keyword are passed to support.init, and the number of rows read is reported to the DAO.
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

final class PaginationWork implements Work {

	private final BaseDaoImpl dao;
	private final String sql;
	private final String dbType;
	private final int pageSize;
	private final String pageSql;
	private final int start;
	private final PaginationSupport support;
	private final String keyword;
	private PreparedStatement statement;
	private ResultSet resultSet;
	private int totalCount;
	private List rows;
	
	PaginationWork(BaseDaoImpl dao, String sql, String dbType, int pageSize, String pageSql, int start, PaginationSupport support, String keyword){
		this.dao = dao;
		this.sql = sql;
		this.dbType = dbType;
		this.pageSize = pageSize;
		this.pageSql = pageSql;
		this.start = start;
		this.support = support;
		this.keyword = keyword;
		this.statement = null;
		this.resultSet = null;
		this.totalCount = 0;
		this.rows = new ArrayList();
	}
	
	public final void execute(Connection connection) throws SQLException {

		try {
			statement = connection.prepareStatement(sql);
			resultSet = statement.executeQuery();
			// sql must return the total in its first column. If it returns no row, the total is 0.
			if (resultSet.next())
				totalCount = resultSet.getInt(1);

			if (resultSet != null)
				resultSet.close();
			if (statement != null)
				statement.close();

			if (dbType.equals(BaseDaoImpl.DATEBASE_MYSQL) && pageSize > 0) {
				// For example, totalCount 45, pageSize 20 and start 60 give (2 + 1 - 1) * 20 = 40,
				// so the page shows rows 41 to 45.
				statement = connection.prepareStatement(pageSql + " limit "
						+ (totalCount == 0 ? 0 : start > totalCount ? (totalCount / pageSize + (totalCount % pageSize == 0 ? 0
								: 1) - 1)
								* pageSize
								: start) + "," + pageSize);
			} else {
				statement = connection.prepareStatement(pageSql);
			}

			resultSet = statement.executeQuery();
			ResultSetMetaData metaData = resultSet.getMetaData();
			int count = metaData.getColumnCount();

			Object[] rowData = null;
			if (pageSize > 0) {
			
				if(!dbType.equals(BaseDaoImpl.DATEBASE_MYSQL)){
					for (int i = 0; i < (start > totalCount ? (totalCount / pageSize + (totalCount % pageSize == 0 ? 0 : 1) - 1) * pageSize : start); i++) {
						resultSet.next();
					}
				}
				
				// At most pageSize rows are read. A short last page simply stops adding rows once
				// next() returns false.
				for (int i = 0; i < pageSize; i++) {
					if (resultSet.next()) {
						rowData = new Object[count];
						for (int column = 0; column < count; column++) {
							rowData[column] = CommonDaoTools.getObjectFromResultSet(
									resultSet, column + 1);
						}
						rows.add(rowData);
					}
				}
			} else {
				// A pageSize of zero or less reads every row, and no offset is applied.
				while (resultSet.next()) {
					rowData = new Object[count];
					for (int column = 0; column < count; column++) {
						rowData[column] = CommonDaoTools.getObjectFromResultSet(resultSet,
								column + 1);
					}
					rows.add(rowData);
				}
			}

			support.init(rows, totalCount, pageSize, start, keyword);
			resultSet.close();
			statement.close();

			// The size is taken after init has stored the rows, so it counts this page only.
			if (support.getItems() != null)
				dao.recordLargeAmountOfDataQueries(pageSql, support.getItems().size());
		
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
