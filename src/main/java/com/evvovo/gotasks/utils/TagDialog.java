/*
 * A modal dialog that asks for a tag name. Confirm copies the text field into the application
 * object's shared tag_name and then calls the yes callback. Cancel only calls the no callback. The
 * back key can't cancel the dialog and neither button dismisses it, so callers have to close it
 * from their callbacks.
 */
package com.evvovo.gotasks.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;

public class TagDialog extends Dialog implements
		android.view.View.OnClickListener {

	private TextView yes_button;
	private TextView no_button;
	private onYesOnclickListener yesOnclickListener;
	private onNoOnclickListener noOnclickListener;
	private MyApplication myApplication = MyApplication.getInstance();
	
	private EditText tag_name;

	public TagDialog(Context context) {
		super(context, R.style.MyDialog);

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
		setContentView(R.layout.tag_small_dialog);
		setCancelable(false);

		// The views must be looked up before initEvent attaches listeners to them.
		initView();
		initEvent();
		initData();

	}

	private void initEvent() {
		yes_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (yesOnclickListener != null) {
					// The text is stored even when it is empty. Nothing is stored unless a yes
					// listener has been set.
					myApplication.tag_name = tag_name.getText().toString();
					yesOnclickListener.onYesClick();
					}
			}
		});

		no_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (noOnclickListener != null) {
					noOnclickListener.onNoClick();
				}
			}
		});

	}

	private void initView() {
		yes_button = (TextView) findViewById(R.id.tag_yes_button);
		no_button = (TextView) findViewById(R.id.tag_no_button);
		tag_name = (EditText)findViewById(R.id.tag_edit);
		
	}

	public interface onNoOnclickListener {
		public void onNoClick();
	}

	public interface onYesOnclickListener {
		public void onYesClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	private void initData() {

	}

}
