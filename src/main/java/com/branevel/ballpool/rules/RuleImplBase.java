/*
 * Provides the default pool rule set: fixed table geometry (six pocket circles, ten cushion
 * segments and the table size), the cue-ball and fifteen numbered ball textures, and neutral
 * answers to rule queries that subclasses override. resetHoles and resetBlockers copy the static
 * geometry tables into the engine's hole and blocker objects. getHoleCount and getBlockerCount
 * derive their counts from the same tables, so arrays passed to the reset methods should be sized
 * from those counts. putBall and canPut place or test a ball against every other ball whose
 * isAvailable flag is set, using the inner cushion lines as bounds. The match, round, hit and pot
 * callbacks are empty hooks here.
 */
package com.branevel.ballpool.rules;

import android.util.Log;

import com.privalor.basket.math.MathUtil;
import com.privalor.basket.resources.Texture;
import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;
import com.branevel.ballpool.engine.PoolAI;
import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolBlocker;
import com.branevel.ballpool.engine.PoolHole;

import java.util.Random;

public class RuleImplBase implements PoolRule {
    /**
     * Ball radius in table units; the distance limits and x bounds in putBall and canPut are
     * precomputed literals derived from it, so changing it means changing those literals too.
     */
    public static final float BALL_RADIUS = 47.15f;
    /**
     * Pockets as (x, y, radius) triples, six in all; resetHoles sizes each hole to twice the
     * radius, and canPut keeps balls outside that radius.
     */
    static final float[] holePosition = {0, -628, 80, -1220, -600, 70,
            1220, -600, 70, 0, 650, 80, -1230, 630, 70, 1220, 630, 70};
    /**
     * Cushion segments, four floats each; blocker i reads floats 4i..4i+3, so getBlockerCount
     * gives 40 / 4 = 10.
     */
    static final float[] blockersPosition = {
            -1305, -665, 1305, -665,
            -1305, -665, -1305, 665,
            1305, -665, 1305, 665,
            -1305, 665, 1305, 665,
            -1225, 520, -1225, -490,
            -1120, -605, -100, -605,
            100, -605, 1120, -605,
            1217, 520, 1217, -500,
            -1120, 625, -100, 625,
            100, 625, 1120, 625
    }; // x1,y1 - x2,y2
    public static boolean isPractice = false;
    public static final float TABLE_WIDTH = 2810;
    public static final float TABLE_HEIGHT = 1530;
    static final float unusedGap = 100f;
    static Random rand = new Random();
    public static final float MAX_STRENGTH = 4000;
    Texture ballWhite;
    /**
     * balls[i] holds the texture of ball number i + 1; the cue ball's texture is kept separately
     * in ballWhite.
     */
    Texture[] balls;
    Texture ballShadow, ballHighlight, circle;
    public int difficulty;

    /**
     * Every instance loads its own set of textures; the order of balls_id fixes the
     * code-to-texture mapping that getBallTexture relies on.
     */
    public RuleImplBase() {
        ballWhite = PoolHelper.loadTexture(R.drawable.ballwhite);
        difficulty = 0;
        // loads texture
        int balls_id[] = {R.drawable.ball1, R.drawable.ball2, R.drawable.ball3,
                R.drawable.ball4, R.drawable.ball5, R.drawable.ball6,
                R.drawable.ball7, R.drawable.ball8, R.drawable.ball9,
                R.drawable.ball10, R.drawable.ball11, R.drawable.ball12,
                R.drawable.ball13, R.drawable.ball14, R.drawable.ball15};
        balls = new Texture[balls_id.length];
        for (int i = 0; i < balls.length; i++) {
            balls[i] = PoolHelper.loadTexture(balls_id[i]);
        }
        ballShadow = PoolHelper.loadTexture(R.drawable.shadow);
        ballHighlight = PoolHelper.loadTexture(R.drawable.highlight);
        circle = PoolHelper.loadTexture(R.drawable.circle);
    }

    public Texture getBallTexture(int ball_code) {
        // Code 0 is the cue ball; codes 1..15 index balls[code - 1], and any other code falls
        // outside the array.
        return ball_code == 0 ? ballWhite : balls[ball_code - 1];
    }

    public float getMinStrength() {
        return 200;
    }

    public float getMaxStrength() {
        return MAX_STRENGTH;
    }

    public void checkFreeballArea(RoundState rs, PoolBall white) {
    }

    public float getForce() {
        return 1500;
    }

    public float getRollForce() {
        return 100;
    }

    public void onClick(RoundState rs, PoolBall[] balls) {
    }

    public int getClickTarget(RoundState rs) {
        return 0;
    }

    public int getAimTarget(RoundState rs) {
        return -1;
    }

    public float getHoleGravity() {
        return 3600;
    }

    public float getDefaultAimAngle() {
        return 0;
    }

    public int getPlayerCount() {
        return 0;
    }

    public int getPlayerType(int index) {
        return PLAYER_TYPE_PLAYER;
    }

    public boolean isPVPMode() {
        return false;
    }

    public void newMatch(RoundState rs, PoolBall[] balls, PoolHole[] holes) {
    }

    public void resetRoundState(RoundState rs) {
    }

    public void resetBalls(PoolBall[] balls, PoolHole[] holes) {
    }

    /**
     * Expects at most getBlockerCount() blockers; each gets its segment and the same force value
     * of 1200.
     */
    public void resetBlockers(PoolBlocker[] blockers) {
        for (int i = 0; i < blockers.length; i++) {
            blockers[i].setLinePosition(blockersPosition[4 * i], blockersPosition[4 * i + 1], blockersPosition[4 * i + 2],
                    blockersPosition[4 * i + 3]);
            blockers[i].force = 1200;
        }
    }

    public void resetHoles(PoolHole[] holes) {
        for (int i = 0; i < holes.length; i++) {
            holes[i].setPosition(holePosition[3 * i], holePosition[3 * i + 1]);
            // setSize is given the diameter, e.g. 160 for the first pocket with radius 80.
            holes[i].setSize(holePosition[3 * i + 2] * 2, holePosition[3 * i + 2] * 2);
            holes[i].effect_type = -1;
        }
    }

    /**
     * Revives the ball and places it at (x, y); with free_area false it first keeps it clear of
     * every other available ball, sliding it horizontally along the same y if needed.
     */
    public void putBall(RoundState rs, PoolBall[] balls, int ball_index, float x, float y, boolean free_area) {
        PoolBall ball = balls[ball_index];
        ball.reset();
        ball.setVisible(true);
        ball.isAvailable = true;
        // find suitable position if (x, y) not satisfy free ball rule
        float px = x;
        float py = y;
        if (!free_area) {
            // allowed x range of the ball centre between the side cushions
            float max_x = 1169.85f, min_x = -1177.85f;
            // squared distance (2 * BALL_RADIUS + 1)^2
            float min_dist_sqr = 9082.091f;

            // check immediately
            int p = 0;
            // Quick pass: if the requested spot clears every other available ball, it is used
            // unchanged.
            for (; p < balls.length; p++) {
                if (p == ball_index) continue;
                if (!balls[p].isAvailable) continue;
                float dist2 = (balls[p].x - px) * (balls[p].x - px) + (balls[p].y - py) * (balls[p].y - py);
                if (dist2 < min_dist_sqr) {
                    break;
                }
            }
            if (p >= balls.length) { // always success
                ball.x = px;
                ball.y = py;
                return;
            }


            // we want to use smallest moving value
            float ddr = 0;
            boolean can_put = false;
            for (p = 0; p < balls.length; p++) {
                if (p == ball_index) continue;
                if (!balls[p].isAvailable) continue;

                float dyr = balls[p].y - y;
                // For each available ball p, the two spots on the row at height y that sit exactly
                // 95.3 from p are p.x ± sqrt(min_dist_sqr - dy^2); if p is more than 95.3 away in
                // y the square is negative and p is skipped. Example: p at (0, 0) and a request at
                // (10, 50) give dy = -50 and delta_x ≈ 81.13, so the candidates are x ≈ 81.13 (a
                // move of 71.13) and x ≈ -81.13 (a move of 91.13).
                float delta_x_square = min_dist_sqr - dyr * dyr;
                if (delta_x_square < 0) continue;
                float delta_x = MathUtil.sqrt(delta_x_square);

                // right
                ball.x = balls[p].x + delta_x;
                ball.y = y;
                float dr = Math.abs(ball.x - x);
                // A candidate must be inside the x range and beat the best move so far, then clear
                // every other available ball; p itself is skipped because the candidate lies
                // exactly at the limit from it, where rounding could push dist2 just below
                // min_dist_sqr.
                if (ball.x <= max_x && ball.x >= min_x && (!can_put || dr < ddr)) {
                    int i = 0;
                    for (; i < balls.length; i++) {
                        if (i == ball_index) continue;
                        if (i == p) continue;
                        if (!balls[i].isAvailable) continue;
                        float dist2 = (balls[i].x - ball.x) * (balls[i].x - ball.x) + (balls[i].y - ball.y) * (balls[i].y - ball.y);
                        if (dist2 < min_dist_sqr) {
                            break;
                        }
                    }
                    if (i >= balls.length) {
                        Log.d("Pool", "I'm here! ddr = " + dr);
                        can_put = true;
                        ddr = dr;
                        px = ball.x;
                        py = ball.y;
                    }
                }

                // left
                ball.x = balls[p].x - delta_x;
                float dl = Math.abs(ball.x - x);
                if (ball.x <= max_x && ball.x >= min_x && (!can_put || dl < ddr)) {
                    int i = 0;
                    for (; i < balls.length; i++) {
                        if (i == ball_index) continue;
                        if (i == p) continue;
                        if (!balls[i].isAvailable) continue;
                        float dist2 = (balls[i].x - ball.x) * (balls[i].x - ball.x) + (balls[i].y - ball.y) * (balls[i].y - ball.y);
                        if (dist2 < min_dist_sqr) {
                            break;
                        }
                    }
                    if (i >= balls.length) {
                        Log.d("Pool", "I'm here! ddr = " + dl);
                        can_put = true;
                        ddr = dl;
                        px = ball.x;
                        py = ball.y;
                    }
                }
            }

            // If no candidate passed, px and py still hold the requested (x, y), and the ball is
            // placed there.
            ball.x = px;
            ball.y = py;
        } else {
            ball.x = px;
            ball.y = py;
        }
    }

    /**
     * Read-only check: true only when a ball at (x, y) stays inside the cushion lines, overlaps no
     * other available ball and clears every pocket.
     */
    public boolean canPut(PoolBall[] balls, int ball_index, float x, float y) {
        // squared distance (2 * BALL_RADIUS)^2
        float min_dist_sqr = 8892.49f;
        // The bounds are the inner cushion lines x = -1225 and 1217 and y = -605 and 625 from
        // blockersPosition, shrunk by BALL_RADIUS; for example, x must lie between -1177.85 and
        // 1169.85.
        if (!(x - BALL_RADIUS >= -1225 && x + BALL_RADIUS <= 1217 && y - BALL_RADIUS >= -605 && y + BALL_RADIUS <= 625)) {
            return false;
        }
        for (int p = 0; p < balls.length; p++) {
            if (p == ball_index) continue;
            if (!balls[p].isAvailable) continue;
            float dist2 = (balls[p].x - x) * (balls[p].x - x) + (balls[p].y - y) * (balls[p].y - y);
            // The comparison is strict, so two balls exactly touching (a distance of 94.3) are
            // accepted here, whereas putBall asks for 95.3.
            if (dist2 < min_dist_sqr) {
                return false;
            }
        }

        // Reads pocket centres and radii straight from holePosition rather than from the PoolHole
        // objects.
        for (int i = 0; i < holePosition.length / 3; i++) {
            float dx = x - holePosition[3 * i];
            float dy = y - holePosition[3 * i + 1];
            float dist2 = dx * dx + dy * dy;
            // The ball must clear the hole: its radius plus the hole radius, squared.
            float r = balls[ball_index].scale + holePosition[3 * i + 2];
            if (dist2 < r * r) return false;
        }
        return true;
    }

    public float getBallRadius() {
        return BALL_RADIUS; // body radius
    }

    public PoolAI getAI() {
        return null;
    }

    public Texture getShadowTexture() {
        return ballShadow;
    }

    public Texture getHighlightTexture() {
        return ballHighlight;
    }

    public Texture getTargetTexture() {
        return circle;
    }

    public float getTableWidth() {
        return TABLE_WIDTH;
    }

    public float getTableHeight() {
        return TABLE_HEIGHT;
    }

    public int getBallCount() {
        return 0;
    }

    public int getBlockerCount() {
        // Ten segments: 40 floats, four per segment.
        return blockersPosition.length / 4;
    }

    public int getHoleCount() {
        // Six pockets: 18 floats, three per pocket.
        return holePosition.length / 3;
    }

    public RoundState createRoundState() {
        return new RoundState();
    }

    public void resetRoundStateData(RoundState rs) {
    }

    /**
     * By default any ball except the cue ball (code 0) is a legal target.
     */
    public boolean isAvailableTarget(RoundState rs, PoolBall[] balls, int target) {
        return target != 0;
    }

    public boolean showTargetSign(RoundState rs) {
        return false;
    }

    public void onPutFreeball(RoundState rs, PoolBall[] balls, int rank) {
    }

    public void setWin(RoundState rs) {
    }

    public void setLose(RoundState rs) {
    }

    public void onRoundOver(RoundState rs, PoolBall[] balls, PoolHole[] holes) {
    }

    public void onHitBall(RoundState rs, int target_ball, int hit_ball, PoolBall[] balls) {
    }

    public void onTimeOver(RoundState rs, PoolBall[] balls) {
    }

    public void onHitBlocker(RoundState rs, int target_ball, int blocker_id, PoolBall[] balls, PoolBlocker[] blockers) {
    }

    public boolean onPotBall(RoundState rs, int ball_code, PoolBall[] balls, PoolHole hole) {
        return false;
    }

    public void setCurrentPlayer(RoundState rs, int playerid) {
    }

}
