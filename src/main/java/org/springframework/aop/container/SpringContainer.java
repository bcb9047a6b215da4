/*
 * Adapts a Spring ApplicationContext to the Container interface. The context comes from a
 * constructor, a web application context or setApplicationContext. Reload, autowiring and close
 * cast it to AbstractApplicationContext.
 */
package org.springframework.aop.container;

import java.util.Map;

import javax.servlet.ServletContext;

import lombok.Lombok;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringContainer implements Container, ApplicationContextAware{

	
	private ApplicationContext applicationContext;
	
	public SpringContainer(ApplicationContext applicationcontext){
		
		applicationContext=applicationcontext;
	}
	
	public SpringContainer(ServletContext servletcontext){
		
		applicationContext=WebApplicationContextUtils.getWebApplicationContext(servletcontext);
		
	}
	public void setApplicationContext(ApplicationContext applicationcontext){
		
		this.applicationContext=applicationcontext;
		
	}
	@Override
	public Object getComponent(Object key) {
		
		try {
			if (applicationContext == null)
	            throw new IllegalStateException("Spring Application Context Has Not Been Set!");
	        if (key == null)
	            throw new Exception("The Component Key Can Not Be Null!");
	        // A Class key resolves to the name of its single bean of that type, and zero or
	        // several such beans fail. Any other key is looked up by its toString() as a bean
	        // name.
	        if (key instanceof Class) {
	            Map<String, ?> instances = applicationContext.getBeansOfType((Class<?>)key);
	            if (instances == null)
		            throw new Exception(
		            		"The Container is Unable to Resolve Single Instance of " +
		            		((Class<?>) key).getName() + ", None Instances Found");
	            if(instances.size()==0 ||instances.size()>1)
	            	throw new Exception("The Container is Unable to Resolve Single Instance of " +
		            		((Class<?>) key).getName() + ", Number of Instances Found was: " +
		                    instances.size());
	            
	            for(String name : instances.keySet()){
	                key=name;
	                break;
	            }   
	        }
	        
	       return applicationContext.getBean(key.toString());
		} catch (Throwable throwable) {
			// sneakyThrow rethrows the original throwable, checked or not, without wrapping it;
			// the throw only satisfies the compiler.
			throw Lombok.sneakyThrow(throwable);
		}
	}
		
	@Override
	public void reload() {
		// Closes the current context, then refreshes that same instance, so beans are rebuilt from
		// its configuration.
		this.close();
		((AbstractApplicationContext)applicationContext).refresh();
	}
	
	/**
	 * Fills the bean's properties from beans whose names match the property names, without a
	 * dependency check.
	 */
	@Override
	public void autowireComponent(Object bean){
		((AbstractApplicationContext)applicationContext).getBeanFactory().autowireBeanProperties(bean, AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, false);	
	}


	@Override
	public void close() {
		// Any failure on close, including a context of another type, is ignored.
		try {
			((AbstractApplicationContext) applicationContext).close();
		} catch (Exception ex) {

		}
	}

}
