/*
 * Runs the home screen. Each resume reads the signed-in user id, turns pull-to-refresh and the
 * periodic sync job on only for a signed-in user, writes the date title and starts a reload. A
 * reload runs MainRunnable on a ThreadManager thread: it reads tasks and projects from the local
 * database, works out the Inbox, Today and Tomorrow counts and each project's completion
 * percentage, then posts the results to mhandler. proBeanList is cleared and refilled only in that
 * handler, on the main thread. The static readTasks and countDue hold the task reading and due
 * counting in a form that does not depend on this screen's state. Taps pass through a shared 500
 * ms guard, so a quick double tap opens one screen.
 */
package com.evvovo.gotasks.ui.activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.CompletedBean;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.calendarUI.CalendarActivity;
import com.evvovo.gotasks.ui.adapter.MainProAdapter;
import com.evvovo.gotasks.utils.CreateTimeProComparator;
import com.evvovo.gotasks.utils.CustomDialog;
import com.evvovo.gotasks.utils.StringEvents;
import com.evvovo.gotasks.utils.TipDialog;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen: the open-task counts of Inbox, Today and Tomorrow, the project list, and the entries
 * to the other screens. On first creation it opens the start page chosen in settings on top.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * ButterKnife fills these fields at ButterKnife.bind in onCreate, so they are null before that
     * call, and they cannot be private because the generated binding code sets them directly.
     */
    @BindView(R.id.settings)
    LinearLayout settings;
    @BindView(R.id.main_time_title)
    TextView time_title;
    @BindView(R.id.search)
    ImageView search;
    @BindView(R.id.main_inbox_layout)
    RelativeLayout inbox_layout;
    @BindView(R.id.inbox_count)
    TextView inbox_count;
    @BindView(R.id.main_today_layout)
    RelativeLayout today_layout;
    @BindView(R.id.today_img)
    ImageView today_img;
    @BindView(R.id.today_count)
    TextView today_count;
    @BindView(R.id.main_tommor_layout)
    RelativeLayout tommor_layout;
    @BindView(R.id.tommor_count)
    TextView tommor_count;
    @BindView(R.id.main_calendar_layout)
    RelativeLayout calendar_layout;
    @BindView(R.id.main_addPro_layout)
    RelativeLayout project_layout;
    @BindView(R.id.main_add_project)
    ImageView add_project;
    @BindView(R.id.main_pro_list)
    RecyclerView pro_rv;
    @BindView(R.id.main_add_task)
    ImageView add_task;
    @BindView(R.id.main_swipe)
    SwipeRefreshLayout main_swipe;

    /**
     * The message codes of mhandler: duodianm clears the tap guard, and main_show carries a
     * finished reload.
     */
    private static final int duodianm = 3002;
    private static final int main_show = 3012;
    /**
     * Tap guard, cleared by duodianm 500 ms after the last tap.
     */
    private boolean duodianC = false;
    /**
     * True between onResume and onPause. A "sync" event reloads only then, since onResume reloads
     * anyway.
     */
    private boolean misRunning = false;
    /**
     * An empty string means no user is signed in. The value is read from preferences again on each
     * resume and each refresh.
     */
    private String userIds = "";

    /**
     * The list handed to the adapter. It is only cleared and refilled on the main thread.
     */
    private List<ProBean> proBeanList = new ArrayList<>();
    private MainProAdapter mainProAdapter;
    /**
     * Sort order for the project list, applied on each reload before the list is posted.
     */
    private CreateTimeProComparator mproComparator;
    /**
     * Set by MainRunnable before it posts main_show.
     */
    private int inboxCount = 0;
    /**
     * Written on the worker thread and read by mhandler only after the matching main_show message.
     */
    private int todayCount = 0;
    private int tommorCount = 0;

    /**
     * Kept as fields so each button listener can dismiss the very dialog it belongs to.
     */
    private CustomDialog customDialog;
    private TipDialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before initView, which sets listeners and an adapter on the bound views.
        ButterKnife.bind(this);
        initView();
        // Only on first creation, so a recreated home screen does not open the start page again.
        if (savedInstanceState == null) {
            openHomePage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(StringEvents events) {
        // Runs on the main thread because of ThreadMode.MAIN, so misRunning and the reload start
        // are read and started there. Any message other than "sync" is ignored.
        Log.e("onStringEvent", "events= " + events.msg);
        if (events.msg.equals("sync")) {
            if (misRunning) {
                readMainData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the reload below, so a "sync" event that arrives during it also triggers a
        // reload.
        misRunning = true;
        // Checked on every resume, since signing in or out happens on screens opened from here.
        userIds = preferences.getString("userId", "");
        main_swipe.setEnabled(userIds.length() != 0);
        if (userIds.length() != 0) {
            startMyServiceAlways();
        }
        Calendar calendar = Calendar.getInstance();
        // Seconds since the epoch, the unit this class passes to UIUtils throughout.
        long curTime = calendar.getTimeInMillis() / 1000;
        time_title.setText(UIUtils.weekdayStrL(calendar.get(Calendar.DAY_OF_WEEK)) + ", " + UIUtils.timeStampToString(curTime + "", "MMM dd"));
        readMainData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        misRunning = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initView. Without it, EventBus would keep delivering events
        // to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // The spinner stays for 2 seconds. A sync job is scheduled only when a user is signed in
        // and no sync is running; its "sync" event then reloads this screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                userIds = preferences.getString("userId", "");
                if (userIds.length() != 0 && !myApplication.getSync()) {
                    startMyServiceOnce();
                }
                main_swipe.setRefreshing(false);
            }
        }, 2000);
    }

    private void startMyServiceOnce() {
        Log.e("startMyService", "startMyService= ");
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        // The fixed onceJobId replaces a pending job with that id instead of queueing a second one.
        JobInfo.Builder builder = new JobInfo.Builder(myApplication.onceJobId, new ComponentName(this, JobScheduleService.class));
        // A job that is not persisted is dropped on reboot.
        builder.setPersisted(false);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Scheduling with an id that is already pending replaces that job, so repeated pulls leave
        // at most one job under onceJobId.
        jobScheduler.schedule(builder.build());
    }

    /**
     * The incremental sync (records edited since syncTime) for a signed-in user, every 15 minutes
     * under alwaysJobId. A job already pending is kept, so resuming does not restart its period.
     */
    private void startMyServiceAlways() {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler.getPendingJob(myApplication.alwaysJobId) == null) {
            JobInfo.Builder builder = new JobInfo.Builder(myApplication.alwaysJobId, new ComponentName(this, JobScheduleService.class));
            builder.setPersisted(false);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // Fifteen minutes is the shortest period JobScheduler accepts for a periodic job.
            builder.setPeriodic(15 * 60 * 1000);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * homePage is "Homepage" by default; "Today", "Tomorrow" and "Calendar" open that screen over
     * this one, and any other value stays here.
     */
    private void openHomePage() {
        // Stays null for "Homepage" or any unknown value, so nothing is started.
        Intent intent = null;
        if ("Today".equals(myApplication.homePage)) {
            intent = new Intent(this, TodayActivity.class);
        } else if ("Tomorrow".equals(myApplication.homePage)) {
            intent = new Intent(this, TommorowActivity.class);
        } else if ("Calendar".equals(myApplication.homePage)) {
            intent = new Intent(this, CalendarActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void initView() {
        // Created before the first reload, which starts in onResume and sorts with it.
        mproComparator = new CreateTimeProComparator();

        // The isRegistered check stops a second register call, which EventBus rejects, if initView
        // runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        settings.setOnClickListener(this);
        search.setOnClickListener(this);
        inbox_layout.setOnClickListener(this);
        today_layout.setOnClickListener(this);
        tommor_layout.setOnClickListener(this);
        calendar_layout.setOnClickListener(this);
        project_layout.setOnClickListener(this);
        add_project.setOnClickListener(this);
        add_task.setOnClickListener(this);
        main_swipe.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pro_rv.setLayoutManager(linearLayoutManager);
        // The list sits in the scroll view under the swipe, which does the scrolling.
        pro_rv.setNestedScrollingEnabled(false);
        // The adapter keeps this same list object, so it must only be changed in place, never
        // replaced.
        mainProAdapter = new MainProAdapter(this, proBeanList);
        pro_rv.setAdapter(mainProAdapter);
        mainProAdapter.setOnItemClick(new MainProAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                // Clears any pending release first, so each tap restarts the 500 ms window of the
                // shared guard that onClick also uses.
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    // As SearchActivity does: the intent carries the id and percentage, and the
                    // title comes from myApplication.mProBean, which ProTaskActivity clears.
                    ProBean proBean = proBeanList.get(position);
                    Intent intent = new Intent(MainActivity.this, ProTaskActivity.class);
                    intent.putExtra("proId", proBean.proId);
                    intent.putExtra("percentage", proBean.percentage);
                    myApplication.mProBean = proBean;
                    startActivity(intent);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
            }
        });
    }

    /**
     * Created while the activity is being constructed on the main thread, so it is bound to the
     * main looper. Messages posted from MainRunnable's worker thread are therefore handled on the
     * UI thread.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case duodianm:
                    mhandler.removeMessages(duodianm);
                    duodianC = false;
                    break;

                case main_show:
                    // The counts were stored in the fields by MainRunnable before it posted this
                    // message.
                    inbox_count.setText(inboxCount + "");
                    today_count.setText(todayCount + "");
                    tommor_count.setText(tommorCount + "");
                    // Cleared and refilled in place because mainProAdapter holds this list object.
                    // notifyDataSetChanged then redraws every row.
                    proBeanList.clear();
                    // msg.obj is the list MainRunnable built for this reload, and it is not
                    // touched again after posting.
                    proBeanList.addAll((List<ProBean>) msg.obj);
                    mainProAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private void readMainData() {
        // Each call queues its own MainRunnable, so two reloads can overlap. The screen shows
        // whichever main_show is handled last.
        ThreadManager.getInstance().exeute(new MainRunnable());
    }

    /**
     * Counts as the list screens do: Inbox its undated open tasks, Today its overdue and today's
     * open rows, Tomorrow its open rows. Projects get all and completed task counts as
     * SearchActivity.countProCompelte does, a repeating task being completed when its shown
     * occurrence is.
     */
    private class MainRunnable implements Runnable {
        @Override
        public void run() {
            long curTime = Calendar.getInstance().getTimeInMillis() / 1000;
            // The day after curTime, taken as its start and end bounds so that isTommorOpen can
            // test whether a time falls inside that day.
            long tommorTime = UIUtils.getTommor(curTime);
            long tommorBegin = UIUtils.getDayStart(tommorTime);
            long tommorEnd = UIUtils.getDayEnd(tommorTime);
            // weekStart is passed on to the repeat calculation, which works out each repeating
            // task's nextShowTime.
            List<TaskBean> taskBeanList = readTasks(MainActivity.this, myApplication.weekStart);
            List<ProBean> proList = new ArrayList<>();

            DBManager manager = DBManager.getIntance(MainActivity.this);
            SQLiteDatabase database = manager.openDb();
            // Only projects with isDelete=0 are listed or given counts.
            Cursor cursor = database.query("project", null, "isDelete=?", new String[]{"0"}, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    ProBean bean = new ProBean();
                    bean.proId = cursor.getString(cursor.getColumnIndex("proId"));
                    bean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                    bean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                    bean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                    bean.projectColorStr = cursor.getString(cursor.getColumnIndex("projectColorStr"));
                    bean.projectName = cursor.getString(cursor.getColumnIndex("projectName"));
                    proList.add(bean);
                }
            } catch (Exception e) {
                Log.e("Main_e", Log.getStackTraceString(e));
            } finally {
                cursor.close();
            }
            // Closed only after the cursor, which reads through this database.
            manager.CloseDb(database);

            int inbox = 0;
            int tommor = 0;
            for (TaskBean taskBean : taskBeanList) {
                // A chooseDatetime of 0 means the task has no date. This tests the plain
                // isCompleted flag, not the repeat-aware isOpen.
                if (taskBean.chooseDatetime == 0 && taskBean.isCompleted == 0) {
                    inbox++;
                }
                if (isTommorOpen(taskBean, tommorBegin, tommorEnd)) {
                    tommor++;
                }
                // Matches on proId. A task whose projectuuid matches no listed project counts
                // toward no project, but it still counts in Inbox, Today and Tomorrow.
                for (ProBean bean : proList) {
                    if (bean.proId.equals(taskBean.projectuuid)) {
                        bean.allTask++;
                        // For a repeating task this tests its next occurrence only, so a series
                        // counts as completed while that occurrence has a completion.
                        if (!isOpen(taskBean)) {
                            bean.completedTask++;
                        }
                    }
                }
            }
            for (ProBean bean : proList) {
                // Truncated: 2 of 3 gives 66, and a project without tasks 0.
                bean.percentage = bean.allTask > 0 ? (int) ((double) bean.completedTask / bean.allTask * 100) : 0;
            }
            // Sorted on the worker thread, so the handler only has to copy the list.
            Collections.sort(proList, mproComparator);

            inboxCount = inbox;
            // Today's day end also takes in every earlier date, so overdue tasks add to today's
            // count.
            todayCount = countDue(taskBeanList, UIUtils.getDayEnd(curTime));
            tommorCount = tommor;
            // The daily reminder carries its count in the alarm, so it is armed again with each reload.
            RemindActivity.setRemind(MainActivity.this, taskBeanList);
            // obtainMessage sets main_show as what and proList as obj, and sendToTarget queues the
            // message on mhandler's main-thread queue.
            mhandler.obtainMessage(main_show, proList).sendToTarget();
        }
    }

    /**
     * Reads every task with isDelete=0. A repeating one gets its completion rows and, as
     * nextShowTime, its first occurrence not completed (the last one when the series is done).
     */
    static List<TaskBean> readTasks(Context context, String weekStart) {
        List<TaskBean> taskBeanList = new ArrayList<>();
        List<CompletedBean> completedBeanList = new ArrayList<>();
        DBManager manager = DBManager.getIntance(context);
        SQLiteDatabase database = manager.openDb();
        // Both queries run before the try block, so the finally block can close both cursors.
        Cursor cursor = database.query("tasks", null, "isDelete=?", new String[]{"0"}, null, null, null);
        // Every completion row is read, whatever its isDelete value, and matched to tasks below.
        Cursor cursor2 = database.query("completed", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                TaskBean taskBean = new TaskBean();
                taskBean.tasksId = cursor.getString(cursor.getColumnIndex("tasksId"));
                taskBean.projectuuid = cursor.getString(cursor.getColumnIndex("projectuuid"));
                taskBean.chooseDatetime = cursor.getLong(cursor.getColumnIndex("chooseDatetime"));
                taskBean.isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                taskBean.isRepeat = cursor.getInt(cursor.getColumnIndex("isRepeat"));
                taskBean.frequenc = cursor.getInt(cursor.getColumnIndex("frequenc"));
                taskBean.showRepeatStr = cursor.getString(cursor.getColumnIndex("showRepeatStr"));
                taskBean.isCustomRepeat = cursor.getInt(cursor.getColumnIndex("isCustomRepeat"));
                taskBean.selectTypeAll = cursor.getString(cursor.getColumnIndex("selectTypeAll"));
                taskBean.isLastMonthRepeat = cursor.getInt(cursor.getColumnIndex("isLastMonthRepeat"));
                taskBean.isRepeatEnd = cursor.getInt(cursor.getColumnIndex("isRepeatEnd"));
                taskBean.repeatEndCount = cursor.getInt(cursor.getColumnIndex("repeatEndCount"));
                taskBean.repeatEndTime = cursor.getLong(cursor.getColumnIndex("repeatEndTime"));
                // getIntArr runs inside the try, so an array that Gson cannot parse ends the read
                // with the tasks gathered so far.
                taskBean.weekArry = getIntArr(cursor.getString(cursor.getColumnIndex("weekArry")));
                taskBean.monthArry = getIntArr(cursor.getString(cursor.getColumnIndex("monthArry")));
                taskBeanList.add(taskBean);
            }
            while (cursor2.moveToNext()) {
                CompletedBean completedBean = new CompletedBean();
                completedBean.completeTimeStamp = cursor2.getLong(cursor2.getColumnIndex("completeTimeStamp"));
                completedBean.isDelete = cursor2.getInt(cursor2.getColumnIndex("isDelete"));
                completedBean.taskuuid = cursor2.getString(cursor2.getColumnIndex("taskuuid"));
                completedBeanList.add(completedBean);
            }
        } catch (Exception e) {
            Log.e("Main_e", Log.getStackTraceString(e));
        } finally {
            cursor.close();
            cursor2.close();
        }
        manager.CloseDb(database);

        for (TaskBean taskBean : taskBeanList) {
            // Completions are attached only to repeating tasks, since isOpen reads the plain
            // isCompleted flag for one-off tasks.
            if (taskBean.isRepeat != 0) {
                for (CompletedBean completedBean : completedBeanList) {
                    // A completion belongs to a task when its taskuuid equals the task's tasksId.
                    if (taskBean.tasksId.equals(completedBean.taskuuid)) {
                        taskBean.comBeanList.add(completedBean);
                    }
                }
                // Runs after the completions are attached, because the calculation takes
                // comBeanList to skip the occurrences already done.
                taskBean.nextShowTime = UIUtils.getNextManZuTime(0, taskBean.chooseDatetime, taskBean.repeatEndTime,
                        taskBean.isCustomRepeat != 0, taskBean.showRepeatStr, taskBean.isRepeatEnd != 0, taskBean.selectTypeAll,
                        taskBean.weekArry, taskBean.monthArry, taskBean.isLastMonthRepeat != 0, taskBean.frequenc,
                        taskBean.repeatEndCount, taskBean.comBeanList, weekStart);
            }
        }
        return taskBeanList;
    }

    /**
     * Open tasks due by dayEnd, overdue included: for today's day end this is what TodayActivity
     * lists as Overdue and Today. A repeating task counts when its first occurrence not completed
     * lies on or before that day, as TodayActivity.getRepeatToday walks it.
     */
    static int countDue(List<TaskBean> taskBeanList, long dayEnd) {
        int count = 0;
        for (TaskBean taskBean : taskBeanList) {
            // A one-off task uses its own date and a repeating task its next occurrence. For
            // example, with dayEnd at the end of today, an open task dated yesterday counts, one
            // dated tomorrow does not, and an undated task (time 0) never counts.
            long time = taskBean.isRepeat == 0 ? taskBean.chooseDatetime : taskBean.nextShowTime;
            if (isOpen(taskBean) && time > 0 && time <= dayEnd) {
                count++;
            }
        }
        return count;
    }

    /**
     * A one-off task is open by its flag. A repeating task is open when no completion is found for
     * its nextShowTime.
     */
    private static boolean isOpen(TaskBean taskBean) {
        if (taskBean.isRepeat == 0) {
            return taskBean.isCompleted == 0;
        }
        return !UIUtils.findCom(taskBean.comBeanList, taskBean.nextShowTime);
    }

    /**
     * TommorowActivity's open rows: one-off tasks dated tomorrow, and repeating tasks dated
     * tomorrow or whose rule hits tomorrow, without a completion on that day.
     */
    private static boolean isTommorOpen(TaskBean taskBean, long tommorBegin, long tommorEnd) {
        // Both bounds are inclusive, so a task dated exactly at the start or end of tomorrow falls
        // inside the day.
        boolean inDay = taskBean.chooseDatetime >= tommorBegin && taskBean.chooseDatetime <= tommorEnd;
        if (taskBean.isRepeat == 0) {
            return inDay && taskBean.isCompleted == 0;
        }
        // A repeating task counts when it is dated tomorrow or its rule hits tomorrow. The
        // completion lookup is done at tommorEnd for tomorrow's occurrence.
        return (inDay || repeatsOn(taskBean, tommorBegin)) && !UIUtils.findCom(taskBean.comBeanList, tommorEnd);
    }

    /**
     * TommorowActivity.jisuanRepeat for one task: whether its rule hits the day starting at day.
     * The series counts from its start day and, with an end, through its end day.
     */
    private static boolean repeatsOn(TaskBean taskBean, long day) {
        // Compared by day start, so a series that starts later in a day still covers that whole
        // day.
        long chooseT = UIUtils.getDayStart(taskBean.chooseDatetime);
        // With an end set, the whole end day still counts, since day is compared with the start of
        // the end day.
        if (day < chooseT || (taskBean.isRepeatEnd != 0 && day > UIUtils.getDayStart(taskBean.repeatEndTime))) {
            return false;
        }
        // In the rules below, weekday values 1 and 7 are taken as the weekend.
        int currentW = UIUtils.getWeekOfLong(day);
        int currentDayI = UIUtils.getDayOfLong(day);
        int monthLastDay = UIUtils.getMonthDays(day);
        int wDay = UIUtils.getDayOfLong(taskBean.chooseDatetime);
        // A chosen day past the end of this month falls on its last day.
        boolean sameDay = wDay == currentDayI || (wDay > monthLastDay && currentDayI == monthLastDay);
        if (taskBean.isCustomRepeat == 0) {
            String repeat = taskBean.showRepeatStr;
            if ("Daily".equals(repeat)) {
                return true;
            } else if ("Weekdays".equals(repeat)) {
                return currentW != 1 && currentW != 7;
            } else if ("Weekly".equals(repeat)) {
                // Hits the days that share the start date's weekday.
                return currentW == UIUtils.getWeekOfLong(taskBean.chooseDatetime);
            } else if ("Every weekend".equals(repeat)) {
                return currentW == 1 || currentW == 7;
            } else if ("Monthly".equals(repeat)) {
                return sameDay;
            } else if ("Yearly".equals(repeat)) {
                // Needs a later year than the start, so the start year itself never hits here. A
                // task dated tomorrow is still counted through inDay in isTommorOpen.
                return UIUtils.getYears(day) > UIUtils.getYears(taskBean.chooseDatetime)
                        && UIUtils.getMonths(day) == UIUtils.getMonths(taskBean.chooseDatetime) && sameDay;
            }
            // Any other preset string hits no day.
            return false;
        }
        if ("Day".equals(taskBean.selectTypeAll)) {
            // Rounding to whole days absorbs days that are an hour short or long. For example,
            // with frequenc 3, a day 6 days after the start gives -6 % 3 == 0 and hits, while 7
            // days gives -7 % 3 == -1 and does not.
            return Math.round((chooseT - day) / 86400.0) % taskBean.frequenc == 0;
        } else if ("Week".equals(taskBean.selectTypeAll)) {
            // The weekday must be in weekArry, and canShowWeeks must return 0 for this week under
            // the frequency.
            return taskBean.weekArry.contains(currentW) && UIUtils.canShowWeeks(taskBean.chooseDatetime, day, taskBean.frequenc) == 0;
        } else if ("Month".equals(taskBean.selectTypeAll)) {
            for (int monthDay : taskBean.monthArry) {
                // Each listed day hits on that date, or on the month's last day when the month is
                // shorter or isLastMonthRepeat is 1. For example, [31] in a 30-day month hits day
                // 30.
                boolean hit = monthDay == currentDayI
                        || ((monthLastDay < monthDay || taskBean.isLastMonthRepeat == 1) && currentDayI == monthLastDay);
                // The month distance from the start must be a multiple of frequenc, so 2 hits only
                // every other month from the start month.
                if (hit && UIUtils.betweenMonths(taskBean.chooseDatetime, day) % taskBean.frequenc == 0) {
                    return true;
                }
            }
        }
        // Reached for any other selectTypeAll, or when no listed month day hits.
        return false;
    }

    /**
     * A null or empty string gives an empty list.
     */
    private static List<Integer> getIntArr(String arrJson) {
        List<Integer> arr = new ArrayList<>();
        if (arrJson != null && !arrJson.isEmpty()) {
            // The string is expected to be a JSON array of integers, such as [1,15].
            arr.addAll(GsonUtils.getInstance().fromJson(arrJson, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return arr;
    }

    private void showTips(String tipText) {
        // A new dialog is built on each call, and the field then refers to the newest one.
        tipDialog = new TipDialog(this);
        tipDialog.setTipText(tipText);
        tipDialog.setYesOnclickListener(new TipDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    /**
     * As ProListActivity: an empty or taken name keeps the dialog open with a tip; otherwise the
     * project is saved and the shared name and color are reset.
     */
    private void showCusDialog() {
        // The name and color are read from myApplication.pro_name and pro_color, not from the
        // dialog object.
        customDialog = new CustomDialog(this, "", "");
        customDialog.setYesOnclickListener(new CustomDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Trimmed only for this test, so a name of spaces counts as empty, but the
                // untrimmed name is what gets saved and compared.
                if (myApplication.pro_name.trim().length() > 0) {
                    if (!checkNameRule(myApplication.pro_name)) {
                        // saveProToLocal reads pro_name and pro_color, so the reset below must
                        // come after it.
                        saveProToLocal();
                        customDialog.dismiss();
                        myApplication.pro_name = "";
                        myApplication.pro_color = "#FF5D4F";
                    } else {
                        showTips("This project already exists.");
                    }
                } else {
                    showTips(getString(R.string.pro_empty));
                }
            }
        });
        customDialog.setNoOnclickListener(new CustomDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myApplication.pro_color = "#FF5D4F";
                myApplication.pro_name = "";
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    private boolean checkNameRule(String proname) {
        // An exact, case-sensitive match against the projects from the last reload, which holds
        // only those with isDelete=0.
        for (int i = 0; i < proBeanList.size(); i++) {
            if (proname.equals(proBeanList.get(i).projectName)) {
                return true;
            }
        }
        return false;
    }

    private void saveProToLocal() {
        // Seconds, like the task and project times this class compares.
        long currentTimeStamp = Calendar.getInstance().getTimeInMillis() / 1000;
        DBManager manager = DBManager.getIntance(this);
        SQLiteDatabase database = manager.openDb();
        ContentValues values = new ContentValues();
        // A random UUID gives the new row its own proId.
        values.put("proId", UUID.randomUUID().toString());
        values.put("projectName", myApplication.pro_name);
        values.put("createTime", currentTimeStamp);
        values.put("editTime", currentTimeStamp);
        values.put("isDelete", 0);
        values.put("projectColorStr", myApplication.pro_color);
        values.put("needSync", 1);
        database.insert("project", null, values);
        manager.CloseDb(database);
        // The insert runs on the main thread, and the reload then brings the new project and its
        // 0% into the list.
        readMainData();
    }

    @Override
    public void onClick(View v) {
        // The same guard as the project list taps: a tap while it is up is dropped, and each tap
        // pushes its release to 500 ms later.
        mhandler.removeMessages(duodianm);
        if (!duodianC) {
            duodianC = true;
            switch (v.getId()) {
                case R.id.settings:
                    startActivity(new Intent(this, SettingsActivity.class));
                    break;
                case R.id.search:
                    startActivity(new Intent(this, SearchActivity.class));
                    break;
                case R.id.main_inbox_layout:
                    startActivity(new Intent(this, InboxListActivity.class));
                    break;
                case R.id.main_today_layout:
                    startActivity(new Intent(this, TodayActivity.class));
                    break;
                case R.id.main_tommor_layout:
                    startActivity(new Intent(this, TommorowActivity.class));
                    break;
                case R.id.main_calendar_layout:
                    startActivity(new Intent(this, CalendarActivity.class));
                    break;
                case R.id.main_add_task:
                    // No date, project or tag is preselected, so the new task goes to the Inbox.
                    myApplication.setSelectDate(null);
                    myApplication.mProBean = null;
                    myApplication.mTagBean = null;
                    startActivity(new Intent(this, NewTaskActivity.class));
                    break;
                // Both the row and its plus icon open the same new-project dialog.
                case R.id.main_addPro_layout:
                case R.id.main_add_project:
                    UIUtils.logEvent(this, "PROJECT1_G_ADD");
                    showCusDialog();
                    break;
            }
        }
        mhandler.sendEmptyMessageDelayed(duodianm, 500);
    }

}
