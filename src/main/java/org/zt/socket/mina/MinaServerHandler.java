/*
 * Adapts MINA events for every session the server accepts. Each callback is forwarded to one
 * IsoStrManager that is resolved by the name "isoStrManager" when this class loads. Session
 * lifecycle and sent callbacks run the adapter's own method first, then the manager's. Received,
 * exception and idle events go straight to the manager.
 */
package org.zt.socket.mina;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.springframework.aop.container.Service;
import org.zt.socket.IsoStrManager;

public class MinaServerHandler extends IoHandlerAdapter {
    /**
     * This is resolved once at class load and shared by every instance and session. If the service
     * is not an IsoStrManager, the cast throws during class initialization.
     */
    public static IsoStrManager manager=(IsoStrManager)Service.getService("isoStrManager");
    public MinaServerHandler() {
        super();
    }
    @Override
    public void sessionCreated(final IoSession iso) throws Exception {
    	super.sessionCreated(iso);
    	manager.sessionCreated(iso);
    }
    @Override 
    public void sessionOpened(final IoSession iso) throws Exception {
    	super.sessionOpened(iso);
    	manager.sessionOpened(iso);
    }
    @Override  
    public void messageReceived(final IoSession iso, final Object msg) {
    	// With the codec enabled, msg is one decoded String line. Without it, msg is an IoBuffer.
    	manager.messageReceived(iso, msg);
    }
    
    public void messageSent(final IoSession iso, final Object msg) throws Exception {
		super.messageSent(iso, msg);
    	manager.messageSent(iso, msg);
    }
    
    public void sessionClosed(final IoSession iso) throws Exception {
    	super.sessionClosed(iso);
    	manager.sessionClosed(iso);
    }
    
    public void inputClosed(final IoSession iso) throws Exception {
    	super.inputClosed(iso);
    	manager.inputClosed(iso);
    }
    
    @Override 
    public void exceptionCaught(final IoSession iso, final Throwable cause) {
    	// The session is not closed here; it stays open unless the manager closes it.
    	manager.exceptionCaught(iso, cause);
    	cause.printStackTrace();
    }
    
    @Override 
    public void sessionIdle(final IoSession iso, final IdleStatus status) {
    	manager.sessionIdle(iso, status);
    }
}
