/*
 * Drives a tutorial table with a cue ball and one object ball, placed from ballsPos and drawn with
 * the textures listed in texture_id. restTime is reused as a star count, refilled to
 * INIT_STAR_COUNT at each new match. Pots build a combo that scores into slot 0. onRoundOver ends
 * the game once no object ball is left, and respots a lost cue ball before notifying the listener.
 */
package com.branevel.ballpool.rules;

import com.privalor.basket.resources.Texture;
import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolHole;

import java.util.Arrays;

public class TutorialRule extends RuleImplBase
{
	public final static int INIT_STAR_COUNT = 6;
	
	private LevelRule.EventListener event_listener;
	
	/**
	 * Maps ball number to the texture index handed to the base class: ball 0 uses 0 and ball 1
	 * uses 8.
	 */
	private int[] texture_id = { 0, 8 };
	/**
	 * Flat x, y pairs, one pair per ball, so getBallCount is half the array length.
	 */
	private float []ballsPos = { -705, 0, 1149, -532, };
	
	/**
	 * Four score slots are allocated, but only slot 0 is ever written by this rule.
	 */
	public int getPlayerCount() { return 4; }

	@Override public int getPlayerType(int player_number) 
	{
		return PoolRule.PLAYER_TYPE_PLAYER;
	}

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
		rs.state = PoolRule.STATE_WAITING;
		rs.roundCount = 0;
		rs.currentPlayer = 0;
		rs.winner	= -1;
		java.util.Arrays.fill( rs.playerScore, 0 );
		
		rs.counttime = false;
		rs.totalGameTime = 0;
		rs.roundTime = 0;
		
		rs.combo = 0;
		rs.potInOneBreak = 0;
		
		rs.matchCount = 0;
		rs.restTime = INIT_STAR_COUNT;
	}
	
	@Override
	public void resetBalls( PoolBall[] balls, PoolHole[] holes)
	{
		int i;
		// Every ball is first hidden and disabled, so only the balls given a position below come
		// back into play.
		for ( i=0; i < balls.length; i++ ) 
		{
			balls[i].reset();
			balls[i].isAvailable = false;
			balls[i].setVisible(false);
		}
		for ( i=0; i < balls.length && i < ballsPos.length; i++ ) 
		{
			balls[i].x = ballsPos[i*2];
			balls[i].y = ballsPos[ i*2 + 1 ];
			balls[i].isAvailable = true;
			balls[i].setVisible(true);
		}
	}

	@Override
	public void newMatch( RoundState rs, PoolBall[] balls, PoolHole[] holes )
	{
		rs.restTime = INIT_STAR_COUNT; // Star Count
		rs.matchCount++;
	}
	
	@Override
	public void onRoundOver( RoundState rs, PoolBall[] balls, PoolHole[] holes )
	{
		// Set not available freeball out of board.
		
		int ball_count = 0;
		for ( int i=0; i < balls.length; i++ )
		{
			if ( balls[ i ].x < -1225 || balls[ i ].x > 1217 || balls[ i ].y < -605 || balls[ i ].y > 625 )
			{
				balls[ i ].isAvailable = false;
				balls[i].setVisible(false);
			}
			// Only object balls are counted; the match ends (STATE_END) once none of them is left on
			// the table.
			if ( i > 0 && balls[ i ].isAvailable ) ball_count++;
		}		
		
		rs.state = PoolRule.STATE_WAITING;
		if ( ball_count == 0 )
			rs.state = PoolRule.STATE_END;

		if ( !balls[ 0 ].isAvailable )
		{
			// put free white ball.
			putBall( rs, balls, 0, -705, 0, isPractice );
			
			if ( event_listener != null )
			{
				// Called only when the cue ball had to be respotted, passing -2 and 0.
				event_listener.onRoundOver( -2, 0 );
			}
		}
	}
		
	@Override
	public float getDefaultAimAngle()
	{
		return 0;
	}
	
	@Override 
	public int getBallCount() { return ballsPos.length / 2; }
	
	@Override
	public void onHitBall( RoundState rs, int ball, int targetBall, PoolBall[] balls )
	{
		
	}
	
	@Override
	public boolean onPotBall( RoundState rs, int ball, PoolBall[] balls, PoolHole hole )
	{
		if ( ball != 0 )
		{
			rs.combo++;
			rs.potInOneBreak++;
			// combo is incremented first, so consecutive pots score 1000, 2000, 3000; potting the
			// cue ball resets the run.
			rs.playerScore[ 0 ] += rs.combo * 1000;
		}
		else {
			rs.combo = 0;
		}
		return false;
	}
	
	@Override 
	public boolean isAvailableTarget( RoundState rs, PoolBall[] balls, int ball_number )
	{
		return ball_number != 0;
	}
	
	@Override
	public void checkFreeballArea( RoundState rs, PoolBall ball )
	{
		if ( ball.x < -1225 ) ball.x = -1225; 
		if ( ball.x > 1217 ) ball.x = 1217; 
		if ( ball.y < -605 ) ball.y = -605; 
		if ( ball.y > 625 ) ball.y = 625; 
	}

	public void setEventListener( LevelRule.EventListener el )
	{
		event_listener = el;
	}
	
	@Override public boolean showTargetSign( RoundState rs ) { return true; }

	@Override
	public void onClick( RoundState rs, PoolBall[] balls ) 
	{	
		// Unlike the timed rule, the clock is not started here; counttime stays false from
		// resetRoundState.
		rs.state = PoolRule.STATE_RUNNING;
	}
	
	@Override public Texture getBallTexture( int ball_number )
	{
		return super.getBallTexture( texture_id[ ball_number ] );
	}
}
