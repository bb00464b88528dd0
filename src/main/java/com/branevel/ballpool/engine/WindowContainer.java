/*
 * Clips drawing to a rectangle. commitTo converts the window, centred on x and y in parent-layer
 * units, into a pixel scissor box. postcommit queues a second entry with null data so that render
 * switches scissoring off again. isInside tests points against the rectangle from the latest
 * commit.
 */
package com.branevel.ballpool.engine;

import com.privalor.basket.Layer;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.branevel.ballpool.Main;

public class WindowContainer extends SimpleContainer{
	public float windoww;
	public float windowh;
	public float windowx;
	public float windowy;
	
	public Layer parentLayer;
	
	public WindowContainer(int id, Layer parentLayer) {
		super(id);
		this.parentLayer = parentLayer;
	}
	
	@Override
	public boolean commitTo(Engine engine, Object renderData) {
		if (parentLayer == null) {
			return false;
		} else {
			windowx = x - windoww / 2;
			windowy = y - windowh / 2;
			Snapshot data = (Snapshot)renderData;
			
			float scalex = Main.width / parentLayer.width;
			float scaley = (-Main.height) / parentLayer.height;
			
			float starty = parentLayer.centery + parentLayer.height / 2;
			float startx = parentLayer.centerx - parentLayer.width / 2;
			data.x = (int)((windowx - startx) * scalex);
			data.y = (int)((windowy - starty) * scaley);
			data.w = (int)(windoww * scalex);
			data.h = (int)(windowh * scaley);
			// A negative size, such as one produced by the flipped y scale, moves the origin to
			// the other edge and becomes positive; each size then grows by one pixel.
			if (data.w < 0) {
				data.x += data.w;
				data.w = -data.w;
			}
			if (data.h < 0) {
				data.y += data.h;
				data.h = -data.h;
			}
			data.w++;
			data.h++;
			return true;
		}
	}
	
	@Override
	protected Object createSnapshotData() {
		return new Snapshot();
	}
	
	/**
	 * Reads windowx and windowy from the last commitTo, so a move is seen only after the next
	 * commit; the lower edges are included and the upper edges excluded.
	 */
	public boolean isInside(float x, float y) {
		if (isVisible()) {
			float a = x - windowx;
			float b = y - windowy;
			if (a >= 0 && b >= 0 && a < windoww && b < windowh) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void postcommit(Engine engine,
			RenderQueueManager renderQueueManager) {
		super.postcommit(engine, renderQueueManager);
		renderQueueManager.add(this, null);
	}
	
	@Override
	public void render(GL10 gl, Object renderData) {
		// Null data marks the closing entry queued by postcommit.
		if (renderData == null) {
			gl.glDisable(GL10.GL_SCISSOR_TEST);

		} else {
			Snapshot data = (Snapshot)renderData;

			gl.glScissor(data.x, data.y, data.w, data.h);
			gl.glEnable(GL10.GL_SCISSOR_TEST);
		}
	}

	@Override
	public void render(GL20 gl2, Object renderData) {
		if (renderData == null) {
			gl2.glDisable(GL20.GL_SCISSOR_TEST);
		} else {
			Snapshot data = (Snapshot)renderData;

			gl2.glScissor(data.x, data.y, data.w, data.h);
			gl2.glEnable(GL20.GL_SCISSOR_TEST);
		}
	}

	public static class Snapshot {
		public int h;
		public int w;
		public int x;
		public int y;
	}
}
