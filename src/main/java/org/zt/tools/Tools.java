/*
 * Static string helpers that answer null input with null or "", plus URL encoding and decoding in
 * UTF-8.
 */
package org.zt.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.struts2.interceptor.SqlInjectionInterceptor;

public class Tools {

	/** "" for null, otherwise the trimmed text. */
	public static String processNull(Object value) {
		return value == null ? "" : value.toString().trim();
	}

	/** Replaces every occurrence of from by to. */
	public static String replace(String s, String from, String to) {
		// Literal, not regex: replace("a.b.c", ".", "-") gives "a-b-c".
		return s == null ? null : s.replace(from, to);
	}

	public static String leftTrim(String s) {
		// Strips only leading whitespace, so "  a b " becomes "a b ".
		return s == null ? null : s.replaceAll("^\\s+", "");
	}

	/** URL-encodes, as UTF-8, each value of a "k=v&k2=v2" string. */
	public static String encode4URL(String req) {
		return new SqlInjectionInterceptor().encode4URL(req);
	}

	public static String strtoUTF8(String s) {
		try {
			// URLEncoder turns a space into "+", so "a b" becomes "a+b".
			return s == null ? null : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every JVM must support UTF-8, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	/** The inverse of strtoUTF8. */
	public static String UTF8tostr(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
