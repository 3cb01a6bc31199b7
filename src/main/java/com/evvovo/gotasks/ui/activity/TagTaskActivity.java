/*
 * Shows the tasks that carry one tag, split into unfinished and finished groups, and lets the user
 * complete, delete, share or hide finished tasks. A load hands one of two runnables to
 * ThreadManager. Each runnable reads the tasks, project and completed tables into shared lists
 * while holding the activity's lock, then posts a message to mhandler. The handler then filters by
 * tagId in shaixuan, attaches completion records and next showing times in filterRepeat, orders
 * the rows in paixu and refreshes the adapter. Completing and deleting write straight to SQLite,
 * setting needSync to 1 on each write, and arm or cancel AlarmManager reminders. initData, called
 * from onResume, builds the adapter and decoration that later loads refresh.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.evvovo.gotasks.ui.adapter.TagListAdapter;
import com.evvovo.gotasks.utils.CreateTimeComparator;
import com.evvovo.gotasks.utils.DeleteDialog;
import com.evvovo.gotasks.utils.InboxDecoration;
import com.evvovo.gotasks.utils.StringEvents;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for its own buttons and for both popup menus, and as the swipe
 * layout's refresh listener, so onClick and onRefresh below handle all of them.
 */
public class TagTaskActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.tagt_top_layout)
    RelativeLayout tagt_top_layout;
    @BindView(R.id.tagt_back)
    ImageView tagt_back;
    @BindView(R.id.tagt_title)
    TextView tagt_title;
    @BindView(R.id.tagt_more)
    ImageView tagt_more;
    @BindView(R.id.tagt_recycle)
    RecyclerView tagt_recycle;
    @BindView(R.id.tagt_add_inbox)
    ImageView tagt_add_inbox;
    @BindView(R.id.tagt_swipe)
    SwipeRefreshLayout tagt_swipe;
    @BindView(R.id.empty_layout_tag)
    RelativeLayout empty_layout;
    @BindView(R.id.empty_img_tag)
    ImageView empty_img;
    @BindView(R.id.empty_text_tag)
    TextView empty_text;


    /**
     * Reassigned and reopened around every read or write, both by the loading runnables and by the
     * methods that save tasks and completion records.
     */
    private SQLiteDatabase database;
    private DBManager manager;
    private UPTimeComparator upTimeComparator;
    private CreateTimeComparator mCTComparator;
    private TaskTimeComparator mTComparator;
    /**
     * Debounce flag. A guarded click sets it, and the duodianm message clears it 500 ms after the
     * latest click, so repeat taps inside that window do nothing.
     */
    private boolean duodianC = false;
    private PopupWindow mPopWindow;
    private PopupWindow mDelPopWindow;
    private LinearLayoutManager linearLayoutManager;
    private TagListAdapter tagListAdapter;
    /**
     * Every undeleted task row from the last runnable, before tag filtering. It is cleared and
     * refilled while the activity's lock is held.
     */
    private List<TaskBean> temBeanList = new ArrayList<>();
    /**
     * Rows shown by the adapter and read by position in the decoration. filterRepeat and paixu
     * refill this same list in place. In hide mode, paixu leaves only unfinished tasks in it.
     */
    private List<TaskBean> taskBeanList = new ArrayList<>();
    /**
     * Tasks from temBeanList that carry tagId. This is the input of filterRepeat.
     */
    private List<TaskBean> taskBeanListAll = new ArrayList<>();
    private List<ProBean> proBeanList = new ArrayList<>();
    private List<TaskBean> completedList = new ArrayList<>();
    private List<TaskBean> unCompletedList = new ArrayList<>();
    /**
     * Every row of the completed table. filterRepeat matches these rows to repeating tasks by
     * taskuuid.
     */
    private List<CompletedBean> completedBeanLisAll = new ArrayList<>();
    /**
     * Group sizes from the last paixu. The decoration returns one of them as the size of the group
     * a row falls in.
     */
    private int completeCount = 0;
    private int unCompleteCount = 0;
    /**
     * When true, loads go through HideRunnable and paixu drops finished tasks. The menu mirrors it
     * into myApplication.isHideCompleted, and onDestroy resets it.
     */
    private boolean isHideCompleted = false;
    private InboxDecoration mDecoration;
    private TaskBean delTaskBean;
    private RelativeLayout tv2, tv3;
    private HideRunnable hideRunnable;
    private InboxListRunnable inboxListRunnable;
    private String tagId = "";
    /**
     * True between onResume and onPause. Sync events trigger a reload only while it is set.
     */
    private boolean misRunning = false;
    private String userIds = "";
    /**
     * Task count for the tag from the last full load. It starts at 1, so until a load sets it,
     * updateAdapterClick and updateAdapter treat the tag as having tasks.
     */
    private int allcount = 1;
    /**
     * Message codes for mhandler. Each one is handled by its own case in handleMessage.
     */
    private static final int duodianm = 1202;
    private static final int task_show_Hidden = 1212;
    private static final int task_show_noHidden = 1215;
    /**
     * Last pending intent built by setRemind. cancelRemind builds its own local one instead of
     * reading this field.
     */
    private PendingIntent pi;
    private DeleteDialog deleteDialog;
    /**
     * Number of unfinished tasks counted by the latest paixu. The update methods use it to pick
     * between the two empty views.
     */
    private int noWanChen = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_task);
        ButterKnife.bind(this);
        // initView registers for EventBus and wires the listeners here. The list itself is built
        // later, in onResume.
        initView();
    }

    /**
     * Runs on the main thread for each StringEvents post. A "sync" message reloads the list with
     * the runnable that matches the current hide mode, but only while the activity is in the
     * foreground. onResume reloads anyway when the activity returns.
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
    protected void onResume() {
        super.onResume();
        misRunning = true;
        // popTips is a one-shot message: it is shown once as a top window and then cleared, so the
        // next resume does not show it again.
        if (myApplication.popTips.length() > 0) {
            TopWindowUtils.show(TagTaskActivity.this, "Moved To: Project " + myApplication.popTips);
            myApplication.popTips = "";
        }
        // initData recreates the layout manager, decoration and adapter on each resume. onPause
        // removed the previous decoration, so headers are not drawn twice.
        initData();
        // The load matches the current mode, so returning from another screen keeps finished tasks
        // hidden if they were hidden before.
        if (isHideCompleted) {
            hideCompleted();
        } else {
            readInboxListData();
        }
        // commit writes the preference synchronously, so the tag id is stored before this method
        // returns.
        editor.putString("tagId", tagId);
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        misRunning = false;
        // Removing the decoration here pairs with initData adding a fresh one in the next
        // onResume.
        tagt_recycle.removeItemDecoration(mDecoration);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the values this screen left in myApplication, so later screens start in show-all
        // mode with no selected date and no tag. It also stops EventBus deliveries to this
        // finished activity.
        myApplication.popTips = "";
        isHideCompleted = false;
        myApplication.isHideCompleted = false;
        myApplication.setSelectDate(null);
        EventBus.getDefault().unregister(this);
        myApplication.mTagBean = null;
    }

    @Override
    public void onRefresh() {
        Log.e("tagTAskActivity", "userIds= " + userIds);
        // The 2000 ms delay keeps the spinner visible. After the delay, a one-off sync job is
        // scheduled only if a user id is stored and myApplication.getSync() returns false. The
        // spinner is stopped in every case. initView already disables the gesture when no user id
        // is stored.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userIds.length() == 0) {

                } else {
                    if (!myApplication.getSync()) {
                        startMyServiceOnce();
                    }
                }
                tagt_swipe.setRefreshing(false);
            }
        }, 2000);
    }

    private void startMyServiceOnce() {
        Log.e("startMyService", "startMyService= ");
        // Builds a one-off JobScheduler job for JobScheduleService under myApplication.onceJobId.
        // The job is not kept across reboots and waits for any network connection. Scheduling
        // again with the same id replaces a job that has not run yet.
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(myApplication.onceJobId, new ComponentName(TagTaskActivity.this, JobScheduleService.class));
        builder.setPersisted(false);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobScheduler.schedule(builder.build());
    }

    private void showMorePopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.inbox_menu, null);
        mPopWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置按钮的点击事件
        RelativeLayout tv1 = contentView.findViewById(R.id.inbox_edit);
        tv1.setOnClickListener(this);
        tv2 = contentView.findViewById(R.id.inbox_hide_completed);
        tv2.setOnClickListener(this);

        tv3 = contentView.findViewById(R.id.inbox_show_completed);
        tv3.setOnClickListener(this);

        RelativeLayout tv4 = contentView.findViewById(R.id.inbox_share);
        tv4.setOnClickListener(this);

        // The menu shows exactly one of the hide and show entries, chosen from isHideCompleted.
        // onClick swaps them when one is picked.
        if (isHideCompleted) {
            tv3.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.GONE);
        } else {
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.GONE);
        }

        // measure(0, 0) measures the content with an unspecified size, which gives its natural
        // width before it is shown. For a 300-pixel menu, xOffInPixels becomes -290, shifting the
        // drop-down left relative to the anchor under Gravity.RIGHT.
        mPopWindow.getContentView().measure(0, 0);
        int popWidth = mPopWindow.getContentView().getMeasuredWidth();
        int xOffInPixels = -popWidth + 10;

        mPopWindow.showAsDropDown(view, xOffInPixels, 0, Gravity.RIGHT);

    }

    /**
     * Opens MulSelectActivity with chooseTime 0 and isToday set to "taglist" as extras.
     */
    private void showEditView() {
        mPopWindow.dismiss();
        Intent intent = new Intent(TagTaskActivity.this, MulSelectActivity.class);
        intent.putExtra("chooseTime", 0);
        intent.putExtra("isToday", "taglist");
        startActivity(intent);
    }

    private void initData() {
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tagt_recycle.setLayoutManager(linearLayoutManager);
        // Classifies each row with the same rule as paixu. A plain task is judged by isCompleted.
        // A repeating task is judged by whether UIUtils.findCom finds a completion record for its
        // nextShowTime. getHeaderName names the row's group, and getSelectStatus returns that
        // group's size. When the list is empty they return "" and -1.
        mDecoration = new InboxDecoration() {
            @Override
            public String getHeaderName(int pos) {
                Log.e("getHeaderName", "getHeaderName pos " + pos);
                if (taskBeanList.size() > 0) {
                    if (taskBeanList.get(pos).isRepeat == 0) {
                        if (taskBeanList.get(pos).isCompleted == 1) {
                            return "Completed";
                        } else {
                            return "Incompleted";
                        }
                    } else {
                        boolean isFindCom = UIUtils.findCom(taskBeanList.get(pos).comBeanList, taskBeanList.get(pos).nextShowTime);
                        if (isFindCom) {
                            return "Completed";
                        } else {
                            return "Incompleted";
                        }
                    }
                } else {
                    return "";
                }
            }

            @Override
            public int getSelectStatus(int pos) {
                if (taskBeanList.size() > 0) {
                    if (taskBeanList.get(pos).isRepeat == 0) {
                        if (taskBeanList.get(pos).isCompleted == 1) {
                            return completeCount;
                        } else {
                            return unCompleteCount;
                        }
                    } else {
                        boolean isFindCom = UIUtils.findCom(taskBeanList.get(pos).comBeanList, taskBeanList.get(pos).nextShowTime);
                        if (isFindCom) {
                            return completeCount;
                        } else {
                            return unCompleteCount;
                        }
                    }
                } else {
                    return -1;
                }
            }
        };
        // Header clicks are accepted but do nothing.
        mDecoration.setOnHeaderClickListener(new InboxDecoration.OnHeaderClickListener() {
            @Override
            public void headerClick(int groupItemPosition) {

            }
        });
        tagt_recycle.addItemDecoration(mDecoration);
        // The adapter receives taskBeanList itself. Until the next resume, loads refill that list
        // and call notifyDataSetChanged instead of creating another adapter.
        tagListAdapter = new TagListAdapter(TagTaskActivity.this, taskBeanList);
        tagt_recycle.setAdapter(tagListAdapter);
        // initEvent must follow the adapter creation, because it sets listeners on the new
        // adapter.
        initEvent();
    }

    /**
     * Splits taskBeanList into unfinished and finished tasks with the same rule as the decoration.
     * It then refills taskBeanList in place with unfinished rows first and finished rows after, or
     * unfinished rows only in hide mode. With five tasks of which two are finished, noWanChen and
     * unCompleteCount become 3, completeCount becomes 2, and the list shows three unfinished rows
     * followed by two finished ones.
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
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).isRepeat == 0) {
                if (taskBeanList.get(i).isCompleted == 1) {
                    completedList.add(taskBeanList.get(i));
                } else {
                    unCompletedList.add(taskBeanList.get(i));
                }
            } else {
                boolean isFindCom = UIUtils.findCom(taskBeanList.get(i).comBeanList, taskBeanList.get(i).nextShowTime);
                if (isFindCom) {
                    completedList.add(taskBeanList.get(i));
                } else {
                    unCompletedList.add(taskBeanList.get(i));
                }
            }
        }
        noWanChen = unCompletedList.size();
        if (taskBeanList != null) {
            taskBeanList.clear();
        } else {
            taskBeanList = new ArrayList<>();
        }
        // Collections.sort is stable. Sorting by mTComparator and then by mCTComparator makes
        // mCTComparator the main order, and rows that tie under it keep their mTComparator order.
        Collections.sort(completedList, mTComparator);
        Collections.sort(completedList, mCTComparator);
        Collections.sort(unCompletedList, mTComparator);
        Collections.sort(unCompletedList, mCTComparator);
        if (isHideCompleted) {
            taskBeanList.addAll(unCompletedList);
        } else {
            taskBeanList.addAll(unCompletedList);
            taskBeanList.addAll(completedList);
        }
        // The counts are taken from the split lists. In hide mode, completeCount therefore still
        // counts finished tasks that are no longer in taskBeanList.
        completeCount = completedList.size();
        unCompleteCount = unCompletedList.size();
    }

    /**
     * Rewrites an existing completion row, found by completedId, with the bean's fields. It stamps
     * a fresh editTime in seconds and sets needSync to 1.
     */
    private void upCompletedBean(CompletedBean completedBean) {
        Log.e("projianche", "4444");
        long nowTime = Calendar.getInstance().getTimeInMillis() / 1000L;
        manager = DBManager.getIntance(TagTaskActivity.this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        cv.put("completeTimeStamp", completedBean.completeTimeStamp);
        cv.put("completeTimeStr", completedBean.completeTimeStr);
        cv.put("editTime", nowTime);
        cv.put("isDelete", completedBean.isDelete);
        cv.put("taskuuid", completedBean.taskuuid);
        cv.put("needSync", 1);
        Log.e("projianche", "9999= " + completedBean.isDelete);
        Log.e("projianche", "1010= " + completedBean.completedId);
        database.update("completed", cv, "completedId = ?", new String[]{completedBean.completedId});
        manager.CloseDb(database);
    }

    /**
     * Inserts a new completion row. Its id joins taskuuid and the completion day string with an
     * underscore: task id "abc" gives "abc_" followed by the yyyy-MM-dd day string. The id is also
     * stored back on the bean, so a later un-completion can update the row by that id.
     */
    private void addCompletedBean(CompletedBean completedBean) {
        long nowTime = Calendar.getInstance().getTimeInMillis() / 1000L;
        String completedId = completedBean.taskuuid + "_" + completedBean.completeTimeStr;
        completedBean.completedId = completedId;
        manager = DBManager.getIntance(TagTaskActivity.this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        cv.put("completeTimeStamp", completedBean.completeTimeStamp);
        cv.put("completeTimeStr", completedBean.completeTimeStr);
        cv.put("editTime", nowTime);
        cv.put("isDelete", completedBean.isDelete);
        cv.put("taskuuid", completedBean.taskuuid);
        cv.put("completedId", completedId);
        cv.put("needSync", 1);
        Log.e("projianche", "5263" + completedId);
        database.insert("completed", null, cv);
        Log.e("projianche", "4896");
        manager.CloseDb(database);
    }

    /**
     * Toggles completion of the row at pscution. A repeating task keeps one completion record per
     * showing day, and toggling flips that record's isDelete flag or creates a new record. A plain
     * task flips isCompleted on its tasks row instead. Both paths end by reordering the list
     * through updateAdapterClick and updating the empty view from the new counts.
     */
    private void clickCompletedBtn(int pscution) {
        Log.e("adapters", "isRepeat= " + taskBeanList.get(pscution).isRepeat);
        if (taskBeanList.get(pscution).isRepeat != 0) {
            Log.e("projianche", "1111");
            Log.e("projianche", "clickisRepeat=" + taskBeanList.get(pscution).isRepeat);
            Log.e("projianche", "comBeanList= " + taskBeanList.get(pscution).comBeanList.size());
            // isFindDiff means a record exists for the day of nextShowTime. isFindSame means that
            // record was live and has just been marked deleted, which undoes the completion.
            boolean isFindDiff = false;
            boolean isFindSame = false;
            for (int i = 0; i < taskBeanList.get(pscution).comBeanList.size(); i++) {
                // The record and the showing are matched by their UIUtils.getDayEnd values, not by
                // raw timestamps.
                if (UIUtils.getDayEnd(taskBeanList.get(pscution).nextShowTime) == UIUtils.getDayEnd(taskBeanList.get(pscution).comBeanList.get(i).completeTimeStamp)) {
                    Log.e("projianche", "2222");
                    isFindDiff = true;
                    if (taskBeanList.get(pscution).comBeanList.get(i).isDelete == 0) {
                        Log.e("projianche", "3333");
                        taskBeanList.get(pscution).comBeanList.get(i).isDelete = 1;
                        upCompletedBean(taskBeanList.get(pscution).comBeanList.get(i));
                        isFindSame = true;
                        break;
                    }
                }
            }

            // Reached when the task was not complete for this showing. Either a deleted record for
            // the day is revived, or a new record is created. nextShowTime is then advanced.
            if (!isFindSame) {
                Log.e("projianche", "5555");
                Log.e("projianche", "6666= " + UIUtils.timeStampToString(taskBeanList.get(pscution).nextShowTime + "", "yyyy-MM_dd"));
                if (isFindDiff) {
                    Log.e("projianche", "8888");
                    for (int i = 0; i < taskBeanList.get(pscution).comBeanList.size(); i++) {
                        if (UIUtils.getDayEnd(taskBeanList.get(pscution).nextShowTime) == UIUtils.getDayEnd(taskBeanList.get(pscution).comBeanList.get(i).completeTimeStamp)) {
                            taskBeanList.get(pscution).comBeanList.get(i).isDelete = 0;
                            upCompletedBean(taskBeanList.get(pscution).comBeanList.get(i));
                            break;
                        }
                    }
                } else {
                    Log.e("projianche", "7777");
                    CompletedBean completedBean = new CompletedBean();
                    // The new record is stamped with the showing time, not the current time, so it
                    // belongs to the day being completed even when the tap happens on another day.
                    completedBean.completeTimeStamp = taskBeanList.get(pscution).nextShowTime;
                    completedBean.completeTimeStr = UIUtils.timeStampToString(taskBeanList.get(pscution).nextShowTime + "", "yyyy-MM-dd");
                    completedBean.taskuuid = taskBeanList.get(pscution).tasksId;
                    completedBean.editTime = Calendar.getInstance().getTimeInMillis() / 1000L;
                    completedBean.isDelete = 0;
                    taskBeanList.get(pscution).comBeanList.add(completedBean);
                    addCompletedBean(completedBean);
                }
                boolean isCustomRepeat2 = taskBeanList.get(pscution).isCustomRepeat != 0;
                boolean isRepeatEnd2 = taskBeanList.get(pscution).isRepeatEnd != 0;
                boolean isLastMonthRepeat2 = taskBeanList.get(pscution).isLastMonthRepeat != 0;
                // getNextManZuTime receives the updated comBeanList, including the new or revived
                // record. The undo branch above leaves nextShowTime unchanged.
                long nextRepeatTime = UIUtils.getNextManZuTime(0,
                        taskBeanList.get(pscution).chooseDatetime,
                        taskBeanList.get(pscution).repeatEndTime,
                        isCustomRepeat2,
                        taskBeanList.get(pscution).showRepeatStr,
                        isRepeatEnd2,
                        taskBeanList.get(pscution).selectTypeAll,
                        taskBeanList.get(pscution).weekArry,
                        taskBeanList.get(pscution).monthArry,
                        isLastMonthRepeat2,
                        taskBeanList.get(pscution).frequenc,
                        taskBeanList.get(pscution).repeatEndCount,
                        taskBeanList.get(pscution).comBeanList,
                        myApplication.weekStart);
                taskBeanList.get(pscution).nextShowTime = nextRepeatTime;
            }
            updateAdapterClick();
            // These counts come from the paixu run inside updateAdapterClick, so they already
            // include this change.
            showEmptyImg(unCompleteCount, completeCount + unCompleteCount);
        } else {
            // A plain task's reminder id is derived from tasksId alone. delNormal cancels the same
            // id when the task is deleted.
            int noyId = UIUtils.getReminderId(taskBeanList.get(pscution).tasksId);
            if (taskBeanList.get(pscution).isCompleted == 0) {
                taskBeanList.get(pscution).isCompleted = 1;
                // Completing a plain task cancels its pending reminder. Un-completing re-arms it
                // below only when the task has a date and reminderTime is not yet past.
                cancelRemind(noyId);
            } else {
                taskBeanList.get(pscution).isCompleted = 0;
                long reminderTime = taskBeanList.get(pscution).reminderTime;
                long dtime = UIUtils.getCurTimeNoS();
                if (taskBeanList.get(pscution).chooseDatetime > 0) {
                    CalendarDate calendarDate = UIUtils.timeStampToCD(taskBeanList.get(pscution).chooseDatetime);
                    String monthStr = UIUtils.getMonthStr(calendarDate.getMonth());
                    String todoHour = "";
                    if (taskBeanList.get(pscution).isChooseTime == 1) {
                        if (myApplication.getIs12_24tf() == 0) {
                            todoHour = UIUtils.timeStampToString(taskBeanList.get(pscution).chooseDatetime + "", "HH:mm");
                        } else {
                            todoHour = UIUtils.timeStampToStringAM(taskBeanList.get(pscution).chooseDatetime + "", "hh:mm a");
                        }
                    }
                    String timeS = "";
                    if (todoHour.length() == 0) {
                        // timeS is the notification text: month name, day and year, plus the time
                        // when the task has one. The time uses HH:mm or hh:mm a depending on
                        // getIs12_24tf().
                        timeS = monthStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear();
                    } else {
                        timeS = monthStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear() + ", " + todoHour;
                    }
                    if (reminderTime >= dtime) {
                        // reminderTime is stored in seconds, but AlarmManager expects
                        // milliseconds.
                        setRemind(reminderTime * 1000L, noyId, timeS, taskBeanList.get(pscution).taskName);
                    }
                }
            }
            // Only the plain-task path writes the tasks row. The repeating path has already
            // written the completed table.
            saveTask(taskBeanList.get(pscution));
            updateAdapterClick();
            showEmptyImg(unCompleteCount, completeCount + unCompleteCount);
        }
    }

    private void initEvent() {
        // A long press stores the row's task in delTaskBean. The popup's delete entry later passes
        // it to the confirmation dialog.
        tagListAdapter.setOnItemLongClick(new TagListAdapter.OnItemLongClick() {
            @Override
            public void OnItemLongClick(View view, int position) {
                delTaskBean = new TaskBean();
                delTaskBean = taskBeanList.get(position);
                showDelPopupWindow(view, position);
            }
        });
        tagListAdapter.setOnItemClick(new TagListAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    // The check button toggles completion directly. Any other tap on the row opens
                    // TaskDetailActivity, guarded by the same 500 ms debounce as the buttons.
                    case R.id.task_choose_btn2:
                        Log.e("adapters", "task_choose_btn");
                        clickCompletedBtn(position);
                        break;
                    default:
                        mhandler.removeMessages(duodianm);
                        if (!duodianC) {
                            duodianC = true;
                            Intent intent = new Intent(TagTaskActivity.this, TaskDetailActivity.class);
                            intent.putExtra("taskId", taskBeanList.get(position).tasksId);
                            // The detail screen receives the task id as an extra and the showing
                            // time through myApplication.clickDateTime.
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
     * Created while the activity is constructed on the main thread, so the runnables' messages are
     * handled on the main thread, where the adapter's list is rebuilt. task_show_Hidden comes from
     * HideRunnable, and task_show_noHidden comes from InboxListRunnable.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case duodianm:
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
                case task_show_Hidden:
                    removeMessages(task_show_Hidden);
                    updateAdapter();
                    break;
                case task_show_noHidden:
                    removeMessages(task_show_noHidden);
                    updateAdapterAll();
                    break;
            }
        }
    };

    /**
     * Chooses between two empty states. In hide mode, a tag with tasks but none unfinished shows
     * the empty art with R.string.empty, and a tag with no tasks shows empty1. In show mode, only
     * a tag with no tasks shows empty1. For example, in hide mode the counts (0, 4) show empty,
     * (0, 0) show empty1, and (2, 4) hide the view.
     */
    private void showEmptyImg(int unCompleteCount, int allCount) {
        if (isHideCompleted) {
            if (allCount > 0) {
                if (unCompleteCount == 0) {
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
            if (allCount == 0) {
                empty_layout.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.mipmap.empty1);
                empty_text.setText(R.string.empty1);
            } else {
                empty_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds a PendingIntent with the same target, action and request code as setRemind.
     * PendingIntent matching ignores extras, so this one matches the alarm set earlier and lets
     * AlarmManager cancel it. The PendingIntent itself is then cancelled too.
     */
    private void cancelRemind(int notyId) {

        Log.e("cancelRemind", "cancelRemindID= " + notyId);
        Intent intent = new Intent(TagTaskActivity.this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        PendingIntent pi;
        // From API 31 on, a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE on
        // that branch.
        if (Build.VERSION.SDK_INT >= 31) {
            pi = PendingIntent.getBroadcast(TagTaskActivity.this, notyId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getBroadcast(TagTaskActivity.this, notyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pi);
        pi.cancel();
    }

    /**
     * Arms a one-shot RTC_WAKEUP alarm at remindTIme, in milliseconds. The alarm broadcasts to
     * AlarmReceiver with the time text, task name and notification id as extras. The request code
     * is notyId and FLAG_UPDATE_CURRENT is set, so arming the same id again replaces the extras
     * and the earlier alarm instead of adding a second one.
     */
    private void setRemind(long remindTIme, int notyId, String timeS, String reminderInfoStr) {
        Log.e("setRemind", "setnotyId= " + notyId);
        Intent intent = new Intent(TagTaskActivity.this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        intent.putExtra("taskTime", timeS);
        intent.putExtra("remindTaskName", reminderInfoStr);
        intent.putExtra("todoNotyId", notyId);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (Build.VERSION.SDK_INT >= 31) {
            pi = PendingIntent.getBroadcast(TagTaskActivity.this, notyId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getBroadcast(TagTaskActivity.this, notyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, remindTIme, pi);
    }

    /**
     * The three comparators must exist before the first paixu or filterRepeat runs. Registration
     * is guarded because EventBus rejects a second registration of the same subscriber.
     */
    private void initView() {
        mCTComparator = new CreateTimeComparator();
        mTComparator = new TaskTimeComparator();
        upTimeComparator = new UPTimeComparator();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tagId = getIntent().getStringExtra("tagId");
        tagt_back.setOnClickListener(this);
        tagt_more.setOnClickListener(this);
        tagt_add_inbox.setOnClickListener(this);
        tagt_swipe.setOnRefreshListener(this);
        if (myApplication.mTagBean != null) {
            String titleName = myApplication.mTagBean.tagName;
            // Titles longer than 15 characters are cut to their first 14 plus "...", so a
            // 20-character tag name shows as 17 characters.
            if (myApplication.mTagBean.tagName.length() > 15) {
                titleName = myApplication.mTagBean.tagName.substring(0, 14) + "...";
            }
            tagt_title.setText(titleName);
        }
        userIds = preferences.getString("userId", "");
        // Pull-to-refresh is enabled only when a user id is stored, matching onRefresh, which
        // schedules nothing when the id is empty.
        if (userIds.length() == 0) {
            tagt_swipe.setEnabled(false);
        } else {
            tagt_swipe.setEnabled(true);
        }
    }

    /**
     * Asks for confirmation before deleting. Only the yes button calls deleteTask, and both
     * buttons dismiss the dialog first.
     */
    private void showDeleteDialog(TaskBean taskBean) {
        deleteDialog = new DeleteDialog(TagTaskActivity.this);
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
     * Returns the next occurrence after the day of basetime, in seconds, using
     * UIUtils.getDayEnd(basetime) as the day anchor and 86400 seconds per day. Preset rules are
     * chosen by showRepeatStr; custom rules are chosen by selectTypeAll, with frequenc as the
     * interval. It returns 0 when basetime is not positive, when no branch matches the rule
     * string, or when the candidate lies past repeatEndTime while isRepeatEnd is set.
     */
    private long getNextRepeatTime2(long basetime,
                                    long repeatEndTime,
                                    boolean isCustomRepeat,
                                    String showRepeatStr,
                                    boolean isRepeatEnd,
                                    String selectTypeAll,
                                    List<Integer> weekArry,
                                    List<Integer> monthArry,
                                    boolean isLastMonthRepeat,
                                    int frequenc) {

        long nextRepeatTime = 0;
        long dayStart = UIUtils.getDayEnd(basetime);
        long dtime = Calendar.getInstance().getTimeInMillis() / 1000L;
        long dayNow = UIUtils.getDayEnd(dtime);
        if (basetime > 0) {

            if (!isCustomRepeat) {//不是自定义模式

                // Daily adds one day to the anchor: anchor T gives T + 86400. When an end is set
                // and that value passes repeatEndTime, the method falls through to return 0.
                if (showRepeatStr.equals("Daily")) {//每天
                    nextRepeatTime = dayStart + 24 * 3600;
                    if (isRepeatEnd) {
                        if (nextRepeatTime > repeatEndTime) {

                        } else {
                            return nextRepeatTime;
                        }
                    } else {
                        return nextRepeatTime;
                    }
                } else if (showRepeatStr.equals("Weekdays")) {//Weekdays

                    // The condition i < j always holds because both counters advance together, so
                    // the walk ends only at a break or return. Each step tests the day i days
                    // after the anchor and skips weekday numbers 1 and 7. For an anchor on a
                    // Friday (6), i = 1 is Saturday (7) and i = 2 is Sunday (1), so the result is
                    // the anchor plus 3 × 86400.
                    for (int i = 1, j = 2; i < j; i++, j++) {
                        long basetime2 = dayStart + i * 24 * 3600;
                        // With an end set, the walk returns 0 as soon as a candidate day passes
                        // repeatEndTime, before its weekday is tested.
                        if (isRepeatEnd) {
                            if (basetime2 > repeatEndTime) {
                                return 0;
                            } else {
                                int xingqi = UIUtils.getWeekOfLong(basetime2);
                                if (xingqi == 1 || xingqi == 7) {
                                    j++;
                                } else {
                                    nextRepeatTime = basetime2;
                                    break;
                                }
                            }
                        } else {
                            int xingqi = UIUtils.getWeekOfLong(basetime2);
                            if (xingqi == 1 || xingqi == 7) {
                                j++;
                            } else {
                                nextRepeatTime = basetime2;
                                break;
                            }
                        }
                    }
                    Log.e("newTask", "basetime2= " + UIUtils.timeStampToString(nextRepeatTime + "", "yyyy-MM-dd HH:mm"));
                    return nextRepeatTime;

                } else if (showRepeatStr.equals("Weekly")) {
                    // Weekly adds seven days, 604800 seconds, to the anchor.
                    nextRepeatTime = dayStart + 7 * 24 * 3600;
                    if (isRepeatEnd) {
                        if (nextRepeatTime > repeatEndTime) {

                        } else {
                            Log.e("getRepeatEndTimeFromCount", "basetime234= " + nextRepeatTime);
                            return nextRepeatTime;
                        }
                    } else {
                        Log.e("getRepeatEndTimeFromCount", "basetime234= " + nextRepeatTime);
                        return nextRepeatTime;
                    }
                } else if (showRepeatStr.equals("Every weekend")) {

                    // Mirrors the weekday walk: days numbered 2 through 6 are skipped, so the
                    // result is the next day numbered 1 or 7. From a Thursday (5) anchor, that is
                    // the Saturday two days later.
                    for (int i = 1, j = 2; i < j; i++, j++) {
                        long basetime2 = dayStart + i * 24 * 3600;
                        if (isRepeatEnd) {
                            if (basetime2 > repeatEndTime) {
                                return 0;
                            } else {
                                int xingqi = UIUtils.getWeekOfLong(basetime2);
                                if (xingqi == 2 || xingqi == 3 || xingqi == 4 || xingqi == 5 || xingqi == 6) {
                                    j++;
                                } else {
                                    nextRepeatTime = basetime2;
                                    break;
                                }
                            }
                        } else {
                            int xingqi = UIUtils.getWeekOfLong(basetime2);
                            if (xingqi == 2 || xingqi == 3 || xingqi == 4 || xingqi == 5 || xingqi == 6) {
                                j++;
                            } else {
                                nextRepeatTime = basetime2;
                                break;
                            }
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime213= " + nextRepeatTime);
                    return nextRepeatTime;
                } else if (showRepeatStr.equals("Monthly")) {
                    // Monthly and Yearly delegate the calendar arithmetic to UIUtils.getAfterMonth
                    // and getAfterYear with a step of one, then apply the same end check.
                    nextRepeatTime = UIUtils.getAfterMonth(dayStart, 1);
                    if (isRepeatEnd) {
                        if (nextRepeatTime > repeatEndTime) {

                        } else {
                            Log.e("getRepeatEndTimeFromCount", "basetime212= " + nextRepeatTime);
                            return nextRepeatTime;
                        }
                    } else {
                        Log.e("getRepeatEndTimeFromCount", "basetime212= " + nextRepeatTime);
                        return nextRepeatTime;
                    }
                } else if (showRepeatStr.equals("Yearly")) {
                    nextRepeatTime = UIUtils.getAfterYear(dayStart, 1);
                    if (isRepeatEnd) {
                        if (nextRepeatTime > repeatEndTime) {

                        } else {
                            Log.e("getRepeatEndTimeFromCount", "basetime21= " + nextRepeatTime);
                            return nextRepeatTime;
                        }
                    } else {
                        Log.e("getRepeatEndTimeFromCount", "basetime21= " + nextRepeatTime);
                        return nextRepeatTime;
                    }
                }

            } else {
                if (selectTypeAll.equals("Day")) {
                    // A custom day rule steps frequenc days at once: frequenc 3 from anchor T
                    // gives T + 259200.
                    nextRepeatTime = dayStart + frequenc * 24 * 3600;
                    if (isRepeatEnd) {
                        if (nextRepeatTime > repeatEndTime) {

                        } else {
                            Log.e("getRepeatEndTimeFromCount", "basetime24= " + nextRepeatTime);
                            return nextRepeatTime;
                        }
                    } else {
                        Log.e("getRepeatEndTimeFromCount", "basetime24= " + nextRepeatTime);
                        return nextRepeatTime;
                    }
                } else if (selectTypeAll.equals("Week")) {
                    //weekArry 星期集合   1-7 星期日-星期六
                    //frequenc 每周

                    int xingQi = UIUtils.getWeekOfLong(dayStart);//当前星期

                    // Walks forward day by day. A candidate counts only if its weekday is in
                    // weekArry and its week is a multiple of frequenc weeks from the anchor's
                    // week. To measure that, the code takes the candidate's week from getWeekBegin
                    // with myApplication.weekStart and finds the day in it that shares the
                    // anchor's weekday. That day's distance from the anchor in whole weeks is xxc.
                    // With frequenc 2, days in the anchor's own week give xxc 0 and pass, days a
                    // week later give 1 and are skipped, and days two weeks later give 2 and pass.
                    long startweekend = dayStart;

                    for (int i = 1, j = 2; i < j; i++, j++) {
                        long basetime2 = dayStart + i * 24 * 3600;
                        if (isRepeatEnd) {
                            if (basetime2 > repeatEndTime) {
                                // With an end set, passing repeatEndTime leaves the loop, and the
                                // method returns 0.
                                break;
                            } else {
                                int k = UIUtils.getWeekOfLong(basetime2);
                                for (int m = 0; m < weekArry.size(); m++) {
                                    if (k == weekArry.get(m)) {
                                        long weekstart = UIUtils.getWeekBegin(basetime2, myApplication.weekStart);
                                        long weekend = UIUtils.getDayEnd(weekstart);

                                        for (int n = 0; n < 7; n++) {
                                            long timeN = weekend + n * 24 * 3600;
                                            int jxing = UIUtils.getWeekOfLong(timeN);
                                            if (jxing == xingQi) {
                                                startweekend = timeN;
                                                break;
                                            }
                                        }
                                        int xxc = (int) ((startweekend - dayStart) / (7 * 24 * 3600));//第几周
                                        if (xxc % frequenc == 0) {
                                            nextRepeatTime = basetime2;
                                            return nextRepeatTime;
                                        } else {
                                            j++;
                                        }
                                    } else {
                                        j++;
                                    }
                                }
                            }
                        } else {
                            int k = UIUtils.getWeekOfLong(basetime2);
                            for (int m = 0; m < weekArry.size(); m++) {
                                if (k == weekArry.get(m)) {

                                    long weekstart = UIUtils.getWeekBegin(basetime2, myApplication.weekStart);

                                    long weekend = UIUtils.getDayEnd(weekstart);
                                    for (int n = 0; n < 7; n++) {
                                        long timeN = weekend + n * 24 * 3600;
                                        int jxing = UIUtils.getWeekOfLong(timeN);
                                        if (jxing == xingQi) {
                                            startweekend = timeN;
                                            break;
                                        }
                                    }
                                    int xxc = (int) ((startweekend - dayStart) / (7 * 24 * 3600));//第几周
                                    if (xxc % frequenc == 0) {
                                        nextRepeatTime = basetime2;
                                        return nextRepeatTime;
                                    } else {
                                        j++;
                                    }
                                } else {
                                    j++;
                                }
                            }

                        }
                    }
                } else if (selectTypeAll.equals("Month")) {
                    Log.e("getNextMonth", "getnextrepettime= Month");
                    // monthEnd tracks the last day of the month being scanned, and days are walked
                    // from the anchor. The match test differs with isLastMonthRepeat, and the
                    // bounded and unbounded branches below repeat the same steps apart from the
                    // end check.
                    long monthEnd = UIUtils.getDayEnd(UIUtils.getMonthLastDay(dayStart));//这个月最后一天
                    for (int i = 1, j = 2; i < j; i++, j++) {
                        Log.e("getNextMonth", "repeatEndTime22= ");
                        long basetime2 = dayStart + i * 24 * 3600;
                        Log.e("getNextMonth", "end= " + basetime2 + "   " + UIUtils.timeStampToString(basetime2 + "", "MMM dd, yyyy HH:mm:ss"));
                        Log.e("getNextMonth", "isRepeatEnd= " + isRepeatEnd);
                        if (isRepeatEnd) {
                            Log.e("getNextMonth", "isRepeatEnd start");
                            if (basetime2 > repeatEndTime) {
                                break;
                            } else {
                                int monthlastDay = UIUtils.getDayOfLong(monthEnd);//月末日期
                                int day = UIUtils.getDayOfLong(basetime2);//当天日期
                                Log.e("getNextMonth", "monthEnd1= " + monthEnd + "   " + UIUtils.timeStampToString(monthEnd + "", "MMM dd, yyyy HH:mm:ss"));
                                // Once a candidate passes monthEnd, the scan jumps to the first
                                // day of the month returned by
                                // UIUtils.getNextMonthLastDay(monthEnd, frequenc + 1). i is reset
                                // to that day's distance from the anchor in days, so the walk
                                // continues from that month's first day.
                                if (basetime2 > monthEnd) {
                                    monthEnd = UIUtils.getNextMonthLastDay(monthEnd, frequenc + 1);
                                    basetime2 = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(monthEnd));
                                    int wwn = (int) (basetime2 - dayStart) / (24 * 3600);

                                    i = wwn;
                                    j = i + 1;
                                    monthlastDay = UIUtils.getDayOfLong(monthEnd);//月末日期
                                    day = UIUtils.getDayOfLong(basetime2);//当天日期

                                    Log.e("getNextMonth", "wwn= " + wwn);
                                    Log.e("getNextMonth", "wwi= " + i);
                                    Log.e("getNextMonth", "cc= " + j);

                                    Log.e("getNextMonth", "monthStartEnd= " + basetime2 + "   " + UIUtils.timeStampToString(basetime2 + "", "MMM dd, yyyy HH:mm:ss"));
                                    Log.e("getNextMonth", "basetime= " + dayStart + "   " + UIUtils.timeStampToString(dayStart + "", "MMM dd, yyyy HH:mm:ss"));
                                    Log.e("getNextMonth", "monthEnd= " + monthEnd + "   " + UIUtils.timeStampToString(monthEnd + "", "MMM dd, yyyy HH:mm:ss"));
                                }
                                // With isLastMonthRepeat, a day matches if its day of month is in
                                // monthArry. The month's last day also matches when its number is
                                // not already listed. With monthArry {15} in a 30-day month, both
                                // the 15th and the 30th match; with {31}, a 30-day month matches
                                // on the 30th.
                                if (isLastMonthRepeat) {
                                    boolean isFindSame = false;
                                    for (int k = 0; k < monthArry.size(); k++) {
                                        if (monthlastDay == monthArry.get(k)) {
                                            isFindSame = true;
                                        }
                                        if (day == monthArry.get(k)) {
                                            nextRepeatTime = basetime2;
                                            return nextRepeatTime;
                                        }
                                    }
                                    if (!isFindSame) {
                                        if (day == monthlastDay) {
                                            nextRepeatTime = basetime2;
                                            return nextRepeatTime;
                                        }
                                    }
                                } else {
                                    // Without that flag only listed days match, so a listed 31
                                    // never matches in a shorter month.
                                    for (int k = 0; k < monthArry.size(); k++) {
                                        Log.e("getNextMonth", "monthArry.get(j)= " + String.valueOf(monthArry.get(k)));
                                        Log.e("getNextMonth", "days= " + day);
                                        if (day == monthArry.get(k)) {
                                            nextRepeatTime = basetime2;
                                            return nextRepeatTime;
                                        }
                                    }
                                }
                                j++;
                            }
                        } else {
                            // Same month jump and day matching as the bounded branch above,
                            // without the end check.
                            Log.e("getNextMonth", "isRepeatEnd 2222");
                            int monthlastDay = UIUtils.getDayOfLong(monthEnd);//月末日期
                            int day = UIUtils.getDayOfLong(basetime2);//当天日期
                            Log.e("getNextMonth", "monthEnd1= " + monthEnd + "   " + UIUtils.timeStampToString(monthEnd + "", "MMM dd, yyyy HH:mm:ss"));
                            if (basetime2 > monthEnd) {
                                monthEnd = UIUtils.getNextMonthLastDay(monthEnd, frequenc + 1);
                                basetime2 = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(monthEnd));
                                int wwn2 = (int) (basetime2 - dayStart) / (24 * 3600);

                                i = wwn2;
                                j = i + 1;
                                monthlastDay = UIUtils.getDayOfLong(monthEnd);//月末日期
                                day = UIUtils.getDayOfLong(basetime2);//当天日期

                                Log.e("getNextMonth", "www2n= " + wwn2);
                                Log.e("getNextMonth", "www2i= " + i);
                                Log.e("getNextMonth", "www2cc= " + j);
                                Log.e("getNextMonth", "monthStartEnd= " + basetime2 + "   " + UIUtils.timeStampToString(basetime2 + "", "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "basetime= " + dayStart + "   " + UIUtils.timeStampToString(dayStart + "", "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "monthEnd= " + monthEnd + "   " + UIUtils.timeStampToString(monthEnd + "", "MMM dd, yyyy HH:mm:ss"));
                            }

                            if (isLastMonthRepeat) {
                                Log.e("getNextMonth", "isLastMonthRepeat= start");
                                boolean isFindSame = false;
                                for (int k = 0; k < monthArry.size(); k++) {
                                    if (monthlastDay == monthArry.get(k)) {
                                        isFindSame = true;
                                    }

                                    if (day == monthArry.get(k)) {
                                        nextRepeatTime = basetime2;
                                        return nextRepeatTime;
                                    }
                                }
                                if (!isFindSame) {
                                    if (day == monthlastDay) {
                                        nextRepeatTime = basetime2;
                                        return nextRepeatTime;
                                    }
                                }
                                j++;
                            } else {
                                Log.e("getNextMonth", "isLastMonthRepeat2= start");
                                Log.e("getNextMonth", "days= " + day);
                                for (int k = 0; k < monthArry.size(); k++) {
                                    if (day == monthArry.get(k)) {
                                        Log.e("getNextMonth", "monthArry.get(j)= " + String.valueOf(monthArry.get(k)));
                                        nextRepeatTime = basetime2;
                                        return nextRepeatTime;
                                    }
                                }
                                j++;
                                Log.e("getNextMonth", "cc= " + j);
                                Log.e("getNextMonth", "i= " + i);

                            }
                        }
                    }
                }
            }
        }
        // Reached for an unrecognised rule, a non-positive basetime, or a branch whose candidate
        // passed repeatEndTime.
        return 0;
    }

    /**
     * Builds the showing time for an occurrence day. When isChooseTime is 1, it joins the
     * yyyy-MM-dd of nextShowTime with the task's HH:mm from chooseDatetime, so a task at 08:30
     * gives that day at 08:30. Otherwise it parses the date alone. A non-positive nextShowTime
     * gives 0.
     */
    private long getSingleTimePre(long nextShowTime, TaskBean taskBean) {
        String tastTime = UIUtils.timeStampToString(taskBean.chooseDatetime + "", "HH:mm");
        long nexttime1 = 0;
        if (nextShowTime > 0) {
            String date = UIUtils.timeStampToString(nextShowTime + "", "yyyy-MM-dd");
            if (taskBean.isChooseTime == 1) {
                nexttime1 = UIUtils.StringTotimeStamp(date + " " + tastTime, "yyyy-MM-dd HH:mm");
            } else {
                nexttime1 = UIUtils.StringTotimeStamp(date, "yyyy-MM-dd");
            }
        }
        return nexttime1;
    }

    /**
     * Turns an occurrence day and the task's reminder option into a reminder timestamp in seconds.
     * When the task has a time, the day is first rebuilt with tastTime. All-day options are
     * offsets from the parsed date: 9 AM adds 32400 and 6 PM adds 64800. The day-before options
     * first subtract 86400, so the day before at 9 AM is the date minus 54000. Timed options
     * subtract from the occurrence; 30 minutes before subtracts 1800.
     */
    private long jisuanNextRepeatRemindTime(long nextRepeatTime, boolean isChooseTime, String tastTime, String remainderInfoStr) {

        long remindFinalTime = 0;
        if (nextRepeatTime > 0) {
            String date = UIUtils.timeStampToString(nextRepeatTime + "", "yyyy-MM-dd");
            if (isChooseTime) {
                date = date + " " + tastTime;
                nextRepeatTime = UIUtils.StringTotimeStamp(date, "yyyy-MM-dd HH:mm");
            } else {
                nextRepeatTime = UIUtils.StringTotimeStamp(date, "yyyy-MM-dd");
            }
            // A null option gives the occurrence time itself. "", "None" and any unlisted option
            // give 0, as does a non-positive nextRepeatTime. Option strings must match exactly,
            // including "1 days before(6PM)" with no space before PM.
            if (remainderInfoStr != null) {
                if (!isChooseTime) {
                    if (remainderInfoStr.equals("") || remainderInfoStr.equals("None")) {

                    } else if (remainderInfoStr.equals("On day of event(9 AM)")) {
                        //当天 9点
                        long basetime = UIUtils.StringTotimeStamp(date, "yyyy-MM-dd");
                        return basetime + 9 * 3600;
                    } else if (remainderInfoStr.equals("On day of event(6 PM)")) {
                        //当天 18点
                        long basetime = UIUtils.StringTotimeStamp(date, "yyyy-MM-dd");
                        return basetime + 18 * 3600;
                    } else if (remainderInfoStr.equals("1 days before(9 AM)")) {
                        //前一天 9
                        long basetime = UIUtils.StringTotimeStamp(date, "yyyy-MM-dd") - 24 * 3600;
                        return basetime + 9 * 3600;
                    } else if (remainderInfoStr.equals("1 days before(6PM)")) {
                        //前一天 18点
                        long basetime = UIUtils.StringTotimeStamp(date, "yyyy-MM-dd") - 24 * 3600;
                        return basetime + 18 * 3600;
                    } else {

                    }
                } else {
                    if (remainderInfoStr.equals("") || remainderInfoStr.equals("None")) {

                    } else {
                        if (remainderInfoStr.equals("On time")) {
                            return nextRepeatTime;
                        } else if (remainderInfoStr.equals("5 minutes before")) {
                            remindFinalTime = nextRepeatTime - 5 * 60;
                        } else if (remainderInfoStr.equals("10 minutes before")) {
                            remindFinalTime = nextRepeatTime - 10 * 60;
                        } else if (remainderInfoStr.equals("15 minutes before")) {
                            remindFinalTime = nextRepeatTime - 15 * 60;
                        } else if (remainderInfoStr.equals("30 minutes before")) {
                            remindFinalTime = nextRepeatTime - 30 * 60;
                        } else if (remainderInfoStr.equals("1 hours before")) {
                            remindFinalTime = nextRepeatTime - 60 * 60;
                        } else if (remainderInfoStr.equals("2 hours before")) {
                            remindFinalTime = nextRepeatTime - 2 * 60 * 60;
                        } else if (remainderInfoStr.equals("1 days before")) {
                            remindFinalTime = nextRepeatTime - 24 * 60 * 60;
                        }
                    }
                }
            } else {
                remindFinalTime = nextRepeatTime;
            }
        }
        return remindFinalTime;
    }

    /**
     * 计算提醒时间
     */
    private void jisuanRemind() {
        // Builds the base time from myApplication's selected date, plus mtime when isChooseTime is
        // set. It writes myApplication.remindTime using the same option table as
        // jisuanNextRepeatRemindTime. "" and "None" set 0; an unknown option or a null remindStr
        // leaves remindTime as it was.
        long basetime = 0;
        String dateStr = "";
        if (myApplication.isChooseTime) {
            dateStr = myApplication.getSelectDate() + " " + myApplication.mtime;
            basetime = UIUtils.StringTotimeStamp(dateStr, "yyyy-MM-dd HH:mm");
        } else {
            if (myApplication.getSelectDate() != null) {
                dateStr = myApplication.getSelectDate() + "";
                basetime = UIUtils.StringTotimeStamp(dateStr, "yyyy-MM-dd");
            }
        }
        if (myApplication.remindStr != null) {
            if (myApplication.isChooseTime) {
                if (myApplication.remindStr.equals("")) {
                    myApplication.remindTime = 0;
                } else {
                    if (myApplication.remindStr.equals("None")) {
                        myApplication.remindTime = 0;
                    } else if (myApplication.remindStr.equals("On time")) {
                        myApplication.remindTime = basetime;
                    } else if (myApplication.remindStr.equals("5 minutes before")) {
                        myApplication.remindTime = basetime - 5 * 60;
                    } else if (myApplication.remindStr.equals("10 minutes before")) {
                        myApplication.remindTime = basetime - 10 * 60;
                    } else if (myApplication.remindStr.equals("15 minutes before")) {
                        myApplication.remindTime = basetime - 15 * 60;
                    } else if (myApplication.remindStr.equals("30 minutes before")) {
                        myApplication.remindTime = basetime - 30 * 60;
                    } else if (myApplication.remindStr.equals("1 hours before")) {
                        myApplication.remindTime = basetime - 60 * 60;
                    } else if (myApplication.remindStr.equals("2 hours before")) {
                        myApplication.remindTime = basetime - 2 * 3600;
                    } else if (myApplication.remindStr.equals("1 days before")) {
                        myApplication.remindTime = basetime - 24 * 3600;
                    }
                }
            } else {
                if (myApplication.remindStr.equals("")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("None")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("On day of event(9 AM)")) {
                    //当天 9点
                    myApplication.remindTime = UIUtils.StringTotimeStamp(dateStr, "yyyy-MM-dd") + 9 * 3600;
                } else if (myApplication.remindStr.equals("On day of event(6 PM)")) {
                    //当天 18点
                    myApplication.remindTime = UIUtils.StringTotimeStamp(dateStr, "yyyy-MM-dd") + 18 * 3600;
                } else if (myApplication.remindStr.equals("1 days before(9 AM)")) {
                    //前一天 9
                    myApplication.remindTime = UIUtils.StringTotimeStamp(dateStr, "yyyy-MM-dd") - 24 * 3600 + 9 * 3600;
                } else if (myApplication.remindStr.equals("1 days before(6PM)")) {
                    //前一天 18点
                    myApplication.remindTime = UIUtils.StringTotimeStamp(dateStr, "yyyy-MM-dd") - 24 * 3600 + 18 * 3600;
                } else {

                }
            }

        }
    }

    /**
     * Deletes a task by setting isDelete to 1 rather than removing the row, with needSync 1 and a
     * new editTime. It then cancels the task's own reminder id and three per-occurrence ids, each
     * built from tasksId, then 0, 1 or 2, then "1". saveHistory arms these same ids. Finally it
     * reloads the list in the current mode.
     */
    private void delNormal(TaskBean taskBean) {
        long nowTime = Calendar.getInstance().getTimeInMillis() / 1000L;
        manager = DBManager.getIntance(TagTaskActivity.this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        cv.put("isDelete", 1);
        cv.put("editTime", nowTime);
        cv.put("needSync", 1);
        database.update("tasks", cv, "tasksId = ?", new String[]{taskBean.tasksId});
        manager.CloseDb(database);
        cancelRemind(UIUtils.getReminderId(taskBean.tasksId));
        // For tasksId "t", the loop cancels the ids derived from "t01", "t11" and "t21".
        for (int k = 0; k < 3; k++) cancelRemind(UIUtils.getReminderId(taskBean.tasksId + k + "1"));
        if (isHideCompleted) {
            hideCompleted();
        } else {
            readInboxListData();
        }
    }

    /**
     * Ends a repeating series the day before nowStartDay instead of deleting it, so earlier
     * occurrences and their completion records remain. It writes isRepeatEnd 1, repeatEndTime and
     * an "End in" label carrying the MMM dd of that last day. It copies the end onto the bean,
     * then replaces the three per-occurrence reminders.
     */
    private void saveHistory(long nowStartDay, TaskBean taskBean) {
        List<TagSimpleBean> tagAry = new ArrayList<>();
        tagAry.clear();
        for (int i = 0; i < taskBean.tagAry.size(); i++) {
            TagSimpleBean tagSimpleBean = new TagSimpleBean();
            tagSimpleBean.taguuid = taskBean.tagAry.get(i).taguuid;
            tagSimpleBean.tagName = taskBean.tagAry.get(i).tagName;
            tagAry.add(tagSimpleBean);
        }
        GsonUtils.getInstance().toJson(tagAry);
        GsonUtils.getInstance().toJson(taskBean.weekArry);//星期多选保持的数组
        GsonUtils.getInstance().toJson(taskBean.monthArry);//每月
        jisuanRemind();
        long nowTime = Calendar.getInstance().getTimeInMillis() / 1000L;
        // lastTime is one day, 86400 seconds, before the anchor of the next showing, so that
        // showing and every later one fall outside the series.
        long lastTime = nowStartDay - 24 * 3600;
        String repeatEndStr = "End in " + UIUtils.timeStampToString(lastTime + "", "MMM dd");

        manager = DBManager.getIntance(TagTaskActivity.this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        cv.put("editTime", nowTime);
        cv.put("needSync", 1);
        cv.put("isRepeatEnd", 1);
        cv.put("repeatEndStr", repeatEndStr);
        cv.put("repeatEndTime", lastTime);
        database.update("tasks", cv, "tasksId = ?", new String[]{taskBean.tasksId});
        manager.CloseDb(database);
        taskBean.isRepeatEnd = 1;
        taskBean.repeatEndTime = lastTime;

        // The next-occurrence calculations below use the repeat flags and the end just written.
        boolean isCustomRepeat2 = taskBean.isCustomRepeat != 0;
        boolean isRepeatEnd2 = taskBean.isRepeatEnd != 0;
        boolean isLastMonthRepeat2 = taskBean.isLastMonthRepeat != 0;
        boolean isChooseTime = taskBean.isChooseTime != 0;
        String tastTime = UIUtils.timeStampToString(taskBean.chooseDatetime + "", "HH:mm");
        // Computes, in turn, the first two occurrences after chooseDatetime that are not before
        // today. Each one then gets a reminder time and a showing time for the notification text.
        long nextRepeatUnTodayTime = getNextRepeatTime2(
                taskBean.chooseDatetime,
                taskBean.repeatEndTime,
                isCustomRepeat2,
                taskBean.showRepeatStr,
                isRepeatEnd2,
                taskBean.selectTypeAll,
                taskBean.weekArry,
                taskBean.monthArry,
                isLastMonthRepeat2,
                taskBean.frequenc);
        long nextRepeatTimeLast22 = getDayuTodayRepeat(nextRepeatUnTodayTime,
                taskBean.repeatEndTime,
                isCustomRepeat2,
                taskBean.showRepeatStr,
                isRepeatEnd2,
                taskBean.selectTypeAll,
                taskBean.weekArry,
                taskBean.monthArry,
                isLastMonthRepeat2,
                taskBean.frequenc);
        long remainderInfo_nextTime = jisuanNextRepeatRemindTime(nextRepeatTimeLast22, isChooseTime, tastTime, taskBean.reminderTimeStr);
        long nextData_nextTime = getSingleTimePre(nextRepeatTimeLast22, taskBean);
        long nextRepeatTimeLast222 = getNextRepeatTime2(
                nextRepeatTimeLast22,
                taskBean.repeatEndTime,
                isCustomRepeat2,
                taskBean.showRepeatStr,
                isRepeatEnd2,
                taskBean.selectTypeAll,
                taskBean.weekArry,
                taskBean.monthArry,
                isLastMonthRepeat2,
                taskBean.frequenc);
        long nextRepeatTimeLast = getDayuTodayRepeat(nextRepeatTimeLast222,
                taskBean.repeatEndTime,
                isCustomRepeat2,
                taskBean.showRepeatStr,
                isRepeatEnd2,
                taskBean.selectTypeAll,
                taskBean.weekArry,
                taskBean.monthArry,
                isLastMonthRepeat2,
                taskBean.frequenc);
        long remainderInfo_nextTime22 = jisuanNextRepeatRemindTime(nextRepeatTimeLast, isChooseTime, tastTime, taskBean.reminderTimeStr);
        long nextData_nextTime22 = getSingleTimePre(nextRepeatTimeLast, taskBean);
        // All three slot ids are cancelled before re-arming, so a slot whose new time is 0 or
        // already past is left without an alarm.
        int idc0 = UIUtils.getReminderId(taskBean.tasksId + "0" + "1");
        int idc1 = UIUtils.getReminderId(taskBean.tasksId + "1" + "1");
        int idc2 = UIUtils.getReminderId(taskBean.tasksId + "2" + "1");
        cancelRemind(idc0);
        cancelRemind(idc1);
        cancelRemind(idc2);
        // Slot 0 reuses the stored reminderTime and chooseDatetime; slots 1 and 2 use the computed
        // occurrences. A slot is armed only when its reminder time and showing time are both
        // positive and the reminder is not yet past.
        for (int i = 0; i < 3; i++) {
            long finallyTime = 0;
            long timeContent = 0;
            if (i == 0) {
                finallyTime = taskBean.reminderTime;
                timeContent = taskBean.chooseDatetime;
            } else if (i == 1) {
                finallyTime = remainderInfo_nextTime;
                timeContent = nextData_nextTime;
            } else if (i == 2) {
                finallyTime = remainderInfo_nextTime22;
                timeContent = nextData_nextTime22;
            }
            if (finallyTime > 0) {
                int finalId = UIUtils.getReminderId(taskBean.tasksId + i + "1");
                Log.e("remindTime", "remindTime= " + UIUtils.timeStampToString(finallyTime + "", "yyyy-MM-dd HH:mm"));
                long dtime = UIUtils.getCurTimeNoS();
                if (timeContent > 0) {
                    CalendarDate calendarDate = UIUtils.timeStampToCD(timeContent);
                    String monthStr = UIUtils.getMonthStr(calendarDate.getMonth());
                    String todoHour = "";
                    if (isChooseTime) {
                        if (myApplication.getIs12_24tf() == 0) {
                            todoHour = UIUtils.timeStampToString(timeContent + "", "HH:mm");
                        } else {
                            todoHour = UIUtils.timeStampToStringAM(timeContent + "", "hh:mm a");
                        }
                    }
                    String timeS = "";
                    if (todoHour.length() == 0) {
                        timeS = monthStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear();
                    } else {
                        timeS = monthStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear() + ", " + todoHour;
                    }
                    if (finallyTime >= dtime) {
                        setRemind(finallyTime * 1000L, finalId, timeS, taskBean.taskName);
                    }
                }
            }
        }
    }

    /**
     * Advances mTime one occurrence at a time until it reaches today's UIUtils.getDayEnd value or
     * becomes 0. With an end set, it also stops once mTime is no longer before repeatEndTime. A
     * daily series whose mTime is three days before today's value takes three steps. A 0 from
     * getNextRepeatTime2 ends the loop and is returned as is.
     */
    private long getDayuTodayRepeat(long mTime,
                                    long repeatEndTime,
                                    boolean isCustomRepeat2,
                                    String showRepeatStr,
                                    boolean isRepeatEnd2,
                                    String selectTypeAll,
                                    List<Integer> weekArry,
                                    List<Integer> monthArry,
                                    boolean isLastMonthRepeat2,
                                    int frequenc) {

        long dTimemilies = Calendar.getInstance().getTimeInMillis() / 1000L;
        long dTime = UIUtils.getDayEnd(dTimemilies);
        while (mTime > 0 && mTime < dTime) {
            if (!isRepeatEnd2) {
                mTime = getNextRepeatTime2(mTime,
                        repeatEndTime,
                        isCustomRepeat2,
                        showRepeatStr,
                        isRepeatEnd2,
                        selectTypeAll,
                        weekArry,
                        monthArry,
                        isLastMonthRepeat2,
                        frequenc);
            } else {
                if (mTime < repeatEndTime) {
                    mTime = getNextRepeatTime2(mTime,
                            repeatEndTime,
                            isCustomRepeat2,
                            showRepeatStr,
                            isRepeatEnd2,
                            selectTypeAll,
                            weekArry,
                            monthArry,
                            isLastMonthRepeat2,
                            frequenc);
                } else {
                    break;
                }
            }
        }
        return mTime;
    }

    /**
     * A plain task is soft-deleted outright. A repeating task is soft-deleted only when its next
     * showing is on or before the day of its first date; otherwise saveHistory cuts the series off
     * before the next showing. A series starting on day D whose next showing is D plus three days
     * ends on D plus two days.
     */
    private void deleteTask(TaskBean taskBean) {
        if (taskBean.isRepeat == 0) {
            delNormal(taskBean);
        } else {
            long startTime = UIUtils.getDayEnd(taskBean.chooseDatetime);
            long nowTime = UIUtils.getDayEnd(taskBean.nextShowTime);
            if (nowTime <= startTime) {
                delNormal(taskBean);
            } else {
                saveHistory(nowTime, taskBean);
                if (isHideCompleted) {
                    hideCompleted();
                } else {
                    readInboxListData();
                }
            }
        }
    }

    /**
     * Writes only the completion state of a plain task. completedTime and editTime get the current
     * seconds even when the task is being un-completed.
     */
    private void saveTask(TaskBean mTask) {
        long nowTime = Calendar.getInstance().getTimeInMillis() / 1000L;
        manager = DBManager.getIntance(TagTaskActivity.this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        cv.put("completedTime", nowTime);
        cv.put("editTime", nowTime);
        cv.put("isCompleted", mTask.isCompleted);
        cv.put("needSync", 1);
        database.update("tasks", cv, "tasksId = ?", new String[]{mTask.tasksId});
        manager.CloseDb(database);
    }

    /**
     * Loads the show-all view. It reads every undeleted task with chooseDatetime of 0 or more,
     * every undeleted project and every completion record into the shared lists, then posts
     * task_show_noHidden. It holds the activity's lock, the same lock shaixuan takes, so the lists
     * are not cleared while shaixuan reads them.
     */
    private class InboxListRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("taskListRunnable", "begin");
            synchronized (TagTaskActivity.this) {
            manager = DBManager.getIntance(TagTaskActivity.this);
            database = manager.openDb();
            // Existing lists are cleared rather than replaced, so every holder of these list
            // objects sees the new rows.
            if (temBeanList != null) {
                temBeanList.clear();
            } else {
                temBeanList = new ArrayList<>();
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
            // The three cursors are opened before the try block, and the finally block closes all
            // of them. A read error is only logged, which leaves the lists filled up to the row
            // that failed.
            Cursor taskCursor = database.query("tasks", null, "isDelete=? and chooseDatetime>=?", new String[]{"0", "0"}, null, null, null);
            Cursor projectCursor = database.query("project", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor completedCursor = database.query("completed", null, null, null, null, null, null);
            try {
                if (taskCursor.getCount() > 0) {
                    taskCursor.moveToFirst();
                    for (int i = 0; i < taskCursor.getCount(); i++) {

                        long chooseDate = taskCursor.getLong(taskCursor.getColumnIndex("chooseDatetime"));
                        TaskBean taskBean = new TaskBean();
                        taskBean.tasksId = taskCursor.getString(taskCursor.getColumnIndex("tasksId"));
                        taskBean.chooseDatetime = chooseDate;
                        taskBean.completedTime = taskCursor.getLong(taskCursor.getColumnIndex("completedTime"));
                        taskBean.createTime = taskCursor.getLong(taskCursor.getColumnIndex("createTime"));
                        taskBean.editTime = taskCursor.getLong(taskCursor.getColumnIndex("editTime"));
                        taskBean.isChooseTime = taskCursor.getInt(taskCursor.getColumnIndex("isChooseTime"));
                        taskBean.isCompleted = taskCursor.getInt(taskCursor.getColumnIndex("isCompleted"));
                        taskBean.isDelete = taskCursor.getInt(taskCursor.getColumnIndex("isDelete"));
                        taskBean.projectColorStr = taskCursor.getString(taskCursor.getColumnIndex("projectColorStr"));
                        taskBean.projectName = taskCursor.getString(taskCursor.getColumnIndex("projectName"));
                        taskBean.projectuuid = taskCursor.getString(taskCursor.getColumnIndex("projectuuid"));
                        taskBean.reminderTime = taskCursor.getLong(taskCursor.getColumnIndex("reminderTime"));
                        taskBean.reminderTimeStr = taskCursor.getString(taskCursor.getColumnIndex("reminderTimeStr"));
                        String sqTask = taskCursor.getString(taskCursor.getColumnIndex("tagAry"));
                        taskBean.taskName = taskCursor.getString(taskCursor.getColumnIndex("taskName"));
                        taskBean.taskNotes = taskCursor.getString(taskCursor.getColumnIndex("taskNotes"));
                        // tagAry, weekArry and monthArry are stored as JSON text and parsed into
                        // lists. A null or empty column gives an empty list.
                        if (taskBean.tagAry != null) {
                            taskBean.tagAry.clear();
                        } else {
                            taskBean.tagAry = new ArrayList<>();
                        }
                        List<TagBean> list = getSqTask(sqTask);
                        taskBean.tagAry.addAll(list);
                        taskBean.isRepeat = taskCursor.getInt(taskCursor.getColumnIndex("isRepeat"));
                        taskBean.frequenc = taskCursor.getInt(taskCursor.getColumnIndex("frequenc"));
                        taskBean.showRepeatStr = taskCursor.getString(taskCursor.getColumnIndex("showRepeatStr"));
                        taskBean.isCustomRepeat = taskCursor.getInt(taskCursor.getColumnIndex("isCustomRepeat"));
                        taskBean.selectTypeAll = taskCursor.getString(taskCursor.getColumnIndex("selectTypeAll"));
                        taskBean.isLastMonthRepeat = taskCursor.getInt(taskCursor.getColumnIndex("isLastMonthRepeat"));
                        taskBean.isRepeatEnd = taskCursor.getInt(taskCursor.getColumnIndex("isRepeatEnd"));
                        taskBean.repeatEndCount = taskCursor.getInt(taskCursor.getColumnIndex("repeatEndCount"));
                        taskBean.repeatEndType = taskCursor.getString(taskCursor.getColumnIndex("repeatEndType"));
                        taskBean.repeatEndTime = taskCursor.getLong(taskCursor.getColumnIndex("repeatEndTime"));
                        taskBean.repeatEndStr = taskCursor.getString(taskCursor.getColumnIndex("repeatEndStr"));

                        String weekArry = taskCursor.getString(taskCursor.getColumnIndex("weekArry"));
                        String monthArry = taskCursor.getString(taskCursor.getColumnIndex("monthArry"));

                        if (taskBean.weekArry != null) {
                            taskBean.weekArry.clear();
                        } else {
                            taskBean.weekArry = new ArrayList<>();
                        }
                        taskBean.weekArry.addAll(getWeekArr(weekArry));

                        if (taskBean.monthArry != null) {
                            taskBean.monthArry.clear();
                        } else {
                            taskBean.monthArry = new ArrayList<>();
                        }
                        taskBean.monthArry.addAll(getMonthArr(monthArry));
                        temBeanList.add(taskBean);
                        taskCursor.moveToNext();
                    }
                    // Project and completion rows are read only when at least one task row exists;
                    // otherwise both lists stay empty.
                    projectCursor.moveToFirst();
                    for (int j = 0; j < projectCursor.getCount(); j++) {
                        ProBean proBean = new ProBean();
                        proBean.proId = projectCursor.getString(projectCursor.getColumnIndex("proId"));
                        proBean.createTime = projectCursor.getLong(projectCursor.getColumnIndex("createTime"));
                        proBean.editTime = projectCursor.getLong(projectCursor.getColumnIndex("editTime"));
                        proBean.isDelete = projectCursor.getInt(projectCursor.getColumnIndex("isDelete"));
                        proBean.projectColorStr = projectCursor.getString(projectCursor.getColumnIndex("projectColorStr"));
                        proBean.projectName = projectCursor.getString(projectCursor.getColumnIndex("projectName"));
                        proBeanList.add(proBean);
                        projectCursor.moveToNext();
                    }
                    completedCursor.moveToFirst();
                    for (int k = 0; k < completedCursor.getCount(); k++) {
                        CompletedBean completedBean = new CompletedBean();
                        completedBean.completeTimeStamp = completedCursor.getLong(completedCursor.getColumnIndex("completeTimeStamp"));
                        completedBean.completeTimeStr = completedCursor.getString(completedCursor.getColumnIndex("completeTimeStr"));
                        completedBean.editTime = completedCursor.getLong(completedCursor.getColumnIndex("editTime"));
                        completedBean.isDelete = completedCursor.getInt(completedCursor.getColumnIndex("isDelete"));
                        completedBean.taskuuid = completedCursor.getString(completedCursor.getColumnIndex("taskuuid"));
                        completedBean.needSync = completedCursor.getInt(completedCursor.getColumnIndex("needSync"));
                        completedBean.completedId = completedCursor.getString(completedCursor.getColumnIndex("completedId"));
                        completedBeanLisAll.add(completedBean);
                        completedCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.e("TaskList_e", Log.getStackTraceString(e));
            } finally {
                taskCursor.close();
                projectCursor.close();
                completedCursor.close();
            }
            manager.CloseDb(database);
            Log.e("task_query", "taskBeanList.size= " + temBeanList.size());
            mhandler.sendEmptyMessage(task_show_noHidden);
            }
        }
    }

    /**
     * Parses a JSON array of integers, such as [2,4], into a new list. Null or empty text gives an
     * empty list, and the method never returns null.
     */
    private List<Integer> getWeekArr(String weekArry) {
        List<Integer> workArryList = new ArrayList<>();
        if (weekArry != null && !weekArry.equals("") && !weekArry.isEmpty()) {
            List<Integer> list = GsonUtils.getInstance().fromJson(weekArry, new TypeToken<ArrayList<Integer>>() {
            }.getType());
            workArryList.addAll(list);
        }
        return workArryList;
    }

    private List<Integer> getMonthArr(String monthArry) {
        List<Integer> monthArryList = new ArrayList<>();
        if (monthArry != null && !monthArry.equals("") && !monthArry.isEmpty()) {
            List<Integer> list = GsonUtils.getInstance().fromJson(monthArry, new TypeToken<ArrayList<Integer>>() {
            }.getType());
            monthArryList.addAll(list);
        }
        return monthArryList;
    }

    /**
     * Parses a task's tag JSON into TagBean objects. shaixuan compares their taguuid values with
     * tagId.
     */
    private List<TagBean> getSqTask(String sqTask) {
        List<TagBean> tagBeanList1s = new ArrayList<>();
        if (sqTask != null && !sqTask.equals("") && !sqTask.isEmpty()) {
            List<TagBean> list = GsonUtils.getInstance().fromJson(sqTask, new TypeToken<ArrayList<TagBean>>() {
            }.getType());
            tagBeanList1s.addAll(list);
        }
        return tagBeanList1s;
    }

    /**
     * Runs the same queries as InboxListRunnable. The only difference is that it posts
     * task_show_Hidden, which leads to updateAdapter instead of updateAdapterAll.
     */
    private class HideRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("HideRunnable", "begin");
            synchronized (TagTaskActivity.this) {
            manager = DBManager.getIntance(TagTaskActivity.this);
            database = manager.openDb();
            if (temBeanList != null) {
                temBeanList.clear();
            } else {
                temBeanList = new ArrayList<>();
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
            Cursor cursor = database.query("tasks", null, "isDelete=? and chooseDatetime>=?", new String[]{"0", "0"}, null, null, null);
            Cursor proCursor = database.query("project", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor completedCursor = database.query("completed", null, null, null, null, null, null);
            Log.e("jiance", "cursor.size= " + cursor.getCount());
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        int isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                        TaskBean taskBean = new TaskBean();
                        taskBean.isCompleted = isCompleted;
                        taskBean.tasksId = cursor.getString(cursor.getColumnIndex("tasksId"));
                        taskBean.chooseDatetime = cursor.getLong(cursor.getColumnIndex("chooseDatetime"));
                        taskBean.completedTime = cursor.getLong(cursor.getColumnIndex("completedTime"));
                        taskBean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                        taskBean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                        taskBean.isChooseTime = cursor.getInt(cursor.getColumnIndex("isChooseTime"));
                        taskBean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                        taskBean.projectColorStr = cursor.getString(cursor.getColumnIndex("projectColorStr"));
                        taskBean.projectName = cursor.getString(cursor.getColumnIndex("projectName"));
                        taskBean.projectuuid = cursor.getString(cursor.getColumnIndex("projectuuid"));
                        taskBean.reminderTime = cursor.getLong(cursor.getColumnIndex("reminderTime"));
                        taskBean.reminderTimeStr = cursor.getString(cursor.getColumnIndex("reminderTimeStr"));
                        String sqTask = cursor.getString(cursor.getColumnIndex("tagAry"));
                        taskBean.taskName = cursor.getString(cursor.getColumnIndex("taskName"));
                        taskBean.taskNotes = cursor.getString(cursor.getColumnIndex("taskNotes"));
                        if (taskBean.tagAry != null) {
                            taskBean.tagAry.clear();
                        } else {
                            taskBean.tagAry = new ArrayList<>();
                        }
                        List<TagBean> list = getSqTask(sqTask);
                        taskBean.tagAry.addAll(list);
                        taskBean.isRepeat = cursor.getInt(cursor.getColumnIndex("isRepeat"));
                        taskBean.frequenc = cursor.getInt(cursor.getColumnIndex("frequenc"));
                        taskBean.showRepeatStr = cursor.getString(cursor.getColumnIndex("showRepeatStr"));
                        taskBean.isCustomRepeat = cursor.getInt(cursor.getColumnIndex("isCustomRepeat"));
                        taskBean.selectTypeAll = cursor.getString(cursor.getColumnIndex("selectTypeAll"));
                        taskBean.isLastMonthRepeat = cursor.getInt(cursor.getColumnIndex("isLastMonthRepeat"));
                        taskBean.isRepeatEnd = cursor.getInt(cursor.getColumnIndex("isRepeatEnd"));
                        taskBean.repeatEndCount = cursor.getInt(cursor.getColumnIndex("repeatEndCount"));
                        taskBean.repeatEndType = cursor.getString(cursor.getColumnIndex("repeatEndType"));
                        taskBean.repeatEndTime = cursor.getLong(cursor.getColumnIndex("repeatEndTime"));
                        taskBean.repeatEndStr = cursor.getString(cursor.getColumnIndex("repeatEndStr"));

                        String weekArry = cursor.getString(cursor.getColumnIndex("weekArry"));
                        String monthArry = cursor.getString(cursor.getColumnIndex("monthArry"));

                        if (taskBean.weekArry != null) {
                            taskBean.weekArry.clear();
                        } else {
                            taskBean.weekArry = new ArrayList<>();
                        }

                        taskBean.weekArry.addAll(getWeekArr(weekArry));

                        if (taskBean.monthArry != null) {
                            taskBean.monthArry.clear();
                        } else {
                            taskBean.monthArry = new ArrayList<>();
                        }
                        taskBean.monthArry.addAll(getMonthArr(monthArry));

                        temBeanList.add(taskBean);
                        cursor.moveToNext();
                    }
                    proCursor.moveToFirst();
                    for (int xxx = 0; xxx < proCursor.getCount(); xxx++) {
                        ProBean proBean = new ProBean();
                        proBean.proId = proCursor.getString(proCursor.getColumnIndex("proId"));
                        proBean.createTime = proCursor.getLong(proCursor.getColumnIndex("createTime"));
                        proBean.editTime = proCursor.getLong(proCursor.getColumnIndex("editTime"));
                        proBean.isDelete = proCursor.getInt(proCursor.getColumnIndex("isDelete"));
                        proBean.projectColorStr = proCursor.getString(proCursor.getColumnIndex("projectColorStr"));
                        proBean.projectName = proCursor.getString(proCursor.getColumnIndex("projectName"));
                        proBeanList.add(proBean);
                        proCursor.moveToNext();
                    }
                    completedCursor.moveToFirst();
                    for (int y = 0; y < completedCursor.getCount(); y++) {
                        CompletedBean completedBean = new CompletedBean();
                        completedBean.completeTimeStamp = completedCursor.getLong(completedCursor.getColumnIndex("completeTimeStamp"));
                        completedBean.completeTimeStr = completedCursor.getString(completedCursor.getColumnIndex("completeTimeStr"));
                        completedBean.editTime = completedCursor.getLong(completedCursor.getColumnIndex("editTime"));
                        completedBean.isDelete = completedCursor.getInt(completedCursor.getColumnIndex("isDelete"));
                        completedBean.taskuuid = completedCursor.getString(completedCursor.getColumnIndex("taskuuid"));
                        completedBean.needSync = completedCursor.getInt(completedCursor.getColumnIndex("needSync"));
                        completedBean.completedId = completedCursor.getString(completedCursor.getColumnIndex("completedId"));
                        completedBeanLisAll.add(completedBean);
                        completedCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Log.e("TaskList_e", Log.getStackTraceString(e));
            } finally {
                cursor.close();
                proCursor.close();
                completedCursor.close();
            }
            manager.CloseDb(database);
            Log.e("task_query", "taskBeanList.size= " + temBeanList.size());
            mhandler.sendEmptyMessage(task_show_Hidden);
            }
        }
    }

    /**
     * Starts a hide-mode load. Finished tasks are dropped later by paixu, run from the handler
     * while isHideCompleted is set.
     */
    private void hideCompleted() {
        hideRunnable = new HideRunnable();
        ThreadManager.getInstance().exeute(hideRunnable);
    }

    /**
     * Reorders the current list without reloading from the database. It then applies the same
     * empty-view rules as showEmptyImg, using allcount from the last load and noWanChen from this
     * paixu.
     */
    private void updateAdapterClick() {
        paixu();
        tagListAdapter.notifyDataSetChanged();
        if (isHideCompleted) {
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
     * Handles a hide-mode load: shaixuan filters by tag and recomputes showings, paixu orders the
     * rows, and then the adapter and empty view are refreshed.
     */
    private void updateAdapter() {
        shaixuan();
        paixu();
        tagListAdapter.notifyDataSetChanged();
        if (isHideCompleted) {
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
     * Handles a show-all load. allcount is taken after shaixuan but before paixu, so it counts
     * every task with the tag, finished or not.
     */
    private void updateAdapterAll() {
        shaixuan();
        allcount = taskBeanList.size();
        paixu();
        tagListAdapter.notifyDataSetChanged();
        if (isHideCompleted) {
            if (allcount > 0) {
                if (noWanChen == 0) {
                    empty_layout.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.mipmap.empty);
                    empty_text.setText(R.string.empty);
                }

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
     * Gives each repeating task the completion records whose taskuuid equals its tasksId, sorted
     * with upTimeComparator, and sets its nextShowTime from them through UIUtils.getNextManZuTime.
     * taskBeanList is then refilled with plain tasks first and repeating tasks after; paixu
     * re-sorts that order later. The matching scans all completion records once per repeating
     * task.
     */
    private void filterRepeat() {
        List<TaskBean> dontRepeat = new ArrayList<>();
        List<TaskBean> repeat = new ArrayList<>();

        for (int i = 0; i < taskBeanListAll.size(); i++) {
            if (taskBeanListAll.get(i).isRepeat == 0) {
                dontRepeat.add(taskBeanListAll.get(i));
            } else {
                repeat.add(taskBeanListAll.get(i));
            }
        }
        for (int k = 0; k < repeat.size(); k++) {

            List<CompletedBean> completedBeanList = new ArrayList<>();
            for (int j = 0; j < completedBeanLisAll.size(); j++) {
                if (repeat.get(k).tasksId.equals(completedBeanLisAll.get(j).taskuuid)) {
                    completedBeanList.add(completedBeanLisAll.get(j));
                }
            }
            if (repeat.get(k).comBeanList != null) {
                repeat.get(k).comBeanList.clear();
            } else {
                repeat.get(k).comBeanList = new ArrayList<>();
            }
            Collections.sort(completedBeanList, upTimeComparator);
            repeat.get(k).comBeanList.addAll(completedBeanList);
        }

        for (int p = 0; p < repeat.size(); p++) {
            boolean isCustomRepeat2 = repeat.get(p).isCustomRepeat != 0;
            boolean isRepeatEnd2 = repeat.get(p).isRepeatEnd != 0;
            boolean isLastMonthRepeat2 = repeat.get(p).isLastMonthRepeat != 0;
            repeat.get(p).nextShowTime = UIUtils.getNextManZuTime(0,
                    repeat.get(p).chooseDatetime,
                    repeat.get(p).repeatEndTime,
                    isCustomRepeat2,
                    repeat.get(p).showRepeatStr,
                    isRepeatEnd2,
                    repeat.get(p).selectTypeAll,
                    repeat.get(p).weekArry,
                    repeat.get(p).monthArry,
                    isLastMonthRepeat2,
                    repeat.get(p).frequenc,
                    repeat.get(p).repeatEndCount,
                    repeat.get(p).comBeanList,
                    myApplication.weekStart);
            Log.e("ghdud", "nextShowTime1222=" + UIUtils.timeStampToString(1667577540 + "", "yyyy-MM-dd"));
            Log.e("ghdud", "nextShowTime22=" + UIUtils.timeStampToString(repeat.get(p).nextShowTime + "", "yyyy-MM-dd"));
            Log.e("ghdud", "nextShowTime222=" + UIUtils.timeStampToString(0 + "", "yyyy-MM-dd"));
        }

        if (taskBeanList != null) {
            taskBeanList.clear();
        } else {
            taskBeanList = new ArrayList<>();
        }
        taskBeanList.addAll(dontRepeat);
        taskBeanList.addAll(repeat);
        allcount = taskBeanList.size();
    }

    /**
     * Keeps only tasks whose tag list has an entry with taguuid equal to tagId. The break adds a
     * task once even when the tag appears twice in it. The method is synchronized on the activity,
     * the lock the loading runnables hold while refilling temBeanList.
     */
    private synchronized void shaixuan() {
        if (taskBeanListAll != null) {
            taskBeanListAll.clear();
        } else {
            taskBeanListAll = new ArrayList<>();
        }
        for (int i = 0; i < temBeanList.size(); i++) {
            for (int j = 0; j < temBeanList.get(i).tagAry.size(); j++) {
                if (tagId.equals(temBeanList.get(i).tagAry.get(j).taguuid)) {
                    taskBeanListAll.add(temBeanList.get(i));
                    break;
                }
            }
        }
        filterRepeat();
    }

    /**
     * Shows the one-entry delete popup 50 pixels to the right of the pressed row. Its click
     * returns to onClick as task_delete_wi.
     */
    private void showDelPopupWindow(View view, int position) {
        View contentView2 = LayoutInflater.from(this).inflate(R.layout.tem_copy, null);
        mDelPopWindow = new PopupWindow(contentView2, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        mDelPopWindow.setContentView(contentView2);
        mDelPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 设置按钮的点击事件
        RelativeLayout tv1 = contentView2.findViewById(R.id.task_delete_wi);
        tv1.setOnClickListener(this);
        mDelPopWindow.showAsDropDown(view, 50, 0);
    }

    /**
     * Every case except back and delete uses the duodianC debounce. A pending clear is dropped,
     * the action runs only if no click happened in the last 500 ms, and a fresh clear is queued.
     * Taps at 0 ms and 300 ms run the action once, and the flag clears at 800 ms.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tagt_more:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    showMorePopupWindow(tagt_more);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.tagt_add_inbox:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(TagTaskActivity.this, "ADD1_A_TAG");
                    Intent intent3 = new Intent(TagTaskActivity.this, NewTaskActivity.class);
                    startActivity(intent3);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.tagt_back:
                finish();
                break;
            case R.id.inbox_edit:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(TagTaskActivity.this, "TASK1_C_EDIT");
                    mPopWindow.dismiss();
                    showEditView();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.inbox_share:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(TagTaskActivity.this, "TASK1_C_SHARE");
                    mPopWindow.dismiss();
                    // Sharing is skipped when the list is empty. In hide mode, the shared text
                    // holds only the unfinished tasks left in taskBeanList.
                    if (taskBeanList.size() > 0) {
                        shared();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.inbox_hide_completed:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(TagTaskActivity.this, "TASK1_C_HIDECOMPLETED");
                    mPopWindow.dismiss();
                    // Switching mode updates both the local and the application-wide flag, swaps
                    // the menu entries and starts the load for the new mode.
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
                    UIUtils.logEvent(TagTaskActivity.this, "TASK1_C_SHOWCOMPLETED");
                    mPopWindow.dismiss();
                    isHideCompleted = false;
                    myApplication.isHideCompleted = false;
                    tv2.setVisibility(View.VISIBLE);
                    tv3.setVisibility(View.GONE);
                    readInboxListData();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.task_delete_wi:
                mDelPopWindow.dismiss();
                // delTaskBean was set by the long press that opened this popup.
                showDeleteDialog(delTaskBean);
                break;

        }
    }

    private void readInboxListData() {
        inboxListRunnable = new InboxListRunnable();
        ThreadManager.getInstance().exeute(inboxListRunnable);
    }

    private String getSharedText() {
        List<TaskBean> completedList = new ArrayList<>();
        List<TaskBean> unCompletedList = new ArrayList<>();
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).isRepeat == 0) {
                if (taskBeanList.get(i).isCompleted == 1) {
                    completedList.add(taskBeanList.get(i));
                } else {
                    unCompletedList.add(taskBeanList.get(i));
                }
            } else {
                boolean isFindCom = UIUtils.findCom(taskBeanList.get(i).comBeanList, taskBeanList.get(i).nextShowTime);
                if (isFindCom) {
                    completedList.add(taskBeanList.get(i));
                } else {
                    unCompletedList.add(taskBeanList.get(i));
                }
            }
        }

        String uncompletedStr = "";
        String str = "";
        if (unCompletedList.size() > 0) {
            str = "Go Todo\n-Incompleted-\n";
        }
        for (int i = 0; i < unCompletedList.size(); i++) {
            String taskName = unCompletedList.get(i).taskName;
            long chooseDatetime = unCompletedList.get(i).chooseDatetime;
            if (unCompletedList.get(i).isRepeat == 1) {
                chooseDatetime = unCompletedList.get(i).nextShowTime;
            }
            if (chooseDatetime > 0) {
                CalendarDate calendarDate = UIUtils.timeStampToCD(chooseDatetime);
                CalendarDate cdNow = new CalendarDate();
                int nowYear = cdNow.getYear();

                String monthStr = UIUtils.getMonthStr(calendarDate.getMonth());
                // The year is printed only for dates outside the current year, giving month and
                // day alone for this year and month, day and year otherwise.
                if (calendarDate.getYear() != nowYear) {
                    uncompletedStr = monthStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear();
                } else {
                    uncompletedStr = monthStr + " " + calendarDate.getDay();
                }
            } else {
                uncompletedStr = "";
            }

            if (uncompletedStr.length() > 0) {
                str = str + taskName + "\n" + uncompletedStr + "\n";
            } else {
                str = str + taskName + "\n";
            }
        }
        // When there are no unfinished tasks, no title has been written yet, so the string starts
        // over with the title and the completed header.
        if (completedList.size() > 0) {
            if (unCompletedList.size() > 0) {
                str = str + "\n-Completed-\n";
            } else {
                str = "Go Todo\n-Completed-\n";
            }
        }
        for (int i = 0; i < completedList.size(); i++) {
            String taskName = completedList.get(i).taskName;
            long chooseDatetime = completedList.get(i).chooseDatetime;
            if (completedList.get(i).isRepeat == 1) {
                chooseDatetime = completedList.get(i).nextShowTime;
            }
            if (chooseDatetime > 0) {
                CalendarDate calendarDate = UIUtils.timeStampToCD(chooseDatetime);
                CalendarDate cdNow = new CalendarDate();
                int nowYear = cdNow.getYear();
                String monthStr = UIUtils.getMonthStr(calendarDate.getMonth());
                if (calendarDate.getYear() != nowYear) {
                    uncompletedStr = monthStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear();
                } else {
                    uncompletedStr = monthStr + " " + calendarDate.getDay();
                }
            } else {
                uncompletedStr = "";
            }

            if (uncompletedStr.length() > 0) {
                str = str + taskName + "\n" + uncompletedStr + "\n";
            } else {
                str = str + taskName + "\n";
            }
        }
        return str;
    }

    /**
     * Sends the text through a chooser using ACTION_SEND with type text/plain. The chooser is
     * started only when some activity can handle the intent, which avoids an
     * ActivityNotFoundException.
     */
    private void shared() {
        String str = getSharedText();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "TODO Share");
        shareIntent.putExtra(Intent.EXTRA_TEXT, str);
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, "share"));
        }
    }
}
