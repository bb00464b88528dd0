package com.zentelio.actions.interpolator;

/**
 * Maps linear progress t in [0, 1] to eased progress.
 */
public interface Interpolator {
	/**
	 * AnimationAction passes t in [0, 1) and applies 1 itself on its last act.
	 */
	float getInterpolation(float t);
}
