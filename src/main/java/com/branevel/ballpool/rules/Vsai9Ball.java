/*
 * Judges nine-ball shots: the on* callbacks record cue-ball contacts, blocker hits and pots in a
 * GameRoundState, and onRoundOver rules on the finished shot, then clears that record. campstate
 * outlives single shots and marks whether the break is still to be judged. A potted 9 ends the
 * game. A foul gives the opponent a free ball, and a clean shot without a pot also passes the
 * turn.
 */
package com.branevel.ballpool.rules;

import android.util.Log;

import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolBlocker;
import com.branevel.ballpool.engine.PoolHole;

import java.util.Arrays;

public class Vsai9Ball extends VsaiRuleBase {
    private static final int CAMP_STATE_BREAKOFF=0;
    private static final int CAMP_STATE_NORMAL=1;
    /**
     * firsthit is -1 until the cue ball touches an object ball; foulCount holds each player's run
     * of consecutive fouls and is reset by a clean shot.
     */
    public class GameRoundState extends PoolRule.RoundState {
        public int firsthit;
        public boolean fouled;
        public boolean pooledball9;
        public int potcount;
        public int blockcount;        
        public int[] foulCount;
        public int campstate;
    }
    
    @Override
    public RoundState createRoundState() {
        GameRoundState state=new GameRoundState();
        state.playerScore=new int[getPlayerCount()];
        state.foulCount=new int[getPlayerCount()];
        return state;
    }
    
    @Override
    public int getBallCount() {
        return 10;
    }

    @Override
    public boolean isAvailableTarget(RoundState state, PoolBall[]balls, int ballNumber) {
        if (ballNumber==0) return false;
        for (int i=1; i<ballNumber; ++i) {
            if(balls[i].isAvailable) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean isUnderlineFreeball(RoundState state) {
        GameRoundState gstate=(GameRoundState)state;
        return (gstate.campstate==CAMP_STATE_BREAKOFF);
    }

    @Override
    public void newMatch(RoundState rstate, PoolBall[] pballs, PoolHole[] pholes) {
        GameRoundState state=(GameRoundState)rstate;
        state.campstate=CAMP_STATE_BREAKOFF;
        state.fouled=false;
        state.firsthit=-1;
        state.potcount=0;
        state.blockcount=0;
        state.pooledball9=false;
        Arrays.fill(state.foulCount, 0);
    }

    @Override
    public void onHitBall(RoundState rstate, int ballFrom, int ballTo, PoolBall[] balls) {
        if (ballFrom!=0 && ballTo!=0)return;
        GameRoundState state=(GameRoundState) rstate;
        int c=ballFrom;
        if (c==0) c=ballTo;
        if(state.firsthit>0)return;
        state.firsthit=c;
        if(!isAvailableTarget(rstate,balls,c))
            state.fouled=true;
    }

    @Override
    public void onHitBlocker(RoundState rstate, int ballFrom, int blocker,
            PoolBall[] balls, PoolBlocker[] blockers) {
        GameRoundState state=(GameRoundState) rstate;
        state.blockcount++;

    }
    
    @Override
    public boolean onPotBall(RoundState rstate,int ball,PoolBall balls[],PoolHole hole) {
        GameRoundState state=(GameRoundState)rstate;
        if(ball==0) {
            state.fouled=true;
            return false;
        }
        if(ball==9)state.pooledball9=true;
        state.potcount++;
        return true;
    }
    
    @Override
    public void onRoundOver(RoundState rstate, PoolBall[] pballs, PoolHole[] pholes) {
        // Balls centred outside x -1225..1217, y -605..625 are taken out of play and hidden before
        // any rule below is checked.
        for(int i=0;i<pballs.length;++i) {
            if(pballs[i].x<-1225.0f || pballs[i].x>1217.0f
             || pballs[i].y<-605.0f || pballs[i].y>625.0f) {
                pballs[i].isAvailable=false;
                pballs[i].setVisible(false);
            }
        }
        rstate.state=PoolRule.STATE_WAITING;
        GameRoundState gstate=(GameRoundState)rstate;
        // The break fouls when it pots nothing and hits blockers fewer than three times: two hits
        // and no pot is a foul, three hits is not.
        if(gstate.campstate==CAMP_STATE_BREAKOFF) {
            if(gstate.potcount==0 && gstate.blockcount<3) gstate.fouled=true;
            gstate.campstate=CAMP_STATE_NORMAL;
        }
        // Break fouls are already folded into fouled here, so potting the 9 on a fouled shot, even
        // the break, loses the game instead of winning it.
        if(gstate.pooledball9) {
            if(gstate.fouled) {
                rstate.lastFouledPlayer=rstate.currentPlayer;
                setLose(gstate);
            } else
                setWin(gstate);
            return;
        }
        // A 9 lost without being potted is re-spotted, and the shot ends with no foul check or
        // player switch; its per-shot fields are cleared for the next shot.
        if(!pballs[9].isAvailable) {
            putBall(rstate,pballs, 9, 590.1303f, 0.0f, false);
            gstate.fouled=false;
            gstate.firsthit=-1;
            gstate.potcount=0;
            gstate.blockcount=0;
            return;
        }
        if(gstate.potcount==0
         && gstate.blockcount==0) gstate.fouled=true;
        if(gstate.firsthit==-1)
            gstate.fouled=true;

        if(gstate.fouled) {
            rstate.lastFouledPlayer=rstate.currentPlayer;
            gstate.foulCount[gstate.currentPlayer]++;
        } else
            gstate.foulCount[gstate.currentPlayer]=0;
        // This foul is set after foulCount was updated, so a lost cue ball on an otherwise clean
        // shot gives a free ball and a turn change without raising the count.
        if(!pballs[0].isAvailable) {
            gstate.fouled=true;
            putBall(rstate,pballs, 0, -705.0f, 0,true);
        }
        // A clean shot that pots something keeps the shooter at the table.
        if(gstate.fouled) {
            Log.d("Pool","Player fouled!");
            gstate.state=PoolRule.STATE_FREEBALL;
            switchPlayer(pballs,gstate);
        } else if(gstate.potcount==0)
            switchPlayer(pballs,gstate);
        gstate.fouled=false;
        gstate.firsthit=-1;
        gstate.potcount=0;
        gstate.blockcount=0;
        gstate.pooledball9=false;
    }

    @Override
    public void resetBalls(PoolBall[] pballs,PoolHole holes[]) {
        Time9Ball1P.reset9BallBalls(pballs);
    }

    @Override
    public void resetRoundState(RoundState state) {
        // With exactly one non-AI player the opening shooter is 0 or 1 at random; otherwise player
        // 0 breaks.
        state.state=PoolRule.STATE_FREEBALL;
        state.roundCount=0;
        state.currentPlayer=not_ai_player_count==1?rand.nextInt(2):0;
        state.winner=-1;
        state.combo=0;
        Arrays.fill(state.playerScore, 0);
        state.counttime=false;
        state.totalGameTime=0;
        state.roundTime=0;
        state.combo=0;
        state.potInOneBreak=0;
        state.matchCount=0;
        state.lastFouledPlayer=-1;
        GameRoundState gstate=(GameRoundState)state;
        gstate.fouled=false;
        gstate.firsthit=-1;
        gstate.potcount=0;
        gstate.blockcount=0;
        gstate.pooledball9=false;
        gstate.campstate=CAMP_STATE_BREAKOFF;
        Arrays.fill(gstate.foulCount, 0);
    }

    @Override
    public boolean showTargetSign(RoundState rstate) {
        return true;
    }
    
    @Override
    public void checkFreeballArea(RoundState rstate,PoolBall ball) {
        GameRoundState gstate=(GameRoundState)rstate;
        if(gstate.campstate==CAMP_STATE_BREAKOFF) {
            if(ball.x<-1225.0f) ball.x=-1225.0f;
            if(ball.x>-612.5f) ball.x=-612.5f;
            if(ball.y<-605.0f) ball.y=-605.0f;
            if(ball.y>625.0f) ball.y=625.0f;
        } else {
            if(ball.x<-1225.0f) ball.x=-1225.0f;
            if(ball.x>1217.0f) ball.x=1217.0f;
            if(ball.y<-605.0f) ball.y=-605.0f;
            if(ball.y>625.0f) ball.y=625.0f;
        }
    }
}
