/*
 * Runs one SQL query and appends every row to the caller's list as a HashMap keyed by lower-cased
 * column label. Values come from getObject and are then adjusted by column type. CLOB text is read
 * out in full, and non-null DATE columns are re-read as timestamps and formatted as yyyyMMddHHmmss
 * strings. Errors are rethrown as CommonException, and the finally block closes the statement and
 * the result set.
 */
package org.zt.dao;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.jdbc.Work;
import org.zt.common.CommonException;
import org.zt.tools.DateUtil;

final class MapQueryWork implements Work {

	private final String sql;
	private final List results;
	private PreparedStatement statement;
	private ResultSet resultSet;

	MapQueryWork(String sql, List results) {
		this.sql = sql;
		this.results = results;
		this.statement = null;
		this.resultSet = null;
	}

	public final void execute(Connection connection) throws SQLException {
		try {
			statement = connection.prepareStatement(sql);
			resultSet = statement.executeQuery();
			ResultSetMetaData metaData = resultSet.getMetaData();
			int allCount = metaData.getColumnCount();

			Map map = null;
			String columnName = null;
			Object value = null;
			Timestamp time = null;
			
			while (resultSet.next()) {
				map = new HashMap();
				for (int column = 1; column <= allCount; column++) {
					columnName = metaData.getColumnLabel(column);
					value = resultSet.getObject(column);
					// Only VARCHAR columns turn null into an empty string; other nulls stay null
					// in the map.
					if (metaData.getColumnType(column) == Types.VARCHAR && value == null) {
						value = "";
					} else if (metaData.getColumnType(column) == Types.CLOB && value != null) {
						Clob clob = (Clob) value;
						// Clob positions are one-based, so reading from 1 for the full length
						// returns all of the text as one string.
						value = clob.getSubString(1, (int) clob.length());
					} else if (metaData.getColumnType(column) == Types.DATE && value != null) {
						// The value is read as a timestamp so the time of day is kept. For
						// example, 9 seconds past 14:05 formats with a trailing 140509.
						time = resultSet.getTimestamp(column);
						value = DateUtil.formatDate(time, "yyyyMMddHHmmss");
					}
					map.put(columnName.toLowerCase(), value);
				}
				results.add(map);
			}

			resultSet.close();
			statement.close();
			
		} catch (Exception e) {
			throw new CommonException(new StringBuilder(
					"the findBySql_Map Method in ").append(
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
