/*
 * Array helpers.
 */
package com.quabelix.util;

import java.util.Arrays;

public final class CollectionUtils {

	private CollectionUtils() {
	}

	/**
	 * A new array of the same runtime type with the item appended.
	 */
	public static <T> T[] addToArray(T[] array, T item) {
		T[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = item;
		return result;
	}
}
