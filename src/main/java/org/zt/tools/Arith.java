/*
 * Divides in BigDecimal built from each double's decimal string, so div(2.675, 1, 2) is 2.68; a
 * zero v2 throws ArithmeticException.
 */
package org.zt.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Arith {

	/** v1 / v2, rounded half up to scale decimal places. */
	public static double div(double v1, double v2, int scale) {
		return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
	}
}
