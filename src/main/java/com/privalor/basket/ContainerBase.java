/*
 * Groups drawables into one node of a scene tree: a fixed-capacity array holds children in
 * insertion order, and an optional background is committed, tinted and ticked along with them.
 * Commit goes through precommit, the background, its own content, the children and then
 * postcommit, so items reach the render queue back to front.
 */
package com.privalor.basket;

import android.util.Log;

import com.privalor.basket.interfaces.Engine;

public class ContainerBase extends DrawableObject {
	protected int arrUsed;
	protected DrawableObject background;
	protected DrawableObject[] children;

	public ContainerBase(int count) {
		// Capacity is fixed here; adding more than count children throws
		// ArrayIndexOutOfBoundsException.
		children = new DrawableObject[count];
		arrUsed = 0;
	}

	public void addChild(DrawableObject o) {
		if (o == null) {
			return;
		}
		children[arrUsed++] = o;
	}

	public void clear() {
		for (int i = 0; i < arrUsed; i++) {
			children[i] = null;
		}
		arrUsed = 0;
	}

	@Override
	public void commit(Engine engine, RenderQueueManager rqm) {
		// An alpha of exactly zero skips the whole subtree, background included.
		if (!visible || alpha == 0.0f) {
			return;
		}
		precommit(engine, rqm);

		if (background != null) {
			background.commit(engine, rqm);
		}

		doCommit(engine, rqm);

		for (int i = 0; i < arrUsed; i++) {
			children[i].commit(engine, rqm);
		}
		postcommit(engine, rqm);
	}

	public DrawableObject getChild(int i) {
		return children[i];
	}

	public int getCount() {
		return arrUsed;
	}

	public void removeChild(DrawableObject o) {
		if (o == null) {
			return;
		}
		int i = 0;
		// Matches by identity, not equals; a missing child is logged with a stack trace and
		// nothing changes.
		while (i < arrUsed && children[i] != o) {
			i++;
		}
		if (i == arrUsed) {
			Log.e("Basket", "Try to remove child that not exist.");
			new Exception().printStackTrace();
		} else {
			arrUsed--;
			// Shifts later children down one slot so the rest keep their draw order.
			while (i < arrUsed) {
				children[i] = children[i + 1];
				i++;
			}
		}
	}

	@Override
	public void setAlpha(float a) {
		for (int i = 0; i < arrUsed; i++) {
			children[i].setAlpha(a);
		}
		if (background != null) {
			background.setAlpha(a);
		}
		this.alpha = a;

		setNeedRecommit();
	}

	public void setBackground(DrawableObject o) {
		background = o;
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		for (int i = 0; i < arrUsed; i++) {
			children[i].setColor(r, g, b, a);
		}
		if (background != null) {
			background.setColor(r, g, b, a);
		}
		this.red = r;
		this.green = g;
		this.blue = b;
		this.alpha = a;

		setNeedRecommit();
	}

	@Override
	public void setNeedRecommit() {
		super.setNeedRecommit();
		// The background is not marked here; only the children in use are.
		for (int i = 0; i < arrUsed; i++) {
			children[i].setNeedRecommit();
		}
	}

	@Override
	public void tick(long logicTime) {
		if (visible) {
			super.tick(logicTime);
			for (int i = 0; i < arrUsed; i++) {
				children[i].tick(logicTime);
			}
			if (background != null) {
				background.tick(logicTime);
			}
		}
	}

}
