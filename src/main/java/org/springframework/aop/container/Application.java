package org.springframework.aop.container;

public class Application {
	private static final Application a=new Application();
	
	public static Application getInstance(){
		return a;
	}
	
	private Container b;
	
	public Container getContainer() {
		return b;
	}
	
	public void setContainer(Container container) {
		// A null container is ignored, and any container already set is kept.
		if(container==null){
			
		}else this.b=container;
	}






}
