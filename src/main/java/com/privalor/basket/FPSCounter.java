package com.privalor.basket;

import android.os.SystemClock;

/**
 * Counts rendered frames (onFrame, GL thread) and logic frames (onLoop, logic thread) per second.
 */
public class FPSCounter {
	public static volatile int fps = 0;
	public static volatile int loopsPerSecond = 0;
	/**
	 * Each counter is written only by its own thread. The volatile results are for readers on
	 * other threads.
	 */
	private static int frames = 0, loops = 0;
	private static long frameStart = 0, loopStart = 0;

	public static void onFrame() {
		long now = SystemClock.uptimeMillis();
		frames++;
		// Each window lasts at least one second of uptime, so fps is a count of whole frames.
		if (now - frameStart >= 1000) {
			fps = frames;
			frames = 0;
			frameStart = now;
		}
	}

	public static void onLoop() {
		long now = SystemClock.uptimeMillis();
		loops++;
		if (now - loopStart >= 1000) {
			loopsPerSecond = loops;
			loops = 0;
			loopStart = now;
		}
	}
}
