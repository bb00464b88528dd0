package com.zentelio.actions.interpolator;

/**
 * Bounce-out: reaches the end at 1/2.75 of the time, then rebounds three times, each lower. The
 * rebound heights are scaled by amplitude.
 */
public class BounceInterpolator implements Interpolator {
	private final float amplitude;

	private BounceInterpolator(float amplitude) {
		this.amplitude = amplitude;
	}

	public static BounceInterpolator $(float amplitude) {
		return new BounceInterpolator(amplitude);
	}

	public float getInterpolation(float t) {
		// First drop, not scaled by amplitude. It reaches exactly 1 at t = 1/2.75.
		if (t < 1 / 2.75f) {
			return 7.5625f * t * t;
		}
		float b;
		if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			// Each arc starts and ends at b = 1. At t = 1/2.75: (-0.5/2.75)^2 * 7.5625 + 0.75 =
			// 0.25 + 0.75 = 1.
			b = 7.5625f * t * t + 0.75f;
		} else if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			b = 7.5625f * t * t + 0.9375f;
		} else {
			t -= 2.625f / 2.75f;
			b = 7.5625f * t * t + 0.984375f;
		}
		// The amplitude scales only the dip below 1. An amplitude of 0 stays at 1 after the first
		// contact, and t = 1 gives 1 for any amplitude.
		return 1 - amplitude * (1 - b);
	}
}
