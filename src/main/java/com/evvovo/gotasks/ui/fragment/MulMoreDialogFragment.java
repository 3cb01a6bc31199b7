/*
 * Shows a bottom menu of three actions on a multi-selection: mark completed or incompleted, add a
 * tag, and share. Each action is handed to MulSelectActivity. MyApplication flags decide what is
 * shown: isMulSelectActivity gates the overlay and the activity reference, and haveUnCompleted
 * picks the mark label on each start. Taps are debounced through duodianC and a delayed Handler
 * message. Closing uses a 100 ms slide-out guarded by isClick, except marking, which dismisses at
 * once.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.ui.activity.MulSelectActivity;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

public class MulMoreDialogFragment extends DialogFragment implements View.OnClickListener {

    private View mView;
    private LinearLayout mParent;
    /**
     * Keeps dimissDialog2 from starting a second slide-out; it is cleared only when the slide-out
     * ends.
     */
    private boolean isClick = false;
    private Animation mIntoSlide; //进入动画
    private Animation mOutSlide; //出去动画
    private View mDecorView; //对话框窗口的DecorView
    /**
     * Set in onActivityCreated only while isMulSelectActivity is true, and otherwise stays null.
     * It is cleared in onDetach and after the add-tag message.
     */
    private MulSelectActivity mulSelectActivity;
    private View bg_tranparent_mul;
    private RelativeLayout mark_completed;
    private RelativeLayout add_tag;
    private RelativeLayout share;
    private TextView mark_text;
    private ImageView mark_img;
    private ImageView tag_11ig;
    private TextView tag_textiip;
    private MyApplication myApplication = MyApplication.getInstance();
    /**
     * Debounce flag: true from an accepted menu tap until 500 ms after the last tap on any item,
     * when the duodianm message clears it.
     */
    private boolean duodianC = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.e("pedialog", "onCreateView");
        mView = inflater.inflate(R.layout.mul_more_dialog, container, false);
        mParent = (LinearLayout) mView.findViewById(R.id.mulMore_parent);
        // Found in the activity layout, not the dialog view, and only shown or hidden while
        // isMulSelectActivity is true.
        bg_tranparent_mul = getActivity().findViewById(R.id.mul_select_translate);
        mark_completed = (RelativeLayout) mView.findViewById(R.id.mark_completed);
        add_tag = (RelativeLayout) mView.findViewById(R.id.mul_add_tag);
        share = (RelativeLayout) mView.findViewById(R.id.mul_share);
        mark_text = (TextView) mView.findViewById(R.id.mark_text);
        mark_img = (ImageView) mView.findViewById(R.id.mark_img);
        tag_11ig = (ImageView) mView.findViewById(R.id.tag_11ig);
        tag_textiip = (TextView) mView.findViewById(R.id.tag_textiip);
        initDialogView();
        return mView;
    }

    /**
     * Makes the dialog window a full-width bottom sheet with a transparent, unpadded decor and no
     * dimming. FLAG_NOT_TOUCH_MODAL is not set, so touches outside the window do not pass to the
     * activity.
     */
    public void initDialogView() {
        mDecorView = getDialog().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 16) {
            mDecorView.setBackground(new ColorDrawable(0x00000000));
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0f;//周围暗度
        mDecorView.setPadding(0, 0, 0, 0);
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.e("pedialog", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Everything here needs the created view; getFocus uses getView(), which returns the view
        // only once onCreateView has returned it.
        initIntAnimation();
        initListener();
        touchOutShowDialog();
        getFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the view is focused again and the back key keeps reaching its
        // listener.
        getFocus();
        Log.e("pedialog", "onStart");
        if (myApplication.isMulSelectActivity) {
            bg_tranparent_mul.setVisibility(View.VISIBLE);
        }
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.na_color));
        Log.e("pedialog", "haveUnCompleted= " + myApplication.haveUnCompleted);
        // Re-checked on every start: true shows "Mark as completed" with its icon, false shows
        // "Mark as Incompleted".
        if (myApplication.haveUnCompleted) {
            mark_text.setText("Mark as completed");
            mark_img.setBackgroundResource(R.mipmap.mark_completed);
        } else {
            mark_img.setBackgroundResource(R.mipmap.mark_incompleted);
            mark_text.setText("Mark as Incompleted");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
        // Undoes onStart's overlay and status bar colour, which also covers the mark action's
        // dismissal without the slide-out.
        if (myApplication.isMulSelectActivity) {
            bg_tranparent_mul.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("lolo", "onActivityCreated");
        // The cast runs only when the flag says the host is MulSelectActivity.
        if(myApplication.isMulSelectActivity){
            mulSelectActivity = (MulSelectActivity) getActivity();
        }
        initData();
    }

    private void initData() {
        if (mulSelectActivity != null) {
            // When haverepeat() is true, the tag row gets grey text and a grey icon, and the
            // add-tag tap does nothing. With no activity reference, the row keeps its layout
            // colours.
            if (mulSelectActivity.haverepeat()) {
                tag_textiip.setTextColor(getResources().getColor(R.color.anhui));
                tag_11ig.setBackgroundResource(R.mipmap.tag_grey);
            } else {
                tag_textiip.setTextColor(getResources().getColor(R.color.black));
                tag_11ig.setBackgroundResource(R.mipmap.tag_mul);
            }
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mulSelectActivity = null;
    }

    private void initListener() {
        // A clickable root consumes taps inside the menu. They therefore do not fall through to
        // the decor touch listener and close the dialog.
        mParent.setClickable(true);
        mark_completed.setOnClickListener(this);
        add_tag.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    /**************
     *
     * 功能描述:进入动画  Animation.RELATIVE_TO_SELF（自己）
     *
     */
    private void initIntAnimation() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        // Moves from one own-height below (Y 1.0) to the laid-out position (Y 0.0) over 100 ms and
        // holds the end position.
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }

    /**************
     *
     * 功能描述:dialog消失
     *
     */
    public void dimissDialog2() {
        // Calls made while the slide-out runs return early, so dismiss() is reached once.
        if (isClick) {
            return;
        }
        isClick = true;
        initOutAnimation();
    }
    /**************
     *
     * 功能描述:退出dialog动画
     *
     */
    private void initOutAnimation() {
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        // Y goes from 0.0 to 1.0 of the view's height. Fill-after holds it off-screen until
        // dismiss() runs.
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mOutSlide.setDuration(100);
        mOutSlide.setFillEnabled(true);
        mOutSlide.setFillAfter(true);
        mView.startAnimation(mOutSlide);
        mOutSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the guard, restores the status bar and overlay as onPause does, then
                // removes the fragment.
                isClick = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
                if (myApplication.isMulSelectActivity) {
                    bg_tranparent_mul.setVisibility(View.GONE);
                }
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**************
     *
     * 功能描述: 点击外部区域关闭dialog
     *
     */
    public void touchOutShowDialog() {
        //点击外部区域关闭
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch-up that reaches the decor view, meaning no child consumed it, starts
                // the slide-out. Returning true consumes every touch delivered here.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dimissDialog2();
                }
                return true;
            }
        });
    }

    //    监听返回键
    private void getFocus(){
        // The view must be focusable in touch mode and focused, or its key listener gets no
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A BACK key-up while the dialog shows starts the guarded slide-out and is
                // consumed, so the dialog's default back handling does not close it too. Every
                // other event returns false.
                if(event.getAction()==KeyEvent.ACTION_UP){
                    //判断返回键
                    if(keyCode == KeyEvent.KEYCODE_BACK){ Log.e("onKey", "back键 getDialog().isShowing()1 = "+getDialog().isShowing());
                        if(getDialog().isShowing() ){  Log.e("onKey", "back键 getDialog().isShowing()2 = "+getDialog().isShowing());
                            dimissDialog2();
                            return true;
                        }
                        return false;
                    }else{
                        return false;
                    }
                }else{
                    return false;
                }
            }
        });
    }

    /**
     * Message codes: duodianm ends the tap debounce, and add_tag_msg opens the tag dialog after
     * the slide-out.
     */
    private static final int duodianm = 1008;
    private static final int add_tag_msg = 1108;
    /**
     * The no-argument constructor binds to the creating thread's looper, here the main thread, so
     * messages run on the UI thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case duodianm:
                    // Drops any copy of the same message that is still queued.
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
                case add_tag_msg:
                    removeMessages(add_tag_msg);
                    if (myApplication.isMulSelectActivity) {
                        if (mulSelectActivity == null) {
                            // The field may have been cleared in onDetach. getActivity() returns
                            // null once the fragment is detached, so the check below guards
                            // setTagDialog().
                            mulSelectActivity = (MulSelectActivity) getActivity();
                        }
                        if (mulSelectActivity != null && !mulSelectActivity.haverepeat()) {
                            mulSelectActivity.setTagDialog();
                        }
                        mulSelectActivity = null;
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mark_completed:
                // Debounce trace: a tap at 0 ms sets duodianC and posts duodianm for 500 ms. A
                // second tap at 300 ms removes that message, is ignored, and reposts it for 800
                // ms, so the flag clears 500 ms after the last tap.
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(getActivity(), "TASK1_C_EDIT_SELECT_MORE_MAC");
                    if (myApplication.isMulSelectActivity) {
                        // Marking hands off to the activity only under the isMulSelectActivity
                        // flag and dismisses at once without the slide-out.
                        mulSelectActivity.updateCompleted();
                    }
                    dismiss();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.mul_add_tag:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(getActivity(), "TASK1_C_EDIT_SELECT_MORE_TAG");
                    if (mulSelectActivity!=null && !mulSelectActivity.haverepeat()) {
                        // The tag dialog is requested 100 ms later, the slide-out's length, so it
                        // opens after the menu has moved away. If haverepeat() is true, only the
                        // debounce runs.
                        dimissDialog2();
                        mhandler.sendEmptyMessageDelayed(add_tag_msg, 100);
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.mul_share:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(getActivity(), "TASK1_C_EDIT_SELECT_MORE_SHARE");
                    if (myApplication.isMulSelectActivity) {
                        // Sharing is started first, and the menu then slides out.
                        mulSelectActivity.shared();
                    }
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
        }
    }
}
