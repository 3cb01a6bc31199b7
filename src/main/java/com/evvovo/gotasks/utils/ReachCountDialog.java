/*
 * A modal dialog that edits the shared repeat end count stored on the application object. When the
 * dialog is created, the text field is filled with the current count. The confirm button parses
 * the entry and writes it back, raised to at least 1. Only for a positive entry does it then hide
 * the keyboard and call the yes callback. The cancel button hides the keyboard and calls the no
 * callback. Neither button closes the dialog itself, so the callbacks have to dismiss it.
 */
package com.evvovo.gotasks.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;

public class ReachCountDialog extends Dialog {

	private TextView yes_button;
	private TextView no_button;
	private onYesOnclickListener yesOnclickListener;
	private onNoOnclickListener noOnclickListener;
	/**
	 * Kept only to look up the input method service when the keyboard is closed.
	 */
	private Context mcontext;
	private MyApplication myApplication = MyApplication.getInstance();
	private EditText reach_count_shu;

	public ReachCountDialog(Context context) {
		super(context, R.style.MyDialog);
		this.mcontext = context;

	}

	public void setNoOnclickListener(onNoOnclickListener noOnclickListener) {
		this.noOnclickListener = noOnclickListener;
	}

	public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
		this.yesOnclickListener = yesOnclickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reach_count_layout);
		// The back key can't close the dialog, so it ends only through the callbacks.
		setCancelable(false);

		initView();
		initEvent();

	}

	private void closeKeyboard(){
		//关闭软键盘
		InputMethodManager imm =  (InputMethodManager) mcontext.getSystemService ( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow(reach_count_shu.getWindowToken (), 0);
	}

	private void initEvent() {
		yes_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If no listener is set or the field is empty, the click does nothing and the
				// shared count is left as it is.
				if (yesOnclickListener != null
						&& reach_count_shu.getText().length() > 0) {
					int reach_time;
					try {
						reach_time = Integer.valueOf(reach_count_shu.getText().toString());
					} catch (NumberFormatException e) {
						// Non-numeric text, or a number outside int range, is ignored and the
						// stored count is not changed.
						return;
					}
					myApplication.repeatEndCount = reach_time;
					// An entry of "0" or "-3" stores 1, but the check below skips the callback, so
					// the dialog stays open.
					if(myApplication.repeatEndCount <= 0) {
						myApplication.repeatEndCount = 1;
					}
					if(reach_time > 0){
						closeKeyboard();
						yesOnclickListener.onYesClick();
					}
				}

			}
		});

		no_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (noOnclickListener != null) {
					closeKeyboard();
					noOnclickListener.onNoClick();
				}
			}
		});

	}

	private void initView() {
		yes_button = (TextView) findViewById(R.id.reach_done);
		no_button = (TextView) findViewById(R.id.reach_cancel);
		reach_count_shu = (EditText)findViewById(R.id.reach_count_shu);

		// Shows the current value, for example 5 as "5", so confirming without an edit keeps it.
		reach_count_shu.setText(myApplication.repeatEndCount + "");
		
	}

	public interface onNoOnclickListener {
		public void onNoClick();
	}

	public interface onYesOnclickListener {
		public void onYesClick();
	}

}
