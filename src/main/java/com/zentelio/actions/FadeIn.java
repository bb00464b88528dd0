package com.zentelio.actions;

/**
 * Fades the target's alpha from its current value to 1.
 */
public class FadeIn extends AnimationAction {
	private float a0;

	private FadeIn(float duration) {
		super(duration);
	}

	public static FadeIn $(float duration) {
		return new FadeIn(duration);
	}

	@Override
	protected void begin() {
		// Read when the fade starts, so a fade that is already part way keeps going from the
		// current alpha.
		a0 = target.alpha;
	}

	@Override
	protected void update(float f) {
		target.setAlpha(lerp(a0, 1, f));
	}
}
