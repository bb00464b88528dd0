package com.branevel.ballpool;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import com.privalor.basket.EngineDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start example: Robolectric runs no GL thread, so this plays its part. It starts Main, creates
 * and sizes the surface (800x480), then draws frame after frame while the engine's own logic
 * thread runs. Taps come from -Dtaps="x,y;x,y" in screen pixels; after each, and at the start, it
 * prints the current scene and what it shows.
 * Run: mvn -q test -Dtest=StartGame -Dtaps="400,240;80,400"
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void play() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		EngineDriver gl = new EngineDriver(main, false);
		gl.start(800, 480);
		run(gl, 1500);
		System.out.println("started: " + Screen.describe(main));
		for (String tap : System.getProperty("taps", "").split(";")) {
			if (tap.trim().isEmpty()) {
				continue;
			}
			String[] xy = tap.split(",");
			float x = Float.parseFloat(xy[0].trim()), y = Float.parseFloat(xy[1].trim());
			gl.touch(MotionEvent.ACTION_DOWN, x, y);
			run(gl, 100);
			gl.touch(MotionEvent.ACTION_UP, x, y);
			run(gl, 1500);
			System.out.println("tap " + (int) x + "," + (int) y + ": " + Screen.describe(main));
		}
		main.finish();
	}

	/**
	 * Draws frames for ms milliseconds of the device clock. Robolectric's clock moves only when
	 * told, so each frame moves it on by a frame; the UI thread runs what was posted to it.
	 */
	private static void run(EngineDriver gl, long ms) {
		for (long t = 0; t < ms; t += EngineDriver.FRAME_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EngineDriver.FRAME_MS));
			gl.draw();
		}
	}
}
