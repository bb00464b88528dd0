/*
 * Applies eight-ball rules to a two-player match on top of VsaiRuleBase. The shot hooks onClick,
 * onHitBall, onHitBlocker and onPotBall record into a GameRoundState the first ball the cue ball
 * touched, the first ball pocketed, legal pots, blocker hits and fouls. onRoundOver then reads
 * that record to decide win, loss, group assignment, fouls and whose turn is next, and clears it.
 * isAvailableTarget is the legality check these steps share, driven by campstate. Turn changes,
 * group assignment and results are sent to an optional LevelRule.EventListener.
 */
package com.branevel.ballpool.rules;

import android.annotation.SuppressLint;
import android.util.Log;

import com.zentelio.model.ItemManager;
import com.zentelio.proto.PoolProto;
import com.zentelio.utils.LogUtils;
import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolBlocker;
import com.branevel.ballpool.engine.PoolHole;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PVP8Ball extends VsaiRuleBase {
	private List<PoolProto.CCBall> ballList;
	private float strength = MAX_STRENGTH;
	/**
	 * Starting campstate, copied into the round state by resetRoundState.
	 */
	public int init_camp = PoolRule.CAMP_STATE_BREAKOFF;
    /**
     * Starting round state, copied in by resetRoundState.
     */
    public int init_state = PoolRule.STATE_FREEBALL;
    /**
     * When not -1, setWin and setLose report this player as winner instead of deriving one from
     * currentPlayer; resetRoundState puts it back to -1.
     */
    public int winner = -1;
    
    private LevelRule.EventListener event_listener;

	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, PoolProto.CCBall> ballPos = new HashMap<Integer, PoolProto.CCBall>();
	
	/**
	 * Chooses who shoots first: resetRoundState makes player 0 current when true, player 1
	 * otherwise.
	 */
	private boolean isFirst = false;

	/**
	 * The per-shot record (firsthit, firstpot, potcount, blockcount, fouled, pooledball8) is
	 * cleared when a shot starts and after it is judged; campstate and foulCount persist across
	 * shots.
	 */
	public class GameRoundState extends RoundState {
		public int campstate;
		public boolean fouled;
		public int firsthit;
		public int firstpot;
		public int potcount;
		public int blockcount;
		public boolean pooledball8;
		/**
		 * Consecutive fouls per player, indexed by player number; a clean shot sets the shooter's
		 * count back to 0.
		 */
		public int[] foulCount;
	}
	
	@Override
	public void checkFreeballArea(RoundState roundState, PoolBall ball) {
		// During the break the cue ball is held to a strip at the left end, x from -1225 to
		// -612.5; afterwards it may go anywhere within the same bounds onRoundOver uses to find
		// balls that left the table.
		if (((GameRoundState)roundState).campstate == PoolRule.CAMP_STATE_BREAKOFF) {
			if (ball.x < -1225.0f) ball.x = -1225.0f;
			if (ball.x > -612.5f) ball.x = -612.5f;
			if (ball.y < -605.0f) ball.y = -605.0f;
			if (ball.y > 625.0f) ball.y = 625.0f;
		} else {
			if (ball.x < -1225.0f) ball.x = -1225.0f;
			if (ball.x > 1217.0f) ball.x = 1217.0f;
			if (ball.y < -605.0f) ball.y = -605.0f;
			if (ball.y > 625.0f) ball.y = 625.0f;
		}
	}

	@Override
	public RoundState createRoundState() {
		GameRoundState state = new GameRoundState();
		state.playerScore = new int[getPlayerCount()];
		state.foulCount = new int[getPlayerCount()];
		return state;
	}

	@Override
	public int getBallCount() {
		// Falls back to 16 balls, cue ball 0 plus 1 to 15, when no list is set.
		return ballList == null ? 16 : ballList.size();
	}

	@Override
	public float getMaxStrength() {
		return strength;
	}

	@Override
	public int getPlayerType(int playerNum) {
		// Player 0 is the local player; player 1 is the AI when ItemManager.is_oppo_robot is set,
		// otherwise a remote opponent.
		if (playerNum == 0) {
			return PoolRule.PLAYER_TYPE_PLAYER;
		} else {
			if (ItemManager.is_oppo_robot) {
				return PoolRule.PLAYER_TYPE_AI;
			} else {
				return PoolRule.PLAYER_TYPE_OPPO;
			}
		}		
	}

	/**
	 * Ball 0 is the cue ball and never a target; balls 1 to 7 and 9 to 15 form the two groups.
	 * Once groups are assigned, a group ball is legal only if it belongs to the shooter, and the 8
	 * only when all seven of the shooter's balls are unavailable.
	 */
	@Override
	public boolean isAvailableTarget(RoundState roundState, PoolBall[] ballList, int ball) {
		boolean flag = true;
		GameRoundState gameState = (GameRoundState)roundState;
		boolean ownball = false;
		switch(gameState.campstate) {
		case PoolRule.CAMP_STATE_BREAKOFF:
			{
				if (ball == 0) flag = false;
				return flag;
			}
		case PoolRule.CAMP_STATE_OPEN:
			{
				// While the table is open, the 8 is only a legal target once every ball from 1 to
				// 15 except 8 is gone.
				if (ball == 8) {
					for (int i = 1; i < 16; ++i) {
						if (i != 8) {
							if (ballList[i].isAvailable) {
								flag = false;
								break;
							}
						}
					}
					return flag;
				} else {
					if (ball == 0) flag = false;
					return flag;
				}
			}
		case PoolRule.CAMP_STATE_PLAYER1_COLOR:
			{
				// PLAYER1_COLOR gives player 0 balls 1 to 7 and player 1 balls 9 to 15.
				if (gameState.currentPlayer == 0) {
					ownball = true;
				} else {
					ownball = false;
				}
				break;
			}
		case PoolRule.CAMP_STATE_PLAYER2_COLOR:
			{
				// PLAYER2_COLOR is the mirror: player 1 owns 1 to 7.
				if (gameState.currentPlayer == 1) {
					ownball = true;
				} else {
					ownball = false;
				}
				break;
			}
		}
		if (ball == 8) {
			// check is the first ball of the shooter's group, so balls check to check + 6 are
			// scanned; any campstate outside the four known values leaves ownball false and uses 9
			// to 15.
			int check = ownball ? 1 : 9;
			for (int i = 0; i < 7; ++i) {
				if (ballList[i + check].isAvailable) {
					flag = false;
					break;
				}
			}
		} else {
			if (ownball) {
				if (ball < 1 || ball > 7) {
					flag = false;
				}
			} else {
				if (ball < 9 || ball > 15) {
					flag = false;
				}
			}
		}
		return flag;
	}

	public boolean isFirst() {
		return isFirst;
	}

	@Override
	public boolean isPVPMode() {
		return true;
	}

	@Override
	protected boolean isUnderlineFreeball(RoundState roundState) {
		return ((GameRoundState)roundState).campstate == PoolRule.CAMP_STATE_BREAKOFF;
	}

	@Override
	public void newMatch(RoundState roundState, PoolBall[] ball, PoolHole[] hole) {
		GameRoundState substate = (GameRoundState)roundState;
		substate.campstate = PoolRule.CAMP_STATE_BREAKOFF;
		substate.fouled = false;
		substate.firsthit = -1;
		substate.firstpot = -1;
		substate.potcount = 0;
		substate.blockcount = 0;
		substate.pooledball8 = false;
		Arrays.fill(substate.foulCount, 0);
	}

	@Override
	public void onClick(RoundState roundState, PoolBall[] ballList) {
		GameRoundState gameState = (GameRoundState)roundState;
		gameState.fouled = false;
		gameState.firsthit = -1;
		gameState.firstpot = -1;
		gameState.potcount = 0;
		gameState.blockcount = 0;
		gameState.pooledball8 = false;
		roundState.state = PoolRule.STATE_RUNNING;
	}

	@Override
	public void onHitBall(RoundState roundState, int ball1, int ball2, PoolBall[] ballList) {
		// Only contacts involving the cue ball count, and a first contact with an illegal target
		// fouls.
		if (ball1 == 0 || ball2 == 0) {
			GameRoundState gameState = (GameRoundState)roundState;
			int ball = ball1 == 0 ? ball2 : ball1;
			// firsthit starts at -1, so only the first cue-ball contact of the shot is recorded.
			if (gameState.firsthit <= 0) {
				gameState.firsthit = ball;
				if (!isAvailableTarget(roundState, ballList, ball)) {
					gameState.fouled = true;
				}
			}
		}
	}

	@Override
	public void onHitBlocker(RoundState roundState, int ballNum, int blockerNum, PoolBall[] ballList, PoolBlocker[] blockerList) {
		GameRoundState gameState = (GameRoundState)roundState;
		// Read by onRoundOver for the break rule and the no-contact foul.
		++ gameState.blockcount;
	}

	@Override
	public boolean onPotBall(RoundState roundState, int ball, PoolBall[] ballList, PoolHole hole) {
		GameRoundState gameState = (GameRoundState)roundState;
		// Potting the cue ball fouls. Otherwise the first pocketed ball is kept for group
		// assignment, and only legal targets raise potcount, which drives both keeping the turn
		// and the 8-ball win.
		if (ball != 0) {
			if (gameState.firstpot < 0) {
				gameState.firstpot = ball;
			}
			boolean target = isAvailableTarget(roundState, ballList, ball);
			if (target) {
				++ gameState.potcount;
			}
			if (ball == 8) {
				if (!isAvailableTarget(roundState, ballList, 8)) {
					gameState.fouled = true;
				}
				// Set even when the pot fouled; onRoundOver uses fouled to choose between win and
				// loss.
				gameState.pooledball8 = true;
			}
			return target;
		} else {
			gameState.fouled = true;
			return false;
		}
	}

	@Override
	public void onPutFreeball(RoundState roundState, PoolBall[] ball, int ballable) {
		GameRoundState substate = (GameRoundState)roundState;
		// Placing the cue ball during the break opens the table.
		if (substate.campstate == PoolRule.CAMP_STATE_BREAKOFF) {
			substate.campstate = PoolRule.CAMP_STATE_OPEN;
		}
	}

	@Override
	public void onRoundOver(RoundState roundState, PoolBall[] ballList,
			PoolHole[] holeList) {
		if(event_listener != null){
			event_listener.onRoundOver(-1,-1);
		}
		// Balls outside the playable rectangle are taken out of play before anything is judged, so
		// later availability checks treat them like pocketed balls.
		for (int i = 0; i < ballList.length; ++i) {
			if (ballList[i].x < -1225.0f || ballList[i].x > 1217.0f || ballList[i].y < -605.0f || ballList[i].y > 625.0f) {
				ballList[i].isAvailable = false;
				ballList[i].setVisible(false);
			}
		}
		roundState.state = PoolRule.STATE_WAITING;
		GameRoundState substate = (GameRoundState)roundState;
		boolean freeball = false;
		// freeball stays true on the break, which keeps groups from being assigned on that shot
		// even when it is clean. The break fouls when nothing legal was pocketed and blockers were
		// hit fewer than three times.
		if (substate.campstate == PoolRule.CAMP_STATE_BREAKOFF) {
			freeball = true;
			if (substate.potcount == 0 && substate.blockcount < 3) {
				substate.fouled = true;
			}
			// Losing the 8 on the break re-racks and returns early, leaving turn, campstate and
			// foulCount as they were.
			if (ballList[8].isAvailable == false) {
				Log.d("Pool", "Ball8 not available, reset balls.");
				resetBalls(ballList, null);
				substate.fouled = false;
				substate.firsthit = -1;
				substate.firstpot = -1;
				substate.potcount = 0;
				substate.blockcount = 0;
				substate.pooledball8 = false;
				return;
			}
			if (substate.fouled == false) {
				substate.campstate = PoolRule.CAMP_STATE_OPEN;
			}
		}
		if (substate.pooledball8) {
			// Pocketing the 8 wins only as the sole legal pot of a foul-free shot; two legal pots
			// in one shot give potcount 2 and a loss.
			if (substate.potcount <= 1 && substate.fouled == false) {
				setWin(substate);
			} else {
				roundState.lastFouledPlayer = roundState.currentPlayer;
				setLose(substate);
			}
		} else {
			// An 8 gone from play without being pocketed, such as knocked off the table, loses for
			// the shooter.
			if (ballList[8].isAvailable == false) {
				roundState.lastFouledPlayer = roundState.currentPlayer;
				setLose(substate);
			} else {
				// Groups are set on the first clean, non-break shot that pots a legal ball while
				// the table is open, from the first ball pocketed. Player 0 potting 11 first
				// starts at PLAYER1_COLOR (2); since 11 > 8 it becomes 5 - 2 = 3, PLAYER2_COLOR,
				// where player 0 owns 9 to 15.
				if (freeball == false && substate.campstate == PoolRule.CAMP_STATE_OPEN && substate.potcount > 0 && substate.fouled == false) {
					int result = PoolRule.CAMP_STATE_PLAYER2_COLOR;
					if (substate.currentPlayer == 0) {
						result = PoolRule.CAMP_STATE_PLAYER1_COLOR;
					}
					if (substate.firstpot > 8) {
						result = 5 - result;
					}
					substate.campstate = result;
					if(null != event_listener){
						if(((substate.currentPlayer == 0) && (substate.campstate == PoolRule.CAMP_STATE_PLAYER1_COLOR))||((substate.currentPlayer == 1) && (substate.campstate == PoolRule.CAMP_STATE_PLAYER1_COLOR))) {
							event_listener.onRoundOver(2,8);
						} else {
							event_listener.onRoundOver(2,9);
						}
					}					
					if (substate.currentPlayer == 0) {
					}
				}
				// These checks run in order and each overwrites lastFouledReason, so the last one
				// that matches is kept: 3 for no legal pot and no blocker hit, 2 for no cue-ball
				// contact, 1 for a lost cue ball, which is put back at (-705, 0).
				if (substate.potcount == 0 && substate.blockcount == 0) {
					substate.fouled = true;
					substate.lastFouledReason = 3;
				}
				if (substate.firsthit == -1) {
					substate.fouled = true;
					substate.lastFouledReason = 2;
				}
				if (ballList[0].isAvailable == false) {
					putBall(roundState, ballList, 0, -705.0f, 0.0f, true);
					substate.fouled = true;
					substate.lastFouledReason = 1;
				}
				if (substate.fouled) {
					roundState.lastFouledPlayer = roundState.currentPlayer;
					++ substate.foulCount[substate.currentPlayer];
				} else {
					substate.foulCount[substate.currentPlayer] = 0;
				}
				
				LogUtils.out("pvp8rule on round over:" + substate.fouled + "  " + substate.potcount);
				// A foul passes the turn with the cue ball in hand; a clean shot with no legal pot
				// passes it normally; a legal pot keeps the same shooter.
				if (substate.fouled) {
					Log.d("Pool", "Player fouled!");
					substate.state = PoolRule.STATE_FREEBALL;
					switchPlayer(ballList, roundState);
				} else {
					if (substate.potcount == 0) {
						switchPlayer(ballList, roundState);
					}
				}
				// reset round state
				substate.fouled = false;
				substate.firsthit = -1;
				substate.firstpot = -1;
				substate.potcount = 0;
				substate.blockcount = 0;
				substate.pooledball8 = false;
			}
		}
	}

	@Override
	public void resetRoundState(RoundState roundState) {
		// state and campstate come from init_state and init_camp, so a match can begin in another
		// phase by changing those fields before this call.
		roundState.state = init_state;
		roundState.roundCount = 0;
		roundState.currentPlayer = isFirst ? 0 : 1;
		roundState.winner = -1;
		roundState.combo = 0;
		Arrays.fill(roundState.playerScore, 0);
		roundState.counttime = false;
		roundState.totalGameTime = 0;
		roundState.roundTime = 0;
		roundState.combo = 0;
		roundState.potInOneBreak = 0;
		roundState.matchCount = 0;
		roundState.lastFouledPlayer = -1;
		GameRoundState substate = (GameRoundState)roundState;
		substate.campstate = init_camp;
		substate.fouled = false;
		substate.firsthit = -1;
		substate.firstpot = -1;
		substate.potcount = 0;
		substate.blockcount = 0;
		substate.pooledball8 = false;
		winner = -1;
		Arrays.fill(substate.foulCount, 0);
	}
	
	
	public void setEventListener(LevelRule.EventListener listener) {
		event_listener = listener;
    }
	
	@Override
	public void setLose(RoundState roundState) {
		new RuntimeException().printStackTrace();
		Log.d("Pool", "Player " + roundState.currentPlayer + " losed.");
		roundState.state = PoolRule.STATE_END;
		// A preset winner field takes precedence; otherwise the other of the two players wins.
		if(-1 != winner)
		{
			roundState.winner = winner;
		} else {
			roundState.winner = 1 - roundState.currentPlayer;
		}

		if(null != event_listener){
			event_listener.onRoundOver(roundState.winner, 7);
		}
		if(roundState.winner != 0 && ItemManager.is_oppo_robot){
		}
	}
	
	public void setMaxStrength(float str) {
		strength = str;
	}

	@Override
	public void setWin(RoundState roundState) {
		new RuntimeException().printStackTrace();
		Log.d("Pool", "Player " + roundState.currentPlayer + " win.");
		roundState.state = PoolRule.STATE_END;
		// A preset winner field takes precedence over the shooter.
		if(winner != -1) {
			roundState.winner = winner;
		} else {
			roundState.winner = roundState.currentPlayer;
		}

		if(null != event_listener){
			event_listener.onRoundOver(roundState.winner, 7);
		}
		
		if(roundState.winner != 0 && ItemManager.is_oppo_robot){
		}
	}

	@Override
	public boolean showTargetSign(RoundState roundState) {
		GameRoundState substate = (GameRoundState)roundState;
		// The target marker shows only once groups are assigned, and only on player 0's turn.
		return substate.campstate != PoolRule.CAMP_STATE_BREAKOFF && substate.campstate != PoolRule.CAMP_STATE_OPEN && substate.currentPlayer == 0;
	}

	@Override
	public void switchPlayer(PoolBall[] ballList, RoundState roundState) {
		LogUtils.out("switchplayer!!!!");
		// Assumes exactly two players, numbered 0 and 1.
		roundState.currentPlayer = 1 - roundState.currentPlayer;
		
		// Against the robot the listener gets the new player directly; otherwise player 1's turn
		// goes through setTurn(1) and player 0's through roundOverAndMyTurn.
		if(ItemManager.is_oppo_robot){
			if(null != event_listener){
				event_listener.setTurn(roundState.currentPlayer);
			}
		} else {
			if(roundState.currentPlayer == 1) {
				if(null != event_listener){
					event_listener.setTurn(1);
				}
			} else {
				if(null != event_listener){
					event_listener.roundOverAndMyTurn();				
				}
			}
		}		
	}
}
