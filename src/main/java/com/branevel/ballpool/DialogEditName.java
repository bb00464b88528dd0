/*
 * Shows a dialog without a title that asks for a new user name. Each show clears the field, and
 * 100 ms later focuses it and raises the soft keyboard. Confirming a non-blank trimmed name hands
 * the rename to ItemManager through Main.app.postRunnable, and either button hides the keyboard
 * and dismisses.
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
import android.widget.TextView;

import com.zentelio.model.ItemManager;

public class DialogEditName extends Dialog implements DialogInterface.OnCancelListener{

	private Handler initHandler;
	private EditText edit_text;	

	public DialogEditName(Context context) {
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

	@Override
	public void onCancel(DialogInterface dialog) {
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_change_name);
		
		TextView title = findViewById(R.id.dialog_name_title);
		title.setTextSize(16);
		
		edit_text = findViewById(R.id.dialog_edit_text);
		edit_text.setTextSize(16);
		
		initHandler = new Handler();
		
		findViewById(R.id.dialog_edit_button_yes).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (edit_text != null) {
					// Because the text is trimmed, an empty or all-space entry renames nothing,
					// yet the dialog still closes.
					final String text = edit_text.getText().toString().trim();
					if(!text.equals("")){
						Main.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								// Runs wherever Main.app.postRunnable executes it; by then the
								// dialog is already dismissed, so a failing rename is only
								// printed.
								try {
									ItemManager.getInstance().changeUserName(text);									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
					closeKeyboard();
					dismiss();
				}
			}
		});
		
		findViewById(R.id.dialog_edit_button_no).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKeyboard();
				dismiss();
			}
		});
	}
	
	@Override
	public void show() {
		// The first super.show() runs onCreate, which creates edit_text and initHandler; the code
		// below depends on both existing.
		super.show();
		if (edit_text != null) {
			edit_text.setText("");
		}
		// Deferred by 100 ms so the focus and keyboard requests run after show returns; any
		// exception there is printed and ignored.
		initHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					edit_text.requestFocus();
					openKeyboard();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}

}
