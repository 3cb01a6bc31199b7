/*
 * Lets the user select several tasks from one task list and change them together: give them a new
 * date, move them to a project, delete them, complete or reopen them, replace their tags, or share
 * them as text. ListRunnable reads tasks and completion records from SQLite on a worker thread.
 * The main-thread handler then builds taskBeanList for the view named by isToday, narrowing each
 * repeating task to the occurrence to show, and paixu orders it for InboxEditAdapter. Row clicks
 * flip each task's selected flag. Every batch change runs in one database transaction whose commit
 * posts multi_update, which finishes the activity.
 */
package com.evvovo.gotasks.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvovo.gotasks.R;
import com.evvovo.gotasks.beans.CompletedBean;
import com.evvovo.gotasks.beans.ProBean;
import com.evvovo.gotasks.beans.TagBean;
import com.evvovo.gotasks.beans.TagSimpleBean;
import com.evvovo.gotasks.beans.TaskBean;
import com.evvovo.gotasks.calendar.model.CalendarDate;
import com.evvovo.gotasks.ui.adapter.InboxEditAdapter;
import com.evvovo.gotasks.ui.fragment.CalendarDialogFragment;
import com.evvovo.gotasks.ui.fragment.MulMoreDialogFragment;
import com.evvovo.gotasks.ui.fragment.NewChTimeDialogFragment;
import com.evvovo.gotasks.ui.fragment.ProjectDialogFragment3;
import com.evvovo.gotasks.ui.fragment.TagDialogFragment;
import com.evvovo.gotasks.utils.CreateTimeComparator;
import com.evvovo.gotasks.utils.DeleteDialog;
import com.evvovo.gotasks.utils.TaskTimeComparator;
import com.evvovo.gotasks.utils.UIUtils;
import com.evvovo.gotasks.utils.UPTimeComparator;
import com.evvovo.gotasks.utils.database.DBManager;
import com.evvovo.gotasks.utils.database.GsonUtils;
import com.evvovo.gotasks.utils.database.ThreadManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the click listener for the header and bottom-bar controls bound below, and onClick
 * dispatches on the view id. Clicks on list rows come through the adapter callback set in
 * initEvent instead.
 */
public class MulSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Header toggle between Select all and Deselect all. Its text follows allSelect, set by
     * updateSelectAllView after row clicks and directly in onClick.
     */
    @BindView(R.id.select_all)
    TextView select_all;
    /**
     * Shows the number of selected tasks followed by the word Select, rewritten by haveSelected
     * and by the select-all branch of onClick.
     */
    @BindView(R.id.select_count)
    TextView select_count;
    /**
     * Leaves the screen through onBackPressed without applying anything.
     */
    @BindView(R.id.select_done)
    TextView selec_done;
    /**
     * Shows taskBeanList through InboxEditAdapter, with the vertical LinearLayoutManager set up in
     * initData.
     */
    @BindView(R.id.mulSelect_recycle)
    RecyclerView mul_recycle;
    /**
     * Bottom bar holding the date, move, delete and more actions; it is visible only while at
     * least one task is selected.
     */
    @BindView(R.id.mulSelect_edit_bottom)
    RelativeLayout mulSelect_edit_bottom;

    /**
     * Label of the date action. zhihui greys it and huifu restores it whenever the selection gains
     * or loses a repeating task, because a date click opens no dialog while repeatHave is set.
     */
    @BindView(R.id.dateddd)
    TextView dateddd;
    @BindView(R.id.mul_date)
    RelativeLayout mul_date;
    @BindView(R.id.mul_date_img)
    ImageView mul_date_img;

    /**
     * Label of the move action, greyed and restored together with the date label for the same
     * reason.
     */
    @BindView(R.id.moveddd)
    TextView moveddd;
    @BindView(R.id.mul_move)
    RelativeLayout mul_move;
    @BindView(R.id.mul_move_img)
    ImageView mul_move_img;

    /**
     * Delete and more stay active for any selection, repeating tasks included.
     */
    @BindView(R.id.mul_delete)
    RelativeLayout mul_delete;
    @BindView(R.id.mul_more)
    RelativeLayout mul_more;

    /**
     * Fetched on the first dialog request and then shared by all five dialog setters. onDestroy
     * only dismisses dialogs once it has been set.
     */
    private FragmentManager mFragmentManager;
    private CalendarDialogFragment calendarDialogFragment;
    private NewChTimeDialogFragment newChTimeDialogFragment;
    private ProjectDialogFragment3 projectDialogFragment3;
    private MulMoreDialogFragment mulMoreDialogFragment;
    private TagDialogFragment tagDialogFragment;
    /**
     * Built anew on each delete request, so only the latest confirmation dialog is referenced.
     */
    private DeleteDialog deleteDialog;

    /**
     * Sort orders that paixu applies to the visible list; upTimeComparator orders each repeating
     * task's completion records before they are attached.
     */
    private CreateTimeComparator mCTComparator;
    private TaskTimeComparator mTComparator;
    private UPTimeComparator upTimeComparator;

    /**
     * Click lock for the bottom-bar actions. An accepted click sets it, and the duodianm message
     * clears it 500 ms after the latest click.
     */
    private boolean duodianC = false;
    /**
     * What codes for mhandler: duodianm releases the click lock, task_show and task_show_tag
     * publish freshly loaded lists, and multi_update closes the screen after a committed batch
     * change.
     */
    private final static int duodianm = 1920;
    private final static int task_show = 1820;
    private static final int task_show_tag = 1825;
    private final static int multi_update = 2720;

    /**
     * Tasks loaded for the current view before repeat narrowing; in the tag view it holds only the
     * tagged subset chosen by shaixuan.
     */
    private List<TaskBean> taskBeanListAll = new ArrayList<>();
    /**
     * The list handed to the adapter in initData. The list builders and paixu clear and refill it
     * in place, then notifyDataSetChanged shows the new rows.
     */
    private List<TaskBean> taskBeanList = new ArrayList<>();
    /**
     * Scratch list of the selected tasks, rebuilt at the start of each batch action and of the
     * share text.
     */
    private List<TaskBean> taskTemList = new ArrayList<>();
    /**
     * Raw rows read for the tag view, filtered into taskBeanListAll by shaixuan.
     */
    private List<TaskBean> taskTagTemList = new ArrayList<>();
    /**
     * Buffers that paixu refills on every call to split the visible list by completion.
     */
    private List<TaskBean> completedList = new ArrayList<>();
    private List<TaskBean> unCompletedList = new ArrayList<>();

    /**
     * Selection state recomputed by haveSelected: allSelect when every row is selected, haveSelect
     * when at least one is, and count for the number selected.
     */
    private boolean allSelect = false;
    private int count = 0;
    private boolean haveSelect = false;
    private LinearLayoutManager linearLayoutManager;
    private InboxEditAdapter inboxEditAdapter;
    /**
     * Day shown by the calendar and tomorrow views, in seconds, as read from the intent. A value
     * of 0 leaves the ListRunnable day bounds at 0.
     */
    private long chooseTime = 0L;
    /**
     * Names the source view and is compared with string resources to choose the query and the list
     * builder. Every branch of ListRunnable calls equals on it, so the launching intent has to
     * supply it.
     */
    private String isToday = "";
    /**
     * Project and tag ids that ListRunnable reads from preferences for the project and tag views.
     */
    private String proId = "";
    private String tagId = "";
    /**
     * Pending intent of the last alarm set by setRemind.
     */
    private PendingIntent pi;
    /**
     * Shared database handle. Each batch action and helper assigns database before use, while
     * delNormal and compltedNormal rely on the handle their caller opened.
     */
    private DBManager manager;
    private SQLiteDatabase database;

    /**
     * Every completion record in the completed table, reloaded by ListRunnable. Repeating tasks
     * take their own records from here by matching taskuuid.
     */
    private List<CompletedBean> completedBeanLisAll = new ArrayList<>();
    /**
     * True while the selection holds a repeating task; the date and move clicks open no dialog
     * then.
     */
    private boolean repeatHave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mul_select);
        ButterKnife.bind(this);
        // initView registers click listeners on the views ButterKnife.bind has just filled.
        // initData creates the adapter before readInboxListData starts the load, because the
        // handler later calls notifyDataSetChanged on it.
        initView();
        initData();
        readInboxListData();
        // Sets the header text to Select all, since allSelect starts false.
        updateSelectAllView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("mulSelect", "onResume");
        // Flag in the shared application object marking this screen as active. onDestroy clears
        // it, and the bottom-bar clicks set it again before opening a dialog.
        myApplication.isMulSelectActivity = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the date, time and reminder values and the completion flag left in myApplication,
        // so these shared fields start empty after this screen.
        repeatHave = false;
        myApplication.isMulSelectActivity = false;
        myApplication.mminute = 0;
        myApplication.mhour = 0;
        myApplication.mtime = "";
        myApplication.setSelectDate(null);
        myApplication.remindStr = "";
        myApplication.remindTime = 0L;
        myApplication.haveUnCompleted = false;
        // Any dialog still added is dismissed with state loss allowed, which avoids the
        // IllegalStateException a plain dismiss can throw once the state has been saved. A dialog
        // never created, or a manager never fetched, is skipped.
        if (calendarDialogFragment != null) {
            if (!(mFragmentManager == null)) {
                if (calendarDialogFragment.isAdded()) {
                    calendarDialogFragment.dismissAllowingStateLoss();
                }
            }
        }
        if (newChTimeDialogFragment != null) {
            if (!(mFragmentManager == null)) {
                if (newChTimeDialogFragment.isAdded()) {
                    newChTimeDialogFragment.dismissAllowingStateLoss();
                }
            }
        }
        if (projectDialogFragment3 != null) {
            if (!(mFragmentManager == null)) {
                if (projectDialogFragment3.isAdded()) {
                    projectDialogFragment3.dismissAllowingStateLoss();
                }
            }
        }


        if (mulMoreDialogFragment != null) {
            if (!(mFragmentManager == null)) {
                if (mulMoreDialogFragment.isAdded()) {
                    mulMoreDialogFragment.dismissAllowingStateLoss();
                }
            }
        }
        if (tagDialogFragment != null) {
            if (!(mFragmentManager == null)) {
                if (tagDialogFragment.isAdded()) {
                    tagDialogFragment.dismissAllowingStateLoss();
                }
            }
        }

    }


    /**
     * Orders taskBeanList for display: incomplete tasks first, then completed tasks unless
     * myApplication.isHideCompleted drops them. A repeating task counts as completed when
     * UIUtils.findCom finds a record for its nextShowTime in comBeanList, so the list builders
     * must set both before this runs.
     */
    private void paixu() {
        // Reusing the two buffers after clearing keeps rows from the previous pass out of this
        // one.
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
                // Repeating tasks are judged per occurrence, not by the row's isCompleted column.
                if (UIUtils.findCom(taskBeanList.get(i).comBeanList, taskBeanList.get(i).nextShowTime)) {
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

        // Collections.sort is stable, so the second sort decides the order, and rows that are
        // equal under mCTComparator keep the order mTComparator gave them.
        Collections.sort(completedList, mTComparator);
        Collections.sort(completedList, mCTComparator);

        Collections.sort(unCompletedList, mTComparator);
        Collections.sort(unCompletedList, mCTComparator);


        // With completed tasks hidden they are left out of taskBeanList, so select all and the
        // selection count cover only the visible rows.
        if (myApplication.isHideCompleted) {
            taskBeanList.addAll(unCompletedList);
        } else {
            taskBeanList.addAll(unCompletedList);
            taskBeanList.addAll(completedList);
        }


    }


    /**
     * Used after the non-tag views have built taskBeanList; only the ordering and the redraw
     * remain.
     */
    private void updateList() {
        paixu();
        inboxEditAdapter.notifyDataSetChanged();
    }


    /**
     * shaixuan fills taskBeanListAll first because filterRepeat reads it. filterRepeat then sets
     * the nextShowTime that paixu needs to judge repeating tasks.
     */
    private void updateListTag() {
        shaixuan();
        filterRepeat();
        paixu();
        inboxEditAdapter.notifyDataSetChanged();
    }


    /**
     * Keeps from taskTagTemList the tasks whose tagAry holds tagId, in load order. A task carrying
     * tagId twice is added once because of the break, and a task with an empty tagAry is never
     * added.
     */
    private void shaixuan() {
        if (taskBeanListAll != null) {
            taskBeanListAll.clear();
        } else {
            taskBeanListAll = new ArrayList<>();
        }
        for (int i = 0; i < taskTagTemList.size(); i++) {
            for (int j = 0; j < taskTagTemList.get(i).tagAry.size(); j++) {
                if (tagId.equals(taskTagTemList.get(i).tagAry.get(j).taguuid)) {
                    taskBeanListAll.add(taskTagTemList.get(i));
                    break;
                }
            }
        }
    }


    /**
     * Kept in a field but started only through readInboxListData.
     */
    private ListRunnable listRunnable;

    /**
     * Runs the database load off the main thread; the results come back through mhandler.
     */
    private void readInboxListData() {
        listRunnable = new ListRunnable();
        ThreadManager.getInstance().exeute(listRunnable);
    }

    /**
     * Builds the today view from taskBeanListAll. Undated tasks never qualify, and dated one-off
     * tasks are kept by the rules below. Repeating tasks then get their completion records and are
     * narrowed by getRepeatToday to the occurrence to show.
     */
    private void getRepeatListToday() {
        // Day bounds are in seconds, matching the stored chooseDatetime values.
        long dayEnd = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
        long dayStart = UIUtils.getDayStart(Calendar.getInstance().getTimeInMillis() / 1000);

        List<TaskBean> repeatLis = new ArrayList<>();
        List<TaskBean> noRepeatLis = new ArrayList<>();

        for (int i = 0; i < taskBeanListAll.size(); i++) {
            long time = taskBeanListAll.get(i).chooseDatetime;

            if (taskBeanListAll.get(i).isRepeat == 0) {
                long completedTime = taskBeanListAll.get(i).completedTime;
                int isCompl = taskBeanListAll.get(i).isCompleted;

                // Kept: any incomplete task due today or earlier, a completed task due today, and
                // a completed overdue task only if its completedTime falls today. For example, a
                // task due yesterday and finished today stays; one finished yesterday drops out.
                if (time > 0) {
                    if (time <= dayEnd) {
                        if (isCompl == 0) {
                            noRepeatLis.add(taskBeanListAll.get(i));
                        }

                        if (isCompl == 1) {
                            if (time < dayStart) {
                                if (completedTime >= dayStart && completedTime <= dayEnd) {
                                    noRepeatLis.add(taskBeanListAll.get(i));
                                }
                            }
                            if (time >= dayStart) {
                                if (time <= dayEnd) {
                                    noRepeatLis.add(taskBeanListAll.get(i));
                                }
                            }
                        }


                    }
                }

            } else {
                // Any nonzero isRepeat counts as repeating. These tasks are filtered by occurrence
                // further down, not by date here.
                repeatLis.add(taskBeanListAll.get(i));
            }


        }


        Log.e("dianjiadianjia", "repeatLis.size= " + repeatLis.size());

        Log.e("dianjiadianjia", "noRepeatLis.size= " + noRepeatLis.size());
        Log.e("dianjiadianjia", "taskTemList22.size= " + taskBeanList.size());
        // Appends to taskBeanList, which the runnable posted by ListRunnable has just cleared.
        taskBeanList.addAll(noRepeatLis);
        Log.e("dianjiadianjia", "taskTemList33.size= " + taskBeanList.size());

        for (int i = 0; i < repeatLis.size(); i++) {
            Log.e("CalendarAc", "haveRepeat start");

            List<CompletedBean> completedBeanLis = new ArrayList<>();

            // Collects this task's completion records by matching taskuuid against tasksId; a task
            // with none gets an empty list.
            for (int j = 0; j < completedBeanLisAll.size(); j++) {
                if (repeatLis.get(i).tasksId.equals(completedBeanLisAll.get(j).taskuuid)) {
                    completedBeanLis.add(completedBeanLisAll.get(j));
                }
            }

            // Clearing before adding keeps records from a previous pass from being counted twice.
            if (repeatLis.get(i).comBeanList != null) {
                repeatLis.get(i).comBeanList.clear();
            } else {
                repeatLis.get(i).comBeanList = new ArrayList<>();
            }

            //得到完成list
            Collections.sort(completedBeanLis, upTimeComparator);
            repeatLis.get(i).comBeanList.addAll(completedBeanLis);


        }


        // Repeating tasks kept by getRepeatToday are appended after the one-off tasks, each with
        // its nextShowTime set.
        List<TaskBean> haveRepeat = new ArrayList<>();
        haveRepeat.clear();

        //得到重复的list
        haveRepeat.addAll(getRepeatToday(repeatLis));
        taskBeanList.addAll(haveRepeat);


        Log.e("dianjiadianjia", "taskTemList44.size= " + taskBeanList.size());
    }

    /**
     * Walks each repeating task from the day of its first date toward today, one occurrence at a
     * time. A completed occurrence before today is skipped through getNextRepeatTime2. The first
     * incomplete occurrence up to today is returned, and so is a completed occurrence today.
     * Example: a daily task started three days ago, with its first two days completed, returns
     * with nextShowTime at the end of yesterday. A task starting after today is not returned, nor
     * is one whose occurrences through today are all done with none falling today.
     */
    private List<TaskBean> getRepeatToday(List<TaskBean> taskTemListNew) {
        //判断今天
        List<TaskBean> beanList = new ArrayList<>();
        long dayEnd = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
        for (int i = 0; i < taskTemListNew.size(); i++) {
            TaskBean taskBean = taskTemListNew.get(i);
            long mdayTime = taskBean.chooseDatetime;
            long obj = UIUtils.getDayEnd(mdayTime);
            // The walk ends once the next occurrence lies after today, or when getNextRepeatTime2
            // returns 0 for a finished series.
            while (obj <= dayEnd && obj > 0) {
                //icr基本判断
                boolean icr = false;
                // Only the value 1 turns each of these flags on; any other value leaves it false.
                if (taskBean.isCustomRepeat == 1) {
                    icr = true;
                    icr = true;
                } else if (taskBean.isCustomRepeat == 0) {
                    icr = false;
                }

                //ire结束判断
                boolean ire = false;
                if (taskBean.isRepeatEnd == 1) {
                    ire = true;
                } else if (taskBean.isRepeatEnd == 0) {
                    ire = false;
                }

                //是否每月最后一天
                boolean ilmr = false;
                if (taskBean.isLastMonthRepeat == 1) {
                    ilmr = true;
                } else if (taskBean.isLastMonthRepeat == 0) {
                    ilmr = false;
                }

                long dayThisEnd = UIUtils.getDayEnd(obj);

                // findCom decides whether this occurrence's day already has a completion record.
                if (UIUtils.findCom(taskBean.comBeanList, obj)) {
                    if (dayThisEnd == dayEnd) {
                        //当前是今天
                        taskBean.nextShowTime = obj;
                        beanList.add(taskBean);
                        break;
                    } else {
                        //当前已经完成
                        long baseTime = obj;
                        obj = getNextRepeatTime2(baseTime, taskBean.repeatEndTime, icr, taskBean.showRepeatStr, ire, taskBean.selectTypeAll, taskBean.weekArry, taskBean.monthArry, ilmr, taskBean.frequenc);
                    }
                } else {
                    //小结束时间小于this的大结束时间
                    if (dayThisEnd <= dayEnd) {
                        // The first incomplete occurrence up to today is added, even an overdue
                        // one, and the walk stops either way.
                        taskBean.nextShowTime = obj;
                        beanList.add(taskBean);
                    }
                    break;

                }
            }
        }

        return beanList;

    }

    /**
     * Returns the day end of the next occurrence after basetime, or 0 when there is none. That
     * happens when basetime is not positive, when the candidate lies past repeatEndTime while
     * isRepeatEnd is set, or when the repeat string or type is not listed below. Fixed repeats
     * follow showRepeatStr; custom repeats follow selectTypeAll together with frequenc, weekArry
     * and monthArry.
     */
    private long getNextRepeatTime2(long basetime, long repeatEndTime, boolean isCustomRepeat, String showRepeatStr, boolean isRepeatEnd, String selectTypeAll, List<Integer> weekArry, List<Integer> monthArry, boolean isLastMonthRepeat, int frequenc) {
        long end = 0;
        // Every candidate is counted from the end of basetime's day, so the result is itself a day
        // end.
        long thisEnd = UIUtils.getDayEnd(basetime);
        long todayEnd = UIUtils.getDayEnd(Calendar.getInstance().getTimeInMillis() / 1000);
        // A base of 0 or less skips all rules and returns 0.
        if (basetime > 0) {
            if (!isCustomRepeat) {
                //不是自定义重复
                if (showRepeatStr.equals("Daily")) {
                    //每天
                    end = thisEnd + 86400;
                    // Daily gives the next day's end. With an end date set, a day past
                    // repeatEndTime ends the series and yields 0.
                    if (isRepeatEnd) {
                        //有结束重复
                        if (end > repeatEndTime) {
                            end = 0;
                        }
                    }
                } else if (showRepeatStr.equals("Weekdays")) {
                    //每个工作日
                    for (int i = 1, j = 2; i < j; i++, j++) {
                        // Steps forward one day at a time. Both i and j grow, so only the break or
                        // the return ends the loop. Days with value 1 or 7, the values this file
                        // treats as the weekend, are passed over. Example: starting from a Friday,
                        // Saturday and Sunday are skipped and i reaches 3, giving thisEnd + 3 *
                        // 86400.
                        long tempTime = thisEnd + i * 24 * 3600;
                        if (isRepeatEnd) {
                            //有结束重复
                            if (tempTime > repeatEndTime) {
                                return 0;
                            } else {
                                int monday = UIUtils.getWeekOfLong(tempTime);
                                if (monday != 1 && monday != 7) {
                                    end = tempTime;
                                    break;
                                }
                            }
                        } else {
                            //无结束重复
                            int monday = UIUtils.getWeekOfLong(tempTime);
                            if (monday != 1 && monday != 7) {
                                end = tempTime;
                                break;
                            }
                        }
                    }
                    Log.e("newTask", "basetime2= " + UIUtils.timeStampToString(end + "", "yyyy-MM-dd HH:mm"));
                } else if (showRepeatStr.equals("Weekly")) {
                    //每星期
                    end = thisEnd + 86400 * 7;
                    // Weekly lands exactly seven days on; a day past repeatEndTime yields 0.
                    if (isRepeatEnd) {
                        //有结束重复
                        if (end > repeatEndTime) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime234= " + end);
                } else if (showRepeatStr.equals("Every weekend")) {
                    //每个周末
                    for (int i = 1, j = 2; i < j; i++) {
                        // Here only i grows, and j is raised on each weekday. The loop therefore
                        // runs until the first day with value 1 or 7 breaks out, or until the end
                        // date is passed.
                        long tempTime = thisEnd + i * 24 * 3600;
                        if (isRepeatEnd) {
                            //有结束重复
                            if (tempTime > repeatEndTime) {
                                return 0;
                            } else {
                                int sunday = UIUtils.getWeekOfLong(tempTime);
                                if (sunday == 2 || sunday == 3 || sunday == 4 || sunday == 5 || sunday == 6) {
                                    j++;
                                } else {
                                    end = tempTime;
                                    break;
                                }
                            }
                        } else {
                            //无结束重复
                            int sunday = UIUtils.getWeekOfLong(tempTime);
                            if (sunday == 2 || sunday == 3 || sunday == 4 || sunday == 5 || sunday == 6) {
                                j++;
                            } else {
                                end = tempTime;
                                break;
                            }
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime213= " + end);
                } else if (showRepeatStr.equals("Monthly")) {
                    //每月
                    end = UIUtils.getAfterMonth(thisEnd, 1);
                    // Monthly and yearly steps are left to UIUtils.getAfterMonth and getAfterYear.
                    // The end-date check is the same as for the other fixed repeats.
                    if (isRepeatEnd) {
                        //有结束重复
                        if (end > repeatEndTime) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime212= " + end);
                } else if (showRepeatStr.equals("Yearly")) {
                    //每年
                    end = UIUtils.getAfterYear(thisEnd, 1);
                    if (isRepeatEnd) {
                        if (end > repeatEndTime) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime21= " + end);
                }
            } else {
                //自定义重复
                if (selectTypeAll.equals("Day")) {
                    // Every frequenc days from the base; for example, frequenc 3 gives thisEnd +
                    // 259200 seconds.
                    end = thisEnd + frequenc * 24 * 3600;
                    if (isRepeatEnd) {
                        if (end > repeatEndTime) {
                            return 0;
                        }
                    }
                    Log.e("getRepeatEndTimeFromCount", "basetime24= " + end);
                } else if (selectTypeAll.equals("Week")) {
                    // c is the base day's weekday. Weeks are counted between the base and the day
                    // with that same weekday in each candidate's week.
                    int c = UIUtils.getWeekOfLong(thisEnd);
                    long temp2 = thisEnd;
                    // j stays one ahead of i as long as candidates are rejected, because each
                    // rejected day raises j once, when the last weekArry entry is checked. An
                    // accepted day skips that raise, so i catches up with j and the loop ends.
                    // With an empty weekArry nothing raises j: the loop ends after one day and 0
                    // is returned.
                    for (int i = 1, j = 2; i < j; i++) {
                        long end3 = thisEnd + i * 24 * 3600;
                        if (isRepeatEnd) {
                            if (end3 > repeatEndTime) {
                                end = 0;
                                break;
                            } else {
                                int monday = UIUtils.getWeekOfLong(end3);
                                for (int g = 0; g < weekArry.size(); g++) {
                                    if (monday == weekArry.get(g)) {
                                        // Finds the day in the candidate's week that shares the
                                        // base's weekday, with weeks starting at
                                        // myApplication.weekStart, so that whole weeks can be
                                        // counted.
                                        long week2 = UIUtils.getWeekBegin(end3, myApplication.weekStart);
                                        long weekDay2 = UIUtils.getDayEnd(week2);
                                        for (int j2 = 0; j2 < 7; j2++) {
                                            temp2 = weekDay2 + j2 * 24 * 3600;
                                            int a = UIUtils.getWeekOfLong(temp2);
                                            if (a == c) {
                                                break;
                                            }
                                        }
                                        // Counts whole weeks from the base to that day, and the
                                        // candidate is kept when this is a multiple of frequenc.
                                        // Example: with frequenc 2, a listed day one week on gives
                                        // 1 and is skipped; the same day two weeks on gives 2 and
                                        // is taken.
                                        int canShowWeek = (int) ((temp2 - thisEnd) / (86400 * 7));
                                        if (canShowWeek % frequenc == 0) {
                                            end = end3;
                                            break;
                                        } else {
                                            // g + 2 > size holds only at the last entry, so j
                                            // rises once per rejected day.
                                            if (g + 2 > weekArry.size()) {
                                                j++;
                                            }
                                        }
                                    } else {
                                        //如果weekArry.get(g)已经全部比较过了
                                        if (g + 2 > weekArry.size()) {
                                            j++;
                                        }
                                    }
                                }
                            }
                        } else {
                            int monday = UIUtils.getWeekOfLong(end3);
                            for (int g = 0; g < weekArry.size(); g++) {
                                if (monday == weekArry.get(g)) {
                                    //有可能
                                    long week2 = UIUtils.getWeekBegin(end3, myApplication.weekStart);
                                    long time3 = UIUtils.getDayEnd(week2);
                                    for (int j2 = 0; j2 < 7; j2++) {
                                        temp2 = time3 + j2 * 24 * 3600;
                                        int a = UIUtils.getWeekOfLong(temp2);
                                        if (a == c) {
                                            break;
                                        }
                                    }
                                    int canShowWeek = (int) ((temp2 - thisEnd) / (86400 * 7));
                                    if (canShowWeek % frequenc == 0) {
                                        end = end3;
                                        break;
                                    } else {
                                        if (g + 2 > weekArry.size()) {
                                            j++;
                                        }
                                    }
                                } else {
                                    //如果weekArry.get(g)已经全部比较过了
                                    if (g + 2 > weekArry.size()) {
                                        j++;
                                    }
                                }
                            }
                        }
                    }
                } else if (selectTypeAll.equals("Month")) {
                    Log.e("getNextMonth", "getnextrepettime= Month");
                    long monthStartEnd;
                    long temp2 = thisEnd;
                    long end2;
                    int b;
                    // lastDay is the end of the last day of the month being scanned. Crossing it
                    // moves the scan to the next month that frequenc allows.
                    long lastDay = UIUtils.getDayEnd(UIUtils.getMonthLastDay(temp2));
                    int monthDays;
                    int days;

                    for (int i = 1, j = 2; i < j; i++) {
                        Log.e("getNextMonth", "repeatEndTime22= ");

                        // Candidate day, i days after the base.
                        end2 = thisEnd + i * 24 * 3600;

                        Log.e("getNextMonth", "end= " + end2 + "   " + UIUtils.timeStampToString(end2 + "", "MMM dd, yyyy HH:mm:ss"));
                        Log.e("getNextMonth", "isRepeatEnd= " + isRepeatEnd);
                        if (isRepeatEnd) {
                            //有结束重复
                            Log.e("getNextMonth", "isRepeatEnd start");
                            if (end2 > repeatEndTime) {
                                end = 0;
                                break;
                            } else {
                                //判断lastDay的日期是哪一天
                                monthDays = UIUtils.getDayOfLong(lastDay);

                                //判断传进来时间哪一天
                                days = UIUtils.getDayOfLong(end2);
                                Log.e("getNextMonth", "monthEnd1= " + lastDay + "   " + UIUtils.timeStampToString(lastDay + "", "MMM dd, yyyy HH:mm:ss"));
                                //不是当前月 就重新算
                                if (end2 > lastDay) {
                                    // Once the candidate leaves the scanned month, lastDay moves
                                    // on by UIUtils.getNextMonthLastDay with frequenc + 1, and the
                                    // candidate restarts at the first day of that month. i and j
                                    // are reset around the day count b so the scan continues from
                                    // the day after it. For example, b = 40 sets i to 40 and j to
                                    // 41, and the j++ below lets i go on to 41.
                                    lastDay = UIUtils.getNextMonthLastDay(lastDay, frequenc + 1);
                                    monthStartEnd = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(lastDay));
                                    end2 = monthStartEnd;
                                    //相差天数
                                    b = ((int) (monthStartEnd - thisEnd)) / 86400;
                                    j = b + 1;
                                    i = b;
                                    monthDays = UIUtils.getDayOfLong(lastDay);
                                    days = UIUtils.getDayOfLong(monthStartEnd);
                                    //monthDays最后一天多少号 days传进来多少号
                                    Log.e("getNextMonth", "wwn= " + b);
                                    Log.e("getNextMonth", "wwi= " + i);
                                    Log.e("getNextMonth", "cc= " + j);
                                    Log.e("getNextMonth", "monthStartEnd= " + monthStartEnd + "   " + UIUtils.timeStampToString(monthStartEnd + "", "MMM dd, yyyy HH:mm:ss"));
                                    Log.e("getNextMonth", "basetime= " + thisEnd + "   " + UIUtils.timeStampToString(thisEnd + "", "MMM dd, yyyy HH:mm:ss"));
                                    Log.e("getNextMonth", "monthEnd= " + lastDay + "   " + UIUtils.timeStampToString(lastDay + "", "MMM dd, yyyy HH:mm:ss"));
                                }
                                //monthDays最后一天多少号 days传进来多少号
                                if (isLastMonthRepeat) {
                                    // With the last-day option, a candidate whose day number
                                    // appears in monthArry is returned. If the month's own last
                                    // day number is not listed, the month's last day is taken as
                                    // well. Example: with monthArry {31} in a 30-day month, 30 is
                                    // not listed, so day 30 is returned as the last day.
                                    boolean have = false;
                                    for (int g = 0; g < monthArry.size(); g++) {
                                        if (monthDays == monthArry.get(g)) {
                                            have = true;
                                        }
                                        if (days == monthArry.get(g)) {
                                            //有可能
                                            return end2;
                                        }
                                    }
                                    if (!have) {
                                        if (days == monthDays) {
                                            end = end2;
                                            break;
                                        }
                                    }
                                } else {
                                    for (int g = 0; g < monthArry.size(); g++) {
                                        Log.e("getNextMonth", "monthArry.get(j)= " + monthArry.get(g));
                                        Log.e("getNextMonth", "days= " + days);
                                        if (days == monthArry.get(g)) {
                                            //有可能
                                            return end2;
                                        }
                                    }
                                }
                                // Keeps the loop going to the next day when this one did not
                                // match.
                                j++;
                            }
                        } else {
                            //无结束重复
                            Log.e("getNextMonth", "isRepeatEnd 2222");
                            //判断lastDay的日期是哪一天
                            monthDays = UIUtils.getDayOfLong(lastDay);
                            //判断传进来时间哪一天
                            days = UIUtils.getDayOfLong(end2);
                            Log.e("getNextMonth", "monthEnd1= " + lastDay + "   " + UIUtils.timeStampToString(lastDay + "", "MMM dd, yyyy HH:mm:ss"));

                            //不是当前月 就重新算
                            if (end2 > lastDay) {
                                lastDay = UIUtils.getNextMonthLastDay(lastDay, frequenc + 1);
                                monthStartEnd = UIUtils.getDayEnd(UIUtils.getMonthFirstDay(lastDay));
                                end2 = monthStartEnd;
                                //相差天数
                                b = ((int) (monthStartEnd - thisEnd)) / 86400;
                                j = b + 1;
                                i = b;

                                monthDays = UIUtils.getDayOfLong(lastDay);
                                days = UIUtils.getDayOfLong(monthStartEnd);
                                //monthDays最后一天多少号 days传进来多少号
                                Log.e("getNextMonth", "www2n= " + b);
                                Log.e("getNextMonth", "www2i= " + i);
                                Log.e("getNextMonth", "www2cc= " + j);
                                Log.e("getNextMonth", "monthStartEnd= " + monthStartEnd + "   " + UIUtils.timeStampToString(monthStartEnd + "", "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "basetime= " + thisEnd + "   " + UIUtils.timeStampToString(thisEnd + "", "MMM dd, yyyy HH:mm:ss"));
                                Log.e("getNextMonth", "monthEnd= " + lastDay + "   " + UIUtils.timeStampToString(lastDay + "", "MMM dd, yyyy HH:mm:ss"));
                            }

                            // Same day tests as the end-date branch above, without the
                            // repeatEndTime limit.
                            if (isLastMonthRepeat) {
                                Log.e("getNextMonth", "isLastMonthRepeat= start");
                                boolean have = false;
                                for (int g = 0; g < monthArry.size(); g++) {
                                    if (monthDays == monthArry.get(g)) {
                                        have = true;
                                    }
                                    if (days == monthArry.get(g)) {
                                        //有可能
                                        return end2;
                                    }
                                }
                                if (!have) {
                                    if (days == monthDays) {
                                        end = end2;
                                        break;
                                    }
                                }
                                j++;


                            } else {
                                Log.e("getNextMonth", "isLastMonthRepeat2= start");
                                Log.e("getNextMonth", "days= " + days);

                                // Without the last-day option, only days listed in monthArry are
                                // taken.
                                boolean have = false;
                                for (int g = 0; g < monthArry.size(); g++) {
                                    if (days == monthArry.get(g)) {
                                        //有可能
                                        Log.e("getNextMonth", "monthArry.get(j)= " + monthArry.get(g));
                                        end = end2;
                                        have = true;
                                        break;
                                    }
                                }
                                if (have) {
                                    break;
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
        // Month matches inside the loop are returned directly. end carries the other results and
        // stays 0 if nothing matched.
        return end;

    }


    /**
     * Prepares the project and tag views. Every repeating task gets its completion records and a
     * nextShowTime from UIUtils.getNextManZuTime. taskBeanList is then rebuilt with one-off tasks
     * first and repeating ones after, with no date filtering.
     */
    private void filterRepeat() {

        //不重复的
        List<TaskBean> noRepeaList = new ArrayList<>();
        //重复的
        List<TaskBean> haveRepeaList = new ArrayList<>();

        // isRepeat 0 marks a one-off task; any other value is treated as repeating.
        for (int i = 0; i < taskBeanListAll.size(); i++) {
            if (taskBeanListAll.get(i).isRepeat == 0) {
                noRepeaList.add(taskBeanListAll.get(i));
            } else {
                haveRepeaList.add(taskBeanListAll.get(i));
            }
        }

        for (int i = 0; i < haveRepeaList.size(); i++) {
            List<CompletedBean> completedBeanLis = new ArrayList<>();


            // Same record matching as in getRepeatListToday: records whose taskuuid equals the
            // task id, sorted by upTimeComparator.
            for (int j = 0; j < completedBeanLisAll.size(); j++) {
                if (haveRepeaList.get(i).tasksId.equals(completedBeanLisAll.get(j).taskuuid)) {
                    completedBeanLis.add(completedBeanLisAll.get(j));
                }
            }

            if (haveRepeaList.get(i).comBeanList != null) {
                haveRepeaList.get(i).comBeanList.clear();
            } else {
                haveRepeaList.get(i).comBeanList = new ArrayList<>();
            }

            //得到完成list
            Collections.sort(completedBeanLis, upTimeComparator);
            haveRepeaList.get(i).comBeanList.addAll(completedBeanLis);


        }

        // Here any nonzero flag value counts as on.
        for (int i = 0; i < haveRepeaList.size(); i++) {

            //icr基本判断
            boolean icr = false;
            if (haveRepeaList.get(i).isCustomRepeat != 0) {
                icr = true;
            }
            //ire结束判断
            boolean ire = false;

            if (haveRepeaList.get(i).isRepeatEnd != 0) {
                ire = true;
            }


            //是否每月最后一天
            boolean ilmr = false;
            if (haveRepeaList.get(i).isLastMonthRepeat != 0) {
                ilmr = true;
            }

            // Passes the whole rule and the completion records so the helper can choose the
            // occurrence to show; paixu later uses that nextShowTime to judge completion.
            haveRepeaList.get(i).nextShowTime = UIUtils.getNextManZuTime(0, haveRepeaList.get(i).chooseDatetime, haveRepeaList.get(i).repeatEndTime,
                    icr, haveRepeaList.get(i).showRepeatStr, ire,
                    haveRepeaList.get(i).selectTypeAll, haveRepeaList.get(i).weekArry, haveRepeaList.get(i).monthArry,
                    ilmr, haveRepeaList.get(i).frequenc, haveRepeaList.get(i).repeatEndCount, haveRepeaList.get(i).comBeanList,
                    myApplication.weekStart);

            Log.e("ghdud", "nextShowTime1222=" + UIUtils.timeStampToString("1667577540", "yyyy-MM-dd"));
            Log.e("ghdud", "nextShowTime22=" + UIUtils.timeStampToString(haveRepeaList.get(i).nextShowTime + "", "yyyy-MM-dd"));
            Log.e("ghdud", "nextShowTime222=" + UIUtils.timeStampToString("0", "yyyy-MM-dd"));

        }

        // taskBeanList is rebuilt only after every repeating task has its nextShowTime.
        if (taskBeanList != null) {
            taskBeanList.clear();
        } else {
            taskBeanList = new ArrayList<>();
        }

        taskBeanList.addAll(noRepeaList);
        taskBeanList.addAll(haveRepeaList);

    }

    /**
     * Builds the list for one day, from start to end in seconds. For the calendar and tomorrow
     * views it keeps one-off tasks dated inside the day. The else branch applies the today rules
     * of getRepeatListToday to the given bounds. Repeating tasks are then matched to the day by
     * jisuanRepeat.
     */
    private void getRepeatList(long start, long end) {
        Log.e("MultiAC", "getRepeatList");

        List<TaskBean> repeatLis = new ArrayList<>();
        List<TaskBean> noRepeatLis = new ArrayList<>();
        // Placeholder for a repeating task whose first date falls inside the day. When no such
        // task exists it stays a fresh TaskBean, and it is added only if its tasksId is non-empty.
        TaskBean haveRepeat22 = new TaskBean();

        if (taskBeanList != null) {
            taskBeanList.clear();
        } else {
            taskBeanList = new ArrayList<>();
        }

        // Any other isToday value adds nothing to either list.
        if (!(isToday.equals(getString(R.string.isToday)))) {
            if (isToday.equals(getString(R.string.calendarss))
                    || isToday.equals(getString(R.string.tommor))) {
                for (int i = 0; i < taskBeanListAll.size(); i++) {
                    long time = taskBeanListAll.get(i).chooseDatetime;
                    // One-off tasks count only if their date lies inside the day, while all
                    // repeating tasks are kept for jisuanRepeat. A task whose isRepeat is neither
                    // 0 nor 1 is skipped in this branch.
                    if (time >= start && time <= end && taskBeanListAll.get(i).isRepeat == 0) {
                        noRepeatLis.add(taskBeanListAll.get(i));
                    } else if (taskBeanListAll.get(i).isRepeat == 1) {

                        if (time >= start && time <= end) {
                            // If several repeating tasks start inside the day, only the last one
                            // seen is kept here.
                            haveRepeat22 = taskBeanListAll.get(i);
                        }

                        repeatLis.add(taskBeanListAll.get(i));

                    }
                }
            }
        } else {
            for (int i = 0; i < taskBeanListAll.size(); i++) {
                long time = taskBeanListAll.get(i).chooseDatetime;

                if (taskBeanListAll.get(i).isRepeat == 0) {
                    long completedTime = taskBeanListAll.get(i).completedTime;
                    int isCompl = taskBeanListAll.get(i).isCompleted;

                    if (time > 0) {
                        if (time <= end) {
                            if (isCompl == 0) {
                                noRepeatLis.add(taskBeanListAll.get(i));
                            }

                            if (isCompl == 1) {
                                if (time < start) {
                                    if (completedTime >= start && completedTime <= end) {
                                        noRepeatLis.add(taskBeanListAll.get(i));
                                    }
                                }
                                if (time >= start) {
                                    if (time <= end) {
                                        noRepeatLis.add(taskBeanListAll.get(i));
                                    }
                                }
                            }


                        }
                    }

                } else {

                    if (time >= start && time <= end) {
                        haveRepeat22 = taskBeanListAll.get(i);
                    }

                    repeatLis.add(taskBeanListAll.get(i));
                }

            }

        }
        Log.e("MultiAC", "repeatLis.size= " + repeatLis.size());

        Log.e("MultiAC", "noRepeatLis.size= " + noRepeatLis.size());
        taskBeanList.addAll(noRepeatLis);


        // jisuanRepeat receives start, the day start, which it compares with each task's own day
        // start.
        List<TaskBean> haveRepeat = new ArrayList<>();
        haveRepeat.clear();

        //得到重复的list
        haveRepeat.addAll(jisuanRepeat(repeatLis, start));
        Log.e("MultiAC", "haveRepeat1= " + haveRepeat.size());


        //判断haveRepeat中有没有haveRepeat22
        boolean haveIst = false;
        // A repeating task that starts on this day is added if jisuanRepeat did not already return
        // it. It therefore shows on its first day even when its rule does not match that day.
        for (int i = 0; i < haveRepeat.size(); i++) {
            if (haveRepeat.get(i).tasksId.equals(haveRepeat22.tasksId)) {
                haveIst = true;
                break;
            }
        }
        if (!haveIst) {
            //防止加入一个空的
            if (!(haveRepeat22.tasksId == null || haveRepeat22.tasksId.length() <= 0)) {
                haveRepeat.add(haveRepeat22);
            }

        }
        Log.e("MultiAC", "haveRepeat2= " + haveRepeat.size());
        //处理 完成列表
        for (int i = 0; i < haveRepeat.size(); i++) {
            Log.e("MultiAC", "haveRepeat start");

            List<CompletedBean> completedBeanLis = new ArrayList<>();

            for (int j = 0; j < completedBeanLisAll.size(); j++) {
                if (haveRepeat.get(i).tasksId.equals(completedBeanLisAll.get(j).taskuuid)) {
                    completedBeanLis.add(completedBeanLisAll.get(j));
                }
            }

            if (haveRepeat.get(i).comBeanList != null) {
                haveRepeat.get(i).comBeanList.clear();
            } else {
                haveRepeat.get(i).comBeanList = new ArrayList<>();
            }

            //得到完成list
            Collections.sort(completedBeanLis, upTimeComparator);
            haveRepeat.get(i).comBeanList.addAll(completedBeanLis);
            // Every repeating task shown is pinned to this day's end, so its completion is judged
            // for this day.
            haveRepeat.get(i).nextShowTime = UIUtils.getDayEnd(end);
            Log.e("CalendarAc", "haveRepeat comBeanList= " + haveRepeat.get(i).comBeanList.size());
        }


        taskBeanList.addAll(haveRepeat);
        Log.e("CalendarAc", "taskBeanList22.size= " + taskBeanList.size());

    }

    /**
     * Keeps the repeating tasks from tem that have an occurrence on the day starting at
     * chooseTime. The date parts of that day are computed once, and each task is checked against
     * its start day, its optional end day and its rule. frequenc must be nonzero for the custom
     * rules, since the remainder operations below throw ArithmeticException on 0.
     */
    private List<TaskBean> jisuanRepeat(List<TaskBean> tem, long chooseTime) {

        List<TaskBean> haveRepeat = new ArrayList<>();
        int start = UIUtils.getWeekOfLong(chooseTime);
        int day = UIUtils.getDayOfLong(chooseTime);
        int mondays = UIUtils.getMonthDays(chooseTime);
        int year = UIUtils.getYears(chooseTime);
        int month = UIUtils.getMonths(chooseTime);
        for (int i = 0; i < tem.size(); i++) {
            TaskBean bean = tem.get(i);
            long beanStart = UIUtils.getDayStart(bean.chooseDatetime);
            if (bean.isCustomRepeat == 0) {
                //不是自定义重复
                if (bean.isRepeatEnd == 0) {
                    //没有结束重复
                    if (chooseTime >= beanStart) {
                        //大于开始时间
                        if (bean.showRepeatStr.equals("Daily")) {
                            haveRepeat.add(bean);
                        } else if (bean.showRepeatStr.equals("Weekdays")) {
                            if (!(start == 1 || start == 7)) {
                                haveRepeat.add(bean);
                            }
                        } else if (bean.showRepeatStr.equals("Weekly")) {
                            int canRepeat = UIUtils.getWeekOfLong(bean.chooseDatetime);
                            if (start == canRepeat) {
                                haveRepeat.add(bean);
                            }
                        } else if (bean.showRepeatStr.equals("Every weekend")) {
                            if (start == 1 || start == 7) {
                                haveRepeat.add(bean);
                            }
                        } else if (bean.showRepeatStr.equals("Monthly")) {
                            // A start day missing from a shorter month moves to that month's last
                            // day. For example, a task started on the 31st shows on the 30th of a
                            // 30-day month.
                            int canRepeatDay = UIUtils.getDayOfLong(bean.chooseDatetime);
                            if (canRepeatDay == day) {
                                haveRepeat.add(bean);
                            } else if (canRepeatDay > mondays && day == mondays) {
                                haveRepeat.add(bean);
                            }
                        } else if (bean.showRepeatStr.equals("Yearly")) {
                            // The same clamp applies to yearly tasks: when the start month is
                            // shorter in the chosen year than the start day, the task shows on
                            // that month's last day.
                            int beanyear = UIUtils.getYears(bean.chooseDatetime);
                            int beanday = UIUtils.getDayOfLong(bean.chooseDatetime);
                            int beanmonth = UIUtils.getMonths(bean.chooseDatetime);
                            // Yearly repeats match from the start year on, so the start day itself
                            // matches here as well.
                            if (year >= beanyear) {
                                if (month == beanmonth) {
                                    if (day == beanday) {
                                        haveRepeat.add(bean);
                                    } else if (beanday > mondays && day == mondays) {
                                        haveRepeat.add(bean);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    //有结束重复
                    long repeatEnd = UIUtils.getDayStart(bean.repeatEndTime);
                    // The end day counts inclusively because both sides are day starts. Otherwise
                    // the rules are those of the open-ended branch above.
                    if (chooseTime >= beanStart && chooseTime <= repeatEnd) {
                        //在开始与结束之间
                        if (bean.showRepeatStr.equals("Daily")) {
                            haveRepeat.add(bean);
                        } else if (bean.showRepeatStr.equals("Weekdays")) {
                            if (!(start == 1 || start == 7)) {
                                haveRepeat.add(bean);
                            }
                        } else if (bean.showRepeatStr.equals("Weekly")) {
                            int canRepeat = UIUtils.getWeekOfLong(bean.chooseDatetime);
                            if (start == canRepeat) {
                                haveRepeat.add(bean);
                            }
                        } else if (bean.showRepeatStr.equals("Every weekend")) {
                            if (start == 1 || start == 7) {
                                haveRepeat.add(bean);
                            }
                        } else if (bean.showRepeatStr.equals("Monthly")) {
                            int canRepeatDay = UIUtils.getDayOfLong(bean.chooseDatetime);
                            if (canRepeatDay == day) {
                                haveRepeat.add(bean);
                            } else if (canRepeatDay > mondays && day == mondays) {
                                haveRepeat.add(bean);
                            }
                        } else if (bean.showRepeatStr.equals("Yearly")) {
                            int beanyear = UIUtils.getYears(bean.chooseDatetime);
                            int beanday = UIUtils.getDayOfLong(bean.chooseDatetime);
                            int beanmonth = UIUtils.getMonths(bean.chooseDatetime);
                            if (year >= beanyear) {
                                if (month == beanmonth) {
                                    if (day == beanday) {
                                        haveRepeat.add(bean);
                                    } else if (beanday > mondays && day == mondays) {
                                        haveRepeat.add(bean);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                //自定义重复
                //判断选择时间大于开始时间
                if (bean.isRepeatEnd == 0) {
                    //重复结束时间没选择
                    if (chooseTime >= beanStart) {
                        if (bean.selectTypeAll.equals("Day")) {
                            // beanStart and chooseTime are both day starts, so their difference,
                            // rounded to whole days, is the day count even across a daylight-saving
                            // change. For example, with frequenc 3 and chooseTime 6 days after the
                            // start, -6 % 3 is 0 and the task shows.
                            // Java's remainder keeps the sign, but a zero test does not care.
                            long daywei = Math.round((beanStart - chooseTime) / 86400.0) % bean.frequenc;
                            if (daywei == 0) {
                                haveRepeat.add(bean);
                            }
                        } else if (bean.selectTypeAll.equals("Week")) {
                            // A custom weekly task needs the day's weekday to be in weekArry and
                            // UIUtils.canShowWeeks to return 0 for the start and this day. The
                            // break stops a repeated weekday entry from adding the task twice.
                            for (int j = 0; j < bean.weekArry.size(); j++) {
                                if (start == bean.weekArry.get(j)) {
                                    long cantimeshow = UIUtils.canShowWeeks(bean.chooseDatetime, chooseTime, bean.frequenc);
                                    if (cantimeshow == 0) {
                                        haveRepeat.add(bean);
                                        break;
                                    }
                                }
                            }

                        } else if (bean.selectTypeAll.equals("Month")) {
                            // A listed day number matches directly. Otherwise the month's last day
                            // stands in when the listed day is past the month's length or the
                            // last-day option is set. Either way, UIUtils.betweenMonths must give
                            // a multiple of frequenc. Example: with monthArry {31} and frequenc 2,
                            // day 30 of a 30-day month matches when betweenMonths gives 2, since 2
                            // % 2 is 0.
                            for (int j = 0; j < bean.monthArry.size(); j++) {
                                if (day == bean.monthArry.get(j)) {
                                    //有可能
                                    int temp = UIUtils.betweenMonths(bean.chooseDatetime, chooseTime);
                                    int have = temp % bean.frequenc;
                                    if (have == 0) {
                                        haveRepeat.add(bean);
                                        break;
                                    }
                                } else {
                                    if (mondays < bean.monthArry.get(j) || bean.isLastMonthRepeat == 1) {
                                        //不够这天
                                        //等于本月最大天数
                                        if (day == mondays) {
                                            //有可能
                                            int temp = UIUtils.betweenMonths(bean.chooseDatetime, chooseTime);
                                            int have = temp % bean.frequenc;
                                            if (have == 0) {
                                                haveRepeat.add(bean);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                } else {
                    //重复结束时间选择
                    long endTime = UIUtils.getDayStart(bean.repeatEndTime);

                    // The bounded custom branch repeats the rules above, with the end day added as
                    // an inclusive limit.
                    if (chooseTime >= beanStart && chooseTime <= endTime) {
                        if (bean.selectTypeAll.equals("Day")) {
                            long daywei = Math.round((beanStart - chooseTime) / 86400.0) % bean.frequenc;
                            if (daywei == 0) {
                                haveRepeat.add(bean);
                            }
                        } else if (bean.selectTypeAll.equals("Week")) {

                            for (int j = 0; j < bean.weekArry.size(); j++) {
                                if (start == bean.weekArry.get(j)) {
                                    long cantimeshow = UIUtils.canShowWeeks(bean.chooseDatetime, chooseTime, bean.frequenc);
                                    if (cantimeshow == 0) {
                                        haveRepeat.add(bean);
                                        break;
                                    }
                                }
                            }

                        } else if (bean.selectTypeAll.equals("Month")) {
                            for (int j = 0; j < bean.monthArry.size(); j++) {
                                if (day == bean.monthArry.get(j)) {
                                    //有可能
                                    int temp = UIUtils.betweenMonths(bean.chooseDatetime, chooseTime);
                                    int have = temp % bean.frequenc;
                                    if (have == 0) {
                                        haveRepeat.add(bean);
                                        break;
                                    }
                                } else {
                                    if (mondays < bean.monthArry.get(j) || bean.isLastMonthRepeat == 1) {
                                        //不够这天
                                        //等于本月最大天数
                                        if (day == mondays) {
                                            //有可能
                                            int temp = UIUtils.betweenMonths(bean.chooseDatetime, chooseTime);
                                            int have = temp % bean.frequenc;
                                            if (have == 0) {
                                                haveRepeat.add(bean);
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
        return haveRepeat;
    }

    /**
     * Parses a JSON array of integers; a null or empty string yields an empty list.
     */
    private List<Integer> getWeekArr(String weekarr22) {

        List<Integer> weeArr = new ArrayList<>();

        if (!(weekarr22 == null || weekarr22.equals("") || weekarr22.isEmpty())) {
            Type weeklistType = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            weeArr.addAll(GsonUtils.getInstance().fromJson(weekarr22, weeklistType));
        }

        return weeArr;
    }

    /**
     * Same parsing as getWeekArr, used for the monthly day numbers.
     */
    private List<Integer> getMonthArr(String medicine22) {
        List<Integer> monArr = new ArrayList<>();

        if (!(medicine22 == null || medicine22.equals("") || medicine22.isEmpty())) {
            Type moonthlistType = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            monArr.addAll(GsonUtils.getInstance().fromJson(medicine22, moonthlistType));
        }
        return monArr;
    }


    /**
     * Parses the tag JSON stored in the tagAry column into TagBean objects; null or empty text
     * gives an empty list.
     */
    private List<TagBean> getSqTask(String okk) {

        List<TagBean> sqTags = new ArrayList<>();
        if (!(okk == null || okk.equals("") || okk.isEmpty())) {
            Type sqList = new TypeToken<ArrayList<TagBean>>() {
            }.getType();
            sqTags.addAll(GsonUtils.getInstance().fromJson(okk, sqList));
        }
        return sqTags;

    }

    /**
     * Sets up the comparators and listeners and reads the two intent extras. It also clears
     * myApplication.isChooseTime, the flag updateDate reads to decide whether a time of day was
     * chosen.
     */
    private void initView() {
        mCTComparator = new CreateTimeComparator();
        mTComparator = new TaskTimeComparator();
        upTimeComparator = new UPTimeComparator();
        myApplication.isChooseTime = false;
        // chooseTime defaults to 0 when the extra is absent.
        chooseTime = getIntent().getLongExtra("chooseTime", 0);
        isToday = getIntent().getStringExtra("isToday");
        select_all.setOnClickListener(this);
        selec_done.setOnClickListener(this);
        mul_date.setOnClickListener(this);
        mul_move.setOnClickListener(this);
        mul_delete.setOnClickListener(this);
        mul_more.setOnClickListener(this);
    }

    /**
     * The adapter receives taskBeanList itself, which the load fills later.
     */
    private void initData() {

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mul_recycle.setLayoutManager(linearLayoutManager);
        inboxEditAdapter = new InboxEditAdapter(MulSelectActivity.this, taskBeanList);
        mul_recycle.setAdapter(inboxEditAdapter);
        initEvent();
    }

    private void initEvent() {

        inboxEditAdapter.setOnItemClick(new InboxEditAdapter.OnItemClick() {
            @Override
            public void onItemClick(View v, int pos) {

                // Toggles the tapped row, then recounts the whole list, which also greys or
                // restores the date and move actions, and redraws.
                if (taskBeanList.get(pos).selected) {
                    taskBeanList.get(pos).selected = false;
                } else {
                    taskBeanList.get(pos).selected = true;
                }
                haveSelected(taskBeanList);

                if (haveSelect) {
                    mulSelect_edit_bottom.setVisibility(View.VISIBLE);
                } else {
                    mulSelect_edit_bottom.setVisibility(View.GONE);
                }
                updateSelectAllView();
                inboxEditAdapter.notifyDataSetChanged();
            }

        });

    }

    /**
     * Recounts the selection and sets count, repeatHave, allSelect and haveSelect. Example: with 3
     * rows and 2 selected, count is 2, haveSelect true and allSelect false; selecting the third
     * row makes allSelect true. An empty list gives count 0 and both flags false.
     */
    private void haveSelected(List<TaskBean> taskBeanList) {
        count = 0;
        repeatHave = false;
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).selected) {
                if (taskBeanList.get(i).isRepeat == 1) {
                    repeatHave = true;
                }
                count++;
            }
        }


        // Greys or restores the date and move actions to match repeatHave.
        if (repeatHave) {
            zhihui();
        } else {
            huifu();
        }
        if (count > 0) {
            if (count == taskBeanList.size()) {
                allSelect = true;
            } else {
                allSelect = false;
            }
            haveSelect = true;
        } else {
            allSelect = false;
            haveSelect = false;
        }
        // Reads, for example, 2 Select.
        select_count.setText(count + " Select");
    }

    /**
     * Only reads allSelect, so callers must update it first.
     */
    private void updateSelectAllView() {
        if (allSelect) {
            select_all.setText("Deselect all");
        } else {
            select_all.setText("Select all");
        }
    }


    /**
     * Handles header and bottom-bar clicks. The four bottom actions share the click lock, and date
     * and move open their dialogs only when no repeating task is selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all:
                UIUtils.logEvent(this, "TASK1_C_EDIT_SELECT");
                // Deselect all clears every row. The bottom bar is hidden only when the list has
                // rows.
                if (allSelect) {
                    allSelect = false;
                    select_all.setText("Select all");
                    select_count.setText("0 Select");
                    repeatHave = false;
                    for (int i = 0; i < taskBeanList.size(); i++) {
                        taskBeanList.get(i).selected = false;
                    }
                    if (taskBeanList.size() > 0) {
                        mulSelect_edit_bottom.setVisibility(View.GONE);
                    }


                } else {
                    // Select all marks every visible row and sets repeatHave from them without
                    // going through haveSelected, so count is not updated here.
                    allSelect = true;
                    select_all.setText("Deselect all");
                    select_count.setText(taskBeanList.size() + " Select");
                    repeatHave = false;
                    for (int i = 0; i < taskBeanList.size(); i++) {
                        taskBeanList.get(i).selected = true;
                        if (taskBeanList.get(i).isRepeat == 1) {
                            repeatHave = true;
                        }
                    }
                    if (repeatHave) {
                        zhihui();
                    } else {
                        huifu();
                    }

                    if (taskBeanList.size() > 0) {
                        mulSelect_edit_bottom.setVisibility(View.VISIBLE);
                    }

                }
                inboxEditAdapter.notifyDataSetChanged();
                break;
            case R.id.select_done:
                super.onBackPressed();
                break;


            case R.id.mul_date:
                // Each click cancels the pending unlock and schedules a new one 500 ms later, so
                // clicks are ignored until 500 ms pass without a click. Example: a click at 0 ms
                // acts; one at 300 ms is ignored and pushes the unlock to 800 ms; one at 900 ms
                // acts.
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "TASK1_C_EDIT_SELECT_DATE");
                    // The lock is taken even when a repeating task makes this click open nothing.
                    if (!repeatHave) {
                        myApplication.isMulSelectActivity = true;
                        myApplication.isNewTaskActivity = false;
                        myApplication.isTaskDetailActivity = false;
                        // fromRepeatEnd is cleared only before the date dialog.
                        myApplication.fromRepeatEnd = false;
                        setCalendarDialog();
                    }
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);
                break;
            case R.id.mul_move:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "TASK1_C_EDIT_SELECT_MOVE");
                    if (!repeatHave) {
                        myApplication.isMulSelectActivity = true;
                        myApplication.isNewTaskActivity = false;
                        myApplication.isTaskDetailActivity = false;
                        setProjectDialog();
                    }
                }

                mhandler.sendEmptyMessageDelayed(duodianm, 500);

                break;
            case R.id.mul_delete:
                mhandler.removeMessages(duodianm);
                // Delete is not limited by repeatHave, because deleteTask handles repeating tasks
                // itself.
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "TASK1_C_EDIT_SELECT_DELETE");
                    myApplication.isMulSelectActivity = true;
                    myApplication.isNewTaskActivity = false;
                    myApplication.isTaskDetailActivity = false;
                    showDeleteDialog();
                }

                mhandler.sendEmptyMessageDelayed(duodianm, 500);

                break;
            case R.id.mul_more:
                mhandler.removeMessages(duodianm);
                if (!duodianC) {
                    duodianC = true;
                    UIUtils.logEvent(this, "TASK1_C_EDIT_SELECT_MORE");
                    //是否有未完成的
                    myApplication.haveUnCompleted = false;
                    // haveUnCompleted becomes true if any selected task is still open: a one-off
                    // task with isCompleted 0, or a repeating task whose nextShowTime has no
                    // completion record. updateCompleted uses it to complete everything when true
                    // and to reopen everything when false.
                    for (int i = 0; i < taskBeanList.size(); i++) {
                        if (taskBeanList.get(i).selected) {
                            if (taskBeanList.get(i).isRepeat == 0) {
                                if (taskBeanList.get(i).isCompleted == 0) {
                                    myApplication.haveUnCompleted = true;
                                    break;
                                }
                            } else {
                                if (!UIUtils.findCom(taskBeanList.get(i).comBeanList, taskBeanList.get(i).nextShowTime)) {
                                    myApplication.haveUnCompleted = true;
                                    break;
                                }
                            }
                        }
                    }
                    myApplication.isMulSelectActivity = true;
                    myApplication.isNewTaskActivity = false;
                    myApplication.isTaskDetailActivity = false;
                    setMoreDialog();
                }
                mhandler.sendEmptyMessageDelayed(duodianm, 500);

                break;
            default:
                break;
        }
    }

    /**
     * Creates the fragment manager and the dialog on first use and keeps any that already exist.
     * The dialog is shown only if it is not already added and the manager is not destroyed; errors
     * from show are logged, not thrown.
     */
    public void setCalendarDialog() {
        if ((mFragmentManager == null) && (calendarDialogFragment == null)) {
            mFragmentManager = getSupportFragmentManager();
            calendarDialogFragment = new CalendarDialogFragment();
        } else if ((mFragmentManager == null) && !(calendarDialogFragment == null)) {
            mFragmentManager = getSupportFragmentManager();
        } else if (!(mFragmentManager == null) && (calendarDialogFragment == null)) {
            calendarDialogFragment = new CalendarDialogFragment();
        }
        if (!calendarDialogFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) {
            } else {
                try {
                    calendarDialogFragment.show(mFragmentManager, "calendarDialogFragment");
                } catch (Exception e) {
                    Log.e("mulSelect", "error= " + Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Same lazy show pattern as setCalendarDialog, for the time dialog.
     */
    public void setCTimeDialog() {
        if ((mFragmentManager == null) && (newChTimeDialogFragment == null)) {
            mFragmentManager = getSupportFragmentManager();
            newChTimeDialogFragment = new NewChTimeDialogFragment();
        } else if ((mFragmentManager == null) && !(newChTimeDialogFragment == null)) {
            mFragmentManager = getSupportFragmentManager();
        } else if (!(mFragmentManager == null) && (newChTimeDialogFragment == null)) {
            newChTimeDialogFragment = new NewChTimeDialogFragment();
        }
        if (!newChTimeDialogFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) {
            } else {
                try {
                    newChTimeDialogFragment.show(mFragmentManager, "newChTimeDialogFragment");
                } catch (Exception e) {
                    Log.e("mulSelect", "error_newCh= " + Log.getStackTraceString(e));
                }
            }
        }
    }


    /**
     * Cancels the alarm that setRemind set for this id. The intent repeats the receiver, action
     * and request code used there, and extras take no part in PendingIntent matching, so this
     * plain intent finds the alarm. Cancelling the PendingIntent itself also drops it from the
     * system.
     */
    private void cancelRemind(int todoNotyId) {
        Log.e("cancelRemind", "cancelRemindID= " + todoNotyId);
        Intent intent = new Intent(MulSelectActivity.this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        PendingIntent pendingIntent = null;


        // add FLAG_IMMUTABLE to PendingIntent in Android 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 on, a PendingIntent must state its mutability or its creation
            // throws, hence FLAG_IMMUTABLE on those versions.
            pendingIntent = PendingIntent.getBroadcast(MulSelectActivity.this, todoNotyId, intent
                    , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, todoNotyId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }


        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Schedules a wake-up alarm at trigger, in milliseconds, that broadcasts to AlarmReceiver with
     * the time text, task name and id. The id serves as the request code, and AlarmManager
     * replaces an alarm already set with an equal PendingIntent, so each id has at most one
     * pending alarm.
     */
    private void setRemind(long trigger, int todoNotyId, String taskTime, String taskName) {
        Log.e("setRemind", "setnotyId= " + todoNotyId);
        Intent intent = new Intent(MulSelectActivity.this, AlarmReceiver.class);
        intent.setAction("com.tiny.TodoNotification");
        intent.putExtra("taskTime", taskTime);
        intent.putExtra("remindTaskName", taskName);
        intent.putExtra("todoNotyId", todoNotyId);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // add FLAG_IMMUTABLE to PendingIntent in Android 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getBroadcast(this, todoNotyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getBroadcast(this, todoNotyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, trigger, pi);
    }

    /**
     * Turns a reminder option into a reminder time in seconds. Timed tasks subtract the chosen
     * lead; untimed tasks use 9 AM or 6 PM on the event day or on the day before. An empty string,
     * None or an unknown option gives 0, which remindtrue treats as no reminder. Example: a
     * chooseTime at 10:00 with 15 minutes before gives 09:45, that is chooseTime minus 900.
     */
    private long jisuanRemind(long chooseTime, int isChooseTime22, String reminderTimeStr) {
        long reminderTime = 0L;

        // 1 means the task has a time of day.
        if (isChooseTime22 == 1) {
            //有时间
            if (!(reminderTimeStr.equals("") || reminderTimeStr.equals("None"))) {
                if (reminderTimeStr.equals("On time")) {
                    //有时间 按时间提醒
                    reminderTime = chooseTime;
                } else if (reminderTimeStr.equals("5 minutes before")) {
                    //5分钟提前
                    reminderTime = chooseTime - 5 * 60;
                } else if (reminderTimeStr.equals("10 minutes before")) {
                    //10分钟提前
                    reminderTime = chooseTime - 10 * 60;
                } else if (reminderTimeStr.equals("15 minutes before")) {
                    //15分钟提前
                    reminderTime = chooseTime - 15 * 60;
                } else if (reminderTimeStr.equals("30 minutes before")) {
                    //30分钟提前
                    reminderTime = chooseTime - 30 * 60;
                } else if (reminderTimeStr.equals("1 hours before")) {
                    //一小时提前
                    reminderTime = chooseTime - 60 * 60;
                } else if (reminderTimeStr.equals("2 hours before")) {
                    //2小时提前
                    reminderTime = chooseTime - 2 * 60 * 60;
                } else if (reminderTimeStr.equals("1 days before")) {
                    //1天提前
                    reminderTime = chooseTime - 24 * 60 * 60;
                }
            }
        } else {
            //没有时候
            if (!(reminderTimeStr.equals("") || reminderTimeStr.equals("None"))) {
                // Offsets are counted from the day start: 9 AM is day start + 32400, and 1 days
                // before(9 AM) is day start − 86400 + 32400, which is 15 hours before the event
                // day begins.
                if (reminderTimeStr.equals("On day of event(9 AM)")) {
                    long daystart = UIUtils.getDayStart(chooseTime);
                    reminderTime = daystart + 9 * 60 * 60;
                } else if (reminderTimeStr.equals("On day of event(6 PM)")) {
                    long daystart = UIUtils.getDayStart(chooseTime);
                    reminderTime = daystart + 18 * 60 * 60;
                } else if (reminderTimeStr.equals("1 days before(9 AM)")) {
                    //1天提前
                    long daystart = UIUtils.getDayStart(chooseTime);
                    reminderTime = daystart - 24 * 60 * 60;
                    reminderTime = reminderTime + 9 * 60 * 60;
                } else if (reminderTimeStr.equals("1 days before(6PM)")) {
                    //1天提前
                    long daystart = UIUtils.getDayStart(chooseTime);
                    reminderTime = daystart - 24 * 60 * 60;
                    reminderTime = reminderTime + 18 * 60 * 60;
                }
            }
        }
        return reminderTime;
    }

    /**
     * Sets or clears the alarm for one task. A positive reminderTime on a dated task builds the
     * notification text from month, day and year, adding the time of day for timed tasks. The
     * alarm is scheduled only if the reminder is not already past. A reminder of 0 or less cancels
     * the alarm instead, and an undated task with a reminder is left alone.
     */
    private void remindtrue(long reminderTime, long chooseTime, int isChooseTime22, int reminderId, String taskName) {
        if (reminderTime > 0) {
            String taskTime;
            String times = "" + reminderTime;
            String time = UIUtils.timeStampToString(times, "yyyy-MM-dd HH:mm");
            Log.e("remindTime", "remindTime= " + time);
            long curTime = UIUtils.getCurTimeNoS();
            if (chooseTime > 0) {
                CalendarDate calendarDate = UIUtils.timeStampToCD(chooseTime);
                int month = calendarDate.getMonth();
                String monStr = UIUtils.getMonthStr(month);

                if (isChooseTime22 == 1) {
                    // 0 selects the HH:mm form; any other value selects the AM/PM form.
                    if (myApplication.getIs12_24tf() == 0) {
                        taskTime = UIUtils.timeStampToString(chooseTime + "", "HH:mm");
                    } else {
                        taskTime = UIUtils.timeStampToStringAM(chooseTime + "", "hh:mm a");
                    }
                } else {
                    taskTime = "";
                }
                String as = taskTime;
                if (taskTime.length() == 0) {
                    taskTime = monStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear();
                } else {
                    taskTime = monStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear() + ", " + as;
                }

                //提醒
                if (reminderTime >= curTime) {
                    // Reminder times are in seconds, while AlarmManager takes milliseconds.
                    setRemind(reminderTime * 1000, reminderId, taskTime, taskName);
                }


            }
        } else {
            //去掉提醒
            cancelRemind(reminderId);
        }
    }

    /**
     * Moves every selected task to the date in myApplication.getSelectDate, adding
     * myApplication.mtime when isChooseTime is set, and adjusts each reminder to match. All row
     * updates share one transaction, whose commit clears the stored time and posts multi_update to
     * finish the screen. A null selected date writes 0 as the new date.
     */
    public void updateDate() {
        if (taskTemList != null) {
            taskTemList.clear();
        } else {
            taskTemList = new ArrayList<>();
        }
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).selected) {
                taskTemList.add(taskBeanList.get(i));
            }
        }
        long modenew = 0L;
        int a = 0;

        Log.e("mulselAc", "updateDate_isChooseTime= " + myApplication.isChooseTime);
        Log.e("mulselAc", "updateDate_mtime= " + myApplication.mtime);

        // The date text is in yyyy-MM-dd form, so a timed value is parsed as yyyy-MM-dd HH:mm.
        if (myApplication.isChooseTime) {
            if (!(myApplication.getSelectDate() == null)) {
                modenew = UIUtils.StringTotimeStamp(myApplication.getSelectDate() + " " + myApplication.mtime, "yyyy-MM-dd HH:mm");
            }
        } else {
            if (!(myApplication.getSelectDate() == null)) {
                modenew = UIUtils.StringTotimeStamp(myApplication.getSelectDate() + "", "yyyy-MM-dd");
            }
        }
        // a is 1 when the new date carries a time of day; it is stored as isChooseTime.
        if (myApplication.isChooseTime) {
            a = 1;
        }
        manager = DBManager.getIntance(MulSelectActivity.this);
        database = manager.openDb();
        // onCommit runs only if setTransactionSuccessful was reached. An exception is logged, the
        // transaction rolls back and the screen stays open.
        database.beginTransactionWithListener(new SQLiteTransactionListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onCommit() {
                Log.e("ex 批量删除", "commit successful");
                Log.e("mulselAc", "onCommit= ");
                myApplication.mminute = 0;
                myApplication.mhour = 0;
                myApplication.mtime = "";
                myApplication.isChooseTime = false;
                mhandler.sendEmptyMessage(multi_update);
            }

            @Override
            public void onRollback() {
                Log.e("ex 批量删除", "rollback");
            }
        });

        try {
            // Dated tasks are updated according to the old and the new timed flag. Undated tasks
            // only get the new date and flag, with their reminder columns left untouched.
            for (int i = 0; i < taskTemList.size(); i++) {
                if (taskTemList.get(i).chooseDatetime > 0) {
                    // Timed to untimed: the reminder is reset to None and its alarm cancelled.
                    if (taskTemList.get(i).isChooseTime == 1 && a == 0) {
                        //之前有时间 修改成无时间
                        long updateTime = Calendar.getInstance().getTimeInMillis() / 1000;
                        String tasksId = taskTemList.get(i).tasksId;
                        ContentValues values = new ContentValues();
                        values.put("editTime", updateTime);
                        values.put("chooseDatetime", modenew);
                        values.put("isChooseTime", a);
                        values.put("reminderTime", 0);
                        values.put("reminderTimeStr", "None");
                        values.put("needSync", 1);

                        Log.e("mulselAc", "chDate= " + UIUtils.timeStampToString(modenew + "", "yyyy-MM-dd hh:mm"));
                        database.update("tasks", values, "tasksId = ?", new String[]{tasksId});

                        cancelRemind(UIUtils.getReminderId(taskTemList.get(i).tasksId));
                    } else if (taskTemList.get(i).isChooseTime == 0 && a == 1) {
                        //之前没时间 修改成有时间
                        long time5 = modenew;
                        // Untimed to timed: the reminder becomes On time at the new moment and is
                        // scheduled at once.
                        long updateTime = Calendar.getInstance().getTimeInMillis() / 1000;
                        String tasksId = taskTemList.get(i).tasksId;
                        ContentValues values = new ContentValues();
                        values.put("editTime", updateTime);
                        values.put("chooseDatetime", modenew);
                        values.put("isChooseTime", a);
                        values.put("reminderTime", modenew);
                        values.put("reminderTimeStr", "On time");
                        values.put("needSync", 1);
                        Log.e("mulselAc", "chDate= " + UIUtils.timeStampToString(modenew + "", "yyyy-MM-dd hh:mm"));
                        database.update("tasks", values, "tasksId = ?", new String[]{tasksId});

                        //修改提醒
                        remindtrue(time5, modenew, a, UIUtils.getReminderId(taskTemList.get(i).tasksId), taskTemList.get(i).taskName);


                    } else if (taskTemList.get(i).isChooseTime == 1 && a == 1) {
                        //之前有时间  不修改
                        long time5 = jisuanRemind(modenew, a, taskTemList.get(i).reminderTimeStr);
                        // Timed to timed: the stored option is kept and its time recomputed from
                        // the new moment, so 30 minutes before, for example, moves along with the
                        // date.
                        long updateTime = Calendar.getInstance().getTimeInMillis() / 1000;
                        String tasksId = taskTemList.get(i).tasksId;
                        ContentValues values = new ContentValues();
                        values.put("editTime", updateTime);
                        values.put("chooseDatetime", modenew);
                        values.put("isChooseTime", a);
                        values.put("reminderTime", time5);
                        values.put("needSync", 1);

                        Log.e("mulselAc", "chDate= " + UIUtils.timeStampToString(modenew + "", "yyyy-MM-dd hh:mm"));
                        database.update("tasks", values, "tasksId = ?", new String[]{tasksId});

                        remindtrue(time5, modenew, a, UIUtils.getReminderId(taskTemList.get(i).tasksId), taskTemList.get(i).taskName);


                    } else if (taskTemList.get(i).isChooseTime == 0 && a == 0) {
                        //提醒时间变化  计算 修改提醒
                        long time5 = jisuanRemind(modenew, a, taskTemList.get(i).reminderTimeStr);
                        // Untimed to untimed: a day-based option such as 9 AM on the day is
                        // recomputed for the new day.
                        long updateTime = Calendar.getInstance().getTimeInMillis() / 1000;
                        String tasksId = taskTemList.get(i).tasksId;
                        ContentValues values = new ContentValues();
                        values.put("editTime", updateTime);
                        values.put("chooseDatetime", modenew);
                        values.put("isChooseTime", a);
                        values.put("reminderTime", time5);
                        values.put("needSync", 1);

                        Log.e("mulselAc", "chDate= " + UIUtils.timeStampToString(modenew + "", "yyyy-MM-dd hh:mm"));
                        database.update("tasks", values, "tasksId = ?", new String[]{tasksId});
                        //修改提醒
                        remindtrue(time5, modenew, a, UIUtils.getReminderId(taskTemList.get(i).tasksId), taskTemList.get(i).taskName);

                    }


                } else {
                    //该任务没时间
                    long updateTime = Calendar.getInstance().getTimeInMillis() / 1000;
                    String tasksId = taskTemList.get(i).tasksId;
                    ContentValues values = new ContentValues();
                    values.put("editTime", updateTime);
                    values.put("chooseDatetime", modenew);
                    values.put("isChooseTime", a);
                    values.put("needSync", 1);

                    Log.e("mulselAc", "chDate= " + UIUtils.timeStampToString(modenew + "", "yyyy-MM-dd hh:mm"));
                    database.update("tasks", values, "tasksId = ?", new String[]{tasksId});
                }


            }
            // Reached only if every update went through.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("EntryExAc_e", Log.getStackTraceString(e));
        } finally {
            // endTransaction commits or rolls back, firing the listener, before the handle is
            // closed.
            database.endTransaction();
            manager.CloseDb(database);
        }

    }

    /**
     * Assigns every selected task to projectBean by writing the project's color, name and id into
     * each row, all in one transaction; the commit finishes the screen. The text stored in
     * myApplication.popTips is the name cut to 14 characters plus ... when it is longer than 15,
     * so a 20-character name becomes 17 characters.
     */
    public void updatePro(ProBean projectBean) {
        Log.e("updatePro", "updateProddd");
        String popTipsss = null;
        if (projectBean.projectName.length() > 15) {
            popTipsss = projectBean.projectName.substring(0, 14) + "...";
        } else {
            popTipsss = projectBean.projectName;
        }

        myApplication.popTips = popTipsss;
        if (taskTemList != null) {
            taskTemList.clear();
        }
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).selected) {
                taskTemList.add(taskBeanList.get(i));
            }
        }

        manager = DBManager.getIntance(MulSelectActivity.this);
        database = manager.openDb();
        database.beginTransactionWithListener(new SQLiteTransactionListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onCommit() {
                Log.e("multi 批量", "muilsuccessful");
                mhandler.sendEmptyMessage(multi_update);
            }

            @Override
            public void onRollback() {
                Log.e("ex 批量删除", "rollback");
            }
        });
        try {
            // Every selected task gets the same three project columns plus a fresh editTime and
            // the needSync flag.
            for (int i = 0; i < taskTemList.size(); i++) {
                Log.e("multi 批量", "taskTemList- " + taskTemList.get(i).taskName);
                long updateTime = Calendar.getInstance().getTimeInMillis() / 1000;
                String tasksId = taskTemList.get(i).tasksId;
                ContentValues values = new ContentValues();
                values.put("editTime", updateTime);
                values.put("projectColorStr", projectBean.projectColorStr);
                values.put("projectName", projectBean.projectName);
                values.put("projectuuid", projectBean.proId);
                values.put("needSync", 1);
                database.update("tasks", values, "tasksId = ?", new String[]{tasksId});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("EntryExAc_e", Log.getStackTraceString(e));
        } finally {
            database.endTransaction();
            manager.CloseDb(database);
        }
    }

    /**
     * Same lazy show pattern as setCalendarDialog, for the project picker.
     */
    private void setProjectDialog() {
        if ((mFragmentManager == null) && (projectDialogFragment3 == null)) {
            mFragmentManager = getSupportFragmentManager();
            projectDialogFragment3 = new ProjectDialogFragment3();
        } else if ((mFragmentManager == null) && !(projectDialogFragment3 == null)) {
            mFragmentManager = getSupportFragmentManager();
        } else if (!(mFragmentManager == null) && (projectDialogFragment3 == null)) {
            projectDialogFragment3 = new ProjectDialogFragment3();
        }
        if (!projectDialogFragment3.isAdded()) {
            if (mFragmentManager.isDestroyed()) {
            } else {
                try {
                    projectDialogFragment3.show(mFragmentManager, "projectDialogFragment3");

                } catch (Exception e) {

                    Log.e("newTask", "error_pro= " + Log.getStackTraceString(e));

                }
            }
        }
    }


    /**
     * Ends a repeating series on the day before nextTiemEnd instead of deleting the task, which
     * keeps its earlier occurrences, and cancels the three derived reminder ids. It opens and
     * closes a handle through manager and the shared database field while deleteTask's transaction
     * is running on that field.
     */
    private void saveHistory(long nextTiemEnd, TaskBean taskBean) {

        List<TagSimpleBean> tagAry = new ArrayList<>();
        tagAry.clear();
        for (int j = 0; j < taskBean.tagAry.size(); j++) {

            TagSimpleBean tagSimpleBean = new TagSimpleBean();
            tagSimpleBean.taguuid = taskBean.tagAry.get(j).taguuid;
            tagSimpleBean.tagName = taskBean.tagAry.get(j).tagName;
            tagAry.add(tagSimpleBean);
        }
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        // nextTiemEnd is a day end, so one day less is the end of the previous day. The label
        // shows that day as End in followed by month and day.
        long newRepeatEnd = nextTiemEnd - 86400;
        String newRepeatEndStr = "End in " + UIUtils.timeStampToString(newRepeatEnd + "", "MMM dd");
        manager = DBManager.getIntance(MulSelectActivity.this);
        database = manager.openDb();


        ContentValues values = new ContentValues();
        values.put("editTime", editTime);

        values.put("needSync", 1);
        values.put("isRepeatEnd", 1);
        values.put("repeatEndTime", newRepeatEnd);
        values.put("repeatEndStr", newRepeatEndStr);

        database.update("tasks", values, "tasksId = ?", new String[]{taskBean.tasksId});

        manager.CloseDb(database);


        // The ids come from string concatenation: tasksId + 0 + 1 gives tasksId followed by 01,
        // then 11 and 21, the same three keys that delNormal cancels.
        for (int l = 0; l < 3; l++) {
            cancelRemind(UIUtils.getReminderId(taskBean.tasksId + l + 1));
        }


    }

    /**
     * Soft-deletes one task with isDelete 1 on the database its caller opened, then cancels its
     * main reminder and the three derived ones.
     */
    private void delNormal(TaskBean taskBean) {
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        String tasksId = taskBean.tasksId;
        ContentValues values = new ContentValues();
        values.put("isDelete", 1);
        values.put("editTime", editTime);
        values.put("needSync", 1);
        database.update("tasks", values, "tasksId = ?", new String[]{tasksId});
        cancelRemind(UIUtils.getReminderId(taskBean.tasksId));
        for (int k = 0; k < 3; k++) cancelRemind(UIUtils.getReminderId(taskBean.tasksId + k + "1"));
    }


    /**
     * Deletes the selected tasks in one transaction and finishes the screen on commit.
     */
    private void deleteTask() {
        if (taskTemList != null) {
            taskTemList.clear();
        }
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).selected) {
                taskTemList.add(taskBeanList.get(i));
            }
        }

        manager = DBManager.getIntance(MulSelectActivity.this);
        database = manager.openDb();
        database.beginTransactionWithListener(new SQLiteTransactionListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onCommit() {
                Log.e("ex 批量删除", "commit successful");
                mhandler.sendEmptyMessage(multi_update);
            }

            @Override
            public void onRollback() {
                Log.e("ex 批量删除", "rollback");
            }
        });
        try {
            for (int i = 0; i < taskTemList.size(); i++) {
                if (taskTemList.get(i).isRepeat == 0) {
                    delNormal(taskTemList.get(i));
                } else {

                    TaskBean taskBean = taskTemList.get(i);
                    long beiginDay = UIUtils.getDayEnd(taskBean.chooseDatetime);
                    long nextTiemEnd = UIUtils.getDayEnd(taskBean.nextShowTime);
                    // If the shown occurrence is on or before the task's first day, the whole task
                    // is deleted. Otherwise the series is cut before that occurrence. Example: a
                    // daily task starting on a Monday and shown on the Thursday ends after
                    // Wednesday, so Monday to Wednesday remain.
                    if (nextTiemEnd <= beiginDay) {
                        //直接在重复bean里修改为hide
                        delNormal(taskBean);
                    } else {
                        //不能修改为hide，改为在此之前结束重复

                        saveHistory(nextTiemEnd, taskBean);


                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("EntryExAc_e", Log.getStackTraceString(e));
        } finally {
            database.endTransaction();
            manager.CloseDb(database);
        }
    }

    /**
     * Asks for confirmation before deleteTask; No only closes the dialog.
     */
    private void showDeleteDialog() {
        deleteDialog = new DeleteDialog(this);
        deleteDialog.setTipText("Sure to delete selected tasks?");
        deleteDialog.setYesOnclickListener(new DeleteDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                Log.e("jojoao", "joss's");
                deleteDialog.dismiss();
                deleteTask();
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
     * Same lazy show pattern as setCalendarDialog, for the more-actions dialog.
     */
    private void setMoreDialog() {
        if ((mFragmentManager == null) && (mulMoreDialogFragment == null)) {
            mFragmentManager = getSupportFragmentManager();
            mulMoreDialogFragment = new MulMoreDialogFragment();
        } else if ((mFragmentManager == null) && !(mulMoreDialogFragment == null)) {
            mFragmentManager = getSupportFragmentManager();
        } else if (!(mFragmentManager == null) && (mulMoreDialogFragment == null)) {
            mulMoreDialogFragment = new MulMoreDialogFragment();
        }
        if (!mulMoreDialogFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) {
            } else {
                try {
                    mulMoreDialogFragment.show(mFragmentManager, "mulMoreDialogFragment");
                } catch (Exception e) {
                    Log.e("mulMore", "error_pro= " + Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Same lazy show pattern as setCalendarDialog, for the tag picker.
     */
    public void setTagDialog() {
        if ((mFragmentManager == null) && (tagDialogFragment == null)) {
            mFragmentManager = getSupportFragmentManager();
            tagDialogFragment = new TagDialogFragment();
        } else if ((mFragmentManager == null) && !(tagDialogFragment == null)) {
            mFragmentManager = getSupportFragmentManager();
        } else if (!(mFragmentManager == null) && (tagDialogFragment == null)) {
            tagDialogFragment = new TagDialogFragment();
        }
        if (!tagDialogFragment.isAdded()) {
            if (mFragmentManager.isDestroyed()) {
            } else {
                try {
                    tagDialogFragment.show(mFragmentManager, "tagDialogFragment");
                } catch (Exception e) {
                    Log.e("newTask", "error_tagDia= " + Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Replaces the tags of every selected task with tagAry33, both in memory and as JSON in the
     * tagAry column, in one transaction; the commit finishes the screen. An empty tagAry33 clears
     * all their tags.
     */
    public void updateTag(List<TagBean> tagAry33) {
        Log.e("ceTag", "0000p= " + tagAry33.size());

        if (taskTemList != null) {
            taskTemList.clear();
        } else {
            taskTemList = new ArrayList<>();
        }

        List<TaskBean> selTaskBeanList = new ArrayList<>();
        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).selected) {
                Log.e("ceTag", "11111");
                selTaskBeanList.add(taskBeanList.get(i));
            }
        }

        for (int i = 0; i < selTaskBeanList.size(); i++) {
            if (selTaskBeanList.get(i).tagAry != null) {
                selTaskBeanList.get(i).tagAry.clear();
            } else {
                selTaskBeanList.get(i).tagAry = new ArrayList<>();
            }
            // Each selected task receives references to the same TagBean objects, not copies.
            selTaskBeanList.get(i).tagAry.addAll(tagAry33);
            Log.e("ceTag", "2222" + selTaskBeanList.get(i).tagAry.size());

        }


        Log.e("ceTag", "0000p3= " + tagAry33.size());
        taskTemList.addAll(selTaskBeanList);

        manager = DBManager.getIntance(MulSelectActivity.this);
        database = manager.openDb();
        database.beginTransactionWithListener(new SQLiteTransactionListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onCommit() {
                Log.e("ex 批量删除", "commit successful");
                mhandler.sendEmptyMessage(multi_update);
            }

            @Override
            public void onRollback() {
                Log.e("ex 批量删除", "rollback");
            }
        });

        try {
            // Each row's JSON is written from the list that was just replaced, so every selected
            // task stores the same tag text.
            for (int i = 0; i < taskTemList.size(); i++) {
                String tagAryStr = GsonUtils.getInstance().toJson(taskTemList.get(i).tagAry);
                long updateTime = Calendar.getInstance().getTimeInMillis() / 1000;
                String tasksId = taskTemList.get(i).tasksId;
                ContentValues values = new ContentValues();
                values.put("editTime", updateTime);
                values.put("tagAry", tagAryStr);
                values.put("needSync", 1);
                database.update("tasks", values, "tasksId = ?", new String[]{tasksId});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("EntryExAc_e", Log.getStackTraceString(e));
        } finally {
            database.endTransaction();
            manager.CloseDb(database);
        }


    }

    /**
     * Rewrites a completion record found by completedId, used to show or hide it again through
     * isDelete.
     */
    private void upCompletedBean(CompletedBean completedBean) {
        Log.e("projianche", "4444");
        long updateTime = Calendar.getInstance().getTimeInMillis() / 1000;
        manager = DBManager.getIntance(MulSelectActivity.this);
        database = manager.openDb();
        ContentValues values = new ContentValues();
        values.put("completeTimeStamp", completedBean.completeTimeStamp);
        values.put("completeTimeStr", completedBean.completeTimeStr);
        values.put("editTime", updateTime);
        values.put("isDelete", completedBean.isDelete);
        values.put("taskuuid", completedBean.taskuuid);
        values.put("needSync", 1);
        database.update("completed", values, "completedId = ?", new String[]{completedBean.completedId});
        manager.CloseDb(database);
    }

    /**
     * Inserts a completion record whose id joins the task id, an underscore and the yyyy-MM-dd day
     * text, giving one id per task and day.
     */
    private void addCompletedBean(CompletedBean completedBean) {
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        String completedId = completedBean.taskuuid + "_" + completedBean.completeTimeStr;
        manager = DBManager.getIntance(MulSelectActivity.this);
        database = manager.openDb();


        ContentValues values = new ContentValues();
        values.put("completeTimeStamp", completedBean.completeTimeStamp);
        values.put("completeTimeStr", completedBean.completeTimeStr);
        values.put("editTime", editTime);
        values.put("isDelete", completedBean.isDelete);
        values.put("taskuuid", completedBean.taskuuid);
        values.put("completedId", completedId);
        values.put("needSync", 1);
        database.insert("completed", null, values);
        manager.CloseDb(database);
    }

    /**
     * Marks a one-off task done or open on the caller's database. With haveUnCompleted set, it
     * stores the current time as completedTime and cancels the reminder. Otherwise it clears
     * completedTime and passes the stored reminder back to remindtrue.
     */
    private void compltedNormal(TaskBean taskBean) {
        long editTime = Calendar.getInstance().getTimeInMillis() / 1000;
        String tasksId = taskBean.tasksId;
        ContentValues values = new ContentValues();

        if (myApplication.haveUnCompleted) {
            //完成
            values.put("completedTime", editTime);
            values.put("editTime", editTime);
            values.put("isCompleted", 1);
            values.put("needSync", 1);
            cancelRemind(UIUtils.getReminderId(tasksId));
        } else {
            //没有完成
            values.put("completedTime", 0);
            values.put("editTime", editTime);
            values.put("isCompleted", 0);
            values.put("needSync", 1);
            remindtrue(taskBean.reminderTime, taskBean.chooseDatetime, taskBean.isChooseTime, UIUtils.getReminderId(tasksId), taskBean.taskName);
        }


        database.update("tasks", values, "tasksId = ?", new String[]{tasksId});
    }

    /**
     * Completes or reopens the occurrence at nextShowTime through its completion record, matched
     * on the same day end.
     */
    private void compltedRepeat(TaskBean taskBean) {

        if (myApplication.haveUnCompleted) {
            //repeat 新加完成数据

            long nextTime = UIUtils.getDayEnd(taskBean.nextShowTime);
            // An existing record for that day is revived with isDelete 0; a new record is inserted
            // only when none exists.
            boolean haveSave = false;
            for (int i = 0; i < taskBean.comBeanList.size(); i++) {
                CompletedBean completedBean = taskBean.comBeanList.get(i);
                long sTime = UIUtils.getDayEnd(completedBean.completeTimeStamp);
                if (nextTime == sTime) {
                    haveSave = true;
                    //修改为显示
                    completedBean.isDelete = 0;

                    upCompletedBean(completedBean);
                    break;
                }
            }

            if (!haveSave) {
                //增加一个新的
                CompletedBean completedBean = new CompletedBean();
                completedBean.completeTimeStamp = taskBean.nextShowTime;
                completedBean.completeTimeStr = UIUtils.timeStampToString(taskBean.nextShowTime + "", "yyyy-MM-dd");
                completedBean.taskuuid = taskBean.tasksId;
                completedBean.editTime = Calendar.getInstance().getTimeInMillis() / 1000;
                completedBean.isDelete = 0;

                addCompletedBean(completedBean);
            }

        } else {
            //repeat修改 isdelete = 1
            long nextTime = UIUtils.getDayEnd(taskBean.nextShowTime);
            // Reopening hides the first visible record for that day with isDelete 1, so records
            // are kept rather than removed.
            for (int i = 0; i < taskBean.comBeanList.size(); i++) {
                CompletedBean completedBean = taskBean.comBeanList.get(i);
                long sTime = UIUtils.getDayEnd(completedBean.completeTimeStamp);
                if (nextTime == sTime) {
                    if (completedBean.isDelete == 0) {
                        completedBean.isDelete = 1;
                        upCompletedBean(completedBean);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Completes or reopens the selected tasks in one transaction: one-off tasks through their row,
     * repeating tasks through their completion records. The direction comes from
     * myApplication.haveUnCompleted as set by the more action, and the commit finishes the screen.
     */
    public void updateCompleted() {

        List<TaskBean> normalTaskBeanList = new ArrayList<>();
        List<TaskBean> repeatTaskBeanList = new ArrayList<>();

        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).selected) {
                if (taskBeanList.get(i).isRepeat == 0) {
                    normalTaskBeanList.add(taskBeanList.get(i));
                } else {
                    repeatTaskBeanList.add(taskBeanList.get(i));
                }
            }
        }

        manager = DBManager.getIntance(MulSelectActivity.this);
        database = manager.openDb();
        database.beginTransactionWithListener(new SQLiteTransactionListener() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onCommit() {
                Log.e("ex 批量删除", "commit successful");
                mhandler.sendEmptyMessage(multi_update);
            }

            @Override
            public void onRollback() {
                Log.e("ex 批量删除", "rollback");
            }
        });
        try {
            //处理普通
            for (int i = 0; i < normalTaskBeanList.size(); i++) {
                compltedNormal(normalTaskBeanList.get(i));
            }

            //处理重复
            for (int i = 0; i < repeatTaskBeanList.size(); i++) {
                compltedRepeat(repeatTaskBeanList.get(i));
            }


            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("EntryExAc_e", Log.getStackTraceString(e));
        } finally {
            database.endTransaction();
            manager.CloseDb(database);
        }

    }

    private String getSharedText() {

        if (taskTemList != null) {
            taskTemList.clear();
        } else {
            taskTemList = new ArrayList<>();
        }

        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).selected) {
                taskTemList.add(taskBeanList.get(i));
            }
        }

        List<TaskBean> complete = new ArrayList<>();
        List<TaskBean> unComplete = new ArrayList<>();
        for (int i = 0; i < taskTemList.size(); i++) {
            if (taskTemList.get(i).isRepeat == 0) {
                if (taskTemList.get(i).isCompleted == 1) {
                    complete.add(taskTemList.get(i));
                } else {
                    unComplete.add(taskTemList.get(i));
                }
            } else {
                if (UIUtils.findCom(taskTemList.get(i).comBeanList, taskTemList.get(i).nextShowTime)) {
                    complete.add(taskTemList.get(i));
                } else {
                    unComplete.add(taskTemList.get(i));
                }
            }
        }


        String completedTask = "";
        String incompleteTask = "";
        // The header goes with the first section present; with no selected tasks the text is
        // empty.
        if (unComplete.size() > 0) {
            incompleteTask = "Go Todo" + "\n" + "-Incompleted-" + "\n";
        } else {
            incompleteTask = "";
        }
        for (int j = 0; j < unComplete.size(); j++) {
            String taskName = unComplete.get(j).taskName;
            long time = unComplete.get(j).chooseDatetime;
            // A repeating task is dated by the occurrence on screen rather than by its first date.
            if (unComplete.get(j).isRepeat == 1) {
                time = unComplete.get(j).nextShowTime;
            }
            String taskTime = "";
            if (time > 0) {
                //选择时间
                CalendarDate calendarDate = UIUtils.timeStampToCD(time);
                CalendarDate nowDate = new CalendarDate();
                int yearNow = nowDate.getYear();
                int month = calendarDate.getMonth();
                String monStr = UIUtils.getMonthStr(month);
                if (calendarDate.getYear() != yearNow) {
                    //以后年
                    taskTime = monStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear();
                } else {
                    //今年
                    taskTime = monStr + " " + calendarDate.getDay();
                }
            }

            if (taskTime.length() > 0) {
                incompleteTask = incompleteTask + taskName + "\n" + taskTime + "\n";
            } else {
                incompleteTask = incompleteTask + taskName + "\n";
            }

        }


        // When an open section came first, a blank line separates the completed section instead of
        // a second header.
        if (complete.size() > 0) {
            if (unComplete.size() > 0) {
                completedTask = "\n" + "-Completed-" + "\n";
            } else {
                completedTask = "Go Todo" + "\n" + "-Completed-" + "\n";
            }
        }
        for (int j = 0; j < complete.size(); j++) {
            String taskName = complete.get(j).taskName;
            long time = complete.get(j).chooseDatetime;
            if (complete.get(j).isRepeat == 1) {
                time = complete.get(j).nextShowTime;
            }
            String taskTime = "";
            if (time > 0) {

                //选择时间
                CalendarDate calendarDate = UIUtils.timeStampToCD(time);
                CalendarDate nowDate = new CalendarDate();
                int yearNow = nowDate.getYear();
                int month = calendarDate.getMonth();
                String monStr = UIUtils.getMonthStr(month);
                if (calendarDate.getYear() != yearNow) {
                    //以后年
                    taskTime = monStr + " " + calendarDate.getDay() + ", " + calendarDate.getYear();
                } else {
                    //今年

                    taskTime = monStr + " " + calendarDate.getDay();
                }
            }

            if (taskTime.length() > 0) {
                completedTask = completedTask + taskName + "\n" + taskTime + "\n";
            } else {
                completedTask = completedTask + taskName + "\n";
            }


        }

        return incompleteTask + completedTask;

    }

    /**
     * Sends the share text to a chooser; if no app handles plain text, nothing happens.
     */
    public void shared() {

        String shared = getSharedText();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "TODO Share");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shared);
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(sendIntent, "share"));
        }


    }

    /**
     * Greys the date and move actions while a repeating task is selected.
     */
    private void zhihui() {
        dateddd.setTextColor(getResources().getColor(R.color.anhui));
        moveddd.setTextColor(getResources().getColor(R.color.anhui));
        mul_move_img.setBackgroundResource(R.mipmap.move_grey);
        mul_date_img.setBackgroundResource(R.mipmap.date_grey);
    }

    /**
     * Restores the normal look of the date and move actions.
     */
    private void huifu() {
        dateddd.setTextColor(getResources().getColor(R.color.black));
        moveddd.setTextColor(getResources().getColor(R.color.black));
        mul_move_img.setBackgroundResource(R.mipmap.move_mul);
        mul_date_img.setBackgroundResource(R.mipmap.date);
    }


    /**
     * Reports whether any selected task repeats, checking the selected flags directly rather than
     * reading repeatHave.
     */
    public boolean haverepeat() {

        for (int i = 0; i < taskBeanList.size(); i++) {
            if (taskBeanList.get(i).selected) {
                if (taskBeanList.get(i).isRepeat == 1) {
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * Loads on the worker thread. It reads every completion record, then the task rows for the
     * view named by isToday, and hands off to the main thread through mhandler. It writes
     * completedBeanLisAll, taskBeanListAll or taskTagTemList, and the shared database fields.
     */
    private class ListRunnable implements Runnable {

        @Override
        public void run() {
            Log.e("taskListRunnable", "begin");
            long dayStart = 0;
            long dayEnd = 0;

            // Day bounds come from chooseTime only when it is set; otherwise both stay 0.
            if (chooseTime > 0) {
                dayStart = UIUtils.getDayStart(chooseTime);
                dayEnd = UIUtils.getDayEnd(chooseTime);
            }

            manager = DBManager.getIntance(MulSelectActivity.this);
            database = manager.openDb();


            if (completedBeanLisAll != null) {
                completedBeanLisAll.clear();
            } else {
                completedBeanLisAll = new ArrayList<>();
            }


            // Every completion record is read, deleted ones included, since the query has no
            // filter.
            Cursor cursor = database.query("completed", null, null, null, null, null, null);
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                CompletedBean completedBean = new CompletedBean();
                completedBean.completeTimeStamp = cursor.getLong(cursor.getColumnIndex("completeTimeStamp"));
                completedBean.completeTimeStr = cursor.getString(cursor.getColumnIndex("completeTimeStr"));
                completedBean.editTime = cursor.getLong(cursor.getColumnIndex("editTime"));
                completedBean.isDelete = cursor.getInt(cursor.getColumnIndex("isDelete"));
                completedBean.taskuuid = cursor.getString(cursor.getColumnIndex("taskuuid"));
                completedBean.needSync = cursor.getInt(cursor.getColumnIndex("needSync"));
                completedBean.completedId = cursor.getString(cursor.getColumnIndex("completedId"));
                completedBeanLisAll.add(completedBean);
                cursor.moveToNext();
            }


            // The tag view reads every non-deleted task whose chooseDatetime is at least 0,
            // leaving the tag filtering to shaixuan on the main thread.
            if (isToday.equals(getString(R.string.taglist))) {
                tagId = preferences.getString("tagId", "");
                if (taskTagTemList != null) {
                    taskTagTemList.clear();
                } else {
                    taskTagTemList = new ArrayList<>();
                }


                if (taskBeanListAll != null) {
                    taskBeanListAll.clear();
                } else {
                    taskBeanListAll = new ArrayList<>();
                }


                Cursor cursor1 = database.query("tasks", null, "isDelete=? and chooseDatetime>=?", new String[]{"0", "0"}, null, null, null);
                try {
                    int i = 0;
                    if (cursor1.getCount() > 0) {
                        cursor1.moveToFirst();
                        while (i < cursor1.getCount()) {
                            TaskBean taskBean = new TaskBean();
                            taskBean.tasksId = cursor1.getString(cursor1.getColumnIndex("tasksId"));
                            taskBean.chooseDatetime = cursor1.getLong(cursor1.getColumnIndex("chooseDatetime"));
                            taskBean.completedTime = cursor1.getLong(cursor1.getColumnIndex("completedTime"));
                            taskBean.createTime = cursor1.getLong(cursor1.getColumnIndex("createTime"));
                            taskBean.editTime = cursor1.getLong(cursor1.getColumnIndex("editTime"));
                            taskBean.isChooseTime = cursor1.getInt(cursor1.getColumnIndex("isChooseTime"));
                            taskBean.isCompleted = cursor1.getInt(cursor1.getColumnIndex("isCompleted"));
                            taskBean.isDelete = cursor1.getInt(cursor1.getColumnIndex("isDelete"));

                            taskBean.projectColorStr = cursor1.getString(cursor1.getColumnIndex("projectColorStr"));
                            taskBean.projectName = cursor1.getString(cursor1.getColumnIndex("projectName"));
                            taskBean.projectuuid = cursor1.getString(cursor1.getColumnIndex("projectuuid"));

                            taskBean.reminderTime = cursor1.getLong(cursor1.getColumnIndex("reminderTime"));
                            taskBean.reminderTimeStr = cursor1.getString(cursor1.getColumnIndex("reminderTimeStr"));
                            String tagary = cursor1.getString(cursor1.getColumnIndex("tagAry"));
                            taskBean.taskName = cursor1.getString(cursor1.getColumnIndex("taskName"));
                            taskBean.taskNotes = cursor1.getString(cursor1.getColumnIndex("taskNotes"));
                            // The list fields of the new TaskBean are reused if present and
                            // created otherwise, then filled from the JSON columns.
                            if (taskBean.tagAry != null) {
                                taskBean.tagAry.clear();

                            } else {

                                taskBean.tagAry = new ArrayList<>();
                            }
                            taskBean.tagAry.addAll(getSqTask(tagary));


                            taskBean.isRepeat = cursor1.getInt(cursor1.getColumnIndex("isRepeat"));
                            taskBean.frequenc = cursor1.getInt(cursor1.getColumnIndex("frequenc"));
                            taskBean.showRepeatStr = cursor1.getString(cursor1.getColumnIndex("showRepeatStr"));
                            taskBean.isCustomRepeat = cursor1.getInt(cursor1.getColumnIndex("isCustomRepeat"));
                            taskBean.selectTypeAll = cursor1.getString(cursor1.getColumnIndex("selectTypeAll"));
                            taskBean.isLastMonthRepeat = cursor1.getInt(cursor1.getColumnIndex("isLastMonthRepeat"));
                            taskBean.isRepeatEnd = cursor1.getInt(cursor1.getColumnIndex("isRepeatEnd"));
                            taskBean.repeatEndCount = cursor1.getInt(cursor1.getColumnIndex("repeatEndCount"));
                            taskBean.repeatEndType = cursor1.getString(cursor1.getColumnIndex("repeatEndType"));
                            taskBean.repeatEndTime = cursor1.getLong(cursor1.getColumnIndex("repeatEndTime"));
                            taskBean.repeatEndStr = cursor1.getString(cursor1.getColumnIndex("repeatEndStr"));
                            String weekarr = cursor1.getString(cursor1.getColumnIndex("weekArry"));
                            String medicine = cursor1.getString(cursor1.getColumnIndex("monthArry"));

                            if (taskBean.weekArry != null) {
                                taskBean.weekArry.clear();
                            } else {
                                taskBean.weekArry = new ArrayList<>();
                            }
                            taskBean.weekArry.addAll(getWeekArr(weekarr));
                            if (taskBean.monthArry != null) {
                                taskBean.monthArry.clear();
                            } else {
                                taskBean.monthArry = new ArrayList<>();
                            }
                            taskBean.monthArry.addAll(getMonthArr(medicine));
                            taskTagTemList.add(taskBean);
                            cursor1.moveToNext();
                            i++;
                        }
                    }
                } catch (Exception e) {
                    Log.e("MulSelectList_e", Log.getStackTraceString(e));
                } finally {
                    // Both cursors are closed here, the completion cursor included.
                    cursor1.close();
                    cursor.close();
                }
                manager.CloseDb(database);
                // task_show_tag runs updateListTag on the main thread.
                mhandler.sendEmptyMessage(task_show_tag);

            } else {
                if (taskBeanListAll != null) {
                    taskBeanListAll.clear();
                } else {
                    taskBeanListAll = new ArrayList<>();
                }
                Cursor cursor1 = null;
                // Picks the query by view. The zero view and any unlisted view get undated tasks,
                // without completed ones when they are hidden. The calendar, tomorrow and today
                // views get every non-deleted task and filter by date on the main thread. The
                // project view gets that project's tasks.
                if (isToday.equals(getString(R.string.zero))) {
                    if (myApplication.isHideCompleted) {
                        cursor1 = database.query("tasks", null, "isDelete=? and chooseDatetime==? and isCompleted=?", new String[]{"0", "0", "0"}, null, null, null);
                    } else {
                        cursor1 = database.query("tasks", null, "isDelete=? and chooseDatetime==?", new String[]{"0", "0"}, null, null, null);
                    }

                } else if (isToday.equals(getString(R.string.calendarss))
                        || isToday.equals(getString(R.string.tommor))
                        || isToday.equals(getString(R.string.isToday))) {
                    cursor1 = database.query("tasks", null, "isDelete=?", new String[]{"0"}, null, null, null);
                } else if (isToday.equals(getString(R.string.prolist))) {
                    // proId comes from the stored preference, or is empty if none is stored.
                    proId = preferences.getString("proId", "");
                    cursor1 = database.query("tasks", null, "isDelete=? and projectuuid=?", new String[]{"0", proId}, null, null, null);
                } else {
                    if (myApplication.isHideCompleted) {
                        cursor1 = database.query("tasks", null, "isDelete=? and chooseDatetime==? and isCompleted=?", new String[]{"0", "0", "0"}, null, null, null);
                    } else {
                        cursor1 = database.query("tasks", null, "isDelete=? and chooseDatetime==?", new String[]{"0", "0"}, null, null, null);
                    }
                }
                try {
                    int i = 0;
                    if (cursor1.getCount() > 0) {
                        cursor1.moveToFirst();
                        while (i < cursor1.getCount()) {
                            TaskBean taskBean = new TaskBean();
                            taskBean.tasksId = cursor1.getString(cursor1.getColumnIndex("tasksId"));
                            taskBean.chooseDatetime = cursor1.getLong(cursor1.getColumnIndex("chooseDatetime"));
                            taskBean.completedTime = cursor1.getLong(cursor1.getColumnIndex("completedTime"));
                            taskBean.createTime = cursor1.getLong(cursor1.getColumnIndex("createTime"));
                            taskBean.editTime = cursor1.getLong(cursor1.getColumnIndex("editTime"));
                            taskBean.isChooseTime = cursor1.getInt(cursor1.getColumnIndex("isChooseTime"));
                            taskBean.isCompleted = cursor1.getInt(cursor1.getColumnIndex("isCompleted"));
                            taskBean.isDelete = cursor1.getInt(cursor1.getColumnIndex("isDelete"));

                            taskBean.projectColorStr = cursor1.getString(cursor1.getColumnIndex("projectColorStr"));
                            taskBean.projectName = cursor1.getString(cursor1.getColumnIndex("projectName"));
                            taskBean.projectuuid = cursor1.getString(cursor1.getColumnIndex("projectuuid"));

                            taskBean.reminderTime = cursor1.getLong(cursor1.getColumnIndex("reminderTime"));
                            taskBean.reminderTimeStr = cursor1.getString(cursor1.getColumnIndex("reminderTimeStr"));
                            String tagary = cursor1.getString(cursor1.getColumnIndex("tagAry"));
                            taskBean.taskName = cursor1.getString(cursor1.getColumnIndex("taskName"));
                            taskBean.taskNotes = cursor1.getString(cursor1.getColumnIndex("taskNotes"));
                            if (taskBean.tagAry != null) {
                                taskBean.tagAry.clear();

                            } else {

                                taskBean.tagAry = new ArrayList<>();
                            }
                            taskBean.tagAry.addAll(getSqTask(tagary));


                            taskBean.isRepeat = cursor1.getInt(cursor1.getColumnIndex("isRepeat"));
                            taskBean.frequenc = cursor1.getInt(cursor1.getColumnIndex("frequenc"));
                            taskBean.showRepeatStr = cursor1.getString(cursor1.getColumnIndex("showRepeatStr"));
                            taskBean.isCustomRepeat = cursor1.getInt(cursor1.getColumnIndex("isCustomRepeat"));
                            taskBean.selectTypeAll = cursor1.getString(cursor1.getColumnIndex("selectTypeAll"));
                            taskBean.isLastMonthRepeat = cursor1.getInt(cursor1.getColumnIndex("isLastMonthRepeat"));
                            taskBean.isRepeatEnd = cursor1.getInt(cursor1.getColumnIndex("isRepeatEnd"));
                            taskBean.repeatEndCount = cursor1.getInt(cursor1.getColumnIndex("repeatEndCount"));
                            taskBean.repeatEndType = cursor1.getString(cursor1.getColumnIndex("repeatEndType"));
                            taskBean.repeatEndTime = cursor1.getLong(cursor1.getColumnIndex("repeatEndTime"));
                            taskBean.repeatEndStr = cursor1.getString(cursor1.getColumnIndex("repeatEndStr"));
                            String weekarr = cursor1.getString(cursor1.getColumnIndex("weekArry"));
                            String medicine = cursor1.getString(cursor1.getColumnIndex("monthArry"));

                            if (taskBean.weekArry != null) {
                                taskBean.weekArry.clear();
                            } else {
                                taskBean.weekArry = new ArrayList<>();
                            }
                            taskBean.weekArry.addAll(getWeekArr(weekarr));
                            if (taskBean.monthArry != null) {
                                taskBean.monthArry.clear();
                            } else {
                                taskBean.monthArry = new ArrayList<>();
                            }
                            taskBean.monthArry.addAll(getMonthArr(medicine));


                            taskBeanListAll.add(taskBean);
                            cursor1.moveToNext();
                            i++;
                        }
                    }
                } catch (Exception e) {
                    Log.e("MulSelectList_e", Log.getStackTraceString(e));
                } finally {
                    cursor1.close();
                    cursor.close();
                }
                manager.CloseDb(database);

                // Each view builds taskBeanList in its own way on the main thread, which then sorts
                // it.
                // For any other isToday value, taskBeanList stays empty.
                final long listStart = dayStart;
                final long listEnd = dayEnd;
                // The runnable is queued before task_show, so taskBeanList is built before
                // updateList sorts and shows it.
                mhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        taskBeanList.clear();
                        if (isToday.equals(getString(R.string.calendarss))
                                || isToday.equals(getString(R.string.tommor))) {
                            //某一天的列表
                            getRepeatList(listStart, listEnd);
                        } else if (isToday.equals(getString(R.string.isToday))) {
                            //今天列表
                            getRepeatListToday();
                        } else if (isToday.equals(getString(R.string.prolist))) {
                            //项目列表
                            filterRepeat();
                        } else if (isToday.equals(getString(R.string.zero))) {
                            //插入数据
                            // Undated tasks need no repeat handling and are shown as loaded.
                            taskBeanList.addAll(taskBeanListAll);
                        }
                    }
                });
                // handleMessage drops any further task_show still queued before calling
                // updateList.
                mhandler.sendEmptyMessage(task_show);


            }
        }
    }

    /**
     * The Handler belongs to the thread that creates the activity, the main thread, so every list
     * change and the finish happen there.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case task_show:
                    // Removing pending messages of the same kind first means repeats queued in the
                    // meantime do nothing.
                    mhandler.removeMessages(task_show);
                    updateList();
                    break;
                case task_show_tag:
                    mhandler.removeMessages(task_show_tag);
                    updateListTag();
                    break;
                case duodianm:
                    mhandler.removeMessages(duodianm);
                    // Reopens the bottom-bar actions after 500 ms without a click.
                    duodianC = false;
                    break;
                case multi_update:
                    mhandler.removeMessages(multi_update);
                    // Sent from a transaction's onCommit, so the screen closes only after a batch
                    // change has been saved.
                    finish();
                    break;
            }
        }
    };

}
