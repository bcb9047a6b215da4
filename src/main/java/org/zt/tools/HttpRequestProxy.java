/*
 * Sends HTTP GET or POST requests through HttpURLConnection and returns the response body as text,
 * or null when an I/O error occurs. The public doGet and doPost overloads only update the shared
 * response encoding and then pass to one synchronized sendRequest. sendRequest picks POST when a
 * parameter map is given and GET otherwise. Timeouts and both encodings are static fields, so a
 * setter call affects every later request from any caller.
 */
package org.zt.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HttpRequestProxy {

	/**
	 * Shared by all calls. sendRequest is synchronized so only one request uses it at a time, and
	 * it is disconnected when each request ends.
	 */
	private static HttpURLConnection connection = null;
	private static int connectTimeout = 60000; // 连接主机超时（单位：毫秒）
	private static int readTimeout = 60000; // 从主机读取数据超时（单位：毫秒）
	/**
	 * Used to percent-encode parameter values. The response encoding below is replaced by any
	 * doGet or doPost call that passes a non-empty encoding.
	 */
	private static String requestEncoding = "UTF-8";
	private static String responseEncoding = "UTF-8";

	public static String doGet(String url) {

		return doGet(url, "UTF-8");
	}

	/**
	 * A null or empty encoding keeps whatever response encoding an earlier call or setter left in
	 * place.
	 */
	public static String doGet(String url, String encoding) {

		if (encoding != null && !encoding.equals("")) {
			responseEncoding = encoding;
		}
		return sendRequest(url, null);
	}

	/**
	 * A non-null map makes the request a POST even when the map is empty; an empty map sends no
	 * body.
	 */
	public static String doPost(String url, Map data) {
		return doPost(url, data, "UTF-8");
	}

	public static String doPost(String url, Map data, String encoding) {
		if (encoding != null && !encoding.equals("")) {
			responseEncoding = encoding;
		}
		return sendRequest(url, data);
	}

	/**
	 * Builds a query or form body from the map or from the URL, opens the connection, writes any
	 * body and reads the whole response. Lines are joined with the platform line separator, so the
	 * original CR/LF endings are not kept and a non-empty result ends with a separator. Returns
	 * null when opening, writing or reading fails.
	 */
	private synchronized static String sendRequest(String url,
			Map data) {
		String result = null;
		String method = data == null ? "GET" : "POST";

		BufferedReader reader = null;
		InputStream is = null;
		URL urlToRequest = null;
		try {
			// Deal with URL and parameters
			StringBuffer params = new StringBuffer();

			if (data != null) {
				// 如果有参数
				for (Map.Entry entry : (Set<Map.Entry>) data.entrySet()) {
					// Example: {a: "x y"} becomes "a=x+y&", since URLEncoder turns a space into
					// '+'; the trailing '&' is cut below. The map's iteration order sets the order
					// of the pairs.
					params.append(entry.getKey().toString());
					params.append("=");
					params.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue().toString(), requestEncoding));
					params.append("&");
				}
			} else {
				// 没有参数的情况,要先把URL里面的参数拆出来.
				int startIndex = -1;
				// Only a '?' after index 0 splits the URL. Pairs with no '=' or a leading '=' are
				// dropped, and keys are not encoded. Example: "a?x=1&y" gives URL "a" and params
				// "x=1&", which go back onto the URL as its query below.
				if ((startIndex = url.indexOf("?")) > 0) {
					String temp = url
							.substring(startIndex + 1, url.length());
					url = url.substring(0, startIndex);
					String[] ts = temp.split("&");
					for (int i = 0; i < ts.length; i++) {
						String t = ts[i];
						if ((startIndex = t.indexOf("=")) > 0) {
							String key = t.substring(0, startIndex);
							String val = t.substring(startIndex + 1, t.length());
							params.append(key);
							params.append("=");
							params.append(URLEncoder.encode(val, requestEncoding));
							params.append("&");
						}
					}
				}
			}
			// Drops the trailing '&' left by either loop.
			if (params.length() > 0) {
				params = params.deleteCharAt(params.length() - 1);
			}
			// Only the GET path puts the rebuilt parameters back on the URL; POST keeps them for
			// the body.
			if (data == null && params.length() > 0) {
				url = url + "?" + params;
			}

			// Open and send connection
			try {
				urlToRequest = new URL(url);
				connection = (HttpURLConnection) urlToRequest.openConnection();
				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(readTimeout);
				connection.setDoOutput(true);
				connection.setRequestMethod(method);
			} catch (IOException e) {
				System.err.println("网络故障" + e);
				if (connection != null) connection.disconnect();
				return result;
			}

			// 发送参数
			if (data != null && !params.toString().equals("")) {
				// Values are percent-encoded, but keys go out in the platform default charset. GET
				// sends its parameters in the URL's query instead.
				byte[] bytes = params.toString().getBytes();
				connection.getOutputStream().write(bytes, 0, bytes.length);
				connection.getOutputStream().flush();
				connection.getOutputStream().close();
			}

			is = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is,responseEncoding));
			String line = reader.readLine();
			StringBuffer buf = new StringBuffer();
			String newline = System.getProperty("line.separator");
			while (line != null) {
				buf.append(line).append(newline);
				line = reader.readLine();
			}
			result = buf.toString();
			reader.close();
			is.close();
			return result;
		} catch (IOException e) {
			System.err.println("网络故障" + e);
		} finally {
			if (connection != null) connection.disconnect();
		}
		return result;
	}

	/**
	 * Values are in milliseconds and apply from the next request; HttpURLConnection treats zero as
	 * no timeout.
	 */
	public static void setConnectTimeOut(int connectTimeout) {
		HttpRequestProxy.connectTimeout = connectTimeout;
	}

	public static void setReadTimeOut(int readTimeout) {
		HttpRequestProxy.readTimeout = readTimeout;
	}

	public static void setRequestEncoding(String requestEncoding) {
		HttpRequestProxy.requestEncoding = requestEncoding;
	}
	public static void setResponseEncoding(String responseEncoding) {
		HttpRequestProxy.responseEncoding = responseEncoding;
	}
	

	/**
	 * Sends the same parameters to a local server, once as a GET query and once as a POST body,
	 * and prints both responses.
	 */
	public static void main(String[] args) {
		System.err.println(doGet("http://127.0.0.1:802/confirm.action?operatorentity.oper_Id=admin&operatorentity.pwd=12345612"));

		Map<String, String> data = new HashMap<String, String>();
		data.put("operatorentity.oper_Id", "admin");
		data.put("operatorentity.pwd", "123456");
		System.err.println(doPost("http://127.0.0.1:802/confirm.action", data));
	}
}
