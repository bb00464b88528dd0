/*
 * Sends pointer events to one child at a time. onMotionBegin converts the point into
 * container-local coordinates and picks the first visible Motionable child whose isInside accepts
 * it. Later move, over and cancel events go to that same child, shifted by the same offset.
 */
package com.branevel.ballpool.sprite;

import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Motionable;

public class ItemSprite extends SimpleContainer implements Motionable{
	private Motionable last_motion_target = null;
	protected float width, height;
	public ItemSprite(int capacity, float w, float h)
	{
		super(capacity);
		width = w;
		height = h;
	}
	public float getHeight() {
		return height;
	}
	public float getWidth() {
		return width;
	}
	public boolean isInside( float x, float y )
	{
		if(isVisible())
		{
			x -= this.x ;
			y -= this.y ;
			// The hit area is a box centred on x, y: the point must lie strictly within half the
			// width and half the height.
			return Math.abs(x) < width / 2 && Math.abs(y) < height / 2;
		}
		return false;
	}
	public void onMotionBegin(int id, float x, float y) {
		if(last_motion_target != null)
		{
			// A new touch cancels the previous target first. onMotionCancel leaves the target set,
			// so only the next begin replaces it.
			last_motion_target.onMotionCancel(id);
			last_motion_target = null;
		}
		x -= this.x;
		y -= this.y;
		for(int i = 0; i < this.arrUsed; i++)
		{
			if(this.children[i] != null && this.children[i].isVisible() && this.children[i] instanceof Motionable)
			{
				Motionable sprite = (Motionable)this.children[i];
				if(sprite.isInside(x, y))
				{
					sprite.onMotionBegin(id, x, y);
					last_motion_target = sprite;
					break;
				}
			}
		}
	}
	public void onMotionCancel(int id) {
		if(last_motion_target != null)
		{
			last_motion_target.onMotionCancel(id);
		}
	}
	public void onMotionMove(int id, float x, float y) {
		if(last_motion_target != null)
		{
			last_motion_target.onMotionMove(id, x - this.x, y - this.y);
		}
	}
	public void onMotionOver(int id, float x, float y) {
		if(last_motion_target != null)
		{
			last_motion_target.onMotionOver(id, x - this.x, y - this.y);
		}
	}
	
 
}
