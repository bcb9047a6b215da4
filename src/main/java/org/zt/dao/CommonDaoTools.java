/*
 * Reads one column of the current JDBC result-set row, normalising date values and SQL NULL before
 * returning.
 */
package org.zt.dao;

import java.sql.ResultSet;
import java.util.Date;

import org.zt.common.CommonException;

public class CommonDaoTools {

	/**
	 * 取得结果集中某列的值，日期列按是否带时间返回Date或Timestamp，null返回空串
	 * @param resultSet
	 * @param columnIndex
	 * @return
	 */
	public static Object getObjectFromResultSet(ResultSet resultSet, int columnIndex){
		try {
			Object object = resultSet.getObject(columnIndex);
			
			if(object instanceof Date){
				// If the Timestamp and Date readings give the same millisecond count, the value
				// carries no time of day, so the Date form is returned.
				if(resultSet.getTimestamp(columnIndex).getTime() == resultSet.getDate(columnIndex).getTime()){
					object = resultSet.getDate(columnIndex);
				}else{
					object = resultSet.getTimestamp(columnIndex);
				}
			}
			
			// Callers therefore receive "" for SQL NULL and never null.
			if(object == null){
				object = "";
			}
			return object;
		} catch (Exception e) {
			throw new CommonException("the getObjectFromResultSet Method in CommonDaoTools.class occur error: "+e.getMessage());
		}
	}
	
}
