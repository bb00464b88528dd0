/*
 * Simulates and draws a pool table whose balls, blocker segments and holes are built from a
 * PoolRule in reset, and tick advances play in fixed 16 ms steps. While a round is running,
 * processRunning moves every ball to the next predicted collision, resolves it and searches again.
 * Each search picks the earliest event from the shared nextHitTime table and records it in the
 * static hit fields. updateRunning then applies friction and spin, and tells the rule once every
 * ball has settled. Shots come through click, from the player or from the AI state machine in
 * tickAI, and calcAimTarget measures how far an aim line runs before it meets something. setRule
 * clears the ball, blocker and hole arrays, so reset must follow it before the table is ticked.
 */
package com.branevel.ballpool.engine;

import com.privalor.basket.DrawableObject;
import com.privalor.basket.Layer;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Quaternion;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;
import com.zentelio.proto.PoolProto;
import com.branevel.ballpool.rules.LevelRule;
import com.branevel.ballpool.rules.PVP8Ball;
import com.branevel.ballpool.rules.PoolRule;
import com.branevel.ballpool.scene.GameScene;

import java.util.List;

public class PoolTable extends WindowContainer {

	/**
	 * Sentinel for "no hit": 3600 seconds is far beyond a 0.016 s step, so an entry at MAX_TIME
	 * never ends a processRunning step early.
	 */
	public static final float		MAX_TIME			= 360 * 10;
	/**
	 * Both velocity components are scaled by this after a blocker bounce, so the ball keeps 80% of
	 * its reflected speed.
	 */
	public static final float BLOCK_HIT_LOST = 0.8f;
	/**
	 * Scales the rolling-velocity change against the sliding change in updateRunning, and the spin
	 * loss against the sideways push in the blocker doHit.
	 */
	public static final float		ROLL_K	= (float)Math.sqrt(2.5f);
	/**
	 * Fraction of rule.getForce() per second by which side spin w decays in updateRunning.
	 */
	public static final float ROLLW_FORCE_K = 0.15f;
	
	public PoolBall[] balls;
	public PoolBlocker[] blockers;
	public PoolHole[] holes;
	/**
	 * Index of the ball found by the last calcAimTarget, or -1 when a blocker or nothing was
	 * nearest.
	 */
	private int lastAimBallIndex;
	
	/**
	 * Added after the balls in reset; turns off the normal array, lighting and face culling that
	 * enableLight turned on.
	 */
	private DrawableObject disableLight = new DrawableObject() {
		
		@Override
		public void tick(long dt) {}
		
		@Override
		public void render(GL20 gl, Object data) {}
		
		@Override
		public void render(GL10 gl, Object data) {
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDisable(GL10.GL_CULL_FACE);
		}
		
		@Override
		public void releaseData(Object data) {}
		
		@Override
		public void commit(Engine engine, RenderQueueManager queueManager) {
			queueManager.add(this, null);
		}
	};
	
	
	/**
	 * Added before the balls in reset; enables culling, texturing and one light, and points the
	 * vertex, normal and texcoord arrays at the shared BallSprite mesh, using the vertex buffer as
	 * normals too.
	 */
	private DrawableObject enableLight = new DrawableObject() {
		
		@Override
		public void tick(long dt) {
			
		}
		
		@Override
		public void render(GL20 gl, Object data) {
		}
		
		@Override
		public void render(GL10 gl, Object data) {
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glCullFace(GL10.GL_FRONT);
			gl.glFrontFace(GL10.GL_CW);
			
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_LIGHTING);
			gl.glEnable(GL10.GL_LIGHT0);
			gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_AMBIENT, .5f, .5f, .5f, 1f);
			gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, 1, 1f, 1f, 1f);
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, BallSprite.texcoordBuffer);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
		}
		
		@Override
		public void releaseData(Object data) {}
		
		@Override
		public void commit(Engine engine, RenderQueueManager queueManager) {
			queueManager.add(this, null);
		};
	};
	
	/**
	 * Built in reset; updateShadow and updateTargetSign allocate and free each ball's own entries
	 * in these pools.
	 */
	public StaticImageParticle shadows;
	public StaticImageParticle highlights;
	public StaticImageParticle targets;
	
	/**
	 * Scratch quaternion reused by updateRunning for every ball; being static, it is shared by all
	 * tables.
	 */
	private static Quaternion tempQuat = new Quaternion();
	/**
	 * Event-time table indexed [layer][ball][other]. Layer 0 holds ball-ball times and is kept
	 * symmetric, layer 1 ball-blocker times and layer 2 times to enter a hole. Layer 3 holds the
	 * time to reach the centre of the ball's own hole in column 0. Layers 4 and 5 hold the x and y
	 * contact point for each layer-1 entry. Ball, blocker and hole counts from the rule must stay
	 * within 30.
	 */
	public static float[][][] nextHitTime = new float[6][30][30];
	private GameScene game_scene;
	
	/**
	 * Earliest event found by getNextHitTime(boolean, float): the type matches the table layer (0
	 * to 3), hita is the ball index and hitb the other index; hitx/hity is the blocker contact
	 * point. processHit reads these, so nothing may run between the two calls.
	 */
	static int hittype;
	static int hita;
	static int hitb;
	static float hitx;
	static float hity;
	/**
	 * Scratch contact point written by getNextHitTime(PoolBall, PoolBlocker) and copied into
	 * layers 4 and 5 right after each call.
	 */
	static float hitx0;
	static float hity0;
	static float hitx1;
	static float hity1;
	
	Texture holeTexture = null;
	
	/**
	 * Last value applied by updateTargetSign; markers are rebuilt only when the newly computed
	 * value differs.
	 */
	boolean targetVisible = false;
	private static final int AI_STATE_THINKING = 0;
	private static final int AI_STATE_AIMING = 1;
	private static final int AI_STATE_POWERING = 2;
	private static final int AI_STATE_PUTTING = 3;
	/**
	 * One of the AI_STATE_ values; tickAI moves it from THINKING to PUTTING on a free ball, then
	 * to AIMING and POWERING.
	 */
	private int ai_state;
	
	/**
	 * False means the next tickAI plans a new shot; it is cleared again after the AI shoots and on
	 * reset or newMatch.
	 */
	public boolean bAIActived = false;
	private PoolAI ai;
	/**
	 * Milliseconds the AI still waits; set in startAI and counted down in tickAI.
	 */
	long ai_restTime;
	/**
	 * Current AI aim in degrees, matching the wrap in getAngleDiff, eased toward ai.getAngle()
	 * while AIMING.
	 */
	public float aiangle;
	public float aipx,aipy;
	/**
	 * Strength built up while POWERING and passed to click.
	 */
	public float aistrength;
	
	private boolean forceAll = true;
	
	/**
	 * Equal-mass collision: the relative velocity along the line of centres passes from b1 to b2,
	 * and the tangential parts stay. Example: b1 at (0,0) moving (100,0) and b2 at rest at (2r,0)
	 * give dv 100, so b1 stops and b2 leaves at (100,0).
	 */
	private void doHit(PoolBall b1, PoolBall b2) {
		float dx = b2.x - b1.x;
		float dy = b2.y - b1.y;
		
		float disSquare = dx * dx + dy * dy;
		
		//Begin: push b1 back along its velocity if the balls overlap
		float angle = (float) Math.atan2(b1.vx, b1.vy);
		// atan2 with swapped arguments gives sin = vx/|v| and cos = vy/|v|, so the push runs
		// straight back along b1's path; with b1 at rest the angle is 0 and the push goes along
		// -y.
		float sin = (float) Math.sin(angle);
		float cos = (float) Math.cos(angle);
		float pushDistance = 2 * b1.scale - (float) Math.sqrt(disSquare);
		
		if (pushDistance > 0) {
			b1.x -=  pushDistance * sin;
			b1.y -= pushDistance * cos;
			
			dx = b2.x - b1.x;
			dy = b2.y - b1.y;
			disSquare = dx * dx + dy * dy;
		}
		//End: push b1 back along its velocity if the balls overlap
		
		float distance = MathUtil.sqrt(disSquare);
		
		dx /= distance;
		dy /= distance;
		
		// Closing speed: b1's velocity minus b2's, projected on the unit vector from b1 to b2,
		// positive while they approach.
		float dv = b1.vx * dx + b1.vy * dy - (b2.vx * dx + b2.vy * dy);
		
		// Volume grows with closing speed, capped at 1; dv 500 gives 0.5.
		SoundManager.getInstance().playSound(0, Math.min(0.001f * dv, 1));
		float vx = dv * dx;
		float vy = dv * dy;
		
		b1.vx -= vx;
		b1.vy -= vy;
		
		b2.vx += vx;
		b2.vy += vy;
	}

	/**
	 * Bounces the ball off the contact point hitx/hity chosen by the last getNextHitTime, so it
	 * must run only from processHit.
	 */
	private void doHit(PoolBall ball, PoolBlocker b) {
		float dx = ball.x - hitx;
		float dy = ball.y - hity;
		
		float distance = MathUtil.sqrt(dx * dx + dy * dy);
		
		dx /= distance;
		dy /= distance;
		
		// Only a ball moving toward the contact point (vxy < 0) changes; adding -2·vxy along the
		// normal mirrors its normal velocity.
		float vxy = dx * ball.vx + dy * ball.vy;
		if (vxy < 0) {
			SoundManager.getInstance().playSound(1, Math.min(-0.0001f * vxy, 1));
			float bounce = vxy * -2;
			
			ball.vx += dx * bounce;
			ball.vy += dy * bounce;
			
			// Side spin turns into a tangential speed w·R, capped at the blocker's force, which
			// pushes the ball along the blocker and cuts w by ROLL_K times as much. Example: R 10,
			// w 5, force 20 gives vh 50, capped to 20, and w drops by about 1.58·20/10 ≈ 3.16
			// before being halved.
			float vh = ball.w * rule.getBallRadius();
			
			if (Math.abs(vh) >= b.force) {
				if (vh > 0)
					vh = b.force;
				else
					vh = -b.force;
			}
			
			ball.vx -= vh * dy;
			ball.vy += vh * dx;
			
			ball.w -= ROLL_K * vh / rule.getBallRadius();
			
			ball.vx *= BLOCK_HIT_LOST;
			ball.vy *= BLOCK_HIT_LOST;
			
			ball.w /= 2;
			
			// rv = -v means pure rolling (see updateRunning), so this sets rv halfway between its
			// old value and rolling with the new velocity.
			ball.rvx = (ball.rvx - ball.vx) / 2;
			ball.rvy = (ball.rvy - ball.vy) / 2;
		}
	}

	/**
	 * Only marks the ball as inside the hole; layer 3 then times its fall and doRunning pulls it
	 * in until onPotBall takes it off the table.
	 */
	private void doHit(PoolBall ball, PoolHole h) {
		ball.inHole = h;
	}

	// Moves the balls by dt; balls inside a hole are pulled toward its centre
	private void doRunning(float dt)
	{
		for (int i = 0; i < balls.length; i++) {
			PoolBall b = balls[i];
			
			if (!b.isVisible() || !b.isAvailable) {
				continue;
			}
			
			if (b.inHole != null) {
				PoolHole h = b.inHole;
				
				float x, y, dx, dy,df;
				
				x = h.getX();
				y = h.getY();
				
				dx = x - b.x;
				dy = y - b.y;
				
				float dfSqr = dx * dx + dy * dy;
				df = MathUtil.sqrt(dfSqr); 
				
				dx /= df;
				dy /= df;
				
				df = 0.5f * dt * rule.getHoleGravity();
				
				// The outward part of the velocity is removed first, then the rest is damped by 1
				// - 5·dt (0.92 at dt 0.016), and then half of dt times the hole gravity is added
				// toward the centre.
				float vxy = b.vx * dx + b.vy * dy;
				
				if (vxy < 0) {
					b.vx -= vxy * dx;
					b.vy -= vxy * dy;
				}
				
				vxy = 1 - 5 * dt;
				
				b.vx *= vxy;
				b.vy *= vxy;
				
				b.vx += df * dx;
				b.vy += df * dy;
				
				// If the coming step dt·|v| is longer than the distance to the centre, the
				// velocity is scaled by the ratio of squared lengths, which keeps the step at or
				// inside the centre; distance 1 and step 2 give factor 1/4 and a step of 0.5.
				vxy = dt * dt * (b.vx * b.vx + b.vy * b.vy);
				
				if (vxy > dfSqr) {
					vxy = dfSqr / vxy;
					b.vx *= vxy;
					b.vy *= vxy;
				}
			}
			
			b.x += dt * b.vx;
			b.y += dt * b.vy;
		}
	}

	/**
	 * Difference a - b in degrees, wrapped once into [-180, 180]; the inputs must differ by at
	 * most 540 for one wrap to be enough.
	 */
	private static float getAngleDiff(float a, float b) {
		a -= b;
		
		if (a < -180) {
			a += 360;
		}
		
		if (a > 180) {
			a -= 360;
		}
		
		return a;
	}
	
	/**
	 * Time until the two centres are b1.scale + b2.scale apart, from their relative position and
	 * velocity.
	 */
	private float getNextHitTime(PoolBall b1, PoolBall b2) {
		float px = b1.x - b2.x;
		float py = b1.y - b2.y;
		float vx = b1.vx - b2.vx;
		float vy = b1.vy - b2.vy;
		
		float r = b1.scale + b2.scale;
		
		return workout(px, py, vx, vy, r);
	}

	/**
	 * Earliest of three contacts: either endpoint treated as a circle of the ball's radius, or the
	 * ball's rim crossing the segment itself. hitx0/hity0 end up holding the contact point of the
	 * earliest one.
	 */
	private float getNextHitTime(PoolBall ball, PoolBlocker b) {
		float nextHitTime = 0;
		float time;

		float x0 = b.getX0();
		float y0 = b.getY0();
		float x1 = b.getX1();
		float y1 = b.getY1();
		
		nextHitTime = workout(ball.x - x0, ball.y - y0, ball.vx, ball.vy, ball.scale);
		hitx0 = x0;
		hity0 = y0;

		time = workout(ball.x - x1, ball.y - y1, ball.vx, ball.vy, ball.scale);
		if (time < nextHitTime) {
			nextHitTime = time;
			hitx0 = x1;
			hity0 = y1;
		}
		
		float dx, dy, d;
		
		dx = x1 - x0;
		dy = y1 - y0;
		
		d = MathUtil.sqrt(dx * dx + dy * dy);
		dx /= d;
		dy /= d;
		
		// Rim point perpendicular to the segment, flipped to the side the ball is moving toward,
		// which is the point that will touch the segment.
		float rx = dy * ball.scale, ry = -dx * ball.scale;
		
		if (ball.vx * rx + ball.vy * ry < 0) {
			rx = -rx;
			ry = -ry;
		}
		
		rx += ball.x;
		ry += ball.y;
		
		time = workout(x0 - rx, y0 - ry, dx, dy, ball.vx, ball.vy, d);
		if (time < nextHitTime) {
			nextHitTime = time;
			// Contact point is where that rim point will be at the hit time.
			hitx0 = ball.vx * time + rx;
			hity0 = ball.vy * time + ry;
		}
		
		return nextHitTime;
	}
	
	/**
	 * Outside a hole, returns the time until the ball's centre is within half the hole width of
	 * the hole centre. Inside its own hole, returns the time to come within 2% of that radius, or
	 * 0 if already there (0.0004 is 0.02 squared).
	 */
	private float getNextHitTime(PoolBall ball, PoolHole h) {
		float dx = ball.x - h.getX();
		float dy = ball.y - h.getY();
		
		float vx = ball.vx;
		float vy = ball.vy;
		
		float scl = 0.5f * h.getWidth();
		
		float hitHoleTime;
		
		if (h == ball.inHole) {
			if (dx * dx + dy * dy <= 0.0004f * scl * scl) {
				hitHoleTime = 0;
			} else {
				hitHoleTime = workout(dx, dy, vx, vy, 0.02f * scl);
			}
		} else {
			hitHoleTime = workout(dx, dy, vx, vy, scl);
		}
		
		return hitHoleTime;
	}

	// Fills the hit time table and returns the earliest event (stored in hittype, hita, hitb)
	private float getNextHitTime(boolean rebuild, float dt) {
		int i, j;
		
		// Every entry is recomputed on each call; a hidden or unavailable ball gets MAX_TIME in
		// each layer, so it never wins.
		for (i = 0; i < balls.length; i++) {
			if (!balls[i].isVisible() || !balls[i].isAvailable) {
				for (j = 0; j < i; j++) {
					nextHitTime[0][j][i] = nextHitTime[0][i][j] = MAX_TIME;
				}
				
				for (j = 0; j < blockers.length; j++) {
					nextHitTime[1][i][j] = MAX_TIME;
				}
				
				for (j = 0; j < holes.length; j++) {
					nextHitTime[2][i][j] = MAX_TIME;
				}
				
				nextHitTime[3][i][0] = MAX_TIME;
				
				continue;
			}
			
			for (j = 0; j < i; j++) {
				if (!balls[j].isVisible() || !balls[j].isAvailable) {
					nextHitTime[0][j][i] = nextHitTime[0][i][j] = MAX_TIME;
				} else {
					nextHitTime[0][j][i] = nextHitTime[0][i][j] = getNextHitTime(balls[i], balls[j]);
				}
			}
			
			for (j = 0; j < blockers.length; j++) {
				if (!blockers[j].isVisible()) {
					nextHitTime[1][i][j] = MAX_TIME;
				} else {
					nextHitTime[1][i][j] = getNextHitTime(balls[i], blockers[j]);
					nextHitTime[4][i][j] = hitx0;
					nextHitTime[5][i][j] = hity0;
				}
			}
			
			// A ball in a hole tracks only layer 3; its layer-2 entries are left stale, but the
			// search below skips them, just as it skips layer 3 for balls outside holes.
			if (balls[i].inHole != null) {
				nextHitTime[3][i][0] = getNextHitTime(balls[i], balls[i].inHole);
			} else {
				for (j = 0; j < holes.length; j++) {
					if (!holes[j].isVisible()) {
						nextHitTime[2][i][j] = MAX_TIME;
					} else {
						nextHitTime[2][i][j] = getNextHitTime(balls[i], holes[j]);
					}
				}
			}
		}
		
		// Strict < keeps the first event found on ties: the lower ball index wins, then ball,
		// blocker and hole in that order.
		float minTime = MAX_TIME;
		
		
		for (i = 0; i < balls.length; i++) {
			for (j = 0; j < i; j++) {
				if (nextHitTime[0][i][j] < minTime) {
					minTime = nextHitTime[0][i][j];
					hittype = 0;
					hita = i;
					hitb = j;
				}
			}
			
			for (j = 0; j < blockers.length; j++) {
				if (nextHitTime[1][i][j] < minTime) {
					minTime = nextHitTime[1][i][j];
					hittype = 1;
					hita = i;
					hitb = j;
					hitx = nextHitTime[4][i][j];
					hity = nextHitTime[5][i][j];
				}
			}
			
			if (balls[i].inHole != null) {
				if (nextHitTime[3][i][0] < minTime) {
					minTime = nextHitTime[3][i][0];
					hittype = 3;
					hita = i;
					hitb = 0;
				}
			} else {
				for (j = 0; j < holes.length; j++) {
					if (nextHitTime[2][i][j] < minTime) {
						minTime = nextHitTime[2][i][j];
						hittype = 2;
						hita = i;
						hitb = j;
					}
				}
			}
		}
		
		return minTime;
	}

	/**
	 * Centres the ball on the hole, takes it out of play and lets the rule score it. The scene
	 * hears of the pot only when rule.onPotBall returns true, but its pot list is refreshed either
	 * way. Ball 0 gets no into-hole effect.
	 */
	private void onPotBall(PoolBall b, PoolHole h) {
		b.x = h.getX();
		b.y = h.getY();
		
		b.isAvailable = false;
		b.reset();
		b.prepareDisappear();
		
		SoundManager.getInstance().playSound(2);
		
		if (rule.onPotBall(roundstate, b.id, balls, h)) {
			if (game_scene != null) {
				game_scene.onPotBall(roundstate.currentPlayer, b);
			}
		}
		
		if (game_scene != null) {
			game_scene.resetPotBallList(balls);
			
			if (b.id != 0) {
				game_scene.onBallIntoHole(roundstate.combo, b.x, b.y);
			}
		}
	}

	/**
	 * Dispatches the event picked by the last getNextHitTime; type 2 only marks hole entry while
	 * type 3 pots the ball, and rule callbacks run after the velocities change.
	 */
	private void processHit() {
		if (hittype == 0) {
			doHit(balls[hita], balls[hitb]);
			rule.onHitBall(roundstate, hita, hitb, balls);
		} else if (hittype == 1) {
			doHit(balls[hita], blockers[hitb]);
			rule.onHitBlocker(roundstate, hita, hitb, balls, blockers);
		} else if (hittype == 2) {
			doHit(balls[hita], holes[hitb]);
		} else if (hittype == 3) { //balls into hole
			onPotBall(balls[hita], balls[hita].inHole);
		}
	}

	/**
	 * True for games that are not LevelRule games, from reset or newMatch until the first round
	 * settles; while set, workout discards roots up to 0.001 instead of only those below 1e-7.
	 */
	private boolean isFirstShoot = false;
	/**
	 * With dt 0.016 and a hit at 0.004, everything moves 0.004 and the hit is resolved. The search
	 * then runs again with 0.012 left.
	 */
	private void processRunning(float dt) {
		// Step from one collision to the next until the rest of dt has no collision
		float nextHitTime;
		hittype = -1;
		forceAll = true;
		while (true) {
			nextHitTime = getNextHitTime(forceAll, dt);
			forceAll = false;
			
			if (nextHitTime >= dt) {
				doRunning(dt);
				break;
			}
			
			// truncate to a precision of 1e-5
			nextHitTime = (int)(nextHitTime * 100000) / 100000.0f;
			
			// An event under 1e-5 away is resolved without moving the balls or reducing dt.
			if (nextHitTime >= 0.00001) {
				dt -= nextHitTime;
				doRunning(nextHitTime);
			}
			
			processHit();
		}
	}
	
	private PoolRule rule = null;
	public PoolRule.RoundState roundstate = null;
	
	/**
	 * No rule is set here; setRule and then reset must run before the table can tick or take
	 * shots.
	 */
	public PoolTable(GameScene game_scene, Layer layer) {
		super(100, layer);
		
		this.game_scene = game_scene;
	}
	
	/**
	 * Drops the ball, blocker, hole and particle references and the round state, so the next reset
	 * rebuilds them from the current rule's counts.
	 */
	@Override
	public void clear()
	{
		balls = null;
		roundstate = null;
		blockers = null;
		holes = null;
		shadows = null;
		highlights = null;
		targets = null;
		
		super.clear();
	}
	
	/**
	 * Shoots the ball chosen by rule.getClickTarget. Its velocity is strength along angle, its
	 * rolling velocity is strength·relative_rollspin along the same angle, and its side spin is
	 * -strength·relative_spin/R. Example: strength 500, spin 0.2 and R 10 give w = -10.
	 */
	public void click(float strength, float relative_spin, float relative_rollspin, float angle)
	{
		// ready to shoot
		if (roundstate.state != PoolRule.STATE_WAITING) return;
		
		PoolBall cueBall = balls[rule.getClickTarget(roundstate)];
		
		float cos = MathUtil.cos(angle);
		float sin = MathUtil.sin(angle);
		
		cueBall.vx = strength * cos;
		cueBall.vy = strength * sin;
		
		float rollStrength = strength * relative_rollspin;
		cueBall.rvx = rollStrength * cos;
		cueBall.rvy = rollStrength * sin;
		
		cueBall.w = -strength * relative_spin / rule.getBallRadius();
		
		rule.onClick(roundstate, balls);
		SoundManager.getInstance().playSound(3,  Math.min(1, 0.001f * strength));
	}
	
	/**
	 * Counts balls in play; gives 0 before reset has built the array.
	 */
	public int getAvailableBallCount()
	{
		if (balls==null)
			return 0;
		
		int c = 0;
		
		for (int i=0; i < balls.length; i++)
			if (balls[i] != null && balls[i].isAvailable)
				c++;
		
		return c;
	}
	
	/**
	 * @return the lastAimBallIndex
	 */
	public int getLastAimBallIndex() {
		return lastAimBallIndex;
	}
	
	public PoolRule.RoundState getRoundState()
	{
		return roundstate;
	}
	
	/**
	 * Needs a prior reset, since it reuses the existing balls, holes and round state.
	 */
	public void newMatch()
	{
		if (rule instanceof LevelRule)
		{
			isFirstShoot = false;
		} else {
			isFirstShoot = true;
		}
		rule.resetBalls(balls, holes);
		
		rule.newMatch(roundstate, balls, holes);
		updateShadow();
		bAIActived = false;
		
	}
	
	/**
	 * Puts the round back in STATE_WAITING, the only state in which click shoots.
	 */
	public void putFreeball()
	{
		roundstate.state = PoolRule.STATE_WAITING;
	}
	
	/**
	 * Without a rule it only clears. Otherwise each object is built once and only reset on later
	 * calls. The child order is shadows, enableLight, the balls, disableLight, then highlights and
	 * targets.
	 */
	public void reset()
	{
		if (rule == null)
		{
			clear();
		}
		else
		{
			if (shadows == null)
			{
				shadows = new StaticImageParticle(30, rule.getShadowTexture());
				
				addChild(shadows);
			}
			else
			{
				shadows.clearAll();
			}
			
			if (blockers == null) {
				blockers = new PoolBlocker[rule.getBlockerCount()];
				
				for (int i=0; i < blockers.length; i++)
				{
					blockers[i] = new PoolBlocker();
				}
			}
			
			// Blocker and hole positions come from the rule on every reset, even when the arrays
			// are reused.
			rule.resetBlockers(blockers);
			
			if (holes == null) {
				holes = new PoolHole[rule.getHoleCount()];
				
				for (int i=0; i < holes.length; i++)
				{
					holes[i] = new PoolHole(holeTexture);
				}
			}
			
			rule.resetHoles(holes);
			addChild(enableLight);
			
			if (balls == null) {
				balls = new PoolBall[rule.getBallCount()];
				
				for (int i=0; i < balls.length; i++)
				{
					// Each ball's id equals its index, and its scale is the rule's ball radius,
					// which the collision code uses as the radius.
					balls[i] = new PoolBall(rule.getBallTexture(i));
					balls[i].id = i;
					balls[i].scale = rule.getBallRadius();
					addChild(balls[i]);
				}
			}
			addChild(disableLight);
			
			rule.resetBalls(balls, holes);
			
			if (rule instanceof LevelRule)
			{
				isFirstShoot = false;
			} else {
				isFirstShoot = true;
			}
			
			if (highlights == null) {
				highlights = new StaticImageParticle(30, rule.getHighlightTexture());
				
				addChild(highlights);
			}
			else
			{
				highlights.clearAll();
			}
			
			if (targets == null) {
				targets = new StaticImageParticle(60, rule.getTargetTexture());
				
				addChild(targets);
			}
			else
			{
				targets.clearAll();
			}
			
			if (roundstate==null)
			{
				roundstate = rule.createRoundState();
			}
			
			rule.resetRoundState(roundstate);
			
			updateShadow();
			targetVisible = false;
		}
		
		bAIActived = false;
		ai = null;
		
		if (game_scene != null)
			game_scene.resetPotBallList(balls);
	}
	
	public void resetScale()
	{
		// Fits the whole table in the window and keeps its aspect; a window of 800x400 with a
		// table of 200x80 gives min(4, 5) = 4.
		float mx = Math.min(windoww / rule.getTableWidth(), windowh / rule.getTableHeight());
		scaley = scalex = mx;
	}

	public void setBallPos(List<PoolProto.CCBall> ballList) {
	}
	
	/**
	 * clear drops everything built for the previous rule, so reset must follow before use.
	 */
	public void setRule(PoolRule rule)
	{
		this.rule = rule;
		
		clear();
		resetScale();
	}
	
	/**
	 * The given dt is ignored; each call advances physics, clocks and children by a fixed 16 ms.
	 */
	@Override
	public void tick(long dt)
	{
		if (isVisible() && roundstate != null)
		{
			switch (roundstate.state)
			{
				
			case PoolRule.STATE_RUNNING:
				updateRunning(16);
				break;
				
			default:
				updateShadow();
				break;
			}
			
			if (roundstate.counttime)
			{
				roundstate.totalGameTime += 16;
				roundstate.roundTime += 16;
				
				roundstate.restTime -= 16;
				if (roundstate.restTime < 0) {  //Time is over
					// restTime is now negative by the overshoot, so adding it trims both clocks
					// back to the moment time ran out; 10 ms left minus 16 gives -6, so each clock
					// gains only 10.
					roundstate.roundTime += roundstate.restTime;
					roundstate.totalGameTime += roundstate.restTime;
					
					roundstate.restTime = 0;
					
					rule.onTimeOver(roundstate, balls);
				}
				
			}
			
			updateTargetSign();
		}
		
		super.tick(16);
	}

	/**
	 * The first call after activation only plans the shot through startAI and returns.
	 */
	public void tickAI(long dt) {
		if (!bAIActived) {
			startAI();
			return;
		}
		
		// dt is in milliseconds; fdt is seconds for the turn and power rates.
		float fdt = .001f * dt;
		
		switch (ai_state) {
		case AI_STATE_THINKING:
			ai_restTime -= dt;
			if (ai_restTime < 0) {
				if (roundstate.state == PoolRule.STATE_FREEBALL) {
					ai_state = AI_STATE_PUTTING;
				} else {
					ai_state = AI_STATE_AIMING;
				}
			}
			break;
			
		case AI_STATE_AIMING:
			// Turning depends on the gap left. Beyond 11 degrees the aim turns at 150 per second
			// and stops 10 short, and from 11 down to 1 it closes a 2·fdt share of the gap (3.2%
			// at 16 ms, at most half). From 1 down to 0.1 it steps 0.02, and within 0.1 it snaps
			// to the target once ai_restTime has run out.
			float diff = getAngleDiff(ai.getAngle(), aiangle);
			float fdiff = Math.abs(diff);
			if (fdiff > 11) {
				if ((fdiff - 10) / 150 < fdt) {
					aiangle = ai.getAngle() - 10 * (diff / fdiff);
				} else {
					aiangle += (150 * fdt) * (diff / fdiff);
				}
			} else if (fdiff > 1) {
				if (fdt > 0.25f) {
					fdt = 0.25f;
				}
				aiangle = ai.getAngle() - (1 - 2 * fdt) * diff;
			} else if (fdiff > 0.1f) {
				aiangle += diff < 0 ? -0.02f : 0.02f;
			} else {
				ai_restTime -= dt;
				if (ai_restTime < 0) {
					aiangle = ai.getAngle();
					
					ai_state = AI_STATE_POWERING;
				}
				else
				{
					aiangle = ai.getAngle();
				}
			}
			break;
			
		case AI_STATE_POWERING:
			// Strength rises by rule.getMaxStrength() per second, so reaching the maximum takes
			// one second.
			if (aistrength<ai.getStrength())
			{
				float strengthSpeed = rule.getMaxStrength();
				aistrength += strengthSpeed * fdt;
			}
			else
			{
				// The shot has no spin, and clearing ai and bAIActived makes the next tickAI plan
				// afresh.
				click(aistrength, 0, 0, aiangle);
				ai = null;
				bAIActived = false;
			}
			break;
			
		case AI_STATE_PUTTING:
			// Moves ball 0 toward the AI's chosen spot at 1 unit per millisecond of dt, snaps onto
			// it when within one step, and then starts aiming.
			float tx = ai.getTarX();
			float ty = ai.getTarY();
			PoolBall b = balls[0];
			
			float dx = tx - b.x;
			float dy = ty - b.y;
			
			diff = MathUtil.sqrt(dx * dx + dy * dy);
			
			fdiff = 1f * dt;
			
			if (diff < fdiff) {
				roundstate.state = PoolRule.STATE_WAITING;
				ai_state = AI_STATE_AIMING;
				
				b.x = tx;
				b.y = ty;
			} else {
				dx = dx * (fdiff / diff);
				dy = dy * (fdiff / diff);
				
				b.x += dx;
				b.y += dy;
			}
			
			// Keeps the shadow and highlight on the moved ball the same way updateShadow does.
			if (b.shadow==null)
			{
				b.shadow = shadows.alloc();
				
				b.shadow.radiusx = b.shadow.radiusy = 1.25f * b.scale;
			}
			
			if (b.highlight==null)
			{
				b.highlight = highlights.alloc();
				b.highlight.radiusx = b.highlight.radiusy = b.scale;
				b.highlight.alpha = 0.8f;
			}
			
			b.shadow.x = b.x + 0.2f * b.scale;
			b.shadow.y = b.y + 0.25f * b.scale;
			b.highlight.x = b.x;
			b.highlight.y = b.y;
			
			break;
		}
	}

	/**
	 * Plans the shot with the rule's AI for the current state; the thinking pause is 2000 ms under
	 * PVP8Ball and 500 ms otherwise.
	 */
	private void startAI() {
		bAIActived = true;
		
		ai = this.rule.getAI();
		if (roundstate.state == PoolRule.STATE_FREEBALL) {
			ai.thinkFreeball(roundstate, balls);
		} else {
			ai.think(roundstate, balls);
		}
		ai_state = AI_STATE_THINKING;
		
		if (rule instanceof PVP8Ball)
		{
			ai_restTime = 2000;
		} else {
		    ai_restTime = 500;
		}
		aistrength = 0;
	}

	/**
	 * After the collision stepping, rotates each ball and applies friction. The round ends when
	 * needrebuild stays false, meaning no ball is sinking, fading out of play, sliding, spinning
	 * or moving.
	 */
	private void updateRunning(long dt) {
		float fdt = .001f * dt;
		
		processRunning(fdt);
		
		boolean needrebuild = false;
		
		int i;
		
		for (i = 0; i < balls.length; i++) {
			PoolBall b = balls[i];
			
			if (!b.isVisible() || !b.isAvailable) {
				if (b.isVisible() && !b.isAvailable) {
					needrebuild = true;
				}
				
				continue;
			}
			
			if (b.inHole != null) {
				needrebuild = true;
			}
			
			float rr = MathUtil.sqrt(b.rvx * b.rvx + b.rvy * b.rvy);
			
			if (rr > 1) {
				// Rolling turns the ball by |rv|·fdt about the table-plane axis (rvy, -rvx),
				// skipped below 1; side spin then turns it by w·fdt about z.
				tempQuat.loadWith(rr * fdt, b.rvy, -b.rvx, 0);
				tempQuat.mulWith(b.quat);
				b.quat.copyFrom(tempQuat);
			}
			
			tempQuat.loadWith(b.w * fdt, 0, 0, 1);
			tempQuat.mulWith(b.quat);
			b.quat.copyFrom(tempQuat);
			
			// Positions beyond the table's half extents wrap to the opposite side.
			if (b.x < - 0.5 * rule.getTableWidth())
				b.x += rule.getTableWidth();
			if (b.y < - 0.5 * rule.getTableHeight())
				b.y += rule.getTableHeight();
			if (b.x > 0.5 * rule.getTableWidth())
				b.x -= rule.getTableWidth();
			if (b.y > 0.5 * rule.getTableHeight())
				b.y -= rule.getTableHeight();
			
			// rv + v is the slip, zero when rolling purely. While it exceeds the step threshold,
			// friction of size getForce opposes it, taking force·fdt from v and ROLL_K times that
			// from rv. Otherwise the ball snaps to pure rolling.
			float vhx = b.rvx + b.vx;
			float vhy = b.rvy + b.vy;
			
			rr = MathUtil.sqrt(vhx * vhx + vhy * vhy);
			
			if (rr > ROLL_K * fdt * rule.getForce()) {
				rr = rule.getForce() / rr;
				float dx = vhx * rr;
				float dy = vhy * rr;
				
				b.vx -= dx * fdt;
				b.vy -= dy * fdt;
				
				b.rvx -= ROLL_K * dx * fdt;
				b.rvy -= ROLL_K * dy * fdt;
				
				needrebuild = true;
			} else {
				b.rvx = -b.vx;
				b.rvy = -b.vy;
			}
			
			if (Math.abs(b.w) > ROLLW_FORCE_K * fdt * rule.getForce()) {
				if (b.w < 0) {
					b.w += ROLLW_FORCE_K * rule.getForce() * fdt;
				} else {
					b.w -= ROLLW_FORCE_K * rule.getForce() * fdt;
				}
				
				needrebuild = true;
			} else {
				b.w = 0;
			}
			
			// Rolling resistance takes getRollForce·fdt off the speed or stops the ball; what is
			// removed from v is added to rv, so the slip rv + v stays unchanged.
			rr = MathUtil.sqrt(b.vx * b.vx + b.vy * b.vy);
			if (rr > rule.getRollForce() * fdt) {
				rr = rule.getRollForce() / rr;
				float dx = fdt * rr * b.vx;
				float dy = fdt * rr * b.vy;
				
				b.vx -= dx;
				b.vy -= dy;
				
				b.rvx += dx;
				b.rvy += dy;
				
				needrebuild = true;
			} else {
				b.rvx += b.vx;
				b.rvy += b.vy;
				
				b.vx = 0;
				b.vy = 0;
			}
			
			// Renormalising keeps the repeated quaternion products at unit length.
			b.quat.normalize();
		}
		
		// Every ball has settled, so the rule closes the round.
		if (!needrebuild) {
			isFirstShoot = false;
			rule.onRoundOver(roundstate, balls, holes);
			
			if (game_scene != null)
				game_scene.resetPotBallList(balls);
		}

		
		updateShadow();
	}

	/**
	 * Keeps exactly one shadow and one highlight per ball in play and frees them for the rest. The
	 * shadow spans 1.25 radii and is offset by (0.2, 0.25) radii.
	 */
	private void updateShadow() {
		int i;
		for (i = 0; i < balls.length; i++) {
			PoolBall b = balls[i];
			
			if (!b.isVisible() || !b.isAvailable) {
				if (b.shadow != null)
				{
					shadows.deleteAt(b.shadow.id);
					b.shadow = null;
				}
				
				if (b.highlight != null)
				{
					highlights.deleteAt(b.highlight.id);
					b.highlight = null;
				}
			} else {
				if (b.shadow==null)
				{
					b.shadow = shadows.alloc();
					
					b.shadow.radiusx = b.shadow.radiusy = 1.25f * b.scale;
				}
				
				if (b.highlight==null)
				{
					b.highlight = highlights.alloc();
					b.highlight.radiusx = b.highlight.radiusy = b.scale;
					b.highlight.alpha = 0.8f;
				}
				
				b.shadow.x = b.x + 0.2f * b.scale;
				b.shadow.y = b.y + 0.25f * b.scale;
				b.highlight.x = b.x;
				b.highlight.y = b.y;
			}
		}
	}
	
	/**
	 * Work happens only when the overall flag flips, so rule.isAvailableTarget is not re-evaluated
	 * while the flag stays on. Each eligible ball gets two target particles of 4 and 2.05 radii,
	 * created at alpha 0.
	 */
	private void updateTargetSign()
	{
		// shown while ready to shoot or placing a free ball
		boolean sign = rule.showTargetSign(roundstate) && (roundstate.state==PoolRule.STATE_WAITING || roundstate.state==PoolRule.STATE_FREEBALL);
		
		if (sign != targetVisible)
		{
			targetVisible = sign;
			
			for (int i=0; i < balls.length; i++)
			{
				sign = targetVisible && balls[i].isAvailable && rule.isAvailableTarget(roundstate, balls, i);
				PoolBall ball = balls[i];
				
				if (!sign)
				{
					if (ball.aimtarget0 != null)
					{
						targets.deleteAt(ball.aimtarget0.id);
						ball.aimtarget0 = null;
					}
					
					if (ball.aimtarget1 != null)
					{
						targets.deleteAt(ball.aimtarget1.id);
						ball.aimtarget1 = null;
					}
				}
				else
				{
					if (ball.aimtarget0==null)
						ball.aimtarget0 = targets.alloc();
					
					if (ball.aimtarget1==null)
						ball.aimtarget1 = targets.alloc();
					
					ball.aimtarget0.radiusx = ball.aimtarget0.radiusy = 4 * ball.scale;
					ball.aimtarget1.radiusx = ball.aimtarget1.radiusy = 2.05f * ball.scale;
					
					ball.aimtarget1.alpha = ball.aimtarget0.alpha = 0;
				}
			}
		}
	}
	
	/**
	 * Returns the smaller root (b - sqrt(disc)) / (2a), the first time the point comes within r.
	 * Example: p (10,0), v (-5,0), r 2 give a 25, b 100, c 96, disc 400 and t = (100 - 20) / 50 =
	 * 1.6.
	 */
	private float workout(float px, float py, float vx, float vy, float r) {
		// (px + vx * t)^2 + (py + vy * t)^2 = r * r;
		// (vx^2 + vy^2) * t^2 + 2 * (px * vx + py * vy) * t + px^2 + py^2 - r^2 == 0
		
		float a = vx * vx + vy * vy;
		float b = -2 * (px * vx + py * vy);
		float c = px * px + py * py - r * r;
		
		// No relative motion, or a miss or graze with disc at most 0.001, means no hit.
		if (a < 0.0001f) {
			return MAX_TIME;
		}
		
		float sq = b * b - 4 * a * c;
		
		if (sq <= 0.001f) {
			return MAX_TIME;
		}
		
		// already touching and moving closer: hit now
		if (!(c > 0.001f || b <= 0)) {
			sq = 0;
		} else {
			sq = (b - MathUtil.sqrt(sq)) / (2 * a);
			
			// Roots at or near zero count as no hit, so a contact just resolved is not found
			// again; the margin is wider while isFirstShoot is set.
			if (isFirstShoot) {
				if (sq <= 0.001f)
				{
					sq = MAX_TIME;
				}
			} else {
				if (sq < 0.0000001) {
					sq = MAX_TIME;
				}
			}
		}
		
		return sq; 
	}
	
	// Time until a point moving by (vx, vy) crosses the segment starting at (px, py)
	// along (nx, ny) with length c; MAX_TIME if it never does.
	private float workout(float px, float py, float nx, float ny, float vx, float vy, float c) {
		// d0 and d1 are 2D cross products of the velocity and the offset with the segment
		// direction, and t = d1 / d0. It is rejected when the lines are parallel, when t is not
		// ahead in time, or when the meeting point lies outside 0..c along the segment.
		float d0 = vx * ny - vy * nx;
		float d1 = px * ny - py * nx;
		
		if (Math.abs(d0) < 0.001) {
			return MAX_TIME;
		}
		
		d0 = d1 / d0;
		
		if (d0 > 0) {
			float dx = -px + d0 * vx;
			float dy = -py + d0 * vy;
			
			float cxy = dx * nx + dy * ny;
			
			if (0 <= cxy && cxy <= c) {
				
			} else {
				d0 = MAX_TIME;
			}
		} else {
			d0 = MAX_TIME;
		}
		
		return d0;
	}
	
	/**
	 * Distance along the unit direction until the aiming ball's centre is aim.scale + ball.scale
	 * from the other ball's centre.
	 */
	private float calcAimTargetWith(PoolBall aim, PoolBall ball, float angle, float dirx, float diry) {
		float ax = aim.x;
		float ay = aim.y;
		
		float bx = ball.x;
		float by = ball.y;
		
		float r = aim.scale + ball.scale;
		
		return calcAimTargetWith(dirx, diry, bx - ax, by - ay, r);
	}
	
	/*
	 *  Calculates the aim distance against a blocker
	 */
	private float calcAimTargetWith(PoolBall aim, PoolBlocker b, float angle, float dirx, float diry) {
		float x0 = b.getX0();
		float y0 = b.getY0();
		
		float x1 = b.getX1();
		float y1 = b.getY1();
		
		// Starts from table width plus height, longer than any straight line across the table;
		// results under 1, including the 0 for a miss, are discarded.
		float max_distance = rule.getTableHeight() + rule.getTableWidth();
		
		float result_distance = max_distance;
		
		float time = calcAimTargetWith(dirx, diry, x0 - aim.x, y0 - aim.y, aim.scale);
		if (time >= 1)
		{
			result_distance = Math.min(result_distance, time);
		}
		
		time = calcAimTargetWith(dirx, diry, x1 - aim.x, y1 - aim.y, aim.scale);
		if (time >= 1)
		{
			result_distance = Math.min(result_distance, time);
		}
		
		float dx, dy, d;
		
		dx = x1 - x0;
		dy = y1 - y0;
		
		d = MathUtil.sqrt(dx * dx + dy * dy);
		// For a segment shorter than 1, only the second endpoint's result is returned.
		if (d>= 1)
		{
			dx /= d;
			dy /= d;
			
			float rx = dy * aim.scale, ry = -dx * aim.scale;
			
			// the two edge points of the aiming ball, perpendicular to the blocker
			float edgeX, edgeY;
			
			edgeX = aim.x - rx;
			edgeY = aim.y - ry;
			
			time = calcAimTargetWith(x0 - edgeX, y0 - edgeY, dx, dy, dirx, diry, d);
			if (time >= 1)
			{
				result_distance = Math.min(result_distance, time);
			}
			
			edgeX = rx + aim.x;
			edgeY = ry + aim.y;
			
			time = calcAimTargetWith(x0 - edgeX, y0 - edgeY, dx, dy, dirx, diry, d);
			if (time >= 1)
			{
				result_distance = Math.min(result_distance, time);
			}
		}
		else
		{
			return time;
		}
		
		return result_distance;
	}
	
	// Distance along (dirx, diry) to the first point within r of (px, py); 0 if there is none ahead.
	private float calcAimTargetWith(float dirx, float diry, float px, float py, float r) {
		// Example: p (10,0), dir (1,0), r 2 give b 20, c 96, discriminant 16 and a distance of (20
		// - 4) / 2 = 8.
		if (px * dirx + py * diry >= 0) {
			float a;
			float b;
			float c;
			
			a = dirx * dirx + diry * diry;
			b = 2 * (px * dirx + py * diry);
			c = px * px + py * py - r * r;
			
			float df;
			
			df = b * b - 4 * c * a;
			
			if (df >= 0) {
				df = MathUtil.sqrt(df);
				
				return (b - df) / (2 * a);
			}
		}
		
		return 0;
	}
	
	/**
	 * Same crossing test as the seven-argument workout, but a miss or a parallel line gives 0, and
	 * a crossing behind the start comes back as a negative distance that the callers' test of at
	 * least 1 drops.
	 */
	private float calcAimTargetWith(float poolBallX, float poolBallY, float wallVecX, float wallVecY, float dirx, float diry, float wallDistance) {
		float d;
		float d0, d1;
		
		d0 = wallVecY * dirx - wallVecX * diry;
		d1 = poolBallX * wallVecY - poolBallY * wallVecX;
		
		if (Math.abs(d0) < 0.001) {
			return 0;
		}
		
		d = d1 / d0;
		
		if (d > 0) {
			float dx = -poolBallX + d * dirx;
			float dy = -poolBallY + d * diry;
			float cxy = dx * wallVecX + dy * wallVecY;
			
			if (0 <= cxy && cxy <= wallDistance) {
				
			} else {
				d = 0;
			}
		}
		
		return d;
	}
	
	/**
	 * Needs reset first. Blockers are checked before balls, and a ball wins only when strictly
	 * nearer, so an equal blocker distance leaves lastAimBallIndex at -1; the aiming ball itself
	 * and balls out of play are skipped.
	 */
	public float calcAimTarget(float angle)
	{
		int target = rule.getClickTarget(roundstate);
		
		PoolBall cueBall = balls[target];
		
		float result_distance = rule.getTableHeight() + rule.getTableWidth();
		
		float dirx = MathUtil.cos(angle);
		float diry = MathUtil.sin(angle);
		
		lastAimBallIndex = -1;
		int i;
		for (i=0; i < blockers.length; i++)
		{
			if (blockers[i].isVisible())
			{
				float time = calcAimTargetWith(cueBall, blockers[i], angle, dirx, diry);
				if (time < result_distance && time >= 1)
				{
					result_distance = time;
					lastAimBallIndex = -1;
				}
			}
		}
		
		for (i=0; i < balls.length; i++)
		{
			if (i != target && balls[i].isAvailable)
			{
				float time = calcAimTargetWith(cueBall, balls[i], angle, dirx, diry);
				if (time < result_distance && time >= 1)
				{
					result_distance = time;
					lastAimBallIndex = i;
				}
			}
		}
		
		return result_distance;
	}
}
