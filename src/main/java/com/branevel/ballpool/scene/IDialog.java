/*
 * Base for modal panels: a full-size background sprite drawn behind the children, plus a show and
 * a dismiss animation driven by tick. show() resets state and sets scale to 0; each tick then
 * brings scale towards 1, fades the children in and raises the background alpha to target_alpha,
 * and calls init() once the children reach full alpha. dismiss() reverses this; after 200 ms the
 * dialog hides and posts a call to its listener's dismiss(id), which is how the stage removes it.
 * While touchable is set, each gesture is forwarded to one child.
 */
package com.branevel.ballpool.scene;

import android.view.KeyEvent;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.actions.interpolator.DecelerateInterpolator;
import com.branevel.ballpool.Main;
import com.branevel.ballpool.PoolHelper;
import com.branevel.ballpool.R;

public class IDialog extends SimpleContainer implements Motionable {
	protected float background_alpha;
	private IDialogDismissListener dialog_dismiss_listener;
	private DecelerateInterpolator alpha_decelerate_interpolator = DecelerateInterpolator.$(1.5F);
	protected ImageSprite background_sprite = new ImageSprite(PoolHelper.loadTexture(R.drawable.heidi));
	/**
	 * Set once the children have been forced to alpha 1, so that step and init() run once until
	 * panel_alpha leaves 1 again.
	 */
	private boolean is_alpha_one_setted = false;
	protected boolean is_cancelable = true;
	protected boolean is_dismissing = false;
	private Motionable last_motion_target;
	private DecelerateInterpolator scale_decelerate_interpolator = DecelerateInterpolator.$(2.5F);
	
	private int unique_id;
	protected float height;
	protected float width;
	private float target_alpha = 1.0F;
	protected float time_line;
	protected float panel_alpha;
	
	/**
	 * When false, key events are consumed without effect and every motion event is ignored.
	 */
	public boolean touchable = true;

	public IDialog(int layer) {
		super(layer);
	}
	


	@Override
	public void commit(Engine engine, RenderQueueManager render_queue_manager) {
		if (visible && (alpha != 0.0F)) {
			if (background_sprite != null)
				background_sprite.commit(engine, render_queue_manager);
			precommit(engine, render_queue_manager);
			doCommit(engine, render_queue_manager);
			for (int i = 0; i < this.arrUsed; ++i)
				children[i].commit(engine, render_queue_manager);
			postcommit(engine, render_queue_manager);
		}
	}

	public void dismiss() {
		// Repeated calls while already dismissing do not restart the fade.
		if (!is_dismissing) {
			is_dismissing = true;
			time_line = 0.0F;
		}
	}

	public void init() {
	}

	public int getDialogId() {
		return unique_id;
	}

	public boolean isCancelable() {
		return is_cancelable;
	}

	public boolean isDismissing() {
		return is_dismissing;
	}

	@Override
	public boolean isInside(float coord_x, float coord_y) {
		// Always true, so the stage routes every touch to the top dialog wherever it lands.
		return true;
	}

	public boolean onKeyEvent(int code, KeyEvent event) {
		if (!touchable) {
			return true;
		}
		// A visible dialog not yet dismissing consumes the key even when it cannot be cancelled.
		if ((visible) && (!is_dismissing)) {
			if (is_cancelable) {
				dismiss();
			}
			return true;
		}

		return false;
	}

	@Override
	public void onMotionBegin(int motionid, float coord_x, float coord_y) {
		if (touchable) {
			// Only the first pointer is tracked; other motion ids are ignored.
			if (motionid != 0)
				return;
			if (last_motion_target != null) {
				last_motion_target.onMotionCancel(motionid);
				last_motion_target = null;
			}
			coord_x -= x;
			coord_y -= y;
			// Children are tested from last added to first; the first visible Motionable
			// containing the point takes the whole gesture.
			for (int i = this.arrUsed - 1;; --i) {
				if (i < 0)
					return;
				if ((children[i] == null) || (!children[i].isVisible())
						|| (!(children[i] instanceof Motionable)))
					continue;
				Motionable t = (Motionable) this.children[i];
				if (!t.isInside(coord_x, coord_y))
					continue;
				t.onMotionBegin(motionid, coord_x, coord_y);
				last_motion_target = t;
				break;
			}
		}
	}

	@Override
	public void onMotionCancel(int motionid) {
		if (touchable) {
			if ((motionid == 0) && (last_motion_target != null)) {
				last_motion_target.onMotionCancel(motionid);
				return;
			}
		}
	}

	@Override
	public void onMotionMove(int motionid, float coord_x, float coord_y) {
		if (touchable) {
			if ((motionid == 0) && (last_motion_target != null)) {
				last_motion_target.onMotionMove(motionid, coord_x - x, coord_y
						- y);
			}
		}
	}

	@Override
	public void onMotionOver(int motionid, float coord_x, float coord_y) {
		if (touchable) {
			if ((motionid == 0) && (last_motion_target != null)) {
				last_motion_target.onMotionOver(motionid, coord_x - x, coord_y
						- y);
			}
		}
	}

	public void setAlphaTarget(float value) {
		target_alpha = value;
	}

	public void setCancelable(boolean cancelable) {
		this.is_cancelable = cancelable;
	}

	public void setDialogId(int which) {
		this.unique_id = which;
	}

	public void setIDialogDismissListener(
			IDialogDismissListener dialogDismissListener) {
		dialog_dismiss_listener = dialogDismissListener;
	}

	public void setSize(float w, float h) {
		width = w;
		height = h;
		if (background_sprite != null)
			background_sprite.setSize(w, h);
	}

	public void show() {
		// A dialog already shown and not dismissing keeps its current animation state.
		if ((!visible) || (is_dismissing)) {
			background_alpha = 0.0F;
			if (background_sprite != null)
				background_sprite.setAlpha(0.0F);
			is_dismissing = false;
			time_line = 0.0F;
			visible = true;
			this.scalex = (this.scaley = 0.0F);
		}
	}

	@Override
	public void tick(long duration) {
		if (visible) {
			if (is_dismissing) {
				// Computed from time_line before it advances, so it trails by one tick; with
				// target 1 and time_line 75 it is 0.5, reaching 0 at 150.
				background_alpha = (target_alpha * (1.0F - (time_line / 150.0F)));
				if (background_alpha < 0.0F) {
					background_alpha = 0.0F;
				}
				time_line += duration;
				float scale_ratio = time_line / 220.0F;
				float alpha_ratio = time_line / 150.0F;
				float scale_progress;
				float alpha_progress;
				if (scale_ratio > 1.0F) {
					scale_progress = 1.0F;
				} else {
					scale_progress = scale_ratio;
				}
				if (alpha_ratio > 1.0F) {
					alpha_progress = 1.0F;
				} else {
					alpha_progress = alpha_ratio;
				}
				// Scale drops by a tenth of the interpolated progress over 220 ms, while children
				// fade out over 150 ms.
				this.scaley = (this.scalex = 1.0F - scale_decelerate_interpolator.getInterpolation(scale_progress)*0.1F);
				panel_alpha = 1.0F - alpha_decelerate_interpolator.getInterpolation(alpha_progress);
				// A listener must be set before this point, since the posted call uses it without
				// a check.
				if (time_line > 200f) {
					visible = false;
					Main.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							dialog_dismiss_listener.dismiss(unique_id);
						}
					});
					return;
				}
			} else {
				// The step is per tick, not per millisecond, so with target 1 it takes about 67
				// ticks to reach full background alpha.
				this.background_alpha += 0.015F;
				if (this.background_alpha > this.target_alpha)
					this.background_alpha = this.target_alpha;
				this.time_line += duration;
				float scale_ratio = this.time_line / 300.0F;
				float alpha_ratio = this.time_line / 204.0F;
				float scale_progress;
				float alpha_progress;
				if (scale_ratio > 1.0F) {
					scale_progress = 1.0F;
				} else {
					scale_progress = scale_ratio;
				}
				if (alpha_ratio > 1.0F) {
					alpha_progress = 1.0F;
				} else {
					alpha_progress = alpha_ratio;
				}
				// Scale rises from 0.9 by a tenth of the interpolated progress over 300 ms, and
				// children fade in over 204 ms.
				this.scaley = (this.scalex = 0.9F + scale_decelerate_interpolator.getInterpolation(scale_progress)*0.1F);
				panel_alpha = alpha_decelerate_interpolator.getInterpolation(alpha_progress);
			}
			if (panel_alpha != 1.0F) {
				is_alpha_one_setted = false;
				for (int i = 0; i < arrUsed; i++) {
					if (children[i] != null) {
						children[i].setAlpha(panel_alpha);
					}
				}
			} else if (!is_alpha_one_setted) {
				is_alpha_one_setted = true;
				for (int i = 0; i < arrUsed; i++) {
					if (children[i] != null) {
						children[i].setAlpha(1.0F);
					}
				}
				// init() runs when the children first reach full alpha, so subclasses refresh
				// their content once the dialog is fully shown.
				init();
			}
			if (background_sprite != null) {
				background_sprite.setAlpha(background_alpha);
			}
			super.tick(duration);
		}
	}

	public static abstract interface IDialogDismissListener {
		public abstract void dismiss(int which);
	}
}
