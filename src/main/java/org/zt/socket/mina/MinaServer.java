/*
 * Runs a MINA TCP server whose settings live in static fields. The setters only store values, and
 * start() reads them once to build an NioSocketAcceptor. The acceptor gets a logging filter, an
 * optional text-line codec, one MinaServerHandler, buffer sizes and an idle time, then binds
 * ConfigParser.server_port. Settings changed after start() do not reach the running acceptor. With
 * the codec disabled, the handler receives raw IoBuffer objects instead of String lines.
 */
package org.zt.socket.mina;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.springframework.aop.container.Controller;
import org.zt.socket.ConfigParser;

public class MinaServer {
	public static Log log = LogFactory.getLog(MinaServer.class.getName());
	/**
	 * When false, no codec is added, so messages are neither split into lines nor decoded to
	 * String.
	 */
	private static boolean codecEnabled=true;
	/**
	 * All three buffer sizes default to 2048 bytes and are applied to every accepted session's
	 * config.
	 */
	private static int readBufferSize=2048;
	private static int minReadBufferSize=2048;
	private static int maxReadBufferSize=2048;
	private static String requestDelimiter="WINDOWS";
	private static String responseDelimiter="WINDOWS";
	public static final String Delimiter_DEFAULT="DEFAULT";
	public static final String Delimiter_AUTO="AUTO";
	public static final String Delimiter_CRLF="CRLF";
	public static final String Delimiter_UNIX="UNIX";
	public static final String Delimiter_WINDOWS="WINDOWS";
	public static final String Delimiter_MAC="MAC";
	public static final String Delimiter_NUL="NUL";
	public static void setReadBufferSize(int bufferSize){
		readBufferSize=bufferSize;
	}
	public static void setMaxReadBufferSize(int bufferSize){
		maxReadBufferSize=bufferSize;
	}
	public static void setMinReadBufferSize(int bufferSize){
		minReadBufferSize=bufferSize;
	}
	public static void setRequestMinaLineDelimiter(String delimiter){
		requestDelimiter=delimiter;
	}
	public static void setResponseMinaLineDelimiter(String delimiter){
		responseDelimiter=delimiter;
	}
	/**
	 * Turns the codec filter on or off for the next start().
	 */
	public static void setFilterChainaddLast(boolean  isCodecEnabled){
		codecEnabled=isCodecEnabled;
	}
	public static void start() throws IOException {
		IoAcceptor acceptor = null;
		try {
			ConfigParser.initConfit();
			acceptor = new NioSocketAcceptor();
			LoggingFilter loggingFilter= new LoggingFilter();
			// Opened, received and idle events are logged at ERROR, while other events keep
			// LoggingFilter's default levels.
			loggingFilter.setSessionOpenedLogLevel(LogLevel.ERROR);
			loggingFilter.setMessageReceivedLogLevel(LogLevel.ERROR);
			loggingFilter.setSessionIdleLogLevel(LogLevel.ERROR);
			// The logger is added before the codec. Incoming data therefore reaches it as raw
			// bytes, before it is decoded into lines.
			acceptor.getFilterChain().addLast("logger", loggingFilter);
			
			// Uses the same mapping as the client. A null name throws NullPointerException here,
			// inside the try, so it is logged and rethrown.
			LineDelimiter requestLineDelimiter=LineDelimiter.WINDOWS;
			if(requestDelimiter.equals(MinaServer.Delimiter_DEFAULT)){
				requestLineDelimiter=LineDelimiter.DEFAULT;
			}
			if(requestDelimiter.equals(MinaServer.Delimiter_AUTO)){
				requestLineDelimiter=LineDelimiter.AUTO;
			}
			if(requestDelimiter.equals(MinaServer.Delimiter_CRLF)){
				requestLineDelimiter=LineDelimiter.CRLF;
			}
			if(requestDelimiter.equals(MinaServer.Delimiter_UNIX)){
				requestLineDelimiter=LineDelimiter.UNIX;
			}
			if(requestDelimiter.equals(MinaServer.Delimiter_WINDOWS)){
				requestLineDelimiter=LineDelimiter.WINDOWS;
			}
			if(requestDelimiter.equals(MinaServer.Delimiter_MAC)){
				requestLineDelimiter=LineDelimiter.MAC;
			}
			if(requestDelimiter.equals(MinaServer.Delimiter_NUL)){
				requestLineDelimiter=LineDelimiter.NUL;
			}
			LineDelimiter responseLineDelimiter=LineDelimiter.WINDOWS;
			if(responseDelimiter.equals(MinaServer.Delimiter_DEFAULT)){
				responseLineDelimiter=LineDelimiter.DEFAULT;
			}
			if(responseDelimiter.equals(MinaServer.Delimiter_AUTO)){
				responseLineDelimiter=LineDelimiter.AUTO;
			}
			if(responseDelimiter.equals(MinaServer.Delimiter_CRLF)){
				responseLineDelimiter=LineDelimiter.CRLF;
			}
			if(responseDelimiter.equals(MinaServer.Delimiter_UNIX)){
				responseLineDelimiter=LineDelimiter.UNIX;
			}
			if(responseDelimiter.equals(MinaServer.Delimiter_WINDOWS)){
				responseLineDelimiter=LineDelimiter.WINDOWS;
			}
			if(responseDelimiter.equals(MinaServer.Delimiter_MAC)){
				responseLineDelimiter=LineDelimiter.MAC;
			}
			if(responseDelimiter.equals(MinaServer.Delimiter_NUL)){
				responseLineDelimiter=LineDelimiter.NUL;
			}
			if(codecEnabled){
				// The first delimiter ends lines the server writes (responseDelimiter), the second
				// splits incoming lines (requestDelimiter).
				acceptor.getFilterChain().addLast(
						"codec",
						new ProtocolCodecFilter(new TextLineCodecFactory(Charset
								.forName(ConfigParser.server_requestEncoding),
								responseLineDelimiter.getValue(),requestLineDelimiter.getValue())));
			}
			// One handler instance serves every accepted session.
			acceptor.setHandler(new MinaServerHandler());
			acceptor.getSessionConfig().setReadBufferSize(readBufferSize);
			acceptor.getSessionConfig().setMinReadBufferSize(minReadBufferSize);
			acceptor.getSessionConfig().setMaxReadBufferSize(maxReadBufferSize);
			// MINA counts this in seconds. sessionIdle fires once a session has gone that long
			// without reading or writing.
			acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE,
					ConfigParser.minConnectionTime);
			// Binds the port on all local addresses. Any failure disposes the acceptor and reaches
			// the caller, for nothing is listening.
			acceptor.bind(new InetSocketAddress(ConfigParser.server_port));
		} catch (Exception e) {
			e.printStackTrace();
			log.warn("MinaSocket服务端发生错误："+e.getMessage());
			if (acceptor != null) {
				acceptor.dispose();
			}
			// The exception is rethrown so the caller learns that nothing is listening.
			throw e;
		}
	}
	public static void main(String[] args) throws IOException {
		// The container is started before start(). start() creates MinaServerHandler, whose static
		// manager field calls Service.getService when the class first loads.
		Controller.InitializedContainer();
		int bufferSize=2048;
		// Only the read buffer size is set. The min and max sizes keep their default of 2048.
		MinaServer.setReadBufferSize(bufferSize);
		MinaServer.setRequestMinaLineDelimiter(MinaServer.Delimiter_WINDOWS);
		MinaServer.setResponseMinaLineDelimiter(MinaServer.Delimiter_WINDOWS);
		MinaServer.start();
	}
}
