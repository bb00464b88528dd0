/*
 * Plans the computer player's shot in a two-player pool game and keeps simple turn and winner
 * bookkeeping on the round state. The geometry helpers test whether a ball can be potted or
 * struck, either straight or off one cushion (found by mirroring the cue ball across a line near
 * that cushion). They leave angle, strength, cosda, tarx and tary in outer fields, which the
 * caller must read before the next helper call overwrites them. The anonymous PoolAI's think tries
 * up to five stages from potting down to a plain hit, copies those fields into its own and stops
 * at the first stage that finds a shot, falling back to a random angle. thinkFreeball tries random
 * cue-ball placements, reruns think at each one and keeps the placement that reaches the highest
 * level.
 */
package com.branevel.ballpool.rules;

import android.util.Log;

import com.privalor.basket.math.MathUtil;
import com.branevel.ballpool.engine.PoolAI;
import com.branevel.ballpool.engine.PoolBall;

/**
 * Basic rule of playing against common AI
 */
public class VsaiRuleBase extends RuleImplBase {
	/**
	 * Seats with an index below this count are human players. The field is static and not final,
	 * so changing it affects every instance.
	 */
	public static int not_ai_player_count = 2;
	
	/**
	 * AI that chooses the shot for the computer player
	 */
	PoolAI ai =new  PoolAI() {

		// Index of the ball chosen by the last think. Only the stages from level 1 up set it;
		// thinkFreeball reads it as the ball to report.
		int target;

		int level;// -1: none; 0: hit; 1: hit directly or by block; 2: pot by block; 3: pot

		// Outside a freeball search this holds -1 (0 before the first search), so none of think's
		// early level -1 returns fire. During thinkFreeball it holds the best level found so far,
		// so think gives up with -1 as soon as it cannot reach that level.
		int maxlevel;

		// Set true only while thinkFreeball calls think repeatedly, to silence its per-shot
		// logging.
		boolean ignoreLog = false;

		float angle;

		float strength;

		// Cue travel distance of the chosen level 1 shot; thinkFreeball prefers the smaller value
		// between two level 1 placements.
		float score;

		// Cue-ball placement chosen by thinkFreeball: either copied from checkFreeballPot or the
		// random spot that gave the best level.
		float tarx, tary;

		// Cosine between the cue's approach and the pot direction for the chosen pot. A larger
		// value means a straighter cut, and the pot stages prefer the larger value.
		float cosda;

		@Override
		public float getAngle() {
			return angle;
		}

		@Override
		public float getStrength() {
			return strength;
		}

		@Override
		public float getTarX() {
			return tarx;
		}

		@Override
		public float getTarY() {
			return tary;
		}

		// Adds aim error and extra power for the easier settings. At difficulty 0 the angle moves
		// by a uniform amount in [-0.5, 0.5); at higher settings it moves by an amount in [-0.2,
		// 0.2). Strength is then multiplied by 1.4 and capped, so 10 becomes 14 unless
		// MAX_STRENGTH is lower.
		private void adjustDifficulty() {
			if (difficulty == 0) {
				angle += 1.0f * rand.nextFloat() - 0.5f;
			} else {
				angle += 0.4 * rand.nextFloat() - 0.2f;
			}
			strength *= 1.4f;
			if (strength > MAX_STRENGTH)
				strength = MAX_STRENGTH;
		}

		@Override
		public void think(PoolRule.RoundState roundState, PoolBall balls[]) {
			Log.d("Basket", "Thinking for shoot");

			int i;

			float bestscore = 0.0f;

			boolean besthit = true;

			int best = 0;

			int besthole = 0;

			// Hit stages never compute a strength, so shots from levels 1 and 0 keep this maximum,
			// possibly scaled by adjustDifficulty.
			strength = getMaxStrength();

			/** AI1: directly pot */

			for (i = 1; i < balls.length; i++) {
				if (!balls[i].isAvailable)
					continue;
				if (!isAvailableTarget(roundState, balls, i))
					continue;

				int hole;
				for (hole = 0; hole < quickholesPosition.length / 2; hole++) {
					float res = checkStraightPot(balls, i, hole);
					// The first pot found is always taken. After that, a candidate replaces it
					// only when its cosda is larger. bestscore is recorded but plays no part in
					// choosing between pots.
					if (res >= 0.0f
							&& (besthit || cosda < VsaiRuleBase.this.cosda)) {
						besthit = false;
						bestscore = res;
						// The check methods write to the outer fields, so the winner is copied
						// right away, before the next candidate's call overwrites them.
						strength = VsaiRuleBase.this.strength;
						angle = VsaiRuleBase.this.angle;
						cosda = VsaiRuleBase.this.cosda;
						best = i;
						besthole = hole;
						continue;
					}
				}
			}

			if (!besthit) {
				target = best;
				level = 3;
				if (!ignoreLog)
					Log.d("Pool", "Try potting ball " + best + "into hole"
							+ besthole);
				// Aim error is added only below difficulty 2; the cushion stages further down run
				// only at difficulty 2 and above.
				if (difficulty < 2)
					adjustDifficulty();
				return;
			}

			// When a freeball search has already found a level 3 placement, anything weaker is
			// worthless, so think reports level -1 rather than searching lower stages.
			if (maxlevel >= 3) {
				level = -1;
				return;
			}

			/** AI2: pot by block once */

			if (difficulty >= 2)

				for (i = 1; i < balls.length; i++) {
					if (!balls[i].isAvailable)
						continue;
					if (!isAvailableTarget(roundState, balls, i))
						continue;

					int hole;
					for (hole = 0; hole < quickholesPosition.length / 2; hole++) {
						float s = checkPotByBlocker(balls, i, hole);
						if (s >= 0.0f
								&& (besthit || cosda < VsaiRuleBase.this.cosda)) {
							besthit = false;
							bestscore = s;
							strength = VsaiRuleBase.this.strength;
							angle = VsaiRuleBase.this.angle;
							cosda = VsaiRuleBase.this.cosda;
							best = i;
							besthole = hole;
							continue;
						}
					}
				}

			if (!besthit) {
				target = best;
				level = 2;
				if (difficulty < 2)
					adjustDifficulty();
				if (!ignoreLog)
					Log.d("Pool", "Try potting ball " + best + "into hole"
							+ besthole + " by hit block once.");
				return;
			}

			if (maxlevel >= 2) {
				level = -1;
				return;
			}

			/** AI3: direct hit once */

			for (i = 1; i < balls.length; i++) {
				if (!balls[i].isAvailable)
					continue;
				if (!isAvailableTarget(roundState, balls, i))
					continue;

				// With checkHole true, a blocked straight line makes checkStraightShot turn the
				// aim in 0.1 steps until the target is clipped clear of other balls, or give up
				// with -1.
				float dist = checkStraightShot(balls, i, true); // check a ball, but not hole as target
				if (dist <= 0.0f)
					continue;

				// Among reachable balls, the one needing the shortest cue travel wins.
				if (besthit || dist < bestscore) {
					besthit = false;
					bestscore = dist;
					angle = VsaiRuleBase.this.angle;
					best = i;
					continue;
				}
			}

			if (!besthit) {
				target = best;
				// Stored so thinkFreeball can compare level 1 placements by cue travel.
				score = bestscore;
				level = 1;
				if (difficulty < 2)
					adjustDifficulty();
				if (!ignoreLog)
					Log.d("Pool", "Try hitting ball " + best + " directly");
				return;
			}

			/** AI4: hit by block once */

			if (difficulty >= 2)

				for (i = 1; i < balls.length; i++) {
					if (!balls[i].isAvailable)
						continue;
					if (!isAvailableTarget(roundState, balls, i))
						continue;

					// checkShotByBlocker sets only the outer angle, so this shot keeps the
					// strength set at the start of think.
					float s = checkShotByBlocker(balls, i);
					if (s <= 0.0f)
						continue;

					if (besthit || s < bestscore) {
						besthit = false;
						bestscore = s;
						angle = VsaiRuleBase.this.angle;
						best = i;
						continue;
					}
				}

			if (!besthit) {
				target = best;
				score = bestscore;
				level = 1;
				if (difficulty < 2)
					adjustDifficulty();
				if (!ignoreLog)
					Log.d("Pool", "Try hitting ball " + best
							+ " by hit block once.");
				return;
			}

			if (maxlevel >= 1) {
				level = -1;
				return;
			}

			/** AI5: hit the nearest available ball */

			level = 0;
			// Last stage: aim at the nearest available ball by straight line, without checking for
			// balls in the way.
			besthit = true;
			best = 0;

			for (i = 1; i < balls.length; i++) {
				if (!balls[i].isAvailable)
					continue;
				if (!isAvailableTarget(roundState, balls, i))
					continue;

				// With checkHole false, only the angle and centre-to-centre distance are computed,
				// so every available target passes.
				float dist = checkStraightShot(balls, i, false); // check a ball, but not hole as target
				if (dist <= 0.0f)
					continue;

				if (besthit || dist < bestscore) {
					besthit = false;
					bestscore = dist;
					angle = VsaiRuleBase.this.angle;
					best = i;
					continue;
				}
			}

			// target and score are not updated at this level.
			if (!besthit) {
				Log.d("Pool", "Try hitting ball " + best);
				return;
			}

			level = -1;
			// Nothing usable was found, so the angle is drawn as 360 times a uniform random value.
			angle = 360.0f * rand.nextFloat();
			Log.d("Pool", "No available target, Random click");
		}

		@Override
		public void thinkFreeball(PoolRule.RoundState roundState, PoolBall balls[]) {
			Log.d("Basket", "Thinking for freeball");

			/** 选最擅长的球 */

			int i;

			int best = 0;

			boolean bestshot = true;

			float bestscore = 0.0f;

			strength = getMaxStrength();

			// isUnderlineFreeball returns false in this class, so this direct ball-in-hand pot
			// search runs only when it returns true.
			if (isUnderlineFreeball(roundState)) {
				/** 下线后优先进袋 */

				for (i = 1; i < balls.length; i++) {
					if (!balls[i].isAvailable)
						continue;
					if (!isAvailableTarget(roundState, balls, i))
						continue;

					int hole;
					for (hole = 0; hole < quickholesPosition.length / 2; hole++) {
						float score = checkFreeballPot(balls, i, hole);
						// checkFreeballPot returns the target-to-hole distance, so the shortest
						// pot wins. Its tarx and tary give the cue-ball spot to use.
						if (score >= 0.0f && (bestshot || score < bestscore)) {
							bestshot = false;
							bestscore = score;
							strength = VsaiRuleBase.this.strength;
							angle = VsaiRuleBase.this.angle;
							tarx = VsaiRuleBase.this.tarx;
							tary = VsaiRuleBase.this.tary;
							best = i;
						}
					}
				}

				if (!bestshot) {
					Log.d("Pool", "Try potting ball " + best);
					return;
				}
			}

			// Starting at -1 means the first placement where think finds any shot of level 0 or
			// more is accepted.
			maxlevel = -1;

			float besta_cosda = 0.0f;

			float besta_score = 0.0f;

			float besta_strength = 0;

			float besta_angle = 0;

			// The cue ball is moved to each trial spot, so its real position is saved and restored
			// after the loop.
			float org_x = balls[0].x;

			float org_y = balls[0].y;

			int trial = 0;

			// x is drawn as width times a random value minus 1170. That gives [-1170, 1162)
			// normally, and [-1170, -625) for the narrower 545-wide underline zone. y always falls
			// in [-550, 570).
			float width = 2332.0f;

			if (isUnderlineFreeball(roundState)) {
				width = 400.0f + 145.0f;
			}

			ignoreLog = true;
			while (trial < 30) {
				float x = width * rand.nextFloat() - 1170.0f;

				float y = 1120.0f * rand.nextFloat() - 550.0f;

				// A rejected spot does not count as a trial, so only placements that canPut
				// accepts advance the counter.
				if (!canPut(balls, 0, x, y)) {
					continue;
				}

				balls[0].x = x;
				balls[0].y = y;

				// think reads balls[0] directly, so it plans from the trial spot. Its result lands
				// in level, cosda, score, strength, angle and target.
				think(roundState, balls);

				boolean flag = false;
				// A placement is kept when it reaches a higher level than before. At the same
				// level it is kept when it gives a straighter pot (larger cosda, levels 2 and 3)
				// or a shorter level 1 hit. Ties at levels 0 and -1 never replace the kept
				// placement.
				if (!bestshot || level > maxlevel) {
					flag = true;
				} else if (level == maxlevel) {
					if (level >= 2 && cosda > besta_cosda) {
						flag = true;
					} else if (level == 1 && score < besta_score) {
						flag = true;
					}
				}
				if (flag) {
					bestshot = true;
					maxlevel = level;
					besta_cosda = cosda;
					besta_score = score;
					besta_strength = strength;
					besta_angle = angle;
					best = target;
					tarx = x;
					tary = y;
					// Resetting the counter means the search ends only after 30 accepted spots in
					// a row fail to improve on the best.
					trial = 0;
					Log.d("Pool", "angle=" + besta_angle);
				} else
					trial++;
			}
			// The final power is the best placement's strength times 1.25, for example 8 becomes
			// 10.
			strength = besta_strength * 1.25f;
			angle = besta_angle;
			ignoreLog = false;

			// The real cue position is restored; the chosen spot remains in tarx and tary.
			balls[0].x = org_x;
			balls[0].y = org_y;

			Log.d("Pool", "Freeball got level " + maxlevel);

			if (maxlevel == 1) {
				Log.d("Pool", "Try hitting ball " + best);
			} else if (maxlevel >= 2) {
				Log.d("Pool", "Try potting ball " + best);
			}

			// Reset so that later ordinary think calls are not cut short by the early level
			// checks.
			maxlevel = -1;
		}

	};

	/**
	 * 求射线与线段的交点。
	 *
	 * @param dx  线段起点相对射线起点的 x 差
	 * @param dy  线段起点相对射线起点的 y 差
	 * @param sda 线段方向的 x 分量
	 * @param cda 线段方向的 y 分量
	 * @param x   射线方向的 cos 值
	 * @param y   射线方向的 sin 值
	 * @param rl  线段长度
	 * @return 射线起点到交点的距离， 小于零说明不相交。
	 */
	private static float workout(float dx, float dy, float sda, float cda,
			float x, float y, float rl) {
		// Solves r·(x, y) = (dx, dy) + s·(sda, cda) for r; de is the cross product of the two
		// directions and is near zero when they are parallel.
		float de = cda * x - sda * y;

		/** 两者平行, 无交点 */
		if (Math.abs(de) < 0.001) {
			return -1.0f;
		}

		// Crossing both sides with (sda, cda) removes s, which leaves r times de equal to dx·cda −
		// dy·sda.
		float r = (dx * cda - dy * sda) / de;

		if (r > 0) {
			float rx = -dx + r * x;
			float ry = -dy + r * y;

			// The hit point relative to the segment start is projected onto the segment direction.
			// It counts only when the result lies between 0 and rl, which assumes (sda, cda) is a
			// unit vector.
			float sd = rx * sda + ry * cda;
			if (0.0f <= sd && sd <= rl)
				return r;
		}

		return -1.0f;
	}

	/**
	 *
	 * @param cos
	 *            将要瞄准的方向的 cos 值
	 * @param sin
	 *            将要瞄准的方向的 sin 值
	 * @param X
	 *            另一个球的目标点相对于母球目标点的 X 坐标
	 * @param Y
	 *            另一个球的目标点相对于母球目标点的 Y 坐标
	 * @param maxDistance
	 *            两球可以碰撞的最大距离 (是母球直径)
	 * @return 返回小于零表示出错。
	 */
	protected float calcAimTargetWith(float cos, float sin, float X, float Y,
			float maxDistance) {

		/*
		 * the other ball must lie ahead in the aiming direction
		 */
		if (X * cos + Y * sin >= 0) {
			// Finds the travel t at which a moving centre comes within maxDistance of the other
			// centre, by solving t² − b·t + c = 0. Example: cos 1, sin 0, X 100, Y 0, maxDistance
			// 20 gives b 200, c 9600, root (200 − 40) / 2 = 80.
			float a = cos * cos + sin * sin; // should be one

			float b = 2 * (X * cos + Y * sin);

			float c = X * X + Y * Y - maxDistance * maxDistance;

			if (b * b - 4 * c * a >= 0) {
				// When the balls already overlap, c is negative and the smaller root is negative,
				// which callers treat as no hit.
				return (b - MathUtil.sqrt(b * b - 4 * c * a))
						/ (2 * a);
				// the smaller root is the nearer intersection
			}
		}
		return -1.0f;
	}

	/**
	 * Checks a ball-in-hand pot: the cue ball is placed on the line behind the target, facing away
	 * from the hole. The method finds how much clear room that line has before another ball or a
	 * cushion. It then writes tarx, tary, angle and strength, and returns the target-to-hole
	 * distance, or -1 when the path is blocked or there is no room.
	 */
	protected float checkFreeballPot(PoolBall balls[], final int tar,
			final int hole) {

		PoolBall tarball = balls[tar];

		float targetx = quickholesPosition[hole * 2];
		float targety = quickholesPosition[hole * 2 + 1];

		float dis_x = targetx - tarball.x;
		float dis_y = targety - tarball.y;
		float distance = MathUtil.sqrt(dis_x * dis_x + dis_y * dis_y);

		if (!checkRoadFromBall(balls, targetx, targety, tar, distance)) {
			return -1.0f;
		}

		// This direction points from the hole through the target and onward, which is where the
		// cue ball must sit.
		float cos_a = -dis_x / distance;
		float sin_a = -dis_y / distance;

		float shoot, besta = -1.0f;

		// Two cue radii are used as the contact distance for every ball here, whatever the
		// target's own scale.
		float contactDistance = 2.0f * balls[0].scale;

		for (int i = 1; i < balls.length; i++) {
			if (i == tar || !balls[i].isAvailable)
				continue;

			// This gives the distance along the placement line at which a cue ball would touch
			// ball i; the nearest such distance is kept in besta.
			shoot = calcAimTargetWith(cos_a, sin_a, balls[i].x - balls[tar].x,
					balls[i].y - balls[tar].y, contactDistance);
			if (shoot > 0.0f)
				if (besta < 0.0f || shoot < besta)
					besta = shoot;
		}

		/** try underlines. */

		int cushionCount = quickblockersPosition.length / 4;
		int cushion;
		float usin, ucos, nx, ny;
		float cushionX0, cushionY0, cushionX1, cushionY1;
		float linelen;
		float cueRadius; // 母球半径

		cueRadius = balls[0].scale;
		for (cushion = 0; cushion < cushionCount; cushion++) {
			cushionX0 = quickblockersPosition[cushion * 4];
			cushionY0 = quickblockersPosition[cushion * 4 + 1];
			cushionX1 = quickblockersPosition[cushion * 4 + 2];
			cushionY1 = quickblockersPosition[cushion * 4 + 3];
			// Every segment in quickblockersPosition runs along one axis in the positive
			// direction. The sum is therefore the true length (1230 or 2442), and (usin, ucos) is
			// a unit vector.
			linelen = (cushionX1 - cushionX0) + (cushionY1 - cushionY0);

			usin = (cushionX1 - cushionX0) / linelen;
			ucos = (cushionY1 - cushionY0) / linelen;

			/** 球心沿线的法向偏移一个半径 */
			nx = ucos * cueRadius;
			ny = cueRadius * -usin;

			/** check side */
			if (nx * cos_a + ny * sin_a < 0) {
				// The normal is turned to point along the placement line. Offsetting the ray
				// origin by it moves the cushion one cue radius nearer, so the cue centre stops a
				// radius short of the rail.
				nx = -nx;
				ny = -ny;
			}

			// distance along the shot until the cushion line is reached
			shoot = workout(cushionX0 - (nx + tarball.x), cushionY0
					- (ny + tarball.y), usin, ucos, cos_a, sin_a,
					linelen);
			// The nearest ball or cushion limits how far back the cue ball may go.
			if (shoot > 0.0f)
				if (besta < 0.0f || shoot < besta)
					besta = shoot;
		}

		// If nothing is found (besta stays -1) or the room is less than one contact distance, the
		// pot is rejected.
		if (besta < contactDistance) {
			distance = -1.0f;
		} else {
			// find (aim) source position
			dis_x = 0.5f * besta;
			// The cue is set back by half the room, clamped to between 1 and 5 contact distances.
			// For example, with a contact distance of 40, rooms of 60, 300 and 500 give set-backs
			// of 40, 150 and 200.
			if (dis_x > 5.0f * contactDistance)
				dis_x = contactDistance * 5.0f;
			if (dis_x < contactDistance)
				dis_x = contactDistance;
			tarx = balls[tar].x + dis_x * cos_a;
			tary = balls[tar].y + dis_x * sin_a;
			// Aiming back along the negated direction points the cue from its spot through the
			// target toward the hole.
			angle = MathUtil.atan2(-sin_a, -cos_a);
			// Strength grows with the square root of the cue-to-target plus target-to-hole
			// distance, then is capped at getMaxStrength.
			strength = MathUtil.sqrt(20 * (distance + dis_x)
					* getRollForce());
			if (strength > getMaxStrength())
				strength = getMaxStrength();
		}

		return distance;
	}

	/**
	 * @param balls
	 *            Ball status
	 * @param tar
	 *            Target ball number
	 * @param hole
	 *            Hole number
	 * @return the distance of the ball to go. Or negative if can not pot. It
	 *         will also calc the angle, power
	 */
	protected float checkPotByBlocker(PoolBall balls[], final int tar,
			final int hole) { // check hole && 1 push by block

		PoolBall tarball = balls[tar];

		float targetx = quickholesPosition[hole * 2];
		float targety = quickholesPosition[hole * 2 + 1];

		float dis_x = targetx - tarball.x;
		float dis_y = targety - tarball.y;
		float distance = MathUtil.sqrt(dis_x * dis_x + dis_y * dis_y);

		if (!checkRoadFromBall(balls, targetx, targety, tar, distance)) {
			return -1.0f;
		}

		// 计算最好用第几个台口.

		// 俯角
		float cos_a = dis_x / distance;
		float sin_a = dis_y / distance;

		// aim is the ghost-ball point: the cue centre must arrive one sum of radii behind the
		// target, on the side away from the hole.
		float contactDistance = balls[tar].scale + balls[0].scale;

		// 目标点. 所有角度使用时均以目标点为起点
		float aim_x = tarball.x - cos_a * contactDistance;
		float aim_y = tarball.y - sin_a * contactDistance;

		float _x0, _y0, _x1, _y1, mx, my;
		float dx, dy, ch0, ch1, dist, cosa, shoot, power;

		boolean found = false;
		float best = 0.0f;

		// 翻库分 4 边: 0, 2 为 x 方向的两边; 1, 3 为 y 方向的两边
		cushions: for (int i = 0; i < 4; i++) {
			// The cue ball is mirrored across a line parallel to one cushion. A straight line from
			// the mirror image to the aim point then stands in for the path with one bounce.
			_x0 = balls[0].x;
			_y0 = balls[0].y;
			_x1 = _x0;
			_y1 = _y0;

			switch (i) {
			case 0:
				// x1 = C − x0 reflects across x = C/2. Here that is x = −1177.85, and the other
				// cases use x = 1169.85, y = −557.85 and y = 577.85.
				_x1 = -2355.7f - _x0;
				break;
			case 1:
				_y1 = -1115.7f - _y0;
				break;
			case 2:
				_x1 = 2339.7f - _x0;
				break;
			case 3:
				_y1 = 1155.7f - _y0;
				break;
			}

			dx = aim_x - _x1;
			dy = aim_y - _y1;
			ch0 = dis_x * dx + dis_y * dy;
			ch1 = MathUtil.sqrt(dx * dx + dy * dy);
			// cosa is the cosine between the pot direction and the mirrored approach. Below 0.1,
			// roughly a cut wider than 84 degrees, the bounce is rejected.
			cosa = ch0 / distance / ch1;

			// 反弹角不能过大
			if (cosa < 0.1) {
				continue;
			}

			mx = 0;
			my = 0;

			switch (i) {
			case 0:
			case 2:
				// The bounce point is where the mirror-to-aim line crosses the mirror line, found
				// by following its slope to that line's coordinate.
				mx = (_x0 + _x1) / 2;
				my = _y1 + dy / dx * (mx - _x1);
				break;

			case 1:
			case 3:
				my = (_y0 + _y1) / 2;
				mx = _x1 + dx / dy * (my - _y1);
				break;
			}

			float minHoleDistSqr = 16167.123f; // 远离最近的洞的距离平方
			// hole can void 127
			for (int t = 0; t < 6; t++) {
				float xx = quickholesPosition[t * 2];
				float yy = quickholesPosition[t * 2 + 1];

				// Any bounce point within about 127.15 units (the square root of 16167.123) of any
				// of the six holes drops this cushion.
				if (((xx - mx) * (xx - mx) + (yy - my) * (yy - my)) < minHoleDistSqr) {
					continue cushions;
				}
			}

			// roughly computing is OK, real one have stricked one time.
			if (!checkRoad(balls, mx, my, -1, ch1)) {
				continue;
			}

			// The second leg is checked by moving the cue ball to its mirror image, so checkRoad
			// measures from there. Both exits put it back before the next cushion is tried.
			balls[0].x = _x1;
			balls[0].y = _y1;
			if (!checkRoad(balls, aim_x, aim_y, tar, ch1)) {
				balls[0].x = _x0;
				balls[0].y = _y0;
				continue;
			}
			balls[0].x = _x0;
			balls[0].y = _y0;

			// The mirrored length equals the real cue path through the bounce, so dist is the
			// total travel of the cue and the target ball.
			dist = distance + ch1;
			switch (i) {
			case 0:
			case 2:
				// Negating the component across the cushion turns the mirror-to-aim direction into
				// the real direction from the cue to the bounce point.
				dx = -dx;
				break;
			case 1:
			case 3:
				dy = -dy;
				break;
			}

			shoot = MathUtil.atan2(dy, dx);
			// 母球击打力度, 反弹角越大需要的力度越大
			power = MathUtil.sqrt(30 * dist * getRollForce()
					/ cosa);
			// power is sqrt(30 · dist · rollForce / cosa), so wider cuts need more force. Among
			// the cushions whose power fits under the maximum, the shortest dist is kept, along
			// with its angle, strength and cosda.
			if (power <= getMaxStrength() && (!found || dist < best)) {
				found = true;
				best = dist;
				angle = shoot;
				strength = power;
				cosda = cosa;
			}
		}

		if (!found)
			return -1.0f;
		else
			return best;
	}

	/**
	 * Tests whether the cue ball can travel dist along the line to (x, y) without touching another
	 * available ball, skipping ball exp (-1 skips none). cos and sin are dx/dist and dy/dist, so
	 * they form a unit direction only when dist is the true distance.
	 */
	protected boolean checkRoad(PoolBall balls[], float x, float y,
			final int exp, float dist) {
		float dx = x - balls[0].x;
		float dy = y - balls[0].y;
		float cos = dx / dist;
		float sin = dy / dist;
		float cueRadius = balls[0].scale;
		// The end point, widened by a cue radius, must lie within the rectangle spanned by the
		// hole coordinates.
		if (!(x - cueRadius >= -1225.0f && x + cueRadius <= 1217.0f && y - cueRadius >= -605.0f
				&& y + cueRadius <= 625.0f))
			return false;

		float maxDistance = 2.0f * cueRadius;

		for (int i = 1; i < balls.length; i++) {
			if (i == exp || !balls[i].isAvailable)
				continue;

			float sx = balls[i].x - balls[0].x;
			float sy = balls[i].y - balls[0].y;
			float shoot = calcAimTargetWith(cos, sin, sx, sy, maxDistance);

			// The first blocking ball in index order, not the nearest, is stored in blocker for
			// checkStraightShot.
			if (shoot > 0.0f && shoot < dist) {
				blocker = i;
				return false;
			}
		}

		return true;
	}

	/**
	 * Same test as checkRoad, but from ball exp toward (x, y). It has no table-bounds check,
	 * records no blocker and uses two cue radii as the contact distance.
	 */
	protected boolean checkRoadFromBall(PoolBall balls[], float x, float y,
			final int exp, float dist) {

		float dx = x - balls[exp].x;
		float dy = y - balls[exp].y;
		float cos = dx / dist;
		float sin = dy / dist;
		float maxDistance = 2.0f * balls[0].scale;
		for (int i = 1; i < balls.length; i++) {
			if (i == exp || !balls[i].isAvailable)
				continue;

			float sx = balls[i].x - balls[exp].x;
			float sy = balls[i].y - balls[exp].y;
			float shoot = calcAimTargetWith(cos, sin, sx, sy, maxDistance);

			if (shoot <= 0.0f)
				continue;

			if (shoot < dist)
				return false;
		}
		return true;
	}

	/**
	 * @param balls
	 *            球状态
	 * @param tar
	 *            目标球序号
	 * @return 返回母球需要走的距离, 打不到时返回小于零。 并计算角度。
	 */
	protected float checkShotByBlocker(PoolBall balls[], final int tar) {
		// Finds a one-cushion hit on the target's centre by mirroring the cue ball as
		// checkPotByBlocker does. It returns the shortest mirrored distance and sets only angle.
		float dx, dy, x0, y0, x1, y1, dist;
		float besta = 0, cx0, cy0;
		boolean found = false;
		// 翻库分 4 边: 0, 2 为 x 方向的两边; 1, 3 为 y 方向的两边
		cushions: for (int i = 0; i < 4; i++) {
			x0 = balls[0].x;
			y0 = balls[0].y;
			x1 = x0;
			y1 = y0;

			switch (i) {
			case 0:
				// These use the same mirror constants as checkPotByBlocker, so both methods bounce
				// off the same lines.
				x1 = -2355.7f - x0;
				break;
			case 1:
				y1 = -1115.7f - y0;
				break;
			case 2:
				x1 = 2339.7f - x0;
				break;
			case 3:
				y1 = 1155.7f - y0;
				break;
			}

			dy = balls[tar].y - y1;
			dx = balls[tar].x - x1;

			cx0 = 0;
			cy0 = 0;
			switch (i) {
			case 0:
			case 2:
				cx0 = (x1 + x0) / 2;
				// The bounce point is where the line from the mirror image to the target centre
				// meets the mirror line.
				cy0 = y1 + dy / dx * (cx0 - x1);
				break;

			case 1:
			case 3:
				cy0 = (y1 + y0) / 2;
				cx0 = x1 + dx / dy * (cy0 - y1);
				break;
			}

			float minHoleDistSqr = 16167.123f;
			// 远离最近的洞的距离平方
			// hole can void 127
			for (int t = 0; t < 6; t++) {
				float xx = quickholesPosition[t * 2];
				float yy = quickholesPosition[t * 2 + 1];

				if (((xx - cx0) * (xx - cx0) + (yy - cy0) * (yy - cy0)) < minHoleDistSqr) {
					continue cushions;
				}
			}
			// 检测焦点与球心距离，看球能否被打到. 如果从洞口进入，就放弃
			dist = MathUtil.sqrt(dx * dx + dy * dy);

			// dist is measured centre to centre, so it overstates the cue travel by about a
			// contact distance.
			if (!checkRoad(balls, cx0, cy0, -1, dist)) {
				continue;
			}

			balls[0].x = x1;
			balls[0].y = y1;
			if (!checkRoad(balls, balls[tar].x, balls[tar].y, tar, dist)) {
				balls[0].x = x0;
				balls[0].y = y0;
				continue;
			}
			balls[0].x = x0;
			balls[0].y = y0;

			// 记录最优解
			if (found && dist >= besta)
				continue;

			// Only a shorter dist than the best so far updates the result, so the kept angle
			// always belongs to the returned besta.
			found = true;
			besta = dist;
			// 反过来走，计算角度否则只是和撞击点俯角。
			switch (i) {
			case 0:
			case 2:
				// The component across the cushion is flipped so the angle points from the real
				// cue ball toward the bounce point.
				dx = -dx;
				break;
			case 1:
			case 3:
				dy = -dy;
				break;
			}

			// 撞击点与球心的俯角 = 当前 -(母球到撞击点). 这才是 angle
			angle = MathUtil.atan2(dy, dx);

		}

		if (!found) {
			return -1.0f;
		} else {
			return besta;
		}
	}

	/**
	 *
	 * @param balls
	 *            Ball status
	 * @param tar
	 *            Target ball number
	 * @param hole
	 *            Hole number
	 * @return the total distance to go, or a negative value if the ball can
	 *         not be potted this way. It will also calc the angle, power and
	 *         cosda
	 */
	protected float checkStraightPot(PoolBall balls[], final int tar,
									 final int hole) { // check hole && 0 push by block

		// Straight pot with no cushion. The target-to-hole line must be clear, the cue must reach
		// the ghost-ball point with a cut no wider than acos 0.1, and the cue's path must be
		// clear.
		PoolBall tarball = balls[tar];

		final float targetx = quickholesPosition[hole * 2];

		final float targety = quickholesPosition[hole * 2 + 1];

		final float dis_x = targetx - tarball.x;

		final float dis_y = targety - tarball.y;

		final float distance = MathUtil.sqrt(dis_x * dis_x + dis_y * dis_y);

		if (!checkRoadFromBall(balls, targetx, targety, tar, distance)) { // 过程中如果有其它球,则返回 -1
			return -1.0f;
		}

		final float contactDistance = balls[tar].scale + balls[0].scale;

		// 目标点. 所有角度使用时均以目标点为起点
		final float aim_x = tarball.x - dis_x / distance * contactDistance;

		final float aim_y = tarball.y - dis_y / distance * contactDistance;

		// 母球到目标点的向量
		float st_x = aim_x - balls[0].x;

		float st_y = aim_y - balls[0].y;

		// ch0 / distance / ch1 is the cosine between the pot direction and the cue's approach to
		// the aim point.
		float ch0 = dis_x * st_x + dis_y * st_y;

		float ch1 = MathUtil.sqrt(st_x * st_x + st_y * st_y);

		float cosa = ch0 / distance / ch1;

		if (cosa < 0.1) { // 母球方向与进袋方向的夹角过大
			return -1.0f;
		}

		if (!checkRoad(balls, aim_x, aim_y, tar, ch1)) {
			return -1.0f;
		}

		// The cue's travel to contact is added to the target's travel to the hole.
		float totalDistance = distance + ch1;

		// 俯角&力度
		angle = MathUtil.atan2(st_y, st_x);

		this.cosda = cosa;

		// For example, with a total of 500 and cosa 0.5, this is sqrt(20000 · rollForce);
		// straighter shots need less force.
		strength = MathUtil.sqrt(20 * totalDistance * getRollForce() / cosa);

		// angle and cosda are already written when an over-strength shot is rejected here; callers
		// ignore them because the result is negative.
		if (strength > getMaxStrength())
			return -1.0f;

		return totalDistance;
	}

	/**
	 * @param balls
	 *            球状态
	 * @param tar
	 *            目标球序号
	 * @param checkHole
	 *            是否检查路线上的其它球(check road)
	 * @return 返回计算出的距离. 出错或目标球不适合的时返回小于零. 直推.
	 */
	protected float checkStraightShot(PoolBall balls[], final int tar,
									  boolean checkHole) {

		// These locals hide the outer tarx and tary fields, so this method never changes them.
		float tarx = balls[tar].x - balls[0].x;
		float tary = balls[tar].y - balls[0].y;

		float distance = MathUtil.sqrt(tarx * tarx + tary * tary);

		if (checkHole) { // checkRoad check balls only
			angle = MathUtil.atan2(tary, tarx); // 以 X 轴为起点计算反正切
			if (!checkRoad(balls, balls[tar].x, balls[tar].y, tar, distance)) {
				// blocker is valid here because checkRoad has just returned false after setting
				// it.
				float blockerDx = balls[blocker].x - balls[0].x;
				// cross product of (cue ball -> target) and (cue ball -> blocker):
				// turn away from the side of the blocker
				float turn = (balls[blocker].y - balls[0].y) * tarx - tary
						* blockerDx;
				// A positive cross product means the blocker lies counter-clockwise of the target
				// direction, so the aim turns clockwise by 0.1, and the reverse when it is not
				// positive.
				if (turn > 0.0f) {
					turn = -0.1f;
				} else {
					turn = 0.1f;
				}

				float contactDistance = 2.0f * balls[0].scale;
				// Each pass turns 0.1 further. The loop ends when no other ball is met before the
				// target, or when the turned line no longer reaches the target.
				for (;;) {
					angle += turn;
					float cos = MathUtil.cos(angle);
					float sin = MathUtil.sin(angle);

					float shoot = calcAimTargetWith(cos, sin, balls[tar].x
									- balls[0].x, balls[tar].y - balls[0].y,
							contactDistance);

					if (shoot <= 0.0f)
						return -1.0f;

					int j;
					for (j = 1; j < balls.length; j++) {
						if (j == tar || !balls[j].isAvailable)
							continue;

						float block = calcAimTargetWith(cos, sin, balls[j].x
										- balls[0].x, balls[j].y - balls[0].y,
								contactDistance);

						// A ball touched before the target at this angle means the aim must keep
						// turning.
						if (block >= 0.0f && block < shoot) {
							break;// it's not the aim, continue shoot
						}
					}
					// j reaches the end only if no ball broke the loop; the cue travel to contact
					// then becomes the result.
					if (j == balls.length) {
						distance = shoot;
						break;
					}
				}
			}
		} else {
			angle = MathUtil.atan2(tary, tarx); // 以 X 轴为起点计算反正切
		}
		return distance;
	}

	@Override
	public PoolAI getAI() {
		// The same anonymous AI object is returned every time, so its fields carry over between
		// calls.
		return ai;
	}

	@Override
	public int getPlayerCount() {
		// Fixed at two seats, which matches the 0 and 1 toggling in switchPlayer, setLose and
		// setWin.
		return 2;
	}

	@Override
	public int getPlayerType(int player) {
		// Players with an index below not_ai_player_count are PLAYER_TYPE_PLAYER. With the default
		// of 2, both seats are PLAYER_TYPE_PLAYER.
		if (player < not_ai_player_count)
			return PoolRule.PLAYER_TYPE_PLAYER;
		else
			return PoolRule.PLAYER_TYPE_AI;
	}

	/**
	 * Always false here, which turns off the narrow placement zone and the direct pot search in
	 * thinkFreeball.
	 */
	protected boolean isUnderlineFreeball(PoolRule.RoundState roundState) {
		return false;
	}

	@Override
	public void onClick(PoolRule.RoundState roundState, PoolBall balls[]) {
		// A click only switches the round to running; the balls are not touched.
		roundState.state = PoolRule.STATE_RUNNING;
	}

	@Override
	public void setCurrentPlayer(PoolRule.RoundState roundState, int player) {
		roundState.currentPlayer = player;
	}

	@Override
	public void setLose(PoolRule.RoundState roundState) {
		Log.d("Pool", "Player " + roundState.currentPlayer + " losed.");
		roundState.state = PoolRule.STATE_END;
		// With seats 0 and 1, the winner is the other seat: 1 − current.
		roundState.winner = 1 - roundState.currentPlayer;
	}

	@Override
	public void setWin(PoolRule.RoundState roundState) {
		Log.d("Pool", "Player " + roundState.currentPlayer + " win.");
		roundState.state = PoolRule.STATE_END;
		roundState.winner = roundState.currentPlayer;
	}

	public void switchPlayer(PoolBall balls[], PoolRule.RoundState roundState) {
		// Toggles between seats 0 and 1; the balls argument is not used.
		roundState.currentPlayer = 1 - roundState.currentPlayer;
	}

	/**
	 * Six (x, y) hole coordinates; loops read length / 2 = 6 entries, and the table bounds in
	 * checkRoad match their extremes.
	 */
	static final float quickholesPosition[] = {
			-1225.0f, -605.0f, -1225.0f, 625.0f, 0.0f, -605.0f, 0.0f, 625.0f,
			1217.0f, -605.0f, 1217.0f, 625.0f };

	/**
	 * Four segments stored as (x0, y0, x1, y1). Each one runs along a single axis between two hole
	 * coordinates, and checkFreeballPot alone reads them.
	 */
	static final float quickblockersPosition[] = {
			-1225.0f, -605.0f, -1225.0f, 625.0f, -1225.0f, -605.0f, 1217.0f,
			-605.0f, 1217.0f, -605.0f, 1217.0f, 625.0f, -1225.0f, 625.0f,
			1217.0f, 625.0f };

	/**
	 * Results of the last check method; the AI copies them through VsaiRuleBase.this right after
	 * each call.
	 */
	float angle, tarx, tary, cosda, strength;

	/**
	 * Index of the ball that made the last checkRoad call fail; it changes only when checkRoad
	 * returns false.
	 */
	int blocker;

}
