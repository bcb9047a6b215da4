/*
 * Holds one process-wide instance that stores the active Container for static lookup.
 */
package org.springframework.aop.container;

public class Application {
	private static final Application instance=new Application();
	
	public static Application getInstance(){
		return instance;
	}
	
	private Container container;
	
	public Container getContainer() {
		return container;
	}
	
	public void setContainer(Container container) {
		// A null argument is ignored, so the current container is kept.
		if(container!=null){
			this.container=container;
		}
	}






}
