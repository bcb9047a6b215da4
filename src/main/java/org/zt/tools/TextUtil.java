/*
 * createChars("ab", 3) gives "ababab", and a negative count gives "" where String.repeat would
 * throw.
 */
package org.zt.tools;

public class TextUtil {

	/** unit repeated n times; "" when n is 0 or less. */
	public static String createChars(String unit, int n) {
		return n <= 0 ? "" : unit.repeat(n);
	}
}
