package com.zentelio.actions.interpolator.reflect;

import java.lang.reflect.Array;

/**
 * Provides helper methods to access the arrays using reflection. Methods
 * names and signatures are similar to that {@link java.lang.reflect.Array}
 */
public final class ArrayReflection {

	/**
	 * Thin wrapper over java.lang.reflect.Array; it throws IllegalArgumentException when array is
	 * not an array and ArrayIndexOutOfBoundsException for a bad index.
	 */
	public static Object get(Object array, int index) {
		return Array.get(array, index);
	}

	public static int getLength(Object array) {
		return Array.getLength(array);
	}

	public static Object newInstance(Class componentType, int length) {
		return Array.newInstance(componentType, length);
	}

	public static void set(Object array, int index, Object value) {
		Array.set(array, index, value);
	}
}
