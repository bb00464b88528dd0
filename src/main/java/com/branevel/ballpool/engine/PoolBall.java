/*
 * Adds motion, spin and hole state to the ball sprite. Each tick fades out a ball that is no
 * longer available and animates the aim-target markers around the ball.
 */
package com.branevel.ballpool.engine;

import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;

public class PoolBall extends BallSprite {
	long disappearTime;
	public static final long DISAPPEAR_TIME = 500;
	public boolean isAvailable = true;
	public StaticImageParticle.ParticleSprite aimtarget0;
	public StaticImageParticle.ParticleSprite aimtarget1;
	public PoolHole inHole;
	public StaticImageParticle.ParticleSprite shadow;
	boolean scale_to_zero = false;
	public float rvy;
	public float rvx;
	public float vy;
	public float vx;
	public float w;
	public StaticImageParticle.ParticleSprite highlight;

	public PoolBall(Texture texture) {
        super(texture);
    }

    public void prepareDisappear() {
        // Starts from the full DISAPPEAR_TIME, so the fade starts from full brightness.
        this.disappearTime = DISAPPEAR_TIME;
    }
	
	/**
	 * Restores zero motion and spin and opaque white colour, but leaves isAvailable, visibility
	 * and disappearTime unchanged.
	 */
	public void reset() {
		vx = 0;
		vy = 0;
		rvx = 0;
		rvy = 0;
		w = 0;
		alpha = 1;
		red = 1;
		blue = 1;
		green = 1;
		inHole = null;
		scale_to_zero = false;
	}
	
	public void scaleToZero() {
		this.scale_to_zero = true;
	}
	
	@Override
	public void tick(long delta) {
		if (!isAvailable && isVisible()) {
			// Drops alpha by a fixed 0.05 per tick whatever delta is, and hides the ball once that
			// step would go below zero; starting from 1 this takes about 20 ticks.
			if (scale_to_zero) {
				if (alpha - 0.05f < 0) {
					setVisible(false);
				}
				alpha = alpha - 0.05f;
			} else {
				// With delta 100, disappearTime goes from 500 to 400, so colour and alpha become
				// 0.8.
				disappearTime -= delta;
				if (disappearTime < 0) {
					setVisible(false);
				} else {
					float p = disappearTime / (float)DISAPPEAR_TIME;
					alpha = p;
					blue = p;
					green = p;
					red = p;
				}
			}
		}
		// aimtarget1 follows the ball but stays invisible. aimtarget0 shrinks from 4*scale to
		// 2*scale while brightening, then fades by 0.013 per tick. Once its alpha is negative it
		// shrinks to zero and restarts at 4*scale with alpha 0.
		if (aimtarget0 != null && aimtarget1 != null) {
			aimtarget0.x = aimtarget1.x = this.x;
			aimtarget0.y = aimtarget1.y = this.y;
			aimtarget1.alpha = 0;
			if (aimtarget0.alpha < 0) {
				if (aimtarget0.radiusx > 0) {
					aimtarget0.radiusx = aimtarget0.radiusy = (aimtarget0.radiusx - 0.06f * delta);
				} else {
					aimtarget0.radiusx = aimtarget0.radiusy = (4 * scale);
					aimtarget0.alpha = 0;
				}
			} else {
				if (aimtarget0.radiusx > 2 * scale) {
					aimtarget0.radiusx = aimtarget0.radiusy = (aimtarget0.radiusx - 0.13f * delta);
					aimtarget0.alpha += 0.0008f * delta;
				} else {
					aimtarget0.alpha -= 0.013f;
				}
			}
		}
	}
}
