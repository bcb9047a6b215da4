/*
 * Marker interface that adds no methods and exposes the full BaseDao contract under the CommonDAO2
 * type.
 */
package org.zt.dao;

public interface CommonDAO2 extends BaseDao {
}
