/*
 * Shows the tasks of one project, chosen by the proId extra, in a RecyclerView split into an
 * incompleted section and a completed section, and lets the user toggle, delete, edit, share and
 * pull-to-refresh them. Loading runs on a ThreadManager worker (InboxListRunnable or HideRunnable)
 * that reads the tasks and completed tables, then posts the lists back through mhandler. Its
 * task_show message runs filterRepeat, countTaskCompeltePro and updateAdapter in that order.
 * Toggling or deleting writes to SQLite at once and cancels or re-arms AlarmManager reminders, and
 * a repeating task is ended rather than removed when it has already advanced. taskBeanList is the
 * one list object shared with ProListAdapter and the header decoration, so every step empties and
 * refills it in place.
 */
package com.evvovo.gotasks.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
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
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.beans.TagSimpleBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.ui.adapter.ProListAdapter;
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
 * Handles clicks on its own views and on popup rows in onClick, and pull-to-refresh in onRefresh.
 */
public class ProTaskActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * What code mhandler receives when a worker's freshly loaded lists have been stored and the
     * screen must rebuild from them.
     */
    private static final int task_show = 8012;

    @BindView(R.id.prol_recycle)
    RecyclerView prol_recycle;
    @BindView(R.id.prol_add_inbox)
    ImageView add_inbox;
    /**
     * Empty-state block; updateAdapter and showEmptyImg choose its image and text from the current
     * counts.
     */
    @BindView(R.id.empty_layout_pro)
    RelativeLayout empty_layout;
    @BindView(R.id.empty_img_pro)
    ImageView empty_img;
    @BindView(R.id.empty_text_pro)
    TextView empty_text;
    @BindView(R.id.prol_more)
    ImageView prol_more;
    @BindView(R.id.prol_back)
    ImageView prol_back;
    @BindView(R.id.prol_title)
    TextView prol_title;
    @BindView(R.id.prol_top_layout)
    RelativeLayout top_layout;
    @BindView(R.id.prol_swipe)
    SwipeRefreshLayout prol_swipe;
    /**
     * Both comparators are applied in paixu, the create-time one last; Collections.sort is stable,
     * so create time decides the final order and task time only breaks ties.
     */
    private CreateTimeComparator mCTComparator;
    private TaskTimeComparator mTComparator;
    private PopupWindow mDelPopWindow;
    private PopupWindow mPopWindow;
    /**
     * Task picked by the last long press; the delete popup row and the confirm dialog both act on
     * this reference.
     */
    private TaskBean delTaskBean;
    /**
     * Hide-completed and show-completed rows of the more menu; exactly one of them is visible,
     * matching isHideCompleted.
     */
    private RelativeLayout tv2, tv3;
    private DeleteDialog deleteDialog;
    private DBManager manager;
    private SQLiteDatabase database;
    /**
     * Raw rows from the last load, replaced as whole lists on the main thread when a worker
     * finishes.
     */
    private List<CompletedBean> completedBeanLisAll = new ArrayList<>();
    private List<TaskBean> taskBeanListAll = new ArrayList<>();
    /**
     * The list ProListAdapter and mDecoration read; it stays the same object for the activity's
     * life, so it is only cleared and refilled, never reassigned.
     */
    private List<TaskBean> taskBeanList = new ArrayList<>();
    /**
     * Scratch buckets rebuilt by paixu on every refresh.
     */
    private List<TaskBean> completedList = new ArrayList<>();
    private List<TaskBean> unCompletedList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    /**
     * Section sizes set by paixu; the decoration returns one of them as the size of the group a
     * row belongs to.
     */
    private int completeCount = 0;
    private int unCompleteCount = 0;
    private InboxDecoration mDecoration;
    /**
     * When true, paixu leaves out the completed bucket and reloads go through HideRunnable; it is
     * mirrored into myApplication.isHideCompleted.
     */
    private boolean isHideCompleted = false;
    /**
     * Project key from the launching intent, used as the projectuuid filter in both loaders and
     * saved to preferences on each resume.
     */
    private String proId = "";
    /**
     * Whole-number percent of completed tasks, recomputed by percentage() and written onto each
     * task of this project.
     */
    private int percentage=0;
    private ProListAdapter proListAdapter;
    private InboxListRunnable inboxListRunnable;
    private HideRunnable hideRunnable;
    /**
     * True between onResume and onPause; sync events are ignored while it is false because
     * onResume reloads anyway.
     */
    private boolean misRunning = false;
    private String userIds = "";
    /**
     * PendingIntent from the latest setRemind call.
     */
    private PendingIntent pi;
    private UPTimeComparator upTimeComparator;
    /**
     * Number of tasks in the last load; updateAdapter shows the empty-project state when it is 0.
     */
    private int allcount = 1;
    /**
     * Incompleted count set by countTaskCompeltePro; with completed tasks hidden, 0 means the
     * all-done empty state.
     */
    private int noWanChen = 1;
    /**
     * Totals behind percentage(); clickCompletedBtn nudges comProTaskCount by one per toggle until
     * the next load recounts both.
     */
    private int allProTaskCount=0;
    private int comProTaskCount=0;
    /**
     * Views are bound before initView because initView reads the bound fields at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_task);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Tap guard: set by the first tap and cleared by a duodianm message 500 ms after the latest
     * tap, so taps at 0, 300 and 700 ms open one screen and the next tap counts only after 1200
     * ms.
     */
    private boolean duodianC = false;
    /**
     * Handler message code that clears duodianC.
     */
    private static final int duodianm = 8002;
    /**
     * Created during construction on the main thread, so it runs on the main looper; workers post
     * their results here and UI fields are only touched from it.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Fires 500 ms after the latest guarded tap; removeMessages drops any duplicate
                // still queued.
                case duodianm:
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
                // Order matters: filterRepeat rebuilds taskBeanList and each repeating task's
                // nextShowTime, countTaskCompeltePro counts from that, and updateAdapter sorts and
                // redraws; removing queued task_show messages first folds back-to-back loads into
                // one rebuild.
                case task_show:
                    removeMessages(task_show);
                    filterRepeat();
                    countTaskCompeltePro();
                    updateAdapter();
                    break;
            }
        }
    };

    /**
     * Delivered on the main thread by EventBus; a "sync" message reloads with the loader that
     * matches the current hide mode, and nothing happens while the screen is paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStringEvent(StringEvents events) {
        Log.e("onStringEvent", "events= " + events.msg);
        if(events.msg.equals("sync")&&misRunning){
            if (isHideCompleted) {
                hideCompleted();
            } else {
                readInboxListData();
            }
        }

    }

    /**
     * Every resume rebuilds the list setup and reloads from the database, so edits made on other
     * screens appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("proTaskListActivity", "onResume");
        misRunning = true;
        // popTips is emptied right after showing, so the move notice appears once only.
        if (myApplication.popTips.length() > 0) {
            TopWindowUtils.show(ProTaskActivity.this,"Moved To: Project "+myApplication.popTips);
            myApplication.popTips = "";
        }
        // initData creates a new layout manager, adapter and decoration each time; onPause removes
        // the old decoration so they do not pile up on the RecyclerView.
        initData();
        if (isHideCompleted) {
            hideCompleted();
        } else {
            readInboxListData();
        }
        // commit writes the preference synchronously before onResume returns.
        editor.putString("proId", proId);
        editor.commit();

    }


    @Override
    protected void onPause() {
        super.onPause();
        misRunning = false;
        // Paired with initData adding a new decoration on every resume; without this removal
        // headers would be drawn once per past resume.
        prol_recycle.removeItemDecoration(mDecoration);
    }

    /**
     * Clears the app-wide state this screen used: popTips, the hide flag, the selected date and
     * mProBean, and drops the EventBus registration made in initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myApplication.popTips = "";
        isHideCompleted = false;
        myApplication.isHideCompleted = false;
        myApplication.setSelectDate(null);
        EventBus.getDefault().unregister(this);
        myApplication.mProBean=null;

    }

    /**
     * After a fixed 2 second delay, starts a one-off sync when a user id is stored and
     * myApplication reports no sync running; the spinner stops either way.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                userIds = preferences.getString("userId", "");
                // Only logged-in users sync, and only when no sync is running
                if (userIds.length() != 0 && !myApplication.getSync()) {
                    // Scheduled as a job rather than run here, so the sync goes on after the delay
                    // even if this screen is left.
                    startMyServiceOnce();
                }
                prol_swipe.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Schedules JobScheduleService once under myApplication.onceJobId; JobScheduler replaces a
     * pending job that has the same id, so repeated pulls do not queue several jobs.
     */
    private void startMyServiceOnce() {
        Log.e("startMyService", "startMyService= ");
        JobScheduler mJobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(myApplication.onceJobId, new ComponentName(this, JobScheduleService.class));
        // Not persisted across reboots, and runs only when some network is available.
        builder.setPersisted(false);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        mJobScheduler.schedule(builder.build());
    }


    /**
     * One-row popup whose delete row is routed to onClick as task_delete_wi; callers set
     * delTaskBean before calling this.
     */
    private void showDelPopupWindow(View view, int position) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.tem_copy, null);
        // The true flag makes the popup focusable, so a tap outside dismisses it.
        mDelPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mDelPopWindow.setContentView(contentView);
        mDelPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RelativeLayout tv1 = (RelativeLayout) contentView.findViewById(R.id.task_delete_wi);
        tv1.setOnClickListener(this);
        // Dropped below the pressed row, shifted 50 px to the right.
        mDelPopWindow.showAsDropDown(view,50 , 0);
    }

    /**
     * More menu with edit, hide or show completed, and share rows, all routed to onClick; tv2 and
     * tv3 are kept so onClick can swap them.
     */
    private void showMorePopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.inbox_menu, null);
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        RelativeLayout tv1 = (RelativeLayout) contentView.findViewById(R.id.inbox_edit);
        tv1.setOnClickListener(this);
        tv2 = (RelativeLayout) contentView.findViewById(R.id.inbox_hide_completed);
        tv2.setOnClickListener(this);
        tv3 = (RelativeLayout) contentView.findViewById(R.id.inbox_show_completed);
        tv3.setOnClickListener(this);
        RelativeLayout tv4 = (RelativeLayout) contentView.findViewById(R.id.inbox_share);
        tv4.setOnClickListener(this);
        // Only the row that switches to the other mode is offered.
        if (isHideCompleted) {
            tv3.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.GONE);
        } else {
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.GONE);
        }
        // measure(0, 0) uses unspecified specs, giving the content's natural width before it is
        // shown, which feeds the x offset below.
        mPopWindow.getContentView().measure(0, 0);
        int popupWidth = mPopWindow.getContentView().getMeasuredWidth();
        // Offset is minus the measured width plus 10 px, with gravity 5 (Gravity.RIGHT); a 300 px
        // wide menu gets an x offset of -290.
        mPopWindow.showAsDropDown(view,-popupWidth+10,0,5);
    }

    /**
     * Opens MulSelectActivity with chooseTime 0 and isToday set to "prolist"; the caller has
     * already dismissed mPopWindow.
     */
    private void showEditView() {
        mPopWindow.dismiss();
        Intent intent = new Intent(this, MulSelectActivity.class);
        intent.putExtra("chooseTime", 0);
        intent.putExtra("isToday", "prolist");
        startActivity(intent);
    }

    /**
     * Installs a fresh vertical layout manager, header decoration and adapter around taskBeanList,
     * then wires the adapter's click listeners; called from onResume before each load.
     */
    private void initData() {
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        prol_recycle.setLayoutManager(linearLayoutManager);

        // Header decoration callbacks: for row pos they report the section title and the size of
        // that section, classifying rows exactly as paixu does, so they stay correct only while
        // taskBeanList is in paixu's order.
        mDecoration = new InboxDecoration() {
                                 @Override
                                 public String getHeaderName(int pos) {
                                     Log.e("getHeaderName", "getHeaderName pos "+pos);
                                     Log.e("getHeaderName", "getSelectStatus size= "+taskBeanList.size());
                                     if(taskBeanList.size()>0){
                                         // A plain task is placed by its isCompleted flag.
                                         if(taskBeanList.get(pos).isRepeat==0){
                                             if (taskBeanList.get(pos).isCompleted==1){
                                                 return  "Completed";
                                             }else{
                                                 return  "Incompleted";
                                             }
                                         }else{
                                             // A repeating task is placed by UIUtils.findCom over
                                             // its completion records at nextShowTime, the same
                                             // test paixu, countTaskCompeltePro and getSharedText
                                             // use.
                                             if (UIUtils.findCom(taskBeanList.get(pos).comBeanList,taskBeanList.get(pos).nextShowTime)){
                                                 return  "Completed";
                                             }else{
                                                 return  "Incompleted";
                                             }
                                         }
                                     }

                                    // An empty list gives no title.
                                    return "";

                                 }

                                 @Override
                                 public int getSelectStatus(int pos) {
                                     Log.e("ggfff","getSelectStatus pos= "+pos);
                                     Log.e("ggfff","getSelectStatus size= "+taskBeanList.size());
                                     // Returns completeCount or unCompleteCount as the group size
                                     // of the row's section.
                                     if(taskBeanList.size()>0){
                                         if(taskBeanList.get(pos).isRepeat==0){
                                             if (taskBeanList.get(pos).isCompleted==1){
                                                 return  completeCount;
                                             }else{
                                                 return  unCompleteCount;
                                             }
                                         }else{
                                             if (UIUtils.findCom(taskBeanList.get(pos).comBeanList,taskBeanList.get(pos).nextShowTime)){
                                                 return  completeCount;
                                             }else{
                                                 return  unCompleteCount;
                                             }
                                         }
                                     }
                                     // -1 when the list is empty.
                                     return -1;
                                 }
                             };
        mDecoration.setOnHeaderClickListener(new InboxDecoration.OnHeaderClickListener() {
            @Override
            public void headerClick(int i) {

            }
        });
        // Added here and removed in onPause, keeping exactly one decoration attached while the
        // screen is shown.
        prol_recycle.addItemDecoration(mDecoration);
        // The adapter keeps the same taskBeanList object, so in-place refills followed by
        // notifyDataSetChanged are enough to redraw.
        proListAdapter = new ProListAdapter(this, taskBeanList);
        prol_recycle.setAdapter(proListAdapter);
        initEvent();
    }
    /**
     * Splits taskBeanList into incompleted and completed buckets, sorts each, and refills it
     * incompleted first, then completed unless hidden; for three tasks with one done it yields
     * [open, open, done] with completeCount 1 and unCompleteCount 2.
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
        // Same completion rule as the decoration: plain tasks by isCompleted, repeating tasks by
        // UIUtils.findCom at nextShowTime.
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).isRepeat == 0) {
                // Non-repeating task
                if (taskBeanList.get(i).isCompleted == 1) {
                    completedList.add(taskBeanList.get(i));
                } else {
                    unCompletedList.add(taskBeanList.get(i));
                }
            } else {
                // Repeating task
                if (UIUtils.findCom(taskBeanList.get(i).comBeanList, taskBeanList.get(i).nextShowTime)) {
                    completedList.add(taskBeanList.get(i));
                } else {
                    unCompletedList.add(taskBeanList.get(i));
                }
            }

        }

        // Cleared only after the buckets hold every task, since the buckets are filled from this
        // list.
        if (taskBeanList != null) {
            taskBeanList.clear();
        } else {
            taskBeanList = new ArrayList<>();
        }
        // Each bucket is sorted by task time first and create time second; the stable sort leaves
        // create time as the main key.
        Collections.sort(completedList, mTComparator);
        Collections.sort(completedList, mCTComparator);
        Collections.sort(unCompletedList, mTComparator);
        Collections.sort(unCompletedList, mCTComparator);
        // Hiding only drops the completed bucket from the shown list; the buckets themselves are
        // still full.
        if (isHideCompleted) {
            taskBeanList.addAll(unCompletedList);
        } else {
            taskBeanList.addAll(unCompletedList);
            taskBeanList.addAll(completedList);
        }

        // Counted from the buckets, so completeCount stays above zero even while completed tasks
        // are hidden.
        completeCount = completedList.size();
        unCompleteCount = unCompletedList.size();
    }
    /**
     * Long press remembers the task and offers delete; a plain tap opens details, and a tap on the
     * check button toggles completion.
     */
    private void initEvent() {
        proListAdapter.setOnItemLongClick(new ProListAdapter.OnItemLongClick() {
            @Override
            public void OnItemLongClick(View view, int position) {
                // delTaskBean ends up as the list element itself, so later changes through it also
                // change the shown task.
                delTaskBean = new TaskBean();
                delTaskBean = taskBeanList.get(position);
                showDelPopupWindow(view, position);
            }
        });

        proListAdapter.setOnItemClick(new ProListAdapter.OnItemClick() {
            @Override
            public void onItemClick(View view, int position) {
                // Any view other than the check button opens TaskDetailActivity behind the
                // duodianC guard; the check button toggles with no guard.
                if (view.getId() != R.id.task_choose_btn2) {
                    mhandler.removeMessages(duodianm);
                    if (!duodianC) {
                        duodianC = true;
                        Intent intent = new Intent(ProTaskActivity.this, TaskDetailActivity.class);
                        intent.putExtra("taskId", taskBeanList.get(position).tasksId);
                        // The shown occurrence time is stored in myApplication.clickDateTime
                        // before the detail screen opens.
                        myApplication.clickDateTime = taskBeanList.get(position).nextShowTime;
                        startActivity(intent);
                    }
                    // Sent on every tap, guarded or not, so quick repeated taps keep pushing the
                    // reset back.
                    mhandler.sendEmptyMessageDelayed(duodianm, 500);
                } else {
                    Log.e("adapters", "task_choose_btn");
                    // Toggles completion of the task in that row.
                    clickCompletedBtn(position);
                }
            }
        });
    }

    /**
     * Toggles completion of the task at position. Repeating tasks switch a completion record for
     * the day of nextShowTime in the completed table; plain tasks flip isCompleted in the tasks
     * table and cancel or re-arm their reminder. Both then re-sort and refresh the empty state.
     */
    private void clickCompletedBtn(int position) {
        Log.e("adapters", "isRepeat= " + taskBeanList.get(position).isRepeat);
        // Any nonzero isRepeat takes the repeating path.
        if (taskBeanList.get(position).isRepeat != 0) {
            Log.e("projianche", "1111");
            boolean isFind = false;
            boolean isFind2 = false;
            Log.e("projianche", "clickisRepeat=" + taskBeanList.get(position).isRepeat);
            Log.e("projianche", "comBeanList= " + taskBeanList.get(position).comBeanList.size());
            // Days are matched by equal UIUtils.getDayEnd values, so any record whose timestamp
            // falls on the shown day counts.
            for (int i = 0; i < taskBeanList.get(position).comBeanList.size(); i++) {
                // A record for the shown day that is still active gets undone
                if (UIUtils.getDayEnd(taskBeanList.get(position).nextShowTime) == UIUtils.getDayEnd(taskBeanList.get(position).comBeanList.get(i).completeTimeStamp)) {
                    Log.e("projianche", "2222");
                    isFind2 = true;
                    // Only an active record (isDelete 0) is undone, by flipping it to 1; isFind
                    // marks that, isFind2 marks that some record for the day exists at all.
                    if (taskBeanList.get(position).comBeanList.get(i).isDelete == 0) {
                        Log.e("projianche", "3333");
                        isFind = true;
                        taskBeanList.get(position).comBeanList.get(i).isDelete = 1;
                        // Keeps the percentage figure in step until the next load recounts.
                        comProTaskCount=comProTaskCount-1;
                        upCompletedBean(taskBeanList.get(position).comBeanList.get(i));
                        break;
                    }
                }
            }
            // No active record for the day: the task is being completed, either by reviving a
            // soft-deleted record or by inserting a new one.
            if (!isFind) {
                Log.e("projianche", "5555");
                Log.e("projianche", "6666= " + UIUtils.timeStampToString(taskBeanList.get(position).nextShowTime + "", "yyyy-MM_dd"));
                // Reviving keeps the existing completedId, so the row written by addCompletedBean
                // is updated instead of inserting a duplicate.
                if (isFind2) {
                    Log.e("projianche", "8888");
                    // Reactivate the existing record for this day
                    for (int i = 0; i < taskBeanList.get(position).comBeanList.size(); i++) {
                        if (UIUtils.getDayEnd(taskBeanList.get(position).nextShowTime) == UIUtils.getDayEnd(taskBeanList.get(position).comBeanList.get(i).completeTimeStamp)) {
                            taskBeanList.get(position).comBeanList.get(i).isDelete = 0;
                            upCompletedBean(taskBeanList.get(position).comBeanList.get(i));
                            break;
                        }
                    }
                } else {
                    // No record for this day yet, create one
                    Log.e("projianche", "7777");
                    // New record stamped with the shown occurrence; addCompletedBean assigns its
                    // completedId.
                    CompletedBean completedBean = new CompletedBean();
                    completedBean.completeTimeStamp = taskBeanList.get(position).nextShowTime;
                    completedBean.completeTimeStr = UIUtils.timeStampToString(completedBean.completeTimeStamp + "", "yyyy-MM-dd");
                    // taskuuid links the record to its task; filterRepeat matches records to tasks
                    // on this field.
                    completedBean.taskuuid = taskBeanList.get(position).tasksId;
                    // Seconds since the epoch, the unit used throughout the tables.
                    completedBean.editTime = Calendar.getInstance().getTimeInMillis() / 1000;
                    completedBean.isDelete = 0;
                    taskBeanList.get(position).comBeanList.add(completedBean);
                    // Added to comBeanList before the insert, so the recomputation below already
                    // sees this day as done.
                    addCompletedBean(completedBean);
                }
                boolean isCustomRepeat = taskBeanList.get(position).isCustomRepeat != 0;
                boolean isRepeatEnd = taskBeanList.get(position).isRepeatEnd != 0;
                boolean isLastDayMonth = taskBeanList.get(position).isLastMonthRepeat != 0;
                // Moves nextShowTime to the next occurrence UIUtils.getNextManZuTime finds given
                // the updated records; the undo path above skips this, so an undone task stays on
                // the same day, now incompleted.
                long manzuTime = UIUtils.getNextManZuTime(0, taskBeanList.get(position).chooseDatetime, taskBeanList.get(position).repeatEndTime, isCustomRepeat, taskBeanList.get(position).showRepeatStr, isRepeatEnd, taskBeanList.get(position).selectTypeAll, taskBeanList.get(position).weekArry, taskBeanList.get(position).monthArry, isLastDayMonth, taskBeanList.get(position).frequenc, taskBeanList.get(position).repeatEndCount, taskBeanList.get(position).comBeanList,myApplication.weekStart);
                taskBeanList.get(position).nextShowTime = manzuTime;
            }

            // updateAdapter re-sorts, moving the toggled task into its new section and setting the
            // counts showEmptyImg reads next.
            updateAdapter();
            // The second argument is the total of both sections.
            showEmptyImg(unCompleteCount, unCompleteCount + completeCount);
        } else {
            // Reminder id derived from the task id; the same derivation is used to cancel and to
            // set, so both reach the same alarm.
            int notyId = UIUtils.getReminderId(taskBeanList.get(position).tasksId);
            // Completing cancels the pending reminder; un-completing re-arms it below when it is
            // still ahead.
            if (taskBeanList.get(position).isCompleted == 0) {
                taskBeanList.get(position).isCompleted = 1;
                comProTaskCount=comProTaskCount+1;
                cancelRemind(notyId);
            } else {
                taskBeanList.get(position).isCompleted = 0;
                comProTaskCount=comProTaskCount-1;
                // Only a reminder at or after getCurTimeNoS() is re-armed; reminderTime is in
                // seconds, hence the 1000 factor for AlarmManager's milliseconds.
                long curTimeNoS= UIUtils.getCurTimeNoS();
                String remindTimeStr="";
                // A task with no date (chooseDatetime 0) gets no reminder back.
                if (taskBeanList.get(position).chooseDatetime > 0) {
                    CalendarDate datetime = UIUtils.timeStampToCD(taskBeanList.get(position).chooseDatetime);
                    String mon = UIUtils.getMonthStr(datetime.getMonth());
                    String timeStr = "";
                    // The time part is added only when the task has a time, as HH:mm when
                    // getIs12_24tf() is 0 and as hh:mm a otherwise.
                    if(taskBeanList.get(position).isChooseTime==1){
                        if(myApplication.getIs12_24tf()==0){
                            timeStr = UIUtils.timeStampToString(taskBeanList.get(position).chooseDatetime + "", "HH:mm");
                        }else{
                            timeStr = UIUtils.timeStampToStringAM(taskBeanList.get(position).chooseDatetime + "", "hh:mm a");
                        }
                    }

                    // Builds "month day, year" and appends ", time" when a time part exists; this
                    // text is the notification's task time.
                    if (timeStr.length()==0){
                        remindTimeStr=mon+" "+datetime.getDay()+", "+datetime.getYear();
                    }else{
                        remindTimeStr=mon+" "+datetime.getDay()+", "+datetime.getYear()+", "+timeStr;
                    }

                    if(taskBeanList.get(position).reminderTime >=curTimeNoS){
                        setRemind(1000*taskBeanList.get(position).reminderTime,notyId,remindTimeStr,taskBeanList.get(position).taskName);
                    }
                }
            }
            // Persists the flipped flag with needSync set; completedTime is stamped with now in
            // both directions.
            saveTask(taskBeanList.get(position));
            updateAdapter();
            showEmptyImg(unCompleteCount, unCompleteCount + completeCount);
        }

    }

    /**
     * Writes the bean's state to the completed row with the same completedId, with a fresh
     * editTime and needSync 1; the bean's own editTime is left as it was.
     */
    private void upCompletedBean(CompletedBean completedBean) {
        Log.e("projianche", "4444");
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        cv.put("completeTimeStamp", completedBean.completeTimeStamp);
        cv.put("completeTimeStr", completedBean.completeTimeStr);
        cv.put("editTime", editTime);
        cv.put("isDelete", completedBean.isDelete);
        cv.put("taskuuid", completedBean.taskuuid);
        cv.put("needSync", 1);
        Log.e("projianche", "9999= " + completedBean.isDelete);
        Log.e("projianche", "1010= " + completedBean.completedId);
        // Matches on completedId, which addCompletedBean sets on insert and the loaders read back
        // from the table.
        database.update("completed", cv, "completedId = ?", new String[]{completedBean.completedId});
        manager.CloseDb(database);
    }

    /**
     * Inserts a completed row and gives the bean its id, so later upCompletedBean calls can find
     * that row.
     */
    private void addCompletedBean(CompletedBean completedBean) {
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        // The id joins the task id and the day text, e.g. "<tasksId>_<yyyy-MM-dd>", so a task has
        // one id per completed day.
        String cId = completedBean.taskuuid + "_" + completedBean.completeTimeStr;
        completedBean.completedId = cId;
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        cv.put("completeTimeStamp", completedBean.completeTimeStamp);
        cv.put("completeTimeStr", completedBean.completeTimeStr);
        cv.put("editTime", editTime);
        cv.put("isDelete", completedBean.isDelete);
        cv.put("taskuuid", completedBean.taskuuid);
        cv.put("completedId", cId);
        cv.put("needSync", 1);
        // needSync 1 marks the new row as not yet synced.
        database.insert("completed", null, cv);
        manager.CloseDb(database);
    }

    /**
     * comCount is the total of both sections as the callers pass it. Hidden mode: total above 0
     * with none open shows the empty art, total 0 shows empty1; so (0, 3) shows empty, (2, 3)
     * hides the block and (0, 0) shows empty1. Normal mode shows empty1 only when the total is 0.
     */
    private void showEmptyImg(int uncomCount, int comCount) {
        if (isHideCompleted) {
            if (comCount > 0) {
                if (uncomCount == 0) {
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
            if (comCount == 0) {
                empty_layout.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.mipmap.empty1);
                empty_text.setText(R.string.empty1);
            } else {
                empty_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds a PendingIntent matching the one setRemind made (same receiver, action and request
     * code) so AlarmManager finds it; extras play no part in PendingIntent matching.
     */
    private void cancelRemind(int notyId) {
        Log.e("cancelRemind", "cancelRemindID= " + notyId);
        Intent intent2 = new Intent(this, AlarmReceiver.class);
        intent2.setAction("com.tiny.TodoNotification");
        PendingIntent p2;
        // API 31 and later require a mutability flag on PendingIntents, hence FLAG_IMMUTABLE
        // there.
        if (Build.VERSION.SDK_INT >= 31){
            p2 = PendingIntent.getBroadcast(this, notyId, intent2, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }else{
            p2 = PendingIntent.getBroadcast(this, notyId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancels the scheduled alarm, then the PendingIntent itself.
        am.cancel(p2);
        // After this a later setRemind with the same id creates a new PendingIntent.
        p2.cancel();
    }

    private void setRemind(long sleept, int todoNotyId, String remindStr, String gtName) {
        Log.e("setRemind", "setnotyId= " + todoNotyId);
        Intent mIntent = new Intent(this, AlarmReceiver.class);
        mIntent.setAction("com.tiny.TodoNotification");
        mIntent.putExtra("taskTime", remindStr);
        mIntent.putExtra("remindTaskName", gtName);
        mIntent.putExtra("todoNotyId", todoNotyId);
        // Lets the broadcast reach the app's receiver even when the app is in the stopped state.
        mIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (Build.VERSION.SDK_INT >= 31){
            pi = PendingIntent.getBroadcast(this, todoNotyId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }else {
            pi = PendingIntent.getBroadcast(this, todoNotyId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device when the time comes.
        am.set(AlarmManager.RTC_WAKEUP, sleept, pi);
    }

    /**
     * One-time setup from onCreate: comparators, the EventBus registration, the project key and
     * percentage from the intent, click listeners, the title from myApplication.mProBean and
     * pull-to-refresh availability.
     */
    private void initView() {
        mCTComparator = new CreateTimeComparator();
        mTComparator = new TaskTimeComparator();
        upTimeComparator = new UPTimeComparator();
        // Guarded so a second registration of the same subscriber is never attempted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // proId is a query argument in both loaders.
        proId = getIntent().getStringExtra("proId");
        percentage=getIntent().getIntExtra("percentage",0);
        prol_back.setOnClickListener(this);
        prol_more.setOnClickListener(this);
        add_inbox.setOnClickListener(this);
        prol_swipe.setOnRefreshListener(this);
        // The title stays as laid out when no project bean is set.
        if(myApplication.mProBean!=null){
            String proName=myApplication.mProBean.projectName;
            // Names longer than 15 characters show their first 14 plus "...", so a 20-character
            // name shows 14 characters and the dots.
            if (myApplication.mProBean.projectName.length()>15){
                proName=myApplication.mProBean.projectName.substring(0,14)+"...";
            }
            prol_title.setText(proName);
        }

        // Pull-to-refresh works only with a stored user id, since onRefresh only syncs for one.
        userIds = preferences.getString("userId", "");
        if (userIds.length()==0){
            prol_swipe.setEnabled(false);
        }else{
            prol_swipe.setEnabled(true);
        }
    }

    /**
     * Confirm dialog; only Yes calls deleteTask, and both buttons dismiss it first.
     */
    private void showDeleteDialog(TaskBean taskBean) {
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
     * Soft-deletes the task (isDelete 1, fresh editTime, needSync 1), cancels every reminder it
     * can hold, then reloads in the current mode.
     */
    private void delNormal(TaskBean taskBean) {
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        cv.put("isDelete", 1);
        cv.put("editTime", editTime);
        cv.put("needSync", 1);
        database.update("tasks", cv, "tasksId = ?", new String[]{taskBean.tasksId});
        manager.CloseDb(database);
        // Plain reminder slot, as set by clickCompletedBtn.
        cancelRemind(UIUtils.getReminderId(taskBean.tasksId));
        // The three repeat slots saveHistory uses: for tasksId "t" the ids derive from "t01",
        // "t11" and "t21".
        for (int k = 0; k < 3; k++) cancelRemind(UIUtils.getReminderId(taskBean.tasksId + k + "1"));
        if (isHideCompleted) {
            hideCompleted();
        } else {
            readInboxListData();
        }
    }

    /**
     * Plain tasks are soft-deleted; repeating tasks are deleted outright only while the shown
     * occurrence is still on or before the start day, otherwise the series is ended so past
     * occurrences stay.
     */
    private void deleteTask(TaskBean taskBean) {
        if (taskBean.isRepeat == 0) {
            delNormal(taskBean);
        } else {
            // Both sides go through UIUtils.getDayEnd, so only the day, not the time, is compared.
            long chooseDay = UIUtils.getDayEnd(taskBean.chooseDatetime);
            long nextShowDay = UIUtils.getDayEnd(taskBean.nextShowTime);
            // A daily series starting on a Monday and still showing Monday is deleted; one now
            // showing Thursday is ended one day before Thursday.
            if (nextShowDay<=chooseDay){
                // The series has not advanced past its start yet, delete it entirely
                delNormal(taskBean);
            }else{
                // Keep the history: end the series on the day before the shown occurrence
                long dayuTodayStartMiao = nextShowDay;
                // The shown occurrence's day value goes to saveHistory, which subtracts one day
                // for the new end.
                saveHistory(dayuTodayStartMiao, taskBean);
                if (isHideCompleted) {
                    hideCompleted();
                } else {
                    readInboxListData();
                }
            }

        }
    }

    /**
     * Steps baseTime with getNextRepeatTime2 until it reaches today's getDayEnd value. It returns
     * that first occurrence not before today, 0 when none is left, or, when an end is set, the
     * last value reached once baseTime meets repeatEndTime.
     */
    private long getDayuTodayRepeat(long baseTime, long repeatEndTime, boolean isCustomRepeat, String
            showRepeatStr, boolean isRepeatEnd, String selectTypeAll, List<Integer> weekArry, List<Integer> monthArry,
                                    boolean isLastDayMonth, int frequenc) {

        long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
        long ctDayStartMiao = UIUtils.getDayEnd(currentTime);
        // A baseTime of 0 (no occurrence) ends the loop at once.
        while (baseTime > 0 && baseTime < ctDayStartMiao) {
            if (!isRepeatEnd) {
                baseTime = getNextRepeatTime2(baseTime, repeatEndTime, isCustomRepeat, showRepeatStr, isRepeatEnd, selectTypeAll, weekArry, monthArry, isLastDayMonth, frequenc);
            } else {
                // With an end set, stepping stops once baseTime reaches repeatEndTime, even if
                // that is before today.
                if (baseTime < repeatEndTime) {
                    baseTime = getNextRepeatTime2(baseTime, repeatEndTime, isCustomRepeat, showRepeatStr, isRepeatEnd, selectTypeAll, weekArry, monthArry, isLastDayMonth, frequenc);
                } else {
                    break;
                }
            }

        }
        // Already today or later when passed in, baseTime is returned unchanged.
        return baseTime;
    }

    /**
     * Ends a repeating series one day before dayuTodayRepeat, saves that to the tasks table and
     * the bean, then re-arms three reminder slots. Slot 0 holds the stored reminder; slots 1 and 2
     * hold the next two occurrences from today, computed against the new end.
     */
    private void saveHistory(long dayuTodayRepeat, TaskBean taskBean) {
        List<TagSimpleBean> tagSimpleBeanList = new ArrayList<>();
        tagSimpleBeanList.clear();
        // Tags are reduced to uuid and name and serialized; the JSON built here is not written in
        // this method.
        for (int i = 0; i < taskBean.tagAry.size(); i++) {
            TagSimpleBean tagSimpleBean = new TagSimpleBean();
            tagSimpleBean.taguuid = taskBean.tagAry.get(i).taguuid;
            tagSimpleBean.tagName = taskBean.tagAry.get(i).tagName;
            tagSimpleBeanList.add(tagSimpleBean);
        }
        String tagNote = GsonUtils.getInstance().toJson(tagSimpleBeanList);
        String weeks = GsonUtils.getInstance().toJson(taskBean.weekArry);
        String monthss = GsonUtils.getInstance().toJson(taskBean.monthArry);
        // Recomputes myApplication.remindTime from the app-wide selected date, time and remindStr.
        jisuanRemind();

        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        // The new end is the occurrence value minus 86400 seconds, and its "MMM dd" text goes into
        // repeatEndStr after "End in ".
        long yuanDayEnd2 = dayuTodayRepeat - 1 * 24 * 3600;
        String endRepeatStr = "End in " + UIUtils.timeStampToString((yuanDayEnd2) + "", "MMM dd");
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        cv.put("editTime", editTime);
        cv.put("needSync", 1);
        cv.put("isRepeatEnd", 1);
        cv.put("repeatEndStr", endRepeatStr);
        cv.put("repeatEndTime", yuanDayEnd2);
        // needSync 1 with a fresh editTime marks the changed series for sync.
        database.update("tasks", cv, "tasksId = ?", new String[]{taskBean.tasksId});

        manager.CloseDb(database);
        taskBean.isRepeatEnd = 1;
        taskBean.repeatEndTime = yuanDayEnd2;

        // The next occurrences below are computed against the repeat end just written.
        boolean isCustomRepeat2 = taskBean.isCustomRepeat != 0;
        // True after the write above, so every call below honours repeatEndTime.
        boolean isRepeatEnd2 = taskBean.isRepeatEnd != 0;
        boolean isLastDayMonth2 = taskBean.isLastMonthRepeat != 0;
        // isChooseTime decides whether reminder and event times include the task's HH:mm.
        boolean is24tf2 = taskBean.isChooseTime != 0;
        // Clock time of the original start, reused as the time of day for later occurrences.
        String time2 = UIUtils.timeStampToString(taskBean.chooseDatetime + "", "HH:mm");


        // Occurrence after the start, advanced to today or later; getNextRepeatTime2 and
        // getDayuTodayRepeat give 0 once nothing is left before the new end.
        long fturenextrepeatTime2 = getNextRepeatTime2(taskBean.chooseDatetime, taskBean.repeatEndTime, isCustomRepeat2, taskBean.showRepeatStr, isRepeatEnd2, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastDayMonth2, taskBean.frequenc);

        // 0 here makes the two calls below return 0 as well, which leaves slot 1 unarmed.
        long futureDyaTime = getDayuTodayRepeat(fturenextrepeatTime2, taskBean.repeatEndTime, isCustomRepeat2, taskBean.showRepeatStr, isRepeatEnd2, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastDayMonth2, taskBean.frequenc);
        // Reminder time for this occurrence, by the same offset table as the stored
        // reminderTimeStr.
        long futureTime = jisuanNextRepeatRemindTime(futureDyaTime, is24tf2, time2, taskBean.reminderTimeStr);
        // Event time for the notification text of slot 1.
        long singletimePre = getSingleTimePre(futureDyaTime, taskBean);

        // Next occurrence after slot 1, for slot 2; a 0 input returns 0 because getNextRepeatTime2
        // rejects values of 0 or less.
        long fturenextrepeatTime3 = getNextRepeatTime2(futureDyaTime, taskBean.repeatEndTime, isCustomRepeat2, taskBean.showRepeatStr, isRepeatEnd2, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastDayMonth2, taskBean.frequenc);

        long futureDyaTime2 = getDayuTodayRepeat(fturenextrepeatTime3, taskBean.repeatEndTime, isCustomRepeat2, taskBean.showRepeatStr, isRepeatEnd2, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, isLastDayMonth2, taskBean.frequenc);
        long futureTime2 = jisuanNextRepeatRemindTime(futureDyaTime2, is24tf2, time2, taskBean.reminderTimeStr);
        long singletimePre3 = getSingleTimePre(futureDyaTime2, taskBean);
        // All three slots are cancelled first, so none stays armed from before the series was
        // shortened.
        for (int k=0;k<3;k++){
            int notyId = UIUtils.getReminderId(taskBean.tasksId+k+"1");
            cancelRemind(notyId);
        }

        // k picks the slot: 0 uses the stored reminder and start, 1 and 2 the computed
        // occurrences; the same k goes into the reminder id.
        for (int k = 0; k < 3; k++) {
            long remind_timeStap=0;
            long event_timeStap=0;
            if (k==0){
                remind_timeStap=taskBean.reminderTime;
                event_timeStap=taskBean.chooseDatetime;
            }else if(k==1){
                remind_timeStap=futureTime;
                event_timeStap=singletimePre;
            }else if(k==2){
                remind_timeStap=futureTime2;
                event_timeStap=singletimePre3;
            }

            // Slots with no reminder (0) are skipped.
            if (remind_timeStap>0){
                int notyId = UIUtils.getReminderId(taskBean.tasksId+k+"1");
                Log.e("remindTime","remindTime= "+UIUtils.timeStampToString(remind_timeStap+"","yyyy-MM-dd HH:mm"));
                long curTimeNoS= UIUtils.getCurTimeNoS();
                String remindTimeStr="";
                // The notification text uses the event time of the slot, not its reminder time.
                if (event_timeStap > 0) {
                    CalendarDate datetime = UIUtils.timeStampToCD(event_timeStap);
                    String mon = UIUtils.getMonthStr(datetime.getMonth());
                    String timeStr = "";
                    // is24tf2 carries isChooseTime here; when set, the time is added in the user's
                    // 12 or 24 hour format.
                    if(is24tf2){

                        if(myApplication.getIs12_24tf()==0){
                            timeStr = UIUtils.timeStampToString(event_timeStap + "", "HH:mm");
                        }else{
                            timeStr = UIUtils.timeStampToStringAM(event_timeStap + "", "hh:mm a");
                        }
                    }

                    if (timeStr.length()==0){
                        remindTimeStr=mon+" "+datetime.getDay()+", "+datetime.getYear();
                    }else{
                        remindTimeStr=mon+" "+datetime.getDay()+", "+datetime.getYear()+", "+timeStr;
                    }

                    // Only reminders not yet passed are armed; the 1000 factor turns seconds into
                    // AlarmManager milliseconds.
                    if(remind_timeStap >=curTimeNoS){
                        setRemind(1000*remind_timeStap,notyId,remindTimeStr,taskBean.taskName);
                    }
                }
            }

        }

    }

    /**
     * Returns the occurrence after yuanChoose, counted from its getDayEnd value. It returns 0 when
     * yuanChoose is 0 or less, when the next occurrence passes repeatEndTime with an end set, or
     * when the repeat type matches no branch. Preset repeats are chosen by showRepeatStr, custom
     * ones by selectTypeAll with frequenc, weekArry and monthArry.
     */
    private long getNextRepeatTime2(long yuanChoose, long repeatEndTime, boolean isCustomRepeat, String
            showRepeatStr, boolean isRepeatEnd, String selectTypeAll, List<Integer> weekArry, List<Integer> monthArry,
                                    boolean isLastDayMonth, int frequenc) {
        // Every branch counts from this day value, so the time of day of yuanChoose never shifts
        // results.
        long yuanDayEnd = UIUtils.getDayEnd(yuanChoose);
        long baseTime = yuanDayEnd;
        long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
        long ctDayStartMiao = UIUtils.getDayEnd(currentTime);
        // 0 or less means there is no occurrence to step from.
        if (yuanChoose <= 0) return 0;
        if (!isCustomRepeat) {
            // Daily adds 86400 seconds; with an end set the result must not pass repeatEndTime,
            // otherwise 0.
            if (showRepeatStr.equals("Daily")){
                long basetime2=baseTime+1*24*3600;
                if (isRepeatEnd) {
                    if (basetime2<=repeatEndTime){
                        return basetime2;
                    }else{
                        return 0;
                    }
                }
                return basetime2;
            }else if (showRepeatStr.equals("Weekdays")){
                // Next day that is not Saturday or Sunday
                long basetime2=0;
                // c is raised on every skipped day, so the loop walks day by day until a match; w
                // starts at 1, so the start day itself is never returned.
                int c = 2;
                for (int w = 1;w<c;w++){
                    long nextDay = baseTime + (w * 24) * 3600;
                    // With an end set, reaching a day past repeatEndTime before any match gives 0.
                    if (isRepeatEnd) {
                        if (nextDay<=repeatEndTime){
                            int dayOfweek=UIUtils.getWeekOfLong(nextDay);
                            // From a Friday this skips the next two days and returns baseTime plus
                            // 3 days (259200 seconds).
                            if (dayOfweek==1||dayOfweek==7){
                                c=c+1;
                            }else{
                                basetime2=nextDay;
                                break;
                            }
                        }else{
                            return 0;
                        }
                    }else{
                        int dayOfweek=UIUtils.getWeekOfLong(nextDay);
                        if (dayOfweek==1||dayOfweek==7){
                            c=c+1;
                        }else{
                            basetime2=nextDay;
                            break;
                        }
                    }

                }
                Log.e("newTask","basetime2= "+UIUtils.timeStampToString(basetime2+"","yyyy-MM-dd HH:mm"));
                return basetime2;
            }else if (showRepeatStr.equals("Weekly")){
                // Weekly adds 604800 seconds; a result past repeatEndTime gives 0 when an end is
                // set.
                long basetime2=baseTime + 7 * 24 * 3600;
                if (isRepeatEnd) {
                    if (basetime2>repeatEndTime){
                        return 0;
                    }
                }
                Log.e("getRepeatEndTimeFromCount","basetime234= "+basetime2);
                return basetime2;
            }else if (showRepeatStr.equals("Every weekend")){
                // Next Saturday or Sunday
                long basetime2=0;
                // Same day-by-day walk as Weekdays, accepting only weekdays 1 and 7.
                int c = 2;
                for (int w = 1;w<c;w++){
                    long nextDay = baseTime + (w * 24) * 3600;
                    if (isRepeatEnd) {
                        if (nextDay<=repeatEndTime){
                            int dayOfweek=UIUtils.getWeekOfLong(nextDay);
                            if (dayOfweek==2||dayOfweek==3||dayOfweek==4||dayOfweek==5||dayOfweek==6){
                                c=c+1;
                            }else{
                                basetime2=nextDay;
                                break;
                            }
                        }else{
                            return 0;
                        }

                    }else{
                        int dayOfweek=UIUtils.getWeekOfLong(nextDay);
                        if (dayOfweek==2||dayOfweek==3||dayOfweek==4||dayOfweek==5||dayOfweek==6){
                            c=c+1;
                        }else{
                            basetime2=nextDay;
                            break;
                        }
                    }


                }
                Log.e("getRepeatEndTimeFromCount","basetime213= "+basetime2);
                return basetime2;
            }else if (showRepeatStr.equals("Monthly")){
                // Month and year steps come from UIUtils.getAfterMonth and getAfterYear with a
                // step of 1, checked against repeatEndTime like Weekly.
                long basetime2= UIUtils.getAfterMonth(baseTime,1);
                if (isRepeatEnd) {
                    if (basetime2>repeatEndTime){
                        return 0;
                    }
                }
                Log.e("getRepeatEndTimeFromCount","basetime212= "+basetime2);
                return basetime2;
            }else if (showRepeatStr.equals("Yearly")){
                long basetime2= UIUtils.getAfterYear(baseTime,1);
                if (isRepeatEnd) {
                    if (basetime2>repeatEndTime){
                        return 0;
                    }
                }
                Log.e("getRepeatEndTimeFromCount","basetime21= "+basetime2);
                return basetime2;
            }



        } else {
            // Custom repeat
            if (selectTypeAll.equals("Day")) {
                // Every frequenc days: frequenc 3 gives baseTime plus 259200 seconds.
                long basetime2 =baseTime +(frequenc*24)*3600;
                if (isRepeatEnd) {
                    if (basetime2>repeatEndTime){
                        return 0;
                    }
                }
                Log.e("getRepeatEndTimeFromCount","basetime24= "+basetime2);
                return basetime2;
            } else if (selectTypeAll.equals("Week")) {
                // ythour2 is the weekday of the start day. The walk goes forward a day at a time;
                // on a day listed in weekArry it finds the start's weekday inside that day's week
                // and counts whole weeks back to the start.
                int ythour2 = UIUtils.getWeekOfLong(yuanDayEnd);
                long yuanDay=yuanDayEnd;
                // With an empty weekArry, c never grows, the loop ends after one day and the
                // method returns 0.
                int c = 2;
                for (int w = 1;w<c;w++){
                    long nextDay = baseTime + (w * 24) * 3600;
                    if (isRepeatEnd) {
                        if (nextDay<=repeatEndTime){
                            int dayOfweek=UIUtils.getWeekOfLong(nextDay);
                            // Each weekArry entry that does not match raises c, so the walk
                            // continues whatever the list holds.
                            for (int d=0;d<weekArry.size();d++){
                                if (dayOfweek==weekArry.get(d)){
                                    // Locate the start date's weekday inside the week of nextDay
                                    long nextDayWeek=UIUtils.getWeekBegin(nextDay, myApplication.weekStart);
                                    // The week begins on myApplication.weekStart, so the same day
                                    // can land in different weeks depending on that setting.
                                    long nextDayWeekStart= UIUtils.getDayEnd(nextDayWeek);
                                    long nextDaySelected = yuanDay;
                                    // Scans the seven days of that week for the start's weekday.
                                    for (int y=0;y<7;y++){
                                        long dayInWeek=nextDayWeekStart+(y*24*3600);
                                        int dayOfweek2=UIUtils.getWeekOfLong(dayInWeek);
                                        if (dayOfweek2==ythour2){
                                            nextDaySelected=dayInWeek;
                                            break;
                                        }
                                    }

                                    // Whole weeks between the start and its counterpart in this
                                    // week, by integer division by 604800; one week later gives 1.
                                    int numWeek=(int)(((nextDaySelected-yuanDayEnd)/(7*24*3600)));
                                    // With frequenc 2 and a Monday start, next week's Monday gives
                                    // 1 and is skipped, while the Monday after gives 2 and is
                                    // returned.
                                    if (numWeek%frequenc==0){
                                        return nextDay;
                                    }else{
                                        c=c+1;
                                        yuanDay=nextDaySelected;
                                    }
                                }else{
                                    // A weekday not in weekArry extends the walk.
                                    c=c+1;
                                }
                            }
                        }else{
                            // With an end set, passing repeatEndTime before any match gives 0.
                            return 0;
                        }
                    }else{
                        int dayOfweek=UIUtils.getWeekOfLong(nextDay);
                        for (int d=0;d<weekArry.size();d++){
                            if (dayOfweek==weekArry.get(d)){
                                // Locate the start date's weekday inside the week of nextDay
                                long nextDayWeek=UIUtils.getWeekBegin(nextDay, myApplication.weekStart);
                                long nextDayWeekStart= UIUtils.getDayEnd(nextDayWeek);
                                long nextDaySelected = yuanDay;
                                for (int y=0;y<7;y++){
                                    long dayInWeek=nextDayWeekStart+(y*24*3600);
                                    int dayOfweek2=UIUtils.getWeekOfLong(dayInWeek);
                                    if (dayOfweek2==ythour2){
                                        nextDaySelected=dayInWeek;
                                        break;
                                    }
                                }

                                int numWeek=(int)(((nextDaySelected-yuanDayEnd)/(7*24*3600)));
                                if (numWeek%frequenc==0){
                                    return nextDay;
                                }else{
                                    c=c+1;
                                    yuanDay=nextDaySelected;
                                }
                            }else{
                                c=c+1;
                            }
                        }
                    }


                }

            } else if (selectTypeAll.equals("Month")) {
                // Walks day by day from baseTime, tracking the last day of the month being
                // scanned. When the walk passes it, the walk jumps to the first day of the month
                // UIUtils.getNextMonthLastDay(marker, frequenc + 1) points to. A day whose
                // day-of-month is in monthArry is returned.
                Log.e("getNextMonth","getnextrepettime= Month");
                // y is the loop bound; each miss raises it by one so the walk continues.
                int y = 2;
                long nextNextRepeatTimeStart22=baseTime;
                long nextNextRepeatTimeStart=0;
                // Month marker: the day value of the last day of baseTime's month.
                nextNextRepeatTimeStart22= UIUtils.getDayEnd(UIUtils.getMonthLastDay(nextNextRepeatTimeStart22));
                for (int i = 1; i < y; i++) {
                    Log.e("getNextMonth","repeatEndTime22= ");
                    // Candidate day i days after baseTime.
                    long nextRepeatTime = baseTime + (i * 24) * 3600;
                    Log.e("getNextMonth","end= "+nextRepeatTime+"   "+UIUtils.timeStampToString(""+nextRepeatTime,"MMM dd, yyyy HH:mm:ss"));
                    Log.e("getNextMonth","isRepeatEnd= "+isRepeatEnd);
                    if (isRepeatEnd) {
                        Log.e("getNextMonth","isRepeatEnd start");
                        // With an end set, a candidate past repeatEndTime ends the walk and the
                        // method returns 0.
                        if (nextRepeatTime<=repeatEndTime){
                            int yDay22 = UIUtils.getDayOfLong(nextNextRepeatTimeStart22);
                            int nextDays22 = UIUtils.getDayOfLong(nextRepeatTime);
                            Log.e("getNextMonth","monthEnd1= "+nextNextRepeatTimeStart22+"   "+UIUtils.timeStampToString(""+nextNextRepeatTimeStart22,"MMM dd, yyyy HH:mm:ss"));
                            // The candidate has left the marked month.
                            if (nextRepeatTime>nextNextRepeatTimeStart22){
                                // Past the month end: jump to the first day of the next month in the cycle
                                nextNextRepeatTimeStart22= UIUtils.getNextMonthLastDay(nextNextRepeatTimeStart22, frequenc + 1);
                                // yDay22 becomes the day-of-month of the new month's last day,
                                // used by the last-day rule.
                                yDay22 = UIUtils.getDayOfLong(nextNextRepeatTimeStart22);
                                // The walk restarts at the first day of the month the new marker
                                // points to.
                                nextRepeatTime= UIUtils.getDayEnd(UIUtils.getMonthFirstDay(nextNextRepeatTimeStart22));
                                nextDays22 = UIUtils.getDayOfLong(nextRepeatTime);
                                // i becomes the whole-day offset of that new day from baseTime,
                                // e.g. 40 days ahead gives 3456000 / 86400 = 40, and y = i + 1
                                // keeps the loop running.
                                i= (int)(nextRepeatTime-baseTime)/(24*3600);
                                y = i+1;

                                Log.e("getNextMonth","wwn= "+i);
                                Log.e("getNextMonth","wwi= "+i);
                                Log.e("getNextMonth","cc= "+y);

                                Log.e("getNextMonth","monthStartEnd= "+nextRepeatTime+"   "+UIUtils.timeStampToString(""+nextRepeatTime,"MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth","basetime= "+baseTime+"   "+UIUtils.timeStampToString(""+baseTime,"MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth","monthEnd= "+nextNextRepeatTimeStart22+"   "+UIUtils.timeStampToString(""+nextNextRepeatTimeStart22,"MMM dd, yyyy HH:mm:ss"));

                            }
                            // Last-day mode also accepts the month's last day, but only when its
                            // day number is not itself listed in monthArry; with monthArry [5], a
                            // 30-day month returns day 5, or day 30 when the walk starts after day
                            // 5.
                            if (isLastDayMonth){

                                // isFind2 records whether the month's last day number is listed.
                                boolean isFind2=false;
                                for (int m = 0;m<monthArry.size();m++){
                                    if (yDay22==monthArry.get(m)){
                                        isFind2=true;
                                    }
                                    if (nextDays22==monthArry.get(m)){
                                        nextNextRepeatTimeStart=nextRepeatTime;
                                        return nextNextRepeatTimeStart;
                                    }
                                }
                                // Reached only when no listed day matched the candidate.
                                if (!isFind2&& nextDays22 == yDay22) {
                                    nextNextRepeatTimeStart=nextRepeatTime;
                                    return nextNextRepeatTimeStart;
                                }

                            }else{

                                for (int m = 0;m<monthArry.size();m++){
                                    Log.e("getNextMonth","monthArry.get(j)= "+String.valueOf(monthArry.get(m)));
                                    Log.e("getNextMonth","days= "+nextDays22);
                                    if (nextDays22==monthArry.get(m)){
                                        nextNextRepeatTimeStart=nextRepeatTime;
                                        return nextNextRepeatTimeStart;
                                    }
                                }

                            }
                            // Lets the walk go on by one more day.
                            y=y+1;
                        }else{
                            // Past repeatEndTime: the method falls through to return 0.
                            break;
                        }

                    } else {
                        Log.e("getNextMonth","isRepeatEnd 2222");
                        // Same steps as the bounded branch above, without the end check.
                        int yDay22 = UIUtils.getDayOfLong(nextNextRepeatTimeStart22);
                        int nextDays22 = UIUtils.getDayOfLong(nextRepeatTime);
                        Log.e("getNextMonth","monthEnd1= "+nextNextRepeatTimeStart22+"   "+UIUtils.timeStampToString(""+nextNextRepeatTimeStart22,"MMM dd, yyyy HH:mm:ss"));
                        if (nextRepeatTime>nextNextRepeatTimeStart22){
                            // Past the month end: jump to the first day of the next month in the cycle
                            nextNextRepeatTimeStart22= UIUtils.getNextMonthLastDay(nextNextRepeatTimeStart22, frequenc + 1);
                            yDay22 = UIUtils.getDayOfLong(nextNextRepeatTimeStart22);
                            nextRepeatTime= UIUtils.getDayEnd(UIUtils.getMonthFirstDay(nextNextRepeatTimeStart22));
                            nextDays22 = UIUtils.getDayOfLong(nextRepeatTime);
                            i= (int)(nextRepeatTime-baseTime)/(24*3600);
                            y = i+1;

                            Log.e("getNextMonth","www2n= "+i);
                            Log.e("getNextMonth","www2i= "+i);
                            Log.e("getNextMonth","www2cc= "+y);

                            Log.e("getNextMonth","monthStartEnd= "+nextRepeatTime+"   "+UIUtils.timeStampToString(""+nextRepeatTime,"MMM dd, yyyy HH:mm:ss"));
                            Log.e("getNextMonth","basetime= "+baseTime+"   "+UIUtils.timeStampToString(""+baseTime,"MMM dd, yyyy HH:mm:ss"));
                            Log.e("getNextMonth","monthEnd= "+nextNextRepeatTimeStart22+"   "+UIUtils.timeStampToString(""+nextNextRepeatTimeStart22,"MMM dd, yyyy HH:mm:ss"));

                        }
                        // Same last-day rule as in the bounded branch.
                        if (isLastDayMonth) {
                            Log.e("getNextMonth","isLastMonthRepeat= start");
                            boolean isFind2=false;
                            for (int m = 0;m<monthArry.size();m++){
                                if (yDay22==monthArry.get(m)){
                                    isFind2=true;
                                }
                                if (nextDays22==monthArry.get(m)){
                                    nextNextRepeatTimeStart=nextRepeatTime;
                                    return nextNextRepeatTimeStart;
                                }
                            }
                            if (!isFind2&& nextDays22 == yDay22) {
                                nextNextRepeatTimeStart=nextRepeatTime;
                                return nextNextRepeatTimeStart;
                            }
                            // Lets the walk go on by one more day.
                            y=y+1;


                        } else {
                            Log.e("getNextMonth","isLastMonthRepeat2= start");
                            Log.e("getNextMonth","days= "+nextDays22);
                            for (int m = 0;m<monthArry.size();m++){
                                if (nextDays22==monthArry.get(m)){
                                    Log.e("getNextMonth","monthArry.get(j)= "+String.valueOf(monthArry.get(m)));
                                    nextNextRepeatTimeStart=nextRepeatTime;
                                    return nextNextRepeatTimeStart;
                                }
                            }
                            // Lets the walk go on by one more day.
                            y=y+1;
                            Log.e("getNextMonth","cc= "+y);
                            Log.e("getNextMonth","i= "+i);
                        }
                    }


                }

            }


        }

        // Reached by the Week and Month walks when no day matches, and by any repeat type no
        // branch names.
        return 0;
    }

    /**
     * Event time of an occurrence: its calendar day plus the HH:mm of chooseDatetime when
     * isChooseTime is 1, otherwise the day alone.
     */
    private long getSingleTimePre(long futureDyaTime, TaskBean taskBean) {
        String time = UIUtils.timeStampToString(taskBean.chooseDatetime + "", "HH:mm");
        long singletimePre = 0;
        // An occurrence of 0 (none) gives 0, which leaves the notification text of that slot
        // empty.
        if (futureDyaTime > 0) {
            String gemTime1 = UIUtils.timeStampToString(futureDyaTime + "", "yyyy-MM-dd");
            // The day text is re-parsed together with the original clock time, so each occurrence
            // keeps the start's time of day.
            if (taskBean.isChooseTime == 1) {
                singletimePre = UIUtils.StringTotimeStamp(gemTime1 + " " + time, "yyyy-MM-dd HH:mm");
            } else {
                singletimePre = UIUtils.StringTotimeStamp(gemTime1, "yyyy-MM-dd");
            }
        }
        return singletimePre;
    }

    /**
     * Turns an occurrence day into a reminder time from reminderTimeStr. Without a time only the
     * day-based options apply, e.g. "On day of event(9 AM)" gives the parsed day plus 32400. With
     * a time, "15 minutes before" gives day plus time minus 900.
     */
    private long jisuanNextRepeatRemindTime(long futureDyaTime, boolean is24tf, String time, String reminderTimeStr) {
        long folRemindTime = 0;
        if (futureDyaTime > 0) {
            String gemTime1 = UIUtils.timeStampToString(futureDyaTime + "", "yyyy-MM-dd");
            long remindTime_2;
            if (is24tf) {
                remindTime_2 = UIUtils.StringTotimeStamp(gemTime1 + " " + time, "yyyy-MM-dd HH:mm");
            } else {
                remindTime_2 = UIUtils.StringTotimeStamp(gemTime1, "yyyy-MM-dd");
            }

            // A null reminderTimeStr falls back to the event time itself; a string matching no
            // option leaves 0, which means no reminder.
            if (reminderTimeStr != null) {
                // Options must match exactly; note "1 days before(6PM)" is written without a
                // space.
                if (!is24tf) {
                    if (reminderTimeStr.equals("") || reminderTimeStr.equals("None")) {
                        folRemindTime = 0;
                    } else if (reminderTimeStr.equals("On day of event(9 AM)")) {
                        // 9 * 3600 = 32400 seconds past the parsed day.
                        folRemindTime = UIUtils.StringTotimeStamp(gemTime1, "yyyy-MM-dd") + 9 * 3600;
                    } else if (reminderTimeStr.equals("On day of event(6 PM)")) {
                        folRemindTime = UIUtils.StringTotimeStamp(gemTime1, "yyyy-MM-dd") + 18 * 3600;
                    } else if (reminderTimeStr.equals("1 days before(9 AM)")) {
                        folRemindTime = UIUtils.StringTotimeStamp(gemTime1, "yyyy-MM-dd") - (1) * 24 * 3600 + 9 * 3600;
                    } else if (reminderTimeStr.equals("1 days before(6PM)")) {
                        folRemindTime = UIUtils.StringTotimeStamp(gemTime1, "yyyy-MM-dd") - (1) * 24 * 3600 + 18 * 3600;
                    }
                } else {
                    // Offsets are subtracted from the event time, e.g. "2 hours before" takes off
                    // 7200.
                    if (reminderTimeStr.equals("") || reminderTimeStr.equals("None")) {
                        folRemindTime = 0;
                    } else if (reminderTimeStr.equals("On time")) {
                        // The reminder fires at the event time itself.
                        folRemindTime = remindTime_2;
                    } else if (reminderTimeStr.equals("5 minutes before")) {
                        folRemindTime = remindTime_2 - 5 * 60;
                    } else if (reminderTimeStr.equals("10 minutes before")) {
                        folRemindTime = remindTime_2 - 10 * 60;
                    } else if (reminderTimeStr.equals("15 minutes before")) {
                        folRemindTime = remindTime_2 - 15 * 60;
                    } else if (reminderTimeStr.equals("30 minutes before")) {
                        folRemindTime = remindTime_2 - 30 * 60;
                    } else if (reminderTimeStr.equals("1 hours before")) {
                        folRemindTime = remindTime_2 - 60 * 60;
                    } else if (reminderTimeStr.equals("2 hours before")) {
                        folRemindTime = remindTime_2 - 2 * 60 * 60;
                    } else if (reminderTimeStr.equals("1 days before")) {
                        folRemindTime = remindTime_2 - 1 * 24 * 3600;
                    }
                }
            } else {
                // Null reminderTimeStr: remind at the event time.
                folRemindTime = remindTime_2;
            }
        }
        return folRemindTime;
    }
    /**
     * Sets myApplication.remindTime from the app-wide chosen date, time and remindStr, by the same
     * option table as jisuanNextRepeatRemindTime.
     */
    private void jisuanRemind() {
        long chooseTimeStamp=0;
        String timeEndStr="";
        // With a chosen time the stamp is parsed from "date time"; otherwise from the date alone.
        if (myApplication.isChooseTime){
            timeEndStr=myApplication.getSelectDate()+" "+myApplication.mtime;
            chooseTimeStamp= UIUtils.StringTotimeStamp(timeEndStr,"yyyy-MM-dd HH:mm");
        }else{
            // With no time and no selected date, chooseTimeStamp stays 0 and timeEndStr stays
            // empty.
            if (myApplication.getSelectDate()!=null){
                timeEndStr=myApplication.getSelectDate()+"";
                chooseTimeStamp= UIUtils.StringTotimeStamp(timeEndStr,"yyyy-MM-dd");
            }

        }
        // A null remindStr leaves remindTime as it was.
        if (myApplication.remindStr != null) {
            if (myApplication.isChooseTime) {
                if (myApplication.remindStr.equals("")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("None")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("On time")) {
                    myApplication.remindTime = chooseTimeStamp;
                } else if (myApplication.remindStr.equals("5 minutes before")) {
                    myApplication.remindTime = chooseTimeStamp - 5 * 60;
                } else if (myApplication.remindStr.equals("10 minutes before")) {
                    myApplication.remindTime = chooseTimeStamp - 10 * 60;
                } else if (myApplication.remindStr.equals("15 minutes before")) {
                    myApplication.remindTime = chooseTimeStamp - 15 * 60;
                } else if (myApplication.remindStr.equals("30 minutes before")) {
                    myApplication.remindTime = chooseTimeStamp - 30 * 60;
                } else if (myApplication.remindStr.equals("1 hours before")) {
                    myApplication.remindTime = chooseTimeStamp - 60 * 60;
                } else if (myApplication.remindStr.equals("2 hours before")) {
                    myApplication.remindTime = chooseTimeStamp - 2 * 60 * 60;
                } else if (myApplication.remindStr.equals("1 days before")) {
                    myApplication.remindTime = chooseTimeStamp - 1 * 24 * 3600;
                }
            } else {
                if (myApplication.remindStr.equals("")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("None")) {
                    myApplication.remindTime = 0;
                } else if (myApplication.remindStr.equals("On day of event(9 AM)")) {
                    myApplication.remindTime = UIUtils.StringTotimeStamp(timeEndStr, "yyyy-MM-dd") + 9 * 3600;
                } else if (myApplication.remindStr.equals("On day of event(6 PM)")) {
                    myApplication.remindTime = UIUtils.StringTotimeStamp(timeEndStr, "yyyy-MM-dd") + 18 * 3600;
                } else if (myApplication.remindStr.equals("1 days before(9 AM)")) {
                    myApplication.remindTime = UIUtils.StringTotimeStamp(timeEndStr, "yyyy-MM-dd") - (1) * 24 * 3600 + 9 * 3600;
                } else if (myApplication.remindStr.equals("1 days before(6PM)")) {
                    myApplication.remindTime = UIUtils.StringTotimeStamp(timeEndStr, "yyyy-MM-dd") - (1) * 24 * 3600 + 18 * 3600;
                }
            }
        }
    }

    /**
     * Persists only isCompleted with completedTime and editTime set to now and needSync 1; the
     * other task columns are untouched.
     */
    private void saveTask(TaskBean taskBean) {
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues cv = new ContentValues();
        // Written in both directions, so un-completing also updates completedTime.
        cv.put("completedTime", editTime);
        cv.put("editTime", editTime);
        cv.put("isCompleted", taskBean.isCompleted);
        cv.put("needSync", 1);
        database.update("tasks", cv, "tasksId = ?", new String[]{taskBean.tasksId});
        manager.CloseDb(database);
    }

    /**
     * Each call starts a new worker; overlapping loads each post their lists, the one that posts
     * last is what the handler shows, and queued task_show messages are folded into one rebuild.
     */
    private void readInboxListData() {
        inboxListRunnable = new InboxListRunnable();
        ThreadManager.getInstance().exeute(inboxListRunnable);
    }

    /**
     * Parses the tagAry column as a JSON array of TagBean; null or an empty string gives an empty
     * list.
     */
    private List<TagBean> getSqTask(String temTagAry) {
        List<TagBean> temList = new ArrayList<>();
        // The empty checks avoid handing Gson an empty string.
        if (temTagAry != null && !temTagAry.equals("") && !temTagAry.isEmpty()) {
            List<TagBean> tagBeanList = GsonUtils.getInstance().fromJson(temTagAry, new TypeToken<ArrayList<TagBean>>() {
            }.getType());
            temList.addAll(tagBeanList);
        }
        return temList;
    }

    /**
     * Parses the weekArry column as a JSON array of integers; null or empty gives an empty list.
     */
    private List<Integer> getWeekArr(String temTagAry) {
        List<Integer> temList = new ArrayList<>();
        if (temTagAry != null && !temTagAry.equals("") && !temTagAry.isEmpty()) {
            List<Integer> tagBeanList = GsonUtils.getInstance().fromJson(temTagAry, new TypeToken<ArrayList<Integer>>() {
            }.getType());
            temList.addAll(tagBeanList);
        }
        return temList;
    }
    /**
     * Parses the monthArry column the same way as getWeekArr.
     */
    private List<Integer> getMonthArr(String temTagAry) {
        List<Integer> temList = new ArrayList<>();
        if (temTagAry != null && !temTagAry.equals("") && !temTagAry.isEmpty()) {
            List<Integer> tagBeanList = GsonUtils.getInstance().fromJson(temTagAry, new TypeToken<ArrayList<Integer>>() {
            }.getType());
            temList.addAll(tagBeanList);
        }
        return temList;
    }
    private String getSharedText() {
        List<TaskBean> comBeanList = new ArrayList<>();
        List<TaskBean> unComBeanList = new ArrayList<>();
        // Same completion rule as paixu, but taken from the current taskBeanList, so hidden
        // completed tasks are not shared.
        for (int j = 0; j < taskBeanList.size(); j++) {
            if(taskBeanList.get(j).isRepeat==0){
                // Non-repeating task
                if (taskBeanList.get(j).isCompleted == 1) {
                    comBeanList.add(taskBeanList.get(j));
                } else {
                    unComBeanList.add(taskBeanList.get(j));
                }
            }else{
                // Repeating task
                if(UIUtils.findCom(taskBeanList.get(j).comBeanList,taskBeanList.get(j).nextShowTime)){
                    comBeanList.add(taskBeanList.get(j));
                }else{
                    unComBeanList.add(taskBeanList.get(j));
                }

            }

        }

        String content = "";
        if (unComBeanList.size() > 0) {
            content += "Go Todo\n";
            content += "-Incompleted-\n";
        }
        for (int j = 0; j < unComBeanList.size(); j++) {
            String taskName = unComBeanList.get(j).taskName;
            String timeStr = "";
            long chooseDatetime=unComBeanList.get(j).chooseDatetime;
            // Repeating tasks show their next occurrence instead of the start date.
            if (unComBeanList.get(j).isRepeat==1){
                chooseDatetime=unComBeanList.get(j).nextShowTime;
            }
            if (chooseDatetime> 0) {
                CalendarDate datetime = UIUtils.timeStampToCD(chooseDatetime);
                CalendarDate today = new CalendarDate();
                int currentYear = today.getYear();
                String mon = UIUtils.getMonthStr(datetime.getMonth());
                // The year is added only when it differs from the current year, giving "<month> 5"
                // or "<month> 5, <year>".
                if (datetime.getYear() != currentYear) {
                    timeStr = mon + " " + datetime.getDay() + ", " + datetime.getYear();
                } else {
                    timeStr = mon + " " + datetime.getDay();
                }
            }
            if (timeStr.length() > 0) {
                content += taskName + "\n" + timeStr + "\n";
            } else {
                content += taskName + "\n";
            }
        }
        // A blank line separates the sections when both exist.
        if (comBeanList.size() > 0) {
            // The heading was already written with the incompleted section.
            if (unComBeanList.size() > 0) {
                content +=  "\n";
                content +="-Completed-\n";
            }else{
                content += "Go Todo\n";
                content += "-Completed-\n";
            }
        }
        for (int j = 0; j < comBeanList.size(); j++) {
            String taskName = comBeanList.get(j).taskName;
            String timeStr = "";
            long chooseDatetime=comBeanList.get(j).chooseDatetime;
            if (comBeanList.get(j).isRepeat==1){
                chooseDatetime=comBeanList.get(j).nextShowTime;
            }
            if (chooseDatetime> 0) {
                CalendarDate datetime = UIUtils.timeStampToCD(chooseDatetime);
                CalendarDate today = new CalendarDate();
                int currentYear = today.getYear();
                String mon = UIUtils.getMonthStr(datetime.getMonth());
                if (datetime.getYear() != currentYear) {
                    timeStr = mon + " " + datetime.getDay() + ", " + datetime.getYear();
                } else {
                    timeStr = mon + " " + datetime.getDay();
                }
            }
            if (timeStr.length() > 0) {
                content += taskName + "\n" + timeStr + "\n";
            } else {
                content += taskName + "\n";
            }
        }
        return content;
    }

    /**
     * Sends getSharedText() as text/plain through a chooser titled "share".
     */
    private void shared() {
        String content = getSharedText();
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.putExtra(Intent.EXTRA_SUBJECT, "TODO Share");
        mIntent.putExtra(Intent.EXTRA_TEXT, content);
        // Nothing happens when no app can take the share.
        if (mIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(mIntent, "share"));
        }
    }

    /**
     * Most rows go through the same guard as list taps: clear the pending reset, act only if
     * duodianC is unset, then re-arm the 500 ms reset.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prol_back:
                finish();
                break;
            case R.id.prol_more:
                // The guard stops a second tap within 500 ms from opening the menu twice.
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    showMorePopupWindow(prol_more);
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.prol_add_inbox:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "ADD1_A_PROJECT");
                    startActivity(new Intent(ProTaskActivity.this, NewTaskActivity.class));
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            // Deletes the task chosen by the last long press, after confirmation.
            case R.id.task_delete_wi:
                mDelPopWindow.dismiss();
                showDeleteDialog(delTaskBean);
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
            // Switches to hidden mode and reloads through HideRunnable.
            case R.id.inbox_hide_completed:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "TASK1_C_HIDECOMPLETED");
                    mPopWindow.dismiss();
                    // Set before the reload, because paixu reads it to leave out completed tasks.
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
                    UIUtils.logEvent(this, "TASK1_C_SHOWCOMPLETED");
                    mPopWindow.dismiss();
                    // Switches back and reloads everything through the normal loader.
                    isHideCompleted = false;
                    myApplication.isHideCompleted = false;
                    tv2.setVisibility(View.VISIBLE);
                    tv3.setVisibility(View.GONE);
                    // The list is rebuilt with both sections once the load finishes.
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
                    // An empty list shares nothing.
                    if (taskBeanList.size() > 0) {
                        shared();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;

        }
    }
    /**
     * Loads through HideRunnable; that worker reads every task of the project, and leaving out
     * completed ones happens in paixu through isHideCompleted.
     */
    private void hideCompleted() {
        hideRunnable = new HideRunnable();
        ThreadManager.getInstance().exeute(hideRunnable);
    }
    /**
     * Runs on a ThreadManager worker: reads the undeleted tasks of proId and every completed row,
     * decoding the JSON columns, then posts the lists to the main thread so the fields the UI
     * reads are only assigned there.
     */
    private class InboxListRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("taskListRunnable", "begin");
            DBManager manager = DBManager.getIntance(ProTaskActivity.this);
            SQLiteDatabase database = manager.openDb();
            // Locals shadow the fields, so the worker never touches lists the adapter is drawing.
            final List<TaskBean> taskBeanListAll = new ArrayList<>();
            final List<CompletedBean> completedBeanLisAll = new ArrayList<>();

            // Soft-deleted tasks (isDelete 1) are left out.
            Cursor cursor = database.query("tasks", null, "isDelete=? and projectuuid=?", new String[]{"0",proId}, null, null, null);
            // Completion rows of every task are read; filterRepeat keeps only those whose taskuuid
            // matches a loaded task.
            Cursor cursor2 = database.query("completed", null, null, null, null, null, null);
            try {
                // On an empty cursor getCount() is 0, so the loop below does not run.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    TaskBean taskBean = new TaskBean();
                    taskBean.tasksId = cursor.getString(cursor.getColumnIndex("tasksId"));
                    taskBean.chooseDatetime = cursor.getLong(cursor.getColumnIndex("chooseDatetime"));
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
                    String temTagAry = cursor.getString(cursor.getColumnIndex("tagAry"));
                    taskBean.taskName = cursor.getString(cursor.getColumnIndex("taskName"));
                    taskBean.taskNotes = cursor.getString(cursor.getColumnIndex("taskNotes"));
                    // A fresh TaskBean is filled the same way whether or not its constructor
                    // created the lists.
                    if (taskBean.tagAry != null) {
                        taskBean.tagAry.clear();
                    } else {
                        taskBean.tagAry = new ArrayList<>();
                    }
                    taskBean.tagAry.addAll(getSqTask(temTagAry));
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
                    String weekArry= cursor.getString(cursor.getColumnIndex("weekArry"));
                    String monthArry= cursor.getString(cursor.getColumnIndex("monthArry"));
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
                    taskBeanListAll.add(taskBean);
                    cursor.moveToNext();
                }
                cursor2.moveToFirst();
                for (int x = 0; x < cursor2.getCount(); x++) {
                    CompletedBean comBean = new CompletedBean();
                    comBean.completeTimeStamp = cursor2.getLong(cursor2.getColumnIndex("completeTimeStamp"));
                    comBean.completeTimeStr = cursor2.getString(cursor2.getColumnIndex("completeTimeStr"));
                    comBean.editTime = cursor2.getLong(cursor2.getColumnIndex("editTime"));
                    comBean.isDelete = cursor2.getInt(cursor2.getColumnIndex("isDelete"));
                    comBean.taskuuid = cursor2.getString(cursor2.getColumnIndex("taskuuid"));
                    comBean.needSync = cursor2.getInt(cursor2.getColumnIndex("needSync"));
                    comBean.completedId = cursor2.getString(cursor2.getColumnIndex("completedId"));
                    completedBeanLisAll.add(comBean);
                    cursor2.moveToNext();
                }

            } catch (Exception e) {
                // An exception mid-read is logged, and the rows read so far are still posted.
                Log.e("TaskList_e", Log.getStackTraceString(e));
            } finally {
                // Both cursors are closed in finally, even after an exception.
                cursor.close();
                cursor2.close();
            }
            // The database is closed before the results are posted, after both cursors.
            manager.CloseDb(database);
            // Hands the lists to the main thread; task_show is sent from there, after the fields
            // are set.
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    ProTaskActivity.this.taskBeanListAll = taskBeanListAll;
                    ProTaskActivity.this.completedBeanLisAll = completedBeanLisAll;
                    // Counts every loaded task, completed or not.
                    allcount=taskBeanListAll.size();
                    mhandler.sendEmptyMessage(task_show);
                }
            });
        }
    }
    /**
     * Same load as InboxListRunnable for the hidden mode; the only difference is that allcount is
     * taken from the cursor before reading rows.
     */
    private class HideRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("HideRunnable", "begin");
            DBManager manager = DBManager.getIntance(ProTaskActivity.this);
            SQLiteDatabase database = manager.openDb();
            final List<TaskBean> taskBeanListAll = new ArrayList<>();
            final List<CompletedBean> completedBeanLisAll = new ArrayList<>();
            // Shadows the field; it is copied to loadedCount below for the posted Runnable.
            int allcount = 0;
            // In SQLite "==" and "=" compare the same way, so this matches the filter of the other
            // loader.
            Cursor cursor = database.query("tasks", null, "isDelete=? and projectuuid==?", new String[]{"0",proId}, null, null, null);
            Cursor cursor2 = database.query("completed", null, null, null, null, null, null);
            // Total task count of the project, including completed ones
            allcount=cursor.getCount();
            // Same reading steps as InboxListRunnable, with the same partial result on an
            // exception.
            try {
                // The guard has the same effect as the loop bound in InboxListRunnable.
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
                        String temTagAry = cursor.getString(cursor.getColumnIndex("tagAry"));
                        taskBean.taskName = cursor.getString(cursor.getColumnIndex("taskName"));
                        taskBean.taskNotes = cursor.getString(cursor.getColumnIndex("taskNotes"));
                        if (taskBean.tagAry != null) {
                            taskBean.tagAry.clear();
                        } else {
                            taskBean.tagAry = new ArrayList<>();
                        }
                        taskBean.tagAry.addAll(getSqTask(temTagAry));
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
                        String weekArry= cursor.getString(cursor.getColumnIndex("weekArry"));
                        String monthArry= cursor.getString(cursor.getColumnIndex("monthArry"));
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
                        taskBeanListAll.add(taskBean);
                        cursor.moveToNext();
                    }
                }

                cursor2.moveToFirst();
                for (int x = 0; x < cursor2.getCount(); x++) {
                    CompletedBean comBean = new CompletedBean();
                    comBean.completeTimeStamp = cursor2.getLong(cursor2.getColumnIndex("completeTimeStamp"));
                    comBean.completeTimeStr = cursor2.getString(cursor2.getColumnIndex("completeTimeStr"));
                    comBean.editTime = cursor2.getLong(cursor2.getColumnIndex("editTime"));
                    comBean.isDelete = cursor2.getInt(cursor2.getColumnIndex("isDelete"));
                    comBean.taskuuid = cursor2.getString(cursor2.getColumnIndex("taskuuid"));
                    comBean.needSync = cursor2.getInt(cursor2.getColumnIndex("needSync"));
                    comBean.completedId = cursor2.getString(cursor2.getColumnIndex("completedId"));
                    completedBeanLisAll.add(comBean);
                    cursor2.moveToNext();
                }

            } catch (Exception e) {
                Log.e("TaskList_e", Log.getStackTraceString(e));
            } finally {
                cursor.close();
                cursor2.close();
            }
            manager.CloseDb(database);
            Log.e("task_query", "taskBeanList.size= " + taskBeanListAll.size());
            // allcount is assigned twice, so it is not effectively final and the anonymous
            // Runnable cannot capture it; the final copy can be captured.
            final int loadedCount = allcount;
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    ProTaskActivity.this.taskBeanListAll = taskBeanListAll;
                    ProTaskActivity.this.completedBeanLisAll = completedBeanLisAll;
                    ProTaskActivity.this.allcount = loadedCount;
                    mhandler.sendEmptyMessage(task_show);
                }
            });

        }
    }

    /**
     * Recounts all, completed and incompleted tasks from taskBeanList, with the same rule as
     * paixu; it runs after filterRepeat so repeating tasks already have their nextShowTime.
     */
    private void countTaskCompeltePro() {
        allProTaskCount=0;
        comProTaskCount=0;
        noWanChen=0;
        // After filterRepeat, taskBeanList holds every loaded task, completed ones included.
        allProTaskCount=taskBeanList.size();
        for (int i = 0; i < taskBeanList.size(); i++) {
            Log.e("percentage","proBeanList2222= ");
            if (taskBeanList.get(i).isRepeat==0){
                if (taskBeanList.get(i).isCompleted==1){
                    comProTaskCount=comProTaskCount+1;
                }else{
                    noWanChen=noWanChen+1;
                }
            }else{
                if (UIUtils.findCom(taskBeanList.get(i).comBeanList,taskBeanList.get(i).nextShowTime)){
                    comProTaskCount=comProTaskCount+1;
                }else{
                    noWanChen=noWanChen+1;
                }
            }


        }
    }
    /**
     * Share of completed tasks as a whole number: 3 of 8 gives 0.375, which becomes 37 since the
     * cast truncates. A total of 0 gives 0. The result is written onto every listed task whose
     * projectuuid equals proId.
     */
    private void percentage() {
        double a=0;
        if (allProTaskCount>0){
            a=(double)comProTaskCount/(double)allProTaskCount;
        }
        // The cast truncates rather than rounds, so 2 of 3 gives 66.
        percentage=(int)(a*100);
        // Sets the percentage field of each shown task of this project.
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).projectuuid.equals(proId)){
                taskBeanList.get(i).percentage=percentage;
            }
        }

    }

    /**
     * Recomputes the percentage, re-sorts the list in place, redraws it and sets the empty state.
     * percentage() runs first and uses the counts from countTaskCompeltePro or clickCompletedBtn.
     */
    private void updateAdapter() {
        // Reads comProTaskCount and allProTaskCount, which paixu does not change.
        percentage();
        paixu();
        proListAdapter.notifyDataSetChanged();

        // Hidden mode: tasks that are all done show the empty art, while no tasks at all show
        // empty1.
        if (isHideCompleted) {
            if (allcount>0){
                if (noWanChen==0){
                    empty_layout.setVisibility(View.VISIBLE);
                    empty_img.setBackgroundResource(R.mipmap.empty);
                    empty_text.setText(R.string.empty);
                }else{
                    empty_layout.setVisibility(View.GONE);
                }
            }else{
                empty_layout.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.mipmap.empty1);
                empty_text.setText(R.string.empty1);
            }

        } else {
            // Normal mode shows empty1 only when the load found no tasks.
            if (allcount==0){
                empty_layout.setVisibility(View.VISIBLE);
                empty_img.setBackgroundResource(R.mipmap.empty1);
                empty_text.setText(R.string.empty1);
            }else{
                empty_layout.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Attaches to each repeating task its completion rows, sorted with UPTimeComparator, and sets
     * nextShowTime from them with UIUtils.getNextManZuTime. It then refills taskBeanList with
     * plain tasks first and repeating ones after, an order paixu replaces.
     */
    private void filterRepeat() {

        // Split by isRepeat: 0 is plain, any other value counts as repeating.
        List<TaskBean> noRepeatList=new ArrayList<>();
        List<TaskBean> RepeatList=new ArrayList<>();
        for (int i =0;i<taskBeanListAll.size();i++){
            if (taskBeanListAll.get(i).isRepeat==0){
                noRepeatList.add(taskBeanListAll.get(i));
            }else{
                RepeatList.add(taskBeanListAll.get(i));
            }
        }
        // Compares every repeating task with every completion row, so the cost is tasks times
        // rows.
        for (int j = 0; j < RepeatList.size(); j++) {
            List<CompletedBean> comList=new ArrayList<>();
            for (int i=0;i<completedBeanLisAll.size();i++)
            {
                if(RepeatList.get(j).tasksId.equals(completedBeanLisAll.get(i).taskuuid)){
                    comList.add(completedBeanLisAll.get(i));
                }
            }
            // A list kept from an earlier load is emptied, so old records are not counted twice.
            if (RepeatList.get(j).comBeanList!=null){
                RepeatList.get(j).comBeanList.clear();
            }else{
                RepeatList.get(j).comBeanList=new ArrayList<>();
            }
            // Sorted before being attached, so getNextManZuTime and the toggle loop in
            // clickCompletedBtn see the rows in that order.
            Collections.sort(comList,upTimeComparator);
            RepeatList.get(j).comBeanList.addAll(comList);
        }

        // nextShowTime depends on the completion rows attached just above, so this loop must come
        // after them.
        for (int x=0;x<RepeatList.size();x++){
            boolean isCustomRepeat = RepeatList.get(x).isCustomRepeat != 0;
            boolean isRepeatEnd = RepeatList.get(x).isRepeatEnd != 0;
            boolean isLastDayMonth = RepeatList.get(x).isLastMonthRepeat != 0;
            // The whole repeat rule, the completion rows and the week start go in, and the result
            // is the occurrence the list shows and toggles.
            long manzuTime = UIUtils.getNextManZuTime(0, RepeatList.get(x).chooseDatetime, RepeatList.get(x).repeatEndTime, isCustomRepeat, RepeatList.get(x).showRepeatStr, isRepeatEnd, RepeatList.get(x).selectTypeAll, RepeatList.get(x).weekArry, RepeatList.get(x).monthArry, isLastDayMonth, RepeatList.get(x).frequenc, RepeatList.get(x).repeatEndCount, RepeatList.get(x).comBeanList,myApplication.weekStart);
            RepeatList.get(x).nextShowTime = manzuTime;
            Log.e("ghdud","nextShowTime22="+UIUtils.timeStampToString(RepeatList.get(x).nextShowTime+"","yyyy-MM-dd"));
            Log.e("ghdud","nextShowTime222="+UIUtils.timeStampToString(0+"","yyyy-MM-dd"));
        }
        // Refilled in place, because the adapter and decoration hold this list object.
        if (taskBeanList!=null){
            taskBeanList.clear();
        }else{
            taskBeanList=new ArrayList<>();
        }
        taskBeanList.addAll(noRepeatList);
        taskBeanList.addAll(RepeatList);

    }
}
