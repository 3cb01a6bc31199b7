/*
 * Shows a bottom-anchored dialog where the user builds a custom repeat rule: an interval from 1 to
 * 999, a unit of day, week or month, the chosen weekdays or days of the month, and an optional
 * "last day of the month" flag. The starting state comes from the MyApplication singleton
 * (isRepeat, frequenc, selectTypeCus, isLastMonthRepeat, weekArry, monthArry). Each picker change
 * or chip tap updates local flags, and getSomeArr then rebuilds the English summary text. Done
 * writes the rule and the summary back to MyApplication and calls updateCustomRepeat on whichever
 * host activity the isNewTaskActivity or isTaskDetailActivity flag selects. Every exit path runs a
 * short slide-out animation before dismiss().
 */
package com.evvovo.gotasks.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.ui.activity.NewTaskActivity;
import com.evvovo.gotasks.ui.activity.TaskDetailActivity;
import com.evvovo.gotasks.utils.CustomNumberPicker;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 自定义重复事件
 */
public class CustomRepeatFragment extends DialogFragment implements View.OnClickListener {
    //vars
    private boolean isClick = false;
    // Global variables
    MyApplication myApplication = MyApplication.getInstance();
    // Widget Variables
    private View mView, mDecorView;
    /**
     * Root of the inflated layout. initListener makes it clickable so that taps inside the panel
     * are consumed there and never reach the decor view's touch listener, which would otherwise
     * start the dismiss animation.
     */
    private FrameLayout mParent;
    private RelativeLayout cus_cancel, cus_done,last_month_layout;
    private LinearLayout month_circle_layout,week_circle_layout,cus_week_te_layout,cus_daily_layout;
    private FrameLayout w_m_layout;
    /**
     * Typed references to the host. initView sets one of them only when the matching MyApplication
     * flag is true. Done uses it to call updateCustomRepeat, and onDestroy clears both so the
     * fragment stops holding its activity.
     */
    private NewTaskActivity newTaskActivity;
    private TaskDetailActivity taskDetailActivity;
    // 底部过度效果
    private View bg_transparent;
    /**
     * Overlay views looked up in the host activity's layout, not in the dialog's layout. Each is
     * shown in onStart and hidden in onPause or at the end of the slide-out, and only when the
     * matching host flag is set.
     */
    private View bg_transparent_td;

    // RL
    private RelativeLayout
            week_1,week_2,week_3,week_4,week_5,week_6,week_7,
            month_1,month_2,month_3,month_4,month_5,month_6,month_7,month_8,month_9,month_10,
            month_11,month_12,month_13,month_14,month_15,month_16,month_17,month_18,month_19,
            month_20,month_21,month_22,month_23,month_24,month_25,month_26,month_27,month_28,
            month_29,month_30,month_31;

    // Animation
    private Animation mIntoSlide, mOutSlide;
    /**
     * Labels for the interval picker. initView fills index i with i + 1, so picker value 0 shows
     * "1" and value 998 shows "999". number_1 is therefore always the repeat interval minus one.
     */
    private String[] number = new String[999];
    /**
     * Unit labels. The index order matches selectTypeCus and number_2: 0 is daily, 1 is weekly and
     * 2 is monthly.
     */
    private String[] dwm = {"Day", "Week", "Month"};
    /**
     * aa1_h picks the interval from the number labels and aa2_m picks the unit from dwm. Both are
     * configured in initNumberPicker after initView has found them.
     */
    private CustomNumberPicker aa1_h, aa2_m;
    // text
    private TextView cus_month_text, cus_time_text_week,cus_time_some_week;
    /**
     * Current picker values. number_1 is the zero-based interval index and number_2 is the unit
     * index. initNumberPicker seeds them from MyApplication, the picker listeners update them,
     * getSomeArr reads them, and Done saves them.
     */
    private int number_1 = 0,number_2 = 0;
    /**
     * Check image for the last-day toggle. It gets the selected mipmap while select_last_month is
     * true and the unselect mipmap otherwise. initData and the last_month_layout click keep the
     * two in step.
     */
    private ImageView last_month_sel;
    // 每个月的最后一天
    private boolean select_last_month = false;

    /**
     * Click lock shared by Cancel and Done. It is set on the first accepted press and cleared only
     * by mhandler's delayed message. While it is true, further presses do nothing except push the
     * unlock time back.
     */
    private boolean duodianC = false;

    /**
     * Number of selected weekdays and month days. getWeekArr and getMonthArr recompute them, and
     * getSomeArr does too in its own mode. The chip click guards and the default-day logic in
     * getSomeArr read these values.
     */
    private int weekCount = 0;
    private int monthCount = 0;
    /**
     * Set by getWeekArr and getMonthArr to the last, and therefore largest, selected value. When
     * the matching count is 1 this is the only selected day, which lets a chip click tell whether
     * it targets that day.
     */
    private int chooseWeek = 1;
    private int chooseMonth = 1;

    //week
    private boolean select_week_1 = false;
    /**
     * One flag per weekday. The numbering follows Calendar.DAY_OF_WEEK, so 1 is Sunday and 7 is
     * Saturday, which is the mapping updateTextWeek uses. Each flag is changed together with its
     * chip background: bg10 when set, bg9 when clear.
     */
    private boolean select_week_2 = false;
    private boolean select_week_3 = false;
    private boolean select_week_4 = false;
    private boolean select_week_5 = false;
    private boolean select_week_6 = false;
    private boolean select_week_7 = false;

    //month
    private boolean select_month_1 = false;
    /**
     * One flag per day of the month, 1 to 31, each paired with the month_N chip background in the
     * same way as the weekday flags. updateSaveArry turns the set flags into monthArry in
     * ascending order.
     */
    private boolean select_month_2 = false;
    private boolean select_month_3 = false;
    private boolean select_month_4 = false;
    private boolean select_month_5 = false;
    private boolean select_month_6 = false;
    private boolean select_month_7 = false;
    private boolean select_month_8 = false;
    private boolean select_month_9 = false;
    private boolean select_month_10 = false;
    private boolean select_month_11 = false;
    private boolean select_month_12 = false;
    private boolean select_month_13 = false;
    private boolean select_month_14 = false;
    private boolean select_month_15 = false;
    private boolean select_month_16 = false;
    private boolean select_month_17 = false;
    private boolean select_month_18 = false;
    private boolean select_month_19 = false;
    private boolean select_month_20 = false;
    private boolean select_month_21 = false;
    private boolean select_month_22 = false;
    private boolean select_month_23 = false;
    private boolean select_month_24 = false;
    private boolean select_month_25 = false;
    private boolean select_month_26 = false;
    private boolean select_month_27 = false;
    private boolean select_month_28 = false;
    private boolean select_month_29 = false;
    private boolean select_month_30 = false;
    private boolean select_month_31 = false;


    /******************************** override ****************************************/

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("BreakTime2Dialog", "onCreateView");
        // The layout is inflated without attaching it to the container, because the dialog window
        // hosts the returned view.
        mView = inflater.inflate(R.layout.repeat_custom_dialog, container, false);
        // Window set-up happens before the view is returned. It goes through getDialog(), so this
        // fragment has to be shown as a dialog for the window to exist.
        initDialogView();
        return mView;
    }

    /******************************** 初始化 ****************************************/

    private void initDialogView() {
        // 全屏背景
        mDecorView = getDialog().getWindow().getDecorView();

        // Clears the decor view's background so only the layout's own background is drawn.
        // View.setBackground needs API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }
        // Docks the window at the bottom, full width, with dimAmount 0. The host's own overlay
        // view is used for shading instead of the system dim.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // 设置显示位置
        wlp.gravity = Gravity.BOTTOM;
        // 设置宽度
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // 背景阴影
        wlp.dimAmount = 0;
        // Removes the decor view's default inset so the panel can touch the screen edges.
        mDecorView.setPadding(0, 0, 0, 0);

        // The edited LayoutParams only take effect once they are written back to the window.
        window.setAttributes(wlp);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters. initView must run first because every later step uses the view
        // fields. initData restores the chip flags before initTextView summarises them.
        // initNumberPicker loads number_1 and number_2 before initTextView passes them to
        // getSomeArr.
        initView();
        initData();
        initIntAnimation();
        initListener();
        // Installs dismiss-on-tap for touches on the decor view that no child consumes. getFocus
        // then readies the back-key handler.
        touchOutShowDialog();
        getFocus();
        initNumberPicker();
        initTextView();

    }


    @Override
    public void onStart() {
        super.onStart();
        // Focus is requested again on every start so the back-key listener still gets key events
        // after the dialog has been in the background.
        getFocus();
        Log.e("customDialog", "onStart");
        // Shows the shading overlay in whichever host opened the dialog. onPause and the slide-out
        // end hide it again.
        if(myApplication.isNewTaskActivity) {
            bg_transparent.setVisibility(View.VISIBLE);
        }
        if(myApplication.isTaskDetailActivity) {
            bg_transparent_td.setVisibility(View.VISIBLE);
        }
        // Tints the host's status bar while the dialog is visible. onPause and the out-animation's
        // end put the translucent, immersive status bar back.
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.na_color));

    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the host's translucent and immersive status bar and hides the overlay. The
        // out-animation end runs the same steps, so the host is restored both when the dialog is
        // paused and when it is dismissed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(),true);
        if(myApplication.isNewTaskActivity) {
            bg_transparent.setVisibility(View.GONE);
        }
        if(myApplication.isTaskDetailActivity) {
            bg_transparent_td.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        Log.e("customDialog", "onDestroy = ");
        // Stops any running slide and releases both host references. The activity fields are not
        // used again after this point.
        if (mIntoSlide != null)
            mIntoSlide.cancel();
        if (mOutSlide != null)
            mOutSlide.cancel();
        newTaskActivity = null;
        taskDetailActivity = null;
        super.onDestroy();
    }

    private void initTextView() {
        // getWeekArr and getMonthArr first compute weekCount, monthCount and the choose values
        // from the restored flags. getSomeArr relies on those counts to decide whether to mark a
        // default day before it renders the summary.
        getWeekArr();
        getMonthArr();
        getSomeArr(number_1,number_2);
    }

    private void initView() {
        // Builds the 999 interval labels. For example, index 0 holds "1" and index 6 holds "7".
        for (int i = 0; i < number.length; i++) {
            number[i] = (i + 1) + "";
        }
        // Picks the host by the MyApplication flags. The cast assumes each flag matches the actual
        // activity class.
        if(myApplication.isNewTaskActivity) {
            newTaskActivity = (NewTaskActivity) getActivity();
        }
        if(myApplication.isTaskDetailActivity) {
            taskDetailActivity = (TaskDetailActivity) getActivity();
        }

        last_month_layout = (RelativeLayout) mView.findViewById(R.id.last_month_layout);
        mParent = (FrameLayout) mView.findViewById(R.id.repeat_custom_parent);
        // Both overlays are searched for in the activity's layout. Each one is only touched when
        // its host flag is true.
        bg_transparent = getActivity().findViewById(R.id.new_task_translate);
        bg_transparent_td = getActivity().findViewById(R.id.detail_translate);
        month_circle_layout = (LinearLayout) mView.findViewById(R.id.month_circle_layout);
        week_circle_layout = (LinearLayout) mView.findViewById(R.id.week_circle_layout);
        w_m_layout = (FrameLayout) mView.findViewById(R.id.w_m_layout);
        last_month_sel = (ImageView) mView.findViewById(R.id.last_month_sel);
        cus_week_te_layout = (LinearLayout) mView.findViewById(R.id.cus_week_te_layout);
        cus_daily_layout = (LinearLayout) mView.findViewById(R.id.cus_daily_layout);
        cus_month_text = (TextView) mView.findViewById(R.id.cus_month_text);
        cus_time_text_week = (TextView) mView.findViewById(R.id.cus_time_text_week);
        cus_time_some_week = (TextView) mView.findViewById(R.id.cus_time_some_week);

        cus_cancel = (RelativeLayout) mView.findViewById(R.id.cus_cancel2);
        cus_done = (RelativeLayout) mView.findViewById(R.id.cus_done);

        week_1 = (RelativeLayout) mView.findViewById(R.id.week_1);
        week_2 = (RelativeLayout) mView.findViewById(R.id.week_2);
        week_3 = (RelativeLayout) mView.findViewById(R.id.week_3);
        week_4 = (RelativeLayout) mView.findViewById(R.id.week_4);
        week_5 = (RelativeLayout) mView.findViewById(R.id.week_5);
        week_6 = (RelativeLayout) mView.findViewById(R.id.week_6);
        week_7 = (RelativeLayout) mView.findViewById(R.id.week_7);

        month_1 = (RelativeLayout) mView.findViewById(R.id.month_1);
        month_2 = (RelativeLayout) mView.findViewById(R.id.month_2);
        month_3 = (RelativeLayout) mView.findViewById(R.id.month_3);
        month_4 = (RelativeLayout) mView.findViewById(R.id.month_4);
        month_5 = (RelativeLayout) mView.findViewById(R.id.month_5);
        month_6 = (RelativeLayout) mView.findViewById(R.id.month_6);
        month_7 = (RelativeLayout) mView.findViewById(R.id.month_7);
        month_8 = (RelativeLayout) mView.findViewById(R.id.month_8);
        month_9 = (RelativeLayout) mView.findViewById(R.id.month_9);
        month_10 = (RelativeLayout) mView.findViewById(R.id.month_10);
        month_11 = (RelativeLayout) mView.findViewById(R.id.month_11);
        month_12 = (RelativeLayout) mView.findViewById(R.id.month_12);
        month_13 = (RelativeLayout) mView.findViewById(R.id.month_13);
        month_14 = (RelativeLayout) mView.findViewById(R.id.month_14);
        month_15 = (RelativeLayout) mView.findViewById(R.id.month_15);
        month_16 = (RelativeLayout) mView.findViewById(R.id.month_16);
        month_17 = (RelativeLayout) mView.findViewById(R.id.month_17);
        month_18 = (RelativeLayout) mView.findViewById(R.id.month_18);
        month_19 = (RelativeLayout) mView.findViewById(R.id.month_19);
        month_20 = (RelativeLayout) mView.findViewById(R.id.month_20);
        month_21 = (RelativeLayout) mView.findViewById(R.id.month_21);
        month_22 = (RelativeLayout) mView.findViewById(R.id.month_22);
        month_23 = (RelativeLayout) mView.findViewById(R.id.month_23);
        month_24 = (RelativeLayout) mView.findViewById(R.id.month_24);
        month_25 = (RelativeLayout) mView.findViewById(R.id.month_25);
        month_26 = (RelativeLayout) mView.findViewById(R.id.month_26);
        month_27 = (RelativeLayout) mView.findViewById(R.id.month_27);
        month_28 = (RelativeLayout) mView.findViewById(R.id.month_28);
        month_29 = (RelativeLayout) mView.findViewById(R.id.month_29);
        month_30 = (RelativeLayout) mView.findViewById(R.id.month_30);
        month_31 = (RelativeLayout) mView.findViewById(R.id.month_31);

        // Both pickers are the app's CustomNumberPicker. Their range and labels are set later in
        // initNumberPicker.
        aa1_h = (CustomNumberPicker) mView.findViewById(R.id.aa1);
        aa2_m = (CustomNumberPicker) mView.findViewById(R.id.aa2);
        aa1_h.setMInputStyle();
        aa2_m.setMInputStyle();

    }

    private void initData() {
        // With no saved repeat rule, the shared state is reset to daily with no last-day flag, and
        // both saved lists are emptied. The dialog then opens clean instead of showing another
        // task's selections.
        if(!myApplication.isRepeat) {
            myApplication.selectTypeCus = 0;
            myApplication.isLastMonthRepeat = false;
            //清理旧数据
            if(myApplication.weekArry != null) {
                myApplication.weekArry.clear();
            }
            if(myApplication.monthArry != null) {
                myApplication.monthArry.clear();
            }
        }
        // Shows the panels for the saved unit. Daily shows only the daily text area. Weekly shows
        // the weekday chips and the week text. Monthly shows the month chips together with the
        // same text area as daily.
        if(myApplication.selectTypeCus == 0) {
            w_m_layout.setVisibility(View.GONE);
            cus_week_te_layout.setVisibility(View.GONE);
            cus_daily_layout.setVisibility(View.VISIBLE);
        }
        if(myApplication.selectTypeCus == 1) {
            w_m_layout.setVisibility(View.VISIBLE);
            week_circle_layout.setVisibility(View.VISIBLE);
            month_circle_layout.setVisibility(View.GONE);
            cus_week_te_layout.setVisibility(View.VISIBLE);
            cus_daily_layout.setVisibility(View.GONE);
        }
        if(myApplication.selectTypeCus == 2) {
            w_m_layout.setVisibility(View.VISIBLE);
            week_circle_layout.setVisibility(View.GONE);
            month_circle_layout.setVisibility(View.VISIBLE);
            cus_week_te_layout.setVisibility(View.GONE);
            cus_daily_layout.setVisibility(View.VISIBLE);
        }

        // Restores the last-day toggle from the shared state and sets its check image to match.
        select_last_month = myApplication.isLastMonthRepeat;
        if(select_last_month) {
            last_month_sel.setBackgroundResource(R.mipmap.selected);
        }else {
            last_month_sel.setBackgroundResource(R.mipmap.unselect);
        }

        // initCircle only ever sets flags, so every flag and chip is cleared first. This drops any
        // selection left over from an earlier state before the saved lists are applied.
        clearAllSelect();
        // Both saved lists are read through size() and get(), so weekArry and monthArry must be
        // non-null here.
        initCircle(myApplication.weekArry,myApplication.monthArry);

    }

    /**
     * Marks each listed weekday (1..7) in list1 and each listed month day (1..31) in list2 as
     * selected, and gives the chip the bg10 background. Values outside those ranges match no
     * branch and are ignored. Duplicates just set the same flag twice.
     */
    private void initCircle(List<Integer> list1,List<Integer> list2) {

        for(int i = 0;i < list1.size();i++) {
            if(list1.get(i) == 1) {
                select_week_1 = true;
                week_1.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list1.get(i) == 2) {
                select_week_2 = true;
                week_2.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list1.get(i) == 3) {
                select_week_3 = true;
                week_3.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list1.get(i) == 4) {
                select_week_4 = true;
                week_4.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list1.get(i) == 5) {
                select_week_5 = true;
                week_5.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list1.get(i) == 6) {
                select_week_6 = true;
                week_6.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list1.get(i) == 7) {
                select_week_7 = true;
                week_7.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }
        }

        // Same mapping for month days. For example, a list2 of [1, 15] sets select_month_1 and
        // select_month_15 and highlights those two chips.
        for(int i = 0;i < list2.size();i++) {
            if(list2.get(i) == 1) {
                select_month_1 = true;
                month_1.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 2) {
                select_month_2 = true;
                month_2.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 3) {
                select_month_3 = true;
                month_3.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 4) {
                select_month_4 = true;
                month_4.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 5) {
                select_month_5 = true;
                month_5.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 6) {
                select_month_6 = true;
                month_6.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 7) {
                select_month_7 = true;
                month_7.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 8) {
                select_month_8 = true;
                month_8.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 9) {
                select_month_9 = true;
                month_9.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 10) {
                select_month_10 = true;
                month_10.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 11) {
                select_month_11 = true;
                month_11.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 12) {
                select_month_12 = true;
                month_12.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 13) {
                select_month_13 = true;
                month_13.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 14) {
                select_month_14 = true;
                month_14.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 15) {
                select_month_15 = true;
                month_15.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 16) {
                select_month_16 = true;
                month_16.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 17) {
                select_month_17 = true;
                month_17.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 18) {
                select_month_18 = true;
                month_18.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 19) {
                select_month_19 = true;
                month_19.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 20) {
                select_month_20 = true;
                month_20.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 21) {
                select_month_21 = true;
                month_21.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 22) {
                select_month_22 = true;
                month_22.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 23) {
                select_month_23 = true;
                month_23.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 24) {
                select_month_24 = true;
                month_24.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 25) {
                select_month_25 = true;
                month_25.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 26) {
                select_month_26 = true;
                month_26.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 27) {
                select_month_27 = true;
                month_27.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 28) {
                select_month_28 = true;
                month_28.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 29) {
                select_month_29 = true;
                month_29.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 30) {
                select_month_30 = true;
                month_30.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list2.get(i) == 31) {
                select_month_31 = true;
                month_31.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }
        }

    }

    /**
     * Puts every weekday and month-day flag back to false and every chip back to the bg9
     * background. It does not touch select_last_month or the pickers.
     */
    private void clearAllSelect() {
        select_week_1 = false;
        select_week_2 = false;
        select_week_3 = false;
        select_week_4 = false;
        select_week_5 = false;
        select_week_6 = false;
        select_week_7 = false;

        //month
        select_month_1 = false;
        select_month_2 = false;
        select_month_3 = false;
        select_month_4 = false;
        select_month_5 = false;
        select_month_6 = false;
        select_month_7 = false;
        select_month_8 = false;
        select_month_9 = false;
        select_month_10 = false;
        select_month_11 = false;
        select_month_12 = false;
        select_month_13 = false;
        select_month_14 = false;
        select_month_15 = false;
        select_month_16 = false;
        select_month_17 = false;
        select_month_18 = false;
        select_month_19 = false;
        select_month_20 = false;
        select_month_21 = false;
        select_month_22 = false;
        select_month_23 = false;
        select_month_24 = false;
        select_month_25 = false;
        select_month_26 = false;
        select_month_27 = false;
        select_month_28 = false;
        select_month_29 = false;
        select_month_30 = false;
        select_month_31 = false;

        // The backgrounds are reset along with the flags so that the chips on screen match the
        // cleared state.
        week_1.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        week_2.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        week_3.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        week_4.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        week_5.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        week_6.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        week_7.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);

        month_1.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_2.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_3.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_4.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_5.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_6.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_7.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_8.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_9.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_10.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_11.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_12.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_13.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_14.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_15.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_16.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_17.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_18.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_19.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_20.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_21.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_22.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_23.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_24.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_25.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_26.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_27.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_28.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_29.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_30.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
        month_31.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);

    }

    /**
     * Marks the listed weekdays as selected without clearing any others. getSomeArr uses it to
     * highlight the default weekday when no weekday is selected.
     */
    private void initCircleWeek(List<Integer> list) {

        for(int i = 0;i < list.size();i++) {
            if(list.get(i) == 1) {
                select_week_1 = true;
                week_1.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 2) {
                select_week_2 = true;
                week_2.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 3) {
                select_week_3 = true;
                week_3.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 4) {
                select_week_4 = true;
                week_4.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 5) {
                select_week_5 = true;
                week_5.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 6) {
                select_week_6 = true;
                week_6.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 7) {
                select_week_7 = true;
                week_7.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }
        }

    }

    /**
     * Month-day version of initCircleWeek. It only adds selections. getSomeArr calls it with the
     * selected date's day of the month when no day is selected.
     */
    private void initCircleMonth(List<Integer> list) {
        for(int i = 0;i < list.size();i++) {
            if(list.get(i) == 1) {
                select_month_1 = true;
                month_1.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 2) {
                select_month_2 = true;
                month_2.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 3) {
                select_month_3 = true;
                month_3.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 4) {
                select_month_4 = true;
                month_4.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 5) {
                select_month_5 = true;
                month_5.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 6) {
                select_month_6 = true;
                month_6.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 7) {
                select_month_7 = true;
                month_7.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 8) {
                select_month_8 = true;
                month_8.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 9) {
                select_month_9 = true;
                month_9.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 10) {
                select_month_10 = true;
                month_10.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 11) {
                select_month_11 = true;
                month_11.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 12) {
                select_month_12 = true;
                month_12.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 13) {
                select_month_13 = true;
                month_13.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 14) {
                select_month_14 = true;
                month_14.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 15) {
                select_month_15 = true;
                month_15.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 16) {
                select_month_16 = true;
                month_16.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 17) {
                select_month_17 = true;
                month_17.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 18) {
                select_month_18 = true;
                month_18.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 19) {
                select_month_19 = true;
                month_19.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 20) {
                select_month_20 = true;
                month_20.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 21) {
                select_month_21 = true;
                month_21.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 22) {
                select_month_22 = true;
                month_22.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 23) {
                select_month_23 = true;
                month_23.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 24) {
                select_month_24 = true;
                month_24.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 25) {
                select_month_25 = true;
                month_25.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 26) {
                select_month_26 = true;
                month_26.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 27) {
                select_month_27 = true;
                month_27.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 28) {
                select_month_28 = true;
                month_28.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 29) {
                select_month_29 = true;
                month_29.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 30) {
                select_month_30 = true;
                month_30.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }else if(list.get(i) == 31) {
                select_month_31 = true;
                month_31.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
            }
        }

    }

    private void initNumberPicker() {
        // Converts the stored interval to a picker index. For example, frequenc 3 gives value 2,
        // which shows label "3". Done reverses this with number_1 + 1.
        number_1 = myApplication.frequenc-1;
        number_2 = myApplication.selectTypeCus;

        // Stops the picker's inner text field from taking focus, so the soft keyboard is not
        // raised and the wheel is only scrolled.
        aa1_h.setDescendantFocusability(CustomNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The labels are detached before the range changes and attached again after. This way the
        // range 0..998 and the 999-entry label array always line up.
        aa1_h.setDisplayedValues(null);
        aa1_h.setMaxValue(number.length - 1);
        aa1_h.setMinValue(0);
        aa1_h.setDisplayedValues(number);
        // Wrapping is turned off before setValue, so the wheel stops at "1" and "999" instead of
        // cycling round.
        aa1_h.setWrapSelectorWheel(false);
        aa1_h.setValue(number_1);
        aa1_h.setOnValueChangedListener(
                new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {


                        /*newVal就是我们选择了的数值*/
                        Log.e("onValueChange", "newVal= " + newVal);
                        // Stores the new interval index and then recomputes the summary at once.
                        // For example, moving to value 4 with unit week shows "every 5 weeks".
                        number_1 = newVal;
                        picker.performClick();
                        getSomeArr(number_1, number_2);

                    }
                });
        aa2_m.setDescendantFocusability(CustomNumberPicker.FOCUS_BLOCK_DESCENDANTS);
        aa2_m.setDisplayedValues(null);
        // Three positions for dwm: 0 is Day, 1 is Week, 2 is Month.
        aa2_m.setMaxValue(2);
        aa2_m.setMinValue(0);
        aa2_m.setDisplayedValues(dwm);
        aa2_m.setWrapSelectorWheel(false);
        aa2_m.setValue(number_2);
        aa2_m.setOnValueChangedListener(
                new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {


                        /*newVal就是我们选择了的数值*/
                        number_2 = newVal;
                        picker.performClick();

                        // The panels are switched before getSomeArr runs, so the text view that
                        // gets updated is already the visible one for the new unit.
                        updateSomeView(newVal);
                        getSomeArr(number_1, number_2);

                    }
                });

    }

    private void initListener() {
        // Marks the panel clickable so it consumes taps on empty areas. Without this, those taps
        // would fall through to the decor view's listener and close the dialog.
        mParent.setClickable(true);
        cus_cancel.setOnClickListener(this);
        cus_done.setOnClickListener(this);
        last_month_layout.setOnClickListener(this);

        // All 38 chips and both buttons, plus the last-day row, share this fragment as listener.
        // onClick tells them apart by view id.
        week_1.setOnClickListener(this);
        week_2.setOnClickListener(this);
        week_3.setOnClickListener(this);
        week_4.setOnClickListener(this);
        week_5.setOnClickListener(this);
        week_6.setOnClickListener(this);
        week_7.setOnClickListener(this);

        month_1.setOnClickListener(this);
        month_2.setOnClickListener(this);
        month_3.setOnClickListener(this);
        month_4.setOnClickListener(this);
        month_5.setOnClickListener(this);
        month_6.setOnClickListener(this);
        month_7.setOnClickListener(this);
        month_8.setOnClickListener(this);
        month_9.setOnClickListener(this);
        month_10.setOnClickListener(this);
        month_11.setOnClickListener(this);
        month_12.setOnClickListener(this);
        month_13.setOnClickListener(this);
        month_14.setOnClickListener(this);
        month_15.setOnClickListener(this);
        month_16.setOnClickListener(this);
        month_17.setOnClickListener(this);
        month_18.setOnClickListener(this);
        month_19.setOnClickListener(this);
        month_20.setOnClickListener(this);
        month_21.setOnClickListener(this);
        month_22.setOnClickListener(this);
        month_23.setOnClickListener(this);
        month_24.setOnClickListener(this);
        month_25.setOnClickListener(this);
        month_26.setOnClickListener(this);
        month_27.setOnClickListener(this);
        month_28.setOnClickListener(this);
        month_29.setOnClickListener(this);
        month_30.setOnClickListener(this);
        month_31.setOnClickListener(this);

    }

    /**
     * Applies the same panel mapping as initData for the unit index. It is called when the unit
     * picker moves. Values other than 0, 1 and 2 change nothing.
     */
    private void updateSomeView(int number) {
        if(number == 0) {
            w_m_layout.setVisibility(View.GONE);
            cus_week_te_layout.setVisibility(View.GONE);
            cus_daily_layout.setVisibility(View.VISIBLE);
        }
        if(number == 1) {
            w_m_layout.setVisibility(View.VISIBLE);
            week_circle_layout.setVisibility(View.VISIBLE);
            month_circle_layout.setVisibility(View.GONE);
            cus_week_te_layout.setVisibility(View.VISIBLE);
            cus_daily_layout.setVisibility(View.GONE);
        }
        // Monthly mode hides the week text row but keeps the text area also used by daily mode,
        // since both write their summary into cus_month_text.
        if(number == 2) {
            w_m_layout.setVisibility(View.VISIBLE);
            week_circle_layout.setVisibility(View.GONE);
            month_circle_layout.setVisibility(View.VISIBLE);
            cus_week_te_layout.setVisibility(View.GONE);
            cus_daily_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Slides the dialog content up from below. Any previous slide-in is cancelled first so two
     * never run at once.
     */
    private void initIntAnimation() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        // The Y offset goes from 1 (one full height of the view, below its final place) to 0 (its
        // laid-out position). X stays fixed.
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0.0f);

        // A 100 ms slide. Fill-after together with fill-enabled keeps the view at its end position
        // instead of snapping back.
        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true);// 设置当动画结束后保持结束时的状态
        mIntoSlide.setFillEnabled(true);// 是否使用fillAfter
        mView.startAnimation(mIntoSlide);
    }

    // 页面点击退出
    private void dimissDialog2() {
        // Stops a second back press or outside tap from restarting the slide-out while one is
        // already running. onAnimationEnd clears the flag.
        if (isClick)
            return;
        isClick = true;
        initOutAnimation();
    }

    // 给本身事件Dialog设置退出动画
    private void initOutAnimation() {
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }
        // The reverse of the slide-in: Y offset from 0 to one full view height, moving the content
        // below its laid-out position before dismissal.
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        mOutSlide.setDuration(100);
        mOutSlide.setFillEnabled(true);
        mOutSlide.setFillAfter(true);

        mView.startAnimation(mOutSlide);

        // Dismissal waits for onAnimationEnd so the slide can be seen. The listener also restores
        // the host status bar and overlay, mirroring onPause.
        mOutSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Re-opens dimissDialog2 for later calls once this slide-out has finished.
                isClick = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                StatusBarUtil.setImmersiveStatusBar(getActivity(),true);
                if(myApplication.isNewTaskActivity) {
                    bg_transparent.setVisibility(View.GONE);
                }
                if(myApplication.isTaskDetailActivity) {
                    bg_transparent_td.setVisibility(View.GONE);
                }
                // Closes the dialog fragment only after the host's status bar and overlay have
                // been restored.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    // 寻找焦点
    private void getFocus() {

        // The root view has to be focusable in touch mode and hold focus for its key listener to
        // receive the back key.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so a single back press triggers one dismissal,
                // not two.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Log.e("onKey", "back键 getDialog().isShowing()1 = " + getDialog().isShowing());
                        // The slide-out only runs while the dialog is on screen. Returning true
                        // consumes the release so the animated close is used.
                        if (getDialog().isShowing()) {
                            Log.e("onKey", "back键 getDialog().isShowing()2 = " + getDialog().isShowing());
                            dimissDialog2();
                            return true;
                        }
                    }
                }
                // Every other key, and a back press while the dialog is not showing, falls through
                // to normal handling.
                return false;
            }
        });

    }


    // 点击外部消失
    private void touchOutShowDialog() {
        // Any touch that reaches the decor view's listener, meaning one not consumed by the
        // clickable panel, starts the animated close when the finger lifts.
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dimissDialog2();
                }
                // Every touch event reaching this listener is consumed, including down and move,
                // so none of them pass on.
                return true;
            }
        });
    }

    /**
     * Counts the selected weekdays by scanning the flags from Sunday (1) to Saturday (7), and
     * records the last one found in chooseWeek.
     */
    private void getWeekArr() {
        List<Integer> list = new ArrayList<>();

        if(select_week_1) {
            list.add(1);
        }
        if(select_week_2) {
            list.add(2);
        }
        if(select_week_3) {
            list.add(3);
        }
        if(select_week_4) {
            list.add(4);
        }
        if(select_week_5) {
            list.add(5);
        }
        if(select_week_6) {
            list.add(6);
        }
        if(select_week_7) {
            list.add(7);
        }



        // The loop leaves chooseWeek holding the last list entry. For example, with Monday and
        // Friday selected the list is [2, 6], chooseWeek becomes 6 and weekCount becomes 2. With
        // nothing selected, chooseWeek keeps its previous value.
        for(int i = 0;i < list.size();i++){
            chooseWeek = list.get(i);
        }

        // The chip click guards check this count right after the call, so it must be fresh at the
        // moment of each tap.
        weekCount = list.size();
    }

    /**
     * Month-day counterpart of getWeekArr. It scans days 1 to 31 and leaves chooseMonth on the
     * largest selected day.
     */
    private void getMonthArr() {
        List<Integer> list = new ArrayList<>();
        if(select_month_1) {
            list.add(1);
        }
        if(select_month_2) {
            list.add(2);
        }
        if(select_month_3) {
            list.add(3);
        }
        if(select_month_4) {
            list.add(4);
        }
        if(select_month_5) {
            list.add(5);
        }
        if(select_month_6) {
            list.add(6);
        }
        if(select_month_7) {
            list.add(7);
        }
        if(select_month_8) {
            list.add(8);
        }
        if(select_month_9) {
            list.add(9);
        }
        if(select_month_10) {
            list.add(10);
        }
        if(select_month_11) {
            list.add(11);
        }
        if(select_month_12) {
            list.add(12);
        }
        if(select_month_13) {
            list.add(13);
        }
        if(select_month_14) {
            list.add(14);
        }
        if(select_month_15) {
            list.add(15);
        }
        if(select_month_16) {
            list.add(16);
        }
        if(select_month_17) {
            list.add(17);
        }
        if(select_month_18) {
            list.add(18);
        }
        if(select_month_19) {
            list.add(19);
        }
        if(select_month_20) {
            list.add(20);
        }
        if(select_month_21) {
            list.add(21);
        }
        if(select_month_22) {
            list.add(22);
        }
        if(select_month_23) {
            list.add(23);
        }
        if(select_month_24) {
            list.add(24);
        }
        if(select_month_25) {
            list.add(25);
        }
        if(select_month_26) {
            list.add(26);
        }
        if(select_month_27) {
            list.add(27);
        }
        if(select_month_28) {
            list.add(28);
        }
        if(select_month_29) {
            list.add(29);
        }
        if(select_month_30) {
            list.add(30);
        }
        if(select_month_31) {
            list.add(31);
        }
        // For example, with days 10 and 25 selected, chooseMonth ends at 25 and monthCount at 2.
        // With only day 10 selected, chooseMonth is 10, which is the value the month chip guard
        // compares against.
        for(int i = 0;i < list.size();i++){
            chooseMonth = list.get(i);
        }
        monthCount = list.size();
    }

    /**
     * Builds the selected-day lists for the current unit, makes sure each chip group has at least
     * one day selected, and hands the lists to updateTextAll. list holds weekdays and list1 holds
     * month days. Each list is filled only when num2 is its own unit.
     */
    private void getSomeArr(int num1,int num2) {
        List<Integer> list = new ArrayList<>();
        List<Integer> list1 = new ArrayList<>();

        // The weekday list and weekCount are rebuilt only in weekly mode. In other modes weekCount
        // keeps the value from the last getWeekArr or week-mode call.
        if(num2 == 1) {

            if(select_week_1) {
                list.add(1);
            }
            if(select_week_2) {
                list.add(2);
            }
            if(select_week_3) {
                list.add(3);
            }
            if(select_week_4) {
                list.add(4);
            }
            if(select_week_5) {
                list.add(5);
            }
            if(select_week_6) {
                list.add(6);
            }
            if(select_week_7) {
                list.add(7);
            }
            weekCount = list.size();
        }
        // Monthly mode rebuilds list1 and monthCount from the flags in ascending order. For
        // example, days 3 and 17 give [3, 17].
        if(num2 == 2) {

            if(select_month_1) {
                list1.add(1);
            }
            if(select_month_2) {
                list1.add(2);
            }
            if(select_month_3) {
                list1.add(3);
            }
            if(select_month_4) {
                list1.add(4);
            }
            if(select_month_5) {
                list1.add(5);
            }
            if(select_month_6) {
                list1.add(6);
            }
            if(select_month_7) {
                list1.add(7);
            }
            if(select_month_8) {
                list1.add(8);
            }
            if(select_month_9) {
                list1.add(9);
            }
            if(select_month_10) {
                list1.add(10);
            }
            if(select_month_11) {
                list1.add(11);
            }
            if(select_month_12) {
                list1.add(12);
            }
            if(select_month_13) {
                list1.add(13);
            }
            if(select_month_14) {
                list1.add(14);
            }
            if(select_month_15) {
                list1.add(15);
            }
            if(select_month_16) {
                list1.add(16);
            }
            if(select_month_17) {
                list1.add(17);
            }
            if(select_month_18) {
                list1.add(18);
            }
            if(select_month_19) {
                list1.add(19);
            }
            if(select_month_20) {
                list1.add(20);
            }
            if(select_month_21) {
                list1.add(21);
            }
            if(select_month_22) {
                list1.add(22);
            }
            if(select_month_23) {
                list1.add(23);
            }
            if(select_month_24) {
                list1.add(24);
            }
            if(select_month_25) {
                list1.add(25);
            }
            if(select_month_26) {
                list1.add(26);
            }
            if(select_month_27) {
                list1.add(27);
            }
            if(select_month_28) {
                list1.add(28);
            }
            if(select_month_29) {
                list1.add(29);
            }
            if(select_month_30) {
                list1.add(30);
            }
            if(select_month_31) {
                list1.add(31);
            }
            monthCount = list1.size();
        }

        if(weekCount == 0) {
            // If no weekday is selected, the weekday of the shared selected date (or of today,
            // when none is set) is added and highlighted. Calendar.DAY_OF_WEEK counts 1 for Sunday
            // to 7 for Saturday, matching the chip numbering. weekCount itself is not changed
            // here.
            Calendar calendar = Calendar.getInstance();
            // The shared date is turned into text and parsed with pattern "yyyy-MM-dd", so its
            // toString() has to produce that layout.
            if(myApplication.getSelectDate() != null){
                calendar.setTime(UIUtils.timeStampToDate(UIUtils.StringTotimeStamp(myApplication.getSelectDate().toString(), "yyyy-MM-dd")));
            }
            //获取周日为第一天
            list.add(calendar.get(Calendar.DAY_OF_WEEK));
            initCircleWeek(list);
        }

        // The same fallback for month days. With nothing selected, the day of the month of the
        // selected date, or of today, becomes the default chip.
        if(monthCount == 0) {
            Calendar calendar = Calendar.getInstance();
            if(myApplication.getSelectDate() != null){
                //获取日期
                calendar.setTime(UIUtils.timeStampToDate(UIUtils.StringTotimeStamp(myApplication.getSelectDate().toString(), "yyyy-MM-dd")));
            }
            // Calendar.DATE gives the day of the month, 1 to 31. For example, a selected date on
            // the 31st highlights month_31.
            list1.add(calendar.get(Calendar.DATE));
            initCircleMonth(list1);
        }

        // The lists passed on already include any default day added above. In weekly mode, list
        // then drives the weekday text.
        updateTextAll(num1,num2,list,list1);

    }

    /**
     * Writes the summary for the current unit. Daily and monthly text goes into cus_month_text.
     * Weekly text is split between cus_time_text_week (the interval) and cus_time_some_week (the
     * days).
     */
    private void updateTextAll(int num1,int num2,List<Integer> list,List<Integer> list1) {
        // Converts the zero-based index back to the interval shown to the user. For example, num1
        // 0 gives 1 and num1 2 gives 3.
        int rep_num = num1+1;
        if(num2 == 0) {

            if(num1 == 0) {
                // num1 0 is the singular case: "Task will repeat every 1 day". Any other index
                // uses the plural, such as "every 3 days".
                String repeatText = "Task will repeat every "+ rep_num +" day";
                // Coloured text is used only on API 24 and above. Older versions get the same
                // words without a span.
                if (Build.VERSION.SDK_INT > 23&&repeatText.length()>0) {
                    SpannableString spannableString = new SpannableString(repeatText);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF5D4F"));
                    // "Task will repeat " is 17 characters long, so the colour span covers
                    // everything from "every" to the end of the text.
                    spannableString.setSpan(colorSpan, 17, repeatText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cus_month_text.setText(spannableString);
                } else {
                    cus_month_text.setText(repeatText);
                }
            }else {
                String repeatText = "Task will repeat every "+ rep_num + " days";
                if (Build.VERSION.SDK_INT > 23&&repeatText.length()>0) {
                    SpannableString spannableString = new SpannableString(repeatText);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF5D4F"));
                    spannableString.setSpan(colorSpan, 17, repeatText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cus_month_text.setText(spannableString);
                } else {
                    cus_month_text.setText(repeatText);
                }
            }

        }
        if(num2 == 1) {

            if(num1 == 0) {
                // Singular and plural follow the same rule as daily: "every 1 week", or "every 2
                // weeks" for num1 1.
                cus_time_text_week.setText("every "+ rep_num + " week");
            }else {
                cus_time_text_week.setText("every "+ rep_num + " weeks");
            }
            // The day list comes from updateTextWeek. For example, [2, 4] renders as "Mon, Wed.".
            cus_time_some_week.setText(updateTextWeek(list));

        }
        if(num2 == 2) {

            if(num1 == 0) {

                // For example, num1 0 with list1 [5] gives "Task will repeat every 1 month on
                // 5th.", because updateTextMonth supplies the ordinal and the closing punctuation.
                String repeatText = "Task will repeat every "+ rep_num + " month on " + updateTextMonth(list1);
                if (Build.VERSION.SDK_INT > 23&&repeatText.length()>0) {
                    SpannableString spannableString = new SpannableString(repeatText);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF5D4F"));
                    spannableString.setSpan(colorSpan, 17, repeatText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cus_month_text.setText(spannableString);
                } else {
                    cus_month_text.setText(repeatText);
                }
            }else {
                // Plural form. For example, num1 2 with list1 [1, 15] and the last-day flag on
                // gives "Task will repeat every 3 months on 1st, 15th and the last day of the
                // month.".
                String repeatText = "Task will repeat every "+ rep_num + " months on " + updateTextMonth(list1);
                if (Build.VERSION.SDK_INT > 23&&repeatText.length()>0) {
                    SpannableString spannableString = new SpannableString(repeatText);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF5D4F"));
                    spannableString.setSpan(colorSpan, 17, repeatText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cus_month_text.setText(spannableString);
                } else {
                    cus_month_text.setText(repeatText);
                }

            }
        }

    }

    /**
     * Turns weekday numbers 1..7 into short English names. A single day gets an abbreviation with
     * its own period, as in "Sun.". Several days are joined with ", " and end with one period.
     */
    private String updateTextWeek(List<Integer> list) {
        String text = "";

        // For a single day, the name is picked by value. A value outside 1..7 leaves the text
        // empty.
        if(list.size() == 1) {
            if(list.get(0) == 1) {
                text = "Sun.";
            }else if(list.get(0) == 2) {
                text = "Mon.";
            }else if(list.get(0) == 3) {
                text = "Tue.";
            }else if(list.get(0) == 4) {
                text = "Wed.";
            }else if(list.get(0) == 5) {
                text = "Thu.";
            }else if(list.get(0) == 6) {
                text = "Fri.";
            }else if(list.get(0) == 7) {
                text = "Sat.";
            }
        }else if(list.size() > 1) {
            // Builds the joined list in list order. For example, [1, 3, 5] becomes "Sun", then
            // "Sun, Tue", then "Sun, Tue, Thu". Each later day adds ", " only when something is
            // already written.
            for(int i = 0;i<list.size();i++) {
                if(list.get(i) == 1) {
                    // Sunday assigns the text instead of appending to it. That is correct here
                    // because callers build the list in ascending order, so 1 can only come first.
                    text = "Sun";
                }
                if(list.get(i) == 2) {

                    if(text.length()>0) {
                        text = text + ", Mon";
                    }else {
                        text = "Mon";
                    }

                }
                if(list.get(i) == 3) {

                    if(text.length()>0) {
                        text = text + ", Tue";
                    }else {
                        text = "Tue";
                    }

                }
                if(list.get(i) == 4) {

                    if(text.length()>0) {
                        text = text + ", Wed";
                    }else {
                        text = "Wed";
                    }

                }
                if(list.get(i) == 5) {

                    if(text.length()>0) {
                        text = text + ", Thu";
                    }else {
                        text = "Thu";
                    }

                }
                if(list.get(i) == 6) {

                    if(text.length()>0) {
                        text = text + ", Fri";
                    }else {
                        text = "Fri";
                    }

                }
                if(list.get(i) == 7) {

                    if(text.length()>0) {
                        text = text + ", Sat";
                    }else {
                        text = "Sat";
                    }

                }
            }
            // One closing period for the whole list. For example, "Mon, Fri" becomes "Mon, Fri.".
            text = text + ".";
        }

        // An empty list returns an empty string, since neither branch runs.
        return text;
    }
    /**
     * Turns day-of-month numbers into English ordinals joined with ", ". It ends with either "."
     * or " and the last day of the month.", depending on select_last_month.
     */
    private String updateTextMonth(List<Integer> list) {
        String text = "";

        // Single-day case. For example, 22 maps to "22nd" and 31 to "31st". A value outside 1..31
        // leaves only the suffix.
        if(list.size() == 1) {
            if(list.get(0) == 1) {
                text = "1st";
            }else if(list.get(0) == 2) {
                text = "2nd";
            }else if(list.get(0) == 3) {
                text = "3rd";
            }else if(list.get(0) == 4) {
                text = "4th";
            }else if(list.get(0) == 5) {
                text = "5th";
            }else if(list.get(0) == 6) {
                text = "6th";
            }else if(list.get(0) == 7) {
                text = "7th";
            }else if(list.get(0) == 8) {
                text = "8th";
            }else if(list.get(0) == 9) {
                text = "9th";
            }else if(list.get(0) == 10) {
                text = "10th";
            }else if(list.get(0) == 11) {
                text = "11th";
            }else if(list.get(0) == 12) {
                text = "12th";
            }else if(list.get(0) == 13) {
                text = "13th";
            }else if(list.get(0) == 14) {
                text = "14th";
            }else if(list.get(0) == 15) {
                text = "15th";
            }else if(list.get(0) == 16) {
                text = "16th";
            }else if(list.get(0) == 17) {
                text = "17th";
            }else if(list.get(0) == 18) {
                text = "18th";
            }else if(list.get(0) == 19) {
                text = "19th";
            }else if(list.get(0) == 20) {
                text = "20th";
            }else if(list.get(0) == 21) {
                text = "21st";
            }else if(list.get(0) == 22) {
                text = "22nd";
            }else if(list.get(0) == 23) {
                text = "23rd";
            }else if(list.get(0) == 24) {
                text = "24th";
            }else if(list.get(0) == 25) {
                text = "25th";
            }else if(list.get(0) == 26) {
                text = "26th";
            }else if(list.get(0) == 27) {
                text = "27th";
            }else if(list.get(0) == 28) {
                text = "28th";
            }else if(list.get(0) == 29) {
                text = "29th";
            }else if(list.get(0) == 30) {
                text = "30th";
            }else if(list.get(0) == 31) {
                text = "31st";
            }
            // The suffix is exactly 31 characters long. The last-day click handler relies on that
            // length to strip the suffix and add it back.
            if(select_last_month) {
                text = text + " and the last day of the month.";
            }else {
                text = text + ".";
            }

        }else if(list.size() > 1) {
            // Same joining as the weekday list. For example, [2, 21, 23] becomes "2nd, 21st, 23rd"
            // before the suffix is added.
            for(int i = 0;i<list.size();i++) {
                if(list.get(i) == 1) {
                    // Day 1 assigns the text instead of appending, which holds because the list is
                    // ascending and 1 would be its first entry.
                    text = "1st";
                }
                if(list.get(i) == 2) {

                    if(text.length()>0) {
                        text = text + ", 2nd";
                    }else {
                        text = "2nd";
                    }

                }
                if(list.get(i) == 3) {

                    if(text.length()>0) {
                        text = text + ", 3rd";
                    }else {
                        text = "3rd";
                    }

                }
                if(list.get(i) == 4) {

                    if(text.length()>0) {
                        text = text + ", 4th";
                    }else {
                        text = "4th";
                    }

                }
                if(list.get(i) == 5) {

                    if(text.length()>0) {
                        text = text + ", 5th";
                    }else {
                        text = "5th";
                    }

                }
                if(list.get(i) == 6) {

                    if(text.length()>0) {
                        text = text + ", 6th";
                    }else {
                        text = "6th";
                    }

                }
                if(list.get(i) == 7) {

                    if(text.length()>0) {
                        text = text + ", 7th";
                    }else {
                        text = "7th";
                    }

                }
                if(list.get(i) == 8) {

                    if(text.length()>0) {
                        text = text + ", 8th";
                    }else {
                        text = "8th";
                    }

                }
                if(list.get(i) == 9) {

                    if(text.length()>0) {
                        text = text + ", 9th";
                    }else {
                        text = "9th";
                    }
                }
                if(list.get(i) == 10) {

                    if(text.length()>0) {
                        text = text + ", 10th";
                    }else {
                        text = "10th";
                    }

                }
                if(list.get(i) == 11) {

                    if(text.length()>0) {
                        text = text + ", 11th";
                    }else {
                        text = "11th";
                    }

                }
                if(list.get(i) == 12) {

                    if(text.length()>0) {
                        text = text + ", 12th";
                    }else {
                        text = "12th";
                    }

                }
                if(list.get(i) == 13) {

                    if(text.length()>0) {
                        text = text + ", 13th";
                    }else {
                        text = "13th";
                    }
                }
                if(list.get(i) == 14) {

                    if(text.length()>0) {
                        text = text + ", 14th";
                    }else {
                        text = "14th";;
                    }

                }
                if(list.get(i) == 15) {

                    if(text.length()>0) {
                        text = text + ", 15th";
                    }else {
                        text = "15th";
                    }

                }
                if(list.get(i) == 16) {

                    if(text.length()>0) {
                        text = text + ", 16th";
                    }else {
                        text = "16th";
                    }

                }
                if(list.get(i) == 17) {

                    if(text.length()>0) {
                        text = text + ", 17th";
                    }else {
                        text = "17th";
                    }

                }
                if(list.get(i) == 18) {

                    if(text.length()>0) {
                        text = text + ", 18th";
                    }else {
                        text = "18th";
                    }
                }
                if(list.get(i) == 19) {

                    if(text.length()>0) {
                        text = text + ", 19th";
                    }else {
                        text = "19th";
                    }
                }
                if(list.get(i) == 20) {

                    if(text.length()>0) {
                        text = text + ", 20th";
                    }else {
                        text = "20th";
                    }

                }
                if(list.get(i) == 21) {

                    if(text.length()>0) {
                        text = text + ", 21st";
                    }else {
                        text = "21st";
                    }

                }
                if(list.get(i) == 22) {

                    if(text.length()>0) {
                        text = text + ", 22nd";
                    }else {
                        text = "22nd";
                    }

                }
                if(list.get(i) == 23) {

                    if(text.length()>0) {
                        text = text + ", 23rd";
                    }else {
                        text = "23rd";
                    }

                }
                if(list.get(i) == 24) {

                    if(text.length()>0) {
                        text = text + ", 24th";
                    }else {
                        text = "24th";
                    }
                }
                if(list.get(i) == 25) {

                    if(text.length()>0) {
                        text = text + ", 25th";
                    }else {
                        text = "25th";
                    }

                }
                if(list.get(i) == 26) {

                    if(text.length()>0) {
                        text = text + ", 26th";
                    }else {
                        text = "26th";
                    }

                }
                if(list.get(i) == 27) {

                    if(text.length()>0) {
                        text = text + ", 27th";
                    }else {
                        text = "27th";
                    }

                }
                if(list.get(i) == 28) {

                    if(text.length()>0) {
                        text = text + ", 28th";
                    }else {
                        text = "28th";
                    }
                }
                if(list.get(i) == 29) {

                    if(text.length()>0) {
                        text = text + ", 29th";
                    }else {
                        text = "29th";
                    }

                }
                if(list.get(i) == 30) {

                    if(text.length()>0) {
                        text = text + ", 30th";
                    }else {
                        text = "30th";
                    }

                }
                if(list.get(i) == 31) {

                    if(text.length()>0) {
                        text = text + ", 31st";
                    }else {
                        text = "31st";
                    }

                }
            }
            // The multi-day text gets the same closing as a single day. With the flag on, "1st,
            // 15th" becomes "1st, 15th and the last day of the month.".
            if(select_last_month) {
                text = text + " and the last day of the month.";
            }else {
                text = text + ".";
            }
        }

        // With an empty list, even the suffix is skipped and an empty string is returned.
        return text;
    }

    /**
     * Copies the current weekday and month-day flags into the shared lists in ascending order.
     * Both lists are written whatever the chosen unit is, so a later reopen restores both chip
     * groups.
     */
    private void updateSaveArry() {
        // An existing list is cleared in place and a missing one is created. Either way the list
        // holds only this dialog's selections when the method ends.
        if(myApplication.weekArry != null) {
            myApplication.weekArry.clear();
        }else {
            myApplication.weekArry = new ArrayList<>();
        }
        if(myApplication.monthArry != null) {
            myApplication.monthArry.clear();
        }else {
            myApplication.monthArry = new ArrayList<>();
        }
        //week
        if(select_week_1) {
            // The scan runs from 1 upward, so weekArry comes out sorted. For example, Tuesday and
            // Saturday give [3, 7].
            myApplication.weekArry.add(1);
        }
        if(select_week_2) {
            myApplication.weekArry.add(2);
        }
        if(select_week_3) {
            myApplication.weekArry.add(3);
        }
        if(select_week_4) {
            myApplication.weekArry.add(4);
        }
        if(select_week_5) {
            myApplication.weekArry.add(5);
        }
        if(select_week_6) {
            myApplication.weekArry.add(6);
        }
        if(select_week_7) {
            myApplication.weekArry.add(7);
        }

        //month
        if(select_month_1) {
            // Day 1 upward, so monthArry is sorted as well. For example, days 10 and 25 give [10,
            // 25].
            myApplication.monthArry.add(1);
        }
        if(select_month_2) {
            myApplication.monthArry.add(2);
        }
        if(select_month_3) {
            myApplication.monthArry.add(3);
        }
        if(select_month_4) {
            myApplication.monthArry.add(4);
        }
        if(select_month_5) {
            myApplication.monthArry.add(5);
        }
        if(select_month_6) {
            myApplication.monthArry.add(6);
        }
        if(select_month_7) {
            myApplication.monthArry.add(7);
        }
        if(select_month_8) {
            myApplication.monthArry.add(8);
        }
        if(select_month_9) {
            myApplication.monthArry.add(9);
        }
        if(select_month_10) {
            myApplication.monthArry.add(10);
        }
        if(select_month_11) {
            myApplication.monthArry.add(11);
        }
        if(select_month_12) {
            myApplication.monthArry.add(12);
        }
        if(select_month_13) {
            myApplication.monthArry.add(13);
        }
        if(select_month_14) {
            myApplication.monthArry.add(14);
        }
        if(select_month_15) {
            myApplication.monthArry.add(15);
        }
        if(select_month_16) {
            myApplication.monthArry.add(16);
        }
        if(select_month_17) {
            myApplication.monthArry.add(17);
        }
        if(select_month_18) {
            myApplication.monthArry.add(18);
        }
        if(select_month_19) {
            myApplication.monthArry.add(19);
        }
        if(select_month_20) {
            myApplication.monthArry.add(20);
        }
        if(select_month_21) {
            myApplication.monthArry.add(21);
        }
        if(select_month_22) {
            myApplication.monthArry.add(22);
        }
        if(select_month_23) {
            myApplication.monthArry.add(23);
        }
        if(select_month_24) {
            myApplication.monthArry.add(24);
        }
        if(select_month_25) {
            myApplication.monthArry.add(25);
        }
        if(select_month_26) {
            myApplication.monthArry.add(26);
        }
        if(select_month_27) {
            myApplication.monthArry.add(27);
        }
        if(select_month_28) {
            myApplication.monthArry.add(28);
        }
        if(select_month_29) {
            myApplication.monthArry.add(29);
        }
        if(select_month_30) {
            myApplication.monthArry.add(30);
        }
        if(select_month_31) {
            myApplication.monthArry.add(31);
        }
    }

    /******************************** onClick ****************************************/

    @Override
    public void onClick(View v) {
        // The last-day row, the two buttons and the 38 day chips all land here. Each chip runs its
        // own copy of the toggle guard.
        switch (v.getId()) {
            case R.id.cus_cancel2:
                // Removes any pending unlock so that only the timer from this press can clear the
                // lock.
                mhandler.removeMessages(duodian);
                if (!duodianC) {
                    duodianC = true;
                    dimissDialog2();
                }
                // The unlock is set 500 ms after the most recent press. For example, presses at 0,
                // 300 and 600 ms keep it locked until 1100 ms, and only the first press closes the
                // dialog.
                mhandler.sendEmptyMessageDelayed(duodian, 500);
                break;
            case R.id.cus_done:
                mhandler.removeMessages(duodian);
                if (!duodianC) {
                    duodianC = true;

                    // 全局变量 保存数据
                    myApplication.isRepeat = true;
                    // The picker index is stored back as the real interval. For example, number_1
                    // 4 is saved as frequenc 5. updateSaveArry then copies the chip flags into
                    // weekArry and monthArry.
                    myApplication.frequenc = number_1+1;
                    myApplication.selectTypeCus = number_2;
                    myApplication.isLastMonthRepeat = select_last_month;
                    Log.e("taskdev", "myApplication.isLastMonthRepeat " + myApplication.isLastMonthRepeat);

                    //保存选中的 week,month
                    updateSaveArry();
                    //更新主界面的显示
                    if(myApplication.isNewTaskActivity) {
                        // The display string is taken from the text already on screen. Daily and
                        // monthly use cus_month_text as it is.
                        if(myApplication.selectTypeCus == 0) {
                            myApplication.showRepeatStr = cus_month_text.getText().toString();
                        }else if(myApplication.selectTypeCus == 1) {
                            // Weekly joins the two week text views after a fixed prefix. For
                            // example, "every 2 weeks" and "Mon, Wed." give "Task will repeat
                            // every 2 weeks Mon, Wed.".
                            myApplication.showRepeatStr = "Task will repeat "+
                                    cus_time_text_week.getText().toString()+" "+
                                    cus_time_some_week.getText().toString();
                        }else if(myApplication.selectTypeCus == 2) {
                            myApplication.showRepeatStr = cus_month_text.getText().toString();
                        }
                        // showRepeatStr and the other shared fields are already set when the
                        // host's updateCustomRepeat runs.
                        newTaskActivity.updateCustomRepeat();
                    }
                    // Detail-screen host. It gets the same string-building steps and the same
                    // callback as the new-task host.
                    if(myApplication.isTaskDetailActivity) {
                        if(myApplication.selectTypeCus == 0) {
                            myApplication.showRepeatStr = cus_month_text.getText().toString();
                        }else if(myApplication.selectTypeCus == 1) {
                            myApplication.showRepeatStr = "Task will repeat "+
                                    cus_time_text_week.getText().toString()+" "+
                                    cus_time_some_week.getText().toString();
                        }else if(myApplication.selectTypeCus == 2) {
                            myApplication.showRepeatStr = cus_month_text.getText().toString();
                        }
                        taskDetailActivity.updateCustomRepeat();
                    }

                    // The close goes through the guarded slide-out, the same path as Cancel, back
                    // and outside taps.
                    dimissDialog2();
                }
                mhandler.sendEmptyMessageDelayed(duodian, 500);
                break;
            // Toggles the last-day flag and edits the current cus_month_text in place. The flag is
            // saved to MyApplication only when Done is pressed.
            case R.id.last_month_layout:
                if(!select_last_month){
                    select_last_month = true;
                    last_month_sel.setBackgroundResource(R.mipmap.selected);
                    String str = cus_month_text.getText().toString();
                    // Drops the final character, expected to be the closing ".", and appends the
                    // 31-character suffix. For example, "…on 5th." becomes "…on 5th and the last
                    // day of the month.".
                    String str_other = str.substring(0,str.length() - 1);
                    String new_str = str_other + " and the last day of the month.";
                    if (Build.VERSION.SDK_INT > 23&&new_str.length()>0) {
                        SpannableString spannableString = new SpannableString(new_str);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF5D4F"));
                        // The recoloured string keeps the colour span from index 17 on API 24 and
                        // above, like updateTextAll.
                        spannableString.setSpan(colorSpan, 17, new_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        cus_month_text.setText(spannableString);
                    } else {
                        cus_month_text.setText(new_str);
                    }
                }else {
                    select_last_month = false;
                    last_month_sel.setBackgroundResource(R.mipmap.unselect);
                    String str = cus_month_text.getText().toString();
                    // Removes the 31-character suffix " and the last day of the month." and puts
                    // back a single period. For example, "…on 5th and the last day of the month."
                    // becomes "…on 5th.".
                    String str_other = str.substring(0,str.length() - 31);
                    String new_str = str_other + ".";
                    if (Build.VERSION.SDK_INT > 23&&new_str.length()>0) {
                        SpannableString spannableString = new SpannableString(new_str);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF5D4F"));
                        spannableString.setSpan(colorSpan, 17, new_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        cus_month_text.setText(spannableString);
                    } else {
                        cus_month_text.setText(new_str);
                    }
                }
                break;

            case R.id.week_1:
                // getWeekArr refreshes weekCount and chooseWeek before the guard reads them.
                getWeekArr();
                // A tap is accepted when more than one weekday is selected, or when the only one
                // selected is a different day. For example, with only Sunday selected, tapping
                // week_1 does nothing, so one day always stays selected.
                if (weekCount > 1 || (weekCount == 1 && chooseWeek != 1)) {
                    if(select_week_1) {
                        select_week_1 = false;
                        week_1.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_week_1 = true;
                        week_1.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    // Recomputes and redraws the summary after an accepted toggle. A rejected tap
                    // leaves both the text and the chips as they are.
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.week_2:
                getWeekArr();
                if (weekCount > 1 || (weekCount == 1 && chooseWeek != 2)) {
                    if(select_week_2) {
                        select_week_2 = false;
                        week_2.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_week_2 = true;
                        week_2.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            // Tuesday's chip. For example, if only Friday (6) is selected, weekCount is 1 and
            // chooseWeek is 6, so the tap selects Tuesday and the count becomes 2.
            case R.id.week_3:
                getWeekArr();
                if (weekCount > 1 || (weekCount == 1 && chooseWeek != 3)) {
                    if(select_week_3) {
                        select_week_3 = false;
                        week_3.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_week_3 = true;
                        week_3.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.week_4:
                getWeekArr();
                if (weekCount > 1 || (weekCount == 1 && chooseWeek != 4)) {
                    if(select_week_4) {
                        select_week_4 = false;
                        week_4.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_week_4 = true;
                        week_4.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.week_5:
                getWeekArr();
                // Thursday's chip. With Tuesday and Thursday selected, weekCount is 2, so the tap
                // clears Thursday and leaves Tuesday as the sole day.
                if (weekCount > 1 || (weekCount == 1 && chooseWeek != 5)) {
                    if(select_week_5) {
                        select_week_5 = false;
                        week_5.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_week_5 = true;
                        week_5.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.week_6:
                getWeekArr();
                if (weekCount > 1 || (weekCount == 1 && chooseWeek != 6)) {
                    if(select_week_6) {
                        select_week_6 = false;
                        week_6.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_week_6 = true;
                        week_6.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.week_7:
                getWeekArr();
                // Saturday's chip, the highest weekday number. Because chooseWeek holds the
                // largest selection, Saturday alone gives chooseWeek 7, and the guard then rejects
                // clearing it.
                if (weekCount > 1 || (weekCount == 1 && chooseWeek != 7)) {
                    if(select_week_7) {
                        select_week_7 = false;
                        week_7.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_week_7 = true;
                        week_7.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_1:
                // getMonthArr refreshes monthCount and chooseMonth so the guard sees the selection
                // as it is at this tap.
                getMonthArr();
                // Same rule as the weekday chips, applied to month days. For example, with only
                // day 1 selected, tapping month_1 is ignored, while with days 1 and 8 selected it
                // clears day 1.
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 1)) {
                    if(select_month_1) {
                        select_month_1 = false;
                        month_1.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_1 = true;
                        month_1.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    // Refreshes the summary. The month text only changes while number_2 is 2,
                    // although the chip flag is toggled in any mode.
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_2:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 2)) {
                    if(select_month_2) {
                        select_month_2 = false;
                        month_2.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_2 = true;
                        month_2.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_3:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 3)) {
                    if(select_month_3) {
                        select_month_3 = false;
                        month_3.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_3 = true;
                        month_3.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_4:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 4)) {
                    if(select_month_4) {
                        select_month_4 = false;
                        month_4.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_4 = true;
                        month_4.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_5:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 5)) {
                    if(select_month_5) {
                        select_month_5 = false;
                        month_5.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_5 = true;
                        month_5.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_6:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 6)) {
                    if(select_month_6) {
                        select_month_6 = false;
                        month_6.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_6 = true;
                        month_6.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_7:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 7)) {
                    if(select_month_7) {
                        select_month_7 = false;
                        month_7.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_7 = true;
                        month_7.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_8:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 8)) {
                    if(select_month_8) {
                        select_month_8 = false;
                        month_8.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_8 = true;
                        month_8.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_9:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 9)) {
                    if(select_month_9) {
                        select_month_9 = false;
                        month_9.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_9 = true;
                        month_9.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_10:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 10)) {
                    if(select_month_10) {
                        select_month_10 = false;
                        month_10.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_10 = true;
                        month_10.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_11:
                getMonthArr();
                // Day 11. If day 11 is the only selected day, chooseMonth is 11 and the tap is
                // refused. Otherwise it flips select_month_11 and its chip.
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 11)) {
                    if(select_month_11) {
                        select_month_11 = false;
                        month_11.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_11 = true;
                        month_11.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_12:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 12)) {
                    if(select_month_12) {
                        select_month_12 = false;
                        month_12.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_12 = true;
                        month_12.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_13:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 13)) {
                    if(select_month_13) {
                        select_month_13 = false;
                        month_13.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_13 = true;
                        month_13.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_14:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 14)) {
                    if(select_month_14) {
                        select_month_14 = false;
                        month_14.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_14 = true;
                        month_14.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_15:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 15)) {
                    if(select_month_15) {
                        select_month_15 = false;
                        month_15.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_15 = true;
                        month_15.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_16:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 16)) {
                    if(select_month_16) {
                        select_month_16 = false;
                        month_16.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_16 = true;
                        month_16.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_17:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 17)) {
                    if(select_month_17) {
                        select_month_17 = false;
                        month_17.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_17 = true;
                        month_17.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_18:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 18)) {
                    if(select_month_18) {
                        select_month_18 = false;
                        month_18.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_18 = true;
                        month_18.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_19:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 19)) {
                    if(select_month_19) {
                        select_month_19 = false;
                        month_19.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_19 = true;
                        month_19.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_20:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 20)) {
                    if(select_month_20) {
                        select_month_20 = false;
                        month_20.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_20 = true;
                        month_20.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_21:
                getMonthArr();
                // Day 21. Selecting it alongside day 1 makes the summary read "1st, 21st", since
                // updateTextMonth orders by the sorted list.
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 21)) {
                    if(select_month_21) {
                        select_month_21 = false;
                        month_21.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_21 = true;
                        month_21.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_22:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 22)) {
                    if(select_month_22) {
                        select_month_22 = false;
                        month_22.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_22 = true;
                        month_22.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_23:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 23)) {
                    if(select_month_23) {
                        select_month_23 = false;
                        month_23.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_23 = true;
                        month_23.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_24:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 24)) {
                    if(select_month_24) {
                        select_month_24 = false;
                        month_24.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_24 = true;
                        month_24.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_25:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 25)) {
                    if(select_month_25) {
                        select_month_25 = false;
                        month_25.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_25 = true;
                        month_25.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_26:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 26)) {
                    if(select_month_26) {
                        select_month_26 = false;
                        month_26.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_26 = true;
                        month_26.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_27:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 27)) {
                    if(select_month_27) {
                        select_month_27 = false;
                        month_27.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_27 = true;
                        month_27.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_28:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 28)) {
                    if(select_month_28) {
                        select_month_28 = false;
                        month_28.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_28 = true;
                        month_28.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_29:
                getMonthArr();
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 29)) {
                    if(select_month_29) {
                        select_month_29 = false;
                        month_29.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_29 = true;
                        month_29.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_30:
                getMonthArr();
                // Day 30. The flag is set regardless of month length; the rule stores the number
                // as chosen.
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 30)) {
                    if(select_month_30) {
                        select_month_30 = false;
                        month_30.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_30 = true;
                        month_30.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
            case R.id.month_31:
                getMonthArr();
                // Day 31, the highest day number. Alone it gives chooseMonth 31, which blocks
                // deselecting it. With other days also selected, the tap clears it.
                if (monthCount > 1 || (monthCount == 1 && chooseMonth != 31)) {
                    if(select_month_31) {
                        select_month_31 = false;
                        month_31.setBackgroundResource(R.drawable.layout_yuanjiao_bg9);
                    }else {
                        select_month_31 = true;
                        month_31.setBackgroundResource(R.drawable.layout_yuanjiao_bg10);
                    }
                    getSomeArr(number_1,number_2);
                }
                break;
        }
    }


    /******************************** duodian ****************************************/
    // 防止连续点击：500ms 后重置 duodianC
    private Handler mhandler = new Handler() {

        // Handles the delayed unlock posted by Cancel and Done. The handler is created with the
        // fragment, so it runs on the thread that constructed it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case duodian:
                    // Removes any duplicate unlock still queued before clearing the lock, so only
                    // one reset takes effect.
                    this.removeMessages(duodian);
                    // Opens Cancel and Done for the next press.
                    duodianC = false;
                    break;
            }

        }
    };

    /**
     * Message code that identifies the unlock message. It is only matched against itself in
     * mhandler and the two button cases.
     */
    private static final int duodian = 1963;


}
