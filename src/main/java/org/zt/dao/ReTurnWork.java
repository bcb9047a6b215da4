/*
 * A Hibernate Work that also hands back a result once execute has run.
 */
package org.zt.dao;

import org.hibernate.jdbc.Work;

public interface ReTurnWork extends Work {

  /**
   * 返回执行结果
   */
  public abstract Object getReturn();
}
