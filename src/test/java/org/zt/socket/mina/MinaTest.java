package org.zt.socket.mina;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.session.IoSession;
import org.junit.Test;
import org.zt.socket.ConfigParser;

public class MinaTest {

	@Test
	public void linesReachTheManagerAndTheAnswersComeBack() throws Exception {
		ConfigParser.initConfit();
		try (ServerSocket free = new ServerSocket(0)) {
			ConfigParser.server_port = free.getLocalPort();
		}
		MinaServer.main(null);
		final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
		MinaClient client = new MinaClient("127.0.0.1", ConfigParser.server_port) {
			public void messageReceived(IoSession session, Object message) {
				answers.add(message);
			}
		};
		client.sent("OK");
		client.sent("你好");
		assertEquals("OK", answers.poll(10, TimeUnit.SECONDS));
		assertEquals("你好", answers.poll(10, TimeUnit.SECONDS));
		client.session.closeNow();
		client.connector.dispose();
	}
}
