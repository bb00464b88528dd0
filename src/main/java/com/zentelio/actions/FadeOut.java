package com.zentelio.actions;

/**
 * Fades the target's alpha from its current value to exactly 0. It does not hide the target.
 */
public class FadeOut extends AnimationAction {
	private float a0;

	private FadeOut(float duration) {
		super(duration);
	}

	public static FadeOut $(float duration) {
		return new FadeOut(duration);
	}

	@Override
	protected void begin() {
		// Read when the fade starts, not when the action is built.
		a0 = target.alpha;
	}

	@Override
	protected void update(float f) {
		// Only alpha changes; visibility is left alone.
		target.setAlpha(lerp(a0, 0, f));
	}
}
