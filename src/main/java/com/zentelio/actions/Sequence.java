package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

/**
 * Runs its actions one after another on the same target. When one ends, the next one is started
 * in the same tick with no time, so it reads its start values where the previous one stopped.
 */
public class Sequence extends Action {
	private final Action[] actions;
	private int index = 0;

	private Sequence(Action[] actions) {
		this.actions = actions;
	}

	public static Sequence $(Action... actions) {
		return new Sequence(actions);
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
		// Several children can end in one tick. Each one that follows gets delta 0, so an
		// AnimationAction among them runs begin and update(0) in that tick.
		while (index < actions.length) {
			Action action = actions[index];
			action.act(delta);
			if (!action.isDone()) {
				return;
			}
			action.finish();
			index++;
			// The time is not handed on, so a child ending mid-tick does not pass its leftover
			// time to the next one.
			delta = 0;
		}
	}

	@Override
	public boolean isDone() {
		// An empty Sequence is done at once. index is never reset, so a Sequence runs only once.
		return index >= actions.length;
	}
}
