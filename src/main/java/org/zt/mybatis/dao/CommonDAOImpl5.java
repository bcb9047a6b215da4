/*
 * Implements CommonDAO5 on BaseDaoImpl as CommonDAOImpl does, forwarding the declared calls with
 * its own static DATEBASE_CURRENTLY string appended as the last argument; the other BaseDao
 * methods are inherited.
 */
package org.zt.mybatis.dao;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import org.zt.common.CommonException;
import org.zt.dao.PaginationSupport;

public class CommonDAOImpl5 extends BaseDaoImpl implements CommonDAO5 {
    /**
     * Static, so one value serves all instances of this class; the fields of the other
     * CommonDAOImpl classes are separate.
     */
    public static String DATEBASE_CURRENTLY = "oracle";

    /**
     * Every later call on any instance uses the new value, which is stored unchecked.
     */
    public static void setDATEBASE_CURRENTLY(String DATEBASE_CURRENTLY_TEMP) {
        DATEBASE_CURRENTLY = DATEBASE_CURRENTLY_TEMP;
    }

    public Object[] findOnlyRowBySql(String sql) {
        try {
            return super.findOnlyRowBySql(sql, DATEBASE_CURRENTLY);
        } catch (Exception e) {
            // Failures become a CommonException holding this class name and the cause's message;
            // the cause object is not kept.
            throw new CommonException("the findOnlyRowBySql Method in " + this.getClass().getName() + " occur error: " + e.getMessage());
        }
    }

    public Object findOnlyFieldBySql(String sql) {
        try {
            return super.findOnlyFieldBySql(sql, DATEBASE_CURRENTLY);
        } catch (Exception e) {
            throw new CommonException("the findOnlyObjectBySql Method in " + this.getClass().getName() + " occur error: " + e.getMessage());
        }
    }

    public String getSequenceByName(String sequencename) {
        try {
            // Lacking super, this still calls the inherited two-argument overload, as this class
            // declares only the one-argument form.
            return getSequenceByName(sequencename, DATEBASE_CURRENTLY);
        } catch (Exception e) {
            throw new CommonException("the getSequenceByName Method in " + this.getClass().getName() + " occur error: " + e.getMessage());
        }
    }

    /**
     * The time, date and pagination methods do not catch, so superclass exceptions propagate
     * unwrapped.
     */
    public Date getDateBaseTime() {
        return super.getDateBaseTime(DATEBASE_CURRENTLY);
    }

    public Date getDateBaseDate() {
        return super.getDateBaseDate(DATEBASE_CURRENTLY);
    }

    public String getDateBaseTimeStr(String dateFormatPatten) {
        return super.getDateBaseTimeStr(dateFormatPatten, DATEBASE_CURRENTLY);
    }

    public PaginationSupport findPagination(String hsqlOrsql, String hsqlOrsql_CountField, int startIndex, int pagesize, String primarykey) {
        return super.findPagination(hsqlOrsql, hsqlOrsql_CountField, startIndex, pagesize, primarykey, DATEBASE_CURRENTLY);
    }

    public JSONObject findPagination_JSON(String hsqlOrsql, String hsqlOrsql_CountField, int startIndex, int pagesize, String primarykey) {
        return super.findPagination_JSON(hsqlOrsql, hsqlOrsql_CountField, startIndex, pagesize, primarykey, DATEBASE_CURRENTLY);
    }

    /**
     * This overload takes no separate count-query string, unlike the five-argument findPagination.
     */
    public PaginationSupport findPagination(String sql, int startIndex, int pagesize, String primarykey) {
        return super.findPagination(sql, startIndex, pagesize, primarykey, DATEBASE_CURRENTLY);
    }
}
