/*
 * Marker interface that adds no methods and exposes the full BaseDao contract under the CommonDAO5
 * type.
 */
package org.zt.dao;

public interface CommonDAO5 extends BaseDao {
}
