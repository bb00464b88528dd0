/*
 * Supplies an asset file, chosen by its path, through the context held in Util. open gives a
 * stream, and content reads that whole stream into bytes.
 */
package com.privalor.basket.resources;

import android.util.Log;

import com.privalor.basket.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class AssetsLocation implements Location {
	public String path;

	public AssetsLocation(String path) {
		this.path = path;
	}

	@Override
	public InputStream open() {
		InputStream inputStream = null;
		try {
			inputStream = Util.context.getAssets().open(path);
		} catch (IOException e) {
			Log.e("Basket", "Cannot open asset " + path);
			e.printStackTrace();
		}
		return inputStream;
	}

	@Override
	public byte[] content() {
		InputStream inputStream = open();
		byte[] data = null;
		// A failed open has already logged its error, so content passes the null on instead of
		// reading.
		if (inputStream == null) {
			return null;
		}
		try {
			data = Util.InputStreamToByteArray(inputStream);
			inputStream.close();
		} catch (IOException e) {
			Log.e("Basket", "Cannot read asset " + path);
			data = null;
		}

		return data;
	}

	@Override
	public String toString() {
		return "Asset: " + path;
	}

}
