/*
 * Gives a Spring transaction interceptor a fixed table of method-name patterns and transaction
 * rules, installed by the constructor.
 */
package org.springframework.transaction.interceptor;

import java.util.Properties;

public class TransactionInterceptorExpansion  extends TransactionInterceptor {
	
	public TransactionInterceptorExpansion(){
		setTransactionAttributes(getAttributesTransactionProp());
	}
	
	private static Properties getAttributesTransactionProp() {

	    Properties props = new Properties();

	    // Uses required propagation and rolls back when any Exception escapes the method,
	    // including checked ones.
	    String readWriteTx = "PROPAGATION_REQUIRED,-Exception";
	    
	    props.setProperty("get*",readWriteTx);
		props.setProperty("select*",readWriteTx);
		
	    props.setProperty("find*",readWriteTx);
	    
	    props.setProperty("insert",readWriteTx);
		
	    props.setProperty("update",readWriteTx);
		props.setProperty("merge",readWriteTx);
		
	    props.setProperty("delete*",readWriteTx);
	    
	    props.setProperty("doSql",readWriteTx);
  		props.setProperty("execProcedure",readWriteTx);
  		props.setProperty("execProcedureByMethodName",readWriteTx);
  		// A name such as noaffairsLoad matches both this pattern and "*". The longer pattern wins,
  		// so the method runs with no transaction.
  		props.setProperty("noaffairs*", "PROPAGATION_NOT_SUPPORTED");
		props.setProperty("*",readWriteTx);
		
	    return props;
	}
	
}
