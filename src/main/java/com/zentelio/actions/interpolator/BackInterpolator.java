package com.zentelio.actions.interpolator;

/**
 * Ease-out with overshoot: passes the end, then settles back onto it. The overshoot tension is
 * a * b; callers pass 1 for a and a larger b for a stronger overshoot.
 */
public class BackInterpolator implements Interpolator {
	private final float tension;

	private BackInterpolator(float a, float b) {
		tension = a * b;
	}

	public static BackInterpolator $(float a, float b) {
		return new BackInterpolator(a, b);
	}

	public float getInterpolation(float t) {
		// This gives exactly 0 at t = 0 and exactly 1 at t = 1. With tension 2 and t = 0.8: t =
		// -0.2, and 0.04 * (3 * -0.2 + 2) + 1 = 1.056.
		t -= 1;
		return t * t * ((tension + 1) * t + tension) + 1;
	}
}
