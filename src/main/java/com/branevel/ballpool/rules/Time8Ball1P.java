/*
 * Builds and shuffles a 16-ball rack: the cue-ball spot plus a 15-ball triangle. A static table of
 * 17 (x, y) pairs is filled once, and each resetBalls call reshuffles it in place and copies it
 * onto the balls. Because the table is static and changed on every reset, each shuffle starts from
 * the previous arrangement, and all instances share it.
 */
package com.branevel.ballpool.rules;

import android.util.Log;

import com.privalor.basket.math.MathUtil;
import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolHole;

public class Time8Ball1P extends TimeRuleBase {
    /**
     * Pair k is the start spot of ball k; the static block overwrites pairs 0..15, and pair 16
     * keeps its initial value.
     */
    public static float[] ballsPos = new float[]{
            0, 0,
            -200, 0,
            0, 200,
            200, 0,
            0, -200,
            -350, 0,
            350, 0,
            -500, 0,
            500, 0,
            -650, 0,
            650, 0,
            -800, 0,
            800, 0,
            -950, 0,
            950, 0,
            -1100, 0,
            1100, 0,
    };

    static {
        // cue ball, then the 15 balls racked in a triangle
        ballsPos[0] = -705;
        ballsPos[1] = 0;
        int i = 2;
        // Each row b is shifted by b * cos in x and b * sin in y, and balls within a row are 98.3
        // apart in y, four units more than a ball diameter of 94.3.
        float cos = 98.3f * MathUtil.cos(30f);
        float sin = -98.3f * MathUtil.sin(30f);
        for (int b = 0; b < 5; b++)
            for (int a = 0; a <= b; a++) {
                float dr = 0;
                // In even rows, balls are pulled back in x by their distance from the row's
                // middle; for b = 4 the shifts are -2, -1, 0, -1, -2.
                if (b % 2 == 0) dr = -1f * Math.abs(a - b / 2);
                ballsPos[i++] = 505 + dr + b * cos + 0f * a + 1f * rand.nextFloat() - 0.5f;
                ballsPos[i++] = 0 + b * sin + a * 98.3f + 1f * rand.nextFloat() - 0.5f;
            }
        // Pair 5 is the middle of the third row (b = 2, a = 1), so this puts ball 8 at the centre
        // of the triangle.
        swapPos(5, 8);
        swapPos(2, 10);
        swapPos(6, 11);
        swapPos(7, 14);
    }

    public static void reset8BallBalls(PoolBall[] balls) {
        resetBallsPos();
        boolean odd = rand.nextBoolean();
        for (int i = 0; i < balls.length && i < ballsPos.length; i++) {
            balls[i].x = ballsPos[i * 2];
            balls[i].y = ballsPos[i * 2 + 1];
            // A random vertical mirror on top of the one resetBallsPos applies.
            if (odd) balls[i].y = -balls[i].y;
            balls[i].reset();
            balls[i].isAvailable = true;
            balls[i].setVisible(true);
            Log.w("dis", "pos: " + balls[i].x + "  " + balls[i].y);
        }

    }

    private static void resetBallsPos() {
        int i;
        // Negates y for pairs 1..15 on every call, so consecutive resets alternate the mirror
        // image.
        for (i = 1; i <= 15; i++)
            ballsPos[i * 2 + 1] = -ballsPos[i * 2 + 1];

        // Half the time, pairs 1..7 trade places with pairs 9..15; the shuffle never moves pair 8.
        if (rand.nextBoolean()) {
            for (i = 1; i <= 7; i++)
                swapPos(i, i + 8);
        }
        for (i = 1; i <= 7; i++) {
            // nextInt(i) + 1 lies in 1..i, so each half is shuffled within itself; i = 1 always
            // picks 1 and does nothing.
            int toSwap = rand.nextInt(i) + 1;
            if (i != toSwap)
                swapPos(i, toSwap);
            toSwap = rand.nextInt(i) + 1;
            if (i != toSwap)
                swapPos(i + 8, toSwap + 8);
        }
    }

    public static void swapPos(int i, int j) {
        float oldx = ballsPos[2 * i];
        ballsPos[2 * i] = ballsPos[2 * j];
        ballsPos[2 * j] = oldx;

        oldx = ballsPos[2 * i + 1];
        ballsPos[2 * i + 1] = ballsPos[2 * j + 1];
        ballsPos[2 * j + 1] = oldx;
    }


    public int getBallCount() {
        return 16;
    }

    public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
        reset8BallBalls(balls);
    }

}
