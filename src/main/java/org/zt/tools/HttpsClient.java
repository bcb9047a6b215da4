/*
 * Sends HTTPS GET and POST requests through one shared Apache HttpClient and returns the response
 * body as a string. It returns an empty string when the response has no body or when any exception
 * occurs. Either send method creates the client on first use and registers an https scheme on it.
 * Request parameters set by the POST method stay on the shared client, so they also apply to later
 * GET requests.
 */
package org.zt.tools;

import java.net.URLEncoder;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HTTPS请求简单封装类
 */
public class HttpsClient {

	/**
	 * Created on first use by either send method and then reused. The send methods are synchronized,
	 * as the client's single connection serves one request at a time.
	 */
	private static DefaultHttpClient httpClient;

	private static TrustManager trustManager = new TrustAllManager();

	/**
	 * 注册https协议，使用平台默认的证书和主机名校验
	 */
	private static void registerHttpsScheme(DefaultHttpClient httpClient) {
		// Any failure here is only printed, and the client's scheme registry is left as it was.
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");

			// Null arguments make the context use the JSSE provider's default key managers, trust
			// managers and source of randomness.
			sslContext.init(null, null, null);

			SSLSocketFactory sf = new SSLSocketFactory(sslContext);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			// Registering under the name "https" replaces any earlier scheme of that name. Port
			// 443 is used for URLs that give no port.
			Scheme https = new Scheme("https", sf, 443);

			httpClient.getConnectionManager().getSchemeRegistry()
					.register(https);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static synchronized String sendDataByGet(String url, String getData) {
		String result = "";
		try {
			if (httpClient == null) {
				// 创建HTTP连接
				httpClient = new DefaultHttpClient();
				registerHttpsScheme(httpClient);
			}

			StringBuilder sb = new StringBuilder();
			sb.append(url);
			sb.append("?");
			// Names and values are encoded, but the '=' and '&' between them are kept, so "a=1&b=2" stays as is.
			sb.append(URLEncoder.encode(getData, "UTF-8").replace("%3D", "=").replace("%26", "&"));
			url = sb.toString();
			HttpGet httpGet = new HttpGet(url);

			HttpResponse res = httpClient.execute(httpGet);
			HttpEntity entity = res.getEntity();
			// The body is decoded with the charset from the response's content type, or the
			// library default if none is given. abort is called only after the body has been fully
			// read.
			if (entity != null) {
				result = EntityUtils.toString(res.getEntity());
				httpGet.abort();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static synchronized String sendDataByPost(String url, String postData) {
		String result = "";
		try {
			if (httpClient == null) {
				// 创建HTTP连接
				httpClient = new DefaultHttpClient();
				registerHttpsScheme(httpClient);

			}
			//使HttpClient正常发送text类型数据
			httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");  
			httpClient.getParams().setParameter("Content-Encoding", "UTF-8");  
			httpClient.getParams().setParameter("; charset=", "UTF-8");  
			httpClient.getParams().setParameter("US-ASCII", "UTF-8"); 
			
			// 用POST方法发送数据到URL
			HttpPost httpPost = new HttpPost(url);
			//使HttpClient正常发送text类型数据
			httpPost.getParams().setParameter("http.protocol.content-charset", "UTF-8");  
			httpPost.getParams().setParameter("Content-Encoding", "UTF-8");  
			httpPost.getParams().setParameter("; charset=", "UTF-8");  
			httpPost.getParams().setParameter("US-ASCII", "UTF-8"); 
			// postData is not form-encoded here; it is sent unchanged as UTF-8 text, so the caller
			// supplies the exact body the server expects.
			StringEntity entity = new StringEntity(postData, "UTF-8");
			entity.setContentType("text/html;charset=UTF-8");
			entity.setContentEncoding("UTF-8");
			httpPost.setEntity(entity);
			//使HttpClient正常发送text类型数据
			httpPost.setHeader("Content-Type", "text/html;charset=UTF-8");
			
			HttpResponse res = httpClient.execute(httpPost);

			HttpEntity responseEntity = res.getEntity();
			// The body is fully read before abort ends the request, so the shared client is ready
			// for the next call.
			if (responseEntity != null) {
				result = EntityUtils.toString(res.getEntity());
				httpPost.abort();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
}
