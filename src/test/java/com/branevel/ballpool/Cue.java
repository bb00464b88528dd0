package com.branevel.ballpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolHole;
import com.branevel.ballpool.engine.PoolTable;
import com.branevel.ballpool.rules.PoolRule;
import com.branevel.ballpool.scene.GameScene;
import com.privalor.basket.sprites.ImageSprite;

import java.lang.reflect.Field;

/** A player's hands at the pool table: the stick turned around the cue ball, the strength bar pulled. */
final class Cue {
	/**
	 * Distance, in layer units, of both the grip and the finger from the cue ball; the grip search
	 * starts here.
	 */
	static final float GRIP = 100;

	/**
	 * Turns the stick to angle (degrees, table axes): a grip square to the stick makes it follow
	 * the finger, taken on the table and clear of the buttons and the strength bar.
	 */
	static void aim(GameTest t, float angle) {
		GameScene g = t.main.game_scene;
		PoolTable table = g.table;
		PoolBall cue = table.balls[0];
		// Table point to layer point (offset plus scale), then plus 400 and 240 to screen pixels,
		// since the layer's origin is the centre of the 800x480 screen.
		float bx = table.x + cue.x * table.scalex + 400, by = table.y + cue.y * table.scaley + 240;
		float gx = bx, gy = by;
		search:
		for (float r = GRIP; r > 20; r /= 2) {
			// Sides 90 and 270 lie on either side of the current aim, square to the stick.
			for (int side = 90; side <= 270; side += 180) {
				double grip = Math.toRadians(g.getAimAngle() + side);
				gx = bx + r * (float) Math.cos(grip);
				gy = by + r * (float) Math.sin(grip);
				// A grip outside this screen window is tried again closer to the ball.
				if (gx > 50 && gx < 690 && gy > 65 && gy < 415) {
					break search;
				}
			}
		}
		double a = Math.toRadians(angle);
		float fx = bx + GRIP * (float) Math.cos(a), fy = by + GRIP * (float) Math.sin(a);
		t.gl.touch(MotionEvent.ACTION_DOWN, gx, gy);
		t.gl.frame();
		t.gl.touch(MotionEvent.ACTION_MOVE, fx, fy);
		t.gl.frame();
		t.gl.touch(MotionEvent.ACTION_UP, fx, fy);
		t.gl.frame();
	}

	/** Pulls the strength bar down to strength and lets go. */
	static void shoot(GameTest t, float strength) {
		GameScene g = t.main.game_scene;
		ImageSprite bar = (ImageSprite) get(g, "strengthbar");
		float x = bar.getX() + 400, top = bar.getTop() + 240;
		// Strength maps linearly down the bar, so half the rule's maximum pulls to halfway down.
		float y = top + strength / g.rule.getMaxStrength() * bar.getHeight();
		// The press lands 2 pixels below the bar's top edge so it falls on the bar.
		t.gl.touch(MotionEvent.ACTION_DOWN, x, top + 2);
		t.gl.frame();
		t.gl.touch(MotionEvent.ACTION_MOVE, x, y);
		t.gl.frame();
		t.gl.touch(MotionEvent.ACTION_UP, x, y);
		t.gl.frame();
	}

	/** Until the balls stop; false if they are still running after 3000 frames. */
	static boolean settle(GameTest t) {
		PoolRule.RoundState rs = t.main.game_scene.table.roundstate;
		// State 2 is taken as the balls still running.
		return t.until(() -> rs.state != 2, 3000);
	}

	/** Aims the cue ball at the ghost-ball spot that sends ball into hole, and shoots. */
	static void pot(GameTest t, int ball, int hole, float strength) {
		PoolTable table = t.main.game_scene.table;
		PoolBall c = table.balls[0], o = table.balls[ball];
		PoolHole h = table.holes[hole];
		double ux = h.getX() - o.x, uy = h.getY() - o.y, d = Math.hypot(ux, uy);
		// This is the ghost-ball spot, two radii (o.scale) behind the object ball on its line to
		// the hole. With the ball at (0,0), the hole at (100,0) and a scale of 20, it is (-40,0).
		double gx = o.x - 2 * o.scale * ux / d, gy = o.y - 2 * o.scale * uy / d;
		aim(t, (float) Math.toDegrees(Math.atan2(gy - c.y, gx - c.x)));
		shoot(t, strength);
	}

	/**
	 * Soft shots across the table's middle line that touch no ball, two cues each, until the
	 * level is lost and its end menu shows.
	 */
	static void loseByMisses(GameTest t) {
		GameScene g = t.main.game_scene;
		for (int i = 0; i < 3; i++) {
			// From the lower half (y > 0) the shot goes straight up, otherwise straight down, so
			// it crosses the middle line.
			aim(t, g.table.balls[0].y > 0 ? -90 : 90);
			shoot(t, 300);
			settle(t);
		}
		// After three such shots the game is expected over (state 4) with winner -1.
		assertEquals(4, g.table.roundstate.state);
		assertEquals(-1, g.table.roundstate.winner);
		assertTrue(t.until(() -> g.gameEndMenu.isVisible(), 300));
		dismissRating(t);
	}

	/** The rating dialog comes with the end menu of the first game: "later". */
	static void dismissRating(GameTest t) {
		if (t.main.isDialogIsShowing(7)) {
			t.tap(60, 60);
			assertTrue(t.until(() -> !t.main.isDialogIsShowing(7), 100));
		}
	}

	/**
	 * The pot a player would pick from where the balls lie: the object ball and hole with the
	 * smallest cut whose two lanes are clear, or null. Returns {ball, hole}.
	 */
	static int[] choosePot(GameTest t) {
		PoolTable table = t.main.game_scene.table;
		PoolBall[] b = table.balls;
		PoolBall c = b[0];
		float r = c.scale;
		int[] best = null;
		// Only cuts under 50 degrees are ever chosen. Of those, the smallest wins.
		double bestCut = 50;
		for (int i = 1; i < b.length; i++) {
			if (!b[i].isAvailable) {
				continue;
			}
			for (int h = 0; h < table.holes.length; h++) {
				PoolHole hole = table.holes[h];
				double ux = hole.getX() - b[i].x, uy = hole.getY() - b[i].y, d = Math.hypot(ux, uy);
				ux /= d;
				uy /= d;
				double gx = b[i].x - 2 * r * ux, gy = b[i].y - 2 * r * uy;
				double wx = gx - c.x, wy = gy - c.y, wl = Math.hypot(wx, wy);
				// The cut is the angle between the cue ball's path to the ghost spot and the
				// ball-to-hole line, so a dead-straight pot gives 0. min(1, …) keeps rounding from
				// pushing acos past its domain.
				double cut = Math.toDegrees(Math.acos(Math.min(1, (wx * ux + wy * uy) / wl)));
				// wl > r rejects a cue ball already on the ghost spot. The bounds keep the ghost
				// spot one radius inside the table.
				if (cut < bestCut && wl > r && approach(h, ux, uy) && gx > -1225 + r && gx < 1217 - r
						&& gy > -605 + r && gy < 625 - r && clear(b, i, c.x, c.y, gx, gy)
						&& clear(b, i, b[i].x, b[i].y, hole.getX(), hole.getY())) {
					bestCut = cut;
					best = new int[] { i, h };
				}
			}
		}
		return best;
	}

	/** A ball drops into a side hole only from across the table, into a corner only slanting in. */
	private static boolean approach(int h, double ux, double uy) {
		if (h == 0 || h == 3) {
			// For holes 0 and 3, the ball must head toward the hole's side and within about 40
			// degrees of straight across (0.84 is roughly tan 40°).
			return (h == 0 ? uy < 0 : uy > 0) && Math.abs(ux) < Math.abs(uy) * 0.84;
		}
		// For corner holes, sx and sy give the hole's direction signs. Both parts above 0.26 keep
		// the path at least about 15 degrees off either rail.
		double sx = h == 1 || h == 4 ? -1 : 1, sy = h == 1 || h == 2 ? -1 : 1;
		return ux * sx > 0.26 && uy * sy > 0.26;
	}

	/** No object ball but skip within a ball's width and a little of the lane a..b. */
	private static boolean clear(PoolBall[] b, int skip, double ax, double ay, double bx, double by) {
		double dx = bx - ax, dy = by - ay, l2 = dx * dx + dy * dy;
		for (int j = 1; j < b.length; j++) {
			if (j == skip || !b[j].isAvailable) {
				continue;
			}
			// s is the nearest point of the lane to ball j, clamped to the segment a..b.
			double s = Math.max(0, Math.min(1, ((b[j].x - ax) * dx + (b[j].y - ay) * dy) / l2));
			// The margin is two radii of ball j plus 10.
			if (Math.hypot(b[j].x - ax - s * dx, b[j].y - ay - s * dy) < 2 * b[j].scale + 10) {
				return false;
			}
		}
		return true;
	}

	/** A field of o's class or a superclass, whatever its access. */
	static Object get(Object o, String name) {
		// Walks up the class chain. The first declaration found, the most derived one, wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// No class in the chain declares the field.
		throw new IllegalArgumentException(name);
	}
}
