/*
 * Starts the MINA server on a free port set in ConfigParser.server_port, which both tests share. A
 * MinaClient whose messageReceived puts each answer on a queue then checks that lines, Chinese
 * text included, come back unchanged. Calling start again on the port still in use must fail. A
 * restart on a new port uses a newline for requests and NUL for answers. The last test shows that
 * a refused connect disposes the connector.
 */
package org.zt.socket.mina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.junit.Test;
import org.zt.socket.ConfigParser;

public class MinaTest {

	@Test
	public void linesReachTheManagerAndTheAnswersComeBack() throws Exception {
		ConfigParser.initConfit();
		// Binding port 0 and closing the socket gives a port that is free at that moment.
		try (ServerSocket free = new ServerSocket(0)) {
			ConfigParser.server_port = free.getLocalPort();
		}
		// This first server is never stopped, so the port stays taken for the check below.
		MinaServer.main(null);
		final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
		MinaClient client = new MinaClient("127.0.0.1", ConfigParser.server_port) {
			public void messageReceived(IoSession session, Object message) {
				answers.add(message);
			}
		};
		client.sent("OK");
		client.sent("你好");
		// poll with a timeout makes a lost answer fail the test instead of hanging it.
		assertEquals("OK", answers.poll(10, TimeUnit.SECONDS));
		assertEquals("你好", answers.poll(10, TimeUnit.SECONDS));
		assertEquals(60, client.connector.getSessionConfig().getReaderIdleTime()); // timeout 60000 ms
		client.session.closeNow();
		client.connector.dispose();

		// the port is taken now
		try {
			MinaServer.start();
			fail();
		} catch (IOException e) {
		}
		// requests end in \n, answers in \0
		try (ServerSocket free = new ServerSocket(0)) {
			ConfigParser.server_port = free.getLocalPort();
		}
		MinaServer.setRequestMinaLineDelimiter(MinaServer.Delimiter_UNIX);
		MinaServer.setResponseMinaLineDelimiter(MinaServer.Delimiter_NUL);
		MinaServer.start();
		// The connector takes the same pair of delimiters as the server, so lines are framed alike
		// on both sides.
		IoConnector connector = MinaClientFactory.getIoConnector(client, MinaClient.Delimiter_UNIX, MinaClient.Delimiter_NUL);
		MinaClientFactory.getIoSession(connector, "127.0.0.1", ConfigParser.server_port).write("UNIX");
		assertEquals("UNIX", answers.poll(10, TimeUnit.SECONDS));
		connector.dispose();
	}

	@Test
	public void aRefusedConnectDisposesTheConnector() throws Exception {
		IoConnector connector = MinaClientFactory.getIoConnector(new IoHandlerAdapter(), "WINDOWS", "WINDOWS");
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		try {
			// Nothing listens on the closed port, so the connect fails with RuntimeIoException.
			MinaClientFactory.getIoSession(connector, "127.0.0.1", port);
			fail();
		} catch (RuntimeIoException e) {
		}
		assertTrue(connector.isDisposing());
	}
}
