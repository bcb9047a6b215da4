/*
 * Provides a Hibernate-backed data access base class in which every operation works through the
 * current session of the injected SessionFactory, so calls must happen where getCurrentSession can
 * return a session. Entity writes (single objects, lists and arrays) and criteria or HQL reads
 * call the session directly. Raw SQL reads, updates, SQL pagination, report data and stored
 * procedure or function calls are handed to Work objects that run on the session's JDBC connection
 * and fill a list or result holder passed in by the caller. Vendor helpers choose Oracle, DB2 or
 * MySQL SQL from a database type string and reduce to fetching one row or field through
 * findPagination. Most failures are rethrown as CommonException naming the method and class, and
 * large HQL or SQL results are appended to an optimisation log file.
 */
package org.zt.dao;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.zt.common.CommonException;
import org.zt.tools.DateUtil;
import org.zt.tools.FileIO;
import org.zt.tools.TextUtil;
import org.zt.tools.Tools;

/**
 * Keeps no per-call state apart from sessionFactory; each method resolves its session again
 * through getSpringSession rather than holding one in a field.
 */
public class BaseDaoImpl {

	/**
	 * The three database type constants are compared with equals against the databaseType
	 * argument; they are public static and not final, so reassigning one changes which branch
	 * every vendor-specific method takes.
	 */
	public static String DATEBASE_ORACLE = "oracle";

	public static String DATEBASE_MYSQL = "mysql";

	public static String DATEBASE_DB2 = "db2";
	/**
	 * 用于DB2对表获取序列号时使用，在kgl中配置的是DB2的SCHEMAS，向DB2转换时，记得改掉，改为自己DB2数据库的SCHEMAS
	 * */
	public static String DATEBASE_DB2_SCHEMAS = "KGL.";

	/**
	 * Must be set before any data method runs, because getSpringSession dereferences it with no
	 * null check.
	 */
	public SessionFactory sessionFactory;

	/**
	 * Threshold used by recordLargeAmountOfDataQueries: the comparison is strictly greater, so a
	 * result of 4999 rows is not logged and one of 5000 rows is.
	 */
	public static int LARGE_DATA_SIZE = 4999;

	/**
	 * get SessionFactory
	 * 
	 * @return SessionFactory
	 */
	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	/**
	 * set SessionFactory
	 * 
	 * @param sessionFactory
	 *            sessionFactory
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/**
	 * 返回当前Session
	 * 
	 * @return Session session
	 */
	public Session getSpringSession() {
		// Every data method obtains its session here, so all of them share the session bound to
		// the current context; nothing in this class opens, closes or commits a session.
		return sessionFactory.getCurrentSession();
	}

	/**
	 * 大数据量查询记录
	 * 
	 * @param query
	 *            当前查询
	 * @param dataSize
	 *            返回数据量
	 */
	protected void recordLargeAmountOfDataQueries(String query, int dataSize) {
		// Any exception, including a failure to build the message or write the file, is swallowed,
		// so logging can never disturb the query that triggered it.
		try {
			// Example: findByHql returning 6000 rows passes 6000 here, which exceeds 4999, so two
			// lines are written; a 200-row result writes nothing.
			if (dataSize > LARGE_DATA_SIZE) {
				List writeStringList = new ArrayList();
				// The first entry is a timestamped warning carrying the row count; the second
				// entry is the query text, so each logged query takes two lines in the file.
				writeStringList.add(new StringBuilder().append(
						DateUtil.getNowTime()).append(
						"---当前查询返回").append(dataSize).append(
						"条记录，可能存在性能问题，其执行脚本为：").toString());
				writeStringList.add(query);
				FileIO.AppendedToTheFile("zt_Optimization.log", writeStringList);
			}
		} catch (Exception ex) {}
	}

	/**
	 * 与数据库保持缓存的同步
	 */
	public void flush() {
		// Pushes changes held in the current session to the database without committing them,
		// which makes them visible to raw SQL that runs through doWork on the same connection.
		Session session = this.getSpringSession();
		session.flush();
	}

	/**
	 * insert record into databases
	 * 
	 * @param obj
	 *            entity
	 * @throws CommonException
	 * @return Object
	 */
	public Object insert(Object obj) {
		// save makes the passed instance persistent in the current session and the same instance
		// is returned; the INSERT may be deferred until the session flushes, depending on the
		// identifier strategy.
		try {
			Session session = this.getSpringSession();
			session.save(obj);
			return obj;
		} catch (Exception ex) {
			throw new CommonException("the insert Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the insert Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * update record in databases
	 * 
	 * @param obj
	 *            entitiy
	 * @throws CommonException
	 * @return Object
	 */
	public Object update(Object obj) {
		try {
			Session session = this.getSpringSession();
			// update reattaches a detached instance; Hibernate rejects it when a different
			// instance with the same identifier is already in the session, and that failure
			// arrives here as CommonException.
			session.update(obj);
			return obj;
		} catch (Exception ex) {
			throw new CommonException("the update Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the update Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * update record in databases
	 * 
	 * @param obj
	 *            entitiy
	 * @throws CommonException
	 * @return Object
	 */
	public Object merge(Object obj) {
		try {
			Session session = this.getSpringSession();
			// merge copies the state onto a managed instance and returns that instance, not the
			// argument; callers should continue with the returned object.
			return session.merge(obj);
		} catch (Exception ex) {
			throw new CommonException("the merge Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the merge Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * delete record in databases
	 * 
	 * @param obj
	 *            entity
	 * @throws CommonException
	 */
	public void delete(Object obj) {
		try {
			Session session = this.getSpringSession();
			// The row is removed when the session flushes, not necessarily at this call.
			session.delete(obj);
		} catch (Exception ex) {
			throw new CommonException("the delete Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the delete Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * insert records into databases
	 * 
	 * @param entitiys
	 *            entities
	 * @throws CommonException
	 * @return boolean
	 */
	public boolean insert(List entitiys) {
		// Saves the elements one by one in the same session; when one fails, the elements saved
		// before it stay pending in the session, and whether they are rolled back depends on the
		// surrounding transaction.
		try {
			Session session = this.getSpringSession();
			for (int i = 0; i < entitiys.size(); i++) {
				session.save(entitiys.get(i));
			}
			// The method only ever returns true; any failure is thrown instead. An empty list does
			// nothing and still returns true, while a null list fails on size() and is wrapped.
			return true;
		} catch (Exception ex) {
			throw new CommonException("the insert Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the insert Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * update records in databases
	 * 
	 * @param entitiys
	 *            entities
	 * @throws CommonException
	 * @return boolean
	 */
	public boolean update(List entitiys) {
		try {
			Session session = this.getSpringSession();
			for (int i = 0; i < entitiys.size(); i++) {
				// Each element goes through session.update separately, with the same rules as the
				// single-object update.
				session.update(entitiys.get(i));
			}
			return true;
		} catch (Exception ex) {
			throw new CommonException("the update Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the update Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * update records in databases
	 * 
	 * @param entitiys
	 *            entities
	 * @throws CommonException
	 * @return boolean
	 */
	public boolean merge(List entitiys) {
		// The managed copies returned by merge are discarded, so the objects in the list remain
		// detached after this call.
		try {
			Session session = this.getSpringSession();
			for (int i = 0; i < entitiys.size(); i++) {
				session.merge(entitiys.get(i));
			}
			return true;
		} catch (Exception ex) {
			throw new CommonException("the merge Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the merge Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * delete records in databases
	 * 
	 * @param entitiys
	 *            entities
	 * @throws CommonException
	 * @return boolean
	 */
	public boolean delete(List entitiys) {
		try {
			Session session = this.getSpringSession();
			for (int i = 0; i < entitiys.size(); i++) {
				session.delete(entitiys.get(i));
			}
			return true;
		} catch (Exception ex) {
			throw new CommonException("the delete Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the delete Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * insert records into databases
	 * 
	 * @param entitiys
	 *            entities
	 * @throws CommonException
	 * @return boolean
	 */
	public boolean insert(Object[] entitiys) {
		try {
			Session session = this.getSpringSession();
			// Same loop as the list version over an array; a null element makes save fail, and
			// that failure is wrapped as CommonException.
			for (int i = 0; i < entitiys.length; i++) {
				session.save(entitiys[i]);
			}
			return true;
		} catch (Exception ex) {
			throw new CommonException("the insert Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the insert Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * update records in databases
	 * 
	 * @param entitiys
	 *            entities
	 * @throws CommonException
	 * @return boolean
	 */
	public boolean update(Object[] entitiys) {
		try {
			Session session = this.getSpringSession();
			for (int i = 0; i < entitiys.length; i++) {
				session.update(entitiys[i]);
			}
			return true;
		} catch (Exception ex) {
			throw new CommonException("the update Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the update Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * update records in databases
	 * 
	 * @param entitiys
	 *            entities
	 * @throws CommonException
	 * @return boolean
	 */
	public boolean merge(Object[] entitiys) {
		try {
			Session session = this.getSpringSession();
			for (int i = 0; i < entitiys.length; i++) {
				// As with the list merge, the managed copies are dropped and the array elements
				// are left unchanged.
				session.merge(entitiys[i]);
			}
			return true;
		} catch (Exception ex) {
			throw new CommonException("the merge Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the merge Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * delete records in databases
	 * 
	 * @param entitiys
	 *            entities
	 * @throws CommonException
	 * @return boolean
	 */
	public boolean delete(Object[] entitiys) {
		try {
			Session session = this.getSpringSession();
			for (int i = 0; i < entitiys.length; i++) {
				// Deletes are issued in array order; when one fails, the earlier ones are already
				// scheduled in the session.
				session.delete(entitiys[i]);
			}
			return true;
		} catch (Exception ex) {
			throw new CommonException("the delete Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the delete Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * delete a record by id
	 * 
	 * @param obj
	 *            entity class
	 * @param id
	 *            the key of table ,long
	 * @exception CommonException
	 */
	public void delete(Class obj, Long id) {
		try {
			Session session = this.getSpringSession();
			// The entity is loaded first so that the delete goes through a managed instance;
			// getEntityById gives null when no row has this id.
			Object vo = this.getEntityById(obj, id);
			session.delete(vo);
		} catch (Exception ex) {
			throw new CommonException("the delete Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the delete Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * delete a record by id
	 * 
	 * @param obj
	 *            entity class
	 * @param id
	 *            the key of table ,String
	 * @exception CommonException
	 */
	public void delete(Class obj, String id) {
		try {
			Session session = this.getSpringSession();
			// Same as the Long overload, but looks the row up with a String key.
			Object vo = this.getEntityById(obj, id);
			session.delete(vo);
		} catch (Exception ex) {
			throw new CommonException("the delete Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the delete Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * delete entities by list
	 * 
	 * @param hql
	 *            ,hql of Query
	 * @param type
	 *            parameter types
	 * @param params
	 *            parameter values
	 * @exception CommonException
	 */
	public void deleteEntityByBatch(String hql, List type, List params) {
		// Binds params by position according to the matching type name, which is compared in lower
		// case. A name outside the handled set (for example "long" or "integer") leaves that
		// position unbound. The loop is driven by type, so params needs at least as many entries.
		try {
			Session session = this.getSpringSession();
			Query query = session.createQuery(hql);
			for (int i = 0; i < type.size(); i++) {
				if (type.get(i).toString().toLowerCase().equals("binary")) {
					query.setBinary(i, (byte[]) params.get(i));
				}
				if (type.get(i).toString().toLowerCase().equals("boolean")) {
					// Only a value equal to the String "true" binds true; anything else, including
					// objects of other types, binds false.
					query.setBoolean(i, (params.get(i).equals("true")) ? true
							: false);
				}
				if (type.get(i).toString().toLowerCase().equals("calendar")) {
					query.setCalendar(i, (Calendar) params.get(i));
				}
				if (type.get(i).toString().toLowerCase().equals("character")) {
					// Tools.processNull turns the value into a String and only its first character
					// is bound; an empty string makes charAt(0) throw, and that is rethrown as
					// CommonException.
					String value = Tools.processNull(params.get(i));
					char temp = value.charAt(0);
					query.setCharacter(i, temp);
				}
				if (type.get(i).toString().toLowerCase().equals("date")) {
					query.setDate(i, (Date) params.get(i));
				}
				if (type.get(i).toString().toLowerCase().equals("double")) {
					// The value must be a String that parses as a double, for example "12.5" binds
					// 12.5; a Double object fails the cast.
					query.setDouble(i, (Double.valueOf((String) params.get(i)))
							.doubleValue());
				}
				if (type.get(i).toString().toLowerCase().equals("string")) {
					// Any object is accepted here because toString is used, for example Integer 7
					// binds "7".
					query.setString(i, params.get(i).toString());
				}
				if (type.get(i).toString().toLowerCase().equals("text")) {
					query.setText(i, params.get(i).toString());
				}
				if (type.get(i).toString().toLowerCase().equals("time")) {
					query.setTime(i, (Date) params.get(i));
				}
				if (type.get(i).toString().toLowerCase().equals("timestamp")) {
					query.setTimestamp(i, (Timestamp) params.get(i));
				}
			}
			// The statement may be any HQL update or delete; the count of affected rows that
			// executeUpdate returns is discarded.
			query.executeUpdate();
		} catch (Exception ex) {
			throw new CommonException("the deleteEntityByBatch Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the deleteEntityByBatch Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * delete all entities
	 * 
	 * @param obj
	 *            Example: coupanDao.deleteAll(Coupan.class). /
	 *            thisDao.deleteAll(Class entityClass)
	 */

	public void deleteAll(Class obj) {
		// The session is obtained outside the try, so a failure to get it is thrown unwrapped
		// instead of as CommonException.
		Session session = this.getSpringSession();
		String queryString = "";
		try {
			// The fully qualified class name is used as the entity name, for example "FROM
			// org.zt.model.Coupan"; every row is loaded into the session and then deleted one
			// instance at a time, so per-entity delete handling applies to each.
			queryString = new StringBuilder("FROM ").append(obj.getName())
					.toString();
			for (Object entity : session.createQuery(queryString).list()) session.delete(entity);
		} catch (Exception ex) {
			throw new CommonException("the deleteAll Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the deleteAll Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * delete all entirys
	 * 
	 * @param obj
	 *            collection of entities
	 * @exception CommonException
	 */
	public void deleteAll(Collection obj) {
		try {
			Iterator iterator = obj.iterator();
			// The loop counts by size() but moves the iterator, so the two stay in step only while
			// the collection is not changed during the loop; an empty collection deletes nothing.
			for (int i = 0; i < obj.size(); i++) {
				this.getSpringSession().delete(iterator.next());
			}
		} catch (Exception ex) {
			throw new CommonException("the deleteAll Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the deleteAll Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * get a record object by complex key
	 * 
	 * @param entityName
	 * @param id
	 * @exception CommonException
	 * @return Object
	 */
	public Object getBySerializableId(String entityName, Serializable id) {
		// Looks the entity up by its entity name rather than by its class, with any Serializable
		// id such as a composite key object.
		Object entity = null;
		Session session = this.getSpringSession();
		try {
			// session.get checks the session first and returns null when no row matches, so a
			// missing record comes back as null rather than as an exception.
			entity = session.get(entityName, id);
		} catch (Exception ex) {
			throw new CommonException("the getBySerializableId Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the getBySerializableId Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
		return entity;
	}

	/**
	 * get a record object by id(Long)
	 * 
	 * @param entityClass
	 * @param id
	 *            the key of table ID ,Long
	 * @exception CommonException
	 * @return Object
	 */
	public Object getEntityById(Class entityClass, Long id) {
		Object entity = null;
		Session session = this.getSpringSession();
		try {
			// Returns null for an unknown id, which delete(Class, Long) passes straight on to
			// session.delete.
			entity = session.get(entityClass, id);
		} catch (Exception ex) {
			throw new CommonException("the getEntityById Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the getEntityById Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
		return entity;
	}

	/**
	 * get a record object by id(String)
	 * 
	 * @param entityClass
	 *            ,e.g.Test.class
	 * @param id
	 *            the key of table ID ,String
	 * @exception CommonException
	 * @return Object
	 */
	public Object getEntityById(Class entityClass, String id) {
		Object entity = null;
		Session session = this.getSpringSession();
		try {
			entity = session.get(entityClass, id);
		} catch (Exception ex) {
			throw new CommonException("the getEntityById Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the getEntityById Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
		return entity;
	}

	/**
	 * 根据实体某一属性查询
	 * 
	 * param entityClass The clazz to find all instances for.
	 * @param propertyName
	 * @param value
	 * @return
	 */
	public Object getEntityByColumn(Class entityClass, String propertyName,
			Object value) {
		// Although the return type is Object, the value assigned is the whole List from
		// findByCriteria, so callers receive a list of every matching entity, which may be empty,
		// and not a single entity.
		Object entity = null;
		try {
			DetachedCriteria dc = DetachedCriteria.forClass(entityClass);
			// A null propertyName throws here and is wrapped; the match is an equality test on the
			// mapped property, not on the column name.
			dc.add(Expression.eq(propertyName.toString(), value));
			entity = this.findByCriteria(dc);
		} catch (Exception ex) {
			throw new CommonException("the getEntityByColumn Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the getEntityByColumn Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
		return entity;
	}

	/**
	 * Find instances based on Criteria,you can only specify criteria
	 * 
	 * @param detachedCriteria
	 *            Criteria to be executed
	 * @return List of matching objects
	 */
	public List findByCriteria(DetachedCriteria detachedCriteria) {
		List list = null;
		Session session = this.getSpringSession();
		try {
			// The detached criteria is bound to the current session on each call; unlike
			// findByHql, the result size is not checked against the large-data log.
			Criteria criteria = detachedCriteria.getExecutableCriteria(session);
			list = criteria.list();
			return list;
		} catch (Exception ex) {
			throw new CommonException("the findByCriteria Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the findByCriteria Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * Find instances based on Criteria, the list of match objects are returned
	 * by all arguments you assign to criteria
	 * 
	 * @param detachedCriteria
	 * @param orderList
	 *            order conditions,Please refer to <code>Order</code> of
	 *            examples
	 * @return List of matching objects
	 */
	public List findByCriteria(DetachedCriteria detachedCriteria, List orderList) {
		List list = null;
		Session session = this.getSpringSession();
		try {
			Criteria criteria = detachedCriteria.getExecutableCriteria(session);
			// Orders are appended after any order already on the criteria, in list order; each
			// element must be an Order, otherwise the cast fails and is wrapped.
			if (orderList != null) {
				for (int i = 0; i < orderList.size(); i++) {
					criteria.addOrder((Order) orderList.get(i));
				}
			}
			list = criteria.list();
			return list;
		} catch (Exception ex) {
			throw new CommonException("the findByCriteria Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the findByCriteria Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * 根据HQL查询数据
	 * 
	 * @param strHql
	 * @return
	 */
	public List findByHql(String strHql) {
		List list = null;
		Session session = this.getSpringSession();
		try {
			// No parameters are bound, so every value must already be embedded in the HQL text.
			Query query = session.createQuery(strHql);
			list = query.list();
		} catch (Exception ex) {
			throw new CommonException("the findByHql Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the findByHql Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
		// Logging happens after the try, once the query has succeeded;
		// recordLargeAmountOfDataQueries swallows its own errors anyway.
		if (list != null) {
			recordLargeAmountOfDataQueries(strHql, list.size());
		}
		return list;
	}

	/**
	 * 根据SQL查询数据
	 * 
	 * @param strSql
	 * @return
	 */
	public List findBySql(String strSql) {
		List list = null;
		Session session = this.getSpringSession();
		try {
			// A native SQL query without declared scalars or entities: each row comes back as an
			// Object[] when several columns are selected, or as the bare value when only one is
			// selected.
			Query query = session.createSQLQuery(strSql);
			list = query.list();
		} catch (Exception ex) {
			throw new CommonException("the findBySql Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the findBySql Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
		if (list != null) {
			recordLargeAmountOfDataQueries(strSql, list.size());
		}
		return list;
	}

	/**
	 * 根据SQL查询数据,该方法返回的是一个Object[]类型的List实例
	 * 
	 * @param sql
	 * @return
	 */
	public List selectBySql(String sql) {
		List list = new ArrayList();
		Session session = this.getSpringSession();
		// SelectBySqlWork runs on the session's JDBC connection and fills the list created above;
		// nothing here wraps its failures, so whatever doWork throws reaches the caller unchanged.
		session.doWork(new SelectBySqlWork(this, sql, list));
		return list;
	}

	/**
	 * 根据HSQL查询出唯一的一行数据,该方法返查询后面记录再转Oject[]
	 * 
	 * @param hql
	 * @return
	 */
	public Object findOnlyRowByHql(String hql) {
		try {
			// Calls findPaginationByHql with keyword "" (which appends only a trailing space),
			// pageSize 1 and startIndex 0, so exactly the first row is fetched; countRows still
			// runs a separate count query first.
			PaginationSupport ps = this.findPaginationByHql(hql, "", 1, 0, "");
			List list = ps.getItems();
			// Further rows are ignored rather than rejected, so a query matching several rows
			// returns whichever one comes first in its order.
			if (list != null && list.size() > 0)
				return list.get(0);
			else
				return null;
		} catch (Exception ex) {
			throw new CommonException("the findOnlyRowByHql Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * 根据HSQL查询出唯一的一行数据,且只返回第一个字段的值
	 * 
	 * @param hql
	 * @return
	 */
	public Object findOnlyFieldByHql(String hql) {
		try {
			Object obj = this.findOnlyRowByHql(hql);
			if (obj != null) {
				// A multi-column select arrives as Object[] and yields its first element; a single
				// selected value or an entity comes back as itself. An empty array falls through
				// to null.
				if (obj instanceof Object[]) {
					Object[] objs = (Object[]) obj;
					if (objs != null && objs.length > 0)
						return objs[0];
				} else {
					return obj;
				}
			}
			return null;
		} catch (Exception ex) {
			// Only Exception is caught here, so Errors pass through unwrapped; the stack trace is
			// printed before wrapping.
			ex.printStackTrace();
			throw new CommonException("the findOnlyFieldByHql Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}
	
	/**
	 * 根据SQL查询出唯一的一行数据
	 * 
	 * @param sql
	 * @return
	 */
	public Object[] findOnlyRowBySql(String sql, String databaseType) {
		try {
			List list = null;
			// Each vendor branch passes a dummy one-row statement as instructionSql and the
			// caller's SQL as realSql to findPagination, with pageSize 1 and startIndex 0. An
			// unrecognised databaseType leaves list null and the method returns null; a null
			// databaseType throws NullPointerException, which is wrapped.
			if (databaseType.equals(BaseDaoImpl.DATEBASE_ORACLE))
				list = this.findPagination("select 1 from dual ", sql, 1, 0,
						"", databaseType).getItems();
			else if (databaseType.equals(BaseDaoImpl.DATEBASE_DB2)) {
				list = this.findPagination(
						"select 1 from sysibm.sysdummy1 ", sql, 1, 0, "",
						databaseType).getItems();
			} else if (databaseType.equals(BaseDaoImpl.DATEBASE_MYSQL))
				list = this.findPagination("select 1 from dual ", sql, 1, 0,
						"", databaseType).getItems();
			// The first row must be an Object[] or the cast fails and is wrapped; further rows are
			// ignored.
			if (list != null && list.size() > 0)
				return (Object[]) list.get(0);
			else
				return null;
		} catch (Exception ex) {
			throw new CommonException("the findOnlyRowBySql Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * 根据SQL查询出唯一的一行数据,且只返回第一个字段的值
	 * 
	 * @param sql
	 * @return
	 */
	public Object findOnlyFieldBySql(String sql, String databaseType) {
		try {
			// Returns the first column of the first row, or null when there is no row or the row
			// is empty.
			Object[] objs = this.findOnlyRowBySql(sql, databaseType);
			if (objs != null && objs.length > 0)
				return objs[0];
			else
				return null;
		} catch (Exception ex) {
			throw new CommonException("the findOnlyFieldBySql Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * 根据序列名和数据库类型获取下一序列值
	 * 
	 * @param sequenceName
	 *            序列名
	 * @param databaseType
	 *            数据库类型
	 * @return 下一序列值
	 */
	public String getSequenceByName(String sequenceName, String databaseType) {
		String sequence = "";
		try {
			// Oracle builds "select NAME.nextval from dual"; the value must come back as a
			// BigDecimal, otherwise the cast fails, and a null result fails on toString. Both are
			// wrapped as CommonException.
			if (databaseType.equals(BaseDaoImpl.DATEBASE_ORACLE)) {
				BigDecimal bd = (BigDecimal) this.findOnlyFieldBySql("select "
						+ sequenceName + ".nextval from dual", databaseType);
				sequence = bd.toString();
			} else if (databaseType.equals(BaseDaoImpl.DATEBASE_DB2)) {
				// DB2 puts DATEBASE_DB2_SCHEMAS directly in front of the name, for example SEQ_A
				// becomes "values nextval for KGL.SEQ_A".
				BigDecimal bd = (BigDecimal) this
						.findOnlyFieldBySql("values nextval for "
								+ BaseDaoImpl.DATEBASE_DB2_SCHEMAS
								+ sequenceName, databaseType);
				sequence = bd.toString();
			} else if (databaseType.equals(BaseDaoImpl.DATEBASE_MYSQL)) {
				// MySQL calls a nextval(name) function and accepts any returned type through
				// toString; an unrecognised databaseType leaves sequence as the empty string.
				sequence = this.findOnlyFieldBySql("select nextval(" + sequenceName + ")", databaseType).toString();
			}
			return sequence;
		} catch (Exception ex) {
			throw new CommonException("the getSequenceByName Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * 获取数据库时间
	 * 
	 * @return Date
	 * @throws CommonException
	 */
	public Date getDateBaseTime(String databaseType) {
		// Each branch asks the database to format its own current time into the same
		// year-month-day hour:minute:second text, so DateUtil.formatDateTime parses one layout
		// whatever the vendor; an unknown databaseType returns null.
		if (databaseType.equals(BaseDaoImpl.DATEBASE_ORACLE)) {
			String temp = (String) this
					.findOnlyFieldBySql(
							"select to_char(sysdate,'yyyy-mm-dd HH24:mi:ss') from dual",
							databaseType);
			// There is no try here, so CommonException from the lower calls, or a
			// ClassCastException when the field is not a String, reaches the caller as it is.
			return DateUtil.formatDateTime(temp);
		} else if (databaseType.equals(BaseDaoImpl.DATEBASE_DB2)) {
			String temp = (String) this
					.findOnlyFieldBySql(
							"select to_char(current timestamp,'yyyy-mm-dd HH24:mi:ss') from sysibm.sysdummy1",
							databaseType);
			return DateUtil.formatDateTime(temp);
		} else if (databaseType.equals(BaseDaoImpl.DATEBASE_MYSQL)) {
			String temp = (String) this.findOnlyFieldBySql(
					"select DATE_FORMAT(now(),'%Y-%m-%d %T') from dual",
					databaseType);
			return DateUtil.formatDateTime(temp);
		}
		return null;
	}

	/**
	 * 获取数据库日期
	 * 
	 * @return
	 */
	public Date getDateBaseDate(String databaseType) {
		// Oracle and MySQL request an explicit year-month-day pattern; the DB2 branch passes no
		// pattern, so its text is whatever DB2 produces for a date by default.
		if (databaseType.equals(BaseDaoImpl.DATEBASE_ORACLE)) {
			String temp = (String) this.findOnlyFieldBySql(
					"select to_char(sysdate,'yyyy-mm-dd') from dual",
					databaseType);
			return DateUtil.formatDate(temp);
		} else if (databaseType.equals(BaseDaoImpl.DATEBASE_DB2)) {
			String temp = (String) this.findOnlyFieldBySql(
					"select to_char(current date) from sysibm.sysdummy1",
					databaseType);
			return DateUtil.formatDate(temp);
		} else if (databaseType.equals(BaseDaoImpl.DATEBASE_MYSQL)) {
			String temp = (String) this.findOnlyFieldBySql(
					"select DATE_FORMAT(now(),'%Y-%m-%d') from dual",
					databaseType);
			return DateUtil.formatDate(temp);
		}
		// Reached only when databaseType matches none of the three constants.
		return null;
	}

	/**
	 * 获取数据库时间(指定格式)
	 * 
	 * @param sf
	 *            String
	 * @return String
	 */
	public String getDateBaseTimeStr(String sf, String databaseType) {
		// sf is the output pattern handed to DateUtil.formatDate; for an unknown databaseType the
		// time passed on is null.
		return DateUtil.formatDate(this.getDateBaseTime(databaseType), sf);
	}

	/**
	 * 执行SQL语句主要是更新数据 for Statement need execute
	 * 
	 * @param sql
	 *            String
	 * @return int
	 */
	public int doSql(String sql) {
		Session session = this.getSpringSession();
		try {
			// DoSqlWork runs on the session's JDBC connection and exposes its result through
			// getReturn after doWork finishes. Pending session changes are not flushed first,
			// unlike execProcedure, so call flush() when the SQL must see them.
			ReTurnWork returnValue = new DoSqlWork(sql);
			session.doWork(returnValue);
			// getReturn must yield an Integer; a null unboxes to NullPointerException, which is
			// printed and wrapped.
			return ((Integer) returnValue.getReturn()).intValue();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommonException("the doSql Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the doSql Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * 根据SQL数组执行SQL语句,主要更新数据
	 * 
	 * @param sql
	 *            String[]
	 * @return int
	 */
	public int doSql(String[] sql) {
		Session session = this.getSpringSession();
		try {
			// The whole array is handed to one DoSqlArrayWork, so every statement runs on the same
			// connection within one doWork call.
			ReTurnWork returnValue = new DoSqlArrayWork(sql);
			session.doWork(returnValue);
			return ((Integer) returnValue.getReturn()).intValue();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommonException("the doSql(String[] sql) Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		} catch (Throwable ex) {
			throw new CommonException("the doSql(String[] sql) Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * 分页
	 * 
	 * @param criteria
	 *            ,pageSize:一页记录数,startIndex:开始记录
	 * @return pageList to pagination
	 * @throws CommonException
	 */
	public PaginationSupport findPagination(DetachedCriteria criteria,
			int pageSize, int startIndex) {
		PaginationSupport pageList = null;
		try {
			Session session = this.getSpringSession();
			Criteria executableCriteria = criteria
					.getExecutableCriteria(session);
			// The count is taken by putting a rowCount projection on the same executable criteria;
			// setProjection(null) then removes it so that the second query returns entities again.
			int rowCount = ((Number) executableCriteria.setProjection(
					Projections.rowCount()).uniqueResult()).intValue();
			executableCriteria.setProjection(null);
			// Example: 23 matching rows, pageSize 10, startIndex 20 gives 3 items, and
			// PaginationSupport receives 23 as the total.
			List results = executableCriteria.setFirstResult(startIndex)
					.setMaxResults(pageSize).list();
			pageList = new PaginationSupport(results, rowCount, pageSize,
					startIndex, "", "");
			return pageList;
		} catch (Exception ex) {
			throw new CommonException("the findPagination Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * 其实就是查询，只是加了分页。返回 PaginationSupport 对 象
	 * 
	 * @param criteria
	 *            ,pageSize:一页记录数,startIndex:开始记录
	 * @return pageList to pagination
	 * @throws CommonException
	 */
	public PaginationSupport findPagination(DetachedCriteria criteria,
			List orderList, int pageSize, int startIndex) {
		PaginationSupport pageList = null;
		try {
			Session session = this.getSpringSession();
			Criteria executableCriteria = criteria
					.getExecutableCriteria(session);
			int rowCount = ((Number) executableCriteria.setProjection(
					Projections.rowCount()).uniqueResult()).intValue();
			executableCriteria.setProjection(null);
			if (orderList != null) {
				for (int i = 0; i < orderList.size(); i++) {
					executableCriteria.addOrder((Order) orderList.get(i));
				}
			}
			// pageSize 0 means no limit: all rows from startIndex are returned, and
			// PaginationSupport is given a page size of 1, which keeps 0 out of it.
			if (pageSize == 0) {
				List results = executableCriteria.setFirstResult(startIndex)
						.list();
				pageList = new PaginationSupport(results, rowCount, 1,
						startIndex, "", "");
			} else {
				List results = executableCriteria.setFirstResult(startIndex)
						.setMaxResults(pageSize).list();
				pageList = new PaginationSupport(results, rowCount, pageSize,
						startIndex, "", "");
			}
			return pageList;
		} catch (Exception ex) {
			throw new CommonException("the findPagination Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * 其实就是查询，只是加了分页。返回 PaginationSupport 对 象
	 * 
	 * @param criteria
	 *            ,pageSize:一页记录数,startIndex:开始记录
	 * @return pageList to pagination
	 * @throws CommonException
	 */
	public PaginationSupport findPagination(DetachedCriteria criteria,
			List orderList, int pageSize, int startIndex, String columnTitle,
			String columnValue) {
		PaginationSupport pageList = null;
		try {
			Session session = this.getSpringSession();
			Criteria executableCriteria = criteria
					.getExecutableCriteria(session);
			int rowCount = ((Number) executableCriteria.setProjection(
					Projections.rowCount()).uniqueResult()).intValue();
			executableCriteria.setProjection(null);
			if (orderList != null) {
				for (int i = 0; i < orderList.size(); i++) {
					executableCriteria.addOrder((Order) orderList.get(i));
				}
			}
			// Same flow as the overload above, but pageSize is always applied and columnTitle and
			// columnValue are passed through to PaginationSupport.
			List results = executableCriteria.setFirstResult(startIndex)
					.setMaxResults(pageSize).list();
			pageList = new PaginationSupport(results, rowCount, pageSize,
					startIndex, columnTitle, columnValue);
			return pageList;
		} catch (Exception ex) {
			throw new CommonException("the findPagination Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * 动态型。就是查询部分字段，然后也有分页，最后返回 PaginationSupport 对 象
	 * 
	 * @param criteria
	 * @param sumfield
	 * @param orderList
	 * @param pageSize
	 * @param startIndex
	 * @return
	 */
	public PaginationSupport findPagination(DetachedCriteria criteria,
			Projection sumfield, List orderList, int pageSize, int startIndex,
			String columnTitle, String columnValue) {
		PaginationSupport pageList = null;
		try {
			Session session = this.getSpringSession();
			Criteria executableCriteria = criteria
					.getExecutableCriteria(session);
			// The count is taken before sumfield is applied, so rowCount counts matching rows, not
			// the rows the projection produces; with a grouping projection the two can differ.
			int rowCount = ((Number) executableCriteria.setProjection(
					Projections.rowCount()).uniqueResult()).intValue();
			executableCriteria.setProjection(null);

			if (orderList != null) {
				for (int i = 0; i < orderList.size(); i++) {
					executableCriteria.addOrder((Order) orderList.get(i));
				}
			}

			// The orders are added before the projection is set, and both apply to the page query.
			executableCriteria.setProjection(sumfield);
			List results = executableCriteria.setFirstResult(startIndex)
					.setMaxResults(pageSize).list();
			pageList = new PaginationSupport(results, rowCount, pageSize,
					startIndex, columnTitle, columnValue);
			return pageList;
		} catch (Exception ex) {
			throw new CommonException("the findPagination Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
	}

	/**
	 * 获取集合总数
	 * 
	 * @param session
	 * @param hqlName
	 * @return count
	 * @throws CommonException
	 */
	private int countRows(Session session, String hqlName) {
		Query query = null;
		List list = null;
		try {
			// Finds the first "from" in any case, cuts everything before it and prefixes select
			// count(*); for example "select u.name from User u where u.age > 1" becomes "select
			// count(*)  from  User u where u.age > 1", which drops the select clause, including a
			// select new form.
			int fromPosition = hqlName.toLowerCase().indexOf("from");

			String hql = "";

			/** **这里判断是否包含如：select new 对象*** */
			if (fromPosition != -1
					&& hqlName.substring(0, fromPosition).trim().length() != 0) {
				hql = "select count(*) ";
			} else {
				hql = "select count(*) ";
			}
			query = session.createQuery(hql
					+ " from "
					+ hqlName.substring(fromPosition
							+ "from".length()));
			list = query.list();
			// The count arrives as a number whose text is parsed into an int; an empty result
			// gives 0.
			if (!list.isEmpty()) {
				return Integer.parseInt(list.get(0).toString());
			}
		} catch (Exception e) {
			throw new CommonException("the getTotalNum Method in "
					+ this.getClass().getName() + " occur error: "
					+ e.getMessage());
		}
		return 0;
	}

	/**
	 * 分页查询多实体,多关键词
	 * 
	 * @param hqlName
	 * @param keyword
	 * @param pageSize
	 * @param startIndex
	 * @return PaginationSupport
	 * @throws CommonException
	 */
	public PaginationSupport findPaginationByHql(String hqlName, String keyword,
			int pageSize, int startIndex, String division) {
		PaginationSupport pageList = null;
		Session session = this.getSpringSession();
		try {
			// The keyword is appended after a space to both the count and the page query, so the
			// two always use the same text.
			int rowCount = countRows(session, keyword != null ? hqlName + " " + keyword : hqlName);
			String queryHql = hqlName;
			if (keyword != null) {
				queryHql += " " + keyword;
			}
			Query query = session.createQuery(queryHql);
			List results;
			// A zero or negative pageSize returns every row from startIndex with no limit.
			if (pageSize <= 0) {
				results = query.setFirstResult(startIndex).list();
			} else {
				int firstResult = startIndex;
				if (rowCount == 0) {
					firstResult = 0;
				} else {
					// Only a startIndex strictly greater than rowCount is moved. Example: rowCount
					// 23 and pageSize 10 give 2 + 1 - 1 = 2 and firstResult 20; rowCount 20 gives
					// 2 + 0 - 1 = 1 and firstResult 10.
					if (startIndex > rowCount) {
						// 开始记录超出总数时定位到最后一页
						int result = rowCount / pageSize
								+ (rowCount % pageSize == 0 ? 0 : 1) - 1;
						firstResult = result * pageSize;
					}
				}
				results = query.setFirstResult(firstResult)
						.setMaxResults(pageSize).list();
			}
			// PaginationSupport receives the original startIndex, not the adjusted firstResult,
			// with division in the column title position and null as the column value.
			pageList = new PaginationSupport(results, rowCount, pageSize,
					startIndex, division, null);
			if (pageList.getItems() != null) {
				// The logged text is hqlName without the keyword.
				this.recordLargeAmountOfDataQueries(hqlName, pageList
						.getItems().size());
			}
		} catch (Exception ex) {
			throw new CommonException("the findfindPaginationByHql Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
		return pageList;
	}

	/**
	 * 数据库分页查询
	 * 
	 * @param instructionSql
	 *            String 执行语句
	 * @param realSql
	 *            String 真正语句 同时组合新语句（查询记录数）
	 * @param pageSize
	 *            int 获取页面大小
	 * @param startIndex
	 *            int 开始记录数
	 * @param keyword
	 *            String 查询条件 为防止重复查询，使用真正语句获取真正值
	 * @return PaginationSupport 分页支持
	 * @throws CommonException
	 */
	public PaginationSupport findPagination(String instructionSql,
			String realSql, int pageSize, int startIndex, String keyword,
			String databaseType) {
		// The result object is created with pageSize first, and PaginationWork fills it during
		// doWork, so its contents depend on the work running to completion.
		PaginationSupport pageListResult = new PaginationSupport(pageSize);
		Session session = this.getSpringSession();
		try {
			session.doWork(new PaginationWork(this, instructionSql,
					databaseType, pageSize, realSql, startIndex,
					pageListResult, keyword));
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommonException("the findPagination Method in "
					+ this.getClass().getName() + " occur error: "
					+ ex.getMessage());
		}
		return pageListResult;
	}

	/**
	 * 数据库分页查询JSON
	 * 
	 * @param instructionSql
	 *            String 执行语句
	 * @param realSql
	 *            String 真正语句 同时组合新语句（查询记录数）
	 * @param pageSize
	 *            int 获取页面大小
	 * @param startIndex
	 *            int 开始记录数
	 * @param keyword
	 *            String 查询条件 为防止重复查询，使用真正语句获取真正值
	 * @return JSONObject 分页数据
	 * @throws CommonException
	 */
	public JSONObject findPagination_JSON(String instructionSql,
			String realSql, int pageSize, int startIndex, String keyword,
			String databaseType) {
		JSONObject result = new JSONObject();
		// pageSize and keyword are stored before the work runs; JsonPaginationWork then adds to
		// the same object. Failures here are not wrapped as CommonException.
		result.put("pageSize", pageSize);
		result.put("keyword", keyword);
		Session session = this.getSpringSession();
		session.doWork(new JsonPaginationWork(this, instructionSql, result,
				pageSize, startIndex, databaseType, realSql, keyword));
		return result;
	}

	/**
	 * 分页查询
	 * 
	 * @param databaseType
	 * @param pageSize
	 * @param startIndex
	 * @param division
	 * @param sql
	 * @return PaginationSupport
	 * @throws CommonException
	 */
	public PaginationSupport findPagination(String sql,
			int startIndex, int pageSize, String division, String databaseType) {
		// Unlike the other overloads, this one takes startIndex before pageSize, so the argument
		// order must be checked at each call.
		PaginationSupport pageListResult = new PaginationSupport(pageSize);
		Session session = this.getSpringSession();
		session.doWork(new SupportPaginationWork(this, databaseType, pageSize,
				sql, startIndex, pageListResult, division));
		return pageListResult;
	}

	/**
	 * 通过此方法可获得Jasper Reports数据源数据，key-value结构，区分大小写
	 * 
	 * @param sql
	 *            String 数据源语句
	 * @param num
	 *            intt Jasper Reports的重复列数量
	 * @return List<HashMap>
	 */
	public List findJasperReportsBySql(String sql, int num) {
		List list = new ArrayList();
		Session session = this.getSpringSession();
		// JasperReportsQueryWork fills the list created here on the session's connection, with num
		// passed on unchanged.
		session.doWork(new JasperReportsQueryWork(sql, list, num));
		return list;
	}

	/**
	 * SELECT TABLE_ID "岗位ID",AAA FROM SERVICE_JOBPOST t查询结果样例
	 * 
	 * @param sql
	 * @return HashMap "岗位ID" 21 AAA 27 注意key值区分大小写
	 */
	public List findBySql_Map(String sql) {
		List list = new ArrayList();
		Session session = this.getSpringSession();
		// MapQueryWork adds one entry per result row to this list; failures from doWork are not
		// wrapped.
		session.doWork(new MapQueryWork(sql, list));
		return list;
	}

	/**
	 * 存储过程调用方式 List a=new ArrayList(); a.add(LogMng.INI_FSERVICEID_CODE);
	 * List b=new ArrayList(); b.add(Hibernate.BIG_DECIMAL); List
	 * c=
	 * dao.execProcedure("{call GET_SERVICETABLE_BY_FSERVICEID(?, ?,?,?) }",a,b);最近一个是返回的参数值,
	 * c中 1.Procedure，Function类型支持PROCEDURE 为存储过程，FUNCTION 为 函数 2.如果需要输入参数需要类
	 * 型判断过程:此方法是有固定参数的类型; 已知MYSLQ PROCEDURE参数类型对应: INTEGER NUMERIC
	 * DOUBLE String isEmpty
	 * */

	public List execProcedure(String callString, List inType, List outtype) {
		List list = new ArrayList();
		Session session = this.getSpringSession();
		// Pending session changes are flushed first so that the procedure, which runs on the same
		// JDBC connection, sees them.
		session.flush();
		// ProcedureExecWork receives the input and output type lists and fills the returned list;
		// the null lists passed by execProcedureByMethodName reach it unchanged.
		session.doWork(new ProcedureExecWork(callString, inType, outtype,
				list));
		return list;
	}

	/**
	 * Procedure 调用方式,更简洁化 直接调用对应的存储过程 适应参数较少的过程
	 * 
	 * @param methodName
	 *            过程名
	 * @return
	 */
	public List execProcedureByMethodName(String methodName) {
		// Builds a call with empty parentheses and no input or output lists.
		String runhql = "{call " + methodName + "()}";
		return execProcedure(runhql, null, null);
	}

	/**
	 * Procedure 调用方式,更简洁化 直接调用对应的存储过程 适应参数较多的过程
	 * 
	 * @param methodName
	 *            过程名
	 * @param paramsValue
	 *            List 输入参数类型
	 * @param returnType
	 *            List 返回数据类型
	 * @return
	 */
	public List execProcedureByMethodName(String methodName, List paramsValue,
			List returnType) {

		// The number of placeholders is the input count plus the output count, with a null list
		// counting as zero.
		String runhql = "";
		int paramsSize = 0;
		if (paramsValue != null)
			paramsSize = paramsValue.size();

		if (returnType != null)
			paramsSize += returnType.size();
		if (paramsSize > 0) {
			// Example: two inputs and one output give paramsSize 3, so after the first "?"
			// createChars is asked for ",?" with count 2, and the resulting call string ends with
			// ") }".
			runhql = "{call " + methodName + "(?"
					+ TextUtil.createChars(",?", paramsSize - 1) + ") }";
		} else
			runhql = "{call " + methodName + "()}";
		return execProcedure(runhql, paramsValue, returnType);
	}

	/**
	 * 函数调用方式 此方法是有固定参数的类型; 已知MYSLQ FUNCTION参数类型对应: INTEGER NUMERIC DOUBLE
	 * STRING isEmpty
	 * 
	 * @param callString
	 * @param inType
	 * @param outtype
	 *            : 返回值唯一
	 * @return 只返回唯一函数返回值
	 */
	public List execFunction(String callString, List inType, List outtype) {
		List list = new ArrayList();
		Session session = this.getSpringSession();
		// Flushes for the same reason as execProcedure, then ExecFunctionWork runs the call and
		// places its result in the list.
		session.flush();
		session.doWork(new ExecFunctionWork(inType, outtype, callString,
				list));
		return list;
	}
}
