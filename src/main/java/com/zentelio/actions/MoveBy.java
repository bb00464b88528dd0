package com.zentelio.actions;

/**
 * Moves the target by (dx, dy) from where it is when the action starts.
 */
public class MoveBy extends AnimationAction {
	private float x0, y0;
	private final float dx, dy;

	private MoveBy(float dx, float dy, float duration) {
		super(duration);
		this.dx = dx;
		this.dy = dy;
	}

	public static MoveBy $(float dx, float dy, float duration) {
		return new MoveBy(dx, dy, duration);
	}

	@Override
	protected void begin() {
		// Captured when the action starts, so the offset is added to wherever an earlier action
		// left the target.
		x0 = target.getX();
		y0 = target.getY();
	}

	@Override
	protected void update(float f) {
		// Not clamped: an overshooting interpolator carries the target past dx and dy before it
		// settles.
		target.setPosition(x0 + dx * f, y0 + dy * f);
	}
}
