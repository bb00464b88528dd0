package com.privalor.basket.opengl;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Receives the platform GL thread callbacks and hands them on with the engine's GL object. Both
 * engines ask for an ES 2 context, so the GL20 variants are called, always with the same GL20
 * object. A second onSurfaceCreated means the context was re-created: onSurfaceLost runs first.
 */
public abstract class Renderer implements android.opengl.GLSurfaceView.Renderer {
	/**
	 * Made once per renderer and handed out on every callback, so subclasses may keep it across a
	 * lost context.
	 */
	private final GL20 gl20 = new AndroidGL20();
	private boolean surfaceCreated = false;

	@Override
	public void onSurfaceCreated(javax.microedition.khronos.opengles.GL10 gl, EGLConfig config) {
		// The first creation skips this. Any later one tears down the resources of the old context
		// before the new one builds its own.
		if (surfaceCreated) {
			onSurfaceLost();
		}
		// Set before the subclass callback, so if that callback fails the next creation still
		// counts as a re-creation.
		surfaceCreated = true;
		onSurfaceCreated(gl20, config);
	}

	@Override
	public void onSurfaceChanged(javax.microedition.khronos.opengles.GL10 gl, int width, int height) {
		onSurfaceChanged(gl20, width, height);
	}

	@Override
	public void onDrawFrame(javax.microedition.khronos.opengles.GL10 gl) {
		onDrawFrame(gl20);
	}

	protected abstract void onDrawFrame(GL10 gl);

	protected abstract void onDrawFrame(GL20 gl);

	protected abstract void onSurfaceChanged(GL10 gl, int width, int height);

	protected abstract void onSurfaceChanged(GL20 gl, int width, int height);

	protected abstract void onSurfaceCreated(GL10 gl, EGLConfig config);

	protected abstract void onSurfaceCreated(GL20 gl, EGLConfig config);

	/**
	 * The GL context and every GL resource made in it are gone.
	 */
	public abstract void onSurfaceLost();
}
