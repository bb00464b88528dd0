/*
 * A source of bytes, offered as a stream or as one whole array.
 */
package com.privalor.basket.resources;

import java.io.InputStream;

public interface Location {
	public InputStream open();
	public byte[] content();
}
