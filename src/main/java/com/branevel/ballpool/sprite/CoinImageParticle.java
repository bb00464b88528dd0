/*
 * Animates coin particles that each wait out a delay, then move from a base point to a target
 * point while fading in and out. On that path an extra offset grows to its maximum halfway and
 * shrinks back to zero. tick advances each particle's timers and position and removes it once its
 * lifetime has passed. commitTo then writes the remaining sprites' geometry and colour into the
 * snapshot. create must keep returning XParticleSprite, because tick casts every pooled sprite to
 * that type.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.particle.StaticImageParticle;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;
import com.zentelio.utils.LogUtils;

public class CoinImageParticle extends StaticImageParticle {
	private float time_show = 0.2f;
	public CoinImageParticle(int capacity, Texture texture) {
		super(capacity, texture);
	}

	protected boolean commitTo(Engine engine, Object receiver) {
		if(spriteCount==0)
			return false;
		MatrixStack matrixStack = engine.getMatrixStack();
		SpriteSnapshot snapshot = (SpriteSnapshot)receiver;
		// The buffers are sized for cap sprites: four corners of two coordinates each, and four
		// corners of RGBA.
		if(snapshot.vertexBuffer == null)
			snapshot.vertexBuffer = Util.createFloatBuffer(cap * 4 * 2);
		if(snapshot.colorBuffer == null)
			snapshot.colorBuffer = Util.createFloatBuffer(cap * 4 * 4);
		matrixStack.push();
		matrixStack.top().pushTranslate2D(centerx, centery);
		matrixStack.top().pushScale2D(scalex, scaley);
		matrixStack.top().copyTo(snapshot.vertexMatrix);
		matrixStack.pop();
		for(int i = 0; i < spriteCount && i < cap; i++)
		{
			ParticleSprite sprite = sprites[i];
			nativeWriteVertexBuffer(snapshot.vertexBuffer, i, sprite.x, sprite.y, sprite.radiusx, sprite.radiusy, sprite.angle);
			nativeWriteColorBuffer(snapshot.colorBuffer, i, sprite.red * sprite.alpha, sprite.green * sprite.alpha, sprite.blue * sprite.alpha, sprite.alpha);
		}
		snapshot.count = spriteCount;
		return true;
	}

	protected ParticleSprite create()
	{
		return new XParticleSprite();  
	}
	
	public void tick( long updateMillis )
	{
		float dt = 0.001f * updateMillis;
		for(int n=0; n<spriteCount; ++n )
		{
			XParticleSprite p = (XParticleSprite) sprites[n] ;
			p.time_delay -= dt ;
			// A particle that is still in its delay is not moved, faded or removed.
			if( p.time_delay<=0 )
			{
				p.time_now += dt ;
				float pdt = p.time_now / p.time_total ;
				if( p.time_now<time_show )
				{
					p.alpha = p.time_now / time_show ;
				}
				else if( p.time_now>p.time_total )
				{
					// A negative alpha marks the particle for removal below. Between the fade-in
					// and fade-out windows alpha is not assigned, so it keeps its last fade-in
					// value.
					p.alpha = -0.1f ;
				}
				else if( p.time_now>p.time_total - time_show )
				{
					p.alpha =  (p.time_total-p.time_now)/time_show  ;
				}
				// This is a triangle weight: 0 at pdt 0 and 1, and 1 at pdt 0.5. At pdt 0.25 it is
				// 1 - 0.25/0.5 = 0.5, so the particle gets half the maximum offset.
				p.x_offset = (1 - Math.abs(pdt-0.5f)/0.5f) * p.x_offset_max;
				p.y_offset = (1 - Math.abs(pdt-0.5f)/0.5f) * p.y_offset_max;
				p.x = p.x_offset + p.x_base + (p.x_target - p.x_base) * pdt;
				p.y = p.y_offset + p.y_base + (p.y_target - p.y_base) * pdt;
				LogUtils.out("========particle: " + p.x + "  " + p.x_base + "  " + p.x_target + "  " + pdt + "  " + p.alpha);
				if( p.alpha<0 )
				{
					deleteAt(n);
					// Stepping back makes the loop look at slot n again, which matters when
					// deleteAt moves another sprite into that slot.
					--n ;
				}
			}
		}
		
	}
	
	public static class XParticleSprite extends ParticleSprite
	{
		public float x_base ;
		public float y_base ;
		public float x_target ;
		public float y_target ;
		public float x_offset ;
		public float y_offset ;
		public float x_offset_max ;
		public float y_offset_max ;
		/**
		 * By default a particle waits one second, then travels for two seconds.
		 */
		public float time_delay = 1 ;
		public float time_now = 0 ;
		public float time_total = 2 ;
	}
}
