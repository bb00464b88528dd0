package com.privalor.basket;

import android.os.SystemClock;

/**
 * Frame timing in milliseconds. update runs once per rendered frame on the GL thread,
 * updateLoop once per logic frame.
 */
public class Time {
	/**
	 * Milliseconds between the last two update calls; 0 on the first frame.
	 */
	public static volatile long ticksSinceLastFrame = 0;
	public static volatile long lastLoopTime = 0;
	private static long lastFrameTime = 0;

	public static void update() {
		long now = SystemClock.uptimeMillis();
		// The first frame reports 0 instead of the time since boot.
		ticksSinceLastFrame = lastFrameTime == 0 ? 0 : now - lastFrameTime;
		lastFrameTime = now;
	}

	public static void updateLoop() {
		lastLoopTime = SystemClock.uptimeMillis();
	}
}
