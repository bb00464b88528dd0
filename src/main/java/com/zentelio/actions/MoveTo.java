package com.zentelio.actions;

/**
 * Moves the target from where it is when the action starts to (x, y).
 */
public class MoveTo extends AnimationAction {
	private float x0, y0;
	private final float x1, y1;

	private MoveTo(float x, float y, float duration) {
		super(duration);
		x1 = x;
		y1 = y;
	}

	public static MoveTo $(float x, float y, float duration) {
		return new MoveTo(x, y, duration);
	}

	@Override
	protected void begin() {
		// Captured when the action starts, not when the action is built.
		x0 = target.getX();
		y0 = target.getY();
	}

	@Override
	protected void update(float f) {
		// At f == 1 lerp gives exactly (x1, y1).
		target.setPosition(lerp(x0, x1, f), lerp(y0, y1, f));
	}
}
