package com.branevel.ballpool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolBlocker;
import com.branevel.ballpool.engine.PoolHole;
import com.branevel.ballpool.engine.PoolTable;
import com.branevel.ballpool.rules.PoolRule;
import com.branevel.ballpool.rules.RuleImplBase;
import com.branevel.ballpool.rules.TutorialRule;
import com.branevel.ballpool.rules.Vsai8Ball;
import com.branevel.ballpool.rules.Vsai9Ball;
import com.branevel.ballpool.scene.GameScene;
import com.branevel.ballpool.scene.MenuScene;
import com.privalor.basket.DrawableObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Games played through the screen: the menu taps that start them, then the table's own controls
 * (the stick dragged on the table, a tap on the strength bar, the cue ball dragged and tapped when
 * in hand).
 */
public class PlayTest extends GameTest {
	/**
	 * Ball radius in table units. The aim and clearance checks below measure in it.
	 */
	static final float R = RuleImplBase.BALL_RADIUS;

	/**
	 * Shots by the human players, indexed by player 0 or 1. The computer's shots go to aiShots.
	 */
	int[] shotsBy = new int[2];
	int aiShots;

	GameScene game() {
		return main.game_scene;
	}

	PoolTable table() {
		return main.game_scene.table;
	}

	PoolRule rule() {
		return main.game_scene.rule;
	}

	PoolRule.RoundState rs() {
		return table().roundstate;
	}

	PoolBall cue() {
		return table().balls[0];
	}

	boolean shows(String field) throws Exception {
		Field f = GameScene.class.getDeclaredField(field);
		f.setAccessible(true);
		return ((DrawableObject) f.get(game())).isVisible();
	}

	/** Layer point of a table point. */
	float lx(float tx) {
		// Table to layer: table offset plus table coordinate times scale.
		return table().x + tx * table().scalex;
	}

	float ly(float ty) {
		return table().y + ty * table().scaley;
	}

	void touch(int action, float x, float y) {
		// Layer to screen pixels.
		gl.touch(action, x + 400, y + 240);
	}

	boolean humanTurn() {
		// Player type 0 is a human. State 1 is the cue ball down for aiming and 3 is the ball in
		// hand, as the asserts below use them.
		return rule().getPlayerType(rs().currentPlayer) == 0 && (rs().state == 1 || rs().state == 3);
	}

	// ---------------------------------------------------------------- the player's hands

	/**
	 * Drags the stick so it points from the cue ball at the table point (tx, ty): the press lands
	 * beside the current aim (so the stick turns to the finger), the finger then moves on the line.
	 */
	void aimAt(float tx, float ty) {
		double a = Math.atan2(ty - cue().y, tx - cue().x);
		double side = Math.toRadians(game().getAimAngle()) + Math.PI / 2;
		float bx = lx(cue().x), by = ly(cue().y);
		// The press lands 40 units square to the current aim. If that side falls over the strength
		// bar (x > 300) or near the top or bottom edge, the other side is used.
		float px = bx + 40 * (float) Math.cos(side), py = by + 40 * (float) Math.sin(side);
		if (px > 300 || py < -175 || py > 180) {
			px = bx - 40 * (float) Math.cos(side);
			py = by - 40 * (float) Math.sin(side);
		}
		touch(MotionEvent.ACTION_DOWN, px, py);
		gl.frame();
		// The finger ends 60 units from the ball along the wanted direction, and the stick points
		// at it.
		float qx = bx + 60 * (float) Math.cos(a), qy = by + 60 * (float) Math.sin(a);
		touch(MotionEvent.ACTION_MOVE, qx, qy);
		gl.frame();
		touch(MotionEvent.ACTION_UP, qx, qy);
		gl.frame();
	}

	/** A tap on the strength bar at the height of that strength sets it and shoots. */
	void shoot(float strength) {
		// The bar runs from y = -149.5 over 318 units, and strength above the maximum taps the
		// bottom. Half the maximum taps at -149.5 + 159 + 1 = 10.5.
		tap(335.5f, -149.5f + 318 * Math.min(1, strength / rule().getMaxStrength()) + 1);
	}

	/** Ball in hand: drags the cue ball to the spot if one is given, then taps it to put it down. */
	void putCueBall(float[] spot) {
		// With a null spot there is no drag, only the tap that puts the ball down where it is.
		float dx = spot == null ? 0 : spot[0] - cue().x, dy = spot == null ? 0 : spot[1] - cue().y;
		float d = (float) Math.hypot(dx, dy);
		if (d > 2.5f * R) {
			// The ball follows the finger and stops 2.5 radii short of it.
			float fx = spot[0] + dx / d * 100, fy = spot[1] + dy / d * 100;
			touch(MotionEvent.ACTION_DOWN, lx(cue().x), ly(cue().y));
			gl.frame();
			touch(MotionEvent.ACTION_MOVE, lx(fx), ly(fy));
			for (int i = 0; i < 150 && Math.hypot(fx - cue().x, fy - cue().y) > 2.5f * R; i++) {
				gl.frame();
			}
			touch(MotionEvent.ACTION_UP, lx(fx), ly(fy));
			gl.frame();
		}
		// Tapping the ball puts it down.
		tap(lx(cue().x), ly(cue().y));
	}

	// ---------------------------------------------------------------- the player's eye

	static float segDist(float px, float py, float ax, float ay, float bx, float by) {
		float dx = bx - ax, dy = by - ay, l = dx * dx + dy * dy;
		// t is clamped to the segment. A zero-length segment measures the distance to a.
		float t = l == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / l));
		return (float) Math.hypot(px - ax - t * dx, py - ay - t * dy);
	}

	/** Whether a ball rolled from a to b meets no cushion and no ball but the cue ball and ball t. */
	boolean clear(float ax, float ay, float bx, float by, int t) {
		for (PoolBall b : table().balls) {
			// The rolling ball's centre must pass more than 2R + 4 from every other ball that is
			// still on the table.
			if (b.id != 0 && b.id != t && b.isAvailable && segDist(b.x, b.y, ax, ay, bx, by) < 2 * R + 4) {
				return false;
			}
		}
		// The path is sampled about every 10 units, so a length of 95 gives n = 10 and 11 points.
		// Each point must stay R + 2 from every cushion segment.
		int n = (int) (Math.hypot(bx - ax, by - ay) / 10) + 1;
		for (PoolBlocker k : table().blockers) {
			for (int i = 0; i <= n; i++) {
				float x = ax + (bx - ax) * i / n, y = ay + (by - ay) * i / n;
				if (segDist(x, y, k.getX0(), k.getY0(), k.getX1(), k.getY1()) < R + 2) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A straight pot of ball t with the cue ball at (cx, cy): the ghost-ball point to aim at and the
	 * strength, or null when no hole can be reached that way.
	 */
	float[] pot(float cx, float cy, int t) {
		PoolBall e = table().balls[t];
		float[] best = null;
		for (PoolHole h : table().holes) {
			float dx = h.getX() - e.x, dy = h.getY() - e.y, d = (float) Math.hypot(dx, dy), r = h.getWidth() / 2;
			dx /= d;
			dy /= d;
			float gx = e.x - 2 * R * dx, gy = e.y - 2 * R * dy;
			float u = (float) Math.hypot(gx - cx, gy - cy);
			// This is the cosine of the cut angle. Below 0.6 (a cut of about 53 degrees or more)
			// the hole is skipped.
			float cos = ((gx - cx) * dx + (gy - cy) * dy) / u;
			// The object ball's lane ends at the hole's rim, half its width short of the centre,
			// not at the centre.
			if (cos < 0.6f || !clear(e.x, e.y, h.getX() - r * dx, h.getY() - r * dy, t) || !clear(cx, cy, gx, gy, t)) {
				continue;
			}
			// Among reachable holes, the shortest total travel u + d wins.
			if (best == null || u + d < best[3]) {
				// Strength grows with the square root of travel, raised for thin cuts and capped
				// at the rule's maximum. With u + d = 1000 and cos = 1, it is 1.4·√2,000,000,
				// about 1980.
				float s = (float) Math.min(rule().getMaxStrength(), 1.4 * Math.sqrt(2000 * (u + d) / cos));
				best = new float[] { gx, gy, s, u + d };
			}
		}
		return best;
	}

	/** Where to put the cue ball in hand for a straight pot of ball t, or null. */
	float[] spotFor(int t) {
		PoolBall e = table().balls[t];
		for (PoolHole h : table().holes) {
			float dx = h.getX() - e.x, dy = h.getY() - e.y, d = (float) Math.hypot(dx, dy);
			// The spot is 300 units behind the ghost point, on the hole-to-ball line.
			float sx = e.x - (2 * R + 300) * dx / d, sy = e.y - (2 * R + 300) * dy / d;
			// These bounds keep the spot on the playing surface, in table units.
			if (sx < -1120 || sx > 1110 || sy < -500 || sy > 520 || pot(sx, sy, t) == null) {
				continue;
			}
			boolean free = true;
			for (PoolBall b : table().balls) {
				// Every other ball on the table must be more than 20 units beyond touching.
				free &= b.id == 0 || !b.isAvailable || Math.hypot(b.x - sx, b.y - sy) > 2 * R + 20;
			}
			if (free) {
				return new float[] { sx, sy };
			}
		}
		return null;
	}

	/**
	 * A free spot near the cue ball, for a ball in hand that cannot stay where it is; at least 200
	 * away, so that putCueBall drags the ball there (it only drags beyond 2.5 radii).
	 */
	float[] freeSpot() {
		// Rings from 200 to 1100 in steps of 100, with 12 directions 30 degrees apart. The first
		// free point is taken.
		for (int r = 200; r < 1200; r += 100) {
			for (int k = 0; k < 12; k++) {
				float sx = cue().x + r * (float) Math.cos(k * Math.PI / 6), sy = cue().y + r * (float) Math.sin(k * Math.PI / 6);
				boolean free = sx > -1100 && sx < 1100 && sy > -480 && sy < 500;
				for (PoolBall b : table().balls) {
					free &= b.id == 0 || !b.isAvailable || Math.hypot(b.x - sx, b.y - sy) > 2 * R + 40;
				}
				if (free) {
					return new float[] { sx, sy };
				}
			}
		}
		return null;
	}

	/** The direction in which the cue ball rolls furthest before meeting a ball, in degrees. */
	float emptyDirection() {
		float best = 0, run = -1;
		for (int k = 0; k < 72; k++) {
			double a = Math.toRadians(k * 5);
			// A direction with no ball ahead counts as a run of 1000. On ties the first direction
			// found is kept.
			float c = (float) Math.cos(a), s = (float) Math.sin(a), free = 1000;
			for (PoolBall b : table().balls) {
				float along = (b.x - cue().x) * c + (b.y - cue().y) * s;
				// This is the ball's sideways distance from the line of roll.
				float off = Math.abs((b.y - cue().y) * c - (b.x - cue().x) * s);
				if (b.id != 0 && b.isAvailable && along > 0 && off < 2 * R + 10) {
					free = Math.min(free, along);
				}
			}
			if (free > run) {
				run = free;
				best = k * 5;
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- turns

	/** Lets the shot run to its end, counting it for whoever took it. */
	void runShot() {
		// A shot counts only if it actually started (state 2). A player of type 1 is the computer.
		if (rs().state == 2) {
			if (rule().getPlayerType(rs().currentPlayer) == 1) {
				aiShots++;
			} else {
				shotsBy[rs().currentPlayer]++;
			}
		}
		until(() -> rs().state != 2, 5000);
	}

	/** The player's turn, given up: a soft shot that meets no ball (a foul). */
	void concede() {
		if (rs().state == 3) {
			putCueBall(null);
			// Still in hand means the current place was refused, so the ball moves to a free spot.
			if (rs().state == 3) {
				putCueBall(freeSpot());
			}
		}
		assertEquals("the cue ball is down", 1, rs().state);
		double a = Math.toRadians(emptyDirection());
		aimAt(cue().x + 200 * (float) Math.cos(a), cue().y + 200 * (float) Math.sin(a));
		// A soft shot that meets no ball is a foul.
		shoot(320);
		runShot();
	}

	/** The player's turn, going for ball t: a straight pot if there is one, else a hard shot at it. */
	void goFor(int t) {
		if (rs().state == 3) {
			putCueBall(spotFor(t));
			if (rs().state == 3) {
				putCueBall(freeSpot());
			}
		}
		assertEquals("the cue ball is down", 1, rs().state);
		float[] p = pot(cue().x, cue().y, t);
		if (p != null) {
			aimAt(p[0], p[1]);
			shoot(p[2]);
		} else {
			aimAt(table().balls[t].x, table().balls[t].y);
			shoot(rule().getMaxStrength());
		}
		runShot();
	}

	/** Plays until the end menu shows; the players' turns go to goFor(ball), or concede if ball is 0. */
	void playToEnd(int ball) {
		// Capped at 100 turns so a game that never ends fails instead of hanging.
		for (int turns = 0; rs().state != 4; turns++) {
			assertTrue("the game ends", turns < 100);
			if (humanTurn()) {
				if (ball == 0) {
					concede();
				} else {
					goFor(ball);
				}
			} else {
				// On the computer's turn, this waits for its shot to start or for the game to end.
				until(() -> rs().state == 2 || rs().state == 4, 3000);
				runShot();
			}
		}
		assertTrue(until(() -> game().gameEndMenu.isVisible(), 1000));
	}

	void startFromVsPanel(float x, float y) {
		tap(-230, 84); // btsingle
		tap(x, y);
		assertEquals(Main.SCENE_GAME, main.getCurrentSceneId());
	}

	// ---------------------------------------------------------------- jobs

	/** Job 2: the 9-ball and then the 8-ball game against the computer, each counted once. */
	@Test
	public void vsComputerGamesEndAndAreCountedInTheHighScores() throws Exception {
		tap(230, 47); // settings
		tap(187, -47); // difficulty 2
		tap(-325, -190); // back
		assertEquals(2, main.menu_scene.difficulty);
		// Record index 5 is the 9-ball base 3 plus difficulty 2.
		startFromVsPanel(113, -25);
		assertTrue(rule() instanceof Vsai9Ball);
		assertEquals(1, rule().getPlayerType(1));
		playToEnd(0);
		assertTrue("the computer shot", aiShots > 0);
		assertCounted(5);

		// Started again, the count is still there; the 8-ball button now starts a real game.
		restart();
		// Entries 11 and 17 are the wins and losses at index 5. Exactly one game is counted there.
		assertEquals(1, main.menu_scene.highscoreValue[11] + main.menu_scene.highscoreValue[17]);
		aiShots = 0;
		startFromVsPanel(-126, -25);
		assertTrue(rule() instanceof Vsai8Ball);
		playToEnd(0);
		assertTrue("the computer shot", aiShots > 0);
		// Record index 2 is the 8-ball base 0 plus difficulty 2.
		assertCounted(2);
	}

	/** One game in the wins and losses of record index (8-ball 0, 9-ball 3, plus the difficulty). */
	void assertCounted(int index) throws Exception {
		boolean won = rule().getPlayerType(rs().winner) == 0;
		int[] hs = main.menu_scene.highscoreValue;
		// Wins are kept at index + 6 and losses at index + 12.
		assertEquals(won ? 1 : 0, hs[index + 6]);
		assertEquals(won ? 0 : 1, hs[index + 12]);
		SharedPreferences saved = main.getSharedPreferences("Highscore", 0);
		assertEquals(hs[index + 6], saved.getInt("HS" + (index + 6), -1));
		assertEquals(hs[index + 12], saved.getInt("HS" + (index + 12), -1));
		assertEquals(won, shows("you_win_title"));
		assertEquals(!won, shows("you_lose_title"));
	}

	/** Job 3: two players take turns on one device; the end names the winner and counts nothing. */
	@Test
	public void twoPlayersOnOneDevice() throws Exception {
		startFromVsPanel(-126, 115);
		assertTrue(rule() instanceof Vsai8Ball);
		assertEquals(0, rule().getPlayerType(0));
		assertEquals(0, rule().getPlayerType(1));
		assertEquals(0, rs().currentPlayer);

		// Player 1 breaks softly into nothing: a foul, and player 2 has the ball in hand.
		concede();
		assertEquals(1, rs().currentPlayer);
		assertEquals(3, rs().state);
		frames(1);
		assertEquals("Player 1 fouled!", ShadowToast.getTextOfLatestToast());

		playToEnd(8);
		assertTrue(shotsBy[1] > 0);
		assertEquals(rs().winner == 0, shows("player_1_win_title"));
		assertEquals(rs().winner == 1, shows("player_2_win_title"));
		assertFalse(shows("you_win_title") || shows("you_lose_title"));
		// A two-player game leaves all 18 entries at zero.
		assertArrayEquals(new int[18], main.menu_scene.highscoreValue);
		assertFalse(main.getSharedPreferences("Highscore", 0).contains("HS6"));
	}

	/** Job 5: on the first run, the 8-ball game against the computer starts with the tutorial. */
	@Test
	public void firstEightBallGameAgainstTheComputerIsTheTutorial() throws Exception {
		startFromVsPanel(-126, -25);
		assertTrue(rule() instanceof TutorialRule);
		assertFalse(shows("button_pause"));
		// Until the player touches the table, the hand shows how and the stick swings by itself.
		assertTrue(shows("sprite_hand") && shows("upper_words"));
		float demo = game().getAimAngle();
		frames(5);
		assertNotEquals(demo, game().getAimAngle(), 0.1);

		for (int i = 0; i < 3 && rule() instanceof TutorialRule; i++) {
			float[] p = pot(cue().x, cue().y, 1);
			assertNotNull("a straight pot of the tutorial ball", p);
			aimAt(p[0], p[1]);
			// Aimed at the ball: the stick stays, and the hint moves to the strength bar.
			float aim = game().getAimAngle();
			frames(5);
			assertEquals(aim, game().getAimAngle(), 0);
			assertTrue(shows("poulerbg"));
			shoot(p[2]);
			runShot();
			frames(1);
		}
		// The ball is potted: the guide is done and a real game against the computer follows.
		assertTrue(main.guideShowed);
		assertTrue(main.getSharedPreferences(Main.PREFS_NAME, 0).getBoolean("guide", false));
		assertTrue(rule() instanceof Vsai8Ball);
		assertEquals(1, rule().getPlayerType(1));
		assertEquals(0, rs().currentPlayer);
		assertEquals(1, rs().state);
		assertTrue(shows("button_pause") && shows("vs_board"));
		assertFalse(game().gameEndMenu.isVisible());
		assertFalse(main.isDialogIsShowing(7));
	}

	/** Job 8: aim, strength and shot, pause and resume (also by Back), replay, and leaving. */
	@Test
	public void inGameControls() throws Exception {
		startFromVsPanel(113, 115);
		// This mode opens with the cue ball in hand.
		assertEquals(3, rs().state);
		putCueBall(null);
		assertEquals(1, rs().state);

		PoolBall one = table().balls[1];
		aimAt(one.x, one.y + 150);
		double aim = Math.toDegrees(Math.atan2(one.y + 150 - cue().y, one.x - cue().x));
		assertEquals(aim, game().getAimAngle(), 0.01);
		// Held, the right aim button turns the stick on.
		touch(MotionEvent.ACTION_DOWN, 95, 215);
		gl.frames(10);
		touch(MotionEvent.ACTION_UP, 95, 215);
		gl.frame();
		// The right aim button raises the angle while held.
		assertTrue(game().getAimAngle() > aim + 0.05);
		aim = game().getAimAngle();

		// The strength follows the finger down the bar; the shot goes when it lets go.
		touch(MotionEvent.ACTION_DOWN, 335.5f, -148);
		gl.frame();
		touch(MotionEvent.ACTION_MOVE, 335.5f, 10.5f);
		gl.frame();
		// A finger at y = 10.5 sits halfway down the bar, and the shot strength is taken as 2000
		// give or take 20.
		assertEquals(2000, game().getAimStrength(), 20);
		assertEquals(1, rs().state);
		touch(MotionEvent.ACTION_UP, 335.5f, 10.5f);
		gl.frame();
		assertEquals(2, rs().state);
		// The cue ball leaves along the aim.
		assertEquals(aim, Math.toDegrees(Math.atan2(cue().vy, cue().vx)), 0.01);

		// Paused, the balls stand still; resumed, they roll on.
		tap(-27, -212);
		assertTrue(game().paused());
		assertTrue(game().pauseMenu.isVisible());
		assertFalse(game().gameAll.isVisible());
		float x = cue().x;
		frames(20);
		// While paused, the cue ball's position must not change at all.
		assertEquals(x, cue().x, 0);
		tap(-32, -14);
		assertFalse(game().paused());
		frames(2);
		assertNotEquals(x, cue().x, 0);

		back();
		assertTrue(game().paused());
		back();
		assertFalse(game().paused());

		// Replay: a new rack, the cue ball in hand again.
		tap(-27, -212);
		tap(-32, 106);
		assertFalse(game().paused());
		assertEquals(3, rs().state);
		assertEquals(10, table().getAvailableBallCount());
		// After a replay the cue ball starts again at x = -705.
		assertEquals(-705, cue().x, 0);

		// Back to the menu asks first: No stays, Yes leaves.
		tap(-27, -212);
		tap(-32, 46);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUi();
		frames(2);
		assertEquals(Main.SCENE_GAME, main.getCurrentSceneId());
		tap(-32, 46);
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUi();
		frames(2);
		assertEquals(Main.SCENE_MENU, main.getCurrentSceneId());
		assertTrue(until(() -> main.menu_scene.state == MenuScene.STATE_MAINMENU, 10));
	}

	/**
	 * A spin drag whose turn ends before the finger lifts (touch taken away, as PVP's turn clock
	 * does) still lets go of the spin control, so the next turn can drag it again.
	 */
	@Test
	public void spinDragEndedAfterTheTurnLetsGoOfTheSpinControl() throws Exception {
		startFromVsPanel(113, 115);
		putCueBall(null);
		tap(-28, 214); // the spin ball opens its overlay
		touch(MotionEvent.ACTION_DOWN, -28, 214);
		gl.frame();
		assertNotEquals(-1, game().currentBallMotionId);
		Method touchable = GameScene.class.getDeclaredMethod("setTouchable", boolean.class);
		touchable.setAccessible(true);
		// Touch is taken away between the press and the lift, and given back afterwards.
		touchable.invoke(game(), false);
		touch(MotionEvent.ACTION_UP, -28, 214);
		gl.frame();
		touchable.invoke(game(), true);
		assertEquals(-1, game().currentBallMotionId);
	}

	void back() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// One frame, where the menu tests run three.
		frames(1);
	}

	/** Job 9: the first game's end asks for a rating; later closes it, rate opens the store page. */
	@Test
	public void ratingDialogAfterTheFirstGame() throws Exception {
		startFromVsPanel(-126, 115);
		playToEnd(8);
		assertTrue(main.isDialogIsShowing(7));
		assertTrue(main.getSharedPreferences(Main.PREFS_NAME, 0).getBoolean("rated", false));
		// Over the end menu, the dialog takes the touches: back to the menu waits.
		tap(-32, 20);
		assertEquals(Main.SCENE_GAME, main.getCurrentSceneId());
		tap(60, 60); // later
		assertTrue(until(() -> !main.isDialogIsShowing(7), 30));
		assertNull(shadowOf(main).getNextStartedActivity());
		tap(-32, 60);
		assertEquals(Main.SCENE_MENU, main.getCurrentSceneId());

		// With the app's data cleared while it is closed, the first game asks again.
		controller.pause().stop().destroy();
		// Preferences are cleared between destroy and launch, so the new Main starts without the
		// rated flag.
		main.getSharedPreferences(Main.PREFS_NAME, 0).edit().clear().commit();
		launch();
		// shotsBy is reset so the counts of the first game don't carry over.
		shotsBy = new int[2];
		startFromVsPanel(-126, 115);
		playToEnd(8);
		assertTrue(main.isDialogIsShowing(7));
		tap(-60, 60); // rate
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
		assertTrue(until(() -> !main.isDialogIsShowing(7), 30));
	}
}
