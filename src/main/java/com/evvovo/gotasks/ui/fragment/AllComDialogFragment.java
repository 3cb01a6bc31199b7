/*
 * Shows a bottom-anchored panel with done and cancel buttons over a TodayActivity, which must host
 * it. The dialog window is made full width, undimmed and transparent. The panel slides in from
 * below when created and slides out before dismissing, whether it is closed by a button, a touch
 * outside it or the back key. While the fragment is started, an overlay view in the activity is
 * shown and the status bar is recolored, and onPause and the end of the exit slide undo both. Done
 * calls the activity's allComDone before closing, and a 500 ms guard drops repeated button taps.
 */
package com.evvovo.gotasks.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.ui.activity.TodayActivity;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

public class AllComDialogFragment extends DialogFragment implements View.OnClickListener{

    private View mView;
    private View bg_transparent;
    private FrameLayout mParent;
    private RelativeLayout mDoneBtn,mCancelBtn;
    /**
     * Set while the exit slide runs, so another tap, outside touch or back press does not start a
     * second one; cleared when the slide ends.
     */
    private boolean isClick = false;
    private View mDecorView;
    private TodayActivity todayActivity;

    MyApplication myApplication = MyApplication.getInstance();

    private Animation mIntoSlide,mOutSlide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("BreakTime2Dialog","onCreateView");
        mView = inflater.inflate(R.layout.all_com_layout,container,false);
        initDialogView();
        return mView;
    }


    private void initDialogView() {
        // Needs getDialog() to be non-null, so the fragment must be shown as a dialog. The decor
        // padding is cleared so the MATCH_PARENT panel reaches the screen edges.
        mDecorView = getDialog().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 16) {
            mDecorView.setBackground(new ColorDrawable(0));
        }
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.dimAmount = 0;
        mDecorView.setPadding(0, 0, 0, 0);
        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initIntAnimation();
        initListener();
        // touchOutShowDialog uses mDecorView, so initDialogView in onCreateView must run first.
        touchOutShowDialog();
        getFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus is requested again on each start so the back key keeps reaching the key listener.
        getFocus();
        bg_transparent.setVisibility(View.VISIBLE);
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.na_color));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
        bg_transparent.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        Log.e("timr","onDestroy = ");
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        // The cast throws ClassCastException if the host is not a TodayActivity; bg_transparent
        // comes from the activity's layout, not from the dialog's.
        todayActivity = (TodayActivity)getActivity();
        mParent = mView.findViewById(R.id.all_com_parent);
        bg_transparent = getActivity().findViewById(R.id.today_translate);
        mDoneBtn = mView.findViewById(R.id.all_com_done);
        mCancelBtn = mView.findViewById(R.id.all_com_cancel);
    }

    private void initListener(){
        // A clickable panel consumes taps inside it, so only touches the panel does not handle
        // reach the decor view's listener and close the dialog.
        mParent.setClickable(true);
        mDoneBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    private void initIntAnimation() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        // Slides the content from one full height of itself below its place up to its place in 100
        // ms; fill-after keeps it at the end position.
        mIntoSlide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }

    private void dimissDialog2() {
        if (isClick == true) return;
        isClick = true;
        initOutAnimation();
    }

    private void initOutAnimation() {
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        // Reverses the entry slide, moving from its place to one full height below in 100 ms.
        mOutSlide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        mOutSlide.setDuration(100);
        mOutSlide.setFillEnabled(true);
        mOutSlide.setFillAfter(true);
        mView.startAnimation(mOutSlide);
        mOutSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                isClick = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
                bg_transparent.setVisibility(View.GONE);
                dismiss();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private void touchOutShowDialog() {
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dimissDialog2();
                }
                // Consumes every touch on the decor view, but only ACTION_UP closes the dialog.
                return true;
            }
        });
    }

    private void getFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of BACK is handled, and only while the dialog is showing; other
                // keys return false and are processed as usual.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) { //监听back键
                    Log.e("onKey","back键 getDialog().isShowing()1 = " + getDialog().isShowing());
                    if (getDialog().isShowing()) {
                        Log.e("onKey","back键 getDialog().isShowing()2 = " + getDialog().isShowing());
                        dimissDialog2();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private boolean duodianC = false;


    @Override
    public void onClick(View v) {
        // Each tap removes the pending reset message and posts a new one 500 ms later, so the
        // guard lifts only after 500 ms without taps. With taps at 0, 300 and 700 ms, the first
        // acts, the other two are ignored, and duodianC clears at 1200 ms.
        switch (v.getId()){
            case R.id.all_com_done:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    if (todayActivity != null) {
                        todayActivity.allComDone();
                    }
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500L);
                break;
            case R.id.all_com_cancel:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500L);
                break;
        }
    }

    private static final int duodianm = 1707;

    /**
     * Receiving the reset message clears duodianC, so the buttons act again.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == duodianm){
                removeMessages(duodianm);
                duodianC = false;
            }
        }
    };
}
