/*
 * Converts between Date and text with a new SimpleDateFormat on every call, so no formatter is
 * shared between threads; date-only and date-time patterns are the defaults.
 */
package org.zt.tools;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static Timestamp getNowTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** Today as yyyy-MM-dd. */
	public static String getNowDate() {
		return formatDate(new Date());
	}

	/** Now as yyyy-MM-dd HH:mm:ss. */
	public static String getNowTime() {
		return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static Date formatDateTime(String value) {
		return formatDateTime(value, "yyyy-MM-dd HH:mm:ss");
	}

	public static Date formatDate(String value) {
		return formatDateTime(value, "yyyy-MM-dd");
	}

	/** Parses value with the pattern; null for a blank or unreadable value. */
	public static Date formatDateTime(String value, String pattern) {
		try {
			// A null or blank value gives null without parsing. Parsing is lenient and needs only
			// a matching prefix, so "2020-01-02 x" parses with yyyy-MM-dd, and month 13 rolls into
			// the next year.
			return Tools.processNull(value).equals("") ? null : new SimpleDateFormat(pattern).parse(value.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formatDate(Date date) {
		return formatDate(date, "yyyy-MM-dd");
	}

	public static String formatDate(Date date, String pattern) {
		// A null date gives "" instead of throwing.
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
