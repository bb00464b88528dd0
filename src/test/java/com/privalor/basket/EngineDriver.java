package com.privalor.basket;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.privalor.basket.opengl.GLSurfaceView;
import com.privalor.basket.opengl.Renderer;

import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Plays the part of Android's GL thread for an activity under Robolectric: it takes the Renderer
 * that GameEngine gave its GLSurfaceView and calls it as the GL thread would. With stepped logic,
 * the engine's logic thread is not started and each frame() moves the device clock on by a frame,
 * runs one logic frame and draws it.
 */
public class EngineDriver {
	public static final long FRAME_MS = 16;
	public final GameActivity activity;
	public final GameEngine engine;
	private final Renderer renderer;
	private final boolean stepped;
	private long eventTime = 1000;

	public EngineDriver(GameActivity activity, boolean stepped) {
		this.activity = activity;
		this.stepped = stepped;
		engine = (GameEngine) activity.engine;
		ViewGroup content = activity.findViewById(android.R.id.content);
		renderer = ((GLSurfaceView) content.getChildAt(0)).getRenderer();
		if (stepped) {
			// createLogicThread starts a thread only when there is none.
			engine.logicThread = new Thread();
		}
	}

	/** Surface created and changed, then frames drawn until the resources are loaded. */
	public void start(int width, int height) throws Exception {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
		Field loading = GameEngine.class.getDeclaredField("loadingResource");
		loading.setAccessible(true);
		while (loading.getBoolean(engine)) {
			renderer.onDrawFrame(null);
		}
	}

	public void draw() {
		renderer.onDrawFrame(null);
	}

	/** One logic frame (touches, tick, commit) and the frame drawn from it. */
	public void frame() {
		if (!stepped) {
			throw new IllegalStateException("the logic thread runs by itself");
		}
		ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
		engine.onLogicFrame(FRAME_MS);
		renderer.onDrawFrame(null);
	}

	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** A touch at screen pixels, as the view hands it to the activity. */
	public void touch(int action, float x, float y) {
		eventTime += FRAME_MS;
		MotionEvent e = MotionEvent.obtain(0, eventTime, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Down, a frame, up, a frame: the logic frames see the press and then the release. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}
}
