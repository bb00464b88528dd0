/*
 * Runs a one-player timed game. onClick starts a shot and, outside practice, the clock. Each pot
 * scores by combo and difficulty and adds time from addTime. onRoundOver removes off-table balls,
 * respots the cue ball, breaks the combo after a shot with no pot, and ends the game once restTime
 * is used up.
 */
package com.branevel.ballpool.rules;

import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolHole;

public class TimeRuleBase extends RuleImplBase
{
	/**
	 * Rows are indexed by difficulty and columns by matchCount; onPotBall reads it only while
	 * matchCount is below the row length, so later matches earn no extra time.
	 */
	public static int[][] addTime = { {480,180,120,90,60,30},{240,180,120,90,60,30},{180,90,60,45,30,15}  }; // second
	@Override 
	public int getPlayerType(int player_number) 
	{
		return PoolRule.PLAYER_TYPE_PLAYER;
	}	

	@Override
	public int getPlayerCount() { return 1; }
	
	@Override
	public RoundState createRoundState()
	{
		RoundState rs = new RoundState();
		rs.playerScore = new int[ getPlayerCount() ];
		return rs;
	}
	
	@Override 
	public void resetRoundState( RoundState rs )
	{
		rs.state 			= PoolRule.STATE_WAITING;
		rs.roundCount		= 0;
		rs.currentPlayer	= 0;
		rs.winner			= -1;
		rs.combo			= 0;
		
		rs.playerScore 		= new int[ 1 ];		
		rs.playerScore[0]	= 0;
				
		rs.counttime		= !isPractice;
		rs.restTime			= 2 * 60 * 1000;	// 2분
		rs.totalGameTime 	= 0;
		rs.roundTime 		= 0;
		
		rs.combo = 0;
		rs.potInOneBreak = 0;
		
		rs.matchCount = 0;
	}
	
	@Override
	public void newMatch( RoundState rs, PoolBall[] balls, PoolHole[] holes )
	{
		rs.matchCount++;
	}
	
	public void addHonorScore(RoundState roundState, int honorType)
	{
		short score = 0;
		switch (honorType)
		{
		case 0: 		// 금랭휘(3분이하)
			score = 2000;
			break;
		case 1: 		// 은랭휘(3 ~ 5분)
			score = 1000;
			break;
		case 2: 		// 동랭휘(5분이상)
			score = 500;
			break;
		}
		// score is promoted to int before shifting, so each match and each difficulty level
		// doubles it: gold with matchCount 1 and difficulty 2 gives 2000 << 1 << 2 = 16000.
		roundState.playerScore[0] += score << roundState.matchCount << difficulty;
	}
	
	public int getHonorType(RoundState roundState)
	{
		int honorType = 0;
		int roundTime = roundState.roundTime;
		// Reading the honor type also clears roundTime, so a second call returns type 0 until time
		// accrues again.
		roundState.roundTime = 0;
		if(roundTime > 300000)
			honorType = 2;
		else if(roundTime > 180000)
			honorType = 1;
		return honorType;
	}
	
	@Override
	public void onRoundOver( RoundState rs, PoolBall[] balls, PoolHole[] holes )
	{
		for ( int i=0; i < balls.length; i++ ) 
		{
			if(balls[i].x < -1225 || balls[i].x > 1217 || balls[i].y < -605 || balls[i].y > 625)
			{
				balls[i].isAvailable = false;
				balls[i].setVisible(false);
			}
		}
		rs.state 		 = PoolRule.STATE_WAITING;
		
		// The cue ball is back at (-705, 0) after a scratch; in practice, STATE_FREEBALL is set first so
		// the respot is marked as a foul.
		if ( !balls[ 0 ].isAvailable ){
			if(isPractice) rs.state = PoolRule.STATE_FREEBALL;
			putBall( rs, balls, 0, -705, 0, isPractice);
		}
		
		// A shot that outlasted the clock is settled here: onTimeOver leaves a running shot alone,
		// and this check ends the game once restTime has reached zero.
		if( rs.restTime <= 0 )
			rs.state = PoolRule.STATE_END;

		rs.counttime	 = !isPractice;
		
		if ( rs.potInOneBreak == 0 )
		{
			rs.combo = 0;
		}
		rs.potInOneBreak = 0;
	}

	@Override 
	public void onTimeOver(RoundState rs, PoolBall[] balls)
	{
		// 샷이 진행중이 아니면 게임을 끝낸다.
		if( rs.state != PoolRule.STATE_RUNNING )
			rs.state = PoolRule.STATE_END;
		rs.counttime = false;
	}
	
	@Override
	public boolean onPotBall( RoundState rs, int ball, PoolBall[] balls, PoolHole hole )
	{
		if ( ball != 0 )
		{
			// combo is read before it is incremented, so at difficulty 0 the first pot scores 100
			// and the second 130.
			rs.playerScore[ 0 ] += ( 100 + rs.combo * 30 ) << difficulty;
			
			rs.combo++;
			rs.potInOneBreak++;
			
			// The bonus for one match is split across the object balls: with 16 balls, difficulty
			// 0 and matchCount 1, each pot adds 180 * 1000 / 15 = 12000 ms.
			if( rs.matchCount < addTime[difficulty].length )
				rs.restTime += addTime[difficulty][ rs.matchCount ] * 1000 / (balls.length - 1);
		}
		return false;
	}
	
	@Override
	public void checkFreeballArea( RoundState rs, PoolBall ball )
	{
		if ( ball.x < -1225 ) ball.x = -1225; 
		if ( ball.x > 1217 ) ball.x = 1217; 
		if ( ball.y < -605 ) ball.y = -605; 
		if ( ball.y > 625 ) ball.y = 625; 
	}

	@Override
	public void onClick( RoundState rs, PoolBall[] balls ) 
	{
		rs.state			= PoolRule.STATE_RUNNING;
		rs.counttime		= !isPractice;
	}
}
