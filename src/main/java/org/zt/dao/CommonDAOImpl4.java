/*
 * Adapts BaseDaoImpl to the CommonDAO4 interface by adding a database-type string to each
 * database-dependent call before delegating. The string lives in a static field owned by this
 * class alone, so every CommonDAOImpl4 instance shares it. The field is separate from the
 * like-named fields in the other CommonDAOImplN classes. The BaseDao methods not overridden here
 * come from BaseDaoImpl.
 */
package org.zt.dao;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import org.zt.common.CommonException;

public class CommonDAOImpl4 extends BaseDaoImpl implements CommonDAO4 {
	/**
	 * Static and non-final, with a default of "oracle". Each call reads it afresh instead of
	 * capturing it at construction.
	 */
	public static String DATEBASE_CURRENTLY = "oracle";
	
	/**
	 * A change here affects the next call through any CommonDAOImpl4 instance. It does not affect
	 * the other CommonDAOImplN classes.
	 */
	public static void setDATEBASE_CURRENTLY(String dateBaseCurrently) {
		DATEBASE_CURRENTLY = dateBaseCurrently;
	}

	/**
	 * SQL查询，返回唯一一条记录， Object[] 结果
	 * @param sql
	 * @return
	 */
	public Object[] findOnlyRowBySql(String sql){
		try {
			return super.findOnlyRowBySql(sql, DATEBASE_CURRENTLY);
		} catch (Exception e) {
			// The new exception keeps only the class name and the original exception's message
			// text.
			throw new CommonException("the findOnlyRowBySql Method in "+this.getClass().getName() + 
					" occur error: "+e.getMessage());
		}
	}
	
	
	/**
	 * SQL查询，返回唯一一个字段时，返回的字段 Object 结果
	 * @param sql
	 * @return
	 */
	public Object findOnlyFieldBySql(String sql){
		try {
			return super.findOnlyFieldBySql(sql, DATEBASE_CURRENTLY);
		} catch (Exception e) {
			// The message text uses the name findOnlyObjectBySql.
			throw new CommonException("the findOnlyObjectBySql Method in "+this.getClass().getName() + 
					" occur error: "+e.getMessage());
		}
	}

	public String getSequenceByName(String name){
		try {
			// This unqualified call resolves to the two-argument overload inherited from
			// BaseDaoImpl, not back to this one-argument method.
			return getSequenceByName(name, DATEBASE_CURRENTLY);
		} catch (Exception e) {
			throw new CommonException("the getSequenceByName Method in "+this.getClass().getName() + 
					" occur error: "+e.getMessage());
		}
	}

	/**
	 * From here on, no call wraps exceptions, so whatever BaseDaoImpl throws reaches the caller
	 * unchanged.
	 */
	public Date getDateBaseTime(){
		return super.getDateBaseTime(DATEBASE_CURRENTLY);
	}
	
	public Date getDateBaseDate(){
		return super.getDateBaseDate(DATEBASE_CURRENTLY);
	}
	
	public String getDateBaseTimeStr(String format){
		return super.getDateBaseTimeStr(format, DATEBASE_CURRENTLY);
	}
	

    public PaginationSupport findPagination(String sql, String countSql,
			int pageNo, int pageSize, String orderBy) {
		return super.findPagination(sql, countSql, pageNo, pageSize,
				orderBy, DATEBASE_CURRENTLY);
	}
	
	/**
     * 返回分页对象JSONObject
     * 
     * @param sql
     * @param countSql
     * @param pageNo
     * @param pageSize
     * @param orderBy
     * @return 返回分页对象JSONObject
     */
    public JSONObject findPagination_JSON(String sql, String countSql, int pageNo,
			int pageSize, String orderBy){
    	return super.findPagination_JSON(sql, countSql, pageNo,
			pageSize, orderBy, DATEBASE_CURRENTLY);
	}

	public PaginationSupport findPagination(String sql, int pageNo,
			int pageSize, String orderBy) {
		return super.findPagination(sql, pageNo, pageSize,
				orderBy, DATEBASE_CURRENTLY);
	}
    
}
