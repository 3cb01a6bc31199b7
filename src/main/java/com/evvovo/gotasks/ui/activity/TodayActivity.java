/*
 * Shows the tasks that belong to today: overdue, due today, and (unless hidden) completed today.
 * onResume computes the day bounds in seconds and starts TodayListRunnable on a ThreadManager
 * thread to read tasks, projects and completion rows from SQLite. Back on the main thread,
 * getRepeatListToday keeps the one-off tasks that fall into today and picks one occurrence for
 * each repeating task through getRepeatToday and getNextRepeatTime. The task_show message then
 * reaches updateAdapter, where paixu groups, sorts and refills taskBeanList; that list is passed
 * to TodayListAdapter and read by the TodayDecoration headers. Ticking a row writes the tasks
 * table for one-off tasks or the completed table for repeating ones, with AllComDialogFragment and
 * allComDone covering past occurrences. Deleting a repeating task that started before today ends
 * its repeat on the previous day and rebuilds its alarms.
 */
package com.evvovo.gotasks.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.CompletedBean;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.beans.TagSimpleBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.ui.adapter.TodayListAdapter;
import com.evvovo.gotasks.ui.fragment.AllComDialogFragment;
import com.evvovo.gotasks.utils.CreateTimeComparator;
import com.evvovo.gotasks.utils.DeleteDialog;
import com.evvovo.gotasks.utils.StringEvents;
import com.evvovo.gotasks.utils.TaskTimeComparator;
import com.evvovo.gotasks.utils.TodayDecoration;
import com.evvovo.gotasks.utils.TopWindowUtils;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.UPTimeComparator;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.evvovo.gotasks.utils.statusBar.NextShowTimeComparator;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TodayActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * ButterKnife assigns these view fields when ButterKnife.bind(this) runs in onCreate after
     * setContentView. They are null before that point, which is why initView, which registers
     * listeners on them, is called only after the bind.
     */
    @BindView(R.id.today_back)
    ImageView today_back;
    @BindView(R.id.today_more)
    ImageView today_more;
    @BindView(R.id.today_add_inbox)
    ImageView add_inbox;
    @BindView(R.id.today_recycle)
    RecyclerView today_recycle;
    @BindView(R.id.empty_img_today)
    ImageView empty_img;
    @BindView(R.id.empty_text_today)
    TextView empty_text;
    @BindView(R.id.empty_layout_today)
    RelativeLayout empty_layout;
    @BindView(R.id.today_swipe)
    SwipeRefreshLayout today_swipe;
    @BindView(R.id.today_top_layout)
    RelativeLayout today_top_layout;
    /**
     * Rows of the overflow popup. They are assigned in showMorePopupWindow and rebound each time
     * the popup is rebuilt, so they stay null until the menu has been opened once; onClick swaps
     * their visibility when completed tasks are hidden or shown.
     */
    private RelativeLayout tv2;
    private RelativeLayout tv3;
    private DeleteDialog deleteDialog;
    private TodayListAdapter todayListAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * A new instance is built in every initData call and removed again in onPause, so each resume
     * attaches a fresh decoration that reads the current list and counts.
     */
    private TodayDecoration mDecoration;
    /**
     * These comparators are created once in initView and applied by paixu. Each group is sorted
     * twice, and the second sort decides the final order.
     */
    private CreateTimeComparator mCTComparator;
    private UPTimeComparator upTimeComparator;
    private TaskTimeComparator mTComparator;
    private NextShowTimeComparator mNtComparator;
    /**
     * Click guard shared by the toolbar, the menu rows and the row taps. It is set when a guarded
     * action runs and cleared by the duodianm message. Every guarded tap reposts that message 500
     * ms ahead, so the guard reopens 500 ms after the latest tap.
     */
    private boolean duodianC = false;

    /**
     * The task picked by the last long press. The delete row in mDelPopWindow hands it to
     * showDeleteDialog when tapped.
     */
    private TaskBean delTaskBean;
    /**
     * The rows on screen, in display order. It is the list given to TodayListAdapter, and
     * getRepeatListToday, filter and paixu all clear and refill this same object instead of
     * replacing it.
     */
    private List<TaskBean> taskBeanList = new ArrayList<>();
    /**
     * Every task with isDelete 0 from the last load, before any filtering for today.
     */
    private List<TaskBean> taskBeanListAll = new ArrayList<>();
    /**
     * Scratch groups that paixu clears and refills on every call. They exist only to sort each
     * section before it is copied back into taskBeanList.
     */
    private List<TaskBean> overdueList = new ArrayList<>();
    private List<TaskBean> todayList = new ArrayList<>();
    private List<TaskBean> completedList = new ArrayList<>();

    private List<ProBean> proBeanList = new ArrayList<>();
    /**
     * Every row of the completed table from the last load, including soft-deleted ones.
     * getRepeatListToday hands each repeating task the rows whose taskuuid matches its tasksId.
     */
    private List<CompletedBean> completedBeanLisAll = new ArrayList<>();

    /**
     * The PendingIntent from the latest setRemind call. It is rebuilt on every call.
     */
    private PendingIntent pi;
    private PopupWindow mPopWindow;
    private PopupWindow mDelPopWindow;
    private DBManager manager;
    private SQLiteDatabase database;
    /**
     * Group sizes written at the end of paixu. TodayDecoration reads them through getSelectStatus,
     * and the completion handlers sum them for showEmptyImg.
     */
    private int completeCount = 0;
    private int todayCount = 0;
    private int overdueCount = 0;
    /**
     * Whether completed rows are left out of taskBeanList. Each change is copied to
     * myApplication.isHideCompleted, and onDestroy resets both to false.
     */
    private boolean isHideCompleted = false;
    /**
     * Times in seconds, set on each onResume. todayBegin and todayEnd come from
     * UIUtils.getDayStart and UIUtils.getDayEnd applied to curTime. Every grouping test compares
     * against them, and they keep their values until the next resume.
     */
    private long todayEnd = 0;
    private long todayBegin = 0;
    private long curTime = 0;
    /**
     * True from onResume until onPause. Sync events trigger a reload only while it is true.
     */
    private boolean misRunning = false;
    private TodayListRunnable todayListRunnable;
    /**
     * The stored preference "userId". When it is empty, pull-to-refresh is disabled in initView
     * and onRefresh schedules no sync job.
     */
    private String userIds = "";
    /**
     * Message codes for mhandler. duodianm reopens the click guard, task_show redraws after a
     * load, and allCom redraws and refreshes the empty view after allComDone's transaction.
     */
    private static final int duodianm = 5001;
    private static final int task_show = 5012;
    private static final int allCom = 5512;
    /**
     * Size of taskBeanList right after getRepeatListToday or filter, before paixu regroups it.
     * updateAdapter uses it to choose between the two empty states.
     */
    private int allcount = 1;
    /**
     * Overdue plus today count from the last paixu call. It does not depend on isHideCompleted.
     */
    private int noWanChen = 1;
    /**
     * Position in taskBeanList of the last checkbox tap. allComDone copies its results into the
     * row at this position.
     */
    private int clickPo = 0;

    /**
     * This handler is created with the activity on the main thread, so its messages run there.
     * TodayListRunnable posts its results from a worker thread, and the transaction commit posts
     * allCom. Both rely on this handler to reach updateAdapter.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case allCom:
                    // Each branch first removes queued copies of its own code, so several posts
                    // made close together lead to one redraw.
                    removeMessages(allCom);

                    updateAdapter();
                    // The sums use the counters that the updateAdapter call above has just
                    // refreshed through paixu.
                    int allCounts = overdueCount + todayCount + completeCount;
                    int nowans = overdueCount + todayCount;
                    showEmptyImg(nowans, allCounts);

                    break;
                case duodianm:
                    removeMessages(duodianm);

                    // Reopens the click guard; every guarded click path waits for this message.
                    duodianC = false;
                    break;
                case task_show:
                    removeMessages(task_show);

                    updateAdapter();
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today);
        ButterKnife.bind(this);
        // initView has to run after the bind because it sets listeners on bound views. It also
        // registers this activity with EventBus and reads the login state.
        initView();
    }

    /**
     * EventBus delivers this on the main thread. Only the "sync" message reloads, and only while
     * the screen is resumed. Both branches start the same TodayListRunnable; the hide flag itself
     * is applied later in paixu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(StringEvents events) {
        Log.e("onStringEvent", "events= " + events.msg);
        if (events.msg.equals("sync")) {
            if (misRunning) {
                if (isHideCompleted) {
                    hideCompleted();
                } else {
                    readInboxListData();
                }
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("inboxListActivity", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        misRunning = true;
        // A pending project name left in myApplication is shown once as a top banner and then
        // cleared, so the banner does not appear again on the next resume.
        if (myApplication.popTips.length() > 0) {
            TopWindowUtils.show(TodayActivity.this, "Moved To: Project " + myApplication.popTips);
            myApplication.popTips = "";
        }
        // initData creates a new layout manager, decoration and adapter on every resume. It runs
        // before the day bounds below are set, which is acceptable because the decoration reads
        // those fields only when it draws.
        initData();

        // The day bounds are recomputed on every resume, so a screen left open past midnight
        // regroups against the new day as soon as it returns to the foreground.
        Calendar calendar = Calendar.getInstance();
        curTime = calendar.getTimeInMillis() / 1000;
        todayEnd = UIUtils.getDayEnd(curTime);
        todayBegin = UIUtils.getDayStart(curTime);
        Log.e("todayActiviy", "todayEnd= " + UIUtils.timeStampToString("" + todayEnd, "yyyy-MM-dd HH:mm"));
        if (isHideCompleted) {
            hideCompleted();
        } else {
            readInboxListData();
        }
    }

    /**
     * misRunning goes false so sync events stop reloading while the screen is hidden. The
     * decoration is removed because initData adds a new one on the next resume; without the
     * removal, headers would be drawn once per decoration.
     */
    protected void onPause() {
        super.onPause();
        misRunning = false;
        today_recycle.removeItemDecoration(mDecoration);
    }


    /**
     * Clears application-wide state this screen sets: popTips, the selected date and
     * isHideCompleted, so the next screen starts without them. It unregisters from EventBus,
     * dismisses the complete-all dialog with state loss allowed because the activity is finishing,
     * and forgets the last tapped task.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApplication.popTips = "";
        myApplication.setSelectDate(null);
        EventBus.getDefault().unregister(this);
        isHideCompleted = false;
        myApplication.isHideCompleted = isHideCompleted;
        if (null != allComDialogFragment) {
            allComDialogFragment.dismissAllowingStateLoss();
        }
        clickTask = null;
        clickPo = 0;
    }

    /**
     * The spinner is held for two seconds on a new main-thread Handler. After that, a one-off sync
     * job is scheduled if a userId is stored and myApplication reports no sync in progress. This
     * method does not reload the list itself; reloading happens in onStringEvent when a "sync"
     * event arrives.
     */
    @Override
    public void onRefresh() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 结束刷新
                userIds = preferences.getString("userId", "");
                if (userIds.length() != 0 && !myApplication.getSync()) {
                    startMyServiceOnce();
                }

                today_swipe.setRefreshing(false);
            }

        }, 2000);
    }

    /**
     * Schedules JobScheduleService under the fixed id myApplication.onceJobId, with any network
     * and no persistence across reboots. JobScheduler replaces a pending job that has the same id,
     * so repeated refreshes do not queue several copies.
     */
    private void startMyServiceOnce() {
        Log.e("startMyService", "startMyService= ");

        JobScheduler mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder;
        builder = new JobInfo.Builder(myApplication.onceJobId, new ComponentName(this, JobScheduleService.class));
        builder.setPersisted(false);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        mJobScheduler.schedule(builder.build());
    }

    /**
     * Wires a fresh RecyclerView setup around the shared taskBeanList, then attaches the click
     * handlers in initEvent. The decoration's callbacks read taskBeanList and the count fields
     * lazily, so they follow whatever paixu left there at draw time.
     */
    private void initData() {
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        today_recycle.setLayoutManager(linearLayoutManager);
        // The header for a row is chosen with the same tests paixu uses to group it, so the drawn
        // label matches the section the row was sorted into. One-off tasks are tested on
        // isCompleted and then chooseDatetime against todayBegin. Repeating tasks are tested on a
        // live completion for nextShowTime and then nextShowTime against todayEnd.
        mDecoration = new TodayDecoration() {
            @Override
            public String getHeaderName(final int pos) {
                Log.e("getHeaderName", "getHeaderName pos " + pos);

                String name = "";
                // An empty list yields "" here and -1 from getSelectStatus. Otherwise pos must be
                // a valid index into taskBeanList.
                if (taskBeanList.size() > 0) {
                    if (taskBeanList.get(pos).isRepeat == 0) {
                        if (taskBeanList.get(pos).isCompleted == 1) {
                            name = "Completed";

                        } else if (taskBeanList.get(pos).chooseDatetime < todayBegin) {
                            name = "Overdue";
                        } else {
                            // The today header is built from curTime: the weekday text from
                            // UIUtils.weekdayStrL, a comma, then the date in "MMM dd, yyyy" form.
                            Calendar ca = Calendar.getInstance();
                            ca.setTime(UIUtils.timeStampToDate(curTime));
                            name = UIUtils.weekdayStrL(ca.get(Calendar.DAY_OF_WEEK)) + "," + UIUtils.timeStampToString(curTime + "", "MMM dd, yyyy");

                        }
                    } else {
                        // For a repeating task, nextShowTime below todayEnd means an occurrence
                        // before today's value, which is labelled Overdue unless a live completion
                        // exists for that day.
                        if (findCom(taskBeanList.get(pos).comBeanList, taskBeanList.get(pos).nextShowTime)) {
                            name = "Completed";
                        } else if (taskBeanList.get(pos).nextShowTime < todayEnd) {
                            name = "Overdue";
                        } else {
                            Calendar ca = Calendar.getInstance();
                            ca.setTime(UIUtils.timeStampToDate(curTime));
                            name = UIUtils.weekdayStrL(ca.get(Calendar.DAY_OF_WEEK)) + "," + UIUtils.timeStampToString(curTime + "", "MMM dd, yyyy");
                        }
                    }
                }
                return name;
            }

            // Returns the size of the section the row falls in, read from the counters paixu last
            // stored, or -1 for an empty list.
            @Override
            public int getSelectStatus(final int pos) {
                int status = -1;
                if (taskBeanList.size() > 0) {
                    if (taskBeanList.get(pos).isRepeat == 0) {
                        if (taskBeanList.get(pos).isCompleted == 1) {
                            status = completeCount;

                        } else if (taskBeanList.get(pos).chooseDatetime < todayBegin) {
                            status = overdueCount;
                        } else {
                            status = todayCount;
                        }
                    } else {
                        if (findCom(taskBeanList.get(pos).comBeanList, taskBeanList.get(pos).nextShowTime)) {
                            status = completeCount;
                        } else if (taskBeanList.get(pos).nextShowTime < todayEnd) {
                            status = overdueCount;
                        } else {
                            status = todayCount;
                        }
                    }
                }
                return status;
            }
        };
        // Header taps are registered but have no effect.
        mDecoration.setOnHeaderClickListener(new TodayDecoration.OnHeaderClickListener() {
            @Override
            public void headerClick(final int pos) {
            }

        });
        // The decoration is added here and removed in onPause, so instances do not pile up across
        // resumes.
        today_recycle.addItemDecoration(mDecoration);
        // The adapter receives the taskBeanList object itself. Later rebuilds clear and refill
        // that list and then call notifyDataSetChanged in updateAdapter.
        todayListAdapter = new TodayListAdapter(this, taskBeanList);
        today_recycle.setAdapter(todayListAdapter);

        initEvent();

    }

    /**
     * Attaches the row callbacks. Long press opens the delete popup. A tap on the check button
     * toggles completion, and any other tap opens the task detail behind the duodianC guard.
     */
    private void initEvent() {
        todayListAdapter.setOnItemLongClick(new TodayListAdapter.OnItemLongClick() {
            @Override
            public void OnItemLongClick(final View view, final int position) {
                delTaskBean = new TaskBean();
                // The long-pressed task is kept until its delete row is tapped, which happens
                // later in onClick's task_delete_wi branch.
                delTaskBean = taskBeanList.get(position);
                showDelPopupWindow(view, position);
            }
        });
        todayListAdapter.setOnItemClick(new TodayListAdapter.OnItemClick() {

            @Override
            public void onItemClick(final View view, final int position) {
                // task_choose_btn2 is the row's completion button. Every other view id in the row
                // counts as a tap that opens the detail screen.
                if (view.getId() == R.id.task_choose_btn2) {

                    Log.e("adapters", "task_choose_btn");
                    clickComStatus(position);
                } else {
                    mhandler.removeMessages(duodianm);
                    if (!duodianC) {
                        duodianC = true;
                        Intent intent = new Intent(TodayActivity.this, TaskDetailActivity.class);
                        intent.putExtra("taskId", taskBeanList.get(position).tasksId);
                        // The occurrence date of the row is handed over through
                        // myApplication.clickDateTime, next to the taskId extra.
                        myApplication.clickDateTime = taskBeanList.get(position).nextShowTime;
                        startActivity(intent);
                    }
                    // The reset is reposted on every tap, so the guard stays closed until 500 ms
                    // after the last tap.
                    mhandler.sendEmptyMessageDelayed(duodianm, 500);

                }
            }
        });

    }

    /**
     * The task of the last checkbox tap. allComDone works on it after the complete-all dialog, and
     * onDestroy clears it.
     */
    private TaskBean clickTask = null;

    /**
     * Toggles completion for the row at position. A one-off task flips isCompleted in memory and
     * in the tasks table, and cancels or re-arms its alarm. A repeating task records completion
     * per occurrence in the completed table. Today's occurrence is added, revived or soft-deleted.
     * A past occurrence first opens the complete-all dialog, and a second tap completes just that
     * occurrence and moves the task on to its next one.
     */
    private void clickComStatus(final int position) {
        TaskBean taskBean = taskBeanList.get(position);
        clickTask = taskBean;
        clickPo = position;
        if (taskBean.isRepeat == 0) {
            // The request code comes from UIUtils.getReminderId on the task id. setRemind and
            // cancelRemind use the same code, so a re-arm replaces the earlier alarm and a cancel
            // targets it.
            int notyId = UIUtils.getReminderId(taskBean.tasksId);
            if (taskBean.isCompleted == 0) {
                taskBean.isCompleted = 1;

                cancelRemind(notyId);
            } else {
                taskBean.isCompleted = 0;

                long curTimeS = UIUtils.getCurTimeNoS();

                if (taskBean.chooseDatetime > 0) {//设定了时间
                    CalendarDate clickDate = UIUtils.timeStampToCD(taskBean.chooseDatetime);
                    // The notification text is the month text from UIUtils.getMonthStr, the day
                    // and the year. When isChooseTime is 1, the time is appended as 24-hour HH:mm
                    // or 12-hour hh:mm a, depending on myApplication.getIs12_24tf().
                    String huancun_month = UIUtils.getMonthStr(clickDate.getMonth());

                    String chooseTime = "";

                    if (taskBean.isChooseTime == 1) {
                        if (myApplication.getIs12_24tf() == 0) {
                            chooseTime = UIUtils.timeStampToString(taskBean.chooseDatetime + "", "HH:mm");
                        } else {
                            chooseTime = UIUtils.timeStampToStringAM(taskBean.chooseDatetime + "", "hh:mm a");

                        }
                    }
                    String finalTime = "";

                    if (chooseTime.length() == 0) {
                        finalTime = huancun_month + " " + clickDate.getDay() + ", " + clickDate.getYear();

                    } else {
                        finalTime = huancun_month + " " + clickDate.getDay() + ", " + clickDate.getYear() + ", " + chooseTime;
                    }

                    // Unticking re-arms the alarm only when the stored reminder is not before
                    // UIUtils.getCurTimeNoS(). reminderTime is held in seconds and setRemind takes
                    // milliseconds, hence the multiplication by 1000.
                    if (taskBean.reminderTime >= curTimeS) {
                        setRemind(taskBean.reminderTime * 1000, notyId, finalTime, taskBean.taskName);

                    }

                }
            }

            // saveTask writes isCompleted and stamps completedTime and editTime with the current
            // time. It also sets needSync, so the change is picked up by synchronisation.
            saveTask(taskBean);

            // The row stays in taskBeanList. updateAdapter regroups it through paixu, so it moves
            // between the Completed section and its dated section, and the empty view is then
            // refreshed from the new counts.
            updateAdapter();
            int nowans = overdueCount + todayCount;
            int allCounts = overdueCount + todayCount + completeCount;
            showEmptyImg(nowans, allCounts);
        } else {
            Log.e("jianche", "click repeat");
            boolean needUpdata = false;
            CompletedBean upBean = new CompletedBean();
            // nextShowTime holds a value normalised with UIUtils.getDayEnd, so today's occurrence
            // compares equal to todayEnd. Anything else reaching this branch is an earlier
            // occurrence.
            if (taskBean.nextShowTime == todayEnd) {//今天到期
                boolean find = false;
                // Looks for a completion row on the same day. A live row (isDelete 0) is
                // soft-deleted, which unticks today's occurrence. needUpdata records that some row
                // for the day exists, whether live or deleted.
                for (int i = 0; i < taskBean.comBeanList.size(); i++) {
                    if (UIUtils.getDayEnd(taskBean.nextShowTime) == UIUtils.getDayEnd(taskBean.comBeanList.get(i).completeTimeStamp)) {//找到今天到期的完成项
                        needUpdata = true;
                        Log.e("jianche", "11111");
                        if (taskBean.comBeanList.get(i).isDelete == 0) {//完成

                            taskBean.comBeanList.get(i).isDelete = 1;
                            Log.e("jianche", "2222");

                            upBean = taskBean.comBeanList.get(i);
                            find = true;
                            break;
                        }
                    }
                }

                // A live row was found and soft-deleted above; the change is written back by
                // completedId.
                if(find){//已完成的，取消完成
                    Log.e("jianche", "161616");
                    upCompletedBean(upBean);
                }else{
                    if (!find) {
                        Log.e("jianche", "4444= " + UIUtils.timeStampToString(taskBean.nextShowTime + "", "yyyy-MM_dd"));

                        // Rows for the day exist but all are soft-deleted. The first one is
                        // revived with isDelete 0 instead of inserting a second row for the same
                        // day.
                        if (needUpdata) {//有过完成记录，重新设为完成
                            Log.e("jianche", "77777");

                            for (int i = 0; i < taskBean.comBeanList.size(); i++) {
                                if (UIUtils.getDayEnd(taskBean.nextShowTime) == UIUtils.getDayEnd(taskBean.comBeanList.get(i).completeTimeStamp)) {
                                    //找到过 完成
                                    taskBean.comBeanList.get(i).isDelete = 0;
                                    upBean = taskBean.comBeanList.get(i);
                                    Log.e("jianche", "8888");

                                    break;
                                }
                            }
                            upCompletedBean(upBean);
                        } else {//未点击过完成动作
                            Log.e("jianche", "55555");

                            // First completion ever for today's occurrence. A new row dated by
                            // nextShowTime is added to the in-memory list and inserted;
                            // addCompletedBean also gives it its completedId.
                            CompletedBean addBean = new CompletedBean();

                            addBean.completeTimeStamp = taskBean.nextShowTime;
                            addBean.completeTimeStr = UIUtils.timeStampToString(taskBean.nextShowTime + "", "yyyy-MM-dd");
                            addBean.taskuuid = taskBean.tasksId;
                            addBean.editTime = Calendar.getInstance().getTimeInMillis() / 1000;
                            addBean.isDelete = 0;
                            taskBean.comBeanList.add(addBean);

                            addCompletedBean(addBean);
                        }
                    }
                }
                updateAdapter();
                int nowans = overdueCount + todayCount;
                int allCounts = overdueCount + todayCount + completeCount;
                showEmptyImg(nowans, allCounts);
            } else {//过期项目
                // Past occurrence. The first tap only sets clickAllCom and shows
                // AllComDialogFragment. The loader resets clickAllCom to false, so after any
                // reload the next tap shows the dialog again.
                if (!taskBean.clickAllCom) {
                    taskBean.clickAllCom = true;
                    setAllComDialog();
                } else {
                    // CunzaiCom also matches soft-deleted rows, so a row that already exists for
                    // the day is revived rather than duplicated.
                    if (CunzaiCom(taskBean.comBeanList, taskBean.nextShowTime)) {//有数据
                        CompletedBean addBean = new CompletedBean();
                        for (int i = 0; i < taskBean.comBeanList.size(); i++) {
                            if (UIUtils.getDayEnd(taskBean.nextShowTime) == UIUtils.getDayEnd(taskBean.comBeanList.get(i).completeTimeStamp)) {
                                taskBean.comBeanList.get(i).isDelete = 0;

                                addBean = taskBean.comBeanList.get(i);

                                Log.e("jianche", "101022");
                                break;
                            }
                        }
                        upCompletedBean(addBean);

                    }else{
                        Log.e("jianche", "101033");

                        CompletedBean newBean = new CompletedBean();
                        newBean.completeTimeStamp = taskBean.nextShowTime;
                        newBean.completeTimeStr = UIUtils.timeStampToString(taskBean.nextShowTime + "", "yyyy-MM-dd");
                        newBean.taskuuid = taskBean.tasksId;
                        newBean.editTime = Calendar.getInstance().getTimeInMillis() / 1000;
                        newBean.isDelete = 0;
                        taskBean.comBeanList.add(newBean);

                        addCompletedBean(newBean);
                    }
                    // The task then moves forward. getRepeatTodaySingle walks from nextShowTime to
                    // the first uncompleted occurrence up to today. filter then drops the task if
                    // it is left on a completed past occurrence. Example: a daily task on day -2,
                    // now ticked; the walk passes day -2, finds day -1 open and stops there, so
                    // the row stays under Overdue with yesterday's date.
                    getRepeatTodaySingle(taskBean);
                    filter();
                    updateAdapter();
                    int nowans = overdueCount + todayCount;
                    int allCounts = overdueCount + todayCount + completeCount;
                    showEmptyImg(nowans, allCounts);
                }
            }
        }

    }

    /**
     * Rebuilds taskBeanList with one-off tasks first and repeating tasks after them. A repeating
     * task stays if its occurrence is today's, completed or not, or if it is earlier and not
     * completed. One whose occurrence lies after today is dropped, and so is a completed past one.
     * Relative order is kept because paixu re-sorts afterwards, and allcount takes the new size.
     */
    private void filter() {
        List<TaskBean> taskTemList = new ArrayList<>();
        List<TaskBean> taskTemList2 = new ArrayList<>();
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).isRepeat == 0) {
                taskTemList.add(taskBeanList.get(i));
            }else{
                if(taskBeanList.get(i).nextShowTime==todayEnd){
                    taskTemList2.add(taskBeanList.get(i));
                }else if(taskBeanList.get(i).nextShowTime<todayEnd){
                    if(!findCom(taskBeanList.get(i).comBeanList,taskBeanList.get(i).nextShowTime)){
                        taskTemList2.add(taskBeanList.get(i));
                    }
                }
            }
        }
        if(taskBeanList!=null){
            taskBeanList.clear();
        }else{
            taskBeanList = new ArrayList<>();
        }
        taskBeanList.addAll(taskTemList);
        taskBeanList.addAll(taskTemList2);
        allcount = taskBeanList.size();
    }

    /**
     * Completes every earlier uncompleted occurrence of clickTask. getRepeatPreSingle lists those
     * occurrences and also moves clickTask.nextShowTime past them. Dates that already have a row
     * in comBeanList are revived; the rest are appended and inserted. All writes share one
     * transaction, and its commit callback runs filter and posts allCom for the redraw. Nothing
     * happens when clickTask is null, which is its state after onDestroy.
     */
    public void allComDone() {
        List<CompletedBean> updateBeans = new ArrayList<>();
        List<CompletedBean> addBeans = new ArrayList<>();
        if (null == clickTask) {
            return;
        }
        // Only dates strictly before today are returned, each as a new bean with isDelete 0 and a
        // completedId made of task id and date.
        List<CompletedBean> repeatList = getRepeatPreSingle(clickTask);//现在显示之前完成数据
        for (int j = 0; j < repeatList.size(); j++) {
            boolean find = false;
            CompletedBean upBean = repeatList.get(j);
            long repeatEnd = UIUtils.getDayEnd(upBean.completeTimeStamp);
            for (int i = 0; i < clickTask.comBeanList.size(); i++) {
                // Example: a daily task open for the last three days with no rows gives three
                // beans, none matching an existing day, so all three go to addBeans.
                if (repeatEnd == UIUtils.getDayEnd(clickTask.comBeanList.get(i).completeTimeStamp)) {//找到当前重复时间
                    find = true;
                    // The in-memory row is revived here. The database update, though, is done with
                    // upBean, whose completedId is task id plus date, so it reaches the stored row
                    // only if that row has this id.
                    clickTask.comBeanList.get(i).isDelete = 0;

                    updateBeans.add(upBean);
                    break;
                }
            }
            if (!find) {
                clickTask.comBeanList.add(upBean);
                addBeans.add(upBean);
            }
        }
        taskBeanList.get(clickPo).nextShowTime = clickTask.nextShowTime;
        // The merged copy is taken first because the row at clickPo can be clickTask itself.
        // Clearing its list before copying would then empty both.
        List<CompletedBean> merged = new ArrayList<>(clickTask.comBeanList);
        if (taskBeanList.get(clickPo).comBeanList != null) {
            taskBeanList.get(clickPo).comBeanList.clear();
        } else {
            taskBeanList.get(clickPo).comBeanList = new ArrayList<>();
        }
        taskBeanList.get(clickPo).comBeanList.addAll(merged);

        manager = DBManager.getIntance(this);
        database = manager.openDb();
        // SQLiteTransactionListener.onCommit is called as the transaction commits. onRollback is
        // called when endTransaction runs without setTransactionSuccessful, for example after an
        // exception in one of the writes.
        database.beginTransactionWithListener(new SQLiteTransactionListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onCommit() {
                // filter runs on the calling thread inside the commit callback, before the allCom
                // message redraws 50 ms later.
                filter();

                mhandler.sendEmptyMessageDelayed(allCom, 50);
            }

            @Override
            public void onRollback() {
                Log.e("syncLocCom2 批量Add", "rollback");
            }
        });
        try {
            for (int i = 0; i < addBeans.size(); i++) {
                addCompletedBean(addBeans.get(i));
            }
            for (int i = 0; i < updateBeans.size(); i++) {
                upCompletedBean(updateBeans.get(i));
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("today_e", "" + Log.getStackTraceString(e));
        } finally {
            database.endTransaction();
            manager.CloseDb(database);
        }

    }

    /**
     * Updates one completion row matched by completedId. It copies the timestamp, date string,
     * isDelete and taskuuid, sets editTime to the current second and needSync to 1. When no row
     * has that id, the update changes nothing and raises no error.
     */
    private void upCompletedBean(final CompletedBean upBean) {
        Log.e("jianche", "33333");
        long nowTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("completeTimeStamp", upBean.completeTimeStamp);
        values.put("completeTimeStr", upBean.completeTimeStr);
        values.put("editTime", nowTime);
        values.put("isDelete", upBean.isDelete);
        values.put("taskuuid", upBean.taskuuid);
        values.put("needSync", 1);
        Log.e("jianche", "101010" + upBean.isDelete);
        Log.e("jianche", "ompletedBean.completedId= " + upBean.completedId);

        database.update("completed", values, "completedId = ?", new String[]{upBean.completedId});
        manager.CloseDb(database);
    }

    /**
     * Inserts a completion row whose completedId is "<taskuuid>_<yyyy-MM-dd>". The id is also
     * written back to the bean, so a later upCompletedBean on the same bean finds the row.
     * SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing.
     */
    private void addCompletedBean(final CompletedBean addBean) {
        Log.e("jianche", "66666");
        long nowTime = Calendar.getInstance().getTimeInMillis() / 1000;
        String completedId = addBean.taskuuid + "_" + addBean.completeTimeStr;
        addBean.completedId = completedId;
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("completeTimeStamp", addBean.completeTimeStamp);
        values.put("completeTimeStr", addBean.completeTimeStr);
        values.put("editTime", nowTime);
        values.put("isDelete", addBean.isDelete);
        values.put("taskuuid", addBean.taskuuid);
        values.put("completedId", completedId);
        values.put("needSync", 1);
        Log.e("adapters", "add ComBean" + addBean.isDelete);

        database.insert("completed", null, values);
        manager.CloseDb(database);
    }

    /**
     * Picks the placeholder from two counts. With completed tasks hidden, tasks that exist but are
     * all done show the "empty" art, while no tasks at all show "empty1". With completed tasks
     * shown, only a count of zero shows "empty1". Example: hidden, overdue 0, today 0, completed 2
     * gives nowans 0 and allCounts 2, so the "empty" art appears.
     */
    private void showEmptyImg(int nowans, int allCounts) {
        if (isHideCompleted) {
            if (allCounts > 0) {
                if (nowans == 0) {
                    empty_layout.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.mipmap.empty);
                    empty_text.setText(R.string.empty);
                } else {
                    empty_layout.setVisibility(View.GONE);
                }
            } else {
                empty_layout.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.mipmap.empty1);
                empty_text.setText(R.string.empty1);
            }
        } else {
            if (allCounts == 0) {
                empty_layout.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.mipmap.empty1);
                empty_text.setText(R.string.empty1);
            } else {
                empty_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Schedules a one-shot RTC_WAKEUP alarm at remindTime (milliseconds) that broadcasts to
     * AlarmReceiver with the date text, task name and id. The request code together with
     * FLAG_UPDATE_CURRENT lets a later call for the same notyId update the extras.
     * AlarmManager.set with an equal PendingIntent replaces the earlier alarm instead of adding a
     * second one.
     */
    private void setRemind(final long remindTime, final int notyId, final String taskTime, final String remindTaskName) {
        Log.e("setRemind", "setnotyId= " + notyId);

        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        intent.putExtra("taskTime", taskTime);
        intent.putExtra("remindTaskName", remindTaskName);
        intent.putExtra("todoNotyId", notyId);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // From Android 12 (API 31, S) a PendingIntent must declare mutability, so FLAG_IMMUTABLE
        // is added only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(this, notyId, intent, PendingIntent.FLAG_IMMUTABLE
                    | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getBroadcast(this, notyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, remindTime, pi);

    }

    /**
     * Rebuilds a PendingIntent with the same receiver, action and request code as setRemind.
     * Extras play no part in PendingIntent matching, so this one equals the scheduled one. Both
     * the alarm and the PendingIntent are then cancelled. If none existed, getBroadcast creates
     * one just for this cancel.
     */
    private void cancelRemind(final int notyId) {

        Log.e("cancelRemind", "cancelRemindID= " + notyId);

        AlarmManager am;
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(this, notyId, intent, PendingIntent.FLAG_IMMUTABLE
                    | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getBroadcast(this, notyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        pi.cancel();
    }

    /**
     * Handles taps for the toolbar and both popups. The guarded branches follow one pattern:
     * remove any pending reset, act only while duodianC is false, then post the reset 500 ms
     * ahead.
     */
    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.today_back:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.today_more:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    showMorePopupWindow(today_more);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.today_add_inbox:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "ADD1_A_TODAY");
                    CalendarDate selectDate0 = new CalendarDate();
                    // A new CalendarDate is stored as the application's selected date before
                    // NewTaskActivity starts; onDestroy sets it back to null.
                    myApplication.setSelectDate(selectDate0);
                    Intent intent0 = new Intent(TodayActivity.this, NewTaskActivity.class);
                    startActivity(intent0);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);


                break;
            // The delete row is not guarded. It dismisses its popup and asks for confirmation on
            // the task kept at the long press.
            case R.id.task_delete_wi:
                mDelPopWindow.dismiss();
                showDeleteDialog(delTaskBean);
                break;
            case R.id.inbox_hide_completed:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "TASK1_C_HIDECOMPLETED");
                    mPopWindow.dismiss();
                    // The flag is copied to myApplication, the two menu rows swap, and the list
                    // reloads so paixu leaves completed rows out.
                    isHideCompleted = true;
                    myApplication.isHideCompleted = isHideCompleted;

                    tv2.setVisibility(View.GONE);
                    tv3.setVisibility(View.VISIBLE);
                    hideCompleted();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.inbox_show_completed:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "TASK1_C_SHOWCOMPLETED");
                    mPopWindow.dismiss();
                    isHideCompleted = false;
                    myApplication.isHideCompleted = isHideCompleted;

                    tv2.setVisibility(View.VISIBLE);
                    tv3.setVisibility(View.GONE);

                    readInboxListData();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);

                break;

            case R.id.inbox_edit:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "TASK1_C_EDIT");
                    mPopWindow.dismiss();
                    showEditView();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

            case R.id.inbox_share:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "TASK1_C_SHARE");
                    mPopWindow.dismiss();
                    // Sharing needs at least one row. getSharedText reads the current
                    // taskBeanList, so completed rows are not shared while they are hidden.
                    if (taskBeanList.size() > 0) {
                        shared();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            default:
                break;
        }
    }

    private void initView() {
        // EventBus throws when a subscriber is registered twice, hence the isRegistered check;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        today_back.setOnClickListener(this);
        today_more.setOnClickListener(this);
        add_inbox.setOnClickListener(this);

        today_swipe.setOnRefreshListener(this);

        mCTComparator = new CreateTimeComparator();
        upTimeComparator = new UPTimeComparator();
        mTComparator = new TaskTimeComparator();
        mNtComparator = new NextShowTimeComparator();

        // The login state is read once here, so pull-to-refresh keeps this enabled state until the
        // activity is recreated.
        userIds = preferences.getString("userId", "");
        if (userIds.length() == 0) {//没登录
            today_swipe.setEnabled(false);
        } else {
            today_swipe.setEnabled(true);

        }
    }

    /**
     * Inflates a new menu popup on every open and rebinds tv2 and tv3 to its rows. Only one of
     * those two rows is visible, matching the current hide state.
     */
    private void showMorePopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.inbox_menu, null);
        mPopWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RelativeLayout rl1 = (RelativeLayout) contentView.findViewById(R.id.inbox_edit);
        rl1.setOnClickListener(this);
        tv2 = (RelativeLayout) contentView.findViewById(R.id.inbox_hide_completed);
        tv2.setOnClickListener(this);
        tv3 = (RelativeLayout) contentView.findViewById(R.id.inbox_show_completed);
        tv3.setOnClickListener(this);
        RelativeLayout rl4 = (RelativeLayout) contentView.findViewById(R.id.inbox_share);
        rl4.setOnClickListener(this);

        if (isHideCompleted) {
            tv3.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.GONE);
        } else {
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.GONE);
        }

        // measure(0, 0) passes unspecified measure specs, which yields the content's natural
        // width. That width feeds the x offset of showAsDropDown, since the popup has not been
        // laid out yet.
        mPopWindow.getContentView().measure(0, 0);
        int contentWidth = mPopWindow.getContentView().getMeasuredWidth();

        mPopWindow.showAsDropDown(view, -contentWidth + 10, 0, 5);
    }

    /**
     * The popup holds one delete row, handled by onClick's task_delete_wi branch. It drops down
     * from the long-pressed row view with a 50 px horizontal offset.
     */
    private void showDelPopupWindow(View view, int pos) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.tem_copy, null);
        mDelPopWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mDelPopWindow.setContentView(contentView);
        mDelPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RelativeLayout rl99 = (RelativeLayout) contentView.findViewById(R.id.task_delete_wi);
        rl99.setOnClickListener(this);

        mDelPopWindow.showAsDropDown(view, 50, 0);
    }

    /**
     * Opens MulSelectActivity with curTime as the "chooseTime" extra and the "isToday" marker
     * "today".
     */
    private void showEditView() {
        mPopWindow.dismiss();

        Intent intent = new Intent(this, MulSelectActivity.class);
        intent.putExtra("chooseTime", curTime);
        intent.putExtra("isToday", "today");
        startActivity(intent);
    }


    /**
     * Each call starts a fresh TodayListRunnable. Earlier loads are not cancelled, so when loads
     * overlap, the one whose main-thread post runs last decides the list.
     */
    private void readInboxListData() {
        todayListRunnable = new TodayListRunnable();
        ThreadManager.getInstance().exeute(todayListRunnable);
    }

    /**
     * True when comBeans holds a live row (isDelete 0) whose completeTimeStamp normalises with
     * UIUtils.getDayEnd to the same value as nextTime. Soft-deleted rows are ignored, and an empty
     * list gives false.
     */
    private boolean findCom(List<CompletedBean> comBeans, long nextTime) {
        boolean find = false;

        long compareNextTime = UIUtils.getDayEnd(nextTime);

        for (int i = 0; i < comBeans.size(); i++) {
            if (compareNextTime == UIUtils.getDayEnd(comBeans.get(i).completeTimeStamp)) {
                if (comBeans.get(i).isDelete == 0) {
                    find = true;
                    break;
                }
            }
        }
        return find;
    }

    /**
     * Like findCom but also counts soft-deleted rows. Callers use it to revive an existing row for
     * a day instead of inserting another.
     */
    private boolean CunzaiCom(List<CompletedBean> comBeans, long nextTime) {
        boolean find = false;

        long compareNextTime = UIUtils.getDayEnd(nextTime);
        for (int i = 0; i < comBeans.size(); i++) {
            if (compareNextTime == UIUtils.getDayEnd(comBeans.get(i).completeTimeStamp)) {
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * Parses a JSON integer array such as "[2,4]" into [2, 4]. Null or empty text gives an empty
     * list.
     */
    private List<Integer> getWeekArr(final String arrJson) {
        List<Integer> weekArry = new ArrayList<>();
        weekArry.clear();
        if (null != arrJson && !arrJson.equals("") && !arrJson.isEmpty()) {
            weekArry.addAll(GsonUtils.getInstance().fromJson(arrJson, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return weekArry;
    }

    /**
     * Same parsing as getWeekArr, used for the month-day list.
     */
    private List<Integer> getMonthArr(final String arrJson) {
        List<Integer> monthArry = new ArrayList<>();
        monthArry.clear();
        if (null != arrJson && !arrJson.equals("") && !arrJson.isEmpty()) {
            monthArry.addAll(GsonUtils.getInstance().fromJson(arrJson, new TypeToken<ArrayList<Integer>>() {
            }.getType()));

        }
        return monthArry;
    }

    /**
     * Appends to taskBeanList, which the loader has just cleared, the one-off tasks that belong to
     * today and one entry per repeating task. Repeating tasks first receive their completion rows,
     * sorted with upTimeComparator, and getRepeatToday then picks the occurrence each one shows.
     */
    private void getRepeatListToday(long dragSelect, long curDate) {
        Log.e("CalendarAc", "getRepeatList end= " + curDate);
        List<TaskBean> repeatLis = new ArrayList<>();
        List<TaskBean> noRepeatLis = new ArrayList<>();
        for (int i = 0; i < taskBeanListAll.size(); i++) {
            long choose = taskBeanListAll.get(i).chooseDatetime;

            if (taskBeanListAll.get(i).isRepeat == 0) {//非重复

                long completedTime = taskBeanListAll.get(i).completedTime;
                int isCompleted = taskBeanListAll.get(i).isCompleted;

                // Undated tasks (chooseDatetime 0) and tasks dated after todayEnd never appear. An
                // uncompleted task dated today or earlier always appears, either as overdue or as
                // today's.
                if (choose > 0 && choose <= todayEnd) {//一次性显示
                    if (isCompleted == 0) {//未完成
                        noRepeatLis.add(taskBeanListAll.get(i));
                    }
                    if (isCompleted == 1) {//完成
                        // Example: a task dated yesterday and completed today is kept; the same
                        // task completed yesterday is dropped. A task dated today and completed
                        // stays whenever it was completed.
                        if (choose < todayBegin && completedTime >= todayBegin && completedTime <= todayEnd) {//历史完成的，今天</=完成的
                            //设定时间小于今天开始；完成时间大于=今天开始 小于今天结尾
                            noRepeatLis.add(taskBeanListAll.get(i));
                        }
                        if (choose >= todayBegin && choose <= todayEnd) {//今天设定的，今天完成的
                            noRepeatLis.add(taskBeanListAll.get(i));
                        }
                    }
                }
            } else {
                repeatLis.add(taskBeanListAll.get(i));
            }
        }
        Log.e("dianjiadianjia", "repeatLis.size= " + repeatLis.size());
        Log.e("dianjiadianjia", "noRepeatLis.size= " + noRepeatLis.size());
        Log.e("dianjiadianjia", "taskTemList22.size= " + taskBeanList.size());

        // One-off tasks come first. The repeating tasks are added after getRepeatToday has set
        // their nextShowTime.
        taskBeanList.addAll(noRepeatLis);
        Log.e("dianjiadianjia", "taskTemList33.size= " + taskBeanList.size());

        for (int i = 0; i < repeatLis.size(); i++) {
            Log.e("CalendarAc", "haveRepeat start");
            List<CompletedBean> completedBeanList = new ArrayList<>();
            // Each repeating task scans the full completion list and keeps the rows whose taskuuid
            // equals its tasksId. Rows marked soft-deleted are kept too, so later code can revive
            // them.
            for (int j = 0; j < completedBeanLisAll.size(); j++) {
                if (repeatLis.get(i).tasksId.equals(completedBeanLisAll.get(j).taskuuid)) {
                    completedBeanList.add(completedBeanLisAll.get(j));
                }
            }
            if (repeatLis.get(i).comBeanList != null) {
                repeatLis.get(i).comBeanList.clear();
            } else {
                repeatLis.get(i).comBeanList = new ArrayList<>();
            }
            Collections.sort(completedBeanList, upTimeComparator);
            repeatLis.get(i).comBeanList.addAll(completedBeanList);
        }
        List<TaskBean> repeatList = new ArrayList<>();
        repeatList.clear();
        repeatList.addAll(getRepeatToday(repeatLis));
        taskBeanList.addAll(repeatList);

        allcount = taskBeanList.size();

        Log.e("dianjiadianjia", "taskTemList44.size= " + taskBeanList.size());

    }

    /**
     * Walks each repeating task's occurrences forward from the day of chooseDatetime with
     * getNextRepeatTime. The walk stops at the first uncompleted occurrence, or at today's
     * occurrence when that one is completed, and stores it in nextShowTime. A task whose start day
     * is after today is left out. So is one whose walk passes today or reaches 0 (end of repeat)
     * with every earlier occurrence completed. The local list shadows the field of the same name;
     * the caller appends the result.
     */
    private List<TaskBean> getRepeatToday(List<TaskBean> repeatBeanList) {
        List<TaskBean> taskBeanList = new ArrayList<>();
        taskBeanList.clear();
        long curDate = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);

        for (int i = 0; i < repeatBeanList.size(); i++) {
            TaskBean taskBean = repeatBeanList.get(i);
            long basetime = UIUtils.getDayEnd(taskBean.chooseDatetime);
            // Example: a daily task started three days ago with the first two days completed. Day
            // -3 is done and day -2 is done; day -1 is not, so nextShowTime becomes yesterday's
            // value and paixu files it under Overdue.
            while (basetime > 0 && basetime <= curDate) {
                boolean isCustomRepeat = taskBean.isCustomRepeat == 0 ? false : true;
                boolean isRepeatEnd = taskBean.isRepeatEnd == 0 ? false : true;
                boolean isLastMonthRepeat = taskBean.isLastMonthRepeat == 0 ? false : true;
                long basetimeEnd = UIUtils.getDayEnd(basetime);

                if (findCom(taskBean.comBeanList, basetime)) {
                    if (basetimeEnd == curDate) {
                        //完成且==今天
                        taskBean.nextShowTime = basetime;
                        taskBeanList.add(taskBean);
                        break;
                    } else {
                        basetime = getNextRepeatTime(basetime, taskBean.repeatEndTime, isCustomRepeat,
                                taskBean.showRepeatStr, isRepeatEnd, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastMonthRepeat,
                                taskBean.frequenc);
                    }
                } else {//未完成
                    if (basetimeEnd <= curDate) {
                        taskBean.nextShowTime = basetime;
                        taskBeanList.add(taskBean);
                        break;
                    }
                }
            }
        }
        return taskBeanList;
    }

    /**
     * Builds one new completion bean for every occurrence strictly before today that has no live
     * completion. Each bean gets completedId task id plus date. As a side effect,
     * taskBean.nextShowTime follows the walk and ends on the first occurrence at or after today,
     * or on 0 when the repeat ends. Example: a daily task starting two days ago with nothing done
     * gives two beans and leaves nextShowTime at today's value.
     */
    private List<CompletedBean> getRepeatPreSingle(TaskBean taskBean) {
        List<CompletedBean> completedBeans = new ArrayList<>();
        completedBeans.clear();
        long curDate = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
        long basetime = UIUtils.getDayEnd(taskBean.chooseDatetime);
        // The strict bound stops before today's occurrence, so complete-all never ticks today.
        while (basetime < curDate && basetime > 0) {
            Log.e("whileSimnp","111");
            boolean isCustomRepeat = taskBean.isCustomRepeat == 0 ? false : true;
            boolean isRepeatEnd = taskBean.isRepeatEnd == 0 ? false : true;
            boolean isLastMonthRepeat = taskBean.isLastMonthRepeat == 0 ? false : true;
            long basetimeEnd = UIUtils.getDayEnd(basetime);

            boolean find = findCom(taskBean.comBeanList, basetime);
            Log.e("whileSimnp","555= "+UIUtils.timeStampToString(basetime+"","yyyy-MM-dd"));
            if (!find) {
                Log.e("whileSimnp","222");

                if (basetimeEnd < curDate) {
                    Log.e("whileSimnp","333");

                    CompletedBean completedBean = new CompletedBean();
                    completedBean.completeTimeStamp = basetime;
                    completedBean.completeTimeStr = UIUtils.timeStampToString(basetime + "", "yyyy-MM-dd");
                    completedBean.taskuuid = taskBean.tasksId;
                    completedBean.editTime = Calendar.getInstance().getTimeInMillis() / 1000;
                    completedBean.isDelete = 0;
                    String completedId = taskBean.tasksId + "_" + completedBean.completeTimeStr;
                    completedBean.completedId = completedId;
                    completedBeans.add(completedBean);
                }

            }
            basetime = getNextRepeatTime(basetime, taskBean.repeatEndTime, isCustomRepeat,
                    taskBean.showRepeatStr, isRepeatEnd, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastMonthRepeat,
                    taskBean.frequenc);
            taskBean.nextShowTime = basetime;

        }

        return completedBeans;
    }

    /**
     * Same walk as getRepeatToday for one task, but starting from its current nextShowTime.
     * nextShowTime changes only when the walk stops on or before today; otherwise it keeps its old
     * value.
     */
    private void getRepeatTodaySingle(TaskBean taskBean) {
        long curDate = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
        long basetime = UIUtils.getDayEnd(taskBean.nextShowTime);
        while (basetime <= curDate && basetime > 0) {
            boolean isCustomRepeat = taskBean.isCustomRepeat == 0 ? false : true;
            boolean isRepeatEnd = taskBean.isRepeatEnd == 0 ? false : true;
            boolean isLastMonthRepeat = taskBean.isLastMonthRepeat == 0 ? false : true;
            long basetimeEnd = UIUtils.getDayEnd(basetime);

            if (findCom(taskBean.comBeanList, basetime)) {
                if (basetimeEnd == curDate) {
                    //完成且==今天
                    taskBean.nextShowTime = basetime;
                    break;
                } else {
                    basetime = getNextRepeatTime(basetime, taskBean.repeatEndTime, isCustomRepeat,
                            taskBean.showRepeatStr, isRepeatEnd, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastMonthRepeat,
                            taskBean.frequenc);
                }
            } else {//未完成
                if (basetimeEnd <= curDate) {
                    taskBean.nextShowTime = basetime;
                    break;
                }
            }
        }
    }

    /**
     * Runs the same load as readInboxListData. Hiding completed rows happens later in paixu, which
     * reads isHideCompleted.
     */
    private void hideCompleted() {
        todayListRunnable = new TodayListRunnable();
        ThreadManager.getInstance().exeute(todayListRunnable);
    }

    /**
     * Parses the stored tagAry JSON into TagBean objects. Null or empty text gives an empty list.
     */
    private List<TagBean> getSqTask(final String sqTaskJson) {
        List<TagBean> tagAry = new ArrayList<>();
        tagAry.clear();
        if (null != sqTaskJson && !sqTaskJson.equals("") && !sqTaskJson.isEmpty()) {
            tagAry.addAll(GsonUtils.getInstance().fromJson(sqTaskJson, new TypeToken<ArrayList<TagBean>>() {
            }.getType()));

        }
        return tagAry;
    }

    /**
     * Splits taskBeanList into overdue, today and completed groups with the same tests as the
     * decoration, then sorts each group. taskBeanList is refilled with overdue first, then today,
     * then completed unless isHideCompleted is set. Rows that fit no group are dropped, for
     * example a repeating task whose occurrence lies after todayEnd.
     */
    private void paixu() {
        Log.e("gikolp", "paixu");
        if (null != overdueList) {
            overdueList.clear();
        } else {
            overdueList = new ArrayList<>();
        }
        if (null != todayList) {
            todayList.clear();
        } else {
            todayList = new ArrayList<>();
        }
        if (null != completedList) {
            completedList.clear();
        } else {
            completedList = new ArrayList<>();
        }
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).isRepeat == 0) {
                if (taskBeanList.get(i).isCompleted == 1) {
                    completedList.add(taskBeanList.get(i));
                } else if (taskBeanList.get(i).chooseDatetime < todayBegin) {
                    overdueList.add(taskBeanList.get(i));
                } else if (taskBeanList.get(i).chooseDatetime >= todayBegin && taskBeanList.get(i).chooseDatetime <= todayEnd) {
                    todayList.add(taskBeanList.get(i));
                }
            } else {
                if (findCom(taskBeanList.get(i).comBeanList, taskBeanList.get(i).nextShowTime)) {
                    completedList.add(taskBeanList.get(i));
                } else if (taskBeanList.get(i).nextShowTime < todayEnd) {
                    overdueList.add(taskBeanList.get(i));
                } else if (taskBeanList.get(i).nextShowTime == todayEnd) {
                    todayList.add(taskBeanList.get(i));
                }
            }
        }
        // Counted from the groups before hiding is applied, so it keeps the number of unfinished
        // rows even while completed rows are hidden.
        noWanChen = overdueList.size() + todayList.size();
        if (null != taskBeanList) {
            taskBeanList.clear();
        } else {
            taskBeanList = new ArrayList<>();
        }
        // Collections.sort is stable, so the second comparator decides the order and ties keep the
        // order from the first. Overdue ends up ordered by NextShowTimeComparator; today and
        // completed by CreateTimeComparator.
        Collections.sort(overdueList, mTComparator);
        Collections.sort(overdueList, mNtComparator);

        Collections.sort(todayList, mTComparator);
        Collections.sort(todayList, mCTComparator);

        Collections.sort(completedList, mTComparator);
        Collections.sort(completedList, mCTComparator);

        if (isHideCompleted) {
            taskBeanList.addAll(overdueList);
            taskBeanList.addAll(todayList);
        } else {
            taskBeanList.addAll(overdueList);
            taskBeanList.addAll(todayList);
            taskBeanList.addAll(completedList);

        }
        // The counts describe the groups, not the visible list. With completed rows hidden,
        // completeCount is still the number of completed rows.
        overdueCount = overdueList.size();
        todayCount = todayList.size();
        completeCount = completedList.size();
    }

    /**
     * paixu has to run before notifyDataSetChanged because it rebuilds the list the adapter reads.
     * The empty-state choice that follows mirrors showEmptyImg, but it uses allcount, the size
     * before grouping, and noWanChen.
     */
    private void updateAdapter() {
        paixu();
        todayListAdapter.notifyDataSetChanged();
        if (isHideCompleted) {//隐藏已经完成
            if (allcount > 0) {
                if (noWanChen == 0) {
                    empty_layout.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.mipmap.empty);
                    empty_text.setText(R.string.empty);
                } else {
                    empty_layout.setVisibility(View.GONE);
                }
            } else {
                empty_layout.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.mipmap.empty1);
                empty_text.setText(R.string.empty1);
            }
        } else {
            if (allcount == 0) {
                empty_layout.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.mipmap.empty1);
                empty_text.setText(R.string.empty1);
            } else {
                empty_layout.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Writes the current isCompleted to the tasks row and stamps both completedTime and editTime
     * with the current second, on a tick and on an untick alike. It sets needSync to 1.
     */
    private void saveTask(final TaskBean taskBean) {
        long nowTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("completedTime", nowTime);
        values.put("editTime", nowTime);
        values.put("isCompleted", taskBean.isCompleted);

        values.put("needSync", 1);
        database.update("tasks", values, "tasksId = ?", new String[]{taskBean.tasksId});

        manager.CloseDb(database);

    }

    /**
     * Builds plain text for sharing. There is a title line with an "-Incompleted-" section for
     * unfinished rows, then a "-Completed-" section; that section carries the title itself when no
     * unfinished rows exist. Each entry is the task name plus, when dated, the month text and day,
     * with the year added only when it differs from the current year. Repeating rows use
     * nextShowTime as their date. An empty list yields "".
     */
    private String getSharedText() {
        List<TaskBean> completedBeans = new ArrayList<>();
        List<TaskBean> notCompleted = new ArrayList<>();
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).isRepeat == 0) {
                if (taskBeanList.get(i).isCompleted == 1) {//完成的放一组
                    completedBeans.add(taskBeanList.get(i));
                } else {//不完成
                    notCompleted.add(taskBeanList.get(i));
                }
            } else {
                if (findCom(taskBeanList.get(i).comBeanList, taskBeanList.get(i).nextShowTime)) {
                    completedBeans.add(taskBeanList.get(i));
                } else {
                    notCompleted.add(taskBeanList.get(i));
                }
            }
        }

        String toshare = "";
        String toshare1 = "";
        String toshare2 = "";
        // Example: one unfinished dated task and one completed undated task give
        // "<title>\n-Incompleted-\n<name>\n<month> <day>\n\n-Completed-\n<name>\n".
        if (notCompleted.size() > 0) {
            toshare1 = "Go Todo\n" + "-Incompleted-\n";
        }
        toshare = toshare1;
        for (int i = 0; i < notCompleted.size(); i++) {
            String taskName = notCompleted.get(i).taskName;
            long chooseTime = notCompleted.get(i).chooseDatetime;
            if (notCompleted.get(i).isRepeat == 1) {
                chooseTime = notCompleted.get(i).nextShowTime;
            }
            String taskTime = "";
            if (chooseTime > 0) {
                CalendarDate clickDate = UIUtils.timeStampToCD(chooseTime);
                CalendarDate today = new CalendarDate();
                final int nowYear = today.getYear();
                String huancun_month = UIUtils.getMonthStr(clickDate.getMonth());

                if (clickDate.getYear() != nowYear) {
                    taskTime = huancun_month + " " + clickDate.getDay() + ", " + clickDate.getYear();
                } else {
                    taskTime = huancun_month + " " + clickDate.getDay();
                }

            }
            if (taskTime.length() > 0) {
                toshare2 = taskName + "\n" + taskTime + "\n";
            } else {
                toshare2 = taskName + "\n";
            }
            toshare += toshare2;

        }

        if (completedBeans.size() > 0) {
            if (notCompleted.size() > 0) {
                toshare1 = "\n-Completed-\n";
            } else {
                toshare1 = "Go Todo\n" + "-Completed-\n";
            }
            toshare += toshare1;
        }
        for (int i = 0; i < completedBeans.size(); i++) {
            String taskName = completedBeans.get(i).taskName;
            long chooseTime = completedBeans.get(i).chooseDatetime;
            if (completedBeans.get(i).isRepeat == 1) {
                chooseTime = completedBeans.get(i).nextShowTime;
            }
            String taskTime = "";
            if (chooseTime > 0) {
                CalendarDate clickDate = UIUtils.timeStampToCD(chooseTime);
                CalendarDate today = new CalendarDate();
                final int nowYear = today.getYear();
                String huancun_month = UIUtils.getMonthStr(clickDate.getMonth());

                if (clickDate.getYear() != nowYear) {
                    taskTime = huancun_month + " " + clickDate.getDay() + ", " + clickDate.getYear();
                } else {
                    taskTime = huancun_month + " " + clickDate.getDay();
                }

            }
            if (taskTime.length() > 0) {
                toshare2 = taskName + "\n" + taskTime + "\n";
            } else {
                toshare2 = taskName + "\n";
            }
            toshare += toshare2;
        }

        return toshare;

    }

    /**
     * Sends the text through an ACTION_SEND chooser as text/plain. resolveActivity returns null
     * when no app can receive it; starting the intent anyway would throw
     * ActivityNotFoundException.
     */
    private void shared() {
        String share_task = getSharedText();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "TODO Share");
        intent.putExtra(Intent.EXTRA_TEXT, share_task);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "share"));// 设置弹出框的标题
        }
    }

    /**
     * Builds a new confirmation dialog on every call. Confirming runs deleteTask on the task
     * captured at the long press; cancelling only dismisses the dialog.
     */
    private void showDeleteDialog(final TaskBean taskBean) {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.setTipText("Sure to delete this task?");
        deleteDialog.setYesOnclickListener(new DeleteDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                Log.e("jojoao", "josjojso");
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

    /**
     * Soft-deletes the task row (isDelete 1, needSync 1, editTime now). It cancels the alarm under
     * the plain task id and the three per-occurrence alarms, then reloads the list in the current
     * hide mode.
     */
    private void delNolmal(TaskBean taskBean) {
        long nowTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("isDelete", 1);
        values.put("editTime", nowTime);
        values.put("needSync", 1);
        database.update("tasks", values, "tasksId = ?", new String[]{taskBean.tasksId});

        manager.CloseDb(database);
        cancelRemind(UIUtils.getReminderId(taskBean.tasksId));
        // k runs from 0 to 2, building the ids task id + k + "1", the same strings saveHistory
        // uses for its three alarm slots.
        for (int k = 0; k < 3; k++) cancelRemind(UIUtils.getReminderId(taskBean.tasksId + k + "1"));
        if (isHideCompleted) {
            hideCompleted();
        } else {
            readInboxListData();
        }

    }

    /**
     * One-off tasks are deleted outright. A repeating task is deleted too when its first day is
     * today or later. One that started earlier is kept and its repeat ends the day before today,
     * so its past occurrences stay in the history.
     */
    private void deleteTask(final TaskBean taskBean) {

        if (taskBean.isRepeat == 0) {
            delNolmal(taskBean);

        } else {

            long currentTime = todayEnd;
            // Both sides are normalised day values. Example: a task started last week gives
            // itemTime below todayEnd and takes the saveHistory path; a task started today gives
            // equality and is deleted.
            long itemTime = UIUtils.getDayEnd(taskBean.chooseDatetime);
            if (currentTime <= itemTime) {
                delNolmal(taskBean);
            } else {

                saveHistory(currentTime, taskBean);
                readInboxListData();

            }
        }
    }

    /**
     * Ends a repeating task's series one day before currentTime. The end time, isRepeatEnd and an
     * "End in" label go to the tasks row with needSync set. The bean is updated to match, and the
     * alarms for up to three occurrences are then rebuilt.
     */
    private void saveHistory(final long currentTime, final TaskBean taskBean) {

        List<TagSimpleBean> TaskSimpleLis = new ArrayList<>();
        TaskSimpleLis.clear();
        for (int i = 0; i < taskBean.tagAry.size(); i++) {
            TagSimpleBean tagSimpleBean = new TagSimpleBean();
            tagSimpleBean.taguuid = taskBean.tagAry.get(i).taguuid;
            tagSimpleBean.tagName = taskBean.tagAry.get(i).tagName;

            TaskSimpleLis.add(tagSimpleBean);
        }

        String tagAryStr = GsonUtils.getInstance().toJson(TaskSimpleLis);
        String weekArry = GsonUtils.getInstance().toJson(taskBean.weekArry);
        String monthArry = GsonUtils.getInstance().toJson(taskBean.monthArry);

        jisuanRemind();

        long modifyTime = Calendar.getInstance().getTimeInMillis() / 1000;
        long history = currentTime - 24 * 60 * 60;//重复在前一天结束
        // The label shows that end day in "MMM dd" form.
        String repeatEndStr = "End in " + UIUtils.timeStampToString(history + "", "MMM dd");
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues values = new ContentValues();

        values.put("editTime", modifyTime);
        values.put("needSync", 1);

        values.put("isRepeatEnd", 1);
        values.put("repeatEndTime", history);
        values.put("repeatEndStr", repeatEndStr);

        database.update("tasks", values, "tasksId = ?", new String[]{taskBean.tasksId});

        manager.CloseDb(database);
        // The bean is updated in memory so that the occurrence walks below respect the new end
        // time.
        taskBean.isRepeatEnd = 1;
        taskBean.repeatEndTime = history;


        final boolean isCustomRepeat = taskBean.isCustomRepeat == 0 ? false : true;
        final boolean isRepeatEnd = taskBean.isRepeatEnd == 0 ? false : true;
        final boolean isLastMonthRepeat = taskBean.isLastMonthRepeat == 0 ? false : true;

        final boolean isChooseTime = taskBean.isChooseTime == 0 ? false : true;
        final String chooseTimeStr = UIUtils.timeStampToString(taskBean.chooseDatetime + "", "HH:mm");

        // Slot 1 is the first occurrence after chooseDatetime, advanced by getDayuTodayRepeat to
        // today or later; slot 2 is the next one after it. With the end now set to the previous
        // day, getNextRepeatTime returns 0 past it, and a 0 occurrence gives a 0 reminder.
        long nextRepeatTime = getDayuTodayRepeat(getNextRepeatTime(taskBean.chooseDatetime, taskBean.repeatEndTime, isCustomRepeat,
                taskBean.showRepeatStr, isRepeatEnd, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastMonthRepeat,
                taskBean.frequenc), taskBean.repeatEndTime, isCustomRepeat,
                taskBean.showRepeatStr, isRepeatEnd, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastMonthRepeat,
                taskBean.frequenc);
        // Reminder and start times are derived per slot from the occurrence day, the task's HH:mm
        // and its reminder option string.
        long nextRemindTime = jisuanNextRepeatRemindTime(nextRepeatTime, isChooseTime, chooseTimeStr, taskBean.reminderTimeStr);
        long nextSiglePreTime = getSingleTimePre(nextRepeatTime, taskBean);


        long nextNextRepeatTime = getDayuTodayRepeat(getNextRepeatTime(nextRepeatTime, taskBean.repeatEndTime, isCustomRepeat,
                taskBean.showRepeatStr, isRepeatEnd, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastMonthRepeat, taskBean.frequenc),
                taskBean.repeatEndTime, isCustomRepeat,
                taskBean.showRepeatStr, isRepeatEnd, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastMonthRepeat,
                taskBean.frequenc);

        long nextNextRemindTime = jisuanNextRepeatRemindTime(nextNextRepeatTime, isChooseTime, chooseTimeStr, taskBean.reminderTimeStr);
        long nextNextSiglePreTime = getSingleTimePre(nextNextRepeatTime, taskBean);


        // All three slots are cancelled first, so an alarm from an earlier schedule does not
        // survive in a slot that now has no reminder.
        for (int i = 0; i < 3; i++) {
            String notTime = taskBean.tasksId + i + "1";
            int i1 = UIUtils.getReminderId(notTime);

            cancelRemind(i1);
        }
        // Slot 0 uses the stored reminderTime and chooseDatetime; slots 1 and 2 use the values
        // computed above. A slot with remindTime 0 is skipped.
        for (int i = 0; i < 3; i++) {

            long remindTime = 0;
            long singleTime = 0;

            if (i == 0) {
                remindTime = taskBean.reminderTime;
                singleTime = taskBean.chooseDatetime;
            } else if (i == 1) {
                remindTime = nextRemindTime;
                singleTime = nextSiglePreTime;
            } else if (i == 2) {
                remindTime = nextNextRemindTime;
                singleTime = nextNextSiglePreTime;
            }
            if (remindTime > 0) {
                String notTime = taskBean.tasksId + i + "1";
                int notyId = UIUtils.getReminderId(notTime);
                Log.e("remindTime", "remindTime= " + UIUtils.timeStampToString(remindTime + "", "yyyy-MM-dd HH:mm"));

                String finalTime = "";

                long curTimeS = UIUtils.getCurTimeNoS();

                // The notification text follows the same format as clickComStatus: month text, day
                // and year, plus the occurrence time when isChooseTime is set.
                if (singleTime > 0) {//设定了时间
                    CalendarDate clickDate = UIUtils.timeStampToCD(singleTime);
                    String huancun_month = UIUtils.getMonthStr(clickDate.getMonth());

                    String chooseTime = "";

                    if (isChooseTime) {
                        if (myApplication.getIs12_24tf() == 0) {
                            chooseTime = UIUtils.timeStampToString(singleTime + "", "HH:mm");
                        } else {
                            chooseTime = UIUtils.timeStampToStringAM(singleTime + "", "hh:mm a");

                        }
                    }
                    if (chooseTime.length() == 0) {
                        finalTime = huancun_month + " " + clickDate.getDay() + ", " + clickDate.getYear();

                    } else {
                        finalTime = huancun_month + " " + clickDate.getDay() + ", " + clickDate.getYear() + ", " + chooseTime;
                    }

                    // Reminders that are already before UIUtils.getCurTimeNoS() are not scheduled.
                    if (remindTime >= curTimeS) {
                        setRemind(remindTime * 1000, notyId, finalTime, taskBean.taskName);

                    }

                }


            }
        }
    }

    //根据重复参数算出下次重复的时间，找不到时返回0
    private long getNextRepeatTime(long basetime, long endTime, boolean isCustomRepeat,
                                   String showRepeatStr, boolean isRepeatEnd, String selectTypeAll, List<Integer> weekArry,
                                   List<Integer> monthArry, boolean isLastMonthRepeat, int frequenc) {

        // Returns the next occurrence after basetime as a UIUtils.getDayEnd-based value in
        // seconds, or 0 when basetime is not positive, the rule is unknown, or the end time is
        // passed. Fixed rules: Daily adds 86,400 s, Weekly adds 604,800 s, and Monthly and Yearly
        // use UIUtils.getAfterMonth and UIUtils.getAfterYear. Weekdays and Every weekend step day
        // by day. Custom rules use selectTypeAll "Day", "Week" or "Month" together with frequenc.
        long basetimesss = UIUtils.getDayEnd(basetime);
        Calendar calendar0 = Calendar.getInstance();
        long currentTime = calendar0.getTimeInMillis() / 1000;
        long endDate = UIUtils.getDayEnd(currentTime);

        long basetimeCha = basetimesss;

        // basetime is reset to 0 right away, so any branch that assigns nothing, such as an
        // unmatched showRepeatStr, returns 0.
        if (basetime > 0) {
            basetime = 0;
            if (!isCustomRepeat) {
                long wwwtt = 0;
                if (showRepeatStr.equals("Daily")) {
                    wwwtt = basetimesss + 24 * 60 * 60;

                    if (isRepeatEnd && wwwtt > endTime) {
                        basetime = 0;
                    } else {
                        basetime = wwwtt;
                    }
                } else if (showRepeatStr.equals("Weekdays")) {
                    // cc grows by one on each pass that finds no match, so the loop steps one day
                    // at a time until getWeekOfLong gives a value other than 1 or 7. With an end
                    // set, stepping past endTime returns 0.
                    int cc = 2;
                    for (int i = 1; i < cc; i++) {
                        long weekdaysTime = basetimesss + i * 24 * 3600;
                        if (isRepeatEnd) {
                            if (weekdaysTime > endTime) {
                                return 0;
                            }
                            int day = UIUtils.getWeekOfLong(weekdaysTime);
                            if (!(day == 1 || day == 7)) {
                                basetime = weekdaysTime;
                                break;
                            }
                        } else {
                            int day2 = UIUtils.getWeekOfLong(weekdaysTime);
                            if (!(day2 == 1 || day2 == 7)) {
                                basetime = weekdaysTime;
                                break;
                            }
                        }
                        cc = cc + 1;
                    }
                    Log.e("newTask", "basetime2= " + UIUtils.timeStampToString(basetime + "", "yyyy-MM-dd HH:mm"));
                } else if (showRepeatStr.equals("Weekly")) {

                    // Example: from a day value D with no end this gives D + 604,800. With
                    // isRepeatEnd set and the result after endTime, it gives 0.
                    wwwtt = basetimesss + 7 * 24 * 60 * 60;


                    if (isRepeatEnd && wwwtt > endTime) {
                        return 0;
                    } else {
                        basetime = wwwtt;
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime234= " + basetime);
                } else if (showRepeatStr.equals("Every weekend")) {
                    // Steps one day at a time past every day whose getWeekOfLong value is 2 to 6
                    // and stops on the first other day.
                    int cc = 2;
                    for (int i = 1; i < cc; i++) {
                        long weekdaysTime = basetimesss + i * 24 * 3600;
                        if (isRepeatEnd) {
                            if (weekdaysTime > endTime) {
                                return 0;
                            }
                            int day = UIUtils.getWeekOfLong(weekdaysTime);
                            if (day == 2 || day == 3 || day == 4 || day == 5 || day == 6) {
                                cc = cc + 1;
                            } else {
                                basetime = weekdaysTime;
                                break;
                            }
                        } else {
                            int day2 = UIUtils.getWeekOfLong(weekdaysTime);
                            if (day2 == 2 || day2 == 3 || day2 == 4 || day2 == 5 || day2 == 6) {
                                cc = cc + 1;
                            } else {
                                basetime = weekdaysTime;
                                break;
                            }
                        }

                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime213= " + basetime);
                } else if (showRepeatStr.equals("Monthly")) {

                    // With an end set, a next month after endTime returns 0.
                    wwwtt = UIUtils.getAfterMonth(basetimesss, 1);

                    if (isRepeatEnd && wwwtt > endTime) {
                        return 0;
                    } else {
                        basetime = wwwtt;
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime212= " + basetime);
                } else if (showRepeatStr.equals("Yearly")) {

                    wwwtt = UIUtils.getAfterYear(basetimesss, 1);


                    if (isRepeatEnd && wwwtt > endTime) {
                        return 0;
                    } else {
                        basetime = wwwtt;
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime21= " + basetime);
                }
            } else {//自定义

                if (selectTypeAll.equals("Day")) {
                    // Custom Day adds frequenc days. Example: frequenc 3 turns D into D + 259,200.
                    long basetimeCha1 = basetimeCha + frequenc * 24 * 3600;

                    if (isRepeatEnd) {
                        if (basetimeCha1 > endTime) {
                            return 0;
                        } else {

                            basetime = basetimeCha1;
                        }

                    } else {
                        basetime = basetimeCha1;
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime24= " + basetime);
                } else if (selectTypeAll.equals("Week")) {
                    // Custom Week steps one day at a time. A day qualifies when its weekday is in
                    // weekArry and its week is a whole multiple of frequenc weeks after the base
                    // week. With an empty weekArry, cc never grows, so the loop ends after one day
                    // and the method returns 0.
                    int baseWeek = UIUtils.getWeekOfLong(basetimeCha);
                    long zhouyi = basetimeCha;

                    int cc = 2;
                    for (int i = 1; i < cc; i++) {
                        long end1 = basetimeCha + i * 24 * 3600;
                        if (isRepeatEnd) {//设置了重复结束时间
                            if (end1 > endTime) {//超过了结束时间
                                return 0;
                            } else {//没超过结束时间
                                int day2 = UIUtils.getWeekOfLong(end1);

                                for (int j = 0; j < weekArry.size(); j++) {
                                    if (day2 == weekArry.get(j)) {//在重复周里面找到了
                                        long beginweekTime = UIUtils.getDayEnd(UIUtils.getWeekBegin(end1, myApplication.weekStart));

                                        for (int w = 0; w < 7; w++) {
                                            long ww = beginweekTime + w * 24 * 3600;
                                            int week = UIUtils.getWeekOfLong(ww);
                                            if (week == baseWeek) {
                                                zhouyi = ww;
                                                break;
                                            }
                                        }
                                        // The week distance is found by locating, in the
                                        // candidate's week (starting from UIUtils.getWeekBegin
                                        // with myApplication.weekStart), the day with the base
                                        // weekday and dividing its gap from the base by seven
                                        // days. Example: frequenc 2; candidates one week on give
                                        // weekCha 1 and are skipped, two weeks on give 2 and are
                                        // returned.
                                        int weekCha = (int) ((zhouyi - basetimeCha) / (24 * 3600 * 7));
                                        if (weekCha % frequenc == 0) {//符合要求
                                            return end1;
                                        }
                                        cc = cc + 1;
                                    } else {
                                        cc = cc + 1;
                                    }
                                }
                            }
                        } else {
                            int day2 = UIUtils.getWeekOfLong(end1);

                            for (int j = 0; j < weekArry.size(); j++) {
                                if (day2 == weekArry.get(j)) {//在重复周里面找到了
                                    long beginweekTime = UIUtils.getDayEnd(UIUtils.getWeekBegin(end1, myApplication.weekStart));

                                    for (int w = 0; w < 7; w++) {
                                        long ww = beginweekTime + w * 24 * 3600;
                                        int week = UIUtils.getWeekOfLong(ww);
                                        if (week == baseWeek) {
                                            zhouyi = ww;
                                            break;
                                        }
                                    }
                                    int weekCha = (int) ((zhouyi - basetimeCha) / (24 * 3600 * 7));

                                    if (weekCha % frequenc == 0) {//符合要求
                                        return end1;
                                    }
                                    cc = cc + 1;
                                } else {
                                    cc = cc + 1;
                                }
                            }
                        }

                    }
                } else if (selectTypeAll.equals("Month")) {
                    Log.e("getNextMonth", "getnextrepettime= Month");

                    // end0 starts as the last day of the base month. Days are tested one by one up
                    // to it; a day matches when its day-of-month is in monthArry.
                    long end0 = UIUtils.getDayEnd(UIUtils.getMonthLastDay(basetimesss));

                    int cc = 2;
                    for (int i = 1; i < cc; i++) {
                        Log.e("getNextMonth", "repeatEndTime22= ");
                        long end1 = basetimesss + i * 24 * 3600;
                        Log.e("getNextMonth", "end= " + end1 + "   " + UIUtils.timeStampToString(end1 + "", "MMM dd, yyyy HH:mm:ss"));
                        Log.e("getNextMonth", "isRepeatEnd= " + isRepeatEnd);

                        if (isRepeatEnd) {//设置了重复结束时间
                            Log.e("getNextMonth", "isRepeatEnd start");

                            if (end1 > endTime) {//超过了结束时间
                                return 0;
                            } else {//没超过结束时间
                                int dayLast = UIUtils.getDayOfLong(end0);
                                int day2 = UIUtils.getDayOfLong(end1);
                                Log.e("getNextMonth", "monthEnd1= " + end0 + "   " + UIUtils.timeStampToString(end0 + "", "MMM dd, yyyy HH:mm:ss"));

                                // On crossing end0, the walk jumps to the first day of the month
                                // that UIUtils.getNextMonthLastDay(end0, frequenc + 1) returns. i
                                // and cc are reset to the day distance from the base, so the next
                                // pass continues from that month.
                                if (end1 > end0) {//到了下一个月的开头

                                    end0 = UIUtils.getNextMonthLastDay(end0, frequenc + 1);//下下次月的日期

                                    end1 = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(end0));//重复月的第一天

                                    i = (int) (end1 - basetimesss) / (24 * 3600);
                                    cc = i + 1;
                                    dayLast = UIUtils.getDayOfLong(end0);
                                    day2 = UIUtils.getDayOfLong(end1);

                                    Log.e("getNextMonth", "wwn= " + i);
                                    Log.e("getNextMonth", "wwi= " + i);
                                    Log.e("getNextMonth", "cc= " + cc);

                                    Log.e("getNextMonth", "monthStartEnd= " + end1 + "   " + UIUtils.timeStampToString(end1 + "", "MMM dd, yyyy HH:mm:ss"));
                                    Log.e("getNextMonth", "basetime= " + basetimesss + "   " + UIUtils.timeStampToString(basetimesss + "", "MMM dd, yyyy HH:mm:ss"));
                                    Log.e("getNextMonth", "monthEnd= " + end0 + "   " + UIUtils.timeStampToString(end0 + "", "MMM dd, yyyy HH:mm:ss"));

                                }
                                // With isLastMonthRepeat, the month's last day also matches when
                                // its number is not itself listed. Example: monthArry [31] in a
                                // 30-day month; 30 is not in the list, so the 30th matches.
                                if (isLastMonthRepeat) {
                                    boolean jieshu = false;

                                    for (int j = 0; j < monthArry.size(); j++) {
                                        if (dayLast == monthArry.get(j)) {//在重复月里面找到了
                                            jieshu = true;
                                        }
                                        if (day2 == monthArry.get(j)) {//在重复月里面找到了
                                            return end1;
                                        }
                                    }
                                    if (!jieshu) {//没有最后一天，但是是最后一天
                                        if (day2 == dayLast) {
                                            return end1;
                                        }

                                    }
                                } else {
                                    for (int j = 0; j < monthArry.size(); j++) {
                                        Log.e("getNextMonth", "monthArry.get(j)= " + String.valueOf(monthArry.get(j)));
                                        Log.e("getNextMonth", "days= " + day2);

                                        if (day2 == monthArry.get(j)) {//在重复月里面找到了
                                            return end1;
                                        }
                                    }
                                }
                                // cc grows on every pass, so stepping continues until a day
                                // matches or, with an end set, passes endTime.
                                cc = cc + 1;

                            }
                        } else {
                            Log.e("getNextMonth", "isRepeatEnd 2222");

                            // Same month walk as above without the endTime check.
                            int dayLast = UIUtils.getDayOfLong(end0);
                            int day2 = UIUtils.getDayOfLong(end1);
                            Log.e("getNextMonth", "monthEnd1= " + end0 + "   " + UIUtils.timeStampToString(end0 + "", "MMM dd, yyyy HH:mm:ss"));

                            if (end1 > end0) {//到了下一个月的开头

                                end0 = UIUtils.getNextMonthLastDay(end0, frequenc + 1);//下下次月的日期

                                end1 = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(end0));//重复月的第一天

                                i = (int) (end1 - basetimesss) / (24 * 3600);
                                cc = i + 1;
                                dayLast = UIUtils.getDayOfLong(end0);
                                day2 = UIUtils.getDayOfLong(end1);

                                Log.e("getNextMonth", "www2n= " + i);
                                Log.e("getNextMonth", "www2i= " + i);
                                Log.e("getNextMonth", "www2cc= " + cc);

                                Log.e("getNextMonth", "monthStartEnd= " + end1 + "   " + UIUtils.timeStampToString(end1 + "", "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "basetime= " + basetimesss + "   " + UIUtils.timeStampToString(basetimesss + "", "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "monthEnd= " + end0 + "   " + UIUtils.timeStampToString(end0 + "", "MMM dd, yyyy HH:mm:ss"));

                            }
                            if (isLastMonthRepeat) {

                                Log.e("getNextMonth", "isLastMonthRepeat= start");


                                boolean jieshu = false;

                                for (int j = 0; j < monthArry.size(); j++) {
                                    if (dayLast == monthArry.get(j)) {//在重复月里面找到了
                                        jieshu = true;
                                    }
                                    if (day2 == monthArry.get(j)) {//在重复月里面找到了
                                        return end1;
                                    }
                                }
                                if (!jieshu) {//没有最后一天，但是是最后一天

                                    if (day2 == dayLast) {
                                        return end1;
                                    }

                                }
                                cc = cc + 1;
                            } else {
                                Log.e("getNextMonth", "isLastMonthRepeat2= start");
                                Log.e("getNextMonth", "days= " + day2);

                                for (int j = 0; j < monthArry.size(); j++) {

                                    if (day2 == monthArry.get(j)) {//在重复月里面找到了
                                        Log.e("getNextMonth", "monthArry.get(j)= " + String.valueOf(monthArry.get(j)));

                                        return end1;
                                    }
                                }

                                cc = cc + 1;
                                Log.e("getNextMonth", "cc= " + cc);
                                Log.e("getNextMonth", "i= " + i);


                            }


                        }

                    }

                }
            }
        } else {
            // A non-positive basetime means there is no occurrence to advance from.
            basetime = 0;
        }

        return basetime;
    }

    /**
     * Advances nextRepeat with getNextRepeatTime until it is today's value or later, or 0. With an
     * end set, the walk stops as soon as nextRepeat is not before endTime and returns that value
     * even if it is before today. Example: daily, three days ago, no end: three steps return
     * today's value.
     */
    private long getDayuTodayRepeat(long nextRepeat, long endTime, boolean isCustomRepeat,
                                    String showRepeatStr, boolean isRepeatEnd, String selectTypeAll, List<Integer> weekAry, List<Integer> monthArry,
                                    boolean isLastMonthRepeat, int frequenc) {
        Calendar calendar0 = Calendar.getInstance();
        long currentTime = calendar0.getTimeInMillis() / 1000;
        long endDate = UIUtils.getDayEnd(currentTime);
        // endDate is today's normalised value, so an occurrence equal to today ends the loop and
        // is returned.
        while (nextRepeat > 0 && nextRepeat < endDate) {
            if (isRepeatEnd) {
                if (nextRepeat < endTime) {
                    nextRepeat = getNextRepeatTime(nextRepeat, endTime, isCustomRepeat, showRepeatStr, isRepeatEnd, selectTypeAll, weekAry,
                            monthArry,
                            isLastMonthRepeat, frequenc);
                } else {
                    break;
                }
            } else {

                nextRepeat = getNextRepeatTime(nextRepeat, endTime, isCustomRepeat, showRepeatStr, isRepeatEnd, selectTypeAll, weekAry,
                        monthArry,
                        isLastMonthRepeat, frequenc);
            }

        }

        return nextRepeat;
    }

    /**
     * Gives an occurrence's start time in seconds. The yyyy-MM-dd day of nextRepeatTime is
     * combined with the task's HH:mm taken from chooseDatetime when isChooseTime is 1 and parsed
     * back with UIUtils.StringTotimeStamp. The result is 0 when nextRepeatTime is 0.
     */
    private long getSingleTimePre(long nextRepeatTime, TaskBean clickTask) {

        long singleTime = 0;
        final String chooseTimeStr = UIUtils.timeStampToString(clickTask.chooseDatetime + "", "HH:mm");

        if (nextRepeatTime > 0) {
            String timestry = UIUtils.timeStampToString(nextRepeatTime + "", "yyyy-MM-dd");
            if (clickTask.isChooseTime == 1) {
                String allChooseTime = timestry + " " + chooseTimeStr;

                singleTime = UIUtils.StringTotimeStamp(allChooseTime, "yyyy-MM-dd HH:mm");
            } else {
                singleTime = UIUtils.StringTotimeStamp(timestry, "yyyy-MM-dd");

            }
        }
        return singleTime;
    }

    /**
     * Turns a reminder option string into a time in seconds for one occurrence. Matching is exact.
     * Without a chosen time, options count from the parsed date: +32,400 s for 9 AM, +64,800 s for
     * 6 PM, and a further -86,400 s for the day-before variants. With a time, options subtract
     * minutes or hours from it; for example "15 minutes before" on T gives T - 900.
     */
    private long jisuanNextRepeatRemindTime(long nextRepeatTime, final boolean isChooseTime, final String chooseTimeStr,
                                            final String reminderTimeStr) {
        long remindTime = 0;

        if (nextRepeatTime > 0) {
            String timestry = UIUtils.timeStampToString(nextRepeatTime + "", "yyyy-MM-dd");

            long chooseTime = 0;
            if (isChooseTime) {
                String allChooseTime = timestry + " " + chooseTimeStr;
                chooseTime = UIUtils.StringTotimeStamp(allChooseTime, "yyyy-MM-dd HH:mm");
            } else {
                chooseTime = UIUtils.StringTotimeStamp(timestry, "yyyy-MM-dd");

            }
            // A null option string reminds at the occurrence time itself. An empty string, "None"
            // or an unmatched string leaves 0, which callers treat as no reminder.
            if (reminderTimeStr != null) {
                if (!isChooseTime) {//未设定时间
                    if (reminderTimeStr.equals("")) {
                    } else if (reminderTimeStr.equals("None")) {
                    } else if (reminderTimeStr.equals("On day of event(9 AM)")) {
                        long sss = UIUtils.StringTotimeStamp(timestry, "yyyy-MM-dd");
                        remindTime = sss + 9 * 60 * 60;
                    } else if (reminderTimeStr.equals("On day of event(6 PM)")) {
                        long sss = UIUtils.StringTotimeStamp(timestry, "yyyy-MM-dd");
                        remindTime = sss + 18 * 60 * 60;
                    } else if (reminderTimeStr.equals("1 days before(9 AM)")) {
                        long sss = UIUtils.StringTotimeStamp(timestry, "yyyy-MM-dd");
                        remindTime = sss - 24 * 60 * 60 + 9 * 60 * 60;

                    } else if (reminderTimeStr.equals("1 days before(6PM)")) {
                        long sss = UIUtils.StringTotimeStamp(timestry, "yyyy-MM-dd");
                        remindTime = sss - 24 * 60 * 60 + 18 * 60 * 60;
                    }
                } else {//设定了时间
                    if (reminderTimeStr.equals("")) {
                    } else if (reminderTimeStr.equals("None")) {
                    } else if (reminderTimeStr.equals("On time")) {
                        remindTime = chooseTime;
                    } else if (reminderTimeStr.equals("5 minutes before")) {
                        remindTime = chooseTime - 5 * 60;
                    } else if (reminderTimeStr.equals("10 minutes before")) {
                        remindTime = chooseTime - 10 * 60;
                    } else if (reminderTimeStr.equals("15 minutes before")) {
                        remindTime = chooseTime - 15 * 60;
                    } else if (reminderTimeStr.equals("30 minutes before")) {
                        remindTime = chooseTime - 30 * 60;
                    } else if (reminderTimeStr.equals("1 hours before")) {
                        remindTime = chooseTime - 60 * 60;
                    } else if (reminderTimeStr.equals("2 hours before")) {
                        remindTime = chooseTime - 60 * 60 * 2;
                    } else if (reminderTimeStr.equals("1 days before")) {
                        remindTime = chooseTime - 24 * 60 * 60;

                    }
                }
            } else {
                remindTime = chooseTime;
            }

        }


        return remindTime;
    }

    /**
     * Recomputes myApplication.remindTime from application-wide selection state: the selected
     * date, mtime and remindStr. It uses the same option table as jisuanNextRepeatRemindTime,
     * except that empty and "None" set 0 explicitly and a null remindStr leaves remindTime
     * unchanged.
     */
    private void jisuanRemind() {
        long chooseTime = 0;
        String allChooseTime = "";

        if (myApplication.isChooseTime) {
            allChooseTime = myApplication.getSelectDate() + " " + myApplication.mtime;
            chooseTime = UIUtils.StringTotimeStamp(allChooseTime, "yyyy-MM-dd HH:mm");

        } else {

            if (myApplication.getSelectDate() != null) {

                allChooseTime = myApplication.getSelectDate() + "";
                chooseTime = UIUtils.StringTotimeStamp(allChooseTime, "yyyy-MM-dd");

            }
        }

        if (myApplication.remindStr != null) {
            if (myApplication.isChooseTime) {//设定了时间
                if (myApplication.remindStr.equals("")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("None")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("On time")) {
                    myApplication.remindTime = chooseTime;
                } else if (myApplication.remindStr.equals("5 minutes before")) {
                    myApplication.remindTime = chooseTime - 5 * 60;
                } else if (myApplication.remindStr.equals("10 minutes before")) {
                    myApplication.remindTime = chooseTime - 10 * 60;
                } else if (myApplication.remindStr.equals("15 minutes before")) {
                    myApplication.remindTime = chooseTime - 15 * 60;
                } else if (myApplication.remindStr.equals("30 minutes before")) {
                    myApplication.remindTime = chooseTime - 30 * 60;
                } else if (myApplication.remindStr.equals("1 hours before")) {
                    myApplication.remindTime = chooseTime - 60 * 60;
                } else if (myApplication.remindStr.equals("2 hours before")) {
                    myApplication.remindTime = chooseTime - 60 * 60 * 2;
                } else if (myApplication.remindStr.equals("1 days before")) {
                    myApplication.remindTime = chooseTime - 24 * 60 * 60;

                }
            } else {//未设定时间

                if (myApplication.remindStr.equals("")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("None")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("On day of event(9 AM)")) {
                    long sss = UIUtils.StringTotimeStamp(allChooseTime, "yyyy-MM-dd");
                    myApplication.remindTime = sss + 9 * 60 * 60;
                } else if (myApplication.remindStr.equals("On day of event(6 PM)")) {
                    long sss = UIUtils.StringTotimeStamp(allChooseTime, "yyyy-MM-dd");
                    myApplication.remindTime = sss + 18 * 60 * 60;
                } else if (myApplication.remindStr.equals("1 days before(9 AM)")) {
                    long sss = UIUtils.StringTotimeStamp(allChooseTime, "yyyy-MM-dd");
                    myApplication.remindTime = sss - 24 * 60 * 60 + 9 * 60 * 60;

                } else if (myApplication.remindStr.equals("1 days before(6PM)")) {
                    long sss = UIUtils.StringTotimeStamp(allChooseTime, "yyyy-MM-dd");
                    myApplication.remindTime = sss - 24 * 60 * 60 + 18 * 60 * 60;
                }
            }


        }
    }

    /**
     * Created lazily by setAllComDialog and then kept, so later calls reuse the same dialog
     * instance; onDestroy dismisses it.
     */
    private FragmentManager mFragmentManager = null;
    private AllComDialogFragment allComDialogFragment = null;

    /**
     * Fills whichever of the two fields is still null, then shows the dialog unless it is already
     * added or the fragment manager is destroyed. Exceptions from show, such as an
     * IllegalStateException after state has been saved, are logged rather than rethrown.
     */
    public void setAllComDialog() {
        if (null == mFragmentManager && null == allComDialogFragment) {
            mFragmentManager = getSupportFragmentManager();
            allComDialogFragment = new AllComDialogFragment();
        } else if (null == mFragmentManager && null != allComDialogFragment) {
            mFragmentManager = getSupportFragmentManager();
        } else if (null != mFragmentManager && null == allComDialogFragment) {
            allComDialogFragment = new AllComDialogFragment();
        }
        // isAdded stops a second show of the same fragment instance when taps arrive in quick
        // succession.
        if (!allComDialogFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) {
                return;
            }
            try {
                allComDialogFragment.show(mFragmentManager, "allComDialogFragment");
            } catch (Exception e) {
                Log.e("AllComDetail", "error_newChTime= " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * This runs on a ThreadManager thread. It reloads tasks and projects that are not deleted and
     * every completion row, and hands them to the main thread, which rebuilds today's list in
     * memory and redraws.
     */
    private class TodayListRunnable implements Runnable {
        public void run() {
            Log.e("taskListRunnable", "begin");
            DBManager manager = DBManager.getIntance(TodayActivity.this);
            SQLiteDatabase database = manager.openDb();
            final List<TaskBean> loadTasks = new ArrayList<>();
            final List<CompletedBean> loadComs = new ArrayList<>();
            final List<ProBean> loadPros = new ArrayList<>();

            // The three queries all run first. The project and completion cursors are read only
            // when at least one task exists, so with no tasks every list comes back empty.
            Cursor cursor = database.query("tasks", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor cursor2 = database.query("project", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor cursor3 = database.query("completed", null, null, null, null, null, null);
            Log.e("jiance", "cursor.size= " + cursor.getCount());
            try {
                if (cursor.getCount() > 0) {


                    // Each task row is copied column by column into a new TaskBean. Its JSON
                    // fields (tagAry, weekArry, monthArry) are parsed into lists.
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        long completedTime = cursor.getLong(cursor.getColumnIndex("completedTime"));
                        int isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                        long chooseDatetime = cursor.getLong(cursor.getColumnIndex("chooseDatetime"));
                        TaskBean taskListBean = new TaskBean();
                        taskListBean.completedTime = completedTime;
                        taskListBean.isCompleted = isCompleted;
                        taskListBean.chooseDatetime = chooseDatetime;
                        taskListBean.tasksId = cursor.getString(cursor.getColumnIndex("tasksId"));
                        taskListBean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                        taskListBean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                        taskListBean.isChooseTime = cursor.getInt(cursor.getColumnIndex("isChooseTime"));
                        taskListBean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                        taskListBean.projectColorStr = cursor.getString(cursor.getColumnIndex("projectColorStr"));
                        taskListBean.projectName = cursor.getString(cursor.getColumnIndex("projectName"));
                        taskListBean.projectuuid = cursor.getString(cursor.getColumnIndex("projectuuid"));
                        taskListBean.reminderTime = cursor.getLong(cursor.getColumnIndex("reminderTime"));
                        taskListBean.reminderTimeStr = cursor.getString(cursor.getColumnIndex("reminderTimeStr"));
                        String tagAryStr = cursor.getString(cursor.getColumnIndex("tagAry"));
                        taskListBean.taskName = cursor.getString(cursor.getColumnIndex("taskName"));
                        taskListBean.taskNotes = cursor.getString(cursor.getColumnIndex("taskNotes"));
                        if (null != taskListBean.tagAry) {
                            taskListBean.tagAry.clear();
                        } else {
                            taskListBean.tagAry = new ArrayList<>();
                        }
                        taskListBean.tagAry.addAll(getSqTask(tagAryStr));


                        taskListBean.isRepeat = cursor.getInt(cursor.getColumnIndex("isRepeat"));
                        taskListBean.frequenc = cursor.getInt(cursor.getColumnIndex("frequenc"));
                        taskListBean.showRepeatStr = cursor.getString(cursor.getColumnIndex("showRepeatStr"));
                        taskListBean.isCustomRepeat = cursor.getInt(cursor.getColumnIndex("isCustomRepeat"));
                        taskListBean.selectTypeAll = cursor.getString(cursor.getColumnIndex("selectTypeAll"));

                        taskListBean.isLastMonthRepeat = cursor.getInt(cursor.getColumnIndex("isLastMonthRepeat"));
                        taskListBean.isRepeatEnd = cursor.getInt(cursor.getColumnIndex("isRepeatEnd"));
                        taskListBean.repeatEndCount = cursor.getInt(cursor.getColumnIndex("repeatEndCount"));
                        taskListBean.repeatEndType = cursor.getString(cursor.getColumnIndex("repeatEndType"));
                        taskListBean.repeatEndTime = cursor.getLong(cursor.getColumnIndex("repeatEndTime"));
                        taskListBean.repeatEndStr = cursor.getString(cursor.getColumnIndex("repeatEndStr"));

                        String weekAryStr = cursor.getString(cursor.getColumnIndex("weekArry"));
                        String monthAryStr = cursor.getString(cursor.getColumnIndex("monthArry"));
                        if (null != taskListBean.weekArry) {
                            taskListBean.weekArry.clear();
                        } else {
                            taskListBean.weekArry = new ArrayList<>();
                        }
                        taskListBean.weekArry.addAll(getWeekArr(weekAryStr));

                        if (null != taskListBean.monthArry) {
                            taskListBean.monthArry.clear();
                        } else {
                            taskListBean.monthArry = new ArrayList<>();
                        }
                        taskListBean.monthArry.addAll(getMonthArr(monthAryStr));
                        // clickAllCom is reset on every load, so the next tap on an overdue
                        // repeating row shows the complete-all dialog again.
                        taskListBean.clickAllCom = false;


                        loadTasks.add(taskListBean);
                        cursor.moveToNext();
                    }

                    cursor2.moveToFirst();
                    for (int i = 0; i < cursor2.getCount(); i++) {
                        ProBean proBean = new ProBean();

                        proBean.proId = cursor2.getString(cursor2.getColumnIndex("proId"));
                        proBean.createTime = cursor2.getLong(cursor2.getColumnIndex("createTime"));
                        proBean.editTime = cursor2.getLong(cursor2.getColumnIndex("editTime"));
                        proBean.isDelete = cursor2.getInt(cursor2.getColumnIndex("isDelete"));
                        proBean.projectColorStr = cursor2.getString(cursor2.getColumnIndex("projectColorStr"));
                        proBean.projectName = cursor2.getString(cursor2.getColumnIndex("projectName"));
                        loadPros.add(proBean);
                        cursor2.moveToNext();
                    }

                    cursor3.moveToFirst();
                    for (int i = 0; i < cursor3.getCount(); i++) {

                        CompletedBean completedBean = new CompletedBean();
                        completedBean.completeTimeStamp = cursor3.getLong(cursor3.getColumnIndex("completeTimeStamp"));
                        completedBean.completeTimeStr = cursor3.getString(cursor3.getColumnIndex("completeTimeStr"));
                        completedBean.editTime = cursor3.getLong(cursor3.getColumnIndex("editTime"));
                        completedBean.isDelete = cursor3.getInt(cursor3.getColumnIndex("isDelete"));
                        completedBean.taskuuid = cursor3.getString(cursor3.getColumnIndex("taskuuid"));
                        completedBean.needSync = cursor3.getInt(cursor3.getColumnIndex("needSync"));
                        completedBean.completedId = cursor3.getString(cursor3.getColumnIndex("completedId"));

                        Log.e("jianche","click_isDelete= "+completedBean.isDelete);
                        loadComs.add(completedBean);
                        cursor3.moveToNext();
                    }

                }
            } catch (Exception e) {
                Log.e("TaskList_e", "" + Log.getStackTraceString(e));
            } finally {
                // Cursors are closed in finally, whether or not the read succeeded; the database
                // is closed after them.
                cursor.close();
                cursor2.close();
                cursor3.close();
            }
            manager.CloseDb(database);
            // Results reach the main thread through mhandler, so the shared lists are changed
            // there. They are cleared and refilled in place, getRepeatListToday builds today's
            // rows from them, and task_show then triggers updateAdapter.
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != taskBeanListAll) {
                        taskBeanListAll.clear();
                    } else {
                        taskBeanListAll = new ArrayList<>();
                    }
                    if (null != taskBeanList) {
                        taskBeanList.clear();
                    } else {
                        taskBeanList = new ArrayList<>();
                    }
                    if (null != completedBeanLisAll) {
                        completedBeanLisAll.clear();
                    } else {
                        completedBeanLisAll = new ArrayList<>();

                    }
                    if (null != proBeanList) {
                        proBeanList.clear();
                    } else {
                        proBeanList = new ArrayList<>();
                    }
                    taskBeanListAll.addAll(loadTasks);
                    completedBeanLisAll.addAll(loadComs);
                    proBeanList.addAll(loadPros);
                    // Uses the day bounds set by the last onResume, so a load started by a sync
                    // event keeps the current day's grouping.
                    getRepeatListToday(todayBegin, todayEnd);
                    mhandler.sendEmptyMessage(task_show);
                }
            });
        }
    }

}
