/*
 * Calls a stored function through JDBC escape syntax and appends its return value and output
 * parameters to the caller's outValues list. Parameter positions run as follows: 1 is the return
 * value, typed by outTypes[0]; then one position per inParams entry; then one per remaining
 * outTypes entry. execute builds the call text, binds the inputs, registers the outputs and runs
 * the call. It then reads the outputs back in outTypes order, skipping the input positions. Output
 * type -10 is read as a result set and turned into a list of Object[] rows.
 */
package org.zt.dao;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.jdbc.Work;
import org.zt.common.CommonException;
import org.zt.tools.TextUtil;

/*****************************************************************************
 * 执行一个函数
 * *****************************************************************************
 */

final class ExecFunctionWork implements Work {

  private CallableStatement statement;

  /**
   * 输入参数列表
   */
  private final List inParams;

  /**
   * 输出参数类型列表
   */
  private final List outTypes;

  /**
   * 函数名
   */
  private final String functionName;

  /**
   * 输出参数返回值
   */
  private final List outValues;

  /**
   * 执行一个函数，输出参数的值放置于outValues中
   * 
   * @param functionName 函数名
   * @param inParams 输入参数列表
   * @param outTypes 输出参数类型列表
   * @param outValues 输出参数值列表
   */
  ExecFunctionWork(List inParams, List outTypes,
      String functionName, List outValues) {
    this.inParams = inParams;
    this.outTypes = outTypes;
    this.functionName = functionName;
    this.outValues = outValues;
    statement = null;
  }

  /* (non-Javadoc)
   * @see org.hibernate.jdbc.Work#execute(java.sql.Connection)
   */
  public final void execute(Connection connection) {
    try {
      // outTypes must be non-null and non-empty, because both branches and the return-value
      // registration read it. With no inputs and only a return value, no parentheses are written.
      if (inParams == null && outTypes != null && outTypes.size() == 1) {
        statement = connection.prepareCall("{? = call " + functionName + "}");
      } else {
        // The second argument is the number of markers needed inside the parentheses (inputs plus
        // the outputs after the return value) minus the one written literally. With 2 inputs and
        // outTypes of size 2, 3 markers are needed and the argument is 1 + 2 - 1 = 2.
        statement = connection.prepareCall("{? = call " + functionName + "("
            + "?"
            + TextUtil.createChars(",?",
                (outTypes.size() - 1) + ((inParams == null) ? 0 : (inParams.size())) - 1) + ") }");
      }

      //查询输出类型是标准SQL还是ORACLE特殊的游标类型(oracle.jdbc.OracleTypes;==-10)
      statement.registerOutParameter(1, //返回值
          ((Integer) outTypes.get(0)).intValue());
      // JDBC query timeouts are in seconds.
      statement.setQueryTimeout(60);

      int i = 2;
      //准备输入参数
      if (inParams != null) {
        for (Iterator it = inParams.iterator(); it.hasNext();) {
          statement.setObject(i++, it.next());
        }
      }

      //准备输出类型
      if (outTypes != null && outTypes.size() > 0) {
        // Starts at k = 1 because outTypes[0] was already registered as the return value. i
        // continues after the inputs, so with 2 inputs the first output lands at position 4.
        for (int k = 1; k < outTypes.size(); k++) {
          statement.registerOutParameter(i++, ((Integer) outTypes.get(k)).intValue());
        }
      }

      statement.execute();

      //遍历输出参数
      if (outTypes != null) {
        int j = 1; //结果集索引
        boolean isFirstTime = true;
        int outValueIndex; //输出索引
        Object outType; //输出类型
        for (Iterator it = outTypes.iterator(); it.hasNext();) {
          //输出参数索引
          outValueIndex = j++;
          //输出参数类型
          outType = it.next();
          //开始遍历outTypes表（包括返回值和输出参数）
          if (((Integer) outType).intValue() == -10) {
            ResultSet resultSet = null;
            try {
              resultSet = (ResultSet) statement.getObject(outValueIndex++);
              ResultSetMetaData rsmd = resultSet.getMetaData();
              int columncount = rsmd.getColumnCount();
              List rows = new ArrayList();
              while (resultSet.next()) {
                Object[] row = new Object[columncount];
                for (int k = 0; k < columncount; k++) {
                  row[k] = CommonDaoTools.getObjectFromResultSet(resultSet, k + 1);
                }
                rows.add(row);
              }
              outValues.add(rows);
              resultSet.close();
            } catch (Exception ex) {
              // A cursor that cannot be read still adds an empty list, so outValues stays aligned
              // one-to-one with outTypes.
              outValues.add(new ArrayList());
            } finally {
              if (resultSet != null) {
                resultSet.close();
              }
            }
          } else {
            outValues.add(statement.getObject(outValueIndex++));
          }
          //返回值之后跳过输入参数所占的位置
          if (isFirstTime) {
            // Done once, right after the return value. With 2 inputs the second outTypes entry is
            // then read from 1 + 1 + 2 = 4, matching its registration.
            j += (inParams == null) ? 0 : (inParams.size());
            isFirstTime = false;
          }
        }
      }
      statement.close();
    } catch (Exception ex) {
      throw new CommonException("the execFunction Method in " + getClass().getName()
          + " occur error: " + ex.getMessage());
    } finally {
      try {
        if (statement != null)
          statement.close();
      } catch (Exception ex) {
        throw new CommonException("the execFunction Method in " + getClass().getName()
            + " occur error: " + ex.getMessage());
      }
    }
  }
}
