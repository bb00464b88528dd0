/*
 * Runs single-player arcade pool levels. init reads a level string into ball textures, start
 * positions and blocked pockets, and resetBalls lays these out on the table. During a shot,
 * onHitBall and onPotBall record what happened in a GameRoundState. onRoundOver then scores the
 * shot, applies pocket effects and charges a restTime counter that starts at INIT_STAR_COUNT; the
 * match ends when that counter runs out or the last ball goes. Call init before resetBalls or
 * getDefaultAimAngle. The round state passed to every method must come from createRoundState,
 * because they cast it to GameRoundState.
 */
package com.branevel.ballpool.rules;

import com.privalor.basket.resources.Texture;
import com.branevel.ballpool.engine.PoolBall;
import com.branevel.ballpool.engine.PoolHole;

import java.util.Arrays;

public class LevelRule extends RuleImplBase {
    boolean flag;
    /**
     * Cap on how many add-cue pockets can be granted in one match; newMatch and the reset methods
     * copy it into max_add_cue, and each placement lowers that copy.
     */
    public static final int MAX_ADD = 4;
    /**
     * Cap on minus-ball pockets per match, copied into max_mis_ball in the same way.
     */
    public static final int MAX_MIS = 3;
    /**
     * Starting value of restTime: a miss costs 1 and a foul costs 2, so six misses or three fouls
     * end a match with no bonus pockets.
     */
    public static final int INIT_STAR_COUNT = 6;
    /**
     * Result codes passed as resultType to EventListener.onRoundOver.
     */
    public static final int TYPE_EXCELLENT = 4;
    public static final int TYPE_GREAT_CUE = 5;
    public static final int TYPE_GREAT = 3;
    public static final int TYPE_NICE = 2;
    /**
     * FOUL_TWO is reported when 2 is taken from restTime, CUE_ONE when 1 is taken.
     */
    public static final int FOUL_TWO = 1;
    public static final int CUE_ONE = 0;
    /**
     * Values stored in PoolHole.effect_type; -1 means the pocket has no effect.
     */
    public static final int HOLE_NOT_AVAILABLE = 1;
    public static final int HOLE_MINUS_BALL = 4;
    public static final int HOLE_ADD_CUE = 5;
    /**
     * arcade_level is 1-based and arcade_stage 0-based; both index start_angle, which has 7 stages
     * of 30 levels.
     */
    public int arcade_level;
    public int arcade_stage;
    private int ballCount;
    private EventListener event_listener;
    /**
     * Per-ball texture index taken from the level string; room for 36 balls, matching ballsPos,
     * which holds x,y pairs.
     */
    private int[] texture_id;
    private int black_hole_count;
    private int[] black_hole_id;
    private float[] ballsPos;
    // default aim direction per stage and level, in quarter turns
    private static int[][] start_angle;

    static {
        // Looked up as [stage][level - 1]; for example, stage 3 level 6 holds 2, giving a 180
        // degree aim.
        start_angle = new int[][]{
                new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 0, 2, 0},
                new int[]{0, 0, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 3, 0, 3, 0, 0, 0, 0, 3},
                new int[]{0, 3, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 1, 0, 3, 3, 3, 1, 0, 2, 0, 0, 0, 0, 0, 0, 1, 0, 0, 2},
                new int[]{0, 0, 0, 0, 0, 2, 2, 2, 2, 1, 0, 0, 0, 0, 0, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 0},
                new int[]{0, 2, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                new int[]{0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 2, 0, 0},
                new int[]{0, 0, 2, 2, 0, 2, 2, 2, 0, 0, 0, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0}};
    }

    public LevelRule() {
        // Fixed capacity of 36 balls and 36 hole ids; a level string with more makes init fail and
        // return false.
        this.texture_id = new int[36];
        this.black_hole_id = new int[36];
        this.ballsPos = new float[72];
        this.flag = false;
    }

    @Override
    public void checkFreeballArea(PoolRule.RoundState roundState, PoolBall poolBall) {
        // Clamps a placed ball into the rectangle x -1225..1217, y -605..625, the same bounds
        // onRoundOver uses to remove balls that left the table; a ball dropped at x 1300 ends at
        // 1217.
        if (poolBall.x < -1225f) {
            poolBall.x = -1225f;
        }
        if (poolBall.x > 1217f) {
            poolBall.x = 1217f;
        }
        if (poolBall.y < -605f) {
            poolBall.y = -605f;
        }
        if (poolBall.y > 625f) {
            poolBall.y = 625f;
        }
    }

    @Override
    public PoolRule.RoundState createRoundState() {
        GameRoundState gameRoundState = new GameRoundState();
        // Three score slots follow getPlayerCount, though only slot 0 is scored in this class.
        gameRoundState.playerScore = new int[this.getPlayerCount()];
        return gameRoundState;
    }

    @Override
    public int getBallCount() {
        return this.ballCount;
    }

    @Override
    public Texture getBallTexture(int index) {
        // The ball index goes through texture_id first, so the level string picks each ball's
        // look.
        return super.getBallTexture(this.texture_id[index]);
    }

    @Override
    public float getDefaultAimAngle() {
        // Needs init first; a level of 0 would index -1 and throw.
        return 90f * LevelRule.start_angle[this.arcade_stage][this.arcade_level - 1];
    }

    @Override
    public int getPlayerCount() {
        return 3;
    }

    @Override
    public int getPlayerType(int player) {
        return PoolRule.PLAYER_TYPE_PLAYER;
    }

    /**
     * Parses a space separated level description: ball count, black hole count,
     * the black hole ids, then texture id, x and y for each ball.
     */
    public boolean init(int stage, int level, String levelData) {
        // Example: "2 1 4 0 -705 0 3 300 10" gives two balls, one blocked pocket with id 4, then
        // ball 0 with texture 0 at (-705, 0) and ball 1 with texture 3 at (300, 10).
        boolean ok = true;
        try {
            String[] parts = levelData.split(" ");
            int[] values = new int[parts.length];
            for (int i = 0; i < parts.length; ++i) {
                // Any token that is not an integer, or data too short for its counts, throws; the
                // catch logs it and returns false, keeping whatever was written before the
                // failure.
                values[i] = Integer.parseInt(parts[i]);
            }
            this.ballCount = values[0];
            this.black_hole_count = values[1];
            for (int i = 0; i < this.black_hole_count; ++i) {
                this.black_hole_id[i] = values[i + 2];
            }
            // Skips the two counts and the hole ids; each ball then takes three values: texture, x
            // and y.
            int offset = this.black_hole_count + 2;
            for (int i = 0; i < this.ballCount; ++i) {
                this.texture_id[i] = values[3 * i + 0 + offset];
                this.ballsPos[i * 2] = values[3 * i + 1 + offset];
                this.ballsPos[i * 2 + 1] = values[3 * i + 2 + offset];
            }
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        // Stage and level are stored even when parsing failed.
        this.arcade_stage = stage;
        this.arcade_level = level;
        return ok;
    }

    @Override
    public void newMatch(PoolRule.RoundState roundState, PoolBall[] poolBalls, PoolHole[] poolHoles) {
        // Resets the per-match counters as resetRoundState does, but keeps scores and raises
        // matchCount.
        GameRoundState gameRoundState = (GameRoundState) roundState;
        gameRoundState.firsthit = -1;
        gameRoundState.potcount = 0;
        gameRoundState.restTime = INIT_STAR_COUNT;
        gameRoundState.max_add_cue = MAX_ADD;
        gameRoundState.max_mis_ball = MAX_MIS;
        gameRoundState.hole_type_top = 0;
        ++roundState.matchCount;
    }

    @Override
    public void onClick(PoolRule.RoundState roundState, PoolBall[] poolBalls) {
        roundState.state = PoolRule.STATE_RUNNING;
    }

    @Override
    public void onHitBall(PoolRule.RoundState roundState, int ball1, int ball2, PoolBall[] poolBalls) {
        // Only contacts involving the cue ball, index 0, count. The first object ball it touches
        // is kept in firsthit, and later hits are ignored. onRoundOver reads firsthit == -1 as a
        // shot that touched nothing.
        if (ball1 == 0 || ball2 == 0) {
            GameRoundState gameRoundState = (GameRoundState) roundState;
            int other = ball1;
            if (ball1 == 0) {
                other = ball2;
            }
            if (gameRoundState.firsthit <= 0) {
                gameRoundState.firsthit = other;
                return;
            }
        }
    }

    @Override
    public boolean onPotBall(PoolRule.RoundState roundState, int ball, PoolBall[] poolBalls, PoolHole poolHole) {
        // Each object ball potted raises combo, which runs across shots, and scores combo * 1000;
        // the third pot in a run scores 3000. The pocket's effect type is pushed onto hole_type
        // for onRoundOver to apply.
        if (ball != 0) {
            ++roundState.combo;
            ++roundState.potInOneBreak;
            roundState.playerScore[0] += roundState.combo * 1000;
            GameRoundState gameRoundState = (GameRoundState) roundState;
            gameRoundState.hole_type[gameRoundState.hole_type_top++] = poolHole.effect_type;
            return false;
        }
        // Potting the cue ball breaks the combo.
        roundState.combo = 0;
        return false;
    }

    @Override
    public void onRoundOver(PoolRule.RoundState roundState, PoolBall[] poolBalls, PoolHole[] poolHoles) {
        // remove balls that left the table and count the object balls still in play
        int remaining = 0;
        for (int i = 0; i < poolBalls.length; ++i) {
            // Balls outside the same rectangle that checkFreeballArea enforces are treated as off
            // the table.
            if (poolBalls[i].x < -1225f || poolBalls[i].x > 1217f || poolBalls[i].y < -605f || poolBalls[i].y > 625f) {
                poolBalls[i].isAvailable = false;
                poolBalls[i].setVisible(false);
            }
            // remaining counts only object balls, index 1 and up, that are still in play.
            if (i > 0 && poolBalls[i].isAvailable) {
                ++remaining;
            }
        }
        roundState.state = PoolRule.STATE_WAITING;
        GameRoundState gameRoundState = (GameRoundState) roundState;
        // apply the effects of the holes balls were potted into
        for (int i = 0; i < gameRoundState.hole_type_top; ++i) {
            // A pot into a blocked pocket costs 2 restTime and an add-cue pocket gives 1 back; the
            // default case covers pockets with effect -1.
            switch (gameRoundState.hole_type[i]) {
                case HOLE_NOT_AVAILABLE: {
                    gameRoundState.restTime -= 2;
                    break;
                }
                case HOLE_ADD_CUE: {
                    ++gameRoundState.restTime;
                    break;
                }
                case HOLE_MINUS_BALL: {
                    // With no object ball left, the bonus is (combo + 1) * 1500; for a combo of 2
                    // that adds 4500.
                    if (remaining == 0) {
                        gameRoundState.playerScore[0] += (gameRoundState.combo + 1) * 1500;
                        break;
                    }
                    // Takes out the lowest-numbered object ball still in play, scores (combo + 1)
                    // * 1000 and raises combo; at combo 3 that is 4000, and combo becomes 4.
                    for (int ball = 1; ball < poolBalls.length; ++ball) {
                        if (poolBalls[ball].isAvailable) {
                            poolBalls[ball].isAvailable = false;
                            poolBalls[ball].reset();
                            poolBalls[ball].scaleToZero();
                            gameRoundState.playerScore[0] += (gameRoundState.combo + 1) * 1000;
                            ++gameRoundState.combo;
                            --remaining;
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        int resultType;
        // Checks run in a fixed order: cue ball lost, then no contact, then no pot, which costs 1.
        // Only a shot that passes all three earns a TYPE_ result.
        if (!poolBalls[0].isAvailable) {
            resultType = FOUL_TWO;
            gameRoundState.restTime -= 2;
            gameRoundState.combo = 0;
        } else if (gameRoundState.firsthit == -1) {
            gameRoundState.restTime -= 2;
            resultType = FOUL_TWO;
            gameRoundState.combo = 0;
        } else if (gameRoundState.potInOneBreak == 0) {
            --gameRoundState.restTime;
            resultType = CUE_ONE;
        } else {
            if (gameRoundState.hole_type_top > 0 && gameRoundState.hole_type[gameRoundState.hole_type_top - 1] > 0) {
                int lastHoleType = gameRoundState.hole_type[gameRoundState.hole_type_top - 1];
            }
            // TYPE_NICE is a single pot with combo at most 1; anything more gives TYPE_GREAT.
            // CUE_ONE and FOUL_TWO come from the branches above.
            if (gameRoundState.potInOneBreak <= 1 && gameRoundState.combo <= 1) {
                resultType = TYPE_NICE;
            } else {
                resultType = TYPE_GREAT;
            }
        }
        // When restTime is used up the match ends with no winner and the listener gets 0. Per-shot
        // state and pocket effects are left as they are on this path.
        if (gameRoundState.restTime <= 0) {
            gameRoundState.state = PoolRule.STATE_END;
            gameRoundState.winner = -1;
            if (this.event_listener != null) {
                this.event_listener.onRoundOver(0, resultType);
            }
        } else {
            if (resultType > -2 && this.event_listener != null) {
                this.event_listener.onRoundOver(gameRoundState.restTime, resultType);
            }
            // After a scratch the cue ball is placed again. The match is only won when the scratch
            // came with the last object ball gone. Either way the per-shot state (potInOneBreak,
            // hole_type_top, firsthit) and the pocket effects are then cleared for the next shot.
            if (!poolBalls[0].isAvailable) {
                if (remaining == 0) {
                    roundState.state = PoolRule.STATE_END;
                    if (gameRoundState.restTime > 0) {
                        gameRoundState.winner = 0;
                        return;
                    }
                    gameRoundState.winner = -1;
                    return;
                }
                roundState.state = PoolRule.STATE_FREEBALL;
                // The cue ball goes back to (-705, 0) with STATE_FREEBALL, which awaits placement.
                this.putBall(roundState, poolBalls, 0, -705f, 0f, this.isPractice);
            } else if (roundState.potInOneBreak == 0) {
                // A legal shot that pots nothing breaks the combo, so combo counts pots across
                // consecutive potting shots.
                roundState.combo = 0;
            }
            roundState.potInOneBreak = 0;
            gameRoundState.hole_type_top = 0;
            gameRoundState.firsthit = -1;
            gameRoundState.potcount = 0;
            // Every pocket effect is cleared, then placed again below only while object balls
            // remain.
            for (int i = 0; i < poolHoles.length; ++i) {
                poolHoles[i].effect_type = -1;
            }
            if (remaining >= 1) {
                // place the blocked holes for the next shot
                if (this.arcade_stage == 1 && this.arcade_level < 29 && this.arcade_level > 24) {
                    // Random pocket picks here and below assume poolHoles has at least six
                    // entries, indices 0–5.
                    int hole = this.rand.nextInt(6);
                    poolHoles[hole].effect_type = HOLE_NOT_AVAILABLE;
                } else if ((this.arcade_stage == 4 || this.arcade_stage == 5 || this.arcade_stage == 6) && this.arcade_level < 21 && this.arcade_level > 14) {
                    int hole = this.rand.nextInt(6);
                    poolHoles[hole].effect_type = HOLE_NOT_AVAILABLE;
                } else if ((this.arcade_stage == 6 && this.arcade_level > 20 && this.arcade_level < 26) || ((this.arcade_stage == 2 || this.arcade_stage == 4 || this.arcade_stage == 5) && this.arcade_level < 31 && this.arcade_level > 24)) {
                    int firstHole = this.rand.nextInt(6);
                    int secondHole = this.rand.nextInt(6);
                    if (firstHole == secondHole) {
                        // When both random picks land on the same pocket, the second is moved two
                        // pockets on, mod 6, so two distinct pockets always get HOLE_NOT_AVAILABLE; for
                        // example, 5 and 5 become 5 and 1.
                        secondHole = (firstHole + 2) % 6;
                    }
                    poolHoles[firstHole].effect_type = HOLE_NOT_AVAILABLE;
                    poolHoles[secondHole].effect_type = HOLE_NOT_AVAILABLE;
                } else {
                    // Other levels use the fixed blocked pockets from the level string.
                    for (int i = 0; i < this.black_hole_count; ++i) {
                        poolHoles[this.black_hole_id[i]].effect_type = HOLE_NOT_AVAILABLE;
                    }
                }
                // combos may grant a bonus hole
                if (gameRoundState.combo == 3) {
                    if (gameRoundState.max_add_cue > 0 && this.arcade_level > 1) {
                        int hole = this.rand.nextInt(6);
                        if (poolHoles[hole].effect_type == -1) {
                            poolHoles[hole].effect_type = HOLE_ADD_CUE;
                            --gameRoundState.max_add_cue;
                        }
                    }
                } else if (gameRoundState.combo > 3) {
                    // Above combo 3 an add-cue pocket is possible after level 1 and a minus-ball
                    // pocket after level 5. With both, one is picked at random; at level 3 only
                    // add-cue can appear.
                    int optionCount = 0;
                    int addCueAllowed = 0;
                    if (gameRoundState.max_add_cue > 0 && this.arcade_level > 1) {
                        addCueAllowed = 1;
                        optionCount = 1;
                    }
                    if (gameRoundState.max_mis_ball > 0 && this.arcade_level > 5) {
                        ++optionCount;
                    }
                    if (optionCount == 2) {
                        int choice = this.rand.nextInt(optionCount);
                        if (choice == 0) {
                            int hole = this.rand.nextInt(6);
                            if (poolHoles[hole].effect_type == -1) {
                                poolHoles[hole].effect_type = HOLE_ADD_CUE;
                                --gameRoundState.max_add_cue;
                            }
                        } else if (choice == 1) {
                            int hole = this.rand.nextInt(6);
                            if (poolHoles[hole].effect_type == -1) {
                                poolHoles[hole].effect_type = HOLE_MINUS_BALL;
                                --gameRoundState.max_mis_ball;
                            }
                        }
                    } else if (optionCount > 0) {
                        if (addCueAllowed == 0) {
                            int hole = this.rand.nextInt(6);
                            if (poolHoles[hole].effect_type == -1) {
                                poolHoles[hole].effect_type = HOLE_MINUS_BALL;
                                --gameRoundState.max_mis_ball;
                            }
                        } else {
                            int hole = this.rand.nextInt(6);
                            if (poolHoles[hole].effect_type == -1) {
                                poolHoles[hole].effect_type = HOLE_ADD_CUE;
                                --gameRoundState.max_add_cue;
                            }
                        }
                    }
                }
            }
            if (this.event_listener != null) {
                // The listener gets the new pocket effects so it can redraw them.
                this.event_listener.resetHoles(poolHoles);
            }
        }
    }

    @Override
    public void resetBalls(PoolBall[] poolBalls, PoolHole[] poolHoles) {
        int i;
        // Every ball is reset and hidden first, so only balls given positions in the next loop
        // come back into play.
        for (i = 0; i < poolBalls.length; ++i) {
            poolBalls[i].reset();
            poolBalls[i].isAvailable = false;
            poolBalls[i].setVisible(false);
        }
        for (i = 0; i < poolBalls.length && i < this.ballsPos.length; ++i) {
            poolBalls[i].x = this.ballsPos[i * 2];
            poolBalls[i].y = this.ballsPos[i * 2 + 1];
            poolBalls[i].isAvailable = true;
            poolBalls[i].setVisible(true);
        }
        // Pocket effects return to the level's fixed blocked pockets; the random ones are set only
        // in onRoundOver.
        for (i = 0; i < poolHoles.length; ++i) {
            poolHoles[i].effect_type = -1;
        }
        for (i = 0; i < this.black_hole_count; ++i) {
            poolHoles[this.black_hole_id[i]].effect_type = HOLE_NOT_AVAILABLE;
        }
        if (this.event_listener != null) {
            this.event_listener.resetHoles(poolHoles);
        }
    }

    @Override
    public void resetRoundState(PoolRule.RoundState roundState) {
        // Full reset for a new game, including scores, winner and current player, unlike
        // resetRoundStateData.
        roundState.state = PoolRule.STATE_WAITING;
        roundState.roundCount = 0;
        roundState.currentPlayer = 0;
        roundState.winner = -1;
        Arrays.fill(roundState.playerScore, 0);
        roundState.counttime = false;
        roundState.totalGameTime = 0;
        roundState.roundTime = 0;
        roundState.combo = 0;
        roundState.potInOneBreak = 0;
        roundState.matchCount = 0;
        GameRoundState gameRoundState = (GameRoundState) roundState;
        gameRoundState.firsthit = -1;
        gameRoundState.potcount = 0;
        gameRoundState.restTime = INIT_STAR_COUNT;
        gameRoundState.max_add_cue = MAX_ADD;
        gameRoundState.max_mis_ball = MAX_MIS;
        gameRoundState.hole_type_top = 0;
    }

    @Override
    public void resetRoundStateData(PoolRule.RoundState roundState) {
        // Partial reset: state, scores, winner, currentPlayer, firsthit and potcount are left
        // unchanged.
        roundState.counttime = false;
        roundState.totalGameTime = 0;
        roundState.roundTime = 0;
        roundState.combo = 0;
        roundState.potInOneBreak = 0;
        roundState.matchCount = 0;
        GameRoundState gameRoundState = (GameRoundState) roundState;
        gameRoundState.restTime = INIT_STAR_COUNT;
        gameRoundState.max_add_cue = MAX_ADD;
        gameRoundState.max_mis_ball = MAX_MIS;
        gameRoundState.hole_type_top = 0;
    }

    public void setEventListener(EventListener eventListener) {
        this.event_listener = eventListener;
    }

    public class GameRoundState
            extends PoolRule.RoundState {
        /**
         * -1 until the cue ball touches an object ball in the current shot.
         */
        public int firsthit;
        /**
         * Stack of effect types for the pockets used this shot, with hole_type_top as its size; it
         * holds 60 pots per shot.
         */
        public int[] hole_type = new int[60];
        public int hole_type_top = 0;
        public int max_add_cue = MAX_ADD;
        public int max_mis_ball = MAX_MIS;
        public int potcount;
    }

    /**
     * onRoundOver receives the remaining restTime, or 0 when the match ended, plus a result code.
     * resetHoles follows every change of pocket effects.
     */
    public interface EventListener {
        void onRoundOver(int restTime, int resultType);

        void resetHoles(PoolHole[] holes);

        void roundOverAndMyTurn();

        void setTurn(int player);
    }

}
