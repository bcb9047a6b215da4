/*
 * Runs one parameterless query on the connection Hibernate passes in and appends each row to the
 * caller's rows list as an Object[] of column values in column order. After closing the result set
 * and the statement, it reports the SQL and the list size to dao.recordLargeAmountOfDataQueries.
 * Any failure is rethrown as CommonException with the cause's message.
 */
package org.zt.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import org.hibernate.jdbc.Work;
import org.zt.common.CommonException;

/*****************************************************************************
 * 执行一个没有参数的查询sql
 * *****************************************************************************
 */

final class SelectBySqlWork implements Work {

  private PreparedStatement statement;

  private ResultSet resultSet;

  private BaseDaoImpl dao;

  private final String sql;

  /**
   * 查询结果行
   */
  private final List rows;

  /**
   * 执行一个没有参数的查询，查询结果放置于rows中
   * 
   * @param sql
   * @param rows
   */
  SelectBySqlWork(BaseDaoImpl dao, String sql, List rows) {
    this.dao = dao;
    this.sql = sql;
    // Owned by the caller and never cleared here. New rows go after any existing entries, and the
    // reported size counts those entries too.
    this.rows = rows;
    this.statement = null;
    resultSet = null;
  }

  /* (non-Javadoc)
   * @see org.hibernate.jdbc.Work#execute(java.sql.Connection)
   */
  public final void execute(Connection connection) {
    try {
      statement = connection.prepareStatement(sql);
      resultSet = statement.executeQuery();
      ResultSetMetaData rsmd = resultSet.getMetaData();
      int columncount = rsmd.getColumnCount();
      Object[] row;
      while (resultSet.next()) {
        row = new Object[columncount];
        // JDBC columns are 1-based and the array is 0-based, so column 1 lands in row[0].
        for (int i = 1; i <= columncount; i++)
          row[i - 1] = resultSet.getObject(i);
        rows.add(row);
      }
      resultSet.close();
      statement.close();
      if (rows != null) {
        dao.recordLargeAmountOfDataQueries(sql, rows.size());
      }
    } catch (Exception ex) {
      throw new CommonException("the selectBySql Method in "
          + getClass().getName() + " occur error: " + ex.getMessage());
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
