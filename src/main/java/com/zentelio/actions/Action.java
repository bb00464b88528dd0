package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

/**
 * A timed change on a DrawableObject. DrawableObject.tick calls act with seconds, then finish once
 * isDone turns true, right before dropping the action.
 */
public abstract class Action {
	/**
	 * Null until setTarget. act must not run before a target is set.
	 */
	protected DrawableObject target;

	public void setTarget(DrawableObject target) {
		this.target = target;
	}

	public abstract void act(float delta);

	/** Must have no side effects; DrawableObject.actionsDone polls it. */
	public abstract boolean isDone();

	/**
	 * Called once, after isDone turns true; the default does nothing.
	 */
	public void finish() {
	}
}
