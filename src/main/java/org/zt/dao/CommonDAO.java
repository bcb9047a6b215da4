/*
 * Marker interface that adds no methods and exposes the full BaseDao contract under the CommonDAO
 * type.
 */
package org.zt.dao;

public interface CommonDAO extends BaseDao {
}
