/*
 * Sets up a 10-ball rack: a static table of 10 (x, y) pairs is filled once with the cue-ball spot
 * and a diamond of nine balls. Each resetBalls call then reshuffles the middle balls in place and
 * copies the pairs onto the balls. The class keeps its own static Random, which is assigned at the
 * end of the static block, before any shuffle can run.
 */
package com.branevel.ballpool.rules;

import com.privalor.basket.math.MathUtil;
import com.privalor.basket.resources.Texture;
import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolHole;

import java.util.Random;

public class Time9Ball1P extends TimeRuleBase {
    private static float[] ballsPos = new float []{
		0,0,
		-200,0,
		0,200,
		200,0,
		0,-200,
		-350,0,
		350,0,
		-500,0,
		500,0,
		-650,0,
	};

    static Random rand;

    static {
		// cue ball, then the 9 balls racked in a diamond
		ballsPos[0]=-705;
		ballsPos[1]=0;
		int i=2;
		float cos=98.3f* MathUtil.cos(30f);
		float sin=-98.3f* MathUtil.sin(30f);
		// Rows of 1, 2, 3, 2 and 1 balls fill pairs 1..9, and pair 5 is the middle of row b = 2;
		// unlike the 16-ball rack, no jitter is added.
		for(int b=0;b<5;b++)
			for(int a=0;a<=b;a++){
				// skip the positions outside the diamond
				if(b==3&&(a==0||a==b)) continue;
				if(b==4&&a!=2) continue;
				ballsPos[i++]=505+b*cos+0f*a;
				ballsPos[i++]=0+b*sin+a*98.3f;
			}
		// the 9 ball goes to the centre of the rack
		swapPos(5,9);

		rand=new Random();
    }

    public int getBallCount() {
        return 10;
    }

    public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
        reset9BallBalls(balls);
    }

    public Texture getBallTexture(int ball_code) {
        return ball_code==0?ballWhite:balls[ball_code-1];
    }

    public static void reset9BallBalls(PoolBall[] balls) {
        resetBallsPos();
        for(int i=0; i< balls.length && i< ballsPos.length; i++) {
            balls[i].x = ballsPos[i*2];
            balls[i].y = ballsPos[i*2+1];
            balls[i].reset();
            balls[i].isAvailable = true;
            balls[i].setVisible(true);
        }

    }

    private static void resetBallsPos() {
        for(int i=2;i<=8;i++){
            // toSwap lies in 2..i, so pairs 2..8 are shuffled in place while pair 1 (front of the
            // diamond) and pair 9 (the centre) stay fixed; i = 2 always picks 2.
            int toSwap=rand.nextInt(i-1)+2;
            if(i!=toSwap){
                swapPos(i,toSwap);
            }
        }

    }


    /**
     * Works on this class's own ballsPos table.
     */
    private static void swapPos(int i, int j) {
        float oldx=ballsPos[2*i];
        ballsPos[2*i]=ballsPos[2*j];
        ballsPos[2*j]=oldx;

        oldx=ballsPos[2*i+1];
        ballsPos[2*i+1]=ballsPos[2*j+1];
        ballsPos[2*j+1]=oldx;
    }

}
