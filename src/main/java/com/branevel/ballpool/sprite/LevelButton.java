/*
 * A level-select button with a level number, three stars and a lock overlay. setStarCount switches
 * each star between the two star textures, and setUnlock ties touchability to whether the lock is
 * visible. commit draws the number when the button is touchable and the lock otherwise, and it
 * always draws the stars.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;

public class LevelButton extends ButtonSprite{
	private TextureRegion star_a_region ;
	private TextureRegion star_b_region ;
	
	
	private IntegerSprite level_text ;
	private ImageSprite[] star_array ;
	private ImageSprite lock ;
	/**
	 * Index 0 positions the level number and indexes 1 to 3 position the stars, so each array
	 * needs at least four entries.
	 */
	final float[] offset_x ;
	final float[] offset_y ;
	public LevelButton(TextureRegion button_texture,
			TextureRegion star_a,
			TextureRegion star_b,
			TextureRegion lock_texture,
			float[] off_x,
			float[] off_y,
			TileTextureFont font
			)
	{
		super(button_texture);
		this.star_a_region = star_a  ;
		this.star_b_region = star_b ;
		star_array = new ImageSprite[3];
		for(int i = 0; i < 3; i++)
		{
			star_array[i] = new ImageSprite(star_a);  
		}
		lock = new ImageSprite(lock_texture);
		level_text = new IntegerSprite("", font, 2);
		this.offset_x = off_x;
		this.offset_y = off_y ;
		
	}
	
	public void commit( Engine engine, RenderQueueManager renderQueueManager )
	{
		super.commit(engine, renderQueueManager);
		if(touchable)
			level_text.commit(engine, renderQueueManager);
		else{
			lock.setNeedRecommit();
			lock.commit(engine, renderQueueManager);
		}
		// The stars are marked before each commit so they are recommitted every time the button
		// is.
		star_array[0].setNeedRecommit();
		star_array[0].commit(engine, renderQueueManager);
		star_array[1].setNeedRecommit();
		star_array[1].commit(engine, renderQueueManager);
		star_array[2].setNeedRecommit();
		star_array[2].commit(engine, renderQueueManager);
	}
	
	
	
	public void setLevel(int level)
	{
		// One-digit levels get a leading zero, so 7 shows as "07".
		if(level < 10)
			level_text.setText("0"+level);
		else 
			level_text.setText(""+level);
		level_text.alpha = 1.3f;
	}
	
	
	@Override  
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		level_text.x = offset_x[0] + x;
		level_text.y = offset_y[0] + y;
		lock.setPosition(x, y - 12);
		for(int i = 0; i < 3; i++)
		{
			star_array[i].setPosition( offset_x[i+1]+x, offset_y[i+1]+y);
		}
	}
	
	public void setStarCount(int count)
	{
		int i ;
		// count must be 0 to 3. For 2, stars 0 and 1 take star_b and star 2 takes star_a.
		for(i=0;i<count;++i)
			star_array[i].setTextureRegion(star_b_region);
		for(;i<3;++i)
			star_array[i].setTextureRegion(star_a_region);
	}
	
	public void setUnlock(boolean unlocked)
	{
		touchable = unlocked;
		lock.setVisible(!unlocked);
	}
}
