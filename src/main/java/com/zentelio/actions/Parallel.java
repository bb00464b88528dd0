/*
 * Gives each child that is not yet done the same delta every tick and calls its finish right after
 * the act that completes it; setTarget hands the target down to every child.
 */
package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

/**
 * Runs its actions together on the same target; done when all are done.
 */
public class Parallel extends Action {
	private final Action[] actions;

	private Parallel(Action[] actions) {
		this.actions = actions;
	}

	public static Parallel $(Action... actions) {
		return new Parallel(actions);
	}

	@Override
	public void setTarget(DrawableObject target) {
		super.setTarget(target);
		for (Action action : actions) {
			action.setTarget(target);
		}
	}

	@Override
	public void act(float delta) {
		for (Action action : actions) {
			if (!action.isDone()) {
				action.act(delta);
				// Checked again after act so that finish runs in the same tick; a child already
				// done beforehand is skipped and gets no finish here.
				if (action.isDone()) {
					action.finish();
				}
			}
		}
	}

	@Override
	public boolean isDone() {
		for (Action action : actions) {
			if (!action.isDone()) {
				return false;
			}
		}
		// An empty array is done at once.
		return true;
	}
}
