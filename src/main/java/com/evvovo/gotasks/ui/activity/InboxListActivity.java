/*
 * Shows the tasks that have no chosen date (chooseDatetime of 0), read from the local SQLite
 * "tasks" table and grouped into incompleted and then completed tasks under section headers. Each
 * onResume rebuilds the adapter and decoration, then starts InboxListRunnable or HideRunnable on
 * ThreadManager depending on isHideCompleted. The runnable reads rows on a worker thread and posts
 * a task_show message to mhandler. On the main thread that message refills taskBeanList and calls
 * updateAdapter, which sorts, computes project percentages and sets the empty view. Ticking a
 * task, deleting one or a "sync" EventBus event writes to the database or reloads through the same
 * path, and database writes set needSync to 1. The runnables and main-thread methods share the
 * manager, database, proBeanList and count fields, and most buttons pass through a 500 ms duodianC
 * guard against repeated taps.
 */
package com.evvovo.gotasks.ui.activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.ui.adapter.InboxListAdapter;
import com.evvovo.gotasks.utils.CreateTimeComparator;
import com.evvovo.gotasks.utils.DeleteDialog;
import com.evvovo.gotasks.utils.InboxDecoration;
import com.evvovo.gotasks.utils.StringEvents;
import com.evvovo.gotasks.utils.TaskTimeComparator;
import com.evvovo.gotasks.utils.TopWindowUtils;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * InboxList列表页 <br>
 */
public class InboxListActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Opens NewTaskActivity through the duodianC tap guard in onClick.
     */
    @BindView(R.id.add_inbox)
    ImageView add_inbox;

    /**
     * Container for the empty-state picture and text; updateAdapter and showEmptyImg toggle it and
     * pick one of two picture/text pairs.
     */
    @BindView(R.id.empty_layout)
    RelativeLayout empty_layout;
    @BindView(R.id.top_layout)
    RelativeLayout top_layout;
    @BindView(R.id.empty_img)
    ImageView empty_img;
    @BindView(R.id.empty_text)
    TextView empty_text;

    /**
     * Anchor for the more menu built in showMorePopupWindow.
     */
    @BindView(R.id.inbox_more)
    ImageView inbox_more;
    /**
     * Enabled in initView only when a non-empty userId is stored in preferences; the check runs
     * once per activity instance.
     */
    @BindView(R.id.inbox_swipe)
    SwipeRefreshLayout inbox_swipe;
    /**
     * Gets a new layout manager, decoration and adapter on every onResume through initData.
     */
    @BindView(R.id.inbox_recycle)
    RecyclerView inbox_recycle;
    /**
     * Finishes the activity.
     */
    @BindView(R.id.inbox_back)
    ImageView inbox_back;

    /**
     * A new dialog is built on each showDeleteDialog call.
     */
    private DeleteDialog deleteDialog;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Holds a reference to taskBeanList, which is cleared and refilled in place so the adapter and
     * the decoration keep reading the same list object.
     */
    private InboxListAdapter inboxListAdapter;

    /**
     * Set on long press and read when the delete entry of the popup is clicked, so it names the
     * task the dialog will delete.
     */
    private TaskBean delTaskBean;

    //多点
    private static final int duodianm = 1002;
    /**
     * Tap guard: the first tap sets it, and each tap removes any pending duodianm message and
     * posts a new one 500 ms later, which clears it. Taps at 0 ms and 300 ms: the second is
     * ignored and the flag clears at 800 ms.
     */
    private boolean duodianC = false;

    //数据读取完成后刷新列表
    private static final int task_show = 2012;

    /**
     * Replaced on every initData; onPause removes it so the next onResume does not stack a second
     * header decoration.
     */
    private InboxDecoration mDecoration;

    /**
     * A fresh runnable instance is made for each load.
     */
    private InboxListRunnable inboxListRunnable;
    private HideRunnable hideRunnable;

    /**
     * The displayed list, ordered incompleted first and then completed; it holds only tasks whose
     * chooseDatetime is 0.
     */
    private List<TaskBean> taskBeanList = new ArrayList<>();
    /**
     * Every non-deleted task from the last InboxListRunnable pass, dated or not; countTaskCompelte
     * counts project totals from it. HideRunnable does not refresh it.
     */
    private List<TaskBean> taskBeanListAll = new ArrayList<>();
    /**
     * Scratch groups filled by paixu from taskBeanList.
     */
    private List<TaskBean> completedList = new ArrayList<>();
    private List<TaskBean> unCompletedList = new ArrayList<>();
    /**
     * Non-deleted projects, refilled by either runnable; it stays empty if the tasks table
     * returned no rows, because projects are read only when tasks exist.
     */
    private List<ProBean> proBeanList = new ArrayList<>();
    /**
     * Group sizes set by paixu and returned by the decoration's getSelectStatus for the header of
     * each group.
     */
    private int completeCount = 0;
    private int unCompleteCount = 0;

    /**
     * paixu sorts with mTComparator first and mCTComparator second.
     */
    private CreateTimeComparator mCTComparator;
    private TaskTimeComparator mTComparator;


    /**
     * Shared by main-thread writes and worker-thread reads; each user opens its own connection
     * from manager and closes it when done.
     */
    private SQLiteDatabase database;
    private DBManager manager;

    /**
     * Selects HideRunnable (incompleted only) or InboxListRunnable (all) on every reload, and is
     * mirrored to myApplication.isHideCompleted.
     */
    private boolean isHideCompleted = false;

    /**
     * True between onResume and onPause; "sync" events that arrive while it is false are ignored,
     * and the next onResume reloads anyway.
     */
    private boolean misRunning = false;

    private String userIds = "";

    //more
    private PopupWindow mPopWindow;
    /**
     * The hide and show menu entries; exactly one of them is visible, matching isHideCompleted.
     */
    private RelativeLayout tv2, tv3;
    private PopupWindow mDelPopWindow;

    /**
     * InboxListRunnable sets allcount to the number of undated tasks and HideRunnable to the
     * number of undated, non-deleted rows including completed ones. HideRunnable sets noWanChen to
     * the incompleted count, and updateAdapter reads noWanChen only in hide mode.
     */
    private int allcount = 1;
    private int noWanChen = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds views and wires listeners only; loading waits for onResume so that returning from
        // other screens also reloads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("inboxListActivity", "onStart");
    }

    /**
     * Reloads on a "sync" message only while the activity is resumed, keeping the current
     * hide/show mode.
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
    public void onResume() {
        super.onResume();
        Log.e("inboxListActivity", "onResume");
        // Set before the reload so sync events arriving during the load are not dropped.
        misRunning = true;
        // 拖动 位移 显示提示
        if (myApplication.popTips.length() > 0) {
            // popTips is shown once and then cleared so the message does not repeat on the next
            // resume.
            TopWindowUtils.show(this, "Moved To: Project " + myApplication.popTips);
            myApplication.popTips = "";
        }
        // Must run before the load: it creates the adapter and decoration that updateAdapter later
        // notifies.
        initData();
        if (isHideCompleted) {
            hideCompleted();
        } else {
            readInboxListData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        misRunning = false;
        // Pairs with initData adding a new decoration on each onResume; without this removal,
        // headers would draw once per resume.
        inbox_recycle.removeItemDecoration(mDecoration);
    }

    @Override
    public void onDestroy() {
        // Resets shared application state so the next screen starts with completed tasks shown and
        // no selected date, and drops the EventBus registration made in initView.
        super.onDestroy();
        myApplication.popTips = "";
        isHideCompleted = false;
        myApplication.isHideCompleted = false;
        myApplication.setSelectDate(null);
        EventBus.getDefault().unregister(this);
        Log.e("inboxListActivity", "onDestroy");
    }

    /**
     * Waits 2 s, then schedules a one-time sync job only if a userId is stored and
     * myApplication.getSync() reports false. The spinner is stopped in every case, and this method
     * does not reload the list itself.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                userIds = preferences.getString("userId", "");
                Log.e("onRefresh", "userIds= " + userIds);
                Log.e("onRefresh", "myApplication.getSync()= " + myApplication.getSync());
                if (userIds.length() != 0) {
                    if (!myApplication.getSync()) {
                        startMyServiceOnce();
                    }
                }
                inbox_swipe.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Builds a job for JobScheduleService under myApplication.onceJobId; JobScheduler replaces a
     * pending job that has the same id. The job is not persisted across reboots and needs a
     * network connection of any type.
     */
    private void startMyServiceOnce() {
        Log.e("startMyService", "startMyService= ");

        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(myApplication.onceJobId, new ComponentName(this,
                JobScheduleService.class));

        builder.setPersisted(false);

        // 设置指定在联网状态下执行任务
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobScheduler.schedule(builder.build());
    }

    /**
     * Builds the more menu each time it opens, with the edit, hide or show, and share entries
     * routed to onClick.
     */
    private void showMorePopupWindow(View view) {
        // 利用布局文件获取视图
        View contentView = LayoutInflater.from(this).inflate(R.layout.inbox_menu, null);

        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 获取PopupWindow 的视图对象 通过视图对象获取到里面的单个控件
        mPopWindow.setContentView(contentView);

        //解决底部
        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        RelativeLayout tv1 = contentView.findViewById(R.id.inbox_edit);
        tv1.setOnClickListener(this);
        tv2 = contentView.findViewById(R.id.inbox_hide_completed);
        tv2.setOnClickListener(this);
        tv3 = contentView.findViewById(R.id.inbox_show_completed);
        tv3.setOnClickListener(this);
        RelativeLayout tv4 = contentView.findViewById(R.id.inbox_share);
        tv4.setOnClickListener(this);

        // Only the entry that switches away from the current mode is shown.
        if (isHideCompleted) {
            tv3.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.GONE);
        } else {
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.GONE);
        }

        //获取视图的测量宽度
        mPopWindow.getContentView().measure(0, 0);
        // measure(0, 0) measures with unspecified specs, giving the width before the popup is
        // shown; the x offset of minus that width plus 10 px moves the popup left so it lies
        // beside the anchor instead of running past it.
        int popupWindowWidth = mPopWindow.getContentView().getMeasuredWidth();
        // 显示
        mPopWindow.showAsDropDown(view, -popupWindowWidth + 10, 0, 5);
    }

    /**
     * Opens MulSelectActivity with a chooseTime of 0 and an isToday of "zero"; onClick has already
     * dismissed the popup, so the dismiss here repeats it.
     */
    private void showEditView() {
        mPopWindow.dismiss();
        Intent intent = new Intent(InboxListActivity.this, MulSelectActivity.class);
        intent.putExtra("chooseTime", 0);
        intent.putExtra("isToday", "zero");
        startActivity(intent);
    }

    //删除
    private void showDelPopupWindow(View view, final int pos) {
        // 利用布局文件获取视图
        View contentView = LayoutInflater.from(this).inflate(R.layout.tem_copy, null);

        // Holds one delete entry, which onClick handles as task_delete_wi using delTaskBean.
        mDelPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 获取PopupWindow 的视图对象 通过视图对象获取到里面的单个控件
        mDelPopWindow.setContentView(contentView);

        //解决底部
        mDelPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        RelativeLayout tv1 = contentView.findViewById(R.id.task_delete_wi);
        tv1.setOnClickListener(this);

        // 显示
        mDelPopWindow.showAsDropDown(view, 50, 0);
    }

    /**
     * Runs on every onResume: a new layout manager, decoration and adapter are attached, and
     * initEvent puts listeners on the new adapter.
     */
    private void initData() {

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        inbox_recycle.setLayoutManager(linearLayoutManager);

        mDecoration = new InboxDecoration() {
            @Override
            public String getHeaderName(int position) {
                //返回分组标题
                Log.e("getHeaderName", "getHeaderName pos " + position);
                // position indexes taskBeanList, so its order from paixu decides which rows fall
                // under "Incompleted" and which under "Completed"; an empty list gives an empty
                // title.
                if (taskBeanList.size() > 0) {
                    if (taskBeanList.get(position).isCompleted == 1) {
                        return "Completed";
                    } else {
                        return "Incompleted";
                    }
                } else {
                    return "";
                }
            }

            @Override
            public int getSelectStatus(int position) {
                // Returns the size of the group the row belongs to, or -1 when the list is empty.
                if (taskBeanList.size() > 0) {
                    if (taskBeanList.get(position).isCompleted == 1) {
                        return completeCount;
                    } else {
                        return unCompleteCount;
                    }
                } else {
                    return -1;
                }
            }
        };
        mDecoration.setOnHeaderClickListener(new InboxDecoration.OnHeaderClickListener() {
            @Override
            public void headerClick(int position) {

            }
        });
        inbox_recycle.addItemDecoration(mDecoration);

        inboxListAdapter = new InboxListAdapter(this, taskBeanList);
        inbox_recycle.setAdapter(inboxListAdapter);

        initEvent();

    }

    /**
     * Splits taskBeanList by isCompleted, sorts each group and writes them back into the same list
     * object. In hide mode the completed group is left out, so a task ticked while hidden leaves
     * the view at once.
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
            if (taskBeanList.get(i).isCompleted == 1) {
                completedList.add(taskBeanList.get(i));
            } else {
                unCompletedList.add(taskBeanList.get(i));
            }
        }

        if (taskBeanList != null) {
            taskBeanList.clear();
        } else {
            taskBeanList = new ArrayList<>();
        }

        //排序
        Collections.sort(completedList, mTComparator);
        // Collections.sort is stable, so the second comparator decides the order and the first
        // only breaks its ties. Two tasks equal under mCTComparator keep the order that
        // mTComparator gave them.
        Collections.sort(completedList, mCTComparator);
        Collections.sort(unCompletedList, mTComparator);
        Collections.sort(unCompletedList, mCTComparator);

        if (isHideCompleted) {
            taskBeanList.addAll(unCompletedList);
        } else {
            taskBeanList.addAll(unCompletedList);
            taskBeanList.addAll(completedList);
        }

        // Read by the decoration's getSelectStatus and by the check-button handler.
        completeCount = completedList.size();
        unCompleteCount = unCompletedList.size();

    }

    /**
     * Same decision as the end of updateAdapter but with counts passed in. Hide mode with a total
     * of 3 and 0 incompleted shows the "empty" pair; a total of 0 in either mode shows the
     * "empty1" pair; any other case hides the layout.
     */
    private void showEmptyImg(int uncompletedCount, int totalCount) {
        if (isHideCompleted) {
            if (totalCount > 0) {
                if (uncompletedCount == 0) {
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
     * Attaches the row listeners to the adapter made in initData, so it must run after the adapter
     * is created.
     */
    private void initEvent() {
        inboxListAdapter.setOnItemLongClick(new InboxListAdapter.OnItemLongClick() {
            @Override
            public void OnItemLongClick(View view, int pos) {
                delTaskBean = new TaskBean();
                // Stores the pressed task so that the later delete click knows which task to
                // remove; pos is not checked against the list size.
                delTaskBean = taskBeanList.get(pos);
                showDelPopupWindow(view, pos);
            }
        });

        inboxListAdapter.setOnItemClick(new InboxListAdapter.OnItemClick() {

            @Override
            public void onItemClick(View view, int pos) {
                //根据view的动作来判断
                switch (view.getId()) {
                    case R.id.task_choose_btn:
                        Log.e("adapters", "task_choose_btn");
                        // Any value other than 0 is treated as completed and becomes 0, so the
                        // toggle maps 0 to 1 and everything else to 0.
                        if (taskBeanList.get(pos).isCompleted == 0) {
                            taskBeanList.get(pos).isCompleted = 1;
                        } else {
                            taskBeanList.get(pos).isCompleted = 0;
                        }
                        // The write is synchronous on the main thread, before updateAdapter
                        // re-sorts, so the task moves to its new group without a reload.
                        saveTask(taskBeanList.get(pos));
                        updateAdapter();
                        int countz = unCompleteCount + completeCount;
                        // Runs after updateAdapter and sets the empty view again from the fresh
                        // paixu counts instead of allcount/noWanChen.
                        showEmptyImg(unCompleteCount, countz);
                        break;
                    // Any other click on a row opens TaskDetailActivity with the task's tasksId,
                    // behind the same 500 ms tap guard.
                    default:
                        mhandler.removeMessages(duodianm);
                        if (!duodianC) {
                            duodianC = true;
                            Intent intent = new Intent(InboxListActivity.this, TaskDetailActivity.class);
                            intent.putExtra("taskId", taskBeanList.get(pos).tasksId);
                            startActivity(intent);
                        }
                        mhandler.sendEmptyMessageDelayed(duodianm, 500);
                        break;
                }
            }
        });

    }

    /**
     * Called once from onCreate: creates the comparators paixu needs, registers for EventBus if
     * not yet registered, and sets click and refresh listeners.
     */
    private void initView() {
        mCTComparator = new CreateTimeComparator();
        mTComparator = new TaskTimeComparator();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        inbox_back.setOnClickListener(this);
        inbox_more.setOnClickListener(this);
        add_inbox.setOnClickListener(this);

        inbox_swipe.setOnRefreshListener(this);

        userIds = preferences.getString("userId", "");
        if (userIds.length() == 0) {
            inbox_swipe.setEnabled(false);
        } else {
            inbox_swipe.setEnabled(true);
        }

    }

    /**
     * Created with the activity on the main thread, so its messages run there; task_show is how
     * worker results reach the views.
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

                case task_show:
                    taskBeanList.clear();
                    // msg.obj is the list built by InboxListRunnable or HideRunnable. Copying it
                    // into taskBeanList keeps the adapter's list reference, and updateAdapter then
                    // sorts it.
                    taskBeanList.addAll((List<TaskBean>) msg.obj);
                    updateAdapter();
                    break;
            }
        }
    };

    /**
     * A yes tap dismisses the dialog and soft-deletes the task; a no tap only dismisses it.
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
     * Soft-deletes by tasksId: isDelete is set to 1, editTime to the current time in seconds and
     * needSync to 1, then the list is reloaded in the current mode. Despite its name, todayStart
     * is the current time, not the start of the day.
     */
    private void deleteTask(final TaskBean delBean) {
        long todayStart = (Calendar.getInstance().getTimeInMillis()) / 1000;
        manager = DBManager.getIntance(InboxListActivity.this);
        database = manager.openDb();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isDelete", 1);
        contentValues.put("editTime", todayStart);
        contentValues.put("needSync", 1);
        database.update("tasks", contentValues, "tasksId = ?", new String[]{delBean.tasksId});

        manager.CloseDb(database);
        if (isHideCompleted) {
            hideCompleted();
        } else {
            readInboxListData();
        }
    }

    //更新数据库
    private void saveTask(final TaskBean taskBean) {
        // Stamps completedTime and editTime with the current time in seconds whichever way the
        // task was toggled, so unticking a task also updates completedTime.
        long todayStart = (Calendar.getInstance().getTimeInMillis()) / 1000;
        manager = DBManager.getIntance(InboxListActivity.this);
        database = manager.openDb();
        ContentValues contentValues = new ContentValues();
        contentValues.put("completedTime", todayStart);
        contentValues.put("editTime", todayStart);
        contentValues.put("isCompleted", taskBean.isCompleted);
        contentValues.put("needSync", 1);
        database.update("tasks", contentValues, "tasksId = ?", new String[]{taskBean.tasksId});
        manager.CloseDb(database);
    }

    //读初始化列表
    private void readInboxListData() {
        // Each call starts a new independent read; two quick reloads can both post task_show, and
        // the message handled last decides the list.
        inboxListRunnable = new InboxListRunnable();
        ThreadManager.getInstance().exeute(inboxListRunnable);
    }

    /**
     * Reads the full view: all non-deleted tasks go into taskBeanListAll for project percentages,
     * and only those with a chooseDatetime of 0 are posted for display.
     */
    private class InboxListRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("taskListRunnable", "begin");
            manager = DBManager.getIntance(InboxListActivity.this);
            database = manager.openDb();
            if (taskBeanListAll != null) {
                taskBeanListAll.clear();
            } else {
                taskBeanListAll = new ArrayList<>();
            }
            final List<TaskBean> loaded = new ArrayList<>();

            if (proBeanList != null) {
                proBeanList.clear();
            } else {
                proBeanList = new ArrayList<>();
            }

            // Both cursors are opened before the try block, and the finally block closes both.
            Cursor cursor = database.query("tasks", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor cursor2 = database.query("project", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Log.e("jiance", "cursor.size= " + cursor.getCount());
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();//移动到首位
                    for (int i = 0; i < cursor.getCount(); i++) {

                        //再跟chooseTime对比 chooseDatetime=0
                        long chooseDatetime = cursor.getLong(cursor.getColumnIndex("chooseDatetime"));

                        TaskBean taskBean = new TaskBean();
                        taskBean.tasksId = cursor.getString(cursor.getColumnIndex("tasksId"));
                        taskBean.chooseDatetime = chooseDatetime;
                        taskBean.completedTime = cursor.getLong(cursor.getColumnIndex("completedTime"));
                        taskBean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                        taskBean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                        taskBean.isChooseTime = cursor.getInt(cursor.getColumnIndex("isChooseTime"));
                        taskBean.isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                        taskBean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                        taskBean.projectColorStr = cursor.getString(cursor.getColumnIndex("projectColorStr"));
                        taskBean.projectName = cursor.getString(cursor.getColumnIndex("projectName"));
                        taskBean.projectuuid = cursor.getString(cursor.getColumnIndex("projectuuid"));
                        taskBean.reminderTime = cursor.getLong(cursor.getColumnIndex("reminderTime"));
                        taskBean.reminderTimeStr = cursor.getString(cursor.getColumnIndex("reminderTimeStr"));
                        String tagArray = cursor.getString(cursor.getColumnIndex("tagAry"));
                        taskBean.taskName = cursor.getString(cursor.getColumnIndex("taskName"));
                        taskBean.taskNotes = cursor.getString(cursor.getColumnIndex("taskNotes"));

                        if (taskBean.tagAry != null) {
                            taskBean.tagAry.clear();
                        } else {
                            taskBean.tagAry = new ArrayList<>();
                        }
                        // getSqTask turns the stored JSON tag array into TagBean objects; a null
                        // or empty column gives no tags.
                        taskBean.tagAry.addAll(getSqTask(tagArray));

                        taskBeanListAll.add(taskBean);

                        // Only undated tasks are shown here, while dated tasks still count toward
                        // project percentages through taskBeanListAll.
                        if (chooseDatetime == 0) {
                            loaded.add(taskBean);
                        }

                        //cursor一直移到末尾
                        cursor.moveToNext();
                    }

                    // Projects are read inside the check for task rows, so when there are no tasks
                    // the project list stays empty.
                    cursor2.moveToFirst();//移动到首位
                    for (int m = 0; m < cursor2.getCount(); m++) {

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

                }

                // Skipped if an exception is thrown, leaving allcount from the previous load; the
                // partly built list is still posted below.
                allcount = loaded.size();

            } catch (Exception e) {
                //捕获到具体异常e，并把具体异常信息输出到日志
                Log.e("TaskList_e", Log.getStackTraceString(e));
            } finally {
                cursor.close();
                cursor2.close();
            }
            //关闭数据库连接
            manager.CloseDb(database);
            Log.e("task_query", "taskBeanList.size= " + loaded.size());

            // Hands the list to the main thread; the worker thread does not touch any view.
            mhandler.obtainMessage(task_show, loaded).sendToTarget();
        }
    }

    //只读取未完成的任务
    private class HideRunnable implements Runnable {

        /**
         * The SQL already keeps only non-deleted rows with a chooseDatetime of 0; incompleted rows
         * are then filtered in Java. Five undated rows with two completed give allcount 5 and
         * noWanChen 3, which updateAdapter uses to pick "empty" (all done) instead of "empty1"
         * (none at all).
         */
        @Override
        public void run() {
            Log.e("HideRunnable", "begin");
            manager = DBManager.getIntance(InboxListActivity.this);
            database = manager.openDb();
            final List<TaskBean> loaded = new ArrayList<>();

            if (proBeanList != null) {
                proBeanList.clear();
            } else {
                proBeanList = new ArrayList<>();
            }

            Cursor cursor = database.query("tasks", null, "isDelete=? and chooseDatetime=?", new String[]{"0", "0"}, null, null, null);
            // Counted before filtering, so it includes completed tasks; updateAdapter needs that
            // total to tell "all done" from "no tasks".
            allcount = cursor.getCount();
            Cursor cursor2 = database.query("project", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Log.e("jiance", "cursor.size= " + cursor.getCount());
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();//移动到首位
                    for (int i = 0; i < cursor.getCount(); i++) {

                        int isCompleteda = cursor.getInt(cursor.getColumnIndex("isCompleted"));

                        if (isCompleteda == 0) {
                            TaskBean taskBean = new TaskBean();
                            taskBean.isCompleted = isCompleteda;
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
                            String tagArray = cursor.getString(cursor.getColumnIndex("tagAry"));
                            taskBean.taskName = cursor.getString(cursor.getColumnIndex("taskName"));
                            taskBean.taskNotes = cursor.getString(cursor.getColumnIndex("taskNotes"));

                            if (taskBean.tagAry != null) {
                                taskBean.tagAry.clear();
                            } else {
                                taskBean.tagAry = new ArrayList<>();
                            }
                            taskBean.tagAry.addAll(getSqTask(tagArray));

                            loaded.add(taskBean);
                        }

                        //cursor一直移到末尾
                        cursor.moveToNext();
                    }

                    cursor2.moveToFirst();//移动到首位
                    for (int m = 0; m < cursor2.getCount(); m++) {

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

                }

                // Like allcount in InboxListRunnable, left unchanged if an exception is thrown
                // before this point.
                noWanChen = loaded.size();

            } catch (Exception e) {
                //捕获到具体异常e，并把具体异常信息输出到日志
                Log.e("TaskList_e", Log.getStackTraceString(e));
            } finally {
                cursor.close();
                cursor2.close();
            }
            //关闭数据库连接
            manager.CloseDb(database);
            Log.e("task_query", "taskBeanList.size= " + loaded.size());

            mhandler.obtainMessage(task_show, loaded).sendToTarget();
        }
    }

    /**
     * Parses a JSON array into TagBean objects with Gson and a TypeToken for the generic list
     * type; a null or empty input gives an empty list.
     */
    private List<TagBean> getSqTask(String lis) {
        List<TagBean> tagList = new ArrayList<>();
        if (lis != null && !lis.equals("") && !lis.isEmpty()) {
            //定义泛型
            Type type = new TypeToken<ArrayList<TagBean>>() {
            }.getType();
            List<TagBean> calList = GsonUtils.getInstance().fromJson(lis, type);

            tagList.addAll(calList);
        }
        return tagList;
    }

    //百分比
    private void countTaskCompelte() {
        Log.e("percentage", "proBeanList= " + proBeanList.size());
        for (int i = 0; i < proBeanList.size(); i++) {
            proBeanList.get(i).allTask = 0;
            proBeanList.get(i).completedTask = 0;

            //统计任务数
            for (int j = 0; j < taskBeanListAll.size(); j++) {
                if (taskBeanListAll.get(j).projectuuid.equals(proBeanList.get(i).proId)) {
                    Log.e("percentage", "proBeanList2222= ");
                    proBeanList.get(i).allTask++;

                    if (taskBeanListAll.get(j).isCompleted == 1) {
                        proBeanList.get(i).completedTask++;
                    }
                }
            }

            double m = 0;
            if (proBeanList.get(i).allTask > 0) {
                m = (double) proBeanList.get(i).completedTask / proBeanList.get(i).allTask;
            }
            int n = (int) (m * 100);

            proBeanList.get(i).percentage = n;

            //更新给当前列表
            Log.e("percentage", "percentagen= " + n);
            Log.e("percentage", "percentagem= " + m);
            Log.e("percentage", "percentagem2= " + proBeanList.get(i).allTask);
            Log.e("percentage", "percentagem3= " + proBeanList.get(i).completedTask);

            // Rows whose projectuuid matches no project in proBeanList keep the percentage they
            // already had.
            for (int h = 0; h < taskBeanList.size(); h++) {
                if (taskBeanList.get(h).projectuuid.equals(proBeanList.get(i).proId)) {
                    taskBeanList.get(h).percentage = proBeanList.get(i).percentage;
                    Log.e("percentage", "weee= " + proBeanList.get(i).percentage);
                }
            }
        }
    }

    //get Shared
    private String getSharedText() {

        List<TaskBean> completedh = new ArrayList<>();
        List<TaskBean> uncompletedh = new ArrayList<>();

        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).isCompleted == 1) {
                completedh.add(taskBeanList.get(i));
            } else {
                uncompletedh.add(taskBeanList.get(i));
            }
        }

        String sharedText = "";

        if (uncompletedh.size() > 0) {
            sharedText = sharedText + "Go Todo" + "\n" + "-Incompleted-" + "\n";
        }

        for (int i = 0; i < uncompletedh.size(); i++) {
            String taskName = uncompletedh.get(i).taskName;
            String timeStr = "";

            if (uncompletedh.get(i).chooseDatetime > 0) {
                CalendarDate chdate = UIUtils.timeStampToCD(uncompletedh.get(i).chooseDatetime);
                CalendarDate todaydate = new CalendarDate();
                int todayYear = todaydate.getYear();
                int chooseY = chdate.getYear();
                String Month = UIUtils.getMonthStr(chdate.getMonth());
                if (chooseY != todayYear) {
                    timeStr = Month + " " + chdate.getDay() + ", " + chdate.getYear();
                } else {
                    timeStr = Month + " " + chdate.getDay();
                }
            }

            if (timeStr.length() > 0) {
                sharedText = sharedText + taskName + "\n" + timeStr + "\n";
            } else {
                sharedText = sharedText + taskName + "\n";
            }
        }

        if (completedh.size() > 0) {
            if (uncompletedh.size() > 0) {
                sharedText = sharedText + "\n" + "-Completed-" + "\n";
            } else {
                // With no incompleted tasks the text is still empty here, so the header is written
                // before the completed section.
                sharedText = "Go Todo" + "\n" + "-Completed-" + "\n";
            }
        }

        for (int j = 0; j < completedh.size(); j++) {
            String taskName = completedh.get(j).taskName;
            String timeStr = "";

            if (completedh.get(j).chooseDatetime > 0) {
                CalendarDate chdate = UIUtils.timeStampToCD(completedh.get(j).chooseDatetime);
                CalendarDate todaydate = new CalendarDate();
                int todayYear = todaydate.getYear();
                int chooseY = chdate.getYear();
                String Month = UIUtils.getMonthStr(chdate.getMonth());
                if (chooseY != todayYear) {
                    timeStr = Month + " " + chdate.getDay() + ", " + chdate.getYear();
                } else {
                    timeStr = Month + " " + chdate.getDay();
                }
            }

            if (timeStr.length() > 0) {
                sharedText = sharedText + taskName + "\n" + timeStr + "\n";
            } else {
                sharedText = sharedText + taskName + "\n";
            }
        }

        Log.e("sharedText", "sharedText= " + sharedText);

        return sharedText;
    }

    /**
     * Sends the text through a chooser only if some installed activity can handle ACTION_SEND for
     * text/plain, so a device without one does nothing.
     */
    private void shared() {
        String sharedText = getSharedText();

        //分享文字的intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "TODO Share");
        intent.putExtra(Intent.EXTRA_TEXT, sharedText);
        //如果有可处理分享的应用
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "share"));
        }
    }

    /**
     * Reads only undated, incompleted tasks; the result arrives through the same task_show message
     * as a full read.
     */
    private void hideCompleted() {
        hideRunnable = new HideRunnable();
        ThreadManager.getInstance().exeute(hideRunnable);
    }

    /**
     * Must run on the main thread after taskBeanList is filled: it sorts, recomputes percentages,
     * redraws and then picks the empty view from the counts set by the last runnable. In show mode
     * an allcount of 0 shows the "empty1" pair.
     */
    private void updateAdapter() {
        paixu();
        countTaskCompelte();
        inboxListAdapter.notifyDataSetChanged();

        Log.e("inbox", "allcount= " + allcount);
        Log.e("inbox", "noWanChen= " + noWanChen);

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

    @Override
    public void onClick(View v) {
        // Each menu button and the add button go through the duodianC tap guard; the delete entry
        // does not.
        switch (v.getId()) {
            case R.id.add_inbox:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "ADD1_A_INBOX");
                    Intent intent = new Intent(InboxListActivity.this, NewTaskActivity.class);
                    startActivity(intent);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

            case R.id.inbox_back:
                InboxListActivity.this.finish();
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

            case R.id.inbox_hide_completed:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "TASK1_C_HIDECOMPLETED");
                    mPopWindow.dismiss();

                    // The flag is set before the load so paixu leaves out completed tasks, and the
                    // menu entries are swapped to match.
                    isHideCompleted = true;
                    myApplication.isHideCompleted = true;
                    tv2.setVisibility(View.GONE);
                    tv3.setVisibility(View.VISIBLE);
                    hideCompleted();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

            case R.id.inbox_more:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    showMorePopupWindow(inbox_more);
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
                    UIUtils.logEvent(this, "TASK1_C_SHARE");
                    mPopWindow.dismiss();
                    // Sharing is skipped when the list is empty, so no text with only a header is
                    // sent.
                    if (taskBeanList.size() > 0) {
                        shared();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

            case R.id.task_delete_wi:
                // Confirms through a dialog before deleting delTaskBean, which was set by the row
                // long press that opened this popup.
                mDelPopWindow.dismiss();
                showDeleteDialog(delTaskBean);
                break;
        }
    }

}
