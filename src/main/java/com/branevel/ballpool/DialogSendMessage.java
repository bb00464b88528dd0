/*
 * Shows a dialog without a title that holds a message field. Its confirm button logs the entered
 * text through LogUtils, then hides the keyboard and closes; nothing else is done with the text.
 * Focus and keyboard are raised only by init, not by show.
 */
package com.branevel.ballpool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zentelio.utils.LogUtils;

public class DialogSendMessage extends Dialog implements DialogInterface.OnCancelListener{

	private EditText edit_text;
	private Handler initHandler;
	
	public DialogSendMessage(Context context) {
		super(context, R.style.NobackDialogX);
	}
	
	private void closeKeyboard(){
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
	}
	
	private void openKeyboard(){
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit_text, 0);
	}
	
	/**
	 * Must run after onCreate, that is after the dialog was first shown, since initHandler and
	 * edit_text are created there and are null before. The focus and keyboard request runs 200 ms
	 * later.
	 */
	public void init(){	
		initHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				edit_text.requestFocus();
				openKeyboard();
			}
		}, 200);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Unlike the name dialog, cancelling here also hides the keyboard before dismissing.
		this.closeKeyboard();
		this.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_send_message);
		
		edit_text = findViewById(R.id.dialog_send_message_text);
		// Cleared only here, and onCreate runs once per dialog object, so text typed earlier
		// remains when the same dialog is shown again.
		edit_text.setText("");
		edit_text.setTextSize(13);
		
		initHandler = new Handler();
		
		findViewById(R.id.dialog_send_msg_button_yes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (edit_text != null) {
					String str = edit_text.getText().toString();
					LogUtils.out("dialog send message: " + str);
					closeKeyboard();
					dismiss();
				}
			}
		});
		
		findViewById(R.id.dialog_send_msg_button_no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKeyboard();
				dismiss();
			}
		});
	}
}
