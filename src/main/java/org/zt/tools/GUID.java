/*
 * Returns and prints random version 4 UUIDs as uppercase hex strings with hyphens.
 */
package org.zt.tools;

import java.util.UUID;

public class GUID {
	public static String getRandomUUID(){
		return UUID.randomUUID().toString().toUpperCase();
	}
	public static void main(String[] args) {
		System.out.println(GUID.getRandomUUID());
	}
}
