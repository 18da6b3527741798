/*
 * Returns true only for a non-null string that still has characters after trim, so "  " gives
 * false.
 */
package com.fendedex.model;

final class StringUtil {

	public static boolean isNotEmpty(String str){
		return str != null && str.trim().length() != 0;
	}
}
