/*
 * Searches the user's tasks, projects and tags, which are read from the local SQLite tables
 * "tasks", "project", "tag" and "completed". The results can be narrowed to one scope (inbox,
 * today, tomorrow, project or tag), which is held in myApplication.searchBtn and shared beyond
 * this screen. onResume computes the day bounds and submits AllListRunnable to a worker thread.
 * The worker builds fresh lists, and mhandler installs them on the main thread and then reruns
 * search with the current text. search rebuilds searchBeanList, the list the adapter draws, from
 * the scope's source lists and matches names as a case-insensitive substring. Tapping a row opens
 * a detail screen behind a 500 ms double-tap guard, and the row's complete button toggles
 * completion straight in the database.
 */
package com.evvovo.gotasks.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.CompletedBean;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.SearchBean;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.ui.adapter.SearchListAdapter;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.UPTimeComparator;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own click listener and query listener: initView registers it on the five
 * scope labels, the cancel label and the SearchView, and onClick tells them apart by view id.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener {
    /**
     * Handler message code that the loader sends after its lists have been posted; on receipt
     * mhandler reruns the search over the new data.
     */
    private final static int task_show = 11012;
    /**
     * True from the first accepted row tap until the duodianm message resets it, so only one
     * detail screen starts per burst of taps.
     */
    private boolean duodianC = false;  //多次点击屏蔽
    /**
     * Handler message code that clears duodianC; it is always sent delayed by 500 ms and re-armed
     * on each tap.
     */
    private static final int duodianm = 11002;//多次点击屏蔽
    /**
     * Last text reported by onQueryTextChange, kept so that a scope change or a data reload can
     * rerun search without new input; while it is empty, search shows nothing.
     */
    private String searchText = "";
    /**
     * The instance handed to SearchListAdapter in initData, so search clears and refills it in
     * place and then notifies the adapter, rather than assigning a new list.
     */
    private List<SearchBean> searchBeanList = new ArrayList<>();
    /**
     * Tasks, projects and tags concatenated in that order by countProCompelte; only the unscoped
     * search filters this list.
     */
    private List<SearchBean> searchTemList = new ArrayList<>();
    /**
     * Projects as type_pro SearchBeans, replaced by a new list on every load; their allTask,
     * completedTask and percentage are recomputed only by countProCompelte.
     */
    private List<SearchBean> proBeanList = new ArrayList<>();
    /**
     * Refilled by filterRepeat with every task, or by getRepeatList with the tasks shown on one
     * day, so its content depends on whichever ran last.
     */
    private List<SearchBean> taskBeanList = new ArrayList<>(); //重新计算日程的，今日和明日，有重复日程
    /**
     * Non-deleted tasks with chooseDatetime >= 0; the derived lists hold the same objects, so
     * writes to nextShowTime, comBeanList or isCompleted through any list show up here too.
     */
    private List<SearchBean> taskBeanListAll = new ArrayList<>(); //从数据库
    /**
     * Tags as type_tag SearchBeans, replaced on each load and filtered only in the "tag" scope.
     */
    private List<SearchBean> tagBeanList = new ArrayList<>();
    /**
     * Every row of the completed table, soft-deleted ones included, matched to tasks by taskuuid
     * when a task's comBeanList is built.
     */
    private List<CompletedBean> completedBeanLisAll = new ArrayList<>();
    /**
     * Scratch list for the inbox, today and tomorrow scopes, cleared and refilled on each search
     * in those scopes.
     */
    private List<SearchBean> taskSearchList = new ArrayList<>();
    /**
     * Day bounds in epoch seconds; onResume recomputes all six from the clock, so returning to the
     * screen after midnight moves "today" and "tomorrow" forward.
     */
    private long todayEnd = 0;
    private long todayBegin = 0;
    private long curTime = 0;
    private long tommorEnd = 0;
    private long tommorBegin = 0;
    /**
     * A moment inside the following day from UIUtils.getTommor, used only to derive tommorBegin
     * and tommorEnd.
     */
    private long tommorTime = 0;

    /**
     * Orders each task's completion records before they are attached to its comBeanList, in both
     * filterRepeat and getRepeatList.
     */
    private UPTimeComparator upTimeComparator;
    /**
     * Holds the loader most recently submitted; each onResume replaces it with a new runnable.
     */
    private AllListRunnable allListRunnable;
    /**
     * manager and database are reused by the main-thread write methods, each of which opens the
     * database, writes one row and closes it again.
     */
    private DBManager manager;
    private SQLiteDatabase database;
    /**
     * ButterKnife fills these views in onCreate right after setContentView; any code that touches
     * them must run after that bind call.
     */
    @BindView(R.id.search_button)
    SearchView search_btn;
    @BindView(R.id.search_cancel)
    TextView search_cancel;
    @BindView(R.id.search_inbox)
    TextView search_inbox;
    @BindView(R.id.search_today)
    TextView search_today;
    @BindView(R.id.search_tommor)
    TextView search_tommor;
    @BindView(R.id.search_pro)
    TextView search_pro;
    @BindView(R.id.search_tag)
    TextView search_tag;
    @BindView(R.id.search_recycle)
    RecyclerView search_recycle;

    private LinearLayoutManager linearLayoutManager;
    private SearchListAdapter searchListAdapter;

    /**
     * The order matters: views are bound before they are styled or given listeners, and the
     * adapter is created in initData before any search can notify it; the data itself is loaded
     * later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        removeUnderLine();
        initView();
        setSearchViewImg();
        initData();
    }

    /**
     * Runs on first show and on each return from a detail screen, so edits made elsewhere are
     * picked up by a full reload.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Milliseconds divided by 1000 give seconds, the unit that the stored task times are
        // compared against in getRepeatList.
        curTime = Calendar.getInstance().getTimeInMillis() / 1000;
        todayEnd = UIUtils.getDayEnd(curTime);
        todayBegin = UIUtils.getDayStart(curTime);
        tommorTime = UIUtils.getTommor(curTime);
        tommorEnd = UIUtils.getDayEnd(tommorTime);
        tommorBegin = UIUtils.getDayStart(tommorTime);

        // Asynchronous: the list refreshes only when the handler later receives task_show.
        readAllListData();
    }

    /**
     * searchBtn lives in myApplication and outlives this screen, so it is reset here and the next
     * search screen opens unscoped.
     */
    @Override
    protected void onDestroy() {
        myApplication.searchBtn = "";

        super.onDestroy();
    }

    /**
     * Reads the SearchView's private mSearchPlate field by reflection and makes its background
     * transparent; if the field cannot be found or read, the exception is logged and the default
     * look stays.
     */
    private void removeUnderLine() {
        if (null != search_btn) {
            try {
                Class<?> argClass = search_btn.getClass();
                // mSearchPlate是控制搜索框的属性
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                // Needed because the field is private; without it, get() throws
                // IllegalAccessException, which lands in the catch.
                ownField.setAccessible(true);
                View mView = (View) ownField.get(search_btn);
                //setBackgroundColor控制搜索框内横线的颜色，Color.XX 就是控制不同的颜色
                mView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                Log.e("JobListActivity_e", Log.getStackTraceString(e));
            }
        }
    }

    private void initView() {
        upTimeComparator = new UPTimeComparator();

        search_inbox.setOnClickListener(this);
        search_today.setOnClickListener(this);
        search_tommor.setOnClickListener(this);
        search_pro.setOnClickListener(this);
        search_tag.setOnClickListener(this);
        search_cancel.setOnClickListener(this);

        search_btn.setOnQueryTextListener(this);
        search_btn.setSubmitButtonEnabled(false); //是否显示搜索按钮
    }

    /**
     * Finds the platform's magnifier and close icons by resource name through getIdentifier, swaps
     * in the app's images, and resizes them: the magnifier to 20 by 20 dp with an 8 dp top margin,
     * the close button to 35 by 35 dp with no margins.
     */
    private void setSearchViewImg() {
        ImageView iconImage = (ImageView) search_btn.findViewById
                (search_btn.getContext().getResources().getIdentifier("android:id/search_mag_icon",
                        null, null));
        ImageView close_btn = (ImageView) search_btn.findViewById
                (search_btn.getContext().getResources().getIdentifier("android:id/search_close_btn",
                        null, null));

        iconImage.setImageResource(R.mipmap.search_20);
        close_btn.setImageResource(R.mipmap.search_delete);
        // dp2Px turns density-independent sizes into pixels, so the icons keep the same physical
        // size on every screen density.
        int icwidth = UIUtils.dp2Px(this, 20);
        int icheight = UIUtils.dp2Px(this, 20);
        int margintop = UIUtils.dp2Px(this, 8);
        LinearLayout.LayoutParams ic_params = new LinearLayout.LayoutParams(icwidth, icheight);
        ic_params.setMargins(0, margintop, 0, 0);
        iconImage.setLayoutParams(ic_params);

        int close_wid = UIUtils.dp2Px(this, 35);
        int close_hig = UIUtils.dp2Px(this, 35);
        int close_margintop = UIUtils.dp2Px(this, 8);
        LinearLayout.LayoutParams close_params = new LinearLayout.LayoutParams(close_wid, close_hig);
        close_params.setMargins(0, 0, 0, 0);
        close_btn.setLayoutParams(close_params);

    }

    /**
     * Sets up a vertical list whose adapter is bound to searchBeanList before initEvent attaches
     * the click handling.
     */
    private void initData() {
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        search_recycle.setLayoutManager(linearLayoutManager);
        searchListAdapter = new SearchListAdapter(this, searchBeanList);
        search_recycle.setAdapter(searchListAdapter);

        initEvent();
    }

    /**
     * One callback serves the whole row: a click on the view with id task_choose_btn3 toggles
     * completion, and any other click opens the screen that matches the item type.
     */
    private void initEvent() {
        searchListAdapter.setOnItemClick(new SearchListAdapter.OnItemClick() {
            @Override
            public void onItemClick(View v, int position) {
                // A tap on the complete button bypasses the double-tap guard and goes straight to
                // clickCompleteBtn.
                if (v.getId() == R.id.task_choose_btn3) {
                    Log.e("adapters", "task_choose_btn");
                    clickCompleteBtn(position);
                } else {
                    // Takes focus away from the query field before another screen starts.
                    search_btn.clearFocus();
                    if (searchBeanList.get(position).getItemType() == SearchBean.type_task) {
                        // The guard works like this: any pending reset is removed, the screen
                        // starts only if duodianC is false, and a reset is always queued 500 ms
                        // out. Taps at 0, 300 and 700 ms open one screen, and the lock lifts at
                        // 1200 ms.
                        mhandler.removeMessages(duodianm);   //防短时间内按钮双击
                        if (!duodianC) {
                            duodianC = true;
                            Intent intent = new Intent(SearchActivity.this, TaskDetailActivity.class);
                            intent.putExtra("taskId", searchBeanList.get(position).tasksId);
                            // The detail screen reads the occurrence time from
                            // myApplication.clickDateTime, so for a repeating task it gets the day
                            // this row was computed for.
                            myApplication.clickDateTime = searchBeanList.get(position).nextShowTime;
                            startActivity(intent);
                        }
                        mhandler.sendEmptyMessageDelayed(duodianm, 500);//在自己的handler里
                    }
                    if (searchBeanList.get(position).getItemType() == SearchBean.type_pro) {
                        mhandler.removeMessages(duodianm);   //防短时间内按钮双击
                        if (!duodianC) {
                            duodianC = true;

                            Intent intent = new Intent(SearchActivity.this, ProTaskActivity.class);
                            intent.putExtra("proId", searchBeanList.get(position).proId);
                            // ProTaskActivity reads the project from myApplication.mProBean, so it
                            // is copied out of the row; percentage and the task counts are
                            // whatever countProCompelte last wrote, and that method runs only in
                            // the unscoped search.
                            ProBean proBean = new ProBean();
                            proBean.percentage = searchBeanList.get(position).percentage;
                            proBean.allTask = searchBeanList.get(position).allTask;
                            proBean.projectColorStr = searchBeanList.get(position).projectColorStr;
                            proBean.proId = searchBeanList.get(position).proId;
                            proBean.projectName = searchBeanList.get(position).name;
                            proBean.completedTask = searchBeanList.get(position).completedTask;
                            proBean.isDelete = searchBeanList.get(position).isDelete;
                            proBean.editTime = searchBeanList.get(position).editTime;
                            proBean.createTime = searchBeanList.get(position).createTime;
                            // Set before startActivity, so the bean is in place when the new
                            // screen is created.
                            myApplication.mProBean = proBean;
                            startActivity(intent);
                        }
                        mhandler.sendEmptyMessageDelayed(duodianm, 500);//在自己的handler里
                    }
                    if (searchBeanList.get(position).getItemType() == SearchBean.type_tag) {
                        mhandler.removeMessages(duodianm);   //防短时间内按钮双击
                        if (!duodianC) {
                            duodianC = true;

                            Intent intent = new Intent(SearchActivity.this, TagTaskActivity.class);
                            intent.putExtra("tagId", searchBeanList.get(position).tagId);
                            // Copies the tag fields that TagTaskActivity reads from
                            // myApplication.mTagBean; SearchBean keeps the tag's name in name and
                            // its id in tagId.
                            TagBean tagBean = new TagBean();
                            tagBean.taguuid = searchBeanList.get(position).tagId;
                            tagBean.createTime = searchBeanList.get(position).createTime;
                            tagBean.editTime = searchBeanList.get(position).editTime;
                            tagBean.isDelete = searchBeanList.get(position).isDelete;
                            tagBean.tagName = searchBeanList.get(position).name;
                            myApplication.mTagBean = tagBean;
                            startActivity(intent);
                        }
                        mhandler.sendEmptyMessageDelayed(duodianm, 500);//在自己的handler里
                    }
                }
            }
        });

    }

    /**
     * Fires on every keystroke, including when the text is cleared; the search runs synchronously
     * over the in-memory lists.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Log.e("onQueryTextChange", "onQueryTextChange ");
        searchText = newText;
        search(newText);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    /**
     * Only logs; the submit button is hidden in initView, and the results already follow each
     * keystroke.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.e("onQueryTextSubmit", "我是点击搜索按钮 query.length() = " + query.length());
        if (query.length() > 0) {
            Log.e("onQueryTextSubmit", "我是点击搜索按钮");
        }

        return false;
    }

    /**
     * Created while the activity is being constructed, so it is tied to the main thread's looper;
     * loader results and the double-tap reset are both handled here.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case duodianm:
                    // Drops any further pending resets, so one delayed message clears the lock
                    // once.
                    removeMessages(duodianm);
                    duodianC = false;
                    break;
                case task_show:
                    // Removes other pending task_show messages, so one search runs for the reload
                    // that triggered this message.
                    removeMessages(task_show);
                    afterGetAll();
                    break;
            }
        }
    };

    /**
     * Reads all four tables on a ThreadManager worker into local lists, so the activity's fields
     * are never touched off the main thread; it posts the lists to mhandler and then sends
     * task_show.
     */
    private class AllListRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("taskListRunnable", "begin");
            // Local manager and database variables shadow the activity fields that the main-thread
            // write methods use, so those fields are not shared with the worker.
            DBManager manager = DBManager.getIntance(SearchActivity.this);
            SQLiteDatabase database = manager.openDb();
            // New lists are built on every run and handed over whole, so the main thread never
            // sees a list while it is still being filled.
            final List<SearchBean> taskBeanListAll = new ArrayList<>();
            final List<SearchBean> proBeanList = new ArrayList<>();
            final List<SearchBean> tagBeanList = new ArrayList<>();
            final List<CompletedBean> completedBeanLisAll = new ArrayList<>();

            // Tasks that are not deleted and have chooseDatetime >= 0; inbox tasks carry
            // chooseDatetime 0 and are included.
            Cursor cursor = database.query("tasks", null, "isDelete=? and chooseDatetime>=?", new String[]{"0", "0"}, null, null, null);
            // Only projects and tags not marked deleted become searchable.
            Cursor cursor1 = database.query("project", null, "isDelete=?", new String[]{"0"}, null, null, null);
            Cursor cursor2 = database.query("tag", null, "isDelete=?", new String[]{"0"}, null, null, null);
            // No filter on the completed table: soft-deleted records are loaded too, because
            // clickCompleteBtn re-enables them instead of inserting duplicates.
            Cursor cursor3 = database.query("completed", null, null, null, null, null, null);
            // A single try covers all four loops, so an exception in one loop skips the loops
            // after it and leaves those lists empty or partial; the finally block still closes
            // every cursor.
            try {
                // The loop runs getCount() times and moves along with moveToNext(), so an empty
                // result reads nothing.
                cursor.moveToFirst();

                // Each column is found by name with getColumnIndex on every row; renaming a column
                // in the schema needs the matching string changed here.
                for (int j = 0; j < cursor.getCount(); j++) {
                    SearchBean taskBean = new SearchBean();
                    taskBean.tasksId = cursor.getString(cursor.getColumnIndex("tasksId"));
                    taskBean.chooseDatetime = cursor.getLong(cursor.getColumnIndex("chooseDatetime"));
                    //任务完成时间
                    taskBean.completedTime = cursor.getLong(cursor.getColumnIndex("completedTime"));
                    //创建时间
                    taskBean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                    //编辑时间
                    taskBean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                    taskBean.isChooseTime = cursor.getInt(cursor.getColumnIndex("isChooseTime"));
                    //是否完成
                    taskBean.isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                    //是否删除
                    taskBean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                    //项目颜色
                    taskBean.projectColorStr = cursor.getString(cursor.getColumnIndex("projectColorStr"));
                    //项目名字
                    taskBean.proName = cursor.getString(cursor.getColumnIndex("projectName"));
                    //项目id
                    taskBean.projectuuid = cursor.getString(cursor.getColumnIndex("projectuuid"));
                    //提醒时间戳
                    taskBean.reminderTime = cursor.getLong(cursor.getColumnIndex("reminderTime"));
                    //提醒时间字符串
                    taskBean.reminderTimeStr = cursor.getString(cursor.getColumnIndex("reminderTimeStr"));
                    //标签数组
                    String tagAryS = cursor.getString(cursor.getColumnIndex("tagAry"));
                    //任务名字
                    taskBean.name = cursor.getString(cursor.getColumnIndex("taskName"));
                    //任务内容
                    taskBean.taskNotes = cursor.getString(cursor.getColumnIndex("taskNotes"));

                    // Works whether SearchBean starts tagAry as null or as a list; getSqTask
                    // returns an empty list for null or empty text, so a task without tags ends up
                    // with an empty tagAry.
                    if (taskBean.tagAry != null) {
                        taskBean.tagAry.clear();
                    } else {
                        taskBean.tagAry = new ArrayList<>();
                    }
                    // The tag column holds JSON, which is decoded into TagBean objects.
                    taskBean.tagAry.addAll(getSqTask(tagAryS));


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

                    //周数组转换
                    String weekArrS = cursor.getString(cursor.getColumnIndex("weekArry"));
                    //月数组转换
                    String monthArrS = cursor.getString(cursor.getColumnIndex("monthArry"));

                    // weekArry and monthArry are stored as JSON integer arrays and decoded by
                    // getWeekArr and getMonthArr; null or empty text gives an empty list.
                    if (taskBean.weekArry != null) {
                        taskBean.weekArry.clear();
                    } else {
                        taskBean.weekArry = new ArrayList<>();
                    }
                    taskBean.weekArry.addAll(getWeekArr(weekArrS));
                    if (taskBean.monthArry != null) {
                        taskBean.monthArry.clear();
                    } else {
                        taskBean.monthArry = new ArrayList<>();
                    }
                    taskBean.monthArry.addAll(getMonthArr(monthArrS));

                    // The item type decides how the adapter draws the row and which screen
                    // initEvent opens.
                    taskBean.setItemType(SearchBean.type_task);
                    taskBeanListAll.add(taskBean);

                    // Without this step every pass of the loop would read the first row again.
                    cursor.moveToNext();
                }

                // Projects are loaded after tasks; countProCompelte links them later through each
                // task's projectuuid and the project's proId.
                cursor1.moveToFirst();

                for (int j = 0; j < cursor1.getCount(); j++) {
                    SearchBean proBean = new SearchBean();
                    //项目id
                    proBean.proId = cursor1.getString(cursor1.getColumnIndex("proId"));
                    //创建时间
                    proBean.createTime = cursor1.getLong(cursor1.getColumnIndex("createTime"));
                    //编辑时间
                    proBean.editTime = cursor1.getLong(cursor1.getColumnIndex("editTime"));
                    //是否删除
                    proBean.isDelete = cursor1.getInt(cursor1.getColumnIndex("isDelete"));
                    //项目颜色
                    proBean.projectColorStr = cursor1.getString(cursor1.getColumnIndex("projectColorStr"));
                    //项目名字
                    proBean.name = cursor1.getString(cursor1.getColumnIndex("projectName"));

                    proBean.setItemType(SearchBean.type_pro);
                    proBeanList.add(proBean);
                    cursor1.moveToNext();
                }

                cursor2.moveToFirst();

                for (int j = 0; j < cursor2.getCount(); j++) {
                    SearchBean tagBean = new SearchBean();
                    tagBean.tagId = cursor2.getString(cursor2.getColumnIndex("tagId"));
                    tagBean.createTime = cursor2.getLong(cursor2.getColumnIndex("createTime"));
                    tagBean.editTime = cursor2.getLong(cursor2.getColumnIndex("editTime"));
                    tagBean.isDelete = cursor2.getInt(cursor2.getColumnIndex("isDelete"));
                    //标签名字
                    tagBean.name = cursor2.getString(cursor2.getColumnIndex("tagName"));

                    tagBean.setItemType(SearchBean.type_tag);
                    tagBeanList.add(tagBean);
                    cursor2.moveToNext();
                }
                // completedId is read here, and upCompletedBean later uses it to find the row it
                // updates.
                cursor3.moveToFirst();

                for (int u = 0; u < cursor3.getCount(); u++) {
                    CompletedBean completedBean = new CompletedBean();
                    //完成日期时间戳
                    completedBean.completeTimeStamp = cursor3.getLong(cursor3.getColumnIndex("completeTimeStamp"));
                    //完成日期名字
                    completedBean.completeTimeStr = cursor3.getString(cursor3.getColumnIndex("completeTimeStr"));
                    //编辑时间
                    completedBean.editTime = cursor3.getLong(cursor3.getColumnIndex("editTime"));
                    //是否删除
                    completedBean.isDelete = cursor3.getInt(cursor3.getColumnIndex("isDelete"));
                    //任务id
                    completedBean.taskuuid = cursor3.getString(cursor3.getColumnIndex("taskuuid"));
                    //是否需要同步
                    completedBean.needSync = cursor3.getInt(cursor3.getColumnIndex("needSync"));
                    //完成id
                    completedBean.completedId = cursor3.getString(cursor3.getColumnIndex("completedId"));

                    completedBeanLisAll.add(completedBean);
                    cursor3.moveToNext();
                }

            } catch (Exception e) {
                // A failing read is only logged, and the lists built so far are still posted.
                Log.e("TaskList_e", Log.getStackTraceString(e));
            } finally {
                // Cursors are closed before the database is closed on the next step.
                cursor.close();
                cursor1.close();
                cursor2.close();
                cursor3.close();
            }

            // The database is closed right after the reads, while the result lists live on in
            // memory.
            manager.CloseDb(database);

            // The loaded lists are handed over on the main thread before task_show is handled.
            mhandler.post(new Runnable() {
                @Override
                public void run() {
                    // taskBeanList still holds tasks from the previous load, so it is emptied
                    // until search derives it again from the new taskBeanListAll.
                    if (taskBeanList != null) {
                        taskBeanList.clear();
                    } else {
                        taskBeanList = new ArrayList<>();
                    }
                    // The fields are pointed at the worker's lists rather than copied, so
                    // searchBeanList keeps the old objects until the queued search rebuilds it.
                    SearchActivity.this.taskBeanListAll = taskBeanListAll;
                    SearchActivity.this.proBeanList = proBeanList;
                    SearchActivity.this.tagBeanList = tagBeanList;
                    SearchActivity.this.completedBeanLisAll = completedBeanLisAll;
                }
            });

            // afterGetAll reruns search with searchText, so the visible results refresh without
            // the user typing.
            mhandler.sendEmptyMessage(task_show);
        }
    }

    private void readAllListData() {
        // A new runnable is created on each call; nothing here stops an earlier load that is still
        // running.
        allListRunnable = new AllListRunnable();
        // exeute is ThreadManager's own method name and is used as it stands.
        ThreadManager.getInstance().exeute(allListRunnable);
    }

    /**
     * 转回周数组
     */
    private List<Integer> getWeekArr(String weekArrS) {
        // Returns an empty list for null or empty text; otherwise Gson parses a JSON integer
        // array, so "[2,4]" becomes [2, 4].
        List<Integer> weekList = new ArrayList<>();
        if (weekArrS != null && !weekArrS.equals("") && !weekArrS.isEmpty()) {
            Type listType_week = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            weekList.addAll(GsonUtils.getInstance().fromJson(weekArrS, listType_week));
        }
        return weekList;
    }

    /**
     * 转回月数组
     */
    private List<Integer> getMonthArr(String monthArrS) {
        // Same decoding as getWeekArr, applied to the day-of-month list: "[1,15,31]" becomes [1,
        // 15, 31].
        List<Integer> monthList = new ArrayList<>();
        if (monthArrS != null && !monthArrS.equals("") && !monthArrS.isEmpty()) {
            Type listType_month = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            monthList.addAll(GsonUtils.getInstance().fromJson(monthArrS, listType_month));
        }
        return monthList;
    }

    /**
     * 转回数组
     */
    private List<TagBean> getSqTask(String tagArrS) {
        // Gson maps each JSON object onto a TagBean by field name; null or empty text gives an
        // empty list.
        List<TagBean> tagAry = new ArrayList<>();
        if (tagArrS != null && !tagArrS.equals("") && !tagArrS.isEmpty()) {
            Type listType_tag = new TypeToken<ArrayList<TagBean>>() {
            }.getType();
            tagAry.addAll(GsonUtils.getInstance().fromJson(tagArrS, listType_tag));
        }
        return tagAry;
    }

    private void saveTask(SearchBean task) {
        // Seconds since the epoch, the same unit as the other stored times.
        long curTime = Calendar.getInstance().getTimeInMillis() / 1000;

        // Opens and closes the database for this single update, through the shared fields, on the
        // main thread.
        manager = DBManager.getIntance(this);
        database = manager.openDb();

        // completedTime and editTime are both stamped with now in either direction of the toggle;
        // the new state itself was already set on the bean by clickCompleteBtn.
        ContentValues values = new ContentValues();
        values.put("completedTime", curTime);
        values.put("editTime", curTime);
        values.put("isCompleted", task.isCompleted);
        // The updated row is marked with needSync = 1.
        values.put("needSync", 1);

        // The bean is the same object held in taskBeanListAll, so later searches already see the
        // new isCompleted without a reload.
        database.update("tasks", values, "tasksId = ?", new String[]{task.tasksId});
        manager.CloseDb(database);
    }

    private void updateAdapter() {
        // A full rebind; positions are not tracked, so every visible row is redrawn.
        searchListAdapter.notifyDataSetChanged();
    }

    private void afterGetAll() {
        // Called when task_show arrives, so results come from the freshly loaded lists with the
        // current text and scope.
        search(searchText);
    }

    private void clickCompleteBtn(int position) {
        // Takes focus away from the query field before the toggle.
        search_btn.clearFocus();

        // Non-repeating tasks, and every task in the inbox scope, use the plain flag: isCompleted
        // flips between 0 and 1 and is written to the tasks row. An open task becomes 1 and is
        // saved.
        if (searchBeanList.get(position).isRepeat == 0 || myApplication.searchBtn.equals("inbox")) {
            if (searchBeanList.get(position).isCompleted == 0) {
                searchBeanList.get(position).isCompleted = 1;
            } else {
                searchBeanList.get(position).isCompleted = 0;
            }

            // Saved first and redrawn after, so the row and the database agree.
            saveTask(searchBeanList.get(position));
            updateAdapter();

        } else {
            // Unscoped: a repeating task is completed per occurrence. The day of nextShowTime, as
            // set by filterRepeat, is looked up among the task's completion records.
            if (myApplication.searchBtn.length() == 0) {
                CompletedBean completedBean;
                boolean manDay = false;
                boolean hasSame = false;
                for (int k = 0; k < searchBeanList.get(position).comBeanList.size(); k++) {
                    // Two times fall on the same day when their getDayEnd values are equal. A
                    // record at 09:00 and a nextShowTime at 23:00 on the same date match.
                    if (UIUtils.getDayEnd(searchBeanList.get(position).nextShowTime) == UIUtils.getDayEnd(searchBeanList.get(position).comBeanList.get(k).completeTimeStamp)) {
                        Log.e("projianche", "2222");
                        hasSame = true;
                        // An active record for that day means the occurrence was done, so it is
                        // soft-deleted, saved, and the loop stops; nextShowTime is left as it was.
                        if (searchBeanList.get(position).comBeanList.get(k).isDelete == 0) {
                            Log.e("projianche", "3333");
                            manDay = true;
                            searchBeanList.get(position).comBeanList.get(k).isDelete = 1;
                            completedBean = searchBeanList.get(position).comBeanList.get(k);
                            upCompletedBean(completedBean);
                            break;
                        }
                    }
                }

                // No active record for the day, so this tap completes the occurrence, by
                // re-enabling a soft-deleted record when one exists or else by inserting a new
                // one.
                if (!manDay) {
                    Log.e("projianche", "5555");
                    Log.e("projianche", "6666= " + UIUtils.timeStampToString("" + searchBeanList.get(position).nextShowTime, "yyyy-MM_dd"));
                    // hasSame means the first loop found a same-day record, so this loop is sure
                    // to find one and reactivate it.
                    if (hasSame) {
                        Log.e("projianche", "8888");
                        for (int j = 0; j < searchBeanList.get(position).comBeanList.size(); j++) {
                            if (UIUtils.getDayEnd(searchBeanList.get(position).nextShowTime) == UIUtils.getDayEnd(searchBeanList.get(position).comBeanList.get(j).completeTimeStamp)) {
                                searchBeanList.get(position).comBeanList.get(j).isDelete = 0;
                                completedBean = searchBeanList.get(position).comBeanList.get(j);
                                upCompletedBean(completedBean);
                                break;
                            }
                        }

                    } else {
                        Log.e("projianche", "7777");
                        // A new record for the occurrence's day; addCompletedBean gives it its
                        // completedId and inserts it.
                        completedBean = new CompletedBean();
                        completedBean.completeTimeStamp = searchBeanList.get(position).nextShowTime;
                        // Always in yyyy-MM-dd, because addCompletedBean builds the record id from
                        // this string.
                        completedBean.completeTimeStr = UIUtils.timeStampToString("" + searchBeanList.get(position).nextShowTime, "yyyy-MM-dd");
                        completedBean.taskuuid = searchBeanList.get(position).tasksId;
                        completedBean.editTime = Calendar.getInstance().getTimeInMillis() / 1000;
                        completedBean.isDelete = 0;

                        // Added to the in-memory list first, so getNextManZuTime below sees this
                        // occurrence as done.
                        searchBeanList.get(position).comBeanList.add(completedBean);
                        addCompletedBean(completedBean);
                    }

                    // The stored int flags become booleans: 0 is false and any other value is
                    // true, so an isCustomRepeat of 2 also counts as custom.
                    boolean cusNotqd = searchBeanList.get(position).isCustomRepeat == 0 ? false : true;
                    boolean endNotqd = searchBeanList.get(position).isRepeatEnd == 0 ? false : true;
                    boolean monthlastDay = searchBeanList.get(position).isLastMonthRepeat == 0 ? false : true;
                    // Recomputes the next occurrence from the repeat rule and the updated
                    // completion list, with the same arguments filterRepeat uses.
                    long nextTimeMan = UIUtils.getNextManZuTime(0, searchBeanList.get(position).chooseDatetime, searchBeanList.get(position).repeatEndTime, cusNotqd,  searchBeanList.get(position).showRepeatStr, endNotqd, searchBeanList.get(position).selectTypeAll, searchBeanList.get(position).weekArry, searchBeanList.get(position).monthArry, monthlastDay, searchBeanList.get(position).frequenc, searchBeanList.get(position).repeatEndCount, searchBeanList.get(position).comBeanList, myApplication.weekStart);
                    // The row moves on to its next occurrence; in the unscoped view a completed
                    // repeating row shows the following date.
                    searchBeanList.get(position).nextShowTime = nextTimeMan;
                }
                updateAdapter();

            } else if (myApplication.searchBtn.equals("today") || myApplication.searchBtn.equals("tommor")) {
                // Today or tomorrow scope: the same per-day toggle, but nextShowTime stays at the
                // end of the viewed day (set in getRepeatList), so the row stays in that day's
                // results.
                CompletedBean completedBean = new CompletedBean();

                boolean manDay = false;
                boolean hasSame = false;
                for (int k = 0; k < searchBeanList.get(position).comBeanList.size(); k++) {
                    // Same same-day test as in the unscoped branch; the match is kept and written
                    // after the loop instead of inside it.
                    if (UIUtils.getDayEnd(searchBeanList.get(position).nextShowTime) == UIUtils.getDayEnd(searchBeanList.get(position).comBeanList.get(k).completeTimeStamp)) {
                        Log.e("searchToday", "11111");
                        hasSame = true;
                        if (searchBeanList.get(position).comBeanList.get(k).isDelete == 0) {
                            searchBeanList.get(position).comBeanList.get(k).isDelete = 1;
                            Log.e("searchToday", "2222");
                            manDay = true;
                            completedBean = searchBeanList.get(position).comBeanList.get(k);
                            break;
                        }
                    }
                }

                // The placeholder made before the loop is replaced by the matching record whenever
                // manDay is true, so a real row is updated.
                if (manDay) {
                    Log.e("searchToday", "161616");
                    upCompletedBean(completedBean);
                } else {
                    // Always true inside this else; the nesting changes nothing.
                    if (!manDay) {
                        Log.e("searchToday", "4444= " + UIUtils.timeStampToString("" + searchBeanList.get(position).nextShowTime, "yyyy-MM_dd"));
                        if (hasSame) {
                            Log.e("searchToday", "77777");
                            // The placeholder is replaced in the loop, because hasSame guarantees
                            // a same-day record that the first loop did not change.
                            CompletedBean newCompletedBean = new CompletedBean();
                            for (int j = 0; j < searchBeanList.get(position).comBeanList.size(); j++) {
                                if (UIUtils.getDayEnd(searchBeanList.get(position).nextShowTime) == UIUtils.getDayEnd(searchBeanList.get(position).comBeanList.get(j).completeTimeStamp)) {
                                    searchBeanList.get(position).comBeanList.get(j).isDelete = 0;
                                    newCompletedBean = searchBeanList.get(position).comBeanList.get(j);
                                    Log.e("searchToday", "8888");
                                    break;
                                }
                            }
                            upCompletedBean(newCompletedBean);

                        } else {
                            // First completion for this day: a record is inserted with the
                            // timestamp of the viewed day's end.
                            Log.e("searchToday", "55555");
                            CompletedBean newCompletedBean = new CompletedBean();
                            newCompletedBean.completeTimeStamp = searchBeanList.get(position).nextShowTime;
                            newCompletedBean.completeTimeStr = UIUtils.timeStampToString("" + searchBeanList.get(position).nextShowTime, "yyyy-MM-dd");
                            newCompletedBean.taskuuid = searchBeanList.get(position).tasksId;
                            newCompletedBean.editTime = Calendar.getInstance().getTimeInMillis() / 1000;
                            newCompletedBean.isDelete = 0;

                            searchBeanList.get(position).comBeanList.add(newCompletedBean);
                            addCompletedBean(newCompletedBean);
                        }
                    }
                }
                // With the pro or tag scope a repeating item matches neither branch above, and
                // nothing changes apart from this redraw.
                updateAdapter();
            }
        }
    }

    private void search(String searchT) {
        Log.e("searchList", "searchText= " + searchT);
        UIUtils.logEvent(this, "SEARCH1_E");

        // Empty text clears the results; any other text rebuilds them from scratch for the scope.
        if (searchT.length() > 0) {
            if (searchBeanList != null) {
                searchBeanList.clear();
            } else {
                searchBeanList = new ArrayList<>();
            }
            // Both sides are upper-cased, so "mil" matches "Buy Milk". The substring test alone
            // decides the match: any name that passes one of the startsWith forms also contains
            // the text.
            String filterString = searchT.toUpperCase();

            // An empty searchBtn means no scope: every task, project and tag is searched.
            if (myApplication.searchBtn.length() == 0) {
                // filterRepeat must run before countProCompelte, which counts from the
                // taskBeanList that filterRepeat just built with fresh nextShowTime values.
                filterRepeat();
                countProCompelte();

                // searchTemList holds tasks, then projects, then tags, so matches keep that
                // grouping.
                for (SearchBean filter : searchTemList) {
                    String fil = filter.name;
                    fil = fil.toUpperCase();
                    // A task whose name is null would throw here; the loop expects every name to
                    // be set.
                    if ((fil.indexOf(filterString) != -1) || fil.startsWith(filterString) || fil.toLowerCase().startsWith(filterString) || fil.toUpperCase().startsWith(filterString)
                    ) {
                        searchBeanList.add(filter);
                    }
                }
            }
            // Inbox: only tasks with chooseDatetime 0, the undated ones; no repeat recalculation
            // is needed for them.
            if (myApplication.searchBtn.equals("inbox")) {
                if (taskSearchList != null) {
                    taskSearchList.clear();
                } else {
                    taskSearchList = new ArrayList<>();
                }
                for (int y = 0; y < taskBeanListAll.size(); y++) {
                    if (taskBeanListAll.get(y).chooseDatetime == 0) {
                        taskSearchList.add(taskBeanListAll.get(y));
                    }
                }
                for (SearchBean filter : taskSearchList) {
                    String fil = filter.name;
                    fil = fil.toUpperCase();
                    if ((fil.indexOf(filterString) != -1) || fil.startsWith(filterString) || fil.toLowerCase().startsWith(filterString) || fil.toUpperCase().startsWith(filterString)
                    ) {
                        searchBeanList.add(filter);
                    }
                }
            }
            // searchBtn holds one value at a time, so at most one of these scope blocks runs; a
            // value outside the six known ones gives an empty list.
            if (myApplication.searchBtn.equals("today")) {

                if (taskSearchList != null) {
                    taskSearchList.clear();
                } else {
                    taskSearchList = new ArrayList<>();
                }
                //today
                getRepeatList(todayBegin, todayEnd, 0);
                // getRepeatList has just refilled taskBeanList with the tasks shown today.
                taskSearchList.addAll(taskBeanList);
                for (SearchBean filter : taskSearchList) {
                    String fil = filter.name;
                    fil = fil.toUpperCase();
                    if ((fil.indexOf(filterString) != -1) || fil.startsWith(filterString) || fil.toLowerCase().startsWith(filterString) || fil.toUpperCase().startsWith(filterString)
                    ) {
                        searchBeanList.add(filter);
                    }
                }
            }
            // Same as the today scope, but getRepeatList runs in mode 1 with tomorrow's bounds, so
            // overdue tasks are not carried over.
            if (myApplication.searchBtn.equals("tommor")) {
                if (taskSearchList != null) {
                    taskSearchList.clear();
                } else {
                    taskSearchList = new ArrayList<>();
                }
                //tommorrow
                getRepeatList(tommorBegin, tommorEnd, 1);
                taskSearchList.addAll(taskBeanList);
                for (SearchBean filter : taskSearchList) {
                    String fil = filter.name;
                    fil = fil.toUpperCase();
                    if ((fil.indexOf(filterString) != -1) || fil.startsWith(filterString) || fil.toLowerCase().startsWith(filterString) || fil.toUpperCase().startsWith(filterString)
                    ) {
                        searchBeanList.add(filter);
                    }
                }
            }
            // Projects are matched as loaded; their counts and percentage are not recalculated in
            // this scope.
            if (myApplication.searchBtn.equals("pro")) {
                for (SearchBean filter : proBeanList) {
                    String fil = filter.name;
                    fil = fil.toUpperCase();
                    if ((fil.indexOf(filterString) != -1) || fil.startsWith(filterString) || fil.toLowerCase().startsWith(filterString) || fil.toUpperCase().startsWith(filterString)
                    ) {
                        searchBeanList.add(filter);
                    }
                }
            }
            // Tags are matched by name only.
            if (myApplication.searchBtn.equals("tag")) {
                for (SearchBean filter : tagBeanList) {
                    String fil = filter.name;
                    fil = fil.toUpperCase();
                    if ((fil.indexOf(filterString) != -1) || fil.startsWith(filterString) || fil.toLowerCase().startsWith(filterString) || fil.toUpperCase().startsWith(filterString)
                    ) {
                        searchBeanList.add(filter);
                    }
                }
            }
        } else {
            if (searchBeanList != null) {
                searchBeanList.clear();
            }
        }
        // Called on every path, so an empty query also clears the list on screen.
        searchListAdapter.notifyDataSetChanged();
    }

    private void countProCompelte() {
        // For each project, counts the tasks in taskBeanList whose projectuuid equals its proId,
        // and how many of them are done, then stores the share as a whole percentage.
        Log.e("percentage", "proBeanList= " + proBeanList.size());
        //每个项目；
        for (int i = 0; i < proBeanList.size(); i++) {
            // Reset first, because these beans live across searches and would otherwise add up on
            // every call.
            proBeanList.get(i).allTask = 0;
            proBeanList.get(i).completedTask = 0;
            //每个任务
            for (int k = 0; k < taskBeanList.size(); k++) {
                // A task with a null projectuuid would throw here; tasks without a project are
                // expected to carry a non-null value.
                if (taskBeanList.get(k).projectuuid.equals(proBeanList.get(i).proId)) {
                    Log.e("percentage", "proBeanList2222= ");
                    proBeanList.get(i).allTask = proBeanList.get(i).allTask + 1;
                    if (taskBeanList.get(k).isRepeat == 0) {
                        if (taskBeanList.get(k).isCompleted == 1) {
                            proBeanList.get(i).completedTask = proBeanList.get(i).completedTask + 1;
                        }
                    } else {
                        // A repeating task counts as done when UIUtils.findCom finds a completion
                        // record for its current nextShowTime.
                        if (UIUtils.findCom(taskBeanList.get(k).comBeanList, taskBeanList.get(k).nextShowTime)) {
                            proBeanList.get(i).completedTask = proBeanList.get(i).completedTask + 1;
                        }
                    }
                }
            }

            // Stays 0 for a project with no tasks, so there is no division by zero.
            double percen = 0;
            if (proBeanList.get(i).allTask > 0) {
                percen = (double) proBeanList.get(i).completedTask / (double) proBeanList.get(i).allTask;
            }

            // The cast truncates: 2 of 3 done gives 0.666…, which shows as 66, and 1 of 1 gives
            // 100.
            int showPer = (int) (percen * 100);
            proBeanList.get(i).percentage = showPer;
            Log.e("percentage", "percentageee= " + showPer);
        }

        // The combined list that the unscoped search filters is rebuilt here, after the counts, so
        // the project rows carry the new numbers.
        if (searchTemList != null) {
            searchTemList.clear();
        } else {
            searchTemList = new ArrayList<>();
        }

        // Tasks first, then projects, then tags: this is the order of unscoped results.
        searchTemList.addAll(taskBeanList);
        searchTemList.addAll(proBeanList);
        searchTemList.addAll(tagBeanList);
    }

    private void upCompletedBean(CompletedBean complete) {
        Log.e("projianche", "4444");
        // Now in seconds becomes the record's editTime, while completeTimeStamp keeps the
        // occurrence day.
        long curTime = Calendar.getInstance().getTimeInMillis() / 1000;
        // Opens and closes the database for this single update, through the same fields saveTask
        // uses.
        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues values = new ContentValues();

        values.put("completeTimeStamp", complete.completeTimeStamp);
        values.put("completeTimeStr", complete.completeTimeStr);
        values.put("editTime", curTime);
        values.put("isDelete", complete.isDelete);
        values.put("taskuuid", complete.taskuuid);
        values.put("needSync", 1);

        Log.e("projianche", "9999= " + complete.isDelete);
        Log.e("projianche", "1010= " + complete.completedId);
        // Matches on completedId, which records read from the database carry and new ones get in
        // addCompletedBean; if no row has that id, nothing changes.
        database.update("completed", values, "completedId = ?", new String[]{complete.completedId});
        manager.CloseDb(database);
    }

    private void addCompletedBean(CompletedBean completedBean) {
        long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
        // One row per task per day: the id is "<taskuuid>_<yyyy-MM-dd>", built from
        // completeTimeStr.
        String completedId = completedBean.taskuuid + "_" + completedBean.completeTimeStr;
        // Written back to the bean so a later upCompletedBean on the same in-memory record finds
        // this row.
        completedBean.completedId = completedId;

        manager = DBManager.getIntance(this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("completeTimeStamp", completedBean.completeTimeStamp);
        values.put("completeTimeStr", completedBean.completeTimeStr);
        values.put("editTime", currentTime);
        values.put("isDelete", completedBean.isDelete);
        values.put("taskuuid", completedBean.taskuuid);
        values.put("completedId", completedId);
        values.put("needSync", 1);
        // The same bean was already added to the task's comBeanList, so memory and the table both
        // hold the occurrence.
        database.insert("completed", null, values);
        manager.CloseDb(database);
    }

    private void getRepeatList(long taskDayBegin, long taskDayEnd, int myType) {
        // Fills taskBeanList with the tasks shown on one day: myType 0 for today, which also
        // carries overdue work, and myType 1 for tomorrow.
        Log.e("MultiAC", "getRepeatList");
        //0今日  1明日
        List<SearchBean> repeatLis = new ArrayList<>();
        // Non-repeating tasks chosen for the day.
        List<SearchBean> noRepeatLis = new ArrayList<>();

        // Repeating tasks whose own start date is this day; they are shown even if jisuanRepeat's
        // rule skips them.
        List<SearchBean> lastTasks = new ArrayList<>();

        // Cleared first, because this list was filled by an earlier search.
        if (taskBeanList != null) {
            taskBeanList.clear();
        } else {
            taskBeanList = new ArrayList<>();
        }

        // Today mode: a non-repeating task dated up to the end of today stays listed while open,
        // so overdue tasks appear under today.
        if (myType == 0) {
            for (int i = 0; i < taskBeanListAll.size(); i++) {
                //选中时间戳
                long tz = taskBeanListAll.get(i).chooseDatetime;
                // Any nonzero isRepeat goes to the repeating path in today mode.
                if (taskBeanListAll.get(i).isRepeat == 0) {
                    //任务完成时间
                    long co = taskBeanListAll.get(i).completedTime;
                    //是否完成
                    int isCo = taskBeanListAll.get(i).isCompleted;
                    // tz > 0 leaves out undated inbox tasks.
                    if (tz > 0 && tz <= taskDayEnd) {
                        //未完成
                        if (isCo == 0) {
                            noRepeatLis.add(taskBeanListAll.get(i));
                        }
                        //已完成：选中时间在这天之前，且在这天完成的才显示
                        if (isCo == 1) {
                            // A completed overdue task is listed only when it was finished during
                            // this day. One dated yesterday and finished today at 10:00 shows; one
                            // finished yesterday does not.
                            if (tz < taskDayBegin && co >= taskDayBegin && co <= taskDayEnd) {
                                noRepeatLis.add(taskBeanListAll.get(i));
                            }
                            //选中时间在当天的，非重复
                            if (tz >= taskDayBegin && tz <= taskDayEnd) {
                                noRepeatLis.add(taskBeanListAll.get(i));
                            }
                        }
                    }

                } else {
                    //重复 记录选中时间在当天的任务
                    if (tz >= taskDayBegin && tz <= taskDayEnd) {
                        // Every matching task is recorded here.
                        lastTasks.add(taskBeanListAll.get(i));
                    }
                    // Every repeating task is handed to jisuanRepeat to test against the rule for
                    // this day.
                    repeatLis.add(taskBeanListAll.get(i));
                }
            }
        } else if (myType == 1) {
            // Tomorrow mode: only non-repeating tasks dated within tomorrow; overdue and inbox
            // tasks do not show.
            for (int i = 0; i < taskBeanListAll.size(); i++) {
                //选中时间戳
                long tz = taskBeanListAll.get(i).chooseDatetime;
                //明天的任务--非重复
                if (tz >= taskDayBegin && tz <= taskDayEnd && taskBeanListAll.get(i).isRepeat == 0) {
                    noRepeatLis.add(taskBeanListAll.get(i));
                } else if (taskBeanListAll.get(i).isRepeat == 1) {
                    //记录选中时间在当天的任务
                    if (tz >= taskDayBegin && tz <= taskDayEnd) {
                        lastTasks.add(taskBeanListAll.get(i));
                    }
                    // As in today mode, all repeating tasks go on to the rule check.
                    repeatLis.add(taskBeanListAll.get(i));
                }
            }
        }
        Log.e("MultiAC", "repeatLis.size= " + repeatLis.size());
        Log.e("MultiAC", "noRepeatLis.size= " + noRepeatLis.size());

        // Non-repeating tasks come first in the day's list, followed by the repeating ones.
        taskBeanList.addAll(noRepeatLis);
        // The clear has no effect on a new list.
        List<SearchBean> haveRepeat = new ArrayList<>();
        haveRepeat.clear();
        //这一步返回的是 开始时间当天要显示的重复任务
        haveRepeat.addAll(jisuanRepeat(repeatLis, taskDayBegin));

        Log.e("MultiAC", "haveRepeat1= " + haveRepeat.size());
        //如果发现上次的任务再列表里面，就不加了
        for (SearchBean lastTask : lastTasks) {
            // A start-day task that jisuanRepeat already returned is matched by tasksId and not
            // added twice; a null or empty tasksId is skipped.
            boolean has = false;
            for (int k = 0; k < haveRepeat.size(); k++) {
                if (haveRepeat.get(k).tasksId.equals(lastTask.tasksId)) {
                    has = true;
                    break;
                }
            }
            //add last task
            if (!has && lastTask.tasksId != null) {
                if (lastTask.tasksId.length() > 0) {
                    haveRepeat.add(lastTask);
                }
            }
        }
        Log.e("MultiAC", "haveRepeat2= " + haveRepeat.size());

        //给重复事件加 comBeanList
        for (int i = 0; i < haveRepeat.size(); i++) {
            Log.e("MultiAC", "haveRepeat start");
            // Collects this task's completion records, soft-deleted ones included;
            // clickCompleteBtn needs them to re-enable a day instead of inserting a duplicate.
            List<CompletedBean> sqCompleted = new ArrayList<>();
            for (int k = 0; k < completedBeanLisAll.size(); k++) {
                if (haveRepeat.get(i).tasksId.equals(completedBeanLisAll.get(k).taskuuid)) {
                    sqCompleted.add(completedBeanLisAll.get(k));
                }
            }
            if (haveRepeat.get(i).comBeanList != null) {
                haveRepeat.get(i).comBeanList.clear();
            } else {
                haveRepeat.get(i).comBeanList = new ArrayList<>();
            }
            // Sorted with the shared comparator before being attached, just as filterRepeat does.
            Collections.sort(sqCompleted, upTimeComparator);
            haveRepeat.get(i).comBeanList.addAll(sqCompleted);

            // Pinned to the end of the viewed day, so clickCompleteBtn toggles this day's record.
            // These are the same objects that filterRepeat sets, so the last search decides the
            // value.
            haveRepeat.get(i).nextShowTime = UIUtils.getDayEnd(taskDayEnd);
            Log.e("CalendarAc", "haveRepeat comBeanList= " + haveRepeat.get(i).comBeanList.size());
        }

        // Appended after the non-repeating tasks.
        taskBeanList.addAll(haveRepeat);
        Log.e("CalendarAc", "taskBeanList22.size= " + taskBeanList.size());

    }

    /**
     * 计算每个重复任务是否显示在今日或明日界面
     */
    private List<SearchBean> jisuanRepeat(List<SearchBean> isShowList, long sta) {
        // Collects the repeating tasks whose rule matches the day that starts at sta; a task that
        // matches is added once.
        List<SearchBean> isShoList = new ArrayList<>();
        // The rules below treat 1 and 7 as the weekend values of this weekday number.
        int weekLong = UIUtils.getWeekOfLong(sta);//当前周几；
        int dayLong = UIUtils.getDayOfLong(sta);  //当前第几天；
        int monthLong = UIUtils.getMonthDays(sta); //当前月天数；
        int yearsLong = UIUtils.getYears(sta);     //当前年；
        int monthsLong = UIUtils.getMonths(sta);   //当前第几月；

        // Each task is checked in four ways: preset or custom rule, each with or without an end
        // date.
        for (int i = 0; i < isShowList.size(); i++) {
            SearchBean showRepeat = isShowList.get(i);
            // Cut to the start of its day so it compares with sta, which is also a day start; a
            // task set at 15:00 still matches on its own day.
            long startRe = UIUtils.getDayStart(showRepeat.chooseDatetime);

            // Preset rules are chosen by showRepeatStr: Daily always, Weekdays when the weekday is
            // not 1 or 7, Weekly on the start's weekday, Every weekend on 1 or 7, and Monthly and
            // Yearly on the start's date. An unknown string matches nothing.
            if (showRepeat.isCustomRepeat == 0) {
                //非自定义
                if (showRepeat.isRepeatEnd == 0) {
                    //重复无结束时间
                    if (sta >= startRe) {
                        //比较大小；当前时间大于任务设置时间
                        if (showRepeat.showRepeatStr.equals("Daily")) {
                            //天
                            isShoList.add(showRepeat);
                        } else if (showRepeat.showRepeatStr.equals("Weekdays")) {
                            //工作日
                            if (weekLong != 1 && weekLong != 7) {
                                isShoList.add(showRepeat);
                            }
                        } else if (showRepeat.showRepeatStr.equals("Weekly")) {
                            if (weekLong == UIUtils.getWeekOfLong(showRepeat.chooseDatetime)) {
                                //每周
                                isShoList.add(showRepeat);
                            }

                        } else if (showRepeat.showRepeatStr.equals("Every weekend")) {
                            //周末
                            if (weekLong == 1 || weekLong == 7) {
                                isShoList.add(showRepeat);
                            }
                        } else if (showRepeat.showRepeatStr.equals("Monthly")) {
                            //每月
                            int dayR = UIUtils.getDayOfLong(showRepeat.chooseDatetime);
                            // A task started on the 31st shows on the 30th of a 30-day month: dayR
                            // 31 is more than monthLong 30, and dayLong equals 30.
                            if (dayR == dayLong) {
                                isShoList.add(showRepeat);
                            } else if (dayR > monthLong && dayLong == monthLong) {
                                //该月没有这天，显示该月最后一天
                                isShoList.add(showRepeat);
                            }
                        } else if (showRepeat.showRepeatStr.equals("Yearly")) {
                            //每年
                            int yearR = UIUtils.getYears(showRepeat.chooseDatetime);
                            int dayR = UIUtils.getDayOfLong(showRepeat.chooseDatetime);
                            int monthR = UIUtils.getMonths(showRepeat.chooseDatetime);
                            // Only years after the start year match, in the start's month, and the
                            // same last-day fallback covers 29 February in other years.
                            if (yearsLong > yearR && monthsLong == monthR) {
                                if (dayLong == dayR) {
                                    isShoList.add(showRepeat);
                                } else if (dayR > monthLong && dayLong == monthLong) {
                                    //该月没有这天，显示该月最后一天
                                    isShoList.add(showRepeat);
                                }
                            }
                        }
                    }

                } else {
                    //重复有结束时间
                    //结束时间
                    long endRe = UIUtils.getDayStart(showRepeat.repeatEndTime);
                    // The window runs from the start day through the start of the end day, both
                    // inclusive, and inside it the rules are the same as in the open-ended case.
                    if (sta >= startRe && sta <= endRe) {
                        //比较大小；当前时间大于任务设置时间,小于结束时间
                        if (showRepeat.showRepeatStr.equals("Daily")) {
                            //天
                            isShoList.add(showRepeat);
                        } else if (showRepeat.showRepeatStr.equals("Weekdays")) {
                            //工作日
                            if (weekLong != 1 && weekLong != 7) {
                                isShoList.add(showRepeat);
                            }
                        } else if (showRepeat.showRepeatStr.equals("Weekly")) {
                            //每周
                            if (weekLong == UIUtils.getWeekOfLong(showRepeat.chooseDatetime)) {
                                isShoList.add(showRepeat);
                            }
                        } else if (showRepeat.showRepeatStr.equals("Every weekend")) {
                            //周末
                            if (weekLong == 1 || weekLong == 7) {
                                isShoList.add(showRepeat);
                            }
                        } else if (showRepeat.showRepeatStr.equals("Monthly")) {
                            //每月
                            int dayR = UIUtils.getDayOfLong(showRepeat.chooseDatetime);
                            if (dayR == dayLong) {
                                isShoList.add(showRepeat);
                            } else if (dayR > monthLong && dayLong == monthLong) {
                                //该月没有这天，显示该月最后一天
                                isShoList.add(showRepeat);
                            }
                        } else if (showRepeat.showRepeatStr.equals("Yearly")) {
                            //每年
                            int yearR = UIUtils.getYears(showRepeat.chooseDatetime);
                            int dayR = UIUtils.getDayOfLong(showRepeat.chooseDatetime);
                            int monthR = UIUtils.getMonths(showRepeat.chooseDatetime);
                            if (yearsLong > yearR && monthsLong == monthR) {
                                if (dayLong == dayR) {
                                    isShoList.add(showRepeat);
                                } else if (dayR > monthLong && dayLong == monthLong) {
                                    //该月没有这天，显示该月最后一天
                                    isShoList.add(showRepeat);
                                }
                            }
                        }
                    }
                }
            } else {
                //自定义
                if (showRepeat.isRepeatEnd == 0) {
                    //自定义 无结束时间
                    if (sta >= startRe) {
                        // Days between the start and sta, rounded so a 23- or 25-hour day still
                        // counts as one, must be a multiple of frequenc. With frequenc 3 the task
                        // shows 0, 3 and 6 days after the start; the difference is negative, and
                        // Java's % keeps the sign, so -3 % 3 is 0 while -2 % 3 is -2. frequenc
                        // must be nonzero or the modulo throws.
                        if (showRepeat.selectTypeAll.equals("Day")) {
                            //自定义Day
                            if (Math.round((startRe - sta) / 86400.0) % showRepeat.frequenc == 0) {
                                isShoList.add(showRepeat);
                            }

                        } else if (showRepeat.selectTypeAll.equals("Week")) {
                            //自定义Week
                            for (int k = 0; k < showRepeat.weekArry.size(); k++) {
                                // The weekday must be in weekArry, and UIUtils.canShowWeeks must
                                // return 0 for the start and sta with this frequency; the break
                                // stops a second add.
                                if (weekLong == showRepeat.weekArry.get(k)) {
                                    if (UIUtils.canShowWeeks(showRepeat.chooseDatetime, sta, showRepeat.frequenc) == 0) {
                                        isShoList.add(showRepeat);
                                        break;
                                    }
                                }
                            }
                        } else if (showRepeat.selectTypeAll.equals("Month")) {
                            //自定义Month

                            for (int k = 0; k < showRepeat.monthArry.size(); k++) {
                                // The day of the month must be in monthArry and the number of
                                // months since the start a multiple of frequenc. Otherwise, if the
                                // chosen day does not exist this month, or isLastMonthRepeat is
                                // set, the task shows on the month's last day. With monthArry [31]
                                // in a 28-day February it shows on the 28th.
                                if (dayLong == showRepeat.monthArry.get(k)) {
                                    //该月可能有这天
                                    if (UIUtils.betweenMonths(showRepeat.chooseDatetime, sta) % showRepeat.frequenc == 0) {
                                        isShoList.add(showRepeat);
                                        break;
                                    }
                                } else if (monthLong < showRepeat.monthArry.get(k) || showRepeat.isLastMonthRepeat == 1) {
                                    //如果当前的天数在这个月中 没有这天，或者设置了每月重复放在该月最后一天
                                    if (dayLong == monthLong) {
                                        //该月天的对应的最后一天
                                        //本月重复次数
                                        if (UIUtils.betweenMonths(showRepeat.chooseDatetime, sta) % showRepeat.frequenc == 0) {
                                            isShoList.add(showRepeat);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else {
                    //自定义 有结束时间
                    //结束时间
                    long endRe = UIUtils.getDayStart(showRepeat.repeatEndTime);
                    // Same custom rules, limited to the inclusive start-to-end window.
                    if (sta >= startRe && sta <= endRe) {
                        if (showRepeat.selectTypeAll.equals("Day")) {
                            //自定义Day
                            if (Math.round((startRe - sta) / 86400.0) % showRepeat.frequenc == 0) {
                                isShoList.add(showRepeat);
                            }
                        } else if (showRepeat.selectTypeAll.equals("Week")) {
                            //自定义Week
                            for (int k = 0; k < showRepeat.weekArry.size(); k++) {
                                if (weekLong == showRepeat.weekArry.get(k)) {
                                    if (UIUtils.canShowWeeks(showRepeat.chooseDatetime, sta, showRepeat.frequenc) == 0) {
                                        isShoList.add(showRepeat);
                                        break;
                                    }
                                }
                            }
                        } else if (showRepeat.selectTypeAll.equals("Month")) {
                            //自定义Month

                            for (int k = 0; k < showRepeat.monthArry.size(); k++) {
                                if (dayLong == showRepeat.monthArry.get(k)) {
                                    //该月可能有这天
                                    if (UIUtils.betweenMonths(showRepeat.chooseDatetime, sta) % showRepeat.frequenc == 0) {
                                        isShoList.add(showRepeat);
                                        break;
                                    }
                                } else {
                                    // Same last-day fallback as the open-ended case: the chosen
                                    // day is past the month's length, or month-end repeat is on.
                                    if (monthLong < showRepeat.monthArry.get(k) || showRepeat.isLastMonthRepeat == 1) {
                                        //如果当前的天数在这个月中 没有这天，或者设置了每月重复放在该月最后一天
                                        if (dayLong == monthLong) {
                                            //该月天的对应的最后一天
                                            //本月重复次数
                                            if (UIUtils.betweenMonths(showRepeat.chooseDatetime, sta) % showRepeat.frequenc == 0) {
                                                isShoList.add(showRepeat);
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
        // Holds the same bean objects as the input list, so later edits such as comBeanList and
        // nextShowTime apply to taskBeanListAll's tasks.
        return isShoList;
    }

    /**
     * 计算重复任务下次什么时间段显示
     */
    private void filterRepeat() {
        // Builds taskBeanList for the unscoped search: every loaded task, with each repeating one
        // given its next occurrence in nextShowTime.
        List<SearchBean> noRepeatLis = new ArrayList<>();
        List<SearchBean> repeatLis = new ArrayList<>();
        // Only isRepeat 0 counts as non-repeating; any other value goes to the repeat calculation.
        for (int i = 0; i < taskBeanListAll.size(); i++) {
            if (taskBeanListAll.get(i).isRepeat == 0) {
                noRepeatLis.add(taskBeanListAll.get(i));
            } else {
                repeatLis.add(taskBeanListAll.get(i));
            }
        }

        //给重复事件加comBeanList
        for (int i = 0; i < repeatLis.size(); i++) {
            // A task's completion records are gathered by taskuuid, deleted ones included, so
            // getNextManZuTime sees the full history.
            List<CompletedBean> sqCompleted = new ArrayList<>();
            for (int k = 0; k < completedBeanLisAll.size(); k++) {
                if (repeatLis.get(i).tasksId.equals(completedBeanLisAll.get(k).taskuuid)) {
                    sqCompleted.add(completedBeanLisAll.get(k));
                }
            }
            if (repeatLis.get(i).comBeanList != null) {
                repeatLis.get(i).comBeanList.clear();
            } else {
                repeatLis.get(i).comBeanList = new ArrayList<>();
            }
            // Sorted before the next-occurrence calculation, which reads this list.
            Collections.sort(sqCompleted, upTimeComparator);
            repeatLis.get(i).comBeanList.addAll(sqCompleted);
        }

        // A second pass runs once every repeating task has its completion list attached.
        for (int i = 0; i < repeatLis.size(); i++) {
            // The int flags become booleans, with 0 as false and any other value true, in the same
            // argument order clickCompleteBtn uses.
            boolean cusNotqd = repeatLis.get(i).isCustomRepeat == 0 ? false : true;
            boolean endNotqd = repeatLis.get(i).isRepeatEnd == 0 ? false : true;
            boolean monthlastDay = repeatLis.get(i).isLastMonthRepeat == 0 ? false : true;
            // The leading 0 and the other arguments are passed the same way as in
            // clickCompleteBtn, so this screen and the complete button compute the same
            // occurrence.
            long nextTimeMan = UIUtils.getNextManZuTime(0, repeatLis.get(i).chooseDatetime, repeatLis.get(i).repeatEndTime, cusNotqd, repeatLis.get(i).showRepeatStr, endNotqd, repeatLis.get(i).selectTypeAll, repeatLis.get(i).weekArry, repeatLis.get(i).monthArry, monthlastDay, repeatLis.get(i).frequenc, repeatLis.get(i).repeatEndCount, repeatLis.get(i).comBeanList, myApplication.weekStart);
            repeatLis.get(i).nextShowTime = nextTimeMan;
            Log.e("ghdud", "nextShowTime1222=" + UIUtils.timeStampToString("1667577540", "yyyy-MM-dd"));
            Log.e("ghdud", "nextShowTime22=" + UIUtils.timeStampToString("" + repeatLis.get(i).nextShowTime, "yyyy-MM-dd"));
            Log.e("ghdud", "nextShowTime222=" + UIUtils.timeStampToString("0", "yyyy-MM-dd"));
        }

        // Cleared so tasks from an earlier today or tomorrow search do not remain.
        if (taskBeanList != null) {
            taskBeanList.clear();
        } else {
            taskBeanList = new ArrayList<>();
        }

        // Non-repeating tasks first and then repeating ones; countProCompelte and the unscoped
        // results keep this order.
        taskBeanList.addAll(noRepeatLis);
        taskBeanList.addAll(repeatLis);
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the screen. Each scope label toggles: tapping another scope selects it,
        // shows it in black and greys the rest, while tapping the selected one clears the scope.
        // The search then reruns with the current text.
        switch (v.getId()) {
            // finish() leads to onDestroy, which clears the shared scope.
            case R.id.search_cancel:
                finish();
                break;
            case R.id.search_inbox:
                // From "today", tapping inbox gives "inbox" with inbox in black; tapping inbox
                // again gives "" with inbox greyed.
                if (!myApplication.searchBtn.equals("inbox")) {
                    myApplication.searchBtn = "inbox";
                    search_inbox.setTextColor(Color.BLACK);
                    search_today.setTextColor(getColor(R.color.qianhuise));
                    search_tommor.setTextColor(getColor(R.color.qianhuise));
                    search_pro.setTextColor(getColor(R.color.qianhuise));
                    search_tag.setTextColor(getColor(R.color.qianhuise));
                } else {
                    // Only this label needs greying, because every other one was greyed when this
                    // scope was selected.
                    myApplication.searchBtn = "";
                    search_inbox.setTextColor(getColor(R.color.qianhuise));
                }
                // With empty text the rerun only clears the list; results appear once the user
                // types.
                search(searchText);
                break;
            case R.id.search_today:
                if (!myApplication.searchBtn.equals("today")) {
                    myApplication.searchBtn = "today";
                    search_inbox.setTextColor(getColor(R.color.qianhuise));
                    search_today.setTextColor(Color.BLACK);
                    search_tommor.setTextColor(getColor(R.color.qianhuise));
                    search_pro.setTextColor(getColor(R.color.qianhuise));
                    search_tag.setTextColor(getColor(R.color.qianhuise));
                } else {
                    myApplication.searchBtn = "";
                    search_today.setTextColor(getColor(R.color.qianhuise));
                }
                search(searchText);
                break;
            case R.id.search_tommor:
                if (!myApplication.searchBtn.equals("tommor")) {
                    myApplication.searchBtn = "tommor";
                    search_inbox.setTextColor(getColor(R.color.qianhuise));
                    search_today.setTextColor(getColor(R.color.qianhuise));
                    search_tommor.setTextColor(Color.BLACK);
                    search_pro.setTextColor(getColor(R.color.qianhuise));
                    search_tag.setTextColor(getColor(R.color.qianhuise));
                } else {
                    myApplication.searchBtn = "";
                    search_tommor.setTextColor(getColor(R.color.qianhuise));
                }
                search(searchText);
                break;
            case R.id.search_pro:
                if (!myApplication.searchBtn.equals("pro")) {
                    myApplication.searchBtn = "pro";
                    search_inbox.setTextColor(getColor(R.color.qianhuise));
                    search_today.setTextColor(getColor(R.color.qianhuise));
                    search_tommor.setTextColor(getColor(R.color.qianhuise));
                    search_pro.setTextColor(Color.BLACK);
                    search_tag.setTextColor(getColor(R.color.qianhuise));
                } else {
                    myApplication.searchBtn = "";
                    search_pro.setTextColor(getColor(R.color.qianhuise));
                }
                search(searchText);
                break;
            case R.id.search_tag:
                if (!myApplication.searchBtn.equals("tag")) {
                    myApplication.searchBtn = "tag";
                    search_inbox.setTextColor(getColor(R.color.qianhuise));
                    search_today.setTextColor(getColor(R.color.qianhuise));
                    search_tommor.setTextColor(getColor(R.color.qianhuise));
                    search_pro.setTextColor(getColor(R.color.qianhuise));
                    search_tag.setTextColor(Color.BLACK);

                } else {
                    myApplication.searchBtn = "";
                    search_tag.setTextColor(getColor(R.color.qianhuise));
                }
                search(searchText);
                break;
        }
    }
}
