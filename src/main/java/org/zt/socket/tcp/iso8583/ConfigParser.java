/*
 * Loads ISO8583config.xml into static fields that the rest of the package reads: connection and
 * heartbeat settings, server and client ports, the client host and timeout, three header numbers,
 * and per-message-type field tables for unpacking and packing. initConfit parses only while either
 * table map is null, so later calls return at once. Callers such as Client call it before reading
 * any field, and until it succeeds the fields keep the defaults set below.
 */
package org.zt.socket.tcp.iso8583;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ConfigParser {

	public static boolean longConnection = true;

	public static int heartBeatTime = 1 * 60;

	public static int minConnectionTime = 10 * 60;

	public static int server_port = 88;

	public static int server_pool_size = 100;

	public static String client_requrl = null;

	public static int client_port = 88;
	
	public static int client_timeout = 60000;


	/**
	 * body_len, packetheader and msg_type_id_format come from header elements with those names,
	 * and each stays 0 until loaded.
	 */
	public static int body_len = 0;

	public static int packetheader = 0;

	public static int msg_type_id_format = 0;
	
	/**
	 * Maps a msgtypeid attribute to its field rows, each row being {bit, bittype, format,
	 * variable, len, fillType}, which IsoTools.getConfigByBit searches by bit.
	 */
	public static Map<String, int[][]> unpackconfigMap =null;
	
	public static Map<String, int[][]> packconfigMap =null;

	@SuppressWarnings("unchecked")
	public static void initConfit() {

		try {
			// Both maps become non-null here before parsing starts, so a failure half way is
			// undone only by the catch below setting them back to null.
			if (unpackconfigMap == null || packconfigMap == null) {
				unpackconfigMap = new HashMap();
				packconfigMap = new HashMap();
				SAXBuilder builder = new SAXBuilder();
				// 禁止解析外部实体
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				String xmlPath = null;
				// The file is found relative to the location the class loader resolves for ".",
				// under conf/iso.
				xmlPath = "file:///"
				+ builder.getClass().getClassLoader().getResource(".")
				.getPath() + "conf/iso/ISO8583config.xml";
				Document doc = builder.build(xmlPath);
				Element root = doc.getRootElement();
				// Numbers go through Integer.valueOf, so a missing or non-numeric attribute throws
				// NumberFormatException and a missing element throws NullPointerException; both
				// land in the catch.
				Element serverElement = root.getChild("server");
				// Any value other than exactly "true" gives false. A missing attribute throws, and
				// the outer catch passes it on.
				boolean longConnection = serverElement.getAttributeValue(
						"longConnection").equals("true");
				int heartBeatTime = Integer.valueOf(serverElement
						.getAttributeValue("heartBeatTime"));
				int minConnectionTime = Integer.valueOf(serverElement
						.getAttributeValue("minConnectionTime"));
				ConfigParser.longConnection = longConnection;
				ConfigParser.heartBeatTime = heartBeatTime;
				ConfigParser.minConnectionTime = minConnectionTime;
				serverElement = root.getChild("server");
				ConfigParser.server_port = Integer.valueOf(serverElement
						.getAttributeValue("port"));
				ConfigParser.server_pool_size=Integer.valueOf(serverElement
						.getAttributeValue("pool_size"));
						
				// The client element reuses the serverElement variable; requrl is kept as text,
				// while port and timeout are kept as numbers.
				serverElement = root.getChild("client");
				ConfigParser.client_requrl = serverElement
						.getAttributeValue("requrl");
				ConfigParser.client_port = Integer.valueOf(serverElement
						.getAttributeValue("port"));
				ConfigParser.client_timeout = Integer.valueOf(serverElement
						.getAttributeValue("timeout"));
				List children = root.getChildren("header");

				Element element = null;
				// Each header element is matched on its name attribute. Names other than the three
				// below are ignored, and a repeated name keeps the last value.
				for (Object aChildren : children) {
					element = (Element) aChildren;
					if (element.getAttributeValue("name").equals("body_len")) {
						ConfigParser.body_len = Integer.valueOf(element
								.getTextTrim());
					}
					if (element.getAttributeValue("name").equals("packetheader")) {
						ConfigParser.packetheader = Integer.valueOf(element
								.getTextTrim());
					}
					if (element.getAttributeValue("name").equals("msg_type_id_format")) {
						ConfigParser.msg_type_id_format = Integer.valueOf(element
								.getTextTrim());
					}
				}
				Iterator iterator = root.getChildren("unpack").iterator();

				Element e_unpack = null;
				while (iterator.hasNext()) {
					e_unpack = (Element) iterator.next();
					List grandChildren = e_unpack.getChildren("field");
					// 声明
					int[][] grandMap = new int[grandChildren.size()][6];
					Iterator grandIterator = grandChildren.iterator();
					Element e_grand = null;
					int j = 0;
					while (grandIterator.hasNext()) {
						e_grand = (Element) grandIterator.next();

						grandMap[j][0] = Integer.valueOf(e_grand
								.getAttributeValue("bit")); // bit

						grandMap[j][1] = Integer.valueOf(e_grand
								.getAttributeValue("bittype")); // bittyp

						grandMap[j][2] = Integer.valueOf(e_grand
								.getAttributeValue("format")); // format

						grandMap[j][3] = Integer.valueOf(e_grand
								.getAttributeValue("variable")); // variable

						grandMap[j][4] = Integer.valueOf(e_grand
								.getAttributeValue("len")); // len

						grandMap[j++][5] = Integer.valueOf(e_grand
								.getAttributeValue("fillType")); // fillType
					}

					// A repeated msgtypeid replaces the table stored earlier for it.
					unpackconfigMap.put(e_unpack.getAttributeValue("msgtypeid"), grandMap);
				}

				// 报文封装
				Iterator iterator2 = root.getChildren("pack").iterator();

				Element e_pack = null;
				// Same row layout as the unpack tables, stored in packconfigMap.
				while (iterator2.hasNext()) {
					e_pack = (Element) iterator2.next();
					List grandChildren = e_pack.getChildren("field");
					// 声明
					int[][] grandMap = new int[grandChildren.size()][6];
					Iterator grandIterator = grandChildren.iterator();
					Element e_grand = null;
					int j = 0;
					while (grandIterator.hasNext()) {
						e_grand = (Element) grandIterator.next();

						grandMap[j][0] = Integer.valueOf(e_grand
								.getAttributeValue("bit")); // bit

						grandMap[j][1] = Integer.valueOf(e_grand
								.getAttributeValue("bittype")); // bittyp

						grandMap[j][2] = Integer.valueOf(e_grand
								.getAttributeValue("format")); // format

						grandMap[j][3] = Integer.valueOf(e_grand
								.getAttributeValue("variable")); // variable

						grandMap[j][4] = Integer.valueOf(e_grand
								.getAttributeValue("len")); // len

						grandMap[j++][5] = Integer.valueOf(e_grand
								.getAttributeValue("fillType")); // fillType
					}

					packconfigMap.put(e_pack.getAttributeValue("msgtypeid"), grandMap);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Left unread, so the next call reads the file again; the caller learns of the error.
			unpackconfigMap = null;
			packconfigMap = null;
			throw new IllegalStateException("ISO8583config.xml: " + e, e);
		}

	}
}
