/*
 * Base scene node that holds a position, a color, a visible flag and a list of timed actions
 * advanced by tick, and pushes itself into a render queue on commit. A change counter tells
 * whether its state moved since a snapshot last checked it. Two reusable snapshot buffers pass
 * per-frame data to the renderer, which hands each one back through releaseData.
 */
package com.privalor.basket;

import android.util.Log;
import android.view.KeyEvent;

import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.zentelio.actions.Action;
import com.zentelio.utils.PooledLinkedList;

public class DrawableObject implements Drawable {
	public static boolean forceNeedRecommit = false;
	public float x = 0.0f;
	public float y = 0.0f;
	public float red = 1.0f, green = 1.0f, blue = 1.0f, alpha = 1.0f;
	protected PooledLinkedList<Action> actions;
	protected boolean visible = true;
	/**
	 * Bumped at most once between checks, because setNeedRecommit only increments after
	 * needRecommit has looked.
	 */
	private int datastamp = 0;
	private boolean needChecked = false;

	private Object snapshot0, snapshot1;
	/**
	 * Number of snapshot buffers free to hand out, from 0 to 2.
	 */
	private int snapshotRest;

	public DrawableObject() {
		actions = new PooledLinkedList<Action>(10);
		snapshot0 = createSnapshotData();
		snapshot1 = createSnapshotData();
		snapshotRest = 2;
	}

	public void action(Action action) {
		action.setTarget(this);
		actions.add(action);
	}

	/**
	 * Returns true on an empty list.
	 */
	public boolean actionsDone() {
		actions.iter();
		Action action;
		while ((action = actions.next()) != null) {
			if (!action.isDone()) {
				return false;
			}
		}
		return true;
	}

	public void clearActions() {
		actions.clear();
	}

	public void commit(Engine engine, RenderQueueManager rqm) {
		if (!visible) {
			return;
		}
		precommit(engine, rqm);
		doCommit(engine, rqm);
		postcommit(engine, rqm);
	}

	protected boolean commitTo(Engine engine, Object obj) {
		return false;
	}

	protected Object createSnapshotData() {
		return null;
	}

	protected void doCommit(Engine engine, RenderQueueManager rqm) {
		// With no free buffer the object still renders, but passes null data to commitTo and to
		// the queue.
		if (snapshotRest == 0) {
			boolean needRender = commitTo(engine, null);
			if (needRender) {
				rqm.add(this, null);
			}
			return;
		}

		// Hands snapshot0 out and shifts snapshot1 up: starting from 2 free, one commit leaves 1
		// free with snapshot1 null, and a second leaves 0.
		boolean needRender = commitTo(engine, snapshot0);
		if (needRender) {
			rqm.add(this, snapshot0);
			snapshotRest--;
			snapshot0 = snapshot1;
			snapshot1 = null;
		}
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean hasActions() {
		actions.iter();
		return actions.next() != null;
	}

	public boolean isVisible() {
		return visible;
	}

	public void move(float dx, float dy) {
		x += dx;
		y += dy;

		setNeedRecommit();
	}

	public void moveY(float dy) {
		y += dy;

		setNeedRecommit();
	}

	public boolean needRecommit(SpriteBase.SpriteSnapshot snapshot) {
		needChecked = true;
		// Example: with stamp 0 and snapshot 0 this returns false; setX then setY raise the stamp
		// only to 1, so the next check returns true and stores 1.
		boolean ret = (datastamp != snapshot.datastamp);
		if (ret) {
			snapshot.datastamp = datastamp;
		} else {
			ret = DrawableObject.forceNeedRecommit;
		}
		return ret;
	}

	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onTouchDown(int pointer) {
		return false;
	}

	public void postcommit(Engine engine, RenderQueueManager rqm) {

	}

	public void precommit(Engine engine, RenderQueueManager rqm) {

	}

	@Override
	public void releaseData(Object obj) {
		if (obj == null) {
			return;
		}

		if (snapshotRest > 1) {
			Log.e("Basket", "too many snapshot released??");
			return;
		}

		// Refills the slot vacated last: at 0 free the buffer goes to snapshot0, at 1 free it goes
		// to snapshot1.
		if (snapshotRest == 0) {
			snapshot0 = obj;
		} else {
			snapshot1 = obj;
		}
		snapshotRest++;
	}

	public void render(GL10 gl, Object obj) {

	}

	public void render(GL20 gl, Object obj) {

	}

	public void setAlpha(float a) {
		alpha = a;

		setNeedRecommit();
	}

	public void setColor(float r, float g, float b, float a) {
		red = r;
		green = g;
		blue = b;
		alpha = a;

		setNeedRecommit();
	}

	public void setNeedRecommit() {
		if (needChecked) {
			datastamp++;
			needChecked = false;
		}
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;

		setNeedRecommit();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setX(float x) {
		this.x = x;

		setNeedRecommit();
	}

	public void setY(float y) {
		this.y = y;

		setNeedRecommit();
	}

	public void tick(long logicTime) {
		actions.iter();
		Action action;
		// Milliseconds to seconds: 16 becomes 0.016.
		float dtSeconds = 0.001f * logicTime;

		while ((action = actions.next()) != null) {
			action.act(dtSeconds);
			// Completed actions are finished and dropped in the same pass, through the iterator's
			// remove.
			if (action.isDone()) {
				action.finish();
				actions.remove();
			}
		}
	}

}
