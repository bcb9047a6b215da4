/*
 * Hashes a non-empty string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase
 * hex digits; main prints one hash uppercased.
 */
package org.zt.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	
	public static String crypt(String string) throws UnsupportedEncodingException, NoSuchAlgorithmException{
		if(string == null || string.length() ==0 ){
			throw new IllegalArgumentException("String to encript cannot be null or zero length");
		}
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(string.getBytes("UTF-8"));
		byte[] md5s = md.digest();
		StringBuffer hexString = new StringBuffer();
		for(int i=0;i<md5s.length;i++){
			// Integer.toHexString gives one digit for bytes below 0x10, so a leading zero keeps
			// every byte at two digits, e.g. 0x0a becomes "0a".
			if((0xff & md5s[i]) < 0x10){
				hexString.append("0"+Integer.toHexString((0xFF & md5s[i])));
			}else{
				hexString.append(Integer.toHexString(0xFF & md5s[i]));
			}
		}
		return hexString.toString();
	}
	
	public static void main(String[] args) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		System.err.println(crypt("张三").toUpperCase());
	}

}
