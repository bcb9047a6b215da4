/*
 * Sends one message to a server over a fresh TCP socket and returns the decoded reply. request
 * loads the config and connects. It passes the message through MessageFactory.PackResponse and
 * writes the body of the result. It then reads the reply with IsoTools.readSocket, stores that as
 * the body and hands the message to MessageFactory.UnPackRequest. The socket is closed on every
 * exit, and main sends a sample 0200 message with fields 3, 12 and 60.
 */
package org.zt.socket.tcp.iso8583;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Client {

	/**
	 * 发送业务请求
	 * requrl ,port 从iso8583config读取
	 */
	public static IsoMessage request(IsoMessage req) throws Exception {
		// Must run first, because client_requrl stays null until the config is read.
		ConfigParser.initConfit();
		return request(req, ConfigParser.client_requrl, ConfigParser.client_port);
	}
	
	
	/**
	 * 发送业务请求
	 */

	public static IsoMessage request(IsoMessage req,String requrl,int port) throws Exception {
		ConfigParser.initConfit();
		// Opened before the try, so a failed connect leaves nothing to close.
		Socket socket = new Socket(requrl, port);
		try {
			// The timeout is in milliseconds and is 60000 unless the config sets one. A timed-out
			// read is caught inside readSocket, which then returns the bytes gathered so far.
			socket.setSoTimeout(ConfigParser.client_timeout);
			OutputStream reqOutputStream = null;

			req = MessageFactory.PackResponse(req);
			reqOutputStream = socket.getOutputStream();
			IsoTools.writeSocket(reqOutputStream, req.getBody());
			byte[] res = IsoTools.readSocket(socket.getInputStream());
			req.setBody(res);
			req = MessageFactory.UnPackRequest(req);
			return req;
		} finally {
			socket.close();
		}
	}

	public static void main(String[] args) {

		IsoMessage req = new IsoMessage();
		// These setters also fill the BCD byte forms, so "0571" becomes the bytes 0x05 and 0x71.
		req.setTpdu_id_str("60");
		req.setTpdu_des_str("0571");
		req.setTpdu_src_str("0577");
		req.setMsg_type_id("0200");
		List list_bitmap = new ArrayList();
		BitMap bitMap1 = new BitMap();
		bitMap1.setBit(3);
		bitMap1.setData("ABC123456789");
		BitMap bitMap2 = new BitMap();
		bitMap2.setBit(12);
		bitMap2.setData("1234");
		BitMap bitMap3 = new BitMap();
		bitMap3.setBit(60);
		bitMap3.setData("a1b2c");
		list_bitmap.add(bitMap1);
		list_bitmap.add(bitMap2);
		list_bitmap.add(bitMap3);
		req.setList_bitmap(list_bitmap);
		try {
			IsoMessage res = Client.request(req);
			System.err.println(res);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
