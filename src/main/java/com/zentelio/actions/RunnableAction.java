package com.zentelio.actions;

/**
 * Runs the runnable once, on the logic thread, at its first act.
 */
public class RunnableAction extends Action {
	private final Runnable runnable;
	private boolean done = false;

	private RunnableAction(Runnable runnable) {
		this.runnable = runnable;
	}

	public static RunnableAction $(Runnable runnable) {
		return new RunnableAction(runnable);
	}

	@Override
	public void act(float delta) {
		if (!done) {
			// Set before run, so the runnable never runs twice, even if it throws or re-enters
			// act.
			done = true;
			runnable.run();
		}
	}

	@Override
	public boolean isDone() {
		return done;
	}
}
