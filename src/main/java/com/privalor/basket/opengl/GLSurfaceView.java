package com.privalor.basket.opengl;

import android.content.Context;

/**
 * The platform GLSurfaceView driving a basket Renderer. Inside this class the simple name
 * Renderer means the inherited platform interface, so the basket one is named in full.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {
	/**
	 * Kept so getRenderer can return the basket type. It is null until setRenderer runs.
	 */
	private com.privalor.basket.opengl.Renderer renderer;

	public GLSurfaceView(Context context) {
		super(context);
	}

	public void setRenderer(com.privalor.basket.opengl.Renderer renderer) {
		this.renderer = renderer;
		// The platform view accepts only one renderer per view.
		super.setRenderer(renderer);
	}

	public com.privalor.basket.opengl.Renderer getRenderer() {
		return renderer;
	}
}
