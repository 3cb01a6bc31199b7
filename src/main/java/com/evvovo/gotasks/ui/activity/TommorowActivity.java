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
import com.evvovo.gotasks.ui.adapter.TommorListAdapter;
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
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TommorowActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The "more" menu popup; it is created only in showMorePopupWindow, so the menu-row branches
     * of onClick and showEditView rely on that window having been shown first.
     */
    private PopupWindow mPopWindow;
    /**
     * Click debounce flag: a handled tap sets it, and the duodianm message clears it 500 ms after
     * the most recent tap, so taps inside that window do nothing.
     */
    private boolean duodianC = false;
    /**
     * Message code for the handler message that clears the debounce flag; it is only compared with
     * msg.what.
     */
    private final static int duodianm = 6001;
    @BindView(R.id.tommor_back)
    ImageView tommor_back;
    @BindView(R.id.tommor_more)
    ImageView tommor_more;
    @BindView(R.id.tommor_recycle)
    RecyclerView tommor_recycle;
    /**
     * Rebuilt in every initData call around the same taskBeanList instance.
     */
    private TommorListAdapter tommorListAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Message code that makes mhandler sort and redraw the list once a background load has been
     * merged.
     */
    private static final int task_show = 6012;
    /**
     * Holds the most recently submitted loader; each load creates a new instance.
     */
    private TommorListRunnable todayListRunnable;
    /**
     * Shared by the write helpers, each of which reassigns these, opens the database, writes and
     * closes it again before returning.
     */
    private DBManager manager;
    private SQLiteDatabase database;

    /**
     * Backing list of the adapter and the header decoration; paixu and getRepeatList clear and
     * refill this same object instead of replacing it, so the adapter keeps seeing the current
     * rows.
     */
    private List<TaskBean> taskBeanList = new ArrayList<>();
    /**
     * Every task row with isDelete 0, as last loaded; getRepeatList selects tomorrow's rows from
     * it.
     */
    private List<TaskBean> taskBeanListAll = new ArrayList<>();
    /**
     * Scratch lists refilled by every paixu call; they split taskBeanList into the two groups
     * before it is rebuilt.
     */
    private List<TaskBean> unCompletedList = new ArrayList<>();
    private List<TaskBean> completedList = new ArrayList<>();
    /**
     * Filled by the loader from the project table rows that are not deleted.
     */
    private List<ProBean> proBeanList = new ArrayList<>();
    /**
     * Every row of the completed table, as last loaded; getRepeatList hands each repeating task
     * the rows whose taskuuid equals its tasksId.
     */
    private List<CompletedBean> completedBeanLisAll = new ArrayList<>();

    /**
     * Created anew by each initData call and removed in onPause, so only one decoration is
     * attached at a time.
     */
    private TodayDecoration mDecoration;
    /**
     * Group sizes from the last paixu call; the decoration reports them per row and the tick
     * handler passes them to showEmptyImg. completeCount keeps counting completed tasks even while
     * they are hidden.
     */
    private int completeCount = 0;
    private int unCompleteCount = 0;
    @BindView(R.id.tommor_top_layout)
    RelativeLayout tommor_top_layout;
    /**
     * When true, paixu leaves completed tasks out of taskBeanList; the menu keeps it mirrored in
     * myApplication.isHideCompleted.
     */
    private boolean isHideCompleted = false;
    /**
     * Tomorrow as seconds since the epoch, plus the start and end of that day derived from it in
     * onResume; getRepeatList treats begin..end as an inclusive range.
     */
    private long tommorEnd = 0;
    private long tommorBegin = 0;
    private long tommorTime = 0;
    /**
     * The "hide completed" and "show completed" menu rows, kept so onClick can swap which one is
     * visible.
     */
    private RelativeLayout tv2;
    private RelativeLayout tv3;
    /**
     * Pending intent of the most recently armed reminder alarm.
     */
    private PendingIntent pi;
    /**
     * True between onResume and onPause; sync events only trigger a reload while the screen is in
     * front.
     */
    private boolean misRunning = false;
    @BindView(R.id.empty_img_tommor)
    ImageView empty_img;
    @BindView(R.id.empty_text_tommor)
    TextView empty_text;
    @BindView(R.id.empty_layout_tommor)
    RelativeLayout empty_layout;
    private DeleteDialog deleteDialog;
    private PopupWindow mDelPopWindow;
    @BindView(R.id.tommor_add_inbox)
    ImageView add_inbox;
    /**
     * Comparators used by paixu (task time, then create time) and by getRepeatList for completion
     * rows.
     */
    private TaskTimeComparator mTComparator;
    private CreateTimeComparator mCTComparator;
    private UPTimeComparator upTimeComparator;
    /**
     * Task captured on long-press and deleted once the user confirms in the dialog.
     */
    private TaskBean delTaskBean;
    /**
     * User id read from preferences; an empty value means no account, which disables
     * pull-to-refresh and skips the sync job.
     */
    private String userIds = "";
    /**
     * allcount is set to the size of taskBeanList by getRepeatList and noWanChen to the
     * uncompleted count by paixu; starting at 1 keeps the empty-state view hidden before the first
     * load finishes.
     */
    private int allcount = 1;
    private int noWanChen = 1;
    @BindView(R.id.tommor_swipe)
    SwipeRefreshLayout tommor_swipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound and listeners attached here, while the data load waits for onResume so
        // that it reruns every time the screen returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tommorow);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Reacts to EventBus messages on the main thread; only the "sync" message causes a reload, and
     * only while the activity is resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(StringEvents events) {
        Log.e("onStringEvent", "events= " + events.msg);
        if (events.msg.equals("sync")) {
            if (misRunning) {
                // Both branches submit the same background loader; the hidden-completed filter is
                // applied later by paixu through isHideCompleted.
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
        // A pending "Moved To" message left in the application object is shown once and then
        // cleared, so it does not reappear on the next resume.
        if (myApplication.popTips.length() > 0) {
            TopWindowUtils.show(this, "Moved To: Project " + myApplication.popTips);
            myApplication.popTips = "";
        }
        // Builds a fresh layout manager, decoration and adapter, pairing with the decoration
        // removal in onPause.
        initData();
        // Tomorrow is derived from the current time in seconds; the day bounds must be set before
        // the load is queued because the posted merge step reads tommorBegin and tommorEnd when
        // the worker finishes.
        tommorTime = UIUtils.getTommor(Calendar.getInstance().getTimeInMillis() / 1000);
        tommorEnd = UIUtils.getDayEnd(tommorTime);
        tommorBegin = UIUtils.getDayStart(tommorTime);
        Log.e("todayActiviy", "tommorEnd= " + UIUtils.timeStampToString(tommorEnd + "", "yyyy-MM-dd HH:mm"));
        // Both branches start the same background reload of tomorrow's list.
        if (isHideCompleted) {
            hideCompleted();
        } else {
            readInboxListData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        misRunning = false;
        // Undoes the addItemDecoration made by initData; without it each resume would stack one
        // more header decoration on the list.
        tommor_recycle.removeItemDecoration(mDecoration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears application-wide state this screen set (pending message, selected date, hide
        // flag) so other screens do not inherit it, and unregisters from EventBus to match the
        // registration in initView.
        myApplication.popTips = "";
        myApplication.setSelectDate(null);
        EventBus.getDefault().unregister(this);
        isHideCompleted = false;
        myApplication.isHideCompleted = false;
    }

    /**
     * Pull-to-refresh waits 2 seconds, then schedules a one-off sync job if a user id exists and
     * myApplication.getSync() reports false; the spinner is stopped in every case.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                userIds = preferences.getString("userId", "");
                //存在userid，去同步
                if (userIds.length() != 0) {
                    if (!myApplication.getSync()) {
                        startMyServiceOnce();
                    }
                }
                tommor_swipe.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Schedules JobScheduleService once under myApplication.onceJobId; scheduling again with the
     * same id replaces a pending job with that id. The job is not kept across reboots and runs on
     * any network connection.
     */
    private void startMyServiceOnce() {
        Log.e("startMyService", "startMyService= ");
        JobScheduler tm = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName name = new ComponentName(this, JobScheduleService.class);
        JobInfo.Builder b = new JobInfo.Builder(myApplication.onceJobId, name);
        b.setPersisted(false);
        b.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);//设置任何网络情况可执行
        tm.schedule(b.build());
    }

    /**
     * Creates the comparators, registers for EventBus events and wires the click and refresh
     * listeners.
     */
    private void initView() {
        mCTComparator = new CreateTimeComparator();
        mTComparator = new TaskTimeComparator();
        upTimeComparator = new UPTimeComparator();
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        tommor_back.setOnClickListener(this);
        tommor_more.setOnClickListener(this);
        add_inbox.setOnClickListener(this);
        tommor_swipe.setOnRefreshListener(this);
        userIds = preferences.getString("userId", "");
        //不存在userid，下拉刷新禁止
        if (userIds.length() == 0) {
            tommor_swipe.setEnabled(false);
        } else {
            tommor_swipe.setEnabled(true);
        }
    }

    /**
     * Sets up the list: a vertical layout manager, a header decoration whose callbacks read
     * taskBeanList by position, and a new adapter over taskBeanList, then attaches item listeners.
     */
    private void initData() {
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tommor_recycle.setLayoutManager(linearLayoutManager);
        mDecoration = new TodayDecoration() {
            @Override
            public String getHeaderName(int pos) {
                Log.e("getHeaderName", "getHeaderName pos " + pos);
                String str = "";
                if (taskBeanList.size() > 0) {
                    if (taskBeanList.get(pos).isRepeat == 0) {
                        if (taskBeanList.get(pos).isCompleted == 1) {
                            str = "Completed";
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(UIUtils.timeStampToDate(tommorTime));
                            int weekday2 = calendar.get(Calendar.DAY_OF_WEEK);
                            str = UIUtils.weekdayStrL(weekday2) + "," + UIUtils.timeStampToString(tommorTime + "", "MMM dd, yyyy");
                        }
                    } else {
                        // A repeating task counts as completed when findCom finds an active
                        // completion row on the day of its nextShowTime.
                        if (findCom(taskBeanList.get(pos).comBeanList, taskBeanList.get(pos).nextShowTime)) {
                            str = "Completed";
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(UIUtils.timeStampToDate(tommorTime));
                            int weekday2 = calendar.get(Calendar.DAY_OF_WEEK);
                            str = UIUtils.weekdayStrL(weekday2) + "," + UIUtils.timeStampToString(tommorTime + "", "MMM dd, yyyy");
                        }
                    }
                }
                return str;
            }

            @Override
            public int getSelectStatus(int pos) {
                int lon = -1;
                if (taskBeanList.size() > 0) {
                    if (taskBeanList.get(pos).isRepeat == 0) {
                        if (taskBeanList.get(pos).isCompleted == 1) {
                            lon = completeCount;
                        } else {
                            lon = unCompleteCount;
                        }
                    } else {
                        if (findCom(taskBeanList.get(pos).comBeanList, taskBeanList.get(pos).nextShowTime)) {
                            lon = completeCount;
                        } else {
                            lon = unCompleteCount;
                        }
                    }
                }
                return lon;
            }
        };
        // Header taps are accepted but do nothing.
        mDecoration.setOnHeaderClickListener(new TodayDecoration.OnHeaderClickListener() {
            @Override
            public void headerClick(int pos) {

            }
        });
        tommor_recycle.addItemDecoration(mDecoration);
        // The adapter gets the taskBeanList reference itself, so later in-place changes become
        // visible after notifyDataSetChanged.
        tommorListAdapter = new TommorListAdapter(this, taskBeanList);
        tommor_recycle.setAdapter(tommorListAdapter);
        initEvent();
    }

    /**
     * Rewrites an existing completion row found by completedId, stamping the current time as
     * editTime and needSync 1 so the change is picked up for syncing; the tick handler uses it to
     * flip isDelete between 0 and 1.
     */
    private void upCompletedBean(CompletedBean completedBean){
        Log.e("jianche", "33333");
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(TommorowActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("completeTimeStamp", completedBean.completeTimeStamp);//完成时间时间戳
        values.put("completeTimeStr", completedBean.completeTimeStr);//完成时间字符串
        values.put("editTime", editTime);//编辑时间
        values.put("isDelete", completedBean.isDelete);//是否删除
        values.put("taskuuid", completedBean.taskuuid);//所属任务的id
        values.put("needSync", 1);//是否需要同步到服务器
        Log.e("jianche", "101010"+completedBean.isDelete);
        Log.e("jianche", "ompletedBean.completedId= "+completedBean.completedId);
        // If completedId matches no row, update changes nothing and no row is created.
        database.update("completed", values, "completedId = ?", new String[]{completedBean.completedId});
        manager.CloseDb(database);
    }

    /**
     * Inserts a completion row whose id joins the task id and the yyyy-MM-dd date string with "_",
     * giving one id per task per day; the id is also stored back on the bean so a later
     * upCompletedBean can find the row.
     */
    private void addCompletedBean(CompletedBean completedBean){
        Log.e("jianche", "66666");
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        String compeledId = completedBean.taskuuid + "_" + completedBean.completeTimeStr;
        completedBean.completedId = compeledId;
        manager = DBManager.getIntance(TommorowActivity.this);
        database = manager.openDb();
        //执行插入语句
        ContentValues values = new ContentValues();
        values.put("completeTimeStamp", completedBean.completeTimeStamp);//完成时间时间戳
        values.put("completeTimeStr", completedBean.completeTimeStr);//完成时间字符串
        values.put("editTime", editTime);//编辑时间
        values.put("isDelete", completedBean.isDelete);//是否删除
        values.put("taskuuid", completedBean.taskuuid);//所属任务的id
        values.put("completedId", compeledId);//完成时间和所属任务生成的唯一id
        values.put("needSync", 1);//是否需要同步到服务器
        Log.e("adapters", "add ComBean"+completedBean.isDelete);
        database.insert("completed", null, values);
        manager.CloseDb(database);
    }

    private void initEvent() {

        // Long-press remembers the task at that position and opens the small delete popup anchored
        // on the pressed row.
        tommorListAdapter.setOnItemLongClick(new TommorListAdapter.OnItemLongClick() {
            @Override
            public void OnItemLongClick(View view, int position) {
                delTaskBean = new TaskBean();
                delTaskBean = taskBeanList.get(position);
                showDelPopupWindow(view, position);
            }
        });

        // Taps on the tick button toggle completion; any other tap inside a row opens the task
        // detail screen.
        tommorListAdapter.setOnItemClick(new TommorListAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.task_choose_btn2:
                        Log.e("adapters", "task_choose_btn");
                        // One-off tasks keep their completion in the tasks table itself.
                        if(taskBeanList.get(position).isRepeat==0) {
                            // The alarm request code is derived from the task id, so the same task
                            // always addresses the same alarm slot.
                            int replaceId = UIUtils.getReminderId(taskBeanList.get(position).tasksId);
                            // Completing a task cancels its pending reminder alarm.
                            if(taskBeanList.get(position).isCompleted==0){
                                taskBeanList.get(position).isCompleted = 1;
                                // 取消通知
                                cancelRemind(replaceId);
                            }else{
                                // Un-completing re-arms the reminder, but only for a task with a
                                // chosen date and a reminder time not earlier than now.
                                taskBeanList.get(position).isCompleted = 0;
                                long curTime = UIUtils.getCurTimeNoS();
                                if(taskBeanList.get(position).chooseDatetime>0){
                                    CalendarDate calendarDates = UIUtils.timeStampToCD(taskBeanList.get(position).chooseDatetime);
                                    String monthsStr = UIUtils.getMonthStr(calendarDates.getMonth());
                                    String timeS = "";
                                    if (taskBeanList.get(position).isChooseTime == 1) {
                                        if (myApplication.getIs12_24tf() == 0) {
                                            timeS = UIUtils.timeStampToString(taskBeanList.get(position).chooseDatetime + "", "HH:mm");
                                        } else {
                                            timeS = UIUtils.timeStampToStringAM(taskBeanList.get(position).chooseDatetime + "", "hh:mm a");
                                        }
                                    }
                                    // Alarm text is "Month day, year", plus ", time" when a time
                                    // was chosen; the time uses HH:mm when getIs12_24tf() is 0 and
                                    // hh:mm a otherwise.
                                    String datainfo = timeS.length() == 0 ? monthsStr + " " + calendarDates.getDay() + ", " + calendarDates.getYear() : monthsStr + " " + calendarDates.getDay() + ", " + calendarDates.getYear() + ", " + timeS;
                                    // reminderTime is in seconds while AlarmManager takes
                                    // milliseconds, hence the multiplication by 1000.
                                    if(taskBeanList.get(position).reminderTime>=curTime){
                                        setRemind(taskBeanList.get(position).reminderTime * 1000, replaceId,datainfo,taskBeanList.get(position).taskName);
                                    }
                                }
                            }
                            // Persists the flag, then re-sorts so the task moves to the other
                            // group, and updates the empty-state view from the fresh counts.
                            saveTask(taskBeanList.get(position));
                            updateAdapter();
                            int totalcount = unCompleteCount + completeCount;
                            showEmptyImg(unCompleteCount,totalcount);
                        }else{
                            // Repeating tasks record completion per day in comBeanList / the
                            // completed table, matched against nextShowTime by day.
                            Log.e("jianche", "click repeat");
                            boolean isChoose = false;
                            boolean isDelete = false;
                            CompletedBean completeBeanS = new CompletedBean();
                            // Looks for a row on the same day as nextShowTime; both timestamps are
                            // normalised with getDayEnd so the time of day does not matter.
                            for(int k = 0;k<taskBeanList.get(position).comBeanList.size();k++){
                                if(UIUtils.getDayEnd(taskBeanList.get(position).nextShowTime)==UIUtils.getDayEnd(taskBeanList.get(position).comBeanList.get(k).completeTimeStamp)){
                                    Log.e("jianche", "11111");
                                    // An active row means the day is completed: it is soft-deleted
                                    // (isDelete 1), which un-completes the day. A matching row
                                    // that is already deleted only sets isDelete so it can be
                                    // revived below.
                                    if(taskBeanList.get(position).comBeanList.get(k).isDelete==0){
                                        taskBeanList.get(position).comBeanList.get(k).isDelete = 1;
                                        Log.e("jianche", "2222");
                                        completeBeanS = taskBeanList.get(position).comBeanList.get(k);
                                        isChoose = true;
                                        isDelete = true;
                                        break;
                                    }else{
                                        isDelete = true;
                                    }
                                }
                            }
                            // Three outcomes: an active row was soft-deleted (update it), only
                            // deleted rows exist for that day (revive one), or none exists (insert
                            // a new one).
                            if(isChoose){
                                //编辑
                                Log.e("jianche", "161616");
                                upCompletedBean(completeBeanS);
                            }else{
                                if(isChoose==false){
                                    Log.e("jianche", "4444= "+UIUtils.timeStampToString(taskBeanList.get(position).nextShowTime+"","yyyy-MM_dd"));
                                    // With no active row left for that day, every same-day row
                                    // seen is deleted, so the first same-day row is revived with
                                    // isDelete 0, completing the day again.
                                    if(isDelete){
                                        Log.e("jianche", "77777");
                                        CompletedBean completeBean2 = new CompletedBean();
                                        for(int j=0;j<taskBeanList.get(position).comBeanList.size();j++){
                                            if(UIUtils.getDayEnd(taskBeanList.get(position).nextShowTime)==UIUtils.getDayEnd(taskBeanList.get(position).comBeanList.get(j).completeTimeStamp)){
                                                taskBeanList.get(position).comBeanList.get(j).isDelete = 0;
                                                completeBean2 = taskBeanList.get(position).comBeanList.get(j);
                                                Log.e("jianche", "8888");
                                                break;
                                            }
                                        }
                                        upCompletedBean(completeBean2);
                                    }else{
                                        //添加
                                        Log.e("jianche", "55555");
                                        // First completion for this day: a new row dated at
                                        // nextShowTime, which getRepeatList set to the end of
                                        // tomorrow.
                                        CompletedBean completedBean = new CompletedBean();
                                        completedBean.completeTimeStamp = taskBeanList.get(position).nextShowTime;
                                        completedBean.completeTimeStr = UIUtils.timeStampToString(taskBeanList.get(position).nextShowTime+"","yyyy-MM-dd");
                                        completedBean.taskuuid = taskBeanList.get(position).tasksId;
                                        completedBean.editTime = Calendar.getInstance().getTimeInMillis() / 1000;
                                        completedBean.isDelete = 0;
                                        // The bean is added to the in-memory list as well, so
                                        // findCom sees the completion in the redraw right after,
                                        // before any reload.
                                        taskBeanList.get(position).comBeanList.add(completedBean);
                                        addCompletedBean(completedBean);
                                    }

                                }
                            }
                            // Re-sorts, redraws and updates the empty-state view after any of the
                            // three outcomes.
                            updateAdapter();
                            int totalcount = unCompleteCount + completeCount;
                            showEmptyImg(unCompleteCount,totalcount);
                        }
                        break;
                    default:
                        // Debounce: the pending clear is dropped and re-posted, so the flag stays
                        // set until 500 ms after the latest tap and only the first tap opens the
                        // detail screen.
                        mhandler.removeMessages(duodianm);
                        if (!duodianC) {
                            duodianC = true;
                            Intent intent = new Intent(TommorowActivity.this, TaskDetailActivity.class);
                            intent.putExtra("taskId", taskBeanList.get(position).tasksId);
                            // The detail screen gets the row's nextShowTime through the
                            // application object; for repeating tasks this is the end of tomorrow.
                            myApplication.clickDateTime = taskBeanList.get(position).nextShowTime;
                            startActivity(intent);
                        }
                        mhandler.sendEmptyMessageDelayed(duodianm, 500);
                        break;
                }

            }
        });
    }


    /**
     * Chooses the empty-state view: with completed tasks hidden, tasks that are all completed show
     * the "empty" image and text, and no tasks at all show "empty1"; with nothing hidden, only a
     * total of zero shows "empty1". Otherwise the view is hidden.
     */
    private void showEmptyImg(int uncompleteCount,int totalCount){
        if (isHideCompleted) {
            if (totalCount > 0) {
                //有完成task但无未完成的task
                if (uncompleteCount == 0) {
                    empty_layout.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.mipmap.empty);
                    empty_text.setText(R.string.empty);
                } else {
                    empty_layout.setVisibility(View.GONE);
                }
            } else {
                //所有task都为0
                empty_layout.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.mipmap.empty1);
                empty_text.setText(R.string.empty1);
            }
        } else {
            if (totalCount == 0) {
                empty_layout.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.mipmap.empty1);
                empty_text.setText(R.string.empty1);
            } else {
                empty_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels the alarm armed by setRemind under the same request code; the intent is rebuilt with
     * the same component and action, which is what Android matches PendingIntents on (extras are
     * ignored).
     */
    private void cancelRemind(int replaceId) {
        Log.e("cancelRemind", "cancelRemindID= " + replaceId);
        Intent alertIntent = new Intent(TommorowActivity.this, AlarmReceiver.class);
        alertIntent.setAction("com.tiny.TodoNotification");
        PendingIntent broadcast;
        // From Android 12 (API S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
        // is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            broadcast = PendingIntent.getBroadcast(TommorowActivity.this, replaceId, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            broadcast = PendingIntent.getBroadcast(TommorowActivity.this, replaceId, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Both the alarm and the PendingIntent itself are cancelled.
        manager.cancel(broadcast);
        broadcast.cancel();
    }

    /**
     * Arms a wake-up alarm at time (milliseconds) that broadcasts to AlarmReceiver, with the
     * display date, task name and request code carried as extras; reusing a request code with
     * FLAG_UPDATE_CURRENT replaces the earlier alarm in that slot.
     */
    private void setRemind(long time, int setnotyId, String datatime, String nodeName) {
        Log.e("setRemind", "setnotyId= " + setnotyId);
        Intent alertIntent = new Intent(TommorowActivity.this, AlarmReceiver.class);
        alertIntent.setAction("com.tiny.TodoNotification");
        alertIntent.putExtra("taskTime", datatime);
        alertIntent.putExtra("remindTaskName", nodeName);
        alertIntent.putExtra("todoNotyId", setnotyId);
        // Lets the broadcast reach the app's receiver even when the app's package is in the
        // stopped state.
        alertIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES); // 包含已结束的广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(TommorowActivity.this, setnotyId, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(TommorowActivity.this, setnotyId, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, time, pi);
    }

    /**
     * Handler created on the main thread, so its messages run there: duodianm clears the click
     * debounce, task_show sorts and redraws the freshly merged list.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case duodianm:
                    this.removeMessages(duodianm);
                    duodianC = false;
                    break;
                case task_show:
                    this.removeMessages(task_show);
                    updateAdapter();
                    break;
            }
        }
    };

    /**
     * Sorts and redraws the list, then sets the empty-state view from allcount (set by
     * getRepeatList) and noWanChen (set by paixu); for example, with completed tasks hidden,
     * allcount 3 and noWanChen 0 show the "empty" image.
     */
    private void updateAdapter() {
        paixu();
        tommorListAdapter.notifyDataSetChanged();
        if (isHideCompleted) {
            if (allcount > 0) {
                //有完成task但无未完成的task
                if (noWanChen == 0) {
                    empty_layout.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.mipmap.empty);
                    empty_text.setText(R.string.empty);
                } else {
                    empty_layout.setVisibility(View.GONE);
                }
            } else {
                //所有task都为0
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
     * Writes only the completion flag and timestamps for one task; completedTime is set to now
     * whether the task is being completed or un-completed.
     */
    private void saveTask(TaskBean
                                  taskBean) {
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(TommorowActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("completedTime", editTime);//完成时间
        values.put("editTime", editTime);//编辑时间
        values.put("isCompleted", taskBean.isCompleted);//是否完成
        values.put("needSync", 1);//是否需要同步到服务器
        database.update("tasks", values, "tasksId = ?", new String[]{taskBean.tasksId});
        manager.CloseDb(database);
    }

    /**
     * True when the list holds an active (isDelete 0) completion on the same day as taskDateTime;
     * days are compared by their getDayEnd value, so a completion stamped mid-morning matches an
     * end-of-day show time. An empty list returns false.
     */
    private boolean findCom(List<CompletedBean> comAddList, long taskDateTime) {
        boolean inList = false;
        long nextDateTime = UIUtils.getDayEnd(taskDateTime);
        for (int j = 0; j < comAddList.size(); j++) {
            if (nextDateTime == UIUtils.getDayEnd(comAddList.get(j).completeTimeStamp)) {
                if(comAddList.get(j).isDelete==0){
                    inList = true;
                    break;
                }
            }
        }
        return inList;
    }

    /**
     * Rebuilds taskBeanList as uncompleted tasks followed by completed ones (or uncompleted only
     * when hidden), and records both group sizes for the decoration and empty-state view.
     */
    private void paixu() {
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

        // One-off tasks use their isCompleted flag, repeating tasks use findCom against their
        // nextShowTime.
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).isRepeat == 0) {
                //不是重复任务
                if (taskBeanList.get(i).isCompleted == 1) {
                    completedList.add(taskBeanList.get(i));
                } else {
                    unCompletedList.add(taskBeanList.get(i));
                }
            } else {
                boolean findR = findCom(taskBeanList.get(i).comBeanList, taskBeanList.get(i).nextShowTime);
                if (findR) {
                    completedList.add(taskBeanList.get(i));
                } else {
                    unCompletedList.add(taskBeanList.get(i));
                }
            }
        }
        if (taskBeanList != null) {
            taskBeanList.clear();
        } else {
            taskBeanList = new ArrayList<>();
        }
        // Taken before the lists are merged, so it counts uncompleted tasks even when nothing is
        // hidden.
        noWanChen = unCompletedList.size();
        // Collections.sort is stable, so each second sort by create time sets the order and the
        // earlier task-time sort only breaks ties between equal create times.
        Collections.sort(completedList, mTComparator);
        Collections.sort(completedList, mCTComparator);
        Collections.sort(unCompletedList, mTComparator);
        Collections.sort(unCompletedList, mCTComparator);
        //完成任务列表和未完成任务列表显示组合； 如果隐藏已完成任务，只将未完成任务显示出来
        if (isHideCompleted) {
            // Uncompleted rows come first, which the decoration relies on to draw tomorrow's date
            // header above the "Completed" header.
            taskBeanList.addAll(unCompletedList);
        } else {
            taskBeanList.addAll(unCompletedList);
            taskBeanList.addAll(completedList);
        }
        // completeCount keeps the number of completed tasks even when they are hidden from the
        // list.
        completeCount = completedList.size();
        unCompleteCount = unCompletedList.size();
    }

    /**
     * Asks for confirmation; only the yes button goes on to deleteTask, and both buttons dismiss
     * the dialog.
     */
    private void showDeleteDialog(TaskBean taskBean) {
        deleteDialog = new DeleteDialog(this);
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

    /**
     * Soft-deletes the task row (isDelete 1, needSync 1), cancels its main alarm and the three
     * series alarm slots that saveHistory uses, then reloads the list.
     */
    private void delNormal(TaskBean taskBean) {
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(TommorowActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("isDelete", 1);//是否删除
        values.put("editTime", editTime);//编辑时间
        values.put("needSync", 1);//是否需要同步到服务器
        database.update("tasks", values, "tasksId = ?", new String[]{taskBean.tasksId});
        manager.CloseDb(database);
        cancelRemind(UIUtils.getReminderId(taskBean.tasksId));
        // Slot ids are built from the task id, the slot index 0..2 and "1", the same scheme
        // saveHistory uses when arming them.
        for (int k = 0; k < 3; k++) cancelRemind(UIUtils.getReminderId(taskBean.tasksId + k + "1"));
        if (isHideCompleted) {
            hideCompleted();
        } else {
            readInboxListData();
        }
    }

    /**
     * One-off tasks are deleted outright. A repeating task whose chosen day ends at or after
     * tomorrow's end (chosen for tomorrow or later) is deleted too; an earlier series is cut short
     * instead, keeping its past occurrences.
     */
    private void deleteTask(TaskBean taskBean) {
        if (taskBean.isRepeat == 0) {
            delNormal(taskBean);
        } else {
            //重复任务
            long endTime = UIUtils.getDayEnd(taskBean.chooseDatetime);
            long today = tommorEnd;
            if (today <= endTime) {
                //截止时间为当前任务选择时间，则删除任务
                delNormal(taskBean);
            } else {
                // The series end is derived from tomorrow's end, so tomorrow's occurrence
                // disappears after the reload.
                saveHistory(tommorEnd, taskBean);
                readInboxListData();
            }
        }
    }

    /**
     * Ends a repeating series the day before nowDateTime and re-arms its alarms: the new end is
     * written to the tasks table and to the bean, then the next two occurrences from today on are
     * computed and up to three alarm slots are re-armed.
     */
    private void saveHistory(long nowDateTime, TaskBean taskBean1) {
        // Builds id/name tag pairs and JSON forms of the tag, week and month lists.
        List<TagSimpleBean> sadTList = new ArrayList<>();
        sadTList.clear();
        for(int i=0;i<taskBean1.tagAry.size();i++){
            TagSimpleBean tagSimpleBean = new TagSimpleBean();
            tagSimpleBean.taguuid = taskBean1.tagAry.get(i).taguuid;
            tagSimpleBean.tagName = taskBean1.tagAry.get(i).tagName;
            sadTList.add(tagSimpleBean);
        }
        String daTAry = GsonUtils.getInstance().toJson(sadTList);
        String datWeek = GsonUtils.getInstance().toJson(taskBean1.weekArry);
        String matMonth = GsonUtils.getInstance().toJson(taskBean1.monthArry);
        // Refreshes the application-level reminder time from the currently selected date and
        // reminder text.
        jisuanRemind();
        // Next, repeatEnd is nowDateTime minus one day in seconds; with tommorEnd passed in, that
        // is the end of today.
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        //1. 保存历史记录
        long repeatEnd = nowDateTime - 86400;
        // Display text is "End in " followed by the end date in "MMM dd" form.
        String repeatEndStr = "End in " + UIUtils.timeStampToString(repeatEnd + "", "MMM dd");
        manager = DBManager.getIntance(TommorowActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("editTime", editTime);//编辑时间
        values.put("needSync", 1);//是否需要同步到服务器
        values.put("isRepeatEnd", 1);//是否需要使用结束重复的逻辑
        values.put("repeatEndTime", repeatEnd);//重复结束时间
        values.put("repeatEndStr", repeatEndStr);//重复结束时间展示
        database.update("tasks", values, "tasksId = ?", new String[]{taskBean1.tasksId});
        manager.CloseDb(database);
        // The bean is updated too, so the occurrence calculations below already honour the new
        // end.
        taskBean1.isRepeatEnd = 1;
        taskBean1.repeatEndTime = repeatEnd;

        //第一次提醒为本任务的提醒，第二次提醒为今天开始的提醒
        //第三次提醒为下次的第一次提醒
        boolean isCustom = false;
        // The stored int flags are turned into booleans for the repeat helpers; 0 means false,
        // anything else true.
        if (taskBean1.isCustomRepeat == 0) {
            isCustom = false;
        } else {
            isCustom = true;
        }
        boolean isEnd = false;
        if (taskBean1.isRepeatEnd == 0) {
            isEnd = false;
        } else {
            isEnd = true;
        }
        //是否为每月最后一天的逻辑
        boolean isMonthLast = false;
        if (taskBean1.isLastMonthRepeat == 0) {
            isMonthLast = false;
        } else {
            isMonthLast = true;
        }
        String choTime = "";
        boolean isChoTime = false;
        if (taskBean1.isChooseTime == 0) {
            isChoTime = false;
        } else {
            isChoTime = true;
        }
        // The task's own time of day as HH:mm, used to place later occurrences at the same time.
        choTime = UIUtils.timeStampToString(taskBean1.chooseDatetime + "", "HH:mm");
        //第二次提醒
        long nextDateTime = getNextRepeatTime(taskBean1.chooseDatetime, taskBean1.repeatEndTime, isCustom, taskBean1.showRepeatStr, isEnd, taskBean1.selectTypeAll, taskBean1.weekArry, taskBean1.monthArry, isMonthLast, taskBean1.frequenc);
        // The next occurrence after the chosen date is advanced until it is not before today's
        // end; if it would pass the new series end the helpers give 0 and the slot is skipped.
        long nextDateTime2 = getDayuTodayRepeat(nextDateTime, taskBean1.repeatEndTime, isCustom, taskBean1.showRepeatStr, isEnd, taskBean1.selectTypeAll, taskBean1.weekArry, taskBean1.monthArry, isMonthLast, taskBean1.frequenc);
        long nextReminderTime = jisuanNextRepeatRemindTime(nextDateTime2, isChoTime, choTime, taskBean1.reminderTimeStr);
        // The occurrence day combined with the task's chosen time, used for the alarm text.
        long nextSingle = getSingleTimePre(nextDateTime2, taskBean1);

        // Same two steps again, starting from the second occurrence, for the third alarm slot.
        long nextNextDateTime = getNextRepeatTime(nextDateTime2, taskBean1.repeatEndTime, isCustom, taskBean1.showRepeatStr, isEnd, taskBean1.selectTypeAll, taskBean1.weekArry, taskBean1.monthArry, isMonthLast, taskBean1.frequenc);
        long nextNextDateTime2 = getDayuTodayRepeat(nextNextDateTime, taskBean1.repeatEndTime, isCustom, taskBean1.showRepeatStr, isEnd, taskBean1.selectTypeAll, taskBean1.weekArry, taskBean1.monthArry, isMonthLast, taskBean1.frequenc);
        long nextNextReminderTime = jisuanNextRepeatRemindTime(nextNextDateTime2, isChoTime, choTime, taskBean1.reminderTimeStr);
        //第三次提醒
        long nextNextSingle = getSingleTimePre(nextNextDateTime2, taskBean1);

        //取消上次弹窗通知
        for (int j = 0; j < 3; j++) {
            // All three slots are cancelled before re-arming, so an alarm from the old series does
            // not remain in a slot that is now empty.
            int cancelnoty = UIUtils.getReminderId(taskBean1.tasksId + j + "1");
            cancelRemind(cancelnoty);
        }

        // Slot 0 keeps the task's stored reminder and date, slot 1 the next occurrence, slot 2 the
        // one after.
        for (int j = 0; j < 3; j++) {
            long reminderTime = 0;
            long chooseDateTime = 0;
            if (j == 0) {
                reminderTime = taskBean1.reminderTime;
                chooseDateTime = taskBean1.chooseDatetime;
            } else if (j == 1) {
                reminderTime = nextReminderTime;
                chooseDateTime = nextSingle;
            } else if (j == 2) {
                reminderTime = nextNextReminderTime;
                chooseDateTime = nextNextSingle;
            }
            // A slot is armed only when it has a reminder time and an occurrence date, and the
            // reminder is not already in the past.
            if (reminderTime > 0) {
                // Same slot id scheme as the cancel loop above and delNormal.
                int setnotyId = UIUtils.getReminderId(taskBean1.tasksId + j + "1");
                Log.e("remindTime", "remindTime= " + UIUtils.timeStampToString(reminderTime + "", "yyyy-MM-dd HH:mm"));
                long curtime = UIUtils.getCurTimeNoS();
                if (chooseDateTime > 0) {
                    CalendarDate calendarDate = UIUtils.timeStampToCD(chooseDateTime);
                    String monthStr = UIUtils.getMonthStr(calendarDate.getMonth());
                    String timeString = "";
                    if (isChoTime) {
                        if (myApplication.getIs12_24tf() == 0) {
                            timeString = UIUtils.timeStampToString(chooseDateTime + "", "HH:mm");
                        } else {
                            timeString = UIUtils.timeStampToStringAM(chooseDateTime + "", "hh:mm a");
                        }
                    }

                    // Alarm text is "Month day, year", with ", time" appended when the task has a
                    // chosen time, in 24-hour or 12-hour form depending on the app setting.
                    String datainfo = timeString.length() == 0 ? monthStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear() : monthStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear() + ", " + timeString;
                    if(reminderTime>=curtime){
                        setRemind(reminderTime * 1000, setnotyId, datainfo,taskBean1.taskName);
                    }
                }
            }
        }
    }

    /**
     * Returns the day after basetime on which the repeat rule next fires, as an end-of-day
     * timestamp in seconds, or 0 when basetime is not positive, the next date lies after
     * repeatEndTime (if an end is set) or the rule text matches none of the handled cases.
     */
    private long getNextRepeatTime(long basetime, long repeatEndTime, boolean isCustomRepeat, String showRepeatStr, boolean isRepeatEnd, String selectTypeAll, List<Integer> weekArry, List<Integer> monthArry, boolean isLastMonthRepeat, int frequenc) {
        // Working from the end of basetime's day means every result is also an end-of-day value.
        long baseTimeInt = UIUtils.getDayEnd(basetime);
        long todayTime = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
        long returnZeGenTime = 0;
        if (basetime > 0) {
            //不是自定义重复
            if (isCustomRepeat == false) {
                //每天
                if (showRepeatStr.equals("Daily")) {
                    // Daily: one day later; for example a base at the end of some day gives the
                    // end of the following day.
                    returnZeGenTime = baseTimeInt + 24 * 3600;
                    if (isRepeatEnd == true) {
                        if (returnZeGenTime > repeatEndTime) {
                            returnZeGenTime = 0;
                        }
                    }
                    //返回
                    return returnZeGenTime;
                } else if (showRepeatStr.equals("Weekdays")) {
                    //每周5天，循环直到找到下一个工作日
                    int cc = 2;
                    // Weekdays: tries day after day; each Saturday or Sunday (weekday values 7 and
                    // 1) raises the loop bound by one, so from a Friday it checks Saturday, Sunday
                    // and returns Monday.
                    for (int i = 1; i < cc; i++) {
                        long a = i * 24 * 3600;
                        long nextTime = baseTimeInt + a;
                        if (isRepeatEnd == true) {
                            if (nextTime > repeatEndTime) {
                                return 0;
                            } else {
                                int currentW = UIUtils.getWeekOfLong(nextTime);
                                // Weekday values 1 and 7 are treated as the weekend and skipped.
                                if (currentW == 1 || currentW == 7) {
                                    cc++;
                                } else {
                                    //不是周六，周日
                                    returnZeGenTime = nextTime;
                                    break;
                                }
                            }
                        } else {
                            //每周5天
                            int currentW = UIUtils.getWeekOfLong(nextTime);
                            if (currentW == 1 || currentW == 7) {
                                cc++;
                            } else {
                                //不是周六，周日
                                returnZeGenTime = nextTime;
                                break;
                            }
                        }
                    }
                    Log.e("newTask", "basetime2= " + UIUtils.timeStampToString(returnZeGenTime + "", "yyyy-MM-dd HH:mm"));
                    return returnZeGenTime;
                } else if (showRepeatStr.equals("Weekly")) {
                    //每周
                    returnZeGenTime = baseTimeInt + 7 * 24 * 3600;
                    //判断如果存在结束重复时间限制
                    if (isRepeatEnd == true) {
                        // Weekly: seven days later, or 0 when that passes the series end.
                        if (returnZeGenTime > repeatEndTime) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime234= " + returnZeGenTime);
                    return returnZeGenTime;
                } else if (showRepeatStr.equals("Every weekend")) {
                    //周六周日，循环直到找到下一个周末
                    int cc = 2;
                    // Every weekend: the mirror of the weekday search; Monday to Friday (values 2
                    // to 6) extend the loop until a Saturday or Sunday is found.
                    for (int i = 1; i < cc; i++) {
                        long a = i * 24 * 3600;
                        long nextTime = baseTimeInt + a;
                        if (isRepeatEnd == true) {
                            if (nextTime > repeatEndTime) {
                                return 0;
                            } else {
                                int currentW = UIUtils.getWeekOfLong(nextTime);
                                if (currentW == 2 || currentW == 3 || currentW == 4 || currentW == 5 || currentW == 6) {
                                    cc++;
                                } else {
                                    //不是周一，周二，周三，周四，周五
                                    returnZeGenTime = nextTime;
                                    break;
                                }
                            }
                        } else {
                            //周六周日
                            int currentW = UIUtils.getWeekOfLong(nextTime);
                            if (currentW == 2 || currentW == 3 || currentW == 4 || currentW == 5 || currentW == 6) {
                                cc++;
                            } else {
                                //不是周一，周二，周三，周四，周五
                                returnZeGenTime = nextTime;
                                break;
                            }
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime213= " + returnZeGenTime);
                    return returnZeGenTime;
                } else if (showRepeatStr.equals("Monthly")) {
                    //每月
                    long nextMonth = UIUtils.getAfterMonth(baseTimeInt, 1);
                    // Monthly and yearly: the date one month or one year later from UIUtils, or 0
                    // when that passes the series end.
                    returnZeGenTime = nextMonth;
                    if (isRepeatEnd == true) {
                        if (returnZeGenTime > repeatEndTime) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime212= " + returnZeGenTime);
                    return returnZeGenTime;
                } else if (showRepeatStr.equals("Yearly")) {
                    //每年
                    long nextyear = UIUtils.getAfterYear(baseTimeInt, 1);
                    returnZeGenTime = nextyear;
                    if (isRepeatEnd == true) {
                        if (returnZeGenTime > repeatEndTime) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime21= " + returnZeGenTime);
                    return returnZeGenTime;
                }
            } else {
                //自定义重复
                if (selectTypeAll.equals("Day")) {
                    ///day
                    returnZeGenTime = baseTimeInt + frequenc * 24 * 3600;
                    // Custom days: frequenc days later, for example frequenc 3 gives the end of
                    // the day three days on.
                    if (isRepeatEnd == true) {
                        if (returnZeGenTime > repeatEndTime) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime24= " + returnZeGenTime);
                    return returnZeGenTime;
                } else if (selectTypeAll.equals("Week")) {
                    //week
                    int weekS = UIUtils.getWeekOfLong(baseTimeInt);
                    long targetTime = baseTimeInt;
                    int cc = 2;
                    for (int i = 1; i < cc; i++) {
                        long a = i * 24 * 3600;
                        long nextTime = baseTimeInt + a;
                        if (isRepeatEnd == true) {
                            if (nextTime > repeatEndTime) {
                                return 0;
                            } else {
                                int currentW = UIUtils.getWeekOfLong(nextTime);
                                for (int j = 0; j < weekArry.size(); j++) {
                                    if (currentW == weekArry.get(j)) {
                                        // Inside the candidate's week (starting on
                                        // myApplication.weekStart) it finds the day with
                                        // basetime's weekday, so the week distance is measured
                                        // between like weekdays.
                                        long weekStartTime = UIUtils.getWeekBegin(nextTime, myApplication.weekStart);
                                        long weekStartTimeInt = UIUtils.getDayEnd(weekStartTime);
                                        for (int b = 0; b < 7; b++) {
                                            long dayNextTime = weekStartTimeInt + b * 24 * 3600;
                                            int currentWD = UIUtils.getWeekOfLong(dayNextTime);
                                            if (currentWD == weekS) {
                                                //找到对应的时间
                                                targetTime = dayNextTime;
                                                break;
                                            }
                                        }
                                        // Whole weeks between that day and basetime; with frequenc
                                        // 2 a candidate in the next week gives 1 and is skipped,
                                        // one two weeks on gives 2 and is returned.
                                        int wc = (int) ((targetTime - baseTimeInt) / (7 * 24 * 3600));
                                        if (wc % frequenc == 0) {
                                            return nextTime;
                                        }
                                    }
                                    // Each weekArry entry checked adds one to the loop bound, so
                                    // the day walk keeps going until a day is accepted or the
                                    // series end is passed.
                                    cc++;
                                }
                            }
                        } else {
                            int currentW = UIUtils.getWeekOfLong(nextTime);
                            for (int j = 0; j < weekArry.size(); j++) {
                                if (currentW == weekArry.get(j)) {
                                    long weekStartTime = UIUtils.getWeekBegin(nextTime, myApplication.weekStart);
                                    long weekStartTimeInt = UIUtils.getDayEnd(weekStartTime);
                                    for (int b = 0; b < 7; b++) {
                                        long dayNextTime = weekStartTimeInt + b * 24 * 3600;
                                        int currentWD = UIUtils.getWeekOfLong(dayNextTime);
                                        if (currentWD == weekS) {
                                            //找到对应的时间
                                            targetTime = dayNextTime;
                                            break;
                                        }
                                    }
                                    int wc = (int) ((targetTime - baseTimeInt) / (7 * 24 * 3600));
                                    if (wc % frequenc == 0) {
                                        return nextTime;
                                    }
                                }
                                cc++;
                            }
                        }
                    }
                } else if (selectTypeAll.equals("Month")) {
                    // Custom months: walks forward day by day through the current month, then
                    // jumps to a later month, accepting the first day number listed in monthArry.
                    Log.e("getNextMonth", "getnextrepettime= Month");
                    //month
                    long baseMonthLastDay = UIUtils.getMonthLastDay(baseTimeInt);
                    // The end of the last day of the month being searched; it moves each time the
                    // walk leaves that month.
                    long baseMonthLastDayInt = UIUtils.getDayEnd(baseMonthLastDay);
                    long targetTime = 0;
                    int a = 1;
                    int ww = 2;
                    // The bound ww is raised on every unmatched day and reset after a jump, so the
                    // loop runs until a day matches or the series end is passed.
                    for (int i = 1; i < ww; i++) {
                        Log.e("getNextMonth", "repeatEndTime22= ");
                        a = i * 24 * 3600;
                        long nextTime = baseTimeInt + a;
                        Log.e("getNextMonth", "end= " + nextTime + "   " + UIUtils.timeStampToString(nextTime + "", "MMM dd, yyyy HH:mm:ss"));
                        Log.e("getNextMonth", "isRepeatEnd= " + isRepeatEnd);
                        if (isRepeatEnd == true) {
                            Log.e("getNextMonth", "isRepeatEnd start");
                            if (nextTime > repeatEndTime) {
                                returnZeGenTime = 0;
                                break;
                            } else {
                                //是否为每个月最后一天
                                int monthLastDay = UIUtils.getDayOfLong(baseMonthLastDayInt);
                                int currentDayI = UIUtils.getDayOfLong(nextTime);
                                Log.e("getNextMonth", "monthEnd1= " + baseMonthLastDayInt + "   " + UIUtils.timeStampToString(baseMonthLastDayInt + "", "MMM dd, yyyy HH:mm:ss"));
                                // Past the month's last day the walk jumps to the month
                                // UIUtils.getNextMonthLastDay gives for frequenc + 1, restarts at
                                // that month's first day and sets i to the day offset so the
                                // following iterations continue from there.
                                if (nextTime > baseMonthLastDayInt) {
                                    //超出本月范围
                                    //获取下一个指定月最后一天
                                    long mmt = UIUtils.getNextMonthLastDay(baseMonthLastDayInt, frequenc + 1);
                                    baseMonthLastDayInt = mmt;
                                    //取出第一天
                                    long monthStartTime = UIUtils.getMonthFirstDay(baseMonthLastDayInt);
                                    long monthStartEnd = UIUtils.getDayEnd(monthStartTime);
                                    int w = (int) (monthStartEnd - baseTimeInt) / (24 * 3600);
                                    ww = w + 1;
                                    nextTime = monthStartEnd;
                                    monthLastDay = UIUtils.getDayOfLong(baseMonthLastDayInt);
                                    currentDayI = UIUtils.getDayOfLong(nextTime);
                                    i = w;
                                    Log.e("getNextMonth", "wwn= " + w);
                                    Log.e("getNextMonth", "wwi= " + i);
                                    Log.e("getNextMonth", "cc= " + ww);
                                    Log.e("getNextMonth", "monthStartEnd= " + nextTime + "   " + UIUtils.timeStampToString(nextTime + "", "MMM dd, yyyy HH:mm:ss"));
                                    Log.e("getNextMonth", "basetime= " + baseTimeInt + "   " + UIUtils.timeStampToString(baseTimeInt + "", "MMM dd, yyyy HH:mm:ss"));
                                    Log.e("getNextMonth", "monthEnd= " + baseMonthLastDayInt + "   " + UIUtils.timeStampToString(baseMonthLastDayInt + "", "MMM dd, yyyy HH:mm:ss"));
                                }
                                // With the month-end option, a day listed in monthArry is
                                // accepted; when the monthArry entries checked before the current
                                // day's match do not include this month's last day number, the
                                // month's last day is accepted as well.
                                if (isLastMonthRepeat == true) {
                                    //使用每次最后一天选中的逻辑
                                    boolean isChooseLastDay = false;
                                    for (int j = 0; j < monthArry.size(); j++) {
                                        //用当前是否为当月最后一天
                                        if (monthLastDay == monthArry.get(j)) {
                                            isChooseLastDay = true;
                                        }
                                        if (currentDayI == monthArry.get(j)) {
                                            targetTime = nextTime;
                                            break;
                                        }
                                    }
                                    if (targetTime > 0) {
                                        break;
                                    }
                                    if (isChooseLastDay == false) {
                                        //使用每月最后一天 && 当前选中时间不是这个月最后一天，则用最后一天
                                        if (currentDayI == monthLastDay) {
                                            targetTime = nextTime;
                                            break;
                                        }
                                    }
                                } else {
                                    // Without the month-end option only day numbers listed in
                                    // monthArry are accepted.
                                    for (int j = 0; j < monthArry.size(); j++) {
                                        //使用不是最后一天的普通逻辑
                                        Log.e("getNextMonth", "monthArry.get(j)= " + monthArry.get(j));
                                        Log.e("getNextMonth", "days= " + currentDayI);
                                        if (currentDayI == monthArry.get(j)) {
                                            targetTime = nextTime;
                                            break;
                                        }
                                    }
                                    if (targetTime > 0) {
                                        break;
                                    }
                                }
                                // An unmatched day extends the loop by one more day.
                                ww++;
                            }
                        } else {
                            Log.e("getNextMonth", "isRepeatEnd 2222");
                            //是否为每个月最后一天
                            int monthLastDay = UIUtils.getDayOfLong(baseMonthLastDayInt);
                            int currentDayI = UIUtils.getDayOfLong(nextTime);
                            Log.e("getNextMonth", "monthEnd1= " + baseMonthLastDayInt + "   " + UIUtils.timeStampToString(baseMonthLastDayInt + "", "MMM dd, yyyy HH:mm:ss"));
                            // Same month jump as the branch with a series end, without the end
                            // check.
                            if (nextTime > baseMonthLastDayInt) {
                                //超出本月范围
                                //获取下一个指定月最后一天
                                long mmt = UIUtils.getNextMonthLastDay(baseMonthLastDayInt, frequenc + 1);
                                baseMonthLastDayInt = mmt;
                                //取出第一天
                                long monthStartTime = UIUtils.getMonthFirstDay(baseMonthLastDayInt);
                                long monthStartEnd = UIUtils.getDayEnd(monthStartTime);
                                int w = (int) (monthStartEnd - baseTimeInt) / (24 * 3600);
                                ww = w + 1;
                                nextTime = monthStartEnd;
                                monthLastDay = UIUtils.getDayOfLong(baseMonthLastDayInt);
                                currentDayI = UIUtils.getDayOfLong(nextTime);
                                i = w;
                                Log.e("getNextMonth", "www2n= " + w);
                                Log.e("getNextMonth", "www2i= " + i);
                                Log.e("getNextMonth", "www2cc= " + ww);
                                Log.e("getNextMonth", "monthStartEnd= " + nextTime + "   " + UIUtils.timeStampToString(nextTime + "", "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "basetime= " + baseTimeInt + "   " + UIUtils.timeStampToString(baseTimeInt + "", "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "monthEnd= " + baseMonthLastDayInt + "   " + UIUtils.timeStampToString(baseMonthLastDayInt + "", "MMM dd, yyyy HH:mm:ss"));
                            }
                            // Month-end option as above, for series without an end.
                            if (isLastMonthRepeat == true) {
                                //使用每次最后一天选中的逻辑
                                Log.e("getNextMonth", "isLastMonthRepeat= start");
                                boolean isChooseLastDay = false;
                                for (int j = 0; j < monthArry.size(); j++) {
                                    //用当前是否为当月最后一天
                                    if (monthLastDay == monthArry.get(j)) {
                                        isChooseLastDay = true;
                                    }
                                    if (currentDayI == monthArry.get(j)) {
                                        targetTime = nextTime;
                                        break;
                                    }
                                }
                                if (targetTime > 0) {
                                    break;
                                }
                                if (isChooseLastDay == false) {
                                    //使用每月最后一天 && 当前选中时间不是这个月最后一天，则用最后一天
                                    if (currentDayI == monthLastDay) {
                                        //当前时间是下一个月最后一天
                                        targetTime = nextTime;
                                        break;
                                    }
                                }
                                ww++;
                            } else {
                                Log.e("getNextMonth", "isLastMonthRepeat2= start");
                                //使用不是最后一天的普通逻辑
                                Log.e("getNextMonth", "days= " + currentDayI);
                                for (int j = 0; j < monthArry.size(); j++) {
                                    if (currentDayI == monthArry.get(j)) {
                                        Log.e("getNextMonth", "monthArry.get(j)= " + monthArry.get(j));
                                        targetTime = nextTime;
                                        break;
                                    }
                                }
                                if (targetTime > 0) {
                                    break;
                                }
                                ww++;
                                Log.e("getNextMonth", "cc= " + ww);
                                Log.e("getNextMonth", "i= " + i);
                            }
                        }
                    }
                    // 0 when the loop stopped at the series end without a match.
                    return targetTime;
                }
            }
        }
        return 0;
    }

    /**
     * Advances basetime with getNextRepeatTime until it reaches the end of today, returning that
     * occurrence; for example a daily series whose base is three days back takes three steps. A 0
     * from the helper stops the loop and is returned, and with a series end the loop also stops
     * once the date reaches repeatEndTime.
     */
    private long getDayuTodayRepeat(long basetime, long repeatEndTime, boolean isCustomRepeat, String showRepeatStr, boolean isRepeatEnd, String selectTypeAll, List<Integer> weekArry, List<Integer> monthArry, boolean isLastMonthRepeat, int frequenc) {
        long todayTime = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
        long baseTime = basetime;
        while (baseTime > 0 && baseTime < todayTime) {
            if (isRepeatEnd == false) {
                //小于今天，一直循环，取出大于等于今天的
                baseTime = getNextRepeatTime(basetime, repeatEndTime, isCustomRepeat, showRepeatStr, isRepeatEnd, selectTypeAll, weekArry, monthArry, isLastMonthRepeat, frequenc);
                // The start value is moved along with the result, so each call begins at the
                // latest occurrence.
                basetime = baseTime;
            } else {
                //有结束时间
                if (baseTime < repeatEndTime) {
                    // Only advances while still before the series end; at or past it the current
                    // value is returned unchanged.
                    baseTime = getNextRepeatTime(basetime, repeatEndTime, isCustomRepeat, showRepeatStr, isRepeatEnd, selectTypeAll, weekArry, monthArry, isLastMonthRepeat, frequenc);
                    basetime = baseTime;
                } else {
                    //大于等于结束时间，则停止
                    break;
                }
            }

        }
        return baseTime;
    }

    /**
     * Combines the date of chooseDatetime with the application's selected time
     * (myApplication.mtime) when a time is chosen, or midnight of that date otherwise; 0 input
     * gives 0.
     */
    private long getSingleTime(long chooseDatetime) {
        long singleTime = 0;
        if (chooseDatetime > 0) {
            String timestamp2 = UIUtils.timeStampToString(chooseDatetime + "", "yyyy-MM-dd");
            if (myApplication.isChooseTime) {
                singleTime = UIUtils.StringTotimeStamp(timestamp2 + " " + myApplication.mtime, "yyyy-MM-dd HH:mm");
            } else {
                singleTime = UIUtils.StringTotimeStamp(timestamp2, "yyyy-MM-dd");
            }
        }
        return singleTime;
    }

    /**
     * Same as getSingleTime but uses the task's own chosen time of day, taken from
     * taskBean.chooseDatetime, and its isChooseTime flag.
     */
    private long getSingleTimePre(long chooseDatetime, TaskBean taskBean) {
        long singleTime = 0;
        String selectTime = UIUtils.timeStampToString(taskBean.chooseDatetime + "", "HH:mm");
        if (chooseDatetime > 0) {
            String timestamp2 = UIUtils.timeStampToString(chooseDatetime + "", "yyyy-MM-dd");
            if (taskBean.isChooseTime == 1) {
                singleTime = UIUtils.StringTotimeStamp(timestamp2 + " " + selectTime, "yyyy-MM-dd HH:mm");
            } else {
                singleTime = UIUtils.StringTotimeStamp(timestamp2, "yyyy-MM-dd");
            }
        }
        return singleTime;
    }

    /**
     * Turns a reminder choice into an alarm time in seconds for the day of chooseDatetime; "",
     * "None" and any unlisted text give 0, and a null choice gives the occurrence time itself.
     */
    private long jisuanNextRepeatRemindTime(long chooseDatetime, boolean isChooseTime, String mtime, String remind) {
        long remindTime = 0;
        if (chooseDatetime > 0) {
            String timestamp2 = UIUtils.timeStampToString(chooseDatetime + "", "yyyy-MM-dd");
            // With a chosen time the reminder is an offset before date plus mtime; for example "15
            // minutes before" at 10:00 gives 09:45 (900 seconds earlier).
            if (isChooseTime) {
                timestamp2 = timestamp2 + " " + mtime;
                long singleTime = UIUtils.StringTotimeStamp(timestamp2, "yyyy-MM-dd HH:mm");
                if (remind != null) {
                    if (remind.equals("")) {
                        remindTime = 0;
                    } else if (remind.equals("None")) {
                        remindTime = 0;
                    } else if (remind.equals("On time")) {
                        remindTime = singleTime;
                    } else if (remind.equals("5 minutes before")) {
                        remindTime = singleTime - 5 * 60;
                    } else if (remind.equals("10 minutes before")) {
                        remindTime = singleTime - 10 * 60;
                    } else if (remind.equals("15 minutes before")) {
                        remindTime = singleTime - 15 * 60;
                    } else if (remind.equals("30 minutes before")) {
                        remindTime = singleTime - 30 * 60;
                    } else if (remind.equals("1 hours before")) {
                        remindTime = singleTime - 60 * 60;
                    } else if (remind.equals("2 hours before")) {
                        remindTime = singleTime - 120 * 60;
                    } else if (remind.equals("1 days before")) {
                        remindTime = singleTime - 24 * 60 * 60;
                    }
                } else {
                    remindTime = singleTime;
                }
            } else {
                // All-day tasks start from midnight of the date.
                long singleTime = UIUtils.StringTotimeStamp(timestamp2, "yyyy-MM-dd");
                if (remind != null) {
                    if (remind.equals("")) {
                        remindTime = 0;
                    } else if (remind.equals("None")) {
                        remindTime = 0;
                    } else if (remind.equals("On day of event(9 AM)")) {
                        // "On day of event" adds 9 or 18 hours to midnight, giving 09:00 or 18:00
                        // the same day.
                        remindTime = singleTime + 9 * 60 * 60;
                    } else if (remind.equals("On day of event(6 PM)")) {
                        remindTime = singleTime + 18 * 60 * 60;
                    } else if (remind.equals("1 days before(9 AM)")) {
                        // "1 days before" goes back 86400 seconds and then adds 9 or 18 hours,
                        // giving 09:00 or 18:00 on the previous day.
                        remindTime = singleTime - 24 * 60 * 60;
                        remindTime = remindTime + 9 * 60 * 60;
                    } else if (remind.equals("1 days before(6PM)")) {
                        remindTime = singleTime - 24 * 60 * 60;
                        remindTime = remindTime + 18 * 60 * 60;
                    }
                } else {
                    remindTime = singleTime;
                }
            }
        }
        return remindTime;
    }

    /**
     * Computes myApplication.remindTime from the application's selected date, chosen time and
     * reminder text, with the same offsets as jisuanNextRepeatRemindTime; the result is stored,
     * not returned.
     */
    private void jisuanRemind() {
        String tempSTime = "";
        long tempSTimeInt = 0;
        // With a chosen time the base is date plus time; for all-day entries it is the date alone,
        // and it stays 0 when no date is selected.
        if (myApplication.isChooseTime == true) {
            tempSTime = myApplication.getSelectDate() + " " + myApplication.mtime;
            tempSTimeInt = UIUtils.StringTotimeStamp(tempSTime, "yyyy-MM-dd HH:mm");
        } else {
            if (myApplication.getSelectDate() != null) {
                tempSTime = myApplication.getSelectDate() + "";
                tempSTimeInt = UIUtils.StringTotimeStamp(tempSTime, "yyyy-MM-dd");
            }
        }
        // A null reminder text leaves myApplication.remindTime as it was.
        if (myApplication.remindStr != null) {
            if (myApplication.isChooseTime == true) {
                //自定义时间点
                if (myApplication.remindStr.equals("")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("None")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("On time")) {
                    myApplication.remindTime = tempSTimeInt;
                } else if (myApplication.remindStr.equals("5 minutes before")) {
                    myApplication.remindTime = tempSTimeInt - 5 * 60;
                } else if (myApplication.remindStr.equals("10 minutes before")) {
                    myApplication.remindTime = tempSTimeInt - 10 * 60;
                } else if (myApplication.remindStr.equals("15 minutes before")) {
                    myApplication.remindTime = tempSTimeInt - 15 * 60;
                } else if (myApplication.remindStr.equals("30 minutes before")) {
                    myApplication.remindTime = tempSTimeInt - 30 * 60;
                } else if (myApplication.remindStr.equals("1 hours before")) {
                    myApplication.remindTime = tempSTimeInt - 60 * 60;
                } else if (myApplication.remindStr.equals("2 hours before")) {
                    myApplication.remindTime = tempSTimeInt - 120 * 60;
                } else if (myApplication.remindStr.equals("1 days before")) {
                    myApplication.remindTime = tempSTimeInt - 24 * 60 * 60;
                }
            } else {
                //全天
                if (myApplication.remindStr.equals("")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("None")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("On day of event(9 AM)")) {
                    // All-day reminders are placed at 09:00 or 18:00 on the day itself or on the
                    // previous day.
                    myApplication.remindTime = UIUtils.StringTotimeStamp(tempSTime, "yyyy-MM-dd") + 9 * 60 * 60;
                } else if (myApplication.remindStr.equals("On day of event(6 PM)")) {
                    myApplication.remindTime = UIUtils.StringTotimeStamp(tempSTime, "yyyy-MM-dd") + 18 * 60 * 60;
                } else if (myApplication.remindStr.equals("1 days before(9 AM)")) {
                    myApplication.remindTime = UIUtils.StringTotimeStamp(tempSTime, "yyyy-MM-dd") - 24 * 60 * 60 + 9 * 60 * 60;
                } else if (myApplication.remindStr.equals("1 days before(6PM)")) {
                    myApplication.remindTime = UIUtils.StringTotimeStamp(tempSTime, "yyyy-MM-dd") - 24 * 60 * 60 + 18 * 60 * 60;
                }
            }
        }
    }

    /**
     * Starts a background reload; the visible list changes only when the worker posts its results
     * back.
     */
    private void readInboxListData() {
        todayListRunnable = new TommorListRunnable();
        ThreadManager.getInstance().exeute(todayListRunnable);
    }

    /**
     * Background loader: reads the three tables off the main thread into local lists and posts
     * them back, where the shared lists are replaced and tomorrow's list is rebuilt.
     */
    private class TommorListRunnable implements Runnable {
        @Override
        public void run() {
            Log.e("taskListRunnable", "begin");
            // Uses its own manager and database locals rather than the activity fields, so the
            // write helpers on the main thread do not reassign them under it.
            DBManager manager = DBManager.getIntance(TommorowActivity.this);
            SQLiteDatabase database = manager.openDb();
            final List<TaskBean> loadTasks = new ArrayList<>();
            final List<CompletedBean> loadComs = new ArrayList<>();
            // The project list is cleared and refilled here on the worker thread.
            if (proBeanList != null) {
                proBeanList.clear();
            } else {
                proBeanList = new ArrayList<>();
            }

            // Only tasks not soft-deleted are read; completion rows are read whatever their
            // isDelete value, because that flag decides completion later.
            Cursor cursor3 = database.query("tasks", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor cursor2 = database.query("project", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor cursor4 = database.query("completed", null, null, null, null, null, null);
            Log.e("jiance", "cursor3.size= " + cursor3.getCount());
            try {
                // Projects and completion rows are read only when at least one task exists; with
                // no tasks all lists stay empty.
                if (cursor3.getCount() > 0) {
                    cursor3.moveToFirst();
                    for (int i = 0; i < cursor3.getCount(); i++) {
                        // Columns are looked up by name on each row, so the table's column order
                        // does not matter.
                        long dateInt = cursor3.getLong(cursor3.getColumnIndex("chooseDatetime"));//指定时间戳
                        TaskBean taskBean1 = new TaskBean();
                        taskBean1.chooseDatetime = dateInt;
                        taskBean1.tasksId = cursor3.getString(cursor3.getColumnIndex("tasksId"));
                        taskBean1.completedTime = cursor3.getLong(cursor3.getColumnIndex("completedTime"));
                        taskBean1.createTime = cursor3.getLong(cursor3.getColumnIndex("createTime"));
                        taskBean1.editTime = cursor3.getLong(cursor3.getColumnIndex("editTime"));
                        taskBean1.isChooseTime = cursor3.getInt(cursor3.getColumnIndex("isChooseTime"));
                        taskBean1.isCompleted = cursor3.getInt(cursor3.getColumnIndex("isCompleted"));
                        taskBean1.isDelete = cursor3.getInt(cursor3.getColumnIndex("isDelete"));
                        taskBean1.projectColorStr = cursor3.getString(cursor3.getColumnIndex("projectColorStr"));
                        taskBean1.projectName = cursor3.getString(cursor3.getColumnIndex("projectName"));
                        taskBean1.projectuuid = cursor3.getString(cursor3.getColumnIndex("projectuuid"));
                        taskBean1.reminderTime = cursor3.getLong(cursor3.getColumnIndex("reminderTime"));
                        taskBean1.reminderTimeStr = cursor3.getString(cursor3.getColumnIndex("reminderTimeStr"));
                        String sTaskS = cursor3.getString(cursor3.getColumnIndex("tagAry"));
                        taskBean1.taskName = cursor3.getString(cursor3.getColumnIndex("taskName"));
                        taskBean1.taskNotes = cursor3.getString(cursor3.getColumnIndex("taskNotes"));
                        // Each list on the new bean is cleared or created before it is filled from
                        // the JSON column.
                        if (taskBean1.tagAry != null) {
                            taskBean1.tagAry.clear();
                        } else {
                            taskBean1.tagAry = new ArrayList<>();
                        }
                        // Tags, week days and month days are stored as JSON arrays; empty or null
                        // columns give empty lists.
                        List<TagBean> sTask = getSqTask(sTaskS);
                        taskBean1.tagAry.addAll(sTask);
                        taskBean1.isRepeat = cursor3.getInt(cursor3.getColumnIndex("isRepeat"));//是否重复
                        taskBean1.frequenc = cursor3.getInt(cursor3.getColumnIndex("frequenc"));//重复周期
                        taskBean1.showRepeatStr = cursor3.getString(cursor3.getColumnIndex("showRepeatStr"));//展示选择的重复val
                        taskBean1.isCustomRepeat = cursor3.getInt(cursor3.getColumnIndex("isCustomRepeat"));//是否是自定义重复类型
                        taskBean1.selectTypeAll = cursor3.getString(cursor3.getColumnIndex("selectTypeAll"));//选择的自定义类型
                        taskBean1.isLastMonthRepeat = cursor3.getInt(cursor3.getColumnIndex("isLastMonthRepeat"));//自定义时月最后一天
                        taskBean1.isRepeatEnd = cursor3.getInt(cursor3.getColumnIndex("isRepeatEnd"));//是否开启重复结束
                        taskBean1.repeatEndCount = cursor3.getInt(cursor3.getColumnIndex("repeatEndCount"));//结束前重复次数数
                        taskBean1.repeatEndType = cursor3.getString(cursor3.getColumnIndex("repeatEndType"));//结束重复类型 time or count
                        taskBean1.repeatEndTime = cursor3.getLong(cursor3.getColumnIndex("repeatEndTime"));//重复结束时间
                        taskBean1.repeatEndStr = cursor3.getString(cursor3.getColumnIndex("repeatEndStr"));//重复结束时间展示
                        String weekStr = cursor3.getString(cursor3.getColumnIndex("weekArry"));//重复周的时候选择的特定周
                        String monthStr = cursor3.getString(cursor3.getColumnIndex("monthArry"));//重复月的时候选择的特定月
                        if (taskBean1.weekArry != null) {
                            taskBean1.weekArry.clear();
                        } else {
                            taskBean1.weekArry = new ArrayList<>();
                        }
                        List<Integer> weekAry = getWeekArr(weekStr);
                        taskBean1.weekArry.addAll(weekAry);
                        if (taskBean1.monthArry != null) {
                            taskBean1.monthArry.clear();
                        } else {
                            taskBean1.monthArry = new ArrayList<>();
                        }
                        List<Integer> monthAry = getMonthArr(monthStr);
                        taskBean1.monthArry.addAll(monthAry);
                        // The cursor advances after each row; the loop is bounded by getCount.
                        loadTasks.add(taskBean1);
                        cursor3.moveToNext();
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
                        proBeanList.add(proBean);
                        cursor2.moveToNext();
                    }

                    cursor4.moveToFirst();
                    for (int i = 0; i < cursor4.getCount(); i++) {
                        CompletedBean completedBean1 = new CompletedBean();
                        completedBean1.completeTimeStamp = cursor4.getLong(cursor4.getColumnIndex("completeTimeStamp"));//完成时间时间戳
                        completedBean1.completeTimeStr = cursor4.getString(cursor4.getColumnIndex("completeTimeStr"));//完成时间字符串
                        completedBean1.editTime = cursor4.getLong(cursor4.getColumnIndex("editTime"));//编辑时间
                        completedBean1.isDelete = cursor4.getInt(cursor4.getColumnIndex("isDelete"));//是否删除
                        completedBean1.taskuuid = cursor4.getString(cursor4.getColumnIndex("taskuuid"));//所属任务的id
                        completedBean1.needSync = cursor4.getInt(cursor4.getColumnIndex("needSync"));//是否需要同步到服务器
                        // The stored completion id is kept so later updates can address this row.
                        completedBean1.completedId = cursor4.getString(cursor4.getColumnIndex("completedId"));//完成时间和所属任务生成的唯一id
                        loadComs.add(completedBean1);
                        cursor4.moveToNext();
                    }
                }
            } catch (Exception e) {
                // Any read failure is only logged; whatever was loaded before the failure is still
                // merged.
                Log.e("TaskList_e", Log.getStackTraceString(e));
            } finally {
                // The cursors are closed in finally so they are released even when reading fails.
                cursor3.close();
                cursor2.close();
                cursor4.close();
            }
            manager.CloseDb(database);
            // The shown list is rebuilt on the main thread, where the adapter reads it, before
            // sorting and redrawing.
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    // The shared lists are replaced here on the main thread, where the adapter
                    // reads them.
                    taskBeanListAll.clear();
                    taskBeanListAll.addAll(loadTasks);
                    completedBeanLisAll.clear();
                    completedBeanLisAll.addAll(loadComs);
                    // Cleared before getRepeatList refills it with tomorrow's tasks.
                    taskBeanList.clear();
                    getRepeatList(tommorBegin, tommorEnd);
                    // Sorting and redrawing go through the task_show message, which calls
                    // updateAdapter.
                    mhandler.sendEmptyMessage(task_show);
                }
            });
        }
    }

    /**
     * Rebuilds taskBeanList for the day tBegin..tEnd: one-off tasks chosen within the day plus the
     * repeating tasks that fire that day, each given its completion rows and a nextShowTime at the
     * end of the day; allcount records the total.
     */
    private void getRepeatList(long tBegin,long tEnd) {
        Log.e("CalendarAc", "getRepeatList end= " + tEnd);
        List<TaskBean> haveRepeat = new ArrayList<>();
        List<TaskBean> noRepeatLis = new ArrayList<>();
        TaskBean haveChooseT = new TaskBean();
        for (int i = 0; i < taskBeanListAll.size(); i++) {
            long chooseT = taskBeanListAll.get(i).chooseDatetime;
            // One-off tasks count only when their chosen time lies inside the inclusive day range.
            if (chooseT >= tBegin && chooseT <= tEnd && taskBeanListAll.get(i).isRepeat == 0) {
                noRepeatLis.add(taskBeanListAll.get(i));
            } else {
                // Only isRepeat 1 marks a repeating task; other values besides 0 are not added to
                // the list.
                if (taskBeanListAll.get(i).isRepeat == 1) {
                    // A repeating task whose start date is this day is remembered; with several,
                    // the last one found is kept.
                    if (chooseT >= tBegin && chooseT <= tEnd) {
                        haveChooseT = taskBeanListAll.get(i);
                    }
                    haveRepeat.add(taskBeanListAll.get(i));
                }
            }
        }
        Log.e("dianjiadianjia", "repeatLis.size= " + haveRepeat.size());
        Log.e("dianjiadianjia", "noRepeatLis.size= " + noRepeatLis.size());
        Log.e("dianjiadianjia", "taskTemList22.size= " + taskBeanList.size());
        taskBeanList.addAll(noRepeatLis);
        Log.e("dianjiadianjia", "taskTemList33.size= " + taskBeanList.size());

        //taskBeanList,非重复已经添加到list内
        //重复的 haveRepeat
        List<TaskBean> allT = new ArrayList<>();
        allT.clear();
        // jisuanRepeat filters the repeating tasks by their rule for the start of the day.
        allT.addAll(jisuanRepeat(haveRepeat, tBegin));
        int findHaveT = 0;
        // If the task that starts this day was not accepted by its rule, it is added anyway, so a
        // new series shows on its first day; the default empty bean has no id and is skipped.
        for (int g = 0; g < allT.size(); g++) {
            if (allT.get(g).tasksId.equals(haveChooseT.tasksId)) {
                findHaveT = 1;
                break;
            }
        }
        if (findHaveT == 0 && haveChooseT.tasksId != null && haveChooseT.tasksId.length() > 0) {
            allT.add(haveChooseT);
        }

        Log.e("CalendarAc", "haveRepeat= " + allT.size());
        for (int i = 0; i < allT.size(); i++) {
            Log.e("CalendarAc", "haveRepeat start");
            List<CompletedBean> completeList = new ArrayList<>();
            // Gathers the completion rows for this task by matching taskuuid to tasksId.
            for (int j = 0; j < completedBeanLisAll.size(); j++) {
                if (allT.get(i).tasksId.equals(completedBeanLisAll.get(j).taskuuid)) {
                    completeList.add(completedBeanLisAll.get(j));
                }
            }
            if (allT.get(i).comBeanList != null) {
                allT.get(i).comBeanList.clear();
            } else {
                allT.get(i).comBeanList = new ArrayList<>();
            }
            // Completion rows are sorted with upTimeComparator before being attached.
            Collections.sort(completeList, upTimeComparator);
            allT.get(i).comBeanList.addAll(completeList);
            // The show time is the end of the day, which the tick handler and findCom compare
            // against completion rows.
            allT.get(i).nextShowTime = UIUtils.getDayEnd(tEnd);
            Log.e("CalendarAc", "haveRepeat comBeanList= " + allT.get(i).comBeanList.size());
        }
        taskBeanList.addAll(allT);
        // Total number of rows for the day, including completed ones even when they are hidden
        // later.
        allcount = taskBeanList.size();
        Log.e("dianjiadianjia", "taskTemList44.size= " + taskBeanList.size());
    }

    /**
     * Returns the repeating tasks whose rule fires on the day of todayTime (here the start of
     * tomorrow), checking each task's start date and, when set, its series end.
     */
    private List<TaskBean> jisuanRepeat(List<TaskBean> haveTT, long todayTime) {
        List<TaskBean> todayTT = new ArrayList<>();
        // The weekday, day of month, month length, year and month of the target day are computed
        // once for all tasks.
        int currentW = UIUtils.getWeekOfLong(todayTime);
        int currentDayI = UIUtils.getDayOfLong(todayTime);
        int monthLastDay = UIUtils.getMonthDays(todayTime);
        int yearNow = UIUtils.getYears(todayTime);
        int monthNow = UIUtils.getMonths(todayTime);
        for (int k = 0; k < haveTT.size(); k++) {
            TaskBean taskBeanF = haveTT.get(k);
            // Start of the chosen day, so a series starting on the target day itself passes the
            // start check.
            long chooseT = UIUtils.getDayStart(taskBeanF.chooseDatetime);
            //不是自定义重复
            if (taskBeanF.isCustomRepeat == 0) {
                //不存在结束重复
                if (taskBeanF.isRepeatEnd == 0) {
                    //只有选中时间不晚于今天的，才计算
                    if (todayTime >= chooseT) {
                        //每天
                        if (taskBeanF.showRepeatStr.equals("Daily")) {
                            // Daily tasks fire every day from their start on.
                            todayTT.add(taskBeanF);
                        } else if (taskBeanF.showRepeatStr.equals("Weekdays")) {
                            //每周5天
                            if (currentW == 1 || currentW == 7) {

                            } else {
                                //不是周六，周日
                                todayTT.add(taskBeanF);
                            }
                        } else if (taskBeanF.showRepeatStr.equals("Weekly")) {
                            //周几
                            int weekSe = UIUtils.getWeekOfLong(taskBeanF.chooseDatetime);
                            // Weekly tasks fire on the weekday of their chosen date.
                            if (currentW == weekSe) {
                                todayTT.add(taskBeanF);
                            }
                        } else if (taskBeanF.showRepeatStr.equals("Every weekend")) {
                            //周六周日
                            if (currentW == 1 || currentW == 7) {
                                // Weekdays skip and weekends keep values 1 and 7.
                                todayTT.add(taskBeanF);
                            }
                        } else if (taskBeanF.showRepeatStr.equals("Monthly")) {
                            //每月
                            int wDay = UIUtils.getDayOfLong(taskBeanF.chooseDatetime);
                            // Monthly tasks fire on the chosen day number; when that number
                            // exceeds the month's length they fire on the last day, for example a
                            // series on the 31st fires on the 30th of a 30-day month.
                            if (wDay == currentDayI) {
                                todayTT.add(taskBeanF);
                            } else {
                                //大于在本月的最后一天
                                if (wDay > monthLastDay && currentDayI == monthLastDay) {
                                    todayTT.add(taskBeanF);
                                }
                            }
                        } else if (taskBeanF.showRepeatStr.equals("Yearly")) {
                            //每年
                            int cYear = UIUtils.getYears(taskBeanF.chooseDatetime);
                            // Yearly tasks fire in the chosen month on the chosen day number, with
                            // the same month-end clamp, from the start year on.
                            int wDay = UIUtils.getDayOfLong(taskBeanF.chooseDatetime);
                            int cMon = UIUtils.getMonths(taskBeanF.chooseDatetime);
                            //年份更大并且月份相等
                            if (yearNow >= cYear && monthNow == cMon) {
                                if (wDay == currentDayI) {
                                    todayTT.add(taskBeanF);
                                } else {
                                    //大于在本月的最后一天
                                    if (wDay > monthLastDay && currentDayI == monthLastDay) {
                                        todayTT.add(taskBeanF);
                                    }
                                }
                            }
                        }
                    }
                    //存在结束重复
                } else {
                    // With a series end, the target day must lie between the start day and the
                    // start of the end day, both inclusive.
                    long repEndTime = UIUtils.getDayStart(taskBeanF.repeatEndTime);
                    //任务开始时间大于今日结束时间 || 任务的重复结束时间小于今日开始时间，代表任务的此段时间不存在
                    if (todayTime < chooseT || todayTime > repEndTime) {

                    } else {
                        //每天
                        if (taskBeanF.showRepeatStr.equals("Daily")) {
                            todayTT.add(taskBeanF);
                        } else if (taskBeanF.showRepeatStr.equals("Weekdays")) {
                            //每周5天
                            if (currentW == 1 || currentW == 7) {

                            } else {
                                //不是周六，周日
                                todayTT.add(taskBeanF);
                            }
                        } else if (taskBeanF.showRepeatStr.equals("Weekly")) {
                            //周几
                            int weekSe = UIUtils.getWeekOfLong(taskBeanF.chooseDatetime);
                            if (currentW == weekSe) {
                                todayTT.add(taskBeanF);
                            }
                        } else if (taskBeanF.showRepeatStr.equals("Every weekend")) {
                            //周六周日
                            if (currentW == 1 || currentW == 7) {
                                todayTT.add(taskBeanF);
                            }
                        } else if (taskBeanF.showRepeatStr.equals("Monthly")) {
                            //每月
                            int wDay = UIUtils.getDayOfLong(taskBeanF.chooseDatetime);
                            if (wDay == currentDayI) {
                                todayTT.add(taskBeanF);
                            } else {
                                //大于在本月的最后一天
                                if (wDay > monthLastDay && currentDayI == monthLastDay) {
                                    todayTT.add(taskBeanF);
                                }
                            }
                        } else if (taskBeanF.showRepeatStr.equals("Yearly")) {
                            //每年
                            int cYear = UIUtils.getYears(taskBeanF.chooseDatetime);
                            int wDay = UIUtils.getDayOfLong(taskBeanF.chooseDatetime);
                            int cMon = UIUtils.getMonths(taskBeanF.chooseDatetime);
                            //年份更大并且月份相等
                            if (yearNow >= cYear && monthNow == cMon) {
                                if (wDay == currentDayI) {
                                    todayTT.add(taskBeanF);
                                } else {
                                    //大于在本月的最后一天
                                    if (wDay > monthLastDay && currentDayI == monthLastDay) {
                                        todayTT.add(taskBeanF);
                                    }
                                }
                            }
                        }
                    }
                }


            } else {
                //自定义重复
                //不存在结束重复
                if (taskBeanF.isRepeatEnd == 0) {
                    //只有选中时间不晚于今天的，才计算
                    if (todayTime >= chooseT) {
                        //天
                        if (taskBeanF.selectTypeAll.equals("Day")) {
                            //计算类型
                            long realCount = (chooseT - todayTime);
                            // Custom days: the day distance is non-positive here (start minus
                            // target); it fires when that distance is a multiple of frequenc. With
                            // frequenc 3 a start six days back gives -6, which is shown; seven
                            // days back gives -7 % 3 = -1, which is not.
                            if (Math.round(realCount / 86400.0) % taskBeanF.frequenc == 0) {
                                //需要添加
                                todayTT.add(taskBeanF);
                            }
                        } else {
                            //周
                            if (taskBeanF.selectTypeAll.equals("Week")) {
                                //当前时间和选中时间差的周数，差/（frequenc*7*3600*24），如果等于0则证明需要添加
                                for (int z = 0; z < taskBeanF.weekArry.size(); z++) {
                                    //和当前星期相等
                                    if (currentW == taskBeanF.weekArry.get(z)) {
                                        // Custom weeks: the weekday must be in weekArry and
                                        // UIUtils.canShowWeeks must return 0 for the start date,
                                        // target day and frequenc.
                                        long cShowCC = UIUtils.canShowWeeks(taskBeanF.chooseDatetime, todayTime, taskBeanF.frequenc);
                                        if (cShowCC == 0) {
                                            //需要添加
                                            todayTT.add(taskBeanF);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                //月
                                //now是否为当月最后一天
                                if (taskBeanF.selectTypeAll.equals("Month")) {
                                    // Custom months: the day number must be in monthArry and the
                                    // months since the start a multiple of frequenc.
                                    for (int z = 0; z < taskBeanF.monthArry.size(); z++) {
                                        if (currentDayI == taskBeanF.monthArry.get(z)) {
                                            //当月是否能显示
                                            int cShowCC = UIUtils.betweenMonths(taskBeanF.chooseDatetime, todayTime);
                                            if (cShowCC % taskBeanF.frequenc == 0) {
                                                todayTT.add(taskBeanF);
                                                break;
                                            }
                                        } else {
                                            //选中的日大于本月天数或存在每月最后一天的条件，并且今天是本月最后一天
                                            if (monthLastDay < taskBeanF.monthArry.get(z) || taskBeanF.isLastMonthRepeat == 1) {
                                                // On the month's last day a task also fires when a
                                                // chosen day number is larger than the month's
                                                // length or the month-end option is set, under the
                                                // same month-multiple test.
                                                if (currentDayI == monthLastDay) {
                                                    int cShowCC = UIUtils.betweenMonths(taskBeanF.chooseDatetime, todayTime);
                                                    if (cShowCC % taskBeanF.frequenc == 0) {
                                                        todayTT.add(taskBeanF);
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
                    //存在结束重复
                } else {
                    //自定义重复
                    long repeatEndTime = UIUtils.getDayStart(taskBeanF.repeatEndTime);
                    // Same range check as the non-custom series with an end.
                    if (todayTime < chooseT || todayTime > repeatEndTime) {

                    } else {
                        //任务开始时间大于今日结束时间 || 任务的重复结束时间小于今日开始时间，代表任务的此段时间不存在
                        //天
                        if (taskBeanF.selectTypeAll.equals("Day")) {
                            //计算类型
                            long realCount = (chooseT - todayTime);
                            // Same day-multiple test as above.
                            if (Math.round(realCount / 86400.0) % taskBeanF.frequenc == 0) {
                                //需要添加
                                todayTT.add(taskBeanF);
                            }
                        } else {
                            //周
                            if (taskBeanF.selectTypeAll.equals("Week")) {
                                //当前时间和选中时间差的周数，差/（frequenc*7*3600*24），如果等于0则证明需要添加
                                for (int z = 0; z < taskBeanF.weekArry.size(); z++) {
                                    //和当前星期相等
                                    if (currentW == taskBeanF.weekArry.get(z)) {
                                        // Same weekday and week-step test as above.
                                        long cShowCC = UIUtils.canShowWeeks(taskBeanF.chooseDatetime, todayTime, taskBeanF.frequenc);
                                        if (cShowCC == 0) {
                                            //需要添加
                                            todayTT.add(taskBeanF);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                //月
                                //now是否为当月最后一天
                                if (taskBeanF.selectTypeAll.equals("Month")) {
                                    // Same month-day and month-end tests as above.
                                    for (int z = 0; z < taskBeanF.monthArry.size(); z++) {
                                        if (currentDayI == taskBeanF.monthArry.get(z)) {
                                            //当月是否能显示
                                            int cShowCC = UIUtils.betweenMonths(taskBeanF.chooseDatetime, todayTime);
                                            if (cShowCC % taskBeanF.frequenc == 0) {
                                                todayTT.add(taskBeanF);
                                                break;
                                            }
                                        } else {
                                            //选中的日大于本月天数或存在每月最后一天的条件，并且今天是本月最后一天
                                            if (monthLastDay < taskBeanF.monthArry.get(z) || taskBeanF.isLastMonthRepeat == 1) {
                                                if (currentDayI == monthLastDay) {
                                                    int cShowCC = UIUtils.betweenMonths(taskBeanF.chooseDatetime, todayTime);
                                                    if (cShowCC % taskBeanF.frequenc == 0) {
                                                        todayTT.add(taskBeanF);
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
            }
        }
        return todayTT;
    }

    /**
     * Parses a JSON integer array; null or empty text gives an empty list.
     */
    private List<Integer> getWeekArr(String weekStr) {
        List<Integer> weekList = new ArrayList<>();
        if (weekStr != null && !weekStr.equals("") && !weekStr.isEmpty()) {
            weekList.addAll(GsonUtils.getInstance().fromJson(weekStr, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return weekList;
    }

    /**
     * Parses a JSON integer array of month days; null or empty text gives an empty list.
     */
    private List<Integer> getMonthArr(String monthStr) {
        List<Integer> monthList = new ArrayList<>();
        if (monthStr != null && !monthStr.equals("") && !monthStr.isEmpty()) {
            monthList.addAll(GsonUtils.getInstance().fromJson(monthStr, new TypeToken<ArrayList<Integer>>() {
            }.getType()));
        }
        return monthList;
    }

    /**
     * Parses the JSON tag array into TagBean objects; null or empty text gives an empty list.
     */
    private List<TagBean> getSqTask(String sTask) {
        List<TagBean> sqList = new ArrayList<>();
        if (sTask != null && !sTask.equals("") && !sTask.isEmpty()) {
            sqList.addAll(GsonUtils.getInstance().fromJson(sTask, new TypeToken<ArrayList<TagBean>>() {
            }.getType()));
        }
        return sqList;
    }

    /**
     * Starts the same background reload as readInboxListData; the completed rows are left out
     * later by paixu when isHideCompleted is set.
     */
    private void hideCompleted() {
        todayListRunnable = new TommorListRunnable();
        ThreadManager.getInstance().exeute(todayListRunnable);
    }

    private String getSharedText() {
        //完成的任务从完成数组中找，其他的则为未完成任务
        List<TaskBean> allCom = new ArrayList<>();
        List<TaskBean> unAllCom = new ArrayList<>();
        // Completion is decided the same way as in paixu.
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).isRepeat == 0) {//不是重复任务
                if (taskBeanList.get(i).isCompleted == 1) {
                    allCom.add(taskBeanList.get(i));
                } else {
                    unAllCom.add(taskBeanList.get(i));
                }
            } else {
                boolean findR = findCom(taskBeanList.get(i).comBeanList, taskBeanList.get(i).nextShowTime);
                if (findR) {
                    allCom.add(taskBeanList.get(i));
                } else {
                    unAllCom.add(taskBeanList.get(i));
                }
            }
        }
        String str = "";
        if (unAllCom.size() > 0) {
            str = "Go Todo\n-Incompleted-\n";
        }
        for (int i = 0; i < unAllCom.size(); i++) {
            String stask = unAllCom.get(i).taskName;
            String timeD = "";
            Log.e("ceTagw", "0000p3f= " + unAllCom.get(i).isRepeat);
            // Repeating tasks show their nextShowTime (the end of tomorrow) instead of their first
            // chosen date.
            long denshow = unAllCom.get(i).chooseDatetime;
            if (unAllCom.get(i).isRepeat == 1) {
                denshow = unAllCom.get(i).nextShowTime;
            }
            if (denshow > 0) {
                CalendarDate calendarDateS = UIUtils.timeStampToCD(denshow);
                // The year is written only when the date's year differs from that of a freshly
                // constructed CalendarDate; otherwise the text is month name and day.
                int currentYear = new CalendarDate().getYear();
                String monthsStr = UIUtils.getMonthStr(calendarDateS.getMonth());
                if (calendarDateS.getYear() != currentYear) {
                    //如果不是今年
                    timeD = monthsStr + " " + calendarDateS.getDay() + ", " + calendarDateS.getYear();
                } else {
                    timeD = monthsStr + " " + calendarDateS.getDay();
                }
            }
            if (timeD.length() > 0) {
                str = str + stask + "\n" + timeD + "\n";
            } else {
                str = str + stask + "\n";
            }
        }

        if (allCom.size() > 0) {
            if (unAllCom.size() > 0) {
                str = str + "\n-Completed-\n";
            } else {
                // With no uncompleted tasks the text so far is empty, so the title is written here
                // together with the completed header.
                str = "Go Todo\n-Completed-\n";
            }
        }

        for (int i = 0; i < allCom.size(); i++) {

            String stask = allCom.get(i).taskName;
            long denshow = allCom.get(i).chooseDatetime;
            if (allCom.get(i).isRepeat == 1) {
                denshow = allCom.get(i).nextShowTime;
            }
            String timeD = "";
            if (denshow > 0) {
                CalendarDate calendarDateS = UIUtils.timeStampToCD(denshow);
                int currentYear = new CalendarDate().getYear();
                String monthsStr = UIUtils.getMonthStr(calendarDateS.getMonth());
                if (calendarDateS.getYear() != currentYear) {
                    //如果不是今年
                    timeD = monthsStr + " " + calendarDateS.getDay() + ", " + calendarDateS.getYear();
                } else {
                    timeD = monthsStr + " " + calendarDateS.getDay();
                }
            }
            if (timeD.length() > 0) {

                str = str + stask + "\n" + timeD + "\n";
            } else {
                str = str + stask + "\n";
            }
        }
        return str;
    }

    /**
     * Sends the share text through a chooser; it is shown only when some app can handle a
     * plain-text send, avoiding an ActivityNotFoundException.
     */
    private void shared() {
        String timeSTR = getSharedText();
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.setType("text/plain");//设置分享内容的类型
        share_intent.putExtra(Intent.EXTRA_SUBJECT, "TODO Share");//添加分享内容标题
        share_intent.putExtra(Intent.EXTRA_TEXT, timeSTR);//添加分享内容
        //创建分享的Dialog
        if (share_intent.resolveActivity(getPackageManager()) != null) {
            share_intent = Intent.createChooser(share_intent, "share");
            startActivity(share_intent);
        }
    }

    /**
     * Shows a focusable popup just below the long-pressed row, shifted 50 px right; its delete row
     * is handled in onClick, which uses delTaskBean captured before this call.
     */
    private void showDelPopupWindow(View anchorView, int position) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.tem_copy, null);
        mDelPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mDelPopWindow.setContentView(contentView);
        mDelPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        RelativeLayout rs_del = contentView.findViewById(R.id.task_delete_wi);
        rs_del.setOnClickListener(this);
        mDelPopWindow.showAsDropDown(anchorView, 50, 0);
    }

    /**
     * Opens the multi-select screen for tomorrow, passing tommorTime and the "tommor" marker.
     */
    private void showEditView() {
        mPopWindow.dismiss();
        Intent intent = new Intent(TommorowActivity.this, MulSelectActivity.class);
        intent.putExtra("chooseTime", tommorTime);
        intent.putExtra("isToday", "tommor");
        startActivity(intent);
    }


    /**
     * Shows the "more" menu under the anchor, with either the hide or the show completed row
     * visible to match the current state.
     */
    private void showMorePopupWindow(View anchorView) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.inbox_menu, null);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        RelativeLayout tv1 = contentView.findViewById(R.id.inbox_edit);
        tv2 = contentView.findViewById(R.id.inbox_hide_completed);
        tv3 = contentView.findViewById(R.id.inbox_show_completed);
        RelativeLayout tv4 = contentView.findViewById(R.id.inbox_share);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        if (isHideCompleted) {
            tv3.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.GONE);
        } else {
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.GONE);
        }
        // The content is measured first so the popup can be shifted left by its own width, lining
        // its right side up with the anchor.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth =
                contentView.getMeasuredWidth();    //  获取测量后的宽度

        mPopWindow.showAsDropDown(anchorView, -popupWidth + 10, 0, 5);
    }

    /**
     * Handles the toolbar, menu and delete popup clicks; every branch except delete goes through
     * the same 500 ms debounce as row taps.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tommor_back:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    finish();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.tommor_more:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    showMorePopupWindow(tommor_more);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.tommor_add_inbox:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(TommorowActivity.this, "ADD1_A_TOMORROW");
                    // New tasks created from here start on tomorrow's date through the
                    // application's selected date.
                    CalendarDate calendarDateT = UIUtils.timeStampToCD(tommorTime);
                    myApplication.setSelectDate(calendarDateT);
                    Intent intent = new Intent(TommorowActivity.this, NewTaskActivity.class);
                    startActivity(intent);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.inbox_edit:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(TommorowActivity.this, "TASK1_C_EDIT");
                    mPopWindow.dismiss();
                    showEditView();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.inbox_hide_completed:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(TommorowActivity.this, "TASK1_C_HIDECOMPLETED");
                    mPopWindow.dismiss();
                    // The flag is set before the reload so paixu already leaves completed tasks
                    // out when the results arrive.
                    isHideCompleted = true;
                    myApplication.isHideCompleted = true;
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
                    UIUtils.logEvent(TommorowActivity.this, "TASK1_C_SHOWCOMPLETED");
                    mPopWindow.dismiss();
                    isHideCompleted = false;
                    myApplication.isHideCompleted = false;
                    tv2.setVisibility(View.VISIBLE);
                    tv3.setVisibility(View.GONE);
                    readInboxListData();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.inbox_share:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(TommorowActivity.this, "TASK1_C_SHARE");
                    mPopWindow.dismiss();
                    // Sharing is skipped when the list is empty, which would give an empty text.
                    if (taskBeanList.size() > 0) {
                        shared();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.task_delete_wi:
                // The confirmation dialog deletes the task captured at long-press time.
                mDelPopWindow.dismiss();
                showDeleteDialog(delTaskBean);
                break;
        }
    }
}
