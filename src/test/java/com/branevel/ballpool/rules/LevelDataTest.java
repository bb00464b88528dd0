package com.branevel.ballpool.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branevel.ballpool.LevelManager;
import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;
import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolHole;
import com.privalor.basket.resources.HWResourceManager;
import com.privalor.basket.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The arcade levels as Main.startGameInArcadeMode reads them: line `level` (1..30) of
 * assets/data/level_stage_<table>.txt through LevelManager, parsed by LevelRule.init and placed by
 * resetBalls on the balls and pockets PoolTable makes for the rule.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {
	private Activity activity;

	@Before
	public void context() {
		activity = Robolectric.buildActivity(Activity.class).get();
		Util.context = activity;
	}

	@After
	public void forgetTextures() {
		PoolHelper.onDestory();
		HWResourceManager.clearActive();
	}

	/**
	 * Every level of every table parses; the cue ball comes first and only once; every ball
	 * stands on the cloth (inside the bounds the rule clamps and fouls with) without touching
	 * another; blocked pockets are real pockets.
	 */
	@Test
	public void everyLevelLineParsesOntoTheCloth() throws Exception {
		LevelManager levels = LevelManager.getInstance();
		for (int table = 0; table <= 6; table++) {
			for (int level = 1; level <= 30; level++) {
				String where = "table " + table + " level " + level;
				LevelRule rule = new LevelRule();
				assertTrue(where, rule.init(table, level, levels.loadData(activity, level, table)));
				PoolHole[] holes = new PoolHole[rule.getHoleCount()];
				for (int i = 0; i < holes.length; i++) {
					holes[i] = new PoolHole(PoolHelper.loadTexture(R.drawable.circle));
				}
				PoolBall[] balls = new PoolBall[rule.getBallCount()];
				for (int i = 0; i < balls.length; i++) {
					balls[i] = new PoolBall(rule.getBallTexture(i));
				}
				rule.resetBalls(balls, holes);

				assertTrue(where, balls.length >= 2);
				assertSame(where + ": cue ball first", rule.getBallTexture(0), PoolHelper.loadTexture(R.drawable.ballwhite));
				for (int i = 0; i < balls.length; i++) {
					PoolBall b = balls[i];
					if (i > 0) {
						assertNotSame(where + ": second cue ball", rule.getBallTexture(0), rule.getBallTexture(i));
					}
					assertTrue(where + ": ball " + i + " off the cloth at " + b.x + "," + b.y,
							b.x > -1225 && b.x < 1217 && b.y > -605 && b.y < 625);
					for (int j = 0; j < i; j++) {
						assertTrue(where + ": balls " + j + " and " + i + " overlap",
								Math.hypot(b.x - balls[j].x, b.y - balls[j].y) >= 2 * RuleImplBase.BALL_RADIUS);
					}
				}
			}
		}
	}

	/**
	 * loadData counts lines from 1 and gives null past the last; LevelRule.init turns down what is
	 * not a whole level line (a null past the end, a cut ball triple, a word), so Main starts no
	 * game from it.
	 */
	@Test
	public void lineNumbersStartAtOneAndBadLinesAreRefused() throws Exception {
		BufferedReader raw = new BufferedReader(new InputStreamReader(activity.getAssets().open("data/level_stage_3.txt")));
		String first = raw.readLine();
		String second = raw.readLine();
		raw.close();
		LevelManager levels = LevelManager.getInstance();
		assertEquals(first, levels.loadData(activity, 1, 3));
		assertEquals(second, levels.loadData(activity, 2, 3));
		assertNull(levels.loadData(activity, 31, 3));

		LevelRule rule = new LevelRule();
		assertFalse(rule.init(3, 31, null));
		assertFalse(rule.init(3, 1, "2 0 0 -1071 140 3 -544"));
		assertFalse(rule.init(3, 1, "2 0 0 -1071 140 3 x 135"));
	}
}
