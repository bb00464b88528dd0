package com.zentelio.actions.interpolator;

/**
 * 1 - (1 - t)^(2 * factor): starts fast and slows down. Gives exactly 1 at t = 1.
 */
public class DecelerateInterpolator implements Interpolator {
	private final float factor;

	private DecelerateInterpolator(float factor) {
		this.factor = factor;
	}

	public static DecelerateInterpolator $(float factor) {
		return new DecelerateInterpolator(factor);
	}

	public float getInterpolation(float t) {
		// Factor 1 gives 1 - (1 - t)^2, which is 0.75 at t = 0.5. A factor of 0 returns 0 for
		// every t.
		return (float) (1.0 - Math.pow(1.0 - t, 2 * factor));
	}
}
