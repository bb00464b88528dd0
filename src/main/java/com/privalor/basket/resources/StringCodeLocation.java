/*
 * Holds source text given as a string, encoded once to UTF-8 bytes. content returns that same
 * array, and each open wraps it in a new stream.
 */
package com.privalor.basket.resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringCodeLocation implements Location {
	
	private byte[] code;

	public StringCodeLocation(String src) {
	
		try {
			code = src.getBytes("utf-8");
		} catch (Exception e) {
			code = src.getBytes();
		}
	}

	@Override
	public InputStream open() {
		return new ByteArrayInputStream(code);
	}

	@Override
	public byte[] content() {
		return code;
	}

	@Override
	public String toString() {
		return "inner";
	}
}
