/*
 * Shows a bottom-anchored sheet with two choices, a date end and a count end, over whichever task
 * screen opened it. Flags on the shared MyApplication decide which host activity the fragment
 * casts to, and which dimming overlay in that host's layout it shows in onStart and hides in
 * onPause, at the end of the slide-out and in onDestroy. onCreateView sizes the window.
 * onViewCreated then wires the views, starts the slide-in and installs the touch and back-key
 * handlers, in that order. Picking a choice slides the sheet out and dismisses it, and a delayed
 * handler message asks the host to open its next dialog.
 */
package com.evvovo.gotasks.ui.fragment;

import android.graphics.Color;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.ui.activity.MulSelectActivity;
import com.evvovo.gotasks.ui.activity.NewTaskActivity;
import com.evvovo.gotasks.ui.activity.TaskDetailActivity;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

public class RepeatEndFragment extends DialogFragment implements View.OnClickListener {

    private View mView;
    private FrameLayout mParent;
    /**
     * Set while the slide-out runs, so repeated taps, outside touches or back presses start only
     * one exit animation; onAnimationEnd clears it.
     */
    private boolean isClick = false;
    private View mDecorView;
    private Animation mIntoSlide;
    private Animation mOutSlide;
    private NewTaskActivity newTaskActivity;
    /**
     * Message codes for mhandler; each kind has its own value so removeMessages clears only
     * messages of that kind.
     */
    private static final int duodianm = 1109;
    private View bg_transparent;
    private View bg_tranparent_detail;
    private View bg_tranparent_mulse;
    /**
     * Its isNewTaskActivity, isTaskDetailActivity and isMulSelectActivity flags are read at each
     * lifecycle step to pick the host and the overlay.
     */
    MyApplication myApplication = MyApplication.getInstance();
    private RelativeLayout till_date;
    private RelativeLayout reach_counts;
    private boolean duodianC = false;
    private static final int setCalendar = 1209;
    private static final int setReachCount = 1309;
    private TaskDetailActivity taskDetailActivity;
    private MulSelectActivity mulSelectActivity;
    /**
     * Messages posted from onClick arrive 100 ms later, the same length as the slide-out, so the
     * host's next dialog opens as this sheet leaves.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case duodianm:
                    // Clears duplicates: two taps on a choice within 100 ms queue two messages,
                    // and handling the first removes the second, so the host dialog opens once.
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
                case setCalendar:
                    removeMessages(setCalendar);
                    // Each host is called only when its flag is set and its reference is still
                    // held; initView assigns the reference from the same flag and onDestroy clears
                    // it.
                    if (myApplication.isNewTaskActivity && newTaskActivity != null) {
                        newTaskActivity.setCalendarDialog();
                    }

                    if (myApplication.isTaskDetailActivity && taskDetailActivity != null) {
                        taskDetailActivity.setCalendarDialog();
                    }

                    break;
                case setReachCount:
                    removeMessages(setReachCount);
                    if (myApplication.isNewTaskActivity && newTaskActivity != null) {
                        newTaskActivity.showReachCountDialog();
                    }

                    if (myApplication.isTaskDetailActivity && taskDetailActivity != null) {
                        taskDetailActivity.showReachCountDialog();
                    }

                    break;

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("BreakTime2Dialog", "onCreateView");
        // Inflated without attaching, because the dialog window becomes the parent.
        mView = inflater.inflate(R.layout.repeat_end_dialog, container, false);
        initDialogView();
        return mView;
    }

    private void initDialogView() {
        // The dialog already exists here because DialogFragment creates it before inflating the
        // view, so getDialog() is not null in this call.
        mDecorView = getDialog().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A transparent window background lets only the layout's own shape show; setBackground
            // needs API 16, hence the guard.
            mDecorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // No system dimming, because the host's overlay views shown in onStart give the shade;
        // padding is zeroed so MATCH_PARENT reaches both screen edges.
        lp.dimAmount = 0f;
        mDecorView.setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e("timeRounddialog", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because the animation, listeners and focus handling all use the
        // views and host it looks up.
        initView();
        initData();
        initIntAnimation();
        initListener();
        touchOutShowDialog();
        getFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus is requested again each time the dialog starts so the back key keeps reaching the
        // key listener.
        getFocus();
        Log.e("timeRounddialog", "onStart");
        // Each flag is checked on its own and only the overlay for a set flag is touched;
        // findViewById returns null for an id the current host's layout lacks.
        if (myApplication.isNewTaskActivity) {
            bg_transparent.setVisibility(View.VISIBLE);
        }

        if (myApplication.isTaskDetailActivity) {
            bg_tranparent_detail.setVisibility(View.VISIBLE);
        }

        if (myApplication.isMulSelectActivity) {
            bg_tranparent_mulse.setVisibility(View.VISIBLE);
        }

        // The status bar takes the sheet colour while shown; onPause and the slide-out end switch
        // back to a translucent immersive bar.
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.na_color));
    }

    @Override
    public void onPause() {
        super.onPause();
        // FLAG_TRANSLUCENT_STATUS exists from API 19 on.
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
        if (myApplication.isNewTaskActivity) {
            bg_transparent.setVisibility(View.GONE);
        }

        if (myApplication.isTaskDetailActivity) {
            bg_tranparent_detail.setVisibility(View.GONE);
        }

        if (myApplication.isMulSelectActivity) {
            bg_tranparent_mulse.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        Log.e("timr", "onDestroy = ");
        // Stops any slide still running when the fragment is destroyed.
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        // Drops the host references; mhandler checks them before calling a host.
        newTaskActivity = null;
        taskDetailActivity = null;
        mulSelectActivity = null;

        // Repeats the hiding done in onPause and at the slide-out end, so the overlay is gone
        // whichever path closes the dialog.
        if (myApplication.isNewTaskActivity) {
            bg_transparent.setVisibility(View.GONE);
        }

        if (myApplication.isTaskDetailActivity) {
            bg_tranparent_detail.setVisibility(View.GONE);
        }

        if (myApplication.isMulSelectActivity) {
            bg_tranparent_mulse.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    /**
     * Casts the host according to the flags; a flag that does not match the actual host class
     * makes the cast throw ClassCastException.
     */
    private void initView() {
        if (myApplication.isNewTaskActivity) {
            newTaskActivity = (NewTaskActivity) getActivity();
        }
        if (myApplication.isTaskDetailActivity) {
            taskDetailActivity = (TaskDetailActivity) getActivity();
        }
        if (myApplication.isMulSelectActivity) {
            mulSelectActivity = (MulSelectActivity) getActivity();
        }
        mParent = mView.findViewById(R.id.repeat_end_parent);
        // These overlays live in the host activity's layout, not in the sheet, so they are looked
        // up through getActivity().
        bg_transparent = getActivity().findViewById(R.id.new_task_translate);
        bg_tranparent_detail = getActivity().findViewById(R.id.detail_translate);
        bg_tranparent_mulse = getActivity().findViewById(R.id.mul_select_translate);
        till_date = mView.findViewById(R.id.till_date);
        reach_counts = mView.findViewById(R.id.reach_counts);
    }

    private void initData() {

    }

    private void initListener() {
        // Making the panel clickable lets it consume touches, so the decor view's dismiss listener
        // only receives touches outside the panel.
        mParent.setClickable(true);
        till_date.setOnClickListener(this);
        reach_counts.setOnClickListener(this);
    }

    private void initIntAnimation() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        // Y goes from one own height down to zero, so the sheet rises from below into place in 100
        // ms; fill-after keeps the end position.
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }

    private void dimissDialog2() {
        // Single-entry guard: while isClick is true a second call returns at once.
        if (isClick) {
            return;
        }
        isClick = true;
        initOutAnimation();
    }

    private void initOutAnimation() {
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        // Reverse of the slide-in: Y goes from zero to one own height, and fill-after keeps the
        // sheet below view until dismiss runs.
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        mOutSlide.setDuration(100);
        mOutSlide.setFillEnabled(true);
        mOutSlide.setFillAfter(true);
        mView.startAnimation(mOutSlide);
        // The listener is attached after startAnimation but still sees the end, because the
        // animation only begins on the next drawn frame.
        mOutSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before dismissing so the guard is reset for any later showing.
                isClick = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(), true);

                if (myApplication.isNewTaskActivity) {
                    bg_transparent.setVisibility(View.GONE);
                }

                if (myApplication.isTaskDetailActivity) {
                    bg_tranparent_detail.setVisibility(View.GONE);
                }

                if (myApplication.isMulSelectActivity) {
                    bg_tranparent_mulse.setVisibility(View.GONE);
                }
                // Dismissing only at the end lets the whole slide-out play first.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void touchOutShowDialog() {
        // Receives touches the panel did not consume. It returns true for every action so the
        // gesture stays with this listener, and its ACTION_UP closes the sheet.
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        dimissDialog2();
                        break;
                }
                return true;
            }
        });
    }

    private void getFocus() {
        // Focusable in touch mode so the root view can hold focus, and so receive key events, on a
        // touch screen.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is handled, so one press closes once; other keys return
                // false and go on to default handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.e("onKey", "back键 getDialog().isShowing()1 = " + getDialog().isShowing());
                    if (getDialog().isShowing()) {
                        Log.e("onKey", "back键 getDialog().isShowing()2 = " + getDialog().isShowing());
                        dimissDialog2();
                        return true;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.repeat_end_x:
                dimissDialog2();
                break;
            case R.id.till_date:
                myApplication.fromRepeatEnd = true;//让从这弹出来的日历标识为这里出来的
                // The sheet slides out first; the message posted next opens the calendar after 100
                // ms, as the slide-out ends.
                dimissDialog2();
                mhandler.sendEmptyMessageDelayed(setCalendar, 100);
                break;
            case R.id.reach_counts:
                // Same order as the date choice, but the delayed message asks the host for its
                // count dialog.
                dimissDialog2();
                mhandler.sendEmptyMessageDelayed(setReachCount, 100);
                break;
        }
    }
}
