/*
 * Supplies a raw Android resource, chosen by its id, through the context in Util, either as a
 * stream or read fully into bytes.
 */
package com.privalor.basket.resources;

import android.util.Log;

import com.privalor.basket.util.Util;

import java.io.IOException;
import java.io.InputStream;

public class ResourceLocation implements Location {
	public int id;

	public ResourceLocation(int id) {
		this.id = id;
	}

	@Override
	public InputStream open() {
		return Util.context.getResources().openRawResource(id);
	}

	@Override
	public byte[] content() {
		InputStream inputStream = open();
		byte[] data = null;
		// Unlike the asset source, content has no null check here. A read error is logged with the
		// id and yields null.
		try {
			data = Util.InputStreamToByteArray(inputStream);
			inputStream.close();
		} catch (IOException e) {
			Log.e("Basket", "Cannot read resource " + id);
			data = null;
		}

		return data;
	}

	@Override
	public String toString() {
		return "Resource: " + Util.context.getResources().getResourceName(id);
	}

}
