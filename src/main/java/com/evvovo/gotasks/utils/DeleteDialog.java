/*
 * Shows a non-cancelable confirmation dialog with a title and two buttons, which pass taps to
 * optional yes and no listeners. onCreate inflates delete_dialog, looks up the views, wires the
 * buttons and then applies the text set through setTipText. Neither button closes the dialog
 * itself; a listener has to do that.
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

public class DeleteDialog extends Dialog {

    private RelativeLayout yes_button;
    private RelativeLayout no_button;
    private TextView title;
    private String titleStr;
    private MyApplication myApplication = MyApplication.getInstance();

    public void setNoOnclickListener(onNoOnclickListener noOnclickListener) {
        this.noOnclickListener = noOnclickListener;
    }

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public DeleteDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_dialog);
        setCancelable(false);
        initView();
        initEvent();
        initData();

    }

    private void initEvent() {
        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callBack监听
                if (yesOnclickListener != null) {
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

    /**
     * Runs once, from onCreate, so setTipText takes effect only if called before the dialog is
     * first created. A null text leaves the layout's own title.
     */
    private void initData() {
        if(titleStr != null){
            title.setText(titleStr);
        }
    }

    private void initView() {
        yes_button = (RelativeLayout) findViewById(R.id.delete_btn_ok);
        no_button = (RelativeLayout) findViewById(R.id.delete_btn_no);
        title = findViewById(R.id.delete_title);
    }

    /**
     * Stores the text only and does not touch the view, so a call made after the dialog has been
     * created does not change what is shown.
     */
    public void setTipText(String source){
        titleStr = source;
    }

    public interface onYesOnclickListener {
        public abstract void onYesClick();

    }

    public interface onNoOnclickListener {
        public abstract void onNoClick();

    }

}
