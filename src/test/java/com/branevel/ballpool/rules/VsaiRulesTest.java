package com.branevel.ballpool.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branevel.ballpool.GameTest;
import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolTable;

import org.junit.Test;

/**
 * The 8-ball and 9-ball rules for two players on one device, told about each shot the way
 * PoolTable tells them: the cue ball's first ball, the cushions, the pots, then the stop.
 */
public class VsaiRulesTest extends GameTest {
	private PoolTable table;
	private PoolRule rule;
	private PoolRule.RoundState rs;

	private void rack(PoolRule r) {
		VsaiRuleBase.not_ai_player_count = 2;
		rule = r;
		table = new PoolTable(null, null);
		table.setRule(r);
		table.reset();
		rs = table.roundstate;
	}

	/** A shot, the cue ball put down first when in hand. Ball 0 among the pots is a scratch. */
	private void shot(int first, int cushions, int... pots) {
		if (rs.state == PoolRule.STATE_FREEBALL) {
			table.putFreeball();
		}
		table.click(1000, 0, 0, 0);
		assertEquals(PoolRule.STATE_RUNNING, rs.state);
		rule.onHitBall(rs, first, 0, table.balls);
		for (int i = 0; i < cushions; i++) {
			rule.onHitBlocker(rs, 0, i, table.balls, table.blockers);
		}
		for (int b : pots) {
			table.balls[b].isAvailable = false;
			rule.onPotBall(rs, b, table.balls, table.holes[0]);
		}
		rule.onRoundOver(rs, table.balls, table.holes);
	}

	private void assertTurn(int player, int state) {
		assertEquals("player", player, rs.currentPlayer);
		assertEquals("state", state, rs.state);
	}

	@Test
	public void eightBall() {
		rack(new Vsai8Ball());
		Vsai8Ball.GameRoundState s8 = (Vsai8Ball.GameRoundState) rs;
		assertTurn(0, PoolRule.STATE_WAITING);

		// The 8 down on the break: racked again, the same player breaks again.
		shot(1, 0, 8);
		assertTrue(table.balls[8].isAvailable);
		assertEquals(PoolRule.CAMP_STATE_BREAKOFF, s8.campstate);
		assertTurn(0, PoolRule.STATE_WAITING);

		// A break that pots nothing off fewer than three cushions is a foul: ball in hand, kept
		// behind the line while the table is still racked.
		shot(1, 2);
		assertTurn(1, PoolRule.STATE_FREEBALL);
		assertEquals(0, rs.lastFouledPlayer);
		PoolBall cue = table.balls[0];
		cue.x = 300;
		rule.checkFreeballArea(rs, cue);
		assertEquals(-612.5f, cue.x, 0);

		// A break that pots opens the table, with no group yet, and the breaker goes on.
		shot(1, 1, 3);
		assertEquals(PoolRule.CAMP_STATE_OPEN, s8.campstate);
		assertTurn(1, PoolRule.STATE_WAITING);

		// On the open table the first ball potted gives the shooter its group: stripes here.
		shot(12, 0, 12);
		assertEquals(PoolRule.CAMP_STATE_PLAYER1_COLOR, s8.campstate);
		assertTurn(1, PoolRule.STATE_WAITING);
		assertTrue(rule.isAvailableTarget(rs, table.balls, 9));
		assertFalse(rule.isAvailableTarget(rs, table.balls, 2));

		// Meeting the other group first is a foul: ball in hand, now anywhere on the table.
		shot(2, 1);
		assertTurn(0, PoolRule.STATE_FREEBALL);
		assertEquals(1, rs.lastFouledPlayer);
		cue.x = 300;
		rule.checkFreeballArea(rs, cue);
		assertEquals(300, cue.x, 0);

		// A scratch: the cue ball comes back to its spot, in the other player's hand.
		shot(2, 0, 2, 0);
		assertTrue(cue.isAvailable);
		assertEquals(-705, cue.x, 0);
		assertTurn(1, PoolRule.STATE_FREEBALL);

		// The 8 potted while the own group is still up loses.
		shot(8, 0, 8);
		assertEquals(PoolRule.STATE_END, rs.state);
		assertEquals(0, rs.winner);

		// The 8 potted after the own group wins.
		rack(new Vsai8Ball());
		shot(1, 0, 1);
		for (int b = 2; b <= 7; b++) {
			shot(b, 0, b);
		}
		assertTurn(0, PoolRule.STATE_WAITING);
		assertTrue(rule.isAvailableTarget(rs, table.balls, 8));
		shot(8, 0, 8);
		assertEquals(PoolRule.STATE_END, rs.state);
		assertEquals(0, rs.winner);

		// On the open table the 8 is a legal target only once every other object ball is gone.
		rack(new Vsai8Ball());
		shot(1, 1, 3);
		for (int b = 1; b < 15; b++) {
			table.balls[b].isAvailable = b == 8;
		}
		assertFalse(rule.isAvailableTarget(rs, table.balls, 8));
		table.balls[15].isAvailable = false;
		assertTrue(rule.isAvailableTarget(rs, table.balls, 8));
	}

	@Test
	public void nineBall() {
		rack(new Vsai9Ball());
		assertTurn(0, PoolRule.STATE_FREEBALL);
		// The cue ball in hand may not go over a pocket, here beside the top middle one.
		assertFalse(rule.canPut(table.balls, 0, 0, -557));
		assertTrue(rule.canPut(table.balls, 0, 0, -400));

		// A break that pots nothing off fewer than three cushions is a foul.
		shot(1, 1);
		assertTurn(1, PoolRule.STATE_FREEBALL);

		// The lowest ball must be met first: the 5 first is a foul even though it drops.
		shot(5, 0, 5);
		assertTurn(0, PoolRule.STATE_FREEBALL);
		assertFalse(table.balls[5].isAvailable);

		// The 1 met first and the 9 dropped off it wins.
		shot(1, 0, 9);
		assertEquals(PoolRule.STATE_END, rs.state);
		assertEquals(0, rs.winner);

		// The next match breaks again from behind the line, with the last shot's pot forgotten: a
		// break off two cushions that pots nothing is a foul.
		table.newMatch();
		PoolBall cue = table.balls[0];
		cue.x = 300;
		rule.checkFreeballArea(rs, cue);
		assertEquals(-612.5f, cue.x, 0);
		table.putFreeball();
		shot(1, 2);
		assertTurn(1, PoolRule.STATE_FREEBALL);

		// The 9 potted on a foul loses: with the 1 gone, the 2 is the ball to meet first.
		rack(new Vsai9Ball());
		shot(1, 0, 1);
		assertTurn(0, PoolRule.STATE_WAITING);
		assertTrue(rule.isAvailableTarget(rs, table.balls, 2));
		assertFalse(rule.isAvailableTarget(rs, table.balls, 3));
		shot(9, 0, 9);
		assertEquals(PoolRule.STATE_END, rs.state);
		assertEquals(1, rs.winner);

		// A 9 knocked off the table is spotted again; that shot's foul and first ball do not
		// carry over, so meeting the 2 first and potting it keeps the turn.
		rack(new Vsai9Ball());
		shot(1, 0, 1);
		table.balls[9].x = 2000;
		shot(3, 0);
		assertTrue(table.balls[9].isAvailable);
		shot(2, 0, 2);
		assertTurn(0, PoolRule.STATE_WAITING);
	}
}
