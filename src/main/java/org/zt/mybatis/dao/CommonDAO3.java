/*
 * Adds nothing to BaseDao; it exists as the type CommonDAOImpl3 implements.
 */
package org.zt.mybatis.dao;

public interface CommonDAO3 extends BaseDao {
}
