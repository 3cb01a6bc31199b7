/*
 * Shows a full-width time sheet at the bottom of the screen: a 24-hour TimePicker that slides up
 * over a host that must be a RemindActivity. On every resume it reloads hour, minute and time
 * string from the shared MyApplication fields, using the current time when the string is empty.
 * Each picker change is written straight back to those fields. OK writes them again and calls
 * updateRemindTime(). OK, X and the back key all close through a 100 ms slide-out, whose end
 * restores the status bar, hides the activity overlay and dismisses.
 */
package com.evvovo.gotasks.ui.fragment;

import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.ui.activity.RemindActivity;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChooseTimeDialogFragment extends DialogFragment implements View.OnClickListener {

    private View mView;
    private RelativeLayout clear;
    private RelativeLayout save;
    private View cibg_tranparent;
    private TimePicker mTimePicker;
    private LinearLayout mParent;
    /**
     * Keeps the slide-out from starting twice; dimissDialog sets it, and it is cleared when the
     * slide-out ends or the picker changes.
     */
    private boolean isClick = false;
    private Animation mIntoSlide; //进入动画
    private Animation mOutSlide; //出去动画
    private View mDecorView; //对话框窗口的DecorView
    /**
     * Working hour (0-23) and minute, loaded from MyApplication on each resume and reset to 0 in
     * onDestroy.
     */
    private int mHour = 0;
    private int mMinute = 0;
    /**
     * Time shown to the user; empty means unset, which makes initPicker fill in the current time.
     */
    private String time = "";
    private MyApplication myApplication = MyApplication.getInstance();
    private SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat formatHM = new SimpleDateFormat("HH:mm");
    /**
     * Set in onAttach and cleared in onDetach; OK calls updateRemindTime() on it.
     */
    private RemindActivity remindActivity;
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.e("BtEndAt", "onCreateView");
        mView = inflater.inflate(R.layout.clock_aep_dialog, container, false);
        initDialogView();
        return mView;
    }

    /**
     * Turns the dialog window into a bottom sheet with a transparent, unpadded decor and no
     * dimming. FLAG_NOT_TOUCH_MODAL lets touches outside the window pass to the activity behind
     * it. It reads getDialog(), so it must run once the dialog exists, as it does from
     * onCreateView.
     */
    private void initDialogView() {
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
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.e("BtEndAt", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The slide-in animates mView, so it can only start once the view has been created.
        initIntAnimation();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for any other host, so this dialog can only be shown
        // from RemindActivity.
        remindActivity = (RemindActivity) context;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("btjiancejiance", "onDetach");
        if (remindActivity != null) {
            remindActivity = null;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.e("BtEndAt", "onResume");
        super.onResume();
        // Order matters: initView finds the views that the later steps use, and initData must load
        // the stored time before initPicker checks whether it is empty. All of this runs on every
        // resume, so the picker returns to the values in MyApplication each time the fragment
        // comes back.
        initView();
        initListener();
        getFocus();
        initData();
        initPicker();
        // The overlay belongs to the activity layout, not the dialog. It is hidden again in
        // onPause and at the end of the slide-out.
        cibg_tranparent.setVisibility(View.VISIBLE);
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.na_color));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes onResume's solid status bar colour, so the activity looks as before however the
        // dialog is left, even without the slide-out.
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
        cibg_tranparent.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        // Only the fragment's own copies are reset; values already written to MyApplication
        // remain.
        mHour = 0;
        mMinute = 0;
        time = "";
        super.onDestroy();
    }

    private void initData() {
        mHour = myApplication.remindHour;
        mMinute = myApplication.remindMinute;
        time = myApplication.remindTimeStr;
    }

    private void initView() {
        clear = (RelativeLayout) mView.findViewById(R.id.choosetime_x);
        save = (RelativeLayout) mView.findViewById(R.id.choosetime_ok);
        mTimePicker  = (TimePicker)  mView.findViewById(R.id.timepicker);
        mParent = (LinearLayout) mView.findViewById(R.id.choosetime_parent);
        // Found in the activity, not in mView, so the host layout must contain remind_translate.
        cibg_tranparent = getActivity().findViewById(R.id.remind_translate);
        mTimePicker.setIs24HourView(true);
        UIUtils.resizePicker(mTimePicker);
    }

    private void initListener() {
        mParent.setClickable(true);
        clear.setOnClickListener(this);
        save.setOnClickListener(this);
        // The overlay also reports to onClick, whose switch acts only on the two button ids.
        cibg_tranparent.setOnClickListener(this);
    }

    private void initPicker() {
        Calendar calendar = Calendar.getInstance();
        // Current time in whole seconds, the unit passed to UIUtils.timeStampToDate below.
        long tl = (Calendar.getInstance().getTimeInMillis())/1000L;
        // An empty time string counts as unset and is replaced by the current time.
        if(TextUtils.isEmpty(time)){
            calendar.setTime(UIUtils.timeStampToDate(tl));
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
            // formatHM pads both fields, giving "09:05" at five past nine.
            time = formatHM.format(calendar.getTime());
        }
        // On the first resume no listener is attached yet, so setting the start values writes
        // nothing to MyApplication.
        mTimePicker.setCurrentHour(mHour);
        mTimePicker.setCurrentMinute(mMinute);
        Log.e("chooseTime", "time = "+time);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                isClick = false;
                // Only the minute is padded: 9 h 5 min becomes "9:05" and 14 h 30 min becomes
                // "14:30". The hour gets no leading zero, unlike formatHM's "09:05".
                if(minute<10){
                    time=hourOfDay + ":0" + minute;
                }else{
                    time=hourOfDay + ":" + minute;
                }
                mHour = hourOfDay;
                mMinute = minute;
                // The change is stored at once, so it stays in MyApplication even if the dialog is
                // then closed with X, which does not call updateRemindTime().
                myApplication.remindHour = mHour;
                myApplication.remindMinute = mMinute;
                myApplication.remindTimeStr = time;
            }
        });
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
        // Slides from one own-height below (Y 1.0) to the laid-out position (Y 0.0) in 100 ms.
        // Fill-after keeps the end position.
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }
    /**************
     *
     * 功能描述:退出dialog动画
     *
     */
    private void dimissDialog() {
        Log.e("chooseTime", "dimissDialog");
        // Repeat requests are ignored while a slide-out runs.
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
        // Reverse of the slide-in, Y 0.0 to 1.0. Fill-after keeps the view off-screen until
        // dismiss() removes it, so it does not jump back first.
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
                // Repeats onPause's status bar and overlay restoring, then removes the fragment.
                isClick = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
                cibg_tranparent.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    //    监听返回键
    private void getFocus(){
        // The root view must be focusable and focused, or its OnKeyListener receives no key
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up of BACK is handled. Returning true consumes it, so the dialog's own
                // back handling does not close it without the animation. Key-down and other keys
                // return false and keep their default handling.
                if(event.getAction()==KeyEvent.ACTION_UP){
                    //判断返回键
                    if(keyCode == KeyEvent.KEYCODE_BACK){ Log.e("onKey", "back键 getDialog().isShowing()1 = "+getDialog().isShowing());
                        if(getDialog().isShowing() ){  Log.e("onKey", "back键 getDialog().isShowing()2 = "+getDialog().isShowing());
                            // The back key calls initOutAnimation directly, so, unlike X and OK,
                            // it is not held back by isClick.
                            initOutAnimation();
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

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.choosetime_x:
                dimissDialog();
                break;
            case R.id.choosetime_ok:
                // A tap during the slide-out is ignored, so the values are saved and
                // updateRemindTime() runs only once.
                if (isClick) {
                    break;
                }
                // The shown time is written to MyApplication, and the activity is updated before
                // the slide-out starts.
                myApplication.remindHour = mHour;
                myApplication.remindMinute = mMinute;
                myApplication.remindTimeStr = time;
                remindActivity.updateRemindTime();
                dimissDialog();
                break;
        }
    }

}
