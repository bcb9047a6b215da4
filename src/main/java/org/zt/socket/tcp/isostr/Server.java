/*
 * Serves text requests over TCP: start reads ConfigParser, fetches the manager bean, binds the
 * port and starts one accepting thread that queues each socket on a fixed pool. Each SocketHandler
 * works through a loop of readRequest, manager.deal and a marked reply. In long mode it registers
 * its connection under one key in socket_map and socket_map_time, and it removes both entries when
 * it ends, while ClearNotUseSocket closes entries by age.
 */
package org.zt.socket.tcp.isostr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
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
import org.zt.socket.ConfigParser;
import org.zt.socket.IsoStrManager;

/**
 * 字符串服务端: listens on server_port, reads each request up to the end marker, answers it
 * through the Spring bean "isoStrManager" and ends the answer with the end marker and a line
 * break, as isostr.Client reads it. A short connection carries one request; a long one carries
 * requests until the peer closes it or ClearNotUseSocketTask, run every heartBeatTime seconds,
 * closes it.
 */
public class Server {
	public static Log log = LogFactory.getLog(Server.class.getName());

	/** Long connections still open, keyed by peer address followed by port. */
	static Map<String, Socket> socket_map = new ConcurrentHashMap<String, Socket>();

	/** When each long connection was registered, written with dateFormat. */
	static Map<String, String> socket_map_time = new ConcurrentHashMap<String, String>();

	/** Shared by the handler threads and the timer, so its calls are synchronized. */
	static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
		// These overrides underlie format(Date) and parse(String), so the lock covers every use of
		// this formatter by the handler threads and the timer.
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		public synchronized Date parse(String source, ParsePosition pos) {
			return super.parse(source, pos);
		}
	};

	static IsoStrManager manager;

	/**
	 * Closes and forgets the long connections registered more than minConnectionTime seconds ago.
	 */
	static void ClearNotUseSocket() {
		long now = System.currentTimeMillis();
		for (Iterator<Map.Entry<String, String>> it = socket_map_time.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			try {
				// With minConnectionTime 30, a connection registered 31 s ago exceeds 30000 ms and
				// is closed, however recently it carried a request.
				if (now - dateFormat.parse(entry.getValue()).getTime() > ConfigParser.minConnectionTime * 1000L) {
					Socket socket = socket_map.remove(entry.getKey());
					it.remove();
					if (socket != null) {
						socket.close();
					}
				}
			} catch (Exception e) {
				log.warn("清除Socket发生错误：" + e.getMessage());
			}
		}
	}

	/**
	 * The text of the lines up to the one holding the end marker, joined without line breaks and
	 * cut before the marker; null once the peer has closed.
	 */
	static String readRequest(BufferedReader rd) throws IOException {
		StringBuffer request = new StringBuffer();
		String line = null;
		// readLine drops line breaks, so the lines "ab" and "cd##" with marker "##" give "abcd".
		// The marker is sought in the whole buffer, so a marker split across two lines is still
		// found.
		while ((line = rd.readLine()) != null) {
			request.append(line);
			if (request.lastIndexOf(ConfigParser.server_end) != -1) {
				// lastIndexOf cuts before the last marker in the buffer, so "a##b##" gives "a##b".
				// Text after the marker on that line, as in "ab##x", is discarded.
				return request.substring(0, request.lastIndexOf(ConfigParser.server_end));
			}
		}
		// Text read before the stream ended without a marker is dropped, and the caller treats
		// null as the peer having closed.
		return null;
	}

	/** Answers the requests of one connection, then closes it. */
	static final class SocketHandler implements Runnable {
		private Socket clientSocket;

		SocketHandler(Socket socket) {
			this.clientSocket = socket;
		}

		public void run() {
			String key = clientSocket.getInetAddress().toString() + clientSocket.getPort();
			try {
				if (ConfigParser.longConnection) {
					socket_map.put(key, clientSocket);
					socket_map_time.put(key, dateFormat.format(new Date()));
				}
				// The reader is made once per connection, so bytes it has buffered past one
				// request are kept for the next readRequest call.
				BufferedReader rd = new BufferedReader(new InputStreamReader(clientSocket.getInputStream(),
						ConfigParser.server_requestEncoding));
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(clientSocket.getOutputStream(),
						ConfigParser.server_responseEncoding));
				String request;
				// With short connections the body runs once, and the connection closes after a
				// single answer.
				do {
					request = readRequest(rd);
					if (request == null) {
						break;
					}
					// A null answer means no reply is written.
					String response = manager.deal(request, clientSocket);
					if (response != null) {
						// The marker is added only when it appears nowhere in the answer, so a
						// reply that already carries it is sent unchanged.
						if (response.lastIndexOf(ConfigParser.server_end) == -1) {
							response += ConfigParser.server_end;
						}
						// println adds the line break the client's line reader waits for. This
						// PrintWriter does not flush by itself, so without the flush the reply
						// would sit in the buffer.
						pw.println(response);
						pw.flush();
					}
				} while (ConfigParser.longConnection);
			} catch (Exception e) {
				// Any failure, including one thrown by deal, ends only this connection; the
				// finally block still cleans up.
				log.warn("请求地址：" + key + "发生错误：" + e.getMessage());
			} finally {
				// Removal runs in both modes and before the close, so a finished connection leaves
				// no entry for the cleanup pass.
				socket_map.remove(key);
				socket_map_time.remove(key);
				try {
					clientSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the configuration, binds server_port and returns; the connections are accepted on a
	 * thread of their own.
	 */
	public static void start() throws IOException {
		ConfigParser.initConfit();
		manager = (IsoStrManager) Service.getService("isoStrManager");
		final ServerSocket serverSocket = new ServerSocket(ConfigParser.server_port);
		final ExecutorService pool = Executors.newFixedThreadPool(ConfigParser.server_pool_size);
		if (ConfigParser.longConnection) {
			// Daemon timer, so it never keeps the JVM alive; its first run comes one heartBeatTime
			// period after start.
			new Timer("isostr-ClearNotUseSocketTask", true).schedule(new ClearNotUseSocketTask(),
					ConfigParser.heartBeatTime * 1000L, ConfigParser.heartBeatTime * 1000L);
		}
		new Thread("isostr-Server-" + serverSocket.getLocalPort()) {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						// A failed accept is logged, and the loop keeps accepting while the server
						// socket is open.
						pool.execute(new SocketHandler(serverSocket.accept()));
					} catch (IOException e) {
						log.warn("字符串服务端发生错误：" + e.getMessage());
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
