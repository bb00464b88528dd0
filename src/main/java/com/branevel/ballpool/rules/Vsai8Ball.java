/*
 * Plays eight-ball between a player and an AI. During a shot, onHitBall, onHitBlocker and
 * onPotBall fill the per-shot tallies in GameRoundState. onRoundOver then judges the shot: the
 * break, an 8-ball win or loss, group assignment, fouls and whose turn follows. It then clears the
 * tallies. campstate moves from breakoff to an open table and then to one of two color states, and
 * isAvailableTarget reads it together with currentPlayer to decide which balls may be hit or
 * potted.
 */
package com.branevel.ballpool.rules;

import android.util.Log;

import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolBlocker;
import com.branevel.ballpool.engine.PoolHole;

import java.util.Arrays;

public class Vsai8Ball extends VsaiRuleBase
{
	/**
	 * Adds campstate and the per-shot tallies to the shared round state; createRoundState must
	 * build this subclass, since the rule methods here cast to it.
	 */
	public class GameRoundState
			extends
				RoundState
	{
		// /////////////////////////////////
		public int		campstate;				// 0 : 브레이크, 1 : 편 미정, 2 : player가 1 ~ 7
												// 3 : ai가 1 ~ 7
		// /////////////////////////////////		
		public boolean fouled;							// fouled
		public int		firsthit;						// 먼져 맞은 공번호
		public int		firstpot;						// 먼져 집어넣은 공번호
		public int		potcount;						// 집어넣은 바른 공 수
		public int		blockcount;						// blocker에 맞은 공 수
		public boolean	pooledball8; 					// 8번공까지 집어넣군
		public int[]	foulCount;						// 번번 player들이 범한 foul count
	}

	@Override
	public void checkFreeballArea(RoundState rs, PoolBall ball)
	{
		// After the break (CAMP_STATE_BREAKOFF), a free ball may only be placed left of x = -612.5, behind
		// the line.
		if (((GameRoundState) rs).campstate == PoolRule.CAMP_STATE_BREAKOFF)
		{
			if (ball.x < -1225) ball.x = -1225;
			if (ball.x > -612.5) ball.x = -612.5f;
			if (ball.y < -605) ball.y = -605;
			if (ball.y > 625) ball.y = 625;
		}
		else
		{
			if (ball.x < -1225) ball.x = -1225;
			if (ball.x > 1217) ball.x = 1217;
			if (ball.y < -605) ball.y = -605;
			if (ball.y > 625) ball.y = 625;
		}
	}

	@Override
	public RoundState createRoundState()
	{
		GameRoundState rs = new GameRoundState();
		
		rs.playerScore = new int[getPlayerCount()];
		rs.foulCount = new int[getPlayerCount()];
		return rs;
	}

	@Override
	public int getBallCount()
	{
		return 16;
	}

	@Override
	public boolean isAvailableTarget(RoundState rs, PoolBall[] balls,
			int ball_number)
	{
		GameRoundState rs8 = (GameRoundState) rs;
		boolean legalTarget = true;			// 칠수 있는 목표공인가를 판정한다.
		int startBallNumber = 0;
		switch (rs8.campstate)
		{
			case PoolRule.CAMP_STATE_BREAKOFF: // 흰공을 제외한 모든 공
					if(ball_number == 0)
						return false;
				return true;
			case PoolRule.CAMP_STATE_OPEN:
				// In the open table, the 8 is a legal target only when balls 1-15 other than 8 are
				// all gone.
				if(ball_number == 8)
				{
					for(int i = 1; i < 16; i ++)
					{
						if(i == 8) continue;
						if(!balls[i].isAvailable)
							continue;
						legalTarget = false;
						break;
					}
					return legalTarget;
				}
				if(ball_number == 0)
					return false;
				return true;
			// In a color state, startBallNumber 1 gives the current player balls 1 to 7; it stays
			// 0, meaning 9 to 15, when the other player owns the low group. Example: PLAYER1_COLOR
			// with currentPlayer 1 allows only 9 to 15.
			case PoolRule.CAMP_STATE_PLAYER1_COLOR:
				if (rs8.currentPlayer == 0)		
					startBallNumber = 1;		// 1 ~ 7
				break;
			case PoolRule.CAMP_STATE_PLAYER2_COLOR:
				if (rs8.currentPlayer == 1)		// ai
					startBallNumber = 1;		// 1 ~ 7 
				break;
			default:
				break;
		}
		if (ball_number != 8) // 8 ball을 제외한 나머지 공
		{
			if (startBallNumber != 0)
			{
				if (startBallNumber > ball_number || ball_number > 7)
					legalTarget = false;
			}
			else if (9 > ball_number || ball_number > 15)
				legalTarget = false;
		}
		else	// ball number = 8
		{
			// The 8 becomes legal only once the seven balls of the player's group, starting at
			// startBallNumber, are all off the table.
			if(startBallNumber == 0) startBallNumber = 9;
			for(int i = 0; i < 7; i++)
			{
				if (balls[startBallNumber + i].isAvailable)
				{
					legalTarget = false;
					break;
				}
			}
			if(ball_number == 0) return false;
		}
		return legalTarget;
	}

	@Override
	protected boolean isUnderlineFreeball(RoundState rs)
	{
		return ((GameRoundState)rs).campstate == PoolRule.CAMP_STATE_BREAKOFF;
	}

	@Override
	public void newMatch(RoundState rs, PoolBall[] balls, PoolHole[] holes)
	{
		GameRoundState rs8 = (GameRoundState) rs;
		rs8.campstate = PoolRule.CAMP_STATE_BREAKOFF;
		rs8.fouled = false;
		rs8.firsthit = -1;
		rs8.firstpot = -1;
		rs8.potcount = 0;
		rs8.blockcount = 0;
		rs8.pooledball8 = false;
		Arrays.fill(rs8.foulCount, 0);
	}
	
	@Override
	public void onHitBall(RoundState rs, int ball, int targetBall,
			PoolBall[] balls)
	{
		if (ball == 0 || targetBall == 0)
		{
			GameRoundState rs8 = (GameRoundState) rs;
			int hitball = ball == 0 ? targetBall : ball;
			// Only the first cue-ball contact in a shot counts, since firsthit stays -1 until set;
			// hitting an illegal ball first is a foul.
			if (rs8.firsthit <= 0)
			{
				rs8.firsthit = hitball;
				if (!isAvailableTarget(rs, balls, hitball))
					rs8.fouled = true;
			}
		}
	}

	@Override
	public void onHitBlocker(RoundState rs, int ball, int blocker, PoolBall[] balls,
			PoolBlocker[] blockers)
	{
		GameRoundState rs8 = (GameRoundState) rs;
		rs8.blockcount++;
	}
	
	@Override
	public boolean onPotBall(RoundState rs, int ball, PoolBall[] balls,
			PoolHole hole)
	{
		GameRoundState rs8 = (GameRoundState) rs;
		if (ball != 0)
		{
			boolean legalPot = false;
			// firstpot keeps the first object ball potted even if it was not a legal target, and
			// it later decides the group.
			if (rs8.firstpot < 0)
				rs8.firstpot = ball;
			if (isAvailableTarget(rs, balls, ball))
			{
				rs8.potcount++;
				legalPot = true;
			}
			if (ball == 8)
			{
				// Potting the 8 early is a foul, and pooledball8 makes onRoundOver settle the
				// match.
				if (!isAvailableTarget(rs, balls, 8))
					rs8.fouled = true;
				rs8.pooledball8 = true;
			}
			return legalPot;
		}
		else
			rs8.fouled = true;
		return false;
	}

	@Override
	public void onPutFreeball(RoundState rs, PoolBall[] balls, int ball)
	{
		GameRoundState rs8 = (GameRoundState) rs;
		// Placing the free ball during the break opens the table.
		if (rs8.campstate == PoolRule.CAMP_STATE_BREAKOFF)
			rs8.campstate = PoolRule.CAMP_STATE_OPEN;
	}

	@Override
	public void onRoundOver(RoundState rs, PoolBall[] balls, PoolHole[] holes)
	{
		for (int i = 0; i < balls.length; i++)
		{
			if (balls[i].x < -1225 || balls[i].x > 1217 || balls[i].y < -605
					|| balls[i].y > 625)
			{
				balls[i].isAvailable = false;
				balls[i].setVisible(false);
			}
		}
		
		rs.state = PoolRule.STATE_WAITING;
		GameRoundState rs8 = (GameRoundState) rs;
		boolean camp_set = false;
		if (rs8.campstate == PoolRule.CAMP_STATE_BREAKOFF)		// campstate == 0
		{
			camp_set = true;
			// A break is a foul unless some ball is potted or blockers are hit at least three
			// times.
			if (rs8.potcount == 0 && rs8.blockcount < 3)
				rs8.fouled = true;
			// The else belongs to this 8-ball check: if the 8 left the table on the break, the
			// rack is reset and the tallies cleared, and the same player breaks again with no turn
			// change.
			if (balls[8].isAvailable)
			{
				if (!rs8.fouled)
					rs8.campstate = PoolRule.CAMP_STATE_OPEN;
				}
				else
				{
					Log.d("Pool", "Ball8 not available, reset balls.");
					resetBalls(balls, null);
					rs8.fouled = false;
					rs8.firsthit = -1;
					rs8.firstpot = -1;
					rs8.potcount = 0;
					rs8.blockcount = 0;
					rs8.pooledball8 = false;
					return;
				}
		}

		if (rs8.pooledball8)
		{ // 8번공을 넣은 경우
			// With the 8 down, a second legal pot or any foul loses; potting the 8 alone, as a
			// legal target, wins.
			if (rs8.potcount > 1 || rs8.fouled)
			{
				rs.lastFouledPlayer = rs.currentPlayer;
				setLose(rs8); // 진다
			}
			else
				setWin(rs8); // 그 외 이겼다
		}
		else if (!balls[8].isAvailable)		// matchover
		{
			// The 8 disappeared without being potted, for example by leaving the table, which also
			// loses.
			rs.lastFouledPlayer = rs.currentPlayer;
			setLose(rs8);		// 8번공이 못쓰게 되면 진것으로 된다
		}
		else
		{
			int newcamp = 0;
			// camp_set keeps the break shot itself from assigning groups, even though the table
			// may have just opened above.
			if (!camp_set && rs8.campstate == PoolRule.CAMP_STATE_OPEN && rs8.potcount > 0 && !rs8.fouled)
			{
				newcamp = rs8.currentPlayer == 0 ? PoolRule.CAMP_STATE_PLAYER1_COLOR : PoolRule.CAMP_STATE_PLAYER2_COLOR;	// 현재 player가 0이면 2, 아니면 3
				Log.d("Pool", "rs.currentPlayer=" + rs8.currentPlayer + ", rs.firstpot=" + rs8.firstpot);
				// 5 - newcamp swaps the two color states: if player 0 first pots the 11, newcamp 2
				// becomes 3, and isAvailableTarget then leaves player 0 the 9 to 15.
				if (rs8.firstpot > 8)	
					newcamp = 5 - newcamp;	// 반대쪽공
				// player에게 할당된 공이 straight하면	campstate = 2이고 ai에게 할당된 공이 straight하면 campstate = 3이다
				Log.d("Pool", "Camp decided, " + (newcamp == PoolRule.CAMP_STATE_PLAYER1_COLOR ? "player" : "ai") + " pot color balls");
				rs8.campstate = newcamp;
			}
			
			// A shot is a foul when it pots nothing and touches no blocker, or when the cue ball
			// hits no ball at all.
			if (rs8.potcount == 0 && rs8.blockcount == 0)
				rs8.fouled = true;
			if (rs8.firsthit == -1)	// 하여 공을 한개도 맞추질 못한 경우
				rs8.fouled = true;
			// foulCount tracks consecutive fouls per player and is zeroed by a clean shot.
			if (rs8.fouled)
			{
				rs.lastFouledPlayer = rs.currentPlayer;
				rs8.foulCount[rs8.currentPlayer]++;
			}
			else 
				rs8.foulCount[rs8.currentPlayer] = 0;
			if (!balls[0].isAvailable)
			{
				putBall(rs, balls, 0, -705, 0, true);
				rs8.fouled = true;
			}
			// A foul hands the opponent a free ball; a clean shot without a pot also passes the
			// turn, while a legal pot lets the player continue.
			if (rs8.fouled)
			{
				Log.d("Pool", "Player fouled!");
				rs8.state = PoolRule.STATE_FREEBALL;
			    switchPlayer(balls, rs8);
			}
			else if (rs8.potcount == 0)
				switchPlayer(balls, rs8);
			rs8.fouled = false;
			rs8.firsthit = -1;
			rs8.firstpot = -1;
			rs8.potcount = 0;
			rs8.blockcount = 0;
			rs8.pooledball8 = false;
		}
	}

	@Override
	public void resetBalls(PoolBall[] balls, PoolHole[] holes)
	{
		Time8Ball1P.reset8BallBalls(balls);
	}

	@Override
	public void resetRoundState(RoundState rs)
	{
		rs.state = PoolRule.STATE_WAITING;
		rs.roundCount = 0;
		// With exactly one human player the opening turn is random; otherwise player 0 starts.
		rs.currentPlayer = not_ai_player_count == 1 ? rand.nextInt(2) : 0;
		rs.winner = -1;
		rs.combo = 0;
		java.util.Arrays.fill(rs.playerScore, 0);
		rs.counttime = false;
		rs.totalGameTime = 0;
		rs.roundTime = 0;
		rs.combo = 0;
		rs.potInOneBreak = 0;
		rs.matchCount = 0;
		rs.lastFouledPlayer = -1;
		GameRoundState rs8 = (GameRoundState) rs;
		rs8.campstate = PoolRule.CAMP_STATE_BREAKOFF;
		rs8.fouled = false;
		rs8.firsthit = -1;
		rs8.firstpot = -1;
		rs8.potcount = 0;
		rs8.blockcount = 0;
		rs8.pooledball8 = false;
		Arrays.fill(rs8.foulCount, 0);
	}

	@Override
	public boolean showTargetSign(RoundState rs)
	{
		GameRoundState rs8 = (GameRoundState) rs;
		return !(rs8.campstate == PoolRule.CAMP_STATE_BREAKOFF || rs8.campstate == PoolRule.CAMP_STATE_OPEN);
	}
}
