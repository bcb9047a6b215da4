/*
 * Runs each SQL string of a fixed array on the connection Hibernate passes to execute, in array
 * order and without parameters. It adds up the update counts, and getReturn yields the total as an
 * Integer. The first statement that fails stops the loop and is rethrown as CommonException,
 * carrying only the cause's message.
 */
package org.zt.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.zt.common.CommonException;

/*****************************************************************************
 * 执行一个没有参数的多条sql
 * *****************************************************************************
 */

final class DoSqlArrayWork implements ReTurnWork {

	private PreparedStatement statement;

	/**
	 * Never reset, so a second execute on the same instance adds to the total from the first run.
	 */
	private int updateCount;

	private final String[] sqls;

	/**
	 * 执行一个没有参数的多条sql
	 * 
	 * @param sqls
	 */
	DoSqlArrayWork(String[] sqls) {
		this.sqls = sqls;
		this.statement = null;
	}

	/* (non-Javadoc)
	 * @see org.hibernate.jdbc.Work#execute(java.sql.Connection)
	 */
	public final void execute(Connection connection) {
		try {
			for (String sql : sqls) {
				statement = connection.prepareStatement(sql);
				this.updateCount += statement.executeUpdate();
				statement.close();
			}
		} catch (Exception ex) {
			throw new CommonException("the doSql(String[] sql) Method in " + getClass().getName()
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
