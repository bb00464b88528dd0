package com.zentelio.actions;

/**
 * Goes from one RGBA colour to another, ignoring the target's current colour. Values are not
 * clamped, so an alpha above 1 brightens the premultiplied colour.
 */
public class ColorAction extends AnimationAction {
	private final float r0, g0, b0, a0, r1, g1, b1, a1;

	/**
	 * Private; instances come only through $.
	 */
	private ColorAction(float r0, float g0, float b0, float a0, float r1, float g1, float b1, float a1,
			float duration) {
		super(duration);
		this.r0 = r0;
		this.g0 = g0;
		this.b0 = b0;
		this.a0 = a0;
		this.r1 = r1;
		this.g1 = g1;
		this.b1 = b1;
		this.a1 = a1;
	}

	public static ColorAction $(float r0, float g0, float b0, float a0, float r1, float g1, float b1,
			float a1, float duration) {
		return new ColorAction(r0, g0, b0, a0, r1, g1, b1, a1, duration);
	}

	/**
	 * The start colour is given rather than read from the target, so there is nothing to capture.
	 */
	@Override
	protected void begin() {
	}

	@Override
	protected void update(float f) {
		// All four channels are written on every update, so any other colour change made meanwhile
		// is overwritten.
		target.setColor(lerp(r0, r1, f), lerp(g0, g1, f), lerp(b0, b1, f), lerp(a0, a1, f));
	}
}
