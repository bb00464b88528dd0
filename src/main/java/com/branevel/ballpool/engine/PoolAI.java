/*
 * Shot-choosing contract: think or thinkFreeball receives the round state and balls, and the
 * getters expose an angle, strength and target.
 */
package com.branevel.ballpool.engine;

import com.branevel.ballpool.rules.PoolRule;

public interface PoolAI {
	float getAngle();
	float getStrength();
	float getTarX();
	float getTarY();
	void think(PoolRule.RoundState state, PoolBall balls[]);
	void thinkFreeball(PoolRule.RoundState state, PoolBall balls[]);
}
