/*
 * Adds nothing to BaseDao; it exists as the type CommonDAOImpl4 implements.
 */
package org.zt.mybatis.dao;

public interface CommonDAO4 extends BaseDao {
}
