/*
 * Shows a bottom-anchored, full-width dialog holding two date pickers for a start and an end date,
 * sliding the panel in when its view is created and sliding it out before dismissing. onCreateView
 * inflates the layout and restyles the dialog window; onViewCreated then looks up views, seeds
 * both pickers, starts the entry slide and wires click, outside-touch and back-key handling. The
 * close button, the back key and taps outside the panel all go through dimissDialog2, whose
 * isClick flag lets only one exit animation run at a time. While visible it shows an overlay view
 * owned by the host activity and recolours the status bar; onPause and the end of the exit
 * animation hide the overlay and restore the status bar.
 */
package com.evvovo.gotasks.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.ui.activity.NewTaskActivity;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TestDialogFragment extends DialogFragment implements View.OnClickListener{

    private DatePicker fromDatePicker;
    private DatePicker toDatePicker;
    /**
     * A zero mYear means no start date has been chosen yet; months are zero-based, as in Calendar
     * and DatePicker.
     */
    private int mYear,mMonth, mDay;
    /**
     * Same convention for the end date, with a zero mYear2 meaning unset.
     */
    private int mYear2,mMonth2, mDay2;
    private FrameLayout mParent;
    private RelativeLayout mClear;
    private NewTaskActivity newTaskActivity;
    private Animation mIntoSlide;
    private Animation mOutSlide;
    private View bg_transparent,mView,mDecorView;
    private LinearLayout from_picker_layout,to_picker_layout;
    private RelativeLayout last_7,last_30,last_month;

    /**
     * Set when an exit animation starts and cleared when it ends, so repeated taps or back presses
     * during the 100 ms slide-out neither start a second animation nor dismiss twice.
     */
    private boolean isClick = false;
    /**
     * Formatted text of the current start and end selections, refreshed by each picker's change
     * listener.
     */
    private String date,date2;
    // 日期格式
    private SimpleDateFormat formatY = new SimpleDateFormat("yyyy");
    private SimpleDateFormat formatM = new SimpleDateFormat("MM");
    private SimpleDateFormat formatD = new SimpleDateFormat("dd");
    private SimpleDateFormat formatYMD = new SimpleDateFormat("MMM dd, yyyy");

    MyApplication myApplication = MyApplication.getInstance();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("BreakTime2Dialog","onCreateView");
        mView = inflater.inflate(R.layout.pdf_time_dialog,container,false);
        initDialogView();
        return mView;
    }

    private void initDialogView() {
        //2.设置dialog背景透明
        mDecorView = getDialog().getWindow().getDecorView();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setBackground(new ColorDrawable(0));
        }
        //3.设置window背景
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Anchors the window at the bottom at full width; dimAmount 0 turns off the system dim,
        // because the host's overlay view is shown instead in onStart.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.f;
        // Clearing the decor padding lets the layout reach the screen edges.
        mDecorView.setPadding(0, 0, 0, 0);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e("timeRounddialog","onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView must fill the view fields before the pickers, animation,
        // listeners and key handling use them, and touchOutShowDialog relies on mDecorView set
        // during onCreateView.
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
        // Focus is requested on each start as well as in onViewCreated, since the back-key
        // listener only receives key events while the view holds focus.
        getFocus();
        Log.e("timeRounddialog","onStart");
        // bg_transparent lives in the host activity's layout, so it stays visible until onPause or
        // the end of the exit animation hides it.
        bg_transparent.setVisibility(View.VISIBLE);
        StatusBarUtil.setStatusBarColor(getActivity(),getResources().getColor(R.color.na_color));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the translucent status bar and dark icons that onStart's colour change
        // replaced; the exit animation's end runs the same steps.
        if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //黑色的文字和图标颜色
        StatusBarUtil.setImmersiveStatusBar(getActivity(),true);
        bg_transparent.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        Log.e("timr","onDestroy = ");
        if(mIntoSlide != null){
            mIntoSlide.cancel();
        }
        if(mOutSlide != null){
            mOutSlide.cancel();
        }
        // Resets the selections to the unset sentinel so a later seeding on this instance starts
        // from today again.
        mYear = 0;
        mMonth = 0;
        mDay = 0;
        date = "";
        mYear2 = 0;
        mMonth2 = 0;
        mDay2 = 0;
        date2 = "";
        newTaskActivity = null;
        super.onDestroy();
    }

    private void initData() {
        initStartPicker();
        initEndPicker();
    }

    private void initView() {
        // The cast requires the host to be NewTaskActivity; any other activity throws
        // ClassCastException here.
        newTaskActivity= (NewTaskActivity) getActivity();
        mClear = mView.findViewById(R.id.pdf_time_x);
        mParent = mView.findViewById(R.id.pdf_time_parent);
        // Looked up in the activity rather than in mView, because the overlay belongs to the
        // host's layout.
        bg_transparent = getActivity().findViewById(R.id.new_task_translate);
        fromDatePicker = (DatePicker) mView.findViewById(R.id.pdf_start_datePicker);
        toDatePicker = (DatePicker) mView.findViewById(R.id.pdf_end_datePicker);
        from_picker_layout = mView.findViewById(R.id.pdf_start_timep_layout);
        to_picker_layout = mView.findViewById(R.id.pdf_end_timep_layout);
        last_7 = mView.findViewById(R.id.last_7);
        last_30 = mView.findViewById(R.id.last_30);
        last_month = mView.findViewById(R.id.last_month);
        UIUtils.resizePicker(fromDatePicker);
        UIUtils.resizePicker(toDatePicker);
    }

    private void initListener() {
        // A clickable panel consumes its own touches, so only touches outside it reach the
        // decor-view listener installed by touchOutShowDialog.
        mParent.setClickable(true);
        mClear.setOnClickListener(this);
        last_month.setOnClickListener(this);
        last_30.setOnClickListener(this);
        last_7.setOnClickListener(this);
        from_picker_layout.setOnClickListener(this);
        to_picker_layout.setOnClickListener(this);
    }

    private void initStartPicker() {
        Calendar c = Calendar.getInstance();
        // Seeds from today only when nothing was chosen yet, so if the view is recreated within
        // the same instance the picker reopens on the earlier selection.
        if(mYear == 0){
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            date = formatYMD.format(c.getTime());
        }
        Log.e("initStartPicker","mm = " + mYear + " " + mMonth + " " + mDay);
        fromDatePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The captured Calendar only feeds the formatter; DatePicker and Calendar share
                // zero-based months, so monthOfYear passes through unchanged.
                c.set(year, monthOfYear, dayOfMonth);
                date = formatYMD.format(c.getTime());
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            }
        });
    }

    private void initEndPicker() {
        Calendar c = Calendar.getInstance();
        Log.e("initendPicker1","mm = " + mYear2 + " " + mMonth2 + " " + mDay2);
        // Same seeding rule as initStartPicker, applied to the end-date fields.
        if(mYear2 == 0){
            mYear2 = c.get(Calendar.YEAR);
            mMonth2 = c.get(Calendar.MONTH);
            mDay2 = c.get(Calendar.DAY_OF_MONTH);
            date2 = formatYMD.format(c.getTime());
        }
        toDatePicker.init(mYear2, mMonth2, mDay2, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                c.set(year, monthOfYear, dayOfMonth);
                date2 = formatYMD.format(c.getTime());
                mYear2 = year;
                mMonth2 = monthOfYear;
                mDay2 = dayOfMonth;
            }
        });
    }

    private void initIntAnimation() {
        if(mIntoSlide != null){
            mIntoSlide.cancel();
        }
        // Starts one full own height below and ends at zero offset, so the panel slides up into
        // place over 100 ms; fill-after keeps it at the end position.
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RESTART, 0.0f);
        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true);
        mIntoSlide.setFillEnabled(true);
        mView.startAnimation(mIntoSlide);
    }

    private void dimissDialog2() {
        // Ignores calls while an exit is running; only the exit animation's onAnimationEnd clears
        // the flag.
        if (isClick){
            return;
        }else{
            isClick = true;
        }
        initOutAnimation();
    }

    private void initOutAnimation() {
        if(mOutSlide != null){
            mOutSlide.cancel();
        }
        // Moves from the resting position down by one full own height, the reverse of the entry
        // slide.
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RESTART, 1f);
        mOutSlide.setDuration(100);
        mOutSlide.setFillEnabled(true);//使其可以控制
        mOutSlide.setFillAfter(true);
        mView.startAnimation(mOutSlide);
        mOutSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal waits for the slide-out to finish; the status bar and overlay are
                // restored as in onPause, and isClick is reset before dismiss.
                isClick = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                //黑色的文字和图标颜色
                StatusBarUtil.setImmersiveStatusBar(getActivity(),true);
                bg_transparent.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void touchOutShowDialog() {
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting on ACTION_UP makes a completed tap outside the panel start the exit;
                // returning true consumes every touch that reaches the decor view.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    dimissDialog2();
                }
                return true;
            }
        });
    }

    private void getFocus() {
        //获取焦点，监听返回键
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of BACK is handled, so one press starts one exit; consuming it
                // while the dialog shows keeps the dialog's own back handling from closing it
                // without the slide-out.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.e("onKey","back键 getDialog().isShowing()1 = " + getDialog().isShowing());
                    if(getDialog().isShowing()){
                        Log.e("onKey","back键 getDialog().isShowing()2 = " + getDialog().isShowing());
                        dimissDialog2();
                        return  true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close button leads to dismissal; the picker-row ids and any other registered id
        // leave the dialog unchanged.
        switch (v.getId()){
            case R.id.pdf_start_timep_layout:
                break;
            case R.id.pdf_end_timep_layout:
                break;
            case R.id.pdf_time_x:
                dimissDialog2();
                break;
        }
    }
}
