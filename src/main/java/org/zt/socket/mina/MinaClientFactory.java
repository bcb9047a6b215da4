/*
 * Builds the client's connectors and opens their sessions. Delimiter names are matched
 * case-sensitively against the MinaClient constants. An unknown name such as "unix" falls back to
 * WINDOWS, and a null name throws NullPointerException at the first equals. The connector's
 * connect timeout and reader-idle time both come from ConfigParser.client_timeout. Each
 * getIoSession variant blocks on the connect future before taking the session.
 */
package org.zt.socket.mina;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.zt.socket.ConfigParser;

public class MinaClientFactory {
	public static IoConnector getIoConnector(IoHandler iohandler,String requestDelimiter,String responseDelimiter){
		// Called before ConfigParser.client_timeout and client_requestEncoding are read below.
		ConfigParser.initConfit();
		// The names are distinct, so at most one of these independent checks matches. For example,
		// "MAC" matches only the MAC test, and the WINDOWS default stays when none match.
		LineDelimiter requestLineDelimiter=LineDelimiter.WINDOWS;
		if(requestDelimiter.equals(MinaClient.Delimiter_DEFAULT)){
			requestLineDelimiter=LineDelimiter.DEFAULT;
		}
		if(requestDelimiter.equals(MinaClient.Delimiter_AUTO)){
			requestLineDelimiter=LineDelimiter.AUTO;
		}
		if(requestDelimiter.equals(MinaClient.Delimiter_CRLF)){
			requestLineDelimiter=LineDelimiter.CRLF;
		}
		if(requestDelimiter.equals(MinaClient.Delimiter_UNIX)){
			requestLineDelimiter=LineDelimiter.UNIX;
		}
		if(requestDelimiter.equals(MinaClient.Delimiter_WINDOWS)){
			requestLineDelimiter=LineDelimiter.WINDOWS;
		}
		if(requestDelimiter.equals(MinaClient.Delimiter_MAC)){
			requestLineDelimiter=LineDelimiter.MAC;
		}
		if(requestDelimiter.equals(MinaClient.Delimiter_NUL)){
			requestLineDelimiter=LineDelimiter.NUL;
		}
		LineDelimiter responseLineDelimiter=LineDelimiter.WINDOWS;
		if(responseDelimiter.equals(MinaClient.Delimiter_DEFAULT)){
			responseLineDelimiter=LineDelimiter.DEFAULT;
		}
		if(responseDelimiter.equals(MinaClient.Delimiter_AUTO)){
			responseLineDelimiter=LineDelimiter.AUTO;
		}
		if(responseDelimiter.equals(MinaClient.Delimiter_CRLF)){
			responseLineDelimiter=LineDelimiter.CRLF;
		}
		if(responseDelimiter.equals(MinaClient.Delimiter_UNIX)){
			responseLineDelimiter=LineDelimiter.UNIX;
		}
		if(responseDelimiter.equals(MinaClient.Delimiter_WINDOWS)){
			responseLineDelimiter=LineDelimiter.WINDOWS;
		}
		if(responseDelimiter.equals(MinaClient.Delimiter_MAC)){
			responseLineDelimiter=LineDelimiter.MAC;
		}
		if(responseDelimiter.equals(MinaClient.Delimiter_NUL)){
			responseLineDelimiter=LineDelimiter.NUL;
		}
		
		IoConnector connector = new NioSocketConnector();
		// 设置连接超时时间
		connector.setConnectTimeoutMillis(ConfigParser.client_timeout);
		// The first delimiter ends outgoing requests and the second splits incoming responses.
		// client_requestEncoding is the charset for both directions, and an unknown charset name
		// makes Charset.forName throw.
		connector.getFilterChain().addLast(
				"codec",
				new ProtocolCodecFilter(new TextLineCodecFactory(Charset
						.forName(ConfigParser.client_requestEncoding), requestLineDelimiter.getValue(),
						responseLineDelimiter.getValue())));
		connector.setHandler(iohandler);
		// MINA counts idle time in seconds while client_timeout is in milliseconds, so
		// client_timeout 60000 means 60 s to connect and 60 s reader idle.
		connector.getSessionConfig().setIdleTime(IdleStatus.READER_IDLE,
				ConfigParser.client_timeout / 1000);
		return connector;
	}
	/**
	 * Blocks the caller until connect completes or reaches the connector timeout. A failed connect
	 * disposes the connector and throws.
	 */
	public static IoSession getIoSession(IoConnector connector,String ip,int port){
		// 建立连接
		ConnectFuture future= connector.connect(new InetSocketAddress(ip, port));
		// Waits at most the connect timeout set on the connector.
		future.awaitUninterruptibly();
		if (!future.isConnected()) {
			connector.dispose();
		}
		// 连接成功后获取会话对象。如果没有上面的等待，由于connect()方法是异步的，
		// session可能会无法获得
		IoSession session = future.getSession();
		return session;
	}
	/**
	 * Same as the variant above, but it loads the config first and connects to ConfigParser
	 * client_ip and client_port.
	 */
	public static IoSession getIoSession(IoConnector connector){
		ConfigParser.initConfit();
		// 建立连接
		ConnectFuture future= connector.connect(new InetSocketAddress(ConfigParser.client_ip, ConfigParser.client_port));
		future.awaitUninterruptibly();
		if (!future.isConnected()) {
			connector.dispose();
		}
		// 连接成功后获取会话对象。如果没有上面的等待，由于connect()方法是异步的，
		// session可能会无法获得
		IoSession session = future.getSession();
		return session;
	}
}
