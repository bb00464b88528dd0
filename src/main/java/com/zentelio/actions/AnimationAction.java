package com.zentelio.actions;

import com.zentelio.actions.interpolator.Interpolator;

/**
 * Runs over duration seconds. begin reads the start values at the first act; update applies the
 * progress f, which is exactly 1 on the last act so the end value is exact.
 */
public abstract class AnimationAction extends Action {
	private final float duration;
	private float elapsed = 0;
	private Interpolator interpolator;
	private boolean started = false;
	private boolean done = false;

	protected AnimationAction(float duration) {
		this.duration = duration;
	}

	public AnimationAction setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	@Override
	public void act(float delta) {
		// After the final update(1), later ticks change nothing.
		if (done) {
			return;
		}
		// Start values are read at the first act, not at construction. An action that waits in a
		// Sequence therefore starts from where the previous one left it.
		if (!started) {
			started = true;
			begin();
		}
		elapsed += delta;
		// An overshoot of the last tick is not interpolated; update(1) is applied instead. A
		// duration of 0 finishes on the first act. For example, with duration 0.5 and ticks of
		// 0.2: t = 0.4, then 0.8, then 1.
		if (elapsed >= duration) {
			done = true;
			update(1);
			return;
		}
		// Here t < 1 always, so an interpolator never receives 1 from this class. Null means
		// linear.
		float t = elapsed / duration;
		update(interpolator == null ? t : interpolator.getInterpolation(t));
	}

	@Override
	public boolean isDone() {
		return done;
	}

	protected abstract void begin();

	protected abstract void update(float f);

	/** Gives b exactly at f == 1. */
	protected static float lerp(float a, float b, float f) {
		return a * (1 - f) + b * f;
	}
}
