/*
 * Adds nothing to BaseDao; CommonDAOImpl implements it, and DeleteOldMessageFromMemory casts to
 * it.
 */
package org.zt.mybatis.dao;

public interface CommonDAO extends BaseDao {
}
