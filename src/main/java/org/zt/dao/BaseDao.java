package org.zt.dao;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projection;

/**
 * Shared DAO contract. CommonDAO through CommonDAO5 extend it unchanged, and the shown
 * implementations fill in the database type for the SQL, sequence and date methods.
 */
public interface BaseDao {
	
	/**
	 * 针对单个对象的增删改操作
	 * @param object
	 */
	public Object insert(Object object);
	public Object update(Object object);
	public Object merge(Object object);
	public void delete(Object object);
	
	/**
	 * 针对多个对象的增删改操作
	 * @param objects
	 * @return
	 */
	public boolean insert(List objects);
	/**
	 * The List and array forms mirror the single-object operations and report the outcome as a
	 * boolean.
	 */
	public boolean update(List objects);
	public boolean merge(List objects);
	public boolean delete(List objects);
	public boolean insert(Object[] objects);
	public boolean update(Object[] objects);
	public boolean merge(Object[] objects);
	public boolean delete(Object[] objects);
	
	/**
	 * 根据id删除实体
	 * @param clazz
	 * @param id
	 */
	public void delete(Class clazz, Long id);
	/**
	 * Overloads by key type: use the Long form for numeric ids and the String form for string ids.
	 */
	public void delete(Class clazz, String id);
	
	/**
	 * 批量删除实体
	 * @param clazz
	 * @param priKey
	 * @param ids
	 */
	public void deleteEntityByBatch(String clazz, List priKey, List ids);
	public void deleteAll(Collection entities);
	/**
	 * Takes the entity class rather than instances; the Collection form deletes only the given
	 * objects.
	 */
	public void deleteAll(Class clazz);
	
	/**
	 * 通过id查询对象
	 * @param entityClass
	 * @param id
	 * @return
	 */
	public Object getBySerializableId(String entityClass, Serializable id);
	/**
	 * Lookup by Long or String key. getBySerializableId above names the entity with a String
	 * instead of a Class.
	 */
	public Object getEntityById(Class clazz, Long id);
	public Object getEntityById(Class clazz, String id);
	
	
	/**
	 * 根据某个字段查询实体
	 * @param clazz
	 * @param name
	 * @param value
	 * @return
	 */
	public Object getEntityByColumn(Class clazz, String name, Object value);
	

	/**
	 * 根据DetachedCriteria查询返回结果List
	 * @param detachedCriteria
	 * @return
	 */
	public List findByCriteria(DetachedCriteria detachedCriteria);
	/**
	 * criterionPO is a raw List whose element type this interface does not fix.
	 */
	public List findByCriteria(DetachedCriteria detachedCriteria, List criterionPO);
	
	/**
	 * 根据HQL查询返回结果List
	 * @param dynamicHql HQL
	 * @return
	 */
	public List findByHql(String dynamicHql);
	
	/**
	 * 根据SQL查询返回结果List
	 * @param sql SQL
	 * @return
	 */
	public List findBySql(String sql);
	

	/**
	 * selectBySql is a second SQL query method beside findBySql and findBySql_Map; all three
	 * return a raw List.
	 */
	public List selectBySql(String sql);
	
	/**
	 * HQL查询，返回唯一一条记录
	 * @param hql
	 * @return
	 */
	public Object findOnlyRowByHql(String hql);
	
	/**
	 * HQL查询，返回唯一一个字段时，返回的字段  Object 结果
	 * @param hql
	 * @return
	 */
	public Object findOnlyFieldByHql(String hql);
	
	
	/**
	 * SQL查询，返回唯一一条记录， Object[] 结果
	 * @param sql
	 * @return
	 */
	public Object[] findOnlyRowBySql(String sql);

	/**
	 * SQL查询，返回唯一一个字段时，返回的字段 Object 结果
	 * @param sql
	 * @return
	 */
	public Object findOnlyFieldBySql(String sql);
	
	/**
	 * 根据序列名称查询下一个id
	 * @param name
	 * @return
	 */
	public String getSequenceByName(String name);
	
	/**
	 * 返回系统时间
	 * @return
	 */
	public Date getDateBaseTime();
	
	/**
	 * 返回系统日期
	 * @return
	 */
	public Date getDateBaseDate();
	

	
	/**
	 * 返回系统日期或时间的String
	 * @param dateFormat
	 * @return
	 */
	public String getDateBaseTimeStr(String dateFormat);
	
	/**
	 * sql单语句执行删、改操作
	 * @param sql
	 * @return
	 */
	public int doSql(String sql);
	
	/**
	 * sql多语句一起执行删、改操作
	 * @param sqls
	 * @return
	 */
	public int doSql(String[] sqls);
	

    /**
     * 返回分页对象PaginationSupport
     * @param detachedCriteria
     * @param startPage
     * @param pageSize
     * @return
     */
    public PaginationSupport findPagination(DetachedCriteria detachedCriteria, int startPage, int pageSize);
    public PaginationSupport findPagination(DetachedCriteria detachedCriteria, List criterionPO, int startPage, int pageSize);
    /**
     * Sorting is given here as separate sortKey and sortOrder strings, while the SQL forms take a
     * single orderBy string.
     */
    public PaginationSupport findPagination(DetachedCriteria detachedCriteria,
			List criterionPO, int pageNo, int pageSize,
			String sortKey, String sortOrder);
    
    public PaginationSupport findPagination(DetachedCriteria detachedCriteria,
			Projection projection, List criterionPO, int pageNo, int pageSize,
			String sortKey, String sortOrder) ;
     
    /**
     * Unlike the SQL pagination methods, the caller passes the database type here; the shown
     * implementations do not supply it.
     */
    public PaginationSupport findPaginationByHql(String hql, String countHql, int pageNo, int pageSize,String datebase);
    
    /**
     * 返回分页对象PaginationSupport
     * @param sql
     * @param countSql
     * @param pageNo 当前页数
     * @param pageSize 分页大小
     * @param orderBy
     * @return 
     */
    public PaginationSupport findPagination(String sql, String countSql, int pageNo, int pageSize,String orderBy);
    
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
    public JSONObject findPagination_JSON(String sql,
    		String countSql, int pageNo, int pageSize, String orderBy);
    
    
    /**
     * 返回分页对象PaginationSupport
     * @param where
     * @param pageNo
     * @param pageSize
     * @param orderBy
     * @return
     */
    public PaginationSupport findPagination(String where, int pageNo, int pageSize,String orderBy);
    
    /**
     * 返回jasperreports查询的List对象
     * @param where
     * @param thresholdValue
     * @return
     */
    public List findJasperReportsBySql(String where, int thresholdValue);
    
    /**
     * SQL查询，返回List<Map>结果
     * @param sql
     * @return
     */
    public List findBySql_Map(String sql);
    
    /**
	 * 执行存储过程
	 * @param procedureString 存储过程字符串
	 * @param inParam 输入参数序列
	 * @param outParam 输出参数序列
	 * @return
	 */
	public List execProcedure(String procedureString, List inParam, List outParam);
	
	/**
	 * 执行存储过程
	 * @param procedureName 存储过程名称
	 * @return
	 */
	public List execProcedureByMethodName(String procedureName);
	
	/**
	 * 执行存储过程
	 * @param procedureName 存储过程名称
	 * @param inParam 输入参数序列 List
	 * @param outParam 输出参数序列 List
	 * @return 
	 */
	public List execProcedureByMethodName(String procedureName, List inParam,
			List outParam);
	
	/**
	 * 执行存储函数
	 * @param procedureString 存储函数字符串
	 * @param inParam 输入参数序列
	 * @param outParam 输出参数序列
	 * @return 
	 */
	public List execFunction(String procedureString, List inParam,
			List outParam);
	
	/**
	 * 刷新缓存
	 */
	public void flush();

}
