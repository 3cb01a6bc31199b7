/*
 * Shows a month or week calendar above the tasks that fall on the selected day, where they can be
 * completed, opened, deleted, shared or added. Each load hands a runnable to ThreadManager. The
 * runnable reads the tasks, project and completed tables, keeps single tasks dated that day plus
 * recurring tasks whose rule matches it, and posts to mhandler, whose updateAdapter puts
 * uncompleted tasks before completed ones behind a title row. Single tasks store completion in
 * isCompleted; recurring ones keep one completed-table row per day, undone by its isDelete flag.
 * The runnables and the synchronized methods lock the activity itself, and reminders go through
 * AlarmManager.
 */
package com.evvovo.gotasks.calendarUI;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.CompletedBean;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.beans.TagSimpleBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.calendar.Utils;
import com.evvovo.gotasks.calendar.component.CalendarAttr;
import com.evvovo.gotasks.calendar.component.CalendarViewAdapter;
import com.evvovo.gotasks.calendar.interf.OnSelectDateListener;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.calendar.view.CalendarView;
import com.evvovo.gotasks.calendar.view.MonthPager;
import com.evvovo.gotasks.ui.activity.AlarmReceiver;
import com.evvovo.gotasks.ui.activity.BaseActivity;
import com.evvovo.gotasks.ui.activity.MulSelectActivity;
import com.evvovo.gotasks.ui.activity.NewTaskActivity;
import com.evvovo.gotasks.ui.activity.TaskDetailActivity;
import com.evvovo.gotasks.ui.adapter.CalendarListAdapter;
import com.evvovo.gotasks.utils.CalendarDecoration;
import com.evvovo.gotasks.utils.CreateTimeComparator;
import com.evvovo.gotasks.utils.DeleteDialog;
import com.evvovo.gotasks.utils.TaskTimeComparator;
import com.evvovo.gotasks.utils.TopWindowUtils;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.UPTimeComparator;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Header and popup clicks all arrive in onClick and are told apart by view id. List row clicks go
 * through the listeners set in initEvent, and calendar taps go through the listener built in
 * initListener.
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its height is set to 270dp in initView, and that height is also where the list is scrolled
     * to whenever the month view is shown.
     */
    @BindView(R.id.monthPager)
    MonthPager monthPager;
    /**
     * Weekday header labels one to seven, written left to right by setWeekTitle in the order that
     * initWeekAttr chooses.
     */
    @BindView(R.id.zone)
    TextView one;
    @BindView(R.id.ztwo)
    TextView two;
    @BindView(R.id.zthree)
    TextView three;
    @BindView(R.id.zfour)
    TextView four;
    @BindView(R.id.zfive)
    TextView five;
    @BindView(R.id.zsix)
    TextView six;
    @BindView(R.id.zseven)
    TextView seven;
    @BindView(R.id.ca_add_inbox)
    ImageView add_task;
    @BindView(R.id.calist_more)
    ImageView calist_more;
    @BindView(R.id.calist_back)
    ImageView back;
    @BindView(R.id.calist_title)
    TextView calist_title;
    /**
     * Both are passed to Utils.scrollTo to move the list either under the full month or under a
     * single week row.
     */
    @BindView(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.calendarAc_list)
    RecyclerView rvList;
    /**
     * Rebuilt by every initData and removed again in onPause, so each resume leaves exactly one
     * decoration on rvList.
     */
    private CalendarDecoration mDecoration;
    /**
     * Refreshed from calendarAdapter.getPagers() on every page change and indexed by position
     * modulo its size, so a page position maps onto one of the adapter's views.
     */
    private ArrayList<CalendarView> currentCalendarViews = new ArrayList<>();
    /**
     * Last page index reported by onPageSelected; it starts at the pager's current-day index.
     */
    private int mCurrentPage = MonthPager.CURRENT_DAY_INDEX;
    private OnSelectDateListener onSelectDateListener;
    private CalendarViewAdapter calendarAdapter;
    /**
     * The selected day. Both runnables append " 00:00" and " 23:59" to its toString() and parse
     * the result with yyyy-MM-dd HH:mm, so that string must be a yyyy-MM-dd date.
     */
    private CalendarDate currentDate;
    /**
     * Keeps refreshMonthPager to the first time the window gains focus.
     */
    private boolean initiated = false;
    private MyApplication myApplication = MyApplication.getInstance();
    /**
     * Rows shown by calendarListAdapter: index 0 is a title row and the rest are tasks. zhuanhuan
     * clears and refills this same object, so the adapter built over it keeps seeing the current
     * rows.
     */
    private List<TaskBean> taskBeanList = new ArrayList<>();
    /**
     * Every non-deleted task read by the last load; getRepeatList filters it down to the selected
     * day.
     */
    private List<TaskBean> taskBeanListAll = new ArrayList<>();
    /**
     * Staging list. getRepeatList fills it with the day's tasks, paixu empties it and refills it
     * in display order, zhuanhuan copies it behind the title row, and selectItem rebuilds it from
     * the shown rows. After a refresh it holds exactly the visible tasks, which getSharedText and
     * the share check read.
     */
    private List<TaskBean> taskTemList = new ArrayList<>();
    /**
     * Tasks with a chooseDatetime above zero, filled only by TaskListRunnable; markEvents turns
     * them into calendar marks.
     */
    private List<TaskBean> timeList = new ArrayList<>();
    /**
     * Rebuilt by paixu on each refresh; together they split taskTemList by completion for the
     * selected day.
     */
    private List<TaskBean> completedList = new ArrayList<>();
    private List<TaskBean> unCompletedList = new ArrayList<>();
    private List<ProBean> proBeanList = new ArrayList<>();
    /**
     * All rows of the completed table, including those with isDelete 1, which findCom ignores.
     */
    private List<CompletedBean> completedBeanLisAll = new ArrayList<>();
    private Context context;
    private CalendarListAdapter calendarListAdapter;
    /**
     * Group sizes set by paixu and returned by the decoration's getSelectStatus. completeCount
     * still counts completed tasks while they are hidden.
     */
    private int completeCount = 0;
    private int unCompleteCount = 0;
    /**
     * When true, paixu leaves completed tasks out and the menu offers the show item. It is
     * mirrored into myApplication.isHideCompleted, and both are reset in onDestroy.
     */
    private boolean isHideCompleted = false;
    /**
     * Reassigned by each method that touches the database. Those methods and the runnables all
     * hold the activity's lock, so only one open-close pair runs at a time.
     */
    private DBManager manager;
    private SQLiteDatabase database;
    private PopupWindow mPopWindow;
    /**
     * Hide and show rows of the more menu; only one of them is visible, chosen from
     * isHideCompleted.
     */
    private RelativeLayout tv2, tv3;
    private PopupWindow mDelPopWindow;
    private DeleteDialog deleteDialog;
    /**
     * Task of the last long-pressed row, held until the popup's delete row is clicked.
     */
    private TaskBean delTaskBean;

    /**
     * Click guard: an accepted click sets it, and a duodianm message handled 500 ms later clears
     * it. Each click first removes the pending message and then posts a new one, so repeated taps
     * keep clicks blocked until 500 ms after the last tap.
     */
    private boolean duodianC = false;
    /**
     * Message codes for mhandler: duodianm ends the click guard, task_show refreshes the list
     * after ClickListRunnable, and task_show_one also re-marks the calendar after
     * TaskListRunnable.
     */
    private final static int duodianm = 3002;
    private static final int task_show = 3012;
    private static final int task_show_one = 3013;
    private TaskListRunnable taskListRunnable;
    private ClickListRunnable clickListRunnable;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Comparators built in initView. paixu applies mTComparator and then mCTComparator, and
     * getRepeatList sorts each task's completion rows with upTimeComparator.
     */
    private CreateTimeComparator mCTComparator;
    private TaskTimeComparator mTComparator;
    private UPTimeComparator upTimeComparator;
    /**
     * Day the calendar rows start on. initWeekAttr overwrites the Monday default, and
     * initCalendarView passes the value to each new CalendarViewAdapter.
     */
    private CalendarAttr.WeekArrayType weekArrayType = CalendarAttr.WeekArrayType.Monday;
    /**
     * Last pending intent built by setRemind.
     */
    private PendingIntent pi;
    /**
     * Null until initMonthPager adds the page listener for the first time.
     */
    private ViewPager.OnPageChangeListener pageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // Views must be bound before initView. initWeekAttr must run before onResume builds the
        // adapter with weekArrayType, and initCurrentDate sets the currentDate that the first load
        // reads.
        ButterKnife.bind(this);
        context = this;
        initView();
        initWeekAttr();
        initCurrentDate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The adapter already exists when this first runs, because onResume built it before the
        // window gained focus.
        if (hasFocus && !initiated) {
            refreshMonthPager();
            initiated = true;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("calendarActivity", "onRestart");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("calendarActivity", "onResume");
        Log.e("calendarActivity", "myApplication.selectdate= " + myApplication.getSelectDate());
        // A pending move notice from another screen is shown once and then cleared.
        if (myApplication.popTips.length() > 0) {
            TopWindowUtils.show(this, "Moved To: Project " + myApplication.popTips);
            myApplication.popTips = "";
        }
        // Both branches start a background load that posts its result to mhandler. That message is
        // handled only after onResume returns, so calendarListAdapter, built by initData below,
        // exists when updateAdapter runs. Only readInboxListData also refreshes the calendar
        // marks.
        if (isHideCompleted) {
            hideCompleted();
        } else {
            readInboxListData();
        }

        initData();
        // Publishes the selected day app-wide through myApplication.setSelectDate.
        if (currentDate != null) {
            myApplication.setSelectDate(currentDate);
        }

        // The calendar adapter and its listeners are rebuilt on every resume, after initData, so
        // that calendarListAdapter already exists for the arrow callback.
        initCalendarView();
        // The new adapter starts in month view, so the list goes back below the whole month.
        Utils.scrollTo(coordinatorLayout, rvList, monthPager.getViewHeight(), 0);

        // Matches the month view that the new adapter starts in.
        myApplication.isSmallCalendar = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("calendarActivity", "onPause");
        // Paired with the addItemDecoration that initData performs on the next resume.
        rvList.removeItemDecoration(mDecoration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("calendarActivity", "onDestroy");
        // Clears app-wide state so a later screen does not inherit this screen's move notice,
        // selected date or hide flag.
        myApplication.popTips = "";
        myApplication.setSelectDate(null);
        isHideCompleted = false;
        myApplication.isHideCompleted = false;
    }

    private void initView() {
        // Comparators are built once here and reused on every refresh.
        mCTComparator = new CreateTimeComparator();
        mTComparator = new TaskTimeComparator();
        upTimeComparator = new UPTimeComparator();
        rvList.setHasFixedSize(true);
        // 270dp converted to pixels; Utils.scrollTo uses this height to place the list below the
        // full month.
        monthPager.setViewHeight(Utils.dpi2px(context, 270));
        back.setOnClickListener(this);
        calist_more.setOnClickListener(this);
        add_task.setOnClickListener(this);
    }

    //重要逻辑  初始化 显示所有数据
    private void initData() {
        // Called on every resume. It builds a fresh layout manager, header decoration and list
        // adapter over taskBeanList, then wires the row listeners through initEvent.
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(linearLayoutManager);

        // The decoration groups rows by the text getHeaderName returns, and getSelectStatus gives
        // it the size of the row's group.
        mDecoration = new CalendarDecoration() {
            @Override
            public String getHeaderName(int pos) {
                Log.e("getHeaderName", "getHeaderName pos " + pos);
                // Out-of-range positions and the title row get an empty header name.
                if (pos >= 0 && pos < taskBeanList.size()) {
                    if (taskBeanList.size() > 0 && taskBeanList.get(pos).getItemType() != TaskBean.type_title) {
                        // A single completed task goes under "Completed". Any other single task
                        // goes under weekday text from UIUtils.weekdayStrL, a comma, and its
                        // chooseDatetime date as MMM dd, yyyy. Recurring tasks follow the same
                        // rule, but completion comes from findCom and the date from nextShowTime,
                        // which is the selected day.
                        if (taskBeanList.get(pos).isRepeat == 0) {
                            if (taskBeanList.get(pos).isCompleted == 1) {
                                return "Completed";
                            } else {
                                long the_time = taskBeanList.get(pos).chooseDatetime;
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(UIUtils.timeStampToDate(the_time));
                                return UIUtils.weekdayStrL(calendar.get(Calendar.DAY_OF_WEEK)) + "," + UIUtils.timeStampToString(the_time + "", "MMM dd, yyyy");
                            }
                        } else {
                            if (findCom(taskBeanList.get(pos).comBeanList, taskBeanList.get(pos).nextShowTime)) {
                                return "Completed";
                            } else {
                                long the_time = taskBeanList.get(pos).nextShowTime;
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(UIUtils.timeStampToDate(the_time));
                                return UIUtils.weekdayStrL(calendar.get(Calendar.DAY_OF_WEEK)) + "," + UIUtils.timeStampToString(the_time + "", "MMM dd, yyyy");
                            }
                        }
                    } else {
                        if (taskBeanList.get(pos).getItemType() == TaskBean.type_title) {
                        }
                    }
                }
                return "";
            }

            @Override
            public int getSelectStatus(int pos) {
                // Returns completeCount for rows in the completed group, unCompleteCount for the
                // others, and -1 for the title row or a bad position. Example: with two
                // uncompleted tasks and one completed task, positions 1 and 2 return 2 and
                // position 3 returns 1.
                if (pos >= 0 && pos < taskBeanList.size()) {
                    if (taskBeanList.size() > 0 && taskBeanList.get(pos).getItemType() != TaskBean.type_title) {
                        if (taskBeanList.get(pos).isRepeat == 0) {
                            if (taskBeanList.get(pos).isCompleted == 1) {
                                return completeCount;
                            } else {
                                return unCompleteCount;
                            }
                        } else {
                            if (findCom(taskBeanList.get(pos).comBeanList, taskBeanList.get(pos).nextShowTime)) {
                                return completeCount;
                            } else {
                                return unCompleteCount;
                            }
                        }
                    }
                }
                return -1;
            }
        };

        mDecoration.setOnHeaderClickListener(new CalendarDecoration.OnHeaderClickListener() {
            @Override
            public void headerClick(int pos) {
            }
        });
        rvList.addItemDecoration(mDecoration);

        // The adapter reads taskBeanList directly, so zhuanhuan's in-place refill followed by
        // notifyDataSetChanged is enough to update it.
        calendarListAdapter = new CalendarListAdapter(this, taskBeanList);
        rvList.setAdapter(calendarListAdapter);
        initEvent();
    }

    private void initEvent() {
        // A long press keeps the row's task and opens the delete popup next to the row; deletion
        // itself waits for the popup click and the confirm dialog.
        calendarListAdapter.setOnItemLongClick(new CalendarListAdapter.OnItemLongClick() {
            @Override
            public void OnItemLongClick(View view, int position) {
                //删除
                delTaskBean = new TaskBean();
                delTaskBean = taskBeanList.get(position);
                showDelPopupWindow(view, position);
            }
        });

        calendarListAdapter.setOnItemClick(new CalendarListAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                // task_choose_btn2 toggles completion for the selected day. Any other view either
                // folds the calendar (title row) or opens the task (task row).
                switch (view.getId()) {
                    case R.id.task_choose_btn2: {
                        Log.e("adapters", "task_choose_btn");
                        // Recurring task: the toggle acts on completion rows dated on
                        // nextShowTime's day, compared through UIUtils.getDayEnd. An active row
                        // (isDelete 0) is switched off. Otherwise an inactive same-day row is
                        // switched back on, and with no same-day row a new one is inserted. Only
                        // the in-memory comBeanList and the completed table change, not the task
                        // row.
                        if (taskBeanList.get(position).isRepeat != 0) {
                            //周期性任务
                            Log.e("jianche", "click repeat");
                            // First pass: isChange records that a same-day row exists, and isFind
                            // that an active one was found and switched off.
                            CompletedBean completedBean = new CompletedBean();
                            boolean isChange = false;
                            boolean isFind = false;
                            //每次点击先判断这个任务当天是否被处理过
                            for (int i = 0; i < taskBeanList.get(position).comBeanList.size(); i++) {
                                //处理过
                                if (UIUtils.getDayEnd(taskBeanList.get(position).nextShowTime) == (UIUtils.getDayEnd(taskBeanList.get(position).comBeanList.get(i).completeTimeStamp))) {
                                    isChange = true;
                                    Log.e("jianche", "11111");
                                    // Switching off an active day row reopens that occurrence; the
                                    // loop stops at the first such row.
                                    if (taskBeanList.get(position).comBeanList.get(i).isDelete == 0) {
                                        //完成了
                                        taskBeanList.get(position).comBeanList.get(i).isDelete = 1;
                                        Log.e("jianche", "2222");
                                        completedBean = taskBeanList.get(position).comBeanList.get(i);
                                        isFind = true;
                                        break;
                                    }
                                }
                            }
                            // The switched-off row is written back by completedId through
                            // upCompletedBean.
                            if (isFind) {
                                Log.e("jianche", "161616");
                                //当前处理过，并且原来完成了
                                upCompletedBean(completedBean);
                            } else {
                                if (!isFind) {
                                    Log.e("jianche", "4444= " + UIUtils.timeStampToString(taskBeanList.get(position).nextShowTime + "", "yyyy-MM_dd"));
                                    // Same-day rows exist but all of them are off, so the first
                                    // one is reused and switched on again, and the day keeps a
                                    // single completedId.
                                    if (isChange) {
                                        Log.e("jianche", "77777");
                                        for (int i = 0; i < taskBeanList.get(position).comBeanList.size(); i++) {
                                            //处理过
                                            if (UIUtils.getDayEnd(taskBeanList.get(position).nextShowTime) == (UIUtils.getDayEnd(taskBeanList.get(position).comBeanList.get(i).completeTimeStamp))) {
                                                taskBeanList.get(position).comBeanList.get(i).isDelete = 0;
                                                completedBean = taskBeanList.get(position).comBeanList.get(i);
                                                Log.e("jianche", "8888");
                                                break;
                                            }
                                        }
                                        upCompletedBean(completedBean);
                                    } else {
                                        // No row for this day yet: build one dated nextShowTime
                                        // with its yyyy-MM-dd day string and the task id.
                                        // addCompletedBean then gives it its completedId.
                                        Log.e("jianche", "55555");
                                        //2.如果原来未完成执行这里
                                        CompletedBean completedBean2 = new CompletedBean();
                                        completedBean2.completeTimeStamp = taskBeanList.get(position).nextShowTime;
                                        completedBean2.completeTimeStr = UIUtils.timeStampToString(taskBeanList.get(position).nextShowTime + "", "yyyy-MM-dd");
                                        completedBean2.taskuuid = taskBeanList.get(position).tasksId;
                                        // editTime is kept in seconds, the unit that the stored
                                        // timestamps use.
                                        long ccc = Calendar.getInstance().getTimeInMillis();
                                        long editTime = ccc / 1000;
                                        completedBean2.editTime = editTime;
                                        completedBean2.isDelete = 0;
                                        // The row is also appended to comBeanList, so findCom sees
                                        // it without a reload.
                                        taskBeanList.get(position).comBeanList.add(completedBean2);
                                        addCompletedBean(completedBean2);
                                    }
                                }
                            }
                            // selectItem copies the task rows out of taskBeanList. updateAdapter
                            // then re-sorts them by their new state and rebuilds the list, moving
                            // the toggled row between groups without reading the database.
                            selectItem();
                            updateAdapter();

                        } else {
                            // Single task: the reminder id comes from tasksId, so completing
                            // cancels the same alarm that reopening re-arms.
                            int uniqueId = UIUtils.getReminderId(taskBeanList.get(position).tasksId);
                            if (taskBeanList.get(position).isCompleted == 0) {
                                taskBeanList.get(position).isCompleted = 1;
                                //单次任务
                                cancelRemind(uniqueId);
                            } else {
                                // Reopening re-arms the reminder only when the task has a date and
                                // reminderTime is not in the past. reminderTime is compared with
                                // UIUtils.getCurTimeNoS and multiplied by 1000 for AlarmManager,
                                // so it is stored in seconds.
                                taskBeanList.get(position).isCompleted = 0;
                                //设置提醒
                                //当前日期
                                long currentId = UIUtils.getCurTimeNoS();
                                String time1 = "";
                                // A task without a date gets no alarm when it is reopened.
                                if (taskBeanList.get(position).chooseDatetime > 0) {
                                    CalendarDate calendarDate = UIUtils.timeStampToCD(taskBeanList.get(position).chooseDatetime);
                                    String month1 = UIUtils.getMonthStr(calendarDate.getMonth());
                                    if (taskBeanList.get(position).isChooseTime == 1) {
                                        //设置了时间
                                        if (myApplication.getIs12_24tf() == 0) {
                                            time1 = UIUtils.timeStampToString(taskBeanList.get(position).chooseDatetime + "", "HH:mm");
                                        } else {
                                            time1 = UIUtils.timeStampToStringAM(taskBeanList.get(position).chooseDatetime + "", "hh:mm a");
                                        }
                                    }

                                    // Notification text is the month name, day and year, plus the
                                    // chosen time formatted HH:mm or hh:mm a depending on
                                    // getIs12_24tf. Example: day 5 with a chosen 14:30 in 24-hour
                                    // mode gives the month, " 5, ", the year, then ", 14:30".
                                    String taskTime = "";
                                    if (time1.length() == 0) {
                                        taskTime = month1 + " " + calendarDate.getDay() + ", " + calendarDate.getYear();
                                    } else {
                                        taskTime = month1 + " " + calendarDate.getDay() + ", " + calendarDate.getYear() + ", " + time1;
                                    }
                                    if (taskBeanList.get(position).reminderTime >= currentId) {
                                        //未来时间
                                        setRemind((long) taskBeanList.get(position).reminderTime * 1000L, uniqueId, taskTime, taskBeanList.get(position).taskName);
                                    }
                                }
                            }
                            // Writes isCompleted in both directions; saveTask also stamps
                            // completedTime and editTime.
                            saveTask(taskBeanList.get(position));

                            selectItem();
                            updateAdapter();
                        }

                        break;
                    }
                    default: {
                        // Title row: folds the calendar. In week view the list slides back below
                        // the full month height and the adapter switches to month view. In month
                        // view the list slides to one cell height and the adapter shows the week
                        // at monthPager.getRowIndex(). The title's down flag and
                        // notifyItemChanged(0) update its arrow, since the title is always row 0.
                        if (taskBeanList.get(position).getItemType() == TaskBean.type_title) {
                            if (calendarAdapter.getCalendarType() == CalendarAttr.CalendarType.WEEK) {
                                Utils.scrollTo(coordinatorLayout, rvList, monthPager.getViewHeight(), 200);
                                calendarAdapter.switchToMonth();
                                taskBeanList.get(position).down = false;
                                calendarListAdapter.notifyItemChanged(0);
                            } else {
                                Utils.scrollTo(coordinatorLayout, rvList, monthPager.getCellHeight(), 200);
                                calendarAdapter.switchToWeek(monthPager.getRowIndex());
                                taskBeanList.get(position).down = true;
                                calendarListAdapter.notifyItemChanged(0);
                            }
                        } else if (taskBeanList.get(position).getItemType() == TaskBean.type_nomal) {
                            //跳转到TaskDetailAc
                            mhandler.removeMessages(duodianm);
                            // Opens the task detail behind the click guard.
                            // myApplication.clickDateTime first gets the row's nextShowTime, which
                            // for recurring tasks is the selected day.
                            if (!duodianC) {
                                duodianC = true;
                                Intent taskDetailIn = new Intent(CalendarActivity.this, TaskDetailActivity.class);
                                taskDetailIn.putExtra("taskId", taskBeanList.get(position).tasksId);
                                myApplication.clickDateTime = taskBeanList.get(position).nextShowTime;
                                startActivity(taskDetailIn);
                            }
                            mhandler.sendEmptyMessageDelayed(duodianm, 500);
                        }
                        break;
                    }
                }
            }
        });
    }

    private synchronized void upCompletedBean(CompletedBean completedBean) {
        Log.e("jianche", "33333");
        // Writes the toggled isDelete, a fresh editTime in seconds and needSync 1 onto the row
        // matched by completedId. A row added earlier in this session can still be matched,
        // because addCompletedBean stores its id on the bean. The method is synchronized on the
        // activity like the runnables, so it cannot overlap a load that uses the shared manager
        // and database fields.
        long ccc = Calendar.getInstance().getTimeInMillis();
        long editTime = ccc / 1000;
        manager = DBManager.getIntance(CalendarActivity.this);
        database = manager.openDb();
        ContentValues cv4 = new ContentValues();
        cv4.put("completeTimeStamp", completedBean.completeTimeStamp);
        cv4.put("completeTimeStr", completedBean.completeTimeStr);
        cv4.put("editTime", editTime);
        cv4.put("isDelete", completedBean.isDelete);
        cv4.put("taskuuid", completedBean.taskuuid);
        cv4.put("needSync", 1);
        Log.e("jianche", "101010" + completedBean.isDelete);
        Log.e("jianche", "ompletedBean.completedId= " + completedBean.completedId);
        database.update("completed", cv4, "completedId = ?", new String[]{completedBean.completedId});
        manager.CloseDb(database);
    }

    private synchronized void addCompletedBean(CompletedBean completedBean) {
        Log.e("jianche", "66666");
        long ccc = Calendar.getInstance().getTimeInMillis();
        long editTime = ccc / 1000;
        //添加到完成表中
        String con = completedBean.taskuuid + "_" + completedBean.completeTimeStr;
        manager = DBManager.getIntance(CalendarActivity.this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        cv.put("completeTimeStamp", completedBean.completeTimeStamp);
        cv.put("completeTimeStr", completedBean.completeTimeStr);
        cv.put("editTime", editTime);
        cv.put("isDelete", completedBean.isDelete);
        cv.put("taskuuid", completedBean.taskuuid);
        // The id is taskuuid, an underscore and the yyyy-MM-dd day string; for example, task "t1"
        // gives "t1_" followed by that day. The toggle logic reuses an existing same-day row
        // rather than inserting a second one, so each task normally has one id per day.
        cv.put("completedId", con);
        // Stored back on the bean so a later toggle in this session can update this row by id.
        completedBean.completedId = con;
        cv.put("needSync", 1);
        Log.e("adapters", "add ComBean" + completedBean.isDelete);
        database.insert("completed", null, cv);
        manager.CloseDb(database);
    }

    private void setRemind(long remindTime, int notyId, String taskTime, String taskName) {
        Log.e("setRemind", "setnotyId= " + notyId);
        // Builds the broadcast to AlarmReceiver with the notification text, task name and id as
        // extras. The request code is notyId, so each id has its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
        Intent intent = new Intent(CalendarActivity.this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        //传递显示的对象
        intent.putExtra("taskTime", taskTime);
        intent.putExtra("remindTaskName", taskName);
        intent.putExtra("todoNotyId", notyId);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the receiver even while the app
        // is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(CalendarActivity.this, notyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(CalendarActivity.this, notyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager am2 = (AlarmManager) CalendarActivity.this.getSystemService(Context.ALARM_SERVICE);
        // remindTime is in milliseconds, and RTC_WAKEUP wakes the device at that wall-clock time.
        // From API 19, set() may be delivered inexactly by the system.
        am2.set(AlarmManager.RTC_WAKEUP, remindTime, pi);
    }

    //取消提醒
    private void cancelRemind(int removeRemindId) {
        // Intent matching ignores extras, so rebuilding the same component, action and request
        // code finds the PendingIntent that setRemind made. Both the alarm and the PendingIntent
        // are cancelled; an id with no alarm simply creates a fresh PendingIntent and cancels it.
        Log.e("cancelRemind", "cancelRemindID= " + removeRemindId);
        Intent intent = new Intent(CalendarActivity.this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(CalendarActivity.this, removeRemindId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(CalendarActivity.this, removeRemindId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        //关闭定时
        AlarmManager alarmManager = (AlarmManager) CalendarActivity.this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private void setWeekTitle(String o, String t, String th, String f,
                              String fi, String s, String se) {
        // Labels are written left to right, starting with the first column.
        one.setText(o);
        two.setText(t);
        three.setText(th);
        four.setText(f);
        five.setText(fi);
        six.setText(s);
        seven.setText(se);
    }

    private void initWeekAttr() {
        // weekStart "1" to "7" picks Sunday through Saturday as the first column and rotates the
        // labels to match; for example, "3" starts on Tuesday with TU through MO. Any other value
        // leaves the Monday default type and the layout's own labels.
        if (myApplication.weekStart.equals("1")) {//SuMo
            weekArrayType = CalendarAttr.WeekArrayType.Sunday;
            setWeekTitle("SU", "MO", "TU", "WE", "TH", "FR", "SA");
        }
        if (myApplication.weekStart.equals("2")) {//MoTu
            weekArrayType = CalendarAttr.WeekArrayType.Monday;
            setWeekTitle("MO", "TU", "WE", "TH", "FR", "SA", "SU");
        }
        if (myApplication.weekStart.equals("3")) {//TuWe
            weekArrayType = CalendarAttr.WeekArrayType.Tuesday;
            setWeekTitle("TU", "WE", "TH", "FR", "SA", "SU", "MO");
        }
        if (myApplication.weekStart.equals("4")) {//WeTh
            weekArrayType = CalendarAttr.WeekArrayType.Wednesday;
            setWeekTitle("WE", "TH", "FR", "SA", "SU", "MO", "TU");
        }
        if (myApplication.weekStart.equals("5")) {//ThFr
            weekArrayType = CalendarAttr.WeekArrayType.Thursday;
            setWeekTitle("TH", "FR", "SA", "SU", "MO", "TU", "WE");
        }
        if (myApplication.weekStart.equals("6")) {//FrSa
            weekArrayType = CalendarAttr.WeekArrayType.Friday;
            setWeekTitle("FR", "SA", "SU", "MO", "TU", "WE", "TH");
        }
        if (myApplication.weekStart.equals("7")) {//SaSu
            weekArrayType = CalendarAttr.WeekArrayType.Saturday;
            setWeekTitle("SA", "SU", "MO", "TU", "WE", "TH", "FR");
        }

    }

    private void initCurrentDate() {
        // A new CalendarDate is the same value that refreshMonthPager treats as today; the title
        // shows its long month name and year.
        currentDate = new CalendarDate();
        String monthTitle = UIUtils.getMonthStrLong(currentDate.getMonth());
        calist_title.setText(monthTitle + " " + currentDate.getYear());
    }

    private void initCalendarView() {
        // initListener must run first, because the adapter constructor takes onSelectDateListener.
        // A fresh CustomDayView and a fresh adapter are made on each call.
        initListener();

        // 设定自定义日视图
        CustomDayView customDayView = new CustomDayView(context, R.layout.custom_day);
        calendarAdapter = new CalendarViewAdapter(
                context,
                onSelectDateListener,
                weekArrayType,
                customDayView);
        calendarAdapter.setOnCalendarTypeChangedListener(new CalendarViewAdapter.OnCalendarTypeChanged() {
            @Override
            public void onCalendarTypeChanged(CalendarAttr.CalendarType type) {
                // Switching between week and month view scrolls the list back to its title row.
                rvList.scrollToPosition(0);
            }
        });
        calendarAdapter.setJiantouListener(new CalendarViewAdapter.OnUpOrDown() {
            @Override
            public void onUpdateJiantou(boolean jiantou) {
                // Mirrors the adapter's fold state into the title row's down flag. It expects the
                // title at index 0, which zhuanhuan inserts on every rebuild.
                if (jiantou) {
                    taskBeanList.get(0).down = true;
                    calendarListAdapter.notifyItemChanged(0);
                } else {
                    taskBeanList.get(0).down = false;
                    calendarListAdapter.notifyItemChanged(0);
                }
            }
        });


        initMonthPager();
    }

    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                // Tapping a day selects it; tapping a day that belongs to a neighbouring month
                // moves the pager by offset months.
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                monthPager.selectOtherMonth(offset);
            }
        };
    }

    private void refreshClickDate(CalendarDate date) {
        Log.e("dianjiadianjia", "refreshClickDate");
        Log.e("clickDate", "clickDate= " + date);
        // The selected day, title, app-wide date and list all follow the tapped day. The reload
        // uses ClickListRunnable, which leaves the calendar marks as they are.
        currentDate = date;
        String monthTitle = UIUtils.getMonthStrLong(currentDate.getMonth());
        calist_title.setText(monthTitle + " " + currentDate.getYear());
        myApplication.setSelectDate(date);
        readClickListData();
    }

    private void initMonthPager() {
        monthPager.setAdapter(calendarAdapter);
        // Each new adapter starts again at the current-day page.
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha falls off with distance from the centre as sqrt(1 - |position|), so
                // position 0 is opaque, 0.75 gives 0.5, and ±1 is transparent.
                page.setAlpha((float) Math.sqrt(1 - Math.abs(position)));
            }
        });
        // Added once: the pager keeps it across the adapters that later resumes set.
        if (pageListener == null) monthPager.addOnPageChangeListener(pageListener = new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("dianjiadianjia", "onPageSelected");
                // Position is reduced modulo getPagers().size(); for example, position 1000 with 3
                // views reads view 1. That view's seed date becomes currentDate, and a null seed
                // keeps the previous date.
                mCurrentPage = position;
                currentCalendarViews = calendarAdapter.getPagers();
                // A null view at that slot skips the update entirely.
                if (currentCalendarViews.get(position % currentCalendarViews.size()) != null) {
                    CalendarDate date = currentCalendarViews.get(position % currentCalendarViews.size()).getSeedDate();
                    if (date != null) {
                        currentDate = date;
                    }
                    Log.e("dianjiadianjia", "position1= " + position % currentCalendarViews.size());
                    Log.e("dianjiadianjia", "position2= " + position);
                    Log.e("dianjiadianjia", "currentCalendarViews= " + currentCalendarViews.size());
                    Log.e("dianjiadianjia", "onPageSelected_curDate= " + currentDate);
                    // The title and the list follow the page's date even when the user only
                    // swiped, since a load runs on every page change.
                    String monthTitle = UIUtils.getMonthStrLong(currentDate.getMonth());
                    calist_title.setText(monthTitle + " " + currentDate.getYear());

                    //将当前日期的数据显示 //没有数据也要调用这个，清除旧数据
                    readClickListData();
                    Log.e("onPageSelected", "calindarAc日期= " + currentDate);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void onClickBackToDayBtn() {
        // Re-seeds the calendar on today.
        refreshMonthPager();
    }

    @SuppressLint("SetTextI18n")
    private void refreshMonthPager() {
        Log.e("dianjiadianjia", "refreshMonthPager");
        CalendarDate today = new CalendarDate();
        // The calendar is re-seeded on today, while the title is rebuilt from currentDate, so the
        // title keeps naming the selected month.
        calendarAdapter.notifyDataChanged(today);
        String monthTitle = UIUtils.getMonthStrLong(currentDate.getMonth());
        calist_title.setText(monthTitle + " " + currentDate.getYear());

    }

    private void refreshSelectBackground() {
        // Swaps the day renderer to the custom_day_focus layout, redraws, and re-seeds on today.
        CustomDayView themeDayView = new CustomDayView(context, R.layout.custom_day_focus);
        calendarAdapter.setCustomDayRenderer(themeDayView);
        calendarAdapter.notifyDataSetChanged();
        calendarAdapter.notifyDataChanged(new CalendarDate());
    }

    private List<Integer> getWeekArr(String json) {
        List<Integer> taskWeek = new ArrayList<>();
        // Parses a JSON array of integers through GsonUtils; null or empty input gives an empty
        // list. A malformed string throws from Gson, which the runnables' catch blocks log, ending
        // that load's cursor loop.
        if (json != null && !json.equals("") && !json.isEmpty()) {
            taskWeek.addAll(GsonUtils.getInstance().fromJson(json, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return taskWeek;
    }

    private List<Integer> getMonthArr(String json) {
        List<Integer> taskMonth = new ArrayList<>();
        // Same parsing as getWeekArr, for the days of the month that a custom monthly rule lists.
        if (json != null && !json.equals("") && !json.isEmpty()) {
            taskMonth.addAll(GsonUtils.getInstance().fromJson(json, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }

        return taskMonth;
    }

    private List<TagBean> getSqTask(String json) {
        List<TagBean> taskTag = new ArrayList<>();
        // Parses the tag JSON into TagBean objects; saveHistory later reads their taguuid and
        // tagName.
        if (json != null && !json.equals("") && !json.isEmpty()) {
            taskTag.addAll(GsonUtils.getInstance().fromJson(json, new TypeToken<ArrayList<TagBean>>() {
            }.getType()));
        }
        return taskTag;
    }

    //在onResume时显示当前日期的数据
    private void readInboxListData() {
        // Full load: TaskListRunnable also refills timeList and posts task_show_one, which
        // re-marks the calendar as well as refreshing the list.
        taskListRunnable = new TaskListRunnable();
        ThreadManager.getInstance().exeute(taskListRunnable);
    }

    private void readClickListData() {
        // Day load for a new selection: ClickListRunnable posts task_show, so the calendar marks
        // are left alone.
        clickListRunnable = new ClickListRunnable();
        ThreadManager.getInstance().exeute(clickListRunnable);
    }

    private void hideCompleted() {
        // Same load as readClickListData. The hiding itself happens in paixu, which reads
        // isHideCompleted when the result is sorted.
        clickListRunnable = new ClickListRunnable();
        ThreadManager.getInstance().exeute(clickListRunnable);
    }

    private synchronized void saveTask(TaskBean bean) {
        // Writes the single task's isCompleted with needSync 1. completedTime and editTime both
        // get the current time in seconds, whichever way the task was toggled.
        long ccc = Calendar.getInstance().getTimeInMillis();
        long editTime = ccc / 1000;
        manager = DBManager.getIntance(CalendarActivity.this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        cv.put("completedTime", editTime);
        cv.put("editTime", editTime);
        cv.put("isCompleted", bean.isCompleted);
        cv.put("needSync", 1);
        database.update("tasks", cv, "tasksId = ?", new String[]{bean.tasksId});
        manager.CloseDb(database);
    }

    private synchronized void updateAdapter() {
        // Order matters: paixu consumes taskTemList and refills it sorted, zhuanhuan copies it
        // behind a new title row into taskBeanList, and only then is the adapter told. Because it
        // notifies the adapter, it is called on the main thread, from mhandler and from the click
        // listeners.
        paixu();
        zhuanhuan();
        calendarListAdapter.notifyDataSetChanged();
    }

    //可以两个参数，一个参数是开始时间戳，一个参数是结束时间戳
    private void getRepeatList(long beginSelTime, long endSelTime) {
        // Selects the tasks for one day, bounded by beginSelTime and endSelTime in seconds, and
        // appends them to taskTemList, which the caller has emptied. A single task (isRepeat 0)
        // needs its chooseDatetime inside the bounds. Every task with isRepeat 1 goes to
        // jisuanRepeat, and any other isRepeat value is dropped.
        Log.e("CalendarAc", "getRepeatList end= " + endSelTime);
        List<TaskBean> repeatLis = new ArrayList<>();
        List<TaskBean> noRepeatLis = new ArrayList<>();
        TaskBean currTask = new TaskBean();
        for (int i = 0; i < taskBeanListAll.size(); i++) {
            //非周期任务：单次任务
            long chooseTime = taskBeanListAll.get(i).chooseDatetime;
            if (chooseTime >= beginSelTime && chooseTime <= endSelTime && taskBeanListAll.get(i).isRepeat == 0) {
                noRepeatLis.add(taskBeanListAll.get(i));
            } else if (taskBeanListAll.get(i).isRepeat == 1) {
                // A recurring task that starts on the selected day is kept as currTask. It is then
                // shown on its start day even when its rule does not pick that day, for example a
                // Weekdays task created on a Saturday.
                if (chooseTime >= beginSelTime && chooseTime <= endSelTime) {
                    //选择日期就是创建日的周期任务
                    currTask = taskBeanListAll.get(i);
                }
                repeatLis.add(taskBeanListAll.get(i));
            }
        }
        Log.e("dianjiadianjia", "repeatLis.size= " + repeatLis.size());
        Log.e("dianjiadianjia", "noRepeatLis.size= " + noRepeatLis.size());
        Log.e("dianjiadianjia", "taskTemList22.size= " + taskTemList.size());
        taskTemList.addAll(noRepeatLis);
        Log.e("dianjiadianjia", "taskTemList33.size= " + taskTemList.size());
        //计算周期性的任务，思路：
        //根据本月或者本周找到周期任务，循环需要显示的任务，依次显示
        List<TaskBean> haveRepeat = new ArrayList<>();
        haveRepeat.clear();
        // jisuanRepeat receives the day start. The loop below adds currTask only if it is not
        // already among the matches, so no task appears twice.
        haveRepeat.addAll(jisuanRepeat(repeatLis, beginSelTime));
        boolean isfindCurrT = false;
        for (int i = 0; i < haveRepeat.size(); i++) {
            if (haveRepeat.get(i).tasksId.equals(currTask.tasksId)) {
                isfindCurrT = true;
                break;
            }
        }
        // currTask stays a blank TaskBean when no recurring task starts that day, and the tasksId
        // null and length checks keep it out.
        if (!isfindCurrT && currTask.tasksId != null && currTask.tasksId.length() > 0) {
            haveRepeat.add(currTask);
        }
        Log.e("CalendarAc", "haveRepeat= " + haveRepeat.size());
        // For each matched recurring task, this collects its completion rows by taskuuid and sorts
        // them with upTimeComparator into a fresh or cleared comBeanList. It then sets
        // nextShowTime to UIUtils.getDayEnd of the day's end bound, the value that findCom, the
        // headers and the toggle judge completion against.
        for (int j = 0; j < haveRepeat.size(); j++) {
            Log.e("CalendarAc", "haveRepeat start");
            List<CompletedBean> haveCom = new ArrayList<>();
            for (int i = 0; i < completedBeanLisAll.size(); i++) {
                if (haveRepeat.get(j).tasksId.equals(completedBeanLisAll.get(i).taskuuid)) {
                    //在完成表中找到了这个周期任务
                    haveCom.add(completedBeanLisAll.get(i));
                }
            }
            if (haveRepeat.get(j).comBeanList != null) {
                haveRepeat.get(j).comBeanList.clear();
            } else {
                haveRepeat.get(j).comBeanList = new ArrayList<>();
            }

            Collections.sort(haveCom, upTimeComparator);

            haveRepeat.get(j).comBeanList.addAll(haveCom);
            //#针对日期显示
            haveRepeat.get(j).nextShowTime = UIUtils.getDayEnd(endSelTime);//当前日期
            Log.e("CalendarAc", "haveRepeat comBeanList= " + haveRepeat.get(j).comBeanList.size());
        }
        //将准备好的数据添加到显示的列表
        taskTemList.addAll(haveRepeat);
        Log.e("dianjiadianjia", "taskTemList44.size= " + taskTemList.size());
    }

    private List<TaskBean> jisuanRepeat(List<TaskBean> jisuanTask, long selTime) {
        List<TaskBean> finallyTask = new ArrayList<>();
        //根据选择的任务计算选择时间是否是该任务显示日
        //将当前时间戳分解 针对
        //按照日
        int week = UIUtils.getWeekOfLong(selTime);
        // Fields of the selected day: weekday number (1 and 7 are treated as the weekend below),
        // day of month, number of days in the month, year and month. Every rule needs selTime on
        // or after the task's start day, and ended rules also need it no later than the day start
        // of repeatEndTime.
        int day = UIUtils.getDayOfLong(selTime);
        int mounthDays = UIUtils.getMonthDays(selTime);//这个月有多少天数
        int selyear = UIUtils.getYears(selTime);
        int selmounth = UIUtils.getMonths(selTime);
        for (int i = 0; i < jisuanTask.size(); i++) {
            TaskBean task = jisuanTask.get(i);
            long choiseTime = task.chooseDatetime;
            // Start of the task's first day; no rule matches a day before it.
            long taskBase = UIUtils.getDayStart(choiseTime);//这个需要显示的任务的创建日
            if (task.isCustomRepeat == 0) {
                //预定义
                if (task.isRepeatEnd == 0) {
                    //预定无结束
                    if (selTime >= taskBase) {
                        // Predefined rules: Daily always; Weekdays when week is not 1 or 7; Weekly
                        // on the start day's weekday; Every weekend on 1 or 7; Monthly on the same
                        // day of the month; Yearly on the same month and day. A showRepeatStr
                        // outside these adds nothing.
                        if (task.showRepeatStr.equals("Daily")) {
                            finallyTask.add(task);
                        } else if (task.showRepeatStr.equals("Weekdays")) {
                            if (week != 1 && week != 7) {
                                finallyTask.add(task);
                            }
                        } else if (task.showRepeatStr.equals("Weekly")) {
                            //星期相同就显示
                            if (week == UIUtils.getWeekOfLong(task.chooseDatetime)) {
                                finallyTask.add(task);
                            }
                        } else if (task.showRepeatStr.equals("Every weekend")) {
                            if (week == 1 || week == 7) {
                                finallyTask.add(task);
                            }
                        } else if (task.showRepeatStr.equals("Monthly")) {
                            //任务是几号就加入任务列表
                            int taskDay = UIUtils.getDayOfLong(task.chooseDatetime);
                            // Monthly falls back to the month's last day when the start day does
                            // not exist that month. A task started on the 31st shows on the 30th
                            // of a 30-day month and on the last day of February.
                            if (taskDay == day) {
                                finallyTask.add(task);
                            } else if (taskDay > mounthDays) {
                                //查询月中最后一天显示
                                if (day == mounthDays) {
                                    finallyTask.add(task);
                                }
                            }
                        } else if (task.showRepeatStr.equals("Yearly")) {
                            //如果当前月份，也就是当前月是否在某年某月中
                            int taskyear = UIUtils.getYears(task.chooseDatetime);
                            // taskmonth receives the day of the month and taskday the month, and
                            // the checks compare them that way round: selmounth against taskday,
                            // day against taskmonth. The year must be later than the start year. A
                            // start day past the month's length falls back to its last day, so a
                            // 29 February start shows on the 28th in other years.
                            int taskmonth = UIUtils.getDayOfLong(task.chooseDatetime);
                            int taskday = UIUtils.getMonths(task.chooseDatetime);
                            if (selyear > taskyear && selmounth == taskday) {
                                if (day == taskmonth) {
                                    finallyTask.add(task);
                                } else if (taskmonth > mounthDays) {
                                    //查询月中最后一天显示
                                    if (day == mounthDays) {
                                        finallyTask.add(task);
                                    }
                                }
                            }

                        }
                    }
                } else {
                    //预定有结束
                    //判断选择时间是否在任务期限内
                    long taskEnd = UIUtils.getDayStart(task.repeatEndTime);
                    // Same predefined rules as above, limited to days from the start day through
                    // the end day.
                    if (selTime >= taskBase && selTime <= taskEnd) {
                        if (task.showRepeatStr.equals("Daily")) {
                            finallyTask.add(task);
                        } else if (task.showRepeatStr.equals("Weekdays")) {
                            if (week != 1 && week != 7) {
                                finallyTask.add(task);
                            }
                        } else if (task.showRepeatStr.equals("Weekly")) {
                            //星期相同就显示
                            if (week == UIUtils.getWeekOfLong(task.chooseDatetime)) {
                                finallyTask.add(task);
                            }
                        } else if (task.showRepeatStr.equals("Every weekend")) {
                            //周六或者周日
                            if (week == 1 || week == 7) {
                                finallyTask.add(task);
                            }
                        } else if (task.showRepeatStr.equals("Monthly")) {
                            //任务是几号就加入任务列表
                            int taskDay = UIUtils.getDayOfLong(task.chooseDatetime);
                            //判断当前月有没有这天，没有就找这个月最后一天，
                            if (taskDay == day) {
                                finallyTask.add(task);
                            } else if (taskDay > mounthDays) {
                                //查询月中最后一天显示
                                if (day == mounthDays) {
                                    finallyTask.add(task);
                                }
                            }
                        } else if (task.showRepeatStr.equals("Yearly")) {
                            //如果当前月份，也就是当前月是否在某年某月中
                            int taskyear = UIUtils.getYears(task.chooseDatetime);
                            int taskmonth = UIUtils.getDayOfLong(task.chooseDatetime);
                            int taskday = UIUtils.getMonths(task.chooseDatetime);
                            if (selyear > taskyear && selmounth == taskday) {
                                if (day == taskmonth) {
                                    finallyTask.add(task);
                                } else if (taskmonth > mounthDays) {
                                    //查询月中最后一天显示
                                    if (day == mounthDays) {
                                        finallyTask.add(task);
                                    }
                                }
                            }

                        }
                    }
                }
            } else {
                //自定义
                if (task.isRepeatEnd == 0) {
                    // For custom rules, taskBase and selTime are both day starts, so their
                    // difference, rounded to whole days (a summer-time change makes one day 23 or
                    // 25 hours), counts the days. Its sign does not matter because only a zero
                    // remainder counts. Example with frequenc 3: six days after creation gives
                    // -6 % 3 == 0, so the task shows; seven days does not. A frequenc of 0 throws
                    // ArithmeticException in the Day and Month checks.
                    if (selTime >= taskBase) {
                        //每隔N天
                        if (task.selectTypeAll.equals("Day")) {
                            //判断当前日是否在此规则下
                            //计算出间隔天数
                            long timeCha = taskBase - selTime;
                            //相差天数                               小时    秒数
                            if (Math.round(timeCha / 86400.0) % task.frequenc == 0) {
                                finallyTask.add(task);
                            }
                        } else if (task.selectTypeAll.equals("Week")) {
                            //每隔N周 当前周一致
                            for (int j = 0; j < task.weekArry.size(); j++) {
                                // Week rule: the selected weekday must be listed in weekArry, and
                                // UIUtils.canShowWeeks must return 0 for the start date, the day
                                // and frequenc. The break stops a task from being added once per
                                // matching entry.
                                if (week == task.weekArry.get(j)) {
                                    if (UIUtils.canShowWeeks(task.chooseDatetime, selTime, task.frequenc) == 0) {
                                        finallyTask.add(task);
                                        break;
                                    }
                                }
                            }
                        } else if (task.selectTypeAll.equals("Month")) {
                            //每隔N月 按照相隔月，和时间
                            for (int j = 0; j < task.monthArry.size(); j++) {
                                //这个月的 day 在任务日内
                                if (day == task.monthArry.get(j)) {
                                    //还要判断月相隔
                                    if (UIUtils.betweenMonths(task.chooseDatetime, selTime) % task.frequenc == 0) {
                                        // Month rule: a listed day of the month matches when the
                                        // months between the start and that day divide by
                                        // frequenc. Example: with frequenc 2, four months after
                                        // the start gives 4 % 2 == 0, so the task shows; three
                                        // months after, it does not.
                                        finallyTask.add(task);
                                        break;
                                    }
                                } else {
                                    //任务日 > 当前月最大总值
                                    //或者是最后一天时，也要进行显示（判断最后一天）
                                    if (mounthDays < task.monthArry.get(j) || task.isLastMonthRepeat == 1) {
                                        // A listed day that this month lacks, or any entry when
                                        // isLastMonthRepeat is 1, moves to the month's last day.
                                        // Example: monthArry [31] in a 30-day month matches on the
                                        // 30th, provided the month gap fits frequenc.
                                        if (day == mounthDays) {
                                            if (UIUtils.betweenMonths(task.chooseDatetime, selTime) % task.frequenc == 0) {
                                                finallyTask.add(task);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                } else {
                    //判断选择时间是否在任务期限内
                    long taskEnd = UIUtils.getDayStart(task.repeatEndTime);
                    // Ended custom rules use the same Day, Week and Month checks as the open-ended
                    // ones, limited to days between the start day and the day start of
                    // repeatEndTime.
                    if (selTime >= taskBase && selTime <= taskEnd) {
                        //每隔N天
                        if (task.selectTypeAll.equals("Day")) {
                            //判断当前日是否在此规则下
                            //计算出间隔天数
                            long timeCha = taskBase - selTime;
                            //相差天数                               小时    秒数
                            if (Math.round(timeCha / 86400.0) % task.frequenc == 0) {
                                finallyTask.add(task);
                            }
                        } else if (task.selectTypeAll.equals("Week")) {
                            //每隔N周 当前周一致
                            for (int j = 0; j < task.weekArry.size(); j++) {
                                if (week == task.weekArry.get(j)) {
                                    if (UIUtils.canShowWeeks(task.chooseDatetime, selTime, task.frequenc) == 0) {
                                        finallyTask.add(task);
                                        break;
                                    }
                                }
                            }
                        } else if (task.selectTypeAll.equals("Month")) {
                            //每隔N月 按照相隔月，和时间
                            for (int j = 0; j < task.monthArry.size(); j++) {
                                if (day == task.monthArry.get(j)) {
                                    //还要判断月相隔
                                    if (UIUtils.betweenMonths(task.chooseDatetime, selTime) % task.frequenc == 0) {
                                        finallyTask.add(task);
                                        break;
                                    }
                                } else {
                                    //当月最大天数小于任务日 day代表这个月的最后一天
                                    //或者是最后一天时，也要进行显示（判断最后一天）
                                    if (mounthDays < task.monthArry.get(j) || task.isLastMonthRepeat == 1) {
                                        if (day == mounthDays) {
                                            if (UIUtils.betweenMonths(task.chooseDatetime, selTime) % task.frequenc == 0) {
                                                finallyTask.add(task);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }

        }
        return finallyTask;
    }

    //将中转列表来分别显示未完成/completed
    private synchronized void selectItem() {
        // Rebuilds taskTemList from the task rows currently shown, skipping the title, so a toggle
        // can be re-sorted from memory. While completed tasks are hidden, only the shown rows are
        // copied.
        if (taskTemList != null) {
            taskTemList.clear();
        } else {
            taskTemList = new ArrayList<>();
        }
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).getItemType() == TaskBean.type_nomal) {
                taskTemList.add(taskBeanList.get(i));
            } else {
                continue;
            }
        }
    }

    private void zhuanhuan() {
        //数据召唤之前先清除
        if (taskBeanList != null) {
            // taskBeanList is cleared in place rather than replaced, which keeps the adapter's
            // reference valid. A new title row goes first, followed by the sorted tasks.
            taskBeanList.clear();
        } else {
            taskBeanList = new ArrayList<>();
        }
        TaskBean taskBean = new TaskBean();
        taskBean.setItemType(TaskBean.type_title);
        taskBeanList.add(taskBean);
        taskBeanList.addAll(taskTemList);
    }

    private boolean findCom(List<CompletedBean> list, long time) {
        boolean isc = false;
        // True when some row dated the same day as time, both compared through UIUtils.getDayEnd,
        // has isDelete 0. Example: rows [day D off, day D on] give true, a single row [day D off]
        // gives false, and an empty list gives false.
        long timess = UIUtils.getDayEnd(time);
        for (int i = 0; i < list.size(); i++) {
            if (timess == (UIUtils.getDayEnd(list.get(i).completeTimeStamp))) {
                if (list.get(i).isDelete == 0) {
                    isc = true;
                    break;
                }
            }
        }
        return isc;
    }

    private void paixu() {
        Log.e("dianjiadianjia", "taskTemListpaixu= " + taskTemList.size());
        // Splits taskTemList into completed and uncompleted for the selected day, using
        // isCompleted for single tasks and findCom on nextShowTime for recurring ones.
        if (completedList != null) {
            completedList.clear();
        } else {
            completedList = new ArrayList<>();
        }
        if (unCompletedList != null) {
            unCompletedList.clear();
        } else {
            unCompletedList = new ArrayList<>();
        }
        for (int i = 0; i < taskTemList.size(); i++) {
            if (taskTemList.get(i).isRepeat == 0) {
                //非周期性
                if (taskTemList.get(i).isCompleted == 1) {
                    completedList.add(taskTemList.get(i));
                } else {
                    unCompletedList.add(taskTemList.get(i));
                }
            } else {
                //周期性
                if (findCom(taskTemList.get(i).comBeanList, taskTemList.get(i).nextShowTime)) {
                    Log.e("jianche", "121212= " + UIUtils.timeStampToString(taskTemList.get(i).nextShowTime + "", "yyyy-MM-dd"));
                    completedList.add(taskTemList.get(i));
                } else {
                    Log.e("jianche", "131313= " + UIUtils.timeStampToString(taskTemList.get(i).nextShowTime + "", "yyyy-MM-dd"));
                    unCompletedList.add(taskTemList.get(i));
                }
            }
        }

        Log.e("jianche", "141414= " + unCompletedList.size());
        Log.e("jianche", "151515= " + completedList.size());
        //清空临时容器
        if (taskTemList != null) {
            // taskTemList is emptied here and refilled with the sorted result, which zhuanhuan
            // then copies.
            taskTemList.clear();
        } else {
            taskTemList = new ArrayList<>();
        }
        //排序
        // 任务列表按时间排序
        Collections.sort(completedList, mTComparator);
        // Collections.sort is stable, so sorting by mTComparator and then by mCTComparator leaves
        // mCTComparator as the main order, with mTComparator breaking its ties.
        Collections.sort(completedList, mCTComparator);
        Collections.sort(unCompletedList, mTComparator);
        Collections.sort(unCompletedList, mCTComparator);

        // Uncompleted tasks come first; completed ones are appended unless they are hidden.
        if (isHideCompleted) { // 隐藏已完成
            taskTemList.addAll(unCompletedList);
        } else {
            // 已完成和未完成
            taskTemList.addAll(unCompletedList);
            taskTemList.addAll(completedList);
        }
        // The counts cover both groups even when completed tasks are hidden. Example: three open
        // and two completed tasks while hidden give a list of three task rows, with
        // unCompleteCount 3 and completeCount 2.
        completeCount = completedList.size();
        unCompleteCount = unCompletedList.size();
    }

    //删除的弹窗
    private void showDelPopupWindow(View parent, int position) {
        //声明弹窗内容的View
        @SuppressLint("InflateParams")
        View popContentView = LayoutInflater.from(this).inflate(R.layout.tem_copy, null);//加载的是弹窗的具体内容
        // Each long press builds a new focusable popup from tem_copy, shown 50px to the right of
        // the row's bottom-left corner. Its delete row sends the click to onClick as
        // task_delete_wi.
        mDelPopWindow = new PopupWindow(popContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mDelPopWindow.setContentView(popContentView);
        mDelPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RelativeLayout delTask = popContentView.findViewById(R.id.task_delete_wi);
        delTask.setOnClickListener(this);
        int x = 50;
        mDelPopWindow.showAsDropDown(parent, x, 0);
    }

    //显示popupWindow
    private void showMorePopupWindow(View parent) {
        @SuppressLint("InflateParams")
        View popContentView = LayoutInflater.from(this).inflate(R.layout.inbox_menu, null);//加载的是弹窗的具体内容
        // Focusable popup built from inbox_menu; its four rows send their clicks to onClick. Only
        // one of the hide and show rows is visible, matching isHideCompleted.
        mPopWindow = new PopupWindow(popContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(popContentView);
        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RelativeLayout tv1 = popContentView.findViewById(R.id.inbox_edit);
        tv1.setOnClickListener(this);
        tv2 = popContentView.findViewById(R.id.inbox_hide_completed);
        tv2.setOnClickListener(this);
        tv3 = popContentView.findViewById(R.id.inbox_show_completed);
        tv3.setOnClickListener(this);
        RelativeLayout tv4 = popContentView.findViewById(R.id.inbox_share);
        tv4.setOnClickListener(this);
        //根据是否隐藏已完成来显示对应的菜单项
        if (isHideCompleted) {
            tv3.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.GONE);
        } else {
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.GONE);
        }

        //先测量，确定宽后再定义x的值
        mPopWindow.getContentView().measure(0, 0);
        //获取contentView的宽,测量了多少就是多少，我们要的是内容宽度，
        int realWidth = mPopWindow.getContentView().getMeasuredWidth();
        //x,y是相对按钮的偏移值
        int x = -realWidth + 10;
        int y = 0;
        // The content is measured unconstrained to learn its width, and x = -width + 10 shifts the
        // popup left; a 300px menu gets x = -290. Gravity 5 is the value of Gravity.RIGHT, the
        // alignment showAsDropDown applies against the anchor.
        int gravity = 5;
        mPopWindow.showAsDropDown(parent, x, y, gravity);
    }



    //给calendarview标记日期
    @SuppressLint("UseSparseArrays")
    private synchronized void markEvents() {
        // Marks each day that holds a dated task's chooseDatetime, keyed by
        // CalendarDate.toString(). Recurring tasks are marked on their start day only, and several
        // tasks on one day share one key.
        final HashMap<String, String> markDates = new HashMap<>();
        Log.e("markEvents", "timeList.size= " + timeList.size());
        for (int i = 0; i < timeList.size(); i++) {
            CalendarDate calendarDateS = UIUtils.timeStampToCD(timeList.get(i).chooseDatetime);
            markDates.put(calendarDateS.toString(), "1");
        }
        calendarAdapter.setMarkData(markDates);
    }

    private void showDeleteDialog(TaskBean taskBean) {
        // "Yes" dismisses the dialog and runs deleteTask with the long-pressed task; "no" only
        // dismisses it.
        deleteDialog = new DeleteDialog(CalendarActivity.this);
        deleteDialog.setTipText("Sure to delete this task?");
        deleteDialog.setYesOnclickListener(new DeleteDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                deleteDialog.dismiss();
                deleteTask(taskBean);
            }
        });
        deleteDialog.setNoOnclickListener(new DeleteDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    private void deleteTask(TaskBean bean) {
        // A single task is soft-deleted whole. For a recurring task, the occurrence day
        // (nextShowTime) is compared with its start day: on or before the start the whole task
        // goes, and on a later day the repeat ends the day before, so earlier occurrences stay.
        // Example: for a task started on day D, deleting the occurrence on D+3 ends the repeat on
        // D+2.
        if (bean.isRepeat == 0) {
            //直接删除
            delNormal(bean);

        } else {
            //周期任务首先，拿出选择时间的时分秒清零的时间戳
            long selChoiceTime = UIUtils.getDayEnd(bean.chooseDatetime);//这个是当前任务的选择日期
            long selectedTime = UIUtils.getDayEnd(bean.nextShowTime);
            if (selectedTime <= selChoiceTime) {
                //在创建日或之前，直接删除
                delNormal(bean);
            } else {
                //在中间删除要结束原来的重复任务，以选择时间戳
                Log.e("deleteTask", "selectDate0= " + myApplication.getSelectDate());
                saveHistory(selectedTime, bean);
                Log.e("deleteTask", "selectDate1= " + myApplication.getSelectDate());
                // saveHistory has already written the new end, and the full reload redraws both
                // the list and the marks.
                readInboxListData();
            }
        }
    }

    private synchronized void delNormal(TaskBean bean) {
        long ccc = Calendar.getInstance().getTimeInMillis();
        long editTime = ccc / 1000;
        manager = DBManager.getIntance(CalendarActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        // Soft delete: isDelete 1 with needSync 1 and a fresh editTime. The row stays in the
        // table, and the loads skip it.
        values.put("isDelete", 1);
        values.put("editTime", editTime);
        values.put("needSync", 1);
        database.update("tasks", values, "tasksId = ?", new String[]{bean.tasksId});
        manager.CloseDb(database);
        // Cancels the single-task reminder id and the three ids saveHistory uses, which are built
        // from tasksId plus k plus "1". Task "t1" gives "t101", "t111" and "t121".
        cancelRemind(UIUtils.getReminderId(bean.tasksId));
        for (int k = 0; k < 3; k++) cancelRemind(UIUtils.getReminderId(bean.tasksId + k + "1"));
        // Reloads with the runnable that matches the hide flag; both apply the flag when sorting.
        if (isHideCompleted) {
            hideCompleted();
        } else {
            readInboxListData();
        }
    }

    private synchronized void saveHistory(long selectedTime, TaskBean nomalBean) {
        List<TagSimpleBean> tsb = new ArrayList<>();
        tsb.clear();
        for (int i = 0; i < nomalBean.tagAry.size(); i++) {
            TagSimpleBean ts = new TagSimpleBean();
            ts.taguuid = nomalBean.tagAry.get(i).taguuid;
            ts.tagName = nomalBean.tagAry.get(i).tagName;
            tsb.add(ts);
        }
        String mAllTagSimple = GsonUtils.getInstance().toJson(tsb);
        String mWeekArryS = GsonUtils.getInstance().toJson(nomalBean.weekArry);
        String mMonthArryS = GsonUtils.getInstance().toJson(nomalBean.monthArry);

        // jisuanRemind recomputes myApplication.remindTime from the app's selected date, time and
        // reminder text.
        jisuanRemind();
        //1.修改原来任务重复结束时间
        long ccc = Calendar.getInstance().getTimeInMillis();
        long editTime = ccc / 1000;
        // The new end lies one day (86,400 s) before selectedTime, and its label reads "End in "
        // followed by that day as MMM dd.
        long historyTime = selectedTime - 24 * 3600;
        String repeatTime = UIUtils.timeStampToString(historyTime + "", "MMM dd");
        String endTimeStr = "End in " + repeatTime;
        manager = DBManager.getIntance(CalendarActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("editTime", editTime);
        values.put("needSync", 1);
        values.put("isRepeatEnd", 1);
        values.put("repeatEndTime", historyTime);
        values.put("repeatEndStr", endTimeStr);
        database.update("tasks", values, "tasksId = ?", new String[]{nomalBean.tasksId});
        manager.CloseDb(database);
        // The bean is updated to match the row just written, so the occurrence searches below stop
        // at the new end.
        nomalBean.isRepeatEnd = 1;
        nomalBean.repeatEndTime = historyTime;


        //2.取消这个任务的所有提醒  3.创建 3个提醒
        boolean isCustom;
        // The integer flags become booleans, with any non-zero value counting as set. isEnd is
        // always true here, because isRepeatEnd was just set to 1.
        if (nomalBean.isCustomRepeat == 0) {
            isCustom = false;
        } else {
            isCustom = true;
        }
        boolean isEnd;
        if (nomalBean.isRepeatEnd == 0) {
            isEnd = false;
        } else {
            isEnd = true;
        }
        boolean isLastM;
        if (nomalBean.isLastMonthRepeat == 0) {
            isLastM = false;
        } else {
            isLastM = true;
        }
        boolean chooseTime;
        if (nomalBean.isChooseTime == 0) {
            chooseTime = false;
        } else {
            chooseTime = true;
        }
        // time1 is the task's chosen HH:mm, used to build the reminder times of later occurrences.
        String time1 = UIUtils.timeStampToString(nomalBean.chooseDatetime + "", "HH:mm");
        //下次：1.选择日期 2.提醒日期 3.真实选择时间
        long nextRepeat = getNextRepeatTime(nomalBean.chooseDatetime, nomalBean.repeatEndTime, isCustom, nomalBean.showRepeatStr, isEnd, nomalBean.selectTypeAll, nomalBean.weekArry, nomalBean.monthArry, isLastM, nomalBean.frequenc);
        //从创建日下次有可能小于当天，所以要获取大于今天的下次  1次
        long cooMi = getDayuTodayRepeat(nextRepeat, nomalBean.repeatEndTime, isCustom, nomalBean.showRepeatStr, isEnd, nomalBean.selectTypeAll, nomalBean.weekArry, nomalBean.monthArry, isLastM, nomalBean.frequenc);
        // Three alarms are planned: the stored reminder, then the first and second occurrences on
        // or after today, computed up to the end just written.
        long dateMi = jisuanNextRepeatRemindTime(cooMi, chooseTime, time1, nomalBean.reminderTimeStr);
        // trueMi is the occurrence's own time: the date of cooMi at the task's HH:mm when
        // isChooseTime is 1, otherwise at the day's start. It feeds the notification text.
        long trueMi = getSingleTimePre(cooMi, nomalBean);
        //                    下下1.选择日期 2.提醒日期  3.真实选择时间  第3次
        long removeMi = getNextRepeatTime(cooMi, nomalBean.repeatEndTime, isCustom, nomalBean.showRepeatStr, isEnd, nomalBean.selectTypeAll, nomalBean.weekArry, nomalBean.monthArry, isLastM, nomalBean.frequenc);
        long cooRe = getDayuTodayRepeat(removeMi, nomalBean.repeatEndTime, isCustom, nomalBean.showRepeatStr, isEnd, nomalBean.selectTypeAll, nomalBean.weekArry, nomalBean.monthArry, isLastM, nomalBean.frequenc);
        //计算提醒时间
        long dateRe = jisuanNextRepeatRemindTime(cooRe, chooseTime, time1, nomalBean.reminderTimeStr);
        long trueRe = getSingleTimePre(cooRe, nomalBean);

        //取消原来多个提醒
        for (int id = 0; id < 3; id++) {
            // All three reminder ids for this task are cancelled before any of them is set again.
            cancelRemind(UIUtils.getReminderId(nomalBean.tasksId + id + 1 + ""));
        }

        //增加新的任务提醒

        //时间 任务内容
        for (int i = 0; i < 3; i++) {
            // Slot i uses the id tasksId + i + "1". Slot 0 keeps the stored reminderTime and
            // chooseDatetime, while slots 1 and 2 take the computed values.
            long remindtime = 0;
            long realTime = 0;
            if (i == 0) {
                //本次的选择时间没有改变
                remindtime = nomalBean.reminderTime;
                realTime = nomalBean.chooseDatetime;
            } else if (i == 1) {
                remindtime = dateMi;
                realTime = trueMi;
            } else if (i == 2) {
                remindtime = dateRe;
                realTime = trueRe;
            }
            // An alarm is set only when the slot has a reminder time and a real time, and the
            // reminder is not earlier than now. The text follows the same month-day-year-time
            // pattern as a single task's.
            if (remindtime > 0) {
                //设置提醒
                int uniqueId = UIUtils.getReminderId(nomalBean.tasksId + i + 1 + "");
                Log.e("remindTime", "remindTime= " + UIUtils.timeStampToString(remindtime + "", "yyyy-MM-dd HH:mm"));
                String time22 = "";
                long currentId = UIUtils.getCurTimeNoS();
                if (realTime > 0) {
                    CalendarDate calendarDate = UIUtils.timeStampToCD(realTime);
                    String month = UIUtils.getMonthStr(calendarDate.getMonth());
                    if (chooseTime) {
                        //设置了时间
                        if (myApplication.getIs12_24tf() == 0) {
                            time22 = UIUtils.timeStampToString(realTime + "", "HH:mm");
                        } else {
                            time22 = UIUtils.timeStampToStringAM(realTime + "", "hh:mm a");
                        }
                    }

                    String taskTime = "";
                    if (time22.length() == 0) {
                        taskTime = month + " " + calendarDate.getDay() + ", " + calendarDate.getYear();
                    } else {
                        taskTime = month + " " + calendarDate.getDay() + ", " + calendarDate.getYear() + ", " + time22;
                    }
                    if (remindtime >= currentId) {
                        //未来时间
                        setRemind((long) remindtime * 1000L, uniqueId, taskTime, nomalBean.taskName);
                    }

                }
            }
        }

    }

    private long getNextRepeatTime(long basetime, long repeatEndTime, boolean isCustom, String showRepeatStr, boolean isEnd, String selectTypeAll, List<Integer> weetArry, List<Integer> monthArry, boolean isLast, int frequence) {
        long nextTime = 0;
        // Returns the next occurrence after basetime as a UIUtils.getDayEnd value. It returns 0
        // when basetime is not positive, when the predefined rule name is unknown, or, for ended
        // rules, when the next candidate lies past repeatEndTime.
        long choise0 = UIUtils.getDayEnd(basetime);
        long today0 = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);

        //基础时间
        if (basetime > 0) {
            if (!isCustom) {
                //预定
                if (showRepeatStr.equals("Daily")) {
                    // Daily: one day (86,400 s) later.
                    nextTime = choise0 + 24 * 3600;
                    if (isEnd) {
                        //结束
                        if (nextTime > repeatEndTime) {
                            nextTime = 0;
                        }
                    }
                } else if (showRepeatStr.equals("Weekdays")) {
                    //还要判断这个一周的任务显示结束
                    int cc = 2;
                    // Weekdays: probes the following days one at a time, and each weekend probe
                    // raises cc so the loop keeps going. Example: from a Friday, Saturday and
                    // Sunday are skipped and Monday is returned. With an end set, any probe past
                    // repeatEndTime returns 0.
                    for (int i = 1; i < cc; i++) {
                        long t = choise0 + i * 24 * 3600;
                        if (isEnd) {
                            if (t > repeatEndTime) {
                                return 0;
                            }
                            int week = UIUtils.getWeekOfLong(t);
                            if (week != 1 && week != 7) {
                                //正常显示
                                nextTime = t;
                                break;
                            } else {
                                //周六或者周日，继续往后找
                                cc++;
                            }
                        } else {
                            int week = UIUtils.getWeekOfLong(t);
                            if (week != 1 && week != 7) {
                                //正常显示
                                nextTime = t;
                                break;
                            } else {
                                //周六或者周日，继续往后找
                                cc++;
                            }
                        }
                    }
                    Log.e("newTask", "basetime2= " + UIUtils.timeStampToString(nextTime + "", "yyyy-MM-dd HH:mm"));
                } else if (showRepeatStr.equals("Weekly")) {
                    // Weekly: seven days later.
                    nextTime = choise0 + 7 * 24 * 3600;
                    if (isEnd) {
                        //结束
                        if (nextTime > repeatEndTime) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime234= " + nextTime);
                } else if (showRepeatStr.equals("Every weekend")) {
                    // Every weekend: weekday numbers 2 to 6 are skipped, so starting from a
                    // Monday, the fifth probe reaches Saturday.
                    int cc = 2;
                    for (int i = 1; i < cc; i++) {
                        long t = choise0 + i * 24 * 3600;
                        if (isEnd) {
                            if (t > repeatEndTime) {
                                return 0;
                            }
                            int week = UIUtils.getWeekOfLong(t);
                            if (week == 2 || week == 3 || week == 4 || week == 5 || week == 6) {
                                //工作日，继续往后找
                                cc++;
                            } else {
                                //周六或者周日
                                nextTime = t;
                                break;
                            }
                        } else {
                            int week = UIUtils.getWeekOfLong(t);
                            if (week == 2 || week == 3 || week == 4 || week == 5 || week == 6) {
                                //工作日，继续往后找
                                cc++;
                            } else {
                                //周六或者周日
                                nextTime = t;
                                break;
                            }
                        }

                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime213= " + nextTime);
                } else if (showRepeatStr.equals("Monthly")) {
                    // Monthly and Yearly step forward by one calendar month or one year through
                    // UIUtils.
                    nextTime = UIUtils.getAfterMonth(choise0, 1);
                    if (isEnd) {
                        //结束
                        if (nextTime > repeatEndTime) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime212= " + nextTime);
                } else if (showRepeatStr.equals("Yearly")) {
                    nextTime = UIUtils.getAfterYear(choise0, 1);
                    if (isEnd) {
                        //结束
                        if (nextTime > repeatEndTime) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime21= " + nextTime);
                }
            } else {
                //自定义
                if (selectTypeAll.equals("Day")) {
                    // Custom Day: frequence days later; for example, frequence 3 adds 259,200 s.
                    nextTime = choise0 + frequence * 24 * 3600;
                    if (isEnd) {
                        //结束
                        if (nextTime > repeatEndTime) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime24= " + nextTime);
                } else if (selectTypeAll.equals("Week")) {
                    long newTime = choise0;//先拿到基准时间进行运算
                    // Custom Week: each following day is probed. When a probe's weekday is in
                    // weetArry, newTime becomes the day of the probe's week (week start from
                    // myApplication.weekStart) that shares the start's weekday. The probe is
                    // returned when the whole weeks between newTime and the start divide by
                    // frequence. Example: a Monday start, weetArry holding Monday, frequence 2 and
                    // weeks starting Monday: the next Monday is one week off and skipped, so the
                    // one 14 days after the start is returned.
                    int week = UIUtils.getWeekOfLong(choise0);
                    int cc = 2;
                    for (int i = 1; i < cc; i++) {
                        long t = choise0 + i * 24 * 3600;
                        if (isEnd) {
                            if (t > repeatEndTime) {
                                return 0;
                            }
                            //在这上面再判断哪几周
                            int weekend = UIUtils.getWeekOfLong(t);
                            // cc grows after every probe that does not return, so the search
                            // continues until a match or, with an end set, until a probe passes
                            // repeatEndTime.
                            for (int j = 0; j < weetArry.size(); j++) {
                                if (weekend == weetArry.get(j)) {
                                    //先拿到当前时间戳所在周的开始时间戳
                                    long weekOnet = UIUtils.getDayEnd(UIUtils.getWeekBegin(t, myApplication.weekStart));
                                    if (UIUtils.getWeekOfLong(weekOnet) == week) {
                                        newTime = weekOnet;
                                    } else {
                                        long ttemp = weekOnet;
                                        for (int k = 0; k < 7; k++) {
                                            ttemp = weekOnet + k * 24 * 3600;
                                            if (UIUtils.getWeekOfLong(ttemp) == week) {
                                                newTime = ttemp;
                                                break;
                                            }
                                        }
                                    }

                                    //计算2个时间戳之间相差几周
                                    int cha = (int) ((newTime - choise0) / (7 * 24 * 3600));
                                    if (cha % frequence == 0) {
                                        nextTime = t;
                                        return nextTime;
                                    }
                                }
                                //没找到就继续往后找
                                cc++;
                            }

                        } else {
                            //在这上面再判断哪几周
                            int weekend = UIUtils.getWeekOfLong(t);
                            for (int j = 0; j < weetArry.size(); j++) {
                                if (weekend == weetArry.get(j)) {
                                    //先拿到当前时间戳所在周的开始时间戳
                                    long weekOnet = UIUtils.getDayEnd(UIUtils.getWeekBegin(t, myApplication.weekStart));
                                    if (UIUtils.getWeekOfLong(weekOnet) == week) {
                                        newTime = weekOnet;
                                    } else {
                                        long ttemp = weekOnet;
                                        for (int k = 0; k < 7; k++) {
                                            ttemp = weekOnet + k * 24 * 3600;
                                            if (UIUtils.getWeekOfLong(ttemp) == week) {
                                                newTime = ttemp;
                                                break;
                                            }
                                        }
                                    }

                                    //计算2个时间戳之间相差几周
                                    int cha = (int) ((newTime - choise0) / (7 * 24 * 3600));
                                    if (cha % frequence == 0) {
                                        nextTime = t;
                                        return nextTime;
                                    }
                                }
                                //没找到就继续往后找
                                cc++;
                            }
                        }
                    }

                } else if (selectTypeAll.equals("Month")) {
                    Log.e("getNextMonth", "getnextrepettime= Month");
                    /**
                     * 最后一天计算
                     * 当月最大天数里进行比较
                     * 如果月份中是最大数那么下次显示月份
                     * 如果不是下个月最大天数里进行比较
                     * 天数1-31
                     */
                    long monthEnd = UIUtils.getDayEnd(UIUtils.getMonthLastDay(choise0));
                    // Custom Month: monthEnd starts as the last day of the start's month, and days
                    // are probed one at a time. When a probe passes monthEnd, the search jumps to
                    // the first day of the month that ends at
                    // UIUtils.getNextMonthLastDay(monthEnd, frequence + 1), and i and cc are reset
                    // so the loop carries on from there.
                    int cc = 2;
                    for (int i = 1; i < cc; i++) {
                        Log.e("getNextMonth", "repeatEndTime22= ");
                        //判断选择日期的天是否在某月内，如果没有就推前
                        long t = choise0 + i * 24 * 3600;
                        Log.e("getNextMonth", "end= " + t + "   " + UIUtils.timeStampToString(t + "", "MMM dd, yyyy HH:mm:ss"));
                        Log.e("getNextMonth", "isRepeatEnd= " + isEnd);
                        if (isEnd) {
                            Log.e("getNextMonth", "isRepeatEnd start");
                            if (t > repeatEndTime) {
                                //当前时间戳大于结束时间戳
                                return 0;
                            }
                            int days = UIUtils.getDayOfLong(monthEnd);
                            int daySel = UIUtils.getDayOfLong(t);
                            Log.e("getNextMonth", "monthEnd1= " + monthEnd + "   " + UIUtils.timeStampToString(monthEnd + "", "MMM dd, yyyy HH:mm:ss"));
                            if (t > monthEnd) {
                                //当前 基准日比最大天还要大，跳到间隔后的月份
                                monthEnd = UIUtils.getNextMonthLastDay(monthEnd, frequence + 1);
                                long moStartEnd = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(monthEnd));
                                t = moStartEnd;

                                //减去开始天等于2个时间戳之间相差的天数
                                i = (int) (moStartEnd - choise0) / 86400;//两个日期，相差的天数
                                // i becomes the day count from the start to that first day, so the
                                // next pass probes the day after it.
                                cc = i + 1;
                                days = UIUtils.getDayOfLong(monthEnd);
                                daySel = UIUtils.getDayOfLong(moStartEnd);
                                Log.e("getNextMonth", "wwn= " + i);
                                Log.e("getNextMonth", "wwi= " + i);
                                Log.e("getNextMonth", "cc= " + cc);
                                Log.e("getNextMonth", "monthStartEnd= " + moStartEnd + "   " + UIUtils.timeStampToString(moStartEnd + "", "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "basetime= " + choise0 + "   " + UIUtils.timeStampToString(choise0 + "", "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "monthEnd= " + monthEnd + "   " + UIUtils.timeStampToString(monthEnd + "", "MMM dd, yyyy HH:mm:ss"));
                            }
                            // With isLast, a listed day matches, and so does the month's last day
                            // unless some listed day already equals it. Example: monthArry [15] in
                            // a 30-day month returns both the 15th and the 30th.
                            if (isLast) {
                                boolean timeEend = false;
                                for (int j = 0; j < monthArry.size(); j++) {
                                    if (days == monthArry.get(j)) {
                                        timeEend = true;
                                    }
                                    if (daySel == monthArry.get(j)) {
                                        return t;
                                    }
                                }
                                if (!timeEend) {
                                    if (daySel == days) {
                                        return t;
                                    }
                                }

                            } else {
                                // Without isLast, only the listed days of the month match.
                                for (int j = 0; j < monthArry.size(); j++) {
                                    Log.e("getNextMonth", "monthArry.get(j)= " + monthArry.get(j));
                                    Log.e("getNextMonth", "days= " + daySel);
                                    if (daySel == monthArry.get(j)) {
                                        return t;
                                    }
                                }
                            }
                            cc++;
                        } else {
                            Log.e("getNextMonth", "isRepeatEnd 2222");
                            int days = UIUtils.getDayOfLong(monthEnd);
                            int daySel = UIUtils.getDayOfLong(t);
                            Log.e("getNextMonth", "monthEnd1= " + monthEnd + "   " + UIUtils.timeStampToString(monthEnd + "", "MMM dd, yyyy HH:mm:ss"));
                            if (t > monthEnd) {
                                //当前 基准日比最大天还要大，跳到间隔后的月份
                                monthEnd = UIUtils.getNextMonthLastDay(monthEnd, frequence + 1);
                                long moStartEnd = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(monthEnd));
                                t = moStartEnd;

                                //减去开始天等于2个时间戳之间相差的天数
                                i = (int) (moStartEnd - choise0) / 86400;//两个日期，相差的天数
                                cc = i + 1;
                                days = UIUtils.getDayOfLong(monthEnd);
                                daySel = UIUtils.getDayOfLong(moStartEnd);
                                Log.e("getNextMonth", "www2n= " + i);
                                Log.e("getNextMonth", "www2i= " + i);
                                Log.e("getNextMonth", "www2cc= " + cc);
                                Log.e("getNextMonth", "monthStartEnd= " + moStartEnd + "   " + UIUtils.timeStampToString(moStartEnd + "", "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "basetime= " + choise0 + "   " + UIUtils.timeStampToString(choise0 + "", "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "monthEnd= " + monthEnd + "   " + UIUtils.timeStampToString(monthEnd + "", "MMM dd, yyyy HH:mm:ss"));
                            }
                            if (isLast) {
                                Log.e("getNextMonth", "isLastMonthRepeat= start");
                                boolean timeEend = false;
                                for (int j = 0; j < monthArry.size(); j++) {
                                    if (days == monthArry.get(j)) {
                                        timeEend = true;
                                    }
                                    if (daySel == monthArry.get(j)) {
                                        return t;
                                    }
                                }
                                if (!timeEend) {
                                    if (daySel == days) {
                                        return t;
                                    }
                                }
                                cc++;
                            } else {
                                Log.e("getNextMonth", "isLastMonthRepeat2= start");
                                Log.e("getNextMonth", "days= " + daySel);
                                for (int j = 0; j < monthArry.size(); j++) {
                                    if (daySel == monthArry.get(j)) {
                                        Log.e("getNextMonth", "monthArry.get(j)= " + monthArry.get(j));
                                        return t;
                                    }
                                }
                                cc++;
                                Log.e("getNextMonth", "cc= " + cc);

                                Log.e("getNextMonth", "i= " + i);
                            }
                        }

                    }
                }
            }

        }
        return nextTime;
    }

    private long getDayuTodayRepeat(long dateMi, long repeatEndTime, boolean isCustom, String showRepeatStr, boolean isEnd, String selectTypeAll, List<Integer> weetArry, List<Integer> monthArry, boolean isLast, int frequence) {
        //获取当前时间
        long today0 = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
        // Steps dateMi forward with getNextRepeatTime until it reaches today's UIUtils.getDayEnd
        // value; for a Daily rule, a dateMi three days back takes three steps. It stops early at 0
        // (no more occurrences) or, for ended rules, once a value reaches repeatEndTime. That can
        // leave a date before today, whose reminder then lies in the past and which saveHistory
        // skips.
        long nextTime = dateMi;
        while (nextTime > 0 && nextTime < today0) {
            if (isEnd) {
                if (nextTime >= repeatEndTime) {
                    break;
                }
            }
            nextTime = getNextRepeatTime(nextTime, repeatEndTime, isCustom, showRepeatStr, isEnd, selectTypeAll, weetArry, monthArry, isLast, frequence);
        }
        return nextTime;
    }

    private long getSingleTime(long dateMi) {
        // Turns the date of dateMi into a timestamp at myApplication.mtime when the app has a time
        // chosen, and otherwise at the date's start; 0 stays 0.
        long trueMi = 0;
        String dateM = "";
        if (dateMi > 0) {
            //1.仅处于日期
            dateM = UIUtils.timeStampToString(dateMi + "", "yyyy-MM-dd");
            if (myApplication.isChooseTime) {
                //日期+时间
                trueMi = UIUtils.StringTotimeStamp(dateM + " " + myApplication.mtime, "yyyy-MM-dd HH:mm");
            } else {
                trueMi = UIUtils.StringTotimeStamp(dateM, "yyyy-MM-dd");
            }
        }
        return trueMi;
    }

    private long getSingleTimePre(long dateMi, TaskBean nomalBean) {
        // Same as getSingleTime, but it uses the task's own isChooseTime flag and the HH:mm of the
        // task's chooseDatetime. Example: with a task chosen at 14:30, any dateMi gives that day
        // at 14:30.
        long trueMi = 0;
        String dateM = "";
        String time22 = UIUtils.timeStampToString(nomalBean.chooseDatetime + "", "HH:mm");
        if (dateMi > 0) {
            //1.仅处于日期
            dateM = UIUtils.timeStampToString(dateMi + "", "yyyy-MM-dd");
            if (nomalBean.isChooseTime == 1) {
                //日期+时间
                trueMi = UIUtils.StringTotimeStamp(dateM + " " + time22, "yyyy-MM-dd HH:mm");
            } else {
                trueMi = UIUtils.StringTotimeStamp(dateM, "yyyy-MM-dd");
            }
        }
        return trueMi;
    }

    private long jisuanNextRepeatRemindTime(long dateMi, boolean chooseTime, String time1, String reminderTimeStr) {
        //日期为基准时间戳
        //reminderTimeStr 提醒字符串
        //chooseTime =true 代表文本时分秒正常
        long nextRemindTime = 0;
        // Reminder time for the occurrence on dateMi's day. nextRe is that day at time1 when a
        // time is chosen, and otherwise the day's start. A null reminderTimeStr returns nextRe
        // itself, while "", "None" and any unknown text return 0.
        String nextRemindDate = "";
        long nextRe = 0;
        if (dateMi > 0) {
            nextRemindDate = UIUtils.timeStampToString(dateMi + "", "yyyy-MM-dd");
            if (chooseTime) {
                //设置了时间 nextRemindDate 应该为 年月日 + 时分秒
                nextRemindDate = nextRemindDate + " " + time1;
                nextRe = UIUtils.StringTotimeStamp(nextRemindDate, "yyyy-MM-dd HH:mm");
            } else {
                nextRe = UIUtils.StringTotimeStamp(nextRemindDate, "yyyy-MM-dd");
            }
            if (reminderTimeStr == null) {
                //没有提醒字符串时使用任务时间
                return nextRe;
            }
            long timeCha = 0;//提前时间
            // With a chosen time, the text names an offset before nextRe. Example: 14:30 with "15
            // minutes before" gives 14:15, that is nextRe - 900.
            if (chooseTime) {
                if (reminderTimeStr.equals("")) {
                    timeCha = 0;
                    return nextRemindTime;   //时分秒+选择时间 提醒不设置
                } else {
                    if (reminderTimeStr.equals("None")) {
                        timeCha = 0;
                        return nextRemindTime;
                    } else {
                        //有提醒计算 提醒时间
                        if (reminderTimeStr.equals("On time")) {
                            timeCha = 0;
                        } else if (reminderTimeStr.equals("5 minutes before")) {
                            timeCha = 5 * 60;
                        } else if (reminderTimeStr.equals("10 minutes before")) {
                            timeCha = 10 * 60;
                        } else if (reminderTimeStr.equals("15 minutes before")) {
                            timeCha = 15 * 60;
                        } else if (reminderTimeStr.equals("30 minutes before")) {
                            timeCha = 30 * 60;
                        } else if (reminderTimeStr.equals("1 hours before")) {
                            timeCha = 60 * 60;
                        } else if (reminderTimeStr.equals("2 hours before")) {
                            timeCha = 2 * 60 * 60;
                        } else if (reminderTimeStr.equals("1 days before")) {
                            timeCha = 24 * 60 * 60;
                        } else {
                            //未知的提醒不设置
                            return nextRemindTime;
                        }
                        nextRemindTime = nextRe - timeCha;
                    }
                }
            } else {
                //日期选择提醒时分秒固定
                if (reminderTimeStr.equals("")) {
                    //                时分秒固定的
                    timeCha = 0;
                    // Without a time, nextRe is the day's start and the text names a clock time: 9
                    // AM or 6 PM on that day (+9 h, +18 h), or on the day before (-24 h + 9 h, -24
                    // h + 18 h). Any other text leaves the result at 0.
                    return nextRemindTime;
                } else {
                    if (reminderTimeStr.equals("None")) {
                        timeCha = 0;
                        return nextRemindTime;
                    } else {
                        if (reminderTimeStr.equals("On day of event(9 AM)")) {
                            nextRemindTime = nextRe + 9 * 3600;

                        } else if (reminderTimeStr.equals("On day of event(6 PM)")) {

                            nextRemindTime = (nextRe + 18 * 3600);
                        } else if (reminderTimeStr.equals("1 days before(9 AM)")) {
                            nextRemindTime = nextRe - 24 * 3600 + 9 * 3600;
                        } else if (reminderTimeStr.equals("1 days before(6PM)")) {
                            nextRemindTime = (nextRe - 24 * 3600 + 18 * 3600);
                        }
                    }
                }
            }

        }
        return nextRemindTime;

    }

    private void jisuanRemind() {
        //计算提醒时间戳
        String timemm = "";//当前选择的年月日时分秒字符串形式
        // Sets myApplication.remindTime from the app's selected date, mtime and remindStr, using
        // the same offset tables as jisuanNextRepeatRemindTime. "" or "None" store 0, while an
        // unknown text or a null remindStr leaves the stored value unchanged.
        long remindTime = 0;
        if (myApplication.isChooseTime) {
            timemm = myApplication.getSelectDate() + " " + myApplication.mtime;
            remindTime = UIUtils.StringTotimeStamp(timemm, "yyyy-MM-dd HH:mm");
        } else {
            if (myApplication.getSelectDate() != null) {
                timemm = myApplication.getSelectDate() + "";
                remindTime = UIUtils.StringTotimeStamp(timemm, "yyyy-MM-dd");
            }
        }

        long timeCha = 0;//提前时间
        if (myApplication.remindStr != null) {
            if (myApplication.isChooseTime) {
                if (myApplication.remindStr.equals("")) {
                    timeCha = 0;
                    myApplication.remindTime = 0;
                } else {
                    if (myApplication.remindStr.equals("None")) {
                        timeCha = 0;
                        myApplication.remindTime = 0;
                    } else {
                        //有提醒计算 提醒时间
                        if (myApplication.remindStr.equals("On time")) {
                            timeCha = 0;
                            myApplication.remindTime = remindTime;
                        } else if (myApplication.remindStr.equals("5 minutes before")) {
                            timeCha = 5 * 60;
                            myApplication.remindTime = remindTime - timeCha;
                        } else if (myApplication.remindStr.equals("10 minutes before")) {
                            timeCha = 10 * 60;
                            myApplication.remindTime = remindTime - timeCha;
                        } else if (myApplication.remindStr.equals("15 minutes before")) {
                            timeCha = 15 * 60;
                            myApplication.remindTime = remindTime - timeCha;
                        } else if (myApplication.remindStr.equals("30 minutes before")) {
                            timeCha = 30 * 60;
                            myApplication.remindTime = remindTime - timeCha;
                        } else if (myApplication.remindStr.equals("1 hours before")) {
                            timeCha = 60 * 60;
                            myApplication.remindTime = remindTime - timeCha;
                        } else if (myApplication.remindStr.equals("2 hours before")) {
                            timeCha = 2 * 60 * 60;
                            myApplication.remindTime = remindTime - timeCha;
                        } else if (myApplication.remindStr.equals("1 days before")) {
                            timeCha = 24 * 60 * 60;
                            myApplication.remindTime = remindTime - timeCha;
                        }
                    }
                }
            } else {
                //日期选择提醒时分秒固定
                if (myApplication.remindStr.equals("")) {
                    //                时分秒固定的
                    timeCha = 0;
                    myApplication.remindTime = 0;
                } else {
                    if (myApplication.remindStr.equals("None")) {
                        timeCha = 0;
                        myApplication.remindTime = 0;
                    } else {
                        if (myApplication.remindStr.equals("On day of event(9 AM)")) {

                            timeCha = 9 * 3600;
                            myApplication.remindTime = (UIUtils.StringTotimeStamp(timemm, "yyyy-MM-dd") + timeCha);
                        } else if (myApplication.remindStr.equals("On day of event(6 PM)")) {

                            timeCha = 18 * 3600;
                            myApplication.remindTime = (UIUtils.StringTotimeStamp(timemm, "yyyy-MM-dd") + timeCha);
                        } else if (myApplication.remindStr.equals("1 days before(9 AM)")) {
                            // The day-before options subtract the rest of the day: going 24 h - 9
                            // h = 15 h back from the day's start lands on 9:00 the day before, and
                            // 24 h - 18 h = 6 h back lands on 18:00.
                            timeCha = 24 * 3600 - 9 * 3600;
                            myApplication.remindTime = (UIUtils.StringTotimeStamp(timemm, "yyyy-MM-dd") - timeCha);
                        } else if (myApplication.remindStr.equals("1 days before(6PM)")) {
                            timeCha = 24 * 3600 - 18 * 3600;
                            myApplication.remindTime = (UIUtils.StringTotimeStamp(timemm, "yyyy-MM-dd") - timeCha);
                        }
                    }
                }
            }

        }
    }

    private synchronized String getSharedText() {
        // These locals shadow the fields of the same name, so sharing leaves paixu's lists alone.
        // After a refresh, taskTemList holds the visible tasks in display order, so hidden
        // completed tasks are not shared.
        List<TaskBean> completedList = new ArrayList<>();
        List<TaskBean> unCompletedList = new ArrayList<>();
        for (int i = 0; i < taskTemList.size(); i++) {
            if (taskTemList.get(i).isRepeat == 0) {
                //非周期性
                if (taskTemList.get(i).isCompleted == 1) {
                    completedList.add(taskTemList.get(i));
                } else {
                    unCompletedList.add(taskTemList.get(i));
                }
            } else {
                //周期性
                if (findCom(taskTemList.get(i).comBeanList, taskTemList.get(i).nextShowTime)) {
                    completedList.add(taskTemList.get(i));
                } else {
                    unCompletedList.add(taskTemList.get(i));
                }
            }
        }
        String sharedText = "";
        if (unCompletedList.size() > 0) {
            sharedText = "Go Todo" + "\n" + "-Incompleted-" + "\n";
        }
        for (int i = 0; i < unCompletedList.size(); i++) {
            String title = unCompletedList.get(i).taskName;
            long chooseTime = unCompletedList.get(i).chooseDatetime;

            if (unCompletedList.get(i).isRepeat == 1) {
                chooseTime = unCompletedList.get(i).nextShowTime;
            }
            String timeStr = "";
            if (chooseTime > 0) {
                CalendarDate calendarDate = UIUtils.timeStampToCD(chooseTime);
                int year = new CalendarDate().getYear();
                String month = UIUtils.getMonthStr(calendarDate.getMonth());
                if (calendarDate.getYear() != year) {
                    timeStr = month + " " + calendarDate.getDay() + ", " + calendarDate.getYear();
                } else {
                    timeStr = month + " " + calendarDate.getDay();
                }
            }

            if (timeStr.length() > 0) {
                sharedText += (title + "\n" + timeStr + "\n");
            } else {
                sharedText += (title + "\n");
            }
        }
        if (completedList.size() > 0) {
            if (unCompletedList.size() > 0) {
                sharedText = sharedText + "\n" + "-Completed-" + "\n";
            } else {
                sharedText = "Go Todo" + "\n" + "-Completed-" + "\n";
            }
        }
        for (int i = 0; i < completedList.size(); i++) {
            String title = completedList.get(i).taskName;
            long chooseTime = completedList.get(i).chooseDatetime;

            if (completedList.get(i).isRepeat == 1) {
                chooseTime = completedList.get(i).nextShowTime;
            }
            String timeStr = "";
            if (chooseTime > 0) {
                CalendarDate calendarDate = UIUtils.timeStampToCD(chooseTime);
                int year = new CalendarDate().getYear();
                String month = UIUtils.getMonthStr(calendarDate.getMonth());
                if (calendarDate.getYear() != year) {
                    timeStr = month + " " + calendarDate.getDay() + ", " + calendarDate.getYear();
                } else {
                    timeStr = month + " " + calendarDate.getDay();
                }
            }

            if (timeStr.length() > 0) {
                sharedText += (title + "\n" + timeStr + "\n");
            } else {
                sharedText += (title + "\n");
            }
        }
        return sharedText;
    }

    private void shared() {
        // The chooser opens only when some app accepts a text/plain ACTION_SEND.
        String shareText = getSharedText();
        Intent mShareIntent = new Intent(Intent.ACTION_SEND);
        mShareIntent.setType("text/plain");
        mShareIntent.putExtra(Intent.EXTRA_SUBJECT, "TODO Share");
        mShareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        if (mShareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(mShareIntent, "share"));
        }
    }

    private void showEditView() {
        // Opens MulSelectActivity for the selected day, passing that day's start as a
        // UIUtils.StringTotimeStamp value and isToday "calendar".
        mPopWindow.dismiss();
        long chooseTime = UIUtils.StringTotimeStamp(currentDate.toString(), "yyyy-MM-dd");
        Intent intent = new Intent(CalendarActivity.this, MulSelectActivity.class);
        intent.putExtra("chooseTime", chooseTime);
        intent.putExtra("isToday", "calendar");
        startActivity(intent);
    }

    /**
     * Created with the activity, so it handles messages on the thread that built it, the main
     * thread; the runnables post their results here. Each case first removes queued messages with
     * the same code, so duplicates waiting behind it are dropped.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case duodianm: {
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
                }
                case task_show: {
                    removeMessages(task_show);
                    Log.e("dianjiadianjia", "task_show");
                    updateAdapter();
                    break;
                }
                case task_show_one: {
                    removeMessages(task_show_one);
                    Log.e("dianjiadianjia", "task_show_one");
                    updateAdapter();
                    markEvents();
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Header and menu clicks share the duodianC guard: remove the pending timer message, act
        // only if the guard is clear, then restart the 500 ms timer. The popup's delete row skips
        // the guard.
        switch (v.getId()) {
            case R.id.ca_add_inbox: {
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    // currentDate is stored as the app's selected date before NewTaskActivity
                    // opens.
                    UIUtils.logEvent(this,"ADD1_A_CALENDAR");
                    //设置点击的日期 通过日历任务跳转到新建任务
                    myApplication.setSelectDate(currentDate);
                    Intent intent = new Intent(CalendarActivity.this, NewTaskActivity.class);
                    startActivity(intent);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            }
            case R.id.calist_back: {
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            }
            case R.id.calist_more: {
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    showMorePopupWindow(calist_more);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            }
            case R.id.inbox_edit: {
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this,"TASK1_C_EDIT");
                    mPopWindow.dismiss();
                    showEditView();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            }
            case R.id.inbox_hide_completed: {
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this,"TASK1_C_HIDECOMPLETED");
                    mPopWindow.dismiss();
                    // Hiding sets both flags and swaps the menu rows, then reloads so that paixu
                    // drops completed tasks.
                    isHideCompleted = true;
                    myApplication.isHideCompleted = true;
                    tv2.setVisibility(View.GONE);
                    tv3.setVisibility(View.VISIBLE);
                    hideCompleted();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            }
            case R.id.inbox_share: {
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this,"TASK1_C_SHARE");
                    mPopWindow.dismiss();
                    // Sharing needs at least one visible task.
                    if (taskTemList.size()>0) {
                        //分享操作
                        shared();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            }
            case R.id.inbox_show_completed: {
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this,"TASK1_C_SHOWCOMPLETED");
                    mPopWindow.dismiss();
                    // Showing again reloads with TaskListRunnable, which also re-marks the
                    // calendar.
                    isHideCompleted = false;
                    myApplication.isHideCompleted = false;
                    tv2.setVisibility(View.VISIBLE);
                    tv3.setVisibility(View.GONE);
                    readInboxListData();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            }
            case R.id.task_delete_wi: {
                // The delete row dismisses the popup and asks for confirmation for the task saved
                // on the long press.
                mDelPopWindow.dismiss();
                showDeleteDialog(delTaskBean);
                break;
            }
            default:
                break;
        }
    }

    //周视图列表数据
    private class TaskListRunnable implements Runnable {

        @Override
        public void run() {
            // Locks the activity, the same monitor the synchronized methods use, so a load never
            // runs together with a main-thread re-sort or a database write.
            synchronized (CalendarActivity.this) {
            Log.e("dianjiadianjia", "TaskListRunnable");
            // Day bounds from currentDate: 00:00 and 23:59 of that day, parsed into timestamps in
            // seconds.
            String beginSelTimeStr = currentDate.toString() + " " + "00:00";
            String endSelTimeStr = currentDate.toString() + " " + "23:59";
            //转换成时间戳
            long beginSelTime = UIUtils.StringTotimeStamp(beginSelTimeStr, "yyyy-MM-dd HH:mm");
            long endSelTime = UIUtils.StringTotimeStamp(endSelTimeStr, "yyyy-MM-dd HH:mm");
            Log.e("dianjiadianjia", "beginSelTime= " + beginSelTime);
            Log.e("dianjiadianjia", "beginSelTimeStr= " + UIUtils.timeStampToString(beginSelTime + "", "yyyy-MM-dd HH:mm"));
            Log.e("dianjiadianjia", "endSelTime= " + endSelTime);
            Log.e("dianjiadianjia", "endSelTimeStr= " + UIUtils.timeStampToString(endSelTime + "", "yyyy-MM-dd HH:mm"));
            manager = DBManager.getIntance(CalendarActivity.this);
            database = manager.openDb();
            // Every shared list is emptied before refilling, since the beans are rebuilt from the
            // database on each load.
            if (taskBeanListAll != null) {
                taskBeanListAll.clear();
            } else {
                taskBeanListAll = new ArrayList<>();
            }
            if (taskTemList != null) {
                taskTemList.clear();
            } else {
                taskTemList = new ArrayList<>();
            }
            if (completedBeanLisAll != null) {
                completedBeanLisAll.clear();
            } else {
                completedBeanLisAll = new ArrayList<>();
            }
            if (proBeanList != null) {
                proBeanList.clear();
            } else {
                proBeanList = new ArrayList<>();
            }

            if (timeList != null) {
                timeList.clear();
            } else {
                timeList = new ArrayList<>();
            }
            // Reads the non-deleted tasks and projects and every completed row. Projects and
            // completion rows are only read when at least one task exists; otherwise those lists
            // stay empty.
            Cursor cursor = database.query("tasks", null, "isDelete=?", new String[]{"0"}, null, null,
                    null);
            Cursor cursor2 = database.query("project", null, "isDelete=?", new String[]{"0"}, null,
                    null, null);
            Cursor cursor3 = database.query("completed", null, null, null, null,
                    null, null);
            Log.e("dianjiadianjia", "TaskListRun_cursor.size= " + cursor.getCount());
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        long aChoose = cursor.getLong(cursor.getColumnIndex("chooseDatetime"));
                        TaskBean bean = new TaskBean();
                        bean.chooseDatetime = aChoose;
                        // Tasks with a date feed the calendar marks, and the same bean is then
                        // filled with the rest of its columns.
                        if (aChoose > 0) {
                            timeList.add(bean);
                        }
                        bean.tasksId = cursor.getString(cursor.getColumnIndex("tasksId"));
                        bean.completedTime = cursor.getLong(cursor.getColumnIndex("completedTime"));
                        bean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                        bean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                        bean.isChooseTime = cursor.getInt(cursor.getColumnIndex("isChooseTime"));
                        bean.isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                        bean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                        bean.projectColorStr = cursor.getString(cursor.getColumnIndex("projectColorStr"));
                        bean.projectName = cursor.getString(cursor.getColumnIndex("projectName"));
                        bean.projectuuid = cursor.getString(cursor.getColumnIndex("projectuuid"));
                        bean.reminderTime = cursor.getLong(cursor.getColumnIndex("reminderTime"));
                        bean.reminderTimeStr = cursor.getString(cursor.getColumnIndex("reminderTimeStr"));
                        String tagAry = cursor.getString(cursor.getColumnIndex("tagAry"));
                        bean.taskName = cursor.getString(cursor.getColumnIndex("taskName"));
                        bean.taskNotes = cursor.getString(cursor.getColumnIndex("taskNotes"));
                        if (bean.tagAry != null) {
                            bean.tagAry.clear();
                        } else {
                            bean.tagAry = new ArrayList<>();
                        }
                        // Tags, weekdays and days of the month are stored as JSON strings and
                        // parsed into the bean's lists.
                        bean.tagAry.addAll(getSqTask(tagAry));
                        bean.isRepeat = cursor.getInt(cursor.getColumnIndex("isRepeat"));
                        bean.frequenc = cursor.getInt(cursor.getColumnIndex("frequenc"));
                        bean.showRepeatStr = cursor.getString(cursor.getColumnIndex("showRepeatStr"));
                        bean.isCustomRepeat = cursor.getInt(cursor.getColumnIndex("isCustomRepeat"));
                        bean.selectTypeAll = cursor.getString(cursor.getColumnIndex("selectTypeAll"));
                        bean.isLastMonthRepeat = cursor.getInt(cursor.getColumnIndex("isLastMonthRepeat"));
                        bean.isRepeatEnd = cursor.getInt(cursor.getColumnIndex("isRepeatEnd"));
                        bean.repeatEndCount = cursor.getInt(cursor.getColumnIndex("repeatEndCount"));
                        bean.repeatEndType = cursor.getString(cursor.getColumnIndex("repeatEndType"));
                        bean.repeatEndTime = cursor.getLong(cursor.getColumnIndex("repeatEndTime"));
                        bean.repeatEndStr = cursor.getString(cursor.getColumnIndex("repeatEndStr"));
                        String weekStr = cursor.getString(cursor.getColumnIndex("weekArry"));
                        String monthStr = cursor.getString(cursor.getColumnIndex("monthArry"));
                        if (bean.weekArry != null) {
                            bean.weekArry.clear();
                        } else {
                            bean.weekArry = new ArrayList<>();
                        }
                        bean.weekArry.addAll(getWeekArr(weekStr));
                        if (bean.monthArry != null) {
                            bean.monthArry.clear();
                        } else {
                            bean.monthArry = new ArrayList<>();
                        }
                        bean.monthArry.addAll(getMonthArr(monthStr));
                        // Every loaded task is a normal row; zhuanhuan adds the title row later.
                        bean.setItemType(TaskBean.type_nomal);
                        taskBeanListAll.add(bean);//日历展示周和月周期性数据
                        cursor.moveToNext();
                    }
                    Log.e("dianjiadianjia", "TaskListRun_timeList.size= " + timeList.size());
                    cursor2.moveToFirst();
                    for (int i = 0; i < cursor2.getCount(); i++) {
                        ProBean bean = new ProBean();
                        bean.proId = cursor2.getString(cursor2.getColumnIndex("proId"));
                        bean.createTime = cursor2.getLong(cursor2.getColumnIndex("createTime"));
                        bean.editTime = cursor2.getLong(cursor2.getColumnIndex("editTime"));
                        bean.isDelete = cursor2.getInt(cursor2.getColumnIndex("isDelete"));
                        bean.projectColorStr = cursor2.getString(cursor2.getColumnIndex("projectColorStr"));
                        bean.projectName = cursor2.getString(cursor2.getColumnIndex("projectName"));
                        proBeanList.add(bean);
                        cursor2.moveToNext();
                    }
                    // Completion rows keep their completedId, so a later toggle can update them by
                    // id.
                    cursor3.moveToFirst();
                    for (int i = 0; i < cursor3.getCount(); i++) {
                        CompletedBean bean = new CompletedBean();
                        bean.completeTimeStamp = cursor3.getLong(cursor3.getColumnIndex("completeTimeStamp"));
                        bean.completeTimeStr = cursor3.getString(cursor3.getColumnIndex("completeTimeStr"));
                        bean.editTime = cursor3.getLong(cursor3.getColumnIndex("editTime"));
                        bean.isDelete = cursor3.getInt(cursor3.getColumnIndex("isDelete"));
                        bean.taskuuid = cursor3.getString(cursor3.getColumnIndex("taskuuid"));
                        bean.needSync = cursor3.getInt(cursor3.getColumnIndex("needSync"));
                        bean.completedId = cursor3.getString(cursor3.getColumnIndex("completedId"));
                        completedBeanLisAll.add(bean);
                        cursor3.moveToNext();
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and the load goes on with whatever was read; the finally
                // block closes all three cursors.
                Log.e("TaskList_e", Log.getStackTraceString(e));
            } finally {
                cursor.close();
                cursor2.close();
                cursor3.close();
            }

            // The database is closed before the day's tasks are chosen, so getRepeatList works
            // from memory only.
            manager.CloseDb(database);
            //开始计算
            Log.e("dianjiadianjia", "TaskListRun_taskBeanListAll.size= " + taskBeanListAll.size());
            getRepeatList(beginSelTime, endSelTime);

            // task_show_one makes mhandler refresh both the list and the calendar marks.
            mhandler.sendEmptyMessage(task_show_one);
            }


        }

    }

    //其他日期点击列表数据
    //用于点击按月或者周时的数据微调显示
    private class ClickListRunnable implements Runnable {

        @Override
        public void run() {
            // Same lock and day bounds as TaskListRunnable.
            synchronized (CalendarActivity.this) {
            Log.e("dianjiadianjia", "ClickListRunnable");
            String beginSelTimeStr = currentDate.toString() + " " + "00:00";
            String endSelTimeStr = currentDate.toString() + " " + "23:59";
            //转换成时间戳
            long beginSelTime = UIUtils.StringTotimeStamp(beginSelTimeStr, "yyyy-MM-dd HH:mm");
            long endSelTime = UIUtils.StringTotimeStamp(endSelTimeStr, "yyyy-MM-dd HH:mm");
            Log.e("CalendarAc", "ClickListRunnable currentDate= " + currentDate.toString());
            manager = DBManager.getIntance(CalendarActivity.this);
            database = manager.openDb();
            // timeList is not touched here, so the calendar marks from the last full load stay.
            if (taskBeanListAll != null) {
                taskBeanListAll.clear();
            } else {
                taskBeanListAll = new ArrayList<>();
            }
            if (taskTemList != null) {
                taskTemList.clear();
            } else {
                taskTemList = new ArrayList<>();
            }
            if (proBeanList != null) {
                proBeanList.clear();
            } else {
                proBeanList = new ArrayList<>();
            }
            if (completedBeanLisAll != null) {
                completedBeanLisAll.clear();
            } else {
                completedBeanLisAll = new ArrayList<>();
            }

            // Same queries and bean filling as TaskListRunnable.
            Cursor cursor = database.query("tasks", null, "isDelete=?", new String[]{"0"}, null, null,
                    null);
            Cursor cursor2 = database.query("project", null, "isDelete=?", new String[]{"0"}, null,
                    null, null);
            Cursor cursor3 = database.query("completed", null, null, null, null,
                    null, null);
            Log.e("jianche", "click_cursor3_count= " + cursor3.getCount());
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {

                        long aChoose = cursor.getLong(cursor.getColumnIndex("chooseDatetime"));
                        TaskBean bean = new TaskBean();

                        bean.tasksId = cursor.getString(cursor.getColumnIndex("tasksId"));
                        bean.chooseDatetime = aChoose;
                        bean.completedTime = cursor.getLong(cursor.getColumnIndex("completedTime"));
                        bean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                        bean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                        bean.isChooseTime = cursor.getInt(cursor.getColumnIndex("isChooseTime"));
                        bean.isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                        bean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                        bean.projectColorStr = cursor.getString(cursor.getColumnIndex("projectColorStr"));
                        bean.projectName = cursor.getString(cursor.getColumnIndex("projectName"));
                        bean.projectuuid = cursor.getString(cursor.getColumnIndex("projectuuid"));
                        bean.reminderTime = cursor.getLong(cursor.getColumnIndex("reminderTime"));
                        bean.reminderTimeStr = cursor.getString(cursor.getColumnIndex("reminderTimeStr"));
                        String tagAry = cursor.getString(cursor.getColumnIndex("tagAry"));
                        bean.taskName = cursor.getString(cursor.getColumnIndex("taskName"));
                        bean.taskNotes = cursor.getString(cursor.getColumnIndex("taskNotes"));
                        if (bean.tagAry != null) {
                            bean.tagAry.clear();
                        } else {
                            bean.tagAry = new ArrayList<>();
                        }
                        bean.tagAry.addAll(getSqTask(tagAry));
                        bean.isRepeat = cursor.getInt(cursor.getColumnIndex("isRepeat"));
                        bean.frequenc = cursor.getInt(cursor.getColumnIndex("frequenc"));
                        bean.showRepeatStr = cursor.getString(cursor.getColumnIndex("showRepeatStr"));
                        bean.isCustomRepeat = cursor.getInt(cursor.getColumnIndex("isCustomRepeat"));
                        bean.selectTypeAll = cursor.getString(cursor.getColumnIndex("selectTypeAll"));
                        bean.isLastMonthRepeat = cursor.getInt(cursor.getColumnIndex("isLastMonthRepeat"));
                        bean.isRepeatEnd = cursor.getInt(cursor.getColumnIndex("isRepeatEnd"));
                        bean.repeatEndCount = cursor.getInt(cursor.getColumnIndex("repeatEndCount"));
                        bean.repeatEndType = cursor.getString(cursor.getColumnIndex("repeatEndType"));
                        bean.repeatEndTime = cursor.getLong(cursor.getColumnIndex("repeatEndTime"));
                        bean.repeatEndStr = cursor.getString(cursor.getColumnIndex("repeatEndStr"));
                        String weekStr = cursor.getString(cursor.getColumnIndex("weekArry"));
                        String monthStr = cursor.getString(cursor.getColumnIndex("monthArry"));
                        if (bean.weekArry != null) {
                            bean.weekArry.clear();
                        } else {
                            bean.weekArry = new ArrayList<>();
                        }
                        bean.weekArry.addAll(getWeekArr(weekStr));
                        if (bean.monthArry != null) {
                            bean.monthArry.clear();
                        } else {
                            bean.monthArry = new ArrayList<>();
                        }
                        bean.monthArry.addAll(getMonthArr(monthStr));
                        bean.setItemType(TaskBean.type_nomal);
                        taskBeanListAll.add(bean);//日历展示周和月周期性数据
                        cursor.moveToNext();
                    }
                    cursor2.moveToFirst();
                    for (int i = 0; i < cursor2.getCount(); i++) {
                        ProBean bean = new ProBean();
                        bean.proId = cursor2.getString(cursor2.getColumnIndex("proId"));
                        bean.createTime = cursor2.getLong(cursor2.getColumnIndex("createTime"));
                        bean.editTime = cursor2.getLong(cursor2.getColumnIndex("editTime"));
                        bean.isDelete = cursor2.getInt(cursor2.getColumnIndex("isDelete"));
                        bean.projectColorStr = cursor2.getString(cursor2.getColumnIndex("projectColorStr"));
                        bean.projectName = cursor2.getString(cursor2.getColumnIndex("projectName"));
                        proBeanList.add(bean);
                        cursor2.moveToNext();
                    }
                    cursor3.moveToFirst();
                    for (int i = 0; i < cursor3.getCount(); i++) {
                        CompletedBean bean = new CompletedBean();
                        bean.completeTimeStamp = cursor3.getLong(cursor3.getColumnIndex("completeTimeStamp"));
                        bean.completeTimeStr = cursor3.getString(cursor3.getColumnIndex("completeTimeStr"));
                        bean.editTime = cursor3.getLong(cursor3.getColumnIndex("editTime"));
                        bean.isDelete = cursor3.getInt(cursor3.getColumnIndex("isDelete"));
                        bean.taskuuid = cursor3.getString(cursor3.getColumnIndex("taskuuid"));
                        bean.needSync = cursor3.getInt(cursor3.getColumnIndex("needSync"));
                        bean.completedId = cursor3.getString(cursor3.getColumnIndex("completedId"));
                        Log.e("jianche", "click_isDelete= " + bean.isDelete);
                        completedBeanLisAll.add(bean);
                        cursor3.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.e("TaskList_e", Log.getStackTraceString(e));
            } finally {
                cursor.close();
                cursor2.close();
                cursor3.close();
            }

            manager.CloseDb(database);
            //开始计算
            getRepeatList(beginSelTime, endSelTime);
            // task_show refreshes the list only.
            mhandler.sendEmptyMessage(task_show);
            }

        }

    }

}
