/*
 * Adds nothing to BaseDao; it exists as the type CommonDAOImpl2 implements.
 */
package org.zt.mybatis.dao;

public interface CommonDAO2 extends BaseDao {
}
