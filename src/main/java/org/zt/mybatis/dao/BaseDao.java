/*
 * Declares the raw-SQL access contract shared by the mybatis DAO interfaces: queries returning
 * lists, one row or one field, statement execution through doSql, sequence and database-clock
 * lookups, pagination, and stored procedure or function calls. CommonDAO through CommonDAO5 extend
 * it unchanged. Each CommonDAOImpl class implements it by extending BaseDaoImpl and forwarding the
 * calls that need a database type string.
 */
package org.zt.mybatis.dao;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

import org.zt.dao.PaginationSupport;

public interface BaseDao {
    /**
     * 公用查询：
     * 返回所有查询结果<br/>
     */
    public List findBySql(String sql);

    /**
     * 公用查询：
     * 返回所有查询结果的列表
     */
    public List selectBySql(String sql);

    /**
     * 公用查询：
     * 返回SQL唯一一行的所有字段
     */
    public Object[] findOnlyRowBySql(String sql);

    /**
     * 公用查询：
     * 返回SQL唯一一行的第一个字段，比如记录总数，如select count(1) from table1 或单个字段值
     */
    public Object findOnlyFieldBySql(String sql);

    /**
     * 公用方法：
     * 获取指定SEQUENCE的下一个值
     */
    public String getSequenceByName(String sequencename);

    /**
     * 公用方法：
     * 获取数据库系统时间
     */
    public Date getDateBaseTime();

    /**
     * 公用方法：
     * 获取数据库系统日期
     */
    public Date getDateBaseDate();

    /**
     * 公用方法：
     * 按指定格式取得数据库系统时间字符串
     */
    public String getDateBaseTimeStr(String dateFormatPatten);

    /**
     * 公用更新方法：
     * 公用SQL更新,例如add,update,delete,alter等
     */
    public int doSql(String sql);

    /**
     * 公用更新方法：
     * 批量执行公用SQL更新,如插入删除更新等
     */
    public int doSql(String[] sqls);

    /**
     * 公用查询方法：
     * 根据查询字符串分页查询满足条件的记录
     */
    public PaginationSupport findPagination(String hsqlOrsql, String hsqlOrsql_CountField, int startIndex, int pagesize, String primarykey);

    /**
     * 公用查询方法：
     * 根据查询字符串分页查询满足条件的记录，并且JSON输出
     */
    public JSONObject findPagination_JSON(String hsqlOrsql, String hsqlOrsql_CountField, int startIndex, int pagesize, String primarykey);

    /**
     * Unlike the five-argument findPagination it takes no separate count-query string; the
     * CommonDAOImpl classes pass their DATEBASE_CURRENTLY value with it.
     */
    public PaginationSupport findPagination(String sql, int startIndex, int pagesize, String primarykey);


    /**
     * 公用查询方法：
     * 用于jasperreport报表，返回指定行数的内容
     */
    public List findJasperReportsBySql(String hsqlOrsql, int rows);

    /**
     * 公用查询方法：
     * 返回以Map为元素的集合
     */
    public List findBySql_Map(String sql);

    //    执行存储过程
    public List execProcedure(String procedureName, List inParams, List outParams);

    //根据mapper-mybatis中的语句名，执行相应的存储过程
    public List execProcedureByMethodName(String methodName);

    /**
     * Overload of the one-argument form that also takes input and output parameter lists, as
     * execProcedure does.
     */
    public List execProcedureByMethodName(String methodName, List lstInParams, List lstOutParams);

    //执行函数
    public List execFunction(String funcName, List inParams, List outParams);

}
