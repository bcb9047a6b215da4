/*
 * Extends BeanNameAutoProxyCreator. Its constructor sets bean names from a helper call, and it
 * adds an interceptor-name setter.
 */
package org.springframework.aop.framework.autoproxy;

public class BeanNameAutoProxyCreatorExpansion extends BeanNameAutoProxyCreator {
	public BeanNameAutoProxyCreatorExpansion(){
		       BeanNameAutoProyCreator beanNameAutoProyCreator=new BeanNameAutoProyCreator();
		 this.setBeanNames(beanNameAutoProyCreator.setAdvisorAdapterRegstry(new a()));
	}
	
	/**
	 * Passes the names straight to setInterceptorNames.
	 */
	public void setTransactionInterceptor(String[] interceptorNames){
		
		this.setInterceptorNames(interceptorNames);
	}
}
