/*
 * Shows a time picker as a bottom dialog over one of three host activities, picked by flags on the
 * shared MyApplication instance. onActivityCreated casts the host to the type whose flag is set,
 * then loads the last saved hour, minute and time text into the picker. Picker changes update only
 * local fields. Done copies them back to MyApplication and asks the host to refresh. Cancel, a
 * touch outside the panel and Back all go through dimissDialog2, which slides the view out and
 * dismisses when the animation ends. onStart shows the host's overlay view and onPause hides it.
 */
package com.evvovo.gotasks.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.ui.activity.MulSelectActivity;
import com.evvovo.gotasks.ui.activity.NewTaskActivity;
import com.evvovo.gotasks.ui.activity.TaskDetailActivity;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Each host type has its own field, overlay view and flag on MyApplication, and each lifecycle
 * method checks the flags in the same order.
 */
public class NewChTimeDialogFragment extends DialogFragment implements View.OnClickListener {

    private LinearLayout mParent;
    private RelativeLayout mpeClear;
    private RelativeLayout btn_done;

    private View mView;
    private TimePicker mTimePicker;
    private Animation mIntoSlide;
    private Animation mOutSlide;
    /**
     * Set while the slide-out runs so repeated dismiss requests start only one animation, and
     * cleared in onAnimationEnd.
     */
    private boolean isClick = false;

    private NewTaskActivity newTaskActivity;
    private TaskDetailActivity taskDetailActivity;
    private MulSelectActivity mulSelectActivity;

    /**
     * Shared state that outlives this dialog: the host flags, the 12/24-hour setting and the time
     * saved by Done on an earlier opening.
     */
    private MyApplication myApplication = MyApplication.getInstance();

    /**
     * These overlay views come from the host activity layout, so findViewById gives null where a
     * host lacks that id; only the one matching the set flag is touched.
     */
    private View bg_tranparent;
    private View mDecorView;
    private View bg_tranparent_detail;
    private View bg_tranparent_mulse;

    /**
     * Hour of day 0-23 and minute, as the picker reports them.
     */
    private int mHour = 0;
    private int mMinute = 0;

    /**
     * Time text in H:mm form, with the hour not zero-padded when it comes from the picker
     * listener.
     */
    private String time = "";
    private SimpleDateFormat formatH = new SimpleDateFormat("HH");
    private SimpleDateFormat formatMin = new SimpleDateFormat("mm");
    private SimpleDateFormat formatHM = new SimpleDateFormat("HH:mm");

    private static final int allClick = 0x51aa;
    /**
     * Message code that makes mhandler call setCalendarDialog on a MulSelectActivity host.
     */
    private static final int setCalendar = 0xB68;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("pedialog", "onCreateView");
        mView = inflater.inflate(R.layout.fragment_ctime_dialog, container, false);
        mpeClear = (RelativeLayout) mView.findViewById(R.id.new_ctime_cancel);
        mParent = (LinearLayout) mView.findViewById(R.id.new_ctime_parent);
        // The host layout must already be attached, since these overlays are looked up in the
        // activity rather than in the dialog view.
        bg_tranparent = getActivity().findViewById(R.id.new_task_translate);
        bg_tranparent_detail = getActivity().findViewById(R.id.detail_translate);

        bg_tranparent_mulse = getActivity().findViewById(R.id.mul_select_translate);

        mTimePicker = (TimePicker) mView.findViewById(R.id.new_ctime_timePicker);
        btn_done = (RelativeLayout) mView.findViewById(R.id.new_ctime_done);

        // Needs getDialog() to return the dialog's window here, so this fragment must be shown as
        // a dialog and not embedded as a plain fragment.
        initDialogView();

        return mView;
    }

    //设置dialog位置
    public void initDialogView() {

        mDecorView = getDialog().getWindow().getDecorView();//获取dialog布局

        //注意顺序，先设置decorview属性

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setBackground(new ColorDrawable(0));//设置dialog背景透明才能修改布局
        }

        Window dialogWindow = getDialog().getWindow();

        WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();

        // Bottom gravity, full width and dimAmount 0 place the panel along the screen bottom
        // without dimming the host.
        windowParams.gravity = Gravity.BOTTOM;

        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        windowParams.dimAmount = 0.0f;

        // Removing the decor padding lets the full-width panel reach the window edges.
        mDecorView.setPadding(0, 0, 0, 0);

        dialogWindow.setAttributes(windowParams);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e("pedialog", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Order matters: touchOutShowDialog needs mDecorView from initDialogView, and getFocus
        // needs getView(), which is only set once onCreateView has returned.
        initIntAnimation();

        initListener();

        touchOutShowDialog();

        getFocus();

    }


    @Override
    public void onStart() {
        super.onStart();

        // Focus is requested again on each start so Back keeps reaching the key listener after the
        // dialog returns to the foreground.
        getFocus();
        Log.e("pedialog", "onStart");

        if (myApplication.isNewTaskActivity) {
            bg_tranparent.setVisibility(View.VISIBLE);
        }

        if (myApplication.isTaskDetailActivity) {
            bg_tranparent_detail.setVisibility(View.VISIBLE);
        }

        if (myApplication.isMulSelectActivity) {
            bg_tranparent_mulse.setVisibility(View.VISIBLE);
        }

        // Colours the status bar while the dialog shows; onPause and the slide-out end restore the
        // translucent immersive bar.
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.na_color));
    }

    @Override
    public void onPause() {
        super.onPause();
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so it is only added on those versions.
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(), true);

        if (myApplication.isNewTaskActivity) {
            bg_tranparent.setVisibility(View.GONE);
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

        // Stops any slide animation still running on the view before the fragment goes away.
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }

        if (mOutSlide != null) {
            mOutSlide.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.e("lolo", "onActivityCreated");

        // Precondition: the flag must match the real host type, or the cast throws
        // ClassCastException.
        if (myApplication.isNewTaskActivity) {
            newTaskActivity = (NewTaskActivity) getActivity();
        }

        if (myApplication.isTaskDetailActivity) {
            taskDetailActivity = (TaskDetailActivity) getActivity();
        }

        if (myApplication.isMulSelectActivity) {
            mulSelectActivity = (MulSelectActivity) getActivity();
        }

        // Runs after onCreateView, so mTimePicker is already bound.
        initData();

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // With these cleared, the Done branch and mhandler skip host calls once the fragment is
        // detached.
        newTaskActivity = null;

        taskDetailActivity = null;

        mulSelectActivity = null;

    }

    /**
     * Loads the last hour, minute and time saved by Done.
     */
    private void initStatus() {

        mHour = myApplication.mhour;
        mMinute = myApplication.mminute;
        time = myApplication.mtime;

    }

    private void initData() {
        Log.e("ctime_dialog", "initData");

        // A setting of 0 gives a 24-hour picker and any other value a 12-hour one; onTimeChanged
        // still gets hourOfDay as 0-23 either way.
        if (myApplication.getIs12_24tf() == 0) {
            mTimePicker.setIs24HourView(true);
        } else {
            mTimePicker.setIs24HourView(false);
        }

        // initStatus must run first, because initPicker reads time to decide whether to start at
        // the current time.
        initStatus();

        initPicker();

    }

    private void initListener() {
        // A clickable panel consumes touches inside it, so only touches outside reach the decor
        // view's dismiss listener.
        mParent.setClickable(true);
        mpeClear.setOnClickListener(this);
        btn_done.setOnClickListener(this);
    }


    private void initPicker() {

        Calendar now = Calendar.getInstance();

        // An empty time counts as "nothing chosen yet" and is replaced by the current time. Only
        // this branch fills time before the picker changes.
        if (TextUtils.isEmpty(time)) {
            // Opened at 14:07 with no saved time, this gives mHour 14, mMinute 7 and time "14:07".
            mHour = now.get(Calendar.HOUR_OF_DAY);
            mMinute = now.get(Calendar.MINUTE);
            Date nowt = now.getTime();
            time = formatHM.format(nowt);
        }

        // The listener is attached only after these calls, so setting the initial position does
        // not rewrite time.
        mTimePicker.setCurrentHour(mHour);
        mTimePicker.setCurrentMinute(mMinute);

        Log.e("initStartPicker", "mm = " + mHour + " " + mMinute);
        Log.e("initStartPicker", "hhh = " + this.time);

        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                // Minutes below 10 get a leading zero: 9 and 5 give "9:05", 14 and 30 give
                // "14:30". The hour is not padded, unlike formatHM, which would give "09:05".
                if (minute < 10) {
                    time = hourOfDay + ":0" + minute;
                } else {
                    time = hourOfDay + ":" + minute;
                }

                mHour = hourOfDay;
                mMinute = minute;

            }
        });

    }

    // Slide the dialog in from the bottom
    private void initIntAnimation() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }

        // Moves the view up from one full own height below its place to its place over 100 ms;
        // fill-after keeps it at the end position.
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);

        mView.startAnimation(mIntoSlide);
    }

    public void dimissDialog2() {
        // A second call during the slide-out returns at once; Cancel, Back and an outside tap can
        // overlap this way.
        if (isClick) {
            return;
        } else {
            isClick = true;
        }
        initOutAnimation();
    }

    private void initOutAnimation() {
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        // Moves the view down by its own height over 100 ms and keeps it off-screen until
        // dismiss() runs.
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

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
                // Repeats onPause's status bar and overlay reset, then dismisses only after the
                // view has finished sliding out.
                isClick = false;

                if (Build.VERSION.SDK_INT >= 19) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }

                StatusBarUtil.setImmersiveStatusBar(getActivity(), true);

                if (myApplication.isNewTaskActivity) {
                    bg_tranparent.setVisibility(View.GONE);
                }

                if (myApplication.isTaskDetailActivity) {
                    bg_tranparent_detail.setVisibility(View.GONE);
                }

                if (myApplication.isMulSelectActivity) {
                    bg_tranparent_mulse.setVisibility(View.GONE);
                }

                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    //点击dialog外消失
    public void touchOutShowDialog() {
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP dismisses, and returning true consumes every touch that reaches
                // the decor view.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dimissDialog2();
                }
                return true;
            }
        });
    }

    private void getFocus() {

        // The view must be focusable in touch mode to hold focus and receive key events such as
        // Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back on key-up while the dialog shows starts the slide-out; returning true stops
                // the dialog from running its own back handling.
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
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.new_ctime_cancel:
                // The message is posted 100 ms later, the length of the slide-out; it does
                // something only when the host is MulSelectActivity. Cancel does not save the
                // picked time.
                mhandler.sendEmptyMessageDelayed(setCalendar, 100);
                dimissDialog2();
                break;
            case R.id.new_ctime_done:
                // time is the time shown on opening unless the picker fired a change. An empty
                // time clears isChooseTime.
                myApplication.mtime = time;
                myApplication.mhour = mHour;
                myApplication.mminute = mMinute;

                if (myApplication.mtime.length() > 0) {
                    myApplication.isChooseTime = true;
                } else {
                    myApplication.isChooseTime = false;
                }
                // NewTaskActivity and TaskDetailActivity refresh at once, while a
                // MulSelectActivity host is called later through mhandler.
                if (newTaskActivity != null) {
                    newTaskActivity.updateChooseDate();
                }

                if (taskDetailActivity != null) {
                    taskDetailActivity.updateChooseDate();
                }

                if (mulSelectActivity != null) {
                    mhandler.sendEmptyMessageDelayed(setCalendar, 100);
                }

                dimissDialog2();
                break;
        }
    }

    /**
     * Created with no explicit Looper, so it handles messages on the thread that builds this
     * fragment.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case setCalendar:
                    // Drops any further queued setCalendar messages, so a burst of them leads to
                    // one setCalendarDialog call.
                    removeMessages(setCalendar);

                    // Null when the host is not MulSelectActivity or after onDetach, and then
                    // nothing is called.
                    if (mulSelectActivity != null) {
                        mulSelectActivity.setCalendarDialog();
                    }

                    break;
            }

        }
    };

}
