/*
 * Pans its children sideways by moving its own x, and settles on pages whose rest position is x =
 * -ideal_pos[i]. One pointer at a time is tracked: a press goes to the child under it until the
 * pointer moves more than 4 units or leaves that child. After that the drag pans the container and
 * keeps a smoothed velocity. On release or cancel, the velocity picks the next page in the swipe
 * direction, and tick eases x toward it. setIdealPos must be called before any paging method, and
 * the listener hears of every page change.
 */
package com.branevel.ballpool.scene;

import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.sprites.ImageSprite;

public class ScrollHContainer extends SimpleContainer implements Motionable {

	public static interface PageIndexChangeListener {
		void pageIndexChange(ScrollHContainer container, int page_index);
	}

	private float bound_x1;
	private float bound_y1;
	private float bound_x2;
	private float bound_y2;
	private int current_motion_id;
	private float base_x;
	private float down_x;
	private float down_y;
	private float last_rx;
	private float last_vx;
	private float[] ideal_pos;
	private boolean double_running;
	private float target_pos;
	private int page_index;

	private PageIndexChangeListener page_index_change_listener;

	private Motionable last_motion_target;
	private long lastTimeStamp;

	public ScrollHContainer(int capacity) {
		super(capacity);
		current_motion_id = -1;
		double_running = false;
		page_index = 0;
	}

	/**
	 * min tracks the nearest page strictly ahead in the swipe direction, and min2 tracks the
	 * nearest page overall. For example, with pages 0, 800 and 1600, x = -300 and a leftward
	 * swipe, page 1 (distance 500) is chosen over the nearer page 0 (distance 300). At zero
	 * velocity there is no candidate, so min stays at its start value.
	 */
	private void getNearestTarget() {
		float min = (float) (1E07);
		float min2 = (float) (1E06);
		int ind_min = 0, ind_min2 = 0;
		float target_pos_min = 0;
		float target_pos_min2 = 0;

		int capacity = ideal_pos.length;

		for (int i = 0; i < capacity; ++i) {
			float dis = Math.abs(ideal_pos[i] + x);
			if (dis < min2) {
				min2 = dis;
				ind_min2 = i;
				target_pos_min2 = -ideal_pos[i];
			}
			if (last_vx < 0 && -ideal_pos[i] < x) {
				dis = x + ideal_pos[i];
				if (dis < min) {
					min = dis;
					ind_min = i;
					target_pos_min = -ideal_pos[i];
				}
			} else if (last_vx > 0 && -ideal_pos[i] > x) {
				dis = -ideal_pos[i] - x;
				if (dis < min) {
					min = dis;
					ind_min = i;
					target_pos_min = -ideal_pos[i];
				}
			}
		}
		// no page in the swipe direction: fall back to the nearest one
		if (min > (float) 1E06) {
			target_pos = target_pos_min2;
			page_index = ind_min2;
		} else {
			target_pos = target_pos_min;
			page_index = ind_min;
		}

		if (page_index_change_listener != null) {
			page_index_change_listener.pageIndexChange(this, page_index);
		}
	}

	public int getPageIndex() {
		return page_index;
	}

	/**
	 * Clamps at the last page and returns false there. The easing and the listener call still
	 * happen.
	 */
	public boolean gotoNextPage() {
		boolean ret = true;
		double_running = true;
		page_index++;
		if (page_index >= ideal_pos.length) {
			page_index = ideal_pos.length - 1;
			ret = false;
		}
		target_pos = -ideal_pos[page_index];
		if (page_index_change_listener != null) {
			page_index_change_listener.pageIndexChange(this, page_index);
		}
		return ret;
	}

	public boolean gotoPrePage() {
		boolean ret = true;
		double_running = true;
		page_index--;
		if (page_index < 0) {
			page_index = 0;
			ret = false;
		}
		target_pos = -ideal_pos[page_index];
		if (page_index_change_listener != null) {
			page_index_change_listener.pageIndexChange(this, page_index);
		}
		return ret;
	}

	public void init() {
		init(0);
	}

	/**
	 * Jumps straight to the page with no easing.
	 */
	public void init(int index) {
		page_index = index;
		x = -ideal_pos[index];
		target_pos = -ideal_pos[index];
		double_running = false;
		setNeedRecommit();
		if (page_index_change_listener != null) {
			page_index_change_listener.pageIndexChange(this, index);
		}
	}

	@Override
	public boolean isInside(float x, float y) {

		return (x >= bound_x1 && x <= bound_x2 && y >= bound_y1 && y <= bound_y2);
	}

	@Override
	public void onMotionBegin(int id, float x, float y) {
		// A second pointer is ignored while one is being tracked.
		if (current_motion_id == -1) {
			current_motion_id = id;
			if (last_motion_target != null) {
				last_motion_target.onMotionCancel(id);
				last_motion_target = null;
			}
			double_running = false;
			base_x = x;
			down_x = x;
			down_y = y;
			last_vx = 0;
			last_rx = this.x;

			// The point is converted into the children's frame by removing the container's own
			// offset.
			float rx = x - this.x;
			float ry = y - this.y;

			for (int k = 0; k < children.length; ++k) {
				if (children[k] instanceof Motionable) {
					Motionable tmp = (Motionable) children[k];
					if (tmp.isInside(rx, ry)) {
						tmp.onMotionBegin(id, rx, ry);
						last_motion_target = tmp;
						break;
					}
				}
			}
		}
	}

	@Override
	public void onMotionCancel(int id) {
		current_motion_id = -1;
		double_running = true;
		getNearestTarget();
		if (last_motion_target != null) {
			last_motion_target.onMotionCancel(id);
		}
	}

	@Override
	public void onMotionMove(int id, float x, float y) {
		if (id == current_motion_id) {
			float delta_x = x - down_x;
			float delta_y = y - down_y;
			down_x = x;
			down_y = y;
			float rx = x - this.x;
			float ry = y - this.y;

			if (last_motion_target != null) {
				if (!last_motion_target.isInside(rx, ry)
						|| Math.abs(delta_y) > 4f || Math.abs(delta_x) > 4f) {
					last_motion_target.onMotionCancel(id);
					last_motion_target = null;
				}
			}

			if (last_motion_target == null) {
				this.x += x - base_x;
				base_x = x;
				long cur_ts = System.currentTimeMillis();
				long delta_ts = cur_ts - lastTimeStamp;
				if (delta_ts != 0) {
					// This is an exponential average of speed in units per millisecond.
					// lastTimeStamp is not reset when a drag begins, so the first sample after a
					// pause is tiny: a 20-unit move after 2000 ms adds 0.4 * 0.01.
					last_vx = 0.6f * last_vx + 0.4f * ((this.x - last_rx)
							/ delta_ts);
				}
				last_rx = this.x;
				// This equals cur_ts.
				lastTimeStamp = lastTimeStamp + delta_ts;

				setNeedRecommit();
			} else {
				last_motion_target.onMotionMove(id, rx, ry);
			}
		}
	}

	@Override
	public void onMotionOver(int id, float x, float y) {
		if (id != current_motion_id) {
			return;
		}
		current_motion_id = -1;
		double_running = true;
		getNearestTarget();
		if (last_motion_target != null) {
			last_motion_target.onMotionOver(id, x - this.x, y - this.y);
			last_motion_target = null;
		}
	}

	public void setBound(float x1, float y1, float x2, float y2) {
		bound_x1 = x1;
		bound_x2 = x2;
		bound_y1 = y1;
		bound_y2 = y2;
	}

	public void setIdealPos(float[] ideal_pos) {
		this.ideal_pos = ideal_pos;
	}

	@Override
	public void setNeedRecommit() {
		// Only ImageSprite children are flagged, and the container itself is not.
		for (int i = 0; i < this.children.length; ++i) {
			if (this.children[i] instanceof ImageSprite) {
				this.children[i].setNeedRecommit();
			}
		}
	}

	public void setPageIndexChangeListener(
			PageIndexChangeListener page_index_change_listener) {
		this.page_index_change_listener = page_index_change_listener;
		// Reports the current page at once, which lets a new listener sync its display.
		if (page_index_change_listener != null) {
			page_index_change_listener.pageIndexChange(this, page_index);
		}
	}

	@Override
	public void tick(long span) {
		super.tick(span);
		if (double_running) {
			// Closes a tenth of the gap each tick whatever the span. From 0 toward -800, x goes to
			// -80, then to -152. It stops within 1 unit without snapping exactly.
			x -= (x - target_pos) / 10f;
			if (Math.abs(x - target_pos) < 1) {
				double_running = false;
			}
			setNeedRecommit();
		}
	}
}
