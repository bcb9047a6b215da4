/*
 * Returns the two fixed name patterns: every bean starting with dao and every bean ending with
 * Manager.
 */
package org.springframework.aop.framework.autoproxy;

/**
 * The names of the beans that BeanNameAutoProxyCreatorExpansion proxies with the transaction
 * interceptors: the DAO beans dao..dao5 and the managers.
 */
public class BeanNameAutoProyCreator {

	public String[] setAdvisorAdapterRegstry(a registry) {
		return new String[] { "dao*", "*Manager" };
	}
}
