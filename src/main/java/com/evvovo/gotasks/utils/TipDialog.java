/*
 * A modal notice dialog with one confirm area. setTipText stores a title before the dialog is
 * shown, and onCreate puts it into the title view after the views are found. With no title set,
 * the layout's own text stays. Tapping confirm calls the yes callback if one is set. Closing the
 * dialog is left to that callback, because the back key can't cancel it.
 */
package com.evvovo.gotasks.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;

public class TipDialog extends Dialog {

	private RelativeLayout yes_button;
	private onYesOnclickListener yesOnclickListener;
	private MyApplication myApplication = MyApplication.getInstance();
	private TextView tip_title;
	/**
	 * Read only in initData during onCreate, so a later setTipText call does not change a dialog
	 * that has already been created.
	 */
	private String titleStr;

	public TipDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
		this.yesOnclickListener = yesOnclickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_dialog);
		setCancelable(false);

		// initView must run first, because both initEvent and initData use the views it looks up.
		initView();
		initEvent();
		initData();

	}

	private void initEvent() {
		yes_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (yesOnclickListener != null) {
					yesOnclickListener.onYesClick();
					}
			}
		});
	}

	private void initData(){
		if(titleStr != null){
			tip_title.setText(titleStr);
		}
	}
	private void initView() {
		yes_button = (RelativeLayout) findViewById(R.id.tip_button);
		tip_title = (TextView)findViewById(R.id.tip_title);
		
	}

	public interface onYesOnclickListener {
		public void onYesClick();
	}
	public void setTipText(String titleStr){
		this.titleStr = titleStr;
	}

}
