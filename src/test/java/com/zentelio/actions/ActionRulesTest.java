package com.zentelio.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privalor.basket.DrawableObject;
import com.zentelio.actions.interpolator.BackInterpolator;

import org.junit.Test;

/**
 * Actions as DrawableObject.action and tick drive them, at the engine's 16 ms logic frames.
 */
public class ActionRulesTest {
	private final DrawableObject target = new DrawableObject();
	private int ticks = 0;

	/**
	 * Each tick is one 16 ms logic frame.
	 */
	private void tick(int n) {
		for (int i = 0; i < n; i++) {
			ticks++;
			target.tick(16);
		}
	}

	/**
	 * End values are exact even through an overshooting interpolator; an action reads its start
	 * where the target is at its first tick (the menu panels restart a slide after clearActions);
	 * a Sequence starts the next action in the tick the previous one ends; a Parallel ends with
	 * its longest action; the finished chain leaves the target.
	 */
	@Test
	public void actionsEndExactlyAndChainInTime() {
		target.action(MoveTo.$(800, 0, 0.6f).setInterpolator(BackInterpolator.$(1, 1.2f)));
		// 10 ticks are 160 ms of 600, so the move is stopped partway.
		tick(10);
		float stoppedAt = target.x;
		assertTrue(stoppedAt > 0 && stoppedAt < 800);
		target.clearActions();
		target.action(MoveTo.$(0, 40, 0.6f).setInterpolator(BackInterpolator.$(1, 1.2f)));
		tick(1);
		// One 16 ms tick of 600 ms is a fraction of 0.0267.
		float f = BackInterpolator.$(1, 1.2f).getInterpolation(0.016f / 0.6f);
		assertEquals("restarted from " + stoppedAt, stoppedAt * (1 - f), target.x, 1e-3);
		// 38 ticks in all are 608 ms, past the 600 ms end.
		tick(37);
		assertEquals(0, target.x, 0);
		assertEquals(40, target.y, 0);
		assertFalse(target.hasActions());

		final int[] ranAt = { -1 };
		ticks = 0;
		// Time left over in one action is not carried into the next: 0.1 s takes 7 ticks (112 ms)
		// and 0.2 s takes 13, so the runnable runs at tick 7 + 13 = 20.
		target.action(Sequence.$(FadeOut.$(0.1f), Parallel.$(MoveBy.$(30, 0, 0.2f), FadeIn.$(0.1f)),
				RunnableAction.$(() -> ranAt[0] = ticks)));
		tick(6);
		assertTrue(target.alpha > 0);
		tick(1);
		assertEquals(0, target.alpha, 0);
		assertEquals(0, target.x, 0);
		tick(7);
		assertEquals(1, target.alpha, 0);
		assertTrue(target.x > 0 && target.x < 30);
		tick(5);
		assertEquals(-1, ranAt[0]);
		tick(1);
		assertEquals(30, target.x, 0);
		assertEquals(20, ranAt[0]);
		assertFalse(target.hasActions());
	}

	/**
	 * The chat bubble's chain ends with a RunnableAction that clears its own target's actions
	 * and gives it a new chain, inside tick: the new chain must survive that tick and run in
	 * full on the following ticks, and the last round leaves nothing behind.
	 */
	@Test
	public void runnableMayClearAndRefillItsOwnTargetDuringTick() {
		final int[] shown = { 0 };
		Runnable[] show = new Runnable[1];
		// The guard stops the refill after the second round.
		show[0] = () -> {
			if (shown[0] == 2) {
				return;
			}
			shown[0]++;
			target.clearActions();
			target.setAlpha(0);
			target.action(Sequence.$(FadeIn.$(0.2f), Delay.$(0.1f), FadeOut.$(0.1f), RunnableAction.$(show[0])));
		};
		show[0].run();
		// FadeIn 0.2 s takes 13 ticks.
		tick(13);
		assertEquals(1, target.alpha, 0);
		// Delay and FadeOut take 7 ticks each, so the runnable runs on tick 27 and refills the
		// chain.
		tick(14);
		assertEquals(2, shown[0]);
		assertTrue("the refilled chain was dropped", target.hasActions());
		tick(13);
		assertEquals(1, target.alpha, 0);
		tick(14);
		assertEquals(0, target.alpha, 0);
		assertFalse(target.hasActions());
		assertEquals(2, shown[0]);
	}
}
