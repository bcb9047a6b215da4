/*
 * Computes the Luhn check digit for a string of decimal digits, either appending it to the input
 * or returning it alone. Both public methods run the same calculation. A null input or any
 * non-digit character is reported by throwing a checked Exception that neither signature declares.
 */
package org.zt.tools;

/**
 * Luhn算法,计算数字串的校验位
 */
public class Luhn {

	/**
	 * Example: "4992739871" read right to left is 1,7,8,9,3,7,2,9,9,4. The even positions double
	 * to 2,16,6,4,18, which reduce to 2,7,6,4,9 (sum 28). The odd positions sum to 36, for a total
	 * of 64. The check digit is 10-4=6, and the result is "49927398716". An empty string gives
	 * "0".
	 */
	public static String getLuhn(String code) {
		int digitSum = 0;
		try{
		int[] digits = new int[code.length()];
		for (int i = 0; i < digits.length; i++) {
			// Stores the digits right to left, so index 0 is the rightmost digit. That digit is
			// doubled because the check digit will sit to its right.
			digits[i] =  Integer.valueOf(code.substring(digits.length - i - 1, digits.length - i));
		}
		for (int i = 0; i < digits.length; i++) {
			if (i % 2 == 0) {
				int digit = digits[i] << 1;
				// A doubled digit from 10 to 18 is replaced by the sum of its two digits, which is
				// the same as subtracting 9.
				if (digit==10){
					digit = 1;
				}
				if (digit ==11){
					digit = 2;
				}
				if (digit ==12){
					digit = 3;
				}
				if (digit==13){
					digit = 4;
				}
				if (digit==14){
					digit = 5;
				}
				if (digit==15){
					digit = 6;
				}
				if (digit==16){
					digit = 7;
				}
				if (digit==17){
					digit = 8;
				}
				if (digit==18){
					digit = 9;
				}
				digitSum += digit;
			} else {
				digitSum += digits[i];
			}
		}
		// A total already divisible by 10 gives check digit 0 rather than 10.
		if (digitSum%10==0){
			digitSum = 0;
		}
		if (digitSum>0){
			digitSum = 10 - digitSum%10;
		}
		} catch(Exception ex){
			throw Luhn.<RuntimeException>sneakyThrow(new Exception("Luhn算法发生错误："+ex.getMessage()));
		}
		return   code + digitSum ;
		
		
	}
	/**
	 * Same calculation as getLuhn, but returns only the check digit, as a one-character string.
	 */
	public static String getCheckDigit(String code) {
		int digitSum = 0;
		try{
		int[] digits = new int[code.length()];
		for (int i = 0; i < digits.length; i++) {
			digits[i] =  Integer.valueOf(code.substring(digits.length - i - 1, digits.length - i));
		}
		for (int i = 0; i < digits.length; i++) {
			if (i % 2 == 0) {
				int digit = digits[i] << 1;
				if (digit==10){
					digit = 1;
				}
				if (digit ==11){
					digit = 2;
				}
				if (digit ==12){
					digit = 3;
				}
				if (digit==13){
					digit = 4;
				}
				if (digit==14){
					digit = 5;
				}
				if (digit==15){
					digit = 6;
				}
				if (digit==16){
					digit = 7;
				}
				if (digit==17){
					digit = 8;
				}
				if (digit==18){
					digit = 9;
				}
				digitSum += digit;
			} else {
				digitSum += digits[i];
			}
		}
		if (digitSum%10==0){
			digitSum = 0;
		}
		if (digitSum>0){
			digitSum = 10 - digitSum%10;
		}
		} catch(Exception ex){
			throw Luhn.<RuntimeException>sneakyThrow(new Exception("Luhn算法发生错误："+ex.getMessage()));
		}
		return   digitSum+"" ;
		
	}

	public static void main(String[] args) {

		try {
 
			String orignalCardNo = "4992739871";
			String cardNo = Luhn.getLuhn(orignalCardNo);
		
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// 抛出受检异常而不在方法签名中声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the checked Exception is thrown unchanged.
		// Callers that bind T to RuntimeException need not declare it, and their throw keyword
		// only tells the compiler the path ends.
		throw (T) thrown;
	}

}
