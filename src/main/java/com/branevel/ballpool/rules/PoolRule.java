/*
 * Declares what a pool rule set supplies: table and ball geometry, textures, physics constants and
 * an AI through getters, plus callbacks for the events of a shot (click, ball contact, blocker
 * contact, pot, round over, time over). A rule set keeps its match data in a RoundState made by
 * createRoundState and may subclass it with its own fields, as PVP8Ball does with GameRoundState.
 */
package com.branevel.ballpool.rules;

import com.privalor.basket.resources.Texture;
import com.branevel.ballpool.engine.PoolAI;
import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolBlocker;
import com.branevel.ballpool.engine.PoolHole;

public interface PoolRule {
	/**
	 * Round phases; in PVP8Ball a click sets RUNNING, a judged shot WAITING, a foul FREEBALL, and
	 * a win or loss END.
	 */
	public final static int STATE_WAITING = 1;
	public final static int STATE_RUNNING = 2;
	public final static int STATE_FREEBALL = 3;
	public final static int STATE_END = 4;

	/**
	 * Values of getPlayerType: local player, built-in AI, or remote opponent.
	 */
	public final static int PLAYER_TYPE_PLAYER = 0;
	public final static int PLAYER_TYPE_AI = 1;
	public final static int PLAYER_TYPE_OPPO = 2;

	/**
	 * Values stored in the campstate field of PVP8Ball and Vsai8Ball. PLAYER1_COLOR and PLAYER2_COLOR must stay
	 * 2 and 3, because PVP8Ball swaps them with 5 - value.
	 */
	public final static int CAMP_STATE_BREAKOFF = 0;
	public final static int CAMP_STATE_OPEN = 1;
	public final static int CAMP_STATE_PLAYER1_COLOR = 2;
	public final static int CAMP_STATE_PLAYER2_COLOR = 3;

	public void checkFreeballArea(RoundState state, PoolBall ball);

	public RoundState createRoundState();

	public PoolAI getAI();

	public int getAimTarget(RoundState state);

	public int getBallCount();

	public float getBallRadius();

	public Texture getBallTexture(int ballType);

	public int getBlockerCount();

	public int getClickTarget(RoundState state);

	public float getDefaultAimAngle();

	public float getForce();

	public Texture getHighlightTexture();

	public int getHoleCount();

	public float getHoleGravity();
	
	public float getMaxStrength();

	public float getMinStrength();

	public int getPlayerCount();

	public int getPlayerType(int player);

	public float getRollForce();

	public Texture getShadowTexture();

	public float getTableHeight();

	public float getTableWidth();

	public Texture getTargetTexture();

	/**
	 * Whether the current player may aim at or pot the given ball number; PVP8Ball's event hooks
	 * use it to detect fouls.
	 */
	public boolean isAvailableTarget(RoundState state, PoolBall[] ballList, int ball);

	public boolean isPVPMode();

	public void newMatch(RoundState state, PoolBall[] ballList, PoolHole[] holeList);

	public void onClick(RoundState state, PoolBall[] ballList);

	public void onHitBall(RoundState state, int ball1, int ball2, PoolBall[] ballList);

	public void onHitBlocker(RoundState state, int ball, int blocker, PoolBall[] ballList, PoolBlocker[] blockerList);

	/**
	 * Returns whether the pocketed ball counted as a legal pot.
	 */
	public boolean onPotBall(RoundState state, int ball, PoolBall[] ballList, PoolHole hole);

	public void onPutFreeball(RoundState state, PoolBall[] ball, int ballable);

	public void onRoundOver(RoundState state, PoolBall[] ballList, PoolHole[] holeList);

	public void onTimeOver(RoundState state, PoolBall[] ballList);

	public void resetBalls(PoolBall[] ballList, PoolHole[] holeList);

	public void resetBlockers(PoolBlocker[] blockerList);

	public void resetHoles(PoolHole[] holeList);

	public void resetRoundState(RoundState state);

	public void resetRoundStateData(RoundState state);

	public void setCurrentPlayer(RoundState state, int player);

	public void setLose(RoundState state);

	public void setWin(RoundState state);

	public boolean showTargetSign(RoundState state);

	public boolean canPut(PoolBall[] ballList, int ball, float x, float y);

	/**
	 * PVP8Ball casts this to GameRoundState, so the instance it receives must come from its own
	 * createRoundState.
	 */
	public static class RoundState {
		public int state;
		public int roundCount;
		public int[] playerScore;
		/**
		 * Index of the player taking the current shot.
		 */
		public int currentPlayer;
		/**
		 * -1 until a result is decided.
		 */
		public int winner;
		public int combo;
		public boolean counttime;
		public int totalGameTime;
		public int roundTime;
		public int restTime;
		public int potInOneBreak;
		public int matchCount;
		/**
		 * -1 means no foul recorded yet.
		 */
		public int lastFouledPlayer = -1;
		/**
		 * Code set by the rule set when a foul is judged; -1 until then.
		 */
		public int lastFouledReason = -1;
		public RoundState() {
			super();
		}
	}
}
