/*
 * Serves 8583 connections: start reads ConfigParser, fetches the manager bean and binds the port.
 * It then starts one accepting thread that hands each socket to a fixed pool as a SocketHandler.
 * Long connections are tracked under one key in both socket_map and socket_map_time, and
 * ClearNotUseSocket drops both entries by the recorded time. The container must be up before
 * start, which main ensures.
 */
package org.zt.socket.tcp.iso8583;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.container.Controller;
import org.springframework.aop.container.Service;

/**
 * 8583服务端: listens on server_port and hands every connection to a SocketHandler on a pool of
 * server_pool_size threads, answering through the Spring bean "iso8583Manager". In long-connection
 * mode a Timer runs ClearSocketTask every heartBeatTime seconds.
 */
public class Server {
	public static Log log = LogFactory.getLog(Server.class.getName());

	/** Long connections still open, keyed by peer address followed by port. */
	static Map<String, Socket> socket_map = new ConcurrentHashMap<String, Socket>();

	/** When each long connection was registered, written with dateFormat. */
	static Map<String, String> socket_map_time = new ConcurrentHashMap<String, String>();

	/** Shared by the handler threads and the timer, so its calls are synchronized. */
	static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
		// DateFormat.format(Date) and parse(String) both go through these two overrides, so
		// locking them serialises every use of this one shared SimpleDateFormat.
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		public synchronized Date parse(String source, ParsePosition pos) {
			return super.parse(source, pos);
		}
	};

	static Iso8583Manager manager;

	/**
	 * Closes and forgets the long connections registered more than minConnectionTime seconds ago.
	 */
	static void ClearNotUseSocket() {
		long now = System.currentTimeMillis();
		for (Iterator<Map.Entry<String, String>> it = socket_map_time.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			try {
				// Age counts from registration, not from the last traffic. With minConnectionTime
				// 60 the limit is 60000 ms, so a connection registered 61 s ago is closed even if
				// it is busy. The 1000L keeps the product in long arithmetic.
				if (now - dateFormat.parse(entry.getValue()).getTime() > ConfigParser.minConnectionTime * 1000L) {
					Socket socket = socket_map.remove(entry.getKey());
					it.remove();
					if (socket != null) {
						socket.close();
					}
				}
			} catch (Exception e) {
				// A value that will not parse, or a close that fails, is logged and the pass goes
				// on; an unparsable entry stays and warns again on every pass.
				log.warn("清除Socket发生错误：" + e.getMessage());
			}
		}
	}

	/**
	 * Reads the configuration, binds server_port and returns; the connections are accepted on a
	 * thread of their own.
	 */
	public static void start() throws IOException {
		// Must run first, since the port, pool size, mode and period below all come from
		// ConfigParser.
		ConfigParser.initConfit();
		manager = (Iso8583Manager) Service.getService("iso8583Manager");
		// Binding here, not in the thread, makes a busy port fail start itself with an
		// IOException.
		final ServerSocket serverSocket = new ServerSocket(ConfigParser.server_port);
		final ExecutorService pool = Executors.newFixedThreadPool(ConfigParser.server_pool_size);
		if (ConfigParser.longConnection) {
			// A daemon timer never holds the JVM open; its first run comes one full period after
			// start.
			new Timer("iso8583-ClearSocketTask", true).schedule(new ClearSocketTask(),
					ConfigParser.heartBeatTime * 1000L, ConfigParser.heartBeatTime * 1000L);
		}
		new Thread("iso8583-Server-" + serverSocket.getLocalPort()) {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						// A failed accept is only logged, and the loop retries while the server
						// socket stays open.
						pool.execute(new SocketHandler(serverSocket.accept()));
					} catch (IOException e) {
						log.warn("8583服务端发生错误：" + e.getMessage());
					}
				}
			}
		}.start();
	}

	public static void main(String[] args) throws IOException {
		Controller.InitializedContainer();
		Server.start();
	}
}
