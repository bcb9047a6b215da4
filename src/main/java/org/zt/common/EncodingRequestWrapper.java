/*
 * Request wrapper that decodes parameter values again. Each string is turned back into its
 * ISO-8859-1 bytes and decoded with the encoding given at construction, which getCharacterEncoding
 * also reports.
 */
package org.zt.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 类名称：EncodingRequestWrapper.java
 * 包名：org.zt.common
 * 类描述：把请求参数从ISO-8859-1按指定编码重新解码的request包装类
 */
final class EncodingRequestWrapper extends HttpServletRequestWrapper {

	private String encoding = "";

	/**
	 * @param filter
	 * @param request
	 */
	private EncodingRequestWrapper(EncodeFilter filter,
			HttpServletRequest request) {
		super(request);
	}

	/**
	 * 强制覆盖子类父类构造函数
	 * @param filter  
	 * @param request 
	 * @param enc 
	 */
	public EncodingRequestWrapper(EncodeFilter filter,
			HttpServletRequest request, String enc) {
		this(filter, request);
		this.encoding = enc;
	}

	/**
	 * 通过name获取相对应的参数 <br>
	 * 
	 * @param name
	 * 
	 * @return
	 */
	public final String getParameter(String name) {
		if (super.getParameter(name) == null) {
			return null;
		} else {
			try {
				// Example: the UTF-8 bytes C3 A9 read as ISO-8859-1 give two chars. getBytes
				// restores both bytes, and decoding them as UTF-8 yields é.
				return new String(
						(super.getParameter(name)).getBytes("ISO-8859-1"),
						encoding);
			} catch (Exception e) {
				// A null or unsupported encoding makes the decode throw, so the raw value is
				// returned.
				return super.getParameter(name);
			}
		}
	}

	/**
	 * 通过name获取相对应的参数集合 <br>
	 * 
	 * @param name
	 * 
	 * @return
	 */
	public final String[] getParameterValues(String name) {
		if (super.getParameterValues(name) == null)
			return null;
		else {
			String[] values = super.getParameterValues(name);
			try {
				for (int i = 0; i < values.length; i++) {
					values[i] = new String(values[i].getBytes("ISO-8859-1"),
							encoding);
				}
				return values;
			} catch (Exception e) {
				// If a conversion throws, the array comes back with the entries converted before
				// it and the rest left raw.
				return values;
			}
		}
	}

	/**
	 * 获取字符集编码名称 <br>
	 */
	public final String getCharacterEncoding() {
		return encoding;
	}

}
