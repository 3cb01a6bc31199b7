/*
 * Shows a month calendar as a dialog that slides up from the bottom of one of three host screens.
 * The user can pick a date or a shortcut day, or go on to a time picker, and the result is written
 * into the shared application object. Flags on that object say which host is active, and a second
 * mode picks a repeat end date instead of the task date. Opening captures the current date and
 * time so a tap outside or the back key can restore them, while done copies the picked date over
 * and asks the host to refresh. On each start a worker thread loads the dates of undeleted tasks,
 * and a handler message then marks those days on the calendar.
 */
package com.evvovo.gotasks.ui.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.calendar.Utils;
import com.evvovo.gotasks.calendar.component.CalendarAttr;
import com.evvovo.gotasks.calendar.component.CalendarViewAdapter;
import com.evvovo.gotasks.calendar.interf.OnSelectDateListener;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.calendar.view.CalendarView;
import com.evvovo.gotasks.calendar.view.MonthPager;
import com.evvovo.gotasks.calendarUI.CustomDayView;
import com.evvovo.gotasks.ui.activity.MulSelectActivity;
import com.evvovo.gotasks.ui.activity.NewTaskActivity;
import com.evvovo.gotasks.ui.activity.TaskDetailActivity;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.evvovo.gotasks.utils.statusBar.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 从底部弹出的选择日期的DialogFragment，看起来像是Dialog
 */
public class CalendarDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Guard for dimissDialog: set when the slide-down starts and cleared only when it ends, so
     * repeated close requests during the 100 ms animation start no second animation.
     */
    private boolean isClick = false;
    /**
     * Shared state read and written throughout: the host flags, the selected and end dates, the
     * chosen time and the mode flags that steer every branch below.
     */
    MyApplication myApplication = MyApplication.getInstance();
    private View mView;
    private Animation mOutSlide;
    private Animation mIntoSlide;
    /**
     * The dialog window's decor view; its touch listener treats a finger lifted outside the
     * content as a cancel.
     */
    private View mDecorView;
    private RelativeLayout cancel;
    private RelativeLayout calen_done;
    /**
     * Dimming overlays that live in the host activity's layout, not in this dialog; each is shown
     * or hidden only when its matching host flag is set.
     */
    private View bg_tranparent;
    private View bg_tranparent_detail;
    /**
     * Built by initListener and passed to the adapter, so it must exist before the adapter is
     * constructed.
     */
    private OnSelectDateListener onSelectDateListener;
    private LinearLayout nextMonthBtn;
    private LinearLayout lastMonthBtn;
    private TextView yearMonth;
    private RelativeLayout backToday;
    private CalendarViewAdapter calendarAdapter;
    private MonthPager monthPager;
    /**
     * Replaced from the adapter on each page change and indexed by page position modulo its size.
     */
    private ArrayList<CalendarView> currentCalendarViews = new ArrayList<CalendarView>();
    /**
     * Date picked during this showing by a day tap, a page change or a shortcut; null means
     * nothing was picked, and done then leaves the stored selection untouched.
     */
    private CalendarDate currentDate;
    /**
     * Recorded on every page change.
     */
    private int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;
    /**
     * Both are assigned on the worker thread that loads task dates.
     */
    private SQLiteDatabase database;
    private DBManager manager;
    private TaskListRunnable taskListRunnable;
    /**
     * Message sent by the worker thread once task dates are loaded; handled on the handler's
     * thread by marking the calendar.
     */
    private static final int task_show_one = 4001;
    /**
     * Filled on the worker thread and read by markEvents only after the task_show_one message
     * arrives; cleared at the start of each load.
     */
    private List<TaskBean> timeList = new ArrayList<TaskBean>();
    private RelativeLayout calen_tommorrow;
    private RelativeLayout calen_weekend;
    private RelativeLayout choose_time_layout1;
    private RelativeLayout choose_time_layout2;
    private LinearLayout date_X;
    private TextView date_time2;
    private RelativeLayout choose_title;
    private FrameLayout date_frag;
    private TextView ch_date_title;
    private RelativeLayout attention_layout;
    private TextView som_save;//颜色表示是否可保存
    private TextView one;
    private TextView two;
    private TextView three;
    private TextView four;
    /**
     * Starts as Monday and is replaced by initWeekAttr, which onStart calls before the adapter is
     * built, so the adapter sees the configured week start.
     */
    private CalendarAttr.WeekArrayType weekArrayType = CalendarAttr.WeekArrayType.Monday;
    private LinearLayout calen_parent;
    /**
     * Cleared by a duodianm message posted 200 ms after each guarded tap; every further tap
     * removes the pending message and posts a new one, so the guard holds until taps stop for 200
     * ms.
     */
    private boolean duodianC = false; // 防止多点的标志
    private static final int duodianm = 1005; // 防止多点消息
    private TextView five;
    private TextView six;
    private TextView seven;
    /**
     * Date that was selected when the dialog opened (task date or end date, by mode); restored on
     * an outside tap or the back key.
     */
    private CalendarDate mParentDate;
    /**
     * Time text stored when the dialog opened, restored together with mParentDate.
     */
    private String mParentTime = "";
    /**
     * Host references set in initData from the host flags and released in onDetach; done uses
     * whichever is non-null to push the result back.
     */
    private NewTaskActivity newTaskActivity;
    private TaskDetailActivity taskDetailActivity;
    private MulSelectActivity mulSelectActivity;
    private View bg_tranparent_mulse;
    private static final int setCtime = 2001; //弹出时间选择

    /**
     * Handler built with the no-argument constructor, so it is bound to the looper of the thread
     * that creates the fragment; the worker's message is therefore handled there, not on the
     * worker.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Ends the double-tap guard.
                case duodianm:
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
                case task_show_one:
                    // Drops any queued duplicate so one load leads to one marking pass.
                    removeMessages(task_show_one);
                    markEvents();
                    break;
                case setCtime:
                    // The flags are checked independently, so each host flag that is set gets the
                    // time dialog. The reference is dropped right after use. A date picked here
                    // goes with it, since the time dialog's done shows the selected date.
                    if (currentDate != null) myApplication.setSelectDate(currentDate);
                    if (myApplication.isNewTaskActivity) {
                        // If onDetach already cleared the field the host is looked up again; once
                        // the fragment is detached getActivity returns null and the call is
                        // skipped.
                        if (newTaskActivity == null) newTaskActivity = (NewTaskActivity) getActivity();
                        if (newTaskActivity != null) newTaskActivity.setCTimeDialog();
                        newTaskActivity = null; //变量置空
                    }
                    if (myApplication.isTaskDetailActivity) {
                        if (taskDetailActivity == null) taskDetailActivity = (TaskDetailActivity) getActivity();
                        if (taskDetailActivity != null) taskDetailActivity.setCTimeDialog();
                        taskDetailActivity = null; //变量置空
                    }
                    if (myApplication.isMulSelectActivity) {
                        if (mulSelectActivity == null) mulSelectActivity = (MulSelectActivity) getActivity();
                        if (mulSelectActivity != null) mulSelectActivity.setCTimeDialog();
                        mulSelectActivity = null; //变量置空
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Inflates the dialog layout, looks up its views and the host overlays, then positions the
     * window. The overlay lookups search the host activity, so only the id that exists in the
     * current host's layout gives a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.calendar_dialog_layout, container, false);

        cancel = (RelativeLayout) mView.findViewById(R.id.calen_cancel);
        bg_tranparent = getActivity().findViewById(R.id.new_task_translate);
        bg_tranparent_detail = getActivity().findViewById(R.id.detail_translate);
        bg_tranparent_mulse = getActivity().findViewById(R.id.mul_select_translate);
        calen_parent = (LinearLayout) mView.findViewById(R.id.calen_parent);
        monthPager = (MonthPager) mView.findViewById(R.id.calenda_dialog_view);
        backToday = (RelativeLayout) mView.findViewById(R.id.calen_today);
        nextMonthBtn = (LinearLayout) mView.findViewById(R.id.dia_next_month);
        lastMonthBtn = (LinearLayout) mView.findViewById(R.id.dia_last_month);
        yearMonth = (TextView) mView.findViewById(R.id.dia_date);
        calen_tommorrow = (RelativeLayout) mView.findViewById(R.id.calen_tommor);
        calen_weekend = (RelativeLayout) mView.findViewById(R.id.calen_weekend);
        choose_time_layout1 = (RelativeLayout) mView.findViewById(R.id.date_time_layout1);
        choose_time_layout2 = (RelativeLayout) mView.findViewById(R.id.date_time_layout2);
        date_time2 = (TextView) mView.findViewById(R.id.date_time2);
        date_X = (LinearLayout) mView.findViewById(R.id.date_X);
        calen_done = (RelativeLayout) mView.findViewById(R.id.calen_done);
        attention_layout = (RelativeLayout) mView.findViewById(R.id.attention_layout);
        som_save = (TextView) mView.findViewById(R.id.som_save);
        choose_title = (RelativeLayout) mView.findViewById(R.id.choose_title);
        date_frag = (FrameLayout) mView.findViewById(R.id.date_frag);
        ch_date_title = (TextView) mView.findViewById(R.id.ch_date_tilte);

        // Seven weekday header labels, filled in display order by initWeekAttr.
        one = (TextView) mView.findViewById(R.id.zone2);
        two = (TextView) mView.findViewById(R.id.ztwo2);
        three = (TextView) mView.findViewById(R.id.zthree2);
        four = (TextView) mView.findViewById(R.id.zfour2);
        five = (TextView) mView.findViewById(R.id.zfive2);
        six = (TextView) mView.findViewById(R.id.zsix2);
        seven = (TextView) mView.findViewById(R.id.zseven2);

        // Window attributes are set here, after the views exist and before the view is returned.
        initDialogView();
        return mView;
    }

    /**
     * Routes every button in the dialog to onClick. It runs on each onStart; setting a listener
     * again simply replaces the previous one.
     */
    private void initButton() {

        backToday.setOnClickListener(this);
        calen_tommorrow.setOnClickListener(this);
        calen_weekend.setOnClickListener(this);
        nextMonthBtn.setOnClickListener(this);
        lastMonthBtn.setOnClickListener(this);
        choose_time_layout1.setOnClickListener(this);
        choose_time_layout2.setOnClickListener(this);
        date_X.setOnClickListener(this);
        calen_done.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    /**
     * Picks the date whose month is shown in the header, then builds the day listener, the adapter
     * and the pager in that order. Normal mode uses the selected date, defaulting to today and
     * storing it; end-date mode uses the stored end date, seeding it from the start date when none
     * exists.
     */
    private void initCalendarView() {
        Log.e("initCalendarView", "selectDate= " + myApplication.getSelectDate());
        if (myApplication.fromRepeatEnd == false) { //不是从重复精细设置过来的
            if (myApplication.getSelectDate() == null) {
                CalendarDate toDay = new CalendarDate();
                String monStr = UIUtils.getMonthStrLong(toDay.getMonth());
                yearMonth.setText(monStr + " " + toDay.getYear());
                // initData already ran in onViewCreated, so mParentDate still holds null here; an
                // outside tap or back therefore restores the selection to null rather than to
                // today.
                myApplication.setSelectDate(toDay);
            } else {
                CalendarDate toDay = myApplication.getSelectDate();
                String monStr = UIUtils.getMonthStrLong(toDay.getMonth());
                yearMonth.setText(monStr + " " + toDay.getYear());
            }
        } else {//从重复精细设置过来的
            if (myApplication.endSelectDate == null) {
                CalendarDate toDay = myApplication.getSelectDate(); // 选择了重复的天数后，到重复设置页面结束时间的初始选择日期
                String monStr = UIUtils.getMonthStrLong(toDay.getMonth());
                yearMonth.setText(monStr + " " + toDay.getYear());
                // The start date becomes the initial end date, while mParentDate captured the
                // earlier null, so cancelling by outside tap or back clears the end date again.
                myApplication.endSelectDate = myApplication.getSelectDate();
            } else {
                CalendarDate toDay = myApplication.endSelectDate; //如果选过结束日期，则取已选择的结束日期，用于显示在月日历上
                String monStr = UIUtils.getMonthStrLong(toDay.getMonth());
                yearMonth.setText(monStr + " " + toDay.getYear());
            }
        }

        initListener();
        // The adapter receives the listener and the week order set just before, so initListener
        // and initWeekAttr must both run first.
        CustomDayView cdv3 = new CustomDayView(getActivity(), R.layout.custom_day);
        calendarAdapter = new CalendarViewAdapter(getActivity(), onSelectDateListener, weekArrayType, cdv3);

        initMonthPager();

    }

    /**
     * Tapping a day updates the picked date; tapping a day of an adjacent month pages the pager by
     * the given offset.
     */
    private void initListener() {

        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                //按偏移量切换月份
                monthPager.selectOtherMonth(offset);
            }
        };
    }

    /**
     * Records the tapped date and updates the header. In normal mode it highlights the matching
     * shortcut and, for the detail host, colours the save text by canSave2. In end-date mode it
     * greys the save text when the picked day ends before the start day.
     */
    private void refreshClickDate(CalendarDate date) {
        Log.e("calendaDialog", "refreshClickDate= " + date);
        currentDate = date;
        String monStr = UIUtils.getMonthStrLong(currentDate.getMonth());
        yearMonth.setText(monStr + " " + currentDate.getYear());
        if (myApplication.fromRepeatEnd == false) {
            CalendarDate tomm = Utils.getTommor(new CalendarDate());
            CalendarDate sat = Utils.getSaturday(new CalendarDate());

            // The order matters only for display: today is checked first, then tomorrow, then the
            // Saturday shortcut, and any other date clears all three highlights.
            if (date.equals(new CalendarDate())) {
                backToday.setBackgroundResource(R.drawable.layout_yuanjiao_bg2);
                calen_tommorrow.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
                calen_weekend.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
            } else if (date.equals(tomm)) {
                backToday.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
                calen_tommorrow.setBackgroundResource(R.drawable.layout_yuanjiao_bg2);
                calen_weekend.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
            } else if (date.equals(sat)) {
                backToday.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
                calen_tommorrow.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
                calen_weekend.setBackgroundResource(R.drawable.layout_yuanjiao_bg2);
            } else {
                backToday.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
                calen_tommorrow.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
                calen_weekend.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
            }

            // taskDetailActivity is set in initData only for this host flag, which is also the
            // condition checked here.
            if (myApplication.isTaskDetailActivity) {
                if (taskDetailActivity.canSave2()) {
                    som_save.setTextColor(getResources().getColor(R.color.juse));
                } else {
                    som_save.setTextColor(getResources().getColor(R.color.anhui));
                }
            }
        } else {
            if (myApplication.getSelectDate() != null && myApplication.endSelectDate != null) {
                // Both dates go through their yyyy-MM-dd text and the end of that day, so only the
                // calendar day counts: picking the start day itself keeps the juse colour, and the
                // day before gives anhui.
                Long pend = UIUtils.getDayEnd(UIUtils.StringTotimeStamp(currentDate.toString(), "yyyy-MM-dd")); //选择的天
                Long mPend = UIUtils.getDayEnd(UIUtils.StringTotimeStamp(myApplication.getSelectDate().toString(), "yyyy-MM-dd")); //初始的天
                if (pend < mPend) {
                    som_save.setTextColor(getResources().getColor(R.color.anhui));
                } else {
                    som_save.setTextColor(getResources().getColor(R.color.juse));
                }
            }

        }

    }

    /**
     * Attaches the adapter, starts on the pager's current-day index, and fades neighbouring pages
     * while swiping.
     */
    private void initMonthPager() {
        monthPager.setAdapter(calendarAdapter);

        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is sqrt(1 - |position|): the centred page is fully opaque, a page three
                // quarters off screen gets sqrt(0.25) = 0.5, and a page fully off screen gets 0.
                page.setAlpha((float) Math.sqrt(1 - Math.abs(position)));
            }
        });
        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("cadialog", "onPageScrolled= ");

            }

            @Override
            public void onPageSelected(int position) {
                Log.e("cadialog", "onPageSelected= ");
                mCurrentPage = position;
                // The adapter keeps a small set of reused page views, so the position wraps: with
                // three views, position 7 reads index 1.
                currentCalendarViews = calendarAdapter.getPagers();
                if (currentCalendarViews.get(position % currentCalendarViews.size()) != null) {
                    CalendarDate date = currentCalendarViews.get(position % currentCalendarViews.size()).getSeedDate();
                    // Paging alone changes the picked date to the new page's seed date, which done
                    // will then store.
                    currentDate = date;
                    String monStr = UIUtils.getMonthStrLong(currentDate.getMonth());
                    yearMonth.setText(monStr + " " + currentDate.getYear());
                    Log.e("cadialog", "日期= " + currentDate);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("cadialog", "onPageScrollStateChanged= ");
            }
        });

    }

    private void onClickBackToDayBtn() {
        refreshMonthPager();
    }

    /**
     * Stores today as the selection at once, without waiting for done, and moves the calendar to
     * it; an outside tap or back still restores the opening date.
     */
    private void refreshMonthPager() {
        CalendarDate today = new CalendarDate();
        myApplication.setSelectDate(today);
        currentDate = today;
        calendarAdapter.notifyDataChanged(today);
        //改变月份
        String monStr = UIUtils.getMonthStrLong(today.getMonth());
        yearMonth.setText(monStr + " " + today.getYear());
    }

    //点击了明天按钮
    private void onClickTommorBtn() {
        refreshTommorMonthPager();
    }

    //刷新所有月份数据，界面返回初始状态并改变年份   ---明天
    private void refreshTommorMonthPager() {
        CalendarDate today = new CalendarDate();
        CalendarDate tommor = Utils.getTommor(today);
        myApplication.setSelectDate(tommor);
        currentDate = tommor;
        calendarAdapter.notifyDataChanged(tommor);
        //改变月份
        String monStr = UIUtils.getMonthStrLong(tommor.getMonth());
        yearMonth.setText(monStr + " " + tommor.getYear());
    }


    //点击了本周六按钮
    private void onClickWeekBtn() {
        refreshWeekMonthPager();
    }

    //刷新所有月份数据，界面返回初始状态并改变年份  --- 本周六
    private void refreshWeekMonthPager() {
        CalendarDate today = new CalendarDate();
        CalendarDate nextSa = Utils.getSaturday(today);
        myApplication.setSelectDate(nextSa);
        currentDate = nextSa;
        calendarAdapter.notifyDataChanged(nextSa);
        //改变月份
        String monStr = UIUtils.getMonthStrLong(nextSa.getMonth());
        yearMonth.setText(monStr + " " + nextSa.getYear());
    }

    /**
     * Releases the host references so the detached fragment holds no activity; a later setCtime
     * message looks the host up again.
     */
    @Override
    public void onDetach() {
        newTaskActivity = null; //变量置空
        taskDetailActivity = null;
        mulSelectActivity = null;
        super.onDetach();
    }

    /**
     * Makes the window background transparent, anchors it to the bottom at full width and turns
     * off the system dim, since the host overlays do the dimming. Zero padding lets the content
     * reach the screen edges.
     */
    private void initDialogView() {
        mDecorView = getDialog().getWindow().getDecorView();
        // View.setBackground exists only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDecorView.setBackground(new ColorDrawable(0x00000000));
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.0f;
        mDecorView.setPadding(0, 0, 0, 0);
        window.setAttributes(params);

    }

    /**
     * initData must run first so the opening date and time are captured before initView and the
     * later onStart steps change the selection.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView();
        initIntAnimation();
        touchOutShowDialog(); //触摸外侧的监听
        getFocus();

    }

    /**
     * Runs each time the fragment starts: shows the overlay for the active host, colours the
     * status bar, then rebuilds the calendar, wires the buttons and starts loading task dates.
     */
    @Override
    public void onStart() {
        super.onStart();
        getFocus();
        Log.e("calenDialog", "onStart");
        if (myApplication.isNewTaskActivity) bg_tranparent.setVisibility(View.VISIBLE);
        if (myApplication.isTaskDetailActivity) bg_tranparent_detail.setVisibility(View.VISIBLE);
        if (myApplication.isMulSelectActivity) bg_tranparent_mulse.setVisibility(View.VISIBLE);
        StatusBarUtil.setStatusBarColor(this.getActivity(), getResources().getColor(R.color.na_color));

        // Must precede initCalendarView, which builds the adapter from weekArrayType.
        initWeekAttr();
        initCalendarView();
        initButton();
        readInboxListData();
    }

    /**
     * Sets the seven header labels in display order, first argument leftmost.
     */
    private void setWeekTitle(String o, String t, String tt, String th, String f, String fi, String s) {
        one.setText(o);
        two.setText(t);
        three.setText(tt);
        four.setText(th);
        five.setText(f);
        six.setText(fi);
        seven.setText(s);
    }

    /**
     * Maps weekStart "1" to "7" onto Sunday through Saturday and rotates the labels to match, for
     * example "3" gives Tuesday with TU first and MO last. Any other value keeps the previous week
     * type and the layout's labels.
     */
    private void initWeekAttr() {
        if (myApplication.weekStart.equals("1")) {  //星期天开始
            weekArrayType = CalendarAttr.WeekArrayType.Sunday;
            setWeekTitle("SU", "MO", "TU", "WE", "TH", "FR", "SA");
        }
        if (myApplication.weekStart.equals("2")) {  //星期一开始
            weekArrayType = CalendarAttr.WeekArrayType.Monday;
            setWeekTitle("MO", "TU", "WE", "TH", "FR", "SA", "SU");
        }
        if (myApplication.weekStart.equals("3")) {  //星期二开始
            weekArrayType = CalendarAttr.WeekArrayType.Tuesday;
            setWeekTitle("TU", "WE", "TH", "FR", "SA", "SU", "MO");
        }
        if (myApplication.weekStart.equals("4")) { //星期三开始
            weekArrayType = CalendarAttr.WeekArrayType.Wednesday;
            setWeekTitle("WE", "TH", "FR", "SA", "SU", "MO", "TU");
        }
        if (myApplication.weekStart.equals("5")) { //星期四开始
            weekArrayType = CalendarAttr.WeekArrayType.Thursday;
            setWeekTitle("TH", "FR", "SA", "SU", "MO", "TU", "WE");
        }
        if (myApplication.weekStart.equals("6")) {  //星期五开始
            weekArrayType = CalendarAttr.WeekArrayType.Friday;
            setWeekTitle("FR", "SA", "SU", "MO", "TU", "WE", "TH");
        }
        if (myApplication.weekStart.equals("7")) { //星期六开始
            weekArrayType = CalendarAttr.WeekArrayType.Saturday;
            setWeekTitle("SA", "SU", "MO", "TU", "WE", "TH", "FR");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume; nothing here resets it.
        myApplication.isSmallCalendar = true;
        if (myApplication.fromRepeatEnd == true) { //从重复界面过来选择结束时间（精确设置），则不显示时间选择布局，显示结束日期文字
            initFromRepeat();
        } else {
            updateTimeText();
        }

    }

    /**
     * End-date mode: retitles the dialog and hides the whole time section, so no time can be
     * chosen there.
     */
    private void initFromRepeat() {
        ch_date_title.setText("Choose end date");
        date_frag.setVisibility(View.GONE);
        choose_title.setVisibility(View.GONE);
        choose_time_layout1.setVisibility(View.GONE);
        choose_time_layout2.setVisibility(View.GONE);


    }

    /**
     * Hides the host overlay while paused; onStart shows it again when the dialog returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (myApplication.isNewTaskActivity) bg_tranparent.setVisibility(View.GONE);
        if (myApplication.isTaskDetailActivity)
            bg_tranparent_detail.setVisibility(View.GONE);
        if (myApplication.isMulSelectActivity)
            bg_tranparent_mulse.setVisibility(View.GONE);

    }


    /**
     * Cancels both slide animations, puts the host back to a translucent, immersive status bar and
     * hides the overlay in case the dialog went away without the slide-down.
     */
    @Override
    public void onDestroy() {
        if (mIntoSlide != null) {
            mIntoSlide.cancel();
        }
        if (mOutSlide != null) {
            mOutSlide.cancel();
        }

        // 修改状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        StatusBarUtil.setImmersiveStatusBar(getActivity(), true);
        if (myApplication.isNewTaskActivity) bg_tranparent.setVisibility(View.GONE);
        if (myApplication.isTaskDetailActivity) bg_tranparent_detail.setVisibility(View.GONE);
        if (myApplication.isMulSelectActivity) bg_tranparent_mulse.setVisibility(View.GONE);
        super.onDestroy();

    }


    /**
     * Captures the host reference for each set flag and snapshots the date and time that outside
     * tap or back will restore; in end-date mode the snapshot is the end date.
     */
    private void initData() {
        if (myApplication.isNewTaskActivity) newTaskActivity = (NewTaskActivity) getActivity();
        if (myApplication.isTaskDetailActivity) taskDetailActivity = (TaskDetailActivity) getActivity();
        if (myApplication.isMulSelectActivity) mulSelectActivity = (MulSelectActivity) getActivity();

        if (myApplication.fromRepeatEnd == false) {
            mParentDate = myApplication.getSelectDate();
        } else {
            mParentDate = myApplication.endSelectDate;
        }
        mParentTime = myApplication.mtime;
        currentDate = null; // nothing picked yet in this showing
    }

    /**
     * Sets the opening shortcut highlight and the repeat notice. Today is highlighted when nothing
     * is selected or the selection is today, tomorrow when the selection is tomorrow; end-date
     * mode highlights neither.
     */
    private void initView() {

        CalendarDate toDay = new CalendarDate();
        CalendarDate tomm = Utils.getTommor(toDay);
        if (myApplication.fromRepeatEnd == false) {
            if (myApplication.getSelectDate() == null || myApplication.getSelectDate().equals(toDay)) {
                backToday.setBackgroundResource(R.drawable.layout_yuanjiao_bg2);
            }
            if (myApplication.getSelectDate() != null && myApplication.getSelectDate().equals(tomm)) {
                calen_tommorrow.setBackgroundResource(R.drawable.layout_yuanjiao_bg2);
            }
        }

        // A clickable content root consumes touches inside the dialog, so they never reach the
        // decor view's listener that treats a finger lift as an outside tap.
        calen_parent.setClickable(true);

        // The notice shows only in normal mode, for a repeating task, on the detail host.
        if (myApplication.fromRepeatEnd == false && myApplication.isRepeat) {
            if (myApplication.isTaskDetailActivity) {
                attention_layout.setVisibility(View.VISIBLE);
            } else {
                attention_layout.setVisibility(View.GONE);
            }

        } else {
            attention_layout.setVisibility(View.GONE);
        }

    }


    /**
     * Slides the content up from one full own height below to its place in 100 ms.
     */
    private void initIntAnimation() { //刚开始进入 从下向上的动画效果
        if (mIntoSlide != null) mIntoSlide.cancel();
        mIntoSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mIntoSlide.setDuration(100);
        mIntoSlide.setFillAfter(true); //设置动画结束时停留在结束位置
        mIntoSlide.setFillEnabled(true); // 设置动画结束后保持当前的位置不变
        mView.startAnimation(mIntoSlide);
    }

    /**
     * Entry point for every close in this class. Done can call it more than once in one tap when
     * several host references are set; the isClick guard turns the extra calls into no-ops.
     */
    public void dimissDialog() {
        if (isClick) {
            return;
        }
        isClick = true;
        initOutAnimation();

    }

    /**
     * Slides the content down by its own height in 100 ms; only when that ends are the overlay
     * hidden and the dialog dismissed.
     */
    private void initOutAnimation() { //从上往下的消失方向的动画
        if (mOutSlide != null) mOutSlide.cancel();
        mOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mOutSlide.setDuration(100);
        mOutSlide.setFillEnabled(true);
        mOutSlide.setFillAfter(true); //设置动画结束时停留在结束位置
        mView.startAnimation(mOutSlide);

        // The listener is attached in the same call that started the animation, before its first
        // frame runs, so onAnimationEnd is still delivered.
        mOutSlide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resetting the guard here lets a later close start a new animation.
                isClick = false;
                if (myApplication.isNewTaskActivity) bg_tranparent.setVisibility(View.GONE);
                if (myApplication.isTaskDetailActivity) bg_tranparent_detail.setVisibility(View.GONE);
                if (myApplication.isMulSelectActivity) bg_tranparent_mulse.setVisibility(View.GONE);
                CalendarDialogFragment.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Any finger lift that reaches the decor view restores the opening date (or end date) and
     * time, then closes. It returns true for every event, so the decor view consumes them all.
     */
    public void touchOutShowDialog() {
        mDecorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (myApplication.fromRepeatEnd == false) {
                        myApplication.setSelectDate(mParentDate); //如果点击外侧，则还原为原始的选择日期
                    } else {
                        myApplication.endSelectDate = mParentDate;
                    }
                    myApplication.mtime = mParentTime;
                    dimissDialog();
                }
                return true;
            }
        });
    }

    /**
     * Makes the root view focusable in touch mode and takes focus so it receives key events;
     * called again in onStart to regain focus.
     */
    private void getFocus() { //点击手机的back键消失
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release counts, and only while the dialog is showing; it then
                // restores the opening values like an outside tap and consumes the key.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.e("onKey", "back键 getDialog().isShowing()1 = " + getDialog().isShowing());
                    if (getDialog().isShowing()) {
                        if (myApplication.fromRepeatEnd == false) {
                            myApplication.setSelectDate(mParentDate); //如果BACK键，则还原为原始的选择日期
                        } else {
                            myApplication.endSelectDate = mParentDate;
                        }
                        myApplication.mtime = mParentTime;
                        dimissDialog();
                        return true;
                    }

                }
                return false;
            }
        });
    }

    /**
     * Resets the time section to visible, which undoes initFromRepeat, then shows either the empty
     * time row or the set time row. With the 12-hour setting, 15:05 shows as 3:05 PM, 12:07 as
     * 12:07 PM, 0:45 as 12:45 AM, and other times reuse the stored mtime text with AM or PM.
     */
    private void updateTimeText() {
        ch_date_title.setText("Choose date");
        date_frag.setVisibility(View.VISIBLE);
        choose_title.setVisibility(View.VISIBLE);
        choose_time_layout1.setVisibility(View.VISIBLE);
        choose_time_layout2.setVisibility(View.VISIBLE);
        if (myApplication.mtime.length() > 0) {
            choose_time_layout1.setVisibility(View.GONE);
            choose_time_layout2.setVisibility(View.VISIBLE);
            if (myApplication.getIs12_24tf() == 0) { // 0 是24小时制
                date_time2.setText(myApplication.mtime);
            } else {
                if (myApplication.mhour > 12) {  //PM
                    if (myApplication.mminute < 10) {
                        date_time2.setText(myApplication.mhour - 12 + ":" + "0" + myApplication.mminute + " PM");
                    } else {
                        date_time2.setText(myApplication.mhour - 12 + ":" + myApplication.mminute + " PM");
                    }

                } else if (myApplication.mhour == 12) {
                    if (myApplication.mminute < 10) {
                        date_time2.setText(myApplication.mhour + ":" + "0" + myApplication.mminute + " PM");
                    } else {
                        date_time2.setText(myApplication.mtime + " PM");
                    }

                } else { //AM
                    int amHour = myApplication.mhour == 0 ? 12 : myApplication.mhour;
                    if (myApplication.mminute < 10) {
                        date_time2.setText(amHour + ":" + "0" + myApplication.mminute + " AM");
                    } else if (myApplication.mhour == 0) {
                        date_time2.setText(amHour + ":" + myApplication.mminute + " AM");
                    } else {
                        date_time2.setText(myApplication.mtime + " AM");
                    }

                }
            }

        } else {
            choose_time_layout1.setVisibility(View.VISIBLE);
            choose_time_layout2.setVisibility(View.GONE);
        }
    }

    /**
     * Loads task dates off the main thread through the shared ThreadManager; results come back
     * through the handler.
     */
    private void readInboxListData() {
        taskListRunnable = new TaskListRunnable();
        ThreadManager.getInstance().exeute(taskListRunnable);
    }


    /**
     * Picks the database manager for the active host, reads chooseDatetime of every task with
     * isDelete 0 and a chooseDatetime above 0, so tasks without a date are skipped, then closes
     * the cursor and database and signals the handler.
     */
    private class TaskListRunnable implements Runnable {
        @Override
        public void run() {

            if (myApplication.isNewTaskActivity) manager = DBManager.getIntance(newTaskActivity);
            if (myApplication.isTaskDetailActivity) manager = DBManager.getIntance(taskDetailActivity);
            if (myApplication.isMulSelectActivity) manager = DBManager.getIntance(mulSelectActivity);

            database = manager.openDb();
            if (timeList != null) timeList.clear();
            long c = 0;
            // Both values are passed as text arguments for the two placeholders, in order.
            String[] cCon = new String[]{"0", "" + c};
            Cursor cursor = database.query("tasks", null, "isDelete=? and chooseDatetime>?", cCon, null, null, null);
            Log.e("cadialog", "TaskListRun_cursor.size= " + cursor.getCount());
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        // Only chooseDatetime is filled in each bean; markEvents reads nothing
                        // else.
                        TaskBean taskBean = new TaskBean();
                        taskBean.chooseDatetime = cursor.getLong(cursor.getColumnIndex("chooseDatetime"));
                        timeList.add(taskBean);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.e("TaskList_e", Log.getStackTraceString(e));
            } finally {
                // The cursor is closed even when reading a row throws; the error is only logged,
                // and the rows read before it are still marked.
                cursor.close();
            }

            manager.CloseDb(database);
            mhandler.sendEmptyMessage(task_show_one);

        }
    }

    /**
     * Turns each task timestamp into its calendar-day string and hands the set to the adapter as
     * marks; two tasks on the same day give one key, so that day is marked once.
     */
    private void markEvents() {
        HashMap<String, String> markData = new HashMap<>();
        for (int i = 0; i < timeList.size(); i++) {
            markData.put(UIUtils.timeStampToCD(timeList.get(i).chooseDatetime).toString(), "1");
        }
        calendarAdapter.setMarkData(markData); //关联标记界面
    }


    /**
     * Dispatches every button in the dialog. Done, the two time rows and the month arrows share
     * the duodianC guard, so a burst of taps acts once until taps stop for 200 ms.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.calen_cancel: //左上角的X，取消
                // Set elsewhere and cleared by done, so cancelling clears the dates only while
                // done has not been pressed.
                if (myApplication.isClearChooseDate) {
                    myApplication.setSelectDate(null); // 全天事件取消时清空选择的日期。
                    myApplication.endSelectDate = null;
                }
                dimissDialog();
                break;
            case R.id.calen_done:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    myApplication.isClearChooseDate = false; //点击完成后，取消时不再清空日期
                    /*设置选择的日期*/
                    if (myApplication.fromRepeatEnd == false) {
                        // The selection changes only if a date was tapped, a month paged or a
                        // shortcut chosen. Otherwise the existing selection is kept.
                        if (currentDate != null) myApplication.setSelectDate(currentDate);
                    } else { //传递结束日期
                        if (currentDate != null) myApplication.endSelectDate = currentDate;
                    }

                    // Each host reference is checked on its own. The detail host is updated and
                    // closed only when canSave2 allows it; otherwise the dialog stays open.
                    if (myApplication.fromRepeatEnd == false) { //普通点击完成按钮
                        if (newTaskActivity != null) {
                            newTaskActivity.updateChooseDate();
                            dimissDialog();
                        }

                        if (taskDetailActivity != null && taskDetailActivity.canSave2()) {
                            taskDetailActivity.updateChooseDate();
                            dimissDialog();
                        }
                        if (mulSelectActivity != null) {
                            mulSelectActivity.updateDate();
                            dimissDialog();
                        }
                    } else { //从重复设置直接点击选择日期，结束日期不早于开始日期时才生效
                        // End dates are compared by day end: an end on the start day gives e equal
                        // to c and is accepted, while a day earlier leaves the dialog open with
                        // nothing sent to the host.
                        if (newTaskActivity != null && myApplication.getSelectDate() != null && myApplication.endSelectDate != null) {
                            long e = UIUtils.getDayEnd(UIUtils.StringTotimeStamp(myApplication.endSelectDate.toString(), "yyyy-MM-dd"));
                            long c = UIUtils.getDayEnd(UIUtils.StringTotimeStamp(myApplication.getSelectDate().toString(), "yyyy-MM-dd"));
                            if (e >= c) {
                                newTaskActivity.updateRepeatEndFromDate(); //到底部周期控件的重复结束日期
                                dimissDialog();
                            }
                        }
                        if (taskDetailActivity != null && myApplication.getSelectDate() != null && myApplication.endSelectDate != null) {
                            long e = UIUtils.getDayEnd(UIUtils.StringTotimeStamp(myApplication.endSelectDate.toString(), "yyyy-MM-dd"));
                            long c = UIUtils.getDayEnd(UIUtils.StringTotimeStamp(myApplication.getSelectDate().toString(), "yyyy-MM-dd"));
                            if (e >= c) {
                                taskDetailActivity.updateRepeatEndFromDate(); //到底部周期控件的重复结束日期
                                dimissDialog();
                            }
                        }
                        // For the multi-select host the dialog just closes; the end date stored
                        // above stays in the application object.
                        if (mulSelectActivity != null) {
                            dimissDialog();
                        }
                    }

                }
                // Posted on every tap, guarded or not, so the guard clears 200 ms after the last
                // tap.
                mhandler.sendEmptyMessageDelayed(duodianm, 200);
                break;
            case R.id.calen_today:
                // Shortcuts set the highlight directly, since no day tap goes through
                // refreshClickDate.
                backToday.setBackgroundResource(R.drawable.layout_yuanjiao_bg2);
                calen_tommorrow.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
                calen_weekend.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
                onClickBackToDayBtn();
                break;
            case R.id.calen_tommor:
                backToday.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
                calen_tommorrow.setBackgroundResource(R.drawable.layout_yuanjiao_bg2);
                calen_weekend.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
                onClickTommorBtn();
                break;
            case R.id.calen_weekend:
                backToday.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
                calen_tommorrow.setBackgroundResource(R.drawable.layout_yuanjiao_bg1);
                calen_weekend.setBackgroundResource(R.drawable.layout_yuanjiao_bg2);
                onClickWeekBtn();
                break;
            case R.id.date_X:
                // Clears the chosen time; the refresh then shows the empty time row.
                myApplication.mtime = "";
                myApplication.mhour = 0;
                myApplication.mminute = 0;
                updateTimeText();
                break;
            case R.id.date_time_layout1:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(getActivity(), "TASK1_C_EDIT_SELECT_DATE_TIME");
                    // The time dialog is asked for 100 ms later through setCtime while the
                    // slide-down starts, and any date picked so far goes with it.
                    mhandler.sendEmptyMessageDelayed(setCtime, 100); // 显示时间选择弹框
                    dimissDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 200);
                break;
            case R.id.date_time_layout2:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    mhandler.sendEmptyMessageDelayed(setCtime, 100); // 显示时间选择弹框
                    dimissDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 200);
                break;
            case R.id.dia_last_month:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    // Moves one page back from the pager's current position; with the guard, taps
                    // at 0, 150 and 300 ms move only one month, and the guard clears at 500 ms.
                    monthPager.setCurrentItem(monthPager.getCurrentPosition() - 1);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 200);
                break;
            case R.id.dia_next_month:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    monthPager.setCurrentItem(monthPager.getCurrentPosition() + 1);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 200);
                break;
            default:
                break;
        }
    }


}
