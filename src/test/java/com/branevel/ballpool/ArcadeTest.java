package com.branevel.ballpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolHole;
import com.branevel.ballpool.engine.PoolTable;
import com.branevel.ballpool.rules.LevelRule;
import com.branevel.ballpool.rules.PoolRule;
import com.branevel.ballpool.scene.GameScene;
import com.branevel.ballpool.sprite.ButtonSprite;
import com.branevel.ballpool.sprite.LevelButton;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.sprites.ImageSprite;
import com.standin.store.Store;

import org.junit.Test;

public class ArcadeTest extends GameTest {

	/**
	 * Arcade: table 0, level 1 potted from its data line, its stars saved, the next level lost
	 * by using up its cues three times over the free continues, then the sale panel with the
	 * store unpaid and then paid, and the stars shown on the level select.
	 */
	@Test
	public void levelsAreWonLostContinuedAndBoughtOn() throws Exception {
		GameScene g = main.game_scene;
		tap(0, 47); // btarcade
		assertEquals(Main.SCENE_LEVEL, main.getCurrentSceneId());
		tap(0, 23); // table 0
		// At the start only the first buttons of the selector are unlocked.
		assertTrue(isUnlocked(2));
		assertFalse(isUnlocked(3));
		tap(-200, -70); // level 1
		assertEquals(Main.SCENE_GAME, main.getCurrentSceneId());
		assertTrue(g.rule instanceof LevelRule);
		// Exact positions with no tolerance, so the level must come straight from its data line.
		assertBalls(g.table, -1071, 140, -544, 135); // line 1 of level_stage_0.txt

		Cue.pot(this, 1, 5, 2500);
		assertTrue(Cue.settle(this));
		// The pot's reward notice shows its own image.
		SimpleContainer rewards = (SimpleContainer) Cue.get(g, "reward_container");
		// Waits until the notice's image has a texture, not only until it exists.
		assertTrue(until(() -> rewards.getCount() > 0 && ((ImageSprite) rewards.getChild(0)).getTexture() != null, 60));
		// Winner 0 is a win; a loss has winner -1 (see the stars test).
		assertEquals(0, g.table.roundstate.winner);
		assertTrue(until(() -> g.gameEndMenu.isVisible(), 300));
		Cue.dismissRating(this);
		assertTrue(until(() -> endButton(3).isVisible(), 300));
		assertTrue(((ImageSprite) Cue.get(g, "level_complete_title")).isVisible());
		assertEquals(3, Cue.get(g, "star_count"));
		SharedPreferences levels = main.getSharedPreferences("LEVEL_DATA", Context.MODE_PRIVATE);
		// The saved value is stars times 10^8 plus the score: 3 * 100000000 + 61000 = 300061000.
		assertEquals(3 * 100000000 + 1000 + 6 * 10000, levels.getInt("SCORE_0", -1));

		tap(-32, 5); // continue: next level
		assertEquals(2, ((LevelRule) g.rule).arcade_level);
		assertBalls(g.table, -659, 253, 83, 272); // line 2

		SharedPreferences prefs = main.getSharedPreferences(Main.PREFS_NAME, Context.MODE_PRIVATE);
		// Each loss followed by a free continue lowers free_count by one and saves it to the
		// preferences. The round comes back in state 1 with 6 cues.
		for (int left = Main.FREE_COUNT_START - 1; left >= 0; left--) {
			Cue.loseByMisses(this);
			tap(-32, 106); // continue, free
			assertEquals(left, main.free_count);
			assertEquals(left, prefs.getInt("free_count", -1));
			assertEquals(1, g.table.roundstate.state);
			assertEquals(6, g.table.roundstate.restTime);
		}
		Cue.loseByMisses(this);
		// With free_count at 0, continue opens the sale panel instead of resuming.
		tap(-32, 106); // continue with none left: the sale panel
		SimpleContainer shop = (SimpleContainer) Cue.get(g, "panel_shop");
		assertTrue(shop.isVisible());
		// No payNext, so this purchase stays unpaid and free_count stays 0.
		tap(-225, -20); // 5 continues, the store leaves it unpaid
		assertEquals(0, main.free_count);
		Store.payNext();
		// COUNT[1] is the 15-continue pack, and its count is saved as well.
		tap(-25, -20); // 15 continues, paid
		assertEquals(Main.COUNT[1], main.free_count);
		assertEquals(Main.COUNT[1], prefs.getInt("free_count", -1));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(2);
		assertFalse(shop.isVisible());
		tap(-32, 106);
		// Continuing now spends one of the bought continues.
		assertEquals(Main.COUNT[1] - 1, main.free_count);
		assertEquals(1, g.table.roundstate.state);

		// Picks a pot that is possible from the current layout.
		int[] p = Cue.choosePot(this);
		assertNotNull(p);
		Cue.pot(this, p[0], p[1], 2500);
		assertTrue(Cue.settle(this));
		assertEquals(0, g.table.roundstate.winner);
		assertTrue(until(() -> g.gameEndMenu.isVisible() && endButton(3).isVisible(), 300));
		// More than 3 * 10^8 means three stars were saved for this level.
		assertTrue(levels.getInt("SCORE_1", -1) > 3 * 100000000);
		tap(-32, 65); // back to the level select
		assertEquals(Main.SCENE_LEVEL, main.getCurrentSceneId());
		// Both won levels show all three stars, and the next one none.
		for (int level = 0; level < 2; level++) {
			for (int star = 0; star < 3; star++) {
				assertTrue(isStarGot(level, star));
			}
		}
		assertFalse(isStarGot(2, 0));
		// Two levels won moves the unlock on by two.
		assertTrue(isUnlocked(4));
		assertFalse(isUnlocked(5));
	}

	private LevelRule rule;
	private PoolBall[] balls;
	private PoolHole[] holes;

	/** A LevelRule on a level data line, with ballCount balls (the cue ball first) and six holes. */
	private LevelRule.GameRoundState level(String line, int ballCount) {
		rule = new LevelRule();
		// Fails the test if the data line cannot be read.
		assertTrue(rule.init(0, 1, line));
		balls = new PoolBall[ballCount];
		for (int i = 0; i < ballCount; i++) {
			balls[i] = new PoolBall(null);
		}
		holes = new PoolHole[6];
		for (int i = 0; i < holes.length; i++) {
			holes[i] = new PoolHole(null);
		}
		// Runs before the round state is made, so the rule sees these balls and holes when it sets
		// up the state.
		rule.resetBalls(balls, holes);
		LevelRule.GameRoundState rs = (LevelRule.GameRoundState) rule.createRoundState();
		rule.resetRoundState(rs);
		return rs;
	}

	/**
	 * LevelRule charges cues: one for a shot that pots nothing, two for a scratch (the cue ball
	 * back at its spot, in hand) and two for a pot into a blocked hole; a scratch that comes with
	 * the last ball gone still wins.
	 */
	@Test
	public void levelRuleChargesCuesAndAScratchOnTheLastBallStillWins() {
		LevelRule.GameRoundState rs = level(LevelManager.getInstance().loadData(main, 1, 0), 2);
		// Ball 1 hit and nothing potted: one cue is charged, 6 - 1 = 5.
		rs.firsthit = 1;
		rule.onRoundOver(rs, balls, holes);
		assertEquals(5, rs.restTime);
		assertEquals(1, rs.state);

		rs.firsthit = 1;
		// A scratch costs two cues, 5 - 2 = 3. State 3 puts the cue ball in hand, back on at x =
		// -705.
		balls[0].isAvailable = false;
		rule.onRoundOver(rs, balls, holes);
		assertEquals(3, rs.restTime);
		assertEquals(3, rs.state);
		assertTrue(balls[0].isAvailable);
		assertEquals(-705, balls[0].x, 0);

		// A pot into a blocked hole costs two, 3 - 2 = 1, and the level is not won although ball 1
		// is off.
		holes[2].effect_type = LevelRule.HOLE_NOT_AVAILABLE;
		rs.state = 2;
		rs.firsthit = 1;
		rule.onPotBall(rs, 1, balls, holes[2]);
		balls[1].isAvailable = false;
		rule.onRoundOver(rs, balls, holes);
		assertEquals(1, rs.restTime);
		assertEquals(1, rs.state);

		// Ball 1 is still off from the step before, so this scratch comes with the last ball gone
		// and wins.
		rs.restTime = 3;
		balls[0].isAvailable = false;
		rule.onRoundOver(rs, balls, holes);
		assertEquals(4, rs.state);
		assertEquals(0, rs.winner);
	}

	/**
	 * After a scratch on a shot that potted a ball, the next shot starts afresh: the pocket's
	 * extra cue is not given again, and a shot that pots nothing costs its cue.
	 */
	@Test
	public void levelRuleStartsTheShotAfterAScratchAfresh() {
		LevelRule.GameRoundState rs = level("3 0 0 -705 0 1 0 0 2 300 0", 3);
		// The first shot pots ball 1 into the extra-cue hole and scratches; the round ends with 5
		// cues in state 3.
		holes[2].effect_type = LevelRule.HOLE_ADD_CUE;
		rule.onHitBall(rs, 0, 1, balls);
		rule.onPotBall(rs, 1, balls, holes[2]);
		balls[1].isAvailable = false;
		balls[0].isAvailable = false;
		rule.onRoundOver(rs, balls, holes);
		assertEquals(5, rs.restTime);
		assertEquals(3, rs.state);

		// The next shot pots nothing and costs one cue, 5 - 1 = 4. The extra cue is not given
		// again.
		rule.onHitBall(rs, 0, 2, balls);
		rule.onRoundOver(rs, balls, holes);
		assertEquals(4, rs.restTime);
		assertEquals(1, rs.state);
	}

	/**
	 * A won level's stars come from the cues left: 1 below 3, 2 for 3 or 4, 3 from 5; more stars
	 * outrank a higher score, a worse result keeps the saved one, and a lost level saves nothing.
	 */
	@Test
	public void starsFollowTheCuesLeftAndOnlyABetterResultIsKept() {
		// Level 3 of table 0 saves under SCORE_2.
		main.startGameInArcadeMode(0, 3);
		PoolRule.RoundState rs = main.game_scene.table.roundstate;
		SharedPreferences levels = main.getSharedPreferences("LEVEL_DATA", Context.MODE_PRIVATE);
		// Each row holds cues left, score, expected stars and expected saved value. The rows at 4
		// and 6 cues keep the earlier save because their stars are not higher and their score is
		// lower.
		int[][] results = { { 2, 90000, 1, 100090000 }, { 3, 50000, 2, 200050000 }, { 4, 40000, 2, 200050000 },
				{ 5, 70000, 3, 300070000 }, { 6, 60000, 3, 300070000 } };
		for (int[] r : results) {
			rs.winner = 0;
			rs.restTime = r[0];
			assertEquals(r[2], main.saveScore(r[1]));
			assertEquals(r[3], levels.getInt("SCORE_2", -1));
		}
		// A loss returns 0 stars and leaves the saved value as it was.
		rs.winner = -1;
		rs.restTime = 0;
		assertEquals(0, main.saveScore(0));
		assertEquals(300070000, levels.getInt("SCORE_2", -1));
	}

	private void assertBalls(PoolTable table, float... xy) {
		assertEquals(xy.length / 2, table.balls.length);
		for (int i = 0; i < table.balls.length; i++) {
			// Exact match, with no tolerance.
			assertEquals(xy[2 * i], table.balls[i].x, 0);
			assertEquals(xy[2 * i + 1], table.balls[i].y, 0);
		}
	}

	private ButtonSprite endButton(int i) {
		return ((ButtonSprite[]) Cue.get(main.game_scene, "button_game_end"))[i];
	}

	private LevelButton levelButton(int index) {
		SimpleContainer panel = (SimpleContainer) Cue.get(main.level_scene, "level_selector");
		return (LevelButton) panel.getChild(index);
	}

	private boolean isUnlocked(int index) {
		return (Boolean) Cue.get(levelButton(index), "touchable");
	}

	private boolean isStarGot(int index, int star) {
		LevelButton b = levelButton(index);
		ImageSprite s = ((ImageSprite[]) Cue.get(b, "star_array"))[star];
		// A star counts as got when it shows the star_b_region image.
		return Cue.get(s, "texture_region") == Cue.get(b, "star_b_region");
	}
}
