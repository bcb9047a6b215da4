/*
 * Fetches a bean by id from the shared container; any failure gives null.
 */
package org.springframework.aop.container;

public class Service {
	public static Object getService(String beanid) {
		try {
			return Application.getInstance().getContainer().getComponent(beanid);
		} catch (Exception ex) {
			return null;
		}
	}
}
