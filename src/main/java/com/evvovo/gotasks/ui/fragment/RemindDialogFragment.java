/*
 * Shows a bottom-anchored, undimmed dialog with a NumberPicker for choosing a reminder option; it
 * slides in when shown and slides out before it dismisses. The option list depends on the shared
 * application flag isChooseTime: a day-based list when false, a time-offset list when true. The
 * current choice is preselected from the application's remindStr. On done, the chosen string is
 * written back to remindStr and the host activity, picked from application flags in
 * onActivityCreated, is told to updateRemind. Cancel, back key and taps outside the panel all go
 * through dimissDialog, which plays the out-slide and only then dismisses.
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
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.ui.activity.NewTaskActivity;
import com.evvovo.gotasks.ui.activity.TaskDetailActivity;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

/**
 * Handles clicks for the cancel and done buttons itself through onClick.
 */
public class RemindDialogFragment extends DialogFragment implements View.OnClickListener {

    private View mView;
    private LinearLayout mParent;
    private RelativeLayout mClear;
    private Animation mIntoSlide;
    private Animation mOutSlide;
    /**
     * Set while the out-slide runs so repeated dismiss requests are ignored; cleared in
     * onAnimationEnd.
     */
    private boolean isClick = false;
    private MyApplication myApplication = MyApplication.getInstance();
    /**
     * Overlay views looked up in the host activity's layout; a lookup finds nothing in a host
     * without that id, so every use is guarded by the matching application flag.
     */
    private View bg_tranparent;
    private View bg_tranparent_detail;

    private NumberPicker mNumPicker;
    private RelativeLayout btn_cancel, btn_done;
    private NewTaskActivity newTaskActivity;
    private TaskDetailActivity taskDetailActivity;
    private View mDecorView;

    /**
     * True from the first handled done click until the duodianm message clears it, so extra taps
     * in that window are ignored.
     */
    private boolean duodianC = false;
    private static final int duodianm = 1006;
    /**
     * Used when isChooseTime is false; remindStr stores the chosen text itself, so preselection on
     * reopen matches by exact string.
     */
    private String[] dayLists1 = { "None", "On day of event(9 AM)", "On day of event(6 PM)",
            "1 days before(9 AM)", "1 days before(6PM)"};
    private String[] dayLists2 = {"None","On time", "5 minutes before", "10 minutes before", "15 minutes before", "30 minutes before",
            "1 hours before", "2 hours before", "1 days before"};

    /**
     * Index of the selected entry in whichever list is active; the picker's 0..length-1 range
     * keeps it in bounds.
     */
    private int count = 0;
    //延时解除防重复点击
    private Handler mhandler = new Handler()  {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case duodianm:
                {
                    removeMessages(duodianm);
                    duodianC =false ;
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e("pedialog", "onCreateView");
        mView = inflater.inflate(R.layout.remind_dialog, container, false);
        mClear = mView.findViewById(R.id.remind_cancel);
        mParent = mView.findViewById(R.id.remind_parent);
        bg_tranparent = getActivity().findViewById(R.id.new_task_translate);
        bg_tranparent_detail = getActivity().findViewById(R.id.detail_translate);
        mNumPicker = mView.findViewById(R.id.setting_remind);
        btn_done = mView.findViewById(R.id.remind_done);
        btn_cancel = mView.findViewById(R.id.remind_cancel);
        initDialogView();
        return mView;
    }

    public void initDialogView() {
        mDecorView = getDialog().getWindow().getDecorView();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Transparent decor background so only the layout's own views are drawn.
            mDecorView.setBackground(new ColorDrawable(0x00000000));
        }

        //获取Window对象
        Window window = getDialog().getWindow();

        //设置Window的LayoutParams属性,在此处可完成对话框的大小自定义
        WindowManager.LayoutParams params = window.getAttributes();

        // Bottom gravity with MATCH_PARENT width makes the dialog a full-width sheet at the bottom
        // of the screen.
        params.gravity = Gravity.BOTTOM;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        //设置Dialog的dim属性，这个属性用来设置阴影效果，默认为0.5f。
        //0.0代表无阴影，1.0代表完全阴影
        params.dimAmount = 0;

        mDecorView.setPadding(0,0,0,0);
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e("pedialog", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // initDialogView already set mDecorView in onCreateView, which touchOutShowDialog needs;
        // the in-slide is started on mView.
        this.initIntAnimation();
        this.initListener();
        this.touchOutShowDialog();
        this.getFocus();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Focus is requested again on each start so the view's key listener keeps receiving the
        // back key.
        this.getFocus();
        Log.e("pedialog", "onStart");
        if(myApplication.isNewTaskActivity){
            bg_tranparent.setVisibility(View.VISIBLE);
        }
        if(myApplication.isTaskDetailActivity){
            bg_tranparent_detail.setVisibility(View.VISIBLE);
        }
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.na_color));
    }

    @Override
    public void onPause(){
        super.onPause();
        // Undoes onStart: restores the translucent, immersive status bar and hides whichever
        // overlay was shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
        if(myApplication.isNewTaskActivity){
            bg_tranparent.setVisibility(View.GONE);
        }
        if(myApplication.isTaskDetailActivity){
            bg_tranparent_detail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the slides keeps a pending animation from running after the fragment is
        // destroyed.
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
        Log.e("lolo","onActivityCreated");
        // Assumes the flags match the real host type; the cast fails if a flag is set for a
        // different activity.
        if(myApplication.isNewTaskActivity){
            newTaskActivity = (NewTaskActivity) getActivity();
        }
        if(myApplication.isTaskDetailActivity){
            taskDetailActivity = (TaskDetailActivity) getActivity();
        }
        initData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the hosts means a later done click cannot call updateRemind on a detached
        // activity.
        newTaskActivity = null;
        taskDetailActivity = null;
    }

    private void initData() {
        this.initPicker();
    }
    private void initListener(){
        // A clickable panel consumes taps on itself, so they never reach the decor view's touch
        // listener that dismisses.
        mParent.setClickable(true);
        mClear.setOnClickListener(this);
        btn_done.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    private void initPicker(){
        // Blocking descendant focus keeps the picker's text field from taking keyboard input.
        mNumPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Clears any earlier displayed array before the range changes, so the old array cannot
        // conflict with the new max value.
        mNumPicker.setDisplayedValues(null);
        if(!myApplication.isChooseTime){
            // An empty remindStr defaults to index 0 ("None"); a string with no match leaves count
            // as it was.
            if(myApplication.remindStr.length() <= 0){
                count = 0;
            }else {
                for(int i = 0;i < dayLists1.length; i++){
                    if(myApplication.remindStr.equals(dayLists1[i])){
                        count = i;
                    }
                }
            }
            mNumPicker.setMaxValue(dayLists1.length - 1);
        }else {
            if(myApplication.remindStr.length() <= 0){
                // The time list defaults to index 1 ("On time"); e.g. remindStr "10 minutes
                // before" instead gives count 3.
                count = 1;
            }else {
                for(int i = 0;i < dayLists2.length; i++){
                    if(myApplication.remindStr.equals(dayLists2[i])){
                        count = i;
                    }
                }
            }
            mNumPicker.setMaxValue(dayLists2.length - 1);     //必须先设置MaxValue,再设置MinValue(因为后者不能大于前者)
        }

        // The saved index is applied only after the range and displayed values are final, so
        // setValue lands on the right entry.
        int maxValuePicker = count;
        mNumPicker.setMinValue(0);
        //根据Google的定义，setDisplayedValues需在最后数组大小确认后调用,取消可以为其设置null即可
        if(!myApplication.isChooseTime){
            mNumPicker.setDisplayedValues(dayLists1);               //设置显示的值
        }else {
            mNumPicker.setDisplayedValues(dayLists2);               //设置显示的值
        }
        mNumPicker.setWrapSelectorWheel(false);                 //设置是否可以循环滑动(即查看完第一后是否可以再查看最后一个)
        mNumPicker.setValue(maxValuePicker);

        mNumPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // count follows the wheel so onClick reads the latest selection.
                count = newVal;
            }
        });
    }

    private void initIntAnimation() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }

        // Slides from one full own height below to its resting place in 100 ms; fill-after holds
        // the final position.
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                1.0f,
                Animation.RELATIVE_TO_SELF,
                0);
        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }

    public void dimissDialog() {
        // A second call while the out-slide is running returns without restarting it.
        if (isClick) {
            return;
        }

        isClick = true;
        initOutAnimation();
    }

    private void initOutAnimation(){
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }

        // Reverse of the in-slide: moves down by one own height, so the sheet leaves the screen
        // before dismissal.
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                0,
                Animation.RELATIVE_TO_SELF,
                1.0f);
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
                if(myApplication.isNewTaskActivity){
                    bg_tranparent.setVisibility(View.GONE);
                }
                if(myApplication.isTaskDetailActivity){
                    bg_tranparent_detail.setVisibility(View.GONE);
                }
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    public void touchOutShowDialog(){
        // Touches reaching the decor view are those outside the clickable panel; releasing one
        // dismisses.
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dimissDialog();
                }
                // Returning true for every event keeps the window from handling these touches
                // itself.
                return true;
            }
        });
    }

    private void getFocus(){
        getView().setFocusableInTouchMode(true);  //从新设置焦点
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the back key's release and consumes it only while the dialog is
                // showing; other keys pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.e("onKey","back键 getDialog().isShowing()1 = "+getDialog().isShowing());
                    if (getDialog().isShowing()) {
                        Log.e("onKey","back键 getDialog().isShowing()2 = "+getDialog().isShowing());
                        dimissDialog();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.remind_cancel:
                dimissDialog();
                break;
            case R.id.remind_done:
                // Each done click removes the pending reset and posts it again 200 ms later, so
                // duodianC stays true until 200 ms after the last tap.
                mhandler.removeMessages(duodianm);
                if(!duodianC){
                    duodianC = true;
                    // Only the host reference set in onActivityCreated is non-null, so one branch
                    // writes remindStr and refreshes that activity.
                    if(newTaskActivity != null){
                        if(!myApplication.isChooseTime){
                            myApplication.remindStr = dayLists1[count];
                        }else {
                            myApplication.remindStr = dayLists2[count];
                        }
                        newTaskActivity.updateRemind();
                    }
                    if(taskDetailActivity != null){
                        if(!myApplication.isChooseTime){
                            myApplication.remindStr = dayLists1[count];
                        }else {
                            myApplication.remindStr = dayLists2[count];
                        }
                        taskDetailActivity.updateRemind();
                    }
                    dimissDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm,200);
                break;
            default:
                break;
        }
    }


}
