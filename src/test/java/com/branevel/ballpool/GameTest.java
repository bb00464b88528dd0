package com.branevel.ballpool;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privalor.basket.EngineDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Starts Main as Android would, drives its engine one frame at a time (EngineDriver), and taps in
 * the game's 800x480 layer space, whose origin is the centre of the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<Main> controller;
	protected Main main;
	protected EngineDriver gl;

	@Before
	public void startGame() throws Exception {
		launch();
	}

	/** A new Main on the saved preferences, as when the game is started again. */
	protected void launch() throws Exception {
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		gl = new EngineDriver(main, true);
		gl.start(800, 480);
		// A few frames run before the test's first step.
		frames(3);
	}

	protected void restart() throws Exception {
		// The old activity is torn down before launch replaces controller, main and gl.
		// SharedPreferences are kept.
		controller.pause().stop().destroy();
		launch();
	}

	@After
	public void stopGame() {
		controller.pause().stop().destroy();
	}

	protected void frames(int n) {
		gl.frames(n);
		idleUi();
	}

	protected void idleUi() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap at a point of the layer (x right, y down, from the centre). */
	protected void tap(float x, float y) {
		// Layer to screen: the layer's origin is the centre of the 800x480 screen.
		gl.tap(x + 400, y + 240);
		frames(2);
	}

	/**
	 * The condition is checked before each frame, so a condition already true costs no frame.
	 */
	protected boolean until(BooleanSupplier done, int maxFrames) {
		for (int i = 0; i < maxFrames; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			gl.frame();
			// The main looper is idled every 30 frames and once at the end, so toasts and dialogs
			// posted meanwhile take effect.
			if (i % 30 == 0) {
				idleUi();
			}
		}
		idleUi();
		return done.getAsBoolean();
	}
}
