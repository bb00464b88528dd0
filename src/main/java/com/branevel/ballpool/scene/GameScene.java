/*
 * Runs one pool match on screen: the constructor builds every board, button, menu and effect
 * sprite once, and setRule then chooses the mode (time, versus, level or tutorial) and which
 * boards show. onTouchDown sends each finger to one motion handler, which moves the cue, the spin
 * point, the fine-angle buttons, the free-ball position or the strength bar. Those handlers write
 * aimAngle, aimStrength, aimPx and aimPy, and shoot hands those values to table.click. Every frame
 * tick plays the animations, runs the AI and the PVP turn clock, and shows queued reward popups
 * and chat bubbles. Once the round state reaches STATE_END and no popup remains, tick calls
 * showGameEnd until an end screen or a scene change takes over.
 */
package com.branevel.ballpool.scene;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.privalor.basket.DrawableObject;
import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.actions.Action;
import com.zentelio.actions.Delay;
import com.zentelio.actions.FadeIn;
import com.zentelio.actions.FadeOut;
import com.zentelio.actions.RunnableAction;
import com.zentelio.actions.Sequence;
import com.zentelio.model.ItemManager;
import com.zentelio.net.ApiCode;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Utils;
import com.zentelio.utils.Var;
import com.branevel.ballpool.Main;
import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;
import com.branevel.ballpool.ResourceFileManager;
import com.branevel.ballpool.ads.AdsManager;
import com.branevel.ballpool.ads.InterstitialAd;
import com.branevel.ballpool.engine.BallSprite;
import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolHole;
import com.branevel.ballpool.engine.PoolTable;
import com.branevel.ballpool.rules.LevelRule;
import com.branevel.ballpool.rules.PVP8Ball;
import com.branevel.ballpool.rules.PoolRule;
import com.branevel.ballpool.rules.RuleImplBase;
import com.branevel.ballpool.rules.TimeRuleBase;
import com.branevel.ballpool.rules.TutorialRule;
import com.branevel.ballpool.rules.Vsai8Ball;
import com.branevel.ballpool.rules.VsaiRuleBase;
import com.branevel.ballpool.sprite.AimLine;
import com.branevel.ballpool.sprite.BitmapFont;
import com.branevel.ballpool.sprite.BitmapFontSprite;
import com.branevel.ballpool.sprite.ButtonSprite;
import com.branevel.ballpool.sprite.HoleEffectSprite;
import com.branevel.ballpool.sprite.IntegerSprite;
import com.branevel.ballpool.sprite.NinePatchSprite;
import com.branevel.ballpool.sprite.PoolStick;
import com.branevel.ballpool.sprite.ProgressCircleSprite;
import com.branevel.ballpool.sprite.SaleButton;
import com.branevel.ballpool.sprite.StrengthBar;
import com.branevel.ballpool.sprite.TextRegionFontSprite;
import com.branevel.ballpool.sprite.TextSprite;
import com.branevel.ballpool.sprite.TileTextureFont;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GameScene extends Layer implements ButtonSprite.Handler,
		LevelRule.EventListener {

	/**
	 * Values for mode, chosen in setRule from the rule's class: TimeRuleBase gives MODE_TIME,
	 * VsaiRuleBase gives MODE_VS, TutorialRule gives MODE_TUTORIAL, and any other rule gives
	 * MODE_LEVEL. tick, showGameEnd, onBallIntoHole and pause all branch on this value.
	 */
	public static final int MODE_TIME = 1;
	public static final int MODE_VS = 2;
	public static final int MODE_LEVEL = 3;
	public static final int MODE_TUTORIAL = 4;

	public static final int REWARD_SLOW = 0;
	public static final int REWARD_FAST = 1;
	public static final int REWARD_LONG = 2;

	/**
	 * Id that pause passes to showDialog when the rule is in PVP mode, in place of the local pause
	 * menu.
	 */
	private static final int DIALOG_LEAVE_GAME = 0;

	/**
	 * WINDOW_HEIGHT and ITEM_WIDTH size the chat list window, and ITEM_HEIGHT is its row pitch.
	 * WINDOW_HEIGHT also places the tutorial hint text in tick.
	 */
	private static final int WINDOW_HEIGHT = 300;
	private static final int ITEM_WIDTH = 250;
	private static final int ITEM_HEIGHT = 50;
	/**
	 * One FIFO of chat phrase indices per side (0 is the local player, 1 the opponent), and
	 * pending_chat_top holds each queue's length. showChat appends to a queue and _showChatX pops
	 * from its front by shifting. An entry of -1 is shown as "...".
	 */
	private int[][] pending_chat = new int[2][LENGTH_PENDING];
	private int[] pending_chat_top = new int[2];

	/**
	 * Caps both chat queues and pending_reward_array. Entries that arrive while a queue is full
	 * are dropped, not stored.
	 */
	private static final int LENGTH_PENDING = 10;
	/**
	 * Length of a PVP turn in milliseconds. setTurn, shoot and start put timeCountingDown back to
	 * it, and timeCountDown turns the remainder into the progress ring.
	 */
	private static final long TIME_OUT = 25000;
	/**
	 * Minimum gap in milliseconds before setAimAngle or setAimStrength refresh their last-adjust
	 * timestamps while in PVP mode.
	 */
	private static final long TIME_UPLOAD = 50;

	/**
	 * Ids of the balls that onPotBall(int, int) added to the left panel for player 0. start clears
	 * it at the beginning of each round.
	 */
	private List<Integer> ballsPotList = new ArrayList<Integer>();
	private SaleButton[] button_sale = new SaleButton[6];
	private NinePatchSprite[] chat_bg = new NinePatchSprite[2];
	private BitmapFontSprite[] chat_text = new BitmapFontSprite[2];
	/**
	 * State of the turn-indicator pulse: dalpha is the direction (+1 or -1) and lastAlpha the last
	 * alpha given to flashleft and flashright.
	 */
	float dalpha = 1;
	float lastAlpha = 0;
	/**
	 * Number N of the bg_table_N drawable now shown behind the table. The constructor keeps it in
	 * 0..3, and setTables swaps the texture when the value changes.
	 */
	private int bg_table_index = 0;
	private int mode = 0;

	private boolean paused = false;

	/**
	 * Seven bar segments stacked beside the strength bar at y = i*30 - 70, so from -70 to 110. The
	 * tutorial branch of tick shows the first few of them to mirror the simulated shot strength.
	 */
	ImageSprite[] pouler = new ImageSprite[7];

	/**
	 * Screen shake used by the PVP win banner and the new-best icon: shakeStrength is the
	 * amplitude and falls by 0.02 per millisecond, and shakeTime is the phase and, afterwards, a
	 * wait timer.
	 */
	float shakeStrength = 5;
	float shakeTime = 0;

	/**
	 * When true, calcAimTarget draws outLine along the object ball's path and onBallIntoHole emits
	 * sparks. setRule copies it from the menu scene and forces it to true for PVP8Ball.
	 */
	public boolean show_aim_out_line = false;

	/**
	 * Number of stars earned at the end of a level, set through resetStars. While it is above
	 * zero, tick reveals the stars one at a time until honortype reaches it.
	 */
	private int star_count = -1;
	ImageSprite[] star_got = new ImageSprite[3];
	private boolean touchable = true;
	/**
	 * Final centres of the three stars in gameEndMenu coordinates. The star animation in tick
	 * scales them from the origin up to these points.
	 */
	private float[] star_got_x = new float[] { 77.5f, 106.5f, 135.0f };
	private float[] star_got_y = new float[] { -51, -51, -51 };

	/**
	 * Milliseconds since a reward code was last taken from pending_reward_array. tick dequeues at
	 * most one code each time this passes 500.
	 */
	private long pending_time = 0;

	private float timeFadeIn = 0.3f, timeFadeOut = 0.3f;
	/**
	 * Milliseconds left in the current PVP turn. timeCountingDownTotal is the denominator used to
	 * turn the remainder into a progress percentage.
	 */
	private long timeCountingDown = 0;
	private long timeCountingDownTotal = TIME_OUT;
	/**
	 * Milliseconds the "connection is slow" image has been showing during a PVP8Ball game. After
	 * 60000, tick leaves to the menu and reconnects.
	 */
	private long time_shoot_response = 0;
	/**
	 * Becomes true once the player grabs the stick or the strength bar. For rules reporting four
	 * players, false keeps tick running the automatic aim-swing demo with the hand sprite.
	 */
	private boolean touch_screened = false;
	private int turn = -1;
	/**
	 * Index into Var.stick_aim and Var.stick_force for the stick now in use. A value of -1 means
	 * none is chosen, and calcAimTarget then hides the PVP out line.
	 */
	private int stick_current_index = -1;
	private ConcurrentLinkedQueue<Runnable> runnableList = new ConcurrentLinkedQueue<Runnable>();
	/**
	 * In the tutorial branch of tick, this marks the pause at the left end of the aim swing. It
	 * also records whether the player has taken the strength bar; while true, the simulated
	 * strength stops.
	 */
	private boolean aim_stable_for_time = false;
	/**
	 * Per-frame step of the tutorial aim swing. Its sign flips at the swing limits of -15.5 and
	 * 10.
	 */
	private float aim_angle_accel = -0.2f;

	/**
	 * aimPx and aimPy give the cue-tip contact point on the cue ball, held inside the unit disc by
	 * pBallHandler. aimAngle is the angle fed to sin and cos for aiming, and aimStrength is the
	 * power passed to table.click.
	 */
	private float aimPx = 0, aimPy = 0, aimStrength = 0, aimAngle;

	/**
	 * Offset in table units from the cue ball to the ghost-ball centre. calcAimTarget sets it from
	 * the distance returned by table.calcAimTarget along aimAngle.
	 */
	public float aimTargetX = 0, aimTargetY = 0;

	private long lastAdjustAngleTime = 0;
	private long lastAdjustStrengthTime = 0;

	/**
	 * Motion id now dragging the spin point, or -1 for none. onTouchDown starts pBallHandler only
	 * while it is -1, so a second finger cannot take over the drag.
	 */
	public int currentBallMotionId = -1;

	/**
	 * Drag handler for the enlarged cue ball used to pick spin. isInside returns false because
	 * onTouchDown starts this motion directly. Touch offsets are divided by 100, matching
	 * bigPPosition being drawn at aim*100, so 100 pixels equal one ball radius.
	 */
	public Motionable pBallHandler = new Motionable() {
		// Offset fixed at the start of a drag so that movement is relative: aim = base +
		// touch/100, and the spin point does not jump to the finger.
		float baseX, baseY;

		@Override
		public boolean isInside(float x, float y) {
			return false;
		}

		@Override
		public void onMotionBegin(int id, float x, float y) {
			currentBallMotionId = id;
			// Example: aimPx is 0.2 and the touch begins at x = 50, so baseX = 0.2 - 0.5 = -0.3.
			// Moving the finger to x = 80 then gives aimPx = 0.5.
			baseX = aimPx - x / 100;
			baseY = aimPy - y / 100;
		}

		@Override
		public void onMotionCancel(int id) {
			// A cancelled drag is treated as a release, so the big ball and its marker are hidden.
			onMotionOver(id, 0, 0);
		}

		@Override
		public void onMotionMove(int id, float x, float y) {
			if (!isTouchable()) {
				bigPBall.setVisible(false);
				bigPPosition.setVisible(false);
				return;
			}
			aimPx = baseX + x / 100;
			aimPy = baseY + y / 100;

			// y is clamped to [-1, 1] first so that the square root below never gets a negative
			// argument. x is then clamped to the disc: aimPy = 0.6 gives mx = 0.8, so an aimPx of
			// 0.95 becomes 0.8.
			if (aimPy > 1) {
				aimPy = 1;
			}
			if (aimPy < -1) {
				aimPy = -1;
			}
			float mx = MathUtil.sqrt(1 - aimPy * aimPy);
			if (aimPx > mx) {
				aimPx = mx;
			}
			if (aimPx < -mx) {
				aimPx = -mx;
			}
			bigPPosition.setPosition(aimPx * 100, aimPy * 100);
		}

		@Override
		public void onMotionOver(int id, float x, float y) {
			// The drag slot is freed before the touchable check, so a new drag can start even
			// while input is blocked. Both branches hide the spin sprites.
			currentBallMotionId = -1;
			if (!isTouchable()) {
				bigPBall.setVisible(false);
				bigPPosition.setVisible(false);
				return;
			}
			bigPBall.setVisible(false);
			bigPPosition.setVisible(false);
		}
	};

	/**
	 * Per-move angle step for the aim buttons. isInAdjust sets it to +0.01 or -0.01, and
	 * adjustHandler grows it while it is still small.
	 */
	public float dAngle = 0;
	/**
	 * Handler for holding an aim button. Each move event turns the aim by dAngle through
	 * setAimAngle, which also redraws the aim lines.
	 */
	public Motionable adjustHandler = new Motionable() {

		@Override
		public boolean isInside(float x, float y) {
			return false;
		}

		@Override
		public void onMotionBegin(int id, float x, float y) {
		}

		@Override
		public void onMotionCancel(int id) {
		}

		@Override
		public void onMotionMove(int id, float x, float y) {
			if (isTouchable()) {
				setAimAngle(aimAngle + dAngle);
				// The step grows by 10% per move event while its size is under 0.1, so holding the
				// button speeds up the turn. Starting from 0.01, about 25 events pass 0.1, and
				// after that the step stays fixed.
				if (dAngle > -0.1f && dAngle < 0.1f) {
					dAngle = (float) (1.1 * dAngle);
				}
			}
		}

		@Override
		public void onMotionOver(int id, float x, float y) {

		}
	};

	/**
	 * Distance in table units the free ball moves per move event. onTouchDown and the near-finger
	 * case reset it to 5, and each step outside that case grows it by 10% up to about 20.
	 */
	public float dv;
	/**
	 * True while the current free-ball touch began on the ball (within 2.5 radii, hence 6.25 = 2.5
	 * squared) and has not moved away since. Only then does release try to place the ball.
	 */
	public boolean freeballconfirming = false;
	public PoolBall freeballtarget;

	/**
	 * Moves the free ball toward the finger in steps of dv instead of jumping to it, keeping its
	 * shadow and highlight under it. onTouchDown sets freeballtarget before starting this handler.
	 */
	Motionable freeBallMotionHandler = new Motionable() {
		@Override
		public boolean isInside(float x, float y) {
			return false;
		}

		@Override
		public void onMotionBegin(int id, float x, float y) {

		}

		@Override
		public void onMotionCancel(int id) {

		}

		@Override
		public void onMotionMove(int id, float x, float y) {
			if (!isTouchable()) {
				return;
			}

			PoolBall ball = freeballtarget;

			float bx = table.x + ball.x * table.scalex;
			float by = table.y + ball.y * table.scaley;
			float radius = ball.scale * table.scalex;

			float dx = x - bx;
			float dy = y - by;
			// With the finger within 2.5 radii of the ball, the ball stays put and the step resets
			// to 5. This lets it settle under the finger instead of overshooting.
			if (dx * dx + dy * dy < radius * radius * 6.25f) {
				dv = 5;
				return;
			}

			// Any move outside that circle cancels the placement, so only a press and release on
			// the ball itself puts it down.
			freeballconfirming = false;

			// The touch is converted to table units, and the vector from ball to finger is made
			// unit length. Its length is at least 2.5 radii here, so d is not zero when the radius
			// is positive.
			x = (x - table.x) / table.scalex;
			y = (y - table.y) / table.scaley;
			x -= ball.x;
			y -= ball.y;

			float d = MathUtil.sqrt(x * x + y * y);
			x /= d;
			y /= d;

			// Example: ball at (100, 50), touch at (130, 90) in table units, so d = 50 and the
			// unit vector is (0.6, 0.8). With dv = 5 the ball moves to (103, 54).
			ball.x += dv * x;
			ball.y += dv * y;

			// The rule gets the round state and the moved ball to check it against the free-ball
			// area.
			rule.checkFreeballArea(table.roundstate, ball);

			// Growth is 5, 5.5, 6.05 and so on. After about 15 steps it passes 20 and stops
			// growing.
			if (dv < 20)
				dv = (float) (1.1 * dv);

			// The shadow and highlight are taken from the table's pools on first use, so a ball
			// placed by hand draws them. The shadow sits 0.2 and 0.25 ball scales down and to the
			// right.
			if (ball.shadow == null) {
				ball.shadow = table.shadows.alloc();
				ball.shadow.radiusx = ball.shadow.radiusy = ball.scale * 1.25f;
			}

			if (ball.highlight == null) {
				ball.highlight = table.highlights.alloc();
				ball.highlight.alpha = 0.8f;
				ball.highlight.radiusx = ball.highlight.radiusy = ball.scale;
			}

			ball.shadow.x = ball.x + ball.scale * 0.2f;
			ball.shadow.y = ball.y + ball.scale * 0.25f;
			ball.highlight.x = ball.x;
			ball.highlight.y = ball.y;
		}

		@Override
		public void onMotionOver(int id, float x, float y) {
			// On release the ball is put down only if the touch stayed on it and rule.canPut
			// accepts the spot. Either way the confirmation flag is cleared.
			if (freeballconfirming && isTouchable()) {

				if (rule.canPut(table.balls, freeballtarget.id,
						freeballtarget.x, freeballtarget.y)) {
					table.putFreeball();
				}
			}
			freeballconfirming = false;
		}
	};
	/**
	 * -1 means no shot is waiting for an answer. Any other value makes shoot ignore new shots,
	 * setAimStrength show toast 6, onRoundOver show the slow-connection image and showGameEnd hold
	 * input.
	 */
	private long last_shoot_request_id = -1;
	/**
	 * Set by the confirm dialog's buttons. tick runs onButtonClick with it on its next frame and
	 * resets it to -1, so the choice is handled in the game loop and not inside the dialog
	 * callback.
	 */
	int lastButtonId = -1;
	Main main;
	/**
	 * Built lazily the first time showDialog runs, then reused. Its isShowing check keeps a second
	 * copy from opening.
	 */
	private Dialog dialogLeaveInGame;

	/**
	 * Render-state drawable with no image of its own. commit queues it with null data so that
	 * render runs at its place among vs_board's children; releaseData and tick do nothing.
	 */
	private DrawableObject enableLight = new DrawableObject() {

		@Override
		public void commit(Engine engine, RenderQueueManager queue) {
			queue.add(this, null);
		}

		@Override
		public void releaseData(Object data) {

		}

		@Override
		public void render(GL10 gl, Object data) {
			// This drawable switches on lighting and vertex arrays for the 3D pocketed-ball sprites
			// that come after it in vs_board. disableLight must follow them, or lighting will leak
			// into later 2D drawing.
			gl.glEnable(GL10.GL_CULL_FACE);
			// With clockwise winding set as the front face and GL_FRONT culled, clockwise
			// triangles of the ball mesh are dropped.
			gl.glCullFace(GL10.GL_FRONT);
			gl.glFrontFace(GL10.GL_CW);

			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_LIGHTING);
			gl.glEnable(GL10.GL_LIGHT0);

			// Sets the ambient and diffuse colour of LIGHT0.
			gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_AMBIENT, 0.5f, 0.5f, 0.5f,
					1.0f);
			gl.glLightf4(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, 1.0f, 1.0f, 1.0f,
					1.0f);

			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			// The colour array is switched off so that per-vertex colours from earlier drawing do
			// not tint the lit balls.
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

			// Normals are read from the position buffer. For vertices on a sphere about the
			// origin, the position gives the normal's direction.
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
					BallSprite.texcoordBuffer);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, BallSprite.vertexBuffer);
		}

		@Override
		public void render(GL20 gl, Object data) {
		}

		@Override
		public void tick(long elapsed) {
		}

	};

	/**
	 * Undoes the normal array, lighting and culling switched on by enableLight. The vertex and
	 * texture-coordinate arrays and GL_TEXTURE_2D stay enabled.
	 */
	private DrawableObject disableLight = new DrawableObject() {

		@Override
		public void commit(Engine engine, RenderQueueManager queue) {
			queue.add(this, null);
		}

		@Override
		public void releaseData(Object data) {

		}

		@Override
		public void render(GL10 gl, Object data) {
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDisable(GL10.GL_CULL_FACE);
		}

		@Override
		public void render(GL20 gl, Object data) {
		}

		@Override
		public void tick(long elapsed) {
		}
	};

	/**
	 * Indices into reward_texture. They are also the codes stored in pending_reward_array and read
	 * by the switch in tick; onRoundOver queues its balls argument as such a code.
	 */
	public static final int TEXTURE_FOUL = 0;
	public static final int TEXTURE_CUE = 1;
	public static final int TEXTURE_NICE = 2;
	public static final int TEXTURE_GREAT = 3;
	public static final int TEXTURE_EXCELLENT = 4;
	public static final int TEXTURE_COMBO = 5;
	public static final int TEXTURE_BALL = 6;
	public static final int TEXTURE_LOSE = 7;
	/**
	 * Capacity of reward_container. onBallIntoHole and tick skip new popups once it is full, and
	 * showGameEnd waits until it is empty.
	 */
	public static final int MAX_REWARD_CONTAINER_CAPACITY = 30;
	public static final int TEXTURE_CAMP_SOLIDS = 8;
	public static final int TEXTURE_CAMP_STRIPES = 9;
	private Random random = new Random();

	private HoleEffectSprite hole_effect[] = new HoleEffectSprite[6];
	private TextureRegion hole_effect_texture[] = new TextureRegion[3];
	/**
	 * Per-pocket pixel nudges added after each pocket's table position is mapped to the screen in
	 * resetHoles.
	 */
	private float[] effect_x_offset = new float[] { -1, -1, 0, 2, 0, 0 };
	private float[] effect_y_offset = new float[] { 4, 1, 1, -1, 0, 0 };

	/**
	 * Pocket effect positions are computed only on the first resetHoles call and reused after
	 * that.
	 */
	private boolean hole_effect_pos_setted = false;

	private int pending_reward_count = 0;
	private int[] pending_reward_array = new int[LENGTH_PENDING];

	private ImageSprite bg;
	private ImageSprite strengthBarBg;
	private ImageSprite btAimLeft;
	private ImageSprite btAimRight;
	private ImageSprite spritePBall;
	/**
	 * Indexed by the TEXTURE_ constants and filled in the constructor. Ten slots match the largest
	 * index, TEXTURE_CAMP_STRIPES = 9.
	 */
	public TextureRegion[] reward_texture;
	TileTextureFont reward_font;
	TileTextureFont score_font;
	/**
	 * Boards for the three HUD layouts: score_board for MODE_TIME, level_board for MODE_LEVEL and
	 * vs_board for MODE_VS. setRule shows one of them, or none for the tutorial.
	 */
	SimpleContainer score_board;
	IntegerSprite timeMinute;
	IntegerSprite timeSecond;
	IntegerSprite score;
	SimpleContainer level_board;
	IntegerSprite level_cue_count;
	IntegerSprite level_score;
	SimpleContainer vs_board;
	ImageSprite player_bg_right, player_bg_left;
	public TextureRegion[] playericons;
	ButtonSprite player_icon_left, player_icon_right;
	ButtonSprite button_chat;
	private ImageSprite progress_bg_left, progress_bg_right;
	private ProgressCircleSprite progress_left, progress_right;
	ImageSprite flashleft, flashright;
	/**
	 * Rows of 3D ball icons for each side. onPotBall(int, int) adds one icon per call, spaced 100
	 * table units apart scaled to the screen.
	 */
	SimpleContainer potballleft, potballright;
	private ImageSprite image_connection_is_slow;
	private ImageSprite coin_center_bg;
	private ImageSprite coin_center;
	private BitmapFontSprite text_coin_center;
	private SimpleContainer container_center;
	ButtonSprite button_pause;
	/**
	 * Holds the table, stick, aim lines and markers. It is hidden for pause, the guide and the end
	 * screen, and tick advances it only while the round is not over and neither pause nor guide is
	 * showing.
	 */
	public SimpleContainer gameAll;
	public PoolTable table;
	StrengthBar strengthbar;
	PoolStick stickShadow, stick;
	AimLine aimLine, outLine;
	ImageSprite aimBall;
	public ImageSprite freeball, freeball_na;
	ImageSprite aimPosition;
	public ImageSprite bigPBall, bigPPosition;
	/**
	 * Medal textures indexed by honortype: gold, silver, copper. The animation in tick sizes the
	 * medal from the first texture's image size.
	 */
	public Texture[] honorsTexture;
	public ImageSprite honor;
	private ImageSprite result_win;
	/**
	 * Source size of the win banner. The zoom in showGameEnd divides these by the banner's alpha.
	 */
	private float result_win_width, result_win_height;
	private SimpleContainer reward_container;
	private ScrollVContainer chat_container;

	public SimpleContainer pauseMenu;
	ButtonSprite[] button_game_pause;

	public SimpleContainer gameEndMenu;
	ImageSprite time_up_title;
	ImageSprite you_win_title;
	ImageSprite you_lose_title;
	ImageSprite player_1_win_title;
	ImageSprite player_2_win_title;
	ImageSprite level_complete_title;
	ImageSprite level_failed_title;
	ImageSprite level_score_bg;
	IntegerSprite game_over_score;
	private float width_newbest, height_newbest;
	public ImageSprite newbest;
	/**
	 * Two textures for the end-screen continue button: continue_b in the versus or level-failed
	 * layout, continue_a in the other layout.
	 */
	TextureRegion continue_a, continue_b;
	ButtonSprite button_game_end[];
	StaticImageParticle particle;

	private TextRegionFontSprite free_count;
	private SimpleContainer panel_shop;
	ImageSprite poulerbg;
	private ImageSprite sprite_hand;
	/**
	 * Tutorial hint texts: region_a during the automatic swing, region_b when no ball is in line,
	 * region_c while the strength demo runs.
	 */
	TextureRegion region_a, region_b, region_c;
	ImageSprite upper_words;
	public ImageSprite guideback;
	public ButtonSprite button_guide;
	/**
	 * Button ids. Chat rows use BUTTON_ID_CHAT + i, and onButtonClick treats any id of 500 or more
	 * as a chat row, so all other ids must stay below 500.
	 */
	private final static int BUTTON_ID_PAUSE = 1;
	private final static int BUTTON_ID_CHAT = 500;
	private final static int BUTTON_ID_CONTINUE = 2;
	private final static int BUTTON_ID_BACKTOMENU = 3;
	private final static int BUTTON_ID_BACKTOMENU1 = 5;
	private final static int BUTTON_ID_REPLAY = 4;
	private final static int BUTTON_ID_GUIDE = 6;
	private final static int BUTTON_ID_END_CONTINUE = 8;
	private final static int BUTTON_ID_ICON_LEFT = 13;
	private final static int BUTTON_ID_ICON_RIGHT = 14;
	private final static int BUTTON_ID_CHATGAME = 15;

	private final static int BUTTON_ID_YES = 11;
	private final static int BUTTON_ID_NO = 12;
	/**
	 * Shop button ids. onButtonClick turns id - BUTTON_SALE_0 into product numbers 100001 to
	 * 100006.
	 */
	private final static int BUTTON_SALE_0 = 100;
	private final static int BUTTON_SALE_1 = 101;
	private final static int BUTTON_SALE_2 = 102;
	private final static int BUTTON_SALE_3 = 103;
	private final static int BUTTON_SALE_4 = 104;
	private final static int BUTTON_SALE_5 = 105;
	/**
	 * RGB factor that darkens the icon and board of the player who is not taking the turn.
	 */
	private static final float color_dark = 0.7f;
	/**
	 * Seconds a chat bubble stays fully shown between its 0.2 s fade-in and its 0.1 s fade-out.
	 */
	private static final float time_delay = 1.6f;

	/**
	 * Loads every atlas, font and texture through PoolHelper and builds the full sprite tree once.
	 * Afterwards, most other methods only change visibility, textures, positions and values;
	 * RewardSprites are the ones created anew.
	 */
	public GameScene(Main mainActivity) {
		super(32);
		Log.e("SCreen", "Game Screen ");
		main = mainActivity;

		TextureAtlas atlaEnd = PoolHelper.loadTextureAtlas("gameendbutton.pack");
		// The saved table choice selects a bg_table_N drawable; any value outside 0..3 falls back
		// to 0.
		bg_table_index = _getTableChoosed();
		if (bg_table_index < 0 || bg_table_index > 3) {
			bg_table_index = 0;
		}
		bg = new ImageSprite(PoolHelper.loadTexture(ResourceFileManager
				.getResourceId(null, "drawable", "bg_table_" + bg_table_index)));
		addChild(bg);

		strengthBarBg = new ImageSprite(atlaEnd.findRegion("bgstrength"));
		strengthBarBg.setPosition(333.6f, 1);
		addChild(strengthBarBg);
		btAimLeft = new ImageSprite(atlaEnd.findRegion("btaimleft"));
		btAimRight = new ImageSprite(atlaEnd.findRegion("btaimright"));
		spritePBall = new ImageSprite(atlaEnd.findRegion("btpball"));
		btAimLeft.setPosition(-146, 215);
		btAimRight.setPosition(95, 215);
		spritePBall.setPosition(-26, 214);
		addChild(btAimLeft);
		addChild(btAimRight);
		addChild(spritePBall);

		reward_texture = new TextureRegion[10];
		reward_texture[TEXTURE_FOUL] = atlaEnd.findRegion("rdfoulpre");
		reward_texture[TEXTURE_CUE] = atlaEnd.findRegion("rdcuepre");
		reward_texture[TEXTURE_NICE] = atlaEnd.findRegion("rdnice");
		reward_texture[TEXTURE_GREAT] = atlaEnd.findRegion("rdgreat");
		reward_texture[TEXTURE_EXCELLENT] = atlaEnd.findRegion("rdexcellent");
		reward_texture[TEXTURE_COMBO] = atlaEnd.findRegion("rdcombopre");
		reward_texture[TEXTURE_BALL] = atlaEnd.findRegion("rdballpre");
		reward_texture[TEXTURE_LOSE] = atlaEnd.findRegion("result_youlose");
		reward_texture[TEXTURE_CAMP_SOLIDS] = atlaEnd.findRegion("rdsolid");
		reward_texture[TEXTURE_CAMP_STRIPES] = atlaEnd.findRegion("rdstripe");

		// The final string lists the characters in the order of their tiles in the font texture.
		reward_font = new TileTextureFont(
				PoolHelper.loadTexture(R.drawable.font_reward), 24, 40, 40, 30,
				1, 12, "1234567890+-");

		score_font = new TileTextureFont(
				PoolHelper.loadTexture(R.drawable.font_big_letter), 16, 34, 34,
				18, 1, 11, "0123456789-");

		score_board = new SimpleContainer(5);
		addChild(score_board);
		ImageSprite board_bg_scores = new ImageSprite(
				atlaEnd.findRegion("board_bg_scores"));
		board_bg_scores.setPosition(184, -208);
		score_board.addChild(board_bg_scores);

		ImageSprite board_bg_timeleft = new ImageSprite(
				atlaEnd.findRegion("board_bg_timeleft"));
		board_bg_timeleft.setPosition(-222, -204);
		score_board.addChild(board_bg_timeleft);

		timeMinute = new IntegerSprite("", score_font, 2);
		timeMinute.x = -190;
		timeMinute.y = -224;
		timeMinute.scalex = timeMinute.scaley = 0.9f;
		score_board.addChild(timeMinute);
		timeSecond = new IntegerSprite("", score_font, 2);
		timeSecond.x = -138;
		timeSecond.y = -224;
		timeSecond.scalex = timeSecond.scaley = 0.9f;
		score_board.addChild(timeSecond);

		score = new IntegerSprite("", score_font, 6);
		score.setFillZero(false);
		score.anchor = 2;
		score.x = 150 + 24;
		score.y = -224;
		score.scalex = score.scaley = 0.9f;
		score_board.addChild(score);

		level_board = new SimpleContainer(5);
		addChild(level_board);
		ImageSprite board_bg_score_lv = new ImageSprite(
				atlaEnd.findRegion("board_bg_scores"));
		board_bg_score_lv.setPosition(184, -208);
		level_board.addChild(board_bg_score_lv);
		ImageSprite board_bg_cue_left = new ImageSprite(
				atlaEnd.findRegion("board_bg_cue_left"));
		board_bg_cue_left.setPosition(-222, -204);
		level_board.addChild(board_bg_cue_left);

		// Counter that pulses each time it gets a new value. Each setValue sets scaling, and each
		// tick then adds 0.1 to the scale up to 2.5, then takes 0.1 away down to 0.8 where it
		// stays. From 0.8 the rise takes 17 ticks, so the pulse speed follows frame count, not
		// elapsed time.
		level_cue_count = new IntegerSprite("", score_font, 3) {
			private boolean is_scaling = false;

			@Override
			public void setValue(int value) {
				super.setValue(value);
				is_scaling = true;
			}

			@Override
			public void setValue(CharSequence value) {
				super.setValue(value);
				is_scaling = true;
			}

			@Override
			public void tick(long elapsed_milliseconds) {
				super.tick(elapsed_milliseconds);
				if (is_scaling) {
					scalex += 0.1f;
					if (scalex > 2.5f) {
						scalex = 2.5f;
						is_scaling = false;
					}
					scaley = scalex;
				} else {
					scalex -= 0.1f;
					if (scalex < 0.8f) {
						scalex = 0.8f;
					}
					scaley = scalex;
				}
				// A recommit is requested every tick so the changed scale is drawn.
				setNeedRecommit();
			}
		};
		level_cue_count.setFillZero(false);
		level_cue_count.anchor = 5;
		level_cue_count.x = -154;
		level_cue_count.y = -205;
		level_cue_count.alpha = 1.3f;
		level_board.addChild(level_cue_count);

		level_score = new IntegerSprite("", score_font, 6);
		level_score.setFillZero(false);
		level_score.anchor = 2;
		level_score.x = 150 + 24;
		level_score.y = -226;
		level_board.addChild(level_score);

		BitmapFont chatPanelFont = PoolHelper.loadBitmapFont("yahei22.fnt",
				atlaEnd.findRegion("yahei22"));

		// Nineteen children are added below (boards, icons, progress rings, flashes, two light
		// toggles, two ball panels and two chat bubbles), within this capacity of 20.
		vs_board = new SimpleContainer(20);
		addChild(vs_board);
		player_bg_right = new ImageSprite(
				atlaEnd.findRegion("board_bg_player_right"));
		player_bg_right.setPosition(169, -208);
		vs_board.addChild(player_bg_right);
		player_bg_left = new ImageSprite(
				atlaEnd.findRegion("board_bg_player_left"));
		player_bg_left.setPosition(-222, -208);
		vs_board.addChild(player_bg_left);
		playericons = new TextureRegion[] { atlaEnd.findRegion("player1"),
				atlaEnd.findRegion("player2"), atlaEnd.findRegion("player0") };
		player_icon_left = Utils.bt(playericons[0], BUTTON_ID_ICON_LEFT, this);
		player_icon_left.captureScale = 1.2f;
		player_icon_right = Utils.bt(playericons[1], BUTTON_ID_ICON_RIGHT,
				this);
		player_icon_right.captureScale = 1.2f;
		button_chat = Utils.bt(atlaEnd.findRegion("btchat"),
				BUTTON_ID_CHATGAME, this);
		button_chat.insideScale = 1.2f;
		button_chat.captureScale = 2.0f;
		progress_bg_left = new ImageSprite(atlaEnd.findRegion("iconbg1"));
		progress_bg_right = new ImageSprite(atlaEnd.findRegion("iconbg1"));
		progress_left = new ProgressCircleSprite(atlaEnd.findRegion("iconbg2"));
		progress_right = new ProgressCircleSprite(atlaEnd.findRegion("iconbg2"));
		progress_left.setProgress(0);
		progress_right.setProgress(0);

		flashleft = new ImageSprite(atlaEnd.findRegion("brightly_player_left"));
		flashleft.setPosition(-222.5f, -208);
		flashright = new ImageSprite(
				atlaEnd.findRegion("brightly_player_right"));
		flashright.setPosition(170.5f, -208);

		button_chat.setPosition(-200, -227);
		player_icon_left.setPosition(-213 - 122, -208);
		progress_bg_left.setPosition(-213 - 122, -208);
		progress_left.setPosition(-213 - 122, -208);
		player_icon_right.setPosition(169 + 113, -208);
		progress_bg_right.setPosition(169 + 113, -208);
		progress_right.setPosition(169 + 113, -208);

		vs_board.addChild(progress_bg_left);
		vs_board.addChild(progress_bg_right);
		vs_board.addChild(button_chat);
		vs_board.addChild(progress_left);
		vs_board.addChild(progress_right);
		vs_board.addChild(player_icon_left);
		vs_board.addChild(player_icon_right);
		vs_board.addChild(flashleft);
		vs_board.addChild(flashright);

		// The lighting pair brackets the two ball panels, so within vs_board only their icons are
		// drawn lit.
		vs_board.addChild(enableLight);
		potballleft = new SimpleContainer(20);
		potballleft.x = -200 - 100;
		potballleft.y = -208;
		vs_board.addChild(potballleft);
		potballright = new SimpleContainer(20);
		potballright.x = 169 + 77;
		potballright.y = -208;
		vs_board.addChild(potballright);
		vs_board.addChild(disableLight);

		// Two chat bubbles: x = i*360 - 185 gives -185 for the local player and 175 for the
		// opponent. _showChatX replaces the placeholder text before any bubble is shown.
		for (int i = 0; i < 2; i++) {
			chat_text[i] = new BitmapFontSprite(chatPanelFont);
			chat_text[i].setPosition(i * (ITEM_WIDTH + 110) - 185, -176);
			chat_text[i].setText("mayadk!!");
			chat_text[i].setColor(0, 0, 0, 1);
			chat_text[i].anchor = 5;

			chat_bg[i] = new NinePatchSprite(atlaEnd.createPatch("bgchat"), i
					* (ITEM_WIDTH + 110) - 185, -180, 100, 40);
			vs_board.addChild(chat_bg[i]);
			vs_board.addChild(chat_text[i]);

		}

		image_connection_is_slow = new ImageSprite(atlaEnd.findRegion("textcon"));
		image_connection_is_slow.setPosition(200, 215);
		addChild(image_connection_is_slow);

		BitmapFont mistral22 = PoolHelper
				.loadBitmapFont(
						"mistral22.fnt",
						PoolHelper
								.loadTextureAtlas("matching.pack")
								.findRegion("mistral22"));
		coin_center_bg = new ImageSprite(atlaEnd.findRegion("bgrect0"));
		coin_center = new ImageSprite(atlaEnd.findRegion("iconcoinb"));
		text_coin_center = new BitmapFontSprite(mistral22);
		text_coin_center.anchor = 5;
		text_coin_center.setText("200");
		text_coin_center.setPosition(0, 27);
		coin_center.setPosition(0, -8);
		// Coin badge shown in PVP and scaled to 0.6. setRule sets its number from contest_type.
		container_center = new SimpleContainer(3);
		container_center.setPosition(-23, -210);
		container_center.scaley = container_center.scalex = 0.6f;
		addChild(container_center);
		container_center.addChild(coin_center_bg);
		container_center.addChild(coin_center);
		container_center.addChild(text_coin_center);

		button_pause = new ButtonSprite(atlaEnd.findRegion("pause2"));
		button_pause.setPosition(-27, -212);
		button_pause.id = BUTTON_ID_PAUSE;
		button_pause.handler = this;
		addChild(button_pause);

		gameAll = new SimpleContainer(40);
		addChild(gameAll);
		hole_effect_texture[0] = atlaEnd.findRegion("effect_hole_not_available");
		hole_effect_texture[1] = atlaEnd.findRegion("effect_minus_ball");
		hole_effect_texture[2] = atlaEnd.findRegion("effect_add_cue");

		for (int i = 0; i < 6; i++) {
			hole_effect[i] = new HoleEffectSprite(hole_effect_texture[0]);
			gameAll.addChild(hole_effect[i]);
		}
		// The table window is 669 by 369. onTouchDown uses windoww plus windowx as the right edge
		// past which a touch does not start a stick drag.
		table = new PoolTable(this, this);
		table.x = -27;
		table.y = 1;
		table.windoww = 669;
		table.windowh = 369;

		gameAll.addChild(table);

		strengthbar = new StrengthBar(PoolHelper.loadTexture(R.drawable.power),
				this);
		strengthbar.setPosition(335.5f, 1.5f + 9);

		gameAll.addChild(strengthbar);

		stickShadow = new PoolStick(atlaEnd.findRegion("stickshadow"), this);
		gameAll.addChild(stickShadow);

		stick = new PoolStick(atlaEnd.findRegion("stick1"), this);
		gameAll.addChild(stick);

		aimLine = new AimLine(PoolHelper.loadTexture(R.drawable.brokenline));
		aimLine.setVisible(false);
		gameAll.addChild(aimLine);

		outLine = new AimLine(PoolHelper.loadTexture(R.drawable.brokenline));
		outLine.setVisible(false);
		gameAll.addChild(outLine);

		aimBall = new ImageSprite(atlaEnd.findRegion("brokenlineball"));
		aimBall.setVisible(false);
		gameAll.addChild(aimBall);

		freeball = new ImageSprite(atlaEnd.findRegion("freeball"));
		freeball.setVisible(false);
		gameAll.addChild(freeball);

		freeball_na = new ImageSprite(atlaEnd.findRegion("fobbidden"));
		freeball_na.setVisible(false);
		gameAll.addChild(freeball_na);

		// Small contact-point marker, visible from the start. tick moves it 16 pixels per unit of
		// aimPx and aimPy around the spin button.
		aimPosition = new ImageSprite(
				atlaEnd.findRegion("contactpoint_small"));
		aimPosition.setVisible(true);
		gameAll.addChild(aimPosition);

		bigPBall = new ImageSprite(atlaEnd.findRegion("whitepool"));
		bigPBall.setVisible(false);
		gameAll.addChild(bigPBall);

		bigPPosition = new ImageSprite(atlaEnd.findRegion("contactpoint_big"));
		bigPPosition.setVisible(false);
		gameAll.addChild(bigPPosition);

		honorsTexture = new Texture[] {
				PoolHelper.loadTexture(R.drawable.honor_gold),
				PoolHelper.loadTexture(R.drawable.honor_silver),
				PoolHelper.loadTexture(R.drawable.honor_copper) };
		honor = new ImageSprite(honorsTexture[0]);
		honor.setVisible(false);
		addChild(honor);
		TextureAtlas.AtlasRegion rn = atlaEnd.findRegion("result_youwin");
		result_win = new ImageSprite(rn);
		addChild(result_win);
		result_win_width = rn.getRegionSrcWidth();
		result_win_height = rn.getRegionSrcHeight();

		reward_container = new SimpleContainer(MAX_REWARD_CONTAINER_CAPACITY);
		addChild(reward_container);

		// Scrolling list of chat phrases with a row height of 50. It is shown by the chat button
		// and hidden after a phrase is picked or a touch lands outside it.
		chat_container = new ScrollVContainer(70, this);
		chat_container.y = -40;
		chat_container.x = -200;
		chat_container.windowh = WINDOW_HEIGHT;
		chat_container.windoww = ITEM_WIDTH;

		NinePatchSprite background = new NinePatchSprite(
				atlaEnd.createPatch("test"), ITEM_WIDTH + 2,
				WINDOW_HEIGHT + 4);
		background.setPosition(-1, -1);
		chat_container.setBackground(background);
		TextureAtlas.AtlasRegion region = atlaEnd.findRegion("bgchatitem");
		// One row per Var.chat phrase, with id BUTTON_ID_CHAT + i. normalAlpha is 0, so a row is
		// invisible until touched, when insideAlpha makes it show.
		for (int i = 0; i < Var.chat.length; i++) {
			ButtonSprite bs = new ButtonSprite(region);
			bs.insideAlpha = 1.0f;
			bs.insideScale = 1.2f;
			bs.normalAlpha = 0;
			bs.captureScale = 1.3f;
			bs.setColor(0, 0, 0, 0);
			bs.handler = this;
			bs.id = i + BUTTON_ID_CHAT;
			// Row centre y = i*50 - 150 + 25, so row 0 sits at -125, row 1 at -75, and so on down
			// the 300-pixel window.
			bs.setPosition(0, (i) * ITEM_HEIGHT - WINDOW_HEIGHT / 2
					+ ITEM_HEIGHT / 2);
			chat_container.addChild(bs, ITEM_HEIGHT);
		}

		for (int i = 0; i < Var.chat.length; i++) {
			BitmapFontSprite chat_item_text = new BitmapFontSprite(
					chatPanelFont);
			chat_item_text.anchor = 5;
			chat_item_text.setText(Var.chat[i]);
			chat_item_text.setPosition(0, (i) * ITEM_HEIGHT - WINDOW_HEIGHT / 2
					+ ITEM_HEIGHT / 2 - 3);
			chat_container.addChild(chat_item_text, ITEM_HEIGHT);
		}
		addChild(chat_container);

		// Pause menu buttons at y = i*60 - 14: continue at -14, back to menu at 46, play again at
		// 106.
		pauseMenu = new SimpleContainer(10);
		pauseMenu.setVisible(false);
		addChild(pauseMenu);

		ImageSprite pause = new ImageSprite(atlaEnd.findRegion("pause"));
		pause.setPosition(-26, -82);
		pauseMenu.addChild(pause);

		button_game_pause = new ButtonSprite[3];
		button_game_pause[0] = new ButtonSprite(
				atlaEnd.findRegion("button_end_continue"));
		button_game_pause[0].id = BUTTON_ID_CONTINUE;
		button_game_pause[1] = new ButtonSprite(
				atlaEnd.findRegion("button_end_backtomenu"));
		button_game_pause[1].id = BUTTON_ID_BACKTOMENU;
		button_game_pause[2] = new ButtonSprite(
				atlaEnd.findRegion("button_end_playagain"));
		button_game_pause[2].id = BUTTON_ID_REPLAY;
		for (int i = 0; i < 3; i++) {
			button_game_pause[i].setPosition(-32, i * 60 - 14);
			button_game_pause[i].handler = GameScene.this;
			button_game_pause[i].insideAlpha = 1.2f;
			button_game_pause[i].captureScale = 1.5f;
			pauseMenu.addChild(button_game_pause[i]);
		}

		gameEndMenu = new SimpleContainer(21);
		gameEndMenu.setVisible(false);
		addChild(gameEndMenu);

		time_up_title = new ImageSprite(atlaEnd.findRegion("result_timesup"));
		time_up_title.setPosition(-32, -95);
		gameEndMenu.addChild(time_up_title);

		you_win_title = new ImageSprite(atlaEnd.findRegion("result_youwin"));
		you_win_title.setPosition(-32, -100);
		gameEndMenu.addChild(you_win_title);
		you_win_title.setVisible(false);

		you_lose_title = new ImageSprite(atlaEnd.findRegion("result_youlose"));
		you_lose_title.setPosition(-32, -100);
		gameEndMenu.addChild(you_lose_title);
		you_lose_title.setVisible(false);

		player_1_win_title = new ImageSprite(
				atlaEnd.findRegion("result_player1_win"));
		player_1_win_title.setPosition(-32, -100);
		gameEndMenu.addChild(player_1_win_title);
		player_1_win_title.setVisible(false);

		player_2_win_title = new ImageSprite(
				atlaEnd.findRegion("result_player2_win"));
		player_2_win_title.setPosition(-32, -100);
		gameEndMenu.addChild(player_2_win_title);
		player_2_win_title.setVisible(false);

		level_complete_title = new ImageSprite(
				atlaEnd.findRegion("result_level_completed"));
		level_complete_title.setPosition(-32, -110);
		gameEndMenu.addChild(level_complete_title);
		level_complete_title.setVisible(false);

		level_failed_title = new ImageSprite(
				atlaEnd.findRegion("result_level_failed"));
		level_failed_title.setPosition(-32, -100);
		gameEndMenu.addChild(level_failed_title);

		level_score_bg = new ImageSprite(atlaEnd.findRegion("result_bg_score"));
		level_score_bg.setPosition(-32, -51);
		gameEndMenu.addChild(level_score_bg);
		level_score_bg.setVisible(false);

		game_over_score = new IntegerSprite("", score_font, 6);
		game_over_score.setFillZero(false);
		game_over_score.anchor = 0;
		game_over_score.x = -38;
		game_over_score.y = -68;
		gameEndMenu.addChild(game_over_score);

		for (int i = 0; i < 3; i++) {
			star_got[i] = new ImageSprite(PoolHelper.loadTexture(R.drawable.star_big));
			gameEndMenu.addChild(star_got[i]);
			star_got[i].setVisible(true);
		}
		star_got[0].setPosition(star_got_x[0], star_got_y[0]);
		star_got[1].setPosition(star_got_x[1], star_got_y[1]);
		star_got[2].setPosition(star_got_x[2], star_got_y[2]);
		rn = atlaEnd.findRegion("result_newbest");
		width_newbest = rn.getRegionSrcWidth();
		height_newbest = rn.getRegionSrcHeight();
		newbest = new ImageSprite(rn);
		newbest.setPosition(96 + 2 + 100, -134 + 24);
		gameEndMenu.addChild(newbest);

		continue_a = atlaEnd.findRegion("button_end_continue");
		continue_b = atlaEnd.findRegion("button_end_continuex");
		// Slot 0 is replay, 1 back to menu, 2 continue and 3 play again (also using the replay
		// id). setGameEndButton decides which slots show and where.
		button_game_end = new ButtonSprite[4];

		button_game_end[0] = new ButtonSprite(
				atlaEnd.findRegion("button_end_replay"));
		button_game_end[0].id = BUTTON_ID_REPLAY;
		button_game_end[1] = new ButtonSprite(
				atlaEnd.findRegion("button_end_backtomenu"));
		button_game_end[1].id = BUTTON_ID_BACKTOMENU1;
		button_game_end[2] = new ButtonSprite(
				atlaEnd.findRegion("button_end_continue"));
		button_game_end[2].id = BUTTON_ID_END_CONTINUE;
		button_game_end[3] = new ButtonSprite(
				atlaEnd.findRegion("button_end_playagain"));
		button_game_end[3].id = BUTTON_ID_REPLAY;

		for (int i = 0; i < 4; i++) {
			button_game_end[i].handler = GameScene.this;
			button_game_end[i].insideAlpha = 1.2f;
			button_game_end[i].captureScale = 1.5f;
			gameEndMenu.addChild(button_game_end[i]);
		}
		// Pool of 50 sparks. alloc returns null once all are in use, which ends the emit loops
		// early.
		particle = new StaticImageParticle(50,
				 PoolHelper.loadTexture(R.drawable.spark));
		particle.update = true;
		addChild(particle);

		// Regions are matched by position to the characters of "()0123456789" in setRegion, so
		// their order must follow that string.
		TextureRegion[] digitRegions = new TextureRegion[12];
		digitRegions[0] = atlaEnd.findRegion("(");
		digitRegions[1] = atlaEnd.findRegion(")");
		digitRegions[2] = atlaEnd.findRegion("0");
		digitRegions[3] = atlaEnd.findRegion("1");
		digitRegions[4] = atlaEnd.findRegion("2");
		digitRegions[5] = atlaEnd.findRegion("3");
		digitRegions[6] = atlaEnd.findRegion("4");
		digitRegions[7] = atlaEnd.findRegion("5");
		digitRegions[8] = atlaEnd.findRegion("6");
		digitRegions[9] = atlaEnd.findRegion("7");
		digitRegions[10] = atlaEnd.findRegion("8");
		digitRegions[11] = atlaEnd.findRegion("9");
		free_count = new TextRegionFontSprite(null);
		free_count.setRegion(digitRegions, "()0123456789");
		free_count.x = 64 + 6;
		free_count.y = 42 + 54;
		gameEndMenu.addChild(free_count);

		TextureAtlas.AtlasRegion regionb = atlaEnd.findRegion("bg");
		TextureRegion[] priceRegions = new TextureRegion[] { atlaEnd.findRegion("pc"),
				atlaEnd.findRegion("p1"), atlaEnd.findRegion("p4"),
				atlaEnd.findRegion("p9") };
		panel_shop = new SimpleContainer(13);
		ImageSprite shop_title = new ImageSprite(atlaEnd.findRegion("title"));
		shop_title.setPosition(-25, -110);
		panel_shop.addChild(shop_title);
		// The shop is a 3-by-2 grid: x at -200, 0 and 200 (shifted by -25 for the buttons) and y
		// at -20 and 90.
		float[] xx = new float[] { -200, 0, 200, -200, 0, 200 };
		float[] yy = new float[] { -20, -20, -20, 90, 90, 90 };
		String[] prices = new String[] { "c1", "c4", "c9", "c19", "c49", "c99" };
		for (int i = 0; i < 6; i++) {
			button_sale[i] = new SaleButton(regionb, atlaEnd.findRegion("s"
					+ i), priceRegions, "c149");
			button_sale[i].id = i + BUTTON_SALE_0;
			button_sale[i].setText(prices[i]);
			button_sale[i].insideScale = 1.1f;
			button_sale[i].handler = GameScene.this;
			button_sale[i].setPosition(xx[i] - 25, yy[i]);
			panel_shop.addChild(button_sale[i]);

		}
		// The badge goes on buttons 1 to 5 only; the first shop button has none.
		TextureAtlas.AtlasRegion region_adfree = atlaEnd.findRegion("ttadfree");
		for (int i = 1; i < 6; i++) {
			ImageSprite badge = new ImageSprite(region_adfree);
			badge.setPosition(10 + xx[i], yy[i] - 18 * 2);
			panel_shop.addChild(badge);
		}

		addChild(panel_shop);

		TextureAtlas atlas_guide = PoolHelper.loadTextureAtlas("guide.pack");
		// Segment i sits at y = i*30 - 70, so 0 is the top segment and 6 the bottom.
		for (int i = 0; i < 7; i++) {
			pouler[i] = new ImageSprite(atlas_guide.findRegion("pouler2"));
			pouler[i].setPosition(335.5f,
					i * 30 - 70);
			pouler[i].setVisible(false);
			addChild(pouler[i]);
		}
		poulerbg = new ImageSprite(atlas_guide.findRegion("pouler1"));
		poulerbg.setPosition(335.5f, 10.5f);
		poulerbg.setVisible(false);
		addChild(poulerbg);

		sprite_hand = new ImageSprite(atlas_guide.findRegion("finger"));
		sprite_hand.setVisible(false);
		addChild(sprite_hand);

		region_a = atlas_guide.findRegion("text1");
		region_b = atlas_guide.findRegion("text2");
		region_c = atlas_guide.findRegion("text3");
		upper_words = new ImageSprite(region_a);
		upper_words.setPosition(0, -130);
		upper_words.setVisible(false);
		addChild(upper_words);

		guideback = new ImageSprite(atlas_guide.findRegion("guideback"));
		guideback.setPosition(-39, 58);
		guideback.setVisible(false);
		addChild(guideback);

		button_guide = new ButtonSprite(atlaEnd.findRegion("button_guide"));
		button_guide.id = BUTTON_ID_GUIDE;
		button_guide.handler = GameScene.this;
		button_guide.insideAlpha = 0.6f;
		button_guide.captureScale = 1.3f;
		button_guide.setPosition(-84 + 416, -212);
		addChild(button_guide);
	}

	/**
	 * Shared counter in Main.gameTimes: each call adds 2 when i is 3 and 3 otherwise. Reaching 6
	 * takes 6 away and, only if Main.rated, opens the feature screen. Two calls with i = 1 give 3
	 * then 6, which triggers; three calls with i = 3 give 2, 4, 6.
	 */
	private void CheckAndShowFeatureScreen(int i) {
		if (i == 3) {
			Main.gameTimes += 2;
		} else {
			Main.gameTimes += 3;
		}
		if (Main.gameTimes >= 6) {
			Main.gameTimes -= 6;
			if (Main.rated) {
				main.showFeatureScreen();
			}
		}
	}

	/**
	 * Both preference readers use the "Highscore" file with a default of 0 when the key is absent.
	 */
	private int _getStickChoosed() {
		SharedPreferences pref = main.getSharedPreferences("Highscore",
				Context.MODE_PRIVATE);
		return pref.getInt("STICK", 0);
	}

	private int _getTableChoosed() {
		SharedPreferences pref = main.getSharedPreferences("Highscore",
				Context.MODE_PRIVATE);
		return pref.getInt("TABLE", 0);
	}

	/**
	 * Pops the front of one side's chat queue and shows it as a bubble: 0.2 s fade-in, 1.6 s hold,
	 * 0.1 s fade-out. The background's sequence ends by calling this method again, so the queue
	 * drains one bubble about every 1.9 s. An empty queue hides the bubble, and showChat reads
	 * that hidden state as idle.
	 */
	private void _showChatX(final int side) {
		LogUtils.out("=============show chat: " + pending_chat_top[side] + "  "
				+ side);
		if (pending_chat_top[side] <= 0) {
			chat_text[side].setVisible(false);
			chat_bg[side].setVisible(false);
			return;
		}

		// The queue is popped by shifting: [3, 7, 2] with length 3 gives ind = 3 and leaves [7, 2]
		// with length 2.
		int ind = pending_chat[side][0];
		pending_chat_top[side]--;
		for (int i = 0; i < pending_chat_top[side]; i++) {
			pending_chat[side][i] = pending_chat[side][i + 1];
		}
		chat_text[side].setVisible(true);
		chat_bg[side].setVisible(true);
		chat_text[side].clearActions();
		chat_bg[side].clearActions();
		if (ind == -1) {
			chat_text[side].setText("...");

		} else {
			chat_text[side].setText(Var.chat[ind]);
		}
		// The bubble is 34 pixels wider than the text, 100 pixels at minimum, and 42 pixels high.
		float w = chat_text[side].getWidth() + 34;
		chat_bg[side].setWidthAndHeight(w > 100 ? w : 100, 42);
		chat_text[side].setAlpha(0);
		chat_bg[side].setAlpha(0);
		chat_text[side].action(Sequence.$(new Action[] { FadeIn.$(0.2f),
				Delay.$(time_delay), FadeOut.$(0.1f) }));
		// Only the background's sequence carries the chaining step; the text runs the same
		// timings, so both fade together.
		chat_bg[side].action(Sequence.$(new Action[] { FadeIn.$(0.2f),
				Delay.$(time_delay), FadeOut.$(0.1f),
				RunnableAction.$(new Runnable() {

					@Override
					public void run() {
						_showChatX(side);
					}
				}) }));
	}

	/**
	 * Chooses the stick of player p (0 for the local side, any other value for the opponent) and
	 * sets the cue power from its force. rule must be a PVP8Ball, or the cast throws. Force 5
	 * gives 4000 + 2000*0.5 = 5000, and force 10 gives 6000.
	 */
	private void changeStick(int p) {
		ItemManager itemManager = ItemManager.getInstance();
		stick_current_index = itemManager.getStickIndex(p == 0 ? 0 : 1);
		// An index outside Var.stick_aim falls back to stick 0, so later lookups in stick_aim and
		// stick_force stay in range.
		if (stick_current_index < 0 || stick_current_index >= Var.stick_aim.length)
			stick_current_index = 0;
		((PVP8Ball) rule).setMaxStrength(4000 + 2000 * (1f
				* Var.stick_force[stick_current_index] / 10));

		stick.setTextureRegion(PoolHelper.loadTextureAtlas("gameendbutton.pack")
				.findRegion("stick" + stick_current_index));

	}

	private void hideArcadeGameEndSprites() {
		level_complete_title.setVisible(false);
		level_failed_title.setVisible(false);
		level_score_bg.setVisible(false);
		game_over_score.setVisible(false);
		for (int i = 0; i < 3; i++) {
			star_got[i].setVisible(false);
		}
	}

	private void hideVsComputerGameEndSprites() {
		you_win_title.setVisible(false);
		you_lose_title.setVisible(false);
	}

	private void hideVsPlayerGameEndSprites() {
		player_1_win_title.setVisible(false);
		player_2_win_title.setVisible(false);
	}

	/**
	 * Tests whether a touch hits the aim-button band. It holds only while btAimLeft is visible,
	 * and sets dAngle as a side effect. x is shifted by 28 to centre on the buttons; the band is y
	 * > 190 with |x| between 64 and 204. A touch at (100, 220) gives 128, so the band is hit and
	 * dAngle becomes +0.01.
	 */
	private boolean isInAdjust(float x, float y) {
		boolean rt = false;
		if (!btAimLeft.isVisible()) {
			return rt;
		}
		x += 28;
		float xx = Math.abs(x);
		if (y > 190 && xx > 64 && xx < 204) {
			if (x > 0) {
				dAngle = 0.01f;
			} else {
				dAngle = -0.01f;
			}
			rt = true;
		}

		return rt;
	}

	/**
	 * Starts the medal animation that tick plays: the chosen medal appears at the table's centre
	 * at full alpha, honortime restarts and sound 4 plays. honortype keeps the medal for
	 * addHonorScore once the animation's first phase ends.
	 */
	private void resetHonor(int i) {
		honortype = i;
		honor.setTexture(honorsTexture[i]);
		honor.setX(table.x);
		honor.setY(table.y);
		honor.setVisible(true);
		honor.setAlpha(1);
		honortime = 0;
		SoundManager.getInstance().playSound(4);
		CheckAndShowFeatureScreen(1);
	}

	/**
	 * The icon starts at four times its size and alpha 0.25. tick then raises the alpha and sets
	 * size = source / alpha, so it shrinks to normal as it becomes opaque.
	 */
	private void resetNewBestIcon() {

		newbest.setWidth(width_newbest * 4);
		newbest.setHeight(height_newbest * 4);
		newbest.setAlpha(0.25f);
	}

	/**
	 * honortype is reused as the index of the next star and starts at 0. When stars were earned,
	 * all end buttons are hidden so that tick can show them only after the last star lands.
	 */
	private void resetStars(int i) {
		star_count = i;
		for (int ii = 0; ii < 3; ii++) {
			star_got[ii].setVisible(false);
		}
		honortype = 0;

		if (i > 0) {
			button_game_end[1].setVisible(false);
			button_game_end[2].setVisible(false);
			button_game_end[3].setVisible(false);
			button_game_end[0].setVisible(false);
		}
	}

	/**
	 * Lays out the end-screen buttons. With MODE_VS and no continue, replay and back show at -10
	 * and 52. With continue, replay, back and continue show, plus the free-continue count. Any
	 * other mode shows continue, back and play again at 5, 65 and 125.
	 */
	private void setGameEndButton(int mode, boolean can_continue) {
		free_count.setVisible(false);
		if (mode == MODE_VS) {
			if (!can_continue) {
				button_game_end[2].setVisible(false);
				button_game_end[3].setVisible(false);
				button_game_end[0].setVisible(true);
				button_game_end[1].setVisible(true);

				button_game_end[0].setPosition(-32, -10);
				button_game_end[1].setPosition(-32, 52);

			} else {
				// The free-continue count is clamped to 0..999 before display, so 1500 shows as
				// "(999)".
				free_count.setVisible(true);
				long cnt = main.free_count;
				if (cnt < 0) {
					cnt = 0;
				}
				if (cnt > 999) {
					cnt = 999;
				}
				free_count.setText("(" + cnt + ")");
				button_game_end[3].setVisible(false);

				button_game_end[0].setVisible(true);
				button_game_end[1].setVisible(true);
				button_game_end[2].setVisible(true);
				button_game_end[2].setTextureRegion(continue_b);

				button_game_end[0].setPosition(-32, -14);
				button_game_end[1].setPosition(-32, 46);
				button_game_end[2].setPosition(-32, 106);

			}
		} else {
			button_game_end[0].setVisible(false);
			button_game_end[1].setVisible(true);
			button_game_end[2].setVisible(true);
			button_game_end[3].setVisible(true);
			button_game_end[2].setTextureRegion(continue_a);

			button_game_end[2].setPosition(-32, 5);
			button_game_end[1].setPosition(-32, 65);
			button_game_end[3].setPosition(-32, 125);

		}
	}

	/**
	 * Passing true always hides the slow-connection image. Only a real change is stored, and only
	 * a change to false hides the strength bar; becoming true does not show it again.
	 */
	private void setTouchable(boolean touchable) {
		if (touchable == true) {
			image_connection_is_slow.setVisible(false);
		}
		if (this.touchable != touchable) {
			this.touchable = touchable;
			if (!this.touchable) {
				showStrengthBar(false);
			}
		}

	}

	/**
	 * Queues a phrase for one side. An index outside Var.chat becomes -1 and is shown as "...". A
	 * phrase equal to the last one queued is dropped, as is any phrase arriving when the queue
	 * holds LENGTH_PENDING. If that side's bubble is hidden, display starts at once.
	 */
	private void showChat(int i, boolean me) {
		if (i < 0 || i >= Var.chat.length) {
			i = -1;
		}
		int side = me ? 0 : 1;
		// Only the newest queued entry is compared, so the same phrase can still appear twice with
		// another phrase between them.
		if (pending_chat_top[side] > 0 && pending_chat[side][pending_chat_top[side] - 1] == i)
			return;
		if (pending_chat_top[side] >= LENGTH_PENDING)
			return;

		if (pending_chat_top[side] < 0) {
			pending_chat_top[side] = 0;
		}
		pending_chat[side][pending_chat_top[side]++] = i;
		if (!chat_bg[side].isVisible()) {
			_showChatX(side);
		}

	}

	/**
	 * Rule to return to after the tutorial; when it is null, showGameEnd builds a practice game
	 * against the computer.
	 */
	public PoolRule last_rule;
	/**
	 * Millisecond timer shared by the medal animation, the star reveal and the pause at the left
	 * end of the tutorial swing. Each of these resets it before use.
	 */
	long honortime;
	/**
	 * Medal type during the medal animation, set to -1 once its score is added. In level mode,
	 * resetStars and tick use it as the index of the next star.
	 */
	int honortype;
	public PoolRule rule;

	private int camp;
	private List<PoolProto.CCBall> ballPos;

	/**
	 * Called from tick on every frame while the round is over, no reward popup remains and neither
	 * the end menu nor the shop shows. The tutorial and PVP branches return without showing
	 * gameEndMenu, so they run again each frame; the PVP win branch uses this as its animation
	 * loop. Every other branch fills the end menu and shows it, which stops further calls.
	 */
	private void showGameEnd(long elapsed_milliseconds) {
		if (mode == MODE_TUTORIAL) {
			main.guideShowed = true;
			main.savePreference();

			// With no earlier rule, the tutorial moves straight into a practice game against the
			// computer, using the menu's difficulty, one human player and player 0 to start.
			if (last_rule == null) {
				RuleImplBase.isPractice = true;
				Vsai8Ball rule = new Vsai8Ball();
				rule.difficulty = main.menu_scene.difficulty;
				VsaiRuleBase.not_ai_player_count = 1;
				setRule(rule);
				table.getRoundState().currentPlayer = 0;
			} else {
				setRule(last_rule);
			}
			// A GREAT popup is queued as the reward for finishing the tutorial, if the queue has
			// room.
			if (pending_reward_count < LENGTH_PENDING)
				pending_reward_array[pending_reward_count++] = TEXTURE_GREAT;
			return;
		} else if (mode == MODE_VS) {
			int winner_type = rule.getPlayerType(table.roundstate.winner);
			if (rule.isPVPMode()) {
				// The round ended while our own shot is still waiting for an answer, so input is
				// locked and the result waits for a later frame.
				if (table.roundstate.currentPlayer == 0 && last_shoot_request_id != -1) {
					setTouchable(false);
					return;
				}
				// A PVP loss goes straight to the matching scene's result page, with no banner.
				if (winner_type != PoolRule.PLAYER_TYPE_PLAYER) {
					ItemManager.getInstance().is_win = false;
					MatchingScene.scene_current = MatchingScene.SCENE_GAMERESULT;
					main.gotoScene(Main.SCENE_MATCHING);
					return;
				}
				// The win banner fades in at 0.002 alpha per millisecond while its size is source
				// / alpha. From the 0.25 set in onRoundOver it starts at four times its size and
				// shrinks to normal in about 375 ms. At 0.95 it snaps to 1, plays sound 5 and arms
				// a shake of strength 8.
				float af = result_win.getAlpha();
				if (af < 1) {
					af += elapsed_milliseconds * 0.002f;
					if (af >= 0.95f) {
						af = 1;
						SoundManager.getInstance().playSound(5);
					}
					result_win.setAlpha(af);
					result_win.setWidth(result_win_width / af);
					result_win.setHeight(result_win_height / af);
					shakeTime = 0;
					shakeStrength = 8;
				} else {
					// The shake moves x with sin(π/2·t) and y with sin(t), so the two axes swing
					// at different rates. The phase advances 2.5 per millisecond and the strength
					// falls 0.02 per millisecond, so a strength of 8 lasts 400 ms.
					if (shakeStrength > 0) {
						shakeTime += elapsed_milliseconds * 2.5f;
						centerx = MathUtil.sin(1.5707964f * shakeTime)
								* shakeStrength;
						centery = MathUtil.sin(shakeTime) * shakeStrength;
						shakeStrength -= elapsed_milliseconds * 0.02f;
						// Forces every sprite to recommit so that the new centre offset applies to
						// the whole scene.
						SpriteBase.forceNeedRecommit = true;
					} else {
						centerx = centery = 0;
						// After the shake, shakeTime keeps counting plain milliseconds from where
						// the phase ended (400 ms × 2.5 = 1000), so the scene changes after about
						// 2000 ms more.
						shakeTime += elapsed_milliseconds;
						if (shakeTime <= 3000) {
							return;
						}
						ItemManager.getInstance().is_win = true;
						MatchingScene.scene_current = MatchingScene.SCENE_GAMERESULT;
						main.gotoScene(Main.SCENE_MATCHING);
						return;
					}
				}
				return;

			} else {
				main.showFeatureGame();
				CheckAndShowFeatureScreen(2);

				time_up_title.setVisible(false);
				newbest.setVisible(false);
				hideArcadeGameEndSprites();
				// Against the computer, the result is recorded under mode 0 for a 16-ball rule and
				// 1 otherwise. A loss also shows an interstitial ad on the UI thread.
				if (VsaiRuleBase.not_ai_player_count != 2) {
					int record_mode = rule.getBallCount() == 16 ? 0 : 1;
					int difficulty = ((VsaiRuleBase) rule).difficulty;
					if (winner_type == PoolRule.PLAYER_TYPE_PLAYER) {// WIN
						main.menu_scene.onWin(record_mode, difficulty);
					} else {
						main.menu_scene.onLose(record_mode, difficulty);
						main.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								AdsManager.getInstance(main)
										.showInterstitialGoogleAds(InterstitialAd.TYPE_LOSE);
							}
						});
					}
					hideVsPlayerGameEndSprites();

					you_win_title
							.setVisible(winner_type == PoolRule.PLAYER_TYPE_PLAYER);
					you_lose_title
							.setVisible(winner_type == PoolRule.PLAYER_TYPE_AI);
				} else {
					// With two human players, the title names the winner by seat index.
					hideVsComputerGameEndSprites();
					player_1_win_title
							.setVisible(table.roundstate.winner == 0);
					player_2_win_title
							.setVisible(table.roundstate.winner == 1);
				}
				setGameEndButton(MODE_VS, false);
			}
		} else if (mode == MODE_LEVEL) {
			// Winner 0 means the level was cleared. Any time left is added as 10000 points per
			// unit of restTime, so a restTime of 3 adds 30000.
			boolean is_win = table.roundstate.winner == 0;
			hideVsComputerGameEndSprites();
			hideVsPlayerGameEndSprites();
			time_up_title.setVisible(false);
			if (is_win) {
				SoundManager.getInstance().playSound(4);
				level_complete_title.setVisible(true);
				level_failed_title.setVisible(false);
				level_score_bg.setVisible(true);
				game_over_score.setVisible(true);
				game_over_score.alpha = 1.5f;
				if (table.roundstate.restTime > 0) {
					table.roundstate.playerScore[0] += table.roundstate.restTime * 10000;
				}
				game_over_score.setValue(table.roundstate.playerScore[0]);
				// The result of saveScore is taken as the star count, which starts the star reveal
				// in tick.
				resetStars(main.saveScore(table.roundstate.playerScore[0]));
			} else {
				// A failed level shows the versus layout with continue, so a free retry (or the
				// shop) is offered, along with an ad and the feature screen.
				level_complete_title.setVisible(false);
				level_failed_title.setVisible(true);
				game_over_score.setVisible(false);
				level_score_bg.setVisible(false);
				resetStars(0);
				setGameEndButton(MODE_VS, true);
				main.showFeatureGame();
				CheckAndShowFeatureScreen(3);
				main.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AdsManager.getInstance(main).showInterstitialGoogleAds(
								InterstitialAd.TYPE_LOSE);
					}
				});
			}
		} else {
			// Time mode: the score display keeps catching up to the final score, and saveScore's
			// return value decides whether the new-best icon is shown and animated. Practice games
			// skip both steps.
			main.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AdsManager.getInstance(main).showInterstitialGoogleAds(
							InterstitialAd.TYPE_LOSE);
				}
			});
			main.showFeatureGame();
			CheckAndShowFeatureScreen(1);
			hideVsComputerGameEndSprites();
			hideVsPlayerGameEndSprites();
			hideArcadeGameEndSprites();
			time_up_title.setVisible(true);
			if (!RuleImplBase.isPractice) {
				int s = table.roundstate.playerScore[0];
				// Catch-up rule used here and in tick: more than 200 behind, the display jumps 7 +
				// elapsed per frame; otherwise it moves 1 + elapsed/20; above the target it snaps
				// down. With 16 ms frames, 1000 toward 1500 moves 23 per frame.
				if (score.getValue() + 200 < s) {
					score.setValue(score.getValue()
							+ (7 + (int) elapsed_milliseconds));
				} else if (score.getValue() < s) {
					score.setValue(score.getValue() + 1
							+ (int) elapsed_milliseconds / 20);
				} else if (score.getValue() > s) {
					score.setValue(s);
				}
				boolean is_new_record = main.menu_scene.saveScore(s);
				newbest.setVisible(is_new_record);
				if (is_new_record) {
					resetNewBestIcon();
				}
			}
			setGameEndButton(MODE_VS, false);
		}
		// The rating prompt (dialog 7) shows once: the flag is set and saved before the dialog
		// opens.
		if (!Main.rated) {

			Main.rated = true;
			Main.app.savePreference();
			Main.app.showDialogX(7, true);

		}
		// Showing gameEndMenu is what stops tick from calling this method again.
		gameAll.setVisible(false);
		gameEndMenu.setVisible(true);
	}

	public boolean accept(int api) {
		// Accepts only this fixed set of api codes.
		return api == ApiCode.API_PVP_RESPONSE
				|| api == ApiCode.API_CAMP_RESPONSE
				|| api == ApiCode.API_CHAT_RESPONSE
				|| api == ApiCode.API_WIN_RESPONSE
				|| api == ApiCode.API_SHOOT_RESPONSE
				|| api == ApiCode.API_LEAVE_ROOM_RESPONSE
				|| api == ApiCode.API_EXCHANGE_TURN_RESPONSE;

	}

	/**
	 * Recomputes the aiming visuals, and only while the round waits for a shot. It places the
	 * stick and its shadow at the cue ball and puts the ghost ball along aimAngle at the distance
	 * found by the table. The aim line runs from 1.2 radii outside the cue ball to 1.2 radii
	 * before the ghost ball. The big spin ball is hidden on every call.
	 */
	public void calcAimTarget() {
		bigPBall.setVisible(false);
		bigPPosition.setVisible(false);
		if (table.roundstate.state != PoolRule.STATE_WAITING) {
			return;
		}

		// The distance returned is in table units, so the offset is scaled by the table's scale
		// when the ghost ball is placed.
		float l = table.calcAimTarget(aimAngle);
		aimTargetX = l * MathUtil.cos(aimAngle);
		aimTargetY = l * MathUtil.sin(aimAngle);

		PoolBall ball = table.balls[rule.getClickTarget(table.roundstate)];
		float x = table.x + ball.x * table.scalex;
		float y = table.y + ball.y * table.scaley;

		float radius = rule.getBallRadius() * table.scalex;

		stick.setPosition(x, y);
		stick.setAngle(aimAngle);

		stickShadow.setVisible(true);
		stickShadow.setPosition(x + 5, y + 7);
		stickShadow.setAngle(aimAngle);

		aimBall.setVisible(true);
		aimBall.setSize(radius * 2, radius * 2);

		aimBall.setPosition(x + aimTargetX * table.scalex, y + aimTargetY
				* table.scaley);

		float dx = radius * MathUtil.cos(aimAngle) * 1.2f;
		float dy = radius * MathUtil.sin(aimAngle) * 1.2f;
		// The line is hidden when, along x, the ghost ball lies within 2dx of the cue ball, as the
		// line's two ends would then cross. Example: radius 10 and angle 0 give dx = 12; a ghost
		// ball 20 pixels away gives (20 - 24)·12 < 0, so it is hidden. Only x is tested, so with
		// cos(angle) = 0 the product is 0 and the line shows.
		if ((aimBall.getX() - x - 2 * dx) * dx < 0) {
			aimLine.setVisible(false);
			outLine.setVisible(false);
		} else {
			aimLine.setVisible(true);
			aimLine.setLinePosition(x + dx, y + dy, aimBall.getX() - dx,
					aimBall.getY() - dy);
		}
		if (show_aim_out_line) {

			// In PVP the out line needs a stick with a positive aim value; with no stick chosen or
			// an aim of 0 or less it is hidden.
			int index = table.getLastAimBallIndex();
			if (rule.isPVPMode()
					&& (stick_current_index == -1 || Var.stick_aim[stick_current_index] <= 0)) {
				index = -1;
			}
			if (index == -1) {
				outLine.setVisible(false);
			} else {
				PoolBall nb = table.balls[index];
				x = table.x + nb.x * table.scalex;
				y = table.y + nb.y * table.scaley;
				dx = x - aimBall.getX();
				dy = y - aimBall.getY();
				float l2 = MathUtil.sqrt(dx * dx + dy * dy);
				// The out line starts 1.3 radii from the object ball's centre, in the direction
				// from the ghost ball to the object ball.
				dx = 1.3f * (dx / l2 * radius);
				dy = 1.3f * (dy / l2 * radius);

				// The line is factor times its 1.3-radius start offset long. Offline the factor is
				// 4; in PVP it is 4·aim/8, so a stick aim of 4 gives 2.
				float factor = 4;
				if (rule.isPVPMode()) {
					factor = 4f * Var.stick_aim[stick_current_index] / 8f;
				}
				outLine.setVisible(true);
				outLine.setLinePosition(x + dx, y + dy, x + dx + dx * (factor),
						y + dy + dy * (factor));

			}

		}
	}

	public float getAimAngle() {
		return aimAngle;
	}

	public float getAimStrength() {
		return aimStrength;
	}

	/**
	 * Hit test for the small spin button: a 64-by-64 square centred on (-28, 214) in centred
	 * screen coordinates.
	 */
	public boolean isInPBall(float x, float y) {
		x += 28;
		y -= 214;
		return Math.abs(x) < 32 && Math.abs(y) < 32;
	}

	public boolean isTouchable() {
		return touchable;
	}

	/**
	 * Converts the pocket position to screen coordinates. With show_aim_out_line on, it emits up
	 * to 16 sparks from the free particle pool. In level mode it also shows a "+num·1000" popup,
	 * and for num > 1 a combo popup with num; both use type 1 and last 600 ms. Three balls give
	 * "+3000" and a combo of "3".
	 */
	public void onBallIntoHole(int num, float px, float py) {

		px = table.scalex * px + table.x;
		py = table.scaley * py + table.y;
		if (show_aim_out_line) {
			for (int i = 0; i < 16; i++) {
				StaticImageParticle.ParticleSprite bs = this.particle.alloc();
				if (bs == null) {
					break;
				}
				bs.x = px;
				bs.y = py;
				bs.vx = 6 * (random.nextFloat() - 0.5f);
				bs.vy = 6 * (random.nextFloat() - 0.5f);
				bs.angle = random.nextFloat() * 360;
				bs.radiusx = bs.radiusy = 10 + random.nextFloat() * 5;
				bs.dismiss = 0.2f + random.nextFloat() * 1;
				bs.alpha = 1;
				bs.red = 0.4f + 0.8f * random.nextFloat();
				bs.blue = 0.4f + 0.8f * random.nextFloat();
				bs.green = 0.4f + 0.8f * random.nextFloat();
			}

		}

		// Popups are skipped outside level mode and once the container is full; the sparks above
		// have already been emitted by then.
		if (mode != MODE_LEVEL || reward_container.getCount() >= MAX_REWARD_CONTAINER_CAPACITY) {
			return;
		}
		int score = num * 1000;
		TextSprite t1 = new TextSprite(this.reward_font);
		t1.anchor = 5;
		t1.scaley = t1.scalex = 0.6f;
		t1.setText("+" + score);
		RewardSprite sp = new RewardSprite(null, t1, 0, 0, null, 0, 0);
		sp.setPosition(px, py);
		sp.setType(1);
		reward_container.addChild(sp);

		if (num > 1) {
			TextSprite t2 = new TextSprite(this.reward_font);
			t2.anchor = 5;
			t2.scaley = t2.scalex = 0.6f;
			t2.setText("" + num);
			RewardSprite sp2 = new RewardSprite(reward_texture[TEXTURE_COMBO],
					t2, -45, 0, null, 0, 0);
			sp2.setPosition(px + 15, py + 25);
			sp2.setType(1);
			reward_container.addChild(sp2);

		}

	}

	@Override
	public void onButtonClick(int id) {
		// Chat rows are checked first, since their ids start at BUTTON_ID_CHAT and would match
		// none of the cases below.
		if (id >= BUTTON_ID_CHAT) {
			LogUtils.out("chat with id:" + (id - BUTTON_ID_CHAT));
			showChat(id - BUTTON_ID_CHAT, true);
			chat_container.setVisible(false);
			return;
		}
		switch (id) {
		case BUTTON_ID_PAUSE: {
			pause();
			break;
		}
		case BUTTON_ID_GUIDE: {
			gameAll.setVisible(false);
			guideback.setVisible(true);
			break;
		}
		case BUTTON_ID_CHATGAME: {
			chat_container.setVisible(true);
			break;
		}
		case BUTTON_ID_CONTINUE: {
			resume();
			break;
		}
		case BUTTON_ID_ICON_LEFT: {
			((DialogProfile) Main.app.getDialog(3)).init(
					ItemManager.getInstance().getSelf(), true);
			Main.app.showDialogX(3, true);
			break;
		}
		case BUTTON_ID_ICON_RIGHT: {
			((DialogProfile) Main.app.getDialog(3)).init(
					ItemManager.getInstance().getOppo(), false);
			Main.app.showDialogX(3, true);
			break;
		}
		// After a cleared level this moves to the next level. After a failed one it spends a free
		// continue, restarts the round with six cues, and saves the new count. With no continue
		// left, the shop opens in place of the end menu.
		case BUTTON_ID_END_CONTINUE: {
			boolean win = table.roundstate.winner == 0;
			if (mode == MODE_LEVEL && win) {
				main.nextLevel();
			} else if (mode == MODE_LEVEL) {
				// The round state is reset, set to running, restarted through start and ticked
				// once with 0 ms; the round-state reset is then repeated before the cue count goes
				// back to 6.
				if (main.free_count > 0) {
					main.free_count--;
					main.saveCount(main.free_count);
					PoolRule.RoundState roundstate = table.roundstate;
					rule.resetRoundStateData(roundstate);
					roundstate.state = PoolRule.STATE_RUNNING;
					start();
					table.tick(0);
					rule.resetRoundStateData(roundstate);
					level_cue_count.setValue(6);
				} else {
					gameEndMenu.setVisible(false);
					panel_shop.setVisible(true);
				}
			}
			break;
		}
		case BUTTON_ID_BACKTOMENU1: {
			if (rule instanceof LevelRule) {
				main.backToLevelLayer();
			} else {
				main.gotoScene(Main.SCENE_MENU);
			}
			break;
		}
		// The confirm dialog must be built on the UI thread. Its answer comes back to this method
		// later through lastButtonId.
		case BUTTON_ID_BACKTOMENU: {
			main.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showConfirmDialog();
				}
			});
			break;
		}

		// Leaving a time-mode game that is not practice saves the current score first.
		case BUTTON_ID_YES: {

			if (rule instanceof LevelRule) {
				main.backToLevelLayer();
			} else {
				if (!TimeRuleBase.isPractice) {
					main.menu_scene.saveScore(table.roundstate.playerScore[0]);
				}
				main.gotoScene(Main.SCENE_MENU);
			}
			break;
		}
		case BUTTON_ID_REPLAY: {

			main.startGame(rule);
			main.hideFeatureGame();
			break;
		}
		case BUTTON_SALE_0:
		case BUTTON_SALE_1:
		case BUTTON_SALE_2:
		case BUTTON_SALE_3:
		case BUTTON_SALE_4:
		case BUTTON_SALE_5: {
			// The six sale buttons map to product numbers 100001 to 100006 in button order.
			main.shopping(100001 + (id - BUTTON_SALE_0));

			break;
		}
		}

	}

	/**
	 * Back handling in order: close the guide; from the shop return to the end menu with the
	 * continue layout; from the end menu leave to the level list or the main menu; otherwise
	 * toggle pause. It returns true in every case.
	 */
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent keyEvent) {
		LogUtils.out("game scene on key back");
		if (guideback.isVisible()) {
			guideback.setVisible(false);
			gameAll.setVisible(true);
		} else {
			if (panel_shop.isVisible() || gameEndMenu.isVisible()) {
				if (panel_shop.isVisible()) {
					panel_shop.setVisible(false);
					gameEndMenu.setVisible(true);
					setGameEndButton(MODE_VS, true);
				} else {
					if (rule instanceof LevelRule) {
						main.backToLevelLayer();
					} else {
						main.gotoScene(Main.SCENE_MENU);
					}
				}
			} else {
				if (!paused)
					pause();
				else
					resume();
			}
		}
		return true;
	}

	/**
	 * Adds a ball icon to a side's panel, placed 100 table units per icon already there. Player 0
	 * grows to the right, and any other value selects the right panel, which grows to the left.
	 * With scalex 0.3, the third icon sits at x = 60 on the left or -60 on the right.
	 */
	public void onPotBall(final int player, final int ball) {
		float left = 100 * table.scalex;
		SimpleContainer panel;
		if (player == 0) {
			panel = potballleft;
			ballsPotList.add(ball);
		} else {
			panel = potballright;
			left = -left;
		}
		left = left * panel.getCount();

		BallSprite sp = new BallSprite(this.rule.getBallTexture(ball));
		sp.id = ball;
		sp.scale = rule.getBallRadius() * table.scalex;
		sp.setNeedRecommit();
		sp.x = left;
		panel.addChild(sp);
	}

	/**
	 * In PVP no icon is added here; resetPotBallList rebuilds the panels. Against a robot
	 * opponent, a pot has a 20% chance of a random chat from phrase indices 0 to 9. Outside PVP
	 * the ball's id goes to the icon overload.
	 */
	public void onPotBall(final int player, final PoolBall ball) {
		if (this.rule.isPVPMode()) {
			if (!ItemManager.is_oppo_robot)
				return;
			if (random.nextFloat() < 0.2f) {
				showChat(random.nextInt(10), false);
			}
		} else {
			onPotBall(player, ball.id);
		}
	}

	/**
	 * PVP: if the next turn is ours and no shot is pending, input and the strength bar come back;
	 * otherwise the slow-connection image shows. player_type 0 arms the win banner at four times
	 * its size for showGameEnd's zoom, and 1 or 2 queues balls as a reward code. Other rules
	 * always queue balls and, when player_type is 0 or more, show it as the cue count.
	 */
	@Override
	public void onRoundOver(final int player_type, int balls) {
		if (mode == MODE_TUTORIAL)
			return;
		if (rule.isPVPMode()) {
			LogUtils.out("on round over " + table.roundstate.currentPlayer
					+ "  " + last_shoot_request_id);
			if (table.roundstate.currentPlayer == 0) {
				if (last_shoot_request_id == -1) {
					setTouchable(true);
					showStrengthBar(true);
				} else {
					image_connection_is_slow.setVisible(true);
					time_shoot_response = 0;
				}
			}
			if (player_type == 0) {
				result_win.setVisible(true);
				result_win.setWidth(result_win_width * 4);
				result_win.setHeight(result_win_height * 4);
				result_win.setAlpha(0.25f);

			} else if (player_type == 1 || player_type == 2) {
				if (pending_reward_count < LENGTH_PENDING) {
					pending_reward_array[pending_reward_count++] = balls;
				}
			}

		} else {

			if (pending_reward_count < LENGTH_PENDING) {
				pending_reward_array[pending_reward_count++] = balls;
			}
			if (player_type >= 0) {
				if (player_type != level_cue_count.getValue()) {
					level_cue_count.setValue(player_type);
				}

			}
		}
	}

	/**
	 * Gives each touch to the first layer that wants it: the medal animation swallows all touches,
	 * then the guide, chat list, shop, end menu and pause menu are tried, then the HUD buttons,
	 * then aiming. Coordinates are centred on the layer with hwidth and hheight. It returns true
	 * whatever is hit.
	 */
	@Override
	public boolean onTouchDown(int id) {
		MotionService.MotionPoint point = MotionService.getPoint(id);
		float cx = point.x - hwidth;
		float cy = point.y - hheight;
		// While a medal animates, every touch is consumed without effect.
		if (honor.isVisible()) {
			return true;
		}

		if (guideback.isVisible()) {
			guideback.setVisible(false);
			gameAll.setVisible(true);
			return true;
		}

		if (chat_container.isVisible()) {
			if (chat_container.isInside(cx, cy)) {
				MotionService.startMotion(id, chat_container, hwidth, hheight);
			} else {
				chat_container.setVisible(false);
			}
			return true;
		}

		if (panel_shop.isVisible()) {
			for (int i = 0; i < 6; i++) {
				if (button_sale[i].isInside(cx, cy)) {
					MotionService.startMotion(id, button_sale[i], hwidth,
							hheight);
				}
			}
			return true;
		}

		if (gameEndMenu.isVisible()) {
			for (int i = 0; i < button_game_end.length; i++) {
				if (button_game_end[i].isVisible()
						&& button_game_end[i].isInside(cx, cy)) {
					MotionService.startMotion(id, button_game_end[i], hwidth,
							hheight);
				}
			}
			return true;
		}

		if (paused) {
			int count = button_game_pause.length;
			for (int i = 0; i < count; i++) {
				if (button_game_pause[i].isInside(cx, cy)) {
					MotionService.startMotion(id, button_game_pause[i], hwidth,
							hheight);
				}
			}
		} else {
			if (button_guide.isInside(cx, cy)) {
				MotionService.startMotion(id, button_guide, hwidth, hheight);
				return true;
			}

			if (rule != null && rule.isPVPMode()) {
				if (button_chat.isInside(cx, cy)) {
					MotionService.startMotion(id, button_chat, hwidth, hheight);
					return true;
				}

				if (player_icon_right.isInside(cx, cy)) {
					MotionService.startMotion(id, player_icon_right, hwidth,
							hheight);
					return true;
				}

				if (player_icon_left.isInside(cx, cy)) {
					MotionService.startMotion(id, player_icon_left, hwidth,
							hheight);
					return true;
				}
			}

			LogUtils.out("touchable: " + touchable);
			if (!touchable) {
				return true;
			}
			if (button_pause.isInside(cx, cy)) {
				MotionService.startMotion(id, button_pause, hwidth, hheight);
				return true;
			}
			// Free-ball placement starts only on the human's turn. The touch counts as a confirm
			// attempt if it lands within 2.5 radii of the ball, and the step size starts at 5.
			if (table.roundstate.state == PoolRule.STATE_FREEBALL
					&& rule.getPlayerType(table.roundstate.currentPlayer) == PoolRule.PLAYER_TYPE_PLAYER) {
				PoolBall ball = table.balls[rule
						.getClickTarget(table.roundstate)];
				freeballtarget = ball;

				float bx = table.x + ball.x * table.scalex;
				float by = table.y + ball.y * table.scaley;
				float radius = ball.scale * table.scalex;

				bx = cx - bx;
				by = cy - by;
				freeballconfirming = bx * bx + by * by < 6.25f * radius
						* radius;

				dv = 5;
				MotionService.startMotion(id, freeBallMotionHandler, hwidth,
						hheight);

			}
			LogUtils.out("11111");
			if (table.roundstate.state == PoolRule.STATE_WAITING
					&& rule.getPlayerType(table.roundstate.currentPlayer) == PoolRule.PLAYER_TYPE_PLAYER) {
				LogUtils.out("22222" + cx + "  " + cy);
				// While the big spin ball is open, a touch drags the spin point. A tap on the
				// small spin button opens it; otherwise the aim buttons, the strength bar or a
				// stick drag are tried in that order.
				if (bigPBall.isVisible()) {
					if (currentBallMotionId == -1) {
						MotionService.startMotion(id, pBallHandler);
					}
				} else if (isInPBall(cx, cy)) {
					bigPBall.setVisible(true);
					bigPPosition.setVisible(true);
					bigPPosition.setPosition(aimPx * 100, aimPy * 100);
				} else if (isInAdjust(cx, cy)) {
					MotionService.startMotion(id, adjustHandler);
				} else if (strengthbar.isInside(cx, cy)) {
					LogUtils.out("strengthbar is visible: "
							+ strengthbar.isVisible());
					// The strength bar's motion uses the bar's top-left as its origin. Setting
					// aim_stable_for_time here freezes the tutorial's simulated strength.
					if (strengthbar.isVisible()) {
						MotionService.startMotion(id, strengthbar,
								strengthbar.getLeft() + hwidth,
								strengthbar.getTop() + hheight);
						aim_stable_for_time = true;
						touch_screened = true;
					}

				} else if (!(cx >= table.windoww + table.windowx)
						&& !stick.isMotioning()) {
					// Dragging the stick pivots around the cue ball's screen position; it needs a
					// touch left of the table window's right edge and no stick motion already
					// running.
					aim_stable_for_time = false;
					touch_screened = true;
					PoolBall ball = table.balls[rule
							.getClickTarget(table.roundstate)];
					MotionService.startMotion(id, stick, ball.x * table.scalex
							+ table.x + hwidth, ball.y * table.scaley
							+ table.y + hheight);
				}
			}
		}

		return true;
	}

	/**
	 * PVP games cannot pause and ask whether to leave instead. Other games pause only if not
	 * already paused, not ended and not in the tutorial.
	 */
	public void pause() {

		if (rule != null && rule.isPVPMode()) {
			showDialog(DIALOG_LEAVE_GAME);
		} else {
			if (!paused && table.roundstate.state != PoolRule.STATE_END
					&& mode != MODE_TUTORIAL) {
				paused = true;
				gameAll.setVisible(false);
				pauseMenu.setVisible(true);
				main.showFeatureGame();
			}
		}
	}

	public boolean paused() {
		return this.paused;
	}

	/**
	 * The queue is concurrent, so callers on any thread may add to it.
	 */
	public void postRunnable(Runnable r) {
		runnableList.add(r);
	}

	/**
	 * Shows an effect on each of the six pockets according to its effect_type: 1 marks the pocket
	 * unavailable, 4 minus a ball, 5 an extra cue. Any other type dismisses that pocket's effect.
	 */
	@Override
	public void resetHoles(PoolHole[] holes) {
		if (hole_effect_pos_setted == false) {
			for (int i = 0; i < 6; i++) {
				hole_effect[i]
						.setPosition(table.x + holes[i].getX() * table.scalex
								+ effect_x_offset[i], table.y + holes[i].getY()
								* table.scalex
								+ effect_y_offset[i]);
			}
			hole_effect_pos_setted = true;
		}
		for (int i = 0; i < 6; i++) {
			if (holes[i].effect_type == 1) {
				hole_effect[i].setEffect(1, hole_effect_texture[0]);
				hole_effect[i].show();
			} else if (holes[i].effect_type == 4) {
				hole_effect[i].setEffect(4, hole_effect_texture[1]);
				hole_effect[i].show();
			} else if (holes[i].effect_type == 5) {
				hole_effect[i].setEffect(5, hole_effect_texture[2]);
				hole_effect[i].show();
			} else {
				hole_effect[i].dismiss();
			}
		}
	}

	// Lists each side's remaining camp balls, or the 8 ball once that side has none left.
	public void resetPotBallList(PoolBall[] balls) {
		// Rebuilt only in PVP, and only once each side has a colour; with any other camp state
		// both panels stay empty.
		if (rule.isPVPMode()) {
			int camp = ((PVP8Ball.GameRoundState) table.roundstate).campstate;
			potballleft.clear();
			potballright.clear();
			// PLAYER1_COLOR gives player 0 balls 1 to 7 and player 1 balls 9 to 15; PLAYER2_COLOR
			// swaps them. A side with no ball left of its set is shown the 8 ball.
			if (camp == PoolRule.CAMP_STATE_PLAYER1_COLOR) {
				int a = 0;
				for (int i = 1; i <= 7; i++) {
					boolean av = false;
					// The inner scan keeps the last match for id i; an id missing from balls
					// leaves av false, so that ball is not listed.
					for (int j = 0; j < balls.length; j++) {
						if (balls[j].id == i) {
							av = balls[j].isAvailable;
						}
					}
					if (av) {
						a = 1;
						onPotBall(0, i);
					}
				}
				if (a == 0) {
					onPotBall(0, 8);
				}
				a = 0;
				for (int i = 9; i <= 15; i++) {
					boolean av = false;
					for (int j = 0; j < balls.length; j++) {
						if (balls[j].id == i) {
							av = balls[j].isAvailable;
						}
					}
					if (av) {
						a = 1;
						onPotBall(1, i);
					}
				}
				if (a == 0) {
					onPotBall(1, 8);
				}
			} else if (camp == PoolRule.CAMP_STATE_PLAYER2_COLOR) {
				int a = 0;
				for (int i = 9; i <= 15; i++) {
					boolean av = false;
					for (int j = 0; j < balls.length; j++) {
						if (balls[j].id == i) {
							av = balls[j].isAvailable;
						}
					}
					if (av) {
						a = 1;
						onPotBall(0, i);
					}
				}
				if (a == 0) {
					onPotBall(0, 8);
				}
				a = 0;
				for (int i = 1; i <= 7; i++) {
					boolean av = false;
					for (int j = 0; j < balls.length; j++) {
						if (balls[j].id == i) {
							av = balls[j].isAvailable;
						}
					}
					if (av) {
						a = 1;
						onPotBall(1, i);
					}
				}
				if (a == 0) {
					onPotBall(1, 8);
				}
			}

		}
	}

	/**
	 * The feature-game view is hidden even when the scene was not paused.
	 */
	public void resume() {
		if (paused) {
			paused = false;
			gameAll.setVisible(true);
			pauseMenu.setVisible(false);
		}
		main.hideFeatureGame();
	}

	@Override
	public void roundOverAndMyTurn() {

	}

	/**
	 * Every angle change redraws the aim at once. In PVP the adjust timestamp moves forward at
	 * most once per TIME_UPLOAD.
	 */
	public void setAimAngle(float angle) {
		aimAngle = angle;
		calcAimTarget();
		if (rule.isPVPMode()) {
			long curr = System.currentTimeMillis();
			if (curr - lastAdjustAngleTime > TIME_UPLOAD) {
				lastAdjustAngleTime = curr;
			}
		}
	}

	/**
	 * While a shot awaits an answer, the new strength is refused and toast 6 is shown.
	 */
	public void setAimStrength(float aimStrength) {
		if (last_shoot_request_id != -1) {
			main.showToast(6, null);
			return;
		}
		this.aimStrength = aimStrength;
		if (this.aimStrength > 1e-5f && rule.isPVPMode()) {
			long curr = System.currentTimeMillis();
			if (curr - lastAdjustStrengthTime > TIME_UPLOAD) {
				lastAdjustStrengthTime = curr;
			}
		}
	}

	/**
	 * Binds a rule and resets the table, the HUD and per-match state. The class checks run in
	 * order, so a rule that is both a TimeRuleBase and a VsaiRuleBase gets MODE_TIME. PVP8Ball
	 * rules also get the chat button, profile icons, turn rings, coin badge and an opening toast.
	 */
	public void setRule(PoolRule rule) {
		this.rule = rule;
		setTouchable(true);
		table.setRule(rule);
		// The table is reset before the default aim angle is read from the rule.
		table.reset();
		outLine.setVisible(false);

		resetStars(0);
		aimAngle = rule.getDefaultAimAngle();
		aimPy = aimPx = 0;

		show_aim_out_line = main.menu_scene.show_aim_out_line;
		upper_words.setVisible(false);
		button_guide.setVisible(true);
		if (rule instanceof TimeRuleBase) {
			score_board.setVisible(true);
			vs_board.setVisible(false);
			level_board.setVisible(false);
			mode = MODE_TIME;
			for (int i = 0; i < 6; i++) {
				hole_effect[i].setVisible(false);
			}
		} else if (rule instanceof VsaiRuleBase) {
			player_icon_left
					.setTextureRegion(rule.getPlayerType(0) == PoolRule.PLAYER_TYPE_PLAYER ? playericons[0]
							: playericons[2]);
			player_icon_right
					.setTextureRegion(rule.getPlayerType(1) == PoolRule.PLAYER_TYPE_PLAYER ? playericons[1]
							: playericons[2]);

			score_board.setVisible(false);
			vs_board.setVisible(true);
			level_board.setVisible(false);
			mode = MODE_VS;
			for (int i = 0; i < 6; i++) {
				hole_effect[i].setVisible(false);
			}
		} else if (rule instanceof TutorialRule) {
			button_guide.setVisible(false);
			score_board.setVisible(false);
			vs_board.setVisible(false);
			level_board.setVisible(false);
			mode = MODE_TUTORIAL;
			for (int i = 0; i < 6; i++) {
				hole_effect[i].setVisible(false);
			}
			touch_screened = false;
		} else {
			score_board.setVisible(false);
			vs_board.setVisible(false);
			level_board.setVisible(true);
			mode = MODE_LEVEL;
			level_cue_count.setValue(6);
		}

		sprite_hand.setVisible(false);
		button_chat.setVisible(false);
		// In PVP the strength bar shows only for the player who shoots first, and the pause button
		// is hidden.
		if (rule instanceof PVP8Ball) {

			button_chat.setVisible(true);
			TextureAtlas ata = PoolHelper.loadTextureAtlas("gameendbutton.pack");
			player_icon_left
					.setTextureRegion(ata.findRegion("icon"
							+ ItemManager.getInstance().getIconIndex(0)));
			player_icon_right
					.setTextureRegion(ata.findRegion("icon"
							+ ItemManager.getInstance().getIconIndex(1)));
			image_connection_is_slow.setVisible(false);
			time_shoot_response = 0;
			progress_left.setVisible(true);
			progress_right.setVisible(true);
			progress_bg_left.setVisible(true);
			progress_bg_right.setVisible(true);
			((PVP8Ball) rule).setEventListener(this);
			showStrengthBar(((PVP8Ball) rule).isFirst());
			button_pause.setVisible(false);
			container_center.setVisible(true);
			// The coin text follows contest_type: 1 gives 180, 2 gives 1800, 3 gives 9000,
			// anything else 100.
			if (Main.app.contest_type == 1) {
				text_coin_center.setText("180");
			} else if (Main.app.contest_type == 2) {
				text_coin_center.setText("1800");
			} else if (Main.app.contest_type == 3) {
				text_coin_center.setText("9000");
			} else {
				text_coin_center.setText("100");
			}
			// The opening toast shows only when all 16 balls are still on the table, so a match
			// that resumes mid-game gets none.
			if (this.table.getAvailableBallCount() == 16) {
				if (((PVP8Ball) rule).isFirst()) {
					main.showToast(4, null);
				} else {
					main.showToast(5,
							ItemManager.getInstance().getOppoUserName());
				}
			}
			show_aim_out_line = true;
		} else {
			progress_left.setVisible(false);
			progress_right.setVisible(false);
			progress_bg_left.setVisible(false);
			progress_bg_right.setVisible(false);
			showStrengthBar(true);
			button_pause.setVisible(mode == MODE_TUTORIAL ? false : true);
			container_center.setVisible(false);
		}

		// Shot and reward state are reset last, for every rule type.
		image_connection_is_slow.setVisible(false);
		time_shoot_response = 0;
		last_shoot_request_id = -1;
		pending_reward_count = 0;
	}

	/**
	 * A resized layer changes the table's scale, so the table recomputes it.
	 */
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		table.resetScale();
	}

	/**
	 * Sets the table background and the stick. An id of -1 reads the saved table, and the index is
	 * then taken modulo 4. The old background texture is unloaded before the new one is set.
	 * Offline the stick comes from the saved choice; in PVP changeStick picks the local stick when
	 * the strength bar shows and the opponent's otherwise.
	 */
	public void setTables(int id) {
		int table_index = id;
		if (id == -1) {
			table_index = _getTableChoosed();
		}
		table_index = table_index % 4;
		if (table_index != bg_table_index) {
			if (bg_table_index > 3 && bg_table_index < 0) {
				bg_table_index = 0;
			}
			int idx = ResourceFileManager.getResourceId(null, "drawable",
					"bg_table_" + bg_table_index);
			Texture t = PoolHelper.loadTexture(idx);
			PoolHelper.unLoadTexture(idx);
			main.engine.unLoadTexture(t);
			idx = ResourceFileManager.getResourceId(null, "drawable",
					"bg_table_" + table_index);
			bg.setTexture(PoolHelper.loadTexture(idx));
			bg_table_index = table_index;
		}
		// The chosen stick is forgotten first, so offline games leave it at -1 and calcAimTarget
		// hides the PVP out line.
		stick_current_index = -1;
		if (!rule.isPVPMode()) {
			stick.setTextureRegion(PoolHelper.loadTextureAtlas("gameendbutton.pack")
					.findRegion("stickx" + _getStickChoosed()));
		} else {
			changeStick(strengthbar.isVisible() ? 0 : 1);
		}

	}

	/**
	 * Seat 0 is the local player, who alone gets input and the strength bar. The turn clock
	 * restarts and the strength clears; changeStick casts the rule to PVP8Ball.
	 */
	@Override
	public void setTurn(int pindex) {
		rule.setCurrentPlayer(table.roundstate, pindex);
		setTouchable(pindex == 0);
		showStrengthBar(pindex == 0);
		changeStick(pindex);
		timeCountingDown = TIME_OUT;
		aimStrength = 0;
	}

	/**
	 * Nothing happens while paused. When net is true or the rule is not PVP, the shot goes to the
	 * table at once and the aim is cleared. Otherwise a pending shot blocks a new one.
	 */
	public void shoot(boolean net) {
		bigPBall.setVisible(false);
		bigPPosition.setVisible(false);

		if (paused) {
			return;
		}
		timeCountingDown = TIME_OUT;
		if (net || !rule.isPVPMode()) {
			table.click(aimStrength, aimPx, aimPy, aimAngle);
			last_shoot_request_id = -1;
			aimStrength = 0;
			aimPx = 0;
			aimPy = 0;
		} else {
			// A new shot is refused while an earlier one still waits for its answer.
			if (last_shoot_request_id != -1) {
				return;
			}

			table.click(aimStrength, aimPx, aimPy, aimAngle);
			if (last_shoot_request_id != -1) {
				setTouchable(false);
			}
			aimStrength = 0;
			aimPx = 0;
			aimPy = 0;
		}
	}

	/**
	 * Must run on the UI thread, which onButtonClick ensures. Each button only stores its id in
	 * lastButtonId, so the choice is handled in tick on the game loop.
	 */
	public void showConfirmDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(main,
				R.style.Theme_AppCompat_Light_Dialog_Alert);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				lastButtonId = BUTTON_ID_YES;

			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				lastButtonId = BUTTON_ID_NO;

			}
		});

		alert.setMessage(R.string.confirm_backtomenu);
		alert.setTitle(R.string.confirm_title);
		alert.show();
	}

	/**
	 * Runs on the UI thread. Leaving logs event 5 and goes to the stage scene.
	 */
	public void showDialog(final int id) {
		main.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is built once and reused; isShowing stops a second copy from opening.
				if (dialogLeaveInGame == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							main,
							R.style.Theme_AppCompat_Light_Dialog_Alert);
					builder.setTitle("Leave?");
					builder.setMessage("Leave will result in lose.");
					builder.setCancelable(true);
					builder.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									Main.app.flurryLogEvent(5);
									dialog.dismiss();
									main.gotoScene(Main.SCENE_STAGE);

								}
							});
					builder.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					dialogLeaveInGame = builder.create();
				}

				if (!dialogLeaveInGame.isShowing())
					dialogLeaveInGame.show();

			}
		});

	}

	/**
	 * Shows or hides the strength bar at once and fades its background and the aim buttons over
	 * 0.3 s. Earlier fades are cleared first, so a quick toggle does not leave two fades running
	 * on one sprite.
	 */
	public void showStrengthBar(boolean visible) {
		strengthBarBg.clearActions();
		btAimLeft.clearActions();
		btAimRight.clearActions();
		strengthbar.setVisible(visible);

		if (visible) {
			strengthBarBg.action(FadeIn.$(timeFadeIn));
			btAimLeft.action(FadeIn.$(timeFadeIn));
			btAimRight.action(FadeIn.$(timeFadeIn));
		} else {
			strengthBarBg.action(FadeOut.$(timeFadeOut));
			btAimLeft.action(FadeOut.$(timeFadeOut));
			btAimRight.action(FadeOut.$(timeFadeOut));
		}

	}

	/**
	 * Resets everything tied to one round: pause, input, end screens, win banner, particles,
	 * screen offset, pot panels and both chat queues. resume runs first, so the pause menu is
	 * closed as well.
	 */
	public void start() {
		this.resume();
		setTouchable(true);
		last_shoot_request_id = -1;
		timeCountingDown = TIME_OUT;
		free_count.setVisible(false);
		gameEndMenu.setVisible(false);
		panel_shop.setVisible(false);
		newbest.setVisible(false);
		result_win.setVisible(false);
		gameAll.setVisible(true);
		aimBall.setVisible(false);
		particle.clearAll();
		centerx = centery = 0;
		SpriteBase.forceNeedRecommit = false;
		potballleft.clear();
		potballright.clear();
		ballsPotList.clear();
		chat_container.setVisible(false);

		for (int i = 0; i < 2; i++) {
			chat_text[i].clearActions();
			chat_bg[i].clearActions();
			chat_text[i].setVisible(false);
			chat_bg[i].setVisible(false);
			pending_chat_top[i] = 0;
		}
		// PVP pot panels are rebuilt from the current balls, as a round may begin with some
		// already potted.
		if (rule.isPVPMode()) {
			resetPotBallList(table.balls);
		}
	}

	/**
	 * Per-frame driver, skipped while the layer is hidden. Order: overlay boards, the PVP
	 * slow-connection timeout, particles and popups, the medal animation (which returns early),
	 * the star reveal, then either the end screen or live play, then the level score, deferred
	 * dialog clicks and foul toasts.
	 */
	@Override
	public void tick(long elapsed_milliseconds) {
		if (!isVisible())
			return;
		if (chat_container != null && chat_container.isVisible()) {
			chat_container.tick(elapsed_milliseconds);
		}
		if (vs_board != null && vs_board.isVisible()) {
			vs_board.tick(elapsed_milliseconds);
		}
		// A PVP game whose shot answer is missing for 60 s returns to the menu, shows toast 17 and
		// reconnects.
		if (rule instanceof PVP8Ball) {
			if (image_connection_is_slow.isVisible()) {
				time_shoot_response += elapsed_milliseconds;
				if (time_shoot_response > 60000) {
					Main.app.gotoScene(Main.SCENE_MENU);
					Main.app.showToast(17, null);
					Main.app.connect(true);
				}
			} else {
				time_shoot_response = 0;
			}
		}

		particle.tick(elapsed_milliseconds);
		reward_container.tick(elapsed_milliseconds);
		if (level_board.isVisible()) {
			level_board.tick(elapsed_milliseconds);
		}

		// One queued reward code becomes a popup at most every 500 ms, taken from the front of the
		// queue by shifting. A code is dropped if the container is full when it comes up.
		pending_time += elapsed_milliseconds;
		if (pending_reward_count > 0 && pending_time > 500) {
			pending_time = 0;
			int type = pending_reward_array[0];
			pending_reward_count--;
			for (int i = 0; i < pending_reward_count; i++) {
				pending_reward_array[i] = pending_reward_array[i + 1];
			}

			if (reward_container.getCount() < MAX_REWARD_CONTAINER_CAPACITY) {
				RewardSprite sp = null;
				switch (type) {
				// Each case pairs a title texture with optional text and a second image, offset as
				// given. A code with no case (values 8 and 9 are covered below) adds nothing.
				case TEXTURE_FOUL: {
					TextSprite t = new TextSprite(reward_font);
					t.setText("-1");
					t.scaley = t.scalex = 0.9f;
					t.anchor = 5;
					sp = new RewardSprite(reward_texture[TEXTURE_CUE], t, 50,
							0, null, 0, 0);
					sp.setPosition(-45, 0);
					break;
				}
				case TEXTURE_CUE: {
					TextSprite t = new TextSprite(reward_font);
					t.setText("-2");
					t.anchor = 5;
					ImageSprite pp = new ImageSprite(
							reward_texture[TEXTURE_CUE]);
					sp = new RewardSprite(reward_texture[TEXTURE_FOUL], t, 35,
							40, pp, -20, 40);
					sp.setPosition(table.x, -20);
					break;
				}
				case TEXTURE_EXCELLENT: {
					TextSprite t = new TextSprite(reward_font);
					t.setText("-1");
					t.anchor = 5;
					ImageSprite pp = new ImageSprite(
							reward_texture[TEXTURE_BALL]);
					sp = new RewardSprite(reward_texture[TEXTURE_EXCELLENT], t,
							35, 60, pp, -20, 60);
					sp.setPosition(table.x, -30);
					break;
				}
				case TEXTURE_NICE: {
					sp = new RewardSprite(reward_texture[TEXTURE_NICE], null, 0,
							0, null, 0, 0);
					sp.setPosition(table.x, table.y);
					break;
				}
				case TEXTURE_GREAT: {
					sp = new RewardSprite(reward_texture[TEXTURE_GREAT], null,
							0, 0, null, 0, 0);
					sp.setPosition(table.x, table.y);
					break;
				}
				case TEXTURE_COMBO: {
					TextSprite t = new TextSprite(reward_font);
					t.setText("+1");
					t.anchor = 5;
					ImageSprite pp = new ImageSprite(
							reward_texture[TEXTURE_CUE]);
					sp = new RewardSprite(reward_texture[TEXTURE_GREAT], t, 32,
							60, pp, -23, 60);
					sp.setPosition(table.x, -30);
					break;
				}
				// These codes use their own texture as the title and type 2, which keeps them up
				// for 3000 ms.
				case TEXTURE_LOSE:
				case TEXTURE_CAMP_SOLIDS:
				case TEXTURE_CAMP_STRIPES: {
					sp = new RewardSprite(reward_texture[type], null, 0, 0,
							null, 0, 0);
					sp.setType(2);
					sp.setPosition(table.x, table.y);
					break;
				}
				}
				if (sp != null) {
					reward_container.addChild(sp);
				}
			}
		}

		// Medal animation: for the first 1000 ms the medal sits at the table's centre; from 1000
		// to 2000 ms it slides toward the score. Its size factor is (1200 - hh)/1000, so 1.2 at
		// the start of the slide and 0.2 at its end. The rest of tick waits until the medal is
		// hidden.
		if (honor.isVisible()) {
			honortime += elapsed_milliseconds;
			if (honortime < 2000) {
				long hh = honortime - 1000;
				if (hh < 0) {
					hh = 0;
				}
				float f = hh * 0.001f;
				float ff = 1 - f;
				honor.setX(table.x * ff + score.x * f);
				honor.setY(table.y * ff + (17 + score.y) * f);
				float fff = (1200 - hh) * 0.001f;
				honor.setWidth(honorsTexture[0].getImageWidth() * fff);
				honor.setHeight(honorsTexture[0].getImageHeight() * fff);

			} else {

				// Done once per medal, since honortype becomes -1: the score is added for time
				// rules, a new rack is dealt and the aim goes back to its default.
				if (honortype >= 0) {
					if (rule instanceof TimeRuleBase) {
						((TimeRuleBase) rule).addHonorScore(table.roundstate,
								honortype);
					}
					honortype = -1;

					table.newMatch();
					outLine.setVisible(false);
					aimAngle = rule.getDefaultAimAngle();
					aimPy = aimPx = 0;
					calcAimTarget();

				}

				// From 2000 to 3000 ms the alpha falls from 1 to 0; at 3000 ms the medal is
				// hidden.
				float f = (3000 - honortime) * 0.001f;
				if (f <= 0) {
					honor.setVisible(false);
				} else {
					honor.setAlpha(f);
				}

			}

			// The time-mode score keeps catching up during the medal, with the same steps as in
			// showGameEnd.
			int s = table.roundstate.playerScore[0];
			if (score.getValue() + 200 < s) {
				score.setValue(score.getValue()
						+ (7 + (int) elapsed_milliseconds));
			} else if (score.getValue() < s) {
				score.setValue(score.getValue() + 1
						+ (int) elapsed_milliseconds / 20);
			} else if (score.getValue() > s) {
				score.setValue(s);
			}

			return;
		}

		// Star reveal after a cleared level: each star takes 500 ms, and honortype indexes the
		// star being shown.
		if (mode == MODE_LEVEL && star_count > 0) {

			if (honortype >= star_count) {
				// The back button's visibility marks whether the level-end buttons were already
				// laid out, so this runs once after the last star.
				if (!button_game_end[1].isVisible()) {
					setGameEndButton(MODE_LEVEL, false);
					main.showFeatureGame();
					CheckAndShowFeatureScreen(3);
				}
			} else {
				if (!star_got[honortype].isVisible()) {
					star_got[honortype].setVisible(true);
					honortime = 0;
				}
				honortime += elapsed_milliseconds;
				// At 500 ms the star snaps to 23 by 23 at its final place, up to 10 sparks burst
				// from it, and the next star starts.
				if (honortime >= 500) {
					star_got[honortype].setPosition(
							star_got_x[honortype],
							star_got_y[honortype]);
					star_got[honortype].setWidth(23);
					star_got[honortype].setHeight(23);

					for (int i = 0; i < 10; i++) {
						StaticImageParticle.ParticleSprite bs = this.particle.alloc();
						if (bs == null) {
							break;
						}
						bs.x = star_got_x[honortype] + 20
								* (random.nextFloat() - 0.5f);
						bs.y = star_got_y[honortype];
						bs.vx = 4 * (random.nextFloat() - 0.5f);
						bs.vy = 8 * (random.nextFloat() - 0.5f);
						bs.angle = random.nextFloat() * 360;
						bs.radiusx = bs.radiusy = 10 + random.nextFloat() * 5;
						bs.dismiss = 0.2f + random.nextFloat() * 1;
						bs.alpha = 0.9f + 0.5f * random.nextFloat();
						bs.red = 0.4f + 0.8f * random.nextFloat();
						bs.blue = 0.4f + 0.8f * random.nextFloat();
						bs.green = 0.4f + 0.8f * random.nextFloat();
					}

					honortype++;
				} else {

					// From 200 ms on, hh runs from 0 to 300: the position moves from the origin
					// toward its target by f = hh·0.00333, and the size falls from about 230
					// pixels (factor 9.99) to about 23 (factor 0.99 at hh 300).
					long hh = honortime - 200;
					if (hh < 0L) {
						hh = 0;
					}
					float f = hh * 0.00333F;
					star_got[honortype].setX(star_got_x[honortype] * f);
					star_got[honortype].setY(star_got_y[honortype] * f);
					float fff = (333 - hh) * 0.0300f;
					star_got[honortype].setWidth(23 * fff);
					star_got[honortype].setHeight(23 * fff);
				}

			}

		}
		// At round end the screen waits for every reward popup to finish before showGameEnd. After
		// that, the new-best icon zooms in as the win banner does and shakes with strength 20,
		// which lasts 1000 ms.
		if (table.roundstate.state == PoolRule.STATE_END) {
			if (reward_container.getCount() == 0) {
				if (!gameEndMenu.isVisible() && !panel_shop.isVisible()) {
					showGameEnd(elapsed_milliseconds);
				} else {
					if (newbest.isVisible()) {
						float af = newbest.getAlpha();
						if (af < 1) {
							af += elapsed_milliseconds * 0.002f;
							if (af >= 0.95f) {
								af = 1;
								SoundManager.getInstance().playSound(5);
							}
							newbest.setAlpha(af);
							newbest.setWidth(width_newbest / af);
							newbest.setHeight(height_newbest / af);
							shakeTime = 0;
							shakeStrength = 20;
						} else {
							if (shakeStrength > 0) {
								shakeTime += elapsed_milliseconds * 2.5f;
								centerx = MathUtil
										.sin(1.5707964f * shakeTime)
										* shakeStrength;
								centery = MathUtil.sin(shakeTime)
										* shakeStrength;
								shakeStrength -= elapsed_milliseconds * 0.02f;
								SpriteBase.forceNeedRecommit = true;
							} else
								centerx = centery = 0;
						}
					}
				}
			}

		} else if (!guideback.isVisible() && !paused) {

			// Live play. The turn flash pulses between alpha 0 and 1 at 0.002 per millisecond, so
			// 500 ms each way.
			gameAll.tick(elapsed_milliseconds);
			if (table.roundstate.currentPlayer == 0) {
				flashleft.setVisible(true);
				flashright.setVisible(false);
			} else {
				flashleft.setVisible(false);
				flashright.setVisible(true);
			}
			if (timeCountingDown >= 0) {
				float af = lastAlpha + dalpha * 0.002f * elapsed_milliseconds;
				if (af < 0) {
					af = 0;
					dalpha = 1;
				}
				if (af > 1) {
					af = 1;
					dalpha = -1;
				}
				flashleft.setAlpha(af);
				flashright.setAlpha(af);
				lastAlpha = af;
			}

			// Free-ball state: the AI takes its turn here when it is the current player. A marker
			// 5 radii wide rings the ball, the forbidden marker shows where rule.canPut refuses,
			// and all aiming sprites are hidden.
			if (table.roundstate.state == PoolRule.STATE_FREEBALL) {

				if (rule.getPlayerType(table.roundstate.currentPlayer) == PoolRule.PLAYER_TYPE_AI) {
					if (!table.bAIActived) {
						table.aiangle = aimAngle;
					}
					table.tickAI(elapsed_milliseconds);

				}

				int index = rule.getClickTarget(table.roundstate);
				PoolBall ball = table.balls[index];
				float x = table.x + ball.x * table.scalex;
				float y = table.y + ball.y * table.scaley;
				float radius = ball.scale * table.scalex;
				freeball.setVisible(true);
				freeball.setPosition(x, y);
				freeball.setSize(5 * radius, 5 * radius);

				freeball_na.setVisible(!rule.canPut(table.balls, index, ball.x,
						ball.y));
				freeball_na.setPosition(x, y);

				stick.setVisible(false);
				stickShadow.setVisible(false);
				aimLine.setVisible(false);
				aimBall.setVisible(false);
				outLine.setVisible(false);

			} else if (table.roundstate.state == PoolRule.STATE_WAITING) {

				freeball.setVisible(false);
				freeball_na.setVisible(false);
				boolean aimable = true;
				// The rule's player count picks the behaviour: 4 runs the guided tutorial, 1
				// checks for a cleared time-mode rack, and 3 checks for a cleared level.
				if (this.rule.getPlayerCount() == 4) {
					if (touch_screened == false) {
						// The automatic swing moves 0.2 per frame. At -15.5 it holds for 2000 ms,
						// counted in honortime, then turns; at 10 it turns at once.
						this.aimAngle += aim_angle_accel;
						if (aim_angle_accel < 0 && aimAngle < -15.5f) {
							aimAngle = -15.5f;
							if (aim_stable_for_time == false) {
								aim_stable_for_time = true;
								honortime = 2000;
							} else {
								honortime -= elapsed_milliseconds;
								if (honortime < 0) {
									aim_stable_for_time = false;
									aim_angle_accel = 0.2f;
								}
							}
						} else if (aim_angle_accel > 0 && aimAngle > 10) {
							aimAngle = 10;
							aim_angle_accel = -0.2f;
						}

						calcAimTarget();
						final float magic = 0.8f;

						// The hand sits at 0.8 times a point 300 units along the aim from the cue
						// ball, offset by (50, 20), so it follows the swinging cue.
						sprite_hand.setVisible(true);
						sprite_hand.setPosition(
								50
										+ magic
										* (300 * MathUtil.cos(aimAngle)
												+ table.x + table.balls[0].x
												* table.scalex),
								20
										+ magic
										* (300 * MathUtil.sin(aimAngle)
												+ table.y + table.balls[0].y
												* table.scaley));

						poulerbg.setVisible(false);
						for (int i = 0; i < 7; i++) {

							pouler[i].setVisible(false);
						}

						upper_words.setVisible(true);
						upper_words
								.setPosition(0, region_a.getRegionSrcHeight() / 2
										- WINDOW_HEIGHT + 70);
						upper_words.setTextureRegion(region_a);
					} else {
						sprite_hand.setVisible(false);
						poulerbg.setVisible(false);
						for (int i = 0; i < 7; i++) {
							pouler[i].setVisible(false);
						}
						// With no ball in line, the hint asks the player to aim, and the strength
						// stays 0 until the player takes the bar.
						if (table.getLastAimBallIndex() == -1) {
							upper_words.setVisible(true);
							upper_words.setPosition(0,
									region_b.getRegionSrcHeight() / 2
											- WINDOW_HEIGHT + 70);
							upper_words.setTextureRegion(region_b);
							if (aim_stable_for_time == false) {
								aimStrength = 0;
							}
						} else {
							// Simulated power stroke: the strength rises 20 per frame and wraps to
							// 0 at the rule's maximum. Bars shown = percent/0.14, clamped to 0..7,
							// so 50% shows 3 bars.
							if (aim_stable_for_time == false) {
								float percent;
								sprite_hand.setVisible(true);
								poulerbg.setVisible(true);
								aimStrength += 0.8f * 25;
								if (aimStrength >= rule.getMaxStrength()) {
									aimStrength = 0;
								}
								percent = aimStrength / rule.getMaxStrength();
								sprite_hand
										.setPosition(
												50 + strengthbar.getX(),
												strengthbar.getY()
														- 50
														+ strengthbar
																.getHeight()
																* percent);

								int len = (int) (percent / 0.14f);
								if (len < 0) {
									len = 0;
								}
								if (len > 7) {
									len = 7;
								}
								for (int i = 0; i < len; i++) {
									pouler[i].setVisible(true);
								}
							}

							upper_words.setVisible(true);
							upper_words
									.setPosition(0, region_c.getRegionSrcHeight() / 2
											- WINDOW_HEIGHT + 70);
							upper_words.setTextureRegion(region_c);
						}
					}
				} else if (this.rule.getPlayerCount() == 1) {
					// Time mode: when no ball other than index 0 is left, the medal is started
					// once for this rack.
					int i;
					for (i = 1; i < table.balls.length; i++) {
						if (table.balls[i].isAvailable) {
							break;
						}
					}
					if (i == table.balls.length) {
						if (!honor.isVisible()) {
							resetHonor(((TimeRuleBase) rule)
									.getHonorType(table.roundstate));
						}
					}
				} else if (this.rule.getPlayerCount() == 3) {
					// Level mode: when no ball other than index 0 is available or visible, player
					// 0 wins and the round ends. Aiming needs at least one available ball.
					int i;
					for (i = 1; i < table.balls.length; i++) {
						if ((table.balls[i].isAvailable || table.balls[i].isVisible())) {
							break;
						}
					}
					if (i == table.balls.length) {
						table.roundstate.winner = 0;
						table.roundstate.state = PoolRule.STATE_END;
						aimable = false;
					}
					for (i = 1; i < table.balls.length; i++) {
						if ((table.balls[i].isAvailable)) {
							aimable = true;

							break;
						}
					}
					if (i == table.balls.length) {
						aimable = false;
					}

				}
				if (!aimable) {

					stick.setVisible(false);
					stickShadow.setVisible(false);
					aimLine.setVisible(false);
					aimBall.setVisible(false);
					outLine.setVisible(false);
				} else {
					if (aimBall.isVisible() == false) {
						calcAimTarget();
					}
					stick.setVisible(true);
					// The cue is drawn back in proportion to the strength: radius 10, strength 300
					// and scalex 0.5 give (10 + 30)·0.5 = 20.
					stickShadow.distance = stick.distance = (rule
							.getBallRadius() + 0.1f * aimStrength)
							* table.scalex;

					// On the AI's turn the AI starts from the current aim when it is not yet
					// active, and its angle and strength are copied into the aim each frame. Once
					// the table starts running, the shot has gone, so the turn clock and shot
					// state are reset.
					if (rule.getPlayerType(table.roundstate.currentPlayer) == PoolRule.PLAYER_TYPE_AI) {
						if (!table.bAIActived) {
							table.aiangle = aimAngle;
						}
						table.tickAI(elapsed_milliseconds);

						if (aimAngle != table.aiangle) {
							aimAngle = table.aiangle;
							calcAimTarget();
						}
						aimStrength = table.aistrength;
						aimPy = aimPx = 0;
						if (table.roundstate.state == PoolRule.STATE_RUNNING) {
							timeCountingDown = TIME_OUT;
							aimStrength = 0;
							last_shoot_request_id = -1;
							image_connection_is_slow.setVisible(false);
							time_shoot_response = 0;
							aimPy = aimPx = 0;
						}
					}
				}
			}
			// The PVP turn clock runs only while the table waits for input; in any other state
			// every aiming sprite is hidden.
			if (table.roundstate.state != PoolRule.STATE_END
					&& table.roundstate.state != PoolRule.STATE_RUNNING) {
				if (rule.isPVPMode()) {
					timeCountDown(elapsed_milliseconds);
				}

			} else {
				stick.setVisible(false);
				stickShadow.setVisible(false);
				aimLine.setVisible(false);
				aimBall.setVisible(false);
				outLine.setVisible(false);
			}

			aimPosition.setPosition(-26.5f + 16 * aimPx, 214.5f + 16 * aimPy);

			if (mode == MODE_TIME) {
				// restTime is read as milliseconds: 125000 shows as 2:05. Practice games show
				// dashes.
				int i = table.roundstate.restTime / 1000;
				if (TimeRuleBase.isPractice) {
					timeMinute.setValue("--");
					timeSecond.setValue("--");
				} else {
					timeMinute.setValue(i / 60);
					timeSecond.setValue(i % 60);
				}
				int s = table.roundstate.playerScore[0];
				if (score.getValue() + 200 < s) {
					score.setValue(score.getValue()
							+ (7 + (int) elapsed_milliseconds));
				} else if (score.getValue() < s) {
					score.setValue(score.getValue() + 1
							+ (int) elapsed_milliseconds / 20);
				} else if (score.getValue() > s) {
					score.setValue(s);
				}

			}
		}

		// Level score catch-up in three speeds: more than 10000 behind adds 5001 + elapsed per
		// frame, more than 2000 behind adds 501 + elapsed, otherwise 31 + elapsed/20; above the
		// target it snaps down.
		if (mode == MODE_LEVEL) {
			int s = table.roundstate.playerScore[0];
			int s2 = level_score.getValue();
			if (s2 + 10000 < s) {
				level_score.setValue(s2 + (5001 + (int) elapsed_milliseconds));
			} else if (s2 + 2000 < s) {
				level_score.setValue(s2 + (501 + (int) elapsed_milliseconds));
			} else if (s2 < s) {
				level_score.setValue(s2 + (31 + (int) elapsed_milliseconds / 20));
			} else if (s2 > s) {
				level_score.setValue(s);
			}
		}

		// A click stored by a dialog button is handled here on the game loop, then cleared.
		if (lastButtonId >= 0) {
			onButtonClick(lastButtonId);
			lastButtonId = -1;
		}
		// Foul messages are shown only for two-player rules. lastFouledPlayer is cleared before
		// the message is sent, so each foul is announced once.
		if (table.roundstate.state != PoolRule.STATE_END
				&& table.roundstate.lastFouledPlayer != -1) {
			if (rule.getPlayerCount() == 2) {
				if (rule.isPVPMode()) {
					final int fouled_player = table.roundstate.lastFouledPlayer;
					table.roundstate.lastFouledPlayer = -1;
					final String name = fouled_player == 0 ? "You" : ItemManager
							.getInstance().getOppoUserName();
					main.showToast(7,
							name + " fouled, "
									+ Utils.getFouledReason(table.roundstate.lastFouledReason));

				} else {
					final byte foul_code;
					int fouled_player = table.roundstate.lastFouledPlayer;
					table.roundstate.lastFouledPlayer = -1;
					// The foul code is 2 or 3 when two humans play (by seat), 0 when the computer
					// fouled and 1 when the human fouled against it. The toast is built on the UI
					// thread.
					if (VsaiRuleBase.not_ai_player_count == 2) {
						foul_code = (fouled_player == 0 ? (byte) 2 : (byte) 3);
					} else {
						foul_code = rule.getPlayerType(fouled_player) == PoolRule.PLAYER_TYPE_AI ? (byte) 0
								: (byte) 1;
					}
					main.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String m;
							switch (foul_code) {
							case 1:
								m = "You fouled!";
								break;
							case 2:
								m = "Player 1 fouled!";
								break;
							case 3:
								m = "Player 2 fouled!";
								break;
							default:
								m = "Computer fouled!";
							}

							Toast.makeText(main.getBaseContext(), m,
									Toast.LENGTH_SHORT).show();

						}
					});
				}

			}
		}
	}

	/**
	 * Runs the PVP turn clock. When time runs out it clamps at 0, locks input and, against a robot
	 * opponent, the rule switches the player. The active side's ring shows the elapsed share and
	 * the other shows full; the idle side is darkened to 0.7.
	 */
	public void timeCountDown(long elapsed_milliseconds) {
		this.timeCountingDown -= elapsed_milliseconds;

		if (this.timeCountingDown < 0) {
			this.timeCountingDown = 0;
			setTouchable(false);
			if (ItemManager.is_oppo_robot) {
				if (this.rule instanceof PVP8Ball) {
					((PVP8Ball) this.rule).switchPlayer(table.balls,
							table.roundstate);
				}

			}
		}
		// Elapsed share of the turn: 10000 ms left of 25000 gives 100 - 40 = 60. It is clamped to
		// 0..100.
		float percentage = 100.0f - this.timeCountingDown * 100.0f
				/ this.timeCountingDownTotal;
		if (percentage > 100) {
			percentage = 100;
		}
		if (percentage < 0) {
			percentage = 0;
		}

		if (table.roundstate.currentPlayer == 0) {
			progress_left.setProgress(percentage);
			progress_right.setProgress(100.0f);
			player_icon_left.setColor(1, 1, 1, 1);
			player_icon_right.setColor(color_dark, color_dark, color_dark, 1);
			player_bg_left.setColor(1, 1, 1, 1);
			player_bg_right.setColor(color_dark, color_dark, color_dark, 1);
		} else {
			progress_right.setProgress(percentage);
			progress_left.setProgress(100.0f);
			player_icon_right.setColor(1, 1, 1, 1);
			player_icon_left.setColor(color_dark, color_dark, color_dark, 1);
			player_bg_right.setColor(1, 1, 1, 1);
			player_bg_left.setColor(color_dark, color_dark, color_dark, 1);
		}
	}

	/**
	 * Reward popup, self-removing: a title image, optional text and an optional second image that
	 * move and fade with it. Its life depends on setType: 800 ms for type 0, 3000 ms for type 2,
	 * 600 ms otherwise.
	 */
	private final class RewardSprite extends ImageSprite {
		private TextSprite count;
		private float x_offset, y_offset;
		private ImageSprite pre_count;
		private float xx, yy;
		private long dur_time = 800;
		private int type = 0;

		public RewardSprite(TextureRegion tex, TextSprite text,
				float x_offset_to_deliver, float y_offset_to_deliver,
				ImageSprite text_xx, float xx_offset, float yy_offset) {
			super(tex);
			this.count = text;
			this.pre_count = text_xx;
			this.x_offset = x_offset_to_deliver;
			this.y_offset = y_offset_to_deliver;
			xx = xx_offset;
			yy = yy_offset;
		}

		/**
		 * The text and second image are positioned from this sprite's place on every commit and
		 * share its alpha, so they move and fade together.
		 */
		@Override
		public void commit(Engine engine, RenderQueueManager renderer) {
			super.commit(engine, renderer);
			if (count != null) {
				count.x = this.x + x_offset;
				count.y = this.y + y_offset;
				count.alpha = this.alpha;
				count.commit(engine, renderer);
			}
			if (pre_count != null) {
				pre_count.setPosition(x + xx, y + yy);
				pre_count.setAlpha(this.alpha);
				pre_count.commit(engine, renderer);
			}
		}

		public void setType(int type) {
			this.type = type;
			if (type == 0)
				dur_time = 800;
			else if (type == 2)
				dur_time = 3000;
			else
				dur_time = 600;
		}

		@Override
		public void tick(long elapsed_milliseconds) {
			// Under 500 ms of life the popup drifts up 1 pixel per tick for type 0 and 1.5 for
			// other types. Under 100 ms it fades by 0.02 per tick and removes itself once the
			// alpha drops below 0.
			dur_time -= elapsed_milliseconds;
			Log.e("durationTIme", "" + dur_time);
			if (dur_time < 100) {
				alpha -= 0.02f;
				if (alpha < 0) {
					// Removal from reward_container is what lets showGameEnd proceed once the
					// container is empty.
					reward_container.removeChild(this);
					return;
				}
			}
			if (dur_time < 500) {
				if (type == 0)
					setY(y - 1f);
				else
					setY(y - 1.5f);
			}
		}

	}
}
