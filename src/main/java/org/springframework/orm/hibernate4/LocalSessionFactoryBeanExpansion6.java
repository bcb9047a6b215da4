/*
 * Builds a Hibernate 4 session factory bean whose mapping files come from one fixed classpath
 * directory, chosen in the constructor.
 */
package org.springframework.orm.hibernate4;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class LocalSessionFactoryBeanExpansion6  extends LocalSessionFactoryBean {

	public LocalSessionFactoryBeanExpansion6(){		
		Resource[] resource_Entity;
		ResourcePatternResolver resolver;	        
		try {
			resolver = new PathMatchingResourcePatternResolver();
			// Without a wildcard or a classpath*: prefix, the resolver returns a single resource
			// for this directory.
			resource_Entity = resolver.getResources("com/cnnct/entity6");
			this.setMappingDirectoryLocations(resource_Entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
