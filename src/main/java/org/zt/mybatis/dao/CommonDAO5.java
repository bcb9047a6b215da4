/*
 * Adds nothing to BaseDao; it exists as the type CommonDAOImpl5 implements.
 */
package org.zt.mybatis.dao;

public interface CommonDAO5 extends BaseDao {
}
