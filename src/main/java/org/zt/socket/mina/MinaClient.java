/*
 * A long-lived MINA client that is also its own handler. Building an instance creates a connector
 * from the static delimiter settings current at that moment, then blocks until it connects to the
 * configured address or to the given ip and port. sent writes a string through the text-line
 * codec. Replies are dropped. Any exception closes the session and disposes the connector.
 */
package org.zt.socket.mina;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * MinaClient 用Mina的长连接客户端工具
 * 用于发目标服务器
 */
public class MinaClient extends IoHandlerAdapter {
	public static Log log = LogFactory.getLog(MinaClient.class.getName());
	protected IoSession session;
	/**
	 * Instance fields are set up when each object is created, after the static defaults exist. So
	 * both delimiter setters must be called before new MinaClient() to have any effect, as main
	 * does.
	 */
	protected IoConnector connector = MinaClientFactory.getIoConnector(this,requestDelimiter, responseDelimiter);
	private static String  requestDelimiter="WINDOWS";
	private static String  responseDelimiter="WINDOWS";
	public static final String Delimiter_DEFAULT="DEFAULT";
	public static final String Delimiter_AUTO="AUTO";
	public static final String Delimiter_CRLF="CRLF";
	public static final String Delimiter_UNIX="UNIX";
	public static final String Delimiter_WINDOWS="WINDOWS";
	public static final String Delimiter_MAC="MAC";
	public static final String Delimiter_NUL="NUL";
	public static void setRequestMinaLineDelimiter(String delimiter){
		requestDelimiter=delimiter;
	}
	public static void setResponseMinaLineDelimiter(String delimiter){
		responseDelimiter=delimiter;
	}
	public MinaClient() {
		// The target address comes from ConfigParser client_ip and client_port.
		session = MinaClientFactory.getIoSession(connector);
	}
	public MinaClient(String ip, int port) {
		session = MinaClientFactory.getIoSession(connector,ip, port);
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
	}

	/**
	 * MINA queues the write and returns before the bytes are sent. The codec appends the request
	 * delimiter, so "OK" goes out as OK followed by CRLF under WINDOWS.
	 */
	public void sent(String msg) {
		session.write(msg);
	}
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		super.messageSent(session, message);
	}
	/**
	 * Each decoded response line arrives here as a String and is ignored.
	 */
	public void messageReceived(IoSession session, Object message) {
	}
	
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
		super.sessionIdle(session, status);
	}

	@Override
	public void inputClosed(IoSession session) throws Exception {
		super.inputClosed(session);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable e) throws Exception {
		super.exceptionCaught(session, e);
		e.printStackTrace();
		session.closeNow();
		// After dispose this instance can no longer connect, so a new MinaClient is needed to
		// resume sending.
		this.connector.dispose(true);
	}
	public static void main(String[] args){
		String str="OK";
		MinaClient.setRequestMinaLineDelimiter(MinaClient.Delimiter_WINDOWS);
		MinaClient.setResponseMinaLineDelimiter(MinaClient.Delimiter_WINDOWS);
		MinaClient client=new MinaClient();
		client.sent(str);
	}
}
