/*
 * Tests the ISO 8583 stack against conf/iso/ISO8583config.xml, which config() copies into the
 * class path root that ConfigParser reads. message builds a request from bit and data pairs, and
 * fields renders a message as "type dest<src {bit=data}" so results compare as one string. The
 * first test runs a live Server on a free port over short and long connections, then waits for the
 * timer to close the kept sockets. The other tests pack and unpack with MessageFactory, check
 * byte-based padding, a broken configuration, and refused input. ConfigParser's static maps and
 * ports are shared by all of them.
 */
package org.zt.socket.tcp.iso8583;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class Iso8583Test {

	/**
	 * ConfigParser reads conf/iso/ISO8583config.xml under its class loader's first root, which in
	 * the tests is target/test-classes: the file of src/main/resources is copied there.
	 */
	@BeforeClass
	public static void config() throws Exception {
		// getResource(".") on this loader gives its first class path directory. The code source of
		// ConfigParser is where the main resources were built.
		Path root = Paths.get(SAXBuilder.class.getClassLoader().getResource(".").toURI());
		Path classes = Paths.get(ConfigParser.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path file = root.resolve("conf/iso/ISO8583config.xml");
		Files.createDirectories(file.getParent());
		// REPLACE_EXISTING lets repeated runs overwrite the copy made before.
		Files.copy(classes.resolve("conf/iso/ISO8583config.xml"), file, StandardCopyOption.REPLACE_EXISTING);
		ConfigParser.initConfit();
	}

	/** A message from the terminal 0577 to 0571 with these bits and data. */
	static IsoMessage message(String type, Object... bitsAndData) {
		IsoMessage msg = new IsoMessage();
		msg.setTpdu_id_str("60");
		msg.setTpdu_des_str("0571");
		msg.setTpdu_src_str("0577");
		msg.setMsg_type_id(type);
		List<BitMap> list = new ArrayList<BitMap>();
		// The arguments alternate an Integer bit number and its String data, so an odd count fails
		// on the last cast or index.
		for (int i = 0; i < bitsAndData.length; i += 2) {
			BitMap bit = new BitMap();
			bit.setBit((Integer) bitsAndData[i]);
			bit.setData((String) bitsAndData[i + 1]);
			list.add(bit);
		}
		msg.setList_bitmap(list);
		return msg;
	}

	static String fields(IsoMessage msg) {
		// A TreeMap orders the fields by bit number, whatever order the message holds them in.
		Map<Integer, String> fields = new TreeMap<Integer, String>();
		for (Object bit : msg.getList_bitmap()) {
			fields.put(((BitMap) bit).getBit(), ((BitMap) bit).getData());
		}
		return msg.getMsg_type_id() + " " + msg.getTpdu_des_str() + "<" + msg.getTpdu_src_str() + " " + fields;
	}

	@Test
	public void serverAnswersTwoRequestsOverShortAndLongConnections() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			// Client and server share one free port.
			ConfigParser.server_port = ConfigParser.client_port = free.getLocalPort();
		}
		// Long connections are on when the server starts. Each loop pass then sets the mode the
		// client uses.
		ConfigParser.longConnection = true;
		ConfigParser.heartBeatTime = 1;
		ConfigParser.minConnectionTime = 2;
		Server.main(null);
		for (boolean longConnection : new boolean[] { false, true }) {
			ConfigParser.longConnection = longConnection;
			// fill types: 12 right '0', 11 and 70 left '0' (BCD), 41 left ' '
			assertEquals("0210 0577<0571 {3=ABC123456789, 12=123400, 60=a1b2c, 102=6222021234567890}",
					fields(Client.request(message("0200", 3, "ABC123456789", 12, "1234", 60, "a1b2c", 102, "6222021234567890"))));
			// The answer type is the request type plus 10, and destination and source are swapped:
			// the answer goes to 0577 from 0571.
			assertEquals("0810 0577<0571 {11=000012, 41=      T1, 63=LOGON, 70=0301}",
					fields(Client.request(message("0800", 11, "12", 41, "T1", 63, "LOGON", 70, "301"))));
		}
		// the two long connections stay open until the timer closes them
		List<Socket> open = new ArrayList<Socket>(Server.socket_map.values());
		// socket_map holds the server-side sockets still open, and two are expected here.
		assertEquals(2, open.size());
		for (Socket socket : open) { // the client closed its end after the answer
			socket.setSoTimeout(5000);
			// A read of -1 is end of stream, and the 5 s timeout keeps it from hanging.
			assertEquals(-1, socket.getInputStream().read());
		}
		// The wait is up to 10 s, 100 times 100 ms, for the timer to empty the map.
		for (int i = 0; i < 100 && !Server.socket_map.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertTrue(Server.socket_map.isEmpty() && Server.socket_map_time.isEmpty());
		assertTrue(open.get(0).isClosed() && open.get(1).isClosed());
	}

	@Test
	public void packAndUnpackWithTwoFieldsAbove64() throws Exception {
		IsoMessage packed = MessageFactory.PackResponse(message("0200", 3, "ABC", 102, "6222021234567890", 103, "ACC2"));
		byte[] body = packed.getBody();
		// 2 length, 5 TPDU, 2 type, 16 bitmap, 12 + 1+16 + 1+4 fields
		assertEquals(59, body.length);
		// Field 103 is the last 4 bytes of the 59.
		assertEquals("ACC2", new String(body, 55, 4));
		// The length prefix, in BCD, counts the body without its own 2 bytes: 59 - 2 = 57.
		assertEquals("0057", IsoTools.BCDBytesToStr(packed.getLen()));
		IsoMessage unpacked = new IsoMessage();
		unpacked.setBody(body);
		// Field 3 is filled on the right with spaces to its 12 bytes. Packing and unpacking leave
		// the TPDU addresses as they were sent.
		assertEquals("0200 0571<0577 {3=ABC         , 102=6222021234567890, 103=ACC2}",
				fields(MessageFactory.UnPackRequest(unpacked)));
	}

	@Test
	public void fixedFieldsTakeTheirLengthInBytes() throws Exception {
		// Lengths count bytes, and 你 takes three bytes as in UTF-8: "你" plus one space fills 4.
		// For "a你好" the 你 no longer fits in 3, so two spaces follow "a".
		assertEquals("你 ", IsoTools.tensileString("你好", 4, false, " "));
		assertEquals("a  ", IsoTools.tensileString("a你好", 3, false, " "));
		// a type whose fixed fields are not filled: 3 is cut to 12 bytes, 41 is followed by zero bytes
		ConfigParser.packconfigMap.put("0300", new int[][] { { 3, 0, 0, 0, 12, 0 }, { 41, 0, 0, 0, 8, 0 } });
		ConfigParser.unpackconfigMap.put("0300", ConfigParser.packconfigMap.get("0300"));
		IsoMessage packed = MessageFactory.PackResponse(message("0300", 3, "ABC1234567890XYZ", 41, "T1"));
		// There is no bit above 64, so the bitmap is 8 bytes. Field 3 is cut from 16 to 12, and
		// field 41 keeps 8 bytes.
		assertEquals(2 + 5 + 2 + 8 + 12 + 8, packed.getBody().length);
		IsoMessage unpacked = new IsoMessage();
		unpacked.setBody(packed.getBody());
		// Field 41 is "T1" followed by the six zero bytes that fill it to 8.
		assertEquals("0300 0571<0577 {3=ABC123456789, 41=T1\0\0\0\0\0\0}", fields(MessageFactory.UnPackRequest(unpacked)));
	}

	@Test
	public void aBrokenConfigurationIsReportedAndReadOnceMended() throws Exception {
		Path file = Paths.get(SAXBuilder.class.getClassLoader().getResource(".").toURI()).resolve("conf/iso/ISO8583config.xml");
		byte[] good = Files.readAllBytes(file);
		// Taking out the port attribute makes the file one that initConfit refuses.
		Files.write(file, new String(good, StandardCharsets.UTF_8).replace(" port=\"8583\" pool_size", " pool_size").getBytes(StandardCharsets.UTF_8));
		ConfigParser.packconfigMap = null;
		try {
			ConfigParser.initConfit();
			fail();
		} catch (IllegalStateException e) {
		} finally {
			// The good bytes are written back in finally, so the file is whole even if the read
			// did not fail.
			Files.write(file, good);
		}
		ConfigParser.initConfit();
		// Once mended, the file gives four message types.
		assertEquals(4, ConfigParser.packconfigMap.size());
	}

	@Test
	public void mistakesAreRefused() throws Exception {
		try {
			// "200" has three characters, where a type takes four.
			MessageFactory.PackResponse(message("200", 3, "ABC"));
			fail();
		} catch (Exception e) {
			assertEquals("消息类型长度不正确！", e.getMessage());
		}
		IsoMessage cut = new IsoMessage();
		// The body is cut to 20 bytes, below the length its prefix states.
		cut.setBody(Arrays.copyOf(MessageFactory.PackResponse(message("0200", 3, "ABC")).getBody(), 20));
		try {
			MessageFactory.UnPackRequest(cut);
			fail();
		} catch (Exception e) {
			assertEquals("报文长度不正确！", e.getMessage());
		}
	}
}
