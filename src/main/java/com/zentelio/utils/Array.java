/*
 * Appends into an Object array of 16 slots that doubles when full, copying the first size items
 * over; get casts back to T.
 */
package com.zentelio.utils;

/**
 * Growable list; size is read directly by callers.
 */
public class Array<T> {
	public int size;
	private Object[] items = new Object[16];

	public void add(T value) {
		if (size == items.length) {
			// The 17th add grows 16 slots to 32.
			Object[] grown = new Object[size * 2];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		items[size++] = value;
	}

	@SuppressWarnings("unchecked")
	public T get(int index) {
		return (T) items[index];
	}
}
