/*
 * Calls a stored procedure through a CallableStatement and collects its out parameters into the
 * caller's outValues list. In parameters are bound first, starting at index 1, and out parameters
 * are registered right after them. The procedure must therefore list all its inputs before its
 * outputs. After the call, out values are read back in the same order, one entry per out type. Out
 * parameters of type -10 are read as cursors into lists of Object arrays.
 */
package org.zt.dao;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.jdbc.Work;
import org.zt.common.CommonException;

final class ProcedureExecWork implements Work {

	private final String sql;
	private final List inParams;
	private final List outTypes;
	private final List outValues;
	private CallableStatement statement;

	ProcedureExecWork(String sql, List inParams, List outTypes, List outValues) {
		this.sql = sql;
		this.inParams = inParams;
		this.outTypes = outTypes;
		this.outValues = outValues;
		this.statement = null;
	}

	public final void execute(Connection connection) throws SQLException {
		try {
			int index = 1;
			statement = connection.prepareCall(sql);
			if (inParams != null) {
				// index keeps counting past the in parameters, so the out parameters take the next
				// positions.
				for (Iterator iterator = inParams.iterator(); iterator.hasNext();) {
					statement.setObject(index++, iterator.next());
				}
			}

			if (outTypes != null) {
				for (Iterator iterator = outTypes.iterator(); iterator.hasNext();) {
					// Each entry of outTypes must be an Integer JDBC type code. Anything else
					// fails the cast and is rethrown as CommonException.
					statement.registerOutParameter(index++, ((Integer) iterator.next()).intValue());
				}
			}

			statement.execute();
			if (outTypes != null) {
				// Resets index to the first out position, so two in parameters make it 3.
				index = (inParams == null ? 0 : inParams.size()) + 1;
				for (Iterator iterator = outTypes.iterator(); iterator.hasNext();) {
					// -10: out parameter returning a cursor, read as a list of rows
					if (((Integer) iterator.next()).intValue() == -10) {
						java.sql.ResultSet cursor = null;
						try {
							cursor = (java.sql.ResultSet) statement.getObject(index++);
							ResultSetMetaData metaData = cursor.getMetaData();
							int columnSize = metaData.getColumnCount();
							List rows = new ArrayList();
							Object rowData[] = null;
							while (cursor.next()) {
								rowData = new Object[columnSize];
								for (int col = 0; col < columnSize; col++) {
									rowData[col] = CommonDaoTools.getObjectFromResultSet(cursor, col + 1);
								}

								rows.add(rowData);
							}
							outValues.add(rows);
							cursor.close();
						} catch (Exception e) {
							// A cursor that cannot be read adds an empty list instead. index has
							// already advanced, so later out values stay aligned and outValues
							// keeps one entry per out parameter.
							outValues.add(new ArrayList());
						} finally {
							if (cursor != null)
								cursor.close();
						}
					} else {
						outValues.add(statement.getObject(index++));
					}
				}

			}
			
			statement.close();
			
		} catch (Exception e) {
			throw new CommonException(new StringBuilder(
					"the execProcedure Method in ").append(
					this.getClass().getName()).append(" occur error: ").append(
					e.getMessage()).toString());
		} finally {
			try {
				if (statement != null)
					statement.close();
			} catch (Exception e) {
				// A failure closing the statement is rethrown as CommonException rather than
				// ignored.
				throw new CommonException(new StringBuilder(
						"the execProcedure Method in ").append(
						this.getClass().getName()).append(" occur error: ")
						.append(e.getMessage()).toString());
			}

		}
	}

}
