/*
 * Counts time only: act adds each delta to elapsed, and isDone compares the running total with
 * duration.
 */
package com.zentelio.actions;

/**
 * Changes nothing; done after duration seconds.
 */
public class Delay extends Action {
	private final float duration;
	private float elapsed = 0;

	private Delay(float duration) {
		this.duration = duration;
	}

	public static Delay $(float duration) {
		return new Delay(duration);
	}

	@Override
	public void act(float delta) {
		elapsed += delta;
	}

	@Override
	public boolean isDone() {
		// With duration 0 it is done before any act.
		return elapsed >= duration;
	}
}
