package com.branevel.ballpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.rules.PoolRule;
import com.branevel.ballpool.rules.RuleImplBase;
import com.branevel.ballpool.rules.Time8Ball1P;
import com.branevel.ballpool.rules.Time9Ball1P;
import com.branevel.ballpool.scene.GameScene;
import com.branevel.ballpool.scene.MenuScene;
import com.branevel.ballpool.sprite.IntegerSprite;
import com.privalor.basket.sprites.ImageSprite;

import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.shadows.ShadowAlertDialog;

public class TimeModeTest extends GameTest {

	/**
	 * A 9-ball practice game: the clock shows "--" and stands still, and its points are not kept.
	 * Then a scored 8-ball game: the clock runs out, the score is the new best, and the best is
	 * still there after a restart.
	 */
	@Test
	public void practiceKeepsNoScoreAndTheBestScoreOutlivesARestart() throws Exception {
		GameScene g = main.game_scene;
		openTimeModes();
		tap(113, -25); // 9-ball practice
		assertTrue(g.rule instanceof Time9Ball1P);
		assertTrue(RuleImplBase.isPractice);
		potUntilScored();
		int rest = g.table.roundstate.restTime;
		frames(60);
		assertEquals(rest, g.table.roundstate.restTime);
		assertEquals("--", Cue.get(Cue.get(g, "timeMinute"), "lastCS").toString());
		tap(-27, -212); // pause
		tap(-32, 46); // back to the menu, confirmed
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUi();
		frames(2);
		assertEquals(Main.SCENE_MENU, main.getCurrentSceneId());
		assertEquals(0, main.menu_scene.highscoreValue[3]);

		openTimeModes();
		tap(-126, 115); // 8-ball, scored
		assertTrue(g.rule instanceof Time8Ball1P);
		assertFalse(RuleImplBase.isPractice);
		potUntilScored();
		PoolRule.RoundState rs = g.table.roundstate;
		frames(1);
		IntegerSprite minutes = (IntegerSprite) Cue.get(g, "timeMinute");
		IntegerSprite seconds = (IntegerSprite) Cue.get(g, "timeSecond");
		assertEquals(rs.restTime / 1000, minutes.getValue() * 60 + seconds.getValue());
		int score = rs.playerScore[0];
		assertTrue(until(() -> rs.state == 4, rs.restTime / 16 + 600));
		assertTrue(until(() -> g.gameEndMenu.isVisible(), 100));
		Cue.dismissRating(this);
		assertTrue(((ImageSprite) Cue.get(g, "time_up_title")).isVisible());
		assertTrue(g.newbest.isVisible());
		assertEquals(score, main.menu_scene.highscoreValue[0]);
		assertEquals(score, main.getSharedPreferences("Highscore", Context.MODE_PRIVATE).getInt("HS0", 0));

		restart();
		assertEquals(score, main.menu_scene.highscoreValue[0]);
	}

	/**
	 * Time-mode scoring: pots in one shot score 100, 130, 160 (doubled per difficulty step) and
	 * add the rack's time shared over its balls, none after six racks; the combo lasts while shots
	 * pot. A time-up waits for a running shot. The best score goes to its mode and difficulty,
	 * only a better one replaces it, and VS games record none.
	 */
	@Test
	public void timeRuleScoresAndEndsAfterTheRunningShotAndOnlyABetterBestIsKept() throws Exception {
		Time9Ball1P rule = new Time9Ball1P();
		PoolBall[] balls = new PoolBall[rule.getBallCount()];
		for (int i = 0; i < balls.length; i++) {
			balls[i] = new PoolBall(null);
		}
		PoolRule.RoundState rs = rule.createRoundState();
		RuleImplBase.isPractice = false;
		rule.resetRoundState(rs);
		for (int ball = 1; ball <= 3; ball++) {
			rule.onPotBall(rs, ball, balls, null);
		}
		rule.onPotBall(rs, 0, balls, null);
		assertEquals(100 + 130 + 160, rs.playerScore[0]);
		assertEquals(120000 + 3 * (480000 / 9), rs.restTime);
		rule.onRoundOver(rs, balls, null);
		assertEquals(3, rs.combo);
		rule.onRoundOver(rs, balls, null);
		assertEquals(0, rs.combo);
		rule.difficulty = 2;
		rs.matchCount = 6;
		int rest = rs.restTime;
		rule.onPotBall(rs, 4, balls, null);
		assertEquals(390 + 400, rs.playerScore[0]);
		assertEquals(rest, rs.restTime);

		rs.restTime = 0;
		rs.state = 2;
		rule.onTimeOver(rs, balls);
		assertEquals(2, rs.state);
		rule.onRoundOver(rs, balls, null);
		assertEquals(4, rs.state);
		rs.state = 1;
		rule.onTimeOver(rs, balls);
		assertEquals(4, rs.state);

		MenuScene menu = main.menu_scene;
		Field mode = MenuScene.class.getDeclaredField("rule");
		mode.setAccessible(true);
		mode.setInt(menu, 1);
		menu.difficulty = 2;
		assertTrue(menu.saveScore(300));
		assertFalse(menu.saveScore(200));
		assertEquals(300, menu.highscoreValue[5]);
		assertEquals(0, menu.highscoreValue[0]);
		mode.setInt(menu, -1);
		assertFalse(menu.saveScore(999));
		assertEquals(300, main.getSharedPreferences("Highscore", Context.MODE_PRIVATE).getInt("HS5", 0));
	}

	/** Main menu, VS panel, then "next" to the time-mode panel. */
	private void openTimeModes() {
		assertTrue(until(() -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 10));
		tap(-230, 84);
		assertTrue(until(() -> main.menu_scene.state == MenuScene.STATE_VSAI_MODE, 10));
		tap(321.5f, 24);
		assertTrue(until(() -> main.menu_scene.state == MenuScene.STATE_SINGLE_MODE, 10));
	}

	/**
	 * Pots a ball a player would pick, or breaks into the nearest ball when there is none, until
	 * there are points; a cue ball in hand is put down where it lies.
	 */
	private void potUntilScored() {
		GameScene g = main.game_scene;
		PoolRule.RoundState rs = g.table.roundstate;
		for (int shot = 0; shot < 8 && rs.playerScore[0] == 0; shot++) {
			PoolBall c = g.table.balls[0];
			if (rs.state == 3) {
				tap(g.table.x + c.x * g.table.scalex, g.table.y + c.y * g.table.scaley);
			}
			int[] pot = Cue.choosePot(this);
			if (pot != null) {
				Cue.pot(this, pot[0], pot[1], 2500);
			} else {
				PoolBall near = null;
				for (PoolBall b : g.table.balls) {
					if (b != c && b.isAvailable && (near == null
							|| Math.hypot(b.x - c.x, b.y - c.y) < Math.hypot(near.x - c.x, near.y - c.y))) {
						near = b;
					}
				}
				Cue.aim(this, (float) Math.toDegrees(Math.atan2(near.y - c.y, near.x - c.x)));
				Cue.shoot(this, 4000);
			}
			assertTrue(Cue.settle(this));
		}
		assertTrue(rs.playerScore[0] > 0);
	}
}
