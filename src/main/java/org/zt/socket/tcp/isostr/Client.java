/*
 * Sends text requests over a new TCP connection for each call, appending an end marker when the
 * request lacks one. getReturnFromRequest writes the request as one line, reads lines back until
 * the marker appears, and returns the reply with the trailing marker cut off; request only writes.
 * The one-argument overloads call ConfigParser.initConfit and take the host, port, timeout,
 * encodings and marker from ConfigParser fields. main calls all four entry points in turn.
 */
package org.zt.socket.tcp.isostr;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.zt.socket.ConfigParser;
import org.zt.tools.Tools;

public class Client {
	public static Log log = LogFactory.getLog(Client.class.getName());
	/**
	 * 
	 *标题：getReturnFromRequest 
	 *描述：发送数据，并且接收（<p>该方法默认参数使用org.zt.socket.ConfigParser生成</p>）
	 *@Param： <param name="request">[请求数据]</param>
	 *@return <p>resp：[网络服务响应Socket通道的数据]</p>
	 *@throws IOException
	 */
	public static String getReturnFromRequest(String request) throws IOException {
		// initConfit runs before the ConfigParser client fields are read as defaults.
		ConfigParser.initConfit();
		return getReturnFromRequest(request, ConfigParser.client_ip,ConfigParser.client_port, ConfigParser.client_timeout, ConfigParser.client_requestEncoding,ConfigParser.client_responseEncoding, ConfigParser.client_end);
	}

	/**
	 * 
	 *标题：getReturnFromRequest 
	 *描述：发送数据，并且接收
	 *@Param： <param name="request">[请求数据]</param>
	 *@Param： <param name="ip">[服务端IP]</param>
	 *@Param： <param name="port">[服务端Port]</param>
	 *@Param： <param name="timeout">[超时设置]</param>
	 *@Param： <param name="requestEncoding">[请求编码,如UTF-8]</param>
	 *@Param： <param name="responseEncoding">[响应编码,如UTF-8]</param>
	 *@Param： <param name="end">[结束符]</param>
	 *@return <p>resp：[网络服务响应Socket通道的数据]</p>
	 *@throws IOException
	 */
	public static String getReturnFromRequest(String request, String ip,int port, int timeout, String requestEncoding,String responseEncoding, String end) throws IOException {
		ConfigParser.initConfit();
		// The marker is appended only when it is absent from the whole request; with end "#",
		// "ping" becomes "ping#", while "a#b" stays unchanged.
		if (request.lastIndexOf(end) == -1) {
			request += end;	
		}
		Socket clientSocket = new Socket(ip, port);
		try {
			// The timeout is in milliseconds and bounds each blocking read, so a silent server
			// makes readLine throw SocketTimeoutException instead of hanging.
			clientSocket.setSoTimeout(timeout);
			OutputStream clientSocketOut = clientSocket.getOutputStream();
			// Request bytes are produced in requestEncoding; println adds the platform line
			// separator after the marker, and flush pushes the data onto the socket.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(clientSocketOut, requestEncoding));
			pw.println(request);
			pw.flush();
			BufferedReader rd = new BufferedReader(new InputStreamReader(clientSocket.getInputStream(), responseEncoding));
			StringBuffer receiveByte = new StringBuffer();
			String line = null;
			// Lines are joined without their line breaks, and reading stops once a line contains
			// the marker or processNull yields an empty string.
			while (!(line = Tools.processNull(rd.readLine())).equals("")) {
				receiveByte.append(line);
				if (line.lastIndexOf(end) != -1) {
					break;
				}
			}
			pw.close(); // 关闭输出流
			clientSocketOut.close(); // 关闭Socket输出流
			clientSocket.close();
			// If the marker occurs anywhere, the last end.length() characters are cut, so a reply
			// "OK#" with end "#" returns "OK".
			if (receiveByte.toString().lastIndexOf(end) != -1) {
				return receiveByte.toString().substring(0,receiveByte.length() - end.length());
			}
			return receiveByte.toString();
		} finally {
			// This runs on success and on exceptions, so the socket is released even when a write,
			// a read or a timeout fails; closing it again has no effect.
			clientSocket.close();
		}
	}

	/**
	 * 
	 *标题：request 
	 *描述：发送数据
	 *@Param： <param name="request">[请求数据]</param>
	 *@throws IOException
	 */
	public static void request(String request) throws IOException {
		ConfigParser.initConfit();
		request(request, ConfigParser.client_ip,ConfigParser.client_port, ConfigParser.client_timeout, ConfigParser.client_requestEncoding, ConfigParser.client_end);
	}

	/**
	 * 
	 *标题：request 
	 *描述：发送数据
	 *@Param： <param name="request">[请求数据]</param>
	 *@Param： <param name="ip">[服务端IP]</param>
	 *@Param： <param name="port">[服务端Port]</param>
	 *@Param： <param name="timeout">[超时设置]</param>
	 *@Param： <param name="requestEncoding">[请求编码,如UTF-8]</param>
	 *@Param： <param name="end">[结束符]</param>
	 *@throws IOException
	 */
	public static void request(String request, String ip, int port,int timeout, String requestEncoding, String end) throws IOException {
		ConfigParser.initConfit();
		if (request.lastIndexOf(end) == -1) {
			request += end;
		}
		Socket clientSocket = new Socket(ip, port);
		try {
			clientSocket.setSoTimeout(timeout);
			OutputStream clientSocketOut = clientSocket.getOutputStream();
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(clientSocketOut, requestEncoding));
			// Nothing is read back, and the connection is closed right after the flush.
			pw.println(request);
			pw.flush();
		
			pw.close(); // 关闭输出流
			clientSocketOut.close(); // 关闭Socket输出流
			clientSocket.close();
		} finally {
			clientSocket.close();
		}
	}
	
	 public static void main(String[] args) {
	        try {
	        	//默认参数
	        	JSONObject json = new JSONObject();
				json.put("name", "你好不好呢1");
	        	log.info("服务端返回数据："+Client.getReturnFromRequest(json.toString()));
	        	//自定义参数
	        	log.info("服务端返回数据："+Client.getReturnFromRequest(json.toString(), "localhost", 9123, 60000, "UTF-8", "UTF-8","\\\rr\\n"));
	        	
	        	//默认参数
	        	Client.request("你好不好呢");
	        	//自定义参数
	        	Client.request("你好不好呢", "localhost", 9123, 60000, "UTF-8", "\r\n");
	        } catch (Exception e) {
	            // Any failure skips the remaining calls in this block and only prints the stack
	            // trace.
	            e.printStackTrace();
	        }
	    }
}
