/*
 * Starts the string server on a free port with long connections on, then sends requests over short
 * connections and expects each answer to equal the request. The Chinese text and JSON come back
 * unchanged. The last part writes two requests on one raw socket, each ending at "#END#", and
 * reads an answer line for each. The server then closes the connection once the timer runs out.
 */
package org.zt.socket.tcp.isostr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.zt.socket.ConfigParser;

public class IsoStrTest {

	@Test
	public void clientRequestsAreAnsweredByTheServer() throws Exception {
		ConfigParser.initConfit();
		try (ServerSocket free = new ServerSocket(0)) {
			ConfigParser.server_port = ConfigParser.client_port = free.getLocalPort();
		}
		// The server is started in long-connection mode. The client mode set later only decides
		// how Client connects.
		ConfigParser.longConnection = true;
		ConfigParser.heartBeatTime = 1;
		ConfigParser.minConnectionTime = 2;
		Server.main(null);

		ConfigParser.longConnection = false;
		String json = "{\"name\":\"你好不好呢1\"}";
		assertEquals(json, Client.getReturnFromRequest(json));
		// request sends without checking what comes back.
		Client.request("你好不好呢");
		assertEquals("第二个", Client.getReturnFromRequest("第二个"));

		// a long connection carries requests until the timer closes it
		ConfigParser.longConnection = true;
		try (Socket socket = new Socket("127.0.0.1", ConfigParser.server_port)) {
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			// The second request has a line break before "#END#", and its answer comes back as
			// "二#END#" on one line.
			out.write("一#END#\r\n二\r\n#END#\r\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			assertEquals("一#END#", in.readLine());
			assertEquals("二#END#", in.readLine());
			// null means the server closed the socket. The 10 s read timeout would throw instead
			// if it stayed open.
			assertNull(in.readLine());
		}
	}
}
