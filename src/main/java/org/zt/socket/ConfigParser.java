/*
 * Static settings shared by the socket servers and clients. Each field starts with a default, and
 * initConfit overwrites all of them once from the server and client elements of the XML. Being
 * synchronized and guarded by loaded, it parses only once even when first calls overlap. A failed
 * parse leaves loaded false, so the next call tries again, and fields already assigned keep their
 * new values.
 */
package org.zt.socket;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Settings of the line-protocol and MINA servers and clients, read once from
 * conf/iso/ISOStrconfig.xml beside conf/iso/ISO8583config.xml.
 */
public class ConfigParser {

	public static boolean longConnection = false;

	public static int heartBeatTime = 1 * 60;

	/** Seconds a connection may stay open. */
	public static int minConnectionTime = 10 * 60;

	public static int server_port = 89;

	public static int server_pool_size = 100;

	public static String server_requestEncoding = "UTF-8";

	public static String server_responseEncoding = "UTF-8";

	public static String server_end = "#END#";

	/**
	 * Null until read from the client element's ip attribute.
	 */
	public static String client_ip = null;

	public static int client_port = 89;

	/** Milliseconds. */
	public static int client_timeout = 60000;

	public static String client_requestEncoding = "UTF-8";

	public static String client_responseEncoding = "UTF-8";

	public static String client_end = "#END#";

	private static boolean loaded = false;

	public static synchronized void initConfit() {
		if (loaded) {
			return;
		}
		try {
			SAXBuilder builder = new SAXBuilder();
			// 禁止解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The file is found on the class path, not the file system.
			Document doc = builder.build(ConfigParser.class.getClassLoader().getResource("conf/iso/ISOStrconfig.xml"));
			Element server = doc.getRootElement().getChild("server");
			// Only the exact text true turns long connections on. A missing attribute throws, and
			// the catch below handles it.
			longConnection = server.getAttributeValue("longConnection").equals("true");
			// A number that does not parse throws NumberFormatException and ends the load through
			// the catch.
			heartBeatTime = Integer.valueOf(server.getAttributeValue("heartBeatTime"));
			minConnectionTime = Integer.valueOf(server.getAttributeValue("minConnectionTime"));
			server_port = Integer.valueOf(server.getAttributeValue("port"));
			server_pool_size = Integer.valueOf(server.getAttributeValue("pool_size"));
			server_requestEncoding = server.getAttributeValue("requestEncoding");
			server_responseEncoding = server.getAttributeValue("responseEncoding");
			server_end = server.getAttributeValue("end");
			Element client = doc.getRootElement().getChild("client");
			client_ip = client.getAttributeValue("ip");
			client_port = Integer.valueOf(client.getAttributeValue("port"));
			client_timeout = Integer.valueOf(client.getAttributeValue("timeout"));
			client_requestEncoding = client.getAttributeValue("requestEncoding");
			client_responseEncoding = client.getAttributeValue("responseEncoding");
			client_end = client.getAttributeValue("end");
			// Set last, after every field, so a load that failed midway runs again on the next
			// call.
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown unchecked with the cause kept, so callers see the failure instead of
			// running on defaults.
			throw new IllegalStateException("ISOStrconfig.xml: " + e, e);
		}
	}
}
