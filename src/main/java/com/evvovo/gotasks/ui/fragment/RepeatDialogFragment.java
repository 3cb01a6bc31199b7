/*
 * Shows a full-width picker of repeat choices at the bottom of the screen, over a NewTaskActivity
 * or a TaskDetailActivity, and keeps the chosen value in fields of the MyApplication singleton.
 * When the view is created, initData reads those fields to tick one fixed row or to show the
 * custom summary. A tap on a row writes the new choice back to the singleton, calls the host's
 * updateRepeat, and starts a slide-out. Inside this class, dismiss is called only when the 100 ms
 * slide-out from dimissDialog2 ends. A row tap, a touch on the window decor or the back key can
 * start that slide-out. A Handler posts the host's custom-repeat request 100 ms later and reopens
 * the click guard 500 ms after the last tap.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.ui.activity.NewTaskActivity;
import com.evvovo.gotasks.ui.activity.TaskDetailActivity;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

/**
 * Implements OnClickListener so all seven rows share the single onClick switch, which tells them
 * apart by view id.
 */
public class RepeatDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; both slide animations run on it, so they only work after
     * onCreateView has returned.
     */
    private View mView;

    private FrameLayout mParent;
    private Animation mIntoSlide;
    private Animation mOutSlide;

    /**
     * The host references are set in initView only when the matching MyApplication flag is set.
     * onDestroy clears them so the fragment does not keep its activity once destroyed.
     */
    private NewTaskActivity newTaskActivity;
    private TaskDetailActivity taskDetailActivity;

    /**
     * Decor view of the dialog window; initDialogView styles it and touchOutShowDialog attaches
     * the closing touch listener to it.
     */
    private View mDecorView;

    private RelativeLayout daily_layout;
    private RelativeLayout weekdays_layout;
    private RelativeLayout weekly_layout;
    private RelativeLayout ev_week_layout;
    private RelativeLayout month_layout;
    private RelativeLayout year_layout;
    private RelativeLayout custom_layout;

    /**
     * Ticks for the six fixed choices; initData leaves at most one of them visible, while a custom
     * choice is shown through custom_img and custom_detail instead.
     */
    private ImageView daily_gou;
    private ImageView weekdays_gou;
    private ImageView weekly_gou;
    private ImageView ev_week_gou;
    private ImageView month_gou;
    private ImageView year_gou;
    private ImageView custom_img;

    private TextView custom_detail;

    /**
     * True while the slide-out runs, so that another request to close does not restart it;
     * onAnimationEnd clears it.
     */
    private boolean isClick = false;

    /**
     * These overlay views are looked up in the host activity's layout, not the dialog's. onStart
     * shows them, and onPause or the end of the slide-out hides them. Each one is touched only
     * under its own host flag.
     */
    private View bg_transparent;
    private View bg_transparent_td;

    /**
     * Shared state: initData reads the current repeat choice from it, onClick writes the new one,
     * and its host flags decide which activity receives callbacks.
     */
    MyApplication myApplication = MyApplication.getInstance();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("BreakTime2Dialog", "onCreateView");
        // The DialogFragment has already created its Dialog by this point, so initDialogView can
        // reach getDialog().getWindow() before the view is returned.
        mView = inflater.inflate(R.layout.repeat_dialog, container, false);
        initDialogView();
        return mView;
    }

    private void initDialogView() {
        // A transparent decor background, zero padding, bottom gravity, match-parent width and a
        // dim amount of 0 together make the panel sit flush against the bottom edge, and the
        // window behind is not darkened.
        mDecorView = getDialog().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.dimAmount = (float) 0;
        mDecorView.setPadding(0, 0, 0, 0);
        // The attributes are edited on a copy-like object from getAttributes; setAttributes is
        // what applies the changed gravity, width and dim to the window.
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e("timeRounddialog", "onViewCreated");
        // The order matters. initView fills the fields that initData and initListener use, and
        // initIntAnimation needs mView. getFocus calls getView(), which is non-null here because
        // onCreateView returned mView.
        super.onViewCreated(view, savedInstanceState);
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
        // Focus is requested again on each start so that the back-key listener keeps receiving key
        // events after the fragment is restarted.
        getFocus();
        Log.e("timeRounddialog", "onStart");
        // Shows the host's overlay for the current host only; onPause and onAnimationEnd undo this
        // step.
        if (myApplication.isNewTaskActivity) {
            bg_transparent.setVisibility(View.VISIBLE);
        }
        if (myApplication.isTaskDetailActivity) {
            bg_transparent_td.setVisibility(View.VISIBLE);
        }
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.na_color));
    }

    @Override
    public void onPause() {
        // Reverses onStart: the status bar returns to translucent and immersive, and the overlay
        // is hidden. These are the same steps as in onAnimationEnd, so the host is restored even
        // when the fragment pauses without the slide-out.
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
        if (myApplication.isNewTaskActivity) {
            bg_transparent.setVisibility(View.GONE);
        }
        if (myApplication.isTaskDetailActivity) {
            bg_transparent_td.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        Log.e("timr", "onDestroy = ");
        // Stops either slide if it is still running before the fragment goes away.
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        newTaskActivity = null;
        taskDetailActivity = null;
        super.onDestroy();
    }

    /**
     * Three cases. If there is no repeat, nothing is ticked. If the repeat is fixed, the row whose
     * label equals showRepeatStr is ticked. If the repeat is custom, no row is ticked and the
     * summary text is shown. Example: isRepeat true, isCustomRepeat false, showRepeatStr "Monthly"
     * makes only month_gou visible and resets the custom icon.
     */
    private void initData() {
        if (myApplication.isRepeat) {
            if (!myApplication.isCustomRepeat) {
                custom_img.setBackgroundResource(R.mipmap.repeatcustom);
                custom_detail.setText("");
                // These strings must equal exactly what onClick writes, including "Every weekend"
                // with a space. A value that matches none of the six leaves every tick at its
                // layout default.
                if (myApplication.showRepeatStr.equals("Daily")) {
                    daily_gou.setVisibility(View.VISIBLE);
                    weekdays_gou.setVisibility(View.GONE);
                    weekly_gou.setVisibility(View.GONE);
                    ev_week_gou.setVisibility(View.GONE);
                    month_gou.setVisibility(View.GONE);
                    year_gou.setVisibility(View.GONE);
                } else if (myApplication.showRepeatStr.equals("Weekdays")) {
                    daily_gou.setVisibility(View.GONE);
                    weekdays_gou.setVisibility(View.VISIBLE);
                    weekly_gou.setVisibility(View.GONE);
                    ev_week_gou.setVisibility(View.GONE);
                    month_gou.setVisibility(View.GONE);
                    year_gou.setVisibility(View.GONE);
                } else if (myApplication.showRepeatStr.equals("Weekly")) {
                    daily_gou.setVisibility(View.GONE);
                    weekdays_gou.setVisibility(View.GONE);
                    weekly_gou.setVisibility(View.VISIBLE);
                    ev_week_gou.setVisibility(View.GONE);
                    month_gou.setVisibility(View.GONE);
                    year_gou.setVisibility(View.GONE);
                } else if (myApplication.showRepeatStr.equals("Every weekend")) {
                    daily_gou.setVisibility(View.GONE);
                    weekdays_gou.setVisibility(View.GONE);
                    weekly_gou.setVisibility(View.GONE);
                    ev_week_gou.setVisibility(View.VISIBLE);
                    month_gou.setVisibility(View.GONE);
                    year_gou.setVisibility(View.GONE);
                } else if (myApplication.showRepeatStr.equals("Monthly")) {
                    daily_gou.setVisibility(View.GONE);
                    weekdays_gou.setVisibility(View.GONE);
                    weekly_gou.setVisibility(View.GONE);
                    ev_week_gou.setVisibility(View.GONE);
                    month_gou.setVisibility(View.VISIBLE);
                    year_gou.setVisibility(View.GONE);
                } else if (myApplication.showRepeatStr.equals("Yearly")) {
                    daily_gou.setVisibility(View.GONE);
                    weekdays_gou.setVisibility(View.GONE);
                    weekly_gou.setVisibility(View.GONE);
                    ev_week_gou.setVisibility(View.GONE);
                    month_gou.setVisibility(View.GONE);
                    year_gou.setVisibility(View.VISIBLE);
                }
            } else {
                // In the custom case, showRepeatStr holds the custom summary text rather than one
                // of the six fixed labels, so it is shown as the detail text.
                custom_img.setBackgroundResource(R.mipmap.custom_done);
                custom_detail.setText(myApplication.showRepeatStr);
                daily_gou.setVisibility(View.GONE);
                weekdays_gou.setVisibility(View.GONE);
                weekly_gou.setVisibility(View.GONE);
                ev_week_gou.setVisibility(View.GONE);
                month_gou.setVisibility(View.GONE);
                year_gou.setVisibility(View.GONE);
            }

        } else {
            // With no repeat, the custom icon and text are reset and every tick is hidden.
            custom_img.setBackgroundResource(R.mipmap.repeatcustom);
            custom_detail.setText("");
            daily_gou.setVisibility(View.GONE);
            weekdays_gou.setVisibility(View.GONE);
            weekly_gou.setVisibility(View.GONE);
            ev_week_gou.setVisibility(View.GONE);
            month_gou.setVisibility(View.GONE);
            year_gou.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // The cast is done only under the matching host flag, which keeps the casts to
        // NewTaskActivity and TaskDetailActivity apart.
        if (myApplication.isNewTaskActivity) {
            newTaskActivity = (NewTaskActivity) getActivity();
        }
        if (myApplication.isTaskDetailActivity) {
            taskDetailActivity = (TaskDetailActivity) getActivity();
        }
        mParent = (FrameLayout) mView.findViewById(R.id.repeat_parent);
        // These ids belong to the host activity's layout, so getActivity() is searched instead of
        // mView.
        bg_transparent = getActivity().findViewById(R.id.new_task_translate);
        bg_transparent_td = getActivity().findViewById(R.id.detail_translate);
        daily_layout = (RelativeLayout) mView.findViewById(R.id.repeat_daily);
        weekdays_layout = (RelativeLayout) mView.findViewById(R.id.repeat_weekdays);
        weekly_layout = (RelativeLayout) mView.findViewById(R.id.repeat_week);
        ev_week_layout = (RelativeLayout) mView.findViewById(R.id.repeat_ev_week);
        month_layout = (RelativeLayout) mView.findViewById(R.id.repeat_month);
        year_layout = (RelativeLayout) mView.findViewById(R.id.repeat_year);
        custom_layout = (RelativeLayout) mView.findViewById(R.id.repeat_custom);

        daily_gou = (ImageView) mView.findViewById(R.id.daily_gou);
        weekdays_gou = (ImageView) mView.findViewById(R.id.weekdays_gou);
        weekly_gou = (ImageView) mView.findViewById(R.id.weekly_gou);
        ev_week_gou = (ImageView) mView.findViewById(R.id.ev_weekly_gou);
        month_gou = (ImageView) mView.findViewById(R.id.month_gou);
        year_gou = (ImageView) mView.findViewById(R.id.year_gou);

        custom_detail = (TextView) mView.findViewById(R.id.custom_detail);
        custom_img = (ImageView) mView.findViewById(R.id.custom_img);
    }

    private void initListener() {
        // Because the panel is clickable, touches on it are consumed there. Only touches that no
        // child consumes reach the decor listener that closes the dialog.
        mParent.setClickable(true);
        daily_layout.setOnClickListener(this);
        weekdays_layout.setOnClickListener(this);
        weekly_layout.setOnClickListener(this);
        ev_week_layout.setOnClickListener(this);
        month_layout.setOnClickListener(this);
        year_layout.setOnClickListener(this);
        custom_layout.setOnClickListener(this);
    }

    /**
     * The Y offset goes from 1.0 to 0 of the view's own height, so the view slides up from below
     * its resting place. Example: a panel 600 px tall starts 600 px lower and reaches its place
     * after 100 ms. fillAfter keeps the end position.
     */
    private void initIntAnimation() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }

    /**
     * This is the single entry point for closing the dialog. The isClick check makes a second call
     * ignored while a slide-out is already running.
     */
    private void dimissDialog2() {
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
        // The reverse of the entry slide: Y goes from 0 to 1.0 of the view's height, which moves
        // the panel down by its own height. fillAfter holds it off screen until dismiss, so it
        // does not jump back for a frame.
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mOutSlide.setDuration(100);
        mOutSlide.setFillEnabled(true);
        mOutSlide.setFillAfter(true);
        mView.startAnimation(mOutSlide);
        // Attaching the listener right after startAnimation still catches the end, because the
        // animation only begins on the next frame that is drawn.
        mOutSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores the host status bar and overlay the same way onPause does, then
                // dismisses the dialog once the panel has slid out of view.
                isClick = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //透明状态栏
                    Window window = getActivity().getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
                if (myApplication.isNewTaskActivity) {
                    bg_transparent.setVisibility(View.GONE);
                }
                if (myApplication.isTaskDetailActivity) {
                    bg_transparent_td.setVisibility(View.GONE);
                }
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void touchOutShowDialog() {
        // Any ACTION_UP that reaches the decor closes the dialog. Returning true for every event,
        // ACTION_DOWN included, is needed for the listener to receive the ACTION_UP that follows.
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        dimissDialog2();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                }
                return true;
            }
        });
    }

    private void getFocus() {
        // Making the root focusable in touch mode and giving it focus lets key events reach this
        // listener while the user is touching the screen.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Consuming the back key's ACTION_UP stops the Dialog's own default cancel and
                // runs the slide-out instead. ACTION_DOWN returns false and passes on unchanged.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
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

    /**
     * Example: a tap on Monthly at 0 ms passes the guard, writes the fields, calls the host,
     * starts the slide-out and posts a reset for 500 ms. A second tap at 300 ms takes the early
     * return, which moves the reset to 800 ms. That second tap writes no values, and the guard
     * reopens at 800 ms.
     */
    @Override
    public void onClick(View v) {
        if (duodianC) {
            mhandler.removeMessages(duodianm);
            mhandler.sendEmptyMessageDelayed(duodianm, 500);
            return;
        }
        switch (v.getId()) {
            case R.id.repeat_daily:
                myApplication.isRepeat = true;
                myApplication.isCustomRepeat = false;
                myApplication.showRepeatStr = "Daily";
                myApplication.selectTypeAll = "Day";
                // Every click drops the pending reset and posts a new one, so the guard stays
                // closed until 500 ms pass with no click on any row. A click the guard ignores
                // returns before any MyApplication field is written, so the stored selection
                // always matches the last updateRepeat call.
                mhandler.removeMessages(duodianm);
                if (duodianC == false) {
                    duodianC = true;
                    if (myApplication.isNewTaskActivity) {
                        if (newTaskActivity != null) {
                            newTaskActivity.updateRepeat();
                        }
                    }
                    if (myApplication.isTaskDetailActivity) {
                        if (taskDetailActivity != null) {
                            taskDetailActivity.updateRepeat();
                        }
                    }
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

            case R.id.repeat_weekdays:
                myApplication.isRepeat = true;
                myApplication.isCustomRepeat = false;
                myApplication.showRepeatStr = "Weekdays";
                // Weekdays, Weekly and Every weekend all set selectTypeAll to "Week", so
                // showRepeatStr is the only field that tells these three apart.
                myApplication.selectTypeAll = "Week";
                mhandler.removeMessages(duodianm);
                if (duodianC == false) {
                    duodianC = true;
                    if (myApplication.isNewTaskActivity) {
                        if (newTaskActivity != null) {
                            newTaskActivity.updateRepeat();
                        }
                    }
                    if (myApplication.isTaskDetailActivity) {
                        if (taskDetailActivity != null) {
                            taskDetailActivity.updateRepeat();
                        }
                    }
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

            case R.id.repeat_week:
                myApplication.isRepeat = true;
                myApplication.isCustomRepeat = false;
                myApplication.showRepeatStr = "Weekly";
                myApplication.selectTypeAll = "Week";
                mhandler.removeMessages(duodianm);
                if (duodianC == false) {
                    duodianC = true;
                    if (myApplication.isNewTaskActivity) {
                        if (newTaskActivity != null) {
                            newTaskActivity.updateRepeat();
                        }
                    }
                    if (myApplication.isTaskDetailActivity) {
                        if (taskDetailActivity != null) {
                            taskDetailActivity.updateRepeat();
                        }
                    }
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

            case R.id.repeat_ev_week:
                myApplication.isRepeat = true;
                myApplication.isCustomRepeat = false;
                myApplication.showRepeatStr = "Every weekend";
                myApplication.selectTypeAll = "Week";
                mhandler.removeMessages(duodianm);
                if (duodianC == false) {
                    duodianC = true;
                    if (myApplication.isNewTaskActivity) {
                        if (newTaskActivity != null) {
                            newTaskActivity.updateRepeat();
                        }
                    }
                    if (myApplication.isTaskDetailActivity) {
                        if (taskDetailActivity != null) {
                            taskDetailActivity.updateRepeat();
                        }
                    }
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

            case R.id.repeat_month:
                myApplication.isRepeat = true;
                myApplication.isCustomRepeat = false;
                myApplication.showRepeatStr = "Monthly";
                myApplication.selectTypeAll = "Month";
                mhandler.removeMessages(duodianm);
                if (duodianC == false) {
                    duodianC = true;
                    if (myApplication.isNewTaskActivity) {
                        if (newTaskActivity != null) {
                            newTaskActivity.updateRepeat();
                        }
                    }
                    if (myApplication.isTaskDetailActivity) {
                        if (taskDetailActivity != null) {
                            taskDetailActivity.updateRepeat();
                        }
                    }
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

            case R.id.repeat_year:
                myApplication.isRepeat = true;
                myApplication.isCustomRepeat = false;
                myApplication.showRepeatStr = "Yearly";
                myApplication.selectTypeAll = "Year";
                mhandler.removeMessages(duodianm);
                if (duodianC == false) {
                    duodianC = true;
                    if (myApplication.isNewTaskActivity) {
                        if (newTaskActivity != null) {
                            newTaskActivity.updateRepeat();
                        }
                    }
                    if (myApplication.isTaskDetailActivity) {
                        if (taskDetailActivity != null) {
                            taskDetailActivity.updateRepeat();
                        }
                    }
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

            case R.id.repeat_custom:
                // Only isCustomRepeat changes here; isRepeat and showRepeatStr keep their earlier
                // values, and updateRepeat is not called.
                myApplication.isCustomRepeat = true;
                mhandler.removeMessages(duodianm);
                if (duodianC == false) {
                    duodianC = true;
                    dimissDialog2();
                    // The host's custom-repeat request is posted 100 ms later, the same length as
                    // the slide-out started just before it.
                    mhandler.sendEmptyMessageDelayed(setCustomDialog, 100);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            default:
        }
    }

    // Guards against handling repeated clicks until duodianm resets it
    private boolean duodianC = false;
    /**
     * Message codes for mhandler. Their values only need to differ from each other so that
     * handleMessage can tell them apart.
     */
    private static final int setCustomDialog = 2953;
    private static final int duodianm = 2963;
    /**
     * A Handler built without a Looper argument is bound to the Looper of the thread that creates
     * the fragment. Its delayed messages therefore run on that same thread, which onClick also
     * uses.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case setCustomDialog:
                    // Removing any further copies of this message means the host's
                    // setCustomRepeatDialog runs only once for this message, even if more copies
                    // were posted.
                    mhandler.removeMessages(setCustomDialog);
                    if (myApplication.isNewTaskActivity) {
                        if (newTaskActivity != null) {
                            newTaskActivity.setCustomRepeatDialog();
                        }
                    }
                    if (myApplication.isTaskDetailActivity) {
                        if (taskDetailActivity != null) {
                            taskDetailActivity.setCustomRepeatDialog();
                        }
                    }
                    break;
                case duodianm:
                    // Reopens the click guard that onClick closed. onClick cancels and reposts
                    // this message on every tap, so this runs only after 500 ms with no tap.
                    mhandler.removeMessages(duodianm);
                    duodianC = false;
                    break;
                default:
            }
        }
    };
}
