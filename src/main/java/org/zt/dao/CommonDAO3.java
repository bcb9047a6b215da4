/*
 * Marker interface that adds no methods and exposes the full BaseDao contract under the CommonDAO3
 * type.
 */
package org.zt.dao;

public interface CommonDAO3 extends BaseDao {
}
