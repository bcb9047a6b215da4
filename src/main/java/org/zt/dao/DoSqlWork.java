/*
 * Runs one parameterless SQL string on the connection Hibernate passes to execute and keeps its
 * update count for getReturn, which boxes it as an Integer. Failures are rethrown as
 * CommonException with the cause's message. The finally block closes the statement whether or not
 * the update succeeded.
 */
package org.zt.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.zt.common.CommonException;

/*****************************************************************************
 * 执行一个没有参数的单条sql
 * *****************************************************************************
 */

final class DoSqlWork implements ReTurnWork {

  private PreparedStatement statement;

  private int updateCount;

  private final String sql;

  /**
   * 执行一个没有参数的单条sql
   * 
   * @param sql
   */
  DoSqlWork(String sql) {
    this.sql = sql;
    this.statement = null;
  }

  /* (non-Javadoc)
   * @see org.hibernate.jdbc.Work#execute(java.sql.Connection)
   */
  public final void execute(Connection connection) {
    try {
      statement = connection.prepareStatement(sql);
      // Assigned, not added, so running execute again keeps only the latest count; the count stays
      // 0 if execute never ran.
      this.updateCount = statement.executeUpdate();
      statement.close();
    } catch (Exception ex) {
      throw new CommonException("the doSql Method in " + getClass().getName()
          + " occur error: " + ex.getMessage());
    } finally {
      try {
        if (statement != null)
          statement.close();
      } catch (SQLException e) {
      }
    }
  }

  public final Object getReturn() {
    return this.updateCount;
  }
}
