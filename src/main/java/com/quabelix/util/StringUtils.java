/*
 * String helpers.
 */
package com.quabelix.util;

public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isNotBlank(String s) {
		return s != null && !s.trim().isEmpty();
	}

	/**
	 * All of s when the separator is absent.
	 */
	public static String stringBeforeLast(String s, String separator) {
		int index = s.lastIndexOf(separator);
		return index == -1 ? s : s.substring(0, index);
	}

	/**
	 * Empty when the separator is absent.
	 */
	public static String stringAfterLast(String s, String separator) {
		int index = s.lastIndexOf(separator);
		return index == -1 ? "" : s.substring(index + separator.length());
	}

	public static boolean equalsAny(String s, String... values) {
		for (String value : values) {
			if (value.equals(s)) {
				return true;
			}
		}
		return false;
	}
}
