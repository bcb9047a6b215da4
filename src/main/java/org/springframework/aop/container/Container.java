/*
 * Defines component lookup, reload, autowiring and shutdown for a backing bean container.
 */
package org.springframework.aop.container;

public interface Container {
      public Object getComponent(Object key);
      public void reload();
      public void autowireComponent(Object bean);
      public void close();
}
