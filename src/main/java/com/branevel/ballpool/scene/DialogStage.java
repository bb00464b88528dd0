/*
 * Holds the dialogs on screen as a stack of up to 32 entries, with stack_top counting the live
 * ones, plus a queue of dialogs waiting for the stack to empty. showDialog either pushes a dialog
 * or queues it, and tick advances every stacked dialog and promotes the head of the queue once the
 * stack is empty. Drawing runs bottom to top, while keys and touches go only to the top dialog. A
 * dialog whose dismiss animation has finished calls back dismiss(id) here, which takes it out of
 * the stack.
 */
package com.branevel.ballpool.scene;

import android.view.KeyEvent;

import com.privalor.basket.Layer;
import com.privalor.basket.MotionService;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.zentelio.utils.LogUtils;

import java.util.ArrayList;

public class DialogStage extends Layer implements IDialog.IDialogDismissListener {
	private final IDialog[] dialog_stack = new IDialog[32];
	private final ArrayList<IDialog> pending_dialog_array = new ArrayList<IDialog>(10);
	private int stack_top;

	public DialogStage() {
		super(0);
		stack_top = 0;
	}

	public void clearDialogs() {
		LogUtils.out("===clear dialogs");
		pending_dialog_array.clear();
		// Only the count is reset: stacked dialogs are not dismissed or nulled, they just stop
		// being drawn, ticked and given input.
		this.stack_top = 0;
	}

	@Override
	public void commit(Engine eng, RenderQueueManager renderQueueManager) {
		if (visible && alpha != 0.0F) {
			precommit(eng, renderQueueManager);
			doCommit(eng, renderQueueManager);
			for (int i = 0; i < stack_top; i++) {
				if (dialog_stack[i] != null) {
					dialog_stack[i].commit(eng, renderQueueManager);
				}
			}
			postcommit(eng, renderQueueManager);
		}
	}

	@Override
	public void dismiss(int which) {
		if (stack_top < 1) {
			return;
		}
		int index = -1;
		// Searching from the top means that when two stacked dialogs share an id, the upper one is
		// removed.
		for (int i = stack_top - 1; i >= 0; i--) {
			if (dialog_stack[i].getDialogId() == which) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			dialog_stack[index] = null;
			stack_top--;
			// Entries above the removed slot shift down; e.g. with stack [A, B, C] and B removed,
			// stack_top goes from 3 to 2 and the stack reads [A, C].
			for (int i = index; i < stack_top; i++) {
				dialog_stack[i] = dialog_stack[i + 1];
			}
		}
	}

	public void dismissDialogIfInStack(int which) {
		for (int i = 0; i < stack_top; i++) {
			IDialog d = dialog_stack[i];
			if (d.getDialogId() == which) {
				// This only starts the dialog's dismiss animation; it leaves the stack later
				// through the listener callback.
				d.dismiss();
				break;
			}
		}

		for (int i = 0; i < pending_dialog_array.size(); i++) {
			IDialog d = pending_dialog_array.get(i);
			if ((d != null) && (d.getDialogId() == which)) {
				// The i-- keeps the loop on the element that slides into the freed slot, so
				// adjacent matches are all removed.
				pending_dialog_array.remove(i--);
			}
		}
	}

	public void dismissDialogIfOnTop(int which) {
		if (stack_top < 1) {
			return;
		}
		IDialog object = dialog_stack[(stack_top - 1)];
		if (object.getDialogId() == which)
			object.dismiss();
	}

	public void dismissDialogOnTop() {
		if (stack_top < 1) {
			return;
		}
		IDialog object = dialog_stack[(stack_top - 1)];
		if (object != null)
			object.dismiss();
	}

	public IDialog getDialogOnTop() {
		if (stack_top < 1) {
			return null;
		}
		return dialog_stack[(stack_top - 1)];
	}

	public boolean hasDialogPoping() {
		if ((stack_top > 0) && (!dialog_stack[(stack_top - 1)].isDismissing())) {
			return true;
		}
		return false;
	}

	public boolean isDialogInPendingArray(int which) {
		for (int i = 0; i < pending_dialog_array.size(); i++) {
			IDialog object = pending_dialog_array.get(i);
			if (object != null) {
				if (object.getDialogId() == which) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isDialogInStack(int which) {
		for (int i = 0; i < stack_top; i++) {
			if (dialog_stack[i].getDialogId() == which) {
				return true;
			}
		}
		return false;
	}

	public boolean onKeyEvent(int code, KeyEvent event) {
		if (stack_top < 1) {
			return false;
		}
		dialog_stack[(stack_top - 1)].onKeyEvent(code, event);
		return true;
	}

	public boolean onTouchDown(int motionId) {
		if (stack_top < 1) {
			return false;
		}
		MotionService.MotionPoint p = MotionService.getPoint(motionId);
		// Points are shifted so the stage centre becomes the origin before the top dialog is
		// hit-tested.
		float mx = p.x - this.width / 2.0F;
		float my = p.y - this.height / 2.0F;

		if (dialog_stack[(stack_top - 1)].isInside(mx, my)) {
			MotionService.startMotion(motionId, dialog_stack[(stack_top - 1)], this.width / 2.0f, this.height / 2.0F);
			return true;
		}
		// Any touch while a dialog is stacked is consumed, whether it lands inside the top dialog
		// or not.
		return true;
	}

	public void showDialog(com.branevel.ballpool.scene.IDialog dialog,
			boolean isForce) {
		// A null dialog, or the one already on top, is ignored.
		if ((dialog != null) && ((stack_top <= 0) || (dialog != dialog_stack[(stack_top - 1)]))) {
			dialog.setSize(width, height);
			if (isForce) {
				dialog.setIDialogDismissListener(this);
				dialog.show();
				dialog_stack[(stack_top++)] = dialog;
			} else if (stack_top <= 0) {
				dialog.setIDialogDismissListener(this);
				dialog.show();
				stack_top = 0;
				dialog_stack[0] = dialog;
				stack_top += 1;
			} else {
				pending_dialog_array.add(dialog);
			}
		}
	}

	@Override
	public void tick(long duration) {
		for (int i = 0; i < stack_top; i++) {
			if (dialog_stack[i] != null) {
				dialog_stack[i].tick(duration);
			}
		}
		if ((stack_top <= 0) && (pending_dialog_array.size() > 0)) {
			// At most one queued dialog is promoted per tick, and a null head is dropped without
			// being shown.
			IDialog dialog = pending_dialog_array.get(0);
			if (dialog != null) {
				dialog.setIDialogDismissListener(this);
				dialog.show();
				stack_top = 0;
				dialog_stack[0] = dialog;
				stack_top += 1;
			}
			pending_dialog_array.remove(0);
		}
	}
}
