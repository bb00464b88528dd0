/*
 * Hosts the game on Android: it creates the engine on the first onCreate, forwards touch events,
 * and drives one current drawable plus a dialog stage on the engine's tick and commit. Dialogs are
 * committed after the drawable, so they land later in the render queue and draw over it. onPause
 * forwards to the sound manager, and the GL hooks set blending on every surface change.
 */
package com.privalor.basket;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.privalor.basket.audio.SoundManager;
import com.privalor.basket.interfaces.Drawable;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.zentelio.utils.LogUtils;
import com.branevel.ballpool.scene.DialogStage;
import com.branevel.ballpool.scene.IDialog;

public class GameActivity extends Activity {
	protected Drawable currentDrawable;
	public Engine engine;
	protected DialogStage dialogStage;

	public GameActivity() {
		currentDrawable = null;
		dialogStage = new DialogStage();
	}

	public void commit(RenderQueueManager rqm) {
		if (currentDrawable != null) {
			currentDrawable.commit(engine, rqm);
		}
		dialogStage.commit(engine, rqm);
	}

	public void destroy() {
		if (engine != null) {
			engine.destroy();
			engine = null;
		}
	}

	public void dismissDialogImmediately(int dialogId) {
		LogUtils.out("dismiss dialog immediately:" + dialogId);
		dialogStage.dismiss(dialogId);
	}

	public IDialog getDialog(int dialogId) {
		return null;
	}

	public boolean hasDialogPoping() {
		return dialogStage.hasDialogPoping();
	}

	public boolean isDialogIsShowing(int dialogId) {
		return dialogStage.isDialogInStack(dialogId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The engine is built only once per activity instance.
		if (engine == null) {
			engine = GameEngine.createFullScreeen(this);
		}

	}

	@Override
	public void onDestroy() {
		destroy();
		super.onDestroy();
	}

	public void onDrawFrame(GL10 gl) {

	}

	public void onDrawFrame(GL20 gl) {

	}

	public void onEngineReady(GL10 gl) {

	}

	public void onEngineReady(GL20 gl) {

	}

	@Override
	public void onPause() {
		SoundManager.onPause();
		super.onPause();
	}

	public void onResourceLoaded(GL10 gl) {

	}

	public void onResourceLoaded(GL20 gl) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glDisable(GL10.GL_CULL_FACE);
		// The blend factors ONE and ONE_MINUS_SRC_ALPHA suit colors with premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
	}

	public void onSurfaceChanged(GL20 gl, int width, int height) {
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
	}

	public void onTouchDown(int pointer) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to MotionService, which GameEngine calls into on each logic frame; returning
		// false reports the event as unhandled.
		MotionService.processMotionEvent(event);
		return false;
	}

	public void onTouchUp(int pointer) {

	}

	public void popDialog(int dialogId, boolean delayDismiss) {
		// getDialog here returns null, so this does nothing unless a subclass supplies dialogs.
		popDialog(getDialog(dialogId), delayDismiss);
	}

	public void popDialog(IDialog dialog, boolean delayDismiss) {
		if (dialog == null) {
			return;
		}
		int dialogId = dialog.getDialogId();
		// A dialog that is already shown or pending is skipped, unless it is dismissing, in which
		// case it may be shown again.
		if (!dialog.isDismissing()) {
			if (dialogStage.isDialogInStack(dialogId)
					|| dialogStage.isDialogInPendingArray(dialogId)) {
				return;
			}
		}
		LogUtils.out("pop dialog:" + dialogId);
		dialogStage.showDialog(dialog, delayDismiss);
	}

	public void setCurrentDrawable(Drawable drawable) {
		this.currentDrawable = drawable;
	}

	public void showDialogX(int dialogId, boolean delayDismiss) {
		// Only the stack is checked here; popDialog also checks the pending array.
		if (!dialogStage.isDialogInStack(dialogId)) {
			IDialog dialog = getDialog(dialogId);
			LogUtils.out("show dialog: " + dialogId);
			if (dialog != null) {
				popDialog(dialog, delayDismiss);
			}
		}
	}

	public void tick(long logicTime) {
		// Ticks the drawable before the dialogs, matching the commit order.
		if (currentDrawable != null) {
			currentDrawable.tick(logicTime);
		}
		dialogStage.tick(logicTime);
	}

}
