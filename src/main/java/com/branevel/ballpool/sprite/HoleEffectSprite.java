/*
 * Shows a hole effect image that grows by 0.1 of its full size per tick once shown. After dismiss
 * it shrinks back and hides at zero. Meanwhile its alpha pulses between about 0.8 and 1.3, and
 * effect type 5 also spins.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class HoleEffectSprite extends ImageSprite {
	private int effect_type;
	private float alpha_accel = 0.01f;
	private float scale = 1;
	private float scale_width ;
	private boolean showing = false;
	public HoleEffectSprite(TextureRegion texture)
	{
		super(texture);
	}
	
	public void dismiss()
	{
		showing = false;  
	}
	
	public int getEffectType()
	{
		return effect_type ;
	}
	
	public void setEffect(int type, TextureRegion texture)
	{
		setTextureRegion(texture);
		effect_type = type;
		angle = 360 * (float)Math.random();
		if(texture != null)
			scale_width = texture.getRegionSrcWidth();
		show();  
	}
	
	public void show() { 
		// Only a hidden or dismissing sprite restarts from scale 0; a repeated show keeps the
		// current size.
		if(showing==false)
		{
			scale = 0;
			showing = true;
			setVisible(true); 
		}
		  
	}
	
	public void tick( long updateMillis )
	{
		super.tick(updateMillis);
		if(showing)
		{
			scale += 0.1f;
			if(scale > 1)
				scale = 1;
		}
		else {
			scale -= 0.1f;
			if(scale < 0)
			{
				scale = 0;
				setVisible(false);
			}
		}
		// The sprite is square, with texture source width as its full side.
		setSize(scale_width * scale, scale_width * scale);
		alpha += alpha_accel;
		if( alpha_accel>0 && alpha>1.3f )
			alpha_accel = -0.01f ;
		else if( alpha_accel<0 && alpha<0.8f )
			alpha_accel = 0.01f ;
		if(effect_type==5)  
			this.angle += 0.5f;
		setNeedRecommit();
	}
	
}
