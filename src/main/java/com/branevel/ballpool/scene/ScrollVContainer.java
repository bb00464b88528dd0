/*
 * Vertically scrolling container that offsets each child from its recorded starting position by a
 * scroll amount and hides children outside the window's vertical span. Touch input from finger 0
 * is first offered to the first visible Motionable child under the point. If no child takes it, or
 * the finger strays from the down point, the container drags instead. After release, tick runs a
 * decelerating fling and then eases any overshoot back into the range 0 to max_scrolly.
 */
package com.branevel.ballpool.scene;

import com.privalor.basket.DrawableObject;
import com.privalor.basket.Layer;
import com.privalor.basket.interfaces.Motionable;
import com.branevel.ballpool.engine.WindowContainer;

import java.util.HashMap;

/**
 * 带有对于子对象部分可见性的判断，从而提高绘制效率
 * 目前仅支持VERTICAL的scroller, 这样只需要判断Y 方向的Visible
 */


public class ScrollVContainer extends WindowContainer implements Motionable{
	/**
	 * Absolute pointer y at the previous drag update; updateDrag measures each drag step from it.
	 */
	private float base_y;
	private float down_x;
	private float down_y;
	private long lastTimeStamp;
	/**
	 * Largest scroll offset, grown by addChild from each child's y, half the window height and
	 * half the item height; clear resets it to 0.
	 */
	private float max_scrolly;
	
	/**
	 * Child that took the current touch; while it is set, events go to it instead of scrolling the
	 * container.
	 */
	private Motionable last_motion_target;
	
	/**
	 * relative_y at the last drag update
	 */
	protected float last_ry;
	/**
	 * the current scroll velocity
	 */
	protected float last_vy;
	
	/**
	 * Set when a fling stops outside 0..max_scrolly; tick then pulls relative_y back by a fifth of
	 * the overshoot on each tick.
	 */
	private boolean double_running = false;
	
	/**
	 * Holds the value from the most recent addChild call and serves as the visibility margin for
	 * every child.
	 */
	private float item_height = 0;
	private float relative_y = 0;
	private boolean running = false;
	private HashMap<DrawableObject, Float> childrenInitX = new HashMap<DrawableObject, Float>();
	private HashMap<DrawableObject, Float> childrenInitY = new HashMap<DrawableObject, Float>();

	public ScrollVContainer(int capacity, Layer layer){
		super(capacity, layer);
	}

	/**
	 * 添加带有高度信息的child
	 * 
	 * @param child
	 */
	public void addChild(DrawableObject child, float itemh){
		if(child!=null){
			super.addChild(child);
			item_height = itemh;
			// Positions are recorded once here and tick derives every later position from them, so
			// moving a child directly is overwritten on the next tick.
			childrenInitX.put(child, child.x);
			childrenInitY.put(child, child.y);
			max_scrolly = Math.max(max_scrolly, child.y - windowh / 2f + itemh /2);
		}
	}
	
	public void clear() {
		super.clear();
		running = false;
		double_running = false;
		max_scrolly = 0;
		relative_y = 0;
		last_motion_target = null;
		childrenInitX.clear();
		childrenInitY.clear();
	}
	
	/**
	 * Hard-clamps relative_y to at most one window height past either end. While it is out of
	 * range, this sets a small velocity pointing back inside, which only matters if a fling is
	 * running.
	 */
	protected void forceScrollBound(){
		if(relative_y > windowh + max_scrolly) relative_y = windowh + max_scrolly;
		if(relative_y < -windowh) relative_y = -windowh;
		if(relative_y > max_scrolly){
			last_vy = -0.01f;
		}else if(relative_y < 0){
			last_vy = 0.01f;
		}
	}
	
	public float getRelativeY(){
		return relative_y;
	}
	
	public void onMotionBegin(int finger, float x, float y) {
		if(finger != 0)return;
		
		if(last_motion_target != null){
			last_motion_target.onMotionCancel(finger);
			last_motion_target = null;
		}
		
		down_x = x;
		down_y = y;
		
		x -= this.x;
		y -= this.y;
		
		// 从上到下查找目标对象
		for(int idx = 0; idx < arrUsed; ++idx){
			if(children[idx] != null && children[idx].isVisible()){
				if(children[idx] instanceof Motionable){
					Motionable t = (Motionable)children[idx];
					if(t.isInside(x, y)){
						t.onMotionBegin(finger, x, y);
						last_motion_target = t;
						break;
					}
				}
			}
		}
		
		// No child took the touch, so a drag begins: base_y returns to absolute coordinates, and
		// any fling or spring-back stops.
		if(last_motion_target == null){
			lastTimeStamp = System.currentTimeMillis();
			base_y = y + this.y;
			last_vy = 0;
			last_ry = relative_y;
			running = false;
			double_running = false;
		}
	}

	public void onMotionCancel(int finger) {
		if(finger != 0)return;
		if (last_motion_target != null) {
			last_motion_target.onMotionCancel(finger);
		}else{
			running = true;
		}
	}

	public void onMotionMove(int finger, float x, float y) {
		if(finger != 0)return;
		float delta_x = x - down_x;
		float delta_y = y - down_y;
		
		x = x - this.x;
		y = y - this.y;
		
		if(last_motion_target != null){
			// Leaving the child, or moving more than 6 vertically or 8 horizontally from the down
			// point, hands the gesture to scrolling.
			if(!last_motion_target.isInside(x, y)
			// if a little too far from begin, just cancel the target
					 || Math.abs(delta_y) > 6 || Math.abs(delta_x) > 8
					){
				last_motion_target.onMotionCancel(finger);
				last_motion_target = null;
				lastTimeStamp = System.currentTimeMillis();
				base_y = y + this.y;
				last_vy = 0;
				last_ry = relative_y;
				running = false;
				double_running = false;
			}
		}
		
		if(last_motion_target == null){
			updateDrag(y + this.y, System.currentTimeMillis());
		}else{
			last_motion_target.onMotionMove(finger, x, y);
		}
	}

	public void onMotionOver(int finger, float x, float y) {
		if(finger != 0)return;
		
		if(last_motion_target != null){
			last_motion_target.onMotionOver(finger, x - this.x, y - this.y);
			last_motion_target = null;
		}else{
			// y is still absolute here, as updateDrag expects; running then starts the fling with
			// the velocity last computed.
			updateDrag(y, System.currentTimeMillis());
			running = true;
		}
	}

	/**
	 * 删除带有高度信息的child
	 * 
	 * @param child
	 */
	public void removeChild(DrawableObject child){
		if(child!=null){
			super.removeChild(child);
			childrenInitX.remove(child);
			childrenInitY.remove(child);
		}
	}
	
	public void scrollDown() {
		running = true;
		// Starts a fling toward larger offsets at 0.5 per millisecond, which the 0.001
		// deceleration in tick stops after about 125 units of travel.
		last_vy = 0.5f;
	}
	
	public void setRelativeY(float ry){
		this.relative_y = ry;
	}

	/**
	 * 根据滚动位置更新子对象的位置和可见性
	 */
    public void tick(long delta_millistime){
        if(running){
            // Deceleration opposes the current velocity: with last_vy 0.5 and a 16 ms tick, v
            // becomes 0.484 and relative_y grows by about 7.7.
            float a = 0.001f * delta_millistime;
            float dir = 0 > last_vy ? 1 : -1;
            a = dir * a;
            float v = last_vy + a;
            relative_y += delta_millistime * v;

            // A sign change or a zero product means the fling has spent its speed; a zero velocity
            // also ends the fling on its first tick.
            if(last_vy * v <= 0){
                running = false;
                if(relative_y < 0 || relative_y > max_scrolly){
                    double_running = true;
                }
            }else{
                last_vy = v;
            }
        }
        
        if(double_running){
            if(relative_y < 0){
                // Eases back geometrically, so -50 becomes -40 and then -32.
                relative_y -= relative_y / 5;
            }else if(relative_y > max_scrolly){
                relative_y -= (relative_y - max_scrolly) / 5;
            }else{
                double_running = false;
            }
        }

        forceScrollBound();

        for(int ii = 0; ii < arrUsed; ++ii){
            // Each child in the array needs entries in both position maps, which addChild(child,
            // itemh) provides.
            float init_x = childrenInitX.get(children[ii]);
            float init_y = childrenInitY.get(children[ii]);
            children[ii].setPosition(init_x, init_y - relative_y);

            // A child is hidden when its span, padded by item_height, lies wholly above or below
            // the container's y plus or minus half the window height.
            if(init_y - relative_y + item_height < y - windowh/2f){
                children[ii].setVisible(false);
            }else if(init_y - relative_y - item_height > y + windowh/2f){
                children[ii].setVisible(false);
            }else{
                children[ii].setVisible(true);
            }
        }
    }
	public void updateDrag(float y, long currentTimeStamp){
		// Moving the finger up by 10 raises relative_y by 10, which scrolls the content upward.
		relative_y -= (y - base_y);
		base_y = y;
		
		long dt = currentTimeStamp - lastTimeStamp;
		if(dt!=0){
			// The velocity is smoothed: moving 10 in 20 ms with last_vy 0 gives 0.4 * 0.5 = 0.2; a
			// zero dt keeps the old value.
			last_vy = 0.6f * last_vy + 0.4f * ((relative_y - last_ry) / dt);
		}
		last_ry = relative_y;
		// Since dt was taken from the same stamps, this leaves lastTimeStamp equal to
		// currentTimeStamp.
		lastTimeStamp += dt;
	}
}
