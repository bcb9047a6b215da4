/*
 * Defines the service that MinaServerHandler looks up and passes every MINA session event to. It
 * has one method per IoHandler callback, plus deal, which takes a message and a plain socket and
 * returns a string.
 */
package org.zt.socket;

import com.cnnct.manager.common.CommonManager;

import java.net.Socket;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public interface IsoStrManager extends CommonManager {
	public String deal(String msg,Socket socket);
	public void sessionCreated(IoSession iso);
	public void sessionOpened(IoSession iso);
	public void messageReceived(IoSession iso, Object msg);
	public void messageSent(IoSession iso, Object msg);
	public void sessionClosed(IoSession iso);
	public void inputClosed(IoSession iso);
	public void exceptionCaught(IoSession iso, Throwable cause);
	public void sessionIdle(IoSession iso, IdleStatus status);
}
