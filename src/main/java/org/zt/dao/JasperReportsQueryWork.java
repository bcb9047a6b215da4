/*
 * Runs one SQL query on the JDBC connection that Hibernate passes in. Each row is added to the
 * caller's list as a map from the lower-cased column label to a value read through CommonDaoTools.
 * The limit caps how many rows are added, and -1 means no cap. Any failure is rethrown as a
 * CommonException that carries the cause's message, and the finally block closes the result set
 * and the statement in every case.
 */
package org.zt.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.jdbc.Work;
import org.zt.common.CommonException;

final class JasperReportsQueryWork implements Work {

	private final String sql;
	private final List results;
	private final int limit;
	private PreparedStatement statement;
	private ResultSet resultSet;

	JasperReportsQueryWork(String sql, List results, int limit) {
		this.sql = sql;
		this.results = results;
		this.limit = limit;
		this.statement = null;
		this.resultSet = null;
	}

	public final void execute(Connection connection) throws SQLException {
		try {
			statement = connection.prepareStatement(sql);
			resultSet = statement.executeQuery();
			ResultSetMetaData metaData = resultSet.getMetaData();
			int allCount = metaData.getColumnCount();

			List fields = new ArrayList();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				// Labels are lower-cased so map keys match whatever case the database reports.
				// Index i - 1 keeps fields zero-based, while JDBC columns start at 1.
				fields.add(i - 1, metaData.getColumnLabel(i).toLowerCase());
			}

			// recordCount is always one more than the number of rows added. With limit 2 it
			// reaches 3 after the second row and the loop stops, leaving exactly 2 rows.
			int recordCount = 1;
			Map row = null;
			while (resultSet.next()) {
				row = new HashMap();
				for (int i = 0; i < allCount; i++) {
					row.put(fields.get(i),CommonDaoTools.getObjectFromResultSet(resultSet, i + 1));
				}
				results.add(row);
				recordCount++;
				// The check comes after the add, so a limit of 0 still adds one row.
				if (this.limit != -1 && recordCount > this.limit)
					break;
			}

			resultSet.close();
			statement.close();
			
		} catch (Exception e) {
			throw new CommonException(new StringBuilder(
					"the findJasperReportsBySql Method in ").append(
					this.getClass().getName()).append(" occur error: ").append(
					e.getMessage()).toString());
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
