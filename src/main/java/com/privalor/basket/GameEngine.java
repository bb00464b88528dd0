/*
 * Runs the game loop on two threads. A logic thread ticks the activity and fills a render queue
 * about every 16 ms, while the GL thread, through GameRenderer, swaps that queue and renders each
 * queued drawable with its data. After each surface creation, GPU resources are reloaded one step
 * per drawn frame, and logic frames skip touches, tick and commit until loading ends. The logic
 * thread and pause/resume share the static pauseLock and paused flag, and the render queue object
 * serves as the lock between the two threads.
 */
package com.privalor.basket;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Loading;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLSurfaceView;
import com.privalor.basket.opengl.Renderer;
import com.privalor.basket.resources.HWResourceManager;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import javax.microedition.khronos.egl.EGLConfig;

public class GameEngine implements MotionService.Handler, Engine {
	static int logicFrameCount = 0;
	static int renderFrameCount = 0;
	/**
	 * Never used.
	 */
	static Object frameSwitchLock = new Object();

	static public GameEngine createFullScreeen(GameActivity activity) {
		// Window flags and requestFeature are set before attachActivity calls setContentView,
		// since Android rejects requestFeature after content is added.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		GameEngine engine = new GameEngine();
		engine.attachActivity(activity);
		return engine;
	}

	static public GameEngine createLandscapeFullScreen(GameActivity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		GameEngine engine = new GameEngine();
		engine.attachActivity(activity);
		return engine;
	}

	static public GameEngine createPortraitFullScreen(GameActivity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		GameEngine engine = new GameEngine();
		engine.attachActivity(activity);
		return engine;
	}

	/**
	 * Static, so the paused state is shared by every engine in the process.
	 */
	protected static Object pauseLock = new Object();
	public static boolean paused = false;

	private float surfaceWidth, surfaceHeight;
	private Loading loading;
	private RenderQueueManager rqm = new RenderQueueManager();
	private boolean loadingResource = false;
	private GLSurfaceView glView = null;
	public GameActivity activity = null;
	protected Thread logicThread = null;
	private MatrixStack matrix_stack = new MatrixStack();
	protected boolean finished = false;
	/**
	 * Written by the logic thread at the start of each logic frame.
	 */
	protected long lastTime = SystemClock.uptimeMillis();
	boolean engineReady = false;

	public void attachActivity(GameActivity activity) {
		this.activity = activity;

		Util.context = activity;
		if (glView == null) {
			glView = new GLSurfaceView(activity);
			// Requests an OpenGL ES 2.0 context; the view and renderer are made once and reused on
			// reattach.
			glView.setEGLContextClientVersion(2);
			glView.setRenderer(new GameRenderer());
		}

		activity.setContentView(glView);
	}

	protected void createLogicThread() {
		// Only one logic thread is started per engine, even across repeated surface creations.
		if (logicThread == null) {
			logicThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (!finished) {
						long curTime = SystemClock.uptimeMillis();
						long dt = curTime - lastTime;

						// Runs a frame only after more than 12 ms; otherwise the loop goes
						// straight to the pause check and tries again.
						if (dt > 12) {
							lastTime = curTime;

							onLogicFrame(dt);

							Thread.yield();
							curTime = SystemClock.uptimeMillis();
							dt = curTime - lastTime;
							// Pads the frame to 16 ms: if onLogicFrame took 5 ms, the thread
							// sleeps 11 ms.
							if (dt < 16) {
								try {
									Thread.sleep(16 - dt);
								} catch (Exception e) {
								}
							}
						}
						synchronized (pauseLock) {
							// Blocks while paused; resume and destroy clear the flag and notify to
							// release it.
							while (paused) {
								try {
									pauseLock.wait();
								} catch (InterruptedException e) {
								}
							}
						}
					}
				}
			});
			logicThread.start();
		}
	}

	public void destroy() {
		Log.d("Basket", "finished");
		synchronized (pauseLock) {
			// Clearing paused while finished is set lets a waiting logic thread wake and leave its
			// loop.
			paused = false;
			this.finished = true;
			pauseLock.notify();
			engineReady = false;

			// An empty view replaces the GL view as the window's content.
			activity.setContentView(new View(activity));
			HWResourceManager.onDeviceLost();
			HWResourceManager.clearActive();
		}
	}

	protected void drawFrame(GL10 gl) {
		Time.update();
		FPSCounter.onFrame();

		// While loading, each drawn frame advances the loader one step and renders nothing; when
		// the loader reports no more work, the activity is told.
		if (loadingResource) {
			boolean nextLoader = HWResourceManager.loadResourceTick(gl, loading);
			if (!nextLoader) {
				loadingResource = false;
				activity.onResourceLoaded(gl);
			}
		} else {
			// Renders only when the queue yields a new frame; drawables render in the order commit
			// added them, each with the data it queued.
			if (rqm.Swap()) {
				rqm.unLoadTextureInRender();

				if (activity != null) {
					activity.onDrawFrame(gl);
				}
				Drawable[] renderingList = rqm.getRenderingList();
				Object[] renderingData = rqm.getRenderingData();
				int renderingCount = rqm.getRenderingCount();
				for (int i = 0; i < renderingCount; i++) {
					renderingList[i].render(gl, renderingData[i]);
				}
			}
		}
	}

	protected void drawFrame(GL20 gl) {
		Time.update();
		FPSCounter.onFrame();

		if (loadingResource) {
			boolean nextLoader = HWResourceManager.loadResourceTick(gl, loading);
			if (!nextLoader) {
				loadingResource = false;
				activity.onResourceLoaded(gl);
			}
		} else {

			if (rqm.Swap()) {
				rqm.unLoadTextureInRender();

				if (activity != null) {
					activity.onDrawFrame(gl);
				}
				Drawable[] renderingList = rqm.getRenderingList();
				Object[] renderingData = rqm.getRenderingData();
				int renderingCount = rqm.getRenderingCount();
				for (int i = 0; i < renderingCount; i++) {
					renderingList[i].render(gl, renderingData[i]);
				}
			}
		}
	}

	/**
	 * Returns the logic frame's start time, not the render time.
	 */
	public long getFrameTime() {
		return lastTime;
	}

	@Override
	public MatrixStack getMatrixStack() {
		return matrix_stack;
	}

	public float getSurfaceHeight() {
		return surfaceHeight;
	}

	public float getSurfaceWidth() {
		return surfaceWidth;
	}

	protected void onLogicFrame(long logicTime) {
		Time.updateLoop();
		FPSCounter.onLoop();

		// No touches are handled and no tick or commit happens while resources load, so the scene
		// stays still.
		if (loadingResource) {
			MotionService.ignoreTouchEvent();
			return;
		}
		MotionService.onLogicFrame(this);

		// Tick runs before commit so that the queued data reflects this frame's actions.
		if (activity != null) {
			activity.tick(logicTime);
		}
		// The queue is cleared and refilled under its own lock, and waiting threads are woken once
		// it is complete.
		synchronized (rqm) {
			rqm.Clear();
			if (activity != null) {
				activity.commit(rqm);
			}
			rqm.notifyAll();
		}
	}

	protected void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.d("Basket", "w=" + w + " h=" + h);
		surfaceWidth = w;
		surfaceHeight = h;

		GLHelper.setGL(gl);
		gl.glViewport(0, 0, w, h);
		activity.onSurfaceChanged(gl, w, h);
	}

	protected void onSurfaceChanged(GL20 gl, int w, int h) {
		Log.d("Basket", "w=" + w + " h=" + h);
		surfaceWidth = w;
		surfaceHeight = h;

		GLHelper.setGL(gl);
		gl.glViewport(0, 0, w, h);
		activity.onSurfaceChanged(gl, w, h);
	}

	protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface means a new GL context, so earlier GPU handles are dropped before
		// reloading.
		HWResourceManager.onDeviceLost();

		GLHelper.setGL(gl);

		createLogicThread();
		// onEngineReady fires once per engine; only destroy resets the flag.
		if (!engineReady) {
			engineReady = true;
			activity.onEngineReady(gl);
		}

		// Loading restarts on every surface creation and holds back logic frames until drawFrame
		// finishes it.
		loadingResource = true;
		HWResourceManager.startLoadResource(gl, loading);
	}

	protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
		HWResourceManager.onDeviceLost();

		GLHelper.setGL(gl);

		createLogicThread();
		if (!engineReady) {
			engineReady = true;
			activity.onEngineReady(gl);
		}

		loadingResource = true;
		HWResourceManager.startLoadResource(gl, loading);
	}

	protected void onSurfaceLost() {
		Log.w("Basket", "surface lost!");
		HWResourceManager.onDeviceLost();
	}

	@Override
	public void onTouchDown(int pointer) {
		activity.onTouchDown(pointer);
	}

	@Override
	public void onTouchUp(int pointer) {
		activity.onTouchUp(pointer);
	}

	/**
	 * glView is paused first, then the logic thread is flagged to block at its next pause check.
	 */
	public void pause() {
		Log.d("Basket", "paused");
		if (glView != null) {
			glView.onPause();
		}
		synchronized (pauseLock) {
			paused = true;
		}
		// rqm.paused is set outside the lock, then any thread waiting on the queue's monitor is
		// woken.
		rqm.paused = true;
		synchronized (rqm) {
			rqm.notify();
		}
	}

	public void resume() {
		Log.d("Basket", "resumed");
		if (glView != null) {
			glView.onResume();
		}
		rqm.paused = false;
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notify();
		}
	}

	@Override
	public void setLoading(Loading loading) {
		this.loading = loading;
	}

	@Override
	public void unLoadTexture(Texture texture) {
		rqm.unLoadTexture(texture);
	}

	/**
	 * Forwards renderer callbacks for both GL10 and GL20 to the engine's draw, surface and loss
	 * handlers.
	 */
	private class GameRenderer extends Renderer {
		@Override
		protected void onDrawFrame(GL10 gl) {
			GameEngine.this.drawFrame(gl);
		}

		@Override
		protected void onDrawFrame(GL20 gl) {
			GameEngine.this.drawFrame(gl);
		}

		@Override
		protected void onSurfaceChanged(GL10 gl, int width, int height) {
			GameEngine.this.onSurfaceChanged(gl, width, height);
		}

		@Override
		protected void onSurfaceChanged(GL20 gl, int width, int height) {
			GameEngine.this.onSurfaceChanged(gl, width, height);
		}

		@Override
		protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GameEngine.this.onSurfaceCreated(gl, config);
		}

		@Override
		protected void onSurfaceCreated(GL20 gl, EGLConfig config) {
			GameEngine.this.onSurfaceCreated(gl, config);
		}

		@Override
		public void onSurfaceLost() {
			GameEngine.this.onSurfaceLost();
		}
	}

}
