/*
 * Encrypts short text such as passwords with Triple DES under a key derived from any string,
 * returning uppercase hex, and reverses it. Encryption prefixes the text with its character count,
 * pads to 32 characters, turns it into bytes and encrypts under a 24-byte key built from the key
 * string's MD5 hex; decryption rebuilds that key, decrypts, turns bytes back into characters and
 * uses the count prefix to cut the text out. getKey makes a random key string.
 */
package org.zt.tools;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class PwdTripleDES {
	
	public static String getKey(){
		StringBuffer key = new StringBuffer("");
		String str = "0123456789abcdefghijklmnopqrstuvwxyz";
		Random random = new SecureRandom();
		int i = 0;
		// Draws 32 characters from the 36 digits and lowercase letters with SecureRandom.
		while(i < 32){
			key.append(String.valueOf(str.charAt(random.nextInt(str.length()))));
			i++;
		}
		return key.toString();
	}
	private static String md5Hex(String string) throws UnsupportedEncodingException, NoSuchAlgorithmException{
		if(string == null || string.length() ==0 ){
			throw new IllegalArgumentException("String to encript cannot be null or zero length");
		}
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(string.getBytes("UTF-8"));
		byte[] m5s = md.digest();
		StringBuffer hexStr = new StringBuffer();
		for(int i=0;i<m5s.length;i++){
			if((0xff & m5s[i]) < 0x10){
				hexStr.append("0"+Integer.toHexString((0xFF & m5s[i])));
			}else{
				hexStr.append(Integer.toHexString(0xFF & m5s[i]));
			}
		}
		return hexStr.toString();
	}
	/**
     * 填充字符串，不足32位时往后补到32位，更长的原样返回
     * 
     * @param s
     * @param length  未使用
     * @param bFront  未使用
     * @param fillStr 填充字符
     * @return 如果字符串为null，返回null
     */
    private static String padToLength32(String s, int length, boolean bFront,
            String fillStr) {
        if (s == null) {
            return null;
        }

        if (s.length() >= 32) {
            return s;
        }

        // Whole fillStr copies are appended and the result cut to 32, so a multi-character filler
        // still gives exactly 32 characters; "06123456" gets 24 '0's.
        while (s.length() < 32) {
            s = s + fillStr;
        }

        return s.substring(0, 32);
    }
    /**
 	 * 将字符串的字节返回16进制字符串，每字节两位：只含ISO-8859-1字符时每字符一字节（与原格式相同），否则取UTF-8字节
 	 * 
 	 * @param str
 	 * @return
 	 */
 	private static String stringToHex(String str) {
 		byte[] chars = str.getBytes(str.chars().allMatch(c -> c <= 0xFF) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
 		StringBuffer hex = new StringBuffer();
 		for (int i = 0; i < chars.length; i++) {
 			hex.append(String.format("%02x", chars[i] & 0xFF));
 		}
 		return hex.toString();
 	}
 	/**
 	 * list中的16进制字符串转换成字符串：字节是含ISO-8859-1以外字符的UTF-8时按UTF-8，否则每字节一字符
 	 * 
 	 * @param list
 	 * @return
 	 */
 	private static String hexListToString(List list) {
 		StringBuffer hex = new StringBuffer();
 		for (int i = 0; i < list.size(); i++) {
 			hex.append((char) Integer.valueOf((String) list.get(i), 16).intValue());
 		}
 		// Each char holds one byte value from 0 to 255, so ISO-8859-1 turns the chars back into
 		// the exact decrypted bytes for the UTF-8 attempt.
 		String utf8 = new String(hex.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
 		// A result containing the replacement char means the bytes were not valid UTF-8, so the
 		// one-char-per-byte string is returned instead.
 		return utf8.chars().anyMatch(c -> c > 0xFF) && utf8.indexOf('\uFFFD') < 0 ? utf8 : hex.toString();
 	}
 	/**
 	 * 16进制的字符串表示转成字节数组
 	 * 
 	 * @param hexString 16进制格式的字符串
 	 * @return 转换后的字节数组
 	 **/
 	private static byte[] hexToBytes(String hexString) {
 		// hexString的长度对2取整，作为bytes的长度
 		byte[] bytes = new byte[hexString.length() / 2];
 		byte bt_data = 0x0;
 		// The input must have even length; an odd trailing digit makes substring(i, i + 2) throw.
 		for (int i = 0; i < hexString.length(); i = i + 2) {
 			bt_data = (byte) ((Integer.parseInt(hexString.substring(i, i + 2), 16)) & 0xFF);
 			bytes[i / 2] = bt_data;
 		}
 		return bytes;
 	}
 	
 	/**
 	 * 字节数组转成16进制表示格式的字符串
 	 * 
 	 * @param byteArray 需要转换的字节数组
 	 * @return 16进制表示格式的字符串
 	 **/
 	private static String bytesToHex(byte[] byteArray) {
 		String result = "";
 		for (int i = 0; i < byteArray.length; i++) {
 			String hexByte = Integer.toHexString(byteArray[i] & 0xFF).toUpperCase();
 			if (hexByte.length() == 1) {
 				hexByte = '0' + hexByte;
 			}
 			result = result + hexByte;
 		}
 		return result;
 	}
 	public static String standard_Encrypt_DES(String prs,String key){
 		try{
 			String instr =null;
 			try {
 				// The count becomes a decimal prefix, zero-padded below 10: "123456" becomes
 				// "06123456"; 100 or more characters give a three-digit prefix.
 				if(prs.length()< 10){
 					instr="0"+prs.length()+prs;
 				}else{
 					instr=prs.length()+prs;
 				}
 				
 				instr=padToLength32(instr, 32, false, "0");
				instr=stringToHex(instr);
				String bt = md5Hex(key).toUpperCase();
				// Thirty-two MD5 hex digits plus their first 16 again make 48 digits, i.e. 24 key
				// bytes whose last 8 repeat the first 8.
				String key1=bt+bt.substring(0, 16);
				
				SecretKey securekey = new SecretKeySpec(hexToBytes(key1), "DESede");
				Cipher c1 = Cipher.getInstance("DESede");
				c1.init(Cipher.ENCRYPT_MODE, securekey);
				byte[] b1=hexToBytes(instr);
				byte[] cipherByte=c1.doFinal(b1);
			
				return bytesToHex(cipherByte);
			} catch (Exception e) {
				throw new Exception("解密字符串失败！"+e.getMessage());
				
			}
 		}catch(Throwable t){
 			// The inner catch wraps any failure in a plain Exception with the cause's message
 			// appended; sneakyThrow then passes it out without a throws clause.
 			throw sneakyThrow(t);
 		}
 	}
 	public static String standard_Decrypt_DES(String prs,String key){
 		try{
 			String temp=null;
 			try {
 				// A 64-digit input lacks the final 16 hex digits that a 32-byte plaintext encrypts
 				// to here; they are borrowed from encrypting "12345678" under the same key, which
 				// also pads to 32 bytes.
 				if(prs.length()==64){
 					temp=standard_Encrypt_DES("12345678",key);
 					prs=prs+temp.substring(64, 80);
 				}
				String bt = md5Hex(key).toUpperCase();
				String key1=bt+bt.substring(0, 16);
				
				SecretKey securekey = new SecretKeySpec(hexToBytes(key1), "DESede");
				Cipher c1 = Cipher.getInstance("DESede");
				c1.init(Cipher.DECRYPT_MODE, securekey);
				byte[] b1=hexToBytes(prs);
				byte[] cipherByte=c1.doFinal(b1);
				String st=bytesToHex(cipherByte);
				
				List l = new ArrayList();
				for (int i = 0; i < st.toCharArray().length; i = i + 2) {
					l.add(st.substring(i, i + 2)); // 每两位一组
				} 
				String str=hexListToString(l);
				// 100字以上的文本未补位，长度前缀多于两位，前缀之后即是全文
				if (str.length() > 101) {
					return str.substring(String.valueOf(str.length() - String.valueOf(str.length()).length()).length());
				}
				// Otherwise the first two characters are the count; the text follows them and '0'
				// padding after count + 2 is dropped.
				int x=Integer.valueOf(str.substring(0,2)).intValue();
				int length=x+2;
				
				return str.substring(2, length);
			} catch (Exception e) {
				throw new Exception("解密字符串失败！"+e.getMessage());
			}
 		}catch(Throwable t){
 			throw sneakyThrow(t);
 		}
 	}
 	
 	/**
 	 * Round-trips "123456" under a fresh random key and prints the cipher text and the recovered
 	 * text.
 	 */
 	public static void main(String[] args) {
 		String pwd;
 		String str=null;
		
		try {
			str = PwdTripleDES.getKey();
			pwd = "123456";
			String result="";
			
			result=standard_Encrypt_DES(pwd, str);
			System.err.println("加密结果："+result);
			String t=standard_Decrypt_DES(result, str);
			System.err.println("测试解密结果："+t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
