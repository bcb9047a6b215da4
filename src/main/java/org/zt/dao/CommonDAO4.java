/*
 * Marker interface that adds no methods and exposes the full BaseDao contract under the CommonDAO4
 * type.
 */
package org.zt.dao;

public interface CommonDAO4 extends BaseDao {
}
